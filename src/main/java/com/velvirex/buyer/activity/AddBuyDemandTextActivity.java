/*
 * Screen for composing and publishing a buyer demand: a product type picked from a spinner, text
 * fields for variety, quantity, phone and description, free-text tags, and up to MAX_IMAGE_NUMBER
 * photos. Photos arrive in two ways. The camera returns through onActivityResult, and the
 * multi-picker returns through a broadcast. Both paths go through addImages, which keeps mList as
 * the image entries followed by an optional plus entry that the grid renders. Submitting validates
 * the fields, checks the network and posts everything as one multipart request; on success it
 * broadcasts the new demand, sets a result and leaves. Any edit sets the inherited modify flag,
 * which makes back and home ask before discarding.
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
import android.widget.RelativeLayout;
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

public class AddBuyDemandTextActivity extends TWActivity {

	/**
	 * Extra key under which the parsed BuyerDemand travels in the broadcast sent after a
	 * successful publish.
	 */
	public static final String ADD_DEMAND_KEY ="add_demand_key";
	/**
	 * Static, so the value read from the "picture_max" extra in initialize is shared by every
	 * instance; it caps the image count and the picker's selection limit.
	 */
	public static int MAX_IMAGE_NUMBER = 10;
	/**
	 * Grid model: image entries in insertion order, then one TYPE_PLUS entry at the end only while
	 * fewer than MAX_IMAGE_NUMBER images exist. previewImages and selectImages depend on the plus
	 * entry never sitting anywhere but last.
	 */
	private List<AddAlbum> mList;
	private ListGridView mImageGridView;
	private Spinner spProductStid;
	private InfoLinearLayout productCatLayout;
	private InfoLinearLayout productDescLayout;
	private InfoLinearLayout productNumberLayout;
	private InfoLinearLayout productPhoneLayout;
	private AlbumGridAdapter mDetailAdapter;
	/**
	 * Used only as the Bundle key for the image paths saved across recreation.
	 */
	private String demandImages = "demandImages";
	/**
	 * Absolute path of the file handed to the camera; it stays pending until a RESULT_OK result
	 * adds it and clears it.
	 */
	private String cameraPath = null;
	/**
	 * Starts true and is set true again when the camera is chosen; becomes false after restoring
	 * from saved state, because the pending camera path was already written into the saved image
	 * list.
	 */
	private boolean isNeedRestorePhoto = true;
	private AutoWrapLinearLayout tagContainer; // 包含标签的容器
	private List<String> tagList;
	private ImageView addTagIcon;
	private LinearLayout addTagBtn;
	private Menu titleMenu;
	private RelativeLayout firstDisplayDeletePhotoLayout; //第一次删除图片提示
	private String buyerMobile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_buy_demand2);
		initialize();
		initializeViews();
		initializeListeners();
		initializeInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// countAlbum builds an ArrayList, so this cast holds; a pending camera path is appended so
		// a photo taken while the activity was destroyed still shows up after restore.
		ArrayList<String> imgList = (ArrayList<String>) countAlbum();
		if(cameraPath != null) {
			imgList.add(cameraPath);
		}
		outState.putStringArrayList(demandImages, imgList);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Kept so submission can relabel item 0 while a request is running.
		titleMenu = menu;
		menu.add("提交").setTitle("提交").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		CharSequence itemTitle= item.getTitle();
		// The submit item is matched by its title text rather than an id. sumbitData may relabel
		// that item while a request runs, and its clicks then fall through to the superclass.
		if("提交".equals(itemTitle)){
			sumbitData();
			flag = true;
		}else if (item.getItemId() == android.R.id.home) {
            // With unsaved edits, the home arrow asks for confirmation exactly like the back key
            // in onKeyDown.
            if(isModifyEditable){
            	noEditFinishDialog();
            }else{
            	onBackPressed();  
            }
        } 
		
		
		if(!flag){
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

	private void initializeInstanceState(Bundle savedInstanceState) {
		if(savedInstanceState != null) {
			// Blocks onActivityResult from adding cameraPath a second time for this instance,
			// since the saved list already holds it.
			isNeedRestorePhoto = false;

			ArrayList<String> imgList = savedInstanceState.getStringArrayList(demandImages);
			if (imgList != null && imgList.size()>0) {
				addImages(imgList);
			}
		}
	}

	private void initialize() {
		// Overwrites the static cap for all instances; without the extra it falls back to 10.
		MAX_IMAGE_NUMBER = getIntent().getIntExtra("picture_max", 10);

		IntentFilter imageIntentFilter = new IntentFilter("lNc_imageSelectedAction");
		Utils.registerReceiver(this, imageBroadcastReceiver, imageIntentFilter);

		tagList = new ArrayList<String>();

		mList =new ArrayList<AddAlbum>();
		// The grid starts with only the plus entry, so the first tap opens the source chooser.
		addPlusBtn();
		// The stored login name is used as the default phone value filled in below.
		buyerMobile = PreferenceUtils.getPrefString(this,"buyer_login_username",null);
	}

	private void initializeViews(){
		setTitle("发布需求");
		//显示返回箭头  
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
		mImageGridView = (ListGridView) findViewById(R.id.gridViewFromMediaChooser);
		
		mDetailAdapter = new AlbumGridAdapter(this, mList);
		mImageGridView.setAdapter(mDetailAdapter);

		spProductStid = (Spinner) findViewById(R.id.sp_product_stid);
		loadProductStid();

		productCatLayout = (InfoLinearLayout) findViewById(R.id.product_cat);
		productDescLayout = (InfoLinearLayout) findViewById(R.id.product_describe);
		productNumberLayout = (InfoLinearLayout) findViewById(R.id.product_number);
		productPhoneLayout = (InfoLinearLayout) findViewById(R.id.product_phone);
		// Restricts the phone field to a numeric keyboard; the format itself is checked later by
		// isMobileNO.
		productPhoneLayout.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		productPhoneLayout.setText(buyerMobile);
		
		addTagIcon = (ImageView)findViewById(R.id.add_tag_icon);
		addTagBtn = (LinearLayout) findViewById(R.id.add_tag_btn);
		tagContainer = (AutoWrapLinearLayout) findViewById(R.id.tv_tag);
		
		firstDisplayDeletePhotoLayout= (RelativeLayout) findViewById(R.id.first_add_image_tip_layout);
		setEditTextChange();
	}

	private void loadProductStid(){
		String[] areas = Contants.getProductStids();

		// 建立数据源
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.my_spinner_textview_item, areas);
		adapter.setDropDownViewResource(R.layout.my_spinner_textview);
		spProductStid.setAdapter(adapter);

	}

	private void setEditTextChange(){
		// The cat field's EditText is passed twice; the call simply receives the four input fields
		// through setTextChange.
		setTextChange(productCatLayout.getEditText(),productCatLayout.getEditText(),productDescLayout.getEditText(),
				productNumberLayout.getEditText(),productPhoneLayout.getEditText());
	}

	private void initializeListeners(){
		mImageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The position indexes mList directly, because the adapter is built on that same
				// list.
				AddAlbum product = mList.get(position);
				if(AddAlbum.TYPE_PLUS == product.getType()){
					selectDialog();
				}else{
					previewImages(position);
				}
			}
		});
		mImageGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				AddAlbum product = mList.get(position);
				// Only real images can be deleted; a long press on the plus entry returns false
				// and the press is left unconsumed.
				if(AddAlbum.TYPE_IMAGE == product.getType()){
					showTipDelete(position);
					return true;
				}

				return false;
			}
		});
		// A long press offers the same options as a plain dialog; choosing one updates the spinner
		// by index.
		spProductStid.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				showTypeDialog();
				return true;
			}
		});
		addTagBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(AddBuyDemandTextActivity.this,AddTagsActivity.class);
				// The current tags go to AddTagsActivity, which answers with
				// TAGS_FINISH_RESULT_CODE, handled in onActivityResult.
				intent.putExtra("tags_list_key", (ArrayList<String>)tagList);
				startActivityForResult(intent, 101);
			}
		});
		firstDisplayDeletePhotoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Storing false means showFirstDeleteTip never shows the hint again after it is
				// dismissed once.
				PreferenceUtils.setPrefBoolean(AddBuyDemandTextActivity.this, "long_click_delete_image",false);
				firstDisplayDeletePhotoLayout.setVisibility(View.GONE);
			}
		});
	}

	private void showFirstDeleteTip(){
		// Defaults to true, so the hint appears on the first image added until the user dismisses
		// it.
		boolean isShowDeleteTip = PreferenceUtils.getPrefBoolean(this, "long_click_delete_image",true);
		if(isShowDeleteTip){
			firstDisplayDeletePhotoLayout.setVisibility(View.VISIBLE);
		}
	}

	private void showTypeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(Contants.getProductStids(), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				spProductStid.setSelection(which, true);
			}
		});
		builder.show();
	}

	private void addPlusBtn() {
		AddAlbum ap = new AddAlbum();
		ap.setType(AddAlbum.TYPE_PLUS);//加号按钮的type是0
		mList.add(ap);
	}

	private void addTags(final List<String> tags){
		// The add button always goes first, so callers must clear the container before calling, as
		// onActivityResult does.
		addTagToContainer(tagAddView());//第一个按钮是添加标签的View
		for(String tag : tags){
			addTagToContainer(tagView(tag));
		}

	}

	private void addTagToContainer(final View view){
		tagContainer.addView(view);
	}

	private LinearLayout tagAddView() {
		final LayoutInflater mLayoutInflater = getLayoutInflater();
		LinearLayout addLayout = (LinearLayout) mLayoutInflater.inflate(R.layout.tag_add, tagContainer, false);
		addLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The cap comes from preferences with a default of 5; with 5 tags already in
				// tagList, a tap only shows the limit toast.
				int keyMax = PreferenceUtils.getPrefInt(AddBuyDemandTextActivity.this, "key_max", 5);
				if (keyMax > tagList.size()) {//添加标签
					addTagsDialog();
				} else {//如果标签数超过限制,弹出提示
					toast("您最多只能添加"+keyMax+"个标签！");
				}				
			}	
		});
		return addLayout;
	}

	private TextView tagView(final String tagTxt){
		final	LayoutInflater mLayoutInflater = getLayoutInflater();
		TextView tagView = (TextView) mLayoutInflater.inflate(R.layout.tag_layout, tagContainer, false);
		tagView.setText(tagTxt);
		//删除标签
		tagView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tag text is read back from the view, so removal in the confirm dialog is
				// done by value.
				String tagName = ((TextView)view).getText().toString();
				isDeleteTagInDialog((TextView)view, tagName);
			}
		});
		return tagView;
	}

	/**
	 * Holds only the most recent add-tag dialog; this class never reads it again.
	 */
	AlertDialog dialog;
	
	/**
	 * 弹出添加标签对话框
	 */
	public void addTagsDialog() {
		//创建对话框
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		LinearLayout layout = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.tag_add_dialog, null);
		build.setView(layout);
		final EditText tag_et = (EditText) layout.findViewById(R.id.tag_et);
		//设置对话框标题
		build.setTitle("添加标签");
		//添加确定按钮点击事件
		build.setPositiveButton("添加", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String tagTxt = tag_et.getText().toString();
				// The dialog is dismissed first, and addTagInDialog then handles empty and
				// duplicate input with toasts.
				addTagInDialog(tagTxt);
			}
		});
		//添加取消按钮点击事件
		build.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dialog = build.create();
		dialog.show();
	}

	private void addTagInDialog(String tag){
		if(StringUtils.isEmpty(tag)){//判断标签名称是否为空
			toast("你还没有输入标签");
		}else{
			// Duplicates entered here are rejected, so within this path each tag text occurs once
			// and remove(tag) in the delete dialog drops the right entry.
			if(tagList.contains(tag)){
				toast("该标签已经添加过了");
			}else{
				setModifyEditable(true);
				tagList.add(tag);
				addTagToContainer(tagView(tag));
			}
		}
	}
	
	private void isDeleteTagInDialog (final TextView tagTv,final String tag) {
		new AlertDialog.Builder(this).setTitle("提示")
		.setMessage("是否要删除【"+tag+"】标签？")
		.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// List and view are removed together, keeping tagList and the container in step;
				// no modify flag is set on this path.
				tagList.remove(tag);
				tagContainer.removeView(tagTv);
			}
		})
		.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.show();
	}

	private void selectDialog() {
		CharSequence[] items = { "拍照", "多图选择"};

		AlertDialog dlg = new AlertDialog.Builder(this)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// 这里item是根据选择的方式
						if (item == 1) {
							//多张选择
							selectImages();
						} else {
							// Choosing the camera re-arms the restore flag, in case an earlier
							// restore had cleared it.
							isNeedRestorePhoto = true;
							// 系统相机拍照
							File cameraFile = PhotoUtil.camera(AddBuyDemandTextActivity.this);
							// The path is kept only when PhotoUtil.camera returned a file;
							// otherwise cameraPath stays as it was.
							if(cameraFile != null) {
								cameraPath = cameraFile.getAbsolutePath();
							}
						}
					}
				}).create();
		dlg.show();
	}
	
	private void selectImages(){
		// The picker limit is the cap minus the current image count, with the plus entry
		// subtracted: for a cap of 10 with 3 images plus the plus entry, the size is 4, giving 10
		// - 3 = 7.
		ImagesChooser.setSelectionLimit(MAX_IMAGE_NUMBER-(mList.size()-1));
		Intent intent = new Intent(this, SelectImagesActivity.class);
        // The picker is not started for a result; its choice comes back through
        // imageBroadcastReceiver.
        startActivity(intent);
	}
	
	/**
	 * 去掉加号后追加新图片，未满上限时在末尾重新加上加号
	 * @param filesPath
	 */
	private void addImages(List<String> filesPath){
		// Work happens on a copy, because mList is cleared and rebuilt in place while the adapter
		// still refers to it.
		List<AddAlbum> tempAddProductList = new ArrayList<AddAlbum>();
		tempAddProductList.addAll(mList);
		mList.clear();
		for (AddAlbum addProduct:tempAddProductList) {
			if(addProduct.getType() != AddAlbum.TYPE_PLUS){//type != 0,说明添加到list
				mList.add(addProduct);
			}
		}
		if(filesPath != null){
			for (String filePath : filesPath) {
				AddAlbum ap = new AddAlbum();
	        	ap.setImgPath(filePath);
	        	ap.setType(AddAlbum.TYPE_IMAGE);
	        	mList.add(ap);
			}
		}
		// Only images are in mList here, so the plus entry returns only while under the cap: for a
		// cap of 10, 9 images plus 1 new gives 10, and no plus is added.
		if(mList.size() < (MAX_IMAGE_NUMBER)){
			addPlusBtn();
		}
		// A fresh adapter is created and set rather than notifying the old one.
		mDetailAdapter = new AlbumGridAdapter(this, mList);
		mImageGridView.setAdapter(mDetailAdapter);
	}
	
	BroadcastReceiver imageBroadcastReceiver = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent){
			// Paths posted by the image picker; an empty list changes nothing.
			List<String> filePathList = intent.getStringArrayListExtra("images_list_intent_key");
			if(filePathList.size()>0){
				setModifyEditable(true);
				addImages(filePathList);
				showFirstDeleteTip();
			}
		}
	};

	@Override
	protected void onDestroy(){
		unregisterReceiver(imageBroadcastReceiver);
		super.onDestroy();
	}
	
	private void showTipDelete(final int position){
		Dialog alertDialog = new AlertDialog.Builder(this)
	    .setMessage("您确定删除该图片吗？")
	    .setIcon(R.drawable.buyer_logo)
	    .setPositiveButton("确定", 
	      new DialogInterface.OnClickListener() {
	    	@Override
	    	public void onClick(DialogInterface dialog, int which) {
	    		// The check guards against the plus entry. If the list is full, a plus entry is
	    		// appended before removal; it goes at the end, so the index being removed is
	    		// unaffected and the grid can accept a replacement.
	    		if(mList.get(position).getType() != AddAlbum.TYPE_PLUS){
	    			if(mList.get(mList.size()-1).getType() != AddAlbum.TYPE_PLUS){
	    				addPlusBtn();
	    			}
	    			mList.remove(position);
		    		mDetailAdapter.notifyDataSetChanged();
	    		}
	    	}
	      })
	      
	    .setNegativeButton("取消", 
	      new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	
	        }
	      })
	    .create();
		alertDialog.show();
	}
	
	/**
	 * 预览
	 * @param index
	 */
	public void previewImages(int index) {
		ArrayList<String> filesPath = new ArrayList<String>();
		for (AddAlbum addProduct:mList) {
			// The plus entry is always last, so skipping it leaves the image indices equal to
			// their grid positions and index selects the tapped photo.
			if(addProduct.getType() != AddAlbum.TYPE_PLUS){
				filesPath.add(addProduct.getImgPath());
			}
		}
		Intent intent = new Intent(this, BrowserLocalImageActivity.class);
		intent.putExtra("is_need_bottom_layout", false);
		intent.putExtra("url", filesPath);
		intent.putExtra("position", index);
		intent.putExtra("title", "图片预览");
		startActivity(intent);
	}

	private void sumbitData(){
		// The spinner text is read here; sumbitDemand maps it to the stid form value.
		final String productStid = spProductStid.getSelectedItem().toString();
		final String productCat = productCatLayout.getText();
		final String productDesc = productDescLayout.getText();
		final String productNumber = productNumberLayout.getText();
		final String productPhone = productPhoneLayout.getText();

		// isFull shows its own message and shakes the first empty or invalid field, so returning
		// is enough here.
		if(!isFull(productCat,productDesc,productNumber,productPhone)){
			return;
		}

		if(!CheckNetUtil.isNetworkAvailable(this)){
			showAppMsg(getString(R.string.network_disable));
		}else{
			// The title change marks the request as busy until onFinish or the catch block
			// restores it.
			titleMenu.getItem(0).setTitle("稍等");
			Handler handler = new Handler();
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					sumbitDemand(productStid,productCat,productDesc,productNumber,productPhone);
				}
			};
			// The post hands control back to the main loop, so the request is built on a later
			// turn of the message queue, after the title change.
			handler.postDelayed(runnable, 50);
		}
	}

	public void sumbitDemand(String productStid,String productCat,String productDesc,String productNumber,String productPhone){

		try {
			// 提交数据
			MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			Charset UTF8 = Charset.forName("UTF-8"); //或"GBK"
			// Every selected image becomes its own "fs" part under the same name, in grid order.
			List<String> imgList = countAlbum();
			for (int i = 0; i < imgList.size(); i++) {
				InputStreamBody body = FileUploadAsyncTask
						.getInputStreamBody(imgList.get(i));
				multipartEntity.addPart("fs", body);
			}
			// Only "面料" maps to "1"; every other spinner value is sent as "2".
			multipartEntity.addPart("stid", new StringBody("面料".equals(productStid)?"1":"2", UTF8));
			multipartEntity.addPart("kw", new StringBody(productCat, UTF8));
			multipartEntity.addPart("nc", new StringBody(productNumber, UTF8));
			multipartEntity.addPart("m", new StringBody(productPhone, UTF8));
			multipartEntity.addPart("desc", new StringBody(productDesc, UTF8));
			// Each tag is a separate repeated "tags" part.
			for (String tagName: tagList) {
				multipartEntity.addPart("tags", new StringBody(tagName, UTF8));
			}

			HttpClientUploadUtil.post(AddBuyDemandTextActivity.this,"https://shop.example/api/invoke?v=4.1&exec=b.addDemand",
					multipartEntity, new MyAsyncHttpResponseHandler(this,getString(R.string.data_sumbiting)) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
							super.onSuccess(statusCode, headers, responseBody);
							String content = new String(responseBody);
							// Only the status parsed from the body decides success; a body with
							// any other status does nothing further in this handler.
							int status = getStatusCode(responseBody);
							getStatusMessage(content);
							if(status == Contants.REQUEST_STATUS_CODE_SUCCESS){
								toast("添加成功！");
								BuyerDemand buyerDemand = new DataParse<BuyerDemand>(BuyerDemand.class).getData(content, "buyerDemand");
								// The modify flag is cleared before leaving, so the screen ends
								// with no pending edits marked.
								setModifyEditable(false);      //没修改才能result
								// Listeners for this action receive the parsed demand under
								// ADD_DEMAND_KEY.
								Intent intent = new Intent("update_update_find_bu_list");
								intent.putExtra(ADD_DEMAND_KEY, buyerDemand);
								sendBroadcast(intent);
								setResult(AddBuyDemandActivity.SUCCESS_PUBLISH_TEXT_DEMAND);
								onBackPressed();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
							super.onFailure(statusCode, headers, responseBody, error);
							// A failed request offers a retry, which reruns sumbitData including
							// validation and the network check.
							reSumbitDialog();
						}
						@Override
						public void onFinish() {
							super.onFinish();
							// This runs after both success and failure, restoring the submit label
							// so the menu item matches again.
							titleMenu.getItem(0).setTitle("提交");
						}
					});
		}catch (Exception e) {
			e.printStackTrace();
			// Any exception while building parts restores the label; no request was started, so
			// onFinish will not run.
			titleMenu.getItem(0).setTitle("提交");
			showAppMsg( "图片不存在或者内存卡不可用！");
		}

	}

	private boolean isFull(String productCat,String productDesc, String productNumber ,String productPhone){
		boolean flag = false;
		// Checks run in a fixed order: variety, quantity, phone present, phone format,
		// description. Only the first failure is reported.
		if(StringUtils.isEmpty(productCat)){
			showAppMsg("品种不能为空！");
			AnimUtil.shake(this, productCatLayout.getEditText());
		} else
		if(StringUtils.isEmpty(productNumber)){
			showAppMsg("采购数量不能为空！");
			AnimUtil.shake(this, productNumberLayout.getEditText());
		}
		else if( StringUtils.isEmpty(productPhone)){
			showAppMsg("联系电话不能为空！");
			AnimUtil.shake(this, productPhoneLayout.getEditText());
		}
		else if(!StringUtils.isMobileNO(productPhone)){
			showAppMsg("请填写正确的手机号码！");
			AnimUtil.shake(this, productPhoneLayout.getEditText());
		}
		else if(StringUtils.isEmpty(productDesc)){
			showAppMsg("描述不能为空！");
			AnimUtil.shake(this, productDescLayout.getEditText());
		}
		else{
			flag = true;
		}
		return flag;
	}

	private void reSumbitDialog(){
		MyDialog.show(this, new MyDialog.DialogCallListener() {
			@Override
			public void confirmDialog(DialogInterface dialog) {
				dialog.dismiss();
				// A retry reads the fields again, so edits made since the failure are sent.
				sumbitData();
			}
			@Override
			public void cancelDialog(DialogInterface dialog) {

			}
		});
	}

	private void showAppMsg(String tip) {
		toastError(tip);
	}
	//收集已添加图片的路径
	public List<String> countAlbum(){
		List<String> imgList = new ArrayList<String>();
		for (AddAlbum album : mList) {
			// Only TYPE_IMAGE entries count, so the plus entry is never uploaded, saved or passed
			// to the picker limit.
			if(AddAlbum.TYPE_IMAGE == album.getType()){
				imgList.add(album.getImgPath());
			}
		}
		return imgList;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera results are recognized by RESULT_OK alone, not by request code; tags use their
		// own result code instead.
		if(resultCode == RESULT_OK){

			// Needs both a pending path and the restore flag. cameraPath is cleared afterwards, so
			// a later RESULT_OK without a new camera request adds nothing.
			if(cameraPath != null && isNeedRestorePhoto) {
				setModifyEditable(true);
				List<String> filePathList = new ArrayList<String>();
				filePathList.add(cameraPath);
				addImages(filePathList);
				showFirstDeleteTip();
				cameraPath = null;
			}
			
		}else if(resultCode == AddTagsActivity.TAGS_FINISH_RESULT_CODE){
			if(data != null && data.hasExtra("tags_finish_list_key")){
				setModifyEditable(true);
				List<String> tags = data.getStringArrayListExtra("tags_finish_list_key");
				// The returned list replaces the current tags completely, and the container is
				// rebuilt from it.
				this.tagList.clear();
				this.tagList.addAll(tags);
				tagContainer.removeAllViews();
				addTags(this.tagList);
			}
		}
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)  {
	        	// With unsaved edits, back is consumed and the confirm dialog takes over;
	        	// otherwise the default handling runs.
	        	if(isModifyEditable){//所编辑
	        		noEditFinishDialog();
	        		return true;
	        	}else{
			     return super.onKeyDown(keyCode, event);
	        	}
	    }else {  
	        return super.onKeyDown(keyCode, event);
	    }
	}

	/**
	 * 已编辑过,确认是否退出
	 */
	private void noEditFinishDialog(){
		MyAlertDialog.getNoFinishDialog( AddBuyDemandTextActivity.this, new MyAlertDialog.AlertClickListener() {
			@Override
			public void confirm() {
				// onBackPressed does not go through onKeyDown, so confirming leaves without asking
				// again.
				onBackPressed();
			}
			@Override
			public void cancel() {

			}
		});
	}

}
