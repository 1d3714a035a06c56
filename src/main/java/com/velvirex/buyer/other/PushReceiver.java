/*
 * Handles push broadcasts according to the integer under "action". Action 10002 delivers a client
 * id, which is stored in preferences and posted to the server. Action 10001 delivers a JSON
 * payload that becomes a status-bar notification. A payload of type 0 opens FindbuActivity and
 * also broadcasts BROADCAST_UPDATE_FIND_BU_LIST so lists can refresh, and type 1 opens
 * WebViewActivity on the given URL. Sound and vibration for each notification come from
 * getNotificationTipMode.
 */
package com.velvirex.buyer.other;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velvirex.buyer.R;
import com.velvirex.buyer.activity.FindbuActivity;
import com.velvirex.buyer.activity.WebViewActivity;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import la.velvirex.baibulibrary.util.PreferenceUtils;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

    public final static String PUSH_TYPE_INTENT_KEY = "push_type_intent_key";

    /**
     * Values of the payload's "type" field. A missing type reads as -1 and matches neither, so
     * that payload is ignored.
     */
    public final static int PUSH_TYPE_REPLEY = 0;

    public final static int PUSH_TYPE_URL = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // 接受push发来的数据
        Bundle bundle = intent.getExtras();
        // Other action values fall through the switch with no effect.
        switch (bundle.getInt("action")) {
            case 10002:
                String clientId = bundle.getString("clientid");// 获得clientid
                // Stored before the bind call, so the id is kept even if the request fails.
                PreferenceUtils.setPrefString(context, Contants.VELVIREX_CLIENT_ID, clientId);
                bindGeTui(context, clientId);
                break;
            case 10001:
                byte[] payload = bundle.getByteArray("payload");
                if (payload != null) {
                    // Decoded with the platform default charset.
                    String data = new String(payload);
                    System.out.println("推送下来的内容：" + data);
                    try {
                        // Any JSON error, such as a payload that is not an object, is caught below
                        // and only printed, so no notification appears.
                        JSONObject json = new JSONObject(data);
                        int pushType = json.optInt("type", -1);
                        if (pushType == PUSH_TYPE_REPLEY) {
                            JSONObject dataJson = json.optJSONObject("data");
                            String title = dataJson.optString("title");
                            String content = dataJson.optString("content");
                            Intent it = new Intent(context, FindbuActivity.class);
                            it.putExtra(PUSH_TYPE_INTENT_KEY, pushType);
                            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Fixed id 1234 means each new reply push replaces the previous reply
                            // notification rather than adding another.
                            pushNotification(context, title, content, 1234, it);
                            Intent refershFindbuList = new Intent(Contants.BROADCAST_UPDATE_FIND_BU_LIST);
                            context.sendBroadcast(refershFindbuList);
                        } else if (pushType == PUSH_TYPE_URL) {
                            JSONObject dataJson = json.optJSONObject("data");
                            String title = dataJson.optString("title");
                            String content = dataJson.optString("content");
                            String url = dataJson.optString("url");
                            Intent it = new Intent(context, WebViewActivity.class);
                            it.putExtra(PUSH_TYPE_INTENT_KEY, pushType);
                            it.putExtra("title_intent_key", title);
                            it.putExtra("url_intent_key", url);
                            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Id 123 is shared by all URL pushes and is also the PendingIntent
                            // request code. A second URL push therefore replaces the first,
                            // leaving only the newer URL reachable.
                            pushNotification(context, title, content, 123, it);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    private void bindGeTui(final Context context, String clientId) {
        RequestParams params = new RequestParams();
        // Sends the client id as "cid" with an empty "did". The anonymous handler overrides
        // nothing, so the response gets only MyAsyncHttpResponseHandler's own handling.
        params.put("cid", clientId);
        params.put("did", "");
        HttpClientUtil.post(context, "https://fabric-app.example/api/invoke?v=4.1&exec=b.bind", params,
                new MyAsyncHttpResponseHandler(context, null) {
        });
    }

    private static void pushNotification(Context context, String title, String content, int noticeId, Intent intent) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 下面的intent是用来指定启动app的那个activity的
        PendingIntent pi = PendingIntent.getActivity(context, noticeId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification nf = new Notification(R.drawable.buyer_logo, content, System.currentTimeMillis());// 显示在通知栏上哪个图片下方的文字
        nf.setLatestEventInfo(context, title, content, pi);// 这里需要一个pending
                                                           // intent
        nf.flags = Notification.FLAG_AUTO_CANCEL;// 设置这个属性可以通过点击来让该通知消失
        nf.defaults = getNotificationTipMode(context);
        // 最后需要将这条通知发送。
        nm.notify(noticeId, nf);
    }

    /**
     * Maps two preferences, both true when unset. Sound and shake give DEFAULT_ALL; neither gives
     * DEFAULT_LIGHTS; shake only gives DEFAULT_VIBRATE; sound only gives DEFAULT_SOUND. Lights
     * therefore come only in the all and neither cases.
     */
    public static int getNotificationTipMode(Context context) {
        int tipMode = Notification.DEFAULT_LIGHTS;
        boolean soundStatus = PreferenceUtils.getPrefBoolean(context, Contants.PRE_BUSINESS_TIP_SOUND, true);
        boolean shakeStatus = PreferenceUtils.getPrefBoolean(context, Contants.PRE_BUSINESS_TIP_SHAKE, true);
        if (soundStatus && shakeStatus) {
            tipMode = Notification.DEFAULT_ALL;
        } else if (!soundStatus) {
            if (!shakeStatus) {
                tipMode = Notification.DEFAULT_LIGHTS;
            } else {
                tipMode = Notification.DEFAULT_VIBRATE;
            }
        } else {
            tipMode = Notification.DEFAULT_SOUND;
        }
        return tipMode;
    }
}
