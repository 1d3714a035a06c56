/*
 * Lists a seller's products in a pull-to-refresh grid, loading them page by page from a remote
 * endpoint. onCreateView builds the view and listeners once, and onActivityCreated sets mContext
 * and starts the first load. A pull-down resets to page 1; scrolling near the end calls loadMore,
 * which advances currentPage. Both paths go through searchData, whose response handler replaces or
 * extends myProductList and moves currentPage back when a later page fails or comes back empty.
 * The scroll listener, loadMore and the handler callbacks share the flags isRefreshing,
 * isFirstLoad and isLoadedAllDataFinish, which keep requests from overlapping or repeating after
 * the end.
 */
package com.velvirex.buyer.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.activity.ProductDetailActivity;
import com.velvirex.buyer.adapter.ProductGridListAdapter;
import com.velvirex.buyer.entity.Product;
import com.velvirex.buyer.entity.Seller;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.TipContants;
import com.velvirex.buyer.util.DataParse;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import la.velvirex.baibulibrary.util.CheckNetUtil;

import org.apache.http.Header;

public class SellerProductFragment extends BaseFragment {

	private View rootView;
	/**
	 * Backing list for the adapter. It is cleared and refilled on page 1 and appended to for later
	 * pages; item clicks index into it by position.
	 */
	private List<Product> myProductList = new ArrayList<Product>();
	private ProductGridListAdapter adapter;
	private Context mContext;
	private PullToRefreshGridView gridView;
	/**
	 * One-based page number sent as "pn". It is incremented before a later-page request and
	 * decremented when that request brings no new data.
	 */
	private int currentPage = 1;
	private int pageSize = 20;
	/**
	 * True from a request's onStart to its onFinish; the scroll listener checks it so that no
	 * second page request starts in between.
	 */
	private boolean isRefreshing = false;
	/**
	 * True until the first request finishes. It decides whether the full loading overlay appears,
	 * and whether firstLoadData searches at once or through the delayed refresh.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Set when a page returns fewer than pageSize items or none at all. loadMore stops requesting
	 * until the next request's onStart clears it.
	 */
	private boolean isLoadedAllDataFinish = false;
	private View loadingLayout;

	/** Argument key */
	public static final String SELLER_ID = "seller_id";

	/**
	 * seller
	 */
	public Seller seller;

	public static SellerProductFragment newInstance(Seller seller) {
		final SellerProductFragment f = new SellerProductFragment();

		final Bundle args = new Bundle();
		args.putSerializable(SELLER_ID, seller);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Same view caching as in the info fragment: detach the kept view from its old parent, if any,
		// instead of inflating again.
		if (rootView != null) {
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.fragment_product_list, null);
			initialize();
			initializeViews();
			initializeListeners();
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mContext is only set here, after onCreateView; while it is null, searchData makes no
		// network request.
		mContext = getActivity();
		firstLoadData();
	}

	private void initialize() {
		seller = (Seller) getArguments().getSerializable(SELLER_ID);
	}

	private void initializeViews() {
		gridView = (PullToRefreshGridView) rootView
				.findViewById(R.id.good_product_gridview);
		// Only pull-from-start is enabled. Further pages come from the scroll listener instead, so
		// onPullUpToRefresh has nothing to do.
		gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		loadingLayout = rootView.findViewById(R.id.view_loading_layout);
	}

	private void initializeListeners() {

		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Back to page 1 so that the success handler replaces the list instead of
				// appending to it.
				currentPage = 1;
				searchData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Guards against positions beyond the loaded list, for example a stale click
				// during reloading.
				if (position < myProductList.size()) {
					Product product = myProductList.get(position);
					Intent intent = new Intent(getActivity(),
							ProductDetailActivity.class);
					intent.putExtra("product_detail_key", product);
					startActivity(intent);
				}
			}
		});

		// 滚动停止且接近底部时加载下一页
		gridView.getRefreshableView().setOnScrollListener(
				new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						switch (scrollState) {
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							// Loads more when scrolling stops within 10 items of the end. For
							// example, with 40 items and last visible position 30, 40 > 39
							// triggers a load. isRefreshing blocks a page request while a refresh
							// or another page is running.
							if (view.getLastVisiblePosition() + 10 > view
									.getCount() - 1) {
								if (!isRefreshing) {
									loadMore();
								}
							}
							break;
						default:
							break;
						}
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}
				});

	}

	private void firstLoadData() {
		firstLoadData(500);
	}
	
	private void firstLoadData(int delayTime){
		// When offline, shows the alert and error layout and hides the overlay without requesting.
		// When online, the first load requests at once; later calls wait delayTime ms, end any
		// running refresh, then call setRefreshing on the grid.
		if (!CheckNetUtil.isNetworkAvailable(getActivity())) {
			showAppMsgAlert(TipContants.network_disable);
			setErrorLayout(true, rootView, TipContants.network_disable);
			loadingLayout.setVisibility(View.GONE);
		} else {
			setErrorLayout(false, rootView, null);
			if (isFirstLoad) {
				searchData();
			} else {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (gridView.isRefreshing()) {
							gridView.onRefreshComplete();
						}
						gridView.setRefreshing();
					}
				}, delayTime);
			}
		}
	}

	private void initializeEmptyLayout() {
	}

	private void searchData() {
		// An empty list forces page 1, so the first-page branch runs and creates the adapter that
		// later pages call notifyDataSetChanged on.
		if (myProductList != null && myProductList.size() == 0) {
			currentPage = 1;
		}
		RequestParams params = new RequestParams();
		params.put("pn", currentPage);
		params.put("ps", pageSize);
		// The seller from the arguments must be non-null here; its id is sent as "sl".
		params.put("sl", seller.getId());
		// Before onActivityCreated there is no context, so only the pull indicator is stopped.
		if (mContext == null) {
			gridView.onRefreshComplete();
		} else {
			HttpClientUtil.post(mContext, "https://shop.example/api/invoke?v=4.1&exec=b.listProducts",
					params, new MyAsyncHttpResponseHandler(mContext, null) {

						@Override
						public void onStart() {
							super.onStart();
							isLoadedAllDataFinish = false;
							isRefreshing = true;
							// Later pages show loading text. The full overlay appears only on the
							// very first load with an empty grid.
							if (currentPage > 1) {
								setLoadingTv();
							} else {
								if (myProductList == null
										|| myProductList.size() == 0) {
									if(isFirstLoad){
										loadingLayout.setVisibility(View.VISIBLE);	
									}
								}
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							super.onSuccess(statusCode, headers, responseBody);
							String result = new String(responseBody);
							int code = getStatusCode(result);
							if (code == Contants.REQUEST_STATUS_CODE_SUCCESS) {
								List<Product> resultList = new DataParse<Product>(
										Product.class).getDatas(result,
										"products");
								// Page 1 replaces the list and creates a new adapter; a null parse
								// result leaves the grid as it was. Fewer than pageSize items, for
								// example 12 of 20, means no further pages.
								if (currentPage == 1) {
									if(resultList != null){
										if (resultList != null && resultList.size() == 0) {
											setEmptyLayout(true, rootView,
													"该店铺暂时还没发布产品哦~");
										}else{
											setEmptyLayout(false, rootView, null);
											if (resultList.size()< pageSize) {
												loadedAllDataFinish();
												isLoadedAllDataFinish = true;
											}
										}
										myProductList.clear();
										myProductList.addAll(resultList);
										adapter = new ProductGridListAdapter(
												mContext, myProductList);
										gridView.setAdapter(adapter);
									}
								} else {
									// An empty later page marks everything as loaded and moves
									// currentPage back one; for example, an empty page 3 returns
									// it to 2.
									if (resultList == null
											|| resultList.size() == 0) {
										showAppMsgCommon(TipContants.data_load_finish);
										loadedAllDataFinish();
										isLoadedAllDataFinish = true;
										currentPage--;
									} else {
										myProductList.addAll(resultList);
										adapter.notifyDataSetChanged();
									}
								}
							} else {
								// On a non-success status code, a later page is rolled back so the
								// next scroll requests it again.
								if (currentPage > 1) {
									currentPage--;
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] errorResponse, Throwable error) {
							super.onFailure(statusCode, headers, errorResponse,
									error);
							showAppMsgAlert(TipContants.network_or_server_disable);
							// On a transport failure, a later page ends the load-more state and
							// rolls the page number back.
							if (currentPage > 1) {
								loadedFinish();
								currentPage--;
							}
						}

						@Override
						public void onFinish() {
							super.onFinish();
							// onFinish follows both success and failure, so the flags and the
							// overlay are reset either way.
							isRefreshing = false;
							gridView.onRefreshComplete();
							isFirstLoad = false;
							loadingLayout.setVisibility(View.GONE);
						}
					});
		}
	}

	public void loadMore() {
		// 总数大于一页，并且没有加载更多完成
		if (myProductList.size() >= pageSize && (!isLoadedAllDataFinish)) {
			if (!CheckNetUtil.isNetworkAvailable(getActivity())) {
				showAppMsgAlert(TipContants.network_disable);
				// While offline the page number is not advanced, so a later attempt asks for the
				// same page.
				loadedFinish();
			} else {
				currentPage++;
				searchData();
			}
		}
	}

	private View.OnClickListener errorAndEmptyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Retries with a 50 ms delay instead of the 500 ms used for the default load.
			firstLoadData(50);
		}
	};

	private void showAppMsgAlert(String tip) {
		toastError(tip);
	}

	private void showAppMsgCommon(String tip) {
		toast(tip);
	}
}
