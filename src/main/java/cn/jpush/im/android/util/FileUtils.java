/*
 * Builds the folder paths for per-conversation data, images, thumbnails and backups, all under the
 * app's internal files directory, and saves or reads whole files as byte arrays. The path fields
 * are computed once, when the class loads, from the application context held in GlobalContext.
 * That context must therefore be set before this class is first used. Every conversation path goes
 * through joinPath, which roots it at filesDir plus a fixed segment and skips empty parts. I/O
 * failures are printed rather than thrown, so callers see a null result or a partly written file.
 */
package cn.jpush.im.android.util;

import android.os.Environment;
import android.text.TextUtils;

import cn.jpush.im.android.GlobalContext;
import cn.jpush.im.android.api.enums.ConversationType;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileUtils {

    /**
     * Six fixed path segments, decoded once at class load. Index 3 roots every joinPath result,
     * index 1 is shared by the data paths and two conversation paths, and the other indices pick
     * the leaf folder for each kind of path.
     */
    private static final String[] strings = {decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};

    public static final String filesDir =
            GlobalContext.applicationContext.getFilesDir().getAbsolutePath();
    /**
     * The internal and external data paths both sit under filesDir/strings[1] and differ only in
     * their last segment.
     */
    private static final String internalDataPath =
            filesDir + File.separator + strings[1] + File.separator + decode("");
    private static final String externalDataPath =
            filesDir + File.separator + strings[1] + File.separator + decode("");
    /**
     * Concatenating with "" turns the File into its path string.
     */
    public static String externalStorageDir = Environment.getExternalStorageDirectory() + "";

    // XOR-decodes an obfuscated string literal
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int k = i % 5;
            chars[i] = (char) (chars[i] ^ (k == 0 ? 27 : k == 1 ? 93 : k == 2 ? 97 : k == 3 ? 96 : 26));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    /**
     * Creates any missing parent folders first. FileOutputStream without append truncates an
     * existing file with the same name. A failure after the File is built is only printed, and the
     * File is still returned.
     */
    public static File saveFile(byte[] bFile, String fileDirPath, String fileName) {
        File file = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;

        try {
            File fileDir = new File(fileDirPath);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            file = new File(fileDirPath, fileName);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bFile);
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            // Closing the buffered stream flushes its pending bytes into fos; fos is then closed
            // on its own as well.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }

        }

        return file;
    }

    public static String getExternalDataPath() {
        return externalDataPath;
    }

    public static String getInternalDataPath() {
        return internalDataPath;
    }

    /**
     * Returns "" when target is empty or the type is null. Otherwise the type's string form is
     * glued directly to target. With type text T, target "bob" and a null appkey, this yields
     * filesDir/strings[3]/Tbob/strings[1]/strings[2], because joinPath drops the null.
     */
    public static String buildConversationPath(ConversationType conversationType, String target, String targetAppkey) {
        String str = "";
        if (TextUtils.isEmpty(target) || conversationType == null) {
            return str;
        }

        return joinPath(targetAppkey, conversationType + "" + target, strings[1], strings[2]);
    }

    public static String buildImagePath(ConversationType conversationType, String target, String targetAppkey) {
        String str = "";
        if (TextUtils.isEmpty(target) || conversationType == null) {
            return str;
        }

        return joinPath(targetAppkey, conversationType + "" + target, strings[4]);
    }

    public static String buildConversationBackupPath(ConversationType conversationType, String target, String targetAppkey) {
        String str = "";
        if (TextUtils.isEmpty(target) || conversationType == null) {
            return str;
        }

        return joinPath(targetAppkey, conversationType + "" + target, strings[1], strings[0]);
    }


    public static String buildThumbnailPath(ConversationType conversationType, String target, String targetAppkey) {
        String str = "";
        if (TextUtils.isEmpty(target) || conversationType == null) {
            return str;
        }
        return joinPath(targetAppkey, conversationType + "" + target, strings[5]);
    }

    /**
     * A null or empty part adds no separator, so a missing appkey never produces a doubled slash.
     */
    private static String joinPath(String... str) {
        String fileName = filesDir + File.separator + strings[3];

        for (String s : str) {
            if (!TextUtils.isEmpty(s)) {
                fileName += File.separator + s;
            }
        }

        return fileName;
    }

    /**
     * Copies the file in 1024-byte chunks into memory and returns all of its bytes. It returns
     * null when the file is missing or a read fails.
     */
    public static byte[] readFileBytes(String filePath) {
        try {
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            return bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The name is first passed through ArrayUtils.toFileName, and its result becomes the last path
     * segment.
     */
    public static String getExternalFilePath(String agentName) {
        agentName = ArrayUtils.toFileName(agentName);
        return externalDataPath + File.separator + agentName;
    }

    public static String getInternalFilePath(String agentName) {
        agentName = ArrayUtils.toFileName(agentName);
        return internalDataPath + File.separator + agentName;
    }
}
