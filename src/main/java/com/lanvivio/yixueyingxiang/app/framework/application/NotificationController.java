package com.lanvivio.yixueyingxiang.app.framework.application;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * 通知栏消息的发送入口
 */
public class NotificationController {
    private NotificationManager mNotificationManager;

    private NotificationController() {
        // Runs on the first getInstance call, so SoftApplication must already provide its context
        // by then.
        mNotificationManager = (NotificationManager) SoftApplication.getContextObject()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static class InstanceHolder {
        private static final NotificationController INSTANCE = new NotificationController();
    }

    public static NotificationController getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The content is the notification's tag, so a second notification with the same content
     * replaces the first instead of stacking.
     */
    public void send(String content, Notification notification) {
        // The id is always 0, so the tag alone tells notifications apart.
        mNotificationManager.notify(content, 0, notification);
    }
}
