/*
 * Serializable record for a cart order. It holds totals, a creation time, the post status as both
 * a number and a display name, the linked demand and reply ids, the order id and a list of reply
 * image strings.
 */
package com.velvirex.buyer.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 购物车订单实体
 */


public class CardOrder implements Serializable {

    /**
     * Most fields are public and can be read or set directly as well as through the accessors.
     * Only orderId and replyImage need them.
     */
    public int cardTotal;
    public long createTime;
    public String postStatusName;
    public int buyerDemandId;
    private String orderId;
    public int postStatus;
    public int replyId;
    /**
     * Null until set. The getter and setter pass the list itself with no copy, so changes through
     * either reference are shared.
     */
    private List<String> replyImage;

    public int getCardTotal() {
        return cardTotal;
    }

    public void setCardTotal(int cardTotal) {
        this.cardTotal = cardTotal;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getPostStatusName() {
        return postStatusName;
    }

    public void setPostStatusName(String postStatusName) {
        this.postStatusName = postStatusName;
    }

    public int getBuyerDemandId() {
        return buyerDemandId;
    }

    public void setBuyerDemandId(int buyerDemandId) {
        this.buyerDemandId = buyerDemandId;
    }

    public int getPostStatus() {
        return postStatus;
    }

    public void setPostStatus(int postStatus) {
        this.postStatus = postStatus;
    }

    public int getReplyId() {
        return replyId;
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }

    public List<String> getReplyImage() {
        return replyImage;
    }

    public void setReplyImage(List<String> replyImage) {
        this.replyImage = replyImage;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
