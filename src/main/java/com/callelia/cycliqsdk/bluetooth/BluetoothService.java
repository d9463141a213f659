package com.callelia.cycliqsdk.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.callelia.cycliqsdk.utilities.SDKConstants;
import com.callelia.cycliqsdk.utilities.Utilities;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import timber.log.Timber;

/**
 * GATT client for the connected camera, bound by BluetoothConnectivityManager. It reports the
 * link and every reply as "com.callelia.cycliqplus.*" broadcasts.
 * <p>
 * A command is written to its input characteristic after notifications on its output
 * characteristic are on. Notifications on that characteristic (or on the one written to, where
 * the camera answers there) are joined until one of the command's termination marks has arrived
 * (a command without marks is answered by one notification) and sent as ACTION_DATA_AVAILABLE.
 * A write-only command is answered by its completed write, with an empty reply. No reply within
 * REPLY_TIMEOUT_MS gives NO_RESPONSE.
 * <p>
 * A notification no command waits for is a camera event, named by its first word: ALM (alarm
 * fired), LPM (low power), POWEROFF, GFR (brake g-force), FSD or CRD (SD format status, the text
 * goes along). A notification that is not text is the recording status byte, sent as its bits.
 */
public class BluetoothService extends Service {

    private static final String PREFIX = "com.callelia.cycliqplus.";
    public static final String ACTION_GATT_CONNECTED = PREFIX + "ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = PREFIX + "ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_TIMEOUT = PREFIX + "ACTION_GATT_TIMEOUT";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = PREFIX + "ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_NO_DEVICE_FOUND = PREFIX + "ACTION_NO_DEVICE_FOUND";
    public static final String ACTION_DATA_AVAILABLE = PREFIX + "ACTION_DATA_AVAILABLE";
    public static final String NO_RESPONSE = PREFIX + "NO_RESPONSE";
    public static final String ACTION_ALARM_ON = PREFIX + "ACTION_ALARM_ON";
    public static final String ACTION_LOW_POWER = PREFIX + "ACTION_LOW_POWER";
    public static final String ACTION_POWER_OFF = PREFIX + "ACTION_POWER_OFF";
    public static final String BRAKE_GFORCE = PREFIX + "BRAKE_GFORCE";
    public static final String ACTION_SD_FORMAT_STATUS = PREFIX + "ACTION_SD_FORMAT_STATUS";
    public static final String RECORDING_STATUS = PREFIX + "RECORDING_STATUS";
    public static final String EXTRA_DATA = PREFIX + "EXTRA_DATA";
    public static final String EXTRA_BYTES = PREFIX + "EXTRA_BYTES";

    /**
     * Longer than the manager's 5 s, so its wake-and-retry runs before a command counts as
     * unanswered.
     */
    static final long REPLY_TIMEOUT_MS = 8000;

    /**
     * GATT status of a link dropped by the supervision timeout.
     */
    private static final int GATT_CONN_TIMEOUT = 8;

    private final IBinder mBinder = new LocalBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private boolean mConnected;

    private final Set<UUID> mNotifying = new HashSet<>();
    private CommandModel mPendingCommand;
    private BluetoothGattCharacteristic mPendingInput;
    private final ByteArrayOutputStream mReply = new ByteArrayOutputStream();
    /**
     * Commands to be sent, each in its turn.
     */
    private final ArrayDeque<Runnable> mWaiting = new ArrayDeque<>();
    /**
     * A command is out, or its reply is still on its way to the app's receivers.
     */
    private boolean mBusy;

    private final Runnable mReplyTimeout = () -> {
        synchronized (this) {
            mPendingCommand = null;
            mPendingInput = null;
        }
        sendReply(new Intent(NO_RESPONSE));
    };

    /**
     * Sends the next command once every receiver has had the reply to the last one.
     */
    private final BroadcastReceiver mReplyDelivered = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendNext();
        }
    };

    public class LocalBinder extends Binder {
        BluetoothService getService() {
            return BluetoothService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        close();
        return super.onUnbind(intent);
    }

    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Timber.e("Unable to initialize BluetoothManager.");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        return mBluetoothAdapter != null;
    }

    /**
     * Starts connecting; the result arrives as a broadcast. An address the adapter cannot resolve
     * gives ACTION_NO_DEVICE_FOUND.
     */
    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            Timber.w("BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        BluetoothDevice device;
        try {
            device = mBluetoothAdapter.getRemoteDevice(address);
        } catch (IllegalArgumentException e) {
            broadcastUpdate(ACTION_NO_DEVICE_FOUND);
            return false;
        }
        close();
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        return mBluetoothGatt != null;
    }

    private synchronized void close() {
        mHandler.removeCallbacks(mReplyTimeout);
        mPendingCommand = null;
        mPendingInput = null;
        mWaiting.clear();
        mBusy = false;
        mNotifying.clear();
        mConnected = false;
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        return mBluetoothGatt == null ? null : mBluetoothGatt.getServices();
    }

    public BluetoothGattService findService(String serviceUuid) {
        return mBluetoothGatt.getService(UUID.fromString(serviceUuid));
    }

    /**
     * Sends one command on the camera's service; onSend runs as it goes out (the caller's listener
     * is installed then). While another command waits for its reply, it waits its turn: it is sent
     * once the app has had that reply or its timeout.
     */
    public synchronized void performBluetoothCommand(BluetoothGattService service, CommandModel command, Runnable onSend) {
        mWaiting.add(() -> send(service, command, onSend));
        if (!mBusy) {
            sendNext();
        }
    }

    private void send(BluetoothGattService service, CommandModel command, Runnable onSend) {
        mPendingCommand = command;
        onSend.run();
        mPendingInput = null;
        mReply.reset();
        mHandler.postDelayed(mReplyTimeout, REPLY_TIMEOUT_MS);
        if (service == null || mBluetoothGatt == null) {
            Timber.e("No camera service, command not sent: %s", command);
            return;
        }

        mPendingInput = service.getCharacteristic(UUID.fromString(command.getInputCharacteristics()));
        BluetoothGattCharacteristic output = command.getOutputCharacteristics() == null ? null
                : findCharacteristic(service, UUID.fromString(command.getOutputCharacteristics()));
        if (output != null && !mNotifying.contains(output.getUuid())) {
            mNotifying.add(output.getUuid());
            mBluetoothGatt.setCharacteristicNotification(output, true);
            BluetoothGattDescriptor cccd = output.getDescriptor(UUID.fromString(SDKConstants.CLIENT_CHARACTERISTIC_CONFIG));
            if (cccd != null) {
                cccd.setValue((output.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                        ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                // The command is written once this write completes (onDescriptorWrite).
                if (mBluetoothGatt.writeDescriptor(cccd)) {
                    return;
                }
                mNotifying.remove(output.getUuid());
            }
        }
        writePendingInput();
    }

    /**
     * The output characteristic is looked for in the camera's service first, then in the others
     * (the alert characteristic 2A46 may sit in its own service).
     */
    private BluetoothGattCharacteristic findCharacteristic(BluetoothGattService service, UUID uuid) {
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
        if (characteristic == null) {
            for (BluetoothGattService other : mBluetoothGatt.getServices()) {
                if (other.getCharacteristic(uuid) != null) {
                    return other.getCharacteristic(uuid);
                }
            }
        }
        return characteristic;
    }

    private synchronized void writePendingInput() {
        if (mPendingInput == null || mBluetoothGatt == null) {
            Timber.e("Input characteristic not found, command not sent: %s", mPendingCommand);
            return;
        }
        mPendingInput.setValue(mPendingCommand.getInputValue());
        if (!mBluetoothGatt.writeCharacteristic(mPendingInput)) {
            Timber.e("Write not started: %s", mPendingCommand);
        }
    }

    private synchronized void onWritten(BluetoothGattCharacteristic characteristic, int status) {
        if (mPendingCommand != null && characteristic == mPendingInput
                && mPendingCommand.getOutputCharacteristics() == null && status == BluetoothGatt.GATT_SUCCESS) {
            finishCommand();
        }
    }

    private synchronized void onNotified(BluetoothGattCharacteristic characteristic, byte[] value) {
        CommandModel command = mPendingCommand;
        if (command == null || command.getOutputCharacteristics() == null
                || !characteristic.getUuid().equals(UUID.fromString(command.getOutputCharacteristics()))
                && !characteristic.getUuid().equals(UUID.fromString(command.getInputCharacteristics()))) {
            broadcastEvent(value);
            return;
        }
        mReply.write(value, 0, value.length);
        String[] marks = command.getReadDataTerminationMarks();
        if (marks == null) {
            finishCommand();
            return;
        }
        String reply = mReply.toString();
        for (String mark : marks) {
            if (reply.contains(mark)) {
                finishCommand();
                return;
            }
        }
    }

    private void finishCommand() {
        mHandler.removeCallbacks(mReplyTimeout);
        mPendingCommand = null;
        mPendingInput = null;
        byte[] reply = mReply.toByteArray();
        mReply.reset();
        Intent intent = new Intent(ACTION_DATA_AVAILABLE);
        intent.putExtra(EXTRA_BYTES, reply);
        intent.putExtra(EXTRA_DATA, new String(reply));
        sendReply(intent);
    }

    private void sendReply(Intent intent) {
        intent.setPackage(getPackageName());
        sendOrderedBroadcast(intent, null, mReplyDelivered, mHandler, 0, null, null);
    }

    private synchronized void sendNext() {
        Runnable next = mWaiting.poll();
        mBusy = next != null;
        if (next != null) {
            next.run();
        }
    }

    private void broadcastEvent(byte[] value) {
        String text = new String(value).trim();
        if (text.isEmpty() || !Character.isLetter(text.charAt(0))) {
            Intent intent = new Intent(RECORDING_STATUS);
            intent.putExtra(EXTRA_DATA, Utilities.bytesToBinary(value));
            sendAppBroadcast(intent);
            return;
        }
        switch (text.split(" ")[0]) {
            case "ALM":
                broadcastUpdate(ACTION_ALARM_ON);
                break;
            case "LPM":
                broadcastUpdate(ACTION_LOW_POWER);
                break;
            case "POWEROFF":
                broadcastUpdate(ACTION_POWER_OFF);
                break;
            case "GFR":
                broadcastUpdate(BRAKE_GFORCE);
                break;
            case "FSD":
            case "CRD":
                Intent intent = new Intent(ACTION_SD_FORMAT_STATUS);
                intent.putExtra(EXTRA_DATA, text);
                sendAppBroadcast(intent);
                break;
            default:
                Timber.i("Unrecognised notification: %s", text);
        }
    }

    private void broadcastUpdate(String action) {
        sendAppBroadcast(new Intent(action));
    }

    /**
     * Addressed to this app, so the manager's not-exported receiver gets it.
     */
    private void sendAppBroadcast(Intent intent) {
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnected = true;
                broadcastUpdate(ACTION_GATT_CONNECTED);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A link that never came up means the camera was not found.
                String action = status == GATT_CONN_TIMEOUT ? ACTION_GATT_TIMEOUT
                        : mConnected ? ACTION_GATT_DISCONNECTED : ACTION_NO_DEVICE_FOUND;
                close();
                broadcastUpdate(action);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            } else {
                Timber.w("onServicesDiscovered received: %s", status);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                synchronized (BluetoothService.this) {
                    mNotifying.remove(descriptor.getCharacteristic().getUuid());
                }
            }
            writePendingInput();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            onWritten(characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onNotified(characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            onNotified(characteristic, value);
        }
    };
}
