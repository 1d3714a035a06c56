/*
 * Tests the colour-card folder and card orders. Each test puts replies into market.replies and
 * their ids into the account's cart array, opens the folder, selects cards and deletes or orders
 * them, and checks the cart, market.cardOrders and the latest count broadcast. Ordering runs from
 * the folder to ChooseAddressActivity, where tapping an address places the order and opens the
 * order list while both earlier screens finish. The cart helper returns the account's array, which
 * tests change in place while screens are open.
 */
package com.velvirex.buyer;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.anton46.stepsview.StepsView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.velvirex.buyer.activity.ChooseAddressActivity;
import com.velvirex.buyer.activity.ColorCardCartActivity;
import com.velvirex.buyer.activity.ColorCardDetailActivity;
import com.velvirex.buyer.activity.ColorCardListActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.host.Phone;
import stub.server.Market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The colour-card folder, ordering its cards to an address, and the orders with their progress. */
public class ColorCardJobsTest extends AppTestCase {

    @Before
    public void logIn() {
        loggedIn(BUYER);
    }

    @Test
    public void theFolderListsSelectsAndDeletesWithConfirmation() throws Exception {
        inFolder(11, 501);
        inFolder(12, 501);
        ColorCardCartActivity folder = openFolder();
        Phone.tap("全选");
        Phone.waitForText("共选择2款色卡", 1000);
        Phone.tap("删除");
        Phone.waitForText("您确定要删除该色卡吗？", 3000);
        Phone.tap("确定");
        Phone.waitForText("成功删除！", 5000);
        assertEquals("[11]", cart().toString());
        assertFalse(texts(folder.findViewById(R.id.listView)).contains("编号：12"));
        Phone.waitForText("共选择1款色卡", 1000);
        // Several count broadcasts may have been sent, so the latest one carries the folder's
        // remaining size, 1 here.
        Intent count = lastBroadcast("update_color_card_num");
        assertEquals(1, count.getIntExtra("color_card_num_intent_key", -1));
    }

    @Test
    public void chosenCardsBecomeAnOrderToTheTappedAddress() throws Exception {
        inFolder(11, 501);
        inFolder(12, 501);
        inFolder(13, 502);
        address("张三", "13700000001", "绍兴市柯桥区笛扬路1号");
        ColorCardCartActivity folder = openFolder();
        // Rows are selected by tapping them, here in reverse order, and the count line reflects
        // both taps.
        tapRow((ListView) folder.findViewById(R.id.listView), "编号：12");
        tapRow((ListView) folder.findViewById(R.id.listView), "编号：11");
        Phone.waitForText("共选择2款色卡", 1000);
        Phone.tap("索取色卡");
        ChooseAddressActivity choose = Phone.waitFor(ChooseAddressActivity.class, 3000);
        Phone.waitForText("绍兴市柯桥区笛扬路1号", 5000);
        // Tapping the contact's name on the address screen places the order.
        Phone.tap("张三");
        Phone.waitFor(ColorCardListActivity.class, 5000);
        Phone.waitForText("一共2款色卡", 5000);
        assertTrue(choose.isFinishing());
        assertTrue(folder.isFinishing());
        // The two ordered cards leave the cart and card 13 stays.
        assertEquals("[13]", cart().toString());
        assertEquals(1, market.cardOrders.size());
        JsonObject order = market.cardOrders.get(0);
        assertEquals(2, order.getAsJsonArray("replies").size());
        assertTrue(order.getAsJsonArray("replies").contains(new JsonPrimitive(11)));
        assertEquals("13700000001", order.get("postMobile").getAsString());
        // A new order has postStatus 0.
        assertEquals(0, order.get("postStatus").getAsInt());
        assertEquals(1, lastBroadcast("update_color_card_num").getIntExtra("color_card_num_intent_key", -1));
    }

    @Test
    public void anOrderShowsItsCardsAndItsProgress() throws Exception {
        inFolder(11, 501);
        inFolder(12, 501);
        // The order is placed by a direct server call, then its stored postStatus is changed to 2
        // before the list opens.
        order("11", "12");
        JsonObject order = market.cardOrders.get(0);
        order.addProperty("postStatus", 2);
        ColorCardListActivity orders = (ColorCardListActivity) Phone.show(new Intent(context(), ColorCardListActivity.class));
        Phone.waitForText("已邮寄", 5000);
        tapRow((ListView) orders.findViewById(R.id.listView), "编号：" + order.get("orderId").getAsString());
        ColorCardDetailActivity detail = Phone.waitFor(ColorCardDetailActivity.class, 3000);
        Phone.waitForText("编号：12", 5000);
        assertTrue(texts(detail.findViewById(R.id.listView)).contains("编号：11"));
        StepsView steps = (StepsView) detail.findViewById(R.id.stepsView);
        // The completed step matches postStatus 2.
        assertEquals(2, steps.getCompletedPosition());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.color_card_status_bottom_layout).getVisibility());
    }

    @Test
    public void theFolderLoadsTwentyCardsAPageAndTheRestFromTheFooter() throws Exception {
        // Ids 101 to 121 make 21 cards, one more than a page.
        for (int id = 101; id <= 121; id++) {
            inFolder(id, 501);
        }
        ColorCardCartActivity folder = openFolder();
        ListView list = (ListView) folder.findViewById(R.id.listView);
        // The adapter count includes the footer, so the footer count is subtracted, for example 21
        // minus 1 gives 20 cards.
        assertEquals(20, list.getAdapter().getCount() - list.getFooterViewsCount());
        // Scrolls to the last position so that the footer is laid out for the tap.
        list.setSelection(list.getAdapter().getCount() - 1);
        Phone.run(200);
        Phone.tap("点击加载更多");
        // Polls in rounds of 20 until the 21st card arrives, for at most 250 rounds.
        for (int i = 0; i < 250 && list.getAdapter().getCount() - list.getFooterViewsCount() < 21; i++) {
            Phone.run(20);
        }
        assertEquals(21, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    @Test
    public void cardsGoneFromTheFolderAreNotOrdered() throws Exception {
        inFolder(11, 501);
        address("张三", "13700000001", "绍兴市柯桥区笛扬路1号");
        ColorCardCartActivity folder = openFolder();
        Phone.tap("全选");
        Phone.tap("索取色卡");
        ChooseAddressActivity choose = Phone.waitFor(ChooseAddressActivity.class, 3000);
        Phone.waitForText("绍兴市柯桥区笛扬路1号", 5000);
        // Removes card 11, the only one selected, after the address screen has loaded.
        cart().remove(0); // taken out on another phone meanwhile
        Phone.tap("张三");
        for (int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Phone.run(20);
        }
        assertEquals("所选色卡已不在色卡夹中，请刷新", ShadowToast.getTextOfLatestToast());
        // A refused order leaves both screens open and adds no order.
        assertFalse(choose.isFinishing());
        assertFalse(folder.isFinishing());
        assertTrue(market.cardOrders.isEmpty());
    }

    // ---- helpers ----

    private ColorCardCartActivity openFolder() throws Exception {
        ColorCardCartActivity folder = (ColorCardCartActivity) Phone.show(new Intent(context(), ColorCardCartActivity.class));
        // Waits for the card number prefix, which shows that at least one row has loaded.
        Phone.waitForText("编号：", 5000);
        return folder;
    }

    /** A seller's reply to the buyer's demand, put into the folder from reply detail. */
    private void inFolder(int id, int demandId) throws Exception {
        // A reply for buyer 1 with one image URL, added to the server's replies and its id added
        // to the cart.
        JsonObject reply = new JsonObject();
        reply.addProperty("id", id);
        reply.addProperty("buyer", 1);
        reply.addProperty("demandId", demandId);
        JsonArray urls = new JsonArray();
        urls.add(new JsonPrimitive("http://img.shop.example/r/" + id + ".jpg"));
        reply.add("urls", urls);
        market.replies.add(reply);
        cart().add(new JsonPrimitive(id));
    }

    private void address(String user, String mobile, String address) throws Exception {
        JsonObject contact = new JsonObject();
        // Ids run 900, 901 and so on, one per call in a test.
        contact.addProperty("id", 900 + market.contacts.size());
        contact.addProperty("buyer", 1);
        contact.addProperty("contactUser", user);
        contact.addProperty("contactMobile", mobile);
        contact.addProperty("contactAddress", address);
        market.contacts.add(contact);
    }

    /** The cards ordered as the address screen orders them. */
    private void order(String... replyIds) {
        JsonObject account = market.accountById(1);
        Market.Call call = new Market.Call();
        call.name = "addCardOrder";
        call.add("bid", "1");
        call.add("accessToken", account.get("accessToken").getAsString());
        call.add("ticket", account.get("ticket").getAsString());
        call.add("postUser", "张三");
        call.add("postMobile", "13700000001");
        call.add("postAddress", "绍兴市柯桥区笛扬路1号");
        // One rpid pair is added per card, the same name repeated.
        for (String id : replyIds) {
            call.add("rpid", id);
        }
        market.invoke(call);
    }

    private JsonArray cart() {
        // Tests add to and remove from this array and expect the server to see the change.
        return Market.cart(market.accountById(1));
    }


    private static Intent lastBroadcast(String action) {
        // Keeps the last broadcast recorded with the action and fails if there is none.
        Intent last = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                last = intent;
            }
        }
        assertTrue("no broadcast " + action, last != null);
        return last;
    }


}
