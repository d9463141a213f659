/*
 * Runs the camera control screen once a device has been chosen. onCreate reads the device model
 * from the launching intent and adds a Fly12Fragment or a FlyCEFragment to match its type. The
 * first onResume starts a connection, either over Wi-Fi through CameraCtrl or over Bluetooth
 * through BluetoothMain. Results come back as broadcasts that MainActivityReceiver handles by
 * calling showFragment, turnOnAlarmUI and the shared fields here. Fragments send commands through
 * callCommand. The disconnect button, the side menu and the back key tear the link down, and the
 * StravaView map is driven by the lifecycle callbacks.
 */
package com.callelia.cycliqplus2.main;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.application.MainApplication;
import com.callelia.cycliqplus2.blur.StravaView;
import com.callelia.cycliqplus2.blur.TooltipView;
import com.callelia.cycliqplus2.database.DataHelper;
import com.callelia.cycliqplus2.firebase.FirebaseUtility;
import com.callelia.cycliqplus2.fly12wifi.CameraCtrl;
import com.callelia.cycliqplus2.fly12wifi.CameraInfo;
import com.callelia.cycliqplus2.fly12wifi.CameraStatus;
import com.callelia.cycliqplus2.fly12wifi.WifiMain;
import com.callelia.cycliqplus2.highlight.MultipleHighlightActivity;
import com.callelia.cycliqplus2.notification.NotificationActivity;
import com.callelia.cycliqplus2.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.settings.SettingsActivity;
import com.callelia.cycliqplus2.utils.ActivityUtils;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.PermissionUtils;
import com.callelia.cycliqplus2.utils.TooltipUtils;
import com.callelia.cycliqplus2.utils.Utility;
import com.callelia.cycliqplus2.utils.Values;
import com.callelia.cycliqplus2.video.VideoEditActivity;
import com.callelia.cycliqplus2.video.VideoPreviewCEActivity;
import com.callelia.cycliqplus2.widget.SideMenuView;
import com.callelia.cycliqsdk.bluetooth.BluetoothMain;
import com.callelia.cycliqsdk.models.BluetoothDeviceModel;
import com.callelia.cycliqsdk.models.SettingsData;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;
import com.callelia.cycliqsdk.utilities.CommandListener;
import com.callelia.cycliqsdk.utilities.CommandType;
import com.zenlavik.util.WifiUtil;
import com.google.gson.Gson;

import jp.wasabeef.blurry.Blurry;

/**
 * Listens for side menu clicks, map download events and tooltip closing. The blur overlay is
 * shared by the map download and the tooltip, and each one hides it again when it finishes.
 */
public class MainActivity extends AppCompatActivity implements SideMenuView.SideMenuClickListener, StravaView.StravaViewListener, TooltipView.TooltipViewListener {

    private final String TAG = MainActivity.class.getSimpleName();
    /**
     * exited lets exitApp tear the link down only once, and onResume clears it. playbackClicked
     * stops onResume from calling connect after the first resume, and proceedtoFootageScreen also
     * sets it.
     */
    private boolean exited = false, playbackClicked = false;
    /**
     * Set only by the FORMAT_SD_CARD branch of callCommand. The receiver drops both format result
     * broadcasts while it is false and clears it once a result is shown.
     */
    boolean formatClicked = false;
    /**
     * Set when the side menu opens settings. goToSettings reads it to pick the slide animation and
     * the exitFromLeft extra, then resets it.
     */
    public boolean sideMenuSettingsClicked = false;
    /**
     * Read by the receiver to choose which of the two format result broadcasts ends a Fly6CE
     * format.
     */
    public boolean isFly6CELatestBLE = false;
    /**
     * Holds a Fly12Fragment when bluetoothDeviceType is Fly12 and a FlyCEFragment otherwise. Every
     * cast in this class and in the receiver depends on that pairing.
     */
    Fragment fragment;
    BluetoothDeviceModel bluetoothDeviceModel;
    public static MainActivity mainActivity;
    public BluetoothDeviceType bluetoothDeviceType;
    public BluetoothMain bluetoothMain;
    public WifiMain wifiMain;
    public SettingsData settingsData;
    public WifiUtil wifiUtil;
    SharedPrefUtility sharedPrefUtility;
    public TextView mDeviceName, mDeviceType;
    private DrawerLayout mDrawerLayout;
    public SideMenuView mSideMenuView;
    private FrameLayout mainControlsLayout;
    private RelativeLayout mBlurLayout;
    private ImageView mBlurBgImg;
    public StravaView mStravaView;
    private TooltipView mTooltipView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mainActivity = this;
        sharedPrefUtility = new SharedPrefUtility(this);
        initialize();
        initializeCameraOptions();
        registerNotifications();

        // A missing extra gives null from Gson, and the next branch then sends the user back to
        // the scan screen. Even in that case onCreate still reaches the map view setup at the end.
        MainApplication.bluetoothDeviceModel = new Gson().fromJson(getIntent().getStringExtra("bluetooth_device_model"), BluetoothDeviceModel.class);

        if (MainApplication.bluetoothDeviceModel == null) {
            Toast.makeText(this, R.string.no_device_found_all, Toast.LENGTH_LONG).show();
            ActivityUtils.backToScanActivity(MainActivity.this);
        } else {
            bluetoothDeviceModel = MainApplication.bluetoothDeviceModel;
            bluetoothDeviceType = MainApplication.bluetoothDeviceModel.getBluetoothDeviceType();
            bluetoothMain = BluetoothMain.getInstance(MainApplication.getAppContext(), bluetoothDeviceType);
            wifiMain = WifiMain.getInstance();

            // Only the two CE types get a localised label; every other type shows its enum name.
            String deviceType = bluetoothDeviceType.name();
            switch (bluetoothDeviceType) {
                case Fly12CE:
                    deviceType = getString(R.string.fly12ce);
                    break;
                case Fly6CE:
                    deviceType = getString(R.string.fly6ce);
                    break;
            }
            mDeviceType.setText(deviceType);

            // After the activity is recreated, the fragment manager may already hold the controls
            // fragment. A new one is built only when none is found. A restored fragment is not
            // initialised here; showFragment calls init again later.
            fragment = getSupportFragmentManager().findFragmentById(R.id.main_controls_layout);

            if (bluetoothDeviceType == BluetoothDeviceType.Fly12) {
                if (fragment == null) {
                    fragment = Fly12Fragment.newInstance();
                    ((Fly12Fragment) fragment).init(this);
                }
            } else {
                if (fragment == null) {
                    fragment = FlyCEFragment.newInstance();
                    ((FlyCEFragment) fragment).init(this, bluetoothDeviceType);
                }
            }

            // Prevents a restored fragment from being added to the container a second time.
            if (!fragment.isAdded()) {
                ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.main_controls_layout);
            }
        }

        // The map view needs each lifecycle call forwarded. This one has to run even when onCreate
        // is leaving for the scan screen, because onDestroy later calls onDestroy on the same
        // view.
        mStravaView.mMapView.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notification_menu, menu);
        final View menu_hotlist = menu.findItem(R.id.notification).getActionView();
        final TextView tv = (TextView) menu_hotlist.findViewById(R.id.txtCount);
        // The unread count is read once each time the menu is inflated. onResume calls
        // invalidateOptionsMenu, so the badge is rebuilt whenever the screen comes back.
        final int notificationCount = DataHelper.getInstance().getNewNotificationCount();

        runOnUiThread(() -> {
            if (notificationCount > 0) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(String.valueOf(notificationCount));
            } else {
                tv.setVisibility(View.GONE);
            }
        });

        menu_hotlist.setOnClickListener(v -> ActivityUtils.navigateToActivity(MainActivity.this, NotificationActivity.class));

        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mStravaView.mMapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mStravaView.mMapView.onResume();
        // Rebuilds the toolbar menu so the notification badge count matches the database.
        invalidateOptionsMenu();
        // Clears the flag so a back press after returning to this screen can tear the link down
        // again.
        exited = false;

        // connect runs on the first resume only. A later reconnect comes from onActivityResult
        // with request code 1005.
        if (!playbackClicked) {
            playbackClicked = true;
            connect();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mStravaView.mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mStravaView.mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        exitApp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mStravaView.mMapView.onDestroy();
        DialogUtils.dismissProgressDialog();
        // Pairs with registerNotifications, which onCreate calls.
        unregisterReceiver(receiver);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mStravaView.mMapView.onLowMemory();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Refreshes the controls fragment each time the window regains focus, for example after a
        // dialog closes or another activity returns.
        if (hasFocus) {
            if (fragment != null) {
                if (bluetoothDeviceType == BluetoothDeviceType.Fly12) {
                    ((Fly12Fragment) fragment).updateViews();
                } else {
                    ((FlyCEFragment) fragment).updateViews();
                }
            }
        }
    }

    /**
     * The toolbar icon passes false, so when the drawer is closed it opens instead of exiting.
     */
    private View.OnClickListener navigationClickListener = v -> drawerAction(false);

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only these four request codes are handled, and only the first grant result is checked.
        // 9998 opens the gallery with result code 1001, 9997 starts Fly12 playback, 9994 opens
        // highlights, and 9995 comes from goToFootage and opens the footage screen.
        if (requestCode == 9998 || requestCode == 9997 || requestCode == 9995 || requestCode == 9994) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == 9998) {
                    ActivityUtils.goToGallery(this, 1001);
                } else if (requestCode == 9997) {
                    ((Fly12Fragment) fragment).playbackAction();
                } else if (requestCode == 9994) {
                    ActivityUtils.navigateToActivity(this, MultipleHighlightActivity.class);
                } else {
                    proceedtoFootageScreen();
                }
            } else {
                Toast.makeText(this, getString(R.string.permission_must_allow), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1002 is the settings screen started by goToSettings. RESULT_OK marks the disconnect as a
        // restart, so the Wi-Fi and Bluetooth paths in disconnect keep the saved pairing.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            sharedPrefUtility.setFromRestart(true);
            disconnect();
        } else if (requestCode == 1001) {
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    String path = Utility.getRealPathFromURI(this, uri);
                    if (path == null || path.trim().length() == 0) {
                        DialogUtils.showDialog(this, getString(R.string.unable_get_path_title), getString(R.string.unable_get_path_msg));
                    } else {
                        Intent intent = new Intent(this, VideoPreviewCEActivity.class);
                        intent.putExtra("selected_video_path", path);
                        startActivity(intent);
                    }
                }
            }
        } else if (requestCode == 1005 && resultCode == RESULT_OK) {
            connect();
        }
    }

    /**
     * Click handler for the main layout. The disconnect button clears the restart flag, so
     * disconnect also deletes the saved pairing.
     */
    public void onMainClicked(View view) {
        final int id = view.getId();
        switch (id) {
            case R.id.main_deviceDisconnect:
                logToFirebase(FirebaseUtility.FlyValue.Disconnect);
                sharedPrefUtility.setFromRestart(false);
                disconnect();
                break;
        }
    }

    /**
     * Wi-Fi takes precedence, and each call refreshes the keep-alive while the Wi-Fi link is up.
     * If neither link is connected, settingsData keeps its previous value.
     */
    private void updateSettingsData() {
        try {
            if (CameraCtrl.isConnected()) {
                MainApplication.getInstance().keepCameraAlive();
                settingsData = wifiMain.getSettingsData();
            } else if (bluetoothMain.isBluetoothConnected()) {
                settingsData = bluetoothMain.getSettingsData();
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Picks one of four paths. On the camera's Wi-Fi gateway with no camera or Bluetooth link yet,
     * it connects over Wi-Fi and saves the SSID as the paired name. On that gateway with the
     * camera already linked, it only verifies the link. With no Bluetooth link, it connects over
     * Bluetooth. With Bluetooth already connected, it disconnects and returns to scan. Any
     * exception also returns to scan.
     */
    public void connect() {
        try {
            if (wifiUtil.isConnected() && !CameraCtrl.isConnected() && wifiUtil.getGatewayIP().equals("192.168.42.1")
                    && !bluetoothMain.isBluetoothConnected()) {
                DialogUtils.showProgressDialog(this, getString(R.string.connecting_fly12, wifiUtil.getConnectionSSID()), true);
                sharedPrefUtility.setPairedDeviceName(wifiUtil.getConnectionSSID());
                CameraCtrl.connectToCamera();
            } else if (wifiUtil.isConnected() && CameraCtrl.isConnected && wifiUtil.getGatewayIP().equals("192.168.42.1")) {
                CameraCtrl.verifyConnection();
            } else if (!bluetoothMain.isBluetoothConnected()) {
                DialogUtils.showProgressDialog(this, getString(R.string.connecting_fly12,
                        bluetoothDeviceType == BluetoothDeviceType.Fly6CE ? getString(R.string.fly6ce) : bluetoothDeviceModel.getBluetoothDevice().getName()), true);
                sharedPrefUtility.setPairedDeviceName(bluetoothDeviceModel.getBluetoothDevice().getName());
                bluetoothMain.connectBluetooth(bluetoothDeviceModel.getBluetoothDevice().getAddress(), bluetoothDeviceModel.getBluetoothDeviceType());
            } else {
                disconnect();
                ActivityUtils.backToScanActivity(this);
            }

            try {
                // Fly6CE keeps the type label and never shows a paired name. The receiver repeats
                // this block after each broadcast it handles.
                if (bluetoothDeviceType != BluetoothDeviceType.Fly6CE) {
                    mDeviceName.setText(sharedPrefUtility.getPairedBTDeviceName());
                    mSideMenuView.updateViews(true, bluetoothDeviceType, sharedPrefUtility.getPairedBTDeviceName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            ActivityUtils.backToScanActivity(this);
        }
    }

    /**
     * Each path ends at the scan screen, directly or through broadcasts. Over Bluetooth the
     * recording state is queried first. All three listener callbacks, including error and no
     * response, continue to disconnectContinue, so a failed reply still leads to a disconnect.
     */
    public void disconnect() {
        if (bluetoothMain != null && bluetoothMain.isBluetoothConnected()) {
            DialogUtils.showProgressDialog(this, getString(R.string.device_disconnecting), false);
            bluetoothMain.getRecordingState(new CommandListener() {
                @Override
                public void onCommandResult(CommandType commandType, String result) {
                    disconnectContinue();
                }

                @Override
                public void onCommandError(CommandType commandType) {
                    disconnectContinue();
                }

                @Override
                public void onCommandNoResponse(CommandType commandType) {
                    disconnectContinue();
                }
            });
        } else if (CameraCtrl.isConnected()) {
            DialogUtils.showProgressDialog(this, getString(R.string.device_disconnecting), false);
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            WifiInfo wifiInfo = wm != null ? wm.getConnectionInfo() : null;
            // Android reports the SSID wrapped in quotes. They are stripped so it can be compared
            // with the stored paired name.
            String connectedSSID = wifiInfo != null ? wifiInfo.getSSID().replace("\"", "") : null;
            boolean isWiFiOn = wm != null && wm.isWifiEnabled();
            String pairedDeviceSSID = sharedPrefUtility.getPairedBTDeviceName();
            // The phone's Wi-Fi is turned off only when it is joined to the camera network saved
            // as paired. Any other network is left alone.
            if (connectedSSID != null && isWiFiOn && connectedSSID.equals(pairedDeviceSSID)) {
                wm.setWifiEnabled(false);
            }

            if (!sharedPrefUtility.fromRestart()) {
                sharedPrefUtility.deletePairedDeviceAddress();
                sharedPrefUtility.deletePairedDeviceName();
            }

            // With this false, the receiver treats the disconnect broadcasts that follow as a
            // reason to return to scan.
            Values.connectingToWifi = false;
            CameraCtrl.disconnect();
            MainApplication.getInstance().removeKeepCameraAlive();
        } else {
            sharedPrefUtility.deletePairedDeviceAddress();
            sharedPrefUtility.deletePairedDeviceName();
            DialogUtils.dismissProgressDialog();
            ActivityUtils.backToScanActivity(MainActivity.this);
        }
    }

    /**
     * The camera is powered off only when it is neither recording nor in alarm mode. If the
     * Bluetooth link has already dropped, it returns to scan straight away. The Bluetooth
     * disconnect is posted to run one second after the power-off call has been issued.
     */
    private void disconnectContinue() {
        if (!bluetoothMain.getSettingsData().getRecordingState() && !bluetoothMain.getSettingsData().getAlarmState()) {
            if (!bluetoothMain.isBluetoothConnected()) {
                DialogUtils.dismissProgressDialog();
                ActivityUtils.backToScanActivity(MainActivity.this);
                return;
            }

            bluetoothMain.powerOffCamera();
        }

        // A settings restart keeps the saved address and name; a user disconnect deletes them.
        if (!sharedPrefUtility.fromRestart()) {
            sharedPrefUtility.deletePairedDeviceAddress();
            sharedPrefUtility.deletePairedDeviceName();
        }

        new Handler().postDelayed(() -> bluetoothMain.disconnectBluetooth(), 1000);
    }

    /**
     * Binds the toolbar and the views. The controls, blur overlay, map and tooltip all start
     * hidden. The controls appear in showFragment; the overlays appear in downloadMaps and
     * showTooltip.
     */
    private void initialize() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ico_menu);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        toolbar.setNavigationOnClickListener(navigationClickListener);
        mDeviceName = findViewById(R.id.main_deviceName);
        mDeviceType = findViewById(R.id.main_deviceType);
        mDrawerLayout = findViewById(R.id.main_drawerLayout);
        mSideMenuView = findViewById(R.id.main_sideMenuView);
        mSideMenuView.setSideMenuClickListener(this);
        mainControlsLayout = findViewById(R.id.main_controls_layout);
        mainControlsLayout.setVisibility(View.GONE);
        mBlurLayout = findViewById(R.id.main_blur_container);
        mBlurLayout.setVisibility(View.GONE);
        mBlurBgImg = findViewById(R.id.main_blur_img);
        mBlurBgImg.setImageDrawable(getResources().getDrawable(R.drawable.blur_main_temp));
        mStravaView = findViewById(R.id.main_strava_view);
        mStravaView.setVisibility(View.GONE);
        mTooltipView = findViewById(R.id.main_tooltip_view);
        mTooltipView.setVisibility(View.GONE);
    }

    /**
     * Resets the static camera state before any connection attempt. This must run before connect,
     * which uses wifiUtil.
     */
    private void initializeCameraOptions() {
        CameraInfo.clearSettings();
        CameraStatus.init(this);
        CameraCtrl.init();
        wifiUtil = WifiUtil.getInstance(this);
    }

    private void registerNotifications() {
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
        // From Android 13 a receiver registered at runtime must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED keeps it to broadcasts sent from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Built when the activity object is created, before onCreate, and holds this activity for its
     * callbacks.
     */
    private BroadcastReceiver receiver = new MainActivityReceiver(this);

    /**
     * Called by the receiver once a Wi-Fi or Bluetooth link is up. It refreshes settingsData first
     * so the fragment sees current values, then initialises the fragment again with this activity.
     * A Fly12 whose alarm is saved as on checks the alarm state instead of starting its usual
     * calls.
     */
    final void showFragment() {
        logToFirebase(FirebaseUtility.FlyValue.BLEConnected);
        updateSettingsData();

        if (bluetoothDeviceType == BluetoothDeviceType.Fly12) {
            if (fragment != null) {
                ((Fly12Fragment) fragment).init(MainActivity.this);

                if (sharedPrefUtility.isAlarmOn(bluetoothDeviceType)) {
                    ((Fly12Fragment) fragment).checkAlarmState();
                } else {
                    ((Fly12Fragment) fragment).startCall();
                }
            }
        } else {
            if (fragment != null) {
                ((FlyCEFragment) fragment).init(MainActivity.this, bluetoothDeviceType);
                ((FlyCEFragment) fragment).startCall();
            }
        }

        mainControlsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only a Fly12 has an alarm UI to turn on; other types are ignored.
     */
    public void turnOnAlarmUI() {
        if (fragment != null && bluetoothDeviceType == BluetoothDeviceType.Fly12) {
            ((Fly12Fragment) fragment).turnOnAlarmUI();
        }
    }

    /**
     * exitFromLeft is the inverse of the side-menu flag. The result comes back under 1002 in
     * onActivityResult.
     */
    public void goToSettings() {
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

    /**
     * From Lollipop on, storage permission is requested with code 9995. If it is not granted yet,
     * onRequestPermissionsResult resumes the flow once it is.
     */
    public void goToFootage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (PermissionUtils.storageGranted(this, 9995)) {
                proceedtoFootageScreen();
            }
        } else {
            proceedtoFootageScreen();
        }
    }

    /**
     * Sets connectingToWifi so that the connection-error and disconnect broadcasts sent while the
     * camera switches to Wi-Fi do not send the user back to scan. The footage screen returns under
     * 1005.
     */
    private void proceedtoFootageScreen() {
        Values.connectingToWifi = true;

        if (bluetoothMain.isBluetoothConnected()) {
            bluetoothMain.startWiFi();
        }

        playbackClicked = true;
        startActivityForResult(new Intent(this, VideoEditActivity.class), 1005);
        overridePendingTransition(R.anim.back_left_slide, R.anim.back_right_slide);
    }

    /**
     * Uses the same power-off rule as disconnectContinue, but checks for null settings first,
     * waits two seconds before the Bluetooth disconnect and never deletes the saved pairing. The
     * activity finishes through super.onBackPressed on every call except the early return.
     */
    private void exitApp() {
        if (!exited) {
            exited = true;

            if (bluetoothMain != null && bluetoothMain.isBluetoothConnected()) {
                if (bluetoothMain.getSettingsData() != null && !bluetoothMain.getSettingsData().getRecordingState() && !bluetoothMain.getSettingsData().getAlarmState()) {
                    if (!bluetoothMain.isBluetoothConnected()) {
                        DialogUtils.dismissProgressDialog();
                        ActivityUtils.backToScanActivity(MainActivity.this);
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

        super.onBackPressed();
    }

    /**
     * When the drawer is open, either caller just closes it. When it is closed, a back action
     * exits and a toolbar action opens the drawer.
     */
    private void drawerAction(boolean isFromBack) {
        if (mDrawerLayout.isDrawerOpen(mSideMenuView)) {
            mDrawerLayout.closeDrawer(mSideMenuView);
        } else {
            if (isFromBack) {
                exitApp();
            } else {
                mDrawerLayout.openDrawer(mSideMenuView);
            }
        }
    }

    @Override
    public void onSideMenuClick(int id) {
        switch (id) {
            case R.id.side_deviceDisconnect:

                logToFirebase(FirebaseUtility.FlyValue.Disconnect);
                sharedPrefUtility.setFromRestart(false);
                disconnect();
                break;
            case R.id.side_settingsLayout:

                // Set before settingsAction so that a following goToSettings uses the side-menu
                // animation and extra.
                sideMenuSettingsClicked = true;

                if (bluetoothDeviceType == BluetoothDeviceType.Fly12) {
                    if (fragment != null) {
                        ((Fly12Fragment) fragment).init(MainActivity.this);
                        ((Fly12Fragment) fragment).settingsAction();
                    }
                } else {
                    if (fragment != null) {
                        ((FlyCEFragment) fragment).init(MainActivity.this, bluetoothDeviceType);
                        ((FlyCEFragment) fragment).settingsAction();
                    }
                }
                break;
        }

        mDrawerLayout.closeDrawer(mSideMenuView);
    }

    /**
     * The event name joins the device type and the value. A Fly12 with Disconnect, for example,
     * gives "Fly12_Disconnect", logged under "fly_devices".
     */
    public void logToFirebase(FirebaseUtility.FlyValue flyValue) {
        String deviceName = bluetoothDeviceType.name();
        String eventName = deviceName + "_" + flyValue.name();
        FirebaseUtility.getInstance(this).logAndroidEvent("fly_devices", eventName);
    }

    /**
     * Refreshes settingsData, then routes the command to Wi-Fi when the camera is linked that way,
     * otherwise to Bluetooth. The Wi-Fi switch covers only seven types; any other type sends
     * nothing there. With no link at all, it shows a toast and disconnects.
     */
    public void callCommand(CommandType commandType, CommandListener commandListener) {
        updateSettingsData();

        if (CameraCtrl.isConnected()) {
            switch (commandType) {
                case GET_BATTERY_LEVEL:
                // Over Wi-Fi, SET_DATE_TIME falls through to the battery request, so its listener
                // receives a battery result.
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
            switch (commandType) {
                case SET_DATE_TIME:
                    bluetoothMain.setDateTime(commandListener);
                    break;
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
                    bluetoothMain.setAlarmMode(false, commandListener);
                    break;
                case INFO_SYNC:
                    bluetoothMain.infoSync(commandListener);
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
                // The listener is not passed on for a format. The result arrives as a broadcast,
                // which the receiver handles only while formatClicked is set.
                case FORMAT_SD_CARD:
                    formatClicked = true;
                    DialogUtils.showProgressDialog(this, getString(R.string.formatting_sd), true);
                    bluetoothMain.formatSDCard();
                    break;
                case GET_WIFI_SSID_PASSWORD:
                    bluetoothMain.getWiFiSSID_AndPassword(commandListener);
                    break;
            }
        } else {
            // The toast is posted through runOnUiThread, so it is shown on the UI thread whichever
            // thread calls this.
            runOnUiThread(() -> Toast.makeText(MainActivity.this, getString(R.string.reconnecting_device), Toast.LENGTH_LONG).show());
            disconnect();
        }
    }

    /**
     * True until updateSettingsData has obtained settings from a connected link, and always true
     * while bluetoothMain is unset.
     */
    public boolean settingsDataIsNull() {
        return bluetoothMain == null || settingsData == null;
    }

    /**
     * Shows the overlay and blurs a capture of main_layout into the background image. The capture
     * runs asynchronously with radius 25 and sampling 5.
     */
    private void setBlurLayoutVisibility(boolean isVisible) {
        if (isVisible) {
            mBlurLayout.setVisibility(View.VISIBLE);
            Blurry.with(this).radius(25).sampling(5).async().capture(findViewById(R.id.main_layout)).into(mBlurBgImg);
        } else {
            mBlurLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Covers the screen with the blur until onCancelCurrentDownload or onFinishDownload hides it.
     */
    public void downloadMaps() {
        setBlurLayoutVisibility(true);
        mStravaView.downloadMaps(MainActivity.this);
    }

    @Override
    public void onCancelCurrentDownload() {
        setBlurLayoutVisibility(false);
    }

    @Override
    public void onFinishDownload(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        setBlurLayoutVisibility(false);
    }

    /**
     * Covers the screen with the blur until onCloseClick hides it.
     */
    public void showTooltip(TooltipUtils.Type type) {
        setBlurLayoutVisibility(true);
        mTooltipView.setDisplay(TooltipUtils.getTooltip(this, type), this);
    }

    @Override
    public void onCloseClick() {
        setBlurLayoutVisibility(false);
    }
}
