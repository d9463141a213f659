/*
 * A custom layout that inflates the Strava overlay, keeps references to its container and heading
 * views, and sets the container's background to one of two dashboard drawables according to the
 * stored measurement preference. init runs from every constructor, so hideMetricView and
 * updateStravaView rely on the references it stores.
 */
package com.callelia.cycliqplus2.ui.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.model.AvatarData;
import com.callelia.cycliqplus2.data.preferences.OverlaySharedPrefUtility;
import com.callelia.cycliqplus2.ui.application.MainApplication;
import com.callelia.cycliqplus2.utils.StringUtils;

public class StravaOverlayNew extends LinearLayout {
    private Context mContext;

    private RelativeLayout stravaLayout;
    private TextView leftHeadingTextView, rightHeadingTextView;

    public StravaOverlayNew(@NonNull Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public StravaOverlayNew(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public StravaOverlayNew(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    /**
     * Exceptions from inflation or from the view lookups are printed and swallowed, which leaves
     * the fields as they were.
     */
    public void init() {
        try {
            LayoutInflater.from(mContext).inflate(R.layout.strava_overlay_layout, this, true);
            stravaLayout = findViewById(R.id.stravaLayout);
            TextView left = findViewById(R.id.left);
            TextView center = findViewById(R.id.center);
            TextView right = findViewById(R.id.right);
            rightHeadingTextView = findViewById(R.id.rightHeading);
            leftHeadingTextView = findViewById(R.id.leftHeading);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideMetricView() {
        stravaLayout.setVisibility(GONE);
    }

    /**
     * Does nothing for a null avatarData; otherwise it shows the container and hides both
     * headings.
     */
    public void updateStravaView(AvatarData avatarData) {
        if (avatarData == null) {
            return;
        }

        // Imperial is chosen only when the stored preference matches "imperial"; any other value
        // uses the default dashboard drawable.
        boolean isImperial = StringUtils.isSame(OverlaySharedPrefUtility.getInstance(MainApplication.getInstance().getApplicationContext()).getStravaMeasurement(), "imperial");

        // Passing null as the theme loads the drawable without resolving theme attributes.
        Drawable myDrawable = ResourcesCompat.getDrawable(getResources(),
                isImperial ? R.drawable.dashboard_0_mph : R.drawable.dashboard_0, null);


        stravaLayout.setBackground(myDrawable);
        stravaLayout.setVisibility(VISIBLE);
        leftHeadingTextView.setVisibility(GONE);
        rightHeadingTextView.setVisibility(GONE);
    }
}
