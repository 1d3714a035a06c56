/*
 * Drives the buyer's personal page. The layout is inflated once, the user-center record is fetched
 * over HTTP, and the nickname, VIP level, avatar and authentication badge are filled from it.
 * Tapping the avatar offers the camera or the gallery picker, and both paths end in uploadImage.
 * That method posts the picture as multipart data and, on success, swaps the avatar and stores its
 * URL in preferences. Two broadcast receivers carry data in: one returns the gallery selection and
 * follows resume, pause and visibility changes, the other lets other screens update the badge tip,
 * nickname and order row until onDestroy. The remaining rows only open activities.
 */
package com.velvirex.buyer.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velvirex.buyer.R;
import com.velvirex.buyer.activity.AddCompanyAttentionActivity;
import com.velvirex.buyer.activity.AddVipSymbolActivity;
import com.velvirex.buyer.activity.CollectListActivity;
import com.velvirex.buyer.activity.ColorCardListActivity;
import com.velvirex.buyer.activity.CompanyUserListActivity;
import com.velvirex.buyer.activity.FeedbackActivity;
import com.velvirex.buyer.activity.FindbuActivity;
import com.velvirex.buyer.activity.ModifyPersonalInfoActivity;
import com.velvirex.buyer.activity.OrderListActivity;
import com.velvirex.buyer.activity.SetPasswordActivity;
import com.velvirex.buyer.activity.SettingActivity;
import com.velvirex.buyer.activity.WebViewActivity;
import com.velvirex.buyer.entity.UserCenterInfo;
import com.velvirex.buyer.entity.VipSymbol;
import com.velvirex.buyer.http.HttpClientUploadUtil;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.TipContants;
import com.velvirex.buyer.util.AddPhoneRecordUtil;
import com.velvirex.buyer.util.CallPhoneUtil;
import com.velvirex.buyer.util.DataParse;
import com.velvirex.buyer.util.FileUploadAsyncTask;
import com.velvirex.buyer.util.JudgeUtil;
import com.velvirex.buyer.util.PictureLoader;
import com.velvirex.buyer.util.ShareUtil;
import com.velvirex.buyer.util.Utils;
import com.velvirex.buyer.util.chooseimage.ImagesChooser;
import com.velvirex.buyer.util.chooseimage.SelectImagesActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import la.velvirex.baibulibrary.config.YPaiImageSize;
import la.velvirex.baibulibrary.util.CheckNetUtil;
import la.velvirex.baibulibrary.util.PhotoUtil;
import la.velvirex.baibulibrary.util.PreferenceUtils;
import la.velvirex.baibulibrary.util.ToastUtil;
import la.velvirex.baibulibrary.view.AutofitTextView;
import la.velvirex.baibulibrary.view.CircleImageView;

import org.apache.http.Header;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.json.JSONObject;

public class MyFragment extends BaseFragment implements View.OnClickListener {

	private Context mContext;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Guards firstLoadData so the automatic user-center request runs once per fragment instance;
	 * later reloads come only from the swipe refresh.
	 */
	private boolean isFirstLoad = true;
	/**
	 * False while the gallery picker is open. onPause runs when SelectImagesActivity covers this
	 * screen, and this flag keeps imageBroadcastReceiver registered so the selection can still
	 * arrive; the receiver sets it back to true.
	 */
	private boolean isCloseBroadcast = true;
	/**
	 * Bundle key under which a pending camera output path is kept when instance state is saved.
	 */
	private String shopImages = "shopImages";
	/**
	 * Absolute path of the file the camera app was told to write; null when no capture is pending.
	 */
	private String cameraPath = null;

	private View addCompanyUser;
	private SimpleDraweeView userIcon;
	private TextView userNick;
	private TextView userLevel;
	private TextView vipSymbolTip;
	private ImageView vipSymbolImg;
	private RelativeLayout vipSymbolLayout;

	private View followScopeView;
	private View opinionView;
	private View recommendView;
	private View helpCenterView;
	private View settingView;
	private RelativeLayout colorCardLayout;
	private RelativeLayout orderLayout;

	/**
	 * onActivityResult uploads cameraPath only while this is true. Restoring from a saved state
	 * clears it, because that path is uploaded directly in initializeInstanceState, and starting a
	 * new capture sets it again.
	 */
	private boolean isNeedRestorePhoto = true;

	//最近一次加载的用户中心信息
	private UserCenterInfo mUserCenterInfo;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Cached root view. Later onCreateView calls return this same hierarchy, so the setup steps,
	 * the receiver registration and the first load run only once.
	 */
	private View curView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A View can have only one parent, so the cached view is detached from its old container
		// before it is handed back; otherwise adding it to the new container would throw.
		if (curView != null) {
			//复用已创建的视图，先从原父布局中移除
			ViewGroup parent = (ViewGroup) curView.getParent();
			if (parent != null) {
				parent.removeView(curView);
			}
			return curView;
		}
		curView = inflater.inflate(R.layout.fragment_my, null);
		// Order matters here. initialize sets mContext and registers updateMyPageReceiver,
		// initializeViews must come before the listeners and the first load because both use
		// swipeRefreshLayout and userIcon, and the restored upload needs userIcon for its success
		// callback.
		initialize();
		initializeViews();
		initializeListeners();
		initializeInstanceState(savedInstanceState);
		firstLoadData();

		return curView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Primary source of mContext; initialize falls back to getActivity() only if this has not
		// run yet.
		mContext = activity;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			// Unregistering a receiver that is not registered throws, so the failure is swallowed;
			// the receiver may already be off after onPause.
			try {
				mContext.unregisterReceiver(imageBroadcastReceiver);
			} catch (Exception e) {
			}
		} else {
			registerImageReceiver();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// Skipped while the gallery picker is open so the selection broadcast is not lost.
			if (isCloseBroadcast) {
				mContext.unregisterReceiver(imageBroadcastReceiver);
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		registerImageReceiver();
	}

	//onResume 与 onHiddenChanged(false) 都会注册，先注销以免重复注册而上传两次
	private void registerImageReceiver() {
		try {
			mContext.unregisterReceiver(imageBroadcastReceiver);
		} catch (Exception e) {
		}
		IntentFilter imageIntentFilter = new IntentFilter("lNc_imageSelectedAction");
		Utils.registerReceiver(mContext, imageBroadcastReceiver, imageIntentFilter);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a pending capture is saved, so a recreated fragment never uploads a path from a
		// finished capture.
		if (cameraPath != null) {
			outState.putString(shopImages, cameraPath);
		}
	}


	private void initializeInstanceState(Bundle savedInstanceState) {
		// State exists only when the fragment is recreated. A saved camera path is uploaded at
		// once, and the flag is cleared so onActivityResult does not upload it a second time.
		if (savedInstanceState != null) {
			isNeedRestorePhoto = false;
			String shopImage = savedInstanceState.getString(shopImages);
			if (shopImage != null) {
				uploadImage(shopImage);
			}
		}
	}

	private void selectDialog() {

		// Index 1 opens the gallery picker and any other index (0) starts the camera, as the
		// callback below checks.
		CharSequence[] items = {"拍照", "从相册选择"};
		new MaterialDialog.Builder(mContext).title("更换您的头像").items(items).itemsCallback(new MaterialDialog.ListCallback() {
			@Override
			public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
				if (which == 1) {
					// Keeps the image receiver registered across the onPause caused by the picker
					// activity.
					isCloseBroadcast = false;
					selectImages();
				} else {
					isNeedRestorePhoto = true;
					// camera() returns null when external storage is not mounted, and cameraPath
					// is then left unchanged.
					File cameraFile = camera();
					if (cameraFile != null) {
						cameraPath = cameraFile.getAbsolutePath();
					}
				}
			}
		}).show();
	}

	/**
	 * Builds a time-based file name from PhotoUtil.callTime() inside a velvirex_camera folder on
	 * external storage and creates the folder if needed. It then launches ACTION_IMAGE_CAPTURE
	 * with EXTRA_OUTPUT pointing at that file, so the full picture is written there and not
	 * returned in the result Intent. It returns the target file, or null when storage is not
	 * mounted.
	 */
	public File camera() {
		File file = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				String name = PhotoUtil.callTime();
				File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "velvirex_camera" + File.separator);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				file = new File(dir, name + ".jpeg");
				Uri uri = Uri.fromFile(file);
				intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, 2);

			} catch (ActivityNotFoundException e) {
				ToastUtil.showToastShort(mContext, "没有找到储存目录");
			}
		} else {
			ToastUtil.showToastShort(mContext, "没有储存卡");
		}
		return file;
	}


	private void selectImages() {
		// The limit is 1 because only the first path is ever used. The picker is started with
		// startActivity, so its result comes back as a broadcast and not through onActivityResult.
		ImagesChooser.setSelectionLimit(1);
		Intent intent = new Intent(mContext, SelectImagesActivity.class);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed capture uploads; a cancelled one just falls through to clearing the
		// path.
		if (resultCode == Activity.RESULT_OK) {
			if (cameraPath != null && isNeedRestorePhoto) {
				uploadImage(cameraPath);
			}
		}
		//拍照已结束（已上传或已取消），不再保存路径，以免旋转或恢复时再次上传
		cameraPath = null;
	}

	/**
	 * Wraps the file as the multipart part "buyerPhoto". If the file cannot be opened, it shows a
	 * toast and returns before any request is sent. On a success status it reads the new photo URL
	 * from the JSON reply, shows a resized variant in the avatar and saves the plain URL for chat.
	 * A non-success status shows nothing, and a transport failure shows the generic network toast.
	 */
	private void uploadImage(String imagePath) {

		try {
			MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

			Charset charSet = Charset.forName("UTF-8");
			try {
				InputStreamBody is = FileUploadAsyncTask.getInputStreamBody(imagePath);

				multipartEntity.addPart("buyerPhoto", is);
			} catch (Exception e) {
				e.printStackTrace();
				toast("图片不存在或者内存卡不可用！");
				return;
			}

			String url = "https://shop.example/api/invoke?v=4.1&exec=b.updatePhoto";
			HttpClientUploadUtil.post(mContext, url, multipartEntity, new MyAsyncHttpResponseHandler(mContext, getString(R.string.data_sumbiting)) {
				@Override
				public void onSuccess(int code, Header[] headers, byte[] body) {
					super.onSuccess(code, headers, body);

					String content = new String(body);

					// The status is parsed from the reply body by the handler and is separate from
					// the HTTP code.
					int status = getStatusCode(body);

					String msg = getStatusMessage(content);
					if (status == Contants.REQUEST_STATUS_CODE_SUCCESS) {
						try {
							String imageUrl = new JSONObject(content).optString("buyerPhoto");
							// The size suffix is appended after "@" in lower case, so a URL like
							// ".../a.jpg" becomes ".../a.jpg@" followed by that suffix.
							Uri buyerIconUri = Uri.parse(imageUrl.concat("@" + YPaiImageSize.IMAGE_SIZE_200_QUALITY_95.toLowerCase()));
							userIcon.setImageURI(buyerIconUri);
							// The URL is stored without the size suffix, matching what
							// displayUserInfo saves under the same key.
							PreferenceUtils.setPrefString(mContext, Contants.PRE_BUYER_ICON_CHAT, imageUrl);
						} catch (Exception e) {

						}
					}
				}

				@Override
				public void onFailure(int code, Header[] headers, byte[] body, Throwable throwable) {
					super.onFailure(code, headers, body, throwable);
					toast(TipContants.network_or_server_disable);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			toast("图片不存在或者内存卡不可用！");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the single registration in initialize; because curView is cached, that
		// registration happens once per instance.
		mContext.unregisterReceiver(updateMyPageReceiver);
	}

	/**
	 * Receives the picker's result list, re-arms isCloseBroadcast and uploads the first path only,
	 * matching the selection limit of 1.
	 */
	BroadcastReceiver imageBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			isCloseBroadcast = true;
			List<String> filePathList = intent.getStringArrayListExtra("images_list_intent_key");
			// Paths inside the app's own data directory are not uploaded.
			if (filePathList.size() > 0 && !isInsideAppData(filePathList.get(0)))
				uploadImage(filePathList.get(0));
		}
	};

	/**
	 * Both paths are canonicalized, so ".." segments and symlinks are resolved before comparing. A
	 * path matches when it equals the data directory or starts with it plus a separator; the
	 * separator stops "/data/x/appX/f" from matching the directory "/data/x/app". A null path
	 * returns false, and an IOException counts as inside, so that file is not uploaded.
	 */
	private boolean isInsideAppData(String path) {
		if (path == null) {
			return false;
		}
		try {
			String dataDir = new File(mContext.getApplicationInfo().dataDir).getCanonicalPath();
			String filePath = new File(path).getCanonicalPath();
			return filePath.equals(dataDir) || filePath.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	/**
	 * Handles the three actions registered in initialize, and each update needs its extra to be
	 * present. For example, "update_demand_order" with true shows the order row and with false
	 * hides it.
	 */
	BroadcastReceiver updateMyPageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if ("update_vip_symbol_tip".equals(intent.getAction())) {
					if (intent.hasExtra("key_vip_symbol_authen_status")) {
						String authenStatusTip = intent.getStringExtra("key_vip_symbol_authen_status");
						displayVipTip(authenStatusTip);
					}
				} else if ("update_my_nick".equals(intent.getAction())) {
					if (intent.hasExtra("key_my_nick")) {
						String nickText = intent.getStringExtra("key_my_nick");
						userNick.setText(nickText);
					}
				} else if ("update_demand_order".equals(intent.getAction())) {
					if (intent.hasExtra("key_demand_order_item")) {
						boolean orderDisplay = intent.getBooleanExtra("key_demand_order_item", false);
						// A missing or false extra value hides the row, because false is also the
						// default.
						int orderDisplayint = !orderDisplay ? View.GONE : View.VISIBLE;
						orderLayout.setVisibility(orderDisplayint);
					}
				}
			}
		}
	};

	private void firstLoadData() {
		if (isFirstLoad) {
			isFirstLoad = false;
			requestUserCenter();
		}
	}

	private void initialize() {
		if (mContext == null) {
			// Covers a call to onCreateView that comes before onAttach has stored the context.
			mContext = getActivity();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_vip_symbol_tip");
		filter.addAction("update_my_nick");
		filter.addAction("update_demand_order");
		Utils.registerReceiver(mContext, updateMyPageReceiver, filter);
	}


	private void initializeViews() {
		swipeRefreshLayout = (SwipeRefreshLayout) curView.findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setColorSchemeResources(Contants.refreshColorScheme); //根据ID设置刷新小图标的颜色变化
		userIcon = (SimpleDraweeView) curView.findViewById(R.id.buyer_icon);
		userNick = (TextView) curView.findViewById(R.id.user_nick);
		userLevel = (TextView) curView.findViewById(R.id.user_level);
		vipSymbolLayout = (RelativeLayout) curView.findViewById(R.id.vip_symobl_layout_layout);
		vipSymbolImg = (ImageView) curView.findViewById(R.id.vip_symobl_layout);
		// Gives the badge an initial image from stored data before the network reply arrives.
		vipSymbolImg.setImageResource(Contants.getAuthenImage(mContext));
		curView.findViewById(R.id.modify_password).setOnClickListener(this);
		curView.findViewById(R.id.modify_collect).setOnClickListener(this);

		followScopeView = curView.findViewById(R.id.follow_scope);
		followScopeView.setOnClickListener(this);

		addCompanyUser = curView.findViewById(R.id.add_company_user);
		addCompanyUser.setOnClickListener(this);

		opinionView = curView.findViewById(R.id.opinion_feedback);
		opinionView.setOnClickListener(this);

		recommendView = curView.findViewById(R.id.recommend_friend);
		recommendView.setOnClickListener(this);

		helpCenterView = curView.findViewById(R.id.help_center);
		helpCenterView.setOnClickListener(this);

		settingView = curView.findViewById(R.id.setting);
		settingView.setOnClickListener(this);

		curView.findViewById(R.id.contact_service).setOnClickListener(this);

		curView.findViewById(R.id.edit_personal_info).setOnClickListener(this);

		curView.findViewById(R.id.my_demand_layout).setOnClickListener(this);


		setIconAndText(followScopeView, R.drawable.attention_icon, "我关注的面料");
		setIconAndText(addCompanyUser, R.drawable.add_user_icon, "添加企业用户");
		setIconAndText(opinionView, R.drawable.opinion_icon, "意见反馈");
		setIconAndText(recommendView, R.drawable.share_icon, "推荐百布给好友");
		setIconAndText(helpCenterView, R.drawable.help_icon, "帮助中心");
		setIconAndText(settingView, R.drawable.setup_icon, "设置");

		colorCardLayout = (RelativeLayout) curView.findViewById(R.id.my_cards_layout);

		colorCardLayout.setOnClickListener(this);
		orderLayout = (RelativeLayout) curView.findViewById(R.id.my_order_layout);

		orderLayout.setOnClickListener(this);

		//hidden order layour
		orderLayout.setVisibility(View.GONE);

		vipSymbolImg.setOnClickListener(this);

		vipSymbolTip = (TextView) curView.findViewById(R.id.vip_symbol_tip);

		// The color-card row is made visible only for users JudgeUtil accepts; otherwise it keeps
		// its visibility from the layout.
		if (JudgeUtil.isEnterpriseOrGolder(mContext)) {
			colorCardLayout.setVisibility(View.VISIBLE);
		}
	}

	private void initializeListeners() {
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				requestUserCenter();
			}
		});
		userIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectDialog();
			}
		});
	}


	/**
	 * Each option row includes a shared item layout, so its icon and label are found by the same
	 * ids inside the given row.
	 */
	private void setIconAndText(View v, int iconId, String text) {
		ImageView iconIv = (ImageView) v.findViewById(R.id.optionIcon);
		TextView iconTxt = (TextView) v.findViewById(R.id.optionTxt);
		iconIv.setImageResource(iconId);
		iconTxt.setText(text);
	}

	/**
	 * A null record is ignored. Otherwise the record is cached for clickVipSymbol and the header
	 * is filled from it. Enterprise accounts get a blank tip and the company badge; enterprise
	 * buyers see the follow row, and other enterprise users also see the add-user row.
	 * Non-enterprise accounts hide both rows and take their badge from the authentication status.
	 */
	private void displayUserInfo(UserCenterInfo userCenterInfo) {
		if (userCenterInfo != null) {
			this.mUserCenterInfo = userCenterInfo;
			userNick.setText(userCenterInfo.getBuyer().getName());
			userLevel.setText(userCenterInfo.getVip().getName());
			String buyerIconUrl = userCenterInfo.getBuyer().getPhoto();
			// Without a photo URL the current avatar and the stored chat icon are kept.
			if (buyerIconUrl != null) {
				PreferenceUtils.setPrefString(mContext, Contants.PRE_BUYER_ICON_CHAT, buyerIconUrl);
				Uri buyerIconUri = Uri.parse(buyerIconUrl.concat("@" + YPaiImageSize.IMAGE_SIZE_200_QUALITY_95.toLowerCase()));
				userIcon.setImageURI(buyerIconUri);
			}

			if (userCenterInfo.isEnterprise()) {
				vipSymbolTip.setText("");
				vipSymbolImg.setImageResource(R.drawable.company_vip_icon);
				if (userCenterInfo.isEnterpriseBuyer()) {
					followScopeView.setVisibility(View.VISIBLE);
				} else {
					followScopeView.setVisibility(View.VISIBLE);
					addCompanyUser.setVisibility(View.VISIBLE);
				}
			} else {
				followScopeView.setVisibility(View.GONE);
				addCompanyUser.setVisibility(View.GONE);
				displayVipTip(userCenterInfo.getAuthenStatus());
			}
		}
	}

	/**
	 * Maps the status string to a badge. Null or the literal "null" means not verified, "0" means
	 * under review, "1" means approved and "2" means rejected. Every case except "1" uses the gray
	 * image with a visible tip, while "1" uses the colored badge and hides the tip. Any other
	 * value leaves the tip and image as they were, though the layout is still shown.
	 */
	private void displayVipTip(String authenStatus) {
		vipSymbolLayout.setVisibility(View.VISIBLE);
		if (authenStatus == null || "null".equals(authenStatus)) {
			vipSymbolTip.setText("未认证");
			vipSymbolImg.setImageResource(R.drawable.vip_symbol_gray);
			vipSymbolTip.setVisibility(View.VISIBLE);
		} else if ("0".equals(authenStatus)) {
			vipSymbolTip.setText("审核中");
			vipSymbolImg.setImageResource(R.drawable.vip_symbol_gray);
			vipSymbolTip.setVisibility(View.VISIBLE);
		} else if ("1".equals(authenStatus)) {
			vipSymbolImg.setImageResource(R.drawable.vip_symbol);
			vipSymbolTip.setVisibility(View.GONE);
		} else if ("2".equals(authenStatus)) {
			vipSymbolTip.setText("不通过");
			vipSymbolImg.setImageResource(R.drawable.vip_symbol_gray);
			vipSymbolTip.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * When offline it toasts and stops the spinner without sending a request. Otherwise a success
	 * status is parsed into UserCenterInfo and displayed, and any other status toasts the server's
	 * message. onFinish stops the swipe spinner for every outcome.
	 */
	private void requestUserCenter() {
		if (!CheckNetUtil.isNetworkAvailable(mContext)) {
			toast(getString(R.string.network_disable));
			swipeRefreshLayout.setRefreshing(false);
			return;
		}

		RequestParams params = new RequestParams();
		String url = "https://shop.example/api/invoke?v=4.1&exec=b.detail";
		HttpClientUtil.post(mContext, url, params, new MyAsyncHttpResponseHandler(mContext, null) {

			@Override
			public void onSuccess(int code, Header[] headers, byte[] body) {
				super.onSuccess(code, headers, body);
				String content = new String(body);
				String message = getStatusMessage(content);
				int statusCode = getStatusCode(body);
				if (Contants.REQUEST_STATUS_CODE_SUCCESS == statusCode) {
					DataParse<UserCenterInfo> parse = new DataParse<UserCenterInfo>(UserCenterInfo.class);
					UserCenterInfo userCenterInfo = parse.getData(content);
					displayUserInfo(userCenterInfo);
				} else {
					toast(message);
				}
			}

			@Override
			public void onFailure(int code, Header[] headers, byte[] body, Throwable throwable) {
				super.onFailure(code, headers, body, throwable);
				toast(TipContants.network_or_server_disable);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				swipeRefreshLayout.setRefreshing(false);
			}
		});
	}


	/**
	 * Needs a record loaded by requestUserCenter first. Enterprise accounts get the static company
	 * dialog, and all others fetch their current authentication detail.
	 */
	public void clickVipSymbol() {
		if (mUserCenterInfo == null) {
			toast("请先刷新页面");
		} else {
			if (mUserCenterInfo.isEnterprise()) {
				showCompanyVipSymbolDialog();
			} else {
				vipSymoblIntent();
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Dispatches the row taps registered in initializeViews by view id; the avatar has its own
		// listener and is not routed here.
		switch (view.getId()) {
			case R.id.vip_symobl_layout:
				clickVipSymbol();
				break;
			case R.id.edit_personal_info:
				editInfo();
				break;
			case R.id.modify_password:
				modifyPassword();
				break;
			case R.id.my_demand_layout:
				demandIntent();
				break;
			case R.id.my_order_layout:
				orderIntent();
				break;
			case R.id.my_cards_layout:
				cardsIntent();
				break;
			case R.id.modify_collect:
				modifyCollect();
				break;
			case R.id.follow_scope:
				followScopeIntent();
				break;

			case R.id.add_company_user:
				addCompanyUser();
				break;

			case R.id.opinion_feedback:
				feedbackIntent();
				break;
			case R.id.recommend_friend:
				recommendFriend();
				break;
			case R.id.help_center:
				helpCenter();
				break;
			case R.id.setting:
				setting();
				break;
			case R.id.contact_service:
				contactService();
				break;
			default:
				break;
		}
	}

	private void followScopeIntent() {
		Intent intent = new Intent(mContext, AddCompanyAttentionActivity.class);
		startActivity(intent);
	}

	private void addCompanyUser() {
		Intent intent = new Intent(mContext, CompanyUserListActivity.class);
		startActivity(intent);
	}

	private void modifyPassword() {
		Intent intent = new Intent(mContext, SetPasswordActivity.class);
		startActivity(intent);
	}

	private void modifyCollect() {
		Intent intent = new Intent(mContext, CollectListActivity.class);
		startActivity(intent);
	}

	private void forwardShop() {
		ShareUtil.share(mContext, ShareUtil.SHARE_TO_FRIEND);
	}

	private void recommendFriend() {
		ShareUtil.share(mContext, ShareUtil.SHARE_TO_FRIEND);
	}

	private void contactService() {
		CallPhoneUtil.callDialogService(mContext, AddPhoneRecordUtil.TYPE_PHONE, AddPhoneRecordUtil.CONTACT_FROM_SERVIE, "", Contants.getCustomeTel(mContext));
	}

	private void helpCenter() {
		Intent intent = new Intent(mContext, WebViewActivity.class);
		intent.putExtra("title_intent_key", "帮助中心");
		intent.putExtra("url_intent_key", Contants.URL_CONTACT_US);
		startActivity(intent);
	}

	private void setting() {
		Intent intent = new Intent(mContext, SettingActivity.class);
		startActivity(intent);
	}

	private void editInfo() {
		Intent intent = new Intent(mContext, ModifyPersonalInfoActivity.class);
		startActivity(intent);
	}

	private void demandIntent() {
		Intent intent = new Intent(mContext, FindbuActivity.class);
		startActivity(intent);
	}

	private void orderIntent() {
		Intent intent = new Intent(mContext, OrderListActivity.class);
		startActivity(intent);
	}

	private void cardsIntent() {
		Intent intent = new Intent(mContext, ColorCardListActivity.class);
		startActivity(intent);
	}

	private void feedbackIntent() {
		Intent intent = new Intent(mContext, FeedbackActivity.class);
		startActivity(intent);
	}

	/**
	 * Fetches the current authentication detail. Status 1 refreshes the badge and shows the
	 * membership card. Any other value, including none, refreshes the badge and opens
	 * AddVipSymbolActivity with the VipSymbol as an extra; for example, status 2 shows the
	 * rejected tip and then the application screen. Every success status also sets the level text
	 * from the reply.
	 */
	private void vipSymoblIntent() {
		RequestParams params = new RequestParams();
		String url = "https://shop.example/api/invoke?v=4.1&exec=b.detailAuthen";
		HttpClientUtil.post(mContext, url, params, new MyAsyncHttpResponseHandler(mContext, getString(R.string.data_loading)) {

			@Override
			public void onSuccess(int code, Header[] headers, byte[] body) {
				super.onSuccess(code, headers, body);
				String content = new String(body);
				int statusCode = getStatusCode(body);
				if (statusCode == Contants.REQUEST_STATUS_CODE_SUCCESS) {
					DataParse<VipSymbol> dataParse = new DataParse<>(VipSymbol.class);
					VipSymbol vipSymbol = dataParse.getData(content);
					Integer authenStatus = vipSymbol.getAuthenStatus();
					// authenStatus is checked for null first because comparing the Integer with 1
					// unboxes it, which would throw on null.
					if (authenStatus != null && vipSymbol.getAuthenStatus() == 1) {
						displayVipTip("" + authenStatus);
						showVipSymbolDialog(vipSymbol);
					} else {
						// The status is turned into the string form displayVipTip expects, with
						// null passed through so it maps to the not-verified case.
						displayVipTip(authenStatus == null ? null : "" + authenStatus);
						Intent intent = new Intent(mContext, AddVipSymbolActivity.class);
						intent.putExtra("vip_symbol_intent_key", vipSymbol);
						startActivity(intent);
					}
					String vipName = vipSymbol.getVipName();
					userLevel.setText(vipName);
				}
			}
		});
	}

	/**
	 * Fills the card dialog with the number, name, company and photo from the fetched VipSymbol; a
	 * tap anywhere on the root layout dismisses it.
	 */
	private void showVipSymbolDialog(final VipSymbol vipSymbol) {
		final MaterialDialog dialog = new MaterialDialog.Builder(mContext).customView(R.layout.activity_vip_symbol_dialog, false).build();
		RelativeLayout vipSymbolAllLayout = (RelativeLayout) dialog.getCustomView().findViewById(R.id.vip_symbol_all_layout);
		TextView vipSymbolNo = (TextView) dialog.getCustomView().findViewById(R.id.vip_symbol_no);
		CircleImageView vipSymbolPhoto = (CircleImageView) dialog.getCustomView().findViewById(R.id.vip_symbol_photo);
		AutofitTextView vipSymbolName = (AutofitTextView) dialog.getCustomView().findViewById(R.id.vip_symbol_name);
		AutofitTextView vipSymbolCompany = (AutofitTextView) dialog.getCustomView().findViewById(R.id.vip_symbol_company);

		vipSymbolAllLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		vipSymbolNo.setText("NO:" + vipSymbol.getCardNo());
		vipSymbolName.setText(vipSymbol.getBuyerName());
		vipSymbolCompany.setText(vipSymbol.getBuyerCompany());

		PictureLoader.load(mContext, vipSymbolPhoto, vipSymbol.getPhotoUrl(), PictureLoader.RECOMMEND_TYPE);

		dialog.show();
	}

	/**
	 * The company card uses a fixed layout with no account data and closes on a tap on its root
	 * layout.
	 */
	private void showCompanyVipSymbolDialog() {
		final MaterialDialog dialog = new MaterialDialog.Builder(mContext).customView(R.layout.activity_company_vip_symbol_dialog, false).build();
		RelativeLayout vipSymbolAllLayout = (RelativeLayout) dialog.getCustomView().findViewById(R.id.vip_symbol_all_layout);

		vipSymbolAllLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
}
