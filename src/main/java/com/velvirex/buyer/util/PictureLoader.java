/*
 * Loads an image into an ImageView from either a web address or a local file path. Web addresses
 * get a size suffix chosen by type and go through Universal Image Loader. Anything else is treated
 * as a file and loaded by Picasso at 100 by 100 with center crop. Both paths show default_pic
 * while loading.
 */
package com.velvirex.buyer.util;

import android.content.Context;
import android.widget.ImageView;

import com.velvirex.buyer.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.io.File;

import la.velvirex.baibulibrary.config.YPaiImageSize;
import la.velvirex.baibulibrary.util.DisplayImageUtil;

public class PictureLoader {

    /**
     * 显示推荐图片
     */
    public final static int RECOMMEND_TYPE = 1;

    /**
     * 显示推荐图片(不加尺寸后缀)
     */
    public final static int RECOMMEND_TYPE2 = 3;

    /**
     * 显示商品图片
     */
    public final static int PRODUCT_TYPE = 2;

    //参数化加载工具
    public static void load(Context context, ImageView imageView, String pictureUrl, int type) {
        // A null address, view or context makes the call a silent no-op.
        if (pictureUrl == null || imageView == null || context == null) {
            //如果图片地址，或ImageView，或上下文为null，则停止
            return;
        }
        //后缀预定义
        String lastUrl;
        // Unknown types, including the -1 used by the three-argument overload, get the same
        // 200-size suffix as PRODUCT_TYPE; RECOMMEND_TYPE2 appends nothing.
        if (type == RECOMMEND_TYPE) {//推荐图片
            lastUrl = YPaiImageSize.IMAGE_SIZE_500_QUALITY_95;
        } else if (type == RECOMMEND_TYPE2) {//推荐图片，无后缀
            lastUrl = "";
        } else if(type == PRODUCT_TYPE){//商品图片
            lastUrl = YPaiImageSize.IMAGE_SIZE_200_QUALITY_95;
        }else{//其他默认
            lastUrl = YPaiImageSize.IMAGE_SIZE_200_QUALITY_95;
        }
        //网络图片
        if (pictureUrl.startsWith("http://") || pictureUrl.startsWith("https://")) {
            // Addresses on the image host get "@" plus the lower-cased suffix, and other web
            // addresses get the suffix appended unchanged.
            pictureUrl = pictureUrl.startsWith("http://img.shop.example") || pictureUrl.startsWith("https://img.shop.example") ? pictureUrl.concat("@" + lastUrl.toLowerCase()) : pictureUrl.concat(lastUrl);
            ImageLoader.getInstance().displayImage(pictureUrl, imageView, DisplayImageUtil.initialize(R.drawable.default_pic));
        } else {//本地图片
            Picasso.with(context).load(new File(pictureUrl)).resize(100, 100).centerCrop().placeholder(R.drawable.default_pic).into(imageView);
        }

    }

    //按默认类型加载
    public static void load(Context context, ImageView imageView, String pictureUrl) {
        load(context, imageView, pictureUrl, -1);
    }
}
