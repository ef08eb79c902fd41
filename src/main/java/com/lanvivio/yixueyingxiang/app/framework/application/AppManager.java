/*
 * Keeps every live activity on one process-wide stack, so exitApplication can finish them all and
 * then kill the process. The holder class creates the single instance on the first getInstance
 * call.
 */
package com.lanvivio.yixueyingxiang.app.framework.application;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * 活动栈管理：BaseActivity创建时入栈、销毁时出栈，退出应用时逐个关闭
 */
public class AppManager {
    /**
     * Stack is synchronized, since exitApplication may run on the thread that crashed.
     */
    private final Stack<Activity> mActivityStack = new Stack<>();

    private static class InstanceHolder {
        private static final AppManager INSTANCE = new AppManager();
    }

    public static AppManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void addActivity(Activity activity) {
        mActivityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivityStack.remove(activity);
    }

    /**
     * 关闭所有activity并结束进程
     */
    public void exitApplication(Context context) {
        // Iterates over a copy, so removeActivity calls made meanwhile cannot disturb the loop.
        for (Activity activity : mActivityStack.toArray(new Activity[0])) {
            activity.finish();
        }
        mActivityStack.clear();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
