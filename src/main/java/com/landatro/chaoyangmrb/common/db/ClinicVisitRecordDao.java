/*
 * Maps ClinicVisitRecord objects to rows of the MCR_CLINIC_VISIT_RECORD SQLite table for
 * greenDAO's AbstractDao. Properties fixes each field's ordinal and column name, and createTable
 * lays out the columns in that same order. bindValues writes each field to statement slot ordinal
 * + 1, and readEntity reads it from cursor column offset + ordinal, so all four must change
 * together. An insert may leave id null so SQLite assigns it; updateKeyAfterInsert then copies the
 * new row id back into the entity, and getKey reads it for later updates and deletes.
 */
package com.landatro.chaoyangmrb.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.landatro.chaoyangmrb.mr.vo.ClinicVisitRecord;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "MCR_CLINIC_VISIT_RECORD".
*/
public class ClinicVisitRecordDao extends AbstractDao<ClinicVisitRecord, Long> {

    /**
     * The quoted table name in the SQL strings below is written out separately and must match this
     * constant.
     */
    public static final String TABLENAME = "MCR_CLINIC_VISIT_RECORD";

    /**
     * Properties of entity ClinicVisitRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, mapped to the _id column; ordinals 1 to 16 must match the
         * column order in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property VisitId = new Property(1, String.class, "visitId", false, "VISIT_ID");
        public final static Property VisitRecordId = new Property(2, String.class, "visitRecordId", false, "VISIT_RECORD_ID");
        public final static Property VisitType = new Property(3, String.class, "visitType", false, "VISIT_TYPE");
        public final static Property VisitDept = new Property(4, String.class, "visitDept", false, "VISIT_DEPT");
        public final static Property HospitalName = new Property(5, String.class, "hospitalName", false, "HOSPITAL_NAME");
        public final static Property HospitalNo = new Property(6, String.class, "hospitalNo", false, "HOSPITAL_NO");
        public final static Property PatientId = new Property(7, String.class, "patientId", false, "PATIENT_ID");
        /**
         * This is the only non-key INTEGER column; all other non-key properties are TEXT,
         * including the start and end date-times, which are kept as strings.
         */
        public final static Property DataResoure = new Property(8, Integer.class, "dataResoure", false, "DATA_RESOURE");
        public final static Property StartDateTime = new Property(9, String.class, "startDateTime", false, "START_DATE_TIME");
        public final static Property EndDateTime = new Property(10, String.class, "endDateTime", false, "END_DATE_TIME");
        public final static Property Diagnosis = new Property(11, String.class, "diagnosis", false, "DIAGNOSIS");
        public final static Property Icons = new Property(12, String.class, "icons", false, "ICONS");
        public final static Property DoctorName = new Property(13, String.class, "doctorName", false, "DOCTOR_NAME");
        public final static Property EduationTitle = new Property(14, String.class, "eduationTitle", false, "EDUATION_TITLE");
        public final static Property Relationship = new Property(15, String.class, "relationship", false, "RELATIONSHIP");
        public final static Property NextOfKen = new Property(16, String.class, "nextOfKen", false, "NEXT_OF_KEN");
    }

    /**
     * This constructor takes no session; the one below also passes a DaoSession to AbstractDao.
     */
    public ClinicVisitRecordDao(DaoConfig config) {
        super(config);
    }

    public ClinicVisitRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // a database that already has the table does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from reusing the row id of a deleted row. No column other
        // than _id has a NOT NULL constraint, so any field may be stored as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"MCR_CLINIC_VISIT_RECORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"VISIT_ID\" TEXT," + // 1: visitId
                "\"VISIT_RECORD_ID\" TEXT," + // 2: visitRecordId
                "\"VISIT_TYPE\" TEXT," + // 3: visitType
                "\"VISIT_DEPT\" TEXT," + // 4: visitDept
                "\"HOSPITAL_NAME\" TEXT," + // 5: hospitalName
                "\"HOSPITAL_NO\" TEXT," + // 6: hospitalNo
                "\"PATIENT_ID\" TEXT," + // 7: patientId
                "\"DATA_RESOURE\" INTEGER," + // 8: dataResoure
                "\"START_DATE_TIME\" TEXT," + // 9: startDateTime
                "\"END_DATE_TIME\" TEXT," + // 10: endDateTime
                "\"DIAGNOSIS\" TEXT," + // 11: diagnosis
                "\"ICONS\" TEXT," + // 12: icons
                "\"DOCTOR_NAME\" TEXT," + // 13: doctorName
                "\"EDUATION_TITLE\" TEXT," + // 14: eduationTitle
                "\"RELATIONSHIP\" TEXT," + // 15: relationship
                "\"NEXT_OF_KEN\" TEXT);"); // 16: nextOfKen
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent raises an SQL error; with true it
        // does nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MCR_CLINIC_VISIT_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ClinicVisitRecord entity) {
        // The statement is reused across entities, so old bindings are cleared first. Any field
        // left unbound below then goes in as NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        // Slot numbers are ordinal + 1 because SQLite bind indexes start at 1; for example
        // visitDept, ordinal 4, binds at slot 5. A null id leaves slot 1 NULL, so the
        // AUTOINCREMENT key is generated on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String visitId = entity.getVisitId();
        if (visitId != null) {
            stmt.bindString(2, visitId);
        }
 
        String visitRecordId = entity.getVisitRecordId();
        if (visitRecordId != null) {
            stmt.bindString(3, visitRecordId);
        }
 
        String visitType = entity.getVisitType();
        if (visitType != null) {
            stmt.bindString(4, visitType);
        }
 
        String visitDept = entity.getVisitDept();
        if (visitDept != null) {
            stmt.bindString(5, visitDept);
        }
 
        String hospitalName = entity.getHospitalName();
        if (hospitalName != null) {
            stmt.bindString(6, hospitalName);
        }
 
        String hospitalNo = entity.getHospitalNo();
        if (hospitalNo != null) {
            stmt.bindString(7, hospitalNo);
        }
 
        String patientId = entity.getPatientId();
        if (patientId != null) {
            stmt.bindString(8, patientId);
        }
 
        // The Integer is widened to long for bindLong and comes back through getInt in readEntity.
        Integer dataResoure = entity.getDataResoure();
        if (dataResoure != null) {
            stmt.bindLong(9, dataResoure);
        }
 
        String startDateTime = entity.getStartDateTime();
        if (startDateTime != null) {
            stmt.bindString(10, startDateTime);
        }
 
        String endDateTime = entity.getEndDateTime();
        if (endDateTime != null) {
            stmt.bindString(11, endDateTime);
        }
 
        String diagnosis = entity.getDiagnosis();
        if (diagnosis != null) {
            stmt.bindString(12, diagnosis);
        }
 
        String icons = entity.getIcons();
        if (icons != null) {
            stmt.bindString(13, icons);
        }
 
        String doctorName = entity.getDoctorName();
        if (doctorName != null) {
            stmt.bindString(14, doctorName);
        }
 
        String eduationTitle = entity.getEduationTitle();
        if (eduationTitle != null) {
            stmt.bindString(15, eduationTitle);
        }
 
        String relationship = entity.getRelationship();
        if (relationship != null) {
            stmt.bindString(16, relationship);
        }
 
        String nextOfKen = entity.getNextOfKen();
        if (nextOfKen != null) {
            stmt.bindString(17, nextOfKen);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, at offset + 0. A NULL _id yields null
        // rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public ClinicVisitRecord readEntity(Cursor cursor, int offset) {
        // Builds an empty entity and fills it through the overload below, so the column mapping
        // lives in one place.
        ClinicVisitRecord entity = new ClinicVisitRecord();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ClinicVisitRecord entity, int offset) {
        // offset is the cursor index of this entity's first column; with offset 0, for example,
        // doctorName (ordinal 13) comes from column 13. Each field checks isNull first, so NULL
        // stays null instead of becoming 0 through getLong or getInt.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVisitId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVisitRecordId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVisitType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setVisitDept(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setHospitalName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setHospitalNo(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPatientId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDataResoure(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setStartDateTime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setEndDateTime(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDiagnosis(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setIcons(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDoctorName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setEduationTitle(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setRelationship(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setNextOfKen(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ClinicVisitRecord entity, long rowId) {
        // rowId is the value SQLite assigned on insert. Storing it on the entity makes a later
        // update or delete through getKey hit the same row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ClinicVisitRecord entity) {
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
