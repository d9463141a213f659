/*
 * Hosts a two-tab pager for editing camera videos: page 0 is the live camera list
 * (VideoListFragment) and page 1 is the saved list (VideoListSavedFragment). checkConnection
 * decides which state page 0 shows, and it runs when that tab is selected and on the first resume
 * after goToPhoneSettings. When it starts a camera connect, the outcome comes back as a broadcast
 * to mBroadcastReceiver, which dismisses the progress dialog and updates the list fragment.
 * downloadVideoForEdit gives the download view a blurred snapshot of this screen as its
 * background.
 */
package com.callelia.cycliqplus2.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.application.MainApplication;
import com.callelia.cycliqplus2.bases.BaseActivity;
import com.callelia.cycliqplus2.blur.VideoDownloadView;
import com.callelia.cycliqplus2.file.FileInfo;
import com.callelia.cycliqplus2.fly12wifi.CameraCtrl;
import com.callelia.cycliqplus2.models.VideoItem;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.PermissionUtils;
import com.callelia.cycliqplus2.utils.Values;
import com.zenlavik.util.WifiUtil;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

public class VideoEditActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    /**
     * Set only by goToPhoneSettings and cleared at the end of checkConnection, so only the first
     * resume after returning from Wi-Fi settings re-checks the connection, and only that check can
     * reach the checkingConnection branch.
     */
    private boolean fromPhoneSettings = false;

    private VideoListFragment mListFragment;
    private VideoListSavedFragment mSavedListFragment;
    private VideoDownloadView mVideoDownloadView;
    private ImageView mBlurBgImg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initialize();
        // Registered after initialize because the receiver calls mListFragment, which initialize
        // creates.
        registerIntents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only page 0 depends on the camera connection, so a resume on the saved tab skips the
        // check.
        if (fromPhoneSettings && mViewPager.getCurrentItem() == 0) {
            checkConnection();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK with an empty Intent before the activity closes.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The dialog is dismissed for any broadcast, even one with a null action, so the
            // connecting dialog from checkConnection never stays up after a reply.
            DialogUtils.dismissProgressDialog();
            if (action == null) return;

            if (action.equalsIgnoreCase("camera_connected_wifi")) {
                // On success the shared connecting flag is cleared and keep-alive is started
                // before the fragment switches to its connected state.
                Values.connectingToWifi = false;
                MainApplication.getInstance().keepCameraAlive();
                mListFragment.connected();
            } else if (action.equalsIgnoreCase("camera_connection_error_wifi")) {
                // A failed attempt shows the first-connect screen without starting another
                // connect, so the user chooses when to retry.
                mListFragment.firstConnect(false);
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // 9997 is the same request code that onPageSelected passes to storageGranted; only the
        // first permission in the result is checked.
        if (requestCode == 9997) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mSavedListFragment.initListData();
            } else {
                Toast.makeText(VideoEditActivity.this, getString(R.string.permission_must_allow), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void initialize() {
        initToolbar(false, getString(R.string.toolbar_edit_video), R.drawable.ico_back, true);

        TabLayout mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mBlurBgImg = (ImageView) findViewById(R.id.edit_blur_img);
        // The placeholder stays hidden; downloadVideoForEdit later draws the blurred screen
        // capture into this view.
        mBlurBgImg.setImageDrawable(getResources().getDrawable(R.drawable.blur_tutorial_temp));
        mBlurBgImg.setVisibility(View.GONE);

        //download blur image
        mVideoDownloadView = (VideoDownloadView) findViewById(R.id.video_blurView);

        // The list order fixes the page indexes: 0 is the live list and 1 is the saved list, which
        // onResume and onPageSelected rely on.
        mListFragment = new VideoListFragment();
        mSavedListFragment = new VideoListSavedFragment();
        List<Fragment> fragList = new ArrayList<>();
        fragList.add(mListFragment);
        fragList.add(mSavedListFragment);

        VideoEditPagerAdapter adapter = new VideoEditPagerAdapter(this, getSupportFragmentManager(), fragList);
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);

        mViewPager.addOnPageChangeListener(this);
    }

    private void registerIntents() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("camera_connected_wifi");
        iFilter.addAction("camera_connection_error_wifi");
        registerReceiver(mBroadcastReceiver, iFilter);
    }

    public void downloadVideoForEdit(FileInfo fileInfoLower, FileInfo fileInfoHigher, VideoItem videoItem) {
        //for blur bg image
        new Handler().postDelayed(() -> Blurry.with(VideoEditActivity.this)
                .radius(25)
                .sampling(5)
                .async()
                .capture(findViewById(R.id.video_edit_layout))
                .into(mBlurBgImg), 100);

        mVideoDownloadView.downloadVideoForEdit(fileInfoLower, fileInfoHigher, videoItem, mBlurBgImg);
    }

    public void checkConnection() {
        //wifi util
        WifiUtil wifiUtil = WifiUtil.getInstance(this);

        if (CameraCtrl.isConnected()) {
            mListFragment.connected();

        } else if (wifiUtil.isConnected() && wifiUtil.getGatewayIP().equals("192.168.42.1")) {
            // on the camera's network but not yet connected to the camera
            if (mListFragment.mTutorialScrollView != null) {
                mListFragment.mTutorialScrollView.setVisibility(View.GONE);
            }
            // The receiver dismisses this dialog when the camera_connected_wifi or
            // camera_connection_error_wifi broadcast arrives.
            DialogUtils.showProgressDialog(this, getString(R.string.msg_camera_connecting), true);
            CameraCtrl.connectToCamera();

        } else if (fromPhoneSettings) {
            mListFragment.checkingConnection();

        } else {
            mListFragment.firstConnect(false);
        }

        // Cleared on every path, so later resumes do not repeat the check.
        fromPhoneSettings = false;
    }

    public void goToPhoneSettings() {
        // Set before leaving so that onResume runs checkConnection on the way back; NEW_TASK opens
        // the settings screen in its own task.
        fromPhoneSettings = true;
        Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        wifiSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(wifiSettingsIntent);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                checkConnection();
                break;

            case 1:
                // If storage access is not yet granted, the list is loaded instead by
                // onRequestPermissionsResult under request code 9997.
                if (PermissionUtils.storageGranted(VideoEditActivity.this, 9997)) {
                    mSavedListFragment.initListData();
                }
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
