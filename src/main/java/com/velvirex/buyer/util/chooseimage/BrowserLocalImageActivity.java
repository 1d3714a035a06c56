/*
 * Full-screen pager for browsing a list of image paths or URLs and toggling which are selected, up
 * to ImagesChooserConstants.MAX_MEDIA_LIMIT. The caller passes the list, start index, title,
 * current selection and bottom-bar flag as extras; init reads them, initViews builds the pager,
 * and initListeners wires page changes and the select button. initPosition starts as the start
 * index and then tracks the shown page, and the title counter and check icon are refreshed from
 * it. Leaving by back key, up arrow or tapping an image returns the selection with result code
 * 120.
 */
package com.velvirex.buyer.util.chooseimage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.velvirex.buyer.R;
import com.velvirex.buyer.util.TWActivity;
import com.diegocarloslima.byakugallery.lib.GalleryViewPager;
import com.diegocarloslima.byakugallery.lib.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览图片
 */
public class BrowserLocalImageActivity extends TWActivity {

	private GalleryViewPager pager;
	
	private View bottomLayout;
	private ImageView selctedBtn;

	/**
	 * Replaced wholesale by the caller's list when given; the adapter keeps the same reference.
	 */
	private List<String> imageUrls = new ArrayList<String>();
	private int initPosition = 0;
	/**
	 * Edited in place by the select button and handed back by onBackPressed in the order items
	 * were selected.
	 */
	private ArrayList<String> selectedImageUrls = new ArrayList<String>();//选择了的图片
	
	public static final String INTENT_URL_KEY = "url";//urls list
	public static final String INTENT_POSITION_KEY = "position";//position
	public static final String INTENT_TITLE_KEY = "title";//title
	public static final String INTENT_SELECTED_IMAGES_KEY = "selected_images";//选择了的图片
	public static final String INTENT_IS_NEED_BOTTOM_LAYOUT_KEY = "is_need_bottom_layout";//是否显示底部布局
	/**
	 * Package-visible so callers in the same package can compare it with the result code they
	 * receive.
	 */
	static int RESULT_CODE = 120;
	private boolean isNeedBottomLayout = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser_local_image_my);

		init();
		initViews();
		initListeners();
		
		// Must run after init, which sets initPosition, and after initViews, which finds
		// selctedBtn.
		setIsSelectedStatus(initPosition);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back on key-up goes through onBackPressed so the selection is returned; true marks the
		// event as consumed.
		boolean ret = false;
        switch (keyCode)
        {        
                case KeyEvent.KEYCODE_BACK:
                		onBackPressed();
                        ret = true;
                        break;
                default:
                        ret = super.onKeyUp(keyCode, event);
                        break;
        }
        return ret;
	}
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// This literal equals INTENT_SELECTED_IMAGES_KEY, so one key carries the selection both in
		// and out.
		intent.putStringArrayListExtra("selected_images", selectedImageUrls);
		// setResult has to come before super.onBackPressed, which finishes the activity and
		// delivers whatever result is set at that moment.
		setResult(RESULT_CODE, intent);
		super.onBackPressed();
	}

	private void init() {
		if (getIntent().hasExtra(INTENT_URL_KEY)) {
			imageUrls = getIntent().getStringArrayListExtra(INTENT_URL_KEY);
		}
		if (getIntent().hasExtra(INTENT_POSITION_KEY)) {
			initPosition = getIntent().getIntExtra(INTENT_POSITION_KEY, 0);
		}
		if(getIntent().hasExtra(INTENT_TITLE_KEY)){
			// This title is overwritten by the position counter in initViews.
			setTitle(getIntent().getStringExtra(INTENT_TITLE_KEY));
		}
		if(getIntent().hasExtra(INTENT_SELECTED_IMAGES_KEY)){
			selectedImageUrls = getIntent().getStringArrayListExtra(INTENT_SELECTED_IMAGES_KEY);
		}
		if(getIntent().hasExtra(INTENT_IS_NEED_BOTTOM_LAYOUT_KEY)){
			isNeedBottomLayout = getIntent().getBooleanExtra(INTENT_IS_NEED_BOTTOM_LAYOUT_KEY, true);
		}
	}

	private void initViews() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The counter is one-based for display: start index 2 in a list of 5 shows 3/5.
		setTitle((initPosition+1)+"/"+imageUrls.size());
		pager = (GalleryViewPager) findViewById(R.id.view_pager);
		pager.setOffscreenPageLimit(0);
		pager.setAdapter(new ImagePagerAdapter(imageUrls));
		pager.setCurrentItem(initPosition);
		
		bottomLayout = findViewById(R.id.bottom_layout);
		// GONE also frees the layout space; the select button inside is still looked up and wired
		// below.
		if(!isNeedBottomLayout){
			bottomLayout.setVisibility(View.GONE);
		}
		selctedBtn = (ImageView) findViewById(R.id.select_btn);
	}
	
	private class ImagePagerAdapter extends PagerAdapter {

		private List<String> images;
		private LayoutInflater inflater;
		ImagePagerAdapter(List<String> images) {
			this.images = images;
			inflater = getLayoutInflater();
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object instantiateItem(final ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.local_images_item_pager, view, false);
			String sourceUrl = images.get(position);
			// 本地路径需加上 file:// 前缀
			if(!sourceUrl.startsWith("http://") && !sourceUrl.startsWith("https://")){
				sourceUrl = "file://"+sourceUrl;
			}
			TouchImageView imageView2 = (TouchImageView) imageLayout.findViewById(R.id.image2);
			imageView2.setMaxScale(2f);
			// Tapping the image leaves the screen the same way as back, so the selection is still
			// returned.
			imageView2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			ImageLoader.getInstance().displayImage(sourceUrl , imageView2, DisplayImageOptions.createSimple(), null);
			
			// The same view is returned as the page key, which is why isViewFromObject can match
			// by equals and destroyItem can remove it by casting.
			view.addView(imageLayout,  ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			
			super.destroyItem(container, position, object);
		}

	}

	private void initListeners() {
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Keeps initPosition on the shown page, since the select button reads it to find
				// the current URL.
				initPosition = position;
				setTitle((position+1)+"/"+imageUrls.size());
				
				setIsSelectedStatus(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		selctedBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String imageUrl = imageUrls.get(initPosition);
				// Toggle: remove if present, otherwise add only while fewer than MAX_MEDIA_LIMIT
				// are selected. If the limit were 9 with 9 selected, a tenth tap shows the toast
				// and leaves the icon unchanged.
				if(selectedImageUrls.contains(imageUrl)){
					selctedBtn.setImageResource(R.drawable.image_checked_not);
					selectedImageUrls.remove(imageUrl);
				}else{
					if(ImagesChooserConstants.MAX_MEDIA_LIMIT<=selectedImageUrls.size()){
						String tip = getString(R.string.max_add)+ImagesChooserConstants.MAX_MEDIA_LIMIT+getString(R.string.numbers_image);
						Toast.makeText(BrowserLocalImageActivity.this, tip, Toast.LENGTH_SHORT).show();
						return;
					}
					selctedBtn.setImageResource(R.drawable.image_checked);
					selectedImageUrls.add(imageUrl);
				}
			}
		});
	}
	
	private void setIsSelectedStatus(int position){
		String imgUrlString = imageUrls.get(position);
		// contains compares with String.equals, so the same path appearing twice in imageUrls
		// shares one selection state.
		boolean isSelected = selectedImageUrls.contains(imgUrlString);
		if(isSelected){
			selctedBtn.setImageResource(R.drawable.image_checked);
		}else{
			selctedBtn.setImageResource(R.drawable.image_checked_not);
		}
	}
	

}
