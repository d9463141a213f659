/*
 * Scans a barcode with an in-code camera view and, once the user confirms, opens a registration
 * link built from the scanned text and deviceId. onCreate reads deviceId and builds the views.
 * onResume starts the camera only when the camera permission is already granted, and resets the
 * result UI. handleResult shows the code and enables continue and rescan. onScannerClicked either
 * validates the code with codeValid and opens the link, or clears the result and resumes the
 * preview for another scan.
 */
package com.callelia.cycliqplus2.registration;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.callelia.barcodescanner.ZXingScannerView;
import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.bases.BaseActivity;
import com.callelia.cycliqplus2.utils.PermissionUtils;
import com.callelia.cycliqplus2.utils.Utility;
import com.callelia.cycliqplus2.utils.Values;
import com.google.zxing.Result;

public class BarcodeActivity extends BaseActivity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView zXingScannerView;
    private TextView scannedCodeTextView;
    private TextView continueTextView;
    private TextView rescanTextView;
    /**
     * Kept at 1 when the intent has no extras; it picks the validation rule in codeValid and goes
     * into the registration link.
     */
    private int deviceId = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_barcode);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if(getIntent().getExtras() != null) {
            // If extras exist but lack "deviceId", Bundle.getInt gives 0, which codeValid rejects
            // through its default branch.
            deviceId = getIntent().getExtras().getInt("deviceId");
        }
        initialize();
    }

    private void initialize() {
        // Init Toolbar with home-back button
        initToolbar(false, getString(R.string.register_scan), R.drawable.ico_back);

        // Programmatically initialize the scanner view
        ViewGroup contentFrame = findViewById(R.id.content_frame);
        // The scanner view is created here and then added to content_frame, so the layout only
        // supplies the container.
        zXingScannerView = new ZXingScannerView(this);

        // Add scanner view to layout
        contentFrame.addView(zXingScannerView);

        // Register found views
        scannedCodeTextView = findViewById(R.id.barcode_code);
        continueTextView = findViewById(R.id.barcode_continue);
        rescanTextView = findViewById(R.id.barcode_rescan);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Check for permissions then start camera
        if(PermissionUtils.cameraGranted(this)) {
            startCamera();
        }

        // Reset find frame layout
        rescanTextView.setVisibility(View.INVISIBLE);
        continueTextView.setEnabled(false);
        scannedCodeTextView.setText("");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the start in onResume, so the camera runs only while this activity is in the
        // foreground.
        zXingScannerView.stopCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 9996:
                // Only the first result is checked; an empty array counts as a denial, which shows
                // a toast and leaves the screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCamera();
                } else {
                    Toast.makeText(this, getString(R.string.permission_must_allow), Toast.LENGTH_LONG).show();
                    onBackPressed();
                }
                break;
        }
    }

    public void onScannerClicked(View view) {
        switch (view.getId()) {
            case R.id.barcode_continue:
                // Empty text means nothing has been scanned yet. Otherwise codeValid decides, and
                // the link is built with true as its first argument.
                if(scannedCodeTextView.getText().length() > 0) {
                    if(codeValid()) {
                        Utility.openLink(this, Values.getDeviceRegistrationLink(true, deviceId, scannedCodeTextView.getText().toString()));
                    } else {
                        Toast.makeText(this, getString(R.string.invalid_sn), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.no_barcode), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.barcode_rescan:
                // Restores the same state onResume sets, then resumes the preview so handleResult
                // can deliver a new code.
                continueTextView.setEnabled(false);
                rescanTextView.setVisibility(View.INVISIBLE);
                scannedCodeTextView.setText("");
                zXingScannerView.resumeCameraPreview(this);
                break;
        }
    }

    private void startCamera() {
        // The handler is set before the camera starts, so results reach this activity.
        zXingScannerView.setResultHandler(this);
        zXingScannerView.startCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        // Show scanned code and allow continue or rescan
        continueTextView.setEnabled(true);
        rescanTextView.setVisibility(View.VISIBLE);
        scannedCodeTextView.setText(rawResult.getText());
    }

    /**
     * Accepts any text for ids 3 to 5. Id 2 needs the upper-cased text to start with the literal
     * prefix, so "f6v123" passes and "ABC" fails. Id 1, 0 and any other value are rejected.
     */
    private boolean codeValid() {
        boolean isValid;
        switch (deviceId) {
            case 2:
                isValid = scannedCodeTextView.getText().toString().toUpperCase().startsWith("F6V");
                break;
            case 3:
            case 4:
            case 5:
                isValid = true;
                break;
            default:
                isValid = false;
                break;
        }
        return isValid;
    }
}
