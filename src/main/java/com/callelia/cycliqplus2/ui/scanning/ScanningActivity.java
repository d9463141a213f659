/*
 * Finds a nearby camera and opens MainActivity for it, and also handles FCM registration, runtime
 * permission and location prompts, and Play in-app updates. onCreate wires the views and starts a
 * one-second MyTimer that calls scan(). scan() checks, in a fixed order, the Wi-Fi gateway,
 * whether Bluetooth is on, whether location is on, and the runtime permissions. It either asks for
 * the first missing thing, and that request's callback calls scan() again, or it starts
 * BluetoothDeviceSearch. The search listener then goes straight to MainActivity, or calls showList
 * or showNoDevice, which switch between three layouts, the drawer lock and the notification menu
 * item.
 */
package com.callelia.cycliqplus2.ui.scanning;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.AndroidRuntimeException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.DataBindingUtil;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.local.DataHelper;
import com.callelia.cycliqplus2.data.model.BluetoothONModel;
import com.callelia.cycliqplus2.data.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.databinding.ActivityScanningBinding;
import com.callelia.cycliqplus2.firebase.FirebaseUtility;
import com.callelia.cycliqplus2.ui.custom.SideMenuView;
import com.callelia.cycliqplus2.ui.highlight.MultipleHighlightActivity;
import com.callelia.cycliqplus2.ui.listeners.DialogListener;
import com.callelia.cycliqplus2.ui.main.MainActivity;
import com.callelia.cycliqplus2.ui.notification.NotificationActivity;
import com.callelia.cycliqplus2.ui.notification.NotificationService;
import com.callelia.cycliqplus2.ui.notification.PushNotification;
import com.callelia.cycliqplus2.ui.tutorial.TutorialActivity;
import com.callelia.cycliqplus2.ui.video.VideoPreviewCEActivity2;
import com.callelia.cycliqplus2.utils.ActivityUtils;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.PermissionUtils;
import com.callelia.cycliqplus2.utils.Utility;
import com.callelia.cycliqsdk.bluetooth.BluetoothDeviceSearch;
import com.callelia.cycliqsdk.bluetooth.interfaces.DeviceSearchListener;
import com.callelia.cycliqsdk.models.BluetoothDeviceModel;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;
import com.callelia.cycliqsdk.utilities.ErrorType;
import com.zenlavik.util.WifiUtil;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Acts as the side-menu click listener and as the swipe callback for the device list, so both
 * kinds of event come back to this activity.
 */
public class ScanningActivity extends AppCompatActivity implements SideMenuView.SideMenuClickListener, RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {

    private static final String TAG = "ScanningActivity";
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at the instance being
     * destroyed, so destroying an older instance never clears a newer one.
     */
    public static ScanningActivity scanningActivity;
    /**
     * Built with the no-argument constructor on the thread that creates the activity, so the dot
     * animation, delayed rescans and the delayed Fly12 navigation all run on that thread's looper.
     */
    private final Handler handler = new Handler();
    /**
     * Stops startConnectionLoader from posting a second animation runnable while one is already
     * running; stopConnectionLoader resets it.
     */
    private boolean isLoaderAlreadyRunning = false;
    private BluetoothDeviceSearch bluetoothDeviceSearch;
    private WorkManager mWorkManager;
    private ActivityScanningBinding mScanBinding;
    private ScanDeviceAdapter mAdapter;
    /**
     * The same list instance is handed to ScanDeviceAdapter, and the code only clears or appends
     * to it before calling updateViews, so replacing the reference would disconnect the adapter.
     */
    private List<BluetoothDeviceModel> mDeviceList;
    private Runnable connectionRunnable;
    private SharedPrefUtility sharedPreferenceUtility;
    private WifiUtil wifiUtil;
    /**
     * True only while a scan filtered by a saved address is running; if that scan finds nothing,
     * noDeviceFound clears the saved address so the next scan is not filtered by it.
     */
    private boolean searchedWithAddress = false;
    /**
     * Read by onCreateOptionsMenu; it is false while searching and becomes true once the list or
     * the no-device screen is shown.
     */
    private boolean showMenuItem = false;
    /**
     * Holds the last GPS-provider reading; if the provider query throws, isLocationEnabled returns
     * this earlier value unchanged.
     */
    private boolean gps_enabled = false; // flag for GPS status


    /**
     * Rebuilt on every enableLocationService call; kept as a field together with the settings
     * client below.
     */
    private LocationSettingsRequest mLocationSettingsRequest;
    private SettingsClient mSettingsClient;

    /*
     * Handle bluetooth search result
     * */
    private DeviceSearchListener listener = new DeviceSearchListener() {
        @Override
        public void onDeviceFound(BluetoothDeviceModel model) {

        }

        // An empty result does nothing, so the searching screen and its dots stay up. A single
        // device whose MAC exactly equals the saved paired address skips the list and opens
        // MainActivity. A single unknown device, or two or more devices even if one of them
        // matches, goes to showList.
        @Override
        public void onMultipleDeviceFound(List<BluetoothDeviceModel> deviceList) {
            if (deviceList.size() > 0) {
                if (deviceList.size() == 1) {
                    BluetoothDeviceModel model = deviceList.get(0);
                    if (model.getBluetoothDeviceInfo().getBluetoothMacAddress().equals(sharedPreferenceUtility.getPairedBTDeviceAddress())) {
                        navigateToMainActivity(model);
                    } else {
                        showList(deviceList);
                    }
                } else {
                    showList(deviceList);
                }
            }
        }

        // Every error type, whatever the message, ends on the no-device screen; the message is not
        // shown.
        @Override
        public void onScanFailed(ErrorType errorType, String message) {
            showNoDevice();
        }

        @Override
        public void onScanCanceled() {
        }

        @Override
        public void noDeviceFound() {
            // Clearing the saved address means the next scan() leaves searchedWithAddress false
            // and does not filter by the old address.
            if (searchedWithAddress) {
                searchedWithAddress = false;
                sharedPreferenceUtility.setPairedDeviceAddress("");
            }
            showNoDevice();
        }
    };
    /**
     * The toolbar navigation icon only toggles the drawer; passing false means a closed drawer
     * opens rather than the activity closing.
     */
    private View.OnClickListener navigationClickListener = view -> {
        drawerAction(false);
    };

    /**
     * initialize() must run before the timer fires, because scan() uses the preferences, Wi-Fi
     * helper, device search and adapter that it creates. The FCM token callback also writes
     * through sharedPreferenceUtility, which initialize() assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScanBinding = DataBindingUtil.setContentView(ScanningActivity.this, R.layout.activity_scanning);

        // Keeps the display awake for as long as this window is shown, including during long
        // scans.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        FirebaseApp.initializeApp(this);
        FirebaseUtility.getInstance(this).logEventAppOpen();

        // [Start] Register FCM Topic
        FirebaseMessaging.getInstance().subscribeToTopic("announcement_android");
        // The token arrives asynchronously; on failure it is only logged and nothing is stored.
        FirebaseMessaging.getInstance()
                .getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Timber.w(task.getException(), "Fetching FCM registration token failed");
                        return;
                    }

                    // Get new FCM registration token
                    String token = task.getResult();

                    // Log and store
                    Timber.d("FirebaseMessaging %s", getString(R.string.fcm_token, token));
                    sharedPreferenceUtility.setFCMToken(token);

                });
        // [End] Register FCM Topic

        Timber.i("worker is disabled.");
        // Published before initialize() so that other classes can reach this instance through the
        // static field.
        scanningActivity = this;

        initialize();

        // Both branches start the same one-second timer; the only difference is a toast when the
        // device lacks Bluetooth LE, so scanning is still attempted.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            new MyTimer(1000, 1000).start();
        } else {
            new MyTimer(1000, 1000).start();
        }

        // Installs a wrapper around whatever default handler is present when this runs.
        setOnErrorFailedExceptionHandler();
        // The boolean result is ignored here.
        stopServiceIfRunning(NotificationService.class);

        // Clears any posted notifications with ids 2 and 5 when the scan screen opens.
        PushNotification.removeNotification(ScanningActivity.this, 2);
        PushNotification.removeNotification(ScanningActivity.this, 5);

        Timber.d("onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the menu so the notification badge count is read again from DataHelper when the
        // user comes back to this screen.
        invalidateOptionsMenu();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Same menu refresh as onResume, for returns from the stopped state.
        invalidateOptionsMenu();
    }

    @Override
    protected void onDestroy() {
        // Identity check so that only the instance stored in the static field clears it.
        if (scanningActivity == this) {
            scanningActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Compares running services by class name against the given class. On the first match it sends
     * a stop action through startForegroundService on API 26 and above, and sends nothing below
     * that. It returns true on a match whether or not the intent was sent, and false if no service
     * matched.
     */
    private boolean stopServiceIfRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Intent serviceIntent = new Intent(this, NotificationService.class);
                serviceIntent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //Check if running SDK 26+/Android 8+
                    Timber.i("Running SDK 26+/Android 8+ code...");
                    startForegroundService(serviceIntent);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a high-accuracy request with setAlwaysShow so Play services can show its
     * enable-location dialog. The success listener is empty because a rescan comes from
     * onActivityResult. RESOLUTION_REQUIRED opens the system dialog under request code 214.
     * SETTINGS_CHANGE_UNAVAILABLE only logs and toasts, and other status codes are ignored.
     */
    private void enableLocationService() {
        LocationRequest mLocationRequest = new LocationRequest()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true);
        mLocationSettingsRequest = builder.build();
        mSettingsClient = LocationServices.getSettingsClient(this);

        mSettingsClient
                .checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(b -> {
                })
                .addOnFailureListener(e -> {
                    // Every failure is cast to ApiException to read its settings status code.
                    int statusCode = ((ApiException) e).getStatusCode();
                    switch (statusCode) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {

                                ResolvableApiException rae = (ResolvableApiException) e;
                                // 214 must match the branch in onActivityResult, which rescans on
                                // OK and calls this method again on cancel, so the dialog comes
                                // back until the user accepts it.
                                rae.startResolutionForResult(this, 214);

                            } catch (IntentSender.SendIntentException sie) {
                                Timber.tag(TAG).v("Unable to execute request.");
                            }
                            break;

                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            String errorMessage = "Location settings are inadequate, and cannot be fixed here. Fix in Settings.";
                            Timber.tag(TAG).v(errorMessage);

                            Toast.makeText(getApplication(), errorMessage, Toast.LENGTH_LONG).show();
                            break;
                    }
                })
                .addOnCanceledListener(() -> {
                    Timber.tag(TAG).v("checkLocationSettings -> onCanceled");
                });
    }

    /**
     * Checks only the GPS provider, so location served by the network provider alone counts as
     * disabled. Any exception is swallowed and the earlier cached flag is returned.
     */
    private boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        return gps_enabled;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only with the drawer closed does it fall through to
        // the default back behaviour.
        drawerAction(true);
    }

    /**
     * Shows the notification item according to showMenuItem and fills its badge from DataHelper's
     * unread count. A click listener is set on the custom action view so that tapping it opens
     * NotificationActivity.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notification_menu, menu);
        MenuItem item = menu.findItem(R.id.notification);
        item.setVisible(showMenuItem);
        View view = item.getActionView();
        TextView textView = view.findViewById(R.id.txtCount);
        int notificationCount = DataHelper.getInstance().getNewNotificationCount();
        // onCreateOptionsMenu runs on the main thread, so this block runs at once. A count of 0 or
        // less hides the badge, and a count such as 3 shows "3".
        runOnUiThread(() -> {
            if (notificationCount > 0) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(String.valueOf(notificationCount));
            } else {
                textView.setVisibility(View.GONE);
            }
        });

        view.setOnClickListener(v -> {
            ActivityUtils.navigateToActivity(ScanningActivity.this, NotificationActivity.class);
        });
        return true;
    }

    /**
     * Only the first grant result is checked, so for the BLUETOOTH_SCAN and BLUETOOTH_CONNECT
     * pair, granting scan alone still calls scan(). scan() then re-checks and asks again for
     * whatever is still missing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Timber.i("Running onRequestPermissionsResult()...");
        Timber.tag(TAG).v("%s OnRequest", requestCode);
        if (requestCode == PermissionUtils.PERMISSION_LOCATION) {
            Timber.i("Response for PERMISSION_LOCATION...");
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Timber.i("Permission granted");
                scan();
            } else {
                Timber.i("Permission request rejected");
                Toast.makeText(this, getString(R.string.location_service_permission), Toast.LENGTH_LONG).show();
                showNoDevice();
            }
        } else if (requestCode == 9990) {
            Timber.i("Response for PERMISSION_SCAN...");
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Timber.i("Permission granted");
                scan();
            } else {
                Timber.i("Permission request rejected");

                // show alert, then navigate to app permission settings
                new AlertDialog.Builder(ScanningActivity.this)
                        .setTitle(getString(R.string.bluetooth_permission_title))
                        .setMessage(getString(R.string.bluetooth_permission_message))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens this app's system details page, built from a package URI,
                                // where the user can grant the permission by hand.
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getApplication().getPackageName()));
                                startActivity(intent);
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                showNoDevice();
            }
        } else if (requestCode == 9998 || requestCode == 9994) {
            Timber.i("Response for PERMISSION_STORAGE/PERMISSION_STORAGE_HIGHLIGHT...");
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Timber.i("Permission grants");
                if (requestCode == 9998)
                    ActivityUtils.goToGallery(this, 1001);
                else
                    ActivityUtils.navigateToActivity(ScanningActivity.this, MultipleHighlightActivity.class);
            } else {
                Timber.i("Permission request rejected");
                Toast.makeText(this, getString(R.string.storage_permission), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.i("Running ScanningActivity.onActivityResult()...");
        super.onActivityResult(requestCode, resultCode, data);
        Timber.tag(TAG).v("%s OnActivity", requestCode);
        Timber.i("requestCode: %s", requestCode);
        Timber.i("resultCode: %s", resultCode);
        // 1000 is the enable-Bluetooth prompt started in scan(): RESULT_OK rescans, and any other
        // result shows the no-device screen.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                scan();
            } else {
                showNoDevice();
            }
        } else if (requestCode == 1001) {

            Timber.i("RESULT_OK: %s", Activity.RESULT_OK);
            // A cancelled pick or missing data does nothing; a null Uri is only logged, with no
            // dialog.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Timber.i("Result is good and data is supplied...");
                Uri selectedImageUri = data.getData();
                Timber.i("selectedImageUri: %s", selectedImageUri);
                if (selectedImageUri != null) {

                    // A null path and a whitespace-only path both lead to the same
                    // unable-to-get-path dialog; only a non-blank path opens the video preview.
                    String selectedImagePath = Utility.getRealPathFromURI(ScanningActivity.this, selectedImageUri);
                    Timber.i("selectedImagePath: %s", selectedImagePath);
                    if (selectedImagePath != null) {

                        Timber.i("selectedImagePath.trim().length() %s", selectedImagePath.trim().length());
                        if (selectedImagePath.trim().length() != 0) {
                            Intent videoPreviewIntent = new Intent(ScanningActivity.this, VideoPreviewCEActivity2.class);
                            videoPreviewIntent.putExtra("selected_video_path", selectedImagePath);

                            Timber.i("startActivity...");
                            startActivity(videoPreviewIntent);
                        } else {
                            Timber.i("selectedImagePath is empty");
                            DialogUtils.showDialog(this, this.getString(R.string.unable_get_path_title), this.getString(R.string.unable_get_path_msg));
                        }
                    } else {
                        Timber.i("selectedImagePath is null");
                        DialogUtils.showDialog(this, this.getString(R.string.unable_get_path_title), this.getString(R.string.unable_get_path_msg));
                    }
                } else {
                    Timber.i("selectedImageUri is null");
                }
            }

        } else if (requestCode == 214) {
            // Result of the location-resolution dialog started with code 214; cancelling calls
            // enableLocationService again instead of showing the no-device screen.
            if (resultCode == Activity.RESULT_OK) { // if user permit option
                Timber.tag(TAG).v("User permit");
                scan();
            } else if (resultCode == Activity.RESULT_CANCELED) { // if user click back without select any option
                Timber.tag(TAG).v("User denied to access location");
                enableLocationService();
            }
        } else if (requestCode == 516) {
            // Reads the GPS provider directly rather than through isLocationEnabled, so the
            // gps_enabled field is not updated on this path.
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            Timber.i("is GPS enabled? %s", gpsEnabled);
            if (!gpsEnabled) {
                enableLocationService();
            } else
                scan();
        }

        // A separate if, not part of the else-if chain above, so the update-flow result is handled
        // independently. RESULT_OK only reveals the progress panel, which
        // installStateUpdatedListener then fills.
        if (requestCode == MY_REQUEST_CODE) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    mScanBinding.scanListLayout.scanningDownloadingUpdate.setVisibility(View.VISIBLE);

                    //View the update on screen will be visible and the bytes download can be updated from installStateUpdatedListener
                    break;
                case Activity.RESULT_CANCELED:

                    Toast.makeText(this, getString(R.string.update_callelia_canceled), Toast.LENGTH_LONG).show();
                    break;
                case ActivityResult.RESULT_IN_APP_UPDATE_FAILED:

                    Toast.makeText(this, getString(R.string.update_callelia_failed), Toast.LENGTH_LONG).show();
                    break;

            }
        }

    }

    /**
     * Creates the preferences helper, the device search bound to the listener field and the Wi-Fi
     * helper, and must run before any scan. It also sets up the toolbar, the side menu and the
     * list, with its adapter bound to mDeviceList and left-swipe handling.
     */
    private void initialize() {
        Timber.i("Running initialize()...");
        sharedPreferenceUtility = new SharedPrefUtility(this);
        bluetoothDeviceSearch = new BluetoothDeviceSearch(this, listener);
        wifiUtil = WifiUtil.getInstance(this);
        // Kept as the anchor view for the install Snackbar in notifyUser.
        linearLayout = findViewById(R.id.scanning_layout);

        mScanBinding.toolbar.toolbar.setNavigationIcon(null);
        setSupportActionBar(mScanBinding.toolbar.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        mScanBinding.toolbar.toolbar.setNavigationOnClickListener(navigationClickListener);
        // A long press on the toolbar title copies the stored Firebase token to the clipboard. It
        // returns false, so the long click is not reported as consumed.
        mScanBinding.toolbar.toolbarIconTitleContainer.setOnLongClickListener(view -> {
            ClipboardManager clipboard = (ClipboardManager) getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Firebase token",
                    sharedPreferenceUtility.getFirebaseToken());
            clipboard.setPrimaryClip(clip);

            return false;
        });

        mScanBinding.sideMenu.setSideMenuClickListener(this);
        // Starts the side menu in its no-device state; the argument meanings live in SideMenuView.
        mScanBinding.sideMenu.updateViews(false, null, null, "");

        mScanBinding.scanBlurImg.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.blur_scan_temp, null));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mScanBinding.scanListLayout.scanningListRecyclerView.setLayoutManager(layoutManager);
        mScanBinding.scanListLayout.scanningListRecyclerView.setHasFixedSize(true);

        mDeviceList = new ArrayList<>();
        mAdapter = new ScanDeviceAdapter(this, mDeviceList);
        mScanBinding.scanListLayout.scanningListRecyclerView.setAdapter(mAdapter);
        // Drag flags of ACTION_STATE_IDLE (0) disable dragging, and only LEFT swipes are enabled;
        // each swipe reaches onSwiped and then confirmDelete(position).
        RecyclerItemTouchHelper itemTouchHelper = new RecyclerItemTouchHelper(ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.LEFT, this);
        new ItemTouchHelper(itemTouchHelper).attachToRecyclerView(mScanBinding.scanListLayout.scanningListRecyclerView);

    }

    private void navigateToTutorial() {
        FirebaseUtility.getInstance(this).logAndroidEvent("scan", FirebaseUtility.ScanValue.ViewTutorial.name());
        ActivityUtils.navigateToActivity(this, TutorialActivity.class);
    }

    /**
     * Serializes the model to JSON once, saves it in preferences and also passes it as an intent
     * extra. It then stops the dot animation and finishes, so Back from MainActivity does not
     * return to this screen.
     */
    public void navigateToMainActivity(BluetoothDeviceModel model) {
        Gson gson = new Gson();
        String json = gson.toJson(model);
        sharedPreferenceUtility.setBluetoothDeviceModel(json);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("bluetooth_device_model", json);
        startActivity(intent);
        overridePendingTransition(R.anim.right_slide, R.anim.left_slide);
        stopConnectionLoader();
        finish();
    }

    /**
     * On Proceed the saved record is deleted and scan() rebuilds the list from fresh DataHelper
     * data; Cancel leaves everything as it is.
     */
    public void confirmDelete(BluetoothDeviceModel bluetoothDeviceModel) {
        DialogUtils.showDialog(this, this.getString(R.string.local_db_delete_title), this.getString(R.string.local_db_delete_msg), this.getString(R.string.proceed), this.getString(R.string.cancel), null, new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                DataHelper.getInstance().deletePairedDevice(bluetoothDeviceModel);
                scan();
            }

            @Override
            public void onNegativeButtonClicked() {

            }
        });
    }

    /**
     * Shows the searching layout at once, then deletes the record and rescans 300 ms later through
     * the shared handler.
     */
    public void deleteNullDevice(BluetoothDeviceModel bluetoothDeviceModel) {
        mScanBinding.scanSearchLayout.layout.setVisibility(View.VISIBLE);
        DataHelper.getInstance().deletePairedDevice(bluetoothDeviceModel);
        handler.postDelayed(this::scan, 300);
    }

    /**
     * Checks every saved BluetoothON record, and shows the offline dialog for each one whose MAC
     * contains this device's address and whose status is 1. Two matching records therefore give
     * two dialogs, and non-matching records are only logged.
     */
    public void offlineDevice(BluetoothDeviceModel bluetoothDeviceModel) {
        List<BluetoothONModel> bluetoothONModel = DataHelper.getInstance().getBluetoothOn();
        for (int i = 0; i < bluetoothONModel.size(); i++) {
            if (bluetoothONModel.get(i).getMacaddress().contains(bluetoothDeviceModel.getBluetoothDeviceInfo().getBluetoothMacAddress()) && bluetoothONModel.get(i).getBleOnStatus() == 1) {
                DialogUtils.showDialog(this, "", this.getString(R.string.local_db_offlline_msg));
            } else {
                Timber.tag(TAG).v("Bluetooth offline not available");
            }
        }
    }


    public void confirmDelete(final int position) {
        // Redraws the swiped row in place before the dialog opens, so Cancel leaves the row
        // visible in the list.
        mAdapter.notifyItemChanged(position);
        final BluetoothDeviceModel bluetoothDeviceModel = mDeviceList.get(position);
        String deviceName;
        // A null device name falls back to the enum name of the device type, which keeps trim() in
        // the title from meeting null.
        if (bluetoothDeviceModel.getBluetoothDeviceInfo().getBluetoothDeviceName() == null) {
            deviceName = bluetoothDeviceModel.getBluetoothDeviceType().name();
        } else {
            deviceName = bluetoothDeviceModel.getBluetoothDeviceInfo().getBluetoothDeviceName();
        }
        DialogUtils.showDialog(this, this.getString(R.string.local_db_delete_title) + " (" + deviceName.trim() + ")", this.getString(R.string.local_db_delete_msg), this.getString(R.string.proceed), this.getString(R.string.cancel), null, new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                DataHelper.getInstance().deletePairedDevice(bluetoothDeviceModel);
                scan();
            }

            @Override
            public void onNegativeButtonClicked() {
            }
        });
    }

    /**
     * Checks run in a fixed order and only the first failing one acts, so each call issues at most
     * one request, and that request's callback calls scan() again. Example on Android 12 with
     * Bluetooth off and CONNECT not granted: the first call requests 9990, a grant calls scan()
     * again, the enable prompt 1000 follows, and OK leads to the next check.
     */
    private void scan() {
        Timber.i("Running scan()...");

        // Resets the shared Utility.isNotified flag at the start of every scan attempt.
        Utility.isNotified = false;
        mScanBinding.toolbar.toolbar.setNavigationIcon(null);
        showMenuItem = false;
        invalidateOptionsMenu();
        // A Wi-Fi connection with this gateway address wins over Bluetooth. The loader runs for 3
        // s, then MainActivity opens with a locally built Fly12 model marked Detected, and no
        // Bluetooth search happens.
        if (wifiUtil.isConnected() && wifiUtil.getGatewayIP().equals("192.168.42.1")) {
            Timber.i("Fly12 (non-CE) detected...");
            showLoader();
            handler.postDelayed(() -> {
                stopConnectionLoader();
                BluetoothDeviceModel model = new BluetoothDeviceModel(BluetoothDeviceType.Fly12, 0, BluetoothDeviceModel.BluetoothStatus.Detected);
                navigateToMainActivity(model);
            }, 3000);
        } else if (!bluetoothDeviceSearch.isBluetoothAvailable()) {
            Timber.i("Bluetooth is not enabled");
            // These toasts only explain the situation; the permission or enable request below runs
            // either way.
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Toast.makeText(this, R.string.bluetooth_le_not_supported, Toast.LENGTH_SHORT).show();
            } else if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
                Toast.makeText(this, R.string.bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            }

            // On Android 12+ request BLUETOOTH_CONNECT first, otherwise ask to enable Bluetooth
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(ScanningActivity.this, Manifest.permission.BLUETOOTH_CONNECT) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Timber.i("Running SDK 31+/Android 12+ code...");
                requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_CONNECT}, 9990);
            } else {
                final Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, 1000);
            }
        } else if (!isLocationEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Timber.i("Running SDK 29+/Android 10+ code...");
            Timber.i("Location Services is not enabled");
            enableLocationService();
        } else if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(ScanningActivity.this, Manifest.permission.BLUETOOTH_SCAN) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Timber.i("Running SDK 31+/Android 12+ code...");
            Timber.i("Requesting BLUETOOTH_SCAN and BLUETOOTH_CONNECT permission");
            requestPermissions(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, 9990);
        } else if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(ScanningActivity.this, Manifest.permission.BLUETOOTH_CONNECT) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Timber.i("Running SDK 31+/Android 12+ code...");
            Timber.i("Requesting BLUETOOTH_SCAN and BLUETOOTH_CONNECT permission");
            requestPermissions(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, 9990);
        } else if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(ScanningActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Timber.i("Running SDK 31+/Android 12+ code...");
            Timber.i("Requesting ACCESS_FINE_LOCATION permission");
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 9990);
        } else {
            // Reached only when every earlier check has passed. If PermissionUtils reports
            // location as not granted, the method only logs and the current screen stays as it is.
            String lastConnectedAddress = sharedPreferenceUtility.getPairedBTDeviceAddress();
            if (PermissionUtils.locationGranted(ScanningActivity.this)) {
                Timber.i("Location Services permission granted...");
                if (!TextUtils.isEmpty(lastConnectedAddress)) {
                    searchedWithAddress = true;
                }
                showLoader();
                // The saved address may be empty; results arrive through the listener field, which
                // calls showList, showNoDevice or navigateToMainActivity.
                bluetoothDeviceSearch.beginScanning(lastConnectedAddress);

            } else {
                Timber.i("Location Services permission not granted");
            }
        }
    }

    /**
     * Logs a scan analytics event on every call and shows the searching layout with its dots. It
     * locks the drawer closed so it cannot be opened during a search, and empties the list so
     * showList starts from nothing.
     */
    private void showLoader() {
        FirebaseUtility.getInstance(this).logAndroidEvent("scan", FirebaseUtility.ScanValue.Scan.name());
        startConnectionLoader();
        mScanBinding.scanSearchLayout.layout.setVisibility(View.VISIBLE);
        mScanBinding.scanningNoDeviceLayout.setVisibility(View.GONE);
        mScanBinding.scanListLayout.layout.setVisibility(View.GONE);
        mScanBinding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mScanBinding.scanSearchLayout.searchingTextLayout.setVisibility(View.VISIBLE);
        mDeviceList.clear();
        mAdapter.updateViews();

        invalidateOptionsMenu();
    }

    /**
     * Builds the order in three groups. First come scanned saved devices that match the
     * last-connected address and are Detected, marked Online. Then come saved devices, Online if
     * scanned and otherwise Offline, leaving out the last-connected one unless it is Offline. Last
     * come unsaved scanned devices grouped as Fly6GEN3, Fly12CE, Fly6CE, Fly12, and other types
     * are not shown.
     */
    private void showList(List<BluetoothDeviceModel> scannedDeviceList) {
        Timber.i("Running showList()...");
        // Each time the list is shown, an in-app update check runs and the install listener is
        // registered.
        checkUpdate();
        mScanBinding.scanSearchLayout.layout.setVisibility(View.GONE);
        mScanBinding.scanningNoDeviceLayout.setVisibility(View.GONE);
        mScanBinding.scanListLayout.layout.setVisibility(View.VISIBLE);
        mScanBinding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        List<BluetoothDeviceModel> localDevices = DataHelper.getInstance().getPairedBLEDeviceModels();
        List<String> localAddress = DataHelper.getInstance().getPairedBLEDeviceAddress();

        List<BluetoothDeviceModel> connectedNow = new ArrayList<>();
        List<String> connectedNowAddress = new ArrayList<>();
        // A copy, so clearing it never touches the caller's list; when nothing is saved it stays
        // the full scan result and feeds the type groups.
        List<BluetoothDeviceModel> connectedNever = new ArrayList<>(scannedDeviceList);
        List<BluetoothDeviceModel> deviceList = new ArrayList<>();

        Timber.d("localDevices: %s", localDevices);
        Timber.d("localAddress: %s", localAddress);

        if (localDevices.size() > 0) {
            connectedNever.clear();
            for (BluetoothDeviceModel model : scannedDeviceList) {
                if (localAddress.contains(model.getBluetoothDeviceInfo().getBluetoothMacAddress())) {
                    // A substring match against the last-connected value, and only Detected
                    // devices qualify; this decides which scanned device goes to the top of the
                    // list.
                    if (model.getBluetoothDeviceInfo().getBluetoothMacAddress().contains(sharedPreferenceUtility.getLastConnected())
                            && model.getBluetoothStatus().equals(BluetoothDeviceModel.BluetoothStatus.Detected)) {

                        // Sets the field directly, changing the scanned model object itself to
                        // Online.
                        model.bluetoothStatus = BluetoothDeviceModel.BluetoothStatus.Online;
                        deviceList.add(model);
                    }

                    connectedNowAddress.add(model.getBluetoothDeviceInfo().getBluetoothMacAddress());
                    connectedNow.add(model);
                } else {
                    connectedNever.add(model);
                }
            }

            Timber.d("connectedBeforeAddress: %s", connectedNowAddress);
            Timber.d("connectedBefore: %s", connectedNow);
            Timber.d("neverConnected: %s", connectedNever);

            // If no saved device was seen in the scan, the else branch marks every saved device
            // Offline and adds them all, the last-connected one included.
            if (connectedNow.size() > 0) {
                for (BluetoothDeviceModel model : localDevices) {
                    if (connectedNowAddress.contains(model.getBluetoothDeviceInfo().getBluetoothMacAddress())) {
                        model.bluetoothStatus = BluetoothDeviceModel.BluetoothStatus.Online;
                    } else {
                        model.bluetoothStatus = BluetoothDeviceModel.BluetoothStatus.Offline;
                    }

                    // Example: if the last-connected device was scanned, its saved copy is Online
                    // here and is skipped, so only the scanned copy added earlier appears; if it
                    // was not scanned, the saved copy is Offline and is added.
                    if (model.getBluetoothDeviceInfo().getBluetoothMacAddress().contains(sharedPreferenceUtility.getLastConnected())) {
                        if (model.getBluetoothDeviceInfo().getBluetoothMacAddress().contains(sharedPreferenceUtility.getLastConnected())
                                && model.getBluetoothStatus().equals(BluetoothDeviceModel.BluetoothStatus.Offline)) {
                            deviceList.add(model);
                        }
                    } else {
                        deviceList.add(model);
                    }
                }
            } else {
                for (BluetoothDeviceModel model : localDevices) {
                    model.bluetoothStatus = BluetoothDeviceModel.BluetoothStatus.Offline;
                    deviceList.add(model);
                }
            }
        }

        // UI
        // 1. Fly 6 GEN3
        for (BluetoothDeviceModel model : connectedNever) {
            if (model.bluetoothDeviceType == BluetoothDeviceType.Fly6GEN3)
                deviceList.add(model);
        }

        // 2. Fly12CE
        for (BluetoothDeviceModel model : connectedNever) {
            if (model.bluetoothDeviceType == BluetoothDeviceType.Fly12CE)
                deviceList.add(model);
        }

        // 3. Fly6CE
        for (BluetoothDeviceModel model : connectedNever) {
            if (model.bluetoothDeviceType == BluetoothDeviceType.Fly6CE)
                deviceList.add(model);
        }

        // 4. Fly12
        for (BluetoothDeviceModel model : connectedNever) {
            if (model.bluetoothDeviceType == BluetoothDeviceType.Fly12)
                deviceList.add(model);
        }

        // Appends to the adapter's list, which showLoader emptied when this scan started.
        mDeviceList.addAll(deviceList);
        mAdapter.updateViews();

        // Brings back the menu icon and the notification item that scan() hid, and stops the dots.
        mScanBinding.toolbar.toolbar.setNavigationIcon(R.drawable.ico_menu);

        showMenuItem = true;
        invalidateOptionsMenu();
        stopConnectionLoader();
    }

    /**
     * Keeps the searching layout visible under the no-device layout, unlocks the drawer, empties
     * the list and stops the dots.
     */
    private void showNoDevice() {
        mScanBinding.scanSearchLayout.layout.setVisibility(View.VISIBLE);
        mScanBinding.scanningNoDeviceLayout.setVisibility(View.VISIBLE);
        mScanBinding.scanListLayout.layout.setVisibility(View.GONE);
        mScanBinding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        mDeviceList.clear();
        mAdapter.updateViews();

        mScanBinding.toolbar.toolbar.setNavigationIcon(R.drawable.ico_menu);


        showMenuItem = true;
        invalidateOptionsMenu();

        stopConnectionLoader();
    }

    /**
     * Each start creates a fresh runnable with its own counters. The first tick comes 100 ms after
     * start and then every 400 ms, and the text cycles "...", ".", "..", "...", and so on. Tracing
     * tickCount: 1 is odd and sets removeBoth, the next tick prints "." and clears it, then 2 is
     * even and prints "..".
     */
    public void startConnectionLoader() {
        if (!isLoaderAlreadyRunning) {
            connectionRunnable = new Runnable() {
                int tickCount = 0;
                boolean removeBoth = false;

                @Override
                public void run() {
                    if (removeBoth) {
                        mScanBinding.scanSearchLayout.searchingDotText.setText(".");
                        removeBoth = false;
                    } else {
                        tickCount++;
                        if (tickCount % 2 == 0) {
                            mScanBinding.scanSearchLayout.searchingDotText.setText("..");
                            removeBoth = false;
                        } else {
                            mScanBinding.scanSearchLayout.searchingDotText.setText("...");
                            removeBoth = true;
                        }
                    }
                    // The runnable re-posts itself on every tick and stops only when
                    // stopConnectionLoader removes it.
                    handler.postDelayed(this, 400);
                }
            };
            handler.postDelayed(connectionRunnable, 100);
            isLoaderAlreadyRunning = true;
        }
    }

    /**
     * Removes only the latest runnable, which is always the one posted because each start creates
     * a new one; it does nothing if no loader was ever started.
     */
    public void stopConnectionLoader() {
        if (connectionRunnable != null) {
            isLoaderAlreadyRunning = false;
            handler.removeCallbacks(connectionRunnable);
        }
    }

    /**
     * Click handler shared by the scan-again and tutorial buttons; ids not listed in the switch
     * are ignored.
     */
    public void onScanningClicked(View view) {
        Timber.i("Running onScanningClicked()...");
        Timber.i("view.getId(): %s", view.getId());
        switch (view.getId()) {
            case R.id.search_scan_again:
            case R.id.no_device_scan_again:
                scan();
                break;
            case R.id.search_cant_see:
            case R.id.search_view_tutorial:
                navigateToTutorial();
                break;
        }
    }

    /**
     * An open drawer always closes first. With the drawer closed, Back performs the default back
     * and the toolbar icon opens the drawer.
     */
    private void drawerAction(boolean onBackPress) {
        if (mScanBinding.drawerLayout.isDrawerOpen(mScanBinding.sideMenu)) {
            mScanBinding.drawerLayout.closeDrawer(mScanBinding.sideMenu);
        } else if (onBackPress) {
            super.onBackPressed();
        } else {
            mScanBinding.drawerLayout.openDrawer(mScanBinding.sideMenu);
        }
    }

    @Override
    public void onSideMenuClick(int id) {
        // Every side-menu entry except the version entry closes the drawer.
        if (id != R.id.side_version) {
            mScanBinding.drawerLayout.closeDrawer(mScanBinding.sideMenu);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        // The direction is not checked; every swipe that reaches here opens the confirmation for
        // that row.
        confirmDelete(position);
    }

    /*************************************************************************************
     * [InAppUpdate]
     *************************************************************************************/
    private static final int MY_REQUEST_CODE = 17326;
    /**
     * Assigned in initialize() and used as the Snackbar anchor in notifyUser.
     */
    LinearLayout linearLayout;
    private AppUpdateManager appUpdateManager;

    /**
     * Runs each time the device list is shown. The update manager is created once and the listener
     * is registered on it each time. The success toast appears only once after an update, because isNewlyInstalled is
     * cleared here.
     */
    private void checkUpdate() {
        if (appUpdateManager == null)
            appUpdateManager = AppUpdateManagerFactory.create(ScanningActivity.this);
        // Registered on every call; onStop removes it.
        appUpdateManager.registerListener(installStateUpdatedListener);

        //task to get information about the status of Google Play Store's in-app update flows.
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener(result -> {
            // Only FLEXIBLE updates are ever started here. The success toast shows only when no
            // update is available or in progress and the newly-installed flag is set.
            if (result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    // and check if the update is allowed
                    && result.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {// Current version number is lower than the available version. Device is not up to date.
                requestUpdate(result);
            } else if (result.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                //If an in-app update is already running, prompt the user to install it.
                notifyUser();
            } else if (sharedPreferenceUtility.isNewlyInstalled()) {
                sharedPreferenceUtility.setNewlyInstalled(false);

                Toast.makeText(this, getString(R.string.update_callelia_success), Toast.LENGTH_LONG).show();
            }
        });
    }

    //to download the update using startUpdateFlowForResult() - Flexible
    private void requestUpdate(AppUpdateInfo result) {
        // Opens Play's flexible update dialog, whose outcome returns to onActivityResult under
        // MY_REQUEST_CODE. resume() then checks once more so an update that is already downloaded
        // brings up the install prompt at once. A send failure is only printed.
        try {
            appUpdateManager.startUpdateFlowForResult(
                    result,
                    AppUpdateType.FLEXIBLE,
                    this,
                    MY_REQUEST_CODE);

            resume();
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    // InstallStateUpdatedListener: state updates
    InstallStateUpdatedListener installStateUpdatedListener = state -> {
        // Called for each install state change while registered. States other than DOWNLOADING,
        // DOWNLOADED and FAILED are only logged.
        String text = String.valueOf(state.installStatus());
        Timber.tag("AppUpdate installState").d(text);
        if (state.installStatus() == InstallStatus.DOWNLOADING) {
            long bytesDownloaded = state.bytesDownloaded();
            long totalBytes = state.totalBytesToDownload();

            String bytesDownloadedStr = Formatter.formatFileSize(ScanningActivity.this, bytesDownloaded);
            String totalBytesStr = Formatter.formatFileSize(ScanningActivity.this, totalBytes);

            // Multiplies in long before dividing, so large sizes do not overflow, and a zero total
            // gives 0. Example: 3,000,000 of 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25.
            int progress = totalBytes > 0 ? (int) ((bytesDownloaded * 100) / totalBytes) : 0;
            String progressTotalText = bytesDownloadedStr + " / " + totalBytesStr;

            mScanBinding.scanListLayout.updateProgress.setProgress(progress);
            mScanBinding.scanListLayout.updateProgressPercentage.setText(progress + "%");
            mScanBinding.scanListLayout.updateProgressTotal.setText(progressTotalText);
            // Disables the list's scan-again button while downloading; notifyUser enables it
            // again.
            mScanBinding.scanListLayout.searchScanAgain.setClickable(false);

        } else if (state.installStatus() == InstallStatus.DOWNLOADED) {
            // Sets the newly-installed flag, so a later checkUpdate with no pending update shows
            // the success toast and clears the flag. The recording-control and auto-refresh
            // preferences are also set to true here.
            sharedPreferenceUtility.setNewlyInstalled(true);
            sharedPreferenceUtility.setRecordingControl(true);
            sharedPreferenceUtility.setAutoRefresh(true);
            //When status updates to DOWNLOADED, notify user to complete the update
            notifyUser();
        } else if (state.installStatus() == InstallStatus.FAILED) {
            // On failure only the progress panel is hidden.
            mScanBinding.scanListLayout.scanningDownloadingUpdate.setVisibility(View.GONE);
        }

    };

    // Prompt the user to install the downloaded update
    private void notifyUser() {
        // Hides the progress panel, enables scan-again again, and shows an indefinite Snackbar
        // whose INSTALL action calls completeUpdate to install the downloaded update.
        mScanBinding.scanListLayout.scanningDownloadingUpdate.setVisibility(View.GONE);
        mScanBinding.scanListLayout.searchScanAgain.setClickable(true);

        Snackbar snackbar = Snackbar.make(linearLayout, getString(R.string.update_callelia_downloaded), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("INSTALL", view -> {
            appUpdateManager.completeUpdate();
        });
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.red));
        snackbar.show();
    }

    private void resume() {

        // A single check made right after the update flow starts, covering an update that finished
        // downloading earlier.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(result -> {
            // If the update is downloaded, notify the user
            if (result.installStatus() == InstallStatus.DOWNLOADED) {
                sharedPreferenceUtility.setNewlyInstalled(true);
                notifyUser();
            }
        });
    }

    // unregister the installStateUpdateListener when not required.
    @Override
    protected void onStop() {
        // Undoes the registration made in checkUpdate; registration happens again only the next
        // time showList runs.
        super.onStop();
        // Unregister the listener
        if (appUpdateManager != null)
            appUpdateManager.unregisterListener(installStateUpdatedListener);
    }

    /**
     * Wraps the handler that was the default before this call. An AndroidRuntimeException is
     * logged and Looper.loop() restarts the failing thread's message loop instead of passing it
     * on. Any other throwable goes to the earlier handler, and nothing is done if there was none.
     */
    private void setOnErrorFailedExceptionHandler() {
        //get reference to the default thread exception handler
        final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        //and override the default
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            if (throwable instanceof AndroidRuntimeException) {
                Timber.e("DefaultUncaughtExceptionHandler %s", throwable.getLocalizedMessage());
                Looper.loop();
            } else {
                //execute the default uncaught exception handler
                if (defaultUncaughtExceptionHandler != null)
                    defaultUncaughtExceptionHandler.uncaughtException(thread, throwable);
            }
        });
    }

    /**
     * The interval equals the total duration and onTick is empty, so the timer only acts as a
     * one-second delay before onFinish.
     */
    private final class MyTimer extends CountDownTimer {
        MyTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // A launch with fromNotification set to true opens NotificationActivity instead of
            // scanning, and the extra is removed so a later check of the same Intent scans
            // normally. Any other launch, with or without extras, calls scan().
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().getBoolean("fromNotification")) {
                    getIntent().removeExtra("fromNotification");
                    ActivityUtils.navigateToActivity(ScanningActivity.this, NotificationActivity.class, true);
                } else {
                    scan();
                }
            } else {
                scan();
            }
        }
    }
}
