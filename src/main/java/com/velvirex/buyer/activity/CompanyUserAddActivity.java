/*
 * Collects an account code and a name, checks them, and posts them to the add-enterprise-user
 * endpoint. On a successful result, it parses the returned user and hands it back to the calling
 * screen. The single menu item, found by its title, starts the submit, and the up button goes
 * back. The result code and extra key are the contract that CompanyUserListActivity reads in its
 * onActivityResult.
 */
package com.velvirex.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.entity.EnterpriseUser;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.TipContants;
import com.velvirex.buyer.util.DataParse;
import com.velvirex.buyer.util.StringUtils;
import com.velvirex.buyer.util.TWActivity;
import com.loopj.android.http.RequestParams;
import com.rengwuxian.materialedittext.MaterialEditText;

import la.velvirex.baibulibrary.util.CheckNetUtil;

import org.apache.http.Header;

public class CompanyUserAddActivity extends TWActivity
{
	/**
	 * Extra key under which the created EnterpriseUser is returned; the list screen looks it up
	 * through this same constant.
	 */
	public static final String ADD_ENTERPRISEUSER_INTENT_KEY = "add_enterpriseuser_intent_key";
	/**
	 * Result code the list screen compares against; the list does not check its request code, so
	 * this value alone marks a successful add.
	 */
	public static final int ADD_ENTERPRISEUSER_RESULT_CODE = 103;

	private MaterialEditText codeEditText;
	private MaterialEditText nameEditText;
	private TextView tipContentTextView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_user_add);

		initialize();

		initializeViews();

		initializeListeners();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add("提交").setTitle("提交")
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		CharSequence itemTitle = item.getTitle();
		// The menu item was added without an id, so it is matched by its title; after a submit,
		// control still falls through to super.
		if ("提交".equals(itemTitle))
		{
			sumbitRequest();
		}
		else if (id == android.R.id.home)
		{
			onBackPressed();
			return true;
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

		codeEditText = (MaterialEditText) findViewById(R.id.codeEditText);
		nameEditText = (MaterialEditText) findViewById(R.id.nameEditText);

		tipContentTextView = (TextView) findViewById(R.id.tip_content);
		String tipContent = "注：\n1、要添加的账户需为已注册用户\n2、将普通用户添加为企业用户后，该用户将享有该企业的部分特权"
				+ "\n3、请勿添加非企业人员"
				+ "\n4、如添加后的人员离开企业后，请将其从企业用户中删除";
		tipContentTextView.setText(tipContent);
	}

	private void initializeListeners()
	{

	}

	private void sumbitRequest()
	{
		// Checks run in this order: network, account, then name. Each failure returns early with a
		// toast, so no request is sent unless all three pass.
		if (!CheckNetUtil.isNetworkAvailable(this))
		{
			toastError(TipContants.network_disable);
			return;
		}

		String codeText = codeEditText.getText().toString();
		String nameText = nameEditText.getText().toString();

		if (StringUtils.isEmpty(codeText))
		{
			toastError("账号不能为空");
			return;
		}
		if (StringUtils.isEmpty(nameText))
		{
			toastError("姓名不能为空");
			return;
		}

		RequestParams params = new RequestParams();
		// Both values are sent as typed, without trimming, so a field holding only spaces is
		// passed on to the server if StringUtils.isEmpty accepts it.
		params.put("c", codeText);
		params.put("n", nameText);

		HttpClientUtil.post(CompanyUserAddActivity.this,
				"https://shop.example/api/invoke?v=4.1&exec=b.addEnterpriseUser", params,
				new MyAsyncHttpResponseHandler(CompanyUserAddActivity.this,
						"正在提交中...")
				{
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody)
					{
						super.onSuccess(statusCode, headers, responseBody);

						// When the response does not report success, the activity stays open with
						// both fields kept, so the user can edit and submit again.
						if (isSuccessResult(responseBody))
						{
							toast("添加成功");

							DataParse<EnterpriseUser> dataParse = new DataParse<EnterpriseUser>(
									EnterpriseUser.class);
							// The new user is read from the "enterpriseUser" key of the result
							// JSON, and the list screen appends it without reloading.
							EnterpriseUser enterpriseUser = dataParse.getData(
									getResultJson(responseBody),
									"enterpriseUser");

							Intent intent = new Intent();
							intent.putExtra(ADD_ENTERPRISEUSER_INTENT_KEY,
									enterpriseUser);
							// setResult has to come before finish, so that the list screen
							// receives the user in onActivityResult.
							setResult(ADD_ENTERPRISEUSER_RESULT_CODE, intent);

							finish();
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

}
