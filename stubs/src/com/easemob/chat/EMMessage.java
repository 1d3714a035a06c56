/*
 * Stand-in for the Easemob chat SDK: a chat message (text only). A message made with
 * createSendMessage comes from the logged-in user; setReceipt names the user it goes to, and
 * EMChatManager.sendMessage keeps it on the device. No chat server.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {

    public enum Type {
        TXT
    }

    String msgId;
    Type type;
    String from;
    String to;
    long msgTime;
    TextMessageBody body;
    final Map<String, String> attributes = new HashMap<String, String>();

    EMMessage(Type type) {
        this.type = type;
    }

    /**
     * This calls EMChatManager.getInstance, so it throws IllegalStateException before a
     * HuanxinApplication has run onCreate, which the SDK's createSendMessage does not.
     */
    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type);
        message.msgId = UUID.randomUUID().toString();
        message.from = EMChatManager.getInstance().getCurrentUser();
        message.msgTime = System.currentTimeMillis();
        return message;
    }

    public void addBody(TextMessageBody body) {
        this.body = body;
    }

    public TextMessageBody getBody() {
        return body;
    }

    public Type getType() {
        return type;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    /** The user the message goes to. */
    public void setReceipt(String to) {
        this.to = to;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key) throws EaseMobException {
        if (!attributes.containsKey(key)) {
            throw new EaseMobException("attribute " + key + " not found");
        }
        return attributes.get(key);
    }
}
