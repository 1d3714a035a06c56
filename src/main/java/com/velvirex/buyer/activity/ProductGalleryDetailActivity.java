/*
 * Shows one product gallery as a paged, two-column staggered grid. onCreate reads the gallery id,
 * name and token from the Intent, builds the views and calls firstLoadData, which waits briefly
 * and then calls searchData. Page 1 rebuilds the adapter with the gallery header and an optional
 * load-more footer. Later pages append to mList. Refresh, scroll-to-bottom and footer clicks all
 * share currentPage, isRefreshing and isLoadedAllDataFinish. When the server answers with the
 * gallery-password status, a dialog asks for the password, and validatePasswordRequest stores the
 * new token and reloads from page 1.
 */
package com.velvirex.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velvirex.buyer.R;
import com.velvirex.buyer.entity.Product;
import com.velvirex.buyer.entity.ProductGallery;
import com.velvirex.buyer.fragment.HomeFragmentIntermediary;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.TipContants;
import com.velvirex.buyer.util.DataParse;
import com.velvirex.buyer.util.StringUtils;
import com.velvirex.buyer.util.TWActivity;
import com.velvirex.buyer.view.headerfooterrecyclerview.OnRecyclerViewScrollListener;
import com.velvirex.buyer.view.headerfooterrecyclerview.RecyclerViewHeaderFooterAdapter;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import la.velvirex.baibulibrary.http.HttpContants;
import la.velvirex.baibulibrary.util.CheckNetUtil;
import la.velvirex.baibulibrary.util.PreferenceUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 产品相册详情页面
 */
public class ProductGalleryDetailActivity extends TWActivity {

	/**
	 * Intent extra keys: the id is required, the name becomes the title and the dialog title, and
	 * the token is sent as authToken.
	 */
	public static final String ARG_GALLERY_ID_KEY = "arg_gallery_id_key";
	public static final String ARG_GALLERY_NAME_KEY = "arg_gallery_namekey";
	public static final String ARG_AUTHEN_TOKEN_KEY="arg_authen_token_key";
	
	/**下拉刷新控件*/
	private SwipeRefreshLayout swipeRefreshLayout;
	private RecyclerViewHeaderFooterAdapter mAdapter;
	private RecyclerView gridView;
	/**
	 * The backing list is handed to every HomeFragmentIntermediary, so appending to it and calling
	 * notifyDataSetChanged updates the grid without rebuilding the adapter.
	 */
	private List<Product> mList = new ArrayList<Product>();

	/**
	 * The header view is inflated once and attached again to each adapter built by a page-1 load.
	 */
	private View productGalleryTopLayout;
	private TextView galleryDesc;
	private ImageView iv_gallery_lock;
	private TextView tv_gallery_status;

	private String mProductGalleryId;
	private String mProductGalleryName;
	private String mAuthenToken;

	private View contentTipLayout;
	private TextView contentTipTv;
	private View loadViewLayout;

	/**
	 * Paging is 1-based; loadMore increments the page before requesting it, and the page is
	 * decremented again when a later page fails or comes back empty, so it stays on the last page
	 * that returned products.
	 */
	private int currentPage = 1;
	private int pageSize = 20;
	/**
	 * isRefreshing is true between onStart and onFinish of a list request; isLoadedAllDataFinish
	 * is set when a page is short or empty and cleared at every request start.
	 */
	private boolean isRefreshing = false;
	private boolean isLoadedAllDataFinish = false;

	private StaggeredGridLayoutManager staggeredGridLayoutManager;
	  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_gallery_detail);

		// The order matters: the title needs the name read by initialize, and the listeners attach
		// to views, including loadViewLayout, that initializeViews creates.
		initialize();
		initializeViews();
		initializeListeners();
		firstLoadData();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * 初始化活动
	 */
	private void initialize(){
			Intent intent = getIntent();
			if(intent.hasExtra(ARG_GALLERY_ID_KEY)){
				mProductGalleryId = intent.getStringExtra(ARG_GALLERY_ID_KEY);
			}else{
				// If the id is missing, the rest of onCreate still runs after this call, with a
				// null gallery id.
				toastError("没有传递相册id参数");
				onBackPressed();
			}
			mProductGalleryName = intent.getStringExtra(ARG_GALLERY_NAME_KEY);
			mAuthenToken = intent.getStringExtra(ARG_AUTHEN_TOKEN_KEY);
	}
	
	/**
	 * 初始化布局视图
	 */
	private void initializeViews() {
		setTitle(mProductGalleryName);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setColorSchemeResources(Contants.refreshColorScheme);

		gridView = (RecyclerView) findViewById(R.id.good_product_gridview);
		
		//内容空时候提示界面
		contentTipLayout = findViewById(R.id.content_tip_layout);
		contentTipTv = (TextView) findViewById(R.id.textViewTipContent);
		
		// This footer is added to the adapter only when page 1 comes back full.
		loadViewLayout = loadMoreItem();
		initializeGalleryDetailTopLayout();
		
		// This first adapter wraps the still-empty list and has no header; it is replaced by the
		// first successful page-1 load.
		HomeFragmentIntermediary mIntermediary = new HomeFragmentIntermediary(this,mList,new GoodProductItemListener());
		staggeredGridLayoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
		mAdapter = new RecyclerViewHeaderFooterAdapter(staggeredGridLayoutManager, mIntermediary);
		gridView.setLayoutManager(staggeredGridLayoutManager);
		gridView.setAdapter(mAdapter);
	}
	
	private void initializeGalleryDetailTopLayout(){
		productGalleryTopLayout = LayoutInflater.from(this).inflate(R.layout.activity_product_gallery_detail_top, null);
		
		galleryDesc = (TextView) productGalleryTopLayout.findViewById(R.id.gallery_desc);
		iv_gallery_lock = (ImageView) productGalleryTopLayout.findViewById(R.id.gallery_lock_image);
		tv_gallery_status = (TextView) productGalleryTopLayout.findViewById(R.id.gallery_lock_status);
	}
	
	/**
	 * 设置提示信息
	 * @param tipContent
	 */
	private void setTipContent(String tipContent){
		// A non-null tip fills the screen only when nothing is loaded; over existing items it is
		// toasted so the grid stays visible. A null tip hides the tip layout.
		if(tipContent != null ){
			if(mList != null && mList.size() == 0 ){
				contentTipLayout.setVisibility(View.VISIBLE);
				contentTipTv.setText(tipContent);
			}else {
				toastError(tipContent);
			}
		}else {
			contentTipLayout.setVisibility(View.GONE);
			contentTipTv.setText(tipContent);
		}
	}


	/**
	 * 初始化各种监听器
	 */
	private void initializeListeners() {
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (!CheckNetUtil.isNetworkAvailable(ProductGalleryDetailActivity.this)) {
					showAppMsgAlert(TipContants.network_disable);
					setTipContent(TipContants.network_disable);
					// No request is made on this path, so onFinish will not stop the spinner and
					// it is stopped here.
					swipeRefreshLayout.setRefreshing(false);
				}else {
					//刷新时，初始化为第一页
					currentPage = 1;
					// Resetting to page 1 makes onSuccess take the rebuild branch.
					searchData();
				}
			}
		});
		
		gridView.addOnScrollListener(new OnRecyclerViewScrollListener() {

			@Override
			public void onScrollUp() {
			}

			@Override
			public void onScrollDown() {
			}

			@Override
			public void onBottom() {
				// Skipping while a request is in flight keeps one scroll to the bottom from
				// incrementing the page twice.
				if (!isRefreshing) {
					loadMore();
				}
			}

			@Override
			public void onMoved(int distanceX, int distanceY) {
			}
		});
		
		loadViewLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
	}

	private void initializeContent() {
		if (mList == null || mList.size() == 0) {
			setTipContent("暂无相关数据");
		} else if (mList.size() < pageSize) {
			loadedAllDataFinish();
			setTipContent(null);
		} else {
			setTipContent(null);
		}
	}

	/**
	 * 第一次加载数据
	 */
	private void firstLoadData() {
		if (!CheckNetUtil.isNetworkAvailable(this)) {
			showAppMsgAlert(TipContants.network_disable);
			setTipContent(TipContants.network_disable);
			swipeRefreshLayout.setRefreshing(false);
		} else {
			//初始化当前页
			currentPage = 1;
			//稍微延时加载，以便刷新图表显示
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// 显示下拉进度
					swipeRefreshLayout.setRefreshing(true);

					//请求网络数据
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							searchData();
						}
					}, 500);
				}
			}, 100);
		}
	}

	/**
	 * 搜索数据
	 */
	private void searchData() {

		// An empty list always restarts at page 1, whatever the page counter holds.
		if (mList != null && mList.size() == 0){
			currentPage = 1;
		}
		RequestParams params = new RequestParams();
		params.put("pn", currentPage);
		params.put("ps", pageSize);
		params.put("galleryId", mProductGalleryId);
		params.put("authToken",mAuthenToken);
		

		HttpClientUtil.post(this,"https://api.example/api/invoke?v=4.1&exec=b.listShopGalleryProduct", params, new MyAsyncHttpResponseHandler(this, null) {	
			
			@Override
			public void onSuccess(int httpStatus, Header[] headers,
					byte[] responseBody) {
				super.onSuccess(httpStatus, headers, responseBody);

				String content = new String(responseBody);

				int statusCode = getStatusCode(content);
				if (statusCode == Contants.REQUEST_STATUS_CODE_SUCCESS) {
					// The product list is read from the "products" field and the gallery details
					// from the "gallery" field of the same response.
					List<Product> resultList = new DataParse<Product>(Product.class).getDatas(content,"products");
					ProductGallery productGallery = 
							new DataParse<ProductGallery>(ProductGallery.class).getData(content, "gallery");
					//加载第一页
					if (currentPage == 1) {
						//设置相册信息
						setProductGalleryInfo(productGallery);
						
						if(resultList != null){
						
                            if (resultList != null && resultList.size() == 0) {
								setTipContent("该相册还没上传任何产品");
							} else {
								mList.clear();
								mList.addAll(resultList);
								
								HomeFragmentIntermediary mIntermediary = new HomeFragmentIntermediary(ProductGalleryDetailActivity.this,mList,new GoodProductItemListener());
								// The layout manager and adapter are rebuilt rather than notified,
								// so the header and footer start fresh each time.
								staggeredGridLayoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
								mAdapter = new RecyclerViewHeaderFooterAdapter(staggeredGridLayoutManager, mIntermediary);
								//显示头部布局
								mAdapter.addHeader(productGalleryTopLayout);
								
								// With pageSize 20, a 12-item page marks the end and gets no
								// footer, while a 20-item page gets the footer for loading more.
								if (resultList.size() < pageSize) {
									isLoadedAllDataFinish = true;
								} else {
									mAdapter.addFooter(loadViewLayout);
								}
								
								gridView.setLayoutManager(staggeredGridLayoutManager);
								gridView.setAdapter(mAdapter);
							}
						}
					
					} else {
						// An empty later page ends paging and steps the page back; for example, an
						// empty page 3 returns currentPage to 2.
						if (resultList == null || resultList.size() == 0) {
							loadedAllDataFinish();
							isLoadedAllDataFinish = true;
							currentPage--;// 当加载为空值则页码减一
						} else {
							mList.addAll(resultList);
							mAdapter.notifyDataSetChanged();
						}
					}
				} else {
					// A non-success status rolls back a later page the same way before choosing
					// between the password dialog and a toast of the server message.
					if (currentPage > 1) {
						loadedFinish();
						currentPage--;
					}
					// 令牌过期重新校验密码
					if(getStatusCode(responseBody) == HttpContants.STATUS_INPUT_PASSWORD_GALLERY){
						validatePasswordDialog();
					}else{
						String statusMessage = getStatusMessage(getResultJson(responseBody));
						toastError(statusMessage);
					}
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				//请求前隐藏提示
				setTipContent(null);
				// Clearing the end flag here means each request decides afresh, from its own
				// result, whether paging is finished.
				isLoadedAllDataFinish = false;
				isRefreshing = true;
				// 已加载页了
				if (currentPage > 1) {
					setLoadingTv();
				}
			}

			@Override
			public void onFailure(int httpStatus, Header[] headers,
					byte[] responseBody, Throwable throwable) {
				super.onFailure(httpStatus, headers, responseBody, throwable);
				showAppMsgAlert(TipContants.network_or_server_disable);

				// A transport failure rolls back a later page so the next scroll retries the same
				// page.
				if (currentPage > 1) {
					loadedFinish();
					currentPage--;
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after either success or failure, so this is where the in-flight
				// flag and the spinner are always cleared.
				isRefreshing = false;
				swipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	/**
	 * 加载下一页
	 */
	public void loadMore() {
		// More pages are requested only once at least one full page is loaded and no short page
		// has been seen; for example, 20 items with the flag clear request page 2.
		if (mList.size() >= pageSize && !isLoadedAllDataFinish) {
			// 检测网络
			if (!CheckNetUtil.isNetworkAvailable(ProductGalleryDetailActivity.this)) {
				showAppMsgAlert(TipContants.network_disable);
				loadedFinish();
			} else {
				currentPage += 1;
				searchData();
			}
		}
	}
	
	//设置相册信息
	private void setProductGalleryInfo(ProductGallery productGalleryInfo){
		
		if(productGalleryInfo != null){
			
			String desc = productGalleryInfo.getDesc();
			// The description, lock image and status text are all updated only when the
			// description is non-null; an empty description shows a placeholder instead.
			if(desc != null){
				if(StringUtils.isEmpty(desc)){
					galleryDesc.setText("暂无描述");
				}else {
					galleryDesc.setText(desc);
				}
				
				iv_gallery_lock.setImageResource(productGalleryInfo.getAlbumStatusLock());
				tv_gallery_status.setText(productGalleryInfo.getAlbumStatusTxt());
			}
		}
	}
	
	
	private void validatePasswordDialog(){
		
		new MaterialDialog.Builder(this)
		.title(mProductGalleryName)
		.content("你输入的相册密码已失效，请重新输入")
		.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
		.positiveText("确定")
		.input("请输入相册密码", "", false,
				new MaterialDialog.InputCallback() {

					@Override
					public void onInput(MaterialDialog dialog, CharSequence input) {
					  String pwdTxt = input.toString();
					  //校验密码
					  validatePasswordRequest(pwdTxt);
					}
				}).show();
	}
	
	/**
	 * 校验密码请求
	 * @param passwordValue
	 */
	private void validatePasswordRequest(String passwordValue){
		
		RequestParams params = new RequestParams();
		params.put("pn",currentPage);
		params.put("ps", pageSize);
		params.put("galleryId",""+mProductGalleryId);
		params.put("pwd",""+passwordValue);
		
		HttpClientUtil.post(this, "https://api.example/api/invoke?v=4.1&exec=b.pwdGallery", params,new MyAsyncHttpResponseHandler(this, "正在校验密码...") {

			@Override
			public void onFailure(int httpStatus, Header[] headers,byte[] responseBody, Throwable throwable) {
				super.onFailure(httpStatus, headers, responseBody, throwable);
				toastError(TipContants.network_or_server_disable);
			}

			@Override
			public void onSuccess(int httpStatus, Header[] headers,	byte[] responseBody) {
				super.onSuccess(httpStatus, headers, responseBody);
				// On success the token comes from the result JSON's authenToken field, or an empty
				// string if that field is absent. It is saved under a per-gallery preference key
				// and then used by firstLoadData, which reloads from page 1. Any parsing exception
				// is shown as a toast.
				if(isSuccessResult(responseBody)){
					//密码校验成功则得到databody中的token密钥
				try {
					String authenToken = new JSONObject(getResultJson(responseBody)).optString("authenToken");
					
					//保存token密钥到本地
					PreferenceUtils.setPrefString(ProductGalleryDetailActivity.this,Contants.getGalleryIdPreferenceKey(mProductGalleryId) , 
							authenToken);
					
					mAuthenToken = authenToken;
					firstLoadData();
					
                  } catch (Exception e) {
					toastError("返回数据出现异常");
				  }
				}
			}
		});
	}
	
	private void showAppMsgAlert(final String tip){
		// A null tip is ignored.
		if(tip != null){
			toastError(tip);
		}
	}
	
	private void showAppMsgCommon(final String tip){
		if(tip != null){
			toast(tip);
		}
	}
	
	
	private class GoodProductItemListener implements HomeFragmentIntermediary.MyItemClickListener{

		@Override
		public void onItemClick(View view, int postion) {
			
			// The header sits at adapter position 0, so item positions are shifted down by one.
			Product product = mList.get(postion - 1);
			Intent intent = new Intent(ProductGalleryDetailActivity.this, ProductDetailActivity.class);
			intent.putExtra("product_detail_key", product);
			startActivity(intent);
		}
		
	}
}
