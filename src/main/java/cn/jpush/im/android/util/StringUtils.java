package cn.jpush.im.android.util;

/**
 * Various String utility functions.
 */
public final class StringUtils {

    private static final String digits;
    private static String digitTable;

    // Decodes the digit table with a five-character rolling XOR key
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int pos = 0;
        if (length <= 1 || length > pos) {
            do {
                chars[pos] = (char) (chars[pos] ^ "9H\002\\9".charAt(pos % 5));
                pos++;
            } while (length > pos);
        }
        digits = new String(chars).intern();
        digitTable = digits;
    }

    /**
     * Pretty-print data in a byte array.
     *
     * @param data array containing the data.
     * @return a String with the data in hex format.
     */
    public static String toHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        
        StringBuffer sb = new StringBuffer(2 * data.length);
        int i, val;
        for(i = 0; i < data.length; i++) {
            val = data[i];
            sb.append(digits.charAt((val >> 4) & 0X0F));
            sb.append(digits.charAt(val & 0X0F));
            sb.append(' ');
        }
        return sb.toString();
    }

    /**
     * Returns true if the given string is null or consists only of whitespace characters.
     * @param s the string to check
     * @return true if the given string is null or consists only of whitespace characters
     */
    public static boolean isBlank(String s) {
       if (s == null) {
           //s is null
           return true;
       }

       if (s.length() == 0) {
           //length 0 means its blank since the other "ways" to be
           //blank take at least one character
           return true;
       }

       if (s.trim().length() == 0) {
           //this catchs empty strings and whitespace
           return true;
       }
       else {
           return false;
       }
    }
}
