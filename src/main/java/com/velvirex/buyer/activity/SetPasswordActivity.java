/*
 * Changes the account password. The toolbar submit action reads the three fields, isFull validates
 * them in a fixed order, and a valid form posts the old password, the new password and the stored
 * buyer id. On a success code the new password is saved to preferences, the chat login is repeated
 * with it when a buyer id is stored, and the screen closes.
 */
package com.velvirex.buyer.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.velvirex.buyer.R;
import com.velvirex.buyer.chat.BuyerHuanXinUtil;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.util.StringUtils;
import com.velvirex.buyer.util.TWActivity;
import com.loopj.android.http.RequestParams;

import la.velvirex.baibulibrary.util.AnimUtil;
import la.velvirex.baibulibrary.util.PreferenceUtils;
import la.velvirex.baibulibrary.view.InfoLinearLayout;

import org.apache.http.Header;

public class SetPasswordActivity extends TWActivity implements View.OnClickListener{

    private InfoLinearLayout oldPswd;

    private InfoLinearLayout newPswd;

    private InfoLinearLayout newPswd2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        initialize();
        initializeViews();
        initializeListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item has no id, so onOptionsItemSelected recognises it by its title.
        menu.add("提交").setTitle("提交").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        CharSequence charSequence=  item.getTitle();

        if("提交".equals(charSequence)){
            //提交
            sumbit();
            // Returning true consumes the submit so it is not passed to the superclass.
            return true;
        }

        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);

    }

    private void initialize(){

    }

    private void initializeViews(){
        // toolbar
        setTitle("修改密码");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        oldPswd = (InfoLinearLayout)findViewById(R.id.old_pswd);
        newPswd = (InfoLinearLayout)findViewById(R.id.new_pswd);
        newPswd2 = (InfoLinearLayout)findViewById(R.id.new_pswd_2);
    }

    private void initializeListeners(){

    }

    @Override
    public void onClick(View v) {

    }

    private void sumbit(){

        String oPswdStr, newPswdStr;

        // Final so the response handler can store and reuse the new password after the request
        // finishes.
        final String pswdStr;

        oPswdStr = oldPswd.getText();

        pswdStr = newPswd.getText();

        newPswdStr = newPswd2.getText();

        // -1 when no id is stored; it is still sent as "aid" in that case.
        int bId = PreferenceUtils.getPrefInt(this, "buyer_param_bid", -1);

        if(isFull(oPswdStr, pswdStr, newPswdStr)){

            RequestParams requestParams = new RequestParams();
            requestParams.put("oPwd", oPswdStr);
            requestParams.put("pwd", pswdStr);
            requestParams.put("aid", bId);

            HttpClientUtil.post(this, "https://api.example/api/invoke?v=4.1&exec=b.updateAccount", requestParams, new MyAsyncHttpResponseHandler(this, getString(R.string.pswd_modifying)){
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);

                    String jsonStr = new String(responseBody);

                    int code = getStatusCode(jsonStr);

                    getStatusMessage(jsonStr);

                    if(code == Contants.REQUEST_STATUS_CODE_SUCCESS){
                        // The saved password and chat login change only after the server reports
                        // success, so a failed request leaves both as they were.
                        PreferenceUtils.setPrefString(SetPasswordActivity.this, "buyer_login_password", pswdStr);

                        int acountId = PreferenceUtils.getPrefInt(SetPasswordActivity.this, "buyer_param_bid", -1);

                        if(acountId != -1){
                            // The chat user name is "buyer_" plus the id, e.g. id 42 gives
                            // "buyer_42".
                            BuyerHuanXinUtil.login(SetPasswordActivity.this, "buyer_" + acountId, pswdStr);
                        }

                        toast("密码修改成功！");
                        onBackPressed();
                    }

                }
            });

        }

    }

    /**
     * Checks run in order and stop at the first failure, which shows its message and shakes that
     * field; true is returned only when every check passes. The mismatch check shows a message but
     * shakes no field.
     */
    private boolean isFull(String oldPswd, String newPswd, String newPswd2){

        if(StringUtils.isEmpty(oldPswd)){
            showAppMsgAlert("旧密码不能为空！");
            AnimUtil.shake(SetPasswordActivity.this, this.oldPswd.getEditText());
        }else if(StringUtils.isEmpty(newPswd)){
            showAppMsgAlert("新密码不能为空!");
            AnimUtil.shake(SetPasswordActivity.this, this.newPswd.getEditText());
        }else if(newPswd.length() < 6){
            showAppMsgAlert("密码长度必须大于或等于6");
            AnimUtil.shake(SetPasswordActivity.this, this.newPswd.getEditText());
        }else if(!StringUtils.isCorrectPassword(newPswd)){
            showAppMsgAlert("仅允许输入字母或数字");
            AnimUtil.shake(SetPasswordActivity.this, this.newPswd.getEditText());
        } else if(StringUtils.isEmpty(newPswd2)){
            showAppMsgAlert("请再次输入新密码！");
            AnimUtil.shake(SetPasswordActivity.this, this.newPswd2.getEditText());
        }else if(!newPswd.equals(newPswd2)) {
            showAppMsgAlert("两次输入的密码不相同！");
        }else{
            return true;
        }

        return false;

    }

    private void showAppMsgAlert(String msg){
        toastError(msg);
    }
}
