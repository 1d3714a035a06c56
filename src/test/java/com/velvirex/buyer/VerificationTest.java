/*
 * Walks the member verification from the My tab. MainTabActivity is built through a controller,
 * its member mark opens AddVipSymbolActivity, and four photo places are filled from the camera or
 * the album before the form is submitted. MediaScanner is registered for MediaStore.AUTHORITY so a
 * camera output path maps to a content Uri and back to the file the test writes a JPEG into.
 * Submits are checked on the market's account JSON: authenStatus becomes "0" and each photo field
 * points to a JPEG the market holds. Other tests rebuild the screen from saved state while the
 * camera is open, and resend a refused account's one changed photo.
 */
package com.velvirex.buyer;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.gson.JsonObject;
import com.velvirex.buyer.activity.AddVipSymbolActivity;
import com.velvirex.buyer.activity.MainTabActivity;
import com.velvirex.buyer.util.chooseimage.SelectImagesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import stub.host.Phone;

import static com.velvirex.buyer.SellerJobsTest.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Member verification with four photos, from the My tab, and its states there. */
public class VerificationTest extends AppTestCase {

    /**
     * The account fields for the four photo places, checked after every submit.
     */
    private static final String[] PHOTOS = {"photoUrl", "idcardUrl", "businessUrl", "workerUrl"};

    /**
     * Kept so a test can resume the tabs after the verification screen finishes.
     */
    private ActivityController<MainTabActivity> main;

    /**
     * The phone's media store, which Robolectric has none of: Android has it index a camera's
     * file:// output before the camera starts, and hands the camera the content address it gives.
     */
    public static class MediaScanner extends ContentProvider {
        /** The files indexed, by content address. */
        final Map<Uri, File> files = new HashMap<>();

        /**
         * Returning true lets Robolectric complete the provider's setup.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Each call gets the next id, size + 1, under the external Files Uri, so the first path
         * gets id 1 and the second id 2. It maps that Uri to the path as a File and returns the
         * Uri under EXTRA_STREAM.
         */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Uri uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), files.size() + 1);
            files.put(uri, new File(path));
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, uri);
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only call is answered. The other operations return null or 0.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The My tab, and the verification screen its member mark opens; the tabs pause under it, as on a phone. */
    private AddVipSymbolActivity openVerificationFromMy(String shownState) throws Exception {
        // Built through a controller so the tabs can be paused and later resumed.
        main = Robolectric.buildActivity(MainTabActivity.class).setup();
        Phone.tap("我的");
        // shownState is the text the My tab shows for this account's verification state.
        Phone.waitForText(shownState, 5000);
        main.get().findViewById(R.id.vip_symobl_layout).performClick();
        AddVipSymbolActivity verification = Phone.waitFor(AddVipSymbolActivity.class, 5000);
        // Paused once verification is on top. A later resume lets the tab show the new state.
        main.pause();
        return verification;
    }

    private static String photo(File file) throws Exception {
        // Creates the target folder first, since ImageIO does not.
        file.getParentFile().mkdirs();
        // Writes a real 40 by 30 JPEG so the upload carries image content.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file.getAbsolutePath();
    }

    /** Picks a photo from the album for one of the four places, as the album screen hands it back. */
    private void fromAlbum(Activity screen, int place, String name) throws Exception {
        screen.findViewById(place).performClick();
        // The album choice must start SelectImagesActivity. The test then broadcasts its result
        // itself instead of running that screen.
        choose("从相册选择");
        assertEquals(SelectImagesActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        String photo = photo(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name + ".jpg"));
        // The action and extra key carry the picked path as the album screen sends it.
        Intent selected = new Intent("lNc_imageSelectedAction");
        selected.putStringArrayListExtra("images_list_intent_key", new ArrayList<>(Arrays.asList(photo)));
        context().sendBroadcast(selected);
        Phone.run(100);
    }

    /** Submits and waits until the buyer's verification is under review. */
    private void submit(JsonObject account) {
        Phone.tap("提交");
        // The account object is the market's live JSON. This polls up to 300 rounds for
        // authenStatus "0" and does not assert, so callers check the success text.
        for (int i = 0; i < 300 && !(account.has("authenStatus") && "0".equals(account.get("authenStatus").getAsString())); i++) {
            Phone.run(20);
        }
    }

    @Test
    public void aBuyerSendsFourPhotosAndIsUnderReview() throws Exception {
        loggedIn(BUYER);
        AddVipSymbolActivity verification = openVerificationFromMy("示例买家");

        // The provider is registered before the camera choice, whose output address it must
        // answer.
        MediaScanner media = Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        verification.findViewById(R.id.image_personal_image).performClick();
        choose("拍照");
        Intent camera = shadowOf(verification).getNextStartedActivityForResult().intent;
        // the camera writes its photo where the media store keeps the output address
        photo(media.files.get((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        // The camera returns RESULT_OK with no data, so the photo is found only through the output
        // address.
        shadowOf(verification).receiveResult(camera, Activity.RESULT_OK, null);
        fromAlbum(verification, R.id.postcard_image, "idcard");
        fromAlbum(verification, R.id.business_card, "licence");
        fromAlbum(verification, R.id.work_other_image, "workcard");

        JsonObject account = market.accountById(1);
        submit(account);
        Phone.waitForText("提交成功！请等待审核！", 5000);
        assertTrue(verification.isFinishing());
        assertEquals("0", account.get("authenStatus").getAsString());
        // Each field's URL path, looked up on the market's image host, must hold a JPEG.
        for (String photo : PHOTOS) {
            assertEquals(photo, "image/jpeg", market.file("img.shop.example",
                    URI.create(account.get(photo).getAsString()).getPath()).contentType);
        }
        // Resuming the tabs shows the new state on the My tab.
        main.resume();
        assertTrue(Phone.visibleTexts().contains("审核中"));
    }

    @Test
    public void theIdCardPhotoTakenWhenTheScreenIsMadeAgainGoesToItsPlaceBesideTheOthers() throws Exception {
        loggedIn(BUYER);
        AddVipSymbolActivity verification = openVerificationFromMy("示例买家");
        // The intent that opened the screen, reused to build it again.
        Intent opening = PhotoPickerTest.handedOver(verification.getIntent());
        MediaScanner media = Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        fromAlbum(verification, R.id.image_personal_image, "personal");
        verification.findViewById(R.id.postcard_image).performClick();
        choose("拍照");
        Intent camera = shadowOf(verification).getNextStartedActivityForResult().intent;
        photo(media.files.get((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        // while the camera is open the phone ends the app, and makes the screen again from its saved state
        Bundle saved = new Bundle();
        // Saves and destroys the screen through the instrumentation, then builds a new one with
        // setup(saved), all before the camera result arrives.
        ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(verification, saved);
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(verification);
        AddVipSymbolActivity restored = Robolectric.buildActivity(AddVipSymbolActivity.class, opening).setup(saved).get();
        // The result goes to the new instance and must still fill the id-card place.
        shadowOf(restored).receiveResult(camera, Activity.RESULT_OK, null);
        fromAlbum(restored, R.id.business_card, "licence");
        fromAlbum(restored, R.id.work_other_image, "workcard");

        JsonObject account = market.accountById(1);
        submit(account);
        Phone.waitForText("提交成功！请等待审核！", 5000);
        for (String photo : PHOTOS) {
            assertEquals(photo, "image/jpeg", market.file("img.shop.example",
                    URI.create(account.get(photo).getAsString()).getPath()).contentType);
        }
    }

    @Test
    public void aRefusedBuyerSeesWhyAndSendsAgainOnlyThePhotoToChange() throws Exception {
        // An account whose verification is shown as refused.
        loggedIn("13800000003");
        AddVipSymbolActivity verification = openVerificationFromMy("不通过");
        assertTrue(Phone.visibleTexts().contains("营业执照照片不清晰"));
        // Submitting with no photo changed is refused with a message.
        Phone.tap("提交");
        Phone.waitForText("您没有修改过哦～", 2000);

        fromAlbum(verification, R.id.business_card, "licence");
        JsonObject account = market.accountById(5);
        submit(account);
        Phone.waitForText("提交成功！请等待审核！", 5000);
        // The refusal reason is cleared on resubmission.
        assertFalse(account.has("authenDesc"));
        // Only the business photo was uploaded again. The other two keep their earlier URLs.
        assertNotEquals("http://img.shop.example/authen/5_business.jpg", account.get("businessUrl").getAsString());
        assertEquals("http://img.shop.example/authen/5_photo.jpg", account.get("photoUrl").getAsString());
        assertEquals("http://img.shop.example/authen/5_worker.jpg", account.get("workerUrl").getAsString());
    }
}
