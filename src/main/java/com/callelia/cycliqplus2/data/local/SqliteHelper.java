/*
 * Defines the SQLite schema for data kept on the device: video rows, per-video ride metric strings
 * keyed by video id, paired device JSON, notifications and Bluetooth firmware status. onCreate
 * builds six tables with CREATE TABLE IF NOT EXISTS, so running it against a database that already
 * holds some of them only adds the missing ones. onUpgrade reuses onCreate after deleting a
 * database file, and getContext supplies the Context the constructor stored for that delete. Most
 * column names come from the model classes' string constants, so renaming a constant changes the
 * schema that newly created databases get.
 */
package com.callelia.cycliqplus2.data.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.callelia.cycliqplus2.data.model.AvatarItem;
import com.callelia.cycliqplus2.data.model.BluetoothONModel;
import com.callelia.cycliqplus2.data.model.NotificationModel;
import com.callelia.cycliqplus2.data.model.PairedDeviceModel;

import timber.log.Timber;

public class SqliteHelper extends SQLiteOpenHelper {

    /**
     * Table names are package-visible so other classes in this package query by the same names
     * that onCreate creates.
     */
    static final String TB_VIDEO = "video";
    static final String TB_STRAVA = "strava";
    static final String TB_PAIRED_DEVICES = "new_paired_devices";
    static final String TB_NOTIFICATION = "notification";
    static final String TB_BLEON_STATUS = "bluetooth_on_status";

    /**
     * The older devices table name is private, so only onCreate here refers to it, while its
     * successor TB_PAIRED_DEVICES is package-visible.
     */
    private static final String PAIRED_DEVICES = "paired_devices";
    private static final String DEVICE_ADDRESS = "device_address";

    /**
     * Kept so that onUpgrade can call deleteDatabase through getContext.
     */
    private Context mContext;

    /**
     * The constructor is package-private, so only classes in this package can create the helper.
     * The name and version passed to SQLiteOpenHelper decide which file is opened and when
     * onUpgrade runs.
     */
    SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // SQLite treats varchar, integer and float as type affinities, so these columns do not
        // limit length or precision. AUTOINCREMENT keeps ids from being reused after rows are
        // deleted.
        String videoTableSql = "CREATE TABLE IF NOT EXISTS " + TB_VIDEO + "("
                + "id integer primary key AUTOINCREMENT," + "name varchar,"
                + "file_name varchar," + "duration integer," + "size integer,"
                + "frame_rate float," + "resolution varchar," + "datetime integer,"
                + "lock integer," + "type integer," + "in_sdcard varchar," + "sdcard_location varchar" +")";

        // video_id is a plain integer primary key without AUTOINCREMENT, so the caller supplies
        // the key and there is at most one row per video id. The metric streams are varchar,
        // matching AvatarItem's String fields, and map is an integer, matching its int mapData.
        String stravaTableSql = "CREATE TABLE IF NOT EXISTS " + TB_STRAVA + "("
                + AvatarItem.VIDEO_ID   +" integer primary key,"+
                AvatarItem.HEARTRATE   +" varchar,"+
                AvatarItem.ALTITUDE    +" varchar,"+
                AvatarItem.CADENCE     +" varchar,"+
                AvatarItem.WATTS       +" varchar,"+
                AvatarItem.VELOCITYSMOOTH +" varchar,"+
                AvatarItem.GRADESMOOTH +" varchar,"+
                AvatarItem.LATLNG      +" varchar,"+
                AvatarItem.TIME        +" varchar,"+
                AvatarItem.DATA_START_TIME     +" varchar,"+
                AvatarItem.DATA_END_TIME +" varchar,"+
                AvatarItem.MAP_DATA +" integer" +")";

        // The old devices table is still created alongside new_paired_devices, so a fresh database
        // has both tables.
        String devicesTableSql = "CREATE TABLE IF NOT EXISTS " + PAIRED_DEVICES + "("
                + "ID" + " integer primary key," + DEVICE_ADDRESS + " varchar" + ")";

        // Each paired device is a single JSON string, and the column names come from
        // PairedDeviceModel.
        String newDevicesTableSql = "CREATE TABLE IF NOT EXISTS " + TB_PAIRED_DEVICES + "("
                + PairedDeviceModel.ID + " integer primary key AUTOINCREMENT," + PairedDeviceModel.DEVICE_MODEL_JSON + " varchar" + ")";

        // is_new is stored as an integer. NotificationModel's constructor turns it into a boolean.
        String notificationTableSql = "CREATE TABLE IF NOT EXISTS " + TB_NOTIFICATION + "("
                + NotificationModel.ID + " integer primary key AUTOINCREMENT,"
                + NotificationModel.NOTIFICATION_ID + " integer,"
                + NotificationModel.TYPE + " integer,"
                + NotificationModel.TITLE + " varchar,"
                + NotificationModel.DESCRIPTION + " varchar,"
                + NotificationModel.LINK + " varchar,"
                + NotificationModel.IS_NEW + " integer,"
                + NotificationModel.IMAGE + " varchar" + ")";

        // is_latest and ble_on_status are stored as integers, the same way BluetoothONModel holds
        // them.
        String blsStatusModelTableSql = "CREATE TABLE IF NOT EXISTS " + TB_BLEON_STATUS + "("
                + BluetoothONModel.ID + " integer primary key AUTOINCREMENT,"
                + BluetoothONModel.FIRMWARE + " varchar,"
                + BluetoothONModel.MACADDRESS + " varchar,"
                + BluetoothONModel.ISLATESTFW + " integer,"
                + BluetoothONModel.BLEONSTATUS + " integer" + ")";


        // None of these tables references another, so the order of the create statements does not
        // matter.
        db.execSQL(videoTableSql);
        db.execSQL(stravaTableSql);
        db.execSQL(devicesTableSql);
        db.execSQL(newDevicesTableSql);
        db.execSQL(notificationTableSql);
        db.execSQL(blsStatusModelTableSql);
    }

    /**
     * Any version change deletes the file named "callelia.db" and every row in it. This only affects
     * this helper's own database if the helper was opened with that name. If the delete fails,
     * onCreate is skipped and the existing tables are left unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        boolean result = getContext().deleteDatabase("callelia.db");
        if(result){
            System.out.println("onUpgrade Database Deleted.... "+oldVersion + " "+newVersion);
            Timber.d("onUpgrade %d to %d", oldVersion, newVersion);
            onCreate(db);
        }else {
            System.out.println("onUpgrade Not Database Deleted.... "+oldVersion + " "+newVersion);
        }
    }

    public Context getContext(){
        return this.mContext;
    }
}
