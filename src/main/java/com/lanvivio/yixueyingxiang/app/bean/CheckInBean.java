/*
 * Holds a check-in summary: an int count, an int stat code and a recent value kept as a raw
 * string. It is a mutable Serializable bean with no validation; ints default to 0 and recent to
 * null.
 */
package com.lanvivio.yixueyingxiang.app.bean;

import java.io.Serializable;

public class CheckInBean implements Serializable {
    private int count;
    private String recent;
    private int stat;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getStat() {
        return stat;
    }

    public void setStat(int stat) {
        this.stat = stat;
    }

    public String getRecent() {
        return recent;
    }

    public void setRecent(String recent) {
        this.recent = recent;
    }

    /**
     * recent is printed without quotes, unlike the string fields of the other beans.
     */
    @Override
    public String toString() {
        return "CheckInBean{" +
                "count=" + count +
                ", stat=" + stat +
                ", recent=" + recent +
                '}';
    }
}
