/*
 * Holds one home-page activity entry: an image address that may be empty, a page link and a title,
 * all read-only.
 */
package com.velvirex.buyer.entity;

import java.io.Serializable;

/**
 * 首页活动实体
 */
public class Activitys implements Serializable {

    private String img;//图片地址，可为空
    private String url;//点击后打开的网页
    private String desc;//标题

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }

    public String getDesc() {
        return desc;
    }
}
