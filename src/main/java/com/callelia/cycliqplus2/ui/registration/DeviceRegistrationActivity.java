/*
 * Registration screen for one of six device kinds chosen by the deviceId extra, which sets the
 * toolbar title, image, device name and help text. Two overlay views, each shown over a blur
 * backdrop, explain where to find the serial number: the scan overlay's button opens
 * BarcodeActivity with the same deviceId, and the can't-find overlay only closes. Manual
 * registration opens a web link built from deviceId. When the stored Bluetooth device type matches
 * deviceId and the connection is up, it first asks the device for its serial number. The
 * CommandListener callbacks then put the reply into the link, or an empty string on error or no
 * response.
 */
package com.callelia.cycliqplus2.ui.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.DataBindingUtil;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.databinding.ActivityDeviceRegisterBinding;
import com.callelia.cycliqplus2.ui.application.MainApplication;
import com.callelia.cycliqplus2.ui.bases.BaseActivity;
import com.callelia.cycliqplus2.ui.blur.BlurViewListener;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.Utility;
import com.callelia.cycliqplus2.utils.Values;
import com.callelia.cycliqsdk.bluetooth.BluetoothMain;
import com.callelia.cycliqsdk.models.BluetoothDeviceModel;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;
import com.callelia.cycliqsdk.utilities.CommandListener;
import com.callelia.cycliqsdk.utilities.CommandType;
import com.google.gson.Gson;

/**
 * Device registration screen
 */
public class DeviceRegistrationActivity extends BaseActivity implements CommandListener {

    /**
     * Defaults to 1 and is overwritten in initialize from the extras; getInt yields 0 when extras
     * exist without the key, and 0 matches no case in the switches below.
     */
    private int deviceId = 1;
    private ActivityDeviceRegisterBinding mBinding;
    /**
     * Stays null when no device model is available; onManualClicked treats null as no connected
     * device and still opens the link.
     */
    private BluetoothDeviceType deviceType;
    /**
     * Set only when a model exists; getSerialNumber opens the link without a serial number when
     * this is null.
     */
    private BluetoothMain bluetoothMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_device_register);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        SharedPrefUtility mPref = new SharedPrefUtility(this);
        BluetoothDeviceModel model = null;

        // The in-memory model on MainApplication is used first; otherwise the JSON saved in
        // preferences is parsed, and Gson returns null for null or empty input, which leaves
        // deviceType and bluetoothMain null.
        if(MainApplication.bluetoothDeviceModel!=null){
            model = MainApplication.bluetoothDeviceModel;

        }else{
            String modelStr = mPref.getBluetoothDeviceModel();
            Gson gson = new Gson();
            model = gson.fromJson(modelStr, BluetoothDeviceModel.class);
        }

        if(model != null) {
            deviceType = model.getBluetoothDeviceType();
            // Obtained with the application context rather than this activity, for the device type
            // read from the model.
            bluetoothMain = BluetoothMain.getInstance(MainApplication.getAppContext(), deviceType);
        }

        initialize();
    }

    private void initialize() {

        // deviceId must be read before updateViews, which chooses every label from it.
        if (getIntent().getExtras() != null)
            deviceId = getIntent().getExtras().getInt("deviceId");

        mBinding.deviceRegisterBlurImg.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.blur_tutorial_temp, null));
        // The blur backdrop starts hidden; showBlur reveals it when an overlay opens, and each
        // overlay action hides it again.
        mBinding.deviceRegisterBlurImg.setVisibility(View.GONE);

        mBinding.cantFindBlurView.setListener(cantFindBlurViewListener);

        updateViews();
    }

    private void updateViews() {
        String toolbarStr = getString(R.string.register_device);
        String deviceStr = "";

        // Each id from 1 to 6 sets the title, image and name; an unknown id keeps the generic
        // register_device title and the layout's own image and name. Id 1 and unknown ids pass an
        // empty help string.
        switch (deviceId) {
            case 1:
                toolbarStr = getString(R.string.fly6_registration);
                mBinding.registerImage.setImageResource(R.drawable.fly6_front);
                mBinding.registerDevice.setText(getString(R.string.fly6));
                break;

            case 2:
                toolbarStr = getString(R.string.fly6v_registration);
                mBinding.registerImage.setImageResource(R.drawable.fly6_side);
                mBinding.registerDevice.setText(getString(R.string.fly6v));
                deviceStr = getString(R.string.where_to_find_fly6v);
                break;

            case 3:
                toolbarStr = getString(R.string.fly12_registration);
                mBinding.registerImage.setImageResource(R.drawable.fly12);
                mBinding.registerDevice.setText(getString(R.string.fly12));
                deviceStr = getString(R.string.where_to_find_fly12);
                break;

            case 4:
                toolbarStr = getString(R.string.fly6ce_registration);
                mBinding.registerImage.setImageResource(R.drawable.fly6ce);
                mBinding.registerDevice.setText(getString(R.string.fly6ce));
                deviceStr = getString(R.string.where_to_find_fly6ce);
                break;

            case 5:
                toolbarStr = getString(R.string.fly12ce_registration);
                mBinding.registerImage.setImageResource(R.drawable.fly12ce);
                mBinding.registerDevice.setText(getString(R.string.fly12ce));
                deviceStr = getString(R.string.where_to_find_fly6ce);
                break;

            case 6:
                toolbarStr = getString(R.string.fly6ce3_registration);
                mBinding.registerImage.setImageResource(R.drawable.fly6ce3);
                mBinding.registerDevice.setText(getString(R.string.fly6ce3));
                deviceStr = getString(R.string.where_to_find_fly6ce3);
                break;
        }

        // Prepares the scan overlay with the help text, its listener and deviceId;
        // onScanBarcodeClicked prepares it again before showing it.
        mBinding.scanBlurView.setDisplay(deviceStr, scanBlurViewListener, deviceId);
        initToolbar(false, toolbarStr, R.drawable.ico_back);
    }

    // Blur View Listeners
    private BlurViewListener scanBlurViewListener = new BlurViewListener() {
        // Closing the scan overlay hides both the overlay and its blur backdrop.
        @Override
        public void onCloseIconClick() {
            mBinding.deviceRegisterBlurImg.setVisibility(View.GONE);
            mBinding.scanBlurView.setVisibility(View.GONE);
        }

        @Override
        public void onButtonClick() {
            // The overlay is hidden before BarcodeActivity starts with the same deviceId, so it is
            // already closed when the user comes back.
            mBinding.deviceRegisterBlurImg.setVisibility(View.GONE);
            mBinding.scanBlurView.setVisibility(View.GONE);

            Intent intent = new Intent(DeviceRegistrationActivity.this, BarcodeActivity.class);
            intent.putExtra("deviceId", deviceId);
            startActivity(intent);

            overridePendingTransition(R.anim.right_slide, R.anim.left_slide);
        }
    };

    private BlurViewListener cantFindBlurViewListener = new BlurViewListener() {
        // Both actions of the can't-find overlay only hide it and the backdrop; neither one
        // navigates.
        @Override
        public void onCloseIconClick() {
            mBinding.deviceRegisterBlurImg.setVisibility(View.GONE);
            mBinding.cantFindBlurView.setVisibility(View.GONE);
        }

        @Override
        public void onButtonClick() {
            mBinding.deviceRegisterBlurImg.setVisibility(View.GONE);
            mBinding.cantFindBlurView.setVisibility(View.GONE);
        }
    };

    public void onCantFindClicked(View view) {

        // Sets the overlay message for ids 2 to 6; for 1 or an unknown id no text is set here, but
        // the backdrop and overlay are still shown.
        switch (deviceId) {
            case 1:
                break;
            case 2:
                mBinding.cantFindBlurView.setDisplay(getString(R.string.fly6v_popup_msg));
                break;
            case 3:
                mBinding.cantFindBlurView.setDisplay(getString(R.string.fly12_popup_msg));
                break;
            case 4:
                mBinding.cantFindBlurView.setDisplay(getString(R.string.fly6ce_popup_msg));
                break;
            case 5:
                mBinding.cantFindBlurView.setDisplay(getString(R.string.fly12ce_popup_msg));
                break;

            case 6:
                mBinding.cantFindBlurView.setDisplay(getString(R.string.fly6ce3_popup_msg));
                break;
        }

        showBlur();
        mBinding.cantFindBlurView.setVisibility(View.VISIBLE);
    }

    public void onScanBarcodeClicked(View view) {
        String deviceStr = "";
        // Help text for each deviceId; id 1 and unknown ids get an empty string, and the overlay
        // is shown either way.
        switch (deviceId) {
            case 2:
                deviceStr = getString(R.string.where_to_find_fly6v);
                break;

            case 3:
                deviceStr = getString(R.string.where_to_find_fly12);
                break;

            case 4:
                deviceStr = getString(R.string.where_to_find_fly6ce);
                break;

            case 5:
                deviceStr = getString(R.string.where_to_find_fly12ce);
                break;

            case 6:
                deviceStr = getString(R.string.where_to_find_fly6ce3);
                break;
        }

        showBlur();
        mBinding.scanBlurView.setDisplay(deviceStr, scanBlurViewListener, deviceId);
        mBinding.scanBlurView.setVisibility(View.VISIBLE);
    }

    public void onManualClicked(View view) {
        // For deviceId 2 the link is opened here, and the checks below are skipped.
        if(deviceId == 2) {
            Utility.openLink(this, Values.getDeviceRegistrationLink(deviceId));
            return;
        }

        // The serial number is read from the device only when the stored Bluetooth type
        // corresponds to the deviceId being registered, for example the type checked for id 4
        // while deviceId is 4.
        if(deviceType != null && deviceType == BluetoothDeviceType.Fly12 && deviceId == 3) {
            getSerialNumber();
        }else if (deviceType != null && deviceType == BluetoothDeviceType.Fly6CE && deviceId == 4) {
            getSerialNumber();
        }else if (deviceType != null && deviceType == BluetoothDeviceType.Fly12CE && deviceId == 5) {
            getSerialNumber();
        }else if (deviceType != null && deviceType == BluetoothDeviceType.Fly6GEN3 && deviceId == 6) {
            getSerialNumber();
        }else {
            // When the type does not match deviceId, any of the four listed types, or no stored
            // device at all, still opens the link without a serial number; any other non-null type
            // opens nothing.
            if(deviceType == BluetoothDeviceType.Fly12 || deviceType == BluetoothDeviceType.Fly6CE
                    || deviceType == BluetoothDeviceType.Fly12CE || deviceType == BluetoothDeviceType.Fly6GEN3){
                Utility.openLink(this, Values.getDeviceRegistrationLink(deviceId));
            }else if(deviceType == null){
                //if Device not connected by Bluetooth then also allow to registration
                Utility.openLink(this, Values.getDeviceRegistrationLink(deviceId));
            }
        }
    }

    private void showBlur() {
        mBinding.deviceRegisterBlurImg.setVisibility(View.VISIBLE);
    }

    private void getSerialNumber() {
        // Without BluetoothMain, or with the connection down, the link opens with no serial
        // number. Only a live connection sends the request, and then the progress dialog stays up
        // until one of the three CommandListener callbacks arrives.
        if(bluetoothMain != null) {
            DialogUtils.showProgressDialog(this, getString(R.string.retrieving_sn), false);
            if(bluetoothMain.isBluetoothConnected())
                bluetoothMain.getSerialNumber(this);
            else {
                DialogUtils.dismissProgressDialog();
                Utility.openLink(this, Values.getDeviceRegistrationLink(deviceId));
            }
        }else{
            Utility.openLink(this, Values.getDeviceRegistrationLink(deviceId));
        }
    }

    @Override
    public void onCommandResult(CommandType commandType, String result) {
        onCallBack(result);
    }

    @Override
    public void onCommandError(CommandType commandType) {
        onCallBack("");
    }

    @Override
    public void onCommandNoResponse(CommandType commandType) {
        onCallBack("");
    }

    /**
     * Every reply path ends here: it dismisses the progress dialog and opens the link built with
     * false as its first argument (BarcodeActivity passes true), deviceId, and the result as the
     * code, which may be empty.
     */
    private void onCallBack(String result) {
        DialogUtils.dismissProgressDialog();
        Utility.openLink(this, Values.getDeviceRegistrationLink(false, deviceId, result));
    }
}
