/*
 * Minimal writer of a courseware comment: a numeric id that is 0 when unset, and last_name as the
 * only name field; both are read-only.
 */
package com.lanvivio.yixueyingxiang.app.bean.rest;

import java.io.Serializable;

/**
 * The writer of a courseware comment.
 */
public class UserBean implements Serializable {
    private int id;
    private String last_name;

    public int getId() {
        return id;
    }

    public String getLast_name() {
        return last_name;
    }

    @Override
    public String toString() {
        return "UserBean{" +
                "id=" + id +
                ", last_name='" + last_name + '\'' +
                '}';
    }
}
