/*
 * Lists the user's shipping addresses from the server and lets the user refresh, add, edit and
 * delete them. mResultList is the one backing list shared by the adapter, the broadcast receiver
 * and the network callbacks, and every change to it is followed by notifyDataSetChanged. A fetch
 * replaces the whole list, and a delete removes one row only after the server reports success.
 * Adds and edits made in other screens arrive through an "update_address_list" broadcast.
 * setTipContent chooses between the empty-state panel and an error toast, depending on whether the
 * list is empty.
 */
package com.velvirex.buyer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.adapter.ManageAddressListHolder;
import com.velvirex.buyer.entity.ContactMan;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.http.OkHttpClientUtil;
import com.velvirex.buyer.http.OkHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.MyAlertDialog;
import com.velvirex.buyer.other.TipContants;
import com.velvirex.buyer.util.DataParse;
import com.velvirex.buyer.util.TWActivity;
import com.velvirex.buyer.util.Utils;
import com.loopj.android.http.RequestParams;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import la.velvirex.baibulibrary.util.CheckNetUtil;

import org.apache.http.Header;

public class AddressManageActivity extends TWActivity {

	/**
	 * The adapter is built on this same instance, so changes made here show once
	 * notifyDataSetChanged is called.
	 */
	private List<ContactMan> mResultList = new ArrayList<ContactMan>();
	private SwipeRefreshLayout swipeRefreshLayout;
	private RecyclerView recyclerView;
	private ManageAddressListHolder cAdapter;
	private View contentTipLayout;
	private TextView contentTipTv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_address);
		initialize();
		initializeViews();
		initializeListeners();
		firstRequestResult();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(updateAddressListReceiver);
	}
	
	private void initialize() {
		IntentFilter addressListFilter = new IntentFilter();
		addressListFilter.addAction("update_address_list");
		Utils.registerReceiver(this, updateAddressListReceiver, addressListFilter);
	}

	/**
	 * Registered in initialize and unregistered in onDestroy. An "add_last_contact_key" extra puts
	 * a new contact at the top. An "update_contact_key" extra replaces the row named by
	 * "intent_key_contact_man_position"; a missing position (default -1) or one past the end is
	 * ignored.
	 */
	BroadcastReceiver updateAddressListReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && "update_address_list".equals(intent.getAction())) {
				// Hides any empty-state tip, since the list is about to gain or change a row.
				setTipContent(null);
				if (intent.hasExtra("add_last_contact_key")) {
					ContactMan contactMan = (ContactMan) intent.getSerializableExtra("add_last_contact_key");
					mResultList.add(0, contactMan);
					cAdapter.notifyDataSetChanged();
				} else if (intent.hasExtra("update_contact_key")) {
					ContactMan contactMan = (ContactMan) intent.getSerializableExtra("update_contact_key");
					int position = intent.getIntExtra("intent_key_contact_man_position", -1);
					if (position >= 0 && position < mResultList.size()) {
						// replace the entry at the given position with the updated contact
						mResultList.add(position, contactMan);
						// For position 1 in a list of three, the insert pushes the old entry to
						// index 2, which this removes, so the size stays three.
						mResultList.remove(position + 1);
						cAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	private void initializeViews() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("色卡收货地址管理");
		initializeEmptyLayout();
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setColorSchemeResources(Contants.refreshColorScheme);
		recyclerView = (RecyclerView) findViewById(R.id.result_recycler_view);
		// Click callbacks pass adapter positions that index straight into mResultList.
		cAdapter = new ManageAddressListHolder(mResultList, new ManageAddressListHolder.OnItemClickListener() {
			@Override
			public void onModifyItemClick(View view, int position) {
				Intent intent = new Intent(AddressManageActivity.this, ModifyAddressActivity.class);
				intent.putExtra("intent_key_contact_man", mResultList.get(position));
				// This is the same position key that the receiver reads back from an update
				// broadcast.
				intent.putExtra("intent_key_contact_man_position", position);
				startActivity(intent);
			}

			@Override
			public void onDeleteItemClick(View view, final int position) {
				final ContactMan contactMan = mResultList.get(position);

				String pName = contactMan.getContactUser();
				String pMobile = contactMan.getContactMobile();
				String pAddress = contactMan.getContactAddress();

				String content = "姓名：" + pName + "\n手机：" + pMobile + "\n地址：" + pAddress;

				// Deletion starts only from the dialog's confirm button; cancel does nothing.
				MyAlertDialog.getConfirmDialog(AddressManageActivity.this, "确定要删除该收货地址？", content, "取消", "删除", new MyAlertDialog.AlertClickListener() {

					@Override
					public void confirm() {
						// The position and contact are fixed when the dialog opens. The id goes to
						// the server, and the position is used to drop the row on success.
						deleteAddress(position, "" + contactMan.getId());
					}

					@Override
					public void cancel() {
					}
				});
			}
		});
		recyclerView.setAdapter(cAdapter);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
	}

	private void initializeListeners() {
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				requestResult();
			}
		});
	}

	/**
	 * With network, the spinner turns on 100 ms after onCreate and the request fires 500 ms later,
	 * about 600 ms in all. Without network, the list is still empty, so the network message shows
	 * in the empty-state panel.
	 */
	private void firstRequestResult() {
		if (!CheckNetUtil.isNetworkAvailable(this)) {
			toast(TipContants.network_disable);
			setTipContent(TipContants.network_disable);
			swipeRefreshLayout.setRefreshing(false);
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					swipeRefreshLayout.setRefreshing(true);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							requestResult();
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

	/**
	 * Null hides the tip panel. Non-null text goes into the panel only while the list is empty;
	 * when rows are shown, it becomes an error toast instead.
	 */
	private void setTipContent(String tipContent) {
		if (tipContent != null) {
			if (mResultList != null && mResultList.size() == 0) {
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item is added without an id, so onOptionsItemSelected recognises it by its title.
		MenuItem addressItem = menu.add("新增").setTitle("新增");
		addressItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int id = item.getItemId();
		CharSequence itemTitle = item.getTitle();
		// The title is checked before android.R.id.home, and any other item is left to the
		// superclass.
		if ("新增".equals(itemTitle)) {
			Intent intent = new Intent(this, AddAddressActivity.class);
			startActivity(intent);
		} else if (id == android.R.id.home) {
			onBackPressed();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * A null or empty result clears the list and shows the empty-address tip. Otherwise the list
	 * is replaced wholesale, not merged.
	 */
	private void refreshResultList(List<ContactMan> result) {
		if (result != null && result.size() != 0) {
			mResultList.clear();
			mResultList.addAll(result);
			cAdapter.notifyDataSetChanged();
		} else {
			mResultList.clear();
			cAdapter.notifyDataSetChanged();
			setTipContent("收货地址为空\n点击右上角马上新增");
		}
	}

	/**
	 * Sends an empty parameter map. The handler clears the tip before the call and stops the
	 * spinner after it. On failure it shows the server-error tip, and on a success status it
	 * parses the "contactList" array into refreshResultList. A response whose status is not
	 * success leaves the list untouched.
	 */
	private void requestResult() {
		if (!CheckNetUtil.isNetworkAvailable(this)) {
			toast(TipContants.network_disable);
			swipeRefreshLayout.setRefreshing(false);
		} else {
			Map<String, String> map = new HashMap<String, String>();
			OkHttpClientUtil.post(this, "https://shop.example/api/invoke?v=4.1&exec=b.listContact", map, new OkHttpResponseHandler<String>(this) {
				@Override
				public void onBefore() {
					super.onBefore();
					setTipContent(null);
				}

				@Override
				public void onAfter() {
					super.onAfter();
					swipeRefreshLayout.setRefreshing(false);
				}

				@Override
				public void onError(Request request, Exception e) {
					super.onError(request, e);
					setTipContent(TipContants.network_or_server_disable);
				}

				@Override
				public void onResponse(Request request, String data) {
					super.onResponse(request, data);
					if (isSuccessRequest(data)) {
						DataParse<ContactMan> p = new DataParse<ContactMan>(ContactMan.class);
						List<ContactMan> result = p.getDatas(data, "contactList");
						refreshResultList(result);
					}
				}
			});

		}
	}

	/**
	 * Without network this only toasts and stops the spinner. On a success status code, the row at
	 * position is removed; if that was the last row, the empty-address tip shows. Other status
	 * codes leave the list as it is. HTTP failures go through setTipContent, which only toasts
	 * while rows remain.
	 */
	private void deleteAddress(final int position, String contactId) {
		if (!CheckNetUtil.isNetworkAvailable(this)) {
			toast(TipContants.network_disable);
			swipeRefreshLayout.setRefreshing(false);
		} else {
			RequestParams params = new RequestParams();
			params.put("contactId", contactId);
			HttpClientUtil.post(this, "https://shop.example/api/invoke?v=4.1&exec=b.deleteContact", params, new MyAsyncHttpResponseHandler(this, getString(R.string.data_sumbiting)) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					super.onSuccess(statusCode, headers, responseBody);
					String content = new String(responseBody);
					String message = getStatusMessage(content);
					// The status code is read from the raw bytes, while the message comes from the
					// decoded string.
					int code = getStatusCode(responseBody);
					if (code == Contants.REQUEST_STATUS_CODE_SUCCESS) {
						toast(message);
						mResultList.remove(position);
						cAdapter.notifyDataSetChanged();
						if (mResultList.size() == 0) {
							setTipContent("收货地址为空\n点击右上角马上新增");
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					super.onFailure(statusCode, headers, responseBody, error);
					setTipContent(TipContants.network_or_server_disable);
				}
			});
		}
	}

}
