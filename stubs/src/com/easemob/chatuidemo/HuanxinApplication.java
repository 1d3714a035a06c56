/*
 * Stand-in for the Easemob demo-UI helpers: the chat demo's Application. getInstance() returns
 * the running one (set in onCreate, so a subclass must call super.onCreate()). The chat user name
 * and password are kept in the stand-in's own preferences; logout logs the chat manager out.
 * Kept on the device, no chat server.
 */
package com.easemob.chatuidemo;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.domain.User;

import java.util.Map;

public class HuanxinApplication extends Application {

    /** Nick name shown to the other side of a chat. */
    public static String currentUserNick = "";

    private static HuanxinApplication instance;

    private Map<String, User> contactList;

    public static HuanxinApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    private SharedPreferences prefs() {
        return getSharedPreferences("easemob_app_standin", Context.MODE_PRIVATE);
    }

    public String getUserName() {
        return prefs().getString("username", null);
    }

    public void setUserName(String username) {
        prefs().edit().putString("username", username).commit();
    }

    public void setPassword(String password) {
        prefs().edit().putString("password", password).commit();
    }

    public void setContactList(Map<String, User> contactList) {
        this.contactList = contactList;
    }

    /** Logs out of chat (the user name stays, the password is cleared); the callback is called before returning. */
    public void logout(EMCallBack callback) {
        EMChatManager.getInstance().logout();
        setPassword(null);
        contactList = null;
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
