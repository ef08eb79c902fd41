/*
 * Read-only holder of one string: no setter or constructor sets it, so it stays null unless filled
 * from outside, as by deserialization.
 */
package com.lanvivio.yixueyingxiang.app.bean;

import java.io.Serializable;

/**
 * The e-mail address bound to the account.
 */
public class EmailBean implements Serializable {
    private String email;

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        return "EmailBean{" +
                "email='" + email + '\'' +
                '}';
    }
}
