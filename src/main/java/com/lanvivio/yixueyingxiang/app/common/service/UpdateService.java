/*
 * Downloads a file given by URL in the start intent, shows its progress in a custom notification
 * and as broadcasts, optionally checks its MD5 digest, and then opens the package installer on it.
 * onStartCommand records the check settings and starts the download. A background thread polls the
 * DownloadManager every 200 ms and posts per-mille progress to the handler, which updates the
 * notification on the handler's thread. The finish listener checks the file, installs it or
 * reports an exception, and stops the service. Progress, the notification and the check settings
 * are fields shared by these steps.
 */
package com.lanvivio.yixueyingxiang.app.common.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.content.FileProvider;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.framework.application.DownloadManager;
import com.lanvivio.yixueyingxiang.app.framework.utils.FileUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.LogUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.MD5Util;
import com.lanvivio.yixueyingxiang.app.framework.utils.ToastUtil;
import com.lanvivio.yixueyingxiang.app.mine.activity.ContactUsActivity;

import java.io.File;
import java.io.IOException;

public class UpdateService extends Service {

    private NotificationManager notifyManager;
    private Notification notification;
    /**
     * 当前进度
     */
    private int localProgress = 0;
    private String method;
    private String value;

    /**
     * msg.what is progress in thousandths, and only values above the last one are shown, so late
     * or repeated polls are ignored. A value of 1000 means finished and cancels every notification
     * of the app instead of drawing 100%.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what > localProgress) {
                localProgress = msg.what;
                if (localProgress == 1000) {
                    notifyManager.cancelAll();
                } else {
                    notification.contentView.setProgressBar(R.id.download_progress, 1000, msg.what, false);
                    // Integer division turns thousandths into a percent: 537 shows as 53%.
                    notification.contentView.setTextViewText(R.id.text, msg.what / 10 + "%");
                    notifyManager.notify(1, notification);
                }

            }
            super.handleMessage(msg);
        }
    };


    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * 开始下载
     *
     * @param intent  参数列表
     * @param flags   标记位
     * @param startId 开始ID
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stops at once when restarted without an intent, since there is no URL to download.
        if (null == intent) {
            stopSelf();
            return 0;
        }
        String remoteUrl = intent.getStringExtra("download_url");
        // Read later by the finish listener; a further start overwrites them for any download
        // still running.
        method = intent.getStringExtra("check_method");
        value = intent.getStringExtra("check_value");
        // The name keeps its leading slash: a URL ending in /files/app.apk yields /app.apk, which
        // File still resolves inside the download directory.
        String localFileName = remoteUrl.substring(remoteUrl.lastIndexOf("/"), remoteUrl.length());
        startDownLoad(remoteUrl, FileUtil.getStoreDownloadDirectoryPath(this), localFileName);
        notification = new Notification(R.mipmap.ic_launcher, "正在下载", System.currentTimeMillis());
        notification.icon = R.mipmap.ic_launcher;
        notification.contentView = new RemoteViews(getApplication().getPackageName(), R.layout.notification_progress);
        // The progress bar maximum is 1000 to match the per-mille values posted to the handler.
        notification.contentView.setProgressBar(R.id.download_progress, 1000, 0, false);
        notification.contentView.setTextViewText(R.id.text, "进度%");
        notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(this, ContactUsActivity.class);
        // Tapping the progress notification opens ContactUsActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 1, notificationIntent, 0);
        notification.contentIntent = contentIntent;
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 开始下载文件并广播进度
     */
    public void startDownLoad(String remoteUrl, String localPath, String fileName) {
        // Reset so the handler accepts progress from zero for this download.
        localProgress = 0;
        final DownloadManager dm = new DownloadManager(remoteUrl, localPath, fileName);
        dm.setFinishedListener(new DownloadManager.OnFinishedListener() {

            @Override
            public void onFinished(String url, long fileSize, String savePath, String fileName) {
                LogUtil.d("OnFinished\turl=" + url + "\tfileSize:" + fileSize + "\n" + "savePath="
                        + savePath + "\tfileName=" + fileName);
                handler.sendEmptyMessage(1000);
                Intent intent = new Intent();
                intent.setAction("service_download_finish");
                intent.putExtra("download_size", fileSize);
                intent.putExtra("download_file_name", fileName);
                sendBroadcast(intent);
                // Without both a method and an expected value, the file is installed unchecked.
                if (TextUtils.isEmpty(method) || TextUtils.isEmpty(value)) {
                    installApk(fileName);
                    stopSelf();
                    return;
                }
                // Only md5 is handled; any other method name skips installation and goes straight
                // to stopSelf.
                switch (method) {
                    case "md5": {
                        try {
                            File file = new File(savePath, fileName);
                            String check = MD5Util.fileMD5(file);
                            LogUtil.d("check:" + check);
                            LogUtil.d("value:" + value);
                            // The comparison ignores case, so an upper-case hex digest matches.
                            if (value.equalsIgnoreCase(check)) {
                                installApk(fileName);
                            } else {
                                // A mismatched file is deleted before reporting, so the installer
                                // is never offered it.
                                boolean result = file.delete();
                                Intent intentException = new Intent();
                                intentException.setAction("service_download_exception");
                                sendBroadcast(intentException);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            boolean result = new File(savePath, fileName).delete();
                            Intent intentException = new Intent();
                            intentException.setAction("service_download_exception");
                            sendBroadcast(intentException);
                        }
                        break;
                    }
                }
                stopSelf();
            }

            @Override
            public void onFailure() {
                Intent intent = new Intent();
                intent.setAction("service_download_failure");
                sendBroadcast(intent);
                dm.setCancelState(true);
                stopSelf();
            }

        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls until the manager reports done; each pass reads the downloaded and total
                // byte counts.
                while (!dm.isDoneState()) {
                    try {
                        long size = dm.getDownloadSize();
                        long fileSize = dm.getFileSize();
                        // A total of 0 is replaced by 1 so the division cannot fail.
                        if (fileSize == 0) {
                            fileSize = 1;
                        }
                        // Progress in thousandths: 512 of 1024 bytes gives 512000 / 1024 = 500.
                        int progressNow = (int) ((size * 1000) / (fileSize));
                        handler.sendEmptyMessage(progressNow);
                        Intent intent = new Intent();
                        intent.setAction("service_download_apk");
                        intent.putExtra("download_size", size);
                        intent.putExtra("download_file_size", fileSize);
                        // the download ends under this lock: no progress is reported after its end
                        synchronized (dm) {
                            if (!dm.isDoneState()) {
                                sendBroadcast(intent);
                            }
                        }
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 安装apk
     *
     * @param apkName apk文件名
     */
    public void installApk(String apkName) {
        // Looks in the same download directory startDownLoad wrote to.
        String localPath = FileUtil.getStoreDownloadDirectoryPath(this);
        File apk = new File(localPath, apkName);
        if (!apk.exists()) {
            ToastUtil.show("文件不存在！");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(apk);
        // From API 24 a file URI cannot be shared with another app, so a FileProvider content URI
        // is used instead, with the package name as authority and a read grant.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(this, getPackageName(), apk);
        }
        // The package-archive MIME type routes the view intent to the installer.
        intent.setDataAndType(uri,
                "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
