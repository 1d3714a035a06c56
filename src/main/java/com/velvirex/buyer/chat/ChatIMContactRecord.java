/*
 * Posts a contact record to the server. record sends a channel code, normally one of the CHANNEL_
 * constants, and adds the product id only when pid is above zero.
 */
package com.velvirex.buyer.chat;

import android.content.Context;

import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class ChatIMContactRecord {

    public final static int CHANNEL_CHAT_LIST = 0;
    public final static int CHANNEL_CONTACT_SERVICE = 1;
    public final static int CHANNEL_WEILIAO = 2;
    public final static int CHANNEL_PRODUCT = 3;
    public final static int CHANNEL_REPLY = 4;

    public static void record(final Context context, int channel, int pid) {
        RequestParams param = new RequestParams();
        param.put("ch", channel);
        if (pid > 0) {
            param.put("pid", pid);
        }
        // The handler overrides nothing, so the response is handled by MyAsyncHttpResponseHandler
        // alone.
        HttpClientUtil.post(context, "https://velvirex.example/api/invoke?v=4.1&exec=b.addIMContactSubject", param, new MyAsyncHttpResponseHandler(context,null) {
        });

    }
}
