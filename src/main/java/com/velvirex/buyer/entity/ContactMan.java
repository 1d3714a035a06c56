/*
 * Holds one color-card delivery contact. The mobile number stays as received and is run through
 * CryptUtil.deCrypt on every call to getContactMobile.
 */
package com.velvirex.buyer.entity;

import java.io.Serializable;

import la.velvirex.baibulibrary.util.CryptUtil;

/**
 * 色卡收货地址（联系人）实体
 */
public class ContactMan implements Serializable {

    private int id;//地址编号
    private String contactUser;//收货人
    /**
     * The raw value as received; read it only through getContactMobile.
     */
    private String contactMobile;//收货人手机
    private String contactAddress;//收货地址

    public int getId() {
        return id;
    }

    public String getContactUser() {
        return contactUser;
    }

    public String getContactMobile() {
        // 同 PostInfo：服务端加密的手机号在这里解密，明文原样返回
        return CryptUtil.deCrypt(contactMobile);
    }

    public String getContactAddress() {
        return contactAddress;
    }
}
