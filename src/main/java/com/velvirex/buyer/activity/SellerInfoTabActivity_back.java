/*
 * Shows one seller on two swipeable pages, seller details and seller products, using a Seller
 * object passed in the launching intent under SELLER_ID_KEY. Two checkable text buttons above the
 * pager mirror it: clicking one checks that button and moves the pager, while swiping reaches
 * onPageSelected, which recolours the tab strip and checks the matching button. If the intent
 * carries no seller, onCreate stops after initialize, so views and listeners are never set up.
 */
package com.velvirex.buyer.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.entity.Seller;
import com.velvirex.buyer.fragment.SellerInfoFragment;
import com.velvirex.buyer.fragment.SellerProductFragment;
import com.velvirex.buyer.util.TWActivity;

import la.velvirex.baibulibrary.view.PagerSlidingTabStrip;

public class SellerInfoTabActivity_back extends TWActivity {

	private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private MyPagerAdapter adapter;

    private ImageView backBtn;
    private CheckedTextView leftTv;
    private CheckedTextView rightTv;

    private Seller seller;

    /**
     * Intent extra key whose value is read as a whole Serializable Seller, not as an id.
     */
    public static final String SELLER_ID_KEY = "seller_id_key";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_tab);
		initialize();
		// initialize has already shown a toast and asked to go back when seller is null; returning
		// here keeps the pager from creating fragments that would receive a null seller.
		if (null == seller) {
			return;
		}
		initializeViews();
		initializeListeners();
	}

	private void initialize() {
        seller = (Seller) getIntent().getSerializableExtra(SELLER_ID_KEY);
        if(seller == null){
            toast("获取获取失败，请重新获取！");
            onBackPressed();
        }
	}
	
	private void initializeViews() {
        backBtn = (ImageView) findViewById(R.id.backIcon);
        leftTv = (CheckedTextView) findViewById(R.id.left_btn);
        rightTv = (CheckedTextView) findViewById(R.id.right_btn);

        leftTv.setText("店铺详情");
        rightTv.setText("店铺产品");

		// Starts with the left button checked, to match the pager's initial page 0.
		changeCheckTextView(0);

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new MyPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(adapter);
        // Keeps one page on each side alive, so with only two pages both fragments stay created
        // while swiping.
        pager.setOffscreenPageLimit(1);
        tabs.setViewPager(pager);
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
                pager.setCurrentItem(0);
            }
        });

        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCheckTextView(1);
                pager.setCurrentItem(1);
            }
        });

        // Page changes from swipes, and from the buttons' setCurrentItem calls, arrive here and
        // keep tab colours and buttons in sync.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                changeTabTextColor(position);
                changeCheckTextView(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

	}

    private void changeTabTextColor(int selectedPosition) {
        // Walks the strip's child views by index and assumes one child per adapter page: the
        // selected index gets one colour and every other tab gets the other.
        for(int i = 0; i < adapter.getCount(); i++){
            View v = tabs.tabsContainer.getChildAt(i);
            if (v instanceof TextView && i == selectedPosition) {
                ((TextView)v).setTextColor(0xFF00B0F7);
            }else{
                ((TextView)v).setTextColor(0xFF666666);
            }
        }
    }
	
	private void changeCheckTextView(int position){
        // Any position other than 0 checks the right button, so only positions 0 and 1 are
        // meaningful here.
        if(position == 0){
            leftTv.setChecked(true);
            rightTv.setChecked(false);
        }else{
            leftTv.setChecked(false);
            rightTv.setChecked(true);
        }
    }

	/**
	 * A fixed two-page adapter in which each TITLES index matches the getItem position.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

        private final String[] TITLES = new String[] { "旺铺信息","产品列表"};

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
            // Both fragments are built from the activity's seller field. FragmentPagerAdapter
            // calls getItem only when no fragment exists yet for that position.
            return position == 0 ? SellerInfoFragment.newInstance(seller) : SellerProductFragment.newInstance(seller);
        }

    }

}
