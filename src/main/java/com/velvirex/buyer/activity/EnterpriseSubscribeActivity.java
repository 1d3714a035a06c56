/*
 * Shows a two-column staggered grid of products for a subscription tag passed in the launching
 * Intent, loaded from the server one page at a time. onCreate reads the tag and builds the views
 * and listeners. It then calls firstLoadData, which shows the refresh spinner and calls getData
 * after a short delay. getData sends the page number, tag and page size; its handler replaces the
 * list on page 1 and appends to it on later pages. currentPage, isRefreshing and
 * isLoadedAllDataFinish are shared by the swipe listener, the bottom-scroll listener, the footer
 * click and loadMore, and a failed or empty later page steps currentPage back so the next attempt
 * asks for the same page again.
 */
package com.velvirex.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.entity.Product;
import com.velvirex.buyer.fragment.HomeFragmentIntermediary;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.TipContants;
import com.velvirex.buyer.util.DataParse;
import com.velvirex.buyer.util.TWActivity;
import com.velvirex.buyer.view.headerfooterrecyclerview.OnRecyclerViewScrollListener;
import com.velvirex.buyer.view.headerfooterrecyclerview.RecyclerViewHeaderFooterAdapter;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import la.velvirex.baibulibrary.util.CheckNetUtil;

import org.apache.http.Header;

public class EnterpriseSubscribeActivity extends TWActivity {
	/**
	 * Intent extra key under which callers must put the tag string; initialize reads it.
	 */
	public static String SUBSCRIBE_TAG_INTENT_KEY = "subscribe_tag";
	private RecyclerView gridView;
	private RecyclerViewHeaderFooterAdapter adapter;
	/**
	 * The same list instance is handed to HomeFragmentIntermediary, so items added here show up
	 * once the adapter is notified.
	 */
	private List<Product> myProductList = new ArrayList<Product>();
	private SwipeRefreshLayout swipeRefreshLayout;
	private View loadViewLayout;
	private StaggeredGridLayoutManager staggeredGridLayoutManager;
	/**
	 * One-based page index sent as "pn"; it is reset to 1 on pull-to-refresh and raised by
	 * loadMore.
	 */
	private int currentPage = 1;
	/**
	 * Sent as "ps" and also used as the full-page threshold: fewer items than this means no
	 * further page exists.
	 */
	private int pageSize = 20;
	/**
	 * True from onStart to onFinish of a request, so a bottom-scroll does not start a second
	 * request while one is in flight.
	 */
	private boolean isRefreshing = false;
	/**
	 * Cleared at the start of every request and set when a page comes back short or empty;
	 * loadMore checks it.
	 */
	private boolean isLoadedAllDataFinish = false;
	private View contentTipLayout;
	private TextView contentTipTv;
	/**
	 * Used both as the screen title and as the "kw" search parameter.
	 */
	public String mSubScribeTag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enterprise_subscribe);
		initialize();
		initializeViews();
		initializeListeners();
		firstLoadData();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar up arrow acts like the back key.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	private void initialize() {
		Intent intent = getIntent();
		// Without the tag extra an error toast is shown and the screen backs out.
		if(intent.hasExtra(SUBSCRIBE_TAG_INTENT_KEY)){
			mSubScribeTag = intent.getStringExtra(SUBSCRIBE_TAG_INTENT_KEY);
		}else{
			toastError("请传递订阅标签");
			onBackPressed();
		}
	}

	private void initializeViews() {
		setTitle(mSubScribeTag);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setColorSchemeResources(Contants.refreshColorScheme);
		gridView = (RecyclerView) findViewById(R.id.good_product_gridview);
		gridView.setVisibility(View.VISIBLE);
		loadViewLayout = loadMoreItem();
		initializeEmptyLayout();
		HomeFragmentIntermediary mIntermediary = new HomeFragmentIntermediary(this, myProductList, new GoodProductItemListener());
		// Two columns with vertical scrolling; getData builds a matching manager when it replaces
		// the adapter.
		staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		adapter = new RecyclerViewHeaderFooterAdapter(staggeredGridLayoutManager, mIntermediary);
		gridView.setLayoutManager(staggeredGridLayoutManager);
		gridView.setAdapter(adapter);
	}

	private void initializeListeners() {
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting to page 1 makes the response handler replace the list instead of
				// appending to it.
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
				// Only loads when idle and the list holds at least one full page; for example, 12
				// items against a page size of 20 means the first page was also the last.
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

	private class GoodProductItemListener implements HomeFragmentIntermediary.MyItemClickListener {
		@Override
		public void onItemClick(View view, int postion) {
			// The clicked position indexes straight into myProductList, which backs the grid.
			Product product = myProductList.get(postion);
			Intent intent = new Intent(EnterpriseSubscribeActivity.this, ProductDetailActivity.class);
			intent.putExtra("product_detail_key", product);
			startActivity(intent);
		}
	}

	private void initializeEmptyLayout() {
		contentTipLayout = findViewById(R.id.content_tip_layout);
		contentTipTv = (TextView) findViewById(R.id.textViewTipContent);
	}

	/**
	 * A null message hides the tip area. A message is shown inline when the list is empty and as a
	 * toast otherwise, so loaded products stay visible.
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

	private void firstLoadData() {
		if (!CheckNetUtil.isNetworkAvailable(this)) {
			setTipContent(TipContants.network_disable);
			showAppMsgAlert(TipContants.network_disable);
			swipeRefreshLayout.setRefreshing(false);
		} else {
			// Waits 100 ms before showing the spinner and another 500 ms before requesting.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					swipeRefreshLayout.setRefreshing(true);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							getData();
						}
					}, 500);
				}
			}, 100);
		}
	}

	private void getData() {
		if (!CheckNetUtil.isNetworkAvailable(this)) {
			showAppMsgAlert(getString(R.string.network_disable));
		} else {
			RequestParams params = new RequestParams();
			params.put("pn", currentPage);
			params.put("kw",mSubScribeTag);
			params.put("ps", pageSize);
			HttpClientUtil.post(this, "https://fabric-market.example/api/invoke?v=4.1&exec=b.listProducts", params, new MyAsyncHttpResponseHandler(this, null) {
				@Override
				public void onSuccess(int httpStatus, Header[] headers, byte[] responseBody) {
					super.onSuccess(httpStatus, headers, responseBody);
					String jsonMsg = new String(responseBody);
					int statusCode = getStatusCode(jsonMsg);
					getStatusMessage(jsonMsg);
					if (statusCode == Contants.REQUEST_STATUS_CODE_SUCCESS) {
						List<Product> resultList = new DataParse<Product>(Product.class).getDatas(jsonMsg, "products");
						// Page 1 replaces the list and rebuilds the adapter, so a refresh discards
						// earlier pages.
						if (currentPage == 1) {// 第一页的数据要单独处理
							if (resultList != null) {
								if (resultList.size() == 0) {
									setTipContent("该类别暂时没有相关产品，请试试其他类别");
								} else {
									myProductList.clear();
									myProductList.addAll(resultList);
									HomeFragmentIntermediary mIntermediary = new HomeFragmentIntermediary(EnterpriseSubscribeActivity.this, myProductList, new GoodProductItemListener());
									staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
									adapter = new RecyclerViewHeaderFooterAdapter(staggeredGridLayoutManager, mIntermediary);
									// A short first page, such as 15 items against 20, marks
									// loading as done with no footer; a full page adds the
									// load-more footer.
									if (resultList.size() < pageSize) {
										isLoadedAllDataFinish = true;// 第一页的时候，小于pageSize的数据，就表示数据已经加载完了。
									} else {
										adapter.addFooter(loadViewLayout);
									}
									gridView.setLayoutManager(staggeredGridLayoutManager);
									gridView.setAdapter(adapter);
								}
							}
						} else {
							// An empty later page marks loading as done and moves currentPage back
							// to the last page that had data.
							if (resultList != null && resultList.size() == 0) {
								loadedAllDataFinish();
								isLoadedAllDataFinish = true;
								currentPage--;
							}
							myProductList.addAll(resultList);
							adapter.notifyDataSetChanged();
						}
					}
				};

				@Override
				public void onStart() {
					super.onStart();
					// Reset before every request so a refresh can enable paging again after the
					// end was reached.
					isLoadedAllDataFinish = false;// 每次请求时都要设置这个值
					setTipContent(null);
					isRefreshing = true;
					// The loading text is shown in the footer only for later pages; page 1 uses
					// the swipe spinner.
					if (currentPage > 1) {
						setLoadingTv();
					}
				};

				@Override
				public void onFailure(int httpStatus, Header[] headers, byte[] responseBody, Throwable error) {
					super.onFailure(httpStatus, headers, responseBody, error);
					showAppMsgAlert(getString(R.string.network_or_server_disable));
					// On a later page the footer is reset and currentPage is moved back, so
					// tapping the footer retries the same page.
					if (currentPage > 1) {
						loadedFinish();
						currentPage--;
					} else {
						setTipContent("网络不给力或者服务端异常！");
					}
					toastError("网络不给力或者服务端异常！");
				};

				@Override
				public void onFinish() {
					super.onFinish();
					// Runs after both success and failure, clearing the in-flight flag and the
					// spinner.
					isRefreshing = false;
					swipeRefreshLayout.setRefreshing(false);
				};
			});
		}
	}

	public void loadMore() {
		// Needs a full first page and no end-of-data mark; currentPage is raised before getData so
		// the request asks for the next page.
		if (myProductList.size() >= pageSize && !isLoadedAllDataFinish) {
			if (!CheckNetUtil.isNetworkAvailable(this)) {
				showAppMsgAlert(getString(R.string.network_disable));
				loadedFinish();
			} else {
				currentPage++;
				getData();
			}
		}
	}

	private void showAppMsgAlert(String message) {
		toastError(message);
	}

	private void showAppMsgCommon(String message) {
		toast(message);
	}
}
