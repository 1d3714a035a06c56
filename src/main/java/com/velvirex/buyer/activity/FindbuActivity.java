/*
 * Shows the signed-in buyer's own demands as a paged list with pull-to-refresh and
 * scroll-triggered loading of further pages, and lets the user open, edit, close or delete each
 * demand. searchData is the single loader: it posts the page number and page size, then either
 * replaces the list (page 1) or appends to it (later pages). loadMore and the refresh listener
 * only set currentPage before calling it, and failed or empty later pages step currentPage back. A
 * broadcast receiver keeps the list and the colour-card count in step with changes made on other
 * screens, using clickItem to find the row the detail screen acted on.
 */
package com.velvirex.buyer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.adapter.FindBuListAdapter;
import com.velvirex.buyer.entity.BuyerDemand;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.HttpPorts;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.MyAlertDialog;
import com.velvirex.buyer.other.RequestResultUtil;
import com.velvirex.buyer.other.TipContants;
import com.velvirex.buyer.util.DataParse;
import com.velvirex.buyer.util.JudgeUtil;
import com.velvirex.buyer.util.TWActivity;
import com.velvirex.buyer.util.Utils;
import com.loopj.android.http.RequestParams;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import la.velvirex.baibulibrary.util.CheckNetUtil;

import org.apache.http.Header;

/**
 * 找布－买家需求列表
 */
public class FindbuActivity extends TWActivity {

    public static final String COLOR_CARD_NUM_INTENT_KEY = "color_card_num_intent_key";
    private ListView pListView;
    /**
     * Backing list shared with the adapter, so every change must be followed by
     * notifyDataSetChanged or a new adapter; while it is empty, searchData restarts from page 1.
     */
    private List<BuyerDemand> myProductList = new ArrayList<BuyerDemand>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private FindBuListAdapter adapter;
    /**
     * 1-based page index sent as "pn"; it is raised before a load-more request and lowered again
     * when that request fails or returns nothing, so it ends up naming the last page actually
     * loaded.
     */
    private int currentPage = 1;
    private int pageSize = 20;
    /**
     * Footer row under the list: tapping it calls loadMore, and it is removed when the first page
     * returns fewer than pageSize rows.
     */
    private View loadViewLayout;
    /**
     * Position of the row last opened in the detail screen, -1 until a row is tapped; the receiver
     * deletes or closes that row when the detail screen reports a status change.
     */
    private int clickItem = -1;
    /**
     * True from onStart to onFinish of a list request, so the idle-scroll handler does not start a
     * second load while one is pending.
     */
    private boolean isRefreshing = false;
    /**
     * Set when a later page comes back empty so loadMore stops asking; onStart of the next request
     * clears it again.
     */
    private boolean isLoadedAllDataFinish = false;
    private FloatingActionButton floatingActionButton;
    private View contentTipLayout;
    private TextView contentTipTv;
    private LinearLayout bottomLayout;
    private LinearLayout addDemandLayout;
    private LinearLayout colorCardListLayout;
    private TextView colorCardNum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demand_list);
        // The order matters: the receiver is registered, views are looked up, listeners attached,
        // and only then is the first load scheduled, because the listeners and the load callbacks
        // all use those views.
        initialize();
        initializeViews();
        initializeListeners();
        firstLoadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in initialize, so broadcasts no longer reach this
        // activity once it is destroyed.
        unregisterReceiver(updateDemandReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The action-bar up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initialize() {
        // One receiver handles three actions: list changes (add, close, delete), edits to a single
        // demand, and the colour-card count.
        IntentFilter imageIntentFilter = new IntentFilter();
        imageIntentFilter.addAction("update_update_find_bu_list");
        imageIntentFilter.addAction("update_update_find_bu_detail_info");
        imageIntentFilter.addAction("update_color_card_num");
        Utils.registerReceiver(this, updateDemandReceiver, imageIntentFilter);
    }

    private void initializeViews() {
        setTitle("我的需求");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(Contants.refreshColorScheme);
        pListView = (ListView) findViewById(R.id.listView);
        loadViewLayout = loadMoreItem();
        // Added as a non-selectable footer with no data object before any adapter is set;
        // searchData may later remove it.
        pListView.addFooterView(loadViewLayout, null, false);
        initializeEmptyLayout();
        addDemandLayout = (LinearLayout) findViewById(R.id.add_demand_tab_layout);
        colorCardListLayout = (LinearLayout) findViewById(R.id.color_card_list_tab_layout);
        colorCardNum = (TextView) findViewById(R.id.color_card_num_tv);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_function_layout);

        floatingActionButton = (FloatingActionButton) findViewById(R.id.add_demand_float_btn);
        floatingActionButton.attachToListView(pListView);
        // Enterprise or gold accounts get the bottom bar with the post-demand and colour-card tabs
        // and no floating button; all other accounts end with the floating button shown.
        if (JudgeUtil.isEnterpriseOrGolder(this)) {
            bottomLayout.setVisibility(View.VISIBLE);
            floatingActionButton.setVisibility(View.GONE);
        } else {
            floatingActionButton.setVisibility(View.GONE);
            floatingActionButton.setVisibility(View.VISIBLE);
        }
    }

    private void initializeListeners() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Without a network the tip and a toast are shown and the spinner that the swipe
                // started is stopped; otherwise the list reloads from page 1.
                if (!CheckNetUtil.isNetworkAvailable(FindbuActivity.this)) {
                    setTipContent(TipContants.network_disable);
                    toastError(TipContants.network_disable);
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    currentPage = 1;
                    searchData();
                }
            }
        });

        pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Saved so a later broadcast from the detail screen can update this row; the
                // footer is not selectable, so the position always indexes myProductList.
                clickItem = position;
                BuyerDemand buyerDemand = myProductList.get(position);
                Intent intent = new Intent(FindbuActivity.this, DemandDetailActivity.class);
                intent.putExtra("buyer_demand_id_key", buyerDemand);
                startActivity(intent);
            }
        });

        pListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Loads more once the last visible row is within 10 of the end. Example:
                        // 40 rows plus the footer give a count of 41, so loading starts when the
                        // last visible position reaches 31 (31 + 10 > 40).
                        if (view.getLastVisiblePosition() + 10 > view.getCount() - 1) {
                            if (!isRefreshing) {
                                loadMore();
                            }
                        }
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        loadViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });

        // 点击发布需求
        addDemandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FindbuActivity.this, AddBuyDemandActivity.class);
                startActivity(intent);
            }
        });

        // 点击色卡夹
        colorCardListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FindbuActivity.this, ColorCardCartActivity.class);
                startActivity(intent);
            }
        });

        // 发布需求悬浮按钮
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FindbuActivity.this, AddBuyDemandActivity.class);
                startActivity(intent);
            }
        });
    }

    private void firstLoadData() {
        firstLoadData(500);
    }

    private void firstLoadData(int delayTime) {
        if (!CheckNetUtil.isNetworkAvailable(this)) {
            setTipContent(TipContants.network_disable);
            toastError(TipContants.network_disable);
            swipeRefreshLayout.setRefreshing(false);
        } else {
            // After 100 ms the spinner is shown, and 500 ms later the request runs, so the refresh
            // indicator is visible before the network call starts.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            searchData();
                        }
                    }, 500L);
                }
            }, 100);
        }
    }

    private void initializeEmptyLayout() {
        contentTipLayout = findViewById(R.id.content_tip_layout);
        contentTipTv = (TextView) findViewById(R.id.textViewTipContent);
    }

    private void setTipContent(String tipContent) {
        // Null hides the empty-state layout. Text is shown in that layout only while the list is
        // empty; otherwise it becomes a toast, so an error after data has loaded does not cover
        // the rows.
        if (tipContent != null) {
            if (myProductList != null && myProductList.size() == 0) {
                contentTipLayout.setVisibility(View.VISIBLE);
                contentTipTv.setText(tipContent);
            } else {
                toastError(tipContent);
            }
        } else {
            contentTipLayout.setVisibility(View.GONE);
            contentTipTv.setText(tipContent);
        }
    }

    /**
     * 获取我的找布列表数据
     */
    private void searchData() {
        // An empty list always restarts at page 1, so page 2 is never requested before page 1 has
        // data.
        if (myProductList != null && myProductList.size() == 0) {
            currentPage = 1;
        }
        RequestParams params = new RequestParams();
        params.put("pn", currentPage);
        params.put("ps", pageSize);
        HttpClientUtil.post(this, "https://shop.example/api/invoke?v=4.1&exec=b.listDemands", params, new MyAsyncHttpResponseHandler(this, null) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                // The body is decoded with the platform default charset before the status code and
                // the "buyerDemands" array are read.
                String response = new String(responseBody);
                int code = getStatusCode(response);
                if (code == Contants.REQUEST_STATUS_CODE_SUCCESS) {
                    DataParse<BuyerDemand> dataParse = new DataParse<BuyerDemand>(BuyerDemand.class);
                    List<BuyerDemand> resultList = dataParse.getDatas(response, "buyerDemands");
                    // The colour-card count comes back with every list response, so each reload
                    // also refreshes the tab label.
                    setCarTotal(RequestResultUtil.getCardTotal(response));
                    // Page 1 replaces the contents and builds a new adapter. Example: 12 rows with
                    // pageSize 20 removes the footer, and loadMore then refuses because 12 < 20.
                    if (currentPage == 1) {
                        if (resultList != null) {
                            if (resultList != null && resultList.size() == 0) {
                                setTipContent("您还未发布任何需求");
                            }
                            if (resultList.size() < pageSize) {
                                pListView.removeFooterView(loadViewLayout);
                            }
                            myProductList.clear();
                            myProductList.addAll(resultList);
                            adapter = new FindBuListAdapter(FindbuActivity.this, myProductList, new MyEditDemandListener());
                            pListView.setAdapter(adapter);
                        }
                    } else {
                        // An empty later page marks the list as complete and steps the page back.
                        // Example: if page 3 is empty, currentPage returns to 2 and nothing is
                        // appended.
                        if (resultList == null || (resultList != null && resultList.size() == 0)) {
                            loadedAllDataFinish();
                            isLoadedAllDataFinish = true;
                            currentPage = currentPage - 1;
                        } else {
                            myProductList.addAll(resultList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // A server error on a later page also rolls the page back; a failed first page
                    // leaves the current rows in place.
                    if (currentPage > 1) {
                        loadedFinish();
                        currentPage = currentPage - 1;
                    }
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // Clears the end-of-list flag and the empty tip and marks a request as running;
                // setLoadingTv is called only for pages after the first.
                isLoadedAllDataFinish = false;
                setTipContent(null);
                isRefreshing = true;
                if (currentPage > 1) {
                    setLoadingTv();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                super.onFailure(statusCode, headers, errorResponse, error);
                // Same rollback as a server error, followed by a generic network or server error
                // toast.
                if (currentPage > 1) {
                    loadedFinish();
                    currentPage = currentPage - 1;
                }
                toastError("网络不给力或者服务端异常！");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish follows both success and failure, so the busy flag and the spinner are
                // always reset here.
                isRefreshing = false;
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    public void loadMore() {
        // Requests the next page only when at least one full page is loaded and the end has not
        // been reached. Example: 20 rows means page 2 is requested next. Without a network it
        // calls loadedFinish and leaves the page unchanged.
        if (myProductList.size() >= pageSize && !isLoadedAllDataFinish) {
            if (!CheckNetUtil.isNetworkAvailable(this)) {
                toastError(getString(R.string.network_disable));
                loadedFinish();
            } else {
                currentPage = currentPage + 1;
                searchData();
            }
        }
    }

    /**
     * Per-row callbacks from the adapter: modify opens the edit screen with that row's demand,
     * while close and delete first ask for confirmation.
     */
    private class MyEditDemandListener implements FindBuListAdapter.EditDmenadListener {

        @Override
        public void modify(int position) {
            Intent intent = new Intent(FindbuActivity.this, ModifyBuyDemandActivity.class);
            intent.putExtra("buy_demand_key", myProductList.get(position));
            startActivity(intent);
        }

        @Override
        public void close(int position) {
            deleteCloseDemandDialog("您确定要关闭该需求吗？", position, HttpPorts.CLOSE_DEMAND_STATUS);
        }

        @Override
        public void delete(int position) {
            deleteCloseDemandDialog("您确定要删除该需求吗？", position, HttpPorts.DELETE_DEMAND_STATUS);
        }
    }

    // 当买家需求发生变化的时候，相应的进行广播更新买家需求列表页面数据
    BroadcastReceiver updateDemandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Three branches keyed by action. A status report for clickItem deletes or closes that
            // row; an "add_demand_key" extra prepends the new demand, or starts a new list and
            // adapter when the list was empty; any other list update just redraws.
            if (null == intent || null == myProductList) return;
            if ("update_update_find_bu_list".equals(intent.getAction())) {
                System.out.println("xxxxxxxxxxxxx");
                if (clickItem != -1 && intent.hasExtra("buyer_demand_status_key")) {
                    int status = intent.getIntExtra("buyer_demand_status_key", -1);
                    if (HttpPorts.DELETE_DEMAND_STATUS == status) {
                        myProductList.remove(clickItem);
                        if (myProductList == null || myProductList.size() == 0) {
                            setTipContent("您还未发布任何需求");
                        }
                    } else if (HttpPorts.CLOSE_DEMAND_STATUS == status) {
                        // Closing keeps the row and only changes its status, so the adapter can
                        // redraw it as closed.
                        BuyerDemand buyerDemand = myProductList.get(clickItem);
                        buyerDemand.setStatus(Contants.DEMAND_REPLY_PUSH_STATUS_CLOSE);
                    }
                    adapter.notifyDataSetChanged();
                } else if (intent.hasExtra("add_demand_key")) {
                    setTipContent(null);
                    BuyerDemand buyerDemand = (BuyerDemand)intent.getSerializableExtra("add_demand_key");
                    if (myProductList != null && myProductList.size() > 0) {
                        myProductList.add(0, buyerDemand);
                        adapter.notifyDataSetChanged();
                    } else {
                        myProductList = new ArrayList<BuyerDemand>();
                        myProductList.add(buyerDemand);
                        adapter = new FindBuListAdapter(context, myProductList, new MyEditDemandListener());
                        pListView.setAdapter(adapter);
                    }
                } else {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("update_update_find_bu_detail_info".equals(intent.getAction())) {
                // An edited demand replaces the row with the same id, keeping its position.
                if (intent.hasExtra("buy_demand_key")) {
                    BuyerDemand buyerDemand = (BuyerDemand)intent.getSerializableExtra("buy_demand_key");
                    initializeBuyerDemand(buyerDemand);
                }
            } else if ("update_color_card_num".equals(intent.getAction())) {
                if (intent.hasExtra(COLOR_CARD_NUM_INTENT_KEY)) {
                    // A missing count reads as 0, which setCarTotal shows as the plain label.
                    int colorCardNum = intent.getIntExtra(COLOR_CARD_NUM_INTENT_KEY, 0);
                    setCarTotal(colorCardNum);
                }
            }
        }
    };

    private void initializeBuyerDemand(BuyerDemand buyerDemand) {
        // Compares ids with equals on each stored row's id; only the first match is replaced, and
        // no match leaves the list unchanged.
        for (int i = 0; i < myProductList.size(); i++) {
            BuyerDemand bd = myProductList.get(i);
            if (bd.getId().equals(buyerDemand.getId())) {
                myProductList.remove(i);
                myProductList.add(i, buyerDemand);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Static helper for other screens: it broadcasts the new colour-card count, which the receiver
     * passes to setCarTotal.
     */
    public static void sendBroadcastUpdateColorCardNum(Context context, int number) {
        Intent intent = new Intent(
                "update_color_card_num");
        intent.putExtra(COLOR_CARD_NUM_INTENT_KEY, number);
        context.sendBroadcast(intent);
    }

    /**
     * 设置色卡夹中的商品数量
     */
    private void setCarTotal(int total) {
        // Zero or negative shows only the label; a positive total is appended in white through
        // Html.fromHtml, so 3 becomes the label followed by "(3)".
        if (total <= 0) {
            colorCardNum.setText("色卡夹");
        } else {
            colorCardNum.setText(Html.fromHtml("色卡夹(<font color='#ffffff'>" + total + "</font>)"));
        }
    }

    /**
     * 弹出删除或者关闭需求的对话框
     */
    private void deleteCloseDemandDialog(String title, final int buyerDemandPosition, final int protStatus) {
        // Confirm sends the status update for that position; cancel does nothing.
        MyAlertDialog.getConfirmDialog(this, title,
                new MyAlertDialog.AlertClickListener() {

                    @Override
                    public void confirm() {
                        updateDemandStatus(buyerDemandPosition, protStatus);
                    }

                    @Override
                    public void cancel() {

                    }
                });
    }

    /**
     * 更新买家需求的状态：6需求关闭，7需求删除
     * @param buyerDemandPosition 根据列表中的索引定位到实际买家需求
     *  @param status 需求状态
     */
    private void updateDemandStatus(final int buyerDemandPosition, final int status) {
        // The row is read before the network check. The final position and status are reused in
        // the success callback to close or remove the same row locally.
        BuyerDemand buyerDemand = myProductList.get(buyerDemandPosition);
        if (!CheckNetUtil.isNetworkAvailable(this)) {
            toastError(TipContants.network_disable);
        } else {
            RequestParams params = new RequestParams();
            // Sends the demand id as "bdid" and the new status as "s".
            params.put("bdid", buyerDemand.getId());
            params.put("s", status);

            HttpClientUtil.post(this, "https://shop.example/api/invoke?v=4.1&exec=b.updateDemandStatus", params, new MyAsyncHttpResponseHandler(FindbuActivity.this, getString(R.string.data_sumbiting)) {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);
                    String response = new String(responseBody);
                    String message = getStatusMessage(response);
                    int code = getStatusCode(responseBody);
                    // On success the server message is toasted; close marks the row closed, delete
                    // removes it. Other codes change nothing locally.
                    if (Contants.REQUEST_STATUS_CODE_SUCCESS == code) {
                        toast(message);
                        if (status == HttpPorts.CLOSE_DEMAND_STATUS) {
                            BuyerDemand bd = myProductList.get(buyerDemandPosition);
                            bd.setStatus(Contants.DEMAND_REPLY_PUSH_STATUS_CLOSE);
                            adapter.notifyDataSetChanged();
                        } else if (status == HttpPorts.DELETE_DEMAND_STATUS) {
                            myProductList.remove(buyerDemandPosition);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }
}
