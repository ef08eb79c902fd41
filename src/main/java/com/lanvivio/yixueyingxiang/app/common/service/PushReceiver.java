/*
 * Handles push-service broadcasts by matching the intent action against the JPush actions in turn.
 * A registration broadcast stores a non-empty registration id on the application object. A
 * received notification triggers the same notice-count request as NoticeService when a user is
 * logged in. An opened notification parses its JSON extras and starts the screen they point to.
 * The remaining actions are only logged. getUserStatus uses the application context because a
 * receiver is not itself a Context.
 */
package com.lanvivio.yixueyingxiang.app.common.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.NotificationBean;
import com.lanvivio.yixueyingxiang.app.bean.rest.NoticeCountBean;
import com.lanvivio.yixueyingxiang.app.bean.rest.SlideBean;
import com.lanvivio.yixueyingxiang.app.courseware.activity.CourseWareDetailActivity;
import com.lanvivio.yixueyingxiang.app.framework.application.LoginUserProvider;
import com.lanvivio.yixueyingxiang.app.framework.application.NotificationController;
import com.lanvivio.yixueyingxiang.app.framework.application.SoftApplication;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.RequestSender;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.utils.LogUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.PreUtil;
import com.lanvivio.yixueyingxiang.app.mine.activity.MessageSystemActivity;
import com.lanvivio.yixueyingxiang.app.posts.activity.PostsDetailsActivity;

public class PushReceiver extends BroadcastReceiver {
    private static final String TAG = "BroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        // Every action, including connection changes, is dropped when the intent carries no
        // extras.
        if (bundle == null) return;
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
            String rID = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            // An empty id is logged but not stored, so the application's id is left unchanged.
            if (!TextUtils.isEmpty(rID)) {
                SoftApplication.getContextObject().setRegistrationID(rID);
            }
            LogUtil.i(TAG, "Registration Id : " + rID);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            LogUtil.i(TAG, "自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            LogUtil.i(TAG, "推送通知");
            if (LoginUserProvider.isLogin()) {
                getUserStatus();
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            LogUtil.i(TAG, "打开通知");
            String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
            String content = bundle.getString(JPushInterface.EXTRA_ALERT);
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            LogUtil.i(TAG, "extras:" + extras);
            // Without extras the tap opens nothing from here.
            if (!TextUtils.isEmpty(extras)) {
                // Any exception from parsing the JSON, reading the bean or starting an activity,
                // including a non-numeric slide id, is printed and swallowed.
                try {
                    Gson gson = new Gson();
                    NotificationBean bean = gson.fromJson(extras, NotificationBean.class);
                    String imageId = bean.getImage_id();
                    String systemnoticeId = bean.getSystemnotice_id();
                    String voteId = bean.getVote_id();
                    // Targets are tried in a fixed order: an image id wins over a system-notice
                    // id, which wins over a vote id. For example, extras carrying both an image id
                    // and a vote id open the post screen.
                    if (!TextUtils.isEmpty(imageId)) {
                        MobclickAgent.onEvent(context, "showImageWithNotify");
                        LogUtil.i(TAG, "imageId:" + imageId);
                        Intent intent1 = new Intent(context, PostsDetailsActivity.class);
                        intent1.putExtra("posts_id", imageId);
                        // A receiver's context is not an activity, so a new task is required to
                        // start one from here.
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    } else if (!TextUtils.isEmpty(systemnoticeId)) {
                        LogUtil.i(TAG, "systemnoticeId:" + systemnoticeId);
                        Intent intent1 = new Intent(context, MessageSystemActivity.class);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    } else if (!TextUtils.isEmpty(voteId)) {
                        LogUtil.i(TAG, "voteId:" + voteId);
                        // A vote opens the courseware screen only when the extras also carry a
                        // slide id, and only that id is set on the SlideBean passed along.
                        String slideId = bean.getSlide_id();
                        if (!TextUtils.isEmpty(slideId)) {
                            SlideBean slideBean = new SlideBean();
                            slideBean.setId(Integer.valueOf(slideId));
                            CourseWareDetailActivity.startActionNewTask(context, slideBean);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(action)) {
            LogUtil.i(TAG, "CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(action)) {
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            LogUtil.i(TAG, " connected state:" + connected);
        } else {
            LogUtil.i(TAG, "Unhandled:");
        }
    }

    /**
     * Builds an auto-cancelling notification whose tap opens the post screen with the given id
     * under the pid key, then hands it with the content text to NotificationController for
     * sending. The pending intent uses request code 0 and FLAG_ONE_SHOT, so it can be used only
     * once.
     */
    private void showInspectorRecordNotification(Context context, String pid, String content) {
        Intent showIntent = new Intent(context, PostsDetailsActivity.class);
        showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        showIntent.putExtra("pid", pid);
        PendingIntent showPIntent = PendingIntent.getActivity(context, 0, showIntent, PendingIntent.FLAG_ONE_SHOT);
        Notification noti = new NotificationCompat.Builder(context).setContentTitle("标题")
                .setContentText("内容" + content).setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(showPIntent).setWhen(System.currentTimeMillis())
                .setTicker("内容" + content).setPriority(Notification.PRIORITY_DEFAULT).setOngoing(false).build();
        // Set on the built notification so a tap dismisses it.
        noti.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationController.getInstance().send(content, noti);
    }

    /**
     * Same request and handling as NoticeService.getUserStatus, under the same request tag, but
     * broadcasting through the application context.
     */
    public void getUserStatus() {
        String path = Urls.USER_STATUSES;
        RequestSender.objectGetRequest(path, NoticeCountBean.class, new RequestCallback<NoticeCountBean>() {
            @Override
            public void onFailure(String content) {
            }

            @Override
            public void onSuccess(NoticeCountBean item) {
                // With 4 stored, a count of 6 saves 6 and a count of 0 cancels every notification
                // of the app; a drop to a non-zero value changes nothing stored.
                final int count = item.getTotal_count();
                final int oldCount = PreUtil.loadInt("notifyCount", 0);
                Intent intent = new Intent();
                // The action is the package name with refresh_notice appended, which listeners
                // must build the same way.
                intent.setAction(SoftApplication.getContextObject().getPackageName() + "refresh_notice");
                intent.putExtra("notifyCount", count);
                intent.putExtra("notifyCountBean", item);
                SoftApplication.getContextObject().sendBroadcast(intent);
                if (count > oldCount) {
                    PreUtil.saveInt("notifyCount", count);
                } else if (count == 0) {
                    NotificationManager manager = (NotificationManager)SoftApplication.getContextObject()
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancelAll();
                }
            }
        }.setTag("NoticeService"));
    }
}
