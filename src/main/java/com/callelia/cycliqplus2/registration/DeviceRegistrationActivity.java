/*
 * Shows the registration page for one device chosen by deviceId and offers three routes: a barcode
 * scan, a "can't find" help overlay and manual registration. The scan overlay's button starts
 * BarcodeActivity with the same deviceId. Manual registration opens a link, first reading the
 * serial number over Bluetooth when the connected device's type matches deviceId. The device model
 * comes from MainApplication or from JSON saved in shared preferences, and its type selects the
 * BluetoothMain instance. Both overlays share mBlurBgImg: showBlur fills it with a blurred capture
 * of the page, and each listener hides it again.
 */
package com.callelia.cycliqplus2.registration;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.application.MainApplication;
import com.callelia.cycliqplus2.bases.BaseActivity;
import com.callelia.cycliqplus2.blur.BlurViewListener;
import com.callelia.cycliqplus2.blur.GeneralView;
import com.callelia.cycliqplus2.blur.ScanView;
import com.callelia.cycliqplus2.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.Utility;
import com.callelia.cycliqplus2.utils.Values;
import com.callelia.cycliqsdk.bluetooth.BluetoothMain;
import com.callelia.cycliqsdk.models.BluetoothDeviceModel;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;
import com.callelia.cycliqsdk.utilities.CommandListener;
import com.callelia.cycliqsdk.utilities.CommandType;
import com.google.gson.Gson;

import jp.wasabeef.blurry.Blurry;

public class DeviceRegistrationActivity extends BaseActivity implements CommandListener {
    private ImageView imageView;
    private TextView deviceTextView;
    private ImageView mBlurBgImg;
    private ScanView scanView;
    private GeneralView cantFindBlurView;
    /**
     * Defaults to 1 and is overwritten in initialize; it drives the title, image, overlay messages
     * and the manual-registration path.
     */
    private int deviceId = 1;
    /**
     * Stays null when no device model could be loaded; onManualClicked then opens the link without
     * asking the device.
     */
    private BluetoothDeviceType deviceType;
    /**
     * Stays null when no device model was loaded; getSerialNumber then opens the link directly.
     */
    private BluetoothMain bluetoothMain;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_register);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SharedPrefUtility prefs = new SharedPrefUtility(this);
        BluetoothDeviceModel deviceModel = null;
        // The in-memory model is preferred. Otherwise the saved JSON is parsed, and if neither
        // gives a model, deviceType and bluetoothMain stay unset.
        if(MainApplication.bluetoothDeviceModel != null) {
            deviceModel = MainApplication.bluetoothDeviceModel;
        } else {
            String deviceJson = prefs.getBluetoothDeviceModel();
            deviceModel = new Gson().fromJson(deviceJson, BluetoothDeviceModel.class);
        }
        if(deviceModel != null) {
            deviceType = deviceModel.getBluetoothDeviceType();
            bluetoothMain = BluetoothMain.getInstance(MainApplication.getAppContext(), deviceType);
        }
        initialize();
    }

    private void initialize() {
        // Read before updateViews, because updateViews switches on deviceId.
        if(getIntent().getExtras() != null) {
            deviceId = getIntent().getExtras().getInt("deviceId");
        }
        imageView = findViewById(R.id.register_image);
        deviceTextView = findViewById(R.id.register_device);
        mBlurBgImg = findViewById(R.id.device_register_blur_img);
        // The placeholder is hidden until showBlur makes the view visible and the blurred capture
        // replaces it.
        mBlurBgImg.setImageDrawable(getResources().getDrawable(R.drawable.blur_tutorial_temp));
        mBlurBgImg.setVisibility(View.GONE);
        cantFindBlurView = findViewById(R.id.cantFind_blurView);
        cantFindBlurView.setListener(cantFindBlurViewListener);
        scanView = findViewById(R.id.scan_blurView);
        updateViews();
    }

    /**
     * Ids outside 1 to 5 keep the generic title. Id 1 leaves scanMessage empty. The scan view gets
     * its message and listener here, and onScanBarcodeClicked sets them again each time it opens.
     */
    private void updateViews() {
        String title = getString(R.string.device_registration);
        String scanMessage = "";
        switch (deviceId) {
            case 1:
                title = getString(R.string.fly6_registration);
                imageView.setImageResource(R.drawable.fly6_front);
                deviceTextView.setText(getString(R.string.fly6));
                break;
            case 2:
                title = getString(R.string.fly6v_registration);
                imageView.setImageResource(R.drawable.fly6_side);
                deviceTextView.setText(getString(R.string.fly6v));
                scanMessage = getString(R.string.where_to_find_fly6v);
                break;
            case 3:
                title = getString(R.string.fly12_registration);
                imageView.setImageResource(R.drawable.fly12);
                deviceTextView.setText(getString(R.string.fly12));
                scanMessage = getString(R.string.where_to_find_fly12);
                break;
            case 4:
                title = getString(R.string.fly6ce_registration);
                imageView.setImageResource(R.drawable.fly6ce);
                deviceTextView.setText(getString(R.string.fly6ce));
                scanMessage = getString(R.string.where_to_find_fly6ce);
                break;
            case 5:
                title = getString(R.string.fly12ce_registration);
                imageView.setImageResource(R.drawable.fly12ce);
                deviceTextView.setText(getString(R.string.fly12ce));
                scanMessage = getString(R.string.where_to_find_fly6ce);
                break;
        }
        scanView.setDisplay(scanMessage, scanBlurViewListener);
        initToolbar(false, title, R.drawable.ico_back);
    }

    /**
     * For ids other than 2 to 5 the overlay's text is left as it was, but the overlay is still
     * shown.
     */
    public void onCantFindClicked(View view) {
        switch (deviceId) {
            case 2:
                cantFindBlurView.setDisplay(getString(R.string.fly6v_popup_msg));
                break;
            case 3:
                cantFindBlurView.setDisplay(getString(R.string.fly12_popup_msg));
                break;
            case 4:
                cantFindBlurView.setDisplay(getString(R.string.fly6ce_popup_msg));
                break;
            case 5:
                cantFindBlurView.setDisplay(getString(R.string.fly12ce_popup_msg));
                break;
        }
        showBlur();
        cantFindBlurView.setVisibility(View.VISIBLE);
    }

    public void onScanBarcodeClicked(View view) {
        String scanMessage = "";
        switch (deviceId) {
            case 2:
                scanMessage = getString(R.string.where_to_find_fly6v);
                break;
            case 3:
                scanMessage = getString(R.string.where_to_find_fly12);
                break;
            case 4:
                scanMessage = getString(R.string.where_to_find_fly6ce);
                break;
            case 5:
                scanMessage = getString(R.string.where_to_find_fly12ce);
                break;
        }
        showBlur();
        scanView.setDisplay(scanMessage, scanBlurViewListener);
        scanView.setVisibility(View.VISIBLE);
    }

    /**
     * Id 2 always opens the link directly. For ids 3, 4 and 5 the serial number is read only when
     * deviceType is the BluetoothDeviceType constant checked for that id; for example, id 3 with a
     * different connected type opens the link without a serial. With no device model, the link
     * opens directly.
     */
    public void onManualClicked(View view) {
        if(deviceId == 2) {
            Utility.openLink(this, Values.getDeviceRegistrationLink(deviceId));
            return;
        }
        if(deviceType != null) {
            if(deviceType == BluetoothDeviceType.Fly12) {
                if(deviceId == 3) {
                    getSerialNumber();
                } else {
                    Utility.openLink(this, Values.getDeviceRegistrationLink(deviceId));
                }
            } else if(deviceType == BluetoothDeviceType.Fly6CE) {
                if(deviceId == 4) {
                    getSerialNumber();
                } else {
                    Utility.openLink(this, Values.getDeviceRegistrationLink(deviceId));
                }
            } else if(deviceType == BluetoothDeviceType.Fly12CE) {
                if(deviceId == 5) {
                    getSerialNumber();
                } else {
                    Utility.openLink(this, Values.getDeviceRegistrationLink(deviceId));
                }
            }
        } else {
            Utility.openLink(this, Values.getDeviceRegistrationLink(deviceId));
        }
    }

    /**
     * Close only hides the overlay. The button also starts BarcodeActivity, passing deviceId so
     * the scanner applies the same device's validation rule.
     */
    private BlurViewListener scanBlurViewListener = new BlurViewListener() {
        @Override
        public void onCloseIconClick() {
            mBlurBgImg.setVisibility(View.GONE);
            scanView.setVisibility(View.GONE);
        }

        @Override
        public void onButtonClick() {
            mBlurBgImg.setVisibility(View.GONE);
            scanView.setVisibility(View.GONE);
            Intent intent = new Intent(DeviceRegistrationActivity.this, BarcodeActivity.class);
            intent.putExtra("deviceId", deviceId);
            startActivity(intent);
            overridePendingTransition(R.anim.right_slide, R.anim.left_slide);
        }
    };

    /**
     * Both actions only dismiss the help overlay and its blurred background.
     */
    private BlurViewListener cantFindBlurViewListener = new BlurViewListener() {
        @Override
        public void onCloseIconClick() {
            mBlurBgImg.setVisibility(View.GONE);
            cantFindBlurView.setVisibility(View.GONE);
        }

        @Override
        public void onButtonClick() {
            mBlurBgImg.setVisibility(View.GONE);
            cantFindBlurView.setVisibility(View.GONE);
        }
    };

    /**
     * The image is made visible first and then filled asynchronously with the whole page blurred
     * at radius 25, sampled down by 5, so the placeholder shows until the blur arrives.
     */
    private void showBlur() {
        mBlurBgImg.setVisibility(View.VISIBLE);
        Blurry.with(this).radius(25)
                .sampling(5)
                .async()
                .capture(findViewById(R.id.device_register_layout))
                .into(mBlurBgImg);
    }

    /**
     * The progress dialog is shown before the connection check. If the device is disconnected, the
     * dialog is dismissed at once and the link opens without a serial. When connected, the answer
     * comes back through the CommandListener methods below.
     */
    private void getSerialNumber() {
        if(bluetoothMain != null) {
            DialogUtils.showProgressDialog(this, getString(R.string.retrieving_sn), false);
            if(bluetoothMain.isBluetoothConnected()) {
                bluetoothMain.getSerialNumber(this);
            } else {
                DialogUtils.dismissProgressDialog();
                Utility.openLink(this, Values.getDeviceRegistrationLink(deviceId));
            }
        } else {
            Utility.openLink(this, Values.getDeviceRegistrationLink(deviceId));
        }
    }

    @Override
    public void onCommandResult(CommandType commandType, String response) {
        // The response text is passed through as the serial number.
        onCallBack(response);
    }

    @Override
    public void onCommandError(CommandType deviceCommand) {
        // An error still opens registration, with an empty serial.
        onCallBack("");
    }

    @Override
    public void onCommandNoResponse(CommandType deviceCommand) {
        // No response is handled like an error: an empty serial and the same link.
        onCallBack("");
    }

    /**
     * The single exit for every Bluetooth outcome: it closes the progress dialog and opens the
     * link with false as its first argument, while BarcodeActivity passes true.
     */
    private void onCallBack(String sn) {
        DialogUtils.dismissProgressDialog();
        Utility.openLink(this, Values.getDeviceRegistrationLink(false, deviceId, sn));
    }
}
