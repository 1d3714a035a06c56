/*
 * Opens MainTabActivity as BUYER and checks the home tab against data served by the stub market:
 * the banners and shortcuts, the seller and product cards in the grid, the colour-card notice, the
 * followed tags and the demand card that changes with broadcasts. openHome fills the shared main
 * and grid fields and waits for the empty-demand card, so every test starts after the home data
 * has been shown. Tests that change market data do so before openHome, so the first load already
 * sees the change. started comes from ProductJobsTest and gives the intent of a screen that was
 * launched, so its extras can be checked.
 */
package com.velvirex.buyer;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.velvirex.buyer.activity.AddBuyDemandActivity;
import com.velvirex.buyer.activity.ColorCardCartActivity;
import com.velvirex.buyer.activity.DemandDetailActivity;
import com.velvirex.buyer.activity.EnterpriseSubscribeActivity;
import com.velvirex.buyer.activity.FindShopActivity;
import com.velvirex.buyer.activity.MainTabActivity;
import com.velvirex.buyer.activity.ProductDetailActivity;
import com.velvirex.buyer.activity.SellerInfoTabActivity;
import com.velvirex.buyer.activity.TaobuActivity;
import com.velvirex.buyer.activity.WebViewActivity;
import com.velvirex.buyer.chat.ChatActivity;
import com.velvirex.buyer.entity.BuyerDemand;
import com.velvirex.buyer.entity.Product;
import com.velvirex.buyer.entity.Seller;

import org.junit.Test;

import stub.host.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.velvirex.buyer.ProductJobsTest.started;

/** The home tab: the blocks of b.index, what their taps open, the product grid and the demand card. */
public class HomeTabTest extends AppTestCase {

    private MainTabActivity main;
    private RecyclerView grid;

    /**
     * Logs in before the activity is shown, and waits up to six seconds for the empty-demand card
     * to appear.
     */
    private void openHome() throws Exception {
        loggedIn(BUYER);
        main = (MainTabActivity) Phone.show(new Intent(context(), MainTabActivity.class));
        grid = (RecyclerView) main.findViewById(R.id.good_product_list);
        Phone.waitForText("您还没有发布需求，点此发布", 6000);
    }

    @Test
    public void theBlocksOfTheIndexOpenTheirScreens() throws Exception {
        openHome();
        ViewPager banners = (ViewPager) main.findViewById(R.id.recommend_view_pager);
        // Clicks the image on the first banner page; the web screen must receive that banner's url
        // and title as extras.
        banners.getChildAt(0).findViewById(R.id.pager_image).performClick();
        Intent web = started(WebViewActivity.class);
        assertEquals("http://fabric-app.example/m/index.html#spring", web.getStringExtra("url_intent_key"));
        assertEquals("春季新品面料展", web.getStringExtra("title_intent_key"));

        Phone.tap("发布需求");
        started(AddBuyDemandActivity.class);
        Phone.tap("好货大全");
        started(TaobuActivity.class);
        Phone.tap("搜索商家");
        started(FindShopActivity.class);
        Phone.tap("客服中心");
        // The service-centre shortcut opens a chat whose userId extra is "servicekf".
        assertEquals("servicekf", started(ChatActivity.class).getStringExtra("userId"));
        Phone.tap("您还没有发布需求，点此发布");
        started(AddBuyDemandActivity.class);

        // The seller card is found by scrolling the grid; its tap hands over the whole Seller
        // object, whose id must be "102".
        Phone.scrollUntil(grid, "华美布业");
        Phone.tap("华美布业");
        Seller shop = (Seller) started(SellerInfoTabActivity.class).getSerializableExtra("seller_id_key");
        assertEquals("102", shop.getId());
    }

    @Test
    public void swipingThroughTheBannersKeepsOnlyTheShownPageAndItsNeighbour() throws Exception {
        // Adds a third banner before openHome, so the pager has three pages to swipe through.
        market.data.getAsJsonArray("banners").add(new Gson().fromJson("{\"img\":\"http://img.shop.example/b/3.jpg\","
                + "\"url\":\"http://fabric-app.example/m/index.html#shops\",\"desc\":\"找商家\"}", JsonObject.class));
        openHome();
        ViewPager banners = (ViewPager) main.findViewById(R.id.recommend_view_pager);
        // With three pages, moving to page 2 and back to page 0 leaves only page 0 and its one
        // neighbour, page 1, as children, which gives the count of 2 below; page 2 must have been
        // dropped.
        banners.setCurrentItem(2);
        banners.setCurrentItem(0);
        assertEquals(2, banners.getChildCount());
    }

    @Test
    public void theColourCardNoticeAndTheFollowedTagsShowWhatTheAccountHolds() throws Exception {
        // Two product ids in the cart should give the count 2 in the colour-card notice.
        JsonArray cart = new JsonArray();
        cart.add(new JsonPrimitive(5001));
        cart.add(new JsonPrimitive(5002));
        market.accountById(1).add("cart", cart);
        JsonArray follows = new JsonArray();
        follows.add(new JsonPrimitive("雪纺"));
        market.accountById(1).add("follows", follows);
        openHome();

        Phone.scrollUntil(grid, "您的色卡夹中有2款待索取色卡");
        Phone.tap("您的色卡夹中有2款待索取色卡");
        started(ColorCardCartActivity.class);
        Phone.tap("雪纺");
        assertEquals("雪纺", started(EnterpriseSubscribeActivity.class).getStringExtra("subscribe_tag"));

        // the folder emptied elsewhere: the notice goes
        context().sendBroadcast(new Intent("update_color_card_num").putExtra("color_card_num_intent_key", 0));
        // Runs the main looper for 300 ms so the broadcast receiver can handle the new count of 0.
        Phone.run(300);
        assertFalse(Phone.visibleTexts().toString().contains("款待索取色卡"));
    }

    @Test
    public void theProductGridLoadsTheNextPageAtItsEndAndOpensAProduct() throws Exception {
        openHome();
        // The test name holds that this card lies past the grid's first page, so it can be reached
        // only after the grid loads more while scrolling.
        Phone.scrollUntil(grid, "浏览量：275");
        Phone.tap("浏览量：275");
        Product product = (Product) started(ProductDetailActivity.class).getSerializableExtra("product_detail_key");
        assertEquals(2026, product.getId());
    }

    @Test
    public void theDemandCardFollowsTheDemandBroadcasts() throws Exception {
        openHome();
        // A new demand arrives through the list broadcast under add_demand_key and takes the empty
        // card's place.
        BuyerDemand posted = demand(7, 0, "需要红色雪纺");
        context().sendBroadcast(new Intent("update_update_find_bu_list").putExtra("add_demand_key", posted));
        Phone.waitForText("需要红色雪纺", 2000);
        Phone.tap("需要红色雪纺");
        assertEquals(7, ((BuyerDemand) started(DemandDetailActivity.class)
                .getSerializableExtra("buyer_demand_id_key")).getId().intValue());

        // An update for demand 8 must not touch the card, which shows demand 7; the update for
        // demand 7 that follows must replace its text.
        context().sendBroadcast(new Intent("update_update_find_bu_detail_info").putExtra("buy_demand_key", demand(8, 0, "别的需求")));
        context().sendBroadcast(new Intent("update_update_find_bu_detail_info").putExtra("buy_demand_key", demand(7, 0, "需要蓝色雪纺")));
        Phone.waitForText("需要蓝色雪纺", 2000);
        assertFalse(Phone.visibleTexts().contains("别的需求"));

        // Status 6, with the demand passed under buyer_demand_id, turns the card to its found
        // state.
        context().sendBroadcast(new Intent("update_update_find_bu_list")
                .putExtra("buyer_demand_status_key", 6).putExtra("buyer_demand_id", demand(7, 6, "需要蓝色雪纺")));
        Phone.waitForText("已找到", 2000);

        // Status 7, sent without any demand, empties the card and brings back the prompt to post a
        // demand.
        context().sendBroadcast(new Intent("update_update_find_bu_list").putExtra("buyer_demand_status_key", 7));
        Phone.waitForText("您还没有发布需求，点此发布", 2000);
        assertFalse(Phone.visibleTexts().contains("需要蓝色雪纺"));
    }

    /**
     * Builds a BuyerDemand by parsing JSON text; describe is inserted as is, so it must hold no
     * double quote or backslash, and createTime is set to the current clock.
     */
    private static BuyerDemand demand(int id, int status, String describe) {
        return new Gson().fromJson("{\"id\":" + id + ",\"status\":" + status + ",\"sampleDescribe\":\"" + describe
                + "\",\"replyCount\":0,\"createTime\":" + System.currentTimeMillis() + "}", BuyerDemand.class);
    }
}
