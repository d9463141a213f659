/*
 * Defines the table names and schema that DataHelper reads and writes. SQLiteOpenHelper calls
 * onCreate when the database file is first made and onUpgrade when a newer version number is
 * passed in. Both run the same CREATE TABLE IF NOT EXISTS statements, so an upgrade adds tables
 * that are missing but leaves the columns of existing tables as they were.
 */
package com.callelia.cycliqplus2.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import timber.log.Timber;

public class SqliteHelper extends SQLiteOpenHelper {

    /**
     * These are package-private so DataHelper can import them statically and name the same tables.
     */
    static final String TB_VIDEO = "video";
    static final String TB_STRAVA = "strava";
    static final String TB_PAIRED_DEVICES = "new_paired_devices";
    private static final String PAIRED_DEVICES = "paired_devices";
    static final String TB_NOTIFICATION = "notification";
    private Context mContext;
    private static final String DEVICE_ADDRESS = "device_address";

    SqliteHelper(Context context, String DB_NAME, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DB_NAME, factory, version);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String create_tb_video = "CREATE TABLE IF NOT EXISTS " + TB_VIDEO +
                "(id integer primary key AUTOINCREMENT," +
                "name varchar," +
                "file_name varchar," +
                "duration integer," +
                "size integer," +
                "frame_rate float," +
                "resolution varchar," +
                "datetime integer," +
                "lock integer," +
                "type integer," +
                "in_sdcard varchar," +
                "sdcard_location varchar)";

        db.execSQL(create_tb_video);

        String create_tb_strava = "CREATE TABLE IF NOT EXISTS " + TB_STRAVA +
                "(video_id integer primary key," +
                "heartrate varchar," +
                "altitude varchar," +
                "cadence varchar," +
                "watts varchar," +
                "velocity_smooth varchar," +
                "grade_smooth varchar," +
                "latlng varchar," +
                "time varchar," +
                "start_time varchar," +
                "end_time varchar," +
                "map integer)";

        db.execSQL(create_tb_strava);

        String create_tb_paired_devices = "CREATE TABLE IF NOT EXISTS " + PAIRED_DEVICES +
                "(ID integer primary key," +
                "device_address varchar)";

        db.execSQL(create_tb_paired_devices);

        // Each row holds one device model serialized as JSON; DataHelper updates and deletes these
        // rows by their id.
        String create_tb_new_paired_devices = "CREATE TABLE IF NOT EXISTS " + TB_PAIRED_DEVICES +
                "(id integer primary key AUTOINCREMENT," +
                "device_model_json varchar)";
        db.execSQL(create_tb_new_paired_devices);

        String create_tb_notification = "CREATE TABLE IF NOT EXISTS " + TB_NOTIFICATION +
                "(id integer primary key AUTOINCREMENT," +
                "notification_id integer," +
                "type integer," +
                "title varchar," +
                "description varchar," +
                "link varchar," +
                "is_new integer" + ")";
        db.execSQL(create_tb_notification);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only creates missing tables; existing tables are left unchanged
        onCreate(db);
        Timber.d("onUpgrade " + oldVersion + " to " + newVersion);
    }

    public Context getContext() {
        return mContext;
    }

}
