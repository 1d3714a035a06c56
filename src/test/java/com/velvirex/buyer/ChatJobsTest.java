/*
 * Tests the chat features. Two tests go through the real login, logout and launch screens and
 * check the chat SDK's current user. The rest log in directly and then into chat, open the chat
 * tab or a chat screen from a product, reply, seller page or home tile, and check the views
 * together with the server's imContactLog records. serverCall reuses the saved credentials from
 * preferences, so its calls match the app's. The wait helpers poll with Phone.run in steps of 50
 * up to 5000. The market, the EMChatManager instance and the preferences hold the state that steps
 * read back.
 */
package com.velvirex.buyer;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chatuidemo.HuanxinApplication;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.velvirex.buyer.activity.LoginActivity;
import com.velvirex.buyer.activity.MainTabActivity;
import com.velvirex.buyer.activity.MessageTipSettingActivity;
import com.velvirex.buyer.activity.ProductDetailActivity;
import com.velvirex.buyer.activity.ReplyDetailActivity2;
import com.velvirex.buyer.activity.SellerInfoTabActivity;
import com.velvirex.buyer.activity.SettingActivity;
import com.velvirex.buyer.activity.WebViewActivity;
import com.velvirex.buyer.chat.ChatActivity;
import com.velvirex.buyer.entity.Product;
import com.velvirex.buyer.entity.Seller;
import com.velvirex.buyer.entity.SellerReply;
import com.velvirex.buyer.util.ChatRelationDatabaseHelper;
import com.velvirex.buyer.util.DataParse;
import com.velvirex.buyer.util.LoginInfoUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import la.velvirex.baibulibrary.util.PreferenceUtils;
import stub.host.Phone;
import stub.server.Market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Chat: the chat login, the chat tab, the chat screen from its entries, message tips. */
public class ChatJobsTest extends AppTestCase {

    @Test
    public void loggingInLogsIntoChatAsTheBuyerAndLoggingOutLogsOut() throws Exception {
        PreferenceUtils.setPrefBoolean(context(), "is_display_guideV4_0", false);
        LoginActivity login = (LoginActivity) Phone.show(new Intent(context(), LoginActivity.class));
        enter(login, BUYER, PASSWORD);
        Phone.waitFor(MainTabActivity.class, 5000);
        // The chat user is "buyer_" followed by account id 1. Sellers appear as "seller_" plus
        // their id, for example seller 102 as seller_102.
        assertEquals("buyer_1", EMChatManager.getInstance().getCurrentUser());
        assertEquals("buyer_1", HuanxinApplication.getInstance().getUserName());

        Phone.show(new Intent(context(), SettingActivity.class));
        Phone.tap("退出帐号");
        Phone.tap("确定");
        Phone.waitFor(LoginActivity.class, 5000);
        // Logging out leaves the chat SDK with no current user.
        assertNull(EMChatManager.getInstance().getCurrentUser());
    }

    @Test
    public void theSplashsSilentReLoginLogsIntoChat() throws Exception {
        // Only the saved username and password are present and no login reply, so launching has to
        // log in on its own.
        PreferenceUtils.setPrefString(context(), "buyer_login_username", BUYER);
        PreferenceUtils.setPrefString(context(), "buyer_login_password", PASSWORD);
        Phone.launch();
        Phone.waitFor(MainTabActivity.class, 6000);
        assertEquals("buyer_1", EMChatManager.getInstance().getCurrentUser());
    }

    @Test
    public void theChatTabShowsTheServersPlaceholdersAndNotices() throws Exception {
        loggedInWithChat();
        // These record two earlier contacts, one about product 2001 with ch 3 and one with seller
        // 102 with ch 5, so the tab lists those sellers before any message exists.
        serverCall("contact", "contactType", "2", "ch", "3", "pid", "2001");
        serverCall("contact", "contactType", "2", "ch", "5", "contactSellerId", "102");
        ListView list = chatTab();
        waitForRow(list, "锦绣纺织");
        waitForRow(list, "华美布业");
        waitForRow(list, "春季面料展本周开幕，欢迎参观");

        tapRow(list, "平台公告");
        WebViewActivity web = Phone.waitFor(WebViewActivity.class, 3000);
        assertEquals("http://fabric-app.example/m/index.html#notice", web.getIntent().getStringExtra("url_intent_key"));

        tapRow(list, "华美布业");
        ChatActivity chat = Phone.waitFor(ChatActivity.class, 3000);
        assertEquals("seller_102", chat.getIntent().getStringExtra("userId"));
        // The chat opened from the tab is expected as the account's first imContactLog record,
        // with ch 0.
        assertEquals("0", imContact(1).get("ch").getAsString());
    }

    @Test
    public void theServerRemovesConversationsItNamesAndTheSearchBoxFilters() throws Exception {
        loggedInWithChat();
        send(chatWith("seller_103"), "请问有现货吗");
        send(chatWith("seller_104"), "拉链怎么卖");
        JsonArray delete = new JsonArray();
        delete.add(new JsonPrimitive("seller_104"));
        // This names seller_104 in the account's chatDeleteUsers, so that the tab removes that
        // conversation.
        market.accountById(1).add("chatDeleteUsers", delete);

        ListView list = chatTab();
        waitForRow(list, "平台公告");
        waitForRow(list, "恒丰面料");
        // The adapter holds the notice entry followed by the remaining conversation, and
        // seller_104 is gone from the SDK's conversations as well.
        assertEquals(Arrays.asList("平台公告", "seller_103"), users(list));
        assertFalse(EMChatManager.getInstance().getAllConversations().containsKey("seller_104"));

        ((EditText) list.getRootView().findViewById(R.id.query)).setText("恒丰");
        Phone.run(300);
        assertEquals(Arrays.asList("seller_103"), users(list));
    }

    @Test
    public void chatAboutAProductShowsItsCardAndKeepsThePair() throws Exception {
        loggedInWithChat();
        ChatActivity chat = chatFromProduct("2001");
        // The title is set only after a fetch, so the test waits for it instead of reading it
        // once.
        waitForText(chat, R.id.chat_title, "锦绣纺织");
        // The card shows the product name, two spaces, then its code.
        assertEquals("全棉府绸  VX-2001", text(chat, R.id.chat_card_name));
        assertEquals("价格：10.00元/米", text(chat, R.id.chat_card_price));
        // The chat user is linked to product 2001 in ChatRelationDatabaseHelper.
        assertEquals(2001, ChatRelationDatabaseHelper.getProductIdByUsername("seller_101"));
        assertEquals("3", imContact(1).get("ch").getAsString());
        assertEquals("2001", imContact(1).get("pid").getAsString());
    }

    @Test
    public void theChatScreenOpensFromAReplyASellerPageAndTheHomeMessageTile() throws Exception {
        loggedInWithChat();
        // A reply parsed from a JSON literal. Its chat user comes from chat.chatuser.
        SellerReply reply = new DataParse<SellerReply>(SellerReply.class).getData("{\"id\":5001,\"productName\":\"VX-2002\","
                + "\"price\":\"11.00元/米\",\"sellerId\":\"102\",\"sellerName\":\"华美布业\",\"replyFrom\":0,"
                + "\"urls\":[],\"chat\":{\"chatuser\":\"seller_102\"}}");
        Phone.show(new Intent(context(), ReplyDetailActivity2.class).putExtra("reply_detail_key", reply));
        Phone.tap("在线咨询");
        ChatActivity chat = Phone.waitFor(ChatActivity.class, 3000);
        assertEquals("VX-2002", text(chat, R.id.chat_card_name));
        waitForText(chat, R.id.chat_title, "华美布业");
        // A chat from a reply is recorded with ch 4.
        assertEquals("4", imContact(1).get("ch").getAsString());

        // The seller is fetched with the saved login and parsed from the reply's seller field.
        Seller seller = new DataParse<Seller>(Seller.class).getData(serverCall("sellerInfo", "sl", "103"), "seller");
        Phone.show(new Intent(context(), SellerInfoTabActivity.class).putExtra("seller_id_key", seller));
        Phone.tap("在线咨询");
        chat = Phone.waitFor(ChatActivity.class, 3000);
        assertEquals("seller_103", chat.getIntent().getStringExtra("userId"));
        // From a seller page, the card's price line shows the seller's address.
        assertEquals("广州中大布匹市场102号", text(chat, R.id.chat_card_price));

        Phone.show(new Intent(context(), MainTabActivity.class));
        Phone.waitForText("客服中心", 5000);
        Phone.tap("客服中心");
        chat = Phone.waitFor(ChatActivity.class, 3000);
        assertEquals("servicekf", chat.getIntent().getStringExtra("userId"));
        assertEquals("示例客服", text(chat, R.id.chat_title));
        // The service chat is expected as the second record, with ch 1.
        assertEquals("1", imContact(2).get("ch").getAsString());
    }

    @Test
    public void aSentMessageIsKeptAndShowsInTheChatTab() throws Exception {
        loggedInWithChat();
        ChatActivity chat = chatWith("seller_103");
        Phone.tap("发送");
        // Tapping send with an empty input shows this toast, and the count below shows that no
        // message was added.
        assertEquals("请输入消息内容", ShadowToast.getTextOfLatestToast());
        send(chat, "请问有现货吗");
        assertTrue(textView(chat.findViewById(R.id.chat_message_list), "请问有现货吗") != null);
        // The input is cleared after a message is sent.
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_input)).getText().toString());
        EMConversation conversation = EMChatManager.getInstance().getAllConversations().get("seller_103");
        assertEquals(1, conversation.getAllMessages().size());

        ListView list = chatTab();
        waitForRow(list, "恒丰面料");
        waitForRow(list, "请问有现货吗");
    }

    @Test
    public void aProductLinkInAMessageOpensTheProduct() throws Exception {
        loggedInWithChat();
        ChatActivity chat = chatFromProduct("2002");
        // Sends the product's link as a message.
        Phone.tap("发送链接");
        Phone.waitForText("http://www.fabric-shop.example/p/2002", 2000);
        // The link reacts to touch events and not to performClick, so the test taps the text
        // itself.
        touch((TextView) textView(chat.findViewById(R.id.chat_message_list), "http://www.fabric-shop.example/p/2002"));
        ProductDetailActivity detail = Phone.waitFor(ProductDetailActivity.class, 5000);
        // The product opened is the one the link points to, id 2002.
        assertEquals(2002, ((Product) detail.getIntent().getSerializableExtra("product_detail_key")).getId());
    }

    @Test
    public void theMessageTipSwitchesReachTheChatOptions() throws Exception {
        loggedInWithChat();
        Activity tips = Phone.show(new Intent(context(), MessageTipSettingActivity.class));
        // Switching off sound and shake reaches both the chat SDK's options and the helper's
        // model.
        tips.findViewById(R.id.sound_switch_btn).performClick();
        tips.findViewById(R.id.shake_switch_btn).performClick();
        assertFalse(EMChatManager.getInstance().getChatOptions().getNoticedBySound());
        assertFalse(EMChatManager.getInstance().getChatOptions().getNoticedByVibrate());
        assertFalse(HXSDKHelper.getInstance().getModel().getSettingMsgSound());

        // Switching off notifications also hides the sound row, and switching it on again
        // re-enables notifications.
        tips.findViewById(R.id.notification_switch_btn).performClick();
        assertFalse(EMChatManager.getInstance().getChatOptions().getNotificationEnable());
        assertFalse(HXSDKHelper.getInstance().getModel().getSettingMsgNotification());
        assertFalse(tips.findViewById(R.id.sound_layout).isShown());
        tips.findViewById(R.id.notification_switch_btn).performClick();
        assertTrue(EMChatManager.getInstance().getChatOptions().getNotificationEnable());
    }

    // ---- helpers ----

    /** Logged in, and into chat as the login screen does after the server's reply. */
    private void loggedInWithChat() {
        loggedIn(BUYER);
        LoginInfoUtil.loginHuanXin(context());
    }

    /** A call to the server with the saved login, as the app makes it; the reply's text. */
    private String serverCall(String name, String... pairs) {
        // bid comes from an int preference and is -1 when none is saved. The varargs are name and
        // value pairs, so serverCall("contact", "ch", "3") sends bid, accessToken, ticket and
        // ch=3. An odd count runs past the array's end.
        Market.Call call = new Market.Call();
        call.name = name;
        call.add("bid", String.valueOf(PreferenceUtils.getPrefInt(context(), "buyer_param_bid", -1)));
        call.add("accessToken", pref("buyer_param_accessToken"));
        call.add("ticket", pref("buyer_parambticket"));
        for (int i = 0; i < pairs.length; i += 2) {
            call.add(pairs[i], pairs[i + 1]);
        }
        return new String(market.invoke(call).body, StandardCharsets.UTF_8);
    }

    /** The server's record of the n-th chat opened (from 1), once it is there, read under the server's lock. */
    private JsonObject imContact(int n) {
        // Polls 100 times with Phone.run(50). n starts at 1, so n 2 needs at least two records and
        // returns index 1.
        for (int waited = 0; waited < 5000; waited += 50) {
            synchronized (market) {
                JsonArray log = market.accountById(1).getAsJsonArray("imContactLog");
                if (log != null && log.size() >= n) {
                    return log.get(n - 1).getAsJsonObject();
                }
            }
            Phone.run(50);
        }
        throw new AssertionError("no chat record " + n);
    }

    private static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        // The title and other bar views are not in the content, so the lookup falls back to the
        // action bar's custom view. Only a ChatActivity can be cast for that fallback.
        if (view == null) {
            view = ((ChatActivity) activity).getSupportActionBar().getCustomView().findViewById(id);
        }
        return ((TextView) view).getText().toString();
    }

    private static void waitForText(Activity activity, int id, String text) {
        // Compares exact text, rereading the view after each run.
        for (int waited = 0; waited < 5000 && !text.equals(text(activity, id)); waited += 50) {
            Phone.run(50);
        }
        assertEquals(text, text(activity, id));
    }

    private static void waitForRow(ListView list, String text) {
        // Unlike the texts helper, textView matches exact, untrimmed text and looks at views
        // whether or not they are shown.
        for (int waited = 0; waited < 5000 && textView(list, text) == null; waited += 50) {
            Phone.run(50);
        }
        if (textView(list, text) == null) {
            throw new AssertionError("no row shows \"" + text + "\"");
        }
    }

    /** The conversations the list shows, by user name. */
    private static List<String> users(ListView list) {
        List<String> users = new ArrayList<>();
        // Reads the adapter's items, including rows not laid out, and each item must be an
        // EMConversation.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            users.add(((EMConversation) list.getAdapter().getItem(i)).getUserName());
        }
        return users;
    }

    /** The main tabs on the chat tab; its conversation list. */
    private ListView chatTab() throws Exception {
        // Shows the main tabs, switches to the chat tab and runs 200 so its list can load.
        Activity main = Phone.show(new Intent(context(), MainTabActivity.class));
        Phone.tap("微聊");
        Phone.run(200);
        return (ListView) main.findViewById(R.id.list);
    }

    private ChatActivity chatWith(String user) throws Exception {
        return (ChatActivity) Phone.show(new Intent(context(), ChatActivity.class).putExtra("userId", user));
    }

    private ChatActivity chatFromProduct(String id) throws Exception {
        // The product comes from the server's productInfo reply, parsed under product, and is
        // opened as the detail screen's extra.
        Product product = new DataParse<Product>(Product.class).getData(serverCall("productInfo", "pid", id), "product");
        Phone.show(new Intent(context(), ProductDetailActivity.class).putExtra("product_detail_key", product));
        Phone.tap("在线咨询");
        return Phone.waitFor(ChatActivity.class, 3000);
    }

    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_input)).setText(text);
        // Clicks the send button directly and then runs 100 so the message shows in the list.
        chat.findViewById(R.id.chat_send_btn).performClick();
        Phone.run(100);
    }

    private static View textView(View view, String text) {
        // Depth-first, it returns the first view whose text matches exactly, or null if none
        // matches.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger's tap on the start of a text. */
    private static void touch(TextView view) {
        // Touches 2 pixels inside the text's padding, so the point falls on its first characters,
        // where the link starts.
        float x = view.getTotalPaddingLeft() + 2;
        float y = view.getTotalPaddingTop() + 2;
        long now = SystemClock.uptimeMillis();
        List<MotionEvent> events = new ArrayList<>();
        // Both events share the down time now, and the UP comes 50 later, which makes one short
        // tap.
        events.add(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        events.add(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        for (MotionEvent event : events) {
            view.dispatchTouchEvent(event);
        }
        Phone.run(100);
    }
}
