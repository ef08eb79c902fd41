/*
 * Holds one SharedPreferences file opened in private mode and offers typed get and put helpers on
 * it, plus a persisted sequence counter. init must run before any other method, since every helper
 * uses prefs without a null check. Writes use apply, which updates the in-memory values at once
 * and saves to disk in the background.
 */
package cn.jpush.im.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public class PreferenceUtils {

    private static final String[] strings = {decode(""), decode("")};

    private static SharedPreferences prefs = null;

    // XOR-decodes an obfuscated string literal
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int k = i % 5;
            chars[i] = (char) (chars[i] ^ (k == 0 ? 82 : k == 1 ? 72 : k == 2 ? 49 : k == 3 ? 4 : 87));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    /**
     * Only the first call opens the file; later calls, even with another context, change nothing.
     */
    public static void init(Context context) {
        if (null == prefs) {
            prefs = context.getSharedPreferences(strings[1], Context.MODE_PRIVATE);
        }
    }

    protected static void putInt(String key, int value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(key, value); // value to store
        edit.apply();
    }

    protected static void putLong(String key, long value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(key, value); // value to store
        edit.apply();
    }

    protected static void putString(String key, String value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value); // value to store
        edit.apply();
    }

    protected static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, value); // value to store
        edit.apply();
    }

    protected static int getInt(String key, int value) {
        return prefs.getInt(key, value);
    }

    protected static long getLong(String key, long value) {
        return prefs.getLong(key, value);
    }

    protected static Boolean getBoolean(String key, boolean value) {
        return prefs.getBoolean(key, value);
    }

    protected static String getString(String key, String value) {
        return prefs.getString(key, value);
    }

    /**
     * Example: with nothing stored and a random draw of 4097, the odd draw becomes 4098. That
     * value mod 32767 is 4098, so 4100 is stored and returned, and the next call returns 4102.
     * Results stay between 2 and 32768. Synchronized so two threads cannot read the same stored
     * value.
     */
    public static synchronized long nextSequence() {
        long random = Math.abs(new Random().nextInt(Short.MAX_VALUE));
        // An odd random start is bumped to the next even number before being used as the default.
        long sequence = getLong(strings[0], (random % 2L) != 0L ? random + 1L : random);
        sequence = sequence % Short.MAX_VALUE;
        putLong(strings[0], sequence + 2L);
        return sequence + 2L;
    }

}
