/*
 * Runs the search page: a keyword field, a search button and the stored home search history. The
 * search button is visible only while the field has focus and holds text. Searching checks for a
 * network and a non-empty keyword and saves the keyword to history. It then posts the keyword, and
 * on a success status parses seller and product lists and opens SearchResultTabActivity on a
 * chosen default tab. The inflated view is kept across onCreateView calls, and the history is
 * reloaded each time the fragment is shown again.
 */
package com.velvirex.buyer.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.activity.SearchResultTabActivity;
import com.velvirex.buyer.adapter.SearchHistoryListAdapter;
import com.velvirex.buyer.entity.Product;
import com.velvirex.buyer.entity.SearchHistory;
import com.velvirex.buyer.entity.Seller;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.MyAlertDialog;
import com.velvirex.buyer.util.DataHelper;
import com.velvirex.buyer.util.DataParse;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.Serializable;
import java.util.List;

import la.velvirex.baibulibrary.util.CheckNetUtil;
import la.velvirex.baibulibrary.util.StringUtils;

import org.apache.http.Header;

/*
搜索主页
 */
public class SearchFragment extends BaseFragment implements TextWatcher, View.OnFocusChangeListener {
    /**
     * Set in onAttach; initialize() falls back to getActivity() if it is still null.
     */
    private Context mContext;
    private MaterialEditText searchEt;
    private TextView searchSoBtn;
    private LinearLayout clearHistoryBtn;
    /**
     * Mirrors the field's focus so that afterTextChanged toggles the button only while the field
     * is focused.
     */
    private boolean hasFoucs;
    private PullToRefreshListView historyListView;
    private SearchHistoryListAdapter historyAdapter;
    /**
     * Replaced with a freshly loaded list on every refreshHistoryList call; clearHistoryList
     * empties it in place.
     */
    private List<SearchHistory> historyList;
    // 用于判断 Fragment 是否已经存在加载过，显示/隐藏
    private View curView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is kept across onCreateView calls, so it must be detached from its old parent, if
        // it still has one, before being returned. A view that still has a parent throws
        // IllegalStateException when added again.
        if (curView != null) {
            if (curView.getParent() != null) {
                ((ViewGroup) curView.getParent()).removeView(curView);
            }
        } else {
            // Inflated only on the first call. initialize runs before initializeViews because
            // refreshHistoryList there needs mContext, and listeners are attached after the views
            // are found because they use those fields.
            curView = inflater.inflate(R.layout.fragment_search, null);
            initialize();
            initializeViews();
            initializeListeners();
        }
        return curView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Reloading on show picks up keywords saved while the fragment was hidden.
            refreshHistoryList();
        }
    }

    private void initialize() {
        if (mContext == null) {
            mContext = getActivity();
        }
    }

    private void initializeViews() {
        searchEt = (MaterialEditText) curView.findViewById(R.id.search_edit_text);
        searchEt.setOnFocusChangeListener(this);
        searchEt.addTextChangedListener(this);
        searchSoBtn = (TextView) curView.findViewById(R.id.search_so_btn);
        clearHistoryBtn = (LinearLayout) curView.findViewById(R.id.clear_history_layout);
        historyListView = (PullToRefreshListView) curView.findViewById(R.id.historyListView);
        // Pull-to-refresh is turned off, so the view acts only as a plain list.
        historyListView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshHistoryList();
    }

    private void initializeListeners() {
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // IME_NULL is what arrives for a hardware Enter key, so both the soft-keyboard
                // search action and Enter start a search; returning true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    getData();
                    result = true;
                }
                return result;
            }
        });

        searchSoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions are one ahead of the history index, so position 1 maps to
                // historyList.get(0).
                SearchHistory searchHistory = historyList.get(position - 1);
                String historyValue = searchHistory.getSearchTxt();
                searchEt.setText(historyValue);
                // Puts the cursor after the filled-in keyword before searching.
                searchEt.setSelection(historyValue.length());
                getData();
            }
        });
    }

    /**
     * 网络请求
     */
    private void getData() {
        // Both guards show a toast and return before anything is saved or sent.
        if (!CheckNetUtil.isNetworkAvailable(mContext)) {
            showAppMsgAlert(getString(R.string.network_disable));
            return;
        }
        String searchTxt = searchEt.getText().toString();
        if (StringUtils.isEmpty(searchTxt)) {
            showAppMsgAlert("请输入关键词！");
            return;
        }
        String url = "https://fabric-shop.example/api/invoke?v=4.1&exec=b.so";
        RequestParams params = new RequestParams();
        params.put("kw", searchTxt);
        // History is saved before the request is sent, so the keyword stays in history even if the
        // request fails.
        if (searchTxt != null && searchTxt.length() > 0) {
            DataHelper.saveSearchHistory(SearchHistory.SEARCH_HOME_TYPE, searchTxt);
        }

        // The handler is built with a loading message string. Its super calls in onSuccess and
        // onFailure run before this fragment's own handling.
        HttpClientUtil.post(mContext, url, params, new MyAsyncHttpResponseHandler(mContext, getString(R.string.data_loading)) {
            @Override
            public void onSuccess(int statusCodeHttp, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCodeHttp, headers, responseBody);
                String responseString = new String(responseBody);
                // The HTTP call can succeed while the body carries a non-success status code. In
                // that case nothing further happens here.
                int statusCode = getStatusCode(responseString);
                getStatusMessage(responseString);
                if (statusCode == Contants.REQUEST_STATUS_CODE_SUCCESS) {//成功
                    DataParse dp_sellers = new DataParse(Seller.class);
                    // Sellers and products are read from the "sellerList" and "productList" keys
                    // of the same response body.
                    List<Seller> sellerList = (List<Seller>) dp_sellers.getDatas(responseString, "sellerList");
                    DataParse dp_product = new DataParse(Product.class);
                    List<Product> productList = (List<Product>) dp_product.getDatas(responseString, "productList");
                    goToResultPage(productList, sellerList);
                    // Reloads history so the keyword just saved appears in the list.
                    refreshHistoryList();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                showAppMsgAlert(SearchFragment.this.getString(R.string.network_or_server_disable));
            }
        });
    }

    private void goToResultPage(List<Product> productList, List<Seller> sellerList) {
        // The keyword is read again from the field, so it is whatever the field holds when the
        // response arrives.
        String searchTxt = searchEt.getText().toString();
        Intent intent = new Intent(mContext, SearchResultTabActivity.class);
        intent.putExtra("search_keyword_intent_key", searchTxt);
        // Both lists are cast to Serializable for the intent extras, so the list objects the
        // parser returns must be serializable.
        intent.putExtra("product_list_intent_key", (Serializable) productList);
        intent.putExtra("seller_list_intent_key", (Serializable) sellerList);
        // Lets the result page open on the seller tab when only sellers were found.
        int currentPosition = getPerfectPosition(productList,sellerList);
        System.out.println("currentPosition>"+currentPosition);
        intent.putExtra("default_current_position",currentPosition);
        startActivity(intent);
    }

    /**
     * 清除搜索记录确认框
     */
    private void clearHistoryDialog() {
        // With no history, a toast is shown instead of a confirmation dialog.
        if (historyList == null || historyList.size() == 0) {
            showAppMsgAlert("搜索历史为空！");
            return;
        }
        MyAlertDialog.getConfirmDialog(mContext, "确认清除搜索历史吗？", new MyAlertDialog.AlertClickListener() {
            @Override
            public void cancel() {
            }

            @Override
            public void confirm() {
                // Deletes stored home-type history first, then empties the list shown on screen.
                DataHelper.deleteAllHistory(SearchHistory.SEARCH_HOME_TYPE);
                clearHistoryList();
            }
        });
    }

    /**
     * 清除搜索记录
     */
    private void clearHistoryList() {
        historyList.clear();
        // Notifies the adapter that was built from historyList in refreshHistoryList.
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * 刷新历史搜索记录
     */
    private void refreshHistoryList() {
        // Each call loads a new list and builds and sets a new adapter, instead of updating the
        // old one.
        historyList = DataHelper.getSearchHistoryList(SearchHistory.SEARCH_HOME_TYPE);
        historyAdapter = new SearchHistoryListAdapter(mContext, historyList);
        historyListView.setAdapter(historyAdapter);
    }

    /**
     * 显示信息提示
     */
    private void showAppMsgAlert(String tip) {
        // No toast is shown when the context has not been set yet or the tip is null.
        if (mContext != null && tip != null) {
            toastError(tip);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (hasFoucs) {
            // While focused, the search button shows only when the text is non-empty, so deleting
            // the last character hides it.
            setDisplayHistoryLayout(s.length() > 0 ? true : false);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        hasFoucs = hasFocus;
        if (hasFocus) {
            // Regaining focus with text already present shows the button; losing focus always
            // hides it.
            setDisplayHistoryLayout(searchEt.getText().length() > 0 ? true : false);
        } else {
            setDisplayHistoryLayout(false);
        }
    }

    /**
     * Despite the name, this toggles only the search button: VISIBLE for true, GONE (no layout
     * space) for false.
     */
    public void setDisplayHistoryLayout(boolean status) {
        if (status) {
            searchSoBtn.setVisibility(View.VISIBLE);
        } else {
            searchSoBtn.setVisibility(View.GONE);
        }
    }

    // 默认初始化SearchResultTabActivity应该显示的tab
    public int getPerfectPosition(List<Product> productList, List<Seller> sellerList){
        // Returns tab 1 only when the product list is null or empty and the seller list is
        // non-empty. For example, no products and 3 sellers gives 1, 2 products and no sellers
        // gives 0, and both empty gives 0.
        int tabPosition=0;
        if((productList==null||productList.size()==0)&&(sellerList!=null&&sellerList.size()!=0)){
            tabPosition=1;//没有供给但有商家时选择第二个tab
        }
        return tabPosition;
    }

}
