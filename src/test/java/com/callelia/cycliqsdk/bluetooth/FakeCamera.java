package com.callelia.cycliqsdk.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;
import com.callelia.cycliqsdk.utilities.SDKConstants;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A camera on Robolectric's Bluetooth shadows, for tests. It advertises its service UUID to the
 * phone's LE scan, accepts a GATT connection (connected, then its service discovered) and answers
 * each command written to it as the camera protocol does: a get ({@code 0x13 TAG}) with
 * {@code "TAG value"} from its state, a set or action ({@code 0x12 TAG v}, {@code 0x11 ACTION})
 * with {@code "OK"} after storing the value, {@code SYNC} with its status bytes (recording and
 * alarm bits from its state), {@code get x} text with {@code "x value"}, the Fly6 models' name
 * read (0x15) with its name, the Fly12 models' write-only bytes (power-on 0x41, Wi-Fi 0x98, alarm
 * 0xB2/0xB0) with nothing, anything else with {@code "OK"}, unless {@link #answer} says otherwise.
 * The alarm bytes set its "cfg" value. Replies arrive on the main looper; idle it to deliver them.
 * As on a phone, a write completes later (on the main looper too), and a second write before that
 * is refused ({@code writeCharacteristic} returns false).
 */
public class FakeCamera {

    public final String address;
    public final String name;
    public final BluetoothDeviceType type;

    /**
     * The camera's settings by protocol tag, e.g. BAT, SDC, REC.
     */
    public final Map<String, String> values = new ConcurrentHashMap<>();
    /**
     * The INFO_SYNC status (SettingsData bit layout, first byte skipped): not recording, alarm
     * off, resolution 2, loop 3, volume 5, beep 2, 12.5G free, 10 % locked, battery 75 %, card
     * valid and attached.
     */
    public byte[] syncStatus = {(byte) 0xff, 0, 0x43, 0x52, (byte) 0x80, 0, 12, 5, 10, 75, 0x21};

    private final Map<String, String> answers = Collections.synchronizedMap(new HashMap<>());
    private final List<String> commands = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    public FakeCamera(String address, String name, BluetoothDeviceType type) {
        this.address = address;
        this.name = name;
        this.type = type;
        values.put("REC", "0");
        values.put("BAT", "075");
        values.put("SDC", "12.5GB");
        values.put("LCK", "10");
        values.put("FWV", "V1.05");
        values.put("SNO", "ABC123");
        values.put("cfg", "0");
        // The phone's BluetoothService, bound by the app's BluetoothConnectivityManager.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BluetoothService.class),
                Robolectric.buildService(BluetoothService.class).create().get().onBind(new Intent()));
        BluetoothDevice device = device();
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    public static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter();
    }

    public BluetoothDevice device() {
        return adapter().getRemoteDevice(address);
    }

    /**
     * The service the camera advertises and serves.
     */
    public String serviceUuid() {
        switch (type) {
            case Fly12CE:
                return SDKConstants.UUID_FLY12CE;
            case Fly6CE:
                return SDKConstants.UUID_FLY6CE;
            case Fly6GEN3:
                return SDKConstants.UUID_FLY6CE3;
            default:
                return SDKConstants.UUID_FLY12;
        }
    }

    private String[] characteristics() {
        switch (type) {
            case Fly6CE:
                return new String[] {"F000DD04-0451-4000-B000-000000000000", "00002a46-0000-1000-8000-00805f9b34fb"};
            case Fly6GEN3:
                return new String[] {"F000DD05-0451-4000-B000-000100000000", "F0002A46-0451-4000-B000-000100000000"};
            default:
                String prefix = type == BluetoothDeviceType.Fly12CE ? "F000DD02-0451-4000-B000-000" : "F000DD01-0451-4000-B000-000";
                String[] keys = new String[5];
                for (int i = 0; i < 5; i++) {
                    keys[i] = prefix + (i + 1) + "00000000";
                }
                return keys;
        }
    }

    /**
     * Where a reply comes from: KEY_4 on the Fly12 models (KEY_5 for the SSID read), else the one
     * write-and-read characteristic.
     */
    private String replyCharacteristic(int kind, String command) {
        if (type == BluetoothDeviceType.Fly12 || type == BluetoothDeviceType.Fly12CE) {
            return characteristics()[kind == 0x13 && (command.equals("SSID") || command.equals("NAME")) ? 4 : 3];
        }
        return characteristics()[0];
    }

    /**
     * Puts the camera's advertisement where the phone's next LE scan finds it.
     */
    public void advertise(int rssi) {
        UUID uuid = UUID.fromString(serviceUuid());
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        if (serviceUuid().toLowerCase().endsWith("-0000-1000-8000-00805f9b34fb")) {
            int shortUuid = (int) (uuid.getMostSignificantBits() >>> 32);
            record.write(3);
            record.write(0x03); // complete list of 16-bit service UUIDs
            record.write(shortUuid & 0xff);
            record.write(shortUuid >> 8 & 0xff);
        } else {
            record.write(17);
            record.write(0x07); // complete list of 128-bit service UUIDs
            for (long half : new long[] {uuid.getLeastSignificantBits(), uuid.getMostSignificantBits()}) {
                for (int i = 0; i < 8; i++) {
                    record.write((int) (half >>> (8 * i)) & 0xff);
                }
            }
        }
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        record.write(nameBytes.length + 1);
        record.write(0x09); // complete local name
        record.write(nameBytes, 0, nameBytes.length);
        shadowOf(adapter().getBluetoothLeScanner()).addScanResult(
                new ScanResult(device(), ScanRecord.parseFromBytes(record.toByteArray()), rssi, 0));
    }

    /**
     * Replaces the rule's reply to one command, given as its text without id and class bytes
     * (e.g. "REC", "RECORD 1", "get cfg"; a one-byte frame as that one character); a null reply
     * leaves the command unanswered.
     */
    public void answer(String command, String reply) {
        answers.put(command, reply);
    }

    /**
     * The commands written so far, as text without id and class bytes.
     */
    public synchronized List<String> commands() {
        return new ArrayList<>(commands);
    }

    public BluetoothGatt gatt() {
        return gatt;
    }

    /**
     * Sends a notification nobody asked for (an event such as "ALM", "LPM 1", "POWEROFF").
     */
    public void notify(String text) {
        notify(text.getBytes(StandardCharsets.US_ASCII));
    }

    public void notify(byte[] value) {
        notifyOn(replyCharacteristic(0, ""), value);
    }

    /**
     * The link drops, as when the camera is switched off or out of range.
     */
    public void dropLink() {
        main.post(() -> app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED));
    }

    /**
     * One notification on the given characteristic, e.g. the second part of a split reply.
     */
    public void notifyOn(String characteristic, byte[] value) {
        BluetoothGattCharacteristic c = gatt.getService(UUID.fromString(serviceUuid()))
                .getCharacteristic(UUID.fromString(characteristic));
        main.post(() -> app.onCharacteristicChanged(gatt, c, value));
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        app = shadowOf(newGatt).getGattCallback();
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(serviceUuid()),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String uuid : characteristics()) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(SDKConstants.CLIENT_CHARACTERISTIC_CONFIG), 0));
            service.addCharacteristic(c);
        }
        shadowOf(newGatt).addDiscoverableService(service);
        shadowOf(newGatt).setGattCallback(new Relay());
        main.post(() -> app.onConnectionStateChange(newGatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }

    /**
     * Hands every callback to the app's and answers each completed command write.
     */
    private class Relay extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] frame = characteristic.getValue().clone();
            shadowOf(g).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
            main.post(() -> {
                shadowOf(g).setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
                app.onCharacteristicWrite(g, characteristic, status);
                received(frame);
            });
        }
    }

    private void received(byte[] frame) {
        int start = type == BluetoothDeviceType.Fly12CE && frame.length > 1 ? 1 : 0;
        int kind = frame[start] & 0xff;
        boolean single = frame.length - start == 1;
        if (kind >= 0x11 && kind <= 0x13) {
            start++;
        }
        String command = single ? String.valueOf((char) kind)
                : new String(frame, start, frame.length - start, StandardCharsets.ISO_8859_1).trim();
        synchronized (this) {
            commands.add(command);
        }
        boolean fly12 = type == BluetoothDeviceType.Fly12 || type == BluetoothDeviceType.Fly12CE;
        if (single && (kind == 0xB2 || kind == 0xB0 || (type == BluetoothDeviceType.Fly6GEN3 && (kind == 0x31 || kind == 0x30)))) {
            values.put("cfg", kind == 0xB2 || kind == 0x31 ? "1" : "0");
        }
        if (single && fly12 && (kind == 0x41 || kind == 0x98 || kind == 0xB2 || kind == 0xB0)) {
            return; // power-on, Wi-Fi and alarm are write-only here: the completed write is the reply
        }
        String[] parts = command.split(" ", 2);
        String reply = answers.get(command);
        if (answers.containsKey(command) && reply == null) {
            return;
        }
        if (reply == null && single && !fly12 && kind == 0x15) {
            reply = name;
        }
        if (reply == null && kind == 0x13 && command.equals("SYNC")) {
            byte[] status = syncStatus.clone();
            status[1] |= (byte) (("1".equals(values.get("REC")) ? 0x04 : 0) | ("1".equals(values.get("cfg")) ? 0x01 : 0));
            notifyOn(replyCharacteristic(kind, command), status);
            return;
        }
        if (reply == null && kind == 0x13) {
            reply = command + " " + values.getOrDefault(command, "0");
        } else if (reply == null && parts[0].equals("get") && parts.length > 1) {
            reply = parts[1] + " " + values.getOrDefault(parts[1], "0");
        } else if (reply == null) {
            if (parts[0].equals("RECORD") && parts.length > 1) {
                values.put("REC", parts[1]);
            } else if (kind == 0x12 && parts.length > 1) {
                values.put(parts[0], parts[1]);
            }
            reply = "OK";
        }
        notifyOn(replyCharacteristic(kind, command), reply.getBytes(StandardCharsets.US_ASCII));
    }
}
