package stub.host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;

import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a phone does, inside Robolectric (the Android host here): the launcher
 * activity of the manifest, the main looper running in real time, each activity the app opens
 * shown in turn until the splash has moved on and the screen stays. It prints the screen it
 * reached and its texts, and saves it as target/screen.png. Robolectric runs through JUnit, so
 * this class is run by JUnit's core from main; it is no test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        List<Activity> shown = new ArrayList<>();
        shown.add(Phone.launch());
        Activity screen = shown.get(0);
        for (long quiet = 0; quiet < 4000 || screen.isFinishing(); quiet += 500) {
            Phone.run(500);
            Activity next = Phone.next();
            if (next != null) {
                shown.add(next);
                screen = next;
                quiet = 0;
            }
        }
        File png = new File("target/screen.png");
        Phone.screenshot(screen, png);
        for (Activity activity : shown) {
            if (!activity.isFinishing()) {
                System.out.println((activity == screen ? "screen: " : "under it: ") + activity.getClass().getName());
            }
        }
        for (String text : Phone.visibleTexts()) {
            System.out.println("  " + text);
        }
        System.out.println("saved " + png.getPath());
    }
}
