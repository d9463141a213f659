/*
 * Drives a camera over Bluetooth. Each setting read or write becomes a CommandModel from
 * CommandManager, which is handed to a BluetoothConnectivityManager. That manager's callbacks
 * parse the text reply, update a SettingsData cache and report to the caller's CommandListener
 * under a CommandType. Callers normally reach one shared object through getInstance, and
 * connectBluetooth must run before any command method, because every command method calls the
 * manager that connectBluetooth creates without checking it for null. The device type fixed at
 * construction picks the command variant and the reply parsing for many settings. Connection
 * events from the manager come back through the BluetoothConnectivityListener methods and are
 * rebroadcast as Intents, as are SD card format results and the delayed disconnect notice.
 */
package com.callelia.cycliqsdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.callelia.cycliqsdk.bluetooth.interfaces.BluetoothConnectivityListener;
import com.callelia.cycliqsdk.bluetooth.interfaces.BluetoothSettingsInterface;
import com.callelia.cycliqsdk.models.Light;
import com.callelia.cycliqsdk.models.SettingsData;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;
import com.callelia.cycliqsdk.utilities.CommandListener;
import com.callelia.cycliqsdk.utilities.CommandType;
import com.callelia.cycliqsdk.utilities.SDKConstants;
import com.callelia.cycliqsdk.utilities.Utilities;

import java.lang.reflect.Method;
import java.util.Calendar;

import timber.log.Timber;

/**
 * Instances are normally obtained from getInstance, but the constructor is public, so code that
 * calls it directly gets an object that the static field does not track and that has its own
 * SettingsData.
 */
public class BluetoothMain implements BluetoothConnectivityListener {

    // ************************** Class Member **************************
    private static final Object lock = new Object();
    /**
     * Shared object returned by getInstance. disconnectBluetooth, powerOffCamera and sendBYE set
     * it back to null, so the next getInstance call builds a fresh object with a new SettingsData
     * and no connection manager.
     */
    private static BluetoothMain bluetoothMain;

    // ************************** Bluetooth Classes **************************
    private BluetoothConnectivityManager
            bluetoothConnectivityManager;

    /**
     * Per-object cache of the camera's settings. Get methods write parsed reply values here. Set
     * methods write the requested value either before sending or only after an OK reply, depending
     * on the method, so after a failed write some entries hold the requested value rather than the
     * camera's.
     */
    private SettingsData
            settingsData;

    // TAG for logging
    private final String
            TAG = "BLE Command";

    // Bluetooth previously paired address
    private String
            mPairedDeviceAddress;

    // Type of the connected camera
    private BluetoothDeviceType
            mDeviceType;

    // Main Context - To broadcast Intent
    private Context
            context;

    /**
     * Written by infoSync: true after a reply that carries raw data and no ERR, false after an ERR
     * reply or a reply with null data. A missing response leaves it as it was, and it starts false
     * on every new object.
     */
    private boolean
            isDefaultDataLoaded = false;

    /**
     * Read only by setLightPattern and never reassigned here, so every padded pattern gets this
     * same suffix.
     */
    private String
            organic = "1";

    // ************************** Bluetooth Members **************************
    private BluetoothAdapter
            mBluetoothAdapter;

    /**
     * Stores the context used for every broadcast and the device type that all later command
     * building and reply parsing use. The deviceType argument of connectBluetooth goes only to the
     * connection manager and never changes this one. No connection is started here.
     */
    public BluetoothMain(Context context, BluetoothDeviceType deviceType) {
        Timber.i("Running BluetoothMain()...");

        this.context = context;
        this.mDeviceType = deviceType;

        this.settingsData = new SettingsData();
    }

    /**
     * Double-checked creation under lock. The outer null check skips locking once an object
     * exists, and the inner check stops two threads that both saw null from each building one.
     * While an object exists, the context and deviceType arguments are ignored, so switching
     * device types needs the shared object cleared first through disconnectBluetooth,
     * powerOffCamera or sendBYE.
     */
    public static BluetoothMain getInstance(Context context, BluetoothDeviceType deviceType) {
        Timber.i("Running BluetoothMain.getInstance()...");

        if (bluetoothMain == null) {
            synchronized (lock) {
                if (bluetoothMain == null) {
                    bluetoothMain = new BluetoothMain(context, deviceType);
                }
            }
        }
        return bluetoothMain;
    }

    /**
     * Public so callers can override the flag, but infoSync's callback also writes it, and the
     * later write wins.
     */
    public void setIsDefaultDataLoaded(boolean isDefaultDataLoaded) {
        Timber.i("Running setIsDefaultDataLoaded()...");

        this.isDefaultDataLoaded = isDefaultDataLoaded;
    }

    public boolean isDefaultDataLoaded() {
        Timber.i("Running isDefaultDataLoaded()...");


        return this.isDefaultDataLoaded;
    }

    /**
     * A null address does nothing and leaves any earlier manager and address in place. Otherwise
     * each call builds a new BluetoothConnectivityManager with this object as its listener and
     * replaces the stored reference. The previous manager is not closed here.
     */
    public void connectBluetooth(String address, BluetoothDeviceType deviceType) {
        Timber.i("Running connectBluetooth()...");

        Timber.i("Bluetooth connecting ...");
        if (address != null) {
            this.mPairedDeviceAddress = address;
            bluetoothConnectivityManager = new BluetoothConnectivityManager(context, address, this, deviceType);
        }
    }

    /**
     * Tears down in order: close the connection through the manager, unpair the remembered device,
     * drop the shared object, then broadcast camera_disconnected one second later. Any exception
     * is caught and printed, and every step after the one that threw is skipped.
     */
    public void disconnectBluetooth() {
        Timber.i("Running disconnectBluetooth()...");
        try {
            Timber.i("Bluetooth disconnecting ...");

            if (bluetoothConnectivityManager != null) {
                bluetoothConnectivityManager.closeBlueToothConnection();
            }

            // Unpairing needs both an adapter and the address saved by connectBluetooth.
            // removeBond is not part of the public Android API, so it is looked up and invoked by
            // reflection, and a missing method surfaces as an exception in the catch below.
            if (mBluetoothAdapter != null && mPairedDeviceAddress != null) {
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mPairedDeviceAddress);
                Method m = device.getClass().getMethod("removeBond", (Class[]) null);
                m.invoke(device, (Object[]) null);
            }

            // Clearing the static reference leaves this object's fields intact. The manager and
            // the cache stay reachable through any reference a caller still holds.
            if (bluetoothMain != null) {
                bluetoothMain = null;
            }

            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one. Otherwise the constructor throws, the catch swallows it, and no
            // camera_disconnected broadcast is sent. The one-second delay starts after
            // closeBlueToothConnection has returned.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent runCamera = new Intent("camera_disconnected");
                    context.sendBroadcast(runCamera);
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // To check if the Bluetooth is connected
    public boolean isBluetoothConnected() {
        Timber.i("Running isBluetoothConnected()...");

        // False until connectBluetooth has created a manager. After that, the manager's own
        // isConnected decides.
        return bluetoothConnectivityManager != null && bluetoothConnectivityManager.isConnected();
    }

    public SettingsData getSettingsData() {
        Timber.i("Running getSettingsData()...");

        // Returns the field itself, so the caller sees later updates from command callbacks, and
        // changes the caller makes land in the same cache.
        return settingsData;
    }

    /******************* Command Section *******************/
    public void powerOnCamera() {
        Timber.i("Running powerOnCamera()...");

        // Sent with executeCommand rather than prepareAndExecuteCommand. Both callbacks are empty,
        // so the caller learns nothing about the outcome.
        CommandModel commandModel = CommandManager.getPowerOnCommand(
                mDeviceType);
        bluetoothConnectivityManager.executeCommand(commandModel,

                new BluetoothSettingsInterface() {
                    @Override
                    public void onCommandResult(byte[] responseData, String reply) {
                        //No Implementation
                    }

                    @Override
                    public void onCommandNoResponse() {
                        //No Implementation
                    }
                });
    }

    /**
     * Sent with executeCommand and the reply only logged. The shared object is cleared right after
     * executeCommand returns, before any reply, and the callback later still runs on this object
     * and its cache.
     */
    public void powerOffCamera() {
        Timber.i("Running powerOffCamera()...");

        CommandModel commandModel = CommandManager.getPowerOffCommand(
                mDeviceType);
        bluetoothConnectivityManager.executeCommand(commandModel,
                new BluetoothSettingsInterface() {
                    @Override
                    public void onCommandResult(byte[] responseData, String reply) {
                        Timber.i("powerOffCamera: %s", reply);
                    }

                    @Override
                    public void onCommandNoResponse() {
                        //No Implementation
                    }
                });
        bluetoothMain = null;
    }

    /**
     * Takes the second space-separated token of the trimmed reply, so a reply "R 1" yields "1" and
     * caches recording as true. If the reply is null or has fewer than two tokens, the exception
     * is printed, the cache keeps its old state and the listener still gets "0" as a result, not
     * as an error.
     */
    public void getRecordingState(CommandListener commandListener) {
        Timber.i("Running getRecordingState()...");

        CommandModel commandModel = CommandManager.getRecordingStateCommand(
                mDeviceType);
        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel,
                new BluetoothSettingsInterface() {
                    @Override
                    public void onCommandResult(byte[] responseData, String reply) {
                        String readValue = "0";

                        try {
                            String trimmed = reply.trim();

                            // split(" ") breaks on every single space, so two spaces in a row
                            // produce an empty second token. That token is not "1" and is cached
                            // as not recording.
                            String data[] = trimmed.split(" ");
                            readValue = data[1];

                            //is Recording
                            settingsData.setRecordingState(readValue.equals("1"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Timber.i("getRecordingState: %s", reply);
                        commandListener.onCommandResult(CommandType.GET_RECORDING_STATE, readValue);
                    }

                    @Override
                    public void onCommandNoResponse() {
                        Timber.e("getRecordingState: no response");
                        commandListener.onCommandNoResponse(CommandType.GET_RECORDING_STATE);
                    }
                });
    }

    /**
     * Sends the record command with value 1. Success needs the reply to contain the exact
     * uppercase text OK. Only then is recording cached as true and "1" reported. Any other reply
     * is reported as an error and leaves the cache untouched.
     */
    public void startVideoRecording(CommandListener commandListener) {
        Timber.i("Running startVideoRecording()...");

        final int value = 1;

        CommandModel commandModel = CommandManager.getVideoRecordCommand(
                value,
                mDeviceType);
        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel,
                new BluetoothSettingsInterface() {
                    @Override
                    public void onCommandResult(byte[] data, String reply) {

                        if (reply.contains("OK")) {
                            settingsData.setRecordingState(true);
                            commandListener.onCommandResult(CommandType.RECORD_ON, "1");
                        } else {
                            commandListener.onCommandError(CommandType.RECORD_ON);
                        }
                        Timber.i("startVideoRecording: %s", reply);
                    }

                    @Override
                    public void onCommandNoResponse() {
                        Timber.e("startVideoRecording: no response");
                        commandListener.onCommandNoResponse(CommandType.RECORD_ON);
                    }
                });
    }


    /**
     * Mirror of startVideoRecording with value 0. An OK reply caches recording as false and
     * reports "0". Unlike its counterpart, it writes no entry log line.
     */
    public void stopVideoRecording(CommandListener commandListener) {

        final int value = 0;
        CommandModel commandModel = CommandManager.getVideoRecordCommand(
                value,
                mDeviceType);
        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel,
                new BluetoothSettingsInterface() {
                    @Override
                    public void onCommandResult(byte[] data, String reply) {

                        if (reply.contains("OK")) {
                            settingsData.setRecordingState(false);
                            commandListener.onCommandResult(CommandType.RECORD_OFF, "0");
                        } else {
                            commandListener.onCommandError(CommandType.RECORD_OFF);
                        }
                        Timber.i("stopVideoRecording: %s", reply);
                    }

                    @Override
                    public void onCommandNoResponse() {
                        Timber.e("stopVideoRecording: no response");
                        commandListener.onCommandNoResponse(CommandType.RECORD_OFF);
                    }
                });
    }


    /**
     * Takes no listener. The reply and a missing response are only logged, so the caller cannot
     * tell from here whether Wi-Fi started.
     */
    public void startWiFi() {
        Timber.i("Running startWiFi()...");

        CommandModel commandModel = CommandManager
                .getStartWifiCommand();
        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel,
                new BluetoothSettingsInterface() {
                    @Override
                    public void onCommandResult(byte[] data, String reply) {
                        Timber.i("startWiFi: %s", reply);
                    }

                    @Override
                    public void onCommandNoResponse() {
                        Timber.e("startWiFi: no response");
                    }
                });
    }


    /**
     * Formats the phone's current local time as yyMMddHHmmss: twelve digits, two each for year,
     * month, day, hour, minute and second. The same string goes to the command builder and, on
     * success, to the listener.
     */
    public void setDateTime(CommandListener commandListener) {
        Timber.i("Running setDateTime()...");

        String dateTime = Utilities.formattedDate(Calendar.getInstance().getTime(), "yyMMddHHmmss");
        Timber.i("dateTime: %s", dateTime);

        Timber.i("mDeviceType: %s", this.mDeviceType);

        // For the Fly12 type nothing is sent and neither listener method is called, so a caller
        // waiting for SET_DATE_TIME gets no callback.
        if (this.mDeviceType == BluetoothDeviceType.Fly12) {
            return;
        }

        CommandModel commandModel = CommandManager.getDateCommand(
                dateTime,
                mDeviceType);
        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel,
                new BluetoothSettingsInterface() {
                    @Override
                    public void onCommandResult(byte[] data, String reply) {
                        Timber.i("setDateTime: %s", reply + " " + dateTime);
                        Timber.i("data: %s", reply);
                        Timber.i("dateTime: %s", dateTime);

                        // The reply is upper-cased before the check, so a lowercase ok also counts
                        // here, unlike the case-sensitive checks in the other setters.
                        if (reply.toUpperCase().contains("OK")) {
                            commandListener.onCommandResult(CommandType.SET_DATE_TIME, dateTime);
                        } else {
                            commandListener.onCommandError(CommandType.SET_DATE_TIME);
                        }
                    }

                    @Override
                    public void onCommandNoResponse() {
                        Timber.e("setDateTime: no response");
                        commandListener.onCommandNoResponse(CommandType.SET_DATE_TIME);
                    }
                });
    }


    /**
     * Parses the second token as getRecordingState does, and "1" means active. On a parse failure
     * the cache keeps its old alarm state while the listener still gets "0".
     */
    public void getAlarmMode(CommandListener commandListener) {
        Timber.i("Running getAlarmMode()...");

        CommandModel commandModel = CommandManager.getAlarmModeCommand(
                mDeviceType);
        bluetoothConnectivityManager.prepareAndExecuteCommand(
                commandModel,
                new BluetoothSettingsInterface() {
                    @Override
                    public void onCommandResult(byte[] data, String reply) {
                        String readValue = "0";

                        try {
                            reply = reply.trim();

                            String dataRead[] = reply.split(" ");
                            readValue = dataRead[1];
                            settingsData.setAlarmState(readValue.equals("1"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Timber.i("getAlarmMode: %s", readValue);

                        if (readValue.equals("1")) {
                            Timber.i("Alarm mode is active");
                        } else {
                            Timber.i("Alarm mode is not active");
                        }
                        commandListener.onCommandResult(CommandType.GET_ALARM_STATE, readValue);
                    }

                    @Override
                    public void onCommandNoResponse() {
                        Timber.e("getAlarmMode: no response");
                        commandListener.onCommandNoResponse(CommandType.GET_ALARM_STATE);
                    }

                });
    }


    /**
     * Picks the ON or OFF command and its CommandType up front, so both callbacks report under the
     * same type. Any reply, with or without OK, caches mode and reports "1" or "0" as a result.
     * Only a missing response reaches onCommandNoResponse.
     */
    public void setAlarmMode(boolean
                                            mode, CommandListener commandListener) {
        Timber.i("Running setAlarmMode()...");

        CommandModel commandModel;

        String readValue;
        CommandType commandType;
        if (mode) {
            commandModel = CommandManager.getAlarmModeONCommand(mDeviceType);
            commandType = CommandType.ALARM_ON;
            readValue = "1";
        } else {
            commandModel = CommandManager.getAlarmModeOFFCommand(mDeviceType);
            commandType = CommandType.ALARM_OFF;
            readValue = "0";
        }
        bluetoothConnectivityManager.prepareAndExecuteCommand(
                commandModel,
                new BluetoothSettingsInterface() {
                    @Override
                    public void onCommandResult(byte[] data, String reply) {
                        Timber.i("setAlarmMode: %s", reply);
                        settingsData.setAlarmState(mode);
                        commandListener.onCommandResult(commandType, readValue);
                    }

                    @Override
                    public void onCommandNoResponse() {
                        Timber.e("setAlarmMode: no response");
                        commandListener.onCommandNoResponse(commandType);
                    }
                });
    }


    /**
     * Keeps the token and its integer apart. A token "3" caches 3 and reports "3", but a token
     * that is not an integer, such as "3a", caches 0 while the listener still gets "3a". With
     * fewer than two tokens both fall back to 0 and "0".
     */
    public void getVideoFormat(CommandListener commandListener) {
        Timber.i("Running getVideoFormat()...");

        CommandModel commandModel = CommandManager.getVideoFormatCommand(
                mDeviceType);
        bluetoothConnectivityManager.prepareAndExecuteCommand(
                commandModel,
                new BluetoothSettingsInterface() {
                    @Override
                    public void onCommandResult(byte[] data, String reply) {
                        String readValue = "0";
                        int value = 0;
                        try {
                            String trimmed = reply.trim();

                            String dataRead[] = trimmed.split(" ");
                            readValue = dataRead[1];
                            value = Integer.parseInt(readValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Timber.i("getVideoFormat: %s", reply);
                        settingsData.setVideo_format(value);
                        commandListener.onCommandResult(CommandType.GET_VIDEO_FORMAT, readValue);
                    }

                    @Override
                    public void onCommandNoResponse() {
                        Timber.e("getVideoFormat: no response");
                        commandListener.onCommandNoResponse(CommandType.GET_VIDEO_FORMAT);
                    }
                });
    }


    /**
     * The cache is written before sending, so it holds value even when the camera answers without
     * OK or not at all. The listener hears of those outcomes through onCommandError or
     * onCommandNoResponse.
     */
    public void setVideoFormat(int value, CommandListener commandListener) {
        Timber.i("Running setVideoFormat()...");

        CommandModel commandModel = CommandManager.getVideoFormatSetCommand(value,
                mDeviceType);

        settingsData.setVideo_format(value);
        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel, new BluetoothSettingsInterface() {
            @Override
            public void onCommandResult(byte[] data, String reply) {
                if (reply.contains("OK")) {
                    String valueString = String.valueOf(value);
                    Timber.i("setVideoFormat: %s", reply);
                    commandListener.onCommandResult(CommandType.SET_VIDEO_FORMAT, valueString);
                } else {
                    Timber.e("setVideoFormat: %s", reply);
                    commandListener.onCommandError(CommandType.SET_VIDEO_FORMAT);
                }
            }

            @Override
            public void onCommandNoResponse() {
                Timber.e("setVideoFormat: no response");
                commandListener.onCommandNoResponse(CommandType.SET_VIDEO_FORMAT);
            }
        });
    }


    /**
     * Starts from a default pattern that depends on the device type, so a malformed reply still
     * yields a Light and a result rather than an error. The listener gets the Light's mode text,
     * not the raw pattern string.
     */
    public void getLightPattern(CommandListener commandListener) {
        Timber.i("Running getLightPattern()...");

        CommandModel commandModel = CommandManager.getLightPatternCommand(
                mDeviceType);
        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel,
                new BluetoothSettingsInterface() {
                    @Override
                    public void onCommandResult(byte[] data, String reply) {
                        String read;

                        if (mDeviceType == BluetoothDeviceType.Fly12) {
                            read = "SSDDDDSSDDD";
                        } else {
                            read = "11000011000";
                        }
                        try {
                            reply = reply.trim();
                            // replaceAll(" +", " ") merges runs of spaces before splitting, so "P
                            // 110" splits into "P" and "110" instead of yielding an empty second
                            // token.
                            String data_array[] = reply.replaceAll(" +", " ").split(" ");
                            String lightData = data_array[1];

                            // The token is accepted if it contains at least one of 1, 0, S or D
                            // anywhere. A token such as "XYZ" keeps the default, while "X1Y" is
                            // accepted as it stands.
                            if (lightData.contains("1") || lightData.contains("0") ||
                                    lightData.contains("S") || lightData.contains("D")) {
                                // The accepted value is read again by splitting the trimmed reply
                                // on single spaces, without the space merging used for the check
                                // above.
                                reply = reply.trim();
                                String data_Array[] = reply.split(" ");
                                read = data_Array[1];
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The Light is built and cached on every reply, parsed or default, so the
                        // cache always changes on a reply.
                        Light light = new Light(read);
                        Timber.i("getLightPattern: %s", read);

                        settingsData.setLight(light);
                        commandListener.onCommandResult(CommandType.GET_LIGHT_PATTERN,
                                light.getLightModeText());
                    }

                    @Override
                    public void onCommandNoResponse() {
                        Timber.e("getLightPattern: no response");
                        commandListener.onCommandNoResponse(CommandType.GET_LIGHT_PATTERN);
                    }
                });
    }


    /**
     * The cache is set from pattern both before sending and again on any reply. An OK reply reports
     * pattern as the result, and any other reply is reported as an error.
     */
    public void setLightPattern(String pattern, CommandListener commandListener) {
        Timber.i("Running setLightPattern()...");

        Light light = new Light(pattern);
        // For Fly6GEN3, a 7-character pattern gets the organic suffix: "1100001" is sent as
        // "11000011". An 8-character pattern, or any pattern for another device, is sent as given.
        // The cached Light is always built from pattern without the suffix.
        CommandModel commandModel = CommandManager.setLightPatternSetCommand(
                (mDeviceType == BluetoothDeviceType.Fly6GEN3) && (pattern.length() == 7) ? pattern + organic : pattern,
                mDeviceType);
        settingsData.setLight(light);
        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel, new BluetoothSettingsInterface() {
            @Override
            public void onCommandResult(byte[] data, String reply) {
                Timber.i("setLightPattern: %s", reply + " " + light);
                settingsData.setLight(light);
                if (reply.contains("OK")) {
                    commandListener.onCommandResult(CommandType.SET_LIGHT_PATTERN, pattern);
                } else {
                    commandListener.onCommandError(CommandType.SET_LIGHT_PATTERN);
                }
            }

            @Override
            public void onCommandNoResponse() {
                Timber.e("setLightPattern: %s no response", light);
                commandListener.onCommandNoResponse(CommandType.SET_LIGHT_PATTERN);
            }
        });
    }


    /**
     * Caches the parsed integer, defaulting to 0, and reports the raw token. As in getVideoFormat,
     * a non-numeric token is reported as it stands while 0 is cached.
     */
    public void getBeepInterval(CommandListener commandListener) {
        Timber.i("Running getBeepInterval()...");

        CommandModel commandModel = CommandManager.getBeepIntervalCommand(
                mDeviceType);
        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel,
                new BluetoothSettingsInterface() {
                    @Override
                    public void onCommandResult(byte[] data, String reply) {
                        String readValue = "0";
                        int value = 0;

                        try {
                            String trimmed = reply.trim();
                            String dataRead[] = trimmed.split(" ");
                            readValue = dataRead[1];
                            value = Integer.parseInt(readValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        settingsData.setBeep_interval(value);
                        Timber.i("getBeepInterval: %s", reply + " " + value);
                        commandListener.onCommandResult(CommandType.GET_BEEP_INTERVAL, readValue);
                    }

                    @Override
                    public void onCommandNoResponse() {
                        Timber.e("getBeepInterval: no response");
                        commandListener.onCommandNoResponse(CommandType.GET_BEEP_INTERVAL);
                    }
                });
    }


    /**
     * Builds the interval text first. 10 stays "10" and every other value gets a leading zero, so
     * 5 becomes "05" and 12 becomes "012".
     */
    public void setBeepInterval(int value, CommandListener commandListener) {
        Timber.i("Running setBeepInterval()...");

        String interval;

        if (value == 10) {
            interval = "" + value;
        } else {
            interval = "0" + value;
        }

        // Fly6CE overrides the padding with the plain number, so 5 is sent as "5" and 10 as "10".
        if (mDeviceType == BluetoothDeviceType.Fly6CE) {
            interval = "" + value;
        }

        CommandModel commandModel = CommandManager.getBeepIntervalSetCommand
                (interval, mDeviceType);

        // Only Fly12CE caches before sending. The other types cache only in the OK branch below,
        // so after an error or a missing reply their cache is untouched.
        if (mDeviceType == BluetoothDeviceType.Fly12CE) {
            settingsData.setBeep_interval(value);
        }

        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel, new BluetoothSettingsInterface() {
            @Override
            public void onCommandResult(byte[] data, String reply) {
                if (reply.contains("OK")) {
                    int val = value;

                    // For Fly6CE and Fly6GEN3, value is an index and its interval is cached
                    // instead: 1 caches 3, 2 caches 5, 3 caches 10, and any other value is cached
                    // unchanged. The listener still gets the index, so value 2 on Fly6GEN3 sends
                    // "02", caches 5 and reports "2".
                    if (mDeviceType == BluetoothDeviceType.Fly6CE || mDeviceType == BluetoothDeviceType.Fly6GEN3) {
                        if (value == 1) {
                            val = 3;
                        } else if (value == 2) {
                            val = 5;
                        } else if (value == 3) {
                            val = 10;
                        }
                    }

                    settingsData.setBeep_interval(val);
                    String valueString = String.valueOf(value);
                    Timber.i("setBeepInterval: %s", reply + " " + valueString);
                    commandListener.onCommandResult(CommandType.SET_BEEP_INTERVAL, valueString);
                } else {
                    Timber.e("setBeepInterval: %s", reply);
                    commandListener.onCommandError(CommandType.SET_BEEP_INTERVAL);
                }
            }

            @Override
            public void onCommandNoResponse() {
                Timber.e("setBeepInterval: no response");
                commandListener.onCommandNoResponse(CommandType.SET_BEEP_INTERVAL);
            }
        });
    }


    /**
     * Same token parsing as getBeepInterval, but both the cached number and the reported string
     * fall back to 3 when the reply has fewer than two tokens.
     */
    public void getSoundLevel(CommandListener commandListener) {
        Timber.i("Running getSoundLevel()...");

        CommandModel commandModel = CommandManager.getSoundLevelCommand(
                mDeviceType);
        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel,
                new BluetoothSettingsInterface() {
                    @Override
                    public void onCommandResult(byte[] data, String reply) {
                        String readValue = "3";
                        int value = 3;

                        try {
                            String trimmed = reply.trim();
                            String dataRead[] = trimmed.split(" ");
                            readValue = dataRead[1];
                            value = Integer.parseInt(readValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        settingsData.setSound_volume(value);
                        Timber.i("getSoundLevel: %s", reply + " " + readValue);
                        commandListener.onCommandResult(CommandType.GET_SOUND_LEVEL, readValue);
                    }

                    @Override
                    public void onCommandNoResponse() {
                        Timber.e("getSoundLevel: no response");
                        commandListener.onCommandNoResponse(CommandType.GET_SOUND_LEVEL);
                    }
                });
    }


    /**
     * value is cached before sending, so the cache changes even when the camera rejects the level
     * or does not answer.
     */
    public void setSoundLevel(int value, CommandListener commandListener) {
        Timber.i("Running setSoundLevel()...");

        CommandModel commandModel = CommandManager.getSoundLevelSetCommand(
                value,
                mDeviceType);

        settingsData.setSound_volume(value);
        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel, new BluetoothSettingsInterface() {
            @Override
            public void onCommandResult(byte[] data, String reply) {
                if (reply.contains("OK")) {
                    String valueString = String.valueOf(value);
                    Timber.i("setSoundLevel: %s", reply + " " + valueString);
                    commandListener.onCommandResult(CommandType.SET_SOUND_LEVEL, valueString);
                } else {
                    Timber.e("setSoundLevel: %s", reply);
                    commandListener.onCommandError(CommandType.SET_SOUND_LEVEL);
                }
            }

            @Override
            public void onCommandNoResponse() {
                Timber.e("setSoundLevel: no response");
                commandListener.onCommandNoResponse(CommandType.SET_SOUND_LEVEL);
            }
        });
    }


    /**
     * Takes no listener. The outcome goes out as a format_sd_card broadcast with an optional data
     * extra. No broadcast is sent when the camera does not respond.
     */
    public void formatSDCard() {
        Timber.i("Running formatSDCard()...");

        CommandModel commandModel = CommandManager.getFormatSDCardCommand(mDeviceType);
        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel,
                new BluetoothSettingsInterface() {
                    @Override
                    public void onCommandResult(byte[] data, String reply) {
                        Intent intent = new Intent("format_sd_card");

                        // For Fly12, Fly6CE and Fly6GEN3 the only extra is "A:", added on an OK
                        // reply. Any other reply from these types is broadcast without a data
                        // extra. Other device types reach the broadcast without an extra too.
                        if ((mDeviceType == BluetoothDeviceType.Fly12 || mDeviceType == BluetoothDeviceType.Fly6CE
                                || mDeviceType == BluetoothDeviceType.Fly6GEN3) && reply.contains("OK")) {
                            intent.putExtra("data", "A:");
                        }

                        if (mDeviceType == BluetoothDeviceType.Fly12CE) {
                            /*
                                0 - Format ok
                                1 - Error
                                2 - No card
                             */

                            if (reply.contains("OK")) {
                                intent.putExtra("data", "0");
                            } else if (reply.contains("FSD")) {
                                // A reply containing FSD forwards its second single-space token as
                                // the code, so "FSD 1" gives "1". Any reply without OK or FSD is
                                // broadcast as "2".
                                String data_array[] = reply.split(" ");
                                intent.putExtra("data", data_array[1]);
                            } else {
                                intent.putExtra("data", "2");
                            }
                        }
                        Timber.i("formatSDCard: %s", reply);
                        context.sendBroadcast(intent);
                    }

                    @Override
                    public void onCommandNoResponse() {
                        Timber.e("formatSDCard: no response");
                    }
                });
    }


    public void getSDCardStatus(CommandListener commandListener) {
        Timber.i("Running getSDCardStatus()...");

        CommandModel commandModel = CommandManager.getSDCardStatus(
                mDeviceType);
        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel, new BluetoothSettingsInterface() {
            @Override
            public void onCommandResult(byte[] data, String reply) {
                String readValue = "0";

                try {
                    String trimmed = reply.trim();
                    String dataRead[] = trimmed.split(" ");
                    readValue = dataRead[1];
                    Timber.i("getSDCardStatus: %s", reply + " " + readValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only a second token of exactly "1" marks the card valid. Any other token,
                // including the "0" fallback after a parse failure, marks it invalid and is
                // reported as it stands.
                settingsData.setIsSDCardValid(readValue.equals("1"));
                commandListener.onCommandResult(CommandType.SD_CARD_STATUS, readValue);
            }

            @Override
            public void onCommandNoResponse() {
                Timber.e("getSDCardStatus: no response");
                commandListener.onCommandNoResponse(CommandType.SD_CARD_STATUS);
            }
        });
    }


    /**
     * Same second-token parsing, and "1" caches idle mode on. The "0" fallback on a parse failure
     * caches it off and is still reported as a result.
     */
    public void getIdleMode(CommandListener commandListener) {
        Timber.i("Running getIdleMode()...");

        CommandModel commandModel = CommandManager.getIdleCommand(mDeviceType);
        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel,
                new BluetoothSettingsInterface() {
                    @Override
                    public void onCommandResult(byte[] data, String reply) {
                        String readValue = "0";
                        try {
                            String trimmed = reply.trim();
                            String dataRead[] = trimmed.split(" ");
                            readValue = dataRead[1];
                            Timber.i("getIdleMode: %s", readValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        settingsData.setIdle_mode(readValue.equals("1"));
                        Timber.i("getIdleMode: %s", reply + " " + readValue);
                        commandListener.onCommandResult(CommandType.GET_IDLE_MODE, readValue);
                    }

                    @Override
                    public void onCommandNoResponse() {
                        Timber.e("getIdleMode: no response");
                        commandListener.onCommandNoResponse(CommandType.GET_IDLE_MODE);
                    }
                });
    }


    /**
     * Sends 1 or 0 and caches modeValue before sending. The listener gets "1" or "0" only on an OK
     * reply, and the cache keeps the new value after an error.
     */
    public void setIdleMode(boolean modeValue, CommandListener commandListener) {
        Timber.i("Running setIdleMode()...");

        CommandModel commandModel = CommandManager.getIdleSetCommand(
                modeValue ? 1 : 0,
                mDeviceType);

        settingsData.setIdle_mode(modeValue);
        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel, new BluetoothSettingsInterface() {
            @Override
            public void onCommandResult(byte[] data, String reply) {
                if (reply.contains("OK")) {
                    int value = modeValue ? 1 : 0;
                    String val = String.valueOf(value);
                    Timber.i("setIdleMode: %s", reply + " " + val);
                    commandListener.onCommandResult(CommandType.SET_IDLE_MODE, val);
                } else {
                    Timber.e("setIdleMode: %s", reply);
                    commandListener.onCommandError(CommandType.SET_IDLE_MODE);
                }
            }

            @Override
            public void onCommandNoResponse() {
                Timber.e("setIdleMode: no response");
                commandListener.onCommandNoResponse(CommandType.SET_IDLE_MODE);
            }
        });
    }


    /**
     * One command carries both the ANT and BLE flags as 1 or 0, and each outcome is reported
     * twice, first under SET_ANT_MODE and then under SET_BLE_MODE. Both flags are cached before
     * sending.
     */
    public void setAnt(boolean modeValueAnt, boolean bleMode,
                          CommandListener commandListener) {
        Timber.i("Running setAnt()...");

        CommandModel commandModel = CommandManager.getAntCommand(modeValueAnt ? 1 : 0,
                bleMode ? 1 : 0, mDeviceType);

        settingsData.setAntMode(modeValueAnt);
        settingsData.setBle_new(bleMode);
        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel, new BluetoothSettingsInterface() {
            @Override
            public void onCommandResult(byte[] data, String reply) {
                if (reply.contains("OK")) {
                    // String.valueOf on a boolean gives "true" or "false", unlike the "1" or "0"
                    // most other setters report.
                    String valAnt = String.valueOf(modeValueAnt);
                    String valMode = String.valueOf(bleMode);
                    Timber.i("setAnt+: %s", reply + " " + modeValueAnt);
                    Timber.i("setBLEON: %s", reply + " " + bleMode);
                    commandListener.onCommandResult(CommandType.SET_ANT_MODE, valAnt);
                    commandListener.onCommandResult(CommandType.SET_BLE_MODE, valMode);
                } else {
                    Timber.e("setAnt+: %s", reply);
                    Timber.e("setBLEON: %s", reply);
                    commandListener.onCommandError(CommandType.SET_ANT_MODE);
                    commandListener.onCommandError(CommandType.SET_BLE_MODE);
                }
            }

            @Override
            public void onCommandNoResponse() {
                Timber.e("setAnt+: no response");
                Timber.e("setBLEON: no response");
                commandListener.onCommandNoResponse(CommandType.SET_ANT_MODE);
                commandListener.onCommandNoResponse(CommandType.SET_BLE_MODE);
            }
        });
    }

    /**
     * Builds the command without mDeviceType. The ANT flag is cached only after an OK reply, and
     * the reported value is "true" or "false".
     */
    public void setAntGen3(boolean enable, CommandListener commandListener) {
        Timber.i("Running setAntGen3()...");

        CommandModel commandModel = CommandManager.setAntGen3(enable ? 1 : 0);

        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel, new BluetoothSettingsInterface() {
            @Override
            public void onCommandResult(byte[] data, String reply) {
                if (reply.contains("OK")) {
                    String valAnt = String.valueOf(enable);
                    Timber.i("setAnt+: %s", reply + " " + valAnt);
                    settingsData.setAntMode(enable);
                    commandListener.onCommandResult(CommandType.SET_ANT_MODE, valAnt);
                } else {
                    Timber.e("setAnt+: %s", reply);
                    commandListener.onCommandError(CommandType.SET_ANT_MODE);
                }
            }

            @Override
            public void onCommandNoResponse() {
                Timber.e("setAnt+: no response");
                commandListener.onCommandNoResponse(CommandType.SET_ANT_MODE);
            }
        });
    }

    /**
     * Counterpart of setAntGen3 for the BLE flag. The reply is logged first, the flag is cached
     * only on OK, and "true" or "false" is reported under SET_BLE_MODE.
     */
    public void setBLEGen3(boolean enable, CommandListener commandListener) {
        Timber.i("Running setBLEGen3()...");

        CommandModel commandModel = CommandManager.setBLEGen3(enable ? 1 : 0);

        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel, new BluetoothSettingsInterface() {
            @Override
            public void onCommandResult(byte[] data, String reply) {
                Timber.i("setBLEON: %s", reply);

                if (reply.contains("OK")) {
                    String val = String.valueOf(enable);
                    settingsData.setBle_new(enable);
                    commandListener.onCommandResult(CommandType.SET_BLE_MODE, val);
                } else {
                    Timber.e("setBLEON ER: %s", reply);
                    commandListener.onCommandError(CommandType.SET_BLE_MODE);
                }
            }

            @Override
            public void onCommandNoResponse() {
                Timber.e("setBLEON: no response");
                commandListener.onCommandNoResponse(CommandType.SET_BLE_MODE);
            }
        });
    }


    /**
     * Takes a boolean but sends 1 or 0. Nothing is cached in SettingsData, and an OK reply reports
     * "true" or "false".
     */
    public void setBikeAlarmSensitivity(boolean value,
                                           CommandListener commandListener) {
        Timber.i("Running setBikeAlarmSensitivity()...");

        CommandModel commandModel = CommandManager.setBikeAlarmSensitivity(value ? 1 : 0);

        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel, new BluetoothSettingsInterface() {
            @Override
            public void onCommandResult(byte[] data, String reply) {
                if (reply.contains("OK")) {
                    String val = String.valueOf(value);
                    Timber.i("setBikeAlarmSensitivity: %s", reply + " " + val);
                    commandListener.onCommandResult(CommandType.SET_BIKE_ALARM_SENSITIVITY_MODE, val);
                } else {
                    Timber.e("setBikeAlarmSensitivity: %s", reply);
                    commandListener.onCommandError(CommandType.SET_BIKE_ALARM_SENSITIVITY_MODE);
                }
            }

            @Override
            public void onCommandNoResponse() {
                Timber.e("setBikeAlarmSensitivity: no response");
                commandListener.onCommandNoResponse(CommandType.SET_BIKE_ALARM_SENSITIVITY_MODE);
            }
        });
    }


    /**
     * Reports the second token, or "0" when parsing fails, without caching it anywhere. A missing
     * response is logged at info level, not as an error.
     */
    public void getBikeAlarmSensitivity(CommandListener commandListener) {
        Timber.i("Running getBikeAlarmSensitivity()...");

        CommandModel commandModel = CommandManager.getBikeAlarmSensitivity();

        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel, new BluetoothSettingsInterface() {
            @Override
            public void onCommandResult(byte[] data, String reply) {
                String readValue = "0";

                try {
                    String trimmed = reply.trim();
                    String dataRead[] = trimmed.split(" ");
                    readValue = dataRead[1];
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Timber.i("getBikeAlarmSensitivity: %s", reply + " " + readValue);
                commandListener.onCommandResult(CommandType.GET_BIKE_ALARM_SENSITIVITY_MODE, readValue);
            }

            @Override
            public void onCommandNoResponse() {
                Timber.i("getBikeAlarmSensitivity: no response");
                commandListener.onCommandNoResponse(CommandType.GET_BIKE_ALARM_SENSITIVITY_MODE);
            }
        });
    }

    /**
     * Same second-token parsing. "1" caches incident mode on, and any other token or the "0"
     * fallback caches it off.
     */
    public void getIncidentMode(CommandListener commandListener) {
        Timber.i("Running getIncidentMode()...");

        CommandModel commandModel = CommandManager.getIncidentCommand(
                mDeviceType);
        bluetoothConnectivityManager.prepareAndExecuteCommand(
                commandModel,
                new BluetoothSettingsInterface() {
                    @Override
                    public void onCommandResult(byte[] data, String reply) {
                        String readValue = "0";
                        try {
                            String trimmed = reply.trim();
                            String dataRead[] = trimmed.split(" ");
                            readValue = dataRead[1];
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Timber.i("getIncidentMode: %s", reply + " " + readValue);
                        settingsData.setIncident_mode(readValue.equals("1"));
                        commandListener.onCommandResult(CommandType.GET_INCIDENT_MODE, readValue);
                    }

                    @Override
                    public void onCommandNoResponse() {
                        Timber.e("getIncidentMode: no response");
                        commandListener.onCommandNoResponse(CommandType.GET_INCIDENT_MODE);
                    }
                });
    }


    /**
     * Caches modeIncident before sending and reports "1" or "0" only on an OK reply. After an
     * error the cache still holds the requested state.
     */
    public void setIncidentMode(boolean modeIncident, CommandListener commandListener) {
        Timber.i("Running setIncidentMode()...");

        CommandModel commandModel = CommandManager.getIncidentSetCommand(
                modeIncident ? 1 : 0,
                mDeviceType);
        settingsData.setIncident_mode(modeIncident);

        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel, new BluetoothSettingsInterface() {
            @Override
            public void onCommandResult(byte[] data, String reply) {
                if (reply.contains("OK")) {
                    String value = modeIncident ? "1" : "0";
                    Timber.i("setIncidentMode: %s", reply + " " + value);
                    commandListener.onCommandResult(CommandType.SET_INCIDENT_MODE, value);
                } else {
                    Timber.e("setIncidentMode: %s", reply);
                    commandListener.onCommandError(CommandType.SET_INCIDENT_MODE);
                }
            }

            @Override
            public void onCommandNoResponse() {
                Timber.e("setIncidentMode: no response");
                commandListener.onCommandNoResponse(CommandType.SET_INCIDENT_MODE);
            }
        });
    }


    /**
     * Caches and reports the second token as the version, or "Not Available" when the reply is
     * null or has fewer than two tokens. The no-response path wraps the listener call in a catch
     * that discards any exception the listener throws.
     */
    public void getDSPFirmwareVersion(CommandListener commandListener) {
        Timber.i("Running getDSPFirmwareVersion()...");

        CommandModel commandModel = CommandManager.getFlyFirmwareCommand(mDeviceType);
        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel, new BluetoothSettingsInterface() {
            @Override
            public void onCommandResult(byte[] data, String reply) {
                String version = "Not Available";
                try {
                    reply = reply.trim();
                    String dataArray[] = reply.split(" ");
                    version = dataArray[1];
                } catch (Exception e) {
                    e.printStackTrace();
                }

                settingsData.setDsp_version(version);
                Timber.i("getDSPFirmwareVersion: %s", version);
                commandListener.onCommandResult(CommandType.GET_DSP_FIRMWARE, version);
            }

            @Override
            public void onCommandNoResponse() {
                try {
                    Timber.e("getDSPFirmwareVersion: no response");
                    commandListener.onCommandNoResponse(CommandType.GET_DSP_FIRMWARE);
                } catch (Exception ignored) {
                }
            }
        });
    }


    /**
     * Same parsing as getDSPFirmwareVersion, but the fallback is "-", and the no-response path
     * does not guard the listener call.
     */
    public void getBLEFirmwareVersion(CommandListener commandListener) {
        Timber.i("Running getBLEFirmwareVersion()...");

        CommandModel commandModel = CommandManager.getBLEFirmwareCommand(mDeviceType);
        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel, new BluetoothSettingsInterface() {
            @Override
            public void onCommandResult(byte[] data, String reply) {
                String version = "-";
                try {
                    reply = reply.trim();
                    String dataRead[] = reply.split(" ");
                    version = dataRead[1];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                settingsData.setBle_version(version);
                Timber.i("getBLEFirmwareVersion: %s", version);
                commandListener.onCommandResult(CommandType.GET_BLE_FIRMWARE, version);
            }

            @Override
            public void onCommandNoResponse() {
                Timber.e("getBLEFirmwareVersion: no response");
                commandListener.onCommandNoResponse(CommandType.GET_BLE_FIRMWARE);
            }
        });
    }


    /**
     * Caches and reports the second token as the serial, with "Not Available" as the fallback when
     * parsing fails.
     */
    public void getSerialNumber(CommandListener commandListener) {
        Timber.i("Running getSerialNumber()...");

        CommandModel commandModel = CommandManager.getSerialCommand(
                mDeviceType);
        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel,
                new BluetoothSettingsInterface() {
                    @Override
                    public void onCommandResult(byte[] data, String reply) {
                        String serial = "Not Available";
                        try {
                            reply = reply.trim();
                            String dataRead[] = reply.split(" ");
                            serial = dataRead[1];
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        settingsData.setSerial_number(serial);
                        Timber.i("getSerialNumber: %s", serial);
                        commandListener.onCommandResult(CommandType.GET_SERIAL_NUMBER, serial);
                    }

                    @Override
                    public void onCommandNoResponse() {
                        Timber.e("getSerialNumber: no response");
                        commandListener.onCommandNoResponse(CommandType.GET_SERIAL_NUMBER);
                    }
                });
    }


    /**
     * The reported level starts as "60" and is replaced only by the parsing steps below. Those
     * steps differ for Fly12 and the other types. Whatever string level holds when parsing stops,
     * even a token that failed Integer.parseInt, is what the listener receives.
     */
    public void getBatteryLevel(CommandListener commandListener) {
        Timber.i("Running getBatteryLevel()...");

        CommandModel commandModel = CommandManager.getBatteryLevelCommand(
                mDeviceType);
        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel,
                new BluetoothSettingsInterface() {
                    @Override
                    public void onCommandResult(byte[] data, String reply) {
                        Timber.i("getBatteryLevel data: %s", reply);
                        String level = "60";

                        // For types other than Fly12, any exception leaves the cached battery
                        // level as it was before this reply.
                        if (mDeviceType != BluetoothDeviceType.Fly12) {
                            try {
                                String dataRead[] = reply.trim().replaceAll(" +", " ").split(" ");

                                // Fly6CE uses the reply only when the character at index 4 of the
                                // untrimmed reply is '0'. It then keeps the last two characters of
                                // the token, so "0085" gives "85". Any other character there keeps
                                // "60", which is then cached. A reply shorter than five characters
                                // throws and is caught.
                                if (mDeviceType == BluetoothDeviceType.Fly6CE) {
                                    if (reply.charAt(4) == '0') {
                                        level = dataRead[1];
                                        level = level.substring(level.length() - 2);
                                    }
                                } else {
                                    level = dataRead[1];
                                    // A 3-character token with a leading zero is replaced by the
                                    // last two characters of the trimmed reply. For a reply
                                    // ending " 045" that is "45".
                                    if (level.length() == 3) {
                                        if (level.charAt(0) == '0') {
                                            int index = reply.trim().length() - 2;
                                            level = reply.trim().substring(index);
                                        }
                                    }
                                }
                                if (mDeviceType == BluetoothDeviceType.Fly12) {
                                    level = SDKConstants.getLevel(level);
                                }
                                Timber.i("getBatteryLevel: %s", level);
                                // A token that is not an integer throws here, so the cache is not
                                // updated, yet that token is still sent to the listener below.
                                settingsData.setBattery_level(Integer.parseInt(level));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // For Fly12 the cache is set to 60 first, so a reply that fails to
                            // parse still leaves 60 cached. The token then gets the same
                            // three-character trimming as the other types and passes through
                            // SDKConstants.getLevel before it is cached and reported.
                            settingsData.setBattery_level(Integer.parseInt(level));
                            try {
                                String dataRead[] = reply.trim().replaceAll(" +", " ").split(" ");
                                level = dataRead[1];
                                if (level.length() == 3) {
                                    if (level.charAt(0) == '0') {
                                        int index = reply.trim().length() - 2;
                                        level = reply.trim().substring(index);
                                    }
                                }
                                if (mDeviceType == BluetoothDeviceType.Fly12) {
                                    level = SDKConstants.getLevel(level);
                                }
                                Timber.i("getBatteryLevel: %s", level);
                                settingsData.setBattery_level(Integer.parseInt(level));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        commandListener.onCommandResult(CommandType.GET_BATTERY_LEVEL, level);
                    }

                    @Override
                    public void onCommandNoResponse() {
                        Timber.e("getBatteryLevel: no response");
                        commandListener.onCommandNoResponse(CommandType.GET_BATTERY_LEVEL);
                    }
                });
    }


    /**
     * Takes the second token and formats it with SDKConstants.getFreeSpace. The card is marked
     * attached and the text cached only when every step succeeds. Otherwise the listener gets "X"
     * and the cache is untouched.
     */
    public void getFreeSpace(CommandListener commandListener) {
        Timber.i("Running getFreeSpace()...");

        CommandModel commandModel = CommandManager.getFreeSpaceCommand(
                mDeviceType);

        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel, new BluetoothSettingsInterface() {
            @Override
            public void onCommandResult(byte[] data, String reply) {
                String readValue = "X";

                try {
                    String trimmed = reply.trim();
                    String dataRead[] = trimmed.split(" ");
                    String val = dataRead[1];
                    // Removes everything except digits and dots, so "12.5GB" becomes "12.5". A
                    // token with two dots, such as "1.2.3", still fails in parseDouble and falls
                    // back to "X".
                    val = val.replaceAll("[^\\d.]", "");
                    readValue = SDKConstants.getFreeSpace(Double.parseDouble(val));
                    settingsData.setCardAttached(true);
                    settingsData.setFree_space(readValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Timber.i("getFreeSpace: %s ", reply);
                commandListener.onCommandResult(CommandType.GET_FREE_SPACE, readValue);
            }

            @Override
            public void onCommandNoResponse() {
                Timber.e("getFreeSpace: no response");
                commandListener.onCommandNoResponse(CommandType.GET_FREE_SPACE);
            }
        });
    }


    public void getLockFilesPercentage(CommandListener commandListener) {
        Timber.i("Running getLockFilesPercentage()...");

        CommandModel commandModel = CommandManager.getLockedFilesCommand(
                mDeviceType);
        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel, new BluetoothSettingsInterface() {
            @Override
            public void onCommandResult(byte[] data, String reply) {
                String val = "0";
                try {
                    String dataRead[] = reply.trim().replaceAll(" +", " ").split(" ");
                    // Reads the token, after merging spaces, as hexadecimal, so "1A" gives "26"
                    // and "64" gives "100".
                    val = (String.valueOf(Integer.parseInt(dataRead[1], 16)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The card is marked attached and val cached even when parsing failed, in which
                // case 0 is cached.
                settingsData.setCardAttached(true);
                settingsData.setLockedFilesPercentage(Integer.parseInt(val));
                Timber.i("getLockedFileValue: %s ", reply + " " + val);
                // Unlike the other getters, the listener gets the whole reply here, not the parsed
                // number.
                commandListener.onCommandResult(CommandType.GET_LOCKED_FILES_PERCENTAGE, reply);
            }

            @Override
            public void onCommandNoResponse() {
                Timber.e("getLockedFileValue: no response");
                commandListener.onCommandNoResponse(CommandType.GET_LOCKED_FILES_PERCENTAGE);
            }
        });
    }


    /**
     * Builds the command without mDeviceType. "1" caches studio mode on, anything else off, and
     * the token is reported as it stands.
     */
    public void getStudioMode(CommandListener commandListener) {
        Timber.i("Running getStudioMode()...");

        CommandModel commandModel = CommandManager.getStudioModeCommand();
        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel, new BluetoothSettingsInterface() {
            @Override
            public void onCommandResult(byte[] data, String reply) {
                String val = "0";
                try {
                    String dataRead[] = reply.trim().split(" ");
                    val = dataRead[1];
                } catch (Exception e) {
                    e.printStackTrace();
                }

                settingsData.setStudio_mode(val.equals("1"));
                Timber.i("getStudio mode: %s ", reply + " " + val);
                commandListener.onCommandResult(CommandType.GET_STUDIO_MODE, val);
            }

            @Override
            public void onCommandNoResponse() {
                Timber.e("getStudio mode: no response");
                commandListener.onCommandNoResponse(CommandType.GET_STUDIO_MODE);
            }
        });
    }


    /**
     * Chooses a separate ON or OFF command. Studio mode is cached only after an OK reply, and "1"
     * or "0" is reported.
     */
    public void setStudioMode(boolean mode, CommandListener commandListener) {
        Timber.i("Running setStudioMode()...");

        CommandModel commandModel;

        if (mode) {
            commandModel = CommandManager.getStudioModeONCommand();
        } else {
            commandModel = CommandManager.getStudioModeOFFCommand();
        }

        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel, new BluetoothSettingsInterface() {
            @Override
            public void onCommandResult(byte[] data, String reply) {
                if (reply.contains("OK")) {
                    settingsData.setStudio_mode(mode);
                    String val = mode ? "1" : "0";
                    Timber.i("getStudio mode: %s ", reply + " " + val);
                    commandListener.onCommandResult(CommandType.SET_STUDIO_MODE, val);
                } else {
                    Timber.e("getStudio mode: %s ", reply);
                    commandListener.onCommandError(CommandType.SET_STUDIO_MODE);
                }
            }

            @Override
            public void onCommandNoResponse() {
                Timber.e("getStudioMode: no response");
                commandListener.onCommandNoResponse(CommandType.SET_STUDIO_MODE);
            }
        });
    }


    /**
     * Caches the integer value of the second token and reports the token itself, with 0 as the
     * fallback for both. A token that fails to parse is reported as it stands while 0 is cached.
     */
    public void getSceneMode(CommandListener commandListener) {
        Timber.i("Running getSceneMode()...");

        CommandModel commandModel = CommandManager.getSceneModeCommand();
        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel, new BluetoothSettingsInterface() {
            @Override
            public void onCommandResult(byte[] data, String reply) {
                Timber.tag("BLE Command").d("getSceneMode: %s", reply);
                String val = "0";
                int value = 0;
                try {
                    String dataRead[] = reply.trim().split(" ");
                    val = dataRead[1];
                    value = Integer.parseInt(val);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                settingsData.setScene_mode(value);
                Timber.i("getSceneMode: %s ", reply + " " + val);
                commandListener.onCommandResult(CommandType.GET_SCENE_MODE, val);

            }

            @Override
            public void onCommandNoResponse() {
                Timber.e("getSceneMode: no response");
                commandListener.onCommandNoResponse(CommandType.GET_SCENE_MODE);
            }
        });
    }

    /**
     * Only two commands exist: position 0 sends OFF and every other position sends ON. On an OK
     * reply the cache and the reported value both hold position itself, so position 2 sends ON but
     * caches and reports 2.
     */
    public void setSceneMode(int position, CommandListener commandListener) {
        Timber.i("Running setSceneMode()...");

        CommandModel commandModel;

        if (position == 0) {
            commandModel = CommandManager.getSceneModeOFFCommand();
        } else {
            commandModel = CommandManager.getSceneModeONCommand();
        }

        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel, new BluetoothSettingsInterface() {
            @Override
            public void onCommandResult(byte[] data, String reply) {
                if (reply.contains("OK")) {
                    settingsData.setScene_mode(position);
                    String val = String.valueOf(position);
                    Timber.i("setSceneMode: %s ", reply + " " + val);
                    commandListener.onCommandResult(CommandType.SET_SCENE_MODE, val);
                } else {
                    Timber.e("setSceneMode: %s ", reply);
                    commandListener.onCommandError(CommandType.SET_SCENE_MODE);
                }
            }

            @Override
            public void onCommandNoResponse() {
                Timber.e("setSceneMode: no response");
                commandListener.onCommandNoResponse(CommandType.SET_SCENE_MODE);
            }
        });
    }

    /**
     * The listener is called only when parsing finishes. A null reply gives no callback at all,
     * and any exception while parsing is printed without calling the listener.
     */
    public void getWiFiSSID_AndPassword(CommandListener commandListener) {
        Timber.i("Running getWiFiSSID_AndPassword()...");

        CommandModel commandModel = CommandManager.getWiFiSSIDCommand(
                mDeviceType);
        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel, new BluetoothSettingsInterface() {
            @Override
            public void onCommandResult(byte[] data, String reply) {
                String ssid;
                String password;
                if (reply != null) {
                    try {
                        if (mDeviceType == BluetoothDeviceType.Fly12) {
                            // The end index comes from the untrimmed reply: four characters are
                            // dropped when it ends with a carriage return, three otherwise. The
                            // slice from index 5 of the trimmed reply up to that end is split on
                            // commas, so an untrimmed length of 20 without a trailing carriage
                            // return gives characters 5 to 16.
                            int endValue = (reply.endsWith("\r")) ? reply.length() - 4 :
                                    reply.length() - 3;
                            reply = reply.trim();
                            String[] results = reply.substring(5, endValue).split(",");
                            ssid = results[0];
                            // Without a comma there is no password. null is cached, and the
                            // reported value carries it as the text null, for example "net:null".
                            password = null;
                            if (results.length > 1) {
                                password = results[1];
                            }

                            settingsData.setSsid(ssid);
                            settingsData.setPassword(password);

                            Timber.i("getSSIDPassword: %s ", ssid + " " + password);
                            commandListener.onCommandResult(CommandType.GET_WIFI_SSID_PASSWORD,
                                    ssid + ":" + password);
                        } else {
                            // Other types carry only the SSID. A trailing 0 is removed by cutting
                            // the last character of the reply and then trimming, so "net 0" gives
                            // "net". Otherwise the whole trimmed reply is the SSID, and the cached
                            // password is cleared to null.
                            if (reply.trim().endsWith("0")) {
                                ssid = reply.substring(0, reply.length() - 1).trim();
                            } else {
                                ssid = reply.trim();
                            }

                            settingsData.setSsid(ssid);
                            settingsData.setPassword(null);
                            Timber.i("getSSIDPassword: %s ", ssid);
                            commandListener.onCommandResult(CommandType.GET_WIFI_SSID_PASSWORD, ssid);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCommandNoResponse() {
                Timber.e("getSSIDPassword: no response");
                commandListener.onCommandNoResponse(CommandType.GET_WIFI_SSID_PASSWORD);
            }
        });
    }


    /**
     * The command is built without mDeviceType. SSID and password are cached and reported only on
     * an OK reply. Any other reply is reported as an error.
     */
    public void setWiFiSSID_AndPassword(final String ssid, final String old_password,
                                           final String newPassword,
                                           CommandListener commandListener) {
        Timber.i("Running setWiFiSSID_AndPassword()...");

        // old_password goes only into the command. It is neither cached nor reported.
        CommandModel commandModel = CommandManager
                .getWiFiSSIDPasswordSetCommand(
                        ssid, old_password, newPassword);
        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel, new BluetoothSettingsInterface() {
            @Override
            public void onCommandResult(byte[] data, String reply) {
                if (reply.contains("OK")) {
                    settingsData.setSsid(ssid);
                    settingsData.setPassword(newPassword);
                    Timber.i("setSSIDPassword: %s ", ssid + " " + newPassword);
                    // The reported value joins the SSID and the new password with a colon, for
                    // example "net:pw".
                    commandListener.onCommandResult(CommandType.SET_WIFI_SSID_PASSWORD,
                            ssid + ":" + newPassword);
                } else {
                    commandListener.onCommandError(CommandType.SET_WIFI_SSID_PASSWORD);
                }
            }

            @Override
            public void onCommandNoResponse() {
                Timber.e("setSSIDPassword: no response");
                commandListener.onCommandNoResponse(CommandType.SET_WIFI_SSID_PASSWORD);
            }
        });
    }

    /**
     * Reported under SET_WIFI_SSID_PASSWORD with only the SSID as the value. A reply without OK
     * is reported as an error.
     */
    public void setWiFiSSID(final String ssid, CommandListener commandListener) {
        Timber.i("Running setWiFiSSID()...");

        CommandModel commandModel = CommandManager
                .getWiFiSSIDSetCommand(ssid, mDeviceType);
        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel, new BluetoothSettingsInterface() {
            @Override
            public void onCommandResult(byte[] data, String reply) {
                Timber.i("setSSID: %s ", ssid + " " + reply);
                if (reply.contains("OK")) {
                    // Only the SSID is cached. The stored password keeps whatever value it had
                    // before.
                    settingsData.setSsid(ssid);
                    commandListener.onCommandResult(CommandType.SET_WIFI_SSID_PASSWORD, ssid);
                } else {
                    commandListener.onCommandError(CommandType.SET_WIFI_SSID_PASSWORD);
                }
            }

            @Override
            public void onCommandNoResponse() {
                Timber.e("setSSID: no response");
                commandListener.onCommandNoResponse(CommandType.SET_WIFI_SSID_PASSWORD);
            }
        });
    }

    /**
     * Sends a device-specific command with no listener. The reply and a missing response are only
     * logged, so sending it is the only effect visible here.
     */
    public void dummyCommand() {
        Timber.i("Running dummyCommand()...");

        CommandModel commandModel = CommandManager.dummyCommand(mDeviceType);

        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel,
                new BluetoothSettingsInterface() {
                    @Override
                    public void onCommandResult(byte[] data, String reply) {
                        Timber.i("dummyCommand: %s ", reply + " " + mDeviceType);
                    }

                    @Override
                    public void onCommandNoResponse() {
                        Timber.e("dummyCommand: no response %s ", mDeviceType);
                    }
                });
    }

    /**
     * Checks for ERR first, so an ERR reply is an error even when raw data came with it. A reply
     * without ERR but with null raw bytes is reported as no response. Otherwise the raw bytes, not
     * the text, go to updateSettingsData, and the flag is set before the listener hears of
     * success, so a listener calling isDefaultDataLoaded sees true.
     */
    public void infoSync(CommandListener commandListener) {
        Timber.i("Running infoSync()...");
        Timber.i("mDeviceType: %s", this.mDeviceType);

        CommandModel commandModel = CommandManager.getInfoSync(mDeviceType);
        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel, new BluetoothSettingsInterface() {
            @Override
            public void onCommandResult(byte[] data, String reply) {
                Timber.i("Running onCommandResult()...");
                Timber.i("InfoSync: %s ", reply + " " + mDeviceType);

                if (reply.contains("ERR")) {
                    Timber.i("data contains ERR");
                    setIsDefaultDataLoaded(false);
                    commandListener.onCommandError(CommandType.INFO_SYNC);
                } else {
                    if (data == null) {
                        Timber.i("data is null");
                        setIsDefaultDataLoaded(false);
                        commandListener.onCommandNoResponse(CommandType.INFO_SYNC);
                    } else {
                        Timber.i("data received");
                        settingsData.updateSettingsData(data);
                        setIsDefaultDataLoaded(true);
                        commandListener.onCommandResult(CommandType.INFO_SYNC, reply);
                    }
                }
            }

            @Override
            public void onCommandNoResponse() {
                Timber.i("Running onCommandNoResponse()...");

                Timber.e("infoSync: %s no response", mDeviceType);
                commandListener.onCommandNoResponse(CommandType.INFO_SYNC);
            }
        });
    }

    /**
     * Here the byte array is named rawData and the text reply data. Only a reply containing ERR is
     * an error; any other reply, even one without OK, counts as success and reports the full text.
     * Nothing in SettingsData is reset here.
     */
    public void resetDefaultSettings(CommandListener commandListener) {
        Timber.i("Running resetDefaultSettings()...");

        CommandModel commandModel = CommandManager.getResetDefaultCommand(mDeviceType);
        bluetoothConnectivityManager.prepareAndExecuteCommand(
                commandModel,
                new BluetoothSettingsInterface() {
                    @Override
                    public void onCommandResult(byte[] rawData, String data) {
                        Timber.i("resetToDefault: %s ", data + " " + mDeviceType);

                        if (data.contains("ERR")) {
                            commandListener.onCommandError(CommandType.RESET_DEFAULT);
                        } else {
                            commandListener.onCommandResult(CommandType.RESET_DEFAULT, data);
                        }
                    }

                    @Override
                    public void onCommandNoResponse() {
                        Timber.e("resetToDefault: %s + no response", mDeviceType);
                        commandListener.onCommandNoResponse(CommandType.RESET_DEFAULT);
                    }
                });
    }

    /**
     * Same second-token parsing. "1" caches the watermark as on, and any other token or the "0"
     * fallback caches it off.
     */
    public void getWatermark(CommandListener commandListener) {
        Timber.i("Running getWatermark()...");

        CommandModel commandModel = CommandManager.getWatermarkCommand(
                mDeviceType);
        bluetoothConnectivityManager.prepareAndExecuteCommand(
                commandModel,
                new BluetoothSettingsInterface() {
                    @Override
                    public void onCommandResult(byte[] data, String reply) {
                        String readValue = "0";

                        try {
                            String trimmed = reply.trim();
                            String dataRead[] = trimmed.split(" ");
                            readValue = dataRead[1];
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        settingsData.setWatermark(readValue.equals("1"));
                        Timber.i("getWatermark: %s", reply);
                        commandListener.onCommandResult(CommandType.GET_WATERMARK, readValue);
                    }

                    @Override
                    public void onCommandNoResponse() {
                        Timber.e("getWatermark: no response");
                        commandListener.onCommandNoResponse(CommandType.GET_WATERMARK);
                    }
                });
    }

    /**
     * The CommandType follows the requested state, so ON and OFF outcomes arrive under different
     * types. The cache is written before sending and keeps the requested state after an error.
     */
    public void setWatermark(boolean modeValue, CommandListener commandListener) {
        Timber.i("Running setWatermark()...");

        CommandModel commandModel;
        CommandType receiver;
        if (modeValue) {
            commandModel = CommandManager.getWatermarkONCommand(mDeviceType);
            receiver = CommandType.SET_WATERMARK_ON;
        } else {
            commandModel = CommandManager.getWatermarkOFFCommand(mDeviceType);
            receiver = CommandType.SET_WATERMARK_OFF;
        }

        settingsData.setWatermark(modeValue);
        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel, new BluetoothSettingsInterface() {
            @Override
            public void onCommandResult(byte[] data, String reply) {
                if (reply.contains("OK")) {
                    String val = modeValue ? "1" : "0";
                    Timber.i("setWatermark: %s", reply + " " + val);
                    commandListener.onCommandResult(receiver, val);
                } else {
                    Timber.e("setWatermark: %s", reply);
                    commandListener.onCommandError(receiver);
                }
            }

            @Override
            public void onCommandNoResponse() {
                Timber.e("setWatermark: no response");
                commandListener.onCommandNoResponse(receiver);
            }
        });
    }

    public void getEIS(CommandListener commandListener) {
        Timber.i("Running getEIS()...");

        CommandModel commandModel = CommandManager.getEISCommand(mDeviceType);
        bluetoothConnectivityManager.prepareAndExecuteCommand(
                commandModel,
                new BluetoothSettingsInterface() {
                    @Override
                    public void onCommandResult(byte[] data, String reply) {
                        String readValue = "0";

                        try {
                            String trimmed = reply.trim();
                            String dataRead[] = trimmed.split(" ");
                            readValue = dataRead[1];
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        settingsData.setEisMode(readValue.equals("1"));
                        Timber.i("getEIS: %s", reply + " " + readValue);
                        commandListener.onCommandResult(CommandType.GET_EIS, readValue);
                    }

                    @Override
                    public void onCommandNoResponse() {
                        Timber.e("getEIS: no response");
                        commandListener.onCommandNoResponse(CommandType.GET_EIS);
                    }
                });
    }

    /**
     * Unlike setWatermark, EIS is cached only after an OK reply. The CommandType still follows the
     * requested state.
     */
    public void setEIS(boolean modeValue, CommandListener commandListener) {
        Timber.i("Running setEIS()...");

        CommandModel commandModel;
        CommandType commandType;
        if (modeValue) {
            commandModel = CommandManager.getEISONCommand(mDeviceType);
            commandType = CommandType.SET_EIS_ON;
        } else {
            commandModel = CommandManager.getEISOFFCommand(mDeviceType);
            commandType = CommandType.SET_EIS_OFF;
        }

        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel, new BluetoothSettingsInterface() {
            @Override
            public void onCommandResult(byte[] data, String reply) {
                if (reply.contains("OK")) {
                    settingsData.setEisMode(modeValue);
                    String val = modeValue ? "1" : "0";
                    Timber.i("setEIS: %s", reply + " " + val);
                    commandListener.onCommandResult(commandType, val);
                } else {
                    Timber.e("setEIS: %s", reply);
                    commandListener.onCommandError(commandType);
                }
            }

            @Override
            public void onCommandNoResponse() {
                Timber.e("setEIS: no response");
                commandListener.onCommandNoResponse(commandType);
            }
        });

    }

    /**
     * Both the cache and the reported token fall back to 5. For Fly6CE the reply holds an index: 0
     * caches 5, 1 caches 10, and other numbers are cached unchanged. The listener always gets the
     * raw token, so a Fly6CE token "1" caches 10 but reports "1".
     */
    public void getVideoSegmentLength(CommandListener commandListener) {
        Timber.i("Running getVideoSegmentLength()...");

        CommandModel commandModel = CommandManager.getSegmentLengthCommand(mDeviceType);
        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel, new BluetoothSettingsInterface() {
            @Override
            public void onCommandResult(byte[] data, String reply) {
                String readValue = "5";
                int value = 5;

                try {
                    String trimmed = reply.trim();
                    String dataRead[] = trimmed.split(" ");
                    readValue = dataRead[1];
                    value = Integer.parseInt(readValue);

                    if (mDeviceType == BluetoothDeviceType.Fly6CE) {
                        switch (value) {
                            case 0:
                                value = 5;
                                break;
                            case 1:
                                value = 10;
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                settingsData.setLoopLength(value);
                Timber.i("getVideoSegmentLength: %s", reply + " " + readValue);
                commandListener.onCommandResult(CommandType.GET_SEGMENT_LENGTH, readValue);
            }

            @Override
            public void onCommandNoResponse() {
                Timber.e("getVideoSegmentLength: no response");
                commandListener.onCommandNoResponse(CommandType.GET_SEGMENT_LENGTH);
            }
        });
    }

    /**
     * value goes to the command builder and the cache as given, with no Fly6CE index mapping here.
     * It is cached before sending, so an error reply leaves the new length in the cache.
     */
    public void setVideoSegmentLength(int value, CommandListener commandListener) {
        Timber.i("Running setVideoSegmentLength()...");

        CommandModel commandModel = CommandManager.getSegmentLengthSetCommand(value, mDeviceType);

        settingsData.setLoopLength(value);
        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel, new BluetoothSettingsInterface() {
            @Override
            public void onCommandResult(byte[] data, String reply) {
                if (reply.contains("OK")) {
                    String val = String.valueOf(value);
                    Timber.i("setVideoSegmentLength: %s", reply + " " + val);
                    commandListener.onCommandResult(CommandType.SET_SEGMENT_LENGTH, val);
                } else {
                    Timber.e("setVideoSegmentLength: %s", reply);
                    commandListener.onCommandError(CommandType.SET_SEGMENT_LENGTH);
                }
            }

            @Override
            public void onCommandNoResponse() {
                Timber.e("setVideoSegmentLength: no response");
                commandListener.onCommandNoResponse(CommandType.SET_SEGMENT_LENGTH);
            }
        });
    }


    /**
     * Called by the manager created in connectBluetooth. A link alone is only logged; the
     * connected broadcast comes from onServiceDiscovered.
     */
    @Override
    public void onDeviceConnected() {
        Timber.i("Running onDeviceConnected()...");
    }

    /**
     * Broadcasts camera_connection_error_bluetooth. The manager and the shared object are left in
     * place, so a reconnect goes through connectBluetooth again.
     */
    @Override
    public void onDeviceDisconnected() {
        Timber.i("Running onDeviceDisconnected()...");
        Intent intent = new Intent("camera_connection_error_bluetooth");
        context.sendBroadcast(intent);
        Timber.i("Camera disconnected using Bluetooth");
    }

    /**
     * Broadcasts camera_connected_bluetooth. Of the listener callbacks here, only this one
     * announces a connection to receivers.
     */
    @Override
    public void onServiceDiscovered() {
        Timber.i("Running onServiceDiscovered()...");
        Intent intent = new Intent("camera_connected_bluetooth");
        context.sendBroadcast(intent);
        Timber.i("Camera connected using Bluetooth");
    }


    /**
     * Broadcasts camera_not_found_connected when the manager reports that the device could not be
     * reached.
     */
    @Override
    public void onDeviceNotConnected() {
        Timber.i("Running onDeviceNotConnected()...");
        Intent intent = new Intent("camera_not_found_connected");
        context.sendBroadcast(intent);
        Timber.e("Camera Device not found");
    }

    /**
     * Broadcasts camera_timeout when the manager reports a timeout. No state here is changed.
     */
    @Override
    public void onTimeout() {
        Timber.i("Running onTimeout()...");
        Intent intent = new Intent("camera_timeout");
        context.sendBroadcast(intent);
        Timber.e("Camera Device Timeout");
    }


    /**
     * Works like powerOffCamera. executeCommand is called, the reply is only logged, and the
     * shared object is cleared right after without waiting for the reply or closing the
     * connection.
     */
    public void sendBYE() {
        Timber.i("Running sendBYE()...");

        CommandModel commandModel = CommandManager.sendBYE();
        bluetoothConnectivityManager.executeCommand(commandModel, new BluetoothSettingsInterface() {
            @Override
            public void onCommandResult(byte[] responseData, String response) {
                Timber.i("sendBYE: %s", response);
            }

            @Override
            public void onCommandNoResponse() {
                Timber.e("sendBYE: no response");
            }
        });
        bluetoothMain = null;
    }

    /**
     * Sent with executeCommand. Any reply caches level and is reported as success with the raw reply
     * text. There is no OK check.
     */
    public void setBrakeSensitivityLevel(final int level, CommandListener commandListener) {
        Timber.i("Running setBrakeSensitivityLevel()...");

        CommandModel model = CommandManager.setBrakeSensitivity(level);
        bluetoothConnectivityManager.executeCommand(model, new BluetoothSettingsInterface() {
            @Override
            public void onCommandResult(byte[] data, String reply) {
                settingsData.setBrakeSensitivity(level);
                Timber.i("setBrakeSensitivityLevel: %s", reply);
                commandListener.onCommandResult(CommandType.SET_BRAKE_SENSITIVITY, reply);
            }

            @Override
            public void onCommandNoResponse() {
                Timber.e("setBrakeSensitivityLevel: no response");
                commandListener.onCommandNoResponse(CommandType.SET_BRAKE_SENSITIVITY);
            }
        });
    }

    /**
     * The reported value is the single character at index 4 of the reply, so "ABCD2" reports "2".
     * The value is not cached, and a reply shorter than five characters makes substring throw
     * inside the callback.
     */
    public void getBrakeSensitivityLevel(CommandListener commandListener) {
        Timber.i("Running getBrakeSensitivityLevel()...");

        CommandModel brakeSensitivity = CommandManager.getBrakeSensitivity();
        bluetoothConnectivityManager.executeCommand(brakeSensitivity, new BluetoothSettingsInterface() {
            @Override
            public void onCommandResult(byte[] data, String reply) {
                Timber.i("getBrakeSensitivity: %s", reply);
                commandListener.onCommandResult(CommandType.GET_BRAKE_SENSITIVITY, reply.substring(4, 5));
            }

            @Override
            public void onCommandNoResponse() {
                Timber.e("getBrakeSensitivityLevel: no response");
                commandListener.onCommandNoResponse(CommandType.GET_BRAKE_SENSITIVITY);
            }
        });
    }

    /**
     * Sends 1 or 0 without mDeviceType and caches nothing. Only an OK reply is reported as a
     * result, with "1" or "0".
     */
    public void setGForceMode(boolean modeValue, CommandListener commandListener) {
        Timber.i("Running setGForceMode()...");

        CommandModel commandModel = CommandManager.setGForceMode(modeValue ? 1 : 0);

        bluetoothConnectivityManager.prepareAndExecuteCommand(commandModel, new BluetoothSettingsInterface() {
            @Override
            public void onCommandResult(byte[] data, String reply) {
                if (reply.contains("OK")) {
                    String val = modeValue ? "1" : "0";
                    Timber.i("setGForce: %s", reply + " " + val);
                    commandListener.onCommandResult(CommandType.SET_GFORCE_MODE, val);
                } else {
                    Timber.e("setGForce: %s", reply);
                    commandListener.onCommandError(CommandType.SET_GFORCE_MODE);
                }
            }

            @Override
            public void onCommandNoResponse() {
                Timber.e("setGForce: no response");
                commandListener.onCommandNoResponse(CommandType.SET_GFORCE_MODE);
            }
        });
    }

    /**
     * Same single-character read at index 4 as getBrakeSensitivityLevel, sent with executeCommand
     * and not cached.
     */
    public void getGforceMode(CommandListener commandListener) {
        Timber.i("Running getGforceMode()...");

        CommandModel gForceMode = CommandManager.getGForceMode();
        bluetoothConnectivityManager.executeCommand(gForceMode, new BluetoothSettingsInterface() {
            @Override
            public void onCommandResult(byte[] data, String reply) {
                Timber.i("getGForce: %s", reply);
                commandListener.onCommandResult(CommandType.GET_GFORCE_MODE, reply.substring(4, 5));
            }

            @Override
            public void onCommandNoResponse() {
                Timber.e("getGForce: no response");
                commandListener.onCommandNoResponse(CommandType.GET_GFORCE_MODE);
            }
        });
    }

}
