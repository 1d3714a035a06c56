/*
 * Holds an image path and its boolean status in public, writable fields.
 */
package com.velvirex.buyer.util.chooseimage;

/**
 * 网格中的一张图片：路径和是否已勾选
 */
public class ImagesModel {

    public String url;
    public boolean status;

    public ImagesModel(String url, boolean status) {
        this.url = url;
        this.status = status;
    }
}
