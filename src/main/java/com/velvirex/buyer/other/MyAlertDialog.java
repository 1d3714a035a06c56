/*
 * Static helpers that build and immediately show a two-button MaterialDialog. The positive button
 * is forwarded to AlertClickListener.confirm and the negative button to cancel. They return
 * nothing, so callers react only through the listener. The overloads differ in whether the text is
 * fixed, whether button labels are supplied, and whether a separate title is shown.
 */
package com.velvirex.buyer.other;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

public class MyAlertDialog {
    /**
     * Fixed message asking whether to go back with unsubmitted edits, using fixed confirm and
     * cancel labels.
     */
    public static void getNoFinishDialog(Context context,
            final AlertClickListener aClickListener) {
        new MaterialDialog.Builder(context)
                .content("编辑未提交，确定要返回吗？")
                .positiveText("确定").negativeText("取消")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        // The listener is called without a null check, so callers must pass one.
                        aClickListener.confirm();

                    }

                    @Override
                    public void onNegative(MaterialDialog materialDialog) {
                        aClickListener.cancel();
                    }
                }).show();
    }
    
    /**
     * The title argument is shown as the dialog body; there is no separate heading.
     */
    public static void getConfirmDialog(Context context, String title,
            final AlertClickListener aClickListener) {
        new MaterialDialog.Builder(context)
        .content(title)
        .positiveText("确定").negativeText("取消")
        .callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog materialDialog) {
                aClickListener.confirm();
                
            }
            
            @Override
            public void onNegative(MaterialDialog materialDialog) {
                aClickListener.cancel();
            }
        }).show();
    }

    /**
     * Same as above but with caller-chosen labels. The cancel label comes before the positive
     * label in the argument order.
     */
    public static void getConfirmDialog(Context context, String title, String cancelBtn, String positiveBtn,
            final AlertClickListener aClickListener) {
        new MaterialDialog.Builder(context)
        .content(title)
        .positiveText(positiveBtn).negativeText(cancelBtn)
        .callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog materialDialog) {
                aClickListener.confirm();
                
            }
            
            @Override
            public void onNegative(MaterialDialog materialDialog) {
                aClickListener.cancel();
            }
        }).show();
    }
    
    /**
     * The only variant with a heading: title goes in the header and content in the body.
     */
    public static void getConfirmDialog(Context context, String title, String content, String cancelBtn, String positiveBtn,
            final AlertClickListener aClickListener) {
        new MaterialDialog.Builder(context)
        .title(title)
        .content(content)
        .positiveText(positiveBtn).negativeText(cancelBtn)
        .callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog materialDialog) {
                aClickListener.confirm();
                
            }
            
            @Override
            public void onNegative(MaterialDialog materialDialog) {
                aClickListener.cancel();
            }
        }).show();
    }

    /**
     * Callback pair for the dialogs above; a tap on the positive button calls confirm, and a tap
     * on the negative button calls cancel.
     */
    public interface AlertClickListener {
        public void confirm();

        public void cancel();
    }
}
