/*
 * Drives the app's own settings screens under Robolectric with no camera connected, then checks
 * what SharedPrefUtility reads back. Each flow clicks a row on SideMenuSettingsActivity, takes the
 * Intent that the click started from the shadow application, builds the target screen from that
 * Intent and taps its controls. One test seeds the activity manager's running-service list with
 * NotificationService, so switching its notification off yields a stop request. Another swaps the
 * JVM-wide default uncaught-exception handler and restores it in finally, so later tests see the
 * original.
 */
package com.callelia.cycliqplus2.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.AndroidRuntimeException;
import android.view.View;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.ui.notification.NotificationService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J13: the app's own preferences, reached from the side menu's settings hub without a camera. */
@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    /**
     * Shared by the preference reads and by the shadow lookups of started activities and services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A finger tap: the view is pressed while its click runs, as the switches' listeners require. */
    static void tap(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    /**
     * Advances the main looper by 300 ms so that a start posted after the click has run, then
     * consumes the next started Intent; if nothing started it returns null, and the caller then
     * fails at getComponent.
     */
    private static Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void generalSettingsFromTheHubStoreTheUsersChoices() {
        SideMenuSettingsActivity hub = Robolectric.buildActivity(SideMenuSettingsActivity.class).setup().get();
        // No camera: the device-settings row is not offered.
        assertEquals(View.GONE, hub.findViewById(R.id.device_settings).getVisibility());
        hub.findViewById(R.id.general_settings).performClick();
        Intent intent = nextStarted();
        assertEquals(GeneralSettingsActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the captured Intent, so the screen receives exactly the extras the hub sent.
        GeneralSettingsActivity general = Robolectric.buildActivity(GeneralSettingsActivity.class, intent).setup().get();
        // One tap each must leave the auto-disconnect and tooltip preferences false, while
        // recording control, which is left untouched, must still read true.
        tap(general.findViewById(R.id.auto_disconnect_switch));
        tap(general.findViewById(R.id.tooltip_switch));
        general.findViewById(R.id.timer_thirty_secs).performClick();

        SharedPrefUtility prefs = new SharedPrefUtility(app);
        assertFalse(prefs.isAutoDisconnectControlOn());
        assertFalse(prefs.isTooltipON());
        assertTrue(prefs.isRecordingControlON());
        // The thirty-seconds choice is stored in milliseconds: 30 s × 1000 = 30000.
        assertEquals(30000, prefs.getRefreshTimer());
    }

    @Test
    public void autoRefreshOffLocksTheTimerChoiceAndItIsKeptForTheNextVisit() {
        GeneralSettingsActivity general = Robolectric.buildActivity(GeneralSettingsActivity.class).setup().get();
        // Turning auto-refresh off must both store false and make the timer choices unclickable
        // straight away.
        tap(general.findViewById(R.id.auto_refresh_switch));
        assertFalse(new SharedPrefUtility(app).isAutoRefreshEnabled());
        assertFalse(general.findViewById(R.id.timer_thirty_secs).isClickable());

        // A second instance rebuilds its state from the stored preferences, so the switch, the
        // locked timers and the checked timer all come from storage.
        GeneralSettingsActivity again = Robolectric.buildActivity(GeneralSettingsActivity.class).setup().get();
        assertFalse(((android.widget.CompoundButton) again.findViewById(R.id.auto_refresh_switch)).isChecked());
        assertFalse(again.findViewById(R.id.timer_one_min).isClickable());
        // The stored default (one minute) is the checked choice.
        assertEquals(R.id.timer_one_min, ((android.widget.RadioGroup) again.findViewById(R.id.refresh_timer_group)).getCheckedRadioButtonId());
    }

    @Test
    public void connectedDeviceNotificationOffStopsTheRunningService() {
        // Makes the activity manager report NotificationService as running, so the screen takes
        // the path that stops it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, NotificationService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        SideMenuSettingsActivity hub = Robolectric.buildActivity(SideMenuSettingsActivity.class).setup().get();
        hub.findViewById(R.id.notification).performClick();
        Intent intent = nextStarted();
        assertEquals(SettingsNotification.class.getName(), intent.getComponent().getClassName());
        SettingsNotification screen = Robolectric.buildActivity(SettingsNotification.class, intent).setup().get();

        tap(screen.findViewById(R.id.connected_device_switch));
        assertFalse(new SharedPrefUtility(app).isConnectedDeviceNotificationOn());
        // The stop is a service start carrying ACTION_STOP_FOREGROUND_SERVICE, so it is read from
        // the started-services queue.
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), stop.getComponent().getClassName());
        assertEquals(NotificationService.ACTION_STOP_FOREGROUND_SERVICE, stop.getAction());
    }

    /** The notification screen's crash handler passes an Android error on a thread without a loop to the previous handler. */
    @Test
    public void anAndroidErrorOffTheLoopStillReachesThePreviousHandler() throws InterruptedException {
        // Kept so that the finally block can put the JVM-wide handler back; if left swapped, the
        // handler would swallow uncaught errors in later tests.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> passedOn.add(throwable));
        try {
            // The screen is built after the recording handler is installed, so the recording
            // handler is the previous one that the screen passes errors to.
            Robolectric.buildActivity(SettingsNotification.class).setup();
            Thread worker = new Thread(() -> {
                throw new AndroidRuntimeException("off the loop");
            });
            worker.start();
            // Joining makes the handler's call finish before the count is checked; exactly one
            // throwable must arrive.
            worker.join();
            assertEquals(1, passedOn.size());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
