/*
 * Maps MessageInfo objects to rows of the MCR_MESSAGE_INFO table for greenDAO's AbstractDao. The
 * ordinals in Properties, the column order in createTable, the bind slots in bindValues (ordinal +
 * 1) and the cursor columns in readEntity (offset + ordinal) must stay aligned. isRead is the one
 * primitive field: its column is NOT NULL, so it is bound on every write and read without a null
 * check, while every other field may be NULL. An insert may leave id null so SQLite assigns it,
 * and updateKeyAfterInsert copies that row id back into the entity.
 */
package com.landatro.chaoyangmrb.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.landatro.chaoyangmrb.home.vo.MessageInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "MCR_MESSAGE_INFO".
*/
public class MessageInfoDao extends AbstractDao<MessageInfo, Long> {

    public static final String TABLENAME = "MCR_MESSAGE_INFO";

    /**
     * Properties of entity MessageInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MsgId = new Property(1, String.class, "msgId", false, "MSG_ID");
        public final static Property MsgType = new Property(2, Integer.class, "msgType", false, "MSG_TYPE");
        /**
         * isRead uses a primitive int, so unlike the nullable Integer msgType it has no null case.
         */
        public final static Property IsRead = new Property(3, int.class, "isRead", false, "IS_READ");
        public final static Property ExtraValue = new Property(4, String.class, "extraValue", false, "EXTRA_VALUE");
        public final static Property Pid = new Property(5, String.class, "pid", false, "PID");
        public final static Property MsgDateTime = new Property(6, String.class, "msgDateTime", false, "MSG_DATE_TIME");
        public final static Property MsgTitle = new Property(7, String.class, "msgTitle", false, "MSG_TITLE");
        public final static Property MsgContent = new Property(8, String.class, "msgContent", false, "MSG_CONTENT");
    }

    public MessageInfoDao(DaoConfig config) {
        super(config);
    }

    public MessageInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IS_READ is the only column declared NOT NULL; every other non-key column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"MCR_MESSAGE_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MSG_ID\" TEXT," + // 1: msgId
                "\"MSG_TYPE\" INTEGER," + // 2: msgType
                "\"IS_READ\" INTEGER NOT NULL," + // 3: isRead
                "\"EXTRA_VALUE\" TEXT," + // 4: extraValue
                "\"PID\" TEXT," + // 5: pid
                "\"MSG_DATE_TIME\" TEXT," + // 6: msgDateTime
                "\"MSG_TITLE\" TEXT," + // 7: msgTitle
                "\"MSG_CONTENT\" TEXT);"); // 8: msgContent
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MCR_MESSAGE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MessageInfo entity) {
        // The statement is reused across entities; clearing first makes each field skipped below
        // store NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves slot 1 NULL, so SQLite generates the AUTOINCREMENT key. Slots are
        // ordinal + 1; for example msgTitle, ordinal 7, binds at slot 8.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String msgId = entity.getMsgId();
        if (msgId != null) {
            stmt.bindString(2, msgId);
        }
 
        // The Integer is widened to long for bindLong; a null msgType is stored as NULL.
        Integer msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindLong(3, msgType);
        }
        // Bound without a check because a primitive int cannot be null, and the NOT NULL column
        // needs a value on every insert.
        stmt.bindLong(4, entity.getIsRead());
 
        String extraValue = entity.getExtraValue();
        if (extraValue != null) {
            stmt.bindString(5, extraValue);
        }
 
        String pid = entity.getPid();
        if (pid != null) {
            stmt.bindString(6, pid);
        }
 
        String msgDateTime = entity.getMsgDateTime();
        if (msgDateTime != null) {
            stmt.bindString(7, msgDateTime);
        }
 
        String msgTitle = entity.getMsgTitle();
        if (msgTitle != null) {
            stmt.bindString(8, msgTitle);
        }
 
        String msgContent = entity.getMsgContent();
        if (msgContent != null) {
            stmt.bindString(9, msgContent);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public MessageInfo readEntity(Cursor cursor, int offset) {
        MessageInfo entity = new MessageInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MessageInfo entity, int offset) {
        // Each nullable field checks isNull first, so NULL stays null instead of becoming 0
        // through getLong or getInt.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsgId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMsgType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        // No isNull check is needed here: the column is NOT NULL and setIsRead takes a primitive
        // int.
        entity.setIsRead(cursor.getInt(offset + 3));
        entity.setExtraValue(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMsgDateTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMsgTitle(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMsgContent(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MessageInfo entity, long rowId) {
        // Stores the row id SQLite generated so that getKey returns it for later updates and
        // deletes.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(MessageInfo entity) {
        // A null entity gives a null key rather than a NullPointerException.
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
