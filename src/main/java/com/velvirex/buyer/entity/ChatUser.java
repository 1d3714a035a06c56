/*
 * Serializable chat contact holding a user name string and a nickname, both public and also
 * exposed through getters and setters.
 */
package com.velvirex.buyer.entity;

import java.io.Serializable;

/**
 * 聊天好友实体
 */
public class ChatUser implements Serializable {
    public String chatuser;
    public String nickname;

    public String getChatuser() {
        return chatuser;
    }

    public void setChatuser(String chatuser) {
        this.chatuser = chatuser;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
