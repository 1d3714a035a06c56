/*
 * Bitmap helpers. One decodes a file at a power-of-two sample size chosen from a target size, one
 * builds a scaled, flipped and rotated copy, and one encodes a bitmap as JPEG bytes.
 */
package la.velvirex.baibulibrary.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 图片解码、变换和压缩
 */
public class ImageDispose {

    /** toMatrix 的翻转方式 */
    public static final int FLIP_NONE = 0;
    public static final int FLIP_HORIZONTAL = 1;
    public static final int FLIP_VERTICAL = 2;

    /**
     * 按目标宽高取样解码，解出的图不小于目标宽高的一半
     */
    public static Bitmap getBitmapFromFile(File file, int width, int height) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only decode: no pixels are allocated, and only outWidth and outHeight are filled
        // in.
        BitmapFactory.decodeFile(file.getPath(), options);

        int sampleSize = 1;
        // A non-positive target keeps the sample size at 1, so the file decodes at full size.
        if (width > 0 && height > 0) {
            // Doubles while halving once more would still leave either side at or above the
            // target. Example: a 4000x3000 file with a target of 800x600 goes 1, 2, 4 and stops at
            // 4, giving about 1000x750.
            while (options.outWidth / (sampleSize * 2) >= width
                    || options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /**
     * 缩放、翻转后旋转，返回新图
     *
     * @param degrees 旋转角度
     * @param scale   缩放比例
     * @param flip    0 不翻转，1 水平翻转，2 垂直翻转
     */
    public static Bitmap toMatrix(Bitmap bitmap, float degrees, float scale, int flip) {
        Matrix matrix = new Matrix();
        // Negating one axis's scale mirrors the image. Scaling is applied before rotating, so the
        // flip runs along the image's own axes.
        float scaleX = flip == FLIP_HORIZONTAL ? -scale : scale;
        float scaleY = flip == FLIP_VERTICAL ? -scale : scale;
        matrix.postScale(scaleX, scaleY);
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 压成 JPEG（质量 90，与上传时相同）后的字节
     */
    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        return baos.toByteArray();
    }
}
