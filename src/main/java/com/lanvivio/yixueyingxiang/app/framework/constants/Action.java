/*
 * Holds the string action names for an APK download, its finish, failure or exception, and a
 * notice refresh; each value is distinct.
 */
package com.lanvivio.yixueyingxiang.app.framework.constants;

public class Action {

    public static final String SERVICE_DOWNLOAD_APK = "service_download_apk";
    public static final String SERVICE_DOWNLOAD_FINISH = "service_download_finish";
    public static final String SERVICE_DOWNLOAD_FAILURE = "service_download_failure";
    public static final String SERVICE_DOWNLOAD_EXCEPTION = "service_download_exception";
    public static final String SERVICE_REFRESH_NOTICE = "refresh_notice";

}
