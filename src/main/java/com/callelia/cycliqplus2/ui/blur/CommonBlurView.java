/*
 * Overlay view that inflates a general dialog layout into itself. Its setDisplay overloads fill
 * the title, message and button text, and setListener routes the close icon and button clicks to a
 * BlurViewListener. Both constructors run init, so the binding exists before any setter is called.
 */
package com.callelia.cycliqplus2.ui.blur;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callelia.cycliqplus2.databinding.BlurGeneralDialogBinding;

public class CommonBlurView extends RelativeLayout {
    private Context mContext;
    private BlurGeneralDialogBinding mBinding;

    public CommonBlurView(@NonNull Context context) {
        super(context);
        mContext = context;
        init();
    }

    public CommonBlurView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Passing this view with true attaches the inflated layout as its child, so no addView
        // call is needed.
        mBinding = BlurGeneralDialogBinding.inflate(inflater, this, true);
    }

    public void setListener(BlurViewListener listener) {
        // Each call replaces the earlier click listeners. The listener is captured, so a null
        // listener only fails with a NullPointerException when a click happens.
        mBinding.generalClose.setOnClickListener(view -> listener.onCloseIconClick());
        mBinding.generalButton.setOnClickListener(view -> listener.onButtonClick());
    }

    /**
     * Only this overload hides the title, using GONE. No method here makes it visible again, so
     * title text set later by another overload stays hidden.
     */
    public void setDisplay(String message) {
        mBinding.generalTitle.setVisibility(GONE);
        mBinding.generalMessage.setText(message);
    }

    public void setDisplay(String title, String message) {
        mBinding.generalTitle.setText(title);
        mBinding.generalMessage.setText(message);
    }

    public void setDisplay(String title, String message, String button) {
        mBinding.generalTitle.setText(title);
        mBinding.generalMessage.setText(message);
        mBinding.generalButton.setText(button);
    }
}
