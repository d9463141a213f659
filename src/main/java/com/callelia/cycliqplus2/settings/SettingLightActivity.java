/*
 * Edits a camera's light pattern, held as a char array of '1' and '0' where each switch's tag is
 * its index, plus a studio mode flag for Fly12 devices only. onCreate picks the device model,
 * reads cached settings from the Wi-Fi link if connected or else from Bluetooth, and either fills
 * the switches at once or asks the device for the pattern. Replies arrive in onCommandResult,
 * which chains the reads and writes and ends in populateSettings. Saving sends studio mode first
 * (Fly12) and then the pattern, and switch changes write into the shared lightSetting array.
 */
package com.callelia.cycliqplus2.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.application.MainApplication;
import com.callelia.cycliqplus2.bases.BaseActivity;
import com.callelia.cycliqplus2.blur.TooltipView;
import com.callelia.cycliqplus2.fly12wifi.CameraCtrl;
import com.callelia.cycliqplus2.fly12wifi.WifiMain;
import com.callelia.cycliqplus2.preferences.SharedPrefUtility;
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

import jp.wasabeef.blurry.Blurry;

public class SettingLightActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, CommandListener, TooltipView.TooltipViewListener {

    private Switch constantOff, constantHigh, constantMedium, constantLow, flashHigh, flashMedium, flashLow, pulseHigh, pulseMedium, pulseLow, studioModeSwitch;
    private SettingsData settingsData;
    /**
     * Null until populateSettings copies the device pattern in; while null, action ignores switch
     * changes and setLightSetting sends defaultLightSettings unchanged.
     */
    char[] lightSetting;
    private boolean studioMode = false;
    private LinearLayout lightSettingLayout, studioLayout;
    private ImageView overlayImg, mBlurBgImg;
    private BluetoothMain bluetoothMain;
    /**
     * Sent as-is only if no pattern was ever loaded; otherwise setLightSetting overwrites it with
     * the string built from lightSetting.
     */
    String defaultLightSettings = "1111111111";
    private BluetoothDeviceType deviceType;
    private WifiMain wifiMain;
    private TooltipView mTooltipView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_light);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        SharedPrefUtility prefUtility = new SharedPrefUtility(this);

        // Falls back to the device model saved as JSON in preferences when the application holds
        // none.
        BluetoothDeviceModel bluetoothDeviceModel = MainApplication.bluetoothDeviceModel != null ? MainApplication.bluetoothDeviceModel : new Gson().fromJson(prefUtility.getBluetoothDeviceModel(), BluetoothDeviceModel.class);
        deviceType = bluetoothDeviceModel.getBluetoothDeviceType();
        bluetoothMain = BluetoothMain.getInstance(MainApplication.getAppContext(), deviceType);
        wifiMain = WifiMain.getInstance();
        // Wi-Fi takes priority over Bluetooth; with neither connected settingsData stays null,
        // which leads to a device request below.
        if (CameraCtrl.isConnected())
            settingsData = wifiMain.getSettingsData();
        else if (bluetoothMain.isBluetoothConnected())
            settingsData = bluetoothMain.getSettingsData();

        // Must run before populateSettings, because that method uses the switch fields bound here.
        initialize();
        // With no cached light data, the device is asked, and populateSettings runs later from the
        // GET_LIGHT_PATTERN or GET_STUDIO_MODE reply.
        if (settingsData == null || settingsData.getLight() == null)
            getLightSetting();
        else
            populateSettings();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preference is read on every resume, so a tooltip setting changed on another screen
        // applies on return.
        boolean isTooltipEnabled = new SharedPrefUtility(this).isTooltipON();
        findViewById(R.id.setting_light_camera_info).setVisibility(isTooltipEnabled ? View.VISIBLE : View.GONE);
        findViewById(R.id.setting_light_constant_info).setVisibility(isTooltipEnabled ? View.VISIBLE : View.GONE);
        findViewById(R.id.setting_light_flash_info).setVisibility(isTooltipEnabled ? View.VISIBLE : View.GONE);
        findViewById(R.id.setting_light_pulse_info).setVisibility(isTooltipEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        /*set overlay img height*/
        if (hasFocus) {
            // The layout's height is known only after it has been laid out, which is why the
            // overlay is sized here rather than in onCreate; the overlay is shown only while the
            // studio switch is checked.
            int height = lightSettingLayout.getHeight();
            ViewGroup.LayoutParams layoutParams = overlayImg.getLayoutParams();
            layoutParams.height = height;
            overlayImg.setLayoutParams(layoutParams);
            overlayImg.setVisibility(View.GONE);
            if (studioModeSwitch.isChecked())
                overlayImg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.setting_save: {
                // With studio mode on, saving needs no light switch checked; otherwise at least
                // one switch must be checked, judged from the views by withSelected.
                if (studioModeSwitch.isChecked()) {
                    setStudioMode();
                } else {
                    if (withSelected()) {
                        setStudioMode();
                    } else
                        Toast.makeText(this, getString(R.string.light_option_required), Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void initialize() {
        initToolbar(false, getString(R.string.light_settings), R.drawable.ico_back, R.menu.setting_save_menu);
        mBlurBgImg = findViewById(R.id.setting_light_blur_img);
        mBlurBgImg.setImageDrawable(getResources().getDrawable(R.drawable.blur_light_temp));
        mBlurBgImg.setVisibility(View.GONE);

        mTooltipView = findViewById(R.id.setting_light_tooltip_blurView);
        mTooltipView.setVisibility(View.GONE);

        lightSettingLayout = findViewById(R.id.light_setting_layout);
        studioLayout = findViewById(R.id.light_setting_studio_container);
        constantOff = findViewById(R.id.constant_off);

        constantHigh = findViewById(R.id.constant_high);
        constantMedium = findViewById(R.id.constant_medium);
        constantLow = findViewById(R.id.constant_low);
        flashHigh = findViewById(R.id.flash_high);
        flashMedium = findViewById(R.id.flash_medium);
        flashLow = findViewById(R.id.flash_low);
        pulseHigh = findViewById(R.id.pulse_high);
        pulseMedium = findViewById(R.id.pulse_medium);
        pulseLow = findViewById(R.id.pulse_low);
        overlayImg = findViewById(R.id.light_overlay_image);
        studioModeSwitch = findViewById(R.id.studio_switch);

        // Only toggles the overlay; setStudioMode reads the switch's state when saving.
        studioModeSwitch.setOnCheckedChangeListener((compoundButton, b) -> {

            if (b)
                overlayImg.setVisibility(View.VISIBLE);
            else
                overlayImg.setVisibility(View.GONE);

        });

        // Taps and checked changes both go to action, so one tap may run it twice; the second run
        // writes the same value.
        constantOff.setOnClickListener(this);
        constantHigh.setOnClickListener(this);
        constantMedium.setOnClickListener(this);
        constantLow.setOnClickListener(this);
        flashHigh.setOnClickListener(this);
        flashMedium.setOnClickListener(this);
        flashLow.setOnClickListener(this);
        pulseHigh.setOnClickListener(this);
        pulseMedium.setOnClickListener(this);
        pulseLow.setOnClickListener(this);

        constantOff.setOnCheckedChangeListener(this);
        constantHigh.setOnCheckedChangeListener(this);
        constantMedium.setOnCheckedChangeListener(this);
        constantLow.setOnCheckedChangeListener(this);
        flashHigh.setOnCheckedChangeListener(this);
        flashMedium.setOnCheckedChangeListener(this);
        flashLow.setOnCheckedChangeListener(this);
        pulseHigh.setOnCheckedChangeListener(this);
        pulseMedium.setOnCheckedChangeListener(this);
        pulseLow.setOnCheckedChangeListener(this);

    }

    private void getLightSetting() {
        // The dialog is closed by one of the command callbacks.
        DialogUtils.showProgressDialog(this, getString(R.string.loading_settings), true);
        if (CameraCtrl.isConnected())
            wifiMain.getLightPattern(this);
        else if (bluetoothMain.isBluetoothConnected())
            bluetoothMain.getLightPattern(this);
    }

    /**
     * Example: lightSetting {'1','0','1'} gives "101". For Fly12 and Fly12CE that becomes "SDS",
     * because '0' maps to 'D' and '1' maps to 'S'. The order of the two replacements does not
     * matter, since neither 'D' nor 'S' is matched again.
     */
    private void setLightSetting() {

        if (lightSetting != null) {
            defaultLightSettings = "";
            for (char ch : lightSetting) {
                defaultLightSettings += ch;
            }
        }

        if (deviceType == BluetoothDeviceType.Fly12 || deviceType == BluetoothDeviceType.Fly12CE)
            defaultLightSettings = defaultLightSettings.replace('0', 'D').replace('1', 'S');

        if (CameraCtrl.isConnected()) {
            wifiMain.setLightPattern(defaultLightSettings, this);
        } else if (bluetoothMain.isBluetoothConnected())
            bluetoothMain.setLightPattern(defaultLightSettings, this);

    }

    private void getStudioMode() {
        if (CameraCtrl.isConnected()) {
            wifiMain.getStudioMode(this);
        } else if (bluetoothMain.isBluetoothConnected())
            bluetoothMain.getStudioMode(this);
    }

    /**
     * Only Fly12 sends studio mode first, and its pattern follows from the SET_STUDIO_MODE reply.
     * Every other type, Fly12CE included, sends only the pattern.
     */
    private void setStudioMode() {
        DialogUtils.showProgressDialog(this, getString(R.string.saving_changes), true);

        if (deviceType == BluetoothDeviceType.Fly12) {
            if (CameraCtrl.isConnected()) {
                wifiMain.setStudioMode(studioModeSwitch.isChecked(), this);
            } else if (bluetoothMain.isBluetoothConnected())
                bluetoothMain.setStudioMode(studioModeSwitch.isChecked(), this);
        } else {
            setLightSetting();
        }

    }

    public void populateSettings() {
        // Posted to the UI thread so that command callbacks can call it. It re-reads settingsData
        // from the connected link, so it shows the values most recently cached after a command.
        runOnUiThread(() -> {
            if (CameraCtrl.isConnected()) {
                settingsData = wifiMain.getSettingsData();
            } else if (bluetoothMain.isBluetoothConnected()) {
                settingsData = bluetoothMain.getSettingsData();
            }

            Light light = settingsData.getLight();
            // lightSetting is set before the setChecked calls. Each call fires onCheckedChanged
            // and then action, which writes the shown state back into the array at that switch's
            // tag index.
            lightSetting = settingsData.getLight().getLightPattern().toCharArray();
            constantOff.setChecked(light.isOff());
            constantHigh.setChecked(light.isConstantHigh());
            constantMedium.setChecked(light.isConstantMedium());
            constantLow.setChecked(light.isConstantLow());
            flashHigh.setChecked(light.isFlashHigh());
            flashMedium.setChecked(light.isFlashMedium());
            flashLow.setChecked(light.isFlashLow());
            pulseHigh.setChecked(light.isPulseHigh());
            pulseMedium.setChecked(light.isPulseMedium());
            pulseLow.setChecked(light.isPulseLow());

            // Studio mode is read and shown only for Fly12; for other types the whole studio
            // section is hidden.
            if (deviceType == BluetoothDeviceType.Fly12) {
                studioMode = settingsData.getStudio_mode();
                studioModeSwitch.setChecked(studioMode);
                if (studioMode)
                    overlayImg.setVisibility(View.VISIBLE);
                else
                    overlayImg.setVisibility(View.GONE);

            } else {
                studioLayout.setVisibility(View.GONE);
            }

        });
    }

    @Override
    public void onClick(View view) {
        // The cast holds because initialize registers this listener only on Switches.
        action((Switch) view);
    }

    public void onSettingLightClick(View view) {
        // Alarm stays the type for any view id not listed below.
        TooltipUtils.Type type = TooltipUtils.Type.Alarm;
        switch (view.getId()) {
            case R.id.setting_light_constant_info:
                type = TooltipUtils.Type.Constant;
                break;
            case R.id.setting_light_flash_info:
                type = TooltipUtils.Type.Flash;
                break;
            case R.id.setting_light_pulse_info:
                type = TooltipUtils.Type.Pulse;
                break;
            case R.id.setting_light_camera_info:
                type = TooltipUtils.Type.CameraOnly;
                break;
        }
        // Blurs the current layout asynchronously into the background image behind the tooltip;
        // onCloseClick hides it again.
        Blurry.with(this).radius(25).sampling(5).async().capture(findViewById(R.id.setting_light_layout)).into(mBlurBgImg);
        mBlurBgImg.setVisibility(View.VISIBLE);
        mTooltipView.setDisplay(TooltipUtils.getTooltip(this, type), this);
    }

    @Override
    public void onCloseClick() {
        mBlurBgImg.setVisibility(View.GONE);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        action((Switch) compoundButton);
    }

    private void action(Switch id) {

        if (lightSetting != null) {

            // The switch's tag is parsed as its index in the pattern, and the length check skips
            // any index beyond the loaded pattern.
            int index = Integer.parseInt(id.getTag().toString());

            if (lightSetting.length > index) {
                lightSetting[index] = id.isChecked() ? '1' : '0';

                // Example: with the pattern "0100000000", turning off the switch tagged 1 leaves
                // no '1', so that switch is checked again and its entry set back to '1'.
                // setChecked also re-enters action through onCheckedChanged, which writes the same
                // '1'.
                if (!id.isChecked() && allLightsTurnedOff()) {
                    id.setChecked(true);
                    lightSetting[index] = '1';
                    Toast.makeText(this, getString(R.string.light_option_required), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public boolean withSelected() {
        // Reads the switch views, not lightSetting, so it also works before any pattern has
        // loaded.
        return constantOff.isChecked() || constantHigh.isChecked() || constantMedium.isChecked() || constantLow.isChecked()
                || flashHigh.isChecked() || flashMedium.isChecked() || flashLow.isChecked() || pulseHigh.isChecked() ||
                pulseMedium.isChecked() || pulseLow.isChecked();
    }

    private boolean allLightsTurnedOff() {
        // Only '1' counts as on, so any pattern without a '1' counts as all off.
        boolean isAll0 = true;
        for (char ch : lightSetting) {
            if (ch == '1') {
                isAll0 = false;
                break;
            }
        }
        return isAll0;
    }

    /*Command callbacks*/

    @Override
    public void onCommandResult(CommandType commandType, String value) {
        // The returned value is not used, because populateSettings reads the settings cached by
        // the connection instead. For Fly12, GET_LIGHT_PATTERN keeps the dialog open and chains to
        // getStudioMode, whose reply closes it. SET_STUDIO_MODE likewise leaves the dialog open
        // for the pattern write that follows.
        switch (commandType) {
            case GET_LIGHT_PATTERN: {
                if (deviceType == BluetoothDeviceType.Fly12)
                    getStudioMode();
                else {
                    DialogUtils.dismissProgressDialog();
                    populateSettings();
                }
                break;
            }
            case SET_LIGHT_PATTERN: {
                DialogUtils.dismissProgressDialog();
                populateSettings();
                break;
            }
            case GET_STUDIO_MODE: {
                DialogUtils.dismissProgressDialog();
                populateSettings();
                break;
            }
            case SET_STUDIO_MODE:
                setLightSetting();
                break;
        }
    }

    @Override
    public void onCommandError(CommandType commandType) {
        // Errors and timeouts only close the dialog; the switches keep the user's edits.
        DialogUtils.dismissProgressDialog();
    }

    @Override
    public void onCommandNoResponse(CommandType commandType) {
        DialogUtils.dismissProgressDialog();
    }
}
