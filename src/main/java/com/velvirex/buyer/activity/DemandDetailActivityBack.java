/*
 * Shows one buyer demand, taken from the launching intent, and lets the user browse its images,
 * edit it, or delete or close it. onCreate runs initialize (reads the extra and registers a
 * receiver), then initializeViews (binds views and fills them) and initializeListeners.
 * initializeBuyerDemand is the one place that writes demand data into the views and into
 * mBuyerDemand; it runs on first display, after a successful retry fetch, and when the receiver
 * gets a refreshed demand. Delete and close go through a confirm dialog to updateDemandStatus,
 * which posts the new status, broadcasts the result and finishes the screen.
 */
package com.velvirex.buyer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.adapter.DetailImageAdapter;
import com.velvirex.buyer.entity.BuyerDemand;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.HttpPorts;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.MyAlertDialog;
import com.velvirex.buyer.util.ContentFormatUtil;
import com.velvirex.buyer.util.DataParse;
import com.velvirex.buyer.util.TWActivity;
import com.velvirex.buyer.util.Utils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import la.velvirex.baibulibrary.activity.BrowserImagesActivity;
import la.velvirex.baibulibrary.util.CheckNetUtil;
import la.velvirex.baibulibrary.util.DateUtil;
import la.velvirex.baibulibrary.view.InfoLinearLayout;
import la.velvirex.baibulibrary.view.ListGridView;
import la.velvirex.baibulibrary.view.TagView;

import org.apache.http.Header;

public class DemandDetailActivityBack extends TWActivity {

    /**
     * Despite the name, this extra carries the whole serialized BuyerDemand, not just its id.
     */
    public static final String BUYER_DEMAND_ID_KEY = "buyer_demand_id_key";
    /**
     * Extra key for the updated demand in the status-change broadcast sent by updateDemandStatus.
     */
    public static final String BUYER_DEMAND_ID = "buyer_demand_id";
    /**
     * Extra key for the status value (delete or close) sent in that same broadcast.
     */
    public static final String BUYER_DEMAND_STATUS_KEY = "buyer_demand_status_key";

    private ListGridView mImageGridView;
    private InfoLinearLayout demandIdLayout;
    private InfoLinearLayout demandTypeLayout;
    private InfoLinearLayout demandVarietyLayout;
    private InfoLinearLayout demandNumberLayout;
    private InfoLinearLayout demandMobileNumberLayout;
    private InfoLinearLayout demandDescribeLayout;
    private TagView tagContainer;
    private LinearLayout bottomLayout;
    private LinearLayout modifyLayout;
    private LinearLayout deleteLayout;
    private LinearLayout closeLayout;
    private TextView publishTime;
    /**
     * Loading and error panels are toggled against demandDetailLayout, so at most one of the three
     * is meant to show at a time.
     */
    private View loadingLayout;
    private View errorLayout;
    private TextView errTxt;

    private RelativeLayout demandDetailLayout;

    /**
     * The demand on screen; every later request, image click and edit reads its id and urls from
     * here.
     */
    private BuyerDemand mBuyerDemand;
    private DetailImageAdapter mDetailAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demand_detail);
        initialize();
        // initialize has already called onBackPressed when the extra was missing, so view setup is
        // skipped to avoid dereferencing a null demand.
        if (null == mBuyerDemand) {
            return;
        }
        initializeViews();
        initializeListeners();
    }

        @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item is added by title only, so it has no custom id and onOptionsItemSelected must
        // match it by title text.
        menu.add("色卡夹")
                .setTitle("色卡夹")
                .setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        CharSequence itemTitle = item.getTitle();
        // Compares the title string because that is the only way the added item can be told apart.
        if ("色卡夹".equals(itemTitle)) {
            Intent intent = new Intent(this, ColorCardCartActivity.class);
            startActivity(intent);
            retValue = true;
        } else {
            if (item.getItemId() == android.R.id.home) {
                // For the Up button, onBackPressed runs and then super is still called, so its
                // result becomes the return value.
                onBackPressed();
            }
            retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initialize, which happens even when onCreate returns
        // early, so this runs in both cases.
        unregisterReceiver(updateDetailReceiver);
    }

    private void initialize(){
        // A missing or wrongly typed extra leaves null here, and onCreate then skips all further
        // setup.
        mBuyerDemand = (BuyerDemand) getIntent().getSerializableExtra(BUYER_DEMAND_ID_KEY);
        if(mBuyerDemand == null){
            toast("获取获取失败，请重新获取！");
            onBackPressed();
        }
        // Listens for refreshed demand data broadcast under this action; onReceive re-renders from
        // the intent's extra.
        final IntentFilter imageIntentFilter = new IntentFilter("update_update_find_bu_detail_info");
        Utils.registerReceiver(this, updateDetailReceiver, imageIntentFilter);
    }

    private void initializeViews(){
        setTitle("求购详情");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mImageGridView = (ListGridView) this.findViewById(R.id.gridViewFromMediaChooser);
        demandDetailLayout = (RelativeLayout) this.findViewById(R.id.buyer_demand_detail_layout);
        loadingLayout = this.findViewById(R.id.view_loading_layout);
        errorLayout = this.findViewById(R.id.view_error_layout);
        // Must follow the errorLayout lookup above, since it reads child views from it.
        initializeEmptyLayout();
        publishTime = (TextView) this.findViewById(R.id.publish_time);
        demandIdLayout = (InfoLinearLayout) this.findViewById(R.id.demand_id);
        demandTypeLayout = (InfoLinearLayout) this.findViewById(R.id.demand_type);
        demandVarietyLayout = (InfoLinearLayout) this.findViewById(R.id.demand_variety);
        demandNumberLayout = (InfoLinearLayout) this.findViewById(R.id.demand_number);
        demandMobileNumberLayout = (InfoLinearLayout) this.findViewById(R.id.demand_mobile_number);
        demandDescribeLayout = (InfoLinearLayout) this.findViewById(R.id.demand_describe);
        tagContainer = (TagView) this.findViewById(R.id.tv_tag);
        bottomLayout = (LinearLayout) this.findViewById(R.id.bottom_layout);
        modifyLayout = (LinearLayout) this.findViewById(R.id.buyer_demand_modify_tab_layout);
        deleteLayout = (LinearLayout) this.findViewById(R.id.buyer_demand_delete_tab_layout);
        closeLayout = (LinearLayout) this.findViewById(R.id.buyer_demand_close_tab_layout);

        // Fills every bound view, so it has to run after all the findViewById calls.
        initializeBuyerDemand(mBuyerDemand);
    }

    private void initializeListeners(){
        mImageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DemandDetailActivityBack.this, BrowserImagesActivity.class);
                // Passes the demand's url list and the tapped index so the browser can open at
                // that image.
                intent.putStringArrayListExtra("urls_intent_key", (ArrayList)mBuyerDemand.getUrls());
                intent.putExtra("position_intent_key", position);
                startActivity(intent);
            }
        });

        modifyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DemandDetailActivityBack.this, ModifyBuyDemandActivity.class);
                // Hands the current demand object to the edit screen under the same key the update
                // receiver expects.
                intent.putExtra("buy_demand_key", mBuyerDemand);
                startActivity(intent);
            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both delete and close share one dialog path; only the prompt text and the status
                // sent to the server differ.
                deleteCloseDemandDialog("您确定要删除该需求吗？", HttpPorts.DELETE_DEMAND_STATUS);
            }
        });

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCloseDemandDialog("您确定要关闭该需求吗？", HttpPorts.CLOSE_DEMAND_STATUS);
            }
        });
    }

    /**
     * Also reassigns mBuyerDemand, so later clicks and requests use the most recently shown data.
     */
    private void initializeBuyerDemand(BuyerDemand buyerDemand){
        this.mBuyerDemand = buyerDemand;
        List<String> imageUrls = mBuyerDemand.getUrls();
        // With no urls the grid is hidden and mDetailAdapter is left as it was, so on the first
        // call setAdapter receives null.
        if (imageUrls == null || imageUrls.size() == 0) {
            mImageGridView.setVisibility(View.GONE);
        } else {
            mImageGridView.setVisibility(View.VISIBLE);
            mDetailAdapter = new DetailImageAdapter(this, imageUrls);
        }
        mImageGridView.setAdapter(mDetailAdapter);
        this.publishTime.setText("发布于" + DateUtil.getCompareTime(buyerDemand.getCreateTime()) );
        this.demandIdLayout.setText(buyerDemand.getId() + "");
        // Three cases: a null type id shows a placeholder, a match with PRODUCT_TYPE_FABRIC shows
        // one label, and any other value shows the other label.
        this.demandTypeLayout.setText(buyerDemand.getSampleTypeId() == null ? "无" : buyerDemand.getSampleTypeId() == Contants.PRODUCT_TYPE_FABRIC ? "面料" : "辅料");
        this.demandVarietyLayout.setText(buyerDemand.getKeyWord() == null ? "无" : buyerDemand.getKeyWord());
        this.demandNumberLayout.setText(buyerDemand.getNeedCount() == null ? "无" : ContentFormatUtil.formatNumber(buyerDemand.getNeedCount()));
        this.demandMobileNumberLayout.setText(buyerDemand.getMobile());
        this.demandDescribeLayout.setText(ContentFormatUtil.formatDescribe(buyerDemand.getSampleDescribe()));

        // A closed demand can no longer be edited or closed, so only delete stays. Nothing here
        // makes those two buttons visible again if a later refresh shows an open demand.
        if (buyerDemand.getStatus() == Contants.DEMAND_REPLY_PUSH_STATUS_CLOSE) {
            modifyLayout.setVisibility(View.GONE);
            closeLayout.setVisibility(View.GONE);
        }
    }

    private void initializeEmptyLayout(){
        errTxt = errorLayout.findViewById(R.id.textViewMessage);
        errTxt.setText("网络不给力！请刷新~");

        Button errBtn = errorLayout.findViewById(R.id.buttonError);
        errBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads using the id of the demand currently held, not one re-read from
                // the intent.
                queryBuyerDemandDetail(mBuyerDemand.getId());
            }
        });
    }

    private void queryBuyerDemandDetail(int buyerDemandId) {
        // With no network the request is never sent and the error panel is shown at once.
        if (!CheckNetUtil.isNetworkAvailable(this)) {
            showAppMsgAlert(getString(R.string.network_disable));
            demandDetailLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        } else {
            RequestParams params = new RequestParams();
            // The server identifies the demand by "bdid"; the same key is used again by
            // updateDemandStatus.
            params.put("bdid", buyerDemandId);

            HttpClientUtil.post(this, "https://buyer-api.example/api/invoke?v=4.1&exec=b.browseDemandInfo", params, new MyAsyncHttpResponseHandler(this, null) {
                @Override
                public void onStart() {
                    super.onStart();
                    // Hides content and any earlier error before the request runs, so a success
                    // only has to show the content.
                    demandDetailLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    super.onSuccess(statusCode, headers, bytes);
                    String result = new String(bytes);
                    String msg = getStatusMessage(result);
                    // The status code is read from the raw bytes and the message from the decoded
                    // string; only the exact success code is treated as data.
                    int code = getStatusCode(bytes);
                    if (Contants.REQUEST_STATUS_CODE_SUCCESS == code) {
                        // The demand object is parsed from the "buyerDemand" key of the response.
                        BuyerDemand buyerDemand = new DataParse<BuyerDemand>(BuyerDemand.class).getData(result, "buyerDemand");
                        initializeBuyerDemand(buyerDemand);
                        demandDetailLayout.setVisibility(View.VISIBLE);
                    } else {
                        // On a non-success code the server's own message is shown in the error
                        // panel, and the retry button stays available.
                        errTxt.setText(msg);
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    super.onFailure(statusCode, headers, bytes, throwable);
                    // Transport failures show a fixed message instead of any server text.
                    errTxt.setText(R.string.network_or_server_disable);
                    demandDetailLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Runs after both success and failure, so the loading panel is always cleared
                    // whichever branch ran.
                    loadingLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    private void addTags(List<String> tags){
        // Clears first so that repeated calls replace the tags instead of adding to them; an empty
        // list just leaves the container empty.
        tagContainer.removeAllTag();
        for(String tag : tags){
            tagContainer.addTag(tag, 0);
        }
    }

    private void deleteCloseDemandDialog(String title, final int status){
        // Cancel does nothing, so the request is sent only on confirm.
        MyAlertDialog.getConfirmDialog(this, title, new MyAlertDialog.AlertClickListener() {
            @Override
            public void cancel() {

            }

            @Override
            public void confirm() {
                updateDemandStatus(status);
            }
        });
    }

    private void updateDemandStatus(final int status) {
        if (!CheckNetUtil.isNetworkAvailable(this)) {
            showAppMsgAlert(getString(R.string.network_disable));
        } else {
            RequestParams params = new RequestParams();
            // Uses the id of the currently held demand, together with the chosen status under "s".
            params.put("bdid", mBuyerDemand.getId());
            params.put("s", status);

            HttpClientUtil.post(this, "https://buyer-api.example/api/invoke?v=4.1&exec=b.updateDemandStatus", params, new MyAsyncHttpResponseHandler(this, getString(R.string.data_sumbiting)) {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    super.onSuccess(statusCode, headers, bytes);
                    String result = new String(bytes);
                    String msg = getStatusMessage(result);
                    int code = getStatusCode(bytes);
                    if (Contants.REQUEST_STATUS_CODE_SUCCESS == code) {
                        toast(msg);
                        BuyerDemand buyerDemand = new DataParse<BuyerDemand>(BuyerDemand.class).getData(result, "buyerDemand");
                        Intent intent = new Intent("update_update_find_bu_list");
                        // Setting the package limits delivery of the broadcast to receivers inside
                        // this app.
                        intent.setPackage(getPackageName());
                        intent.putExtra(BUYER_DEMAND_ID, buyerDemand);
                        intent.putExtra(BUYER_DEMAND_STATUS_KEY, status);
                        sendBroadcast(intent);
                        // Closing opens FindbuActivity before finishing, while delete only
                        // finishes; in both cases this screen is closed after a success.
                        if (status == HttpPorts.CLOSE_DEMAND_STATUS){
                            Intent demandListIntent = new Intent(DemandDetailActivityBack.this, FindbuActivity.class);
                            startActivity(demandListIntent);
                            finish();
                        } else
                            finish();
                    }
                }
            });
        }
    }

    BroadcastReceiver updateDetailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts without the demand extra, so a null demand never reaches
            // initializeBuyerDemand.
            if (intent == null || !intent.hasExtra("buy_demand_key")) { return;}
            BuyerDemand buyerDemand = (BuyerDemand) intent.getSerializableExtra("buy_demand_key");
            initializeBuyerDemand(buyerDemand);
        }
    };

    private void showAppMsgAlert(String msg) {
        // All user-facing error alerts go through toastError so they look the same.
        toastError(msg);
    }
}
