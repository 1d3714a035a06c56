/*
 * Holds one home-page banner: an image address, the page link it opens and a title, all read-only.
 */
package com.velvirex.buyer.entity;

import java.io.Serializable;

/**
 * 首页广告图实体
 */
public class Banner implements Serializable {

    private String img;//图片地址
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
