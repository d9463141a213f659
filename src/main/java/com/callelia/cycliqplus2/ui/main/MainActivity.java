/*
 * Runs the main control screen for one paired camera and keeps its Bluetooth or WiFi link in step
 * with the UI. onCreate parses the device model passed as JSON, then adds a Fly12Fragment or a
 * FlyCEFragment depending on the device type; the first onResume calls connect(). A receiver
 * registered in onStart turns connection, error, power, SD-format and recording broadcasts into
 * preference updates, fragment calls or a return to the scan screen. Fragments send camera
 * commands through callCommand, which routes to WifiMain while CameraCtrl is connected and
 * otherwise to BluetoothMain. disconnect and disconnectContinue end the session and clear the
 * stored pairing unless a settings restart is in progress.
 */
package com.callelia.cycliqplus2.ui.main;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AndroidRuntimeException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.local.DataHelper;
import com.callelia.cycliqplus2.data.preferences.OverlaySharedPrefUtility;
import com.callelia.cycliqplus2.data.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.databinding.ActivityMainBinding;
import com.callelia.cycliqplus2.firebase.FirebaseUtility;
import com.callelia.cycliqplus2.fly12wifi.CameraCtrl;
import com.callelia.cycliqplus2.fly12wifi.CameraInfo;
import com.callelia.cycliqplus2.fly12wifi.CameraStatus;
import com.callelia.cycliqplus2.fly12wifi.WifiMain;
import com.callelia.cycliqplus2.ui.application.MainApplication;
import com.callelia.cycliqplus2.ui.blur.StravaView;
import com.callelia.cycliqplus2.ui.blur.TooltipView;
import com.callelia.cycliqplus2.ui.custom.SideMenuView;
import com.callelia.cycliqplus2.ui.highlight.MultipleHighlightActivity;
import com.callelia.cycliqplus2.ui.listeners.DialogListener;
import com.callelia.cycliqplus2.ui.notification.NotificationActivity;
import com.callelia.cycliqplus2.ui.notification.NotificationService;
import com.callelia.cycliqplus2.ui.settings.SettingsActivity;
import com.callelia.cycliqplus2.ui.video.VideoEditActivity;
import com.callelia.cycliqplus2.ui.video.VideoPreviewCEActivity2;
import com.callelia.cycliqplus2.utils.ActivityUtils;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.DisconnectListener;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.callelia.cycliqplus2.utils.PermissionUtils;
import com.callelia.cycliqplus2.utils.StringUtils;
import com.callelia.cycliqplus2.utils.TooltipUtils;
import com.callelia.cycliqplus2.utils.Utility;
import com.callelia.cycliqplus2.utils.Values;
import com.callelia.cycliqsdk.bluetooth.BluetoothMain;
import com.callelia.cycliqsdk.models.BluetoothDeviceModel;
import com.callelia.cycliqsdk.models.SettingsData;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;
import com.callelia.cycliqsdk.utilities.CommandListener;
import com.callelia.cycliqsdk.utilities.CommandType;
import com.zenlavik.util.WifiUtil;
import com.google.android.gms.common.util.Strings;
import com.google.gson.Gson;

import timber.log.Timber;

/**
 * Besides the screen itself, the activity is the listener for side-menu clicks, Strava map
 * download results, tooltip closing and the auto-disconnect timer.
 */
public class MainActivity extends AppCompatActivity
		implements
		SideMenuView.SideMenuClickListener,
		StravaView.StravaViewListener,
		TooltipView.TooltipViewListener,
		DisconnectListener.AutoDisconnectListener {
	
	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Set to the newest instance in onCreate and never cleared here, so it can point at a
	 * destroyed activity after the screen closes.
	 */
	public static MainActivity mainActivity;
	public ActivityMainBinding mMainBinding;
	public BluetoothMain bluetoothMain;
	public WifiMain wifiMain;
	public WifiUtil wifiUtil;
	public BluetoothDeviceType bluetoothDeviceType;
	/**
	 * Filled by updateSettingsData from whichever link is connected; it stays null until a command
	 * or showFragment refreshes it, which settingsDataIsNull reports.
	 */
	public SettingsData settingsData;
	/**
	 * Makes exitApp tear the link down at most once per resume; onResume resets it.
	 */
	private boolean exited = false;
	/**
	 * onResume calls connect() only while this is false. proceedToVideoEditScreen also sets it, so
	 * coming back from video editing does not reconnect through onResume; the 1005 result path
	 * calls connect() instead.
	 */
	private boolean playbackClicked = false;
	/**
	 * Set only when FORMAT_SD_CARD is sent over Bluetooth; both format broadcasts are ignored
	 * while it is false, and it is cleared once the card status is shown.
	 */
	private boolean formatClicked = false;
	/**
	 * Read and cleared by goToSettings to pick the slide animation and the exitFromLeft extra.
	 */
	public boolean sideMenuSettingsClicked = false;
	/**
	 * Chooses which broadcast reports a Fly6CE format result: "sd_format_status" when true,
	 * "format_sd_card" when false.
	 */
	public boolean isFly6CELatestBLE = false;
	/**
	 * One-shot: only the first showTooltip call on this instance opens the overlay, while later
	 * calls still record their warning flags.
	 */
	private boolean showTooltipStyleNotification = true;
	/**
	 * Set by disconnect so that onDestroy does not start a second disconnect.
	 */
	private boolean disconnectClicked = false;
	/**
	 * Consumed by showFragment: only a call that finds it true re-initializes the fragment and
	 * starts its calls. The connected broadcasts set it, while the call from initialize finds it
	 * false and only shows the layout.
	 */
	private boolean showInitFragment = false;
	/**
	 * Set before retrying after a Bluetooth connection error, so that connect shows the reconnect
	 * toast once and then clears the flag.
	 */
	private boolean reconnecting = false;
	/**
	 * These four views belong to the menu's action view and stay null until onCreateOptionsMenu
	 * runs; the tooltip methods check for null before using them.
	 */
	public ImageView firmwareIcon;
	public ImageView lockedFile;
	public View firmware;
	public RelativeLayout lockedFileLayout;
	private OverlaySharedPrefUtility overlaySharedPrefUtility;
	private SharedPrefUtility sharedPrefUtility;
	/**
	 * Taken from MainApplication in onCreate; it stays null when the launching intent carried no
	 * device JSON.
	 */
	private BluetoothDeviceModel bluetoothDeviceModel;
	
	/**
	 * Every action first dismisses any progress dialog and logs the device type and the action
	 * name to Firebase, then runs at most one of the branches below. The activity registers it in
	 * onStart.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			DialogUtils.dismissProgressDialog();
			
			Timber.tag(TAG).d("BluetoothService BroadcastReceiver %s", action);
			FirebaseUtility.getInstance(getApplicationContext()).logAndroidEvent(
					"fly_devices",
					bluetoothDeviceType.name()
			);
			
			FirebaseUtility.getInstance(getApplicationContext()).logAndroidEvent(
					"broadcast_receiver",
					action
			);
			
			if (action != null) {
				String data = "";
				
				// Android reports the SSID wrapped in double quotes, so these are stripped before
				// storing; for example "\"CAM\"" is stored as CAM.
				if (action.equalsIgnoreCase(
						"camera_connected_wifi")) { // After WIFI is connected
					
					logToFirebase(FirebaseUtility.FlyValue.WiFiConnected);
					
					ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(
							Context.CONNECTIVITY_SERVICE);
					NetworkInfo network = null;
					
					if (connManager != null) {
						network = connManager.getActiveNetworkInfo();
					}
					
					// A failure while reading the network or SSID is printed and skipped, and the
					// keep-alive and fragment start below still run.
					try {
						if (network != null) {
							if (ConnectivityManager.TYPE_WIFI == network.getType()) {
								
								if (network.isConnected()) {
									
									WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(
											Context.WIFI_SERVICE);
									
									if (wifiMgr != null) {
										WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
										String ssid = wifiInfo.getSSID();
										sharedPrefUtility.setPairedDeviceName(
												ssid.replace("\"", ""));
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Sets the one-shot flag before showFragment, so the fragment is
					// re-initialized and its calls start on the WiFi link.
					MainApplication.getInstance().keepCameraAlive();
					showInitFragment = true;
					showFragment();
					
					Toast.makeText(getApplicationContext(), "Reconnecting...", Toast.LENGTH_LONG).show();
				} else if (action.equalsIgnoreCase(
						"camera_connected_bluetooth")) { // After BLE is connected
					Timber.i("Connected to Bluetooth %s", bluetoothDeviceType);
					
					FirebaseUtility.getInstance(MainActivity.this).subscribeToTopic(
							bluetoothDeviceType);
					
					// Name, address, the device record and the last-connected entry are stored
					// only when the model carries a MAC address.
					if (bluetoothDeviceModel.getBluetoothDeviceInfo().getBluetoothMacAddress()
							!= null) {
						sharedPrefUtility.setPairedDeviceName(
								bluetoothDeviceModel.getBluetoothDeviceInfo()
										.getBluetoothDeviceName());
						sharedPrefUtility.setPairedDeviceAddress(
								bluetoothDeviceModel.getBluetoothDeviceInfo()
										.getBluetoothMacAddress());
						DataHelper.getInstance().insertPairedDevice(bluetoothDeviceModel);
						
						sharedPrefUtility.setLastConnected(bluetoothDeviceModel.getBluetoothDeviceInfo()
								.getBluetoothMacAddress());
					}
					
					// Cleared before showFragment, which starts the fragment's calls on the new
					// link.
					bluetoothMain.setIsDefaultDataLoaded(false);
					
					showInitFragment = true;
					showFragment();
				} else if (action.equalsIgnoreCase(
						"camera_connection_error_wifi")) { // After WIFI is disconnected
					// Ignored while Values.connectingToWifi is set, which proceedToVideoEditScreen
					// does before handing the camera to WiFi.
					if (!Values.connectingToWifi) {
						DialogUtils.dismissProgressDialog();
						ActivityUtils.backToScanActivity(MainActivity.this);
					}
				} else if (action.equalsIgnoreCase(
						"camera_connection_error_bluetooth")
						&& bluetoothDeviceType != BluetoothDeviceType.Fly6GEN3) {
					// Only non-Fly6GEN3 devices retry here; Fly6GEN3 errors fall through to the
					// next branch and return to the scan screen.
					reconnecting = true;
					connect();
				} else if ((action.equalsIgnoreCase(
						"camera_connection_error_bluetooth")
						&& bluetoothDeviceType == BluetoothDeviceType.Fly6GEN3)
						|| action.equalsIgnoreCase(
						"camera_not_found_connected")) {
					
					String eventName = bluetoothDeviceType.name() + "broadcasts" + action;
					FirebaseUtility.getInstance(getApplicationContext()).logAndroidEvent(
							"fly_devices",
							eventName
					);
					
					// Both alternatives reduce to Values.connectingToWifi being false, so
					// Values.onEdit does not change the outcome.
					if (!Values.connectingToWifi && !Values.onEdit
							|| (!Values.connectingToWifi && Values.onEdit)) {
						// After BLE is not connected or the camera is turned off
						new Handler().postDelayed(() -> {
							if (bluetoothDeviceType != BluetoothDeviceType.Fly12) {
								if (fragment != null) {
									((FlyCEFragment) fragment).disableAutoRefresh();
								}
							}
							
							if (bluetoothDeviceType == BluetoothDeviceType.Fly6GEN3) {
								if (!sharedPrefUtility.fromRestart()) {
									sharedPrefUtility.deletePairedDeviceAddress();
									sharedPrefUtility.deletePairedDeviceName();
								}
							}
							
							DialogUtils.dismissProgressDialog();
							ActivityUtils.backToScanActivity(MainActivity.this);
						}, 500);
					}
				} else if (action.equalsIgnoreCase(
						"camera_disconnected")) {
					if (!Values.connectingToWifi) {
						// Uses the same 500 ms delayed teardown as the error branch, but never
						// clears the stored pairing.
						new Handler().postDelayed(() -> {
							// After BLE or WIFI is disconnected
							if (bluetoothDeviceType != BluetoothDeviceType.Fly12) {
								if (fragment != null) {
									((FlyCEFragment) fragment).disableAutoRefresh();
								}
							}
							
							DialogUtils.dismissProgressDialog();
							ActivityUtils.backToScanActivity(MainActivity.this);
						}, 500);
					}
				} else if (action.equalsIgnoreCase(
						"fly12_is_moving")) {
					// Fly12
					Utility.displayAlarmNotification(MainActivity.this);
					sharedPrefUtility.setAlarmActivated(true);
					turnOnAlarmUI();
				} else if (action.equals("power_off")) {
					// Fly6GEN3 only drops the Bluetooth link after 1 s. Other devices go through
					// disconnectContinue, which may also power the camera off and clear the
					// pairing.
					DialogUtils.showProgressDialog(
							MainActivity.this,
							getString(R.string.device_disconnecting),
							false
					);
					
					if (bluetoothDeviceType != BluetoothDeviceType.Fly6GEN3) {
						disconnectContinue();
					} else {
						new Handler().postDelayed(() -> bluetoothMain.disconnectBluetooth(),
								1000);
					}
				} else if (action.equalsIgnoreCase("format_sd_card")) { // After formating SD card
					// The dialog was already dismissed at the top, so an unrequested format
					// broadcast only returns here.
					if (!formatClicked) {
						return;
					}
					
					if (intent.getExtras() != null) {
						data = intent.getStringExtra("data");
						Timber.tag(TAG).e("SD card param %s", data);
					}
					
					// Fly6CE with the latest BLE firmware is left out of this branch because it
					// reports through "sd_format_status".
					if ((bluetoothDeviceType == BluetoothDeviceType.Fly6CE
							&& !isFly6CELatestBLE)
							|| bluetoothDeviceType == BluetoothDeviceType.Fly12CE
							|| bluetoothDeviceType == BluetoothDeviceType.Fly6GEN3
					) {
						DialogUtils.dismissProgressDialog();
						formatClicked = false;
						Utility.showCardStatus(
								MainActivity.this,
								bluetoothDeviceType,
								data
						);
						
						lockedFileLayout.setVisibility(View.GONE);
						lockedFile.setVisibility(View.GONE);
						// Hides the warning icons, because a freshly formatted card clears the SD
						// and locked-file state shown there, then restarts the fragment's polling.
						if (fragment != null) {
							((FlyCEFragment) fragment).startCall();
						}
					}
				} else if (action.equals("sd_format_status")) {
					if (!formatClicked) {
						return;
					}
					
					DialogUtils.dismissProgressDialog();
					
					if (intent.getExtras() != null) {
						data = intent.getStringExtra("sd_format_data");
						Timber.tag(TAG).e("SD card data %s", data);
					}
					
					if (isFly6CELatestBLE) {
						formatClicked = false;
						Utility.showCardStatus(
								MainActivity.this,
								bluetoothDeviceType,
								data
						);
						lockedFileLayout.setVisibility(View.GONE);
						lockedFile.setVisibility(View.GONE);
						if (fragment != null) {
							((FlyCEFragment) fragment).startCall();
						}
					}
				} else if (action.equals("recording_status")) {
					if (intent.getExtras() != null) {
						String recordingData = intent.getStringExtra("recording_data");
						
						// Only the last 8 characters are checked: any '1' means recording,
						// otherwise any '0' means stopped. For example "0A00000001" gives
						// "00000001" and sets true, while "12000000" contains '1' and also sets
						// true.
						String hexRecordingState = recordingData.substring(recordingData.length() - 8);
						Timber.tag(TAG).i("Recording status %s", hexRecordingState);
						
						if (hexRecordingState.contains("1")) {
							settingsData.setRecordingState(true);
						} else if (hexRecordingState.contains("0")) {
							settingsData.setRecordingState(false);
						}
						
						if (fragment != null) {
							((FlyCEFragment) fragment).setRecordStateUI();
						}
					}
				}
			}
		}
	};
	
	/**
	 * Forwards a click to whichever fragment type the device uses and logs a BLEConnected event on
	 * every click.
	 */
	public void onFragmentClicked(View view) {
		logToFirebase(FirebaseUtility.FlyValue.BLEConnected);
		if (bluetoothDeviceType == BluetoothDeviceType.Fly12) {
			((Fly12Fragment) fragment).onClicked(view);
		} else {
			((FlyCEFragment) fragment).onClicked(view);
		}
	}
	
	/**
	 * Order matters: preferences and the toolbar are set up before initialize, and wifiUtil is
	 * created in initializeCameraOptions before anything can call connect. initialize runs before
	 * bluetoothDeviceType is known, so its showFragment only makes the controls visible.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Timber.i("Running MainActivity.onCreate()...");
		
		mMainBinding = DataBindingUtil.setContentView(this, R.layout.activity_main);
		
		// Keep the screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		mainActivity = this;
		sharedPrefUtility = new SharedPrefUtility(this);
		overlaySharedPrefUtility = new OverlaySharedPrefUtility(this);
		
		setOnErrorFailedExceptionHandler();
		initialize();
		
		initializeCameraOptions();
		
		String json = getIntent().getStringExtra("bluetooth_device_model");
		
		// Gson returns null for a missing extra, which takes the no-device branch below.
		MainApplication.bluetoothDeviceModel = new Gson().fromJson(json, BluetoothDeviceModel.class);
		
		if (MainApplication.bluetoothDeviceModel == null) {
			Toast.makeText(this, R.string.no_device_found_all, Toast.LENGTH_LONG).show();
			ActivityUtils.backToScanActivity(this);
		} else {
			bluetoothDeviceModel = MainApplication.bluetoothDeviceModel;
			
			bluetoothDeviceType = MainApplication.bluetoothDeviceModel.getBluetoothDeviceType();
			bluetoothMain = BluetoothMain.getInstance(MainApplication.getAppContext(),
					bluetoothDeviceType);
			wifiMain = WifiMain.getInstance();
			
			// A fragment already in the container, for example after recreation, is reused; only a
			// newly created one is initialized here, and showFragment initializes it again once
			// connected.
			fragment = getSupportFragmentManager().findFragmentById(
					R.id.main_controls_layout);
			
			if (bluetoothDeviceType == BluetoothDeviceType.Fly12) {
				if (fragment == null) {
					fragment = Fly12Fragment.newInstance();
					((Fly12Fragment) fragment).init(this, bluetoothDeviceType);
				}
			} else if (fragment == null) {
				fragment = FlyCEFragment.newInstance();
				((FlyCEFragment) fragment).init(this, bluetoothDeviceType);
			}
			
			// Adds the fragment only when it is not attached yet, so a restored fragment is not
			// added twice.
			if (!fragment.isAdded()) {
				ActivityUtils.addFragmentToActivity(
						getSupportFragmentManager(),
						fragment,
						R.id.main_controls_layout
				);
			}
		}
		
		Timber.d(
				"About to run mMainBinding.mainStravaView.mBinding.blurViewMapView()...");
		
		// The map view inside the Strava overlay receives each lifecycle event from the matching
		// activity callback.
		mMainBinding.mainStravaView.mBinding.blurViewMapView.onCreate(savedInstanceState);
	}
	
	/**
	 * Reapplies the auto-refresh preference and recording controls when the screen comes back from
	 * being stopped.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		Timber.i("Running MainActivity.onRestart()...");
		
		if (fragment != null) {
			if (bluetoothDeviceType != BluetoothDeviceType.Fly12) {
				if (sharedPrefUtility.isAutoRefreshEnabled()) {
					((FlyCEFragment) fragment).enableAutoRefresh();
				} else {
					((FlyCEFragment) fragment).disableAutoRefresh();
				}
				
				((FlyCEFragment) fragment).recordingControl();
			} else {
				((Fly12Fragment) fragment).recordingControl();
			}
		}
	}
	
	private void checkStrava() {
		Timber.i("Running checkStrava()...");
		
		if (!sharedPrefUtility.isDevelopersModeOn()) {
			if (StringUtils.isNotBlank(overlaySharedPrefUtility.getStravaToken())) {
				// Outside developer mode, clear any stored Strava token and data
				overlaySharedPrefUtility.deleteStravaToken();
				
				// Token removal has already happened, so a failure deleting videos or database
				// rows is only printed.
				try {
					FileUtils.deleteStravaVideoFiles();
					DataHelper.getInstance().deleteDataFromStrava();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * onResume invalidates the menu, so this runs again on each resume and refreshes the badge and
	 * warning icons. The warning layout appears if any of the four warning preferences or a
	 * pending firmware update is set; a notification count of 0 hides the badge.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Timber.i("Running onCreateOptionsMenu()...");
		getMenuInflater().inflate(R.menu.notification_menu, menu);
		final MenuItem menuItem = menu.findItem(R.id.notification);
		final MenuItem firmWareItem = menu.findItem(R.id.firmware_warning_icon);
		View actionView = menuItem.getActionView();
		View firmWareView = firmWareItem.getActionView();
		TextView textView = actionView.findViewById(R.id.txtCount);
		firmwareIcon = firmWareView.findViewById(R.id.notification_firmware_update);
		lockedFile = firmWareView.findViewById(R.id.notification_locked_files);
		lockedFileLayout = firmWareView.findViewById(R.id.locked_file_layout);
		
		if (sharedPrefUtility.isLockedFilesWarning() || sharedPrefUtility.isLowPowerWarning()
				|| sharedPrefUtility.isNoSDCardWarning() || sharedPrefUtility.isSDCardErrorWarning()) {
			lockedFileLayout.setVisibility(View.VISIBLE);
			lockedFile.setVisibility(View.VISIBLE);
		}
		
		if (sharedPrefUtility.isFirmwareUpdateAvailable()) {
			lockedFileLayout.setVisibility(View.VISIBLE);
			firmwareIcon.setVisibility(View.VISIBLE);
		}
		
		int count = DataHelper.getInstance().getNewNotificationCount();
		
		runOnUiThread(() -> {
			if (count > 0) {
				textView.setVisibility(View.VISIBLE);
				textView.setText(String
						.valueOf(count));
			} else {
				textView.setVisibility(View.GONE);
			}
		});
		
		actionView.setOnClickListener(view -> ActivityUtils.navigateToActivity(this,
				NotificationActivity.class));
		
		// Each active warning opens its tooltip in this order, with the firmware tooltip last.
		firmWareView.setOnClickListener(view -> {
			if (sharedPrefUtility.isLowPowerWarning()) {
				showTooltips(TooltipUtils.Type.LowBatteryWarning);
			}
			if (sharedPrefUtility.isLockedFilesWarning()) {
				showTooltips(TooltipUtils.Type.LockedFilesWarning);
			}
			if (sharedPrefUtility.isNoSDCardWarning()) {
				showTooltips(TooltipUtils.Type.sdCardNotAvailable);
			}
			if (sharedPrefUtility.isSDCardErrorWarning()) {
				showTooltips(TooltipUtils.Type.sdCardErrorWarning);
			}
			if (sharedPrefUtility.isFirmwareUpdateAvailable()) {
				showFirmwareUpdateTooltip(TooltipUtils.Type.FirmwareUpdate);
			}
		});
		
		return true;
	}
	
	@Override
	protected void onStart() {
		// Unregisters before registering, so repeated start and stop cycles never leave the
		// receiver registered twice; unregisterReceiver swallows the not-registered error on the
		// first start.
		super.onStart();
		Timber.i("Running onStart()...");
		
		unregisterReceiver();
		registerNotifications();
		
		mMainBinding.mainStravaView.mBinding.blurViewMapView.onStart();
	}
	
	/**
	 * Starts the auto-disconnect timer with this activity as its listener; when it fires,
	 * doDisconnect runs. onPause and disconnect stop it.
	 */
	public void inactivityTimer() {
		Timber.i("Running inactivityTimer()...");
		
		DisconnectListener.startDisconnectTimer(this, this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Timber.i("Running onResume()...");
		
		mMainBinding.mainStravaView.mBinding.blurViewMapView.onResume();
		
		invalidateOptionsMenu();
		
		exited = false;
		
		// Only the first resume connects, because the flag is set here and never cleared.
		if (!playbackClicked) {
			playbackClicked = true;
			connect();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		Timber.i("Running onPause()...");
		
		// Stops the inactivity timer and CE auto refresh while the screen is hidden; onRestart
		// turns refresh back on from preferences.
		DisconnectListener.stopDisconnectTimer();
		
		mMainBinding.mainStravaView.mBinding.blurViewMapView.onPause();
		
		if (bluetoothDeviceType != BluetoothDeviceType.Fly12) {
			if (fragment != null) {
				((FlyCEFragment) fragment).disableAutoRefresh();
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Timber.i("Running onSaveInstanceState()...");
		
		mMainBinding.mainStravaView.mBinding.blurViewMapView.onSaveInstanceState(outState);
	}
	
	/**
	 * super is not called here; leaving goes through disconnect, which closes the link and returns
	 * to the scan screen.
	 */
	@Override
	public void onBackPressed() {
		Timber.i("Running onBackPressed()...");
		
		if (bluetoothDeviceType != BluetoothDeviceType.Fly12) {
			if (fragment != null) {
				((FlyCEFragment) fragment).disableAutoRefresh();
			}
		}
		
		disconnect();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Timber.i("Running onDestroy()...");
		
		// unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
		// this is caught and logged.
		try {
			unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			Timber.e("IllegalArgumentException %s", e.getLocalizedMessage());
		}
		
		stopServiceIfRunning(NotificationService.class);
		
		// Disconnects only if disconnect has not already run during this instance.
		if (!disconnectClicked) {
			disconnect();
		}
		
		mMainBinding.mainStravaView.mBinding.blurViewMapView.onDestroy();
		
		DialogUtils.dismissProgressDialog();
	}
	
	/**
	 * Finds the service by comparing class names in the running-service list. When it is found,
	 * the stop is requested by sending a stop action intent, which always targets
	 * NotificationService, and the method returns true; otherwise it returns false.
	 */
	private boolean stopServiceIfRunning(Class<?> serviceClass) {
		Timber.i("Running stopServiceIfRunning()...");
		
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(
				Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				Intent intent = new Intent(this, NotificationService.class);
				intent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
				startForegroundService(intent);
				
				return true;
			}
		}
		
		return false;
	}
	
	public void unregisterReceiver() {
		Timber.i("Running unregisterReceiver()...");
		
		try {
			unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			Timber.e("IllegalArgumentException %s", e.getLocalizedMessage());
		} catch (IllegalStateException e) {
			Timber.e("IllegalStateException %s", e.getLocalizedMessage());
		}
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Timber.i("Running onLowMemory()...");
		mMainBinding.mainStravaView.mBinding.blurViewMapView.onLowMemory();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Timber.i("Running onWindowFocusChanged()...");
		
		if (hasFocus && fragment != null) {
			if (bluetoothDeviceType == BluetoothDeviceType.Fly12)
				((Fly12Fragment) fragment).updateViews();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(
			int requestCode,
			String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Timber.i("Running onRequestPermissionsResult()...");
		
		// With a single result, write access counts as granted; for example [GRANTED] passes,
		// while [GRANTED, DENIED] shows the toast.
		if (grantResults.length > 0) {
			boolean READ = grantResults[0] == PackageManager.PERMISSION_GRANTED;
			boolean WRITE = grantResults.length < 2
					|| grantResults[1] == PackageManager.PERMISSION_GRANTED;
			
			if (READ && WRITE) {
				Timber.e("READ");
			} else {
				Toast.makeText(
								this,
								"Allow permission for storage access.",
								Toast.LENGTH_SHORT
						)
						.show();
			}
		}
		
		// Each code resumes the action that asked for it: 9998 opens the gallery for result 1001,
		// 9997 runs Fly12 playback, 9994 opens highlights, and 9995, the only code left for the
		// final branch, opens video editing.
		if (requestCode == 9998 || requestCode == 9997 || requestCode == 9995
				|| requestCode == 9994) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (requestCode == 9998) {
					ActivityUtils.goToGallery(this, 1001);
				} else if (requestCode == 9997) {
					((Fly12Fragment) fragment).playbackAction();
				} else if (requestCode == 9994) {
					ActivityUtils.navigateToActivity(this, MultipleHighlightActivity.class);
				} else {
					proceedToVideoEditScreen();
				}
			} else {
				Toast.makeText(this, getString(R.string.permission_must_allow),
						Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Timber.i("Running MainActivity.onActivityResult()...");
		super.onActivityResult(requestCode, resultCode, data);
		Timber.i("onActivityResult %s", requestCode);
		
		Timber.i("requestCode: %s", requestCode);
		Timber.i("resultCode: %s", resultCode);
		
		// Without all-files access the user is only reminded.
		if (requestCode == PermissionUtils.REQUEST_ALL_FILES_ACCESS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			Timber.i("Running SDK 30+/Android 11+ code...");
			
			if (!Environment.isExternalStorageManager()) {
				Toast.makeText(
								this,
								"Allow permission for storage access.",
								Toast.LENGTH_SHORT
						)
						.show();
			}
		}
		
		// setFromRestart(true) makes disconnect keep the stored pairing while leaving after a
		// settings change.
		if (requestCode == 1002 && resultCode == RESULT_OK) {
			// Returning from Settings Activity
			sharedPrefUtility.setFromRestart(true);
			disconnect();
		} else if (requestCode == 1001) {
			if (resultCode == RESULT_OK && data != null) {
				Timber.i("data: %s", data);
				
				Uri selectedImageUri = data.getData();
				
				Timber.i("selectedImageUri: %s", selectedImageUri);
				
				if (selectedImageUri != null) {
					// The picked content URI is turned into a file path; a null or blank path
					// shows the error dialog, and any other path opens the preview screen.
					String selectedImagePath = Utility.getRealPathFromURI(this, selectedImageUri);
					
					Timber.i("selectedImagePath: %s", selectedImagePath);
					
					if (selectedImagePath != null) {
						Timber.i("selectedImagePath.trim().length() %s",
								selectedImagePath.trim().length());
						
						if (selectedImagePath.trim().length() != 0) {
							Intent intent = new Intent(this, VideoPreviewCEActivity2.class);
							intent.putExtra("selected_video_path", selectedImagePath);
							startActivity(intent);
						} else {
							Timber.i("selectedImagePath is null or is empty");
							DialogUtils.showDialog(this, getString(R.string.unable_get_path_title),
									getString(R.string.unable_get_path_msg));
						}
					} else {
						Timber.i("selectedImagePath is null");
						DialogUtils.showDialog(this, getString(R.string.unable_get_path_title),
								getString(R.string.unable_get_path_msg));
					}
				} else {
					Timber.i("selectedImageUri is null");
				}
			}
		} else if (requestCode == 1005 && resultCode == RESULT_OK) {
			// Returning from Video Edit Screen
			connect();
		}
	}
	
	public String getDeviceMacAddress() {
		return bluetoothDeviceModel.getBluetoothDeviceInfo().getBluetoothMacAddress();
	}
	
	/**
	 * A WiFi camera link takes priority over Bluetooth. If neither is connected, or reading fails,
	 * settingsData keeps its previous value.
	 */
	private void updateSettingsData() {
		Timber.i("Running updateSettingsData()...");
		
		try {
			if (CameraCtrl.isConnected()) {
				MainApplication.getInstance().keepCameraAlive();
				settingsData = wifiMain.getSettingsData();
			} else if (bluetoothMain.isBluetoothConnected()) {
				settingsData = bluetoothMain.getSettingsData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Picks the link from the current state. The first branch starts a WiFi camera session when
	 * the phone's WiFi gateway matches the fixed camera address, no camera session exists and
	 * Bluetooth is idle. The second branch re-checks an existing session. The third connects
	 * Bluetooth by stored MAC when Bluetooth is not connected. If Bluetooth is already connected,
	 * the session is torn down. Any exception goes back to the scan screen.
	 */
	public void connect() {
		Timber.i("Running connect()...");
		
		try {
			if (wifiUtil.isConnected()
					&& !CameraCtrl.isConnected()
					&& wifiUtil.getGatewayIP().equals("192.168.42.1")
					&& !bluetoothMain.isBluetoothConnected()
			) { // To NOT interfere with BLE
				DialogUtils.showProgressDialog(
						MainActivity.this,
						getString(
								R.string.connecting_fly12,
								wifiUtil.getConnectionSSID()
						),
						true
				);
				sharedPrefUtility.setPairedDeviceName(wifiUtil.getConnectionSSID());
				CameraCtrl.connectToCamera();
			} else if (wifiUtil.isConnected() && CameraCtrl.isConnected
					&& wifiUtil.getGatewayIP().equals("192.168.42.1")
			) {
				CameraCtrl.verifyConnection();
			} else if (!bluetoothMain.isBluetoothConnected()) {
				if (bluetoothDeviceType == BluetoothDeviceType.Fly6CE) {
					getString(R.string.fly6ce);
				} else {
					Strings.emptyToNull(
							bluetoothDeviceModel.getBluetoothDeviceInfo().getBluetoothDeviceName());
				}
				
				if (reconnecting) {
					reconnecting = false;
					Toast.makeText(this, getString(R.string.error_reconnecting_device), Toast.LENGTH_LONG)
							.show();
				}
				
				// The paired name is stored before the connection attempt; the address is stored
				// by the receiver only after the connected broadcast arrives.
				sharedPrefUtility.setPairedDeviceName(bluetoothDeviceModel.getBluetoothDeviceInfo()
						.getBluetoothDeviceName());
				
				Timber.i("Device's MAC address %s",
						bluetoothDeviceModel.getBluetoothDeviceInfo().getBluetoothMacAddress());
				bluetoothMain.connectBluetooth(
						bluetoothDeviceModel.getBluetoothDeviceInfo().getBluetoothMacAddress(),
						bluetoothDeviceModel.getBluetoothDeviceType()
				);
			} else {
				disconnect();
				ActivityUtils.backToScanActivity(this);
			}
		} catch (Exception e) {
			ActivityUtils.backToScanActivity(this);
		}
	}
	
	/**
	 * Marks the disconnect as started and stops the inactivity timer before choosing the Bluetooth
	 * path, the WiFi camera path or the no-link path.
	 */
	public void disconnect() {
		Timber.i("Running disconnect()...");
		
		disconnectClicked = true;
		
		DisconnectListener.stopDisconnectTimer();
		
		if (bluetoothMain != null && bluetoothMain.isBluetoothConnected()) {
			Timber.i("Connected to Bluetooth");
			DialogUtils.showProgressDialog(
					this,
					getString(R.string.device_disconnecting),
					false
			);
			
			if (bluetoothDeviceType == BluetoothDeviceType.Fly12) {
				disconnectContinue();
			} else {
				// Non-Fly12 devices first refresh the recording state, so disconnectContinue
				// decides on current data; success, error and no response all continue the same
				// way.
				bluetoothMain.getRecordingState(
						new CommandListener() {
							@Override
							public void onCommandResult(CommandType commandType, String data) {
								Timber.i("Running onCommandResult()...");
								
								disconnectContinue();
							}
							
							@Override
							public void onCommandError(CommandType commandType) {
								Timber.i("Running onCommandError()...");
								
								disconnectContinue();
							}
							
							@Override
							public void onCommandNoResponse(CommandType commandType) {
								Timber.i("Running onCommandNoResponse()...");
								
								disconnectContinue();
							}
						}
				);
			}
		} else if (CameraCtrl.isConnected()) {
			Timber.i("Connected to WiFi");
			DialogUtils.showProgressDialog(
					this,
					getString(R.string.device_disconnecting),
					false
			);
			
			WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(
					Context.WIFI_SERVICE);
			WifiInfo wifiInfo = null;
			
			if (wifiMgr != null) {
				wifiInfo = wifiMgr.getConnectionInfo();
			}
			
			String ssid = null;
			
			if (wifiInfo != null) {
				ssid = wifiInfo.getSSID().replace("\"", "");
			}
			
			boolean isWifiEnabled = wifiMgr != null && wifiMgr.isWifiEnabled();
			String pairedBTDeviceName = sharedPrefUtility.getPairedBTDeviceName();
			
			// Disconnect the WIFI
			if (ssid != null && isWifiEnabled && ssid.equals(pairedBTDeviceName)) {
				wifiMgr.setWifiEnabled(false);
			}
			
			if (!sharedPrefUtility.fromRestart()) {
				sharedPrefUtility.deletePairedDeviceAddress();
				sharedPrefUtility.deletePairedDeviceName();
			}
			
			Values.connectingToWifi = false;
			
			CameraCtrl.disconnect();
			MainApplication.getInstance().removeKeepCameraAlive();
		} else {
			Timber.i("Unknown connection, abort...");
			
			// With no link, the stored pairing is always dropped, whatever the restart flag says.
			sharedPrefUtility.deletePairedDeviceAddress();
			sharedPrefUtility.deletePairedDeviceName();
			
			DialogUtils.dismissProgressDialog();
			ActivityUtils.backToScanActivity(this);
		}
	}
	
	/**
	 * The camera is left powered while it records or the alarm is on. Otherwise it is powered off,
	 * unless Bluetooth has already dropped, in which case the method returns to the scan screen
	 * without clearing the pairing. The Bluetooth link is closed 1 s after the pairing cleanup.
	 */
	private void disconnectContinue() {
		if (bluetoothMain.getSettingsData().getRecordingState()
				|| bluetoothMain.getSettingsData().getAlarmState()) {
			// Camera in loop and alarm recording mode
		} else {
			if (!bluetoothMain.isBluetoothConnected()) {
				DialogUtils.dismissProgressDialog();
				ActivityUtils.backToScanActivity(this);
				return;
			}
			
			bluetoothMain.powerOffCamera();
		}
		
		if (!sharedPrefUtility.fromRestart()) {
			sharedPrefUtility.deletePairedDeviceAddress();
			sharedPrefUtility.deletePairedDeviceName();
		}
		
		new Handler().postDelayed(() -> bluetoothMain.disconnectBluetooth(), 1000);
	}
	
	/**
	 * Refreshes settingsData, then sends the command over the WiFi camera link if present,
	 * otherwise over Bluetooth. Command types not listed in a switch do nothing, and their
	 * listener is never called. With no link, a toast is shown from the UI thread and the session
	 * is disconnected.
	 */
	public void callCommand(CommandType commandType, CommandListener commandListener) {
		Timber.i("Running callCommand()...");
		updateSettingsData();
		
		Timber.i("CommandType " + commandType + " " + bluetoothDeviceType);
		
		Timber.d("type: %s", commandType);
		Timber.d("bluetoothDeviceType: %s", bluetoothDeviceType);
		
		if (CameraCtrl.isConnected()) {
			Timber.i("WIFI commands...");
			
			switch (commandType) {
				case GET_BATTERY_LEVEL:
				// Over WiFi, SET_DATE_TIME is answered with a battery-level request.
				case SET_DATE_TIME:
					wifiMain.getBatteryLevel(commandListener);
					break;
				case GET_FREE_SPACE:
					wifiMain.getFreeSpace(commandListener);
					break;
				case RECORD_ON:
					wifiMain.startVideoRecording(commandListener);
					break;
				case RECORD_OFF:
					wifiMain.stopVideoRecording(commandListener);
					break;
				case GET_ALARM_STATE:
					wifiMain.getAlarmMode(commandListener);
					break;
				case ALARM_ON:
					wifiMain.setAlarmMode(true, commandListener);
					break;
				case ALARM_OFF:
					wifiMain.setAlarmMode(false, commandListener);
					break;
			}
		} else if (bluetoothMain.isBluetoothConnected()) {
			Timber.i("BLE commands...");
			
			switch (commandType) {
				case GET_BATTERY_LEVEL:
					bluetoothMain.getBatteryLevel(commandListener);
					break;
				case GET_FREE_SPACE:
					bluetoothMain.getFreeSpace(commandListener);
					break;
				case RECORD_ON:
					bluetoothMain.startVideoRecording(commandListener);
					break;
				case RECORD_OFF:
					bluetoothMain.stopVideoRecording(commandListener);
					break;
				case GET_ALARM_STATE:
					bluetoothMain.getAlarmMode(commandListener);
					break;
				case ALARM_ON:
					bluetoothMain.setAlarmMode(true, commandListener);
					break;
				case ALARM_OFF:
					// The stored alarm flag is cleared before the command is sent, whatever the
					// camera then answers.
					sharedPrefUtility.setAlarmActivated(false);
					bluetoothMain.setAlarmMode(false, commandListener);
					break;
				case SET_DATE_TIME:
					bluetoothMain.setDateTime(commandListener);
					break;
				case INFO_SYNC:
					bluetoothMain.infoSync(commandListener);
					break;
				case GET_DSP_FIRMWARE:
					bluetoothMain.getDSPFirmwareVersion(commandListener);
					break;
				case GET_LOCKED_FILES_PERCENTAGE:
					bluetoothMain.getLockFilesPercentage(commandListener);
					break;
				case GET_RECORDING_STATE:
					bluetoothMain.getRecordingState(commandListener);
					break;
				case GET_BLE_FIRMWARE:
					bluetoothMain.getBLEFirmwareVersion(commandListener);
					break;
				case FORMAT_SD_CARD:
					// Formatting does not use the listener; the result comes back as a broadcast,
					// and the receiver accepts it only while formatClicked is set.
					formatClicked = true;
					DialogUtils.showProgressDialog(
							this,
							getString(R.string.formatting_sd),
							true
					);
					bluetoothMain.formatSDCard();
					break;
				case SD_CARD_STATUS:
					bluetoothMain.getSDCardStatus(commandListener);
					break;
				case GET_WIFI_SSID_PASSWORD:
					bluetoothMain.getWiFiSSID_AndPassword(commandListener);
					break;
				case GET_SERIAL_NUMBER:
					bluetoothMain.getSerialNumber(commandListener);
					break;
				case GET_LIGHT_PATTERN:
					bluetoothMain.getLightPattern(commandListener);
					break;
			}
		} else {
			runOnUiThread(() -> {
				Toast.makeText(
						this,
						getString(R.string.reconnecting_device),
						Toast.LENGTH_LONG
				).show();
			});
			
			disconnect();
		}
	}
	
	public boolean settingsDataIsNull() {
		Timber.i("Running settingsDataIsNull()...");
		
		return bluetoothMain == null || settingsData == null;
	}
	
	private void setBlurLayoutVisibility(boolean visible) {
		Timber.i("Running setBlurLayoutVisibility()...");
		
		if (visible) {
			mMainBinding.mainBlurContainer.setVisibility(View.VISIBLE);
		} else {
			mMainBinding.mainBlurContainer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sets up the toolbar and side menu, hides the overlays and controls until a connection shows
	 * them, and clears Strava data outside developer mode.
	 */
	private void initialize() {
		Timber.i("Running initialize()...");
		
		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.ico_menu);
		setSupportActionBar(toolbar);
		
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
		
		toolbar.setNavigationOnClickListener(navigationClickListener);
		
		mMainBinding.mainBlurImg.setImageDrawable(
				ResourcesCompat.getDrawable(
						getResources(),
						R.drawable.blur_main_temp,
						null
				)
		);
		
		mMainBinding.sideMenu.setSideMenuClickListener(this);
		
		mMainBinding.mainBlurContainer.setVisibility(View.GONE);
		mMainBinding.mainControlsLayout.setVisibility(View.GONE);
		mMainBinding.mainStravaView.setVisibility(View.GONE);
		mMainBinding.mainTooltipView.setVisibility(View.GONE);
		
		showFragment();
		
		checkStrava();
	}
	
	/**
	 * Resets shared camera state and creates wifiUtil, which connect needs before its first WiFi
	 * check.
	 */
	private void initializeCameraOptions() {
		Timber.i("Running initializeCameraOptions()...");
		
		CameraInfo.clearSettings();
		CameraStatus.init(this);
		CameraCtrl.init();
		wifiUtil = WifiUtil.getInstance(MainActivity.this);
	}
	
	/**
	 * The actions here must match the receiver's branches; "low_power_mode" has no branch, so it
	 * only triggers the dialog dismissal and logging.
	 */
	private void registerNotifications() {
		Timber.i("Running registerNotifications()...");
		
		IntentFilter intentFilter = new IntentFilter();
		
		intentFilter.addAction("camera_connected_wifi");
		intentFilter.addAction("camera_connected_bluetooth");
		intentFilter.addAction("camera_connection_error_wifi");
		intentFilter.addAction("camera_connection_error_bluetooth");
		intentFilter.addAction("camera_disconnected");
		intentFilter.addAction("camera_not_found_connected");
		intentFilter.addAction("fly12_is_moving");
		intentFilter.addAction("low_power_mode");
		intentFilter.addAction("power_off");
		intentFilter.addAction("format_sd_card");
		intentFilter.addAction("sd_format_status");
		intentFilter.addAction("recording_status");
		
		Timber.d(
				"Broadcast Notification", intentFilter + " " + receiver.getResultData()
		);
		
		// Marked not exported, so only broadcasts from this app reach the receiver.
		ContextCompat.registerReceiver(this, receiver, intentFilter,
				ContextCompat.RECEIVER_NOT_EXPORTED);
	}
	
	/**
	 * Re-initializes the fragment only when showInitFragment is set, and always makes the controls
	 * visible. A Fly12 with the alarm stored as on checks the alarm state instead of starting the
	 * normal calls.
	 */
	private void showFragment() {
		Timber.i("Running showFragment()...");
		Timber.i("bluetoothDeviceType: %s", bluetoothDeviceType);
		
		if (showInitFragment) {
			showInitFragment = false;
			
			logToFirebase(FirebaseUtility.FlyValue.BLEConnected);
			
			updateSettingsData();
			
			if (bluetoothDeviceType == BluetoothDeviceType.Fly12) {
				Timber.i("Connected to a Fly12 (non-CE) device");
				
				if (fragment != null) {
					((Fly12Fragment) fragment).init(this, bluetoothDeviceType);
					
					if (sharedPrefUtility.isAlarmOn(bluetoothDeviceType)) {
						((Fly12Fragment) fragment).checkAlarmState();
					} else {
						((Fly12Fragment) fragment).startCall();
					}
				}
			} else {
				Timber.i("Connected to a Fly CE level device");
				
				if (fragment != null) {
					((FlyCEFragment) fragment).init(this, bluetoothDeviceType);
					((FlyCEFragment) fragment).startCall();
				}
			}
		}
		
		mMainBinding.mainControlsLayout.setVisibility(View.VISIBLE);
	}
	
	public void turnOnAlarmUI() {
		Timber.i("Running turnOnAlarmUI()...");
		
		// Only Fly12 fragments have alarm UI; CE devices ignore this.
		if (fragment != null) {
			if (bluetoothDeviceType == BluetoothDeviceType.Fly12) {
				((Fly12Fragment) fragment).turnOnAlarmUI();
			}
		}
	}
	
	public void onMainClicked(View view) {
	}
	
	/**
	 * Starts settings for result 1002, which on RESULT_OK triggers a disconnect that keeps the
	 * pairing.
	 */
	public void goToSettings() {
		Timber.i("Running goToSettings()...");
		
		Intent intent = new Intent(this, SettingsActivity.class);
		intent.putExtra("exitFromLeft", !sideMenuSettingsClicked);
		startActivityForResult(intent, 1002);
		
		if (sideMenuSettingsClicked) {
			sideMenuSettingsClicked = false;
			overridePendingTransition(R.anim.right_slide, R.anim.left_slide);
		} else {
			overridePendingTransition(R.anim.back_left_slide, R.anim.back_right_slide);
		}
	}
	
	public void goToVideoEdit() {
		Timber.i("Running goToFootage()...");
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Timber.i("Running SDK 21+/Android 5+ code...");
			
			// The same code 9995 is handled in onRequestPermissionsResult, which continues to the
			// edit screen when access is granted.
			if (PermissionUtils.storageGranted(this, 9995)) {
				proceedToVideoEditScreen();
			}
		} else {
			proceedToVideoEditScreen();
		}
	}
	
	private final View.OnClickListener navigationClickListener = view -> drawerAction();
	
	private void proceedToVideoEditScreen() {
		Timber.i("Running proceedtoFootageScreen()...");
		
		// Setting connectingToWifi stops the WiFi-error and disconnect broadcasts from returning
		// to the scan screen while the camera switches to WiFi.
		Values.connectingToWifi = true;
		
		if (bluetoothMain.isBluetoothConnected()) {
			bluetoothMain.startWiFi();
		}
		
		playbackClicked = true;
		startActivityForResult(new Intent(this, VideoEditActivity.class), 1005);
		overridePendingTransition(R.anim.back_left_slide, R.anim.back_right_slide);
	}
	
	/**
	 * Powers the camera off only when it is neither recording nor alarmed, then drops Bluetooth
	 * after 2 s. A WiFi session is closed directly. It clears three warning flags and finishes
	 * through the default back handling.
	 */
	private void exitApp() {
		Timber.i("Running exitApp()...");
		
		if (!exited) {
			exited = true;
			
			if (bluetoothMain != null && bluetoothMain.isBluetoothConnected()) {
				if (bluetoothMain.getSettingsData() != null
						&& !bluetoothMain.getSettingsData().getRecordingState()
						&& !bluetoothMain.getSettingsData().getAlarmState()) {
					if (!bluetoothMain.isBluetoothConnected()) {
						DialogUtils.dismissProgressDialog();
						ActivityUtils.backToScanActivity(this);
						return;
					}
					
					bluetoothMain.powerOffCamera();
				}
				
				new Handler().postDelayed(() -> bluetoothMain.disconnectBluetooth(), 2000);
			} else if (CameraCtrl.isConnected()) {
				CameraCtrl.disconnect();
				MainApplication.getInstance().removeKeepCameraAlive();
			}
		}
		
		sharedPrefUtility.setIsFirmwareUpdateAvailable(false);
		sharedPrefUtility.setLockedFilesWarning(false);
		sharedPrefUtility.setLowPowerWarning(false);
		
		super.onBackPressed();
	}
	
	private void drawerAction() {
		Timber.i("Running drawerAction()...");
		
		if (mMainBinding.drawerLayout.isDrawerOpen(mMainBinding.sideMenu)) {
			mMainBinding.drawerLayout.closeDrawer(mMainBinding.sideMenu);
		} else {
			mMainBinding.drawerLayout.openDrawer(mMainBinding.sideMenu);
		}
	}
	
	@Override
	public void onSideMenuClick(int id) {
		Timber.i("Running onSideMenuClick()...");
		
		switch (id) {
			case R.id.side_deviceDisconnect:
				logToFirebase(FirebaseUtility.FlyValue.Disconnect);
				// A user-initiated disconnect clears the restart flag, so the stored pairing is
				// dropped.
				sharedPrefUtility.setFromRestart(false);
				disconnect();
				mMainBinding.drawerLayout.closeDrawer(mMainBinding.sideMenu);
				break;
			case R.id.side_version:
				if (bluetoothDeviceType == BluetoothDeviceType.Fly12) {
					if (fragment != null) {
						((Fly12Fragment) fragment).setRecordStateUI();
						((Fly12Fragment) fragment).updateViews();
					}
				} else {
					if (fragment != null) {
						((FlyCEFragment) fragment).setRecordStateUI();
					}
				}
				
				checkStrava();
				
				break;
		}
	}
	
	public void logToFirebase(FirebaseUtility.FlyValue flyValue) {
		Timber.i("Running logToFirebase()...");
		
		// The event name joins the device type and the value, for example Fly12_Disconnect.
		String eventName = bluetoothDeviceType.name() + "_" + flyValue.name();
		FirebaseUtility.getInstance(this).logAndroidEvent("fly_devices", eventName);
	}
	
	/**
	 * Both Strava download callbacks close the blur overlay that downloadMaps opened.
	 */
	@Override
	public void onCancelCurrentDownload() {
		Timber.i("Running onCancelCurrentDownload()...");
		
		setBlurLayoutVisibility(false);
	}
	
	@Override
	public void onFinishDownload(String finished) {
		Timber.i("Running onFinishDownload()...");
		
		Toast.makeText(this, finished, Toast.LENGTH_LONG).show();
		setBlurLayoutVisibility(false);
	}
	
	public void downloadMaps() {
		Timber.i("Running downloadMaps()...");
		
		setBlurLayoutVisibility(true);
		mMainBinding.mainStravaView.downloadMaps(this);
	}
	
	/**
	 * Records the warning flag and shows the warning icon each time, but opens the overlay only on
	 * the first call; showTooltips always opens it.
	 */
	public void showTooltip(TooltipUtils.Type type) {
		Timber.i("Running showTooltip()...");
		if (type.equals(TooltipUtils.Type.LockedFilesWarning) || type.equals(
				TooltipUtils.Type.LowBatteryWarning) || type.equals(
				TooltipUtils.Type.sdCardNotAvailable) || type.equals(
				TooltipUtils.Type.sdCardErrorWarning)) {
			if (lockedFile != null) {
				lockedFileLayout.setVisibility(View.VISIBLE);
				lockedFile.setVisibility(View.VISIBLE);
			}
			if (type.equals(TooltipUtils.Type.LowBatteryWarning)) {
				sharedPrefUtility.setLowPowerWarning(true);
			}
			if (type.equals(TooltipUtils.Type.LockedFilesWarning)) {
				sharedPrefUtility.setLockedFilesWarning(true);
			}
			if (type.equals(TooltipUtils.Type.sdCardNotAvailable)) {
				sharedPrefUtility.setNoSDCardWarning(true);
			}
			if (type.equals(TooltipUtils.Type.sdCardErrorWarning)) {
				sharedPrefUtility.setSDCardErrorWarning(true);
			}
		}
		if (showTooltipStyleNotification) {
			showTooltipStyleNotification = false;
			setBlurLayoutVisibility(true);
			
			mMainBinding.mainTooltipView.setDisplay(
					TooltipUtils.getTooltip(MainActivity.this, type),
					this
			);
		}
	}
	
	public void showTooltips(TooltipUtils.Type type) {
		Timber.i("Running showTooltips()...");
		
		setBlurLayoutVisibility(true);
		
		mMainBinding.mainTooltipView.setDisplay(
				TooltipUtils.getTooltip(MainActivity.this, type),
				this
		);
	}
	
	/**
	 * Opens the firmware-update tooltip, built with the fly6ce3 string, and reveals the firmware
	 * icon once the menu exists.
	 */
	public void showFirmwareUpdateTooltip(TooltipUtils.Type type) {
		Timber.i("Running showFirmwareUpdateTooltip()...");
		
		if (firmwareIcon != null) {
			lockedFileLayout.setVisibility(View.VISIBLE);
			firmwareIcon.setVisibility(View.VISIBLE);
		}
		setBlurLayoutVisibility(true);
		
		mMainBinding.mainTooltipView.setDisplayFWUpdate(
				TooltipUtils.getFWTooltip(
						MainActivity.this,
						type,
						getString(R.string.fly6ce3)
				),
				this
		);
	}
	
	@Override
	public void onCloseClick() {
		Timber.i("Running onCloseClick()...");
		
		// A pending SD-format preference makes closing the tooltip show the format confirmation;
		// the preference is cleared first, so this happens once.
		if (sharedPrefUtility.isFormatSDCard() && fragment != null) {
			sharedPrefUtility.setFormatSd(false);
			((FlyCEFragment) fragment).showSDCardConfirmation();
		}
		
		setBlurLayoutVisibility(false);
	}
	
	@Override
	public void doDisconnect() {
		Timber.i("Running doDisconnect()...");
		
		// The timer callback may arrive off the main thread, so the dialog is posted to the UI
		// thread; only the positive button disconnects.
		runOnUiThread(
				() -> DialogUtils.showDialogWithTimer(
						this,
						new DialogListener() {
							@Override
							public void onPositiveButtonClicked() {
								disconnect();
							}
							
							@Override
							public void onNegativeButtonClicked() {
							}
						}
				)
		);
	}
	
	/**
	 * Holds either a Fly12Fragment, for Fly12 devices, or a FlyCEFragment, for every other type;
	 * the casts elsewhere rely on that pairing.
	 */
	private Fragment fragment;
	
	private void setOnErrorFailedExceptionHandler() {
		Timber.i("Running setOnErrorFailedExceptionHandler()...");
		
		// Keeps the previous default handler so that exceptions other than AndroidRuntimeException
		// still reach it.
		final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread
				.getDefaultUncaughtExceptionHandler();
		
		Thread.setDefaultUncaughtExceptionHandler(
				(thread, e) -> {
					if (e instanceof AndroidRuntimeException) {
						Timber.e(
								"DefaultUncaughtExceptionHandler %s",
								e.getLocalizedMessage()
						);
						// For AndroidRuntimeException the error is logged and the thread re-enters
						// its message loop instead of passing the exception on.
						Looper.loop();
					} else if (defaultUncaughtExceptionHandler != null) {
						defaultUncaughtExceptionHandler.uncaughtException(thread, e);
					}
				}
		);
	}
}
