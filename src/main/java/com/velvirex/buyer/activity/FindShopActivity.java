/*
 * Shows a paged, filterable list of sellers. Three selector bars (area, variety keyword, sort
 * order) set request parameters, and every change resets to page 1 through selectRequest and
 * firstLoadData before searchData posts the query. On page 1, searchData's response handler
 * replaces the list and rebuilds the keyword and area choices from that same response; on later
 * pages it appends, and it rolls currentPage back when a later page fails or comes back empty.
 * Pull-to-refresh, scrolling near the end and tapping the footer drive paging, while isRefreshing
 * and isLoadedAllDataFinish hold back overlapping or useless load-more calls. mMyRequestTime marks
 * the current filter generation, and isSameRequest uses it to drop responses from an older one.
 */
package com.velvirex.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velvirex.buyer.R;
import com.velvirex.buyer.adapter.FindShopListAdapter;
import com.velvirex.buyer.entity.AreaMap;
import com.velvirex.buyer.entity.Seller;
import com.velvirex.buyer.http.OkHttpClientUtil;
import com.velvirex.buyer.http.OkHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.TipContants;
import com.velvirex.buyer.util.DataParse;
import com.velvirex.buyer.util.TWActivity;
import com.velvirex.buyer.view.AreaSelectorDialog;
import com.squareup.okhttp.Request;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import la.velvirex.baibulibrary.util.CheckNetUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements AreaSelectCallback so that AreaSelectorDialog reports the chosen area back through
 * onAreaSelection.
 */
public class FindShopActivity extends TWActivity implements AreaSelectorDialog.AreaSelectCallback {

    private SwipeRefreshLayout swipeRefreshLayout;
    private View contentTipLayout;
    private TextView contentTipTv;
    private View loadViewLayout;
    private ListView pListView;
    private View areaSelect;
    private View pinzhongSelect;
    private ImageView areaSelectArrow;
    private ImageView pinzhongSelectArrow;
    /**
     * Empty means no area filter; searchData sends it as areaId and turns null into "".
     */
    private String mAreaId = "";
    private String keywordParam = "";
    /**
     * Matches the first sort choice, because the sort dialog maps an item index to which + 3.
     */
    private String orderByParam = "3";
    /**
     * Stays null until a page-1 response is parsed; index 0 always holds the "all varieties"
     * entry.
     */
    private String[] pingzhongArrs;//联动筛选品种关键词
    private View sortSelect;
    /**
     * The adapter is built on this same list, so it is filled with clear/addAll and never
     * reassigned.
     */
    private List<Seller> myProductList=new ArrayList<Seller>();

    /**
     * Refilled from every page-1 response and handed to AreaSelectorDialog when the area bar is
     * tapped.
     */
    private List<AreaMap> areaMaps = new ArrayList<AreaMap>();
    /**
     * 1-based; loadMore increments it before the request, and failure paths decrement it again.
     */
    private int currentPage = 1;
    private int pageSize = 20;
    /**
     * True from onBefore to onAfter of a request; the scroll listener skips loadMore while it is
     * set.
     */
    private boolean isRefreshing = false;
    /**
     * Set when a later page returns no rows; every new request clears it in onBefore.
     */
    private boolean isLoadedAllDataFinish = false;
    /**
     * Replaced by a timestamp on each filter change so responses to older filters can be told
     * apart.
     */
    private String mMyRequestTime ="";
    private FindShopListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_shop);
        // Views must be looked up before listeners attach to them, and firstLoadData needs
        // swipeRefreshLayout.
        initialize();
        initializeViews();
        initializeListeners();
        firstLoadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item gets no id, so onOptionsItemSelected finds it by title; both strings must stay
        // identical.
        menu.add("搜索")
                .setTitle("搜索")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        CharSequence itemTitle = item.getTitle();
        if("搜索".equals(itemTitle)){
            Intent intent = new Intent(FindShopActivity.this,SearchFindShopActivity.class);
            startActivity(intent);
            res = true;
        }else{
            // The home button calls onBackPressed and then still passes the item to super.
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            }
            res =super.onOptionsItemSelected(item);
        }
        return res;
    }

    private void initialize() {
        // Clears any queued Crouton messages so none appear over this screen.
        Crouton.cancelAllCroutons();
    }

    private void initializeViews() {
        setTitle("商户列表");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        areaSelect = findViewById(R.id.areamap_select_layout);
        pinzhongSelect = findViewById(R.id.pinzhong_select_layout);
        sortSelect = findViewById(R.id.sort_select_layout);
        // Every selector layout reuses the same child ids, so each lookup goes through its parent
        // view.
        areaSelectArrow= (ImageView) areaSelect.findViewById(R.id.select_item_arrow);
        pinzhongSelectArrow= (ImageView) pinzhongSelect.findViewById(R.id.select_item_arrow);
        // The arrows stay hidden until a response supplies options (getKeywords, getAreaMaps).
        areaSelectArrow.setVisibility(View.INVISIBLE);
        pinzhongSelectArrow.setVisibility(View.INVISIBLE);
        setSelectName(areaSelect, "全部商圈");
        setSelectName(pinzhongSelect, "全部品种");
        setSelectName(sortSelect, "智能排序");

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(Contants.refreshColorScheme);
        pListView = (ListView) findViewById(R.id.listView);
        loadViewLayout=loadMoreItem();
        // The footer is added before selectRequest or onResponse first calls setAdapter on the
        // list.
        pListView.addFooterView(loadViewLayout);
        initializeEmptyLayout();
    }

    private void initializeListeners() {
        areaSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection comes back through onAreaSelection, which starts a new filtered
                // load.
                AreaSelectorDialog areaSelectorDialog = new AreaSelectorDialog();
                areaSelectorDialog.show(FindShopActivity.this, areaMaps);
            }
        });
        pinzhongSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any keywords are parsed, tapping the variety bar does nothing.
                if(pingzhongArrs!=null&&pingzhongArrs.length!=0){
                    new MaterialDialog.Builder(FindShopActivity.this)
                            .items(pingzhongArrs)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                    setSelectName(pinzhongSelect, "" + text);
                                    // Index 0 is the "all" entry added by getKeywords, so choosing
                                    // it clears the keyword filter; searchData sends null as "".
                                    if(which!=0){
                                        keywordParam = "" + text;
                                    }else{
                                        keywordParam =null;
                                    }
                                    selectRequest();
                                }
                            })
                            .show();
                }
            }
        });
        sortSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(FindShopActivity.this).items(R.array.seller_sort)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                setSelectName(sortSelect, "" + text);
                                // The item index becomes the server sort code by adding 3: the
                                // first item gives "3", the third gives "5".
                                orderByParam = "" + (which + 3);
                                selectRequest();
                            }
                        })
                        .show();

            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the spinner is stopped at once, because no request will run to
                // stop it in onAfter.
                if (!CheckNetUtil.isNetworkAvailable(FindShopActivity.this)) {
                    showAppMsgAlert(TipContants.network_disable);//无网络
                    setTipContent(TipContants.network_disable);
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    // Page 1 makes the response handler replace the list instead of appending to
                    // it.
                    currentPage = 1;
                    searchData();
                }
            }
        });

        pListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                        //滑动到底部
                        if (absListView.getLastVisiblePosition() + 10 > absListView.getCount() - 1) {

                            // A request still running would otherwise be followed by a second one
                            // for the next page.
                            if (!isRefreshing) {
                                loadMore();
                            }

                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer occupies position myProductList.size(), so this check keeps taps on
                // it from indexing past the list.
                if(position<myProductList.size()){
                    Seller seller = myProductList.get(position);
                    Intent intent = new Intent(FindShopActivity.this,SellerInfoTabActivity.class);
                    // The whole Seller object is passed as the extra under this key, not just an
                    // id.
                    intent.putExtra("seller_id_key",seller);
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
    private void setSelectName(View parentView, String selectStr) {
        TextView selectNameTv = (TextView) parentView.findViewById(R.id.select_name_tv);
        selectNameTv.setText(selectStr);
    }
    private void selectRequest() {
        // New generation token; searchData sends it with the request.
        mMyRequestTime = "" + System.currentTimeMillis();
        // Clearing the list and setting a fresh adapter removes old rows at once, and the footer
        // stays hidden until page 1 proves a full page exists.
        myProductList.clear();
        loadViewLayout.setVisibility(View.GONE);
        adapter = new FindShopListAdapter(this, myProductList);
        pListView.setAdapter(adapter);
        // firstLoadData turns the spinner back on after its delay.
        swipeRefreshLayout.setRefreshing(false);

        currentPage = 1;
        firstLoadData();
    }
    private void firstLoadData() {
        firstLoadData(500);
    }

    private void firstLoadData(int delayTime) {

        if (!CheckNetUtil.isNetworkAvailable(this)) {
            showAppMsgAlert(TipContants.network_disable);//无网络
            setTipContent(TipContants.network_disable);
            swipeRefreshLayout.setRefreshing(false);
        } else {
            // The spinner is shown after 100 ms and the search starts 500 ms later, about 600 ms
            // after the call.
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

    private void initializeEmptyLayout() {
        contentTipLayout = findViewById(R.id.content_tip_layout);
        contentTipTv = (TextView) findViewById(R.id.textViewTipContent);
    }
    private void setTipContent(String tipContent) {
        // A non-null tip goes to the empty layout when there are no rows, and to a toast
        // otherwise; null hides the tip.
        if (tipContent != null) {//设置空提示
            if (myProductList != null && myProductList.size() == 0) {//数据为空
                contentTipLayout.setVisibility(View.VISIBLE);
                contentTipTv.setText(tipContent);
            }else{
                toastError(tipContent);//数据大于0 ,使用toast提示
            }
        } else {//取消空提示
            contentTipLayout.setVisibility(View.GONE);
            contentTipTv.setText(tipContent);
        }
    }
    /***
     * 请求获取商户列表
     */
    private void searchData() {

        // An empty list always reloads from page 1, whatever currentPage holds.
        if (myProductList != null && myProductList.size() == 0) {
            currentPage = 1;
        }

        Map<String, String> params = new HashMap<String, String>();
        // pn is the page number and ps the page size; each null filter field is sent as "".
        params.put("pn", "" + currentPage);
        params.put("ps", "" + pageSize);
        params.put("areaId",mAreaId==null?"":mAreaId);
        params.put("kw",keywordParam==null?"":keywordParam);
        params.put("orderBy",orderByParam==null?"":orderByParam);
        if (mMyRequestTime != null) {
            // Carries the filter-generation token for this request.
            params.put("request_t_banana", mMyRequestTime);
        }
        OkHttpClientUtil.post(this, "https://shop-api.example/api/invoke?v=4.1&exec=b.listSellers", params, new OkHttpResponseHandler<String>(this) {
            @Override
            public void onBefore() {
                super.onBefore();
                // Cleared for each request so that a new filter can page again after an earlier
                // end was reached.
                isLoadedAllDataFinish = false;
                setTipContent(null);
                // The isRefreshing guard applies to every request; the footer's loading text only to
                // load-more requests, page 1 uses the swipe spinner.
                isRefreshing = true;
                // Only load-more requests switch the footer to its loading text.
                if (currentPage > 1) {
                    setLoadingTv();
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Clears the guard set in onBefore and stops the spinner.
                isRefreshing = false;
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(final Request request, String content) {
                super.onResponse(request, content);
                int statusCode = getStatusCode(content);
                if (statusCode == Contants.REQUEST_STATUS_CODE_SUCCESS) {//OK
                    List<Seller> resultList = new DataParse<Seller>(Seller.class).getDatas(content, "sellers");
                    // Responses whose header token differs from mMyRequestTime belong to an older
                    // filter and are ignored.
                    if(isSameRequest(request)){
                        if (currentPage == 1) {
                            // Keyword and area options are rebuilt only from page-1 responses,
                            // which belong to the current filters.
                            getKeywords(content);
                            getAreaMaps(content);
                            if (resultList != null) {
                                if (resultList != null && resultList.size() == 0) {
                                    setTipContent("没有数据，请重新筛选");
                                }
                                // A page shorter than pageSize means nothing more to fetch, so the
                                // footer is hidden; for example, 12 rows of 20.
                                if (resultList.size() < pageSize) {
                                    loadViewLayout.setVisibility(View.GONE);
                                }else{
                                    loadViewLayout.setVisibility(View.VISIBLE);
                                }
                                // Replaces the contents and sets a new adapter, so page 1 never
                                // mixes with older rows.
                                myProductList.clear();
                                myProductList.addAll(resultList);
                                adapter = new FindShopListAdapter(FindShopActivity.this, myProductList);
                                pListView.setAdapter(adapter);
                            }

                        } else {
                            if (resultList != null && resultList.size() != 0) {
                                // The adapter shares this list, so appending and notifying is
                                // enough.
                                myProductList.addAll(resultList);
                                adapter.notifyDataSetChanged();
                            } else {
                                // An empty later page marks the end and steps currentPage back;
                                // for example, an empty page 3 leaves it at 2.
                                loadedAllDataFinish();
                                isLoadedAllDataFinish = true;
                                currentPage--;
                            }
                        }
                    }
                } else {//失败
                    // A failed later page resets the footer and undoes the increment; a failed
                    // page 1 leaves the list unchanged.
                    if (currentPage > 1) {
                        loadedFinish();
                        currentPage--;
                    }
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                super.onError(request, e);
                // Same rollback as a failed status; on page 1 the error is shown in the empty
                // layout too.
                if (currentPage > 1) {
                    loadedFinish();
                    currentPage--;
                } else {
                    setTipContent("网络不给力或者服务端异常！");
                }
                toastError("网络不给力或者服务端异常！");
            }
        });

    }
    private void getKeywords(String content) {
        try{
            JSONObject jsonObject = new JSONObject(content);
            JSONArray keywordsJSONArray = jsonObject.optJSONArray("keywords");
            // One slot longer than the keyword array to hold the "all" entry: 3 keywords give
            // length 4. If "keywords" is absent, optJSONArray returns null, the length call
            // throws, the arrow is hidden and the previous array is kept.
            pingzhongArrs = new String[keywordsJSONArray.length()+1];
            pingzhongArrs[0] = "全部品种";
            for(int i=0;i<keywordsJSONArray.length();i++){
                pingzhongArrs[i+1] = keywordsJSONArray.getString(i);
            }
            pinzhongSelectArrow.setVisibility(View.VISIBLE);
        }catch (Exception e){
            pinzhongSelectArrow.setVisibility(View.INVISIBLE);
        }

    }
    private void getAreaMaps(String content) {
        // The area list is refilled in place so the dialog sees the latest options; the arrow
        // shows only when there is at least one area.
        List<AreaMap> areaMapList = new DataParse<AreaMap>(AreaMap.class).getDatas(content, "areaMap");
        areaMaps.clear();
        areaMaps.addAll(areaMapList);
        if(areaMapList.size()>0){
            areaSelectArrow.setVisibility(View.VISIBLE);
        }else{
            areaSelectArrow.setVisibility(View.INVISIBLE);
        }

    }
    public boolean isSameRequest(Request request) {
        if (request != null) {
            String requestHeadTime = request.header("request-t-banana");
            if (!requestHeadTime.equals(mMyRequestTime)) {
                return false;
            }
        }
        // A null request counts as current.
        return true;
    }
    public void loadMore() {

        // Paging needs at least one full page loaded and no end reached; with 15 rows loaded,
        // nothing happens.
        if (myProductList.size() >= pageSize && !isLoadedAllDataFinish) {
            if (!CheckNetUtil.isNetworkAvailable(this)) {
                showAppMsgAlert(TipContants.network_disable);
                // loadedFinish resets the footer, since no request will run.
                loadedFinish();
            } else {
                currentPage++;
                searchData();
            }
        }
    }
    private void showAppMsgAlert(String tip) {
        // A null tip is ignored.
        if(tip!=null){
            toastError(tip);
        }
    }
    @Override
    public void onAreaSelection(String id, String displayName) {
        // The id is stored as given; searchData turns null into "".
        mAreaId =id;
        setSelectName(areaSelect, displayName);
        selectRequest();
    }
}
