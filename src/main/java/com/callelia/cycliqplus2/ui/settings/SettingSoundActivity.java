/*
 * Shows the camera's beep-interval and sound-volume choices as two tappable lists and sends the
 * chosen value to the device. onCreate resolves the device type and reads the current settings
 * from the Wi-Fi link if CameraCtrl reports a connection, otherwise from Bluetooth. initialize
 * then builds the option rows, and setUpBeepInterval and setUpSoundVolume mark the current values.
 * Each tap highlights the row locally, then setBeepInterval or setSoundLevel sends the command
 * over whichever link is up. On Fly6GEN3, a confirmed beep change leads through onCommandResult to
 * an info sync and then a beep-interval read.
 */
package com.callelia.cycliqplus2.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.DataBindingUtil;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.model.SettingOption;
import com.callelia.cycliqplus2.data.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.databinding.ActivitySettingSoundBinding;
import com.callelia.cycliqplus2.fly12wifi.CameraCtrl;
import com.callelia.cycliqplus2.fly12wifi.WifiMain;
import com.callelia.cycliqplus2.ui.application.MainApplication;
import com.callelia.cycliqplus2.ui.bases.BaseActivity;
import com.callelia.cycliqplus2.ui.blur.TooltipView;
import com.callelia.cycliqplus2.utils.TooltipUtils;
import com.callelia.cycliqsdk.bluetooth.BluetoothMain;
import com.callelia.cycliqsdk.models.BluetoothDeviceModel;
import com.callelia.cycliqsdk.models.SettingsData;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;
import com.callelia.cycliqsdk.utilities.CommandListener;
import com.callelia.cycliqsdk.utilities.CommandType;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Acts as the CommandListener for every command sent from here and as the listener for the
 * tooltip's close action.
 */
public class SettingSoundActivity extends BaseActivity implements CommandListener, TooltipView.TooltipViewListener {

    private final String TAG = "SettingSoundActivity";

    private ActivitySettingSoundBinding mBinding;

    private List<SettingOption> mBeepList = new ArrayList<>();
    private SettingOptionAdapter mBeepAdapter;

    private List<SettingOption> mVolumeList = new ArrayList<>();
    private SettingOptionAdapter mVolumeAdapter;

    private WifiMain wifiMain;
    private BluetoothMain bluetoothMain;

    /**
     * Snapshot of the device settings, taken once in onCreate. It stays null when neither link is
     * connected, and then both setUp methods return without marking anything.
     */
    private SettingsData settingsData;
    ProgressBar progressBar;
    private BluetoothDeviceType deviceType;
    SharedPrefUtility sharedPrefUtility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_setting_sound);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        sharedPrefUtility = new SharedPrefUtility(this);
        BluetoothDeviceModel bluetoothDeviceModel;
        // Prefers the in-memory model and falls back to the JSON copy kept in preferences, which
        // Gson turns back into a BluetoothDeviceModel.
        if (MainApplication.bluetoothDeviceModel != null) {
            bluetoothDeviceModel = MainApplication.bluetoothDeviceModel;
        } else {
            String deviceModel = sharedPrefUtility.getBluetoothDeviceModel();
            bluetoothDeviceModel = new Gson().fromJson(deviceModel, BluetoothDeviceModel.class);
        }
        deviceType = bluetoothDeviceModel.getBluetoothDeviceType();
        // deviceType selects the BluetoothMain instance and also steers the option labels and
        // value mapping below.
        bluetoothMain = BluetoothMain.getInstance(MainApplication.getAppContext(), deviceType);
        wifiMain = WifiMain.getInstance();

        // Wi-Fi is checked first, so when both links are up the settings come from WifiMain.
        if (CameraCtrl.isConnected()) {
            settingsData = wifiMain.getSettingsData();
        } else if (bluetoothMain.isBluetoothConnected()) {
            settingsData = bluetoothMain.getSettingsData();
        }
        // initialize must run before the selection code, because setUpBeepInterval and
        // setUpSoundVolume walk mBeepList and mVolumeList and rebuild rows from the adapters it
        // creates.
        initialize();
        // Set selection
        if (settingsData != null) {
            // Fly6GEN3 reports an option code, which is turned into the interval number shown in
            // the labels. For example, code 2 becomes 5, which setUpBeepInterval then matches
            // against a label's leading digits. Any code other than 1 to 3 becomes 0 and selects
            // the first row.
            if (deviceType == BluetoothDeviceType.Fly6GEN3) {
                int value = 0;
                switch (settingsData.getBeep_interval()) {
                    case 1:
                        value = 3;
                        break;
                    case 2:
                        value = 5;
                        break;
                    case 3:
                        value = 10;
                        break;
                }
                setUpBeepInterval(value);
            } else {
                // Other devices report the interval number itself.
                setUpBeepInterval(settingsData.getBeep_interval());
            }
            setUpSoundVolume(settingsData.getSound_volume());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each resume, so the info buttons follow a tooltip setting changed on
        // another screen.
        boolean isTooltipON = new SharedPrefUtility(this).isTooltipON();
        findViewById(R.id.setting_sound_beep_info).setVisibility(isTooltipON ? View.VISIBLE : View.GONE);
        findViewById(R.id.setting_sound_volume_info).setVisibility(isTooltipON ? View.VISIBLE : View.GONE);
    }

    private void initialize() {
        initToolbar(false, getString(R.string.sound_setting), R.drawable.ico_back);

        // Tooltip view
        mBinding.soundBlurImg.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.blur_sound_temp, null));
        mBinding.soundBlurImg.setVisibility(View.GONE);
        mBinding.soundTooltipBlurView.setVisibility(View.GONE);

        // Each label's full text is kept as the option, and getRecordingInterval later parses the
        // number out of it.
        String[] beepOptions = getResources().getStringArray(R.array.rec_interval_options);
        for (String beepOption : beepOptions) {
            SettingOption option = new SettingOption();
            option.setIsSelected(false);
            option.setIsEnabled(true);
            option.setOption(beepOption);
            mBeepList.add(option);
        }
        String[] volumeOptions = getResources().getStringArray(R.array.sound_options);
        // Only the length of the array is used, because the rows are labelled with index numbers
        // rather than the array text.
        if (deviceType == BluetoothDeviceType.Fly12CE || deviceType == BluetoothDeviceType.Fly6CE || deviceType == BluetoothDeviceType.Fly6GEN3) {
            volumeOptions = getResources().getStringArray(R.array.sound_options_ce);
        }
        for (int i = 0; i < volumeOptions.length; i++) {
            String value = String.valueOf(i);
            // Fly12 volume levels start at 1, so three entries give 1, 2, 3 instead of 0, 1, 2.
            if (deviceType == BluetoothDeviceType.Fly12) {
                value = String.valueOf(i + 1);
            }
            SettingOption option = new SettingOption();
            option.setIsSelected(false);
            option.setIsEnabled(true);
            option.setOption(value);
            mVolumeList.add(option);
        }

        mBeepAdapter = new SettingOptionAdapter(this, mBeepList);
        for (int i = 0; i < mBeepAdapter.getCount(); i++) {
            View v = mBeepAdapter.getView(i, null, null);
            // The tag is the row index that the click listeners read back to find the option.
            v.setTag(i);
            v.setOnClickListener(mBeepItemClick);
            mBinding.settingSoundBeepListLayout.addView(v);
        }

        mVolumeAdapter = new SettingOptionAdapter(this, mVolumeList);
        for (int i = 0; i < mVolumeAdapter.getCount(); i++) {
            View v = mVolumeAdapter.getView(i, null, null);
            v.setTag(i);
            v.setOnClickListener(mVolumeItemClick);
            mBinding.settingSoundVolumeListLayout.addView(v);
        }
    }

    public void onSettingSoundClick(View view) {
        // Alarm is the fallback tooltip for any view other than the two info buttons.
        TooltipUtils.Type type = TooltipUtils.Type.Alarm;
        int id = view.getId();
        if (id == R.id.setting_sound_beep_info) {
            type = TooltipUtils.Type.BeepInterval;
        } else if (id == R.id.setting_sound_volume_info) {
            type = TooltipUtils.Type.Volume;
        }
        mBinding.soundBlurImg.setVisibility(View.VISIBLE);
        mBinding.soundTooltipBlurView.setDisplay(TooltipUtils.getTooltip(this, type), this);
    }

    @Override
    public void onCloseClick() {
        mBinding.soundBlurImg.setVisibility(View.GONE);
    }

    private final View.OnClickListener mBeepItemClick = view -> {
        int position = (int) view.getTag();

        // value is the number parsed from the tapped label. intervals keeps that number for
        // highlighting and logging unless it is remapped below.
        int value = getRecordingInterval(mBeepList.get(position).getOption());
        int intervals = value;
        intervals = getRecordingInterval(mBeepList.get(position).getOption());
        if (deviceType == BluetoothDeviceType.Fly6CE || deviceType == BluetoothDeviceType.Fly6GEN3) {
            // These devices show the mapped interval but take the option index as the command value
            switch (position) {
                case 1:
                    intervals = 3;
                    break;
                case 2:
                    intervals = 5;
                    break;
                case 3:
                    intervals = 10;
                    break;
            }
            setUpBeepInterval(intervals);
            value = position;
        } else {
            setUpBeepInterval(value);
        }
        // The command goes out after the local highlight, and the device's answer arrives later
        // through onCommandResult.
        setBeepInterval(value);

        Timber.tag(TAG).d("intervals: %s", intervals);
    };

    private final View.OnClickListener mVolumeItemClick = view -> {
        int position = (int) view.getTag();
        // Volume labels are plain index strings, so the text parses straight to the level sent to
        // the device.
        int value = Integer.parseInt(mVolumeList.get(position).getOption().trim());
        setUpSoundVolume(value);
        setSoundLevel(value);
    };

    /**
     * Returns 0 for the off label, for unparsable text and on any exception, which is caught here.
     * Multi-word labels are read from their first two characters, so a label such as "10 sec"
     * gives 10 and "5 sec" gives 5 after trimming. Single-word labels are parsed whole.
     */
    private int getRecordingInterval(String option) {
        int value = 0;
        try {
            if (!option.equalsIgnoreCase(getString(R.string.rec_interval_off))) {
                if (option.trim().split(" ").length > 1) {
                    value = Integer.parseInt(option.substring(0, 2).trim());
                } else {
                    value = Integer.parseInt(option);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    private void setUpBeepInterval(final int value) {
        // Without settings from the device there is nothing to mark, so the list keeps no
        // selection.
        if (settingsData == null) return;

        String res = "";
        res = res.concat("" + value);
        // val is the number as text. It is compared with the trimmed first two characters of each
        // label, so 5 matches a label starting with "5 " and 10 matches one starting with "10".
        String val = "" + getRecordingInterval(res);
        for (int i = 0; i < mBeepList.size(); i++) {
            mBeepList.get(i).setIsSelected(false);
            if (mBeepList.get(i).getOption().substring(0, 2).trim().equalsIgnoreCase(val)) {
                mBeepList.get(i).setIsSelected(true);
            } else if (i == 0 && val.equalsIgnoreCase("0")) {
                mBeepList.get(i).setIsSelected(true);
            }
        }
        // The rows were added straight into the layout, so they are removed and rebuilt from the
        // adapter to show the new selection flags. runOnUiThread lets this method be called from a
        // thread other than the main one.
        runOnUiThread(() -> {
            mBeepAdapter.notifyDataSetChanged();
            mBinding.settingSoundBeepListLayout.removeAllViews();
            for (int i = 0; i < mBeepAdapter.getCount(); i++) {
                View v = mBeepAdapter.getView(i, null, null);
                v.setTag(i);
                v.setOnClickListener(mBeepItemClick);
                mBinding.settingSoundBeepListLayout.addView(v);
            }
        });
    }

    private void setUpSoundVolume(final int value) {
        if (settingsData == null) return;

        // Matching is exact on the label text, so on Fly12, whose labels start at 1, a volume of 0
        // selects no row.
        String val = "" + value;
        for (int i = 0; i < mVolumeList.size(); i++) {
            mVolumeList.get(i).setIsSelected(false);
            if (mVolumeList.get(i).getOption().equalsIgnoreCase(val))
                mVolumeList.get(i).setIsSelected(true);
        }
        runOnUiThread(() -> {
            mVolumeAdapter.notifyDataSetChanged();
            mBinding.settingSoundVolumeListLayout.removeAllViews();
            for (int i = 0; i < mVolumeAdapter.getCount(); i++) {
                View v = mVolumeAdapter.getView(i, null, null);
                v.setTag(i);
                v.setOnClickListener(mVolumeItemClick);
                mBinding.settingSoundVolumeListLayout.addView(v);
            }
        });
    }

    private void setBeepInterval(int value) {
        // Wi-Fi takes priority, as in onCreate. With neither link connected, nothing is sent.
        if (CameraCtrl.isConnected()) {
            wifiMain.setBeepInterval(value, this);
        } else if (bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.setBeepInterval(value, this);
        }
        // The toast appears right after the call, before any reply arrives and whether or not a
        // command was sent.
        Toast.makeText(this, getString(R.string.sound_setting_updated), Toast.LENGTH_SHORT).show();
    }

    private void setSoundLevel(int value) {
        if (CameraCtrl.isConnected()) {
            wifiMain.setSoundLevel(value, this);
        } else if (bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.setSoundLevel(value, this);
        }
        Toast.makeText(this, getString(R.string.sound_setting_updated), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCommandResult(CommandType commandType, String value) {
        switch (commandType) {
            case SET_BEEP_INTERVAL:
                // For Fly6GEN3, a confirmed beep change starts a chain: first an info sync, then,
                // on its INFO_SYNC result, a beep-interval read, both over Bluetooth only.
                if (deviceType == BluetoothDeviceType.Fly6GEN3) {
                    infoSync();
                }
                break;
            case INFO_SYNC:
                getBeepInterval();
                break;
            default:
                break;
        }
    }

    /**
     * Errors leave the screen as it is, and the local highlight is not rolled back.
     */
    @Override
    public void onCommandError(CommandType commandType) {

    }

    /**
     * A missing reply is likewise ignored.
     */
    @Override
    public void onCommandNoResponse(CommandType commandType) {

    }

    /**
     * Skipped when Bluetooth is down, which ends the chain started in onCommandResult.
     */
    private void getBeepInterval() {
        if (bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.getBeepInterval(this);
        }
    }

    private void infoSync() {
        if (bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.infoSync(this);
        }
    }
}
