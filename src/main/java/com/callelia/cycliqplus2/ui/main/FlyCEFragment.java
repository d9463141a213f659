/*
 * Drives the dashboard for a connected camera device: battery, locked files on the SD card, the
 * bike alarm and recording. It fills the dashboard from a chain of Bluetooth commands sent through
 * MainActivity.callCommand. Each command's outcome comes back to one of the three CommandListener
 * callbacks, and that callback sends the next command. The order depends on BluetoothDeviceType,
 * and every chain reaches doneInitialLoad, which unlocks the buttons and may start a periodic
 * refresh. The callbacks read the settingsData object taken from MainActivity, and flags such as
 * refreshEnabled, alarmClicked and settingsClicked choose which branch a result takes. init must
 * run before startCall or any click, and onCreate must run before onResume, because they set
 * mainActivity, bluetoothMain and the preferences helper that everything else uses.
 */
package com.callelia.cycliqplus2.ui.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AndroidRuntimeException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.local.DataHelper;
import com.callelia.cycliqplus2.data.model.BluetoothONModel;
import com.callelia.cycliqplus2.data.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.databinding.FragmentCeDashboardBinding;
import com.callelia.cycliqplus2.firebase.FirebaseUtility;
import com.callelia.cycliqplus2.ui.custom.FirmwareUpdateNotification;
import com.callelia.cycliqplus2.ui.listeners.DialogListener;
import com.callelia.cycliqplus2.ui.notification.NotificationService;
import com.callelia.cycliqplus2.ui.notification.PushNotification;
import com.callelia.cycliqplus2.ui.strava.StravaSettingsActivity;
import com.callelia.cycliqplus2.utils.ActivityUtils;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.DisconnectListener;
import com.callelia.cycliqplus2.utils.TooltipUtils;
import com.callelia.cycliqplus2.utils.Utility;
import com.callelia.cycliqsdk.bluetooth.BluetoothMain;
import com.callelia.cycliqsdk.models.SettingsData;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;
import com.callelia.cycliqsdk.utilities.CommandListener;
import com.callelia.cycliqsdk.utilities.CommandType;
import com.callelia.cycliqsdk.utilities.Utilities;

import java.util.Calendar;

import timber.log.Timber;

/**
 * Registers itself as the listener on each callCommand, so every command result, error or missing
 * response for this screen is routed back through onCommandResult, onCommandError or
 * onCommandNoResponse below.
 */
public class FlyCEFragment extends Fragment implements CommandListener {

    // Private members
    private SharedPrefUtility sharedPrefUtility;
    /**
     * Set in onCreateView; every UI method writes through it, so none of them may run before the
     * view exists.
     */
    private FragmentCeDashboardBinding mBinding;
    /**
     * Owner activity, given by init; supplies callCommand, settingsData, the side menu binding and
     * navigation.
     */
    private MainActivity mainActivity;
    /**
     * Copied from mainActivity.bluetoothMain when init runs; used to test the connection and to
     * send the dummy command after the initial load.
     */
    private BluetoothMain bluetoothMain;
    /**
     * Refreshed from mainActivity.settingsData in startCall, and lazily in the click actions when
     * still null; every state check and UI update reads device values from it.
     */
    private SettingsData settingsData;

    /**
     * Display name of the device model, set by setRecordStateUI and put into the recording warning
     * of the settings dialog; null until setRecordStateUI has run past its null check.
     */
    private String bluetoothDevice;
    /**
     * Drawable picked in doneInitialLoad from the device model; shown on the record button when
     * the recording-control preference is off, and 0 until the first load finishes.
     */
    private int imageDeviceResource;

    // Booleans
    private boolean initialLoadFromAlarm = false;
    /**
     * Gate for most dashboard buttons: cleared in startCall and set near the end of
     * doneInitialLoad, so taps made while the command chain is still loading only get a wait
     * toast.
     */
    private boolean initialLoadDone = false;
    /**
     * Set by the delayed step after an ALARM_OFF result so that the following GET_RECORDING_STATE
     * result redraws the alarm and closes the progress dialog instead of going on to
     * SET_DATE_TIME.
     */
    private boolean alarmClicked = false;
    /**
     * True while a trip to the settings page is pending; it suppresses warning tooltips, makes the
     * RECORD_OFF result navigate, and is cleared by navigateToSettings or by cancelling the
     * dialog.
     */
    private boolean settingsClicked = false;
    /**
     * INFO_SYNC is sent twice at the first load: the first result schedules a second request after
     * one second and sets this flag, and only results seen after that move the chain on. Nothing
     * in this class clears it again.
     */
    private boolean infoSyncCalled = false;
    /**
     * Set when SD formatting is confirmed on a Fly6CE, so the next GET_BLE_FIRMWARE result sends
     * FORMAT_SD_CARD instead of continuing the load chain; cleared as soon as it is used.
     */
    private boolean isFormatSDCard = false;

    // Refresh
    private boolean refreshEnabled = false;
    /**
     * Stays false during the first refresh pass, which then sets it; later passes show the loading
     * spinners in refreshData and, in developer mode, a refreshed toast.
     */
    private boolean isRefreshToastDisplayed = false;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment; it carries the one-second retries and the periodic refresh runnable.
     */
    private final Handler handler = new Handler();
    /**
     * Chosen device model, set by init; it selects the per-model branches in the command chain,
     * the battery thresholds and the SD rules.
     */
    private BluetoothDeviceType bluetoothDeviceType;
    /**
     * Log tag used only for the Bluetooth sample dump after a firmware check.
     */
    private static final String TAG = "FlyCEFragment";

    /**
     * Creates the fragment with an empty argument bundle; nothing is wired yet, so the caller
     * still has to call init before the fragment is used.
     */
    static synchronized FlyCEFragment newInstance() {
        Bundle args = new Bundle();
        FlyCEFragment fragment = new FlyCEFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must be called before startCall, clicks or any command result, since almost every method
     * dereferences mainActivity, bluetoothMain or bluetoothDeviceType.
     */
    public void init(MainActivity mainActivity, BluetoothDeviceType bluetoothDeviceType) {
        this.mainActivity = mainActivity;
        this.bluetoothMain = mainActivity.bluetoothMain;
        this.bluetoothDeviceType = bluetoothDeviceType;
    }

    /**
     * Called when fragment is first created
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Creates the preferences helper here, before onCreateView and onResume, which read it,
        // and installs the process-wide exception handler.
        super.onCreate(savedInstanceState);

        // Setup shared preferences
        sharedPrefUtility = new SharedPrefUtility(requireActivity());

        // Runs on every creation of this fragment, so each new instance wraps whatever default
        // handler was installed before it.
        setOnErrorFailedExceptionHandler();
    }

    /**
     * Inflates the dashboard layout
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned root
        // itself.
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_ce_dashboard, container, false);
        View view = mBinding.getRoot();

        // Set bindings
        mBinding.mainSdText.setText(getString(R.string.locked_files));

        // Return
        return view;
    }

    /**
     * Called when fragment is resumed
     */
    @Override
    public void onResume() {
        // Re-reads the tooltip preference on every resume, so a change made on another screen
        // shows up as soon as the user comes back.
        super.onResume();

        // Set new tooltip mode visibility
        int visibility = sharedPrefUtility.isTooltipON() ? View.VISIBLE : View.GONE;
        // One setting drives all four info icons: VISIBLE when tooltips are on, GONE otherwise.
        mBinding.mainBatteryInfo.setVisibility(visibility);
        mBinding.mainSdInfo.setVisibility(visibility);
        mBinding.mainSettingsInfo.setVisibility(visibility);
        mBinding.mainAlarmInfo.setVisibility(visibility);

    }

    /**
     * Called when connection is made to the device
     */
    void startCall() {
        // Resets the dashboard to its loading state and starts the command chain; results arrive
        // later in onCommandResult.
        Timber.i("Running startCall()...");

        // Takes the activity's current settingsData so later callbacks read the object filled in
        // by the commands.
        settingsData = mainActivity.settingsData;
        Timber.i("settingsData: %s", settingsData);

        // Set data
        initialLoadDone = false;

        // Set styles and actions
        mBinding.mainBatteryInnerProgress.setVisibility(View.VISIBLE);
        // Percentages and the record button stay hidden until doneInitialLoad or
        // disableProgressBar shows them again.
        mBinding.mainBatteryPercentageText.setVisibility(View.GONE);
        mBinding.mainSdInnerProgress.setVisibility(View.VISIBLE);
        mBinding.mainSdPercentageText.setVisibility(View.GONE);
        mBinding.mainRecordImg.setVisibility(View.GONE);

        // Zeroes the rings so old values from an earlier connection are not shown while loading.
        mBinding.mainBatteryOuterProgress.setProgress(0);
        mBinding.mainSdOuterProgress.setProgress(0);
        mBinding.mainDeviceInnerProgress.setProgress(0);

        // Perform sync info
        try {
            // Commands are only sent while connected; any exception is swallowed, which leaves the
            // loading spinners on screen.
            if (bluetoothMain.isBluetoothConnected()) {
                // After a restart the device is first told to stop recording; that RECORD_OFF
                // result clears the restart flag and then sends INFO_SYNC, joining the normal
                // chain.
                if (sharedPrefUtility.fromRestart()) {
                    mainActivity.callCommand(CommandType.RECORD_OFF, this);
                } else {
                    mainActivity.callCommand(CommandType.INFO_SYNC, this);
                }
            }
        } catch (Exception ignored) {
        }
    }

    //*************************************** CLICKS ********************************************

    @SuppressLint("NonConstantResourceId")
    void onClicked(View v) {
        // Dispatches on the view id. Every case except disconnect and record first checks
        // initialLoadDone and only shows a wait toast until the load has finished.
        switch (v.getId()) {

            // Logs the click and runs alarmAction, which checks battery and SD rules before any
            // alarm command is sent.
            case R.id.main_alarm_container:
                Timber.i("Alarm button pressed");

                if (!initialLoadDone) {
                    Toast.makeText(getActivity(), getString(R.string.wait_retrieving), Toast.LENGTH_LONG).show();
                    return;
                }

                // Log click event
                mainActivity.logToFirebase(FirebaseUtility.FlyValue.Alarm);
                alarmAction();

                break;

            case R.id.main_alarm_info:
                if (!initialLoadDone) {
                    Toast.makeText(getActivity(), getString(R.string.wait_retrieving), Toast.LENGTH_LONG).show();
                    return;
                }
                mainActivity.showTooltips(TooltipUtils.Type.Alarm);

                break;

            case R.id.main_battery_info:
                if (!initialLoadDone) {
                    Toast.makeText(getActivity(), getString(R.string.wait_retrieving), Toast.LENGTH_LONG).show();
                    return;
                }
                mainActivity.showTooltips(TooltipUtils.Type.Battery);

                break;

            // Disconnect works even during loading; it clears the restart flag so the next
            // connection begins with INFO_SYNC, and stops the refresh loop before disconnecting.
            case R.id.main_disconnect_container:
                Timber.i("Disconnect button pressed");

                // Log click event
                mainActivity.logToFirebase(FirebaseUtility.FlyValue.Disconnect);
                sharedPrefUtility.setFromRestart(false);

                // Removes pending refresh posts; a command chain already in flight still
                // completes.
                if (refreshEnabled) {
                    disableAutoRefresh();
                }

                mainActivity.disconnect();

                break;

            // Opens the gallery through ActivityUtils, passing 1001 as its second argument.
            case R.id.main_playback_container:
                if (!initialLoadDone) {
                    Toast.makeText(getActivity(), getString(R.string.wait_retrieving), Toast.LENGTH_LONG).show();
                    return;
                }

                // Log click event
                mainActivity.logToFirebase(FirebaseUtility.FlyValue.Playback);

                // Go to gallery
                ActivityUtils.goToGallery(mainActivity, 1001);
                break;

            case R.id.main_playback_info:
                if (!initialLoadDone) {
                    Toast.makeText(getActivity(), getString(R.string.wait_retrieving), Toast.LENGTH_LONG).show();
                    return;
                }
                mainActivity.showTooltips(TooltipUtils.Type.Playback);

                break;

            // Not gated by initialLoadDone; nothing happens unless the recording-control
            // preference is on.
            case R.id.main_record_img:
                Timber.i("Recording button pressed");

                // Log click event
                mainActivity.logToFirebase(FirebaseUtility.FlyValue.Record);

                if (sharedPrefUtility.isRecordingControlON()) {
                    Timber.i("Recording button is visible");

                    // For every model except Fly12CE the button is dimmed to 0.6 alpha and
                    // recordingAction runs; setRecordStateUI resets alpha to 1.0 when it draws the
                    // active button.
                    if (bluetoothDeviceType != BluetoothDeviceType.Fly12CE) {
                        // Call record action
                        mBinding.mainRecordImg.setAlpha(0.6f);
                        recordingAction();
                    }

                    // The locked-files warning covers only a Fly12CE that is not recording with
                    // more than 50 percent locked files, e.g. 60 percent and idle shows the toast
                    // and sends nothing; any other case, any model included, reaches the else
                    // branch and calls recordingAction.
                    if (settingsData.getLockedFilesPercentage() > 50 && bluetoothDeviceType == BluetoothDeviceType.Fly12CE
                            && !settingsData.getRecordingState()) {
                        Toast.makeText(mainActivity, getString(R.string.toast_locked_file_warning), Toast.LENGTH_LONG).show();
                    } else {
                        // Call record action
                        mBinding.mainRecordImg.setAlpha(0.6f);
                        recordingAction();
                    }
                }
                break;

            case R.id.main_sd_info:
                if (!initialLoadDone) {
                    Toast.makeText(getActivity(), getString(R.string.wait_retrieving), Toast.LENGTH_LONG).show();
                    return;
                }
                mainActivity.showTooltips(TooltipUtils.Type.LockFiles);

                break;

            // Logs the click and runs settingsAction, which checks the battery and may ask to stop
            // recording before opening settings.
            case R.id.main_settings_container:
                Timber.i("Settings button pressed");

                if (!initialLoadDone) {
                    Toast.makeText(getActivity(), getString(R.string.wait_retrieving), Toast.LENGTH_LONG).show();
                    return;
                }
                // Log click event
                mainActivity.logToFirebase(FirebaseUtility.FlyValue.Settings);

                settingsAction();
                break;

            case R.id.main_settings_info:
                if (!initialLoadDone) {
                    Toast.makeText(getActivity(), getString(R.string.wait_retrieving), Toast.LENGTH_LONG).show();
                    return;
                }

                mainActivity.showTooltips(TooltipUtils.Type.Settings);
                break;

            // Logs the click and opens the Strava settings screen.
            case R.id.main_strava_container:
                if (!initialLoadDone) {
                    Toast.makeText(getActivity(), getString(R.string.wait_retrieving), Toast.LENGTH_LONG).show();
                    return;
                }

                // Log click event
                mainActivity.logToFirebase(FirebaseUtility.FlyValue.Strava);

                ActivityUtils.navigateToActivity(getActivity(), StravaSettingsActivity.class);
                break;

            case R.id.main_strava_info:
                if (!initialLoadDone) {
                    Toast.makeText(getActivity(), getString(R.string.wait_retrieving), Toast.LENGTH_LONG).show();
                    return;
                }
                mainActivity.showTooltips(TooltipUtils.Type.SyncStrava);

                break;

            default:
                break;
        }
    }

    //*************************************** COMMANDS ******************************************

    @Override
    public void onCommandResult(CommandType commandType, String result) {
        // Walks the load chain one result at a time. Fly12CE: INFO_SYNC twice, doneInitialLoad,
        // DSP firmware, BLE firmware, serial number, then date sync or auto refresh. Fly6CE:
        // INFO_SYNC twice, DSP firmware, BLE firmware, serial number, date sync, then
        // doneInitialLoad and refresh. Fly6GEN3: one INFO_SYNC, doneInitialLoad, DSP firmware, BLE
        // firmware, light pattern, serial number, then date sync or refresh.
        Timber.d("onCommandResult %s", commandType.name());

        switch (commandType) {
            case SET_DATE_TIME:
                if (sharedPrefUtility.isDevelopersModeOn()) {
                    // Developer mode adds the raw result string from the device to the toast.
                    String dateTimeString = getString(R.string.sync_date_time_dialog) + " \nCurrent date and time: " + result;
                    Toast.makeText(getActivity(), dateTimeString, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.sync_date_time_dialog), Toast.LENGTH_LONG).show();
                }

                // Only Fly6CE finishes its initial load after the date sync; the other models
                // already ran doneInitialLoad and now start or stop the refresh loop according to
                // the preference.
                if (bluetoothDeviceType == BluetoothDeviceType.Fly6CE) {
                    doneInitialLoad();
                } else {
                    if (sharedPrefUtility.isAutoRefreshEnabled()) {
                        enableAutoRefresh();
                    } else {
                        disableAutoRefresh();
                    }
                }
                break;
            case INFO_SYNC:
                // A refresh pass skips the firmware chain and re-reads alarm and then recording
                // state, whose result redraws the dashboard.
                if (refreshEnabled) {
                    mainActivity.callCommand(CommandType.GET_ALARM_STATE, this);
                    Timber.tag("InfoSync - getBatteryLevel: ").v("%s", settingsData.getBattery_level());
                } else {
                    if (bluetoothDeviceType == BluetoothDeviceType.Fly6GEN3) {
                        doneInitialLoad();
                    } else {
                        if (infoSyncCalled) {
                            if (bluetoothDeviceType == BluetoothDeviceType.Fly12CE) {
                                doneInitialLoad();
                            } else {
                                mainActivity.callCommand(CommandType.GET_DSP_FIRMWARE, this);
                            }

                            // For a Fly6CE that reports both recording and alarm on, the local
                            // recording flag is cleared so the dashboard shows the alarm state;
                            // the DSP firmware request has already been sent.
                            if (bluetoothDeviceType == BluetoothDeviceType.Fly6CE && settingsData.getRecordingState() && settingsData.getAlarmState()) {
                                // reset UI for Fly6CE
                                settingsData.setRecordingState(false);
                            }
                        } else {
                            // First INFO_SYNC of a load: a second request goes out after 1000 ms,
                            // and the flag is set inside the delayed step so only the second
                            // result moves the chain on.
                            handler.postDelayed(() -> {
                                mainActivity.callCommand(CommandType.INFO_SYNC, this);
                                infoSyncCalled = true;
                            }, 1000L);
                        }
                    }
                }
                break;
            case GET_DSP_FIRMWARE:
                Timber.d("Firmware Retrieved %s", settingsData.getDsp_version());
                // BLE state stored as 1 or 0 in the Bluetooth sample.
                int bleNew = settingsData.getBle_new() ? 1 : 0;
                boolean isLatest;
                if (bluetoothDeviceType == BluetoothDeviceType.Fly12CE) {
                    // The leading V is stripped before the version check, e.g. a version read as
                    // V1.2 is passed as 1.2; the result is stored in a model-specific preference.
                    isLatest = Utility.isFly12ceLatestFirmware(settingsData.getDsp_version().replace("V", ""));
                    sharedPrefUtility.setFLY12LatestVersion(isLatest);
                } else {
                    isLatest = Utility.isFly6ceLatestFirmware(settingsData.getDsp_version().replace("V", ""));
                    sharedPrefUtility.setIsLatestVersion(isLatest);
                    isLatest = Utility.isFly6ceLatestFirmware(settingsData.getDsp_version().replace("V", ""));
                }
                // A Bluetooth sample is stored only when the firmware is the latest, and the whole
                // table is then logged.
                if (isLatest) {
                    BluetoothONModel bluetoothONModel = new BluetoothONModel(settingsData.getDsp_version(), mainActivity.getDeviceMacAddress(), 1, bleNew);
                    DataHelper.getInstance().insertBluetoothOnSample(bluetoothONModel);
                    Timber.tag(TAG).v(DataHelper.getInstance().getBluetoothOn().toString());
                }
                // Always moves on to BLE firmware, whether or not the DSP firmware is the latest.
                mainActivity.callCommand(CommandType.GET_BLE_FIRMWARE, this);
                break;
            case GET_BLE_FIRMWARE:
                if (bluetoothDeviceType == BluetoothDeviceType.Fly6GEN3) {
                    // The update check needs battery above 20, locked files under 50 and a valid
                    // attached card, e.g. battery at exactly 20 skips it; the light pattern
                    // request is sent either way.
                    if (settingsData.getBattery_level() > 20 && settingsData.getLockedFilesPercentage() < 50 && settingsData.getCardAttached() && settingsData.isCardValid()) {
                        FirmwareUpdateNotification.getLatestFirmwareVersion(mainActivity, this, settingsData);
                    }
                    mainActivity.callCommand(CommandType.GET_LIGHT_PATTERN, this);
                } else {
                    // Format path started by showSDCardConfirmation: the BLE version check is
                    // stored on the activity, then FORMAT_SD_CARD is sent with a null listener
                    // instead of this fragment.
                    if (isFormatSDCard && bluetoothDeviceType == BluetoothDeviceType.Fly6CE) {
                        isFormatSDCard = false;
                        mainActivity.isFly6CELatestBLE = Utility.isFly6ceLatestFBLE(settingsData.getBle_version());
                        mainActivity.callCommand(CommandType.FORMAT_SD_CARD, null);
                    } else {
                        mainActivity.callCommand(CommandType.GET_SERIAL_NUMBER, this);
                    }
                }
                break;
            case GET_SERIAL_NUMBER:
                Timber.d("Serial Number Retrieved %s", result);
                // Updates the side menu with the paired name and the serial number just read.
                mainActivity.mMainBinding.sideMenu.updateViews(true, bluetoothDeviceType, sharedPrefUtility.getPairedBTDeviceName(), settingsData.getSerial_number());
                // Date sync runs when it is enabled and either forced or the device is idle, e.g.
                // sync on, force off and recording skips it; a Fly6GEN3 in that case gets a
                // failure toast and no refresh loop is started.
                if ((sharedPrefUtility.isSyncDateTimeON() && sharedPrefUtility.isForceSyncDateTimeOn()) || (sharedPrefUtility.isSyncDateTimeON() && !settingsData.getRecordingState())) {
                    mainActivity.callCommand(CommandType.SET_DATE_TIME, this);
                } else if (sharedPrefUtility.isSyncDateTimeON() && settingsData.getRecordingState() && bluetoothDeviceType == BluetoothDeviceType.Fly6GEN3) {
                    Toast.makeText(mainActivity, getString(R.string.toast_sync_fail), Toast.LENGTH_LONG).show();
                } else {
                    // Without a date sync, a Fly6CE ends its load here; other models only set the
                    // refresh loop.
                    if (bluetoothDeviceType == BluetoothDeviceType.Fly6CE) {
                        doneInitialLoad();
                    } else {
                        if (sharedPrefUtility.isAutoRefreshEnabled()) {
                            enableAutoRefresh();
                        } else {
                            disableAutoRefresh();
                        }
                    }
                }
                break;

            // Part of the fallback after an INFO_SYNC error: battery, then alarm state, then
            // recording state.
            case GET_BATTERY_LEVEL:
                mainActivity.callCommand(CommandType.GET_ALARM_STATE, this);
                break;

            case GET_LOCKED_FILES_PERCENTAGE:
                // Dismisses the progress dialog that waited for the locked-files value.
                DialogUtils.dismissProgressDialog();
                getString(R.string.lock_files, String.valueOf(settingsData.getLockedFilesPercentage()));
                break;

            case GET_ALARM_STATE:
                // initialLoadFromAlarm true only redraws the alarm; otherwise the recording state
                // is fetched next.
                if (initialLoadFromAlarm) {
                    setAlarmStateUI();
                } else {
                    mainActivity.callCommand(CommandType.GET_RECORDING_STATE, this);
                }

                break;

            case GET_RECORDING_STATE:
                // The record button is redrawn after every recording-state read, on refresh or
                // not.
                setRecordStateUI();

                // On a refresh pass with the preference still on, the spinners are removed and
                // battery, alarm and SD are redrawn from the new data.
                if (refreshEnabled && sharedPrefUtility.isAutoRefreshEnabled()) {
                    disableProgressBar();

                    setBatteryStateUI();
                    setAlarmStateUI();
                    setSDStateUI();

                    // The first refresh only sets the flag; later ones toast in developer mode.
                    if (isRefreshToastDisplayed && sharedPrefUtility.isDevelopersModeOn()) {
                        Toast.makeText(mainActivity, getString(R.string.toast_device_refreshed), Toast.LENGTH_SHORT).show();
                    } else {
                        isRefreshToastDisplayed = true;
                    }
                }

                // After an alarm-off cycle the alarm is redrawn and the dialog closed; on the
                // initial path, not on refresh, the chain goes on to SET_DATE_TIME.
                if (alarmClicked) {
                    // Dismiss progress bar
                    alarmClicked = false;
                    setAlarmStateUI();
                    DialogUtils.dismissProgressDialog();
                } else {
                    if (!refreshEnabled) {
                        mainActivity.callCommand(CommandType.SET_DATE_TIME, this);
                    }
                }

                break;

            case ALARM_ON:
                setAlarmStateUI();
                break;

            // An ALARM_OFF result clears the alarm-dialog flag and redraws the alarm before
            // choosing between a restart and a state re-read.
            case ALARM_OFF: {
                // Set flag
                sharedPrefUtility.setAlarmDialogShowing(false);

                // Check whether initial load
                setAlarmStateUI();

                if (initialLoadFromAlarm) {
                    initialLoadFromAlarm = false;
                    startCall();
                } else {
                    // Get new recording UI state
                    handler.postDelayed(() -> {
                        // After a one-second delay the recording state is re-read with
                        // alarmClicked set, so its result closes the alarm flow instead of syncing
                        // the date.
                        alarmClicked = true;
                        mainActivity.callCommand(CommandType.GET_RECORDING_STATE, this);
                    }, 1000L);
                }
                break;
            }
            case RECORD_ON:
                // With auto-disconnect on, starting to record starts the activity's inactivity
                // timer; RECORD_OFF stops the timer again.
                Toast.makeText(mainActivity, getString(R.string.toast_recording_started), Toast.LENGTH_LONG).show();
                if (sharedPrefUtility.isAutoDisconnectControlOn()) {
                    mainActivity.inactivityTimer();
                }
                setRecordStateUI();
                break;

            case RECORD_OFF:
                if (sharedPrefUtility.isAutoDisconnectControlOn()) {
                    DisconnectListener.stopDisconnectTimer();
                }
                Toast.makeText(mainActivity, getString(R.string.toast_recording_stopped), Toast.LENGTH_LONG).show();
                setRecordStateUI();
                // Restart handshake from startCall: clear the flag, then begin the normal
                // INFO_SYNC chain.
                if (sharedPrefUtility.fromRestart()) {
                    sharedPrefUtility.setFromRestart(false);
                    mainActivity.callCommand(CommandType.INFO_SYNC, this);
                }
                // A pending settings trip waits for recording to stop, then navigates.
                if (settingsClicked) {
                    DialogUtils.dismissProgressDialog();
                    navigateToSettings();
                }
                break;
            case SET_BEEP_INTERVAL:
                // After a beep-interval change the activity disconnects.
                mainActivity.disconnect();
                break;
            // Light pattern is read only in the Fly6GEN3 chain and then joins the serial-number
            // step.
            case GET_LIGHT_PATTERN:
                mainActivity.callCommand(CommandType.GET_SERIAL_NUMBER, this);
                break;
            case SD_CARD_STATUS:
                // An attached but invalid card shows the invalid state, with a tooltip unless
                // settings is pending; any other status shows the available percentage.
                if (settingsData.getCardAttached() && !settingsData.isCardValid()) {
                    if (!settingsClicked) {
                        mainActivity.showTooltip(TooltipUtils.Type.sdCardErrorWarning);
                    }
                    showSDInvalid();
                } else {
                    showSDAvailable();
                }
                break;
        }
    }

    @Override
    public void onCommandError(CommandType commandType) {
        // Only SET_DATE_TIME and INFO_SYNC errors change the flow; errors for other commands are
        // only logged.
        Timber.d("onCommandError %s", commandType.name());

        switch (commandType) {
            case SET_DATE_TIME:
                // A date-sync error still finishes the load, so the buttons are unlocked.
                doneInitialLoad();
                break;
            case INFO_SYNC:
                Timber.e("InfoSync - error");
                if (bluetoothDeviceType == BluetoothDeviceType.Fly6GEN3) {
                    doneInitialLoad();
                } else {
                    // Non-Fly6GEN3 devices fall back to the battery, alarm, recording and date
                    // chain; Fly6GEN3 ends the load at once.
                    mainActivity.callCommand(CommandType.GET_BATTERY_LEVEL, this);
                }
                break;
        }
    }

    @Override
    public void onCommandNoResponse(CommandType commandType) {
        // A missing response is handled per command, so the load chain can go on without that
        // value.
        Timber.d("onCommandNoResponse %s", commandType.name());

        switch (commandType) {
            case SET_DATE_TIME:
                if (bluetoothDeviceType == BluetoothDeviceType.Fly12CE) {
                    if (sharedPrefUtility.isDevelopersModeOn()) {
                        // Uses the phone's own clock, formatted as twelve digits: two-digit year,
                        // month, day, 24-hour hour, minute and second.
                        @SuppressLint("SimpleDateFormat") String dateTimeString = Utilities.formattedDate(Calendar.getInstance().getTime(), "yyMMddHHmmss");
                        dateTimeString = getString(R.string.sync_date_time_dialog) + " \nCurrent date and time: " + dateTimeString;
                        Toast.makeText(getActivity(), dateTimeString, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.sync_date_time_dialog), Toast.LENGTH_LONG).show();
                    }
                }

                // The load is finished even though the device never answered the date sync.
                doneInitialLoad();
                break;
            case INFO_SYNC:
                if (bluetoothDeviceType == BluetoothDeviceType.Fly6GEN3) {
                    doneInitialLoad();
                } else {
                    mainActivity.callCommand(CommandType.GET_BATTERY_LEVEL, this);
                }
                break;
            case GET_DSP_FIRMWARE:
                // The DSP firmware request is sent again with a null listener rather than this
                // fragment.
                mainActivity.callCommand(CommandType.GET_DSP_FIRMWARE, null);
                break;
            case GET_BLE_FIRMWARE:
                // A missing BLE firmware reply sends FORMAT_SD_CARD with a null listener.
                mainActivity.callCommand(CommandType.FORMAT_SD_CARD, null);
                break;
            // A missing locked-files value skips ahead to the alarm state.
            case GET_LOCKED_FILES_PERCENTAGE:
                mainActivity.callCommand(CommandType.GET_ALARM_STATE, this);
                break;

            case GET_ALARM_STATE:
                mainActivity.callCommand(CommandType.GET_RECORDING_STATE, this);
                break;

            case GET_RECORDING_STATE:
                // With settings pending, the confirmation dialog is shown; otherwise the load goes
                // on to the date sync.
                if (settingsClicked) {
                    DialogUtils.dismissProgressDialog();
                    displaySettingsConfirmation();
                } else {
                    mainActivity.callCommand(CommandType.SET_DATE_TIME, this);
                }
                break;
            // No SD status reply shows the card as unavailable.
            case SD_CARD_STATUS:
                showSDUnavailable();
                break;
        }
    }

    //*************************************** ACTIONS *******************************************

    /**
     * Checks whether an SD card is available for recording
     */
    private boolean sdCardAttached() {
        // Returns whether recording may start. Fly6GEN3 needs a card that is attached and valid;
        // other models only need it attached. When a card is missing, the toast shows unless the
        // device is on PC or USB with a valid card, e.g. no card, USB on and card valid returns
        // false with no toast.
        Timber.i("Running sdCardAttached()...");

        if (bluetoothDeviceType == BluetoothDeviceType.Fly6GEN3) {
            if (settingsData.getCardAttached() && settingsData.isCardValid()) {
                return true;
            }
            // SD card not available for recording
            Toast.makeText(mainActivity, getString(R.string.locked_recording_message), Toast.LENGTH_LONG).show();
            return false;
        }

        if (settingsData.getCardAttached()) {
            return true;
        }

        if (!(settingsData.isPCconnected() || settingsData.getUsbConnected()) || !settingsData.isCardValid()) {
            // SD card not available for recording
            Toast.makeText(mainActivity, getString(R.string.locked_recording_message), Toast.LENGTH_LONG).show();
        }
        return false;
    }
    /**
     * First sends GET_ALARM_STATE, whose result runs through the normal chain, then checks power
     * and SD before starting or stopping recording.
     */
    private void recordingAction() {
        Timber.i("Running recordingAction()...");
        mainActivity.callCommand(CommandType.GET_ALARM_STATE, this);
        Timber.i("Running recordingAction()...");
        if (settingsData == null) {
            settingsData = mainActivity.settingsData;
        }

        // Under 13 percent on battery is refused, e.g. 12 percent on battery refused but 12
        // percent on USB continues; notification 2 is sent when the home-safe setting is on.
        if (settingsData.getBattery_level() < 13 && !settingsData.getUsbConnected()) {
            Timber.i("Battery level is too low to record");
            Toast.makeText(getActivity(), getString(R.string.low_power_btn_msg), Toast.LENGTH_LONG).show();

            // Send notification
            if (sharedPrefUtility.isHomeSafeNotifOn()) {
                PushNotification.notification(mainActivity, 2, sharedPrefUtility.getPairedBTDeviceName());
            }

        } else {
            if (sdCardAttached()) {
                Timber.i("Prepare to start/stop recording...");
                recordingActionContinue();
            }
        }
    }

    /**
     * A Fly6CE with the alarm active only gets an explanatory dialog; otherwise the on/off choice
     * comes from the record label text, not from settingsData.
     */
    private void recordingActionContinue() {
        Timber.i("Running recordingActionContinue()...");
        if (bluetoothDeviceType == BluetoothDeviceType.Fly6CE && settingsData.getAlarmState()) {
            Timber.i("Bike alarm is active");
            DialogUtils.showDialog(getActivity(), getString(R.string.fly6ce_alarm_enabled_title), getString(R.string.fly6ce_alarm_enabled_msg));

        } else {
            Timber.i("Bike alarm is not active");
            String recordStr = mBinding.mainRecordText.getText().toString();

            Timber.i("recordStr: %s", recordStr);
            Timber.i("R.string.not_recording: %s", getString(R.string.not_recording));

            // A label containing the not_recording text sends RECORD_ON, one equal to recording
            // sends RECORD_OFF, and any other label sends nothing.
            if (recordStr.contains(getString(R.string.not_recording))) {
                mainActivity.callCommand(CommandType.RECORD_ON, this);

            } else if (recordStr.equalsIgnoreCase(getString(R.string.recording))) {
                mainActivity.callCommand(CommandType.RECORD_OFF, this);
            }
        }
    }

    /**
     * Battery thresholds differ by model: under 13 percent blocks Fly12CE and Fly6GEN3, under 7
     * percent blocks Fly6CE, e.g. 10 percent on battery blocks a Fly12CE but not a Fly6CE. USB
     * power always lifts the limit.
     */
    private void alarmAction() {
        Timber.i("Running alarmAction()...");

        if (settingsData == null) {
            settingsData = mainActivity.settingsData;
        }

        // Fly12ce
        if (bluetoothDeviceType == BluetoothDeviceType.Fly12CE || bluetoothDeviceType == BluetoothDeviceType.Fly6GEN3) {
            if (settingsData.getBattery_level() < 13 && !settingsData.getUsbConnected()) {
                // No battery
                Toast.makeText(getActivity(), getString(R.string.low_power_btn_msg), Toast.LENGTH_LONG).show();

                // Send notification
                if (sharedPrefUtility.isHomeSafeNotifOn()) {
                    PushNotification.notification(mainActivity, 2, sharedPrefUtility.getPairedBTDeviceName());
                }
            } else {
                alarmActionContinue();
            }
        }

        // Fly6CE
        if (bluetoothDeviceType == BluetoothDeviceType.Fly6CE) {
            if (settingsData.getBattery_level() < 7 && !settingsData.getUsbConnected()) {
                // No battery
                Toast.makeText(getActivity(), getString(R.string.low_power_btn_msg), Toast.LENGTH_LONG).show();

                // Send notification
                if (sharedPrefUtility.isHomeSafeNotifOn()) {
                    PushNotification.notification(mainActivity, 2, sharedPrefUtility.getPairedBTDeviceName());
                }

            } else {
                // A Fly6CE also needs an SD card that is not in USB use before the alarm can be
                // changed.
                if (sdCardAttachedFly6()) {
                    // Fly6CE with battery
                    alarmActionContinue();
                }
            }
        }
    }

    /**
     * Returns true only when a card is attached and neither USB nor PC is connected; each refusal
     * shows its own toast.
     */
    private boolean sdCardAttachedFly6() {
        Timber.i("Running sdCardAttachedFly6()...");
        if (settingsData.getCardAttached()) {
            if (settingsData.getUsbConnected() || settingsData.isPCconnected()) {
                // SD inserted, connected to USB
                Toast.makeText(mainActivity, "The bike alarm is unavailable when the SD card is in use via the USB cable.", Toast.LENGTH_LONG).show();
                return false;
            }

            // SD inserted
        } else {
            // No SD
            Toast.makeText(mainActivity, "The bike alarm is unavailable when no SD card has been inserted.", Toast.LENGTH_LONG).show();
            return false;
        }

        // SD inserted, disconnected from USB
        return true;
    }

    /**
     * For a Fly6CE that is recording, a dashboard already showing alarm on may go on and turn the
     * alarm off, while a real alarm-off state shows a dialog and stops here.
     */
    private void alarmActionContinue() {
        Timber.i("Running alarmActionContinue()...");

        // Fly6CE
        if (bluetoothDeviceType == BluetoothDeviceType.Fly6CE) {
            Timber.i("Fly6 CE detected");

            String alarmStr = mBinding.mainAlarmText.getText().toString();
            if (settingsData.getRecordingState() && alarmStr.equals(getString(R.string.alarm_on))) {
                Timber.i("Fly6 CE is recording and the UI shows Alarm on");
                // Bypass alarm check
            }
            // Fly6CE
            else if (settingsData.getRecordingState() && !settingsData.getAlarmState()) {
                Timber.i("Fly6 CE is recording the alarm is active");

                // Recording is on, alarm is off
                DialogUtils.showDialog(getActivity(), getString(R.string.fly6ce_recording_enabled_title), getString(R.string.fly6ce_recording_enabled_msg));
                return;
            }
        }

        // Update UI
        if (mBinding.mainAlarmText.getText().equals(getString(R.string.alarm))) {
            Timber.i("Updating Alarm UI to in progress style");
            mBinding.mainAlarmText.setTextColor(Color.BLACK);
            mBinding.mainAlarmImg.setImageResource(R.drawable.ico_alarm_off_black);
        }
        // The container is disabled and dimmed while the command is pending; setAlarmStateUI
        // enables it again when the result is drawn.
        mBinding.mainAlarmContainer.setEnabled(false);
        mBinding.mainAlarmContainer.setAlpha(0.7f);

        // The label decides the command: the alarm text sends ALARM_ON and alarm_on sends
        // ALARM_OFF.
        String alarmStr = mBinding.mainAlarmText.getText().toString();

        if (alarmStr.equals(getString(R.string.alarm))) {
            Timber.i("Sending alarm on command");
            mainActivity.callCommand(CommandType.ALARM_ON, this);

        } else if (alarmStr.equals(getString(R.string.alarm_on))) {
            Timber.i("Sending alarm off command");
            mainActivity.callCommand(CommandType.ALARM_OFF, this);
        }
    }

    /**
     * Re-reads settingsData if needed and returns when it is still null; Fly12CE blocks below 13
     * percent, Fly6CE and Fly6GEN3 below 7, unless on USB.
     */
    private void settingsAction() {
        Timber.i("Running settingsAction()...");

        if (settingsData == null) {
            settingsData = mainActivity.settingsData;
        }

        if (settingsData == null) return;

        if (bluetoothDeviceType == BluetoothDeviceType.Fly12CE) {
            boolean noBattery = settingsData.getBattery_level() < 13 && !settingsData.getUsbConnected();
            if (noBattery) {
                // Show dialog
                Toast.makeText(getActivity(), getString(R.string.low_power_btn_msg), Toast.LENGTH_LONG).show();

                if (sharedPrefUtility.isHomeSafeNotifOn()) {
                    // Send notification
                    PushNotification.notification(mainActivity, 2, sharedPrefUtility.getPairedBTDeviceName());
                }
            } else {
                settingsActionContinue();
            }
        }

        if (bluetoothDeviceType == BluetoothDeviceType.Fly6CE || bluetoothDeviceType == BluetoothDeviceType.Fly6GEN3) {
            boolean noBattery = settingsData.getBattery_level() < 7 && !settingsData.getUsbConnected();
            if (noBattery) {
                // Show dialog
                Toast.makeText(getActivity(), getString(R.string.low_power_btn_msg), Toast.LENGTH_LONG).show();

                if (sharedPrefUtility.isHomeSafeNotifOn()) {
                    // Send notification
                    PushNotification.notification(mainActivity, 2, sharedPrefUtility.getPairedBTDeviceName());
                }
            } else { // Navigate to settings
                settingsActionContinue();
            }
        }
    }

    /**
     * Marks settings as pending, which suppresses tooltips and lets the RECORD_OFF result
     * navigate.
     */
    private void settingsActionContinue() {
        Timber.i("Running settingsActionContinue()...");
        settingsClicked = true;
        displaySettingsConfirmation();
    }

    /**
     * Returns without a dialog when the activity has no settings data yet.
     */
    private void displaySettingsConfirmation() {
        Timber.i("Running displaySettingsConfirmation()...");
        if (mainActivity.settingsDataIsNull()) return;

        isDialogSettingShown(bluetoothDeviceType);
    }

    /**
     * Check if the device is recording
     * If the device is recording show this dialog box, otherwise go to settings
     */
    private void isDialogSettingShown(BluetoothDeviceType bluetoothDeviceType) {
        // A recording device must stop first, and the user confirms in a dialog; an idle device
        // goes straight to settings.
        Timber.i("Running isDialogSettingShown()...");

        String positiveButton = getString(R.string.proceed);
        String negativeButton = getString(R.string.cancel);
        String message = settingsData.getRecordingState() ? getString(R.string.recording_msg, bluetoothDevice) : getString(R.string.recording_msg, bluetoothDevice).replace(getString(R.string.recording_msg_remove), "");

        if (settingsData.getRecordingState()) {
            // A Fly6CE whose don't-show-again flag is not set gets a dialog with that checkbox;
            // when the flag is set it falls to the plain dialog below.
            if (bluetoothDeviceType == BluetoothDeviceType.Fly6CE && !sharedPrefUtility.isDontShowAgain()) {
                View checkboxDialogBoxLayout = getLayoutInflater().inflate(R.layout.checkbox_dialog_box, null);
                final CheckBox dontShowAgain = checkboxDialogBoxLayout.findViewById(R.id.dont_show_again);
                // The checkbox is only read when the positive button is pressed, so this listener
                // does nothing.
                dontShowAgain.setOnCheckedChangeListener((compoundButton, b) -> {
                });
                DialogUtils.showDialog(getActivity(), null, message, positiveButton, negativeButton, checkboxDialogBoxLayout, new DialogListener() {
                    @Override
                    public void onPositiveButtonClicked() {

                        // Saves the checkbox state, stops recording and navigates at once;
                        // navigateToSettings clears settingsClicked, so the later RECORD_OFF
                        // result does not navigate again.
                        sharedPrefUtility.setDontShowAgainState(dontShowAgain.isChecked());
                        // Switch off recording
                        mainActivity.callCommand(CommandType.RECORD_OFF, FlyCEFragment.this);

                        // Navigate to Settings page
                        navigateToSettings();
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                        // Cancel clears both pending flags, on the activity and here.
                        mainActivity.sideMenuSettingsClicked = false;
                        settingsClicked = false;
                    }
                });
            } else {
                // Only shown while attached; the positive button only stops recording, and the
                // RECORD_OFF result then navigates because settingsClicked is still true.
                if (isAdded()) {
                    DialogUtils.showDialog(getActivity(), null, message, positiveButton, negativeButton, null, new DialogListener() {
                        @Override
                        public void onPositiveButtonClicked() {

                            // Switch off recording
                            mainActivity.callCommand(CommandType.RECORD_OFF, FlyCEFragment.this);
                        }

                        @Override
                        public void onNegativeButtonClicked() {
                            mainActivity.sideMenuSettingsClicked = false;
                            settingsClicked = false;
                        }
                    });
                }
            }
        } else {
            // Navigate to Settings page
            navigateToSettings();
        }
    }

    /**
     * Ends the initial load: shows values and the device name, picks the device image and event
     * name, draws every card, starts the connected notification, unlocks clicks, then runs the
     * firmware chain or the refresh loop.
     */
    private void doneInitialLoad() {
        Timber.i("Running doneInitialLoad()...");

        // Set styles
        mBinding.mainBatteryInnerProgress.setVisibility(View.GONE);
        mBinding.mainBatteryPercentageText.setVisibility(View.VISIBLE);
        mBinding.mainSdInnerProgress.setVisibility(View.GONE);
        mBinding.mainSdPercentageText.setVisibility(View.VISIBLE);
        mBinding.mainDeviceInnerProgress.setVisibility(View.GONE);
        mBinding.mainRecordImg.setVisibility(View.VISIBLE);
        mainActivity.mMainBinding.mainDeviceDisconnect.setVisibility(View.VISIBLE);
        mainActivity.mMainBinding.mainDeviceDisconnect.setText(sharedPrefUtility.getPairedBTDeviceName());
        String eventName = "";
        // For Fly12CE
        if (bluetoothDeviceType == BluetoothDeviceType.Fly12CE) {
            imageDeviceResource = R.drawable.fly12ce;
            eventName = getResources().getString(R.string.fly12ce);
            mainActivity.mMainBinding.mainDeviceType.setText(eventName);
        } else if (bluetoothDeviceType == BluetoothDeviceType.Fly6GEN3) {
            imageDeviceResource = R.drawable.fly6ce3;
            eventName = getResources().getString(R.string.fly6ce3);
            mainActivity.mMainBinding.mainDeviceType.setText(eventName);
        } else {
            // For Fly6CE the serial number loses FLY6 and is parsed; a first digit up to 6 picks
            // the first image, above 6 the second, e.g. FLY6712345 gives 712345, first digit 7.
            // Parsing drops leading zeros, and a negative or non-numeric value is caught, leaving
            // the image and an empty event name.
            String serialNumber = settingsData.getSerial_number().contains("FLY6") ? settingsData.getSerial_number().replace("FLY6", "") : settingsData.getSerial_number();
            try {
                int serial = Integer.parseInt(serialNumber);
                String firstChar = Integer.toString(serial).substring(0, 1);
                int firstCharInt = Integer.parseInt(firstChar);
                if (firstCharInt <= 6) {
                    imageDeviceResource = R.drawable.fly6ce;
                    eventName = getResources().getString(R.string.fly6ce);
                } else {
                    imageDeviceResource = R.drawable.fly6ce_gen;
                    eventName = getResources().getString(R.string.fly6ce2);
                }
                mainActivity.mMainBinding.mainDeviceType.setText(getResources().getString(R.string.fly6ce));
            } catch (NumberFormatException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
        // Logged even when the event name stayed empty.
        FirebaseUtility.getInstance(mainActivity).logDeviceEvent(eventName, bluetoothDeviceType.name());

        // Check for alerts
        setRecordStateUI();
        setBatteryStateUI();
        setAlarmStateUI();
        setSDStateUI();

        if (sharedPrefUtility.isConnectedDeviceNotificationOn()) {
            // Android 9, and Android 7.1 and lower, use a persistent notification
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P || Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                PushNotification.persistentNotification(mainActivity, 5, sharedPrefUtility.getPairedBTDeviceName().replace(" ", ""));
            } else {
                Intent startIntent = new Intent(mainActivity, NotificationService.class);
                startIntent.putExtra("device_name", sharedPrefUtility.getPairedBTDeviceName().replace(" ", ""));
                startIntent.setAction("ACTION_START_FOREGROUND_SERVICE");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Timber.i("Running SDK 26+/Android 8+ code...");
                    mainActivity.startForegroundService(startIntent);
                }
            }
        }

        // Enable clicks
        initialLoadDone = true;
        // Fly6 models get a dummy command after loading while still connected.
        if (bluetoothDeviceType == BluetoothDeviceType.Fly6CE || bluetoothDeviceType == BluetoothDeviceType.Fly6GEN3) {
            if (bluetoothMain.isBluetoothConnected()) {
                Timber.d("Bluetooth Device Type %s", bluetoothDeviceType);
                bluetoothMain.dummyCommand();
            }
        }
        // Fly6CE already read its firmware before this point, so only it goes straight to the
        // refresh setting.
        if (bluetoothDeviceType != BluetoothDeviceType.Fly6CE) {
            mainActivity.callCommand(CommandType.GET_DSP_FIRMWARE, this);
        } else {
            if (sharedPrefUtility.isAutoRefreshEnabled()) {
                enableAutoRefresh();
            } else {
                disableAutoRefresh();
            }
        }
    }

    //*************************************** REFRESH *******************************************

    /**
     * Refresh all UI elements in the page
     */
    private void refreshData() {
        // The spinners appear only after the first refresh pass. refreshEnabled is set here and
        // nothing clears it, so later INFO_SYNC results take the refresh branch.
        Timber.i("Running refreshData()...");

        if (isRefreshToastDisplayed) {
            showProgressBar();
        }

        refreshEnabled = true;
        mainActivity.callCommand(CommandType.INFO_SYNC, this);
    }

    /**
     * Disable auto refresh for all UI elements in the page
     */
    public void disableAutoRefresh() {
        Timber.i("Running disableAutoRefresh()...");
        // removeCallbacks drops every queued copy of the runnable.
        handler.removeCallbacks(runnable);
    }

    /**
     * Enable auto refresh for all UI elements in the page
     */
    public void enableAutoRefresh() {
        Timber.i("Running enableAutoRefresh()...");
        // Runs one refresh at once; the runnable then re-posts itself.
        handler.post(runnable);
    }

    /**
     * Toggle recording control button visibility
     */
    public void recordingControl() {
        // Public hook that redraws the record button, e.g. after the recording-control preference
        // changes.
        Timber.i("Running recordingControl()...");
        setRecordStateUI();
    }

    /**
     * Show the progress bar by default
     */
    private void showProgressBar() {
        // Puts the loading state back for a refresh pass and zeroes the rings and the battery
        // icon.
        Timber.i("Running showProgressBar()...");

        // Progress bar
        mBinding.mainBatteryInnerProgress.setVisibility(View.VISIBLE);
        mBinding.mainBatteryPercentageText.setVisibility(View.GONE);
        mBinding.mainSdInnerProgress.setVisibility(View.VISIBLE);
        mBinding.mainDeviceInnerProgress.setVisibility(View.VISIBLE);
        mBinding.mainSdPercentageText.setVisibility(View.GONE);

        // Record button progress bar
        mBinding.mainRecordImg.setVisibility(View.GONE);
        mBinding.mainRecordText.setVisibility(View.GONE);
        mBinding.mainRecordPreDot.setVisibility(View.GONE);

        // Reset progress bars
        mBinding.mainBatteryOuterProgress.setProgress(0);
        mBinding.mainBatteryImg.setImageResource(R.drawable.ico_battery);
        mBinding.mainSdOuterProgress.setProgress(0);
        mBinding.mainDeviceInnerProgress.setProgress(0);
    }

    /**
     * Remove the progress bar by default
     */
    private void disableProgressBar() {
        // Shows the values again; the record dot is left to setRecordStateUI.
        Timber.i("Running disableProgressBar()...");

        mBinding.mainBatteryInnerProgress.setVisibility(View.GONE);
        mBinding.mainBatteryPercentageText.setVisibility(View.VISIBLE);
        mBinding.mainSdInnerProgress.setVisibility(View.GONE);
        mBinding.mainSdPercentageText.setVisibility(View.VISIBLE);
        mBinding.mainDeviceInnerProgress.setVisibility(View.GONE);

        // Record button progress bar
        mBinding.mainRecordImg.setVisibility(View.VISIBLE);
        mBinding.mainRecordText.setVisibility(View.VISIBLE);
    }

    /**
     * Show Firmware upgrade notification.
     */
    public void fwUpdateNotificationDisplay() {
        // Stores that an update exists and shows the update tooltip.
        Timber.i("Running fwUpdateNotificationDisplay()...");

        // Set flag
        sharedPrefUtility.setIsFirmwareUpdateAvailable(true);
        mainActivity.showFirmwareUpdateTooltip(TooltipUtils.Type.FirmwareUpdate);
    }

    /**
     * Periodically refreshes the device data at the configured refresh interval
     */
    private final Runnable runnable = new Runnable() {
        // Each run refreshes, then re-posts after the preference delay in milliseconds, until
        // disableAutoRefresh removes it.
        @Override
        public void run() {
            Timber.i("Running run()...");
            refreshData();
            handler.postDelayed(runnable, sharedPrefUtility.getRefreshTimer());
        }
    };

    //*************************************** LOAD UI *******************************************

    /**
     * Set record state UI based device settings data
     */
    void setRecordStateUI() {
        // Draws the record button in one of three modes: recording control off, active, or
        // disabled. Each mode depends on the preference, the card and USB state and the locked
        // files. Returns early while the activity has no settings data.
        Timber.i("Running setRecordStateUI()...");

        // Set variables
        if (mainActivity.settingsDataIsNull()) {
            return;
        }
        // Sets the device name used in the settings confirmation message.
        if (bluetoothDeviceType == BluetoothDeviceType.Fly12CE) {
            bluetoothDevice = getString(R.string.fly12ce);
        } else if (bluetoothDeviceType == BluetoothDeviceType.Fly6GEN3) {
            bluetoothDevice = getString(R.string.fly6ce3);
        } else {
            bluetoothDevice = getString(R.string.fly6ce);
        }

        Timber.i("bluetoothDevice: %s", bluetoothDeviceType);

        try {
            if (isAdded()) {
                Timber.i("settingsData.getLockedFilesPercentage: %s", settingsData.getLockedFilesPercentage());
                // Fallback if recording control is turned off
                if (!sharedPrefUtility.isRecordingControlON()) {
                    // With the recording-control preference off, the button shows the device image
                    // and a status label only; onClicked ignores taps in this state.
                    Timber.i("Recording control is enabled");

                    // Recording button size
                    mBinding.mainRecordImg.setImageResource(imageDeviceResource);
                    mBinding.mainRecordImg.setPadding(0, 0, 0, 0);
                    mBinding.mainRecordPreDot.setVisibility(View.GONE);
                    Timber.i("settingsData.getRecordingState: %s", settingsData.getRecordingState());
                    if (settingsData.getRecordingState()) {
                        Timber.i("Recording, set styles 1");
                        mBinding.mainRecordText.setMaxLines(1);
                        mBinding.mainRecordText.setTextAppearance(R.style.Font16Normal);
                        mBinding.mainRecordText.setText(getActivity().getResources().getString(R.string.recording));
                    } else {
                        Timber.i("Not recording, set styles 2");
                        mBinding.mainRecordText.setMaxLines(2);
                        mBinding.mainRecordText.setText(getActivity().getResources().getString(R.string.not_recording_long));
                    }

                }
                // Check if is recording
                else if (settingsData.getCardAttached() && !settingsData.isPCconnected()
                        && (bluetoothDeviceType != BluetoothDeviceType.Fly6GEN3 || settingsData.isCardValid())
                        && (!settingsData.getCardAttached() || !settingsData.getUsbConnected())
                        && !(bluetoothDeviceType == BluetoothDeviceType.Fly12CE && settingsData.getLockedFilesPercentage() > 50 && !settingsData.getRecordingState())) {
                    // Enable recording control: Fallback support to enable recording control when memory is not connected to computer
                    Timber.i("Fallback support");
                    // Active button: needs an attached card, no PC, a valid card on Fly6GEN3 and
                    // no USB. A Fly12CE that is idle with more than 50 percent locked is shown
                    // disabled, e.g. 60 percent idle is disabled, but while recording it stays
                    // active so it can be stopped.
                    mBinding.mainRecordImg.setEnabled(true);
                    mBinding.mainRecordImg.setAlpha(1.0f);
                    int dimension = Utility.getPadding(getContext());
                    mBinding.mainRecordImg.setPadding(dimension, 0, dimension, 0);

                    if (settingsData.getRecordingState()) {
                        Timber.i("Recording, set styles 3");
                        mBinding.mainRecordText.setMaxLines(1);
                        mBinding.mainRecordText.setTextAppearance(R.style.Font16Normal);
                        mBinding.mainRecordText.setText(getActivity().getResources().getString(R.string.recording));

                        mBinding.mainRecordImg.setImageResource(R.drawable.ico_recording1);
                        mBinding.mainRecordPreDot.setImageResource(R.drawable.record_anim);
                        mBinding.mainRecordPreDot.setVisibility(View.VISIBLE);

                        // The record dot's drawable is cast to an animation and started on each
                        // redraw.
                        AnimationDrawable animation = (AnimationDrawable) mBinding.mainRecordPreDot.getDrawable();
                        animation.start();
                    } else {
                        Timber.i("Not recording, set styles 4");
                        mBinding.mainRecordText.setMaxLines(1);
                        mBinding.mainRecordText.setTextAppearance(R.style.Font16Normal);
                        mBinding.mainRecordText.setText(getActivity().getResources().getString(R.string.not_recording));

                        mBinding.mainRecordImg.setImageResource(R.drawable.ico_record);
                        mBinding.mainRecordPreDot.setVisibility(View.GONE);
                    }
                } else {
                    Timber.i("Recording control is not enabled");
                    Timber.i("Disable recording control...");

                    // Disabled look with the long not-recording text, so recordingActionContinue
                    // finds neither label it acts on.
                    int dimension = Utility.getPadding(getContext());
                    mBinding.mainRecordImg.setPadding(dimension, 0, dimension, 0);

                    // Recording button size
                    mBinding.mainRecordText.setMaxLines(2);
                    mBinding.mainRecordText.setText(getActivity().getResources().getString(R.string.not_recording_long));

                    mBinding.mainRecordImg.setImageResource(R.drawable.ico_record_disabled);
                    mBinding.mainRecordPreDot.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Timber.e("Exception %s", e.getLocalizedMessage());
        }
    }

    /**
     * Set battery state UI based on device settings data
     */
    private void setBatteryStateUI() {
        // Shows the battery percentage. At 20 or less the text and ring turn red, notification 4
        // is sent if enabled and a tooltip appears unless settings is pending, e.g. 20 is red and
        // 21 green. A Fly6GEN3 on USB shows the charging animation.
        Timber.i("Running setBatteryStateUI()...");

        if (mainActivity.settingsDataIsNull()) {
            return;
        }
        if (isAdded()) {
            int batteryLevel = settingsData.getBattery_level();
            String batteryStr = getString(R.string.battery_level, String.valueOf(batteryLevel));
            mBinding.mainBatteryPercentageText.setText(batteryStr);

            if (batteryLevel <= 20) {
                // Set text color
                mBinding.mainBatteryPercentageText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));

                // Set background color
                Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.progress_red, null);
                mBinding.mainBatteryOuterProgress.setProgressDrawable(drawable);

                // Local notification for low power warning
                if (sharedPrefUtility.isLowPowerWarningEnabled()) {
                    PushNotification.notification(mainActivity, 4, sharedPrefUtility.getPairedBTDeviceName());
                }

                if (!settingsClicked) {
                    // Tooltips
                    mainActivity.showTooltip(TooltipUtils.Type.LowBatteryWarning);
                }

            } else {
                // Reset text color
                mBinding.mainBatteryPercentageText.setTextColor(Color.WHITE);

                // Reset background color
                Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.progress_green, null);
                mBinding.mainBatteryOuterProgress.setProgressDrawable(drawable);
            }
            mBinding.mainBatteryOuterProgress.setProgress(batteryLevel);

            if (bluetoothDeviceType == BluetoothDeviceType.Fly6GEN3 && settingsData.getUsbConnected()) {
                mBinding.mainBatteryImg.setImageResource(R.drawable.charging_anim);
                AnimationDrawable animation = (AnimationDrawable) mBinding.mainBatteryImg.getDrawable();
                animation.start();
            } else {
                mBinding.mainBatteryImg.setImageResource(R.drawable.ico_battery);
            }
        }
    }

    /**
     * Set SD card state UI based on device settings data
     */
    private void setSDStateUI() {
        // SD card rules per model. Fly6GEN3 needs a valid attached card and warns only off PC and
        // USB, e.g. an invalid card on USB shows unavailable with no tooltip. Fly6CE checks only
        // that a card is attached. Fly12CE on USB is always unavailable.
        Timber.i("Running setSDStateUI()...");

        if (mainActivity.settingsDataIsNull()) {
            return;
        }

        if (isAdded()) {
            Timber.i("bluetoothDeviceType %s", String.valueOf(bluetoothDeviceType));
            Timber.i("is SD card available? %s", String.valueOf(settingsData.getCardAttached()));
            Timber.i("is SD card valid? %s", String.valueOf(settingsData.isCardValid()));
            Timber.i("is connected to PC? %s", String.valueOf(settingsData.isPCconnected()));
            Timber.i("is connected to power source? %s", String.valueOf(settingsData.getUsbConnected()));

            if (bluetoothDeviceType == BluetoothDeviceType.Fly6GEN3) {
                if (settingsData.getCardAttached() && settingsData.isCardValid()) {
                    showSDAvailable();
                } else if (settingsData.getCardAttached() && !settingsData.isCardValid() && !settingsData.isPCconnected() && !settingsData.getUsbConnected()) {
                    if (!settingsClicked) {
                        mainActivity.showTooltip(TooltipUtils.Type.sdCardErrorWarning);
                    }
                    showSDInvalid();
                } else {
                    if (!(settingsData.isPCconnected() || settingsData.getUsbConnected())) {
                        if (!settingsClicked) {
                            mainActivity.showTooltip(TooltipUtils.Type.sdCardNotAvailable);
                        }
                    }
                    showSDUnavailable();
                }
            }

            // Display memory card status; if no memory card show error state
            if (bluetoothDeviceType == BluetoothDeviceType.Fly6CE) {
                if (!settingsData.getCardAttached()) {
                    if (!settingsClicked && !settingsData.getUsbConnected()) {
                        // Show tooltip
                        mainActivity.showTooltip(TooltipUtils.Type.sdCardNotAvailable);
                    }

                    showSDUnavailable();

                } else {
                    showSDAvailable();
                }
            }

            // For Fly12CE
            if (bluetoothDeviceType == BluetoothDeviceType.Fly12CE) {
                // If connected via USB, SD card is unavailable
                if (settingsData.getUsbConnected()) {
                    showSDUnavailable();

                } else {
                    if (!settingsData.getCardAttached() && !settingsData.getUsbConnected()) {
                        if (!settingsClicked) {
                            // Show tooltip
                            mainActivity.showTooltip(TooltipUtils.Type.sdCardNotAvailable);
                        }

                        showSDUnavailable();
                    } else {
                        showSDAvailable();
                    }
                }
            }
        }
    }

    /**
     * Clamps the locked percentage to 100, e.g. 120 becomes 100. At 50 or more the ring turns red,
     * notification 3 is sent if enabled and the tooltip shows even with settings pending; below 50
     * the warning preference is cleared.
     */
    private void showSDAvailable() {
        Timber.i("Running showSDAvailable()...");

        int lockSDPercent = settingsData.getLockedFilesPercentage();

        if (lockSDPercent > 100) {
            lockSDPercent = 100;
        }

        // Set UI
        String sdCardStr = getString(R.string.lock_files, String.valueOf(lockSDPercent));
        mBinding.mainSdPercentageText.setText(sdCardStr);
        mBinding.mainSdText.setText(getString(R.string.locked_files));

        if (lockSDPercent >= 50) {
            // Set text color
            mBinding.mainSdPercentageText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));

            // Set background color
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.progress_red, null);
            mBinding.mainSdOuterProgress.setProgressDrawable(drawable);

            // Locked files notification - 50% warning
            if (sharedPrefUtility.isLockedFilesNotifEnabled()) {
                PushNotification.notification(mainActivity, 3, sharedPrefUtility.getPairedBTDeviceName());
            }

            // Tooltips
            mainActivity.showTooltip(TooltipUtils.Type.LockedFilesWarning);
        } else {
            sharedPrefUtility.setLockedFilesWarning(false);

            // Set text color
            mBinding.mainSdPercentageText.setTextColor(Color.WHITE);

            // Reset background color
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.progress_green, null);
            mBinding.mainSdOuterProgress.setProgressDrawable(drawable);
        }
        mBinding.mainSdOuterProgress.setProgress(lockSDPercent);
    }

    /**
     * Sets the dash and label only; the ring keeps its last value and color.
     */
    private void showSDUnavailable() {
        Timber.i("Running showSDUnavailable()...");
        mBinding.mainSdPercentageText.setText("-");
        mBinding.mainSdText.setText(getString(R.string.unavailable));
    }

    /**
     * Like unavailable, but the ring is filled red at 100.
     */
    private void showSDInvalid() {
        Timber.i("Running showSDInvalid()...");
        mBinding.mainSdPercentageText.setText("-");
        mBinding.mainSdText.setText(getString(R.string.unavailable));

        // Set background color
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.progress_red, null);
        mBinding.mainSdOuterProgress.setProgressDrawable(drawable);
        mBinding.mainSdOuterProgress.setProgress(100);
    }

    /**
     * Sets the alarm state UI based on device settings data and stores the alarm state
     */
    private void setAlarmStateUI() {
        // A Fly6CE without a card gets the off icon and grey background, with enabled state, text
        // and stored preference unchanged. Otherwise the container is enabled, the label and icon
        // follow the alarm state, and that state is saved for this model.
        Timber.i("Running setAlarmStateUI()...");

        if (mainActivity.settingsDataIsNull()) {
            return;
        }
        if (isAdded()) {
            if (bluetoothDeviceType == BluetoothDeviceType.Fly6CE && !settingsData.getCardAttached()) {
                // Set UI
                mBinding.mainAlarmImg.setImageResource(R.drawable.main_alarm_off_icon_selector);
                mBinding.mainAlarmContainer.setBackgroundColor(getResources().getColor(R.color.settings_disabled_text));
            } else {
                mBinding.mainAlarmContainer.setEnabled(true);
                mBinding.mainAlarmContainer.setAlpha(1.0f);
                mBinding.mainAlarmText.setTextColor(ContextCompat.getColor(getContext(), R.color.main_round_rect_text));

                if (settingsData.getAlarmState()) {
                    // Alarm on resets the shared isNotified flag on Utility.
                    Utility.isNotified = false;
                    mBinding.mainAlarmText.setText(getString(R.string.alarm_on));
                    mBinding.mainAlarmImg.setImageResource(R.drawable.ico_alarm_on);
                    mBinding.mainAlarmContainer.setBackgroundResource(R.drawable.round_rect_yellow);
                } else {
                    mBinding.mainAlarmText.setText(getString(R.string.alarm));
                    mBinding.mainAlarmImg.setImageResource(R.drawable.main_alarm_off_icon_selector);
                    mBinding.mainAlarmContainer.setBackgroundResource(R.drawable.round_rect_selector);
                }

                // Store in shared preferences
                sharedPrefUtility.setAlarm(settingsData.getAlarmState(), bluetoothDeviceType);
            }
        }
    }

    /**
     * Navigate to Settings page
     */
    private void navigateToSettings() {
        // Unregisters the activity receiver, clears the pending flag and any dialog, then opens
        // settings.
        Timber.i("Running navigateToSettings()...");
        mainActivity.unregisterReceiver();
        settingsClicked = false;
        DialogUtils.dismissProgressDialog();
        mainActivity.goToSettings();
    }

    /**
     * Displays the Confirmation dialog when Format sd card is clicked in sideMenu
     */
    void showSDCardConfirmation() {
        // A Fly6CE reads its BLE firmware first with isFormatSDCard set, and that result sends the
        // format; other models format at once with a null listener.
        Timber.i("Running showSDCardConfirmation()...");

        DialogUtils.showDialog(getActivity(), "", getString(R.string.format_sd_card_msg), getString(R.string.format), getString(R.string.cancel), null, new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                if (bluetoothDeviceType == BluetoothDeviceType.Fly6CE) {
                    isFormatSDCard = true;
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

    /**
     * Keeps the looper running on AndroidRuntimeException; other exceptions go to the previous default handler
     */
    private void setOnErrorFailedExceptionHandler() {
        // Installs a process default handler. An AndroidRuntimeException is logged and
        // Looper.loop() is entered again on the thread that threw, so it keeps taking messages.
        // Anything else goes to the handler found when this ran, and is dropped if there was none.
        Timber.i("Running setOnErrorFailedExceptionHandler()...");

        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            if (throwable instanceof AndroidRuntimeException) {
                Timber.e("DefaultUncaughtExceptionHandler %s", throwable.getLocalizedMessage());
                Looper.loop();
            } else {
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, throwable);
                }
            }
        });
    }
}
