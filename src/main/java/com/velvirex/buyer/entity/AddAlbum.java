/*
 * Describes one cell of the picture grid, either the add button or a local picture at imgPath.
 */
package com.velvirex.buyer.entity;

import java.io.Serializable;

/**
 * 发布需求时图片格子的数据：加号按钮或一张本地图片
 */
public class AddAlbum implements Serializable {

    public static final int TYPE_PLUS = 0;//加号按钮
    public static final int TYPE_IMAGE = 1;//图片

    /**
     * Public and also settable through setType; it defaults to 0, which is TYPE_PLUS.
     */
    public int type;
    private String imgPath;//本地图片路径

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }
}
