/*
 * String key constants for username, password and chat-username values.
 */
package com.velvirex.buyer.chat;

public class ChatConstatnt {
    public static final String USERNAME_KEY = "username";
    public static final String PASSWORD_KEY = "password";
    public static final String CHAT_USERNAME_KEY = "chat_username";
}
