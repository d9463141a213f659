/*
 * Runs the dashboard against a FakeCamera whose recorded commands and value map the tests read and
 * set. Each test opens the activity with the same JSON device model the scanning screen passes,
 * then waits in real time for the app's timer threads. waitFor advances the main looper by 100 ms
 * and sleeps 20 ms in turn for up to 20 s, and most assertions follow such a wait rather than a
 * single idle. Follow-up screens are built from the started intents, and their results are handed
 * back by hand in the order the system would deliver them.
 */
package com.callelia.cycliqplus2.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.TestNetwork;
import com.callelia.cycliqplus2.data.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.ui.notification.NotificationService;
import com.callelia.cycliqplus2.ui.scanning.ScanningActivity;
import com.callelia.cycliqplus2.ui.settings.SettingAboutActivity;
import com.callelia.cycliqplus2.ui.settings.SettingSSIDActivity;
import com.callelia.cycliqplus2.ui.settings.SettingsActivity;
import com.callelia.cycliqsdk.bluetooth.FakeCamera;
import com.callelia.cycliqsdk.models.BluetoothDeviceModel;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J2-J4: the dashboard connects to the chosen camera over BLE, shows it, controls it, disconnects. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    private FakeCamera camera;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestNetwork.notOnACamerasWifi();
        // Bluetooth, location and notification permissions are granted up front, so connecting is
        // not held up by a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        // The adapter reports Bluetooth as on before the dashboard starts.
        shadowOf(FakeCamera.adapter()).setEnabled(true);
        // The default camera; tests needing another model replace this field before calling
        // connected(), because open() reads it.
        camera = new FakeCamera("AA:BB:CC:DD:EE:02", "Fly12CE-0002", BluetoothDeviceType.Fly12CE);
    }

    /** Started as ScanningActivity starts it, for the camera the user tapped. */
    private ActivityController<MainActivity> open() {
        // The model as a scan would report it: the camera's device and type, signal strength -50
        // and Detected status.
        BluetoothDeviceModel model = new BluetoothDeviceModel(camera.device(), camera.type, -50,
                BluetoothDeviceModel.BluetoothStatus.Detected);
        Intent intent = new Intent(app, MainActivity.class).putExtra("bluetooth_device_model", new Gson().toJson(model));
        return Robolectric.buildActivity(MainActivity.class, intent).create().start().resume().visible();
    }

    /** The app wakes the camera and paces commands on timer threads, so this waits in real time. */
    private static void waitFor(BooleanSupplier condition) {
        // Reaching the 20 s limit does not fail by itself; the caller's next assertion reports the
        // missing state.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs whatever the final step posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The dashboard after its first load from the camera. */
    private MainActivity connected() {
        controller = open();
        MainActivity activity = controller.get();
        // The battery text reaching 75% is the sign that the first load from the camera has
        // finished.
        waitFor(() -> text(activity, R.id.main_battery_percentage_text).equals("75%"));
        return activity;
    }

    /** The main looper runs on for a while (its clock ahead), so any reply timeout falls due. */
    private static void runOn() {
        // About 3 s of wall time, during which the looper clock is moved on by 100 ms per 20 ms
        // sleep, far ahead of real time.
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The screen that the activity started, made as the system would. */
    private static <T extends android.app.Activity> T started(android.app.Activity from, Class<T> type) {
        // A one-slot array carries the intent out of the lambda, which can only capture
        // effectively final locals.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).peekNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private boolean broadcastSent(String action) {
        // Searches every broadcast the application has sent so far, not only the latest.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** Leaves the camera disconnected, so the next test's dashboard connects anew. */
    @After
    public void tearDown() {
        // Skipped when the test already caused a disconnect; otherwise Back takes the camera down
        // and the wait lasts until the disconnect broadcast is sent.
        if (controller != null && !broadcastSent("camera_disconnected")) {
            controller.get().onBackPressed();
            waitFor(() -> broadcastSent("camera_disconnected"));
        }
    }

    @Test
    public void dashboardShowsTheCameraAndBackPowersItOffAndReturnsToScanning() {
        MainActivity activity = connected();
        assertEquals("75%", text(activity, R.id.main_battery_percentage_text));
        assertEquals("10% locked", text(activity, R.id.main_sd_percentage_text));
        // Connecting stores the camera's address as the paired device.
        assertEquals("AA:BB:CC:DD:EE:02", new SharedPrefUtility(app).getPairedBTDeviceAddress());

        activity.onBackPressed();
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started screen is read
        // once.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // Back sends POWEROFF to the camera before returning to scanning.
        assertTrue(camera.commands().contains("POWEROFF"));
        assertEquals(ScanningActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void recordAndAlarmButtonsCommandTheCamera() {
        MainActivity activity = connected();
        // The tap reads the alarm state and sends RECORD 1, each in turn; no refresh is waited for.
        activity.findViewById(R.id.main_record_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.commands().contains("RECORD 1"));
        // The label and the toast change right after the idle, without a refresh from the camera.
        assertEquals("Recording", text(activity, R.id.main_record_text));
        assertEquals("Recording started.", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.main_record_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.commands().contains("RECORD 0"));
        assertEquals("Not recording", text(activity, R.id.main_record_text));

        activity.findViewById(R.id.main_alarm_container).performClick();
        waitFor(() -> text(activity, R.id.main_alarm_text).equals("Alarm on"));
        assertEquals("Alarm on", text(activity, R.id.main_alarm_text));
        // The alarm tap writes 1 to the camera's cfg value.
        assertEquals("1", camera.values.get("cfg"));
    }

    @Test
    public void connectedCameraGetsTheOngoingNotificationAndAnAlarmAlert() {
        MainActivity activity = connected();
        Intent start = null;
        // Drains every started service intent and keeps the last one that starts the foreground
        // service.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (NotificationService.ACTION_START_FOREGROUND_SERVICE.equals(intent.getAction())) {
                start = intent;
            }
        }
        // Robolectric does not run started services, so the service is built from that intent by
        // hand; its notification is read under id 1.
        Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1);
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        assertTrue(shadowOf(notification).getBigText().toString().contains("Fly12CE-0002"));

        // The camera pushes an alarm notice on its own, and the dashboard must show the alarm
        // dialog.
        camera.notify("ALM");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.bike_alarm),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void fly6Gen3LoadReadsVersionsAndSerialOnceAndAboutShowsThem() {
        camera = new FakeCamera("AA:BB:CC:DD:EE:03", "FLY6GEN3-0003", BluetoothDeviceType.Fly6GEN3);
        camera.values.put("FWV", "v1.0.7");
        // The BLE version reply carries a leading v, which the about screen drops, as it does for
        // the firmware value.
        camera.answer("get ver", "VER v2.0.1");
        MainActivity activity = connected();
        waitFor(() -> camera.commands().contains("SNO"));
        // runOn lets any reply timeout fall due, so a retried query would show up as a second FWV,
        // get ver or SNO.
        runOn();
        assertEquals(1, Collections.frequency(camera.commands(), "FWV"));
        assertEquals(1, Collections.frequency(camera.commands(), "get ver"));
        assertEquals(1, Collections.frequency(camera.commands(), "SNO"));

        activity.findViewById(R.id.main_settings_container).performClick();
        SettingsActivity hub = started(activity, SettingsActivity.class);
        hub.findViewById(R.id.setting_about_layout).performClick();
        SettingAboutActivity about = started(hub, SettingAboutActivity.class);
        // The about screen loads its values after it opens, so the wait lasts until the serial
        // appears.
        waitFor(() -> !text(about, R.id.about_serialNo).isEmpty());
        assertEquals("1.0.7", text(about, R.id.about_firmwareVersion));
        assertEquals("2.0.1", text(about, R.id.about_bleVersion));
        assertEquals("ABC123", text(about, R.id.about_serialNo));
    }

    @Test
    public void fly6CeShowsItsIdleStateAfterTheLoadAndARecordTapStartsRecordingAtOnce() {
        camera = new FakeCamera("AA:BB:CC:DD:EE:04", "FLY6CE-0004", BluetoothDeviceType.Fly6CE);
        MainActivity activity = connected();
        // The extra idle lets the idle state from the load reach the record label.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Not recording", text(activity, R.id.main_record_text));

        activity.findViewById(R.id.main_record_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.commands().contains("RECORD 1"));
        assertEquals("Recording", text(activity, R.id.main_record_text));
    }

    @Test
    public void renamedCameraIsPoweredOffAndTheLauncherShows() {
        MainActivity activity = connected();
        new SharedPrefUtility(app).setFLY12LatestVersion(true);
        activity.findViewById(R.id.main_settings_container).performClick();
        // The dashboard is paused and stopped, as it would be once settings covers it.
        controller.pause().stop();
        SettingsActivity hub = started(activity, SettingsActivity.class);
        hub.findViewById(R.id.setting_name_layout).performClick();
        SettingSSIDActivity rename = started(hub, SettingSSIDActivity.class);
        // The rename screen first reads the current name from the camera with NAME.
        waitFor(() -> camera.commands().contains("NAME"));
        ((TextView) rename.findViewById(R.id.ssid)).setText("MYCAM");
        // Saving goes through the toolbar menu item rather than a button.
        rename.toolbar.getMenu().performIdentifierAction(R.id.setting_save, 0);
        waitFor(rename::isFinishing);
        // Hands the rename result to the settings hub, which then finishes with its own result.
        shadowOf(hub).receiveResult(new Intent(hub, SettingSSIDActivity.class),
                shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        waitFor(hub::isFinishing);
        // Back on the dashboard as the system returns there: restarted, the result, resumed.
        controller.restart();
        shadowOf(activity).receiveResult(new Intent(activity, SettingsActivity.class),
                shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        controller.resume();

        Intent[] next = new Intent[1];
        // The result makes the dashboard power the camera off and start the scanning screen.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertTrue(camera.commands().contains("POWEROFF"));
        assertEquals(ScanningActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
