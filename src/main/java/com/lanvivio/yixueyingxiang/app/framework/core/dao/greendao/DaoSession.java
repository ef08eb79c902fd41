/*
 * Holds one DiseaseBeanDao bound to a database and an identity-scope type. The constructor copies
 * the master's shared configuration, attaches a scope of the requested type, and registers the DAO
 * for DiseaseBean entities with the session.
 */
package com.lanvivio.yixueyingxiang.app.framework.core.dao.greendao;

import android.database.sqlite.SQLiteDatabase;

import com.lanvivio.yixueyingxiang.app.bean.rest.DiseaseBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DiseaseBeanDao diseaseBeanDao;

    private final DaoConfig diseaseBeanDaoConfig;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own config and identity scope, so cached entities are not
        // shared with other sessions; a map lacking this key fails with a NullPointerException.
        diseaseBeanDaoConfig = daoConfigMap.get(DiseaseBeanDao.class).clone();
        diseaseBeanDaoConfig.initIdentityScope(type);

        diseaseBeanDao = new DiseaseBeanDao(diseaseBeanDaoConfig, this);

        registerDao(DiseaseBean.class, diseaseBeanDao);
    }
    
    public void clear() {
        // Empties only this session's entity cache; rows in the database are untouched.
        diseaseBeanDaoConfig.getIdentityScope().clear();
    }

    public DiseaseBeanDao getDiseaseBeanDao() {
        return diseaseBeanDao;
    }

}
