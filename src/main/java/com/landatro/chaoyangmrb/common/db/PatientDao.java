/*
 * Maps Patient objects (an id, pid, name, idNo and a required cardCount) to rows of the
 * MCR_PATIENT table for greenDAO's AbstractDao. The ordinals in Properties, the column order in
 * createTable, the bind slots in bindValues (ordinal + 1) and the cursor columns in readEntity
 * (offset + ordinal) must change together. cardCount is a primitive stored NOT NULL, so it is
 * always written and read without a null check. An insert may leave id null so SQLite assigns it,
 * and updateKeyAfterInsert copies that row id back into the entity.
 */
package com.landatro.chaoyangmrb.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.landatro.chaoyangmrb.home.vo.Patient;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "MCR_PATIENT".
*/
public class PatientDao extends AbstractDao<Patient, Long> {

    public static final String TABLENAME = "MCR_PATIENT";

    /**
     * Properties of entity Patient.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Pid = new Property(1, String.class, "pid", false, "PID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property IdNo = new Property(3, String.class, "idNo", false, "ID_NO");
        /**
         * cardCount is a primitive int, which gives the only NOT NULL column in the table.
         */
        public final static Property CardCount = new Property(4, int.class, "cardCount", false, "CARD_COUNT");
    }

    public PatientDao(DaoConfig config) {
        super(config);
    }

    public PatientDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS, so calling this again on an existing table does nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MCR_PATIENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PID\" TEXT," + // 1: pid
                "\"NAME\" TEXT," + // 2: name
                "\"ID_NO\" TEXT," + // 3: idNo
                "\"CARD_COUNT\" INTEGER NOT NULL);"); // 4: cardCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MCR_PATIENT\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Patient entity) {
        // The statement is reused, so old bindings are cleared; any nullable field skipped below
        // is then stored as NULL, not as a leftover value.
        stmt.clearBindings();
 
        // A null id leaves slot 1 NULL so SQLite generates the key. Slots are ordinal + 1; for
        // example idNo, ordinal 3, binds at slot 4.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String pid = entity.getPid();
        if (pid != null) {
            stmt.bindString(2, pid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String idNo = entity.getIdNo();
        if (idNo != null) {
            stmt.bindString(4, idNo);
        }
        // Always bound, because an int cannot be null and the NOT NULL column rejects a missing
        // value.
        stmt.bindLong(5, entity.getCardCount());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Patient readEntity(Cursor cursor, int offset) {
        Patient entity = new Patient();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Patient entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIdNo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Read without an isNull check because the column is NOT NULL and the setter takes a
        // primitive int.
        entity.setCardCount(cursor.getInt(offset + 4));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Patient entity, long rowId) {
        // Keeps the SQLite-assigned row id on the entity so later updates and deletes target the
        // same row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Patient entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
