package com.lanvivio.yixueyingxiang.app.bean;

import java.io.Serializable;

/**
 * A third-party account (WeChat, Weibo, ...) bound to the account, shown by its nickname.
 */
public class ThirdPartyBean implements Serializable {
    /**
     * Nothing in this class sets nickname, so it is null until filled from the payload.
     */
    private String nickname;

    public String getNickname() {
        return nickname;
    }

    @Override
    public String toString() {
        return "ThirdPartyBean{" +
                "nickname='" + nickname + '\'' +
                '}';
    }
}
