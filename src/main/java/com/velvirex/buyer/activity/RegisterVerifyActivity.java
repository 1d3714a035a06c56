/*
 * Drives phone-number registration. The user requests an SMS code, then submits phone, code,
 * password and nickname, and on success the phone and password go back to the caller through
 * setResult with REGISTER_SUCCESS_CODE. A resend countdown runs on a Timer thread that decrements
 * second once a second and posts it to myHandler, which updates the button on the main thread and
 * resets everything at zero. If the page is left during a countdown, backToPage stores the
 * remaining seconds and the current time in preferences, and initializeSecond subtracts the
 * elapsed time on the next open so the countdown resumes rather than restarting. Input is
 * validated before every request, and the field at fault is shaken.
 */
package com.velvirex.buyer.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.util.SharedPreferencesUtil;
import com.velvirex.buyer.util.StringUtils;
import com.velvirex.buyer.util.TWActivity;
import com.velvirex.buyer.util.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.Timer;
import java.util.TimerTask;

import la.velvirex.baibulibrary.http.HttpContants;
import la.velvirex.baibulibrary.util.AnimUtil;
import la.velvirex.baibulibrary.util.PreferenceUtils;

import org.apache.http.Header;

public class RegisterVerifyActivity extends TWActivity {

    /**
     * Preference key for the wall-clock time in milliseconds when the countdown was saved;
     * REGISTER_MILLISER_NUMBER below holds the seconds that were left at that moment.
     */
    public static final String REGISTER_MILLISER = "register_milliser";
    public static final String REGISTER_MILLISER_NUMBER = "register_milliser_number";
    public static final String REGISTER_SUCCESS_USERNAME = "register_success_username";
    public static final String REGISTER_SUCCESS_PASSWORD = "register_success_password";
    /**
     * Result code for setResult after a successful registration; the caller reads the
     * REGISTER_SUCCESS_USERNAME and REGISTER_SUCCESS_PASSWORD extras from the returned intent.
     */
    public static final int REGISTER_SUCCESS_CODE = 102;
    /**
     * Also acts as a marker: hasRegistered compares its tip with this exact string to decide
     * whether confirming the dialog leaves the page.
     */
    private static final String hasRegistered = "该号码已注册！";

    private MaterialEditText phoneNumberEditText, verifyCodeEditText,
            passwordEditText, nickEditText;
    private CardView recodeBtnLayout;
    private CardView displayPswdBtnlayout;
    private TextView displayPswdBtn, recodeBtn;
    private CardView sumbitBtn;

    private boolean passwordStatus = false;
    private Timer timer;
    /**
     * Seconds left in the resend countdown. The value 60 means no countdown is running, and both
     * backToPage and initializeSecond rely on that meaning.
     */
    private int second = 60;

    /**
     * Created on the main thread, so messages sent from the Timer thread are handled here and may
     * safely touch views; msg.what carries the remaining seconds.
     */
    final Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A positive value keeps the button disabled and grey with the seconds shown. Zero or
            // below resets second to 60, restores the button colour and text, and cancels the
            // timer, which ends the countdown.
            if (msg.what > 0) {
                recodeBtnLayout.setEnabled(false);
                recodeBtn.setText("请稍候(" + msg.what + "s)");
                recodeBtnLayout.setCardBackgroundColor(getResources().getColor(R.color.text_sub));
            } else {
                second = 60;
                recodeBtn.setText("获取验证码");
                recodeBtnLayout.setCardBackgroundColor(getResources().getColor(R.color.app_primary_color));
                recodeBtnLayout.setEnabled(true);
                if (timer != null) {
                    timer.cancel();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_verify);
        initialize();
        initView();
        initializeListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            backToPage();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initialize() {

    }

    private void initView() {
        setTitle(R.string.register_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        phoneNumberEditText = (MaterialEditText) findViewById(R.id.et_register_phone);
        verifyCodeEditText = (MaterialEditText) findViewById(R.id.et_code);
        passwordEditText = (MaterialEditText) findViewById(R.id.et_passwd);
        nickEditText = (MaterialEditText) findViewById(R.id.et_nick);
        recodeBtnLayout = (CardView) findViewById(R.id.bt_vercode_layout);
        recodeBtn = (TextView) findViewById(R.id.bt_vercode);

        displayPswdBtnlayout = (CardView) findViewById(R.id.bt_display_password_layout);
        displayPswdBtn = (TextView) findViewById(R.id.bt_display_password);

        sumbitBtn = (CardView) findViewById(R.id.bt_submit);

        // Must run after the views are bound, because a resumed countdown posts its first tick
        // immediately and that tick updates recodeBtn.
        initializeSecond();
    }

    private void initializeListeners() {

        sumbitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                register();
            }
        });
        recodeBtnLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                requestVeriCode();
            }
        });
        displayPswdBtnlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // passwordStatus false means the password is currently hidden. The flag is flipped
                // after each click, so the input type and the button label alternate together.
                if (!passwordStatus) {
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    displayPswdBtn.setText("隐藏密码");
                } else {
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    displayPswdBtn.setText("显示密码");
                }
                passwordStatus = !passwordStatus;
            }
        });
    }

    /**
     * For example, if 45 seconds were saved and the page reopens 10 s later, distance is 10 and
     * the countdown resumes at 35. If it reopens after 70 s, the result is -25 and second falls
     * back to 60. When nothing was saved, oldTime defaults to now and oldSecond to 60, which gives
     * 60 and no countdown.
     */
    private void initializeSecond() {
        int oldSecond = PreferenceUtils.getPrefInt(this, REGISTER_MILLISER_NUMBER, 60);
        long currentTime = System.currentTimeMillis();
        long oldTime = PreferenceUtils.getPrefLong(this, REGISTER_MILLISER, currentTime);
        int distance = (int) ((currentTime - oldTime) / 1000);
        second = oldSecond - distance;
        // A result of exactly 60 is excluded because that value stands for an idle countdown.
        if (second > 0 && second != 60) {
            CountDown();
        } else {
            second = 60;
        }
    }

    /**
     * 获取验证码
     */
    private void requestVeriCode() {
        String phoneNumber = phoneNumberEditText.getText().toString();
        // isPhoneNumber shows its own message and shake, so a failed check simply sends no
        // request.
        if (isPhoneNumber(phoneNumber)) {
            RequestParams params = new RequestParams();
            params.put("m", phoneNumber);
            HttpClientUtil.post("https://api.example/api/invoke?v=4.1&exec=b.registerSms", params,
                    new MyAsyncHttpResponseHandler(this, "发送验证中...") {

                        @Override
                        public void onSuccess(int httpStatus, Header[] headers,
                                byte[] body) {
                            super.onSuccess(httpStatus, headers, body);
                            int statusCode = getStatusCode(body);
                            // Only the success status starts the countdown. The already-registered
                            // status opens a dialog that leaves the page on confirm, and any other
                            // status gets no handling here beyond the base handler.
                            if (statusCode == Contants.REQUEST_STATUS_CODE_SUCCESS) {
                                RegisterVerifyActivity.this.toast("成功发送验证码，请查收！");
                                CountDown();
                            } else if (statusCode == HttpContants.STATUS_HAS_REGISTERED) {
                                hasRegistered(hasRegistered);
                            }
                        }
                    }
            );
        }
    }

    /**
     * 注册
     */
    private void register() {
        final String phoneNumber = phoneNumberEditText.getText().toString();
        String verifyNumber = verifyCodeEditText.getText().toString();
        final String password = passwordEditText.getText().toString();
        String nick = nickEditText.getText().toString();
        // The && short-circuits, so only the first invalid field is reported and shaken.
        if (isPhoneNumber(phoneNumber)
                && isComplete(verifyNumber, password, nick)) {
            SharedPreferencesUtil util = new SharedPreferencesUtil(this);
            // The client id is read from shared preferences and sent as "cid" along with the
            // account fields.
            String clientId = util.read(Contants.VELVIREX_CLIENT_ID);
            RequestParams params = new RequestParams();
            params.put("c", phoneNumber);
            params.put("pwd", password);
            params.put("n", nick);
            params.put("rc", verifyNumber);
            params.put("cid", clientId);
            HttpClientUtil.post("https://api.example/api/invoke?v=4.1&exec=b.registerAccount", params, new MyAsyncHttpResponseHandler(this, "正在注册...") {

                        @Override
                        public void onSuccess(int httpStatus, Header[] headers,
                                byte[] body) {
                            super.onSuccess(httpStatus, headers, body);
                            int statusCode = getStatusCode(body);
                            if (statusCode == Contants.REQUEST_STATUS_CODE_SUCCESS) {
                                ToastUtil.showToastShort(RegisterVerifyActivity.this, "成功注册！");
                                Intent intent = new Intent();
                                intent.putExtra(REGISTER_SUCCESS_USERNAME, phoneNumber);
                                intent.putExtra(REGISTER_SUCCESS_PASSWORD, password);
                                // The result is set before backToPage finishes the page, so the
                                // caller receives the credentials.
                                setResult(REGISTER_SUCCESS_CODE, intent);
                                backToPage();
                            }
                        }
                    }
            );
        }
    }

    /**
     * 判断是否是手机号码
     */
    private boolean isPhoneNumber(String phoneNumber) {
        boolean result = false;
        if (StringUtils.isEmpty(phoneNumber)) {
            showAppMsgAlert("请填写手机号码");
            AnimUtil.shake(this, phoneNumberEditText);
        } else if (!StringUtils.isMobileNO(phoneNumber)) {
            showAppMsgAlert("手机号码格式不对");
            AnimUtil.shake(this, phoneNumberEditText);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Checks run in a fixed order: code, password present, password length of at least 6,
     * isCorrectPassword, then nickname. The method returns true only when every check passes.
     */
    private boolean isComplete(String verifyNumber, String password,
                               String nickName) {
        boolean result = false;
        if (StringUtils.isEmpty(verifyNumber)) {
            showAppMsgAlert("请填写手机验证码");
            AnimUtil.shake(this, verifyCodeEditText);
        } else if (StringUtils.isEmpty(password)) {
            showAppMsgAlert("请填写密码");
            AnimUtil.shake(this, passwordEditText);
        } else if (password.length() < 6) {
            showAppMsgAlert("密码长度必须大于或等于6");
            AnimUtil.shake(this, passwordEditText);
        } else if (!StringUtils.isCorrectPassword(password)) {
            showAppMsgAlert("仅允许输入字母或数字");
            AnimUtil.shake(this, passwordEditText);
        } else if (StringUtils.isEmpty(nickName)) {
            showAppMsgAlert("请填写昵称");
            AnimUtil.shake(this, nickEditText);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * The task runs with no delay and a 1000 ms period, so the first tick fires at once and takes
     * second from 60 to 59. It runs on the Timer's own thread and touches no views itself; the
     * handler does that.
     */
    private void CountDown() {
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                second--;
                myHandler.sendEmptyMessage(second);
            }

        }, 0, 1000);
    }

    /**
     * Countdown state is stored only while second differs from 60. For example, leaving with 42
     * seconds left saves 42 and the current time for initializeSecond to use on the next open.
     */
    public void backToPage() {
        onBackPressed();
        if (second != 60) {
            PreferenceUtils.setSettingLong(RegisterVerifyActivity.this,
                    REGISTER_MILLISER, System.currentTimeMillis());
            PreferenceUtils.setPrefInt(RegisterVerifyActivity.this,
                    REGISTER_MILLISER_NUMBER, second);
        }
    }

    private void showAppMsgAlert(String tip) {
        toastError(tip);
    }

    @Override
    protected void onDestroy() {
        // Stops further ticks from being posted to myHandler after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The back key is routed through backToPage so the countdown state is saved, and returning
        // true consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToPage();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Shows a modal message with an OK button and falls back to a generic error text when tip is
     * null. The final copy tips is needed by the inner listener, and only the hasRegistered text
     * makes OK leave the page.
     */
    private void hasRegistered(String tip) {

        if (null == tip) {
            tip = "发生异常!";
        }
        final String tips = tip;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(tip);

        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (hasRegistered.equals(tips)) {
                            onBackPressed();
                        }
                    }
                });
        Dialog updateDialog = builder.create();
        updateDialog.show();
    }

}
