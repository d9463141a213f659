/*
 * Shows and edits a connected camera's configuration: incident and idle modes, ANT+ and BLE
 * options, bike alarm sensitivity, brake g-force, SD card formatting, date/time sync and deep
 * sleep. The device type comes from app memory or saved JSON. Each command goes over Wi-Fi when
 * CameraCtrl reports a connection and otherwise over Bluetooth, with this activity as the
 * listener. Command results arrive in onCommandResult, which refreshes switches from settingsData
 * and chains follow-up requests: incident then idle, bike alarm then g-force, ANT/BLE change then
 * info sync then power off. While switches are set in code, the shared init flag is raised so
 * their listeners don't send the value back to the device. A broadcast receiver, created in
 * onCreate and registered only between onResume and onPause, handles SD format outcomes, power-off
 * and disconnection.
 */
package com.callelia.cycliqplus2.ui.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.DataBindingUtil;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.databinding.ActivitySettingConfigBinding;
import com.callelia.cycliqplus2.fly12wifi.CameraCtrl;
import com.callelia.cycliqplus2.fly12wifi.WifiMain;
import com.callelia.cycliqplus2.ui.application.MainApplication;
import com.callelia.cycliqplus2.ui.bases.BaseActivity;
import com.callelia.cycliqplus2.ui.blur.TooltipView;
import com.callelia.cycliqplus2.ui.listeners.DialogListener;
import com.callelia.cycliqplus2.utils.ActivityUtils;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.TooltipUtils;
import com.callelia.cycliqplus2.utils.Utility;
import com.callelia.cycliqplus2.utils.Values;
import com.callelia.cycliqsdk.bluetooth.BluetoothMain;
import com.callelia.cycliqsdk.models.BluetoothDeviceModel;
import com.callelia.cycliqsdk.models.SettingsData;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;
import com.callelia.cycliqsdk.utilities.CommandListener;
import com.callelia.cycliqsdk.utilities.CommandType;
import com.google.gson.Gson;

import timber.log.Timber;

/**
 * Implements CommandListener so the SDK and Wi-Fi layers can report command results, errors and
 * timeouts here. Implements TooltipViewListener so closing a tooltip hides the blur backdrop.
 */
public class SettingConfigActivity extends BaseActivity implements CommandListener, TooltipView.TooltipViewListener {

    /**
     * Tag passed to Timber.tag for this screen's debug and info logs.
     */
    private final String TAG = "SettingConfigActivity";
    private ActivitySettingConfigBinding mBinding;
    /**
     * Chooses which UI branch is built and which command variants are sent, for example the
     * Gen3-specific ANT and BLE commands.
     */
    private BluetoothDeviceType deviceType;
    private BluetoothMain bluetoothMain;
    private WifiMain wifiMain;
    /**
     * Taken in onCreate from whichever link is connected. It stays null when neither is connected,
     * and then the update methods, disable() and the password check all skip their work.
     */
    private SettingsData settingsData;
    private BroadcastReceiver receiver;
    /**
     * Raised while a switch is set in code. Every OnCheckedChangeListener here checks it and
     * returns, so a programmatic refresh does not send a set command back to the device.
     */
    private boolean init = false;
    /**
     * Comes from the intent extra "isFly12ceLatestFW" and defaults to false. It selects whether
     * the ANT+ and BLE controls are editable or locked behind the firmware dialog.
     */
    private boolean isLatest;
    /**
     * Once a card status dialog has been shown, the receiver ignores every broadcast, including
     * power-off and disconnect, until formatSdCard resets this to false.
     */
    private boolean popUpDisplayed = false;
    /**
     * Raw result of GET_BIKE_ALARM_SENSITIVITY_MODE. "1" selects the high option and any other
     * value selects low.
     */
    private String bikeAlarmSensitivity = "0";
    /**
     * Raw result of GET_GFORCE_MODE. "1" turns the g-force switch on and any other value turns it
     * off.
     */
    private String gForceMode = "0";
    private SharedPrefUtility sharedPrefUtility;
    /**
     * Set when deep sleep is tapped. When the next power_off broadcast arrives, it is cleared and
     * a BYE is sent after 2 seconds.
     */
    private boolean isDeepSleepClicked = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.i("Running onCreate()...");
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_setting_config);
        // Keeps the display awake while this screen is open, so the phone doesn't sleep during
        // slow device commands.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        sharedPrefUtility = new SharedPrefUtility(this);

        // The in-memory model set elsewhere in the app is preferred. Otherwise the model is
        // rebuilt from the JSON saved in shared preferences.
        BluetoothDeviceModel bluetoothDeviceModel;
        if (MainApplication.bluetoothDeviceModel != null){
            bluetoothDeviceModel = MainApplication.bluetoothDeviceModel;
        } else {
            String deviceDetails = sharedPrefUtility.getBluetoothDeviceModel();
            bluetoothDeviceModel = new Gson().fromJson(deviceDetails, BluetoothDeviceModel.class);
        }
        deviceType = bluetoothDeviceModel.getBluetoothDeviceType();
        // Gets the Bluetooth controller for this device type, built on the application context
        // rather than this activity.
        bluetoothMain = BluetoothMain.getInstance(MainApplication.getAppContext(), deviceType);
        wifiMain = WifiMain.getInstance();

        // Wi-Fi takes precedence over Bluetooth. Every method below that has both paths checks in
        // the same order, so reads and writes go over the same link.
        if (CameraCtrl.isConnected()){
            settingsData = wifiMain.getSettingsData();
        } else if (bluetoothMain.isBluetoothConnected()){
            settingsData = bluetoothMain.getSettingsData();
        }

        ProgressBar progressBar = findViewById(R.id.my_progressBar);
        progressBar.setIndeterminate(false);
        isLatest = getIntent().getBooleanExtra("isFly12ceLatestFW", false);
        // The order matters. initialize() attaches the base listeners before
        // is12CEFirmwareUpdated() may replace the ANT listener. setReceiver() must build the
        // receiver before onResume registers it. disable() runs last so its greyed-out backgrounds
        // override the transparent ones set just before.
        initialize();
        is12CEFirmwareUpdated();
        setReceiver();
        disable();

    }

    /**
     * Sets section visibility, loads the current modes and styles the ANT/BLE controls. A Fly12
     * asks the device for its incident mode, which later chains to idle. Other types fill the
     * switches from the cached settingsData right away.
     */
    public void is12CEFirmwareUpdated(){
        Timber.i("Running is12CEFirmwareUpdated()...");
        isDevelopersModeOn();

        if (deviceType == BluetoothDeviceType.Fly12) {
            if (bluetoothMain.isBluetoothConnected() || CameraCtrl.isConnected()) {
                // This dialog stays up until updateIdleMode dismisses it at the end of the
                // incident→idle chain, or until an error or no-response callback for either get
                // dismisses it.
                DialogUtils.showProgressDialog(this, "Loading...", true);
                getIncidentMode();
            } else
                DialogUtils.showDialog(this, "", getString(R.string.fly12_error_retrieving));
        } else {
            updateIdleMode();
            updateIncidentMode();
        }

        // Three layouts. Latest firmware on a non-Gen3 device sends ANT and BLE together through
        // setAntPlusMode. A Gen3 sends them as separate Gen3 commands and also loads bike alarm
        // sensitivity. Older firmware gets the controls locked and greyed, with taps showing the
        // firmware dialog.
        if (isLatest && deviceType != BluetoothDeviceType.Fly6GEN3){
            mBinding.configIdleLayout.setBackgroundColor(Color.TRANSPARENT);
            mBinding.configIncidentLayout.setBackgroundColor(Color.TRANSPARENT);
            mBinding.bleOnCheck.setBackgroundColor(Color.TRANSPARENT);
            mBinding.idleSwitch.setBackgroundColor(Color.TRANSPARENT);
            mBinding.incidentSwitch.setBackgroundColor(Color.TRANSPARENT);
            mBinding.antSwitch.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            mBinding.bleUnitCheck.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            mBinding.bleOnCheck.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            updateBLECommand();
            updateAntPlusCommand();
            // Replaces any ANT listener set in initialize(), since a view keeps only one. Turning
            // ANT+ on moves a "unit" BLE selection over to "on" and locks the unit option. Turning
            // it off unlocks that option. Either way the combined ANT/BLE state is then sent.
            mBinding.antSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (!init) {
                    if (isChecked) {
                        if (mBinding.bleUnitCheck.isChecked()) {
                            mBinding.bleOnCheck.setChecked(true);
                        }
                        mBinding.bleUnitCheck.setEnabled(false);
                        mBinding.bleUnitCheck.setBackgroundColor(ContextCompat.getColor(this, R.color.settings_header_bg));
                        mBinding.bleUnitCheck.setTextColor(ContextCompat.getColor(this, R.color.settings_disabled_text));
                    } else {
                        mBinding.bleUnitCheck.setBackgroundColor(Color.TRANSPARENT);
                        mBinding.bleUnitCheck.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                        mBinding.bleUnitCheck.setEnabled(true);
                    }
                    setAntPlusMode();
                }
            });
            // Attached after updateBLECommand has set the radio buttons, so that first selection
            // does not trigger a command.
            radioBtnClicked();
        } else if (deviceType == BluetoothDeviceType.Fly6GEN3){
            mBinding.configIdleLayout.setBackgroundColor(Color.TRANSPARENT);
            mBinding.configIncidentLayout.setBackgroundColor(Color.TRANSPARENT);
            mBinding.settingAntContainer.setBackgroundColor(Color.TRANSPARENT);
            mBinding.bleUnitCheck.setBackgroundColor(Color.TRANSPARENT);
            mBinding.bleOnCheck.setBackgroundColor(Color.TRANSPARENT);
            mBinding.antSwitch.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            mBinding.bleUnitCheck.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            mBinding.bleOnCheck.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            // Gen3 controls are explicitly enabled and made clickable here, before disable() may
            // turn some of them off again.
            mBinding.idleSwitch.setEnabled(true);
            mBinding.incidentSwitch.setClickable(true);
            mBinding.incidentSwitch.setEnabled(true);
            mBinding.antSwitch.setEnabled(true);
            mBinding.bleUnitCheck.setClickable(true);
            mBinding.bleOnCheck.setClickable(true);
            updateBLECommand();
            updateAntPlusCommand();
            // Its result arrives as GET_BIKE_ALARM_SENSITIVITY_MODE, which then requests the
            // g-force mode.
            getBikeAlarmSensitivity();
            mBinding.antSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (!init) {
                    if (isChecked) {
                        if (mBinding.bleUnitCheck.isChecked()) {
                            mBinding.bleOnCheck.setChecked(true);
                        }
                        mBinding.bleUnitCheck.setEnabled(false);
                        mBinding.bleUnitCheck.setBackgroundColor(ContextCompat.getColor(this, R.color.whiteTrans20));
                        mBinding.bleUnitCheck.setTextColor(ContextCompat.getColor(this, R.color.settings_disabled_text));
                    } else {
                        mBinding.bleUnitCheck.setBackgroundColor(Color.TRANSPARENT);
                        mBinding.bleUnitCheck.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                        mBinding.bleUnitCheck.setEnabled(true);
                    }
                    // Gen3 sends only the ANT state. BLE has its own command in setBLEModeGen3.
                    setAntPlusModeGen3();
                }
            });
            radioBtnClickedGen3();
        } else {
            // Older firmware: ANT is shown off, BLE is shown as "on", and nothing is clickable.
            // Taps on the ANT container or the BLE group open the shared firmware-not-supported
            // dialog instead.
            if(!isLatest) {
                mBinding.antSwitch.setChecked(false);
                mBinding.antSwitch.setClickable(false);
                mBinding.bleUnitCheck.setClickable(false);
                mBinding.bleOnCheck.setClickable(false);
                mBinding.bleOnCheck.setChecked(true);
                mBinding.configIdleLayout.setBackgroundColor(Color.TRANSPARENT);
                mBinding.configIncidentLayout.setBackgroundColor(Color.TRANSPARENT);
                mBinding.settingAntContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.settings_header_bg));
                mBinding.bleUnitCheck.setBackgroundColor(ContextCompat.getColor(this, R.color.settings_header_bg));
                mBinding.bleOnCheck.setBackgroundColor(ContextCompat.getColor(this, R.color.settings_header_bg));
                mBinding.antText.setTextColor(ContextCompat.getColor(this,R.color.settings_disabled_text));
                mBinding.bleUnitCheck.setTextColor(ContextCompat.getColor(this, R.color.settings_disabled_text));
                mBinding.bleOnCheck.setTextColor(ContextCompat.getColor(this, R.color.settings_disabled_text));
                mBinding.settingAntContainer.setOnClickListener(dialogMessage);
                mBinding.bleRbGroup.setOnClickListener(dialogMessage);
            }
        }
    }

    /**
     * The bike alarm section is shown for every Gen3. Developer mode adds new features, brake and
     * deep sleep on a Gen3, or new features without brake on a Fly12CE. Any other case hides new
     * features and brake and shows the format line. This runs after initialize(), so its choice
     * for settingNewFeatures wins.
     */
    public void isDevelopersModeOn() {
        Timber.i("Running isDevelopersModeOn()...");
        if (deviceType == BluetoothDeviceType.Fly6GEN3) {
            mBinding.bikeAlarmLayout.setVisibility(View.VISIBLE);
            mBinding.bikeRbGroup.setVisibility(View.VISIBLE);
        }

        if (sharedPrefUtility.isDevelopersModeOn() && deviceType == BluetoothDeviceType.Fly6GEN3) {
            mBinding.settingNewFeatures.setVisibility(View.VISIBLE);
            mBinding.brakeContainer.setVisibility(View.VISIBLE);
            mBinding.settingDeepSleepLayout.setVisibility(View.VISIBLE);
        } else if (sharedPrefUtility.isDevelopersModeOn() && deviceType == BluetoothDeviceType.Fly12CE) {
            mBinding.settingNewFeatures.setVisibility(View.VISIBLE);
            mBinding.brakeContainer.setVisibility(View.GONE);
        } else {
            mBinding.settingNewFeatures.setVisibility(View.GONE);
            mBinding.brakeContainer.setVisibility(View.GONE);
            mBinding.formatSdLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Timber.i("Running onResume()...");
        // Read on every resume, so a tooltip preference changed on another screen takes effect
        // when the user comes back.
        boolean tooltipON = sharedPrefUtility.isTooltipON();
        mBinding.configIncidentInfo.setVisibility(tooltipON ? View.VISIBLE : View.GONE);
        mBinding.configIdleInfo.setVisibility(tooltipON ? View.VISIBLE : View.GONE);
        mBinding.configSdcardInfo.setVisibility(tooltipON ? View.VISIBLE : View.GONE);
        mBinding.configAntInfo.setVisibility(tooltipON ? View.VISIBLE : View.GONE);
        mBinding.configBleInfo.setVisibility(tooltipON ? View.VISIBLE : View.GONE);
        mBinding.configSyncDateTime.setVisibility(tooltipON ? View.VISIBLE : View.GONE);
        mBinding.configBikeAlarmSensitivityInfo.setVisibility(tooltipON ? View.VISIBLE : View.GONE);

        // These action strings must match those checked in setReceiver. Registering as not
        // exported limits delivery to broadcasts from inside this app. It is balanced by the
        // unregister in onPause.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("format_sd_card");
        intentFilter.addAction("sd_format_status");
        intentFilter.addAction("power_off");
        intentFilter.addAction("camera_disconnected");
        intentFilter.addAction("camera_connection_error_bluetooth");
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    @Override
    protected void onPause() {
        super.onPause();
        Timber.i("Running onPause()...");
        // Must pair with the registration in onResume. Unregistering a receiver that isn't
        // registered throws.
        unregisterReceiver(receiver);
    }

    /**
     * Sets the toolbar, hides the tooltip blur until an info icon is tapped, wires the format
     * button, and attaches the incident, idle and g-force listeners. Each listener is guarded by
     * init, so only user toggles send commands.
     */
    private void initialize() {
        Timber.i("Running initialize()...");
        initToolbar(false, getString(R.string.settings_config), R.drawable.ico_back);
        // The blur image is loaded once and kept hidden. onSettingConfigClick shows it behind a
        // tooltip, and onCloseClick hides it again.
        mBinding.configBlurImg.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.blur_config_temp, null));
        mBinding.configBlurImg.setVisibility(View.GONE);
        mBinding.configTooltipBlurView.setVisibility(View.GONE);
        mBinding.configFormatSd.setOnClickListener(view -> showSDCardConfirmation());
        mBinding.settingNewFeatures.setVisibility(View.VISIBLE);
        String bleText = getString(R.string.new_command_ble_unit_on);
        mBinding.bleUnitCheck.setText(bleText);

        mBinding.incidentSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!init)
                setIncidentMode();
        });

        mBinding.idleSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!init)
                setIdleMode();
        });

        mBinding.brakeGforceSwitch.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            if (!init)
                setGForceMode();
        }));

        if (isLatest){
            mBinding.antSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (!init)
                    updateAntPlusCommand();
            });
        }
    }

    /**
     * Maps the tapped info icon to a tooltip type. An id that matches no case keeps the Alarm
     * default. Shows the blur, then hands the tooltip to the blur view with this activity as
     * listener so onCloseClick can undo it.
     */
    public void onSettingConfigClick(View view) {
        Timber.i("Running onSettingConfigClick()...");
        TooltipUtils.Type type = TooltipUtils.Type.Alarm;
        switch (view.getId()) {
            case R.id.config_incident_info: {
                type = TooltipUtils.Type.Incident;
                break;
            }
            case R.id.config_idle_info: {
                type = TooltipUtils.Type.Idle;
                break;
            }
            case R.id.config_sdcard_info: {
                type = TooltipUtils.Type.Format;
                break;
            }
            // The ANT and BLE icons share one tooltip.
            case R.id.config_ant_info:
            case R.id.config_ble_info: {
                type = TooltipUtils.Type.AntAndBLE;
                break;
            }
            case R.id.config_sync_date_time: {
                type = TooltipUtils.Type.SyncDateAndTime;
                break;
            }
            case R.id.config_brake_sensitivity_info: {
                type = TooltipUtils.Type.BrakeSensitivity;
                break;
            }
            case R.id.config_bike_alarm_sensitivity_info: {
                type = TooltipUtils.Type.BikeAlarmSensitivity;
                break;
            }
            case R.id.config_brake_gforce_info: {
                type = TooltipUtils.Type.BrakeGForce;
                break;
            }
            case R.id.config_brake_info:
                type = TooltipUtils.Type.Brake;
        }
        mBinding.configBlurImg.setVisibility(View.VISIBLE);
        mBinding.configTooltipBlurView.setDisplay(TooltipUtils.getTooltip(this, type), this);
    }

    @Override
    public void onCloseClick() {
        Timber.i("Running onCloseClick()...");
        // Only the blur backdrop is hidden here.
        mBinding.configBlurImg.setVisibility(View.GONE);
    }

    /**
     * Only builds the receiver. It starts receiving when onResume registers it.
     */
    private void setReceiver(){
        Timber.i("Running setReceiver()...");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                // Stays "" when the intent has no extras, so showCardStatus gets an empty status
                // rather than null.
                String data = "";
                Timber.tag(TAG).d("BluetoothService BroadcastReceiver %s", intent + " " + intent.getAction());
                if (extras != null)
                    data = intent.getStringExtra("data");
                if (popUpDisplayed) {
                    return;
                }
                if (intent.getAction() != null) {
                    // Handled only for these four device types. It re-enables the format button,
                    // closes the "formatting" dialog and shows the card status from the "data"
                    // extra. popUpDisplayed is set first, so later broadcasts are dropped.
                    if (intent.getAction().equals("format_sd_card")) {
                        if (deviceType == BluetoothDeviceType.Fly12 || deviceType == BluetoothDeviceType.Fly6CE || deviceType == BluetoothDeviceType.Fly12CE || deviceType == BluetoothDeviceType.Fly6GEN3) {
                            mBinding.configFormatSd.setEnabled(true);
                            DialogUtils.dismissProgressDialog();
                            popUpDisplayed = true;
                            Utility.showCardStatus(SettingConfigActivity.this, deviceType, data);
                        }
                    }

                    // Same outcome, but the status is read from the "sd_format_data" extra.
                    if (intent.getAction().equals("sd_format_status")) {
                        mBinding.configFormatSd.setEnabled(true);
                        DialogUtils.dismissProgressDialog();
                        String status = intent.getExtras().getString("sd_format_data");
                        popUpDisplayed = true;
                        Utility.showCardStatus(SettingConfigActivity.this, deviceType, status);
                    } else
                    if (intent.getAction().equals("power_off")) {
                        Timber.i("isDeepSleepClicked %s", isDeepSleepClicked);
                        if(isDeepSleepClicked) {
                            isDeepSleepClicked = false;
                            Handler handler = new Handler();
                            handler.postDelayed(() -> bluetoothMain.sendBYE(), 2000);
                        }
                        Handler disconnectBluetooth = new Handler();
                        disconnectBluetooth.postDelayed(() -> {
                            DialogUtils.dismissProgressDialog();
                            bluetoothMain.disconnectBluetooth();
                        }, 5000);

                    } else if (intent.getAction().equalsIgnoreCase("camera_disconnected")
                            || intent.getAction().equalsIgnoreCase("camera_connection_error_bluetooth")) {
                        // Disconnect events are ignored while a Wi-Fi connection is being set up.
                        // Otherwise, after 500 ms, the saved pairing is cleared (unless this
                        // disconnect follows a restart) and the app returns to the scan screen.
                        if (!Values.connectingToWifi) {
                            Handler handler = new Handler();
                            handler.postDelayed(() -> {
                                DialogUtils.dismissProgressDialog();
                                if (!sharedPrefUtility.fromRestart()) {
                                    sharedPrefUtility.deletePairedDeviceAddress();
                                    sharedPrefUtility.deletePairedDeviceName();
                                }
                                Toast.makeText(getApplicationContext(), "Disconnected from the device...", Toast.LENGTH_LONG).show();
                                ActivityUtils.backToScanActivity(getApplicationContext());
                            }, 500);
                        }
                    }
                }
            }
        };
    }

    /**
     * Sends the switch's current state. If neither link is connected nothing is sent, and the
     * switch keeps the user's toggle.
     */
    private void setIncidentMode() {
        Timber.i("Running setIncidentMode()...");
        if (CameraCtrl.isConnected()){
            wifiMain.setIncidentMode(mBinding.incidentSwitch.isChecked(), this);
        } else if (bluetoothMain.isBluetoothConnected()){
            bluetoothMain.setIncidentMode(mBinding.incidentSwitch.isChecked(), this);
        }
    }

    /**
     * The reply arrives as GET_INCIDENT_MODE in onCommandResult, which refreshes the switch and
     * then calls getIdleMode.
     */
    private void getIncidentMode() {
        Timber.i("Running getIncidentMode()...");
        if (CameraCtrl.isConnected()){
            wifiMain.getIncidentMode(this);
        } else if (bluetoothMain.isBluetoothConnected()){
            bluetoothMain.getIncidentMode(this);
        }
    }

    /**
     * Second step of the Fly12 load chain. The reply ends in updateIdleMode, which dismisses the
     * loading dialog.
     */
    private void getIdleMode() {
        Timber.i("Running getIdleMode()...");
        if (CameraCtrl.isConnected()){
            wifiMain.getIdleMode(this);
        } else if (bluetoothMain.isBluetoothConnected()){
            bluetoothMain.getIdleMode(this);
        }
    }

    /**
     * Same pattern as setIncidentMode, using the idle switch.
     */
    private void setIdleMode() {
        Timber.i("Running setIdleMode()...");
        if (CameraCtrl.isConnected()) {
            wifiMain.setIdleMode(mBinding.idleSwitch.isChecked(), this);
        } else if (bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.setIdleMode(mBinding.idleSwitch.isChecked(), this);
        }
    }

    /**
     * Bluetooth only: there is no Wi-Fi path for this command.
     */
    private void getBikeAlarmSensitivity() {
        Timber.i("Running getBikeAlarmSensitivity()...");
        if (bluetoothMain.isBluetoothConnected())
            bluetoothMain.getBikeAlarmSensitivity(this);
    }

    /**
     * Sends true when the high option is checked and false for low.
     */
    private void setBikeAlarmSensitivity(){
        Timber.i("Running setBikeAlarmSensitivity()...");
        if (bluetoothMain.isBluetoothConnected())
            bluetoothMain.setBikeAlarmSensitivity(mBinding.bikeHighCheck.isChecked(), this);
    }

    /**
     * Bluetooth only. The level comes straight from the tapped view's tag.
     */
    private void setBrakeSensitivityLevel(int level){
        Timber.i("Running setBrakeSensitivityLevel()...");
        if (bluetoothMain.isBluetoothConnected())
            bluetoothMain.setBrakeSensitivityLevel(level, this);
    }

    /**
     * Called after the bike alarm result arrives, so the Gen3 reads happen one after another.
     */
    private void getGForceMode(){
        Timber.i("Running getGForceMode()...");
        if (bluetoothMain.isBluetoothConnected())
            bluetoothMain.getGforceMode(this);
    }
    /**
     * Bluetooth only. Sends the g-force switch state as a boolean.
     */
    private void setGForceMode(){
        Timber.i("Running setGForceMode()...");
        if (bluetoothMain.isBluetoothConnected())
            bluetoothMain.setGForceMode(mBinding.brakeGforceSwitch.isChecked(), this);
    }

    /**
     * A true Ble_new selects the "unit" option and false selects "on". The change is posted to the
     * UI thread because command callbacks also call this.
     */
    private void updateBLECommand() {
        Timber.i("Running updateBLECommand()...");
        if (settingsData == null)
            return;
        runOnUiThread(() -> {
            if (settingsData.getBle_new()) {
                mBinding.bleUnitCheck.setChecked(true);
                mBinding.bleOnCheck.setChecked(false);
            } else {
                mBinding.bleUnitCheck.setChecked(false);
                mBinding.bleOnCheck.setChecked(true);
            }
        });
    }

    /**
     * Sets the ANT switch from settingsData with init raised, so the ANT listener does not send it
     * back. When called on the main thread, runOnUiThread runs the block immediately. If ANT is
     * on, the "unit" BLE option is locked.
     */
    private void updateAntPlusCommand() {
        Timber.i("Running updateAntPlusCommand()...");
        if (settingsData == null)
            return;
        runOnUiThread(() -> {
            init = true;
            mBinding.antSwitch.setChecked(settingsData.getAntMode());
            init = false;
        });
        if (settingsData.getAntMode()) {
            mBinding.bleUnitCheck.setEnabled(false);
            mBinding.bleUnitCheck.setBackgroundColor(ContextCompat.getColor(this, R.color.whiteTrans20));
            mBinding.bleUnitCheck.setTextColor(ContextCompat.getColor(this, R.color.settings_disabled_text));
            // Example: a Gen3 reports antMode=true and Ble_new=true. The unit option is unchecked
            // and setBLEGen3(false) is sent, so the device isn't left with both ANT and BLE unit
            // mode.
            if (settingsData.getBle_new() && deviceType == BluetoothDeviceType.Fly6GEN3){
                mBinding.bleUnitCheck.setChecked(false);
                setBLEModeGen3();
            }
        }

        init = false;
    }

    /**
     * Besides refreshing the idle switch, this closes the loading dialog opened in
     * is12CEFirmwareUpdated. That is the normal end of the Fly12 load.
     */
    private void updateIdleMode() {
        Timber.i("Running updateIdleMode()...");
        if (settingsData == null)
            return;
        runOnUiThread(() -> {
            init = true;
            mBinding.idleSwitch.setChecked(settingsData.getIdle_mode());
            init = false;
        });
        DialogUtils.dismissProgressDialog();
        init = false;
    }

    /**
     * incidentMode is a Boolean that may be null. It is checked before unboxing into setChecked,
     * and when it is null the switch keeps its current state.
     */
    private void updateIncidentMode() {
        Timber.i("Running updateIncidentMode()...");
        if (settingsData == null)
            return;
        Boolean incidentMode = settingsData.getIncident_mode();
        if(incidentMode != null) {
            Timber.tag(TAG).d("Incident Mode : %s", incidentMode);
            runOnUiThread(() -> {
                init = true;
                mBinding.incidentSwitch.setChecked(incidentMode);
                init = false;
            });
        } else
            Timber.tag(TAG).d("Incident Mode is null");
        init = false;
    }

    /**
     * Sends the ANT state plus whether the "unit" BLE option is checked. The SET_ANT_MODE result
     * re-reads the state and starts info sync.
     */
    private void setAntPlusMode() {
        Timber.i("Running setAntPlusMode()...");
        if (CameraCtrl.isConnected()){
            wifiMain.setAntMode(mBinding.antSwitch.isChecked(), mBinding.bleUnitCheck.isChecked(), this);
        } else if (bluetoothMain.isBluetoothConnected()){
            bluetoothMain.setAnt(mBinding.antSwitch.isChecked(), mBinding.bleUnitCheck.isChecked(), this);
            Timber.tag(TAG).d(" ANT+: " + mBinding.antSwitch.isChecked() + " BLE: " + mBinding.bleOnCheck.isChecked());
        }
    }

    /**
     * Gen3 variant that sends only the ANT switch state, over Bluetooth.
     */
    private void setAntPlusModeGen3(){
        Timber.i("Running setAntPlusModeGen3()...");
        Timber.tag(TAG).d("Fly6 GEN3 ANT+: %s", mBinding.antSwitch.isChecked());
        if (bluetoothMain.isBluetoothConnected())
            bluetoothMain.setAntGen3(mBinding.antSwitch.isChecked(), this);
    }

    /**
     * Sends whether the "unit" option is checked. The result arrives as SET_BLE_MODE, or as an
     * error or no-response that closes the progress dialog.
     */
    private void setBLEModeGen3(){
        Timber.i("Running setBLEModeGen3()...");
        Timber.tag(TAG).d("Fly6 GEN3 BLE On: %s", mBinding.bleOnCheck.isChecked());
        if (bluetoothMain.isBluetoothConnected())
            bluetoothMain.setBLEGen3(mBinding.bleUnitCheck.isChecked(), this);
    }

    /**
     * Its INFO_SYNC result powers the camera off, so any ANT or BLE change ends with a power-off.
     */
    private void infoSync() {
        Timber.i("Running infoSync()...");
        if (bluetoothMain.isBluetoothConnected())
            bluetoothMain.infoSync(this);
    }

    /**
     * A successful SET_DATE_TIME result shows a confirmation toast after 500 ms.
     */
    private void syncDateTime() {
        Timber.i("Running syncDateTime()...");
        if (bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.setDateTime(this);
        }
    }

    /**
     * Reads the group's checked id instead of the callback's checkedId. Either option resends the
     * full ANT/BLE state through setAntPlusMode.
     */
    private void radioBtnClicked() {
        Timber.i("Running radioBtnClicked()...");
        mBinding.bleRbGroup.setOnCheckedChangeListener((group, checkedId) -> {
            int selectedId = mBinding.bleRbGroup.getCheckedRadioButtonId();
            switch (selectedId) {
                case R.id.ble_unit_check:
                case R.id.ble_on_check:
                    if (!init) {
                        setAntPlusMode();
                    }
                    break;
            }
        });
    }
    /**
     * Attached only after the device value has been applied to the radio buttons, so that first
     * selection does not send a command. Calling this again replaces the same group listener.
     */
    private void bikeAlarmSensitivityClicked() {
        mBinding.bikeRbGroup.setOnCheckedChangeListener((group, checkedId) -> {
            int selectedId = mBinding.bikeRbGroup.getCheckedRadioButtonId();
            switch (selectedId) {
                case R.id.bike_high_check:
                case R.id.bike_low_check:
                    if (!init) {
                        setBikeAlarmSensitivity();
                    }
                    break;
            }
        });
    }

    /**
     * The level is the view's tag parsed as an int. For example, a tag of "2" sends level 2. A
     * non-numeric tag makes parseInt throw NumberFormatException.
     */
    public void onBrakeSensitivityClicked(View view){
        setBrakeSensitivityLevel(Integer.parseInt(view.getTag().toString()));
    }

    /**
     * Gen3 BLE changes show a blocking progress dialog before the command. It is dismissed by the
     * SET_BLE_MODE error and no-response callbacks.
     */
    private void radioBtnClickedGen3() {
        mBinding.bleRbGroup.setOnCheckedChangeListener((group, checkedId) -> {
            int selectedId = mBinding.bleRbGroup.getCheckedRadioButtonId();
            switch (selectedId) {
                case R.id.ble_unit_check:
                case R.id.ble_on_check:
                    if (!init) {
                        DialogUtils.showProgressDialog(this, getString(R.string.please_wait), false);
                        setBLEModeGen3();
                    }
                    break;
            }
        });
    }

    /**
     * Disables the format button and resets popUpDisplayed so the receiver will handle the outcome
     * broadcast. The Bluetooth call takes no listener, so the button and dialog are restored by
     * the receiver's format actions.
     */
    private void formatSdCard() {
        DialogUtils.showProgressDialog(SettingConfigActivity.this, getString(R.string.formatting_sd), true);
        mBinding.configFormatSd.setEnabled(false);
        popUpDisplayed = false;
        if (CameraCtrl.isConnected()){
            wifiMain.formatSdCard(this);
        } else if (bluetoothMain.isBluetoothConnected()){
            bluetoothMain.formatSDCard();
        }
    }

    /**
     * A device password that is non-null, non-empty and not the literal "NULL" must be typed
     * before formatting. It must match exactly, or a toast is shown and nothing is formatted.
     * Without a password, a plain confirm dialog is shown instead.
     */
    public void showSDCardConfirmation() {
        if (settingsData != null && settingsData.getPassword() != null && settingsData.getPassword().length() > 0 && !settingsData.getPassword().equals("NULL")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingConfigActivity.this);
            builder.setTitle(getString(R.string.wifi_password));
            builder.setMessage(getString(R.string.wifi_format_auth));
            final EditText input = new EditText(SettingConfigActivity.this);
            // Padding is in pixels and is applied directly to the EditText used as the dialog's
            // view.
            input.setPadding(25, 25, 25, 25);
            // Masks the typed characters as a password.
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            builder.setView(input);
            builder.setPositiveButton(getString(R.string.format), (dialog, which) -> {
                String password = input.getText().toString();
                if (password.equals(settingsData.getPassword())) {
                    formatSdCard();
                } else {
                    Toast.makeText(SettingConfigActivity.this, getString(R.string.wifi_password_not_match), Toast.LENGTH_LONG).show();
                }

            });
            builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());
            builder.show();
        } else {
            DialogUtils.showDialog(SettingConfigActivity.this, "", getString(R.string.format_sd_card_msg), getString(R.string.format), getString(R.string.cancel), null, new DialogListener() {
                @Override
                public void onPositiveButtonClicked() {
                    formatSdCard();
                }

                // Cancelling needs no action, because no format or progress state has started yet.
                @Override
                public void onNegativeButtonClicked() {

                }
            });
        }
    }

    /**
     * Turns replies into UI refreshes and follow-up requests: incident leads to idle, bike alarm
     * leads to g-force, ANT or BLE changes lead to info sync, and info sync leads to power-off.
     * Command types not listed are ignored.
     */
    @Override
    public void onCommandResult(CommandType commandType, String commandResult) {
        switch (commandType) {
            // First step of the Fly12 load chain. The idle request that follows finishes the load.
            case GET_INCIDENT_MODE:
                updateIncidentMode();
                getIdleMode();
                break;
            case SET_INCIDENT_MODE:
                updateIncidentMode();
                break;
            case GET_IDLE_MODE:
            case SET_IDLE_MODE:
                updateIdleMode();
                break;
            case SET_ANT_MODE:
                updateAntPlusCommand();
                infoSync();
                break;
            // Stores the raw reply before bikeAlarmSensitivity() reads it, then requests the
            // g-force mode.
            case GET_BIKE_ALARM_SENSITIVITY_MODE:
                this.bikeAlarmSensitivity = commandResult;
                bikeAlarmSensitivity();
                getGForceMode();
                break;

            case GET_GFORCE_MODE:
                Timber.tag(TAG).i("GForce: %s", commandResult);
                gForceMode = commandResult;
                gForceMode();
                break;
            case SET_BIKE_ALARM_SENSITIVITY_MODE:
                Timber.tag(TAG).i("Bike Sensitivity: %s", commandResult);
                break;

            // Powering off here is the last step after an ANT or BLE change.
            case INFO_SYNC:
                bluetoothMain.powerOffCamera();
                Timber.tag(TAG).i("Binary: %s", settingsData.getBinary());
                break;
            case SET_BLE_MODE:
                Timber.i("Bluetooth ON: %s", commandResult);
                updateBLECommand();
                infoSync();
                break;
            case SET_DATE_TIME:
                // The toast is posted 500 ms later instead of being shown straight away.
                Handler toastHandler = new Handler();
                toastHandler.postDelayed(() -> {
                    Toast.makeText(this, getString(R.string.sync_date_time_dialog), Toast.LENGTH_LONG).show();
                }, 500);
                break;
        }
    }

    /**
     * Failed reads only close the loading dialog. Failed writes also show an error toast. The
     * switch keeps the user's toggle either way.
     */
    @Override
    public void onCommandError(CommandType commandType) {
        switch (commandType) {
            case GET_INCIDENT_MODE:
            case GET_IDLE_MODE:
                DialogUtils.dismissProgressDialog();
                break;
            case SET_INCIDENT_MODE:
            case SET_IDLE_MODE:
            case SET_BLE_MODE:
                Toast.makeText(this, getString(R.string.error_process), Toast.LENGTH_LONG).show();
                DialogUtils.dismissProgressDialog();
                break;
        }
    }

    /**
     * A timeout is handled the same way as an error, case for case.
     */
    @Override
    public void onCommandNoResponse(CommandType commandType) {
        switch (commandType) {
            case GET_INCIDENT_MODE:
            case GET_IDLE_MODE:
                DialogUtils.dismissProgressDialog();
                break;
            case SET_INCIDENT_MODE:
            case SET_IDLE_MODE:
            case SET_BLE_MODE:
                Toast.makeText(this, getString(R.string.error_process), Toast.LENGTH_LONG).show();
                DialogUtils.dismissProgressDialog();
                break;
        }
    }

    /**
     * Shared by the locked ANT container and BLE group on older firmware. It only explains that
     * the feature needs a firmware update.
     */
    private final View.OnClickListener dialogMessage = view ->
            DialogUtils.showDialog(SettingConfigActivity.this,
                    getString(R.string.firmware_not_supported),
                    getString(R.string.update_firmware));


    /**
     * Example: "1" checks high, while "0" or any other value checks low. The group listener is
     * attached only afterwards, so this selection does not send a set command.
     */
    private void bikeAlarmSensitivity(){
        if (bikeAlarmSensitivity.equals("1")){
            mBinding.bikeHighCheck.setChecked(true);
        } else {
            mBinding.bikeLowCheck.setChecked(true);
        }
        bikeAlarmSensitivityClicked();
    }
    /**
     * init guards the g-force switch while it is set from the device value. For example, "1" turns
     * it on without sending setGForceMode.
     */
    private void gForceMode(){
        init = true;
        if (gForceMode.equals("1")){
            mBinding.brakeGforceSwitch.setChecked(true);
        } else {
            mBinding.brakeGforceSwitch.setChecked(false);
        }
        init = false;
        bikeAlarmSensitivityClicked();
    }

    /**
     * When there is no SD card, or USB is connected, this greys out and disables incident, idle,
     * date sync, format, g-force and the bike alarm options. It does nothing while settingsData is
     * null.
     */
    private void disable(){
        if (settingsData == null) return;

        if (!settingsData.getCardAttached() || settingsData.getUsbConnected() ){
            mBinding.configIncidentLayout.setEnabled(false);
            mBinding.configIncidentLayout.setBackgroundResource(R.color.whiteTrans20);
            mBinding.incidentSwitch.setEnabled(false);
            mBinding.incidentTitle.setTextColor(ContextCompat.getColor(this, R.color.settings_disabled_text));
            mBinding.configIdleLayout.setEnabled(false);
            mBinding.idleSwitch.setEnabled(false);
            mBinding.configIdleLayout.setBackgroundResource(R.color.whiteTrans20);
            mBinding.idleTitle.setTextColor(ContextCompat.getColor(this, R.color.settings_disabled_text));
            mBinding.configSyncLayout.setEnabled(false);
            mBinding.syncSwitch.setEnabled(false);
            mBinding.configSyncLayout.setBackgroundResource(R.color.whiteTrans20);
            mBinding.syncTitle.setTextColor(ContextCompat.getColor(this, R.color.settings_disabled_text));
            mBinding.configFormatSd.setEnabled(false);
            mBinding.configFormatSd.setBackgroundResource(R.color.whiteTrans20);
            mBinding.configFormatSd.setTextColor(ContextCompat.getColor(this, R.color.settings_disabled_text));
            mBinding.brakeGforceSwitch.setEnabled(false);
            mBinding.configBrakeGforceLayout.setBackgroundResource(R.color.whiteTrans20);
            mBinding.brakeGforceTitle.setTextColor(ContextCompat.getColor(this, R.color.settings_disabled_text));

            //Disable the bike alarm sensitivity radio buttons, grey out their text and set the background to whiteTrans20
            mBinding.bikeRbGroup.setEnabled(false);
            mBinding.bikeHighCheck.setEnabled(false);
            mBinding.bikeLowCheck.setEnabled(false);
            mBinding.bikeHighCheck.setTextColor(ContextCompat.getColor(this, R.color.settings_disabled_text));
            mBinding.bikeLowCheck.setTextColor(ContextCompat.getColor(this, R.color.settings_disabled_text));
            mBinding.bikeRbGroup.setBackgroundResource(R.color.whiteTrans20);
        }
    }


    /**
     * Date sync sends setDateTime. Deep sleep shows progress, flags the request and powers the
     * camera off, and the power_off broadcast then sends BYE at 2 seconds and disconnects at 5
     * seconds. Without a Bluetooth link nothing happens.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.config_sync_layout: {
                syncDateTime();
                break;
            }
            case R.id.setting_deep_sleep_layout:
                if (bluetoothMain.isBluetoothConnected()) {
                    DialogUtils.showProgressDialog(this, "Please wait...", true);
                    isDeepSleepClicked = true;
                    bluetoothMain.powerOffCamera();
                }
                break;
        }
    }

}
