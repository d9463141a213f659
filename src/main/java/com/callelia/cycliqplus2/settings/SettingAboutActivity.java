/*
 * Shows a connected camera's name, DSP firmware version, BLE firmware version and serial number by
 * running a chain of device queries, each started from the result callback of the one before. The
 * device model is taken from MainApplication or, if that is null, parsed from JSON saved in shared
 * preferences, and its type selects the BluetoothMain instance. Whenever CameraCtrl reports a
 * connection the Wi-Fi link is used; otherwise Bluetooth is used. Each result is read from the
 * settingsData object picked in onCreate, and a progress dialog stays up until the last value
 * arrives.
 */
package com.callelia.cycliqplus2.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.application.MainApplication;
import com.callelia.cycliqplus2.bases.BaseActivity;
import com.callelia.cycliqplus2.fly12wifi.CameraCtrl;
import com.callelia.cycliqplus2.fly12wifi.WifiMain;
import com.callelia.cycliqplus2.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.Utility;
import com.callelia.cycliqsdk.bluetooth.BluetoothMain;
import com.callelia.cycliqsdk.models.BluetoothDeviceModel;
import com.callelia.cycliqsdk.models.SettingsData;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;
import com.callelia.cycliqsdk.utilities.CommandListener;
import com.callelia.cycliqsdk.utilities.CommandType;
import com.google.gson.Gson;

public class SettingAboutActivity extends BaseActivity implements CommandListener {

    private BluetoothDeviceModel bluetoothDeviceModel;
    private BluetoothDeviceType deviceType;
    private BluetoothMain bluetoothMain;
    private WifiMain wifiMain;
    private SettingsData settingsData;

    private TextView deviceNameTv;
    private TextView firmwareVersionTv;
    private TextView bleVersionTv;
    private TextView serialNoTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_about);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The static model in MainApplication is preferred; the saved JSON is parsed with Gson
        // only when that is null.
        SharedPrefUtility sharedPrefUtility = new SharedPrefUtility(this);
        if (MainApplication.bluetoothDeviceModel != null) {
            bluetoothDeviceModel = MainApplication.bluetoothDeviceModel;
        } else {
            String bluetoothDeviceStr = sharedPrefUtility.getBluetoothDeviceModel();
            Gson gson = new Gson();
            bluetoothDeviceModel = gson.fromJson(bluetoothDeviceStr, BluetoothDeviceModel.class);
        }

        deviceType = bluetoothDeviceModel.getBluetoothDeviceType();
        bluetoothMain = BluetoothMain.getInstance(MainApplication.getAppContext(), deviceType);
        wifiMain = WifiMain.getInstance();
        // settingsData comes from the same link, Wi-Fi before Bluetooth, that getName and the
        // later queries use; if neither link is connected it stays null.
        if (CameraCtrl.isConnected()) {
            settingsData = wifiMain.getSettingsData();
        } else if (bluetoothMain.isBluetoothConnected()) {
            settingsData = bluetoothMain.getSettingsData();
        }

        initialize();

        // This dialog is dismissed on GET_SERIAL_NUMBER over Bluetooth or on VERSION_INFO over
        // Wi-Fi, the two ends of the chain.
        DialogUtils.showProgressDialog(this, getString(R.string.loading_settings), true);
        getName();
    }

    private void initialize() {
        initToolbar(false, getString(R.string.settings_about_device), R.drawable.ico_back);

        deviceNameTv = (TextView) findViewById(R.id.about_name);
        firmwareVersionTv = (TextView) findViewById(R.id.about_firmwareVersion);
        bleVersionTv = (TextView) findViewById(R.id.about_bleVersion);
        serialNoTv = (TextView) findViewById(R.id.about_serialNo);

        TextView moreInfoLayout = (TextView) findViewById(R.id.about_moreInfoLayout);
        moreInfoLayout.setOnClickListener((View v) -> Utility.openLink(this, "https://camera-vendor.example/"));
    }

    /**
     * First step of the chain: its GET_WIFI_SSID_PASSWORD result fills in the name and then asks
     * for the firmware versions.
     */
    private void getName() {
        if (CameraCtrl.isConnected()) {
            wifiMain.getWiFiSSID_AndPassword(this);
        } else if (bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.getWiFiSSID_AndPassword(this);
        }
    }

    /**
     * Over Wi-Fi a single getVersionInfo call answers with VERSION_INFO, which covers DSP, BLE and
     * serial together, so the two Bluetooth-only steps below are skipped on that link.
     */
    private void getDSPFirmwareVersion() {
        if (CameraCtrl.isConnected()) {
            wifiMain.getVersionInfo(this);
        } else if (bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.getDSPFirmwareVersion(this);
        }
    }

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

    @Override
    public void onCommandResult(CommandType type, String response) {
        // Each case reads its value from settingsData rather than from response and then starts
        // the next query; over Bluetooth the order is name, DSP firmware, BLE firmware, serial
        // number.
        switch (type) {
            case GET_WIFI_SSID_PASSWORD:
                showName();
                getDSPFirmwareVersion();
                break;
            case GET_DSP_FIRMWARE:
                // replace drops every "V" character, so a version of "V1.2" is shown as "1.2".
                firmwareVersionTv.setText(settingsData.getDsp_version().replace("V", ""));
                getBLEFirmawareVersion();
                break;
            case GET_BLE_FIRMWARE:
                bleVersionTv.setText(settingsData.getBle_version().replace("V", ""));
                getSerialNumber();
                break;
            case GET_SERIAL_NUMBER:
                serialNoTv.setText(settingsData.getSerial_number());
                DialogUtils.dismissProgressDialog();
                break;
            case VERSION_INFO:
                // The Wi-Fi reply fills all three remaining fields at once and is posted to the
                // main thread before it touches the views.
                runOnUiThread(() -> {
                    firmwareVersionTv.setText(settingsData.getDsp_version().replace("V", ""));
                    bleVersionTv.setText(settingsData.getBle_version().replace("V", ""));
                    serialNoTv.setText(settingsData.getSerial_number());
                    DialogUtils.dismissProgressDialog();
                });
                break;
            default:
        }
    }

    /**
     * Shows the camera SSID as the name, except for a Fly12CE, which shows the name of its
     * Bluetooth device instead.
     */
    private void showName() {
        String name = settingsData.getSsid();
        if (deviceType == BluetoothDeviceType.Fly12CE) {
            name = bluetoothDeviceModel.bluetoothDevice.getName();
        }

        final String deviceName = name;
        // The name is copied into a final local so the lambda can capture it, then posted to the
        // main thread to set the view.
        runOnUiThread(() -> deviceNameTv.setText(deviceName));
    }

    /**
     * A missing reply or an error is not handled, so the chain does not advance beyond the step
     * that failed.
     */
    @Override
    public void onCommandNoResponse(CommandType type) {
    }

    @Override
    public void onCommandError(CommandType type) {
    }
}
