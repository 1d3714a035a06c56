package com.velvirex.buyer.util.chooseimage;

/**
 * 选图界面的共享状态
 */
public class ImagesChooserConstants {

    /**
     * 本次最多可选的图片数，由 ImagesChooser.setSelectionLimit 在打开选图界面前设置
     */
    public static int MAX_MEDIA_LIMIT = 9;

    /**
     * 切换相册后勾选/取消的计数
     */
    public static int SELECTED_MEDIA_COUNT = 0;
}
