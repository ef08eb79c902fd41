/*
 * Formats the current moment as a date string or a time string, building a new SimpleDateFormat
 * from a pattern in the static table on each call.
 */
package cn.jiguang.info;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateFormats {
    /**
     * Index 0 holds the time pattern used by formatTime and index 1 the date pattern used by
     * formatDate.
     */
    private static final String[] STRINGS;
    public static String dateStamp;

    static {
        String[] strings = new String[2];
        strings[0] = decode("");
        strings[1] = decode("");
        STRINGS = strings;
        dateStamp = decode("");
    }

    // Reverses the XOR obfuscation of a string literal, cycling through five key values.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int position = index % 5;
            int key = position == 0 ? 55 : position == 1 ? 80 : position == 2 ? 24 : position == 3 ? 17 : 15;
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * A new formatter on each call means threads never share one SimpleDateFormat instance.
     */
    public static String formatDate() {
        return new SimpleDateFormat(STRINGS[1]).format(new Date());
    }

    public static String formatTime() {
        return new SimpleDateFormat(STRINGS[0]).format(new Date());
    }
}
