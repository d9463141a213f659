/*
 * Shows a connected camera's name, firmware versions and serial number, with links to a
 * diagnostics screen and a quick-start web page. onCreate picks the device model and where
 * settings come from: Wi-Fi when CameraCtrl reports a connection, otherwise Bluetooth. It then
 * shows a progress dialog and starts a chain of requests with getName. Each reply reaches
 * onCommandResult, which fills one field and sends the next request in the order name, DSP
 * firmware, BLE firmware, serial number, and dismisses the dialog at the end. A VERSION_INFO reply
 * instead fills both versions and the serial number at once and ends the chain.
 */
package com.callelia.cycliqplus2.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.databinding.DataBindingUtil;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.databinding.ActivitySettingAboutBinding;
import com.callelia.cycliqplus2.firebase.FirebaseUtility;
import com.callelia.cycliqplus2.fly12wifi.CameraCtrl;
import com.callelia.cycliqplus2.fly12wifi.WifiMain;
import com.callelia.cycliqplus2.ui.application.MainApplication;
import com.callelia.cycliqplus2.ui.bases.BaseActivity;
import com.callelia.cycliqplus2.ui.custom.FirmwareUpdateNotification;
import com.callelia.cycliqplus2.utils.ActivityUtils;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.Utility;
import com.callelia.cycliqsdk.bluetooth.BluetoothMain;
import com.callelia.cycliqsdk.models.BluetoothDeviceModel;
import com.callelia.cycliqsdk.models.SettingsData;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;
import com.callelia.cycliqsdk.utilities.CommandListener;
import com.callelia.cycliqsdk.utilities.CommandType;
import com.google.gson.Gson;

import timber.log.Timber;

/**
 * Registers itself as the CommandListener for every request, so all replies from both transports
 * arrive in onCommandResult.
 */
public class SettingAboutActivity extends BaseActivity implements CommandListener {

    private final String TAG = SettingAboutActivity.class.getSimpleName();
    private ActivitySettingAboutBinding mBinding;
    private BluetoothMain bluetoothMain;
    /**
     * Taken from the device model in onCreate; it picks the version formatting, the update check
     * and the web page.
     */
    private BluetoothDeviceType deviceType;
    private WifiMain wifiMain;
    /**
     * Holds the values shown on screen; the reply handlers read from this object rather than from
     * the result string.
     */
    private SettingsData settingsData;
    private String deviceName;
    private SharedPrefUtility sharedPrefUtility;
    /**
     * Set when the user opens diagnostics, so onResume knows the screen is being returned to from
     * there.
     */
    private boolean landed = false;
    private BluetoothDeviceModel bluetoothDeviceModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_setting_about);
        getWindow()
                .addFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                );

        sharedPrefUtility = new SharedPrefUtility(this);

        // Uses the model held by MainApplication if there is one, and otherwise rebuilds it from
        // the JSON kept in shared preferences.
        if (MainApplication.bluetoothDeviceModel != null) {
            bluetoothDeviceModel = MainApplication.bluetoothDeviceModel;
        } else {
            String bluetoothData = sharedPrefUtility.getBluetoothDeviceModel();
            Gson gson = new Gson();
            bluetoothDeviceModel = gson.fromJson(bluetoothData, BluetoothDeviceModel.class);
        }

        //Initialize Bluetooth
        deviceType = bluetoothDeviceModel.getBluetoothDeviceType();
        bluetoothMain = BluetoothMain.getInstance(MainApplication.getAppContext(), deviceType);

        //Initialize Wi-Fi
        wifiMain = WifiMain.getInstance();

        // Wi-Fi takes priority; Bluetooth settings are read only when there is no Wi-Fi
        // connection.
        if (CameraCtrl.isConnected()) {
            //Retrieve settings data
            settingsData = wifiMain.getSettingsData();
        } else {
            if (bluetoothMain.isBluetoothConnected()) {
                settingsData = bluetoothMain.getSettingsData();
            }
        }
        initialize();

        // Stays up until the last reply of the chain dismisses it in GET_SERIAL_NUMBER or
        // VERSION_INFO.
        DialogUtils.showProgressDialog(SettingAboutActivity.this, getString(R.string.loading_settings), true);

        // Get device name
        this.getName();

    }

    private void initialize() {
            initToolbar(false, getString(R.string.settings_about_device), R.drawable.ico_back);
    }

    /**
     * Starts the request chain; if neither transport is connected nothing is sent and no reply
     * will come.
     */
    private void getName() {
        if (CameraCtrl.isConnected()) {
            wifiMain.getWiFiSSID_AndPassword(this);
        } else {
            if (bluetoothMain.isBluetoothConnected()) {
                bluetoothMain.getWiFiSSID_AndPassword(this);
            }
        }
    }

    /**
     * Over Wi-Fi this sends the version-info request instead of the DSP-only request.
     */
    private void getDSPFirmwareVersion() {
        if (CameraCtrl.isConnected()) {
            wifiMain.getVersionInfo(this);
        } else {
            if (bluetoothMain.isBluetoothConnected()) {
                bluetoothMain.getDSPFirmwareVersion(this);
            }
        }
    }

    /**
     * Available only over Bluetooth, so over Wi-Fi the chain does not continue from here.
     */
    private void getBLEFirmawareVersion() {
        if (bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.getBLEFirmwareVersion(this);
        }
    }

    private void getSerialNumber() {
        if (bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.getSerialNumber(this);
        }
    }

    /**
     * Click handler for the diagnostics row and the website button; it is also attached to the
     * button in fwUpdateNotificationDisplay.
     */
    public void onAboutClicked(View view) {
        switch (view.getId()) {
            case R.id.about_moreInfoLayout:
                landed = true;
                logToFirebase(FirebaseUtility.SettingsValue.Diagnostics.name());
                ActivityUtils.navigateToActivity(this, SettingsDiagnostics.class);
                break;
            case R.id.btn_visit_website_about:
                visitWebsite(deviceType);
                break;
        }
    }

    private void logToFirebase(String mEventName) {
        FirebaseUtility.getInstance(this).logAndroidEvent("settings", mEventName);
    }

    /**
     * Each case sends the next request only after its own reply has arrived, which keeps the
     * requests in order.
     */
    @Override
    public void onCommandResult(final CommandType commandType, final String result) {
        switch (commandType) {
            case GET_WIFI_SSID_PASSWORD:
                this.showName();
                this.getDSPFirmwareVersion();
                break;
            case GET_DSP_FIRMWARE:
                // Both DSP and BLE versions use the same formatting: Fly6GEN3 keeps the last five
                // characters and drops any lowercase "v", and other types drop every uppercase
                // "V". For example, a value ending in "v1.2.3" becomes "1.2.3", and "V1.2.3" also
                // becomes "1.2.3".
                Timber.d("DSP version: %s", settingsData.getDsp_version());
                if (deviceType == BluetoothDeviceType.Fly6GEN3) {
                    mBinding.aboutFirmwareVersion.setText(settingsData.getDsp_version().substring(settingsData.getDsp_version().length() - 5).replace("v", ""));
                } else {
                    mBinding.aboutFirmwareVersion.setText(settingsData.getDsp_version().replace("V", ""));
                }
                this.getBLEFirmawareVersion();
                break;
            case GET_BLE_FIRMWARE:
                Timber.d("BLE version: %s", settingsData.getBle_version());
                if (deviceType == BluetoothDeviceType.Fly6GEN3) {
                    mBinding.aboutBleVersion.setText(settingsData.getBle_version().substring(settingsData.getBle_version().length() - 5).replace("v", ""));
                } else {
                    mBinding.aboutBleVersion.setText(settingsData.getBle_version().replace("V", ""));
                }
                // The latest-firmware check runs for every device type except Fly12, after both
                // version fields have been set.
                if (deviceType != BluetoothDeviceType.Fly12) {
                    FirmwareUpdateNotification.getLatestFirmwareVersionAbout(this, settingsData, deviceType);
                }
                this.getSerialNumber();
                break;
            case GET_SERIAL_NUMBER:
                // Logs the serial number's length, not its value.
                Timber.d("Serial number: %s", settingsData.getSerial_number().length());
                mBinding.aboutSerialNo.setText(settingsData.getSerial_number());
                DialogUtils.dismissProgressDialog();
                break;
            // Unlike the other cases, this one keeps the Fly6GEN3 suffix without removing "v", and
            // it fills the serial number without sending a further request.
            case VERSION_INFO:
                runOnUiThread(() -> {
                    if (deviceType == BluetoothDeviceType.Fly6GEN3) {
                        mBinding.aboutFirmwareVersion.setText(settingsData.getDsp_version().substring(settingsData.getDsp_version().length() - 5));
                        mBinding.aboutBleVersion.setText(settingsData.getBle_version().substring(settingsData.getBle_version().length() - 5));
                    } else {
                        mBinding.aboutFirmwareVersion.setText(settingsData.getDsp_version().replace("V", ""));
                        mBinding.aboutBleVersion.setText(settingsData.getBle_version().replace("V", ""));
                    }
                    mBinding.aboutSerialNo.setText(settingsData.getSerial_number());
                    DialogUtils.dismissProgressDialog();
                });
                break;
        }
    }

    @Override
    public void onCommandError(CommandType commandType) {
    }

    @Override
    public void onCommandNoResponse(CommandType commandType) {
    }

    /**
     * Starts with the SSID from the settings. Fly12CE always shows its Bluetooth device name
     * instead. Fly6CE shows its Bluetooth name with the spaces removed only when the SSID reads
     * "OK 04".
     */
    private void showName() {
        runOnUiThread(() -> {
            String name = settingsData.getSsid();
            if (deviceType == BluetoothDeviceType.Fly12CE) {
                name = bluetoothDeviceModel.getBluetoothDeviceInfo().getBluetoothDeviceName();
            }

            // A Fly6CE reporting "OK 04" shows its Bluetooth name instead
            if (deviceType == BluetoothDeviceType.Fly6CE
                    && name.equals("OK 04")) {
                name = bluetoothDeviceModel.getBluetoothDeviceInfo().getBluetoothDeviceName().replace(" ", "");
            }

            Timber.d("Device name %s", settingsData.getSsid());
            // Stored in a field as well as shown on screen.
            this.deviceName = name;
            // Display name
            mBinding.aboutName.setText(deviceName);
        });
    }

    /**
     * Both icons are always made visible. A true flag gives a green icon and a false flag a red
     * one. The update banner and its website button appear only when at least one flag is false;
     * for example, DSP true and BLE false shows the banner with a green DSP icon and a red BLE
     * icon.
     */
    public void fwUpdateNotificationDisplay(boolean deviceDSP, boolean deviceBLE, String calleliaLink) {
        mBinding.warningIconDsp.setVisibility(View.VISIBLE);
        mBinding.warningIconBle.setVisibility(View.VISIBLE);

        if (!deviceDSP || !deviceBLE) {
            mBinding.firmwareUpdateLayoutAbout.setVisibility(View.VISIBLE);
            // The string resource is formatted with the supplied link as its argument.
            mBinding.firmwareUpdateTextAbout.setText(getString(R.string.firmware_update, calleliaLink));
            mBinding.btnVisitWebsiteAbout.setOnClickListener(this::onAboutClicked);
        }
        if (deviceDSP) {
            mBinding.warningIconDsp.setBackgroundResource(R.drawable.ico_info_green_wpadding);
        } else {
            mBinding.warningIconDsp.setBackgroundResource(R.drawable.ico_info_red_wpadding);
        }
        if (deviceBLE) {
            mBinding.warningIconBle.setBackgroundResource(R.drawable.ico_info_green_wpadding);
        } else {
            mBinding.warningIconBle.setBackgroundResource(R.drawable.ico_info_red_wpadding);
        }
    }

    /**
     * Opens a quick-start page only for Fly6GEN3, Fly12CE and Fly6CE; any other device type does
     * nothing.
     */
    private void visitWebsite(BluetoothDeviceType deviceType) {
        switch (deviceType) {
            case Fly6GEN3:
                Utility.openLink(this, "https://camera-maker.example/qsg/ce603/");
                break;
            case Fly12CE:
                Utility.openLink(this, "https://camera-maker.example/qsg/ce122/");
                break;
            case Fly6CE:
                Utility.openLink(this, "https://camera-maker.example/qsg/ce601/");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After returning from diagnostics, this screen closes itself once the preferences record
        // that diagnostics were sent. Any exception from that check is logged with the class name
        // in front and the screen stays open.
        if (landed) {
            try {
                if (sharedPrefUtility.isDiagnosticsSent()) {
                    onBackPressed();
                }
            } catch (Exception e) {
                Timber.e("%s%s", TAG, e.getLocalizedMessage());
            }
        }

    }

}
