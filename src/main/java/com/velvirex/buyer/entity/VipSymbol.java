/*
 * Holds a buyer's profile and verification details as plain public fields with matching getters
 * and setters. It implements Serializable, so a whole instance can be put into an Intent or Bundle
 * extra. No method checks, converts or copies anything. Every field stays null until a setter or a
 * direct assignment fills it.
 */
package com.velvirex.buyer.entity;

import java.io.Serializable;

public class VipSymbol implements Serializable {
    /**
     * The fields are public, so code can read or write them directly and skip the accessors; the
     * setters add no checks, so both routes behave the same.
     */
    public String buyerCompany;
    /**
     * This is a boxed Integer rather than int, so a missing status stays null. Comparing it with
     * == to an int unboxes it and throws NullPointerException when it is null.
     */
    public Integer authenStatus;
    public String authenDesc;
    public String buyerName;
    public String photoUrl;
    public String cardNo;
    public String idcardUrl;
    public String businessUrl;
    public String workerUrl;
    public String vipName;

    public String getBuyerCompany() {
        return buyerCompany;
    }

    public void setBuyerCompany(String buyerCompany) {
        this.buyerCompany = buyerCompany;
    }

    public Integer getAuthenStatus() {
        return authenStatus;
    }

    public void setAuthenStatus(Integer authenStatus) {
        this.authenStatus = authenStatus;
    }

    public String getAuthenDesc() {
        return authenDesc;
    }

    public void setAuthenDesc(String authenDesc) {
        this.authenDesc = authenDesc;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getIdcardUrl() {
        return idcardUrl;
    }

    public void setIdcardUrl(String idcardUrl) {
        this.idcardUrl = idcardUrl;
    }

    public String getBusinessUrl() {
        return businessUrl;
    }

    public void setBusinessUrl(String businessUrl) {
        this.businessUrl = businessUrl;
    }

    public String getWorkerUrl() {
        return workerUrl;
    }

    public void setWorkerUrl(String workerUrl) {
        this.workerUrl = workerUrl;
    }

    public String getVipName() {
        return vipName;
    }

    public void setVipName(String vipName) {
        this.vipName = vipName;
    }

}
