/*
 * Holds one area's id and name as strings, read-only through getters.
 */
package com.velvirex.buyer.entity;

import java.io.Serializable;

/**
 * 商圈实体
 */
public class Areas implements Serializable {

    private String id;//商圈编号
    private String name;//商圈名称

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
