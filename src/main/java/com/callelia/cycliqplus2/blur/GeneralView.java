/*
 * Inflates a dialog layout into this RelativeLayout and offers setters for its title, message and
 * button text, plus one method that sends close-icon and button taps to a BlurViewListener. Child
 * views are looked up once in init, so every setter relies on the layout holding those ids.
 */
package com.callelia.cycliqplus2.blur;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callelia.cycliqplus2.R;

public class GeneralView extends RelativeLayout {
    private Context mContext;
    private ImageView mCloseIcon;
    private TextView mTitle, mMessage, mButtonText;

    public GeneralView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public GeneralView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * The layout is attached to this view itself, which is why findViewById on this works right
     * after.
     */
    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.blur_general_dialog, this, true);
        mCloseIcon = findViewById(R.id.general_close);
        mTitle = findViewById(R.id.general_title);
        mMessage = findViewById(R.id.general_message);
        mButtonText = findViewById(R.id.general_button);
    }

    /**
     * Each call replaces both click handlers; the listener is captured by the lambdas, not kept in
     * a field.
     */
    public void setListener(final BlurViewListener listener) {
        mCloseIcon.setOnClickListener(view -> listener.onCloseIconClick());
        mButtonText.setOnClickListener(view -> listener.onButtonClick());
    }

    public void setDisplay(String message) {
        // Hides the title so only the message shows.
        mTitle.setVisibility(GONE);
        mMessage.setText(message);
    }

    public void setDisplay(String title, String message) {
        mTitle.setText(title);
        mMessage.setText(message);
    }

    public void setDisplay(String title, String message, String button) {
        mTitle.setText(title);
        mMessage.setText(message);
        mButtonText.setText(button);
    }
}
