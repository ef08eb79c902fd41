/*
 * Computes MD5 digests of UTF-8 text or of a file's bytes and writes the 16-byte result as
 * lowercase hex. Each entry point takes a fresh MessageDigest from getDigest, so calls share no
 * digest state.
 */
package com.lanvivio.yixueyingxiang.app.framework.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要, as 32 lowercase hex digits.
 */
public class MD5Util {

    /**
     * e.g. "abc" gives "900150983cd24fb0d6963f7d28e17f72"; the text is taken as UTF-8.
     */
    public static String stringMD5(String text) {
        MessageDigest digest = getDigest();
        return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String fileMD5(File file) throws IOException {
        MessageDigest digest = getDigest();
        // The file is read in 8 KB chunks, so its size does not bound memory, and the stream is
        // closed even when a read throws.
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        }
        return toHex(digest.digest());
    }

    private static MessageDigest getDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // every Java platform has MD5
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The high nibble comes first. Masking with 0xf undoes sign extension, so byte -1
            // gives "ff" and byte 5 gives "05", always two digits.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
