/*
 * Shows a read-out of a paired camera's settings along with the phone's Bluetooth, Wi-Fi, GPS and
 * location state, and can post the same read-out as a report to a remote service. On start it
 * takes the device type from the in-memory model or from JSON saved in preferences. It then shows
 * a progress dialog and, after a short delay, starts a chain of Bluetooth queries. Each reply in
 * onCommandResult sends the next query, and each chain ends by drawing the screen in
 * diagnosticsDisplay. The fields settingsData, DSPversion, BLEversion, lightModes and the
 * sensitivity and mode fields carry values from the reply handler to the display step and on to
 * sendReport, so a report reflects what was last drawn. A broadcast receiver, registered between
 * onResume and onPause, updates two rows live.
 */
package com.callelia.cycliqplus2.ui.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.model.DiagnosticsReport;
import com.callelia.cycliqplus2.data.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.data.remote.HttpClientCallelia;
import com.callelia.cycliqplus2.databinding.SettingsDiagnosticsBinding;
import com.callelia.cycliqplus2.ui.application.MainApplication;
import com.callelia.cycliqplus2.ui.bases.BaseActivity;
import com.callelia.cycliqplus2.ui.blur.TooltipView;
import com.callelia.cycliqplus2.utils.DiagnosticsUtils;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.MobileUtils;
import com.callelia.cycliqplus2.utils.PermissionUtils;
import com.callelia.cycliqplus2.utils.TooltipUtils;
import com.callelia.cycliqplus2.utils.Values;
import com.callelia.cycliqsdk.bluetooth.BluetoothMain;
import com.callelia.cycliqsdk.models.BluetoothDeviceModel;
import com.callelia.cycliqsdk.models.SettingsData;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;
import com.callelia.cycliqsdk.utilities.CommandListener;
import com.callelia.cycliqsdk.utilities.CommandType;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Passes itself as the listener on every Bluetooth query it sends, so all replies come back
 * through onCommandResult, onCommandError and onCommandNoResponse; it also receives the report
 * tooltip's close tap.
 */
public class SettingsDiagnostics extends BaseActivity implements CommandListener, TooltipView.TooltipViewListener {
    private SettingsDiagnosticsBinding settingsDiagnosticsBinding;
    private BluetoothMain bluetoothMain;
    private SharedPrefUtility sharedPrefUtility;
    private SettingsData settingsData;
    private BluetoothDeviceType deviceType;
    /**
     * gForceMode is set from the GET_GFORCE_MODE reply. isRefreshClick marks a chain started by
     * the refresh button, so that the chain's last step shows a success toast once and then clears
     * the flag.
     */
    private boolean gForceMode = false, isRefreshClick = false;
    /**
     * These defaults hold until the command chain replaces them. DSPversion, BLEversion and
     * lightModes are written by diagnosticsDisplay and read by sendReport, so they stay empty
     * until the screen has been drawn once.
     */
    private String bikeAlarmSensitivity = "Low", brakeSensitivity = "0", lightModes = "", DSPversion = "", BLEversion = "";
    /**
     * Lines of the outgoing report, each in the form "label: value". The list is rebuilt on every
     * send and serialised as a JSON array.
     */
    List<String> diagnosticsList = new ArrayList<>();
    private static final String TAG = "SettingsDiagnostics";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding holds every view this class writes to, so it has to exist before initialize
        // or any command callback runs.
        settingsDiagnosticsBinding = DataBindingUtil.setContentView(this, R.layout.settings_diagnostics);
        // Keeps the display awake while this screen is in front, which covers the time the whole
        // command chain takes.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initialize();
    }

    private void initialize() {
        initToolbar(false, getString(R.string.settings_diagnostics), R.drawable.ico_back);

        sharedPrefUtility = new SharedPrefUtility(this);

        BluetoothDeviceModel bluetoothDeviceModel;
        String bluetoothDeviceModelStr;

        // The static model in MainApplication takes priority. Otherwise the model is rebuilt from
        // the JSON string kept in preferences, using Gson.
        if (MainApplication.bluetoothDeviceModel != null) {
            bluetoothDeviceModel = MainApplication.bluetoothDeviceModel;
        } else {
            bluetoothDeviceModelStr = sharedPrefUtility.getBluetoothDeviceModel();
            bluetoothDeviceModel = new Gson().fromJson(bluetoothDeviceModelStr, BluetoothDeviceModel.class);
        }

        // deviceType decides which command chain runs, which rows are visible and which rows go
        // into the report.
        deviceType = bluetoothDeviceModel.getBluetoothDeviceType();

        bluetoothMain = BluetoothMain.getInstance(MainApplication.getAppContext(), deviceType);

        // settingsData is read here and on refresh, only while connected. If it is null,
        // diagnosticsDisplay and sendReport do nothing beyond their early return.
        if (bluetoothMain.isBluetoothConnected()) {
            settingsData = bluetoothMain.getSettingsData();
        }

        // The dialog stays up until the end of a chain, an error or no-response handler, or any
        // broadcast the receiver takes dismisses it.
        DialogUtils.showProgressDialog(this, getString(R.string.please_wait), true);
        // The first query goes out 500 ms after the dialog appears, on a Handler bound to the
        // thread running onCreate. If the link is down by then, no query is sent, so no reply
        // arrives to move the chain on.
        new Handler().postDelayed(() -> {
            if (deviceType != BluetoothDeviceType.Fly12) {
                infoSync();
            } else {
                getStudioMode(); // If Fly 12 - get the StudioMode first
            }

        }, 500);
    }

    /**
     * Fills every row from settingsData, preferences and the phone's state. It runs at the end of
     * each chain, after an INFO_SYNC or SET_DATE_TIME error, and after a missed reply to either of
     * those during a refresh.
     */
    private void diagnosticsDisplay() {
        if (settingsData == null)
            return;

        // Logs the battery level at error priority under its own tag.
        Timber.tag("Diagnostic - getBatteryLevel: ").e("" + settingsData.getBattery_level());

        settingsDiagnosticsBinding.diagnosticsDeviceType.setText(Values.getDeviceModel(this, deviceType));
        // Strips spaces from the stored paired name, so "Cam 12 A" is shown as "Cam12A". The
        // report applies the same rule.
        settingsDiagnosticsBinding.diagnosticsDeviceName.setText(sharedPrefUtility.getPairedBTDeviceName().replace(" ", ""));
        settingsDiagnosticsBinding.diagnosticsSerialNumber.setText(settingsData.getSerial_number());

        // For Fly6GEN3, only the last five characters are kept and a lowercase "v" is removed, so
        // a string ending "-v1.23" becomes "1.23". Other types remove every uppercase "V", so
        // "V2.10" becomes "2.10".
        if (deviceType == BluetoothDeviceType.Fly6GEN3) {
            DSPversion = settingsData.getDsp_version().substring(settingsData.getDsp_version().length() - 5).replace("v", "");
        } else {
            DSPversion = settingsData.getDsp_version().replace("V", "");
        }
        // Applies the same rule to the BLE version string.
        if (deviceType == BluetoothDeviceType.Fly6GEN3) {
            BLEversion = settingsData.getBle_version().substring(settingsData.getBle_version().length() - 5).replace("v", "");
        } else {
            BLEversion = settingsData.getBle_version().replace("V", "");
        }

        settingsDiagnosticsBinding.diagnosticsDspVersion.setText(DSPversion);
        settingsDiagnosticsBinding.diagnosticsBleVersion.setText(BLEversion);

        // This row reflects the app's own date-time sync preference, not a value read from the
        // camera.
        settingsDiagnosticsBinding.diagnosticsDateTime.setText(getString(sharedPrefUtility.isSyncDateTimeON() ? R.string.diagnostics_true : R.string.diagnostics_false));
        // Inserts the battery level as text into the battery_level format string.
        settingsDiagnosticsBinding.diagnosticsBattery.setText(getString(R.string.battery_level, String.valueOf(settingsData.getBattery_level())));
        settingsDiagnosticsBinding.diagnosticsRecording.setText(settingsData.getRecordingState() ? getString(R.string.on) : getString(R.string.off));


        // Fly12 hides the SD card, watermark, EIS, segment length and USB rows and both extended
        // layouts, and shows a bitrate row derived from the scene mode instead. The lines below
        // still write text into the hidden rows.
        if (deviceType == BluetoothDeviceType.Fly12) {
            settingsDiagnosticsBinding.sdCardContainer.setVisibility(View.GONE);
            settingsDiagnosticsBinding.watermarkContainer.setVisibility(View.GONE);
            settingsDiagnosticsBinding.eisContainer.setVisibility(View.GONE);
            settingsDiagnosticsBinding.videoLengthContainer.setVisibility(View.GONE);
            settingsDiagnosticsBinding.settingsCe603Layout.setVisibility(View.GONE);
            settingsDiagnosticsBinding.settingsCeLayout.setVisibility(View.GONE);
            settingsDiagnosticsBinding.settingUsbLayout.setVisibility(View.GONE);
            settingsDiagnosticsBinding.bitrateContainer.setVisibility(View.VISIBLE);
            settingsDiagnosticsBinding.diagnosticsBitrate.setText(DiagnosticsUtils.sceneMode(settingsData.getScene_mode()));
        }

        settingsDiagnosticsBinding.diagnosticsSdCard.setText(getString(settingsData.getCardAttached() ? R.string.available : R.string.not_available));
        settingsDiagnosticsBinding.diagnosticsWatemark.setText(settingsData.getWatermark() ? getString(R.string.on) : getString(R.string.off));
        settingsDiagnosticsBinding.diagnosticsEis.setText(settingsData.getEisMode() ? getString(R.string.on) : getString(R.string.off));
        // Fly12CE shows the loop length exactly as received. Every other type passes it through
        // DiagnosticsUtils.segmentLength first. Both cases use the same minutes string.
        settingsDiagnosticsBinding.diagnosticsSegmentLength.setText(deviceType == BluetoothDeviceType.Fly12CE ? getString(R.string.diagnostics_mins, String.valueOf(settingsData.getLoopLength())) : getString(R.string.diagnostics_mins, String.valueOf(DiagnosticsUtils.segmentLength(settingsData.getLoopLength()))));
        settingsDiagnosticsBinding.diagnosticsLockedFilePercentage.setText(getString(R.string.lock_files, String.valueOf(settingsData.getLockedFilesPercentage())));
        settingsDiagnosticsBinding.diagnosticsBikeAlarm.setText(settingsData.getAlarmState() ? getString(R.string.on) : getString(R.string.off));
        settingsDiagnosticsBinding.diagnosticsAlarm.setText(sharedPrefUtility.isAlarmActivated() ? getString(R.string.active) : getString(R.string.off));
        settingsDiagnosticsBinding.diagnosticsFreeSpace.setText(settingsData.getFree_space());
        settingsDiagnosticsBinding.diagnosticsVideoReso.setText(DiagnosticsUtils.videoFormat(settingsData.getVideo_format(), deviceType));
        // A beep interval of 0 reads as Off, and any other value is shown in minutes. The sound
        // volume row below follows the same zero-means-Off rule but shows the bare number.
        settingsDiagnosticsBinding.diagnosticsBeep.setText(settingsData.getBeep_interval() == 0 ? getString(R.string.off) : getString(R.string.diagnostics_mins, String.valueOf(settingsData.getBeep_interval())));
        settingsDiagnosticsBinding.diagnosticsSoundLevel.setText(settingsData.getSound_volume() == 0 ? getString(R.string.off) : String.valueOf(settingsData.getSound_volume()));
        settingsDiagnosticsBinding.diagnosticsIncident.setText(settingsData.getIncident_mode() ? getString(R.string.on) : getString(R.string.off));
        settingsDiagnosticsBinding.diagnosticsIdle.setText(settingsData.getIdle_mode() ? getString(R.string.on) : getString(R.string.off));

        // Fly6GEN3 gets the extended layout. The other types, apart from Fly12, get the USB
        // layout; Fly12 already had both hidden above. The BLE row shows On when getBle_new
        // returns false.
        if (deviceType == BluetoothDeviceType.Fly6GEN3) {
            settingsDiagnosticsBinding.settingsCe603Layout.setVisibility(View.VISIBLE);
            settingsDiagnosticsBinding.settingsCeLayout.setVisibility(View.GONE);
            settingsDiagnosticsBinding.diagnosticsAnt.setText(settingsData.getAntMode() ? getString(R.string.on) : getString(R.string.off));
            settingsDiagnosticsBinding.diagnosticsBleOn.setText(!settingsData.getBle_new() ? getString(R.string.on) : getString(R.string.off));
            settingsDiagnosticsBinding.diagnosticsCardValid.setText(getString(settingsData.isCardValid() ? R.string.valid : R.string.invalid));
            settingsDiagnosticsBinding.diagnosticsPcConnect.setText(settingsData.isPCconnected() ? getString(R.string.diagnostics_connected) : getString(R.string.diagnostics_not_connected));
            settingsDiagnosticsBinding.diagnosticsPowerSource.setText(settingsData.getUsbConnected() ? getString(R.string.on) : getString(R.string.off));
            settingsDiagnosticsBinding.diagnosticsBrakeMode.setText(settingsData.getBrakeSensitivity() != 0 ? getString(R.string.on) : getString(R.string.off));
            // brakeSensitivity, gForceMode and bikeAlarmSensitivity come from command replies
            // stored in fields, not from settingsData.
            settingsDiagnosticsBinding.diagnosticsBrakeSensitivity.setText(brakeSensitivity);
            settingsDiagnosticsBinding.diagnosticsGforceMode.setText(gForceMode ? getString(R.string.on) : getString(R.string.off));
            settingsDiagnosticsBinding.diagnosticsAlarmSensitivity.setText(bikeAlarmSensitivity);
        } else if (deviceType != BluetoothDeviceType.Fly12) {
            settingsDiagnosticsBinding.settingsCe603Layout.setVisibility(View.GONE);
            settingsDiagnosticsBinding.settingsCeLayout.setVisibility(View.VISIBLE);
            settingsDiagnosticsBinding.diagnosticsUsb.setText(settingsData.getUsbConnected() ? getString(R.string.diagnostics_connected) : getString(R.string.diagnostics_not_connected));
        }

        // App Information
        settingsDiagnosticsBinding.diagnosticsAppVersion.setText("3.8.9");
        // These rows read the phone's state at the moment of drawing, so they are only as current
        // as the last display or refresh.
        settingsDiagnosticsBinding.diagnosticsOsVersion.setText(Values.getOSversion());
        settingsDiagnosticsBinding.diagnosticsBluetooth.setText(MobileUtils.isBluetoothEnabled() ? getString(R.string.on) : getString(R.string.off));
        settingsDiagnosticsBinding.diagnosticsWifi.setText(MobileUtils.isWifiEnabled(this) ? getString(R.string.on) : getString(R.string.off));
        settingsDiagnosticsBinding.diagnosticsGps.setText(MobileUtils.isGPSEnabled(this) ? getString(R.string.on) : getString(R.string.off));
        settingsDiagnosticsBinding.diagnosticsLocation.setText(PermissionUtils.isLocationGrantedIsEnabled(this) ? getString(R.string.on) : getString(R.string.off));

        // Cuts the last character off the joined light modes and turns the remaining commas into
        // line breaks. For example, "A,B," is stored as "A,B" and shown as "A" and "B" on separate
        // lines. The field keeps the comma form for the report.
        lightModes = DiagnosticsUtils.getLightModes(settingsData, deviceType);
        lightModes = lightModes.substring(0, lightModes.length() - 1);
        settingsDiagnosticsBinding.diagnosticsLight.setText(lightModes.replace(",", "\n"));
    }

    /**
     * Builds the report in roughly the screen's order, using the version strings last set by
     * diagnosticsDisplay. It turns the send button back on itself only when there is no data;
     * otherwise the HTTP callbacks in doSendReport do that.
     */
    private void sendReport(String DSPversion, String BLEversion) {
        if (settingsData == null) {
            settingsDiagnosticsBinding.diagnosticsSendReport.setClickable(true);
            return;
        }
        // Each report is built from scratch
        diagnosticsList.clear();
        diagnosticsList.add(getString(R.string.settings_device_type) + ": " + Values.getDeviceModel(this, deviceType));
        diagnosticsList.add(getString(R.string.settings_device_name) + ": " + sharedPrefUtility.getPairedBTDeviceName().replace(" ", ""));
        diagnosticsList.add(getString(R.string.serial_number) + ": " + settingsData.getSerial_number());
        diagnosticsList.add(getString(R.string.firmware_version) + ": " + DSPversion);
        diagnosticsList.add(getString(R.string.ble_version) + ": " + BLEversion);
        diagnosticsList.add(getString(R.string.diagnostics_date_time) + ": " + getString(sharedPrefUtility.isSyncDateTimeON() ? R.string.diagnostics_true : R.string.diagnostics_false));
        diagnosticsList.add(getString(R.string.diagnostics_battery) + ": " + getString(R.string.battery_level, String.valueOf(settingsData.getBattery_level())));
        diagnosticsList.add(getString(R.string.diagnostics_recording) + ": " + (settingsData.getRecordingState() ? (getString(R.string.on)) : (getString(R.string.off))));

        // Fly12 leaves out the SD card, watermark and EIS rows and reports bitrate in place of
        // segment length, matching the rows hidden on screen.
        if (deviceType != BluetoothDeviceType.Fly12) {
            diagnosticsList.add(getString(R.string.diagnostics_sdcard) + ": " + getString(settingsData.getCardAttached() ? R.string.available : R.string.not_available));
        }

        diagnosticsList.add(getString(R.string.diagnostics_locked_file) + ": " + getString(R.string.lock_files, String.valueOf(settingsData.getLockedFilesPercentage())));
        diagnosticsList.add(getString(R.string.diagnostics_bike_alarm) + ": " + (settingsData.getAlarmState() ? getString(R.string.on) : getString(R.string.off)));
        diagnosticsList.add(getString(R.string.diagnostics_alarm) + ": " + (sharedPrefUtility.isAlarmActivated() ? getString(R.string.active) : getString(R.string.off)));
        diagnosticsList.add(getString(R.string.diagnostics_free_space) + ": " + settingsData.getFree_space());

        if (deviceType != BluetoothDeviceType.Fly12) {
            diagnosticsList.add(getString(R.string.diagnostics_watermark) + ": " + (settingsData.getWatermark() ? getString(R.string.on) : getString(R.string.off)));
            diagnosticsList.add(getString(R.string.diagnostics_EIS) + ": " + (settingsData.getEisMode() ? getString(R.string.on) : getString(R.string.off)));
        }

        diagnosticsList.add(getString(R.string.video_setting) + ": " + DiagnosticsUtils.videoFormat(settingsData.getVideo_format(), deviceType));
        if (deviceType != BluetoothDeviceType.Fly12) {
            diagnosticsList.add(getString(R.string.vid_segment) + ": " + (deviceType == BluetoothDeviceType.Fly12CE ? getString(R.string.diagnostics_mins, String.valueOf(settingsData.getLoopLength())) : getString(R.string.diagnostics_mins, String.valueOf(DiagnosticsUtils.segmentLength(settingsData.getLoopLength())))));
        } else {
            diagnosticsList.add(getString(R.string.diagnostics_bitrate) + ": " + DiagnosticsUtils.sceneMode(settingsData.getScene_mode()));
        }

        // Uses the comma-separated form saved by diagnosticsDisplay, so this row is empty if the
        // screen has not been drawn yet.
        diagnosticsList.add(getString(R.string.diagnostics_light) + ": " + lightModes);
        diagnosticsList.add(getString(R.string.rec_alert_interval) + ": " + (settingsData.getBeep_interval() == 0 ? getString(R.string.off) : getString(R.string.diagnostics_mins, String.valueOf(settingsData.getBeep_interval()))));
        diagnosticsList.add(getString(R.string.sound_vol_level) + ": " + (settingsData.getSound_volume() == 0 ? getString(R.string.off) : String.valueOf(settingsData.getSound_volume())));
        diagnosticsList.add(getString(R.string.diagnostics_incident) + ": " + (settingsData.getIncident_mode() ? getString(R.string.on) : getString(R.string.off)));
        diagnosticsList.add(getString(R.string.diagnostics_idle) + ": " + (settingsData.getIdle_mode() ? getString(R.string.on) : getString(R.string.off)));

        // Follows the same split as the screen: Fly6GEN3 adds nine extended rows, and other types
        // apart from Fly12 add only the USB row.
        if (deviceType == BluetoothDeviceType.Fly6GEN3) {
            diagnosticsList.add(getString(R.string.diagnostics_ant) + ": " + (settingsData.getAntMode() ? getString(R.string.on) : getString(R.string.off)));
            diagnosticsList.add(getString(R.string.diagnostics_ble) + ": " + (!settingsData.getBle_new() ? getString(R.string.on) : getString(R.string.off)));
            diagnosticsList.add(getString(R.string.diagnostics_card_valid) + ": " + getString(settingsData.isCardValid() ? R.string.valid : R.string.invalid));
            diagnosticsList.add(getString(R.string.diagnostics_pc_connection) + ": " + (settingsData.isPCconnected() ? getString(R.string.diagnostics_connected) : getString(R.string.diagnostics_not_connected)));
            diagnosticsList.add(getString(R.string.diagnostics_power_source) + ": " + (settingsData.getUsbConnected() ? getString(R.string.on) : getString(R.string.off)));
            diagnosticsList.add(getString(R.string.brake_mode) + ": " + (settingsData.getBrakeSensitivity() != 0 ? getString(R.string.on) : getString(R.string.off)));
            diagnosticsList.add(getString(R.string.brake_sensitivity) + ": " + brakeSensitivity);
            diagnosticsList.add(getString(R.string.gforce_mode) + ": " + (gForceMode ? getString(R.string.on) : getString(R.string.off)));
            diagnosticsList.add(getString(R.string.bike_alarm) + ": " + bikeAlarmSensitivity);

        } else if (deviceType != BluetoothDeviceType.Fly12) {
            diagnosticsList.add(getString(R.string.diagnostics_usb_connected) + ": " + (settingsData.getUsbConnected() ? getString(R.string.diagnostics_connected) : getString(R.string.diagnostics_not_connected)));
        }

        diagnosticsList.add(getString(R.string.diagnostics_app_version) + ": 3.8.9");
        diagnosticsList.add(getString(R.string.diagnostics_os_version) + ": " + Values.getOSversion());
        diagnosticsList.add(getString(R.string.diagnostics_bluetooth) + ": " + (MobileUtils.isBluetoothEnabled() ? getString(R.string.on) : getString(R.string.off)));
        diagnosticsList.add(getString(R.string.diagnostics_wifi) + ": " + (MobileUtils.isWifiEnabled(this) ? getString(R.string.on) : getString(R.string.off)));
        diagnosticsList.add(getString(R.string.diagnostics_gps) + ": " + (MobileUtils.isGPSEnabled(this) ? getString(R.string.on) : getString(R.string.off)));
        diagnosticsList.add(getString(R.string.diagnostics_location) + ": " + (PermissionUtils.isLocationGrantedIsEnabled(this) ? getString(R.string.on) : getString(R.string.off)));

        doSendReport();
    }

    /**
     * Dispatches on the id of the tapped view.
     */
    public void onClicked(View view) {
        int id = view.getId();
        if (id == R.id.diagnostics_send_report) {
            // The button is disabled before sending so repeat taps do nothing until sendReport
            // returns early or the request completes.
            settingsDiagnosticsBinding.diagnosticsSendReport.setClickable(false);
            sendReport(DSPversion, BLEversion);

        } else if (id == R.id.diagnostics_refresh) {
            // Refresh re-reads settingsData and runs the same chain as start-up, but at once
            // rather than after a delay. With no link, only a failure toast is shown and the old
            // values stay on screen.
            if (bluetoothMain.isBluetoothConnected()) {
                settingsData = bluetoothMain.getSettingsData();
                DialogUtils.showProgressDialog(this, getString(R.string.please_wait), true);
                // Set before the first query so that the chain's final step shows a success toast.
                isRefreshClick = true;
                if (deviceType != BluetoothDeviceType.Fly12) {
                    bluetoothMain.infoSync(this); // Refresh with the InfoSync
                } else {
                    getStudioMode(); // If Fly 12 - get the StudioMode first
                }
            } else {
                Toast.makeText(this, getString(R.string.diagnostics_refresh_fail), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * This helper and the ones below each send one query only while connected, passing this
     * activity as the listener, so the reply comes back into onCommandResult. If the link has
     * dropped, the query is skipped and the chain stops at that step.
     */
    private void getLightSetting(){
        if (bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.getLightPattern(this);
        }
    }
    /**
     * Starting point for every type except Fly12. It is used at start-up and again when a
     * first-load INFO_SYNC or SET_DATE_TIME gets no reply.
     */
    private void infoSync() {
        if (bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.infoSync(this);
        }
    }

    /**
     * Starting point of the Fly12 chain, used at start-up and on refresh.
     */
    private void getStudioMode() {
        if (bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.getStudioMode(this);
        }
    }

    private void getIdleMode() {
        if (bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.getIdleMode(this);
        }
    }

    private void getIncidentMode() {
        if (bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.getIncidentMode(this);
        }
    }

    private void getBrakeSensitivityLevel() {
        if (bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.getBrakeSensitivityLevel(this);
        }
    }

    private void getGForceMode() {
        if (bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.getGforceMode(this);
        }
    }

    private void getBikeAlarmSensitivity() {
        if (bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.getBikeAlarmSensitivity(this);
        }
    }

    private void getSceneMode() {
        if (bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.getSceneMode(this);
        }
    }

    private void getDSPFirmwareVersion() {
        if (bluetoothMain.isBluetoothConnected()) {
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

    /**
     * Moves the chains forward one step per reply. Fly6GEN3 runs INFO_SYNC, G-force, brake
     * sensitivity, alarm sensitivity, DSP, BLE, serial number and light pattern, then draws. Fly12
     * runs studio mode, scene mode, DSP, BLE, serial number, idle mode and incident mode, then
     * draws. Other types draw straight after INFO_SYNC.
     */
    @Override
    public void onCommandResult(CommandType commandType, String value) {
        Timber.tag(TAG).d("infoSync: %s ", value + " " + commandType);
        switch (commandType) {
            case INFO_SYNC:
            // A SET_DATE_TIME reply is handled like INFO_SYNC: it ends the chain for every type
            // except Fly6GEN3, which moves on to the G-force query.
            case SET_DATE_TIME:
                Timber.tag(TAG).d("infoSync: %s ", value);
                if (deviceType != BluetoothDeviceType.Fly6GEN3) {
                    DialogUtils.dismissProgressDialog();
                    if (isRefreshClick) {
                        isRefreshClick = false;
                        Toast.makeText(this, getString(R.string.diagnostics_refresh_success), Toast.LENGTH_LONG).show();
                    }
                    diagnosticsDisplay();
                } else
                    getGForceMode();
                break;

            case GET_STUDIO_MODE:
                getSceneMode();
                break;

            case GET_SCENE_MODE:
                getDSPFirmwareVersion();
                break;

            case GET_DSP_FIRMWARE:
                getBLEFirmawareVersion();
                break;

            case GET_BLE_FIRMWARE:
                getSerialNumber();
                break;

            case GET_SERIAL_NUMBER:
                if (deviceType == BluetoothDeviceType.Fly6CE || deviceType == BluetoothDeviceType.Fly12CE) { // CE devices finish after the serial number
                    DialogUtils.dismissProgressDialog();
                    if (isRefreshClick) {
                        isRefreshClick = false;
                        Toast.makeText(this, getString(R.string.diagnostics_refresh_success), Toast.LENGTH_LONG).show();
                    }
                    diagnosticsDisplay();
                }
                // Fly12 continues with idle and incident mode. A type not named in these three
                // checks does nothing here, so its chain stops.
                if (deviceType == BluetoothDeviceType.Fly12) {
                    getIdleMode();
                }
                if (deviceType == BluetoothDeviceType.Fly6GEN3) // Fly6GEN3 reads the light pattern next
                    getLightSetting();
                break;

            case GET_GFORCE_MODE:
                // Only the exact reply "1" means on; any other value, including "0", means off.
                gForceMode = value.equals("1");
                Timber.tag(TAG).e(" GForce Mode: %s", value);
                getBrakeSensitivityLevel();
                break;

            case GET_BRAKE_SENSITIVITY:
                // Maps the level: "0" and "1" give Low, "2" gives Medium, and any other reply,
                // such as "3" or an empty string, gives High.
                if (value.equals("0") || value.equals("1")) {
                    brakeSensitivity = "Low";
                } else if (value.equals("2")) {
                    brakeSensitivity = "Medium";
                } else {
                    brakeSensitivity = "High";
                }
                getBikeAlarmSensitivity();
                break;

            case GET_BIKE_ALARM_SENSITIVITY_MODE:
                // A reply of "1" sets High. Any other reply leaves the field unchanged, so it
                // stays "Low" unless an earlier reply set it to High.
                if (value.equals("1")) {
                    bikeAlarmSensitivity = "High";
                }
                // Fly6GEN3 rejoins the shared DSP, BLE and serial number steps here.
                getDSPFirmwareVersion();
                break;

            case GET_IDLE_MODE:
                getIncidentMode();
                break;

            case GET_INCIDENT_MODE:
            // These are the final steps of the Fly12 and Fly6GEN3 chains respectively; both close
            // the dialog and draw the screen.
            case GET_LIGHT_PATTERN:
                DialogUtils.dismissProgressDialog();
                if (isRefreshClick) {
                    isRefreshClick = false;
                    Toast.makeText(this, getString(R.string.diagnostics_refresh_success), Toast.LENGTH_LONG).show();
                }
                diagnosticsDisplay();
                break;
        }

    }

    //Error handling for BLE message
    @Override
    public void onCommandError(CommandType commandType) {
        switch (commandType) {
            // On an error for these commands, the screen is still drawn from the current
            // settingsData. If settingsData is null, diagnosticsDisplay returns at once.
            case SET_DATE_TIME:
            case INFO_SYNC:
                DialogUtils.dismissProgressDialog();
                // Shows the refresh failure text on the first load as well as on a refresh.
                Toast.makeText(this, getString(R.string.diagnostics_refresh_fail), Toast.LENGTH_LONG).show();
                diagnosticsDisplay();
                break;
            // Errors on these later query steps only close the dialog. The chain stops and nothing
            // is drawn, so the screen keeps whatever it showed before. Other command types, such
            // as the G-force or sensitivity queries, fall through with no action.
            case GET_LIGHT_PATTERN:
            case GET_IDLE_MODE:
            case GET_INCIDENT_MODE:
            case GET_DSP_FIRMWARE:
            case GET_BLE_FIRMWARE:
            case GET_SERIAL_NUMBER:
            case GET_SCENE_MODE:
                DialogUtils.dismissProgressDialog();
                break;
        }

    }

    @Override
    public void onCommandNoResponse(CommandType commandType) {
        switch (commandType) {
            // For these two commands, a missed reply during the first load sends infoSync again.
            // Only a user refresh reports failure and shows whatever settingsData already holds.
            case SET_DATE_TIME:
            case INFO_SYNC:
                if (isRefreshClick) {
                    DialogUtils.dismissProgressDialog();
                    Toast.makeText(this, getString(R.string.diagnostics_refresh_fail), Toast.LENGTH_LONG).show();
                    diagnosticsDisplay();
                } else
                    infoSync();
                break;
            // These commands only close the progress dialog. A command not listed in either group
            // leaves the dialog showing.
            case GET_LIGHT_PATTERN:
            case GET_IDLE_MODE:
            case GET_INCIDENT_MODE:
            case GET_DSP_FIRMWARE:
            case GET_BLE_FIRMWARE:
            case GET_SERIAL_NUMBER:
            case GET_SCENE_MODE:
                DialogUtils.dismissProgressDialog();
                break;
        }

    }

    /**
     * Registration here pairs with unregistering in onPause. Unregistering a receiver that was
     * never registered throws IllegalArgumentException, so the two calls must stay balanced.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerNotifications();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    /**
     * Every matching broadcast closes the progress dialog, including the four connection actions
     * that get no other handling.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DialogUtils.dismissProgressDialog();
            if (action != null) {
                // Switches the alarm row to the true text when movement is reported; the next
                // diagnosticsDisplay overwrites it from preferences.
                if (action.equalsIgnoreCase("fly12_is_moving")) {
                    settingsDiagnosticsBinding.diagnosticsAlarm.setText(getString(R.string.diagnostics_true));
                }
                if (action.equalsIgnoreCase("brake_gforce")) {
                    String brakeGforce = "";
                    // Sets the row to an empty string when the intent carries no extras, and
                    // otherwise to the "data" extra.
                    if (intent.getExtras() != null) {
                        brakeGforce = intent.getStringExtra("data");
                        Timber.tag(TAG).e("Brake G Force value %s", brakeGforce);
                    }
                    settingsDiagnosticsBinding.diagnosticsBrakeGforce.setText(brakeGforce);
                }

            }
        }
    };

    /**
     * Listens for connection changes, movement and brake G-force values, all of which go to the
     * same receiver.
     */
    private void registerNotifications() {
        IntentFilter notificationFilter = new IntentFilter();
        notificationFilter.addAction("camera_connected_bluetooth");
        notificationFilter.addAction("camera_connection_error_bluetooth");
        notificationFilter.addAction("camera_disconnected");
        notificationFilter.addAction("camera_not_found_connected");
        notificationFilter.addAction("fly12_is_moving");
        notificationFilter.addAction("brake_gforce");
        Timber.d("Broadcast Notification", notificationFilter + " " + receiver.getResultData());
        registerReceiver(receiver, notificationFilter);
    }

    /**
     * Turns the report list into a JSON array string such as ["A: 1","B: 2"] and posts it with the
     * device type name, the platform "Android" and the serial number. The call is queued, so the
     * callbacks run later, and every outcome turns the send button back on.
     */
    private void doSendReport() {
        JSONArray mListJSONArray = new JSONArray(diagnosticsList);
        String myArray = mListJSONArray.toString();
        Timber.i("Diagnostics ArrayList %s", myArray);
        HttpClientCallelia.getInstance()
                .getMyApi()
                .postDiagnosticsReport(myArray, deviceType.toString(), "Android", settingsData.getSerial_number())
                .enqueue(new Callback<DiagnosticsReport>() {
                    @Override
                    public void onResponse(Call<DiagnosticsReport> call, Response<DiagnosticsReport> response) {
                        // Two failure paths give the same toast: an HTTP error status, or a
                        // successful status whose body reports failure. On success, the returned
                        // report id is passed to the tooltip.
                        if (response.isSuccessful()) {
                            if (response.body().isSuccess()) {
                                showTooltip(response.body().getReportData().getReportId());

                            } else {
                                Toast.makeText(SettingsDiagnostics.this, getString(R.string.diagnostics_send_report_fail), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(SettingsDiagnostics.this, getString(R.string.diagnostics_send_report_fail), Toast.LENGTH_SHORT).show();
                        }
                        settingsDiagnosticsBinding.diagnosticsSendReport.setClickable(true);
                    }

                    @Override
                    public void onFailure(Call<DiagnosticsReport> call, Throwable t) {
                        // Network or conversion failures show the no-internet text and log the
                        // message.
                        Toast.makeText(SettingsDiagnostics.this, getString(R.string.diagnostics_send_report_no_internet), Toast.LENGTH_LONG).show();
                        Timber.e("Throwable %s", t.getMessage());
                        settingsDiagnosticsBinding.diagnosticsSendReport.setClickable(true);
                    }
                });
    }

    /**
     * Shows the blurred overlay and a tooltip built for the report id; closing it comes back
     * through onCloseClick.
     */
    public void showTooltip(String reportId) {
        setBlurLayoutVisibility(true);
        settingsDiagnosticsBinding.mainTooltipView.setDisplay(TooltipUtils.getFWTooltip(this, TooltipUtils.Type.SendDiagnosticsReport, reportId), this);
    }

    private void setBlurLayoutVisibility(boolean isVisible) {
        if (isVisible)
            settingsDiagnosticsBinding.mainBlurContainer.setVisibility(View.VISIBLE);
        else
            settingsDiagnosticsBinding.mainBlurContainer.setVisibility(View.GONE);
    }

    @Override
    public void onCloseClick() {
        settingsDiagnosticsBinding.mainBlurImg.setVisibility(View.GONE);
        sharedPrefUtility.setSentDiagnostics(true);
        onBackPressed();
    }
}
