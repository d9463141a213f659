package com.callelia.cycliqplus2.ui.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.callelia.cycliqplus2.data.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.ui.application.MainApplication;
import com.callelia.cycliqsdk.bluetooth.BluetoothMain;
import com.callelia.cycliqsdk.bluetooth.BluetoothService;
import com.callelia.cycliqsdk.bluetooth.FakeCamera;
import com.callelia.cycliqsdk.models.BluetoothDeviceModel;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * For the settings tests: what MainActivity leaves behind once it has connected a camera over
 * Bluetooth LE (the device model in MainApplication, the paired name, the BluetoothMain singleton
 * linked to the camera), with a FakeCamera as the camera.
 */
final class ConnectedCamera {

    private ConnectedCamera() {
    }

    /** An INFO_SYNC status: a skipped first byte, then the given bits (SettingsData's layout). */
    static byte[] status(String bits) {
        byte[] bytes = new byte[1 + (bits.length() + 7) / 8];
        for (int i = 0; i < bits.length(); i++) {
            if (bits.charAt(i) == '1') {
                bytes[1 + i / 8] |= (byte) (0x80 >> (i % 8));
            }
        }
        return bytes;
    }

    /** 1080p 30 fps, 5-minute loops, volume 1, 3-minute beeps, a card that is there and valid. */
    static final String USUAL = "0" + "0000000" + "0010" + "0101" + "0001" + "0011"
            + "01100000" + "00000000" + "00001100" + "00000101" + "00000000" + "01001011"
            + "00100001";

    static FakeCamera connect(BluetoothDeviceType type, String name) {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothService service = Robolectric.buildService(BluetoothService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothService.class), service.onBind(new Intent()));
        FakeCamera camera = new FakeCamera("00:11:22:33:44:55", name, type);
        camera.syncStatus = status(USUAL);

        MainApplication.bluetoothDeviceModel = new BluetoothDeviceModel(camera.device(), type, -50,
                BluetoothDeviceModel.BluetoothStatus.Online);
        new SharedPrefUtility(app).setPairedDeviceName(name);
        setSingleton(null);
        BluetoothMain.getInstance(MainApplication.getAppContext(), type).connectBluetooth(camera.address, type);
        await(() -> main().isBluetoothConnected());
        return camera;
    }

    static BluetoothMain main() {
        return BluetoothMain.getInstance(MainApplication.getAppContext(), null);
    }

    /** Forgets the camera, so the next test starts as the app does. */
    static void forget() {
        MainApplication.bluetoothDeviceModel = null;
        setSingleton(null);
    }

    private static void setSingleton(BluetoothMain value) {
        try {
            Field field = BluetoothMain.class.getDeclaredField("bluetoothMain");
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper (its clock ahead of the wall clock) until the condition holds; the
     * link's wake-up and timeouts run on real timers, so this waits up to 15 s of wall time.
     */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
