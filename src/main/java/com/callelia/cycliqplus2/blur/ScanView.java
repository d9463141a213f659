/*
 * Inflates a scan prompt layout into this RelativeLayout; setDisplay fills in its title and wires
 * the close icon and button to a BlurViewListener in one call.
 */
package com.callelia.cycliqplus2.blur;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callelia.cycliqplus2.R;

public class ScanView extends RelativeLayout {
    private Context mContext;
    private ImageView mCloseIcon;
    private TextView mTitle, mButtonText;

    public ScanView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.blur_scan, this, true);
        mCloseIcon = findViewById(R.id.blurScan_close);
        mTitle = findViewById(R.id.blurScan_title);
        mButtonText = findViewById(R.id.blurScan_button);
    }

    /**
     * Each call replaces both click handlers, so only the latest listener gets taps; the listener
     * is captured by the lambdas rather than stored.
     */
    public void setDisplay(String title, final BlurViewListener listener) {
        mTitle.setText(title);
        mCloseIcon.setOnClickListener(view -> listener.onCloseIconClick());
        mButtonText.setOnClickListener(view -> listener.onButtonClick());
    }
}
