/*
 * One read-only string with no setter or constructor to set it, so it is null unless filled from
 * outside, as by deserialization.
 */
package com.lanvivio.yixueyingxiang.app.bean;

import java.io.Serializable;

/**
 * The phone number bound to the account.
 */
public class PhoneBean implements Serializable {
    private String phone;

    public String getPhone() {
        return phone;
    }

    @Override
    public String toString() {
        return "PhoneBean{" +
                "phone='" + phone + '\'' +
                '}';
    }
}
