/*
 * Reports contact actions to the server as fire-and-forget POSTs. record sends a seller id and a
 * channel code. contact sends the contact type and the channel, plus one id whose parameter name
 * depends on the channel. Both do nothing when CheckNetUtil reports no network, and the response
 * handler is an empty subclass, so callers get no result back.
 */
package com.velvirex.buyer.util;

import android.content.Context;

import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import la.velvirex.baibulibrary.util.CheckNetUtil;

public class AddPhoneRecordUtil {

    public static void record(Context context, int recordCode, int sId) {

        if (CheckNetUtil.isNetworkAvailable(context)) {
            RequestParams params = new RequestParams();
            params.put("sl", sId);
            params.put("ch", recordCode);

            HttpClientUtil.post(context, "https://shop.example/api/invoke?v=4.1&exec=b.addPhoneRecord", params, new MyAsyncHttpResponseHandler(context, null) {
            });
        }
    }

    /**
     * 联系方式类型
     */
    public static final int TYPE_CHAT = 1;
    public static final int TYPE_PHONE = 2;

    /**
     * Channel codes sent as "ch" by contact; only 3, 4 and 5 also send an id.
     */
    public static final int CONTACT_FROM_CHAT_LIST = 0;
    public static final int CONTACT_FROM_SERVIE = 1;
    public static final int CONTACT_FROM_DEMAND = 2;
    public static final int CONTACT_FROM_PRODUCT = 3;
    public static final int CONTACT_FROM_REPLY_DETAIL = 4;
    public static final int CONTACT_FROM_SELLER_DETAIL = 5;

    public static final int PRODUCT_DETAIL_RECORD = 0;
    public static final int REPLY_DETAIL_RECORD = 1;
    public static final int SELLER_DETAIL_RECORD = 2;

    public static void contact(Context context, int type, int channel, String pIdOrRpIdOrSellerId) {
        if (CheckNetUtil.isNetworkAvailable(context)) {

            RequestParams params = new RequestParams();
            params.put("contactType", type);
            params.put("ch", channel);
            // The shared id argument is sent as pid, rpid or contactSellerId, depending on the
            // channel. For CONTACT_FROM_CHAT_LIST, CONTACT_FROM_SERVIE and CONTACT_FROM_DEMAND it
            // is not sent at all, so the value passed for those channels is ignored.
            if (channel == CONTACT_FROM_PRODUCT) {
                params.put("pid", pIdOrRpIdOrSellerId);
            } else if (channel == CONTACT_FROM_REPLY_DETAIL) {
                params.put("rpid", pIdOrRpIdOrSellerId);
            } else if (channel == CONTACT_FROM_SELLER_DETAIL) {
                params.put("contactSellerId", pIdOrRpIdOrSellerId);
            }

            HttpClientUtil.post(context, "https://shop.example/api/invoke?v=4.1&exec=b.contact", params, new MyAsyncHttpResponseHandler(context, null) {
            });
        }
    }
}
