/*
 * Wraps Firebase Analytics logging and Firebase Cloud Messaging topic subscription behind a lazily
 * created shared instance. getInstance must run before any log method, because the constructor is
 * what sets the static analytics handle every log method reads. Each log method builds a Bundle
 * from its arguments and sends one analytics event. Any exception is printed and not passed to the
 * caller. The PARAM constants and value enums have no behaviour in this class. subscribeToTopic
 * maps a device type to a messaging topic name.
 */
package com.callelia.cycliqplus2.firebase;

import android.content.Context;
import android.os.Bundle;

import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseUtility {

    public static final String PARAM_HIGHLIGHT_REEL = "highlight_reel";
    public static final String PARAM_EDIT_VIDEO = "edit_video";
    public static final String PARAM_SETTINGS = "settings";
    public static final String PARAM_SIDEMENU = "side_menu";
    public static final String PARAM_FLY_DEVICES = "fly_devices";
    public static final String PARAM_VIDEO_PLAY = "video_play";
    public static final String PARAM_SCAN = "scan";
    public static final String PARAM_HIGHLIGHT_REEL_LENGTH = "highlight_reel_length";
    public static final String PARAM_BROADCAST_RECEIVER = "broadcast_receiver";

    /**
     * Static, so every caller shares one instance; the analytics handle beside it is set only when
     * that instance is built.
     */
    private static FirebaseUtility instance;
    private static FirebaseAnalytics mFirebaseAnalytics;

    public static String HighlightValue30 = "30";
    public static String HighlightValue60 = "60";

    public enum HighlightReelValue {
        CreateNew, GenerateHighlight, RegenerateHighlight, HighlightNext, SaveVideo
    }

    ;

    public enum ScanValue {
        Scan, ScanAgain, ViewTutorial
    }

    ;

    public enum SideMenuValue {
        FAQ, Support, AboutUs, RegisterDevice, Notification, Tramline, Diagnostics, SideMenuSettings, TooltipToggle, SyncDateTimeToggle, ForceSyncDateTimeToggle, AutoRefreshToggle, RecordingControlToggle, AutoDisconnectToggle
    }

    ;

    public enum EditVideoValue {
        PreviewVideo, PreviewNext, SaveVideo, WithStrava, WithoutStrava
    }

    ;

    public enum SettingsValue {
        Video, Light, Sound, Config, DeviceName, Password, AboutDevice, ResetToDefault, TramlineSettings, StravaSettings, NotificationOFF, Diagnostics
    }

    ;

    public enum SettingsNotification {
        HomeSafe, LockedFilesWarning, LowPowerWarning, ConnectedDevice
    }

    ;

    public enum VideoPlayValue {
        ShareVideo, DeleteVideo
    }

    ;

    public enum FlyValue {
        BLEConnected, WiFiConnected, Record, Settings, Alarm, Strava, Playback, Disconnect
    }

    ;

    /**
     * The context matters only on the first call, and later calls return the existing instance and
     * ignore their argument. The null check has no locking.
     */
    public static FirebaseUtility getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseUtility(context);
        }
        return instance;
    }

    private FirebaseUtility(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    // App open event
    public void logEventAppOpen() {
        try {
            Bundle bundle = new Bundle();
            // Key and value are the same fixed string, so the event carries one constant parameter
            // next to the standard app-open name.
            bundle.putString("app_opened", "app_opened");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logEventSelectContent(String cameraDevice, String screenType) {
        try {
            Bundle bundle = new Bundle();
            // The camera device goes under the standard item id and the screen type under content
            // type.
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, cameraDevice);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, screenType);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logEventViewItem(String id, String name) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Subscribes to the notification topic of the given device type
    public void subscribeToTopic(BluetoothDeviceType deviceType) {
        try {
            // Any type other than the three matched here, including null, falls through to the
            // fly6gen3_android topic.
            if (deviceType == BluetoothDeviceType.Fly12)
                FirebaseMessaging.getInstance().subscribeToTopic("fly12_android");
            else if (deviceType == BluetoothDeviceType.Fly6CE)
                FirebaseMessaging.getInstance().subscribeToTopic("fly6ce_android");
            else if (deviceType == BluetoothDeviceType.Fly12CE)
                FirebaseMessaging.getInstance().subscribeToTopic("fly12ce_android");
            else
                FirebaseMessaging.getInstance().subscribeToTopic("fly6gen3_android");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logEventShare(String id, String name) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
            // Unlike logEventViewItem, the name argument goes under content type, not item name.
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, name);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Common log events
    private static final String MOBILE_EVENTS = "mobile_events";

    /**
     * The param argument becomes the bundle key, so each call sends mobile_events with one pair;
     * for example, logAndroidEvent(PARAM_SCAN, "Scan") sends scan=Scan.
     */
    public void logAndroidEvent(String param, String value) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(param, value);
            mFirebaseAnalytics.logEvent(MOBILE_EVENTS, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the String overload, but the value is stored as an int under the same event name.
     */
    public void logAndroidEvent(String param, int value) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt(param, value);
            mFirebaseAnalytics.logEvent(MOBILE_EVENTS, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logDeviceEvent(String device, String path) {
        try {
            Bundle bundle = new Bundle();
            // The device string is both the bundle key and the switch selector that picks the
            // event name. A null device ends in the catch below, so nothing is logged.
            bundle.putString(device, path);
            switch (device) {
                case "Fly6 GEN 3":
                    mFirebaseAnalytics.logEvent("CE603", bundle);
                    break;
                case "Fly6 CE":
                    mFirebaseAnalytics.logEvent("CE601", bundle);
                    break;
                case "Fly6 CE GEN 2":
                    mFirebaseAnalytics.logEvent("CE602", bundle);
                    break;
                case "Fly12 CE":
                    mFirebaseAnalytics.logEvent("CE122", bundle);
                    break;
                // Any unmatched name, for example "Fly12", is logged under FLY12OG.
                default:
                    mFirebaseAnalytics.logEvent("FLY12OG", bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
