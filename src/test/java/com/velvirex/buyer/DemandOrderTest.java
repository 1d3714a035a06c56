/*
 * Checks the buyer's order list and order detail against orders held by the Market server. Each
 * test logs in, opens OrderListActivity through Phone, waits for a known order number and reads
 * the texts shown. The detail is reached either by tapping a list row, or by starting
 * DemandOrderDetailActivity with a DemandOrder built from JSON that holds only an orderId.
 */
package com.velvirex.buyer;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velvirex.buyer.activity.DemandOrderDetailActivity;
import com.velvirex.buyer.activity.OrderListActivity;
import com.velvirex.buyer.entity.DemandOrder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stub.host.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The buyer's demand orders (from the seller side's data) and an order's detail. */
public class DemandOrderTest extends AppTestCase {

    @Test
    public void theListShowsTheBuyersOrdersNewestFirst() throws Exception {
        loggedIn(BUYER);
        OrderListActivity list = (OrderListActivity) Phone.show(new Intent(context(), OrderListActivity.class));
        Phone.waitForText("编号：DO000003", 5000);
        List<String> shown = texts(list.findViewById(R.id.listView));
        // The first text in the list is DO000003, so the newest order comes first.
        assertEquals("编号：DO000003", shown.get(0));
        assertTrue(shown.contains("标签：金属拉链"));
        assertTrue(shown.contains("采购量：1500米"));
        assertTrue(shown.contains("待发货"));
        assertTrue(shown.contains("编号：DO000001"));
    }

    @Test
    public void theDetailShowsTheFourCardsAndCallsCustomerService() throws Exception {
        loggedIn(BUYER);
        OrderListActivity list = (OrderListActivity) Phone.show(new Intent(context(), OrderListActivity.class));
        Phone.waitForText("编号：DO000001", 5000);
        tapRow((ListView) list.findViewById(R.id.listView), "编号：DO000001");
        DemandOrderDetailActivity detail = Phone.waitFor(DemandOrderDetailActivity.class, 3000);
        Phone.waitForText("华美布业", 5000);
        // Texts are read from the detail layout only, so its four cards are checked apart from the
        // title bar.
        List<String> shown = texts(detail.findViewById(R.id.demand_detail_view_layout));
        for (String text : new String[]{"物流信息", "已发货", "求购信息", "编号：501", "描述：求购雪纺面料，垂感好，幅宽150cm",
                "供应商信息", "13900000002", "柯桥东市场101号", "采购商信息", "王先生", "13800000000"}) {
            assertTrue(text + " not shown in " + shown, shown.contains(text));
        }
        // The dial intent starts straight from this tap, with no confirming dialog.
        Phone.tap("联系客服");
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:4000000000"), dial.getData());
    }

    @Test
    public void anotherBuyersOrdersAreNeitherListedNorShown() throws Exception {
        // This login owns no orders, so the list shows its empty text.
        loggedIn(ENTERPRISE);
        Phone.show(new Intent(context(), OrderListActivity.class));
        Phone.waitForText("您还没有任何订单哦~", 5000);
        Intent intent = new Intent(context(), DemandOrderDetailActivity.class);
        // The extra holds only another buyer's order id; the server's refusal switches the screen
        // to its error layout.
        intent.putExtra(DemandOrderDetailActivity.DEMAND_ORDER_ID_INTENT_KEY,
                new Gson().fromJson("{\"orderId\":\"DO000001\"}", DemandOrder.class));
        DemandOrderDetailActivity detail = (DemandOrderDetailActivity) Phone.show(intent);
        Phone.waitForText("订单不存在", 5000);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.view_error_layout).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.demand_detail_view_layout).getVisibility());
    }

    @Test
    public void theDetailOpenedWithoutAnOrderClosesWithATip() throws Exception {
        loggedIn(BUYER);
        // Started with no order extra, the screen shows a tip and then finishes; the extra second
        // of run time comes before that check.
        DemandOrderDetailActivity detail = (DemandOrderDetailActivity) Phone.show(new Intent(context(), DemandOrderDetailActivity.class));
        Phone.waitForText("订单信息为空!", 2000);
        Phone.run(1000);
        assertTrue(detail.isFinishing());
    }
}
