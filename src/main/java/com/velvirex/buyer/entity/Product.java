/*
 * Holds one product with its fabric attributes, pictures and the selling merchant's details,
 * including the chat account, as read-only fields. The only computed value is
 * getImageRandomHeight, which picks a grid cell height on first use and stores it in the object.
 */
package com.velvirex.buyer.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Random;

/**
 * 产品实体
 */
public class Product implements Serializable {

    private int id;//产品编号
    private String name;//货号
    private String keyWord;//品名
    private String price;//价格
    private String describe;//描述
    private String gramWeight;//克重
    private String ingredient;//成分
    private String marginWidth;//门幅
    private String texture;//质地
    private String weave;//织法
    private String yarnCount;//纱支
    /**
     * An int, so a missing value reads as 0, which counts as an accessory rather than a fabric.
     */
    private int sampleTypeId;//样本类别，1 面料，其他为辅料
    private String browseCount;//浏览量
    private String[] tags;//标签
    /**
     * ChatActivity shows only the first entry and treats a null or empty list as having no
     * picture.
     */
    private List<String> urls;//产品图片
    private String sellerId;//商户编号
    private String sellerName;//商户名称
    private String sellerTel;//商户电话
    private String sellerAddress;//商户地址
    private String shopImg;//商户头像
    private int score;//商户星级
    private ChatUser chat;//商户聊天账号
    /**
     * 瀑布流中图片的高度（dp），第一次取时随机生成，之后保持不变。
     */
    private int imageRandomHeight;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public String getPrice() {
        return price;
    }

    public String getDescribe() {
        return describe;
    }

    public String getGramWeight() {
        return gramWeight;
    }

    public String getIngredient() {
        return ingredient;
    }

    public String getMarginWidth() {
        return marginWidth;
    }

    public String getTexture() {
        return texture;
    }

    public String getWeave() {
        return weave;
    }

    public String getYarnCount() {
        return yarnCount;
    }

    public int getSampleTypeId() {
        return sampleTypeId;
    }

    public String getBrowseCount() {
        return browseCount;
    }

    public String[] getTags() {
        return tags;
    }

    public List<String> getUrls() {
        return urls;
    }

    public String getSellerId() {
        return sellerId;
    }

    public String getSellerName() {
        return sellerName;
    }

    public String getSellerTel() {
        return sellerTel;
    }

    public String getSellerAddress() {
        return sellerAddress;
    }

    public String getShopImg() {
        return shopImg;
    }

    public int getScore() {
        return score;
    }

    public ChatUser getChat() {
        return chat;
    }

    public int getImageRandomHeight() {
        // 150 到 249 dp 之间随机取一次，之后复用，列表刷新时格子不会跳动
        if (imageRandomHeight <= 0) {
            // nextInt(100) gives 0 to 99; a draw of 37 gives 187.
            imageRandomHeight = 150 + new Random().nextInt(100);
        }
        return imageRandomHeight;
    }
}
