/*
 * Serializable shipping information: recipient, mobile number, address and a numeric post status.
 * The mobile getter returns CryptUtil.deCrypt of the stored value, while the setter and the public
 * field keep it as given. The other accessors pass values through unchanged.
 */
package com.velvirex.buyer.entity;

import java.io.Serializable;

import la.velvirex.baibulibrary.util.CryptUtil;

public class PostInfo implements Serializable {


    public String postUser;
    public String postMobile;
    public String postAddress;
    public int postStatus;

    public String getPostUser() {
        return postUser;
    }

    public void setPostUser(String postUser) {
        this.postUser = postUser;
    }

    public String getPostMobile() {
        return CryptUtil.deCrypt(postMobile);
    }

    public void setPostMobile(String postMobile) {
        this.postMobile = postMobile;
    }

    public String getPostAddress() {
        return postAddress;
    }

    public void setPostAddress(String postAddress) {
        this.postAddress = postAddress;
    }

    public int getPostStatus() {
        return postStatus;
    }

    public void setPostStatus(int postStatus) {
        this.postStatus = postStatus;
    }
}
