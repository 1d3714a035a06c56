/*
 * Lets the user attach four identity images (own photo, ID card, business licence, and a business
 * card, work ID or company photo), then uploads them as one multipart request. Each slot's click
 * records the active slot in IMAGE_TYPE, and a picked image (from the camera via onActivityResult
 * or from the gallery via a broadcast) is routed by that slot into the shared VipSymbol and its
 * ImageView. Paths starting with "http" count as already on the server; all others are local
 * files. On submit the local files are read on a background task into a MultipartEntity, which is
 * then posted, and on success a status broadcast is sent and the screen closes.
 */
package com.velvirex.buyer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velvirex.buyer.R;
import com.velvirex.buyer.entity.VipSymbol;
import com.velvirex.buyer.http.HttpClientUploadUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.TipContants;
import com.velvirex.buyer.util.FileUploadAsyncTask;
import com.velvirex.buyer.util.PictureLoader;
import com.velvirex.buyer.util.StringUtils;
import com.velvirex.buyer.util.TWActivity;
import com.velvirex.buyer.util.Utils;
import com.velvirex.buyer.util.chooseimage.BrowserLocalImageActivity;
import com.velvirex.buyer.util.chooseimage.ImagesChooser;
import com.velvirex.buyer.util.chooseimage.SelectImagesActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import la.velvirex.baibulibrary.activity.BrowserImagesActivity;
import la.velvirex.baibulibrary.nanotask.BackgroundWork;
import la.velvirex.baibulibrary.nanotask.Completion;
import la.velvirex.baibulibrary.nanotask.Tasks;
import la.velvirex.baibulibrary.util.AnimUtil;
import la.velvirex.baibulibrary.util.CheckNetUtil;
import la.velvirex.baibulibrary.util.PhotoUtil;

import org.apache.http.Header;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;

/**
 * The VipSymbol passed in the intent under VIP_SYMBOL_INTENT_KEY is both the data shown and the
 * record edited in place; one field per slot holds either a server URL or a local file path.
 */
public class AddVipSymbolActivity extends TWActivity {

    private ImageView personalImage;
    private ImageView postcardImage;
    private ImageView businessImage;
    private ImageView wordImage;
    private TextView authenStatusFailLayout;
    /**
     * IMAGE_TYPE is the slot a picked image goes to, set before any picker opens; its starting
     * value 0 equals TYPE_PHOTO, so a result that arrives before any click lands in the personal
     * photo slot.
     */
    private int IMAGE_TYPE = 0 , TYPE_PHOTO = 0 , TYPE_IDCARD = 1 , TYPE_BUSINESS = 2 , TYPE_WORKER = 3 ;
    public static final String VIP_SYMBOL_INTENT_KEY = "vip_symbol_intent_key";
    private VipSymbol mVipSymbol;
    private Menu titleMenu ;
    /**
     * Holds the bundle key under which the pending camera file path is saved, not an image list.
     */
    private String demandImages = "demandImages";
    /**
     * Absolute path of the file the camera was asked to write; it is kept only until
     * onActivityResult shows it.
     */
    private String cameraPath = null;
    /**
     * Gates onActivityResult: cleared when the activity is rebuilt from saved state and set again
     * each time the camera is launched.
     */
    private boolean isNeedRestorePhoto = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vip_symbol);

        initialize();
        initializeViews();
        initializeListeners();
        // Must run last, because it reuses the views found in initializeViews and overwrites the
        // intent's VipSymbol with the saved copy.
        initializeInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initialize; without it the receiver would outlive the
        // activity.
        unregisterReceiver(imageBroadcastReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole record is saved, so local paths picked but not yet uploaded survive
        // recreation.
        outState.putSerializable(VIP_SYMBOL_INTENT_KEY, mVipSymbol);
        outState.putInt("image_type", IMAGE_TYPE);
        // Only a pending camera path is saved; gallery picks are already stored in mVipSymbol.
        if(cameraPath != null){
            outState.putString(demandImages , cameraPath);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        titleMenu = menu;
        // The item is matched later by this title rather than by an id, so renaming it here
        // requires the same change in onOptionsItemSelected.
        menu.add("提交").setTitle("提交").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        CharSequence  itemTitle = item.getTitle();
        // While an upload runs the title is "上传中", so taps fall to the else branch and no second
        // submit starts.
        if("提交".equals(itemTitle)){
            sumbitRedy();
            result = true ;
        }else {
            // Home triggers onBackPressed and then still falls through to the superclass handling.
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            }
            result = super.onOptionsItemSelected(item);
        }
        return result ;
    }

    private void initializeInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Stops onActivityResult from showing a camera result again after recreation; the
            // saved path is shown below instead.
            isNeedRestorePhoto = false;
            mVipSymbol = (VipSymbol) savedInstanceState.getSerializable(VIP_SYMBOL_INTENT_KEY);
            IMAGE_TYPE = savedInstanceState.getInt("image_type");
            initializeInfo();
            // This path is the camera file saved in onSaveInstanceState, assigned to the slot
            // restored just above.
            String imagePath = savedInstanceState.getString(demandImages);
            if(imagePath != null){
                displayImage(imagePath);
            }
        }
    }

    /**
     * Receives gallery selections; only the first path is used, matching the limit of one set in
     * selectImages, and it goes to the slot in IMAGE_TYPE.
     */
    BroadcastReceiver imageBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            List<String> filePathList = intent.getStringArrayListExtra("images_list_intent_key");
            if (filePathList != null && filePathList.size() > 0) {
                String imagePath = filePathList.get(0);
                // Files inside the app's own data directory are ignored, so a broadcast cannot
                // make the app show or later upload its private files.
                if (imagePath != null && !isAppPrivatePath(imagePath)) {
                    displayImage(imagePath);
                }
            }
        }
    };

    /**
     * Compares canonical paths so ".." segments and symbolic links are resolved first; for example
     * "/sdcard/../data/data/app/x" resolves under dataDir and returns true.
     */
    private boolean isAppPrivatePath(String path) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String canonical = new File(path).getCanonicalPath();
            // Appending the separator keeps a sibling such as "<dataDir>2/x" from matching by
            // prefix.
            return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // If either path cannot be resolved it is treated as private, so the image is
            // rejected.
            return true;
        }
    }

    private void initialize() {
        mVipSymbol = (VipSymbol) getIntent().getSerializableExtra(VIP_SYMBOL_INTENT_KEY);
        // This action string must match what the image chooser broadcasts, or no gallery selection
        // ever arrives.
        IntentFilter imageIntentFilter = new IntentFilter("lNc_imageSelectedAction");
        Utils.registerReceiver(this, imageBroadcastReceiver, imageIntentFilter);
    }

    private void initializeViews() {
        setTitle("提交资料");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        personalImage = (ImageView) findViewById(R.id.image_personal_image);
        postcardImage = (ImageView) findViewById(R.id.postcard_image);
        businessImage = (ImageView) findViewById(R.id.business_card);
        wordImage = (ImageView) findViewById(R.id.work_other_image);
        authenStatusFailLayout = (TextView) findViewById(R.id.authen_status_fail_layout);


        initializeInfo();
    }

    /**
     * Each listener first records its slot in IMAGE_TYPE, because the dialog, previewImage and
     * displayImage all read that field instead of taking a parameter.
     */
    private void initializeListeners() {
        personalImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IMAGE_TYPE = TYPE_PHOTO ;
                String imagePath = mVipSymbol.getPhotoUrl();
                clickImage(imagePath);
            }
        });


        postcardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IMAGE_TYPE = TYPE_IDCARD ;
                String imagePath = mVipSymbol.getIdcardUrl();
                clickImage(imagePath);
            }
        });


        businessImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IMAGE_TYPE = TYPE_BUSINESS ;
                String imagePath = mVipSymbol.getBusinessUrl();
                clickImage(imagePath);
            }
        });


        wordImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IMAGE_TYPE = TYPE_WORKER ;
                String imagePath = mVipSymbol.getWorkerUrl();
                clickImage(imagePath);
            }
        });





    }
    /**
     * With no record in the intent an empty VipSymbol is created, so later code can call its
     * getters without a null check.
     */
    private void initializeInfo() {
        if (mVipSymbol != null) {
            setTitle("提交资料");
            Integer authenStatus = mVipSymbol.getAuthenStatus();
            // Status 2 shows the failure text from getAuthenDesc; any other value, or null, hides
            // that view.
            if(null != authenStatus && 2 == authenStatus){
                authenStatusFailLayout.setVisibility(View.VISIBLE);
                authenStatusFailLayout.setText(mVipSymbol.getAuthenDesc());
            }else{
                authenStatusFailLayout.setVisibility(View.GONE);
            }
            // Status 0 marks the title as under review; editing and submitting stay enabled.
            if(null != authenStatus && authenStatus == 0){
                setTitle("提交资料(审核中)");
            }
            String photoUrl = mVipSymbol.getPhotoUrl();
            String idUrl = mVipSymbol.getIdcardUrl();
            String businessUrl = mVipSymbol.getBusinessUrl();
            String workUrl = mVipSymbol.getWorkerUrl();
            PictureLoader.load(this, personalImage, photoUrl);
            PictureLoader.load(this, postcardImage, idUrl);
            PictureLoader.load(this, businessImage, businessUrl);
            PictureLoader.load(this, wordImage, workUrl);
        }else {
            mVipSymbol = new VipSymbol();
        }
    }
    /**
     * The preview option is offered only when the slot already has a path, so previewImage is
     * reached only with a non-null path.
     */
    private void clickImage(String imagePath) {
        CharSequence[] items;
            if(imagePath == null){
                items = new CharSequence[]{"拍照", "从相册选择"};
                selectDialog(items);
            }else{
                items = new CharSequence[]{"拍照", "从相册选择","浏览图片"};
                selectDialog(items);
            }

    }

    private void selectDialog(CharSequence[] items) {
        new MaterialDialog.Builder(AddVipSymbolActivity.this)
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Indexes follow the item order in clickImage: 0 camera, 1 gallery, 2
                        // preview, which exists only in the three-item list.
                        if (which == 1) {
                            selectImages();
                        } else if (which == 0) {
                            // Re-arms onActivityResult in case an earlier restore had cleared the
                            // flag.
                            isNeedRestorePhoto = true;
                            File cameraFile = PhotoUtil.camera(AddVipSymbolActivity.this);
                            // If the camera could not be started, cameraPath keeps its previous
                            // value.
                            if(cameraFile != null){
                               cameraPath = cameraFile.getAbsolutePath();
                            }
                        } else if (which == 2) {
                            previewImage();
                        }
                    }
                })
                .show();
    }
    private void selectImages() {
        // Keeps the chooser to one image, since the receiver uses only the first path.
        ImagesChooser.setSelectionLimit(1);
        Intent intent = new Intent(this, SelectImagesActivity.class);
        startActivity(intent);
    }
    /**
     * Picks the path and caption of the slot in IMAGE_TYPE; local files open in the local viewer
     * and server URLs in the network viewer, and the two use different extra keys.
     */
    private void previewImage() {
        String imageDesc = "";
        String imagePath =null;
        if(IMAGE_TYPE == TYPE_PHOTO){
            imagePath = mVipSymbol.getPhotoUrl();
            imageDesc = "您本人的照片";
        } else if(IMAGE_TYPE == TYPE_IDCARD){
            imagePath = mVipSymbol.getIdcardUrl();
            imageDesc = "您身份证的照片";
        } else if(IMAGE_TYPE == TYPE_BUSINESS){
            imagePath = mVipSymbol.getBusinessUrl();
            imageDesc = "营业执照";
        } else if(IMAGE_TYPE == TYPE_WORKER){
            imagePath = mVipSymbol.getWorkerUrl();
            imageDesc = "您的名片、工作证或与公司的合照";
        }
        ArrayList<String> filesPath = new ArrayList<String>();
        filesPath.add(imagePath);
        // 本地图片用本地浏览页，网络图片用网络图片浏览页
        Intent intent = new Intent(this, (isNeedUpload(imagePath) ? BrowserLocalImageActivity.class : BrowserImagesActivity.class));
        intent.putExtra("is_need_bottom_layout", false);

        intent.putExtra(isNeedUpload(imagePath) ? "url" : "urls_intent_key", filesPath);


        intent.putExtra(isNeedUpload(imagePath) ? "title" : "text_info_key", imageDesc);

        startActivity(intent);
    }

    /**
     * Writes the path into the record and shows it for the current slot; an IMAGE_TYPE outside
     * 0..3 would drop the image silently.
     */
    private void displayImage(String imagePath) {
        if(IMAGE_TYPE == TYPE_PHOTO){
             mVipSymbol.setPhotoUrl(imagePath);
            PictureLoader.load(this, personalImage,imagePath);
        } else if(IMAGE_TYPE == TYPE_IDCARD){
             mVipSymbol.setIdcardUrl(imagePath);
            PictureLoader.load(this, postcardImage,imagePath);
        } else if(IMAGE_TYPE == TYPE_BUSINESS){
             mVipSymbol.setBusinessUrl(imagePath);
            PictureLoader.load(this, businessImage,imagePath);
        } else if(IMAGE_TYPE == TYPE_WORKER){
            mVipSymbol.setWorkerUrl(imagePath);
            PictureLoader.load(this, wordImage,imagePath);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK ) {
           // Only a result that follows a camera launch in this instance is applied; the path is
           // then cleared so a later result for another request does not reuse it.
           if(cameraPath != null && isNeedRestorePhoto){
               setModifyEditable(true);
               displayImage(cameraPath);
               cameraPath = null;
           }
        }
    }

    /**
     * Checks the network before validation, so with no connection the user sees only the network
     * message.
     */
    private void sumbitRedy() {
        if (!CheckNetUtil.isNetworkAvailable(this)) {
            toast(getString(R.string.network_disable));
        } else {
            if(isFull()){
                toSumbitTask();
            }
        }
    }

    private void toSumbitTask() {
            // Renaming the item blocks repeated submits until the title is restored in onError or
            // onFinish.
            titleMenu.getItem(0).setTitle("上传中");
            final MaterialDialog builder = new MaterialDialog.Builder(this)
                    .title("正在上传资料")
                    .content("请稍候...")
                    .cancelable(false)
                    .progress(true, 0)
                    .progressIndeterminateStyle(false).build();
            builder.show();
            // Reading the image files runs off the UI thread; the Completion callbacks then run
            // with a Context, where the post is started.
            Tasks.executeInBackground(AddVipSymbolActivity.this, new BackgroundWork<MultipartEntity>() {
                @Override
                public MultipartEntity doInBackground() throws Exception {
                    MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                    String photoUrl ,idUrl ,bussinessUrl ,workUrl ;
                    photoUrl = mVipSymbol.getPhotoUrl();
                    idUrl = mVipSymbol.getIdcardUrl();
                    bussinessUrl = mVipSymbol.getBusinessUrl();
                    workUrl = mVipSymbol.getWorkerUrl();
                    // The two arrays are parallel: index 0 photo, 1 idcard, 2 business, 3 worker.
                    String[] urlArr = new String[]{photoUrl,idUrl,bussinessUrl,workUrl};
                    String[] uploadPos = new String[]{"photo","idcard","business","worker"};
                    for (int i = 0; i < urlArr.length; i++) {
                        String imagePath = urlArr[i];
                        // Only local files are sent; for example, if just the ID card was
                        // replaced, the entity holds a single "idcard" part and the server keeps
                        // the other three.
                        if(isNeedUpload(imagePath)){
                            InputStreamBody body = FileUploadAsyncTask.getInputStreamBody(imagePath);
                            multipartEntity.addPart(uploadPos[i], body);
                        }
                    }
                    return multipartEntity;
                }
            }, new Completion<MultipartEntity>() {
                @Override
                public void onSuccess(Context context, MultipartEntity multipartEntity) {
                    sumbit(builder, multipartEntity);
                }

                @Override
                public void onError(Context context, Exception e) {
                    // A failure while reading files restores the menu and closes the dialog,
                    // because the post, and therefore onFinish, never runs.
                    titleMenu.getItem(0).setTitle("提交");
                    toast("图片不存在或者内存卡不可用！");
                    builder.dismiss();
                }
            });
    }

    /**
     * The dialog is passed in so whichever path ends the request, success, failure or an exception
     * thrown while posting, can dismiss it.
     */
    private void sumbit(final MaterialDialog builder , MultipartEntity multipartEntity) {
        try {
            HttpClientUploadUtil.post(AddVipSymbolActivity.this, "https://api.example/api/invoke?v=4.1&exec=b.updateAuthen", multipartEntity,
                    new MyAsyncHttpResponseHandler(AddVipSymbolActivity.this, null) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            super.onSuccess(statusCode, headers, responseBody);

                            // The body is decoded with the platform default charset.
                            String content = new String(responseBody);

                            int status = getStatusCode(responseBody);
                            String message = getStatusMessage(content);
                            // Success is read from the status inside the body, not from the HTTP
                            // code, so a 200 response can still show an error message.
                            if (status == Contants.REQUEST_STATUS_CODE_SUCCESS) {
                                toast("提交成功！请等待审核！");
                                Intent intent = new Intent("update_vip_symbol_tip");
                                intent.putExtra("key_vip_symbol_authen_status","0");
                                // Receivers learn the new status "0", the value that
                                // initializeInfo shows as under review.
                                sendBroadcast(intent);
                                finish();
                            } else {
                                toastError(message);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            super.onFailure(statusCode, headers, responseBody, error);
                            // Transport or server failures show a fixed message; the body is not
                            // parsed.
                            toast(TipContants.network_or_server_disable);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // Runs after both success and failure, so the menu and dialog are
                            // always reset once the request ends.
                            titleMenu.getItem(0).setTitle("提交");
                            builder.dismiss();
                        }
                    });
        } catch (Exception e) {
            titleMenu.getItem(0).setTitle("提交");
            toast("图片不存在或者内存卡不可用！");
            builder.dismiss();
        }
    }

    /**
     * A null argument would throw; callers reach it only after isFull has rejected empty values,
     * or from previewImage, whose path clickImage has already checked for null.
     */
    private boolean isNeedUpload(String imageUrl) {
        return !imageUrl.startsWith("http");
    }

    /**
     * Returns true only when all four slots are non-empty and at least one holds a local file; the
     * first empty slot, in display order, gets a toast and a shake.
     */
    private boolean isFull() {
        String photoUrl ,idUrl ,bussinessUrl ,workUrl ;
        boolean isFull = false;

         photoUrl = mVipSymbol.getPhotoUrl();
        idUrl = mVipSymbol.getIdcardUrl();
        bussinessUrl = mVipSymbol.getBusinessUrl();
        workUrl = mVipSymbol.getWorkerUrl();

            // 判断是否已经添加了图片
            if(StringUtils.isEmpty(photoUrl)){
                toast("请添加本人照片");
                AnimUtil.shake(this, personalImage);
            }else if(StringUtils.isEmpty(idUrl)){
                toast("请添加身份证照片");
                AnimUtil.shake(this, postcardImage);
            }else if(StringUtils.isEmpty(bussinessUrl)){
                toast("请添加营业执照照片");
                AnimUtil.shake(this, businessImage);
            }else if(StringUtils.isEmpty(workUrl)){
                toast("请添加名片、工作证或与公司合照的照片");
                AnimUtil.shake(this, wordImage);
            }else if(isNeedUpload(photoUrl) || isNeedUpload(idUrl ) || isNeedUpload(bussinessUrl) || isNeedUpload(workUrl)){
                isFull = true;
            }else{
                toast("您没有修改过哦～");
            }
        return isFull;
    }

}
