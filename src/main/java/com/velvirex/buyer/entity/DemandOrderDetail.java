/*
 * Serializable detail of one demand order. It holds timestamps, a status code and display name,
 * the shipping address and recipient, seller contact data, the demand's description, time and
 * image URL list, and the order id. All fields are public. The two mobile getters decrypt on read
 * while the setters store raw values, so code that reads postMobile or sellerMobile directly gets
 * the stored value, not the decrypted one.
 */
package com.velvirex.buyer.entity;

import java.io.Serializable;
import java.util.List;

import la.velvirex.baibulibrary.util.CryptUtil;

public class DemandOrderDetail implements Serializable {


    /**
     * createTime, updateTime and buyerDemandTime are primitive longs that stay 0 until set.
     */
    public long createTime;
    public long updateTime;
    public int buyerDemandId;
    /**
     * Numeric status. statusName is carried separately, and nothing here keeps the two in step.
     */
    public int status;
    public String statusName;
    public String postAddress;

    /**
     * The accessors pass this list in and out as the same instance, and it is null until set.
     */
    public List<String> buyerDemandUrls;
    public String orderId;

    public String buyerDemandDesc;
    public String postUser;
    public String postMobile;
    public String sellerName;
    public String sellerMobile;
    public String sellerAddress;
    public long buyerDemandTime;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getPostAddress() {
        return postAddress;
    }

    public void setPostAddress(String postAddress) {
        this.postAddress = postAddress;
    }

    public List<String> getBuyerDemandUrls() {
        return buyerDemandUrls;
    }

    public void setBuyerDemandUrls(List<String> buyerDemandUrls) {
        this.buyerDemandUrls = buyerDemandUrls;
    }

    public int getBuyerDemandId() {
        return buyerDemandId;
    }

    public void setBuyerDemandId(int buyerDemandId) {
        this.buyerDemandId = buyerDemandId;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public String getBuyerDemandDesc() {
        return buyerDemandDesc;
    }

    public void setBuyerDemandDesc(String buyerDemandDesc) {
        this.buyerDemandDesc = buyerDemandDesc;
    }

    public String getPostUser() {
        return postUser;
    }

    public void setPostUser(String postUser) {
        this.postUser = postUser;
    }

    public String getSellerAddress() {
        return sellerAddress;
    }

    public void setSellerAddress(String sellerAddress) {
        this.sellerAddress = sellerAddress;
    }

    public long getBuyerDemandTime() {
        return buyerDemandTime;
    }

    public void setBuyerDemandTime(long buyerDemandTime) {
        this.buyerDemandTime = buyerDemandTime;
    }

    public String getPostMobile() {
        // Returns CryptUtil.deCrypt of the stored value on every call, and nothing is cached.
        return CryptUtil.deCrypt(postMobile);
    }

    public void setPostMobile(String postMobile) {
        this.postMobile = postMobile;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getSellerMobile() {
        // Works like getPostMobile: setSellerMobile stores its argument unchanged and this getter
        // decrypts it on each read.
        return CryptUtil.deCrypt(sellerMobile);
    }

    public void setSellerMobile(String sellerMobile) {
        this.sellerMobile = sellerMobile;
    }
}
