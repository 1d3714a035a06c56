/*
 * Wraps one CartReply in the color card folder with a local checked flag for selection; only the
 * flag can be set.
 */
package com.velvirex.buyer.entity;

import java.io.Serializable;

/**
 * 色卡夹中的一条回复
 */
public class ColorCardReply implements Serializable {

    private CartReply reply;
    /**
     * 只在本地使用：是否勾选，默认不勾选。
     */
    private boolean checked;

    public CartReply getReply() {
        return reply;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
