/*
 * Shows the user's color cards page by page from the server, lets them tick cards one by one or
 * all at once, delete one card after a confirm dialog, and pass the ticked cards on to
 * ChooseAddressActivity. onCreate registers a receiver, binds views and listeners, then schedules
 * the first load. searchData is the one request path for both pull-to-refresh (page 1 replaces the
 * list and adapter) and load-more (later pages are appended). currentPage, isRefreshing and
 * isLoadedAllDataFinish are shared by the scroll, footer, refresh and response callbacks, and
 * refreshSelectNumber keeps the select-all box, count text and next button in step with the items'
 * checked flags.
 */
package com.velvirex.buyer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.adapter.ColorCardCartListAdapter;
import com.velvirex.buyer.entity.ColorCardReply;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.MyAlertDialog;
import com.velvirex.buyer.other.RequestResultUtil;
import com.velvirex.buyer.other.TipContants;
import com.velvirex.buyer.util.DataParse;
import com.velvirex.buyer.util.TWActivity;
import com.velvirex.buyer.util.Utils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import la.velvirex.baibulibrary.util.CheckNetUtil;

import org.apache.http.Header;

/**
 * 色卡夹界面
 */
public class ColorCardCartActivity extends TWActivity {
    public static final String BROADCAST_CART_CHANGE = "broadcast_cart_change";

    private SwipeRefreshLayout swipeRefreshLayout;
    private List<ColorCardReply> myProductList = new ArrayList<>();
    private ListView pListView;
    private ColorCardCartListAdapter adapter;
    private CheckBox mCheckBox;
    private TextView mAllChooseTxt, mChooseNumTv;
    private CardView mChooseCardBtn;
    /**
     * currentPage is 1-based and is sent as "pn". pageSize is sent as "ps" and is also the size
     * that counts as a full page, which is what decides whether more pages may exist.
     */
    private int currentPage = 1;
    private int pageSize = 20;
    /**
     * Set by a request's onStart and cleared by its onFinish, so the scroll listener does not
     * start a second load while one is running.
     */
    private boolean isRefreshing = false;
    /**
     * Set when a later page comes back empty, which makes loadMore do nothing. The next request's
     * onStart clears it again.
     */
    private boolean isLoadedAllDataFinish = false;
    private View loadViewLayout;

    private View contentTipLayout; // 数据为空时显示的界面，包括加载失败
    private TextView contentTipTv;
    /**
     * When false, a select-all box that turns unchecked does not clear the items.
     * refreshSelectNumber sets it to false before unchecking the box for a partial selection, so
     * the cards the user ticked stay ticked.
     */
    private boolean isSupportCheck = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_card_cart_list);
        initialize();
        initializeViews();
        initializeListeners();
        firstLoadData();
    }

    /**
     * On "update_cart_list", removes every ticked card, updates the list and selection count, then
     * closes this screen.
     */
    BroadcastReceiver updateCartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "update_cart_list".equals(intent.getAction())) {
                // Walks backwards so that removing index i does not shift the indices still to be
                // visited. For example, with ticked cards at 1 and 2, removing 2 first leaves 1 in
                // place.
                for (int i = myProductList.size() - 1; i >= 0; i--) {
                    ColorCardReply ccReply = myProductList.get(i);
                    if (ccReply.isChecked()) {
                        myProductList.remove(i);
                    }
                }
                refreshList();
                finish();
            }
        }
    };

    /**
     * Pairs with the registration in initialize, so the receiver does not outlive the activity.
     */
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(updateCartReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // onOptionsItemSelected recognizes this item by its title string, so the two literals must
        // stay identical.
        menu.add("全部色卡").setTitle("全部色卡").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The cart item opens the full card list and consumes the event. Every other item goes to
        // the superclass, and the home button also triggers onBackPressed first.
        boolean isStart = true;
        CharSequence itemTitle = item.getTitle();
        if ("全部色卡".equals(itemTitle)) {
            Intent intent = new Intent(this, ColorCardListActivity.class);
            startActivity(intent);
        } else {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            }
            isStart = super.onOptionsItemSelected(item);
        }
        return isStart;
    }

    private void initialize() {
        IntentFilter cartListFilter = new IntentFilter();
        cartListFilter.addAction("update_cart_list");
        // Listens only for the action that the receiver checks for in onReceive.
        Utils.registerReceiver(this, updateCartReceiver, cartListFilter);
    }

    private void initializeViews() {
        setTitle("色卡夹");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(Contants.refreshColorScheme);
        pListView = (ListView) findViewById(R.id.listView);
        loadViewLayout = loadMoreItem();
        // While the footer is attached, the list has one row more than myProductList. The
        // item-click guard and the scroll threshold both count that extra row.
        pListView.addFooterView(loadViewLayout);
        initializeEmptyLayout();
        mCheckBox = (CheckBox) findViewById(R.id.all_choose_checkbox);
        mCheckBox.setClickable(true);
        mAllChooseTxt = (TextView) findViewById(R.id.all_choose_txt);
        mChooseNumTv = (TextView) findViewById(R.id.choose_card_num);
        mChooseCardBtn = (CardView) findViewById(R.id.choose_cards_btn);
        // Stays disabled until refreshSelectNumber sees at least one ticked card.
        mChooseCardBtn.setEnabled(false);
    }


    private void initializeListeners() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // Resetting to page 1 makes the response replace the list instead of appending to
                // it.
                currentPage = 1;
                searchData();
            }
        });

        pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the list size is the footer row, which is ignored here. With
                // 20 cards, the footer is position 20.
                if (position != myProductList.size()) {
                    ColorCardReply sellerReply = myProductList.get(position);
                    // 选中
                    sellerReply.setChecked(!sellerReply.isChecked());
                    adapter.notifyDataSetChanged();
                    refreshSelectNumber();
                }
            }
        });

        // 滚到到列表底端时加载更多数据
        pListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Loads more when scrolling stops within 10 rows of the end. For example,
                        // 20 rows plus the footer give a count of 21, so any last visible position
                        // above 10 triggers it. It is skipped while a request is running, or
                        // when fewer than one full page is loaded.
                        if (view.getLastVisiblePosition() + 10 > view.getCount() - 1) {
                            if (!isRefreshing && myProductList.size() >= pageSize) {
                                loadMore();
                            }
                        }
                        break;
                }

            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        loadViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the footer is subject to the same guards in loadMore as scrolling.
                loadMore();
            }
        });

        // 全选
        mCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A check always selects every card. An uncheck clears every card only when
                // isSupportCheck allows it, so an uncheck caused by a partial selection keeps that
                // selection.
                if (isSupportCheck || isChecked) {
                    setCheckStatus(isChecked);
                }
                // Runs after every change so the count and button match the items. The setChecked
                // calls inside refreshSelectNumber fire this listener again only if they change
                // the box's state.
                refreshSelectNumber();
            }
        });

        mAllChooseTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The label toggles the box, so it goes through the same listener as a direct tap.
                mCheckBox.setChecked(!mCheckBox.isChecked());
            }
        });

        // 选择色卡
        mChooseCardBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ColorCardCartActivity.this, ChooseAddressActivity.class);
                // Sends a new list holding only the ticked cards. It goes through the Serializable
                // extra, so each ColorCardReply must be serializable.
                intent.putExtra("color_card_intent_key", (ArrayList) getCCReplyList());
                startActivity(intent);
            }
        });
    }

    private void firstLoadData() {
        firstLoadData(500);
    }

    private void firstLoadData(int delayTime) {
        // With no network, only the tip is shown. Otherwise the refresh spinner appears after 100
        // ms and the request starts 500 ms after that.
        if (!CheckNetUtil.isNetworkAvailable(this)) {
            showAppMsgAlert(TipContants.network_disable);
            setTipContent(TipContants.network_disable);
            swipeRefreshLayout.setRefreshing(false);
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            searchData();
                        }
                    }, 500);
                }
            }, 100);
        }
    }

    private void initializeEmptyLayout() {
        contentTipLayout = findViewById(R.id.content_tip_layout);
        contentTipTv = (TextView) findViewById(R.id.textViewTipContent);
    }

    /**
     * 当加载列表为空时，提示相应的信息
     *
     * @param tipContent 为null时，则不显示提示信息,默认为null
     */
    private void setTipContent(String tipContent) {
        // A non-null tip fills the empty layout when there are no cards, or becomes an error toast
        // when cards are shown. A null tip hides the layout.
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

    private void searchData() {
        RequestParams params = new RequestParams();
        // Page number and page size, the same values that the response handling compares results
        // against.
        params.put("pn", currentPage);
        params.put("ps", pageSize);
        HttpClientUtil.post(this, "https://shop.example/api/invoke?v=4.1&exec=b.listCardCart", params, new MyAsyncHttpResponseHandler(this, null) {

            public void onSuccess(int httpStatus, Header[] headers, byte[] responseBody) {
                super.onSuccess(httpStatus, headers, responseBody);
                String content = new String(responseBody);
                int statusCode = getStatusCode(content);
                if (statusCode == Contants.REQUEST_STATUS_CODE_SUCCESS) {
                    // 请求完成结束后可以点击全选按钮
                    mCheckBox.setClickable(true);
                    List<ColorCardReply> results = new DataParse<ColorCardReply>(ColorCardReply.class).getDatas(content,
                            "cards");

                    // Page 1 replaces the whole list and builds a new adapter around it. A null
                    // result leaves the current list and adapter untouched.
                    if (currentPage == 1) {
                        if (results != null) {
                            myProductList.clear();
                            if (results.size() == 0) {
                                setTipContent("您还未索取任何色卡哦~");
                            }
                            // A short first page means nothing more to load, so the footer row is
                            // removed. For example, 12 results against a page size of 20.
                            if (results.size() < pageSize) {
                                pListView.removeFooterView(loadViewLayout);
                            }
                            myProductList.addAll(results);
                            adapter = new ColorCardCartListAdapter(ColorCardCartActivity.this, myProductList,
                                    new clickCheckListener());
                            pListView.setAdapter(adapter);
                            refreshSelectNumber();
                        }
                    } else {
                        // An empty later page marks the end and steps currentPage back, so the
                        // page that was just requested is requested again next time.
                        if (results == null || results.size() == 0) {
                            loadedAllDataFinish();
                            isLoadedAllDataFinish = true;
                            currentPage--;
                        } else {
                            myProductList.addAll(results);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // A non-success status also undoes the page increment that loadMore made,
                    // while page 1 is left as it is.
                    if (currentPage > 1) {
                        currentPage--;
                    }
                }
            }

            public void onStart() {
                super.onStart();
                // Every request clears the end-of-data flag, hides the empty tip and marks a
                // load in progress. Only later pages show the footer's loading text.
                isLoadedAllDataFinish = false;
                setTipContent(null);
                isRefreshing = true;
                if (currentPage > 1) {
                    setLoadingTv();
                }
            }

            public void onFailure(int httpStatus, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(httpStatus, headers, responseBody, error);
                // Only a failed later page updates the footer and undoes its page increment. Every
                // failure shows the error toast.
                if (currentPage > 1) {
                    loadedFinish();
                    currentPage--;
                }
                toastError("网络不给力或者服务端异常！");
            }

            public void onFinish() {
                super.onFinish();
                // Runs after success or failure alike, so the in-progress flag and the spinner are
                // always reset.
                isRefreshing = false;
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    public void loadMore() {
        // Pages only when at least one full page is loaded and the end has not been reached. For
        // example, 20 cards with a page size of 20 request page 2, while 19 cards request nothing.
        if ((myProductList.size() >= pageSize) && !isLoadedAllDataFinish) {
            if (!CheckNetUtil.isNetworkAvailable(this)) {
                showAppMsgAlert(TipContants.network_disable);
                loadedFinish();
            } else {
                // 加载更多
                currentPage++;
                searchData();
            }
        }
    }

    /**
     * Applies one state to every loaded card. The adapter may still be null before the first
     * successful load.
     */
    private void setCheckStatus(boolean checkStatus) {
        for (ColorCardReply ccReply : myProductList) {
            ccReply.setChecked(checkStatus);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a new list of the ticked cards in display order. It is never null.
     */
    private List<ColorCardReply> getCCReplyList() {
        List<ColorCardReply> list = new ArrayList<>();
        for (ColorCardReply ccReply : myProductList) {
            if (ccReply.isChecked()) {
                list.add(ccReply);
            }
        }
        return list;
    }

    public void refreshSelectNumber() {
        List<ColorCardReply> list = getCCReplyList();
        // There are three outcomes. With none ticked, or an empty list, the box is unchecked, the
        // count is 0 and the button is off. With some ticked, for example 2 of 5, the box is
        // unchecked without clearing and the count is 2. With all ticked, for example 5 of 5, the
        // box is checked and the count is 5.
        if ((list == null || list.size() == 0) || (list.size() != myProductList.size())) {
            if (list != null && list.size() > 0) {
                isSupportCheck = false;
                mCheckBox.setChecked(false);
                setCheckNum(list.size());
                setNextBtnClickable(true);
            } else {
                isSupportCheck = true;
                mCheckBox.setChecked(false);
                setCheckNum(0);
                setNextBtnClickable(false);
            }
        } else {
            isSupportCheck = true;
            mCheckBox.setChecked(true);
            setCheckNum(list.size());
            setCheckStatus(true);
            setNextBtnClickable(true);
        }
    }

    private void setCheckNum(int number) {
        // The count is inserted into HTML so that the number alone shows in a different color.
        mChooseNumTv.setText(Html.fromHtml("共选择<font color='#2196F3'>" + number + "</font>款色卡"));
    }

    private void setNextBtnClickable(boolean status) {
        // Changes the background along with the enabled state, so a disabled button also looks
        // disabled.
        if (status) {
            mChooseCardBtn.setEnabled(true);
            mChooseCardBtn.setCardBackgroundColor(getResources().getColor(R.color.app_primary_color));
        } else {
            mChooseCardBtn.setEnabled(false);
            mChooseCardBtn.setCardBackgroundColor(getResources().getColor(R.color.default_light_grey_color));
        }
    }

    /**
     * 对回复操作进行监听
     *
     */
    private class clickCheckListener implements ColorCardCartListAdapter.onReplyCheckListener {

        /**
         * Called by the adapter when a row's own check changes. It recomputes the selection
         * display.
         */
        @Override
        public void itemClick() {
            refreshSelectNumber();
        }

        @Override
        public void itemDelete(final int position) {
            // Deletion always goes through a confirm dialog first.
            deleteReplyDialog("您确定要删除该色卡吗？", position);
        }
    }

    private void deleteReplyDialog(String title, final int position) {
        MyAlertDialog.getConfirmDialog(this, title, new MyAlertDialog.AlertClickListener() {

            @Override
            public void confirm() {
                // Only confirm deletes. Cancel does nothing.
                deleteSelectColorCard(position);
            }

            @Override
            public void cancel() {
            }
        });
    }

    private void deleteSelectColorCard(final int position) {
        // Without a network, nothing is sent and the list stays unchanged.
        if (!CheckNetUtil.isNetworkAvailable(this)) {
            showAppMsgAlert(TipContants.network_disable);
            return;
        }
        // The position is the one captured when the delete was requested. It is used both to read
        // the card's reply id and to remove that card once the server succeeds.
        ColorCardReply ccReply = myProductList.get(position);
        int replyId = ccReply.getReply().getReplyId();

        RequestParams params = new RequestParams();
        params.put("rpid", replyId);
        HttpClientUtil.post(this, "https://shop.example/api/invoke?v=4.1&exec=b.deleteCardCart", params,
                new MyAsyncHttpResponseHandler(this, "正在删除中...") {
                    public void onSuccess(int httpStatus, Header[] headers, byte[] responseBody) {
                        super.onSuccess(httpStatus, headers, responseBody);
                        String content = new String(responseBody);
                        int statusCode = getStatusCode(content);
                        if (statusCode == Contants.REQUEST_STATUS_CODE_SUCCESS) {
                            toast("成功删除！");
                            // The card is removed locally only after the server reports success.
                            // The new total parsed from the response is then passed to
                            // FindbuActivity's broadcast helper.
                            myProductList.remove(position);
                            adapter.notifyDataSetChanged();
                            refreshList();
                            FindbuActivity.sendBroadcastUpdateColorCardNum(ColorCardCartActivity.this, RequestResultUtil.getCardTotal(content));
                        }
                    }

                    public void onFailure(int httpStatus, Header[] headers, byte[] responseBody, Throwable error) {
                        super.onFailure(httpStatus, headers, responseBody, error);
                        showAppMsgAlert(TipContants.network_or_server_disable);
                    }

                });
    }

    private void refreshList() {
        // An emptied list shows the empty tip instead of refreshing the adapter. The selection
        // display is recomputed in both cases.
        if (myProductList == null || myProductList.size() == 0) {
            setTipContent("您还未索取任何色卡哦~");
        } else {
            adapter.notifyDataSetChanged();
        }
        refreshSelectNumber();
    }

    private void showAppMsgAlert(String tip) {
        // Every alert in this screen is shown as an error toast.
        toastError(tip);
    }
}
