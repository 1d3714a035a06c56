/*
 * Serializable bundle that gathers the data for a function list into one object. It holds a cart
 * total, a single demand, demand order and cart order, lists of products, activities and shops,
 * and an array of followed product tags. It does no work of its own: each part is a public field
 * with a plain accessor, and any part may be null until set.
 */
package com.velvirex.buyer.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 功能列表数据获取实体类
 */
public class FunctionListItem implements Serializable {
    /**
     * Primitive int, so a missing cart total reads as 0, while the object, list and array fields
     * read as null.
     */
    public int cartTotal;
    public BuyerDemand demand;
    public DemandOrder demandOrder;
    public CardOrder cardOrder;
    public List<Product> products;
    public List<Activitys> activitys;
    public List<Seller> shops;
    public String[] followProductTags;

    public BuyerDemand getDemand() {
        return demand;
    }

    public void setDemand(BuyerDemand demand) {
        this.demand = demand;
    }

    public DemandOrder getDemandOrder() {
        return demandOrder;
    }

    public void setDemandOrder(DemandOrder demandOrder) {
        this.demandOrder = demandOrder;
    }

    public CardOrder getCardOrder() {
        return cardOrder;
    }

    public void setCardOrder(CardOrder cardOrder) {
        this.cardOrder = cardOrder;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public List<Activitys> getActivitys() {
        return activitys;
    }

    public void setActivitys(List<Activitys> activitys) {
        this.activitys = activitys;
    }

    public List<Seller> getShops() {
        return shops;
    }

    public void setShops(List<Seller> shops) {
        this.shops = shops;
    }

    public int getCartTotal() {
        return cartTotal;
    }

    public void setCartTotal(int cartTotal) {
        this.cartTotal = cartTotal;
    }

    public String[] getFollowProductTags() {
        return followProductTags;
    }

    public void setFollowProductTags(String[] followProductTags) {
        this.followProductTags = followProductTags;
    }
}
