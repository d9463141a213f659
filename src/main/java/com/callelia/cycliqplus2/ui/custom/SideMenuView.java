/*
 * A navigation drawer view that inflates the side menu layout, routes taps on its rows to
 * activities, external pages or the gallery, and shows whether a camera is connected. updateViews
 * stores the connected device's label, numeric id, image, support path segment and serial number
 * in fields that onClick later reads to choose between generic and device-specific destinations.
 * Every click and long click is also forwarded to the registered SideMenuClickListener, so
 * setSideMenuClickListener must be called before the user can tap. A long press on the version
 * text toggles a persisted developer-mode flag, which init reads on each construction.
 */
package com.callelia.cycliqplus2.ui.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.preferences.OverlaySharedPrefUtility;
import com.callelia.cycliqplus2.data.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.databinding.SidemenuBinding;
import com.callelia.cycliqplus2.firebase.FirebaseUtility;
import com.callelia.cycliqplus2.ui.faq.FaqActivity;
import com.callelia.cycliqplus2.ui.faq.FaqDetailsActivity;
import com.callelia.cycliqplus2.ui.highlight.MultipleHighlightActivity;
import com.callelia.cycliqplus2.ui.registration.DeviceSelectionActivity;
import com.callelia.cycliqplus2.ui.settings.SideMenuSettingsActivity;
import com.callelia.cycliqplus2.ui.video.MyVideosActivity;
import com.callelia.cycliqplus2.utils.ActivityUtils;
import com.callelia.cycliqplus2.utils.PermissionUtils;
import com.callelia.cycliqplus2.utils.Utility;
import com.callelia.cycliqplus2.utils.Values;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;

import java.util.Objects;

import timber.log.Timber;

public class SideMenuView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = "SideMenuView";

    private final Context mContext;
    private SidemenuBinding mBinding;
    private SideMenuClickListener sideMenuClickListener;
    private SharedPrefUtility sharedPrefUtility;
    /**
     * An empty string means no device is connected; onClick tests for empty to pick the generic
     * FAQ, support and registration targets.
     */
    private String typeName = "";
    private String deviceTypeName = "";
    private String serialNumber = "";

    /**
     * Device id and drawable for the connected device, passed to the FAQ details screen and to the
     * registration link; they keep their last values after a disconnect.
     */
    private int id = 0, image = 0;

    private OverlaySharedPrefUtility overlaySharedPrefUtility;

    /**
     * Every constructor stores the context and runs init, so the binding and preferences exist
     * however the view is created.
     */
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

    /**
     * Inflates the binding into this layout, looks up the two preference singletons, sets the
     * version label, and registers this view as the click listener for each row.
     */
    private void init() {
        mBinding = SidemenuBinding.inflate(LayoutInflater.from(mContext), this, true);
        overlaySharedPrefUtility = OverlaySharedPrefUtility.getInstance(getContext());
        sharedPrefUtility = SharedPrefUtility.getInstance(getContext());
        mBinding.sideVersion.setText(mContext.getString(R.string.version, "3.8.9"));
        mBinding.sideDeviceDisconnect.setOnClickListener(this);
        mBinding.sideSettings.setOnClickListener(this);
        mBinding.sideEditVideoLayout.setOnClickListener(this);
        mBinding.sideHighlightReelLayout.setOnClickListener(this);
        mBinding.sideMyVideosLayout.setOnClickListener(this);
        mBinding.sideFaqLayout.setOnClickListener(this);
        mBinding.sideContactSupportLayout.setOnClickListener(this);
        mBinding.sideAboutCalleliaLayout.setOnClickListener(this);
        mBinding.sideDeviceRegistrationLayout.setOnClickListener(this);
        mBinding.sideVersion.setOnLongClickListener(this);
        // Restores the developer row's visibility from preferences, so a toggle made by a long
        // press persists across new instances.
        if (sharedPrefUtility.isDevelopersModeOn()) {
            mBinding.sideDevelopersLayout.setVisibility(VISIBLE);
        } else {
            mBinding.sideDevelopersLayout.setVisibility(GONE);
        }
    }

    public void setSideMenuClickListener(SideMenuClickListener sideMenuClickListener) {
        this.sideMenuClickListener = sideMenuClickListener;
    }

    /**
     * Stores the device details that onClick depends on and records in preferences whether device
     * settings should be shown. A disconnect clears the two names but leaves id, image and
     * serialNumber unchanged.
     */
    public void updateViews(boolean isConnected, BluetoothDeviceType deviceType, String deviceName, String serialNumber) {
        if (isConnected) {
            mBinding.sideDetailsLayout.setVisibility(VISIBLE);
            // Gives typeName a value before the switch, so a device type without a case still
            // shows a label.
            typeName = mContext.getString(R.string.fly12);
            this.serialNumber = serialNumber;
            switch (deviceType) {
                case Fly12:
                    id = 3;
                    typeName = mContext.getString(R.string.fly12);
                    deviceTypeName = "fly12";
                    image = R.drawable.ico_fly12;
                    break;
                case Fly12CE:
                    id = 5;
                    typeName = mContext.getString(R.string.fly12ce);
                    deviceTypeName = "ce122";
                    image = R.drawable.ico_fly12ce;
                    break;
                case Fly6CE:
                    id = 4;
                    typeName = mContext.getString(R.string.fly6ce);
                    deviceTypeName = "ce601";
                    image = R.drawable.ico_fly6ce;
                    break;
                case Fly6GEN3:
                    id = 6;
                    typeName = mContext.getString(R.string.fly6ce3);
                    deviceTypeName = "ce603";
                    image = R.drawable.fly6ce3;
                    break;
            }
            mBinding.sideDeviceType.setText(typeName);
            sharedPrefUtility.setShowDeviceSettings(true);
        } else {
            typeName = "";
            deviceTypeName = "";
            mBinding.sideDetailsLayout.setVisibility(GONE);
            sharedPrefUtility.setShowDeviceSettings(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Rows that need storage open their screen only when PermissionUtils.storageGranted
        // returns true for the given request code.
        switch (v.getId()) {
            case R.id.side_editVideoLayout:
                if (PermissionUtils.storageGranted(mContext, 9998)) {
                    // Casts mContext to Activity, so this row needs the view to be created with an
                    // Activity context.
                    ActivityUtils.goToGallery((Activity) mContext, 1001);
                }
                break;
            case R.id.side_highlightReelLayout:
                if (PermissionUtils.storageGranted(mContext, 9994)) {
                    ActivityUtils.navigateToActivity(mContext, MultipleHighlightActivity.class);
                }
                break;
            case R.id.side_myVideosLayout:
                if (PermissionUtils.storageGranted(mContext, 9994)) {
                    ActivityUtils.navigateToActivity(mContext, MyVideosActivity.class);
                }
                break;
            case R.id.side_faqLayout:
                FirebaseUtility.getInstance(mContext).logAndroidEvent("side_menu", FirebaseUtility.SideMenuValue.FAQ.name());
                if (typeName == "") {
                    ActivityUtils.navigateToActivity(mContext, FaqActivity.class);
                } else {
                    // With a device known, the FAQ details screen receives its id, label and image
                    // through the intent extras.
                    Intent intent = new Intent(getContext(), FaqDetailsActivity.class);
                    intent.putExtra("deviceId", id);
                    intent.putExtra("deviceName", typeName);
                    intent.putExtra("deviceImage", image);
                    getContext().startActivity(intent);
                }
                break;
            case R.id.side_contactSupportLayout:
                FirebaseUtility.getInstance(mContext).logAndroidEvent("side_menu", FirebaseUtility.SideMenuValue.Support.name());
                // The support page gets the path segment stored by updateViews appended to it, for
                // example "ce601" for Fly6CE.
                if (Objects.equals(deviceTypeName, "")) {
                    Utility.openLink(mContext, "https://callelia.com/support/");
                } else {
                    Utility.openLink(mContext, "https://callelia.com/support/" + deviceTypeName);
                }
                break;
            case R.id.side_aboutCalleliaLayout:
                FirebaseUtility.getInstance(mContext).logAndroidEvent("side_menu", FirebaseUtility.SideMenuValue.AboutUs.name());
                Utility.openLink(mContext, "https://callelia.com/our-mission/");
                break;
            case R.id.side_deviceRegistrationLayout:
                FirebaseUtility.getInstance(mContext).logAndroidEvent("side_menu", FirebaseUtility.SideMenuValue.RegisterDevice.name());
                if (Objects.equals(typeName, "")) {
                    ActivityUtils.navigateToActivity(mContext, DeviceSelectionActivity.class);
                } else {
                    // Builds the registration link from the stored id and serial number; with no
                    // device, the user picks one in DeviceSelectionActivity instead.
                    Utility.openLink(getContext(), Values.getDeviceRegistrationLink(true, id, serialNumber));
                }
                break;
            case R.id.side_settings:
                FirebaseUtility.getInstance(mContext).logAndroidEvent("side_menu", FirebaseUtility.SideMenuValue.SideMenuSettings.name());
                ActivityUtils.navigateToActivity(mContext, SideMenuSettingsActivity.class);
                break;
        }
        // Runs for every view id, including ids with no case above, so the host is told about each
        // tap after the menu has handled it.
        sideMenuClickListener.onSideMenuClick(v.getId());
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.side_version:
                // Each long press flips the stored flag and the developer row together, so the
                // view and the preference stay in step.
                if (!sharedPrefUtility.isDevelopersModeOn()) {
                    mBinding.sideDevelopersLayout.setVisibility(VISIBLE);
                    sharedPrefUtility.setIsDevelopersModeOn(true);
                    Timber.tag(TAG).i(" You are now on Developer's mode");
                } else {
                    mBinding.sideDevelopersLayout.setVisibility(GONE);
                    sharedPrefUtility.setIsDevelopersModeOn(false);
                    Timber.tag(TAG).i(" You are not on Developer's mode");
                }
                // Logs only whether a Strava token exists, not the token itself.
                Timber.i(TAG + " Strava Token present: " + (overlaySharedPrefUtility.getStravaToken() != null));
                break;
        }
        sideMenuClickListener.onSideMenuClick(v.getId());
        // Returning false leaves the long press unconsumed.
        return false;
    }

    /**
     * Implemented by the host to react after the menu handles a tap; it receives the clicked
     * view's id.
     */
    public interface SideMenuClickListener {
        void onSideMenuClick(int id);
    }
}
