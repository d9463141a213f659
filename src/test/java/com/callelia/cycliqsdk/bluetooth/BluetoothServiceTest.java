package com.callelia.cycliqsdk.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.callelia.cycliqsdk.fly12.ble.Fly12Commands;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;
import com.callelia.cycliqsdk.utilities.CommandListener;
import com.callelia.cycliqsdk.utilities.CommandType;
import com.callelia.cycliqsdk.utilities.SDKConstants;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** How BluetoothService turns commands into characteristic writes and replies into broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothServiceTest {

    private static final String ADDRESS = "00:11:22:33:44:55";

    private Application app;
    private BluetoothService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(BluetoothService.class).create().get();
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, String uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(SDKConstants.CLIENT_CHARACTERISTIC_CONFIG), 0));
        service.addCharacteristic(c);
        return c;
    }

    /** The camera's GATT server with the given service and characteristics, connected. */
    private BluetoothGatt connectedGatt(String serviceUuid, String... characteristics) {
        BluetoothDevice device = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter().getRemoteDevice(ADDRESS);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService gattService = new BluetoothGattService(UUID.fromString(serviceUuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String uuid : characteristics) {
            characteristic(gattService, uuid);
        }
        shadowOf(gatt).addDiscoverableService(gattService);
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        return gatt;
    }

    private static void notify(BluetoothGatt gatt, String uuid, String text) {
        BluetoothGattCharacteristic c = gatt.getServices().get(0).getCharacteristic(UUID.fromString(uuid));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c, text.getBytes(StandardCharsets.US_ASCII));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> broadcastActions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    private Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    @Test
    public void connectedCameraAnswersARecordingStateRequestThroughBluetoothMain() {
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothService.class), service.onBind(new Intent()));
        String[] result = new String[1];
        BluetoothMain main = new BluetoothMain(app, BluetoothDeviceType.Fly12CE);
        main.connectBluetooth(ADDRESS, BluetoothDeviceType.Fly12CE);
        shadowOf(Looper.getMainLooper()).idle();

        String key1 = "F000DD02-0451-4000-B000-000100000000";
        String key2 = "F000DD02-0451-4000-B000-000200000000";
        String key4 = "F000DD02-0451-4000-B000-000400000000";
        BluetoothGatt gatt = connectedGatt(SDKConstants.UUID_FLY12CE, key1, key2, key4);
        assertTrue(broadcastActions().contains("camera_connected_bluetooth"));
        assertTrue(main.isBluetoothConnected());

        // Power-on is write-only: its completed write is its reply.
        main.powerOnCamera();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new byte[] {1, 0x41}, shadowOf(gatt).getLatestWrittenBytes());
        assertEquals(0, lastBroadcast(BluetoothService.ACTION_DATA_AVAILABLE).getByteArrayExtra(BluetoothService.EXTRA_BYTES).length);

        main.getRecordingState(new CommandListener() {
            @Override
            public void onCommandResult(CommandType commandType, String value) {
                result[0] = commandType + " " + value;
            }

            @Override
            public void onCommandError(CommandType commandType) {
            }

            @Override
            public void onCommandNoResponse(CommandType commandType) {
                result[0] = "no response";
            }
        });
        byte[] written = shadowOf(gatt).getLatestWrittenBytes();
        assertArrayEquals(new byte[] {0x13, 'R', 'E', 'C'}, Arrays.copyOfRange(written, 1, written.length));
        notify(gatt, key4, "\u0002REC 1\r\n");

        assertEquals("GET_RECORDING_STATE 1", result[0]);
        assertTrue(main.getSettingsData().getRecordingState());
    }

    @Test
    public void replyWithTerminationMarksIsJoinedUntilTheMarkArrives() {
        service.initialize();
        service.connect(ADDRESS);
        Fly12Commands fly12 = Fly12Commands.getInstance();
        CommandModel command = fly12.GET_WIFI_SSID_PASSWORD;
        BluetoothGatt gatt = connectedGatt(SDKConstants.UUID_FLY12, command.getInputCharacteristics(), fly12.KEY_5);

        service.performBluetoothCommandd(service.findService(SDKConstants.UUID_FLY12), command);
        BluetoothGattCharacteristic output = gatt.getServices().get(0).getCharacteristic(UUID.fromString(fly12.KEY_5));
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                output.getDescriptor(UUID.fromString(SDKConstants.CLIENT_CHARACTERISTIC_CONFIG)).getValue());
        assertArrayEquals(command.getInputValue(), shadowOf(gatt).getLatestWrittenBytes());

        notify(gatt, fly12.KEY_5, "SSID:cam");
        assertEquals(null, lastBroadcast(BluetoothService.ACTION_DATA_AVAILABLE));
        notify(gatt, fly12.KEY_5, "era,secret CC\r");

        Intent reply = lastBroadcast(BluetoothService.ACTION_DATA_AVAILABLE);
        assertEquals("SSID:camera,secret CC\r", reply.getStringExtra(BluetoothService.EXTRA_DATA));
        assertEquals(22, reply.getByteArrayExtra(BluetoothService.EXTRA_BYTES).length);
    }

    @Test
    public void unansweredCommandGivesNoResponseAndLaterNotificationsAreEvents() {
        service.initialize();
        service.connect(ADDRESS);
        String key = "F000DD05-0451-4000-B000-000100000000";
        BluetoothGatt gatt = connectedGatt(SDKConstants.UUID_FLY6CE3, key);

        service.performBluetoothCommandd(service.findService(SDKConstants.UUID_FLY6CE3),
                CommandManager.getRecordingStateCommand(BluetoothDeviceType.Fly6GEN3));
        shadowOf(Looper.getMainLooper()).idleFor(BluetoothService.REPLY_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        assertTrue(broadcastActions().contains(BluetoothService.NO_RESPONSE));

        notify(gatt, key, "LPM 1");
        assertTrue(broadcastActions().contains(BluetoothService.ACTION_LOW_POWER));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt,
                gatt.getServices().get(0).getCharacteristic(UUID.fromString(key)), new byte[] {1});
        assertEquals("00000001", lastBroadcast(BluetoothService.RECORDING_STATUS).getStringExtra(BluetoothService.EXTRA_DATA));
        assertEquals(null, lastBroadcast(BluetoothService.ACTION_DATA_AVAILABLE));
    }
}
