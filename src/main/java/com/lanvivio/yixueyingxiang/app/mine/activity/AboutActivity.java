/*
 * Shows the installed version name, asks the server whether a newer version exists when the
 * check-update button is tapped, and follows UpdateService's download of it. checkVersion fetches
 * a VersionResp. If its version code is higher than the installed one, a dialog shows the release
 * notes. Confirming starts UpdateService with the APK URL and an md5 check value, after a WiFi
 * warning when the device is not on WiFi. The receiver is registered in dealLogicAfterInitViews
 * and unregistered in onDestroy. It turns the service's broadcasts into the progress bar and its
 * text.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.response.VersionResp;
import com.lanvivio.yixueyingxiang.app.common.service.UpdateService;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.CommonDialog;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.MessageDialog;

/**
 * 关于：版本号、检查更新，以及UpdateService下载新版本的进度
 */
public class AboutActivity extends CommonActivity {
    private TextView mVersion;
    private ProgressBar mProgress;
    private TextView mProgressText;
    /**
     * Created with the activity, so the instance unregistered in onDestroy is the same one that
     * was registered.
     */
    private Receiver mReceiver = new Receiver();

    public static void startAction(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initHeadViews(View rootView) {
        super.initHeadViews(rootView);
        setTitle("关于");
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_about;
    }

    @Override
    public void initBodyViews(View rootView) {
        mVersion = getView(R.id.about_version);
        mProgress = getView(R.id.about_download_progress);
        mProgressText = getView(R.id.about_download_text);
        mVersion.setText("版本 " + mSoftApplication.getAppVersionName());
        // The progress bar counts in tenths of a percent, as UpdateService does.
        mProgress.setMax(1000);
    }

    @Override
    protected void dealLogicAfterInitViews() {
        super.dealLogicAfterInitViews();
        // UpdateService reports the download through these broadcasts.
        IntentFilter filter = new IntentFilter();
        filter.addAction("service_download_apk");
        filter.addAction("service_download_finish");
        filter.addAction("service_download_failure");
        filter.addAction("service_download_exception");
        // Broadcasts reach this screen only between here and onDestroy; a download that finishes
        // while the screen is closed updates nothing here.
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void setListeners() {
        getView(R.id.about_check_update).setOnClickListener(this);
    }

    @Override
    protected void onClickEvent(int id, View view) {
        switch (id) {
            case R.id.about_check_update:
                checkVersion();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    /**
     * 检查更新，与首页的版本检查相同
     */
    private void checkVersion() {
        showLoadingDialog("检查中...");
        // The loading dialog shown above is dismissed in onFinish, not in onSuccess or onFailure.
        objectGetRequest(Urls.ANDROID_VERSION, VersionResp.class, new RequestCallback<VersionResp>() {
            @Override
            public void onSuccess(final VersionResp resp) {
                // Equal codes count as current: with installed code 12, a server code of 12 shows
                // "已是最新版本", and only 13 or higher opens the upgrade dialog.
                if (resp.getVersion() <= mSoftApplication.getAppVersionCode()) {
                    showSnackBar("已是最新版本");
                    return;
                }
                // The release notes go into a TextView built in code; setPadding takes pixels, and
                // line spacing is 1.5 times the text height.
                TextView textView = new TextView(mContext);
                textView.setPadding(0, 16, 0, 12);
                textView.setTextSize(16);
                textView.setLineSpacing(0, 1.5f);
                textView.setText(resp.getDetail());

                new MessageDialog(mContext).setTitle("版本升级").setTitleBackgroundResource(R.drawable.dialog_title_bg)
                        .setContent(textView)
                        .setConfirmBtnOnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // On WiFi the download starts at once. Otherwise a second dialog
                                // appears: its confirm button only opens WiFi settings, and its
                                // cancel button ("任性一次") downloads over the current network.
                                if (isWifi()) {
                                    // The check method "md5" and the server's md5sum go to
                                    // UpdateService as the value the downloaded file is checked
                                    // against.
                                    startDownloadService(resp.getApk_url(), "md5", resp.getMd5sum());
                                } else {
                                    new CommonDialog(mContext).buildMessageDialog()
                                            .setTitle("注意").setMessage("您当前使用的不是WiFi")
                                            .setCancelBtnText("任性一次").setConfirmBtnText("更改网络")
                                            .setConfirmBtnOnClick(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // No download is started on this path, so the user
                                                    // must tap check update again after changing
                                                    // networks.
                                                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                                }
                                            })
                                            .setCancelBtnOnClick(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    startDownloadService(resp.getApk_url(), "md5", resp.getMd5sum());
                                                }
                                            });
                                }
                            }
                        });
            }

            @Override
            public void onFailure(String failStr) {
                showSnackBar("检查更新失败");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 更新app
     */
    private void startDownloadService(String url, String method, String tag) {
        // These three extra keys are the hand-off to UpdateService; renaming one here alone breaks
        // it.
        Intent intent = new Intent(mContext, UpdateService.class);
        intent.putExtra("download_url", url);
        intent.putExtra("check_method", method);
        intent.putExtra("check_value", tag);
        mContext.startService(intent);
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every action makes the bar and text visible, so they stay hidden until the first
            // broadcast of a download.
            mProgress.setVisibility(View.VISIBLE);
            mProgressText.setVisibility(View.VISIBLE);
            switch (action) {
                case "service_download_apk":
                    long size = intent.getLongExtra("download_size", 0);
                    // The file size defaults to 1 when the extra is absent, so the division below
                    // does not divide by zero.
                    long fileSize = intent.getLongExtra("download_file_size", 1);
                    // Multiplying before dividing, in long, keeps the fraction: 3,500,000 of
                    // 7,000,000 bytes gives 3,500,000*1000/7,000,000 = 500, so the bar is half
                    // full. Dividing first would give 0 until the end.
                    int progress = (int) (size * 1000 / fileSize);
                    mProgress.setProgress(progress);
                    // Integer division drops the tenths: a progress of 999 shows "正在下载 99%".
                    mProgressText.setText("正在下载 " + progress / 10 + "%");
                    break;
                case "service_download_finish":
                    mProgress.setProgress(1000);
                    mProgressText.setText("下载完成");
                    break;
                // Failure and a failed check only change the text; the bar keeps its last
                // progress.
                case "service_download_failure":
                    mProgressText.setText("版本更新失败");
                    break;
                case "service_download_exception":
                    mProgressText.setText("文件校验失败");
                    break;
            }
        }
    }
}
