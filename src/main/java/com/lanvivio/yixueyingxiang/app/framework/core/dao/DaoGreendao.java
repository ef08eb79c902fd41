/*
 * Lazily opens the greenDAO database the first time a session is requested, and hands every caller
 * that same DaoSession afterwards.
 */
package com.lanvivio.yixueyingxiang.app.framework.core.dao;

import com.lanvivio.yixueyingxiang.app.framework.application.SoftApplication;
import com.lanvivio.yixueyingxiang.app.framework.constants.Config;
import com.lanvivio.yixueyingxiang.app.framework.core.dao.greendao.DaoMaster;
import com.lanvivio.yixueyingxiang.app.framework.core.dao.greendao.DaoSession;

/**
 * greenDAO数据库（Config.DB_NAME）的会话，首次使用时打开
 */
public class DaoGreendao {
    private static DaoSession sDaoSession;

    /**
     * Synchronized because the welcome screen opens the database on a worker thread.
     */
    public static synchronized DaoSession getDaoSession() {
        if (sDaoSession == null) {
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(SoftApplication.getContextObject(), Config.DB_NAME, null);
            // getWritableDatabase creates the database file if it is missing and throws if the
            // database cannot be opened. The session built on it is cached for the rest of the
            // process.
            sDaoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
        }
        return sDaoSession;
    }
}
