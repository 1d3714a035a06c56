/*
 * Collects a name, phone number and delivery address to place a colour-card order for the replies
 * passed in through the intent. Submission validates the three fields in order and checks the
 * network, then posts the contact data with the set of reply ids. On a success status it
 * broadcasts a cart refresh, updates the card count from the reply, opens the card list and
 * finishes. While isModifyEditable is set, both the back key and the up button ask for
 * confirmation before leaving.
 */
package com.velvirex.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.velvirex.buyer.R;
import com.velvirex.buyer.entity.ColorCardReply;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.MyAlertDialog;
import com.velvirex.buyer.other.RequestResultUtil;
import com.velvirex.buyer.other.TipContants;
import com.velvirex.buyer.util.TWActivity;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import la.velvirex.baibulibrary.util.AnimUtil;
import la.velvirex.baibulibrary.util.CheckNetUtil;
import la.velvirex.baibulibrary.util.StringUtils;
import la.velvirex.baibulibrary.view.InfoLinearLayout;

import org.apache.http.Header;

public class SumbitColorCardActivity extends TWActivity {

	private InfoLinearLayout nameInfoLayout, phoneInfoLayout, addressInfoLayout;
	private Button sumbitBtn;
	/**
	 * Filled only from the intent extra under COLOR_CARD_INTENT_KEY; each element supplies one
	 * reply id for the order.
	 */
	public ArrayList<ColorCardReply> mList;
	public static final String COLOR_CARD_INTENT_KEY = "color_card_intent_key";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sumbit_color_card);
		initialize();
		initializeViews();
		initializeListeners();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (isModifyEditable) {
				noEditFinishDialog();
			} else {
				onBackPressed();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	private void initialize() {
		if (getIntent().hasExtra(COLOR_CARD_INTENT_KEY)) {
			mList = (ArrayList<ColorCardReply>)getIntent().getSerializableExtra(COLOR_CARD_INTENT_KEY);
		}
		// With no extra or an empty list the screen shows a toast and asks to go back.
		if (mList == null || mList.size() == 0) {
			toast("请先选择色卡!");
			onBackPressed();
		}
	}

	private void initializeViews() {
		setTitle("填写信息");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		nameInfoLayout = (InfoLinearLayout)findViewById(R.id.nameLayout);
		phoneInfoLayout = (InfoLinearLayout)findViewById(R.id.phoneLayout);
		addressInfoLayout = (InfoLinearLayout)findViewById(R.id.addressLayout);
		setTextChange(
				nameInfoLayout.getEditText(),
				phoneInfoLayout.getEditText(),
				addressInfoLayout.getEditText());
		sumbitBtn = (Button)findViewById(R.id.bt_submit);
	}

	private void initializeListeners() {
		sumbitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SumbitColorCardActivity.this.sumbitColorCardOrder();
			}
		});
	}

	private void sumbitColorCardOrder() {
		String nameInfo = nameInfoLayout.getText();
		String phoneInfo = phoneInfoLayout.getText();
		String addressInfo = addressInfoLayout.getText();

		// isFull shows its own toast and shake animation, so a false result needs no further
		// handling here.
		if (isFull(nameInfo, phoneInfo, addressInfo)) {
			if (!CheckNetUtil.isNetworkAvailable(this)) {
				toast(getString(R.string.network_disable));
				return;
			}

			// A HashSet removes duplicates: two cards with reply id 7 send "7" only once. It keeps
			// no order, and the whole set goes out as the rpid parameter.
			Set<String> replyIds = new HashSet<String>();
			for (ColorCardReply ccReply : mList) {
				replyIds.add("" + ccReply.getReply().getReplyId());
			}

			RequestParams params = new RequestParams();
			params.put("postUser", nameInfo);
			params.put("postMobile", phoneInfo);
			params.put("postAddress", addressInfo);
			params.put("rpid", replyIds);

			HttpClientUtil.post(this, "https://market.example/api/invoke?v=4.1&exec=b.addCardOrder", params,
					new MyAsyncHttpResponseHandler(this, getString(R.string.data_sumbiting)) {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							super.onSuccess(statusCode, headers, responseBody);
							String content = new String(responseBody);
							String message = getStatusMessage(content);
							if (getStatusCode(responseBody) == Contants.REQUEST_STATUS_CODE_SUCCESS) {
								SumbitColorCardActivity.this.toast(message);
								// The flag is cleared before finishing, so the back and up
								// handlers no longer ask for confirmation once the order is
								// placed.
								SumbitColorCardActivity.this.setModifyEditable(false);

								// Other screens refresh through this "update_cart_list" broadcast.
								// The new card total is read from the reply content and passed on
								// through FindbuActivity.
								Intent intent = new Intent("update_cart_list");
								SumbitColorCardActivity.this.sendBroadcast(intent);
								FindbuActivity.sendBroadcastUpdateColorCardNum(SumbitColorCardActivity.this,
										RequestResultUtil.getCardTotal(content));
								Intent listIntent = new Intent(SumbitColorCardActivity.this, ColorCardListActivity.class);
								SumbitColorCardActivity.this.startActivity(listIntent);
								finish();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							super.onFailure(statusCode, headers, responseBody, error);
							SumbitColorCardActivity.this.toast(TipContants.network_or_server_disable);
						}
					});
		}
	}

	/**
	 * Fields are checked in the order name, phone, address, and only the first empty one is
	 * reported. For example, with name and address both empty, only the name message shows and
	 * only the name field shakes.
	 */
	private boolean isFull(String name, String mobile, String address) {
		boolean result = false;
		if (StringUtils.isEmpty(name)) {
			toast("姓名不能为空！");
			AnimUtil.shake(this, nameInfoLayout.getEditText());
		} else if (StringUtils.isEmpty(mobile)) {
			toast("手机不能为空！");
			AnimUtil.shake(this, phoneInfoLayout.getEditText());
		} else if (StringUtils.isEmpty(address)) {
			toast("收货地址不能为空！");
			AnimUtil.shake(this, addressInfoLayout.getEditText());
		} else {
			result = true;
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isModifyEditable) {
				noEditFinishDialog();
				// Returning true consumes the back key, so the activity stays open until the
				// dialog is confirmed.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void noEditFinishDialog() {
		MyAlertDialog.getNoFinishDialog(this, new MyAlertDialog.AlertClickListener() {
			@Override
			public void cancel() {

			}

			@Override
			public void confirm() {
				// onBackPressed is called directly instead of going through onKeyDown, so
				// confirming does not open the dialog again.
				SumbitColorCardActivity.this.onBackPressed();
			}
		});
	}
}
