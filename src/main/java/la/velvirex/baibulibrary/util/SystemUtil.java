/*
 * Helpers around InputMethodManager for hiding or showing the soft keyboard in an activity, plus a
 * lookup of the app's versionName through PackageManager.
 */
package la.velvirex.baibulibrary.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 键盘和应用信息
 */
public class SystemUtil {

    /**
     * 隐藏软键盘
     */
    public static void KeyBoardHiddent(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        // Every view in the window gives the same window token, so the decor view stands in when
        // nothing has focus and the keyboard still gets hidden.
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 输入框获取焦点并弹出软键盘
     */
    public static void KeyBoardOpen(Activity activity, final EditText editText) {
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both focus flags are set first, because requestFocus does nothing for a view that cannot
        // take focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Posted so that it also works when called before the view is attached (in onCreate).
        editText.post(new Runnable() {
            @Override
            public void run() {
                if (imm != null) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    /**
     * 当前应用的版本名称
     */
    public static String getVerName(Context context) {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // Callers always get a string, never null, including when the package lookup fails.
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
