/*
 * Shows a paged product list that loads the first time the fragment is made visible, refreshes on
 * pull-down, and adds further pages when the user scrolls near the end or taps the footer. Every
 * request goes through searchData. It reads the shared currentPage to decide whether a response
 * replaces myProductList (page 1) or is appended to it. Callers raise currentPage before calling,
 * and the response callbacks lower it again when a later page fails or comes back empty.
 * isRefreshing covers each request from onStart to onFinish, so the scroll trigger does not start
 * a second request meanwhile.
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
import com.velvirex.buyer.activity.ProductDetailActivity;
import com.velvirex.buyer.adapter.TaoBuListAdapter;
import com.velvirex.buyer.entity.Product;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.HttpPorts;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.TipContants;
import com.velvirex.buyer.util.DataParse;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import la.velvirex.baibulibrary.util.CheckNetUtil;
import la.velvirex.baibulibrary.view.EmptyLayout;

import org.apache.http.Header;

public class TaoBuFragment extends BaseFragment {

    /**
     * Kept across onCreateView calls so the inflated list, its adapter and the loaded products
     * survive when the view is requested again; only the first call inflates and wires it.
     */
    private View rootView;
    private PullToRefreshListView pListView;
    private View loadViewLayout;
    private TaoBuListAdapter adapter;
    private View loadingLayout;
    /**
     * Set to true before the first load starts, so later show events never reload; a user refresh
     * goes through pull-down instead.
     */
    private boolean isLoaded = false;
    /**
     * The same list object is handed to every adapter, so it is modified in place and followed by
     * setAdapter or notifyDataSetChanged.
     */
    private List<Product> myProductList = new ArrayList<Product>();
    /**
     * One-based page to request next. It changes before a request, and the callbacks decrement it
     * after a later page fails, so it returns to the last page shown.
     */
    private int currentPage = 1;
    private int pageSize = 20;
    /**
     * True from a request's onStart until its onFinish; only the scroll trigger checks it.
     */
    private boolean isRefreshing = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (rootView != null) {
            // A View may have only one parent, so the cached view is detached from the container
            // it was last added to before it is returned for re-attachment.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_tao_bu, null);
            // Views must exist before listeners are attached, because initializeListeners uses the
            // pListView and loadViewLayout set by initializeViews.
            initialize();
            initializeViews();
            initializeListeners();
        }
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){//代表该 Fragment 正在被展示
            if (!isLoaded){//未加载过数据，查询之
                isLoaded = true;
                firstLoadData();
            }
        }
    }

    private void initialize(){

    }

    private void initializeViews(){
        pListView = (PullToRefreshListView) rootView.findViewById(R.id.listView);
        // Only pull-down refresh is enabled, so paging comes from the scroll listener and the
        // footer rather than from a pull-up gesture.
        pListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        loadViewLayout = loadMoreItem();
        pListView.getRefreshableView().addFooterView(loadViewLayout);
        initializeEmptyLayout();
        // Visible while the first page is requested, and hidden in every request's onFinish.
        loadingLayout = rootView.findViewById(R.id.view_loading_layout);
    }

    private void initializeListeners(){
        pListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 1 makes the success callback replace the list instead of appending
                // to it.
                currentPage = 1;
                searchData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                currentPage++;
                searchData();
            }
        });

        //设置listview滑到底部时，加载数据
        pListView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // getCount includes header and footer rows. Example: with 42 rows the last
                        // index is 41; if the last visible position is 32, then 42 > 41 and the
                        // next page is requested, but at 31 the test is 41 > 41 and nothing
                        // happens. The check runs only when scrolling comes to rest, not on every
                        // frame.
                        if(view.getLastVisiblePosition()+10>view.getCount()-1){//剩余的item还差十条就划到底部了
                            if(!isRefreshing){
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

        //listview的点击事件
        pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the list header, so positions shift down by one to index myProductList;
                // the footer then maps to index size and fails the bounds check.
                position = position - 1;//减去列表头部的item
                if (position < myProductList.size()) {
                    Product product = myProductList.get(position);
                    Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                    // The Product goes into the Intent as an extra, so Product has to be
                    // Serializable or Parcelable.
                    intent.putExtra("product_detail_key", product);
                    startActivity(intent);
                }
            }
        });

        //加载更多
        loadViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
    }

    private void firstLoadData(){
        // Uses a default delay of 500 ms before the first request.
        firstLoadData(500);
    }

    private void firstLoadData(int delayTime) {
        boolean isConnected = CheckNetUtil.isNetworkAvailable(getActivity());
        // When offline, no request is made; the error layout offers a retry through
        // errorAndEmptyClickListener.
        if (!isConnected) {//无网状态
            showAppMsgAlert(TipContants.network_disable);
            emptyLayout.showError();
            loadingLayout.setVisibility(View.GONE);
        } else {//有网络状态
            loadingLayout.setVisibility(View.VISIBLE);
            // A Handler created here posts to this thread's looper, so searchData runs on the main
            // thread after delayTime milliseconds.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    searchData();
                }
            }, delayTime);
        }
    }

    /**
     * 初始化 加载异常，无数据等 layout
     */
    private void initializeEmptyLayout(){
        emptyLayout = new EmptyLayout(getActivity(), pListView.getRefreshableView());
        // Both the error button and the empty button retry the same first load.
        emptyLayout.setErrorButtonClickListener(errorAndEmptyClickListener);
        emptyLayout.setErrorMessage(TipContants.network_disable);
        emptyLayout.setEmptyMessage("暂时没有任何数据~");
        emptyLayout.setEmptyButtonClickListener(errorAndEmptyClickListener);
    }

    /**
     * Field initializers run when the fragment is constructed, so this listener already exists
     * when initializeEmptyLayout registers it, even though it is declared later.
     */
    private View.OnClickListener errorAndEmptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes a pull-down indicator that may still be showing before the retry starts its
            // own loading view.
            if (pListView.isRefreshing()){
                pListView.onRefreshComplete();
            }
            firstLoadData(500);
        }
    };

    private void searchData() {
        // With nothing loaded yet, any request is treated as the first page. For example, a
        // loadMore that raised currentPage to 2 on an empty list still asks for page 1 and takes
        // the replace branch.
        if (myProductList != null && myProductList.size() == 0) {
            currentPage = 1;
        }
        RequestParams params = new RequestParams();
        params.put("pn", currentPage);
        params.put("ps", pageSize);
        // This overload adds the stored login parameters to params before posting.
        HttpClientUtil.post(getActivity(), HttpPorts.LIST_PRODUCTS,
                params, new MyAsyncHttpResponseHandler(getActivity(), null) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                        super.onSuccess(statusCode, headers, responseBytes);
                        // Decoded with the platform default charset.
                        String content = new String(responseBytes);
                        int status_code = getStatusCode(content);
                        if (status_code == Contants.REQUEST_STATUS_CODE_SUCCESS) {
                            // Parses the "products" array of the response into Product objects; a
                            // null result is handled in both branches below.
                            List<Product> resultList = new DataParse<Product>(Product.class).getDatas(content, "products");
                            if (currentPage == 1) {
                                // A null list on page 1 leaves the current list and adapter
                                // unchanged.
                                if (resultList != null) {
                                    if (resultList != null) {
                                        if (resultList.size() == 0) {
                                            // The empty layout is shown, but the list is still
                                            // cleared and a fresh adapter set below.
                                            emptyLayout.showEmpty();
                                        }
                                    }
                                    myProductList.clear();
                                    myProductList.addAll(resultList);
                                    adapter = new TaoBuListAdapter(getActivity(), myProductList);
                                    pListView.setAdapter(adapter);
                                }
                            } else {//加载更多
                                // A later page with no items ends paging. The page number goes
                                // back, so another attempt asks for the same page.
                                if (resultList == null || resultList.size() == 0) {
                                    showAppMsgCommon(TipContants.data_load_finish);
                                    loadedFinish();
                                    currentPage--;
                                } else {
                                    myProductList.addAll(resultList);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            // A non-success status shows no message, but a later page number is
                            // rolled back, as on failure.
                            if (currentPage > 1) {
                                currentPage = currentPage - 1;
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        isRefreshing = true;
                        // The footer loading text is used only for pages after the first; the
                        // first page uses loadingLayout.
                        if (currentPage > 1) {
                            setLoadingTv();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
                        super.onFailure(statusCode, headers, responseBytes,
                                error);
                        showAppMsgAlert(TipContants.network_or_server_disable);
                        // Page 1 keeps its number, so a retry asks for the first page again.
                        if (currentPage > 1) {
                            loadedFinish();
                            currentPage--;
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish follows both success and failure, so the flag, the pull
                        // indicator and the loading view are cleared however the request ended.
                        isRefreshing = false;
                        pListView.onRefreshComplete();
                        loadingLayout.setVisibility(View.GONE);
                    }
                });
    }


    /**
     * 加载更多
     */
    public void loadMore() {
        boolean isConnected = CheckNetUtil.isNetworkAvailable(getActivity());
        // When offline, currentPage is left unchanged and loadedFinish is called instead of making
        // a request.
        if (!isConnected) {//无网状态
            showAppMsgAlert(TipContants.network_disable);
            loadedFinish();
        } else {//有网络状态
            // Raised before the request; the callbacks lower it again if this page fails or comes
            // back empty.
            currentPage++;
            searchData();
        }
    }

    private void showAppMsgAlert(String msg) {
        // Null messages are dropped without showing anything.
        if (msg != null) {
            toastError(msg);
        }
    }

    private void showAppMsgCommon(String msg) {
        if (msg != null) {
            toast(msg);
        }
    }
}
