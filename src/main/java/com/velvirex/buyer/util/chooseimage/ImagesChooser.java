/*
 * Stores the limit in the static ImagesChooserConstants.MAX_MEDIA_LIMIT, shared by every later
 * reader.
 */
package com.velvirex.buyer.util.chooseimage;

/**
 * 打开 SelectImagesActivity 前设置可选张数
 */
public class ImagesChooser {

    public static void setSelectionLimit(int limit) {
        ImagesChooserConstants.MAX_MEDIA_LIMIT = limit;
    }
}
