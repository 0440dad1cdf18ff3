/*
 * Dialog that downloads an update APK from a URL kept in PreferenceHelper, shows byte progress and
 * then offers to install it. An AsyncTask streams the file to external storage. Its progress
 * updates and result reach the dialog on the UI thread. Errors go to a Handler that dismisses the
 * dialog and shows a toast. Cancelling stops the task, and install hands the file to the system
 * package installer through a FileProvider content URI.
 */
package com.pelvorix.vbox.main.update;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.util.NetworkUtil;
import com.pelvorix.vbox.main.util.PreferenceHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 启动时检测更新会弹出软件升级对话框，下载apk。
 */
public class ApkDownloadDialog extends Dialog implements View.OnClickListener {
    /**
     * The two codes must stay distinct because handleMessage tells the error toasts apart by them.
     */
    private static final int MSG_NETWORK_ERROR = 274;  // 网络连接失败
    private static final int MSG_DOWNLOAD_FAIL = 275;  // 下载失败
    /**
     * Only the connect step is bounded; the read loop has no timeout set.
     */
    private static final int CONNECT_TIMEOUT_MS = 3* 1000;  // 连接服务器超时时间（毫秒）

    private Context context;
    private DownloadTask downloadTask;
    /**
     * Byte length reported by the server. It stays 0, or becomes -1 when the length is unknown,
     * and then no percentage is shown.
     */
    private int maxProgress;
    private ProgressBar progressBar;
    private TextView percentText;
    private Button cancelButton, installButton;
    private File apkFile;
    /**
     * The default constructor binds this Handler to the looper of the thread that builds the
     * dialog. Messages sent from the background download are therefore handled on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NETWORK_ERROR:
                    if (isShowing()) {
                        dismiss();
                    }
                    Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
                    break;
                case MSG_DOWNLOAD_FAIL:
                    if (isShowing()) {
                        dismiss();
                    }
                    Toast.makeText(context, R.string.apk_download_fail, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    public ApkDownloadDialog(@NonNull Context context) {
        super(context, R.style.TransparentDialog);
        this.context = context;
        setCanceledOnTouchOutside(false);
        setCancelable(true);  // 用户能取消对话框，为了方便按返回键可以取消对话框。
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        bindViews();
        // bindViews must run first, because it creates the DownloadTask executed here, and an
        // AsyncTask can execute only once.
        String apkUrl = PreferenceHelper.getInstance().getString("cms_apk_url");
        if (!TextUtils.isEmpty(apkUrl)) {
            downloadTask.execute(apkUrl);
        } else {
            handler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
            dismiss();
        }
    }

    private void bindViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        percentText = (TextView) findViewById(R.id.tv_percent);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        installButton = (Button) findViewById(R.id.btn_install);
        cancelButton.setOnClickListener(this);
        installButton.setOnClickListener(this);
        downloadTask = new DownloadTask();
    }

    public void setMax(int max) {
        progressBar.setMax(max);
        maxProgress = max;
    }

    /**
     * Non-positive values are ignored. The division is done in float so small ratios do not
     * truncate to 0; for example, 512 of 2048 bytes gives 25%.
     */
    public void updateProgress(int value) {
        if (value > 0) {
            percentText.setVisibility(View.VISIBLE);
            progressBar.setProgress(value);
            if (maxProgress > 0) {
                int percent = (int)((value / (float)(maxProgress)) * 100);
                percentText.setText(percent + "%");
            }
        }
    }

    /**
     * Keeps the file for the install click and swaps the visible buttons, so cancel is no longer
     * offered once the file is complete.
     */
    private void showInstallButton(File apkFile) {
        this.apkFile = apkFile;
        cancelButton.setVisibility(View.INVISIBLE);
        installButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // cancel(true) interrupts the worker thread and makes onCancelled run instead of
                // onPostExecute.
                downloadTask.cancel(true);
                dismiss();
                break;
            case R.id.btn_install:
                if (apkFile != null) {
                    installApk(apkFile);
                }
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears pending error messages so no toast appears after the dialog has closed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 启动安装程序进行软件安装
     * @param apkFile
     */
    private void installApk(File apkFile) {
        if (isShowing()) {
            dismiss();
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The authority is the package name plus ".update" and has to match a FileProvider
        // configured for the app, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".update", apkFile);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed when the context is not an Activity. The read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     *  下载apk
     *  apk放到外部存储。
     */
    private class DownloadTask extends AsyncTask<String, Integer, File> {
        @Override
        protected File doInBackground(String... params) {
            return downloadFile(params);
        }

        @Override
        protected void onPostExecute(File file) {
            onDownloaded(file);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }

        protected File downloadFile(String... urls) {
            File file = null;
            // With no connection the method returns null, so onPostExecute also reports a download
            // failure.
            if (!NetworkUtil.isConnected()) {
                handler.sendEmptyMessage(MSG_NETWORK_ERROR);
                return file;
            }
            String url = urls[0];
            // lastIndexOf keeps the leading slash, so ".../app.apk" gives "/app.apk", which File
            // resolves as a child of the storage directory.
            String fileName = url.substring(url.lastIndexOf("/"));
            try {
                // 没有外部存储时apk无法存放
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    URL downUrl = new URL(url);
                    HttpURLConnection urlConnection = (HttpURLConnection)downUrl.openConnection();
                    urlConnection.setConnectTimeout(CONNECT_TIMEOUT_MS);
                    setMax(urlConnection.getContentLength());
                    InputStream inputStream = urlConnection.getInputStream();

                    file = new File(Environment.getExternalStorageDirectory(), fileName);
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                    int curDownSize = 0;   // 当前已下载的大小
                    byte[] buffer = new byte[1024];
                    int readSize = 0;
                    // Publishes the running byte total after each chunk of up to 1024 bytes;
                    // onProgressUpdate passes it on to updateProgress.
                    while ((readSize = bufferedInputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, readSize);
                        curDownSize += readSize;
                        publishProgress(curDownSize);
                    }
                    fileOutputStream.close();
                    bufferedInputStream.close();
                    inputStream.close();
                }
            } catch (Exception e) {
                // Any exception, from connecting, reading or writing, sends the failure message.
                handler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
                e.printStackTrace();
            }
            return file;
        }

        protected void onDownloaded(File file) {
            if (file != null) {
                showInstallButton(file);
            } else {
                handler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
            }
        }

        protected void reportProgress(Integer... values) {
            updateProgress(values[0]);
        }

        @Override
        protected void onCancelled() {
            // Closing the dialog also clears queued handler messages, through the overridden
            // dismiss.
            if (context != null) {
                dismiss();
            }
        }
    }
}
