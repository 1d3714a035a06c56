/*
 * Gathers what a seller submits when replying to a buying request: local image paths, the request
 * number, the replying worker's number, the seller's contact details, and the product number and
 * price. Every field is plain read/write, so a caller fills the bean field by field and then hands
 * over the whole object.
 */
package com.velvirex.buyer.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 商户回复求购需求时上传的内容（图片和货品信息），由 FileUploadAsyncTask 提交
 */
public class UploadAlbumBean implements Serializable {

    /**
     * The setter stores the caller's list itself, so later changes to that list show up here.
     */
    private List<String> imagesList;//本地图片路径
    /**
     * An int that defaults to 0 when no request number has been set.
     */
    private int demandId;//需求编号
    private int workerId;//回复人工号
    private String sellerName;//商户名称
    private String sellerAddress;//商户地址
    private String sellerTel;//商户电话
    private String productName;//货号
    /**
     * Kept as text; nothing here checks that it is numeric.
     */
    private String productPrice;//价格

    public List<String> getImagesList() {
        return imagesList;
    }

    public void setImagesList(List<String> imagesList) {
        this.imagesList = imagesList;
    }

    public int getDemandId() {
        return demandId;
    }

    public void setDemandId(int demandId) {
        this.demandId = demandId;
    }

    public int getWorkerId() {
        return workerId;
    }

    public void setWorkerId(int workerId) {
        this.workerId = workerId;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public String getSellerAddress() {
        return sellerAddress;
    }

    public void setSellerAddress(String sellerAddress) {
        this.sellerAddress = sellerAddress;
    }

    public String getSellerTel() {
        return sellerTel;
    }

    public void setSellerTel(String sellerTel) {
        this.sellerTel = sellerTel;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }
}
