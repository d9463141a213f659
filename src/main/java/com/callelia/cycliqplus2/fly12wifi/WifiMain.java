/*
 * Reads and writes camera settings over a command channel and keeps the last known values in one
 * shared SettingsData. Each public command method starts its own thread, builds a JSON request
 * with getSettingRequest or setSettingRequest, which turn a setting name into a numeric msg_id,
 * and passes it to CameraCtrl. It then checks the returned map's "error" entry: on success it
 * stores the value in SettingsData and reports it through the CommandListener, otherwise it
 * reports an error for the matching CommandType. All callers go through getInstance, so every
 * command shares the same SettingsData, and callbacks arrive on those worker threads rather than
 * on the caller's thread.
 */
package com.callelia.cycliqplus2.fly12wifi;

import android.content.Context;
import android.content.Intent;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqsdk.models.Light;
import com.callelia.cycliqsdk.models.SettingsData;
import com.callelia.cycliqsdk.utilities.CommandListener;
import com.callelia.cycliqsdk.utilities.CommandType;
import com.callelia.cycliqsdk.utilities.SDKConstants;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Process-wide holder of the camera settings cache; instances can only be obtained through
 * getInstance because the constructor is private.
 */
public class WifiMain {

    /**
     * Monitor used only during first creation in getInstance, so later calls never block on it.
     */
    private final static Object lock = new Object();
    /**
     * Volatile so that a thread that sees a non-null reference also sees the fully constructed
     * object, including its SettingsData.
     */
    private static volatile WifiMain wifiMain = null;
    /**
     * Cache that every command method updates after a successful reply; it is shared across all
     * worker threads without extra locking.
     */
    private SettingsData settingsData;

    private WifiMain() {
        settingsData = new SettingsData();
    }

    /**
     * Double-checked lazy creation: the volatile field is read once into a local, and the lock is
     * taken only while it is still null. The second read inside the lock stops two racing threads
     * from each building an instance and ending up with separate SettingsData caches.
     */
    public static WifiMain getInstance() {
        WifiMain result = wifiMain;
        if (result == null) {
            synchronized (lock) {
                result = wifiMain;
                if (result == null) {
                    wifiMain = result = new WifiMain();
                }
            }
        }

        return result;
    }

    /**
     * Returns the live cache rather than a snapshot, so values can change while a caller reads
     * them if a command thread is still running.
     */
    public SettingsData getSettingsData() {
        return settingsData;
    }

    /**
     * Runs on a new thread, so the call returns at once and the result comes later through the
     * listener.
     */
    public void startVideoRecording(CommandListener listener) {
        new Thread(() -> {
            HashMap<String, Object> result = CameraCtrl.startRecord();
            // Success is judged only by the "error" entry being equal to the boxed integer 0; any
            // other value takes the error branch.
            if (result.get("error").equals(0)) {
                Timber.i("startVideoRecording = %s", result.get("param"));
                // The cache is updated before the listener runs, so a listener that reads
                // getSettingsData already sees recording as on.
                settingsData.setRecordingState(true);
                // Reports "1" for recording on; stopVideoRecording reports "0" for off.
                listener.onCommandResult(CommandType.RECORD_ON, "1");
            } else {
                listener.onCommandError(CommandType.RECORD_ON);
            }
        }).start();
    }

    public void stopVideoRecording(CommandListener listener) {
        new Thread(() -> {
            HashMap<String, Object> result = CameraCtrl.stopRecord();
            if (result.get("error").equals(0)) {
                Timber.i("stopVideoRecording = %s", result.get("param"));
                // Cleared before notifying so listeners read a consistent recording state.
                settingsData.setRecordingState(false);
                listener.onCommandResult(CommandType.RECORD_OFF, "0");
            } else {
                listener.onCommandError(CommandType.RECORD_OFF);
            }
        }).start();
    }

    public void getAlarmMode(CommandListener listener) {
        new Thread(() -> {
            // Builds a read request holding only the msg_id for "alarm", then reads the reply's
            // "param" entry as the current state.
            HashMap<String, Object> result = CameraCtrl.sendCommand(getSettingRequest("alarm"));
            if (result.get("error").equals(0)) {
                Object alarm = result.get("param");
                // Only the exact text "1" counts as enabled; any other reply, such as "0" or
                // "true", is stored as disabled, while the raw text is still forwarded to the
                // listener.
                settingsData.setAlarmState(alarm.toString().equals("1"));
                listener.onCommandResult(CommandType.GET_ALARM_STATE, alarm.toString());
            } else {
                listener.onCommandError(CommandType.GET_ALARM_STATE);
            }
        }).start();
    }

    public void setAlarmMode(boolean enabled, CommandListener listener) {
        new Thread(() -> {
            // The flag is sent to the camera as the text "1" or "0".
            String parameter = (enabled) ? "1" : "0";
            // The command type encodes the direction, so listeners get ALARM_ON or ALARM_OFF
            // rather than one generic set type.
            CommandType commandType = enabled ? CommandType.ALARM_ON : CommandType.ALARM_OFF;
            HashMap<String, Object> result = CameraCtrl.sendCommand(setSettingRequest("alarm", parameter));
            if (result.get("error").equals(0)) {
                // The requested value is cached instead of reading it back, so the cache assumes
                // the camera applied exactly what was sent.
                settingsData.setAlarmState(enabled);
                listener.onCommandResult(commandType, parameter);
            } else {
                listener.onCommandError(commandType);
            }
        }).start();
    }

    public void getVideoFormat(Context context, CommandListener listener) {
        new Thread(() -> {
            // Unlike most readers this uses CameraCtrl.getSetting by name, and its result is
            // checked for null before use.
            HashMap<String, Object> result = CameraCtrl.getSetting("video_resolution");
            if (result != null) {
                if (result.get("error").equals(0)) {
                    Object output = result.get("param");
                    Timber.i("Setting selected = %s", output);
                    // The camera reports resolution as text; it is turned into an index into the
                    // video_options_wifi string array so that SettingsData and the listener work
                    // with positions.
                    String[] qualityArray = context.getResources().getStringArray(R.array.video_options_wifi);
                    int index = 0;
                    // Case-insensitive linear search that stops at the first match. For example, a
                    // reply equal to the third entry, ignoring case, gives index 2. A reply that
                    // matches nothing leaves index 0, so an unknown resolution reads the same as
                    // the first option.
                    for (int n = 0; n < qualityArray.length; n++) {
                        if (output.toString().equalsIgnoreCase(qualityArray[n])) {
                            index = n;
                            break;
                        }
                    }
                    settingsData.setVideo_format(index);
                    // The index, not the camera's text, is sent to the listener, as a decimal
                    // string.
                    listener.onCommandResult(CommandType.GET_VIDEO_FORMAT, String.valueOf(index));
                } else {
                    listener.onCommandError(CommandType.GET_VIDEO_FORMAT);
                }
            } else {
                listener.onCommandError(CommandType.GET_VIDEO_FORMAT);
            }
        }).start();
    }

    public void setVideoFormat(Context context, int index, CommandListener listener) {
        new Thread(() -> {
            // The index must lie within the array's bounds; it is turned back into the resource
            // text, so the array order must match the one getVideoFormat uses for the two to
            // agree.
            String[] qualityArray = context.getResources().getStringArray(R.array.video_options_wifi);
            HashMap<String, Object> result = CameraCtrl.setSetting("video_resolution", qualityArray[index]);
            if (result.get("error").equals(0)) {
                Timber.i("Setting selected = %s", result.toString());
                settingsData.setVideo_format(index);
                listener.onCommandResult(CommandType.SET_VIDEO_FORMAT, String.valueOf(index));
            } else {
                listener.onCommandError(CommandType.SET_VIDEO_FORMAT);
            }
        }).start();
    }

    public void getLightPattern(CommandListener listener) {
        new Thread(() -> {
            // Reads the light setting; the reply's "param" text is parsed by the Light model, and
            // the listener receives that model's mode text rather than the raw value.
            HashMap<String, Object> result = CameraCtrl.sendCommand(getSettingRequest("Light"));
            if (result.get("error").equals(0)) {
                Object value = result.get("param");
                Timber.i("getLightPattern = %s", result.toString());
                // Calling toString on "param" means a reply without that entry throws on this
                // worker thread, and the listener gets no callback.
                Light light = new Light(value.toString());
                settingsData.setLight(light);
                listener.onCommandResult(CommandType.GET_LIGHT_PATTERN, light.getLightModeText());
            } else {
                listener.onCommandError(CommandType.GET_LIGHT_PATTERN);
            }
        }).start();
    }

    public void setLightPattern(String pattern, CommandListener listener) {
        new Thread(() -> {
            // The pattern string is sent unchanged as the request's "param".
            HashMap<String, Object> result = CameraCtrl.sendCommand(setSettingRequest("Light", pattern));
            if (result.get("error").equals(0)) {
                // The cached Light is built from the text that was sent, not from anything in the
                // reply.
                Light light = new Light(pattern);
                settingsData.setLight(light);
                listener.onCommandResult(CommandType.SET_LIGHT_PATTERN, light.getLightModeText());
            } else {
                listener.onCommandError(CommandType.SET_LIGHT_PATTERN);
            }
        }).start();
    }

    public void getBeepInterval(CommandListener listener) {
        new Thread(() -> {
            // Reads the "recording_interval" setting, which this class stores as the beep
            // interval.
            HashMap<String, Object> result = CameraCtrl.sendCommand(getSettingRequest("recording_interval"));
            if (result.get("error").equals(0)) {
                Object output = result.get("param");
                Timber.i("getBeepInterval = %s", result.toString());
                // No fallback here: text that is not a decimal integer throws on the worker thread
                // before the cache or listener is reached. getDefaultSettings reads the same
                // setting but falls back to 0.
                int beepInterval = Integer.parseInt(output.toString());
                settingsData.setBeep_interval(beepInterval);
                listener.onCommandResult(CommandType.GET_BEEP_INTERVAL, output.toString());
            } else {
                listener.onCommandError(CommandType.GET_BEEP_INTERVAL);
            }
        }).start();
    }

    public void setBeepInterval(int beepInterval, CommandListener listener) {
        new Thread(() -> {
            // The integer is sent as its decimal text, for example 10 becomes "10".
            HashMap<String, Object> result = CameraCtrl.sendCommand(setSettingRequest("recording_interval", String.valueOf(beepInterval)));
            if (result.get("error").equals(0)) {
                settingsData.setBeep_interval(beepInterval);
                listener.onCommandResult(CommandType.SET_BEEP_INTERVAL, String.valueOf(beepInterval));
            } else {
                listener.onCommandError(CommandType.SET_BEEP_INTERVAL);
            }
        }).start();
    }

    public void getSoundLevel(CommandListener listener) {
        new Thread(() -> {
            HashMap<String, Object> result = CameraCtrl.sendCommand(getSettingRequest("sound_volume"));
            if (result.get("error").equals(0)) {
                Object output = result.get("param");
                Timber.i("sound = %s", output.toString());
                // Default used when the reply is not a whole number. For example, a "param" of
                // "high" caches 3, while the listener still gets "high".
                int level = 3;
                try {
                    level = Integer.parseInt(output.toString());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                settingsData.setSound_volume(level);
                // The raw reply text is forwarded, so listeners may see a value that differs from
                // the cached integer in that fallback case.
                listener.onCommandResult(CommandType.GET_SOUND_LEVEL, output.toString());
            } else {
                listener.onCommandError(CommandType.GET_SOUND_LEVEL);
            }
        }).start();
    }

    public void setSoundLevel(int level, CommandListener listener) {
        new Thread(() -> {
            // The level is sent as decimal text and cached as given after a successful reply.
            HashMap<String, Object> result = CameraCtrl.sendCommand(setSettingRequest("sound_volume", String.valueOf(level)));
            if (result.get("error").equals(0)) {
                settingsData.setSound_volume(level);
                listener.onCommandResult(CommandType.SET_SOUND_LEVEL, String.valueOf(level));
            } else {
                listener.onCommandError(CommandType.SET_SOUND_LEVEL);
            }
        }).start();
    }

    /**
     * Reports through an app broadcast instead of a listener, so the caller must register a
     * receiver for the "format_sd_card" action.
     */
    public void formatSdCard(Context context) {
        new Thread(() -> {
            // Fixed parameter sent with the format request and echoed back in the success
            // broadcast.
            String parameter = "A:";
            HashMap<String, Object> result = CameraCtrl.sendCommand(setSettingRequest("format_sd_card", parameter));
            Intent intentMessage;
            if (result.get("error").equals(0)) {
                intentMessage = new Intent("format_sd_card");
                // Only the success broadcast carries the "data" extra, so receivers can tell the
                // two outcomes apart by whether it is present.
                intentMessage.putExtra("data", parameter);
                context.sendBroadcast(intentMessage);
            } else {
                intentMessage = new Intent("format_sd_card");
                // Failure sends the same action with no extras and logs an error.
                context.sendBroadcast(intentMessage);
                Timber.e("Setting not updated!");
            }
        }).start();
    }

    public void getIdleMode(CommandListener listener) {
        new Thread(() -> {
            // Reads idle mode; as with the alarm, only the exact text "1" is cached as enabled.
            HashMap<String, Object> result = CameraCtrl.sendCommand(getSettingRequest("idle_mode"));
            if (result.get("error").equals(0)) {
                Object mode = result.get("param");
                Timber.d("getIdleMode = %s", mode.toString());
                settingsData.setIdle_mode(mode.toString().equals("1"));
                listener.onCommandResult(CommandType.GET_IDLE_MODE, mode.toString());
            } else {
                listener.onCommandError(CommandType.GET_IDLE_MODE);
            }
        }).start();
    }

    public void setIdleMode(boolean enabled, CommandListener listener) {
        new Thread(() -> {
            // The flag is sent as "1" or "0" and cached only after the camera reports success.
            String parameter = (enabled) ? "1" : "0";
            HashMap<String, Object> result = CameraCtrl.sendCommand(setSettingRequest("idle_mode", parameter));
            if (result.get("error").equals(0)) {
                settingsData.setIdle_mode(enabled);
                listener.onCommandResult(CommandType.SET_IDLE_MODE, parameter);
            } else {
                listener.onCommandError(CommandType.SET_IDLE_MODE);
            }
        }).start();
    }

    /**
     * Takes two flags but sends only parameterAnt to the camera; parameterBle is used only for the
     * cache and the second callback.
     */
    public void setAntMode(boolean enabledAnt, boolean enabledBle, CommandListener listener) {
        new Thread(() -> {
            String parameterAnt = (enabledAnt) ? "1" : "0";
            String parameterBle = (enabledBle) ? "1" : "0";
            HashMap<String, Object> result = CameraCtrl.sendCommand(setSettingRequest("idle_mode", parameterAnt));
            if (result.get("error").equals(0)) {
                // On success both flags are cached and the listener is called twice, first with
                // the ANT result and then with the BLE result.
                settingsData.setAntMode(enabledAnt);
                settingsData.setBle_new(enabledBle);
                listener.onCommandResult(CommandType.SET_ANT_MODE, parameterAnt);
                listener.onCommandResult(CommandType.SET_BLE_MODE, parameterBle);
            } else {
                listener.onCommandError(CommandType.SET_IDLE_MODE);
            }
        }).start();
    }

    public void getIncidentMode(CommandListener listener) {
        new Thread(() -> {
            // Reads incident mode; "1" is cached as enabled and any other text as disabled.
            HashMap<String, Object> result = CameraCtrl.sendCommand(getSettingRequest("incident_mode"));
            if (result.get("error").equals(0)) {
                Object mode = result.get("param");
                Timber.d("getIncidentMode = %s", mode.toString());
                settingsData.setIncident_mode(mode.toString().equals("1"));
                listener.onCommandResult(CommandType.GET_INCIDENT_MODE, mode.toString());
            } else {
                listener.onCommandError(CommandType.GET_INCIDENT_MODE);
            }
        }).start();
    }

    /**
     * Same shape as the other boolean setters: encode as "1" or "0", send, and cache only on
     * success.
     */
    public void setIncidentMode(boolean enabled, CommandListener listener) {
        new Thread(() -> {
            String parameter = (enabled) ? "1" : "0";
            HashMap<String, Object> result = CameraCtrl.sendCommand(setSettingRequest("incident_mode", parameter));
            if (result.get("error").equals(0)) {
                settingsData.setIncident_mode(enabled);
                listener.onCommandResult(CommandType.SET_INCIDENT_MODE, parameter);
            } else {
                listener.onCommandError(CommandType.SET_INCIDENT_MODE);
            }
        }).start();
    }

    public void getVersionInfo(CommandListener listener) {
        new Thread(() -> {
            // Two requests run one after the other on this thread, first the version and then the
            // serial number, and each updates the cache only if its own reply succeeds.
            HashMap<String, Object> result = CameraCtrl.sendCommand(getSettingRequest("Fly12 version"));
            if (result.get("error").equals(0)) {
                // The version reply is read from its "amba" and "ble" entries rather than from
                // "param".
                Object version = result.get("amba");
                settingsData.setDsp_version(version.toString());
                version = result.get("ble");
                settingsData.setBle_version(version.toString());
            }
            // The first result is overwritten here, so nothing from the version reply is used
            // after this point.
            result = CameraCtrl.sendCommand(getSettingRequest("Fly12 serial number"));
            if (result.get("error").equals(0)) {
                Object serialNumber = result.get("param");
                settingsData.setSerial_number(serialNumber.toString());
            }
            // "DONE" is reported whatever the two replies held; listeners must read
            // getSettingsData to see which fields were filled.
            listener.onCommandResult(CommandType.VERSION_INFO, "DONE");
        }).start();
    }

    public void getBatteryLevel(CommandListener listener) {
        new Thread(() -> {
            // A null result is reported as an error, while any exception thrown while parsing is
            // caught and printed without a callback.
            HashMap<String, Object> result = CameraCtrl.sendCommand(getSettingRequest("battery_level"));
            try {
                if (result != null) {
                    if (result.get("error").equals(0)) {
                        // The reply's "level" entry is mapped through SDKConstants.getLevel, and
                        // the mapped text must be a decimal integer for the following parseInt to
                        // succeed.
                        String level = SDKConstants.getLevel(result.get("level").toString());
                        Timber.i("getBatteryLevel = %s", level);
                        settingsData.setBattery_level(Integer.parseInt(level));
                        listener.onCommandResult(CommandType.GET_BATTERY_LEVEL, level);
                    }
                } else {
                    listener.onCommandError(CommandType.GET_BATTERY_LEVEL);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    public void getFreeSpace(CommandListener listener) {
        new Thread(() -> {
            // Free space is asked for with a set-style request carrying "free" as its parameter,
            // because setSettingRequest is the only builder that maps "free_space".
            HashMap<String, Object> result = CameraCtrl.sendCommand(setSettingRequest("free_space", "free"));
            try {
                if (result != null) {
                    if (result.get("error").equals(0)) {
                        Object space = result.get("param");
                        Timber.i("getFreeSpace = %s", space.toString());
                        // Placeholder sent to the listener when "param" is not a number or cannot
                        // be formatted, so the call still gets a result.
                        String value = "X";
                        try {
                            // The reply is parsed as a double and turned into display text by
                            // SDKConstants.getFreeSpace; the value is not stored in SettingsData.
                            value = SDKConstants.getFreeSpace(Double.parseDouble(space.toString()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        listener.onCommandResult(CommandType.GET_FREE_SPACE, value);
                    }
                } else {
                    listener.onCommandError(CommandType.GET_FREE_SPACE);
                }
            } catch (Exception e) {
                // The outer catch turns any other failure, such as a missing "error" entry, into
                // an error callback.
                listener.onCommandError(CommandType.GET_FREE_SPACE);
            }
        }).start();
    }

    public void getStudioMode(CommandListener listener) {
        new Thread(() -> {
            // Reads studio mode; "1" is cached as enabled and any other text as disabled.
            HashMap<String, Object> result = CameraCtrl.sendCommand(getSettingRequest("studio"));
            if (result.get("error").equals(0)) {
                Object mode = result.get("param");
                Timber.i("getStudioMode = %s", mode.toString());
                settingsData.setStudio_mode(mode.toString().equals("1"));
                listener.onCommandResult(CommandType.GET_STUDIO_MODE, mode.toString());
            } else {
                listener.onCommandError(CommandType.GET_STUDIO_MODE);
            }
        }).start();
    }

    public void setStudioMode(boolean enabled, CommandListener listener) {
        new Thread(() -> {
            String parameter = (enabled) ? "1" : "0";
            // The flag is sent as "1" or "0", and the requested value is cached only once the
            // camera accepts it.
            HashMap<String, Object> result = CameraCtrl.sendCommand(setSettingRequest("studio", parameter));
            if (result.get("error").equals(0)) {
                settingsData.setStudio_mode(enabled);
                listener.onCommandResult(CommandType.SET_STUDIO_MODE, parameter);
            } else {
                listener.onCommandError(CommandType.SET_STUDIO_MODE);
            }
        }).start();
    }

    public void getSceneMode(CommandListener listener) {
        new Thread(() -> {
            HashMap<String, Object> result = CameraCtrl.sendCommand(getSettingRequest("scene"));
            if (result.get("error").equals(0)) {
                Object mode = result.get("param");
                Timber.i("getSceneMode = %s", mode.toString());
                // Default when the reply is not an integer. For example, "2" caches 2, but "auto"
                // caches 0 while the listener still gets "auto".
                int value = 0;
                try {
                    value = Integer.parseInt(mode.toString());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                settingsData.setScene_mode(value);
                listener.onCommandResult(CommandType.GET_SCENE_MODE, mode.toString());
            } else {
                listener.onCommandError(CommandType.GET_SCENE_MODE);
            }
        }).start();
    }

    public void setSceneMode(int sceneMode, CommandListener listener) {
        new Thread(() -> {
            // The scene is sent as decimal text, for example 1 becomes "1".
            HashMap<String, Object> result = CameraCtrl.sendCommand(setSettingRequest("scene", String.valueOf(sceneMode)));
            if (result.get("error").equals(0)) {
                settingsData.setScene_mode(sceneMode);
                listener.onCommandResult(CommandType.SET_SCENE_MODE, String.valueOf(sceneMode));
            } else {
                listener.onCommandError(CommandType.SET_SCENE_MODE);
            }
        }).start();
    }

    public void getInitialSettings(CommandListener listener) {
        new Thread(() -> {
            // Fetches only the battery level and puts it in the cache.
            HashMap<String, Object> result = CameraCtrl.sendCommand(getSettingRequest("battery_level"));
            if (result != null) {
                if (result.get("error").equals(0)) {
                    String level = SDKConstants.getLevel(result.get("level").toString());
                    Timber.i("getBatteryLevel = %s", level);
                    settingsData.setBattery_level(Integer.parseInt(level));
                }
            } else {
                // When CameraCtrl returns null, a fixed level of 75 is cached so the setting still
                // holds a number.
                settingsData.setBattery_level(75);
            }
        }).start();
    }

    /**
     * Fills the cache from six reads in a fixed order (video resolution, light, studio, beep
     * interval, sound volume, Wi-Fi name and password) and then reports "DONE" once.
     */
    public void getDefaultSettings(Context context, CommandListener listener) {
        new Thread(() -> {
            HashMap<String, Object> result = CameraCtrl.getSetting("video_resolution");
            // Only the video read is wrapped in try, so a failure there, including a null result,
            // is swallowed and the later reads still run.
            try {
                if (result.get("error").equals(0)) {
                    Object video = result.get("param");
                    Timber.i("video = %s", video.toString());
                    String[] qualityArray = context.getResources().getStringArray(R.array.video_options_wifi);
                    int format = 0;
                    // Same case-insensitive lookup as getVideoFormat: the first matching array
                    // entry gives the index, and no match gives 0.
                    for (int n = 0; n < qualityArray.length; n++) {
                        if (video.toString().equalsIgnoreCase(qualityArray[n])) {
                            format = n;
                            break;
                        }
                    }
                    settingsData.setVideo_format(format);
                }
            } catch (Exception ignore) {
            }
            result = CameraCtrl.sendCommand(getSettingRequest("Light"));
            if (result.get("error").equals(0)) {
                Object pattern = result.get("param");
                // A successful reply with no "param" leaves the cached Light unchanged instead of
                // building one from null.
                if (pattern != null) {
                    Timber.i("light = %s", pattern.toString());
                    Light light = new Light(pattern.toString());
                    settingsData.setLight(light);
                }
            }
            result = CameraCtrl.sendCommand(getSettingRequest("studio"));
            if (result.get("error").equals(0)) {
                Object mode = result.get("param");
                Timber.i("studio = %s", mode.toString());
                settingsData.setStudio_mode(mode.toString().equals("1"));
            }
            result = CameraCtrl.sendCommand(getSettingRequest("recording_interval"));
            if (result.get("error").equals(0)) {
                Object interval = result.get("param");
                Timber.i("beep interval = %s", interval.toString());
                // A reply that is not an integer is cached as 0, unlike getBeepInterval, which
                // would throw.
                int beep_interval = 0;
                try {
                    beep_interval = Integer.parseInt(interval.toString());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                settingsData.setBeep_interval(beep_interval);
            }
            result = CameraCtrl.sendCommand(getSettingRequest("sound_volume"));
            if (result.get("error").equals(0)) {
                Object output = result.get("param");
                Timber.i("sound = %s", output.toString());
                // Same fallback of 3 as getSoundLevel.
                int level = 3;
                try {
                    level = Integer.parseInt(output.toString());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                settingsData.setSound_volume(level);
            }
            result = CameraCtrl.sendCommand(getSettingRequest("wifi_name_and_password"));
            if (result.get("error").equals(0)) {
                // The Wi-Fi reply carries its values in "ssid" and "passwd" rather than "param",
                // and both are cached together.
                String ssid_ = result.get("ssid").toString();
                String password_ = result.get("passwd").toString();
                Timber.i("ssid = %s", ssid_);
                settingsData.setSsid(ssid_);
                settingsData.setPassword(password_);
            }
            // The listener receives a single DEFAULT_SETTINGS result after all reads finish;
            // per-setting values have to be read from getSettingsData.
            listener.onCommandResult(CommandType.DEFAULT_SETTINGS, "DONE");
        }).start();
    }

    public void getWiFiSSID_AndPassword(CommandListener listener) {
        new Thread(() -> {
            // The whole exchange is inside try, so a null result or a missing "ssid" or "passwd"
            // entry becomes an error callback instead of an exception on this worker thread.
            try {
                HashMap<String, Object> result = CameraCtrl.sendCommand(getSettingRequest("wifi_name_and_password"));
                if (result.get("error").equals(0)) {
                    String ssid_ = result.get("ssid").toString();
                    String password_ = result.get("passwd").toString();
                    Timber.i("ssid = %s", ssid_);
                    settingsData.setSsid(ssid_);
                    settingsData.setPassword(password_);
                    // Name and password go to the listener as one string joined by a colon, for
                    // example "Cam:secret"; an SSID that itself holds a colon makes the split
                    // ambiguous.
                    listener.onCommandResult(CommandType.GET_WIFI_SSID_PASSWORD, ssid_ + ":" + password_);
                } else {
                    listener.onCommandError(CommandType.GET_WIFI_SSID_PASSWORD);
                }
            } catch (Exception e) {
                listener.onCommandError(CommandType.GET_WIFI_SSID_PASSWORD);
            }
        }).start();
    }

    public void setWifiSSIDSetting(String ssid, String password, CommandListener listener) {
        new Thread(() -> {
            // The request parameter is comma-separated: name, password, password. For example,
            // "Cam" and "abc" give "Cam,abc,abc". Values that contain commas would shift the
            // fields.
            HashMap<String, Object> result = CameraCtrl.sendCommand(setSettingRequest("wifi_name_and_password", ssid + "," + password + "," + password));
            if (result.get("error").equals(0)) {
                // Only the SSID is cached; the cached password stays as it was.
                settingsData.setSsid(ssid);
                listener.onCommandResult(CommandType.SET_WIFI_SSID_PASSWORD, ssid);
            } else {
                listener.onCommandError(CommandType.SET_WIFI_SSID_PASSWORD);
            }
        }).start();
    }

    public void setWifiPasswordSetting(String ssid, String currentPassword, String newPassword, CommandListener listener) {
        new Thread(() -> {
            // The new password comes before the current one: for example "Cam,new1,old1". The
            // order is the reverse of the argument list, so swapping them would send the wrong
            // pair.
            HashMap<String, Object> result = CameraCtrl.sendCommand(setSettingRequest("wifi_name_and_password", ssid + "," + newPassword + "," + currentPassword));
            if (result.get("error").equals(0)) {
                settingsData.setSsid(ssid);
                // Both SSID and the new password are cached on success; the listener gets only the
                // SSID.
                settingsData.setPassword(newPassword);
                listener.onCommandResult(CommandType.SET_WIFI_SSID_PASSWORD, ssid);
            } else {
                listener.onCommandError(CommandType.SET_WIFI_SSID_PASSWORD);
            }
        }).start();
    }

    /**
     * Maps a setting name, ignoring case, to the msg_id used for reading it; any name not listed
     * gives 0, which getSettingRequest treats as unknown. "format_sd_card" and "free_space" are
     * not mapped here, only in the set table.
     */
    private static int getSettingMessageId(String setting) {
        int settingMessageId = 0;
        if (setting.equalsIgnoreCase("video_resolution")) {
            settingMessageId = 1;
        } else if (setting.equalsIgnoreCase("Light")) {
            settingMessageId = 1291;
        } else if (setting.equalsIgnoreCase("scene")) {
            settingMessageId = 1822;
        } else if (setting.equalsIgnoreCase("studio")) {
            settingMessageId = 1820;
        } else if (setting.equalsIgnoreCase("sound_volume")) {
            settingMessageId = 1797;
        } else if (setting.equalsIgnoreCase("recording_interval")) {
            settingMessageId = 1795;
        } else if (setting.equalsIgnoreCase("wifi_name_and_password")) {
            settingMessageId = 1813;
        } else if (setting.equalsIgnoreCase("Fly12 version")) {
            settingMessageId = 1806;
        } else if (setting.equalsIgnoreCase("Fly12 serial number")) {
            settingMessageId = 1817;
        } else if (setting.equalsIgnoreCase("battery_level")) {
            settingMessageId = 1818;
        } else if (setting.equalsIgnoreCase("alarm")) {
            settingMessageId = 1815;
        } else if (setting.equalsIgnoreCase("incident_mode")) {
            settingMessageId = 1803;
        } else if (setting.equalsIgnoreCase("idle_mode")) {
            settingMessageId = 1801;
        }

        return settingMessageId;
    }

    /**
     * Companion table for writes: each name maps to the msg_id used to set it, and unknown names
     * give 0. "Fly12 version", "Fly12 serial number" and "battery_level" are absent, so they
     * cannot be sent as set requests.
     */
    private static int getSettingMessageIdToSet(String setting) {
        int settingMessageId = 0;
        if (setting.equalsIgnoreCase("video_resolution")) {
            settingMessageId = 2;
        } else if (setting.equalsIgnoreCase("Light")) {
            settingMessageId = 1290;
        } else if (setting.equalsIgnoreCase("scene")) {
            settingMessageId = 1821;
        } else if (setting.equalsIgnoreCase("studio")) {
            settingMessageId = 1819;
        } else if (setting.equalsIgnoreCase("sound_volume")) {
            settingMessageId = 1796;
        } else if (setting.equalsIgnoreCase("recording_interval")) {
            settingMessageId = 1794;
        } else if (setting.equalsIgnoreCase("wifi_name_and_password")) {
            settingMessageId = 1812;
        } else if (setting.equalsIgnoreCase("alarm")) {
            settingMessageId = 1809;
        } else if (setting.equalsIgnoreCase("incident_mode")) {
            settingMessageId = 1802;
        } else if (setting.equalsIgnoreCase("idle_mode")) {
            settingMessageId = 1800;
        } else if (setting.equalsIgnoreCase("format_sd_card")) {
            settingMessageId = 4;
        } else if (setting.equalsIgnoreCase("free_space")) {
            settingMessageId = 5;
        }

        return settingMessageId;
    }

    /**
     * Builds the read payload. For example, "alarm" gives {"msg_id":1815}. An unknown name leaves
     * the object empty, so "{}" is returned and passed to CameraCtrl unchanged rather than
     * rejected.
     */
    private static String getSettingRequest(String setting) {
        JSONObject data = new JSONObject();
        int settingMessageId = getSettingMessageId(setting);
        if (settingMessageId != 0) {
            try {
                data.put("msg_id", settingMessageId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return data.toString();
    }

    /**
     * Builds the write payload with both the id and the value as a string. For example, ("scene",
     * "2") gives {"msg_id":1821,"param":"2"}. For an unknown name, neither key is added and "{}"
     * is returned, so the value is silently dropped.
     */
    private static String setSettingRequest(String setting, String value) {
        JSONObject data = new JSONObject();
        int settingMessageId = getSettingMessageIdToSet(setting);
        if (settingMessageId != 0) {
            try {
                data.put("msg_id", settingMessageId);
                data.put("param", value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return data.toString();
    }
}
