/*
 * Stores the app's local data in one SQLite database, opened writable once in the constructor and
 * shared by the query methods through the db field. It works over five tables: recorded video
 * metadata, paired Bluetooth devices kept as Gson JSON, notifications, per-address Bluetooth
 * status rows, and Strava data paths keyed by video id and time window. Callers normally reach it
 * through getInstance, which builds a single instance on first use. The two upsert methods read
 * every row, match in Java, then update the match or insert a new row. Readers walk a cursor from
 * first row to after-last and close it, and exportDB copies the database file to external storage.
 */
package com.callelia.cycliqplus2.data.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.Toast;

import com.callelia.cycliqplus2.data.model.AvatarItem;
import com.callelia.cycliqplus2.data.model.BluetoothONModel;
import com.callelia.cycliqplus2.data.model.NotificationModel;
import com.callelia.cycliqplus2.data.model.PairedDeviceModel;
import com.callelia.cycliqplus2.data.model.VideoItem;
import com.callelia.cycliqplus2.ui.application.MainApplication;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.callelia.cycliqplus2.utils.TimeUtils;
import com.callelia.cycliqsdk.models.BluetoothDeviceModel;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class DataHelper {

    /**
     * The same name is used both to open the database and to build the file path in exportDB, so
     * the two must stay in step for the export to find the file.
     */
    private String DB_NAME = "callelia.db";
    /**
     * Lazily created shared instance returned by getInstance; it holds the application context,
     * which lives as long as the process.
     */
    private static DataHelper mHelper;
    private Context mContext;
    /**
     * Opened once in the constructor and reused by every query; nothing in this class closes it.
     */
    private SQLiteDatabase db;

    public DataHelper(Context context) {
        Timber.i("Running DataHelper()...");
        // SqliteHelper receives the file name and the version number 4; the database is opened
        // writable right away, so constructing this class does disk work on the calling thread.
        SqliteHelper helper = new SqliteHelper(context, DB_NAME, null, 4);
        db =  helper.getWritableDatabase();
        mContext = context;
    }

    /**
     * The first call creates the instance from the application context and later calls return that
     * same object; the check-then-assign has no locking.
     */
    public static DataHelper getInstance(){
        Timber.i("Running getInstance()...");
        if (null == mHelper)
            mHelper = new DataHelper(MainApplication.getInstance().getApplicationContext());
        return mHelper;
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails; the caller can use that id
     * as the video id for Strava rows.
     */
    public long insertVideoInfo(VideoItem item){
        Timber.i("Running insertVideoInfo()...");
        ContentValues cv = new ContentValues();
        cv.put("file_name", item.getFileName());
        cv.put("name", item.getName());
        cv.put("duration", item.getDuration());
        cv.put("size", item.getSize());
        cv.put("frame_rate", item.getFrameRate());
        cv.put("resolution", item.getResolution());
        cv.put("datetime", item.getDatetime());
        cv.put("lock", item.isLock());
        cv.put("type", item.getType());
        // The boolean is stored as the text "true" or "false", which getVideoList reads back with
        // a case-insensitive match against "true".
        cv.put("in_sdcard", String.valueOf(item.savedInSDCard()));
        cv.put("sdcard_location", item.getUrl());

        return db.insert("video", null, cv);
    }

    // Insert Paired BLE Device, or update the stored one with the same MAC address
    public void insertPairedDevice(BluetoothDeviceModel bluetoothDeviceModel) {

        Timber.i("Running insertPairedDevice()...");

        Gson gson = new Gson();
        String jsonStr = gson.toJson(bluetoothDeviceModel);
        boolean isInDB = false;

        // Each pass deserializes one stored JSON row and compares MAC addresses without regard to
        // case, so "AA:BB:CC:DD:EE:FF" and "aa:bb:cc:dd:ee:ff" count as the same device.
        for (PairedDeviceModel pairedDeviceModel: getPairedDevices()) {
            BluetoothDeviceModel bleDeviceFromDb = gson.fromJson(pairedDeviceModel.getDeviceModelJson(), BluetoothDeviceModel.class);
            System.out.println("Database" + bleDeviceFromDb.getBluetoothDeviceInfo() + " " + bleDeviceFromDb.toString());
            // A stored row whose device info is null is skipped here rather than matched.
            if (bleDeviceFromDb.getBluetoothDeviceInfo() != null && bluetoothDeviceModel.getBluetoothDeviceInfo().getBluetoothMacAddress().equalsIgnoreCase(bleDeviceFromDb.getBluetoothDeviceInfo().getBluetoothMacAddress())) {
                Timber.d("PairedDevice = " + bleDeviceFromDb.getBluetoothDeviceInfo().getBluetoothDeviceName() + " " + bleDeviceFromDb.toString());
                ContentValues cv = new ContentValues();
                cv.put("device_model_json", jsonStr);
                // Updates by the row id read in getPairedDevices, replacing the whole stored JSON
                // with the new model; the loop breaks after the first match, so only one row is
                // touched.
                int resultUpdate = db.update("new_paired_devices", cv, "id = " + pairedDeviceModel.getId(), null);
                Timber.d("updatePairedDevice = " + bluetoothDeviceModel.getBluetoothDeviceInfo().getBluetoothMacAddress() + " " + resultUpdate);
                isInDB = true;
                break;
            }
        }
        
        // Reached only when no stored row had the same MAC address, so a device first seen here
        // gets a fresh row.
        if (!isInDB) {
            ContentValues cv = new ContentValues();
            cv.put("device_model_json", jsonStr);
            long resultInsert = db.insert("new_paired_devices", null, cv);
            Timber.d("insertPairedDevice = "+ bluetoothDeviceModel.getBluetoothDeviceInfo().getBluetoothDeviceName() + " " + resultInsert);
        }
    }

    /**
     * Removes at most one stored paired device: the first row whose JSON holds the same MAC
     * address, compared without regard to case.
     */
    public void deletePairedDevice(BluetoothDeviceModel bluetoothDeviceModel) {

        Timber.i("Running deletePairedDevice()...");

        Gson gson = new Gson();

        String deviceModelJson = gson.toJson(bluetoothDeviceModel);

        Timber.i("deviceModelJson: " + deviceModelJson);
        Timber.i("getPairedDevices: " + getPairedDevices());

        for (PairedDeviceModel pairedDeviceModel: getPairedDevices()) {
            BluetoothDeviceModel bleDeviceFromDb = gson.fromJson(pairedDeviceModel.getDeviceModelJson(), BluetoothDeviceModel.class);
            Timber.i("bleDeviceFromDb: " + bleDeviceFromDb);
            Timber.i("bluetoothDeviceModel.getBluetoothDeviceInfo().getBluetoothMacAddress(): " + bluetoothDeviceModel.getBluetoothDeviceInfo().getBluetoothMacAddress());
            // When the given model has a null MAC address the condition is true for the first row
            // read, so that first stored device is removed.
            if (bluetoothDeviceModel.getBluetoothDeviceInfo().getBluetoothMacAddress() == null ||
                    bluetoothDeviceModel.getBluetoothDeviceInfo().getBluetoothMacAddress().equalsIgnoreCase(bleDeviceFromDb.getBluetoothDeviceInfo().getBluetoothMacAddress()) ) {
                ContentValues cv = new ContentValues();
                cv.put("device_model_json", deviceModelJson);
                // Deletes by the row id from getPairedDevices, not by matching the JSON text, so
                // field differences other than the MAC do not block removal.
                int resultDelete = db.delete("new_paired_devices", "id = " + pairedDeviceModel.getId(), null);
                Timber.d("updatePairedDevice = " + bluetoothDeviceModel.getBluetoothDeviceInfo().getBluetoothMacAddress() + " " + resultDelete);
                Timber.i("Device has been unpaired");
                // Stops after one deletion even if duplicate rows share the address.
                break;
            } else {
                Timber.i("Discarded unpair attempt");
            }
        }
    }

    /**
     * Clears the paired-device table in one statement and logs how many rows were removed.
     */
    public void deleteAllPairedDevices(){

        Timber.i("Running deleteAllPairedDevices()...");

        int deletedRowCount = db.delete("new_paired_devices", null, null);
        Timber.d("Row deleted index =%s", deletedRowCount);
    }

    /**
     * Returns the raw rows as id plus JSON text; the insert and delete methods need the id to
     * target a single row.
     */
    private List<PairedDeviceModel> getPairedDevices() {

        Timber.i("Running getPairedDevices()...");

        List<PairedDeviceModel> devices = new ArrayList<>();
        Cursor cursor = db.query("new_paired_devices", null, null, null, null, null, null);
        Timber.i("cursor: " + cursor);
        // moveToFirst on an empty result leaves the cursor after the last row, so the loop body
        // never runs and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){

            PairedDeviceModel pairedDeviceModel = new PairedDeviceModel(cursor.getInt(
                    cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("device_model_json")));

            Timber.i("pairedDeviceModel: " + pairedDeviceModel);

            devices.add(pairedDeviceModel);
            cursor.moveToNext();
        }

        cursor.close();
        Timber.i("devices: " + devices);
        return devices;
    }

    // Get Paired BLE Device
    public List<BluetoothDeviceModel> getPairedBLEDeviceModels() {

        Timber.i("Running getPairedBLEDeviceModels()...");

        // Any exception, such as malformed JSON, ends the loop; the devices read before it are
        // still returned, and the finally block closes the cursor.
        Gson gson = new Gson();
        List<BluetoothDeviceModel> devices = new ArrayList<>();

        Cursor cursor = null;

        try {
            cursor = db.query("new_paired_devices", null, null, null, null, null, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()){
                BluetoothDeviceModel bleDevice = gson.fromJson(cursor.getString(cursor.getColumnIndex("device_model_json")), BluetoothDeviceModel.class);
                Timber.d("name = " + bleDevice.getBluetoothDeviceInfo().getBluetoothDeviceName() + " " + bleDevice.getBluetoothDeviceInfo().getBluetoothMacAddress());

                devices.add(bleDevice);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        return devices;
    }

    /**
     * Gives only the MAC address of each stored device, in cursor order; like the method above it
     * returns the addresses gathered before any failure.
     */
    public List<String> getPairedBLEDeviceAddress(){

        Timber.i("Running getPairedBLEDeviceAddress()...");

        Gson gson = new Gson();
        List<String> devices = new ArrayList<>();

        Cursor cursor = null;

        try {
            cursor = db.query("new_paired_devices", null, null, null, null, null, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()){
                BluetoothDeviceModel bleDevice = gson.fromJson(cursor.getString(cursor.getColumnIndex("device_model_json")), BluetoothDeviceModel.class);
                devices.add(bleDevice.getBluetoothDeviceInfo().getBluetoothMacAddress());
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        return devices;
    }

    /**
     * Uses a bound argument for the id and logs the number of rows removed, which is 0 when no row
     * has that id.
     */
    public void deleteVideoInfo(int id) {
        Timber.i("Running deleteVideoInfo()...");
        int deletedRowCount = db.delete("video", "id=?", new String[]{Integer.toString(id)});
        Timber.d("Row deleted index =%s", deletedRowCount);
    }

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    public long insertNotificationModel(NotificationModel notificationModel) {
        Timber.i("Running insertNotificationModel()...");
        ContentValues cv = new ContentValues();
        cv.put("notification_id", notificationModel.getNotificationId());
        cv.put("type", notificationModel.getType());
        cv.put("title", notificationModel.getTitle());
        cv.put("description", notificationModel.getDescription());
        cv.put("link", notificationModel.getLink());
        // isNew is stored as given; getNewNotificationCount later selects rows where is_new equals
        // 1.
        cv.put("is_new", notificationModel.isNew());
        cv.put("image", notificationModel.getNotifImage());

        return db.insert("notification", null, cv);
    }

    public List<NotificationModel> getAllNotifications() {

        Timber.i("Running getAllNotifications()...");

        List<NotificationModel> notificationModelList = new ArrayList<>();

        Cursor cursor = null;

        try {


            // The query has no ORDER BY, so rows come in whatever order SQLite returns; the list
            // is reversed before returning, which puts the last row read first.
            cursor = db.rawQuery("SELECT  * FROM notification", null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                NotificationModel item = new NotificationModel(
                        cursor.getInt(cursor.getColumnIndex("notification_id")),
                        cursor.getInt(cursor.getColumnIndex("type")),
                        cursor.getString(cursor.getColumnIndex("title")),
                        cursor.getString(cursor.getColumnIndex("description")),
                        cursor.getString(cursor.getColumnIndex("link")),
                        cursor.getInt(cursor.getColumnIndex("is_new")),
                        cursor.getString(cursor.getColumnIndex("image"))
                );

                notificationModelList.add(item);
                cursor.moveToNext();
            }

        } catch (IllegalStateException e) {
            // An IllegalStateException from the cursor is only logged, and the notifications read
            // so far are still reversed and returned.
            Timber.d("DataHelper getAllNotifications =%s", e.getLocalizedMessage());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        // Reverse the array
        Collections.reverse(notificationModelList);
        return notificationModelList;
    }

    /**
     * Counts unread notifications by building a model for every row with is_new equal to 1 and
     * returning the list size; an error part way through yields a lower count.
     */
    public int getNewNotificationCount() {

        Timber.i("Running getNewNotificationCount()...");

        List<NotificationModel> notificationModelList = new ArrayList<>();

        Cursor cursor = null;

        try {


            // The value 1 is passed as the text "1" through a bound argument.
            cursor = db.query("notification", null, "is_new=?", new String[]{Integer.toString(1)}, null, null, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                NotificationModel item = new NotificationModel(
                        cursor.getInt(cursor.getColumnIndex("notification_id")),
                        cursor.getInt(cursor.getColumnIndex("type")),
                        cursor.getString(cursor.getColumnIndex("title")),
                        cursor.getString(cursor.getColumnIndex("description")),
                        cursor.getString(cursor.getColumnIndex("link")),
                        cursor.getInt(cursor.getColumnIndex("is_new")),
                        cursor.getString(cursor.getColumnIndex("image"))
                );

                notificationModelList.add(item);
                cursor.moveToNext();
            }

        } catch (IllegalStateException e) {
            Timber.d("DataHelper getAllNotifications =%s", e.getLocalizedMessage());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        return notificationModelList.size();
    }

    /**
     * Asks for at most one row via the limit "1", so the count is 0 or 1 and only existence is
     * tested.
     */
    public boolean notificationExists(int notificationId) {

        Timber.i("Running notificationExists()...");

        Cursor cursor = db.query("notification", null, "notification_id =?", new String[]{Integer.toString(notificationId)}, null, null, null, "1");
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /**
     * Marks every notification as read in one statement, which drops getNewNotificationCount to 0.
     */
    public void setAllNotificationStatus() {

        Timber.i("Running setAllNotificationStatus()...");

        String updateStatement = "UPDATE notification SET is_new=0";
        db.execSQL(updateStatement);

    }

    /**
     * Empties the notification table entirely rather than deleting a single row.
     */
    public void deleteNotificationModel() {

        Timber.i("Running deleteNotificationModel()...");

        String deleteStatement = "DELETE FROM notification";
        db.execSQL(deleteStatement);
    }

    /**
     * Inserts without checking for an existing row with the same address; insertBluetoothOnSample
     * is the path that updates instead.
     */
    public long insertBluetoothON(BluetoothONModel bleModel) {
        Timber.i("Running insertBluetoothON()...");
        ContentValues cv = new ContentValues();
        cv.put("firmware", bleModel.getFirmware());
        cv.put("macaddress", bleModel.getMacaddress());
        cv.put("is_latest", bleModel.isLatestFW());
        cv.put("ble_on_status", bleModel.getBleOnStatus());

        return db.insert("bluetooth_on_status", null, cv);
    }

    /**
     * Like notificationExists, limits the query to one row and reports whether any row has the
     * exact address.
     */
    public boolean macAddressExist(String address) {

        Timber.i("Running macAddressExist()...");

        Cursor cursor = db.query("bluetooth_on_status", null, "macaddress =?", new String[]{address}, null, null, null, "1");
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /**
     * Adds or refreshes the status row for one address, reading every row first through
     * getBluetoothOn.
     */
    public void insertBluetoothOnSample(BluetoothONModel bleModel) {

        Timber.i("Running insertBluetoothOnSample()...");

        boolean isInDB = false;

        Timber.d("insert Bluetooth = " + getBluetoothOn());

        for (BluetoothONModel bleDeviceFromDb: getBluetoothOn()) {
            // Unlike the paired-device match this comparison is case-sensitive, so "AA:BB" and
            // "aa:bb" would end up as two rows.
            if (bleDeviceFromDb.getMacaddress().equals(bleModel.getMacaddress())) {
                ContentValues cv = new ContentValues();
                cv.put("firmware", bleModel.getFirmware());
                cv.put("macaddress", bleModel.getMacaddress());
                cv.put("is_latest", bleModel.isLatestFW());
                cv.put("ble_on_status", bleModel.getBleOnStatus());
                // The WHERE clause uses the address, so every row with that address is updated,
                // not just the one found in the loop.
                int resultUpdate = db.update("bluetooth_on_status", cv, "macaddress=?", new String[]{bleModel.getMacaddress()});
                Timber.d("Update Bluetooth = " + bleDeviceFromDb.getMacaddress() + " " + resultUpdate);
                isInDB = true;
                break;
            }
        }

        // Only runs when no stored address matched exactly.
        if (!isInDB) {
            ContentValues cv = new ContentValues();
            cv.put("firmware", bleModel.getFirmware());
            cv.put("macaddress", bleModel.getMacaddress());
            cv.put("is_latest", bleModel.isLatestFW());
            cv.put("ble_on_status", bleModel.getBleOnStatus());

            long resultInsert = db.insert("bluetooth_on_status", null, cv);
            Timber.d("insert Bluetooth = " + bleModel.getMacaddress() + " " + resultInsert);
        }
    }

    /**
     * Reads every status row in cursor order and then reverses the list, so the last row read
     * comes first.
     */
    public List<BluetoothONModel> getBluetoothOn() {

        Timber.i("Running getBluetoothOn()...");

        List<BluetoothONModel> devices = new ArrayList<>();

        Cursor cursor = db.rawQuery("SELECT  * FROM bluetooth_on_status", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            BluetoothONModel bleDevice = new BluetoothONModel(
                    cursor.getString(cursor.getColumnIndex("firmware")),
                    cursor.getString(cursor.getColumnIndex("macaddress")),
                    cursor.getInt(cursor.getColumnIndex("ble_on_status")),
                    cursor.getInt(cursor.getColumnIndex("is_latest"))
            );

            devices.add(bleDevice);
            cursor.moveToNext();
        }

        cursor.close();
        Collections.reverse(devices);

        return devices;
    }

    /**
     * Stores the path columns and the time window for one video; getAvatarItem looks rows up by
     * video_id or by this window.
     */
    public long insertStravaInfo(AvatarItem item) {

        Timber.i("Running insertStravaInfo()...");

        ContentValues cv = new ContentValues();
        cv.put("video_id", item.getVideoId());
        cv.put("heartrate", item.getHeartratePath());
        cv.put("altitude", item.getAltitudePath());
        cv.put("cadence", item.getCadencePath());
        cv.put("grade_smooth", item.getGradeSmoothPath());
        cv.put("velocity_smooth", item.getVelocitySmoothPath());
        cv.put("watts", item.getWattsPath());
        cv.put("latlng", item.getLatlngPath());
        cv.put("time", item.getTimePath());
        cv.put("start_time", item.getDataStartTime());
        cv.put("end_time", item.getDataEndTime());
        cv.put("map", item.getMapData());

        return db.insert("strava", null, cv);
    }

    /**
     * Builds one item per row in the strava table and reverses the cursor order before returning.
     */
    public ArrayList<AvatarItem> getAllAvatarItems(){

        Timber.i("Running getAllAvatarItems()...");

        ArrayList<AvatarItem> avatarItems = new ArrayList<>();

        Cursor cursor = db.rawQuery("SELECT  * FROM strava", null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            AvatarItem avatarItem = new AvatarItem();
            avatarItem.setVideoId(cursor.getLong(cursor.getColumnIndex("video_id")));
            avatarItem.setCadencePath(cursor.getString(cursor.getColumnIndex("cadence")));
            avatarItem.setGradeSmoothPath(cursor.getString(cursor.getColumnIndex("grade_smooth")));
            avatarItem.setAltitudePath(cursor.getString(cursor.getColumnIndex("altitude")));
            avatarItem.setHeartratePath(cursor.getString(cursor.getColumnIndex("heartrate")));
            avatarItem.setWattsPath(cursor.getString(cursor.getColumnIndex("watts")));
            avatarItem.setVelocitySmoothPath(cursor.getString(cursor.getColumnIndex("velocity_smooth")));
            avatarItem.setLatlngPath(cursor.getString(cursor.getColumnIndex("latlng")));
            avatarItem.setTimePath(cursor.getString(cursor.getColumnIndex("time")));
            avatarItem.setDataStartTime(cursor.getString(cursor.getColumnIndex("start_time")));
            avatarItem.setDataEndTime(cursor.getString(cursor.getColumnIndex("end_time")));
            avatarItem.setMapData(cursor.getInt(cursor.getColumnIndex("map")));

            avatarItems.add(avatarItem);
            cursor.moveToNext();
        }

        cursor.close();
        Collections.reverse(avatarItems);

        return avatarItems;
    }

    /**
     * Empties the strava table; later getAvatarItem calls return null until new rows are inserted.
     */
    public void deleteDataFromStrava() {

        Timber.i("Running deleteDataFromStrava()...");

        String deleteStatement = "DELETE FROM strava";
        db.execSQL(deleteStatement);
    }

    /**
     * Returns the row whose stored window contains the requested one, or null when none does.
     */
    public AvatarItem getAvatarItem(long startDatetime, long endDatetime){

        Timber.i("Running getAvatarItem()...");

        AvatarItem avatarItem = null;

        // Matches when start_time is at or before startDatetime and end_time is at or after
        // endDatetime; a stored 1000 to 5000 window matches a request of 2000 to 3000 but not 500
        // to 3000.
        Cursor cursor = db.query("strava", null, "start_time<=? and end_time>=?",
                new String[]{Long.toString(startDatetime), Long.toString(endDatetime)}, null, null, null);

        cursor.moveToFirst();

        // Each matching row overwrites avatarItem, so when several rows match, the last one the
        // cursor returns is kept.
        while (!cursor.isAfterLast()) {
            avatarItem = new AvatarItem();
            avatarItem.setVideoId(cursor.getLong(cursor.getColumnIndex("video_id")));
            avatarItem.setCadencePath(cursor.getString(cursor.getColumnIndex("cadence")));
            avatarItem.setGradeSmoothPath(cursor.getString(cursor.getColumnIndex("grade_smooth")));
            avatarItem.setAltitudePath(cursor.getString(cursor.getColumnIndex("altitude")));
            avatarItem.setHeartratePath(cursor.getString(cursor.getColumnIndex("heartrate")));
            avatarItem.setWattsPath(cursor.getString(cursor.getColumnIndex("watts")));
            avatarItem.setVelocitySmoothPath(cursor.getString(cursor.getColumnIndex("velocity_smooth")));
            avatarItem.setLatlngPath(cursor.getString(cursor.getColumnIndex("latlng")));
            avatarItem.setTimePath(cursor.getString(cursor.getColumnIndex("time")));
            avatarItem.setDataStartTime(cursor.getString(cursor.getColumnIndex("start_time")));
            avatarItem.setDataEndTime(cursor.getString(cursor.getColumnIndex("end_time")));
            avatarItem.setMapData(cursor.getInt(cursor.getColumnIndex("map")));
            cursor.moveToNext();
        }

        if (null != avatarItem) {
            Timber.d("videoId: %s", avatarItem.getVideoId());
            Timber.d("CadencePath: %s", avatarItem.getCadencePath());
            Timber.d("GradeSmoothPath: %s", avatarItem.getGradeSmoothPath());
            Timber.d("AltitudePath: %s", avatarItem.getAltitudePath());
            Timber.d("HeartratePath: %s", avatarItem.getHeartratePath());
            Timber.d("WattsPath: %s", avatarItem.getWattsPath());
            Timber.d("VelocitySmoothPath: %s", avatarItem.getVelocitySmoothPath());
            Timber.d("LatLngPath: %s", avatarItem.getLatlngPath());
            Timber.d("TimePath: %s", avatarItem.getTimePath());
            Timber.d("DataStartTime: %s", avatarItem.getDataStartTime());
            Timber.d("DataEndTime: %s", avatarItem.getDataEndTime());
            Timber.d("MapData: %s", avatarItem.getMapData());
        }

        cursor.close();
        return avatarItem;
    }

    /**
     * Looks up by video id; as in the time-window version, several matching rows leave the last
     * one read, and no match returns null.
     */
    public AvatarItem getAvatarItem(int videoId){

        Timber.i("Running getAvatarItem()...");

        AvatarItem avatarItem = null;

        Cursor cursor = db.query("strava", null, "video_id=?", new String[]{Integer.toString(videoId)}, null, null, null);

        cursor.moveToFirst();

        // The id is passed as a string argument; a row fills the item only when its video_id
        // equals that value.
        while (!cursor.isAfterLast()) {
            avatarItem = new AvatarItem();
            avatarItem.setVideoId(cursor.getLong(cursor.getColumnIndex("video_id")));
            avatarItem.setCadencePath(cursor.getString(cursor.getColumnIndex("cadence")));
            avatarItem.setGradeSmoothPath(cursor.getString(cursor.getColumnIndex("grade_smooth")));
            avatarItem.setAltitudePath(cursor.getString(cursor.getColumnIndex("altitude")));
            avatarItem.setHeartratePath(cursor.getString(cursor.getColumnIndex("heartrate")));
            avatarItem.setWattsPath(cursor.getString(cursor.getColumnIndex("watts")));
            avatarItem.setVelocitySmoothPath(cursor.getString(cursor.getColumnIndex("velocity_smooth")));
            avatarItem.setLatlngPath(cursor.getString(cursor.getColumnIndex("latlng")));
            avatarItem.setTimePath(cursor.getString(cursor.getColumnIndex("time")));
            avatarItem.setDataStartTime(cursor.getString(cursor.getColumnIndex("start_time")));
            avatarItem.setDataEndTime(cursor.getString(cursor.getColumnIndex("end_time")));
            avatarItem.setMapData(cursor.getInt(cursor.getColumnIndex("map")));
            cursor.moveToNext();
        }

        if (null != avatarItem) {
            Timber.d("videoId: %s", avatarItem.getVideoId());
            Timber.d("CadencePath: %s", avatarItem.getCadencePath());
            Timber.d("GradeSmoothPath: %s", avatarItem.getGradeSmoothPath());
            Timber.d("AltitudePath: %s", avatarItem.getAltitudePath());
            Timber.d("HeartratePath: %s", avatarItem.getHeartratePath());
            Timber.d("WattsPath: %s", avatarItem.getWattsPath());
            Timber.d("VelocitySmoothPath: %s", avatarItem.getVelocitySmoothPath());
            Timber.d("LatLngPath: %s", avatarItem.getLatlngPath());
            Timber.d("TimePath: %s", avatarItem.getTimePath());
            Timber.d("DataStartTime: %s", avatarItem.getDataStartTime());
            Timber.d("DataEndTime: %s", avatarItem.getDataEndTime());
            Timber.d("MapData: %s", avatarItem.getMapData());
        }

        cursor.close();
        return avatarItem;
    }

    /**
     * A state of -1 returns videos of every type; any other value keeps only rows whose type
     * equals it, newest datetime first in both cases.
     */
    public List<VideoItem> getVideoList(int state) {

        Timber.i("Running getVideoList()...");

        List<VideoItem> videoList = new ArrayList<>();

        Cursor cursor;

        if (-1 == state) {
            cursor = db.query("video", null, null, null, null, null, "datetime DESC");
        } else {
            cursor = db.query("video", null, "type=?", new String[]{Integer.toString(state)}, null, null, "datetime DESC");
        }
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            VideoItem item = new VideoItem();

            item.setId(cursor.getInt(cursor.getColumnIndex("id")));
            item.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
            item.setName(cursor.getString(cursor.getColumnIndex("name")));
            item.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
            item.setSize(cursor.getInt(cursor.getColumnIndex("size")));
            item.setFrameRate(cursor.getFloat(cursor.getColumnIndex("frame_rate")));
            item.setResolution(cursor.getInt(cursor.getColumnIndex("resolution")));
            item.setDatetime(cursor.getLong(cursor.getColumnIndex("datetime")));
            item.setLock(cursor.getInt(cursor.getColumnIndex("lock")));
            item.setType(cursor.getInt(cursor.getColumnIndex("type")));

            // The stored datetime is treated as milliseconds and split into a date string and a
            // time string for display.
            item.setCreateDate(TimeUtils.getFormatMillisToString(item.getDatetime(), "yyyy-MM-dd"));
            item.setCreateTime(TimeUtils.getFormatMillisToString(item.getDatetime(), "HH:mm:ss"));

            // Only a video of type 1 consults the stored SD card flag. Any other type builds the URL
            // from the cache path.
            if (1 == item.getType()) {

                // A null flag, an error reading it, or any text other than "true" all fall back to
                // the phone folder plus the file name.
                String savedSdcardStr = cursor.getString(cursor.getColumnIndex("in_sdcard"));

                if (null != savedSdcardStr) {

                    try {

                        // Only the exact text "true", in any case, selects the stored SD card
                        // location; "false" or anything else uses the phone folder path.
                        boolean savedInSDCard = savedSdcardStr.equalsIgnoreCase("true");

                        if (savedInSDCard) {
                            item.setUrl(cursor.getString(cursor.getColumnIndex("sdcard_location")));
                        } else {
                            item.setUrl(FileUtils.FOLDER_PHONE_PATH + item.getFileName());
                        }

                        item.savedInSdcard(savedInSDCard);

                    } catch (Exception e) {
                        e.printStackTrace();
                        item.savedInSdcard(false);
                        item.setUrl(FileUtils.FOLDER_PHONE_PATH + item.getFileName());
                    }
                } else {
                    item.savedInSdcard(false);
                    item.setUrl(FileUtils.FOLDER_PHONE_PATH + item.getFileName());
                }
            } else {
                // Videos of any type other than 1 ignore the stored flag and location and point at
                // the cache folder plus the file name.
                item.setUrl(FileUtils.VIDEO_CACHE_PATH + item.getFileName());
            }
            Timber.d("date: " + item.getCreateDate() + " time: " + item.getCreateTime() + " url: " + item.getUrl());
            videoList.add(item);
            cursor.moveToNext();
        }

        cursor.close();
        return videoList;
    }

    /**
     * Copies the live database file byte for byte to a file with the same name at the root of
     * external storage, overwriting any earlier copy there.
     */
    public void exportDB() {

        Timber.i("Running exportDB()...");

        File sd = Environment.getExternalStorageDirectory();
        File data = Environment.getDataDirectory();

        FileChannel source = null;
        FileChannel destination = null;

        // The path is built from the package name and DB_NAME under the data directory.
        String currentDBPath = "/data/" + mContext.getPackageName() + "/databases/" + DB_NAME;
        String backupDBPath = DB_NAME;

        File currentDB = new File(data, currentDBPath);
        File backupDB = new File(sd, backupDBPath);

        try {
            source = new FileInputStream(currentDB).getChannel();
            destination = new FileOutputStream(backupDB).getChannel();
            // Copies from position 0 up to the source size taken at this moment.
            destination.transferFrom(source, 0, source.size());
            source.close();
            destination.close();

            // The toast shows only when the copy and both closes finish without an IOException; a
            // failure is printed and nothing is shown.
            Toast.makeText(mContext, "DB Exported!", Toast.LENGTH_LONG).show();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The channels may already be closed in the try block; closing a closed channel again
            // has no effect, so the finally block only matters when an exception skipped those
            // closes.
            try {
                if (source != null) source.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (destination != null) destination.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
