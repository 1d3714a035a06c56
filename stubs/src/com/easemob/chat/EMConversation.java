/*
 * Stand-in for the Easemob chat SDK: the messages exchanged with one user, oldest first.
 * addMessage only adds to this object; EMChatManager keeps the conversations of the logged-in
 * user and stores what is sent on the device. No chat server.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    private final String username;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();

    public EMConversation(String username) {
        this.username = username;
    }

    public String getUserName() {
        return username;
    }

    public List<EMMessage> getAllMessages() {
        return messages;
    }

    /** Null when the conversation holds no message. */
    public EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public void addMessage(EMMessage message) {
        messages.add(message);
    }

    /** Received messages not yet read; nothing is received without a chat server. */
    public int getUnreadMsgCount() {
        return 0;
    }

    public void resetUnreadMsgCount() {
        // every message here was sent from this device, so none is unread
    }

    /** Groups exist only on a chat server, so every conversation here is a single chat. */
    public boolean isGroup() {
        return false;
    }
}
