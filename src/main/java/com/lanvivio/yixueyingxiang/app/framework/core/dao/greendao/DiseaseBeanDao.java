/*
 * Maps DiseaseBean objects to rows of DISEASE_BEAN for greenDAO. It holds the table DDL, binds
 * entity fields into insert statements, and reads cursor columns back into new or existing
 * entities. The key type is Void and every key method returns null, so rows carry no primary key.
 * The ID column is only UNIQUE.
 */
package com.lanvivio.yixueyingxiang.app.framework.core.dao.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanvivio.yixueyingxiang.app.bean.rest.DiseaseBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "DISEASE_BEAN".
*/
public class DiseaseBeanDao extends AbstractDao<DiseaseBean, Void> {

    public static final String TABLENAME = "DISEASE_BEAN";

    /**
     * Properties of entity DiseaseBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column position; it must match the column order in createTable
         * and the cursor offsets in both readEntity methods.
         */
        public final static Property Id = new Property(0, Integer.class, "id", false, "ID");
        public final static Property Pinyin = new Property(1, String.class, "pinyin", false, "PINYIN");
        public final static Property Cn = new Property(2, String.class, "cn", false, "CN");
        public final static Property En = new Property(3, String.class, "en", false, "EN");
        public final static Property Enabled = new Property(4, Boolean.class, "enabled", false, "ENABLED");
    }


    public DiseaseBeanDao(DaoConfig config) {
        super(config);
    }
    
    public DiseaseBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and is a no-op on
        // an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is UNIQUE but not a primary key: inserting a duplicate non-null id fails with a
        // constraint error, while SQLite allows several NULL ids.
        db.execSQL("CREATE TABLE " + constraint + "\"DISEASE_BEAN\" (" + //
                "\"ID\" INTEGER UNIQUE ," + // 0: id
                "\"PINYIN\" TEXT," + // 1: pinyin
                "\"CN\" TEXT," + // 2: cn
                "\"EN\" TEXT," + // 3: en
                "\"ENABLED\" INTEGER);"); // 4: enabled
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DISEASE_BEAN\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DiseaseBean entity) {
        // The statement is reused across entities, so clearing prevents a previous entity's value
        // from staying in a slot that is skipped here because the field is null; unbound slots
        // insert NULL.
        stmt.clearBindings();
 
        Integer id = entity.getId();
        if (id != null) {
            // SQLite bind indexes are 1-based, so each index is the Property position plus one,
            // e.g. id at position 0 binds to slot 1.
            stmt.bindLong(1, id);
        }
 
        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(2, pinyin);
        }
 
        String cn = entity.getCn();
        if (cn != null) {
            stmt.bindString(3, cn);
        }
 
        String en = entity.getEn();
        if (en != null) {
            stmt.bindString(4, en);
        }
 
        Boolean enabled = entity.getEnabled();
        if (enabled != null) {
            // Booleans are stored as integers, e.g. true binds 1 and false binds 0; reading treats
            // any nonzero value as true.
            stmt.bindLong(5, enabled ? 1l: 0l);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists, so there is nothing to read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DiseaseBean entity, int offset) {
        // offset is the column where this entity starts in the cursor; with offset 0, ID is read
        // from column 0 and ENABLED from column 4.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setPinyin(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCn(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEn(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // A NULL column stays null instead of becoming false, so an unset flag survives a round
        // trip.
        entity.setEnabled(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
     }
    
    /** @inheritdoc */
    @Override
    public DiseaseBean readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column order id, pinyin, cn, en, enabled, so this must
        // change together with Properties.
        DiseaseBean entity = new DiseaseBean( //
            cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // pinyin
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // cn
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // en
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0 // enabled
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(DiseaseBean entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(DiseaseBean entity) {
        return null;
    }
    
    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Lets the overload that fills an existing entity be used to refresh objects in place.
        return true;
    }
    
}
