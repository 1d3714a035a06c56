/*
 * Shows one seller's shop page: a collapsing header with the shop images, name, address, contact
 * and scope, and below it a two-column staggered grid of the seller's product galleries loaded
 * page by page. The Seller passed in the launching intent fills the header at once.
 * requestSellerInfo then posts the page number, page size and seller id; a page-one reply
 * refreshes the header and rebuilds the adapter, while later pages append to myProductList. The
 * fields currentPage, isRefreshing and isLoadedAllDataFinish are shared by the pull-to-refresh,
 * scroll-to-bottom and footer-click paths and decide whether another page is requested. Tapping a
 * gallery routes by its display type to direct access, a password check whose token is cached in
 * preferences, or a VIP-verification flow.
 */
package com.velvirex.buyer.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velvirex.buyer.R;
import com.velvirex.buyer.adapter.ProductGalleryHolderAdapter;
import com.velvirex.buyer.chat.BuyerHuanXinUtil;
import com.velvirex.buyer.entity.ProductGallery;
import com.velvirex.buyer.entity.Seller;
import com.velvirex.buyer.entity.VipSymbol;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.MyAlertDialog;
import com.velvirex.buyer.other.TipContants;
import com.velvirex.buyer.util.CallPhoneUtil;
import com.velvirex.buyer.util.DataParse;
import com.velvirex.buyer.util.StringUtils;
import com.velvirex.buyer.util.TWActivity;
import com.velvirex.buyer.view.headerfooterrecyclerview.OnRecyclerViewScrollListener;
import com.velvirex.buyer.view.headerfooterrecyclerview.RecyclerViewHeaderFooterAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import la.velvirex.baibulibrary.activity.BrowserImagesActivity;
import la.velvirex.baibulibrary.config.YPaiImageSize;
import la.velvirex.baibulibrary.util.CheckNetUtil;
import la.velvirex.baibulibrary.util.PreferenceUtils;

import org.apache.http.Header;
import org.json.JSONObject;

public class SellerInfoTabActivity extends TWActivity {

    public static final String SELLER_ID_KEY = "seller_id_key";

    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    /**
     * Header/footer wrapper around the gallery adapter. A fresh instance replaces it on every
     * successful first-page load that returns galleries, so code must read this field rather than
     * keep an older reference.
     */
    private RecyclerViewHeaderFooterAdapter adapter;
    /**
     * Footer row built by loadMoreItem(). It is attached only when the first page comes back full,
     * and tapping it calls loadMore.
     */
    private View loadViewLayout;

    private SwipeRefreshLayout swipeRefreshLayout;

    private ObservableRecyclerView recyclerView;

    /**
     * Backing list shared with the gallery adapter. Adapter position 0 is the shop header, so the
     * gallery at adapter position p is myProductList.get(p - 1).
     */
    private List<ProductGallery> myProductList = new ArrayList<>();

    private View shopDetailTopLayout;

    private LinearLayout chatSellerLayout;
    private LinearLayout callSellerLayout;
    private LinearLayout bottomLayout;
    private int bottomMenuLayoutHight;

    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private SimpleDraweeView appShopBgImage;
    private SimpleDraweeView appShopIcon;
    private TextView shopScope;
    private TextView shopAddress;
    private TextView shopSellerName;
    private TextView shopSellerPhone;
    private ImageView appAuthStatusIcon;

    /**
     * Current seller, starting as the intent's copy. setShopInfo replaces it when a reply carries
     * a seller with a non-null name, so the click handlers read the latest image URLs, id and
     * phone.
     */
    private Seller seller;

    private MyAppBarOffSetChangeListener myAppBarOffSetChangeListener = new MyAppBarOffSetChangeListener();
    private View mToolbarView;
    private int mParallaxImageHeight;
    /**
     * One-based page counter. It is raised before a later page is requested and lowered again when
     * that page fails or comes back empty, so it falls back to the last page that returned data.
     */
    private int currentPage = 1;
    private int pageSize = 20;
    /**
     * True from onStart to onFinish of requestSellerInfo. While it is set, onBottom does not ask
     * for more pages.
     */
    private boolean isRefreshing = false;
    /**
     * Set when the first page returns fewer than pageSize galleries or a later page returns none;
     * loadMore then does nothing. Every request clears it again in onStart, pull-to-refresh
     * included.
     */
    private boolean isLoadedAllDataFinish = false;
    /**
     * Guards revealShow so only one scale animation runs at a time. The animation listeners set
     * and clear it.
     */
    private boolean isAnimationing = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);
        initialize();
        // 没有商户数据时已关闭界面
        if (seller == null) {
            return;
        }
        // Views must be found before listeners are attached, because the listeners use those
        // fields. firstLoadData needs swipeRefreshLayout to show the spinner.
        initializeViews();
        initializeListeners();
        firstLoadData();
    }

    private void initialize() {
        // The whole Seller object is read from the extra stored under SELLER_ID_KEY. When it is
        // missing, the screen closes and onCreate stops before building the views.
        seller = (Seller) getIntent().getSerializableExtra(SELLER_ID_KEY);
        if (seller == null) {
            toast("获取获取失败，请重新获取！");
            onBackPressed();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back. The superclass result is still returned.
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    private void initializeViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The bar title stays blank here; setShopInfo later puts the shop name on the collapsing
        // toolbar instead.
        setTitle(null);

        appBarLayout=(AppBarLayout)findViewById(R.id.appbar);

        appShopBgImage = (SimpleDraweeView) findViewById(R.id.shop_bg);
        appShopIcon = (SimpleDraweeView) findViewById(R.id.shop_icon);
        appAuthStatusIcon = (ImageView) findViewById(R.id.authen_status_iv);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle("");

        mToolbarView = findViewById(R.id.toolbar);
        // The toolbar starts fully transparent, using the primary colour with alpha 0.
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, getResources().getColor(R.color.app_primary_color)));
        mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.detail_backdrop_height);

        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        bottomMenuLayoutHight = getResources().getDimensionPixelSize(R.dimen.shop_bottom_layout_height);
        chatSellerLayout = (LinearLayout) findViewById(R.id.chat_seller_layout);
        callSellerLayout = (LinearLayout) findViewById(R.id.call_seller_layout);


        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(Contants.refreshColorScheme);
        recyclerView = (ObservableRecyclerView) findViewById(R.id.shop_detail_recycleview);
        loadViewLayout = loadMoreItem();

        // Two columns laid out vertically. The same configuration is recreated in the first-page
        // success path.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        ProductGalleryHolderAdapter mIntermediary = new ProductGalleryHolderAdapter(this,
                myProductList, new GalleryItemListener());
        adapter = new RecyclerViewHeaderFooterAdapter(staggeredGridLayoutManager, mIntermediary);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);

        // The header must be inflated before addHeader. setShopInfo inside it writes to
        // collapsingToolbar and the two image views, which were found above.
        initializeShopTopLayout();
        adapter.addHeader(shopDetailTopLayout);
        recyclerView.setAdapter(adapter);
    }

    private void initializeShopTopLayout() {
        // Inflated without a parent because the recycler adds it as a header row.
        shopDetailTopLayout = LayoutInflater.from(this).inflate(R.layout.shop_detail_top_layout, null);
        shopAddress = (TextView) shopDetailTopLayout.findViewById(R.id.shop_address);
        shopSellerName = (TextView) shopDetailTopLayout.findViewById(R.id.seller_contact_name);
        shopSellerPhone = (TextView) shopDetailTopLayout.findViewById(R.id.seller_mobile);
        shopScope = (TextView) shopDetailTopLayout.findViewById(R.id.shop_scope);

        // Fills the header from the intent's seller, so the page shows shop data before any
        // network reply.
        setShopInfo(seller);
    }

    private void initializeListeners() {

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!CheckNetUtil.isNetworkAvailable(SellerInfoTabActivity.this)) {
                    toastError(TipContants.network_disable);
                } else {
                    // A refresh always restarts from page 1. That reply replaces the list and
                    // rebuilds the adapter.
                    currentPage = 1;
                    requestSellerInfo();
                }
            }
        });

        appShopIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read at click time, so it reflects the latest setShopInfo. An empty
                // URL makes the tap do nothing; otherwise a one-image browser opens at position 0.
                String shopIconUrl = seller.getShopImg();
                if (!StringUtils.isEmpty(shopIconUrl)) {
                    List<String> imageUrls = new ArrayList<>();
                    imageUrls.add(shopIconUrl);
                    Intent intent = new Intent(SellerInfoTabActivity.this, BrowserImagesActivity.class);
                    intent.putStringArrayListExtra("urls_intent_key", (ArrayList<String>) imageUrls);
                    intent.putExtra("position_intent_key", 0);
                    startActivity(intent);
                }
            }
        });

        appShopBgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shopBgUrl = seller.getShopBgImg();
                if (!StringUtils.isEmpty(shopBgUrl)) {
                    List<String> imageUrls = new ArrayList<>();
                    imageUrls.add(shopBgUrl);
                    Intent intent = new Intent(SellerInfoTabActivity.this, BrowserImagesActivity.class);
                    intent.putStringArrayListExtra("urls_intent_key", (ArrayList<String>) imageUrls);
                    intent.putExtra("position_intent_key", 0);
                    startActivity(intent);
                }
            }
        });

        // Tapping anywhere on the header row opens the background image, the same as tapping the
        // background itself.
        shopDetailTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shopBgUrl = seller.getShopBgImg();
                if (!StringUtils.isEmpty(shopBgUrl)) {
                    List<String> imageUrls = new ArrayList<>();
                    imageUrls.add(shopBgUrl);
                    Intent intent = new Intent(SellerInfoTabActivity.this, BrowserImagesActivity.class);
                    intent.putStringArrayListExtra("urls_intent_key", (ArrayList<String>) imageUrls);
                    intent.putExtra("position_intent_key", 0);
                    startActivity(intent);
                }
            }
        });


        chatSellerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat peer name is the prefix plus the seller id, e.g. id 42 gives
                // "seller_42".
                String toUserName = "seller_" + seller.getId();
                BuyerHuanXinUtil.chatByUsername(SellerInfoTabActivity.this,toUserName,seller);
            }
        });

        callSellerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the seller id converted to a string and the raw phone number, along with
                // the two fixed integers, to the call helper.
                CallPhoneUtil.callDialog(SellerInfoTabActivity.this,2,5,seller.getId()+"",seller.getTel());
            }
        });

        recyclerView.addOnScrollListener(new OnRecyclerViewScrollListener() {
            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrollDown() {
            }

            @Override
            public void onBottom() {
                // Asks for more only when no request is in flight and at least one full page is
                // loaded; loadMore adds the end-of-data check. Example with pageSize 20: pages of
                // 20 then 5 give 25 items, so reaching the bottom again requests page 3, and an
                // empty reply sets the end flag and moves currentPage back to 2.
                if (!isRefreshing && myProductList.size() >= pageSize) {
                    loadMore();
                }
            }

            @Override
            public void onMoved(int distanceX, int distanceY) {
                // Removing before adding keeps exactly one registration of the offset listener,
                // however many scroll events arrive. The listener is attached only after the first
                // scroll movement.
                appBarLayout.removeOnOffsetChangedListener(myAppBarOffSetChangeListener);
                appBarLayout.addOnOffsetChangedListener(myAppBarOffSetChangeListener);
            }
        });

        loadViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });

    }


    /**
     * @param view
     * @param reveal true 为收
     */
    private void revealShow(final View view, boolean reveal) {

        // Calls made while an animation runs are dropped. The offset listener repeats its
        // visibility check on the next offset change.
        if (!isAnimationing) {
            if (reveal) {
                // Collapsing shrinks the view from full size to nothing around its centre, then
                // marks it GONE when the animation ends. setFillAfter keeps the last frame until
                // then.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setRepeatCount(0);
                scaleAnimation.setFillAfter(true);
                scaleAnimation.setInterpolator(new AccelerateInterpolator());
                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isAnimationing = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        view.setVisibility(View.GONE);
                        isAnimationing = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // Each animation lasts 100 ms.
                scaleAnimation.setDuration(100);
                view.startAnimation(scaleAnimation);

            } else {

                // Expanding grows the view from 10% to full size around its centre, then marks it
                // VISIBLE.
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1, 0.1f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setRepeatCount(0);
                scaleAnimation.setInterpolator(new AccelerateInterpolator());
                scaleAnimation.setFillAfter(true);
                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isAnimationing = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        view.setVisibility(View.VISIBLE);
                        isAnimationing = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                scaleAnimation.setDuration(100);
                view.startAnimation(scaleAnimation);

            }
        }
    }

    /**
     * Loading More
     */
    public void loadMore() {
        // Same gate as onBottom, repeated because the footer click calls this directly. Nothing
        // happens below a full page or after the end flag is set.
        if (myProductList.size() >= pageSize && !isLoadedAllDataFinish) {
            if (!CheckNetUtil.isNetworkAvailable(SellerInfoTabActivity.this)) {
                toastError(TipContants.network_disable);
                // Without a network, currentPage is left unchanged and the footer is reset through
                // loadedFinish.
                loadedFinish();
            } else {
                // The page advances before the request. The failure and empty-reply handlers step
                // it back so the same page can be retried.
                currentPage++;
                requestSellerInfo();
            }
        }
    }


    /**
     * First Load Data
     */
    private void firstLoadData() {

        if (!CheckNetUtil.isNetworkAvailable(SellerInfoTabActivity.this)) {
            toastError(TipContants.network_disable);
            swipeRefreshLayout.setRefreshing(false);
        } else {
            // Shows the refresh spinner after 100 ms, then sends the request 500 ms later, 600 ms
            // after onCreate in total. Both handlers are created on the UI thread, so the
            // runnables run there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestSellerInfo();
                        }
                    }, 500);

                }
            }, 100);


        }
    }

    /**
     * 商家详情请求
     */
    private void requestSellerInfo() {
        RequestParams params = new RequestParams();
        // pn is the page, ps the page size and sl the seller id as a string. Pull-to-refresh,
        // loadMore and the first load all send the same request.
        params.put("pn", currentPage);
        params.put("ps", pageSize);
        params.put("sl", seller.getId() + "");

        // A null progress message is passed to the handler; the spinner or footer text shows the
        // progress instead.
        HttpClientUtil.post(this, "https://shop.example/api/invoke?v=4.1&exec=b.sellerInfo", params, new MyAsyncHttpResponseHandler(this, null) {
            @Override
            public void onStart() {
                super.onStart();
                isLoadedAllDataFinish = false;
                // isRefreshing is raised for every request, the first page too. It is the flag that
                // keeps onBottom from firing loadMore during a load.
                isRefreshing = true;
                // Only later pages switch the footer to its loading text. Page 1 relies on the
                // swipe spinner.
                if (currentPage > 1) {
                    setLoadingTv();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                isRefreshing = false;
                // The spinner is stopped after every request, whatever its outcome.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                toastError(TipContants.network_or_server_disable);
                if (currentPage == 1) {
                    toastError(TipContants.network_or_server_disable);
                } else {
                    // A failed later page resets the footer and steps back. For example, if page 3
                    // fails, currentPage returns to 2 and the next loadMore asks for page 3 again.
                    loadedFinish();
                    currentPage--;
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                if (isSuccessResult(responseBody)) {
                    DataParse<ProductGallery> dataParse = new DataParse<>(ProductGallery.class);
                    // The gallery list and the seller are read from the same result JSON, under
                    // "gallerys" and "seller".
                    List<ProductGallery> resultList = dataParse.getDatas(getResultJson(responseBody), "gallerys");

                    DataParse<Seller> sellerDataParse = new DataParse<>(Seller.class);
                    Seller sellerInfo = sellerDataParse.getData(getResultJson(responseBody), "seller");

                    // Page 1 always refreshes the header. Only a non-empty gallery list replaces
                    // the list contents and rebuilds the layout manager and adapter; a null or
                    // empty list leaves the grid as it was.
                    if (currentPage == 1) {
                        setShopInfo(sellerInfo);
                        if (resultList != null && resultList.size() > 0) {
                            myProductList.clear();
                            myProductList.addAll(resultList);
                            ProductGalleryHolderAdapter mIntermediary = new ProductGalleryHolderAdapter(SellerInfoTabActivity.this,
                                    myProductList, new GalleryItemListener());
                            staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                            adapter = new RecyclerViewHeaderFooterAdapter(staggeredGridLayoutManager, mIntermediary);
                            adapter.addHeader(shopDetailTopLayout);
                            // With pageSize 20, a first page of 12 sets the end flag and adds no
                            // footer. A first page of 20 adds the load-more footer.
                            if (resultList.size() < pageSize) {
                                isLoadedAllDataFinish = true;
                            } else {
                                adapter.addFooter(loadViewLayout);
                            }
                            recyclerView.setLayoutManager(staggeredGridLayoutManager);
                            recyclerView.setAdapter(adapter);
                        }
                    } else if (resultList != null && resultList.size() != 0) {
                        // A later page is appended to the shared list, and the whole adapter is
                        // notified.
                        myProductList.addAll(resultList);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty later page marks the end and steps currentPage back to the last
                        // page that had data.
                        loadedAllDataFinish();
                        isLoadedAllDataFinish = true;
                        currentPage--;
                    }

                } else {
                    // A non-success status rolls back a later page. The server's status message is
                    // toasted for any page.
                    if (currentPage > 1) {
                        loadedFinish();
                        currentPage--;
                    }
                    String message = getStatusMessage(getResultJson(responseBody));
                    toast(message);
                }

            }


        });


    }

    private void setShopInfo(Seller sellerInfo) {
        // A reply seller that is null or has no name is ignored entirely, keeping the previous
        // seller and header.
        if (sellerInfo != null && sellerInfo.getName() != null) {
            this.seller = sellerInfo;

            String shopBgUrl = sellerInfo.getShopBgImg();
            if (shopBgUrl != null) {
                // The background URL gets "@" plus the lowercased 500-size constant appended; the
                // icon below uses the 200-size constant the same way. A null URL leaves the
                // existing image in place.
                String imagePath=shopBgUrl.concat("@"+ YPaiImageSize.IMAGE_SIZE_500_QUALITY_95.toLowerCase());
                Uri shopBgUri = Uri.parse(imagePath);
                appShopBgImage.setImageURI(shopBgUri);
            }
            String shopIconUrl = sellerInfo.getShopImg();
            if (shopIconUrl != null) {
                Uri shopIconUri = Uri.parse(shopIconUrl.concat("@"+ YPaiImageSize.IMAGE_SIZE_200_QUALITY_95.toLowerCase()));
                appShopIcon.setImageURI(shopIconUri);
            }


            // If any setter throws, the stack trace is printed and the remaining text fields keep
            // their old values. The authentication icon below is still updated.
            try {
                String shopNameTxt = sellerInfo.getName();
                collapsingToolbar.setTitle(shopNameTxt);

                String shopAddressTxt = sellerInfo.getAddress();
                shopAddress.setText(shopAddressTxt);

                String sellerNameTxt = sellerInfo.getUser();
                // Contact name, phone and scope show a placeholder when empty. The address and
                // shop name are set as they arrive.
                shopSellerName.setText(getIfNullgetDefaultValue(sellerNameTxt));

                String sellerPhoneTxt = sellerInfo.getTel();
                shopSellerPhone.setText(getIfNullgetDefaultValue(sellerPhoneTxt));

                String shopScopeTxt = sellerInfo.getScope();
                shopScope.setText(getIfNullgetDefaultValue(shopScopeTxt));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (sellerInfo.isAuthen()) {
                appAuthStatusIcon.setVisibility(View.VISIBLE);
            } else {
                appAuthStatusIcon.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Returns the placeholder text for any value StringUtils.isEmpty reports as empty, and the
     * value itself otherwise.
     */
    private String getIfNullgetDefaultValue(String value) {
        if (StringUtils.isEmpty(value)) {
            return "暂未填写";
        } else {
            return value;
        }
    }


    private void validatePasswordDialog(final ProductGallery productGallery) {
        // Looks up a token cached for this gallery id. When one exists, the dialog is skipped and
        // the gallery opens with that token.
        String authenToken = PreferenceUtils.getPrefString(SellerInfoTabActivity.this,
                Contants.getGalleryIdPreferenceKey(productGallery.getId()), null);
        if (authenToken == null) {
            // Empty input is not allowed, so the callback only runs with a password typed in.
            new MaterialDialog.Builder(this)
                    .title(productGallery.getName())
                    .content("该相册被供应商设置了密码，需要输入密码方可查看相册内的产品")
                    .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                    .positiveText("确定")
                    .input("请输入相册密码", "", false, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            String pwdTxt = input.toString();
                            validatePasswordRequest(productGallery, pwdTxt);
                        }
                    })
                    .show();
        } else {
            Intent intent = new Intent(SellerInfoTabActivity.this, ProductGalleryDetailActivity.class);
            intent.putExtra("arg_gallery_namekey", productGallery.getName());
            intent.putExtra("arg_authen_token_key", authenToken);
            intent.putExtra("arg_gallery_id_key", productGallery.getId());
            startActivity(intent);
        }
    }


    private void validatePasswordRequest(final ProductGallery productGallery, String passwordValue) {
        RequestParams params = new RequestParams();
        // The current paging values are sent along with the gallery id and password.
        params.put("pn", currentPage);
        params.put("ps", pageSize);
        params.put("galleryId", productGallery.getId() + "");
        params.put("pwd", passwordValue + "");

        HttpClientUtil.post(this, "https://shop.example/api/invoke?v=4.1&exec=b.pwdGallery", params, new MyAsyncHttpResponseHandler(this, "正在校验密码...") {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                toastError(TipContants.network_or_server_disable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                if (isSuccessResult(responseBody)) {
                    try {
                        JSONObject jsonObject = new JSONObject(getResultJson(responseBody));
                        String authenToken = jsonObject.optString("authenToken");
                        // The returned token is cached under the gallery's key, so later taps open
                        // the gallery directly through validatePasswordDialog.
                        PreferenceUtils.setPrefString(SellerInfoTabActivity.this,
                                Contants.getGalleryIdPreferenceKey(productGallery.getId()),
                                authenToken);
                        Intent intent = new Intent(SellerInfoTabActivity.this, ProductGalleryDetailActivity.class);
                        intent.putExtra("arg_gallery_namekey", productGallery.getName());
                        intent.putExtra("arg_authen_token_key", authenToken);
                        intent.putExtra("arg_gallery_id_key", productGallery.getId());
                        startActivity(intent);
                    } catch (Exception e) {
                        toastError("返回数据出现异常");
                    }
                }
            }
        });
    }


    private void showAuthenUserDialog(ProductGallery productGallery) {

        // The cached authen_status decides the path: "1" opens the gallery without a token, and
        // "0" shows an under-review notice. Any other value, including a missing one, shows the
        // VIP explanation, whose confirm button calls vipSymoblIntent.
        String authenStatus = PreferenceUtils.getPrefString(SellerInfoTabActivity.this, "authen_status", null);
        if ("1".equals(authenStatus)) {
            Intent intent = new Intent(SellerInfoTabActivity.this, ProductGalleryDetailActivity.class);
            intent.putExtra("arg_gallery_namekey", productGallery.getName());
            intent.putExtra("arg_gallery_id_key", productGallery.getId());
            startActivity(intent);
        } else if ("0".equals(authenStatus)) {
            MyAlertDialog.getConfirmDialog(SellerInfoTabActivity.this, null,
                    "您的认证正在审核中，请通过之后再试", null, "确定", new MyAlertDialog.AlertClickListener() {
                        @Override
                        public void cancel() {

                        }

                        @Override
                        public void confirm() {

                        }
                    });
        } else {

            String content = "您需要认证VIP才可查看该相册\n" +
                    "\n" +
                    "1、认证需要哪些资料？\n" +
                    "您一共需要提交4份照片，您的照片、您的身份证照片、您的营业执照、您与公司的合照。照片要求清晰可看清内容即可。\n" +
                    "2、为什么需要认证？\n" +
                    "商家会定期将一些新款面料上传到店铺中，但由于这些面料暂未对外发布，在示例平台的争取下商家同意对认证过后的采购商提供这些面料，因此如果您需要查看此类面料需经过认证后方可查看。";

            MyAlertDialog.getConfirmDialog(SellerInfoTabActivity.this, "该相册需要认证后可看", content, "取消", "马上去认证", new MyAlertDialog.AlertClickListener() {
                @Override
                public void cancel() {

                }

                @Override
                public void confirm() {
                    vipSymoblIntent();
                }
            });
        }
    }


    private class MyAppBarOffSetChangeListener implements AppBarLayout.OnOffsetChangedListener {

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            System.out.println("============app bar>" + verticalOffset + "==============");
            // The offset is 0 when fully expanded and negative while collapsing. Pull-to-refresh
            // is enabled only at 0.
            if (verticalOffset < 0) {
                swipeRefreshLayout.setEnabled(false);
            } else {
                swipeRefreshLayout.setEnabled(true);
            }

            // The icon container is looked up again on every offset change.
            final View shopIconLayout = findViewById(R.id.shop_icon_shadow_layout);
            // Past -217 the visible icon shrinks away; at -300 it shrinks, and at -100 a hidden
            // icon grows back. The visibility checks stop the same animation from being requested
            // twice.
            if (verticalOffset < -217) {
                if (shopIconLayout.getVisibility() == View.VISIBLE) {
                    revealShow(shopIconLayout, true);
                }
            } else {
                if (shopIconLayout.getVisibility() == View.GONE) {
                    revealShow(shopIconLayout, false);
                }
            }
        }
    }

    private void vipSymoblIntent() {
        if (!CheckNetUtil.isNetworkAvailable(SellerInfoTabActivity.this)) {
            toastError(TipContants.network_disable);
        } else {
            RequestParams params = new RequestParams();
            HttpClientUtil.post(SellerInfoTabActivity.this, "https://shop.example/api/invoke?v=4.1&exec=b.detailAuthen", params, new MyAsyncHttpResponseHandler(SellerInfoTabActivity.this, getString(R.string.data_loading)) {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);

                    // Unlike the other requests, the whole response body is parsed as VipSymbol,
                    // not just its result JSON.
                    String content = new String(responseBody);
                    int resultStatusCode = getStatusCode(responseBody);
                    if (resultStatusCode == Contants.REQUEST_STATUS_CODE_SUCCESS) {

                        DataParse<VipSymbol> dataParse = new DataParse<>(VipSymbol.class);
                        VipSymbol vipSymbol = dataParse.getData(content);

                        Integer authenStatus = vipSymbol.getAuthenStatus();
                        // A status of 1 is stored as "1" in authen_status, so the next tap on a
                        // VIP gallery in showAuthenUserDialog opens it directly. Any other status
                        // opens the verification form with the fetched VipSymbol.
                        if (authenStatus != null && vipSymbol.getAuthenStatus() == 1) {
                            PreferenceUtils.setPrefString(SellerInfoTabActivity.this, "authen_status", authenStatus + "");
                            toast("您已认证，请刷新重试");

                        } else {
                            Intent intent = new Intent(SellerInfoTabActivity.this, AddVipSymbolActivity.class);
                            intent.putExtra("vip_symbol_intent_key", vipSymbol);
                            startActivity(intent);
                        }

                    }
                }
            });
        }
    }


    /**
     * 相册列表点击事件
     */
    private class GalleryItemListener implements ProductGalleryHolderAdapter.ProductGalleryItemClickListener {
        @Override
        public void onItemClick(View view, int postion) {
            // Subtracts one because adapter position 0 is the header; the first gallery, at
            // position 1, is list index 0.
            ProductGallery productGallery = myProductList.get(postion - 1);
            // Display type 0 opens the gallery directly, 1 needs VIP verification and 2 needs a
            // password. Any other value does nothing.
            int galleryType = productGallery.getDisplay();
            if (1 == galleryType) {
                showAuthenUserDialog(productGallery);
            } else if (galleryType == 2) {
                validatePasswordDialog(productGallery);
            } else if (galleryType == 0) {
                Intent intent = new Intent(SellerInfoTabActivity.this, ProductGalleryDetailActivity.class);
                intent.putExtra("arg_gallery_id_key", productGallery.getId());
                intent.putExtra("arg_gallery_namekey", productGallery.getName());
                startActivity(intent);
            }
        }
    }
}
