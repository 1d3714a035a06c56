/*
 * Shows the replies for one card order, a page at a time, with a four-step progress bar for that
 * order's mailing status. onCreate reads the order from the intent, builds the views and
 * listeners, then starts the first load. Pull-to-refresh resets to page 1, while an idle scroll
 * near the end or a tap on the footer asks loadMore for the next page. searchData posts the page
 * number, the page size and the order's two ids. Its callbacks share currentPage, isRefreshing and
 * isLoadedAllDataFinish with the listeners, and they step currentPage back when a later page fails
 * or comes back empty. Each successful reply also moves the step bar to match the response's post
 * section.
 */
package com.velvirex.buyer.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.anton46.stepsview.StepsView;
import com.velvirex.buyer.R;
import com.velvirex.buyer.adapter.ColorCardDetailListAdapter;
import com.velvirex.buyer.entity.CardOrder;
import com.velvirex.buyer.entity.CartReply;
import com.velvirex.buyer.entity.PostInfo;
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

public class ColorCardDetailActivity extends TWActivity{
    /**
     * INTENT KEY of the card order to show.
     */
    public static final String REPLY_ID_POSITION_INTENT_KEY = "reply_id_position_intent_key";

    /**
     * Filled only when the intent carries the key, and searchData reads its buyer demand id and
     * order id for every request.
     */
    public CardOrder mCardOrder;

    private ListView pListView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ColorCardDetailListAdapter adapter;
    /**
     * Backing list handed to each adapter. Page 1 clears and refills this same instance, and later
     * pages append to it.
     */
    private List<CartReply> myProductList = new ArrayList<>();
    /**
     * 1-based page sent as pn. loadMore raises it before asking, and the callbacks lower it again
     * when that page fails or is empty, so it returns to the last page that loaded.
     */
    private int currentPage = 1;
    /**
     * Sent as ps. Paging only starts once the list holds at least this many rows, and a shorter
     * first page removes the footer.
     */
    private int pageSize = 20;
    /**
     * True from onStart until onFinish of a request, so an idle scroll does not start a second
     * request while one is running.
     */
    private boolean isRefreshing = false;
    /**
     * Set when a later page returns no rows, which makes loadMore stop. The next request's onStart
     * clears it, so a refresh lets paging resume.
     */
    private boolean isLoadedAllDataFinish = false;

    private View loadViewLayout;
    private View contentTipLayout;
    private TextView contentTipTv;

    private LinearLayout bottomLayout;
    private StepsView stepsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_card_detail);
        // initialize must run first so the order is set before any request is made. The listeners
        // need the list and the footer that initializeViews creates.
        initialize();
        initializeViews();
        initializeListeners();
        firstLoadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled in initializeViews behaves like the back key.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initialize(){
        if (getIntent().hasExtra(REPLY_ID_POSITION_INTENT_KEY)){
            mCardOrder = (CardOrder) getIntent().getSerializableExtra(REPLY_ID_POSITION_INTENT_KEY);
        }else{
            toast("色卡信息为空，请重试!");
            onBackPressed();
        }
    }

    /**
     * initial views.
     */
    private void initializeViews(){
        setTitle("色卡进度");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(Contants.refreshColorScheme);//设置下拉刷新样式
        pListView = (ListView) findViewById(R.id.listView);
        // The footer is added before any adapter exists, because setAdapter only runs in the first
        // page's response, and older ListView versions need footers added before setAdapter.
        loadViewLayout = loadMoreItem();
        pListView.addFooterView(loadViewLayout);
        initializeEmptyLayout();
        initializeStatusLayout();
    }

    /**
     * initial color card status layout.
     */
    private void initializeStatusLayout(){
        bottomLayout = (LinearLayout)findViewById(R.id.color_card_status_bottom_layout);
        String[] labels = {"已索取", "等待邮寄", "已邮寄", "已完成"};
        stepsView = (StepsView) findViewById(R.id.stepsView);
        // Starts with step 1 marked until the first response calls setColorCardStatus with the
        // real status.
        stepsView.setCompletedPosition(1).setLabels(labels)
                .setBarColorIndicator(getResources().getColor(R.color.bg_gray))
                .setProgressColorIndicator(getResources().getColor(R.color.color_card_arrive_color))
                .setLabelColorIndicator(getResources().getColor(R.color.color_card_arrive_color))
                .drawView();
    }

    private void initializeListeners(){
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The success callback treats page 1 as a full reload: it clears and replaces the
                // rows.
                currentPage = 1;
                searchData();
            }
        });
        pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // With no header rows, the position equal to the list size is the footer, so only
                // data rows pass this check.
                if (pos != myProductList.size()) {
                    CartReply reply = myProductList.get(pos);
                }
            }
        });
        pListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        // With 20 rows plus the footer, getCount is 21, so the condition holds
                        // once the last visible position exceeds 10, that is, once the 12th row is
                        // on screen.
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
        // The list is still empty here, so setTipContent puts the message in the empty layout, and
        // showAppMsgAlert also toasts it.
        if (!CheckNetUtil.isNetworkAvailable(this)) {
            showAppMsgAlert(TipContants.network_disable);
            setTipContent(TipContants.network_disable);
            swipeRefreshLayout.setRefreshing(false);
        } else {
            // Shows the refresh spinner after 100 ms and sends the request 500 ms later. Both
            // steps run on the thread that created the Handler, which is the main thread during
            // onCreate.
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
        // Non-null text fills the empty layout while there are no rows; otherwise it is shown as
        // an error toast so the rows stay visible. Null hides the layout, which every request's
        // onStart does.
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
        mParams.put("bdid", mCardOrder.getBuyerDemandId());
        mParams.put("orderId", mCardOrder.getOrderId());
        mParams.put("ps", pageSize);

        HttpClientUtil.post(ColorCardDetailActivity.this,
                "https://shop.example/api/invoke?v=4.1&exec=b.detailCardOrder",
                mParams, new MyAsyncHttpResponseHandler(this, null) {
                    @Override
                    public void onSuccess(int httpStatus, Header[] headers, byte[] responseBody) {
                        super.onSuccess(httpStatus, headers, responseBody);
                        String content = new String(responseBody);
                        // The app-level status comes from the response body and is checked
                        // separately from the HTTP status.
                        int statusCode = getStatusCode(content);
                        if (statusCode == Contants.REQUEST_STATUS_CODE_SUCCESS) {
                            List<CartReply> resultList = new DataParse<CartReply>(CartReply.class)
                                    .getDatas(content, "cards");
                            PostInfo postInfo = new DataParse<PostInfo>(PostInfo.class).
                                    getData(content, "post");
                            // With no post section the bar is hidden through the -1 case of
                            // setColorCardStatus.
                            if (postInfo == null) {
                                //post is null, show nothing.
                                setColorCardStatus(-1);
                            } else {
                                setColorCardStatus(postInfo.getPostStatus());
                            }
                            if (currentPage == 1) {
                                // A null list on page 1 leaves the old rows and adapter untouched.
                                if (resultList != null) {
                                    // Clearing before the empty check lets setTipContent see zero
                                    // rows and show the empty layout instead of a toast.
                                    myProductList.clear();
                                    if (resultList.size() == 0) {
                                        setTipContent("加载数据为空");
                                    }
                                    // A short first page means there is no next page. The footer
                                    // is removed and is not added back anywhere in this class.
                                    if (resultList.size() < pageSize) {
                                        pListView.removeFooterView(loadViewLayout);
                                    }
                                    myProductList.addAll(resultList);
                                    // A new adapter is built on every page-1 load, over the same
                                    // list instance.
                                    adapter = new ColorCardDetailListAdapter(ColorCardDetailActivity.this,
                                            myProductList);
                                    pListView.setAdapter(adapter);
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
                            // A non-success status on a later page undoes the increment from
                            // loadMore, so the next attempt asks for the same page again.
                            if (currentPage > 1) {
                                currentPage--;
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Runs before every request, including refreshes, so a finished list can
                        // page again after pull-to-refresh.
                        isLoadedAllDataFinish = false;
                        setTipContent(null);
                        isRefreshing = true;
                        // Only later pages call the inherited setLoadingTv; the first page relies
                        // on the swipe spinner.
                        if (currentPage > 1) {
                            setLoadingTv();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        // Page 1 keeps its number on failure, while a later page undoes its
                        // increment and calls the inherited loadedFinish.
                        if (currentPage > 1) {
                            loadedFinish();
                            currentPage--;
                        }
                        toastError("网络不给力或者服务端异常！");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after success and after failure alike, so the scroll trigger is
                        // released and the spinner stops either way.
                        isRefreshing = false;
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * load the next page of data.
     */
    public void loadMore() {
        // Needs at least one full page already loaded and no earlier empty page. For example, 15
        // rows after page 1 never triggers a second request.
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

    /**
     * Values 0, 1 and 2 map to those steps, and 3 or more stays on the last step. -1 hides the
     * bar. Any other negative value shows the bar but keeps the step it already had.
     */
    public void setColorCardStatus(int postStatus){
        if (postStatus==-1){
            bottomLayout.setVisibility(View.GONE);
        }else{
            bottomLayout.setVisibility(View.VISIBLE);
            if (postStatus == 0){
                stepsView.setCompletedPosition(0);
            }else if (postStatus == 1){
                stepsView.setCompletedPosition(1);
            } else if (postStatus == 2){
                stepsView.setCompletedPosition(2);
            } else if (postStatus >= 3){
                stepsView.setCompletedPosition(3);
            }
            // the setter does not repaint the steps
            stepsView.drawView();
        }
    }

    /**
     * Null tips are skipped, so no empty toast is shown.
     */
    private void showAppMsgAlert(String tip) {
        if (tip != null) {
            toastError(tip);
        }
    }
}
