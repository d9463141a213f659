/*
 * Exercises the camera-settings hub and its video, light, sound and name screens against a
 * FakeCamera connected through ConnectedCamera. Each test connects first, then opens screens,
 * clicks rows and waits with await until the camera's command log or the UI shows the expected
 * result, because the link runs on real timers. nextStarted and openHub follow the route a user
 * takes, from the side menu to the hub to a sub-screen, by catching each started Intent and
 * building the next activity from it. tearDown forgets the camera, so the BluetoothMain singleton
 * and the device model do not carry into the next test.
 */
package com.callelia.cycliqplus2.ui.settings;

import static com.callelia.cycliqplus2.ui.settings.ConnectedCamera.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

/** J10, J5, J6, J7, J9: the camera-settings hub and its video, light, sound and name screens. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Clears the static device model and the BluetoothMain singleton that connect set.
        ConnectedCamera.forget();
    }

    private Intent nextStarted(Class<?> expected) {
        // Peeks first so that waiting does not consume the Intent; the get below then takes it off
        // the queue.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The settings hub as the device-settings row of the side menu's settings opens it. */
    private SettingsActivity openHub(FakeCamera camera) {
        // Stored before the menu is built, so here the device-settings row is VISIBLE, unlike the
        // camera-less hub in AppPreferencesTest.
        new SharedPrefUtility(app).setShowDeviceSettings(true);
        SideMenuSettingsActivity menu = Robolectric.buildActivity(SideMenuSettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.device_settings).getVisibility());
        // Waits for the SYNC status request, then drains the looper so the screens hold the
        // camera's settings before the row is clicked.
        await(() -> camera.commands().contains("SYNC"));
        shadowOf(Looper.getMainLooper()).idle();
        menu.findViewById(R.id.device_settings).performClick();
        return Robolectric.buildActivity(SettingsActivity.class, nextStarted(SettingsActivity.class)).setup().get();
    }

    /** The option row whose check mark shows. */
    static int checkedRow(ViewGroup list) {
        // Stays -1 when no check mark shows; if several show, the last one wins.
        int checked = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.setting_option_check).getVisibility() == View.VISIBLE) {
                checked = i;
            }
        }
        return checked;
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void hubShowsTheCamerasSettingsAndRestoresTheDefaults() {
        FakeCamera camera = ConnectedCamera.connect(BluetoothDeviceType.Fly12CE, "FLY12CE-1234");
        SettingsActivity hub = openHub(camera);
        assertEquals("1080p 30fps", text(hub, R.id.setting_video));
        assertEquals("3 minutes, Level 1", text(hub, R.id.setting_sound));

        // The camera comes back from DFS at 1080p 60 fps with its beeps off.
        camera.syncStatus = ConnectedCamera.status(ConnectedCamera.USUAL.substring(0, 8) + "0001" + "0101" + "0001" + "0000"
                + ConnectedCamera.USUAL.substring(24));
        // The reset is confirmed after the camera's status is swapped: bits 8 to 23 change from
        // 0010 0101 0001 0011 to 0001 0101 0001 0000. Only the first and fourth groups differ, and
        // the hub must redraw both texts from the new SYNC answer.
        hub.findViewById(R.id.setting_reset_layout).performClick();
        confirm();
        // Waits for RECORD 0 in the log, then requires that the DFS reset command was sent as
        // well.
        await(() -> camera.commands().contains("RECORD 0"));
        assertTrue(camera.commands().contains("DFS"));
        assertEquals("1080p 60fps", text(hub, R.id.setting_video));
        assertEquals("OFF, Level 1", text(hub, R.id.setting_sound));
        // After the reset, the latest dialog carries the success message, not the confirmation
        // that was just clicked.
        assertEquals(app.getString(R.string.reset_dialog_success),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void videoResolutionChosenOnTheVideoScreenIsSentToTheCamera() {
        FakeCamera camera = ConnectedCamera.connect(BluetoothDeviceType.Fly12CE, "FLY12CE-1234");
        SettingsActivity hub = openHub(camera);
        hub.findViewById(R.id.setting_video_layout).performClick();
        SettingVideoActivity video = Robolectric.buildActivity(SettingVideoActivity.class, nextStarted(SettingVideoActivity.class))
                .setup().get();
        ViewGroup resolutions = video.findViewById(R.id.setting_video_list_layout);
        // With the USUAL status, row 1 is checked; clicking row 2 must send RES 2 and, once the
        // looper redraws, move the check mark to row 2.
        assertEquals(1, checkedRow(resolutions));
        resolutions.getChildAt(2).performClick();
        await(() -> camera.commands().contains("RES 2"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, checkedRow(video.findViewById(R.id.setting_video_list_layout)));
    }

    @Test
    public void lightModeSwitchedOnIsWrittenAsTheCamerasPattern() {
        FakeCamera camera = ConnectedCamera.connect(BluetoothDeviceType.Fly12CE, "FLY12CE-1234");
        SettingsActivity hub = openHub(camera);
        // With the USUAL status, the hub's light row reads a count of 2 followed by the modes
        // string.
        assertEquals("2 " + app.getString(R.string.modes), text(hub, R.id.setting_light));
        hub.findViewById(R.id.setting_light_layout).performClick();
        SettingLightActivity light = Robolectric.buildActivity(SettingLightActivity.class, nextStarted(SettingLightActivity.class))
                .setup().get();
        // Choosing constant low must reach the camera as this exact LFS pattern string.
        light.findViewById(R.id.constant_low).performClick();
        await(() -> camera.commands().contains("LFS DSSSDDDDDDD"));
        assertTrue(camera.commands().contains("LFS DSSSDDDDDDD"));
    }

    @Test
    public void beepIntervalAndVolumeChosenOnTheSoundScreenAreSent() {
        FakeCamera camera = ConnectedCamera.connect(BluetoothDeviceType.Fly12CE, "FLY12CE-1234");
        SettingsActivity hub = openHub(camera);
        hub.findViewById(R.id.setting_sound_layout).performClick();
        SettingSoundActivity sound = Robolectric.buildActivity(SettingSoundActivity.class, nextStarted(SettingSoundActivity.class))
                .setup().get();
        ViewGroup beeps = sound.findViewById(R.id.setting_sound_beep_list_layout);
        assertEquals(1, checkedRow(beeps));
        beeps.getChildAt(2).performClick();
        // Waits on the log's size rather than its content: each click must add a command after
        // those the connection and hub already logged, and this must happen before the next click.
        await(() -> camera.commands().size() > 2);
        ((ViewGroup) sound.findViewById(R.id.setting_sound_volume_list_layout)).getChildAt(2).performClick();
        await(() -> camera.commands().size() > 3);
        // Beep row 2 goes out as RAI 05 and volume row 2 as SVL 2; the toast confirms the update.
        assertTrue(camera.commands().contains("RAI 05"));
        assertTrue(camera.commands().contains("SVL 2"));
        assertEquals(2, checkedRow(sound.findViewById(R.id.setting_sound_beep_list_layout)));
        assertEquals(app.getString(R.string.sound_setting_updated), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renamedCameraGetsItsNewNameAndTheHubCloses() {
        FakeCamera camera = ConnectedCamera.connect(BluetoothDeviceType.Fly12CE, "FLY12CE-1234");
        new SharedPrefUtility(app).setFLY12LatestVersion(true);
        SettingsActivity hub = openHub(camera);
        hub.findViewById(R.id.setting_name_layout).performClick();
        Intent intent = nextStarted(SettingSSIDActivity.class);
        // The hub opens the rename screen with this extra set to true; the blank-name test sets it
        // by hand.
        assertTrue(intent.getBooleanExtra("fromSSIDName", false));
        SettingSSIDActivity rename = Robolectric.buildActivity(SettingSSIDActivity.class, intent).setup().get();
        // Waits until the screen has asked the camera for its name, so the typed name is set after
        // that read.
        await(() -> camera.commands().contains("NAME"));
        ((TextView) rename.findViewById(R.id.ssid)).setText("MYCAM");
        // Triggers the toolbar's save item directly by its id.
        rename.toolbar.getMenu().performIdentifierAction(R.id.setting_save, 0);
        // Waits for the screen to finish itself; by then the NAME command, the stored paired name
        // and RESULT_OK must all be in place.
        await(rename::isFinishing);
        assertTrue(camera.commands().contains("NAME MYCAM"));
        assertEquals("MYCAM", new SharedPrefUtility(app).getPairedBTDeviceName());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(rename).getResultCode());
    }

    @Test
    public void hdrCannotBeChosenWhileEisIsOnAndABlankNameIsRefused() {
        FakeCamera camera = ConnectedCamera.connect(BluetoothDeviceType.Fly12CE, "FLY12CE-1234");
        // Sets status bit 4 to 1, which status places in byte 1 under mask 0x80 >> 4 = 0x08; with
        // that bit on, the HDR row must be refused.
        camera.syncStatus = ConnectedCamera.status(ConnectedCamera.USUAL.substring(0, 4) + "1" + ConnectedCamera.USUAL.substring(5));
        // The hub is built directly, only to trigger SYNC, so the later screens read this status.
        Robolectric.buildActivity(SettingsActivity.class).setup();
        await(() -> camera.commands().contains("SYNC"));

        SettingVideoActivity video = Robolectric.buildActivity(SettingVideoActivity.class).setup().get();
        ((ViewGroup) video.findViewById(R.id.setting_video_list_layout)).getChildAt(3).performClick();
        assertEquals(app.getString(R.string.cant_select_hdr), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        SettingSSIDActivity rename = Robolectric.buildActivity(SettingSSIDActivity.class,
                new Intent(app, SettingSSIDActivity.class).putExtra("fromSSIDName", true)).setup().get();
        await(() -> camera.commands().contains("NAME"));
        TextView name = rename.findViewById(R.id.ssid);
        // A name made only of spaces counts as blank and must be refused with the name_empty
        // error.
        name.setText("   ");
        rename.toolbar.getMenu().performIdentifierAction(R.id.setting_save, 0);
        // Six seconds of looper time let any delayed send run before the log is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(app.getString(R.string.name_empty), String.valueOf(((android.widget.EditText) name).getError()));
        // The whole log must equal these three entries, so neither the refused HDR choice nor the
        // blank save added a command.
        assertEquals("[A, SYNC, NAME]", camera.commands().toString());
    }
}
