/*
 * Gives a single front for a camera reached over one of three control links, choosing the link
 * during connect and then routing commands by the stored connectionType. connect opens the shared
 * CameraConnection socket, offers the session to AmbaControl, RemoteCameraControl and
 * AmbaCameraControl in that order, and keeps the first whose reply is not ERROR_NOT_SUPPORT; that
 * reply is also saved to default SharedPreferences. Each router clears commandReady, calls the
 * matching link and sets the flag back, so isCommandReady reports whether a call is running. The
 * notify methods hand results to listeners by posting task objects to a Handler made in the
 * constructor.
 */
package com.zenlavik.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.zenlavik.util.FNLog;
import com.zenlavik.util.WifiUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class RemoteCamera {
    /**
     * Event codes 0 to 45 as plain ints; the declaration order does not follow the values, since
     * the photo and video mode codes 44 and 45 are listed first.
     */
    public static final int NOTIFICATION_UNDEFINED = 0;
    public static final int NOTIFICATION_CHANGE_PHOTO_MODE = 44;
    public static final int NOTIFICATION_CHANGE_VIDEO_MODE = 45;
    public static final int NOTIFICATION_NEW_MW_STATE_PREVIEW = 1;
    public static final int NOTIFICATION_SESSION_DISCON_MANUAL_OP = 2;
    public static final int NOTIFICATION_RES_HDMI_INSERT = 3;
    public static final int NOTIFICATION_STORAGE_RUNOUT = 4;
    public static final int NOTIFICATION_STORAGE_IO_ERROR = 5;
    public static final int NOTIFICATION_MEMORY_RUNOUT = 6;
    public static final int NOTIFICATION_REACH_INDEX_LIMIT = 7;
    public static final int NOTIFICATION_REACH_FILE_LIMIT = 8;
    public static final int NOTIFICATION_CARD_REMOVED = 9;
    public static final int NOTIFICATION_CANNOT_ISSUE_PIV = 10;
    public static final int NOTIFICATION_BOSS_BOOT_READY = 11;
    public static final int NOTIFICATION_BOSS_NET_RECONNECTED = 12;
    public static final int NOTIFICATION_FW_UPGRADE_COMPLETE = 13;
    public static final int NOTIFICATION_GET_FILE_COMPLETE = 14;
    public static final int NOTIFICATION_PUT_FILE_COMPLETE = 15;
    public static final int NOTIFICATION_DISCONNECT_HDMI = 16;
    public static final int NOTIFICATION_DISCONNECT_SHUTDOWN = 17;
    public static final int NOTIFICATION_STARTING_VIDEO_RECORD = 18;
    public static final int NOTIFICATION_VIDEO_RECORD_COMPLETE = 19;
    public static final int NOTIFICATION_PHOTO_TAKEN = 20;
    public static final int NOTIFICATION_CONTINUE_CAPTURE_START = 21;
    public static final int NOTIFICATION_CONTINUE_CAPTURE_STOP = 22;
    public static final int NOTIFICATION_CONTINUE_BURST_START = 23;
    public static final int NOTIFICATION_CONTINUE_BURST_COMPLETE = 24;
    public static final int NOTIFICATION_LOW_BATTERY_WARNING = 25;
    public static final int NOTIFICATION_LOW_STORAGE_WARNING = 26;
    public static final int NOTIFICATION_TIMELAPSE_VIDEO_STATUS = 27;
    public static final int NOTIFICATION_TIMELAPSE_PHOTO_STATUS = 28;
    public static final int NOTIFICATION_CAMERA_CONNECT_TO_PC = 29;
    public static final int NOTIFICATION_LOG_UPDATED = 30;
    public static final int NOTIFICATION_POWER_MODE_CHANGE = 31;
    public static final int NOTIFICATION_VF_START = 32;
    public static final int NOTIFICATION_VF_STOP = 33;
    public static final int NOTIFICATION_AUTO_FILE_DELETE = 34;
    public static final int NOTIFICATION_LOW_SPEED_CARD = 35;
    public static final int NOTIFICATION_QUERY_SESSION_HOLDER = 36;
    public static final int NOTIFICATION_MIC_ON = 37;
    public static final int NOTIFICATION_MIC_OFF = 38;
    public static final int NOTIFICATION_POWER_OFF = 39;
    public static final int NOTIFICATION_REMOVE_BY_USER = 40;
    public static final int NOTIFICATION_FILE_PROTECT_OFF = 41;
    public static final int NOTIFICATION_FILE_PROTECT_ON = 42;
    public static final int NOTIFICATION_AUTO_FILE_CYCLIC = 43;
    /**
     * Error codes are negative, apart from the success value 0 that connect tests for in a reply's
     * "error" entry; ERROR_NOT_SUPPORT (-2) is also the marker connect uses to move on to the next
     * link, and ERROR_INVALID_TOKEN (-3) is what each HashMap-returning router gives while
     * connectionType is 0.
     */
    public static final int ERROR_UNDEFINED = -1;
    public static final int ERROR_NOT_SUPPORT = -2;
    public static final int ERROR_INVALID_TOKEN = -3;
    public static final int ERROR_COMMAND_TIMEOUT = -4;
    public static final int ERROR_SEND_COMMAND_ERROR = -5;
    public static final int ERROR_RECEIVED_COMMAND_ERROR = -6;
    public static final int ERROR_SESSION_START_FAIL = -7;
    public static final int ERROR_REACH_MAX_CLIENT = -8;
    public static final int ERROR_NO_MORE_SPACE = -9;
    public static final int ERROR_FILE_READ_ONLY = -10;
    public static final int ERROR_FILE_ERROR = -11;
    public static final int ERROR_INVALID_PATH = -12;
    public static final int ERROR_SYSTEM_BUSY = -13;
    public static final int ERROR_CARD_ERROR = -14;
    public static final int ERROR_CARD_REMOVED = -15;
    public static final int ERROR_FW_ERROR = -16;
    public static final int ERROR_HDMI_INSERTED = -17;
    public static final int ERROR_CONFIG_FILE_NOT_EXIST = -18;
    public static final int ERROR_DIR_EXIST = -19;
    public static final int ERROR_FOLDER_FULL = -20;
    public static final int ERROR_PERMISSION_DENIED = -21;
    public static final int ERROR_AUTHENTICATION_FAILED = -22;
    public static final int ERROR_DELETE_FAILED = -23;
    public static final int ERROR_BATTERY_LOW = -24;
    public static final int ERROR_PIV_NOT_ALLOWED = -25;
    /**
     * Made lazily by getInstance and then reused, so the context and id from the first call are
     * the ones kept.
     */
    private static RemoteCamera instance;
    /**
     * Raw list of OnRemoteCameraListener; addListener does not check for duplicates, so a listener
     * added twice is still present once after a single removeListener.
     */
    ArrayList listeners;
    private WifiUtil wifiUtil;
    /**
     * The three control links are all built in the constructor and kept for the object's life;
     * after connect, only the one named by connectionType is called.
     */
    private AmbaControl apiLink;
    private RemoteCameraControl clientLink;
    private AmbaCameraControl tcpConnection;
    /**
     * Shared socket from CameraConnection.getInstance(); connect opens it before asking any link,
     * and it is closed again when a link refuses, when all links refuse, or on disconnect.
     */
    private CameraConnection connector;
    /**
     * Built with the no-argument constructor, so tasks run on the Looper of the thread that first
     * calls getInstance; that thread must have a Looper or construction throws.
     */
    private Handler handler;
    // 1, 2 or 4 for the control that answered the connect, 0 when not connected
    private int connectionType;
    Context context;
    /**
     * Set at the very start of connect, before the old session is closed, so that disconnect and
     * saveDeviceInfo both work with the new address.
     */
    protected String ipAddress;
    String clientId;
    /**
     * False while a router runs; it starts true and each router sets it back at the end, but an
     * exception thrown by a link leaves it false.
     */
    private boolean commandReady;

    /**
     * Each link gets this object as its owner; no socket is opened here.
     */
    private RemoteCamera(final Context context, final String deviceId) {
        this.connectionType = 0;
        this.commandReady = true;
        this.context = context;
        this.clientId = deviceId;
        this.apiLink = new AmbaControl(this.context, this);
        this.clientLink = new RemoteCameraControl(this.context, this);
        this.tcpConnection = new AmbaCameraControl(this.context, this);
        this.connector = CameraConnection.getInstance();
        this.wifiUtil = WifiUtil.getInstance(this.context);
        this.handler = new Handler();
        this.listeners = new ArrayList();
    }

    /**
     * Synchronized on the class so two first calls cannot build two objects; the application
     * context is stored in place of the one passed in, and later calls ignore both arguments.
     */
    public static RemoteCamera getInstance(final Context context, final String str) {
        synchronized (RemoteCamera.class) {
            if (RemoteCamera.instance == null) {
                RemoteCamera.instance = new RemoteCamera(context.getApplicationContext(), str);
            }
            return RemoteCamera.instance;
        }
    }

    /**
     * Builds a reply holding only an "error" entry, the same key connect reads from each link's
     * reply.
     */
    private HashMap createErrorMap(final Object code) {
        final HashMap hashMap = new HashMap();
        hashMap.put("error", code);
        return hashMap;
    }

    /**
     * Returns a stable id from default SharedPreferences, creating and saving one on first use.
     * With s null the key is "identity" and the id is random, so it differs per install; with s
     * set, e.g. "cam1", the key is "identity_cam1" and the id is a name-based UUID of s's bytes in
     * the default charset, so the same s gives the same id even after the preference is cleared.
     */
    String getOrCreateIdentity(final String s) {
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        String s2;
        if (s == null) {
            s2 = "identity";
        } else {
            s2 = "identity_" + s;
        }
        String s3 = defaultSharedPreferences.getString(s2, (String)null);
        if (s3 == null) {
            UUID uuid;
            if (s == null) {
                uuid = UUID.randomUUID();
            }
            else {
                uuid = UUID.nameUUIDFromBytes(s.getBytes());
            }
            s3 = uuid.toString();
            // commit writes synchronously, so the new value is stored before this method returns.
            defaultSharedPreferences.edit().putString(s2, s3).commit();
        }
        return s3;
    }

    /**
     * Stores the connect reply in default SharedPreferences: the whole reply minus "error" as JSON
     * under deviceInfo, plus brand, model and fw_ver copied out, each written as null when absent.
     * Any exception is printed and the edits are dropped, because commit is the last step.
     */
    private void saveDeviceInfo(final HashMap hashMap) {
        try {
            final JSONObject jsonObject = new JSONObject();
            for (final String s : (Set<String>) hashMap.keySet()) {
                jsonObject.put(s, hashMap.get(s));
            }
            // Removed after the copy so the status code is not stored as device data.
            jsonObject.remove("error");
            final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
            // The camera's hardware address is looked up in the ARP list by ipAddress; with no
            // address or no entry, any earlier cameraMac value is left as it was.
            if (this.ipAddress != null) {
                final String hwaddr = (String) this.wifiUtil.getWifiListFromArp().get(this.ipAddress);
                if (hwaddr != null) {
                    edit.putString("cameraMac", hwaddr);
                }
            }
            edit.putString("deviceBrand", jsonObject.optString("brand", (String)null));
            edit.putString("deviceModel", jsonObject.optString("model", (String)null));
            // connectionType 1, 2 or 4 falls through to the "ambarella" write; any other value,
            // such as 0 after a link replied with an error, takes the break and stores null.
            Label_0208: {
                if (this.connectionType != 1) {
                    if (this.connectionType != 2) {
                        if (this.connectionType != 4) {
                            edit.putString("deviceChip", (String)null);
                            break Label_0208;
                        }
                    }
                }
                edit.putString("deviceChip", "ambarella");
            }
            edit.putString("deviceFwVer", jsonObject.optString("fw_ver", (String)null));
            edit.putString("deviceInfo", jsonObject.toString());
            edit.commit();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts a new CameraRegistrar thread on every call; nothing here tracks or stops earlier
     * ones.
     */
    private void startConnectionCheck() {
        new Thread(new CameraRegistrar(this)).start();
    }

    /**
     * Returns at once; the task runs later on the handler's Looper thread rather than on the
     * caller's thread.
     */
    protected void notifyCallback(final HashMap hashMap) {
        this.handler.post(new NotifyCallbackTask(this, hashMap));
    }

    protected void notifyFileStatus(final String tag, final File destFile, final String srcPath, final long sizeNow, final long sizeAll, final int srcDuration, final String srcResolution, final String srcDate, final String status) {
        // The task constructor takes srcPath before destFile, the reverse of this method's
        // parameter order.
        this.handler.post(new FileDownloadTask(this, tag, srcPath, destFile, sizeNow, sizeAll, srcDuration, srcResolution, srcDate, status));
    }

    /**
     * Same as notifyFileStatus, but posts a ThumbDownloadTask that also carries isIdr.
     */
    protected void notifyFileStatusDetailed(final String tag, final File destFile, final String srcPath, final long sizeNow, final long sizeAll, final int srcDuration, final String srcResolution, final String srcDate, final boolean isIdr, final String status) {
        this.handler.post(new ThumbDownloadTask(this, tag, srcPath, destFile, sizeNow, sizeAll, srcDuration, srcResolution, srcDate, isIdr, status));
    }

    public void addListener(final OnRemoteCameraListener onRemoteCameraListener) {
        this.listeners.add(onRemoteCameraListener);
    }

    /**
     * Returns the reply of the link that answered, or a map with error -2 when none did or the
     * guard below fails; b goes unchanged to each link's connect. Each link reply must hold an
     * "error" value; the -2 and 0 tests use equals against Integer, so a value of another type
     * counts as neither.
     */
    public HashMap connect(String s, final boolean b) {
        this.ipAddress = s;
        // Closes any current session first using the old connectionType; with none open it only
        // resets state, and its reply is discarded.
        this.disconnect();
        this.commandReady = false;
        // Refuses to connect without a client id or when the setting_type preference holds that
        // one value; the 501395 default keeps a missing preference on the normal path. In both
        // cases control drops to the error return.
        if (this.clientId == null || PreferenceManager.getDefaultSharedPreferences(this.context).getInt("setting_type", 501395) == 723483) {
            FNLog.i("RemoteCamera", "app fail");
        }
        else if (this.connector.connect(s, 7878, 10000)) {
            final HashMap connect = this.apiLink.connect(b);
            // A reply of ERROR_NOT_SUPPORT is treated as this link not answering, so the next is
            // tried; any other reply ends the search. Example: apiLink replies -2 and clientLink
            // replies 0, so connectionType becomes 2 and clientLink's reply is returned.
            if (!connect.get("error").equals(-2)) {
                Integer connectionType = 0;
                // Only error 0 selects the link; another code such as -22 keeps connectionType at
                // 0 and closes the socket, yet the reply is still saved and returned so the caller
                // sees that link's own error.
                if (connect.get("error").equals(connectionType)) {
                    connectionType = 1;
                }
                else {
                    this.connector.disconnect();
                }
                this.connectionType = connectionType;
                this.saveDeviceInfo(connect);
                this.commandReady = true;
                // On success the connection check starts only when the device's Wi-Fi access point
                // is enabled.
                if (this.wifiUtil.isWifiApEnabled()) {
                    this.startConnectionCheck();
                }
                return connect;
            }
            // Second choice, handled like the first; success gives connectionType 2.
            final HashMap connect2 = this.clientLink.connect(b);
            if (!connect2.get("error").equals(-2)) {
                Integer connectionType2 = 0;
                if (connect2.get("error").equals(connectionType2)) {
                    connectionType2 = 2;
                }
                else {
                    this.connector.disconnect();
                }
                this.connectionType = connectionType2;
                this.saveDeviceInfo(connect2);
                this.commandReady = true;
                if (this.wifiUtil.isWifiApEnabled()) {
                    this.startConnectionCheck();
                }
                return connect2;
            }
            // Last choice; success gives connectionType 4.
            final HashMap connect3 = this.tcpConnection.connect(b);
            if (!connect3.get("error").equals(-2)) {
                Integer connectionType3 = 0;
                if (connect3.get("error").equals(connectionType3)) {
                    connectionType3 = 4;
                }
                else {
                    this.connector.disconnect();
                }
                this.connectionType = connectionType3;
                this.saveDeviceInfo(connect3);
                this.commandReady = true;
                if (this.wifiUtil.isWifiApEnabled()) {
                    this.startConnectionCheck();
                }
                return connect3;
            }
            // All three replied -2, so the socket opened above is closed again.
            this.connector.disconnect();
        }
        // Reached on every failure path; unlike the success paths, this starts the connection
        // check without testing the access point.
        this.startConnectionCheck();
        this.commandReady = true;
        return this.createErrorMap(-2);
    }

    /**
     * Only links 4 and 2 are called; link 1 gets ERROR_NOT_SUPPORT without a call, and no
     * connection gives ERROR_INVALID_TOKEN.
     */
    public HashMap deleteFile(String path) {
        this.commandReady = false;
        HashMap errorMap;
        switch (this.connectionType) {
            default: {
                errorMap = this.createErrorMap(ERROR_INVALID_TOKEN);
                break;
            }
            case 4: {
                errorMap = this.tcpConnection.deleteFile(path);
                break;
            }
            case 2: {
                errorMap = this.clientLink.deleteFile(path);
                break;
            }
            case 1: {
                errorMap = this.createErrorMap(ERROR_NOT_SUPPORT);
                break;
            }
        }
        this.commandReady = true;
        return errorMap;
    }

    /**
     * Closes the active link and then the shared socket, and resets connectionType to 0 in every
     * case, so the routers then return ERROR_INVALID_TOKEN until the next successful connect.
     */
    public HashMap disconnect() {
        this.commandReady = false;
        boolean notifyCamera;
        // notifyCamera is passed to the link's disconnect; it is false only when the phone is not
        // on Wi-Fi and ipAddress is also not a client of its own access point.
        if (!this.wifiUtil.isConnected() && !this.wifiUtil.isWifiApConnected(this.ipAddress)) {
            notifyCamera = false;
        }
        else {
            notifyCamera = true;
        }
        HashMap hashMap = null;
        switch (this.connectionType) {
            case 4: {
                hashMap = this.tcpConnection.disconnect(notifyCamera);
                this.connector.disconnect();
                break;
            }
            case 2: {
                hashMap = this.clientLink.disconnect(notifyCamera);
                this.connector.disconnect();
                break;
            }
            case 1: {
                hashMap = this.apiLink.disconnect(notifyCamera);
                this.connector.disconnect();
                break;
            }
            // With no session the socket is left alone and a -3 reply is returned.
            default: {
                hashMap = this.createErrorMap(ERROR_INVALID_TOKEN);
                break;
            }
        }
        this.connectionType = 0;
        this.commandReady = true;
        return hashMap;
    }

    /**
     * Only links 4 and 2 can queue transfers; with link 1 or no connection the call does nothing
     * and reports no error. first, priority and resume are passed on unchanged.
     */
    public void downloadFile(final String tag, final File destFile, final String srcPath, final boolean first, final int priority, final boolean resume) {
        this.commandReady = false;
        switch (this.connectionType) {
            case 4: {
                this.tcpConnection.queueFileTransfer(tag, destFile, srcPath, first, priority, resume);
                break;
            }
            case 2: {
                this.clientLink.queueTransfer(tag, destFile, srcPath, first, priority, resume);
                break;
            }
        }
        this.commandReady = true;
    }

    /**
     * Link 4 uses the overload of queueFileTransfer without resume, and link 2 uses its temp
     * queue; other types are ignored without an error.
     */
    public void downloadThumb(final String tag, final File destFile, final String srcPath, final boolean first, final int priority) {
        this.commandReady = false;
        switch (this.connectionType) {
            case 4: {
                this.tcpConnection.queueFileTransfer(tag, destFile, srcPath, first, priority);
                break;
            }
            case 2: {
                this.clientLink.queueTempTransfer(tag, destFile, srcPath, first, priority);
                break;
            }
        }
        this.commandReady = true;
    }

    /**
     * All three links are called; only no connection yields an error map.
     */
    public HashMap format() {
        this.commandReady = false;
        HashMap hashMap;
        switch (this.connectionType) {
            default: {
                hashMap = this.createErrorMap(ERROR_INVALID_TOKEN);
                break;
            }
            case 4: {
                hashMap = this.tcpConnection.format();
                break;
            }
            case 2: {
                hashMap = this.clientLink.format();
                break;
            }
            case 1: {
                hashMap = this.apiLink.format();
                break;
            }
        }
        this.commandReady = true;
        return hashMap;
    }

    /**
     * Same routing as deleteFile: links 4 and 2 list path, link 1 gets ERROR_NOT_SUPPORT.
     */
    public HashMap getFileList(final String path) {
        this.commandReady = false;
        HashMap errorMap;
        switch (this.connectionType) {
            default: {
                errorMap = this.createErrorMap(ERROR_INVALID_TOKEN);
                break;
            }
            case 4: {
                errorMap = this.tcpConnection.listFiles(path);
                break;
            }
            case 2: {
                errorMap = this.clientLink.listFiles(path);
                break;
            }
            case 1: {
                errorMap = this.createErrorMap(ERROR_NOT_SUPPORT);
                break;
            }
        }
        this.commandReady = true;
        return errorMap;
    }

    /**
     * Each link is asked through its own stream call; the reply map is returned as that link built
     * it.
     */
    public HashMap getLivePath() {
        this.commandReady = false;
        HashMap hashMap;
        switch (this.connectionType) {
            default: {
                hashMap = this.createErrorMap(ERROR_INVALID_TOKEN);
                break;
            }
            case 4: {
                hashMap = this.tcpConnection.getLiveStreamUrl();
                break;
            }
            case 2: {
                hashMap = this.clientLink.getRtspUrl();
                break;
            }
            case 1: {
                hashMap = this.apiLink.getStreamUrl();
                break;
            }
        }
        this.commandReady = true;
        return hashMap;
    }

    /**
     * Returns path unchanged for every link; the flag is cleared and set back at once, so no link
     * is called.
     */
    public String getRealPath(final String path) {
        this.commandReady = false;
        this.commandReady = true;
        return path;
    }

    /**
     * Links 4 and 2 are asked; link 1 gets ERROR_NOT_SUPPORT without a call.
     */
    public HashMap getRecordTime() {
        this.commandReady = false;
        HashMap errorMap;
        switch (this.connectionType) {
            default: {
                errorMap = this.createErrorMap(ERROR_INVALID_TOKEN);
                break;
            }
            case 4: {
                errorMap = this.tcpConnection.getRecordTime();
                break;
            }
            case 2: {
                errorMap = this.clientLink.getRecordingTime();
                break;
            }
            case 1: {
                errorMap = this.createErrorMap(ERROR_NOT_SUPPORT);
                break;
            }
        }
        this.commandReady = true;
        return errorMap;
    }

    /**
     * Reads key through the active link; link 2 does this with queryProperty.
     */
    public HashMap getSetting(final String key) {
        this.commandReady = false;
        HashMap hashMap;
        switch (this.connectionType) {
            default: {
                hashMap = this.createErrorMap(ERROR_INVALID_TOKEN);
                break;
            }
            case 4: {
                hashMap = this.tcpConnection.getSetting(key);
                break;
            }
            case 2: {
                hashMap = this.clientLink.queryProperty(key);
                break;
            }
            case 1: {
                hashMap = this.apiLink.getSetting(key);
                break;
            }
        }
        this.commandReady = true;
        return hashMap;
    }

    /**
     * Routes key to each link's own call (getSettingInfo, getProperty or getOptions), so the
     * reply's shape depends on the active link.
     */
    public HashMap getSettingOptions(final String key) {
        this.commandReady = false;
        HashMap hashMap;
        switch (this.connectionType) {
            default: {
                hashMap = this.createErrorMap(ERROR_INVALID_TOKEN);
                break;
            }
            case 4: {
                hashMap = this.tcpConnection.getSettingInfo(key);
                break;
            }
            case 2: {
                hashMap = this.clientLink.getProperty(key);
                break;
            }
            case 1: {
                hashMap = this.apiLink.getOptions(key);
                break;
            }
        }
        this.commandReady = true;
        return hashMap;
    }

    /**
     * Takes no key and routes to a different call per link (getStatusSnapshot, getCameraInfo,
     * loadConfig), so the reply's keys depend on which link is active.
     */
    public HashMap getSettingsList() {
        this.commandReady = false;
        HashMap hashMap;
        switch (this.connectionType) {
            default: {
                hashMap = this.createErrorMap(ERROR_INVALID_TOKEN);
                break;
            }
            case 4: {
                hashMap = this.tcpConnection.getStatusSnapshot();
                break;
            }
            case 2: {
                hashMap = this.clientLink.getCameraInfo();
                break;
            }
            case 1: {
                hashMap = this.apiLink.loadConfig();
                break;
            }
        }
        this.commandReady = true;
        return hashMap;
    }

    /**
     * Reads the flag without locking; it is false while a router in this class is running.
     */
    public boolean isCommandReady() {
        return this.commandReady;
    }

    public void removeListener(final OnRemoteCameraListener onRemoteCameraListener) {
        this.listeners.remove(onRemoteCameraListener);
    }

    /**
     * The command string is passed on as given, with no parsing in this class; link 2 receives it
     * through sendJson.
     */
    public HashMap sendCommand(final String command) {
        this.commandReady = false;
        HashMap hashMap;
        switch (this.connectionType) {
            default: {
                hashMap = this.createErrorMap(ERROR_INVALID_TOKEN);
                break;
            }
            case 4: {
                hashMap = this.tcpConnection.sendRawCommand(command);
                break;
            }
            case 2: {
                hashMap = this.clientLink.sendJson(command);
                break;
            }
            case 1: {
                hashMap = this.apiLink.sendRawCommand(command);
                break;
            }
        }
        this.commandReady = true;
        return hashMap;
    }

    /**
     * Sends an acknowledgement on link 4 or 2; link 1 and no connection do nothing.
     */
    public void sessionHolder() {
        this.commandReady = false;
        switch (this.connectionType) {
            case 4: {
                this.tcpConnection.sendAck();
                break;
            }
            case 2: {
                this.clientLink.acknowledgeEvent();
                break;
            }
        }
        this.commandReady = true;
    }

    /**
     * All three links are called; the three-argument overload adds sync.
     */
    public HashMap setSetting(final String key, final String value) {
        this.commandReady = false;
        HashMap hashMap;
        switch (this.connectionType) {
            default: {
                hashMap = this.createErrorMap(ERROR_INVALID_TOKEN);
                break;
            }
            case 4: {
                hashMap = this.tcpConnection.setSetting(key, value);
                break;
            }
            case 2: {
                hashMap = this.clientLink.setProperty(key, value);
                break;
            }
            case 1: {
                hashMap = this.apiLink.setSetting(key, value);
                break;
            }
        }
        this.commandReady = true;
        return hashMap;
    }

    /**
     * Same routing as the two-argument form, with sync handed to each link.
     */
    public HashMap setSetting(final String key, final String value, final boolean sync) {
        this.commandReady = false;
        HashMap hashMap;
        switch (this.connectionType) {
            default: {
                hashMap = this.createErrorMap(ERROR_INVALID_TOKEN);
                break;
            }
            case 4: {
                hashMap = this.tcpConnection.setSetting(key, value, sync);
                break;
            }
            case 2: {
                hashMap = this.clientLink.setProperty(key, value, sync);
                break;
            }
            case 1: {
                hashMap = this.apiLink.setSetting(key, value, sync);
                break;
            }
        }
        this.commandReady = true;
        return hashMap;
    }

    /**
     * All three links are called; only no connection yields an error map.
     */
    public HashMap startRecord() {
        this.commandReady = false;
        HashMap hashMap;
        switch (this.connectionType) {
            default: {
                hashMap = this.createErrorMap(ERROR_INVALID_TOKEN);
                break;
            }
            case 4: {
                hashMap = this.tcpConnection.startRecord();
                break;
            }
            case 2: {
                hashMap = this.clientLink.startRecord();
                break;
            }
            case 1: {
                hashMap = this.apiLink.startRecord();
                break;
            }
        }
        this.commandReady = true;
        return hashMap;
    }

    /**
     * Cancels a transfer for srcPath on link 4 or 2 with clear passed on; other types do nothing.
     */
    public void stopDownloadFile(final String srcPath, final boolean clear) {
        this.commandReady = false;
        switch (this.connectionType) {
            case 4: {
                this.tcpConnection.cancelTransfer(srcPath, clear);
                break;
            }
            case 2: {
                this.clientLink.cancelTransfer(srcPath, clear);
                break;
            }
        }
        this.commandReady = true;
    }

    /**
     * Counterpart to downloadThumb: link 4 cancels a pending transfer, link 2 a temp transfer, and
     * other types do nothing.
     */
    public void stopDownloadThumb(final String srcPath) {
        this.commandReady = false;
        switch (this.connectionType) {
            case 4: {
                this.tcpConnection.cancelPendingTransfer(srcPath);
                break;
            }
            case 2: {
                this.clientLink.cancelTempTransfer(srcPath);
                break;
            }
        }
        this.commandReady = true;
    }

    /**
     * All three links are called; only no connection yields an error map.
     */
    public HashMap stopRecord() {
        this.commandReady = false;
        HashMap hashMap;
        switch (this.connectionType) {
            default: {
                hashMap = this.createErrorMap(ERROR_INVALID_TOKEN);
                break;
            }
            case 4: {
                hashMap = this.tcpConnection.stopRecord();
                break;
            }
            case 2: {
                hashMap = this.clientLink.stopRecord();
                break;
            }
            case 1: {
                hashMap = this.apiLink.stopRecord();
                break;
            }
        }
        this.commandReady = true;
        return hashMap;
    }

    /**
     * Links 4 and 2 are called; link 1 gets ERROR_NOT_SUPPORT without a call.
     */
    public HashMap stopTakePhoto() {
        this.commandReady = false;
        HashMap errorMap;
        switch (this.connectionType) {
            default: {
                errorMap = this.createErrorMap(ERROR_INVALID_TOKEN);
                break;
            }
            case 4: {
                errorMap = this.tcpConnection.stopTakePhoto();
                break;
            }
            case 2: {
                errorMap = this.clientLink.stopTakePhoto();
                break;
            }
            case 1: {
                errorMap = this.createErrorMap(ERROR_NOT_SUPPORT);
                break;
            }
        }
        this.commandReady = true;
        return errorMap;
    }

    /**
     * All three links are called; only no connection yields an error map.
     */
    public HashMap takePhoto() {
        this.commandReady = false;
        HashMap hashMap;
        switch (this.connectionType) {
            default: {
                hashMap = this.createErrorMap(ERROR_INVALID_TOKEN);
                break;
            }
            case 4: {
                hashMap = this.tcpConnection.takePhoto();
                break;
            }
            case 2: {
                hashMap = this.clientLink.takePhoto();
                break;
            }
            case 1: {
                hashMap = this.apiLink.takePhoto();
                break;
            }
        }
        this.commandReady = true;
        return hashMap;
    }
}
