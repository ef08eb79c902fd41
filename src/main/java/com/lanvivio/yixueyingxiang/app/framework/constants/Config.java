/*
 * Gathers app-wide settings: file and cache directory names, timeouts, paging and upload limits,
 * time intervals and a DEBUG flag. DEBUG is the only non-final value. The static initializer sets
 * it once, from the application's manifest meta-data, when the class is first used and before any
 * caller can read it.
 */
package com.lanvivio.yixueyingxiang.app.framework.constants;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lanvivio.yixueyingxiang.app.framework.application.SoftApplication;

public class Config {

    //是否DEBUG
    public static boolean DEBUG = false;
    //协议类型：http/https
    public static final String NET_MODE = "http";

    //SharedPreferences 文件名
    public static final String SP_NAME = "yxyx.xml";
    //数据库文件名
    public static final String DB_NAME = "yxyx.db";

    //资源目录：图片、录像
    public static final String BASE_DIR = "yixueyingxiang",
            IMAGE_CACHE_DIR = BASE_DIR + "/images",
            VIDEO_CACHE_DIR = BASE_DIR + "/videos",
            COURSE_WARE_CACHE_DIR = BASE_DIR + "/kejian",
            DOWNLOAD_CACHE_DIR = BASE_DIR + "/download",
            LOG_CACHE_DIR = BASE_DIR + "/log";

    //网络请求连接超时时常
    public static final int CONNECT_TIMEOUT = 20 * 1000;

    //返回公告次数间隔
    public static final int FETCH_NOTICE_COUNT_TIME_INTERVAL = 60;

    //返回验证码间隔
    public static final int FETCH_VALID_CODE_TIME_INTERVAL = 60;

    //列表页面每页显示项的数量
    public static final int PAGE_SHOW_NUM = 50;

    //最大上传图片数量
    public static final int MAX_UPLOAD_IMAGE_COUNT = 5;

    //总共上传图片数量
    public static final int TOTAL_UPLOAD_IMAGE_COUNT = 20;

    //IM客服账号的用户名
    public static final String IM_SUPPORT_USERNAME = "support";

    //证书弹窗提示的时间间隔
    public static final long CERT_PROMPT_INTERVAL = 15 * 24 * 60 * 60 * 1000;

    //签到弹窗自动消失的时间间隔
    public static final long SIGN_DISMISS_TIME = 2 * 1000;

    //最大的线程数量
    public static final int MAX_THREAD_COUNT = 4;

    //从 AndroidManifest 的 meta-data 中读取 DEBUG 开关
    static {
        // The context is fetched during class initialization, so the first use of Config needs it
        // to be available already.
        Context context = SoftApplication.getContextObject();
        try {
            // Bundle.getBoolean returns false when the DEBUG key is absent, so a manifest without
            // it leaves debugging off.
            DEBUG = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getBoolean("DEBUG");
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the stack trace is printed and DEBUG keeps its default
            // of false.
            e.printStackTrace();
        }
    }

}
