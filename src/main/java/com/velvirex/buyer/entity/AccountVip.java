/*
 * Holds a membership level's name, read through its only getter.
 */
package com.velvirex.buyer.entity;

import java.io.Serializable;

/**
 * 会员等级实体
 */
public class AccountVip implements Serializable {

    private String name;//等级名称

    public String getName() {
        return name;
    }
}
