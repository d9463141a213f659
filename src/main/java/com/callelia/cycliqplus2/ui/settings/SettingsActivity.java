/*
 * Settings screen for a paired camera that loads the device's current video, light and sound
 * settings and opens a screen for each setting. onCreate takes the BluetoothDeviceModel from
 * MainApplication, or else from the JSON saved in SharedPrefUtility. It then reads settingsData
 * over Wi-Fi when CameraCtrl reports a connection, and over Bluetooth otherwise. For Fly12 it runs
 * a chain of asynchronous commands (studio mode, video format, light pattern, beep interval, sound
 * level, then Wi-Fi SSID and password), where each onCommandResult or onCommandNoResponse callback
 * issues the next request. Other types call infoSync, or reuse defaults that are already loaded. A
 * broadcast receiver handles power-off and disconnect actions, and the flags isSendReset and
 * isReset route the callbacks of the reset flow.
 */
package com.callelia.cycliqplus2.ui.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.databinding.ActivitySettingsBinding;
import com.callelia.cycliqplus2.firebase.FirebaseUtility;
import com.callelia.cycliqplus2.fly12wifi.CameraCtrl;
import com.callelia.cycliqplus2.fly12wifi.WifiMain;
import com.callelia.cycliqplus2.ui.application.MainApplication;
import com.callelia.cycliqplus2.ui.bases.BaseActivity;
import com.callelia.cycliqplus2.ui.blur.TooltipView;
import com.callelia.cycliqplus2.ui.listeners.DialogListener;
import com.callelia.cycliqplus2.utils.ActivityUtils;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.TooltipUtils;
import com.callelia.cycliqplus2.utils.Utility;
import com.callelia.cycliqplus2.utils.Values;
import com.callelia.cycliqsdk.bluetooth.BluetoothMain;
import com.callelia.cycliqsdk.models.BluetoothDeviceModel;
import com.callelia.cycliqsdk.models.Light;
import com.callelia.cycliqsdk.models.SettingsData;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;
import com.callelia.cycliqsdk.utilities.CommandListener;
import com.callelia.cycliqsdk.utilities.CommandType;
import com.google.gson.Gson;

import timber.log.Timber;

public class SettingsActivity extends BaseActivity implements CommandListener, TooltipView.TooltipViewListener {
	private static final String TAG = "SettingsActivity";

	/**
	 * Every update*Text method reads settingsData. If neither link is connected in onCreate, it
	 * stays null and settingsDataIsNull makes those methods return early.
	 */
	private BluetoothMain bluetoothMain;
	private WifiMain wifiMain;
	private SettingsData settingsData;

	private BluetoothDeviceModel bluetoothDeviceModel;
	private ActivitySettingsBinding mBinding;
	private SharedPrefUtility sharedPrefUtility;
	/**
	 * Comes from preferences in initialize for Fly6CE, or from getFLY6CEVersion. Non-Fly12CE types
	 * pass it as the "isFly12ceLatestFW" extra to the light and config screens.
	 */
	private boolean isFirmwareVersionLatest;
	private String dspFirmwareVersion;
	private boolean isFly6ceLaterFirmware;
	/**
	 * onSettingsClicked sets this, so onResume re-renders the rows only when returning from a
	 * child screen and not on the first resume after onCreate.
	 */
	private boolean landed = false;
	BluetoothDeviceType deviceType;
	/**
	 * Each row click sets this to false, and cancelling a confirmation dialog sets it to true,
	 * including from the package-level listener classes.
	 */
	boolean isRecommendedSettingDisabled = false;
	char[] lightSetting;
	String lightSettingPattern = "1111111111";
	/**
	 * setLightSetting builds this reset light pattern and sends it to the device.
	 */
	String defaultLightSettings;

	private boolean isRecommendedSettingSwitchOff = false;
	/**
	 * resetSetting sets this when the user confirms a reset. While it is true, a power_off
	 * broadcast does not trigger the delayed disconnect.
	 */
	private boolean isSendReset = false;
	/**
	 * The RESET_DEFAULT result sets this. The next INFO_SYNC result then clears it and finishes
	 * the reset instead of rendering normally.
	 */
	private boolean isReset = false;
	/**
	 * The string "NULL" marks the password as unknown. authenticateAndAllowSSID_Update skips the
	 * password prompt when the value is null or "NULL".
	 */
	private String mWiFiPassword;

	/**
	 * registerNotifications registers this receiver, and onDestroy unregisters it (for non-CE
	 * types, the config row click also unregisters it). Every broadcast is first logged to
	 * Firebase with the device type. "low_power_mode" matches no branch, so it is only logged.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Timber.tag(TAG).d("BluetoothService BroadcastReceiver %s", action);

			FirebaseUtility.getInstance(getApplicationContext()).logAndroidEvent("fly_devices", "" + deviceType);
			FirebaseUtility.getInstance(getApplicationContext()).logAndroidEvent("broadcast_receiver", action);

			Timber.tag(TAG).d("Broadcast intent : %s", action + " fly12_is_moving");
			if (action != null && action.equalsIgnoreCase("fly12_is_moving")) {
				Utility.displayAlarmNotification(SettingsActivity.this);
			} else if (intent.getAction().equals("power_off")) {
				if (!isSendReset) {
					// After 5 s the progress dialog is dismissed and Bluetooth is disconnected. A
					// pending reset skips this.
					new Handler().postDelayed(() -> {
						DialogUtils.dismissProgressDialog();
						bluetoothMain.disconnectBluetooth();
					}, 5000);
				}
			} else if (intent.getAction().equalsIgnoreCase("camera_connection_error_bluetooth")) {
				// Tries to reconnect with the stored model. connect does nothing if Bluetooth is
				// still connected.
				connect();
			} else if (intent.getAction().equalsIgnoreCase("camera_disconnected")) {
				if (!Values.connectingToWifi) {
					// This is skipped while Values.connectingToWifi is set. Otherwise, after 500
					// ms the saved paired address and name are cleared (unless fromRestart() is
					// true) and the app returns to the scan screen.
					new Handler().postDelayed(() -> {
						DialogUtils.dismissProgressDialog();
						if (!sharedPrefUtility.fromRestart()) {
							sharedPrefUtility.deletePairedDeviceAddress();
							sharedPrefUtility.deletePairedDeviceName();
						}
						Toast.makeText(getApplicationContext(), getString(R.string.device_disconnecting), Toast.LENGTH_LONG).show();
						ActivityUtils.backToScanActivity(getApplicationContext());
					}, 500);
				}
			}
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBinding = DataBindingUtil.setContentView(this, R.layout.activity_settings);

		// Keeps the screen on while the slow device queries are running.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		sharedPrefUtility = new SharedPrefUtility(this);
		// Prefers the in-memory model and falls back to deserializing the saved JSON with Gson.
		if (MainApplication.bluetoothDeviceModel != null) {
			bluetoothDeviceModel = MainApplication.bluetoothDeviceModel;
		} else {
			String deviceModel = sharedPrefUtility.getBluetoothDeviceModel();
			bluetoothDeviceModel = (new Gson()).fromJson(deviceModel, BluetoothDeviceModel.class);
		}
		deviceType = bluetoothDeviceModel.getBluetoothDeviceType();

		bluetoothMain = BluetoothMain.getInstance(MainApplication.getAppContext(), deviceType);
		wifiMain = WifiMain.getInstance();
		// A Wi-Fi camera connection takes precedence over Bluetooth. keepCameraAlive is requested
		// only on that path.
		if (CameraCtrl.isConnected()) {
			MainApplication.getInstance().keepCameraAlive();
			settingsData = wifiMain.getSettingsData();
		} else if (bluetoothMain.isBluetoothConnected()) {
			settingsData = bluetoothMain.getSettingsData();
		}

		initialize();
		registerNotifications();

		// Fly12 shows a progress dialog and starts the command chain, and the chain's last stage
		// dismisses the dialog. Other types render at once if the default data is loaded.
		// Otherwise infoSync's INFO_SYNC result does the same rendering and then calls
		// disableItems.
		if (deviceType == BluetoothDeviceType.Fly12) {
			DialogUtils.showProgressDialog(this, "Loading...", false);
			getStudioMode();
		} else {
			if (bluetoothMain.isDefaultDataLoaded()) {
				updateVideoText();
				updateLightText();
				updateSoundText();
				// Non-Fly12 types have no password check, so the sentinel is set directly.
				mWiFiPassword = "NULL";

				DialogUtils.dismissProgressDialog();
				disableItems();
			} else {
				infoSync();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (landed) {
			updateVideoText();
			updateLightText();
			updateSoundText();
			landed = false;

			// Reloads the password for Fly12 after a child screen may have changed it. The try
			// catches a null settingsData.
			if (deviceType == BluetoothDeviceType.Fly12) {
				try {
					mWiFiPassword = settingsData.getPassword();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			try {
				// If a diagnostics report was sent from a child screen, the flag is cleared and
				// this screen closes too.
				if (sharedPrefUtility.isDiagnosticsSent()) {
					sharedPrefUtility.setSentDiagnostics(false);
					onBackPressed();
				}
			} catch (Exception e) {
				Timber.e("%s%s", TAG, e.getLocalizedMessage());
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The config row click may already have unregistered the receiver, so the second
			// attempt's IllegalArgumentException is caught and logged.
			unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			Timber.e("IllegalArgumentException %s", e.getLocalizedMessage());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Timber.i("Running SettingsActivity.onActivityResult()...");
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1003 comes from the SSID screens, and 1004 from the video, light and config
		// screens. RESULT_OK from either makes this screen finish with RESULT_OK.
		if ((requestCode == 1003 || requestCode == 1004)
			  && resultCode == RESULT_OK) {
			disconnectAndExit();
		}
	}

	private void initialize() {
		String title = getString(R.string.settings);
		String nameTitle = getString(R.string.settings_name);

		// The reset row starts hidden. Only removeFly12Items shows it, and only for the three
		// device types listed below.
		mBinding.settingResetLayout.setVisibility(View.GONE);

		// Fly12CE, Fly6GEN3 and Fly6CE get the device-name label and lose the password and
		// tramline rows. Any other type, Fly12 included, keeps the defaults.
		switch (deviceType) {
			case Fly12CE:
			case Fly6GEN3:
			case Fly6CE:
				nameTitle = getString(R.string.settings_device_name);
				removeFly12Items();
				break;
			default:
				break;
		}

		mBinding.settingNameTitle.setText(nameTitle);
		initToolbar(false, title, R.drawable.ico_back, getIntent().getBooleanExtra("exitFromLeft", false));

		if (deviceType == BluetoothDeviceType.Fly6CE) {
			isFirmwareVersionLatest = sharedPrefUtility.isLatestVersion();
		}
	}

	private void removeFly12Items() {
		mBinding.settingPwLayout.setVisibility(View.GONE);
		mBinding.settingTramlineLayout.setVisibility(View.GONE);
		mBinding.settingResetLayout.setVisibility(View.VISIBLE);
		// The name row is hidden for Fly6GEN3 unless developer mode is on, and for Fly12CE unless
		// the latest-firmware flag is set. Fly6CE always shows it.
		if ((!sharedPrefUtility.isDevelopersModeOn() && deviceType == BluetoothDeviceType.Fly6GEN3)
			  || (!sharedPrefUtility.isFLY12LatestVersion() && deviceType == BluetoothDeviceType.Fly12CE)) {
			mBinding.settingNameLayout.setVisibility(View.GONE);
		} else {
			mBinding.settingNameLayout.setVisibility(View.VISIBLE);
		}
	}

	private void getFLY6CEVersion() {
		// Removes every "V" from the DSP version, so "V1.2" becomes "1.2". A null version leaves
		// "" for Utility.isFly6ceLatestFirmware to judge.
		String fw = "";
		if (settingsData.getDsp_version() != null) {
			fw = settingsData.getDsp_version().replace("V", "");
		}
		dspFirmwareVersion = fw;
		isFirmwareVersionLatest = Utility.isFly6ceLatestFirmware(fw);
		isFly6ceLaterFirmware = isFirmwareVersionLatest;
	}

	private void disconnectAndExit() {
		// After 500 ms it sets RESULT_OK and goes back, so this screen's own caller also sees
		// success.
		new Handler().postDelayed(() -> {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			onBackPressed();
		}, 500);
	}

	private void getStudioMode() {
		// A camera on Wi-Fi returns everything in a single DEFAULT_SETTINGS result. Over Bluetooth
		// the chain starts with GET_STUDIO_MODE.
		if (CameraCtrl.isConnected()) {
			wifiMain.getDefaultSettings(this, this);
		} else if (bluetoothMain.isBluetoothConnected()) {
			bluetoothMain.getStudioMode(this);
		}
	}

	/**
	 * This and the getters below send only while Bluetooth is connected. Otherwise nothing is sent
	 * and the chain that waits on that callback does not advance.
	 */
	private void infoSync() {
		if (bluetoothMain.isBluetoothConnected()) {
			bluetoothMain.infoSync(this);
		}
	}

	private void setRecordingState() {
		// The RECORD_OFF result of this command is the last step of the non-Fly6GEN3 reset flow.
		if (bluetoothMain.isBluetoothConnected()) {
			bluetoothMain.stopVideoRecording(this);
		}
	}

	private void getVideoFormat() {
		if (bluetoothMain.isBluetoothConnected()) {
			bluetoothMain.getVideoFormat(this);
		}
	}

	private void getLight() {
		if (bluetoothMain.isBluetoothConnected()) {
			bluetoothMain.getLightPattern(this);
		}
	}

	private void getBeepInterval() {
		if (bluetoothMain.isBluetoothConnected()) {
			bluetoothMain.getBeepInterval(this);
		}
	}

	private void getSound() {
		if (bluetoothMain.isBluetoothConnected()) {
			bluetoothMain.getSoundLevel(this);
		}
	}

	private void resetDefaultSettings() {
		// The progress dialog appears even when nothing is sent because Bluetooth is down.
		DialogUtils.showProgressDialog(this, getString(R.string.loading_settings), true);
		if (bluetoothMain.isBluetoothConnected()) {
			bluetoothMain.resetDefaultSettings(this);
		}
	}

	private void getWiFiSSID() {
		if (bluetoothMain.isBluetoothConnected()) {
			bluetoothMain.getWiFiSSID_AndPassword(this);
		}
	}

	private void registerNotifications() {
		IntentFilter filter = new IntentFilter();

		filter.addAction("fly12_is_moving");
		filter.addAction("low_power_mode");
		filter.addAction("power_off");
		filter.addAction("camera_disconnected");
		filter.addAction("camera_connection_error_bluetooth");
		// The receiver is registered with all five actions in one filter.
		registerReceiver(receiver, filter);
	}

	private void connect() {
		try {
			if (!bluetoothMain.isBluetoothConnected()) {
				// Saves the paired name before connecting by MAC address and type. Any exception,
				// such as a missing device info, sends the user back to the scan screen.
				sharedPrefUtility.setPairedDeviceName(bluetoothDeviceModel.getBluetoothDeviceInfo().getBluetoothDeviceName());
				bluetoothMain.connectBluetooth(
					  bluetoothDeviceModel.getBluetoothDeviceInfo().getBluetoothMacAddress(),
					  bluetoothDeviceModel.getBluetoothDeviceType());
			}
		} catch (Exception e) {
			ActivityUtils.backToScanActivity(SettingsActivity.this);
		}
	}

	public void onSettingsClicked(View view) {
		// Every row click sets landed, even the tooltip, so onResume refreshes the texts
		// afterwards.
		landed = true;
		switch (view.getId()) {
			case R.id.setting_video_layout:
				isRecommendedSettingDisabled = false;
				goToVideoSettings();
				break;
			case R.id.setting_light_layout:
				isRecommendedSettingDisabled = false;
				// CE types open the light screen for a result with a firmware extra. Other types
				// use plain navigation.
				if (deviceType == BluetoothDeviceType.Fly12CE || deviceType == BluetoothDeviceType.Fly6CE) {
					lightSetting(deviceType);
				} else {
					logToFirebase(FirebaseUtility.SettingsValue.Light.name());
					ActivityUtils.navigateToActivity(this, SettingLightActivity.class);
				}
				break;
			case R.id.setting_sound_layout:
				isRecommendedSettingDisabled = false;
				soundSetting();
				break;
			case R.id.setting_pw_layout:
				logToFirebase(FirebaseUtility.SettingsValue.Password.name());
				Intent intent = new Intent(this, SettingSSIDActivity.class);
				// fromSSIDName is false, so the SSID screen edits the password rather than the
				// name.
				intent.putExtra("fromSSIDName", false);
				startActivityForResult(intent, 1003);
				overridePendingTransition(R.anim.right_slide, R.anim.left_slide);
				break;
			case R.id.setting_name_layout:
				logToFirebase(FirebaseUtility.SettingsValue.DeviceName.name());
				// Fly12 must pass the Wi-Fi password prompt. Fly12CE needs the latest-firmware
				// flag, and an older Fly12CE only gets a dialog. Other types open the name screen
				// directly.
				if (deviceType == BluetoothDeviceType.Fly12) {
					authenticateAndAllowSSID_Update();
				} else if (sharedPrefUtility.isFLY12LatestVersion() || deviceType != BluetoothDeviceType.Fly12CE) {
					intent = new Intent(this, SettingSSIDActivity.class);
					intent.putExtra("fromSSIDName", true);
					startActivityForResult(intent, 1003);
					overridePendingTransition(R.anim.right_slide, R.anim.left_slide);
				} else {
					DialogUtils.showDialog(this,
						  getString(R.string.firmware_not_supported),
						  getString(R.string.update_firmware));
				}
				break;
			case R.id.setting_config_layout:
				// Non-CE types unregister the receiver before leaving. This screen then ignores
				// the broadcasts for the rest of its life.
				if (deviceType == BluetoothDeviceType.Fly12CE || deviceType == BluetoothDeviceType.Fly6CE) {
					configurationSetting(deviceType);
				} else {
					try {
						unregisterReceiver(receiver);
					} catch (IllegalArgumentException e) {
						Timber.e("IllegalArgumentException %s", e.getLocalizedMessage());
					}
					logToFirebase(FirebaseUtility.SettingsValue.Config.name());
					ActivityUtils.navigateToActivity(this, SettingConfigActivity.class);
				}
				break;
			case R.id.rss_info:
				TooltipUtils.Type type = TooltipUtils.Type.RecommendedSetting;
				// The blur image stays visible until the tooltip calls onCloseClick.
				mBinding.settingsBlurImg.setVisibility(View.VISIBLE);
				mBinding.settingsTooltipBlurView.setDisplay(TooltipUtils.getTooltip(this, type), SettingsActivity.this);
				break;
			case R.id.setting_reset_layout:
				isRecommendedSettingDisabled = false;
				resetSetting();
				break;
			case R.id.setting_about_layout:
				logToFirebase(FirebaseUtility.SettingsValue.AboutDevice.name());
				ActivityUtils.navigateToActivity(this, SettingAboutActivity.class);
				break;
			case R.id.setting_tramline_layout:
				logToFirebaseOthers(FirebaseUtility.SettingsValue.TramlineSettings.name());
				ActivityUtils.navigateToActivity(this, SettingTramlineActivity.class);
				break;

			default:
				break;
		}
	}

	private void resetSetting() {
		Timber.i("Running resetSetting()...");
		logToFirebase(FirebaseUtility.SettingsValue.ResetToDefault.name());
		// On confirm the chain runs RESET_DEFAULT, then INFO_SYNC with isReset set. Fly6GEN3 then
		// calls setLightSetting; other types call setRecordingState, and its RECORD_OFF result
		// re-renders and shows the success dialog.
		DialogUtils.showDialog(this,
			  getString(R.string.use_default),
			  getString(R.string.use_default_msg),
			  getString(R.string.reset),
			  getString(R.string.cancel),
			  null,
			  new DialogListener() {
				  @Override
				  public void onPositiveButtonClicked() {
					  isSendReset = true;
					  resetDefaultSettings();
				  }

				  @Override
				  public void onNegativeButtonClicked() {
					  isRecommendedSettingDisabled = true;
				  }
			  });
	}

	private void configurationSetting(BluetoothDeviceType deviceType) {
		// This branches on the field, not the parameter. Fly12CE reads the firmware flag from
		// preferences, and every other type uses isFirmwareVersionLatest.
		if (this.deviceType == BluetoothDeviceType.Fly12CE) {
			logToFirebase(FirebaseUtility.SettingsValue.Video.name());
			Intent intent = new Intent(this, SettingConfigActivity.class);
			intent.putExtra("isFly12ceLatestFW", sharedPrefUtility.isFLY12LatestVersion());
			startActivityForResult(intent, 1004);
			overridePendingTransition(R.anim.right_slide, R.anim.left_slide);

		} else {
			logToFirebase(FirebaseUtility.SettingsValue.Video.name());
			Intent intent = new Intent(this, SettingConfigActivity.class);
			intent.putExtra("isFly12ceLatestFW", isFirmwareVersionLatest);
			startActivityForResult(intent, 1004);
			overridePendingTransition(R.anim.right_slide, R.anim.left_slide);
		}
	}

	/**
	 * Package-private so that SettingsLightListener can call it. Like configurationSetting, it
	 * reads this.deviceType and ignores the argument.
	 */
	final void lightSetting(BluetoothDeviceType deviceType) {
		if (this.deviceType == BluetoothDeviceType.Fly12CE) {
			logToFirebase(FirebaseUtility.SettingsValue.Light.name());
			Intent intent = new Intent(this, SettingLightActivity.class);
			intent.putExtra("isFly12ceLatestFW", sharedPrefUtility.isFLY12LatestVersion());
			startActivityForResult(intent, 1004);
			overridePendingTransition(R.anim.right_slide, R.anim.left_slide);
		} else {
			logToFirebase(FirebaseUtility.SettingsValue.Light.name());
			Intent intent = new Intent(this, SettingLightActivity.class);
			intent.putExtra("isFly12ceLatestFW", isFirmwareVersionLatest);
			startActivityForResult(intent, 1004);
			overridePendingTransition(R.anim.right_slide, R.anim.left_slide);
		}
	}

	/**
	 * Package-private so that SettingsSoundListener can call it.
	 */
	final void soundSetting() {
		logToFirebase(FirebaseUtility.SettingsValue.Sound.name());
		ActivityUtils.navigateToActivity(this, SettingSoundActivity.class);
	}

	/**
	 * Package-private so that SettingsVideoListener can call it.
	 */
	final void goToVideoSettings() {
		logToFirebase(FirebaseUtility.SettingsValue.Video.name());
		Intent intent = new Intent(this, SettingVideoActivity.class);
		startActivityForResult(intent, 1004);
		overridePendingTransition(R.anim.right_slide, R.anim.left_slide);
	}

	private void logToFirebase(String click) {
		FirebaseUtility.getInstance(this).logAndroidEvent("settings", click);
	}

	private void logToFirebaseOthers(String click) {
		FirebaseUtility.getInstance(this).logAndroidEvent("settings", click);
	}

	@Override
	public void onCommandResult(CommandType commandType, String result) {
		triedOnce = false;
		switch (commandType) {
			// getFLY6CEVersion recomputes dspFirmwareVersion and also sets both firmware flags
			// from it.
			case GET_DSP_FIRMWARE:
				dspFirmwareVersion = settingsData.getDsp_version().replace("V", "");
				getFLY6CEVersion();
				break;
			case GET_STUDIO_MODE:
				getVideoFormat();
				break;
			case INFO_SYNC:
				// isReset is cleared before any command is sent, so the next INFO_SYNC result
				// takes the normal render path.
				if (isReset) {
					isReset = false;
					if (deviceType == BluetoothDeviceType.Fly6GEN3) {
						updateVideoText();
						updateSoundText();
						setLightSetting(deviceType);
					} else {
						setRecordingState();
					}
				} else {
					updateVideoText();
					updateLightText();
					updateSoundText();
					mWiFiPassword = "NULL";

					DialogUtils.dismissProgressDialog();
					disableItems();
				}
				break;
			case RESET_DEFAULT:
				// Marks the next INFO_SYNC result as the second step of the reset.
				isReset = true;
				infoSync();
				break;
			// Final step of the non-Fly6GEN3 reset: it re-renders the rows, closes the progress
			// dialog and reports success.
			case RECORD_OFF:
				updateVideoText();
				updateLightText();
				updateSoundText();
				DialogUtils.dismissProgressDialog();
				DialogUtils.showDialog(this, "", getString(R.string.reset_dialog_success));
				break;
			case GET_VIDEO_FORMAT:
				updateVideoText();
				getLight();
				break;
			case GET_LIGHT_PATTERN:
				updateLightText();
				getBeepInterval();
				break;
			// Sent by setLightSetting during a Fly6GEN3 reset. isReset is already false, so the
			// resulting INFO_SYNC renders the rows and runs disableItems.
			case SET_LIGHT_PATTERN:
				infoSync();
				break;
			case GET_SOUND_LEVEL:
				updateSoundText();
				// Only Fly12 goes on to fetch the SSID and password. For other types the chain
				// ends here with the sentinel password.
				if (deviceType == BluetoothDeviceType.Fly12) {
					getWiFiSSID();
				} else {
					mWiFiPassword = "NULL";
					DialogUtils.dismissProgressDialog();
				}
				break;
			case GET_WIFI_SSID_PASSWORD:
				mWiFiPassword = settingsData.getPassword();
				DialogUtils.dismissProgressDialog();
				break;
			case GET_BEEP_INTERVAL:
				getSound();
				break;
			case DEFAULT_SETTINGS:
				// The Wi-Fi result is posted to the UI thread before views are touched. The
				// Bluetooth cases above update views directly.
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
	public void onCommandError(CommandType commandType) {
		// A failed INFO_SYNC falls back to the per-setting chain, starting with video format. A
		// failed RECORD_OFF is re-sent on each error. A failed password fetch only closes the
		// progress dialog, and mWiFiPassword keeps its value.
		switch (commandType) {
			case INFO_SYNC:
				getVideoFormat();
				break;
			case RECORD_OFF:
				setRecordingState();
				break;
			case GET_WIFI_SSID_PASSWORD:
				DialogUtils.dismissProgressDialog();
				break;
		}
	}

	/**
	 * One retry flag serves every stage of the fetch chain. It is safe only because stages run one
	 * at a time: each retry sets it and each result or fallback clears it, so every stage gets
	 * exactly one retry.
	 */
	private boolean triedOnce = false;

	@Override
	public void onCommandNoResponse(CommandType commandType) {
		Timber.d("onCommandNoResponse %s", commandType.name());
		// Example for video format: the first timeout sets triedOnce and re-sends. The second
		// clears triedOnce, sets format 0, renders it and moves on to the light stage. Later
		// stages follow the same pattern.
		switch (commandType) {
			case GET_VIDEO_FORMAT:
				// Retry once, then fall back to defaults
				if (!triedOnce) {
					triedOnce = true;
					getVideoFormat();
				} else {
					triedOnce = false;
					settingsData.setVideo_format(0);
					updateVideoText();
					getLight();
				}
				break;
			case GET_LIGHT_PATTERN:
				if (!triedOnce) {
					triedOnce = true;
					getLight();
				} else {
					triedOnce = false;
					// The fallback light pattern is a fixed string, so the light row shows that
					// pattern's mode count.
					settingsData.setLight(new Light("1100001100"));
					updateLightText();
					getBeepInterval();
				}
				break;
			case GET_SOUND_LEVEL:
				if (!triedOnce) {
					triedOnce = true;
					getSound();
				} else {
					triedOnce = false;
					// The sound stage has no fallback value. It renders whatever settingsData
					// already holds and ends the chain.
					updateSoundText();
					mWiFiPassword = "NULL";
					DialogUtils.dismissProgressDialog();
				}
				break;

			case GET_BEEP_INTERVAL:
				if (!triedOnce) {
					triedOnce = true;
					getBeepInterval();
				} else {
					triedOnce = false;
					settingsData.setBeep_interval(0);
					getSound();
				}
				break;
			case GET_WIFI_SSID_PASSWORD:
				DialogUtils.dismissProgressDialog();
				break;

			case SET_STUDIO_MODE: {
				DialogUtils.dismissProgressDialog();
				logToFirebase(FirebaseUtility.SettingsValue.Video.name());
				Intent intent = new Intent(this, SettingVideoActivity.class);
				// If setting studio mode gets no response, the video screen still opens, with the
				// Fly6CE firmware extra forced to false.
				intent.putExtra("isFly6ceLatestFW", false);
				startActivityForResult(intent, 1004);
				overridePendingTransition(R.anim.right_slide, R.anim.left_slide);
			}
			break;

			case INFO_SYNC:
				getVideoFormat();
				break;
		}
	}

	private void updateVideoText() {
		if (settingsDataIsNull()) return;

		// Fly12 and any unlisted type index the Fly12 array with the raw format. The branches
		// below re-index with a per-type array.
		String videoSetting = getResources().getStringArray(R.array.video_options_fly12)[settingsData.getVideo_format()];

		int videoMode = settingsData.getVideo_format();
		int currentMode;
		if (deviceType == BluetoothDeviceType.Fly6CE) {
			// Fly6CE and Fly6GEN3 map any format above 2 to index 0. For example, format 4 shows
			// the first option.
			if (videoMode > 2) {
				currentMode = 0;
			} else {
				currentMode = videoMode;
			}
			videoSetting = getResources().getStringArray(R.array.video_options_fly6ce)[currentMode];
		} else if (deviceType == BluetoothDeviceType.Fly6GEN3) {
			Timber.d("Video Format: %s", videoMode);
			if (videoMode > 2) {
				currentMode = 0;
			} else {
				currentMode = videoMode;
			}
			videoSetting = getResources().getStringArray(R.array.video_options_fly6ce3)[currentMode];
		} else if (deviceType == BluetoothDeviceType.Fly12CE) {
			// Fly12CE maps formats above 2 to 0 only when EIS mode is on. Otherwise it uses the
			// raw format.
			if (settingsData.getEisMode() && videoMode > 2) {
				currentMode = 0;
			} else {
				currentMode = videoMode;
			}

			videoSetting = getResources().getStringArray(R.array.video_options_fly12ce)[currentMode];
		}
		mBinding.settingVideo.setText(videoSetting);
	}

	private void updateLightText() {
		if (settingsDataIsNull()) return;

		try {
			if (deviceType == BluetoothDeviceType.Fly12 && settingsData.getStudio_mode()) {
				mBinding.settingLight.setText(getString(R.string.studio_mode));
			} else {
				Timber.d("Light Pattern: %s", settingsData.getLight().getLightPattern());
				// Any count other than above 1 uses the singular string: 2 gives "2" plus the
				// modes string, while 1 and 0 use the mode string. Any exception, such as a null
				// Light, is printed and the old text is kept.
				int totalMode = settingsData.getLight().getLightModeCount();
				StringBuilder lightMode = new StringBuilder();
				if (totalMode > 1) {

					lightMode.append(totalMode)
						  .append(" ")
						  .append(getString(R.string.modes));
				} else {
					lightMode.append(totalMode)
						  .append(" ")
						  .append(getString(R.string.mode));
				}
				mBinding.settingLight.setText(lightMode.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setLightSetting(BluetoothDeviceType deviceType) {
		// The device-reported pattern is always replaced by a fixed per-type char array. Fly6GEN3
		// also gets a literal "6 modes" label.
		if ((this.lightSetting = settingsData.getLight().getLightPattern().toCharArray()) != null) {
			if (deviceType != BluetoothDeviceType.Fly6GEN3) {
				this.lightSetting = new char[]{0x31, 0x31, 0x31, 0x31, 0x31, 0x31, 0x31, 0x30, 0x30, 0x30, 0x31};
			} else {
				this.lightSetting = new char[]{0x31, 0x31, 0x31, 0x30, 0x30, 0x31, 0x31, 0x31};
				mBinding.settingLight.setText("6 modes");
			}
		}
		if (lightSetting != null) {
			// Joins the chars into a string, with one character per array element.
			defaultLightSettings = "";
			for (char patternChar : lightSetting) {
				defaultLightSettings += patternChar;
			}
		}

		// FLY12 devices expect 'D'/'S' instead of '0'/'1'
		if (deviceType == BluetoothDeviceType.Fly12 || deviceType == BluetoothDeviceType.Fly12CE) {
			defaultLightSettings = defaultLightSettings.replace('0', 'D').replace('1', 'S');
			Timber.d("FLY12 Light: %s", defaultLightSettings);
		}

		if (bluetoothMain.isBluetoothConnected()) {
			// The SET_LIGHT_PATTERN result of this call triggers infoSync, which re-renders the
			// rows.
			bluetoothMain.setLightPattern(defaultLightSettings, this);
		}

		// The success dialog appears right away and does not wait for the device to confirm the
		// pattern.
		DialogUtils.dismissProgressDialog();
		DialogUtils.showDialog(this, "", getString(R.string.reset_dialog_success));
	}

	private void updateSoundText() {
		if (settingsDataIsNull()) return;

		Timber.d("Beep Interval: %s", settingsData.getBeep_interval());

		int beepMinutes = 0;
		// Fly6GEN3 sends an interval code: 1, 2 and 3 become 3, 5 and 10 minutes. Any other
		// non-zero code stays at 0 minutes but is still shown.
		if (deviceType == BluetoothDeviceType.Fly6GEN3) {
			switch (settingsData.getBeep_interval()) {

				case 0:
					beepMinutes = 0;
					break;

				case 1:
					beepMinutes = 3;
					break;

				case 2:
					beepMinutes = 5;
					break;

				case 3:
					beepMinutes = 10;
					break;

				default:
					break;
			}
		}

		String beepText = "OFF";
		// An interval of 0 shows "OFF". Other types print the raw value as minutes. For example,
		// Fly6GEN3 with code 2 and volume 3 shows "5" plus the minutes string, then ", " plus the
		// level string and "3".
		if (settingsData.getBeep_interval() != 0) {
			beepText = String.valueOf(deviceType == BluetoothDeviceType.Fly6GEN3 ? beepMinutes : settingsData.getBeep_interval()) +
				  " " +
				  getString(R.string.minutes);
		}

		beepText += ", " + (settingsData.getSound_volume() == 0
			  ? getString(R.string.off)
			  : getString(R.string.level) + " " + settingsData.getSound_volume());

		mBinding.settingSound.setText(beepText);
	}

	private void disableItems() {
		Timber.i("Running disableItems()...");
		if (settingsDataIsNull()) {
			return;
		}

		Timber.i("deviceType: %s", deviceType);

		// Fly6CE and Fly6GEN3 grey out the rows when no card is attached. Fly12CE also greys them
		// while USB is connected. Fly12 and other types are never disabled here.
		if (deviceType == BluetoothDeviceType.Fly6CE
			  || deviceType == BluetoothDeviceType.Fly6GEN3) {
			Timber.i("Fly6 CE or Fly6 GEN 3 detected...");
			if (!settingsData.getCardAttached()) {
				Timber.i("PC is connected...");
				Timber.i("Disable menu items");
				disable();
				Timber.i("Show dialog no_sd_disconnect_pc_msg");
				DialogUtils.showDialog(this,
					  getString(R.string.no_sd_disconnect_pc_msg_title),
					  getString(R.string.no_sd_disconnect_pc_msg));
			} else {
				Timber.i("PC is not connected");
			}
		} else if (deviceType == BluetoothDeviceType.Fly12CE) {
			Timber.i("Fly12 CE detected...");

			if (!settingsData.getCardAttached() || settingsData.getUsbConnected()) {
				Timber.i("PC is connected...");
				Timber.i("Disable menu items");
				disable();
				Timber.i("Show dialog no_sd_disconnect_pc_msg");
				DialogUtils.showDialog(this,
					  getString(R.string.no_sd_disconnect_pc_msg_title),
					  getString(R.string.no_sd_disconnect_pc_msg));
			} else {
				Timber.i("PC is not connected");
			}
		} else {
			Timber.i("Fallback device type detection...");
			Timber.i("Fly12 (non-CE) detected?");
		}
	}

	private void disable() {
		Timber.i("Running disable()...");

		// Only the switch and the video, light, sound, name and reset rows are disabled. The
		// config, about, password and tramline rows stay clickable.
		mBinding.settingSafetySettingSwitch.setEnabled(false);

		/*** Video Layout ***/
		Timber.i("Disable settingVideoLayout...");
		mBinding.settingVideoLayout.setEnabled(false);
		mBinding.settingVideoTitle.setTextColor(ContextCompat.getColor(this, R.color.settings_disabled_text));
		mBinding.settingVideo.setTextColor(ContextCompat.getColor(this, R.color.settings_disabled_text));
		mBinding.settingVideoLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.settings_header_bg));

		/*** Light Layout ***/
		Timber.i("Disable settingLightLayout...");
		mBinding.settingLightLayout.setEnabled(false);
		mBinding.settingLightTitle.setTextColor(ContextCompat.getColor(this, R.color.settings_disabled_text));
		mBinding.settingLight.setTextColor(ContextCompat.getColor(this, R.color.settings_disabled_text));
		mBinding.settingLightLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.settings_header_bg));

		/*** Sound Layout ***/
		Timber.i("Disable settingSoundLayout...");
		mBinding.settingSoundLayout.setEnabled(false);
		mBinding.settingSoundTitle.setTextColor(ContextCompat.getColor(this, R.color.settings_disabled_text));
		mBinding.settingSound.setTextColor(ContextCompat.getColor(this, R.color.settings_disabled_text));
		mBinding.settingSoundLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.settings_header_bg));

		/*** Device Name Layout ***/
		Timber.i("Disable settingNameLayout...");
		mBinding.settingNameLayout.setEnabled(false);
		mBinding.settingNameTitle.setTextColor(ContextCompat.getColor(this, R.color.settings_disabled_text));

		/*** Reset Layout ***/
		Timber.i("Disable settingResetLayout...");
		mBinding.settingResetLayout.setEnabled(false);
		mBinding.settingResetTitle.setTextColor(ContextCompat.getColor(this, R.color.settings_disabled_text));
		mBinding.settingResetLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.settings_header_bg));
	}

	private boolean settingsDataIsNull() {
		return bluetoothMain == null || settingsData == null;
	}

	private void authenticateAndAllowSSID_Update() {
		// Prompts only when a real password is known. The typed text must equal it exactly before
		// the name screen opens, and a mismatch only shows a toast.
		if (mWiFiPassword != null && !mWiFiPassword.equals("NULL")) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.wifi_password));
			builder.setMessage(getString(R.string.wifi_password_auth));

			final EditText input = new EditText(this);
			input.setPadding(25, 25, 25, 25);
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

			builder.setView(input);

			builder.setPositiveButton(getString(R.string.ok),
				  (dialog, which) -> {
					  if (input.getText().toString().equals(mWiFiPassword)) {
						  Intent intent = new Intent(this, SettingSSIDActivity.class);
						  intent.putExtra("fromSSIDName", true);
						  startActivityForResult(intent, 1003);
						  overridePendingTransition(R.anim.right_slide, R.anim.left_slide);
					  } else {
						  Toast.makeText(this, getString(R.string.wifi_password_not_match), Toast.LENGTH_LONG).show();
					  }
				  });

			builder.setNegativeButton(getString(R.string.cancel),
				  (dialog, which) -> dialog.cancel());

			builder.show();
		} else {
			// With no known password, the name screen opens without a prompt.
			Intent intent = new Intent(this, SettingSSIDActivity.class);
			intent.putExtra("fromSSIDName", true);
			startActivityForResult(intent, 1003);
			overridePendingTransition(R.anim.right_slide, R.anim.left_slide);
		}
	}

	@Override
	public void onCloseClick() {
		mBinding.settingsBlurImg.setVisibility(View.GONE);
	}
}
