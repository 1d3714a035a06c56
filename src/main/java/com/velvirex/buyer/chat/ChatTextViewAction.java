/*
 * Shows a chat message in a TextView and, when the text is a product page link, makes the whole
 * text one clickable span whose tap fetches that product and opens its detail screen. The
 * constructor stores the context, view and text and builds the click listener; setTextAndListener
 * must be called afterwards to fill the view. A tap reaches
 * MyMultiActionClickListener.onTextClick, which hands the link to queryProductInfo. That method
 * posts the id and starts ProductDetailActivity only on a success status.
 */
package com.velvirex.buyer.chat;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.velvirex.buyer.activity.ProductDetailActivity;
import com.velvirex.buyer.entity.Product;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.util.DataParse;
import com.velvirex.buyer.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import la.velvirex.baibulibrary.util.CheckNetUtil;
import la.velvirex.baibulibrary.view.multiactiontextview.InputObject;
import la.velvirex.baibulibrary.view.multiactiontextview.MultiActionTextView;
import la.velvirex.baibulibrary.view.multiactiontextview.MultiActionTextviewClickListener;

import org.apache.http.Header;

/**
 * 聊天页面发送的text文字在列表中显示的动作处理
 *
 */
public class ChatTextViewAction {
    private Context mContext;
    private TextView mContentTv;
    private String mContent;

    /**
     * Span operation types. onTextClick handles only PRODUCT_CLICKED (1), and DEMAND_CLICKED is 1
     * + 1 = 2.
     */
    public static final int PRODUCT_CLICKED = 1;//点击产品
    public static final int DEMAND_CLICKED = PRODUCT_CLICKED + 1;//点击需求

    private MyMultiActionClickListener myMultiActionClickListener;

    public ChatTextViewAction(Context context, TextView contentTv, String content) {
        mContext = context;
        mContentTv = contentTv;
        mContent = content;

        myMultiActionClickListener = new MyMultiActionClickListener();
    }

    /**
     * 设置文字和监听器
     */
    public void setTextAndListener() {
        // Null text, or text without the product link prefix, goes to the else branch and is shown
        // as plain text.
        if (mContent != null && mContent.startsWith("http://www.fabric-shop.example/p/")) {
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

            stringBuilder.append(mContent);
            // The span covers 0 to the text length, so the whole message is the click target.
            int startSpan = 0;
            int endSpan = mContent.length();
            InputObject nameClick = new InputObject();
            nameClick.setStartSpan(startSpan);
            nameClick.setEndSpan(endSpan);
            nameClick.setStringBuilder(stringBuilder);
            nameClick.setMultiActionTextviewClickListener(myMultiActionClickListener);
            nameClick.setOperationType(PRODUCT_CLICKED);
            MultiActionTextView.addActionOnTextViewWithoutLink(nameClick);

            MultiActionTextView.setSpannableText(mContentTv, stringBuilder, 0xFF0000FF);
        } else {
            mContentTv.setText(mContent);
        }
    }

    /**
     * 根据商品的网址请求获取商品信息
     *
     * @param productUrl
     */
    private void queryProductInfo(String productUrl) {
        String pUrlPre = "http://www.fabric-shop.example/p/";
        try {
            // The id is everything after the prefix, so the prefix followed by 123 sends pid 123.
            // The catch below turns any exception raised while the request is being prepared or
            // sent into the invalid id toast.
            String productId = productUrl.substring(pUrlPre.length());

            // Without a network the request is skipped and only a toast appears.
            if (!CheckNetUtil.isNetworkAvailable(mContext)) {
                ToastUtil.showToastShort(mContext, "网络不给力！");
            } else {
                RequestParams params = new RequestParams();
                params.put("pid", productId);
                HttpClientUtil.post(mContext, "https://api.example/api/invoke?v=4.1&exec=b.productInfo", params, new MyAsyncHttpResponseHandler(mContext, "请稍等...") {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);
                        String content = new String(responseBody);
                        int statueCode = getStatusCode(responseBody);

                        // Any other status leaves the screen as it is. On success the product
                        // element of the response is parsed, and the detail screen is opened with
                        // it under product_detail_key.
                        if (Contants.REQUEST_STATUS_CODE_SUCCESS == statueCode) {
                            DataParse<Product> parse = new DataParse<Product>(Product.class);
                            Product product = parse.getData(content, "product");

                            Intent intent = new Intent(ChatTextViewAction.this.mContext, ProductDetailActivity.class);
                            intent.putExtra("product_detail_key", product);
                            ChatTextViewAction.this.mContext.startActivity(intent);
                        }
                    }
                });
            }
        } catch (Exception e) {
            ToastUtil.showToastShort(mContext, "无效的产品id！");
        }
    }

    class MyMultiActionClickListener implements MultiActionTextviewClickListener {

        @Override
        public void onTextClick(InputObject inputObject) {
            int operation = inputObject.getOperationType();
            switch (operation) {
                case PRODUCT_CLICKED: {
                    // The builder holds exactly mContent, so this is the full link.
                    String operationTxt = inputObject.getStringBuilder().toString();
                    queryProductInfo(operationTxt);
                    break;
                }
            }
        }
    }
}
