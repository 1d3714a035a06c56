/*
 * Builds Universal Image Loader display options with memory and disk caching, EXIF-aware decoding
 * and RGB_565 bitmaps. A drawable id is shown while loading, for an empty URI and on failure.
 * Passing -1 skips all three, so nothing is drawn until the image arrives.
 */
package la.velvirex.baibulibrary.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class DisplayImageUtil {

	public static DisplayImageOptions initialize(int default_image) {
		DisplayImageOptions options;
		if(default_image != - 1){
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(default_image) //设置图片在下载期间显示的图片
			.showImageForEmptyUri(default_image)//设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(default_image)  //设置图片加载/解码过程中错误时候显示的图片
			.cacheInMemory(true)//设置下载的图片是否缓存在内存中
			.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565) 
			.cacheOnDisc(true)      
			.build();//构建完成
		}else{
			options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)//设置下载的图片是否缓存在内存中
			.cacheInMemory(true)
			.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565) 
			.cacheOnDisc(true)
			.build();//构建完成
		}
		return options;
	}

}
