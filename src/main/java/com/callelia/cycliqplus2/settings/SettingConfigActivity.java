/*
 * Lets the user switch a camera's incident and idle modes and format its SD card, talking to the
 * camera over Wi-Fi when CameraCtrl reports a connection and otherwise over Bluetooth. On creation
 * it loads the device model and the link's settingsData, then disableItems either greys out the
 * switches or reads their current state through a chain of queries driven by onCommandResult. The
 * init flag stays true while that chain runs, so switches moved by device replies do not send set
 * commands back to the camera. Formatting starts from a confirmation or Wi-Fi password dialog, and
 * its outcome arrives as broadcasts handled by a receiver registered between onResume and onPause.
 */
package com.callelia.cycliqplus2.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.application.MainApplication;
import com.callelia.cycliqplus2.bases.BaseActivity;
import com.callelia.cycliqplus2.blur.TooltipView;
import com.callelia.cycliqplus2.fly12wifi.CameraCtrl;
import com.callelia.cycliqplus2.fly12wifi.WifiMain;
import com.callelia.cycliqplus2.listeners.DialogListener;
import com.callelia.cycliqplus2.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.TooltipUtils;
import com.callelia.cycliqplus2.utils.Utility;
import com.callelia.cycliqsdk.bluetooth.BluetoothMain;
import com.callelia.cycliqsdk.models.BluetoothDeviceModel;
import com.callelia.cycliqsdk.models.SettingsData;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;
import com.callelia.cycliqsdk.utilities.CommandListener;
import com.callelia.cycliqsdk.utilities.CommandType;
import com.google.gson.Gson;

import jp.wasabeef.blurry.Blurry;

public class SettingConfigActivity extends BaseActivity implements CommandListener, TooltipView.TooltipViewListener {

    /**
     * True while current settings are being loaded; the switch listeners send nothing while it is
     * set, and it is cleared when loading ends or a command fails.
     */
    private boolean init = false;
    /**
     * Set once a card-status popup has been shown; the receiver ignores all later broadcasts until
     * formatSdCard clears it for the next attempt.
     */
    private boolean popUpDisplayed = false;
    private BluetoothDeviceType deviceType;
    private BluetoothMain bluetoothMain;
    private WifiMain wifiMain;
    private SettingsData settingsData;
    /**
     * Computed only for a Fly6CE, from its BLE firmware version; while false, that model also
     * reacts to the format_sd_card broadcast.
     */
    private boolean is6CELatestBLE;

    private ImageView mBlurBgImg;
    private TooltipView mTooltipView;
    private LinearLayout mIncidentLayout;
    private Switch mIncidentSwitch;
    private LinearLayout mIdleLayout;
    private Switch mIdleSwitch;
    private TextView mFormatTextView;

    /**
     * Built once by setReceiver in onCreate, so it exists before onResume first registers it.
     */
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_config);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        SharedPrefUtility sharedPrefUtility = new SharedPrefUtility(this);
        BluetoothDeviceModel bluetoothDeviceModel;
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
        if (CameraCtrl.isConnected()) {
            settingsData = wifiMain.getSettingsData();
        } else if (bluetoothMain.isBluetoothConnected()) {
            settingsData = bluetoothMain.getSettingsData();
        }

        initialize();

        setReceiver();
        // Decides from the device type and card state whether to load the switch settings or to
        // disable them.
        disableItems();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The three info icons that open tooltips are shown only when tooltips are turned on in
        // preferences, and this is checked again on every resume.
        boolean tooltipON = new SharedPrefUtility(this).isTooltipON();
        findViewById(R.id.setting_config_incident_info).setVisibility(tooltipON ? View.VISIBLE : View.GONE);
        findViewById(R.id.setting_config_idle_info).setVisibility(tooltipON ? View.VISIBLE : View.GONE);
        findViewById(R.id.setting_config_sdcard_info).setVisibility(tooltipON ? View.VISIBLE : View.GONE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("format_sd_card");
        intentFilter.addAction("sd_format_status");
        // Registered on each resume and unregistered in onPause, so format results arrive only
        // while this screen is in front; the two calls must stay paired.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    private void initialize() {
        initToolbar(false, getString(R.string.settings_config), R.drawable.ico_back);

        mBlurBgImg = (ImageView) findViewById(R.id.setting_config_blur_img);
        mBlurBgImg.setImageDrawable(getResources().getDrawable(R.drawable.blur_config_temp));
        // The blur backdrop and the tooltip start hidden and appear only from
        // onSettingConfigClick.
        mBlurBgImg.setVisibility(View.GONE);

        mTooltipView = (TooltipView) findViewById(R.id.setting_config_tooltip_blurView);
        mTooltipView.setVisibility(View.GONE);

        mIncidentLayout = (LinearLayout) findViewById(R.id.setting_config_incident_layout);
        mIdleLayout = (LinearLayout) findViewById(R.id.setting_config_idle_layout);
        mIncidentSwitch = (Switch) findViewById(R.id.incident_switch);
        mIdleSwitch = (Switch) findViewById(R.id.idle_switch);
        mFormatTextView = (TextView) findViewById(R.id.config_format_sd);
        mFormatTextView.setOnClickListener(view -> showSDCardConfirmation());

        // A setChecked call from updateIncidentSetting also fires this listener; the init check
        // keeps a value read from the device from being sent back as a set command.
        mIncidentSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!init) {
                setIncidentMode();
            }
        });
        mIdleSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!init) {
                setIdleMode();
            }
        });
    }

    /**
     * View ids that match no case fall back to the Alarm tooltip type.
     */
    public void onSettingConfigClick(View v) {
        TooltipUtils.Type type = TooltipUtils.Type.Alarm;
        switch (v.getId()) {
            case R.id.setting_config_incident_info:
                type = TooltipUtils.Type.Incident;
                break;
            case R.id.setting_config_idle_info:
                type = TooltipUtils.Type.Idle;
                break;
            case R.id.setting_config_sdcard_info:
                type = TooltipUtils.Type.Format;
                break;
            default:
        }

        // Blurs a snapshot of the whole settings layout (radius 25, sampled down by 5) into the
        // backdrop image off the main thread; this activity is then passed to the tooltip as the
        // listener whose onCloseClick hides the backdrop again.
        Blurry.with(this)
                .radius(25)
                .sampling(5)
                .async()
                .capture(findViewById(R.id.setting_config_layout))
                .into(mBlurBgImg);
        mBlurBgImg.setVisibility(View.VISIBLE);

        mTooltipView.setDisplay(TooltipUtils.getTooltip(this, type), this);
    }

    @Override
    public void onCloseClick() {
        mBlurBgImg.setVisibility(View.GONE);
    }

    private void setReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Both actions carry text in an extra: format_sd_card under "data", read here, and
                // sd_format_status under "sd_format_data".
                String extra = "";
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    extra = intent.getStringExtra("data");
                }
                if (popUpDisplayed) {
                    return;
                }
                if (intent.getAction() != null) {
                    // format_sd_card is acted on for Fly12 and Fly12CE, and for a Fly6CE whose BLE
                    // firmware is not the latest; for other device types this action is ignored.
                    if (intent.getAction().equals("format_sd_card") &&
                            (deviceType == BluetoothDeviceType.Fly12 ||
                                    (deviceType == BluetoothDeviceType.Fly6CE && !is6CELatestBLE) ||
                                    deviceType == BluetoothDeviceType.Fly12CE)) {
                        mFormatTextView.setEnabled(true);
                        DialogUtils.dismissProgressDialog();
                        popUpDisplayed = true;
                        Utility.showCardStatus(SettingConfigActivity.this, deviceType, extra);
                    }
                    // Like the case above, this re-enables the format button, closes the progress
                    // dialog and shows the card status for this device type.
                    if (intent.getAction().equals("sd_format_status")) {
                        mFormatTextView.setEnabled(true);
                        DialogUtils.dismissProgressDialog();
                        String data = intent.getExtras().getString("sd_format_data");
                        popUpDisplayed = true;
                        Utility.showCardStatus(SettingConfigActivity.this, deviceType, data);
                    }
                }
            }
        };
    }

    /**
     * Bluetooth only; its INFO_SYNC result updates both switches at once and then asks for the BLE
     * firmware, whose reply ends loading.
     */
    private void infoSync() {
        if (bluetoothMain.isBluetoothConnected()) {
            init = true;
            DialogUtils.showProgressDialog(this, getString(R.string.loading_settings), true);
            bluetoothMain.infoSync(this);
        }
    }

    /**
     * Starts the step-by-step load used for device types other than Fly6CE and Fly12CE: incident
     * mode, then idle mode, then BLE firmware on every model except a Fly12.
     */
    private void getIncidentMode() {
        DialogUtils.showProgressDialog(this, getString(R.string.loading_settings), true);
        init = true;
        if (CameraCtrl.isConnected()) {
            wifiMain.getIncidentMode(this);
        } else if (bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.getIncidentMode(this);
        }
    }

    private void setIncidentMode() {
        DialogUtils.showProgressDialog(this, getString(R.string.saving_changes), true);
        if (CameraCtrl.isConnected()) {
            wifiMain.setIncidentMode(mIncidentSwitch.isChecked(), this);
        } else if (bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.setIncidentMode(mIncidentSwitch.isChecked(), this);
        }
    }

    /**
     * Opens no dialog of its own because it runs inside the load started by getIncidentMode, whose
     * dialog is still open.
     */
    private void getIdleMode() {
        if (CameraCtrl.isConnected()) {
            wifiMain.getIdleMode(this);
        } else if (bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.getIdleMode(this);
        }
    }

    /**
     * Sends the switch's new state; the SET_IDLE_MODE reply reads the value back into the switch
     * and closes the dialog.
     */
    private void setIdleMode() {
        DialogUtils.showProgressDialog(this, getString(R.string.saving_changes), true);
        if (CameraCtrl.isConnected()) {
            wifiMain.setIdleMode(mIdleSwitch.isChecked(), this);
        } else if (bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.setIdleMode(mIdleSwitch.isChecked(), this);
        }
    }

    private void getBLEFirmawareVersion() {
        if (bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.getBLEFirmwareVersion(this);
        }
    }

    /**
     * The button is disabled and popUpDisplayed is cleared so that one status popup can close this
     * attempt.
     */
    private void formatSdCard() {
        DialogUtils.showProgressDialog(this, getString(R.string.formatting_sd), true);
        mFormatTextView.setEnabled(false);
        popUpDisplayed = false;

        if (CameraCtrl.isConnected()) {
            wifiMain.formatSdCard(this);
        } else if (bluetoothMain.isBluetoothConnected()) {
            // The Bluetooth call takes no listener; its result reaches this screen through the
            // receiver's broadcasts, which re-enable the button.
            bluetoothMain.formatSDCard();
        }
    }

    public void showSDCardConfirmation() {
        // With no settings data, or a null or empty password, a plain confirmation dialog is
        // shown; otherwise the user must first type the camera's Wi-Fi password.
        if (settingsData == null || settingsData.getPassword() == null || settingsData.getPassword().length() <= 0) {
            DialogUtils.showDialog(this, "", getString(R.string.format_sd_card_msg), getString(R.string.format), getString(R.string.cancel), new DialogListener() {
                @Override
                public void onPositiveButtonClicked() {
                    formatSdCard();
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            });
        } else {
            // A camera with a Wi-Fi password asks for it before formatting
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.wifi_password));
            builder.setMessage(getString(R.string.wifi_format_auth));
            final EditText editText = new EditText(this);
            editText.setPadding(25, 25, 25, 25);
            // Combining the text class with the password variation masks the typed characters.
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            builder.setView(editText);
            builder.setPositiveButton(getString(R.string.format), (dialogInterface, i) -> {
                // The typed text must match the stored password exactly, including case; on a
                // mismatch a toast is shown and nothing is formatted.
                if (editText.getText().toString().equals(settingsData.getPassword())) {
                    formatSdCard();
                } else {
                    Toast.makeText(SettingConfigActivity.this, getString(R.string.wifi_password_not_match), Toast.LENGTH_LONG).show();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> {
                dialogInterface.cancel();
            });
            builder.show();
        }
    }

    private void updateIncidentSetting() {
        // setChecked is posted to the main thread because command results may be delivered on
        // another thread; while init is set, the listener does not resend the value.
        runOnUiThread(() -> mIncidentSwitch.setChecked(settingsData.getIncident_mode()));
    }

    private void updateIdleSetting() {
        runOnUiThread(() -> mIdleSwitch.setChecked(settingsData.getIdle_mode()));
    }

    @Override
    public void onCommandResult(CommandType type, String response) {
        // During loading each result starts the next query; the SET cases answer user toggles and
        // only refresh the switch and close the dialog.
        switch (type) {
            case INFO_SYNC:
                updateIncidentSetting();
                updateIdleSetting();
                getBLEFirmawareVersion();
                break;
            case GET_INCIDENT_MODE:
                updateIncidentSetting();
                getIdleMode();
                break;
            case SET_INCIDENT_MODE:
                updateIncidentSetting();
                DialogUtils.dismissProgressDialog();
                break;
            case GET_IDLE_MODE:
                updateIdleSetting();
                // A Fly12 ends loading here; other models read the BLE firmware first, and that
                // reply clears init and closes the dialog.
                if (deviceType != BluetoothDeviceType.Fly12) {
                    getBLEFirmawareVersion();
                } else {
                    init = false;
                    DialogUtils.dismissProgressDialog();
                }
                break;
            case SET_IDLE_MODE:
                updateIdleSetting();
                DialogUtils.dismissProgressDialog();
                break;
            // Ends loading for every device type except a Fly12, and for a Fly6CE records whether
            // its BLE firmware is the latest, which changes how format broadcasts are handled.
            case GET_BLE_FIRMWARE:
                init = false;
                DialogUtils.dismissProgressDialog();
                String bleVersion = settingsData.getBle_version();
                if (deviceType == BluetoothDeviceType.Fly6CE) {
                    is6CELatestBLE = Utility.isFly6ceLatestFBLE(bleVersion);
                }
                break;
            default:
        }
    }

    public void disableItems() {
        runOnUiThread(() -> {
            if (deviceType == BluetoothDeviceType.Fly6CE) {
                if (settingsData == null)
                    return;
                // The second clause can hold only when the first does, so this branch runs exactly
                // when no card is attached; the switches are disabled, but the BLE firmware is
                // still read to set is6CELatestBLE.
                if (!settingsData.getCardAttached() || (settingsData.getUsbConnected() && !settingsData.getCardAttached())) {
                    disable();
                    DialogUtils.showProgressDialog(this, getString(R.string.please_wait), true);
                    getBLEFirmawareVersion();
                } else {
                    infoSync();
                }
            } else if (deviceType == BluetoothDeviceType.Fly12CE) {
                if (settingsData == null)
                    return;
                // A Fly12CE with no card, or with USB connected, gets disabled switches and no
                // further queries.
                if (!settingsData.getCardAttached() || (settingsData.getUsbConnected())) {
                    disable();
                } else {
                    infoSync();
                }
            } else {
                // All other device types load both modes step by step, starting from the incident
                // mode.
                getIncidentMode();
            }
        });
    }

    /**
     * Disables the incident and idle rows and greys their titles; the format button is left
     * enabled.
     */
    private void disable() {
        mIncidentLayout.setEnabled(false);
        mIncidentSwitch.setEnabled(false);
        ((TextView) findViewById(R.id.setting_incident_title)).setTextColor(getResources().getColor(R.color.settings_disabled_text));
        mIdleLayout.setEnabled(false);
        mIdleSwitch.setEnabled(false);
        ((TextView) findViewById(R.id.setting_idle_title)).setTextColor(getResources().getColor(R.color.settings_disabled_text));
    }

    /**
     * No response or an error ends loading, closes any open progress dialog and re-enables the
     * format button.
     */
    @Override
    public void onCommandNoResponse(CommandType type) {
        onCommandFailed();
    }

    @Override
    public void onCommandError(CommandType type) {
        onCommandFailed();
    }

    /**
     * Shared by both failure callbacks and posted to the main thread because it changes views.
     */
    private void onCommandFailed() {
        runOnUiThread(() -> {
            init = false;
            mFormatTextView.setEnabled(true);
            DialogUtils.dismissProgressDialog();
        });
    }
}
