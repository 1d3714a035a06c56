/*
 * Wraps a Context for three device checks: the installed version code of the app's package,
 * whether any network interface is connected, and a dialog that sends the user to wireless
 * settings. Every method uses the context passed to the constructor, so that context must be able
 * to start activities and show dialogs.
 */
package com.velvirex.buyer.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class CommonUtil {

	public Context context;

	public CommonUtil(Context context) {
		super();
		this.context = context;
	}

	public int getVersionCode() {
		// Returns -1 when the package lookup fails, for example if the hard-coded package name no
		// longer matches the installed app.
		int version = -1;

		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo("com.velvirex.buyer", 0);
			version = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}

	public boolean isConnectedNetWork() {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				// Returns true as soon as any interface reports CONNECTED, and false when the
				// service or the list is unavailable.
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public void showNetWorkSettingDialog(String title, String msg) {
		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		alertDialog.setCancelable(true);
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);
		alertDialog.setButton("配置网络连接", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			}
		});
		alertDialog.show();

	}

}
