/*
 * Holds one home menu entry's id, icon, window, name and description. It also maps a function key
 * string to a default icon resource, a name color and a target screen. The three lookup methods
 * compare their argument against the sign constants and read no instance fields, so they give the
 * same result for the same key on any instance. A null or unknown key takes each method's
 * fallback.
 */
package com.velvirex.buyer.entity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.velvirex.buyer.R;
import com.velvirex.buyer.activity.AddBuyDemandActivity;
import com.velvirex.buyer.activity.FindShopActivity;
import com.velvirex.buyer.activity.TaobuActivity;

import java.io.Serializable;

/**
 * 主页功能菜单列表的数据获取实体类
 */

public class HomeMenuItem implements Serializable {
    public int id;
    public String icon;
    public String window;
    public String name;
    public String desc;
    /**
     * Resource id set by callers. getDefaultIcon(String) neither reads nor writes it.
     */
    public int defaultIcon;//默认的图标，非服务端返回的图标

    /**
     * Keys are matched with exact, case-sensitive equals, so "Publish" matches none of them.
     */
    public static final String signPublish = "publish";
    public static final String signProduct = "product";
    public static final String signSeller = "seller";
    public static final String signMessage = "message";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getWindow() {
        return window;
    }

    public void setWindow(String window) {
        this.window = window;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getDefaultIcon() {
        return defaultIcon;
    }

    public void setDefaultIcon(int defaultIcon) {
        this.defaultIcon = defaultIcon;
    }

    /**
     * Publish, product and message map to their own drawables. Seller, null and any other key fall
     * back to demand_list_icon.
     */
    public int getDefaultIcon(String funTxt) {
        int replaceHolder = R.drawable.demand_list_icon;
        if (signPublish.equals(funTxt)) {
            replaceHolder = R.drawable.release_demand_icon;
        } else if (signProduct.equals(funTxt)) {
            replaceHolder = R.drawable.good_goods_icon;
        } else if (signMessage.equals(funTxt)) {
            replaceHolder = R.drawable.service_center_icon;
        }
        return replaceHolder;
    }

    /**
     * 获取名称的前景色
     *
     * @param funTxt
     * @return
     */
    public int getDefaultNameColor(String funTxt) {
        // The fallback is parsed from the same string as the seller branch, so seller and unknown
        // keys get equal colors.
        int nameColor = Color.parseColor("#54c4f1");
        if (signPublish.equals(funTxt)) {
            nameColor = Color.parseColor("#f1a047");
        } else if (signProduct.equals(funTxt)) {
            nameColor = Color.parseColor("#e66778");
        } else if (signSeller.equals(funTxt)) {
            nameColor = Color.parseColor("#54c4f1");
        } else if (signMessage.equals(funTxt)) {
            nameColor = Color.parseColor("#1ea7b4");
        }
        return nameColor;
    }

    /**
     * 根据点击的功能获取默认的功能跳转
     *
     * @param funTxt
     * @return
     */
    public Intent getDefaultIntent(Context context, String funTxt) {
        // Product opens TaobuActivity and seller opens FindShopActivity. Publish, message and any
        // other key, null included, open AddBuyDemandActivity. Each call returns a new Intent with
        // no extras.
        Intent intent;
        if (signPublish.equals(funTxt)) {
            intent = new Intent(context, AddBuyDemandActivity.class);
        } else if (signProduct.equals(funTxt)) {
            intent = new Intent(context, TaobuActivity.class);

        } else if (signSeller.equals(funTxt)) {
            intent = new Intent(context, FindShopActivity.class);
        } else if (signMessage.equals(funTxt)) {
            intent = new Intent(context, AddBuyDemandActivity.class);
        } else {
            intent = new Intent(context, AddBuyDemandActivity.class);
        }
        return intent;
    }
}
