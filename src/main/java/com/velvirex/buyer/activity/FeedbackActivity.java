/*
 * Collects feedback text and a phone number and posts them to the server from a "提交" action-bar
 * item. The item is matched by its title in onOptionsItemSelected. sumbit checks both fields
 * through isFull, checks the network and then posts them as "ct" and "m". On a success status code
 * it toasts the server's message and closes the screen.
 */
package com.velvirex.buyer.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.velvirex.buyer.R;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.TipContants;
import com.velvirex.buyer.util.StringUtils;
import com.velvirex.buyer.util.TWActivity;
import com.loopj.android.http.RequestParams;
import com.rengwuxian.materialedittext.MaterialEditText;

import la.velvirex.baibulibrary.util.CheckNetUtil;

import org.apache.http.Header;

public class FeedbackActivity extends TWActivity {
	private MaterialEditText opinionET, phoneET;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initialize();
		initializeViews();
		initializeListeners();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item is added without an id, so onOptionsItemSelected recognises it by comparing its
		// title.
		menu.add("提交").setTitle("提交").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean result = false;
		CharSequence charSequence = menuItem.getTitle();
		if ("提交".equals(charSequence)) {
			sumbit();
			result = true;
		} else {
			if (menuItem.getItemId() == android.R.id.home) {
				onBackPressed();
			}
			// Any item other than submit, including the up arrow, still goes to the superclass.
			result = super.onOptionsItemSelected(menuItem);
		}
		return result;
	}

	private void initialize() {
	}

	private void initializeViews() {
		setTitle("意见反馈");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		opinionET = (MaterialEditText) findViewById(R.id.contentEditText);
		phoneET = (MaterialEditText) findViewById(R.id.mobileEditText);
	}

	private void initializeListeners() {

	}

	/** 提交 */
	private void sumbit() {
		String ct = opinionET.getText().toString();
		String mobile = phoneET.getText().toString();
		// isFull has already toasted a prompt when it returns false, so nothing more is shown
		// here.
		if (isFull(ct, mobile)) {
			if (!CheckNetUtil.isNetworkAvailable(this)) {
				toastError(TipContants.network_disable);
			} else {
				RequestParams params = new RequestParams();
				params.put("ct", ct);
				params.put("m", mobile);
				// The handler is given a progress-message string, which it receives while the
				// submission runs.
				HttpClientUtil.post(this, "https://fabric-market.example/api/invoke?v=4.1&exec=b.addProposal", params, new MyAsyncHttpResponseHandler(this, getString(R.string.data_sumbiting)) {
					@Override
					public void onSuccess(int httpStatus, Header[] headers, byte[] responseByte) {
						super.onSuccess(httpStatus, headers, responseByte);
						int statusCode = getStatusCode(responseByte);
						String jsonMsg = new String(responseByte);
						String statusMessage = getStatusMessage(jsonMsg);
						// On a non-success code the screen stays open with the entered text kept.
						if (statusCode == Contants.REQUEST_STATUS_CODE_SUCCESS) {
							toast(statusMessage);
							onBackPressed();
						}
					}
				});
			}
		}
	}

	/**
	 * The content is checked before the phone number, so with both empty only the content prompt
	 * appears.
	 */
	private boolean isFull(String ct, String mobile) {
		boolean result = false;
		if (StringUtils.isEmpty(ct)) {
			toast("请输入您的建议或意见");
		} else {
			if (StringUtils.isEmpty(mobile)) {
				toast("请输入您的手机号");
			} else {
				result = true;
			}
		}
		return result;
	}
}
