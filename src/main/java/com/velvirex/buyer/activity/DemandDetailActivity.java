/*
 * Shows one buyer demand passed in the launching intent and a horizontal, paged list of seller
 * replies to it, and lets the owner modify, close or delete that demand. onCreate reads the demand
 * and registers two broadcast receivers, then binds views, attaches listeners and requests the
 * first page of replies; if no demand arrived it stops right after the receivers are registered.
 * querySellerReplys, loadMore and the list's scroll listener share currentPage, isRefreshing,
 * isLoadedAllDataFinish and mSellerReplyList to drive paging. Vertical scrolling fades in the
 * toolbar colour and moves the header image at half speed. Status changes are posted to the server
 * and announced by broadcast before the screen finishes.
 */
package com.velvirex.buyer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.adapter.DetailImagesPagerAdapter;
import com.velvirex.buyer.entity.BuyerDemand;
import com.velvirex.buyer.entity.SellerReply;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.HttpPorts;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.MyAlertDialog;
import com.velvirex.buyer.other.TipContants;
import com.velvirex.buyer.util.ContentFormatUtil;
import com.velvirex.buyer.util.DataParse;
import com.velvirex.buyer.util.JudgeUtil;
import com.velvirex.buyer.util.TWActivity;
import com.velvirex.buyer.util.Utils;
import com.velvirex.buyer.view.headerfooterrecyclerview.OnRecyclerViewScrollListener;
import com.velvirex.buyer.view.headerfooterrecyclerview.RecyclerViewHeaderFooterAdapter;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import la.velvirex.baibulibrary.util.CheckNetUtil;
import la.velvirex.baibulibrary.util.DateUtil;
import la.velvirex.baibulibrary.view.InfoLinearLayout;
import la.velvirex.baibulibrary.view.TagView;
import la.velvirex.baibulibrary.view.autoscrollviewpager.CircleIndicator;

import org.apache.http.Header;

public class DemandDetailActivity extends TWActivity implements ObservableScrollViewCallbacks {

    /**
     * Built anew each time a first page of replies arrives non-empty, and null until then, which
     * is why the reply-status receiver checks it before notifying.
     */
    private RecyclerViewHeaderFooterAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Footer view from loadMoreItem(); it is added to the adapter only when the first page comes
     * back full, and tapping it asks for the next page.
     */
    private View loadViewLayout;

    /**
     * One-based page index sent as "pn". It is raised before a next-page request and lowered again
     * when that page fails or comes back empty, so it always names the last page that loaded.
     */
    private int currentPage = 1;
    /**
     * A page of exactly this many replies is taken to mean more may follow. For example, 20
     * results on page 1 add the footer, while 19 mark the list as complete.
     */
    private int pageSize = 20;
    /**
     * True from a reply request's onStart until its onFinish; the scroll listener checks it so
     * reaching the end does not start a second request.
     */
    private boolean isRefreshing = false;
    /**
     * Set when a page shows there is nothing more to load. It is cleared again in every request's
     * onStart.
     */
    private boolean isLoadedAllDataFinish = false;

    private ObservableScrollView mScrollView;
    private View mImageView;
    private View mToolbarView;
    /**
     * Scroll distance in pixels over which the toolbar goes from transparent to fully coloured.
     */
    private int mParallaxImageHeight;
    /**
     * Demand being shown, read from the intent and replaced whenever the detail-update broadcast
     * delivers a new copy; its id keys every request.
     */
    private BuyerDemand mBuyerDemand;
    private LinearLayout modifyLayout;
    private TextView modifyLayoutLine;
    private LinearLayout deleteLayout;
    private LinearLayout closeLayout;
    private RelativeLayout demandImageLayout;
    private ViewPager recommendViewPager;
    private CircleIndicator recommendCircleIndicator;//设置商品图片指示器的布局
    private TextView publishTime;
    private TextView demandIdLayout;
    private InfoLinearLayout demandTypeLayout;
    private InfoLinearLayout demandVarietyLayout;
    private InfoLinearLayout demandNumberLayout;
    private InfoLinearLayout demandMobileNumberLayout;
    private TextView demandDescribeLayout;
    private TagView tagContainer;
    private LinearLayout bottomLayout;
    private TextView sellerReplyTipLayout;
    private ImageView refreshSellerBtn;

    /**
     * Backing list that the intermediary and adapter display. Item clicks and the reply-status
     * receiver index into it by position, so positions must match the rows shown.
     */
    private List<SellerReply> mSellerReplyList = new ArrayList<SellerReply>();

    /**
     * Extra keys shared with other screens: the demand and its new status travel in the
     * list-update broadcast, and the reply position goes to the reply detail screen and comes back
     * in the "update_reply_list" broadcast.
     */
    public static final String BUYER_DEMAND_ID = "buyer_demand_id";
    public static final String BUYER_DEMAND_STATUS_KEY = "buyer_demand_status_key";
    public static final String BUYER_DEMAND_ID_KEY = "buyer_demand_id_key";
    public static final String REPLY_ID_POSITION_INTENT_KEY = "reply_id_position_intent_key";//回复ID的位置
    private RecyclerView replyRecyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before initialize, so the early return below leaves a
        // content view to draw while the activity goes back.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demand_detail);
        initialize();
        // With no demand there is nothing to bind or query; the receivers are already registered,
        // so onDestroy can still unregister them.
        if (null == mBuyerDemand) {
            return;
        }
        initializeViews();
        initializeListeners();
        querySellerReplys();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {//加载选项菜单
        // The extra menu action is offered only to users JudgeUtil accepts; for others the menu
        // stays empty.
        if (JudgeUtil.isEnterpriseOrGolder(this)) {
            menu.add("色卡夹")
                    .setTitle("色卡夹")
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        CharSequence itemTitle = item.getTitle();
        // The item is matched by its title text because it was added without an id, so this string
        // must stay the same as the one in onCreateOptionsMenu.
        if ("色卡夹".equals(itemTitle)) {
            Intent intent = new Intent(this, ColorCardCartActivity.class);
            startActivity(intent);
            result = true;
        } else {
            // The Up arrow triggers onBackPressed, and the event is still passed to the
            // superclass.
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            }
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers were registered in initialize, which always runs before onCreate can
        // return early, so they are registered by the time they are unregistered here.
        unregisterReceiver(updateDetailReceiver);
        unregisterReceiver(updateReplyStatus);
    }

    //广播接收者注册
    private void initialize() {
        // The demand arrives as a Serializable extra under BUYER_DEMAND_ID_KEY; a missing or null
        // extra shows an error toast and starts going back.
        mBuyerDemand = (BuyerDemand) getIntent().getSerializableExtra(BUYER_DEMAND_ID_KEY);
        if (null == mBuyerDemand) {
            toast("获取获取失败，请重新获取！");
            onBackPressed();
        }
        // Fires when another screen broadcasts an updated demand, such as after an edit, so the
        // details here can be redrawn without reloading.
        IntentFilter imageIntentFilter = new IntentFilter("update_update_find_bu_detail_info");//注册广播
        Utils.registerReceiver(this, updateDetailReceiver, imageIntentFilter);

        // Fires when the reply detail screen reports a reply position, so that row can be marked
        // in the list.
        IntentFilter updateReplyListIntentFilter = new IntentFilter();//注册广播
        updateReplyListIntentFilter.addAction("update_reply_list");
        Utils.registerReceiver(this, updateReplyStatus, updateReplyListIntentFilter);
    }

    private void initializeViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("需求详情");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mImageView = findViewById(R.id.top_image_layout_item2);
        mToolbarView = findViewById(R.id.toolbar);
        // The toolbar starts fully transparent over the header image; onScrollChanged raises its
        // alpha as the page scrolls.
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, getResources().getColor(R.color.app_primary_color)));

        mScrollView = (ObservableScrollView) findViewById(R.id.scroll);
        mScrollView.setScrollViewCallbacks(this);

        // This height sets how far the user must scroll before the toolbar is opaque.
        mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.parallax_gold_mall_image_height);

        demandImageLayout = (RelativeLayout) findViewById(R.id.demand_image_layout);
        recommendViewPager = (ViewPager) findViewById(R.id.image_view_pager);
        recommendCircleIndicator = (CircleIndicator) findViewById(R.id.recommend_indicator);
        publishTime = (TextView) findViewById(R.id.publish_time);
        demandIdLayout = (TextView) findViewById(R.id.demand_id);

        demandTypeLayout = (InfoLinearLayout) findViewById(R.id.demand_type);
        demandVarietyLayout = (InfoLinearLayout) findViewById(R.id.demand_variety);
        demandNumberLayout = (InfoLinearLayout) findViewById(R.id.demand_number);
        demandMobileNumberLayout = (InfoLinearLayout) findViewById(R.id.demand_mobile_number);
        demandDescribeLayout = (TextView) findViewById(R.id.demand_describe);
        tagContainer = (TagView) findViewById(R.id.tv_tag);

        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        modifyLayout = (LinearLayout) findViewById(R.id.buyer_demand_modify_tab_layout);
        modifyLayoutLine = (TextView) findViewById(R.id.modify_demand_line);
        deleteLayout = (LinearLayout) findViewById(R.id.buyer_demand_delete_tab_layout);
        closeLayout = (LinearLayout) findViewById(R.id.buyer_demand_close_tab_layout);
        sellerReplyTipLayout = (TextView) findViewById(R.id.seller_reply_tip_layout);
        refreshSellerBtn = (ImageView) findViewById(R.id.refresh_reply_icon);
        replyRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview_horizontal);


        // Must run after all findViewById calls, since it writes into every detail view.
        initializeBuyerDemand(mBuyerDemand);


        // Horizontal manager shared with each adapter built in querySellerReplys; it is attached
        // to the RecyclerView only once the first page arrives.
        loadViewLayout = loadMoreItem();
        // 第一步：Layout的设置
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

    }

    private void initializeListeners() {
        modifyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DemandDetailActivity.this, ModifyBuyDemandActivity.class);
                // The demand is passed to the edit screen under "buy_demand_key", the same key
                // updateDetailReceiver reads when an updated demand is broadcast back.
                intent.putExtra("buy_demand_key", mBuyerDemand);
                startActivity(intent);
            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete and close share one confirm dialog and differ only in the status code
                // sent to the server.
                deleteCloseDemandDialog("您确定要删除该需求吗？", HttpPorts.DELETE_DEMAND_STATUS);
            }
        });

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCloseDemandDialog("您确定要关闭该需求吗？", HttpPorts.CLOSE_DEMAND_STATUS);
            }
        });

        refreshSellerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckNetUtil.isNetworkAvailable(DemandDetailActivity.this)) {
                    showAppMsgAlert(TipContants.network_disable);
                    // With no network and nothing loaded yet, the hint view shows the error in
                    // place of the empty list; rows already on screen are left as they are.
                    if (null != mSellerReplyList && mSellerReplyList.size() == 0) {
                        sellerReplyTipLayout.setVisibility(View.VISIBLE);
                        sellerReplyTipLayout.setText(TipContants.network_disable);
                    }
                } else {
                    // A manual refresh goes back to page 1, and a non-empty first page then
                    // replaces the list and adapter.
                    currentPage = 1;
                    querySellerReplys();
                }
            }
        });

        replyRecyclerView.addOnScrollListener(new OnRecyclerViewScrollListener() {
            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrollDown() {
            }

            @Override
            public void onBottom() {
                // Paging starts only once a full first page has loaded and no request is in
                // flight; loadMore also checks the completion flag.
                if (!isRefreshing && mSellerReplyList.size() >= pageSize) {
                    loadMore();
                }
            }

            @Override
            public void onMoved(int distanceX, int distanceY) {
            }
        });

        // The footer tap calls loadMore directly; loadMore's own size and completion checks still
        // apply.
        loadViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
    }

    //初始化商品数据
    private void initializeBuyerDemand(BuyerDemand buyerDemand) {
        mBuyerDemand = buyerDemand;
        // Images are shown in a looping pager, while the indicator is given the real image count
        // so it shows one dot per image.
        List<String> imageUrls = mBuyerDemand.getUrls();
        if (null != imageUrls && imageUrls.size() > 0) {
            recommendViewPager.setAdapter(new DetailImagesPagerAdapter(this, imageUrls).setInfiniteLoop(true));
            recommendCircleIndicator.setViewPager(recommendViewPager, mBuyerDemand.getUrls().size());
            recommendViewPager.setCurrentItem(0);
        } else {
            // Without images the whole image area is hidden, so the details start at the top.
            demandImageLayout.setVisibility(View.GONE);//图片信息（）隐藏。
        }

        demandIdLayout.setText("需求编号：" + buyerDemand.getId());
        demandDescribeLayout.setText(ContentFormatUtil.formatDescribe(buyerDemand.getSampleDescribe()));
        publishTime.setText(DateUtil.getCompareTime(buyerDemand.getCreateTime()));

        // A null type shows the placeholder; the fabric constant maps to one label and any other
        // value to the second label.
        demandTypeLayout.setText(buyerDemand.getSampleTypeId() == null ? "无" : (buyerDemand.getSampleTypeId().intValue() == Contants.PRODUCT_TYPE_FABRIC ? "面料" : "辅料"));
        demandVarietyLayout.setText(buyerDemand.getKeyWord() == null ? "无" : buyerDemand.getKeyWord());
        demandNumberLayout.setText(buyerDemand.getNeedCount() == null ? "无" : ContentFormatUtil.formatNumber(buyerDemand.getNeedCount()));
        demandMobileNumberLayout.setText(buyerDemand.getMobile());

        //对于关闭的需求，直接修改、关闭都不显示
        int status = buyerDemand.getStatus();
        // A closed demand hides modify and close, leaving delete. An open demand shows modify and
        // its divider only when isModify is true; otherwise their visibility stays as the layout
        // sets it.
        if (status == Contants.DEMAND_REPLY_PUSH_STATUS_CLOSE) {
            modifyLayout.setVisibility(View.GONE);
            closeLayout.setVisibility(View.GONE);
        } else if (buyerDemand.isModify()) {//对于没关闭的需求，没修改也不显示
            modifyLayout.setVisibility(View.VISIBLE);
            modifyLayoutLine.setVisibility(View.VISIBLE);
        }
    }

    //删除或关闭提示
    private void deleteCloseDemandDialog(String title, final int status) {
        // Cancel does nothing; only confirm sends the status change.
        MyAlertDialog.getConfirmDialog(this, title, new MyAlertDialog.AlertClickListener() {
            @Override
            public void cancel() {

            }

            @Override
            public void confirm() {
                updateDemandStatus(status);
            }
        });
    }

    /**
     * @param status 更新供求信息状态
     *               6：关闭 7：删除
     */
    private void updateDemandStatus(final int status) {
        // Without a network the change is not sent and only an error toast appears.
        if (!CheckNetUtil.isNetworkAvailable(this)) {
            showAppMsgAlert(getString(R.string.network_disable));
        } else {
            RequestParams params = new RequestParams();
            // The request sends the demand id as "bdid" and the new status as "s".
            params.put("bdid", mBuyerDemand.getId());
            params.put("s", status);
            HttpClientUtil.post(this,
                    "https://shop.example/api/invoke?v=4.1&exec=b.updateDemandStatus",
                    params,
                    new MyAsyncHttpResponseHandler(this, getString(R.string.data_sumbiting)) {
                        @Override
                        public void onSuccess(int httpStatus, Header[] headers, byte[] responseBody) {
                            super.onSuccess(httpStatus, headers, responseBody);

                            String content = new String(responseBody);
                            String message = getStatusMessage(content);
                            int statusCode = getStatusCode(responseBody);
                            // Only a success code acts; any other code leaves the screen as it is.
                            // The toast shows the server's message, and the updated demand is read
                            // from the "buyerDemand" field.
                            if (Contants.REQUEST_STATUS_CODE_SUCCESS == statusCode) {
                                DemandDetailActivity.this.toast(message);
                                BuyerDemand buyerDemand = new DataParse<BuyerDemand>(BuyerDemand.class).getData(content, "buyerDemand");

                                // The list screen is told about the change through a broadcast
                                // carrying the updated demand and the status that was applied.
                                Intent intent = new Intent("update_update_find_bu_list");
                                intent.putExtra(BUYER_DEMAND_ID, buyerDemand);
                                intent.putExtra(BUYER_DEMAND_STATUS_KEY, status);
                                sendBroadcast(intent);
                                //关闭成功后返回找布列表
                                if (status == HttpPorts.CLOSE_DEMAND_STATUS) {
                                    Intent demandListIntent = new Intent(DemandDetailActivity.this, FindbuActivity.class);
                                    startActivity(demandListIntent);
                                    finish();
                                }else {
                                    finish();
                                }
                            }
                        }
                    }
            );
        }
    }

    private void showAppMsgAlert(final String tip) {
        toastError(tip);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Set fake scrollY to ObservableScrollView
        onScrollChanged(mScrollView.getCurrentScrollY(), false, false);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Translate image
        // Change alpha of toolbar
        int baseColor = getResources().getColor(R.color.app_primary_color);
        // The fraction is capped at 1. For example, with a 300 px height, scrollY 150 gives alpha
        // 0.5, and any scroll from 300 px on gives a solid colour.
        float alpha = Math.min(1, (float) scrollY / mParallaxImageHeight);
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
        // Integer division moves the image half as fast as the content, giving the parallax
        // effect; scrollY 151 moves it by 75 px.
        ViewHelper.setTranslationY(mImageView, scrollY / 2);
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    /**
     * 需求的卖家回复接单列表
     */
    private void querySellerReplys() {
        RequestParams params = new RequestParams();
        // Requests page currentPage of replies for this demand with up to pageSize items per page.
        params.put("pn", currentPage);
        params.put("bdid", mBuyerDemand.getId());
        params.put("ps", pageSize);
        HttpClientUtil.post(this,
                "https://shop.example/api/invoke?v=4.1&exec=b.listReplies",
                params,
                new MyAsyncHttpResponseHandler(this, null) {
                    @Override
                    public void onSuccess(int httpStatus, Header[] headers, byte[] responseBody) {
                        super.onSuccess(httpStatus, headers, responseBody);
                        String content = new String(responseBody);
                        int statusCode = getStatusCode(content);
                        String statusContent = getStatusMessage(content);

                        if (statusCode == Contants.REQUEST_STATUS_CODE_SUCCESS) {
                            List<SellerReply> resultList = new DataParse<SellerReply>(SellerReply.class).getDatas(content, "sellerReplies");
                            // Page 1 is a fresh load. An empty result shows the "no replies yet"
                            // hint; a null result changes nothing. Otherwise the list's contents
                            // are replaced and a new adapter is built around it.
                            if (currentPage == 1) {
                                if (null != resultList) {
                                    if (resultList.size() == 0) {
                                        sellerReplyTipLayout.setVisibility(View.VISIBLE);
                                        replyRecyclerView.setVisibility(View.GONE);
                                        sellerReplyTipLayout.setText("暂无商户接单，请耐心等待");
                                    } else {
                                        sellerReplyTipLayout.setVisibility(View.GONE);
                                        replyRecyclerView.setVisibility(View.VISIBLE);

                                        mSellerReplyList.clear();
                                        mSellerReplyList.addAll(resultList);

                                        DemandReplysIntermediary mIntermediary = new DemandReplysIntermediary(DemandDetailActivity.this, mSellerReplyList, new DemandReplyItemListener());
                                        // 第二步：Adapter的设置
                                        adapter = new RecyclerViewHeaderFooterAdapter(linearLayoutManager, mIntermediary);
                                        // 第三步: 满页时添加加载更多的表尾
                                        if (null != resultList && resultList.size() == pageSize) {
                                            adapter.addFooter(loadViewLayout);
                                        } else {
                                            isLoadedAllDataFinish = true;
                                        }
                                        // 第四步: 调用RecyclerView的setLayoutManager函数将layout设置进去
                                        replyRecyclerView.setLayoutManager(linearLayoutManager);
                                        // 第五步:调用RecyclerView的setAdapter函数将adapter设置进去
                                        replyRecyclerView.setAdapter(adapter);
                                    }
                                }
                            } else {
                                // Later pages are appended to the existing adapter. An empty or
                                // null page means the previous page was the last, so the footer is
                                // set to its finished state and the page number is rolled back.
                                sellerReplyTipLayout.setVisibility(View.GONE);
                                if (null != resultList && resultList.size() != 0) {
                                    mSellerReplyList.addAll(resultList);
                                    //刷新数据
                                    adapter.notifyDataSetChanged();
                                } else {
                                    loadedAllDataFinish();
                                    isLoadedAllDataFinish = true;
                                    currentPage = currentPage - 1;
                                }
                            }
                        } else {
                            // On a server error code the page number rolls back only for later
                            // pages, so page 1 is never reduced to 0.
                            if (currentPage > 1) {
                                currentPage = currentPage - 1;
                            }
                            showAppMsgAlert(statusContent);
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Every request clears the completion flag before it runs. Later pages
                        // show a loading label on the footer, while page 1 hides the list and
                        // shows a loading hint.
                        isLoadedAllDataFinish = false;
                        isRefreshing = true;
                        if (currentPage > 1) {
                            sellerReplyTipLayout.setVisibility(View.GONE);
                            setLoadingTv("加载中...");
                        }else {
                            sellerReplyTipLayout.setVisibility(View.VISIBLE);
                            sellerReplyTipLayout.setText("正在加载商户回复...");
                            replyRecyclerView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(int httpStatus, Header[] headers, byte[] responseBody, Throwable error) {
                        super.onFailure(httpStatus, headers, responseBody, error);

                        showAppMsgAlert(TipContants.network_or_server_disable);
                        // On a failed first load the error stays on screen only if no replies were
                        // loaded before; on a later page the footer is reset and the page number
                        // rolled back so the next attempt asks for the same page.
                        if (currentPage == 1) {
                            if (null != mSellerReplyList && mSellerReplyList.size() == 0) {
                                sellerReplyTipLayout.setVisibility(View.VISIBLE);
                                sellerReplyTipLayout.setText(TipContants.network_or_server_disable);
                                replyRecyclerView.setVisibility(View.GONE);
                            }
                        } else {
                            loadedFinish();
                            currentPage = currentPage - 1;
                            sellerReplyTipLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after success or failure, reopening paging for the scroll listener.
                        isRefreshing = false;
                    }
                });
    }

    public void loadMore() {
        // Nothing happens until at least one full page has loaded and the list is not complete;
        // without a network the footer is reset and no page is requested.
        if (mSellerReplyList.size() >= pageSize && !isLoadedAllDataFinish) {
            if (!CheckNetUtil.isNetworkAvailable(this)) {
                showAppMsgAlert(TipContants.network_disable);
                loadedFinish();
            } else {
                // The page number is raised before the request so querySellerReplys sends the next
                // page; the response handlers lower it again if that page fails or is empty.
                currentPage = currentPage + 1;
                //异步获取数据
                querySellerReplys();
            }
        }
    }

    //触发recycleview监听
    private class DemandReplyItemListener implements DemandReplysIntermediary.MyItemClickListener {
        @Override
        public void onItemClick(View view, int postion) {
            // The position given by the intermediary indexes mSellerReplyList. It is passed on to
            // the reply detail screen, which can send it back in an "update_reply_list" broadcast.
            SellerReply sellerReply = mSellerReplyList.get(postion);

            Intent intent = new Intent(DemandDetailActivity.this, ReplyDetailActivity2.class);
            intent.putExtra("reply_detail_key", sellerReply);
            intent.putExtra(REPLY_ID_POSITION_INTENT_KEY, postion);
            startActivity(intent);
        }
    }

    //需求信息更新
    BroadcastReceiver updateDetailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only intents that carry a demand under "buy_demand_key" redraw the details; the new
            // object also replaces mBuyerDemand for later requests.
            if (null != intent && intent.hasExtra("buy_demand_key")) {
                BuyerDemand buyerDemand = (BuyerDemand) intent.getSerializableExtra("buy_demand_key");

                initializeBuyerDemand(buyerDemand);
            }
        }
    };

    //更新回复被查看状态
    BroadcastReceiver updateReplyStatus = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("update_reply_list".equals(intent.getAction()) && intent.hasExtra(REPLY_ID_POSITION_INTENT_KEY)) {
                // -1 is the default when the extra cannot be read as an int, and such broadcasts
                // are ignored. Any other value marks that row's reply through setOrder(true), so
                // it must still be a valid index into mSellerReplyList.
                int position = intent.getIntExtra(REPLY_ID_POSITION_INTENT_KEY, -1);
                if (position != -1) {
                    mSellerReplyList.get(position).setOrder(true);
                    if (null != adapter) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

}
