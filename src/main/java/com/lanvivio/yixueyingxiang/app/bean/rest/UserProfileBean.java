package com.lanvivio.yixueyingxiang.app.bean.rest;

import com.lanvivio.yixueyingxiang.app.bean.AvatarBean;

import java.io.Serializable;

/**
 * A user's profile; the message screens read only its avatar.
 */
public class UserProfileBean implements Serializable {
    /**
     * The user's avatar object; the profile keeps nothing else from the server.
     */
    private AvatarBean avatar;

    public AvatarBean getAvatar() {
        return avatar;
    }

    @Override
    public String toString() {
        return "UserProfileBean{" +
                "avatar=" + avatar +
                '}';
    }
}
