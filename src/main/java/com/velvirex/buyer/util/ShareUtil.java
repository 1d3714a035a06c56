/*
 * Opens the one-key share panel with a fixed link, a logo image and a text chosen by share type.
 */
package com.velvirex.buyer.util;

import android.content.Context;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.velvirex.buyer.R;

public class ShareUtil {

    public static final int SHARE_TO_FRIEND = 0;

    /**
     * 获取分享内容的地址。
     *
     * @param type
     * @return
     */
    public static String getTitleUrl(int type) {
        // Returns the same address for every type.
        return "http://www.shop.example";
    }

    /**
     * 获取分享内容简介
     *
     * @param type
     * @return
     */
    public static String getShareContent(int type) {
        String content = "买布用织云，不走冤枉路";
        // SHARE_TO_FRIEND (0) gets the longer invitation text that ends with the link; any other
        // type gets the short slogan.
        if (type == SHARE_TO_FRIEND) {
            content = "我正在用织云商城。它不仅可以帮我免费、快速、有效地找到布，还有数万中大商户的名片和大量的新款布料信息，你下载试试吧！http://www.shop.example";
        }
        return content;
    }

    /**
     * 分享
     */
    public static void share(Context context, int shareType) {
        String titleUrl = getTitleUrl(shareType);
        String tempContent = getShareContent(shareType);

        String imagePath = "http://www.shop.example/image/logo_19.png";

        OnekeyShare oks = new OnekeyShare();
        // getTitleUrl supplies the execute, title, content and site links alike, so changing it
        // changes all four.
        oks.setExecuteUrl(titleUrl);
        oks.setTitleUrl(titleUrl);
        oks.setUrl(titleUrl);
        oks.setNotification(R.drawable.buyer_logo, context.getResources().getString(R.string.app_name));
        oks.setTitle(context.getResources().getString(R.string.share));
        oks.setTitleUrl(titleUrl);
        // text是分享文本
        oks.setText(tempContent);
        // 分享图片的网络地址
        oks.setImageUrl(imagePath);
        oks.setUrl(titleUrl);
        oks.setSite(context.getResources().getString(R.string.app_name));
        oks.setSiteUrl(titleUrl);
        oks.show(context);
    }
}
