/*
 * Stand-in for the Easemob demo-UI helpers: tells whether a user is logged in to the chat
 * stand-in (EMChatManager). Kept on the device, no chat server.
 */
package com.easemob.chatuidemo;

import com.easemob.chat.EMChatManager;

public class DemoHXSDKHelper {

    private static final DemoHXSDKHelper instance = new DemoHXSDKHelper();

    public static DemoHXSDKHelper getInstance() {
        return instance;
    }

    public boolean isLogined() {
        return EMChatManager.getInstance().getCurrentUser() != null;
    }
}
