/*
 * Stand-in for the Getui push SDK: no push server. initialize(Context) gives this device a
 * client id (made once, kept in the stand-in's own preferences) and hands it to the app's push
 * receiver as the push service does: a broadcast restricted to the app's package, with action
 * "com.igexin.sdk.action.PUSH_DATA" and the extras "action" = 10002 (int) and "clientid".
 * turnOffPush(Context) records that push is off until the next initialize. The app initializes
 * push when its main tabs open, after each login.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    private static final String ACTION_PUSH_DATA = "com.igexin.sdk.action.PUSH_DATA";
    private static final int GET_CLIENTID = 10002;

    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        SharedPreferences prefs = prefs(context);
        String clientId = prefs.getString("clientid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
        prefs.edit().putString("clientid", clientId).putBoolean("push_on", true).commit();

        Intent intent = new Intent(ACTION_PUSH_DATA);
        intent.setPackage(context.getPackageName());
        intent.putExtra("action", GET_CLIENTID);
        intent.putExtra("clientid", clientId);
        context.sendBroadcast(intent);
    }

    public void turnOffPush(Context context) {
        prefs(context).edit().putBoolean("push_on", false).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("igexin_push_standin", Context.MODE_PRIVATE);
    }
}
