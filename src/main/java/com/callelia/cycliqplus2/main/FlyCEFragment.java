/*
 * Runs the main dashboard for a connected Fly6CE or Fly12CE camera. It shows tiles for recording,
 * battery, locked SD files, alarm, settings, playback and Strava. Each command goes through
 * mainActivity.callCommand with this fragment as listener, and the replies in onCommandResult,
 * onCommandError and onCommandNoResponse decide which command to send next. So a load is a chain
 * of commands that ends in doneInitialLoad, which redraws every tile and unlocks clicks. The flags
 * settingsClicked, alarmClicked, recordingClicked and initialLoadFromAlarm change how the same
 * reply is handled. startCall depends on init having set mainActivity and on onCreateView having
 * bound the views.
 */
package com.callelia.cycliqplus2.main;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.firebase.FirebaseUtility;
import com.callelia.cycliqplus2.listeners.DialogListener;
import com.callelia.cycliqplus2.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.strava.StravaSettingsActivity;
import com.callelia.cycliqplus2.utils.ActivityUtils;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.TooltipUtils;
import com.callelia.cycliqplus2.utils.Utility;
import com.callelia.cycliqsdk.bluetooth.BluetoothMain;
import com.callelia.cycliqsdk.models.SettingsData;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;
import com.callelia.cycliqsdk.utilities.CommandListener;
import com.callelia.cycliqsdk.utilities.CommandType;

/**
 * Acts as both the click listener for its tiles and the CommandListener for every command it sends
 * with `this`. FORMAT_SD_CARD is sent with a null listener, so its result is never delivered to
 * this class.
 */
public class FlyCEFragment extends Fragment implements View.OnClickListener, CommandListener {

    private String TAG = FlyCEFragment.class.getSimpleName();
    private ImageView mRecordPreDotImageView, mRecordImageView, mAlarmImageView, mBatteryInfo, mSdInfo, mSettingsInfo,
            mAlarmInfo, mPlaybackInfo, mStravaInfo;
    private TextView mRecordTextView, mBatteryPercentTextView, mSdTextView, mSdPercentTextView, mSettingsTextView,
            mAlarmTextView, mPlaybackTextView, mStravaTextView;
    private RelativeLayout mBatteryLayout, mSdLayout, mSettingsLayout, mAlarmLayout, mPlaybackLayout, mStravaLayout;
    private ProgressBar mBatteryInnerProgress, mSdInnerProgress, mBatteryOuterProgress, mSdOuterProgress;
    private LinearLayout mFirstRowLayout, mSecondRowLayout, mThirdRowLayout;
    /**
     * Set by updateViews to the measured width of the battery tile and used as the height of every
     * row and tile; 0 means the layout has not been measured yet.
     */
    private int screenItemsSize = 0;
    private BluetoothMain bluetoothMain;
    private MainActivity mainActivity;
    private SettingsData settingsData;
    private SharedPrefUtility sharedPrefUtility;
    private BluetoothDeviceType bluetoothDeviceType;
    /**
     * initialLoadDone gates every click. alarmClicked marks the GET_RECORDING_STATE sent after
     * ALARM_OFF, so its reply ends the alarm flow instead of going on to SET_DATE_TIME.
     * recordingClicked makes an INFO_SYNC reply rerun recordingAction. settingsClicked sends
     * INFO_SYNC outcomes to the settings confirmation. infoSyncCalled records that the delayed
     * second INFO_SYNC for non-Fly6CE devices was sent; startCall does not reset it.
     */
    private boolean initialLoadFromAlarm = false, initialLoadDone = false,
            alarmClicked = false, recordingClicked = false, settingsClicked = false, infoSyncCalled = false;

    /**
     * The Bundle is empty: mainActivity, bluetoothMain and the device type come only through init,
     * so a fragment the system recreates has none of them until init is called again.
     */
    public static synchronized FlyCEFragment newInstance() {
        Bundle bundle = new Bundle();
        FlyCEFragment flyCEFragment = new FlyCEFragment();
        flyCEFragment.setArguments(bundle);
        return flyCEFragment;
    }

    /**
     * bluetoothMain is read from the activity at this moment, so the fragment keeps the instance
     * the activity holds when init runs.
     */
    public void init(MainActivity mainActivity, BluetoothDeviceType bluetoothDeviceType) {
        this.mainActivity = mainActivity;
        this.bluetoothMain = this.mainActivity.bluetoothMain;
        this.bluetoothDeviceType = bluetoothDeviceType;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because onResume, startCall and the RECORD_OFF / ALARM_OFF handlers all
        // read or write these preferences.
        sharedPrefUtility = new SharedPrefUtility(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        // Views
        mRecordImageView = view.findViewById(R.id.main_record_img);
        mRecordImageView.setOnClickListener(this);
        mRecordPreDotImageView = view.findViewById(R.id.main_record_pre_dot);
        mAlarmImageView = view.findViewById(R.id.main_alarm_img);
        mFirstRowLayout = view.findViewById(R.id.main_first_row);
        mSecondRowLayout = view.findViewById(R.id.main_second_row);
        mThirdRowLayout = view.findViewById(R.id.main_third_row);
        mBatteryLayout = view.findViewById(R.id.main_battery_container);
        mBatteryInfo = view.findViewById(R.id.main_battery_info);
        mBatteryInfo.setOnClickListener(this);
        mSdLayout = view.findViewById(R.id.main_sd_container);
        mSdInfo = view.findViewById(R.id.main_sd_info);
        mSdInfo.setOnClickListener(this);
        mSettingsLayout = view.findViewById(R.id.main_settings_container);
        mSettingsLayout.setOnClickListener(this);
        mSettingsInfo = view.findViewById(R.id.main_settings_info);
        mSettingsInfo.setOnClickListener(this);
        mAlarmLayout = view.findViewById(R.id.main_alarm_container);
        mAlarmLayout.setOnClickListener(this);
        mAlarmInfo = view.findViewById(R.id.main_alarm_info);
        mAlarmInfo.setOnClickListener(this);
        mPlaybackLayout = view.findViewById(R.id.main_playback_container);
        mPlaybackLayout.setOnClickListener(this);
        mPlaybackInfo = view.findViewById(R.id.main_playback_info);
        mPlaybackInfo.setOnClickListener(this);
        mStravaLayout = view.findViewById(R.id.main_strava_container);
        mStravaLayout.setOnClickListener(this);
        mStravaInfo = view.findViewById(R.id.main_strava_info);
        mStravaInfo.setOnClickListener(this);
        // The third row starts hidden, but updateViews still gives it the square height so it
        // matches if shown.
        mThirdRowLayout.setVisibility(View.GONE);
        mRecordTextView = view.findViewById(R.id.main_record_text);

        // Initialise views
        TextView tv = view.findViewById(R.id.main_battery_text);
        tv.setText(getString(R.string.battery));
        mBatteryPercentTextView = view.findViewById(R.id.main_battery_percentage_text);
        mBatteryInnerProgress = view.findViewById(R.id.main_battery_inner_progress);
        mBatteryOuterProgress = view.findViewById(R.id.main_battery_outer_progress);

        mSdTextView = view.findViewById(R.id.main_sd_text);
        mSdTextView.setText(getString(R.string.locked_files));
        mSdTextView.setOnClickListener(this);
        mSdPercentTextView = view.findViewById(R.id.main_sd_percentage_text);
        mSdPercentTextView.setTextColor(getResources().getColor(R.color.whiteTrans45));
        mSdInnerProgress = view.findViewById(R.id.main_sd_inner_progress);
        mSdOuterProgress = view.findViewById(R.id.main_sd_outer_progress);

        mSettingsTextView = view.findViewById(R.id.main_settings_text);
        mAlarmTextView = view.findViewById(R.id.main_alarm_text);
        mPlaybackTextView = view.findViewById(R.id.main_playback_text);
        mStravaTextView = view.findViewById(R.id.main_strava_text);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume, so a tooltip setting changed on another screen applies as
        // soon as the user returns here.
        boolean isTooltipOn = sharedPrefUtility.isTooltipON();
        mBatteryInfo.setVisibility((isTooltipOn ? View.VISIBLE : View.GONE));
        mSdInfo.setVisibility((isTooltipOn ? View.VISIBLE : View.GONE));
        mSettingsInfo.setVisibility((isTooltipOn ? View.VISIBLE : View.GONE));
        mAlarmInfo.setVisibility((isTooltipOn ? View.VISIBLE : View.GONE));
        mPlaybackInfo.setVisibility((isTooltipOn ? View.VISIBLE : View.GONE));
        mStravaInfo.setVisibility((isTooltipOn) ? View.VISIBLE : View.GONE);
    }

    /**
     * Resets the load state. Clearing initialLoadDone makes clicks show the wait toast again, the
     * inner spinners replace the percentage texts, and both outer bars drop to 0. settingsData is
     * refreshed from the activity, so later readers see the activity's current object.
     */
    public void startCall() {
        settingsData = mainActivity.settingsData;
        initialLoadDone = false;
        mBatteryInnerProgress.setVisibility(View.VISIBLE);
        mBatteryPercentTextView.setVisibility(View.GONE);
        mSdInnerProgress.setVisibility(View.VISIBLE);
        mSdPercentTextView.setVisibility(View.GONE);
        mBatteryOuterProgress.setProgress(0);
        mSdOuterProgress.setProgress(0);

        // After a restart, recording is stopped first. The RECORD_OFF reply clears the restart
        // flag and then sends INFO_SYNC, so both paths reach the same load chain.
        if (sharedPrefUtility.fromRestart()) {
            // The dot is hidden before the reply arrives so the animation stops at once;
            // setRecordStateUI later sets its final state.
            mRecordPreDotImageView.setVisibility(View.INVISIBLE);
            mainActivity.callCommand(CommandType.RECORD_OFF, this);
        } else {
            mainActivity.callCommand(CommandType.INFO_SYNC, this);
        }
    }

    @Override
    public void onClick(View view) {
        // Until doneInitialLoad has run, every click, including the tooltip icons, only shows the
        // wait toast.
        if (!initialLoadDone) {
            // Toast
            Toast.makeText(getActivity(), getString(R.string.wait_retrieving), Toast.LENGTH_LONG).show();
        } else {
            switch (view.getId()) {
                case R.id.main_record_img:
                    // Each tile action logs its analytics event before running.
                    mainActivity.logToFirebase(FirebaseUtility.FlyValue.Record);
                    recordingAction();
                    break;
                case R.id.main_battery_info:
                    mainActivity.showTooltip(TooltipUtils.Type.Battery);
                    break;
                case R.id.main_sd_info:
                    mainActivity.showTooltip(TooltipUtils.Type.LockFiles);
                    break;
                case R.id.main_settings_info:
                    mainActivity.showTooltip(TooltipUtils.Type.Settings);
                    break;
                case R.id.main_alarm_info:
                    mainActivity.showTooltip(TooltipUtils.Type.Alarm);
                    break;
                case R.id.main_playback_info:
                    mainActivity.showTooltip(TooltipUtils.Type.Playback);
                    break;
                case R.id.main_strava_info:
                    mainActivity.showTooltip(TooltipUtils.Type.SyncStrava);
                    break;
                case R.id.main_settings_container:
                    mainActivity.logToFirebase(FirebaseUtility.FlyValue.Settings);
                    settingsAction();
                    break;
                case R.id.main_alarm_container:
                    mainActivity.logToFirebase(FirebaseUtility.FlyValue.Alarm);
                    alarmAction();
                    break;
                case R.id.main_playback_container:
                    mainActivity.logToFirebase(FirebaseUtility.FlyValue.Playback);
                    goToGallery();
                    break;
                case R.id.main_strava_container:
                    mainActivity.logToFirebase(FirebaseUtility.FlyValue.Strava);
                    ActivityUtils.navigateToActivity(getActivity(), StravaSettingsActivity.class);
                    break;
            }
        }
    }

    /**
     * Chains the load. For Fly6CE: INFO_SYNC, then GET_WIFI_SSID_PASSWORD, then SET_DATE_TIME,
     * then doneInitialLoad. For Fly12CE on the first run: INFO_SYNC, then a second INFO_SYNC after
     * 2000 ms, then SET_DATE_TIME, then doneInitialLoad. The fallback chain after a failed
     * INFO_SYNC is GET_BATTERY_LEVEL, GET_LOCKED_FILES_PERCENTAGE, GET_ALARM_STATE,
     * GET_RECORDING_STATE, SET_DATE_TIME.
     */
    @Override
    public void onCommandResult(CommandType commandType, String s) {
        switch (commandType) {
            case INFO_SYNC:
                // In the settings flow INFO_SYNC only refreshes data before the confirmation. The
                // return skips the Fly6CE state fix and the recordingClicked retry below.
                if (settingsClicked) {
                    doneInitialLoad();
                    DialogUtils.dismissProgressDialog();
                    displaySettingsConfirmation();
                    return;
                } else {
                    if (bluetoothDeviceType == BluetoothDeviceType.Fly6CE) {
                        mainActivity.callCommand(CommandType.GET_WIFI_SSID_PASSWORD, this);

                    } else {
                        if (infoSyncCalled) {
                            mainActivity.callCommand(CommandType.SET_DATE_TIME, this);
                        } else {
                            // The Handler binds to the calling thread's looper. infoSyncCalled is
                            // set only when the delayed send runs, so until then another INFO_SYNC
                            // reply would queue another delayed send.
                            new Handler().postDelayed(() -> {
                                mainActivity.callCommand(CommandType.INFO_SYNC, this);
                                infoSyncCalled = true;
                            }, 2000);

                        }

                    }
                }

                // A Fly6CE reporting recording and alarm both on gets its local recording state
                // forced to false, so the UI shows the alarm and not recording. Only the local
                // copy changes; no command is sent to the device.
                if (bluetoothDeviceType == BluetoothDeviceType.Fly6CE) {
                    if (settingsData.getRecordingState() && settingsData.getAlarmState()) {
                        settingsData.setRecordingState(false);
                    }
                }

                // The flag is cleared before recordingAction runs, so the retry happens only once
                // per INFO_SYNC reply.
                if (recordingClicked) {
                    recordingClicked = false;
                    recordingAction();
                }
                break;
            case GET_BATTERY_LEVEL:
                // This step, and the two after it, only run on the fallback chain that starts when
                // INFO_SYNC fails or gets no response.
                mainActivity.callCommand(CommandType.GET_LOCKED_FILES_PERCENTAGE, this);
                break;
            case GET_LOCKED_FILES_PERCENTAGE:
                DialogUtils.dismissProgressDialog();

                // The percentage goes into the toast as reported; only showSDAvailable clamps it
                // to 100.
                String SDFiles = getString(R.string.lock_files, String.valueOf(settingsData.getLockedFilesPercentage()));
                Toast.makeText(getActivity(), SDFiles, Toast.LENGTH_LONG).show();

                mainActivity.callCommand(CommandType.GET_ALARM_STATE, this);
                break;
            case GET_RECORDING_STATE:
                // The record tile is refreshed on every recording-state reply, whether it came
                // from the load chain or from the alarm flow.
                setRecordStateUI();
                // alarmClicked is set only by the delayed request after ALARM_OFF. In that case
                // the alarm tile is re-enabled and the progress dialog closed, and the load chain
                // is not continued.
                if (alarmClicked) {
                    alarmClicked = false;
                    setAlarmStateUI();
                    DialogUtils.dismissProgressDialog();
                } else {
                    mainActivity.callCommand(CommandType.SET_DATE_TIME, this);
                }
                break;
            case GET_ALARM_STATE:
                // When initialLoadFromAlarm is set, only the alarm tile is refreshed and the chain
                // stops here.
                if (initialLoadFromAlarm) {
                    setAlarmStateUI();
                } else {
                    mainActivity.callCommand(CommandType.GET_RECORDING_STATE, this);
                }
                break;
            case RECORD_ON:
                setRecordStateUI();
                break;
            // The restart path turns into the normal load once the flag is cleared. If
            // settingsClicked is also set, both the new INFO_SYNC and navigateToSettings run.
            case RECORD_OFF:
                setRecordStateUI();
                if (sharedPrefUtility.fromRestart()) {
                    sharedPrefUtility.setFromRestart(false);
                    mainActivity.callCommand(CommandType.INFO_SYNC, this);
                }
                if (settingsClicked) {
                    navigateToSettings();
                }
                break;
            case ALARM_ON:
                setAlarmStateUI();
                break;
            case ALARM_OFF:
                // The dialog flag is cleared because the alarm is now off on the device.
                sharedPrefUtility.setAlarmDialogShowing(false);
                setAlarmStateUI();

                // initialLoadFromAlarm restarts the whole load. Otherwise, after 1000 ms, the
                // recording state is asked for with alarmClicked set, so that reply finishes the
                // alarm flow.
                if (initialLoadFromAlarm) {
                    initialLoadFromAlarm = false;
                    startCall();
                } else {
                    new Handler().postDelayed(() -> {
                        alarmClicked = true;
                        mainActivity.callCommand(CommandType.GET_RECORDING_STATE, this);
                    }, 1000);
                }
                break;
            case SET_DATE_TIME:
                // Every normal chain ends here; the error and no-response handlers also call
                // doneInitialLoad on SET_DATE_TIME, so the load never waits on it.
                doneInitialLoad();
                break;
            case GET_BLE_FIRMWARE:
                // Requested only from the format confirmation for Fly6CE. The firmware check is
                // stored on the activity, then the format is sent with no listener, so no result
                // for it comes back here.
                String version = settingsData.getBle_version();
                mainActivity.isFly6CELatestBLE = Utility.isFly6ceLatestFBLE(version);
                mainActivity.callCommand(CommandType.FORMAT_SD_CARD, null);
                break;
            case GET_WIFI_SSID_PASSWORD:
                // For Fly6CE the SSID doubles as the device name in the header and the side menu.
                mainActivity.mDeviceName.setText(settingsData.getSsid());

                mainActivity.mSideMenuView.updateViews(true, bluetoothDeviceType, settingsData.getSsid());

                mainActivity.callCommand(CommandType.SET_DATE_TIME, this);
                break;

        }
    }

    /**
     * On an INFO_SYNC error the load takes the per-item fallback chain, or the settings flow goes
     * on with the data it has. A SET_DATE_TIME error still completes the load; errors for other
     * commands do nothing here.
     */
    @Override
    public void onCommandError(CommandType commandType) {
        switch (commandType) {
            case INFO_SYNC:
                if (settingsClicked) {
                    doneInitialLoad();
                    DialogUtils.dismissProgressDialog();
                    displaySettingsConfirmation();
                } else {
                    mainActivity.callCommand(CommandType.GET_BATTERY_LEVEL, this);
                }
                break;
            case SET_DATE_TIME:
                doneInitialLoad();
                break;
        }
    }

    /**
     * Resends FORMAT_SD_CARD, GET_RECORDING_STATE and GET_ALARM_STATE on each no-response, with no
     * retry count. INFO_SYNC and SET_DATE_TIME are handled as in onCommandError.
     */
    @Override
    public void onCommandNoResponse(CommandType commandType) {
        Log.e(TAG, "onCommandNoResponse " + commandType.name());
        switch (commandType) {
            case FORMAT_SD_CARD:
                mainActivity.callCommand(CommandType.FORMAT_SD_CARD, null);
                break;
            case INFO_SYNC:
                if (settingsClicked) {
                    doneInitialLoad();
                    DialogUtils.dismissProgressDialog();
                    displaySettingsConfirmation();
                } else {
                    mainActivity.callCommand(CommandType.GET_BATTERY_LEVEL, this);
                }
                break;
            case GET_RECORDING_STATE:
                mainActivity.callCommand(CommandType.GET_RECORDING_STATE, this);
                break;
            case GET_ALARM_STATE:
                mainActivity.callCommand(CommandType.GET_ALARM_STATE, this);
                break;
            case SET_DATE_TIME:
                doneInitialLoad();
                break;


            // No action for record commands, so the record button keeps the disabled state that
            // recordingActionContinue gave it.
            case RECORD_ON:
            case RECORD_OFF:
                break;

            // In the settings flow the dialog is closed and the confirmation shown without calling
            // doneInitialLoad; otherwise only the time is set.
            case INFO_SYNC_AND_SET_DATE_TIME:
                if (settingsClicked) {
                    DialogUtils.dismissProgressDialog();
                    displaySettingsConfirmation();
                } else {
                    mainActivity.callCommand(CommandType.SET_DATE_TIME, this);
                }
                break;
        }
    }

    /**
     * Returns the card flag at once. When no card is attached it also opens a dialog whose Try
     * again button disconnects Bluetooth, and it returns false without waiting for that dialog.
     */
    private boolean sdCardAttached() {
        boolean isAttached = settingsData.getCardAttached();
        if (isAttached) {
            return true;
        } else {
            DialogUtils.showDialog(getActivity(), getString(R.string.sd_card_error_title), getString(R.string.sd_card_error_msg),
                    getString(R.string.try_again), null, new DialogListener() {
                        @Override
                        public void onPositiveButtonClicked() {
                            bluetoothMain.disconnectBluetooth();
                        }

                        @Override
                        public void onNegativeButtonClicked() {

                        }
                    });
            return false;
        }
    }

    /**
     * Blocks recording below a battery floor unless USB power is connected: under 13 for Fly12CE
     * and under 7 for Fly6CE. For example, battery 10 without USB shows the low-power toast on a
     * Fly12CE but goes on to the SD check on a Fly6CE. The two checks are separate ifs, so any
     * other device type does nothing.
     */
    private void recordingAction() {
        if (settingsData == null) {
            settingsData = mainActivity.settingsData;
        }
        if (bluetoothDeviceType == BluetoothDeviceType.Fly12CE) {
            if (settingsData.getBattery_level() < 13 && !settingsData.getUsbConnected()) {
                // Toast
                Toast.makeText(getActivity(), getString(R.string.low_power_btn_msg), Toast.LENGTH_LONG).show();
            } else {
                if (sdCardAttached()) {
                    recordingActionContinue();
                }
            }
        }
        if (bluetoothDeviceType == BluetoothDeviceType.Fly6CE) {
            if (settingsData.getBattery_level() < 7 && !settingsData.getUsbConnected()) {
                // Toast
                Toast.makeText(getActivity(), getString(R.string.low_power_btn_msg), Toast.LENGTH_LONG).show();
            } else {
                if (sdCardAttached()) {
                    recordingActionContinue();
                }
            }
        }
    }

    private void recordingActionContinue() {
        // A Fly6CE cannot record while its alarm is on, so only a dialog is shown.
        if (bluetoothDeviceType == BluetoothDeviceType.Fly6CE && settingsData.getAlarmState()) {
            DialogUtils.showDialog(getActivity(), getString(R.string.fly6ce_alarm_enabled_title),
                    getString(R.string.fly6ce_alarm_enabled_msg));
        } else {
            // The button stays disabled and dimmed until setRecordStateUI re-enables it when a
            // RECORD_ON or RECORD_OFF reply arrives.
            mRecordImageView.setEnabled(false);
            mRecordImageView.setAlpha(0.6f);
            String currentText = mRecordTextView.getText().toString();
            // Turn record ON or OFF depending on title text
            if (currentText.equalsIgnoreCase(getString(R.string.record))) {
                mainActivity.callCommand(CommandType.RECORD_ON, this);
            } else if (currentText.equalsIgnoreCase(getString(R.string.recording))) {
                mRecordPreDotImageView.setVisibility(View.INVISIBLE);
                mainActivity.callCommand(CommandType.RECORD_OFF, this);
            }
        }
    }

    /**
     * Uses the same battery floors as recordingAction; the SD card check applies only to Fly6CE.
     */
    private void alarmAction() {
        if (settingsData == null) {
            settingsData = mainActivity.settingsData;
        }
        if (bluetoothDeviceType == BluetoothDeviceType.Fly12CE) {
            if (settingsData.getBattery_level() < 13 && !settingsData.getUsbConnected()) {
                // Toast
                Toast.makeText(getActivity(), getString(R.string.low_power_btn_msg), Toast.LENGTH_LONG).show();
            } else {
                alarmActionContinue();
            }
        }
        if (bluetoothDeviceType == BluetoothDeviceType.Fly6CE) {
            if (settingsData.getBattery_level() < 7 && !settingsData.getUsbConnected()) {
                // Toast
                Toast.makeText(getActivity(), getString(R.string.low_power_btn_msg), Toast.LENGTH_LONG).show();
            } else {
                if (sdCardAttached()) {
                    alarmActionContinue();
                }
            }
        }
    }

    private void alarmActionContinue() {
        // A Fly6CE cannot turn on its alarm while recording, so only a dialog is shown.
        if (bluetoothDeviceType == BluetoothDeviceType.Fly6CE && settingsData.getRecordingState()) {
            DialogUtils.showDialog(getActivity(), getString(R.string.fly6ce_recording_enabled_title),
                    getString(R.string.fly6ce_recording_enabled_msg));
        } else {
            // When the alarm is off, the text and icon turn black while the command is pending;
            // setAlarmStateUI restores the normal color later.
            if (mAlarmTextView.getText().equals(getString(R.string.alarm))) {
                mAlarmTextView.setTextColor(Color.BLACK);
                mAlarmImageView.setImageResource(R.drawable.ico_alarm_off_black);
            }
            // Disabled and dimmed until setAlarmStateUI re-enables it after the reply.
            mAlarmLayout.setEnabled(false);
            mAlarmLayout.setAlpha(0.7f);

            String currentText = mAlarmTextView.getText().toString();
            // Turn Alarm ON or OFF depending on title text
            if (currentText.equals(getString(R.string.alarm))) {
                mainActivity.callCommand(CommandType.ALARM_ON, this);
            } else if (currentText.equals(getString(R.string.alarm_on))) {
                mainActivity.callCommand(CommandType.ALARM_OFF, this);
            }
        }
    }

    /**
     * Returns quietly if neither the fragment nor the activity has settings data yet. Uses the
     * same battery floors as the other actions, with no SD card check.
     */
    public void settingsAction() {
        if (settingsData == null) {
            settingsData = mainActivity.settingsData;
        }
        if (settingsData == null) {
            return;
        }

        if (bluetoothDeviceType == BluetoothDeviceType.Fly12CE) {
            if (settingsData.getBattery_level() < 13 && !settingsData.getUsbConnected()) {
                // Toast
                Toast.makeText(getActivity(), getString(R.string.low_power_btn_msg), Toast.LENGTH_LONG).show();
            } else {
                settingsActionContinue();
            }
        }
        if (bluetoothDeviceType == BluetoothDeviceType.Fly6CE) {
            if (settingsData.getBattery_level() < 7 && !settingsData.getUsbConnected()) {
                // Toast
                Toast.makeText(getActivity(), getString(R.string.low_power_btn_msg), Toast.LENGTH_LONG).show();
            } else {
                settingsActionContinue();
            }
        }
    }

    private void settingsActionContinue() {
        // Set before INFO_SYNC so that whichever handler gets the outcome — result, error or no
        // response — opens the settings confirmation. That handler or navigateToSettings closes
        // the progress dialog.
        settingsClicked = true;
        DialogUtils.showProgressDialog(getActivity(), getString(R.string.please_wait), true);
        mainActivity.callCommand(CommandType.INFO_SYNC, this);
    }

    /**
     * If the camera is recording, the user is asked to stop first. Proceed sends RECORD_OFF, and
     * its reply, with settingsClicked still true, calls navigateToSettings. Cancel clears both
     * settings flags. If not recording, settings open at once.
     */
    private void displaySettingsConfirmation() {
        if (mainActivity.settingsDataIsNull()) {
            return;
        }
        if (settingsData.getRecordingState()) {
            if (isAdded()) {
                DialogUtils.showDialog(getActivity(), null, getString(R.string.recording_msg),
                        getString(R.string.proceed), getString(R.string.cancel), new DialogListener() {
                            @Override
                            public void onPositiveButtonClicked() {
                                DialogUtils.showProgressDialog(getActivity(), getString(R.string.please_wait), true);
                                mRecordPreDotImageView.setVisibility(View.INVISIBLE);
                                mainActivity.callCommand(CommandType.RECORD_OFF, FlyCEFragment.this);
                            }

                            @Override
                            public void onNegativeButtonClicked() {
                                mainActivity.sideMenuSettingsClicked = false;
                                settingsClicked = false;
                            }
                        });
            }
        } else {
            navigateToSettings();
        }
    }

    /**
     * Swaps spinners for the percentage texts, refreshes all four state tiles from settingsData,
     * and only then sets initialLoadDone so clicks are allowed.
     */
    private void doneInitialLoad() {
        mBatteryInnerProgress.setVisibility(View.GONE);
        mBatteryPercentTextView.setVisibility(View.VISIBLE);
        mSdInnerProgress.setVisibility(View.GONE);
        mSdPercentTextView.setVisibility(View.VISIBLE);

        setRecordStateUI();
        setBatteryStateUI();
        setSDStateUI();
        setAlarmStateUI();
        initialLoadDone = true;
        // Send a dummy command over the BLE connection
        if (bluetoothDeviceType == BluetoothDeviceType.Fly6CE && bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.dummyCommand();
        }
    }

    /**
     * The isAdded check is needed because getActivity and the resources are used. The button is
     * re-enabled here, which ends the pending state set in recordingActionContinue.
     */
    private void setRecordStateUI() {
        if (mainActivity.settingsDataIsNull()) {
            return;
        }

        if (isAdded()) {
            mRecordImageView.setEnabled(true);
            mRecordImageView.setAlpha(1.0f);
            if (settingsData.getRecordingState()) {
                mRecordTextView.setText(getActivity().getResources().getString(R.string.recording));
                mRecordImageView.setImageResource(R.drawable.ico_recording1);
                // The animation resource is set first because the cast to AnimationDrawable on the
                // next lines depends on it.
                mRecordPreDotImageView.setImageResource(R.drawable.record_anim);
                mRecordPreDotImageView.setVisibility(View.VISIBLE);
                AnimationDrawable recordAnimation = (AnimationDrawable) mRecordPreDotImageView.getDrawable();
                recordAnimation.start();
            } else {
                mRecordTextView.setText(getActivity().getResources().getString(R.string.record));
                mRecordImageView.setImageResource(R.drawable.ico_record);
                mRecordPreDotImageView.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * A level of 20 or less turns the text and bar red and opens the low-power dialog on every
     * refresh; 21 or more is white text with a green bar. For example, 20 shows the dialog and 21
     * does not. The bar gets the raw level.
     */
    private void setBatteryStateUI() {
        if (mainActivity.settingsDataIsNull()) {
            return;
        }
        if (isAdded()) {
            int batteryLevel = settingsData.getBattery_level();
            String battery = getString(R.string.battery_level, String.valueOf(batteryLevel));
            mBatteryPercentTextView.setText(battery);
            if (batteryLevel <= 20) {
                mBatteryPercentTextView.setTextColor(getResources().getColor(R.color.colorAccent));
                Drawable drawable = getResources().getDrawable(R.drawable.progress_red);
                mBatteryOuterProgress.setProgressDrawable(drawable);
                // Dialog
                DialogUtils.showDialog(getActivity(), getString(R.string.low_power_title), getString(R.string.low_power_msg, String.valueOf(settingsData.getBattery_level())));
            } else {
                mBatteryPercentTextView.setTextColor(Color.WHITE);
                Drawable drawable = getResources().getDrawable(R.drawable.progress_green);
                mBatteryOuterProgress.setProgressDrawable(drawable);
            }
            mBatteryOuterProgress.setProgress(batteryLevel);
        }
    }

    /**
     * A Fly6CE shows the locked-files data whenever a card is attached. A Fly12CE also needs USB
     * disconnected, so an attached card with USB connected shows as unavailable.
     */
    private void setSDStateUI() {
        if (mainActivity.settingsDataIsNull()) {
            return;
        }
        if (isAdded()) {
            if (bluetoothDeviceType == BluetoothDeviceType.Fly6CE) {
                if (!settingsData.getCardAttached()) {
                    showSDUnavailable();
                } else {
                    showSDAvailable();
                }
            } else if (bluetoothDeviceType == BluetoothDeviceType.Fly12CE) {
                if (settingsData.getCardAttached() && !settingsData.getUsbConnected()) {
                    showSDAvailable();
                } else {
                    showSDUnavailable();
                }
            }
        }
    }

    /**
     * Clamps to 100 before display; 50 or more turns the tile red and offers a format. For
     * example, 120 shows as 100 in red, and 49 stays green.
     */
    private void showSDAvailable() {
        int lockedFilesPercentage = settingsData.getLockedFilesPercentage();
        if (lockedFilesPercentage > 100) {
            lockedFilesPercentage = 100;
        }
        String lockFiles = getString(R.string.lock_files, String.valueOf(lockedFilesPercentage));
        mSdPercentTextView.setText(lockFiles);
        mSdTextView.setText(getString(R.string.locked_files));
        if (lockedFilesPercentage >= 50) {
            mSdPercentTextView.setTextColor(getResources().getColor(R.color.colorAccent));
            // Red progress
            Drawable drawable = getResources().getDrawable(R.drawable.progress_red);
            mSdOuterProgress.setProgressDrawable(drawable);
            // Dialog
            DialogUtils.showDialog(getActivity(), getString(R.string.locked_files_warning_title), getString(R.string.locked_files_warning_msg),
                    getString(R.string.format), getString(R.string.cancel), new DialogListener() {
                        @Override
                        public void onPositiveButtonClicked() {
                            // Format is not sent directly; a second confirmation dialog comes
                            // first.
                            showSDCardConfirmation();
                        }

                        @Override
                        public void onNegativeButtonClicked() {

                        }
                    });
        } else {
            mSdPercentTextView.setTextColor(Color.WHITE);
            // Green progress
            Drawable drawable = getResources().getDrawable(R.drawable.progress_green);
            mSdOuterProgress.setProgressDrawable(drawable);
        }
        mSdOuterProgress.setProgress(lockedFilesPercentage);
    }

    /**
     * Only the texts change; the bar keeps its last progress and color.
     */
    private void showSDUnavailable() {
        mSdPercentTextView.setText("-");
        mSdTextView.setText(getString(R.string.unavailable));
    }

    /**
     * Re-enables the alarm tile and restores its text color, which ends the pending state set in
     * alarmActionContinue.
     */
    private void setAlarmStateUI() {
        if (mainActivity.settingsDataIsNull()) {
            return;
        }
        if (isAdded()) {
            mAlarmLayout.setEnabled(true);
            mAlarmLayout.setAlpha(1.0f);
            mAlarmTextView.setTextColor(getResources().getColor(R.color.main_round_rect_text));
            if (settingsData.getAlarmState()) {
                // Utility.isNotified is reset whenever the device reports the alarm as on.
                Utility.isNotified = false;
                mAlarmTextView.setText(getString(R.string.alarm_on));
                mAlarmImageView.setImageResource(R.drawable.ico_alarm_on);
                mAlarmLayout.setBackgroundResource(R.drawable.round_rect_yellow);
            } else {
                mAlarmTextView.setText(getString(R.string.alarm));
                mAlarmImageView.setImageResource(R.drawable.main_alarm_off_icon_selector);
                mAlarmLayout.setBackgroundResource(R.drawable.round_rect_selector);
            }
            // Store current alarm state
            sharedPrefUtility.setAlarm(settingsData.getAlarmState(), bluetoothDeviceType);
        }
    }

    /**
     * settingsClicked is cleared first, so a later RECORD_OFF or INFO_SYNC reply does not open
     * settings again.
     */
    private void navigateToSettings() {
        settingsClicked = false;
        DialogUtils.dismissProgressDialog();
        mainActivity.goToSettings();
    }

    private void goToGallery() {
        // 1001 is the request code passed on to the gallery launch.
        ActivityUtils.goToGallery(mainActivity, 1001);
    }

    /**
     * Makes each tile square by using the battery tile's measured width as the height of all rows
     * and tiles. It needs a measured layout; before that the width is 0 and nothing changes.
     */
    public void updateViews() {
        // Get main item size screenItemsSize
        screenItemsSize = mBatteryLayout.getWidth();
        if (screenItemsSize != 0) {
            mFirstRowLayout.setLayoutParams(getLayoutParams(mFirstRowLayout));
            mSecondRowLayout.setLayoutParams(getLayoutParams(mSecondRowLayout));
            mThirdRowLayout.setLayoutParams(getLayoutParams(mThirdRowLayout));
            mBatteryLayout.setLayoutParams(getLayoutParams(mBatteryLayout));
            mSdLayout.setLayoutParams(getLayoutParams(mSdLayout));
            mSettingsLayout.setLayoutParams(getLayoutParams(mSettingsLayout));
            mAlarmLayout.setLayoutParams(getLayoutParams(mAlarmLayout));
            mPlaybackLayout.setLayoutParams(getLayoutParams(mPlaybackLayout));
            mStravaLayout.setLayoutParams(getLayoutParams(mStravaLayout));
        }
    }

    /**
     * Changes the view's existing params object in place; setting it back through setLayoutParams
     * is what requests a new layout. The view needs params already, which it has once inflated
     * inside its parent.
     */
    private ViewGroup.LayoutParams getLayoutParams(ViewGroup viewGroup) {
        ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
        layoutParams.height = screenItemsSize;
        return layoutParams;
    }

    /**
     * Fly6CE checks the BLE firmware first, and that reply sends the format; other devices format
     * at once. In both cases the format goes out with no listener.
     */
    public void showSDCardConfirmation() {
        DialogUtils.showDialog(getActivity(), "", getString(R.string.format_sd_card_msg), getString(R.string.format),
                getString(R.string.cancel), new DialogListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        if (bluetoothDeviceType == BluetoothDeviceType.Fly6CE) {
                            mainActivity.callCommand(CommandType.GET_BLE_FIRMWARE, FlyCEFragment.this);
                        } else {
                            mainActivity.callCommand(CommandType.FORMAT_SD_CARD, null);
                        }
                    }

                    @Override
                    public void onNegativeButtonClicked() {

                    }
                });
    }
}
