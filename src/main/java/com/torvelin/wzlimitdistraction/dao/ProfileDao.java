/*
 * Writes and reads rows of the user_profile table for a Profile form, and removes the user_apps
 * rows tied to a profile id. save and update take their values from the form given at
 * construction. read, readById, disable, delete and deleteAppsByProfile work from arguments alone.
 * Each writing method closes the helper when it is done and returns the count or id that SQLite
 * reports.
 */
package com.torvelin.wzlimitdistraction.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvelin.wzlimitdistraction.model.Profile;

import java.util.ArrayList;

public class ProfileDao {
    DbManager db;
    Context context;
    Profile form;


    public  ProfileDao(Profile form, Context context){
        this.form = form;
        this.context = context;
        db = new DbManager(context);
    }

    /**
     * Returns the new row id that AUTOINCREMENT assigns, or -1 if the insert fails; this id can
     * then be stored as profile_id on user_apps rows.
     */
    public long save(){
        SQLiteDatabase database = db.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DbManager.COLUMN_NAME, form.getName());
        values.put(DbManager.COLUMN_START_TIME, form.getStartTime());
        values.put(DbManager.COLUMN_END_TIME, form.getEndTime());
        values.put(DbManager.COLUMN_BLOCKED_DAYS, form.getBlocked_days());
        values.put(DbManager.COLUMN_QUOTE, form.getMoti_quote());
        // A pstatus of 0 keeps the profile visible to Dao.readProfile.
        values.put(DbManager.COLUMN_PROSTATUS, form.getPstatus());

        long id = database.insert(DbManager.TABLE_NAME2,null,values);
        System.out.println("Inser ID: "+ id);

        db.close();

        return id;
    }

    /**
     * Unlike Dao.readProfile, this returns every profile whatever its pro_status, so disabled
     * profiles are listed too.
     */
    public ArrayList<Profile> read(){
        ArrayList<Profile> data = new ArrayList<Profile>();

        SQLiteDatabase database = db.getReadableDatabase();

        Cursor cursor = database.rawQuery("SELECT * FROM user_profile", null);
        if (cursor.moveToFirst()){
            do{

                Profile profile = new Profile();
                profile.setId(cursor.getInt(cursor.getColumnIndex(DbManager.COLUMN_ID)));
                profile.setName(cursor.getString(cursor.getColumnIndex(DbManager.COLUMN_NAME)));
                profile.setStartTime(cursor.getString(cursor.getColumnIndex(DbManager.COLUMN_START_TIME)));
                profile.setEndTime(cursor.getString(cursor.getColumnIndex(DbManager.COLUMN_END_TIME)));
                profile.setBlocked_days(cursor.getString(cursor.getColumnIndex(DbManager.COLUMN_BLOCKED_DAYS)));
                profile.setPstatus(cursor.getInt(cursor.getColumnIndex(DbManager.COLUMN_PROSTATUS)));
                profile.setMoti_quote(cursor.getString(cursor.getColumnIndex(DbManager.COLUMN_QUOTE)));

                data.add(profile);

            }while (cursor.moveToNext());
        }

        database.close();
        cursor.close();

        return data;
    }

    /**
     * Matches on id only and ignores pro_status, so it returns at most one profile, disabled or
     * not.
     */
    public ArrayList<Profile> readById(final int id){
        ArrayList<Profile> arrayList = new ArrayList<>();
        String selectQuery = "SELECT * FROM user_profile where id= '" + id +"'";
        SQLiteDatabase database = db.getReadableDatabase();

        Cursor cursor = database.rawQuery(selectQuery,null);

        if (cursor.moveToFirst()){
            do {
                Profile profile = new Profile();
                profile.setId(cursor.getInt(cursor.getColumnIndex(DbManager.COLUMN_ID)));
                profile.setName(cursor.getString(cursor.getColumnIndex(DbManager.COLUMN_NAME)));
                profile.setStartTime(cursor.getString(cursor.getColumnIndex(DbManager.COLUMN_START_TIME)));
                profile.setEndTime(cursor.getString(cursor.getColumnIndex(DbManager.COLUMN_END_TIME)));
                profile.setBlocked_days(cursor.getString(cursor.getColumnIndex(DbManager.COLUMN_BLOCKED_DAYS)));
                profile.setPstatus(cursor.getInt(cursor.getColumnIndex(DbManager.COLUMN_PROSTATUS)));
                profile.setMoti_quote(cursor.getString(cursor.getColumnIndex(DbManager.COLUMN_QUOTE)));

                arrayList.add(profile);

            }while (cursor.moveToNext());
        }

        database.close();
        cursor.close();
        return arrayList;
    }

    /**
     * Updates the row whose id equals form.getId() and returns the number of rows changed. It
     * returns 0 when no profile has that id.
     */
    public long update(){
        SQLiteDatabase database = db.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(DbManager.COLUMN_NAME,form.getName());
        values.put(DbManager.COLUMN_BLOCKED_DAYS,form.getBlocked_days());
        values.put(DbManager.COLUMN_START_TIME,form.getStartTime());
        // Here pro_status is taken from getDisable_profile, while save takes it from getPstatus.
        values.put(DbManager.COLUMN_PROSTATUS,form.getDisable_profile());

        values.put(DbManager.COLUMN_END_TIME,form.getEndTime());
        values.put(DbManager.COLUMN_QUOTE,form.getMoti_quote());

        String where = DbManager.COLUMN_ID + " = '"+ form.getId() +"'";

        long id = database.update(DbManager.TABLE_NAME2,values,where,null);
        System.out.println("Update ID: "+ id);
        db.close();
        return id;
    }

    /**
     * Sets pro_status to state for profile id and returns the number of rows changed. Any status
     * other than 0 hides the profile from Dao.readProfile.
     */
    public long disable(int id, int state){
        SQLiteDatabase database = db.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(DbManager.COLUMN_PROSTATUS,state);
        String where = DbManager.COLUMN_ID + " ="+ id ;
        long i = database.update(DbManager.TABLE_NAME2,values,where,null);
        System.out.println("Disable ID: "+ i);
        db.close();
        return i;
    }

    /**
     * Removes only the profile row. The user_apps rows with this profile_id stay until
     * deleteAppsByProfile is called with the same id.
     */
    public long delete(final int key){
        String where = DbManager.COLUMN_ID + " = '"+ key +"'";
        long d = db.getWritableDatabase().delete(DbManager.TABLE_NAME2,where,null);
        System.out.println("delete ID: "+d);
        db.close();
        return d;
    }

    /**
     * Removes every user_apps row whose profile_id equals key and returns how many were removed.
     */
    public long deleteAppsByProfile(final int key){
        String where = DbManager.COLUMN_PROFILE + " = '"+ key +"'";
        long d = db.getWritableDatabase().delete(DbManager.TABLE_NAME,where,null);
         db.close();
        return d;
    }

}
