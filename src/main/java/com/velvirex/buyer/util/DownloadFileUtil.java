/*
 * Shows an update dialog for a Version, then downloads and installs its APK.
 * showVersionUpdateDialog inflates the layout and binds the description, both buttons and the
 * ArrowDownloadButton to the fields. startUpdateVersion and the download task use those fields, so
 * the dialog must be shown first. The download runs in an AsyncTask whose progress values double
 * as status codes: 1 to 99 move the arrow, 100 means finished and triggers installApk, and -1
 * means failure. The website button opens UpdateVersionActivity with the Version instead.
 */
package com.velvirex.buyer.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velvirex.buyer.R;
import com.velvirex.buyer.activity.UpdateVersionActivity;
import com.velvirex.buyer.entity.Version;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.TipContants;
import com.velvirex.buyer.view.ArrowDownloadButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import la.velvirex.baibulibrary.util.CheckNetUtil;

public class DownloadFileUtil {

    public Context mContext;
    public TextView updateDescTv;
    public TextView updateActionBtn;
    public TextView websiteDownloadBtn;
    public ArrowDownloadButton arrowDownloadButton;
    public Version mVersion;

    public DownloadFileUtil(Context context, Version versionInfo) {
        mContext = context;
        mVersion = versionInfo;
    }

    public void showVersionUpdateDialog() {

        MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                .customView(R.layout.arrow_download_dialog, false).build();

        updateDescTv = (TextView) dialog.getCustomView().findViewById(R.id.update_desc);
        updateDescTv.setText(mVersion.getUpdateDesc());

        updateActionBtn = (TextView) dialog.getCustomView().findViewById(R.id.update_action_btn);
        websiteDownloadBtn = (TextView) dialog.getCustomView().findViewById(R.id.update_on_website_action_btn);

        //自动更新
        updateActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpdateVersion();
            }
        });

        // 官网下载
        websiteDownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UpdateVersionActivity.class);
                // The Version travels under "version_key", and the receiving activity must read it
                // with the same key.
                intent.putExtra("version_key", mVersion);
                mContext.startActivity(intent);
            }
        });

        // The arrow and the update text button start the same download path.
        arrowDownloadButton = (ArrowDownloadButton) dialog.getCustomView().findViewById(R.id.arrow_download_button);
        arrowDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpdateVersion();
            }
        });

        dialog.show();
    }

    private void startUpdateVersion() {
        // Without version info there is no APK to fetch, so the user is pointed to the website.
        // With no network, the arrow is made clickable again so the user can retry.
        if (mVersion == null) {
            toast("版本信息不存在，请通过官网下载！");
        } else {
            if (!CheckNetUtil.isNetworkAvailable(mContext)) {
                toast(TipContants.network_disable);
                arrowDownloadButton.setClickable(true);
            } else {
                downloadFile(mVersion);
            }
        }
    }

    private void downloadFile(final Version version) {
        new AsyncTask<Void, Integer, Void>() {
            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before the download starts. The description is hidden, and
                // the arrow is shown and locked so that repeated taps cannot start a second
                // download.
                arrowDownloadButton.startAnimating();
                updateDescTv.setVisibility(View.INVISIBLE);
                arrowDownloadButton.setVisibility(View.VISIBLE);
                arrowDownloadButton.setClickable(false);
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // Status codes from doInBackground are -1 for an error, 100 for done and 1 to 99
                // for progress; any other value just resets the button. Each final case resets and
                // re-enables the button.
                int res = values[0];
                if (res == -1) {
                    toast("网络异常或者手机储存空间不够");
                    arrowDownloadButton.reset();
                    arrowDownloadButton.setClickable(true);
                } else if (res == 100) {
                    arrowDownloadButton.reset();
                    arrowDownloadButton.setClickable(true);
                    // Installation starts only from the 100 signal, which is published once the
                    // read loop reaches the end of the stream.
                    installApk(version);
                } else if (res > 0 && res < 100) {
                    System.out.println("progress>" + res);
                    float progress = res % 100;
                    arrowDownloadButton.setProgress(res);
                } else {
                    arrowDownloadButton.reset();
                    arrowDownloadButton.setClickable(true);
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Runs on a background thread, so no views are touched here; every UI change
                    // goes through publishProgress.
                    URL url = new URL(version.getApkUrl());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    int fileLength = conn.getContentLength();// 根据响应获取文件大小
                    InputStream inputStream = conn.getInputStream();
                    // APK存放目录
                    File file = new File(Contants.APK_STORE_FOLDER);
                    // 判断文件目录是否存在
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    // The path is built from the folder constant plus the APK name. installApk
                    // builds the same path, so the two must change together.
                    File ApkFile = new File(Contants.APK_STORE_FOLDER + version.getApkName());
                    FileOutputStream fileOutputStream = new FileOutputStream(ApkFile);// 输出到文件
                    int total = 0;
                    byte[] buffer = new byte[1024];
                    for (; ; ) {
                        int numRead = inputStream.read(buffer);
                        total += numRead;
                        // Progress is the bytes read as a percent of the content length; for
                        // example, 512 of 2048 bytes gives 25. Only 1 to 99 is published inside
                        // the loop, which keeps 100 and -1 reserved for completion and failure.
                        int progress = (int) (((float) total / fileLength) * 100);
                        // 更新进度
                        if (progress < 100 && progress > 0) {
                            publishProgress(progress);
                        }
                        // A read of 0 or -1 bytes counts as the end of the stream. The loop breaks
                        // before writing, so nothing is written for that read.
                        if (numRead <= 0) {
                            // 下载完成
                            publishProgress(100);
                            break;
                        }
                        fileOutputStream.write(buffer, 0, numRead);// 写入文件
                    }
                    fileOutputStream.close();
                    inputStream.close();

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while connecting, reading or writing reports -1, which shows the
                    // network or storage message and unlocks the button.
                    publishProgress(-1);
                }
                return null;
            }
        }.execute();
    }

    /**
     * 安装APK文件
     */
    private void installApk(Version versionInfo) {
        File file = new File(Contants.APK_STORE_FOLDER + versionInfo.getApkName());
        if (file.exists()) {
            // Opens the system package installer on the downloaded file. FLAG_ACTIVITY_NEW_TASK
            // lets this start even when mContext is not an Activity. If the file is missing,
            // nothing happens.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + file.toString()),
                    "application/vnd.android.package-archive");
            mContext.startActivity(intent);
        }
    }

    private void toast(String txt) {
        ToastUtil.showToastShort(mContext, txt);
    }
}
