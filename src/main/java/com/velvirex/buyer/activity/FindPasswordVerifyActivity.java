/*
 * Runs the forgotten-password reset by SMS code. The user enters a phone number and requests a
 * code, then submits the code with a new password, and the validation helpers gate both requests.
 * A Timer posts to a Handler each second to throttle the code button for 60 seconds. On exit the
 * remaining seconds and the exit time go to preferences, so the countdown resumes when the screen
 * reopens. A successful reset hands the phone number and password back to the caller with result
 * code 102.
 */
package com.velvirex.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.util.StringUtils;
import com.velvirex.buyer.util.TWActivity;
import com.velvirex.buyer.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import la.velvirex.baibulibrary.util.AnimUtil;
import la.velvirex.baibulibrary.util.PreferenceUtils;

import org.apache.http.Header;

public class FindPasswordVerifyActivity extends TWActivity {

    /**
     * Preference key for the moment the screen was left while a countdown was still running.
     */
    public static final String FIND_PASSWORD_MILLISER = "find_passwrod_milliser";
    /**
     * Preference key for how many countdown seconds were left at that moment.
     */
    public static final String FIND_PASSWORD_MILLISER_NUMBER = "find_passwrod_milliser_number";
    private EditText phoneNumberEditText;
    private EditText verifyCodeEditText;
    private EditText passwordEditText;

    private CardView recodeBtnLayout;
    private TextView recodeBtn;

    private CardView displayPswdBtnLayout;
    private TextView displayPswdBtn;

    private CardView sumbitBtn;

    // 判断新密码是否可见
    private boolean passwordStatus = false;

    /**
     * Timer driving the current countdown; each CountDown call replaces it with a new one.
     */
    private Timer timer;

    /**
     * Seconds left before another code may be requested; 60 is the idle value that
     * initializeSecond, the handler and backToPage all treat as "no countdown running".
     */
    private int second = 60;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password_verify);
        initialize();
        initView();
        initializeListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow also goes through backToPage so a running countdown is saved.
        if (item.getItemId() == android.R.id.home) {
            backToPage();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initialize() {
    }

    private void initView() {
        setTitle(R.string.find_pswd_title);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        phoneNumberEditText = (EditText) findViewById(R.id.et_find_password_phone);
        verifyCodeEditText = (EditText) findViewById(R.id.et_code);
        passwordEditText = (EditText) findViewById(R.id.et_passwd);

        recodeBtnLayout = (CardView) findViewById(R.id.bt_vercode_layout);
        recodeBtn = (TextView) findViewById(R.id.bt_vercode);

        displayPswdBtnLayout = (CardView) findViewById(R.id.bt_display_password_layout);
        displayPswdBtn = (TextView) findViewById(R.id.bt_display_password);

        sumbitBtn = (CardView) findViewById(R.id.bt_submit);

        // Must run after the button views are found, because resuming the countdown makes the
        // handler update recodeBtn.
        initializeSecond();
    }

    private void initializeListeners() {
        sumbitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findPasswordRequest();
            }
        });

        recodeBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestVeriCode();
            }
        });

        displayPswdBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the input type between visible and masked text and relabels the button,
                // then flips the flag so the next click does the opposite.
                if (!passwordStatus) {
                    passwordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    displayPswdBtn.setText("隐藏密码");
                } else {
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    displayPswdBtn.setText("显示密码");
                }
                passwordStatus = !passwordStatus;
            }
        });
    }

    private void initializeSecond() {
        // Example: 45 seconds were saved and the screen was left 20 seconds ago, so distance is 20
        // and second becomes 25, and the countdown resumes. With nothing saved, oldTime defaults
        // to now and oldSecond to 60, so second stays 60 and no countdown starts.
        int oldSecond = PreferenceUtils.getPrefInt(this, FIND_PASSWORD_MILLISER_NUMBER, 60);
        long currentTime = System.currentTimeMillis();
        long oldTime = PreferenceUtils.getPrefLong(this, FIND_PASSWORD_MILLISER, currentTime);
        // Integer division drops partial seconds; if 50 seconds passed on a saved 45, second is -5
        // and is reset to idle below.
        int distance = (int) ((currentTime - oldTime) / 1000);
        second = oldSecond - distance;
        if (second <= 0 || second == 60) {
            second = 60;
        } else {
            CountDown();
        }
    }

    private void requestVeriCode() {
        String phoneNumber = phoneNumberEditText.getText().toString();
        // isPhoneNumber already shows the error and shakes the field, so a failed check just sends
        // nothing.
        if (isPhoneNumber(phoneNumber)) {
            RequestParams params = new RequestParams();
            params.put("m", phoneNumber);
            HttpClientUtil.post("https://shop.example/api/invoke?v=4.1&exec=b.findPwdSms", params,
                    new MyAsyncHttpResponseHandler(this, "请求中...") {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            super.onSuccess(statusCode, headers, responseBody);
                            // The countdown only starts once the server reports success, so a
                            // rejected request leaves the button usable.
                            if (getStatusCode(responseBody) == Contants.REQUEST_STATUS_CODE_SUCCESS) {
                                toast("验证码已发送，请查看手机短信");
                                // 启动定时监听
                                CountDown();
                            }
                        }
                    });
        }
    }


    private void findPasswordRequest() {
        final String phoneNumber = phoneNumberEditText.getText().toString();
        final String verifyNumber = verifyCodeEditText.getText().toString();
        final String password = passwordEditText.getText().toString();

        // The && short-circuits, so code and password errors only appear once the phone number
        // passes.
        if (isPhoneNumber(phoneNumber) && isComplete(verifyNumber, password)) {
            RequestParams params = new RequestParams();
            params.put("c", phoneNumber);
            params.put("pwd", password);
            params.put("rc", verifyNumber);
            HttpClientUtil.post("https://shop.example/api/invoke?v=4.1&exec=b.findPwd", params, new MyAsyncHttpResponseHandler(this, "正在找回密码...") {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);
                    if (getStatusCode(responseBody) == Contants.REQUEST_STATUS_CODE_SUCCESS) {
                        ToastUtil.showToastShort(FindPasswordVerifyActivity.this, "成功重设密码！");
                        // The caller receives the phone number and new password under these extras
                        // together with result code 102.
                        Intent intent = new Intent();
                        intent.putExtra("register_success_username", phoneNumber);
                        intent.putExtra("register_success_password", password);
                        setResult(102, intent);
                        backToPage();
                    }
                }
            });
        }
    }

    private boolean isPhoneNumber(String phoneNumber) {
        if (StringUtils.isEmpty(phoneNumber)) {
            showAppMsgAlert("请填写手机号码");
            AnimUtil.shake(this, phoneNumberEditText);
            return false;
        } else if (!StringUtils.isMobileNO(phoneNumber)) {
            showAppMsgAlert("手机号码格式不对");
            AnimUtil.shake(this, phoneNumberEditText);
            return false;
        }
        return true;
    }

    private boolean isComplete(String verifyNumber, String password) {
        if (StringUtils.isEmpty(verifyNumber)) {
            showAppMsgAlert("请填写手机验证码");
            AnimUtil.shake(this, verifyCodeEditText);
            return false;
        } else if (StringUtils.isEmpty(password)) {
            showAppMsgAlert("请填写新密码");
            AnimUtil.shake(this, passwordEditText);
            return false;
        } else if (password.length() < 6) {
            showAppMsgAlert("密码长度必须大于或等于6");
            AnimUtil.shake(this, passwordEditText);
            return false;
        } else if (!StringUtils.isCorrectPassword(password)) {
            showAppMsgAlert("仅允许输入字母或数字");
            AnimUtil.shake(this, passwordEditText);
            return false;
        }
        return true;
    }

    private void showAppMsgAlert(String tip) {
        toastError(tip);
    }

    // 定义一个计时
    final Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A positive count keeps the button disabled and greyed with the remaining time. Zero
            // or below resets second to 60, re-enables the button and stops the timer.
            if (msg.what > 0) {
                recodeBtnLayout.setEnabled(false);
                recodeBtn.setText("请稍候(" + msg.what + "s)");
                recodeBtnLayout.setCardBackgroundColor(getResources().getColor(R.color.text_sub));
            } else {
                second = 60;
                recodeBtn.setText("获取验证码 ");
                recodeBtnLayout.setEnabled(true);
                recodeBtnLayout.setCardBackgroundColor(getResources().getColor(R.color.app_primary_color));
                if (timer != null) {
                    timer.cancel();
                }
            }
        }
    };

    /**
     * Ticks first after 100 ms and then every second, decrementing second on the timer thread.
     * Starting from 60, the first message shows 59 and the 60th message (value 0) ends the
     * countdown.
     */
    private void CountDown() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                second--;
                myHandler.sendEmptyMessage(second);
            }
        }, 100, 1000);
    }

    /**
     * Saves state only while a countdown is running, recording the current time and the remaining
     * seconds so initializeSecond can subtract the time spent away.
     */
    public void backToPage() {
        onBackPressed();
        if (second != 60) {
            PreferenceUtils.setSettingLong(this, FIND_PASSWORD_MILLISER, System.currentTimeMillis());
            PreferenceUtils.setPrefInt(this, FIND_PASSWORD_MILLISER_NUMBER, second);
        }
    }


    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        boolean result;
        // The back key is consumed and routed through backToPage so the countdown state is stored
        // before leaving.
        if (i == KeyEvent.KEYCODE_BACK) {
            result = true;
            backToPage();
        } else {
            result = super.onKeyDown(i, keyEvent);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so no more ticks reach the handler after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
