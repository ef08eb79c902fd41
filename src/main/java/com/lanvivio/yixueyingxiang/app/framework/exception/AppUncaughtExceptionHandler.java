/*
 * Handles any throwable that escapes a thread by printing its stack trace, sending an "error"
 * event to the Umeng analytics agent, appending the trace to a per-day log file and then asking
 * AppManager to exit the application. One instance is created lazily through a holder class, and
 * init registers it as the default handler. Exceptions thrown while writing the log are caught, so
 * the exit step still runs.
 */
package com.lanvivio.yixueyingxiang.app.framework.exception;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.util.Base64;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.lanvivio.yixueyingxiang.app.framework.application.AppManager;
import com.lanvivio.yixueyingxiang.app.framework.application.SoftApplication;
import com.lanvivio.yixueyingxiang.app.framework.constants.Config;
import com.lanvivio.yixueyingxiang.app.framework.utils.DateTimeUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.FileUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AppUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Captured once, when the singleton is built on the first getInstance call.
     */
    private Context mContext = SoftApplication.getContextObject();

    /**
     * The JVM loads this holder only on first access, which gives lazy, thread-safe creation
     * without locking.
     */
    private static class InstanceHolder {
        private static final AppUncaughtExceptionHandler SINGLE_INSTANCE = new AppUncaughtExceptionHandler();
    }

    public static AppUncaughtExceptionHandler getInstance() {
        return InstanceHolder.SINGLE_INSTANCE;
    }

    public static void init(Context ctx) {
        // Applies to every thread that has no handler of its own; calling init again re-registers
        // the same instance.
        Thread.setDefaultUncaughtExceptionHandler(AppUncaughtExceptionHandler.getInstance());
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();

        MobclickAgent.onEvent(mContext, "error");

        saveExceptionInfo(ex);

        // Runs after the log is written, so the record is on disk before the process is torn down.
        AppManager.getInstance().exitApplication(mContext);
    }

    private void saveExceptionInfo(Throwable ex) {
        if (null == ex) {
            return;
        }

        FileOutputStream outstream = null;
        try {
            // One file per calendar day, opened in append mode, so two crashes on the same day
            // land in the same file one after the other.
            String createLogTime = DateTimeUtil.formatCurrentTime("yyyy-MM-dd");
            String logPath = FileUtil.getStoreLogDirectoryPath(mContext) + "/" + "log_" + createLogTime
                    + ".txt";
            File file = new File(logPath);
            outstream = new FileOutputStream(file, true);

            StringBuffer logStringBuffer = new StringBuffer();
            // Each entry is a timestamp line, the stack trace, then three line-break pairs as a
            // separator.
            logStringBuffer.append(DateTimeUtil.formatDateTime(System.currentTimeMillis()) + ":" + "\n\r");
            logStringBuffer.append(LogUtil.getExceptionString(ex));
            logStringBuffer.append("\n\r\n\r\n\r");

            // Encoded with the platform's default charset.
            byte[] data = logStringBuffer.toString().getBytes();
            // Release builds store the log Base64-encoded
            if (Config.DEBUG) {
                outstream.write(data);
            } else {
                outstream.write(Base64.encode(data, Base64.DEFAULT));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the handle even when the write fails; a failure to close
            // is only printed.
            if (null != outstream) {
                try {
                    outstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private void showDialog(final Throwable ex) {
        new Thread() {
            public void run() {
                // A Toast needs a Looper on this worker thread, and loop keeps the thread alive so
                // the toast can be shown.
                Looper.prepare();
                Toast toast = new Toast(mContext);
                TextView tv = new TextView(mContext);
                tv.setText("\u554a\u54e6\uff0c\u51fa\u4e86\u70b9\u95ee\u9898\uff0c\u5373\u5c06\u9000\u51fa\uff01");
                tv.setBackgroundColor(0xdd000000);
                tv.setPadding(6, 8, 6, 8);
                tv.setTextSize(14);
                tv.setTextColor(Color.WHITE);
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(10, 5, 10, 5);
                toast.setView(tv);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 50);
                toast.show();
                Looper.loop();
            }
        }.start();
    }
}
