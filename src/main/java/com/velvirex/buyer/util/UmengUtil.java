/*
 * Maps home-page click positions to fixed analytics event IDs and reports them through
 * MobclickAgent.onEvent. Each position helper picks an ID from a zero-based index and passes it to
 * count, which is the only place the SDK is called. An index outside a helper's range falls back
 * to the first ID of its group, so the click is still counted but under slot 1.
 */
package com.velvirex.buyer.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UmengUtil {
	// 友盟统计 首页定义
	public static final String homepage_banner1 = "homepage_banner1";// 首页轮播图1点击次数
	public static final String homepage_banner2 = "homepage_banner2";// 首页轮播图2点击次数
	public static final String homepage_banner3 = "homepage_banner3";// 首页轮播图3点击次数
	public static final String homepage_banner4 = "homepage_banner4";// 首页轮播图4点击次数
	public static final String homepage_banner5 = "homepage_banner5";// 首页轮播图5点击次数
	public static final String homepage_activity1 = "homepage_activity1";// 首页活动1点击次数
	public static final String homepage_activity2 = "homepage_activity2";// 首页活动2点击次数
	public static final String homepage_activity3 = "homepage_activity3";// 首页活动3点击次数
	public static final String homepage_releasedemand = "homepage_releasedemand";// 首页发布需求点击次数
	public static final String homepage_demand_all = "homepage_demand_all";// 首页需求模块全部点击次数
	public static final String homepage_demand_detail = "homepage_demand_detail";// 首页需求的详细点击次数
	public static final String homepage_shop = "homepage_shop";// 首页商铺点击次数
	public static final String homepage_product = "homepage_product";// 首页产品点击次数
	public static final String homepage_kf = "homepage_kf";// 首页 客服点击次数
	public static final String homepage_tjshop1 = "homepage_tjshop1";// 首页推荐商铺1点击次数
	public static final String homepage_tjshop2 = "homepage_tjshop2";// 首页推荐商铺2点击次数
	public static final String homepage_tjshop3 = "homepage_tjshop3";// 首页推荐商铺3点击次数
	public static final String homepage_tjshop4 = "homepage_tjshop4";// 首页推荐商铺4点击次数
	public static final String homepage_tjshop5 = "homepage_tjshop5";// 首页推荐商铺5点击次数
	public static final String homepage_tjshop6 = "homepage_tjshop6";// 首页推荐商铺6点击次数
	public static final String homepage_tjshop_more = "homepage_tjshop_more";//首页推荐商铺更多点击次数
	
	// 友盟统计 （不需要接口表示点了第几个）
	public static void count(Context context,String index){
		// A null context drops the event without reaching the SDK, and the caller gets no error or
		// return value to notice this.
		if(context!=null){
			MobclickAgent.onEvent(context, index);
		}
	}
	public static void countBanner(Context context, int index) {// 首页轮播图
			// Starting from banner 1 means any index outside 0 to 4, for example -1 or 7, is
			// logged as a banner-1 click rather than ignored.
			String eventId = homepage_banner1;
			if (0 == index) {
				eventId = homepage_banner1;
			} else if (1 == index) {
				eventId = homepage_banner2;
			} else if (2 == index) {
				eventId = homepage_banner3;
			} else if (3 == index) {
				eventId = homepage_banner4;
			} else if (4 == index) {
				eventId = homepage_banner5;
			}
			count(context, eventId);
	}
	public static void countActivity(Context context, int index) {// 首页活动模块
		// Only indexes 0 to 2 have their own IDs; index 3 would be recorded as an activity-1
		// click.
		String eventId = homepage_activity1;
		if (0 == index) {
			eventId = homepage_activity1;
		} else if (1 == index) {
			eventId = homepage_activity2;
		} else if (2 == index) {
			eventId = homepage_activity3;
		} 
		count(context, eventId);
	}
	public static void countRecommendShop(Context context, int index) {// 首页推荐商铺
		// Covers six slots, 0 to 5; homepage_tjshop_more is not reachable here and has to be sent
		// through count directly.
		String eventId = homepage_tjshop1;
		if (0 == index) {
			eventId = homepage_tjshop1;
		} else if (1 == index) {
			eventId = homepage_tjshop2;
		} else if (2 == index) {
			eventId = homepage_tjshop3;
		} else if (3 == index) {
			eventId = homepage_tjshop4;
		}  
		else if (4 == index) {
			eventId = homepage_tjshop5;
		} 
		else if (5 == index) {
			eventId = homepage_tjshop6;
		} 
		count(context, eventId);
	}
}
