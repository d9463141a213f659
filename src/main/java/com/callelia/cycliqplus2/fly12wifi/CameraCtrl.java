/*
 * Drives a wifi-connected camera through the RemoteCamera SDK and mirrors its state into the
 * static fields of CameraInfo, which serves as a shared cache. init must run first, because most
 * methods use mRemoteCamera without a null check. connectToCamera picks candidate IPs and connect
 * copies the handshake fields. initData then pulls every setting and its option list, and
 * initSettings pushes the phone clock, records the network in preferences, registers the
 * notification listener and, for Novatek chips, starts a keep-alive thread. Every command reads
 * the reply's "error" value: 0 means success and updates the cache, while a command timeout or
 * invalid token starts an asynchronous disconnect that clears CameraInfo and broadcasts
 * "camera_disconnected".
 */
package com.callelia.cycliqplus2.fly12wifi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.file.FileInfo;
import com.callelia.cycliqplus2.ui.application.MainApplication;
import com.callelia.cycliqplus2.ui.blur.VideoDownloadView;
import com.callelia.cycliqplus2.ui.listeners.PartialVideoListener;
import com.callelia.cycliqplus2.ui.listeners.ThumbnailListener;
import com.callelia.cycliqplus2.utils.NotificationUtils;
import com.callelia.cycliqplus2.utils.Utility;
import com.callelia.cycliqplus2.utils.VideoUtils;
import com.zenlavik.camera.OnRemoteCameraListener;
import com.zenlavik.camera.RemoteCamera;
import com.zenlavik.util.WifiUtil;
import com.zenlavik.widget.FNToast;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Wifi connection controller for the Fly12 camera.
 * Built on the ZenlaVik RemoteCamera SDK, it handles all interaction with the camera: connect, get, set, download...
 * Results are reported through broadcasts.
 */
public class CameraCtrl {

    /**
     * Log tag used only by the keep-alive thread's Log.d call; all other logging goes through
     * Timber.
     */
    private static final String TAG = "CameraCtrl";


    /**
     * SDK instance created by init and null until then, which is why the query methods that check
     * it return false or null instead of throwing.
     */
    private static RemoteCamera mRemoteCamera;
    /**
     * Set true only at the end of initSettings, and reset to false by init and by disconnect; the
     * isConnected() method also checks the SDK instance before reading it.
     */
    public static boolean isConnected;

    /**
     * Keep-alive thread started by initSettings for Novatek chips; the thread sets this field back
     * to null when it exits, and initSettings starts a new one only while the field is null.
     */
    private static Thread novatekSessionHolder;
    /**
     * Sleep between keep-alive calls: 20000 ms, so sessionHolder is sent about every 20 seconds
     * plus the duration of the call itself.
     */
    private static final int NOVATEK_HOLDER_PERIOD = 20000;                 // ms

    /**
     * Obtained in init; connectToCamera obtains it again when it is null, but getIP and
     * initSettings use it without that check.
     */
    private static WifiUtil wifiUtil;

    /**
     * Becomes true when initSettings gets the clock or dual-stream write accepted. stopRecord
     * retries those writes only while it is false, then sets it true whatever the replies, so the
     * retry happens once after recording ends.
     */
    private static boolean initSettings;
    private static String roothPath;
    /**
     * Single shared listener for file-read completion and failure notifications; set by
     * setPartialVideoListener or the two-argument sendCommand, so the most recent caller receives
     * the events.
     */
    private static PartialVideoListener partialVideoListener;

    public static void setPartialVideoListener(PartialVideoListener partialVideoListener) {
        CameraCtrl.partialVideoListener = partialVideoListener;
    }

    /**
     * Reads the SDK key from the manifest meta-data, creates the SDK instance, sends one
     * sessionHolder call and obtains the WifiUtil helper; it must run before any method that
     * dereferences mRemoteCamera.
     */
    public static void init() {
        Context context = MainApplication.getAppContext();
        String key = null;
        // If the package lookup fails or the meta-data bundle is absent, the exception is printed,
        // key stays null, and that null is passed on to RemoteCamera.getInstance.
        try { // get api key from AndroidManifest.xml
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            key = bundle.getString("com.zenlavik.sdk.API_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mRemoteCamera = RemoteCamera.getInstance(context, key);
        mRemoteCamera.sessionHolder();

        wifiUtil = WifiUtil.getInstance(context.getApplicationContext());
        isConnected = false;
    }

    public static boolean isConnected() {
        // Returns false before init; otherwise it returns the flag, which only initSettings sets
        // true.
        if (mRemoteCamera == null) return false;
        return isConnected;
    }

    /**
     * Delegates command readiness to the SDK, and returns false before init.
     */
    public static boolean isCommandReady() {
        if (mRemoteCamera == null) return false;
        return mRemoteCamera.isCommandReady();
    }

    /**
     * Unlike the two queries above, these pass straight to the SDK, so calling them before init
     * throws a NullPointerException.
     */
    public static void addListener(OnRemoteCameraListener listener) {
        mRemoteCamera.addListener(listener);
    }

    public static void removeListener(OnRemoteCameraListener listener) {
        mRemoteCamera.removeListener(listener);
    }

    /**
     * Connects to one candidate IP. Any exception or non-zero error returns false and leaves
     * CameraInfo untouched, so connectToCamera can try the next IP. Each handshake field is copied
     * only when present, so a key missing from the reply leaves CameraInfo with whatever it held
     * before.
     */
    private static boolean connect(String ip) {
        HashMap pair = null;
        try {
            pair = mRemoteCamera.connect(ip, true);
        } catch (Exception e) {
            Timber.e("Camera could not be connected using wifi.");
        }

        // The error code is boxed, so equals(0) matches an Integer zero, which every method in
        // this class treats as success.
        if (pair == null || !pair.get("error").equals(0)) return false;

        // CONNECT_IP is recorded only after the handshake succeeds, so it names the IP that last
        // answered.
        CameraInfo.CONNECT_IP = ip;
        Object value = pair.get("chip");
        if (value != null) CameraInfo.CHIP = (String) value;
        value = pair.get("app_type");
        if (value != null) CameraInfo.APP_TYPE = (String) value;
        value = pair.get("api_ver");
        if (value != null) CameraInfo.API_VER = (String) value;
        value = pair.get("fw_ver");
        if (value != null) CameraInfo.FW_VER = (String) value;
        value = pair.get("model");
        if (value != null) CameraInfo.MODEL = (String) value;
        value = pair.get("brand");
        if (value != null) CameraInfo.BRAND = (String) value;
        value = pair.get("root_path");
        if (value != null) {
            CameraInfo.ROOT_PATH = (String) value;
            // MEDIA_PATH is made by appending "DCIM/" with no separator, so ROOT_PATH has to end
            // in a slash: a root of "/sd/" gives "/sd/DCIM/", while "/sd" would give "/sdDCIM/".
            CameraInfo.MEDIA_PATH = CameraInfo.ROOT_PATH + "DCIM/";
        }
        value = pair.get("sec_postfix");
        // The postfix is stored lower-cased whatever case the camera sends, so "ABC" is cached as
        // "abc".
        if (value != null) CameraInfo.SEC_POSTFIX = ((String) value).toLowerCase();

        return true;
    }

    /**
     * Runs the whole connection sequence on a new thread, so the caller does not block on network
     * I/O, and results arrive only as broadcasts. Candidates are gathered into a map, tried in the
     * map's iteration order, and the first IP whose connect succeeds wins. If no candidate is
     * found, nothing is broadcast at all.
     */
    public static void connectToCamera() {
        new Thread(() -> {
            String ip = null;
            // Maps each candidate IP to an SSID; the SSID of whichever IP connects is stored as
            // CONNECT_SSID.
            HashMap<String, String> map = new HashMap<>();
            if(wifiUtil == null){
                wifiUtil = WifiUtil.getInstance(MainApplication.getAppContext());
            }
            // In the access-point branch, every IP in the ARP table becomes a candidate, paired
            // with the SSID that an earlier initSettings saved in preferences under that ARP
            // entry's value, or "" when none was saved. Example: ARP {ip1→k1, ip2→k2} with
            // preferences holding k1→"CamA" gives ip1→"CamA" and ip2→"".
            if(wifiUtil.isWifiApConnected(null)) {
                if (ip == null) {                                                                       // try to find all devices in wifi list
                    HashMap<String, String> arpTable = wifiUtil.getWifiListFromArp();
                    for (String arpIp : arpTable.keySet()) {
                        ip = arpIp;
                        map.put(ip, MainApplication.getSharedPreferences().getString(arpTable.get(ip), ""));
                    }
                } else {                                                                                // try to connect the specified device
                    ip = getIP(null);
                    if (ip != null) {
                        map.put(ip, null);
                    }
                }
            }else if(wifiUtil.isConnected()){
                // In the station branch, the gateway IP is the only candidate, paired with the
                // SSID of the current connection.
                map.put(wifiUtil.getGatewayIP(), wifiUtil.getConnectionSSID());
            }
            // When neither wifi state holds, the map is empty and the thread ends without sending
            // any broadcast.
            if(map.size() > 0) {
                boolean success = false;
                // HashMap iteration order is unspecified, so with several ARP candidates the one
                // tried first can differ between runs; the loop stops at the first success.
                for (String sIp : map.keySet()) {
                    success = connect(sIp);
                    if (success) {
                        CameraInfo.CONNECT_SSID = map.get(sIp);
                        break;
                    }
                }
                // connect only proves the handshake, and initData must still read the settings. If
                // that read fails, initData has already started a disconnect, so receivers see
                // "camera_disconnected" as well as the error broadcast. initSettings runs before
                // "camera_connected_wifi" is sent, so isConnected is already true when receivers
                // react.
                if (success) {
                    if(initData()){
                        initSettings();
                        Intent intent = new Intent("camera_connected_wifi");
                        MainApplication.getAppContext().sendBroadcast(intent);
                    }else{
                        Intent intent = new Intent("camera_connection_error_wifi");
                        MainApplication.getAppContext().sendBroadcast(intent);
                    }
                } else {
                    Intent intent = new Intent("camera_connection_error_wifi");
                    MainApplication.getAppContext().sendBroadcast(intent);
                }
            }
        }).start();
    }

    /**
     * Reads the full settings list in one call and copies each known key into CameraInfo. For most
     * keys it also fetches the allowed options, one extra SDK round trip per key present. Keys
     * absent from the reply leave CameraInfo unchanged. A non-zero error starts an asynchronous
     * disconnect and returns false, which connectToCamera turns into a connection-error broadcast.
     */
    public static boolean initData(){
        if(mRemoteCamera == null) return false;
        HashMap pair = mRemoteCamera.getSettingsList();
        if(pair.get("error").equals(0)){
            // Each block below stores the current value and then calls getSettingOptions to fill
            // the matching *_OPTIONS field. A failed options call only prints, or starts a
            // disconnect, and initData carries on with the next key.
            Object value = pair.get("live_resolution");
            if (value != null) {
                CameraInfo.LIVE_RESOLUTION = (String) value;
                getSettingOptions("live_resolution");
            }

            value = pair.get("video_resolution");
            if (value != null) {
                CameraInfo.VIDEO_RESOLUTION = (String) value;
                getSettingOptions("video_resolution");
            }

            value = pair.get("video_quality");
            if (value != null) {
                CameraInfo.VIDEO_QUALITY = (String) value;
                getSettingOptions("video_quality");
            }

            value = pair.get("video_timelapse");
            if (value != null) {
                CameraInfo.VIDEO_TIMELAPSE = (String) value;
                getSettingOptions("video_timelapse");
            }

            value = pair.get("video_stamp");
            if (value != null) {
                CameraInfo.VIDEO_STAMP = (String) value;
                getSettingOptions("video_stamp");
            }

            value = pair.get("video_stamp_date");
            if (value != null) {
                CameraInfo.VIDEO_STAMP_DATE = (String) value;
                getSettingOptions("video_stamp_date");
            }

            value = pair.get("video_stamp_time");
            if (value != null) {
                CameraInfo.VIDEO_STAMP_TIME = (String) value;
                getSettingOptions("video_stamp_time");
            }

            value = pair.get("video_stamp_driverid");
            if (value != null) {
                CameraInfo.VIDEO_STAMP_DRIVERID = (String) value;
                getSettingOptions("video_stamp_driverid");
            }

            value = pair.get("video_date_print");
            if (value != null) {
                CameraInfo.VIDEO_DATE_PRINT = (String) value;
                getSettingOptions("video_date_print");
            }

            value = pair.get("video_hdr");
            if (value != null) {
                CameraInfo.VIDEO_HDR = (String) value;
                getSettingOptions("video_hdr");
            }

            value = pair.get("video_ev");
            if (value != null) {
                CameraInfo.VIDEO_EV = (String) value;
                getSettingOptions("video_ev");
            }

            value = pair.get("video_audio");
            if (value != null) {
                CameraInfo.VIDEO_AUDIO = (String) value;
                getSettingOptions("video_audio");
            }

            value = pair.get("video_motion_det");
            if (value != null) {
                CameraInfo.VIDEO_MOTION_DET = (String) value;
                getSettingOptions("video_motion_det");
            }

            value = pair.get("auto_record");
            if (value != null) {
                CameraInfo.AUTO_RECORD = (String) value;
                getSettingOptions("auto_record");
            }

            value = pair.get("video_cyclic");
            if (value != null) {
                CameraInfo.VIDEO_CYCLIC = (String) value;
                getSettingOptions("video_cyclic");
            }

            value = pair.get("video_cyclic_1");
            if (value != null) {
                CameraInfo.VIDEO_CYCLIC_1 = (String) value;
                getSettingOptions("video_cyclic_1");
            }

            value = pair.get("pip_style");
            if (value != null) {
                CameraInfo.PIP_STYLE = (String) value;
                getSettingOptions("pip_style");
            }

            value = pair.get("photo_resolution");
            if (value != null) {
                CameraInfo.PHOTO_RESOLUTION = (String) value;
                getSettingOptions("photo_resolution");
            }

            value = pair.get("photo_quality");
            if (value != null) {
                CameraInfo.PHOTO_QUALITY = (String) value;
                getSettingOptions("photo_quality");
            }

            value = pair.get("photo_timelapse");
            if (value != null) {
                CameraInfo.PHOTO_TIMELAPSE = (String) value;
                getSettingOptions("photo_timelapse");
            }

            value = pair.get("photo_stamp");
            if (value != null) {
                CameraInfo.PHOTO_STAMP = (String) value;
                getSettingOptions("photo_stamp");
            }

            value = pair.get("photo_stamp_date");
            if (value != null) {
                CameraInfo.PHOTO_STAMP_DATE = (String) value;
                getSettingOptions("photo_stamp_date");
            }

            value = pair.get("photo_stamp_time");
            if (value != null) {
                CameraInfo.PHOTO_STAMP_TIME = (String) value;
                getSettingOptions("photo_stamp_time");
            }

            value = pair.get("photo_stamp_driverid");
            if (value != null) {
                CameraInfo.PHOTO_STAMP_DRIVERID = (String) value;
                getSettingOptions("photo_stamp_driverid");
            }

            value = pair.get("capture_mode");
            if (value != null) {
                CameraInfo.CAPTURE_MODE = (String) value;
                getSettingOptions("capture_mode");
            }

            value = pair.get("gps");
            if (value != null) {
                CameraInfo.GPS = (String) value;
                getSettingOptions("gps");
            }

            value = pair.get("gps_voice");
            if (value != null) {
                CameraInfo.GPS_VOICE = (String) value;
                getSettingOptions("gps_voice");
            }

            value = pair.get("fcws");
            if (value != null) {
                CameraInfo.FCWS = (String) value;
                getSettingOptions("fcws");
            }

            value = pair.get("ldws");
            if (value != null) {
                CameraInfo.LDWS = (String) value;
                getSettingOptions("ldws");
            }

            value = pair.get("video_stream_type");
            if (value != null) {
                CameraInfo.VIDEO_STREAM_TYPE = (String) value;
                getSettingOptions("video_stream_type");
            }

            value = pair.get("file_protect");
            if (value != null) {
                CameraInfo.FILE_PROTECT = (String) value;
                getSettingOptions("file_protect");
            }

            value = pair.get("mode");
            if (value != null) {
                CameraInfo.MODE = (String) value;
                getSettingOptions("mode");
            }

            value = pair.get("dual_streams");
            if (value != null) {
                CameraInfo.DUAL_STREAMS = (String) value;
                getSettingOptions("dual_streams");
            }

            // Free-form values such as the clock, SSID, password and driver id are cached without
            // an options lookup.
            value = pair.get("camera_clock");
            if (value != null) CameraInfo.CAMERA_CLOCK = (String) value;

            value = pair.get("wifi_ssid");
            if (value != null) CameraInfo.WIFI_SSID = (String) value;

            value = pair.get("wifi_password");
            if (value != null) CameraInfo.WIFI_PASSWORD = (String) value;

            value = pair.get("driverid");
            if (value != null) CameraInfo.DRIVERID = (String) value;

            // Options lookups resume for power-off, sensitivity, TV mode, language and wifi mode.
            value = pair.get("auto_poweroff");
            if (value != null) {
                CameraInfo.AUTO_POWEROFF = (String) value;
                getSettingOptions("auto_poweroff");
            }

            value = pair.get("sensor_sensitivity");
            if (value != null) {
                CameraInfo.SENSOR_SENSITIVITY = (String) value;
                getSettingOptions("sensor_sensitivity");
            }

            value = pair.get("tv_mode");
            if (value != null) {
                CameraInfo.TV_MODE = (String) value;
                getSettingOptions("tv_mode");
            }

            value = pair.get("language");
            if (value != null) {
                CameraInfo.LANGUAGE = (String) value;
                getSettingOptions("language");
            }

            value = pair.get("camera_reset");
            if (value != null) CameraInfo.CAMERA_RESET = (String) value;

            value = pair.get("wifi_station");
            if (value != null) CameraInfo.WIFI_STATION = (String) value;

            value = pair.get("wifi_mode");
            if (value != null) {
                CameraInfo.WIFI_MODE = (String) value;
                getSettingOptions("wifi_mode");
            }

            // Zoom limits arrive as strings and are parsed to int; a non-numeric value throws
            // NumberFormatException out of initData and so out of the connection thread.
            value = pair.get("zoom_max");
            if (value != null) CameraInfo.ZOOM_MAX = Integer.parseInt((String) value);

            value = pair.get("zoom_current");
            if (value != null) CameraInfo.ZOOM_CURRENT = Integer.parseInt((String) value);

            // The remaining status fields are cached without options; STATUS is later read by
            // initSettings and stopRecord to decide whether the clock and dual-stream writes may
            // run.
            value = pair.get("status");
            if (value != null) CameraInfo.STATUS = (String) value;

            value = pair.get("card_status");
            if (value != null) CameraInfo.CARD_STATUS = (String) value;

            value = pair.get("video_free");
            if (value != null) CameraInfo.VIDEO_FREE = (String) value;

            value = pair.get("photo_free");
            if (value != null) CameraInfo.PHOTO_FREE = (String) value;

            value = pair.get("camera_free");
            if (value != null) CameraInfo.CAMERA_FREE = (String) value;

            value = pair.get("battery_level");
            if (value != null) CameraInfo.BATTERY_LEVEL = (String) value;
            return true;
        }else{
            // A failed settings read starts the teardown on a new thread, so this method returns
            // false before CameraInfo is cleared.
            disconnect();
            return false;
        }
    }

    /**
     * Finishes a connection. It pushes the phone clock and forces dual streams on where allowed,
     * marks the session connected, remembers the network in preferences, registers the
     * notification listener and starts the Novatek keep-alive. It returns false only before init;
     * otherwise it returns true even if both writes failed, and the write outcome is kept in the
     * initSettings field.
     */
    public static boolean initSettings() {
        if (mRemoteCamera == null) return false;

        initSettings = false;
        // Clock sync is on by default: with no stored "clockAutoSet" preference it reads as true.
        boolean autoSet = MainApplication.getSharedPreferences().getBoolean("clockAutoSet", true);

        // get latest time
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        // The phone's local time in "yyyy-MM-dd HH:mm:ss" form, sent as the camera_clock value.
        String date = dateFormat.format(calendar.getTime());

        // The writes are skipped only when the chip is AMBA and the cached STATUS is exactly
        // "record". Example: AMBA with STATUS "idle" writes; AMBA with "record" skips and leaves
        // initSettings false, so stopRecord retries later. For other chips, or with an unknown
        // status, the writes are attempted.
        if (!CameraStatus.isAMBA() || CameraInfo.STATUS == null || !CameraInfo.STATUS.equals("record")) {
            Object value = CameraInfo.CAMERA_CLOCK;
            // The clock is written only if the camera reported a camera_clock setting (non-null
            // cache) and auto-set is on; Novatek chips pass sync=false to the SDK, all others pass
            // true.
            if (value != null && autoSet) {
                if (mRemoteCamera.setSetting("camera_clock", date, !CameraStatus.isNovatek()).get("error").equals(0)) initSettings = true;
            }

            value = CameraInfo.DUAL_STREAMS;
            // Dual streams are forced on only when the camera exposes the setting and it is not
            // already "on"; a camera without the key is left alone.
            if (value != null && !value.equals("on")) {
                if (mRemoteCamera.setSetting("dual_streams", "on").get("error").equals(0)) initSettings = true;
            }
        }


        // The flag is set before the preference and listener work, so anything polling isConnected
        // sees true slightly before the listener is registered.
        isConnected = true;
        // Only when the phone is a wifi client: it appends the camera SSID to the "SSIDs" list if
        // not already present, and maps the gateway's ARP entry value to that SSID.
        // connectToCamera's access-point branch later reads that mapping to pair an IP with a
        // name.
        if(wifiUtil.isConnected()){
            SharedPreferences sharedPreferences = MainApplication.getSharedPreferences();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            String ssids = sharedPreferences.getString("SSIDs", "");
            String cameraSsid = wifiUtil.getConnectionSSID();
            // Entries are separated by two spaces, and the test includes that separator: starting
            // from "", the list becomes "CamA  " and then "CamA  CamB  ", while "Cam" is not found
            // inside "Cam2  ".
            if(!ssids.contains(cameraSsid + "  ")){
                ssids += cameraSsid + "  ";
                editor.putString("SSIDs", ssids);
            }

            HashMap<String, String> map = wifiUtil.getWifiListFromArp();
            String key = wifiUtil.getGatewayIP();
            // The gateway IP is looked up in the ARP table; with no entry, no mapping is stored,
            // but the SSID list is still committed.
            String value = map.get(key);
            if(value != null)
            {
                editor.putString(value, cameraSsid);
            }
            // commit() writes synchronously on the calling thread, which is the background thread
            // when initSettings is reached from connectToCamera.
            editor.commit();
        }

        // The same listener instance is added on each initSettings call; disconnect removes it.
        mRemoteCamera.addListener(onRemoteCameraListener);

        // A non-null field means a holder is still looping, so no second thread is started. The
        // holder calls sessionHolder every NOVATEK_HOLDER_PERIOD ms until it is interrupted.
        if (CameraStatus.isNovatek() && novatekSessionHolder == null) {
            novatekSessionHolder = new Thread(new Runnable() {
                @Override
                public void run()
                {
                    // Thread.interrupted() clears the flag while checking it. An interrupt that
                    // lands during sleep raises an exception instead, which the break below
                    // handles, so either way the loop ends.
                    while (!Thread.interrupted())
                    {
                        Log.d(TAG,"Session Holding...");
                        mRemoteCamera.sessionHolder();
                        try
                        {
                            Thread.sleep(NOVATEK_HOLDER_PERIOD);
                        }
                        catch (Exception e)
                        {
                            break;
                        }
                    }
                    // Clearing the field on exit lets a later initSettings start a fresh holder
                    // after a disconnect.
                    novatekSessionHolder = null;
                }
            });
            novatekSessionHolder.start();
        }

        return true;
    }

    /**
     * Public entry point: runs the teardown on a new thread, so callers on the UI or SDK threads
     * do not block, and asks it to remove the notification listener.
     */
    public static void disconnect() {
        new Thread(() -> disconnect(true)).start();
    }

    /**
     * Steps run in order: isConnected drops to false, the keep-alive is interrupted, cached
     * settings are cleared, the listener is removed, the SDK disconnects, and
     * "camera_disconnected" is broadcast. An exception at any step is printed and skips the steps
     * after it, including the broadcast.
     */
    private static void disconnect(boolean removeListener) {
        try {
            isConnected = false;

            if (novatekSessionHolder != null) novatekSessionHolder.interrupt();

            // clear all settings
            CameraInfo.clearSettings();

            if (removeListener) mRemoteCamera.removeListener(onRemoteCameraListener);

            if (mRemoteCamera != null) mRemoteCamera.disconnect();
            Intent intent = new Intent("camera_disconnected");
            MainApplication.getAppContext().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Package-private raw command that returns null before init. A timeout or invalid-token reply
     * starts a disconnect, but the reply is still returned so the caller can inspect it.
     */
    static HashMap sendCommand(String cmd) {
        if (mRemoteCamera == null) return null;

        HashMap pair = mRemoteCamera.sendCommand(cmd);
        Object value = pair.get("error");
        Timber.d("sendCommand: " + pair.toString());

        if (value.equals(RemoteCamera.ERROR_COMMAND_TIMEOUT) || value.equals(RemoteCamera.ERROR_INVALID_TOKEN)) {
            disconnect();
        }

        return pair;
    }

    /**
     * Works like the package-private overload, but first replaces the shared partialVideoListener,
     * so the file-complete and get_file_fail notifications that follow go to this caller.
     */
    public static HashMap sendCommand(String cmd, PartialVideoListener partialVideoListener) {
        if (mRemoteCamera == null) {
            return null;
        }
        CameraCtrl.partialVideoListener = partialVideoListener;
        HashMap pair = mRemoteCamera.sendCommand(cmd);
        Object value = pair.get("error");
        Timber.d("sendCommand: " + pair.toString());

        if (value.equals(RemoteCamera.ERROR_COMMAND_TIMEOUT) || value.equals(RemoteCamera.ERROR_INVALID_TOKEN)) {
            disconnect();
        }

        return pair;
    }

    /**
     * Has no null check, so calling it before init throws. A timeout or invalid token starts a
     * disconnect, and the map is returned either way.
     */
    public static HashMap getLivePath() {
        HashMap pair = mRemoteCamera.getLivePath();
        Object value = pair.get("error");
        if (value.equals(RemoteCamera.ERROR_COMMAND_TIMEOUT) || value.equals(RemoteCamera.ERROR_INVALID_TOKEN)) {
            disconnect();
        }
        return pair;
    }

    /**
     * After a successful start the cached STATUS is refreshed from the camera. The refresh's error
     * then replaces the start's error in the disconnect test, so a link lost during the refresh
     * also disconnects. A reply with no error key skips both steps, and the SDK's start reply is
     * what gets returned.
     */
    static HashMap startRecord() {
        if (mRemoteCamera == null) return null;

        HashMap pair = mRemoteCamera.startRecord();
        Object value = pair.get("error");

        if (value != null) {
            if (value.equals(0)) { // refresh the camera status
                value = getSetting("status").get("error");
            }

            if (value.equals(RemoteCamera.ERROR_COMMAND_TIMEOUT) || value.equals(RemoteCamera.ERROR_INVALID_TOKEN)) {
                disconnect();
            }
        }

        return pair;
    }

    /**
     * On success the cache is set to "idle" at once. Free space is then refreshed for whichever of
     * VIDEO_FREE and CAMERA_FREE the camera reports, and each refresh's error replaces value, so a
     * failed refresh skips every step after it.
     */
    static HashMap stopRecord() {
        if (mRemoteCamera == null) return null;

        HashMap pair = mRemoteCamera.stopRecord();
        Object value = pair.get("error");
        Object param = pair.get("param");

        if (value.equals(0)) CameraInfo.STATUS = "idle";

        if (value.equals(0) && CameraInfo.VIDEO_FREE != null) {
            value = getSetting("video_free").get("error");
        }
        if (value.equals(0) && CameraInfo.CAMERA_FREE != null) {
            value = getSetting("camera_free").get("error");
        }
        // Retries the initSettings writes only when every earlier step succeeded, those writes
        // were never accepted, and the status is neither "record" nor "capture". The clock goes
        // through the two-argument SDK call here, without the Novatek sync choice. The flag is set
        // true after this attempt whatever the replies.
        if (value.equals(0) && !initSettings && CameraInfo.STATUS != null && !CameraInfo.STATUS.equals("record") && !CameraInfo.STATUS.equals("capture")) {
            boolean autoSet = MainApplication.getSharedPreferences().getBoolean("clockAutoSet", true);

            // get latest time
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            String date = dateFormat.format(calendar.getTime());

            Object value1 = CameraInfo.CAMERA_CLOCK;
            if (value1 != null && autoSet) mRemoteCamera.setSetting("camera_clock", date);
            value1 = CameraInfo.DUAL_STREAMS;
            if (value1 != null && !value1.equals("on")) mRemoteCamera.setSetting("dual_streams", "on");
            initSettings = true;
        }

        // When a successful reply carries a "param", CameraStatus.isDownloadReady(false) is
        // called; takePhoto and stopTakePhoto apply the same rule.
        if (value.equals(0) && param != null) CameraStatus.isDownloadReady(false);

        if (value.equals(RemoteCamera.ERROR_COMMAND_TIMEOUT) || value.equals(RemoteCamera.ERROR_INVALID_TOKEN)) {
            disconnect();
        }

        return pair;
    }

    public static HashMap getRecordTime() {
        HashMap pair = mRemoteCamera.getRecordTime();
        Object value = pair.get("error");
        if (value.equals(RemoteCamera.ERROR_COMMAND_TIMEOUT) || value.equals(RemoteCamera.ERROR_INVALID_TOKEN)) {
            disconnect();
        }
        return pair;
    }

    /**
     * Has no null check, so it needs init. It refreshes in a chain like stopRecord: status is
     * re-read in photo timelapse mode, then PHOTO_FREE and CAMERA_FREE if they are cached. Each
     * step runs only while the previous error is 0.
     */
    public static HashMap takePhoto() {
        HashMap pair = mRemoteCamera.takePhoto();
        Object value = pair.get("error");
        Object param = pair.get("param");

        if (value.equals(0) && CameraStatus.isPhotoTimelapseMode()) {
            value = getSetting("status").get("error");
        }

        if (value.equals(0) && CameraInfo.PHOTO_FREE != null) {
            value = getSetting("photo_free").get("error");
        }

        if (value.equals(0) && CameraInfo.CAMERA_FREE != null) {
            value = getSetting("camera_free").get("error");
        }

        if (value.equals(0) && param != null) CameraStatus.isDownloadReady(false);

        if (value.equals(RemoteCamera.ERROR_COMMAND_TIMEOUT) || value.equals(RemoteCamera.ERROR_INVALID_TOKEN))
            disconnect();

        return pair;
    }

    /**
     * Marks the cache "idle" on success and refreshes photo and camera free space as takePhoto
     * does, but without re-reading status.
     */
    public static HashMap stopTakePhoto() {
        HashMap pair = mRemoteCamera.stopTakePhoto();
        Object value = pair.get("error");
        Object param = pair.get("param");

        if (value.equals(0)) CameraInfo.STATUS = "idle";

        if (value.equals(0) && CameraInfo.PHOTO_FREE != null) {
            value = getSetting("photo_free").get("error");
        }

        if (value.equals(0) && CameraInfo.CAMERA_FREE != null) {
            value = getSetting("camera_free").get("error");
        }

        if (value.equals(0) && param != null) CameraStatus.isDownloadReady(false);

        if (value.equals(RemoteCamera.ERROR_COMMAND_TIMEOUT) || value.equals(RemoteCamera.ERROR_INVALID_TOKEN)) {
            disconnect();
        }

        return pair;
    }

    /**
     * A successful format clears the cached THUMB_FILE and refreshes CAMERA_FREE if the camera
     * reports it.
     */
    public static HashMap format() {
        if (mRemoteCamera == null) return null;

        HashMap pair = mRemoteCamera.format();
        Object value = pair.get("error");

        if (value.equals(0)) CameraInfo.THUMB_FILE = null;

        if (value.equals(0) && CameraInfo.CAMERA_FREE != null) {
            value = getSetting("camera_free").get("error");
        }

        if (value.equals(RemoteCamera.ERROR_COMMAND_TIMEOUT) || value.equals(RemoteCamera.ERROR_INVALID_TOKEN)) {
            disconnect();
        }

        return pair;
    }

    /**
     * Reads one setting and, on success, writes its "param" into the matching CameraInfo field; a
     * key with no branch below is fetched but not cached. startRecord, stopRecord, takePhoto,
     * format and setSetting call it for a refresh and use only its "error".
     */
    static HashMap getSetting(String key) {
        if (mRemoteCamera == null) return null;

        HashMap pair = mRemoteCamera.getSetting(key);
        Object value = pair.get("error");
        if (value.equals(0)) {
            value = pair.get("param");

            if (key.equals("live_resolution")) {
                CameraInfo.LIVE_RESOLUTION = (String) value;
            } else if (key.equals("video_resolution")) {
                CameraInfo.VIDEO_RESOLUTION = (String) value;
            } else if (key.equals("video_quality")) {
                CameraInfo.VIDEO_QUALITY = (String) value;
            } else if (key.equals("video_timelapse")) {
                CameraInfo.VIDEO_TIMELAPSE = (String) value;
            } else if (key.equals("video_stamp")) {
                CameraInfo.VIDEO_STAMP = (String) value;
            } else if (key.equals("video_stamp_date")) {
                CameraInfo.VIDEO_STAMP_DATE = (String) value;
            } else if (key.equals("video_stamp_time")) {
                CameraInfo.VIDEO_STAMP_TIME = (String) value;
            } else if (key.equals("video_stamp_driverid")) {
                CameraInfo.VIDEO_STAMP_DRIVERID = (String) value;
            } else if (key.equals("video_date_print")) {
                CameraInfo.VIDEO_DATE_PRINT = (String) value;
            } else if (key.equals("video_hdr")) {
                CameraInfo.VIDEO_HDR = (String) value;
            } else if (key.equals("video_ev")) {
                CameraInfo.VIDEO_EV = (String) value;
            } else if (key.equals("video_audio")) {
                CameraInfo.VIDEO_AUDIO = (String) value;
            } else if (key.equals("video_motion_det")) {
                CameraInfo.VIDEO_MOTION_DET = (String) value;
            } else if (key.equals("auto_record")) {
                CameraInfo.AUTO_RECORD = (String) value;
            } else if (key.equals("video_cyclic")) {
                CameraInfo.VIDEO_CYCLIC = (String) value;
            } else if (key.equals("video_cyclic_1")) {
                CameraInfo.VIDEO_CYCLIC_1 = (String) value;
            } else if (key.equals("pip_style")) {
                CameraInfo.PIP_STYLE = (String) value;
            } else if (key.equals("photo_resolution")) {
                CameraInfo.PHOTO_RESOLUTION = (String) value;
            } else if (key.equals("photo_quality")) {
                CameraInfo.PHOTO_QUALITY = (String) value;
            } else if (key.equals("photo_timelapse")) {
                CameraInfo.PHOTO_TIMELAPSE = (String) value;
            } else if (key.equals("photo_stamp")) {
                CameraInfo.PHOTO_STAMP = (String) value;
            } else if (key.equals("photo_stamp_date")) {
                CameraInfo.PHOTO_STAMP_DATE = (String) value;
            } else if (key.equals("photo_stamp_time")) {
                CameraInfo.PHOTO_STAMP_TIME = (String) value;
            } else if (key.equals("photo_stamp_driverid")) {
                CameraInfo.PHOTO_STAMP_DRIVERID = (String) value;
            } else if (key.equals("capture_mode")) {
                CameraInfo.CAPTURE_MODE = (String) value;
            } else if (key.equals("wifi_mode")) {
                CameraInfo.WIFI_MODE = (String) value;
            } else if (key.equals("gps")) {
                CameraInfo.GPS = (String) value;
            } else if (key.equals("gps_voice")) {
                CameraInfo.GPS_VOICE = (String) value;
            } else if (key.equals("fcws")) {
                CameraInfo.FCWS = (String) value;
            } else if (key.equals("ldws")) {
                CameraInfo.LDWS = (String) value;
            } else if (key.equals("video_stream_type")) {
                CameraInfo.VIDEO_STREAM_TYPE = (String) value;
            } else if (key.equals("file_protect")) {
                CameraInfo.FILE_PROTECT = (String) value;
            } else if (key.equals("mode")) {
                CameraInfo.MODE = (String) value;
            } else if (key.equals("camera_clock")) {
                CameraInfo.CAMERA_CLOCK = (String) value;
            } else if (key.equals("wifi_ssid")) {
                CameraInfo.WIFI_SSID = (String) value;
            } else if (key.equals("wifi_password")) {
                CameraInfo.WIFI_PASSWORD = (String) value;
            } else if (key.equals("mode")) {
                CameraInfo.MODE = (String) value;
            } else if (key.equals("dual_streams")) {
                CameraInfo.DUAL_STREAMS = (String) value;
            } else if (key.equals("sensor_sensitivity")) {
                CameraInfo.SENSOR_SENSITIVITY = (String) value;
            } else if (key.equals("tv_mode")) {
                CameraInfo.TV_MODE = (String) value;
            } else if (key.equals("language")) {
                CameraInfo.LANGUAGE = (String) value;
            } else if (key.equals("camera_reset")) {
                CameraInfo.CAMERA_RESET = (String) value;
            } else if (key.equals("zoom_max")) {
                // Zoom values are parsed to int; a non-numeric reply throws NumberFormatException
                // to the caller.
                CameraInfo.ZOOM_MAX = Integer.parseInt((String) value);
            } else if (key.equals("zoom_current")) {
                CameraInfo.ZOOM_CURRENT = Integer.parseInt((String) value);
            } else if (key.equals("status")) {
                CameraInfo.STATUS = (String) value;
            } else if (key.equals("card_status")) {
                CameraInfo.CARD_STATUS = (String) value;
            } else if (key.equals("video_free")) {
                CameraInfo.VIDEO_FREE = (String) value;
            } else if (key.equals("photo_free")) {
                CameraInfo.PHOTO_FREE = (String) value;
            } else if (key.equals("camera_free")) {
                CameraInfo.CAMERA_FREE = (String) value;
            } else if (key.equals("battery_level")) {
                CameraInfo.BATTERY_LEVEL = (String) value;
            }
        } else if (value.equals(RemoteCamera.ERROR_COMMAND_TIMEOUT) || value.equals(RemoteCamera.ERROR_INVALID_TOKEN)) {
            disconnect();
        }

        return pair;
    }

    /**
     * Fire-and-forget probe: reads video_resolution on a background thread. Its only visible
     * effects are refreshing that cache field and, on a timeout or invalid token, starting a
     * disconnect.
     */
    public static void verifyConnection() {
        new Thread(() -> getSetting("video_resolution")).start();
    }

    /**
     * Returns the raw settings map without touching CameraInfo. A null return means the link was
     * lost and a disconnect has started; other errors come back inside the map for the caller to
     * check.
     */
    public static HashMap getSettingList() {
        HashMap settingsList = mRemoteCamera.getSettingsList();
        Object error = settingsList.get("error");
        if (!error.equals(0) && (error.equals(RemoteCamera.ERROR_COMMAND_TIMEOUT) || error.equals(RemoteCamera.ERROR_INVALID_TOKEN))) {
            settingsList = null;
            disconnect();
        }
        return settingsList;
    }

    /**
     * Fetches the allowed values for one setting into the matching *_OPTIONS field; keys without a
     * branch are fetched but not stored. Any exception, including a null reply or a non-string
     * option value, is printed and turned into a null return, so initData goes on to the next key.
     */
    private static HashMap getSettingOptions(String key) {
        try {
            if (mRemoteCamera == null) return null;

            HashMap pair = mRemoteCamera.getSettingOptions(key);
            Object error = pair.get("error");
            if (error.equals(0)) {
                Object options = pair.get("param");
                if (key.equals("live_resolution")) {
                    CameraInfo.LIVE_RESOLUTION_OPTIONS = (String) options;
                } else if (key.equals("video_resolution")) {
                    CameraInfo.VIDEO_RESOLUTION_OPTIONS = (String) options;
                } else if (key.equals("video_quality")) {
                    CameraInfo.VIDEO_QUALITY_OPTIONS = (String) options;
                } else if (key.equals("video_timelapse")) {
                    CameraInfo.VIDEO_TIMELAPSE_OPTIONS = (String) options;
                } else if (key.equals("video_stamp")) {
                    CameraInfo.VIDEO_STAMP_OPTIONS = (String) options;
                } else if (key.equals("video_stamp_date")) {
                    CameraInfo.VIDEO_STAMP_DATE_OPTIONS = (String) options;
                } else if (key.equals("video_stamp_time")) {
                    CameraInfo.VIDEO_STAMP_TIME_OPTIONS = (String) options;
                } else if (key.equals("video_stamp_driverid")) {
                    CameraInfo.VIDEO_STAMP_DRIVERID_OPTIONS = (String) options;
                } else if (key.equals("video_date_print")) {
                    CameraInfo.VIDEO_DATE_PRINT_OPTIONS = (String) options;
                } else if (key.equals("video_hdr")) {
                    CameraInfo.VIDEO_HDR_OPTIONS = (String) options;
                } else if (key.equals("video_ev")) {
                    CameraInfo.VIDEO_EV_OPTIONS = (String) options;
                } else if (key.equals("video_audio")) {
                    CameraInfo.VIDEO_AUDIO_OPTIONS = (String) options;
                } else if (key.equals("video_motion_det")) {
                    CameraInfo.VIDEO_MOTION_DET_OPTIONS = (String) options;
                } else if (key.equals("auto_record")) {
                    CameraInfo.AUTO_RECORD_OPTIONS = (String) options;
                } else if (key.equals("video_cyclic")) {
                    CameraInfo.VIDEO_CYCLIC_OPTIONS = (String) options;
                } else if (key.equals("video_cyclic_1")) {
                    CameraInfo.VIDEO_CYCLIC_1_OPTIONS = (String) options;
                } else if (key.equals("pip_style")) {
                    CameraInfo.PIP_STYLE_OPTIONS = (String) options;
                } else if (key.equals("photo_resolution")) {
                    CameraInfo.PHOTO_RESOLUTION_OPTIONS = (String) options;
                } else if (key.equals("photo_quality")) {
                    CameraInfo.PHOTO_QUALITY_OPTIONS = (String) options;
                } else if (key.equals("photo_timelapse")) {
                    CameraInfo.PHOTO_TIMELAPSE_OPTIONS = (String) options;
                } else if (key.equals("photo_stamp")) {
                    CameraInfo.PHOTO_STAMP_OPTIONS = (String) options;
                } else if (key.equals("photo_stamp_date")) {
                    CameraInfo.PHOTO_STAMP_DATE_OPTIONS = (String) options;
                } else if (key.equals("photo_stamp_time")) {
                    CameraInfo.PHOTO_STAMP_TIME_OPTIONS = (String) options;
                } else if (key.equals("photo_stamp_driverid")) {
                    CameraInfo.PHOTO_STAMP_DRIVERID_OPTIONS = (String) options;
                } else if (key.equals("capture_mode")) {
                    CameraInfo.CAPTURE_MODE_OPTIONS = (String) options;
                } else if (key.equals("wifi_mode")) {
                    CameraInfo.WIFI_MODE_OPTIONS = (String) options;
                } else if (key.equals("gps")) {
                    CameraInfo.GPS_OPTIONS = (String) options;
                } else if (key.equals("gps_voice")) {
                    CameraInfo.GPS_VOICE_OPTIONS = (String) options;
                } else if (key.equals("fcws")) {
                    CameraInfo.FCWS_OPTIONS = (String) options;
                } else if (key.equals("ldws")) {
                    CameraInfo.LDWS_OPTIONS = (String) options;
                } else if (key.equals("video_stream_type")) {
                    CameraInfo.VIDEO_STREAM_TYPE_OPTIONS = (String) options;
                } else if (key.equals("file_protect")) {
                    CameraInfo.FILE_PROTECT_OPTIONS = (String) options;
                } else if (key.equals("mode")) {
                    CameraInfo.MODE_OPTIONS = (String) options;
                } else if (key.equals("dual_streams")) {
                    CameraInfo.DUAL_STREAMS_OPTIONS = (String) options;
                } else if (key.equals("auto_poweroff")) {
                    CameraInfo.AUTO_POWEROFF_OPTIONS = (String) options;
                } else if (key.equals("sensor_sensitivity")) {
                    CameraInfo.SENSOR_SENSITIVITY_OPTIONS = (String) options;
                } else if (key.equals("tv_mode")) {
                    CameraInfo.TV_MODE_OPTIONS = (String) options;
                } else if (key.equals("language")) {
                    CameraInfo.LANGUAGE_OPTIONS = (String) options;
                }
            } else if (error.equals(RemoteCamera.ERROR_COMMAND_TIMEOUT) || error.equals(RemoteCamera.ERROR_INVALID_TOKEN)) {
                disconnect();
            }
            return pair;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Package-private write that passes true as the SDK's sync argument; the private
     * three-argument form holds the caching logic.
     */
    static HashMap setSetting(String key, String value) {
        return setSetting(key, value, true);
    }

    /**
     * While the phone's access point is enabled, searches the ARP table for the first IP whose
     * saved SSID preference equals ssid. Returns null when none matches or the access point is
     * off.
     */
    private static String getIP(String ssid) {
        if (wifiUtil.isWifiApEnabled()) {
            HashMap<String, String> arpTable = wifiUtil.getWifiListFromArp();
            for (String ip : arpTable.keySet()) {
                String value = MainApplication.getSharedPreferences().getString(arpTable.get(ip), "");
                if (value.equals(ssid)) {
                    return ip;
                }
            }
        }
        return null;
    }

    /**
     * The cache is updated with the value sent, and only after the camera accepts it. Resolution
     * and mode changes chain a refresh whose error replaces the write's, so a lost link during that
     * refresh also disconnects.
     */
    private static HashMap setSetting(String key, String value, boolean sync) {
        // Has no null check on mRemoteCamera, so every setSetting path needs init to have run.
        HashMap pair = mRemoteCamera.setSetting(key, value, sync);
        Object error = pair.get("error");
        if (error.equals(0)) {
            if (key.equals("live_resolution")) {
                CameraInfo.LIVE_RESOLUTION = value;
            } else if (key.equals("video_resolution")) {
                CameraInfo.VIDEO_RESOLUTION = value;
                if (CameraInfo.VIDEO_FREE != null) {
                    error = getSetting("video_free").get("error");
                }
            } else if (key.equals("video_quality")) {
                CameraInfo.VIDEO_QUALITY = value;
            } else if (key.equals("video_timelapse")) {
                CameraInfo.VIDEO_TIMELAPSE = value;
            } else if (key.equals("video_stamp")) {
                CameraInfo.VIDEO_STAMP = value;
            } else if (key.equals("video_stamp_date")) {
                CameraInfo.VIDEO_STAMP_DATE = value;
            } else if (key.equals("video_stamp_time")) {
                CameraInfo.VIDEO_STAMP_TIME = value;
            } else if (key.equals("video_stamp_driverid")) {
                CameraInfo.VIDEO_STAMP_DRIVERID = value;
            } else if (key.equals("video_date_print")) {
                CameraInfo.VIDEO_DATE_PRINT = value;
            } else if (key.equals("video_hdr")) {
                CameraInfo.VIDEO_HDR = value;
            } else if (key.equals("video_ev")) {
                CameraInfo.VIDEO_EV = value;
            } else if (key.equals("video_audio")) {
                CameraInfo.VIDEO_AUDIO = value;
            } else if (key.equals("video_motion_det")) {
                CameraInfo.VIDEO_MOTION_DET = value;
            } else if (key.equals("auto_record")) {
                CameraInfo.AUTO_RECORD = value;
            } else if (key.equals("video_cyclic")) {
                CameraInfo.VIDEO_CYCLIC = value;
            } else if (key.equals("video_cyclic_1")) {
                CameraInfo.VIDEO_CYCLIC_1 = value;
            } else if (key.equals("pip_style")) {
                CameraInfo.PIP_STYLE = value;
            } else if (key.equals("photo_resolution")) {
                CameraInfo.PHOTO_RESOLUTION = value;
                if (CameraInfo.PHOTO_FREE != null) {
                    error = getSetting("photo_free").get("error");
                }
            } else if (key.equals("photo_quality")) {
                CameraInfo.PHOTO_QUALITY = value;
            } else if (key.equals("photo_timelapse")) {
                CameraInfo.PHOTO_TIMELAPSE = value;
            } else if (key.equals("photo_stamp")) {
                CameraInfo.PHOTO_STAMP = value;
            } else if (key.equals("photo_stamp_date")) {
                CameraInfo.PHOTO_STAMP_DATE = value;
            } else if (key.equals("photo_stamp_time")) {
                CameraInfo.PHOTO_STAMP_TIME = value;
            } else if (key.equals("photo_stamp_driverid")) {
                CameraInfo.PHOTO_STAMP_DRIVERID = value;
            } else if (key.equals("capture_mode")) {
                CameraInfo.CAPTURE_MODE = value;
            } else if (key.equals("wifi_station")) {
                CameraInfo.WIFI_STATION = value;
            } else if (key.equals("wifi_mode")) {
                CameraInfo.WIFI_MODE = value;
            } else if (key.equals("gps")) {
                CameraInfo.GPS = value;
            } else if (key.equals("gps_voice")) {
                CameraInfo.GPS_VOICE = value;
            } else if (key.equals("fcws")) {
                CameraInfo.FCWS = value;
            } else if (key.equals("ldws")) {
                CameraInfo.LDWS = value;
            } else if (key.equals("video_stream_type")) {
                CameraInfo.VIDEO_STREAM_TYPE = value;
            } else if (key.equals("file_protect")) {
                CameraInfo.FILE_PROTECT = value;
            } else if (key.equals("mode")) {
                CameraInfo.MODE = value;
                error = getSetting("status").get("error");
            } else if (key.equals("dual_streams")) {
                CameraInfo.DUAL_STREAMS = value;
            } else if (key.equals("camera_clock")) {
                CameraInfo.CAMERA_CLOCK = value;
            } else if (key.equals("wifi_ssid")) {
                // not cached locally
            } else if (key.equals("wifi_password")) {
                // not cached locally
            } else if (key.equals("driverid")) {
                CameraInfo.DRIVERID = value;
            } else if (key.equals("auto_poweroff")) {
                CameraInfo.AUTO_POWEROFF = value;
            } else if (key.equals("sensor_sensitivity")) {
                CameraInfo.SENSOR_SENSITIVITY = value;
            } else if (key.equals("tv_mode")) {
                CameraInfo.TV_MODE = value;
            } else if (key.equals("language")) {
                CameraInfo.LANGUAGE = value;
            } else if (key.equals("zoom_max")) {
                CameraInfo.ZOOM_MAX = Integer.parseInt(value);
            } else if (key.equals("zoom_current")) {
                CameraInfo.ZOOM_CURRENT = Integer.parseInt(value);
            } else if (key.equals("status")) {
                CameraInfo.STATUS = value;
            } else if (key.equals("card_status")) {
                CameraInfo.CARD_STATUS = value;
            } else if (key.equals("video_free")) {
                CameraInfo.VIDEO_FREE = value;
            } else if (key.equals("photo_free")) {
                CameraInfo.PHOTO_FREE = value;
            } else if (key.equals("camera_free")) {
                CameraInfo.CAMERA_FREE = value;
            } else if (key.equals("battery_level")) {
                CameraInfo.BATTERY_LEVEL = value;
            }
        }

        // The disconnect test runs for failed writes and failed chained refreshes alike; the SDK's
        // write reply is returned even when the refresh's error started the disconnect.
        if (error.equals(RemoteCamera.ERROR_COMMAND_TIMEOUT) || error.equals(RemoteCamera.ERROR_INVALID_TOKEN)) {
            disconnect();
        }

        return pair;
    }

    /**
     * Lists the files under path; on success every entry is parsed from "size|date|flag". Each
     * FileInfo path is path + name, so path has to end with a separator. Example: "2048||readonly"
     * gives size 2048, a date of -1 because the date field is empty, and isLocked true. Returns
     * null on any error, after starting a disconnect for a timeout or invalid token.
     */
    public static ArrayList<FileInfo> getFileList(String path) {
        HashMap pair = mRemoteCamera.getFileList(path);
        Object value = pair.get("error");
        if (value.equals(0)) {
            // Removing "error" first keeps it from being parsed as a file entry; this changes the
            // SDK's map in place.
            pair.remove("error");
            ArrayList<FileInfo> fileInfoList = new ArrayList<>();
            for (Object key : pair.keySet()) {
                String[] result = ((String) pair.get(key)).split("\\|");
                String name = (String) key;
                // The size field is required, and a non-numeric value throws NumberFormatException
                // out of this method; an unparseable date is only printed and leaves date at -1.
                long size = Long.parseLong(result[0]);
                long date = -1;
                try {
                    if (result.length > 1 && !result[1].equals("")) {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(result[1]).getTime();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                FileInfo fileInfo = new FileInfo(path + name, size, date);
                if (result.length > 2 && result[2].equals("readonly")) {
                    fileInfo.isLocked =  true;
                }
                fileInfoList.add(fileInfo);
            }
            return fileInfoList;
        } else if (value.equals(RemoteCamera.ERROR_COMMAND_TIMEOUT) || value.equals(RemoteCamera.ERROR_INVALID_TOKEN)) {
            disconnect();
        }
        return null;
    }

    /**
     * Returns the SDK reply as it is; only a timeout or invalid token starts a disconnect.
     */
    public static HashMap deleteFile(String path) {
        HashMap pair = mRemoteCamera.deleteFile(path);
        Object error = pair.get("error");
        if (error.equals(RemoteCamera.ERROR_COMMAND_TIMEOUT) || error.equals(RemoteCamera.ERROR_INVALID_TOKEN)) {
            disconnect();
        }
        return pair;
    }

    /**
     * Thin pass-throughs to the SDK; none of them checks for null, so init must have run. Download
     * results arrive later through onFileDownload and onThumbDownload, keyed by the tag given
     * here.
     */
    public static String getRealPath(String srcPath) {
        return mRemoteCamera.getRealPath(srcPath);
    }

    /**
     * The listener parses tags that contain "|" as "size|date", and a "|cache" suffix sends a full
     * file to the cache location; thumbnails also accept the plain tag "tempThumb".
     */
    public static void downloadFile(String tag, File destFile, String srcPath, boolean first, int priority, boolean resume) {
        mRemoteCamera.downloadFile(tag, destFile, srcPath, first, priority, resume);
    }

    public static void downloadThumb(String tag, File destFile, String srcPath, boolean first, int priority) {
        mRemoteCamera.downloadThumb(tag, destFile, srcPath, first, priority);
    }

    public static void stopDownloadFile(String srcPath, boolean clear) {
        mRemoteCamera.stopDownloadFile(srcPath, clear);
    }

    public static void stopDownloadThumb(String srcPath) {
        mRemoteCamera.stopDownloadThumb(srcPath);
    }

    /**
     * Builds the ffmpeg argument list by splitting on single spaces, so neither path may contain a
     * space or it would become several arguments. -update 1 makes the image muxer write one output
     * file rather than a numbered sequence, and -qscale:v 5 sets the JPEG quality, where lower
     * means better.
     */
    private static void executeFfmpeg(String inputPath, String outputPath, ThumbnailListener thumbnailListener) {
        String ffmpegCommand = "-i " + inputPath + " -update 1 -qscale:v 5 " + outputPath;
        String[] command = ffmpegCommand.split(" ");
        VideoUtils.executeFFMPEGCommand(command, thumbnailListener);
    }

    /**
     * One listener, registered by initSettings and removed by disconnect. Its callbacks run on SDK
     * threads, so blocking work is pushed onto new threads.
     */
    private static OnRemoteCameraListener onRemoteCameraListener = new OnRemoteCameraListener() {

        @Override
        public void onNotification(HashMap pair) {
            Timber.d("onNotification: %s", pair);
            // Notifications without an "id" are ignored.
            if (pair.containsKey("id")) {
                int id = (int) pair.get("id");
                switch (id) {
                    // Forwards to whichever PartialVideoListener was set last; the matching
                    // failure arrives as a JSON "get_file_fail" under NOTIFICATION_UNDEFINED.
                    case RemoteCamera.NOTIFICATION_GET_FILE_COMPLETE:
                        if (partialVideoListener != null) {
                            partialVideoListener.onFileReadComplete();
                        }
                        break;
                    case RemoteCamera.NOTIFICATION_STORAGE_RUNOUT: // no more space, recording stopped
                        // The toast is shown from the callback, and STATUS is then refreshed
                        // off-thread from the camera.
                        FNToast.makeText(MainApplication.getAppContext(), MainApplication.getAppContext().getString(R.string.msg_no_more_space_stop), Toast.LENGTH_SHORT).show();
                        new Thread(() -> getSetting("status")).start();
                        break;
                    // Four notification ids share the teardown. It runs only when connectToCamera
                    // stored a CONNECT_SSID, and goes through the public disconnect, which starts
                    // its own thread.
                    case RemoteCamera.NOTIFICATION_SESSION_DISCON_MANUAL_OP:
                    case RemoteCamera.NOTIFICATION_DISCONNECT_SHUTDOWN:
                    case RemoteCamera.NOTIFICATION_VF_STOP:
                    case RemoteCamera.NOTIFICATION_POWER_OFF: // camera dropped the connection
                        if (CameraInfo.CONNECT_SSID != null) {
                            new Thread(CameraCtrl::disconnect).start();
                        }
                        break;
                    // Notification-driven cache updates touch only settings the camera reported
                    // (non-null) and then call CameraStatus.isSettingReady(false). The microphone
                    // cases below do the same; the mode cases update MODE without that call.
                    case RemoteCamera.NOTIFICATION_FILE_PROTECT_OFF:
                        if (CameraInfo.FILE_PROTECT != null) {
                            CameraInfo.FILE_PROTECT = "off";
                            CameraStatus.isSettingReady(false);
                        }
                        break;
                    case RemoteCamera.NOTIFICATION_FILE_PROTECT_ON:
                        if (CameraInfo.FILE_PROTECT != null) {
                            CameraInfo.FILE_PROTECT = "on";
                            CameraStatus.isSettingReady(false);
                        }
                        break;
                    // Handled like storage runout, but with a generic error message.
                    case RemoteCamera.NOTIFICATION_MEMORY_RUNOUT:
                        FNToast.makeText(MainApplication.getAppContext(), MainApplication.getAppContext().getString(R.string.msg_known_error), Toast.LENGTH_SHORT).show();
                        new Thread(() -> getSetting("status")).start();
                        break;
                    case RemoteCamera.NOTIFICATION_CHANGE_PHOTO_MODE:
                        if (CameraInfo.MODE != null) {
                            CameraInfo.MODE = "photo";
                        }
                        break;
                    case RemoteCamera.NOTIFICATION_CHANGE_VIDEO_MODE:
                        if (CameraInfo.MODE != null) {
                            CameraInfo.MODE = "video";
                        }
                        break;
                    // Burst-complete and photo-taken share a fall-through. Each one stops when the
                    // notification has a "param" and CameraStatus.isDownloadReady(false) returns
                    // true; otherwise control drops into the session-holder case, which makes a
                    // sessionHolder call on a new thread. For burst-complete the same test runs
                    // twice before that.
                    case RemoteCamera.NOTIFICATION_CONTINUE_BURST_COMPLETE:
                        if (pair.get("param") != null && CameraStatus.isDownloadReady(false)) break;
                        // fall through
                    case RemoteCamera.NOTIFICATION_PHOTO_TAKEN:
                        if (pair.get("param") != null && CameraStatus.isDownloadReady(false)) break;
                        // fall through
                    case RemoteCamera.NOTIFICATION_QUERY_SESSION_HOLDER: // keep the camera session alive
                        new Thread(() -> mRemoteCamera.sessionHolder()).start();
                        break;
                    case RemoteCamera.NOTIFICATION_UNDEFINED: // notification with a JSON payload
                        // The payload's "type" field selects the action; a missing field or
                        // malformed JSON throws JSONException, which is printed and ignored.
                        String param = (String) pair.get("param");
                        if (param != null) {
                            try {
                                JSONObject reader = new JSONObject(param);
                                String cmd = (String) reader.get("type");
                                if (cmd != null) {
                                    if (cmd.equalsIgnoreCase("Alarm_mode_on")) {
                                        Timber.i("Alarm On");
                                        // Compares the package name reported by Utility with this
                                        // app's own. When they differ, a system notification is
                                        // raised through NotificationUtils; otherwise the in-app
                                        // "fly12_is_moving" broadcast is sent.
                                        String appName1 = Utility.getApplicationPackageName(MainApplication.getAppContext());
                                        Timber.i("App name : %s", appName1);
                                        if (!appName1.equalsIgnoreCase(MainApplication.getAppContext().getPackageName())) {
                                            Timber.i("App name : Outside CalleliaPlus");
                                            NotificationUtils.alarmNotification(MainApplication.getAppContext());
                                        } else {
                                            Intent intent = new Intent("fly12_is_moving");
                                            MainApplication.getAppContext().sendBroadcast(intent);
                                        }
                                    } else if (cmd.equalsIgnoreCase("get_file_fail")) {
                                        if (partialVideoListener != null) {
                                            partialVideoListener.onFileReadFail();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        break;
                    // Mirrors the microphone state into VIDEO_AUDIO, but only if the camera
                    // reported that setting.
                    case RemoteCamera.NOTIFICATION_MIC_ON:
                        if (CameraInfo.VIDEO_AUDIO != null) {
                            CameraInfo.VIDEO_AUDIO = "on";
                            CameraStatus.isSettingReady(false);
                        }
                        break;
                    case RemoteCamera.NOTIFICATION_MIC_OFF:
                        if (CameraInfo.VIDEO_AUDIO != null) {
                            CameraInfo.VIDEO_AUDIO = "off";
                            CameraStatus.isSettingReady(false);
                        }
                        break;
                }
            }
        }

        // Every download event updates VideoDownloadView, and only "downloaded" triggers file
        // work. That work runs on a new thread: it moves the temporary destFile to its final
        // place, refreshes its info and broadcasts BROADCAST_FLASH_FILE_INFO with the source path.
        // Tags without "|" get the view update only.
        @Override
        public void onFileDownload(HashMap pair) {
            Timber.i("onFileDownload: %s", pair);

            VideoDownloadView.updateViews(pair);
            String status = (String) pair.get("status");
            if (status.equals("downloaded")) {
                new Thread(() -> {
                    String tag = (String) pair.get("tag");
                    String srcPath = (String) pair.get("srcPath");
                    if (tag.contains("|")) {
                        String[] temp = tag.split("\\|");
                        // Tag layout is "size|date[|cache]": for "5000|123|cache", size is 5000,
                        // date is 123 and the cache location is chosen; without "|cache" the local
                        // file location is used.
                        long date = Long.parseLong(temp[1]);
                        long size = Long.parseLong(temp[0]);
                        FileInfo loadFile = new FileInfo(srcPath, size, date);
                        File file;
                        if (tag.contains("|cache")) {
                            file = loadFile.getCacheFile();
                        } else {
                            file = loadFile.getLocalFile();
                        }
                        File destFile = (File) pair.get("destFile");

                        // The target's parent directory, found by cutting the path at its last
                        // "/", is created if missing before the rename.
                        File absPathFile = new File(file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf("/")));
                        if (!absPathFile.exists()) absPathFile.mkdirs();

                        // The temporary download is moved rather than copied, so after a
                        // successful rename destFile no longer exists.
                        destFile.renameTo(file);
                        FileInfo fileInfo = new FileInfo(file);
                        // The date from the tag overrides whatever FileInfo(file) set, before
                        // readLocalInfo(false) runs.
                        fileInfo.date = date;
                        fileInfo.readLocalInfo(false);

                        MainApplication.getAppContext().sendBroadcast(new Intent("BROADCAST_FLASH_FILE_INFO").putExtra("srcPath", srcPath));
                    }
                }).start();
            }
        }

        // "downloaded" events with "size|date" tags update a FileInfo and its saved info,
        // "tempThumb" fills CameraInfo.THUMB_FILE, and "fail" broadcasts
        // BROADCAST_FLASH_FILE_FAIL. Other statuses are ignored.
        @Override
        public void onThumbDownload(HashMap pair) {
            Timber.i("onThumbDownload: %s", pair);

            String status = (String) pair.get("status");
            if (status.equals("downloaded")) {
                new Thread(() -> {
                    String tag = (String) pair.get("tag");
                    String srcPath = (String) pair.get("srcPath");
                    if (tag.contains("|")) {
                        String[] temp = tag.split("\\|");
                        long date = Long.parseLong(temp[1]);
                        long size = Long.parseLong(temp[0]);
                        FileInfo fileInfo = new FileInfo(srcPath, size, date);
                        // Resolution and duration are copied only when the SDK included them;
                        // saveInfo then persists the FileInfo before the thumbnail is put in
                        // place.
                        if (pair.containsKey("srcResolution")) {
                            fileInfo.resolution = (String) pair.get("srcResolution");
                        }
                        if (pair.containsKey("srcDuration")) {
                            fileInfo.duration = (int) pair.get("srcDuration");
                        }
                        fileInfo.saveInfo();
                        File destFile = (File) pair.get("destFile");
                        // isIdr decides the route. True converts the download with ffmpeg before
                        // broadcasting; false or absent broadcasts straight away without
                        // conversion.
                        Boolean idr = (Boolean) pair.get("isIdr");

                        File absPathFile = new File(fileInfo.getThumb().getAbsolutePath().substring(0, fileInfo.getThumb().getAbsolutePath().lastIndexOf("/")));
                        if (!absPathFile.exists()) absPathFile.mkdirs();

                        if (idr != null && idr) {
                            String path = destFile.getAbsolutePath();
                            String pathTo = fileInfo.getThumb().getAbsolutePath();
                            // ffmpeg writes to the thumbnail path plus ".jpg", and onDone renames
                            // that output onto getThumb(). A thumbnail path T is therefore
                            // produced as "T.jpg" and ends up at T.
                            pathTo += ".jpg";
                            // Each conversion's listener keeps its own called flag, so that its
                            // onDone broadcasts at most once.
                            String finalPathTo = pathTo;
                            executeFfmpeg(path, finalPathTo, new ThumbnailListener() {
                                private boolean called = false;

                                @Override
                                public void onDone() {
                                    Timber.i("DONE!!!!!!!!");
                                    File fileTo = new File(finalPathTo);
                                    fileTo.renameTo(fileInfo.getThumb());
                                    if (!called) {
                                        called = true;
                                        MainApplication.getAppContext().sendBroadcast(new Intent("BROADCAST_FLASH_FILE_INFO").putExtra("srcPath", srcPath));
                                    }
                                }

                                @Override
                                public void onProgress(String str) {
                                }

                                // A failed conversion broadcasts BROADCAST_FLASH_FILE_FAIL for the
                                // source path, and no retry is made.
                                @Override
                                public void onFailure() {
                                    MainApplication.getAppContext().sendBroadcast(new Intent("BROADCAST_FLASH_FILE_FAIL").putExtra("srcPath", srcPath));
                                }
                            });

                        } else {
                            MainApplication.getAppContext().sendBroadcast(new Intent("BROADCAST_FLASH_FILE_INFO").putExtra("srcPath", srcPath));
                        }
                    } else if (tag.equals("tempThumb")) {
                        // Size and date fall back to 0 when the SDK omits them or srcDate does not
                        // parse as "yyyy-MM-dd HH:mm:ss"; the (long) cast needs sizeAll to be a
                        // Long.
                        long size = pair.containsKey("sizeAll") ? (long) pair.get("sizeAll") : 0;
                        long date = 0;
                        if (pair.containsKey("srcDate")) {
                            SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                Date date1;
                                date1 = dateFormat2.parse((String) pair.get("srcDate"));
                                date = date1.getTime();
                            } catch (Exception e) {
                                e.printStackTrace();
                                date = 0;
                            }
                        }
                        // THUMB_FILE is shared static state, replaced by each tempThumb download
                        // and cleared by format(). The ffmpeg callback below reads the field when
                        // it runs, not when it was created.
                        CameraInfo.THUMB_FILE = new FileInfo(srcPath, size, date);
                        if (pair.containsKey("srcResolution")) {
                            CameraInfo.THUMB_FILE.resolution = (String) pair.get("srcResolution");
                        }
                        if (pair.containsKey("srcDuration")) {
                            CameraInfo.THUMB_FILE.duration = (int) pair.get("srcDuration");
                        }
                        CameraInfo.THUMB_FILE.saveInfo();
                        File destFile = (File) pair.get("destFile");
                        Boolean idr = (Boolean) pair.get("isIdr");

                        File absPathFile = new File(CameraInfo.THUMB_FILE.getThumb().getAbsolutePath().substring(0, CameraInfo.THUMB_FILE.getThumb().getAbsolutePath().lastIndexOf("/")));
                        if (!absPathFile.exists()) absPathFile.mkdirs();

                        // For tempThumb, only the IDR case converts and broadcasts.
                        if (idr != null && idr) {
                            String path = destFile.getAbsolutePath();
                            String pathTo = CameraInfo.THUMB_FILE.getThumb().getAbsolutePath();
                            pathTo += ".jpg";
                            String finalPathTo = pathTo;
                            executeFfmpeg(path, finalPathTo, new ThumbnailListener() {
                                @Override
                                public void onDone() {
                                    File fileTo = new File(finalPathTo);
                                    fileTo.renameTo(CameraInfo.THUMB_FILE.getThumb());
                                    MainApplication.getAppContext().sendBroadcast(new Intent("BROADCAST_FLASH_FILE_INFO").putExtra("srcPath", srcPath));
                                }

                                @Override
                                public void onProgress(String str) {
                                }

                                @Override
                                public void onFailure() {
                                    MainApplication.getAppContext().sendBroadcast(new Intent("BROADCAST_FLASH_FILE_FAIL").putExtra("srcPath", srcPath));
                                }
                            });
                        }
                    }
                }).start();
            } else if (status.equals("fail")) {
                // A failed thumbnail download is reported at once, on the callback thread, with
                // its source path.
                String srcPath = (String) pair.get("srcPath");
                MainApplication.getAppContext().sendBroadcast(new Intent("BROADCAST_FLASH_FILE_FAIL").putExtra("srcPath", srcPath));
            }
        }
    };

}
