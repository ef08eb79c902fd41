// Stand-in for the Weibo SDK 4.x (no registry serves it): keeps the user whose Weibo page the app asked to open; no page is opened.
package com.sina.weibo.sdk.web;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WeiboPageUtils {
    private final AuthInfo authInfo;
    private String userMainPageUid;

    private WeiboPageUtils(AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public static WeiboPageUtils getInstance(Context context, AuthInfo authInfo) {
        return new WeiboPageUtils(authInfo);
    }

    public void startUserMainPage(String uid) {
        userMainPageUid = uid;
    }
}
