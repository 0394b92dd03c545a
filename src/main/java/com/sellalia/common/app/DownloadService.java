/*
 * Downloads an upgrade package through the system DownloadManager and, once a download-complete
 * broadcast arrives, opens the package installer on the saved APK, stops the service and exits the
 * app. Each start command replaces the previous completion receiver with a new one. It then reads
 * the URL from the "upgrade_url" extra and enqueues a request only when that URL is non-empty.
 * onDestroy unregisters whichever receiver is current.
 */
package com.sellalia.common.app;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import com.sellalia.utils.LogUtils;

import java.io.File;

/**
 * 功能: 下载服务
 */
public class DownloadService extends Service {

    private DownloadManager downloadManager;
    /**
     * Holds the id that enqueue returned for the most recent request.
     */
    private long downloadId; // 下载id
    private BroadcastReceiver receiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.info("---onStartCommand---");

        // Unregisters the receiver from an earlier start command, so repeated starts keep a single
        // registered receiver.
        if (receiver != null) {
            this.unregisterReceiver(receiver);
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LogUtils.info("---onReceive---");
                // Uses the same public Downloads folder and file name that startDownload sets as
                // the request destination, so the installer opens the file that was just written.
                i.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/download/ZTQQB.apk")), "application/vnd.android.package-archive");
                startActivity(i);
                DownloadService.this.stopSelf();
                QlMobileApp.getInstance().ExitApp();
            }

        };
        this.registerReceiver(receiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // START_STICKY lets the system restart the service with a null intent. In that case url is
        // null and startDownload enqueues nothing, while the receiver above stays registered.
        String url = intent != null ? intent.getStringExtra("upgrade_url") : null;
        startDownload(url);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        this.unregisterReceiver(receiver);
        super.onDestroy();
    }

    // 开始下载
    private void startDownload(String url) {
        // A null or empty URL skips the whole request. downloadManager is then left as it was.
        if (!TextUtils.isEmpty(url)) {
            LogUtils.info("---startDownload---");

            downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);

            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(url));
            // 指定在本地的路径
            request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS, "ZTQQB.apk");
            // 设置描述
            request.setDescription("期权宝下载");
            // 指定下载可见
            request.setVisibleInDownloadsUi(true);
            request.setMimeType("application/vnd.android.package-archive");

            downloadId = downloadManager.enqueue(request);
        }
    }
}
