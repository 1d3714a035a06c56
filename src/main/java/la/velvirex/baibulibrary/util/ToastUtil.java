/*
 * Shows a short Toast with the given text, using the caller's context.
 */
package la.velvirex.baibulibrary.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class ToastUtil {

    public static void showToastShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
