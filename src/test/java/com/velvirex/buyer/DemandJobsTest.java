/*
 * Drives the buyer app's demand screens end to end under Robolectric. Each test logs in, opens a
 * screen through Phone, taps, types or drags, then checks both what the screens show and what the
 * Market server has stored. The helpers below split into the phone's side and the server's side.
 * On the phone's side they answer the camera, tap by text, find list rows, drag and wait for text.
 * On the server's side, serve builds a Market.Call carrying the credentials the app saved at
 * login, and demands, demand, replies and fields read the JSON back. Tests seed demands or replies
 * through the server before opening a list, so its first fetch already sees them.
 */
package com.velvirex.buyer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvirex.buyer.activity.AddBuyDemandActivity;
import com.velvirex.buyer.activity.AddBuyDemandTextActivity;
import com.velvirex.buyer.activity.AddTagsActivity;
import com.velvirex.buyer.activity.DemandDetailActivity;
import com.velvirex.buyer.activity.DemandDetailActivityBack;
import com.velvirex.buyer.activity.FindbuActivity;
import com.velvirex.buyer.activity.MainTabActivity;
import com.velvirex.buyer.activity.ModifyBuyDemandActivity;
import com.velvirex.buyer.activity.ReplyDetailActivity2;
import com.velvirex.buyer.chat.ChatActivity;
import com.velvirex.buyer.entity.BuyerDemand;
import com.velvirex.buyer.entity.SellerReply;
import com.velvirex.buyer.entity.UploadAlbumBean;
import com.velvirex.buyer.util.FileUploadAsyncTask;
import com.velvirex.buyer.view.DescribeItemViewLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import la.velvirex.baibulibrary.util.PreferenceUtils;
import la.velvirex.baibulibrary.view.InfoLinearLayout;
import la.velvirex.baibulibrary.view.ListGridView;
import stub.host.Phone;
import stub.server.Market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buy demands: post one, my demands with close and delete, the detail with seller replies, modify, reply detail. */
public class DemandJobsTest extends AppTestCase {

    /**
     * An empty file array for calls that upload nothing; serve still sends it under "fs", as an
     * empty list.
     */
    static final byte[][] NONE = new byte[0][];

    @Test
    public void aDemandPostedFromTheHomeTileWithACameraPhotoTopsMyDemandsAndTheHomeCard() throws Exception {
        loggedIn(BUYER);
        PhotoPickerTest.Media.install();
        // The main tab is kept so that its home card can be checked at the end, after the demand
        // has been posted from another screen.
        MainTabActivity main = (MainTabActivity) Phone.show(new Intent(context(), MainTabActivity.class));
        Phone.waitForText("快速找布货比三家", 5000);
        Phone.tap("发布需求");
        AddBuyDemandActivity add = Phone.waitFor(AddBuyDemandActivity.class, 3000);
        // The form starts with the phone field filled with the logged-in number.
        assertEquals(BUYER, ((DescribeItemViewLayout) add.findViewById(R.id.product_phone)).getText());
        ((EditText) add.findViewById(R.id.demand_describe_edittext)).setText("找全棉府绸，白色");
        ((DescribeItemViewLayout) add.findViewById(R.id.demand_need_count)).setText("500米");
        // The icon opens a chooser; picking its camera row starts the capture intent that
        // takePhoto answers with a JPEG and RESULT_OK.
        add.findViewById(R.id.publish_demand_icon).performClick();
        tapItem("拍照");
        takePhoto(add);
        // The grid holds exactly the one captured photo.
        assertEquals(1, ((ListGridView) add.findViewById(R.id.gridViewFromMediaChooser)).getAdapter().getCount());

        Phone.tap("提交");
        FindbuActivity list = Phone.waitFor(FindbuActivity.class, 10000);
        waitShows(list, "找全棉府绸，白色", 5000);
        // The new demand is the only one stored, so index 0 is it; fields joins status, modify and
        // replyCount into the compared string.
        JsonObject demand = demands().get(0).getAsJsonObject();
        assertEquals("找全棉府绸，白色|500米|" + BUYER + "|0|true|0",
                fields(demand, "sampleDescribe", "needCount", "mobile", "status", "modify", "replyCount"));
        // The uploaded photo's URL must resolve to a JPEG that the market serves.
        assertImageServed(demand.getAsJsonArray("urls").get(0).getAsString());
        // The home card shows the new description without the main tab being reopened.
        assertTrue(shows(main, "找全棉府绸，白色"));
    }

    @Test
    public void theFormRefusesAMissingPhoneAndAsksBeforeAShortTextWithoutPhoto() throws Exception {
        loggedIn(BUYER);
        AddBuyDemandActivity add = (AddBuyDemandActivity) Phone.show(new Intent(context(), AddBuyDemandActivity.class));
        // An empty form is refused with a tip before any call is made.
        Phone.tap("提交");
        Phone.waitForText("请添加样布或描述！", 4000);
        ((EditText) add.findViewById(R.id.demand_describe_edittext)).setText("雪纺");
        ((DescribeItemViewLayout) add.findViewById(R.id.product_phone)).setText("");
        Phone.tap("提交");
        Phone.waitForText("联系电话不能为空！", 4000);
        ((DescribeItemViewLayout) add.findViewById(R.id.product_phone)).setText(BUYER);
        // A short text with no photo makes the form ask first; choosing to edit stores nothing,
        // and the 500 ms run gives any stray request time to arrive before the count is checked.
        Phone.tap("提交");
        tap("好，改一下");
        Phone.run(500);
        assertEquals(0, demands().size());

        // The same submit, answered with "continue", goes through and opens the list.
        Phone.tap("提交");
        tap("不理，继续提交");
        Phone.waitFor(FindbuActivity.class, 10000);
        assertEquals("雪纺", demands().get(0).getAsJsonObject().get("sampleDescribe").getAsString());
    }

    @Test
    public void myDemandsModifyCloseAndDeleteFromARowAndTheClosedOnesDetailOnlyDeletes() throws Exception {
        loggedIn(BUYER);
        addDemand("第一个需求");
        // The demand added second is listed first, so row 0 is "第二个需求" throughout this test.
        int second = addDemand("第二个需求");
        FindbuActivity list = (FindbuActivity) Phone.show(new Intent(context(), FindbuActivity.class));
        waitShows(list, "第二个需求", 5000);
        // For this buyer login the add button shows and the bottom bar stays hidden; the
        // enterprise test below sees the bar.
        assertEquals(View.VISIBLE, list.findViewById(R.id.add_demand_float_btn).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.bottom_function_layout).getVisibility());

        row(list, 0).findViewById(R.id.modify_demand_btn).performClick();
        ModifyBuyDemandActivity modify = Phone.waitFor(ModifyBuyDemandActivity.class, 3000);
        assertEquals("第二个需求", ((InfoLinearLayout) modify.findViewById(R.id.product_describe)).getText());

        // After closing, the demand keeps row 0 but loses its close and modify buttons.
        row(list, 0).findViewById(R.id.close_demand_btn).performClick();
        Phone.waitForText("您确定要关闭该需求吗？", 3000);
        tap("确定");
        Phone.waitForText("需求已关闭", 5000);
        // 6 is the status the server holds after this close.
        assertEquals(6, demand(second).get("status").getAsInt());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.close_demand_btn).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.modify_demand_btn).getVisibility());

        // Row 1 is the older demand; deleting it leaves only the closed one.
        row(list, 1).findViewById(R.id.delete_demand_btn).performClick();
        Phone.waitForText("您确定要删除该需求吗？", 3000);
        tap("确定");
        Phone.waitForText("需求已删除", 5000);
        assertEquals(1, demands().size());
        assertFalse(shows(list, "第一个需求"));

        // the closed one's detail offers neither modify nor close, but delete
        tapItem("第二个需求");
        DemandDetailActivity detail = Phone.waitFor(DemandDetailActivity.class, 3000);
        Phone.waitForText("暂无商户接单，请耐心等待", 5000);
        assertEquals(View.GONE, detail.findViewById(R.id.buyer_demand_modify_tab_layout).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.buyer_demand_close_tab_layout).getVisibility());
        // Deleting from the detail finishes that screen and empties the list behind it.
        Phone.tap("删除");
        tap("确定");
        waitShows(list, "您还未发布任何需求", 5000);
        assertTrue(detail.isFinishing());
        assertEquals(0, demands().size());
    }

    @Test
    public void myDemandsComeTwentyAPageLoadMoreAtTheBottomAndRefreshOnAPull() throws Exception {
        loggedIn(BUYER);
        // 21 demands, so the first page of 20 leaves exactly one for the next load.
        for (int i = 1; i <= 21; i++) {
            addDemand("需求" + i);
        }
        FindbuActivity list = (FindbuActivity) Phone.show(new Intent(context(), FindbuActivity.class));
        waitShows(list, "需求21", 5000);
        ListView rows = (ListView) list.findViewById(R.id.listView);
        // The load-more footer is counted by the adapter, so it is taken off.
        assertEquals(20, rows.getAdapter().getCount() - rows.getFooterViewsCount());
        // Each drag from y 400 up to y 50 scrolls toward the end. The loop stops once row 21 has
        // loaded, after at most 20 drags.
        for (int i = 0; i < 20 && rows.getAdapter().getCount() - rows.getFooterViewsCount() < 21; i++) {
            drag(rows, 400, 50);
        }
        assertEquals(21, rows.getAdapter().getCount() - rows.getFooterViewsCount());

        // This demand is stored after the list loaded, so it can only appear through a refresh.
        addDemand("刚发的需求");
        // The list is scrolled back to the top so that the swipe layout takes the downward pull.
        rows.setSelection(0);
        Phone.run(200);
        ViewGroup swipe = (ViewGroup) list.findViewById(R.id.swipe_refresh_layout);
        // Dragging down from y 50 to y 450 starts a pull-to-refresh.
        drag(swipe, 50, 450);
        // A phone's ViewGroup tells the spinner its move has ended (View.onAnimationEnd) when it
        // draws the animation's last frame; Robolectric runs the animation without drawing it.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        // onAnimationEnd is protected on View, so it is called through reflection.
        animationEnd.setAccessible(true);
        animationEnd.invoke(swipe.getChildAt(1));
        waitShows(list, "刚发的需求", 5000);
    }

    @Test
    public void theDetailShowsTheDemandAndItsSellerRepliesAndClosesIt() throws Exception {
        loggedIn(BUYER);
        // Two JPEGs go up under "fs" with the keys m, desc and nc.
        int id = id(serve(market, "addDemand", new byte[][]{jpegBytes(), jpegBytes()}, "m", BUYER, "desc", "找雪纺", "nc", "300米"));
        // sellerReply returns the server's raw JSON answer as a string.
        assertEquals("{\"status\":true,\"msg\":\"回复成功\"}", sellerReply(id, "锦绣纺织", "VX-2001"));
        sellerReply(id, "华美布业", "VX-2002");
        FindbuActivity list = (FindbuActivity) Phone.show(new Intent(context(), FindbuActivity.class));
        // The list row shows the count of seller replies.
        waitShows(list, "2个商户接单", 5000);
        tapItem("找雪纺");
        DemandDetailActivity detail = Phone.waitFor(DemandDetailActivity.class, 3000);
        assertTrue(texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("需求编号：" + id, "300米", BUYER)));
        RecyclerView replies = (RecyclerView) detail.findViewById(R.id.id_recyclerview_horizontal);
        // Polls for up to 100 × 50 ms = 5 s until the reply strip becomes visible.
        for (int i = 0; i < 100 && replies.getVisibility() != View.VISIBLE; i++) {
            Phone.run(50);
        }
        assertEquals(2, replies.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.buyer_demand_modify_tab_layout).getVisibility());

        // Closing from the detail finishes it and returns to the list.
        Phone.tap("关闭");
        tap("确定");
        Phone.waitFor(FindbuActivity.class, 5000);
        assertTrue(detail.isFinishing());
        // The close sets status 6 and keeps both replies counted.
        assertEquals("6|2", fields(demand(id), "status", "replyCount"));
        // Once a demand is closed, the server refuses any further reply to it.
        assertEquals("{\"status\":false,\"msg\":\"需求不存在或已关闭\"}", sellerReply(id, "锦绣纺织", "VX-2003"));
    }

    @Test
    public void theOlderDetailOpenedWithoutADemandClosesWithATip() throws Exception {
        loggedIn(BUYER);
        // Started with no demand extra, this screen shows a failure tip and finishes.
        Activity detail = Phone.show(new Intent(context(), DemandDetailActivityBack.class));
        Phone.waitForText("获取获取失败，请重新获取！", 2000);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aModifiedDemandKeepsItsPhotoGainsANewOneAndATagAndShowsInTheDetailAndTheList() throws Exception {
        loggedIn(BUYER);
        PhotoPickerTest.Media.install();
        int id = id(serve(market, "addDemand", new byte[][]{jpegBytes()}, "m", BUYER, "desc", "找牛仔布", "nc", "100米"));
        // The demand's only photo URL before the edit, compared after the submit.
        String kept = demand(id).getAsJsonArray("urls").get(0).getAsString();
        FindbuActivity list = (FindbuActivity) Phone.show(new Intent(context(), FindbuActivity.class));
        waitShows(list, "找牛仔布", 5000);
        tapItem("找牛仔布");
        DemandDetailActivity detail = Phone.waitFor(DemandDetailActivity.class, 3000);
        Phone.tap("修改");
        ModifyBuyDemandActivity modify = Phone.waitFor(ModifyBuyDemandActivity.class, 3000);

        ListGridView photos = (ListGridView) modify.findViewById(R.id.gridViewFromMediaChooser);
        // Position 1 is the add cell, which follows the demand's single photo.
        photos.performItemClick(null, 1, 1);
        tapItem("拍照");
        takePhoto(modify);
        // 3 is the kept photo, the new photo and the add cell.
        assertEquals(3, photos.getAdapter().getCount());
        modify.findViewById(R.id.add_tag_btn).performClick();
        AddTagsActivity tags = Phone.waitFor(AddTagsActivity.class, 3000);
        ((EditText) tags.findViewById(R.id.et_add_tag)).setText("靛蓝");
        Phone.tap("添加");
        waitShows(tags, "添加标签，让商户更容易发现 (1/5)", 2000);
        Phone.tap("完成");
        // The tag screen's result is handed to the form by hand, with the tag screen's own intent
        // as the request.
        shadowOf(modify).receiveResult(tags.getIntent(), shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        ((InfoLinearLayout) modify.findViewById(R.id.product_describe)).setText("找牛仔布，靛蓝");
        Phone.tap("提交");
        // Submitting uploads the new photo, so up to 10 s are allowed for the detail to refresh.
        waitShows(detail, "找牛仔布，靛蓝", 10000);
        waitShows(list, "找牛仔布，靛蓝", 2000);
        assertTrue(modify.isFinishing());

        JsonObject changed = demand(id);
        // tags comes back as a JSON array, so fields renders it as JSON text.
        assertEquals("找牛仔布，靛蓝|[\"靛蓝\"]|1", fields(changed, "sampleDescribe", "tags", "sampleTypeId"));
        assertEquals(2, changed.getAsJsonArray("urls").size());
        // The kept photo stays first, with its URL unchanged.
        assertEquals(kept, changed.getAsJsonArray("urls").get(0).getAsString());
        assertImageServed(changed.getAsJsonArray("urls").get(1).getAsString());
    }

    @Test
    public void aModifiedDemandRecreatedWhileTheCameraIsOpenKeepsEachPhotoOnce() throws Exception {
        loggedIn(BUYER);
        PhotoPickerTest.Media.install();
        JsonObject posted = serve(market, "addDemand", new byte[][]{jpegBytes()}, "m", BUYER, "desc", "找牛仔布", "nc", "100米");
        // The form is built directly, with the server's demand JSON turned into a BuyerDemand
        // under "buy_demand_key".
        ActivityController<ModifyBuyDemandActivity> modify = Robolectric.buildActivity(ModifyBuyDemandActivity.class,
                new Intent(context(), ModifyBuyDemandActivity.class)
                        .putExtra("buy_demand_key", new Gson().fromJson(posted.get("buyerDemand"), BuyerDemand.class))).setup();
        ((ListGridView) modify.get().findViewById(R.id.gridViewFromMediaChooser)).performItemClick(null, 1, 1);
        tapItem("拍照");
        // The capture request is read before the recreate, so its result goes to the new instance.
        ShadowActivity.IntentForResult capture = shadowOf(modify.get()).getNextStartedActivityForResult();
        // The photo file is written at the path the capture asked for, as a camera would.
        jpeg(new File(PhotoPickerTest.Media.scanned));
        // the phone turns while the camera is in front: the form is made again from its saved state
        modify.recreate();
        // each field shows its own text again
        assertEquals(BUYER, ((InfoLinearLayout) modify.get().findViewById(R.id.product_phone)).getText());
        shadowOf(modify.get()).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // the demand's photo and the new one, then the add button
        assertEquals(Arrays.asList(posted.getAsJsonObject("buyerDemand").getAsJsonArray("urls").get(0).getAsString(),
                PhotoPickerTest.Media.scanned), modify.get().countAlbum());
        assertEquals(3, ((ListGridView) modify.get().findViewById(R.id.gridViewFromMediaChooser)).getAdapter().getCount());
    }

    @Test
    public void theOlderFormShowsEachTagOnceWhenTheTagScreenReturnsAgain() throws Exception {
        loggedIn(BUYER);
        AddBuyDemandTextActivity add = (AddBuyDemandTextActivity) Phone.show(new Intent(context(), AddBuyDemandTextActivity.class));
        // Two rounds, each handing the tag screen's result back to the same form.
        for (String tag : new String[]{"靛蓝", "水洗"}) {
            add.findViewById(R.id.add_tag_btn).performClick();
            AddTagsActivity tags = Phone.waitFor(AddTagsActivity.class, 3000);
            ((EditText) tags.findViewById(R.id.et_add_tag)).setText(tag);
            Phone.tap("添加");
            waitShows(tags, tag, 2000);
            Phone.tap("完成");
            shadowOf(add).receiveResult(tags.getIntent(), shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        }
        // Each tag must appear exactly once among the tv_tag texts, even though the result came
        // back twice.
        List<String> shown = texts(add.findViewById(R.id.tv_tag));
        assertEquals(1, Collections.frequency(shown, "靛蓝"));
        assertEquals(1, Collections.frequency(shown, "水洗"));
    }

    @Test
    public void theOlderFormKeepsACameraPhotoOnceWhenRecreated() throws Exception {
        loggedIn(BUYER);
        PhotoPickerTest.Media.install();
        ActivityController<AddBuyDemandTextActivity> form = Robolectric.buildActivity(AddBuyDemandTextActivity.class).setup();
        ((ListGridView) form.get().findViewById(R.id.gridViewFromMediaChooser)).performItemClick(null, 0, 0);
        tapItem("拍照");
        takePhoto(form.get());
        List<String> photos = form.get().countAlbum();
        assertEquals(1, photos.size());
        // The recreated form must rebuild the same album, neither dropping the photo nor repeating
        // it.
        form.recreate();
        assertEquals(photos, form.get().countAlbum());
    }

    @Test
    public void aReplyIsMarkedReadGoesIntoTheColourCardFolderOnceAndOpensChatAndCall() throws Exception {
        // This login sees the bottom bar and the colour card folder; its cart and contact log are
        // read from the account with id 2.
        loggedIn(ENTERPRISE);
        int id = addDemand("找真丝缎面");
        sellerReply(id, "锦绣纺织", "VX-2005");
        // The reply's id, which later shows up in the cart, the chat extra and the contact log.
        int reply = replies(id).get(0).getAsJsonObject().get("id").getAsInt();
        FindbuActivity list = (FindbuActivity) Phone.show(new Intent(context(), FindbuActivity.class));
        waitShows(list, "1个商户接单", 5000);
        assertEquals(View.VISIBLE, list.findViewById(R.id.bottom_function_layout).getVisibility());
        tapItem("找真丝缎面");
        DemandDetailActivity detail = Phone.waitFor(DemandDetailActivity.class, 3000);
        RecyclerView replies = (RecyclerView) detail.findViewById(R.id.id_recyclerview_horizontal);
        // Polls for up to 5 s until the strip has laid out its first reply view.
        for (int i = 0; i < 100 && replies.getChildCount() == 0; i++) {
            Phone.run(50);
        }
        replies.getChildAt(0).findViewById(R.id.reply_image).performClick();
        ReplyDetailActivity2 replyDetail = Phone.waitFor(ReplyDetailActivity2.class, 3000);
        assertTrue(texts(replyDetail.getWindow().getDecorView()).containsAll(Arrays.asList("VX-2005", "锦绣纺织")));
        // Marking the reply read is a separate request, so the test polls for up to 5 s.
        for (int i = 0; i < 100 && replies(id).get(0).getAsJsonObject().get("readStatus").getAsInt() != 1; i++) {
            Phone.run(50);
        }
        assertEquals(1, replies(id).get(0).getAsJsonObject().get("readStatus").getAsInt());

        // Adding stores the reply id in the cart and sets the reply's order flag; the detail and
        // the list then refresh their labels.
        Phone.tap("加入色卡夹");
        waitShows(replyDetail, "已加色卡夹", 5000);
        assertEquals("[" + reply + "]", market.accountById(2).get("cart").toString());
        assertTrue(replies(id).get(0).getAsJsonObject().get("order").getAsBoolean());
        waitShows(detail, "已加入色卡夹", 2000);
        waitShows(list, "色卡夹(1)", 2000);
        // Tapping the added button again leaves the cart with a single entry.
        Phone.tap("已加色卡夹");
        Phone.run(500);
        assertEquals("[" + reply + "]", market.accountById(2).get("cart").toString());

        Phone.tap("在线咨询");
        // The chat screen is started from the application context, so its intent is read there.
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("seller_101", chat.getStringExtra("userId"));
        assertEquals(reply, ((SellerReply) chat.getSerializableExtra("chat_product_reply_item_key")).getId());

        Phone.tap("联系商户");
        // The dialog shows the seller phone that sellerReply sent.
        Phone.waitForText("电话：13900000001", 3000);
        tap("呼叫");
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("tel:13900000001", dial.getDataString());
        // The contact log is written after the dial starts, so the test polls for up to 5 s.
        for (int i = 0; i < 100 && !market.accountById(2).has("contactLog"); i++) {
            Phone.run(50);
        }
        assertEquals("[{\"contactType\":\"2\",\"ch\":\"4\",\"rpid\":\"" + reply + "\"}]",
                market.accountById(2).get("contactLog").toString());
    }

    // ---- the phone's side: camera, taps, drags, what a screen shows ----

    /** The camera app: writes a photo where the screen asked for it, and answers RESULT_OK. */
    static void takePhoto(Activity activity) throws IOException {
        // Takes the next started-for-result intent, so it must run right after the tap that opened
        // the camera. The null data means the screen has to read the photo from the path it gave.
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        jpeg(new File(PhotoPickerTest.Media.scanned));
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
    }

    static byte[] jpegBytes() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 40×30 RGB image encoded as JPEG by ImageIO; each call encodes it again.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    static File jpeg(File file) throws IOException {
        // Creates any missing directories, and overwrites a file already at that path.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), jpegBytes());
        return file;
    }

    /** Taps a button once some window shows it (a dialog lays out its buttons a moment after showing). */
    static void tap(String text) {
        // Retries 61 times, 50 ms apart (about 3 s), and then rethrows the last failure.
        for (int i = 0; ; i++) {
            try {
                Phone.tap(text);
                return;
            } catch (AssertionError notYet) {
                if (i == 60) {
                    throw notYet;
                }
                Phone.run(50);
            }
        }
    }

    /** Taps the row of a list (a dialog's or a screen's) that shows the text. */
    static void tapItem(String text) {
        // Searches windows from the last to the first, so a dialog on top is searched before the
        // screen behind it; gives up after 100 rounds of 50 ms.
        for (int tries = 0; tries < 100; tries++) {
            List<View> windows = Phone.windows();
            for (int w = windows.size() - 1; w >= 0; w--) {
                View row = find(windows.get(w), text);
                // Climbs from the matching TextView to the view sitting directly under an
                // AdapterView, which is the row.
                while (row != null && !(row.getParent() instanceof AdapterView)) {
                    row = row.getParent() instanceof View ? (View) row.getParent() : null;
                }
                if (row != null) {
                    AdapterView<?> list = (AdapterView<?>) row.getParent();
                    // The position comes from the list itself, so header rows are already taken
                    // into account.
                    int position = list.getPositionForView(row);
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                    Phone.run(100);
                    return;
                }
            }
            Phone.run(50);
        }
        throw new AssertionError("no row shows \"" + text + "\"; shown: " + Phone.visibleTexts());
    }

    private static View find(View view, String text) {
        // Texts are trimmed and must match exactly. A TextView is matched before its visibility is
        // checked, but the children of a hidden ViewGroup are never searched.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && view.getVisibility() == View.VISIBLE && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger dragging over a view, from one height to another. */
    static void drag(View view, float fromY, float toY) {
        // Sends one DOWN, ten MOVEs and one UP, with made-up event times 50 ms apart. For example,
        // 400 to 50 moves 35 px per step. It then runs 500 ms so that scrolling or refresh can
        // follow.
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_UP, x, toY, 0));
        Phone.run(500);
    }

    static View row(FindbuActivity list, int position) {
        ListView rows = (ListView) list.findViewById(R.id.listView);
        // Converts an adapter position into a child index, so it finds only rows on screen; an
        // off-screen row gives null.
        return rows.getChildAt(position - rows.getFirstVisiblePosition());
    }

    static boolean shows(Activity activity, String text) {
        return texts(activity.getWindow().getDecorView()).contains(text);
    }

    static void waitShows(Activity activity, String text, long millis) {
        // Polls every 50 ms until the time runs out; the failure message lists everything the
        // screen shows.
        for (long passed = 0; passed < millis && !shows(activity, text); passed += 50) {
            Phone.run(50);
        }
        assertTrue("\"" + text + "\" not shown; shown: " + texts(activity.getWindow().getDecorView()), shows(activity, text));
    }

    // ---- the server's side ----

    /** A call to the stand-in as the logged-in buyer (files go as {@code fs}). */
    static JsonObject serve(Market market, String name, byte[][] files, String... pairs) {
        Market.Call call = new Market.Call();
        call.name = name;
        Context context = RuntimeEnvironment.getApplication();
        // The credentials are read from the preferences the app saved at login; a missing bid is
        // sent as -1.
        call.add("bid", String.valueOf(PreferenceUtils.getPrefInt(context, "buyer_param_bid", -1)));
        call.add("accessToken", PreferenceUtils.getPrefString(context, "buyer_param_accessToken", null));
        call.add("ticket", PreferenceUtils.getPrefString(context, "buyer_parambticket", null));
        // pairs alternates key and value; an odd count overruns the array.
        for (int i = 0; i < pairs.length; i += 2) {
            call.add(pairs[i], pairs[i + 1]);
        }
        call.files.put("fs", new ArrayList<>(Arrays.asList(files)));
        // The reply body is decoded as UTF-8 and must be a JSON object.
        return new JsonParser().parse(new String(market.invoke(call).body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** A seller of the data file replies as the seller side does (util/FileUploadAsyncTask), with one photo. */
    String sellerReply(int demand, String seller, String product) throws Exception {
        UploadAlbumBean reply = new UploadAlbumBean();
        reply.setDemandId(demand);
        reply.setWorkerId(7);
        reply.setSellerName(seller);
        reply.setSellerAddress("柯桥轻纺城100号");
        reply.setSellerTel("13900000001");
        reply.setProductName(product);
        reply.setProductPrice("10元/米");
        // The photo is written to the cache as "<product>.jpg", so each product name gets its own
        // file.
        reply.setImagesList(Collections.singletonList(jpeg(new File(context().getCacheDir(), product + ".jpg")).getPath()));
        // Runs the app's upload task and waits at most 10 s for its result string, throwing
        // TimeoutException after that.
        return new FileUploadAsyncTask().execute(reply).get(10, TimeUnit.SECONDS);
    }

    int addDemand(String desc) {
        // A demand with no photos and 100米, returning its new id.
        return id(serve(market, "addDemand", NONE, "m", BUYER, "desc", desc, "nc", "100米"));
    }

    static int id(JsonObject posted) {
        return posted.getAsJsonObject("buyerDemand").get("id").getAsInt();
    }

    JsonArray demands() {
        // A page size of 100, so that every demand a test creates comes back in one list.
        return serve(market, "listDemands", NONE, "ps", "100").getAsJsonArray("buyerDemands");
    }

    JsonObject demand(int id) {
        // A linear search that returns null when no demand has that id, so callers then fail on
        // the next call.
        for (JsonElement demand : demands()) {
            if (demand.getAsJsonObject().get("id").getAsInt() == id) {
                return demand.getAsJsonObject();
            }
        }
        return null;
    }

    JsonArray replies(int demand) {
        return serve(market, "listReplies", NONE, "bdid", "" + demand).getAsJsonArray("sellerReplies");
    }

    static String fields(JsonObject item, String... keys) {
        StringBuilder values = new StringBuilder();
        for (String key : keys) {
            JsonElement value = item.get(key);
            // Primitives are appended as plain strings, arrays and objects as JSON text, joined by
            // "|". For example, status 6 and replyCount 2 give "6|2". A missing key throws.
            values.append(values.length() > 0 ? "|" : "").append(value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return values.toString();
    }

    void assertImageServed(String url) {
        // Strips IMAGE_HOST from the URL and looks up the file with a size suffix. When no file is
        // found, the URL itself is compared, so the failure shows it.
        Market.Reply image = market.file("img.shop.example", url.replace(Market.IMAGE_HOST, "") + "@!l200sauto95");
        assertEquals("image/jpeg", image == null ? url : image.contentType);
    }
}
