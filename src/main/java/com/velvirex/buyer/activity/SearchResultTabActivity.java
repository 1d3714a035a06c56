/*
 * Shows keyword search results in two swipeable tabs, products first and sellers second, from
 * lists passed in the starting Intent. initialize reads the keyword, both lists and an optional
 * starting tab from the Intent, and initializeViews builds the pager and tab strip and selects
 * that tab. A page listener recolors tab titles on each selection, and the pager adapter creates
 * each tab's fragment with the keyword and its list.
 */
package com.velvirex.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.entity.Product;
import com.velvirex.buyer.entity.Seller;
import com.velvirex.buyer.fragment.SearchProductFragment;
import com.velvirex.buyer.fragment.SearchSellerFragment;
import com.velvirex.buyer.util.TWActivity;

import java.util.List;

import la.velvirex.baibulibrary.view.PagerSlidingTabStrip;

public class SearchResultTabActivity extends TWActivity {

    /**
     * Extra keys callers use to pass the keyword, product list, seller list and starting tab
     * index.
     */
    public static final String SEARCH_KEYWORD_INTENT_KEY = "search_keyword_intent_key";
    public static final String PRODUCT_LIST_INTENT_KEY = "product_list_intent_key";
    public static final String SELLER_LIST_INTENT_KEY = "seller_list_intent_key";
    public static final String DEFAULT_CURRENT_POSITION_INTENT_KEY = "default_current_position";

    /**
     * Starting tab index, 0 for products and 1 for sellers as set by TITLES; it is 0 when the
     * extra is absent.
     */
    public int mPosition = 0;
    public String mKeyword;
    public List<Product> mProductList;
    public List<Seller> mSellerList;

    private PagerSlidingTabStrip tabs;
    private MyPagerAdapter adapter;
    private ViewPager pager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_tab_layout);

        initialize();
        initializeViews();
        initializeListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    private void initialize() {
        Intent intent = getIntent();
        // All three data extras must be present; the tab index is optional. If any is missing only
        // a toast is shown and the keyword and both lists stay null.
        if (intent.hasExtra(SEARCH_KEYWORD_INTENT_KEY) && intent.hasExtra(PRODUCT_LIST_INTENT_KEY) && intent.hasExtra(SELLER_LIST_INTENT_KEY)) {
            mPosition = intent.getIntExtra(DEFAULT_CURRENT_POSITION_INTENT_KEY, 0);
            mKeyword = intent.getStringExtra(SEARCH_KEYWORD_INTENT_KEY);
            // Unchecked cast of the Serializable extras to the expected list types.
            mProductList = (List<Product>) intent.getSerializableExtra(PRODUCT_LIST_INTENT_KEY);
            mSellerList = (List<Seller>) intent.getSerializableExtra(SELLER_LIST_INTENT_KEY);
        } else {
            toast("数据为空！请重试！");
        }
    }

    private void initializeViews() {

        setTitle(mKeyword);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Initialize the ViewPager and set an adapter
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setBackgroundResource(R.drawable.info_layout_bg);
        tabs.setIndicatorColorResource(R.color.tab_indicator_liner_color);
        tabs.setUnderlineColor(0x00000000);
        tabs.setDividerColor(0x1A1172F5);

        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new MyPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(adapter);
        // With only two pages, a limit of 1 keeps both fragments alive while switching.
        pager.setOffscreenPageLimit(1);
        tabs.setViewPager(pager);

        // Colored directly because the page listener is only registered later in
        // initializeListeners, so setCurrentItem cannot trigger the recolor.
        changeTabTextColor(mPosition);
        pager.setCurrentItem(mPosition);
    }

    private void initializeListeners() {
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                changeTabTextColor(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 改变tab标题颜色
     *
     * @param position
     */
    @SuppressWarnings("deprecation")
    private void changeTabTextColor(int position) {
        // Loops over the adapter's two tabs, taking child i of the strip's tabsContainer as tab i;
        // the selected one gets the highlight color and every other tab gets grey.
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = tabs.tabsContainer.getChildAt(i);
            if (v instanceof TextView && i == position) {
                ((TextView) v).setTextColor(0xff00B0F7);
            } else {
                ((TextView) v).setTextColor(0xff666666);
            }
        }
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * Array order fixes tab indices: 0 is products and 1 is sellers, matching getItem and the
         * starting position extra.
         */
        private final String[] TITLES = {"产品", "商户"};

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
            // FragmentPagerAdapter calls this only when the FragmentManager has no fragment for
            // the position yet; each fragment receives the keyword with its own list.
            return position == 0 ? SearchProductFragment.newInstance(mKeyword, mProductList) : SearchSellerFragment.newInstance(mKeyword, mSellerList);
        }
    }
}
