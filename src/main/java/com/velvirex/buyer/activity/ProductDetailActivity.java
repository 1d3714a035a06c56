/*
 * Shows one product that arrives in the launching Intent as a serialized Product. onCreate reads
 * the product, binds its images, tags, specs and seller row into the layout, and wires the seller,
 * chat and call actions. The options menu adds one collect item, and creating that menu starts a
 * status query. Both that query and a collect request pass their response to
 * displayFavouriteStatus, which tints the menu icon and sets a result Intent carrying the list
 * position and the collected flag. While the page scrolls, onScrollChanged fades the toolbar in
 * and moves the header image at half the scroll speed.
 */
package com.velvirex.buyer.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.adapter.ProductImagePagerAdapter;
import com.velvirex.buyer.chat.BuyerHuanXinUtil;
import com.velvirex.buyer.entity.ChatUser;
import com.velvirex.buyer.entity.Product;
import com.velvirex.buyer.entity.Seller;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.MyAlertDialog;
import com.velvirex.buyer.util.CallPhoneUtil;
import com.velvirex.buyer.util.ContentFormatUtil;
import com.velvirex.buyer.util.DataParse;
import com.velvirex.buyer.util.StringUtils;
import com.velvirex.buyer.util.TWActivity;
import com.velvirex.buyer.view.DescribeItemViewLayout;
import com.ecloud.trianglerectanglelabelview.TriangleRectangleLabelView;
import com.ecloud.trianglerectanglelabelview.TriangleRectangleLabelView.LINE_MODE;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.view.ViewHelper;

import java.util.List;

import la.velvirex.baibulibrary.config.YPaiImageSize;
import la.velvirex.baibulibrary.util.CheckNetUtil;
import la.velvirex.baibulibrary.util.LevelUtil;
import la.velvirex.baibulibrary.util.PreferenceUtils;
import la.velvirex.baibulibrary.view.autoscrollviewpager.CircleIndicator;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Implements ObservableScrollViewCallbacks so the scroll view can report scroll offsets that drive
 * the toolbar fade and image parallax.
 */
public class ProductDetailActivity extends TWActivity implements ObservableScrollViewCallbacks {

	/**
	 * Header view that onScrollChanged shifts down by half the scroll offset.
	 */
	private View		mImageView;
	private View		mToolbarView;
	private ObservableScrollView mScrollView;
	/**
	 * Scroll distance in pixels over which the toolbar goes from transparent to fully opaque.
	 */
	private int			mParallaxImageHeight;
	private RelativeLayout demandImageLayout;
	private ViewPager recommendViewPager;
	private CircleIndicator recommendCircleIndicator;
	private TextView productCatLayout;
	private TextView productStidLayout;
	private TextView productDescribeLayout;
	private DescribeItemViewLayout productIdLayout;
	private DescribeItemViewLayout productModelLayout;
	private DescribeItemViewLayout productIngrdLayout;
	private DescribeItemViewLayout productTextLayout;
	private DescribeItemViewLayout productYcLayout;
	private DescribeItemViewLayout productWeaveLayout;
	private DescribeItemViewLayout productMarginWidth;
	private DescribeItemViewLayout productGramWeight;
	private DescribeItemViewLayout productPriceLayout;
	private TriangleRectangleLabelView trlvOne;
	private TriangleRectangleLabelView trlvTwo;
	private TriangleRectangleLabelView trlvThree;
	private TriangleRectangleLabelView trlvFour;
	private SimpleDraweeView sellerIconIv;
	private RelativeLayout sellerInfoLayout;
	private ImageView ratingView;
	private TextView sellerNameTv;
	private LinearLayout chatLayout;
	private LinearLayout callLayout;
	
	/**
	 * Set once in initialize; the view bindings, the click listeners and every request read it.
	 */
	private Product mProduct;
	/**
	 * Kept from onCreateOptionsMenu so that response callbacks can later swap the icon of item 0.
	 */
	private Menu titleMenu;
	
	/** 产品收藏状态 **/
	public static final String IS_COLLECTED_KEY = "is_collected_key";
	/**
	 * Intent extra key under which the launcher puts the Serializable Product.
	 */
	public static final String PRODUCT_DETAIL_KEY = "product_detail_key";
	public static final String PRODUCT_ID = "product_id";
	
	/**
	 * List position sent back in the result Intent so the caller can update that row; stays -1
	 * when the extra is absent.
	 */
	private int clickPosition = -1;
	/**
	 * Result code that displayFavouriteStatus passes to setResult.
	 */
	public static final int COLLECT_RESULT_CODE = 103;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		
		initialize();
		// initialize has already asked to go back when no product was passed, so this return only
		// skips the view and listener setup.
		if (mProduct == null) {
			return;
		}
		initializeViews();
		initializeListeners();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		titleMenu = menu;
		// The item has no explicit id, so onOptionsItemSelected matches it by title; the white
		// icon stays until the status query answers.
		menu.add("收藏").setTitle("收藏").setIcon(R.drawable.ic_action_grade_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// Runs every time the menu is created, so the icon reflects the server state rather than
		// any local flag.
		queryProductCollectStatus();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action buttons
		
		int id = item.getItemId();
		boolean result = false;
		// Matched by title because the item was added without an id.
		if ("收藏".equals(item.getTitle())) {
			collectProduct();
			result = true;
		} else {
			// The up arrow enabled in initializeViews arrives as android.R.id.home; after going
			// back, the item is still passed on to super.
			if (id == android.R.id.home) {
				onBackPressed();
			}
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	private void initialize() {
		mProduct = (Product) getIntent().getSerializableExtra(PRODUCT_DETAIL_KEY);
		// Optional position from the list that opened this screen.
		clickPosition = getIntent().getIntExtra("clickPosition", -1);
		if (mProduct == null) {
			// The toast is shown and back navigation is requested, but onCreate keeps running and
			// does its own null check.
			toast("获取获取失败，请重新获取！");
			onBackPressed();
		}
	}
	
	private void initializeViews() {

		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		ActionBar actionBar = getSupportActionBar();
		// Shows the up arrow that onOptionsItemSelected handles.
		actionBar.setDisplayHomeAsUpEnabled(true);

		setTitle("产品详情");
		mImageView = findViewById(R.id.top_image_layout_item2);
		mToolbarView = findViewById(R.id.toolbar);
		// The toolbar starts fully transparent over the header image, using the same base color
		// that onScrollChanged fades in.
		mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, getResources().getColor(R.color.app_primary_color)));
		mScrollView = (ObservableScrollView) findViewById(R.id.scroll);
		// Registers this activity so that onScrollChanged receives every scroll offset.
		mScrollView.setScrollViewCallbacks(ProductDetailActivity.this);
		mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.parallax_gold_mall_image_height);
		
		demandImageLayout = (RelativeLayout) findViewById(R.id.demand_image_layout);
		recommendViewPager = (ViewPager) findViewById(R.id.image_view_pager);
		recommendCircleIndicator = (CircleIndicator) findViewById(R.id.recommend_indicator);
		trlvOne = (TriangleRectangleLabelView) findViewById(R.id.trlv1);
		trlvTwo = (TriangleRectangleLabelView) findViewById(R.id.trlv2);
		trlvThree = (TriangleRectangleLabelView) findViewById(R.id.trlv3);
		trlvFour = (TriangleRectangleLabelView) findViewById(R.id.trlv4);
		productStidLayout = (TextView) findViewById(R.id.product_stid);
		productCatLayout = (TextView) findViewById(R.id.product_cat);
		productDescribeLayout =  (TextView) findViewById(R.id.product_describe);
		productIdLayout =  (DescribeItemViewLayout) findViewById(R.id.product_id);
		productModelLayout =  (DescribeItemViewLayout) findViewById(R.id.product_model);
		productPriceLayout =  (DescribeItemViewLayout) findViewById(R.id.product_price);
		productIngrdLayout =  (DescribeItemViewLayout) findViewById(R.id.product_ingrd);
		productWeaveLayout =  (DescribeItemViewLayout) findViewById(R.id.product_weave);
		productYcLayout =  (DescribeItemViewLayout) findViewById(R.id.product_yc);
		productTextLayout =  (DescribeItemViewLayout) findViewById(R.id.product_text);
		productMarginWidth =  (DescribeItemViewLayout) findViewById(R.id.product_margin_width);
		productGramWeight =  (DescribeItemViewLayout) findViewById(R.id.product_gram_weight);
		sellerInfoLayout = (RelativeLayout) findViewById(R.id.seller_info_layout);
		sellerIconIv = (SimpleDraweeView) findViewById(R.id.seller_icon_iv);
		ratingView = (ImageView) findViewById(R.id.ratingView);
		sellerNameTv = (TextView) findViewById(R.id.seller_name_tv);
		chatLayout = (LinearLayout) findViewById(R.id.product_chat_layout);
		callLayout = (LinearLayout) findViewById(R.id.product_call_layout);
		
		// Binding needs every view field above, so it runs last.
		initializeProduct(mProduct);
	}

	private void initializeProduct(Product product) {
		
		List<String> imageUrls = product.getUrls();
		// A null or empty list hides the whole image area instead of showing an empty pager.
		if (imageUrls != null && imageUrls.size() > 0) {
			recommendViewPager.setAdapter(new ProductImagePagerAdapter(ProductDetailActivity.this, imageUrls));
			// The indicator takes the page count so that it draws one dot per image.
			recommendCircleIndicator.setViewPager(recommendViewPager, product.getUrls().size());
			recommendViewPager.setCurrentItem(0);
		} else {
			demandImageLayout.setVisibility(View.GONE);
		}
		
		String[] tags = product.getTags();
		if (tags != null && tags.length > 0) {
			// A single tag is shown without a connecting line.
			if (tags.length == 1) {
				trlvOne.setVisibility(View.VISIBLE);
				trlvOne.setText(tags[0]);
				trlvOne.setShowLine(false);
			} else {
				int tagLenght = tags.length;
				// The first label starts the line, the last one ends it, and any labels between
				// get MIDDLE; for example, three tags give START, MIDDLE, END.
				trlvOne.setLineMode(LINE_MODE.START);
				if (tagLenght == 2) {
					trlvTwo.setVisibility(View.VISIBLE);
					trlvTwo.setLineMode(LINE_MODE.END);
				} else if (tagLenght == 3) {
					trlvTwo.setLineMode(LINE_MODE.MIDDLE);
					trlvThree.setLineMode(LINE_MODE.END);
				} else {
					trlvTwo.setLineMode(LINE_MODE.MIDDLE);
					trlvThree.setLineMode(LINE_MODE.MIDDLE);
					trlvFour.setLineMode(LINE_MODE.END);
				}
				
				TriangleRectangleLabelView [] triangleRectangleLabelViews = new TriangleRectangleLabelView[] {trlvOne, trlvTwo, trlvThree, trlvFour};
				
				for (int i = 0; i < tagLenght; i++) {
					// Tags past index 3 are skipped, so six tags show only the first four.
					if (i <= 3) {
						String tagTxt = tags[i];
						// Labels start hidden in the layout and become visible only when a tag
						// fills them.
						triangleRectangleLabelViews[i].setVisibility(View.VISIBLE);
						triangleRectangleLabelViews[i].setText(tagTxt);
					}
				}
			}
		}
		
		// Anything other than the fabric type id is labeled as the other sample type.
		productStidLayout.setText(product.getSampleTypeId() == Contants.PRODUCT_TYPE_FABRIC ? "面料" : "辅料");
		productCatLayout.setText(product.getKeyWord());
		productDescribeLayout.setText(StringUtils.isEmpty(product.getDescribe()) ? "暂无描述": product.getDescribe());
		// Number fields are concatenated with "" to turn them into text for the item layout.
		productIdLayout.setText(product.getId() + "");
		productModelLayout.setText(product.getName() + "");
		productPriceLayout.setText(ContentFormatUtil.formatPrice(product.getPrice()));
		
		// Optional spec rows: each row is hidden when its value is empty and shown when it has
		// text.
		setProductContentLayout(productIngrdLayout, product.getIngredient());
		setProductContentLayout(productWeaveLayout, product.getWeave());
		setProductContentLayout(productYcLayout, product.getYarnCount());
		setProductContentLayout(productTextLayout, product.getTexture());
		setProductContentLayout(productMarginWidth, product.getMarginWidth());
		setProductContentLayout(productGramWeight, product.getGramWeight());
		
		String iconUrl = product.getShopImg();
		// A null shop image leaves the icon view as it is; any other string is passed through
		// getImageUrl.
		if (iconUrl != null) {
			Uri iconUri = Uri.parse(getImageUrl(iconUrl));
			sellerIconIv.setImageURI(iconUri);
		}
		sellerNameTv.setText(product.getSellerName());
		int num = product.getScore();
		// Scores above 5 are capped, so a score of 7 maps to level 5; lower values are used as
		// they are.
		ratingView.setImageResource(LevelUtil.getLevel(num > 5 ? 5 : num));
	}
	
	// Images on the own image host take the size suffix after an '@'
	private String getImageUrl(String imageUrl) {
		// The own image host gets the suffix lowercased after '@', while any other URL gets the
		// suffix appended unchanged.
		String imageEnd = YPaiImageSize.IMAGE_SIZE_200_QUALITY_95;
		return imageUrl.startsWith("http://img.fabric-market.example") ? imageUrl.concat("@" + imageEnd.toLowerCase()) :imageUrl.concat(imageEnd);
	}
	
	/**
	 * Hides the row for null or empty content and otherwise shows and fills it, so reused rows
	 * never keep stale text.
	 */
	private void setProductContentLayout(DescribeItemViewLayout itemLayout, String itemContent) {
		if (StringUtils.isEmpty(itemContent)) {
			itemLayout.setVisibility(View.GONE);
		} else {
			itemLayout.setVisibility(View.VISIBLE);
			itemLayout.setText(itemContent);
		}
	}

	private void initializeListeners() {
		// Opens the seller page using a Seller built from the product's own fields, without making
		// a request.
		sellerInfoLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Seller seller = new Seller();
				seller.setShopImg(mProduct.getShopImg());
				seller.setName(mProduct.getSellerName());
				seller.setTel(mProduct.getSellerTel());
				seller.setAddress(mProduct.getSellerAddress());
				seller.setScore(mProduct.getScore());
				// The seller id is numeric on the product but is set as a string.
				seller.setId(mProduct.getSellerId()+"");
				Intent intent = new Intent(ProductDetailActivity.this, SellerInfoTabActivity.class);
				intent.putExtra("seller_id_key", seller);
				startActivity(intent);
			}
		});
		chatLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Falls back to the chat user stored in preferences (null if none) and switches to
				// the product's chat user when that one is non-empty.
				String toUserName = PreferenceUtils.getPrefString(ProductDetailActivity.this, "chat_user", null);
				ChatUser chatUser = mProduct.getChat();
				if (chatUser != null && chatUser.getChatuser() != null && !"".equals(chatUser.getChatuser()))
					toUserName = chatUser.getChatuser();
				// Passes the product along with the PRODUCT_ITEM type so the chat can refer to
				// this item.
				BuyerHuanXinUtil.chatByUsername(ProductDetailActivity.this, toUserName, mProduct, BuyerHuanXinUtil.PRODUCT_ITEM);
			}
		});
		callLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hands the product id as text and the seller's phone number to the call dialog
				// helper.
				CallPhoneUtil.callDialog(ProductDetailActivity.this, 2, 3, mProduct.getId() + "",
						mProduct.getSellerTel());
			}
		});
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		onScrollChanged(mScrollView.getCurrentScrollY(), false, false);
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		int baseColor = getResources().getColor(R.color.app_primary_color);
		// The ratio is capped at 1; with a 400 px image, scrollY 200 gives alpha 0.5 and scrollY
		// 600 gives 1.
		float alpha = Math.min(1, (float) scrollY / mParallaxImageHeight);
		mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
		// Integer division moves the image at half speed; scrollY 201 moves it 100 px.
		ViewHelper.setTranslationY(mImageView, scrollY / 2);
	}

	/**
	 * Required by the callback interface; no touch handling is needed here.
	 */
	@Override
	public void onDownMotionEvent() {
	}

	/**
	 * Required by the callback interface; scroll state changes are not used.
	 */
	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
	}
	
	/**
	 * Toggles nothing locally: it posts the product id and takes the new collected state from the
	 * server's reply. When offline it only shows a toast.
	 */
	private void collectProduct() {
		if(!CheckNetUtil.isNetworkAvailable(this)){
			toast(getString(R.string.network_disable));
			return;
		}
		
		RequestParams params = new RequestParams();
		params.put("pid", mProduct.getId());
		HttpClientUtil.post(this, "https://fabric-market.example/api/invoke?v=4.1&exec=b.addFavorite", params, new MyAsyncHttpResponseHandler(this, getString(R.string.data_sumbiting)) {

			@Override
			public void onSuccess(int httpStatus, Header[] headers, byte[] responseBody) {
				super.onSuccess(httpStatus, headers, responseBody);
				String content = new String(responseBody);
				getStatusMessage(content);
				int statusCode = this.getStatusCode(responseBody);
				// Only a success status shows the one-time tip and updates the icon and result
				// from the reply.
				if (Contants.REQUEST_STATUS_CODE_SUCCESS == statusCode) {
					collectTip();
					displayFavouriteStatus(content);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				toast(getString(R.string.network_or_server_disable));
			}
		});
	}
	
	/**
	 * Shows the help dialog once per install; the flag is cleared before the dialog opens, so a
	 * dismissed dialog never comes back.
	 */
	private void collectTip() {
		boolean tipStatus = PreferenceUtils
				.getPrefBoolean(ProductDetailActivity.this, "first_collect", true);
		if (tipStatus) {
			PreferenceUtils.setPrefBoolean(ProductDetailActivity.this,
					"first_collect", false);
			MyAlertDialog.getConfirmDialog(this, "如何查看收藏的产品？", "在“我的”个人中心，点击“收藏”，就可以查看收藏的产品，该产品仅自己可见。", null,
					"我知道了", new MyAlertDialog.AlertClickListener() {

				@Override
				public void confirm() {
				}

				@Override
				public void cancel() {
				}
			});
		}
	}
	
	/**
	 * Unlike collectProduct, stays silent when offline and passes a null message to the handler.
	 * The icon then keeps its default white state.
	 */
	private void queryProductCollectStatus() {

		if(!CheckNetUtil.isNetworkAvailable(this)){
			return;
		}
		RequestParams params = new RequestParams();
		params.put("pid", mProduct.getId());
		HttpClientUtil.post(this, "https://fabric-market.example/api/invoke?v=4.1&exec=b.browseProductInfo",
				params, new MyAsyncHttpResponseHandler(ProductDetailActivity.this, null) {
					@Override
					public void onSuccess(int httpStatus, Header[] headers, byte[] responseBody) {
						super.onSuccess(httpStatus, headers, responseBody);
						String content = new String(responseBody);
						int statusCode = this.getStatusCode(responseBody);
						if (Contants.REQUEST_STATUS_CODE_SUCCESS == statusCode) {
							displayFavouriteStatus(content);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						toast(getString(R.string.network_or_server_disable));
					}
				});

	}
	
	/**
	 * An isFavorite value of 1 gives the filled icon and a true flag; any other value, including a
	 * missing key that optInt reads as 0, gives white and false. Parse errors are caught and
	 * printed, so the icon and result stay unchanged.
	 */
	public void displayFavouriteStatus(String content) {
		try {
			JSONObject jsonObject = new JSONObject(content);
			int isFavorite = jsonObject.optInt("isFavorite");
			
			Intent intent = new Intent();
			// Sent back with the flag so the caller knows which list row to update.
			intent.putExtra("clickPosition", clickPosition);
			if (1 == isFavorite) {
				titleMenu.getItem(0).setIcon(R.drawable.ic_action_grade);
				intent.putExtra(IS_COLLECTED_KEY, true);
			} else {
				titleMenu.getItem(0).setIcon(R.drawable.ic_action_grade_white);
				intent.putExtra(IS_COLLECTED_KEY, false);
			}
			
			// Called on every status update, so the caller receives the most recent state when
			// this screen closes.
			setResult(COLLECT_RESULT_CODE, intent);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Fetches the seller by id under the "sl" parameter and opens the seller page with the parsed
	 * Seller; when offline it shows a toast and stops.
	 */
	private void goIntoShop() {
		if(!CheckNetUtil.isNetworkAvailable(this)){
			toast(getString(R.string.network_disable));
			return;
		}
		RequestParams params = new RequestParams();
		params.put("sl", mProduct.getSellerId());
		HttpClientUtil.post(this, "https://fabric-market.example/api/invoke?v=4.1&exec=b.sellerInfo", params, new MyAsyncHttpResponseHandler(this, getString(R.string.data_loading)) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				String content = new String(responseBody);
				if (this.getStatusCode(responseBody) == Contants.REQUEST_STATUS_CODE_SUCCESS) {
					// Parses the Seller from the "seller" field of the response.
					Seller seller = new DataParse<Seller>(Seller.class).getData(content, "seller");

					Intent intent = new Intent(ProductDetailActivity.this, SellerInfoTabActivity.class);
					intent.putExtra("seller_id_key", seller);
					startActivity(intent);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				toast(getString(R.string.network_or_server_disable)); 
			}
		});
	}

	
}
