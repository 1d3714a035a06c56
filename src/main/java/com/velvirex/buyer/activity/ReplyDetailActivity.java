/*
 * Shows a seller's reply received as a serialized SellerReply extra: its images in a grid, its
 * product, price, phone, shop name, address and notes in info rows, and a call button. Tapping an
 * image opens a full-screen browser at that position, and the call button records the call before
 * showing the dial dialog. On open, the reply is marked as read on the server when a network is
 * available. Without the extra, a toast is shown, the page backs out, and onCreate returns before
 * any view setup. goIntoShop fetches seller details and opens SellerInfoTabActivity with the
 * parsed Seller.
 */
package com.velvirex.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.velvirex.buyer.R;
import com.velvirex.buyer.adapter.DetailImageAdapter;
import com.velvirex.buyer.entity.Seller;
import com.velvirex.buyer.entity.SellerReply;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.util.AddPhoneRecordUtil;
import com.velvirex.buyer.util.ContentFormatUtil;
import com.velvirex.buyer.util.DataParse;
import com.velvirex.buyer.util.TWActivity;
import com.velvirex.buyer.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import la.velvirex.baibulibrary.activity.BrowserImagesActivity;
import la.velvirex.baibulibrary.util.CheckNetUtil;
import la.velvirex.baibulibrary.util.PhoneUtil;
import la.velvirex.baibulibrary.view.InfoLinearLayout;
import la.velvirex.baibulibrary.view.ListGridView;

import org.apache.http.Header;

public class ReplyDetailActivity extends TWActivity {


    public static final String REPLY_DETAIL_KEY = "reply_detail_key";
    public static final String REPLY_ID = "reply_id";
    private ListGridView mImageGridView;
    private DetailImageAdapter mDetailAdapter;
    private SellerReply sellerReply;

    /**
     * Info rows filled once from sellerReply in initializeViews.
     */
    private InfoLinearLayout replyIdLayout, replyPriceLayout, replyPhoneLayout, replyShopNameLayout, replyShopAddressLayout,replyBackupLayout;
    private LinearLayout callLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_detail);
        initialize();
        // 没有回复数据时已关闭页面，不再初始化视图
        if (sellerReply == null) {
            return;
        }
        initializeViews();
        initializeListeners();
        readReply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initialize() {
        // Null when the intent carries no extra under REPLY_DETAIL_KEY; onCreate checks the field
        // again after this method returns.
        sellerReply = (SellerReply) getIntent().getSerializableExtra(REPLY_DETAIL_KEY);
        if (sellerReply == null) {
            toast("获取获取失败，请重新获取！");
            onBackPressed();
        }

    }

    private void initializeViews() {
        setTitle("回复详情");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mImageGridView = (ListGridView) findViewById(R.id.gridViewFromMediaChooser);
        // The adapter and the image browser use the same url list, so a grid position indexes
        // directly into the browser's list.
        mDetailAdapter = new DetailImageAdapter(this, sellerReply.getUrls());
        mImageGridView.setAdapter(mDetailAdapter);

        //回复
        replyIdLayout = (InfoLinearLayout) findViewById(R.id.reply_id);
        replyPriceLayout = (InfoLinearLayout) findViewById(R.id.reply_price);
        replyPhoneLayout = (InfoLinearLayout) findViewById(R.id.reply_phone);
        replyShopNameLayout = (InfoLinearLayout) findViewById(R.id.reply_shop_name);
        replyShopAddressLayout = (InfoLinearLayout) findViewById(R.id.reply_shop_address);
        replyBackupLayout = (InfoLinearLayout) findViewById(R.id.reply_backup);

        // Concatenating "" turns numbers into text and turns null into the text "null". The price
        // is formatted from its string form.
        replyIdLayout.setText(sellerReply.getProductName() + "");
        replyPriceLayout.setText(ContentFormatUtil.formatPrice(sellerReply.getPrice() + ""));
        replyPhoneLayout.setText(sellerReply.getSellerTel() + "");
        replyShopNameLayout.setText(sellerReply.getSellerName());
        replyShopAddressLayout.setText(sellerReply.getSellerAddr());
        replyBackupLayout.setText(sellerReply.getDesc());

        callLayout = (LinearLayout) findViewById(R.id.product_call_tab_layout);

    }

    private void initializeListeners() {
        mImageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ReplyDetailActivity.this, BrowserImagesActivity.class);
                // putStringArrayListExtra takes an ArrayList, so the list returned by getUrls must
                // be an ArrayList at runtime for this cast to succeed.
                intent.putStringArrayListExtra("urls_intent_key", (ArrayList<String>) sellerReply.getUrls());
                intent.putExtra("position_intent_key", position);
                startActivity(intent);
            }
        });
        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //呼叫
                AddPhoneRecordUtil.record(ReplyDetailActivity.this, 1, sellerReply.getWorkerId());
                String mobile = sellerReply.getSellerTel();
                PhoneUtil.callDialog(ReplyDetailActivity.this, mobile);
            }
        });
    }

    /**
     * 标记回复为已读
     */
    private void readReply() {

        // When offline, the request is skipped silently. The anonymous handler overrides nothing,
        // so the response gets only the base handler's treatment.
        if(CheckNetUtil.isNetworkAvailable(this)){
            RequestParams params = new RequestParams();
            params.put("rpid", sellerReply.getId());
            HttpClientUtil.post(this, "https://api.example/api/invoke?v=4.1&exec=b.replyRead", params, new
                    MyAsyncHttpResponseHandler(this, null) {
                    });
        }
    }

    /**
     * 进入店铺
     */
    private void goIntoShop(){
        if(CheckNetUtil.isNetworkAvailable(this)){
            RequestParams params = new RequestParams();
            params.put("sl", sellerReply.getSellerId());
            HttpClientUtil.post(this, "https://api.example/api/invoke?v=4.1&exec=b.sellerInfo", params, new
                    MyAsyncHttpResponseHandler(this,getString(R.string.data_loading)){

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            super.onSuccess(statusCode, headers, responseBody);
                            // The body is decoded with the platform default charset, and the
                            // Seller is parsed from the "seller" field of that text.
                            String data = new String(responseBody);
                            int status = getStatusCode(responseBody);
                            // Only a success status opens the shop page; other statuses do nothing
                            // here, and transport failures show a retry toast in onFailure.
                            if(status == Contants.REQUEST_STATUS_CODE_SUCCESS){
                                DataParse<Seller> parse = new
                                        DataParse<Seller>(Seller.class);
                                Seller seller = parse.getData(data,
                                        "seller");
                                Intent intent = new Intent(ReplyDetailActivity.this, SellerInfoTabActivity.class);
                                // The whole Seller object is passed under the key "seller_id_key".
                                intent.putExtra("seller_id_key",  seller);
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
                            super.onFailure(i, headers, responseBody, error);
                            ToastUtil.showToastShort(ReplyDetailActivity.this,"加载失败，请重试！");
                        }
                    });
        }
    }

}
