/*
 * Shows a notification-settings screen with four switches, each seeded from SharedPrefUtility when
 * the screen is created and logging a side_menu analytics event whenever its state changes. Only
 * changes made while the switch view reports being pressed are written back to preferences, so
 * programmatic setChecked calls do not persist. Switching the connected-device option off also
 * looks for a running NotificationService and asks it to stop through a foreground-service intent.
 * The screen installs a process-wide uncaught-exception handler that keeps looper threads alive
 * after an AndroidRuntimeException and passes every other throwable to the handler that was in
 * place before.
 */
package com.callelia.cycliqplus2.ui.settings;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.AndroidRuntimeException;
import android.view.WindowManager;

import androidx.databinding.DataBindingUtil;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.databinding.SettingsNotificationBinding;
import com.callelia.cycliqplus2.firebase.FirebaseUtility;
import com.callelia.cycliqplus2.ui.bases.BaseActivity;
import com.callelia.cycliqplus2.ui.notification.NotificationService;

import timber.log.Timber;

public class SettingsNotification extends BaseActivity {

    /**
     * Layout binding set in onCreate; every switch access in switchListener goes through it, so
     * initialize must run after setContentView.
     */
    SettingsNotificationBinding settingsNotificationBinding;
    SharedPrefUtility sharedPrefUtility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingsNotificationBinding = DataBindingUtil.setContentView(this, R.layout.settings_notification);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Installed before initialize so exceptions raised while the switches are being set up
        // already go through the replacement handler.
        setOnErrorFailedExceptionHandler();
        initialize();

    }

    private void initialize() {
        initToolbar(false, getString(R.string.notifications), R.drawable.ico_back);
        sharedPrefUtility = new SharedPrefUtility(this);
        switchListener();
    }

    private void switchListener() {
        // Each switch gets its stored value before its listener is attached, so this initial
        // setChecked does not fire the listener, log an event or stop the service.
        settingsNotificationBinding.connectedDeviceSwitch.setChecked(sharedPrefUtility.isConnectedDeviceNotificationOn());
        settingsNotificationBinding.connectedDeviceSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The event is logged on every change, pressed or not; only the preference write below
            // is limited to user touches.
            FirebaseUtility.getInstance(this).logAndroidEvent("side_menu", FirebaseUtility.SettingsNotification.ConnectedDevice.name());
            // isPressed is true only while the user is touching the switch, so changes made in
            // code update the UI without overwriting the stored preference.
            if (buttonView.isPressed()) {
                sharedPrefUtility.setIsConnectedDeviceNotificationOn(isChecked);
            }
            // Turning the switch off stops the notification service if it is running
            if (!isChecked) {
                stopServiceIfRunning(NotificationService.class);
            }
        });
        settingsNotificationBinding.homeSafeSwitch.setChecked(sharedPrefUtility.isHomeSafeNotifOn());
        settingsNotificationBinding.homeSafeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            FirebaseUtility.getInstance(this).logAndroidEvent("side_menu", FirebaseUtility.SettingsNotification.HomeSafe.name());
            if (buttonView.isPressed()) {
                sharedPrefUtility.setIsHomeSafeNotifOn(isChecked);
            }
        });

        settingsNotificationBinding.lockedFileSwitch.setChecked(sharedPrefUtility.isLockedFilesNotifEnabled());
        settingsNotificationBinding.lockedFileSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            FirebaseUtility.getInstance(this).logAndroidEvent("side_menu", FirebaseUtility.SettingsNotification.LockedFilesWarning.name());
            if (buttonView.isPressed()) {
                sharedPrefUtility.setLockedFilesNotif(isChecked);
            }
        });

        settingsNotificationBinding.lowPowerSwitch.setChecked(sharedPrefUtility.isLowPowerWarningEnabled());
        settingsNotificationBinding.lowPowerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            FirebaseUtility.getInstance(this).logAndroidEvent("side_menu", FirebaseUtility.SettingsNotification.LowPowerWarning.name());
            if (buttonView.isPressed()) {
                sharedPrefUtility.setLowPowerWarningEnabled(isChecked);
            }
        });
    }

    /**
     * Sends ACTION_STOP_FOREGROUND_SERVICE to NotificationService when a
     * running instance matching serviceClass is found. It returns true in that case and false
     * otherwise.
     */
    private boolean stopServiceIfRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE removes the cap on how many running services are returned; matching is
        // by fully qualified class name, so serviceClass must be the service's exact class.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {


                // The intent always targets NotificationService whatever serviceClass was passed;
                // the only caller passes that same class.
                Intent notificationService = new Intent(this, NotificationService.class);
                notificationService.setAction("ACTION_STOP_FOREGROUND_SERVICE");
                // startForegroundService exists only from API 26, so on older releases no intent
                // is sent, yet a match still returns true.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    Timber.i("Running SDK 26+/Android 8+ code...");
                    startForegroundService(notificationService);
                }

                return true;
            }
        }
        return false;
    }

    private void setOnErrorFailedExceptionHandler() {
        // The previous default handler is captured so it can be chained to; if none was set,
        // non-matching throwables are dropped here.
        final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            // Looper.myLooper() is the looper of the thread running this handler, which is the
            // thread that threw; threads without a message loop fall through to the old handler.
            if (throwable instanceof AndroidRuntimeException && Looper.myLooper() != null) {
                Timber.e("DefaultUncaughtExceptionHandler %s", throwable.getLocalizedMessage());
                // An AndroidRuntimeException on a thread with a message loop is logged and the
                // crashing thread re-enters its loop instead of going to the previous handler.
                Looper.loop();
            } else {
                if (oldHandler != null) {
                    oldHandler.uncaughtException(thread, throwable);
                }
            }
        });
    }
}
