/*
 * Builds the buyer home screen as a single RecyclerView: header cards (banner pager with menu,
 * latest demand, latest order, followed tags, color card count, activities, shops, product title)
 * sit above a two-column staggered product grid. onCreateView inflates and wires every card once.
 * The first time the fragment is shown, onHiddenChanged starts the load. requestHomeData posts a
 * page number and size: page 1 fills banners, menus and every card from one FunctionListItem and
 * rebuilds the adapter, while later pages only append products. A broadcast receiver patches
 * single cards when other screens change their data.
 */
package com.velvirex.buyer.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.activity.AddBuyDemandActivity;
import com.velvirex.buyer.activity.ColorCardCartActivity;
import com.velvirex.buyer.activity.DemandDetailActivity;
import com.velvirex.buyer.activity.DemandOrderDetailActivity;
import com.velvirex.buyer.activity.EnterpriseSubscribeActivity;
import com.velvirex.buyer.activity.FindShopActivity;
import com.velvirex.buyer.activity.FindbuActivity;
import com.velvirex.buyer.activity.OrderListActivity;
import com.velvirex.buyer.activity.ProductDetailActivity;
import com.velvirex.buyer.activity.SellerInfoTabActivity;
import com.velvirex.buyer.activity.WebViewActivity;
import com.velvirex.buyer.adapter.RecommendPagerAdapter;
import com.velvirex.buyer.entity.Activitys;
import com.velvirex.buyer.entity.Banner;
import com.velvirex.buyer.entity.BuyerDemand;
import com.velvirex.buyer.entity.DemandOrder;
import com.velvirex.buyer.entity.FunctionListItem;
import com.velvirex.buyer.entity.HomeMenuItem;
import com.velvirex.buyer.entity.Product;
import com.velvirex.buyer.entity.Seller;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.HttpPorts;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.ClickToActivityLIstener;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.TipContants;
import com.velvirex.buyer.util.DataParse;
import com.velvirex.buyer.util.PictureLoader;
import com.velvirex.buyer.util.StringUtils;
import com.velvirex.buyer.util.UmengUtil;
import com.velvirex.buyer.util.Utils;
import com.velvirex.buyer.view.headerfooterrecyclerview.OnRecyclerViewScrollListener;
import com.velvirex.buyer.view.headerfooterrecyclerview.RecyclerViewHeaderFooterAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import la.velvirex.baibulibrary.config.YPaiImageSize;
import la.velvirex.baibulibrary.util.CheckNetUtil;
import la.velvirex.baibulibrary.util.DateUtil;
import la.velvirex.baibulibrary.view.autoscrollviewpager.AutoScrollViewPager;
import la.velvirex.baibulibrary.view.autoscrollviewpager.CircleIndicator;

import me.gujun.android.taggroup.TagGroup;

import org.apache.http.Header;

/**
 * Keeps its root view and every header view for as long as the fragment instance lives, so each
 * card is inflated and wired only once even if onCreateView runs again.
 */
public class HomeFragment extends BaseFragment {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    /**
     * Header cards are inflated with a null parent and handed to the adapter as headers. The
     * freshList_ methods show or hide them by visibility rather than removing them.
     */
    private View recommendView, demandItemLayout, productRecommendItemLayout, loadViewLayout, demandOrderItemLayout,
            colorCardItemLayout, followProductItemLayout, activityRecommendItemLayout, shopRecommendItemLayout;
    private TextView demandItemRightBtnLayout, demandOrderItemRightBtnLayout, shopRecommendItemRightBtnLayout;
    private AutoScrollViewPager recommendViewPager;
    private CircleIndicator recommendCircleIndicator;
    private RecyclerViewHeaderFooterAdapter nAdapter;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;

    private View addDemandItem, goodProductItem, searchItem, serviceCenterItem;
    private RelativeLayout demandItemFuncationLayout, demandItemEmptyLayout, demandOrderItemFuncationLayout, demandOrderItemEmptyLayout;
    private TextView demandItemDescTv, demandAuditStatusTv, demandItemStatusTv, demandItemTimeTv;
    private ImageView demandItemItemIcon;
    private TextView demandOrderItemEmptyText, demandOrderItemFirstTv, demandOrderItemSecondTv
            , demandOrderItemThirdTv, demandOrderItemStatusTv, demandOrderItemTimeTv;
    private ImageView demandOrderItemItemIcon;
    private CardView colorCardCartBtn;
    private TextView colorCardNumberTv;
    private TagGroup followProductTagGroup;
    private SimpleDraweeView activityOne, activityTwo, activityThree;
    private View shopRecommendOne, shopRecommendTwo, shopRecommendThree, shopRecommendFour, shopRecommendFive, shopRecommendSix;

    /**
     * Set in onAttach, or from getActivity in initialize if still null. It is used for inflation,
     * intents and broadcasts, and for the receiver registration that onDestroy undoes.
     */
    private Context mContext;
    /**
     * Cached so that a second onCreateView returns the same tree instead of inflating and wiring
     * everything again.
     */
    private View rootView;
    /**
     * Makes the first data load in onHiddenChanged happen only once.
     */
    private boolean isLoaded = false;

    /**
     * Backing list of the product grid. The same instance is given to every
     * HomeFragmentIntermediary and written back into functionItem, so it is only cleared and
     * appended to, never replaced.
     */
    private List<Product> staggerProductList = new ArrayList<>();
    /**
     * One-based page number sent as pn. It is raised before a load-more request and lowered again
     * when that request fails or returns no products.
     */
    private int currentPage = 1;
    /**
     * Page size sent as ps. A page-1 result of exactly this many items adds the load-more footer,
     * and loadMore only proceeds once at least this many products are held.
     */
    private int pageSize = 20;
    /**
     * True from onStart to onFinish of a request; onBottom checks it so reaching the bottom while
     * a request is running does not start a second one.
     */
    private boolean isRefreshing = false;
    /**
     * Set when a later page comes back empty, which blocks loadMore; every request clears it again
     * in onStart.
     */
    private boolean isLoadedAllDataFinish = false;
    private List<Banner> recommendPageList = new ArrayList<>();
    /**
     * The whole page-1 result. The freshList_ methods and the receiver read and update card data
     * through it; it stays null until a first page succeeds.
     */
    private FunctionListItem functionItem;
    /**
     * Number of headers ahead of the first product in the adapter that page 1 builds;
     * GoodProductItemListener subtracts it to turn an adapter position into a list index.
     */
    private int staggerHeadNumber = 8;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Captured early because initialize and the view setup need a context before any data
        // arrives.
        this.mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner carousel while the fragment is paused; onResume restarts it. The null
        // check covers calls made before the views exist.
        if (recommendViewPager != null) {
            recommendViewPager.stopAutoScroll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (recommendViewPager != null) {
            recommendViewPager.startAutoScroll();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On later calls the cached view may still be attached to the previous container, and a
        // view that already has a parent cannot be added to another, so it is detached first.
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        } else {
            // First call only: inflate with no parent, then register the receiver, find and build
            // the views, and finally attach listeners, which need the views found in the previous
            // step.
            rootView = inflater.inflate(R.layout.fragment_home, null);
            initialize();
            initializeViews();
            initializeListeners();
        }
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible triggers the first load exactly once and resumes the banner; becoming
        // hidden pauses the banner.
        if (!hidden) {
            if (!isLoaded) {
                isLoaded = true;
                fristRequestHomeData();
            }
            if (recommendViewPager != null) {
                recommendViewPager.startAutoScroll();
            }
        } else {
            if (recommendViewPager != null) {
                recommendViewPager.stopAutoScroll();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initialize, so the receiver lives as long as the fragment
        // rather than its view.
        mContext.unregisterReceiver(updateHomeReceiver);
    }


    private void initialize() {
        if (mContext == null) {
            mContext = getActivity();
        }

        // updateHomeReceiver handles these three actions to patch the demand card and the color
        // card count without reloading the page.
        IntentFilter intentFilter = new IntentFilter();//创建IntentFilter对象
        intentFilter.addAction("update_update_find_bu_list");
        intentFilter.addAction("update_update_find_bu_detail_info");
        intentFilter.addAction("update_color_card_num");
        Utils.registerReceiver(mContext, updateHomeReceiver, intentFilter);//注册Broadcast Receiver
    }

    private void initializeViews() {
        initializeView_ptrListView();
    }

    private void initializeListeners() {
        // 下拉刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh goes back to page 1, so the response rebuilds every card and the
                // adapter. Without a network it only shows the alert.
                if (!CheckNetUtil.isNetworkAvailable(mContext)) {
                    showAppMsgAlert(TipContants.network_disable);
                } else {
                    currentPage = 1;
                    requestHomeData();
                }
            }
        });

        // While the banner is being dragged, pull to refresh is turned off so a slightly diagonal
        // swipe does not start a refresh. It is turned back on when the touch ends or is
        // cancelled, and returning false leaves the pager to handle the event itself.
        recommendViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        swipeRefreshLayout.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        swipeRefreshLayout.setEnabled(true);
                        break;
                }
                return false;
            }
        });

        recyclerView.addOnScrollListener(new OnRecyclerViewScrollListener() {
            @Override
            public void onScrollUp() {

            }

            @Override
            public void onScrollDown() {

            }

            @Override
            public void onBottom() {
                // Needs at least one full page (20 items) and no request in flight; loadMore then
                // applies its own checks.
                if (!isRefreshing && staggerProductList.size() >= pageSize) {
                    loadMore();
                }
            }

            @Override
            public void onMoved(int distanceX, int distanceY) {

            }
        });

        // Tapping the footer goes straight to loadMore, which still requires a full list and an
        // unfinished state.
        loadViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
    }

    /**
     * Advances to the next page only when the list holds at least one full page and no empty page
     * has been seen. Offline, loadedFinish is called and currentPage stays as it is. Example: with
     * 20 items held and currentPage 1, currentPage becomes 2 and requestHomeData asks for page 2.
     */
    public void loadMore() {
        if (staggerProductList.size() >= pageSize && !isLoadedAllDataFinish) {
            if (!CheckNetUtil.isNetworkAvailable(mContext)) {
                showAppMsgAlert(TipContants.network_disable);
                loadedFinish();
            } else {
                currentPage++;
                requestHomeData();
            }
        }
    }

    private void initializeView_ptrListView() {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(Contants.refreshColorScheme);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.good_product_list);
        // Two columns, scrolling vertically.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);//设置为两列，竖直显示
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        // Footer used for load-more; the adapter only gets it when page 1 returns a full page.
        loadViewLayout = loadMoreItem();
        recommendView = LayoutInflater.from(mContext).inflate(R.layout.fragment_home_listview_top, null);

        // The banner and the four-entry menu live in the top header view; the other cards are
        // separate headers built next.
        initializeView_recommend(recommendView);
        initializeView_menu(recommendView);
        initializeView_demand();
        initializeView_follow_product();
        initializeView_colorCard();
        initializeView_demandOrder();
        initializeView_productsRecommend();
        initializeView_activityRecommend();
        initializeView_shopRecommend();
        // Adapter shown before any data arrives, with six headers. The demand-order and
        // followed-tag cards join only when page 1 rebuilds the adapter.
        HomeFragmentIntermediary intermediary = new HomeFragmentIntermediary(mContext, staggerProductList, new GoodProductItemListener());
        // A new manager is made because the header/footer adapter is built around a specific
        // manager, and that same instance is then set on the RecyclerView below.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        nAdapter = new RecyclerViewHeaderFooterAdapter(staggeredGridLayoutManager, intermediary);
        nAdapter.addHeader(recommendView);
        nAdapter.addHeader(demandItemLayout);
        nAdapter.addHeader(colorCardItemLayout);
        nAdapter.addHeader(activityRecommendItemLayout);
        nAdapter.addHeader(shopRecommendItemLayout);
        nAdapter.addHeader(productRecommendItemLayout);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setAdapter(nAdapter);
    }

    private void initializeView_recommend(View rootView) {

        recommendViewPager = (AutoScrollViewPager) rootView.findViewById(R.id.recommend_view_pager);
        recommendCircleIndicator = (CircleIndicator) rootView.findViewById(R.id.recommend_indicator);
        // Carousel advances every 3000 ms. The pager has no adapter until setBannerResult supplies
        // one.
        recommendViewPager.setInterval(3000);// 设置轮播的间隔时间
        recommendViewPager.startAutoScroll();//开始轮播
        recommendViewPager.setCurrentItem(0);
    }

    private void initializeView_menu(View rootView) {
        addDemandItem = rootView.findViewById(R.id.menu_add_demand);
        searchItem = rootView.findViewById(R.id.menu_search_seller_and_product);
        goodProductItem = rootView.findViewById(R.id.menu_good_product);
        serviceCenterItem = rootView.findViewById(R.id.menu_service_center);
        // Three parallel arrays: entry i of each forms one menu item. The sign stored through
        // setWindow is what addMenuInfo uses to pick the icon, title color and target intent.
        // These local defaults show until page 1 returns its own menus.
        String[] menuTitles = new String[]{
                "发布需求",
                "好货大全",
                "搜索商家",
                "客服中心"};
        String[] menuSigns = new String[]{
                "publish",
                "product",
                "seller",
                "message"};
        String[] menuDescs = new String[]{
                "快速找布货比三家",
                "数万好货等着你",
                "商户信息快速搜索",
                "有问题找我们解决"};
        List<HomeMenuItem> menuItems = new ArrayList<HomeMenuItem>();
        for (int i = 0; i < menuTitles.length; i++) {
            HomeMenuItem menuItem = new HomeMenuItem();
            menuItem.setWindow(menuSigns[i]);
            menuItem.setName(menuTitles[i]);
            menuItem.setDesc(menuDescs[i]);
            menuItems.add(menuItem);
        }
        addMenuInfo(menuItems);
    }

    private void initializeView_demand() {
        // Inflated without a parent because the header adapter places it.
        demandItemLayout = LayoutInflater.from(mContext).inflate(R.layout.fragment_home_demand_item_layout, null);
        demandItemRightBtnLayout = (TextView) demandItemLayout.findViewById(R.id.stick_click_all);
        demandItemRightBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengUtil.count(mContext, "homepage_demand_all");
                Intent intent = new Intent(mContext, FindbuActivity.class);
                mContext.startActivity(intent);
            }
        });
        demandItemFuncationLayout = (RelativeLayout) demandItemLayout.findViewById(R.id.function_list_item_layout);
        demandItemEmptyLayout = (RelativeLayout) demandItemLayout.findViewById(R.id.function_list_item_empty_layout);
        demandItemItemIcon = (ImageView) demandItemLayout.findViewById(R.id.item_image_iv);
        demandItemDescTv = (TextView) demandItemLayout.findViewById(R.id.demand_desc);
        demandAuditStatusTv = (TextView) demandItemLayout.findViewById(R.id.demand_audit_status);
        demandItemStatusTv = (TextView) demandItemLayout.findViewById(R.id.status_txt);
        demandItemTimeTv = (TextView) demandItemLayout.findViewById(R.id.time_txt);

        // With no demand, tapping the empty state opens the screen for adding one.
        demandItemEmptyLayout.setOnClickListener(new ClickToActivityLIstener(mContext, new Intent(mContext, AddBuyDemandActivity.class), null));
    }

    private void initializeView_follow_product() {
        followProductItemLayout = LayoutInflater.from(mContext).inflate(R.layout.fragment_home_follow_product_item_layout, null);
        followProductTagGroup = (TagGroup) followProductItemLayout.findViewById(R.id.tag_group);

        // Each tag opens the subscription screen, with the tapped tag text as an extra.
        followProductTagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(String tag) {
                Intent intent = new Intent(mContext, EnterpriseSubscribeActivity.class);
                intent.putExtra(EnterpriseSubscribeActivity.SUBSCRIBE_TAG_INTENT_KEY, tag);
                startActivity(intent);
            }
        });
    }


    private void initializeView_colorCard() {
        colorCardItemLayout = LayoutInflater.from(mContext).inflate(R.layout.fragment_home_color_card_item_layout, null);
        // Hidden until freshList_colorCardItem sees a nonzero count.
        colorCardItemLayout.setVisibility(View.GONE);
        colorCardNumberTv = (TextView) colorCardItemLayout.findViewById(R.id.color_card_number_tv);
        colorCardCartBtn = (CardView) colorCardItemLayout.findViewById(R.id.color_card_cart_btn);
        colorCardCartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ColorCardCartActivity.class);
                mContext.startActivity(intent);
            }
        });
    }


    private void initializeView_demandOrder() {
        demandOrderItemLayout = LayoutInflater.from(mContext).inflate(R.layout.fragment_home_demand_order_item_layout, null);
        // Hidden until page 1 brings an order.
        demandOrderItemLayout.setVisibility(View.GONE);
        demandOrderItemRightBtnLayout = (TextView) demandOrderItemLayout.findViewById(R.id.stick_click_all);
        demandOrderItemRightBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OrderListActivity.class);
                mContext.startActivity(intent);
            }
        });
        demandOrderItemFuncationLayout = (RelativeLayout) demandOrderItemLayout.findViewById(R.id.function_list_item_layout);
        demandOrderItemEmptyLayout = (RelativeLayout) demandOrderItemLayout.findViewById(R.id.function_list_item_empty_layout);
        demandOrderItemEmptyText = (TextView) demandOrderItemLayout.findViewById(R.id.empty_layout_txt);
        demandOrderItemItemIcon = (ImageView) demandOrderItemLayout.findViewById(R.id.item_image_iv);
        demandOrderItemFirstTv = (TextView) demandOrderItemLayout.findViewById(R.id.first_txt);
        demandOrderItemSecondTv = (TextView) demandOrderItemLayout.findViewById(R.id.second_txt);
        demandOrderItemThirdTv = (TextView) demandOrderItemLayout.findViewById(R.id.third_txt);
        demandOrderItemStatusTv = (TextView) demandOrderItemLayout.findViewById(R.id.status_txt);
        demandOrderItemTimeTv = (TextView) demandOrderItemLayout.findViewById(R.id.time_txt);
    }


    private void initializeView_productsRecommend() {
        productRecommendItemLayout = LayoutInflater.from(mContext).inflate(R.layout.fragment_home_products_item_layout, null);
        // Hidden until page 1 returns at least one product.
        productRecommendItemLayout.setVisibility(View.GONE);
    }


    private void initializeView_activityRecommend() {
        activityRecommendItemLayout = LayoutInflater.from(mContext).inflate(R.layout.fragment_home_activity_recommend_item_layout, null);
        // Hidden until page 1 returns activities; its three image slots are filled by index.
        activityRecommendItemLayout.setVisibility(View.GONE);
        activityOne = (SimpleDraweeView) activityRecommendItemLayout.findViewById(R.id.activity_one);
        activityTwo = (SimpleDraweeView) activityRecommendItemLayout.findViewById(R.id.activity_two);
        activityThree = (SimpleDraweeView) activityRecommendItemLayout.findViewById(R.id.activity_three);
    }


    private void initializeView_shopRecommend() {
        shopRecommendItemLayout = LayoutInflater.from(mContext).inflate(R.layout.fragment_home_shop_recommend_item_layout, null);
        // Hidden until page 1 returns shops.
        shopRecommendItemLayout.setVisibility(View.GONE);
        shopRecommendItemRightBtnLayout = (TextView) shopRecommendItemLayout.findViewById(R.id.stick_click_all);
        shopRecommendItemRightBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengUtil.count(mContext, "homepage_tjshop_more");
                Intent intent = new Intent(mContext, FindShopActivity.class);
                mContext.startActivity(intent);
            }
        });
        // Six fixed shop slots, filled by position in freshList_shopRecommend.
        shopRecommendOne = shopRecommendItemLayout.findViewById(R.id.shop_recommend_one);
        shopRecommendTwo = shopRecommendItemLayout.findViewById(R.id.shop_recommend_two);
        shopRecommendThree = shopRecommendItemLayout.findViewById(R.id.shop_recommend_three);
        shopRecommendFour = shopRecommendItemLayout.findViewById(R.id.shop_recommend_four);
        shopRecommendFive = shopRecommendItemLayout.findViewById(R.id.shop_recommend_five);
        shopRecommendSix = shopRecommendItemLayout.findViewById(R.id.shop_recommend_six);
    }


    /***
     * 向菜单中添加内容
     *
     * @param menuItems
     */
    private void addMenuInfo(List<HomeMenuItem> menuItems) {
        // Items map to these four views by position, so menuItems must hold at most four entries.
        // With fewer entries, the remaining views keep their earlier content.
        View[] views = new View[]{addDemandItem, goodProductItem, searchItem, serviceCenterItem};
        for (int i = 0; i < menuItems.size(); i++) {
            View menuView = views[i];
            HomeMenuItem menuItem = menuItems.get(i);
            ((ImageView) menuView.findViewById(R.id.menu_icon)).setImageResource(menuItem.getDefaultIcon(menuItem.getWindow()));
            TextView titleTv = ((TextView) menuView.findViewById(R.id.menu_title));
            titleTv.setText(menuItem.getName());
            titleTv.setTextColor(menuItem.getDefaultNameColor(menuItem.getWindow()));
            ((TextView) menuView.findViewById(R.id.menu_describe)).setText(menuItem.getDesc());
            // The window sign selects the icon, color and intent, and is also passed on to
            // ClickToActivityLIstener.
            menuView.setOnClickListener(new ClickToActivityLIstener(mContext, menuItem.getDefaultIntent(mContext, menuItem.getWindow()), menuItem.getWindow()));
        }
    }

    /***
     * 错误提示
     *
     * @param tip
     */
    private void showAppMsgAlert(String tip) {
        // A null tip shows nothing.
        if (tip != null) {
            toastError(tip);
        }
    }

    /**
     * Handles taps on grid cells created by HomeFragmentIntermediary.
     */
    private class GoodProductItemListener implements HomeFragmentIntermediary.MyItemClickListener {
        @Override
        public void onItemClick(View view, int postion) {
            // Adapter positions count the headers first. With eight headers, position 8 is product
            // 0 and position 12 is product 4.
            Product product = staggerProductList.get(postion - staggerHeadNumber);
            Intent intent = new Intent(mContext, ProductDetailActivity.class);
            intent.putExtra("product_detail_key", product);
            mContext.startActivity(intent);
        }
    }

    /********************* 网络请求 *****************/
    private void fristRequestHomeData() {
        // Offline, the spinner is cleared and nothing is requested. Online, the spinner is
        // switched on 100 ms later and the request follows 500 ms after that, about 600 ms after
        // this call. Both runnables run on the thread that created the Handler, here the main
        // thread, so they may touch views.
        if (!CheckNetUtil.isNetworkAvailable(getActivity())) {
            showAppMsgAlert(TipContants.network_disable);
            swipeRefreshLayout.setRefreshing(false);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestHomeData();
                        }
                    }, 500);

                }
            }, 100);
        }
    }

    private void requestHomeData() {
        RequestParams params = new RequestParams();
        // pn and ps select the product page. The page-1 body also carries banners, menus and all
        // card data.
        params.put("pn", currentPage);
        params.put("ps", pageSize);
        HttpClientUtil.post(mContext, "https://shop.example/api/invoke?v=4.1&exec=b.index", params, new MyAsyncHttpResponseHandler(mContext, null) {
            @Override
            public void onSuccess(int httpStatus, Header[] headers, byte[] responseBody) {
                super.onSuccess(httpStatus, headers, responseBody);
                // Success is judged by the status code inside the body, not the HTTP status. Any
                // other code only shows an alert and leaves the current content in place.
                int statusCode = getStatusCode(responseBody);
                if (statusCode == Contants.REQUEST_STATUS_CODE_SUCCESS) {

                    String json = new String(responseBody);
                    // Page 1 replaces everything. For later pages only the products field is read,
                    // and those products are appended.
                    if (currentPage == 1) {
                        setBannerResult(json);
                        setMenuItemResult(json);
                        setFunItemList(json);
                    } else {
                        DataParse dataParse = new DataParse(Product.class);
                        List<Product> resultList = dataParse.getDatas(json, "products");
                        freshList_productRecommend(resultList);
                    }

                } else {
                    showAppMsgAlert(TipContants.network_or_server_disable);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // Every request clears the finished flag and marks a request in flight. The
                // loading footer state is set only for load-more pages.
                isLoadedAllDataFinish = false;
                isRefreshing = true;
                if (currentPage > 1) {
                    setLoadingTv();
                }
            }

            @Override
            public void onFailure(int httpStatus, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(httpStatus, headers, responseBody, error);
                // A failed load-more undoes its page increment, so the next attempt asks for the
                // same page. Example: page 3 fails, currentPage returns to 2, and the next
                // loadMore requests page 3 again.
                if (currentPage > 1) {
                    loadedFinish();
                    currentPage--;
                }
                // Shown for every failure, including a failed page 1.
                toastError("网络不给力或者服务端异常！");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the in-flight flag and the spinner are
                // always cleared.
                isRefreshing = false;
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /***
     * 设置banner
     *
     * @param json
     */
    private void setBannerResult(String json) {
        DataParse dataParse = new DataParse(Banner.class);
        List<Banner> resultList = dataParse.getDatas(json, "banners");
        // Refilled in place. The indicator is bound to the new count and a new adapter is set each
        // time, so an empty banners result leaves a pager with no pages.
        recommendPageList.clear();
        recommendPageList.addAll(resultList);
        recommendCircleIndicator.setViewPager(recommendViewPager, recommendPageList.size());
        // Resets the pager to the first banner as the new data is bound.
        recommendViewPager.setCurrentItem(0);
        recommendViewPager.setAdapter(new RecommendPagerAdapter(mContext,
                recommendPageList));
    }

    /***
     * 设置menu
     *
     * @param json
     */
    private void setMenuItemResult(String json) {
        DataParse dataParse = new DataParse(HomeMenuItem.class);
        List<HomeMenuItem> resultList = dataParse.getDatas(json, "menus");
        // Server menus overwrite the local defaults through the same position-based mapping.
        addMenuInfo(resultList);
    }

    /***
     * 设置列表
     *
     * @param json
     */
    private void setFunItemList(String json) {
        DataParse<FunctionListItem> dataParser = new DataParse<FunctionListItem>(FunctionListItem.class);
        // The whole body parses into one FunctionListItem, and freshList then renders every card
        // from it.
        functionItem = dataParser.getData(json);
        freshList();
    }

    /***
     * 刷新列表
     */
    private void freshList() {
        // The card views are shared with the adapter, so the activity and shop cards filled after
        // the adapter rebuild inside freshList_productRecommend still appear in the new adapter.
        freshList_demandItem();
        freshList_followProductItem();
        // getCartTotal gives the cart count; 0 hides the card.
        freshList_colorCardItem(functionItem.getCartTotal());
        freshList_demandOrder();
        freshList_productRecommend(functionItem.getProducts());
        freshList_activityRecommend();
        freshList_shopRecommend();
    }

    private void freshList_demandItem() {
        BuyerDemand demand = functionItem.getDemand();
        // With no demand, the empty state replaces the detail layout.
        if (demand == null) {
            demandItemEmptyLayout.setVisibility(View.VISIBLE);
            demandItemFuncationLayout.setVisibility(View.GONE);
        } else {
            demandItemEmptyLayout.setVisibility(View.GONE);
            demandItemFuncationLayout.setVisibility(View.VISIBLE);
            List<String> imgUrls = demand.getUrls();
            String imgUrl;
            // Uses the first image if there is one, otherwise a fixed default image.
            if (imgUrls != null && imgUrls.size() > 0) {
                imgUrl = imgUrls.get(0);
            } else {
                imgUrl = "http://img.shop.example/default_no_demand_img.jpg";
            }
            PictureLoader.load(mContext, demandItemItemIcon, imgUrl);
            // A null description falls back to placeholder text.
            demandItemDescTv.setText(demand.getSampleDescribe() == null ? "暂无描述" : demand.getSampleDescribe());
            int status = demand.getStatus();
            // The closed status shows the found badge and the verify-failed status shows the
            // rejected badge. The not-pushed status and any unknown value both show the searching
            // badge.
            if (status == Contants.DEMAND_REPLY_PUSH_STATUS_CLOSE) {
                demandAuditStatusTv.setText("已找到");
                demandAuditStatusTv.setBackgroundResource(R.drawable.home_demand_finded_status_layout);
            } else if (status == Contants.DEMAND_REPLY_PUSH_STATUS_NO) {
                demandAuditStatusTv.setText("寻找中");
                demandAuditStatusTv.setBackgroundResource(R.drawable.home_demand_finding_status_layout);
            } else if (status == Contants.DEMAND_REPLY_PUSH_STATUS_VERIFY_NO) {
                demandAuditStatusTv.setText("审核不通过");
                demandAuditStatusTv.setBackgroundResource(R.drawable.home_demand_nopass_status_layout);
            } else {
                demandAuditStatusTv.setText("寻找中");
                demandAuditStatusTv.setBackgroundResource(R.drawable.home_demand_finding_status_layout);
            }
            // A reply count of 0 shows the no-merchant text; any other count, e.g. 3, shows that
            // count.
            setReplyStatus(demandItemStatusTv, demand.getReplyCount());
            demandItemTimeTv.setText(DateUtil.getCompareTime(demand.getCreateTime()));
            // The listener is replaced on each refresh and carries the demand object shown at that
            // moment.
            demandItemFuncationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmengUtil.count(mContext, "homepage_demand_detail");
                    Intent intent = new Intent(mContext, DemandDetailActivity.class);
                    intent.putExtra("buyer_demand_id_key", demand);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    private void freshList_followProductItem() {
        String[] followProductTags = functionItem.getFollowProductTags();
        // The length is read directly, so getFollowProductTags must not return null; an empty
        // array hides the card.
        if (followProductTags.length == 0) {
            followProductItemLayout.setVisibility(View.GONE);
        } else {
            followProductItemLayout.setVisibility(View.VISIBLE);
            followProductTagGroup.setTags(followProductTags);
        }
    }

    /****
     * 获取我的色卡
     *
     * @param colorCardNumber
     */
    private void freshList_colorCardItem(int colorCardNumber) {
        // Example: a count of 3 shows the sentence with 3 highlighted through an HTML font color,
        // and 0 hides the card. The receiver also calls this with counts sent from other screens.
        if (colorCardNumber == 0) {
            colorCardItemLayout.setVisibility(View.GONE);
        } else {
            colorCardItemLayout.setVisibility(View.VISIBLE);
            colorCardNumberTv.setText(Html.fromHtml("您的色卡夹中有<font color='#E76578'>" + colorCardNumber + "</font>款待索取色卡"));
        }
    }

    /***
     * 获取最新订单情况
     */
    private void freshList_demandOrder() {
        DemandOrder demandOrder = functionItem.getDemandOrder();
        // Without an order the whole card is hidden, although its inner empty state is still
        // prepared.
        if (demandOrder == null) {
            demandOrderItemLayout.setVisibility(View.GONE);
            demandOrderItemEmptyLayout.setVisibility(View.VISIBLE);
            demandOrderItemFuncationLayout.setVisibility(View.GONE);
            demandOrderItemEmptyText.setText("您暂未成交过订单！");
        } else {
            // When an order exists, the update_demand_order action is broadcast with a true flag
            // before the card is filled.
            Intent intent = new Intent("update_demand_order");
            intent.putExtra("key_demand_order_item", true);
            mContext.sendBroadcast(intent);

            demandOrderItemLayout.setVisibility(View.VISIBLE);
            demandOrderItemEmptyLayout.setVisibility(View.GONE);
            demandOrderItemFuncationLayout.setVisibility(View.VISIBLE);
            List<String> imgUrls = demandOrder.getUrls();
            // With no image, an empty string is passed to PictureLoader.
            String imgUrl = "";
            if (imgUrls != null && imgUrls.size() > 0) {
                imgUrl = imgUrls.get(0);
            }
            PictureLoader.load(mContext, demandOrderItemItemIcon, imgUrl);

            demandOrderItemFirstTv.setText("编号：" + demandOrder.getOrderId());
            demandOrderItemSecondTv.setText("标签：" + demandOrder.getDemandKeyword());
            demandOrderItemThirdTv.setText("采购量：" + demandOrder.getOrderDesc());
            demandOrderItemStatusTv.setText(demandOrder.getStatusName());
            demandOrderItemTimeTv.setText(DateUtil.getCompareTime(demandOrder.getCreateTime()));

            // The detail intent is built once here and reused on every tap.
            Intent intent2 = new Intent(mContext, DemandOrderDetailActivity.class);
            intent2.putExtra("demand_order_id_intent_key", demandOrder);
            demandOrderItemFuncationLayout.setOnClickListener(new ClickToActivityLIstener(mContext, intent2, null));
        }
    }


    /***
     * 更新推荐商品列表
     *
     * @param productList
     */
    private void freshList_productRecommend(List<Product> productList) {
        // Page 1 resets the list and rebuilds the adapter. Later pages either append products or,
        // when empty, mark the end of paging.
        if (currentPage == 1) {
            if (productList != null && productList.size() > 0) {
                productRecommendItemLayout.setVisibility(View.VISIBLE);
            } else {
                productRecommendItemLayout.setVisibility(View.GONE);
            }
            // Cleared and refilled in place, because the adapter and functionItem both hold this
            // same list.
            staggerProductList.clear();
            if (productList != null) {
                staggerProductList.addAll(productList);
            }

            // The rebuilt adapter gets eight headers in this order, which is what
            // staggerHeadNumber assumes. Changing the header count without that field makes taps
            // open the wrong product.
            HomeFragmentIntermediary intermediary = new HomeFragmentIntermediary(mContext, staggerProductList, new GoodProductItemListener());
            staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            nAdapter = new RecyclerViewHeaderFooterAdapter(staggeredGridLayoutManager, intermediary);
            nAdapter.addHeader(recommendView);
            nAdapter.addHeader(demandItemLayout);
            nAdapter.addHeader(demandOrderItemLayout);
            nAdapter.addHeader(followProductItemLayout);
            nAdapter.addHeader(colorCardItemLayout);
            nAdapter.addHeader(activityRecommendItemLayout);
            nAdapter.addHeader(shopRecommendItemLayout);
            nAdapter.addHeader(productRecommendItemLayout);
            // Only an exactly full first page (20 items) adds the load-more footer; 19 or fewer
            // means there is nothing more to fetch.
            if (staggerProductList != null && staggerProductList.size() == pageSize) {
                nAdapter.addFooter(loadViewLayout);
            }

            // The new manager goes on the RecyclerView together with the adapter built around it.
            recyclerView.setLayoutManager(staggeredGridLayoutManager);
            recyclerView.setAdapter(nAdapter);
        } else {
            // An empty later page ends paging: the flag blocks loadMore and currentPage goes back
            // to the last page that had data. Trace: page 1 gives 20, page 2 gives 20 for 40 in
            // all, then page 3 is empty, the flag is set and currentPage returns to 2.
            if (productList == null || productList.size() == 0) {
                loadedAllDataFinish();
                isLoadedAllDataFinish = true;
                currentPage--;
            } else {
                staggerProductList.addAll(productList);
                // Appended items reach the grid through a full data-set notification.
                nAdapter.notifyDataSetChanged();
            }
        }
        // Keeps functionItem's product list pointing at the list on screen.
        functionItem.setProducts(staggerProductList);
    }

    /**
     * 更新活动推荐
     */
    public void freshList_activityRecommend() {
        // At most three activities are shown, one per slot. Extra activities are ignored, and
        // slots past the end of the list keep whatever they showed before.
        final List<Activitys> activitys = functionItem.getActivitys();
        if (activitys == null || activitys.size() == 0) {
            activityRecommendItemLayout.setVisibility(View.GONE);
        } else {
            activityRecommendItemLayout.setVisibility(View.VISIBLE);
            SimpleDraweeView[] simpleDraweeViews = new SimpleDraweeView[]{activityOne, activityTwo, activityThree};
            for (int i = 0; i < activitys.size() && i < simpleDraweeViews.length; i++) {
                // The index is copied into a final local so each click listener reports and opens
                // its own slot.
                final int index = i;
                Activitys activityItem = activitys.get(index);
                final String activityUrl = activityItem.getUrl();
                final String activityDesc = activityItem.getDesc();
                final String activityImage = activityItem.getImg();
                SimpleDraweeView simpleDraweeView = simpleDraweeViews[index];
                // A null image leaves the slot's previous image in place.
                if (null != activityImage) {
                    Uri uri = Uri.parse(activityImage);
                    simpleDraweeView.setImageURI(uri);
                }
                simpleDraweeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UmengUtil.countActivity(mContext, index);
                        // Opens the activity's URL in WebViewActivity, with its description as the
                        // title.
                        Intent intent = new Intent(mContext, WebViewActivity.class);
                        intent.putExtra("title_intent_key", activityDesc);
                        intent.putExtra("url_intent_key", activityUrl);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * 更新商户推荐
     */
    private void freshList_shopRecommend() {
        final List<Seller> sellers = functionItem.getShops();
        if (sellers == null || sellers.size() == 0) {
            shopRecommendItemLayout.setVisibility(View.GONE);
        } else {
            shopRecommendItemLayout.setVisibility(View.VISIBLE);
            View[] shopRecommendView = new View[]{shopRecommendOne, shopRecommendTwo, shopRecommendThree
                    , shopRecommendFour, shopRecommendFive, shopRecommendSix};
            // Up to six shops are shown. As with the activity slots, unfilled slots are not
            // cleared.
            for (int i = 0; i < sellers.size() && i < shopRecommendView.length; i++) {
                final int index = i;
                View shopView = shopRecommendView[i];
                Seller seller = sellers.get(index);
                SimpleDraweeView shopIconImage = (SimpleDraweeView) shopView.findViewById(R.id.shop_icon_iv);
                TextView shopNameTv = (TextView) shopView.findViewById(R.id.shop_name_tv);
                TextView shopManageTv = (TextView) shopView.findViewById(R.id.shop_manage_tv);

                String shopImgUrl = seller.getShopImg();
                String shopName = seller.getName();
                String shopManage = seller.getScope();
                if (null != shopImgUrl) {
                    // Only non-null URLs are loaded, each with an '@' suffix built from the
                    // lower-cased size constant.
                    Uri uri = Uri.parse(shopImgUrl.concat("@" + YPaiImageSize.IMAGE_SIZE_200_QUALITY_95.toLowerCase()));
                    shopIconImage.setImageURI(uri);
                }
                shopNameTv.setText(shopName);
                // The scope text is set only when the shop name is non-empty.
                if (!StringUtils.isEmpty(shopName)) {
                    shopManageTv.setText(shopManage);
                }
                shopView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UmengUtil.countRecommendShop(mContext, index);
                        Intent intent = new Intent(mContext, SellerInfoTabActivity.class);
                        // Reads the seller from the captured list by index, so the tap opens the
                        // seller shown in that slot.
                        intent.putExtra("seller_id_key", sellers.get(index));
                        startActivity(intent);
                    }
                });
            }
        }
    }


    /***
     * 更新商户通知
     * @param replyStatus
     * @param orderNum
     */
    public void setReplyStatus(TextView replyStatus, int orderNum) {
        // A count of 0 gives the no-merchant text; any other count, e.g. 5, gives 5 followed by
        // the suffix.
        replyStatus.setText(orderNum == 0 ? "暂无商户接单" : (orderNum + "个商户接单"));
    }


    /**
     * Receives updates while the fragment is hidden too, so cards stay current without a new
     * request.
     */
    private BroadcastReceiver updateHomeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("update_update_find_bu_list".equals(intent.getAction())) {
                    // An added demand always replaces the one shown.
                    if (intent.hasExtra("add_demand_key")) {
                        BuyerDemand buyerDemand = (BuyerDemand) intent.getSerializableExtra("add_demand_key");
                        // functionItem is null until page 1 succeeds, so demand updates arriving
                        // before that are dropped.
                        if (functionItem != null) {
                            functionItem.setDemand(buyerDemand);
                            freshList_demandItem();
                        }
                    } else if (intent.hasExtra("buyer_demand_status_key")) {
                        // A delete status replaces the shown demand with the one sent. If that
                        // extra is missing it is null, which switches the card to its empty state.
                        // A close status applies only when both demands exist and share the same
                        // id.
                        int status = intent.getIntExtra("buyer_demand_status_key", -1);
                        BuyerDemand buyerDemand = (BuyerDemand) intent.getSerializableExtra("buyer_demand_id");
                        if (functionItem != null) {
                            BuyerDemand oldBuyerDemand = functionItem.getDemand();
                            if (HttpPorts.DELETE_DEMAND_STATUS == status) {
                                functionItem.setDemand(buyerDemand);
                                freshList_demandItem();
                            } else if (HttpPorts.CLOSE_DEMAND_STATUS == status) {
                                // Ids are compared as int values, so boxed Integer identity plays
                                // no part.
                                if (oldBuyerDemand != null && buyerDemand != null && oldBuyerDemand.getId().intValue() == buyerDemand.getId().intValue()) {
                                    functionItem.setDemand(buyerDemand);
                                    freshList_demandItem();
                                }
                            }
                        }
                    }
                } else if ("update_update_find_bu_detail_info".equals(intent.getAction())) {
                    // A detail update is applied only when it concerns the demand currently shown,
                    // matched by id.
                    if (intent.hasExtra("buy_demand_key")) {
                        BuyerDemand buyerDemand = (BuyerDemand) intent.getSerializableExtra("buy_demand_key");
                        if (functionItem != null) {
                            BuyerDemand oldBuyerDemand = functionItem.getDemand();
                            if (oldBuyerDemand != null && buyerDemand != null) {
                                int oldDemandId = oldBuyerDemand.getId();
                                int demandId = buyerDemand.getId();
                                if (oldDemandId == demandId) {
                                    functionItem.setDemand(buyerDemand);
                                    freshList_demandItem();
                                }
                            }
                        }
                    }
                } else if ("update_color_card_num".equals(intent.getAction())) {
                    if (intent.hasExtra("color_card_num_intent_key")) {
                        // Works even before page 1 loads, since it touches only the color card
                        // views and not functionItem.
                        int colorCardNum = intent.getIntExtra("color_card_num_intent_key", 0);
                        freshList_colorCardItem(colorCardNum);
                    }
                }
            }
        }
    };

}
