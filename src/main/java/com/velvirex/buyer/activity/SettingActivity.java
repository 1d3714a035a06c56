/*
 * Shows the buyer's settings screen as a list of text-only option rows, and wires each row either
 * to another screen or to a server call. Stored preferences decide the salesman-number flow: with
 * no stored number the row asks for one and posts it, and a successful reply stores it, so later
 * taps only display it. The version row posts the current version name, and the reply's needUpdate
 * flag chooses between an update dialog and a toast. Logout asks for confirmation, then fires a
 * logout request, clears local login info, sends the user to log in again and deletes a cached
 * image folder.
 */
package com.velvirex.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velvirex.buyer.R;
import com.velvirex.buyer.entity.Version;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.MyAlertDialog;
import com.velvirex.buyer.other.TipContants;
import com.velvirex.buyer.util.JudgeUtil;
import com.velvirex.buyer.util.LoginInfoUtil;
import com.velvirex.buyer.util.TWActivity;
import com.loopj.android.http.RequestParams;

import java.io.File;

import la.velvirex.baibulibrary.util.FileUtil;
import la.velvirex.baibulibrary.util.PreferenceUtils;
import la.velvirex.baibulibrary.util.StringUtils;
import la.velvirex.baibulibrary.util.SystemUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class SettingActivity extends TWActivity implements View.OnClickListener {

	private final int DIALOG_LOAD_SUBMIT = 1;

	private View businessTipSetBtn, messageTipSetBtn,
		aboutVelvirexBtn, versionUpdateBtn, addressManageBtn,
		recordSaler, logoutBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		init();
		// findViews must run before initListeners, because the listeners are attached to the
		// fields it assigns; the other order would throw a NullPointerException.
		findViews();
		initListeners();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	private void init() {
	}

	private void findViews() {
		setTitle(R.string.home_btn_5);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		businessTipSetBtn = findViewById(R.id.business_tip_btn);
		messageTipSetBtn = findViewById(R.id.message_tip_btn);
		aboutVelvirexBtn = findViewById(R.id.about_velvirex_btn);
		logoutBtn = findViewById(R.id.logout_btn);
		recordSaler = findViewById(R.id.record_salesman);
		addressManageBtn = findViewById(R.id.address_manage_btn);
		versionUpdateBtn = findViewById(R.id.version_update);


		setIconAndText(businessTipSetBtn, "生意提醒设置");
		setIconAndText(messageTipSetBtn, "微聊提醒设置");
		setIconAndText(recordSaler, "登记业务员编号");
		setIconAndText(addressManageBtn, "色卡收货地址管理");
		setIconAndText(versionUpdateBtn, "版本更新（当前版本：" + SystemUtil.getVerName(this) + "）");
		setIconAndText(aboutVelvirexBtn, "关于百布");
		setIconAndText(logoutBtn, "退出帐号");

		// address management is only offered to enterprise / gold members
		addressManageBtn.setVisibility(View.GONE);
		// The row is hidden first and shown only when the check passes, so its visibility is
		// decided again each time the screen is created.
		if (JudgeUtil.isEnterpriseOrGolder(this)) {
			addressManageBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each row view must contain optionIcon and optionTxt children, or this throws. The icon is
	 * always hidden, so every row shows only its label.
	 */
	private void setIconAndText(View rootView, String iconValue) {
		ImageView iconIv = (ImageView)rootView.findViewById(R.id.optionIcon);
		TextView iconTxt = (TextView)rootView.findViewById(R.id.optionTxt);
		iconIv.setVisibility(View.GONE);
		iconTxt.setText(iconValue);
	}

	private void initListeners() {
		businessTipSetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SettingActivity.this, BusinessTipSettingActivity.class);
				SettingActivity.this.startActivity(intent);
			}
		});
		messageTipSetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SettingActivity.this, MessageTipSettingActivity.class);
				SettingActivity.this.startActivity(intent);
			}
		});
		aboutVelvirexBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
				intent.putExtra("title_intent_key", "关于我们");
				intent.putExtra("url_intent_key", Contants.URL_CONTACT_US);
				SettingActivity.this.startActivity(intent);
			}
		});
		logoutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SettingActivity.this.loginOutDialog();
			}
		});
		recordSaler.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The stored number is the only record of registration. A null default or an empty
				// value means none is stored, so the input dialog opens. Once updateOwn succeeds
				// and stores it, later taps only show it.
				String ownBusinessNumber = PreferenceUtils.getPrefString(SettingActivity.this, "buyer_own_business", null);
				if (StringUtils.isEmpty(ownBusinessNumber)) {
					SettingActivity.this.recordSalesmanDialog();
				} else {
					SettingActivity.this.hasRecord(ownBusinessNumber);
				}
			}
		});
		addressManageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, AddressManageActivity.class);
				SettingActivity.this.startActivity(intent);
			}
		});
		versionUpdateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SettingActivity.this.versionUpdate();
			}
		});
	}

	private void recordSalesmanDialog() {
		// The false argument to input disallows an empty answer, so onInput receives text the user
		// actually typed.
		new MaterialDialog.Builder(this)
				.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME
						| InputType.TYPE_TEXT_FLAG_CAP_WORDS)
				.positiveText("确定")
				.input("请填写百布业务员编号", "", false,
						new MaterialDialog.InputCallback() {
							@Override
							public void onInput(MaterialDialog dialog,
									CharSequence input) {
								String saleNum = input.toString();

								updateOwn(saleNum);

							}
						}).show();
	}

	private void hasRecord(final String ownBussinessNumber) {
		new MaterialDialog.Builder(this)
				.iconRes(R.drawable.buyer_logo)
				.limitIconToDefaultSize()
				.title("业务员编号已登记")
				.content("编号：" + ownBussinessNumber)
				.positiveText("确定")
				.show();
	}

	private void updateOwn(final String saleNum) {
		RequestParams params = new RequestParams();
		params.put("ob", saleNum);

		// Status code and message come from the handler's helpers. Only the success code stores
		// the number; any other code leaves the preference unchanged, so the next tap prompts
		// again.
		HttpClientUtil.post(this, "https://market.example/api/invoke?v=4.1&exec=b.updateOwn", params, new MyAsyncHttpResponseHandler(this, getString(R.string.data_sumbiting)){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);

				String content = new String(responseBody);
				String message = getStatusMessage(content);
				if (getStatusCode(responseBody) == Contants.REQUEST_STATUS_CODE_SUCCESS) {
					SettingActivity.this.toast(message);
					// The value stored is the saleNum the user typed, captured by the closure, not
					// a value read from the reply.
					PreferenceUtils.setPrefString(SettingActivity.this, "buyer_own_business", saleNum);
				}
			}
		});
	}

	private void loginOutDialog() {
		MyAlertDialog.getConfirmDialog(this, "您确定要退出该帐号吗？", new MyAlertDialog.AlertClickListener() {
			@Override
			public void cancel() {

			}

			@Override
			public void confirm() {
				clearAccountInfo();
			}
		});
	}

	private void loginOut() {
		RequestParams params = new RequestParams();

		// The handler overrides nothing, so the reply is ignored. The local sign-out in
		// clearAccountInfo goes ahead whether this request succeeds or fails.
		HttpClientUtil.post(this, "https://market.example/api/invoke?v=4.1&exec=b.logoutAccount", params, new MyAsyncHttpResponseHandler(this, null) {
		});
	}

	private void clearAccountInfo() {
		// The request is only started here and runs asynchronously. Login info is cleared straight
		// after, without waiting for the reply.
		loginOut();
		LoginInfoUtil.clearLoginInfo(this);
		LoginInfoUtil.reLogin(this);
		clearImages();
	}

	private void clearImages() {
		// The folder path is built on the external storage root, inside a hidden directory, and
		// passed to FileUtil.deleteAllFile.
		String saveQRCodeFloder = Environment.getExternalStorageDirectory() + File.separator + ".velvirex_b_images" + File.separator;
		FileUtil.deleteAllFile(new File(saveQRCodeFloder));
	}

	private void versionUpdate() {
		RequestParams params = new RequestParams();
		// The server decides whether an update is needed from this version name and the client
		// type; nothing is compared locally.
		params.put("version", SystemUtil.getVerName(this));
		params.put("client", "android");

		HttpClientUtil.post(this, "https://market.example/api/invoke?v=4.1&exec=b.versionCheck", params, new MyAsyncHttpResponseHandler(this, getString(R.string.data_sumbiting)){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);

				String content = new String(responseBody);
				if (getStatusCode(responseBody) == Contants.REQUEST_STATUS_CODE_SUCCESS) {
					try {
						JSONObject jo = new JSONObject(content);
						// optBoolean returns false when needUpdate is missing, so such a reply
						// counts as up to date. optString returns an empty string for a missing
						// downloadUrl, which showVersionUpdate rejects. The catch is reached when
						// the body cannot be parsed as JSON.
						boolean isNeedUpdate = jo.optBoolean("needUpdate");
						String url = jo.optString("downloadUrl");
						String updateDesc = jo.optString("updateDesc");
						if (isNeedUpdate) {
							SettingActivity.this.showVersionUpdate(url, updateDesc);
						} else {
							SettingActivity.this.toast("当前为最新版本");
						}
					} catch (Exception e) {
						SettingActivity.this.toast(TipContants.network_or_server_disable);
					}
				}
			}
		});
	}

	private void showVersionUpdate(final String url, String tipContent) {
		// A needUpdate reply without a download URL shows an error toast instead of a dialog that
		// could not download anything.
		if (url == null || url.length() == 0) {
			toast("更新地址不对，请联系客服！");
			return;
		}
		new MaterialDialog.Builder(this)
				.title("发现新版本")
				.content(tipContent)
				.positiveText("马上更新")
				.negativeText("下次再说")
				.negativeColorRes(R.color.text_sub)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						// The download URL and a fixed APK file name travel to
						// UpdateVersionActivity in one Version extra under "version_key".
						Version version = new Version();
						version.setApkUrl(url);
						version.setApkName("velvirex_buyer.apk");
						Intent intent = new Intent(SettingActivity.this, UpdateVersionActivity.class);
						intent.putExtra("version_key", version);
						SettingActivity.this.startActivity(intent);
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
					}
				})
				.show();
	}
}
