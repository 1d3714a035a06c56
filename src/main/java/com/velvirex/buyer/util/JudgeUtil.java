/*
 * Reads the enterprise flag and the authentication code that LoginInfoUtil stores at login.
 */
package com.velvirex.buyer.util;

import android.content.Context;

import la.velvirex.baibulibrary.util.PreferenceUtils;

/**
 * 判断工具类
 */
public class JudgeUtil {

	/**
	 * 判断是否为企业用户 || 已通过认证
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isEnterpriseOrGolder(Context context) {
		boolean isEnterprise = PreferenceUtils.getPrefBoolean(context, "is_Enterprise", false);
		// Only the exact string "1" counts as authenticated; a missing value or any other code
		// gives false, and the result is true when either condition holds.
		boolean isGolderAuthen = "1".equals(PreferenceUtils.getPrefString(context, "authen_status", null)) ? true : false;
		return isEnterprise ||  isGolderAuthen;
	}
}
