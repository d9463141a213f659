/*
 * Lets the user edit either the camera's Wi-Fi name or its Wi-Fi password; which one depends on
 * the "fromSSIDName" intent extra. onCreate works out the device type, then takes the settings
 * from the Wi-Fi link if CameraCtrl reports a connection, or else from Bluetooth. It then builds
 * the views and asks the device for its current SSID and password. That reply arrives in
 * onCommandResult, which fills the fields. The save menu item checks the input and sends the new
 * values over the same link, tried in the same Wi-Fi-then-Bluetooth order. A successful set stores
 * the name in preferences, shows a toast and closes the screen.
 */
package com.callelia.cycliqplus2.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.application.MainApplication;
import com.callelia.cycliqplus2.bases.BaseActivity;
import com.callelia.cycliqplus2.fly12wifi.CameraCtrl;
import com.callelia.cycliqplus2.fly12wifi.WifiMain;
import com.callelia.cycliqplus2.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqsdk.bluetooth.BluetoothMain;
import com.callelia.cycliqsdk.models.BluetoothDeviceModel;
import com.callelia.cycliqsdk.models.SettingsData;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;
import com.callelia.cycliqsdk.utilities.CommandListener;
import com.callelia.cycliqsdk.utilities.CommandType;
import com.google.gson.Gson;

public class SettingSSIDActivity extends BaseActivity implements CommandListener
{
    /**
     * Device type decides the title, the name length limits, the validation rules and which
     * Bluetooth set call is used.
     */
    private BluetoothDeviceType deviceType;

    private LinearLayout ssidLayout, passwordLayout, oldPasswordLayout;
    private EditText ssidEditText, oldPasswordEditText, newPasswordEditText;

    private WifiMain wifiMain;
    private BluetoothMain bluetoothMain;
    /**
     * Taken from whichever link is connected at creation, and left null when neither is.
     */
    private SettingsData settingsData;

    private TextView ssidMsg;
    /**
     * True means name mode and false means password mode; onCreate overwrites it from the intent.
     */
    private boolean fromSSIDName = false;
    /**
     * Last SSID and password read from the device in populateSettings; throughout this class the
     * literal "NULL" password means no password is set.
     */
    private String ssid = "";
    private String password = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_ssid);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        BluetoothDeviceModel bluetoothDeviceModel;
        SharedPrefUtility sharedPrefUtility = new SharedPrefUtility(this);
        // Prefers the in-memory device model and falls back to the JSON copy kept in shared
        // preferences.
        if (MainApplication.bluetoothDeviceModel != null)
        {
            bluetoothDeviceModel = MainApplication.bluetoothDeviceModel;
        }
        else
        {
            String json = sharedPrefUtility.getBluetoothDeviceModel();
            Gson gson = new Gson();
            bluetoothDeviceModel = gson.fromJson(json, BluetoothDeviceModel.class);
        }
        deviceType = bluetoothDeviceModel.getBluetoothDeviceType();

        bluetoothMain = BluetoothMain.getInstance(MainApplication.getAppContext(), deviceType);
        wifiMain = WifiMain.getInstance();

        // Wi-Fi is checked first, so when both links are up the Wi-Fi one is used; getWifiSetting
        // and setWifiSetting keep the same order.
        if (CameraCtrl.isConnected())
        {
            settingsData = wifiMain.getSettingsData();
        }
        else if (bluetoothMain.isBluetoothConnected())
        {
            settingsData = bluetoothMain.getSettingsData();
        }

        // Defaults to true, so an intent without the extra opens name mode.
        fromSSIDName = getIntent().getBooleanExtra("fromSSIDName", true);

        initialize();

        // Must run after initialize, because the reply fills the edit fields found there.
        getWifiSetting();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.setting_save)
        {
            setWifiSetting();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initialize()
    {
        // Only the Fly12 gets a mode-specific title; other devices show the device-name title in
        // both modes.
        String title = getString(R.string.settings_device_name);
        if (deviceType == BluetoothDeviceType.Fly12)
        {
            title = fromSSIDName ? getString(R.string.settings_name) : getString(R.string.settings_device_pw);
        }

        initToolbar(false, title, R.drawable.ico_back, R.menu.setting_save_menu);

        ssidLayout = (LinearLayout) findViewById(R.id.ssid_layout);
        passwordLayout = (LinearLayout) findViewById(R.id.password_layout);
        oldPasswordLayout = (LinearLayout) findViewById(R.id.old_password_layout);

        ssidEditText = (EditText) findViewById(R.id.ssid);
        ssidMsg = (TextView) findViewById(R.id.ssid_msg);

        if (deviceType == BluetoothDeviceType.Fly12)
        {
            ssidMsg.setText(getString(R.string.wifi_12_limit));
        }
        else
        {
            // The 8-character input cap for non-Fly12 devices matches the length check in
            // isDataValid. The Fly12 has no cap here and is checked for 8 to 16 characters at
            // save.
            ssidEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
            ssidMsg.setText(getString(R.string.name_6ce_limit));
        }
        oldPasswordEditText = (EditText) findViewById(R.id.old_password);
        newPasswordEditText = (EditText) findViewById(R.id.new_password);

        setUpViews();
    }

    private void setUpViews()
    {
        // Exactly one of the two sections is shown, so only the field for the current mode can be
        // edited.
        if (fromSSIDName)
        {
            ssidLayout.setVisibility(View.VISIBLE);
            passwordLayout.setVisibility(View.GONE);
        }
        else
        {
            ssidLayout.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.VISIBLE);
        }
    }

    private void getWifiSetting()
    {
        if (fromSSIDName)
        {
            DialogUtils.showProgressDialog(this, getString(R.string.loading_device_name), true);
        }
        else
        {
            DialogUtils.showProgressDialog(this, getString(R.string.loading_pw), true);
        }

        if (CameraCtrl.isConnected())
        {
            wifiMain.getWiFiSSID_AndPassword(this);
        }
        else if (bluetoothMain.isBluetoothConnected())
        {
            bluetoothMain.getWiFiSSID_AndPassword(this);
        }
    }

    private void setWifiSetting()
    {
        if (isDataValid())
        {
            if (fromSSIDName)
            {
                DialogUtils.showProgressDialog(this, getString(R.string.updating_device_name), true);
            }
            else
            {
                DialogUtils.showProgressDialog(this, getString(R.string.updating_pw), true);
            }
            // In name mode the password read from the device is passed as both old and new
            // password, so only the name changes.
            String new_password = password;
            if (!fromSSIDName)
            {
                new_password = newPasswordEditText.getText().toString().trim();

                // An empty password is sent as the literal "NULL"
                if (new_password.length() == 0)
                    new_password = "NULL";
            }

            if (CameraCtrl.isConnected())
            {
                wifiMain.setWifiPasswordSetting(ssidEditText.getText().toString().trim(), password, new_password, this);
            }
            else if (bluetoothMain.isBluetoothConnected())
            {
                // Over Bluetooth, only the Fly12 sends a password. Other devices send just the
                // trimmed name, so any password input is not sent for them.
                if (deviceType == BluetoothDeviceType.Fly12)
                    bluetoothMain.setWiFiSSID_AndPassword(ssidEditText.getText().toString().trim(), password, new_password, this);
                else {
                    bluetoothMain.setWiFiSSID(ssidEditText.getText().toString().trim(),  this);
                }
            }
        }
    }

    /**
     * In name mode, a Fly12 name must be 8 to 16 characters after trimming: "MyCamera" (8) passes,
     * "Cam" (3) fails. Other devices need 1 to 8 characters. Failures put an error on the field
     * and block the save.
     */
    private boolean isDataValid()
    {
        if (fromSSIDName)
        {
            if (deviceType == BluetoothDeviceType.Fly12)
            {
                if ((ssidEditText.getText().toString().trim().length() >= 8 && ssidEditText.getText().toString().trim().length() <= 16))
                {
                    return true;
                }
                else
                {
                    String error = getString(R.string.name_characters_error);
                    ssidEditText.setError(error);
                    return false;
                }
            }
            else
            {
                if (ssidEditText.getText().toString().trim().length() == 0)
                {
                    String error = getString(R.string.name_empty);
                    ssidEditText.setError(error);
                    return false;
                }
                else if (ssidEditText.getText().toString().trim().length() > 8)
                {
                    String error = getString(R.string.name_6ce_limit);
                    ssidEditText.setError(error);
                    return false;
                }
                else {
                    return true;
                }
            }
        }
        else
        {
            // If the device has no password ("NULL"), the old-password field must be empty; it is
            // hidden in that case anyway. Otherwise the trimmed input must equal the stored
            // password, ignoring case.
            if (password.equals("NULL"))
            {
                if (oldPasswordEditText.getText().toString().trim().length() != 0)
                {
                    oldPasswordEditText.setError(getString(R.string.old_not_match));
                    return false;
                }
            }
            else if (!oldPasswordEditText.getText().toString().trim().equalsIgnoreCase(password))
            {
                oldPasswordEditText.setError(getString(R.string.old_not_match));
                return false;
            }

            // Spaces are checked on the untrimmed text, so leading and trailing spaces are
            // rejected too. The later trim therefore never changes the length.
            if (newPasswordEditText.getText().toString().contains(" "))
            {
                newPasswordEditText.setError(getString(R.string.space_not_allowed));
                return false;
            }

            // An empty new password passes; setWifiSetting then sends it as "NULL".
            if (newPasswordEditText.getText().toString().length() == 0)
            {
                return true;
            }
            else if ((newPasswordEditText.getText().toString().trim().length() >= 8 && newPasswordEditText.getText().toString().trim().length() <= 16))
            {
                return true;
            }
            else
            {
                newPasswordEditText.setError(getString(R.string.wifi_characters_error));
                return false;
            }
        }
    }

    private void populateSettings()
    {
        // Posted to the UI thread so the view updates run there, whatever thread delivers the
        // command callback.
        runOnUiThread(() -> {
            ssid = settingsData.getSsid();
            password = settingsData.getPassword();

            if (fromSSIDName)
            {
                ssidEditText.setText(ssid);
            }
            else
            {
                // The name is filled in password mode too, because setWifiSetting sends the text
                // of this hidden field; the current name therefore goes back unchanged.
                ssidEditText.setText(ssid);
                if (password.equals("NULL"))
                {
                    oldPasswordLayout.setVisibility(View.GONE);
                }
                else
                {
                    oldPasswordLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onCommandResult(CommandType commandType, String result)
    {
        // Dismissed before the switch, so every result type closes the dialog.
        DialogUtils.dismissProgressDialog();
        switch (commandType)
        {
            case GET_WIFI_SSID_PASSWORD:
                populateSettings();
                break;
            case SET_WIFI_SSID_PASSWORD:
                runOnUiThread(() -> {
                    try
                    {
                        // A preference failure is caught and printed, so the toast and closing
                        // still happen.
                        new SharedPrefUtility(this).setPairedDeviceName(ssidEditText.getText().toString().trim());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    Toast.makeText(SettingSSIDActivity.this, getString(R.string.name_updated), Toast.LENGTH_LONG).show();
                    // RESULT_OK is set only when the save went over Bluetooth; after a Wi-Fi save
                    // the caller gets the default result.
                    if (!CameraCtrl.isConnected())
                        setResult(RESULT_OK, new Intent());
                    onBackPressed();
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onCommandError(CommandType commandType)
    {

    }

    @Override
    public void onCommandNoResponse(CommandType commandType)
    {

    }
}
