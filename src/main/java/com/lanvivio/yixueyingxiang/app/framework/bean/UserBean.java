/*
 * A Serializable holder for the logged-in account, filled through its setters; toString prints all
 * three fields.
 */
package com.lanvivio.yixueyingxiang.app.framework.bean;

import com.lanvivio.yixueyingxiang.app.bean.UserInfoBean;

import java.io.Serializable;

/**
 * The logged-in user as kept in the disk cache: account id, account name and profile.
 */
public class UserBean implements Serializable {
    private int author_id;
    private String author_name;
    /**
     * Serializing a UserBean also serializes this object when it is set, which throws
     * NotSerializableException unless UserInfoBean is serializable.
     */
    private UserInfoBean userInfoBean;

    public void setAuthor_id(int author_id) {
        this.author_id = author_id;
    }

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }

    public void setUserInfoBean(UserInfoBean userInfoBean) {
        this.userInfoBean = userInfoBean;
    }

    @Override
    public String toString() {
        return "UserBean{" +
                "author_id=" + author_id +
                ", author_name='" + author_name + '\'' +
                ", userInfoBean=" + userInfoBean +
                '}';
    }
}
