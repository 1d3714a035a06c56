/*
 * Sends a multipart POST after adding the stored accessToken, ticket and bid as text parts to the
 * caller's entity. It uses a new client built for this one call, with the same timeouts and agent
 * header as HttpClientUtil.
 */
package com.velvirex.buyer.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import la.velvirex.baibulibrary.util.PreferenceUtils;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public class HttpClientUploadUtil {

    /**
     * 以 multipart 方式提交，并附带登录参数
     */
    public static void post(Context context, String url, MultipartEntity params,
                            AsyncHttpResponseHandler responseHandler) {
        // Missing preferences give null for the two strings and -1 for bid, so an absent bid is
        // sent as the text "-1".
        String accessToken = PreferenceUtils.getPrefString(context,
                "buyer_param_accessToken", null);
        String ticket = PreferenceUtils.getPrefString(context,
                "buyer_parambticket", null);
        int bid = PreferenceUtils.getPrefInt(context,
                "buyer_param_bid", -1);
        // If a part cannot be encoded, the remaining parts are skipped and the error is only
        // printed; the request is still sent.
        try {
            params.addPart("accessToken", new StringBody(accessToken));
            params.addPart("ticket", new StringBody(ticket));
            params.addPart("bid", new StringBody(""+bid));
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setConnectTimeout(HttpClientUtil.TIME_OUT_CONNECT);
        asyncHttpClient.setResponseTimeout(HttpClientUtil.TIME_OUT_RESPONSE);
        asyncHttpClient.addHeader("X-Velvirex-Agent",
                "ShopBuyer/4.1 (Android; N; Android; zh-CN; rv:4.1) Shop/4000000000 Buyer/1000000000");
        // The entity's content type carries the multipart boundary, so it is passed through rather
        // than a fixed type.
        asyncHttpClient.post(context, url, params, params.getContentType().getValue(), responseHandler);
    }
}
