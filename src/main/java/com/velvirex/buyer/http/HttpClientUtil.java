/*
 * Wraps one lazily created AsyncHttpClient that all calls share. Every get or post first sets the
 * timeouts, and posts also add the agent header. The Context overload reads the stored login
 * values, adds them to the caller's params, and passes them on to the plain post.
 */
package com.velvirex.buyer.http;

import android.content.Context;

import com.velvirex.buyer.util.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import la.velvirex.baibulibrary.util.PreferenceUtils;

public class HttpClientUtil {
    private static final String TAG = "HttpClient";
    /**
     * Values are in milliseconds: 30 s to connect and 80 s for a response; HttpClientUploadUtil
     * reuses both.
     */
    public static final int TIME_OUT_CONNECT = 30000;
    public static final int TIME_OUT_RESPONSE = 80000;
    /**
     * Created on first use by getInstance and then reused for every request.
     */
    private static AsyncHttpClient client = null;

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // Settings are written on the shared client, so they apply to every request it sends
        // afterwards.
        getInstance().setConnectTimeout(TIME_OUT_CONNECT);
        getInstance().setResponseTimeout(TIME_OUT_RESPONSE);
        getInstance().get(url, params, responseHandler);
        // Logs the params as well as the url.
        Logger.i(url + "\n" + params.toString());
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        getInstance().setConnectTimeout(TIME_OUT_CONNECT);
        getInstance().setResponseTimeout(TIME_OUT_RESPONSE);
        getInstance().addHeader("X-Velvirex-Agent",
                "ShopBuyer/4.1 (Android; N; Android; zh-CN; rv:4.1) Shop/4000000000 Buyer/1000000000");
        getInstance().post(url, params, responseHandler);
        // 参数中可能带有登录凭证，只记录地址
        Logger.i(url);
    }

    /**
     * 附带登录参数后提交
     */
    public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // With a null context nothing is sent, and the handler receives no callback.
        if (context != null) {
            String accessToken = PreferenceUtils.getPrefString(context, "buyer_param_accessToken", null);
            String ticket = PreferenceUtils.getPrefString(context, "buyer_parambticket", null);
            int bid = PreferenceUtils.getPrefInt(context, "buyer_param_bid", -1);
            // The caller's params object is changed in place, so reusing it carries these keys
            // along.
            params.put("accessToken", accessToken);
            params.put("ticket", ticket);
            // bid is sent as text; an absent preference becomes "-1".
            params.put("bid", "" + bid);
            HttpClientUtil.post(url, params, responseHandler);
        }
    }

    /**
     * Synchronized so concurrent first calls cannot each create their own client.
     */
    private static synchronized AsyncHttpClient getInstance() {
        if (client == null) {
            client = new AsyncHttpClient();
        }
        return client;
    }
}
