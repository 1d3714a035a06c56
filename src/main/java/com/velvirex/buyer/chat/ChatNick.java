/*
 * Fills a name TextView and an optional icon ImageView for a chat account. The customer-service
 * account and admin get fixed labels. A name starting with seller_ is first looked up in ACache,
 * under the name itself for the nickname and under sicon_ plus the name for the icon URL. Only
 * when either value is missing is the seller id sent to the seller-info endpoint, whose name and
 * shop image are then shown and cached. Any other name, including null, leaves both views
 * untouched.
 */
package com.velvirex.buyer.chat;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvirex.buyer.entity.Seller;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.util.DataParse;
import com.velvirex.buyer.util.PictureLoader;
import com.loopj.android.http.RequestParams;

import la.velvirex.baibulibrary.util.ACache;

import org.apache.http.Header;

/**
 * 显示聊天人的昵称或头像
 */
public class ChatNick {

	public static   void display(final Context context, final String username, final ImageView sellerIconIv, final TextView displayTv) {

        if (Contants.CHAT_KEFU_NAME.equals(username)) {
            setUserName(displayTv, "示例客服");
        } else if ("admin".equals(username)) {
            setUserName(displayTv, "管理员");
        } else {
            final String userNamePrefix = "seller_";
            final String userIconUrlAcacheKey = "sicon_" + username;
            if (username != null && username.startsWith(userNamePrefix)) {

                final ACache cache = ACache.get(context);
                String sellerNickName = cache.getAsString(username);
                String sellerUserIconUrl = cache.getAsString(userIconUrlAcacheKey);

                // count reaches 2 only when both the nickname and the icon URL were cached. With
                // just one cached value, that value is shown at once and the network call still
                // runs.
                int count = 0;
                if (sellerNickName != null) {
                    setUserName(displayTv, sellerNickName);
                    ++count;
                }

                if (sellerUserIconUrl != null) {
                    ++count;
                    setUserIcon(context, sellerIconIv, sellerUserIconUrl);
                }

                if (count == 2) {
                    return;
                }

                // The seller id is the text after the prefix, so seller_42 gives 42.
                final String sellerId = username.substring(userNamePrefix.length());

                // 从网络获取
                RequestParams params = new RequestParams();
                params.put("sl", sellerId);
                HttpClientUtil.post(context, "https://velvirex.example/api/invoke?v=4.1&exec=b.sellerInfo", params, new MyAsyncHttpResponseHandler(context, null) {


                    @Override
                    public void onStart() {
                        super.onStart();
                        // A generic supplier label replaces any cached name shown above while the
                        // request runs, and it stays if no name arrives.
                        setUserName(displayTv, "供应商");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);
                        String content = new String(responseBody);
                        int statusConde = getStatusCode(responseBody);
                        if (statusConde == Contants.REQUEST_STATUS_CODE_SUCCESS) {
                            DataParse<Seller> dataParse = new DataParse<>(Seller.class);
                            Seller seller = dataParse.getData(content, "seller");

                            String sellerName = seller.getName();
                            if (sellerName != null) {
                                setUserName(displayTv, sellerName);
                                // The name is cached with no lifetime argument, unlike the icon
                                // URL below.
                                cache.put(username, sellerName);
                            }

                            String sellerIconUrl = seller.getShopImg();
                            if (sellerIconUrl != null) {
                                setUserIcon(context, sellerIconIv, sellerIconUrl);
                                // cache the icon url for three days (in seconds)
                                cache.put(userIconUrlAcacheKey, sellerIconUrl, 259200);
                            }

                        }
                    }

                });

            }

        }
	}

	/**
	 * A null view is skipped, so callers may pass only the name view or only the icon view.
	 */
	private static void setUserName(TextView usernameTv, String usernameValue) {
		if (usernameTv != null) {
			usernameTv.setText(usernameValue);
		}
	}

	private static void setUserIcon(Context context, ImageView usernameIv, String userIconUrl) {
		if (usernameIv != null) {
            PictureLoader.load(context, usernameIv, userIconUrl);
		}

	}

}
