/*
 * Shows the camera's video settings and sends the user's changes to the connected camera. Scene
 * mode and video format go over Wi-Fi when CameraCtrl reports a connection, otherwise over
 * Bluetooth; watermark, EIS and segment length go over Bluetooth only. onCreate takes settingsData
 * from the live link and builds three option lists in initialize. Without cached data it runs a
 * request chain through onCommandResult: GET_WATERMARK, then GET_EIS, then GET_SEGMENT_LENGTH, one
 * progress dialog for all. Each set call shows a progress dialog that its result case dismisses,
 * and results redraw the affected list from settingsData. The init, fromEIS and forcedWatermark
 * flags tell the listeners whether the code itself caused a change.
 */
package com.callelia.cycliqplus2.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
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
import com.callelia.cycliqplus2.models.SettingOption;
import com.callelia.cycliqplus2.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.utils.DialogUtils;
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

import jp.wasabeef.blurry.Blurry;

// Activity for setting video related options: Resolution, Scene Mode, Video Segment Length, EIS, and Watermark
public class SettingVideoActivity extends BaseActivity implements CommandListener, CompoundButton.OnCheckedChangeListener, TooltipView.TooltipViewListener {

    /**
     * Singleton for the Bluetooth link; watermark, EIS and segment-length commands use only this
     * link.
     */
    private BluetoothMain bluetoothMain;
    private WifiMain wifiMain;
    /**
     * Chooses which containers are visible, which video option array is loaded, and the
     * Fly6CE-specific index and firmware handling.
     */
    private BluetoothDeviceType deviceType;
    private TooltipView mTooltipView;
    private Switch mWatermarkSwitch, mEISSwitch;
    private ImageView mBlurBgImg;
    private LinearLayout mWatermarkEISContainer, mSceneModeContainer, mVidLengthContainer;
    private LinearLayout mVideoListLayout, mSceneListLayout, mVidLengthListLayout, mWatermarkLayout;
    private TextView mWatermarkText;

    /**
     * The adapters only build row views; the lists hold the model, and the setUp methods flip
     * isSelected on the lists and then rebuild the rows.
     */
    private SettingOptionAdapter mVideoAdapter, mSceneAdapter, mVidLengthAdapter;
    private List<SettingOption> mVideoFormatList = new ArrayList<>();
    private List<SettingOption> mSceneList = new ArrayList<>();
    private List<SettingOption> mVidLengthList = new ArrayList<>();

    /**
     * init makes onCheckedChanged ignore switch changes made by code; fromEIS tells the
     * SET_VIDEO_FORMAT result to go on and send EIS; forcedWatermark stops setWatermark from
     * opening a second dialog during the automatic watermark-off.
     */
    private boolean init = false, fromEIS = false, forcedWatermark = false;
    /**
     * The onCommandResult cases read values from this object, not from the valueInString argument,
     * so it must be the instance the link returned.
     */
    private SettingsData settingsData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_video);

        // Keeps the display awake while this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        SharedPrefUtility mSharedPrefUtility = new SharedPrefUtility(SettingVideoActivity.this);
        // Falls back to the device model stored as JSON in shared preferences when the application
        // field is null.
        BluetoothDeviceModel bluetoothDeviceModel = MainApplication.bluetoothDeviceModel != null ? MainApplication.bluetoothDeviceModel : new Gson().fromJson(mSharedPrefUtility.getBluetoothDeviceModel(), BluetoothDeviceModel.class);
        deviceType = bluetoothDeviceModel.getBluetoothDeviceType();
        bluetoothMain = BluetoothMain.getInstance(MainApplication.getAppContext(), deviceType);
        wifiMain = WifiMain.getInstance();

        // Wi-Fi takes priority over Bluetooth; if neither is connected, settingsData stays null
        // and every setUp method returns early.
        if (CameraCtrl.isConnected())
            settingsData = wifiMain.getSettingsData();
        else if (bluetoothMain.isBluetoothConnected())
            settingsData = bluetoothMain.getSettingsData();

        // Order matters: initialize reads settingsData to disable rows containing HDR for Fly12CE,
        // and it fills the lists and adapters that setUpVideoFormat updates.
        initialize();
        setUpVideoFormat();

        // Fly 12 does not have Watermark and EIS option so just hide the container if Fly 12 is connected
        if (deviceType == BluetoothDeviceType.Fly12) {
            // The progress dialog is dismissed by the GET_SCENE_MODE result that getSceneMode
            // triggers.
            DialogUtils.showProgressDialog(SettingVideoActivity.this, getString(R.string.loading_settings), true);
            getSceneMode();
            mWatermarkEISContainer.setVisibility(View.GONE);
            mSceneModeContainer.setVisibility(View.VISIBLE);
            mVidLengthContainer.setVisibility(View.GONE);
        }
        else {
            mWatermarkEISContainer.setVisibility(View.VISIBLE);
            mSceneModeContainer.setVisibility(View.GONE);
            mVidLengthContainer.setVisibility(View.VISIBLE);
            // Set before the switches are changed so the listeners do not send the loaded values
            // back to the camera. When getWatermark runs, init stays true until the GET_EIS result
            // clears it.
            init = true;
            // If settingsData not exist yet get the watermark settings
            if (settingsData == null)
                getWatermark();
            else {
                mWatermarkSwitch.setChecked(settingsData.getWatermark());
                // If this call changes the EIS switch, the listener's else branch consumes init
                // and resets it to false, so it is set again below before the watermark switch is
                // changed.
                mEISSwitch.setChecked(settingsData.getEisMode());

                // If it's Fly 6 CE, Latest Firmware version does not need to disabled Watermark option when Video Stabalisation is ON
                if (settingsData.getEisMode() && deviceType == BluetoothDeviceType.Fly6CE && !getIntent().getBooleanExtra("isFly6ceLatestFW", false)) {
                    init = true;
                    mWatermarkSwitch.setChecked(false);
                    // The row stays disabled until a SET_EIS result with EIS off re-enables it and
                    // restores white text.
                    mWatermarkLayout.setEnabled(false);
                    mWatermarkText.setTextColor(getResources().getColor(R.color.settings_disabled_text));
                }
                init = false;

                // With cached data the segment list is drawn here; otherwise the
                // GET_SEGMENT_LENGTH result draws it.
                setUpSegmentLength();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPrefUtility sharedPrefUtility = new SharedPrefUtility(SettingVideoActivity.this);
        // Read on every resume, so a tooltip preference changed elsewhere takes effect when the
        // user returns. All five info icons follow the same flag.
        int isFirstTime = sharedPrefUtility.isTooltipON() ? View.VISIBLE : View.GONE;
        findViewById(R.id.setting_video_watermark_info).setVisibility(isFirstTime);
        findViewById(R.id.setting_video_eis_info).setVisibility(isFirstTime);
        findViewById(R.id.setting_video_resolution_info).setVisibility(isFirstTime);
        findViewById(R.id.setting_video_scene_info).setVisibility(isFirstTime);
        findViewById(R.id.setting_video_segment_info).setVisibility(isFirstTime);
    }

    // Initialisation
    private void initialize() {
        initToolbar(false, getString(R.string.video_settings), R.drawable.ico_back);
        mBlurBgImg = findViewById(R.id.setting_video_blur_img);
        // The blur image gets a placeholder drawable and stays hidden until a tooltip is opened.
        mBlurBgImg.setImageDrawable(getResources().getDrawable(R.drawable.blur_sound_temp));
        mBlurBgImg.setVisibility(View.GONE);

        mTooltipView = findViewById(R.id.setting_video_tooltip_blurView);
        mTooltipView.setVisibility(View.GONE);

        mWatermarkLayout = findViewById(R.id.setting_video_watermark_container);
        mWatermarkText = findViewById(R.id.watermark_text);
        mWatermarkEISContainer = findViewById(R.id.setting_video_watermark_eis_container);
        mSceneModeContainer = findViewById(R.id.setting_video_scene_container);
        mVidLengthContainer = findViewById(R.id.setting_video_segment_length_container);

        mVideoListLayout = findViewById(R.id.setting_video_list_layout);
        mSceneListLayout = findViewById(R.id.setting_video_scene_list_layout);
        mVidLengthListLayout = findViewById(R.id.setting_video_segment_list_layout);

        mWatermarkSwitch = findViewById(R.id.watermark_switch);
        mEISSwitch = findViewById(R.id.eis_switch);

        boolean isEISOn = false;
        // Set all available options to Video Format, Scene Mode, and Video Segment Length
        String[] options = getResources().getStringArray(R.array.video_options_fly12);
        if (deviceType == BluetoothDeviceType.Fly6CE)
            options = getResources().getStringArray(R.array.video_options_fly6ce);
        else if (deviceType == BluetoothDeviceType.Fly12CE) {
            // Depends on settingsData being assigned before initialize runs; when it is null, no
            // row is disabled.
            isEISOn = settingsData != null && settingsData.getEisMode();
            options = getResources().getStringArray(R.array.video_options_fly12ce);
        }

        for (String optionString : options) {
            SettingOption option = new SettingOption();
            option.setIsSelected(false);
            option.setIsEnabled(true);

            // If Fly 12CE's EIS On, HDR option is disabled
            if (isEISOn && optionString.contains("HDR"))
                option.setIsEnabled(false);

            option.setOption(optionString);
            mVideoFormatList.add(option);
        }

        options = getResources().getStringArray(R.array.scene_options);
        for (String optionString : options) {
            SettingOption option = new SettingOption();
            option.setIsSelected(false);
            option.setIsEnabled(true);
            option.setOption(optionString);
            mSceneList.add(option);
        }

        // Every device uses the same array. Selection in setUpSegmentLength and parsing in
        // mSegmentItemClick both expect each entry to be a number, a space, then the minutes
        // string.
        options = getResources().getStringArray(R.array.video_length_options_ce);
        for (String optionString : options) {
            SettingOption option = new SettingOption();
            option.setIsSelected(false);
            option.setIsEnabled(true);
            option.setOption(optionString);
            mVidLengthList.add(option);
        }

        // Rows come from calling getView directly and are added to a plain LinearLayout. The tag
        // stores the row index, which the click listeners read back as the value to send.
        mVideoAdapter = new SettingOptionAdapter(this, mVideoFormatList);
        for (int i = 0; i < mVideoAdapter.getCount(); i++) {
            View childView = mVideoAdapter.getView(i, null, null);
            childView.setTag(i);
            childView.setOnClickListener(mResolutionItemClick);
            mVideoListLayout.addView(childView);
        }

        mSceneAdapter = new SettingOptionAdapter(this, mSceneList);
        for (int i = 0; i < mSceneAdapter.getCount(); i++) {
            View childView = mSceneAdapter.getView(i, null, null);
            childView.setTag(i);
            childView.setOnClickListener(mSceneItemClick);
            mSceneListLayout.addView(childView);
        }

        mVidLengthAdapter = new SettingOptionAdapter(this, mVidLengthList);
        for (int i = 0; i < mVidLengthAdapter.getCount(); i++) {
            View childView = mVidLengthAdapter.getView(i, null, null);
            childView.setTag(i);
            childView.setOnClickListener(mSegmentItemClick);
            mVidLengthListLayout.addView(childView);
        }

        // Attached after the lists are built and before onCreate sets the switch states, which is
        // why init must guard those first setChecked calls.
        mWatermarkSwitch.setOnCheckedChangeListener(this);
        mEISSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCommandResult(CommandType command, String valueInString) {
        // SET_VIDEO_FORMAT, SET_SCENE_MODE and SET_SEGMENT_LENGTH redraw their lists and dismiss
        // the dialog. GET_WATERMARK and GET_EIS drive the loading chain. SET_EIS may also change
        // the watermark row or close the screen.
        switch (command) {
            case SET_VIDEO_FORMAT:
                // setUpVideoFormat may itself send setVideoFormat(0) when the stored format is not
                // allowed, which produces another SET_VIDEO_FORMAT result.
                setUpVideoFormat();
                // Check if this video format changes is triggered by EIS then proceed with setting EIS on or off
                if (fromEIS)
                    setEIS(mEISSwitch.isChecked(), true);
                else
                    DialogUtils.dismissProgressDialog();
                break;
            case GET_SCENE_MODE:
            case SET_SCENE_MODE:
                setUpSceneMode();
                DialogUtils.dismissProgressDialog();
                break;
            case GET_WATERMARK:
                // First step of the loading chain; fills settingsData from Bluetooth if it is
                // still null. init is still true here, so setting the switch sends nothing.
                settingsData = settingsData == null ? bluetoothMain.getSettingsData() : settingsData;
                mWatermarkSwitch.setChecked(settingsData.getWatermark());
                // Chain continues: the GET_EIS result then requests the segment length.
                getEIS();
                break;
            case SET_WATERMARK_ON:
            case SET_WATERMARK_OFF:
                // Clears the flag set by the SET_EIS case once the automatic watermark-off has
                // been acknowledged.
                forcedWatermark = false;
                DialogUtils.dismissProgressDialog();
                break;
            case GET_EIS:
                mEISSwitch.setChecked(settingsData.getEisMode());
                // Ends the suppression window opened in onCreate. Later switch changes by the user
                // now send commands.
                init = false;
                // If it's Fly 6 CE, Latest Firmware version does not need to disabled Watermark option when Video Stabalisation is ON
                if (settingsData.getEisMode() && deviceType == BluetoothDeviceType.Fly6CE && !getIntent().getBooleanExtra("isFly6ceLatestFW", false)) {
                    // Unchecking is wrapped in init so the camera is not told to turn the
                    // watermark off; this differs from the SET_EIS case, which wants that command
                    // sent.
                    init = true;
                    mWatermarkSwitch.setChecked(false);
                    init = false;
                    mWatermarkLayout.setEnabled(false);
                    mWatermarkText.setTextColor(getResources().getColor(R.color.settings_disabled_text));
                }
                // Last step of the chain; the GET_SEGMENT_LENGTH result dismisses the dialog
                // opened by getWatermark.
                getVideoSegmentLength();
                break;
            case SET_EIS_ON:
            case SET_EIS_OFF:
                fromEIS = false;
                DialogUtils.dismissProgressDialog();
                // If it's Fly 6 CE, Latest Firmware version does not need to disabled Watermark option when Video Stabalisation is ON
                if (deviceType == BluetoothDeviceType.Fly6CE) {
                    // Fly6CE stays on this screen and only updates the watermark row to match the
                    // new EIS state.
                    if (settingsData.getEisMode()) {
                        if (!getIntent().getBooleanExtra("isFly6ceLatestFW", false)) {
                            // init is false here, so unchecking a checked watermark switch runs
                            // the listener. The listener calls setWatermark(false), and
                            // forcedWatermark keeps it from opening another progress dialog.
                            forcedWatermark = true;
                            mWatermarkSwitch.setChecked(false);
                            mWatermarkLayout.setEnabled(false);
                            mWatermarkText.setTextColor(getResources().getColor(R.color.settings_disabled_text));
                        }
                    } else {
                        mWatermarkLayout.setEnabled(true);
                        mWatermarkText.setTextColor(Color.WHITE);
                    }
                }
                else {
                    // For other devices, return a result and close this screen after setting EIS
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    onBackPressed();
                }
                break;
            // Reached at the end of the loading chain; draws the segment list and closes the
            // chain's progress dialog.
            case GET_SEGMENT_LENGTH:
                setUpSegmentLength();
                DialogUtils.dismissProgressDialog();
                break;
            case SET_SEGMENT_LENGTH:
                setUpSegmentLength();
                DialogUtils.dismissProgressDialog();
                break;
        }
    }

    @Override
    public void onCommandNoResponse(CommandType command) {

    }

    @Override
    public void onCommandError(CommandType command) {

    }

    // Displays tooltip when Tooltip Info Icons are clicked
    public void onSettingVideoClick(View view) {
        // Alarm stays the type for any view id not listed below.
        TooltipUtils.Type type = TooltipUtils.Type.Alarm;
        switch (view.getId()) {
            case R.id.setting_video_eis_info:
                type = TooltipUtils.Type.Eis;
                break;
            case R.id.setting_video_watermark_info:
                type = TooltipUtils.Type.Timestamp;
                break;
            case R.id.setting_video_resolution_info:
                type = TooltipUtils.Type.Resolution;
                break;
            case R.id.setting_video_scene_info:
                // The scene info icon opens the Bitrate tooltip.
                type = TooltipUtils.Type.Bitrate;
                break;
            case R.id.setting_video_segment_info:
                type = TooltipUtils.Type.SegmentLength;
                break;
        }

        // The root layout is captured and blurred asynchronously into mBlurBgImg, behind the
        // tooltip. Passing this activity as the listener lets onCloseClick hide the blur.
        Blurry.with(SettingVideoActivity.this).radius(25).sampling(5).async().capture(findViewById(R.id.setting_video_layout)).into(mBlurBgImg);
        mBlurBgImg.setVisibility(View.VISIBLE);
        mTooltipView.setDisplay(TooltipUtils.getTooltip(SettingVideoActivity.this, type), SettingVideoActivity.this);
    }

    // When close button is clicked in Tooltip View, hide the blur image
    @Override
    public void onCloseClick() {
        mBlurBgImg.setVisibility(View.GONE);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.watermark_switch:
                // When init is true the change came from code and is ignored; this branch does not
                // reset init.
                if (!init) {
                    // If it's Fly 6 CE, Latest Firmware version can enable Watermark when Video Stabalisation is ON
                    if (deviceType == BluetoothDeviceType.Fly6CE && !getIntent().getBooleanExtra("isFly6ceLatestFW", false) && settingsData.getEisMode() && mWatermarkSwitch.isChecked()) {
                        mWatermarkSwitch.setChecked(false);
                        Toast.makeText(this, getString(R.string.watermark_unavailable), Toast.LENGTH_LONG).show();
                    }
                    else
                        setWatermark(mWatermarkSwitch.isChecked());
                }
                break;
            case R.id.eis_switch:
                if (!init) {
                    // Captured so the dialog callbacks can restore the switch to the state it had
                    // before the tap.
                    final boolean toChecked = isChecked;
                    // Fly12CE uses its own title and message; every other type uses the Fly6CE
                    // strings.
                    String title = deviceType == BluetoothDeviceType.Fly12CE ? getString(R.string.eis_setting_title) : getString(R.string.eis_setting_fly6ce_title);
                    String msg = deviceType == BluetoothDeviceType.Fly12CE ? getString(R.string.eis_setting_msg) : getString(R.string.eis_setting_fly6ce_msg);

                    // If it's Fly 6 CE, Latest Firmware version does not need an Alert to confirm Enabling EIS
                    if (deviceType == BluetoothDeviceType.Fly6CE) {
                        // Turning EIS off on Fly6CE never asks for confirmation.
                        if (!mEISSwitch.isChecked())
                            setEIS(mEISSwitch.isChecked(), false);
                        else {
                            // Display Alert to confirm when EIS to be set ON
                            if (!getIntent().getBooleanExtra("isFly6ceLatestFW", false)) {
                                DialogUtils.showDialog(SettingVideoActivity.this, title, msg, getString(R.string.ok), getString(R.string.cancel), new DialogListener() {
                                    @Override
                                    public void onPositiveButtonClicked() {
                                        // Turning EIS on while format index 3 is stored first
                                        // sends format 0. fromEIS lets the SET_VIDEO_FORMAT result
                                        // then send the EIS command.
                                        if (mEISSwitch.isChecked() && settingsData.getVideo_format() == 3) {
                                            fromEIS = true;
                                            setVideoFormat(0);
                                        } else
                                            setEIS(mEISSwitch.isChecked(), false);
                                    }

                                    @Override
                                    public void onNegativeButtonClicked() {
                                        // Sets init before reverting, so the revert lands in the
                                        // else branch below. That branch clears init and sends
                                        // nothing.
                                        init = true;
                                        mEISSwitch.setChecked(!toChecked);
                                    }
                                });
                            } else
                                setEIS(mEISSwitch.isChecked(), false);
                        }
                    }
                    else {
                        // Display Alert to confirm whenever EIS ON/OFF for other devices
                        DialogUtils.showDialog(SettingVideoActivity.this, title, msg, getString(R.string.ok), getString(R.string.cancel), new DialogListener() {
                            @Override
                            public void onPositiveButtonClicked() {
                                // If EIS is turned ON while video format 3 is selected, switch to format 0 first, then set EIS
                                if (mEISSwitch.isChecked() && settingsData.getVideo_format() == 3) {
                                    fromEIS = true;
                                    setVideoFormat(0);
                                } else
                                    setEIS(mEISSwitch.isChecked(), false);
                            }

                            @Override
                            public void onNegativeButtonClicked() {
                                init = true;
                                mEISSwitch.setChecked(!toChecked);
                            }
                        });

                    }
                }
                else
                    init = false;

                break;
        }
    }

    // Listener when Video Format is selected
    // Check if chosen video format is allowed or not, if not display Toast, else set the Video format to the device
    private View.OnClickListener mResolutionItemClick = v -> {

        // The tag is the row index, and it is sent unchanged as the format value.
        int pos = (int) v.getTag();
        boolean canSelect = true;

        // If it's Fly 12 CE and EIS On, disable HDR option
        if (deviceType == BluetoothDeviceType.Fly12CE){
            // Fills settingsData from Bluetooth if it was never loaded, so the EIS check below has
            // data.
            settingsData = settingsData == null ? bluetoothMain.getSettingsData() : settingsData;
            // With EIS on, index 3 is refused and only a toast is shown; this matches the
            // auto-reset in setUpVideoFormat for formats above 2.
            if (settingsData != null && settingsData.getEisMode() && pos == 3)
                canSelect = false;
        }

        if (canSelect)
            setVideoFormat(pos);
        else
            Toast.makeText(SettingVideoActivity.this, getString(R.string.cant_select_hdr), Toast.LENGTH_LONG).show();
    };

    // Listener when Scene Mode is selected
    private View.OnClickListener mSceneItemClick = v -> {
        int pos = (int) v.getTag();
        setSceneMode(pos);
    };

    // Listener when Video Segment Length is selected
    private View.OnClickListener mSegmentItemClick = v -> {
        int pos = (int) v.getTag();
        // Takes the number before the first space; for example, an option reading "10 " followed
        // by the minutes string gives 10. Text without a leading integer makes parseInt throw
        // NumberFormatException.
        int length = Integer.parseInt(mVidLengthList.get(pos).getOption().split(" ")[0]);
        // If device is Fly 6 CE set the length to the position selected, as it's positioned to the same sequence as expected by the device
        if (deviceType == BluetoothDeviceType.Fly6CE)
            length = pos;

        setVideoSegmentLength(length);
    };

    // Get current Video Format
    private void getVideoFormat() {
        // Bluetooth only. The loading dialog opens before the connection is checked.
        DialogUtils.showProgressDialog(SettingVideoActivity.this, getString(R.string.loading_settings), true);
        if (bluetoothMain.isBluetoothConnected())
            bluetoothMain.getVideoFormat(this);
    }

    // Set Video Format
    private void setVideoFormat(int format) {
        DialogUtils.showProgressDialog(SettingVideoActivity.this, getString(R.string.saving_changes), true);
        // The Wi-Fi variant also takes this activity as its first argument; either link answers
        // through onCommandResult.
        if (CameraCtrl.isConnected())
            wifiMain.setVideoFormat(this, format, this);
        else if (bluetoothMain.isBluetoothConnected())
            bluetoothMain.setVideoFormat(format, this);
    }

    // Get current Scene Mode
    private void getSceneMode() {
        // Opens no dialog itself; onCreate opens one before calling it.
        if (CameraCtrl.isConnected())
            wifiMain.getSceneMode(this);
        else if (bluetoothMain.isBluetoothConnected())
            bluetoothMain.getSceneMode(this);
    }

    // Set Scene Mode
    private void setSceneMode(int scene) {
        DialogUtils.showProgressDialog(SettingVideoActivity.this, getString(R.string.saving_changes), true);

        if (CameraCtrl.isConnected())
            wifiMain.setSceneMode(scene, this);
        else if (bluetoothMain.isBluetoothConnected())
            bluetoothMain.setSceneMode(scene, this);
    }

    // Get current Watermark
    private void getWatermark() {
        DialogUtils.showProgressDialog(SettingVideoActivity.this, getString(R.string.loading_settings), true);
        if (bluetoothMain.isBluetoothConnected())
            bluetoothMain.getWatermark(this);
    }

    // Set Watermark
    private void setWatermark(boolean isOn) {
        // Skips the dialog during the automatic watermark-off started by the SET_EIS case, whose
        // own dialog has already been dismissed.
        if (!forcedWatermark)
            DialogUtils.showProgressDialog(SettingVideoActivity.this, getString(R.string.saving_changes), true);
        if (bluetoothMain.isBluetoothConnected())
            bluetoothMain.setWatermark(isOn, this);
    }

    // Get current EIS setting
    private void getEIS() {
        // No dialog here, because it runs inside the loading chain opened by getWatermark.
        if (bluetoothMain.isBluetoothConnected())
            bluetoothMain.getEIS(this);
    }

    // Set EIS
    private void setEIS(boolean isOn, boolean isAutoSetAfterVideoFormat) {
        // When EIS follows a format change, the dialog opened by setVideoFormat is still showing,
        // so none is opened.
        if (!isAutoSetAfterVideoFormat)
            DialogUtils.showProgressDialog(SettingVideoActivity.this, getString(R.string.saving_changes), true);
        if (bluetoothMain.isBluetoothConnected())
            bluetoothMain.setEIS(isOn, this);
    }

    // Get current Video Segment Length
    private void getVideoSegmentLength() {
        // Also part of the loading chain, so it relies on the dialog opened by getWatermark.
        if (bluetoothMain.isBluetoothConnected())
            bluetoothMain.getVideoSegmentLength(this);
    }

    // Set Video Segment Length
    private void setVideoSegmentLength(int length) {
        DialogUtils.showProgressDialog(SettingVideoActivity.this, getString(R.string.saving_changes), true);
        if (bluetoothMain.isBluetoothConnected())
            bluetoothMain.setVideoSegmentLength(length, this);
    }

    // Update the list Video Format to reflect the selected option
    private void setUpVideoFormat() {
        // Returns early when nothing was loaded; the list keeps its unselected initial state.
        if (settingsDataIsNull())
            return;

        int format = settingsData.getVideo_format();

        if (deviceType == BluetoothDeviceType.Fly12CE) {
            // If EIS is On and the format is above 2, reset it to format 0
            if (settingsData.getEisMode() && format > 2) {
                setVideoFormat(0);
                return;
            }
        }
        else if (deviceType == BluetoothDeviceType.Fly6CE) {
            // If the format is above 2, reset it to format 0
            if (format > 2) {
                setVideoFormat(0);
                return;
            }
        }

        // At most one row is marked; a format outside the list's range leaves every row
        // unselected.
        for (int i = 0; i < mVideoFormatList.size(); i++) {
            mVideoFormatList.get(i).setIsSelected(false);
            if (i == format)
                mVideoFormatList.get(i).setIsSelected(true);
        }

        // Rows are detached getView outputs, so notifyDataSetChanged alone does not refresh the
        // LinearLayout and every row is rebuilt. runOnUiThread lets this run from command
        // callbacks.
        runOnUiThread(() -> {
            mVideoAdapter.notifyDataSetChanged();
            mVideoListLayout.removeAllViews();
            for (int i = 0; i < mVideoAdapter.getCount(); i++) {
                View childView = mVideoAdapter.getView(i, null, null);
                childView.setTag(i);
                childView.setOnClickListener(mResolutionItemClick);

                mVideoListLayout.addView(childView);
            }
        });
    }

    // Update the list Scene Mode to reflect the selected option
    private void setUpSceneMode() {
        if (settingsDataIsNull())
            return;

        // The scene value is used directly as a row index into mSceneList.
        int scene = settingsData.getScene_mode();
        for (int i = 0; i < mSceneList.size(); i++) {
            mSceneList.get(i).setIsSelected(false);
            if (i == scene)
                mSceneList.get(i).setIsSelected(true);
        }

        runOnUiThread(() -> {
            mSceneAdapter.notifyDataSetChanged();
            mSceneListLayout.removeAllViews();
            for (int i = 0; i < mSceneAdapter.getCount(); i++) {
                View childView = mSceneAdapter.getView(i, null, null);
                childView.setTag(i);
                childView.setOnClickListener(mSceneItemClick);

                mSceneListLayout.addView(childView);
            }
        });
    }

    // Update the list Video Segment Length to reflect the selected option
    private void setUpSegmentLength() {
        if (settingsDataIsNull())
            return;

        // Other devices report minutes directly; Fly6CE reports an index that is mapped to minutes
        // below.
        int length = settingsData.getLoopLength();
        // Fly 6 CE reports the segment length as an index, map it to minutes
        if (deviceType == BluetoothDeviceType.Fly6CE) {
            // Any other Fly6CE value is used unchanged; for example, 3 would look for the text "3"
            // plus the minutes string.
            if (length == 0)
                length = 5;
            else if (length == 1)
                length = 10;
            else if (length == 2)
                length = 15;
        }

        // Builds the full option text so it can be compared exactly with the entries from the
        // string array; no row is marked if none matches.
        String selectedSegment = length + " " + (getString(R.string.minutes));

        for (int i = 0; i < mVidLengthList.size(); i++) {
            mVidLengthList.get(i).setIsSelected(false);
            if (mVidLengthList.get(i).getOption().equals(selectedSegment))
                mVidLengthList.get(i).setIsSelected(true);
        }

        runOnUiThread(() -> {
            mVidLengthAdapter.notifyDataSetChanged();
            mVidLengthListLayout.removeAllViews();
            for (int i = 0; i < mVidLengthAdapter.getCount(); i++) {
                View childView = mVidLengthAdapter.getView(i, null, null);
                childView.setTag(i);
                childView.setOnClickListener(mSegmentItemClick);

                mVidLengthListLayout.addView(childView);
            }
        });
    }

    // Checks if either bluetoothMain or settingsData is null
    private boolean settingsDataIsNull() {
        // Checks bluetoothMain as well, even on a Wi-Fi connection, so every setUp method depends
        // on the Bluetooth singleton having been created.
        return (bluetoothMain == null || settingsData == null);
    }
}
