/*
 * Shows buyer demands in a pull-to-refresh list that is filled from the server 20 rows per page.
 * The first load runs the first time the fragment becomes unhidden, after a 500 ms delay, or the
 * error layout is shown if there is no network. searchData posts the page number and page size:
 * page 1 replaces the rows and the adapter, later pages append, and failed or empty later pages
 * roll currentPage back. A broadcast receiver, registered in initialize and unregistered in
 * onDestroy, patches demandList in place when a demand is deleted, closed, added or edited
 * elsewhere, and uses clickItem to know which row was last opened.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.activity.AddBuyDemandActivity;
import com.velvirex.buyer.activity.DemandDetailActivity;
import com.velvirex.buyer.adapter.FindBuListAdapter;
import com.velvirex.buyer.entity.BuyerDemand;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.HttpPorts;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.TipContants;
import com.velvirex.buyer.util.DataParse;
import com.velvirex.buyer.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import la.velvirex.baibulibrary.util.CheckNetUtil;
import la.velvirex.baibulibrary.view.EmptyLayout;

import org.apache.http.Header;

public class FindBuFragment extends BaseFragment{

	/**
	 * Set in onAttach, with getActivity as a fallback in initialize. It is used for HTTP calls,
	 * the receiver and intents.
	 */
	private Activity context;
	private View rootView;

	/**
	 * Makes the first load run only once per fragment instance, on the first unhide.
	 */
	private boolean isLoaded = false;
	
	private PullToRefreshListView pListView; // 下拉刷新
	private FindBuListAdapter adapter;

	private List<BuyerDemand> demandList = new ArrayList<BuyerDemand>();
	
	private View loadingLayout;
	protected EmptyLayout emptyLayout;
	
	/**
	 * 1-based page number sent as "pn". Pull-down resets it to 1, pull-up increments it before the
	 * request, and failures step it back.
	 */
	private int currentPage = 1;
	private int pageSize = 20;
	
	/**
	 * Index in demandList of the last tapped row, or -1 until a row is tapped. The receiver reads
	 * it.
	 */
	private int clickItem = -1; 
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls. On reuse it is detached from its
		// old parent, because a view can have only one parent, and setup is skipped so the
		// receiver and listeners are not registered twice.
		if (rootView != null) {
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.fragment_find_bu, null);
			initialize();
			initializeViews();
			initializeListeners();
		}

		return rootView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// Triggered only by hide/show changes, so a fragment that is never hidden and shown again
		// does not load from here.
		if (!hidden && !isLoaded) {
			isLoaded = true;
			firstLoadData();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		context.unregisterReceiver(updateDemandReceiver);
	}

	private void initialize() {
		if (context == null) {
			context = getActivity();
		}

		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_update_find_bu_list");
        intentFilter.addAction("update_update_find_bu_detail_info");
        Utils.registerReceiver(context, updateDemandReceiver, intentFilter);
	}

	private void initializeViews() {
		
		pListView = (PullToRefreshListView) rootView.findViewById(R.id.listView);
		// BOTH enables pull-down refresh and pull-up load-more. The labels below are set only on
		// the end-side proxy (second argument true), which is the load-more side.
		pListView.setMode(Mode.BOTH);

		pListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.ptr_load_more_pull));
		pListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.ptr_load_more_loading));
		pListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.ptr_load_more_release));
		
		initializeEmptyLayout();
		loadingLayout = rootView.findViewById(R.id.view_loading_layout);

	}
	
	private void initializeListeners() {

		pListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				currentPage = 1;
				searchData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				currentPage++;
				searchData();
			}

		});
		
		pListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions run one ahead of demandList here, so tapped position 1 maps to
				// index 0.
				clickItem = position - 1;
				BuyerDemand buyerDemand = demandList.get(position - 1);

                Intent intent = new Intent(FindBuFragment.this.context, DemandDetailActivity.class);
                intent.putExtra("buyer_demand_id_key", buyerDemand);
                startActivity(intent);
			}
		});

	}
	
	private void firstLoadData() {
        firstLoadData(500);
    }
    
    /**
     * 延迟显示数据
     * @param delayTimes
     */
    private void firstLoadData(int delayTimes) {
        if (!CheckNetUtil.isNetworkAvailable(context)) {
            toast(TipContants.network_disable);
            emptyLayout.showError();
            loadingLayout.setVisibility(View.GONE);
        }else{
        	loadingLayout.setVisibility(View.VISIBLE);
        	// The Handler is created on the calling thread, so searchData runs there after the
        	// delay.
        	new Handler().postDelayed(new Runnable() {

        		public void run() {
        			searchData();
        		}

        	}, delayTimes);
        }
    }
	
	private void initializeEmptyLayout() {
		emptyLayout = new EmptyLayout(context, pListView.getRefreshableView());
		emptyLayout.setErrorButtonClickListener(errorClickListener);
		emptyLayout.setErrorMessage(TipContants.network_disable);
		emptyLayout.setEmptyMessage("马上发一个！", R.id.buttonEmpty);
		emptyLayout.setEmptyButtonClickListener(emptyClickListener);
	}
	
	private OnClickListener errorClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			firstLoadData(500);
		}
	};
	
	private OnClickListener emptyClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, AddBuyDemandActivity.class);
			startActivity(intent);
		}
	};
	
	private void searchData() {
		// With no rows loaded, the request always asks for page 1, even after a pull-up has
		// incremented currentPage.
		if(demandList != null && demandList.size() == 0)
			currentPage = 1;
		
		RequestParams params = new RequestParams();
		
		params.put("pn", currentPage);
		params.put("ps", pageSize);
		
		HttpClientUtil.post(context, "https://shop.example/api/invoke?v=4.1&exec=b.listDemands", params, new MyAsyncHttpResponseHandler(context, null) {

			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);

				String responseStr = new String(responseBody);
				int resultCode = getStatusCode(responseStr);
				if (resultCode == Contants.REQUEST_STATUS_CODE_SUCCESS) {
					DataParse<BuyerDemand> dataParse = new DataParse<BuyerDemand>(BuyerDemand.class);
					List<BuyerDemand> resultList = dataParse.getDatas(responseStr, "buyerDemands");

					// On page 1, a null resultList leaves the old rows in place. An empty
					// resultList shows the empty layout and still replaces the rows with nothing.
					if (currentPage == 1) {
						if (resultList != null) {
							if (resultList != null && resultList.size() == 0){
								emptyLayout.showEmpty();
							}
							demandList.clear();
							demandList.addAll(resultList);
							adapter = new FindBuListAdapter(context, demandList, null);
							pListView.setAdapter(adapter);
						}
					} else {
						int pageCount = getPageCount(responseStr);
						// For example, pageCount 3 with currentPage 4 shows the "all loaded"
						// toast. Any returned rows are still appended.
						if(pageCount < currentPage){
							toast(TipContants.data_load_finish);
						}
						if (resultList != null && resultList.size() != 0) {
							demandList.addAll(resultList);
							adapter.notifyDataSetChanged();
						}else{
							// An empty later page steps back so the next pull-up asks for the same
							// page again: asking for 4 and getting nothing returns currentPage to
							// 3.
							currentPage--;
						}
					}

				}else{
					// A non-success result code on page 1 leaves currentPage at 1.
					if(currentPage > 1)
						currentPage--;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				if(currentPage > 1)
					currentPage--;
				toastError("网络不给力或者服务端异常！");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after both success and failure, so the refresh indicator and the
				// loading overlay are always dismissed.
				pListView.onRefreshComplete();
				loadingLayout.setVisibility(View.GONE);
			}
			
		
		});
	}
	
	BroadcastReceiver updateDemandReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null && demandList != null){
				if("update_update_find_bu_list".equals(intent.getAction())){
					System.out.println("xxxxxxxxxxxxx");
					// Delete and close statuses apply to the row at clickItem, the one last opened
					// in DemandDetailActivity.
					if(clickItem != -1 && intent.hasExtra("buyer_demand_status_key")){
						int status = intent.getIntExtra("buyer_demand_status_key", -1);
						if(HttpPorts.DELETE_DEMAND_STATUS == status){
							demandList.remove(clickItem);
							if(demandList == null || demandList.size() == 0){
								// Once the last row is deleted, pull-up is turned off and only
								// pull-down remains.
								pListView.setMode(Mode.PULL_FROM_START); 
								emptyLayout.showEmpty();
							}
						}else if(HttpPorts.CLOSE_DEMAND_STATUS == status){
							BuyerDemand buyerDemand = demandList.get(clickItem);
							buyerDemand.setStatus(Contants.DEMAND_REPLY_PUSH_STATUS_CLOSE);
						}

						adapter.notifyDataSetChanged();
					}else if(intent.hasExtra("add_demand_key")){
						System.out.println("AddBuyDemandActivity");
						BuyerDemand buyerDemand = (BuyerDemand) intent.getSerializableExtra("add_demand_key");
						// A non-empty list gets the new demand at the top. An empty list gets a
						// new list and a new adapter, because the adapter is only created by a
						// successful page-1 load.
						if(demandList != null && demandList.size() > 0){
							demandList.add(0, buyerDemand);
							adapter.notifyDataSetChanged();
						}else{
							demandList = new ArrayList<BuyerDemand>();
							demandList.add(buyerDemand);
							adapter = new FindBuListAdapter(context, demandList, null);
							pListView.setAdapter(adapter);
						}
					}else{
						if(adapter != null)
							adapter.notifyDataSetChanged();
					}
				}else if("update_update_find_bu_detail_info".equals(intent.getAction())){
					if(intent.hasExtra("buy_demand_key")){
						BuyerDemand buyerDemand = (BuyerDemand) intent.getSerializableExtra("buy_demand_key");
						initializeBuyerDemand(buyerDemand);
					}
				}
			}
			
		}
		
	};
	
	/**
	 * Replaces the first row whose id equals the incoming demand's id, keeping its position. If no
	 * id matches, the list is unchanged.
	 */
	private void initializeBuyerDemand(BuyerDemand buyerDemand){
		for(int i = 0; i < demandList.size(); i++){
			BuyerDemand bd = demandList.get(i);
			if(bd.getId().equals(buyerDemand.getId())){
				demandList.remove(i);
				demandList.add(i, buyerDemand);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
}
