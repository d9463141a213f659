/*
 * Hosts two tabs, a camera video list on page 0 and a saved video list on page 1, and manages the
 * camera Wi-Fi connection for the first. Selecting page 0, or returning from the system Wi-Fi
 * settings while on it, runs checkConnection. That method either reports an existing connection,
 * starts a connection when the phone is on the camera network, or hands control to the list
 * fragment. Camera connection broadcasts are handled by a receiver registered only between
 * onResume and onPause. Selecting page 1 loads saved videos once storage permission is granted,
 * either at once or from the permission callback.
 */
package com.callelia.cycliqplus2.ui.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.model.VideoItem;
import com.callelia.cycliqplus2.file.FileInfo;
import com.callelia.cycliqplus2.fly12wifi.CameraCtrl;
import com.callelia.cycliqplus2.ui.application.MainApplication;
import com.callelia.cycliqplus2.ui.bases.BaseActivity;
import com.callelia.cycliqplus2.ui.blur.VideoDownloadView;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.PermissionUtils;
import com.callelia.cycliqplus2.utils.Values;
import com.zenlavik.util.WifiUtil;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * <h1>VideoEditActivity</h1>
 * 
 * Video editor activity
 *
 */
public class VideoEditActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	private VideoListFragment mListFragment;
	private VideoListSavedFragment mSavedListFragment;
	private ImageView mBlurBgImg;
	private VideoDownloadView mVideoDownloadView;
	
	/**
	 * Set when the user is sent to Wi-Fi settings. onResume uses it to rerun checkConnection on
	 * return, and checkConnection clears it.
	 */
	private boolean fromPhoneSettings = false;
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The dialog is dismissed before the action is checked, so any broadcast, even one
			// with a null action, hides the connecting dialog shown by checkConnection.
			DialogUtils.dismissProgressDialog();
			
			if(action == null) {
				return;
			}
			
			if(action.equalsIgnoreCase("camera_connected_wifi")) {
				// On success, the connecting flag is cleared, the camera is kept alive and the
				// list fragment is told it is connected.
				Values.connectingToWifi = false;
				MainApplication.getInstance().keepCameraAlive();
				mListFragment.connected();
				
			} else if(action.equalsIgnoreCase("camera_connection_error_wifi")) {
				// A connection error leaves the screen through onBackPressed, which still returns
				// RESULT_OK.
				onBackPressed();
			}
		}
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        initialize();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Registered here and unregistered in onPause, which keeps the pair balanced. Broadcasts
		// sent while the screen is paused are not received.
		registerIntents();
		
		// Rechecks only when coming back from Wi-Fi settings while the camera tab is showing.
		if(fromPhoneSettings && mViewPager.getCurrentItem() == 0) {
			checkConnection();
		}
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// The caller always gets RESULT_OK with an empty intent.
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		unregisterReceiver(mBroadcastReceiver);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
		
		switch (requestCode) {
		// 9997 matches the request code passed to PermissionUtils.storageGranted in
		// onPageSelected.
		case 9997:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				mSavedListFragment.initListData(); 
			} else {
				Toast.makeText(this, getString(R.string.storage_permission), Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	
	/**
	 * Initialise the activity
	 */
	private void initialize() {
		// Initiate toolbar
		initToolbar(false, getString(R.string.toolbar_edit_video), R.drawable.ico_back,true);

		// Initiate tab layout
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		
		// Initialize tabs and pager
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mBlurBgImg = (ImageView) findViewById(R.id.edit_blur_img);
		mBlurBgImg.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.blur_tutorial_temp, null));
		// Hidden at start. It is handed to VideoDownloadView by downloadVideoForEdit.
		mBlurBgImg.setVisibility(View.GONE);
		
		mVideoDownloadView = (VideoDownloadView) findViewById(R.id.video_blurView);
		mListFragment = new VideoListFragment();
		mSavedListFragment = new VideoListSavedFragment();

		
		// The insertion order fixes the page indices that onPageSelected relies on: 0 is the
		// camera list and 1 is the saved list.
		List<Fragment> fragments = new ArrayList<>();
		fragments.add(mListFragment);
		fragments.add(mSavedListFragment);

		VideoEditPagerAdapter adapter = new VideoEditPagerAdapter(this, getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(adapter);

		// Add pages to tab layout
		tabLayout.setupWithViewPager(mViewPager);
		
		mViewPager.addOnPageChangeListener(this);
	}
	
	/**
	 * Register Broadcast Receivers
	 */
	private void registerIntents() {
		IntentFilter itF = new IntentFilter();
		itF.addAction("camera_connected_wifi");
		itF.addAction("camera_connection_error_wifi");
		registerReceiver(mBroadcastReceiver, itF);
	}

	public void downloadVideoForEdit(FileInfo fullFileInfo, FileInfo smallFileInfo, VideoItem videoItem){
		mVideoDownloadView.downloadVideoForEdit(fullFileInfo, smallFileInfo, videoItem, mBlurBgImg);
	}

	/**
	 * Checks the camera connection
	 */
	public void checkConnection() {
		WifiUtil wifiUtil = WifiUtil.getInstance(this);
		
		// Checked first, so an existing camera link skips the Wi-Fi checks entirely.
		if(CameraCtrl.isConnected()) {
			mListFragment.connected();
			
		} else if(wifiUtil.isConnected() && wifiUtil.getGatewayIP().equals("192.168.42.1")) {
			// A Wi-Fi connection whose gateway matches the fixed camera address starts a
			// connection attempt. The tutorial is hidden and a progress dialog is shown, which the
			// broadcast receiver dismisses.
			if(mListFragment.mTutorialScrollView != null) {
				mListFragment.mTutorialScrollView.setVisibility(View.GONE);
			}
			
			DialogUtils.showProgressDialog(this, getString(R.string.msg_camera_connecting), true);
			CameraCtrl.connectToCamera();
			
		} else if(fromPhoneSettings) {
			// Back from settings without reaching the camera network, the fragment gets
			// checkingConnection. Otherwise firstConnect(false) is called.
			mListFragment.checkingConnection();
		} else {
					mListFragment.firstConnect(false);
		}
		// Cleared on every path, so a later onResume won't recheck unless settings are opened
		// again.
		fromPhoneSettings = false;
	}
	
	/**
	 * Goes to phone settings
	 */
	public void goToPhoneSettings() {
		// Must be set before leaving, because onResume reads it when the user returns.
		fromPhoneSettings = true;
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		if(position == 0) {
			checkConnection();
		} else if(position == 1){
			// When storage is already granted the list loads here. Otherwise it loads from
			// onRequestPermissionsResult under code 9997.
			if (PermissionUtils.storageGranted(this, 9997))
				mSavedListFragment.initListData();
		}
			
	}
}
