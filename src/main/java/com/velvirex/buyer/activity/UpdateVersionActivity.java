/*
 * Downloads the APK described by a Version passed in the intent and hands it to the system
 * installer. onCreate starts the download at once, the button retries it, and the text link opens
 * a web page in a browser. The download runs in an AsyncTask whose background loop writes the file
 * and reports through publishProgress. onProgressUpdate maps -1 (failure), 1 to 99 (in progress)
 * and 100 (done) onto the progress bar and button, and 100 also calls installApk.
 */
package com.velvirex.buyer.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.entity.Version;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.util.TWActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import la.velvirex.baibulibrary.util.CheckNetUtil;

public class UpdateVersionActivity extends TWActivity {
    /**
     * Intent key for the Serializable Version extra read in initialize.
     */
    public static final String VERSION_INTENT_KEY = "version_key";

    /**
     * Stays null when the extra is missing; startUpdateVersion then only shows a toast.
     */
    private Version version;

    private ProgressBar progressBar;
    private Button downloadBtn;
    private TextView homepageBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_version);

        initialize();
        initializeViews();
        initializeListeners();

        startUpdateVersion();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    private void initialize() {
        Intent intent = getIntent();

        if (intent.hasExtra(VERSION_INTENT_KEY)) {
            version = (Version) intent.getSerializableExtra(VERSION_INTENT_KEY);
        }
    }

    private void initializeViews() {
        setTitle("版本更新");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = (ProgressBar) findViewById(R.id.progressbar_moredata);
        downloadBtn = (Button) findViewById(R.id.downloadBtn);
        homepageBtn = (TextView) findViewById(R.id.download_home_page);
    }

    private void initializeListeners() {
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpdateVersion();
            }
        });

        homepageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the page through an ACTION_VIEW intent.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://www.fabric.example");
                intent.setData(content_url);
                startActivity(intent);
            }
        });
    }

    private void startUpdateVersion() {
        if (version == null) {
            toast("版本信息不存在，请通过官网下载！");
        } else if (!CheckNetUtil.isNetworkAvailable(UpdateVersionActivity.this)) {
            progressBar.setProgress(0);
            downloadBtn.setText("网络异常，点击重新下载！");
            toast("网络异常，点击重新下载！");
            // The button stays clickable so the user can retry once a network is back.
            downloadBtn.setClickable(true);
        } else {
            downloadFile(version);
        }
    }

    private void downloadFile(final Version version) {
        new AsyncTask<Void, Integer, Void>() {
            @Override
            protected void onPreExecute() {
                downloadBtn.setText("正在下载0%...");
                // The button stays disabled until onProgressUpdate receives a final code.
                downloadBtn.setClickable(false);
            }

            @Override
            protected void onProgressUpdate(Integer[] values) {
                int progress = values[0];

                // -1 is published only from the download's catch block.
                if (progress == -1) {
                    progressBar.setProgress(0);

                    downloadBtn.setText("网络异常，点击重新下载！");
                    downloadBtn.setClickable(true);
                } else if (progress == 100) {
                    progressBar.setProgress(0);

                    downloadBtn.setText("开始下载！");
                    downloadBtn.setClickable(true);
                    installApk(version);
                } else if (progress > 0 && progress < 100) {
                    progressBar.setProgress(progress);
                    downloadBtn.setText("正在下载" + progress + "%...");
                    downloadBtn.setClickable(false);
                } else {
                    progressBar.setProgress(0);

                    downloadBtn.setText("开始下载！");
                    downloadBtn.setClickable(true);
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    URL url = new URL(version.getApkUrl());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // HttpURLConnection gives -1 when the length is unknown. Progress then comes
                    // out negative, so no intermediate updates are published, only the final 100.
                    int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();

                    File file = new File(Contants.APK_STORE_FOLDER);
                    // mkdir creates only the last folder level.
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    // The APK name is appended straight to the folder constant with no separator
                    // added; installApk builds the same path.
                    File ApkFile = new File(Contants.APK_STORE_FOLDER + version.getApkName());
                    FileOutputStream fos = new FileOutputStream(ApkFile);

                    int count = 0;
                    byte[] buf = new byte[1024];

                    do {
                        // At end of stream read returns -1, which is added to count before the
                        // break. With length 2048, the first 1024-byte read gives 50%.
                        int numRead = is.read(buf);
                        count += numRead;
                        int progress = (int) (((float) count / length) * 100);

                        // 更新进度
                        if (progress < 100 && progress > 0) {
                            publishProgress(progress);
                        }

                        // The check comes after the progress update, so the final read's value
                        // never goes past the break into write.
                        if (numRead <= 0) {
                            break;
                        }
                        fos.write(buf, 0, numRead);
                    } while (true);

                    // Completion is published after the loop, since values of 100 and above are
                    // filtered out inside it.
                    publishProgress(100);

                    fos.close();
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    publishProgress(-1);
                }

                return null;
            }
        }.execute();
    }

    private void installApk(Version version) {
        // The installer is started only if the file exists at the same path the download wrote to.
        File file = new File(Contants.APK_STORE_FOLDER + version.getApkName());
        if (file.exists()) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK starts the installer as a separate task.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A file: URI with the package-archive MIME type, so the system opens it as an APK.
            install.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
            startActivity(install);
        }
    }
}
