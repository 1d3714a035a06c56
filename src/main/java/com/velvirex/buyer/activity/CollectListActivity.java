/*
 * Shows the user's favourite products in a two-column staggered grid with pull-to-refresh and
 * paging. getData posts page currentPage with pageSize items per page. Page 1 replaces
 * myProductList, later pages are appended, and a page shorter than pageSize marks the end.
 * Reaching the bottom asks for the next page unless a request is in flight, everything is loaded,
 * or the list holds fewer than pageSize items. Products open through startActivityForResult, so an
 * unfavourite made in the detail screen removes that row on return.
 */
package com.velvirex.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velvirex.buyer.R;
import com.velvirex.buyer.entity.Product;
import com.velvirex.buyer.fragment.HomeFragmentIntermediary;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.HttpPorts;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.TipContants;
import com.velvirex.buyer.util.DataParse;
import com.velvirex.buyer.util.TWActivity;
import com.velvirex.buyer.view.headerfooterrecyclerview.OnRecyclerViewScrollListener;
import com.velvirex.buyer.view.headerfooterrecyclerview.RecyclerViewHeaderFooterAdapter;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

import la.velvirex.baibulibrary.util.CheckNetUtil;

/**
 * 我的收藏：收藏的产品，只有自己可见
 */
public class CollectListActivity extends TWActivity {
    /**
     * Matched in onActivityResult to recognise returns from ProductDetailActivity.
     */
    private static final int PRODUCT_DETAIL_REQUEST_CODE = 101;
    private RecyclerView gridView;
    private RecyclerViewHeaderFooterAdapter adapter;
    private List<Product> myProductList = new ArrayList<Product>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private View loadViewLayout;
    private View contentTipLayout;
    private TextView contentTipTv;
    /**
     * Page index starting at 1. It is reset to 1 on refresh, incremented before a load-more, and
     * stepped back if that load fails.
     */
    private int currentPage = 1;
    private int pageSize = 20;
    /**
     * True from a request's onStart until its onFinish; it stops onBottom from starting
     * overlapping page loads.
     */
    private boolean isRefreshing = false;
    /**
     * Set when a page returns fewer than pageSize items; cleared only when page 1 comes back full.
     */
    private boolean isLoadedAllDataFinish = false;
    /**
     * The load-more footer is added at most once in the activity's life; this flag stops a later
     * full first page from adding it again.
     */
    private boolean isFooterAdded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 与关注品种的产品列表相同的界面
        setContentView(R.layout.activity_enterprise_subscribe);
        setTitle("我的收藏");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(Contants.refreshColorScheme);
        gridView = (RecyclerView) findViewById(R.id.good_product_gridview);
        contentTipLayout = findViewById(R.id.content_tip_layout);
        contentTipTv = (TextView) findViewById(R.id.textViewTipContent);
        // The view is kept here and attached as a footer only after a first page comes back full.
        loadViewLayout = loadMoreItem();
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        adapter = new RecyclerViewHeaderFooterAdapter(layoutManager,
                new HomeFragmentIntermediary(this, myProductList, new HomeFragmentIntermediary.MyItemClickListener() {
                    @Override
                    public void onItemClick(View view, int postion) {
                        Intent intent = new Intent(CollectListActivity.this, ProductDetailActivity.class);
                        // The position travels to the detail screen and back, so the row can be
                        // removed without reloading.
                        intent.putExtra("product_detail_key", myProductList.get(postion));
                        intent.putExtra("clickPosition", postion);
                        startActivityForResult(intent, PRODUCT_DETAIL_REQUEST_CODE);
                    }
                }));
        gridView.setLayoutManager(layoutManager);
        gridView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from the first page; the success handler then clears the list
                // before refilling it.
                currentPage = 1;
                getData();
            }
        });
        gridView.addOnScrollListener(new OnRecyclerViewScrollListener() {
            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrollDown() {
            }

            @Override
            public void onBottom() {
                // The size check also blocks paging when the list is short. For example, with 20
                // per page and only 13 items, bottom hits do nothing.
                if (!isRefreshing && !isLoadedAllDataFinish && myProductList.size() >= pageSize) {
                    currentPage++;
                    getData();
                }
            }

            @Override
            public void onMoved(int distanceX, int distanceY) {
            }
        });
        swipeRefreshLayout.setRefreshing(true);
        getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 详情中取消了收藏，列表中去掉该产品
        if (requestCode == PRODUCT_DETAIL_REQUEST_CODE && resultCode == ProductDetailActivity.COLLECT_RESULT_CODE && data != null
                && !data.getBooleanExtra(ProductDetailActivity.IS_COLLECTED_KEY, true)) {
            int position = data.getIntExtra("clickPosition", -1);
            // The bounds check guards against the -1 default and against a list that has changed
            // since the detail screen opened.
            if (position >= 0 && position < myProductList.size()) {
                myProductList.remove(position);
                adapter.notifyDataSetChanged();
                if (myProductList.size() == 0) {
                    setTipContent("您还没有收藏产品");
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setTipContent(String tipContent) {
        contentTipLayout.setVisibility(tipContent == null ? View.GONE : View.VISIBLE);
        contentTipTv.setText(tipContent);
    }

    private void getData() {
        // Offline, only the spinner is stopped; the current list stays on screen.
        if (!CheckNetUtil.isNetworkAvailable(this)) {
            toastError(getString(R.string.network_disable));
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("pn", currentPage);
        params.put("ps", pageSize);
        HttpClientUtil.post(this, HttpPorts.LIST_FAVORITES, params, new MyAsyncHttpResponseHandler(this, null) {
            @Override
            public void onStart() {
                super.onStart();
                // Marked busy at the start so onBottom ignores further bottom hits until onFinish.
                isRefreshing = true;
                setTipContent(null);
                // Only loads past the first page switch the footer to its loading state through
                // setLoadingTv.
                if (currentPage > 1) {
                    setLoadingTv();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                String jsonMsg = new String(responseBody);
                // A non-success status returns before any change to the list; onFinish still
                // clears the busy flag.
                if (getStatusCode(jsonMsg) != Contants.REQUEST_STATUS_CODE_SUCCESS) {
                    return;
                }
                List<Product> resultList = new DataParse<Product>(Product.class).getDatas(jsonMsg, "products");
                // Page 1 replaces the list. With pageSize 20, a result of 20 items adds the footer
                // and leaves paging open, while a result of 5 marks everything loaded.
                if (currentPage == 1) {
                    myProductList.clear();
                    if (resultList.size() == 0) {
                        setTipContent("您还没有收藏产品");
                    } else if (resultList.size() >= pageSize && !isFooterAdded) {
                        isFooterAdded = true;
                        adapter.addFooter(loadViewLayout);
                    }
                    isLoadedAllDataFinish = resultList.size() < pageSize;
                } else if (resultList.size() < pageSize) {
                    isLoadedAllDataFinish = true;
                    loadedAllDataFinish();
                }
                // Appended after the branch so that the page-1 clear happens first.
                myProductList.addAll(resultList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // A failed later page rolls the counter back, so the next bottom hit retries the
                // same page; a failed first page shows the error tip instead.
                if (currentPage > 1) {
                    loadedFinish();
                    currentPage--;
                } else {
                    setTipContent(TipContants.network_or_server_disable);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                isRefreshing = false;
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }
}
