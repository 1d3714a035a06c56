/*
 * Shows one buyer's VIP membership card. onCreate reads a VipSymbol from the launching Intent,
 * then finds the card views and fills them with the card number, name, company and photo. A tap
 * anywhere on the card closes the screen. When the VipSymbol is missing, the views are never
 * looked up or filled, because initializeVipSymbol reads its fields directly.
 */
package com.velvirex.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.entity.VipSymbol;
import com.velvirex.buyer.util.PictureLoader;
import com.velvirex.buyer.util.TWActivity;

import la.velvirex.baibulibrary.view.AutofitTextView;
import la.velvirex.baibulibrary.view.CircleImageView;

public class VipSymbolActivity extends TWActivity {
	/**
	 * Callers must put a Serializable VipSymbol under this extra key; without it the screen shows
	 * a toast and backs out.
	 */
	public static final String VIP_SYMBOL_INTENT_KEY = "vip_symbol_info_intent_key";

	private LinearLayout vipSymbolAllLayout;
	private TextView vipSymbolNo;
	private CircleImageView vipSymbolPhoto;
	private AutofitTextView vipSymbolName;
	private AutofitTextView vipSymbolCompany;

	private VipSymbol mVipSymbol;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_symbol);

		initialize();
		// 没有认证信息时已关闭界面
		if (mVipSymbol == null) {
			return;
		}
		// Views are looked up and filled only once mVipSymbol is known to be non-null.
		initializeViews();
		initializeListeners();
	}

	private void initialize() {
		Intent intent = getIntent();
		if (intent.hasExtra(VIP_SYMBOL_INTENT_KEY)) {
			// The cast assumes the extra was stored as a VipSymbol. A key that is present but
			// holds null leaves mVipSymbol null, and onCreate then stops the same way as for a
			// missing key.
			mVipSymbol = (VipSymbol) intent.getSerializableExtra(VIP_SYMBOL_INTENT_KEY);
		} else {
			toast("获取认证信息失败，请重新获取！");
			onBackPressed();
		}
	}

	private void initializeViews() {
		vipSymbolAllLayout = (LinearLayout) findViewById(R.id.vip_symbol_all_layout);
		vipSymbolNo = (TextView) findViewById(R.id.vip_symbol_no);
		vipSymbolPhoto = (CircleImageView) findViewById(R.id.vip_symbol_photo);
		vipSymbolName = (AutofitTextView) findViewById(R.id.vip_symbol_name);
		vipSymbolCompany = (AutofitTextView) findViewById(R.id.vip_symbol_company);

		initializeVipSymbol();
	}

	private void initializeListeners() {
		// The whole card layout acts as the close button.
		vipSymbolAllLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void initializeVipSymbol() {
		// The card number gets a "NO:" prefix, so card number 1024 shows as "NO:1024".
		vipSymbolNo.setText("NO:" + mVipSymbol.getCardNo());
		vipSymbolName.setText(mVipSymbol.getBuyerName());
		vipSymbolCompany.setText(mVipSymbol.getBuyerCompany());
		PictureLoader.load(this, vipSymbolPhoto, mVipSymbol.getPhotoUrl(), PictureLoader.RECOMMEND_TYPE);
	}
}
