package com.lanvivio.yixueyingxiang.app;

/**
 * <pre>
 *     desc   : 配置变量接口.
 * </pre>
 */

public interface ProfileVariables {
    //应用名称
    String getAppName();

    //应用网址
    String getAppUrl();

    //极光推送
    String getJpushAppkey();

    // 微信相关参数
    String getWeixinAppkey();

    //微博分享参数
    String getWeiboAppkey();
}
