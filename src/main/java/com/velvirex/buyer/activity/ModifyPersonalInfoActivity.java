/*
 * Shows the buyer's profile in editable rows and posts changes back to the server. On creation it
 * binds the rows, starts watching their text, and fetches the profile with b.detail. When the
 * reply carries a success code, the rows are filled from it. The submit item checks that the
 * nickname is not empty, posts eight fields to b.updateDetail, broadcasts the resulting nickname
 * and closes the screen. While the inherited isModifyEditable flag is set, the back key and the up
 * arrow ask for confirmation instead of leaving at once.
 */
package com.velvirex.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.velvirex.buyer.R;
import com.velvirex.buyer.entity.Buyer;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.MyAlertDialog;
import com.velvirex.buyer.other.TipContants;
import com.velvirex.buyer.util.DataParse;
import com.velvirex.buyer.util.TWActivity;
import com.loopj.android.http.RequestParams;

import la.velvirex.baibulibrary.util.AnimUtil;
import la.velvirex.baibulibrary.util.CheckNetUtil;
import la.velvirex.baibulibrary.util.StringUtils;
import la.velvirex.baibulibrary.view.InfoLinearLayout;

import org.apache.http.Header;

/**
 * 修改个人信息
 * */
public class ModifyPersonalInfoActivity extends TWActivity {
	
	public static final int PERSONAL_INFO_RESULT_CODE = 106;
	public static final String PERSONAL_INFO_KEY = "personal_info_key";
	
	private View personalInfoLayout;
	private View  loadingLayout;
	
	InfoLinearLayout pvNick;
	InfoLinearLayout pvCode;
	InfoLinearLayout pvUser;
	InfoLinearLayout pvMobile;
	InfoLinearLayout pvQq;
	InfoLinearLayout pvWeixin;
	InfoLinearLayout pvName;
	InfoLinearLayout pvTel;
	InfoLinearLayout pvAddress;
	InfoLinearLayout pvBusiness;
	InfoLinearLayout pvServer;
	
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_personal_info);
		findViews();
		init();
		// findViews must run before the query, because the reply handler writes into the rows it
		// binds.
		queryInfo();	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// onOptionsItemSelected finds this item again by its title, so the two 提交 strings must
		// stay equal.
		MenuItem menuItem =  menu.add("提交").setTitle("提交");
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isClick = false;
		CharSequence title  = item.getTitle();
		// Only the submit item is reported as handled here; the up arrow still falls through to
		// the superclass after opening the dialog or going back.
		if ("提交".equals(title)){
			isClick = true;
			sumbitInfo();
		}
		else if(item.getItemId() == android.R.id.home){
			if(isModifyEditable){
				noEditFinishDialog();
			}
			else{
				onBackPressed();
			}		
		}
		return isClick ? true : super.onOptionsItemSelected(item);
	}

	private void findViews() {
		personalInfoLayout = findViewById(R.id.personal_info_layout);
		loadingLayout = findViewById(R.id.view_loading_layout);
		pvNick =(InfoLinearLayout) findViewById(R.id.pvNick);
		pvCode =(InfoLinearLayout) findViewById(R.id.pvCode);
		pvUser =(InfoLinearLayout) findViewById(R.id.pvUser);
		pvMobile =(InfoLinearLayout) findViewById(R.id.pvMobile);
		pvQq =(InfoLinearLayout) findViewById(R.id.pvQq);
		pvWeixin =(InfoLinearLayout) findViewById(R.id.pvWeixin);
		pvName =(InfoLinearLayout) findViewById(R.id.pvFactName);
		pvTel =(InfoLinearLayout) findViewById(R.id.pvTel);
		pvAddress =(InfoLinearLayout) findViewById(R.id.pvAddress);
		pvBusiness =(InfoLinearLayout) findViewById(R.id.pv_business);
		pvServer =(InfoLinearLayout) findViewById(R.id.pv_server);
		setEditTextChange();
	}

	private void init() {
		setTitle("编辑资料");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	
	@SuppressWarnings("unchecked")
	private void setEditTextChange(){
		// Nine rows are watched. The business and customer-service rows are left out and are never
		// read on submit, so they only display what the server sent.
		setTextChange(pvNick.getEditText(),pvCode.getEditText(), 
				pvUser.getEditText(),pvMobile.getEditText(), 
				pvQq.getEditText(),pvTel.getEditText(), 
				pvAddress.getEditText(),pvWeixin.getEditText(), 
				pvName.getEditText());
	}
	
	/**
	 * A null buyer leaves the rows and the layout's visibility untouched, for example when the
	 * reply has no buyer key.
	 */
	private void initSellerInfo(Buyer buyer){
		if(buyer != null){
			personalInfoLayout.setVisibility(View.VISIBLE);
			pvNick.setText(contentStyle("昵称" , buyer.getName()));
			pvCode.setText(contentStyle("账号" , buyer.getCode()));
			pvUser.setText(contentStyle("联系人" , buyer.getBuyerName()));
			pvMobile.setText(contentStyle("手机" , buyer.getBuyerMob()));
			pvQq.setText(contentStyle("QQ" , buyer.getBuyerQQ()));
			pvWeixin.setText(contentStyle("微信" , buyer.getBuyerWeixin()));
			pvName.setText(contentStyle("工厂名称" , buyer.getFactoryName()));
			pvAddress.setText(contentStyle("地址" , buyer.getFactoryAddr()));
			pvTel.setText(contentStyle("座机" , buyer.getFactoryTel()));
			pvBusiness.setText(contentStyle("业务员" , buyer.getOwnBusiness()));
			pvServer.setText(contentStyle("专属客服" , buyer.getOwnCustomerService()));
			
		}
	}
	
	private String contentStyle(String key,String value){
		return value;
	}
	
	
	private void queryInfo(){
		// With no network the request is skipped and the loading view is hidden here, because no
		// onFinish will run to hide it.
		if(!CheckNetUtil.isNetworkAvailable(this)){
			showAppMsgAlert(getString(R.string.network_disable));
			loadingLayout.setVisibility(View.GONE);	
		}
		else{
			RequestParams params = new RequestParams();
			// The request carries no parameters. onStart shows the loading view and onFinish hides
			// it after either outcome.
			HttpClientUtil.post(this, "https://api.shop.example/api/invoke?v=4.1&exec=b.detail", params,new MyAsyncHttpResponseHandler(this, null) {
				@Override
				public void onStart() {
					super.onStart();
					loadingLayout.setVisibility(View.VISIBLE);	
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					super.onSuccess(statusCode, headers, responseBody);
					String content = new String(responseBody);
					String errorMessage = super.getStatusMessage(content);
					// The message and the status code are both read from the body. A success code
					// fills the rows from the object under the buyer key; any other code shows the
					// server's message.
					int code  = super.getStatusCode(responseBody);
					if (Contants.REQUEST_STATUS_CODE_SUCCESS == code) {
						Buyer buyer =new DataParse<Buyer>(Buyer.class).getData(content, "buyer");
						initSellerInfo(buyer);						
					} else {
						toastError(errorMessage);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
					super.onFailure(statusCode, headers, responseBody, error);
					toastError(TipContants.network_or_server_disable);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					loadingLayout.setVisibility(View.GONE);	
				}
			});
		}
	}
	
	@SuppressWarnings("static-access")
	private void sumbitInfo(){
		if(!CheckNetUtil.isNetworkAvailable(this)){
			toast(getString(R.string.network_disable));
		}
		else{
			String nick = pvNick.getText();
			String  user= pvUser.getText();
			String mobile = pvMobile.getText();
			String qq = pvQq.getText();
			String wx = pvWeixin.getText();
			String fName = pvName.getText();
			String fAddress = pvAddress.getText();
			String fTel = pvTel.getText();
			// Only the nickname must be non-empty. The other seven values are sent as read, even
			// when empty, and the account code row is never sent.
			if(isFull(nick)){
				RequestParams params = new RequestParams();
				params.put("n", nick);
				params.put("bun", user);
				params.put("bum", mobile);
				params.put("buw",wx);
				params.put("buq",qq);
				params.put("fta",fAddress);
				params.put("ftt",fTel);
				params.put("ftn",fName);
				HttpClientUtil.post(this, "https://api.shop.example/api/invoke?v=4.1&exec=b.updateDetail", params,new MyAsyncHttpResponseHandler(this, getString(R.string.data_sumbiting)) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						String content = new String(responseBody);
						String errorMessage = super.getStatusMessage(content);
						int code  = super.getStatusCode(responseBody);
						if (Contants.REQUEST_STATUS_CODE_SUCCESS == code) {
							// On success the edit flag is cleared through the base class, the
							// nickname is announced, and the screen closes.
							setModifyEditable(false);
							Buyer buyer =new DataParse<Buyer>(Buyer.class).getData(content, "buyer");
							// A reply without the buyer object still saved the nickname as typed.
							String buyerNick = buyer != null ? buyer.getName() : nick;
							// Receivers registered for the update_my_nick action read the nickname
							// from the key_my_nick extra.
							Intent intent = new Intent("update_my_nick");
							intent.putExtra("key_my_nick", buyerNick);
							sendBroadcast(intent);		
							toast(errorMessage);
							// onBackPressed is called directly rather than through onKeyDown, so
							// the confirmation dialog does not open again.
							onBackPressed();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						toast(getString(R.string.network_or_server_disable));
					}
				});
			}
		}
	}
	
	/**填充校验*/
	private boolean isFull(String nick){
		boolean isFull = true;
		if(StringUtils.isEmpty(nick)){
			toast("昵称不能为空！");
			// Besides the toast, the nickname field is shaken to point at the missing value.
			AnimUtil.shake(this,pvNick.getEditText() );
			isFull = false;
		} 
		return isFull;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is intercepted, and only while the edit flag is set. Returning true
		// consumes the key, so the screen stays open until the dialog is answered.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(isModifyEditable){
				noEditFinishDialog();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**返回时弹出对话框*/
	private void noEditFinishDialog(){
		// Confirm leaves without saving through onBackPressed, which bypasses onKeyDown and so
		// cannot reopen this dialog. Cancel does nothing, so the edits stay on screen.
		MyAlertDialog.getNoFinishDialog(this, new MyAlertDialog.AlertClickListener() {
			@Override
			public void confirm() {
				onBackPressed();
			}
			@Override
			public void cancel() {
				
			}
		});
	}
		
	private void showAppMsgAlert(String message){
		toastError(message);
	}
	

}
