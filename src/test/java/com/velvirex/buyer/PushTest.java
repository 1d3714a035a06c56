/*
 * Robolectric tests cover the app's push handling: binding the push client id to whichever account
 * logs in, and turning push payloads into notifications. The tests deliver payloads by
 * broadcasting the push SDK's data action with UTF-8 bytes and then read the notification posted
 * under the given id. How a payload behaves depends on its type field: type 0 opens the buyer's
 * demands and sends a refresh broadcast, type 1 opens a web page, and any other type or
 * unparseable text posts nothing. A second broadcast brings the app forward, either by resuming
 * the top activity of a running task or by starting the splash screen.
 */
package com.velvirex.buyer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.velvirex.buyer.activity.BusinessTipSettingActivity;
import com.velvirex.buyer.activity.FindbuActivity;
import com.velvirex.buyer.activity.InitActivity;
import com.velvirex.buyer.activity.LoginActivity;
import com.velvirex.buyer.activity.MainTabActivity;
import com.velvirex.buyer.activity.SettingActivity;
import com.velvirex.buyer.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import la.velvirex.baibulibrary.util.PreferenceUtils;
import stub.host.Phone;
import stub.server.Market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push: the client id and its binding after each login, the notifications of a payload, bringing the app forward. */
public class PushTest extends AppTestCase {

    /**
     * A type 0 payload with only a title and content in data.
     */
    private static final String REPLY = "{\"type\":0,\"data\":{\"title\":\"新的报价\",\"content\":\"锦绣纺织回复了您的需求\"}}";
    /**
     * A type 1 payload whose data also carries the page url for the notification to open.
     */
    private static final String LINK = "{\"type\":1,\"data\":{\"title\":\"春季面料展\",\"content\":\"本周开幕\","
            + "\"url\":\"http://fabric-app.example/m/index.html#spring\"}}";

    /** Waits until the server binds a client id to the account, read under the lock its calls write it under. */
    static void waitForBinding(Market market, JsonObject account) {
        // The wait runs for 5000 ms of Phone time in 50 ms steps and returns without an error if
        // it times out, so the caller's asserts on cid report the failure.
        for (int waited = 0; waited < 5000; waited += 50) {
            synchronized (market) {
                if (account.has("cid")) {
                    return;
                }
            }
            Phone.run(50);
        }
    }

    @Test
    public void aLoginBindsTheClientIdToTheBuyerAndALoginAfterALogOutBindsItAgain() throws Exception {
        // Turning the guide flag off lets the login go straight to the main tabs.
        PreferenceUtils.setPrefBoolean(context(), "is_display_guideV4_0", false);
        enter(Phone.show(new Intent(context(), LoginActivity.class)), BUYER, PASSWORD);
        Phone.waitFor(MainTabActivity.class, 5000);
        JsonObject buyer = market.accountById(1);
        waitForBinding(market, buyer);
        // The app stores its push client id in this preference, and the server must hold the same
        // value.
        String clientId = pref("VELVIREX_CLIENT_ID");
        assertTrue(clientId != null && clientId.length() > 0);
        assertEquals(clientId, buyer.get("cid").getAsString());
        assertEquals("", buyer.get("did").getAsString());

        Phone.show(new Intent(context(), SettingActivity.class));
        Phone.tap("退出帐号");
        Phone.tap("确定");
        enter(Phone.waitFor(LoginActivity.class, 3000), ENTERPRISE, PASSWORD);
        Phone.waitFor(MainTabActivity.class, 5000);
        JsonObject enterprise = market.accountById(2);
        waitForBinding(market, enterprise);
        // The same device id moves to the enterprise account, and the log-out has removed it from
        // the buyer account.
        assertEquals(clientId, enterprise.get("cid").getAsString());
        assertFalse(buyer.has("cid"));
    }

    @Test
    public void aReplyPushShowsANotificationOpeningMyDemandsAndRefreshesThem() throws Exception {
        loggedIn(BUYER);
        Notification notification = push(REPLY, 1234);
        assertEquals("新的报价", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("锦绣纺织回复了您的需求", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The refresh is found among all broadcasts the application has sent so far, whatever
        // their order.
        boolean refreshed = false;
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            refreshed |= "update_update_find_bu_list".equals(broadcast.getAction());
        }
        assertTrue(refreshed);

        // Sending the content intent plays the tap on the notification.
        notification.contentIntent.send();
        Phone.waitFor(FindbuActivity.class, 3000);
        Phone.waitForText("我的需求", 3000);
    }

    @Test
    public void aLinkPushShowsANotificationOpeningTheWebPage() throws Exception {
        // No login is needed for a link push.
        Notification notification = push(LINK, 123);
        assertEquals("春季面料展", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        notification.contentIntent.send();
        WebViewActivity web = Phone.waitFor(WebViewActivity.class, 3000);
        assertEquals("http://fabric-app.example/m/index.html#spring", web.getIntent().getStringExtra("url_intent_key"));
        assertEquals("春季面料展", web.getTitle().toString());
    }

    @Test
    public void soundAndVibrationFollowTheBusinessTipSwitches() throws Exception {
        // With both switches on, all defaults are set. Each tap then flips one switch: with sound
        // off the result is vibrate, with shake also off it is lights, and with sound back on it
        // is sound only.
        assertEquals(Notification.DEFAULT_ALL, push(LINK, 123).defaults);
        Activity tips = Phone.show(new Intent(context(), BusinessTipSettingActivity.class));
        tips.findViewById(R.id.sound_switch_btn).performClick();
        assertEquals(Notification.DEFAULT_VIBRATE, push(LINK, 123).defaults);
        tips.findViewById(R.id.shake_switch_btn).performClick();
        assertEquals(Notification.DEFAULT_LIGHTS, push(LINK, 123).defaults);
        tips.findViewById(R.id.sound_switch_btn).performClick();
        assertEquals(Notification.DEFAULT_SOUND, push(LINK, 123).defaults);
    }

    @Test
    public void anUnknownPayloadShowsNothing() {
        // Neither an unknown type nor text that is not JSON posts a notification, under any id.
        push("{\"type\":7,\"data\":{\"title\":\"?\"}}", -1);
        push("不是JSON", -1);
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void bringToFrontShowsTheAppsTopActivityElseStartsTheSplash() {
        // With no running tasks in the activity manager, the splash screen is started in a new
        // task.
        bringToFront();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InitActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A task whose top activity is MainTabActivity makes the same broadcast start that
        // activity with SINGLE_TOP instead.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context(), MainTabActivity.class);
        ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Arrays.asList(task));
        bringToFront();
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
    }

    // ---- helpers ----

    private NotificationManager notifications() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A payload as the push service hands it over (UTF-8 bytes); the notification it shows under that id. */
    private Notification push(String payload, int id) {
        // The package limits the broadcast to this app's receiver. The action extra value is
        // passed exactly as the receiver reads it.
        Intent intent = new Intent("com.igexin.sdk.action.PUSH_DATA").setPackage(context().getPackageName());
        intent.putExtra("action", 10001);
        intent.putExtra("payload", payload.getBytes(StandardCharsets.UTF_8));
        context().sendBroadcast(intent);
        // This gives the receiver time to run. The notification is then looked up by the id the
        // caller expects for that payload.
        Phone.run(100);
        return shadowOf(notifications()).getNotification(id);
    }

    private void bringToFront() {
        // The broadcast is sent only to this app, and the run lets the receiver start its activity
        // before the test reads the next started intent.
        context().sendBroadcast(new Intent("neal.pushtest.action.BringToFront").setPackage(context().getPackageName()));
        Phone.run(100);
    }
}
