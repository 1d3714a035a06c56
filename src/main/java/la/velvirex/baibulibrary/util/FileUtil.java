/*
 * Static, stateless helpers for local image files. They turn byte counts into K/M strings and
 * write bitmaps as JPEG to external storage. They shrink large photos either by decode sampling or
 * by repeated rescale and compress, and they resolve or delete paths. Every call works on the file
 * system directly.
 */
package la.velvirex.baibulibrary.util;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public class FileUtil {
	public static String getFileSize(String filePath){
		File file = new File(filePath);
		long fileSize = file.length();
		return transformUnit(fileSize);
	}
	
	public static String transformUnit(long fileSize){
		String result = "";
		// Divides by 1024 to get K and switches to M only above 1024 K. For example, 1572864 bytes
		// is 1536 K, which gives "1.50M", while exactly 1048576 bytes stays "1024.00K".
		float fileSizeTip = fileSize / (float)1024;
		if(fileSizeTip > 1024){
			fileSizeTip = fileSizeTip / 1024;
			result = formatTwoDecimals(fileSizeTip) + "M";
		}else{
			result = formatTwoDecimals(fileSizeTip) + "K";
		}
		return result;
	}
	
	/**
	 * 保留两位小数
	 */
	public static String formatTwoDecimals(float value){
		DecimalFormat df = new DecimalFormat("0.00"); 
		return df.format(value);
	}
	
	public static String saveMyBitmap(Bitmap mBitmap,String imageName) {
		File file = new File(Environment.getExternalStorageDirectory().getPath() + "/albumus/" + imageName);
		// Creates the albumus directory chain first. FileOutputStream then truncates any existing
		// file of the same name.
		file.getParentFile().mkdirs();
	    try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    FileOutputStream fOut = null;
	    try {
	        fOut = new FileOutputStream(file);
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	        return null;
	    }
	    // Written as JPEG at quality 80. The path is returned even if flush or close failed.
	    mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
	    try {
	        fOut.flush();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    try {
	        fOut.close();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return file.getPath();
	}
	 
	public static Bitmap getCompressImage(String srcPath) {		
		BitmapFactory.Options newOpts = new BitmapFactory.Options();	
		newOpts.inJustDecodeBounds = true;//只读取图片尺寸
		// With inJustDecodeBounds set, this pass only fills outWidth and outHeight. No bitmap is
		// allocated.
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath,newOpts);//此时返回bm为空
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 1280f;
		float ww = 720f;
		int be = 1;//be=1表示不缩放
		// Any width of 720 or more, or any height of 1280 or more, triggers sampling. For example,
		// 1080x1920 gets be=2 and decodes near 540x960, while 4000x3000 gets be=4 and decodes near
		// 1000x750.
		if (h >= hh || w >= ww) {//超过阈值时缩放，特大图片缩放更多
			if (w < 3000 && h < 3000) {
				be = 2;
			} else {
				be = 4;
			}
		}
		newOpts.inSampleSize = be;//设置缩放比例
		//重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		bitmap = BitmapFactory.decodeFile(srcPath,newOpts);
		return bitmap;
	}
	
	public static Bitmap getCompressImage2(String srcPath){
		// The target is 122880 bytes of JPEG and a longest side of 1280. Each failed check lowers
		// scale by 0.1 and rebuilds bmp from the original bm through ImageDispose.toMatrix.
		int FILE_MAX_SIZE = 1024*120;
		int MAX_WIDTH = 1280; 
		float scale = 1;
		
		float degree = 0;
		int reverseflag = 0;
		
		File mFile = new File(srcPath);
		Bitmap bm = ImageDispose.getBitmapFromFile(mFile, 1800, 1800); 
		ImageDispose.toMatrix(bm, degree, scale, reverseflag);
		Bitmap bmp = null;
		int size = 0;
		// 逐步缩小直到边长和文件大小都符合要求
		while (true) {  
	        bmp = ImageDispose.toMatrix(bm, degree, scale, reverseflag);  
	        int side = bmp.getWidth()>bmp.getHeight()?bmp.getWidth():bmp.getHeight();
        	if(side > MAX_WIDTH){
        		scale -= 0.1f;
        		continue;
        	}
	        size = ImageDispose.Bitmap2Bytes(bmp).length;  
	        if (size <= FILE_MAX_SIZE) {  
	            break;  
	        } 
	        
	        scale -= 0.1f;
	    } 
		return bmp;
	}
	
	/** 
	 * 把bitmap转换成InputStream
	 */
	public static InputStream Bitmap2InputStream(Bitmap bm) {  
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	    // JPEG at quality 90, kept fully in memory. The returned stream reads from a copy of the
	    // buffer.
	    bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);  
	    return new ByteArrayInputStream(baos.toByteArray());  
	}  
	
	/**
	 * 计算缩放比例
	 */
	public static int calculateSampleSize(int size, float minSize){
		// Picks a power of two by how many times size exceeds minSize. For size 3000 and minSize
		// 720, 3000 > 2880 (4x) and is at most 5760 (8x), which gives 4. Up to 2x gives 1, and
		// above 16x gives 16.
		int result = 1;
		if(size > (2*minSize) && size <= (4*minSize)) {
			result = 2;
		} else if(size > (4*minSize) && size <= (8*minSize)) {
			result = 4;
		} else if(size > (8*minSize) && size <= (16*minSize)) {
			result = 8;
		} else if(size > (16*minSize)){
			result = 16;
		}
		return result;
	}
	
	/** 
	 * 通过uri获取文件的绝对路径 
	 */ 
	 public static String getRealPathFromURI(Activity act, Uri contentUri) { 
	        String[] proj = {MediaStore.Images.Media.DATA}; 
	        // managedQuery ties the cursor to the activity's lifecycle. The path is read from the
	        // DATA column of the first row.
	        Cursor cursor = act.managedQuery(contentUri, proj, null, null, null); 
	        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
	        cursor.moveToFirst(); 
	        return cursor.getString(column_index);
	  } 
	 
	 public static void deleteAllFile(File oldPath) {
		 try {
			 // For a directory, only its direct children are deleted, and the directory itself is
			 // kept. Subdirectories that still hold files remain, and any exception is ignored.
			 if (oldPath.isDirectory()) {
				 File[] files = oldPath.listFiles();
				 for (File file : files) {
					 file.delete();
				 }
			 } else {
				 oldPath.delete();
			 }
		 } catch (Exception e) {
			
		 }
	 }
}
