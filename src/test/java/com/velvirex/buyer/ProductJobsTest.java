/*
 * Robolectric tests cover browsing every product with category, variety and sort filters,
 * searching products with a saved history, and the product detail with its favourite star, chat
 * and call actions. They also cover the favourites list and a followed tag's product grid. The
 * tests read the app's screens through helpers that poll Phone's looper until a row count, list
 * row or result appears, and fail with what was seen. The call helper talks to the market server
 * directly as the logged-in buyer, both to set up data and to check what the app changed there.
 * Intents the app starts are taken from the application's shadow by started, which removes each
 * one as it reads it.
 */
package com.velvirex.buyer;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvirex.buyer.activity.CollectListActivity;
import com.velvirex.buyer.activity.EnterpriseSubscribeActivity;
import com.velvirex.buyer.activity.ProductDetailActivity;
import com.velvirex.buyer.activity.SearchTaoBuActivity;
import com.velvirex.buyer.activity.SellerInfoTabActivity;
import com.velvirex.buyer.activity.TaobuActivity;
import com.velvirex.buyer.chat.ChatActivity;
import com.velvirex.buyer.entity.Product;
import com.velvirex.buyer.entity.Seller;
import com.velvirex.buyer.util.DataHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stub.host.Phone;
import stub.server.Market;
import stub.server.MarketServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** All products with filters, product search, product detail, favourites and a followed tag's products. */
public class ProductJobsTest extends AppTestCase {

    /**
     * Every test here runs as the logged-in buyer, whose account on the market server has id 1.
     */
    @Before
    public void logIn() {
        loggedIn(BUYER);
    }

    /** A call to the stand-in as the logged-in buyer. */
    private JsonObject call(String name, String... params) {
        // The buyer id and the saved access token and ticket are added just as the app sends them,
        // so the server treats the call as the logged-in buyer's.
        Market.Call call = new Market.Call();
        call.name = name;
        call.add("bid", "1");
        call.add("accessToken", pref("buyer_param_accessToken"));
        call.add("ticket", pref("buyer_parambticket"));
        // The params are read as name/value pairs, so an odd count ends in an index error.
        for (int i = 0; i < params.length; i += 2) {
            call.add(params[i], params[i + 1]);
        }
        // The reply body is decoded as UTF-8 and must be a JSON object.
        return new JsonParser().parse(new String(market.invoke(call).body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private Product product(String id) {
        return new Gson().fromJson(call("productInfo", "pid", id).get("product"), Product.class);
    }

    /** The rows of a product grid (with its "load more" row, if any). */
    static int rows(Activity screen, int gridId) {
        // The count includes the trailing "load more" row, so a first page of 20 products gives
        // 21.
        return ((RecyclerView) screen.findViewById(gridId)).getAdapter().getItemCount();
    }

    private static void waitForRows(Activity screen, int gridId, int count) {
        // The loop polls for up to 300 rounds of 20 ms. The assert after it reports the last count
        // if the wait ran out.
        for (int i = 0; i < 300 && rows(screen, gridId) != count; i++) {
            Phone.run(20);
        }
        assertEquals(count, rows(screen, gridId));
    }

    /** The screen the app started last, checked by its class (none for another app's). */
    static Intent started(Class<? extends Activity> type) {
        // getNextStartedActivity removes the intent it returns, so each call reads the next start
        // in the queue. A null type skips the class check, which is needed for intents with no
        // component, such as ACTION_DIAL.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (type != null) {
            assertEquals(type.getName(), intent.getComponent().getClassName());
        }
        return intent;
    }

    /** Taps the row of a list (a list dialog, a history) that shows the text, in the topmost window that has it. */
    static void pick(String text) {
        for (int step = 0; step < 100; step++) {
            List<View> windows = Phone.windows();
            // Windows are scanned from last to first, so a dialog's list is searched before the
            // screen under it.
            for (int w = windows.size() - 1; w >= 0; w--) {
                ListView list = find(windows.get(w), ListView.class);
                for (int i = 0; list != null && i < list.getChildCount(); i++) {
                    TextView row = find(list.getChildAt(i), TextView.class);
                    if (row != null && row.isShown() && text.equals(row.getText().toString())) {
                        // The position passed is the adapter position, that is the first visible
                        // position plus the child index.
                        list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                        return;
                    }
                }
            }
            Phone.run(20);
        }
        // After 100 rounds of 20 ms, the error lists every visible text to show what was on screen
        // instead.
        throw new AssertionError("no row " + text + "; shown: " + Phone.visibleTexts());
    }

    /**
     * The search is depth-first and returns the first match in pre-order, including the view
     * itself, so a row's first TextView is the one compared.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Menu menu(Activity screen) {
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void allProductsPageAndFilterByCategoryVarietyAndSort() throws Exception {
        TaobuActivity all = (TaobuActivity) Phone.show(new Intent(context(), TaobuActivity.class));
        Phone.waitForText("浏览量：100", 6000);
        // 20 products plus the load-more row; scrolling to the product with 275 views loads the
        // rest, giving 26 + 1.
        assertEquals(20 + 1, rows(all, R.id.good_product_list));
        Phone.scrollUntil(all.findViewById(R.id.good_product_list), "浏览量：275");
        assertEquals(26 + 1, rows(all, R.id.good_product_list));

        Phone.tap("全部类别");
        pick("辅料");
        waitForRows(all, R.id.good_product_list, 6);
        Phone.waitForText("树脂纽扣", 2000);
        Phone.tap("全部品种");
        pick("金属拉链");
        waitForRows(all, R.id.good_product_list, 3);
        Phone.tap("推荐排序");
        pick("人气最高");
        // Choosing a sort empties the grid at once, before the sorted page arrives, so no rows
        // from the old order remain while it loads.
        assertEquals(0, rows(all, R.id.good_product_list));
        waitForRows(all, R.id.good_product_list, 3);
        Phone.run(100);
        View first = ((RecyclerView) all.findViewById(R.id.good_product_list)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("浏览量：233", ((TextView) first.findViewById(R.id.tv_browser_num)).getText().toString());
    }

    @Test
    public void aReplyToAnOlderFilterIsDropped() throws Exception {
        // the stand-in answers the request for 面料 only after the one for 辅料 (as a slow network may)
        final CountDownLatch release = new CountDownLatch(1);
        // answered is counted down only once the held 面料 reply has been built, so the test knows
        // that reply is on its way back.
        final CountDownLatch answered = new CountDownLatch(1);
        final Market real = market;
        // The original market is kept in real, so every call the new server market does not hold
        // is passed on unchanged.
        MarketServer.start().market = new Market(new File("stubs/market-data.json")) {
            @Override
            public Reply invoke(Call call) {
                // Only calls whose stid is "1" wait for release, and they wait for at most 20
                // seconds.
                if (!"1".equals(call.get("stid"))) {
                    return real.invoke(call);
                }
                try {
                    release.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                Reply reply = real.invoke(call);
                answered.countDown();
                return reply;
            }
        };
        TaobuActivity all = (TaobuActivity) Phone.show(new Intent(context(), TaobuActivity.class));
        Phone.waitForText("浏览量：100", 6000);
        Phone.tap("全部类别");
        pick("面料");
        Phone.run(1500);
        // The category tab now shows the category picked, so it is tapped by that name.
        Phone.tap("面料");
        pick("辅料");
        Phone.waitForText("树脂纽扣", 6000);

        release.countDown();
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        // After the late 面料 reply arrives, the grid must still show the six 辅料 rows and none of
        // the 面料 products.
        Phone.run(1500);
        assertEquals(6, rows(all, R.id.good_product_list));
        assertFalse(Phone.visibleTexts().contains("全棉府绸"));
    }

    static int historyRows(Activity screen) {
        ListView history = ((PullToRefreshListView) screen.findViewById(R.id.historyListView)).getRefreshableView();
        // Header and footer views count in the wrapped adapter, including the pull-to-refresh
        // header, so they are taken off to leave only history entries.
        return history.getAdapter().getCount() - history.getHeaderViewsCount() - history.getFooterViewsCount();
    }

    static void search(Activity screen, int fieldId, String words) {
        EditText field = (EditText) screen.findViewById(fieldId);
        // Focus and the IME search action stand in for the keyboard's search key, which is what
        // starts the app's search.
        field.requestFocus();
        field.setText(words);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void productSearchKeepsItsHistoryAndSearchesAgainFromIt() throws Exception {
        SearchTaoBuActivity search = (SearchTaoBuActivity) Phone.show(new Intent(context(), SearchTaoBuActivity.class));
        search(search, R.id.search_edit, "雪纺");
        Phone.waitForText("浏览量：107", 6000);
        assertEquals(4, rows(search, R.id.good_product_gridview));
        assertEquals("雪纺", DataHelper.getSearchHistoryList(1).get(0).getSearchTxt());

        ((EditText) search.findViewById(R.id.search_edit)).setText("");
        // Emptying the field clears the result grid and shows the history list, which pick then
        // searches.
        assertEquals(0, rows(search, R.id.good_product_gridview));
        pick("雪纺");
        Phone.waitForText("浏览量：107", 6000);
        assertEquals(4, rows(search, R.id.good_product_gridview));
    }

    @Test
    public void anEmptySearchShowsTheTipAndTheHistoryCanBeCleared() throws Exception {
        SearchTaoBuActivity search = (SearchTaoBuActivity) Phone.show(new Intent(context(), SearchTaoBuActivity.class));
        search(search, R.id.search_edit, "没有的布");
        Phone.waitForText("啥都没，要不换个关键字试试~", 6000);

        ((EditText) search.findViewById(R.id.search_edit)).setText("");
        // The clear action asks for confirmation, and only then does it empty both the stored
        // history and the list.
        Phone.tap("清除搜索历史");
        Phone.tap("确定");
        assertTrue(DataHelper.getSearchHistoryList(1).isEmpty());
        assertEquals(0, historyRows(search));
    }

    /** Waits until the detail shows the favourite state its last reply gave (it also hands it back as its result). */
    private static void waitForStar(ProductDetailActivity detail, boolean starred) {
        for (int i = 0; i < 300; i++) {
            Intent result = shadowOf(detail).getResultIntent();
            // The default is the opposite of starred, so a result that has no extra never counts
            // as a match. Once it matches, the menu icon must be the one for that state.
            if (result != null && result.getBooleanExtra("is_collected_key", !starred) == starred) {
                int star = starred ? R.drawable.ic_action_grade : R.drawable.ic_action_grade_white;
                assertEquals(star, shadowOf(menu(detail).getItem(0).getIcon()).getCreatedFromResId());
                return;
            }
            Phone.run(20);
        }
        throw new AssertionError("the star does not show " + starred);
    }

    /** Opens a product's detail, the stand-in answering at once. */
    private ProductDetailActivity openDetail(Intent intent) throws Exception {
        return (ProductDetailActivity) Phone.show(intent);
    }

    private static void tapStar(ProductDetailActivity detail) {
        // This runs the first toolbar item's action, as a tap on the star would.
        menu(detail).performIdentifierAction(menu(detail).getItem(0).getItemId(), 0);
    }

    @Test
    public void productDetailShowsTheProductAndTogglesTheFavourite() throws Exception {
        ProductDetailActivity detail = openDetail(new Intent(context(), ProductDetailActivity.class)
                .putExtra("product_detail_key", product("2003")));
        assertTrue(Phone.visibleTexts().containsAll(Arrays.asList("面料", "牛仔布", "现货", "包邮", "VX-2003", "恒丰面料")));
        waitForStar(detail, false);
        // The view count is read back from the server after the detail has opened.
        assertEquals(115, call("productInfo", "pid", "2003").getAsJsonObject("product").get("browseCount").getAsInt());

        tapStar(detail);
        // The first star shows a tip dialog, which must be dismissed. The second tap, which
        // removes the star, shows none, as the check further down confirms.
        Phone.waitForText("如何查看收藏的产品？", 6000);
        Phone.tap("我知道了");
        waitForStar(detail, true);
        assertEquals("[2003]", market.accountById(1).get("favorites").toString());

        tapStar(detail);
        waitForStar(detail, false);
        assertEquals("[]", market.accountById(1).get("favorites").toString());
        assertFalse(Phone.visibleTexts().contains("如何查看收藏的产品？"));

        Phone.tap("进店看看 >");
        // The seller handed to the shop screen is the product's seller, 103.
        assertEquals("103", ((Seller) started(SellerInfoTabActivity.class).getSerializableExtra("seller_id_key")).getId());
    }

    @Test
    public void swipingThroughTheProductImagesKeepsOnlyTheShownPageAndItsNeighbour() throws Exception {
        ProductDetailActivity detail = openDetail(new Intent(context(), ProductDetailActivity.class)
                .putExtra("product_detail_key", product("2003")));
        ViewPager images = (ViewPager) detail.findViewById(R.id.image_view_pager);
        images.setCurrentItem(2);
        images.setCurrentItem(0);
        // After paging to 2 and back to 0, only page 0 and its neighbour, page 1, are still
        // attached.
        assertEquals(2, images.getChildCount());
    }

    @Test
    public void fromTheDetailTheBuyerChatsWithTheSellerOrCallsIt() throws Exception {
        openDetail(new Intent(context(), ProductDetailActivity.class).putExtra("product_detail_key", product("2003")));
        Phone.tap("在线咨询");
        Intent chat = started(ChatActivity.class);
        assertEquals("seller_103", chat.getStringExtra("userId"));
        assertEquals(2003, ((Product) chat.getSerializableExtra("chat_product_item_key")).getId());

        Phone.tap("拨打电话");
        Phone.tap("呼叫");
        // The dial intent has no component, so it is read without a class check, and the confirmed
        // number arrives as a tel: URI.
        Intent dial = started(null);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000003", dial.getDataString());
        // The contact is logged by a separate call that may arrive after the dialer starts, so the
        // test polls the account until contactLog appears.
        for (int i = 0; i < 300 && !market.accountById(1).has("contactLog"); i++) {
            Phone.run(20);
        }
        assertEquals("{\"contactType\":\"2\",\"ch\":\"3\",\"pid\":\"2003\"}",
                market.accountById(1).getAsJsonArray("contactLog").get(0).toString());
    }

    @Test
    public void favouritesListWhatWasStarredAndDropAProductUnstarredInItsDetail() throws Exception {
        // Both favourites are added on the server before the list opens, so its first load shows
        // two products.
        call("addFavorite", "pid", "2002");
        call("addFavorite", "pid", "2003");
        CollectListActivity favourites = (CollectListActivity) Phone.show(new Intent(context(), CollectListActivity.class));
        Phone.waitForText("浏览量：107", 6000);
        assertEquals(2, rows(favourites, R.id.good_product_gridview));

        Phone.tap("浏览量：114");
        // The product with 114 views is 2003, as the favourites left after the unstar, [2002],
        // confirm.
        Intent open = started(ProductDetailActivity.class);
        ProductDetailActivity detail = openDetail(open);
        waitForStar(detail, true);
        tapStar(detail);
        waitForStar(detail, false);
        assertEquals("[2002]", market.accountById(1).get("favorites").toString());

        detail.finish();
        // The detail's result is delivered to the list the way the system returns it. That result
        // removes the unstarred product without a reload from the server.
        shadowOf(favourites).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        Phone.run(200);
        assertEquals(1, rows(favourites, R.id.good_product_gridview));
        assertFalse(Phone.visibleTexts().contains("浏览量：114"));
        assertTrue(Phone.visibleTexts().contains("浏览量：107"));
    }

    @Test
    public void aFollowedTagListsItsProducts() throws Exception {
        EnterpriseSubscribeActivity tag = (EnterpriseSubscribeActivity) Phone.show(new Intent(context(), EnterpriseSubscribeActivity.class)
                .putExtra("subscribe_tag", "雪纺"));
        Phone.waitForText("浏览量：107", 6000);
        assertEquals("雪纺", tag.getTitle().toString());
        assertEquals(4, rows(tag, R.id.good_product_gridview));

        // A tag with no products shows the empty-category message instead of a grid.
        Phone.show(new Intent(context(), EnterpriseSubscribeActivity.class).putExtra("subscribe_tag", "羊绒"));
        Phone.waitForText("该类别暂时没有相关产品，请试试其他类别", 6000);
    }
}
