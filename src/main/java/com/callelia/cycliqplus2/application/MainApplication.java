/*
 * Holds app-wide state that other classes reach through static fields and getters. onCreate sets
 * the static context, instance and preferences, builds the download and cache folder paths, then
 * starts crash reporting, the files directory, the database helper, the HTTP client, the map SDK
 * and the FFmpeg binary. The statics stay null until onCreate has run. A Handler loop started by
 * keepCameraAlive checks the camera link every 30 seconds until removeKeepCameraAlive stops it.
 * sharedPool is a plain map handed out to any caller.
 */
package com.callelia.cycliqplus2.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;

import com.crashlytics.android.Crashlytics;
import com.callelia.cycliqplus2.database.DataHelper;
import com.callelia.cycliqplus2.fly12wifi.CameraCtrl;
import com.callelia.cycliqplus2.http.HttpClient;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.callelia.cycliqsdk.models.BluetoothDeviceModel;
import com.zenlavik.util.WifiUtil;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.mapbox.mapboxsdk.Mapbox;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class MainApplication extends Application {

    public final static int STANDARD_THUMB_WIDTH = 440;
    public final static int STANDARD_THUMB_HEIGHT = 240;
    /**
     * Delay in milliseconds between keep-alive checks, so 30000 means every 30 seconds.
     */
    private static final int ALIVE_TIME = 30000;
    public static FFmpeg ffmpeg;
    private DisplayMetrics displayMetrics = null;
    private static MainApplication application;
    private static Context context;
    private static SharedPreferences sharedPreferences;
    public static BluetoothDeviceModel bluetoothDeviceModel;

    public static MainApplication getInstance(){
        return application;
    }

    /** Save phone video path */
    public static String FOLDER_PHONE_PATH;

    // Save video and thumbnail cache
    public static String FOLDER_CACHE_PATH;
    public static String FOLDER_FILE_CACHE_PATH;
    public static String FOLDER_THUMB_CACHE_PATH;

    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * the application and runs keepAliveRunnable there.
     */
    private Handler keepAliveHandler = new Handler();
    /**
     * A plain HashMap with no synchronisation, returned by reference from getSharedPool.
     */
    private Map<String, Object> sharedPool = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // These statics are set before the later steps, since loadFFMpegBinary reads
        // getAppContext.
        context = this;
        application = this;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Save downloaded videos in CalleliaDownloadedVideos/
        FOLDER_PHONE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CalleliaDownloadedVideos/";

        // getExternalCacheDir returns null when external storage is unavailable, so the fallback
        // builds the usual app cache path under external storage by hand.
        File externalCacheDir = getExternalCacheDir();
        if (externalCacheDir != null) {
            FOLDER_CACHE_PATH = externalCacheDir.getPath();
        } else {
            FOLDER_CACHE_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + getPackageName() + "/cache";
        }

        FOLDER_FILE_CACHE_PATH = FOLDER_CACHE_PATH + "/files";
        FOLDER_THUMB_CACHE_PATH = FOLDER_CACHE_PATH + "/thumbs";
        // A .nomedia file tells the Android media scanner to skip the folder. createNewFile throws
        // IOException if the folder doesn't exist yet; that error is only printed and startup goes
        // on.
        File f = new File(FOLDER_PHONE_PATH + File.separator + ".nomedia");
        if (!f.exists())
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

        FileUtils.createFilesDir(this);
        DataHelper.getInstance();

        HttpClient.init(this);

        // Mapbox Access token
        Mapbox.getInstance(this, "YOUR_MAPBOX_ACCESS_TOKEN");
        loadFFMpegBinary();
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here, before onCreate, lets classes in secondary dex files load
        // during the rest of startup.
        MultiDex.install(this);
    }

    public static SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public static Context getAppContext() {
        return context;
    }


    /**
     * Get display width, pixels
     */
    public int getScreenWidth() {
        // Metrics are read lazily on the first call; anything passed to setDisplayMetrics earlier
        // takes precedence.
        if (displayMetrics == null)
            setDisplayMetrics(getResources().getDisplayMetrics());

        return displayMetrics.widthPixels;
    }

    public void setDisplayMetrics(DisplayMetrics displayMetrics) {
        this.displayMetrics = displayMetrics;
    }

    public void keepCameraAlive(){
        Timber.e("Init Fly12 is alive...");
        // Posting runs the first check at once; each call posts another copy of the runnable, and
        // removeCallbacks clears all pending ones.
        keepAliveHandler.post(keepAliveRunnable);
    }

    private Runnable keepAliveRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                WifiUtil wifiUtil  = WifiUtil.getInstance(context);
                // The check runs only when Wi-Fi is connected, the gateway matches the camera's
                // fixed address and CameraCtrl reports a connection.
                if(wifiUtil.isConnected() && wifiUtil.getGatewayIP().equals("192.168.42.1") && CameraCtrl.isConnected()){
                    Timber.e("Making sure Fly12 is alive...");
                   CameraCtrl.verifyConnection();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // Re-posting itself on every pass keeps the loop going until removeKeepCameraAlive is
            // called.
            keepAliveHandler.postDelayed(this, ALIVE_TIME);

        }
    };

    public void removeKeepCameraAlive(){
        keepAliveHandler.removeCallbacks(keepAliveRunnable);
    }

    public Map<String, Object> getSharedPool() {
        return sharedPool;
    }

    /**
     * Reuses the single FFmpeg instance but calls loadBinary on each call; the outcome is only
     * logged, and callers are not told.
     */
    public static void loadFFMpegBinary() {
        try {
            if (ffmpeg == null) {
                ffmpeg = FFmpeg.getInstance(getAppContext());
            }
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    Timber.e("ffmpeg : Load error");
                }

                @Override
                public void onSuccess() {
                    Timber.e("ffmpeg : correct Loaded");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Looks at the top task only and returns true when its top activity belongs to another
     * package; an empty list or any exception gives false.
     */
    public static boolean isApplicationSentToBackground(final Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfoList = am.getRunningTasks(1);
            if (!runningTaskInfoList.isEmpty())
                if (!runningTaskInfoList.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
}
