/*
 * Serializable holder for one buyer's profile and account data, read and written through plain
 * getters and setters. Three setters trim their input and the mobile getter decrypts on read, so
 * what a setter stores is not always what a getter returns. Every other field is stored and
 * returned unchanged.
 */
package com.velvirex.buyer.entity;

import java.io.Serializable;
import java.util.Date;

import la.velvirex.baibulibrary.util.CryptUtil;

/**
 * 买家信息实体类
 */
public class Buyer implements Serializable {
    /**
     * Primitive int, so an unset buyer number reads as 0.
     */
    private int bId;//买家编号
    private String buyerName;//买家姓名
    private String buyerMob;//买家手机号
    private String buyerQQ;//买家QQ
    private String buyerWeixin;//买家微信号
    private String code;//买家编号
    private String name;//店铺名称
    private String ownCustomerService;//所属客服
    private String factoryName;//大厂名称
    private String factoryTel;//大厂电话
    private String factoryAddr;//地区
    private String getuiClientId;//个推ClientId
    private String workerId;//工号
    private String deviceId;//手机id
    private String ownBusiness;//所属业务
    /**
     * Boxed Integer, so an unset status stays null rather than 0.
     */
    private Integer status;  //用户状态
    private Date createTime;//注册时间
	private String photo;//图片地址

    public int getbId() {
        return bId;
    }

    public void setbId(int bId) {
        this.bId = bId;
    }

    public String getGetuiClientId() {
        return getuiClientId;
    }

    public void setGetuiClientId(String getuiClientId) {
        // Null stays null and any other value is trimmed, so " abc " is stored as "abc".
        // setWorkerId and setDeviceId do the same.
        this.getuiClientId = getuiClientId == null ? null : getuiClientId.trim();
    }

    public String getWorkerId() {
        return workerId;
    }

    public void setWorkerId(String workerId) {
        this.workerId = workerId == null ? null : workerId.trim();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFactoryAddr() {
        return factoryAddr;
    }

    public void setFactoryAddr(String factoryAddr) {
        // Unlike the three id setters, this setter and the remaining ones store the value without
        // trimming.
        this.factoryAddr = factoryAddr;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId == null ? null : deviceId.trim();
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getFactoryTel() {
        return factoryTel;
    }

    public void setFactoryTel(String factoryTel) {
        this.factoryTel = factoryTel;
    }

    public String getBuyerQQ() {
        return buyerQQ;
    }

    public void setBuyerQQ(String buyerQQ) {
        this.buyerQQ = buyerQQ;
    }

    public String getFactoryName() {
        return factoryName;
    }

    public void setFactoryName(String factoryName) {
        this.factoryName = factoryName;
    }

    public String getOwnBusiness() {
        return ownBusiness;
    }

    public void setOwnBusiness(String ownBusiness) {
        this.ownBusiness = ownBusiness;
    }

    public String getBuyerMob() {
        // Each read passes the stored value through CryptUtil.deCrypt, while setBuyerMob stores
        // its argument as given. Java serialization writes the stored field, not this getter's
        // result.
        return CryptUtil.deCrypt(buyerMob);
    }

    public void setBuyerMob(String buyerMob) {
        this.buyerMob = buyerMob;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getBuyerWeixin() {
        return buyerWeixin;
    }

    public void setBuyerWeixin(String buyerWeixin) {
        this.buyerWeixin = buyerWeixin;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getOwnCustomerService() {
        return ownCustomerService;
    }

    public void setOwnCustomerService(String ownCustomerService) {
        this.ownCustomerService = ownCustomerService;
    }

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
