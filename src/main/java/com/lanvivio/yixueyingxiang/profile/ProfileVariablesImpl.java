package com.lanvivio.yixueyingxiang.profile;

import com.lanvivio.yixueyingxiang.app.ProfileVariables;

/**
 * 配置变量：全部从Java系统属性读取
 * <p>
 * The server address has no default: it must be given as app.server, for example
 * -Dapp.server=http://127.0.0.1:18080, with no trailing slash since the Urls paths start with "/".
 * The service keys default to empty strings.
 */
public class ProfileVariablesImpl implements ProfileVariables {

    @Override
    public String getAppName() {
        // "yixueyingxiang" unless app.name is set.
        return System.getProperty("app.name", "yixueyingxiang");
    }

    @Override
    public String getAppUrl() {
        // null when app.server is not set.
        return System.getProperty("app.server");
    }

    // 七牛上传地址(host:port)：app.server 的服务器也接收上传
    public String getUploadHost() {
        return java.net.URI.create(getAppUrl()).getAuthority();
    }

    @Override
    public String getJpushAppkey() {
        return System.getProperty("app.jpush.appkey", "");
    }

    @Override
    public String getWeixinAppkey() {
        return System.getProperty("app.weixin.appkey", "");
    }

    @Override
    public String getWeiboAppkey() {
        return System.getProperty("app.weibo.appkey", "");
    }
}
