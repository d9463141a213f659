/*
 * Shows and edits the light modes of a connected device, reaching it over Wi-Fi when CameraCtrl
 * reports a connection and over Bluetooth otherwise. onCreate resolves the device type, picks the
 * settings source and either fills the switches from cached settings or asks the device for its
 * light pattern. Each switch edits one position of the lightSetting char array, selected by the
 * switch's tag, and sendCommand pushes the rebuilt pattern. For Fly12 the studio-mode command goes
 * first. Every device reply returns through onCommandResult, which chains the next request or
 * repaints the switches from the newest settings.
 */
package com.callelia.cycliqplus2.ui.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.DataBindingUtil;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.databinding.ActivitySettingLightBinding;
import com.callelia.cycliqplus2.fly12wifi.CameraCtrl;
import com.callelia.cycliqplus2.fly12wifi.WifiMain;
import com.callelia.cycliqplus2.ui.application.MainApplication;
import com.callelia.cycliqplus2.ui.bases.BaseActivity;
import com.callelia.cycliqplus2.ui.blur.TooltipView;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.TooltipUtils;
import com.callelia.cycliqsdk.bluetooth.BluetoothMain;
import com.callelia.cycliqsdk.models.BluetoothDeviceModel;
import com.callelia.cycliqsdk.models.Light;
import com.callelia.cycliqsdk.models.SettingsData;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;
import com.callelia.cycliqsdk.utilities.CommandListener;
import com.callelia.cycliqsdk.utilities.CommandType;
import com.google.gson.Gson;

import timber.log.Timber;

/**
 * Registers itself as the CommandListener for every get and set request, so all replies, Wi-Fi or
 * Bluetooth, land in onCommandResult.
 */
public class SettingLightActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, CommandListener, TooltipView.TooltipViewListener {
    private ActivitySettingLightBinding mBinding;
    /**
     * Holds one '0' or '1' per light-mode position, copied from the device pattern in
     * populateSettings. It stays null until then, and action ignores toggles while it is null.
     */
    char[] lightSetting;
    private boolean studioMode = false;
    /**
     * Sent unchanged by setLightSetting only while lightSetting is still null.
     */
    String lightSettingPattern = "1111111111";
    private WifiMain wifiMain;
    private BluetoothMain bluetoothMain;
    private SettingsData settingsData;
    private SharedPrefUtility sharedPrefUtility;
    private BluetoothDeviceType deviceType;
    private final String TAG = "SettingLightActivity";
    private boolean startState = true;
    /**
     * Stays true only while updateBrakeMode sets the brake switch, so the brake switch listener
     * does not send the reading back to the device.
     */
    private boolean init = false;
    private boolean brakeMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before initialize and populateSettings, which touch its views.
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_setting_light);

//      Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        sharedPrefUtility = new SharedPrefUtility(this);

        BluetoothDeviceModel bluetoothDeviceModel;
        // Prefers the model held by MainApplication and falls back to the JSON copy saved in
        // preferences.
        if (MainApplication.bluetoothDeviceModel != null) {
            bluetoothDeviceModel = MainApplication.bluetoothDeviceModel;
        } else {
            String bluetoothModelString = sharedPrefUtility.getBluetoothDeviceModel();
            bluetoothDeviceModel = new Gson().fromJson(bluetoothModelString, BluetoothDeviceModel.class);
        }
        deviceType = bluetoothDeviceModel.getBluetoothDeviceType();
        // The device type is needed before initialize, which hides or shows rows per type.
        bluetoothMain = BluetoothMain.getInstance(MainApplication.getAppContext(), deviceType);

        wifiMain = WifiMain.getInstance();

        // Wi-Fi wins when both links are up. If neither is connected settingsData stays null, so
        // the else branch below runs getLightSetting, which then sends nothing.
        if (CameraCtrl.isConnected()) {
            settingsData = wifiMain.getSettingsData();
        } else if (bluetoothMain.isBluetoothConnected()) {
            settingsData = bluetoothMain.getSettingsData();
        }

        initialize();

//        Set light mode config from Fly Ctrl if possible
        if (settingsData != null && settingsData.getLight() != null && deviceType != BluetoothDeviceType.Fly6GEN3) {
            populateSettings();
        } else {
//          If not, get config from camera
            getLightSetting();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reads the tooltip preference on every resume, so a change made on another screen shows
        // up on return.
        SharedPrefUtility sharedPrefUtility = new SharedPrefUtility(this);
        final boolean isTooltipOn = sharedPrefUtility.isTooltipON();

        mBinding.settingLightCameraInfo.setVisibility(isTooltipOn ? View.VISIBLE : View.GONE);
        mBinding.settingLightConstantInfo.setVisibility(isTooltipOn ? View.VISIBLE : View.GONE);
        mBinding.settingLightFlashInfo.setVisibility(isTooltipOn ? View.VISIBLE : View.GONE);
        mBinding.settingLightOrganicInfo.setVisibility(isTooltipOn ? View.VISIBLE : View.GONE);
        mBinding.settingLightPulseInfo.setVisibility(isTooltipOn ? View.VISIBLE : View.GONE);
        mBinding.configBrakeInfo.setVisibility(isTooltipOn ? View.VISIBLE : View.GONE);
        mBinding.configBrakeSensitivityInfo.setVisibility(isTooltipOn ? View.VISIBLE : View.GONE);
    }

    //On Window Focus Changed to Height Change for Overlay in landscape mode in devices with navigation menu at the bottom
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Sizes the overlay to the settings layout height once the window has focus. The
            // overlay stays visible only while the studio switch is on.
            final int height = mBinding.lightSettingLayout.getHeight();
            ViewGroup.LayoutParams params = mBinding.lightOverlayImage.getLayoutParams();
            params.height = height;
            mBinding.lightOverlayImage.setLayoutParams(params);
            mBinding.lightOverlayImage.setVisibility(View.GONE);
            if (mBinding.studioSwitch.isChecked()) {
                mBinding.lightOverlayImage.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.setting_save) {
            // With studio mode on, the save is sent even if no switch is checked. Otherwise it is
            // sent only when withSelected finds a checked switch, and unlike sendCommand it shows
            // no toast.
            if (mBinding.studioSwitch.isChecked()) {
                startState = false;
                setStudioMode();
            } else {
                if (withSelected()) {
                    startState = false;
                    setStudioMode();
                }
            }
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    private void initialize() {
        initToolbar(false, getString(R.string.light_settings), R.drawable.ico_back);
        isDevelopersModeOn();

        // Only a Fly12CE linked over Bluetooth can show the organic row here, and only when its
        // DSP version is at least 1.0.68.001.
        if (deviceType == BluetoothDeviceType.Fly12CE) {
            Timber.tag(TAG).i("Fly12 CE detected");
//            check if fly ctrl is connected
            if (bluetoothMain.isBluetoothConnected()) {
                Timber.tag(TAG).i("Bluetooth is connected");
                // The reply to this request is not awaited. The check below uses the version
                // already held in settingsData.
                bluetoothMain.getDSPFirmwareVersion(this);
                Timber.i("DSP version %s", settingsData.getDsp_version());
                String dspVersion = settingsData.getDsp_version().replace("V", "");
                Timber.i("DSP version %s", dspVersion);
                int result = compare(dspVersion, "1.0.68.001");
                Timber.i("result %s", result);
                // A result of 0 (same version) or 1 (newer) both show the organic row.
                if (result != -1) {
                    Timber.tag(TAG).i("Organic light mode is visible");
                    mBinding.layoutOrganicContainer.setVisibility(View.VISIBLE);
                } else {
                    Timber.tag(TAG).i("Organic light mode is hidden");
                }
            }
        }

        mBinding.lightBlurImg.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.blur_light_temp, null));
        mBinding.lightBlurImg.setVisibility(View.GONE);
        mBinding.lightTooltipBlurView.setVisibility(View.GONE);

        // Only toggles the overlay. The studio state reaches the device later, through save or a
        // light toggle that calls setStudioMode.
        mBinding.studioSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mBinding.lightOverlayImage.setVisibility(View.VISIBLE);
            } else {
                mBinding.lightOverlayImage.setVisibility(View.GONE);
            }
        });

        // Fly6GEN3 has no medium or pulse rows and always offers organic mode.
        if (deviceType == BluetoothDeviceType.Fly6GEN3) {
            mBinding.constantMediumLinearlayout.setVisibility(View.GONE);
            mBinding.flashMediumLinearlayout.setVisibility(View.GONE);
            mBinding.layoutPulseContainer.setVisibility(View.GONE);
            mBinding.layoutOrganicContainer.setVisibility(View.VISIBLE);
        }

//      Listen for brake mode toggle button checked changed
        mBinding.brakeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // A brake command is sent only while init is false. updateBrakeMode sets it while it
            // runs and clears it when it finishes.
            if (!init) {
//              Set brake sensitivity to 0x01 (Low) if toggle button is checked; Otherwise 0x00
                if (isChecked)
                    setBrakeSensitivityLevel(1);
                else
                    setBrakeSensitivityLevel(0);
            }
        });

//      Set listener
        mBinding.constantOff.setOnCheckedChangeListener(this);
        // Every light switch shares onCheckedChanged, which sends nothing on Fly6GEN3.
        mBinding.constantHigh.setOnCheckedChangeListener(this);
        mBinding.constantMedium.setOnCheckedChangeListener(this);
        mBinding.constantLow.setOnCheckedChangeListener(this);
        mBinding.flashHigh.setOnCheckedChangeListener(this);
        mBinding.flashMedium.setOnCheckedChangeListener(this);
        mBinding.flashLow.setOnCheckedChangeListener(this);
        mBinding.pulseHigh.setOnCheckedChangeListener(this);
        mBinding.pulseMedium.setOnCheckedChangeListener(this);
        mBinding.pulseLow.setOnCheckedChangeListener(this);
    }

    public static int compare(String version1, String version2) {
        String[] vals1 = version1.split("\\.");
        String[] vals2 = version2.split("\\.");
        int i = 0;

        int val1_length = vals1.length;
        int val2_length = vals2.length;
        for (String val : vals1) {
            // Stops once either version runs out of segments, before vals2[i] could read past its
            // end.
            if (val1_length <= 0 || val2_length <= 0) {
                break;
            }
            if (compareSegment(val, vals2[i]) > 0) {
                return 1;
            }

            if (compareSegment(val, vals2[i]) < 0) {
                return -1;
            }
            val1_length--;
            val2_length--;
            i++;
        }

        // If version1 has more values, then version1 is greater i.e return 1
        if (vals1.length > vals2.length) {
            return 1;
        }

        // If version2 has more values, then version2 is greater i.e return -1
        if (vals1.length < vals2.length) {
            return -1;
        }

        // If both have same values, they are equal i.e return 0
        return 0;
    }

    /**
     * Compares two segments as numbers without parsing them, so digit runs of any length work
     * without overflow. Leading zeros are stripped but one character is kept, so "000" becomes "0"
     * and "007" becomes "7". The longer digit string is larger. For equal lengths the text order
     * matches numeric order, so "070" against "68" compares "70" with "68" and returns 1.
     */
    private static int compareSegment(String a, String b) {
        String x = a.replaceFirst("^0+(?=.)", "");
        String y = b.replaceFirst("^0+(?=.)", "");
        if (x.length() != y.length()) {
            return x.length() > y.length() ? 1 : -1;
        }
        return Integer.signum(x.compareTo(y));
    }

    /**
     * The brake controls appear only when developer mode is on and the device is a Fly6GEN3. The
     * camera divider is hidden in that case.
     */
    private void isDevelopersModeOn() {
        Timber.tag(TAG).i("Running isDevelopersModeOn()...");
        if (sharedPrefUtility.isDevelopersModeOn()) {
            Timber.tag(TAG).i("Developer mode is on");
            Timber.tag(TAG).i("deviceType: " + deviceType);
            if (deviceType == BluetoothDeviceType.Fly6GEN3) {
                Timber.tag(TAG).i("Fly6 GEN 3 detected");
                mBinding.brakeContainer.setVisibility(View.VISIBLE);
                mBinding.cameraLine.setVisibility(View.GONE);
                Timber.tag(TAG).i("Brake mode is visible");
            }
        } else {
            Timber.tag(TAG).i("Developer mode is off");
        }
    }

    /**
     * The request runs asynchronously. Its reply arrives as GET_LIGHT_PATTERN in onCommandResult.
     */
    private void getLightSetting() {
        Timber.tag(TAG).i("Running getLightSetting()...");
        if (CameraCtrl.isConnected()) {
            Timber.tag(TAG).i("Fly12 (non-CE) detected");
            wifiMain.getLightPattern(this);
        } else if (bluetoothMain.isBluetoothConnected()) {
            Timber.tag(TAG).i("Fly CE platform device detected");
            bluetoothMain.getLightPattern(this);
        }
    }

    /**
     * Joins lightSetting into the pattern string and sends it over whichever link is connected.
     * The reply SET_LIGHT_PATTERN triggers populateSettings, which repaints from the device's
     * answer.
     */
    public void setLightSetting() {
        Timber.tag(TAG).i("Running setLightSetting()...");
        if (lightSetting != null) {
            lightSettingPattern = "";
            for (char mLightSetting : this.lightSetting) {
                lightSettingPattern += mLightSetting;
            }
        }

        // These two types take 'S' for on and 'D' for off, so "1010" is sent as "SDSD".
        if (deviceType == BluetoothDeviceType.Fly12 || deviceType == BluetoothDeviceType.Fly12CE) {
            lightSettingPattern = lightSettingPattern.replace('0', 'D');
            lightSettingPattern = lightSettingPattern.replace('1', 'S');
        }

        if (CameraCtrl.isConnected()) {
            Timber.tag(TAG).i("Fly12 (non-CE) detected");
            wifiMain.setLightPattern(lightSettingPattern, this);
        } else if (bluetoothMain.isBluetoothConnected()) {
            Timber.tag(TAG).i("Fly CE platform device detected");
            bluetoothMain.setLightPattern(lightSettingPattern, this);
        }
        Timber.i("lightSettingPattern: %s", lightSettingPattern);
    }

    /**
     * The reply GET_STUDIO_MODE leads to populateSettings, which reads the studio flag from
     * settingsData.
     */
    private void getStudioMode() {
        Timber.tag(TAG).i("Running getStudioMode()...");
        if (CameraCtrl.isConnected()) {
            Timber.tag(TAG).i("Fly12 (non-CE) detected");
            wifiMain.getStudioMode(this);
        } else if (bluetoothMain.isBluetoothConnected()) {
            Timber.tag(TAG).i("Fly CE platform device detected");
            bluetoothMain.getStudioMode(this);
        }
    }

    /**
     * Only Fly12 gets a separate studio-mode command. Its reply SET_STUDIO_MODE calls
     * setLightSetting, so the pattern is sent only after studio mode is set. Other types send the
     * pattern directly.
     */
    public void setStudioMode() {
        Timber.tag(TAG).i("Running setStudioMode()...");
        if (deviceType == BluetoothDeviceType.Fly12) {
            Timber.tag(TAG).i("Fly12 (non-CE) detected");
            if (CameraCtrl.isConnected()) {
                wifiMain.setStudioMode(mBinding.studioSwitch.isChecked(), this);
            } else if (bluetoothMain.isBluetoothConnected()) {
                bluetoothMain.setStudioMode(mBinding.studioSwitch.isChecked(), this);
            }
        } else {
            Timber.tag(TAG).i("Fly CE platform device detected");
            setLightSetting();
        }
    }

    /**
     * Called from command callbacks, so the work is posted to the UI thread. It re-reads
     * settingsData from the current link and copies the pattern into lightSetting, so later
     * toggles edit the device's latest state.
     */
    public void populateSettings() {
        Timber.tag(TAG).i("Running populateSettings()...");

        runOnUiThread(() -> {
            if (CameraCtrl.isConnected()) {
                Timber.tag(TAG).i("Fly12 (non-CE) detected");
                settingsData = wifiMain.getSettingsData();
            } else if (bluetoothMain.isBluetoothConnected()) {
                Timber.tag(TAG).i("Fly CE platform device detected");
                settingsData = bluetoothMain.getSettingsData();
            }

            Light mLight = settingsData.getLight();
            lightSetting = settingsData.getLight().getLightPattern().toCharArray();

            // setChecked notifies onCheckedChanged only when the state actually changes. On types
            // other than Fly6GEN3, any switch that flips here goes through action and sends a
            // pattern.
            mBinding.constantOff.setChecked(mLight.isOff());

            Timber.tag(TAG).i("LightSetting Pattern: %s", settingsData.getLight().getLightPattern());

            if (deviceType == BluetoothDeviceType.Fly6GEN3) {

                Timber.tag(TAG).i("Fly6 GEN 3 detected");
                // Mapping
                mBinding.constantLow.setTag(2);
                mBinding.constantMedium.setTag(3);
                mBinding.flashMedium.setTag(4);
                mBinding.flashHigh.setTag(5);
                mBinding.flashLow.setTag(6);
                mBinding.switchOrganic.setTag(7);

                mBinding.constantHigh.setChecked(mLight.isConstantHigh());
                mBinding.constantLow.setChecked(mLight.isConstantLow());
                // On this type the flash switches show the light's pulse states.
                mBinding.flashHigh.setChecked(mLight.isPulseHigh());
                mBinding.flashLow.setChecked(mLight.isPulseLow());
                mBinding.switchOrganic.setChecked(mLight.isOrganic());

                /*
                 * disable light flash mode FLY6GEN3
                 * */
                if (mLight.isFlashHigh() || mLight.isFlashLow()) {
                    disableFlashModeCE3();
                }

            } else {
                Timber.tag(TAG).i("Fly CE platform device detected");
                mBinding.constantHigh.setChecked(mLight.isConstantHigh());
                mBinding.constantMedium.setChecked(mLight.isConstantMedium());
                mBinding.constantLow.setChecked(mLight.isConstantLow());

                mBinding.flashHigh.setChecked(mLight.isFlashHigh());
                mBinding.flashMedium.setChecked(mLight.isFlashMedium());
                mBinding.flashLow.setChecked(mLight.isFlashLow());

                mBinding.pulseHigh.setChecked(mLight.isPulseHigh());
                mBinding.pulseMedium.setChecked(mLight.isPulseMedium());
                mBinding.pulseLow.setChecked(mLight.isPulseLow());

                mBinding.switchOrganic.setChecked(mLight.isOrganic());
            }


            // Only Fly12 shows the studio row. The overlay follows the studio flag read from the
            // device.
            if (deviceType == BluetoothDeviceType.Fly12) {
                Timber.tag(TAG).i("Fly12 (non-CE) detected");
                mBinding.lightSettingStudioContainer.setVisibility(View.VISIBLE);
                studioMode = settingsData.getStudio_mode();
                mBinding.studioSwitch.setChecked(studioMode);
                if (studioMode)
                    mBinding.lightOverlayImage.setVisibility(View.VISIBLE);
                else
                    mBinding.lightOverlayImage.setVisibility(View.GONE);
            }

            if (deviceType == BluetoothDeviceType.Fly6GEN3) {
                Timber.tag(TAG).i("Fly6 GEN 3 detected");
                updateBrakeMode();
            }
        });
    }

    /*
     * update brake info
     * */
    private void updateBrakeMode() {
        // Mirrors the device's brake reading into the brake controls. Values 0x00 and 0x01 both
        // check Low, 0x02 checks Medium, and any other value checks High.
        if (settingsData == null)
            return;
        // brakeMode follows the latest reading; 0x00 means brake mode is off.
        brakeMode = settingsData.getBrakeSensitivity() != 0x00;
        init = true;
        // populateSettings already runs on the UI thread, so this executes immediately while init
        // is still true. The brake listener therefore sends no command.
        runOnUiThread(() -> mBinding.brakeSwitch.setChecked(brakeMode));
        // Runs after the switch is set, because the layout reads the switch's checked state.
        brakeSensitivityLayout();
        if (settingsData.getBrakeSensitivity() == 0x00 || settingsData.getBrakeSensitivity() == 0x01)
            mBinding.brakeLowCheck.setChecked(true);
        else if (settingsData.getBrakeSensitivity() == 0x02)
            mBinding.brakeMediumCheck.setChecked(true);
        else
            mBinding.brakeHighCheck.setChecked(true);
        DialogUtils.dismissProgressDialog();
        init = false;

    }

    /*
     * set layout access
     * */
    private void brakeSensitivityLayout() {
        // With brake mode on, the sensitivity buttons are clickable and the group is transparent.
        // With it off, they are blocked, the group is tinted, and a tap on it shows a toast asking
        // to enable brake mode.
        if (mBinding.brakeSwitch.isChecked()) {
            mBinding.brakeRbGroup.setOnClickListener(null);
            mBinding.brakeHighCheck.setClickable(true);
            mBinding.brakeMediumCheck.setClickable(true);
            mBinding.brakeLowCheck.setClickable(true);
            mBinding.brakeRbGroup.setBackgroundColor(Color.TRANSPARENT);
        } else {
            mBinding.brakeRbGroup.setOnClickListener(v -> Toast.makeText(SettingLightActivity.this, "Please enable Brake mode", Toast.LENGTH_LONG).show());
            mBinding.brakeHighCheck.setClickable(false);
            mBinding.brakeMediumCheck.setClickable(false);
            mBinding.brakeLowCheck.setClickable(false);
            mBinding.brakeRbGroup.setBackgroundColor(ContextCompat.getColor(this, R.color.whiteTrans20));
        }
    }

    /*
     * brake sensitivity level
     * */
    public void onBrakeSensitivityClicked(View view) {
        // Reads the level from the clicked view's tag. A tag that is not a whole number makes
        // parseInt throw.
        int level = Integer.parseInt(view.getTag().toString());
        setBrakeSensitivityLevel(level);
    }

    /*
     * set brake sensitivity level
     * */
    private void setBrakeSensitivityLevel(int level) {
        // Brake sensitivity travels only over Bluetooth. With no Bluetooth link the request is
        // dropped without notice.
        if (bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.setBrakeSensitivityLevel(level, this);
        }
    }

    /*
     * tooltip info onclick listener
     * */
    public void onSettingLightClick(View view) {

        // Maps the tapped info icon to its tooltip. Constant and flash have separate Fly6GEN3
        // texts, and an unknown view id throws.
        final TooltipUtils.Type type;
        final int id = view.getId();
        switch (id) {
            case R.id.setting_light_camera_info:
                type = TooltipUtils.Type.CameraOnly;
                break;

            case R.id.setting_light_constant_info:
                if (deviceType == BluetoothDeviceType.Fly6GEN3) {
                    type = TooltipUtils.Type.ConstantCE3;
                } else {
                    type = TooltipUtils.Type.Constant;
                }
                break;

            case R.id.setting_light_flash_info:
                if (deviceType == BluetoothDeviceType.Fly6GEN3) {
                    type = TooltipUtils.Type.FlashCE3;
                } else {
                    type = TooltipUtils.Type.Flash;
                }
                break;

            case R.id.setting_light_pulse_info:
                type = TooltipUtils.Type.Pulse;
                break;

            case R.id.setting_light_organic_info:
                type = TooltipUtils.Type.Organic;
                break;

            case R.id.config_brake_info:
                type = TooltipUtils.Type.Brake;
                break;
            case R.id.config_brake_sensitivity_info:
                type = TooltipUtils.Type.BrakeSensitivity;
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + id);
        }

        //Display Tooltip
        mBinding.lightBlurImg.setVisibility(View.VISIBLE);
        mBinding.lightTooltipBlurView.setDisplay(TooltipUtils.getTooltip(this, type), this);
    }

    @Override
    public void onCloseClick() {
        mBinding.lightBlurImg.setVisibility(View.GONE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // On Fly6GEN3 only clicks routed through onToggleClicked change the pattern, so the
        // setChecked calls in populateSettings send nothing there.
        if (deviceType != BluetoothDeviceType.Fly6GEN3) {
            action((SwitchCompat) buttonView);
        }
    }


    public void onToggleClicked(View view) {
        // The clicked view must be a SwitchCompat, or the cast throws.
        action((SwitchCompat) view);
    }

    /**
     * Writes the switch state into lightSetting at the index held in the switch's tag. Null arrays
     * and out-of-range tags are ignored. The setting is then sent through sendCommand.
     */
    private void action(SwitchCompat switchCompat) {
        startState = false;
        if (lightSetting != null) {
            int tag = Integer.parseInt(switchCompat.getTag().toString());
            if (lightSetting.length > tag) {
                lightSetting[tag] = switchCompat.isChecked() ? '1' : '0';

                // At least one position must stay on. With "0100000", unchecking tag 1 leaves no
                // '1', so the switch and index 1 are restored and a toast is shown. Re-checking
                // fires onCheckedChanged again on types other than Fly6GEN3.
                if (!switchCompat.isChecked()) {
                    if (allLightsTurnedOff()) {
                        switchCompat.setChecked(true);
                        lightSetting[tag] = '1';
                        Toast.makeText(this, getString(R.string.light_option_required), Toast.LENGTH_SHORT).show();
                    }
                }
                Timber.i("setLightPattern change " + settingsData.getLight());
                sendCommand();
            }
        }
    }

    /**
     * disable light flash mode FLY6GEN3
     */
    private void disableFlashModeCE3() {
        // Only the constantMedium index is bounds-checked before both positions are cleared.
        if (lightSetting != null) {
            int constantMdTag = Integer.parseInt(mBinding.constantMedium.getTag().toString());
            int flashMdTag = Integer.parseInt(mBinding.flashMedium.getTag().toString());
            if (lightSetting.length > constantMdTag) {
                lightSetting[constantMdTag] = '0';
                lightSetting[flashMdTag] = '0';
                sendCommand();
            }
            Timber.tag(TAG).d("Flash High and Low = OFF");
        }
    }


    /**
     * check if any toggle selected
     */
    public boolean withSelected() {
        // Counts constantOff as a selection, so "off" alone passes the check.
        return mBinding.constantOff.isChecked()
                || mBinding.constantHigh.isChecked() || mBinding.constantMedium.isChecked() || mBinding.constantLow.isChecked()
                || mBinding.flashHigh.isChecked() || mBinding.flashMedium.isChecked() || mBinding.flashLow.isChecked()
                || mBinding.pulseHigh.isChecked() || mBinding.pulseMedium.isChecked() || mBinding.pulseLow.isChecked()
                || mBinding.switchOrganic.isChecked();
    }

    //    return true if the value of all light setting is not above '0'
    private boolean allLightsTurnedOff() {
        // Only '1' counts as on, so any other character, such as 'S' or 'D', reads as off. An
        // empty array returns true.
        boolean allLightTurnedOff = true;
        for (char c : lightSetting) {
//            if have found a light setting value above '0' then return false
            if (c == '1') {
                allLightTurnedOff = false;
                break;
            }
        }
        return allLightTurnedOff;
    }

    /**
     * Behaves like the save menu item, but when studio mode is off and nothing is selected it
     * shows a toast instead of staying silent.
     */
    private void sendCommand() {
        Timber.i("Running sendCommand()...");

        if (mBinding.studioSwitch.isChecked()) {
            startState = false;
            setStudioMode();
        } else {
            if (withSelected()) {
                startState = false;
                setStudioMode();
            } else {
                Toast.makeText(this, getString(R.string.light_option_required), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCommandResult(CommandType commandType, String response) {
        // Chains the device replies. A fetched pattern leads to a studio-mode fetch on Fly12, and
        // otherwise to a repaint. Fetched studio mode and a stored pattern repaint the switches. A
        // stored studio mode sends the pattern next, and a stored brake level refreshes the brake
        // layout. Every other reply type is ignored.
        switch (commandType) {

            case GET_LIGHT_PATTERN:
                if (deviceType == BluetoothDeviceType.Fly12) {
                    getStudioMode();
                } else {
                    populateSettings();
                }
                break;
            case GET_STUDIO_MODE:
            case SET_LIGHT_PATTERN:
                Timber.tag(TAG).d("Updated light pattern successful");
                populateSettings();
                break;

            case SET_STUDIO_MODE:
                setLightSetting();
                break;
            case SET_BRAKE_SENSITIVITY:
                brakeSensitivityLayout();
                break;
        }

    }

    /**
     * Failed commands change no view and are not retried. The switches keep the user's last
     * toggle.
     */
    @Override
    public void onCommandError(CommandType commandType) {
    }

    /**
     * A command without a reply is ignored in the same way as an error.
     */
    @Override
    public void onCommandNoResponse(CommandType commandType) {
    }

}
