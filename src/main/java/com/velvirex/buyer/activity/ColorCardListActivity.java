/*
 * Lists card orders a page at a time and opens the detail screen for the order that is tapped.
 * onCreate builds the views and listeners, then starts the first load. Pull-to-refresh resets to
 * page 1, and an idle scroll near the end or a tap on the footer calls loadMore for the next page.
 * searchData posts only the page number and page size. Its callbacks share currentPage,
 * isRefreshing and isLoadedAllDataFinish with the listeners, and they step currentPage back when a
 * later page fails or is empty. A tapped row's CardOrder travels to ColorCardDetailActivity as a
 * serializable extra under that activity's key.
 */
package com.velvirex.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.adapter.ColorCardListAdapter;
import com.velvirex.buyer.entity.CardOrder;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.TipContants;
import com.velvirex.buyer.util.DataParse;
import com.velvirex.buyer.util.TWActivity;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import la.velvirex.baibulibrary.util.CheckNetUtil;

import org.apache.http.Header;

public class ColorCardListActivity extends TWActivity{

    private ListView pListView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ColorCardListAdapter adapter;
    /**
     * Shared with the adapter. Page 1 replaces its contents and later pages append to it, so row
     * positions match the ListView positions.
     */
    private List<CardOrder> myProductList = new ArrayList<>();
    /**
     * 1-based page number, sent as pn. It is raised before a next-page request and lowered again
     * if that page fails or is empty.
     */
    private int currentPage = 1;
    private int pageSize = 20;
    private boolean isRefreshing = false;
    /**
     * Set once a later page comes back empty, which blocks loadMore. It is cleared by the next
     * request's onStart.
     */
    private boolean isLoadedAllDataFinish = false;

    private View loadViewLayout;
    private View contentTipLayout;
    private TextView contentTipTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_card_all_list);
        initialize();
        // The listeners attach to the list and footer that initializeViews creates, so this order
        // must be kept.
        initializeViews();
        initializeListeners();
        firstLoadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initialize(){

    }

    /**
     * initial views.
     */
    private void initializeViews(){
        setTitle("全部色卡");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(Contants.refreshColorScheme);//设置下拉刷新样式
        pListView = (ListView) findViewById(R.id.listView);
        loadViewLayout = loadMoreItem();
        // Added before the first response sets the adapter, as older ListView versions require for
        // footers.
        pListView.addFooterView(loadViewLayout);
        initializeEmptyLayout();
    }

    private void initializeListeners(){
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets paging; the success callback then swaps in a fresh first page.
                currentPage = 1;
                searchData();
            }
        });
        pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position equal to the list size is the footer row, so tapping the footer does
                // not open a detail screen.
                if (position != myProductList.size()) {
                    CardOrder cardOrder = myProductList.get(position);
                    Intent intent = new Intent(ColorCardListActivity.this,
                            ColorCardDetailActivity.class);
                    // The detail screen reads this key with getSerializableExtra, and it goes back
                    // at once if the key is missing.
                    intent.putExtra(ColorCardDetailActivity.REPLY_ID_POSITION_INTENT_KEY,cardOrder);
                    startActivity(intent);
                }
            }
        });
        pListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        // Example: 20 rows plus the footer gives a count of 21, so loading starts
                        // once the last visible position passes 10. The isRefreshing check keeps a
                        // second idle event from sending another request.
                        if (view.getLastVisiblePosition()+10 > view.getCount()-1&&!isRefreshing&&myProductList.size()>=pageSize) {
                            loadMore();
                        }
                        break;
                    case OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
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
     * first loading data.
     */
    private void firstLoadData() {
        firstLoadData(500);
    }

    /**
     * load data
     * @param delayTime
     */
    private void firstLoadData(int delayTime) {
        // Offline on first load: the empty list lets setTipContent show the network tip in the
        // empty layout and stop the spinner.
        if (!CheckNetUtil.isNetworkAvailable(this)) {
            showAppMsgAlert(TipContants.network_disable);
            setTipContent(TipContants.network_disable);
            swipeRefreshLayout.setRefreshing(false);
        } else {
            // Shows the spinner after 100 ms, then sends the request 500 ms later on the same
            // main-thread Handler.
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

    /**
     * initialize empty layout content.
     */
    private void initializeEmptyLayout(){
        contentTipLayout = findViewById(R.id.content_tip_layout);
        contentTipTv = (TextView) findViewById(R.id.textViewTipContent);
    }

    /**
     * set tip content
     */
    private void setTipContent(String tipContent) {
        // With no rows, non-null text goes into the empty layout; with rows, it becomes an error
        // toast. Null hides the layout.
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
        RequestParams mParams = new RequestParams();
        mParams.put("pn", currentPage);
        mParams.put("ps", pageSize);

        HttpClientUtil.post(ColorCardListActivity.this,
                "https://shop.example/api/invoke?v=4.1&exec=b.listCardOrder",
                mParams, new MyAsyncHttpResponseHandler(this, null) {
                    @Override
                    public void onSuccess(int httpStatus, Header[] headers, byte[] responseBody) {
                        super.onSuccess(httpStatus, headers, responseBody);
                        String content = new String(responseBody);
                        // The app-level status code is taken from the body; anything other than
                        // success is handled in the final else.
                        int statusCode = getStatusCode(content);
                        if (statusCode == Contants.REQUEST_STATUS_CODE_SUCCESS) {
                            List<CardOrder> resultList = new DataParse<CardOrder>(CardOrder.class)
                                    .getDatas(content, "cards");
                            if (currentPage == 1) {
                                // A null first page keeps the previous rows and adapter.
                                if (resultList != null) {
                                    if (resultList.size() == 0) {
                                        setTipContent("您还未提交任何色卡哦~");
                                    }
                                    // Fewer rows than pageSize on page 1 means nothing more to
                                    // load, so the footer is removed for good.
                                    if (resultList.size() < pageSize) {
                                        pListView.removeFooterView(loadViewLayout);
                                    }
                                    myProductList.clear();
                                    myProductList.addAll(resultList);
                                    adapter = new ColorCardListAdapter(ColorCardListActivity.this,
                                            myProductList);
                                    pListView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                }
                            } else if (resultList == null || resultList.size() == 0) {
                                loadedAllDataFinish();
                                isLoadedAllDataFinish = true;
                                currentPage--;
                            } else {
                                myProductList.addAll(resultList);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // Undoes the increment from loadMore so a retry asks for the same
                            // page.
                            if (currentPage > 1) {
                                currentPage--;
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Cleared on every request so a refresh reopens paging that an earlier
                        // empty page had closed.
                        isLoadedAllDataFinish = false;
                        setTipContent(null);
                        isRefreshing = true;
                        // Only next-page requests switch the footer to its loading state through
                        // the inherited setLoadingTv.
                        if (currentPage > 1) {
                            setLoadingTv();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        // A failed later page calls loadedFinish and undoes its increment. Page 1
                        // failures only toast.
                        if (currentPage > 1) {
                            loadedFinish();
                            currentPage--;
                        }
                        toastError("网络不给力或者服务端异常！");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after both outcomes, releasing the scroll trigger and hiding the
                        // spinner.
                        isRefreshing = false;
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }


    /**
     * load the next page of data.
     */
    public void loadMore() {
        // Requires a full page already shown and no earlier empty page. The network check runs
        // before currentPage changes, so going offline leaves the page number as it was.
        if (myProductList.size() >= pageSize && !isLoadedAllDataFinish) {
            if (!CheckNetUtil.isNetworkAvailable(this)) {
                showAppMsgAlert(TipContants.network_disable);
                loadedFinish();
            } else {
                currentPage++;
                searchData();
            }
        }
    }

    private void showAppMsgAlert(String tip) {
        toastError(tip);
    }
}
