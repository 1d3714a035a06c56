/*
 * Serializable payload for the user center. It holds the authentication status and description as
 * strings, two enterprise flags, the buyer profile and a vip record, all public with plain
 * accessors.
 */
package com.velvirex.buyer.entity;

import java.io.Serializable;

/**
 * 用户中心数据获取实体类
 */

public class UserCenterInfo implements Serializable {
	public String authenStatus;
	public String authenDesc;
    /**
     * The boolean accessors follow the isX/setX pattern, so the getter shares the field's name
     * isEnterprise and the setter drops the is prefix.
     */
    public boolean isEnterprise;
    public boolean isEnterpriseBuyer;
    /**
     * Nested Buyer. Its mobile number comes out decrypted only through getBuyerMob.
     */
    public Buyer buyer;//买家信息
    public AccountVip vip;

    public String getAuthenStatus() {
        return authenStatus;
    }

    public void setAuthenStatus(String authenStatus) {
        this.authenStatus = authenStatus;
    }

    public String getAuthenDesc() {
        return authenDesc;
    }

    public void setAuthenDesc(String authenDesc) {
        this.authenDesc = authenDesc;
    }

    public boolean isEnterprise() {
        return isEnterprise;
    }

    public void setEnterprise(boolean enterprise) {
        isEnterprise = enterprise;
    }

    public boolean isEnterpriseBuyer() {
        return isEnterpriseBuyer;
    }

    public void setEnterpriseBuyer(boolean enterpriseBuyer) {
        isEnterpriseBuyer = enterpriseBuyer;
    }

    public Buyer getBuyer() {
        return buyer;
    }

    public void setBuyer(Buyer buyer) {
        this.buyer = buyer;
    }

    public AccountVip getVip() {
        return vip;
    }

    public void setVip(AccountVip vip) {
        this.vip = vip;
    }
}
