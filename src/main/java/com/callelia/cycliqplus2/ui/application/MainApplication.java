/*
 * Process-wide setup and shared state for the app. onCreate stores the application and context in
 * static fields, resolves the download and cache folder paths into public statics, makes sure a
 * .nomedia file exists in the download folder, then starts file folders, the data helper, the
 * USB-OTG manager, the HTTP client and Mapbox. The static getters return null until onCreate has
 * run. A self-rescheduling runnable on a Handler pings the Fly12 camera while it is connected, and
 * the class also offers a shared object map and the WorkManager configuration.
 */
package com.callelia.cycliqplus2.ui.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;
import androidx.work.Configuration;

import com.callelia.cycliqplus2.data.local.DataHelper;
import com.callelia.cycliqplus2.data.remote.HttpClient;
import com.callelia.cycliqplus2.fly12wifi.CameraCtrl;
import com.callelia.cycliqplus2.usbOTG.USBOTGManager;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.callelia.cycliqsdk.models.BluetoothDeviceModel;
import com.zenlavik.util.WifiUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mapbox.mapboxsdk.Mapbox;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class MainApplication extends Application implements Configuration.Provider {

    public final static int STANDARD_THUMB_WIDTH = 440;
    public final static int STANDARD_THUMB_HEIGHT = 240;

    /**
     * Set in onCreate and null before it runs.
     */
    public static String FOLDER_PHONE_PATH;
    public static String FOLDER_FILE_CACHE_PATH;
    public static String FOLDER_THUMB_CACHE_PATH;
    public static String FOLDER_CACHE_PATH;

    public static BluetoothDeviceModel bluetoothDeviceModel;

    private static Context context;

    /**
     * Filled lazily by getScreenWidth, or directly through setDisplayMetrics.
     */
    private DisplayMetrics displayMetrics = null;

    private Handler keepAliveHandler = new Handler();

    /**
     * A plain HashMap with no synchronization; callers share objects by string key through
     * getSharedPool.
     */
    private Map<String, Object> sharedPool = new HashMap<>();

    private static final int ALIVE_TIME = 30000;//Ping the camera every 30 seconds to see if it is still alive

    private static MainApplication application;

    private static SharedPreferences sharedPreferences;

    public static MainApplication getInstance() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.i("Running onCreate()...");

        Timber.i("Enabling Firebase...");
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        context = this;

        application = MainApplication.this;

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // On Android 11 and newer the app-specific external files folder is used; older versions
        // use a folder at the root of shared external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Timber.i("Running SDK 30+/Android 11+ code...");
            FOLDER_PHONE_PATH = (getExternalFilesDir(null) + "/CalleliaDownloadedVideos");
        } else {
            FOLDER_PHONE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CalleliaDownloadedVideos/";
        }

        Timber.i("FOLDER_PHONE_PATH: %s", FOLDER_PHONE_PATH);

        // getExternalCacheDir returns null when shared storage is not available, so the path is
        // then built by hand under Android/data for this package.
        File cacheDir = getExternalCacheDir();
        if (cacheDir != null) {
            FOLDER_CACHE_PATH = cacheDir.getPath();
        } else {
            FOLDER_CACHE_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + getPackageName() + "/cache";
        }
        Timber.i("FOLDER_CACHE_PATH: %s", FOLDER_CACHE_PATH);

        // The files and thumbs subfolders are only path strings here; this method does not create
        // them.
        FOLDER_FILE_CACHE_PATH = FOLDER_CACHE_PATH + "/files";
        Timber.i("FOLDER_FILE_CACHE_PATH: %s", FOLDER_FILE_CACHE_PATH);
        FOLDER_THUMB_CACHE_PATH = FOLDER_CACHE_PATH + "/thumbs";
        Timber.i("FOLDER_THUMB_CACHE_PATH: %s", FOLDER_THUMB_CACHE_PATH);

        // A .nomedia file in the download folder tells media scanners not to index the saved
        // videos.
        String videoNoMedia = FOLDER_PHONE_PATH + File.separator + ".nomedia";
        Timber.i("videoNoMedia: %s", videoNoMedia);

        Timber.i("About to check if .nomedia file already exists");

        File file = new File(videoNoMedia);
        if (!file.exists()) {
            Timber.i(".nomedia file does not exist");
            // The folder is created first if it is missing. Any IOException is only printed and
            // startup continues.
            try {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Timber.i(".nomedia file exists");
        }

        Timber.i(".nomedia file does not exist");

        Timber.i("About to create /video/ directory...");
        FileUtils.createFilesDir(this);
        DataHelper.getInstance();
        // The USB-OTG footage screen works on this app-wide instance (USBOTGManager.shared).
        new USBOTGManager();

        Timber.d("About to run HttpClient.init()...");
        // Failures from HttpClient.init are printed and swallowed so startup continues without it.
        try {
            HttpClient.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Mapbox.getInstance(this, "YOUR_MAPBOX_ACCESS_TOKEN");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before onCreate, so classes in secondary dex files can
        // be loaded.
        MultiDex.install(this);
    }

    public static SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public static Context getAppContext() {
        return MainApplication.context;
    }

    /**
     * The first call reads the resources' DisplayMetrics and caches them; later calls return the
     * cached width unless setDisplayMetrics replaces it.
     */
    public int getScreenWidth() {
        if (displayMetrics == null)
            setDisplayMetrics(getResources().getDisplayMetrics());
        return displayMetrics.widthPixels;
    }

    public void setDisplayMetrics(DisplayMetrics metrics) {
        this.displayMetrics = metrics;
    }

    /**
     * Posts the runnable at once, and it then reschedules itself. Each call starts another chain,
     * while removeKeepCameraAlive drops every pending post of the runnable.
     */
    public void keepCameraAlive() {
        Timber.d("Init Fly12 is alive...");
        keepAliveHandler.post(keepAliveRunnable);
    }

    public void removeKeepCameraAlive() {
        keepAliveHandler.removeCallbacks(keepAliveRunnable);
    }

    /**
     * Pings only when Wi-Fi is connected, the gateway equals the fixed address and CameraCtrl
     * reports a connection. Exceptions are printed and swallowed so the reschedule at the end
     * still runs, repeating every 30000 ms until removed.
     */
    private Runnable keepAliveRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                WifiUtil wifiUtil = WifiUtil.getInstance(context);

                // Ensure that connected to the Fly12 before trying to verify the connection
                if (wifiUtil.isConnected() && wifiUtil.getGatewayIP().equals("192.168.42.1") && CameraCtrl.isConnected()) {
                    Timber.d("Making sure Fly12 is alive...");
                    CameraCtrl.verifyConnection();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            keepAliveHandler.postDelayed(this, ALIVE_TIME);
        }
    };

    public Map<String, Object> getSharedPool() {
        return sharedPool;
    }

    /**
     * Returns true only when the top activity of the first running task belongs to another
     * package; an empty task list or any exception gives false.
     */
    public static boolean isApplicationSentToBackground(final Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (!topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // Sets WorkManager's minimum log level to INFO; WorkManager reads this through the
        // Configuration.Provider interface the application implements.
        return (new Configuration.Builder()).setMinimumLoggingLevel(Log.INFO).build();
    }
}
