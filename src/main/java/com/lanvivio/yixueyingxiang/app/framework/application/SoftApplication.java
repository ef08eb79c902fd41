/*
 * Application subclass that sets up process-wide services at startup and offers app-level helpers.
 * onCreate stores the instance in a static field, which getContextObject, isRunningForeground and
 * the cache methods use, so none of these may run before onCreate. It installs a
 * WebViewAgentCookieManager as the default CookieHandler, which LoginUserProvider.logout casts
 * back, and starts the push, analytics and Weibo SDKs. The other methods read the push
 * registration id, the package version and the cache size, and clear the caches.
 */
package com.lanvivio.yixueyingxiang.app.framework.application;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.umeng.analytics.MobclickAgent;
import com.lanvivio.yixueyingxiang.app.chatting.application.JChatApplication;
import com.lanvivio.yixueyingxiang.app.framework.constants.Config;
import com.lanvivio.yixueyingxiang.app.framework.core.image.ImageHandleImageLoader;
import com.lanvivio.yixueyingxiang.app.framework.exception.AppUncaughtExceptionHandler;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.FileUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.LogUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.PreUtil;
import com.lanvivio.yixueyingxiang.weibo.Constants;

import java.io.File;
import java.net.CookieHandler;
import java.util.List;

public class SoftApplication extends JChatApplication {
    private static final String TAG = "SoftApplication";
    /**
     * Set in onCreate and never cleared; null before that point.
     */
    private static SoftApplication softApplication;
    /**
     * Process-wide cache of the push registration id, filled lazily by getRegistrationID or
     * directly by setRegistrationID.
     */
    public static String registrationID;

    @Override
    public void onCreate() {
        // The parent setup runs first, before this class assigns its own static instance.
        super.onCreate();

        //初始化引用
        softApplication = this;

        //捕捉全局异常
        AppUncaughtExceptionHandler.init(this);

        //替换CookieHandler
        CookieHandler.setDefault(new WebViewAgentCookieManager(this));

        //初始化极光推送
        initJPush();

        //设置统计场景类型
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        //禁止默认的页面统计方式，这样将不会再自动统计Activity
        MobclickAgent.openActivityDurationTrack(false);

        //初始化微博
        WbSdk.install(this,new AuthInfo(this, Constants.APP_KEY,
                "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write," +
                        "friendships_groups_read,friendships_groups_write," +
                        "statuses_to_me_read,follow_app_official_microblog," +
                        "invitation_write"));
    }

    public static SoftApplication getContextObject() {
        return softApplication;
    }

    /**
     * 初始化极光推送
     */
    private void initJPush() {
        // Any exception from push setup is caught and printed so startup continues without push;
        // at most 5 recent notifications are kept on display.
        try {
            JPushInterface.setDebugMode(Config.DEBUG);    // 设置开启日志,发布时请关闭日志
            JPushInterface.init(this);                    // 初始化 JPush
            JPushInterface.setLatestNotificationNumber(this, 5);  //设置最多显示最新消息的条数
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取设备唯一标识符(极光RegistrationID)
     *
     * @return registrationID
     */
    public String getRegistrationID() {
        // The id is looked up only while the cached value is empty. A non-empty id from the push
        // SDK is cached and persisted. An empty one falls back to the last persisted value, which
        // is empty if none was ever saved.
        if (TextUtils.isEmpty(registrationID)) {
            registrationID = JPushInterface.getRegistrationID(this);
            //获取为空时,从SharedPreferences读取
            if (TextUtils.isEmpty(registrationID)) {
                registrationID = PreUtil.loadString("RegistrationID", "");
            } else {
                //{保存极光ID}
                PreUtil.saveString("RegistrationID", registrationID);
            }
        }
        LogUtil.d(TAG, "UUID----------->" + registrationID);
        return registrationID;
    }

    public void setRegistrationID(String registrationID) {
        SoftApplication.registrationID = registrationID;
        // Persisted as well, so a later getRegistrationID can fall back to it.
        PreUtil.saveString("RegistrationID", registrationID);
    }

    /**
     * 获取系统版本号
     *
     * @return int(5.1.1:22)
     */
    public int getSystemVersionCode() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * 获取应用版本号
     *
     * @return 版本号
     */
    public int getAppVersionCode() {
        // Stays 0 if the package lookup fails.
        int versionCode = 0;
        PackageManager pm = this.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 当前应用版本名称
     *
     * @return 版本名称
     */

    public String getAppVersionName() {
        // Stays empty if the package lookup fails.
        String versionName = "";
        PackageManager pm = this.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 是否在前台
     *
     * @return true or false
     */
    public static boolean isRunningForeground() {
        ActivityManager am = (ActivityManager) softApplication.getSystemService(Context.ACTIVITY_SERVICE);
        // From Lollipop on, the process list is scanned for a process with foreground importance
        // whose name equals the package name; a null list counts as background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && softApplication.getPackageName().equals(info.processName)) {
                        return true;
                    }
                }
            }
            return false;
        }
        // On older versions only the single top task is inspected; a null or empty list counts as background.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (!CollectionsUtil.isEmpty(list)) {
            ComponentName cn = list.get(0).topActivity;
            String currentPackageName = cn.getPackageName();
            return !TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(softApplication.getPackageName());
        }
        return false;
    }

    /*****Clean Cache*****/

    /**
     * 计算缓存的大小
     *
     * @return 总计大小
     */
    public static long calculateCacheSize() {
        File externalCacheDir = softApplication.getExternalCacheDir();
        File cacheDir = softApplication.getCacheDir();
        // Sum of both cache directories as computed by FileUtil.getFolderSize.
        return FileUtil.getFolderSize(externalCacheDir) + FileUtil.getFolderSize(cacheDir);
    }

    /**
     * 清除当前应用所有的缓存
     */
    public static void clearCache() {
        // The image loader's cache is cleared through its own API before the cache directories are
        // deleted.
        ImageHandleImageLoader.getInstance().clearCache();  //清除图片
        FileUtil.deleteFile(softApplication.getExternalCacheDir());  //清除其他外部文件
        FileUtil.deleteFile(softApplication.getCacheDir());  //清除内部缓存
    }
}
