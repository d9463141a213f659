/*
 * Manages one camera connection through a bound BluetoothService and the broadcasts it sends.
 * Construction binds the service and registers a receiver. The receiver tracks the connected flag,
 * finds the camera's GATT service through manifest meta-data once services are discovered, routes
 * command replies to the current BluetoothSettingsInterface, and rebroadcasts alarm, power, brake,
 * SD-format and recording events under short action names. Commands enter through
 * prepareAndExecuteCommand. If the camera was used within the last 168 seconds, the command is
 * sent at once with a 5-second reply timer. Otherwise a power-on command goes first, and the
 * requested command follows after a delay once the power-on reply arrives. The receiver, the
 * command methods and Timer threads all share mBluetoothSettingsInterface, commandTimeoutTimer and
 * lastCameraUseTime.
 */
package com.callelia.cycliqsdk.bluetooth;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.callelia.cycliqsdk.bluetooth.interfaces.BluetoothConnectivityListener;
import com.callelia.cycliqsdk.bluetooth.interfaces.BluetoothSettingsInterface;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class BluetoothConnectivityManager {
    private static final String TAG = BluetoothConnectivityManager.class.getSimpleName();

    /**
     * Address handed to BluetoothService.connect once the service is bound.
     */
    private String mDeviceAddress;

    /**
     * Null until onServiceConnected runs, and null again after a disconnect or
     * closeBlueToothConnection; the command paths use it in those states too.
     */
    private BluetoothService mBluetoothService;

    private Context context = null;

    private BluetoothConnectivityListener mConnectivityListener;

    /**
     * Set when services are discovered, from the meta-data key for the device type, and passed to
     * every performBluetoothCommand call.
     */
    private BluetoothGattService mCameraService;

    private BluetoothDeviceType mDeviceType;

    /**
     * Whichever interface is stored here receives the next DATA_AVAILABLE or NO_RESPONSE
     * broadcast. performBluetoothCommand replaces it through the callback it is given, and a reply
     * never clears it.
     */
    private BluetoothSettingsInterface mBluetoothSettingsInterface;

    /**
     * Set true on GATT_CONNECTED and SERVICES_DISCOVERED and false on disconnect or close;
     * prepareAndExecuteCommand and executeCommand send nothing while it is false.
     */
    private boolean mConnected;

    /**
     * Time of the last command attempt. A null value, or one older than 168 seconds, makes the
     * next prepareAndExecuteCommand send power-on first.
     */
    private Date lastCameraUseTime = null;

    /**
     * Pending 5-second reply timeout. A reply, a NO_RESPONSE broadcast or a newer command cancels
     * it.
     */
    private Timer commandTimeoutTimer = null;

    /**
     * Binding starts inside the constructor, and the receiver calls the listener without a null
     * check, so the listener must be usable from the first broadcast.
     */
    BluetoothConnectivityManager(
            Context context,
            String mDeviceAddress,
            BluetoothConnectivityListener connectivityListener,
            BluetoothDeviceType deviceType) {

        Timber.i("Running BluetoothConnectivityManager()...");

        this.context = context;
        this.mDeviceAddress = mDeviceAddress;
        this.mConnectivityListener = connectivityListener;
        this.mDeviceType = deviceType;

        //First - is this service running?
        this.bindBluetoothService();
    }

    /**
     * If a BluetoothService is already running, closeBlueToothConnection is run before binding
     * again.
     */
    private void bindBluetoothService() {
        Timber.i("Running bindBluetoothService()...");

        //is BT service running?
        if (isMyServiceRunning(BluetoothService.class)) {
            closeBlueToothConnection();
        }

        bindService();
    }

    private void bindService() {
        Timber.i("Running bindService()...");

        Intent gattServiceIntent = new Intent(context, BluetoothService.class);
        // BIND_AUTO_CREATE starts the service if needed. The binder arrives later through
        // mServiceConnection, which is where the connect normally happens.
        boolean statusBind = context.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        Timber.i("Service Bind status: %s", statusBind);

        // API 33 added the export flag. RECEIVER_NOT_EXPORTED accepts only broadcasts sent from
        // within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        }
        boolean result;
        try {
            // Binding is asynchronous, so this connect only runs if a service reference is already
            // held from an earlier binding.
            if (mBluetoothService != null) {
                result = mBluetoothService.connect(mDeviceAddress);
                Timber.d("Connect request result=%s", result);
            }
        } catch (IllegalStateException e) {
            Timber.e("IllegalStateException %s", e.getLocalizedMessage());
        }
    }

    // Code to manage Service lifecycle.
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            Timber.i("Running onServiceConnected()...");
            // Casting to LocalBinder works only because the service runs in the same process and
            // returns its LocalBinder.
            mBluetoothService = ((BluetoothService.LocalBinder) service).getService();
            // On failure, an Activity context is finished, no connect is attempted and the
            // listener is not told.
            if (!mBluetoothService.initialize()) {
                System.out.println("Unable to initialize Bluetooth");
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
                return;
            }
            // Connect to the device once the service is bound.
            mBluetoothService.connect(mDeviceAddress);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Timber.i("Running onServiceDisconnected()...");
            // Clearing the reference makes later command attempts fail inside their try blocks or
            // be skipped by the null check in executeForTimeout.
            mBluetoothService = null;
        }
    };

    /**
     * Dispatches on the action string. Only actions listed in makeGattUpdateIntentFilter ever
     * arrive here.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.i("Running onReceive()...");

            final String action = intent.getAction();
            Timber.i("BroadcastReceiver GattReceiver %s", action);
            Timber.i("action: %s", action);

            if ("com.callelia.cycliqplus.ACTION_GATT_CONNECTED".equals(action)) {
                setConnected(true);
                Timber.i("Bluetooth Connected");
                mConnectivityListener.onDeviceConnected();

            } else if ("com.callelia.cycliqplus.ACTION_GATT_DISCONNECTED".equals(action)) {
                // Closing also unregisters this receiver, so this manager receives no further
                // broadcasts after a disconnect.
                setConnected(false);
                Timber.i("Bluetooth disconnected");
                mConnectivityListener.onDeviceDisconnected();
                //Close connection, as GATT device has disconnected
                closeBlueToothConnection();

            } else if ("com.callelia.cycliqplus.ACTION_GATT_TIMEOUT".equals(action)) {
                Timber.i("Bluetooth disconnected");
                // Unlike the disconnect branch, the flag is only cleared inside
                // closeBlueToothConnection, and only if its unbind succeeds.
                mConnectivityListener.onTimeout();
                //Close connection
                closeBlueToothConnection();

            } else if ("com.callelia.cycliqplus.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                try {
                    // Log the number of supported services.
                    List<BluetoothGattService> services = mBluetoothService.getSupportedGattServices();
                    Timber.i("Services discovered = %s", services.size());

                    ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    String serviceIdentifier = "com.callelia.cycliqsdk.fly12.service";
                    // Any other device type keeps the fly12 key.
                    if (mDeviceType == BluetoothDeviceType.Fly12CE) {
                        serviceIdentifier = "com.callelia.cycliqsdk.fly12ce.service";
                    } else if (mDeviceType == BluetoothDeviceType.Fly6CE) {
                        serviceIdentifier = "com.callelia.cycliqsdk.fly6ce.service";
                    } else if (mDeviceType == BluetoothDeviceType.Fly6GEN3) {
                        serviceIdentifier = "com.callelia.cycliqsdk.fly6ce3.service";
                    }

                    // If the key is absent, mCameraService keeps its previous value. If the app has
                    // no meta-data bundle at all, the exception skips setConnected and
                    // onServiceDiscovered.
                    serviceIdentifier = ai.metaData.getString(serviceIdentifier);
                    if (serviceIdentifier != null) {
                        mCameraService = mBluetoothService.findService(serviceIdentifier);
                    }
                    // The flag is set even when no camera service was found, so later commands may
                    // be sent with a null mCameraService.
                    setConnected(true);
                    mConnectivityListener.onServiceDiscovered();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("com.callelia.cycliqplus.ACTION_NO_DEVICE_FOUND".equals(action)) {
                mConnectivityListener.onDeviceNotConnected();
                //Close connection
                closeBlueToothConnection();
            } else if ("com.callelia.cycliqplus.ACTION_DATA_AVAILABLE".equals(action)) {
                try {
                    byte[] deviceBytes = intent.getByteArrayExtra("com.callelia.cycliqplus.EXTRA_BYTES");
                    String deviceData = intent.getStringExtra("com.callelia.cycliqplus.EXTRA_DATA");
                    Log.i(TAG, deviceData);
                    if (mBluetoothSettingsInterface != null) {
                        Timber.i("mBluetoothSettingsInterface is not null");
                        // A reply cancels the 5-second timer, so executeForTimeout does not resend
                        // power-on for this command.
                        if (commandTimeoutTimer != null) {
                            commandTimeoutTimer.cancel();
                            commandTimeoutTimer.purge();
                        }
                        mBluetoothSettingsInterface.onCommandResult(deviceBytes, deviceData);
                    } else {
                        Timber.i("mBluetoothSettingsInterface is null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("com.callelia.cycliqplus.ACTION_ALARM_ON".equals(action)) {
                context.sendBroadcast(new Intent("fly12_is_moving"));
            } else if ("com.callelia.cycliqplus.ACTION_LOW_POWER".equals(action)) {
                context.sendBroadcast(new Intent("low_power_mode"));
            } else if ("com.callelia.cycliqplus.ACTION_POWER_OFF".equals(action)) {
                context.sendBroadcast(new Intent("power_off"));
            } else if ("com.callelia.cycliqplus.BRAKE_GFORCE".equals(action)) {
                context.sendBroadcast(new Intent("brake_gforce"));
            } else if ("com.callelia.cycliqplus.ACTION_SD_FORMAT_STATUS".equals(action)) {
                String formatStatus = intent.getStringExtra("com.callelia.cycliqplus.EXTRA_DATA");

                // The second-to-last space-separated token is taken. For example, "A 1 B" splits
                // into three parts, idx is 1 and the status is "1". A single token gives idx -1,
                // which throws and falls back to "3".
                if (formatStatus != null && formatStatus.length() > 0) {
                    String status = null;

                    try {
                        int idx = formatStatus.trim().split(" ").length - 2;
                        status = formatStatus.trim().split(" ")[idx];
                    } catch (Exception e) {
                        e.printStackTrace();
                        //something went wrong, falling back to status "3"
                        status = "3";
                    }

                    // Only one-character statuses are rebroadcast; "12", for example, is dropped.
                    if (status.length() == 1) {
                        Intent formatStatusIntent = new Intent("sd_format_status");
                        formatStatusIntent.putExtra("sd_format_data", status);
                        context.sendBroadcast(formatStatusIntent);
                    }
                }
            } else if ("com.callelia.cycliqplus.RECORDING_STATUS".equals(action)) {
                // The extra is forwarded as-is, even when it is null.
                String data = intent.getStringExtra("com.callelia.cycliqplus.EXTRA_DATA");
                Intent recordingStatusIntent = new Intent("recording_status");
                recordingStatusIntent.putExtra("recording_data", data);
                context.sendBroadcast(recordingStatusIntent);

            } else if ("com.callelia.cycliqplus.NO_RESPONSE".equals(action) && mBluetoothSettingsInterface != null) {
                if (commandTimeoutTimer != null) {
                    commandTimeoutTimer.cancel();
                    commandTimeoutTimer.purge();
                }
                mBluetoothSettingsInterface.onCommandNoResponse();
            }
        }
    };

    /**
     * The steps stop at the first exception. If unbindService throws, for example on a second
     * close, the receiver stays registered and mConnected keeps its value.
     */
    void closeBlueToothConnection() {
        Timber.i("Running closeBlueToothConnection()...");
        try {
            context.unbindService(mServiceConnection);
            mBluetoothService = null;
            context.unregisterReceiver(mGattUpdateReceiver);
            setConnected(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        Timber.i("Running isMyServiceRunning()...");

        // From API 26, getRunningServices returns only the caller's own services, which is enough
        // to check this app's BluetoothService.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public Context getContext() {
        return context;
    }

    /**
     * @return The status of the current Bluetooth connection, true if
     * actively connected
     */
    public boolean isConnected() {
        Timber.i("Running isConnected()...");
        return mConnected;
    }

    /**
     * @param status Set the status of the class
     */
    public void setConnected(boolean status) {
        Timber.i("Running setConnected()...");
        this.mConnected = status;
    }

    /**
     * Every action that onReceive handles must be added here, or the receiver never sees it.
     */
    private IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.callelia.cycliqplus.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.callelia.cycliqplus.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.callelia.cycliqplus.ACTION_GATT_TIMEOUT");
        intentFilter.addAction("com.callelia.cycliqplus.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.callelia.cycliqplus.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.callelia.cycliqplus.ACTION_ALARM_ON"); //fly12 is moving
        intentFilter.addAction("com.callelia.cycliqplus.ACTION_LOW_POWER"); //low power mode
        intentFilter.addAction("com.callelia.cycliqplus.ACTION_POWER_OFF"); //power off
        intentFilter.addAction("com.callelia.cycliqplus.ACTION_SD_FORMAT_STATUS");
        intentFilter.addAction("com.callelia.cycliqplus.ACTION_NO_DEVICE_FOUND");
        intentFilter.addAction("com.callelia.cycliqplus.NO_RESPONSE");

        intentFilter.addAction("com.callelia.cycliqplus.RECORDING_STATUS");
        intentFilter.addAction("com.callelia.cycliqplus.BRAKE_GFORCE");

        return intentFilter;
    }

    /**
     * The window is 168000 ms, which is 168 s. For example, a last use 100 s ago sends directly,
     * while 200 s ago or a null time sends power-on first.
     */
    void prepareAndExecuteCommand(CommandModel commandModel, BluetoothSettingsInterface bluetoothSettingsInterface) {
        Timber.i("Running prepareAndExecuteCommand()...");

        if (isConnected()) {
            Timber.i("isConnected is true");
            Timber.i("lastCameraUseTime: %s", lastCameraUseTime);

            if (lastCameraUseTime != null && (lastCameraUseTime.getTime() + 168000) >= (new Date()).getTime()) {
                Timber.i("lastCameraUseTime exists");
                executeCommand(commandModel, bluetoothSettingsInterface);

                if (commandTimeoutTimer != null) {
                    commandTimeoutTimer.cancel();
                    commandTimeoutTimer.purge();
                }

                // If nothing cancels this timer within 5 s, executeForTimeout sends power-on and
                // then retries the command; Fly6CE devices skip the retry.
                commandTimeoutTimer = new Timer();
                commandTimeoutTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        if (mDeviceType != BluetoothDeviceType.Fly6CE) {
                            executeForTimeout(commandModel, bluetoothSettingsInterface);
                        }
                    }
                }, 5000);
            } else {
                Timber.i("lastCameraUseTime is null or time has lapsed");
                // The time is set before power-on is sent, so another call within 168 s takes the
                // direct path even before the power-on reply arrives.
                lastCameraUseTime = new Date();

                CommandModel command = CommandManager.getPowerOnCommand(mDeviceType);
                Timber.i("mFly12Service: %s", mCameraService);
                Timber.i("command: %s", command);

                // Receives the power-on reply and sends the caller's command after 4000 ms, or 500
                // ms for Fly6CE. If the caller's command equals the power-on command, nothing is
                // sent again. Each one-shot Timer cancels itself after running, which ends its
                // thread.
                BluetoothSettingsInterface powerOnInterface = new BluetoothSettingsInterface() {
                    @Override
                    public void onCommandResult(byte[] deviceBytes, String deviceData) {
                        Timber.i("Running onCommandResult()...");
                        Timber.i("mDeviceType: %s", mDeviceType);

                        if (mDeviceType != BluetoothDeviceType.Fly6CE) {
                            Timber.i("Device is not a Fly6 CE");
                            if (!commandModel.equals(command)) {
                                Timer timer = new Timer();
                                timer.schedule(new TimerTask() {

                                    @Override
                                    public void run() {
                                        executeCommand(commandModel, bluetoothSettingsInterface);
                                        timer.cancel();
                                    }
                                }, 4000);
                            }
                        } else {
                            Timber.i("Device is a Fly6 CE");
                            if (!commandModel.equals(command)) {
                                Timer timer = new Timer();
                                timer.schedule(new TimerTask() {

                                    @Override
                                    public void run() {
                                        executeCommand(commandModel, bluetoothSettingsInterface);
                                        timer.cancel();
                                    }
                                }, 500);
                            }
                        }
                    }

                    @Override
                    public void onCommandNoResponse() {
                        Timber.e("No Response");
                    }
                };
                try {
                    // A null service reference throws here and is caught, so the caller's
                    // interface is never called.
                    mBluetoothService.performBluetoothCommand(mCameraService, command, () -> mBluetoothSettingsInterface = powerOnInterface);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Nothing is sent and the caller's interface gets no callback.
            Timber.e("Commands Sent with unconnected state");
        }
    }

    /**
     * Installs the caller's interface as the command is written, so the reply is routed to it.
     * Does nothing when disconnected; otherwise it refreshes lastCameraUseTime even for a null
     * command.
     */
    void executeCommand(CommandModel commandModel, BluetoothSettingsInterface bluetoothSettingsInterface) {
        Timber.i("Running executeCommand()...");

        if (isConnected()) {
            Timber.i("isConnected is true");

            Timber.i("mDeviceType: %s", mDeviceType);

            if (commandModel != null) {
                Timber.i("commandModel is not null");
                try {
                    Timber.i("commandModel: %s", commandModel);
                    mBluetoothService.performBluetoothCommand(mCameraService, commandModel, () -> mBluetoothSettingsInterface = bluetoothSettingsInterface);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Timber.i("commandModel is null");
            }
            // Commands sent at least every 168 s keep the direct path; for example, one command
            // per minute never triggers power-on.
            lastCameraUseTime = new Date();
        }
    }

    /**
     * Runs on the timeout Timer thread. It sends power-on and, on the reply, resends the original
     * command after 4 s through executeCommand, which starts no new timeout timer.
     */
    private void executeForTimeout(CommandModel commandModel, BluetoothSettingsInterface bluetoothSettingsInterface) {
        Timber.i("Running executeForTimeout()...");
        Timber.i("mDeviceType: %s", mDeviceType);

        CommandModel command = CommandManager.getPowerOnCommand(mDeviceType);
        Timber.i("command: %s", mCameraService);
        Timber.i("command: %s", command);

        // After a close, the service reference is null, so no retry happens and the caller hears
        // nothing more.
        if (mBluetoothService != null) {
            Timber.i("mBluetoothService is not null");
            BluetoothSettingsInterface powerOnInterface = new BluetoothSettingsInterface() {
                @Override
                public void onCommandResult(byte[] deviceBytes, String deviceData) {
                    Timber.i("Running onCommandResult()...");
                    Timber.i("Create new timer task");

                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            Timber.i("Running run()...");
                            Timber.i("commandModel: %s", commandModel);
                            Timber.i("bluetoothSettingsInterface: %s", bluetoothSettingsInterface);

                            executeCommand(commandModel, bluetoothSettingsInterface);
                            timer.cancel();
                        }
                    }, 4000);
                }

                @Override
                public void onCommandNoResponse() {
                    Timber.e("No Response");
                }
            };
            mBluetoothService.performBluetoothCommand(mCameraService, command, () -> mBluetoothSettingsInterface = powerOnInterface);
        } else {
            Timber.i("mBluetoothService is null");
        }
    }
}
