/*
 * Brings the app back to the front when this receiver fires. It looks through the running tasks
 * for one whose top activity belongs to this package and restarts that activity, and otherwise
 * launches InitActivity.
 */
package com.velvirex.buyer.other;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvirex.buyer.activity.InitActivity;

import java.util.List;

public class BringToFrontReceiver extends BroadcastReceiver {

	public static final String ACTION_BRING_TO_FRONT = "neal.pushtest.action.BringToFront";

	@Override
	public void onReceive(Context context, Intent intent) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 100 tasks are checked, and the first match wins. InitActivity starts only
		// when no task of this package is found; a ClassNotFoundException also returns without
		// reaching it.
		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo rti : taskList) {
			// 找到当前应用的task，并启动task的栈顶activity，达到程序切换到前台
			if (rti.topActivity.getPackageName().equals(context.getPackageName())) {
				try {
					Intent resultIntent = new Intent(context, Class.forName(rti.topActivity.getClassName()));
					// NEW_TASK is needed because a receiver's Context is not an activity.
					// SINGLE_TOP lets the activity already on top take the intent instead of
					// stacking a copy.
					resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(resultIntent);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				return;
			}
		}

		// 若没有找到运行的task，用户结束了task或被系统释放，则重新启动InitActivity
		Intent resultIntent = new Intent(context, InitActivity.class);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(resultIntent);
	}
}
