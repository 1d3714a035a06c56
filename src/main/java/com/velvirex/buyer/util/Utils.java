/*
 * Shared constants and small helpers: server base URLs and extras keys, receiver registration that
 * picks a non-exported mode by API level, dp and px conversion, and simple input checks. API_URL,
 * IMAGE_URL and the key strings are non-final statics, so any code can reassign them at runtime
 * and every later reader sees the new value.
 */
package com.velvirex.buyer.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.util.Patterns;
import android.util.TypedValue;

import com.velvirex.buyer.Manifest;

public class Utils {
	
	

	public static final String TAG = "ZSBD";
	
	public static final String SAMPLE_IMAGE = "http://www.buyer-api.example/upload/20140415/201404150820299581.jpg";
	
	
	
	public static String API_URL = "http://www.buyer-api.example/api";
	public static String IMAGE_URL = "http://www.buyer-api.example";
	
	public static String SUCCESS="success";
	
	public static String KEY_BOOKID="bookId";
	public static String KEY_MEMBERID="memberId";
	public static String KEY_PORTRAIT="memberImg";
	
	public static String KEY_KEYWORD="search_keyword";
	
	public static String KEY_RESULT_TYPE="search_result_type";
	public static String KEY_RESULT_RESPONSE="search_result_response";
	
	public static String KEY_FLOW="flow";
	
	public static boolean DEBUG=true;
	
	
	//注册只接收本应用广播的 Receiver：API 33 起不导出，之前的版本要求发送方持有本应用的签名级权限
	public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}
	
	public static int dip2px(Context context, float dpValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        // Adding 0.5 before the int cast rounds to nearest: 7dp at density 1.5 gives 10.5, plus
        // 0.5 is 11.0, cast to 11.
        return (int) (dpValue * scale + 0.5f);  
	}
	
	public static int dpToPx(Resources res, int dp) {
		// applyDimension returns a float that the cast truncates, so this can be one lower than
		// dip2px: 7dp at 1.5 gives 10.5, cast to 10.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,res.getDisplayMetrics());
	}
  
	public static int px2dip(Context context, float pxValue) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    // Same rounding as dip2px in reverse: 11px at density 1.5 is 7.33, plus 0.5, cast to 7.
	    return (int) (pxValue / scale + 0.5f);
	 }
	
	//验证电子邮件格式
	public static boolean emailValidate(String email){
		if(email==null) return false;
		
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
	
	//验证ISBN
	public static boolean isbnValidate(String isbn){
		
		// Digits are not checked one by one: any 10- or 13-character string that
		// Double.parseDouble accepts passes.
		return isNumeric(isbn) && (isbn.length()==10 || isbn.length()==13);
	}

	public static boolean isNumeric(String str){ 
		  try {
		    Double.parseDouble(str);
		  }catch(NumberFormatException nfe){
		    return false; 
		  }
		  return true; 
	}
	
	public static String imageUlr(String src){
		// Plain concatenation with the host, so src must begin with a slash, for example
		// "/upload/a.jpg".
		return IMAGE_URL+src;
	}
	
}
