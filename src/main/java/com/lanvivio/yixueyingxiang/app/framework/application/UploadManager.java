/*
 * Wraps one shared Qiniu upload client, configured once with chunked-upload settings and a single
 * upload host taken from the profile variables. Callers obtain the instance through getInstance
 * and call put, which forwards data, key, token, handler and options unchanged.
 */
package com.lanvivio.yixueyingxiang.app.framework.application;

import com.lanvivio.yixueyingxiang.profile.ProfileVariablesImpl;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadOptions;

/**
 * 七牛上传管理类(单例模式)
 */
public class UploadManager {
    private static com.qiniu.android.storage.UploadManager sUploadManager;

    private UploadManager() {
        // Uploads larger than the 64 KiB threshold are split into 8 KiB chunks; both timeouts are
        // in seconds.
        Configuration configuration = new Configuration.Builder()
                .chunkSize(8 * 1024)        // 分片上传时，每片的大小
                .putThreshhold(64 * 1024)   // 启用分片上传阀值
                .connectTimeout(10)         // 链接超时(秒)
                .responseTimeout(60)        // 服务器响应超时(秒)
                .zone(new FixedZone(new String[]{new ProfileVariablesImpl().getUploadHost()}))  // 上传地址
                .build();
        // 重用 uploadManager 一般地，只需要创建一个 uploadManager 对象
        sUploadManager = new com.qiniu.android.storage.UploadManager(configuration);
    }

    public static UploadManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void put(byte[] data, String key, String token, UpCompletionHandler completionHandler, UploadOptions options) {
        sUploadManager.put(data, key, token, completionHandler, options);
    }

    /**
     * 利用 Initialization Holder Class 方式实现单例，延迟实例化
     */
    static class InstanceHolder {
        /**
         * Created on the first getInstance call. Class initialization runs only once, so the
         * constructor and the static client assignment also happen only once.
         */
        private static final UploadManager INSTANCE = new UploadManager();
    }
}
