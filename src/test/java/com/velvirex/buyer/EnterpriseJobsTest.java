/*
 * Tests the enterprise account's followed tags and sub-accounts, plus the share and
 * customer-service entries on the "我的" tab. Private helpers read and seed the Market server's
 * account with id 2 directly (follows, storedFollows), call the server as the logged-in app
 * (invoke, storedUsers), and drive dialogs and forms (addTag, addUser). Seeding happens before
 * loggedIn or before a screen opens, so its first fetch sees the data.
 */
package com.velvirex.buyer;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velvirex.buyer.activity.AddCompanyAttentionActivity;
import com.velvirex.buyer.activity.CompanyUserAddActivity;
import com.velvirex.buyer.activity.CompanyUserListActivity;
import com.velvirex.buyer.activity.MainTabActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import la.velvirex.baibulibrary.util.PreferenceUtils;
import stub.host.Phone;
import stub.server.Market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The enterprise's followed tags and sub-accounts, sharing the app and calling customer service. */
public class EnterpriseJobsTest extends AppTestCase {

    private void follows(String... tags) {
        JsonArray follows = new JsonArray();
        for (String tag : tags) {
            follows.add(new JsonPrimitive(tag));
        }
        // Replaces any "follows" already on the account with id 2.
        market.accountById(2).add("follows", follows);
    }

    private List<String> storedFollows() {
        List<String> tags = new ArrayList<>();
        // Throws if that account has no follows array.
        for (int i = 0; i < market.accountById(2).getAsJsonArray("follows").size(); i++) {
            tags.add(market.accountById(2).getAsJsonArray("follows").get(i).getAsString());
        }
        return tags;
    }

    private void addTag(String tag) {
        // Opens the input dialog, types into it and confirms; the latest dialog is the one this
        // tap just showed.
        Phone.tap("添加标签");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText().setText(tag);
        Phone.tap("确定");
    }

    private static void waitUntilFinishing(Activity activity) {
        // Polls for up to 250 × 20 ms = 5 s.
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Phone.run(20);
        }
        assertTrue(activity.isFinishing());
    }

    /** The texts of a list's rows, as shown. */
    private static List<String> rows(ListView list) {
        // Runs 100 ms so that newly set adapter data is laid out before the texts are read.
        Phone.run(100);
        return texts(list);
    }

    /** A call to the stand-in as the logged-in app makes it. */
    private JsonObject invoke(String name, String... keysAndValues) {
        Market.Call call = new Market.Call();
        call.name = name;
        // The same credentials as the app's own calls, read from its saved preferences, and no
        // files.
        call.add("bid", String.valueOf(PreferenceUtils.getPrefInt(context(), "buyer_param_bid", -1)));
        call.add("accessToken", pref("buyer_param_accessToken"));
        call.add("ticket", pref("buyer_parambticket"));
        for (int i = 0; i < keysAndValues.length; i += 2) {
            call.add(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new JsonParser().parse(new String(market.invoke(call).body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The enterprise's users as the stand-in lists them. */
    private JsonArray storedUsers() {
        return invoke("listEnterpriseUser", "ps", "100").getAsJsonArray("enterpriseUsers");
    }

    /**
     * Returns the form so the caller can check whether it finished or stayed open.
     */
    private CompanyUserAddActivity addUser(String code, String name) throws Exception {
        Phone.tap("新增");
        CompanyUserAddActivity add = Phone.waitFor(CompanyUserAddActivity.class, 3000);
        ((EditText) add.findViewById(R.id.codeEditText)).setText(code);
        ((EditText) add.findViewById(R.id.nameEditText)).setText(name);
        Phone.tap("提交");
        return add;
    }

    @Test
    public void followedTagsAreEditedSubmittedAndShownOnTheHomeTab() throws Exception {
        follows("灯芯绒", "呢料");
        loggedIn(ENTERPRISE);
        AddCompanyAttentionActivity screen = (AddCompanyAttentionActivity) Phone.show(new Intent(context(), AddCompanyAttentionActivity.class));
        Phone.waitForText("呢料", 5000);
        // Tapping a shown tag removes it, which the next check confirms.
        Phone.tap("呢料");
        addTag("棉麻");
        assertFalse(Phone.visibleTexts().contains("呢料"));
        Phone.tap("提交");
        waitUntilFinishing(screen);
        // Compared as sets, so the stored order of the tags does not matter.
        assertEquals(new HashSet<>(Arrays.asList("灯芯绒", "棉麻")), new HashSet<>(storedFollows()));

        // The home tab shows the submitted follows and not the removed one.
        Phone.show(new Intent(context(), MainTabActivity.class));
        Phone.waitForText("棉麻", 5000);
        assertTrue(Phone.visibleTexts().contains("灯芯绒"));
        assertFalse(Phone.visibleTexts().contains("呢料"));
    }

    @Test
    public void atMostNineTagsAndNoneTwice() throws Exception {
        // Eight seeded tags. A repeated one is refused with a tip, a ninth is accepted, and the
        // dialog then refuses to open.
        follows("雪纺", "真丝", "涤纶", "牛仔", "蕾丝", "针织", "呢料", "灯芯绒");
        loggedIn(ENTERPRISE);
        Phone.show(new Intent(context(), AddCompanyAttentionActivity.class));
        Phone.waitForText("灯芯绒", 5000);
        addTag("雪纺");
        Phone.waitForText("已经包含雪纺标签", 2000);
        addTag("棉麻");
        Phone.tap("添加标签");
        Phone.waitForText("只允许添加9个标签", 2000);
        // Still 8 on the server, because nothing was submitted.
        assertEquals(8, storedFollows().size());
    }

    @Test
    public void aSubAccountIsAddedAndDeleted() throws Exception {
        loggedIn(ENTERPRISE);
        CompanyUserListActivity list = (CompanyUserListActivity) Phone.show(new Intent(context(), CompanyUserListActivity.class));
        ListView listView = (ListView) list.findViewById(R.id.listView);
        Phone.waitForText(ENTERPRISE, 5000);
        assertTrue(rows(listView).contains("主"));

        CompanyUserAddActivity add = addUser("13800000012", "采购小王");
        waitUntilFinishing(add);
        JsonObject sub = storedUsers().get(1).getAsJsonObject();
        assertEquals("13800000012", sub.get("code").getAsString());
        // The new sub-account's parent is the account with id 2.
        assertEquals(2, sub.get("parentId").getAsInt());
        // The add form's result is passed to the list by hand so that it reloads.
        shadowOf(list).receiveResult(new Intent(list, CompanyUserAddActivity.class), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertTrue(rows(listView).containsAll(Arrays.asList("13800000012", "采购小王", "副")));

        // Tapping a sub-account asks before deleting it; confirming removes the account from the
        // server as well.
        tapRow(listView, "采购小王");
        Phone.tap("确定");
        Phone.waitForText("删除成功", 5000);
        assertFalse(rows(listView).contains("采购小王"));
        assertEquals(1, storedUsers().size());
        assertNull(market.accountById(sub.get("id").getAsInt()));
    }

    @Test
    public void theMainAccountCannotBeDeletedNorARegisteredPhoneAdded() throws Exception {
        loggedIn(ENTERPRISE);
        CompanyUserListActivity list = (CompanyUserListActivity) Phone.show(new Intent(context(), CompanyUserListActivity.class));
        Phone.waitForText(ENTERPRISE, 5000);
        // Tapping the main account brings up no delete prompt.
        tapRow((ListView) list.findViewById(R.id.listView), ENTERPRISE);
        assertFalse(Phone.visibleTexts().contains("您要删除该账号吗？"));

        CompanyUserAddActivity add = addUser(BUYER, "示例买家");
        // The refusal comes back as a toast, polled for up to 5 s; the form stays open.
        for (int i = 0; i < 250 && !"该手机号已注册".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Phone.run(20);
        }
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(1, storedUsers().size());
    }

    @Test
    public void theUsersComeInPagesOfTwenty() throws Exception {
        // 21 added users plus the enterprise make 22 rows, so the first page holds 20.
        ListView listView = (ListView) twentyOneUsers().findViewById(R.id.listView);
        assertEquals(20, ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter().getCount());
        // Scrolling to the last row brings the load-more footer into view.
        listView.setSelection(20);
        Phone.run(200);
        Phone.tap("点击加载更多");
        // Waits up to 5 s for all 22 rows.
        for (int i = 0; i < 250 && ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter().getCount() < 22; i++) {
            Phone.run(20);
        }
        listView.setSelection(21);
        // "员工20" is the 21st user added, so it can only be on the second page.
        assertTrue(rows(listView).contains("员工20"));
    }

    @Test
    public void aPullAndAScrollToTheEndBeforeItsReplyShowTheFirstPageOnce() throws Exception {
        CompanyUserListActivity list = twentyOneUsers();
        ListView listView = (ListView) list.findViewById(R.id.listView);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.findViewById(R.id.swipe_refresh_layout);
        // Both the pull and the scrolling happen inside this block; leaving it lets the held reply
        // through.
        synchronized (market) {
            // the stand-in holds the first page until the buyer has scrolled to the end of the list
            SellerJobsTest.pullDown(refresh);
            Phone.run(100);
            // Up to five drags, until row 20 is the last one visible.
            for (int i = 0; i < 5 && listView.getLastVisiblePosition() < 20; i++) {
                DemandJobsTest.drag(listView, 400, 10);
            }
            assertEquals(20, listView.getLastVisiblePosition());
        }
        // Waits up to 6 s for the refresh to end.
        for (int i = 0; i < 300 && refresh.isRefreshing(); i++) {
            Phone.run(20);
        }
        Phone.run(200);
        // Exactly 20 rows, so the first page was shown once and not appended a second time.
        assertEquals(20, ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter().getCount());
    }

    /** The enterprise's user list, opened with 21 users besides the enterprise itself. */
    private CompanyUserListActivity twentyOneUsers() throws Exception {
        loggedIn(ENTERPRISE);
        for (int i = 0; i < 21; i++) {
            // Phones 13900000000 to 13900000020, named 员工0 to 员工20.
            invoke("addEnterpriseUser", "c", String.valueOf(13900000000L + i), "n", "员工" + i);
        }
        CompanyUserListActivity list = (CompanyUserListActivity) Phone.show(new Intent(context(), CompanyUserListActivity.class));
        Phone.waitForText(ENTERPRISE, 5000);
        return list;
    }

    @Test
    public void theAppIsSharedThroughTheChooser() throws Exception {
        loggedIn(BUYER);
        Phone.show(new Intent(context(), MainTabActivity.class));
        Phone.tap("我的");
        Phone.tap("推荐百布给好友");
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent, whose text is checked next.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("我正在用织云商城"));
        assertTrue(text.contains("http://www.shop.example"));
    }

    @Test
    public void customerServiceIsCalledAfterTheConfirmation() throws Exception {
        // The number is put into the Market's private data by reflection before login, so the
        // dialog shows it.
        Field data = Market.class.getDeclaredField("data");
        data.setAccessible(true);
        ((JsonObject) data.get(market)).addProperty("customeTel", "4008008000");
        loggedIn(BUYER);
        Phone.show(new Intent(context(), MainTabActivity.class));
        Phone.tap("我的");
        Phone.tap("联系客服");
        Phone.waitForText("全国统一热线：4008008000", 2000);
        Phone.tap("咨询");
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008008000", dial.getDataString());
        JsonObject account = market.accountById(1);
        // The contact record is written on the account with id 1 after the dial; the test polls
        // for up to 5 s.
        for (int i = 0; i < 250 && !account.has("contactLog"); i++) {
            Phone.run(20);
        }
        JsonObject record = account.getAsJsonArray("contactLog").get(0).getAsJsonObject();
        assertEquals("2", record.get("contactType").getAsString());
        assertEquals("1", record.get("ch").getAsString());
    }
}
