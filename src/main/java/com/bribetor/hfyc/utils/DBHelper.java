/*
 * Opens the iflow.db SQLite database with one table of app download records holding per-thread
 * start, end and completed-size values plus URL, user, app, file path, state and size. The
 * constructor passes a fixed name and version 2 to the parent whatever arguments it gets, and a
 * version change drops and recreates the table. operateData and queryData run raw SQL and log
 * failures instead of throwing; insert, deleteById and updateById use ContentValues and match rows
 * on _id.
 */
package com.bribetor.hfyc.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "iflow.db";
    private static int DATABASE_VERSION = 2;
    public static final String DOWNLOAD_TABLE_NAME = "app_download_info";
    public static final String P_KEY = "_id";
    public static final String THREAD_ID = "thread_id";
    public static final String START_POS = "start_pos";
    public static final String END_POS = "end_pos";
    public static final String COMPELETE_SIZE = "compelete_size";
    public static final String URL = "url";
    public static final String USER_ID = "user_id";
    public static final String APP_ID = "app_id";
    public static final String APP_NAME = "app_name";
    public static final String APP_TYPE = "app_type";
    public static final String APP_DOWNLOAD_TIME = "app_download_time";
    public static final String APP_FILE_PATH = "app_file_path";
    public static final String STATE = "state";
    public static final String FILE_SIZE = "file_size";

    public DBHelper(Context context, String name,
                    SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns are declared in upper case (_ID, USER_ID) while the constants above are lower
        // case; SQLite treats column names case-insensitively, so "_id" and "user_id" still match.
        String sql = "create table " + DOWNLOAD_TABLE_NAME + "(_ID integer PRIMARY KEY AUTOINCREMENT, THREAD_ID integer, START_POS integer, "
                + "END_POS integer, COMPELETE_SIZE integer,URL char,USER_ID text,APP_ID text,APP_NAME text,APP_TYPE text,APP_DOWNLOAD_TIME text,"
                + "APP_FILE_PATH text, STATE integer,FILE_SIZE integer)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table whatever oldVersion and newVersion are, so every stored download row is
        // lost on upgrade.
        String sql = "drop table if exists " + DOWNLOAD_TABLE_NAME + "";
        db.execSQL(sql);
        onCreate(db);
    }
    
    public void operateData(String sql){

		try{
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL(sql);

		} catch(Exception ex) {
			Log.e("Database operateDataerror:", ex.getMessage());
		}
    }

    /**
     * Returns null when the query throws, so callers must check for null and close any cursor they
     * get.
     */
    public Cursor queryData(String sql){
    	Cursor cursor = null;
    	Log.d("sqlCursor", sql);

        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            Log.d("sqlCursor111", sql);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("queryDataerror", e.getMessage());
        }
    	
    	return cursor;
    }

    public synchronized void close() {
        super.close();
    }

    public long insert(String tableName, String user_id,  ContentValues cv) {

        long result = 0;

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery("select * from " +tableName + "  where user_id = ?" , new String[]{String.valueOf(user_id)});

        try{
                // SQLiteDatabase.insert returns the new row id or -1 on failure; result stays 0
                // only if an exception reaches the catch.
                result = db.insert(tableName, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // Closing the database here means the next getWritableDatabase call reopens it.
            db.close();
        }

        return result;
    }
    
    public void deleteById(String tableName,String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = P_KEY + " = ?";
		String[] wherevalues = {id};
		db.delete(tableName, where, wherevalues);
	}

    public void updateById(String tableName,int id, ContentValues cv) {
        SQLiteDatabase db = this.getWritableDatabase();
        String where = P_KEY + "= ?";
        // The int id becomes a string bind argument, e.g. 7 becomes "7" matched against _id.
        String[] wherevalues = { Integer.toString(id) };
        db.update(tableName, cv, where, wherevalues);
    }
}
