/*
 * Shows one seller reply passed in through the intent: a paging image strip, the reply and seller
 * fields, and buttons to chat, call the seller or call customer service. onCreate reads the reply
 * first and stops setting up the screen when it is missing; otherwise it fills the views, wires
 * the buttons and posts a read mark for the reply. When JudgeUtil.isEnterpriseOrGolder allows it,
 * the options menu offers adding the reply to the color card folder. A successful add retitles
 * that menu item and sends broadcasts so the reply list and the folder count refresh. Scrolling
 * fades in the toolbar color and moves the header image at half the scroll speed.
 */
package com.velvirex.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.adapter.DetailImagesPagerAdapter;
import com.velvirex.buyer.chat.BuyerHuanXinUtil;
import com.velvirex.buyer.entity.ChatUser;
import com.velvirex.buyer.entity.Seller;
import com.velvirex.buyer.entity.SellerReply;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.RequestResultUtil;
import com.velvirex.buyer.other.TipContants;
import com.velvirex.buyer.util.CallPhoneUtil;
import com.velvirex.buyer.util.ContentFormatUtil;
import com.velvirex.buyer.util.DataParse;
import com.velvirex.buyer.util.JudgeUtil;
import com.velvirex.buyer.util.TWActivity;
import com.velvirex.buyer.util.ToastUtil;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.view.ViewHelper;

import java.util.List;

import la.velvirex.baibulibrary.util.CheckNetUtil;
import la.velvirex.baibulibrary.util.DateUtil;
import la.velvirex.baibulibrary.util.PreferenceUtils;
import la.velvirex.baibulibrary.view.InfoLinearLayout;
import la.velvirex.baibulibrary.view.autoscrollviewpager.CircleIndicator;

import org.apache.http.Header;

public class ReplyDetailActivity2 extends TWActivity implements ObservableScrollViewCallbacks {

    /**
     * Shown instead of opening a chat when the reply's replyFrom equals 1.
     */
    public static final String TIP_REPLY_FROM_ZBT = "该商户不在线，请直接拨打电话联系商户或客服！";

    public static final String REPLY_ID = "reply_id";
    /**
     * Intent extra under which the caller passes the serialized SellerReply; initialize reads it.
     */
    public static final String REPLY_DETAIL_KEY = "reply_detail_key";

    private SellerReply sellerReply;
    /**
     * Kept from onCreateOptionsMenu so setColorCardStatus can retitle the first item after a
     * successful add.
     */
    private Menu titleMenu;

    private ViewPager recommendViewPager;
    private CircleIndicator recommendCircleIndicator;

    private InfoLinearLayout replyIdLayout;
    private InfoLinearLayout replyHuoHaoLayout;
    private InfoLinearLayout replyPriceLayout;
    private InfoLinearLayout replyBackupLayout;
    private TextView replyTimeline;

    private RelativeLayout demandImageLayout;

    private InfoLinearLayout sellerNameLayout;
    private InfoLinearLayout sellerAddrLayout;
    private InfoLinearLayout sellerPhoneLayout;

    private View mImageView;
    private View mToolbarView;
    private ObservableScrollView mScrollView;
    /**
     * Header image height in pixels, used as the scroll distance at which the toolbar becomes
     * fully opaque.
     */
    private int mParallaxImageHeight;

    private LinearLayout chatLayout;
    private LinearLayout callSellerLayout;
    private LinearLayout callLayout;

    ////////////////////////////////////////////////////////////////////////////////////////

    private int replyListPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_detail2);

        // initialize calls onBackPressed when the extra is missing. The early return below keeps
        // the view and listener setup, which read sellerReply, from running on a null reply.
        initialize();
        // 没有回复数据时已关闭界面
        if (sellerReply == null) {
            return;
        }
        initializeViews();
        initializeListeners();

        // 读取标记
        readReply();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        titleMenu = menu;
        // The item is only added when JudgeUtil.isEnterpriseOrGolder returns true, so the menu may
        // stay empty. Its label reflects sellerReply.isOrder at the moment the menu is built.
        if (JudgeUtil.isEnterpriseOrGolder(this)) {
            String rightTitleTxt = "加入色卡夹";
            if (sellerReply.isOrder()) {
                rightTitleTxt = "已加色卡夹";
            }
            menu.add(rightTitleTxt).setTitle(rightTitleTxt).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = false;
        CharSequence itemTitle = item.getTitle();
        // Matching is by title, so once the item reads "已加色卡夹" clicks fall through to super and no
        // second add request is sent.
        if ("加入色卡夹".equals(itemTitle)) {
            // 同步到服务器 加入到色卡夹
            requestColorCard();
            flag = true;
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true directly only for the add action; the home case calls onBackPressed and
        // still defers to super for the result.
        return flag ? flag : super.onOptionsItemSelected(item);
    }

    private void initialize() {
        sellerReply = (SellerReply) getIntent().getSerializableExtra(REPLY_DETAIL_KEY);
        // Stays -1 when the caller gave no position; the value is echoed back in the list update
        // broadcast.
        replyListPosition = getIntent().getIntExtra("reply_id_position_intent_key", -1);
        if (sellerReply == null) {
            toast("获取获取失败，请重新获取！");
            onBackPressed();
        }
    }

    private void initializeViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle("回复详情");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mImageView = findViewById(R.id.top_image_layout_item2);
        mToolbarView = findViewById(R.id.toolbar);
        // The toolbar starts fully transparent, and onScrollChanged raises its alpha as the page
        // scrolls.
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, getResources().getColor(R.color.app_primary_color)));

        mScrollView = (ObservableScrollView) findViewById(R.id.scroll);
        mScrollView.setScrollViewCallbacks(this);
        mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.parallax_gold_mall_image_height);

        demandImageLayout = (RelativeLayout) findViewById(R.id.demand_image_layout);
        recommendViewPager = (ViewPager) findViewById(R.id.image_view_pager);
        recommendCircleIndicator = (CircleIndicator) findViewById(R.id.recommend_indicator);

        replyIdLayout = (InfoLinearLayout) findViewById(R.id.reply_num);
        replyHuoHaoLayout = (InfoLinearLayout) findViewById(R.id.reply_huohao);
        replyPriceLayout = (InfoLinearLayout) findViewById(R.id.reply_price);
        replyBackupLayout = (InfoLinearLayout) findViewById(R.id.reply_backup);
        replyTimeline = (TextView) findViewById(R.id.publish_time);

        sellerNameLayout = (InfoLinearLayout) findViewById(R.id.seller_name);
        sellerAddrLayout = (InfoLinearLayout) findViewById(R.id.seller_addr);
        sellerPhoneLayout = (InfoLinearLayout) findViewById(R.id.seller_phone);
        // 添加图片
        List<String> imageUrls = sellerReply.getUrls();
        if (imageUrls != null && imageUrls.size() > 0) {
            // The adapter loops endlessly, so the indicator is given the real image count to keep
            // its dots matched to the images rather than to adapter pages.
            recommendViewPager.setAdapter(new DetailImagesPagerAdapter(this, imageUrls).setInfiniteLoop(true));
            recommendCircleIndicator.setViewPager(recommendViewPager, sellerReply.getUrls().size());
            recommendViewPager.setCurrentItem(0);
        } else {
            // 隐藏图片
            demandImageLayout.setVisibility(View.GONE);
        }

        replyIdLayout.setText("" + sellerReply.getId());
        replyHuoHaoLayout.setText("" + sellerReply.getProductName());
        // The price is turned into a string first and then formatted by ContentFormatUtil.
        replyPriceLayout.setText(ContentFormatUtil.formatPrice("" + sellerReply.getPrice()));
        replyBackupLayout.setText(sellerReply.getDesc());
        // The creation time is shown relative to now through DateUtil.getCompareTime, after the
        // "回复于" prefix.
        replyTimeline.setText("回复于" + DateUtil.getCompareTime(sellerReply.getCreateTime()));

        sellerNameLayout.setText("" + sellerReply.getSellerName());
        sellerAddrLayout.setText("" + sellerReply.getSellerAddr());
        sellerPhoneLayout.setText("" + sellerReply.getSellerTel());

        chatLayout = (LinearLayout) findViewById(R.id.product_chat_tab_layout);
        callSellerLayout = (LinearLayout) findViewById(R.id.product_call_seller_tab_layout);
        callLayout = (LinearLayout) findViewById(R.id.product_call_tab_layout);
    }

    private void initializeListeners() {
        chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replies with replyFrom 1 cannot be chatted with, so the toast tells the user to
                // phone instead.
                if (sellerReply.getReplyFrom() == 1) {
                    toast(TIP_REPLY_FROM_ZBT);
                } else {
                    // 从本地缓存中取数据
                    String toUserName = PreferenceUtils.getPrefString(ReplyDetailActivity2.this, "chat_user", null);
                    // 有 替换
                    ChatUser chatUser = sellerReply.getChat();
                    // The chat target defaults to the cached "chat_user" preference, which may be
                    // null. It is replaced by the reply's own chat user only when that name is
                    // non-null and non-empty.
                    if (chatUser != null && chatUser.getChatuser() != null && !"".equals(chatUser.getChatuser())) {
                        toUserName = chatUser.getChatuser();
                    }
                    // The whole reply is handed to the chat helper along with the target user
                    // name.
                    BuyerHuanXinUtil.chatByUsername(ReplyDetailActivity2.this, toUserName, sellerReply);
                }
            }
        });


        callSellerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The seller's phone and the reply id go to the dial helper.
                String mobile = sellerReply.getSellerTel();
                // 拨打该商户的电话
                CallPhoneUtil.callDialog(ReplyDetailActivity2.this, 2, 4,
                        "" + sellerReply.getId(), mobile);
            }
        });

        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The customer service number comes from Contants.getCustomeTel, and no reply id
                // is passed.
                String mobile = Contants.getCustomeTel(ReplyDetailActivity2.this);
                // 拨打客服电话
                CallPhoneUtil.callDialog(ReplyDetailActivity2.this, 2, 1,
                        "", mobile);
            }
        });
    }

    /**
     * 设置加色卡夹的状态
     *
     * @param status
     */
    private void setColorCardStatus(boolean status) {
        // Writes to item 0, which exists only when onCreateOptionsMenu added the add item.
        if (status) {
            titleMenu.getItem(0).setTitle("已加色卡夹");
        } else {
            titleMenu.getItem(0).setTitle("加入色卡夹");
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void readReply() {
        // 向服务点请求数据 rpid :  回复ID
        if (CheckNetUtil.isNetworkAvailable(this)) {
            RequestParams params = new RequestParams();
            // Sent only when the network is available. The handler has no loading text and no
            // overrides, so the result is ignored.
            params.put("rpid", sellerReply.getId());
            HttpClientUtil.post(this, "https://api.example/api/invoke?v=4.1&exec=b.replyRead", params, new MyAsyncHttpResponseHandler(this, null) {
            });
        }
    }
    private void goIntoShop() {
        // 向服务点请求数据 sl :  商户ID
        if (CheckNetUtil.isNetworkAvailable(this)) {
            RequestParams params = new RequestParams();
            params.put("sl", sellerReply.getSellerId());
            HttpClientUtil.post(this, "https://api.example/api/invoke?v=4.1&exec=b.sellerInfo", params, new MyAsyncHttpResponseHandler(this, getString(R.string.data_loading)) {

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    super.onSuccess(i, headers, bytes);

                    String content = new String(bytes);
                    int code = getStatusCode(bytes);
                    if (code == Contants.REQUEST_STATUS_CODE_SUCCESS) {
                        DataParse<Seller> dataParser = new DataParse<Seller>(Seller.class);
                        Seller seller = dataParser.getData(content, "seller");
                        Intent intent = new Intent(ReplyDetailActivity2.this, SellerInfoTabActivity.class);
                        intent.putExtra("seller_id_key", seller);
                        startActivity(intent);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    ToastUtil.showToastShort(ReplyDetailActivity2.this, "加载失败，请重试！");
                }
            });
        }
    }
    private void requestColorCard() {
        // 同步到服务器 加入到色卡夹
        if (!CheckNetUtil.isNetworkAvailable(this)) {
            // When offline, the user sees a tip and no request is made.
            showAppMsgAlert(TipContants.network_disable);
        } else {
            RequestParams params = new RequestParams();
            params.put("rpid", sellerReply.getId());
            HttpClientUtil.post(this, "https://api.example/api/invoke?v=4.1&exec=b.addCardCart", params, new MyAsyncHttpResponseHandler(this, "正在加入中...") {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    super.onSuccess(i, headers, bytes);
                    String result = new String(bytes);
                    // 请求状态码
                    int statusCode = getStatusCode(result);
                    // 返回结果
                    String statusMessage = getStatusMessage(result);
                    // Success needs both the success status code and a non-null message. Only then
                    // is the menu retitled, the "update_reply_list" broadcast sent with the list
                    // position, and the new card total pushed to FindbuActivity.
                    if (statusCode == Contants.REQUEST_STATUS_CODE_SUCCESS && statusMessage != null) {
                        toast("成功加入色卡夹");
                        setColorCardStatus(true);
                        // 通知回复列表更新
                        Intent intent = new Intent("update_reply_list");
                        intent.putExtra("reply_id_position_intent_key", replyListPosition);
                        sendBroadcast(intent);
                        // 更新色卡夹数量
                        FindbuActivity.sendBroadcastUpdateColorCardNum(ReplyDetailActivity2.this, RequestResultUtil.getCardTotal(result));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    showAppMsgAlert(TipContants.network_or_server_disable);
                }
            });
        }
    }

    /**
     * Null tips are ignored, so callers can pass a value that may be absent.
     */
    private void showAppMsgAlert(String tip) {
        if (tip != null) {
            toastError(tip);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Re-applies the toolbar alpha and the image offset for the restored scroll position,
        // since no scroll callback fires for it.
        onScrollChanged(mScrollView.getCurrentScrollY(), false, false);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        //滚动改变,全局滚动,不仅仅下拉才有效,与上面确定有下拉有区别
        //scrollY 滚动值越来越大,滚动的高度

        int baseColor = getResources().getColor(R.color.app_primary_color);
        // Alpha grows with scroll and is capped at 1. For example, with a 300 px image height,
        // scrollY 150 gives 0.5 and any scrollY of 300 or more gives 1.
        float alpha    = Math.min(1,(float) scrollY / mParallaxImageHeight);
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
        // The image moves at half the scroll distance using integer division, so scrollY 151 gives
        // a 75 px offset and produces the parallax effect.
        ViewHelper.setTranslationY(mImageView, scrollY / 2);
    }

    @Override
    public void onDownMotionEvent() {
//        手指点下
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
//        手指松开,OR移动,页面有动作
    }
}
