/*
 * Shows a confirmation dialog before placing a phone call. When the user confirms, both methods
 * report the contact through AddPhoneRecordUtil.contact and then pass the number to
 * PhoneUtil.callDialog; cancelling does nothing and sends no record. callDialog uses the app's own
 * confirm dialog, while callDialogService uses a MaterialDialog with the app logo, a hotline title
 * and service hours.
 */
package com.velvirex.buyer.util;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velvirex.buyer.R;
import com.velvirex.buyer.other.MyAlertDialog;

import la.velvirex.baibulibrary.util.PhoneUtil;

/**
 * 拨打电话弹出框 <br/>
 */
public class CallPhoneUtil {

    /**
     * 不带图标的弹出框
     *
     * @param phoneRecordType 联系方式类型，见 AddPhoneRecordUtil.TYPE_CHAT / TYPE_PHONE
     */
    public static void callDialog(final Context context, final int phoneRecordType, final int channel, final String pIdOrRpIdOrSellerId, final String mobileNum) {
        MyAlertDialog.getConfirmDialog(context, "电话：" + mobileNum, "取消", "呼叫", new MyAlertDialog.AlertClickListener() {
            @Override
            public void confirm() {
                // The record is sent before dialing and does not wait for a reply, so it is
                // reported whatever happens to the call. It is still skipped when there is no
                // network.
                AddPhoneRecordUtil.contact(context, phoneRecordType, channel, pIdOrRpIdOrSellerId);
                PhoneUtil.callDialog(context, mobileNum);
            }

            @Override
            public void cancel() {
            }
        });
    }

    /**
     * 带图标的弹出框
     *
     * @param phoneRecordType 联系方式类型，见 AddPhoneRecordUtil.TYPE_CHAT / TYPE_PHONE
     */
    public static void callDialogService(final Context context, final int phoneRecordType, final int channel, final String pIdOrRpIdOrSellerId, final String mobileNum) {
        new MaterialDialog.Builder(context)
                .iconRes(R.drawable.buyer_logo)
                .limitIconToDefaultSize()
                .title("示例商城客服")
                .content("全国统一热线：" + mobileNum + "\n\n服务时间：9:00-18:00")
                .positiveText("咨询").negativeText("取消")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // These steps mirror callDialog's confirm branch, so a change to the
                        // record or dial order should be made in both places.
                        AddPhoneRecordUtil.contact(context, phoneRecordType, channel, pIdOrRpIdOrSellerId);
                        PhoneUtil.callDialog(context, mobileNum);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                }).show();
    }
}
