/*
 * Application subclass that starts the JMessage IM client once per process, right after the base
 * onCreate and before any activity is created.
 */
package com.lanvivio.yixueyingxiang.app.chatting.application;

import android.app.Application;

import cn.jpush.im.android.api.JMessageClient;

/**
 * 即时通讯的Application：启动时初始化极光IM客户端
 */
public class JChatApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化极光IM
        JMessageClient.init(this);
    }
}
