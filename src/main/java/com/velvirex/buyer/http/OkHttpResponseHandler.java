/*
 * Callback for OkHttp requests that parses the string body's statusCode field and acts on it.
 * Success does nothing, account codes clear the saved password and trigger relogin, code 3 offers
 * an update dialog, and any other code toasts the server's message. isNeedRelogin and
 * isNeedUpdateTip gate the relogin and update prompts and must be set before the response arrives.
 * Unlike the async handler, no loading dialog is managed and every unexpected code is toasted.
 */
package com.velvirex.buyer.http;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.velvirex.buyer.activity.UpdateVersionActivity;
import com.velvirex.buyer.entity.Version;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.util.LoginInfoUtil;
import com.velvirex.buyer.util.ToastUtil;
import com.squareup.okhttp.Request;

import la.velvirex.baibulibrary.util.PreferenceUtils;

import org.json.JSONObject;

public class OkHttpResponseHandler<T> extends OkHttpClientManager.ResultCallback<String> {

    private Context mContext;

    /**
     * When false, account codes still blank the stored password but skip the toast and the relogin
     * call.
     */
    public boolean isNeedRelogin = true;

    //是否需要更新应用弹窗的提示
    public boolean isNeedUpdateTip = true;

    public static final String ERROR_TIP = "网络不给力或者服务端异常！";

    private static final String TAG = MyAsyncHttpResponseHandler.class.getSimpleName();

    /**
     * @param context 上下文
     */
    public OkHttpResponseHandler(Context context) {
        mContext = context;
    }

    @Override
    public void onBefore() {
        super.onBefore();
    }

    @Override
    public void onAfter() {
        super.onAfter();
    }

    @Override
    public void onError(Request request, Exception e) {

    }

    @Override
    public void onResponse(Request request, String response) {
        // The body's statusCode, or -1 for non-JSON or a missing field, picks the action; a body
        // with statusCode 3 and a url field opens the update dialog.
        int statusCode = getStatusCode(response);
        processExceptionStatus(response, statusCode);
    }

    /**
     * 请求是否成功
     */
    public boolean isSuccessRequest(String response) {
        // Judged only by the body's statusCode against the shared success constant.
        int statusCode = getStatusCode(response);
        if (statusCode == Contants.REQUEST_STATUS_CODE_SUCCESS) {
            return true;
        }
        return false;
    }

    public void setIsNeedRelogin(boolean status) {
        isNeedRelogin = status;
    }

    /**
     * 设置当前请求是否需要弹出版本更新提示，默认都需要显示
     */
    public void setIsNeedUpdateTip(boolean status) {
        isNeedUpdateTip = status;
    }

    /**
     * 获得当前请求状态码
     */
    public int getStatusCode(String statusMessage) {
        // Stays -1 on parse failure or a missing or non-integer statusCode, which falls to the
        // toast branch in processExceptionStatus.
        int code = -1;
        try {
            JSONObject object = new JSONObject(statusMessage);
            code = object.getInt("statusCode");
        } catch (Exception e) {
        }
        return code;
    }

    /**
     * 获得当前请求状态码
     */
    public int getStatusCode(byte[] result) {
        // Decodes with the platform default charset before parsing.
        String jsonResult = new String(result);
        return getStatusCode(jsonResult);
    }

    /**
     * 获得状态信息
     */
    public String getStatusMessage(String statusInfo) {
        // The default is returned only for non-JSON input; JSON without a message field yields an
        // empty string.
        String statusMessage = "异常";
        try {
            JSONObject object = new JSONObject(statusInfo);
            statusMessage = object.optString("message");
        } catch (Exception e) {
        }
        return statusMessage;
    }

    /**
     * 获得版本更新地址
     */
    public String getUpdateUrl(String statusInfo) {
        // Null only when parsing fails; a missing url field gives an empty string.
        String statusMessage = null;
        try {
            JSONObject object = new JSONObject(statusInfo);
            statusMessage = object.optString("url");
        } catch (Exception e) {
        }
        return statusMessage;
    }

    /**
     * Codes 100, 102, 103 and 104 share a path: a toast gated by isNeedRelogin, then reLogin. Any
     * unlisted code, including -1, always toasts the message, since toast() here has no gate.
     */
    public void processExceptionStatus(String statusInfo, int code) {
        if (code == 103) {
            displayToast("你的帐号在别处登陆！");
            reLogin();
        } else if (code == 104) {
            displayToast("你的登陆信息已过期！");
            reLogin();
        } else if (code == 102) {
            displayToast("你的帐号出现异常，请联系客服！");
            reLogin();
        } else if (code == 100) {
            displayToast("您的账号未授权，请重新登陆！");
            reLogin();
        } else if (code == 3) {
            //请求需要进行版本更新
            showVersionUpdate(statusInfo);
        } else if (code == 1) { //请求成功
        } else {
            toast(getStatusMessage(statusInfo));
        }
    }

    /**
     * 重新登录
     */
    private void reLogin() {
        // The password is blanked regardless of isNeedRelogin; only the relogin call is gated.
        PreferenceUtils.setPrefString(mContext, "buyer_login_password", "");
        if (isNeedRelogin) {
            LoginInfoUtil.reLogin(mContext);
        }
    }

    /**
     * 显示提示
     */
    private void toast(String tip) {
        // Always shown, unlike the mTipInfo-gated version in MyAsyncHttpResponseHandler, so
        // unexpected codes and a bad update address always reach the user.
        ToastUtil.showToastShort(mContext, tip);
    }

    /**
     * 如果指定了需要重新登录，那么才显示
     */
    private void displayToast(String tip) {
        if (isNeedRelogin) {
            ToastUtil.showToastShort(mContext, tip);
        }
    }

    /**
     * 显示新版本更新
     */
    private void showVersionUpdate(String statusInfo) {
        // When false, code 3 responses produce no toast and no dialog.
        if (isNeedUpdateTip) {
            displayToast("请升级新版本！");
            String updateUrl = getUpdateUrl(statusInfo);
            if (updateUrl == null || updateUrl.length() == 0) {
                toast("更新地址不对，请联系客服！");
            } else {
                // The Version carrying the download url and fixed apk name travels to
                // UpdateVersionActivity as the version_key extra.
                final Version version = new Version();
                version.setApkUrl(updateUrl);
                version.setApkName("velvirex_buyer.apk");

                AlertDialog.Builder updateDialogBuilder = new AlertDialog.Builder(mContext);
                // The dialog has only a positive button, so cancelling it skips the update.
                updateDialogBuilder.setCancelable(true);
                updateDialogBuilder.setTitle("百布易买新版本来啦");
                updateDialogBuilder.setMessage("请立即更新百布易买吧!");
                updateDialogBuilder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent downloaderIntent = new Intent(mContext, UpdateVersionActivity.class);
                        downloaderIntent.putExtra("version_key", version);
                        mContext.startActivity(downloaderIntent);
                    }
                });
                Dialog updateDialog = updateDialogBuilder.create();
                updateDialog.show();
            }

        }
    }

}
