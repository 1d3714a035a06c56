/*
 * Serializable wrapper around one public string array of follows, passed in and out without
 * copying.
 */
package com.velvirex.buyer.entity;

import java.io.Serializable;

/**
 * 企业关注实体
 */


public class EnterpriseFollow implements Serializable {

    public String[] follows;

    public String[] getFollows() {
        return follows;
    }

    public void setFollows(String[] follows) {
        this.follows = follows;
    }
}
