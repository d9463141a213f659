/*
 * Shows the device's settings screen: it loads the current settings, shows a one-line summary for
 * video, light and sound, and opens the sub-screens for each row. The settings are read over Wi-Fi
 * when CameraCtrl reports a connection, otherwise over Bluetooth, and the update methods all read
 * the same shared settingsData object. For Fly12 the load is a chain of requests driven from
 * onCommandResult: studio mode, video format, light, beep interval, sound level, then Wi-Fi SSID
 * and password. A request with no response is retried once through the shared triedOnce flag, and
 * after that a default value is used and the chain moves on. The progress dialog shown in onCreate
 * is dismissed at whichever step ends the load.
 */
package com.callelia.cycliqplus2.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.application.MainApplication;
import com.callelia.cycliqplus2.bases.BaseActivity;
import com.callelia.cycliqplus2.firebase.FirebaseUtility;
import com.callelia.cycliqplus2.fly12wifi.CameraCtrl;
import com.callelia.cycliqplus2.fly12wifi.WifiMain;
import com.callelia.cycliqplus2.listeners.DialogListener;
import com.callelia.cycliqplus2.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.strava.StravaSettingsActivity;
import com.callelia.cycliqplus2.utils.ActivityUtils;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.Utility;
import com.callelia.cycliqsdk.bluetooth.BluetoothMain;
import com.callelia.cycliqsdk.models.BluetoothDeviceModel;
import com.callelia.cycliqsdk.models.Light;
import com.callelia.cycliqsdk.models.SettingsData;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;
import com.callelia.cycliqsdk.utilities.CommandListener;
import com.callelia.cycliqsdk.utilities.CommandType;
import com.google.gson.Gson;

/**
 * Implements CommandListener so that every request sent through bluetoothMain or wifiMain reports
 * back through the three callbacks below.
 */
public class SettingsActivity extends BaseActivity implements CommandListener
{
    /**
     * Used only by the log call in onCommandNoResponse.
     */
    private final String TAG = SettingsActivity.class.getSimpleName();
    /**
     * Rows of the settings list; initialize and removeFly12Items show or hide them depending on
     * the device type.
     */
    private LinearLayout mNameLayout, mWiFiPasswordLayout,
            mTramlineLayout, mResetLayout, mStravaLayout;
    private RelativeLayout mVideoLayout, mLightLayout, mSoundLayout, mAboutLayout, mTooltipLayout;
    private TextView mVideoTextView, mLightTextView, mSoundTextView, mNameTextView;
    /**
     * Decides which load path onCreate takes, which rows are visible, and which video string array
     * is used.
     */
    private BluetoothDeviceType deviceType;
    private BluetoothMain bluetoothMain;
    private SharedPrefUtility sharedPrefUtility;
    private WifiMain wifiMain;
    /**
     * Shared settings snapshot that every update method reads. It stays null if neither Wi-Fi nor
     * Bluetooth is connected in onCreate, and the update methods then return early through
     * settingsDataIsNull. After each command result it is read again without being fetched anew.
     */
    private SettingsData settingsData;
    /**
     * Set by any row click so that onResume refreshes the summaries once, when the user returns
     * from a sub-screen.
     */
    private boolean landed = false;
    /**
     * Password checked before a Fly12 name change. Both null and the literal string "NULL" mean
     * there is no password to check.
     */
    private String mWiFiPassword;

    /**
     * Registered for two actions, but only fly12_is_moving triggers anything; a low_power_mode
     * broadcast reaches this method and does nothing.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if(action != null)
            {
                // The action name is compared without regard to case.
                if(action.equalsIgnoreCase("fly12_is_moving"))
                {
                    Utility.displayAlarmNotification(SettingsActivity.this);
                }
            }
        }
    };
    private Switch mTooltipSwitch;
    /**
     * Stops the video screen from opening twice if GET_DSP_FIRMWARE reports more than once; it is
     * cleared before each firmware request.
     */
    private boolean intentCalled = false;
    /**
     * One-retry flag shared by all steps of the load chain. Any result clears it, so each step
     * gets its own single retry.
     */
    private boolean triedOnce = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Keeps the screen awake while the settings are loading or being edited.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Initializing
        sharedPrefUtility = new SharedPrefUtility(this);

        // Getting Bluetooth device Main
        BluetoothDeviceModel bluetoothDeviceModel;
        // Uses the in-memory device model first and falls back to the JSON copy stored in shared
        // preferences.
        if(MainApplication.bluetoothDeviceModel != null)
            bluetoothDeviceModel = MainApplication.bluetoothDeviceModel;
        else {
            // Getting from Shared Preferences
            String savedModelJson = sharedPrefUtility.getBluetoothDeviceModel();
            Gson gson = new Gson();
            bluetoothDeviceModel = gson.fromJson(savedModelJson, BluetoothDeviceModel.class);
        }
        deviceType = bluetoothDeviceModel.getBluetoothDeviceType();
        // deviceType must be known before this call, because the Bluetooth instance is obtained
        // for that specific type.
        bluetoothMain = BluetoothMain.getInstance(MainApplication.getAppContext(), deviceType);

        // Getting the wifiMain
        wifiMain = WifiMain.getInstance();

        // Getting the SettingsData
        if(CameraCtrl.isConnected()) {
            // Wi-Fi takes priority over Bluetooth, and keepCameraAlive is called so the Wi-Fi link
            // is maintained while this screen reads from it.
            MainApplication.getInstance().keepCameraAlive();
            settingsData = wifiMain.getSettingsData();
        } else {
            // If Bluetooth is not connected either, settingsData stays null and the summaries are
            // left blank.
            if(bluetoothMain.isBluetoothConnected())
                settingsData = bluetoothMain.getSettingsData();
        }

        // initialize binds the text views, so it has to run before any update method writes to
        // them.
        initialize();
        registerNotifications();

        // Load the data
        DialogUtils.showProgressDialog(this, getString(R.string.loading_settings), true);
        // Fly12 starts the chained load. Other types reuse data that has already been loaded if
        // there is any; otherwise they send a single infoSync request.
        if(deviceType == BluetoothDeviceType.Fly12)
            getStudioMode();
        else {
            if(bluetoothMain.isDefaultDataLoaded()) {
                updateVideoText();
                updateLightText();
                updateSoundText();
                // The "NULL" marker means no password check is made for a name change on these
                // device types.
                mWiFiPassword = "NULL";
                DialogUtils.dismissProgressDialog();
                disableItems();
            } else
                infoSync();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Runs only after a row click has opened a sub-screen, so the summaries show any values
        // that screen changed.
        if (landed) {
            updateVideoText();
            updateLightText();
            updateSoundText();
            landed = false;
            if (deviceType == BluetoothDeviceType.Fly12)
            {
                try {
                    // The try block covers a settingsData that may be null when Bluetooth and
                    // Wi-Fi were both disconnected during onCreate.
                    mWiFiPassword = settingsData.getPassword();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Matches the registerReceiver call made in onCreate through registerNotifications.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 1003 is the SSID screen and 1004 is the video screen. RESULT_OK from either one makes
        // this screen close too, passing RESULT_OK on to its own caller.
        if(requestCode == 1003 || requestCode == 1004)
        {
            if (resultCode == RESULT_OK)
                disconnectAndExit();
        }
    }

    private void initialize()
    {
        mVideoLayout = findViewById(R.id.setting_video_layout);
        mLightLayout = findViewById(R.id.setting_light_layout);
        mSoundLayout = findViewById(R.id.setting_sound_layout);
        mAboutLayout = findViewById(R.id.setting_about_layout);
        mTooltipLayout = findViewById(R.id.setting_tooltip_layout);
        mNameLayout = findViewById(R.id.setting_name_layout);
        mWiFiPasswordLayout = findViewById(R.id.setting_pw_layout);
        mStravaLayout = findViewById(R.id.setting_strava_layout);
        mTramlineLayout = findViewById(R.id.setting_tramline_layout);
        mResetLayout = findViewById(R.id.setting_reset_layout);

        mVideoTextView = findViewById(R.id.setting_video);
        mLightTextView = findViewById(R.id.setting_light);
        mSoundTextView = findViewById(R.id.setting_sound);
        mNameTextView = findViewById(R.id.setting_name_title);

        mTooltipSwitch = findViewById(R.id.setting_tooltipSwitch);
        // The initial state is set before the listener is attached, so this call neither logs nor
        // saves anything.
        mTooltipSwitch.setChecked(sharedPrefUtility.isTooltipON());
        mTooltipSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            logToFirebaseOthers(FirebaseUtility.SettingsValue.TooltipToggled.name());
            // Every change is logged, but the preference is saved only when the user actually
            // pressed the switch.
            if(compoundButton.isPressed())
            {
                sharedPrefUtility.setTooltipState(b);
            }
        });

        String title = getString(R.string.settings);
        String nameTitle = getString(R.string.settings_name);
        // The reset row is hidden by default and is shown again only for the CE types, through
        // removeFly12Items. Fly12 matches no case here and keeps the default title and row set.
        mResetLayout.setVisibility(View.GONE);
        switch (deviceType)
        {
            case Fly12CE:
                title = getString(R.string.fly12ce_settings);
                nameTitle = getString(R.string.settings_device_name);
                removeFly12Items();
                break;
            case Fly6CE:
                title = getString(R.string.fly6ce_settings);
                nameTitle = getString(R.string.settings_device_name);
                removeFly12Items();
                break;
        }
        mNameTextView.setText(nameTitle);
        // The exitFromLeft extra passed by the caller chooses the toolbar's exit direction.
        initToolbar(false, title, R.drawable.ico_back, getIntent().getBooleanExtra("exitFromLeft", false));
    }

    /**
     * Hides the Wi-Fi password and tramline rows and shows reset. The name row stays visible only
     * for Fly6CE, so Fly12CE has no name row.
     */
    private void removeFly12Items()
    {
        mWiFiPasswordLayout.setVisibility(View.GONE);
        mTramlineLayout.setVisibility(View.GONE);
        mResetLayout.setVisibility(View.VISIBLE);

        if(deviceType == BluetoothDeviceType.Fly6CE)
            mNameLayout.setVisibility(View.VISIBLE);
        else
            mNameLayout.setVisibility(View.GONE);
    }

    /**
     * Waits 500 ms, then sets RESULT_OK and goes back, so the caller that opened this screen sees
     * a successful result.
     */
    private void disconnectAndExit()
    {
        new Handler().postDelayed(() -> {
            setResult(RESULT_OK, new Intent());
            onBackPressed();
        }, 500);
    }

    /**
     * The progress dialog is dismissed in the GET_DSP_FIRMWARE branch of either onCommandResult or
     * onCommandNoResponse.
     */
    private void getDSPFirmwareVersion()
    {
        DialogUtils.showProgressDialog(this, getString(R.string.please_wait), true);
        if(bluetoothMain.isBluetoothConnected())
            bluetoothMain.getDSPFirmwareVersion(this);
    }

    /**
     * Over Wi-Fi a single getDefaultSettings call answers with DEFAULT_SETTINGS. Over Bluetooth
     * this starts the chain at GET_STUDIO_MODE.
     */
    private void getStudioMode()
    {
        if(CameraCtrl.isConnected())
            wifiMain.getDefaultSettings(this, this);
        else{
            if(bluetoothMain.isBluetoothConnected())
                bluetoothMain.getStudioMode(this);
        }
    }

    /**
     * One request returns everything. If it fails, onCommandError falls back to the step-by-step
     * chain, starting at the video format.
     */
    private void infoSync()
    {
        if(bluetoothMain.isBluetoothConnected())
            bluetoothMain.infoSync(this);
    }

    /**
     * Like the getters after it, this sends nothing when Bluetooth is disconnected, so the chain
     * stops at that step and the progress dialog stays up.
     */
    private void getVideoFormat()
    {
        if(bluetoothMain.isBluetoothConnected())
            bluetoothMain.getVideoFormat(this);
    }

    private void getLight()
    {
        if(bluetoothMain.isBluetoothConnected())
            bluetoothMain.getLightPattern(this);
    }

    private void getBeepInterval()
    {
        if(bluetoothMain.isBluetoothConnected())
            bluetoothMain.getBeepInterval(this);
    }

    private void getSound()
    {
        if(bluetoothMain.isBluetoothConnected())
            bluetoothMain.getSoundLevel(this);
    }

    /**
     * The RESET_DEFAULT result dismisses the dialog and closes this screen.
     */
    private void resetSettings()
    {
        DialogUtils.showProgressDialog(this, getString(R.string.loading_settings), true);
        if(bluetoothMain.isBluetoothConnected())
            bluetoothMain.resetDefaultSettings(this);
    }

    private void getWiFiSSID()
    {
        if(bluetoothMain.isBluetoothConnected())
            bluetoothMain.getWiFiSSID_AndPassword(this);
    }

    private void registerNotifications()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("fly12_is_moving");
        filter.addAction("low_power_mode");
        registerReceiver(receiver, filter);
    }

    /**
     * Shared click handler for all rows, choosing what to do by view id. Every click sets landed,
     * even when the click only shows a dialog.
     */
    public void onSettingsClicked(View view)
    {
        landed = true;
        switch (view.getId()){
            case R.id.setting_video_layout:
                // Fly6CE first asks for the DSP firmware version, and the video screen is opened
                // later from the firmware callback, with a flag saying whether that firmware is
                // the latest.
                if(deviceType == BluetoothDeviceType.Fly6CE)
                {
                    intentCalled = false;
                    getDSPFirmwareVersion();
                }
                else {
                    logToFirebase(FirebaseUtility.SettingsValue.Video.name());
                    Intent intent = new Intent(this, SettingVideoActivity.class);
                    startActivityForResult(intent, 1004);
                    overridePendingTransition(R.anim.right_slide, R.anim.left_slide);
                }
                break;
            case R.id.setting_light_layout:
                logToFirebase(FirebaseUtility.SettingsValue.Light.name());
                ActivityUtils.navigateToActivity(this, SettingLightActivity.class);
                break;
            case R.id.setting_name_layout:
                logToFirebase(FirebaseUtility.SettingsValue.DeviceName.name());
                // On Fly12 a name change needs the Wi-Fi password when one is known; the other
                // types go straight to the SSID screen.
                if(deviceType == BluetoothDeviceType.Fly12)
                    authenticateAndAllowSSID_Update();
                else
                {
                    Intent intent = new Intent(this, SettingSSIDActivity.class);
                    intent.putExtra("fromSSIDName", true);
                    startActivityForResult(intent, 1003);
                    overridePendingTransition(R.anim.right_slide, R.anim.left_slide);
                }
                break;
            case R.id.setting_pw_layout:
                logToFirebase(FirebaseUtility.SettingsValue.Password.name());
                Intent intent = new Intent(this, SettingSSIDActivity.class);
                // Opens the same SSID screen as the name row; fromSSIDName set to false selects
                // password editing instead of name editing.
                intent.putExtra("fromSSIDName", false);
                startActivityForResult(intent, 1003);
                overridePendingTransition(R.anim.right_slide, R.anim.left_slide);
                break;
            case R.id.setting_strava_layout:
                logToFirebaseOthers(FirebaseUtility.SettingsValue.StravaSettings.name());
                ActivityUtils.navigateToActivity(this, StravaSettingsActivity.class);
                break;
            case R.id.setting_tramline_layout:
                logToFirebaseOthers(FirebaseUtility.SettingsValue.TramlineSettings.name());
                ActivityUtils.navigateToActivity(this, SettingTramlineActivity.class);
                break;
            case R.id.setting_about_layout:
                logToFirebase(FirebaseUtility.SettingsValue.AboutDevice.name());
                ActivityUtils.navigateToActivity(this, SettingAboutActivity.class);
                break;
            case R.id.setting_sound_layout:
                logToFirebase(FirebaseUtility.SettingsValue.Sound.name());
                ActivityUtils.navigateToActivity(this, SettingSoundActivity.class);
                break;
            case R.id.setting_reset_layout:
                logToFirebase(FirebaseUtility.SettingsValue.ResetToDefault.name());
                // The reset is sent only after the user confirms in this dialog; cancelling does
                // nothing.
                DialogUtils.showDialog(this,
                                            getString(R.string.use_default),
                                            getString(R.string.use_default_msg),
                                            getString(R.string.reset),
                                            getString(R.string.cancel),
                            new DialogListener() {
                                @Override
                                public void onPositiveButtonClicked() { resetSettings(); }
                                @Override
                                public void onNegativeButtonClicked() { }
                            });
                break;
            case R.id.setting_config_layout:
                logToFirebase(FirebaseUtility.SettingsValue.Config.name());
                ActivityUtils.navigateToActivity(this, SettingConfigActivity.class);
                break;
        }
    }

    /**
     * Both logging helpers send the event under the same "settings" category.
     */
    private void logToFirebase(String eventName)
    {
        FirebaseUtility.getInstance(this).logAndroidEvent("settings", eventName);
    }

    private void logToFirebaseOthers(String eventName)
    {
        FirebaseUtility.getInstance(this).logAndroidEvent("settings", eventName);
    }

    @Override
    public void onCommandResult(CommandType commandType, String result)
    {
        // Cleared on every result so that the next step in the chain starts with a fresh retry.
        triedOnce = false;
        switch (commandType)
        {
            // A single response that fills every field. Same steps as the already-loaded path in
            // onCreate, including disabling rows when the card or USB state calls for it.
            case INFO_SYNC:
                updateVideoText();
                updateLightText();
                updateSoundText();
                mWiFiPassword = "NULL";
                DialogUtils.dismissProgressDialog();
                disableItems();
                break;
            // Chain step: each result updates its own summary and then requests the next value.
            case GET_VIDEO_FORMAT:
                updateVideoText();
                getLight();
                break;
            case GET_LIGHT_PATTERN:
                updateLightText();
                getBeepInterval();
                break;
            // The beep interval has no summary of its own; updateSoundText at the sound-level step
            // shows it together with the volume.
            case GET_BEEP_INTERVAL:
                getSound();
                break;
            case GET_SOUND_LEVEL:
                updateSoundText();
                // Only Fly12 goes on to fetch the Wi-Fi password; for the other types the load
                // ends here.
                if(deviceType == BluetoothDeviceType.Fly12)
                    getWiFiSSID();
                else{
                    mWiFiPassword = "NULL";
                    DialogUtils.dismissProgressDialog();
                }
                break;
            case GET_WIFI_SSID_PASSWORD:
                // A null password here makes the name change skip authentication, just as "NULL"
                // does.
                mWiFiPassword = settingsData.getPassword();
                DialogUtils.dismissProgressDialog();
                break;
            case RESET_DEFAULT:
                DialogUtils.dismissProgressDialog();
                disconnectAndExit();
                break;
            case GET_DSP_FIRMWARE:
                DialogUtils.dismissProgressDialog();
                if(!intentCalled) {
                    // Defaults to false when there is no settings data, so the video screen opens
                    // without the latest-firmware flag.
                    boolean isFly6ceLatestFW = false;
                    if (!settingsDataIsNull())
                        isFly6ceLatestFW = Utility.isFly6ceLatestFirmware(settingsData.getDsp_version());
                    logToFirebase(FirebaseUtility.SettingsValue.Video.name());
                    Intent intent = new Intent(this, SettingVideoActivity.class);
                    intent.putExtra("isFly6ceLatestFW", isFly6ceLatestFW);
                    startActivityForResult(intent, 1004);
                    overridePendingTransition(R.anim.right_slide, R.anim.left_slide);
                    intentCalled = true;
                }
                break;
            // The studio mode read here is used later by updateLightText; this step always moves
            // on to the video format.
            case GET_STUDIO_MODE:
                getVideoFormat();
                break;
            case DEFAULT_SETTINGS:
                // The summaries and the password are updated as one block posted to the UI thread,
                // which this Wi-Fi result path requires.
                runOnUiThread(() -> {
                    updateVideoText();
                    updateLightText();
                    updateSoundText();
                    mWiFiPassword = settingsData.getPassword();
                    DialogUtils.dismissProgressDialog();
                });
                break;
        }
    }

    @Override
    public void onCommandError(CommandType commandType)
    {
        // Only an INFO_SYNC error is handled, by switching to the step-by-step chain.
        switch (commandType)
        {
            case INFO_SYNC:
                getVideoFormat();
                break;
        }
    }

    @Override
    public void onCommandNoResponse(CommandType commandType)
    {
        Log.e(TAG, "onCommandNoResponse " + commandType.name());
        switch (commandType)
        {
            // First missing response: set triedOnce and ask again. Second one: clear the flag, use
            // format 0, update the summary and go on to the light step.
            case GET_VIDEO_FORMAT:
                if(!triedOnce) {
                    triedOnce = true;
                    getVideoFormat();
                } else{
                    triedOnce = false;
                    settingsData.setVideo_format(0);
                    updateVideoText();
                    getLight();
                }
                break;
            case GET_LIGHT_PATTERN:
                if(!triedOnce) {
                    triedOnce = true;
                    getLight();
                } else{
                    triedOnce = false;
                    // Uses a fixed default pattern so the light summary can still show a mode
                    // count.
                    settingsData.setLight(new Light("1100001100"));
                    updateLightText();
                    getBeepInterval();
                }
                break;
            case GET_BEEP_INTERVAL:
                if(!triedOnce) {
                    triedOnce = true;
                    getBeepInterval();
                } else {
                    triedOnce = false;
                    settingsData.setBeep_interval(0);
                    getSound();
                }
                break;
            case GET_SOUND_LEVEL:
                if(!triedOnce) {
                    triedOnce = true;
                    getSound();
                } else {
                    // After two missed sound responses the load ends here for every device type. A
                    // Fly12 therefore sends no Wi-Fi SSID request, and mWiFiPassword stays "NULL".
                    triedOnce = false;
                    updateSoundText();
                    mWiFiPassword = "NULL";
                    DialogUtils.dismissProgressDialog();
                }
                break;
            // Opens the video screen with the latest-firmware flag false. This branch does not
            // check intentCalled.
            case GET_DSP_FIRMWARE:
                DialogUtils.dismissProgressDialog();
                logToFirebase(FirebaseUtility.SettingsValue.Video.name());
                Intent intent = new Intent(this, SettingVideoActivity.class);
                intent.putExtra("isFly6ceLatestFW", false);
                startActivityForResult(intent, 1004);
                overridePendingTransition(R.anim.right_slide, R.anim.left_slide);
                break;
            // Studio mode is optional for the chain: even with no response the load continues at
            // the video format.
            case GET_STUDIO_MODE:
                getVideoFormat();
                break;
        }
    }

    /**
     * Uses video_format as an index into a string array chosen by device type. Example: a Fly6CE
     * with format 4 is clamped to 0 and shows the first entry of the fly6ce array.
     */
    private void updateVideoText()
    {
        String videoOption;

        if(settingsDataIsNull())
            return;

        int video_format = settingsData.getVideo_format();
        // Every type first reads the Fly12 array; the CE branches then overwrite the value with
        // their own array.
        videoOption = getResources().getStringArray(R.array.video_options_fly12)[video_format];
        if(deviceType == BluetoothDeviceType.Fly6CE)
        {
            if(video_format > 2)
                video_format = 0;
            videoOption = getResources().getStringArray(R.array.video_options_fly6ce)[video_format];
        } else if (deviceType == BluetoothDeviceType.Fly12CE)
        {
            // A Fly12CE clamps formats above 2 to 0 only when EIS mode is on; otherwise the raw
            // index is used.
            if(settingsData.getEisMode()) {
                if (video_format > 2)
                    video_format = 0;
            }
            videoOption = getResources().getStringArray(R.array.video_options_fly12ce)[video_format];
        }
        mVideoTextView.setText(videoOption);
    }

    private void updateLightText()
    {
        if(settingsDataIsNull())
            return;

        try {
            // A Fly12 in studio mode shows the studio-mode label instead of a mode count.
            if(deviceType == BluetoothDeviceType.Fly12 && settingsData.getStudio_mode())
                mLightTextView.setText(getString(R.string.studio_mode));
            else {
                int lightModeCount = settingsData.getLight().getLightModeCount();
                // Plural only above 1: a count of 3 gives "3 " plus the modes string, while 1 or 0
                // gives the singular mode string.
                String lightText = lightModeCount > 1 ? (lightModeCount + " " + getString(R.string.modes)) : (lightModeCount + " " + getString(R.string.mode));
                mLightTextView.setText(lightText);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void updateSoundText()
    {
        if(settingsDataIsNull())
            return;

        // The beep part uses a literal "OFF" while the volume part uses the off string resource.
        // Example: interval 5 and volume 2 produce "5 minutes, level 2" built from the resource
        // strings.
        String beepText = (settingsData.getBeep_interval() == 0) ? "OFF" : (settingsData.getBeep_interval() + " " + getString(R.string.minutes));
        String volumeText = settingsData.getSound_volume() == 0 ?
                                getString(R.string.off) :
                                (getString(R.string.level) + " " + settingsData.getSound_volume());
        String soundText = beepText + ", " + volumeText;

        mSoundTextView.setText(soundText);
    }

    /**
     * Fly6CE is greyed out when no card is attached; Fly12CE when no card is attached or USB is
     * connected; Fly12 is never greyed out.
     */
    private void disableItems()
    {
        if(settingsDataIsNull())
            return;

        if(deviceType == BluetoothDeviceType.Fly6CE)
        {
            if(!settingsData.getCardAttached())
            {
                disable();
                DialogUtils.showDialog(SettingsActivity.this, null, getString(R.string.no_sd_disconnect_pc_msg));
            }
        } else if (deviceType == BluetoothDeviceType.Fly12CE)
        {
            if(!settingsData.getCardAttached() ||
                    settingsData.getUsbConnected())
            {
                disable();
                DialogUtils.showDialog(SettingsActivity.this, null, getString(R.string.no_sd_disconnect_pc_msg));
            }
        }
    }

    /**
     * Disables the video, light, sound, name and reset rows and greys their text. The tooltip,
     * about and Strava rows stay usable.
     */
    private void disable()
    {
        mVideoLayout.setEnabled(false);
        TextView mVideoTitleTextView = findViewById(R.id.setting_video_title);
        mVideoTitleTextView.setTextColor(getResources().getColor(R.color.settings_disabled_text));
        mVideoTextView.setTextColor(getResources().getColor(R.color.settings_disabled_text));
        mLightLayout.setEnabled(false);
        TextView mLightTitleTextView = findViewById(R.id.setting_light_title);
        mLightTitleTextView.setTextColor(getResources().getColor(R.color.settings_disabled_text));
        mLightTextView.setTextColor(getResources().getColor(R.color.settings_disabled_text));
        mSoundLayout.setEnabled(false);
        TextView mSoundTitleTextView = findViewById(R.id.setting_sound_title);
        mSoundTitleTextView.setTextColor(getResources().getColor(R.color.settings_disabled_text));
        mSoundTextView.setTextColor(getResources().getColor(R.color.settings_disabled_text));
        mNameLayout.setEnabled(false);
        mNameTextView.setTextColor(getResources().getColor(R.color.settings_disabled_text));
        mResetLayout.setEnabled(false);
        TextView mResetTitleTextView = findViewById(R.id.setting_reset_title);
        mResetTitleTextView.setTextColor(getResources().getColor(R.color.settings_disabled_text));
    }

    private boolean settingsDataIsNull()
    {
        // True if either the Bluetooth instance or the settings snapshot is missing.
        return bluetoothMain == null || settingsData == null;
    }

    // ------ Authenticate User password ------ //

    private void authenticateAndAllowSSID_Update()
    {
        /*
            1. Check if password exists
            2. If password exists, authenticate
            3. Allow SSID Name entry
         */
        if (mWiFiPassword == null || mWiFiPassword.equals("NULL"))
        {
            // No known password, so the SSID name screen opens without asking for one.
            Intent intent = new Intent(this, SettingSSIDActivity.class);
            intent.putExtra("fromSSIDName", true);
            startActivityForResult(intent, 1003);
            overridePendingTransition(R.anim.right_slide, R.anim.left_slide);
        } else{
                // Otherwise the entered text has to match mWiFiPassword before the SSID name
                // screen opens.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.wifi_password));
                builder.setMessage(getString(R.string.wifi_password_auth));
                final EditText password = new EditText(this);
                password.setPadding(25, 25, 25, 25);
                // Masks the typed characters like a password field.
                password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                builder.setView(password);

                // Set up the buttons
                builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    // Here we match the password
                    if (password.getText().toString().equals(mWiFiPassword)) {
                        // We proceed to SSID Name Change
                        Intent intent = new Intent(SettingsActivity.this, SettingSSIDActivity.class);
                        // Reached only on an exact, case-sensitive match; a mismatch shows a toast
                        // and the dialog closes.
                        intent.putExtra("fromSSIDName", true);
                        startActivityForResult(intent, 1003);
                        overridePendingTransition(R.anim.right_slide, R.anim.left_slide);
                    } else
                        Toast.makeText(SettingsActivity.this, getString(R.string.wifi_password_not_match), Toast.LENGTH_LONG).show();
                });
                // Cancelling just closes the dialog, with no other effect.
                builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());

                builder.show();
        }
    }
}
