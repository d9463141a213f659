/*
 * Checks the About screen's names, versions and firmware-update notice, and the diagnostics
 * screen's report, against a FakeCamera and a MakerSite server on port 8820 that serves a fresh
 * TemporaryFolder. latest writes the firmware file the About screen compares against. about()
 * connects the camera and walks from the hub to About until the serial number appears, and
 * diagnostics() continues from there to SettingsDiagnostics. Sent reports land in the same folder,
 * so a test can read them back. tearDown stops the server and forgets the camera, so each test
 * starts with neither.
 */
package com.callelia.cycliqplus2.ui.settings;

import static com.callelia.cycliqplus2.ui.settings.ConnectedCamera.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqsdk.bluetooth.FakeCamera;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;
import com.callelia.stubs.MakerSite;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * J11, J12: the About screen (names, versions, the maker's firmware check) and diagnostics with its
 * report. The maker's site is the stand-in in stubs/ on 127.0.0.1:8820 (surefire's callelia.url)
 * over a temporary folder.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    /**
     * A new folder is made for each test, so firmware and report files do not carry over between
     * tests.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private MakerSite site;

    @Before
    public void setUp() throws IOException {
        // The server reads and writes files in this folder; tearDown stops it before the next test
        // creates another server on the same port.
        site = new MakerSite(8820, folder.getRoot());
    }

    @After
    public void tearDown() {
        site.stop();
        ConnectedCamera.forget();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The Fly12 CE's latest firmware as the maker's site publishes it. */
    private void latest(String dsp, String ble) throws IOException {
        // For example, latest("1.06", "1.02") writes {"dsp_fw_ver":"1.06","ble_fw_ver":"1.02"} as
        // fly12ce_latest.txt.
        Files.write(folder.getRoot().toPath().resolve("fly12ce_latest.txt"),
                ("{\"dsp_fw_ver\":\"" + dsp + "\",\"ble_fw_ver\":\"" + ble + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    /** Settings, then About with a Fly12 CE at DSP 1.05 and BLE 1.02, once its serial number is in. */
    private SettingAboutActivity about() {
        FakeCamera camera = ConnectedCamera.connect(BluetoothDeviceType.Fly12CE, "FLY12CE-1234");
        // The About screen must show the BLE version from this answer without its V: VER V1.02
        // becomes 1.02.
        camera.answer("get ver", "VER V1.02");
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        await(() -> camera.commands().contains("SYNC"));
        hub.findViewById(R.id.setting_about_layout).performClick();
        // Advances the looper by 300 ms so the click's activity start is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingAboutActivity.class.getName(), intent.getComponent().getClassName());
        SettingAboutActivity about = Robolectric.buildActivity(SettingAboutActivity.class, intent).setup().get();
        // Returns only once the serial number is shown, so the tests read the other fields after
        // it.
        await(() -> !text(about, R.id.about_serialNo).isEmpty());
        return about;
    }

    private SettingsDiagnostics diagnostics(SettingAboutActivity about) {
        about.findViewById(R.id.about_moreInfoLayout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsDiagnostics.class.getName(), intent.getComponent().getClassName());
        SettingsDiagnostics diagnostics = Robolectric.buildActivity(SettingsDiagnostics.class, intent).setup().get();
        await(() -> !text(diagnostics, R.id.diagnostics_serial_number).isEmpty());
        return diagnostics;
    }

    @Test
    public void aboutShowsTheVersionsAndANewerFirmwareAndDiagnosticsSendTheReport() throws IOException {
        // 1.06 on the site against the camera's 1.05 must raise the update notice naming the Fly12
        // CE.
        latest("1.06", "1.02");
        SettingAboutActivity about = about();
        assertEquals("1.05", text(about, R.id.about_firmwareVersion));
        assertEquals("1.02", text(about, R.id.about_bleVersion));
        assertEquals("ABC123", text(about, R.id.about_serialNo));
        assertEquals("FLY12CE-1234", text(about, R.id.about_name));
        await(() -> about.findViewById(R.id.firmware_update_layout_about).getVisibility() == View.VISIBLE);
        assertEquals(about.getString(R.string.firmware_update, about.getString(R.string.fly12ce)),
                text(about, R.id.firmware_update_text_about));

        SettingsDiagnostics diagnostics = diagnostics(about);
        assertEquals("ABC123", text(diagnostics, R.id.diagnostics_serial_number));
        assertEquals("1080p 30fps", text(diagnostics, R.id.diagnostics_video_reso));
        diagnostics.findViewById(R.id.diagnostics_send_report).performClick();
        // The report id shows once the server answers; in a fresh folder the first report gets id
        // 1 and is saved as report-1.txt.
        await(() -> !text(diagnostics, R.id.reportId).isEmpty());
        assertEquals("1", text(diagnostics, R.id.reportId));
        String report = new String(Files.readAllBytes(folder.getRoot().toPath().resolve("report-1.txt")), StandardCharsets.UTF_8);
        assertTrue(report, report.contains("Serial number: ABC123"));
        // The report must hold both the readable serial line and the key-value block with platform
        // and serial-number.
        assertTrue(report, report.contains("\nplatform: Android\nserial-number: ABC123\n"));
    }

    @Test
    public void theCamerasOwnFirmwareShowsNoNoticeAndWithoutTheSiteTheReportEndsAtNoInternet() throws IOException {
        // The site offers the camera's own 1.05, so no update notice may appear; the test waits
        // for the DSP warning icon to show before it asserts that the notice is gone.
        latest("1.05", "1.02");
        SettingAboutActivity about = about();
        await(() -> about.findViewById(R.id.warning_icon_dsp).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, about.findViewById(R.id.firmware_update_layout_about).getVisibility());

        SettingsDiagnostics diagnostics = diagnostics(about);
        // The server is stopped after diagnostics has opened, so only the report send finds no
        // server, and it must end at the no-internet toast.
        site.stop();
        diagnostics.findViewById(R.id.diagnostics_send_report).performClick();
        await(() -> diagnostics.getString(R.string.diagnostics_send_report_no_internet).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Diagnostics opened while the camera is away show it after a refresh, and stop listening once left. */
    @Test
    public void diagnosticsOpenedWithoutTheCameraShowItOnRefresh() {
        FakeCamera camera = ConnectedCamera.connect(BluetoothDeviceType.Fly12CE, "FLY12CE-1234");
        // Drops the link and waits for BluetoothMain to see the drop, so diagnostics opens with no
        // camera.
        camera.dropLink();
        await(() -> !ConnectedCamera.main().isBluetoothConnected());
        ActivityController<SettingsDiagnostics> screen = Robolectric.buildActivity(SettingsDiagnostics.class).setup();
        SettingsDiagnostics diagnostics = screen.get();
        // Reconnects while the screen is open; the test relies on the refresh click to fill in the
        // resolution.
        ConnectedCamera.main().connectBluetooth(camera.address, BluetoothDeviceType.Fly12CE);
        await(() -> ConnectedCamera.main().isBluetoothConnected());
        diagnostics.findViewById(R.id.diagnostics_refresh).performClick();
        await(() -> !text(diagnostics, R.id.diagnostics_video_reso).isEmpty());
        assertEquals("1080p 30fps", text(diagnostics, R.id.diagnostics_video_reso));

        // Pausing the screen must unregister exactly one broadcast receiver.
        int receivers = shadowOf(app).getRegisteredReceivers().size();
        screen.pause();
        assertEquals(receivers - 1, shadowOf(app).getRegisteredReceivers().size());
    }
}
