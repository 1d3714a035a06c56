/*
 * Checks the My tab of MainTabActivity for a plain buyer, a verified buyer and an enterprise
 * account, using the stub market's data. openMyTab logs in, builds the activity through a
 * controller kept in main, opens the tab and stores its view in tab; shown and opens depend on
 * that view and on that activity. Starts are read from Robolectric's record of started activities,
 * one intent per row tapped. pull fakes a swipe-to-refresh gesture and draws the spinner by hand,
 * because the host draws no frames. The avatar tests follow a picked or photographed image until
 * the market account holds its uploaded URL.
 */
package com.velvirex.buyer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velvirex.buyer.activity.AddCompanyAttentionActivity;
import com.velvirex.buyer.activity.AddVipSymbolActivity;
import com.velvirex.buyer.activity.CollectListActivity;
import com.velvirex.buyer.activity.ColorCardListActivity;
import com.velvirex.buyer.activity.CompanyUserListActivity;
import com.velvirex.buyer.activity.FeedbackActivity;
import com.velvirex.buyer.activity.FindbuActivity;
import com.velvirex.buyer.activity.MainTabActivity;
import com.velvirex.buyer.activity.ModifyPersonalInfoActivity;
import com.velvirex.buyer.activity.OrderListActivity;
import com.velvirex.buyer.activity.SetPasswordActivity;
import com.velvirex.buyer.activity.SettingActivity;
import com.velvirex.buyer.activity.WebViewActivity;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.util.chooseimage.SelectImagesActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import stub.host.Phone;
import stub.server.Market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The My tab: the account's header, its rows, the avatar and the member badge. */
public class MyTabTest extends AppTestCase {

    /**
     * The controller is kept rather than the bare activity, so a test can recreate the activity as
     * if the phone turned.
     */
    private ActivityController<MainTabActivity> main;
    private View tab;

    /** Logged in as the given account, on the main tabs with the My tab shown and filled. */
    private void openMyTab(String code, String nick) throws Exception {
        loggedIn(code);
        main = Robolectric.buildActivity(MainTabActivity.class).setup();
        Phone.tap("我的");
        // The fragment tagged "my" has a view only after its tab has been tapped, so the tap must
        // come first.
        tab = main.get().getSupportFragmentManager().findFragmentByTag("my").getView();
        Phone.waitForText(nick, 5000);
    }

    private boolean shown(int id) {
        // isShown is true only when the view and all of its ancestors are visible and it is
        // attached to a window.
        return tab.findViewById(id).isShown();
    }

    /** Taps a row and returns the class of the screen it opens. */
    private String opens(String row) {
        Phone.tap(row);
        // Takes the next start that has not been read yet; if a tap started nothing, the intent is
        // null and getComponent throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }

    /** Pulls the list down with a finger, as to refresh it, while the screen draws the spinner's way down. */
    private static void pull(ViewGroup layout) throws Exception {
        // All events share one down time; ten moves go from y 60 to y 420 in steps of 40, and the
        // finger lifts at 420 after 450 ms.
        long start = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int y = 40; y <= 400; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(start, start + y, MotionEvent.ACTION_MOVE, 20, 20 + y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(start, start + 450, MotionEvent.ACTION_UP, 20, 420, 0));
        // the host draws no frames: draw the spinner, whose animation tells the listener at its end
        Canvas screen = new Canvas(Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888));
        // drawChild is protected in ViewGroup, so it is reached by reflection to draw each child
        // with a drawing time.
        Method drawChild = ViewGroup.class.getDeclaredMethod("drawChild", Canvas.class, View.class, long.class);
        drawChild.setAccessible(true);
        // Runs 25 rounds of drawing followed by 20 ms of looper time, about 500 ms in all, for the
        // spinner's animation to reach its end.
        for (int i = 0; i < 25; i++) {
            for (int c = 0; c < layout.getChildCount(); c++) {
                drawChild.invoke(layout, screen, layout.getChildAt(c), SystemClock.uptimeMillis());
            }
            Phone.run(20);
        }
    }

    @Test
    public void theTabShowsTheAccountAndAPullRefreshesIt() throws Exception {
        openMyTab(ENTERPRISE, "示例企业");
        assertTrue(Phone.visibleTexts().contains("认证买家"));
        assertTrue(shown(R.id.follow_scope));
        assertTrue(shown(R.id.add_company_user));

        // The name changes on the server only after the first load, so the new name can appear on
        // screen only through the refresh.
        market.accountById(2).addProperty("name", "示例企业二厂");
        pull((ViewGroup) tab.findViewById(R.id.swipe_refresh_layout));
        Phone.waitForText("示例企业二厂", 5000);
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        openMyTab(BUYER, "示例买家");
        // the home tab found the buyer's demand orders and told the My tab
        Phone.waitForText("我的订单", 5000);
        // Each call to opens takes exactly one start, so the rows are checked in the order they
        // are tapped.
        assertEquals(OrderListActivity.class.getName(), opens("我的订单"));
        assertEquals(FindbuActivity.class.getName(), opens("我的需求"));
        assertEquals(CollectListActivity.class.getName(), opens("我的收藏"));
        assertEquals(ModifyPersonalInfoActivity.class.getName(), opens("编辑资料"));
        assertEquals(SetPasswordActivity.class.getName(), opens("修改密码"));
        assertEquals(FeedbackActivity.class.getName(), opens("意见反馈"));
        assertEquals(SettingActivity.class.getName(), opens("设置"));
        Phone.tap("帮助中心");
        Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        // Help opens a web screen whose URL extra is Contants.URL_CONTACT_US.
        assertEquals(Contants.URL_CONTACT_US, help.getStringExtra("url_intent_key"));
        // a plain buyer has no colour cards, followed tags or sub-accounts
        assertFalse(shown(R.id.my_cards_layout));
        assertFalse(shown(R.id.follow_scope));
        assertFalse(shown(R.id.add_company_user));
    }

    @Test
    public void theEnterpriseRowsOpenTheirScreensAndTheDemandOrdersRowWaitsForOrders() throws Exception {
        openMyTab(ENTERPRISE, "示例企业");
        assertEquals(ColorCardListActivity.class.getName(), opens("我的色卡"));
        assertEquals(AddCompanyAttentionActivity.class.getName(), opens("我关注的面料"));
        assertEquals(CompanyUserListActivity.class.getName(), opens("添加企业用户"));
        // After a further second of running, the demand-orders row must still be hidden for the
        // enterprise account.
        Phone.run(1000);
        assertFalse(shown(R.id.my_order_layout));
    }

    @Test
    public void aVerifiedBuyerGetsTheColourCardRow() throws Exception {
        // The status is set before openMyTab, so the tab's first load already sees a verified
        // buyer.
        market.accountById(1).addProperty("authenStatus", "1");
        openMyTab(BUYER, "示例买家");
        assertTrue(shown(R.id.my_cards_layout));
        assertFalse(shown(R.id.follow_scope));
    }

    @Test
    public void anAlbumPhotoBecomesTheAvatar() throws Exception {
        openMyTab(BUYER, "示例买家");
        tab.findViewById(R.id.buyer_icon).performClick();
        Phone.waitForText("从相册选择", 3000);
        ListView items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 of the dialog's list is the album choice; the test waited for its text above.
        items.performItemClick(items.getChildAt(1), 1, items.getItemIdAtPosition(1));
        assertEquals(SelectImagesActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // the album picker answers with the chosen file
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/me.jpg");
        photo.getParentFile().mkdirs();
        // Writes a real 80 by 60 JPEG, so the upload has a readable image file to send.
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getAbsolutePath());
        // Sends the selected path in the picker's result broadcast, as the picker would.
        context().sendBroadcast(new Intent("lNc_imageSelectedAction").putStringArrayListExtra("images_list_intent_key", paths));

        JsonObject account = market.accountById(1);
        // Polls up to 250 rounds of 20 ms, about five seconds, until the account's photo URL
        // equals the avatar URL kept in preferences.
        for (int i = 0; i < 250 && !(account.has("photo") && account.get("photo").getAsString().equals(pref("buyer_icon_chat"))); i++) {
            Phone.run(20);
        }
        String url = account.get("photo").getAsString();
        assertEquals(url, pref("buyer_icon_chat"));
        // The uploaded file must exist on the stub image host under the URL's path without the
        // host.
        assertTrue(market.file("img.shop.example", url.replace(Market.IMAGE_HOST, "")) != null);
        // The avatar's image controller must now point at the uploaded URL.
        assertTrue(((SimpleDraweeView) tab.findViewById(R.id.buyer_icon)).getController().toString().contains(url));
        // uploaded once
        Phone.run(1000);
        assertEquals(url, account.get("photo").getAsString());
    }

    @Test
    public void aCameraPhotoBecomesTheAvatarAndIsNotSentAgainWhenThePhoneTurns() throws Exception {
        openMyTab(BUYER, "示例买家");
        PhotoPickerTest.Media.install();
        // a phone with its storage card in
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tab.findViewById(R.id.buyer_icon).performClick();
        Phone.waitForText("拍照", 3000);
        SellerJobsTest.choose("拍照");
        DemandJobsTest.takePhoto(main.get());

        JsonObject account = market.accountById(1);
        // Waits up to about five seconds for the camera photo's upload to set the account's photo.
        for (int i = 0; i < 250 && !account.has("photo"); i++) {
            Phone.run(20);
        }
        String url = account.get("photo").getAsString();
        // Recreating the activity stands for the phone turning; after a second of running, the
        // photo URL must be the same as before.
        main.recreate();
        Phone.run(1000);
        assertEquals(url, account.get("photo").getAsString());
    }

    @Test
    public void anEnterpriseBadgeShowsTheCompanyCard() throws Exception {
        openMyTab(ENTERPRISE, "示例企业");
        tab.findViewById(R.id.vip_symobl_layout).performClick();
        Phone.waitForText("企业会员", 3000);
    }

    @Test
    public void aVerifiedBuyersBadgeShowsTheMemberCard() throws Exception {
        openMyTab("13800000002", "认证买家");
        tab.findViewById(R.id.vip_symobl_layout).performClick();
        // The verified buyer's badge opens a member card with its number, the holder's name and
        // the company.
        Phone.waitForText("NO:VIP100004", 5000);
        assertTrue(Phone.visibleTexts().containsAll(Arrays.asList("王小明", "示例服装厂")));
        Phone.tap("NO:VIP100004");
        // Tapping the card number hides the company line.
        assertFalse(Phone.visibleTexts().contains("示例服装厂"));
    }

    @Test
    public void anUnverifiedBuyersBadgeLeadsToVerification() throws Exception {
        openMyTab(BUYER, "示例买家");
        tab.findViewById(R.id.vip_symobl_layout).performClick();
        // Without verification, the badge opens the verification screen.
        Phone.waitFor(AddVipSymbolActivity.class, 5000);
    }
}
