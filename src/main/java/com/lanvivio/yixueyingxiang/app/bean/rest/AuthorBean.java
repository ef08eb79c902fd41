package com.lanvivio.yixueyingxiang.app.bean.rest;

import java.io.Serializable;

/**
 * The user behind a notice, a vote or a post: id, name and profile (with the avatar).
 */
public class AuthorBean implements Serializable {
    private int id;
    /**
     * Display name comes from last_name; there is no first name field here.
     */
    private String last_name;
    /**
     * Nested profile object that carries the avatar.
     */
    private UserProfileBean userprofile;

    public int getId() {
        return id;
    }

    public String getLast_name() {
        return last_name;
    }

    public UserProfileBean getUserprofile() {
        return userprofile;
    }

    @Override
    public String toString() {
        return "AuthorBean{" +
                "id=" + id +
                ", last_name='" + last_name + '\'' +
                ", userprofile=" + userprofile +
                '}';
    }
}
