/*
 * Builds the settings side menu, showing the Strava entry only in developer mode and the
 * device-settings entry only when device settings are enabled in preferences or a camera Wi-Fi
 * link is up. When device settings are shown, it resolves the Bluetooth device model, obtains a
 * BluetoothMain for its type and, after 500 ms, asks the device for info sync or, for Fly12,
 * studio mode. Replies come back through the CommandListener callbacks, which set isInfoSyncDone.
 * A tap on device settings then either stops recording first, opens SettingsActivity directly, or
 * repeats the request when no reply has come yet. Other entries open their screens after a 200 ms
 * delay.
 */
package com.callelia.cycliqplus2.ui.settings;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.databinding.SidemenuSettingsBinding;
import com.callelia.cycliqplus2.fly12wifi.CameraCtrl;
import com.callelia.cycliqplus2.fly12wifi.WifiMain;
import com.callelia.cycliqplus2.ui.application.MainApplication;
import com.callelia.cycliqplus2.ui.bases.BaseActivity;
import com.callelia.cycliqplus2.ui.strava.StravaSettingsActivity;
import com.callelia.cycliqplus2.utils.ActivityUtils;
import com.callelia.cycliqsdk.bluetooth.BluetoothMain;
import com.callelia.cycliqsdk.models.BluetoothDeviceModel;
import com.callelia.cycliqsdk.models.SettingsData;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;
import com.callelia.cycliqsdk.utilities.CommandListener;
import com.callelia.cycliqsdk.utilities.CommandType;
import com.google.gson.Gson;

import timber.log.Timber;

public class SideMenuSettingsActivity extends BaseActivity implements CommandListener {
    SharedPrefUtility sharedPrefUtility;
    /**
     * Set by command callbacks on a sync or studio-mode reply and cleared by each device_settings
     * tap that consumes it, so each entry into SettingsActivity through that path needs a fresh
     * reply.
     */
    private boolean isInfoSyncDone = false;
    /**
     * Taken from the device model in isConnectedToDevice and stays null when device settings are
     * not shown.
     */
    private BluetoothDeviceType deviceType;
    private BluetoothMain bluetoothMain;
    private SettingsData settingsData;
    private WifiMain wifiMain;

    private static final String TAG = "SideMenuSettingsActivity";
    SidemenuSettingsBinding sidemenuSettingsBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sidemenuSettingsBinding = DataBindingUtil.setContentView(this, R.layout.sidemenu_settings);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initialize();
    }

    private void initialize() {
        initToolbar(false, getString(R.string.settings), R.drawable.ico_back);
        sharedPrefUtility = new SharedPrefUtility(this);
        if (sharedPrefUtility.isDevelopersModeOn()) {
            sidemenuSettingsBinding.strava.setVisibility(View.VISIBLE);
        } else {
            sidemenuSettingsBinding.strava.setVisibility(View.GONE);
        }
        wifiMain = WifiMain.getInstance();
        isConnectedToDevice();
    }


    private void isConnectedToDevice() {
        if (sharedPrefUtility.isShowDeviceSettings() || CameraCtrl.isConnected()) {
            BluetoothDeviceModel deviceModel;
            // The in-memory model held by MainApplication is preferred; the copy stored as JSON in
            // preferences is the fallback and is parsed with Gson.
            if (MainApplication.bluetoothDeviceModel != null) {
                deviceModel = MainApplication.bluetoothDeviceModel;
            } else {
                String json = sharedPrefUtility.getBluetoothDeviceModel();
                deviceModel = new Gson().fromJson(json, BluetoothDeviceModel.class);
            }
            sidemenuSettingsBinding.deviceSettings.setVisibility(View.VISIBLE);

            deviceType = deviceModel.getBluetoothDeviceType();

            bluetoothMain = BluetoothMain.getInstance(MainApplication.getAppContext(), deviceType);
            // settingsData stays null if Bluetooth is not connected at this point. The
            // device_settings click then fetches it once a sync reply has arrived.
            if (bluetoothMain.isBluetoothConnected()) {
                settingsData = bluetoothMain.getSettingsData();
            }
            Timber.i("DeviceType %s", deviceType);
            // The request is sent 500 ms later through a handler on the thread running onCreate;
            // Fly12 devices are asked for studio mode, every other type for info sync, and either
            // reply marks the sync done.
            new Handler().postDelayed(() -> {

                if (deviceType != BluetoothDeviceType.Fly12) {
                    infoSync();
                } else {
                    getStudioMode();
                }
            },500);

        }
    }

    public void onSidemenuSettingsClicked(View view) {
        Handler handler = new Handler();
        switch (view.getId()) {

            case R.id.device_settings:
                try {
                    // Example: after an INFO_SYNC reply the first tap clears the flag and
                    // proceeds; a second tap before another reply falls to the else branch and
                    // re-sends the request instead of navigating.
                    if (isInfoSyncDone) {
                        isInfoSyncDone = false;
                        if (settingsData == null) {
                            settingsData = bluetoothMain.getSettingsData();
                        }
                        // If the camera is recording, a stop command is sent first and the
                        // RECORD_OFF reply opens SettingsActivity; otherwise SettingsActivity
                        // opens after 200 ms.
                        if (settingsData.getRecordingState()) {
                            setRecordingOff();
                        } else {
                            handler.postDelayed(() -> ActivityUtils.navigateToActivity(this, SettingsActivity.class), 200);
                        }
                    } else {
                        // A Fly12 connected over camera Wi-Fi can open settings without a
                        // Bluetooth sync reply.
                        if (CameraCtrl.isConnected() && deviceType == BluetoothDeviceType.Fly12) {
                            handler.postDelayed(() -> ActivityUtils.navigateToActivity(this, SettingsActivity.class), 200);

                        } else {
                            // Device info not synced yet: request it again
                            handler.postDelayed(() -> {
                                if (deviceType != BluetoothDeviceType.Fly12) {
                                    infoSync();
                                } else {
                                    getStudioMode();
                                }
                            },500);
                        }
                    }
                } catch (Exception e) {
                    // Exceptions thrown synchronously in this branch are logged and swallowed;
                    // those thrown inside the posted runnables run later and are not caught here.
                    Timber.e(e);
                }
                break;


            case R.id.strava:
                handler.postDelayed(() -> ActivityUtils.navigateToActivity(SideMenuSettingsActivity.this, StravaSettingsActivity.class), 200);
                break;
            case R.id.notification:
                handler.postDelayed(() -> ActivityUtils.navigateToActivity(SideMenuSettingsActivity.this, SettingsNotification.class), 200);
                break;

            case R.id.tramline:
                handler.postDelayed(() -> ActivityUtils.navigateToActivity(SideMenuSettingsActivity.this, SettingTramlineActivity.class), 200);
                break;
            case R.id.general_settings:
                handler.postDelayed(() -> ActivityUtils.navigateToActivity(SideMenuSettingsActivity.this, GeneralSettingsActivity.class), 200);
                break;
        }
    }


    private void infoSync() {
        // Each request helper sends only while Bluetooth is connected; otherwise nothing is sent,
        // no callback arrives, and isInfoSyncDone keeps its value.
        if (bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.infoSync(this);
        }
    }

    private void setRecordingOff() {
        if (bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.stopVideoRecording(this);
        }
    }

    private void getStudioMode() {
        if (bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.getStudioMode(this);
        }
    }

    @Override
    public void onCommandResult(CommandType command, String result) {
        Timber.tag(TAG).d("onCommandResult: %s ", result + " " + command);
        Handler handler = new Handler();
        switch (command) {
            case INFO_SYNC:
            case SET_DATE_TIME:
                // A SET_DATE_TIME reply counts as sync completion just like INFO_SYNC.
                isInfoSyncDone = true;
                Timber.tag(TAG).d("infoSync: %s ", result);
                break;
            case GET_STUDIO_MODE:
                isInfoSyncDone = true;
                Timber.tag(TAG).d("Studio Mode: %s ", result);
                break;
            case RECORD_OFF:
                // Second half of the recording-off path started by a device_settings tap: once the
                // camera confirms, the user is told and SettingsActivity opens.
                Toast.makeText(this, getString(R.string.toast_recording_stopped), Toast.LENGTH_LONG).show();
                handler.postDelayed(() -> ActivityUtils.navigateToActivity(SideMenuSettingsActivity.this, SettingsActivity.class), 200);
                break;
        }
    }

    @Override
    public void onCommandError(CommandType command) {
        switch (command) {
            // Failures of sync and recording-off commands show the same recording-failure toast
            // and leave isInfoSyncDone unchanged, so a tap after a failed sync retries the
            // request.
            case SET_DATE_TIME:
            case INFO_SYNC:
            case RECORD_OFF:
                Toast.makeText(this, getString(R.string.toast_turnoff_recording_fail), Toast.LENGTH_LONG).show();
                break;
            case GET_STUDIO_MODE:
                // A studio-mode error still marks sync done, so a Fly12 tap is not blocked by a
                // camera that cannot report studio mode.
                isInfoSyncDone = true;
                break;
        }
    }

    @Override
    public void onCommandNoResponse(CommandType command) {
        // Unanswered commands are handled the same way as errors in onCommandError.
        switch (command) {
            case INFO_SYNC:
            case RECORD_OFF:
            case SET_DATE_TIME:
                Toast.makeText(this, getString(R.string.toast_turnoff_recording_fail), Toast.LENGTH_LONG).show();
                break;
            case GET_STUDIO_MODE:
                isInfoSyncDone = true;
                break;
        }
    }
}
