/*
 * Holds one system notice: a title, its content and a page link for details, all read-only.
 */
package com.velvirex.buyer.entity;

import java.io.Serializable;

/**
 * 系统通知实体
 */
public class Notice implements Serializable {

    private String title;//标题
    private String desc;//内容
    private String url;//详情网页

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }
}
