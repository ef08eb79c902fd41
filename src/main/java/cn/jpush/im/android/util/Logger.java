/*
 * Static front that forwards each call to one shared ImLogger, so every message goes through the
 * logger whose common tag ImLogger supplies. Each method maps to exactly one BaseLogger method
 * with the same tag, message and throwable. The Alt variants call the doubled-letter forms (vv,
 * dd, ii, ww, ee), whose behaviour is defined in BaseLogger.
 */
package cn.jpush.im.android.util;

import cn.jiguang.api.BaseLogger;

public final class Logger {

    /**
     * Created once at class load and shared by all threads and callers.
     */
    private static BaseLogger logger = new ImLogger();

    public static void logVerbose(String tag,String msg) {
        logger.v(tag,msg);
    }

    public static void logDebugWithThrowable(String tag, String msg, Throwable th) {
        logger.d(tag, msg, th);
    }

    public static void logVerboseAlt(String tag, String msg) {
        logger.vv(tag, msg);
    }

    public static void logWarnWithThrowable(String tag, String msg, Throwable th) {
        logger.w(tag, msg, th);
    }

    public static void logDebug(String tag, String msg) {
        logger.d(tag, msg);
    }

    public static void logErrorWithThrowable(String tag, String msg, Throwable th) {
        logger.e(tag, msg, th);
    }

    public static void logDebugAlt(String tag, String msg) {
        logger.dd(tag, msg);
    }

    public static void logErrorAltWithThrowable(String tag, String msg, Throwable th) {
        logger.ee(tag, msg, th);
    }

    public static void logInfo(String tag, String msg) {
        logger.i(tag, msg);
    }

    public static void logInfoAlt(String tag, String msg) {
        logger.ii(tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        logger.w(tag, msg);
    }

    public static void logWarnAlt(String tag, String msg) {
        logger.ww(tag, msg);
    }

    public static void logError(String tag, String msg) {
        logger.e(tag, msg);
    }

    public static void logErrorAlt(String tag, String msg) {
        logger.ee(tag, msg);
    }

}
