/*
 * Lets the user edit an existing buyer demand (its images, product type, keyword, quantity,
 * description, phone and tags) and upload the changes as one multipart request. The demand arrives
 * as an Intent extra, fills the form, and is then edited through dialogs, a broadcast from the
 * image picker, the camera and activity results. All image state lives in mList, a grid list of
 * image tiles that ends with one "plus" tile while there is room for more. Submitting sends remote
 * URLs and local files separately, broadcasts the updated demand on success and leaves the screen.
 */
package com.velvirex.buyer.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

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
import com.velvirex.buyer.util.MyDialog;
import com.velvirex.buyer.util.StringUtils;
import com.velvirex.buyer.util.TWActivity;
import com.velvirex.buyer.util.Utils;
import com.velvirex.buyer.util.chooseimage.BrowserLocalImageActivity;
import com.velvirex.buyer.util.chooseimage.ImagesChooser;
import com.velvirex.buyer.util.chooseimage.SelectImagesActivity;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import la.velvirex.baibulibrary.util.AnimUtil;
import la.velvirex.baibulibrary.util.CheckNetUtil;
import la.velvirex.baibulibrary.util.PhotoUtil;
import la.velvirex.baibulibrary.util.PreferenceUtils;
import la.velvirex.baibulibrary.view.AutoWrapLinearLayout;
import la.velvirex.baibulibrary.view.InfoLinearLayout;
import la.velvirex.baibulibrary.view.ListGridView;

import org.apache.http.Header;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * The isModifyEditable flag and setModifyEditable come from TWActivity; every user change sets it
 * so that leaving the screen asks for confirmation first.
 */
public class ModifyBuyDemandActivity extends TWActivity {
    public static final String BUY_DEMAND_KEY = "buy_demand_key";
    private InfoLinearLayout productCatLayout, productDescLayout, productNumberLayout, productPhoneLayout;
    private ListGridView mImageGridView;
    private AlbumGridAdapter mDetailAdapter;
    private List<AddAlbum> mList;
    private Spinner spProductStid;

    private AutoWrapLinearLayout tagContainer;
    private LinearLayout addTagBtn;
    private List<String> tagList;

    private Menu titleMenu;
    private ImageView addTagIcon;
    /**
     * Static, so every instance shares it; initialize overwrites it from the "picture_max"
     * preference each time the screen is created.
     */
    public static int MAX_IMAGE_NUMBER = 10;

    /**
     * Bundle key under which onSaveInstanceState stores the image paths.
     */
    private String demandImages = "demandImages";

    public BuyerDemand buyerDemand;

    /**
     * Path of the file handed to the camera; it stays set until onActivityResult consumes it.
     */
    private String cameraPath = null;
    /**
     * Blocks onActivityResult from adding the camera photo again when the screen was recreated,
     * because the restored bundle already holds that path.
     */
    private boolean isNeedRestorePhoto = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_buy_demand);
        // The order matters: initialize puts the plus tile into mList before the adapter is built,
        // initializeBuyerDemand needs the grid view, and the saved state is applied last so it
        // replaces the images loaded from the demand.
        initialize();
        // A missing demand has already made initialize toast and go back, so no views or listeners
        // are set up.
        if (null == buyerDemand) {
            return;
        }
        initializeViews();
        initializeListeners();
        initializeBuyerDemand();
        initializeInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        titleMenu = menu;
        menu.add("提交").setTitle("提交").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        CharSequence title = item.getTitle();
        boolean isSuccess = false;
        // Items are matched by title. While a request is running the title reads "稍等", so a second
        // tap falls through to the default handling and cannot start a second submit.
        if ("提交".equals(title)){
            sumbitData();
            isSuccess = true;
        }else if (item.getItemId() == android.R.id.home) {
            if (isModifyEditable) {
                noEditFinishDialog();
            } else {
                onBackPressed();
            }
        }
        // Returns true for submit and otherwise defers to the base class, which includes the home
        // case after the dialog or back action.
        return isSuccess ? isSuccess : super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The cast holds because countAlbum always builds an ArrayList.
        ArrayList<String> imgList = (ArrayList<String>) countAlbum();
        // A pending camera path is saved as if it were already an image. If the process is
        // recreated while the camera is open, the photo comes back with the restored list.
        if (cameraPath != null) {
            imgList.add(cameraPath);
        }
        outState.putStringArrayList(demandImages, imgList);
    }

    private void initializeInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // After recreation the cameraPath field is null again and this flag is false, so
            // onActivityResult adds nothing. The photo comes only from the saved list.
            isNeedRestorePhoto = false;
            ArrayList<String> imgList = savedInstanceState.getStringArrayList(demandImages);
            if (imgList != null && imgList.size() > 0) {
                // Drops the demand's URLs and the plus tile that initializeBuyerDemand just added;
                // addImages then rebuilds the list from the saved paths.
                mList.clear();
                addImages(imgList);
            }
        }
    }

    private void initialize() {
        buyerDemand = (BuyerDemand) getIntent().getSerializableExtra(BUY_DEMAND_KEY);
        if (buyerDemand == null) {
            toast("获取获取失败，请重新获取！");
            // onCreate checks the same field afterwards and stops, since the activity finishing
            // does not end the current onCreate.
            onBackPressed();
        }

        MAX_IMAGE_NUMBER = PreferenceUtils.getPrefInt(this, "picture_max", 10);
        IntentFilter imageIntentFilter = new IntentFilter("lNc_imageSelectedAction");
        // Image picks reach this screen as a broadcast with this action; the receiver is
        // unregistered in onDestroy.
        Utils.registerReceiver(this, imageBroadcastReceiver, imageIntentFilter);

        tagList = new ArrayList<>();
        mList = new ArrayList<>();
        // The grid starts with only the plus tile, so the user can add images even when the demand
        // has none.
        addPlusBtn();
    }

    private void initializeViews() {
        setTitle("修改求购");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mImageGridView = (ListGridView) findViewById(R.id.gridViewFromMediaChooser);
        mDetailAdapter = new AlbumGridAdapter(this, mList);
        mImageGridView.setAdapter(mDetailAdapter);

        spProductStid = (Spinner) findViewById(R.id.sp_product_stid);
        // The spinner labels come from Contants.getProductStids. modifyDemand maps the selected
        // label back to a type id and initializeBuyerDemand maps the id to an index, so both
        // depend on that order.
        loadProductStid();

        productCatLayout = (InfoLinearLayout) findViewById(R.id.product_cat);
        productDescLayout = (InfoLinearLayout) findViewById(R.id.product_describe);
        productNumberLayout = (InfoLinearLayout) findViewById(R.id.product_number);

        productPhoneLayout = (InfoLinearLayout) findViewById(R.id.product_phone);
        productPhoneLayout.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);

        addTagIcon = (ImageView) findViewById(R.id.add_tag_icon);
        addTagBtn = (LinearLayout) findViewById(R.id.add_tag_btn);
        tagContainer = (AutoWrapLinearLayout) findViewById(R.id.tv_tag);

        setEditTextChange();
    }

    private void loadProductStid() {
        String[] areas = Contants.getProductStids();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.my_spinner_textview_item, areas);
        adapter.setDropDownViewResource(R.layout.my_spinner_textview);
        spProductStid.setAdapter(adapter);
    }

    private void setEditTextChange() {
        setTextChange(
                productCatLayout.getEditText(),
                productCatLayout.getEditText(),
                productDescLayout.getEditText(),
                productNumberLayout.getEditText(),
                productPhoneLayout.getEditText()
        );
    }

    private void initializeListeners() {
        mImageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position in mList is also the index into the preview list, because the plus
                // tile is always last and all images come before it.
                AddAlbum product = mList.get(position);
                if (AddAlbum.TYPE_PLUS == product.getType()) {
                    selectDialog();
                } else {
                    previewImages(position);
                }
            }
        });

        mImageGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean result = false;
                final AddAlbum product = mList.get(position);
                // Only image tiles can be deleted; a long press on the plus tile is not consumed.
                if (AddAlbum.TYPE_IMAGE == product.getType()) {
                    showTipDelete(position);
                    result = true;
                }
                return result;
            }
        });

        spProductStid.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                showTypeDialog();
                return true;
            }
        });

        addTagBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ModifyBuyDemandActivity.this,
                        AddTagsActivity.class);
                intent.putExtra("tags_list_key", (ArrayList<String>) tagList);
                // AddTagsActivity answers with AddTagsActivity.TAGS_FINISH_RESULT_CODE, which
                // onActivityResult checks without looking at this request code.
                startActivityForResult(intent, 101);
            }
        });
    }

    private void initializeBuyerDemand() {
        if (buyerDemand == null) {
            return;
        }
        addImages(buyerDemand.getUrls());
        // A null type id or the fabric id selects index 0, and any other id selects index 1. This
        // matches modifyDemand, which sends "1" only for the "面料" label.
        spProductStid.setSelection(buyerDemand.getSampleTypeId() == null || buyerDemand.getSampleTypeId()
                .intValue() == Contants.PRODUCT_TYPE_FABRIC ? 0 : 1);
        productCatLayout.setText(buyerDemand.getKeyWord());
        productNumberLayout.setText(buyerDemand.getNeedCount());
        productDescLayout.setText(buyerDemand.getSampleDescribe());
        productPhoneLayout.setText(buyerDemand.getMobile());
    }

    private void showTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(Contants.getProductStids(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog shows the same labels as the spinner, so the chosen index can be set
                // on it directly.
                spProductStid.setSelection(which, true);
            }
        });
        builder.show();
    }

    private void addPlusBtn() {
        AddAlbum ap = new AddAlbum();
        ap.setType(AddAlbum.TYPE_PLUS);
        mList.add(ap);
    }

    /**
     * The add chip goes first and is followed by one chip per tag, in list order.
     */
    private void addTags(List<String> tags) {
        addTagToContainer(tagAddView());
        for (String tag : tags) {
            addTagToContainer(tagView(tag));
        }
    }

    private void addTagToContainer(View view) {
        tagContainer.addView(view);
    }

    private LinearLayout tagAddView() {
        LayoutInflater mLayoutInflater = getLayoutInflater();
        LinearLayout addLayout = (LinearLayout) mLayoutInflater.inflate(R.layout.tag_add,
                tagContainer, false);
        addLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag limit comes from the "key_max" preference, default 5. With 5 tags and
                // the default, 5 > 5 is false, so the toast shows instead of the dialog.
                int keyMax = PreferenceUtils.getPrefInt(ModifyBuyDemandActivity.this, "key_max", 5);
                if (keyMax > tagList.size()) {
                    addTagsDialog();
                } else {
                    toast("您最多只能添加" + keyMax + "个标签！");
                }
            }
        });
        return addLayout;
    }

    private TextView tagView(String tagTxt) {
        LayoutInflater mLayoutInflater = getLayoutInflater();

        TextView tagView = (TextView) mLayoutInflater.inflate(
                R.layout.tag_layout,
                tagContainer, false);
        tagView.setText(tagTxt);

        tagView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String tagName = ((TextView) v).getText().toString();
                // The chip's current text is the key used to remove the tag from tagList.
                isDeleteTagInDialog((TextView) v, tagName);
            }
        });
        return tagView;
    }

    private AlertDialog dialog;

    public void addTagsDialog() {
        AlertDialog.Builder build = new AlertDialog.Builder(
                this);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) layoutInflater.inflate(
                R.layout.tag_add_dialog, null);
        build.setView(layout);
        final EditText tag_et = (EditText) layout.findViewById(R.id.tag_et);
        build.setTitle("添加标签");
        build.setPositiveButton("添加", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty or repeated tag is only reported by a toast; the user has to reopen the
                // dialog to try again.
                dialog.dismiss();
                String tagTxt = tag_et.getText().toString();
                addTagInDialog(tagTxt);
            }
        });
        build.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog = build.create();
        dialog.show();
    }

    private void addTagInDialog(String tag) {
        if (StringUtils.isEmpty(tag)) {
            toast("你还没有输入标签");
        } else if (tagList.contains(tag)) {
            toast("该标签已经添加过了");
        } else {
            setModifyEditable(true);
            tagList.add(tag);
            addTagToContainer(tagView(tag));
        }
    }

    private void isDeleteTagInDialog(final TextView tagTv, final String tag) {
        new AlertDialog.Builder(ModifyBuyDemandActivity.this)
                .setTitle("提示").setMessage("是否要删除【" + tag + "】标签？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Removes the first entry equal to the tag, which is the only one because
                        // addTagInDialog refuses repeats.
                        tagList.remove(tag);
                        tagContainer.removeView(tagTv);
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    private void selectDialog() {
        CharSequence[] items = {"拍照", "多图选择"};
        AlertDialog dlg = new AlertDialog.Builder(this)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Index 1 opens the multi-image picker. Any other index launches the
                        // camera; a photo taken that way reaches onActivityResult with RESULT_OK.
                        if (item == 1) {
                            selectImages();
                        } else {
                            // Set again here so a photo taken after a recreation is added
                            // normally.
                            isNeedRestorePhoto = true;
                            File cameraFile = PhotoUtil.camera(ModifyBuyDemandActivity.this);
                            // cameraPath stays null when PhotoUtil.camera gives no file, so no
                            // image is added for that result.
                            if (cameraFile != null) {
                                cameraPath = cameraFile.getAbsolutePath();
                            }
                        }
                    }
                }).create();
        dlg.show();
    }

    private void selectImages() {
        // This only works when the plus tile is present, which is always true here because
        // selectDialog is opened from that tile. With MAX 10, three images and the plus tile make
        // size 4, so the limit is 10 - 3 = 7.
        ImagesChooser.setSelectionLimit(MAX_IMAGE_NUMBER - (mList.size() - 1));
        Intent intent = new Intent(this, SelectImagesActivity.class);
        startActivity(intent);
    }

    BroadcastReceiver imageBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            List<String> filePathList = intent.getStringArrayListExtra("images_list_intent_key");
            // An empty or missing list is ignored and does not mark the form as changed.
            if (filePathList != null && filePathList.size() > 0) {
                setModifyEditable(true);
                addImages(filePathList);
            }
        }
    };

    /**
     * The plus tile is taken out, the new paths are added as image tiles after the existing ones,
     * and the plus tile is put back only when fewer than MAX_IMAGE_NUMBER entries remain. With MAX
     * 10 and nine images, adding one gives size 10 and no plus tile. The count is not trimmed
     * here; the picker limit set in selectImages is what keeps it within range.
     */
    private void addImages(List<String> filesPath) {
        List<AddAlbum> tempAddProductList = new ArrayList<AddAlbum>();
        tempAddProductList.addAll(mList);
        mList.clear();
        for (AddAlbum addProduct : tempAddProductList) {
            if (addProduct.getType() != AddAlbum.TYPE_PLUS) {
                mList.add(addProduct);
            }
        }

        if (filesPath != null) {
            for (String filePath : filesPath) {
                AddAlbum ap = new AddAlbum();
                ap.setImgPath(filePath);
                ap.setType(AddAlbum.TYPE_IMAGE);
                mList.add(ap);
            }
        }

        if (mList.size() < MAX_IMAGE_NUMBER) {
            addPlusBtn();
        }

        // A new adapter is set each time instead of notifying the old one, so mDetailAdapter
        // always refers to the adapter the grid is using.
        mDetailAdapter = new AlbumGridAdapter(this, mList);
        mImageGridView.setAdapter(mDetailAdapter);
    }


    @Override
    protected void onDestroy() {
        unregisterReceiver(imageBroadcastReceiver);
        super.onDestroy();
    }

    private void showTipDelete(final int position) {
        Dialog alertDialog = new AlertDialog.Builder(this).setMessage("您确定删除该图片吗？").setIcon(R.drawable.buyer_logo)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setModifyEditable(true);
                        // When the list is full its last entry is an image. A plus tile is then
                        // added before the removal so the grid gets one back. With MAX 10 and ten
                        // images, the list becomes nine images and the plus tile.
                        if (mList.get(position).getType() != AddAlbum.TYPE_PLUS) {
                            if (mList.get(mList.size() - 1).getType() != AddAlbum.TYPE_PLUS) {
                                addPlusBtn();
                            }
                            // The plus tile was appended at the end, so the removal index still
                            // points at the chosen image.
                            mList.remove(position);
                            mDetailAdapter.notifyDataSetChanged();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();

        alertDialog.show();
    }


    public void previewImages(int position) {
        // Only image paths are passed to the preview, so the given position matches them as long
        // as the plus tile is last.
        ArrayList<String> filesPath = new ArrayList<String>();
        for (AddAlbum addProduct : mList) {
            if (addProduct.getType() != AddAlbum.TYPE_PLUS) {
                filesPath.add(addProduct.getImgPath());
            }
        }
        Intent intent = new Intent(this, BrowserLocalImageActivity.class);
        intent.putExtra("is_need_bottom_layout", false);
        intent.putExtra("url", filesPath);
        intent.putExtra("position", position);
        intent.putExtra("title", "图片预览");
        startActivity(intent);
    }

    private void sumbitData() {
        final String productStid = spProductStid.getSelectedItem().toString();
        final String productCat = productCatLayout.getText();
        final String productDesc = productDescLayout.getText();
        final String productNumber = productNumberLayout.getText();
        final String productPhone = productPhoneLayout.getText();

        // Only the phone number is checked by isFull; the other values are sent as they are.
        boolean isFull = isFull(productCat, productDesc,
                productNumber, productPhone);
        if (isFull) {
            if (!CheckNetUtil.isNetworkAvailable(this)) {
                showAppMsgAlert(getString(R.string.network_disable));
            } else {
                // Changing the title also turns off the submit match in onOptionsItemSelected
                // until onFinish or the catch block sets it back.
                titleMenu.getItem(0).setTitle("稍等");
                // The upload is built on the main looper 50 ms later instead of inside the menu
                // callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        modifyDemand(productStid, productCat, productDesc,
                                productNumber, productPhone);
                    }
                }, 50);
            }
        }
    }

    public void modifyDemand(String productStid, String productCat, String productDesc,
                             String productNumber, String productPhone) {
        // Image paths are read again at send time, so changes made during the 50 ms delay are
        // included.
        final List<String> imgList = countAlbum();
        MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        Charset UTF8 = Charset.forName("UTF-8");
        try {
            StringBuffer oldImgList = new StringBuffer();

            for (int i = 0; i < imgList.size(); i++) {
                String imgName = imgList.get(i);
                // Entries that are already http or https URLs are listed in "kf", each followed by
                // ";". Everything else is read from disk and added as a separate "fs" part. Two
                // URLs and one local path give "kf" with two entries and a trailing ";", plus one
                // "fs" part.
                if (imgName.startsWith("http://") || imgName.startsWith("https://")) {
                    oldImgList.append(imgName);
                    oldImgList.append(";");
                } else {
                    InputStreamBody body = FileUploadAsyncTask.getInputStreamBody(imgList.get(i));
                    multipartEntity.addPart("fs", body);
                }
            }

            // With no remote images "kf" is still sent, as an empty string.
            multipartEntity.addPart("kf", new StringBody(oldImgList.toString(), UTF8));
            multipartEntity.addPart("bdid", new StringBody(buyerDemand.getId() + "", UTF8));
            // Only the exact label "面料" is sent as "1"; every other label is sent as "2".
            multipartEntity.addPart("stid", new StringBody("面料".equals(productStid) ? "1" : "2", UTF8));
            multipartEntity.addPart("kw", new StringBody(productCat, UTF8));
            multipartEntity.addPart("nc", new StringBody(productNumber, UTF8));
            multipartEntity.addPart("m", new StringBody(productPhone, UTF8));
            multipartEntity.addPart("desc", new StringBody(productDesc, UTF8));

            // Each tag is sent as its own "tags" part; with no tags there is no tags part at all.
            for (String tagName : tagList) {
                multipartEntity.addPart("tags", new StringBody(tagName, UTF8));
            }

            HttpClientUploadUtil.post(ModifyBuyDemandActivity.this,
                    "https://api.fabric-market.example/api/invoke?v=4.1&exec=b.updateDemand", multipartEntity, new MyAsyncHttpResponseHandler(ModifyBuyDemandActivity.this, getString(R.string.data_sumbiting)) {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            super.onSuccess(i, headers, bytes);
                            String content = new String(bytes);
                            // getStatusCode comes from MyAsyncHttpResponseHandler. A status other
                            // than the success code leaves the screen open and shows nothing from
                            // this method.
                            int status = getStatusCode(bytes);
                            if (status == Contants.REQUEST_STATUS_CODE_SUCCESS) {
                                // This local shadows the field, so the broadcast sends the demand
                                // the server returned, not the one this screen was opened with.
                                BuyerDemand buyerDemand = new DataParse<BuyerDemand>(BuyerDemand.class).getData(content, "buyerDemand");
                                // Other screens listening for this action receive the updated
                                // demand under BUY_DEMAND_KEY.
                                Intent intent = new Intent("update_update_find_bu_detail_info");
                                intent.putExtra(BUY_DEMAND_KEY, buyerDemand);
                                ModifyBuyDemandActivity.this.sendBroadcast(intent);

                                toast("修改成功！");
                                // The flag is cleared before onBackPressed so leaving does not
                                // trigger the unsaved-changes dialog.
                                setModifyEditable(false);
                                onBackPressed();
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            super.onFailure(i, headers, bytes, throwable);
                            // A transport failure offers to run sumbitData again, which repeats
                            // the checks and the delay.
                            reSumbitDialog();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // Runs after success and after failure alike, and restores the title
                            // that onOptionsItemSelected matches.
                            titleMenu.getItem(0).setTitle("提交");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            titleMenu.getItem(0).setTitle("提交");
            toast("图片不存在或者内存卡不可用！");
        }

    }

    private boolean isFull(String productCat, String productDesc,
                           String productNumber, String productPhone) {
        boolean result = false;
        // An empty phone is reported before the format check, and the field shakes in both error
        // cases.
        if (StringUtils.isEmpty(productPhone)) {
            showAppMsgAlert("联系电话不能为空！");
            AnimUtil.shake(this, productPhoneLayout.getEditText());
        } else if (!StringUtils.isMobileNO(productPhone)) {
            showAppMsgAlert("请填写正确的手机号码！");
            AnimUtil.shake(this, productPhoneLayout.getEditText());
        } else {
            result = true;
        }

        return result;
    }


    /**
     * Only image tiles are collected, so the plus tile never appears in the upload or in the saved
     * state. An empty grid gives an empty list.
     */
    public List<String> countAlbum() {
        List<String> imgList = new ArrayList<String>();
        for (AddAlbum addSecret : mList) {
            if (AddAlbum.TYPE_IMAGE == addSecret.getType()) {
                imgList.add(addSecret.getImgPath());
            }
        }
        return imgList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK counts as a camera return, but only while a camera path is pending and not
        // already restored. The path is cleared afterwards so the same photo is not added twice.
        if (resultCode == RESULT_OK) {
            if (cameraPath != null && isNeedRestorePhoto) {
                setModifyEditable(true);
                List<String> filePathList = new ArrayList<String>();
                filePathList.add(cameraPath);
                addImages(filePathList);
                cameraPath = null;
            }
        } else if (resultCode == AddTagsActivity.TAGS_FINISH_RESULT_CODE) {
            if (data != null && data.hasExtra("tags_finish_list_key")) {
                setModifyEditable(true);
                List<String> tags = data.getStringArrayListExtra("tags_finish_list_key");
                // The returned list replaces tagList completely, and tagList is what modifyDemand
                // sends as tags.
                tagList.clear();
                tagList.addAll(tags);
            }
        }
    }

    private void reSumbitDialog() {
        //重新提交
        MyDialog.show(this, new MyDialog.DialogCallListener() {

            @Override
            public void confirmDialog(DialogInterface dialog) {
                dialog.dismiss();
                sumbitData();
            }

            @Override
            public void cancelDialog(DialogInterface dialog) {
            }
        });
    }

    private void showAppMsgAlert(String tip) {
        toastError(tip);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With unsaved changes the back key is consumed and the confirm dialog is shown. Its
            // confirm action calls onBackPressed directly, which does not pass through onKeyDown
            // again.
            if (isModifyEditable) {
                noEditFinishDialog();
                result = true;
            } else {
                result = super.onKeyDown(keyCode, event);
            }

        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * The same dialog guards both the home button and the back key.
     */
    private void noEditFinishDialog() {
        MyAlertDialog.getNoFinishDialog(this, new MyAlertDialog.AlertClickListener() {
            @Override
            public void confirm() {
                onBackPressed();
            }

            @Override
            public void cancel() {
            }
        });
    }
}
