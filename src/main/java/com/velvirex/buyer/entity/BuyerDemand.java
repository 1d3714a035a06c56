/*
 * Holds one buyer's purchase request as read: status, sample type, tag, quantity, contact number,
 * description, review note, pictures, creation time, reply count and whether it may be edited.
 * Only id and status have setters, so those are the only fields a caller can change after loading.
 */
package com.velvirex.buyer.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 买家求购需求实体
 */
public class BuyerDemand implements Serializable {

    /**
     * An Integer, so an id that was never set stays null rather than 0.
     */
    private Integer id;//需求编号
    private int status;//需求状态
    private Integer sampleTypeId;//样本类别，1 面料，其他为辅料，可为空
    private String keyWord;//标签
    private String needCount;//采购量
    private String mobile;//联系电话
    private String sampleDescribe;//需求描述
    private String auditorDesc;//审核说明
    private List<String> urls;//需求图片
    private long createTime;//发布时间
    private int replyCount;//回复数
    /**
     * Read through isModify.
     */
    private boolean modify;//能否修改

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Integer getSampleTypeId() {
        return sampleTypeId;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public String getNeedCount() {
        return needCount;
    }

    public String getMobile() {
        return mobile;
    }

    public String getSampleDescribe() {
        return sampleDescribe;
    }

    public String getAuditorDesc() {
        return auditorDesc;
    }

    public List<String> getUrls() {
        return urls;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public boolean isModify() {
        return modify;
    }
}
