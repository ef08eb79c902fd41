package com.lanvivio.yixueyingxiang.weibo;

import com.lanvivio.yixueyingxiang.profile.ProfileVariablesImpl;

/**
 * 微博相关参数
 */
public class Constants {

    /**
     * The Weibo app key comes from the profile settings, read once when the class is initialised.
     */
    public static final String APP_KEY = new ProfileVariablesImpl().getWeiboAppkey();
}
