/*
 * Shows one seller's contact details and offers chat and call actions for that seller. The seller
 * comes from the fragment arguments. newInstance stores it under SELLER_ID. onCreateView inflates
 * the layout only once; then initialize reads the seller back, initializeViews binds the widgets
 * and fills them through initSellerInfo, and initializeListeners wires the two tab layouts. The
 * display code and both click handlers share the seller field, and each of them checks it for null
 * first.
 */
package com.velvirex.buyer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.chat.BuyerHuanXinUtil;
import com.velvirex.buyer.entity.Seller;
import com.velvirex.buyer.util.AddPhoneRecordUtil;
import com.velvirex.buyer.util.CallPhoneUtil;
import com.velvirex.buyer.util.StringUtils;

import la.velvirex.baibulibrary.util.LevelUtil;
import la.velvirex.baibulibrary.view.AutoWrapLinearLayout;
import la.velvirex.baibulibrary.view.InfoLinearLayout;

public class SellerInfoFragment extends BaseFragment {
	/** Argument key */
	public static final String SELLER_ID = "seller_id";

	/**
	 * Inflated once and then reused on later onCreateView calls, so the widget lookups and
	 * listener setup are not repeated.
	 */
	private View curView;
	/**
	 * Read from the arguments in initialize. If it is null, the rows keep their layout defaults
	 * and both tabs only show a toast.
	 */
	private Seller seller;

	private TextView pvName;
	private InfoLinearLayout pvUser;
	private InfoLinearLayout pvTel;
	private InfoLinearLayout pvMobile;
	private InfoLinearLayout pvQq;
	private InfoLinearLayout pvWeixin;
	private InfoLinearLayout pvAddress;
	private InfoLinearLayout pvScope;
	private AutoWrapLinearLayout tagContains;
	private ImageView shareBtn;

	private TextView callBtn;

	private ImageView ratingView;

	private LinearLayout sellerChatLayout, sellerCallLayout;

	/**
	 * Puts the seller into the arguments Bundle as a Serializable under SELLER_ID; initialize
	 * later reads it back with the same key.
	 */
	public static SellerInfoFragment newInstance(Seller seller) {
		final SellerInfoFragment f = new SellerInfoFragment();

		final Bundle args = new Bundle();
		args.putSerializable(SELLER_ID, seller);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls. A view can have only one parent, so
		// on re-creation it is detached from the old parent, if it still has one, before it is
		// returned again.
		// Inflation, argument reading and listener setup happen once per fragment instance.
		if (curView != null) {
			if (curView.getParent() != null) {
				((ViewGroup) curView.getParent()).removeView(curView);
			}
		} else {
			curView = inflater.inflate(R.layout.fragment_seller_info, null);
			// Order matters: initialize must set seller before initializeViews, because
			// initializeViews calls initSellerInfo, which reads it.
			initialize();
			initializeViews();
			initializeListeners();
		}
		return curView;
	}

	private void initialize() {
		seller = (Seller) getArguments().getSerializable(SELLER_ID);
	}

	private void initializeViews() {
		pvName = (TextView) curView.findViewById(R.id.tvRating);
		ratingView = (ImageView) curView.findViewById(R.id.ratingView);
		pvUser = (InfoLinearLayout) curView.findViewById(R.id.pvUser);
		pvTel = (InfoLinearLayout) curView.findViewById(R.id.pvTel);
		pvMobile = (InfoLinearLayout) curView.findViewById(R.id.pvMobile);
		pvQq = (InfoLinearLayout) curView.findViewById(R.id.pvQq);
		pvWeixin = (InfoLinearLayout) curView.findViewById(R.id.pvWeixin);
		pvAddress = (InfoLinearLayout) curView.findViewById(R.id.pvAddress);
		pvScope = (InfoLinearLayout) curView.findViewById(R.id.pvScope);
		callBtn = (TextView) curView.findViewById(R.id.call_layout);
		sellerChatLayout = (LinearLayout) curView
				.findViewById(R.id.seller_chat_tab_layout);
		sellerCallLayout = (LinearLayout) curView
				.findViewById(R.id.seller_call_tab_layout);
		initSellerInfo();
	}

	private void initializeListeners() {
		sellerChatLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (seller == null) {
					toast("商户信息获取失败，请返回重试");
				} else {
					// The chat peer name is the fixed prefix plus the seller id; for example, id
					// 42 gives "seller_42".
					String toUserName = "seller_" + seller.getId();
					BuyerHuanXinUtil.chatByUsername(getActivity(), toUserName, seller);
				}
			}
		});

		sellerCallLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (seller == null) {
					toast("商户信息获取失败，请返回重试");
					return;
				}
				// Dials the value from seller.getTel(). It passes the seller id as a string,
				// together with the type and source constants from AddPhoneRecordUtil.
				CallPhoneUtil.callDialog(getActivity(), AddPhoneRecordUtil.TYPE_PHONE, AddPhoneRecordUtil.CONTACT_FROM_SELLER_DETAIL, "" + seller.getId(), seller.getTel());
			}
		});
	}

	private void initSellerInfo() {
		// With no seller, no row is filled and the rating image is left unchanged.
		if (seller != null) {

			pvName.setText(contentStyle("暂未录入", seller.getName()));

			pvUser.setText(contentStyle("联系人", seller.getUser()));

			pvTel.setText(contentStyle("座机", seller.getTel()));

			pvMobile.setText(contentStyle("手机", seller.getMobile()));

			pvQq.setText(contentStyle("QQ", seller.getQq()));

			pvWeixin.setText(contentStyle("微信", seller.getWeixin()));

			pvAddress.setText(contentStyle("地址", seller.getAddress()));

			pvScope.setText(contentStyle("经营", seller.getScope()));

			int score = seller.getScore();
			// Caps the score at 5 before mapping it to a level image: 7 becomes 5, 3 stays 3, and
			// values below zero pass through unchanged.
			ratingView.setImageResource(LevelUtil.getLevel(score > 5 ? 5 : score));
		}
	}

	/**
	 * Returns value unchanged, or the fixed placeholder text when StringUtils.isEmpty reports it
	 * empty, so every row shows some text.
	 */
	private String contentStyle(String title, String value) {
		return StringUtils.isEmpty(value) ? "暂未录入"
				: value;
	}

}
