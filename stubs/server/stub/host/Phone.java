package stub.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that a phone does and Robolectric leaves to its caller: the main looper runs at
 * the pace of real time (so the app's network replies and delays arrive as on a phone), an
 * activity that the app starts is created and shown, and a screen can be read and saved as a PNG.
 */
public class Phone {

    private static final long STEP = 20;

    /** Starts the launcher activity that the manifest names, as the phone's launcher does. */
    public static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return show(intent);
    }

    /** Creates, starts and resumes the activity an intent names. */
    public static Activity show(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper for a while, in step with real time. */
    public static void run(long millis) {
        for (long passed = 0; passed < millis; passed += STEP) {
            step();
        }
    }

    private static void step() {
        try {
            Thread.sleep(STEP);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
    }

    /** The next activity the app started, shown; null if it started none. */
    public static Activity next() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : show(intent);
    }

    /** Runs the looper until the app starts an activity of the given class, and shows it. */
    public static <T extends Activity> T waitFor(Class<T> type, long timeoutMillis) throws Exception {
        for (long passed = 0; passed < timeoutMillis; passed += STEP) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(type.getName())) {
                return type.cast(show(intent));
            }
            step();
        }
        throw new AssertionError("no " + type.getSimpleName() + " within " + timeoutMillis + " ms");
    }

    /** The windows on the screen, bottom to top: activities, dialogs, toasts. */
    @SuppressWarnings("unchecked")
    public static List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<>((List<View>) views.get(instance));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The texts the screen shows, window by window, top to bottom, and the latest Android toast. */
    public static List<String> visibleTexts() {
        List<TextView> views = new ArrayList<>();
        for (View window : windows()) {
            collect(window, views);
        }
        List<String> texts = new ArrayList<>();
        for (TextView view : views) {
            texts.add(view.getText().toString().trim());
        }
        // Android's own toasts are drawn by the system, outside the app's windows: the latest one
        if (ShadowToast.getTextOfLatestToast() != null) {
            texts.add(ShadowToast.getTextOfLatestToast());
        }
        return texts;
    }

    private static void collect(View view, List<TextView> found) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText() != null
                && ((TextView) view).getText().toString().trim().length() > 0) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Runs the looper until some window shows a text containing the given one. */
    public static void waitForText(String text, long timeoutMillis) {
        for (long passed = 0; passed < timeoutMillis; passed += STEP) {
            for (String shown : visibleTexts()) {
                if (shown.contains(text)) {
                    return;
                }
            }
            step();
        }
        throw new AssertionError("\"" + text + "\" not shown within " + timeoutMillis + " ms; shown: " + visibleTexts());
    }

    /** Scrolls a list or scroll view down, as a finger does, until some window shows the text. */
    public static void scrollUntil(View scrollable, String text) {
        for (int i = 0; i < 40; i++) {
            for (String shown : visibleTexts()) {
                if (shown.contains(text)) {
                    return;
                }
            }
            scrollable.scrollBy(0, 200);
            run(100);
        }
        throw new AssertionError("\"" + text + "\" not shown after scrolling; shown: " + visibleTexts());
    }

    /**
     * Taps what shows the given text, in the topmost window that shows it, as a finger does: the
     * clickable view nearest around the text (a button's label before a title bar's).
     */
    public static void tap(String text) {
        List<View> windows = windows();
        for (int w = windows.size() - 1; w >= 0; w--) {
            List<TextView> views = new ArrayList<>();
            collect(windows.get(w), views);
            View best = null;
            int bestDepth = Integer.MAX_VALUE;
            for (TextView view : views) {
                int depth = 0;
                View target = view;
                while (target != null && !target.isClickable()) {
                    target = target.getParent() instanceof View ? (View) target.getParent() : null;
                    depth++;
                }
                if (target != null && depth < bestDepth && view.getText().toString().trim().equals(text)) {
                    best = target;
                    bestDepth = depth;
                }
            }
            if (best != null) {
                // performClick runs the click straight away. This differs from a finger on a
                // phone, whose touch goes as MotionEvents through dispatchTouchEvent from the
                // window down, where a parent that intercepts touches or a touch listener could
                // take it first.
                best.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("nothing shows \"" + text + "\"; shown: " + visibleTexts());
    }

    /** Draws the screen into a PNG file (with Robolectric's native graphics). */
    public static void screenshot(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = Math.max(1, root.getWidth());
        int height = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
