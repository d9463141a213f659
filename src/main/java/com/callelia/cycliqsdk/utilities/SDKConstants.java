/*
 * Holds string keys and values shared across the SDK: Bluetooth UUIDs per camera model, manifest
 * service names, command keys and list headings, intent names with their data extra key, and a few
 * numeric and error constants. It also has two helpers that turn raw camera readings into display
 * text. Every member is static or an interface constant, so callers read them without creating an
 * instance.
 */
package com.callelia.cycliqsdk.utilities;

import java.util.Locale;

public class SDKConstants {

        /**
         * The first two UUIDs share the standard Bluetooth base suffix and differ only in their
         * 16-bit part; the last two are full 128-bit values of their own.
         */
        public static final String UUID_FLY12 = "0000DD01-0000-1000-8000-00805f9b34fb";
        public static final String UUID_FLY12CE = "0000DD02-0000-1000-8000-00805f9b34fb";
        public static final String UUID_FLY6CE = "f000dd03-0451-4000-b000-000000000000";
        public static final String UUID_FLY6CE3 = "8EC9DD05-F315-4F60-9FB8-838830DAEA50";

        public static final String FLY12_MANIFEST_SERVICE = "com.callelia.cycliqsdk.fly12.service";
        public static final String FLY12CE_MANIFEST_SERVICE = "com.callelia.cycliqsdk.fly12ce.service";
        public static final String FLY6CE_MANIFEST_SERVICE = "com.callelia.cycliqsdk.fly6ce.service";
        public static final String FLY6CE3_MANIFEST_SERVICE = "com.callelia.cycliqsdk.fly6ce3.service";

        /**
         * Settings are carried as strings, so off and on are the text "0" and "1".
         */
        public static final String OFF = "0";
        public static final String ON = "1";


        public interface Commands {
            String FLY12_VERSION = "Fly12 version";
            String FLY12_SERIAL_NUMBER = "Fly12 serial number";
            String BATTERY_LEVEL = "battery_level";
            String FREE_SPACE = "free_space";
            String FORMAT_SD_CARD = "format_sd_card";
            String ALARM = "alarm";
            String INCIDENT_MODE = "incident_mode";
            String IDLE_MODE = "idle_mode";
            String VIDEO_RESOLUTION = "video_resolution";
            String STUDIO = "studio";
            String FLY12_WIFI_NAME_AND_PASSWORD = "wifi_name_and_password";
            String RECORDING_SETTING = "recording_setting";
            String REC_ALERT_INTERVAL = "recording_interval";
            String SOUND_VOLUME = "sound_volume";
            String SCENE = "scene";

            //list heading
            String SYSTEM_CONFIGURATION = "System Configuration";
            String VERSION = "Version";
            String VIDEO = "Video";
            String LIGHT = "Light";
            String SOUND = "Sound";
            String ABOUT = "About Fly12";
            String STRAVA_CONNECT = "Strava";
        }

        public interface Intents {

            String CAMERA_SCENE_SETTING_UPDATED = "camera_scene_setting_updated";
            String CAMERA_STUDIO_SETTING_UPDATED = "camera_studio_setting_updated";
            String CAMERA_SETTING_FETCHED = "camera_setting_fetched";
            String CAMERA_SETTING_UPDATED = "camera_setting_updated";
            String RECORDING_STATUS = "recording_status";
            String RECORDING_DATA = "recording_data";
            String SD_FORMAT_STATUS = "sd_format_status";
            String SD_FORMAT_DATA = "sd_format_data";
            String CAMERA_CONNECTED_TO_WIFI = "camera_connected_wifi";
            String CAMERA_CONNECTED_TO_BLUETOOTH = "camera_connected_bluetooth";
            String CAMERA_CONNECTION_ERROR_WIFI = "camera_connection_error_wifi";
            String CAMERA_CONNECTION_ERROR_BLUETOOTH = "camera_connection_error_bluetooth";
            String CAMERA_NOT_FOUND_OR_CONNECTED = "camera_not_found_connected";
            String CAMERA_TIMEOUT = "camera_timeout";
            String WIFI_DEFAULT_SETTING_LOADED = "wifi_default_setting_loaded";
            String CAMERA_DISCONNECTED = "camera_disconnected";
            String VIDEO_DOWNLOAD_COMPLETE = "video_download_complete";
            String FLY12_IS_MOVING_ALERT = "fly12_is_moving";
            String BRAKE_GFORCE = "brake_gforce";
            String SETTING_ERROR = "setting_error";
            String LOW_POWER_MODE = "low_power_mode";
            String POWER_OFF = "power_off";
        }

        public interface EXTRAS {
            String DATA = "data";
        }

        /**
         * Maps a level index "0" to "4" to a percentage string in 25-point steps, so "3" gives
         * "75". Any other input, including "" or "5", leaves the default "X". A null val throws
         * NullPointerException, because a switch on a String calls its hashCode.
         */
        public static String getLevel(String val) {
            String level = "X";
            switch (val) {
                case "0":
                    level = "0";
                    break;
                case "1":
                    level = "25";
                    break;
                case "2":
                    level = "50";
                    break;
                case "3":
                    level = "75";
                    break;
                case "4":
                    level = "100";
                    break;
            }
            return level;
        }

        /**
         * Divides by 1048576 (1024 × 1024) to turn kilobytes into gigabytes, formats to one
         * decimal in the device locale, then appends ":GB". For example, 5242880 KB gives
         * "5.0:GB"; in a comma-decimal locale the result is "5,0:GB".
         */
        public static String getFreeSpace(double kb) {
            return String.format(Locale.getDefault(), "%.1f", kb / 1048576) + ":GB";
        }

        public static final int LAYOUT_WIDTH = 1080;
        public static final int LAYOUT_HEIGHT = 1920;
        /**
         * Standard Bluetooth descriptor UUID 0x2902, the client characteristic configuration,
         * written to turn notifications or indications on or off for a characteristic.
         */
        public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
        /**
         * Two distinct string codes so a failed start and a failed stop of recording can be told
         * apart.
         */
        public static final String START_RECORDING_ERROR = "-1";
        public static final String STOP_RECORDING_ERROR = "-2";
        public static final String BROADCAST_FLASH_FILE_INFO = "BROADCAST_FLASH_FILE_INFO";
        public static final String BROADCAST_FLASH_FILE_FAIL = "BROADCAST_FLASH_FILE_FAIL";
}
