/*
 * Handles the first registration step: it checks the typed phone number, posts it to the SMS
 * endpoint and, on success, opens RegisterVerifyActivity for a result with the number as an extra.
 * An already-registered status shows a dialog whose OK button closes this screen. Any other error
 * shows the same dialog but only dismisses it. A verified result carrying a username is passed
 * back to the caller unchanged under REGISTER_SUCCESS_CODE.
 */
package com.velvirex.buyer.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velvirex.buyer.R;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.TipContants;
import com.velvirex.buyer.util.StringUtils;
import com.velvirex.buyer.util.TWActivity;
import com.loopj.android.http.RequestParams;

import la.velvirex.baibulibrary.http.HttpContants;
import la.velvirex.baibulibrary.util.AnimUtil;
import la.velvirex.baibulibrary.util.CheckNetUtil;

import org.apache.http.Header;

/**
 * 验证用户的手机号
 */
public class RegisterPhoneActivity extends TWActivity {
	/**
	 * This text also works as a marker: the dialog's OK handler compares its message with this
	 * constant to decide whether to leave the screen.
	 */
	private static final String hasRegistered = "该号码已注册！";
	public static final String REGISTER_PHONE_CODE = "register_phone_code";
	/**
	 * Result code set on the Intent returned to the caller after verification succeeds.
	 */
	public static final int REGISTER_SUCCESS_CODE = 103;
	public static final int HAS_REGISTERED_CODE = 105;
	
	private EditText phoneNumberEditText;
	private Button nextStepBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_bind);
		initView();
		initializeListeners();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	private void initView() {
		setTitle(R.string.register_title);
		// Show the Up button in the action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		phoneNumberEditText = (EditText) findViewById(R.id.et_mobile_num);
		nextStepBtn = (Button) findViewById(R.id.bt_next);
	}

	private void initializeListeners() {
		nextStepBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestVeriCode();
			}
		});
	}
	
	/**
	 * 请求验证码
	 */
	private void requestVeriCode(){
		final String phoneNumber = phoneNumberEditText.getText().toString();
		// isComplete shows its own message and shakes the field, so a failed check needs no other
		// handling here.
		if (isComplete(phoneNumber)) {
			//网络是否可用
			if (!CheckNetUtil.isNetworkAvailable(this)) {
				showAppMsgAlert(getString(R.string.network_disable));
			} else {
				RequestParams params = new RequestParams();
				params.put("m",phoneNumber);
				HttpClientUtil.post("https://api.example/api/invoke?v=4.1&exec=b.registerSms", params, new MyAsyncHttpResponseHandler(
						RegisterPhoneActivity.this, null) {
					@Override
					public void onStart() {
						super.onStart();
						// The loading indicator opened here is closed in onFinish, which runs
						// after either success or failure.
						openLoading("请求中...");
					}

					@Override
					public void onFinish() {
						super.onFinish();
						closeLoading();
					}

					@Override
					public void onSuccess(int httpStatus, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(httpStatus, headers, responseBody);
						final int statusCode = getStatusCode(responseBody);
						if (statusCode == Contants.REQUEST_STATUS_CODE_SUCCESS) {
							//验证手机号
							verifyPhone();
						} else if(statusCode == HttpContants.STATUS_HAS_REGISTERED){
							hasRegistered(hasRegistered);
						}else {
							// Other server errors reuse the same dialog. Their message never
							// equals the marker text, so OK only dismisses it.
							String errorTip = getStatusMessage(new String(responseBody));
							hasRegistered(errorTip);
						}

					}

					@Override
					public void onFailure(int httpStatus, Header[] headers,
							byte[] responseBody, Throwable throwable) {
						super.onFailure(httpStatus, headers, responseBody,
								throwable);
						toast(TipContants.network_or_server_disable);
					}

				});
			}
		}
	
	}
	
	private void hasRegistered(String tip) {
		if (tip == null) {
			// A null message gets fallback text so the dialog is never blank.
			tip = "发生异常!";
		}

		final String tips = tip;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(tip);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// equals compares the text, so only the already-registered message, not
						// just any message, closes the screen.
						if (hasRegistered.equals(tips)) {
							onBackPressed();
						}
					}
				});
		Dialog updateDialog = builder.create();
		updateDialog.show();
	}
	
	/**
	 * 是否完整填写
	 * @param phoneNumber
	 * @return 返回是否输入完成
	 */
	private boolean isComplete(String phoneNumber) {
		boolean isComplete = false;
		
		// The empty check runs before the format check, and true is returned only when both pass.
		if (StringUtils.isEmpty(phoneNumber)) {
			showAppMsgAlert("请填写手机号码");
			AnimUtil.shake(RegisterPhoneActivity.this, phoneNumberEditText);
		}else if (!StringUtils.isMobileNO(phoneNumber)) {
			showAppMsgAlert("手机号码格式不正确");
			AnimUtil.shake(RegisterPhoneActivity.this, phoneNumberEditText);
		}else {
			isComplete = true;
		}
		
		return isComplete;
	}
	
	
	private void verifyPhone() {
		String phoneCode = phoneNumberEditText.getText().toString();
		Intent intent = new Intent(this, RegisterVerifyActivity.class);
		intent.putExtra(REGISTER_PHONE_CODE, phoneCode);
		// onActivityResult checks only the result code, not this request code.
		startActivityForResult(intent, 101);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RegisterVerifyActivity.REGISTER_SUCCESS_CODE){
			// Without the username extra the result is ignored and this screen stays open.
			if(data.hasExtra("register_success_username")){
				//传递数据
				setResult(REGISTER_SUCCESS_CODE,data);
				onBackPressed();
			}
		}
	}
	
	private void showAppMsgAlert(final String tip) {
			toastError(tip);
	}

}
