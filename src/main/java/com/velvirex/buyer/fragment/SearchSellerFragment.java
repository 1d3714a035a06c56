/*
 * Lists sellers matching a search keyword in a ListView, using the same paging scheme as the
 * product search. It starts from a list passed in the arguments, uses pull-to-refresh for page 1,
 * and uses loadMore for later pages, triggered when scrolling stops near the end or when the
 * footer is tapped. onCreateView sets everything up once, and initializeContent creates the
 * FindShopListAdapter and decides whether the load-more footer is attached. searchData's handler
 * replaces the list and sets a new adapter on page 1, appends and notifies on later pages, and
 * rolls currentPage back when a later page is empty, fails or returns an unsuccessful status.
 */
package com.velvirex.buyer.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.activity.SellerInfoTabActivity;
import com.velvirex.buyer.adapter.FindShopListAdapter;
import com.velvirex.buyer.entity.Seller;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.TipContants;
import com.velvirex.buyer.util.DataParse;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.List;

import la.velvirex.baibulibrary.util.CheckNetUtil;

import org.apache.http.Header;

/**
 * 搜索商家,Class Note:
 * 
 * 
 * 
 */
public class SearchSellerFragment extends BaseFragment
{
	private Context mContext;

	private View curView, loadViewLayout;

	private SwipeRefreshLayout swipeRefreshLayout;

	private ListView pListView;

	private View contentTipLayout;

	private TextView contentTipTv;

	private FindShopListAdapter mAdapter;

	/**
	 * The adapter holds this same list, so the handler changes it in place.
	 */
	private List<Seller> mList;

	private String mKeyword;

	// 当前页数
	private int currentPage = 1;

	// 分页大小
	private int pageSize = 20;

	private boolean isRefreshing = false;

	private boolean isLoadedAllDataFinish = false;

	/**
	 * 带参数实例化
	 * 
	 * @param keyword
	 * @param list
	 */
	public static SearchSellerFragment newInstance(String keyword, List<Seller> list)
	{
		SearchSellerFragment f = new SearchSellerFragment();

		Bundle b = new Bundle();
		// The cast needs the caller's list to be Serializable, or it throws ClassCastException.
		b.putSerializable(ARG_SELLER_LIST, (Serializable) list);
		b.putString(ARG_KEYWORD, keyword);

		f.setArguments(b);

		return f;
	}

	private static final String ARG_SELLER_LIST = "arg_seller_list";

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

		// Without arguments from newInstance, this line throws.
		mList = (List<Seller>) getArguments().getSerializable(ARG_SELLER_LIST);

		mKeyword = getArguments().getString(ARG_KEYWORD);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// On re-creation the cached view is detached from its old parent, if any, before being returned;
		// initialization runs only on the first inflate.
		if (curView != null)
		{
			if (curView.getParent() != null)
			{
				((ViewGroup) curView.getParent()).removeView(curView);
			}
		}
		else
		{
			curView = inflater.inflate(R.layout.fragment_search_seller_list, null);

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

		pListView = (ListView) curView.findViewById(R.id.listView);

		// This view is used as the ListView footer and as the tap target for loadMore.
		loadViewLayout = this.loadMoreItem();

		initializeEmptyLayout();
	}

	private void initializeListeners()
	{
		// 下拉刷新事件监听
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				if (!CheckNetUtil.isNetworkAvailable(mContext))
				{
					showAppMsgAlert(TipContants.network_disable);

					setTipContent(TipContants.network_disable);

					swipeRefreshLayout.setRefreshing(false);
				}
				else
				{
					currentPage = 1;

					searchData();
				}
			}
		});

		pListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The footer row comes after the items, so tapping it gives a position equal to
				// mList.size(), and that position opens nothing.
				if (position < mList.size())
				{
					Seller seller = mList.get(position);

					Intent intent = new Intent(mContext, SellerInfoTabActivity.class);

					intent.putExtra("seller_id_key", seller);

					startActivity(intent);
				}
			}
		});

		pListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				switch (scrollState)
				{
				// The check runs only when scrolling settles, so a fling triggers at most one
				// check after it stops.
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 当滑到底部时自动加载
					if (view.getLastVisiblePosition() + 10 > view.getCount() - 1)
					{
						if (!isRefreshing)
						{
							loadMore();
						}
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});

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

	private void initializeEmptyLayout()
	{
		contentTipLayout = curView.findViewById(R.id.content_tip_layout);

		contentTipTv = (TextView) curView.findViewById(R.id.textViewTipContent);
	}

	private void initializeContent()
	{
		mAdapter = new FindShopListAdapter(mContext, mList);

		if (mList == null || mList.size() == 0)
		{
			setTipContent("暂无相关数据");
		}
		else if (mList.size() < pageSize)
		{
			// With fewer than a full page, loadMore's size check already blocks paging, so only
			// the footer helpers from BaseFragment are called.
			loadedAllDataFinish();

			loadedFinish();
		}
		else if (mList.size() == pageSize)
		{
			pListView.addFooterView(loadViewLayout);
		}

		pListView.setAdapter(mAdapter);
	}

	private void searchData()
	{
		if (mList != null && mList.size() == 0)
		{
			currentPage = 1;
		}

		RequestParams params = new RequestParams();

		params.put("pn", currentPage);

		params.put("ps", pageSize);

		params.put("kw", mKeyword);

		HttpClientUtil.post(mContext, "https://market.example/api/invoke?v=4.1&exec=b.listSellers", params, new MyAsyncHttpResponseHandler(mContext, null)
		{
			@Override
			public void onSuccess(int httpStatus, Header[] headers, byte[] responseBody)
			{
				super.onSuccess(httpStatus, headers, responseBody);

				String content = new String(responseBody);

				// 状态码
				int statusCode = getStatusCode(content);

				if (statusCode == Contants.REQUEST_STATUS_CODE_SUCCESS)
				{
					List<Seller> resultList = new DataParse<Seller>(Seller.class).getDatas(content, "sellers");

					if (currentPage == 1)
					{
						if (resultList != null)
						{
							// 设置数据为空
							if (resultList != null && resultList.size() == 0)
							{
								setTipContent("暂无数据");
							}

							// A short first page, for example 8 of 20, marks the list as fully
							// loaded.
							if (resultList.size() < pageSize)
							{
								isLoadedAllDataFinish = true;
							}

							mList.clear();

							mList.addAll(resultList);

							// A new adapter is set on the ListView; the footer is not attached
							// here.
							mAdapter = new FindShopListAdapter(mContext, mList);

							pListView.setAdapter(mAdapter);
						}

					}
					else
					{

						// An empty later page moves currentPage back by one and stops further
						// paging.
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
					// asked for next time.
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

				isLoadedAllDataFinish = false;

				// Every request sets this, and onFinish clears it, which blocks scroll-triggered
				// loads in between.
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
				// a retry asks for page 3 again.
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

				// Runs after both success and failure, so it ends both the flag and the spinner.
				isRefreshing = false;

				swipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	public void loadMore()
	{
		// Paging needs at least one full page already loaded and more still available.
		if (mList.size() >= pageSize && !isLoadedAllDataFinish)
		{
			if (!CheckNetUtil.isNetworkAvailable(mContext))
			{
				showAppMsgAlert(TipContants.network_disable);

				loadedFinish();
			}
			else
			{
				// searchData sends currentPage as pn, so it is increased first.
				currentPage++;

				searchData();
			}
		}
	}

	private void showAppMsgAlert(String tip)
	{
		// Before onAttach sets mContext, no toast is shown.
		if (mContext != null && tip != null)
		{
			toastError(tip);
		}
	}

	private void showAppMsgCommon(String tip)
	{
		if (mContext != null && tip != null)
		{
			toast(tip);
		}
	}

}
