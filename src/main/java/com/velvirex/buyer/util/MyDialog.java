/*
 * Shows a retry prompt after a failed submit. The positive button passes the dialog to the
 * listener's confirmDialog, and the negative button only closes the dialog.
 */
package com.velvirex.buyer.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class MyDialog {
	
	/**
	 * A new dialog is built on every call. The listener must be non-null because the positive
	 * click calls it directly.
	 */
	public static void show(Context context, final DialogCallListener callListener){
        Dialog alertDialog = new AlertDialog.Builder(context).
                setMessage("提交失败，要不再试一下？").
                setPositiveButton("再次提交", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	callListener.confirmDialog(dialog);
                    }
                }).
                setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).
                create();
        alertDialog.show();
	}
	
	public interface DialogCallListener{
		void confirmDialog(DialogInterface dialog);
		void cancelDialog(DialogInterface dialog);
	}
}
