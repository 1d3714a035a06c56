/*
 * Lets the user pick a delivery contact and submits a colour-card order for it. onCreate reads the
 * chosen ColorCardReply list from the intent, wires a RecyclerView over mResultList and starts
 * loading contacts straight away; pull-to-refresh reloads them. Tapping a row posts every reply id
 * together with that contact's name, mobile and address. On success it broadcasts a cart refresh,
 * passes on the new card total, opens the colour-card list and finishes. The adapter and the load
 * callback share mResultList, so the list is cleared and refilled in place rather than replaced.
 */
package com.velvirex.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velvirex.buyer.R;
import com.velvirex.buyer.adapter.ChooseAddressListHolder;
import com.velvirex.buyer.entity.ColorCardReply;
import com.velvirex.buyer.entity.ContactMan;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.RequestResultUtil;
import com.velvirex.buyer.other.TipContants;
import com.velvirex.buyer.util.DataParse;
import com.velvirex.buyer.util.TWActivity;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import la.velvirex.baibulibrary.util.CheckNetUtil;

/**
 * 索取色卡：选择收货地址后提交色卡订单
 */
public class ChooseAddressActivity extends TWActivity {

    /**
     * Replies passed in by the caller under "color_card_intent_key"; read once in onCreate and
     * only iterated when an order is submitted.
     */
    private List<ColorCardReply> mList;
    /**
     * Handed to the adapter by reference and never reassigned, so the adapter sees every refill
     * after notifyDataSetChanged.
     */
    private List<ContactMan> mResultList = new ArrayList<ContactMan>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private ChooseAddressListHolder cAdapter;
    private View contentTipLayout;
    private TextView contentTipTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_address);
        mList = (List<ColorCardReply>) getIntent().getSerializableExtra("color_card_intent_key");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("选择收货地址");
        contentTipLayout = findViewById(R.id.content_tip_layout);
        contentTipTv = (TextView) findViewById(R.id.textViewTipContent);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(Contants.refreshColorScheme);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.result_recycler_view);
        // The click position indexes mResultList directly; this matches the rows because the
        // adapter draws from the same list.
        cAdapter = new ChooseAddressListHolder(mResultList, new ChooseAddressListHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                sumbitColorCardOrder(mResultList.get(position));
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(cAdapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestResult();
            }
        });
        // Calling setRefreshing(true) in code does not fire the refresh listener, so the first
        // load is started explicitly on the next line.
        swipeRefreshLayout.setRefreshing(true);
        requestResult();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like back; the event is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * null hides the tip panel; any text shows the panel with that message.
     */
    private void setTipContent(String tipContent) {
        contentTipLayout.setVisibility(tipContent == null ? View.GONE : View.VISIBLE);
        contentTipTv.setText(tipContent);
    }

    /**
     * Offline, the spinner is stopped and the method returns without touching the list, so the
     * contacts already shown stay visible.
     */
    private void requestResult() {
        if (!CheckNetUtil.isNetworkAvailable(this)) {
            toast(TipContants.network_disable);
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        HttpClientUtil.post(this, "https://shop.example/api/invoke?v=4.1&exec=b.listContact", new RequestParams(),
                new MyAsyncHttpResponseHandler(this, null) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);
                        String content = new String(responseBody);
                        // Only a success status code replaces the list; any other code leaves the
                        // current list and tip as they were.
                        if (getStatusCode(responseBody) == Contants.REQUEST_STATUS_CODE_SUCCESS) {
                            // Cleared and refilled in place so the adapter's reference stays
                            // valid; the entries come from the "contactList" array of the
                            // response.
                            mResultList.clear();
                            mResultList.addAll(new DataParse<ContactMan>(ContactMan.class).getDatas(content, "contactList"));
                            cAdapter.notifyDataSetChanged();
                            // An empty result shows the prompt to add an address in settings; a
                            // non-empty result hides the tip.
                            setTipContent(mResultList.size() == 0 ? "收货地址为空\n请在设置中新增收货地址" : null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        setTipContent(TipContants.network_or_server_disable);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish runs after both success and failure, so the spinner always
                        // stops here.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Called from a row tap with the chosen contact; the replies come from mList.
     */
    private void sumbitColorCardOrder(ContactMan contactMan) {
        if (!CheckNetUtil.isNetworkAvailable(this)) {
            toast(getString(R.string.network_disable));
            return;
        }
        // A set drops repeated reply ids. For example, replies with ids 7, 7 and 9 send only "7"
        // and "9" as rpid. Each id is turned into a string by concatenating it with "".
        Set<String> replyIds = new HashSet<String>();
        for (ColorCardReply ccReply : mList) {
            replyIds.add("" + ccReply.getReply().getReplyId());
        }
        RequestParams params = new RequestParams();
        params.put("postUser", contactMan.getContactUser());
        params.put("postMobile", contactMan.getContactMobile());
        params.put("postAddress", contactMan.getContactAddress());
        params.put("rpid", replyIds);
        HttpClientUtil.post(this, "https://market.example/api/invoke?v=4.1&exec=b.addCardOrder", params,
                new MyAsyncHttpResponseHandler(this, getString(R.string.data_sumbiting)) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);
                        String content = new String(responseBody);
                        if (getStatusCode(responseBody) == Contants.REQUEST_STATUS_CODE_SUCCESS) {
                            toast(getStatusMessage(content));
                            // "update_cart_list" is broadcast for any receiver that reloads the
                            // cart. The card total parsed from the response is then handed to
                            // FindbuActivity.sendBroadcastUpdateColorCardNum.
                            sendBroadcast(new Intent("update_cart_list"));
                            FindbuActivity.sendBroadcastUpdateColorCardNum(ChooseAddressActivity.this,
                                    RequestResultUtil.getCardTotal(content));
                            startActivity(new Intent(ChooseAddressActivity.this, ColorCardListActivity.class));
                            // Finishing removes the address picker from the back stack, so back
                            // from the colour-card list does not return here.
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        // A failure only shows a toast; the user stays on the list and can tap a
                        // contact again.
                        toast(TipContants.network_or_server_disable);
                    }
                });
    }
}
