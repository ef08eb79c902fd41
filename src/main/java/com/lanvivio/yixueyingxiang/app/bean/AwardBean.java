package com.lanvivio.yixueyingxiang.app.bean;

import java.io.Serializable;

/**
 * Award given with a sign-in: an amount and its unit (points, for example).
 */
public class AwardBean implements Serializable {
    /**
     * amount is 0 and unit is null until filled; nothing in this class sets them.
     */
    private int amount;
    private String unit;

    public int getAmount() {
        return amount;
    }

    public String getUnit() {
        return unit;
    }

    @Override
    public String toString() {
        return "AwardBean{" +
                "amount=" + amount +
                ", unit='" + unit + '\'' +
                '}';
    }
}
