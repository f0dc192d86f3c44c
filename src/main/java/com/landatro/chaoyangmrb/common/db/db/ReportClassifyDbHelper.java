/*
 * Stores one row per report path in a SQLite table, pairing the path with a report type code and
 * name and a report class code and name. The default constructor opens "reportClassify.db" at
 * version 1, and the other opens a name and version the caller chooses. The table is created on
 * first open and rebuilt on upgrade. insert and updateByPath fill one shared ContentValues
 * instance. The select methods return cursors that the caller owns and must close.
 */
package com.landatro.chaoyangmrb.common.db.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 报告单分类数据库
 */
public class ReportClassifyDbHelper extends SQLiteOpenHelper {

    /**
     * Reused by insert and updateByPath, and each call clears it first, so columns left over from
     * the previous write never leak into the next one.
     */
    private ContentValues contentValues;

    public static final String DATABASE_NAME = "reportClassify.db";
    public static final String TABLE_NAME ="reportClassify";
    public static final int DATABASE_VERSION = 1;

    public ReportClassifyDbHelper( Context context){
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
        contentValues = new ContentValues();
    }
    public ReportClassifyDbHelper( Context context,String name, SQLiteDatabase.CursorFactory factory,int version){
        super(context,name,factory,version);
        contentValues = new ContentValues();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Every report column is unconstrained text that may hold null, and path has no unique
        // constraint.
        String sql = "create table if not exists "+TABLE_NAME+" ("+PRIMART_ID+" integer primary key autoincrement," +
                ""+PATH+" text,"+REPORTTYPE+" text,"+REPORTTYPENAME+" text,"+REPORTCLASS+" text," +
                ""+REPORTCLASSNAME+" text "+")";
        sqLiteDatabase.execSQL(sql);
    }

    /**
     * 查询所有
     * @return
     */
    public Cursor select(){
        SQLiteDatabase db = this.getReadableDatabase();
        // Returns every row and column with no ordering; an empty table gives an empty cursor, not
        // null.
        return db.query(TABLE_NAME,null,null,null,null,null,null);
    }

    /**
     * 根据path查询
     * @param path
     * @return
     */
    public Cursor selectByPath(String path){
        SQLiteDatabase db = getReadableDatabase();
        String where = PATH + " = ?";
        String[] whereValues = {path};
        // Matches every row whose path equals the argument, so all rows inserted under one path
        // come back.
        return db.query(TABLE_NAME,null,where,whereValues,
                null,null,null);
    }

    public static final String PRIMART_ID = "_id";
    public static final String PATH = "path";
    public static final String REPORTTYPE = "reportType";
    public static final String REPORTTYPENAME = "reportTypeName";
    public static final String REPORTCLASS = "reportClass";
    public static final String REPORTCLASSNAME = "reportClassName";

    /***
     * 插入数据
     * @param path
     * @param reportType
     * @param reportTypeName
     * @param reportClass
     * @param reportClassName
     * @return
     */
    public long insert(String path,String reportType,String reportTypeName,String reportClass,String reportClassName){
        SQLiteDatabase db=this.getWritableDatabase();
        contentValues.clear();
        contentValues.put(PATH,path);
        contentValues.put(REPORTTYPE,reportType);
        contentValues.put(REPORTTYPENAME,reportTypeName);
        contentValues.put(REPORTCLASS,reportClass);
        contentValues.put(REPORTCLASSNAME,reportClassName);
        // Returns the new row id, or -1 if SQLite rejects the row; inserting an existing path adds
        // a second row instead of replacing the first.
        return db.insert(TABLE_NAME,"",contentValues);
    }

    /**
     * 根据path删除数据
     * @param path
     */
    public void deleteByPath(String path){
        SQLiteDatabase db = getWritableDatabase();
        String where = PATH + " = ?";
        String[] whereValues = {path};
        // Removes all rows with that path; a path with no rows changes nothing.
        db.delete(TABLE_NAME,where,whereValues);
    }

    public void updateByPath(String path,String reportType,String reportTypeName,String reportClass,String reportClassName){
        SQLiteDatabase db = getWritableDatabase();
        String where = PATH + " = ?";
        String[] whereValues = {path};
        contentValues.clear();
        contentValues.put(REPORTTYPE,reportType);
        contentValues.put(REPORTTYPENAME,reportTypeName);
        contentValues.put(REPORTCLASS,reportClass);
        contentValues.put(REPORTCLASSNAME,reportClassName);
        // Rewrites only the four report columns; path and _id stay as they are, and if no row has
        // the path, nothing is inserted.
        db.update(TABLE_NAME,contentValues,where,whereValues);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        String sql = "drop table if exists "+TABLE_NAME;
        // Any version increase discards every stored row before the empty table is recreated.
        sqLiteDatabase.execSQL(sql);
        onCreate(sqLiteDatabase);
    }
}
