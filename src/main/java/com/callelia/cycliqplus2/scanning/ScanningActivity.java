/*
 * Startup screen that searches for devices, lists what it finds, and hands the chosen device to
 * the main screen. After a one-second timer, scan() checks in turn for a fixed Wi-Fi gateway, for
 * Bluetooth being enabled, and for location permission, and only then starts a device search. The
 * search listener's callbacks lead to a direct jump to the main screen, to showList, or to
 * showNoDevice. showLoader, showList and showNoDevice switch the page layouts, the drawer lock,
 * the toolbar icon and the notification menu item together, and mDeviceList is shared with the
 * adapter. Activity and permission results either re-enter scan() or open the gallery, highlight
 * or video preview screens.
 */
package com.callelia.cycliqplus2.scanning;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.database.DataHelper;
import com.callelia.cycliqplus2.firebase.FirebaseUtility;
import com.callelia.cycliqplus2.highlight.MultipleHighlightActivity;
import com.callelia.cycliqplus2.listeners.DialogListener;
import com.callelia.cycliqplus2.main.MainActivity;
import com.callelia.cycliqplus2.notification.NotificationActivity;
import com.callelia.cycliqplus2.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.tutorial.TutorialActivity;
import com.callelia.cycliqplus2.utils.ActivityUtils;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.PermissionUtils;
import com.callelia.cycliqplus2.utils.Utility;
import com.callelia.cycliqplus2.video.VideoPreviewCEActivity;
import com.callelia.cycliqplus2.widget.SideMenuView;
import com.callelia.cycliqsdk.bluetooth.BluetoothDeviceSearch;
import com.callelia.cycliqsdk.bluetooth.interfaces.DeviceSearchListener;
import com.callelia.cycliqsdk.models.BluetoothDeviceModel;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;
import com.callelia.cycliqsdk.utilities.ErrorType;
import com.zenlavik.util.WifiUtil;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

public class ScanningActivity extends AppCompatActivity implements SideMenuView.SideMenuClickListener {

    /**
     * Main-thread handler that drives the searching-dots animation; stopConnectionLoader removes
     * its pending runnable.
     */
    private final Handler handler = new Handler();
    /**
     * Set in onCreate so other classes can reach the running instance. Cleared in onDestroy.
     */
    public static ScanningActivity scanningActivity;
    private RelativeLayout mSearchingLayout, mNoDeviceLayout, mListLayout, mSearchingTextLayout;
    private TextView mSearchingDotTv;
    private Toolbar mToolbar;
    private DrawerLayout mDrawerLayout;
    private SideMenuView mSideMenuView;
    /**
     * Backing list handed to ScanDeviceAdapter; showLoader and showNoDevice clear it and showList
     * appends to it, each followed by updateViews.
     */
    private List<BluetoothDeviceModel> mDeviceList;
    private SharedPrefUtility sharedPreferenceUtility;
    private WifiUtil wifiUtil;
    private ScanDeviceAdapter mAdapter;
    private BluetoothDeviceSearch bluetoothDeviceSearch;
    private String TAG = ScanningActivity.class.getSimpleName();
    /**
     * Current dots runnable, kept so stopConnectionLoader can remove it from the handler.
     */
    private Runnable connectionRunnable;
    /**
     * Keeps startConnectionLoader from posting a second looping runnable while one is already
     * running.
     */
    private boolean isLoaderAlreadyRunning = false;
    /**
     * Set when a search begins with a stored paired address, so noDeviceFound knows to blank that
     * address.
     */
    private boolean searchedWithAddress = false;
    /**
     * Read by onCreateOptionsMenu; scan() clears it to hide the notification item while searching,
     * and both result pages set it again.
     */
    private boolean showMenuItem = false;
    private ImageView mBlurBgImg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanning);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        FirebaseUtility.getInstance(this).logEventAppOpen();
        //Subscribe for News event
        FirebaseMessaging.getInstance().subscribeToTopic("announcement_android");
        scanningActivity = this;
        initialize();
        // Checks if Bluetooth LE is supported
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Delays the first scan by one second; see MyTimer.onFinish.
            MyTimer myTimer = new MyTimer(1000, 1000);
            myTimer.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        invalidateOptionsMenu();
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points to this instance, so destroying an
        // older instance cannot wipe a newer one.
        if (scanningActivity == this) {
            scanningActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer when it is open, otherwise performs the default back action.
        drawerAction(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notification_menu, menu);
        MenuItem item = menu.findItem(R.id.notification);
        // The invalidateOptionsMenu calls in scan, showList and showNoDevice rebuild the menu, so
        // this picks up the current flag each time.
        item.setVisible(showMenuItem);

        View actionView = item.getActionView();
        final TextView txtCount = actionView.findViewById(R.id.txtCount);
        final int unreadCount = DataHelper.getInstance().getNewNotificationCount();
        runOnUiThread(() -> {
            // The badge shows only for a count above zero: 3 shows "3", while 0 hides the badge.
            if (unreadCount > 0) {
                txtCount.setVisibility(View.VISIBLE);
                txtCount.setText(String.valueOf(unreadCount));
            } else {
                txtCount.setVisibility(View.GONE);
            }
        });

        actionView.setOnClickListener(v -> ActivityUtils.navigateToActivity(ScanningActivity.this, NotificationActivity.class));
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 9999) {   // location permission result
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {   // permission granted, start scanning
                scan();
            } else {  // permission denied, show the no device page
                showNoDevice();
            }
        } else if (requestCode == 9998 || requestCode == 9994) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //permission granted, open the gallery or highlight page
                if (requestCode == 9998)
                    ActivityUtils.goToGallery(this, 1001);
                else
                    ActivityUtils.navigateToActivity(this, MultipleHighlightActivity.class);
            } else { //permission denied
                Toast.makeText(this, getString(R.string.permission_must_allow), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the Bluetooth enable request started in scan(): accepting retries the scan,
        // declining shows the empty page.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                scan();
            } else {
                showNoDevice();
            }
        } else if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri contentURI = data.getData();
                    if (contentURI != null) {
                        String path = Utility.getRealPathFromURI(this, contentURI);
                        if (path != null && path.trim().length() != 0) {
                            Intent selectVideoIntent = new Intent(this, VideoPreviewCEActivity.class);
                            selectVideoIntent.putExtra("selected_video_path", path);
                            startActivity(selectVideoIntent);
                        } else {
                            DialogUtils.showDialog(this, getString(R.string.unable_get_path_title), getString(R.string.unable_get_path_msg));
                        }
                    }
                }
            }
        }
    }

    private void initialize() {
        mToolbar = findViewById(R.id.toolbar);
        // No menu icon until a search ends; showList and showNoDevice set it.
        mToolbar.setNavigationIcon(null);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        mToolbar.setNavigationOnClickListener(navigationClickListener);

        mDrawerLayout = findViewById(R.id.scan_drawerLayout);
        mDrawerLayout.addDrawerListener(drawerListener);
        // The drawer stays locked closed during startup and searching; the result pages unlock it.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mSideMenuView = findViewById(R.id.scan_sideMenuView);
        mSideMenuView.setSideMenuClickListener(this);
        mSideMenuView.updateViews(false, null, null);

        mSearchingLayout = findViewById(R.id.scanning_search_layout);
        mNoDeviceLayout = findViewById(R.id.scanning_no_device_layout);
        mBlurBgImg = findViewById(R.id.scan_blur_img);

        mBlurBgImg.setImageDrawable(getResources().getDrawable(R.drawable.blur_scan_temp));

        mListLayout = findViewById(R.id.scanning_list_layout);
        mSearchingTextLayout = findViewById(R.id.searching_text_layout);
        mSearchingDotTv = findViewById(R.id.searching_dot_text);
        RecyclerView recyclerView = findViewById(R.id.scanning_list_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        mDeviceList = new ArrayList<>();
        // The adapter holds this same list instance, so later changes to mDeviceList appear after
        // updateViews.
        mAdapter = new ScanDeviceAdapter(this, mDeviceList);
        recyclerView.setAdapter(mAdapter);
        sharedPreferenceUtility = new SharedPrefUtility(this);
        // Search results arrive through the listener field defined further down.
        bluetoothDeviceSearch = new BluetoothDeviceSearch(this, listener);
        wifiUtil = WifiUtil.getInstance(this);
    }

    public void onScanningClicked(View view) {
        // Both scan-again buttons restart the search; the tutorial and can't-see buttons open the
        // tutorial.
        switch (view.getId()) {
            case R.id.search_scan_again:
            case R.id.no_device_scan_again:
                scan();
                break;
            case R.id.search_view_tutorial:
            case R.id.search_cant_see:
                navigateToTutorial();
                break;
        }
    }

    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {

        @Override
        public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

        }

        @Override
        public void onDrawerOpened(@NonNull View drawerView) {

        }

        @Override
        public void onDrawerClosed(@NonNull View drawerView) {

        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }
    };

    //    Private class to perform the task after the given interval
    private final class MyTimer extends CountDownTimer {

        MyTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        /**
         * Runs once, after the timer's single second; onTick does nothing.
         */
        @Override
        public void onFinish() {
            // Firstly Check if notification open this activity
            if (ScanningActivity.this.getIntent().getExtras() != null) {
                // A launch whose extras set fromNotification opens the notification screen instead
                // of scanning; other extras, or none, start a scan.
                if (ScanningActivity.this.getIntent().getExtras().getBoolean("fromNotification")) {
                    ScanningActivity.this.getIntent().getExtras().clear();
                    ActivityUtils.navigateToActivity(ScanningActivity.this, NotificationActivity.class, true);
                } else {
                    scan();
                }
            } else {
                // Start scanning
                scan();
            }
        }
    }

    private void navigateToTutorial() {
        FirebaseUtility.getInstance(this).logAndroidEvent("scan", FirebaseUtility.ScanValue.ViewTutorial.name());
        ActivityUtils.navigateToActivity(ScanningActivity.this, TutorialActivity.class);
    }

    public void navigateToMainActivity(BluetoothDeviceModel model) {
        navigate(model, MainActivity.class);
    }

    private void navigate(BluetoothDeviceModel model, Class activity) {
        // The model is carried as Gson JSON in both shared preferences and the
        // bluetooth_device_model extra, and finish() takes this screen off the back stack.
        String json = new Gson().toJson(model);
        sharedPreferenceUtility.setBluetoothDeviceModel(json);
        Intent intent = new Intent(ScanningActivity.this, activity);
        intent.putExtra("bluetooth_device_model", json);
        startActivity(intent);
        overridePendingTransition(R.anim.right_slide, R.anim.left_slide);
        finish();
    }

    public void confirmDelete(final BluetoothDeviceModel model) {
        DialogUtils.showDialog(this, getString(R.string.local_db_delete_title), getString(R.string.local_db_delete_msg),
                getString(R.string.remove), getString(R.string.cancel), new DialogListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        // After removal, the list is rebuilt by a fresh scan.
                        DataHelper.getInstance().deletePairedDevice(model);
                        scan();
                    }

                    @Override
                    public void onNegativeButtonClicked() {

                    }
                });
    }

    private void scan() {
        // Toolbar icon and menu item are hidden first so they stay hidden while searching.
        Utility.isNotified = false;
        mToolbar.setNavigationIcon(null);
        showMenuItem = false;
        invalidateOptionsMenu();

        // A Wi-Fi connection with this gateway skips Bluetooth entirely. The loader runs for 3
        // seconds, then a model with no Bluetooth device, a fixed type and Detected status goes to
        // the main screen.
        if (wifiUtil.isConnected() && wifiUtil.getGatewayIP().equals("192.168.42.1")) {
            showLoader();
            new Handler().postDelayed(() -> {
                stopConnectionLoader();
                navigateToMainActivity(new BluetoothDeviceModel(null, BluetoothDeviceType.Fly12, 0, BluetoothDeviceModel.BluetoothStatus.Detected));
            }, 3000);
        } else if (!bluetoothDeviceSearch.isBluetoothAvailable())
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1000);
        else {
            // With Bluetooth on, the stored paired address is passed to the search. If location
            // permission is missing, no search starts here.
            String address = sharedPreferenceUtility.getPairedBTDeviceAddress();
            if (PermissionUtils.locationGranted(this)) {
                if (!TextUtils.isEmpty(address)) {
                    searchedWithAddress = true;
                }
                showLoader();
                // showLoader runs before beginScanning, so mDeviceList is already empty when
                // results arrive.
                bluetoothDeviceSearch.beginScanning(address);
            }
        }
    }

    private void showLoader() {
        // Starts the dots, shows only the searching layout, locks the drawer and empties the list.
        FirebaseUtility.getInstance(this).logAndroidEvent("scan", FirebaseUtility.ScanValue.Scan.name());
        startConnectionLoader();
        mSearchingLayout.setVisibility(View.VISIBLE);
        mNoDeviceLayout.setVisibility(View.GONE);
        mListLayout.setVisibility(View.GONE);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mSearchingTextLayout.setVisibility(View.VISIBLE);
        mDeviceList.clear();
        mAdapter.updateViews();
    }

    private void showList(List<BluetoothDeviceModel> models) {
        mSearchingLayout.setVisibility(View.GONE);
        mNoDeviceLayout.setVisibility(View.GONE);
        mListLayout.setVisibility(View.VISIBLE);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        List<BluetoothDeviceModel> pairedModels = DataHelper.getInstance().getPairedBLEDeviceModels();
        List<String> storedAddress = DataHelper.getInstance().getPairedBLEDeviceAddress();
        List<BluetoothDeviceModel> onlineModels = new ArrayList<>();
        List<String> onlineAddress = new ArrayList<>();
        List<BluetoothDeviceModel> offlineModels = new ArrayList<>(models);
        List<BluetoothDeviceModel> tempList = new ArrayList<>();
        // Without stored paired devices, the whole scan result stays the unpaired pool. Otherwise
        // each scanned device whose address is stored counts as seen, and the rest form the pool.
        if (pairedModels.size() > 0) {
            offlineModels.clear();
            for (BluetoothDeviceModel deviceModel : models) {
                if (storedAddress.contains(deviceModel.getBluetoothDevice().getAddress())) {
                    onlineAddress.add(deviceModel.getBluetoothDevice().getAddress());
                    onlineModels.add(deviceModel);
                } else
                    offlineModels.add(deviceModel);
            }

            // Every stored paired model is listed first, marked Online when its address was seen
            // in this scan and Offline otherwise; with no matches all are Offline. Example: stored
            // A and B, scan finds A and C, which gives A Online, B Offline, then C from the pool.
            if (onlineModels.size() > 0) {
                for (BluetoothDeviceModel model : pairedModels) {
                    if (onlineAddress.contains(model.getBluetoothDevice().getAddress())) {
                        model.bluetoothStatus = BluetoothDeviceModel.BluetoothStatus.Online;
                    } else {
                        model.bluetoothStatus = BluetoothDeviceModel.BluetoothStatus.Offline;
                    }
                    tempList.add(model);
                }
            } else {
                for (BluetoothDeviceModel model : pairedModels) {
                    model.bluetoothStatus = BluetoothDeviceModel.BluetoothStatus.Offline;
                    tempList.add(model);
                }
            }
        }
        // Pool devices are appended grouped by type, in the order of these three loops; a pool
        // device of any other type is left out.
        for (BluetoothDeviceModel deviceModel : offlineModels) {
            if (deviceModel.getBluetoothDeviceType() == BluetoothDeviceType.Fly12CE) {
                tempList.add(deviceModel);
            }
        }
        for (BluetoothDeviceModel deviceModel : offlineModels) {
            if (deviceModel.getBluetoothDeviceType() == BluetoothDeviceType.Fly6CE)
                tempList.add(deviceModel);
        }
        for (BluetoothDeviceModel deviceModel : offlineModels) {
            if (deviceModel.getBluetoothDeviceType() == BluetoothDeviceType.Fly12)
                tempList.add(deviceModel);
        }

        // Appends rather than replaces, since showLoader cleared the list when the scan began.
        mDeviceList.addAll(tempList);
        mAdapter.updateViews();
        // With results shown, the menu icon and notification item return and the drawer is
        // unlocked above.
        mToolbar.setNavigationIcon(R.drawable.ico_menu);
        showMenuItem = true;
        invalidateOptionsMenu();
        stopConnectionLoader();
    }

    private void showNoDevice() {
        mSearchingLayout.setVisibility(View.VISIBLE);
        // Blurs the searching layout asynchronously into the background image, so the empty page
        // sits over a blurred copy of it.
        Blurry.with(this)
                .radius(25)
                .sampling(5)
                .async()
                .capture(findViewById(R.id.scanning_search_layout))
                .into(mBlurBgImg);

        mNoDeviceLayout.setVisibility(View.VISIBLE);
        mListLayout.setVisibility(View.GONE);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        mDeviceList.clear();
        mAdapter.updateViews();
        mToolbar.setNavigationIcon(R.drawable.ico_menu);
        showMenuItem = true;
        invalidateOptionsMenu();
        stopConnectionLoader();
    }

    public void startConnectionLoader() {
        // Starts the dots at most once until stopConnectionLoader clears the flag; the first frame
        // comes after 100 ms, then one every 400 ms.
        if (!isLoaderAlreadyRunning) {
            connectionRunnable = new Runnable() {
                int count = 0;
                boolean removeBoth = false;

                @Override
                public void run() {
                    // Cycles the text: count 1 shows "...", the next tick ".", count 2 "..", count
                    // 3 "...", then "." again, so it repeats ..., ., .. in turn.
                    if (removeBoth) {
                        mSearchingDotTv.setText(".");
                        removeBoth = false;
                    } else {
                        count++;
                        if (count % 2 == 0) {
                            mSearchingDotTv.setText("..");
                            removeBoth = false;
                        } else {
                            mSearchingDotTv.setText("...");
                            removeBoth = true;
                        }
                    }
                    // Reposts itself, so it loops until stopConnectionLoader removes it.
                    handler.postDelayed(this, 400);
                }
            };
            handler.postDelayed(connectionRunnable, 100);
            isLoaderAlreadyRunning = true;
        }
    }

    public void stopConnectionLoader() {
        // Does nothing if no loader was ever made; otherwise clearing the flag lets the next
        // startConnectionLoader post a fresh runnable.
        if (connectionRunnable != null) {
            isLoaderAlreadyRunning = false;
            handler.removeCallbacks(connectionRunnable);
        }
    }

    private void drawerAction(boolean isBackPressed) {
        // An open drawer always closes first; only with it closed does back leave the screen or
        // the toolbar button open the drawer.
        if (mDrawerLayout.isDrawerOpen(mSideMenuView)) {
            mDrawerLayout.closeDrawer(mSideMenuView);
        } else {
            if (isBackPressed) {
                super.onBackPressed();
            } else {
                mDrawerLayout.openDrawer(mSideMenuView);
            }
        }
    }

    private View.OnClickListener navigationClickListener = v -> drawerAction(false);

    @Override
    public void onSideMenuClick(int menuId) {
        // Any side menu choice just closes the drawer.
        mDrawerLayout.closeDrawer(mSideMenuView);
    }

    private DeviceSearchListener listener = new DeviceSearchListener() {

        @Override
        public void onDeviceFound(BluetoothDeviceModel model) {
        }

        @Override
        public void onMultipleDeviceFound(List<BluetoothDeviceModel> models) {
            // An empty result is ignored. A single result whose address equals the stored paired
            // address goes straight to the main screen; anything else is listed.
            if (models.size() > 0) {
                if (models.size() == 1) {
                    BluetoothDeviceModel model = models.get(0);
                    if (model.getBluetoothDevice().getAddress().equals(sharedPreferenceUtility.getPairedBTDeviceAddress())) {
                        stopConnectionLoader();
                        navigateToMainActivity(model);
                    } else {
                        showList(models);
                    }
                } else {
                    showList(models);
                }
            }
        }

        @Override
        public void noDeviceFound() {
            // After a failed search that used the stored address, the flag is reset and that
            // address blanked in preferences before the empty page shows.
            if (searchedWithAddress) {
                searchedWithAddress = false;
                sharedPreferenceUtility.setPairedDeviceAddress("");
            }
            showNoDevice();
        }

        @Override
        public void onScanCanceled() {

        }

        @Override
        public void onScanFailed(ErrorType errorType, String errorMessage) {
            // Any scan failure shows the empty page, whatever the error type.
            showNoDevice();
        }
    };
}
