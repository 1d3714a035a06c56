/*
 * Lets the user pick up to ImagesChooserConstants.MAX_MEDIA_LIMIT images from external MediaStore
 * storage, browsing them one bucket at a time. onCreate shows a loading dialog and reads every
 * image row in the background into a list of buckets, then builds the bucket popup and opens the
 * first bucket named "CAMERA" in any case, or else the first bucket found. Opening a bucket
 * queries its images and rebuilds the grid models, marking each one whose path is in
 * mSelectedItems. That list is the shared selection across buckets: check toggles, the
 * BrowserLocalImageActivity round trip through onActivityResult, the title counts and the final
 * broadcast all read or change it.
 */
package com.velvirex.buyer.util.chooseimage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvirex.buyer.R;
import com.velvirex.buyer.util.TWActivity;

import java.util.ArrayList;
import java.util.List;

import la.velvirex.baibulibrary.nanotask.BackgroundWork;
import la.velvirex.baibulibrary.nanotask.Completion;
import la.velvirex.baibulibrary.nanotask.Tasks;

public class SelectImagesActivity extends TWActivity {
    /**
     * mCursor holds the bucket query and mImageCursor the current bucket's images; each is closed
     * once read, so neither is usable afterwards.
     */
    private Cursor mCursor, mImageCursor;
    private AsyncTask<Void, Void, Void> loadTask;
    /**
     * init depends on this column order: index 0 is the bucket id, 1 the bucket display name, 2
     * the file path.
     */
    private static final String[] PROJECTION_BUCKET = {MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA,};
    private GridView mImageGridView;
    /**
     * Models of the bucket now shown, rebuilt by setAdapter for each bucket that has images; an
     * index here is also a grid position.
     */
    private ArrayList<ImagesModel> mGalleryModelList;

    /**
     * Paths the user has checked, kept across bucket switches because setAdapter only reads it to
     * mark models.
     */
    private ArrayList<String> mSelectedItems = new ArrayList<String>();

    private AlertDialog tipDialog;
    private View popupView;
    private PopupWindow popupWindow;
    private PopupListAdapter adapter;
    private ListView listView;
    private TextView selectLayout, previewLayout;
    /**
     * File path stored with the chosen bucket entry; setAdapter keeps only images in the same
     * folder as this path.
     */
    private String path = "";
    private final Handler handler = new Handler();
    private RelativeLayout bottomLayout;
    /**
     * Bucket entries from init, in order of first appearance in the newest-first query; the popup
     * adapter wraps this same list, so popup positions index into it.
     */
    private ArrayList<ImagesEntry> buffer = new ArrayList<ImagesEntry>();
    /**
     * Used for both ways into BrowserLocalImageActivity, so onActivityResult treats their results
     * alike.
     */
    private static int PREVIEW_IMAGE_REQUEST_CODE = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chooseimage_gotye_images_gridview_layout);
        initialize();
        // Views are looked up before initializeListeners attaches to them; the popup and its list
        // are built later, only once buckets are found.
        initializeViews();
        initializeListeners();
        loadingImageTask2();
    }

    /**
     * Kept so displaySelectedImagesNumber can retitle item 0; it stays null until the menu is
     * created.
     */
    private Menu titleMenu;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        titleMenu = menu;
        // The only item added, so it is item 0 later; its title gains a count but keeps this
        // prefix.
        menu.add("确定").setTitle("确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        CharSequence title = item.getTitle();
        // contains rather than equals is needed because displaySelectedImagesNumber changes the
        // title to include the count.
        if (title != null && title.toString().contains("确定")) {
            sumbitImages();
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void initialize() {

    }

    private void initializeViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("选择图片");
        mImageGridView = (GridView) findViewById(R.id.gridViewFromMediaChooser);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_bar);
        selectLayout = (TextView) findViewById(R.id.select_albums);
        previewLayout = (TextView) findViewById(R.id.preview_btn);
    }

    private void initializeListeners() {
        selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the bucket label toggles the popup; closing goes through the slide-out
                // animation in dissmissChoice.
                if (popupWindow.isShowing()) {
                    dissmissChoice();
                } else {
                    Animation anim = AnimationUtils.loadAnimation(SelectImagesActivity.this, R.anim.iphone_ui_in);
                    listView.startAnimation(anim);
                    int[] location = new int[2];
                    bottomLayout.getLocationOnScreen(location);
                    bottomLayout.getLocationOnScreen(location);
                    // The popup sits just above the bottom bar and centred on the tapped label.
                    // Example: bar at (0, 1700), label 400 wide, popup measured 300 by 600 gives
                    // (0 + 200 - 150, 1700 - 600) = (50, 1100).
                    popupWindow.showAtLocation(bottomLayout, Gravity.NO_GRAVITY,
                            location[0] + v.getWidth() / 2 - popupView.getMeasuredWidth() / 2,
                            location[1] - popupView.getMeasuredHeight());
                }
            }
        });

        previewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View chooser) {
                previewImages();
            }
        });

        mImageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The viewer gets every path of the current bucket plus the tapped index, so it
                // opens on that image; a returned selection is applied in onActivityResult.
                ArrayList<String> imgsList = getAlbumusList(mGalleryModelList);
                Intent intent = new Intent(SelectImagesActivity.this, BrowserLocalImageActivity.class);
                intent.putExtra("url", imgsList);
                intent.putExtra("position", position);
                intent.putExtra("title", selectLayout.getText().toString());
                intent.putExtra("selected_images", getSelectedImageList());
                startActivityForResult(intent, PREVIEW_IMAGE_REQUEST_CODE);
            }
        });
    }

    /**
     * Shows the images of the given bucket.
     */
    private void initializeImages(ImagesEntry bucket, int position) {
        // Marks the chosen row in the popup list; invalidating makes the list rebind so the mark
        // shows.
        adapter.setSelectItem(position);
        adapter.notifyDataSetInvalidated();
        // SELECTED_MEDIA_COUNT is static, so this reset is seen by any code that reads it.
        ImagesChooserConstants.SELECTED_MEDIA_COUNT = 0;
        // path must be set before initPhoneImages, because setAdapter filters images by this
        // path's folder.
        path = bucket.bucketUrl;
        initPhoneImages(bucket.bucketId);
        selectLayout.setText(bucket.bucketName);
    }

    private void loadingImageTask() {
        loadTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                tipDialog = getDialog(SelectImagesActivity.this).create();
                tipDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                init();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                if (buffer != null && buffer.size() != 0) {
                    initializePopupWindow();
                    for (int i = 0; i < buffer.size(); i++) {
                        ImagesEntry be = buffer.get(i);
                        if ("CAMERA".equals(be.bucketName.toUpperCase())) {
                            initializeImages(be, i);
                            return;
                        }
                    }
                    initializeImages(buffer.get(0), 0);

                } else {
                    Toast.makeText(SelectImagesActivity.this, "找不到图片文件！", Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }
            }
            @Override
            protected void onCancelled() {
                super.onCancelled();
                if (tipDialog != null && tipDialog.isShowing()) {
                    tipDialog.dismiss();
                }
            }
        };

        loadTask.execute();
    }

    /**
     * The dialog is shown on the calling thread, before the background query starts. It is
     * dismissed by initPhoneImages, or by onSuccess/onError below.
     */
    private void loadingImageTask2() {
        // getDialog makes the dialog non-cancelable, so it stays up until one of the dismiss calls
        // runs.
        tipDialog = getDialog(SelectImagesActivity.this).create();
        tipDialog.show();
        // init fills buffer inside the background work; the completion then reads buffer to build
        // the popup and pick the first bucket.
        Tasks.executeInBackground(this, new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() throws Exception {
                init();
                return null;
            }
        }, new Completion<Void>() {
            @Override public void onSuccess(Context context, Void result) {
                // The default bucket is the first whose upper-cased name equals "CAMERA", so
                // "Camera" matches; otherwise index 0 is used, the bucket of the newest image,
                // since rows come sorted by datetaken DESC.
                if (buffer != null && buffer.size() != 0) {
                    initializePopupWindow();
                    for (int i = 0; i < buffer.size(); i++) {
                        ImagesEntry be = buffer.get(i);
                        if ("CAMERA".equals(be.bucketName.toUpperCase())) {
                            initializeImages(be, i);
                            // Returning skips the dismissal below; initPhoneImages has already
                            // dismissed the dialog in its finally block.
                            return;
                        }
                    }
                    initializeImages(buffer.get(0), 0);

                } else {
                    // With no buckets at all the screen shows a toast and leaves through
                    // onBackPressed.
                    Toast.makeText(SelectImagesActivity.this, "找不到图片文件！", Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }
                if (tipDialog != null && tipDialog.isShowing()) {
                    tipDialog.dismiss();
                }
            }
            @Override public void onError(Context context, Exception e) {
                if (tipDialog != null && tipDialog.isShowing()) {
                    tipDialog.dismiss();
                }
            }
        });
    }

    /**
     * Collects the distinct image buckets into the buffer.
     */
    private void init() {
        // Each image row in external storage, newest first, so a bucket appears once per image
        // before the duplicate check below.
        mCursor =
                getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION_BUCKET, null, null,
                        "datetaken DESC");

        if (mCursor != null) {
            // Cleared first so a repeated load replaces the entries instead of appending.
            buffer.clear();
            try {
                while (mCursor.moveToNext()) {
                    ImagesEntry entry = new ImagesEntry(mCursor.getInt(0), mCursor.getString(1), mCursor.getString(2));

                    // Only the first row equal to an entry already present is kept; with
                    // newest-first order, a kept entry carries the path of its newest row.
                    if (!buffer.contains(entry)) {
                        buffer.add(entry);
                    }
                }
            } catch (Exception ex) {
                // On a read error the entries read so far stay in buffer, and finally still closes
                // the cursor.
                return;
            } finally {
                if (mCursor != null && !mCursor.isClosed()) {
                    mCursor.close();
                }
            }
        }
    }

    /**
     * Builds a dialog with no title or message whose only content is the loading layout inflated
     * with the given context. Because it is non-cancelable, the cancel listener runs only if the
     * dialog is cancelled by code; it then cancels loadTask when one exists and leaves the screen.
     */
    public AlertDialog.Builder getDialog(Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setCancelable(false);
        dialog.setTitle(null);
        dialog.setMessage(null);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (loadTask != null) {
                    loadTask.cancel(true);
                }
                onBackPressed();
            }
        });
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.gotye_images_loading, null);
        dialog.setView(view);
        return dialog;
    }

    private void initializePopupWindow() {
        // Built only after buckets exist, because its adapter wraps buffer and its list rows index
        // into it.
        popupView = getLayoutInflater().inflate(R.layout.gotye_catalog_popupwindow, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Measuring gives the popup its natural size, which the label's click handler needs for
        // its offsets; unmeasured views report 0.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow.setAnimationStyle(R.style.AnimationPreview);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        // PopupWindow reacts to outside touches through its background, so an empty drawable is
        // set that draws nothing.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        // Dismissal by an outside touch also runs the slide-out; its end handler checks isShowing,
        // so it does nothing once the window is gone.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                dissmissChoice();
            }
        });

        listView = (ListView) popupView.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The list position is a buffer index, since the adapter wraps that same list.
                ImagesEntry bucket = buffer.get(position);

                initializeImages(bucket, position);
                listView.setSelected(true);
                dissmissChoice();
            }
        });
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmissChoice();
            }
        });
        adapter = new PopupListAdapter(this, 0, buffer, false);
        listView.setAdapter(adapter);
    }

    private void dissmissChoice() {
        // The actual dismiss waits for the slide-out to end and is posted to the handler so it
        // runs after the animation callback returns.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.iphone_ui_out);
        listView.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });

            }
        });
    }

    private void initPhoneImages(final int bucketId) {
        try {
            // The id is concatenated into the selection, so bucketId 42 gives "bucket_id = 42".
            String selection = MediaStore.Images.Media.BUCKET_ID + " = " + bucketId;
            String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
            mImageCursor =
                    getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, null,
                            "datetaken DESC");
            // setAdapter copies every path into models before finally closes the cursor; the grid
            // never reads the cursor.
            setAdapter(mImageCursor);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Dismisses the loading dialog after each bucket load, including later switches when
            // it is already gone.
            if (tipDialog != null) {
                tipDialog.dismiss();
            }
            if (mImageCursor != null && !mImageCursor.isClosed()) {
                mImageCursor.close();
            }
        }
    }

    private void setAdapter(Cursor imagecursor) {
        // An empty bucket only shows a toast, leaving the previous grid and model list in place.
        if (imagecursor.getCount() > 0) {
            mGalleryModelList = new ArrayList<>();

            for (int i = 0; i < imagecursor.getCount(); i++) {
                imagecursor.moveToPosition(i);
                int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String url = imagecursor.getString(dataColumnIndex).toString();
                ImagesModel galleryModel = new ImagesModel(url, false);

                // Compares folders, the text up to and including the last "/". With path
                // "/sdcard/DCIM/Camera/a.jpg", "/sdcard/DCIM/Camera/b.jpg" is kept while
                // "/sdcard/DCIM/Camera/x/c.jpg" is dropped.
                if (path.substring(0, path.lastIndexOf("/") + 1).equals(url.substring(0, url.lastIndexOf("/") + 1))) {
                    // Marking from mSelectedItems keeps checks visible after switching buckets and
                    // back.
                    galleryModel.status = mSelectedItems.contains(url);
                    mGalleryModelList.add(galleryModel);
                }
            }

            // The callback's position indexes mGalleryModelList, which processImageChecked reads
            // through the adapter.
            mImageAdapter = new ImagesAdapter(this, 0, mGalleryModelList, new ImagesAdapter.IOnItemCheckedListener() {

                @Override
                public void onCheckedClick(TextView v, int position) {
                    processImageChecked(v, position);
                }
            });
            mImageGridView.setAdapter(mImageAdapter);
        } else {
            Toast.makeText(this, R.string.not_found_image, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller change the selection.
     */
    public ArrayList<String> getSelectedImageList() {
        return mSelectedItems;
    }

    /**
     * Replaces the list reference; models already built keep their status until the next
     * setAdapter.
     */
    public void setmSelectedItems(ArrayList<String> mSelectedItems) {
        this.mSelectedItems = mSelectedItems;
    }

    /**
     * Maps models to paths in the same order, so a grid position indexes the result.
     */
    public ArrayList<String> getAlbumusList(List<ImagesModel> list) {
        ArrayList<String> imgsList = new ArrayList<>();
        for (ImagesModel im : list) {
            imgsList.add(im.url);
        }
        return imgsList;
    }

    private ImagesAdapter mImageAdapter;

    /**
     * Prepends an unchecked model at position 0 only once a grid adapter exists; before that the
     * call does nothing.
     */
    public void addItem(String item) {
        if (mImageAdapter != null) {
            ImagesModel galleryModel = new ImagesModel(item, false);
            this.mGalleryModelList.add(0, galleryModel);
            mImageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Toggles the checked state of the clicked image.
     *
     * @param v
     * @param position
     */
    public void processImageChecked(TextView v, int position) {
        // Adding is refused at the limit while removing always proceeds. Example: with a limit of
        // 9 and 9 selected, tapping an unchecked image only shows the toast.
        ImagesModel galleryModel = mImageAdapter.getItem(position);

        if (!galleryModel.status && ImagesChooserConstants.MAX_MEDIA_LIMIT <= mSelectedItems.size()) {
            String tip = getString(R.string.max_add) + ImagesChooserConstants.MAX_MEDIA_LIMIT + getString(R.string.numbers_image);
            Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
            return;
        }

        galleryModel.status = !galleryModel.status;
        mImageAdapter.notifyDataSetChanged();

        if (galleryModel.status) {
            // The tapped view gets a semi-transparent highlight when checked and loses its
            // background when unchecked.
            v.setBackgroundColor(0x7F33B5E5);
            mSelectedItems.add(galleryModel.url.toString());
            ImagesChooserConstants.SELECTED_MEDIA_COUNT++;
        } else {
            v.setBackgroundResource(0);
            // List.remove drops the first equal path only.
            mSelectedItems.remove(galleryModel.url.toString().trim());
            ImagesChooserConstants.SELECTED_MEDIA_COUNT--;
        }

        displaySelectedImagesNumber();
    }

    public void displaySelectedImagesNumber() {
        // Titles show count and limit, e.g. 3 selected with a limit of 9 gives "确定(3/9)" and
        // "预览(3)"; titleMenu must already exist.
        if (mSelectedItems.size() != 0) {

            String selectImgs =
                    "确定(" + mSelectedItems.size() + "/" + ImagesChooserConstants.MAX_MEDIA_LIMIT + ")";

            titleMenu.getItem(0).setTitle(selectImgs);
            previewLayout.setText("预览(" + mSelectedItems.size() + ")");
        } else {
            titleMenu.getItem(0).setTitle("确定");
            previewLayout.setText("预览(0)");
        }
    }

    /**
     * Broadcasts the selected images and closes the screen.
     */
    public void sumbitImages() {

        // The result goes out as a broadcast with action "lNc_imageSelectedAction" and extra
        // "images_list_intent_key", not through setResult, so a receiver must be registered for
        // that action; the screen closes only when something is selected.
        if (mSelectedItems != null && mSelectedItems.size() > 0) {
            Intent imageIntent = new Intent();
            imageIntent.setAction("lNc_imageSelectedAction");
            imageIntent.putStringArrayListExtra("images_list_intent_key", mSelectedItems);

            sendBroadcast(imageIntent);
            finish();
        } else {
            Toast.makeText(this, R.string.please_select_image, Toast.LENGTH_SHORT).show();
        }

    }

    public void previewImages() {

        // Previews only the selected images, passing the same list both as the paths to show and
        // as the selection.
        if (mSelectedItems != null && mSelectedItems.size() > 0) {
            Intent intent = new Intent(this, BrowserLocalImageActivity.class);
            intent.putStringArrayListExtra("url", mSelectedItems);
            intent.putStringArrayListExtra("selected_images", mSelectedItems);
            intent.putExtra("title", "预览");
            startActivityForResult(intent, PREVIEW_IMAGE_REQUEST_CODE);
        } else {
            Toast.makeText(this, "您还没有选择图片文件", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results carrying BrowserLocalImageActivity.RESULT_CODE and data are used; any other
        // outcome leaves the selection unchanged.
        if (requestCode == PREVIEW_IMAGE_REQUEST_CODE && resultCode == BrowserLocalImageActivity.RESULT_CODE && data != null) {
            if (data.hasExtra("selected_images")) {
                List<String> imageList = data.getStringArrayListExtra("selected_images");
                refreshGridViewImages(imageList);
            }
        }
    }

    private void refreshGridViewImages(List<String> imageList) {
        if (imageList != null) {
            // Clearing and refilling keeps the same list object, so references obtained from
            // getSelectedImageList stay current.
            mSelectedItems.clear();
            mSelectedItems.addAll(imageList);
            displaySelectedImagesNumber();
            if (mGalleryModelList != null) {
                // Reset each image's checked state from the selection returned by the preview.
                for (ImagesModel im : mGalleryModelList) {
                    if (imageList.contains(im.url)) {
                        im.status = true;
                    } else {
                        im.status = false;
                    }
                }
            }
            // Redraws the grid after the check states are reset from the returned list.
            mImageAdapter.notifyDataSetChanged();
        }
    }
}
