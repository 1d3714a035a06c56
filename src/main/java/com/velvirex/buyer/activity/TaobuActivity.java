/*
 * Shows a two-column staggered grid of products loaded page by page from a remote list endpoint,
 * filtered by a category index, a keyword and a sort index picked from dialogs. Each filter change
 * empties the list, installs a fresh adapter and starts a delayed first-page load. Pull-to-refresh
 * reloads page one, and reaching the bottom or tapping the footer asks for the next page.
 * searchData is the single request path: it builds its parameters from the shared filter fields
 * and currentPage, and its callbacks update isRefreshing, isLoadedAllDataFinish and currentPage,
 * stepping the page back when a later page fails or comes back empty.
 */
package com.velvirex.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velvirex.buyer.R;
import com.velvirex.buyer.entity.Product;
import com.velvirex.buyer.fragment.HomeFragmentIntermediary;
import com.velvirex.buyer.http.OkHttpClientUtil;
import com.velvirex.buyer.http.OkHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.TipContants;
import com.velvirex.buyer.util.DataParse;
import com.velvirex.buyer.util.TWActivity;
import com.velvirex.buyer.view.headerfooterrecyclerview.OnRecyclerViewScrollListener;
import com.velvirex.buyer.view.headerfooterrecyclerview.RecyclerViewHeaderFooterAdapter;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import la.velvirex.baibulibrary.util.CheckNetUtil;

import org.json.JSONArray;
import org.json.JSONObject;

//好货大全
public class TaobuActivity extends TWActivity {
    private LinearLayout selectLayout;
    private View leibieSelect;
    private View pinzhongSelect;
    /**
     * The arrow inside the variety selector; it is shown only after getKeywords has built the
     * keyword choices.
     */
    private ImageView pingzhongArrow;
    private View sortSelect;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    /**
     * Null means no category filter; searchData then sends an empty string as stid.
     */
    private String stidParam = null;//分类参数
    private String keyParam = null;//品种
    /**
     * Holds the position of the chosen sort item as a string, starting at "0" for the first entry.
     */
    private String orderByParam = "0";//排序规则
    /**
     * The same list instance is shared with every HomeFragmentIntermediary created here, so it is
     * always cleared and refilled in place rather than replaced.
     */
    private List<Product> myProductList = new ArrayList<Product>();
    private RecyclerViewHeaderFooterAdapter adapter;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    private View loadViewLayout;
    /**
     * One-based page number sent as pn. It is raised before a next-page request and lowered again
     * when that request fails or returns nothing.
     */
    private int currentPage = 1;
    /**
     * Sent as ps. It is also the threshold for paging: a list holding fewer items than this is
     * treated as the last page, so loadMore and onBottom do nothing.
     */
    private int pageSize = 20;
    /**
     * True from onBefore to onAfter of a request; while set, onBottom starts no further load.
     */
    private boolean isRefreshing = false;
    /**
     * Set when a page returns fewer than pageSize items or a later page is empty; loadMore then
     * stops asking for pages.
     */
    private boolean isLoadedAllDataFinish = false;
    /**
     * Index 0 is the "all varieties" entry. It stays null until a first page has been parsed, and
     * until then the variety dialog does not open.
     */
    private String[] pingzhongArrs;
    /**
     * Replaced by a millisecond timestamp on each filter change, sent with every request and
     * compared in isSameRequest before a response is applied.
     */
    private String mMyRequestTime = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tao_bu);

        // Views must exist before listeners are attached, and firstLoadData uses
        // swipeRefreshLayout, so this order is required.
        initialize();
        initializeViews();
        initializeListeners();
        firstLoadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item gets no id, so onOptionsItemSelected recognises it by its title; both strings
        // must stay equal.
        menu.add("搜索").setTitle("搜索").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        final CharSequence itemTitle = item.getTitle();

        if ("搜索".equals(itemTitle)) {
            Intent intent = new Intent(TaobuActivity.this, SearchTaoBuActivity.class);
            startActivity(intent);

            flag = true;
        } else {
            // The up arrow is routed to onBackPressed and is then still passed on to the
            // superclass.
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            }

            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    private void initialize() {
    }

    private void initializeViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle("好货大全");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        selectLayout = (LinearLayout)findViewById(R.id.select_layout);
        leibieSelect = findViewById(R.id.leibie_select_layout);
        pinzhongSelect = findViewById(R.id.pinzhong_select_layout);
        sortSelect = findViewById(R.id.sort_select_layout);
        pingzhongArrow = (ImageView)pinzhongSelect.findViewById(R.id.select_item_arrow);
        //这里需要设置一下不用默认显示
        pingzhongArrow.setVisibility(View.INVISIBLE);

        setSelectName(leibieSelect, "全部类别");
        setSelectName(pinzhongSelect, "全部品种");
        setSelectName(sortSelect, "推荐排序");

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(Contants.refreshColorScheme);

        recyclerView = (RecyclerView) findViewById(R.id.good_product_list);
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);

        // Footer view that is added to the adapter only when a first page is full; clicking it
        // calls loadMore.
        loadViewLayout = loadMoreItem();

        initializeEmptyLayout();

        // The intermediary renders myProductList inside the header/footer adapter and reports item
        // taps to GoodProductItemListener.
        HomeFragmentIntermediary mIntermediary = new HomeFragmentIntermediary(TaobuActivity.this, myProductList, new GoodProductItemListener());
        // A second manager replaces the one set above, so the adapter and the RecyclerView share
        // the same instance.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        adapter = new RecyclerViewHeaderFooterAdapter(staggeredGridLayoutManager, mIntermediary);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void initializeListeners() {
        leibieSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(TaobuActivity.this)
                        .items(R.array.product_leibie)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                setSelectName(leibieSelect, text+"");
                                // Position 0 of product_leibie clears the filter; any other
                                // position is sent as the category by index, so the third item
                                // sends "2".
                                if(which != 0){
                                    stidParam = which+"";
                                }else{
                                    stidParam = null;
                                }
                                selectRequest();
                            }
                        })
                .show();
            }
        });
        pinzhongSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any keywords have been loaded, tapping the variety selector does nothing.
                if(pingzhongArrs==null)return;
                new MaterialDialog.Builder(TaobuActivity.this)
                        .items(pingzhongArrs)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                setSelectName(pinzhongSelect, "" + text);
                                // Unlike the category filter, the keyword is sent as the item
                                // text, not its position.
                                if (which != 0) {
                                    keyParam = "" + text;
                                } else {
                                    keyParam = null;
                                }
                                selectRequest();
                            }
                        })
                        .show();
            }
        });
        sortSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(TaobuActivity.this)
                        .items(R.array.product_sort)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                setSelectName(sortSelect, "" + text);
                                // Every position is sent as the sort value, including 0.
                                orderByParam = "" + which;
                                selectRequest();
                            }
                        })
                        .show();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network no request is made, so the spinner is stopped here and the tip
                // is shown instead.
                if (!CheckNetUtil.isNetworkAvailable(TaobuActivity.this)) {
                    showAppMsgAlert(TipContants.network_disable);
                    setTipContent(TipContants.network_disable);
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    // A pull always restarts at page one, and the first-page response then
                    // replaces the list.
                    currentPage = 1;
                    searchData();
                }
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
                // Loads only when no request is in flight and the list holds at least one full
                // page, so a short first page never triggers paging.
                if (!isRefreshing) {
                    if (myProductList.size() >= pageSize) {
                        loadMore();
                    }
                }
            }

            @Override
            public void onMoved(int distanceX, int distanceY) {
                System.out.println("X>" + distanceX + " Y>" + distanceY);
            }
        });

        loadViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The footer path skips the isRefreshing check; loadMore still applies the size
                // and finished guards.
                loadMore();
            }
        });
    }

    private void setSelectName(View parentView, String selectStr){
        final TextView selectNameTv = (TextView) parentView.findViewById(R.id.select_name_tv);
        // Each selector layout carries its own select_name_tv, which shows the current choice.
        selectNameTv.setText(selectStr);
    }
    private void selectRequest(){
        //这里需要先重置
        //给当前请求加一个值 ，并且在响应的时候要先判断请求是否和当前请求一致
        mMyRequestTime = ""+System.currentTimeMillis();
        // Clearing the list and setting a new adapter empties the grid at once. The spinner is
        // switched off here, and firstLoadData turns it back on after its delay.
        myProductList.clear();
        HomeFragmentIntermediary mIntermediary = new HomeFragmentIntermediary(TaobuActivity.this, myProductList, new GoodProductItemListener());
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        adapter = new RecyclerViewHeaderFooterAdapter(staggeredGridLayoutManager, mIntermediary);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setRefreshing(false);
        currentPage = 1;
        firstLoadData();
    }
    private void firstLoadData() {
        // Every caller goes through this delayed start.
        firstLoadData(500);
    }

    private void firstLoadData(int delayTime) {
        if (!CheckNetUtil.isNetworkAvailable(TaobuActivity.this)) {
            showAppMsgAlert(TipContants.network_disable);
            setTipContent(TipContants.network_disable);
            swipeRefreshLayout.setRefreshing(false);
        } else {
            // The outer post shows the spinner after 100 ms, and the inner post runs searchData
            // 500 ms after that, about 600 ms after the call.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchData();
                        }
                    }, 500);
                }
            }, 100);
        }
    }

    /**
     * Empty-state views filled by setTipContent.
     */
    private View contentTipLayout;
    private TextView contentTipTv;

    private void initializeEmptyLayout() {
        contentTipLayout = findViewById(R.id.content_tip_layout);
        contentTipTv = (TextView) findViewById(R.id.textViewTipContent);
    }

    /**
     * A non-null tip goes into the empty layout while the list is empty and is toasted otherwise;
     * null hides the empty layout.
     */
    private void setTipContent(String tipContent) {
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
        if (!CheckNetUtil.isNetworkAvailable(TaobuActivity.this)) {
            setTipContent(TipContants.network_disable);
            swipeRefreshLayout.setRefreshing(false);
        } else {
            // An empty list always forces page one, so a page count left over from before a reset
            // is never sent.
            if(myProductList!=null&&myProductList.size()==0){
                currentPage=1;
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("pn", "" + currentPage);

            params.put("stid", stidParam == null ? "" : stidParam);
            params.put("kw", keyParam == null ? "" : keyParam);

            params.put("orderBy", orderByParam);
            params.put("ps", "" + pageSize);
            // mMyRequestTime is set only to non-null strings in this class, so the value is always
            // sent.
            if (mMyRequestTime != null) {
                params.put("request_t_banana", mMyRequestTime);
            }

            OkHttpClientUtil.post(TaobuActivity.this, "https://fabric.example/api/invoke?v=4.1&exec=b.listProducts", params, new OkHttpResponseHandler<String>(TaobuActivity.this) {
                @Override
                public void onBefore() {
                    super.onBefore();
                    // Each request clears the empty-state tip and resets the end-of-data flag
                    // before it starts.
                    setTipContent(null);
                    isLoadedAllDataFinish = false;
                    isRefreshing = true;
                    // Only next-page loads call setLoadingTv; first-page loads show the pull
                    // spinner instead.
                    if (currentPage > 1) {
                        setLoadingTv();
                    }
                }

                @Override
                public void onAfter() {
                    super.onAfter();

                    // Clearing the flag here lets onBottom start the next page once this request
                    // is over.
                    isRefreshing = false;
                    swipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onError(Request request, Exception e) {
                    showAppMsgAlert(TipContants.network_or_server_disable);

                    // A first-page failure is shown as the tip. A later page steps currentPage
                    // back so the same page is asked for again: if page 3 fails, it returns to 2
                    // and the next loadMore requests 3.
                    if (currentPage == 1) {
                        setTipContent(TipContants.network_or_server_disable);
                    } else{
                        loadedFinish();
                        --currentPage;
                    }
                }

                @Override
                public void onResponse(Request request, String content) {
                    int statusCode = getStatusCode(content);

                    if (statusCode == Contants.REQUEST_STATUS_CODE_SUCCESS) {
                        DataParse<Product> dataParse = new DataParse<Product>(Product.class);
                        List<Product> resultList = dataParse.getDatas(content, "products");
                        // The list is parsed first, but nothing is applied unless isSameRequest
                        // accepts the request.
                        if(isSameRequest(request)){
                            if (currentPage == 1) {
                                //getkeywords 逻辑
                                getKeywords(content);
                                // An empty first page leaves the list as it is and shows the tip;
                                // a null result changes nothing.
                                if (resultList!=null && resultList.size()==0) {
                                    setTipContent("列表为空哦，请重新筛选");
                                } else if (resultList!=null) {
                                    myProductList.clear();
                                    myProductList.addAll(resultList);

                                    HomeFragmentIntermediary mIntermediary = new HomeFragmentIntermediary(TaobuActivity.this, myProductList, new GoodProductItemListener());
                                    staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                                    adapter = new RecyclerViewHeaderFooterAdapter(staggeredGridLayoutManager, mIntermediary);
                                    // With pageSize 20, a first page of 13 items marks the end and
                                    // adds no footer, while 20 items add the footer for more.
                                    if (resultList.size() < pageSize) {
                                        isLoadedAllDataFinish = true;
                                    } else {
                                        adapter.addFooter(loadViewLayout);
                                    }
                                    recyclerView.setLayoutManager(staggeredGridLayoutManager);
                                    recyclerView.setAdapter(adapter);
                                }
                            } else {
                                // An empty later page marks the end and steps the page back: if
                                // page 4 comes back empty, currentPage returns to 3.
                                if (resultList==null || resultList.size() == 0) {
                                    loadedAllDataFinish();
                                    isLoadedAllDataFinish = true;
                                    --currentPage;
                                } else {
                                    // Later pages append to the shared list and notify the
                                    // existing adapter rather than rebuilding it.
                                    myProductList.addAll(resultList);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }

                    } else {
                        // A non-success status on a later page steps currentPage back, the same as
                        // a network error.
                        if (currentPage > 1) {
                            loadedFinish();
                            --currentPage;
                        }

                        String message = getStatusMessage(content);

                        showAppMsgAlert(message);
                    }
                }
            });
        }
    }
    /**
     * A null request is accepted. Otherwise the request's request-t-banana header is compared with
     * mMyRequestTime.
     */
    public boolean isSameRequest(Request request){
        //这里判断请求是否一样
        if(request!=null){
            String requestHeadTime = request.header("request-t-banana");
            if(!requestHeadTime.equals(mMyRequestTime)){
                return false;
            }
        }
        return true;
    }
    //get Keywords
    private void getKeywords(final String json){
        // Puts "all varieties" before the server keywords, so ["a","b"] becomes three entries. A
        // missing keywords array makes optJSONArray return null, the length call then throws, and
        // the catch hides the arrow.
        JSONArray keywordArray;
        try{
            JSONObject productsObj = new JSONObject(json);
            keywordArray = productsObj.optJSONArray("keywords");
            pingzhongArrs = new String[keywordArray.length()+1];
            pingzhongArrs[0] = "全部品种";
            for(int i =0;i<keywordArray.length();i++){
                pingzhongArrs[i+1] = keywordArray.getString(i);
            }
            pingzhongArrow.setVisibility(View.VISIBLE);
        }catch (Exception e){
            pingzhongArrow.setVisibility(View.INVISIBLE);
        }
    }
    /**class  GoodProductItem listener**/
    private class GoodProductItemListener implements HomeFragmentIntermediary.MyItemClickListener {

        @Override
        public void onItemClick(View view, int postion) {
            // The tapped position indexes myProductList directly, and the product goes to
            // ProductDetailActivity under product_detail_key.
            Product product = myProductList.get(postion);
            Intent intent = new Intent(TaobuActivity.this, ProductDetailActivity.class);
            intent.putExtra("product_detail_key", product);
            startActivity(intent);
        }

    }

    /**
     * load more data *
     */
    public void loadMore() {

        // Runs only when a full page is held and the end has not been reached. Without a network
        // it calls loadedFinish and leaves currentPage as it is.
        if (myProductList.size() >= pageSize) {
            if (!isLoadedAllDataFinish) {
                if (!CheckNetUtil.isNetworkAvailable(TaobuActivity.this)) {
                    showAppMsgAlert(TipContants.network_disable);
                    loadedFinish();
                } else {
                    // The page is raised before searchData so that pn carries the next page.
                    ++currentPage;
                    searchData();
                }
            }
        }
    }

    private void showAppMsgAlert(String tip) {
        // Null tips are ignored.
        if (tip != null) {
            toastError(tip);
        }
    }

}
