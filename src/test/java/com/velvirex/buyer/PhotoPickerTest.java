/*
 * Robolectric tests drive the app's multi-image picker from three demand forms, hand its choice
 * back to the form, and open the network image viewer from a demand's detail. Each picker test
 * first calls Media.install and then photo, so that the app's MediaStore queries find a fixed list
 * of files that lives in static fields. The confirm label shows the number chosen over the number
 * still allowed: 8 on a new demand, 10 on the older form, and 3 on a demand that already has five
 * photos. Intents that cross activities go through handedOver, so the receiver gets parcelled
 * copies rather than the sender's own objects.
 */
package com.velvirex.buyer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velvirex.buyer.activity.AddBuyDemandActivity;
import com.velvirex.buyer.activity.AddBuyDemandTextActivity;
import com.velvirex.buyer.activity.DemandDetailActivity;
import com.velvirex.buyer.activity.ModifyBuyDemandActivity;
import com.velvirex.buyer.entity.BuyerDemand;
import com.velvirex.buyer.util.chooseimage.BrowserLocalImageActivity;
import com.velvirex.buyer.util.chooseimage.SelectImagesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import la.velvirex.baibulibrary.activity.BrowserImagesActivity;
import stub.host.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The album picker with its limit and preview, and the image viewer. */
public class PhotoPickerTest extends AppTestCase {

    /**
     * Media.add puts each image at the head of the list, so a.jpg then b.jpg gives the Camera
     * bucket the order [b, a], and position 0 is b. Checking position 0 in Camera and then in
     * Download therefore selects b and then c, in that order.
     */
    @Test
    public void theAlbumPickerSwitchesAlbumsAndHandsItsChoiceToTheDemandForm() throws Exception {
        loggedIn(BUYER);
        // The provider is registered and cleared before any photo is added, because photo writes
        // into the static list that install empties.
        Media.install();
        photo("DCIM/Camera/a.jpg", 3, "Camera");
        File b = photo("DCIM/Camera/b.jpg", 3, "Camera");
        File c = photo("Download/c.jpg", 7, "Download");
        AddBuyDemandActivity add = (AddBuyDemandActivity) Phone.show(new Intent(context(), AddBuyDemandActivity.class));
        add.findViewById(R.id.publish_demand_icon).performClick();
        DemandJobsTest.tapItem("多图选择");
        SelectImagesActivity picker = Phone.waitFor(SelectImagesActivity.class, 3000);
        DemandJobsTest.waitShows(picker, "Camera", 3000);
        GridView grid = (GridView) picker.findViewById(R.id.gridViewFromMediaChooser);
        // Only the two Camera images are counted, because the picker's query carries a bucket_id
        // selection and Media.query drops rows from other buckets.
        assertEquals(2, grid.getAdapter().getCount());
        check(grid, 0);
        DemandJobsTest.waitShows(picker, "预览(1)", 1000);

        // The album switcher is opened by its current label, and the Download bucket is chosen
        // from the list it shows.
        Phone.tap("Camera");
        DemandJobsTest.tapItem("Download");
        DemandJobsTest.waitShows(picker, "Download", 2000);
        assertEquals(1, grid.getAdapter().getCount());
        check(grid, 0);
        // The second number in the label is how many photos may still be chosen on a new demand;
        // the first counts the selection across both albums.
        Phone.tap("确定(2/8)");
        assertTrue(picker.isFinishing());
        // This gives the form time to take the picker's result before its album is read.
        Phone.run(200);
        assertEquals(Arrays.asList(b.getPath(), c.getPath()), add.countAlbum());
        assertEquals(2, ((GridView) add.findViewById(R.id.gridViewFromMediaChooser)).getAdapter().getCount());
    }

    @Test
    public void theOlderFormKeepsTheAlbumsPhotosWhenRecreated() throws Exception {
        // This test builds the form through an ActivityController rather than Phone.show, because
        // only the controller can recreate the activity. The final assertion checks that the
        // chosen path survives the restart.
        loggedIn(BUYER);
        Media.install();
        File a = photo("DCIM/Camera/a.jpg", 3, "Camera");
        ActivityController<AddBuyDemandTextActivity> form = Robolectric.buildActivity(AddBuyDemandTextActivity.class).setup();
        ((GridView) form.get().findViewById(R.id.gridViewFromMediaChooser)).performItemClick(null, 0, 0);
        DemandJobsTest.tapItem("多图选择");
        SelectImagesActivity picker = Phone.waitFor(SelectImagesActivity.class, 3000);
        DemandJobsTest.waitShows(picker, "Camera", 3000);
        check((GridView) picker.findViewById(R.id.gridViewFromMediaChooser), 0);
        Phone.tap("确定(1/10)");
        Phone.run(200);
        assertEquals(Arrays.asList(a.getPath()), form.get().countAlbum());
        form.recreate();
        assertEquals(Arrays.asList(a.getPath()), form.get().countAlbum());
    }

    @Test
    public void thePickerStopsAtTheLoginsPhotoLimitAndItsPreviewChangesTheChoice() throws Exception {
        // The demand is created on the market server with five photos before the modify screen
        // opens, so only 3 more fit under the limit of 8.
        loggedIn(BUYER);
        Media.install();
        // These are kept in creation order, 1.jpg to 4.jpg, while the grid lists them newest
        // first, as 4, 3, 2, 1.
        List<String> files = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            files.add(photo("DCIM/Camera/" + i + ".jpg", 3, "Camera").getPath());
        }
        byte[] jpeg = DemandJobsTest.jpegBytes();
        JsonObject posted = DemandJobsTest.serve(market, "addDemand", new byte[][]{jpeg, jpeg, jpeg, jpeg, jpeg},
                "m", BUYER, "desc", "找蕾丝花边", "nc", "");
        ModifyBuyDemandActivity modify = (ModifyBuyDemandActivity) Phone.show(new Intent(context(), ModifyBuyDemandActivity.class)
                .putExtra("buy_demand_key", new Gson().fromJson(posted.get("buyerDemand"), BuyerDemand.class)));
        GridView photos = (GridView) modify.findViewById(R.id.gridViewFromMediaChooser);
        // Position 5 is the cell just after the five uploaded photos.
        photos.performItemClick(null, 5, 5);
        DemandJobsTest.tapItem("多图选择");
        SelectImagesActivity picker = Phone.waitFor(SelectImagesActivity.class, 3000);
        DemandJobsTest.waitShows(picker, "Camera", 3000);
        GridView grid = (GridView) picker.findViewById(R.id.gridViewFromMediaChooser);
        // The fourth check, on 1.jpg, goes over the limit, so it is refused with the toast and the
        // count stays at 3.
        for (int i = 0; i < 4; i++) {
            check(grid, i);
        }
        assertEquals("最多可添加3张图片", ShadowToast.getTextOfLatestToast());
        DemandJobsTest.waitShows(picker, "确定(3/3)", 1000);

        // The preview is started for a result, so the test takes the started intent from the
        // picker's shadow and shows it itself.
        Phone.tap("预览(3)");
        BrowserLocalImageActivity preview = (BrowserLocalImageActivity) Phone.show(
                handedOver(shadowOf(picker).getNextStartedActivityForResult().intent));
        DemandJobsTest.waitShows(preview, "1/3", 1000);
        // The preview opens on 1/3, which is 4.jpg, and the select button clears that photo from
        // the choice before back sends the result.
        preview.findViewById(R.id.select_btn).performClick();
        preview.onBackPressed();
        // The result goes back to the picker as the system would deliver it, so the picker's count
        // falls from 3 to 2.
        shadowOf(picker).receiveResult(preview.getIntent(), shadowOf(preview).getResultCode(),
                handedOver(shadowOf(preview).getResultIntent()));
        DemandJobsTest.waitShows(picker, "预览(2)", 1000);
        Phone.tap("确定(2/3)");
        Phone.run(200);
        // newest first: 4, 3 and 2 were checked, 1 refused, 4 dropped in the preview
        assertEquals(Arrays.asList(files.get(2), files.get(1)), modify.countAlbum().subList(5, 7));
        // After the save, the grid's adapter reports 8 items, while the photo list itself holds 5
        // + 2 = 7.
        assertEquals(8, photos.getAdapter().getCount());
    }

    @Test
    public void theImageViewerShowsADemandsPhotosFromTheirUrlsWithAPageCounter() throws Exception {
        // The demand is posted with two photos, so its urls array has two entries and the viewer's
        // counter runs 1/2 and then 2/2.
        loggedIn(BUYER);
        JsonObject posted = DemandJobsTest.serve(market, "addDemand",
                new byte[][]{DemandJobsTest.jpegBytes(), DemandJobsTest.jpegBytes()}, "m", BUYER, "desc", "找树脂纽扣", "nc", "");
        DemandDetailActivity detail = (DemandDetailActivity) Phone.show(new Intent(context(), DemandDetailActivity.class)
                .putExtra("buyer_demand_id_key", new Gson().fromJson(posted.get("buyerDemand"), BuyerDemand.class)));
        ViewPager pager = (ViewPager) detail.findViewById(R.id.image_view_pager);
        pager.getChildAt(0).findViewById(R.id.pager_image).performClick();
        BrowserImagesActivity viewer = Phone.waitFor(BrowserImagesActivity.class, 3000);
        // The viewer's list of URLs, written back to JSON, must match the server's array exactly,
        // in both order and content.
        assertEquals(posted.getAsJsonObject("buyerDemand").getAsJsonArray("urls").toString(),
                new Gson().toJson(viewer.getIntent().getStringArrayListExtra("urls_intent_key")));
        DemandJobsTest.waitShows(viewer, "1/2", 1000);
        ViewPager pages = (ViewPager) viewer.findViewById(la.velvirex.baibulibrary.R.id.view_pager);
        pages.setCurrentItem(1);
        DemandJobsTest.waitShows(viewer, "2/2", 1000);
        // This lets the pager settle on page 2 before the test taps what is then its last child
        // view.
        Phone.run(200);
        pages.getChildAt(pages.getChildCount() - 1).findViewById(la.velvirex.baibulibrary.R.id.iv).performClick();
        assertTrue(viewer.isFinishing());
    }

    /** An intent as the system hands it from one activity to another: parcelled, its extras copies. */
    static Intent handedOver(Intent intent) {
        // The parcel is rewound to position 0 before reading, because writing leaves the position
        // at the end. It is recycled only after the copy has been built.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** An image file on the device, listed by the media provider in its album. */
    private File photo(String path, int bucketId, String bucketName) throws Exception {
        // The file is written under the app's external files dir, and Media then lists it by its
        // absolute path.
        File file = DemandJobsTest.jpeg(new File(context().getExternalFilesDir(null), path));
        Media.add(bucketId, bucketName, file);
        return file;
    }

    /** Taps a grid cell's check box. */
    private static void check(GridView grid, int position) {
        // The runs before and after let the grid lay out its cells and then handle the tap.
        // getChildAt takes an index among the visible children, so the first visible position is
        // subtracted from the adapter position.
        Phone.run(100);
        grid.getChildAt(position - grid.getFirstVisiblePosition()).findViewById(R.id.choose_image_check_tv).performClick();
        Phone.run(100);
    }

    /**
     * What a phone's media provider gives the app: the device's images (bucket id, bucket name,
     * file), newest first, and the scan of a file the camera is to write (MediaStore.scanFile).
     */
    public static class Media extends ContentProvider {
        /**
         * Each entry holds the bucket id, the bucket name and the absolute path. The list and
         * scanned are static because Robolectric makes the provider instance itself, so they carry
         * over between tests until install clears them.
         */
        static final List<Object[]> images = new ArrayList<>();
        static String scanned;

        static void install() {
            images.clear();
            scanned = null;
            // Registering under MediaStore.AUTHORITY sends the app's media queries and calls to
            // this class.
            Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        }

        static void add(int bucketId, String bucketName, File file) {
            images.add(0, new Object[]{bucketId, bucketName, file.getAbsolutePath()});
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * When the selection has no bucket_id clause, including a null selection, which
         * String.valueOf turns into "null", every image is returned. find(0) resets the matcher
         * and searches again from the start on each row.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            Matcher bucket = Pattern.compile("bucket_id\\s*=\\s*(-?\\d+)").matcher(String.valueOf(selection));
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < images.size(); i++) {
                Object[] image = images.get(i);
                if (bucket.find(0) && !bucket.group(1).equals(String.valueOf(image[0]))) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    String column = projection[c];
                    // Any column other than bucket id, bucket name and DATA gets the 1-based row
                    // index, so the second image in the list gets 2.
                    row[c] = column.equals(MediaStore.Images.Media.BUCKET_ID) ? image[0]
                            : column.equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? image[1]
                            : column.equals(MediaStore.Images.Media.DATA) ? image[2] : (Object) (i + 1);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The argument of the last call is kept in scanned, and the reply always carries the
            // same image URI under EXTRA_STREAM.
            scanned = arg;
            Bundle result = new Bundle();
            result.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return result;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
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
}
