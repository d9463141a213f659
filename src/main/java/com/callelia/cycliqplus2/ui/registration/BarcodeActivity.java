/*
 * Scans a barcode with the camera and, once the user confirms a code that passes a check for each
 * device, opens a registration link built from deviceId and that code. The camera is started in
 * onResume when permission is already granted, or from the permission result, and stopped in
 * onPause. handleResult fills the code field and enables Continue and Rescan; Rescan clears them
 * and resumes the preview for another code. Every resume clears the previous code and disables
 * Continue.
 */
package com.callelia.cycliqplus2.ui.registration;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.callelia.barcodescanner.ZXingScannerView;
import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.ui.bases.BaseActivity;
import com.callelia.cycliqplus2.utils.PermissionUtils;
import com.callelia.cycliqplus2.utils.Utility;
import com.callelia.cycliqplus2.utils.Values;
import com.google.zxing.Result;

public class BarcodeActivity extends BaseActivity implements ZXingScannerView.ResultHandler{

    /**
     * Defaults to 1 when the intent has no extras; if extras exist without the key, getInt returns
     * 0, which codeValid rejects. It is also passed into the registration link.
     */
    private int deviceId = 1;
    private ZXingScannerView zXingScannerView;
    private TextView continueTextView, rescanTextView, scannedCodeTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_barcode);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if(getIntent().getExtras()!=null)
            deviceId = getIntent().getExtras().getInt("deviceId");

        initialize();
    }

    private void initialize() {

        initToolbar(false, getString(R.string.register_scan), R.drawable.ico_back);

        ViewGroup contentFrame = findViewById(R.id.content_frame);
        zXingScannerView = new ZXingScannerView(this);
        contentFrame.addView(zXingScannerView);

        scannedCodeTextView = findViewById(R.id.barcode_code);
        continueTextView = findViewById(R.id.barcode_continue);
        rescanTextView = findViewById(R.id.barcode_rescan);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The camera starts here only when permission is already granted; otherwise
        // onRequestPermissionsResult can start it once permission is given.
        if (PermissionUtils.cameraGranted(this))
            startCamera();

        // Resets the screen to a no-code state on each resume, so Continue stays disabled until
        // handleResult delivers a code.
        rescanTextView.setVisibility(View.INVISIBLE);
        continueTextView.setEnabled(false);
        scannedCodeTextView.setText("");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera each time the activity leaves the foreground; onResume starts it
        // again if permission is held.
        zXingScannerView.stopCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PermissionUtils.PERMISSION_CAMERA) {
            // An empty grantResults array counts as a denial; a denial shows a toast and leaves
            // the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                startCamera();
            else{
                Toast.makeText(this, getString(R.string.permission_must_allow), Toast.LENGTH_LONG).show();
                onBackPressed();
            }
        }
    }

    public void onScannerClicked(View view) {

        switch (view.getId()) {
            case R.id.barcode_continue:
                // Continue needs non-empty code text and then codeValid; for example, deviceId 2
                // with a scanned "f6v123" passes because the check upper-cases the text, and the
                // link is built from true, 2 and the unchanged "f6v123".
                if(scannedCodeTextView.getText().length()>0){
                    if(codeValid()) {
                        String link = Values.getDeviceRegistrationLink(true, deviceId, scannedCodeTextView.getText().toString());
                        Utility.openLink(this, link);
                    }else {
                        Toast.makeText(this, getString(R.string.invalid_sn), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(this, getString(R.string.no_barcode), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.barcode_rescan:
                // Clears the shown code and disables Continue before resuming the preview, so an
                // earlier code cannot be submitted while scanning again.
                continueTextView.setEnabled(false);
                rescanTextView.setVisibility(View.INVISIBLE);
                scannedCodeTextView.setText("");
                zXingScannerView.resumeCameraPreview(this);
                break;
        }
    }

    private void startCamera() {
        // The handler is set before the camera starts, so each decoded result reaches
        // handleResult.
        zXingScannerView.setResultHandler(this);
        zXingScannerView.startCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        // Shows the decoded text and enables Continue and Rescan; codeValid checks this text only
        // when Continue is pressed.
        continueTextView.setEnabled(true);
        rescanTextView.setVisibility(View.VISIBLE);
        scannedCodeTextView.setText(rawResult.getText());
    }

    /**
     * Only deviceId 2 checks a case-insensitive "F6V" prefix; 3 to 6 accept any code; 1 and all
     * others are rejected.
     */
    private boolean codeValid() {
        switch (deviceId) {
            case 2:
                return scannedCodeTextView.getText().toString().toUpperCase().startsWith("F6V");

            case 3:
            case 4:
            case 5:
            case 6:
                return true;
        }
        return false;
    }
}
