/*
 * Holds one completed purchase order for list rows: order id, demand tag, quantity text, status
 * name, creation time and pictures, all read-only.
 */
package com.velvirex.buyer.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 求购成交订单实体（列表用，详情见 DemandOrderDetail）
 */
public class DemandOrder implements Serializable {

    /**
     * A String, unlike the int ids of the other entities.
     */
    private String orderId;//订单编号
    private String demandKeyword;//需求标签
    private String orderDesc;//采购量
    private String statusName;//订单状态
    private long createTime;//下单时间
    private List<String> urls;//需求图片

    public String getOrderId() {
        return orderId;
    }

    public String getDemandKeyword() {
        return demandKeyword;
    }

    public String getOrderDesc() {
        return orderDesc;
    }

    public String getStatusName() {
        return statusName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public List<String> getUrls() {
        return urls;
    }
}
