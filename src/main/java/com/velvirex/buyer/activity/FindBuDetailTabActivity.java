/*
 * Shows one buyer demand in two ViewPager pages: the demand details and its reply list. initialize
 * takes the demand either as a serialized BuyerDemand extra or, from a push, as an int id wrapped
 * in a new BuyerDemand. onCreate stops before building views if neither is present. The two
 * CheckedTextViews at the top and the tab strip are kept in step by changeCheckTextView, which
 * sets the check states and moves the pager, and an optional position extra chooses the starting
 * page.
 */
package com.velvirex.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.entity.BuyerDemand;
import com.velvirex.buyer.fragment.FindBuDetailFragment;
import com.velvirex.buyer.fragment.FindBuDetailReplyFragment;
import com.velvirex.buyer.util.TWActivity;

import la.velvirex.baibulibrary.view.PagerSlidingTabStrip;

/**
 * 求购信息详情
 */
public class FindBuDetailTabActivity extends TWActivity {

	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private ImageView backBtn;
	private MyPagerAdapter adapter;
	private CheckedTextView leftTv, rightTv;
	private Button rightBtn;
	/**
	 * Extra key for a whole serialized BuyerDemand.
	 */
	public static final String BUYER_DEMAND_ID_KEY = "buyer_demand_id_key";
	/**
	 * Extra key for a bare int demand id, used when the full object is not available.
	 */
	public static final String BUYER_DEMAND_PUSH_ID_KEY = "buyer_demand_push_id_key";
	private BuyerDemand buyerDemand;

	/** 要显示哪个页面[0:求购信息，1:回复列表] */
	public static final String BUYER_DEMAND_DISPLAY_POSITION = "buyer_demand_display_position";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_tab);
		initialize();
		// Without a demand the views are never built, since initialize has already started leaving
		// the screen.
		if (null == buyerDemand) {
			return;
		}
		initializeViews();
		initializeListeners();
		initializePosition();
	}

	private void initialize() {
		buyerDemand = (BuyerDemand) getIntent().getSerializableExtra(BUYER_DEMAND_ID_KEY);
		if (buyerDemand == null) {
			// -1 marks a missing id; any other value becomes a BuyerDemand that carries only its
			// id.
			int buyerDemandId = getIntent().getIntExtra(BUYER_DEMAND_PUSH_ID_KEY, -1);
			if (-1 != buyerDemandId) {
				buyerDemand = new BuyerDemand();
				buyerDemand.setId(buyerDemandId);
			} else {
				toast("获取获取失败，请重新获取！");
				onBackPressed();
			}
		}
	}

	private void initializeViews() {
		backBtn = (ImageView) findViewById(R.id.backIcon);
		leftTv = (CheckedTextView) findViewById(R.id.left_btn);
		rightTv = (CheckedTextView) findViewById(R.id.right_btn);
		rightBtn = (Button) findViewById(R.id.right_sumbit_btn);
		rightBtn.setText("色卡夹");
		rightBtn.setVisibility(View.VISIBLE);
		leftTv.setText("求购信息");
		rightTv.setText("回复列表");
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// With only two pages, a limit of one keeps the page not on screen alive as well.
		pager.setOffscreenPageLimit(1);
		tabs.setViewPager(pager);
		// Starts on the details page unless initializePosition later picks another one.
		changeCheckTextView(0);
	}

	private void initializeListeners() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		leftTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCheckTextView(0);
			}
		});
		rightTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCheckTextView(1);
			}
		});
		// Swipes between pages update the top CheckedTextViews through this listener.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				changeCheckTextView(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The extra button opens ColorCardCartActivity.
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindBuDetailTabActivity.this, ColorCardCartActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initializePosition() {
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra(BUYER_DEMAND_DISPLAY_POSITION)) {
			// Falls back to page 0 when the extra holds no int.
			int position = intent.getIntExtra(BUYER_DEMAND_DISPLAY_POSITION, 0);
			changeCheckTextView(position);
		}
	}

	private void changeCheckTextView(int position) {
		// Any non-zero position checks the right-hand view, while the raw position is passed on to
		// the pager.
		if (position == 0) {
			leftTv.setChecked(true);
			rightTv.setChecked(false);
		} else {
			leftTv.setChecked(false);
			rightTv.setChecked(true);
		}
		pager.setCurrentItem(position);
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * The length of this array sets the page count, which is two.
		 */
		private final String[] TITLES = { "旺铺信息", "产品列表" };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Page 0 gets the whole demand, and the other page gets only its id.
			return (position == 0) ? FindBuDetailFragment.newInstance(buyerDemand) : FindBuDetailReplyFragment.newInstance(buyerDemand.getId());
		}

	}

}
