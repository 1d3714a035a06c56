/*
 * Click handler that first reports an event name, chosen by the mWindowTxt tag, through
 * UmengUtil.count. It then either opens the customer-service chat or starts the stored Intent.
 */
package com.velvirex.buyer.other;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.velvirex.buyer.chat.BuyerHuanXinUtil;
import com.velvirex.buyer.util.UmengUtil;

public class ClickToActivityLIstener implements View.OnClickListener {

    private Context  mContext;
    private Intent   mIntent;
    private String   mWindowTxt;

    public ClickToActivityLIstener(Context context, Intent intent, String windowTxt) {
        mContext = context;
        mIntent = intent;
        mWindowTxt = windowTxt;

    }

    @Override
    public void onClick(View v) {

        if("publish".equals(mWindowTxt)) {
            UmengUtil.count(mContext, "homepage_releasedemand");
        }
        if("product".equals(mWindowTxt)) {
            UmengUtil.count(mContext, "homepage_product");
        }
        if("seller".equals(mWindowTxt)) {
            UmengUtil.count(mContext, "homepage_shop");
        }
        if("message".equals(mWindowTxt)) {
            UmengUtil.count(mContext, "homepage_kf");
            // Only "message" goes to chat with Contants.CHAT_KEFU_NAME. Every other tag, including
            // null or an unknown one, starts mIntent when both it and mContext are non-null; no
            // event is reported for unknown tags.
            BuyerHuanXinUtil.chatByUsername(mContext, Contants.CHAT_KEFU_NAME, null, BuyerHuanXinUtil.NO_PRODUCT_ITEM);
        } else {
            if(null != mContext && null != mIntent)
                mContext.startActivity(mIntent);
        }
    }
}
