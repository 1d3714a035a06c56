/*
 * Names each server endpoint as an enum constant that carries its full request address, read
 * through getUrl.
 */
package com.velvirex.buyer.other;

/**
 * 请求链接枚举
 */

public enum RequestUrlEnum {

    BBAPIsLatestVersion("http://shop.example/api/b/latestVersion"),
    BBAPIsRegister("http://shop.example/api/b/register"),
    BBAPIsInit("http://shop.example/api/b/init"),
    BBAPIsUpdate("http://shop.example/api/b/update"),

    BBAPIsDemandList("http://shop.example/api/b/demand/list"),
    BBAPIsDemandAdd("http://shop.example/api/b/demand/add"),
    BBAPIsDemandUpdate("http://shop.example/api/b/demand/update"),
    BBAPIsReplyList("http://shop.example/api/b/reply/list"),
    BBAPIsSellerList("http://shop.example/api/b/seller/list"),
    BBAPIsProductList("http://shop.example/api/b/product/list"),

    BBAPIsFavoriteAdd("http://shop.example/api/b/favorite/add"),
    BBAPIsFavoriteList("http://shop.example/api/b/favorite/list"),
    BBAPIsFavoriteDelete("http://shop.example/api/b/favorite/delete"),
    BBAPIsPhoneRecordAdd("http://shop.example/api/b/phoneRecord/add"),

    BBAPIsProposalAdd("http://shop.example/api/b/proposal/add"),// 意见反馈

    BBAPIsComplaintAdd("http://shop.example/api/b/complaint/add");// 举报投诉

    /**
     * Fixed per constant when it is declared; the constants are shared single instances.
     */
    private final String url;

    RequestUrlEnum(String url) {
        this.url = url;
    }

    /**
     * The value is the declaration position, so inserting or reordering constants changes the
     * number of every constant after that point; for example, BBAPIsRegister is 1.
     */
    public int getValue() {
        return ordinal();
    }

    public String getUrl() {
        return url;
    }

}
