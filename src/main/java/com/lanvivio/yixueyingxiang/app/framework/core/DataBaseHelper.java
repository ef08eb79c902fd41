/*
 * Stores and queries disease records through the greenDAO session that DaoGreendao provides. save
 * writes a batch as inserts or replacements. Both loaders return only rows whose Enabled column
 * equals 1, sorted ascending by Pinyin. loadPart narrows those rows to entries whose Cn or En text
 * contains the query, optionally one page at a time.
 */
package com.lanvivio.yixueyingxiang.app.framework.core;

import com.lanvivio.yixueyingxiang.app.bean.rest.DiseaseBean;
import com.lanvivio.yixueyingxiang.app.framework.core.dao.DaoGreendao;
import com.lanvivio.yixueyingxiang.app.framework.core.dao.greendao.DiseaseBeanDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class DataBaseHelper {
    /**
     * The class-level lock serializes concurrent saves but not the loaders. insertOrReplaceInTx
     * writes the whole list in one transaction and overwrites rows whose key already exists, so
     * saving the same records again does not duplicate them.
     */
    public static synchronized void save(List<DiseaseBean> beans) {
        DaoGreendao.getDaoSession().getDiseaseBeanDao().insertOrReplaceInTx(beans);
    }

    public static List<DiseaseBean> loadAll() {
        return DaoGreendao.getDaoSession().getDiseaseBeanDao().queryBuilder().where(DiseaseBeanDao.Properties.Enabled.eq(1)).orderAsc(DiseaseBeanDao.Properties.Pinyin).list();
    }

    /**
     * The query goes between % wildcards unescaped, so its own % or _ act as wildcards, an empty
     * query matches every enabled row with non-null Cn or En, and a null query is searched as the
     * text "null".
     */
    public static List<DiseaseBean> loadPart(String query) {
        QueryBuilder<DiseaseBean> queryBuilder = DaoGreendao.getDaoSession().getDiseaseBeanDao().queryBuilder();
        return queryBuilder.where(queryBuilder.or(
                DiseaseBeanDao.Properties.Cn.like("%" + query + "%"),
                DiseaseBeanDao.Properties.En.like("%" + query + "%")
        ), DiseaseBeanDao.Properties.Enabled.eq(1)).orderAsc(DiseaseBeanDao.Properties.Pinyin).list();
    }

    /**
     * Offset and limit apply after filtering and sorting; for example, offset 20 with limit 10
     * returns the 21st to 30th matches, or fewer near the end.
     */
    public static List<DiseaseBean> loadPart(String query, int offset, int limit) {
        QueryBuilder<DiseaseBean> queryBuilder = DaoGreendao.getDaoSession().getDiseaseBeanDao().queryBuilder();
        return queryBuilder.where(queryBuilder.or(
                DiseaseBeanDao.Properties.Cn.like("%" + query + "%"),
                DiseaseBeanDao.Properties.En.like("%" + query + "%")
        ), DiseaseBeanDao.Properties.Enabled.eq(1)).orderAsc(DiseaseBeanDao.Properties.Pinyin).offset(offset).limit(limit).list();
    }
}
