/*
 * Shows the detail screen for one demand order. onCreate reads the DemandOrder passed in the
 * intent, binds four cards (logistics, demand info, supplier, buyer) and wires the
 * customer-service call button. After a half-second delay it posts the order id to the detail
 * endpoint. The response handler switches between the loading and error layouts, and on a success
 * status code it parses the "demandOrder" object and fills every card through displayContent. The
 * error layout's button reruns loadData, so a failed or offline load can be retried without
 * leaving the screen.
 */
package com.velvirex.buyer.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.adapter.DetailImageAdapter;
import com.velvirex.buyer.entity.DemandOrder;
import com.velvirex.buyer.entity.DemandOrderDetail;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.util.DataParse;
import com.velvirex.buyer.util.TWActivity;
import com.loopj.android.http.RequestParams;

import java.util.List;

import la.velvirex.baibulibrary.util.CheckNetUtil;
import la.velvirex.baibulibrary.util.DateUtil;
import la.velvirex.baibulibrary.util.PhoneUtil;
import la.velvirex.baibulibrary.view.ListGridView;

import org.apache.http.Header;

public class DemandOrderDetailActivity extends TWActivity {

    /**
     * Despite the name, initialize reads a serialized DemandOrder object under this key, not a
     * bare id.
     */
    public static final String DEMAND_ORDER_ID_INTENT_KEY = "demand_order_id_intent_key";

    public RelativeLayout callServiceLayout;

    public DemandOrder demandOrder;

    public View logisticsView;
    public TextView  statusName;
    public TextView statusTimeline;

    public View orderView;
    public ListGridView listGridView;
    public TextView orderNum;
    public TextView timelineTv;
    public TextView orderDesc;


    public View sellerInfoView;
    public TextView sellerName;
    public TextView sellerPhone;
    public TextView sellerAddress;

    public View buyerInfoView;
    public TextView buyerName;
    public TextView buyerPhone;
    public TextView buyerAddress;

    public View demandOrderLayout;//订单数据的那部分
    private View loadingLayout;
    private View errorLayout;
    private TextView errTxt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demand_order_detail);
        initialize();
        // initialize may leave demandOrder null and call onBackPressed. Returning here skips view
        // binding and the request, which would otherwise call demandOrder.getOrderId() on null.
        if (null == demandOrder) {
            return;
        }
        initializeViews();
        initializeListeners();
        firstLoadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // 返回效果，和点击Back按钮一样。
        if (id == android.R.id.home) {
            onBackPressed();
        }

        // The home item is still passed to super after onBackPressed, so the base class sees every
        // menu selection.
        return super.onOptionsItemSelected(item);
    }

    private void initialize() {
        if (getIntent().hasExtra(DEMAND_ORDER_ID_INTENT_KEY)) {
            // If the key is present but maps to null, demandOrder stays null, and onCreate treats
            // that the same as a missing extra.
            demandOrder = (DemandOrder) getIntent().getSerializableExtra(DEMAND_ORDER_ID_INTENT_KEY);
        } else {
            toast("订单信息为空!");
            onBackPressed();
        }
    }

    private void initializeViews() {
        setTitle("订单详情");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadingLayout = findViewById(R.id.view_loading_layout);
        demandOrderLayout = findViewById(R.id.demand_detail_view_layout);
        //1 物流信息
        logisticsView = findViewById(R.id.logistics_view);//获取父控件
        setCardItemTitle(logisticsView, "物流信息");

        statusName = (TextView) findViewById(R.id.logistics_status_name);
        statusTimeline = (TextView) findViewById(R.id.logistics_status_timeline);


        //2 订单信息
        orderView = findViewById(R.id.demand_order_view);//获取父控件
        // The demand card's children are looked up inside orderView, not across the whole
        // activity.
        listGridView = (ListGridView) orderView.findViewById(R.id.imageListGridview);
        orderNum = (TextView) orderView.findViewById(R.id.reply_num);
        timelineTv = (TextView) orderView.findViewById(R.id.tv_timeline);
        orderDesc = (TextView) orderView.findViewById(R.id.tv_describe);
        setCardItemTitle(orderView, "求购信息");

        //3 商户信息
        sellerInfoView = findViewById(R.id.seller_info_view);
        setCardItemTitle(sellerInfoView, "供应商信息");
        // The seller and buyer cards reuse the same ids (receiver_name, receiver_phone,
        // receiver_address). Each lookup must therefore be scoped to its own card, because an
        // activity-wide findViewById would return the first match for both.
        sellerName = (TextView) sellerInfoView.findViewById(R.id.receiver_name);
        sellerPhone = (TextView) sellerInfoView.findViewById(R.id.receiver_phone);
        sellerAddress = (TextView) sellerInfoView.findViewById(R.id.receiver_address);

        //4 采购商信息
        buyerInfoView = findViewById(R.id.buyer_info_view);
        setCardItemTitle(buyerInfoView, "采购商信息");
        buyerName = (TextView) buyerInfoView.findViewById(R.id.receiver_name);
        buyerPhone = (TextView) buyerInfoView.findViewById(R.id.receiver_phone);
        buyerAddress = (TextView) buyerInfoView.findViewById(R.id.receiver_address);

        //客服联系电话
        callServiceLayout = (RelativeLayout) findViewById(R.id.bottom_layout);

        loadingLayout = findViewById(R.id.view_loading_layout);
        errorLayout = findViewById(R.id.view_error_layout);

        // errorLayout must already be bound here, because initializeEmptyLayout looks up its
        // message and button.
        initializeEmptyLayout();
    }

    /**
     *初始化错误页面
     */
    private void initializeEmptyLayout() {
        errTxt = (TextView) errorLayout.findViewById(R.id.textViewMessage);
        errTxt.setText("网络不给力！请刷新~");
        Button errBtn = (Button) errorLayout.findViewById(R.id.buttonError);
        errBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Retry calls loadData directly, without the 500 ms delay used for the first load.
                loadData();
            }
        });
    }

    /**
     * Every card includes a header TextView with id top_title_tv, and this sets it only within the
     * given card.
     */
    private void setCardItemTitle(View view, String title) {
        TextView orderTitleTop = (TextView) view.findViewById(R.id.top_title_tv);
        orderTitleTop.setText(title);
    }

    private void initializeListeners() {
        //拨打客服电话
        callServiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtil.callDialog(DemandOrderDetailActivity.this, Contants.getCustomeTel(DemandOrderDetailActivity.this));
            }
        });
    }

    private void firstLoadData() {
        // The Handler is created on the main thread, so the delayed load runs on the UI thread 500
        // ms after onCreate.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                loadData();
            }
        }, 500);
    }

    private void loadData() {
        // 判断网络连接不可用，也就是没网
        if (!CheckNetUtil.isNetworkAvailable(DemandOrderDetailActivity.this)) {
            // The offline branch never starts a request, so onFinish will not run; the loading
            // layout has to be hidden here directly.
            showAppMsgAlert(getString(R.string.network_disable));
            errorLayout.setVisibility(View.VISIBLE); // 提示没网，或网络不给力，请刷新
            loadingLayout.setVisibility(View.GONE);// 加载中，等待的提示
        } else {

            RequestParams params = new RequestParams();
            params.put("orderId", demandOrder.getOrderId());// 请求的订单id

            // onStart and onFinish bracket every request: loading is shown at start and hidden at
            // finish, whatever the outcome.
            HttpClientUtil.post(this, "https://api.example/api/invoke?v=4.1&exec=b.detailDemandOrder", params, new MyAsyncHttpResponseHandler(this, null) {

                @Override
                public void onStart() {
                    super.onStart();
                    errorLayout.setVisibility(View.GONE); // 提示没网，或网络不给力，请刷新
                    loadingLayout.setVisibility(View.VISIBLE);// 加载中，等待的提示

                }

                @Override
                public void onSuccess(int httpStatus, Header[] headers, byte[] responseBody) {
                    super.onSuccess(httpStatus, headers, responseBody);
                    // The status code and message come from fields in the response body, not from
                    // the HTTP status. A successful HTTP response with a non-success code
                    // therefore shows the server's message in the error layout.
                    int statusCode = getStatusCode(responseBody);
                    String result = new String(responseBody);
                    String statusMessage = getStatusMessage(new String(responseBody));
                    if (statusCode == Contants.REQUEST_STATUS_CODE_SUCCESS) {
                        //加载数据成功
                        DemandOrderDetail demandOrderDetail = new DataParse<DemandOrderDetail>(DemandOrderDetail.class).getData(result, "demandOrder");
                        //设置页面-展示页面
                        displayContent(demandOrderDetail);

                    } else {//加载数据错误
                        // This overwrites the text set in initializeEmptyLayout, and the text is
                        // never reset. A later transport failure will therefore show this server
                        // message rather than the default one.
                        errTxt.setText(statusMessage);
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(int httpStatus, Header[] headers, byte[] responseBody, Throwable error) {
                    super.onFailure(httpStatus, headers, responseBody, error);
                    // This branch covers transport and HTTP-level failures. It keeps whatever text
                    // errTxt currently holds.
                    errorLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    loadingLayout.setVisibility(View.GONE);
                }
            });

        }
    }

    private void displayContent(DemandOrderDetail demandOrderDetail) {
        if (demandOrderDetail != null) {
            demandOrderLayout.setVisibility(View.VISIBLE);
            statusName.setText(demandOrderDetail.getStatusName());
            statusTimeline.setText(DateUtil.getCompareTime(demandOrderDetail.getUpdateTime()));
            orderNum.setText("编号：" + demandOrderDetail.getBuyerDemandId());
            timelineTv.setText(DateUtil.getCompareTime(demandOrderDetail.getBuyerDemandTime()));
            orderDesc.setText("描述：" + demandOrderDetail.getBuyerDemandDesc());

            // The URL list goes to the adapter unchanged, and the adapter decides how many image
            // cells to draw.
            final List<String> imageUrls = demandOrderDetail.getBuyerDemandUrls();
            listGridView.setOnTouchInvalidPositionListener(new ListGridView.OnTouchInvalidPositionListener() {
                @Override
                public boolean onTouchInvalidPosition(int motionEvent) {

                    return false;
                }
            });
            DetailImageAdapter adapter = new DetailImageAdapter(DemandOrderDetailActivity.this, imageUrls);
            listGridView.setAdapter(adapter);

            sellerName.setText(demandOrderDetail.getSellerName());
            sellerPhone.setText(demandOrderDetail.getSellerMobile());
            sellerAddress.setText(demandOrderDetail.getSellerAddress());

            buyerName.setText(demandOrderDetail.getPostUser());
            buyerPhone.setText(demandOrderDetail.getPostMobile());
            buyerAddress.setText(demandOrderDetail.getPostAddress());
            // The no-argument overload also shows the customer-service bar. It runs only after a
            // non-null detail has been bound.
            displayContent();

        }
    }

    private void displayContent() {
        demandOrderLayout.setVisibility(View.VISIBLE);
        callServiceLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Errors are shown through TWActivity's toastError.
     */
    private void showAppMsgAlert(String msg) {
        toastError(msg);
    }

}
