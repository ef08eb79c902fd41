/*
 * Polls the server for the user's notice count about once a minute while the service runs.
 * onStartCommand posts an immediate message to the handler. Each handled message requests the
 * count when a user is logged in and, while mRunning is true, schedules the next message 60000 ms
 * later, so the polling loop lives entirely in the handler's message queue. getUserStatus
 * broadcasts every successful result, ignores failures and keeps a stored count in preferences.
 */
package com.lanvivio.yixueyingxiang.app.common.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.lanvivio.yixueyingxiang.app.bean.rest.NoticeCountBean;
import com.lanvivio.yixueyingxiang.app.framework.application.LoginUserProvider;
import com.lanvivio.yixueyingxiang.app.framework.application.SoftApplication;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.RequestSender;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.utils.PreUtil;

public class NoticeService extends Service {
    /**
     * Cleared only by onDestroy; a message already queued still runs once but then does not
     * reschedule.
     */
    private boolean mRunning = true;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    public void getUserStatus() {
        String path = Urls.USER_STATUSES;
        RequestSender.objectGetRequest(path, NoticeCountBean.class, new RequestCallback<NoticeCountBean>() {
            @Override
            public void onFailure(String content) {
            }

            @Override
            public void onSuccess(NoticeCountBean item) {
                final int count = item.getTotal_count();
                final int oldCount = PreUtil.loadInt("notifyCount", 0);
                Intent intent = new Intent();
                intent.setAction(SoftApplication.getContextObject().getPackageName() + "refresh_notice");
                intent.putExtra("notifyCount", count);
                intent.putExtra("notifyCountBean", item);
                NoticeService.this.sendBroadcast(intent);
                // The stored count only grows: with 3 stored, a result of 5 saves 5, a result of 2
                // leaves 3, and 0 clears all notifications while 3 stays stored.
                if (count > oldCount) {
                    PreUtil.saveInt("notifyCount", count);
                } else if (count == 0) {
                    NotificationManager manager = (NotificationManager)NoticeService.this.getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancelAll();
                }
                return;
            }
        }.setTag("NoticeService"));
        return;
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (LoginUserProvider.isLogin()) {
                getUserStatus();
            }
            if (mRunning) {
                sendEmptyMessageDelayed(0, 60000);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start call begins its own chain of messages, since nothing removes earlier ones.
        handler.sendEmptyMessageDelayed(0, 0);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRunning = false;
    }
}
