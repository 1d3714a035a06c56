/*
 * Starts the system camera with an output file chosen here and returns that file. The picture
 * exists only once the camera activity reports back to the caller's onActivityResult with
 * REQUEST_CODE_CAMERA. When no directory or no camera app is found, a toast is shown and null is
 * returned.
 */
package la.velvirex.baibulibrary.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照
 */
public class PhotoUtil {

    /** 拍照的请求码，结果回到调用者的 onActivityResult */
    public static final int REQUEST_CODE_CAMERA = 2;

    /**
     * 打开相机拍照，照片写入返回的文件；没有存储或相机时返回 null
     */
    public static File camera(Activity activity) {
        File dir;
        // Uses the public Pictures folder when external storage is mounted, and otherwise the
        // app's own Pictures folder, which may be null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        } else {
            dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        if (dir == null) {
            ToastUtil.showToastShort(activity, "没有找到储存目录");
            return null;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, callTime() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToastShort(activity, "没有找到相机");
            return null;
        }
        return file;
    }

    /**
     * 以当前时间命名，精确到毫秒
     */
    public static String callTime() {
        // Milliseconds keep two shots taken within the same second from sharing a file name.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.CHINA).format(new Date());
    }
}
