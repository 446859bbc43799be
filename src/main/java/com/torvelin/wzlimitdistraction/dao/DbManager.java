/*
 * Defines the two-table SQLite schema, user_apps for per-app limits and user_profile for profiles,
 * and the column-name constants that both DAOs use to read and write it. SQLiteOpenHelper calls
 * onCreate when the database file is first made and onUpgrade when the stored version is lower
 * than DATABASE_VERSION.
 */
package com.torvelin.wzlimitdistraction.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbManager extends SQLiteOpenHelper {
    /**
     * Raising this number makes onUpgrade run on devices that already have a database, which drops
     * both tables along with their data.
     */
    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "distraction.db";


    public static final String TABLE_NAME = "user_apps";
    public static final String COLUMN_PKG = "app";
    public static final String COLUMN_NAME2 = "app_name";
    public static final String COLUMN_START = "start_duration";
    public static final String COLUMN_ACTIVE = "active_duration";
    public static final String COLUMN_PROFILE = "profile_id";
    /**
     * Has the same string as COLUMN_START_TIME; the two constants are interchangeable in queries.
     */
    public static final String COLUMN_STARTDATE = "start_time";


    public static final String TABLE_NAME2 = "user_profile";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_START_TIME = "start_time";
    public static final String COLUMN_END_TIME = "end_time";
    public static final String COLUMN_BLOCKED_DAYS = "blocked_days";
    public static final String COLUMN_QUOTE = "moti_quote";
    public static final String COLUMN_PROSTATUS = "pro_status";


    /**
     * user_apps has no primary key or unique constraint, so the same package can appear in several
     * rows, one for each profile_id.
     */
    private static final String SQL_CREATE_ENTRIES = "CREATE TABLE "+ TABLE_NAME +" ("+COLUMN_PKG+" TEXT,"+COLUMN_NAME2+" TEXT,"+COLUMN_START+" INTEGER,"+COLUMN_STARTDATE+" TEXT,"+ COLUMN_ACTIVE +" INTEGER,"+ COLUMN_PROFILE +" INTEGER);";

    /**
     * AUTOINCREMENT gives each new profile a fresh id, the value that ProfileDao.save returns.
     */
    private static final String SQL_CREATE_ENTRIES2 = "CREATE TABLE "+ TABLE_NAME2 +" ("+ COLUMN_ID +" INTEGER PRIMARY KEY AUTOINCREMENT ,"+ COLUMN_NAME +" TEXT,"+ COLUMN_START_TIME +" TEXT,"+ COLUMN_END_TIME +" TEXT,"+ COLUMN_BLOCKED_DAYS +" TEXT,"+ COLUMN_QUOTE +" TEXT, "+ COLUMN_PROSTATUS +" INTEGER);";

    private static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + TABLE_NAME;
    private static final String SQL_DELETE_ENTRIES2 = "DROP TABLE IF EXISTS " + TABLE_NAME2;

    public DbManager(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(SQL_CREATE_ENTRIES);
        // Both tables are created on first open.
        sqLiteDatabase.execSQL(SQL_CREATE_ENTRIES2);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        System.out.println("v "+ oldVersion + " e "+ newVersion);
        sqLiteDatabase.execSQL(SQL_DELETE_ENTRIES);
        sqLiteDatabase.execSQL(SQL_DELETE_ENTRIES2);

        onCreate(sqLiteDatabase);
    }

}
