/*
 * Searches sellers by keyword with paged POST requests and switches the screen between the saved
 * shop-search history and a result list. While the search box has focus, its text decides the
 * view: a non-empty box adds a search action to the toolbar, and an empty box brings back the
 * history and clears the results. The IME search key, the toolbar action and a tapped history
 * entry each reset currentPage to 1 and call getData, which saves the keyword, posts page and
 * keyword, and replaces or appends sellers. Scrolling near the end or tapping the footer calls
 * loadMore, which moves to the next page; failed or empty pages roll currentPage back.
 * isRefreshing and isLoadedAllDataFinish gate further page loads.
 */
package com.velvirex.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.adapter.FindShopListAdapter;
import com.velvirex.buyer.adapter.SearchHistoryListAdapter;
import com.velvirex.buyer.entity.SearchHistory;
import com.velvirex.buyer.entity.Seller;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.MyAlertDialog;
import com.velvirex.buyer.util.DataHelper;
import com.velvirex.buyer.util.DataParse;
import com.velvirex.buyer.util.TWActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.List;

import la.velvirex.baibulibrary.util.CheckNetUtil;
import la.velvirex.baibulibrary.util.StringUtils;
import la.velvirex.baibulibrary.util.SystemUtil;
import la.velvirex.baibulibrary.view.EmptyLayout;

import org.apache.http.Header;

public class SearchFindShopActivity extends TWActivity implements TextWatcher, View.OnFocusChangeListener {

    private MaterialEditText searchEt;
    private PullToRefreshListView pListView;

    private View loadViewLayout;

    private List<Seller> sellerList = new ArrayList<>();
    private FindShopListAdapter adapter;

    private PullToRefreshListView historyListView;
    private SearchHistoryListAdapter historyAdapter;
    private List<SearchHistory> historyList;
    private LinearLayout clearHistoryBtn;
    private LinearLayout searchHistoryLayout;

    private Menu titleMenu;

    /**
     * Also the page-full threshold: a first page shorter than this is treated as the last page,
     * and loadMore refuses to run while fewer sellers than this are listed.
     */
    private int pageSize = 20;//默认一次取20条数据
    /**
     * One-based page number sent as "pn"; loadMore raises it before a request and failures or
     * empty pages lower it again.
     */
    private int currentPage = 1;//获取第一页数据
    /**
     * True from a request's onStart to its onFinish; the scroll listener starts no new page while
     * it is set.
     */
    private boolean isRefreshing = false;
    /**
     * Set when a later page comes back empty so loadMore stops; every request's onStart clears it,
     * so a new search can page again.
     */
    private boolean isLoadedAllDataFinish = false;
    /**
     * Mirrors the search box focus so afterTextChanged only switches views while the user is
     * editing.
     */
    private boolean hasFoucs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_findshop);

        initialize();
        initializeViews();
        initializeListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so setDisplayHistoryLayout can add and remove the search action later; the menu
        // starts with no items.
        titleMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        CharSequence title = item.getTitle();
        // Matched by title because the item is the one setDisplayHistoryLayout adds with this
        // title; a new search always starts again from page 1.
        if ("搜索".equals(title)) {
            currentPage = 1;
            getData();
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        String searchValue = searchEt.getText().toString();
        // Back first clears a non-empty query, which through afterTextChanged brings back the
        // history view, and only leaves the screen once the box is empty.
        if (searchValue == null || searchEt.length() <= 0) {
            super.onBackPressed();
        } else {
            searchEt.setText(null);
        }
    }


    /**
     * 初始化数据
     */
    private void initialize() {
    }


    /**
     * 初始化view
     */
    private void initializeViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchEt = (MaterialEditText) findViewById(R.id.search_edit);

        searchEt.setOnFocusChangeListener(this);
        searchEt.addTextChangedListener(this);

        clearHistoryBtn = (LinearLayout) findViewById(R.id.clear_history_layout);
        searchHistoryLayout = (LinearLayout) findViewById(R.id.searchHistoryLayout);
        historyListView = (PullToRefreshListView) findViewById(R.id.historyListView);

        // The history list never pulls to refresh; it is reloaded from storage by
        // refreshHistoryList instead.
        historyListView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshHistoryList();

        pListView = (PullToRefreshListView) findViewById(R.id.listView);
        pListView.getRefreshableView().setHeaderDividersEnabled(false);
        pListView.setVisibility(View.VISIBLE);
        // Pull gestures are off here too; paging runs only through the scroll listener and the
        // footer view.
        pListView.setMode(PullToRefreshBase.Mode.DISABLED);

        // The footer is created once but only attached after a first page that fills pageSize.
        loadViewLayout = loadMoreItem();
        // create EmptyLayout
        initializeEmptyLayout();
        adapter = new FindShopListAdapter(this, sellerList);
        pListView.setAdapter(adapter);

        SystemUtil.KeyBoardOpen(this, searchEt);
    }


    /**
     * 初始化控件事件
     */
    private void initializeListeners() {
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL also accepts the enter key, as when no IME action is set; returning
                // true consumes the event.
                final boolean isNext = actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL;
                if (isNext) {
                    currentPage = 1;
                    getData();
                }
                return isNext;
            }
        });

        clearHistoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearHistoryDialog();
            }
        });

        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions are offset by one for the pull-to-refresh header row, so position 1 is
                // the first history entry.
                SearchHistory searchHistory = historyList.get(position - 1);
                String historyValue = searchHistory.getSearchTxt();
                searchEt.setText(historyValue);
                // Moves the cursor to the end of the filled-in text before searching with it.
                searchEt.setSelection(historyValue.length());
                currentPage = 1;
                getData();
            }
        });

        pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same header offset; the bound check skips the footer row: with 20 sellers the
                // footer sits at position 21, giving index 20, which is not below 20.
                int index = position - 1;
                if (index < sellerList.size()) {
                    Seller seller = sellerList.get(index);
                    Intent intent = new Intent(SearchFindShopActivity.this, SellerInfoTabActivity.class);
                    intent.putExtra("seller_id_key", seller);
                    startActivity(intent);
                }
            }
        });

        pListView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                SystemUtil.KeyBoardHiddent(SearchFindShopActivity.this);
                // Returning false lets the list still scroll and handle clicks after the keyboard
                // is hidden.
                return false;
            }
        });

        pListView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // Loads when the last visible row is within ten rows of the end, counting
                        // header and footer: with count 22 (last index 21) it fires once the last
                        // visible position is 12 (12 + 10 > 21), but not at 11.
                        if (absListView.getLastVisiblePosition() + 10 > absListView.getCount() - 1 && !isRefreshing) {
                            loadMore();
                        }
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int first, int visible, int total) {

            }
        });

        loadViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMore();
            }
        });
    }


    /**
     * 初始化EmptyLayout
     */
    private void initializeEmptyLayout() {
        // Wraps the result list so showEmpty can display this message when a first page returns no
        // sellers.
        emptyLayout = new EmptyLayout(this, pListView.getRefreshableView());
        emptyLayout.setEmptyMessage("啥都没，要不换个关键字试试~");
    }


    /**
     * 从服务器获取数据
     */
    private void getData() {
        // Without a network, nothing is sent and the current list stays as it was.
        if (!CheckNetUtil.isNetworkAvailable(this)) {
            showAppMsgAlert(getString(R.string.network_disable));
        } else {
            String searchTxt = searchEt.getText().toString();
            // An empty keyword returns before any view change or request.
            if (StringUtils.isEmpty(searchTxt)) {
                showAppMsgAlert("请输入关键词！");
                return;
            }
            SystemUtil.KeyBoardHiddent(this);
            // Hiding the history here is what moves the screen from history to results, since
            // typing only adds the search action.
            searchHistoryLayout.setVisibility(View.GONE);
            pListView.setVisibility(View.VISIBLE);

            RequestParams params = new RequestParams();
            // currentPage is read at send time, so callers must set it before calling getData.
            params.put("pn", currentPage);
            params.put("kw", searchTxt);

            if (searchTxt != null && searchTxt.length() > 0) {
                // The keyword is stored before the request, so it stays in the history even if the
                // request fails.
                DataHelper.saveSearchHistory(SearchHistory.SEARCH_FIND_SHOP_TYPE, searchTxt);
            }

            HttpClientUtil.post(this, "https://shop-api.example/api/invoke?v=4.1&exec=b.listSellers", params,
                    new MyAsyncHttpResponseHandler(this, currentPage > 1 ? null : getString(R.string.data_loading)) {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                            super.onSuccess(statusCode, headers, binaryData);
                            String content = new String(binaryData);
                            // The server reports its own status in the body; a response with any
                            // code other than REQUEST_STATUS_CODE_SUCCESS leaves the list
                            // unchanged.
                            int code = getStatusCode(content);
                            getStatusMessage(content);

                            if (code == Contants.REQUEST_STATUS_CODE_SUCCESS) {
                                List<Seller> resultList = new DataParse<Seller>(Seller.class).getDatas(content, "sellers");
                                // A first page replaces the results, and its size sets the footer:
                                // 0 shows the empty view, under pageSize removes the footer, and a
                                // full page removes then adds it again so it is attached only
                                // once.
                                if (currentPage == 1) {
                                    if (resultList != null) {
                                        if (resultList.size() == 0) {
                                            emptyLayout.showEmpty();
                                        } else if (resultList.size() < pageSize) {
                                            pListView.getRefreshableView().removeFooterView(loadViewLayout);
                                        } else {
                                            pListView.getRefreshableView().removeFooterView(loadViewLayout);
                                            pListView.getRefreshableView().addFooterView(loadViewLayout);
                                        }
                                        sellerList.clear();
                                        sellerList.addAll(resultList);
                                        // A new adapter is bound so the list starts again from its
                                        // top with the fresh results.
                                        adapter = new FindShopListAdapter(SearchFindShopActivity.this, sellerList);
                                        pListView.setAdapter(adapter);
                                    }
                                } else {
                                    // An empty later page ends paging: the footer is switched by
                                    // loadedAllDataFinish, the flag stops loadMore, and
                                    // currentPage goes back to the last page that had data.
                                    if (resultList != null && resultList.size() == 0) {
                                        showAppMsgCommon(getString(R.string.data_load_finish));
                                        loadedAllDataFinish();
                                        isLoadedAllDataFinish = true;
                                        currentPage--;
                                    }
                                    sellerList.addAll(resultList);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            // Each new request allows paging again, including a fresh search after
                            // the end was reached.
                            isLoadedAllDataFinish = false;

                            // Marks the request as in flight, the first page too. onFinish clears
                            // it on success and on failure.
                            isRefreshing = true;
                            // Only later pages set the footer's loading text; the first page uses
                            // the dialog message instead.
                            if (currentPage > 1) {
                                setLoadingTv();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                            super.onFailure(statusCode, headers, binaryData, error);
                            showAppMsgAlert(getString(R.string.network_or_server_disable));
                            // A failed later page resets the footer and rolls currentPage back so
                            // the next attempt asks for the same page; a failed first page keeps
                            // the old list.
                            if (currentPage > 1) {
                                loadedFinish();
                                currentPage--;
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // Runs after both success and failure, so the scroll listener can
                            // trigger the next load.
                            isRefreshing = false;
                            pListView.onRefreshComplete();
                        }
                    });
        }
    }

    private void clearHistoryDialog() {
        // With nothing stored, no dialog is shown and only an alert appears.
        if (historyList == null || historyList.size() == 0) {
            showAppMsgAlert("搜索历史为空！");
        } else {
            MyAlertDialog.getConfirmDialog(this, "确认清除搜索历史吗？", new MyAlertDialog.AlertClickListener() {
                @Override
                public void confirm() {
                    // Stored shop-type history is deleted first, then the shown list is emptied in
                    // place.
                    DataHelper.deleteAllHistory(SearchHistory.SEARCH_FIND_SHOP_TYPE);
                    clearHistoryList();
                }

                @Override
                public void cancel() {
                }
            });
        }
    }

    /**
     * Called when the history view comes back: removes the footer, empties the results in place
     * and reopens the keyboard for a new query.
     */
    private void clearList() {
        pListView.getRefreshableView().removeFooterView(loadViewLayout);
        sellerList.clear();
        adapter.notifyDataSetChanged();
        SystemUtil.KeyBoardOpen(this, searchEt);
    }

    private void clearHistoryList() {
        // The adapter holds this same list object, so clearing it and notifying is enough.
        historyList.clear();
        historyAdapter.notifyDataSetChanged();
    }

    private void refreshHistoryList() {
        // Reads the stored shop-type history again and binds a new adapter, so the view reflects
        // the keywords saved by getData.
        historyList = DataHelper.getSearchHistoryList(SearchHistory.SEARCH_FIND_SHOP_TYPE);
        historyAdapter = new SearchHistoryListAdapter(this, historyList);
        historyListView.setAdapter(historyAdapter);
    }


    @Override
    public void afterTextChanged(Editable s) {
        if (hasFoucs) {
            setDisplayHistoryLayout((s.length() > 0));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        hasFoucs = hasFocus;
        if (hasFocus) {
            // On gaining focus the current text decides the view; on losing focus the history is
            // always shown.
            setDisplayHistoryLayout((searchEt.getText().length() > 0));
        } else {
            setDisplayHistoryLayout(false);
        }
    }

    /**
     * true puts one search action in the toolbar; false removes it, shows and reloads the history,
     * clears results and hides any empty view; removeGroup(0) runs first so repeated typing never
     * stacks items, and each menu call sits in a try block so its failures, such as titleMenu
     * still being null, are printed and skipped.
     */
    public void setDisplayHistoryLayout(boolean status) {
        if (status) {
            try {
                titleMenu.removeGroup(0);
                titleMenu.add(0, 1, 0, "搜索").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                titleMenu.removeGroup(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            searchHistoryLayout.setVisibility(View.VISIBLE);
            refreshHistoryList();
            clearList();
            if (emptyLayout.getEmptyView() != null) {
                emptyLayout.getEmptyView().setVisibility(View.GONE);
            }
        }
    }

    public void loadMore() {
        // Stops when the list holds under one full page (15 sellers means no page 2) or after an
        // empty page; a short later page does not stop paging, only an empty one sets the flag.
        if (sellerList.size() < pageSize || isLoadedAllDataFinish) {
            return;
        }
        if (!CheckNetUtil.isNetworkAvailable(this)) {
            showAppMsgAlert(getString(R.string.network_disable));
            // Without a network the footer is reset and currentPage is left unchanged.
            loadedFinish();
            return;
        }
        // Raised before the request so getData sends the next page; onFailure and empty results
        // lower it again.
        currentPage++;
        getData();
    }

    /**
     * 错误提示
     *
     * @param tip
     */
    private void showAppMsgAlert(String tip) {
        toastError(tip);
    }

    /**
     * 普通提示
     *
     * @param msg
     */
    private void showAppMsgCommon(String msg) {
        toast(msg);
    }
}
