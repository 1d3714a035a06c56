/*
 * Shows a paged, pull-to-refresh list of sellers and opens a seller's detail screen when a row is
 * tapped. The first load starts when the fragment is first un-hidden, through onHiddenChanged, not
 * when its view is created. searchData posts the page number and page size, then replaces
 * sellerList and rebuilds the adapter for page 1, or appends for later pages. currentPage is
 * stepped back when a later page is empty, rejected or fails. Scrolling near the bottom or tapping
 * the footer calls loadMore, and isRefreshing keeps scrolling from starting a second request while
 * one is running.
 */
package com.velvirex.buyer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.activity.SellerInfoTabActivity;
import com.velvirex.buyer.adapter.FindShopListAdapter;
import com.velvirex.buyer.entity.Seller;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.TipContants;
import com.velvirex.buyer.util.DataParse;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.List;

import la.velvirex.baibulibrary.util.CheckNetUtil;
import la.velvirex.baibulibrary.view.EmptyLayout;

import org.apache.http.Header;

public class FindShopFragment extends BaseFragment {

    private View rootView;
    private View loadingLayout;
    private PullToRefreshListView pListView;
    private FindShopListAdapter adapter;
    /**
     * The same list instance backs each adapter built in searchData.
     */
    private List<Seller> sellerList = new ArrayList<>();
    private int currentPage = 1;
    private int pageSize = 20;
    /**
     * Set before the first load runs, so showing the fragment again never reloads; after a failed
     * first load, only the empty/error button retries.
     */
    private boolean isLoaded = false;
    private View loadViewLayout;
    /**
     * True from a request's onStart to its onFinish.
     */
    private boolean isRefreshing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused root is detached from any old parent before being returned again; only the
        // first call inflates it and wires up the listeners.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_find_shop, null);
            initialize();
            initializeViews();
            initializeListeners();
        }
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && !isLoaded) {
            isLoaded = true;
            firstLoadData();
        }
    }

    private void initialize() {
        // Clears any Crouton messages still queued when the view is first built.
        Crouton.cancelAllCroutons();
    }

    private void initializeViews() {
        pListView = (PullToRefreshListView) rootView.findViewById(R.id.listView);
        pListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        loadViewLayout = loadMoreItem();
        // The load-more footer is attached once here and stays, so row positions are offset by
        // both header and footer.
        pListView.getRefreshableView().addFooterView(loadViewLayout);

        initializeEmptyLayout();

        loadingLayout = rootView.findViewById(R.id.view_loading_layout);
    }

    private void initializeListeners() {
        pListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down always restarts at page 1, so the result replaces the list.
                currentPage = 1;
                searchData();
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

        // 进入商户详情
        pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header offset: list position 1 is seller index 0, and the footer's index equals
                // sellerList.size(), which the check excludes.
                position = position - 1;
                if (position < sellerList.size()) {
                    Seller seller = sellerList.get(position);
                    Intent intent = new Intent(getActivity(), SellerInfoTabActivity.class);
                    // The whole Seller object is passed as the extra.
                    intent.putExtra("seller_id_key", seller);
                    startActivity(intent);
                }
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
        firstLoadData(500);
    }

    /**
     * Without a network the error view is shown; otherwise the loading view appears and the
     * request starts after delayTime ms.
     */
    private void firstLoadData(int delayTime) {
        if (!CheckNetUtil.isNetworkAvailable(getActivity())) {
            showAppMsgAlert(TipContants.network_disable);
            emptyLayout.showError();

            loadingLayout.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.VISIBLE);

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    searchData();
                }
            }, delayTime);
        }
    }

    private void initializeEmptyLayout() {
        emptyLayout = new EmptyLayout(getActivity(), pListView.getRefreshableView());
        emptyLayout.setErrorButtonClickListener(errorAndEmptyClickListener);
        emptyLayout.setErrorMessage(TipContants.network_disable);
        emptyLayout.setEmptyMessage("暂时没有任何数据~");
        emptyLayout.setEmptyButtonClickListener(errorAndEmptyClickListener);
    }

    private View.OnClickListener errorAndEmptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ends any spinner still showing before retrying with a 500 ms delay.
            if (pListView.isRefreshing())
                pListView.onRefreshComplete();

            firstLoadData(500);
        }
    };

    private void searchData() {

        // An empty list forces page 1, so a load-more before any data arrives still asks for page
        // 1: loadMore raises the page to 2, and it is set back to 1 here.
        if (sellerList != null && sellerList.size() == 0) {
            currentPage = 1;
        }

        RequestParams params = new RequestParams();
        params.put("pn", currentPage);
        params.put("ps", pageSize);

        HttpClientUtil.post(getActivity(), "https://shop.example/api/invoke?v=4.1&exec=b.listSellers", params,
                new MyAsyncHttpResponseHandler(getActivity(), null) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);
                        String responseResult = new String(responseBody);

                        int code = getStatusCode(responseResult);

                        if (code == Contants.REQUEST_STATUS_CODE_SUCCESS) {
                            DataParse<Seller> dp = new DataParse<>(
                                    Seller.class);
                            List<Seller> resultList = dp.getDatas(responseResult, "sellers");

                            if (currentPage == 1) {
                                if (resultList != null) {
                                    // An empty first page shows the empty view, but the list and
                                    // adapter are still replaced.
                                    if (resultList != null && resultList.size() == 0) {
                                        emptyLayout.showEmpty();
                                    }

                                    sellerList.clear();
                                    sellerList.addAll(resultList);
                                    adapter = new FindShopListAdapter(getActivity(), sellerList);
                                    pListView.setAdapter(adapter);
                                }
                            } else {//加载更多
                                // A later page with no data shows a plain message, resets the
                                // footer and steps the page back, e.g. an empty page 4 returns
                                // currentPage to 3.
                                if (resultList == null || resultList.size() == 0) {
                                    showAppMsgCommon(TipContants.data_load_finish);
                                    loadedFinish();
                                    // page-1
                                    currentPage--;
                                } else {
                                    sellerList.addAll(resultList);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            // A non-success status only undoes the page raise; unlike the failure
                            // path, no message is shown.
                            if (currentPage > 1)
                                currentPage--;
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();

                        isRefreshing = true;
                        // Only later pages switch the footer to its loading text.
                        if (currentPage > 1) {
                            setLoadingTv();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        showAppMsgAlert(TipContants.network_or_server_disable);

                        // A failed later page resets the footer and steps the page back; page 1
                        // stays at 1.
                        if (currentPage > 1) {
                            loadedFinish();
                            currentPage--;
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after both success and failure, clearing the busy flag, ending the
                        // pull spinner and hiding the loading view.
                        isRefreshing = false;
                        pListView.onRefreshComplete();
                        loadingLayout.setVisibility(View.GONE);
                    }
                });
    }

    public void loadMore() {
        // There is no end-of-data check here; each call with a network raises currentPage and
        // requests that page.
        if (!CheckNetUtil.isNetworkAvailable(getActivity())) {
            //无网络
            showAppMsgAlert(TipContants.network_disable);
            loadedFinish();
        } else {
            //有网络
            currentPage++;
            searchData();
        }
    }

    private void showAppMsgAlert(String tip) {
        // Error-style toast for failures; showAppMsgCommon below uses the plain toast for the
        // end-of-data notice.
        if (tip != null)
            toastError(tip);
    }

    private void showAppMsgCommon(String tip) {
        if (tip != null)
            toast(tip);
    }

}
