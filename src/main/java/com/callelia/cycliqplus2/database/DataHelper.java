/*
 * Stores and reads recorded videos, paired Bluetooth device models, notifications and per-video
 * track data in the SQLite tables that SqliteHelper creates. Writes map model getters into
 * ContentValues. Reads walk a cursor and look up each column by name to fill new model objects.
 * Paired devices are kept as Gson JSON and matched by Bluetooth address without regard to case, so
 * the insert method updates a row that is already there. getInstance lazily builds one shared
 * object on the application context, and exportDB copies the database file out to external
 * storage.
 */
package com.callelia.cycliqplus2.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.Toast;

import com.callelia.cycliqplus2.application.MainApplication;
import com.callelia.cycliqplus2.models.AvatarItem;
import com.callelia.cycliqplus2.models.NotificationModel;
import com.callelia.cycliqplus2.models.PairedDeviceModel;
import com.callelia.cycliqplus2.models.VideoItem;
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

import static com.callelia.cycliqplus2.database.SqliteHelper.TB_NOTIFICATION;
import static com.callelia.cycliqplus2.database.SqliteHelper.TB_PAIRED_DEVICES;
import static com.callelia.cycliqplus2.database.SqliteHelper.TB_STRAVA;
import static com.callelia.cycliqplus2.database.SqliteHelper.TB_VIDEO;

/**
 * Single access point to the app's SQLite file "callelia.db". The database is opened writable once
 * in the constructor and kept open for the life of this object; every method here uses that one
 * handle.
 */
public class DataHelper {

    /**
     * Shared instance, created on the first getInstance call and then reused.
     */
    private static DataHelper mHelper;
    private Context mContext;
    private SQLiteDatabase db;
    /**
     * Used both to open the database through SqliteHelper and to build the file path in exportDB,
     * so the two stay pointed at the same file.
     */
    private String DB_NAME = "callelia.db";

    public DataHelper(Context context) {
        // Passes schema version 3. When the file on disk holds a lower version, SQLiteOpenHelper
        // runs onUpgrade, which only re-runs the CREATE TABLE IF NOT EXISTS statements.
        SqliteHelper dbHelper = new SqliteHelper(context, DB_NAME, null, 3);
        db = dbHelper.getWritableDatabase();
        this.mContext = context;
    }

    /**
     * Builds the shared object from the application context rather than an activity, so the
     * Context it holds is not tied to a screen. Calling the constructor directly instead opens a
     * second handle.
     */
    public static DataHelper getInstance() {
        if (mHelper == null) {
            mHelper = new DataHelper(MainApplication.getInstance().getApplicationContext());
        }
        return mHelper;
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails. The id column
     * is left for AUTOINCREMENT to assign.
     */
    public long insertVideoInfo(VideoItem item) {
        ContentValues values = new ContentValues();
        values.put("file_name", item.getFileName());
        values.put("name", item.getName());
        values.put("duration", item.getDuration());
        values.put("size", item.getSize());
        values.put("frame_rate", item.getFrameRate());
        values.put("resolution", item.getResolution());
        values.put("datetime", item.getDatetime());
        values.put("lock", item.isLock());
        values.put("type", item.getType());
        // Stored as the text "true" or "false"; getVideoList reads it back with
        // equalsIgnoreCase("true").
        values.put("in_sdcard", String.valueOf(item.savedInSDCard()));
        // The item's current url is saved as the SD card location, and getVideoList only reads it
        // back when in_sdcard says "true".
        values.put("sdcard_location", item.getUrl());
        long index = db.insert("video", null, values);
        return index;
    }

    /**
     * Works as an upsert keyed on Bluetooth address. It loads every stored row, decodes each JSON,
     * and compares addresses without regard to case. On the first match it overwrites that row's
     * JSON by id; with no match it inserts a new row. For example, a stored "AA:BB" and an
     * incoming "aa:bb" count as the same device, so the row is updated rather than duplicated.
     */
    public void insertPairedDevice(BluetoothDeviceModel model) {
        String deviceModelJson = new Gson().toJson(model);
        boolean deviceExist = false;
        List<PairedDeviceModel> pairedDeviceModels = getPairedDevices();
        for (PairedDeviceModel pairedDeviceModel : pairedDeviceModels) {
            BluetoothDeviceModel bluetoothDeviceModel = new Gson().fromJson(pairedDeviceModel.getDeviceModelJson(), BluetoothDeviceModel.class);
            // Both the stored model and the incoming one must carry a bluetooth device with an
            // address, or this comparison throws.
            if (bluetoothDeviceModel.getBluetoothDevice().getAddress().equalsIgnoreCase(model.getBluetoothDevice().getAddress())) {
                //exist, update it
                deviceExist = true;
                ContentValues values = new ContentValues();
                values.put("device_model_json", deviceModelJson);
                int count = db.update(TB_PAIRED_DEVICES, values, "id = " + pairedDeviceModel.getId(), null);
                Timber.e("updatePairedDevice = " + model.getBluetoothDevice().getName() + " " + String.valueOf(count));
                // Stops at the first match, so only one row is ever rewritten per call.
                break;
            }
        }
        if (!deviceExist) {
            ContentValues values = new ContentValues();
            values.put("device_model_json", deviceModelJson);
            long index = db.insert(TB_PAIRED_DEVICES, null, values);
            Timber.e("insertPairedDevice = " + model.getBluetoothDevice().getName() + " " + String.valueOf(index));
        }
    }

    /**
     * Uses the same case-insensitive address match as insertPairedDevice and deletes only the
     * first matching row by its id. When no row matches, nothing changes.
     */
    public void deletePairedDevice(BluetoothDeviceModel model) {
        String deviceAddress = new Gson().toJson(model);
        List<PairedDeviceModel> pairedDeviceModels = getPairedDevices();
        for (PairedDeviceModel pairedDeviceModel : pairedDeviceModels) {
            BluetoothDeviceModel bluetoothDeviceModel = new Gson().fromJson(pairedDeviceModel.getDeviceModelJson(), BluetoothDeviceModel.class);
            if (bluetoothDeviceModel.getBluetoothDevice().getAddress().equalsIgnoreCase(model.getBluetoothDevice().getAddress())) {
                ContentValues values = new ContentValues();
                values.put("device_model_json", deviceAddress);
                int count = db.delete(TB_PAIRED_DEVICES, "id = " + pairedDeviceModel.getId(), null);
                Timber.e("updatePairedDevice = " + model.getBluetoothDevice().getName() + " " + String.valueOf(count));
                break;
            }
        }
    }

    public void deleteAllPairedDevices() {
        // A null where clause deletes every row; the return value is the number of rows removed.
        int deleteRow = db.delete(TB_PAIRED_DEVICES, null, null);
        Timber.d("Row deleted index =%s", deleteRow);
    }

    /**
     * Returns each row's id with its raw JSON, without decoding, so callers can update or delete
     * by id. On an empty table moveToFirst finds no row and isAfterLast is already true, so the
     * loop is skipped and an empty list comes back.
     */
    private List<PairedDeviceModel> getPairedDevices() {
        List<PairedDeviceModel> pairedDeviceModels = new ArrayList<>();
        Cursor cursor = db.query(TB_PAIRED_DEVICES, null, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PairedDeviceModel pairedDeviceModel = new PairedDeviceModel(cursor.getInt(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("device_model_json")));
            pairedDeviceModels.add(pairedDeviceModel);
            cursor.moveToNext();
        }
        cursor.close();
        return pairedDeviceModels;
    }

    /**
     * Decodes every stored JSON into a device model, in whatever order the query returns rows,
     * since no ORDER BY is given.
     */
    public List<BluetoothDeviceModel> getPairedBLEDeviceModels() {
        Gson gson = new Gson();
        List<BluetoothDeviceModel> bluetoothDeviceModels = new ArrayList<>();
        Cursor cursor = db.query(TB_PAIRED_DEVICES, null, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            BluetoothDeviceModel bluetoothDeviceModel = gson.fromJson(cursor.getString(cursor.getColumnIndex("device_model_json")), BluetoothDeviceModel.class);
            Timber.e("name = " + bluetoothDeviceModel.getBluetoothDevice().getName() + " " + bluetoothDeviceModel.getBluetoothDevice().getAddress());
            bluetoothDeviceModels.add(bluetoothDeviceModel);
            cursor.moveToNext();
        }
        cursor.close();
        return bluetoothDeviceModels;
    }

    /**
     * Same walk as getPairedBLEDeviceModels, but it keeps only each device's address.
     */
    public List<String> getPairedBLEDeviceAddress() {
        Gson gson = new Gson();
        List<String> deviceAddresses = new ArrayList<>();
        Cursor cursor = db.query(TB_PAIRED_DEVICES, null, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            BluetoothDeviceModel bluetoothDeviceModel = gson.fromJson(cursor.getString(cursor.getColumnIndex("device_model_json")), BluetoothDeviceModel.class);
            deviceAddresses.add(bluetoothDeviceModel.getBluetoothDevice().getAddress());
            cursor.moveToNext();
        }
        cursor.close();
        return deviceAddresses;
    }

    public void deleteVideoInfo(int index) {
        // Matches the primary key id that getVideoList sets on each item, not a position in any
        // list. An unknown id deletes zero rows.
        int deleteRow = db.delete("video", "id=?", new String[]{Integer.toString(index)});
        Timber.d("Row deleted index =%s", deleteRow);
    }

    /**
     * Does no duplicate check; callers can use notificationExists first. Returns the row id, or -1
     * on failure.
     */
    public long insertNotificationModel(NotificationModel notificationModel) {
        ContentValues values = new ContentValues();
        values.put("notification_id", notificationModel.getNotificationId());
        values.put("type", notificationModel.getType());
        values.put("title", notificationModel.getTitle());
        values.put("description", notificationModel.getDescription());
        values.put("link", notificationModel.getLink());
        // getNewNotificationCount counts rows where this is 1, and setAllNotificationStatus resets
        // it to 0.
        values.put("is_new", notificationModel.isNew());
        long index = db.insert(TB_NOTIFICATION, null, values);
        return index;
    }


    public List<NotificationModel> getAllNotifications() {
        List<NotificationModel> notificationModels = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TB_NOTIFICATION;
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            NotificationModel notificationModel = new NotificationModel(cursor.getInt(cursor.getColumnIndex("notification_id")),
                    cursor.getInt(cursor.getColumnIndex("type")),
                    cursor.getString(cursor.getColumnIndex("title")),
                    cursor.getString(cursor.getColumnIndex("description")),
                    cursor.getString(cursor.getColumnIndex("link")),
                    cursor.getInt(cursor.getColumnIndex("is_new")));
            notificationModels.add(notificationModel);
            cursor.moveToNext();
        }
        cursor.close();
        // The query has no ORDER BY, so this simply reverses the order in which SQLite returned
        // the rows.
        Collections.reverse(notificationModels);
        return notificationModels;
    }

    /**
     * Builds full models only to count them. The result equals the number of rows whose is_new is
     * exactly 1, and it drops to 0 after setAllNotificationStatus.
     */
    public int getNewNotificationCount() {
        List<NotificationModel> notificationModels = new ArrayList<>();
        Cursor cursor = db.query(TB_NOTIFICATION, null, "is_new=?", new String[]{Integer.toString(1)}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            NotificationModel notificationModel = new NotificationModel(cursor.getInt(cursor.getColumnIndex("notification_id")),
                    cursor.getInt(cursor.getColumnIndex("type")),
                    cursor.getString(cursor.getColumnIndex("title")),
                    cursor.getString(cursor.getColumnIndex("description")),
                    cursor.getString(cursor.getColumnIndex("link")),
                    cursor.getInt(cursor.getColumnIndex("is_new")));
            notificationModels.add(notificationModel);
            cursor.moveToNext();
        }
        cursor.close();
        return notificationModels.size();
    }

    public boolean notificationExists(int notificaitonId) {
        boolean recordExists = false;
        String[] args = { Integer.toString(notificaitonId)};
        // The limit "1" stops the search at the first match, which is enough to answer yes or no.
        Cursor cursor = db.query(TB_NOTIFICATION, null, "notification_id =?", args, null, null, null, "1");
        if (cursor != null) {
            if(cursor.getCount() > 0) {
                recordExists = true;
            }
        }
        cursor.close();
        return recordExists;
    }

    public void setAllNotificationStatus() {
        // Marks every notification as seen in a single statement.
        String strSQL = "UPDATE " + TB_NOTIFICATION + " SET is_new=0";
        db.execSQL(strSQL);
    }

    public void deleteNotificationModel() {
        // Removes all rows, but the AUTOINCREMENT counter for id keeps counting from where it was.
        String deleteQuery = "DELETE FROM " + TB_NOTIFICATION;
        db.execSQL(deleteQuery);
    }

    /**
     * video_id is this table's primary key, so a second insert for the same video fails and insert
     * returns -1 instead of replacing the row.
     */
    public long insertStravaInfo(AvatarItem item) {
        ContentValues values = new ContentValues();
        values.put("video_id", item.getVideoId());
        values.put("heartrate", item.getHeartratePath());
        values.put("altitude", item.getAltitudePath());
        values.put("cadence", item.getCadencePath());
        values.put("grade_smooth", item.getGradeSmoothPath());
        values.put("velocity_smooth", item.getVelocitySmoothPath());
        values.put("watts", item.getWattsPath());
        values.put("latlng", item.getLatlngPath());
        values.put("time", item.getTimePath());
        values.put("start_time", item.getDataStartTime());
        values.put("end_time", item.getDataEndTime());
        values.put("map", item.getMapData());
        long index = db.insert(TB_STRAVA, null, values);
        return index;
    }

    public ArrayList<AvatarItem> getAllAvatarItems() {
        ArrayList<AvatarItem> avatarItems = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TB_STRAVA;
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            AvatarItem stravaInfo = new AvatarItem();
            stravaInfo.setVideoId(cursor.getLong(cursor.getColumnIndex("video_id")));
            stravaInfo.setCadencePath(cursor.getString(cursor.getColumnIndex("cadence")));
            stravaInfo.setGradeSmoothPath(cursor.getString(cursor.getColumnIndex("grade_smooth")));
            stravaInfo.setAltitudePath(cursor.getString(cursor.getColumnIndex("altitude")));
            stravaInfo.setHeartratePath(cursor.getString(cursor.getColumnIndex("heartrate")));
            stravaInfo.setWattsPath(cursor.getString(cursor.getColumnIndex("watts")));
            stravaInfo.setVelocitySmoothPath(cursor.getString(cursor.getColumnIndex("velocity_smooth")));
            stravaInfo.setLatlngPath(cursor.getString(cursor.getColumnIndex("latlng")));
            stravaInfo.setTimePath(cursor.getString(cursor.getColumnIndex("time")));
            stravaInfo.setDataStartTime(cursor.getString(cursor.getColumnIndex("start_time")));
            stravaInfo.setDataEndTime(cursor.getString(cursor.getColumnIndex("end_time")));
            stravaInfo.setMapData(cursor.getInt(cursor.getColumnIndex("map")));
            avatarItems.add(stravaInfo);
            cursor.moveToNext();
        }
        cursor.close();
        // Reverses the query's natural order, since there is no ORDER BY.
        Collections.reverse(avatarItems);
        return avatarItems;
    }

    public void deleteDataFromStrava(){
        // Clears every track record.
        String deleteQuery = "DELETE FROM " + TB_STRAVA;
        db.execSQL(deleteQuery);
    }

    /**
     * Finds a record whose stored start-to-end range covers the whole requested range. If several
     * rows match, the last one the cursor visits wins. Returns null when none match.
     */
    public AvatarItem getAvatarItem(long startTime, long endTime) {
        AvatarItem stravaInfo = null;
        // start_time and end_time are varchar columns and the arguments are bound as strings, so
        // the comparison is by character order. That agrees with numeric order only when both
        // values have the same number of digits, for example two 13-digit millisecond values.
        Cursor cursor = db.query(TB_STRAVA, null, "start_time<=? and end_time>=?", new String[]{Long.toString(startTime), Long.toString(endTime)}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            stravaInfo = new AvatarItem();
            stravaInfo.setVideoId(cursor.getLong(cursor.getColumnIndex("video_id")));
            stravaInfo.setCadencePath(cursor.getString(cursor.getColumnIndex("cadence")));
            stravaInfo.setGradeSmoothPath(cursor.getString(cursor.getColumnIndex("grade_smooth")));
            stravaInfo.setAltitudePath(cursor.getString(cursor.getColumnIndex("altitude")));
            stravaInfo.setHeartratePath(cursor.getString(cursor.getColumnIndex("heartrate")));
            stravaInfo.setWattsPath(cursor.getString(cursor.getColumnIndex("watts")));
            stravaInfo.setVelocitySmoothPath(cursor.getString(cursor.getColumnIndex("velocity_smooth")));
            stravaInfo.setLatlngPath(cursor.getString(cursor.getColumnIndex("latlng")));
            stravaInfo.setTimePath(cursor.getString(cursor.getColumnIndex("time")));
            stravaInfo.setDataStartTime(cursor.getString(cursor.getColumnIndex("start_time")));
            stravaInfo.setDataEndTime(cursor.getString(cursor.getColumnIndex("end_time")));
            stravaInfo.setMapData(cursor.getInt(cursor.getColumnIndex("map")));
            cursor.moveToNext();
        }
        // Logs every field of the chosen record, but only when a row matched.
        if (stravaInfo != null) {
            Timber.d("videoId: %s", stravaInfo.getVideoId());
            Timber.d("CadencePath: %s", stravaInfo.getCadencePath());
            Timber.d("GradeSmoothPath: %s", stravaInfo.getGradeSmoothPath());
            Timber.d("AltitudePath: %s", stravaInfo.getAltitudePath());
            Timber.d("HeartratePath: %s", stravaInfo.getHeartratePath());
            Timber.d("WattsPath: %s", stravaInfo.getWattsPath());
            Timber.d("VelocitySmoothPath: %s", stravaInfo.getVelocitySmoothPath());
            Timber.d("LatLngPath: %s", stravaInfo.getLatlngPath());
            Timber.d("TimePath: %s", stravaInfo.getTimePath());
            Timber.d("DataStartTime: %s", stravaInfo.getDataStartTime());
            Timber.d("DataEndTime: %s", stravaInfo.getDataEndTime());
            Timber.d("MapData: %s", stravaInfo.getMapData());
        }
        cursor.close();
        return stravaInfo;
    }

    /**
     * video_id is the primary key, so at most one row matches and the loop runs once or not at
     * all. Returns null for an unknown id.
     */
    public AvatarItem getAvatarItem(int videoId) {
        AvatarItem stravaInfo = null;
        Cursor cursor = db.query(TB_STRAVA, null, "video_id=?", new String[]{Integer.toString(videoId)}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            stravaInfo = new AvatarItem();
            stravaInfo.setVideoId(cursor.getLong(cursor.getColumnIndex("video_id")));
            stravaInfo.setCadencePath(cursor.getString(cursor.getColumnIndex("cadence")));
            stravaInfo.setGradeSmoothPath(cursor.getString(cursor.getColumnIndex("grade_smooth")));
            stravaInfo.setAltitudePath(cursor.getString(cursor.getColumnIndex("altitude")));
            stravaInfo.setHeartratePath(cursor.getString(cursor.getColumnIndex("heartrate")));
            stravaInfo.setWattsPath(cursor.getString(cursor.getColumnIndex("watts")));
            stravaInfo.setVelocitySmoothPath(cursor.getString(cursor.getColumnIndex("velocity_smooth")));
            stravaInfo.setLatlngPath(cursor.getString(cursor.getColumnIndex("latlng")));
            stravaInfo.setTimePath(cursor.getString(cursor.getColumnIndex("time")));
            stravaInfo.setDataStartTime(cursor.getString(cursor.getColumnIndex("start_time")));
            stravaInfo.setDataEndTime(cursor.getString(cursor.getColumnIndex("end_time")));
            stravaInfo.setMapData(cursor.getInt(cursor.getColumnIndex("map")));
            cursor.moveToNext();
        }
        if (stravaInfo != null) {
            Timber.d("videoId: %s", stravaInfo.getVideoId());
            Timber.d("CadencePath: %s", stravaInfo.getCadencePath());
            Timber.d("GradeSmoothPath: %s", stravaInfo.getGradeSmoothPath());
            Timber.d("AltitudePath: %s", stravaInfo.getAltitudePath());
            Timber.d("HeartratePath: %s", stravaInfo.getHeartratePath());
            Timber.d("WattsPath: %s", stravaInfo.getWattsPath());
            Timber.d("VelocitySmoothPath: %s", stravaInfo.getVelocitySmoothPath());
            Timber.d("LatLngPath: %s", stravaInfo.getLatlngPath());
            Timber.d("TimePath: %s", stravaInfo.getTimePath());
            Timber.d("DataStartTime: %s", stravaInfo.getDataStartTime());
            Timber.d("DataEndTime: %s", stravaInfo.getDataEndTime());
            Timber.d("MapData: %s", stravaInfo.getMapData());
        }
        cursor.close();
        return stravaInfo;
    }

    /**
     * A type of -1 returns every video; any other value filters on the type column. Results are
     * newest first by datetime. The url is built from each row's stored type. Only a video of
     * type 1 consults in_sdcard; every other type uses the cache folder.
     */
    public List<VideoItem> getVideoList(int type) {
        List<VideoItem> videoItems = new ArrayList<>();
        Cursor cursor = null;
        if (-1 == type) {
            cursor = db.query(TB_VIDEO, null, null, null, null, null, "datetime DESC");
        } else {
            cursor = db.query(TB_VIDEO, null, "type=?", new String[]{Integer.toString(type)}, null, null, "datetime DESC");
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
            // createDate and createTime are both derived from the same datetime value, formatted
            // with the two patterns shown.
            item.setCreateDate(TimeUtils.getFormatMillisToString(item.getDatetime(), "yyyy-MM-dd"));
            item.setCreateTime(TimeUtils.getFormatMillisToString(item.getDatetime(), "HH:mm:ss"));
            if (item.getType() == 1) {
                String inSdcard = cursor.getString(cursor.getColumnIndex("in_sdcard"));
                if (inSdcard != null) {
                    try {
                        // Any letter case of "true" selects the SD card path. Any other text, such
                        // as "false", falls back to the phone folder.
                        boolean savedInSdcard = inSdcard.equalsIgnoreCase("true") ? true : false;
                        if (savedInSdcard) {
                            item.setUrl(cursor.getString(cursor.getColumnIndex("sdcard_location")));
                        } else {
                            item.setUrl(FileUtils.FOLDER_PHONE_PATH + item.getFileName());
                        }
                        item.savedInSdcard(savedInSdcard);
                    } catch (Exception e) {
                        e.printStackTrace();
                        item.savedInSdcard(false);
                        item.setUrl(FileUtils.FOLDER_PHONE_PATH + item.getFileName());
                    }
                } else {
                    // A null in_sdcard is treated the same as "false".
                    item.savedInSdcard(false);
                    item.setUrl(FileUtils.FOLDER_PHONE_PATH + item.getFileName());
                }
            } else {
                item.setUrl(FileUtils.VIDEO_CACHE_PATH + item.getFileName());
            }
            Timber.d("date: " + item.getCreateDate() + " time: " + item.getCreateTime() + " url: " + item.getUrl());
            videoItems.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        return videoItems;
    }

    /**
     * Copies the live database file from data/<package>/databases under the data directory to a
     * file of the same name at the root of external storage, overwriting any earlier copy. An
     * IOException is only printed, and the toast appears only when the copy finishes without one.
     */
    public void exportDB() {
        File sd = Environment.getExternalStorageDirectory();
        File data = Environment.getDataDirectory();
        FileChannel source = null;
        FileChannel destination = null;
        String currentDBPath = "/data/" + mContext.getPackageName() + "/databases/" + DB_NAME;
        String backupDBPath = DB_NAME;
        File currentDB = new File(data, currentDBPath);
        File backupDB = new File(sd, backupDBPath);
        try {
            source = new FileInputStream(currentDB).getChannel();
            destination = new FileOutputStream(backupDB).getChannel();
            // Copies from position 0 for the whole current size of the source file.
            destination.transferFrom(source, 0, source.size());
            source.close();
            // The channels are closed here, before the toast; the finally block closes them again,
            // which has no effect on an already closed channel.
            destination.close();
            Toast.makeText(mContext, "DB Exported!", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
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
