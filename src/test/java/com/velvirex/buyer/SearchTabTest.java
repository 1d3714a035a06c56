/*
 * Drives the search tab of the main screen as the logged-in buyer. @Before shows MainTabActivity
 * and taps the tab, and `search` then types words through ProductJobsTest.search and waits for
 * SearchResultTabActivity. The tests check which page of the result ViewPager opens first (0
 * products, 1 sellers) and how the product grid grows when scrolled. They also check that a pull
 * that overlaps a scroll to the end leaves one first page, and that searches are written to
 * DataHelper's history, which can be replayed and cleared.
 */
package com.velvirex.buyer;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.velvirex.buyer.activity.MainTabActivity;
import com.velvirex.buyer.activity.SearchResultTabActivity;
import com.velvirex.buyer.util.DataHelper;

import org.junit.Before;
import org.junit.Test;

import stub.host.Phone;

import static com.velvirex.buyer.ProductJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The search tab: b.so, its result tabs of products and sellers, and the search history. */
public class SearchTabTest extends AppTestCase {

    /**
     * Kept so the history test can count the history rows on the main screen after the result
     * screen is gone.
     */
    private MainTabActivity main;

    @Before
    public void openSearchTab() throws Exception {
        loggedIn(BUYER);
        main = (MainTabActivity) Phone.show(new Intent(context(), MainTabActivity.class));
        Phone.tap("搜索");
    }

    private SearchResultTabActivity search(String words) throws Exception {
        ProductJobsTest.search(main, R.id.search_edit_text, words);
        return Phone.waitFor(SearchResultTabActivity.class, 6000);
    }

    @Test
    public void aSearchShowsTheMatchingProductsAndSellersInTwoTabs() throws Exception {
        SearchResultTabActivity result = search("雪纺");
        assertEquals("雪纺", result.getTitle().toString());
        ViewPager pager = (ViewPager) result.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        Phone.waitForText("浏览量：107", 2000);
        // These words match four products.
        assertEquals(4, rows(result, R.id.good_product_gridview));

        Phone.tap("商户");
        assertEquals(1, pager.getCurrentItem());
        Phone.waitForText("华美布业", 2000);
        // The newest search is first, at index 0 of the history.
        assertEquals("雪纺", DataHelper.getSearchHistoryList(3).get(0).getSearchTxt());
    }

    @Test
    public void whenOnlySellersMatchTheSellerTabOpens() throws Exception {
        SearchResultTabActivity result = search("锦绣");
        // No product matches these words, so the pager starts on page 1, the sellers. The
        // empty-list text is on the product page.
        assertEquals(1, ((ViewPager) result.findViewById(R.id.pager)).getCurrentItem());
        Phone.waitForText("锦绣纺织", 2000);
        Phone.waitForText("暂无相关数据", 2000);
    }

    @Test
    public void theProductTabLoadsMorePagesOfTheWords() throws Exception {
        SearchResultTabActivity result = search("VX");
        Phone.waitForText("浏览量：100", 2000);
        // The first page gives 20 products plus one further row. Scrolling until a later product
        // shows brings 26 + 1, so the second page adds 6.
        assertEquals(20 + 1, rows(result, R.id.good_product_gridview));
        Phone.scrollUntil(result.findViewById(R.id.good_product_gridview), "浏览量：275");
        assertEquals(26 + 1, rows(result, R.id.good_product_gridview));
    }

    @Test
    public void aPullAndASwipeToTheEndBeforeItsReplyShowTheFirstPageOnce() throws Exception {
        SearchResultTabActivity result = search("VX");
        Phone.waitForText("浏览量：100", 2000);
        RecyclerView grid = (RecyclerView) result.findViewById(R.id.good_product_gridview);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) grid.getParent();
        // While this block holds market's monitor, any market code that synchronizes on the same
        // object must wait. So the pull and the scroll to the end both happen before the first
        // page is answered.
        synchronized (market) {
            // the stand-in holds the first page until the buyer has swiped to the end of the list
            SellerJobsTest.pullDown(refresh);
            Phone.run(100);
            grid.scrollBy(0, 20000);
            Phone.run(100);
        }
        // Waits until the spinner stops, for at most 300 rounds.
        for (int i = 0; i < 300 && refresh.isRefreshing(); i++) {
            Phone.run(20);
        }
        Phone.run(200);
        // Still 20 + 1: the first page is shown once, and the load at the end appended no copy of
        // it.
        assertEquals(20 + 1, rows(result, R.id.good_product_gridview));
        Phone.scrollUntil(grid, "浏览量：275");
        assertEquals(26 + 1, rows(result, R.id.good_product_gridview));
    }

    @Test
    public void theHistorySearchesAgainAndCanBeCleared() throws Exception {
        // Finishing the result screen lets the history show after going home and back to the
        // search tab.
        search("雪纺").finish();
        Phone.tap("首页");
        Phone.tap("搜索");
        ProductJobsTest.pick("雪纺");
        assertEquals("雪纺", Phone.waitFor(SearchResultTabActivity.class, 6000).getTitle().toString());

        Phone.tap("清除搜索历史");
        Phone.tap("确定");
        assertTrue(DataHelper.getSearchHistoryList(3).isEmpty());
        // The history list on the main screen is empty as well as the stored history.
        assertEquals(0, ProductJobsTest.historyRows(main));
    }
}
