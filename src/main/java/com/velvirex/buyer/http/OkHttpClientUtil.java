/*
 * Adds the stored accessToken, ticket and bid to the caller's map and sends it as an asynchronous
 * POST, with results going to the given handler.
 */
package com.velvirex.buyer.http;

import android.content.Context;

import java.util.Map;

import la.velvirex.baibulibrary.util.PreferenceUtils;

public class OkHttpClientUtil {

    /**
     * With a null context nothing is sent and the handler never runs. The caller's map is changed
     * in place; unset prefs put null token or ticket and bid "-1".
     */
    public static void post(Context context, String url, Map<String, String> paramsMap, OkHttpResponseHandler responseHandler) {
        if (context != null) {
            String accessToken = PreferenceUtils.getPrefString(context, "buyer_param_accessToken", null);
            String ticket = PreferenceUtils.getPrefString(context, "buyer_parambticket", null);
            int bid = PreferenceUtils.getPrefInt(context, "buyer_param_bid", -1);
            paramsMap.put("accessToken", accessToken);
            paramsMap.put("ticket", ticket);
            paramsMap.put("bid", bid + "");
            OkHttpClientManager.postAsyn(url, paramsMap, responseHandler);
        }
    }

}
