/*
 * First step of password recovery: it checks the entered mobile number, asks the server to send a
 * recovery SMS, and on success opens the verification screen with that number. When that screen
 * returns REGISTER_SUCCESS_CODE with a username extra, this activity passes the same intent to its
 * own caller and closes.
 */
package com.velvirex.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velvirex.buyer.R;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.util.StringUtils;
import com.velvirex.buyer.util.TWActivity;
import com.loopj.android.http.RequestParams;

import la.velvirex.baibulibrary.util.AnimUtil;

import org.apache.http.Header;

public class ForgetPasswordActivity extends TWActivity {

    /**
     * Extra keys: the phone number sent to the verification screen, and the username that comes
     * back on success.
     */
    public static final String REGISTER_PHONE_CODE = "register_phone_code";
    public static final String REGISTER_SUCCESS_USERNAME = "register_success_username";

    /**
     * Result code expected from the verification screen and passed on unchanged to this activity's
     * caller.
     */
    public static final int REGISTER_SUCCESS_CODE = 102;

    private EditText phoneNumberEditText;
    private Button nextStepBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_bind);
        initView();
        initializeListeners();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        setTitle("找回密码");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        phoneNumberEditText = (EditText) findViewById(R.id.et_mobile_num);
        nextStepBtn = (Button) findViewById(R.id.bt_next);
    }

    private void initializeListeners() {
        nextStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVeriCode();
            }
        });
    }

    private void requestVeriCode() {
        final String phoneNumber = phoneNumberEditText.getText().toString();
        // The SMS request is sent only after isComplete accepts the number; invalid input gets a
        // message and a shake instead.
        if (isComplete(phoneNumber)) {
            RequestParams params = new RequestParams();
            params.put("m", phoneNumber);
            HttpClientUtil.post("https://shop.example/api/invoke?v=4.1&exec=b.findPwdSms", params, new MyAsyncHttpResponseHandler(ForgetPasswordActivity.this, "请求中...") {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);
                    int code = getStatusCode(responseBody);
                    // Only a success code moves on to verification; other codes stay on this
                    // screen.
                    if (code == Contants.REQUEST_STATUS_CODE_SUCCESS) {
                        verifyPhone();
                    }
                }
            });
        }
    }

    /**
     * An empty field and a number that is not a valid mobile number get different messages, and
     * both shake the field; true only when both checks pass.
     */
    private boolean isComplete(String phoneNumber) {
        boolean flag = false;
        if (StringUtils.isEmpty(phoneNumber)) {
            showAppMsgAlert("请填写手机号码");
            AnimUtil.shake(this, phoneNumberEditText);
        } else if (!StringUtils.isMobileNO(phoneNumber)) {
            showAppMsgAlert("请填写正确的手机号码");
            AnimUtil.shake(this, phoneNumberEditText);
        } else {
            flag = true;
        }
        return flag;
    }

    private void verifyPhone() {
        // The field is read again when the response arrives, so the number passed on is whatever
        // the field holds at that moment.
        String phoneCode = phoneNumberEditText.getText().toString();
        Intent intent = new Intent(this, FindPasswordVerifyActivity.class);
        intent.putExtra(REGISTER_PHONE_CODE, phoneCode);
        startActivityForResult(intent, 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than REGISTER_SUCCESS_CODE with the username extra leaves this screen
        // open so the user can try again.
        if (resultCode == REGISTER_SUCCESS_CODE && data.hasExtra(REGISTER_SUCCESS_USERNAME)) {
            setResult(REGISTER_SUCCESS_CODE, data);
            onBackPressed();
        }
    }

    private void showAppMsgAlert(String tip) {
        toastError(tip);
    }
}
