/*
 * Holds the connected camera's state as static fields shared across the package, with no instances
 * needed. They cover identity strings, current video and photo settings, the matching OPTIONS
 * strings, status values such as record state, free space and battery, two zoom values and a
 * thumbnail file. Code reads and writes the fields directly on the class. clearSettings sets each
 * of them back to null. Only MEDIA_PATH, SEC_POSTFIX and CONNECT_IP are public; the rest are
 * package-private, so only classes in this package can touch them.
 */
package com.callelia.cycliqplus2.fly12wifi;

import com.callelia.cycliqplus2.file.FileInfo;

public class CameraInfo {

    /**
     * Public, unlike the other fields, so code outside this package can read and set these three;
     * clearSettings nulls them too.
     */
    public static String MEDIA_PATH;
    public static String SEC_POSTFIX;
    public static String CONNECT_IP;

    static String CHIP;

    static String APP_TYPE;

    static String API_VER;

    static String FW_VER;

    static String MODEL;

    /**
     * CameraStatus lower-cases this and compares it with "ambarella" or "novatek", so case does
     * not matter. Null matches neither.
     */
    static String BRAND;

    static String ROOT_PATH;

    /**
     * CameraStatus splits this on spaces and parses the second part with P removed as a frame
     * rate; for example, "4K 120P" gives 120, and a value with no space gives no frame rate.
     */
    static String VIDEO_RESOLUTION;

    static String VIDEO_QUALITY;

    /**
     * CameraStatus treats any non-null value other than "off" as video timelapse mode.
     */
    static String VIDEO_TIMELAPSE;

    static String VIDEO_STAMP;

    static String VIDEO_STAMP_TIME;

    static String VIDEO_STAMP_DATE;

    static String VIDEO_STAMP_DRIVERID;

    static String VIDEO_HDR;

    static String VIDEO_EV;

    static String VIDEO_DATE_PRINT;

    static String VIDEO_AUDIO;

    static String VIDEO_MOTION_DET;

    static String AUTO_RECORD;

    static String VIDEO_CYCLIC;

    static String VIDEO_CYCLIC_1;

    static String LIVE_RESOLUTION;

    static String PIP_STYLE;

    static String PHOTO_RESOLUTION;

    static String PHOTO_QUALITY;

    /**
     * Any non-null value other than "off" counts as photo timelapse mode in CameraStatus, and that
     * turns burst mode off.
     */
    static String PHOTO_TIMELAPSE;

    static String PHOTO_STAMP;

    static String PHOTO_STAMP_DATE;

    static String PHOTO_STAMP_TIME;

    static String PHOTO_STAMP_DRIVERID;

    /**
     * CameraStatus reads "continue" or "burst1" here as burst mode.
     */
    static String CAPTURE_MODE;

    static String GPS;

    static String GPS_VOICE;

    static String FCWS;

    static String LDWS;

    static String MODE;

    static String DUAL_STREAMS;

    static String CAMERA_CLOCK;

    static String WIFI_SSID;

    static String CONNECT_SSID;

    static String WIFI_PASSWORD;

    static String DRIVERID;

    static String AUTO_POWEROFF;

    static String SENSOR_SENSITIVITY;

    static String TV_MODE;

    static String LANGUAGE;

    static String CAMERA_RESET;

    static String VIDEO_STREAM_TYPE;

    static String FILE_PROTECT;

    static String WIFI_STATION;

    static String WIFI_MODE;

    /**
     * Integer rather than int, so both zoom fields can be null after clearSettings.
     */
    static Integer ZOOM_MAX;

    static Integer ZOOM_CURRENT;

    /**
     * CameraStatus checks this for "record" and "capture"; null counts as neither, so the camera
     * reads as idle.
     */
    static String STATUS;

    static String CARD_STATUS;

    static String VIDEO_FREE;

    static String PHOTO_FREE;

    static String CAMERA_FREE;

    static String BATTERY_LEVEL;

    /**
     * Each OPTIONS field pairs with the setting of the same name without the suffix, and each is a
     * plain String.
     */
    static String VIDEO_RESOLUTION_OPTIONS;

    static String VIDEO_QUALITY_OPTIONS;

    static String VIDEO_TIMELAPSE_OPTIONS;

    static String VIDEO_STAMP_OPTIONS;

    static String VIDEO_STAMP_TIME_OPTIONS;

    static String VIDEO_STAMP_DATE_OPTIONS;

    static String VIDEO_STAMP_DRIVERID_OPTIONS;

    static String VIDEO_HDR_OPTIONS;

    static String VIDEO_EV_OPTIONS;

    static String VIDEO_AUDIO_OPTIONS;

    static String VIDEO_DATE_PRINT_OPTIONS;

    static String VIDEO_MOTION_DET_OPTIONS;

    static String AUTO_RECORD_OPTIONS;

    static String VIDEO_CYCLIC_OPTIONS;

    static String VIDEO_CYCLIC_1_OPTIONS;

    static String LIVE_RESOLUTION_OPTIONS;

    static String PIP_STYLE_OPTIONS;

    static String PHOTO_RESOLUTION_OPTIONS;

    static String PHOTO_QUALITY_OPTIONS;

    static String PHOTO_TIMELAPSE_OPTIONS;

    static String PHOTO_STAMP_OPTIONS;

    static String PHOTO_STAMP_TIME_OPTIONS;

    static String PHOTO_STAMP_DATE_OPTIONS;

    static String PHOTO_STAMP_DRIVERID_OPTIONS;

    static String CAPTURE_MODE_OPTIONS;

    static String GPS_OPTIONS;

    static String GPS_VOICE_OPTIONS;

    static String FCWS_OPTIONS;

    static String LDWS_OPTIONS;

    static String MODE_OPTIONS;

    static String DUAL_STREAMS_OPTIONS;

    static String AUTO_POWEROFF_OPTIONS;

    static String SENSOR_SENSITIVITY_OPTIONS;

    static String TV_MODE_OPTIONS;

    static String LANGUAGE_OPTIONS;

    static String VIDEO_STREAM_TYPE_OPTIONS;

    static String FILE_PROTECT_OPTIONS;

    static String WIFI_MODE_OPTIONS;

    /**
     * The only field holding an object rather than text or a number.
     */
    static FileInfo THUMB_FILE;

    /**
     * Nulls the whole state in one call. A field added to this class has to be added here as well,
     * or it will survive a clear.
     */
    public static void clearSettings() {
        CHIP = null;
        APP_TYPE = null;
        API_VER = null;
        FW_VER = null;
        MODEL = null;
        BRAND = null;
        ROOT_PATH = null;
        MEDIA_PATH = null;
        SEC_POSTFIX = null;
        VIDEO_RESOLUTION = null;
        VIDEO_QUALITY = null;
        VIDEO_TIMELAPSE = null;
        VIDEO_STAMP = null;
        VIDEO_STAMP_DATE = null;
        VIDEO_STAMP_TIME = null;
        VIDEO_STAMP_DRIVERID = null;
        VIDEO_DATE_PRINT = null;
        VIDEO_HDR = null;
        VIDEO_EV = null;
        VIDEO_AUDIO = null;
        VIDEO_MOTION_DET = null;
        AUTO_RECORD = null;
        VIDEO_CYCLIC = null;
        VIDEO_CYCLIC_1 = null;
        LIVE_RESOLUTION = null;
        PIP_STYLE = null;
        PHOTO_RESOLUTION = null;
        PHOTO_QUALITY = null;
        PHOTO_TIMELAPSE = null;
        PHOTO_STAMP = null;
        PHOTO_STAMP_DATE = null;
        PHOTO_STAMP_TIME = null;
        PHOTO_STAMP_DRIVERID = null;
        CAPTURE_MODE = null;
        GPS = null;
        GPS_VOICE = null;
        FCWS = null;
        LDWS = null;
        MODE = null;
        DUAL_STREAMS = null;
        CAMERA_CLOCK = null;
        WIFI_SSID = null;
        WIFI_PASSWORD = null;
        DRIVERID = null;
        AUTO_POWEROFF = null;
        SENSOR_SENSITIVITY = null;
        TV_MODE = null;
        LANGUAGE = null;
        CAMERA_RESET = null;
        VIDEO_STREAM_TYPE = null;
        FILE_PROTECT = null;
        WIFI_STATION = null;
        WIFI_MODE = null;
        ZOOM_MAX = null;
        ZOOM_CURRENT = null;
        STATUS = null;
        CARD_STATUS = null;
        VIDEO_FREE = null;
        PHOTO_FREE = null;
        CAMERA_FREE = null;
        BATTERY_LEVEL = null;
        VIDEO_RESOLUTION_OPTIONS = null;
        VIDEO_QUALITY_OPTIONS = null;
        VIDEO_TIMELAPSE_OPTIONS = null;
        VIDEO_STAMP_OPTIONS = null;
        VIDEO_STAMP_DATE_OPTIONS = null;
        VIDEO_STAMP_TIME_OPTIONS = null;
        VIDEO_STAMP_DRIVERID_OPTIONS = null;
        VIDEO_DATE_PRINT_OPTIONS = null;
        VIDEO_HDR_OPTIONS = null;
        VIDEO_EV_OPTIONS = null;
        VIDEO_AUDIO_OPTIONS = null;
        VIDEO_MOTION_DET_OPTIONS = null;
        AUTO_RECORD_OPTIONS = null;
        VIDEO_CYCLIC_OPTIONS = null;
        VIDEO_CYCLIC_1_OPTIONS = null;
        LIVE_RESOLUTION_OPTIONS = null;
        PIP_STYLE_OPTIONS = null;
        PHOTO_RESOLUTION_OPTIONS = null;
        PHOTO_QUALITY_OPTIONS = null;
        PHOTO_TIMELAPSE_OPTIONS = null;
        PHOTO_STAMP_OPTIONS = null;
        PHOTO_STAMP_DATE_OPTIONS = null;
        PHOTO_STAMP_TIME_OPTIONS = null;
        PHOTO_STAMP_DRIVERID_OPTIONS = null;
        CAPTURE_MODE_OPTIONS = null;
        GPS_OPTIONS = null;
        GPS_VOICE_OPTIONS = null;
        FCWS_OPTIONS = null;
        LDWS_OPTIONS = null;
        MODE_OPTIONS = null;
        DUAL_STREAMS_OPTIONS = null;
        AUTO_POWEROFF_OPTIONS = null;
        SENSOR_SENSITIVITY_OPTIONS = null;
        TV_MODE_OPTIONS = null;
        LANGUAGE_OPTIONS = null;
        VIDEO_STREAM_TYPE_OPTIONS = null;
        FILE_PROTECT_OPTIONS = null;
        WIFI_MODE_OPTIONS = null;
        THUMB_FILE = null;
        CONNECT_IP = null;
        CONNECT_SSID = null;
    }
}
