/*
 * Shows a list of devices for picking an FAQ, built by DeviceAdapter in its Faq mode from
 * Utility.getDeviceList(true). When a device is chosen, navigateToFaqDetails does one of two
 * things: it covers the screen with a blurred snapshot and a not-available message, or it opens
 * FaqDetailsActivity with the device's id, name and image. The blurred image view and the
 * GeneralView message are shown and hidden together, and both listener callbacks hide them again.
 */
package com.callelia.cycliqplus2.faq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.adapters.DeviceAdapter;
import com.callelia.cycliqplus2.bases.BaseActivity;
import com.callelia.cycliqplus2.blur.BlurViewListener;
import com.callelia.cycliqplus2.blur.GeneralView;
import com.callelia.cycliqplus2.models.CalleliaDeviceModel;
import com.callelia.cycliqplus2.utils.Utility;

import java.util.List;

import jp.wasabeef.blurry.Blurry;

public class FaqActivity extends BaseActivity implements BlurViewListener {

    private ImageView mBlurBgImg;
    private GeneralView blurView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initialize();
    }

    private void initialize() {
        initToolbar(false, getString(R.string.faq), R.drawable.ico_back);

        // The blur image starts with a placeholder drawable and stays hidden until a device
        // without FAQ content is picked. Blurry later replaces its content with the real snapshot.
        mBlurBgImg = (ImageView) findViewById(R.id.faq_blur_img);
        mBlurBgImg.setImageDrawable(getResources().getDrawable(R.drawable.blur_tutorial_temp));
        mBlurBgImg.setVisibility(View.GONE);

        // Registering this activity as the listener lets the overlay's close icon and button
        // dismiss it through onCloseIconClick and onButtonClick.
        blurView = (GeneralView) findViewById(R.id.faq_blurView);
        blurView.setListener(this);
        blurView.setVisibility(View.GONE);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.tutorial_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        List<CalleliaDeviceModel> deviceList = Utility.getDeviceList(true);
        DeviceAdapter adapter = new DeviceAdapter(this, deviceList, DeviceAdapter.ScreenType.Faq);
        recyclerView.setAdapter(adapter);
    }

    /**
     * A null model does nothing. The blur capture is posted for every non-null model, including
     * the ones that go on to FaqDetailsActivity, and it runs about 100 ms later on the Handler of
     * the calling thread.
     */
    public void navigateToFaqDetails(CalleliaDeviceModel model) {
        if (model != null) {
            final Activity activity = this;
            // Blurry captures the faq_layout view, downsamples it by 5, blurs it with radius 25
            // off the main thread and puts the result into mBlurBgImg. The delay means the capture
            // happens after this method has already made the overlay visible.
            new Handler().postDelayed(() -> Blurry.with(activity).radius(25).sampling(5).async().capture(findViewById(R.id.faq_layout)).into(mBlurBgImg), 100);

            switch (model.getId()) {
                case 1: //Fly6 FAQ
                    blurView.setDisplay(getString(R.string.not_available), getString(R.string.faq_na_fly6));
                    mBlurBgImg.setVisibility(View.VISIBLE);
                    blurView.setVisibility(View.VISIBLE);
                    break;
                case 2: //Fly6V FAQ
                    blurView.setDisplay(getString(R.string.not_available), getString(R.string.faq_na_fly6v));
                    mBlurBgImg.setVisibility(View.VISIBLE);
                    blurView.setVisibility(View.VISIBLE);
                    break;
                default:
                    // FaqDetailsActivity reads these extras back under the same keys, and there
                    // deviceImage is used as a drawable resource id.
                    Intent intent = new Intent(this, FaqDetailsActivity.class);
                    intent.putExtra("deviceId", model.getId());
                    intent.putExtra("deviceName", model.getName());
                    intent.putExtra("deviceImage", model.getImage());
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_slide, R.anim.left_slide);
                    break;
            }
        }
    }

    /**
     * Both callbacks hide the blur image and the message together, so the overlay closes the same
     * way whichever control is tapped.
     */
    @Override
    public void onCloseIconClick() {
        mBlurBgImg.setVisibility(View.GONE);
        blurView.setVisibility(View.GONE);
    }

    @Override
    public void onButtonClick() {
        mBlurBgImg.setVisibility(View.GONE);
        blurView.setVisibility(View.GONE);
    }
}
