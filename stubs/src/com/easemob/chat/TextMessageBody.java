/*
 * Stand-in for the Easemob chat SDK: the body of a text message. Kept on the device, no chat
 * server.
 */
package com.easemob.chat;

public class TextMessageBody {

    private final String message;

    public TextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
