/*
 * Static helpers that sign the buyer into the chat SDK and open ChatActivity for a chat account.
 * login skips the call when the same account is still signed in, and signs out first when a
 * different account was stored. On success it saves the credentials in HuanxinApplication, loads
 * local groups and conversations, and copies the contact names into memory and into UserDao. Each
 * chatByUsername overload refuses the signed-in user's own name, then passes the account as the
 * userId extra plus an optional extra whose key tells ChatActivity which item to show.
 */
package com.velvirex.buyer.chat;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.velvirex.buyer.entity.Product;
import com.velvirex.buyer.entity.Seller;
import com.velvirex.buyer.entity.SellerReply;
import com.velvirex.buyer.util.ChatRelationDatabaseHelper;
import com.velvirex.buyer.util.LoginInfoUtil;
import com.velvirex.buyer.util.ToastUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.HuanxinApplication;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.easemob.util.EMLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuyerHuanXinUtil {

    /**
     * Values for the chatType argument of the Product overload of chatByUsername; each one selects
     * a different extra key.
     */
    public static int PRODUCT_ITEM = 1;
    public static int NO_PRODUCT_ITEM = 2;
    public static int LAST_PRODUCT_ITEM = 3;

    public static void login(final Context context, final String username, final String password) {
        // The name saved by the last successful login decides the path: a different name signs the
        // old account out first, and the same name returns early only while the SDK reports it is
        // logged in, otherwise it logs in again.
        if (!username.equals(HuanxinApplication.getInstance().getUserName())) {
            //若登陆不同账户
            LoginInfoUtil.loginoutHuanXin();
        } else if (DemoHXSDKHelper.getInstance().isLogined()) {
            return;
        }

        // call login method
        EMChatManager.getInstance().login(username, password, new EMCallBack() {

            // Credentials are saved before the local data load, so they are kept even if that load
            // throws.
            @Override
            public void onSuccess() {
                //保存 用户 登录id 密码
                HuanxinApplication.getInstance().setUserName(username);
                HuanxinApplication.getInstance().setPassword(password);

                // A failure while loading groups, conversations or contacts is only printed, and
                // the nick update below still runs.
                try {
                    // ** manually load all local groups and
                    // conversations//
                    EMGroupManager.getInstance().loadAllGroups();
                    EMChatManager.getInstance().loadAllConversations();
                    List<String> usernames = EMContactManager.getInstance().getContactUserNames();
                    EMLog.d("roster", "contacts size: " + usernames.size());
                    // Each contact name becomes a User holding only its username, keyed by that
                    // name, so a repeated name yields a single entry.
                    Map<String, User> userlist = new HashMap<String, User>();
                    for (String username : usernames) {
                        User user = new User();
                        user.setUsername(username);
                        userlist.put(username, user);
                    }

                    // 存入内存
                    HuanxinApplication.getInstance().setContactList(userlist);
                    // 存入db
                    UserDao dao = new UserDao(context);
                    List<User> users = new ArrayList<User>(userlist.values());
                    dao.saveContactList(users);
                } catch (Exception e) {

                    e.printStackTrace();

                }


                // Sets the current user's nick from HuanxinApplication.currentUserNick after
                // trimming it; a false result is only logged.
                boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
                        HuanxinApplication.currentUserNick.trim());
                if (!updatenick) {
                    Log.e("LoginActivity", "update current user nick fail");
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            // Errors are ignored, so a failed login leaves the stored name and password as they
            // were.
            @Override
            public void onError(final int code, final String message) {
            }
        });
    }


    /**
     * Opens a plain chat with no item extra; the only check is that the name is not the signed-in
     * user's own.
     */
    public static void chatByUsername(Context context, String username) {
        if (username.equals(HuanxinApplication.getInstance().getUserName()))
            Toast.makeText(context, "不能和自己聊天", Toast.LENGTH_SHORT).show();
        else {
            Intent intent = new Intent(context, ChatActivity.class);
            intent.putExtra("userId", username);
            context.startActivity(intent);
        }
    }

    /**
     * A null or empty account is rejected with a toast before the self-chat check. PRODUCT_ITEM
     * also records the account-to-product link through ChatRelationDatabaseHelper, so it needs a
     * non-null product whose id can be read. The product goes under a key chosen by chatType, for
     * example chatType 2 uses chat_no_product_item_key, and a chatType outside 1 to 3 builds the
     * intent but never starts it.
     */
    public static void chatByUsername(Context context, String username, Product product, int chatType) {
        if (username == null || username.length() == 0) {
            ToastUtil.showToastShort(context, "聊天账号为空！");
            return;
        }
        if (username.equals(HuanxinApplication.getInstance().getUserName())) {
            ToastUtil.showToastShort(context, "不能和自己聊天");
        } else {
            Intent intent = new Intent(context, ChatActivity.class);
            intent.putExtra("userId", username);
            if (chatType == PRODUCT_ITEM) {
                ChatRelationDatabaseHelper.addChatRelation(username, product.getId());
                intent.putExtra("chat_product_item_key", product);
                context.startActivity(intent);
            } else if (chatType == NO_PRODUCT_ITEM) {
                intent.putExtra("chat_no_product_item_key", product);
                context.startActivity(intent);
            } else if (chatType == LAST_PRODUCT_ITEM) {
                intent.putExtra("chat_last_product_item_key", product);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Same empty and self checks as the product overload, then opens the chat with the reply under
     * chat_product_reply_item_key.
     */
    public static void chatByUsername(Context context, String username, SellerReply sellerReply) {
        if (username == null || username.length() == 0) {
            ToastUtil.showToastShort(context, "聊天账号为空！");
            return;
        }
        if (username.equals(HuanxinApplication.getInstance().getUserName())) {
            ToastUtil.showToastShort(context, "不能和自己聊天");
        } else {
            Intent intent = new Intent(context, ChatActivity.class);
            intent.putExtra("userId", username);
            intent.putExtra("chat_product_reply_item_key", sellerReply);
            context.startActivity(intent);
        }

    }

    /**
     * Same empty and self checks, then opens the chat with the seller under chat_seller_item_key.
     */
    public static void chatByUsername(Context context, String username, Seller seller) {
        if (username == null || username.length() == 0) {
            ToastUtil.showToastShort(context, "聊天账号为空！");
            return;
        }
        if (username.equals(HuanxinApplication.getInstance().getUserName())) {
            ToastUtil.showToastShort(context, "不能和自己聊天");
        } else {
            Intent intent = new Intent(context, ChatActivity.class);
            intent.putExtra("userId", username);
            intent.putExtra("chat_seller_item_key", seller);
            context.startActivity(intent);
        }
    }


    /**
     * True only for a non-null, non-empty name that is not the text "null" after trimming. For
     * example " null " gives false, while "   " gives true because the length test uses the
     * untrimmed string.
     */
    public static boolean isNeedService(String toUserName) {
        return !(toUserName == null || "null".equals(toUserName.trim()) || toUserName.length() == 0);
    }

}
