/*
 * Shows product search results for a keyword in a two-column staggered grid, starting from a list
 * handed in through the fragment arguments and then paging more results from the server.
 * newInstance stores the keyword and list as arguments and onCreate reads them back. onCreateView
 * builds the views, listeners and empty-state tip only once. Pull-to-refresh resets to page 1,
 * while reaching the bottom or tapping the footer goes through loadMore, which advances
 * currentPage and calls searchData. The response handler replaces the list on page 1, appends on
 * later pages and rolls currentPage back when a later page fails or comes back empty, while
 * isRefreshing and isLoadedAllDataFinish gate further loads.
 */
package com.velvirex.buyer.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.activity.ProductDetailActivity;
import com.velvirex.buyer.entity.Product;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.TipContants;
import com.velvirex.buyer.util.DataParse;
import com.velvirex.buyer.view.headerfooterrecyclerview.OnRecyclerViewScrollListener;
import com.velvirex.buyer.view.headerfooterrecyclerview.RecyclerViewHeaderFooterAdapter;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.List;

import la.velvirex.baibulibrary.util.CheckNetUtil;

import org.apache.http.Header;

/**
 * 搜索产品,Class Note:
 * 
 * 
 * 
 */
public class SearchProductFragment extends BaseFragment
{
	private Context mContext;

	private View curView, loadViewLayout;

	private SwipeRefreshLayout swipeRefreshLayout;

	private RecyclerView gridView;

	private StaggeredGridLayoutManager staggeredGridLayoutManager;

	private RecyclerViewHeaderFooterAdapter mAdapter;

	private View contentTipLayout;

	private TextView contentTipTv;

	/**
	 * The grid's intermediary gets this same list, so the response handler changes it in place
	 * with clear and addAll, and item clicks index into it.
	 */
	private List<Product> mList;

	private String mKeyword;

	// 当前页数
	private int currentPage = 1;

	// 分页大小
	private int pageSize = 20;

	/**
	 * True from a request's onStart until its onFinish, which runs after both success and failure.
	 */
	private boolean isRefreshing = false;

	/**
	 * Set when a page comes back shorter than pageSize or empty, which makes loadMore do nothing;
	 * every request's onStart clears it again.
	 */
	private boolean isLoadedAllDataFinish = false;

	/**
	 * 带参数实例化
	 * 
	 * @param keyword
	 * @param list
	 */
	public static SearchProductFragment newInstance(String keyword, List<Product> list)
	{
		SearchProductFragment f = new SearchProductFragment();

		Bundle b = new Bundle();
		// The cast needs the caller's list to be Serializable, for example an ArrayList, or it
		// throws ClassCastException.
		b.putSerializable(ARG_PRODUCT_LIST, (Serializable) list);
		b.putString(ARG_KEYWORD, keyword);

		f.setArguments(b);

		return f;
	}

	private static final String ARG_PRODUCT_LIST = "arg_product_list";

	private static final String ARG_KEYWORD = "arg_keyword";

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The arguments come from newInstance, so a fragment created any other way has none and
		// this line throws.
		mList = (List<Product>) getArguments().getSerializable(ARG_PRODUCT_LIST);

		mKeyword = getArguments().getString(ARG_KEYWORD);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// On re-creation the cached view is returned again and must first be detached from its old
		// parent, if it still has one, since Android rejects adding a view that already has one;
		// views and listeners are set up only once.
		if (curView != null)
		{
			if (curView.getParent() != null)
			{
				((ViewGroup) curView.getParent()).removeView(curView);
			}
		}
		else
		{
			curView = inflater.inflate(R.layout.fragment_product_list, null);

			initialize();

			initializeViews();

			initializeListeners();

			initializeContent();
		}
		return curView;
	}

	private void initialize()
	{
	}

	private void initializeViews()
	{
		swipeRefreshLayout = (SwipeRefreshLayout) curView.findViewById(R.id.swipe_refresh_layout);

		swipeRefreshLayout.setColorSchemeResources(Contants.refreshColorScheme);

		gridView = (RecyclerView) curView.findViewById(R.id.good_product_gridview);

		contentTipLayout = curView.findViewById(R.id.content_tip_layout);

		contentTipTv = (TextView) curView.findViewById(R.id.textViewTipContent);

		// This one view is the grid footer and also the tap target that calls loadMore.
		loadViewLayout = this.loadMoreItem();

		HomeFragmentIntermediary intermediary = new HomeFragmentIntermediary(mContext, mList, new GoodProductItemListener());

		staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

		mAdapter = new RecyclerViewHeaderFooterAdapter(staggeredGridLayoutManager, intermediary);

		// The footer appears only when the first list fills a page: 20 items with pageSize 20 add
		// it, while 7 items mark everything as loaded and add no footer.
		if (mList.size() < pageSize)
		{
			isLoadedAllDataFinish = true;
		}
		else
		{
			mAdapter.addFooter(loadViewLayout);
		}

		gridView.setLayoutManager(staggeredGridLayoutManager);

		gridView.setAdapter(mAdapter);
	}

	/**
	 * A non-null tip shows inline only while the list is empty and is toasted as an error
	 * otherwise, and null hides the tip layout.
	 */
	private void setTipContent(String tipContent)
	{
		if (tipContent != null)
		{
			if (mList != null && mList.size() == 0)
			{
				contentTipLayout.setVisibility(View.VISIBLE);

				contentTipTv.setText(tipContent);
			}
			else
			{
				toastError(tipContent);
			}
		}
		else
		{
			contentTipLayout.setVisibility(View.GONE);

			contentTipTv.setText(tipContent);
		}
	}

	private void initializeListeners()
	{
		// 下拉刷新事件监听
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// When offline no request starts and no onFinish follows, so the spinner is
				// stopped here.
				if (!CheckNetUtil.isNetworkAvailable(mContext))
				{
					showAppMsgAlert(TipContants.network_disable);

					setTipContent(TipContants.network_disable);

					swipeRefreshLayout.setRefreshing(false);
				}
				else
				{
					// Page 1 sends the response handler into its replace branch.
					currentPage = 1;

					searchData();
				}
			}
		});

		// recycle view滑动处理事件
		gridView.addOnScrollListener(new OnRecyclerViewScrollListener()
		{
			@Override
			public void onScrollUp()
			{
			}

			@Override
			public void onScrollDown()
			{
			}

			@Override
			public void onBottom()
			{
				// isRefreshing is set for every request, so this starts no paging request while a
				// refresh or another page is in flight.
				if (!isRefreshing)
				{
					loadMore();
				}
			}

			@Override
			public void onMoved(int distanceX, int distanceY)
			{
			}
		});

		// 加载更多事件监听
		loadViewLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadMore();
			}
		});

	}

	/**
	 * loadedAllDataFinish comes from BaseFragment and is used for lists that are shorter than one
	 * page.
	 */
	private void initializeContent()
	{
		if (mList == null || mList.size() == 0)
		{
			setTipContent("暂无相关数据");
		}
		else if (mList.size() < pageSize)
		{
			loadedAllDataFinish();

			setTipContent(null);
		}
		else
		{
			setTipContent(null);
		}
	}

	private void searchData()
	{
		// With an empty list, any request is sent as the first page.
		if (mList != null && mList.size() == 0)
		{
			currentPage = 1;
		}

		RequestParams params = new RequestParams();

		// pn is the 1-based page number, ps the page size and kw the search keyword.
		params.put("pn", currentPage);

		params.put("ps", pageSize);

		params.put("kw", mKeyword);

		HttpClientUtil.post(getActivity(), "https://market.example/api/invoke?v=4.1&exec=b.listProducts", params, new MyAsyncHttpResponseHandler(getActivity(), null)
		{
			@Override
			public void onSuccess(int httpStatus, Header[] headers, byte[] responseBody)
			{
				super.onSuccess(httpStatus, headers, responseBody);

				// Decodes the body with the platform's default charset.
				String content = new String(responseBody);

				// 状态码
				int statusCode = getStatusCode(content);

				if (statusCode == Contants.REQUEST_STATUS_CODE_SUCCESS)
				{
					List<Product> resultList = new DataParse<Product>(Product.class).getDatas(content, "products");

					// The first page replaces the list and builds a new layout manager and
					// adapter, and it decides again whether to show the footer: 20 results add it,
					// 12 mark the list as fully loaded.
					if (currentPage == 1)
					{
						if (resultList != null)
						{
							// 设置数据为空
							if (resultList != null && resultList.size() == 0)
							{
								// At this point the list still holds the old results, so
								// setTipContent shows the inline tip only if the list was already
								// empty and toasts otherwise.
								setTipContent("暂无相关数据");
							}
							// 设置数据为非空
							else
							{
								mList.clear();

								mList.addAll(resultList);

								HomeFragmentIntermediary intermediary = new HomeFragmentIntermediary(mContext, mList, new GoodProductItemListener());

								staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

								mAdapter = new RecyclerViewHeaderFooterAdapter(staggeredGridLayoutManager, intermediary);

								if (resultList.size() < pageSize)
								{
									isLoadedAllDataFinish = true;
								}
								else
								{
									mAdapter.addFooter(loadViewLayout);
								}

								gridView.setLayoutManager(staggeredGridLayoutManager);

								gridView.setAdapter(mAdapter);
							}
						}
					}
					else
					{
						// An empty later page undoes the increment from loadMore, for example page
						// 3 going back to 2, and stops further paging.
						if (resultList != null && resultList.size() != 0)
						{
							// 上拉加载数据
							mList.addAll(resultList);

							mAdapter.notifyDataSetChanged();
						}
						else
						{
							loadedAllDataFinish();

							isLoadedAllDataFinish = true;

							currentPage--;
						}
					}
				}
				else
				{
					// A non-success status on a later page rolls back the page so the same page is
					// asked for next time, and page 1 stays as it is.
					if (currentPage > 1)
					{
						currentPage--;
					}
				}
			}

			@Override
			public void onStart()
			{
				super.onStart();

				setTipContent(null);

				// Cleared for each request; the success handler sets it again when the result is
				// short.
				isLoadedAllDataFinish = false;

				// Every request sets this flag, a refresh too; onFinish clears it.
				isRefreshing = true;

				// Only paging requests switch the footer to its loading text.
				if (currentPage > 1)
				{
					setLoadingTv();
				}
			}

			@Override
			public void onFailure(int httpStatus, Header[] headers, byte[] responseBody, Throwable error)
			{
				super.onFailure(httpStatus, headers, responseBody, error);

				showAppMsgAlert(TipContants.network_or_server_disable);

				// After a failed page 3 the footer is restored and currentPage goes back to 2, so
				// the next loadMore asks for page 3 again.
				if (currentPage > 1)
				{
					loadedFinish();

					currentPage--;
				}
			}

			@Override
			public void onFinish()
			{
				super.onFinish();

				isRefreshing = false;

				swipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	public void loadMore()
	{
		// Both the footer tap and onBottom end up here, and paging needs at least one full page
		// already loaded and more still available.
		if (mList.size() >= pageSize && !isLoadedAllDataFinish)
		{
			if (!CheckNetUtil.isNetworkAvailable(getActivity()))
			{
				showAppMsgAlert(TipContants.network_disable);

				loadedFinish();
			}
			else
			{
				// searchData reads currentPage into pn, so it is increased first.
				currentPage++;

				searchData();
			}
		}
	}

	private void showAppMsgAlert(String tip)
	{
		if (tip != null)
		{
			toastError(tip);
		}
	}

	private void showAppMsgCommon(String tip)
	{
		if (tip != null)
		{
			toast(tip);
		}
	}

	/**
	 * GridView父项项目点击事件
	 * 
	 */
	private class GoodProductItemListener implements HomeFragmentIntermediary.MyItemClickListener
	{
		@Override
		public void onItemClick(View view, int postion)
		{
			// The position indexes mList directly, because the intermediary is built on the same
			// list.
			Product product = mList.get(postion);

			Intent intent = new Intent(mContext, ProductDetailActivity.class);

			// The Product goes to the detail screen whole, under the key product_detail_key.
			intent.putExtra("product_detail_key", product);

			startActivity(intent);
		}
	}

}
