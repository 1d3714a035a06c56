/*
 * An in-app browser whose title and start URL come from the launching Intent. Every URL it loads
 * goes through addVelvirexHttpParam: the first one in init and each link the page follows in
 * shouldOverrideUrlLoading. Pages on the tradehub.example domain thereby receive the buyer's bid,
 * ticket and accessToken from preferences. lastUrl holds the latest URL loaded, and onKeyDown
 * compares it with the start url to choose between leaving the screen and stepping back in page
 * history. Page scripts reach the app through the "velvirex" object to open a product (fetched
 * from the server first) or a seller screen.
 */
package com.velvirex.buyer.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.velvirex.buyer.R;
import com.velvirex.buyer.entity.Product;
import com.velvirex.buyer.entity.Seller;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.TipContants;
import com.velvirex.buyer.util.DataParse;
import com.velvirex.buyer.util.TWActivity;
import com.loopj.android.http.RequestParams;

import la.velvirex.baibulibrary.util.CheckNetUtil;
import la.velvirex.baibulibrary.util.PreferenceUtils;
import la.velvirex.baibulibrary.util.ToastUtil;

import org.apache.http.Header;

import java.util.Locale;

public class WebViewActivity extends TWActivity {

    /**
     * Optional extra; when it is absent the title stays empty.
     */
    public static final String TITLE_INTENT_KEY = "title_intent_key";
    /**
     * Required extra holding the start URL; without it the screen shows a toast and backs out.
     */
    public static final String URL_INTENT_KEY = "url_intent_key";

    private WebView webView;
    private ProgressBar progressBar;

    private String title = "";
    private String url = "";
    /**
     * The latest URL handed to the WebView after parameters were added; it stays null until init
     * has a URL.
     */
    private String lastUrl = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_webview);

        // findViews must run before init, because init configures webView and loads the page.
        findViews();
        init();
        initTitleBar();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 隐藏WebView
        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("刷新").setTitle("刷新").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        CharSequence itemTitle = item.getTitle();
        boolean flag = false;
        // The refresh item has no id, so it is recognised by its title, which must match the text
        // added in onCreateOptionsMenu.
        if ("刷新".equals(itemTitle)) {
            webView.reload();
            flag = true;
        } else {
            // The action bar up arrow, enabled by initTitleBar, behaves like Back.
            if (item.getItemId() == android.R.id.home)
                onBackPressed();
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    private void findViews() {
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.browser_progress_bar);
    }

    private void init() {
        //title
        Intent intent = getIntent();
        if (intent.hasExtra(TITLE_INTENT_KEY)) {
            title = intent.getStringExtra(TITLE_INTENT_KEY);
        }
        this.setTitle(title);

        //url
        if (intent.hasExtra(URL_INTENT_KEY)) {
            url = intent.getStringExtra(URL_INTENT_KEY);

            // The stored url already carries the added parameters, so onKeyDown compares it with
            // lastUrl in the same form.
            url = addVelvirexHttpParam(url);
            lastUrl = url;
        } else {
            ToastUtil.showToastShort(this, "网址为空！");
            onBackPressed();
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Page scripts see JavaScriptinterface as the global object "velvirex"; only its
        // @JavascriptInterface methods can be called.
        webView.addJavascriptInterface(new JavaScriptinterface(this), "velvirex");
        // Despite its name, CustomWebViewClient is a WebChromeClient and is used only for progress
        // updates.
        webView.setWebChromeClient(new CustomWebViewClient());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String webUrl) {
                // Every navigation the page starts gets the same parameters and is loaded here.
                // Returning true stops the WebView from also loading the unmodified URL.
                String url = addVelvirexHttpParam(webUrl);

                lastUrl = url;
                view.loadUrl(url);

                return true;
            }
        });

        webView.loadUrl(url);
    }


    /**
     * 添加用户认证参数
     */
    private String addVelvirexHttpParam(String httpUrl) {
        String resultUrl = null;
        if (httpUrl != null) {
            String accessToken = PreferenceUtils.getPrefString(this, "buyer_param_accessToken", null);
            String ticket = PreferenceUtils.getPrefString(this, "buyer_parambticket", null);
            // Missing preferences are not filtered out: an absent id gives bid=-1, and absent
            // strings are concatenated as the text "null".
            int buyerId = PreferenceUtils.getPrefInt(this, "buyer_param_bid", -1);
            String Urlpix = "bid=" + buyerId + "&ticket=" + ticket + "&accessToken=" + accessToken + "&source=android";
            if (isVelvirexHost(httpUrl)) {
                // This is a plain substring test, so "bid=" anywhere in the URL leaves it as it
                // is.
                if (httpUrl.contains("bid=")) {
                    resultUrl = httpUrl;
                } else {
                    if (httpUrl.contains("?")) {
                        resultUrl = httpUrl + "&" + Urlpix;
                    } else {
                        resultUrl = httpUrl + "?" + Urlpix;
                    }

                }
            } else {
                resultUrl = httpUrl;
            }
        }
        return resultUrl;
    }

    private static boolean isVelvirexHost(String httpUrl) {
        // A URL without a host, such as a relative or opaque one, gives null and never counts as
        // the domain.
        String host = Uri.parse(httpUrl).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        // Matches the domain and any subdomain, e.g. "m.tradehub.example". Because the suffix
        // includes the dot, "xtradehub.example" does not match.
        return host.equals("tradehub.example") || host.endsWith(".tradehub.example");
    }

    private class CustomWebViewClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The bar hides at 100 and shows again when a new load reports a lower value.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
        }
    }

    private void initTitleBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the WebView has history, Back goes to the previous page. When the latest loaded URL
        // is still the start URL, the screen is left instead.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            if (url.equals(lastUrl)) {
                onBackPressed();
                return super.onKeyDown(keyCode, event);
            } else {
                webView.goBack(); //goBack()表示返回WebView的上一页面
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 供网页调用的接口
     */
    public class JavaScriptinterface {
        /**
         * Context used to build the Intents for screens opened from the page.
         */
        private Context mContext;

        public JavaScriptinterface(Context c) {
            mContext = c;
        }

        /**
         * 打开产品详情
         *
         * @param pid 产品id
         */
        @JavascriptInterface
        public void openAppProduct(final String pid) {
            // 网页脚本在 JavaBridge 线程调用，请求（及其进度框、提示）交给主线程
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requestProduct(pid);
                }
            });
        }

        /**
         * 店铺详情
         *
         * @param sid 店铺id
         */
        @JavascriptInterface
        public void openAppShop(String sid) {
            // Only the id is set; the seller screen receives this partly filled Seller under
            // "seller_id_key".
            Seller mSeller = new Seller();
            mSeller.setId(sid);
            Intent intent = new Intent(mContext, SellerInfoTabActivity.class);
            intent.putExtra("seller_id_key", mSeller);
            startActivity(intent);
        }
    }

    public void requestProduct(String pid) {
        // A null pid, for example from a page script passing null, produces an error toast and no
        // request.
        if (pid == null) {
            toastError("产品id为空");
        } else {
            if (!CheckNetUtil.isNetworkAvailable(WebViewActivity.this)) {
                toastError(TipContants.network_disable);
            } else {

                RequestParams params = new RequestParams();
                params.put("pid", pid);

                // The request goes out only after the network check passes; the handler shows the
                // given progress message while it runs.
                HttpClientUtil.post(WebViewActivity.this, "https://tradehub.example/api/invoke?v=4.1&exec=b.productInfo", params, new MyAsyncHttpResponseHandler(WebViewActivity.this, "获取产品信息，请稍候...") {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);
                        String response = new String(responseBody);
                        getStatusMessage(response);
                        // The detail screen opens only when the status code equals
                        // Contants.REQUEST_STATUS_CODE_SUCCESS; any other code opens nothing here.
                        int code = getStatusCode(responseBody);
                        if (Contants.REQUEST_STATUS_CODE_SUCCESS == code) {
                            DataParse parse = new DataParse(Product.class);
                            // DataParse reads the Product from the response under the key
                            // "product".
                            Product mProduct = (Product) parse.getData(response, "product");

                            Intent toDetail = new Intent(WebViewActivity.this,
                                    ProductDetailActivity.class);
                            // 传递产品信息
                            toDetail.putExtra("product_detail_key", mProduct);
                            startActivity(toDetail);
                        }
                    }
                });
            }
        }
    }
}
