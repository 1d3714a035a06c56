/*
 * ActiveAndroid row in table chatRelation that links a chat partner's user name to a product id,
 * with two spare string columns.
 */
package com.velvirex.buyer.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 聊天对象的用户名和商品id
 */

@Table(name = "chatRelation")
public class ChatRelation extends Model {

    @Column(name = "toUserName")
    public String toUserName;

    /**
     * Starts at -1, so a row saved without setProductId stores -1 rather than 0.
     */
    @Column(name = "productId")
    public int productId = -1;

    //备用字段
    @Column(name = "back1")
    public String back1;

    @Column(name = "back2")
    public String back2;

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }


    public String getBack1() {
        return back1;
    }

    public void setBack1(String back1) {
        this.back1 = back1;
    }


    public String getBack2() {
        return back2;
    }

    public void setBack2(String back2) {
        this.back2 = back2;
    }
}
