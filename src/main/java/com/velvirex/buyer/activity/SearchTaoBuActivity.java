/*
 * Runs a keyword product search. Typed keywords are saved to local search history, and results are
 * fetched page by page and shown in a two-column staggered grid. Focus and text changes on the
 * search field switch between the history list and the grid, and add or remove a toolbar search
 * action. The keyboard action, the toolbar action and a history tap all reset currentPage to 1 and
 * call getData. Reaching the bottom or tapping the footer calls loadMore, which raises currentPage
 * first; the response callbacks append results, clear isRefreshing and roll currentPage back when
 * a later page fails or comes back empty.
 */
package com.velvirex.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.adapter.SearchHistoryListAdapter;
import com.velvirex.buyer.entity.Product;
import com.velvirex.buyer.entity.SearchHistory;
import com.velvirex.buyer.fragment.HomeFragmentIntermediary;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.MyAlertDialog;
import com.velvirex.buyer.util.DataHelper;
import com.velvirex.buyer.util.DataParse;
import com.velvirex.buyer.util.TWActivity;
import com.velvirex.buyer.view.headerfooterrecyclerview.OnRecyclerViewScrollListener;
import com.velvirex.buyer.view.headerfooterrecyclerview.RecyclerViewHeaderFooterAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.List;

import la.velvirex.baibulibrary.util.CheckNetUtil;
import la.velvirex.baibulibrary.util.StringUtils;
import la.velvirex.baibulibrary.util.SystemUtil;

import org.apache.http.Header;

public class SearchTaoBuActivity extends TWActivity implements TextWatcher, View.OnFocusChangeListener{

    private MaterialEditText searchEt;

    private LinearLayout searchHistoryLayout;

    private LinearLayout clearHistoryBtn;

    private PullToRefreshListView historyListView;

    private SearchHistoryListAdapter historyAdapter;

    private Menu titleMenu;

    /**
     * Mirrors the search field's focus as set in onFocusChange; afterTextChanged only switches
     * layouts while it is true.
     */
    private boolean hasFoucs;

    private List<SearchHistory> historyList;

    private View loadViewLayout;

    private RecyclerViewHeaderFooterAdapter adapter;
    private RecyclerView gridView;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;

    /**
     * Shared by every HomeFragmentIntermediary built here and by GoodProductItemListener, so it is
     * cleared and refilled in place rather than replaced.
     */
    private List<Product> myProductList = new ArrayList<Product>();

    /**
     * 1-based page sent as "pn"; new searches reset it to 1, loadMore increments it, and a failed
     * or empty later page decrements it back.
     */
    private int currentPage = 1;

    /**
     * Sent as "ps". A first page shorter than this marks all data loaded, and paging requires at
     * least this many items already listed.
     */
    private int pageSize = 20;

    /**
     * True from a request's onStart until its onFinish, so onBottom cannot start a second page
     * load while one is running.
     */
    private boolean isRefreshing = false;

    /**
     * Cleared at every request's onStart, set when page 1 returns fewer than pageSize items or a
     * later page returns none; loadMore stops while it is set.
     */
    private boolean isLoadedAllDataFinish = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_taobu);
        initialize();
        // initializeViews must run before initializeListeners, which attaches listeners to
        // searchEt, clearHistoryBtn, historyListView, gridView and loadViewLayout created there.
        initializeViews();
        initializeListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only keeps the menu and adds no items. The search action exists only after
        // setDisplayHistoryLayout(true) adds it, and that method catches any exception from using
        // titleMenu.
        titleMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        CharSequence charSequence=  item.getTitle();

        // Matched by title because the item added in setDisplayHistoryLayout carries this title in
        // group 0 with id 1.
        if("搜索".equals(charSequence)){
            //搜索
            currentPage = 1;
            getData();
        }else if(item.getItemId() == android.R.id.home){
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        String searchValue = searchEt.getText().toString();

        // Back first clears a non-empty query, which through afterTextChanged can bring the
        // history list back; only an empty field lets back leave the screen.
        if(searchValue != null && searchEt.length() > 0){
            searchEt.setText(null);
        }else{
            super.onBackPressed();
        }
    }

    private void initialize(){

    }

    private void initializeViews(){
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchEt = (MaterialEditText)findViewById(R.id.search_edit);
        searchEt.setOnFocusChangeListener(this);
        searchEt.addTextChangedListener(this);

        clearHistoryBtn = (LinearLayout)findViewById(R.id.clear_history_layout);

        searchHistoryLayout = (LinearLayout)findViewById(R.id.searchHistoryLayout);
        historyListView = (PullToRefreshListView)findViewById(R.id.historyListView);
        historyListView.setMode(PullToRefreshBase.Mode.DISABLED);

        // Loads stored history before the grid exists; refreshHistoryList only touches the history
        // list and its adapter.
        refreshHistoryList();

        gridView = (RecyclerView) findViewById(R.id.good_product_gridview);
        gridView.setVisibility(View.VISIBLE);

        // Footer view that getData attaches when a first page is full, and that calls loadMore
        // when tapped.
        loadViewLayout = loadMoreItem();

        initializeEmptyLayout();
        HomeFragmentIntermediary mIntermediary = new HomeFragmentIntermediary(SearchTaoBuActivity.this, myProductList, new GoodProductItemListener());
        // Two vertical columns. getData builds a new manager and adapter for every non-empty first
        // page.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        adapter = new RecyclerViewHeaderFooterAdapter(staggeredGridLayoutManager, mIntermediary);
        gridView.setLayoutManager(staggeredGridLayoutManager);

        gridView.setAdapter(adapter);

        SystemUtil.KeyBoardOpen(this, searchEt);

    }

    private void initializeListeners(){
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The unspecified action is accepted as well as IME_ACTION_SEARCH, so either
                // keyboard action starts a fresh search from page 1.
                if(actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED){
                    currentPage =1;
                    getData();
                    return true;
                }
                return false;
            }
        });

        clearHistoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHistoryDialog();
            }
        });

        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // List positions run one ahead of historyList here, so row 1 maps to
                // historyList.get(0).
                SearchHistory searchHistory = historyList.get(position - 1);
                String historyValue = searchHistory.getSearchTxt();
                searchEt.setText(historyValue);
                searchEt.setSelection(historyValue.length());

                currentPage = 1;
                getData();
            }
        });

        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SystemUtil.KeyBoardHiddent(SearchTaoBuActivity.this);
                // Returning false lets the touch continue to the RecyclerView for scrolling after
                // the keyboard is hidden.
                return false;
            }
        });

        gridView.addOnScrollListener(new OnRecyclerViewScrollListener() {
            @Override
            public void onScrollDown() {

            }

            @Override
            public void onScrollUp() {
            }

            @Override
            public void onBottom() {
                // With 12 results on page 1 (fewer than 20) no further page is ever requested from
                // scrolling.
                if (!isRefreshing && myProductList.size() >= pageSize) {
                    loadMore();
                }
            }

            @Override
            public void onMoved(int distanceX, int distanceY) {

            }
        });

        loadViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });

    }


    private void initializeEmptyLayout(){

    }

    private void getData(){


        // The network check comes before the keyword check, so an offline user sees the network
        // message even with an empty field.
        if (!CheckNetUtil.isNetworkAvailable(SearchTaoBuActivity.this)) {
            showAppMsgAlert(getString(R.string.network_disable));
            return;
        }

        String searchTxt = searchEt.getText().toString();

        // An empty keyword stops here, before the history is hidden or anything is saved or sent.
        if(StringUtils.isEmpty(searchTxt)){
            showAppMsgAlert("请输入关键词！");
            return;
        }

        SystemUtil.KeyBoardHiddent(SearchTaoBuActivity.this);
        searchHistoryLayout.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);

        RequestParams requestParams = new RequestParams();
        // A third page for keyword k sends pn=3, kw=k, ps=20.
        requestParams.put("pn", currentPage);
        requestParams.put("kw", searchTxt);
        requestParams.put("ps", pageSize);

        //加入搜索记录表
        if(searchTxt != null && searchTxt.length() > 0){
            // Saved before the request is sent, so the keyword stays in history even when the
            // request fails.
            DataHelper.saveSearchHistory(SearchHistory.SEARCH_TAO_BU_TYPE, searchTxt);
        }

        // The loading dialog text is passed only for page 1; later pages pass null and show
        // progress in the footer via setLoadingTv in onStart.
        HttpClientUtil.post(SearchTaoBuActivity.this, "https://api.example/api/invoke?v=4.1&exec=b.listProducts",  requestParams, new MyAsyncHttpResponseHandler(SearchTaoBuActivity.this, currentPage > 1 ? null :  getString(R.string.data_loading)){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);

                String jsonStr = new String(responseBody);

                int code = getStatusCode(jsonStr);

                getStatusMessage(jsonStr);

                if(code == Contants.REQUEST_STATUS_CODE_SUCCESS){

                    DataParse<Product> dataParse = new DataParse<Product>(Product.class);
                    List<Product> resultList = dataParse.getDatas(jsonStr, "products");

                    // A first page replaces the list and rebuilds manager and adapter, dropping
                    // any footer from an earlier search. For example, 20 results add the footer
                    // and keep paging open, while 15 results add no footer and set
                    // isLoadedAllDataFinish.
                    if(currentPage == 1){
                        if(resultList != null){
                            if(resultList.size() == 0){
                                // An empty first page shows the empty-state message and leaves
                                // myProductList untouched.
                                setEmptyLayout(true, null, "啥都没，要不换个关键字试试~");
                            }else{
                                setEmptyLayout(false, null, null);
                                myProductList.clear();
                                myProductList.addAll(resultList);
                                HomeFragmentIntermediary mIntermediary = new HomeFragmentIntermediary(SearchTaoBuActivity.this,
                                        myProductList, new GoodProductItemListener());

                                staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                                adapter = new RecyclerViewHeaderFooterAdapter(staggeredGridLayoutManager, mIntermediary);

                                if(resultList.size() < pageSize){
                                    isLoadedAllDataFinish = true;
                                }else{
                                    adapter.addFooter(loadViewLayout);
                                }

                                gridView.setLayoutManager(staggeredGridLayoutManager);
                                gridView.setAdapter(adapter);
                            }
                        }
                    }else{
                        // An empty later page marks paging finished and restores currentPage; the
                        // flag then blocks loadMore until a new search reaches onStart.
                        if(resultList != null && resultList.size() == 0){
                            showAppMsgCommon(getString(R.string.data_load_finish));
                            loadedAllDataFinish();
                            isLoadedAllDataFinish = true;
                            currentPage--;
                        }

                        // Later pages append to the shared list and notify the existing adapter
                        // instead of rebuilding it.
                        myProductList.addAll(resultList);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // Every request start clears the finished flag, so a new search re-enables paging
                // after an earlier one ran out.
                isLoadedAllDataFinish = false;
                isRefreshing = true;
                if(currentPage > 1){
                    setLoadingTv();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);

                // Only later-page failures change state: the footer is reset and currentPage
                // decremented so the next loadMore asks for the same page again.
                if(currentPage > 1){
                    loadedFinish();
                    currentPage--;
                    showAppMsgAlert(getString(R.string.network_or_server_disable));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after either success or failure, releasing the onBottom guard.
                isRefreshing = false;
            }
        });

    }

    private void clearHistoryDialog(){
        // With no history there is nothing to confirm, so the dialog is not shown.
        if (historyList == null || historyList.size() == 0) {
            showAppMsgAlert("搜索历史为空！");
            return;
        }

        MyAlertDialog.getConfirmDialog(SearchTaoBuActivity.this, "确认清除搜索历史吗？", new MyAlertDialog.AlertClickListener() {
            @Override
            public void cancel() {

            }

            @Override
            public void confirm() {
                // Persisted entries are deleted first, then the in-memory list that the current
                // adapter wraps is emptied and redrawn.
                DataHelper.deleteAllHistory(SearchHistory.SEARCH_TAO_BU_TYPE);

                clearHistoryList();
            }
        });
    }

    private void clearList(){
        myProductList.clear();
        adapter.notifyDataSetChanged();
        SystemUtil.KeyBoardOpen(this, searchEt);
    }

    private void clearHistoryList(){
        historyList.clear();
        historyAdapter.notifyDataSetChanged();
    }

    private void refreshHistoryList(){
        // Replaces both the list and the adapter on each call, so clearHistoryList always acts on
        // the pair shown now.
        historyList = DataHelper.getSearchHistoryList(SearchHistory.SEARCH_TAO_BU_TYPE);
        historyAdapter = new SearchHistoryListAdapter(SearchTaoBuActivity.this, historyList);
        historyListView.setAdapter(historyAdapter);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {

        // Text changes while the field is unfocused, such as a back press clearing it, do not
        // switch layouts.
        if(hasFoucs){
            setDisplayHistoryLayout(s.length() > 0);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        hasFoucs = hasFocus;

        if(hasFocus){

            // On focus gain, non-empty text offers the search action and empty text shows history;
            // losing focus always shows history.
            setDisplayHistoryLayout(searchEt.getText().length() > 0);
        }else{

            setDisplayHistoryLayout(false);

        }
    }

    public void setDisplayHistoryLayout(boolean isOn){
        // true only swaps in the toolbar search action; the history list is hidden by getData.
        // Removing group 0 first keeps the action from being added twice.
        if(isOn){

            try {
                // 移除分组0中的所有Item
                titleMenu.removeGroup(0);
                titleMenu.add(0,1,0,"搜索").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{

            try {
                titleMenu.removeGroup(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // false also reloads history from storage, empties the results grid, reopens the
            // keyboard and hides the empty layout.
            searchHistoryLayout.setVisibility(View.VISIBLE);
            refreshHistoryList();
            clearList();
            setEmptyLayout(false, null, null);
        }
    }

    public void loadMore(){

        // Same rule as onBottom, plus the finished flag, so tapping the footer cannot page past
        // the last page.
        if(myProductList.size() < pageSize || isLoadedAllDataFinish){
            return;
        }

        if(!CheckNetUtil.isNetworkAvailable(SearchTaoBuActivity.this)){
            showAppMsgAlert(getString(R.string.network_disable));
            // Offline: the footer is reset and currentPage is left unchanged.
            loadedFinish();
        } else {
            // Incremented before getData because getData reads currentPage for "pn" and for
            // choosing dialog or footer progress.
            currentPage++;
            getData();
        }
    }

    private void showAppMsgAlert(String msg){
        toastError(msg);
    }

    private void showAppMsgCommon(String msg){
        toast(msg);
    }

    private class GoodProductItemListener implements HomeFragmentIntermediary.MyItemClickListener{

        @Override
        public void onItemClick(View view, int postion) {
            // The grid position indexes myProductList directly; the product is passed to the
            // detail screen under "product_detail_key".
            Product product = myProductList.get(postion);
            Intent intent = new Intent(SearchTaoBuActivity.this, ProductDetailActivity.class);
            intent.putExtra("product_detail_key", product);
            startActivity(intent);
        }
    }
}
