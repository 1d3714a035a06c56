/*
 * Shows the account's enterprise users as a paged list, loaded 20 per page from the list endpoint.
 * It supports pull-to-refresh, loading more on scroll or footer tap, deleting a row after a
 * confirm dialog, and adding through CompanyUserAddActivity. currentPage, isRefreshing and
 * isLoadedAllDataFinish are shared between the listeners and the callbacks in searchData. The page
 * number is advanced before a request and rolled back when the request fails or returns nothing.
 * myProductList backs the adapter, so each change to it is followed by notifyDataSetChanged or a
 * new adapter. An added user comes back through onActivityResult and is appended without a reload.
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
import android.widget.ListView;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.adapter.EnterpriseUserListAdapter;
import com.velvirex.buyer.entity.EnterpriseUser;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.MyAlertDialog;
import com.velvirex.buyer.other.TipContants;
import com.velvirex.buyer.util.DataParse;
import com.velvirex.buyer.util.TWActivity;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import la.velvirex.baibulibrary.util.CheckNetUtil;

import org.apache.http.Header;

public class CompanyUserListActivity extends TWActivity
{
	/**
	 * Passed to startActivityForResult, but onActivityResult does not compare it; only the result
	 * code and extra are checked.
	 */
	public static final int ADD_ENTERPRISEUSER_REQUEST_CODE = 102;

	private SwipeRefreshLayout swipeRefreshLayout;
	private ListView pListView;
	private View loadViewLayout;

	/**
	 * Backing list shared with the adapter. Its size decides whether load-more may run, and
	 * whether a message goes to the tip layout or to a toast.
	 */
	private List<EnterpriseUser> myProductList = new ArrayList<EnterpriseUser>();
	private EnterpriseUserListAdapter adapter;

	/**
	 * One-based page number, sent as "pn". It always points at the last page requested, so the
	 * callbacks can roll it back by one.
	 */
	private int currentPage = 1;
	private int pageSize = 20;
	/**
	 * True from a list request's onStart to its onFinish; while it is set, the scroll listener
	 * starts no second load.
	 */
	private boolean isRefreshing = false;
	/**
	 * Set when a later page comes back empty, so that loadMore stops asking.
	 */
	private boolean isLoadedAllDataFinish = false;

	private TextView contentTipTv;
	private View contentTipLayout;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_company_user);

		initialize();

		initializeViews();

		initializeListeners();

		firstLoadData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add("新增").setTitle("新增")
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		CharSequence itemTitle = item.getTitle();
		if ("新增".equals(itemTitle))
		{
			Intent intent = new Intent(this, CompanyUserAddActivity.class);
			startActivityForResult(intent, ADD_ENTERPRISEUSER_REQUEST_CODE);
		}
		else if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

	private void initialize()
	{

	}

	private void initializeViews()
	{
		setTitle("增加企业用户");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setColorSchemeResources(Contants.refreshColorScheme);

		pListView = (ListView) findViewById(R.id.listView);

		loadViewLayout = loadMoreItem();
		// The footer is added before any adapter is set, and it counts in the ListView's getCount.
		pListView.addFooterView(loadViewLayout);

		initializeEmptyLayout();
	}

	private void initializeListeners()
	{
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				if (!CheckNetUtil.isNetworkAvailable(CompanyUserListActivity.this))
				{
					setTipContent(TipContants.network_disable);
					toastError(TipContants.network_disable);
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
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id)
			{
				final EnterpriseUser enterpriseUser = myProductList
						.get(position);
				// Only users with a non-zero parentId get the delete dialog; tapping any other row
				// does nothing.
				int parentId = enterpriseUser.getParentId();
				if (parentId != 0)
				{
					MyAlertDialog.getConfirmDialog(
							CompanyUserListActivity.this, "您要删除该账号吗？",
							new MyAlertDialog.AlertClickListener()
							{
								@Override
								public void cancel()
								{
								}

								@Override
								public void confirm()
								{
									// The tapped position is kept and used as the list index once
									// the delete response arrives.
									deleteRequest(position,
											enterpriseUser.getId());
								}
							});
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
				case ListView.OnScrollListener.SCROLL_STATE_IDLE:
					int lastItemIndex = view.getLastVisiblePosition();
					// getCount includes the footer. With 20 rows plus the footer, the count is 21.
					// A last visible position of 11 gives 21 > 20, so loadMore runs; loadMore
					// still applies its own checks.
					if ((lastItemIndex + 10) > view.getCount() - 1
							&& !isRefreshing)
					{
						loadMore();

					}
					break;

				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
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

	private void firstLoadData()
	{
		firstLoadData(500);
	}

	private void firstLoadData(int delayTime)
	{
		if (!CheckNetUtil.isNetworkAvailable(this))
		{
			setTipContent(TipContants.network_disable);
			toastError(TipContants.network_disable);
			swipeRefreshLayout.setRefreshing(false);
		}
		else
		{
			// 延时0.1秒执行
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// The spinner is shown before the request, and the request's onFinish hides it
					// again.
					swipeRefreshLayout.setRefreshing(true);
					// 再延时0.5秒执行
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							searchData();
						}
					}, 500);
				}
			}, 100);
		}
	}

	private void initializeEmptyLayout()
	{
		contentTipLayout = findViewById(R.id.content_tip_layout);
		contentTipTv = (TextView) findViewById(R.id.textViewTipContent);
	}

	private void setTipContent(String tipContent)
	{
		if (tipContent != null)
		{
			// A message fills the tip layout only while the list is empty; with rows on screen, it
			// is toasted instead so the rows stay visible. A null message hides the tip.
			if (myProductList != null && myProductList.size() == 0)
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

	private void searchData()
	{
		// An empty list always restarts from page 1, so a request made after every row is gone
		// does not ask for a later page.
		if (myProductList != null && myProductList.size() == 0)
		{
			currentPage = 1;
		}

		RequestParams params = new RequestParams();
		params.put("pn", currentPage);
		params.put("ps", pageSize);

		HttpClientUtil.post(
				CompanyUserListActivity.this,
				"https://shop.example/api/invoke?v=4.1&exec=b.listEnterpriseUser",
				params,
				new MyAsyncHttpResponseHandler(CompanyUserListActivity.this,
						null)
				{

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody)
					{
						super.onSuccess(statusCode, headers, responseBody);

						String content = new String(responseBody);
						int status = getStatusCode(content);
						if (status == Contants.REQUEST_STATUS_CODE_SUCCESS)
						{
							DataParse<EnterpriseUser> dataParse = new DataParse<EnterpriseUser>(
									EnterpriseUser.class);
							List<EnterpriseUser> resultList = dataParse
									.getDatas(content, "enterpriseUsers");

							// Page 1 replaces the whole list and sets a fresh adapter. A short
							// page ends paging: for example, 7 results are fewer than 20, so the
							// footer is removed and 7 rows are shown. A null list on page 1 leaves
							// the screen unchanged.
							if (currentPage == 1)
							{
								if (resultList != null)
								{
									if (resultList != null
											&& resultList.size() == 0)
									{
										setTipContent("您未添加任何企业账号");
									}
									if (resultList.size() < pageSize)
									{
										pListView
												.removeFooterView(loadViewLayout);
									}
									myProductList.clear();
									myProductList.addAll(resultList);
									adapter = new EnterpriseUserListAdapter(
											CompanyUserListActivity.this,
											myProductList);
									pListView.setAdapter(adapter);
								}
							}
							else
							{
								// An empty later page marks the end and rolls the page number
								// back, so currentPage again names the last page that had data.
								if (resultList == null
										|| resultList.size() == 0)
								{
									loadedAllDataFinish();
									isLoadedAllDataFinish = true;
									currentPage--;
								}
								else
								{
									myProductList.addAll(resultList);
									adapter.notifyDataSetChanged();
								}
							}
						}
						else
						{
							// A non-success status rolls back a later page so that it is requested
							// again next time; page 1 is never decremented below 1.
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
						// Runs before every request: the end flag and the tip are cleared, and
						// isRefreshing is set for every request, a refresh too, which blocks
						// further scroll loads until onFinish.
						isLoadedAllDataFinish = false;
						setTipContent(null);
						isRefreshing = true;
						if (currentPage > 1)
						{
							setLoadingTv();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error)
					{
						super.onFailure(statusCode, headers, responseBody,
								error);
						// On failure, only later pages reset the footer and roll the page back; a
						// failed first load just shows the toast.
						if (currentPage > 1)
						{
							loadedFinish();
							currentPage--;
						}
						toastError("网络不给力或者服务端异常！");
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
		// Load-more runs only once at least one full page is shown and the end has not been
		// reached. With 15 rows, for example, nothing happens.
		if (myProductList.size() >= pageSize && !isLoadedAllDataFinish)
		{
			if (!CheckNetUtil.isNetworkAvailable(this))
			{
				toastError(getString(R.string.network_disable));
				loadedFinish();
			}
			else
			{
				// The page is advanced before the request; the success and failure callbacks undo
				// this when nothing usable comes back.
				currentPage++;
				searchData();
			}
		}
	}

	private void deleteRequest(final int position, int buyerId)
	{
		if (!CheckNetUtil.isNetworkAvailable(this))
		{
			toastError(TipContants.network_disable);
			return;
		}

		RequestParams params = new RequestParams();
		params.put("buyer", "" + buyerId);

		HttpClientUtil.post(CompanyUserListActivity.this,
				"https://shop.example/api/invoke?v=4.1&exec=b.deleteEnterpriseUser", params,
				new MyAsyncHttpResponseHandler(CompanyUserListActivity.this,
						"正在处理中...")
				{
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody)
					{
						super.onSuccess(statusCode, headers, responseBody);

						if (isSuccessResult(responseBody))
						{
							toast("删除成功");

							// The removal uses the position captured at tap time, so it relies on
							// the list still holding the same user at that index.
							myProductList.remove(position);
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error)
					{
						super.onFailure(statusCode, headers, responseBody,
								error);
						toastError(TipContants.network_or_server_disable);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == CompanyUserAddActivity.ADD_ENTERPRISEUSER_RESULT_CODE
				&& data != null
				&& data.hasExtra(CompanyUserAddActivity.ADD_ENTERPRISEUSER_INTENT_KEY))
		{
			EnterpriseUser enterpriseUser = (EnterpriseUser) data
					.getSerializableExtra(CompanyUserAddActivity.ADD_ENTERPRISEUSER_INTENT_KEY);
			// A null adapter means the first page never produced one. In that case the list is
			// reset to just the new user and an adapter is created for it.
			if (adapter != null)
			{
				myProductList.add(enterpriseUser);
				adapter.notifyDataSetChanged();
			}
			else
			{
				myProductList.clear();
				myProductList.add(enterpriseUser);
				adapter = new EnterpriseUserListAdapter(this, myProductList);
				pListView.setAdapter(adapter);
			}
		}
	}

}
