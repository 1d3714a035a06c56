/*
 * Drives a forced app update: a prompt that cannot be dismissed, a dialog with a progress bar, a
 * background download of the APK, then a package and signature check before the file goes to the
 * system installer. The worker thread only writes the shared progress field and posts DOWN_UPDATE,
 * DOWN_OVER or DOWN_ERROR to the handler, which does all view work. On failure the download dialog
 * closes and the prompt returns, so the user is looped back until the update goes through. Entry
 * must be showVersionUpdateDialog or updateVersion, because showDownloadDialog sets progressBar
 * and downloadDialog before the handler uses them.
 */
package com.velvirex.buyer.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.velvirex.buyer.R;
import com.velvirex.buyer.entity.Version;
import com.velvirex.buyer.other.Contants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class UpdateManager {
	private Context context;
	
	//进度条
	private ProgressBar progressBar;
	//进度
	private int progress;
	
	//更新下载中
	private final int DOWN_UPDATE=1;
	//安装 
	private final int DOWN_OVER=2;
	//下载失败
	private final int DOWN_ERROR=3;
	
	private Version version;
	
	private Dialog downloadDialog;
	
	public UpdateManager(Context context,Version version){
		this.context=context;
		this.version=version;
	}
	
	/**
	 * 
	 * 低版本升级  弹出升级对话框 
	 */
	public void showVersionUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// With cancel off, the back key and outside taps do nothing, so the update button is the
		// only way out.
		builder.setCancelable(false);
		builder.setTitle("百布易买新版本来啦");
		builder.setMessage("请立即更新百布易买吧!");
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
	 
		Dialog updateDialog = builder.create();
		updateDialog.show();
	 
	}
	
	/**
	 * 
	 * 下载进度界面
	 */
	private void showDownloadDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("版本更新");
		
		builder.setMessage("正在更新百布易买，请稍后...");
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.version_update_dialog, null);
		progressBar = (ProgressBar) v.findViewById(R.id.progress);
		
		builder.setView(v);
	 
		downloadDialog = builder.create();
		downloadDialog.show();
		
		downloadApk();
	}
	
	/**
	 * A Handler built without a Looper binds to the thread that constructed this object, so the
	 * worker's messages run there and may touch views.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case DOWN_UPDATE:
					progressBar.setProgress(progress);
					break;
				case DOWN_OVER:
					installApk();
					break;
				case DOWN_ERROR:
					// 关闭下载框，重新弹出升级对话框
					downloadDialog.dismiss();
					ToastUtil.showToastShort(context, "网络异常或者手机储存空间不够");
					showVersionUpdateDialog();
					break;
			}
		}
	};
	
	private Thread downLoadThread;
	private Runnable runnable=new Runnable(){
		@Override
		public void run() {
			try { 
				URL url=new URL(version.getApkUrl());
				HttpURLConnection conn=(HttpURLConnection) url.openConnection();
				conn.connect(); 
				// The length comes from the Content-Length header and is used only for the
				// progress percentage.
				int length=conn.getContentLength();
				InputStream ins=conn.getInputStream();
				
				File file=new File(Contants.APK_STORE_FOLDER);
				if(!file.exists()){
					file.mkdir();
				}
				// Folder and name are joined by plain concatenation, exactly as installApk
				// rebuilds the path, so both name the same file.
				File ApkFile=new File(Contants.APK_STORE_FOLDER+version.getApkName());
				FileOutputStream fos=new FileOutputStream(ApkFile);
				int count=0;
				byte buf[]=new byte[1024];
				
				while(true){
					int data=ins.read(buf);
					count+=data;
					
					//更新进度
					progress=(int)(((float)count/length)*100);
					//更新
					handler.sendEmptyMessage(DOWN_UPDATE);
					// read returns -1 at end of stream, so this is the normal exit; DOWN_OVER
					// makes the handler call installApk.
					if(data<=0){
						//下载完毕
						handler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					fos.write(buf, 0, data);
				}
				fos.close();
				ins.close();
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, from a bad URL to a failed write, becomes DOWN_ERROR, and the
				// handler shows the prompt again.
				handler.sendEmptyMessage(DOWN_ERROR);
			}
		}
	};
	
	/**
	 * 
	 * 下载apk
	 */
	private void downloadApk(){
		downLoadThread=new Thread(runnable);
		downLoadThread.start();
	}
	
	/**
	 * 
	 * 安装APK 
	 */
	private void installApk(){
		// A missing file ends the install quietly, with no message to the user.
		File file=new File(Contants.APK_STORE_FOLDER+version.getApkName());
		if(!file.exists()){
			return ;
		}
		// A file whose package name or signatures differ from the running app is deleted and never
		// offered to the installer.
		if(!isSignedLikeInstalledApp(file)){
			file.delete();
			return ;
		}
		
		Intent i = new Intent(Intent.ACTION_VIEW);
		  i.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
		context.startActivity(i);
		
		
	}
	
	/**
	 * 
	 * 校验下载的APK与当前应用包名及签名一致
	 */
	private boolean isSignedLikeInstalledApp(File apkFile){
		try {
			PackageManager pm=context.getPackageManager();
			PackageInfo archive=pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed=pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Rejects an archive that could not be parsed, or one declaring a package name other
			// than this app's.
			if(archive==null || installed==null || !context.getPackageName().equals(archive.packageName)){
				return false;
			}
			Signature[] archiveSigs=archive.signatures;
			Signature[] installedSigs=installed.signatures;
			if(archiveSigs==null || installedSigs==null || archiveSigs.length==0){
				return false;
			}
			// Arrays.equals compares element by element in order, so both arrays need the same
			// length and equal signatures at each position.
			return Arrays.equals(archiveSigs, installedSigs);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure to read package info counts as a mismatch, and installApk then deletes
			// the file.
			return false;
		}
	}
	
	public static void updateVersion(Context context, String url){
		Version upVersion=new Version();
		// The name is fixed and FileOutputStream truncates, so each update overwrites the previous
		// download at the same path.
		upVersion.setApkName("velvirex_buyer.apk");
		upVersion.setApkUrl(url);
		
		UpdateManager updateManager=new UpdateManager(context, upVersion);
		updateManager.showVersionUpdateDialog();
	}
	
}
