/*
 * Serializable holder of three integer values (id, slide and user), each with a plain getter and
 * setter that stores or returns the value without any checks.
 */
package com.lanvivio.yixueyingxiang.app.bean.rest;

import java.io.Serializable;

public class CollectBean implements Serializable {
    private int id;
    private int slide;
    private int user;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSlide() {
        return slide;
    }

    public void setSlide(int slide) {
        this.slide = slide;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }
}
