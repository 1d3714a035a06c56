/*
 * Exercises the shop screens against the market that AppTestCase holds: FindShopActivity with its
 * sort, area and kind filters, paging and refresh; SearchFindShopActivity with its history; and
 * the seller page with its image viewer, chat, call and call log. The static helpers choose,
 * names, waitForMessage, waitForNames, pullDown and sellerPage are imported by other tests, so
 * changing them changes those tests too. Every wait polls with Phone.run between checks and ends
 * in an assert, so a timeout fails with the actual list shown instead of hanging.
 */
package com.velvirex.buyer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvirex.buyer.activity.FindShopActivity;
import com.velvirex.buyer.activity.SearchFindShopActivity;
import com.velvirex.buyer.activity.SellerInfoTabActivity;
import com.velvirex.buyer.chat.ChatActivity;
import com.velvirex.buyer.entity.Seller;
import com.velvirex.buyer.util.DataHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import la.velvirex.baibulibrary.activity.BrowserImagesActivity;
import stub.host.Phone;
import stub.server.Market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Find shops with its filters and paging, the shop search with its history, the seller page. */
public class SellerJobsTest extends AppTestCase {

    @Before
    public void login() {
        // Every test here acts as the buyer account.
        loggedIn(BUYER);
    }

    /** Picks an item of the list dialog on top, as a finger does. */
    static void choose(String item) {
        // Only the latest dialog is searched, and it must be a MaterialDialog showing a list.
        ListView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by String.valueOf, so the adapter's items must print as their
            // labels.
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // getChildAt counts only the rows on screen, hence the subtraction of the first
                // visible position. The position is also passed as the id.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                // Idling the main looper runs the click handler, and any dialog it opens, before
                // choose returns.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // No item of the list matched the label.
        throw new AssertionError("the dialog lists no " + item);
    }

    /** The sellers a list holds, by name, in order. */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        // A null adapter gives an empty list instead of throwing, so waits may start before the
        // list is filled.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Rows that are not Seller items are skipped, so counts and names are of sellers only.
            if (adapter.getItem(i) instanceof Seller) {
                names.add(((Seller) adapter.getItem(i)).getName());
            }
        }
        return names;
    }

    /** Waits for a message: a toast, or a text some window shows. */
    static void waitForMessage(String text) {
        // Up to 300 rounds. The loop stops early once the toast was shown, and a window text
        // returns at once.
        for (int i = 0; i < 300 && !ShadowToast.showedToast(text); i++) {
            if (Phone.visibleTexts().contains(text)) {
                return;
            }
            Phone.run(20);
        }
        // Reached only when no window showed the text, so it passes only if the toast was shown.
        assertTrue("no message \"" + text + "\"", ShadowToast.showedToast(text));
    }

    static void waitForNames(ListView list, List<String> expected) {
        // Up to 400 rounds of Phone.run(25). The final assertEquals reports both lists when they
        // differ.
        for (int i = 0; i < 400 && !names(list).equals(expected); i++) {
            Phone.run(25);
        }
        assertEquals(expected, names(list));
    }

    /**
     * Returns the names so a caller can check which seller landed at a given place.
     */
    private static List<String> waitForCount(ListView list, int count) {
        for (int i = 0; i < 400 && names(list).size() != count; i++) {
            Phone.run(25);
        }
        assertEquals(count, names(list).size());
        // The names are read again after the assert, so the list returned is the one that passed.
        return names(list);
    }

    /**
     * A pull down on a refreshable layout, as a finger does. The refresh starts when the spinner's
     * animation ends, in a frame that a phone draws and Robolectric does not: that end is called here.
     */
    static void pullDown(SwipeRefreshLayout layout) throws Exception {
        long now = SystemClock.uptimeMillis();
        // The drag runs down the horizontal middle, from y 10 to y 1200.
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Sends 40 moves in steps of 30 pixels, each with a later event time, so the layout sees
        // one long continuous drag.
        for (int y = 30; y <= 1200; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 1300, MotionEvent.ACTION_UP, x, 1200, 0));
        // The release must already have started refreshing. If not, the drag did not reach the
        // layout.
        assertTrue(layout.isRefreshing());
        // onAnimationEnd is protected on View, so it is reached by reflection with setAccessible.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            // The spinner child is found by its simple class name, without referring to its class.
            if (layout.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                animationEnd.invoke(layout.getChildAt(i));
            }
        }
    }

    private JsonArray sellersOfTheMarket() {
        // The live array the market answers from. Sellers added here appear in later replies, as
        // the paging test relies on.
        return market.data.getAsJsonArray("sellers");
    }

    private FindShopActivity findShops() throws Exception {
        FindShopActivity shops = (FindShopActivity) Phone.show(new Intent(context(), FindShopActivity.class));
        // The unfiltered list holds all 8 sellers of the market's data.
        waitForCount(list(shops), 8);
        return shops;
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.listView);
    }

    @Test
    public void findShopsByAreaKeywordAndSortAndOpenOne() throws Exception {
        FindShopActivity shops = findShops();
        assertTrue(Phone.visibleTexts().containsAll(Arrays.asList("柯桥轻纺城", "主营：全棉 涤棉 府绸")));

        Phone.tap("智能排序");
        choose("信誉最高");
        // The chosen sort reorders all eight sellers without dropping any.
        waitForNames(list(shops), Arrays.asList("恒丰面料", "东方丝绸", "华美布业", "嘉禾织造", "永兴蕾丝", "锦绣纺织", "盛源辅料", "新潮纽扣"));

        Phone.tap("全部商圈");
        // An area is picked in two dialogs, first the province and then the market within it.
        choose("广东");
        choose("广州中大布匹市场");
        waitForNames(list(shops), Arrays.asList("恒丰面料", "永兴蕾丝"));
        // The filter button now carries the chosen area's label. Tapping it and choosing the
        // all-areas item removes the area before the sort is changed.
        Phone.tap("广州中大布匹市场");
        choose("全部商圈");
        Phone.tap("信誉最高");
        choose("人气最高");
        waitForNames(list(shops), Arrays.asList("华美布业", "锦绣纺织", "永兴蕾丝", "新潮纽扣", "东方丝绸", "嘉禾织造", "盛源辅料", "恒丰面料"));

        Phone.tap("全部品种");
        choose("真丝缎面");
        // This kind narrows the list to a single seller, whose page is opened next.
        waitForNames(list(shops), Arrays.asList("东方丝绸"));

        // No row view is passed, so the click is driven by position 0 alone.
        list(shops).performItemClick(null, 0, 0);
        SellerInfoTabActivity page = Phone.waitFor(SellerInfoTabActivity.class, 3000);
        // The page receives the whole Seller under seller_id_key, and its id is 106.
        assertEquals("106", ((Seller) page.getIntent().getSerializableExtra("seller_id_key")).getId());
    }

    @Test
    public void theAreaListOpenWhenThePhoneTurnsStillFiltersTheShops() throws Exception {
        // The screen is built through an ActivityController so the test can recreate it like a
        // turned phone.
        ActivityController<FindShopActivity> shops = Robolectric.buildActivity(FindShopActivity.class,
                new Intent(context(), FindShopActivity.class)).setup();
        waitForCount(list(shops.get()), 8);
        Phone.tap("全部商圈");
        // The activity is recreated while the area dialog is open. The choices then go to the
        // dialog on top, and the new activity's list must still be filtered.
        shops.recreate();
        choose("广东");
        choose("广州中大布匹市场");
        waitForNames(list(shops.get()), Arrays.asList("恒丰面料", "永兴蕾丝"));
    }

    @Test
    public void findShopsPagesByTwentyAndRefreshesFromTheFirstPage() throws Exception {
        JsonArray sellers = sellersOfTheMarket();
        // Adds 17 copies of the first seller with ids 201 to 217 and their own names, taking the
        // market from 8 to 25 sellers.
        for (int i = 1; i <= 17; i++) {
            JsonObject seller = new Gson().fromJson(sellers.get(0), JsonObject.class);
            seller.addProperty("id", String.valueOf(200 + i));
            seller.addProperty("name", "新开布行" + i);
            sellers.add(seller);
        }
        FindShopActivity shops = (FindShopActivity) Phone.show(new Intent(context(), FindShopActivity.class));
        ListView list = list(shops);
        // The first page is 20 of the 25.
        waitForCount(list, 20);

        // Selecting the last row brings the load-more footer on screen so it can be tapped.
        list.setSelection(list.getAdapter().getCount() - 1);
        Phone.run(100);
        Phone.tap("点击加载更多");
        // The second page adds the remaining 5. Index 24 is the last seller added.
        assertEquals("新开布行17", waitForCount(list, 25).get(24));

        list.setSelection(0);
        Phone.run(100);
        // The pull reloads from page one, so the count falls back to 20 instead of staying at 25.
        pullDown((SwipeRefreshLayout) shops.findViewById(R.id.swipe_refresh_layout));
        waitForCount(list, 20);
    }

    @Test
    public void aReplyToAnEarlierFilterIsDropped() throws Exception {
        FindShopActivity shops = findShops();
        // Both filter choices are made while the market is locked. Phone.run(800) between them
        // lets the first request go out before the second.
        synchronized (market) {
            // the stand-in holds its replies until the buyer has changed the filter again
            Phone.tap("全部品种");
            choose("牛仔布");
            Phone.run(800);
            Phone.tap("牛仔布");
            choose("雪纺");
        }
        // For 150 rounds the list must never show the first filter's only seller. Only the second
        // filter's result may stay.
        for (int i = 0; i < 150; i++) {
            assertNotEquals(Arrays.asList("恒丰面料"), names(list(shops)));
            Phone.run(20);
        }
        assertEquals(Arrays.asList("华美布业"), names(list(shops)));
    }

    @Test
    public void searchShopsKeepsTheHistoryUntilCleared() throws Exception {
        SearchFindShopActivity search = (SearchFindShopActivity) Phone.show(new Intent(context(), SearchFindShopActivity.class));
        EditText field = (EditText) search.findViewById(R.id.search_edit);
        // The PullToRefreshListView wraps a ListView, and names reads the inner one.
        ListView results = ((PullToRefreshListView) search.findViewById(R.id.listView)).getRefreshableView();
        field.setText("真丝");
        // The search action of the keyboard submits the words.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForNames(results, Arrays.asList("华美布业", "东方丝绸"));
        assertEquals("真丝", DataHelper.getSearchHistoryList(2).get(0).getSearchTxt());

        // Back leaves the results and shows the history on the same activity.
        search.onBackPressed();
        Phone.waitForText("清除搜索历史", 2000);
        ListView history = ((PullToRefreshListView) search.findViewById(R.id.historyListView)).getRefreshableView();
        // Lets the history list lay out its rows before one is clicked.
        Phone.run(100);
        // Tapping a history entry refills the field and repeats the same search.
        history.performItemClick(history.getChildAt(1), 1, 0);
        assertEquals("真丝", field.getText().toString());
        waitForNames(results, Arrays.asList("华美布业", "东方丝绸"));

        search.onBackPressed();
        Phone.tap("清除搜索历史");
        Phone.tap("确定");
        // Rows are counted without headers and footers, so 0 means no history entries are left.
        assertEquals(0, history.getAdapter().getCount() - history.getHeaderViewsCount() - history.getFooterViewsCount());
        assertTrue(DataHelper.getSearchHistoryList(2).isEmpty());
    }

    /** A seller's page opened as the app's links open it: with the seller's id only. */
    static SellerInfoTabActivity sellerPage(String id) throws Exception {
        // Only the id is set, so the page must load everything else for itself.
        Seller seller = new Seller();
        seller.setId(id);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SellerInfoTabActivity.class);
        intent.putExtra("seller_id_key", seller);
        SellerInfoTabActivity page = (SellerInfoTabActivity) Phone.show(intent);
        // Returns only after this text is on screen, so callers get a filled page.
        Phone.waitForText("认证买家专区", 5000);
        return page;
    }

    @Test
    public void theSellerPageShowsTheShopAndItsGalleriesOpensImagesChatsAndCalls() throws Exception {
        SellerInfoTabActivity page = sellerPage("101");
        assertTrue(Phone.visibleTexts().containsAll(Arrays.asList(
                "柯桥轻纺城100号", "联系人甲", "0575-88000001", "全棉 涤棉 府绸", "新品", "2款产品", "公开")));
        page.findViewById(R.id.shop_icon).performClick();
        // Each getNextStartedActivity takes the next started intent in turn.
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BrowserImagesActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives a list holding the shop's one image.
        assertEquals(Arrays.asList("http://img.shop.example/shop/101.jpg"), viewer.getStringArrayListExtra("urls_intent_key"));

        Phone.tap("在线咨询");
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened with the seller's id after a "seller_" prefix.
        assertEquals("seller_101", chat.getStringExtra("userId"));

        Phone.tap("拨打电话");
        // A dialog shows the number before the call is placed.
        Phone.waitForText("电话：0575-88000001", 2000);
        Phone.tap("呼叫");
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("tel:0575-88000001"), dial.getData());
        // The market writes the contact log only after the app reports the call, so this polls up
        // to 250 rounds for the log to appear on account 1.
        JsonArray log = null;
        for (int i = 0; i < 250 && log == null; i++) {
            Phone.run(20);
            log = market.accountById(1).getAsJsonArray("contactLog");
        }
        JsonObject call = log.get(0).getAsJsonObject();
        // The report carries contact type 2, ch 5 and the seller's id 101.
        assertEquals("2", call.get("contactType").getAsString());
        assertEquals("5", call.get("ch").getAsString());
        assertEquals("101", call.get("contactSellerId").getAsString());
    }
}
