/*
 * Downloads one URL to savePath/fileName on a thread the constructor starts. Other threads can
 * poll progress and state through volatile fields while the thread runs. When the transfer ends,
 * the thread records the outcome and passes it to the listener under the object's lock.
 * setFinishedListener takes the same lock, so the listener gets the result whether it was set
 * before or after the end.
 */
package com.lanvivio.yixueyingxiang.app.framework.application;

import com.lanvivio.yixueyingxiang.app.framework.constants.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载：创建后立即在后台线程通过HTTP下载到 savePath/fileName，
 * 进度由getDownloadSize/getFileSize查询，结束时回调OnFinishedListener（在下载线程上）
 */
public class DownloadManager {
    private final String mUrl;
    private final String mSavePath;
    private final String mFileName;

    private volatile long mFileSize;
    private volatile long mDownloadSize;
    private volatile boolean mDoneState;
    private volatile boolean mCancelState;
    /**
     * Not volatile: it is written and read only inside synchronized code.
     */
    private boolean mSuccess;

    private OnFinishedListener mFinishedListener;

    public DownloadManager(String url, String savePath, String fileName) {
        this.mUrl = url;
        this.mSavePath = savePath;
        this.mFileName = fileName;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }).start();
    }

    private void download() {
        File file = new File(mSavePath, mFileName);
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        boolean success = false;
        try {
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setConnectTimeout(Config.CONNECT_TIMEOUT);
            connection.setReadTimeout(Config.CONNECT_TIMEOUT);
            // Any status other than 200 leaves success false, so the file is deleted and onFailure
            // is reported.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // -1 when the server sends no length; the size then stays 0.
                mFileSize = Math.max(connection.getContentLength(), 0);
                // Creates the save directory if it is missing; without it, opening the
                // FileOutputStream would fail.
                file.getParentFile().mkdirs();
                in = connection.getInputStream();
                out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int len;
                // The cancel flag is checked before each read, so a cancel stops the copy once the
                // current 8192-byte read completes.
                while (!mCancelState && (len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    mDownloadSize += len;
                }
                // A loop ended by a cancel counts as a failure, so the partial file is deleted
                // below.
                success = !mCancelState;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Runs after a failure, a cancel or a non-200 response, so no partial file stays on disk.
        if (!success) {
            file.delete();
        }
        // Recording the result and delivering it under the lock pairs with setFinishedListener. A
        // listener set at the same moment is therefore called exactly once, either here or in the
        // setter.
        synchronized (this) {
            mSuccess = success;
            mDoneState = true;
            deliver();
        }
    }

    /**
     * A canceled download reports nothing. A listener set after the download ended still gets
     * the result.
     */
    private void deliver() {
        if (mFinishedListener == null || mCancelState) {
            return;
        }
        if (mSuccess) {
            // The second argument is the count of bytes actually written, not the server's
            // Content-Length.
            mFinishedListener.onFinished(mUrl, mDownloadSize, mSavePath, mFileName);
        } else {
            mFinishedListener.onFailure();
        }
    }

    public synchronized void setFinishedListener(OnFinishedListener listener) {
        this.mFinishedListener = listener;
        if (mDoneState) {
            deliver();
        }
    }

    /**
     * 已下载的字节数
     */
    public long getDownloadSize() {
        return mDownloadSize;
    }

    /**
     * 文件总字节数（服务器给出的长度）
     */
    public long getFileSize() {
        return mFileSize;
    }

    /**
     * 下载是否已结束（完成、失败或取消）
     */
    public boolean isDoneState() {
        return mDoneState;
    }

    public void setCancelState(boolean cancel) {
        // Takes effect at the download loop's next check. Once the download is done, the flag also
        // stops delivery to a listener set later.
        this.mCancelState = cancel;
    }

    public interface OnFinishedListener {
        void onFinished(String url, long fileSize, String savePath, String fileName);

        void onFailure();
    }
}
