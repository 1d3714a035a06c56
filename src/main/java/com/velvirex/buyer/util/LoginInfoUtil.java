/*
 * Keeps the buyer's session in shared preferences and manages chat and push around it. save parses
 * the login response once and writes the tokens, buyer identity, area list, limits, chat users,
 * authentication code and enterprise flag under fixed keys; JudgeUtil and loginHuanXin read some
 * of these keys. loginHuanXin needs both the saved buyer id and a stored password. clearLoginInfo
 * removes that password, so a later loginHuanXin does nothing until a password is stored again.
 */
package com.velvirex.buyer.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.IntentCompat;

import com.velvirex.buyer.activity.LoginActivity;
import com.velvirex.buyer.chat.BuyerHuanXinUtil;
import com.easemob.EMCallBack;
import com.easemob.chatuidemo.HuanxinApplication;
import com.easemob.util.EasyUtils;
import com.igexin.sdk.PushManager;

import la.velvirex.baibulibrary.util.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 保存登录信息
 */
public class LoginInfoUtil {

	public static void save(Context context, String json){
		saveAccessTokenAndTicket(context,json);
	}
	
	/**
	 * Steps run in order inside one try; an absent "buyer" or "permission" is read as an empty
	 * object, so the later keys are still written.
	 */
	private static void saveAccessTokenAndTicket(Context context,String json) {
		try {
		    JSONObject mJsonObject = new JSONObject(json);
		    // The phone number is written only when non-empty, so a response without it keeps the
		    // number saved earlier.
		    String customeTel = mJsonObject.optString("customeTel");
		    if(!StringUtils.isEmpty(customeTel)){
			PreferenceUtils.setPrefString(context, "custome_tel", customeTel);
		    }
		    // The token and ticket are always written, so absent keys still overwrite older values
		    // with optString's default.
		    String accessToken = mJsonObject.optString("accessToken");
		    String ticket = mJsonObject.optString("ticket");
		    PreferenceUtils.setPrefString(context, "buyer_param_accessToken", accessToken);
		    PreferenceUtils.setPrefString(context, "buyer_parambticket", ticket);
		    JSONObject buyerObject = mJsonObject.optJSONObject("buyer");
		    saveBuyer(context, buyerObject != null ? buyerObject : new JSONObject());
		    JSONArray areaArray = mJsonObject.optJSONArray("areas");
		    // The area list is saved as its JSON text only when it has at least one entry; an
		    // empty or missing array leaves the old value.
		    if(areaArray != null && areaArray.length()>0){
			PreferenceUtils.setPrefString(context, "shop_area", areaArray.toString());
		    }
		    JSONObject permission = mJsonObject.optJSONObject("permission");
		    if(permission == null){
			permission = new JSONObject();
		    }
		    // optInt gives 0 for a missing limit, so a response with no permission object stores 0
		    // for both picture_max and key_max.
		    int pictureMax = permission.optInt("pictureMax");
		    int keyMax = permission.optInt("keyMax");
		    String chatUser = mJsonObject.optString("chatUsers");
		    PreferenceUtils.setPrefString(context, "chat_user", chatUser);
		    PreferenceUtils.setPrefInt(context, "picture_max", pictureMax);
		    PreferenceUtils.setPrefInt(context, "key_max", keyMax);
		    String authenStatus = mJsonObject.optString("authenStatus");
		    PreferenceUtils.setPrefString(context, "authen_status", authenStatus);
		    boolean isEnterprise = mJsonObject.optBoolean("isEnterprise");
		    PreferenceUtils.setPrefBoolean(context, "is_Enterprise", isEnterprise);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the buyer id, login code and business under keys read elsewhere. An empty buyer
	 * object stores id 0, through optInt's default.
	 */
	private static void saveBuyer(Context context, JSONObject buyerJson) {
		int id = buyerJson.optInt("id");
		String code = buyerJson.optString("code");
		String factoryTel = buyerJson.optString("factoryTel");
		String buyerQQ = buyerJson.optString("buyerQQ");
		String factoryAddr = buyerJson.optString("factoryAddr");
		String factoryName = buyerJson.optString("factoryName");
		String ownBusiness = buyerJson.optString("ownBusiness");
		String buyerMob = buyerJson.optString("buyerMob");
		String name = buyerJson.optString("name");
		String buyerWeixin = buyerJson.optString("buyerWeixin");
		String buyerName = buyerJson.optString("buyerName");
		String ownCustomerService = buyerJson.optString("ownCustomerService");
		PreferenceUtils.setPrefInt(context, "buyer_param_bid", id);
		PreferenceUtils.setPrefString(context, "buyer_login_username", code);
		PreferenceUtils.setPrefString(context, "buyer_own_business", ownBusiness);
	}

	public static void reLogin(Context context) {
		// 应用在前台时，重启任务并回到登录页
		if (EasyUtils.isAppRunningForeground(context)) {

			Intent intentToBeNewRoot = new Intent(context, LoginActivity.class);
			ComponentName cn = intentToBeNewRoot.getComponent();
			// makeRestartActivityTask clears the existing task and starts LoginActivity as its new
			// root, so back cannot return to screens of the old session.
			Intent mainIntent = IntentCompat.makeRestartActivityTask(cn);
			context.startActivity(mainIntent);
		}
	}
	
	/**
	 * The chat logout is requested first, then the saved password is removed, then push is turned
	 * off. The logout is asynchronous and its callbacks do nothing, so the local clean-up never
	 * waits for it.
	 */
	public static void clearLoginInfo(Context context){
		loginoutHuanXin();
		deleteAccountPre(context);
		PushManager.getInstance().turnOffPush(context);
	}
	
	public static void loginoutHuanXin() {
		HuanxinApplication.getInstance().logout(new EMCallBack() {
            @Override
            public void onSuccess() {
                
            }
            @Override
            public void onProgress(int progress, String status) {
            }
            @Override
            public void onError(int code, String message) {
                
            }
        });
	}
	
	/**
	 * The chat account name is "buyer_" plus the saved buyer id; for example, id 42 gives
	 * buyer_42. Nothing happens if the id is at its -1 default or the password is missing.
	 */
	public static void loginHuanXin(Context context){
		String password = PreferenceUtils.getPrefString(context, "buyer_login_password", null);
		int id = PreferenceUtils.getPrefInt(context, "buyer_param_bid", -1);
		if (id != -1 && password != null) {
			BuyerHuanXinUtil.login(context, "buyer_"+id, password);
		}
	}
	
	/**
	 * Only the password is cleared; the tokens and buyer fields saved at login stay in
	 * preferences.
	 */
	private static void deleteAccountPre(Context context) {
		PreferenceUtils.setPrefString(context, "buyer_login_password", null);
	}
}
