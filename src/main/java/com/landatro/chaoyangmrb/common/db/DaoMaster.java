/*
 * Defines the local SQLite schema as eight greenDAO tables. Static helpers create or drop all of
 * them, an open helper builds them when the database is first created, and a development helper
 * rebuilds them on any version change. A DaoMaster instance registers each DAO class against an
 * open database and hands out DaoSession objects that share that database and the DAO
 * configuration map.
 */
package com.landatro.chaoyangmrb.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.utils.CacheUtils;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
	/**
	 * Passed to both SQLiteOpenHelper and AbstractDaoMaster. Raising it makes onUpgrade run on
	 * existing installs, and with DevOpenHelper that deletes all stored rows.
	 */
	public static final int SCHEMA_VERSION = 6; //数据库版本

	/**
	 * The flag chooses whether each CREATE TABLE skips tables that already exist. onCreate passes
	 * false because the database is new.
	 */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		PatientDao.createTable(db, ifNotExists);
		ClinicVisitRecordDao.createTable(db, ifNotExists);
		DocIndexDao.createTable(db, ifNotExists);
		DictDao.createTable(db, ifNotExists);
		DiseaseDao.createTable(db, ifNotExists);
		DiagnosisDao.createTable(db, ifNotExists);
		HospitalInfoDao.createTable(db, ifNotExists);
		MessageInfoDao.createTable(db, ifNotExists);
	}

	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		PatientDao.dropTable(db, ifExists);
		ClinicVisitRecordDao.dropTable(db, ifExists);
		DocIndexDao.dropTable(db, ifExists);
		DictDao.dropTable(db, ifExists);
		DiseaseDao.dropTable(db, ifExists);
		DiagnosisDao.dropTable(db, ifExists);
		HospitalInfoDao.dropTable(db, ifExists);
		MessageInfoDao.dropTable(db, ifExists);
	}

	public static abstract class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
			createAllTables(db, false);
		}
	}

	/** Drops all tables on upgrade. */
	public static class DevOpenHelper extends OpenHelper {
		public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
			dropAllTables(db, true);
			// Cleared together with the tables so the stored dictionary update state does not
			// describe dictionary rows that were just dropped.
			CacheUtils.clearDictUpdateState(MainApplication.getContext());
			// Recreates every table, empty, at the new schema version.
			onCreate(db);
		}
	}

	public DaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		registerDaoClass(PatientDao.class);
		registerDaoClass(ClinicVisitRecordDao.class);
		registerDaoClass(DocIndexDao.class);
		registerDaoClass(DictDao.class);
		registerDaoClass(DiseaseDao.class);
		registerDaoClass(DiagnosisDao.class);
		registerDaoClass(HospitalInfoDao.class);
		registerDaoClass(MessageInfoDao.class);
	}

	@Override
	public DaoSession newSession() {
		// A default session uses Session identity scope, which caches loaded entities by key
		// within that session.
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	@Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
