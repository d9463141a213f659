/*
 * Overlay view that inflates a scan layout into itself. setDisplay sets its title, may swap its
 * image, and routes the close and main buttons to a BlurViewListener. init runs from both
 * constructors, so the binding is ready before setDisplay.
 */
package com.callelia.cycliqplus2.ui.blur;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.databinding.BlurScanBinding;

public class ScanView extends RelativeLayout {
    private Context mContext;
    private BlurScanBinding mBinding;

    public ScanView(@NonNull Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ScanView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mBinding = BlurScanBinding.inflate(inflater, this, true);
    }

    public void setDisplay(String title, BlurViewListener listener, int bottomNavIndex) {
        mBinding.blurScanTitle.setText(title);
        // Only index 6 swaps in the barcode_gen3 drawable. Other indexes keep the image already
        // shown, and nothing resets it, so a later call with another index still shows
        // barcode_gen3.
        if (bottomNavIndex == 6)
            mBinding.blurScanImage.setImageDrawable(
                    ResourcesCompat.getDrawable(getResources(), R.drawable.barcode_gen3, null));

        // Each call replaces the earlier click listeners with ones bound to this listener.
        mBinding.blurScanClose.setOnClickListener(view -> listener.onCloseIconClick());
        mBinding.blurScanButton.setOnClickListener(view -> listener.onButtonClick());
    }

}
