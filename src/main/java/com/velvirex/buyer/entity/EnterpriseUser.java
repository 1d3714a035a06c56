/*
 * Holds one enterprise account's id, login code and name, plus parentId, which links a sub-account
 * to its main account; all read-only.
 */
package com.velvirex.buyer.entity;

import java.io.Serializable;

/**
 * 企业账号实体
 */
public class EnterpriseUser implements Serializable {

    private int id;//账号编号
    private String code;//账号
    private String name;//姓名
    /**
     * 0 为主账号，其他为所属主账号的编号（副账号）。
     */
    private int parentId;

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getParentId() {
        return parentId;
    }
}
