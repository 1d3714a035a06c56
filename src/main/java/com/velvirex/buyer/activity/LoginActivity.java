/*
 * Login screen: it pre-fills stored credentials, validates the input and posts it to the login
 * endpoint. On success it saves the session, starts the chat login and opens the main tabs.
 * Register and password-recovery screens are started for a result, and a successful register
 * result refills the fields and logs in at once. Other server statuses show an account dialog,
 * show nothing, or toast the server's message. Leaving needs two back presses within 2000 ms.
 */
package com.velvirex.buyer.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.chat.BuyerHuanXinUtil;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.util.LoginInfoUtil;
import com.velvirex.buyer.util.StringUtils;
import com.velvirex.buyer.util.TWActivity;
import com.loopj.android.http.RequestParams;
import com.rengwuxian.materialedittext.MaterialEditText;

import la.velvirex.baibulibrary.http.HttpContants;
import la.velvirex.baibulibrary.util.AnimUtil;
import la.velvirex.baibulibrary.util.CheckNetUtil;
import la.velvirex.baibulibrary.util.PhoneUtil;
import la.velvirex.baibulibrary.util.PreferenceUtils;
import la.velvirex.baibulibrary.util.SystemUtil;

import org.apache.http.Header;

public class LoginActivity extends TWActivity {
	// 登录 UI
	private MaterialEditText codeEditText;
	private MaterialEditText passwordEditText;
	private CardView loginBtn;
	private TextView forgetPswd;
	private TextView registerBtn;

	/**
	 * Time in ms of the last back press that showed the exit hint. It starts at 0, so the first
	 * press always shows the hint.
	 */
	private long mkeyTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		initializeListeners();
		// initializeLoginInfo must run after initView because it writes into the edit fields.
		// isFirstUsed may push the guide screen on top of this one.
		initializeLoginInfo();
		isFirstUsed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a REGISTER_SUCCESS_CODE result that carries the "register_success_username" extra
		// fills both fields and logs in straight away. Request codes are never checked here; only
		// the result code decides the branch.
		if (data != null && resultCode == RegisterVerifyActivity.REGISTER_SUCCESS_CODE) {//注册成功、找回密码成功之后返回值
			if (data.hasExtra("register_success_username")) {
				String userName = data.getStringExtra("register_success_username");
				String userPswd = data.getStringExtra("register_success_password");
				codeEditText.setText(userName);
				passwordEditText.setText(userPswd);

				login();
			}
		}else if (resultCode == 105) {
			Intent intent = new Intent(this, ForgetPasswordActivity.class);
			startActivityForResult(intent, 102);
		}
	}

	private void initView() {
		setTitle(R.string.login_title);

		codeEditText = (MaterialEditText) findViewById(R.id.codeEditText);
		passwordEditText = (MaterialEditText) findViewById(R.id.passwordEditText);
		loginBtn = (CardView) findViewById(R.id.login_btn);
		forgetPswd = (TextView) findViewById(R.id.forget_password);
		registerBtn = (TextView) findViewById(R.id.register_btn);
	}

	private void initializeListeners() {
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});

		forgetPswd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						FindPasswordVerifyActivity.class);
				startActivityForResult(intent, 102);
			}
		});

		registerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this , RegisterVerifyActivity.class);
				startActivityForResult(intent, 101);
			}
		});
	}

	private void initializeLoginInfo(){
		// The empty-string defaults make a first run show blank fields instead of null text.
		String code = PreferenceUtils.getPrefString(this, "buyer_login_username", "");
		String password = PreferenceUtils.getPrefString(this, "buyer_login_password", "");

		codeEditText.setText(code);
		passwordEditText.setText(password);
	}

	/**
	 * Two-item chooser. Index 0 opens a phone-call dialog for customer service, and index 1 starts
	 * FindPasswordVerifyActivity for a result.
	 */
	private void showFindPwdDialog(){
		 String[] arrs = new String[]{"400电话联系客服找回（推荐）", "自助通过手机验证码找回"};
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
			 builder.setTitle("通过以下方法找回密码");
			 builder.setItems(arrs, new DialogInterface.OnClickListener() {

                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                     switch (which) {
                         case 0:
                             PhoneUtil.callDialog(LoginActivity.this, "4000000000");
                             break;
                         case 1:
                             Intent intent = new Intent(LoginActivity.this , FindPasswordVerifyActivity.class);
                             startActivityForResult(intent, 102);
                             break;
                     }
                 }
             });
		 builder.show();
	}

	private void isFirstUsed() {
		// The key defaults to true when it was never written, so the guide appears on a fresh
		// install. This class only reads the key.
		boolean isFirstUsed = PreferenceUtils
				.getPrefBoolean(this, "is_display_guideV4_0", true);

		if (isFirstUsed) {
			Intent intent = new Intent(this, GuideActivity.class);
			startActivity(intent);
		}
	}

	private void login() {
		final String code = codeEditText.getText().toString();
		final String password = passwordEditText.getText().toString();
		// isComplete has already shown the reason and shaken the field, so this just stops.
		if (!isComplete(code, password))
			return;

		if (!CheckNetUtil.isNetworkAvailable(this)) {
			toastError(getString(R.string.network_disable));
			return;
		}

		RequestParams params = new RequestParams();
		params.put("c", code);
		params.put("pwd",password);
		HttpClientUtil.post(this, "https://shop.example/api/invoke?v=4.1&exec=b.loginAccount", params,
				new MyAsyncHttpResponseHandler(this, null) {
					@Override
					public void onStart() {
						super.onStart();
						openLoading("登录中...");// 开启loading条
						setIsNeedRelogin(false);//不需要重新登录才能访问接口
					}

					@Override
					public void onFinish() {
						super.onFinish();
						closeLoading();
					}

					@Override
					public void onSuccess(int httpStatus, Header[] headers, byte[] responseBody) {
						super.onSuccess(httpStatus, headers, responseBody);
						int statusCode = getStatusCode(responseBody);
						if (statusCode == Contants.REQUEST_STATUS_CODE_SUCCESS) {//登录成功
							LoginInfoUtil.save(LoginActivity.this, getResultJson(responseBody));

							// Stores the typed password under the same key InitActivity reads for
							// its silent sign-in on the next launch.
							PreferenceUtils.setPrefString(LoginActivity.this, "buyer_login_password", password);

							// Read after LoginInfoUtil.save. -1 means no bid is stored, and the
							// chat login is skipped.
							int bId = PreferenceUtils.getPrefInt(LoginActivity.this, "buyer_param_bid", -1);
							if (bId != -1)
								BuyerHuanXinUtil.login(LoginActivity.this, "buyer_" + bId, password);

							Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
							LoginActivity.this.startActivity(intent);
							// Finishing removes the login screen, so back from the main tabs does
							// not return here.
							LoginActivity.this.finish();
						}else if(statusCode == HttpContants.STATUS_ACCOUNT_EXCEPTION){
							//帐号异常
							exceptionContactService();
						} else if(statusCode != HttpContants.STATUS_NEED_UPDATE_VERSION){
							// Reached for any status other than success, account exception or the
							// need-update status, and shows the server's message. The need-update
							// status gets no toast here.
							String message = getStatusMessage(new String(responseBody));
							LoginActivity.this.toast(message);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						// loopj calls this for non-2xx responses and for connection errors, so one
						// generic message covers both.
						LoginActivity.this.toastError(LoginActivity.this.getString(R.string.network_or_server_disable));
					}
				});
	}

	/**
	 * Checks the username before the password, so only the first missing field is reported and
	 * shaken. Returns true only when both pass StringUtils.isEmpty.
	 */
	private boolean isComplete(String userName, String userPassword) {
		boolean isComplete = true;
		if (StringUtils.isEmpty(userName)) {
			showAppMsgAlert("请输入账号");
			AnimUtil.shake(this, codeEditText);
			isComplete = false;
		} else if (StringUtils.isEmpty(userPassword)) {
			showAppMsgAlert("请输入密码");
			AnimUtil.shake(this, passwordEditText);
			isComplete = false;
		}
		return isComplete;
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a first press at t=10000 with mkeyTime 0 shows the hint and sets
			// mkeyTime=10000. A second press at 11500 (1500 ≤ 2000) finishes the screen. A press
			// at 12500 instead shows the hint again and resets the timer.
			if(System.currentTimeMillis() - mkeyTime > 2000) {
				mkeyTime= System.currentTimeMillis();
				SystemUtil.KeyBoardHiddent(this);
				this.toast("再按一次退出", 2000);
			} else {
				this.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showAppMsgAlert(String tip) {
		toastError(tip);
	}
	
	  /**
     *异常帐号联系客服对话框
     */
	private void exceptionContactService(){
		// Single-button dialog whose positive button opens the customer-service phone dialog. It
		// has no negative button, so only back or an outside touch closes it without calling.
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		 //设置对话框的内容
		builder.setMessage("您的帐号出现异常，请联系客服！");
		//确定按钮
		builder.setPositiveButton("马上电话联系客服", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PhoneUtil.callDialog(LoginActivity.this, "4000000000");
			}
			
		});
		Dialog updateDialog=builder.create();
		updateDialog.show();
	}

}
