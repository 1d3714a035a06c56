/*
 * Opens WebViewActivity through Phone.show, logged in as BUYER and with a title and URL extra, and
 * keeps the Robolectric shadow of its web view. The tests read that shadow's last loaded URL and
 * its registered client, and call the bridge object the activity registered as "velvirex". After a
 * bridge call they wait, through Phone, for the activity it starts.
 */
package com.velvirex.buyer;

import android.content.Intent;
import android.webkit.WebView;

import com.velvirex.buyer.activity.ProductDetailActivity;
import com.velvirex.buyer.activity.SellerInfoTabActivity;
import com.velvirex.buyer.activity.WebViewActivity;
import com.velvirex.buyer.entity.Product;
import com.velvirex.buyer.entity.Seller;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import stub.host.Phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Web pages: title and address from the extras, the login added for the app's own web host, the page's JS bridge. */
public class WebPageTest extends AppTestCase {

    private WebViewActivity page;
    private ShadowWebView web;

    @Before
    public void openPage() throws Exception {
        // The login has to be in place before Phone.show creates the activity, because the first
        // URL it loads is expected to carry the saved ticket and token.
        loggedIn(BUYER);
        Intent intent = new Intent(context(), WebViewActivity.class);
        intent.putExtra("title_intent_key", "春季活动");
        intent.putExtra("url_intent_key", "http://m.tradehub.example/act/spring.html?from=banner");
        page = (WebViewActivity) Phone.show(intent);
        web = shadowOf((WebView) page.findViewById(R.id.webView));
    }

    /** Runs a bridge method as the page's script does: on the web view's own thread, not the UI thread. */
    private void fromScript(final String method, final String argument) throws Exception {
        final Object bridge = web.getJavascriptInterface("velvirex");
        Thread script = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reflection calls a public method by name that takes one String, so the test
                    // needs no compile-time type for the bridge.
                    bridge.getClass().getMethod(method, String.class).invoke(bridge, argument);
                } catch (ReflectiveOperationException e) {
                    // A failure here ends only the JavaBridge thread and join still returns, so
                    // the test then fails in the Phone.waitFor that follows, after its timeout.
                    throw new RuntimeException(e);
                }
            }
        }, "JavaBridge");
        script.start();
        // join waits until the bridge method has returned, so whatever it posted to the main
        // looper is already queued when Phone.waitFor starts stepping the looper.
        script.join();
    }

    @Test
    public void thePageOfTheAppsOwnHostGetsTheLoginAndOthersDoNot() throws Exception {
        assertEquals("春季活动", page.getTitle().toString());
        // The expected login query is built from the stored preferences in this order: bid,
        // ticket, accessToken, source.
        String login = "bid=1&ticket=" + pref("buyer_parambticket") + "&accessToken=" + pref("buyer_param_accessToken")
                + "&source=android";
        // The extra's URL already has a query (?from=banner), so the login is joined with "&". The
        // rules page below has no query and gets "?" instead.
        assertEquals("http://m.tradehub.example/act/spring.html?from=banner&" + login, web.getLastLoadedUrl());

        WebView view = (WebView) page.findViewById(R.id.webView);
        web.getWebViewClient().shouldOverrideUrlLoading(view, "http://tradehub.example/act/rules.html");
        assertEquals("http://tradehub.example/act/rules.html?" + login, web.getLastLoadedUrl());
        web.getWebViewClient().shouldOverrideUrlLoading(view, "http://www.fabric.example/news.html");
        assertEquals("http://www.fabric.example/news.html", web.getLastLoadedUrl());
    }

    @Test
    public void theScriptOpensAProductOfTheServer() throws Exception {
        fromScript("openAppProduct", "2002");
        // The product detail can only open after the looper runs the bridge's work. Its name
        // appears later, once the server reply arrives, hence the second wait.
        ProductDetailActivity detail = Phone.waitFor(ProductDetailActivity.class, 5000);
        Product product = (Product) detail.getIntent().getSerializableExtra("product_detail_key");
        assertEquals(2002, product.getId());
        Phone.waitForText(product.getName(), 5000);
    }

    @Test
    public void theScriptOpensAShop() throws Exception {
        fromScript("openAppShop", "101");
        SellerInfoTabActivity shop = Phone.waitFor(SellerInfoTabActivity.class, 5000);
        // The seller id travels as the string passed to the bridge, so it is compared as "101",
        // not as a number.
        assertEquals("101", ((Seller) shop.getIntent().getSerializableExtra("seller_id_key")).getId());
    }
}
