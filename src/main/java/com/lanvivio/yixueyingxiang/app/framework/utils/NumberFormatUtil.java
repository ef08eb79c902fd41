/*
 * Formats integers for display. formatCount shortens large counts to 万, while formatInteger spells
 * numbers in Chinese numerals by splitting them recursively into 亿 and 万 groups. formatBelow10000
 * writes each group below 10000 with its own zero handling.
 */
package com.lanvivio.yixueyingxiang.app.framework.utils;

/**
 * 数字格式化
 */
public class NumberFormatUtil {
    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] UNITS = {"", "十", "百", "千"};

    /**
     * Counts below 10000 as they are ("5"); larger ones in 万 with one decimal, e.g. 12345 gives
     * "1.2万".
     */
    public static String formatCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        // Locale.US keeps the decimal point a dot. %.1f rounds, so 12560 gives "1.3万" and 99999
        // gives "10.0万".
        return String.format(java.util.Locale.US, "%.1f万", count / 10000.0);
    }

    /**
     * The number in Chinese numerals, e.g. 3 gives "三", 12 gives "十二", 105 gives "一百零五",
     * 20300 gives "二万零三百". Negative numbers get a leading "负".
     */
    public static String formatInteger(int number) {
        if (number == 0) {
            return DIGITS[0];
        }
        if (number < 0) {
            // Widening to long before negating keeps Integer.MIN_VALUE from overflowing:
            // -2147483648 becomes 2147483648L.
            return "负" + formatInteger(-(long) number);
        }
        return formatInteger((long) number);
    }

    private static String formatInteger(long number) {
        if (number >= 100000000L) {
            long high = number / 100000000L;
            long low = number % 100000000L;
            // A 零 is inserted when the lower part lacks a ten-millions digit, so 100000005 gives
            // "一亿零五".
            return formatInteger(high) + "亿" + (low == 0 ? "" : (low < 10000000L ? DIGITS[0] : "") + formatInteger(low));
        }
        if (number >= 10000L) {
            long high = number / 10000L;
            long low = number % 10000L;
            // The same rule applies one level down: 10005 splits into 1 and 5 and gives "一万零五".
            // 20300 has low 300 < 1000, which gives "二万零三百".
            return formatBelow10000((int) high) + "万" + (low == 0 ? "" : (low < 1000L ? DIGITS[0] : "") + formatBelow10000((int) low));
        }
        return formatBelow10000((int) number);
    }

    /**
     * 1..9999; "一十" at the start is said "十".
     */
    private static String formatBelow10000(int number) {
        StringBuilder sb = new StringBuilder();
        // pendingZero marks zero digits after the first nonzero one. They become a single 零 only
        // if a nonzero digit follows, so 1005 gives "一千零五" and 1000 gives "一千".
        boolean pendingZero = false;
        for (int unit = 3; unit >= 0; unit--) {
            int divisor = (int) Math.pow(10, unit);
            int digit = number / divisor % 10;
            if (digit == 0) {
                if (sb.length() > 0) {
                    pendingZero = true;
                }
            } else {
                if (pendingZero) {
                    sb.append(DIGITS[0]);
                    pendingZero = false;
                }
                if (!(digit == 1 && unit == 1 && sb.length() == 0)) {
                    sb.append(DIGITS[digit]);
                }
                sb.append(UNITS[unit]);
            }
        }
        return sb.toString();
    }
}
