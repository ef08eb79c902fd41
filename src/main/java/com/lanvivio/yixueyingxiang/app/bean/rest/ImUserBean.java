package com.lanvivio.yixueyingxiang.app.bean.rest;

import java.io.Serializable;

/**
 * The user's IM account, fetched from the server and kept in preferences to log in to the IM
 * service.
 */
public class ImUserBean implements Serializable {
    /**
     * Server-side id of the IM account.
     */
    private int id;
    /**
     * Name used with the password to log in to the IM service.
     */
    private String username;
    private String nickname;
    /**
     * The IM login password, stored with the user in preferences; toString leaves it out.
     */
    private String password;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Leaves the password out, so logs do not show it.
     */
    @Override
    public String toString() {
        return "ImUserBean{" +
                "id=" + id +
                ", username='" + username + '\'' +
                ", nickname='" + nickname + '\'' +
                '}';
    }
}
