/*
 * Side navigation drawer: it inflates the menu layout, registers itself as click listener for each
 * row, and routes every tap. updateViews shows the device details and settings rows only while a
 * device is connected, filling in its type and name. onClick logs a side-menu analytics event for
 * most rows, then opens a web page or an activity, with the gallery and highlight rows gated on a
 * storage permission check. After its own action, each click goes on to the registered
 * SideMenuClickListener by view id.
 */
package com.callelia.cycliqplus2.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.faq.FaqActivity;
import com.callelia.cycliqplus2.firebase.FirebaseUtility;
import com.callelia.cycliqplus2.highlight.MultipleHighlightActivity;
import com.callelia.cycliqplus2.notification.NotificationActivity;
import com.callelia.cycliqplus2.registration.DeviceSelectionActivity;
import com.callelia.cycliqplus2.utils.ActivityUtils;
import com.callelia.cycliqplus2.utils.PermissionUtils;
import com.callelia.cycliqplus2.utils.Utility;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;

public class SideMenuView extends RelativeLayout implements View.OnClickListener {
    /**
     * Starts as the class's simple name and is overwritten by updateViews with a connected or
     * scanning label; nothing else in this class reads it.
     */
    private String TAG = SideMenuView.class.getSimpleName();
    private Context mContext;

    private RelativeLayout mDeviceDetailsLayout;
    private TextView mDisconnectTv;
    private TextView mDeviceTypeTv;
    private TextView mDeviceNameTv;
    private TextView mVersionTv;
    private LinearLayout mEditVideoLayout;
    private LinearLayout mHighlightReelLayout;
    private LinearLayout mSettingsLayout;
    private LinearLayout mFAQLayout;
    private LinearLayout mSupportLayout;
    private LinearLayout mAboutUsLayout;
    private LinearLayout mRegisterLayout;
    private LinearLayout mNotificationsLayout;
    /**
     * Must be set before the first click, because onClick calls it without a null check.
     */
    private SideMenuClickListener sideMenuClickListener;

    public SideMenuView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public SideMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public SideMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(R.layout.sidemenu, this, true);

        mDeviceDetailsLayout = findViewById(R.id.side_details_layout);  //Device details in connect device.
        mDeviceTypeTv = findViewById(R.id.side_deviceType);
        mDeviceNameTv = findViewById(R.id.side_deviceName);
        mVersionTv = findViewById(R.id.side_version);
        // The version label is built from a string resource formatted with a fixed value.
        mVersionTv.setText(mContext.getString(R.string.version, "3.4"));
        mDisconnectTv = findViewById(R.id.side_deviceDisconnect);
        // This row has no case in onClick, so tapping it only reaches the listener.
        mDisconnectTv.setOnClickListener(this);


        mEditVideoLayout = findViewById(R.id.side_editVideoLayout);
        mEditVideoLayout.setOnClickListener(this);

        mHighlightReelLayout = findViewById(R.id.side_highlightReelLayout);  //Highlight reels
        mHighlightReelLayout.setOnClickListener(this);

        mSettingsLayout = findViewById(R.id.side_settingsLayout);
        mSettingsLayout.setOnClickListener(this);

        mFAQLayout = findViewById(R.id.side_faqLayout);    //Faq
        mFAQLayout.setOnClickListener(this);

        mSupportLayout = findViewById(R.id.side_contactSupportLayout);  //Contact support
        mSupportLayout.setOnClickListener(this);

        mAboutUsLayout = findViewById(R.id.side_aboutCalleliaLayout);
        mAboutUsLayout.setOnClickListener(this);

        mRegisterLayout = findViewById(R.id.side_deviceRegistrationLayout);
        mRegisterLayout.setOnClickListener(this);

        mNotificationsLayout = findViewById(R.id.side_notificationsLayout);
        mNotificationsLayout.setOnClickListener(this);
    }

    public void setSideMenuClickListener(SideMenuClickListener sideMenuClickListener) {
        this.sideMenuClickListener = sideMenuClickListener;
    }

    /**
     * When connected, bluetoothDeviceType must be non-null because its name is read; when not
     * connected, the type and name are ignored and may be null.
     */
    public void updateViews(boolean connectionStatus, BluetoothDeviceType bluetoothDeviceType, String deviceName) {
        if (connectionStatus) {
            mDeviceDetailsLayout.setVisibility(VISIBLE);
            String deviceType = bluetoothDeviceType.name();
            // Two device types get labels from string resources; any other type shows its enum
            // constant name.
            switch (bluetoothDeviceType) {
                case Fly12CE:
                    deviceType = mContext.getString(R.string.fly12ce);
                    break;
                case Fly6CE:
                    deviceType = mContext.getString(R.string.fly6ce);
                    break;
            }
            mDeviceTypeTv.setText(deviceType);
            mDeviceNameTv.setText(deviceName);
            mSettingsLayout.setVisibility(VISIBLE);
            TAG = "MainActivity";
        } else {
            mDeviceDetailsLayout.setVisibility(GONE);
            mSettingsLayout.setVisibility(GONE);
            TAG = "Scanning Activity";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.side_aboutCalleliaLayout:
                FirebaseUtility.getInstance(mContext).logAndroidEvent("side_menu", FirebaseUtility.SideMenuValue.AboutUs.name());
                Utility.openLink(mContext, "https://maker.example/");
                break;
            case R.id.side_contactSupportLayout:
                FirebaseUtility.getInstance(mContext).logAndroidEvent("side_menu", FirebaseUtility.SideMenuValue.Support.name());
                Utility.openLink(mContext, "https://support.maker.example");
                break;
            case R.id.side_deviceRegistrationLayout:
                FirebaseUtility.getInstance(mContext).logAndroidEvent("side_menu", FirebaseUtility.SideMenuValue.RegisterDevice.name());
                ActivityUtils.navigateToActivity(mContext, DeviceSelectionActivity.class);
                break;
            case R.id.side_editVideoLayout:              //LocalVideo
                // The gallery opens only when storageGranted returns true; unlike most rows, this
                // one logs no analytics event.
                if (PermissionUtils.storageGranted(mContext, 9998)) {
                    // The cast needs the view to be inflated with an Activity context, or it
                    // throws ClassCastException.
                    ActivityUtils.goToGallery((Activity) mContext, 1001);
                }

                break;
            case R.id.side_faqLayout:
                FirebaseUtility.getInstance(mContext).logAndroidEvent("side_menu", FirebaseUtility.SideMenuValue.FAQ.name());
                ActivityUtils.navigateToActivity(mContext, FaqActivity.class);
                break;
            case R.id.side_highlightReelLayout:
                // Like the gallery row, this is permission-gated and logs no event; when the check
                // fails, nothing opens but the listener below still runs.
                if (PermissionUtils.storageGranted(mContext, 9994)) {
                    ActivityUtils.navigateToActivity(mContext, MultipleHighlightActivity.class);
                }
                break;

            case R.id.side_notificationsLayout:
                FirebaseUtility.getInstance(mContext).logAndroidEvent("side_menu", FirebaseUtility.SideMenuValue.Notification.name());
                ActivityUtils.navigateToActivity(mContext, NotificationActivity.class);
                break;
        }
        // Runs after every row's action, including the disconnect row and permission-denied taps,
        // so the host sees each click.
        sideMenuClickListener.onSideMenuClick(v.getId());
    }


    /**
     * Callback for the host, which receives the id of the clicked row.
     */
    public interface SideMenuClickListener {
        void onSideMenuClick(int viewId);
    }
}
