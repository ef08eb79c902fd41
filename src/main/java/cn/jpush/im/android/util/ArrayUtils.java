/*
 * Builds IDs, tags, keys and paths from caller strings and MD5 digests, using constant strings
 * that the static initializer decodes once into strings. md5Hex reads the digest algorithm name
 * from strings[1] and writes each byte as two hexDigits entries; generateMd5Id and md5HexString
 * both go through it. buildKey, buildTag, joinPath, joinWithSpaces and hasPrefix place other
 * decoded entries between caller values. The path helpers split on File.separator. Both tables are
 * set at class load and are only read after that.
 */
package cn.jpush.im.android.util;

import android.text.TextUtils;

import cn.jpush.im.android.DbManager;

import com.upyun.jpush.api.utils.Base64Coder;

import java.io.File;
import java.security.MessageDigest;
import java.util.Random;

public final class ArrayUtils {

    /**
     * Holds nine decoded constants, reached by fixed index, for example index 1 for the digest
     * algorithm name.
     */
    private static final String[] strings;
    /**
     * Has sixteen entries, looked up by nibble value so that each digest byte becomes two entries.
     */
    private static final String[] hexDigits;

    // Decodes the constant strings with a five-character rolling XOR key
    static {
        String[] decoded = new String[9];
        String encoded = "";
        int state = -1;
        int index = 0;
        decode:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            do {
                chars[pos] = (char) (chars[pos] ^ "\033J/q\020".charAt(pos % 5));
                pos++;
            } while (pos < length);
            String value = new String(chars).intern();
            // The default case (state -1) stores index 0. Cases 0 to 6 each store at index state+1
            // and move to the next state. Case 7 stores index 8 and leaves the loop, so the nine
            // slots are filled in order.
            switch (state) {
                default:
                    decoded[index] = value;
                    encoded = "";
                    state = 0;
                    index = 1;
                    break;
                case 2:
                    decoded[index] = value;
                    encoded = "";
                    state = 3;
                    index = 4;
                    break;
                case 3:
                    decoded[index] = value;
                    encoded = "";
                    state = 4;
                    index = 5;
                    break;
                case 7:
                    decoded[index] = value;
                    break decode;
                case 6:
                    decoded[index] = value;
                    encoded = "";
                    state = 7;
                    index = 8;
                    break;
                case 1:
                    decoded[index] = value;
                    encoded = "";
                    state = 2;
                    index = 3;
                    break;
                case 5:
                    decoded[index] = value;
                    encoded = "";
                    state = 6;
                    index = 7;
                    break;
                case 0:
                    decoded[index] = value;
                    encoded = "";
                    state = 1;
                    index = 2;
                    break;
                case 4:
                    decoded[index] = value;
                    encoded = "";
                    state = 5;
                    index = 6;
                    break;
            }
        }
        hexDigits = new String[]{
                "", "", "", "", "", "", "",
                "", "", "", "", "", "", "",
                "", "" };
        strings = decoded;
    }

    public static String generateMd5Id() {
        // Mixes the uid, the current time in milliseconds and a random value from 0 to 999 before
        // hashing, so calls made in the same millisecond still tend to differ.
        String md5id = md5Hex(String.valueOf(DbManager.getUid() + System.currentTimeMillis() + new Random().nextInt(1000)).getBytes());
        return md5id;
    }

    public static String md5HexString(String value) {
        // getBytes() uses the platform default charset, so non-ASCII input hashes according to
        // that charset.
        return md5Hex(value.getBytes());
    }

    public static String buildKey(String gid, String appkey) {
        String key = gid + "" + appkey;
        // Base64Coder.encode returns characters, which String.valueOf turns into text before
        // strings[5] is put in front.
        return strings[5] + String.valueOf(Base64Coder.encode(key.getBytes()));
    }

    public static String buildTag(String appkey, String userName, String publisherId) {
        // A null userName or appkey shows up as the text "null" through string concatenation.
        // publisherId is appended only when it is non-null.
        String tag = strings[2] + userName + strings[3] + appkey;
        if (publisherId != null) {
            tag = tag + "" + publisherId;
        }
        return tag;
    }

    public static String joinPath(String dir, String... str) {
        String path = strings[4] + dir;
        // The first segment follows dir with no separator added here, and each later segment is
        // preceded by File.separator. With no segments the result is just strings[4] plus dir.
        for (int i = 0; i <= str.length - 1; i++) {
            if (i == 0) {
                path += "" + str[i];
            } else {
                path += File.separator + str[i];
            }
        }
        return path;
    }

    public static String md5Hex(byte[] value) {
        try {
            MessageDigest digest = MessageDigest.getInstance(strings[1]);
            byte[] b = digest.digest(value);
            int i;
            StringBuffer buf = new StringBuffer();
            for (int offset = 0; offset < b.length; offset++) {
                // Java bytes are signed, so adding 256 maps -128..-1 onto 128..255. For example,
                // byte -1 becomes 255, which gives d1=15 and d0=15.
                i = b[offset];
                if (i < 0) {
                    i += 256;
                }
                int d1 = (int) i / 16;
                int d0 = (int) i % 16;
                buf.append(hexDigits[d1] + hexDigits[d0]);
            }
            return buf.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String joinWithSpaces(String... args) {
        String joiner = strings[8];
        StringBuilder sb = new StringBuilder();

        int len = args.length;
        for (int i = 0; i < len; i++) {
            String str;
            // Each argument except the last is followed by strings[6], then joiner, then a space.
            // The last argument gets strings[7] instead, and an empty args gives an empty string.
            boolean flag = i != len - 1;
            str = flag ? args[i] + strings[6] + joiner + " " : args[i] + strings[7];
            sb.append(str);
        }

        return sb.toString();
    }

    public static boolean isEmpty(CharSequence str) {
        if (str == null || str.length() == 0)
            return true;
        return false;
    }

    public static String firstSegment(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // split treats the separator as a regex. A leading separator makes the first segment
        // empty, so "/a/b" returns "".
        String[] segment = path.split(File.separator);
        return segment[0];
    }

    public static String lastSegment(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        } else {
            String[] segment = path.split(File.separator);
            // split drops trailing empty strings, so "a/b/" returns "b". A path made only of
            // separators splits into no segments and returns null.
            if (segment.length > 0) {
                return segment[segment.length - 1];
            }
        }
        return null;
    }

    public static boolean hasPrefix(String url) {
        // The part of url before the index returned by indexOf is compared with strings[0]. A null
        // url throws NullPointerException here.
        String prefix = url.substring(0, url.indexOf(""));
            if(prefix != null && prefix.equals(strings[0])) {
                return true;
            } else {
                return false;
            }
    }
}
