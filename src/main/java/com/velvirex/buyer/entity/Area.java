/*
 * ActiveAndroid model for the area table, mapping the areaId and NAME columns to read-only
 * getters.
 */
package com.velvirex.buyer.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 商圈表（本地缓存）
 */
@Table(name = "area")
public class Area extends Model {

    /**
     * Kept apart from the row id that ActiveAndroid's Model keeps for itself.
     */
    @Column(name = "areaId")
    private int areaId;

    @Column(name = "NAME")
    private String name;

    public int getAreaId() {
        return areaId;
    }

    public String getName() {
        return name;
    }
}
