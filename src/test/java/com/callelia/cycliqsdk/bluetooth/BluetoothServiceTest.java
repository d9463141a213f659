package com.callelia.cycliqsdk.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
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
        String[] result = new String[1];
        FakeCamera camera = new FakeCamera(ADDRESS, "Fly12CE", BluetoothDeviceType.Fly12CE);
        camera.answer("REC", "\u0002REC 1\r\n");
        BluetoothMain main = new BluetoothMain(app, BluetoothDeviceType.Fly12CE);
        main.connectBluetooth(ADDRESS, BluetoothDeviceType.Fly12CE);
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothGatt gatt = camera.gatt();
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
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("GET_RECORDING_STATE 1", result[0]);
        assertTrue(main.getSettingsData().getRecordingState());
    }

    @Test
    public void acceptedLightPatternIsReportedToTheListener() {
        String[] result = new String[1];
        FakeCamera camera = new FakeCamera(ADDRESS, "Fly12CE", BluetoothDeviceType.Fly12CE);
        BluetoothMain main = new BluetoothMain(app, BluetoothDeviceType.Fly12CE);
        main.connectBluetooth(ADDRESS, BluetoothDeviceType.Fly12CE);
        shadowOf(Looper.getMainLooper()).idle();
        main.powerOnCamera();
        shadowOf(Looper.getMainLooper()).idle();

        main.setLightPattern("DSSSDDDDDDD", new CommandListener() {
            @Override
            public void onCommandResult(CommandType commandType, String value) {
                result[0] = commandType + " " + value;
            }

            @Override
            public void onCommandError(CommandType commandType) {
                result[0] = "error";
            }

            @Override
            public void onCommandNoResponse(CommandType commandType) {
                result[0] = "no response";
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(camera.commands().contains("LFS DSSSDDDDDDD"));
        assertEquals("SET_LIGHT_PATTERN DSSSDDDDDDD", result[0]);
    }

    @Test
    public void replyWithTerminationMarksIsJoinedUntilTheMarkArrives() {
        FakeCamera camera = new FakeCamera(ADDRESS, "Fly12", BluetoothDeviceType.Fly12);
        camera.answer("SSID", "SSID:cam");
        service.initialize();
        service.connect(ADDRESS);
        shadowOf(Looper.getMainLooper()).idle();
        Fly12Commands fly12 = Fly12Commands.getInstance();
        CommandModel command = fly12.GET_WIFI_SSID_PASSWORD;
        BluetoothGatt gatt = camera.gatt();

        service.performBluetoothCommand(service.findService(SDKConstants.UUID_FLY12), command, () -> { });
        BluetoothGattCharacteristic output = gatt.getServices().get(0).getCharacteristic(UUID.fromString(fly12.KEY_5));
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                output.getDescriptor(UUID.fromString(SDKConstants.CLIENT_CHARACTERISTIC_CONFIG)).getValue());
        assertArrayEquals(command.getInputValue(), shadowOf(gatt).getLatestWrittenBytes());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, lastBroadcast(BluetoothService.ACTION_DATA_AVAILABLE));
        camera.notifyOn(fly12.KEY_5, "era,secret CC\r".getBytes(StandardCharsets.US_ASCII));
        shadowOf(Looper.getMainLooper()).idle();

        Intent reply = lastBroadcast(BluetoothService.ACTION_DATA_AVAILABLE);
        assertEquals("SSID:camera,secret CC\r", reply.getStringExtra(BluetoothService.EXTRA_DATA));
        assertEquals(22, reply.getByteArrayExtra(BluetoothService.EXTRA_BYTES).length);
    }

    @Test
    public void unansweredCommandGivesNoResponseThenTheNextGoesOutAndLaterNotificationsAreEvents() {
        FakeCamera camera = new FakeCamera(ADDRESS, "Fly6", BluetoothDeviceType.Fly6GEN3);
        camera.answer("REC", null);
        service.initialize();
        service.connect(ADDRESS);
        shadowOf(Looper.getMainLooper()).idle();

        service.performBluetoothCommand(service.findService(SDKConstants.UUID_FLY6CE3),
                CommandManager.getRecordingStateCommand(BluetoothDeviceType.Fly6GEN3), () -> { });
        service.performBluetoothCommand(service.findService(SDKConstants.UUID_FLY6CE3),
                CommandManager.getVideoFormatCommand(BluetoothDeviceType.Fly6GEN3), () -> { });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("REC"), camera.commands());
        shadowOf(Looper.getMainLooper()).idleFor(BluetoothService.REPLY_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        assertTrue(broadcastActions().contains(BluetoothService.NO_RESPONSE));
        assertEquals(Arrays.asList("REC", "RES"), camera.commands());
        assertEquals("RES 0", lastBroadcast(BluetoothService.ACTION_DATA_AVAILABLE).getStringExtra(BluetoothService.EXTRA_DATA));

        camera.notify("LPM 1");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(broadcastActions().contains(BluetoothService.ACTION_LOW_POWER));
        camera.notify(new byte[] {1});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00000001", lastBroadcast(BluetoothService.RECORDING_STATUS).getStringExtra(BluetoothService.EXTRA_DATA));
        assertEquals("RES 0", lastBroadcast(BluetoothService.ACTION_DATA_AVAILABLE).getStringExtra(BluetoothService.EXTRA_DATA));
    }
}
