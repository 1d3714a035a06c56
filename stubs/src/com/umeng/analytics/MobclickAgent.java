/*
 * Stand-in for the Umeng analytics SDK. The served analytics 8.0.0 needs Umeng's common library:
 * its served 2.0.0 is bytecode that no JVM verifies (class version 51 without stack map frames)
 * and 9.3.8 lacks the members 8.0.0 calls, so the SDK cannot run under Robolectric. Analytics
 * has no server here: page visits and events are only logged.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }
}
