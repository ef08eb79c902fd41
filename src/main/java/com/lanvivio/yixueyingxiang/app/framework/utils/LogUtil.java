package com.lanvivio.yixueyingxiang.app.framework.utils;

import android.util.Log;

import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.RequestSender;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * 日志工具类; sendLog reports an error text to the server's crash log.
 */
public class LogUtil {
    private static final String TAG = "yxyx";
    /**
     * The "module" field of the reports sent by sendLog.
     */
    private static final String LOG_MODULE = "android";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null", so every logging method
        // accepts null.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * The throwable's stack trace with its causes, as printStackTrace writes it.
     */
    public static String getExceptionString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // The trace includes the "Caused by" sections of nested causes.
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }

    /**
     * Posts the text as "stack" (with "module") to Urls.CRASH; the answer is not used and a failed
     * post is only logged, never sent again.
     */
    public static void sendLog(String stack) {
        // Both fields are always sent, even when stack is null.
        Map<String, Object> params = new HashMap<>();
        params.put("module", LOG_MODULE);
        params.put("stack", stack);
        RequestSender.objectPostRequest(Urls.CRASH, params, String.class, new RequestCallback<String>() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(String errorInfo) {
                // Only logged here; calling sendLog from this callback would post again for every
                // failure and could repeat without end.
                e(TAG, "sendLog failed: " + errorInfo);
            }
        });
    }
}
