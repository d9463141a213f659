/*
 * Drives the main screen for a Fly12 camera by sending commands through the host activity and
 * handling each reply in onCommandResult. A reply either issues the next command or refreshes the
 * UI, so a load runs as a chain: battery level, free space, alarm state, and then either
 * doneInitialLoad or recording state followed by serial number. Boolean flags record why a chain
 * was started (an alarm, settings or playback tap, or a stop-recording request) and decide how it
 * ends. startCall and checkAlarmState copy the host's settingsData reference into this fragment,
 * and the set...StateUI methods draw from it on the UI thread. init must run before any of this,
 * and a separate Strava branch downloads activities, checks stored map regions and shows a summary
 * dialog.
 */
package com.callelia.cycliqplus2.ui.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.local.DataHelper;
import com.callelia.cycliqplus2.data.model.AvatarItem;
import com.callelia.cycliqplus2.data.preferences.OverlaySharedPrefUtility;
import com.callelia.cycliqplus2.data.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.databinding.FragmentMainBinding;
import com.callelia.cycliqplus2.firebase.FirebaseUtility;
import com.callelia.cycliqplus2.fly12wifi.CameraCtrl;
import com.callelia.cycliqplus2.ui.listeners.DialogListener;
import com.callelia.cycliqplus2.ui.listeners.StravaListener;
import com.callelia.cycliqplus2.ui.notification.NotificationService;
import com.callelia.cycliqplus2.ui.notification.PushNotification;
import com.callelia.cycliqplus2.ui.settings.SettingsActivity;
import com.callelia.cycliqplus2.ui.strava.StravaSettingsActivity;
import com.callelia.cycliqplus2.utils.ActivityUtils;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.DisconnectListener;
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
import java.util.List;

import timber.log.Timber;

/**
 * Receives every command reply because it passes itself as the CommandListener on each
 * mainActivity.callCommand call, including the one made from the dialog in displayConfirmation.
 */
public class Fly12Fragment extends Fragment implements CommandListener {

    /**
     * Set in onCreateView; every method that touches views assumes it is non-null, so none of them
     * may run before the view exists.
     */
    private FragmentMainBinding mBinding;
    private SharedPrefUtility sharedPrefUtility;
    /**
     * The host activity and the device type come only from init, not from the arguments bundle, so
     * both stay null until init is called.
     */
    private MainActivity mainActivity;
    private BluetoothDeviceType bluetoothDeviceType;
    /**
     * Taken from mainActivity.settingsData in startCall and checkAlarmState; the set...StateUI
     * methods, displayConfirmation and the GET_SERIAL_NUMBER branch read their values from this
     * field.
     */
    private SettingsData settingsData;
    /**
     * Width in pixels of the battery tile, captured by updateViews and reused as the height of
     * each row and tile; 0 means layout has not happened yet.
     */
    private int screenItemsSize = 0;
    /**
     * initialLoadFromAlarm marks a load that began in checkAlarmState, so the GET_ALARM_STATE
     * reply only redraws the alarm tile and the ALARM_OFF reply restarts through startCall.
     * initialLoadDone gates onClicked, and fromRecord makes a GET_FREE_SPACE reply finish a
     * navigation instead of asking for the alarm state.
     */
    private boolean initialLoadFromAlarm = false, initialLoadDone = false, fromRecord = false;
    /**
     * Each flag records which tap started a recording-state query so that the chain ends in the
     * matching action. The GET_SERIAL_NUMBER branch checks alarm, then settings, then video, while
     * getRecordingState checks alarm, then video, then settings.
     */
    private boolean alarmClicked = false, settingsClicked = false, videoEditClicked = false;

    public Fly12Fragment() {}

    /**
     * The arguments bundle is empty, so callers still have to call init on the returned instance.
     */
    static Fly12Fragment newInstance() {
        Bundle bundle = new Bundle();
        Fly12Fragment fragment = new Fly12Fragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Must be called before startCall, checkAlarmState, onClicked or any command reply, because
     * those use mainActivity without a null check.
     */
    public void init(MainActivity mainActivity, BluetoothDeviceType bluetoothDeviceType) {
        this.mainActivity = mainActivity;
        this.bluetoothDeviceType = bluetoothDeviceType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in the constructor because requireActivity throws until the
        // fragment is attached.
        sharedPrefUtility = new SharedPrefUtility(requireActivity());
        // Each onCreate wraps whatever default handler is current at that moment, so repeated
        // creations nest one wrapper inside another.
        setOnErrorFailedExceptionHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_main, container, false);
        mBinding.mainSdText.setText(getString(R.string.free_space));
        return mBinding.getRoot();
    }

    @Override
    public void onResume() {

        super.onResume();
        Timber.i("Running onResume()...");

        // Re-read on every resume so a tooltip setting changed on another screen takes effect on
        // return; all six info icons follow this one flag.
        boolean show = sharedPrefUtility.isTooltipON();
        mBinding.mainBatteryInfo.setVisibility(show ? View.VISIBLE : View.GONE);
        mBinding.mainSdInfo.setVisibility(show ? View.VISIBLE : View.GONE);
        mBinding.mainSettingsInfo.setVisibility(show ? View.VISIBLE : View.GONE);
        mBinding.mainAlarmInfo.setVisibility(show ? View.VISIBLE : View.GONE);
        mBinding.mainPlaybackInfo.setVisibility(show ? View.VISIBLE : View.GONE);
        mBinding.mainStravaInfo.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts the load for a connected camera. It shows the disconnect controls and hides the
     * record button until doneInitialLoad shows it again. It then fires the first commands, whose
     * replies continue the chain in onCommandResult.
     */
    void startCall() {

        Timber.i("Running startCall()...");

        // Refreshed here because the UI setters read this field, not the host's.
        settingsData = mainActivity.settingsData;
        Timber.i("settingsData: %s", settingsData);

        mBinding.mainRecordImg.setVisibility(View.GONE);
        mainActivity.mMainBinding.mainDeviceDisconnect.setVisibility(View.VISIBLE);
        mainActivity.mMainBinding.mainDeviceName.setVisibility(View.GONE);
        mBinding.mainDisconnectContainer.setVisibility(View.VISIBLE);

        Timber.i("Attempt to sync the date and time...");
        try {
            mainActivity.callCommand(CommandType.GET_BATTERY_LEVEL, this);
            // Because && binds tighter than ||, this reads as sync on and (forced, or camera not
            // recording); for example, sync on, force off and recording true sends no
            // SET_DATE_TIME. A null settingsData throws here only when force is off; the catch
            // logs it and skips the date sync, and INFO_SYNC below is still sent.
            if (sharedPrefUtility.isSyncDateTimeON() && sharedPrefUtility.isForceSyncDateTimeOn() || sharedPrefUtility.isSyncDateTimeON() && !settingsData.getRecordingState()) {
                mainActivity.callCommand(CommandType.SET_DATE_TIME, this);
            }
        } catch (Exception e) {
            Timber.i("Exception %s", e.getLocalizedMessage());
        }
        mainActivity.callCommand(CommandType.INFO_SYNC, this);

        Timber.i("startCall() has finished");
        // Runs at once rather than waiting for replies, so initialLoadDone becomes true when this
        // returns; the tiles show whatever settingsData already holds, and later replies redraw
        // them.
        doneInitialLoad();
    }

    /**
     * Alternative entry that reads the alarm state before anything else; the GET_ALARM_STATE reply
     * then only redraws the alarm tile, and the load proper waits for an ALARM_OFF reply.
     */
    void checkAlarmState() {
        Timber.i("Running checkAlarmState()...");
        settingsData = mainActivity.settingsData;
        initialLoadFromAlarm = true;
        mainActivity.callCommand(CommandType.GET_ALARM_STATE, this);
    }

    /**
     * Draws the alarm-on look directly, without reading settingsData and without saving the alarm
     * preference the way setAlarmStateUI does.
     */
    void turnOnAlarmUI() {
        Timber.i("Running turnOnAlarmUI()...");

        mBinding.mainAlarmContainer.setEnabled(true);
        mBinding.mainAlarmContainer.setAlpha(1);
        mBinding.mainAlarmText.setTextColor(ContextCompat.getColor(getContext(), R.color.main_round_rect_text));
        mBinding.mainAlarmText.setText(getString(R.string.alarm_on));
        mBinding.mainAlarmImg.setImageResource(R.drawable.ico_alarm_on);
        mBinding.mainAlarmContainer.setBackgroundResource(R.drawable.round_rect_yellow);
    }

    void onClicked(View view) {

        // Single click handler for every tile on the screen, dispatching on the view id.
        Timber.i("Running onClicked()...");
        Timber.i("view.getId(): %s", view.getId());
        Timber.i("initialLoadDone: %s", initialLoadDone);

        // Alarm and the dialog is showing
        if (!initialLoadDone && sharedPrefUtility.isAlarmDialogShowing() && view.getId() == R.id.main_alarm_container) {

            // Before the load finishes, tapping the alarm tile while the alarm dialog is showing
            // sends ALARM_OFF straight away; its reply clears that preference and, for a load
            // begun by checkAlarmState, calls startCall.
            mBinding.mainAlarmContainer.setEnabled(false);
            mBinding.mainAlarmContainer.setAlpha(0.7f);
            mainActivity.callCommand(CommandType.ALARM_OFF, this);
            return;
        }

        // Some options are not available until the initial load is complete
        if (!initialLoadDone && view.getId() != R.id.main_disconnect_container) {
            // Info icons are blocked here too, so before initialLoadDone only the disconnect tile
            // and the alarm-dialog case above respond.
            Toast.makeText(getActivity(), getString(R.string.wait_retrieving), Toast.LENGTH_LONG).show();
            return;
        }

        switch (view.getId()) {

            case R.id.main_alarm_info:
                mainActivity.showTooltips(TooltipUtils.Type.Alarm);
                break;
            case R.id.main_alarm_container:
                mainActivity.logToFirebase(FirebaseUtility.FlyValue.Alarm);
                // The plain alarm text means the alarm is off. The tile is dimmed and disabled
                // below until setAlarmStateUI re-enables it when the ALARM_ON or ALARM_OFF reply
                // arrives.
                if (mBinding.mainAlarmText.getText().equals(getString(R.string.alarm)))
                {
                    mBinding.mainAlarmText.setTextColor(Color.BLACK);
                    mBinding.mainAlarmImg.setImageResource(R.drawable.ico_alarm_off_black);
                }
                mBinding.mainAlarmContainer.setEnabled(false);
                mBinding.mainAlarmContainer.setAlpha(0.7f);
                alarmAction();
                break;
            case R.id.main_settings_info:
                mainActivity.showTooltips(TooltipUtils.Type.Settings);
                break;
            case R.id.main_settings_container:
                mainActivity.logToFirebase(FirebaseUtility.FlyValue.Settings);
                settingsAction();
                break;
            case R.id.main_battery_info:
                mainActivity.showTooltips(TooltipUtils.Type.Battery);
                break;
            case R.id.main_sd_info:
                mainActivity.showTooltips(TooltipUtils.Type.FreeSpace);
                break;
            case R.id.main_playback_info:
                mainActivity.showTooltips(TooltipUtils.Type.Playback);
                break;
            case R.id.main_strava_info:
                mainActivity.showTooltips(TooltipUtils.Type.SyncStrava);
                break;
            case R.id.main_disconnect_container:
                mainActivity.logToFirebase(FirebaseUtility.FlyValue.Disconnect);
                sharedPrefUtility.setFromRestart(false);
                mainActivity.disconnect();
                break;
            case R.id.main_record_img:   //rec on/off
                // With recording control off, the record image only shows the device picture, so
                // taps on it do nothing.
                if (sharedPrefUtility.isRecordingControlON())
                {
                    mainActivity.logToFirebase(FirebaseUtility.FlyValue.Record);
                    // Disabled and dimmed to block repeat taps; setRecordStateUI re-enables the
                    // button once the RECORD_ON or RECORD_OFF reply arrives.
                    mBinding.mainRecordImg.setEnabled(false);
                    mBinding.mainRecordImg.setAlpha(0.6f);
                    recordingAction();
                }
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

    /**
     * Chooses the command from the label that setRecordStateUI last wrote, compared without case.
     * Any other text sends no command.
     */
    private void recordingAction() {

        Timber.i("Running recordingAction()...");

        String text = mBinding.mainRecordText.getText().toString();

        //if not currently recording
        if (text.equalsIgnoreCase(getString(R.string.not_recording))) {
            mainActivity.callCommand(CommandType.RECORD_ON, this);
        }
        //currently recording
        else if (text.equalsIgnoreCase(getString(R.string.recording))) {
            // The dot is hidden before the reply so the recording animation stops as soon as the
            // user taps stop.
            mBinding.mainRecordPreDot.setVisibility(View.GONE);
            mainActivity.callCommand(CommandType.RECORD_OFF, this);
        }
    }

    /**
     * The progress dialog stays up until the recording-state chain ends in navigateToSettings, the
     * confirmation dialog or the CameraCtrl shortcut in getRecordingState.
     */
    private void settingsAction() {

        Timber.i("Running settingsAction()...");

        settingsClicked = true;
        DialogUtils.showProgressDialog(getActivity(), getString(R.string.please_wait), true);
        getRecordingState();
    }

    private void alarmAction() {

        Timber.i("Running alarmAction()...");

        // Uses the same label-driven choice as recordingAction, but compares case-sensitively
        // against the alarm strings that setAlarmStateUI writes.
        String text = mBinding.mainAlarmText.getText().toString();

        if (text.equals(getString(R.string.alarm))) {
            mainActivity.callCommand(CommandType.ALARM_ON, this);
        } else if (text.equals(getString(R.string.alarm_on))) {
            mainActivity.callCommand(CommandType.ALARM_OFF, this);
        }
    }

    void playbackAction() {

        Timber.i("Running playbackAction()...");

        // Does nothing unless PermissionUtils reports storage access; the number is the request
        // code passed to it.
        if (PermissionUtils.storageGranted(mainActivity, 9997)) {
            videoEditClicked = true;
            DialogUtils.showProgressDialog(getActivity(), getString(R.string.please_wait), false);
            getRecordingState();
        }
    }

    private void stravaAction() {

        Timber.i("Running stravaAction()...");

        // A blank token opens the Strava settings screen instead of syncing.
        String stravaToken = OverlaySharedPrefUtility.getInstance(getActivity()).getStravaToken();

        if (!StringUtils.isBlank(stravaToken)) {
            syncStravaData(stravaToken);
        } else {
            ActivityUtils.navigateToActivity(getActivity(), StravaSettingsActivity.class);
        }
    }

    /**
     * Acts as the state machine for all replies. On a normal load the order is GET_BATTERY_LEVEL,
     * GET_FREE_SPACE and GET_ALARM_STATE, and then either doneInitialLoad (when CameraCtrl reports
     * a connection) or GET_RECORDING_STATE followed by GET_SERIAL_NUMBER.
     */
    @Override
    public void onCommandResult(CommandType commandType, String data) {

        Timber.i("Running onCommandResult()...");
        Timber.i("commandType: %s", commandType);
        Timber.i("data: %s", data);

        switch (commandType) {

            case SET_DATE_TIME:
                if (sharedPrefUtility.isDevelopersModeOn())
                    Toast.makeText(getActivity(), getString(R.string.sync_date_time_dialog) + " \nCurrent date and time: " + data, Toast.LENGTH_LONG).show();
                else Toast.makeText(getActivity(), getString(R.string.sync_date_time_dialog), Toast.LENGTH_LONG).show();
                // Battery level is requested again, so the battery, free space and alarm chain
                // also runs after the clock sync.
                mainActivity.callCommand(CommandType.GET_BATTERY_LEVEL, this);
                doneInitialLoad();
                break;
            case GET_BATTERY_LEVEL:
                mainActivity.callCommand(CommandType.GET_FREE_SPACE, this);
                break;
            case GET_FREE_SPACE:
                // fromRecord is set by the RECORD_OFF reply. In that case free space was re-read
                // after stopping a recording, and the chain ends in the pending settings or video
                // navigation instead of the alarm query.
                if (!fromRecord) {
                    mainActivity.callCommand(CommandType.GET_ALARM_STATE, this);
                } else {
                    if (settingsClicked) {
                        navigateToSettings();
                    } else if (videoEditClicked) {
                        navigateToVideos();
                    }
                }
                break;
            case GET_ALARM_STATE:
                if (initialLoadFromAlarm)
                    setAlarmStateUI();
                else {
                    // When CameraCtrl reports a connection, the recording state is not queried and
                    // the load ends here; otherwise getRecordingState sends GET_RECORDING_STATE.
                    if (CameraCtrl.isConnected())
                        doneInitialLoad();
                    else getRecordingState();
                }
                break;
            case GET_RECORDING_STATE:
                setRecordStateUI();
                mainActivity.callCommand(CommandType.GET_SERIAL_NUMBER, this);
                break;
            case GET_SERIAL_NUMBER:
                // The side menu receives the serial number only at this step, after the
                // GET_SERIAL_NUMBER reply.
                mainActivity.mMainBinding.sideMenu.updateViews(true, BluetoothDeviceType.Fly12, sharedPrefUtility.getPairedBTDeviceName(), settingsData.getSerial_number());
                // The alarm flag is cleared here. The settings and video flags stay set through
                // displayConfirmation until a navigation or the dialog's cancel clears them.
                if (alarmClicked) {
                    alarmClicked = false;
                    setAlarmStateUI();
                    DialogUtils.dismissProgressDialog();
                } else if (settingsClicked) {
                    DialogUtils.dismissProgressDialog();
                    displayConfirmation(true);
                } else if (videoEditClicked) {
                    DialogUtils.dismissProgressDialog();
                    displayConfirmation(false);
                } else doneInitialLoad();
                break;
            case ALARM_ON:
                setAlarmStateUI();
                break;
            case ALARM_OFF:
                // Cleared first so that a later tap no longer takes the early alarm-dialog branch
                // in onClicked.
                sharedPrefUtility.setAlarmDialogShowing(false);
                setAlarmStateUI();
                if (initialLoadFromAlarm) {
                    initialLoadFromAlarm = false;
                    startCall();
                } else mainActivity.runOnUiThread(() -> {
                    setAlarmStateUI();
                    new Handler().postDelayed(() -> {
                        alarmClicked = true;
                        getRecordingState();
                    }, 1000);
                });
                break;
            case RECORD_ON:
                // When auto-disconnect is enabled, a recording start calls the host's inactivity
                // timer, and the RECORD_OFF branch stops DisconnectListener's timer.
                if (sharedPrefUtility.isAutoDisconnectControlOn())
                    mainActivity.inactivityTimer();
                setRecordStateUI();
                break;
            case RECORD_OFF:
                if (sharedPrefUtility.isAutoDisconnectControlOn())
                    DisconnectListener.stopDisconnectTimer();
                setRecordStateUI();
                // Marks that the next GET_FREE_SPACE reply should finish a pending settings or
                // video navigation; the Proceed button in displayConfirmation leads here.
                fromRecord = true;
                mainActivity.callCommand(CommandType.GET_FREE_SPACE, this);
                break;
        }
    }

    @Override
    public void onCommandError(CommandType commandType) {

        Timber.i("Running onCommandError()...");

        // Only a free-space failure is handled. "X" is the marker that setSDStateUI treats as
        // unknown and shows as "-". The chain then branches exactly as on success, so the load
        // does not stall; errors for other commands are ignored.
        if (commandType == CommandType.GET_FREE_SPACE) {
            settingsData.setFree_space("X");
            setSDStateUI();
            if (!fromRecord) {
                mainActivity.callCommand(CommandType.GET_ALARM_STATE, this);
            } else if (settingsClicked) {
                navigateToSettings();
            } else if (videoEditClicked) {
                navigateToVideos();
            }
        }
    }

    @Override
    public void onCommandNoResponse(CommandType commandType) {
        // Only logs; no follow-up command is sent, so the chain that issued this command stops
        // here.
        Timber.d("onCommandNoResponse %s", commandType.name());
    }

    /**
     * Switches the screen from loading to ready. It hides the spinners, shows the values and the
     * record button, redraws every tile and labels the disconnect control with the paired name
     * without spaces. It can run several times per connection (from startCall and from the
     * SET_DATE_TIME, GET_ALARM_STATE and GET_SERIAL_NUMBER replies) and repeats every step each
     * time.
     */
    private void doneInitialLoad() {

        Timber.i("Running doneInitialLoad()...");

        mainActivity.runOnUiThread(() ->
        {
            mBinding.mainBatteryInnerProgress.setVisibility(View.GONE);
            mBinding.mainBatteryPercentageText.setVisibility(View.VISIBLE);
            mBinding.mainSdInnerProgress.setVisibility(View.GONE);
            mBinding.mainSdPercentageText.setVisibility(View.VISIBLE);
            mBinding.mainDeviceInnerProgress.setVisibility(View.GONE);
            mBinding.mainRecordImg.setVisibility(View.VISIBLE);
            mainActivity.mMainBinding.mainDeviceDisconnect.setVisibility(View.VISIBLE);
            mainActivity.mMainBinding.mainDeviceType.setText("Fly12");
        });

        FirebaseUtility.getInstance(mainActivity).logDeviceEvent("FLY12OG", bluetoothDeviceType.name());

        setRecordStateUI();
        setBatteryStateUI();
        setSDStateUI();
        setAlarmStateUI();
        mainActivity.mMainBinding.mainDeviceDisconnect.setText(sharedPrefUtility.getPairedBTDeviceName().replace(" ", ""));

        if (sharedPrefUtility.isConnectedDeviceNotificationOn()) {

            // API 28 and API 25 or lower use the persistent notification; the else branch
            // therefore covers API 26, 27 and 29 and up, where the intent starts
            // NotificationService as a foreground service.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P || Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                PushNotification.persistentNotification(
                        mainActivity, 5,
                        sharedPrefUtility.getPairedBTDeviceName().replace(" ", ""));
            } else {
                Intent intent = new Intent(mainActivity, NotificationService.class);
                intent.putExtra("device_name", sharedPrefUtility.getPairedBTDeviceName());
                intent.setAction("ACTION_START_FOREGROUND_SERVICE");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Timber.i("Running SDK 26+/Android 8+ code...");
                    mainActivity.startForegroundService(intent);
                }
            }
        }
        // Set last so that onClicked accepts taps only after every tile has been drawn once.
        initialLoadDone = true;
    }

    public void recordingControl() {
        Timber.i("Running recordingControl()...");
        setRecordStateUI();
    }

    /**
     * Returns early when the host has no settings data or the fragment is detached, since
     * getString and getResources need an attached fragment. With recording control on, the button
     * reflects settingsData's recording state and re-enables itself; with it off, the button
     * becomes a device picture labelled with the paired name.
     */
    void setRecordStateUI() {

        Timber.i("Running setRecordStateUI()...");

        if (mainActivity.settingsDataIsNull()) return;

        if (isAdded()) {

            if (sharedPrefUtility.isRecordingControlON()) {

                mainActivity.runOnUiThread(() -> {

                    mBinding.mainRecordImg.setEnabled(true);
                    mBinding.mainRecordImg.setAlpha(1f);
                    int padding = Utility.getPadding(getContext());
                    mBinding.mainRecordImg.setPadding(padding, 0, padding, 0);

                    if (settingsData.getRecordingState()) {
                        mBinding.mainRecordText.setText(getResources().getString(R.string.recording));
                        mBinding.mainRecordImg.setImageResource(R.drawable.ico_recording1);
                        // The resource is set first so that the drawable cast to AnimationDrawable
                        // below is the one just loaded from record_anim.
                        mBinding.mainRecordPreDot.setImageResource(R.drawable.record_anim);
                        mBinding.mainRecordPreDot.setVisibility(View.VISIBLE);
                        ((AnimationDrawable) mBinding.mainRecordPreDot.getDrawable()).start();
                    } else {
                        mBinding.mainRecordPreDot.setVisibility(View.GONE);
                        mBinding.mainRecordText.setText(getActivity().getResources().getString(R.string.not_recording));
                        mBinding.mainRecordImg.setImageResource(R.drawable.ico_record);
                    }
                });

            } else {

                mainActivity.runOnUiThread(() -> {

                    mBinding.mainRecordPreDot.setVisibility(View.GONE);
                    mBinding.mainRecordImg.setPadding(0, 0, 0, 0);
                    mBinding.mainRecordImg.setImageResource(R.drawable.fly12);
                    mBinding.mainRecordText.setText(sharedPrefUtility.getPairedBTDeviceName());
                });
            }
        }
    }

    /**
     * Draws the level in red at 25 or below and in white with a green ring above it; for example,
     * 25 is drawn red and 26 green. The same integer is passed to setProgress.
     */
    private void setBatteryStateUI() {

        Timber.i("Running setBatteryStateUI()...");

        if (mainActivity.settingsDataIsNull()) return;

        if (isAdded()) {

            mainActivity.runOnUiThread(() -> {

                int batteryLevelInt = settingsData.getBattery_level();
                String batteryLevel = getString(R.string.battery_level, String.valueOf(batteryLevelInt));
                mBinding.mainBatteryPercentageText.setText(batteryLevel);

                if (batteryLevelInt <= 25) {
                    mBinding.mainBatteryPercentageText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                    Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.progress_red, null);
                    mBinding.mainBatteryOuterProgress.setProgressDrawable(drawable);
                } else {
                    mBinding.mainBatteryPercentageText.setTextColor(Color.WHITE);
                    Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.progress_green, null);
                    mBinding.mainBatteryOuterProgress.setProgressDrawable(drawable);
                }
                mBinding.mainBatteryOuterProgress.setProgress(batteryLevelInt);
            });
        }
    }

    /**
     * Parses settingsData's free-space string and writes it to the SD tile; the outer ring is set
     * to 0 on every call.
     */
    private void setSDStateUI() {

        Timber.i("Running setSDStateUI()...");

        if (mainActivity.settingsDataIsNull()) return;

        if (isAdded()) {

            mainActivity.runOnUiThread(() -> {

                // "-" remains when the value carries the "X" marker, does not split into exactly
                // two parts on ":", or names neither GB nor MB. For example, "12:GB" gives the GB
                // string with "12", while "12" or "1:2:GB" gives "-". A null value leaves the
                // previous text in place.
                String freeSpace = "-";

                if (settingsData.getFree_space() != null) {
                    if (!settingsData.getFree_space().contains("X")) {
                        String[] freeSpaceArray = settingsData.getFree_space().split(":");
                        if (freeSpaceArray.length == 2) {
                            if (settingsData.getFree_space().contains("GB")) {
                                freeSpace = getString(R.string.free_space_gb, freeSpaceArray[0]);
                            } else if (settingsData.getFree_space().contains("MB")) {
                                freeSpace = getString(R.string.free_space_mb, freeSpaceArray[0]);
                            }
                        }
                    }

                    mBinding.mainSdPercentageText.setText(freeSpace);
                }
                mBinding.mainSdOuterProgress.setProgress(0);
            });
        }
    }

    /**
     * Re-enables the alarm tile that onClicked disabled, draws the on or off look from
     * settingsData, and saves the state to preferences under the Fly12 type. The on state also
     * resets Utility.isNotified to false.
     */
    private void setAlarmStateUI() {

        Timber.i("Running setAlarmStateUI()...");

        if (mainActivity.settingsDataIsNull()) return;

        try {

            if (isAdded()) {

                mainActivity.runOnUiThread(() -> {

                    mBinding.mainAlarmContainer.setEnabled(true);
                    mBinding.mainAlarmContainer.setAlpha(1);
                    mBinding.mainAlarmText.setTextColor(ContextCompat.getColor(getContext(), R.color.main_round_rect_text));

                    if (settingsData.getAlarmState()) {
                        Utility.isNotified = false;
                        mBinding.mainAlarmText.setText(getString(R.string.alarm_on));
                        mBinding.mainAlarmImg.setImageResource(R.drawable.ico_alarm_on);
                        mBinding.mainAlarmContainer.setBackgroundResource(R.drawable.round_rect_yellow);
                    } else {
                        mBinding.mainAlarmText.setText(getString(R.string.alarm));
                        mBinding.mainAlarmImg.setImageResource(R.drawable.main_alarm_off_icon_selector);
                        mBinding.mainAlarmContainer.setBackgroundResource(R.drawable.round_rect_selector);
                    }
                    sharedPrefUtility.setAlarm(settingsData.getAlarmState(), BluetoothDeviceType.Fly12);
                });
            }

        } catch (Exception e) {
            Timber.e("Exception %s", e.getLocalizedMessage());
        }
    }

    /**
     * If the camera is recording, it asks before leaving; settings selects both the message and
     * the target. Proceed shows a progress dialog and sends RECORD_OFF, whose reply and the
     * following GET_FREE_SPACE reply perform the navigation. Cancel clears the pending flag, and
     * for settings also the host's sideMenuSettingsClicked. If not recording, it navigates
     * immediately.
     */
    private void displayConfirmation(boolean settings) {

        Timber.i("Running displayConfirmation()...");

        if (settingsData == null) return;

        if (settingsData.getRecordingState()) {
            String message = getString(R.string.footage_msg);
            if (settings) {
                message = getString(R.string.recording_msg, getString(R.string.fly12));
            }

            DialogUtils.showDialog(getActivity(), null, message, getString(R.string.proceed), getString(R.string.cancel), null, new DialogListener() {
                @Override
                public void onPositiveButtonClicked() {

                    DialogUtils.showProgressDialog(getActivity(), getString(R.string.please_wait), true);
                    mainActivity.callCommand(CommandType.RECORD_OFF, Fly12Fragment.this);
                }

                @Override
                public void onNegativeButtonClicked() {
                    if (settings) {
                        mainActivity.sideMenuSettingsClicked = false;
                        settingsClicked = false;
                    } else {
                        videoEditClicked = false;
                    }
                }
            });
        } else {
            if (settings) navigateToSettings();
            else navigateToVideos();
        }
    }

    private void navigateToSettings() {

        Timber.i("Running navigateToSettings()...");

        // The flag is cleared before navigating so a later free-space or serial-number reply does
        // not navigate a second time.
        settingsClicked = false;
        DialogUtils.dismissProgressDialog();
        mainActivity.goToSettings();
    }

    private void navigateToVideos() {

        Timber.i("Running navigateToVideos()...");

        // Same reason as in navigateToSettings: the flag is cleared before navigating so a later
        // reply cannot repeat it.
        videoEditClicked = false;
        DialogUtils.dismissProgressDialog();
        mainActivity.goToVideoEdit();
    }

    /**
     * When CameraCtrl reports a connection, it skips the camera query. It resets the record image
     * to the device picture and completes the pending action directly, checking alarm, then video,
     * then settings; settings opens SettingsActivity with the default transition when it came from
     * the side menu and a left transition otherwise. Without that connection it sends
     * GET_RECORDING_STATE, and the GET_SERIAL_NUMBER reply finishes the action instead. If the
     * activity is gone, the pending action is dropped.
     */
    private void getRecordingState() {

        Timber.i("Running getRecordingState()...");

        if (CameraCtrl.isConnected())
        {
            if (getActivity() != null) {

                getActivity().runOnUiThread(() -> {

                    mBinding.mainRecordImg.setImageResource(R.drawable.fly12);
                    mBinding.mainRecordPreDot.setVisibility(View.GONE);

                    if (alarmClicked) {
                        alarmClicked = false;
                        setAlarmStateUI();
                        DialogUtils.dismissProgressDialog();
                    } else if (videoEditClicked) {
                        videoEditClicked = false;
                        DialogUtils.dismissProgressDialog();
                        navigateToVideos();
                    } else if (settingsClicked) {
                        settingsClicked = false;
                        DialogUtils.dismissProgressDialog();
                        if (mainActivity.sideMenuSettingsClicked) {
                            mainActivity.sideMenuSettingsClicked = false;
                            ActivityUtils.navigateToActivity(getActivity(), SettingsActivity.class);
                        } else {
                            ActivityUtils.navigateToActivityLeft(getActivity(), SettingsActivity.class);
                        }
                    }
                });
            }
        } else {
            mainActivity.callCommand(CommandType.GET_RECORDING_STATE, this);
        }
    }

    private void syncStravaData(String stravaToken) {

        Timber.i("Running syncStravaData()...");

        WifiUtil wifiUtil = WifiUtil.getInstance(getActivity());

        // Connected to the camera's own Wi-Fi network, so there is no internet access
        if (wifiUtil.isConnected() && wifiUtil.getGatewayIP().equals("192.168.42.1")) {
            DialogUtils.showDialog(getActivity(), getString(R.string.no_internet_title), getString(R.string.no_internet_msg));
        } else {
            if (Utility.isInternetConnected(mainActivity)) {

                // Local Strava videos and stored Strava data are deleted before downloading, so
                // the result reflects only this sync.
                FileUtils.deleteStravaVideoFiles();
                DataHelper.getInstance().deleteDataFromStrava();

                ProgressDialog stravaProgressDialog = ProgressDialog.show(getActivity(), "",
                        getString(R.string.sync_strava));

                StravaAPIUtils.getAndSaveActivities(stravaToken, new StravaListener() {

                    @Override
                    public void onSuccess(String size) {
                        stravaProgressDialog.dismiss();
                        // An empty size string closes the progress dialog without showing any
                        // message.
                        if (!TextUtils.isEmpty(size)) {

                            // Posted to the main looper so the parsing, the map check and any
                            // dialog run on the UI thread.
                            new Handler(Looper.getMainLooper()).post(() -> {

                                final int stravaActivitySize = Integer.parseInt(size);
                                if (stravaActivitySize > 0) {
                                    MapUtils mapUtils = new MapUtils(getActivity());
                                    mapUtils.getDownloadedRegions(downloadedRegions -> {

                                        ArrayList<AvatarItem> avatarItems = DataHelper.getInstance().getAllAvatarItems();
                                        List<String> downloadedRegionNames = new ArrayList<>();

                                        for (int i = 0; i < downloadedRegions.size(); i++) {
                                            downloadedRegionNames.add(mapUtils.getRegionName(downloadedRegions.get(i)));
                                        }

                                        // Counts avatar items whose video id, as text, is not
                                        // among the downloaded region names. For example, ids 101,
                                        // 102 and 103 against regions named 101 and 102 give 1
                                        // missing. With no avatar items the count stays 0 and maps
                                        // count as present.
                                        int missingMapCount = 0;
                                        for (AvatarItem avatarItem : avatarItems) {
                                            if (!downloadedRegionNames.contains(String.valueOf(avatarItem.getVideoId()))) {
                                                missingMapCount = missingMapCount + 1;
                                            }
                                        }

                                        boolean mapsExists = missingMapCount == 0;

                                        if (mapsExists) {
                                            displayStravaSyncMessage(stravaActivitySize, true);
                                        } else {
                                            // When the download_maps preference is on, the host
                                            // downloads the missing maps and no sync message is
                                            // shown here.
                                            if (sharedPrefUtility.getBooleanValue("download_maps")) {
                                                // Falls back to the host activity when the fragment
                                                // is already detached.
                                                Activity activity = getActivity() != null ? getActivity() : mainActivity;
                                                activity.runOnUiThread(() -> mainActivity.downloadMaps());
                                            } else {
                                                displayStravaSyncMessage(stravaActivitySize, false);
                                            }
                                        }
                                    });
                                } else {
                                    displayStravaSyncMessage(stravaActivitySize, false);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFail() {
                        stravaProgressDialog.dismiss();
                        // A failure shows the same dialog as a sync that found no activities.
                        displayStravaSyncMessage(0, false);
                    }
                });

            } else {
                DialogUtils.showDialog(getActivity(), getString(R.string.no_internet_title), getString(R.string.no_internet_msg));
            }
        }
    }

    /**
     * Chooses the text by count: 0 or less gives the no-activity text, 1 the singular text, and
     * more a format string filled with the count; isMapExists picks the with-map variants. For
     * example, size 4 with maps gives strava_many_activities_with_map formatted with 4.
     */
    private void displayStravaSyncMessage(int size, boolean isMapExists) {

        Timber.i("Running displayStravaSyncMessage()...");

        String msg = getString(R.string.strava_no_activity);

        if (size > 0) {
            if (isMapExists) {
                msg = size == 1 ? getString(R.string.strava_one_activity_with_map) : String.format(getString(R.string.strava_many_activities_with_map), size);
            } else {
                msg = size == 1 ? getString(R.string.strava_one_activity) : String.format(getString(R.string.strava_many_activities), size);
            }
        }
        DialogUtils.showDialog(getActivity(), getString(R.string.strava_complete_title), msg);
    }

    /**
     * Sets the two rows and four tiles, the battery tile included, to a height equal to the
     * battery tile's width, and does nothing while that width is 0. Developer mode shows the
     * Strava tile and gives the playback tile a 7-pixel right margin; otherwise the margin is 0
     * and the Strava tile is hidden.
     */
    public void updateViews() {

        Timber.i("Running updateViews()...");

        screenItemsSize = mBinding.mainBatteryContainer.getWidth();
        if (screenItemsSize == 0)
            return;

        mBinding.mainFirstRow.setLayoutParams(getLayoutParams(mBinding.mainFirstRow));
        mBinding.mainSecondRow.setLayoutParams(getLayoutParams(mBinding.mainSecondRow));
        mBinding.mainBatteryContainer.setLayoutParams(getLayoutParams(mBinding.mainBatteryContainer));
        mBinding.mainSdContainer.setLayoutParams(getLayoutParams(mBinding.mainSdContainer));
        mBinding.mainSettingsContainer.setLayoutParams(getLayoutParams(mBinding.mainSettingsContainer));
        mBinding.mainAlarmContainer.setLayoutParams(getLayoutParams(mBinding.mainAlarmContainer));

        if (sharedPrefUtility.isDevelopersModeOn()) {
            mBinding.stravaContainer.setVisibility(View.VISIBLE);
            setMargins(mBinding.playbackContainer, 0, 0, 7, 0);
        } else {
            setMargins(mBinding.playbackContainer, 0, 0, 0, 0);
            mBinding.stravaContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Changes the view's existing params object in place and returns it; passing it back through
     * setLayoutParams is what makes the view lay out again.
     */
    private ViewGroup.LayoutParams getLayoutParams(ViewGroup viewGroup) {

        Timber.i("Running getLayoutParams()...");

        ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
        layoutParams.height = screenItemsSize;
        return layoutParams;
    }

    /**
     * Values are in pixels; a view whose params are not MarginLayoutParams is left unchanged.
     */
    private void setMargins(View view, int left, int top, int right, int bottom) {

        Timber.i("Running setMargins()...");

        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams viewParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            viewParams.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Installs a process-wide default handler that chains to the previous one. On an
     * AndroidRuntimeException it logs the message and calls Looper.loop() on the failing thread so
     * that thread keeps dispatching messages. Any other throwable goes to the previous handler and
     * is dropped when there was none.
     */
    private void setOnErrorFailedExceptionHandler() {

        Timber.i("Running setOnErrorFailedExceptionHandler()...");

        final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {

            if (throwable instanceof AndroidRuntimeException) {
                Timber.e("DefaultUncaughtExceptionHandler %s", throwable.getLocalizedMessage());
                Looper.loop();
            } else if (oldHandler != null) {
                oldHandler.uncaughtException(thread, throwable);
            }
        });
    }
}
