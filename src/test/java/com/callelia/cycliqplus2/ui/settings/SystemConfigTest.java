/*
 * Tests the camera's system-configuration screen with a FakeCamera connected through
 * ConnectedCamera. openConfig builds the hub and waits for its SYNC request so the camera's status
 * is loaded, then clicks the config row and builds the screen from the started Intent. The tests
 * check the IDL and FSD commands in the camera's log, the format result dialog, the idle switch as
 * set from the status, and which rows each camera type gets in developer mode. tearDown forgets
 * the camera between tests.
 */
package com.callelia.cycliqplus2.ui.settings;

import static com.callelia.cycliqplus2.ui.settings.ConnectedCamera.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.preferences.SharedPrefUtility;
import com.callelia.cycliqsdk.bluetooth.FakeCamera;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J8: the camera's system configuration (idle mode, SD-card format) from the settings hub. */
@RunWith(RobolectricTestRunner.class)
public class SystemConfigTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ConnectedCamera.forget();
    }

    private SettingConfigActivity openConfig(FakeCamera camera) {
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Waiting for SYNC before the click means the config screen opens with the camera's
        // reported settings.
        await(() -> camera.commands().contains("SYNC"));
        hub.findViewById(R.id.setting_config_layout).performClick();
        // Advances the looper by 300 ms so the row's activity start is recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingConfigActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingConfigActivity.class, intent).setup().get();
    }

    @Test
    public void idleModeAndSdCardFormatAreSentToTheCamera() {
        FakeCamera camera = ConnectedCamera.connect(BluetoothDeviceType.Fly12CE, "FLY12CE-1234");
        SettingConfigActivity config = openConfig(camera);
        config.findViewById(R.id.idle_switch).performClick();
        // Switching idle on must reach the camera as IDL 1.
        await(() -> camera.commands().contains("IDL 1"));

        config.findViewById(R.id.config_format_sd).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> camera.commands().contains("FSD"));
        // The format button being enabled again marks the end of the format; the dialog showing
        // then must carry the success text.
        await(() -> config.findViewById(R.id.config_format_sd).isEnabled());
        AlertDialog status = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(status.isShowing());
        assertEquals("The Fly12 CE's microSD card is formatted.", shadowOf(status).getMessage().toString());
    }

    /** An idle mode the camera reports as on is shown on the switch and not sent back to it. */
    @Test
    public void idleModeReadFromTheCameraIsNotSentBack() {
        FakeCamera camera = ConnectedCamera.connect(BluetoothDeviceType.Fly12CE, "FLY12CE-1234");
        // Sets status bit 2 to 1, which status places in byte 1 under mask 0x80 >> 2 = 0x20; the
        // idle switch must then show checked.
        camera.syncStatus = ConnectedCamera.status(ConnectedCamera.USUAL.substring(0, 2) + "1" + ConnectedCamera.USUAL.substring(3));
        SettingConfigActivity config = openConfig(camera);
        assertTrue(((CompoundButton) config.findViewById(R.id.idle_switch)).isChecked());

        // FSD gives a later command to wait for, so any IDL 1 that the checked switch echoed on
        // opening would already be logged by the time its absence is checked.
        config.findViewById(R.id.config_format_sd).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> camera.commands().contains("FSD"));
        assertFalse(camera.commands().toString(), camera.commands().contains("IDL 1"));
    }

    /** In developer mode the bike-alarm and deep-sleep rows are Fly6 GEN3's alone. */
    @Test
    public void onlyFly6Gen3ShowsBikeAlarmAndDeepSleep() {
        // Stored before either screen opens, so the two screens differ only in camera type.
        new SharedPrefUtility(app).setIsDevelopersModeOn(true);
        SettingConfigActivity config = openConfig(ConnectedCamera.connect(BluetoothDeviceType.Fly12CE, "FLY12CE-1234"));
        assertEquals(View.GONE, config.findViewById(R.id.bike_alarm_layout).getVisibility());
        assertEquals(View.GONE, config.findViewById(R.id.setting_deep_sleep_layout).getVisibility());

        // Forgets the first camera so the second connect builds a fresh BluetoothMain for the Fly6
        // GEN3.
        ConnectedCamera.forget();
        config = openConfig(ConnectedCamera.connect(BluetoothDeviceType.Fly6GEN3, "FLY6-GEN3-1234"));
        assertEquals(View.VISIBLE, config.findViewById(R.id.bike_alarm_layout).getVisibility());
        assertEquals(View.VISIBLE, config.findViewById(R.id.setting_deep_sleep_layout).getVisibility());
    }
}
