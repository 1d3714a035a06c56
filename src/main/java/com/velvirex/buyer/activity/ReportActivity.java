/*
 * Lets the user report a seller, whose id arrives as an intent extra, by picking one of four
 * reasons and optionally adding a note. The activity itself handles clicks on the four option
 * views. Each click records a reason code from 1 to 4, shows only that option's check icon, and
 * turns the grey, disabled submit card into an enabled card in the primary color. Submitting with
 * the "其他" reason requires a non-empty note. Otherwise, when online, the seller id, reason and
 * trimmed note are posted, and a successful result shows the server message and closes the screen.
 */
package com.velvirex.buyer.activity;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.TipContants;
import com.velvirex.buyer.util.StringUtils;
import com.velvirex.buyer.util.TWActivity;
import com.loopj.android.http.RequestParams;

import la.velvirex.baibulibrary.util.CheckNetUtil;

import org.apache.http.Header;

public class ReportActivity extends TWActivity implements View.OnClickListener {

    public static final String REPORT_SELLER_INTENT_KEY = "report_seller_intent_key";

    /**
     * Read from REPORT_SELLER_INTENT_KEY and sent as the "sl" parameter.
     */
    public String sellerId;

    private CardView sumbitCardView;

    private View seqingOption;
    private View guanggaoOption;
    private View qizhaOption;
    private View otherOption;
    private EditText explainEditText;

    //类型 1 色情低俗 2 广告骚扰 3 欺诈骗钱 4 其他
    private int seqingType = 1;
    private int guanggaoType = 2;
    private int qizhaType = 3;
    private int otherType = 4;
    /**
     * -1 means no reason has been picked yet. The submit card stays disabled until
     * clickComplaintItem sets a real code.
     */
    private int mComplaintType = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        initialize();
        initializeViews();
        initializeListeners();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {// 返回事件
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void initialize() {
        sellerId = getIntent().getStringExtra(REPORT_SELLER_INTENT_KEY);
    }

    private void initializeViews() {
        setTitle("举报");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        seqingOption = findViewById(R.id.seqing_option);
        // The advertising option is bound to the view id dishu_option, and the onClick switch
        // matches on that same id.
        guanggaoOption = findViewById(R.id.dishu_option);
        qizhaOption = findViewById(R.id.qizha_option);
        otherOption = findViewById(R.id.other_option);
        seqingOption.setOnClickListener(this);
        guanggaoOption.setOnClickListener(this);
        qizhaOption.setOnClickListener(this);
        otherOption.setOnClickListener(this);
        setOptionText(seqingOption, "色情低俗");
        setOptionText(guanggaoOption, "广告骚扰");
        setOptionText(qizhaOption, "欺诈骗钱");
        setOptionText(otherOption, "其他");

        sumbitCardView = (CardView) findViewById(R.id.sumbit_btn);
        // The card stays grey and disabled until a reason is picked.
        sumbitCardView.setCardBackgroundColor(getResources().getColor(R.color.text_sub));
        sumbitCardView.setEnabled(false);

        explainEditText = (EditText) findViewById(R.id.explainEditText);
    }

    /**
     * 替换文本内容
     *
     * @param rootView
     * @param txt
     */
    private void setOptionText(View rootView, String txt) {
        // Each option view holds its own optionTxt label and select_btn icon, which are looked up
        // within that view.
        TextView iconTxt = (TextView) rootView.findViewById(R.id.optionTxt);
        iconTxt.setText(txt);
    }

    /**
     * 是否显示对应的状态图标
     *
     * @param rootView
     * @param status
     */
    private void isDisplayOptionSelect(View rootView, boolean status) {
        ImageView iconIv = (ImageView) rootView.findViewById(R.id.select_btn);
        if (status) {
            iconIv.setVisibility(View.VISIBLE);
        } else {
            iconIv.setVisibility(View.GONE);
        }
    }

    private void initializeListeners() {
        sumbitCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sumbitRequest();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each option id is mapped to its view and reason code; any other view is ignored.
        switch (v.getId()) {
            case R.id.seqing_option:
                // 色情低俗
                clickComplaintItem(seqingOption, seqingType);
                break;
            case R.id.dishu_option:
                //广告骚扰
                clickComplaintItem(guanggaoOption, guanggaoType);
                break;
            case R.id.qizha_option:
                //欺诈骗钱
                clickComplaintItem(qizhaOption, qizhaType);
                break;
            case R.id.other_option:
                //其他
                clickComplaintItem(otherOption, otherType);
                break;
            default:
                break;
        }
    }

    /**
     * Makes the choice single-select: all four icons are hidden before the chosen one is shown, so
     * picking again or switching leaves exactly one marked.
     */
    private void clickComplaintItem(View rootView, int complaintType) {
        // 选择举报原因
        mComplaintType = complaintType;
        // 隐藏所有选择
        isDisplayOptionSelect(seqingOption, false);
        isDisplayOptionSelect(guanggaoOption, false);
        isDisplayOptionSelect(qizhaOption, false);
        isDisplayOptionSelect(otherOption, false);
        // 显示当前所选内容
        isDisplayOptionSelect(rootView, true);
        // 显示举报按钮
        sumbitCardView.setEnabled(true);
        sumbitCardView.setCardBackgroundColor(getResources().getColor(R.color.app_primary_color));
    }

    private void sumbitRequest() {
        String explainTxt = explainEditText.getText().toString().trim();
        // A note is required only for type 4. Other reasons may be sent with an empty "ct".
        if (mComplaintType == otherType && StringUtils.isEmpty(explainTxt)) {
            toastError("请补充说明");
        } else if (!CheckNetUtil.isNetworkAvailable(this)) {
            toastError(TipContants.network_disable);
        } else {
            // 请求服务器 参数
            RequestParams params = new RequestParams();
            params.put("sl", "" + sellerId);
            params.put("complaintType", mComplaintType);
            params.put("ct", explainTxt);

            HttpClientUtil.post(this, "https://api.example/api/invoke?v=4.1&exec=b.addComplaint", params, new MyAsyncHttpResponseHandler(this, "正在提交数据...") {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    super.onSuccess(i, headers, bytes);
                    // Only a success result shows the message and leaves the screen; any other
                    // result keeps the form open so the user can try again.
                    if (isSuccessResult(bytes)) {
                        toast(getStatusMessage(getResultJson(bytes)));
                        onBackPressed();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    // Network or server failures show a tip, and the form stays open.
                    toastError(TipContants.network_or_server_disable);
                }
            });
        }
    }
}
