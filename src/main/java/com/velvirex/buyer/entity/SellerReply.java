/*
 * Describes one seller's answer to a buying request: product, price, note, the replying seller's
 * contact details, worker number, reply time, image URLs, a read status, a reply source, a flag
 * for the colour-card folder and the chat account. Only readStatus and order have setters, so
 * these are the two values the client can change on a reply it has received.
 */
package com.velvirex.buyer.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 商户对求购需求的回复实体
 */
public class SellerReply implements Serializable {

    /**
     * The reply's own number, distinct from sellerId, which identifies the seller who sent it.
     */
    private int id;//回复编号
    private String productName;//货号
    private String price;//价格
    private String desc;//备注
    private String sellerId;//商户编号
    private String sellerName;//商户名称
    private String sellerAddr;//商户地址
    private String sellerTel;//商户电话
    private int workerId;//回复人工号
    private long createTime;//回复时间
    private List<String> urls;//回复图片
    /**
     * 0 未读，1 已读；可为空，为空时按已读处理。
     */
    private Integer readStatus;
    /**
     * 回复来源：1 的回复不能在线聊天（只提示），其他可聊天。
     */
    private int replyFrom;
    private boolean order;//是否已加入色卡夹
    private ChatUser chat;//聊天账号

    public int getId() {
        return id;
    }

    public String getProductName() {
        return productName;
    }

    public String getPrice() {
        return price;
    }

    public String getDesc() {
        return desc;
    }

    public String getSellerId() {
        return sellerId;
    }

    public String getSellerName() {
        return sellerName;
    }

    public String getSellerAddr() {
        return sellerAddr;
    }

    public String getSellerTel() {
        return sellerTel;
    }

    public int getWorkerId() {
        return workerId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public List<String> getUrls() {
        return urls;
    }

    /**
     * Hands back the boxed value unchanged, so a caller that unboxes it or compares it with 0 must
     * check for null first.
     */
    public Integer getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(Integer readStatus) {
        this.readStatus = readStatus;
    }

    public int getReplyFrom() {
        return replyFrom;
    }

    public boolean isOrder() {
        return order;
    }

    /**
     * Only flips the local flag; nothing in this class sends the change anywhere.
     */
    public void setOrder(boolean order) {
        this.order = order;
    }

    public ChatUser getChat() {
        return chat;
    }
}
