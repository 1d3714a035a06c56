/*
 * Shows a list of images in a full-screen pager, started with an Intent that carries the image
 * list, the starting index, an optional caption and the source type. onCreate runs init, initViews
 * and initListeners in that order. The adapter, the counter and setCurrentItem all read the
 * urlList and position that init fills in. Each page is a zoomable TouchImageView filled by the
 * shared ImageLoader, and tapping any page finishes the activity. A counter label shows the
 * current page as "n/total" and is updated on every page change.
 */
package la.velvirex.baibulibrary.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.diegocarloslima.byakugallery.lib.GalleryViewPager;
import com.diegocarloslima.byakugallery.lib.TouchImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import la.velvirex.baibulibrary.R;
import la.velvirex.baibulibrary.util.DisplayImageUtil;
import la.velvirex.baibulibrary.view.ProgressWheel;

/**
 * 浏览大图的界面
 *
 */
public class BrowserImagesActivity extends Activity {

	/**
	 * Intent extra keys. URLS_INTENT_KEY is read as a String ArrayList and POSITION_INTENT_KEY as
	 * an int. The caption and type keys are read as Strings.
	 */
	public static final String POSITION_INTENT_KEY = "position_intent_key";
	public static final String URLS_INTENT_KEY = "urls_intent_key";
	public static final String TEXT_INFO_KEY = "text_info_key";
	public static final String TYPE_INTENT_KEY = "type_intent_key";
	
	public static final String TYPE_LOCAL = "local";
	public static final String TYPE_NET = "net";
	
	private GalleryViewPager mViewPager;
	
	private List<String> urlList;
	private int position = 0;
	private String textInfo = null;
	private String imageType = null;
	
	private TextView pageChangeTv;
	private TextView tipInfoTv;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager);
		
		init();
		
		initViews();
		
		initListeners();
	}

	private void init(){
		// Starts as an empty list, so the field is set even when the Intent has no list extra.
		urlList = new ArrayList<>();
		
		Intent intent = getIntent();
		
		if(intent.hasExtra(URLS_INTENT_KEY)){
			urlList = intent.getStringArrayListExtra(URLS_INTENT_KEY);
		}else{
			onBackPressed();
		}
		
		if(intent.hasExtra(POSITION_INTENT_KEY)){
			position = intent.getIntExtra(POSITION_INTENT_KEY, 0);
		}
		
		if(intent.hasExtra(TYPE_INTENT_KEY)){
			imageType = intent.getStringExtra(TYPE_INTENT_KEY);
		}
		
		if(intent.hasExtra(TEXT_INFO_KEY)){
			textInfo = intent.getStringExtra(TEXT_INFO_KEY);
		}
	}
	
	private void initViews(){
		mViewPager = (GalleryViewPager) findViewById(R.id.view_pager);
		ImagesAdapter adapter= new ImagesAdapter(this, urlList);
		mViewPager.setAdapter(adapter);
		// Runs after setAdapter so that the jump lands on a pager that already has pages.
		mViewPager.setCurrentItem(position);
		
		pageChangeTv = (TextView) findViewById(R.id.page_change);
		tipInfoTv = (TextView) findViewById(R.id.text_tip);
		
		// The caption view is only made visible when a caption extra was given. Otherwise the
		// layout's own visibility is left in place.
		if(textInfo != null) {
			tipInfoTv.setVisibility(View.VISIBLE);
			tipInfoTv.setText(textInfo);
		} 
		// Needed once here because onPageSelected is not called for the page shown at start. For
		// example, position 2 of 5 images shows "3/5".
		setPageChangeInfo(position);
	}
	
	private void initListeners(){
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				setPageChangeInfo(position);
			}
			
		});
	}
	
	private void setPageChangeInfo(int cur){
		// cur is zero-based, hence the +1. Index 0 of 4 gives "1/4".
		String pageChange = (cur+1) + "/" + urlList.size();
		pageChangeTv.setText(pageChange);
	}
	
	/**
	 * Pager adapter over the shared URL list. Each page is built fresh in instantiateItem and
	 * removed in destroyItem.
	 */
	class ImagesAdapter extends PagerAdapter{
		
		private Context mContext;
		private List<String> mUrls;

		
		public ImagesAdapter(Context context,List<String> urls){
			this.mContext = context;
			this.mUrls = urls;
			
		}

		@Override
		public int getCount() {
			return mUrls.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			// Inflated without a parent. addView below supplies the MATCH_PARENT size when the
			// page is attached.
			View v = LayoutInflater.from(mContext).inflate(R.layout.activity_image_viewer, null);
			TouchImageView imageView = (TouchImageView) v.findViewById(R.id.iv);
			imageView.setMaxScale(5f);
			
			final ProgressBar loadPB = (ProgressBar) v.findViewById(R.id.image_loading);
			// The ProgressBar is always hidden. Load progress is shown only through the
			// ProgressWheel, and only for network images.
			loadPB.setVisibility(View.GONE);
			
			imageView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					BrowserImagesActivity.this.finish();
				}
				
			});
			
			final ProgressWheel progressWheel = (ProgressWheel) v.findViewById(R.id.progress_wheel);
			progressWheel.setRimColor(Color.WHITE);
			progressWheel.setVisibility(View.GONE);
			
			String url = mUrls.get(position);
			// A missing type counts as net. A type that is neither "net" nor "local" loads
			// nothing, so that page stays empty.
			if(imageType == null || TYPE_NET.equals(imageType)){
				// Passing -1 gives options with caching but no placeholder drawable. The listener
				// shows and hides this page's wheel.
				ImageLoader.getInstance().displayImage(url, imageView, DisplayImageUtil.initialize(-1),new MyImageLoadListener(progressWheel));
			}else{
				if(TYPE_LOCAL.equals(imageType)){
					// Local files use default_pic while loading, for an empty URI and on failure.
					// There is no listener, so the wheel stays hidden.
					ImageLoader.getInstance().displayImage("file://"+url, imageView, DisplayImageUtil.initialize(R.drawable.default_pic),null);
				}
			}
			
			container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// object is the View returned by instantiateItem, which is also why isViewFromObject
			// can compare by identity.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			return v == obj;
		}
	}
	
	/**
	 * Bound to a single page's wheel. The wheel shows from the moment loading starts until it
	 * completes or fails; a cancelled load leaves it as it was.
	 */
	public class MyImageLoadListener implements ImageLoadingListener{

		private ProgressWheel mProgressWheel;
		
		public MyImageLoadListener(ProgressWheel progressWheel){
			this.mProgressWheel = progressWheel;
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			mProgressWheel.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			mProgressWheel.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			mProgressWheel.setVisibility(View.VISIBLE);
		}
		
	}
	
}
