/*
 * Handles responses for asynchronous HTTP requests. onStart can show a blocking spinner dialog,
 * onFinish closes it, and onSuccess decodes the body, reads its numeric statusCode field and
 * routes it through processExceptionStatus. That routing does nothing on success, clears the
 * stored password and relogs in for account codes, offers an update dialog, or toasts the server's
 * message. mTipInfo is both the loading text and the switch for user-facing error toasts, while
 * isNeedRelogin and isNeedUpdateTip gate the relogin and update prompts, so set them before the
 * request starts. The remaining getters parse the same JSON body for subclasses.
 */
package com.velvirex.buyer.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.velvirex.buyer.activity.UpdateVersionActivity;
import com.velvirex.buyer.entity.Version;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.util.Logger;
import com.velvirex.buyer.util.LoginInfoUtil;
import com.velvirex.buyer.util.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import la.velvirex.baibulibrary.util.PreferenceUtils;
import la.velvirex.baibulibrary.util.SystemUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

    /**
     * Spinner shown while a request runs; loadingLayout replaces it with a new instance each time,
     * and closeLoading only dismisses the latest one.
     */
    private ProgressDialog progress;

    private Context mContext;

    /**
     * Loading message; when null no dialog opens and toast() stays silent, so null also makes the
     * request quiet on errors.
     */
    public String mTipInfo;

    /**
     * When false, account-status codes still blank the stored password but skip both the toast and
     * the relogin call.
     */
    public boolean isNeedRelogin = true;

    //是否需要更新应用弹窗的提示
    public boolean isNeedUpdateTip = true;

    public static final String ERROR_TIP = "网络不给力或者服务端异常！";

    private static final String TAG = MyAsyncHttpResponseHandler.class.getSimpleName();

    /**
     * @param context 上下文
     * @param loadingTip 提示语，如果为null则没有加载动态提示
     */
    public MyAsyncHttpResponseHandler(Context context, String loadingTip) {
        // The context must be an Activity whenever a loading tip is given, because openLoading
        // casts it to hide the keyboard.
        mContext = context;
        mTipInfo = loadingTip;
    }

    @Override
    public void onStart() {
        if (mTipInfo != null) {
            openLoading();
        }
        super.onStart();
    }

    @Override
    public void onFinish() {
        // Runs after both success and failure, so the dialog always closes; closing also fires
        // onCancel through the dismiss listener set in loadingLayout.
        closeLoading();
        super.onFinish();
    }

    public void openLoading() {
        openLoading(mTipInfo);
    }

    public void closeLoading() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    public void loadingLayout() {
        loadingLayout(mTipInfo);
    }

    public void openLoading(String tip) {
        // Prevents stacking a second dialog while one is visible; a dismissed or never-created
        // dialog is rebuilt from scratch.
        if (progress == null || !progress.isShowing()) {
            loadingLayout(tip);
            SystemUtil.KeyBoardHiddent((Activity) mContext);
        }
    }

    public void loadingLayout(String tip) {
        progress = new ProgressDialog(mContext);
        progress.setMessage(tip);
        progress.setIndeterminate(false);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCanceledOnTouchOutside(false);
        // Any dismissal, including closeLoading after a normal finish, calls this handler's
        // onCancel.
        progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                onCancel();
            }
        });
        progress.show();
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

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // Transport and HTTP errors land here; the dialog closes early and the generic network tip
        // is toasted only for requests that gave a loading tip.
        Logger.e(error.getMessage());
        closeLoading();
        if (mTipInfo != null) {
            ToastUtil.showToastShort(mContext, ERROR_TIP);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // Decodes with the platform default charset; the HTTP status argument is then replaced by
        // the body's statusCode, so a body of {"statusCode":104} yields 104 and takes the relogin
        // branch.
        String jsonResult = new String(responseBody);
        Logger.json(jsonResult);
        statusCode = getStatusCode(responseBody);
        processExceptionStatus(jsonResult, statusCode);
    }

    /**
     * 获得当前请求状态码
     */
    public int getStatusCode(String statusMessage) {
        // Stays -1 when parsing fails or statusCode is missing or not an integer, which
        // processExceptionStatus treats as an unlisted code.
        int code = -1;
        try {
            JSONObject object = new JSONObject(statusMessage);
            code = object.getInt("statusCode");
        } catch (Exception e) {
        }
        return code;
    }

    /**
     * 请求是否成功
     */
    public boolean isSuccessResult(byte[] result) {
        int statusCode = getStatusCode(result);
        // Success is judged only by the body's statusCode, never by the HTTP status.
        if (statusCode == Contants.REQUEST_STATUS_CODE_SUCCESS) {
            return true;
        }
        return false;
    }

    /**
     * 获得当前请求状态码
     */
    public int getStatusCode(byte[] result) {
        String jsonResult = new String(result);
        return getStatusCode(jsonResult);
    }

    /**
     * 获得状态信息
     */
    public String getStatusMessage(String statusInfo) {
        // The default text is returned only for non-JSON input; JSON without a message field gives
        // an empty string from optString.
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
        // Null only when parsing fails; a missing url field gives an empty string, and
        // showVersionUpdate rejects both.
        String statusMessage = null;
        try {
            JSONObject object = new JSONObject(statusInfo);
            statusMessage = object.optString("url");
        } catch (Exception e) {
        }
        return statusMessage;
    }

    /**
     * 获得数组结果字符串
     */
    public String getResultJson(byte[] result) {
        return new String(result);
    }

    /**
     * 获得分页信息中的pageCount
     */
    public int getPageCount(String jsonResult) {
        int pageCount = -1;
        try {
            JSONObject object = new JSONObject(jsonResult);
            // A missing pageTurn makes optJSONObject return null, so the chained call throws and
            // the catch leaves -1; a pageTurn without pageCount gives 0.
            pageCount = object.optJSONObject("pageTurn").optInt("pageCount");
        } catch (Exception e) {
        }
        return pageCount;
    }

    /**
     * Codes 100, 102, 103 and 104 share one path: a toast gated by isNeedRelogin, then reLogin.
     * Code 3 opens the update prompt, 1 is silent success, and anything else, including -1 from a
     * bad body, toasts the server message only when a loading tip was given.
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
        // The saved password is blanked regardless of isNeedRelogin; only the relogin call is
        // gated.
        PreferenceUtils.setPrefString(mContext, "buyer_login_password", "");
        if (isNeedRelogin) {
            LoginInfoUtil.reLogin(mContext);
        }
    }

    /**
     * 如果指定了提示，那么才显示
     */
    private void toast(String tip) {
        if (mTipInfo != null) {
            ToastUtil.showToastShort(mContext, tip);
        }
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
        // With isNeedUpdateTip false, code 3 responses produce no toast and no dialog.
        if (isNeedUpdateTip) {
            displayToast("请升级新版本！");
            String updateUrl = getUpdateUrl(statusInfo);
            // Only requests with a loading tip report a bad update address, since toast() is gated
            // by mTipInfo.
            if (updateUrl == null || updateUrl.length() == 0) {
                toast("更新地址不对，请联系客服！");
            } else {
                // The download url and fixed file name reach UpdateVersionActivity as the
                // version_key extra, which requires Version to be Serializable or Parcelable.
                final Version version = new Version();
                version.setApkUrl(updateUrl);
                version.setApkName("velvirex_buyer.apk");

                AlertDialog.Builder updateDialogBuilder = new AlertDialog.Builder(mContext);
                // The dialog has only a positive button, so backing out dismisses it without
                // updating.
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
