/*
 * Shows a paged, pull-to-refresh list of seller replies for one buyer demand, whose id comes from
 * the fragment arguments. onCreateView builds the view once and keeps it for reuse, and
 * onActivityCreated starts the first load. searchData then posts the page number, demand id and
 * page size, and either replaces the list (page 1) or appends to it (later pages). currentPage,
 * isRefreshing, isFirstLoad and isLoadedAllDataFinish are shared by the scroll, click and refresh
 * listeners and the HTTP callbacks, which step currentPage back when a later page fails or comes
 * back empty. A broadcast receiver, registered in initialize and unregistered in onDestroy, marks
 * a reply as ordered by its list position.
 */
package com.velvirex.buyer.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.activity.ReplyDetailActivity2;
import com.velvirex.buyer.adapter.DemandReplyListAdapter2;
import com.velvirex.buyer.entity.SellerReply;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.TipContants;
import com.velvirex.buyer.util.DataParse;
import com.velvirex.buyer.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import la.velvirex.baibulibrary.util.CheckNetUtil;
import la.velvirex.baibulibrary.view.EmptyLayout;

import org.apache.http.Header;

public class FindBuDetailReplyFragment extends BaseFragment {

    /**
     * Read from the arguments in initialize and sent as "bdid" with every request.
     */
    public int buyerDeamndId;

    /**
     * newInstance stores the int through putSerializable, and initialize reads it back with
     * getInt.
     */
    public static final String BUYER_DEMAND_ID = "buyer_demand_id";
    /**
     * Carries the list index of the opened reply, both to the detail activity and back in the
     * "update_reply_list" broadcast.
     */
    public static final String REPLY_ID_POSITION_INTENT_KEY = "reply_id_position_intent_key";

    private View rootView;
    private View loadingLayout;
    private PullToRefreshListView pListView;
    private Context mContext;
    private DemandReplyListAdapter2 adapter;
    /**
     * The same list instance is handed to each new adapter, so an append followed by
     * notifyDataSetChanged is enough to show new rows.
     */
    private List<SellerReply> replyList = new ArrayList<>();
    /**
     * Page numbers start at 1; the number is raised before a load-more request and lowered again
     * when that request fails or returns nothing.
     */
    private int currentPage = 1;
    /**
     * Also serves as a threshold: more pages are requested only once at least this many rows are
     * loaded.
     */
    private int pageSize = 20;
    private View loadViewLayout;
    /**
     * True between a request's onStart and onFinish; while set, scrolling does not start another
     * load.
     */
    private boolean isRefreshing = false;
    /**
     * Cleared in onFinish of the first request; it picks between a direct fetch and a delayed
     * pull-to-refresh in firstLoadData, and gates the full-screen loading view.
     */
    private boolean isFirstLoad = true;
    /**
     * Set when a later page comes back empty, which stops loadMore; onStart of the next request
     * clears it, so a pull-down refresh enables paging again.
     */
    private boolean isLoadedAllDataFinish = false;

    public static FindBuDetailReplyFragment newInstance(int bdId) {
        FindBuDetailReplyFragment f = new FindBuDetailReplyFragment();
        Bundle b = new Bundle();
        b.putSerializable(BUYER_DEMAND_ID, bdId);
        f.setArguments(b);
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a recreated view the cached root is detached from its old parent and returned,
        // keeping its adapter and listeners; only the first call inflates and wires things up.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            parent.removeView(rootView);
        } else {
            rootView = inflater.inflate(R.layout.fragment_find_bu_reply, null);
            // Order matters: initialize sets mContext, initializeViews needs it for EmptyLayout,
            // and initializeListeners needs the footer view that initializeViews creates.
            initialize();
            initializeViews();
            initializeListeners();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs each time the activity is created; once the first request has finished, this reload
        // goes through the delayed refresh path.
        firstLoadData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Used for requests, receiver registration and intents; onDestroy unregisters against this
        // same context.
        mContext = activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext.unregisterReceiver(updateReplyStatus);
    }

    private void initialize() {
        buyerDeamndId = getArguments().getInt(BUYER_DEMAND_ID);
        // Fallback in case onAttach has not stored a context yet.
        if (mContext == null)
            mContext = getActivity();

        IntentFilter updateReplyListIntentFilter = new IntentFilter();
        updateReplyListIntentFilter.addAction("update_reply_list");
        Utils.registerReceiver(mContext, updateReplyStatus, updateReplyListIntentFilter);
    }

    private void initializeViews() {
        pListView = (PullToRefreshListView) rootView.findViewById(R.id.listView);
        // With only PULL_FROM_START, paging comes from the scroll listener and the footer, not
        // from a pull-up gesture.
        pListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // The footer is not attached here; searchData adds it only when a full first page arrives.
        loadViewLayout = loadMoreItem();

        initializeEmptyLayout();

        loadingLayout = rootView.findViewById(R.id.view_loading_layout);
    }

    private void initializeListeners() {
        pListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Going back to page 1 makes onSuccess replace the list instead of appending.
                currentPage = 1;
                searchData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                currentPage++;
                searchData();
            }
        });

        // 进入回复详情
        pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            //head_view 也在listview里面，得减1
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: a tap on the first reply arrives as position 1 and becomes index 0,
                // while an index equal to replyList.size() is the load-more footer and is skipped.
                position = position - 1;
                if (position != replyList.size()) {//排除掉加载更多
                    //修改数组bean里的值
                    SellerReply sellerReply = replyList.get(position);
                    // The reply is marked read in the local list and redrawn before the detail
                    // screen opens.
                    sellerReply.setReadStatus(1);//设置已读
                    adapter.notifyDataSetChanged();
                    Intent intent = new Intent(mContext, ReplyDetailActivity2.class);
                    intent.putExtra("reply_detail_key", sellerReply);
                    // The index is sent along so the detail screen can return it in the update
                    // broadcast.
                    intent.putExtra(REPLY_ID_POSITION_INTENT_KEY, position);
                    startActivity(intent);
                }
            }
        });

        pListView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 判断是否滚动到底部
                        if (view.getLastVisiblePosition() + 10 > view.getCount() - 1) {
                            if (!isRefreshing) {
                                // A list shorter than one page means the first page was already
                                // the last.
                                if (replyList.size() >= pageSize)
                                    loadMore();
                            }
                        }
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
    }

    private void firstLoadData() {
        // Uses a 500 ms delay for the refresh path.
        firstLoadData(500);
    }

    private void firstLoadData(int delayTime) {
        // Without a network no request is made; the error view is shown and the loading view
        // hidden.
        if (!CheckNetUtil.isNetworkAvailable(mContext)) {
            showAppMsgAlert(TipContants.network_disable);
            emptyLayout.showError();
            loadingLayout.setVisibility(View.GONE);
            return;
        }

        // The first load requests at once; later ones wait delayTime ms, end any refresh still on
        // screen, and start a new one programmatically.
        if (isFirstLoad) {
            searchData();
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (pListView.isRefreshing())
                        pListView.onRefreshComplete();
                    pListView.setRefreshing();
                }
            }, delayTime);
        }
    }

    private void initializeEmptyLayout() {
        // The empty and error views wrap the inner ListView, and both of their buttons retry
        // through firstLoadData(50).
        emptyLayout = new EmptyLayout(mContext, pListView.getRefreshableView());
        emptyLayout.setErrorButtonClickListener(errorAndEmptyClickListener);
        emptyLayout.setErrorMessage(TipContants.network_disable);
        emptyLayout.setEmptyMessage("暂无商户接单，请耐心等待~");
        emptyLayout.setEmptyButtonClickListener(errorAndEmptyClickListener);
    }

    private View.OnClickListener errorAndEmptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            firstLoadData(50);
        }
    };

    private void searchData() {

        RequestParams params = new RequestParams();
        params.put("pn", currentPage);
        params.put("bdid", buyerDeamndId);
        params.put("ps", pageSize);

        HttpClientUtil.post(mContext, "https://shop.example/api/invoke?v=4.1&exec=b.listReplies", params,
                new MyAsyncHttpResponseHandler(mContext, null) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);
                        // Decoded with the platform default charset before the status code and
                        // message are read from it.
                        String responseResult = new String(responseBody);

                        int code = getStatusCode(responseResult);
                        String msg = getStatusMessage(responseResult);

                        if (code == Contants.REQUEST_STATUS_CODE_SUCCESS) {
                            DataParse<SellerReply> dp = new DataParse<>(SellerReply.class);
                            List<SellerReply> resultList = dp.getDatas(responseResult, "sellerReplies");

                            // Page 1 replaces the rows; a null result leaves the current rows and
                            // adapter as they were.
                            if (currentPage == 1) {
                                if (resultList != null) {
                                    if (resultList.size() == 0) {
                                        emptyLayout.showEmpty();
                                    } else {
                                        try {
                                            // A short page means there is nothing further, so the
                                            // footer goes; for a full page it is removed and then
                                            // re-added so only one copy remains. Exceptions from
                                            // these footer calls are swallowed.
                                            if (resultList.size() < pageSize) {
                                                pListView.getRefreshableView().removeFooterView(loadViewLayout);
                                            } else {
                                                pListView.getRefreshableView().removeFooterView(loadViewLayout);
                                                pListView.getRefreshableView().addFooterView(loadViewLayout);
                                            }
                                        } catch (Exception e) {

                                        }
                                    }

                                    replyList.clear();
                                    replyList.addAll(resultList);
                                    // A fresh adapter is built on every page-1 load.
                                    adapter = new DemandReplyListAdapter2(mContext, replyList);
                                    pListView.setAdapter(adapter);
                                }
                            } else {//加载更多
                                if (resultList != null && resultList.size() != 0) {
                                    replyList.addAll(resultList);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    showAppMsgAlert(TipContants.data_load_finish);
                                    loadedAllDataFinish();

                                    // Blocks loadMore until the next request starts, and steps
                                    // back to the last page that had data, e.g. page 3 comes back
                                    // empty, so currentPage returns to 2.
                                    isLoadedAllDataFinish = true;
                                    // page-1
                                    currentPage--;
                                }
                            }
                        } else {
                            // On a failure status the page raise is undone without going below 1,
                            // and the server message is shown.
                            if (currentPage > 1)
                                currentPage--;

                            showAppMsgAlert(msg);
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        isLoadedAllDataFinish = false;
                        isRefreshing = true;
                        // Later pages show loading text in the footer; page 1 shows the full
                        // loading view only on the first load with no rows yet.
                        if (currentPage > 1) {
                            setLoadingTv();
                        } else {
                            if (replyList == null || replyList.size() == 0)
                                if (isFirstLoad)
                                    loadingLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        showAppMsgAlert(TipContants.network_or_server_disable);

                        // A failed later page resets the footer and steps the page back; a failed
                        // page 1 only shows the message.
                        if (currentPage > 1) {
                            loadedFinish();
                            currentPage--;
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after both success and failure, so the busy flag, refresh spinner
                        // and loading view are always reset here.
                        isRefreshing = false;
                        pListView.onRefreshComplete();

                        isFirstLoad = false;

                        loadingLayout.setVisibility(View.GONE);
                    }
                });
    }

    public void loadMore() {
        // Requires a full first page and no end-of-data mark; otherwise the call does nothing.
        if (replyList.size() >= pageSize && !isLoadedAllDataFinish) {
            if (!CheckNetUtil.isNetworkAvailable(mContext)) {
                //无网络
                showAppMsgAlert(TipContants.network_disable);
                // Without a network the footer is reset and currentPage is left unchanged.
                loadedFinish();
            } else {
                //有网络
                currentPage++;
                searchData();
            }
        }
    }

    private void showAppMsgAlert(String tip) {
        // Does nothing before a context is set or when no message is given.
        if (mContext != null && tip != null)
            toastError(tip);
    }

    BroadcastReceiver updateReplyStatus = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("update_reply_list".equals(action)) {
                if (intent.hasExtra(REPLY_ID_POSITION_INTENT_KEY)) {
                    int selectNum = intent.getIntExtra(REPLY_ID_POSITION_INTENT_KEY, -1);
                    // Indexes outside the current list, including the -1 default, are ignored.
                    if (selectNum >= 0 && selectNum < replyList.size()) {
                        //改变该条位置为已下单
                        replyList.get(selectNum).setOrder(true);
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };
}
