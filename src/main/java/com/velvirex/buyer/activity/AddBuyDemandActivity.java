/*
 * Lets a buyer publish a purchase demand made of an optional set of sample images, a description,
 * a needed quantity and a contact phone. Images come from either the camera (through
 * onActivityResult) or a multi-select screen (through a broadcast), and both go through addImages
 * into mList, which backs the grid adapter. Submitting validates the inputs, builds upload bodies
 * for the images on a background task, then posts them with the text fields as one multipart
 * request. On success it broadcasts the parsed demand, opens FindbuActivity and finishes. Image
 * paths and a pending camera path survive recreation through the saved instance state.
 */
package com.velvirex.buyer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velvirex.buyer.R;
import com.velvirex.buyer.adapter.AlbumGridAdapter;
import com.velvirex.buyer.entity.AddAlbum;
import com.velvirex.buyer.entity.BuyerDemand;
import com.velvirex.buyer.http.HttpClientUploadUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.MyAlertDialog;
import com.velvirex.buyer.util.DataParse;
import com.velvirex.buyer.util.FileUploadAsyncTask;
import com.velvirex.buyer.util.StringUtils;
import com.velvirex.buyer.util.TWActivity;
import com.velvirex.buyer.util.Utils;
import com.velvirex.buyer.util.chooseimage.BrowserLocalImageActivity;
import com.velvirex.buyer.util.chooseimage.ImagesChooser;
import com.velvirex.buyer.util.chooseimage.SelectImagesActivity;
import com.velvirex.buyer.view.DescribeItemViewLayout;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import la.velvirex.baibulibrary.nanotask.BackgroundWork;
import la.velvirex.baibulibrary.nanotask.Completion;
import la.velvirex.baibulibrary.nanotask.Tasks;
import la.velvirex.baibulibrary.util.AnimUtil;
import la.velvirex.baibulibrary.util.CheckNetUtil;
import la.velvirex.baibulibrary.util.PhotoUtil;
import la.velvirex.baibulibrary.util.PreferenceUtils;
import la.velvirex.baibulibrary.view.ListGridView;

import org.apache.http.Header;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Keeps unsaved-edit state through isModifyEditable and setModifyEditable from TWActivity; this
 * class sets it when images are added or a submit succeeds.
 */
public class AddBuyDemandActivity extends TWActivity {
    /*desc：最大拥有图片数量*/
    public static int MAX_IMAGE_NUMBER = 8;
    /**
     * Grid that shows mList; its click and long-click listeners index straight into mList by
     * position.
     */
    private  ListGridView mImageGridView;
    public static final int SUCCESS_PUBLISH_TEXT_DEMAND = 105;
    public SimpleDraweeView publishDemandBtn;
    private AlbumGridAdapter mDetailAdapter;
    private LinearLayout demandImagesGridviewLayout;
    /**
     * Entries of type TYPE_IMAGE hold a local file path; entries of any other type are skipped
     * when paths are collected, and addImages drops TYPE_PLUS entries.
     */
    private List<AddAlbum> mList;
    private EditText productDescLayout;
    private DescribeItemViewLayout  demandNeedCountLayout,productPhoneLayout;
    /**
     * Bundle key under which onSaveInstanceState stores the image paths.
     */
    private String demandImages = "demandImages";
    /**
     * Path of the file handed to the camera; non-null only between starting the camera and
     * handling its result.
     */
    private String cameraPath = null;
    /**
     * Cleared when the activity is rebuilt from saved state, so onActivityResult adds no camera
     * image; set again whenever the camera is started.
     */
    private boolean isNeedRestorePhoto = true;
    public static final String ADD_DEMAND_KEY = "add_demand_key";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The call order matters: initialize creates mList before initializeViews builds the
        // adapter on it, and saved state is applied last because addImages needs the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_buy_demand);
        initialize();
        initializeViews();
        initializeListeners();
        initializeInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // countAlbum always builds a new ArrayList, so this cast holds, and appending to it leaves
        // mList untouched.
        ArrayList<String> imgList = (ArrayList<String>) countAlbum();
        // A photo still being taken is saved along with the images, so after recreation it is
        // shown as an image straight from the bundle.
        if(cameraPath != null){
            imgList.add(cameraPath);
        }
        outState.putStringArrayList(demandImages, imgList);
    }

    private Menu titleMenu;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so the submit flow can retitle the first item while an upload runs; the submit
        // methods expect this menu to exist already.
        this.titleMenu = menu;
        menu.add("提交").setTitle("提交").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = false;
        CharSequence itemTitle = item.getTitle();
        // The item is matched by its title, so the submit item can't be told apart by id.
        if ("提交".equals(itemTitle)) {
            sumbitData();
            flag = true;
        }else {
            if (item.getItemId() == android.R.id.home) {
                // With unsaved edits the Up button asks before leaving; super is still called
                // afterwards for every non-submit item.
                if(isModifyEditable){
                    noEditFinishDialog();
                }else {
                    onBackPressed();
                }
            }
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    private void initializeInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null){
            isNeedRestorePhoto = false;
            ArrayList<String> imgList = savedInstanceState.getStringArrayList(demandImages);
            if(imgList != null && imgList.size() > 0) {
                addImages(imgList);
            }
            // Only the quantity field is reset here; the description and phone fields are not
            // touched.
            demandNeedCountLayout.setText("");
        }
    }

    private void initialize() {
        // Overwrites the static limit from preferences, default 8, and the limit is shared by
        // every instance.
        MAX_IMAGE_NUMBER = PreferenceUtils.getPrefInt(this, "picture_max", 8);
        IntentFilter imageIntentFilter = new IntentFilter("lNc_imageSelectedAction");
        // Listens for the selection broadcast that SelectImagesActivity's flow sends; it is
        // unregistered in onDestroy.
        Utils.registerReceiver(this, imageBroadcastReceiver, imageIntentFilter);
        mList = new ArrayList<>();
    }
    private void initializeViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle("发布需求");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        publishDemandBtn = (SimpleDraweeView) findViewById(R.id.publish_demand_icon);
        demandImagesGridviewLayout = (LinearLayout) findViewById(R.id.demand_images_gridview_layout);
        mImageGridView = (ListGridView) findViewById(R.id.gridViewFromMediaChooser);
        mDetailAdapter = new AlbumGridAdapter(this ,mList);
        mImageGridView.setAdapter(mDetailAdapter);
        productDescLayout = (EditText) findViewById(R.id.demand_describe_edittext);
        demandNeedCountLayout = (DescribeItemViewLayout) findViewById(R.id.demand_need_count);
        productPhoneLayout = (DescribeItemViewLayout) findViewById(R.id.product_phone);
        // Restricts the phone field to digits.
        productPhoneLayout.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        // Pre-fills the phone with the stored login name, which may be null.
        String buyerMobile = PreferenceUtils.getPrefString(this, "buyer_login_username",null);
        productPhoneLayout.setText(buyerMobile);
        setEditTextChange();
    }

    private void setEditTextChange() {
        setTextChange(productDescLayout,productPhoneLayout.getEditText());
    }

    private void initializeListeners() {
        publishDemandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mList.size() counts all entries, so with a limit of 8 and 8 entries the dialog
                // is not shown and an error toast appears.
                if(mList.size() < MAX_IMAGE_NUMBER){
                    selectDialog();
                }else {
                    toastError("最多只能添加"+MAX_IMAGE_NUMBER+"个布样");
                }
            }
        });

        mImageGridView.setOnItemClickListener(new ListGridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AddAlbum product = mList.get(position);
                // A TYPE_PLUS cell acts as an add button; every other cell opens the preview at
                // its grid position.
                if(AddAlbum.TYPE_PLUS  == product .getType()) {
                    selectDialog();
                }else {
                    previewImages(position);
                }
            }
        });

        mImageGridView.setOnItemLongClickListener(new ListGridView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                AddAlbum product = mList.get(position);
                boolean flag = false;
                // Only real images can be deleted; returning true consumes the long press so no
                // click follows.
                if(AddAlbum.TYPE_IMAGE == product.getType()) {
                    flag = true;
                    showTipDelete(position);
                }
                return flag;
            }
        });

    }
    private void selectDialog() {
        CharSequence[] items = new CharSequence[]{"拍照", "多图选择"};
        new MaterialDialog.Builder(this).items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Index 1 is the multi-select option and index 0 the camera; the camera
                        // result is handled in onActivityResult through cameraPath.
                        if (which == 1) {
                            selectImages();
                        } else {
                            // Re-enables the camera result after a restore had turned it off.
                            isNeedRestorePhoto = true;
                            File cameraFile = PhotoUtil.camera(AddBuyDemandActivity.this);
                            if(cameraFile != null) {
                                cameraPath = cameraFile.getAbsolutePath();
                            }
                        }
                    }
                }).show();

    }
    private void selectImages(){
        // Caps the picker at the room left, for example a limit of 8 with 3 entries allows 5 more.
        ImagesChooser.setSelectionLimit(MAX_IMAGE_NUMBER - mList.size());
        Intent intent = new Intent(this ,SelectImagesActivity.class);
        startActivity(intent);
    }

    private void addImages(List<String> filesPath) {
        // Rebuilds mList in place rather than replacing it, because the adapter and listeners hold
        // this same list object.
        List<AddAlbum> tempAddProductList = new ArrayList<>();
        tempAddProductList.addAll(mList);
        mList.clear();
        // Drops TYPE_PLUS placeholders and keeps existing images in order, so [A, plus] plus new
        // [B, C] becomes [A, B, C].
        for(AddAlbum addProduct:tempAddProductList){
            if(addProduct.getType() != AddAlbum.TYPE_PLUS){
                mList.add(addProduct);
            }
        }

        if (filesPath != null){
            for(String filePath: filesPath){
                AddAlbum ap = new AddAlbum();
                ap.setImgPath(filePath);
                ap.setType(AddAlbum.TYPE_IMAGE);
                mList.add(ap);
            }
        }
        // A fresh adapter is attached instead of notifying the old one.
        mDetailAdapter =  new AlbumGridAdapter(this ,mList);
        mImageGridView.setAdapter(mDetailAdapter);
        // The grid section is shown after any add, even when filesPath is null or empty.
        demandImagesGridviewLayout.setVisibility(View.VISIBLE);
    }

    BroadcastReceiver imageBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The selected paths arrive under this extra key; an empty list changes nothing and
            // leaves the edit flag as it is.
            List<String> filePathList = intent.getStringArrayListExtra("images_list_intent_key");
            if(filePathList.size() > 0) {
                setModifyEditable(true);
                addImages(filePathList);
            }
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(imageBroadcastReceiver);
        super.onDestroy();
    }
    /**
     * The position is captured when the dialog opens, and confirm removes whatever entry is at
     * that index then.
     */
    private void showTipDelete(final int position) {
        MyAlertDialog.getConfirmDialog(this, "您确定删除该图片吗?", new MyAlertDialog.AlertClickListener() {
            @Override
            public void cancel() {

            }

            @Override
            public void confirm() {
                if(mList.get(position).getType() != AddAlbum.TYPE_PLUS){
                    mList.remove(position);
                    mDetailAdapter.notifyDataSetChanged();
                    // Hides the grid section once the last entry is gone.
                    if(mList.size() == 0){
                        demandImagesGridviewLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    public void previewImages(int position) {
        ArrayList<String>  filesPath = new ArrayList<>();
        // Only non-TYPE_PLUS paths go to the viewer, while the position passed along is the index
        // in mList.
        for(AddAlbum addProduct:mList){
            if(addProduct.getType() != AddAlbum.TYPE_PLUS){
                filesPath.add(addProduct.getImgPath());
            }
        }
        Intent intent = new Intent(this,BrowserLocalImageActivity.class);
        intent.putExtra("is_need_bottom_layout",false);
        intent.putExtra("url",filesPath);
        intent.putExtra("position",position);
        intent.putExtra("title","图片预览");
        startActivity(intent);
    }

    /**
     * Validation goes in this order: content and phone through isFull, then the network, then a
     * soft check on short text.
     */
    private void sumbitData() {
        final String productDesc = productDescLayout.getText().toString();
        final String productPhone = productPhoneLayout.getText();
        if(isFull(productDesc,productPhone)){
            if(!CheckNetUtil.isNetworkAvailable(this)){
                showAppMsg(getString(R.string.network_disable));
                return;
            }
            List<String> imgList = countAlbum();
            // isFull has already required text when there are no images, so this catches a
            // description of 1 to 3 characters; "abc" asks for confirmation and "abcd" submits
            // directly.
            if(imgList.size() == 0 && (productDesc.length() < 4)) {
               new  MaterialDialog.Builder(this)
                        .content(Html.fromHtml("您描述的内容有点少<br/><br/>您可以介绍布样的<font color='#E76578'>成份</font>、<font color='#E76578'>纹路</font>、<font color='#E76578'>克重</font>、<font color='#E76578'>颜色</font>等"))
                        .positiveText("不理，继续提交")
                       .negativeText("好，改一下")
                       .positiveColorRes(R.color.app_primary_color)
                       .negativeColorRes(R.color.app_primary_color)
                       .callback(new MaterialDialog.ButtonCallback() {
                           @Override
                           public void onPositive(MaterialDialog dialog) {
                                toSumbitDemand(productDesc, productPhone);
                           }
                           @Override
                           public void onNegative(MaterialDialog dialog) {

                           }
                       }).show();
            }else {
                toSumbitDemand(productDesc, productPhone);
            }
        }
    }

    public void toSumbitDemand(final String productDesc, final String productPhone) {
        // Retitles the first menu item while uploading, and each path that ends the upload sets it
        // back.
        final MenuItem menuItem = titleMenu.getItem(0);
                menuItem.setTitle("上传中");
                // A modal, non-cancelable spinner stays up until the upload callbacks or an error
                // dismiss it.
                final MaterialDialog builder = new MaterialDialog.Builder(this)
                        .title("正在上传需求")
                        .content("请稍候...")
                        .cancelable(false)
                        .progress(true, 0)
                        .progressIndeterminateStyle(false)
                        .build();
                builder.show();

                // Opening image streams can fail or be slow, so it runs off the UI thread; any
                // exception goes to onError, which dismisses the dialog.
                Tasks.executeInBackground(this, new BackgroundWork<List<InputStreamBody>>() {
                    @Override
                    public List<InputStreamBody> doInBackground() throws Exception {
                        List<InputStreamBody> fileList = new ArrayList<>();
                        // The images are re-read from mList here, so an image removed before this
                        // task runs is not uploaded.
                        List<String> imgList = countAlbum();
                        for(int i=0;i<imgList.size();i++){
                            InputStreamBody body = FileUploadAsyncTask.getInputStreamBody(imgList.get(i));
                            fileList.add(body);
                        }
                        return fileList;
                    }
                }, new Completion<List<InputStreamBody>>() {
                    @Override
                    public void onSuccess(Context context, List<InputStreamBody> result) {
                        sumbitDemand(builder, result, productDesc, productPhone);
                    }

                    @Override
                    public void onError(Context context, Exception e) {
                        titleMenu.getItem(0).setTitle("提交");
                        toastError("请确保图片存在和有足够内存空间");
                        builder.dismiss();
                    }
                });
    }

    public void sumbitDemand(final MaterialDialog builder, List<InputStreamBody> fileList, String productDesc, String productPhone) {
        try {
                // Every image is added under the same field name "fs", one part per file, followed
                // by phone "m", description "desc" and quantity "nc".
                MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                // Text parts are UTF-8 so the text fields keep non-ASCII characters.
                Charset UTF8 = Charset.forName("UTF-8");
                for(InputStreamBody inputStreamBody : fileList){
                    multipartEntity.addPart("fs", inputStreamBody);
                }
                multipartEntity.addPart("m",new StringBody(productPhone,UTF8));
                multipartEntity.addPart("desc", new StringBody(productDesc, UTF8));
                // The quantity is read at send time from its field and may be an empty string.
                String demandNeedCount = demandNeedCountLayout.getText();
                multipartEntity.addPart("nc", new StringBody(demandNeedCount, UTF8));
                HttpClientUploadUtil.post(this, "https://demand-service.example/api/invoke?v=4.1&exec=b.addDemand", multipartEntity, new MyAsyncHttpResponseHandler(this, null) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);
                        // The body is decoded with the platform default charset before its status
                        // and message are read.
                        String content = new String(responseBody);
                        int status = this.getStatusCode(responseBody);
                        String message = this.getStatusMessage(content);
                        // Only the server's own status code counts as success; a transport success
                        // with another status shows the server message.
                        if (status == Contants.REQUEST_STATUS_CODE_SUCCESS) {
                            toast("提交成功！");
                            // Parses the created demand from the "buyerDemand" field of the
                            // response.
                            BuyerDemand buyerDemand = new DataParse<BuyerDemand>(BuyerDemand.class).getData(content, "buyerDemand");
                            // Cleared before leaving, so leaving after the post asks no question.
                            setModifyEditable(false);
                            // Lets demand lists elsewhere add the new entry without reloading.
                            Intent intent = new Intent("update_update_find_bu_list");
                            intent.putExtra(ADD_DEMAND_KEY, buyerDemand);
                            sendBroadcast(intent);
                            publishSuccessEvent();
                        } else {
                            toastError(message);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        // A transport failure offers a retry, which runs sumbitData again with
                        // full validation and freshly read images.
                        reSumbitDialog();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after both success and failure, so the title and dialog are always
                        // reset once the request ends.
                        titleMenu.getItem(0).setTitle("提交");
                        builder.dismiss();
                    }
                });
        }catch (Exception e){
            e.printStackTrace();
            titleMenu.getItem(0).setTitle("提交");
            showAppMsg("图片不存在或者内存卡不可用！");
            builder.dismiss();
        }

    }

    /**
     * Returns true only when there is at least one image or a description, and a phone; on failure
     * it shows a message and shakes the offending fields.
     */
    private boolean isFull(String desc,String phone) {
        boolean isFull = false;
        List<String> imgList = countAlbum();
        if (imgList.size() == 0 && StringUtils.isEmpty(desc)) {
            showAppMsg("请添加样布或描述！");
            AnimUtil.shake(this, publishDemandBtn);
            AnimUtil.shake(this, productDescLayout);
        } else {
            if (StringUtils.isEmpty(phone)) {
                showAppMsg("联系电话不能为空！");
                AnimUtil.shake(this, productPhoneLayout.getEditText());
            } else {
                isFull = true;
            }
        }
        return isFull;
    }

    private void reSumbitDialog() {
        MyAlertDialog.getConfirmDialog(this, "\u63d0\u4ea4\u5931\u8d25\uff0c\u8981\u4e0d\u518d\u63d0\u4ea4\u4e00\u4e0b\uff1f", "\u53d6\u6d88", "\u63d0\u4ea4", new MyAlertDialog.AlertClickListener() {
            @Override
            public void confirm() {
                sumbitData();
            }

            @Override
            public void cancel() {
            }
        });
    }

    private void showAppMsg(String tip) {
        toastError(tip);
    }

    /**
     * Returns a new ArrayList of the paths of TYPE_IMAGE entries only, in grid order; it is empty
     * when there are none.
     */
    public List<String> countAlbum() {
        List<String> imgList = new ArrayList<>();
        for (AddAlbum album: mList) {
            if (AddAlbum.TYPE_IMAGE == album.getType()) {
                imgList.add(album.getImgPath());
            }
        }
        return imgList;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with RESULT_OK is taken as the camera result, as long as a camera path
        // is pending and the activity was not just restored.
        if (resultCode == RESULT_OK && cameraPath != null && isNeedRestorePhoto) {
            setModifyEditable(true);
            List<String> filePathList = new ArrayList<>();
            filePathList.add(cameraPath);
            addImages(filePathList);
            // Clearing the path stops a later result from adding the same photo again.
            cameraPath = null;
        }
    }

    private void publishSuccessEvent(){
        // Opens the demand list and closes this screen, so back does not return to the submitted
        // form.
        Intent demandListIntent = new Intent(this, FindbuActivity.class);
        startActivity(demandListIntent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDown = false;
        // A back press with unsaved edits shows the confirm dialog and consumes the key;
        // confirming there calls onBackPressed, which does not pass through this method again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(isModifyEditable){
                noEditFinishDialog();
                isDown = true;
            }else {
                isDown = super.onKeyDown(keyCode, event);
            }
        }else {
            isDown = super.onKeyDown(keyCode, event);
        }
        return isDown;
    }

    private void noEditFinishDialog() {
        MyAlertDialog.getNoFinishDialog( this ,new MyAlertDialog.AlertClickListener() {
            @Override
            public void cancel() {

            }

            @Override
            public void confirm() {
                onBackPressed();
            }
        });
    }
}
