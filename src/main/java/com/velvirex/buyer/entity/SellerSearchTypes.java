/*
 * ActiveAndroid row in table sellerSearchTypes that pairs a seller category id with a name in
 * column NAME. A row can be built empty or from both values.
 */
package com.velvirex.buyer.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 商家类别表
 */

@Table(name = "sellerSearchTypes")
public class SellerSearchTypes extends Model {

    @Column(name = "sellerSearchTypesId")
    private Integer sellerSearchTypesId;

    @Column(name = "NAME")
    private String name;

    /**
     * No-argument constructor for creating rows without values, as the ORM does when loading them.
     */
    public SellerSearchTypes(){

    }

    /**
     * Both values go through the setters unchecked, and null is accepted for either.
     */
    public SellerSearchTypes(Integer sellerSearchTypesId,String name){
        setSellerSearchTypesId(sellerSearchTypesId);
        setName(name);
    }

    public Integer getSellerSearchTypesId() {
        return sellerSearchTypesId;
    }

    public void setSellerSearchTypesId(Integer sellerSearchTypesId) {
        this.sellerSearchTypesId = sellerSearchTypesId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
