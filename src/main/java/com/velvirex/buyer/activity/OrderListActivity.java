/*
 * Shows the buyer's demand orders as a paged list with pull-to-refresh and load-more. Every
 * request goes through searchData, which posts the page number and a page size of 20. Page 1
 * replaces the list; later pages are appended to it. currentPage is raised before a load-more
 * request and lowered again when that page fails or comes back empty, so a retry asks for the same
 * page. isRefreshing is set from a request's start to its finish and keeps scrolling from starting
 * a second load; tapping an order opens its detail screen.
 */
package com.velvirex.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.adapter.DemandOrderListAdapter;
import com.velvirex.buyer.entity.DemandOrder;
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

/**
 * 我的订单
 */
public class OrderListActivity extends TWActivity {
	private ListView pListView;
	/**
	 * The adapter is built over this same list, so any change to it must be followed by
	 * notifyDataSetChanged.
	 */
	private List<DemandOrder> mDemandOrder = new ArrayList<DemandOrder>();
	private DemandOrderListAdapter adapter;

	private SwipeRefreshLayout swipeRefreshLayout;
	
	private View contentTipLayout;
	private TextView contentTipTv;
	private View loadViewLayout;
	
	private int currentPage = 1;
	private int pageSize = 20;

	private boolean isRefreshing = false;
	private boolean isLoadedAllDataFinish = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demand_order_list);
		initialize();
		initializeViews();
		initializeListeners();
		firstLoadData();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home){
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
	

	private void initialize() {
	}

	private void initializeViews() {
		setTitle("我的订单");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setColorSchemeResources(Contants.refreshColorScheme);
	
		pListView = (ListView) findViewById(R.id.listView);
		
		loadViewLayout = loadMoreItem();
		// The footer is also the load-more button and sits at position mDemandOrder.size(). It is
		// added before any adapter is set, which older ListView versions require.
		pListView.addFooterView(loadViewLayout);	
		initializeEmptyLayout();
	}
	private void initializeListeners() {
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(!CheckNetUtil.isNetworkAvailable(OrderListActivity.this)){
					setTipContent(TipContants.network_disable);
					toastError(TipContants.network_disable);
					swipeRefreshLayout.setRefreshing(false);
				}
				else{
					// A pull always restarts from page 1, so the reply replaces the list instead
					// of appending to it.
					currentPage = 1;
					searchData();
				}
			}
		});
	
		pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Tapping the footer gives a position equal to the list size; that row is not an
				// order, so it is skipped.
				if(position != mDemandOrder.size()){
					DemandOrder demandOrder = mDemandOrder.get(position);
					Intent intent = new Intent(OrderListActivity.this, DemandOrderDetailActivity.class);
					intent.putExtra("demand_order_id_intent_key", demandOrder);
					startActivity(intent);	
				}
			}
		});
		pListView.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						switch (scrollState) {
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							// Loads the next page when scrolling stops within ten rows of the end.
							// With 20 orders plus the footer, getCount() is 21, so a last visible
							// position of 11 gives 21 > 20. The size check skips lists shorter
							// than one full page.
							if((view.getLastVisiblePosition()+10) > view.getCount()-1
									&& !isRefreshing 
									&& mDemandOrder.size() >= pageSize){
								loadMore();
							}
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

	private void firstLoadData() {
		if(!CheckNetUtil.isNetworkAvailable(this)){
			setTipContent(TipContants.network_disable);
			toastError(TipContants.network_disable);
			swipeRefreshLayout.setRefreshing(false);
		}
		else{
			// The spinner appears after 100 ms and the request starts 500 ms later, so the first
			// load is shown with the refresh indicator.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					swipeRefreshLayout.setRefreshing(true);
					new Handler().postDelayed(new Runnable(){
						@Override
						public void run() {
							searchData();
						}
					},500);
				}
			},100);
		}	
	}
	
	private void initializeEmptyLayout() {
		contentTipLayout = findViewById(R.id.content_tip_layout);
		contentTipTv = (TextView) findViewById(R.id.textViewTipContent);
	}
	
	/**
	 * A null tip hides the placeholder. A non-null tip fills the placeholder only while the list
	 * is empty; otherwise it becomes a toast and the orders stay visible.
	 */
	private void setTipContent(String tipContent) {
		if (tipContent != null) {
			if (mDemandOrder != null && mDemandOrder.size() == 0) {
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
	
	private void searchData(){
		RequestParams params = new RequestParams();
		params.put("pn", currentPage);
		params.put("ps", pageSize);
		HttpClientUtil.post(OrderListActivity.this, "https://api.shop.example/api/invoke?v=4.1&exec=b.listDemandOrder" ,params, 
				new MyAsyncHttpResponseHandler(OrderListActivity.this,null) {
					@SuppressWarnings("static-access")
					@Override
					public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						String jsonResult = new String(responseBody);
						int code = getStatusCode(jsonResult);
						if (Contants.REQUEST_STATUS_CODE_SUCCESS == code) {
							DataParse<DemandOrder> dataParse = new DataParse<DemandOrder>(DemandOrder.class);
							List<DemandOrder> resultList = dataParse.getDatas(jsonResult, "orders");
							//首次加载
							if (currentPage == 1) {
								if (resultList != null) {
									if(resultList != null && resultList.size() == 0){
										setTipContent("您还没有任何订单哦~");
									}
									else if(resultList.size() < pageSize){
										pListView.removeFooterView(loadViewLayout);
									}
									mDemandOrder.clear();
									mDemandOrder.addAll(resultList);
									adapter = new DemandOrderListAdapter(OrderListActivity.this, mDemandOrder);
									pListView.setAdapter(adapter);
								}
							} 
							//上滑加载
							else {
								// An empty later page marks the end of the data and lowers
								// currentPage. After pages 1 and 2, an empty page 3 leaves
								// currentPage at 2.
								if (resultList == null || resultList.size() == 0) {
									loadedAllDataFinish();
									isLoadedAllDataFinish = true;
									currentPage--;
								} else {
									mDemandOrder.addAll(resultList);
									adapter.notifyDataSetChanged();
								}
							}
						}
						else{
							// Only a later page is rolled back on an error code; page 1 keeps its
							// number.
							if(currentPage>1){
								loadedFinish();
								currentPage--;
							}
						}
					}
					
					@Override
					public void onStart() {
						super.onStart();
						// Each request clears the tip, resets the all-loaded flag and sets
						// isRefreshing. The footer shows its loading text only for later pages.
						setTipContent(null);
						isLoadedAllDataFinish = false;
						isRefreshing = true;
						if(currentPage > 1){
							setLoadingTv();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						showAppMsgAlert(TipContants.network_or_server_disable);
						if(currentPage>1){
							loadedFinish();
							currentPage--;
						}
					}
					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after success or failure, which releases the scroll guard and stops
						// the pull spinner.
						isRefreshing = false;
						swipeRefreshLayout.setRefreshing(false);
					}
				});
	}
	
	/**
	 * 上滑加载数据
	 */
	public void loadMore() {
		// Requires a full first page and no earlier end of data. Without a network the footer is
		// reset and the page number is left unchanged.
		if(mDemandOrder.size() >= pageSize){
			if(!isLoadedAllDataFinish){
				if (!CheckNetUtil.isNetworkAvailable(this)) {
					showAppMsgAlert(TipContants.network_disable);
					loadedFinish();
				} else {
					currentPage++;
					searchData();
				}
			}	
		}
	}
	private void showAppMsgAlert(String tip) {
		if (tip != null) {
			toastError(tip);
		}
	}
}
