/*
 * Collects a contact name, mobile number and delivery address from three input rows and posts them
 * as a new contact. Submission runs validation first, then a network check, then the POST. A
 * success status clears the pending-edit flag, leaves the screen and broadcasts the parsed contact
 * within the app's package. The home button and the hardware back key both consult the
 * isModifyEditable flag inherited from TWActivity, and show a discard-confirmation dialog while it
 * is set.
 */
package com.velvirex.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.velvirex.buyer.R;
import com.velvirex.buyer.entity.ContactMan;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.MyAlertDialog;
import com.velvirex.buyer.other.TipContants;
import com.velvirex.buyer.util.DataParse;
import com.velvirex.buyer.util.TWActivity;
import com.velvirex.buyer.view.DescribeItemViewLayout;
import com.loopj.android.http.RequestParams;

import la.velvirex.baibulibrary.util.AnimUtil;
import la.velvirex.baibulibrary.util.CheckNetUtil;
import la.velvirex.baibulibrary.util.StringUtils;

import org.apache.http.Header;

public class AddAddressActivity extends TWActivity {
    private DescribeItemViewLayout nameInfoLayout;
    private DescribeItemViewLayout phoneInfoLayout;
    private DescribeItemViewLayout addressInfoLayout;
    private CardView sumbitBtn;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must contain nameLayout, phoneLayout, addressLayout and bt_submit, or the
        // lookups in initializeViews return null and the calls that follow them throw.
        setContentView(R.layout.activity_sumbit_color_card);
        initialize();
        initializeViews();
        // Must run after initializeViews, because it attaches the click listener to the sumbitBtn
        // that initializeViews looks up.
        initializeListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the action-bar up arrow is intercepted; super is still called for every item and
        // its result is returned.
        if (item.getItemId() == android.R.id.home) {
            if (isModifyEditable) {
                noEditFinishDialog();
            } else {
                onBackPressed();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void initialize()
    {}

    private void initializeViews()
    {
        setTitle("填写地址");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        nameInfoLayout = (DescribeItemViewLayout) findViewById(R.id.nameLayout);
        phoneInfoLayout = (DescribeItemViewLayout) findViewById(R.id.phoneLayout);
        addressInfoLayout = (DescribeItemViewLayout) findViewById(R.id.addressLayout);
        setTextChange(nameInfoLayout.getEditText(), phoneInfoLayout.getEditText(), addressInfoLayout.getEditText());
        sumbitBtn = (CardView) findViewById(R.id.bt_submit);
    }

    private void initializeListeners()
    {
        sumbitBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                sumbitColorCardOrder();
            }
        });
    }

    private void sumbitColorCardOrder()
    {
        String nameInfo = nameInfoLayout.getText();
        String phoneInfo = phoneInfoLayout.getText();
        String addressInfo = addressInfoLayout.getText();

        // isFull shows its own toast and shake, so a false result simply drops the submission
        // here.
        if (isFull(nameInfo, phoneInfo, addressInfo)) {
            // Checked before the params are built, so an offline device gets a toast and no
            // request is sent.
            if (!CheckNetUtil.isNetworkAvailable(this)) {
                toast(getString(R.string.network_disable));
            } else {
                RequestParams params = new RequestParams();
                params.put("contactUser", nameInfo);
                params.put("contactMobile", phoneInfo);
                params.put("contactAddress", addressInfo);
                // The three fields travel as the contactUser, contactMobile and contactAddress
                // form params, and the handler is given the submitting message string.
                HttpClientUtil.post(this, "https://shop.example/api/invoke?v=4.1&exec=b.addContact", params, new MyAsyncHttpResponseHandler(this, getString(R.string.data_sumbiting))
                {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] bytes)
                    {
                        super.onSuccess(statusCode, headers, bytes);
                        String reqData = new String(bytes);
                        // Its return value is not used; the success test below reads the status
                        // again from the raw bytes.
                        getStatusMessage(reqData);//解析status与message
                        if (getStatusCode(bytes) == Contants.REQUEST_STATUS_CODE_SUCCESS) {
                            // Cleared first, so the back handling in this class no longer treats
                            // the form as having unsaved edits.
                            AddAddressActivity.this.setModifyEditable(false);
                            AddAddressActivity.this.onBackPressed();
                            // Only a success status reaches this line; any other status leaves the
                            // form open with its contents.
                            seccessOrder(reqData);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable)
                    {
                        super.onFailure(statusCode, headers, bytes, throwable);
                        // Any transport or HTTP failure shows the same generic tip, whatever the
                        // statusCode or body.
                        AddAddressActivity.this.toast(TipContants.network_or_server_disable);
                    }

                    private void seccessOrder(String reqData)
                    {
                        // Parses the "contact" object of the response into a ContactMan, which
                        // becomes the broadcast's extra.
                        ContactMan contactMan = (ContactMan) new DataParse<>(ContactMan.class).getData(reqData, "contact");
                        Intent addressIntent = new Intent("update_address_list");
                        // setPackage limits delivery of the broadcast to receivers in this app's
                        // own package.
                        addressIntent.setPackage(AddAddressActivity.this.getPackageName());
                        addressIntent.putExtra("add_last_contact_key",contactMan);
                        AddAddressActivity.this.sendBroadcast(addressIntent);
                    }
                });
            }
        }
    }

    /**
     * Checks name, then mobile, then address, and reports only the first empty one. For example,
     * an empty mobile and an empty address give only the mobile toast and shake. Returns true only
     * when all three are non-empty.
     */
    private boolean isFull(String name, String mobile, String address)
    {
        boolean isAllFull = false;
        if (StringUtils.isEmpty(name)) {
            toast("姓名不能为空！");
            AnimUtil.shake(this, nameInfoLayout.getEditText());
        } else if(StringUtils.isEmpty(mobile)) {
            toast("手机不能为空！");
            AnimUtil.shake(this, phoneInfoLayout.getEditText());
        } else if (StringUtils.isEmpty(address)) {
            toast("收货地址不能为空！");
            AnimUtil.shake(this, addressInfoLayout.getEditText());
        } else
        {
            isAllFull=true;
        }
        return isAllFull;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean isDown = false;
        // Only the back key is intercepted. While edits are pending it returns true, so the
        // default back action is consumed and the dialog decides what happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isModifyEditable) {
                noEditFinishDialog();
                isDown = true;
            } else {
                isDown = super.onKeyDown(keyCode, event);
            }
        } else {
            isDown = super.onKeyDown(keyCode, event);
        }
        return isDown;
    }

    private void noEditFinishDialog()
    {
        MyAlertDialog.getNoFinishDialog(this, new MyAlertDialog.AlertClickListener()
        {
            @Override
            public void cancel()
            {
            }

            @Override
            public void confirm()
            {
                // Calls onBackPressed directly, which bypasses onKeyDown, so the screen closes
                // without prompting again.
                onBackPressed();
            }
        });
    }
}
