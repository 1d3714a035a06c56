/*
 * Sets up process-wide libraries when the application starts. The chat base class runs its own
 * setup first. Then Universal Image Loader is configured to cache in memory and on disk by
 * default, Fresco is started, and ActiveAndroid opens the database using the name and version held
 * in Contants.
 */
package com.velvirex.buyer;

import com.activeandroid.ActiveAndroid;
import com.easemob.chatuidemo.HuanxinApplication;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velvirex.buyer.other.Contants;

/**
 * 应用入口：初始化图片加载、数据库（聊天在 HuanxinApplication 中，推送在登录后的主界面中）
 */
public class BuyerApplication extends HuanxinApplication {

    @Override
    public void onCreate() {
        // The base class setup has to run before these libraries start, as with any
        // Application.onCreate override.
        super.onCreate();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true).build())
                .build());
        Fresco.initialize(this);
        ActiveAndroid.initialize(this, Contants.DATABASE_NAME, Contants.DATABASE_VERSION);
    }
}
