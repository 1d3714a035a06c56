/*
 * Edits one delivery contact passed in the intent. It shows name, phone and address in editable
 * rows, validates them and posts the update with the contact id. On success it leaves the screen
 * and broadcasts the contact returned by the server together with the list position it arrived
 * with. While the inherited isModifyEditable flag is set, back and the up button ask for
 * confirmation before discarding edits.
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
import com.velvirex.buyer.util.DataParse;
import com.velvirex.buyer.util.TWActivity;
import com.velvirex.buyer.view.DescribeItemViewLayout;
import com.loopj.android.http.RequestParams;

import la.velvirex.baibulibrary.util.AnimUtil;
import la.velvirex.baibulibrary.util.CheckNetUtil;
import la.velvirex.baibulibrary.util.StringUtils;

import org.apache.http.Header;

/**
 * 修改收货人信息
 */
public class ModifyAddressActivity extends TWActivity {
    /**
     * Key for the Serializable ContactMan extra. Without it the screen closes during onCreate.
     */
    public static final String INTENT_KEY_CONTACT_MAN = "intent_key_contact_man";
    /**
     * Key for the contact's position in the caller's list. It defaults to 0 and is echoed back
     * unchanged in the update broadcast.
     */
    public static final String INTENT_KEY_CONTACT_MAN_POSITION = "intent_key_contact_man_position";

    private DescribeItemViewLayout nameInfoLayout;
    private DescribeItemViewLayout phoneInfoLayout;
    private DescribeItemViewLayout addressInfoLayout;
    private CardView sumbitBtn;

    public ContactMan mContactMan;
    public int mPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sumbit_color_card);
        initialize();
        // 没有收货地址时已关闭界面
        if (mContactMan == null) {
            // Returning here skips view and listener setup, so those fields stay null for this
            // instance.
            return;
        }
        initializeViews();
        initializeListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up with pending edits shows the confirmation dialog. The event is passed to super either
        // way.
        if ( item.getItemId() == android.R.id.home){
            if(isModifyEditable)
                noEditFinishDialog();
            else
                onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    private void initialize() {
        if (getIntent().hasExtra(INTENT_KEY_CONTACT_MAN)) {
            mContactMan = (ContactMan) getIntent().getSerializableExtra(INTENT_KEY_CONTACT_MAN);
            mPosition = getIntent().getIntExtra(INTENT_KEY_CONTACT_MAN_POSITION, 0);
        } else {
            toast("请传递收货地址");
            // Called during onCreate. onCreate then returns early because mContactMan is still
            // null.
            onBackPressed();
        }
    }

    @SuppressWarnings("deprecation")
    private void initializeViews() {
        setTitle("修改收货地址");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nameInfoLayout = (DescribeItemViewLayout) findViewById(R.id.nameLayout);
        phoneInfoLayout = (DescribeItemViewLayout) findViewById(R.id.phoneLayout);
        addressInfoLayout = (DescribeItemViewLayout) findViewById(R.id.addressLayout);
        nameInfoLayout.setText(mContactMan.getContactUser());
        phoneInfoLayout.setText(mContactMan.getContactMobile());
        addressInfoLayout.setText(mContactMan.getContactAddress());

        // All three edit fields go to the inherited setTextChange. The inherited isModifyEditable
        // flag checked on back is cleared here only after a successful save.
        setTextChange(nameInfoLayout.getEditText(), phoneInfoLayout.getEditText(), addressInfoLayout.getEditText());

        sumbitBtn = (CardView) findViewById(R.id.bt_submit);
    }


    private void initializeListeners() {
        sumbitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sumbitColorCardOrder();
            }
        });
    }

    private void sumbitColorCardOrder() {
        final String nameInfo = nameInfoLayout.getText();
        final String phoneInfo = phoneInfoLayout.getText();
        final String addressInfo = addressInfoLayout.getText();

        if (!isFull(nameInfo, phoneInfo, addressInfo))
            return;

        if (!CheckNetUtil.isNetworkAvailable(this)) {
            toast(getString(R.string.network_disable));
            return;
        }

        RequestParams params = new RequestParams();
        // The id is sent as a string by concatenation, so id 17 becomes "17".
        params.put("contactId", "" + mContactMan.getId());
        params.put("contactUser", nameInfo);
        params.put("contactMobile", phoneInfo);
        params.put("contactAddress", addressInfo);

        // Unlike the login screens, this handler is given a loading message string instead of
        // null.
        HttpClientUtil.post(this, "https://shop.example/api/invoke?v=4.1&exec=b.updateContact", params, new MyAsyncHttpResponseHandler(this, getString(R.string.data_sumbiting)) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                String statusMsg = new String(responseBody);
                getStatusMessage(statusMsg);

                // Only the application success status leaves the screen. Any other status keeps
                // the screen and the typed values.
                if(getStatusCode(responseBody) == Contants.REQUEST_STATUS_CODE_SUCCESS) {
                    //修改成功
                    ModifyAddressActivity.this.setModifyEditable(false);
                    // The flag is cleared before leaving, so pending-edit handling no longer
                    // applies on the way out.
                    ModifyAddressActivity.this.onBackPressed();

                    // The contact is parsed from the "contact" field of the response, so the
                    // broadcast carries the server's values rather than the typed ones.
                    ContactMan target = new DataParse<ContactMan>(ContactMan.class).getData(statusMsg, "contact");
                    //发送广播更新地址列表
                    Intent intent = new Intent("update_address_list");
                    // setPackage limits delivery to receivers inside this app.
                    intent.setPackage(ModifyAddressActivity.this.getPackageName());
                    intent.putExtra("update_contact_key", target);
                    // Sends mPosition exactly as received, so the receiver gets the same index the
                    // caller supplied.
                    intent.putExtra(INTENT_KEY_CONTACT_MAN_POSITION, ModifyAddressActivity.this.mPosition);
                    ModifyAddressActivity.this.sendBroadcast(intent);

                }
            }

        });
    }


    /**
     * Checks name, then mobile, then address, and stops at the first empty one, shaking its field.
     * For example, a filled name with an empty mobile reports only the mobile message.
     */
    private boolean isFull(String name, String mobile, String address) {
        boolean isFull = true;

        if (StringUtils.isEmpty(name)) {
            toast("姓名不能为空！");
            AnimUtil.shake(this, nameInfoLayout.getEditText());
            isFull = false;
        } else if (StringUtils.isEmpty(mobile)) {
            toast("手机不能为空！");
            AnimUtil.shake(this, phoneInfoLayout.getEditText());
            isFull = false;
        } else if (StringUtils.isEmpty(address)) {
            toast("收货地址不能为空！");
            AnimUtil.shake(this, addressInfoLayout.getEditText());
            isFull = false;
        }
        return isFull;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With pending edits, back is consumed and the dialog shown. Otherwise default
            // handling runs.
            if(isModifyEditable){
                noEditFinishDialog();
                return true;
            }else
                return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void noEditFinishDialog(){
        // Cancel does nothing, keeping the screen and the edits. Confirm leaves through
        // onBackPressed.
        MyAlertDialog.getNoFinishDialog(this,new MyAlertDialog.AlertClickListener() {
            @Override
            public void cancel() {
            }

            @Override
            public void confirm() {
                ModifyAddressActivity.this.onBackPressed();
            }
        });
    }

}
