/*
 * Shows and edits the video settings of the connected camera: video format, scene mode, segment
 * length, watermark and EIS. It takes the settings snapshot from the WiFi link if that is
 * connected, otherwise from Bluetooth, and builds one row of views per option from string arrays.
 * For Fly12 it requests the scene mode, whose result then requests the video format. For other
 * devices without a snapshot, results chain in order: watermark, then EIS, then segment length,
 * then video format. Taps and switch changes send set commands, and the option lists are redrawn
 * from each result in onCommandResult.
 */
package com.callelia.cycliqplus2.ui.settings;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.DataBindingUtil;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.model.SettingOption;
import com.callelia.cycliqplus2.data.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.databinding.ActivitySettingVideoBinding;
import com.callelia.cycliqplus2.fly12wifi.CameraCtrl;
import com.callelia.cycliqplus2.fly12wifi.WifiMain;
import com.callelia.cycliqplus2.ui.application.MainApplication;
import com.callelia.cycliqplus2.ui.bases.BaseActivity;
import com.callelia.cycliqplus2.ui.blur.TooltipView;
import com.callelia.cycliqplus2.ui.listeners.DialogListener;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.TooltipUtils;
import com.callelia.cycliqplus2.utils.TooltipUtils.Type;
import com.callelia.cycliqsdk.bluetooth.BluetoothMain;
import com.callelia.cycliqsdk.models.BluetoothDeviceModel;
import com.callelia.cycliqsdk.models.SettingsData;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;
import com.callelia.cycliqsdk.utilities.CommandListener;
import com.callelia.cycliqsdk.utilities.CommandType;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives camera command results as CommandListener, switch changes as OnCheckedChangeListener,
 * and tooltip close events as TooltipViewListener.
 */
public class SettingVideoActivity extends BaseActivity implements CommandListener, CompoundButton.OnCheckedChangeListener, TooltipView.TooltipViewListener {

    private final String TAG = SettingVideoActivity.class.getSimpleName();
    private ActivitySettingVideoBinding mBinding;
    private SettingOptionAdapter mVideoAdapter;
    private SettingOptionAdapter mSceneAdapter;
    private SettingOptionAdapter mVidLengthAdapter;

    /**
     * Each list backs one adapter; the setUp methods change its selection flags and then rebuild
     * the row views from it.
     */
    private final List<SettingOption> mVideoFormatList = new ArrayList<>();
    private final List<SettingOption> mSceneList = new ArrayList<>();
    private final List<SettingOption> mVidLengthList = new ArrayList<>();

    /**
     * True while switches are being set from camera values, so onCheckedChanged sends no command;
     * the EIS branch of onCheckedChanged clears it again.
     */
    private boolean init = false;
    /**
     * Set when turning EIS on needs the format reset to 0 first; the SET_VIDEO_FORMAT result then
     * sends the EIS command and GET/SET EIS results clear it.
     */
    private boolean fromEIS = false;
    private boolean forcedWatermark = false;
    private BluetoothMain bluetoothMain;
    private WifiMain wifiMain;
    /**
     * Result handlers read the new values from this object, not from the json argument of
     * onCommandResult; it stays null when neither link was connected in onCreate.
     */
    private SettingsData settingsData;
    private BluetoothDeviceType deviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_setting_video);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        SharedPrefUtility sharedPrefUtility = new SharedPrefUtility(this);
        // The shared-preferences JSON is read only when MainApplication holds no model; otherwise
        // the static model is used as is.
        String deviceModelJson = MainApplication.bluetoothDeviceModel != null ? null : sharedPrefUtility.getBluetoothDeviceModel();
        BluetoothDeviceModel bluetoothDeviceModel = MainApplication.bluetoothDeviceModel != null ? MainApplication.bluetoothDeviceModel : new Gson().fromJson(deviceModelJson, BluetoothDeviceModel.class);
        deviceType = bluetoothDeviceModel.getBluetoothDeviceType();

        bluetoothMain = BluetoothMain.getInstance(MainApplication.getAppContext(), deviceType);
        wifiMain = WifiMain.getInstance();
        // WiFi takes priority; with neither link connected settingsData stays null and every setUp
        // method returns early.
        if (CameraCtrl.isConnected()) {
            settingsData = wifiMain.getSettingsData();
        } else if (bluetoothMain.isBluetoothConnected()) {
            settingsData = bluetoothMain.getSettingsData();
        }

        initialize();

        // Fly12 shows a progress dialog that the GET_VIDEO_FORMAT result dismisses, after the
        // scene-mode request has led to a format request.
        if (deviceType == BluetoothDeviceType.Fly12) {
            DialogUtils.showProgressDialog(SettingVideoActivity.this, "Loading...", true);
            getSceneMode();
            mBinding.settingVideoWatermarkEisContainer.setVisibility(View.GONE);
            mBinding.settingVideoSceneContainer.setVisibility(View.VISIBLE);
            mBinding.settingVideoSegmentLengthContainer.setVisibility(View.GONE);
        } else {
            // On Fly6GEN3 the EIS rows stay hidden unless developer mode is on.
            if ((deviceType == BluetoothDeviceType.Fly6GEN3) && !sharedPrefUtility.isDevelopersModeOn()) {
                mBinding.eisContainerRelativeLayout.setVisibility(View.GONE);
                mBinding.settingVideoEisContainer.setVisibility(View.GONE);
            }
            mBinding.settingVideoWatermarkEisContainer.setVisibility(View.VISIBLE);
            mBinding.settingVideoSceneContainer.setVisibility(View.GONE);
            mBinding.settingVideoSegmentLengthContainer.setVisibility(View.VISIBLE);
            mBinding.settingsLogoTimestampContainer.setVisibility(View.VISIBLE);
            // Set before any switch is updated, so values coming from the camera are not sent back
            // to it as changes.
            init = true;
            // Without a snapshot, this starts the Bluetooth chain that ends with GET_VIDEO_FORMAT;
            // GET_EIS clears init along the way.
            if (settingsData == null) {
                getWatermark();
            } else {
                mBinding.watermarkSwitch.setChecked(settingsData.getWatermark());
                mBinding.eisSwitch.setChecked(settingsData.getEisMode());
                // Cleared after both switches hold the camera values, so later user toggles send
                // commands.
                init = false;
                setUpSegmentLength(settingsData.getLoopLength());
                setUpVideoFormat(settingsData.getVideo_format());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so the info buttons follow a tooltip setting changed in another
        // screen.
        boolean tooltipON = new SharedPrefUtility(this).isTooltipON();
        mBinding.settingVideoWatermarkInfo.setVisibility(tooltipON ? View.VISIBLE : View.GONE);
        mBinding.settingVideoEisInfo.setVisibility(tooltipON ? View.VISIBLE : View.GONE);
        mBinding.settingVideoResolutionInfo.setVisibility(tooltipON ? View.VISIBLE : View.GONE);
        mBinding.settingVideoSceneInfo.setVisibility(tooltipON ? View.VISIBLE : View.GONE);
        mBinding.settingVideoSegmentInfo.setVisibility(tooltipON ? View.VISIBLE : View.GONE);
    }

    private void initialize() {
        String title = getString(R.string.video_settings);
        initToolbar(false, title, R.drawable.ico_back);

        // The blur image stays hidden until an info button is tapped.
        mBinding.videoBlurImg.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.blur_sound_temp, null));
        mBinding.videoBlurImg.setVisibility(View.GONE);
        mBinding.videoTooltipBlurView.setVisibility(View.GONE);

        // The Fly12 array is the default, used for Fly12 and for any device type not matched
        // below.
        String[] videoOptionsArray = getResources().getStringArray(R.array.video_options_fly12);
        // HDR options are disabled while EIS is on (Fly12CE only)
        boolean disableHdr = false;
        if (deviceType == BluetoothDeviceType.Fly6CE) {
            videoOptionsArray = getResources().getStringArray(R.array.video_options_fly6ce);
        } else if (deviceType == BluetoothDeviceType.Fly6GEN3) {
            videoOptionsArray = getResources().getStringArray(R.array.video_options_fly6ce3);
        } else if (deviceType == BluetoothDeviceType.Fly12CE) {
            // HDR rows are disabled only when a snapshot exists with EIS on; a row counts as HDR
            // when its text contains "HDR".
            disableHdr = settingsData != null && settingsData.getEisMode();
            videoOptionsArray = getResources().getStringArray(R.array.video_options_fly12ce);
        }
        for (String s : videoOptionsArray) {
            SettingOption settingOption = new SettingOption();
            settingOption.setIsSelected(false);
            settingOption.setIsEnabled(true);
            if (disableHdr && s.contains("HDR")) {
                settingOption.setIsEnabled(false);
            }
            settingOption.setOption(s);
            mVideoFormatList.add(settingOption);

        }
        String[] sceneModeArray = getResources().getStringArray(R.array.scene_options);
        for (String sceneMode : sceneModeArray) {
            SettingOption settingOption = new SettingOption();
            settingOption.setIsSelected(false);
            settingOption.setIsEnabled(true);
            settingOption.setOption(sceneMode);
            mSceneList.add(settingOption);
        }
        String[] videoLengthArray = getResources().getStringArray(R.array.video_length_options_ce);
        for (String videoLength : videoLengthArray) {
            SettingOption settingOption = new SettingOption();
            settingOption.setIsSelected(false);
            settingOption.setIsEnabled(true);
            settingOption.setOption(videoLength);
            mVidLengthList.add(settingOption);
        }
        // The adapter only produces standalone row views; each view's tag holds its list position,
        // which the click listeners read.
        mVideoAdapter = new SettingOptionAdapter(this, mVideoFormatList);
        for (int i = 0; i < mVideoAdapter.getCount(); i++) {
            View view = mVideoAdapter.getView(i, null, null);
            view.setTag(i);
            view.setOnClickListener(mResolutionItemClick);
            mBinding.settingVideoListLayout.addView(view);
        }

        mSceneAdapter = new SettingOptionAdapter(this, mSceneList);
        for (int i = 0; i < mSceneAdapter.getCount(); i++) {
            View view = mSceneAdapter.getView(i, null, null);
            view.setTag(i);
            view.setOnClickListener(mSceneItemClick);
            mBinding.settingVideoSceneListLayout.addView(view);
        }
        mVidLengthAdapter = new SettingOptionAdapter(this, mVidLengthList);
        for (int i = 0; i < mVidLengthAdapter.getCount(); i++) {
            View view = mVidLengthAdapter.getView(i, null, null);
            view.setTag(i);
            view.setOnClickListener(mSegmentItemClick);
            mBinding.settingVideoSegmentListLayout.addView(view);
        }

        // Listeners are attached after the rows are built; values that onCreate sets later reach
        // them, and the init flag decides whether those changes are sent.
        mBinding.watermarkSwitch.setOnCheckedChangeListener(this);
        mBinding.eisSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCommandResult(CommandType commandType, String json) {
        switch (commandType) {
            case GET_VIDEO_FORMAT:
                DialogUtils.dismissProgressDialog();
                setUpVideoFormat(settingsData.getVideo_format());
                break;
            case SET_VIDEO_FORMAT:
                // For a format set made before enabling EIS, the format is now 0 and the EIS state
                // from the switch is sent.
                setUpVideoFormat(settingsData.getVideo_format());
                if (fromEIS) {
                    setEIS(mBinding.eisSwitch.isChecked(), true);
                }
                break;
            case GET_SCENE_MODE:
            // Scene get and set both end with a format request, so the format list is refreshed
            // after a scene change too.
            case SET_SCENE_MODE:
                setUpSceneMode();
                getVideoFormat();
                break;
            case GET_WATERMARK:
                // The Bluetooth snapshot is taken here when none was cached in onCreate.
                settingsData = settingsData == null ? bluetoothMain.getSettingsData() : settingsData;
                mBinding.watermarkSwitch.setChecked(settingsData.getWatermark());
                getEIS();
                break;
            case SET_WATERMARK_ON:
            case SET_WATERMARK_OFF:
                forcedWatermark = false;
                break;
            case GET_EIS:
                mBinding.eisSwitch.setChecked(settingsData.getEisMode());
                // From this result on, EIS and watermark toggles by the user send commands.
                init = false;
                getVideoSegmentLength();
                break;
            case SET_EIS_ON:
            case SET_EIS_OFF:
                fromEIS = false;
                // Fly6CE stays on screen and re-enables the watermark row; other devices return
                // RESULT_OK and close the screen after an EIS change.
                if (deviceType == BluetoothDeviceType.Fly6CE) {
                    mBinding.settingVideoWatermarkContainer.setEnabled(true);
                    mBinding.watermarkText.setTextColor(Color.WHITE);
                } else {
                    setResult(RESULT_OK, new Intent());
                    onBackPressed();
                }
                break;
            case GET_SEGMENT_LENGTH:
                setUpSegmentLength(settingsData.getLoopLength());
                getVideoFormat();
                break;
            case SET_SEGMENT_LENGTH:
                setUpSegmentLength(settingsData.getLoopLength());
                break;
        }
    }

    @Override
    public void onCommandError(CommandType commandType) {
    }

    @Override
    public void onCommandNoResponse(CommandType commandType) {
    }

    /**
     * Sends the tapped format and marks it selected at once, before the camera confirms.
     */
    private final View.OnClickListener mResolutionItemClick = view -> {
        boolean isChecked = true;
        int position = (int) view.getTag();
        if (deviceType == BluetoothDeviceType.Fly12CE) {
            settingsData = settingsData == null ? bluetoothMain.getSettingsData() : settingsData;
            // HDR (index 3) can't be selected while EIS is on
            isChecked = isChecked && (settingsData == null || !settingsData.getEisMode() || (position != 3));
        }
        if (isChecked) {
            setVideoFormat(position);
            setUpVideoFormat(position);
        } else {
            Toast.makeText(SettingVideoActivity.this, getString(R.string.cant_select_hdr), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Maps the tapped info button to a tooltip type; the scene button shows the Bitrate tooltip,
     * and unmatched ids fall back to Alarm.
     */
    public void onSettingVideoClick(View view) {
        Type elementType = Type.Alarm;
        int viewId = view.getId();
        if (viewId == R.id.setting_video_eis_info) {
            elementType = Type.Eis;
        } else if (viewId == R.id.setting_video_resolution_info) {
            elementType = Type.Resolution;
        } else if (viewId == R.id.setting_video_scene_info) {
            elementType = Type.Bitrate;
        } else if (viewId == R.id.setting_video_segment_info) {
            elementType = Type.SegmentLength;
        } else if (viewId == R.id.setting_video_watermark_info) {
            elementType = Type.Timestamp;
        }
        mBinding.videoBlurImg.setVisibility(View.VISIBLE);
        mBinding.videoTooltipBlurView.setDisplay(TooltipUtils.getTooltip(this, elementType), this);
    }

    @Override
    public void onCloseClick() {
        mBinding.videoBlurImg.setVisibility(View.GONE);
    }

    private final View.OnClickListener mSceneItemClick = v -> {
        int pos = (int) v.getTag();
        setSceneMode(pos);
    };

    private final View.OnClickListener mSegmentItemClick = v -> {
        int pos = (int) v.getTag();
        // The first word of the option text is parsed as minutes, e.g. "10 minutes" gives 10; a
        // non-numeric first word throws.
        int videoSegmentLength = Integer.parseInt(mVidLengthList.get(pos).getOption().split(" ")[0]);
        // Fly6 devices take the option index instead of minutes
        if (deviceType == BluetoothDeviceType.Fly6CE || deviceType == BluetoothDeviceType.Fly6GEN3) {
            videoSegmentLength = pos;
        }
        setVideoSegmentLength(videoSegmentLength);
        setUpSegmentLength(videoSegmentLength);
    };

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            // Fly6CE sends the EIS change at once; other devices first ask for confirmation.
            case R.id.eis_switch: {
                if (!init) {
                    String title = getString(R.string.eis_setting_title);
                    String message = getString(R.string.eis_setting_msg);
                    if (deviceType == BluetoothDeviceType.Fly6CE) {
                        setEIS(mBinding.eisSwitch.isChecked(), false);
                    } else {
                        DialogUtils.showDialog(this,
                                title,
                                message,
                                getString(R.string.ok),
                                getString(R.string.cancel),
                                null,
                                new DialogListener() {
                                    @Override
                                    public void onPositiveButtonClicked() {
                                        // Turning EIS on while the format is 3 first sets format
                                        // 0; the SET_VIDEO_FORMAT result then sends EIS because
                                        // fromEIS is set.
                                        if (mBinding.eisSwitch.isChecked() && (settingsData.getVideo_format() == 3)) {
                                            fromEIS = true;
                                            setVideoFormat(0);
                                        } else {
                                            setEIS(mBinding.eisSwitch.isChecked(), false);
                                        }
                                    }

                                    @Override
                                    public void onNegativeButtonClicked() {
                                        // The switch is reverted with init set, so the revert
                                        // sends no command; that callback then clears init.
                                        init = true;
                                        mBinding.eisSwitch.setChecked(!isChecked);
                                    }
                                });
                    }
                } else {
                    init = false;
                }
                break;
            }
            case R.id.watermark_switch: {
                // Watermark changes are sent only outside init, i.e. when the user toggles the
                // switch.
                if (!init) {
                    setWatermark(mBinding.watermarkSwitch.isChecked());
                }
                break;
            }
        }
    }

    /**
     * Format and scene commands go over WiFi when connected, otherwise over Bluetooth; nothing is
     * sent when neither is connected.
     */
    private void getVideoFormat() {
        if (CameraCtrl.isConnected()) {
            wifiMain.getVideoFormat(this, this);
        } else if (bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.getVideoFormat(this);
        }
    }

    private void setVideoFormat(int value) {
        if (CameraCtrl.isConnected()) {
            wifiMain.setVideoFormat(this, value, this);
        } else if (bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.setVideoFormat(value, this);
        }
    }

    private void getSceneMode() {
        if (CameraCtrl.isConnected()) {
            wifiMain.getSceneMode(this);
        } else if (bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.getSceneMode(this);
        }
    }

    private void setSceneMode(int scenarioIndex) {
        if (CameraCtrl.isConnected()) {
            wifiMain.setSceneMode(scenarioIndex, this);
        } else if (bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.setSceneMode(scenarioIndex, this);
        }
    }

    /**
     * Watermark, EIS and segment-length commands go only over Bluetooth; without it nothing is
     * sent and no result arrives to continue a chain.
     */
    private void getWatermark() {
        if (bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.getWatermark(this);
        }
    }

    private void setWatermark(boolean turnOn) {
        if (bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.setWatermark(turnOn, this);
        }
    }

    private void getEIS() {
        if (bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.getEIS(this);
        }
    }

    /**
     * Only turnOn reaches the command; the call is skipped without a Bluetooth connection.
     */
    private void setEIS(boolean turnOn, boolean force) {
        if (bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.setEIS(turnOn, this);
        }
    }

    private void getVideoSegmentLength() {
        if (bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.getVideoSegmentLength(this);
        }
    }

    private void setVideoSegmentLength(int length) {
        if (bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.setVideoSegmentLength(length, this);
        }
    }

    /**
     * Returns without changes when there is no snapshot or no Bluetooth instance.
     */
    private void setUpVideoFormat(int videoFmt) {
        if (settingsDataIsNull()) {
            return;
        }
        if (deviceType == BluetoothDeviceType.Fly12CE) {
            // On Fly12CE a format above 2 turns EIS off if it is on and greys out the EIS row;
            // formats 0 to 2 enable it again.
            if (videoFmt > 2) {
                if (settingsData.getEisMode()) {
                    setEIS(false, true);
                }
                mBinding.settingVideoEisContainer.setEnabled(false);
                mBinding.eisText.setTextColor(ContextCompat.getColor(this, R.color.settings_disabled_text));
            } else {
                mBinding.settingVideoEisContainer.setEnabled(true);
                mBinding.eisText.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            }
        } else if ((deviceType == BluetoothDeviceType.Fly6CE) || (deviceType == BluetoothDeviceType.Fly6GEN3)) {
            // Fly6 devices are pushed back to format 0 for anything above 2; e.g. 4 sends format
            // 0, and the SET_VIDEO_FORMAT result redraws with the value in settingsData.
            if (videoFmt > 2) {
                setVideoFormat(0);
                return;
            }
        }
        // Exactly one row is selected when videoFmt is a valid position; otherwise none is.
        for (int i = 0; i < mVideoFormatList.size(); i++) {
            mVideoFormatList.get(i).setIsSelected(false);
            if (i == videoFmt) {
                mVideoFormatList.get(i).setIsSelected(true);
            }
        }
        // Results may call this from a command callback, so the redraw is posted to the UI thread.
        runOnUiThread(() -> {
            mVideoAdapter.notifyDataSetChanged();
            // The rows are standalone views, so they are removed and rebuilt, and each gets its
            // tag and click listener again.
            mBinding.settingVideoListLayout.removeAllViews();
            for (int i = 0; i < mVideoAdapter.getCount(); i++) {
                View view = mVideoAdapter.getView(i, null, null);
                view.setTag(i);
                view.setOnClickListener(mResolutionItemClick);
                mBinding.settingVideoListLayout.addView(view);
            }
        });
    }

    private void setUpSceneMode() {
        if (settingsDataIsNull()) {
            return;
        }
        for (int i = 0; i < mSceneList.size(); i++) {
            mSceneList.get(i).setIsSelected(false);
            // The snapshot's scene mode is used directly as a row position.
            if (i == settingsData.getScene_mode()) {
                mSceneList.get(i).setIsSelected(true);
            }
        }
        runOnUiThread(() -> {
            mSceneAdapter.notifyDataSetChanged();
            mBinding.settingVideoSceneListLayout.removeAllViews();
            for (int i = 0; i < mSceneAdapter.getCount(); i++) {
                View view = mSceneAdapter.getView(i, null, null);
                view.setTag(i);
                view.setOnClickListener(mSceneItemClick);
                mBinding.settingVideoSceneListLayout.addView(view);
            }
        });
    }

    private void setUpSegmentLength(int segLen) {
        if (settingsDataIsNull()) {
            return;
        }
        // Fly6 devices report the segment length as an index
        if (deviceType == BluetoothDeviceType.Fly6CE || deviceType == BluetoothDeviceType.Fly6GEN3) {
            if (segLen == 0) {
                segLen = 5;
            } else if (segLen == 1) {
                segLen = 10;
            } else if (segLen == 2) {
                segLen = 15;
            }
        }
        // Selection matches on text, so the array entries must read "<number> <R.string.minutes>";
        // e.g. 10 gives "10 minutes". With no matching entry, no row is selected.
        String sessionTime = segLen + " " + getString(R.string.minutes);
        for (int i = 0; i < mVidLengthList.size(); i++) {
            mVidLengthList.get(i).setIsSelected(false);
            if (mVidLengthList.get(i).getOption().equals(sessionTime)) {
                mVidLengthList.get(i).setIsSelected(true);
            }
        }
        runOnUiThread(() -> {
            mVidLengthAdapter.notifyDataSetChanged();
            mBinding.settingVideoSegmentListLayout.removeAllViews();
            for (int i = 0; i < mVidLengthAdapter.getCount(); i++) {
                View view = mVidLengthAdapter.getView(i, null, null);
                view.setTag(i);
                view.setOnClickListener(mSegmentItemClick);
                mBinding.settingVideoSegmentListLayout.addView(view);
            }
        });
    }

    /**
     * True when either the Bluetooth instance or the settings snapshot is null; the setUp methods
     * then do nothing.
     */
    private boolean settingsDataIsNull() {
        boolean toBeReturned = false;
        if (bluetoothMain == null) {
            toBeReturned = true;
        }
        if (toBeReturned) {
            return true;
        }
        if (settingsData == null) {
            toBeReturned = true;
        }
        return toBeReturned;
    }
}
