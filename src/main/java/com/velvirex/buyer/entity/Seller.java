/*
 * Holds a seller's shop profile as a serializable value object: identity, contact channels,
 * address, main business, shop images, star score, an optional business-area number and an
 * authentication flag. Every field has a getter, but only id, name, tel, address, shopImg and
 * score have setters, so the other fields can only be read through this class.
 */
package com.velvirex.buyer.entity;

import java.io.Serializable;

/**
 * 商户实体
 */
public class Seller implements Serializable {

    private String id;//商户编号
    private String name;//店铺名称
    private String user;//联系人
    private String tel;//电话
    private String mobile;//手机
    private String qq;//QQ
    private String weixin;//微信
    private String address;//地址
    private String scope;//主营
    private String shopImg;//店铺头像
    private String shopBgImg;//店铺背景图
    /**
     * A primitive int, so a score that was never set reads as 0 rather than null.
     */
    private int score;//星级
    /**
     * Boxed so that a missing area stays null; unboxing it into an int without a null check throws
     * NullPointerException.
     */
    private Integer area;//商圈编号，可为空
    /**
     * Defaults to false when never set.
     */
    private boolean authen;//是否认证商户

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUser() {
        return user;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getMobile() {
        return mobile;
    }

    public String getQq() {
        return qq;
    }

    public String getWeixin() {
        return weixin;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getScope() {
        return scope;
    }

    public String getShopImg() {
        return shopImg;
    }

    public void setShopImg(String shopImg) {
        this.shopImg = shopImg;
    }

    public String getShopBgImg() {
        return shopBgImg;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public Integer getArea() {
        return area;
    }

    public boolean isAuthen() {
        return authen;
    }
}
