/*
 * Shows a tooltip card: setDisplay makes the view visible and fills a gray caption, image, title,
 * message and button text from a TooltipModel, and either the close icon or the button hides it
 * again. Both clicks go through the single onClick, which does not tell them apart, and then tell
 * the listener given to setDisplay.
 */
package com.callelia.cycliqplus2.blur;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.models.TooltipModel;

public class TooltipView extends RelativeLayout implements View.OnClickListener {
    private Context mContext;
    private ImageView mImageView;
    private TextView mGrayTextView, mTitleTextView, mMessageTextView, mButton;

    private TooltipViewListener mTooltipViewListener;

    public TooltipView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public TooltipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public TooltipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.blur_tooltip, this, true);

        ImageView mCloseIcon = findViewById(R.id.blurView_close);
        mGrayTextView = findViewById(R.id.blurView_grayText);
        mImageView = findViewById(R.id.blurView_image);
        mTitleTextView = findViewById(R.id.blurView_title);
        mMessageTextView = findViewById(R.id.blurView_message);
        mButton = findViewById(R.id.blurView_button);

        mCloseIcon.setOnClickListener(this);
        mButton.setOnClickListener(this);
    }

    /**
     * Stores the listener before showing the view, so setDisplay has to come before any tap for
     * the click to reach a listener.
     */
    public void setDisplay(TooltipModel data, TooltipViewListener tooltipViewListener) {
        mTooltipViewListener = tooltipViewListener;
        setVisibility(VISIBLE);
        mGrayTextView.setText(data.grayTitle);
        mImageView.setImageResource(data.imageResource);
        mTitleTextView.setText(data.title);
        mMessageTextView.setText(data.message);
        mButton.setText(data.buttonText);
    }

    @Override
    public void onClick(View view) {
        // Hides first, then notifies, so the listener sees the view already gone.
        setVisibility(GONE);
        mTooltipViewListener.onCloseClick();
    }

    /**
     * Implemented by the host to learn when the tooltip was dismissed by either control.
     */
    public interface TooltipViewListener {
        void onCloseClick();
    }
}
