/*
 * Edits either the device name (SSID) or the Wi-Fi password of the paired camera; the
 * "fromSSIDName" extra picks which one. onCreate takes the device model from MainApplication, or
 * else from JSON in shared preferences. It uses Wi-Fi through CameraCtrl when connected and
 * otherwise Bluetooth, then asks for the current SSID and password. The reply comes to
 * onCommandResult, which calls populateSettings to fill the ssid and password fields and the form.
 * Saving checks the input for the device type, sends the new values over the same transport, and
 * on success stores the paired name and leaves the screen.
 */
package com.callelia.cycliqplus2.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.databinding.ActivitySettingSsidBinding;
import com.callelia.cycliqplus2.fly12wifi.CameraCtrl;
import com.callelia.cycliqplus2.fly12wifi.WifiMain;
import com.callelia.cycliqplus2.ui.application.MainApplication;
import com.callelia.cycliqplus2.ui.bases.BaseActivity;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqsdk.bluetooth.BluetoothMain;
import com.callelia.cycliqsdk.models.BluetoothDeviceModel;
import com.callelia.cycliqsdk.models.SettingsData;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;
import com.callelia.cycliqsdk.utilities.CommandListener;
import com.callelia.cycliqsdk.utilities.CommandType;
import com.google.gson.Gson;

import timber.log.Timber;

public class SettingSSIDActivity extends BaseActivity implements CommandListener {

  private BluetoothDeviceType deviceType;
  private BluetoothDeviceModel bluetoothDeviceModel;
  private BluetoothMain bluetoothMain;
  private SettingsData settingsData;
  private WifiMain wifiMain;
  private ActivitySettingSsidBinding mBinding;
  /**
   * True edits the device name, false edits the password; onCreate reads it from the intent.
   */
  private boolean fromSSIDName = false;
  /**
   * Hold the values last read from the device and stay empty until the GET reply arrives. The
   * stored password is checked against the old-password input and is sent as the old password when
   * saving.
   */
  private String ssid = "", password = "";

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mBinding =
        DataBindingUtil.setContentView(this, R.layout.activity_setting_ssid);

    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    SharedPrefUtility sharedPrefUtility = new SharedPrefUtility(this);
    // The in-memory model is used first, and the JSON copy in shared preferences is the fallback.
    if (MainApplication.bluetoothDeviceModel != null) {
      bluetoothDeviceModel = MainApplication.bluetoothDeviceModel;
    } else {
      String bluetoothDeviceModelString = sharedPrefUtility.getBluetoothDeviceModel();
      bluetoothDeviceModel =
          new Gson().fromJson(bluetoothDeviceModelString, BluetoothDeviceModel.class);
    }
    deviceType = bluetoothDeviceModel.getBluetoothDeviceType();
    bluetoothMain =
        BluetoothMain.getInstance(MainApplication.getAppContext(), deviceType);
    wifiMain = WifiMain.getInstance();

    // Wi-Fi is checked before Bluetooth. If neither is connected, settingsData stays null.
    if (CameraCtrl.isConnected()) {
      settingsData = wifiMain.getSettingsData();
    } else if (bluetoothMain.isBluetoothConnected()) {
      settingsData = bluetoothMain.getSettingsData();
    }

    // When the extra is missing, the screen edits the name.
    fromSSIDName = getIntent().getBooleanExtra("fromSSIDName", true);
    initialize();
    getWifiSetting();
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.setting_save) {
      setWifiSetting();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  private void initialize() {
    String deviceStr = getString(R.string.settings_device_name);
    // Fly12 uses a name or password title depending on the mode, and every other device uses the
    // device-name title.
    initToolbar(false,
        deviceType == BluetoothDeviceType.Fly12 ?
            (fromSSIDName ? getString(R.string.settings_name) : getString(R.string.settings_device_pw)) :
            deviceStr, R.drawable.ico_back, R.menu.setting_save_menu);

    if (deviceType == BluetoothDeviceType.Fly12) {
      mBinding.ssidMsg.setText(getString(R.string.wifi_12_limit));
    } else if (deviceType == BluetoothDeviceType.Fly6CE) {
      // Fly6CE input is cut at 8 characters, which matches the 8-character limit in isDataValid.
      // Devices other than Fly12 and Fly6CE get 11, and Fly12 has no filter, so only its 8–16
      // check limits it.
      mBinding.ssid.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
      mBinding.ssidMsg.setText(getString(R.string.name_6ce_limit));
    } else {
      Timber.i("Device name %s Init", deviceType);
      mBinding.ssid.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
      mBinding.ssidMsg.setText(getString(R.string.name_6ce3_limit));
    }

    setUpViews();
  }

  private void setUpViews() {
    if (fromSSIDName) {
      mBinding.ssidLayout.setVisibility(View.VISIBLE);
      mBinding.passwordLayout.setVisibility(View.GONE);
    } else {
      mBinding.ssidLayout.setVisibility(View.GONE);
      mBinding.passwordLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * The progress dialog stays up until onCommandResult or onCommandNoResponse dismisses it.
   */
  private void getWifiSetting() {
    if (fromSSIDName) {
      DialogUtils.showProgressDialog(this, getString(R.string.loading_device_name), true);
    } else {
      DialogUtils.showProgressDialog(this, getString(R.string.loading_pw), true);
    }
    if (CameraCtrl.isConnected()) {
      wifiMain.getWiFiSSID_AndPassword(this);
    } else if (bluetoothMain.isBluetoothConnected()) {
      bluetoothMain.getWiFiSSID_AndPassword(this);
    }
  }

  private void setWifiSetting() {
    if (isDataValid()) {
      if (fromSSIDName) {
        DialogUtils.showProgressDialog(this, getString(R.string.updating_device_name), true);
      } else {
        DialogUtils.showProgressDialog(this, getString(R.string.updating_pw), true);
      }

      // In name mode the stored password is sent again as the new password, so only the SSID
      // changes. In password mode an empty field becomes the literal "NULL", the same text that
      // populateSettings and isDataValid check for in the stored password.
      String newPassword = this.password;
      if (!fromSSIDName) {
        newPassword = mBinding.newPassword.getText().toString().trim();
        if (newPassword.length() == 0) newPassword = "NULL";
      }

      if (CameraCtrl.isConnected()) {
        wifiMain.setWifiPasswordSetting(mBinding.ssid.getText().toString().trim(), this.password,
            newPassword, this);
      } else if (bluetoothMain.isBluetoothConnected()) {
        // Over Bluetooth, only Fly12 sends a password; other devices get just the name through
        // setWiFiSSID.
        if (deviceType == BluetoothDeviceType.Fly12) {
          bluetoothMain.setWiFiSSID_AndPassword(mBinding.ssid.getText().toString().trim(),
              this.password, newPassword, this);
        } else {
          bluetoothMain.setWiFiSSID(mBinding.ssid.getText().toString().trim(), this);
        }
      }
    }
  }

  /**
   * Length checks use the trimmed name. Fly12 needs 8–16 characters and Fly12CE 1–12. Fly6GEN3
   * only has to be non-empty, with the input filter capping it at 11. Any other device needs 1–8.
   * For example, "Ride" fails on Fly12 but passes on Fly6CE.
   */
  private boolean isDataValid() {
    if (fromSSIDName) {
      if (deviceType == BluetoothDeviceType.Fly12) {
        if (mBinding.ssid.getText().toString().trim().length() < 8 || mBinding.ssid.getText()
            .toString()
            .trim()
            .length() > 16) {
          String error = getString(R.string.name_characters_error);
          mBinding.ssid.setError(error);
          return false;
        }
      } else if (deviceType == BluetoothDeviceType.Fly12CE) {
        if (mBinding.ssid.getText().toString().trim().length() == 0) {
          String error = getString(R.string.name_empty);
          mBinding.ssid.setError(error);
          return false;
        }
        if (mBinding.ssid.getText().toString().trim().length() > 12) {
          String error = getString(R.string.name_12ce_limit);
          mBinding.ssid.setError(error);
          return false;
        }
      } else {
        if (mBinding.ssid.getText().toString().trim().length() == 0) {
          String error = getString(R.string.name_empty);
          mBinding.ssid.setError(error);
          return false;
        }
        if (deviceType != BluetoothDeviceType.Fly6GEN3) // for 6 gen 3 > 8 (is 11)
        {
          if (mBinding.ssid.getText().toString().trim().length() > 8) {
            String error = getString(R.string.name_6ce_limit);
            mBinding.ssid.setError(error);
            return false;
          }
        }
      }
    } else {
      // When the stored password is "NULL", the old-password field must be left empty. Otherwise
      // it must match the stored password, ignoring case.
      if (password.equals("NULL")) {
        if (mBinding.oldPassword.getText().toString().trim().length() != 0) {
          mBinding.oldPassword.setError(getString(R.string.old_not_match));
          return false;
        }
      } else if (!mBinding.oldPassword.getText().toString().trim().equalsIgnoreCase(password)) {
        mBinding.oldPassword.setError(getString(R.string.old_not_match));
        return false;
      }

      // Spaces are checked on the untrimmed text before anything else, so an input of only spaces
      // is rejected here.
      if (mBinding.newPassword.getText().toString().contains(" ")) {
        mBinding.newPassword.setError(getString(R.string.space_not_allowed));
        return false;
      }

      // An empty new password is accepted, and setWifiSetting then sends "NULL".
      if (mBinding.newPassword.getText().toString().length() == 0) return true;

      // A non-empty new password needs 8–16 trimmed characters, so "abc1234" (7) is rejected.
      if (mBinding.newPassword.getText().toString().trim().length() < 8
          || mBinding.newPassword.getText().toString().trim().length() > 16) {
        mBinding.newPassword.setError(getString(R.string.wifi_characters_error));
        return false;
      }
    }

    return true;
  }

  private void populateSettings() {
    // The work is posted to the UI thread because it sets views.
    runOnUiThread(() -> {
      if (deviceType == BluetoothDeviceType.Fly12CE) {
        // For Fly12CE the reply loses its last two characters, then the "®NAME " prefix, then any
        // outer spaces. For example, "®NAME Bike01xy" becomes "Bike01".
        ssid = settingsData.getSsid()
            .substring(0, settingsData.getSsid().length() - 2)
            .replace("®NAME ", "")
            .trim();
      } else if (deviceType == BluetoothDeviceType.Fly6CE && settingsData.getSsid().equals("OK 04"))
      //ssid (Device name) returned as OK 04
      {
        ssid = bluetoothDeviceModel.getBluetoothDeviceInfo()
            .getBluetoothDeviceName()
            .replace(" ", ""); //use the stored device name instead
      } else {
        ssid = settingsData.getSsid().trim();
      }
      Timber.d("Device name %s", settingsData.getSsid() + " " + ssid);
      // The password is kept for the old-password check and for sending it again when saving in
      // name mode.
      password = settingsData.getPassword();

      if (fromSSIDName) {
        mBinding.ssid.setText(ssid);
      } else {
        mBinding.ssid.setText(ssid);
        // The old-password field is hidden when the stored password is "NULL", which fits
        // isDataValid requiring that field to be empty.
        if (password.equals("NULL")) {
          mBinding.oldPasswordLayout.setVisibility(View.GONE);
        } else {
          mBinding.oldPasswordLayout.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  @Override public void onCommandResult(CommandType cmdType, String data) {
    // The progress dialog is dismissed for every result before the switch on the command type.
    DialogUtils.dismissProgressDialog();
    switch (cmdType) {
      case GET_WIFI_SSID_PASSWORD:
        populateSettings();
        break;

      case SET_WIFI_SSID_PASSWORD:
        runOnUiThread(() -> {
          try {
            SharedPrefUtility sharedPrefUtility = new SharedPrefUtility(SettingSSIDActivity.this);
            // The trimmed name field is stored as the paired name in both modes; in password mode
            // the field still holds the SSID that was read. An exception here is only printed, and
            // the toast and back navigation still run.
            sharedPrefUtility.setPairedDeviceName(mBinding.ssid.getText().toString().trim());
          } catch (Exception exception) {
            exception.printStackTrace();
          }
          Toast.makeText(SettingSSIDActivity.this,
              deviceType == BluetoothDeviceType.Fly12 ? getString(R.string.wifi_updated)
                  : getString(R.string.device_updated), Toast.LENGTH_LONG).show();

          //report success to the caller when not connected over wifi
          if (!CameraCtrl.isConnected()) {
            setResult(Activity.RESULT_OK, new Intent());
          }
          // The screen closes after a successful save in every case, with a result only when Wi-Fi
          // is not connected.
          onBackPressed();
        });
        break;
    }
  }

  @Override public void onCommandNoResponse(CommandType cmdType) {
    switch (cmdType) {
      // If the read gets no answer, the user sees an error and the form keeps its empty values.
      case GET_WIFI_SSID_PASSWORD:
        DialogUtils.dismissProgressDialog();
        Toast.makeText(this, getString(R.string.error_retrieve_device_name), Toast.LENGTH_LONG)
            .show();
        break;
      case SET_WIFI_SSID_PASSWORD:
        DialogUtils.dismissProgressDialog();
        Toast.makeText(this, getString(R.string.error_process), Toast.LENGTH_LONG).show();
        break;
    }
  }

  @Override public void onCommandError(CommandType cmdType) {

  }

}
