/*
 * Maps the Dict entity to the MCR_DICTS SQLite table for greenDAO. Each Properties ordinal is the
 * column's position: createTable declares the columns in that order, bindValues binds them at
 * ordinal + 1, and both readEntity methods read them at offset + ordinal. The three must change
 * together when a column is added. Every field except the auto-increment key is nullable and is
 * kept null through the write and the read. deleteByType adds a raw delete by CLASS_CODE, which
 * DbService uses to clear one dictionary category.
 */
package com.landatro.chaoyangmrb.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.landatro.chaoyangmrb.others.vo.Dict;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "MCR_DICTS".
*/
public class DictDao extends AbstractDao<Dict, Long> {

    /**
     * Table name also used in the CREATE and DROP statements below.
     */
    public static final String TABLENAME = "MCR_DICTS";

    /**
     * Properties of entity Dict.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal used for binding and cursor reads. The flag
         * true marks _id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DictId = new Property(1, Integer.class, "dictId", false, "DICT_ID");
        public final static Property Pid = new Property(2, Integer.class, "pid", false, "PID");
        public final static Property ClassCode = new Property(3, String.class, "classCode", false, "CLASS_CODE");
        public final static Property DictCode = new Property(4, String.class, "dictCode", false, "DICT_CODE");
        public final static Property DictInput = new Property(5, String.class, "dictInput", false, "DICT_INPUT");
        public final static Property DictName = new Property(6, String.class, "dictName", false, "DICT_NAME");
        public final static Property DictOrderNo = new Property(7, Integer.class, "dictOrderNo", false, "DICT_ORDER_NO");
        public final static Property DictValue = new Property(8, String.class, "dictValue", false, "DICT_VALUE");
    }


    public DictDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Constructor given the owning session, which is how DaoSession builds this DAO.
     */
    public DictDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With true, creating an existing table is a no-op instead of an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals, because statements and cursors use
        // positions, not names.
        db.execSQL("CREATE TABLE " + constraint + "\"MCR_DICTS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DICT_ID\" INTEGER," + // 1: dictId
                "\"PID\" INTEGER," + // 2: pid
                "\"CLASS_CODE\" TEXT," + // 3: classCode
                "\"DICT_CODE\" TEXT," + // 4: dictCode
                "\"DICT_INPUT\" TEXT," + // 5: dictInput
                "\"DICT_NAME\" TEXT," + // 6: dictName
                "\"DICT_ORDER_NO\" INTEGER," + // 7: dictOrderNo
                "\"DICT_VALUE\" TEXT);"); // 8: dictValue
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MCR_DICTS\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Dict entity) {
        // The statement is reused between entities, so clearing first makes a null field store
        // NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound, so SQLite assigns a new row id on insert.
            stmt.bindLong(1, id);
        }
 
        Integer dictId = entity.getDictId();
        if (dictId != null) {
            stmt.bindLong(2, dictId);
        }
 
        Integer pid = entity.getPid();
        if (pid != null) {
            stmt.bindLong(3, pid);
        }
 
        String classCode = entity.getClassCode();
        if (classCode != null) {
            stmt.bindString(4, classCode);
        }
 
        String dictCode = entity.getDictCode();
        if (dictCode != null) {
            stmt.bindString(5, dictCode);
        }
 
        String dictInput = entity.getDictInput();
        if (dictInput != null) {
            stmt.bindString(6, dictInput);
        }
 
        String dictName = entity.getDictName();
        if (dictName != null) {
            stmt.bindString(7, dictName);
        }
 
        Integer dictOrderNo = entity.getDictOrderNo();
        if (dictOrderNo != null) {
            stmt.bindLong(8, dictOrderNo);
        }
 
        String dictValue = entity.getDictValue();
        if (dictValue != null) {
            stmt.bindString(9, dictValue);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 relative to offset; offset is nonzero when this entity's columns
        // follow others in a joined cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Dict readEntity(Cursor cursor, int offset) {
        // Each column is null-checked first, so a NULL DICT_ID, PID or DICT_ORDER_NO stays null in
        // the entity instead of being read as a number.
        Dict entity = new Dict( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // dictId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // pid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // classCode
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // dictCode
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // dictInput
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // dictName
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // dictOrderNo
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // dictValue
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Dict entity, int offset) {
        // Same mapping as the method above, but fills an existing entity so a cached object can be
        // refreshed in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDictId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setPid(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setClassCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDictCode(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDictInput(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDictName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDictOrderNo(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setDictValue(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Dict entity, long rowId) {
        // Copies the row id SQLite assigned back into the entity, so a later insertOrReplace of
        // the same object targets that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Dict entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Lets greenDAO update rows for this entity, which needs the id to be read back after
        // insert.
        return true;
    }

    /**
     * Removes every row of one category. The code is passed as a bound parameter, and the table
     * name comes from the DAO config.
     */
    public void deleteByType(String classCode) {
        db.execSQL("DELETE FROM '" + config.tablename + "' WHERE CLASS_CODE = ?", new Object[]{classCode});
    }
}
