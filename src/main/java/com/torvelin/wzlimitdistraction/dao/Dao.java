/*
 * Reads and writes the user_apps table and reads the user_profile table through a DbManager it
 * builds from the given context. The profile_id column splits app rows into two groups: rows with
 * 0 (or, in read, below 0) and rows tied to a profile with an id of 1 or more. Each query method
 * maps every matching row into a new UserApps or Profile by column name. It returns an empty list,
 * never null, when nothing matches. Only saveApp uses the UserApps form passed to the constructor;
 * the other methods take their keys as arguments.
 */
package com.torvelin.wzlimitdistraction.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvelin.wzlimitdistraction.model.Profile;
import com.torvelin.wzlimitdistraction.model.UserApps;

import java.util.ArrayList;

public class Dao {
    /**
     * Each Dao opens its own helper, and the methods that close it let the next call reopen it
     * through getWritableDatabase or getReadableDatabase.
     */
    DbManager db;
    Context context;
    /**
     * Only saveApp reads this form, so a Dao built just for reads or deletes can be given any
     * value here.
     */
    UserApps form;


    public  Dao(Context context, UserApps form){
        this.form = form;
        this.context = context;
        db = new DbManager(context);
    }

    /**
     * Inserts one user_apps row built from the form and closes the helper afterwards.
     */
    public void saveApp(){
        SQLiteDatabase database = db.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DbManager.COLUMN_NAME2, form.getName());
        values.put(DbManager.COLUMN_PKG, form.getPkg());
        values.put(DbManager.COLUMN_START, form.getStartDuration());
        values.put(DbManager.COLUMN_ACTIVE, form.getActiveDuration());
        // A profile id of 0 puts the row in the group read by readAll and read. An id of 1 or more
        // puts it in the group read by readAllP and readProfileApp.
        values.put(DbManager.COLUMN_PROFILE, form.getProfileID());
        // COLUMN_START_TIME and COLUMN_STARTDATE are both the string start_time, so this value
        // lands in the user_apps start_time column that the readers load through COLUMN_STARTDATE.
        values.put(DbManager.COLUMN_START_TIME, form.getStartTime());

        // insert returns the new row id, or -1 when the insert fails; the value is only printed.
        long id = database.insert(DbManager.TABLE_NAME,null,values);
        System.out.println("Inser ID: "+ id);
        db.close();
    }

    /**
     * Lists every app row whose profile_id equals id. The int is passed as a string argument, and
     * SQLite matches it to the INTEGER column, so an id of 3 finds rows stored with 3.
     */
    public ArrayList<UserApps> readAppsByProfileId(int id){
        ArrayList<UserApps> apps = new ArrayList<UserApps>();
        SQLiteDatabase database = db.getReadableDatabase();

        String[] selectString = new String[]{
           DbManager.COLUMN_PKG,
           DbManager.COLUMN_NAME2,
           DbManager.COLUMN_START,
           DbManager.COLUMN_ACTIVE,
           DbManager.COLUMN_STARTDATE,
           DbManager.COLUMN_PROFILE
        };

        Cursor cursor = database.query(DbManager.TABLE_NAME,selectString,DbManager.COLUMN_PROFILE+" =?", new String[]{String.valueOf(id)},null,null,null);

        // The do/while runs only after moveToFirst succeeds, so an empty cursor adds nothing and
        // the list stays empty.
        if (cursor.moveToFirst()){
            do {
                UserApps userApps = new UserApps();
                userApps.setPkg(cursor.getString(cursor.getColumnIndex(DbManager.COLUMN_PKG)));
                userApps.setName(cursor.getString(cursor.getColumnIndex(DbManager.COLUMN_NAME2)));
                userApps.setStartDuration(cursor.getInt(cursor.getColumnIndex(DbManager.COLUMN_START)));
                userApps.setActiveDuration(cursor.getInt(cursor.getColumnIndex(DbManager.COLUMN_ACTIVE)));
                userApps.setProfileID(cursor.getInt(cursor.getColumnIndex(DbManager.COLUMN_PROFILE)));
                userApps.setStartTime(cursor.getString(cursor.getColumnIndex(DbManager.COLUMN_STARTDATE)));

                apps.add(userApps);

            }while (cursor.moveToNext());
        }

        cursor.close();

        database.close();
        return apps;
    }

    /**
     * Returns the rows for package key whose profile_id is 0 or below, so for key "x" a row ("x",
     * profile 0) is returned but ("x", profile 2) is not.
     */
    public ArrayList<UserApps> read(final String key){
        ArrayList<UserApps> apps = new ArrayList<UserApps>();
        SQLiteDatabase database = db.getReadableDatabase();

        if(database.isOpen()){
            String[] selectString = new String[]{
                    DbManager.COLUMN_PKG,
                    DbManager.COLUMN_NAME2,
                    DbManager.COLUMN_START,
                    DbManager.COLUMN_ACTIVE,
                    DbManager.COLUMN_STARTDATE,
                    DbManager.COLUMN_PROFILE
            };

            // Both conditions must hold. The 0 is bound as a string and compared against the
            // INTEGER profile_id column.
            Cursor cursor = database.query(DbManager.TABLE_NAME,selectString,DbManager.COLUMN_PKG+" =? and "+ DbManager.COLUMN_PROFILE+" <=?", new String[]{ key,String.valueOf(0)},null,null,null);
            if (cursor.getCount()>0 && cursor!=null){
                if (cursor.moveToFirst()){
                    do {
                        UserApps userApp = new UserApps();
                        userApp.setPkg(cursor.getString(cursor.getColumnIndex(DbManager.COLUMN_PKG)));
                        userApp.setName(cursor.getString(cursor.getColumnIndex(DbManager.COLUMN_NAME2)));
                        userApp.setStartDuration(cursor.getInt(cursor.getColumnIndex(DbManager.COLUMN_START)));
                        userApp.setActiveDuration(cursor.getInt(cursor.getColumnIndex(DbManager.COLUMN_ACTIVE)));
                        userApp.setProfileID(cursor.getInt(cursor.getColumnIndex(DbManager.COLUMN_PROFILE)));
                        userApp.setStartTime(cursor.getString(cursor.getColumnIndex(DbManager.COLUMN_STARTDATE)));

                        apps.add(userApp);

                    }while (cursor.moveToNext());
                }
            }
            // Only the cursor is closed here; the database stays open.
            cursor.close();

        }

        return apps;
    }

    /**
     * The counterpart of read: it returns the rows for package key whose profile_id is 1 or more,
     * which are the rows that deleteProfileApp removes.
     */
    public ArrayList<UserApps> readProfileApp(final String key){
        ArrayList<UserApps> apps = new ArrayList<UserApps>();
        SQLiteDatabase database = db.getReadableDatabase();

            Cursor cursor = database.query(DbManager.TABLE_NAME,new String[]{
                    DbManager.COLUMN_PKG,
                    DbManager.COLUMN_NAME2,
                    DbManager.COLUMN_START,
                    DbManager.COLUMN_ACTIVE,
                    DbManager.COLUMN_STARTDATE,
                    DbManager.COLUMN_PROFILE
            },DbManager.COLUMN_PKG+" =? and "+ DbManager.COLUMN_PROFILE+" >=?",new String[]{ key, String.valueOf(1) },null,null,null );

            if (cursor.moveToFirst()){
                do {
                    UserApps userApp = new UserApps();
                    userApp.setPkg(cursor.getString(cursor.getColumnIndex(DbManager.COLUMN_PKG)));
                    userApp.setName(cursor.getString(cursor.getColumnIndex(DbManager.COLUMN_NAME2)));
                    userApp.setStartDuration(cursor.getInt(cursor.getColumnIndex(DbManager.COLUMN_START)));
                    userApp.setActiveDuration(cursor.getInt(cursor.getColumnIndex(DbManager.COLUMN_ACTIVE)));
                    userApp.setProfileID(cursor.getInt(cursor.getColumnIndex(DbManager.COLUMN_PROFILE)));
                    userApp.setStartTime(cursor.getString(cursor.getColumnIndex(DbManager.COLUMN_STARTDATE)));

                    apps.add(userApp);

                }while (cursor.moveToNext());
            }
            cursor.close();

        return apps;
    }

    /**
     * Runs the same query and mapping as readAppsByProfileId: all rows whose profile_id equals id,
     * with the database closed afterwards.
     */
    public ArrayList<UserApps> readAppsByProfile(int id){
        ArrayList<UserApps> apps = new ArrayList<UserApps>();
        SQLiteDatabase database = db.getReadableDatabase();

        String[] selectString = new String[]{
                DbManager.COLUMN_PKG,
                DbManager.COLUMN_NAME2,
                DbManager.COLUMN_START,
                DbManager.COLUMN_ACTIVE,
                DbManager.COLUMN_STARTDATE,
                DbManager.COLUMN_PROFILE
        };

        Cursor cursor = database.query(DbManager.TABLE_NAME,selectString,DbManager.COLUMN_PROFILE+" =?", new String[]{String.valueOf(id)},null,null,null);

        if (cursor.moveToFirst()){
            do {
                UserApps userApps = new UserApps();
                userApps.setPkg(cursor.getString(cursor.getColumnIndex(DbManager.COLUMN_PKG)));
                userApps.setName(cursor.getString(cursor.getColumnIndex(DbManager.COLUMN_NAME2)));
                userApps.setStartDuration(cursor.getInt(cursor.getColumnIndex(DbManager.COLUMN_START)));
                userApps.setActiveDuration(cursor.getInt(cursor.getColumnIndex(DbManager.COLUMN_ACTIVE)));
                userApps.setProfileID(cursor.getInt(cursor.getColumnIndex(DbManager.COLUMN_PROFILE)));
                userApps.setStartTime(cursor.getString(cursor.getColumnIndex(DbManager.COLUMN_STARTDATE)));

                apps.add(userApps);

            }while (cursor.moveToNext());
        }

        cursor.close();

        database.close();

        return apps;
    }

    /**
     * Returns the user_profile row with this id only while its pro_status is 0, so after
     * ProfileDao.disable sets another status the list comes back empty. Since id is the primary
     * key, the list holds at most one element.
     */
    public ArrayList<Profile> readProfile(int id){
        ArrayList<Profile> data = new ArrayList<Profile>();
        SQLiteDatabase database = db.getReadableDatabase();

        Cursor cursor = database.query(DbManager.TABLE_NAME2,new String[]{
                DbManager.COLUMN_ID,
                DbManager.COLUMN_NAME,
                DbManager.COLUMN_START_TIME,
                DbManager.COLUMN_END_TIME,
                DbManager.COLUMN_BLOCKED_DAYS,
                DbManager.COLUMN_QUOTE,
                DbManager.COLUMN_PROSTATUS
        },DbManager.COLUMN_ID+" =? and "+DbManager.COLUMN_PROSTATUS+" =?",new String[]{ String.valueOf(id),String.valueOf(0)},null,null,null );

        if (cursor.moveToFirst()){
            do {
                Profile profile = new Profile();
                profile.setId(cursor.getInt(cursor.getColumnIndex(DbManager.COLUMN_ID)));
                profile.setName(cursor.getString(cursor.getColumnIndex(DbManager.COLUMN_NAME)));
                profile.setStartTime(cursor.getString(cursor.getColumnIndex(DbManager.COLUMN_START_TIME)));
                profile.setEndTime(cursor.getString(cursor.getColumnIndex(DbManager.COLUMN_END_TIME)));
                profile.setBlocked_days(cursor.getString(cursor.getColumnIndex(DbManager.COLUMN_BLOCKED_DAYS)));
                profile.setMoti_quote(cursor.getString(cursor.getColumnIndex(DbManager.COLUMN_QUOTE)));
                profile.setPstatus(cursor.getInt(cursor.getColumnIndex(DbManager.COLUMN_PROSTATUS)));

                data.add(profile);

            }while (cursor.moveToNext());
        }

        cursor.close();

        database.close();

        return data;
    }

    /**
     * Loads every app row with profile_id exactly 0, the rows that belong to no profile.
     */
    public ArrayList<UserApps> readAll(){
        ArrayList<UserApps> userApps = new ArrayList<UserApps>();
        SQLiteDatabase database = db.getReadableDatabase();

        String[] cols = new String[]{
                DbManager.COLUMN_PKG,
                DbManager.COLUMN_NAME2,
                DbManager.COLUMN_START,
                DbManager.COLUMN_ACTIVE,
                DbManager.COLUMN_STARTDATE,
                DbManager.COLUMN_PROFILE
        };

        Cursor cursor = database.query(DbManager.TABLE_NAME,cols,DbManager.COLUMN_PROFILE+" =?",new String []{String.valueOf(0)} , null  ,null , null  );
        if (cursor.moveToFirst()){
            do{
                UserApps userApp = new UserApps();
                userApp.setPkg(cursor.getString(cursor.getColumnIndex(DbManager.COLUMN_PKG)));
                userApp.setName(cursor.getString(cursor.getColumnIndex(DbManager.COLUMN_NAME2)));
                userApp.setStartDuration(cursor.getInt(cursor.getColumnIndex(DbManager.COLUMN_START)));
                userApp.setActiveDuration(cursor.getInt(cursor.getColumnIndex(DbManager.COLUMN_ACTIVE)));
                userApp.setProfileID(cursor.getInt(cursor.getColumnIndex(DbManager.COLUMN_PROFILE)));
                userApp.setStartTime(cursor.getString(cursor.getColumnIndex(DbManager.COLUMN_STARTDATE)));

                userApps.add(userApp);

            }while (cursor.moveToNext());
        }

        cursor.close();
        database.close();

        return userApps;
    }

    /**
     * Loads every app row with profile_id above 0, the complement of readAll for non-negative ids.
     */
    public ArrayList<UserApps> readAllP(){
        ArrayList<UserApps> userApps = new ArrayList<UserApps>();
        SQLiteDatabase database = db.getReadableDatabase();

        String[] cols = new String[]{
                DbManager.COLUMN_PKG,
                DbManager.COLUMN_NAME2,
                DbManager.COLUMN_START,
                DbManager.COLUMN_ACTIVE,
                DbManager.COLUMN_STARTDATE,
                DbManager.COLUMN_PROFILE
        };

        Cursor cursor = database.query(DbManager.TABLE_NAME,cols,DbManager.COLUMN_PROFILE+" > ?",new String []{String.valueOf(0)} , null  ,null , null  );
        if (cursor.moveToFirst()){
            do{
                UserApps userApp = new UserApps();
                userApp.setPkg(cursor.getString(cursor.getColumnIndex(DbManager.COLUMN_PKG)));
                userApp.setName(cursor.getString(cursor.getColumnIndex(DbManager.COLUMN_NAME2)));
                userApp.setStartDuration(cursor.getInt(cursor.getColumnIndex(DbManager.COLUMN_START)));
                userApp.setActiveDuration(cursor.getInt(cursor.getColumnIndex(DbManager.COLUMN_ACTIVE)));
                userApp.setProfileID(cursor.getInt(cursor.getColumnIndex(DbManager.COLUMN_PROFILE)));
                userApp.setStartTime(cursor.getString(cursor.getColumnIndex(DbManager.COLUMN_STARTDATE)));

                userApps.add(userApp);

            }while (cursor.moveToNext());
        }

        cursor.close();
        database.close();

        return userApps;
    }



    /**
     * Sets active_duration for every row with this package, whatever its profile_id, so a package
     * listed both alone and in a profile gets the same value in each row.
     */
    public void update(final String key,int active_time){
        SQLiteDatabase database = db.getWritableDatabase();

        ContentValues values = new ContentValues();

        String where = DbManager.COLUMN_PKG + " = ?";

        values.put(DbManager.COLUMN_ACTIVE, active_time);
        // update returns the number of rows changed, not a row id; 0 means no row had this
        // package.
        long id = database.update(DbManager.TABLE_NAME,values,where,new String[]{ key });
        System.out.println("Update ID: "+ id);


    }

    /**
     * Removes all rows for the package across every profile_id group.
     */
    public void deleteApp(final String key){
        String where = DbManager.COLUMN_PKG + " = ?";
        long d = db.getWritableDatabase().delete(DbManager.TABLE_NAME,where,new String[]{ key });
        System.out.println("Delete ID: "+d);
        db.close();

    }

    /**
     * Removes only the package's rows that belong to a profile (profile_id > 0) and keeps its
     * profile_id 0 row.
     */
    public void deleteProfileApp(final String key){
        String where = DbManager.COLUMN_PKG + " = ? and profile_id > 0";
        long d = db.getWritableDatabase().delete(DbManager.TABLE_NAME,where,new String[]{ key });
        // delete returns the number of rows removed, not an insert id.
        System.out.println("Inser ID: "+d);
        db.close();
    }

}
