/*
 * Shows one buyer demand, given through newInstance's arguments, and offers actions to modify,
 * delete or close it. initialize reads the demand and registers a receiver. initializeViews binds
 * the widgets and fills them through initializeBuyerDemand, which is also the single redraw path
 * for a demand refreshed by the receiver or by queryBuyerDemandDetail. Delete and close pass
 * through a confirm dialog to updateDemandStatus. It posts the new status, broadcasts the result
 * and finishes the host activity. onDestroy unregisters the receiver.
 */
package com.velvirex.buyer.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.activity.FindBuDetailTabActivity;
import com.velvirex.buyer.activity.FindbuActivity;
import com.velvirex.buyer.activity.ModifyBuyDemandActivity;
import com.velvirex.buyer.adapter.DetailImageAdapter;
import com.velvirex.buyer.entity.BuyerDemand;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.HttpPorts;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.MyAlertDialog;
import com.velvirex.buyer.util.ContentFormatUtil;
import com.velvirex.buyer.util.DataParse;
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

public class FindBuDetailFragment extends BaseFragment {
    /**
     * Argument key that newInstance uses to store the serialized BuyerDemand and that initialize
     * reads back.
     */
    public static final String BUYER_DEMAND_DETAIL_KEY = "buyer_demand_detail_key";
    public static final String BUYER_DEMAND_STATUS_KEY = "buyer_demand_status_key";
    /**
     * Extra key under which updateDemandStatus puts the parsed BuyerDemand object, not an int id,
     * in the list broadcast.
     */
    public static final String BUYER_DEMAND_ID = "buyer_demand_id";

    /**
     * Cached root view. Later onCreateView calls return it instead of inflating again, so
     * initialize and the receiver registration run only once for each fragment instance.
     */
    private View curView;

    private ListGridView mImageGridView;
    private DetailImageAdapter mDetailAdapter;
    private RelativeLayout demandDetailLayout;
    private View loadingLayout, errorLayout;
    private TextView errTxt;

    private TextView publishTime;
    private LinearLayout bottomLayout;
    private TagView tagContainer;
    private InfoLinearLayout demandIdLayout;
    private InfoLinearLayout demandVarietyLayout;
    private InfoLinearLayout demandTypeLayout;
    private InfoLinearLayout demandNumberLayout;
    private InfoLinearLayout demandMobileNumberLayout;
    private InfoLinearLayout demandDescribeLayout;


    private LinearLayout modifyLayout;
    private LinearLayout deleteLayout;
    private LinearLayout closeLayout;

    /**
     * The demand currently shown. Each initializeBuyerDemand call replaces it, and the click
     * listeners read it when clicked, so they always act on the latest one.
     */
    private BuyerDemand mBuyerDemand;
    /**
     * Set in onAttach, which runs before onCreateView. It is the context for inflating adapters,
     * intents, HTTP calls and the receiver, and it is cast to the host activity.
     */
    private Activity mContext;

    /**
     * Use this factory: initialize calls getArguments() with no null check, so a fragment built
     * with the plain constructor throws there.
     */
    public static FindBuDetailFragment newInstance(BuyerDemand buyerDemand) {
        FindBuDetailFragment instance = new FindBuDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUYER_DEMAND_DETAIL_KEY, buyerDemand);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (curView != null) {
            // A view that still has a parent cannot be added again; Android throws
            // IllegalStateException. It is detached from its old container before it is returned
            // for reuse.
            if (curView.getParent() != null) {
                ((ViewGroup) curView.getParent()).removeView(curView);
            }
            return curView;
        }

        curView = inflater.inflate(R.layout.fragment_find_bu_detail, null);
        // The order matters: initialize must set mBuyerDemand before initializeViews renders it,
        // and listeners can be attached only after the views are found.
        initialize();
        initializeViews();
        initializeListeners();
        return curView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters on the same mContext that initialize used to register; the field-held
        // receiver ensures the same instance is removed.
        if (mContext != null)
            mContext.unregisterReceiver(updateDetailReceiver);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    /**
     * 初始化
     */
    private void initialize() {
        // Reads the demand from the arguments; initializeBuyerDemand will call methods on it, so a
        // missing argument fails there.
        mBuyerDemand = (BuyerDemand) getArguments().getSerializable(BUYER_DEMAND_DETAIL_KEY);

        // The receiver reacts only to broadcasts sent with exactly this action string.
        IntentFilter intentFilter = new IntentFilter(
                "update_update_find_bu_detail_info");
        if (mContext != null) {
            Utils.registerReceiver(mContext, updateDetailReceiver, intentFilter);
        }
    }

    private void initializeViews() {
        mImageGridView = (ListGridView) curView.findViewById(R.id.gridViewFromMediaChooser);
        demandDetailLayout = (RelativeLayout) curView.findViewById(R.id.buyer_demand_detail_layout);
        loadingLayout = curView.findViewById(R.id.view_loading_layout);
        errorLayout = curView.findViewById(R.id.view_error_layout);

        // Must run after errorLayout is found, because it looks up the message and retry button
        // inside it.
        initializeEmptyLayout();

        publishTime = (TextView) curView.findViewById(R.id.publish_time);
        demandIdLayout = (InfoLinearLayout) curView.findViewById(R.id.demand_id);
        demandTypeLayout = (InfoLinearLayout) curView.findViewById(R.id.demand_type);
        demandVarietyLayout = (InfoLinearLayout) curView.findViewById(R.id.demand_variety);
        demandNumberLayout = (InfoLinearLayout) curView.findViewById(R.id.demand_number);
        demandMobileNumberLayout = (InfoLinearLayout) curView.findViewById(R.id.demand_mobile_number);
        demandDescribeLayout = (InfoLinearLayout) curView.findViewById(R.id.demand_describe);

        tagContainer = (TagView) curView.findViewById(R.id.tv_tag);

        bottomLayout = (LinearLayout) curView.findViewById(R.id.bottom_layout);
        modifyLayout = (LinearLayout) curView.findViewById(R.id.buyer_demand_modify_tab_layout);
        deleteLayout = (LinearLayout) curView.findViewById(R.id.buyer_demand_delete_tab_layout);
        closeLayout = (LinearLayout) curView.findViewById(R.id.buyer_demand_close_tab_layout);

        initializeBuyerDemand(mBuyerDemand);
    }

    private void initializeListeners() {
        mImageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(mContext,
                        BrowserImagesActivity.class);
                // The cast needs getUrls() to return an actual ArrayList, or it throws
                // ClassCastException. position indexes the same list the adapter was built from,
                // so the viewer opens on the tapped image.
                intent.putStringArrayListExtra("urls_intent_key", (ArrayList<String>) mBuyerDemand.getUrls());
                intent.putExtra("position_intent_key", position);
                startActivity(intent);
            }
        });

        modifyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        ModifyBuyDemandActivity.class);
                // Passes the whole serialized demand; the receiver below re-renders from the same
                // "buy_demand_key" extra.
                intent.putExtra("buy_demand_key", mBuyerDemand);
                startActivity(intent);
            }
        });
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status constant is passed through the dialog to updateDemandStatus and sent
                // to the server as "s".
                deleteCloseDemandDialog("您确定要删除该需求吗？",
                        HttpPorts.DELETE_DEMAND_STATUS);
            }
        });
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCloseDemandDialog("您确定要关闭该需求吗？",
                        HttpPorts.CLOSE_DEMAND_STATUS);
            }
        });
    }

    private void initializeBuyerDemand(BuyerDemand buyerDemand) {
        mBuyerDemand = buyerDemand;
        List<String> imageUrls = mBuyerDemand.getUrls();
        // The adapter is rebuilt only when there are images. With none, the grid is hidden and
        // setAdapter gets whatever adapter is stored, which is null if no demand with images has
        // been shown yet.
        if (imageUrls == null || imageUrls.size() == 0) {
            mImageGridView.setVisibility(View.GONE);
        } else {
            mImageGridView.setVisibility(View.VISIBLE);
            mDetailAdapter = new DetailImageAdapter(mContext, imageUrls);
        }
        mImageGridView.setAdapter(mDetailAdapter);

        publishTime.setText("发布于" + DateUtil.getCompareTime(buyerDemand.getCreateTime()));
        // Appending "" turns the id into a String for setText.
        demandIdLayout.setText(buyerDemand.getId() + "");
        // A null type shows 无. A value of 1 shows 面料, and any other value, for example 2 or 0,
        // shows 辅料.
        demandTypeLayout.setText((buyerDemand.getSampleTypeId() == null) ?
                "无" :
                (buyerDemand.getSampleTypeId() == 1) ? "面料" : "辅料");
        demandVarietyLayout.setText(buyerDemand.getKeyWord() == null ?
                "无" :
                buyerDemand.getKeyWord()
        );
        // A null count shows 无; otherwise ContentFormatUtil formats the number.
        demandNumberLayout.setText((buyerDemand.getNeedCount() == null) ?
                "无" :
                ContentFormatUtil.formatNumber(buyerDemand.getNeedCount())
        );
        demandMobileNumberLayout.setText(buyerDemand.getMobile());
        demandDescribeLayout.setText(ContentFormatUtil.formatDescribe(buyerDemand.getSampleDescribe()));


        // For a closed demand only delete stays available. Nothing here makes the hidden actions
        // visible again.
        if (buyerDemand.getStatus() == Contants.DEMAND_REPLY_PUSH_STATUS_CLOSE) {
            modifyLayout.setVisibility(View.GONE);
            closeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 当出现错误时候显示的的页面
     */
    private void initializeEmptyLayout() {
        // Kept as a field so failed requests can replace the default message later.
        errTxt = (TextView) errorLayout.findViewById(R.id.textViewMessage);
        errTxt.setText("网络不给力！请刷新~");
        Button errBtn = (Button) errorLayout.findViewById(R.id.buttonError);
        errBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads using the id of the demand currently held in mBuyerDemand.
                queryBuyerDemandDetail(mBuyerDemand.getId());
            }
        });
    }

    /**
     * 查询需求详情
     */
    private void queryBuyerDemandDetail(int buyerDemandId) {
        // With no network, it shows a red toast and the error page at once and sends no request.
        if (!CheckNetUtil.isNetworkAvailable(mContext)) {
            showAppMsgAlert(getString(R.string.network_disable));
            demandDetailLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        } else {
            RequestParams params = new RequestParams();
            params.put("bdid", buyerDemandId);
            HttpClientUtil.post(mContext, "https://fabric-market.example/api/invoke?v=4.1&exec=b.browseDemandInfo", params,
                    new MyAsyncHttpResponseHandler(mContext, null) {
                        @Override
                        public void onStart() {
                            super.onStart();
                            demandDetailLayout.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            super.onSuccess(statusCode, headers, responseBody);
                            // new String(byte[]) decodes with the platform default charset. The
                            // message and status code come from helper methods on the response
                            // handler.
                            String content = new String(responseBody);
                            String message = getStatusMessage(content);
                            int status = getStatusCode(responseBody);
                            if (Contants.REQUEST_STATUS_CODE_SUCCESS == status) {
                                BuyerDemand buyerDemand = new DataParse<BuyerDemand>(
                                        BuyerDemand.class).getData(content, "buyerDemand");
                                // On success, parses the "buyerDemand" key, redraws through the
                                // shared path and then shows the detail page.
                                initializeBuyerDemand(buyerDemand);
                                demandDetailLayout.setVisibility(View.VISIBLE);
                            } else {
                                // A non-success status code shows the server's message on the
                                // error page. The detail page stays hidden from onStart, and
                                // onFinish removes the spinner.
                                errTxt.setText(message);
                                errorLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            super.onFailure(statusCode, headers, responseBody, error);
                            // A transport or HTTP failure shows a fixed message instead of the
                            // server's message.
                            errTxt.setText(getString(R.string.network_or_server_disable));
                            demandDetailLayout.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                            loadingLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // onFinish runs after either onSuccess or onFailure, so the spinner is
                            // hidden on both paths.
                            loadingLayout.setVisibility(View.GONE);
                        }
                    });
        }
    }

    //添加标签
    private void addTags(List<String> tags) {
        // Clears existing tags first, so calling this again replaces the tags instead of adding
        // duplicates. Every tag is added with a second argument of 0.
        tagContainer.removeAllTag();
        for (String tag : tags) {
            tagContainer.addTag(tag, 0);
        }
    }

    /**
     * status is final so the anonymous listener can capture it; only confirm sends the request,
     * and cancel does nothing.
     */
    private void deleteCloseDemandDialog(String title, final int status) {
        MyAlertDialog.getConfirmDialog(mContext, title,
                new MyAlertDialog.AlertClickListener() {

                    @Override
                    public void confirm() {
                        updateDemandStatus(status);
                    }

                    @Override
                    public void cancel() {
                    }
                });
    }

    private void updateDemandStatus(final int status) {
        if (!CheckNetUtil.isNetworkAvailable(mContext)) {
            showAppMsgAlert(getString(R.string.network_disable));
        } else {
            RequestParams params = new RequestParams();
            // Sends the current demand's id as "bdid" and the chosen status as "s".
            params.put("bdid", mBuyerDemand.getId());
            params.put("s", status);
            HttpClientUtil.post(mContext, "https://fabric-market.example/api/invoke?v=4.1&exec=b.updateDemandStatus", params,
                    new MyAsyncHttpResponseHandler(mContext, getString(R.string.data_sumbiting)) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            super.onSuccess(statusCode, headers, responseBody);
                            String content = new String(responseBody);
                            String message = getStatusMessage(content);
                            int resultCode = getStatusCode(responseBody);
                            // Only a success code acts. Any other code leaves the screen unchanged
                            // in this method.
                            if (Contants.REQUEST_STATUS_CODE_SUCCESS == resultCode) {
                                toast(message);
                                BuyerDemand buyerDemand = new DataParse<BuyerDemand>(
                                        BuyerDemand.class).getData(content, "buyerDemand");
                                // Tells the list screen which demand changed and to which status,
                                // using the BuyerDemand parsed from the reply.
                                Intent intent = new Intent("update_update_find_bu_list");
                                intent.putExtra(BUYER_DEMAND_ID, buyerDemand);
                                intent.putExtra(BUYER_DEMAND_STATUS_KEY, status);
                                mContext.sendBroadcast(intent);
                                // Closing also opens FindbuActivity before finishing; deleting
                                // only finishes. Both casts need the host activity to be a
                                // FindBuDetailTabActivity, or they throw ClassCastException.
                                if (status == HttpPorts.CLOSE_DEMAND_STATUS) {
                                    Intent demandListIntent = new Intent(mContext,
                                            FindbuActivity.class);
                                    mContext.startActivity(demandListIntent);
                                    FindBuDetailTabActivity fbDetailActivity = (FindBuDetailTabActivity) mContext;
                                    fbDetailActivity.finish();
                                } else {
                                    FindBuDetailTabActivity fbDetailActivity = (FindBuDetailTabActivity) mContext;
                                    fbDetailActivity.finish();
                                }
                            }
                        }
                    });
        }
    }

    private void showAppMsgAlert(String tip) {
        // Every alert on this screen is shown as a red error toast.
        this.toastError(tip);
    }

    /**
     * Held in a field so that the same instance is registered in initialize and unregistered in
     * onDestroy.
     */
    BroadcastReceiver updateDetailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Only intents carrying a "buy_demand_key" extra redraw the screen; other intents
                // with the same action are ignored.
                if (intent.hasExtra("buy_demand_key")) {
                    BuyerDemand buyerDemand = (BuyerDemand) intent.getSerializableExtra(
                            "buy_demand_key");
                    initializeBuyerDemand(buyerDemand);
                }
            }
        }
    };
}
