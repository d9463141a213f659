/*
 * Drives the main control screen for a Fly12 camera: a grid of tiles for recording, battery, free
 * space, settings, alarm, playback and Strava sync, each refreshed from camera commands sent
 * through MainActivity.callCommand with this fragment as the CommandListener. startCall runs a
 * chain in which each result requests the next reading: date/time, battery, free space, alarm
 * state, then recording state, ending in doneInitialLoad, which unlocks the tiles. Tile actions
 * reuse the same callback, and the flags fromRecord, alarmClicked, settingsClicked and
 * reviewFootageClicked steer which branch of onCommandResult runs next. The UI setters read the
 * SettingsData reference taken from MainActivity in startCall or checkAlarmState, so init and one
 * of those must run before the setters do any work.
 */
package com.callelia.cycliqplus2.main;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.callelia.cycliqplus2.database.DataHelper;
import com.callelia.cycliqplus2.firebase.FirebaseUtility;
import com.callelia.cycliqplus2.fly12wifi.CameraCtrl;
import com.callelia.cycliqplus2.listeners.DialogListener;
import com.callelia.cycliqplus2.listeners.StravaListener;
import com.callelia.cycliqplus2.models.AvatarItem;
import com.callelia.cycliqplus2.preferences.OverlaySharedPrefUtility;
import com.callelia.cycliqplus2.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.settings.SettingsActivity;
import com.callelia.cycliqplus2.strava.StravaSettingsActivity;
import com.callelia.cycliqplus2.utils.ActivityUtils;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.callelia.cycliqplus2.utils.MapUtils;
import com.callelia.cycliqplus2.utils.PermissionUtils;
import com.callelia.cycliqplus2.utils.StravaAPIUtils;
import com.callelia.cycliqplus2.utils.StringUtils;
import com.callelia.cycliqplus2.utils.TooltipUtils;
import com.callelia.cycliqplus2.utils.Utility;
import com.callelia.cycliqsdk.models.SettingsData;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;
import com.callelia.cycliqsdk.utilities.CommandListener;
import com.callelia.cycliqsdk.utilities.CommandType;
import com.zenlavik.util.WifiUtil;

import java.util.ArrayList;

public class Fly12Fragment extends Fragment implements View.OnClickListener, CommandListener {
    private String TAG = Fly12Fragment.class.getSimpleName();

    /**
     * Host activity set by init rather than by the fragment lifecycle; every camera command,
     * tooltip, Firebase log and navigation call goes through it, so init must run before
     * startCall, checkAlarmState or any click.
     */
    MainActivity mainActivity;

    //row layout
    private LinearLayout mFirstRowLayout, mSecondRowLayout, mThirdRowLayout;

    //record
    private ImageView mRecordImageView, mRecordPreDotImageView;
    private ImageView mAlarmImageView;

    //record - first row item size
    private int screenItemsSize = 0;

    //info
    private ImageView mBatteryInfo, mSdInfo, mSettingsInfo, mAlarmInfo, mPlaybackInfo, mStravaInfo;

    //text
    private TextView mRecordTextView, mBatteryPercentTextView, mSdPercentTextView, mSettingsTextView, mAlarmTextView, mPlaybackTextView, mStravaTextView;
    /**
     * The inner bars serve as loading indicators that doneInitialLoad hides; the outer bars show
     * values, battery level as progress, while setSDStateUI always resets the free-space bar to 0.
     */
    private ProgressBar mBatteryInnerProgress, mBatteryOuterProgress, mSdInnerProgress, mSdOuterProgress;

    //container
    private RelativeLayout mBatteryLayout, mSdLayout, mSettingsLayout, mAlarmLayout, mPlaybackLayout, mStravaLayout;

    //building, initializing variables
    private SettingsData settingsData;

    //initial load
    private boolean initialLoadFromAlarm = false;
    /**
     * Set only by doneInitialLoad; while false, onClick rejects every tap with a toast, except the
     * alarm tile when the alarm-dialog flag in shared preferences is set. initialLoadFromAlarm
     * marks the checkAlarmState path, which stops after drawing the alarm tile instead of
     * finishing the load.
     */
    private boolean initialLoadDone = false;

    //after record
    private boolean fromRecord = false;

    //alarm
    private boolean alarmClicked = false;

    //confirmation for settings / footage
    private boolean settingsClicked = false;
    /**
     * settingsClicked and reviewFootageClicked hold a pending navigation across several
     * asynchronous commands: settingsAction or playbackAction set them, the recording-state or
     * post-RECORD_OFF free-space reply reads them, and navigateToSettings, navigateToVideos or a
     * cancelled confirmation clears them. Once RECORD_OFF sets fromRecord, later GET_FREE_SPACE
     * results take the record branch and do not continue to GET_ALARM_STATE.
     */
    private boolean reviewFootageClicked = false;

    //shared preferences
    SharedPrefUtility sharedPrefUtility;

    /**
     * Creates the fragment with an empty argument bundle; the host still has to call init before
     * any command can be sent.
     */
    public static Fly12Fragment newInstance() {
        Bundle args = new Bundle();
        Fly12Fragment fragment = new Fly12Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only stores the reference; no command is sent here.
     */
    public void init(MainActivity mActivity) {
        mainActivity = mActivity;
    }

    /**
     * The SharedPrefUtility is built here because onResume and onClick read the tooltip and
     * alarm-dialog flags from it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPrefUtility = new SharedPrefUtility(getActivity());
    }

    /**
     * Binds every tile. Containers take clicks for their actions, and the small info icons take
     * clicks for tooltips. The battery and free-space containers get no listener, so only their
     * info icons respond to taps.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main, container, false);

        mRecordImageView = view.findViewById(R.id.main_record_img);
        mRecordImageView.setOnClickListener(this);
        mRecordPreDotImageView = view.findViewById(R.id.main_record_pre_dot);
        mAlarmImageView = view.findViewById(R.id.main_alarm_img);

        //3 row layout
        mFirstRowLayout = view.findViewById(R.id.main_first_row);
        mSecondRowLayout = view.findViewById(R.id.main_second_row);
        mThirdRowLayout = view.findViewById(R.id.main_third_row);

        //first row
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

        //second row
        mAlarmLayout = view.findViewById(R.id.main_alarm_container);
        mAlarmLayout.setOnClickListener(this);
        mAlarmInfo = view.findViewById(R.id.main_alarm_info);
        mAlarmInfo.setOnClickListener(this);

        mPlaybackLayout = view.findViewById(R.id.main_playback_container);
        mPlaybackLayout.setOnClickListener(this);
        mPlaybackInfo = view.findViewById(R.id.main_playback_info);
        mPlaybackInfo.setOnClickListener(this);

        //third row
        mStravaLayout = view.findViewById(R.id.main_strava_container);
        mStravaLayout.setOnClickListener(this);
        mStravaInfo = view.findViewById(R.id.main_strava_info);
        mStravaInfo.setOnClickListener(this);

        //labels
        mRecordTextView = view.findViewById(R.id.main_record_text);

        TextView batteryTextView = view.findViewById(R.id.main_battery_text);
        batteryTextView.setText(getString(R.string.battery));
        mBatteryPercentTextView = view.findViewById(R.id.main_battery_percentage_text);
        mBatteryInnerProgress = view.findViewById(R.id.main_battery_inner_progress);
        mBatteryOuterProgress = view.findViewById(R.id.main_battery_outer_progress);

        TextView sdTextView = view.findViewById(R.id.main_sd_text);
        sdTextView.setText(getString(R.string.free_space));
        mSdPercentTextView = view.findViewById(R.id.main_sd_percentage_text);

        mSdInnerProgress = view.findViewById(R.id.main_sd_inner_progress);
        mSdOuterProgress = view.findViewById(R.id.main_sd_outer_progress);

        mSettingsTextView = view.findViewById(R.id.main_settings_text);
        mAlarmTextView = view.findViewById(R.id.main_alarm_text);
        mPlaybackTextView = view.findViewById(R.id.main_playback_text);
        mStravaTextView = view.findViewById(R.id.main_strava_text);

        return view;
    }

    /**
     * The tooltip preference is read again on every resume, so a change to it shows the next time
     * this fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        //show / hide information button
        boolean isTooltipON = sharedPrefUtility.isTooltipON();
        mBatteryInfo.setVisibility(isTooltipON ? View.VISIBLE : View.GONE);
        mSdInfo.setVisibility(isTooltipON ? View.VISIBLE : View.GONE);
        mSettingsInfo.setVisibility(isTooltipON ? View.VISIBLE : View.GONE);
        mAlarmInfo.setVisibility(isTooltipON ? View.VISIBLE : View.GONE);
        mPlaybackInfo.setVisibility(isTooltipON ? View.VISIBLE : View.GONE);
        mStravaInfo.setVisibility(isTooltipON ? View.VISIBLE : View.GONE);
    }

    // Starts the initial camera command sequence
    public void startCall() {

        // Takes the activity's current SettingsData reference for the UI setters, then sends
        // SET_DATE_TIME; onCommandResult carries the chain on from there.
        settingsData = mainActivity.settingsData;

        mainActivity.callCommand(CommandType.SET_DATE_TIME, Fly12Fragment.this);
    }

    public void checkAlarmState() {
        // With this flag set, the GET_ALARM_STATE reply only draws the alarm tile and the rest of
        // the load waits. The ALARM_OFF handler later clears the flag and calls startCall to run
        // the full chain.
        settingsData = mainActivity.settingsData;
        initialLoadFromAlarm = true;

        mainActivity.callCommand(CommandType.GET_ALARM_STATE, this);
    }

    /**
     * Draws the alarm-on look directly, without reading SettingsData or saving the state to
     * preferences as setAlarmStateUI does.
     */
    public void turnOnAlarmUI() {
        mAlarmLayout.setEnabled(true);
        mAlarmLayout.setAlpha(1.0f);
        mAlarmTextView.setTextColor(getResources().getColor(R.color.main_round_rect_text));
        mAlarmTextView.setText(getString(R.string.alarm_on));
        mAlarmImageView.setImageResource(R.drawable.ico_alarm_on);
        mAlarmLayout.setBackgroundResource(R.drawable.round_rect_yellow);
    }

    @Override
    public void onClick(View view) {

        // Before the load finishes, the alarm tile still works while the alarm-dialog flag is set,
        // so a sounding alarm can be switched off. The ALARM_OFF reply clears that flag and, on
        // the checkAlarmState path, starts the full load.
        if (!initialLoadDone && sharedPrefUtility.isAlarmDialogShowing() && view.getId() == R.id.main_alarm_container) {
            mAlarmLayout.setEnabled(false);
            mAlarmLayout.setAlpha(0.7f);
            mainActivity.callCommand(CommandType.ALARM_OFF, this);

        } else if (!initialLoadDone) {
            Toast.makeText(getActivity(), getString(R.string.wait_retrieving), Toast.LENGTH_LONG).show();
        } else {

            switch (view.getId()) {
                case R.id.main_battery_info:
                    mainActivity.showTooltip(TooltipUtils.Type.Battery);
                    break;

                case R.id.main_sd_info:
                    mainActivity.showTooltip(TooltipUtils.Type.FreeSpace);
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

                case R.id.main_record_img:
                    mainActivity.logToFirebase(FirebaseUtility.FlyValue.Record);
                    // Disabled and dimmed to block repeat taps until setRecordStateUI re-enables
                    // it on the RECORD_ON or RECORD_OFF reply.
                    mRecordImageView.setEnabled(false);
                    mRecordImageView.setAlpha(0.6f);
                    recordingAction();
                    break;

                case R.id.main_settings_container:
                    mainActivity.logToFirebase(FirebaseUtility.FlyValue.Settings);
                    settingsAction();
                    break;

                case R.id.main_alarm_container:
                    mainActivity.logToFirebase(FirebaseUtility.FlyValue.Alarm);
                    // When the label shows the off state, the tile is recoloured black while the
                    // command is pending; setAlarmStateUI restores the colours and re-enables the
                    // tile when the reply arrives.
                    if (mAlarmTextView.getText().equals(getString(R.string.alarm))) {
                        mAlarmTextView.setTextColor(Color.BLACK);
                        mAlarmImageView.setImageResource(R.drawable.ico_alarm_off_black);
                    }
                    mAlarmLayout.setEnabled(false);
                    mAlarmLayout.setAlpha(0.7f);
                    alarmAction();
                    break;

                case R.id.main_playback_container:
                    mainActivity.logToFirebase(FirebaseUtility.FlyValue.Playback);
                    playbackAction();
                    break;

                case R.id.main_strava_container:
                    mainActivity.logToFirebase(FirebaseUtility.FlyValue.Strava);
                    stravaAction();
                    break;
            }
        }
    }

    /**
     * Single callback for every command this fragment sends; the command type plus the flags
     * choose the next step. data is never read, which lets onCommandError replay a step by passing
     * null.
     */
    @Override
    public void onCommandResult(CommandType commandType, String data) {
        //command listener

        switch (commandType) {
            // Startup chain: each reply here only requests the next reading.
            case SET_DATE_TIME:
                mainActivity.callCommand(CommandType.GET_BATTERY_LEVEL, Fly12Fragment.this);
                break;

            case GET_BATTERY_LEVEL:
                mainActivity.callCommand(CommandType.GET_FREE_SPACE, Fly12Fragment.this);
                break;

            case GET_FREE_SPACE:

                //row 1 items (coming from record action)
                if (fromRecord) {

                    // After RECORD_OFF the free space is redrawn, then any settings or footage
                    // navigation that was waiting for recording to stop goes ahead.
                    setSDStateUI();

                    //settings items
                    if (settingsClicked) {
                        navigateToSettings();
                    }

                    //playback items
                    else if (reviewFootageClicked) {
                        navigateToVideos();
                    }

                }

                //row 1 items (initial camera command call)
                else {
                    mainActivity.callCommand(CommandType.GET_ALARM_STATE, Fly12Fragment.this);
                }

                break;

            case GET_ALARM_STATE:

                //initial action
                if (initialLoadFromAlarm) {
                    // checkAlarmState path: only the alarm tile is drawn, and initialLoadDone
                    // stays false.
                    setAlarmStateUI();
                }

                //skip retrieving the recording state while the camera is connected over WiFi
                else if (CameraCtrl.isConnected()) {
                    // Example: startCall while CameraCtrl.isConnected() is true ends right after
                    // GET_ALARM_STATE, without ever sending GET_RECORDING_STATE.
                    doneInitialLoad();
                } else {
                    getRecordingState();
                }
                break;

            case GET_RECORDING_STATE:

                //row 1 items
                setRecordStateUI();

                //row 2 items
                //if commandType is get recording state, come from alarm / settings / playback
                if (alarmClicked) {
                    // alarmClicked is checked first, so a recording-state reply after an alarm
                    // toggle only redraws the alarm tile, even when a settings or footage request
                    // is also pending.
                    alarmClicked = false;
                    setAlarmStateUI();
                    DialogUtils.dismissProgressDialog();
                } else if (settingsClicked) {
                    DialogUtils.dismissProgressDialog();
                    // The progress dialog is closed before the confirmation so the dialog can be
                    // answered; true selects the settings message.
                    displayConfirmation(true);
                } else if (reviewFootageClicked) {
                    DialogUtils.dismissProgressDialog();
                    displayConfirmation(false);
                } else {
                    // No flag set means this reply belongs to the startup chain, which ends here.
                    doneInitialLoad();
                }

                break;

            case ALARM_ON:
                setAlarmStateUI();
                break;

            case ALARM_OFF:
                // Clearing the alarm-dialog flag first ends the early-alarm exception in onClick.
                sharedPrefUtility.setAlarmDialogShowing(false);
                setAlarmStateUI();
                if (initialLoadFromAlarm) {
                    initialLoadFromAlarm = false;
                    // The alarm was silenced during the checkAlarmState path, so the deferred full
                    // load starts now.
                    startCall();

                } else {

                    mainActivity.runOnUiThread(() -> {
                        setAlarmStateUI();

                        // The Handler is created on the UI thread, so after 1000 ms the recording
                        // state is requested there with alarmClicked set. Its reply then redraws
                        // the alarm tile and closes the progress dialog instead of finishing the
                        // startup load.
                        new Handler().postDelayed(() -> {
                            alarmClicked = true;
                            getRecordingState();
                        }, 1000);
                    });
                }
                break;

            case RECORD_ON:
                setRecordStateUI();
                break;

            case RECORD_OFF:

                //refresh record icon
                setRecordStateUI();

                //refresh free space, then continue any pending settings / footage navigation
                fromRecord = true;
                mainActivity.callCommand(CommandType.GET_FREE_SPACE, Fly12Fragment.this);
                break;
        }
    }

    @Override
    public void onCommandError(CommandType commandType) {
        switch (commandType) {
            case GET_FREE_SPACE:
                // The "X" marker makes setSDStateUI show "-" instead of a size.
                settingsData.setFree_space("X");
                setSDStateUI();

                //row 1 items (initial camera command call)
                if (!fromRecord) {
                    mainActivity.callCommand(CommandType.GET_ALARM_STATE, Fly12Fragment.this);
                } else {

                    //coming from record action
                    if (settingsClicked) {
                        navigateToSettings();
                    } else if (reviewFootageClicked) {
                        navigateToVideos();
                    }

                }

                break;

            // Errors on the other read steps continue as the success path does, so the sequence
            // does not stall.
            case SET_DATE_TIME:
            case GET_BATTERY_LEVEL:
            case GET_ALARM_STATE:
            case GET_RECORDING_STATE:
                onCommandResult(commandType, null);
                break;

            // Errors for record and alarm commands land here and change nothing.
            default:
                break;
        }
    }

    @Override
    public void onCommandNoResponse(CommandType commandType) {
        // Only logged. No next command is sent, so a chain waiting on this command stops at it.
        Log.e(TAG, "onCommandNoResponse " + commandType.name());
    }

    //Actions (Record, Settings)

    private void recordingAction() {
        // The choice rests on the tile's label as last drawn by setRecordStateUI, compared
        // case-insensitively; a label matching neither string sends nothing. The pulsing dot is
        // hidden at once, before the RECORD_OFF reply redraws the tile.
        String mRecording = mRecordTextView.getText().toString();
        if (mRecording.equalsIgnoreCase(getString(R.string.record))) {
            mainActivity.callCommand(CommandType.RECORD_ON, Fly12Fragment.this);
        } else if (mRecording.equalsIgnoreCase(getString(R.string.recording))) {

            mRecordPreDotImageView.setVisibility(View.INVISIBLE);
            mainActivity.callCommand(CommandType.RECORD_OFF, Fly12Fragment.this);
        }
    }

    //check recording state
    public void settingsAction() {
        // The flag must be set before getRecordingState, because the reply, or the WiFi shortcut,
        // reads it to decide between confirming and navigating. The progress dialog stays up until
        // that branch closes it.
        settingsClicked = true;
        DialogUtils.showProgressDialog(getActivity(), getString(R.string.please_wait), true);
        getRecordingState();
    }

    //Row 2 Actions (Alarm, Playback)

    private void alarmAction() {
        // Exact label match toggles the alarm: the off label sends ALARM_ON, the on label sends
        // ALARM_OFF, and any other text sends nothing.
        String mAlarm = mAlarmTextView.getText().toString();
        if (mAlarm.equals(getString(R.string.alarm))) {
            mainActivity.callCommand(CommandType.ALARM_ON, Fly12Fragment.this);
        } else if (mAlarm.equals(getString(R.string.alarm_on))) {
            mainActivity.callCommand(CommandType.ALARM_OFF, Fly12Fragment.this);
        }
    }

    public void playbackAction() {
        // The footage flow starts only when PermissionUtils.storageGranted, called with 9997,
        // returns true; otherwise nothing further happens here.
        if (PermissionUtils.storageGranted(mainActivity, 9997)) {
            reviewFootageClicked = true;
            DialogUtils.showProgressDialog(getActivity(), getString(R.string.please_wait), false);
            getRecordingState();
        }

    }

    //Row 3 Actions (Strava)

    private void stravaAction() {
        // A non-blank stored Strava token starts a sync; a missing or blank one opens the Strava
        // settings screen instead.
        String stravaAccessToken = OverlaySharedPrefUtility.getInstance(getActivity()).getStravaToken();
        if (!StringUtils.isBlank(stravaAccessToken)) {
            syncStravaData(stravaAccessToken);
        } else {
            ActivityUtils.navigateToActivity(getActivity(), StravaSettingsActivity.class);
        }
    }

    /**
     * Swaps the inner loading bars for the percentage texts, redraws the four state tiles and then
     * sets initialLoadDone, which unlocks onClick. The flag is set on the calling thread at once,
     * while the posted UI work may run later.
     */
    private void doneInitialLoad() {
        mainActivity.runOnUiThread(() -> {

            mBatteryInnerProgress.setVisibility(View.GONE);
            mBatteryPercentTextView.setVisibility(View.VISIBLE);

            mSdInnerProgress.setVisibility(View.GONE);
            mSdPercentTextView.setVisibility(View.VISIBLE);
        });

        setRecordStateUI();
        setBatteryStateUI();
        setSDStateUI();
        setAlarmStateUI();

        initialLoadDone = true;
    }

    //Set UI
    private void setRecordStateUI() {
        //get data from settings object
        if (mainActivity.settingsDataIsNull()) {
            // Each setter returns quietly while the activity holds no SettingsData, leaving its
            // tile as last drawn.
            return;
        }

        // isAdded guards the getResources and getString calls in the posted block, which need the
        // fragment attached to its host.
        if (isAdded()) {
            mainActivity.runOnUiThread(() -> {
                mRecordImageView.setEnabled(true);
                mRecordImageView.setAlpha(1.0f);

                // Recording shows its label, icon and an animated dot. The cast expects
                // record_anim to inflate as an AnimationDrawable, which is then started.
                if (settingsData.getRecordingState()) {
                    mRecordTextView.setText(getResources().getString(R.string.recording));
                    mRecordImageView.setImageResource(R.drawable.ico_recording1);
                    mRecordPreDotImageView.setImageResource(R.drawable.record_anim);
                    mRecordPreDotImageView.setVisibility(View.VISIBLE);
                    AnimationDrawable pre_anim = (AnimationDrawable) mRecordPreDotImageView.getDrawable();
                    pre_anim.start();
                } else {
                    mRecordTextView.setText(getResources().getString(R.string.record));
                    mRecordImageView.setImageResource(R.drawable.ico_record);
                    mRecordPreDotImageView.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Shows the level through the battery_level string and as outer progress. At 25 or below the
     * text takes the accent colour and the bar turns red; for example 25 gives red, and 26 gives
     * green with white text.
     */
    private void setBatteryStateUI() {

        //get data from settings object
        if (mainActivity.settingsDataIsNull()) {
            return;
        }

        if (isAdded()) {
            mainActivity.runOnUiThread(() -> {
                int batteryLevel = settingsData.getBattery_level();
                String batteryValue = getString(R.string.battery_level, String.valueOf(batteryLevel));
                mBatteryPercentTextView.setText(batteryValue);

                //change text color / progress color if battery level is 25% and below
                if (batteryLevel <= 25) {
                    mBatteryPercentTextView.setTextColor(getResources().getColor(R.color.colorAccent));
                    Drawable progress = getResources().getDrawable(R.drawable.progress_red);
                    mBatteryOuterProgress.setProgressDrawable(progress);
                } else {
                    mBatteryPercentTextView.setTextColor(Color.WHITE);
                    Drawable progress = getResources().getDrawable(R.drawable.progress_green);
                    mBatteryOuterProgress.setProgressDrawable(progress);
                }

                mBatteryOuterProgress.setProgress(batteryLevel);

            });

        }
    }

    /**
     * Free space is read as two colon-separated parts, with the unit found by a GB or MB
     * substring; for example "12.5:GB" splits into "12.5" and "GB" and shows free_space_gb with
     * "12.5". An "X" marker, a part count other than two or no known unit shows "-". A null value
     * leaves the text untouched.
     */
    private void setSDStateUI() {

        //get data from settings object
        if (mainActivity.settingsDataIsNull()) {
            return;
        }

        if (isAdded()) {
            mainActivity.runOnUiThread(() -> {

                if (settingsData.getFree_space() != null) {
                    String freeSpace = "-";

                    if (!settingsData.getFree_space().contains("X")) {
                        String[] spaceArr = settingsData.getFree_space().split(":");
                        if (spaceArr.length == 2) {
                            if (settingsData.getFree_space().contains("GB"))
                                freeSpace = getString(R.string.free_space_gb, spaceArr[0]);
                            else if (settingsData.getFree_space().contains("MB"))
                                freeSpace = getString(R.string.free_space_mb, spaceArr[0]);
                        }
                    }
                    mSdPercentTextView.setText(freeSpace);
                }
                mSdOuterProgress.setProgress(0);
            });
        }
    }

    /**
     * Re-enables and undims the alarm tile, draws it on or off from SettingsData, and saves the
     * state in shared preferences for the Fly12 device type. When the alarm is on,
     * Utility.isNotified is also cleared.
     */
    private void setAlarmStateUI() {

        //get data from settings object
        if (mainActivity.settingsDataIsNull()) {
            return;
        }

        if (isAdded()) {
            mainActivity.runOnUiThread(() -> {
                mAlarmLayout.setEnabled(true);
                mAlarmLayout.setAlpha(1.0f);
                mAlarmTextView.setTextColor(getResources().getColor(R.color.main_round_rect_text));
                if (settingsData.getAlarmState()) {
                    Utility.isNotified = false;
                    mAlarmTextView.setText(getString(R.string.alarm_on));
                    mAlarmImageView.setImageResource(R.drawable.ico_alarm_on);
                    mAlarmLayout.setBackgroundResource(R.drawable.round_rect_yellow);
                } else {
                    mAlarmTextView.setText(getString(R.string.alarm));
                    mAlarmImageView.setImageResource(R.drawable.main_alarm_off_icon_selector);
                    mAlarmLayout.setBackgroundResource(R.drawable.round_rect_selector);
                }
                sharedPrefUtility.setAlarm(settingsData.getAlarmState(), BluetoothDeviceType.Fly12);
            });

        }
    }

    //Confirmation
    private void displayConfirmation(boolean isSettings) {

        //settings data may not be loaded yet
        if (settingsData != null) {

            // The user is asked only while the camera is recording. Proceeding sends RECORD_OFF,
            // whose reply leads through GET_FREE_SPACE to navigateToSettings or navigateToVideos.
            // When not recording, navigation happens at once.
            if (settingsData.getRecordingState()) {

                //recording message for settings, else footage message
                String footageRecordingMsg = getString(R.string.footage_msg);
                if (isSettings) {
                    footageRecordingMsg = getString(R.string.recording_msg);
                }

                DialogUtils.showDialog(getActivity(), null, footageRecordingMsg, getString(R.string.proceed), getString(R.string.cancel), new DialogListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        DialogUtils.showProgressDialog(getActivity(), getString(R.string.please_wait), true);
                        mainActivity.callCommand(CommandType.RECORD_OFF, Fly12Fragment.this);
                    }

                    @Override
                    public void onNegativeButtonClicked() {

                        // Cancel drops the pending flag so a later free-space reply does not
                        // navigate; for settings the activity's side-menu flag is cleared as well.
                        if (isSettings) {
                            mainActivity.sideMenuSettingsClicked = false;
                            settingsClicked = false;
                        } else {
                            reviewFootageClicked = false;
                        }
                    }
                });
            } else {
                if (isSettings) {
                    navigateToSettings();
                } else {
                    navigateToVideos();
                }
            }
        }
    }

    //Navigation
    private void navigateToSettings() {
        // The flag is cleared before navigating so later replies cannot trigger it again; the
        // progress dialog opened by settingsAction or the confirmation is closed here.
        settingsClicked = false;
        DialogUtils.dismissProgressDialog();
        mainActivity.goToSettings();
    }

    private void navigateToVideos() {
        // Same as navigateToSettings, for the footage flow opened by playbackAction.
        reviewFootageClicked = false;
        DialogUtils.dismissProgressDialog();
        mainActivity.goToFootage();
    }

    /**
     * With the WiFi link connected, no command is sent: the record tile is drawn as not recording,
     * and the pending alarm, footage or settings action finishes directly, without a confirmation.
     * Otherwise GET_RECORDING_STATE is sent and onCommandResult handles the reply.
     */
    private void getRecordingState() {
        if (CameraCtrl.isConnected()) {

            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    mRecordTextView.setText(getActivity().getResources().getString(R.string.record));
                    mRecordImageView.setImageResource(R.drawable.ico_record);
                    mRecordPreDotImageView.setVisibility(View.INVISIBLE);

                    if (alarmClicked) {
                        alarmClicked = false;
                        setAlarmStateUI();
                        DialogUtils.dismissProgressDialog();
                    } else if (reviewFootageClicked) {
                        reviewFootageClicked = false;
                        DialogUtils.dismissProgressDialog();
                        navigateToVideos();
                    } else if (settingsClicked) {
                        settingsClicked = false;

                        DialogUtils.dismissProgressDialog();

                        // The side-menu path opens SettingsActivity through navigateToActivity and
                        // the tile path through navigateToActivityLeft; both clear their flags
                        // first.
                        if (mainActivity.sideMenuSettingsClicked) {
                            mainActivity.sideMenuSettingsClicked = false;
                            ActivityUtils.navigateToActivity(getActivity(), SettingsActivity.class);
                        }
                        else
                            ActivityUtils.navigateToActivityLeft(getActivity(), SettingsActivity.class);
                    }
                });
            }
        } else {
            mainActivity.callCommand(CommandType.GET_RECORDING_STATE, Fly12Fragment.this);
        }
    }

    /**
     * Get strava activities & save them to the phone db
     *
     * @param accessToken strava access token
     */
    private void syncStravaData(String accessToken) {

        WifiUtil wifiUtil = WifiUtil.getInstance(getActivity());
        if (wifiUtil.isConnected() && wifiUtil.getGatewayIP().equals("192.168.42.1")) {
            DialogUtils.showDialog(getActivity(), getString(R.string.no_internet_title), getString(R.string.no_internet_msg));
            return;
        }

        if (Utility.isInternetConnected(mainActivity)) {
            // Old Strava video files and database rows are deleted before the download, so the
            // sync replaces earlier data rather than adding to it.
            FileUtils.deleteStravaVideoFiles();
            DataHelper.getInstance().deleteDataFromStrava();
            final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.sync_strava));
            StravaAPIUtils.getAndSaveActivities(accessToken, new StravaListener() {
                @Override
                public void onSuccess(String dataSize) {
                    progressDialog.dismiss();
                    // An empty size gets no message at all; the progress dialog has already been
                    // closed.
                    if (!TextUtils.isEmpty(dataSize)) {

                        new Handler(Looper.getMainLooper()).post(() -> {
                            int dataSizeInt = Integer.parseInt(dataSize);
                            if (dataSizeInt > 0) {
                                MapUtils mapUtils = new MapUtils(getActivity());
                                mapUtils.getDownloadedRegions(downloadedRegions -> {
                                    ArrayList<AvatarItem> avatarItems = DataHelper.getInstance().getAllAvatarItems();
                                    ArrayList<String> downloadedVideoIds = new ArrayList<>();
                                    for (int i = 0; i < downloadedRegions.size(); i++) {
                                        downloadedVideoIds.add(mapUtils.getRegionName(downloadedRegions.get(i)));
                                    }

                                    // Counts avatar items whose video id, as a string, matches no
                                    // downloaded region name. For example, items with ids 12, 15
                                    // and 20 against regions named "12" and "15" give 1.
                                    int videoIdsStillNeedToDownload = 0;
                                    for (AvatarItem item : avatarItems) {
                                        if (!downloadedVideoIds.contains(String.valueOf(item.getVideoId()))) {
                                            videoIdsStillNeedToDownload++;
                                        }
                                    }
                                    // With every map present, the with-map message shows.
                                    // Otherwise the downloadMaps preference chooses between
                                    // starting MainActivity.downloadMaps on the UI thread, with no
                                    // message here, and the plain message.
                                    if (videoIdsStillNeedToDownload == 0) {
                                        displayStravaSyncMessage(dataSizeInt, true);
                                    } else {
                                        if(sharedPrefUtility.downloadMaps())
                                            (getActivity() != null ? getActivity() : mainActivity).runOnUiThread(() -> mainActivity.downloadMaps());
                                        else
                                            displayStravaSyncMessage(dataSizeInt, false);
                                    }
                                });
                            } else {
                                displayStravaSyncMessage(dataSizeInt, false);
                            }
                        });
                    }
                }

                @Override
                public void onFail() {
                    progressDialog.dismiss();
                    // A failure reports zero activities, which shows the no-activity message.
                    displayStravaSyncMessage(0, false);
                }
            });
        } else {
            DialogUtils.showDialog(getActivity(), getString(R.string.no_internet_title), getString(R.string.no_internet_msg));
        }
    }

    /**
     * A count of zero or less gives the no-activity text. One uses a singular string, and more
     * format the count into a plural one, with the flag choosing the with-map variants; for
     * example (3, false) formats strava_many_activities with 3.
     */
    final void displayStravaSyncMessage(int dataSizeInt, boolean downloadedMapsNeeded) {
        String msg = getString(R.string.strava_no_activity);
        if (dataSizeInt > 0) {
            if(downloadedMapsNeeded) {
                msg = dataSizeInt == 1
                        ? getString(R.string.strava_one_activity_with_map)
                        : String.format(getString(R.string.strava_many_activities_with_map), dataSizeInt);
            } else {
                msg = dataSizeInt == 1
                        ? getString(R.string.strava_one_activity)
                        : String.format(getString(R.string.strava_many_activities), dataSizeInt);
            }
        }
        DialogUtils.showDialog(getActivity(), getString(R.string.strava_complete_title), msg);
    }

    /**
     * Reads the laid-out width of the battery tile and makes the rows and tiles that tall, so the
     * tiles come out square. A width of 0, as before layout, changes nothing, so this only has
     * effect after a layout pass.
     */
    public void updateViews() {
        //make sure view's width and height is equal
        screenItemsSize = mBatteryLayout.getWidth();

        if (screenItemsSize != 0) {
            //3 row heights
            mFirstRowLayout.setLayoutParams(getLayoutParams(mFirstRowLayout));
            mSecondRowLayout.setLayoutParams(getLayoutParams(mSecondRowLayout));
            mThirdRowLayout.setLayoutParams(getLayoutParams(mThirdRowLayout));

            //first row items
            mBatteryLayout.setLayoutParams(getLayoutParams(mBatteryLayout));
            mSdLayout.setLayoutParams(getLayoutParams(mSdLayout));
            mSettingsLayout.setLayoutParams(getLayoutParams(mSettingsLayout));

            //second row items
            mAlarmLayout.setLayoutParams(getLayoutParams(mAlarmLayout));
            mPlaybackLayout.setLayoutParams(getLayoutParams(mPlaybackLayout));

            //third row items
            mStravaLayout.setLayoutParams(getLayoutParams(mStravaLayout));

        }
    }

    /**
     * Changes the height on the view's existing LayoutParams object and returns it; passing it
     * back to setLayoutParams is what makes the view lay out again.
     */
    private ViewGroup.LayoutParams getLayoutParams(ViewGroup v) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.height = screenItemsSize;
        return params;
    }
}
