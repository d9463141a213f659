/*
 * Lists the devices from Utility.getDeviceList(true) in a RecyclerView through
 * DeviceSelectionAdapter, which calls navigateToRegister when a row's register view is clicked. Id
 * 1 shows a blurred overlay whose button opens the registration link for id 1. Every other id
 * starts DeviceRegistrationActivity with its deviceId. onAlternateClicked opens the link produced
 * by the argument-less getDeviceRegistrationLink.
 */
package com.callelia.cycliqplus2.registration;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.bases.BaseActivity;
import com.callelia.cycliqplus2.blur.BlurViewListener;
import com.callelia.cycliqplus2.blur.GeneralView;
import com.callelia.cycliqplus2.models.CalleliaDeviceModel;
import com.callelia.cycliqplus2.utils.Utility;
import com.callelia.cycliqplus2.utils.Values;

import java.util.List;

import jp.wasabeef.blurry.Blurry;

public class DeviceSelectionActivity extends BaseActivity {
    private ImageView mBlurBgImg;
    private GeneralView blurView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_select);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initialize();
    }

    private void initialize() {
        // Init Toolbar with home-back button
        initToolbar(false, getString(R.string.device_registration), R.drawable.ico_back);

        mBlurBgImg = findViewById(R.id.device_select_blur_img);
        mBlurBgImg.setImageDrawable(getResources().getDrawable(R.drawable.blur_tutorial_temp));
        // The overlay and its blurred background start hidden. The text is set once, since only id
        // 1 ever shows this overlay.
        mBlurBgImg.setVisibility(View.GONE);

        blurView = findViewById(R.id.device_select_blurView);
        blurView.setVisibility(View.GONE);
        blurView.setListener(blurViewListener);
        blurView.setDisplay(getString(R.string.fly6_popup_msg));

        RecyclerView recyclerView = findViewById(R.id.device_select_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The row list is built once from getDeviceList and never changed here.
        recyclerView.setHasFixedSize(true);
        List<CalleliaDeviceModel> devices = Utility.getDeviceList(true);
        DeviceSelectionAdapter adapter = new DeviceSelectionAdapter(this, devices);
        recyclerView.setAdapter(adapter);
    }

    public void navigateToRegister(CalleliaDeviceModel model) {
        // Example: a model with id 1 blurs the page and shows the overlay in place; id 3 opens
        // DeviceRegistrationActivity with deviceId 3.
        if(model.getId() == 1) {
            // Blur background
            Blurry.with(this).radius(25)
                    .sampling(5)
                    .async()
                    .capture(findViewById(R.id.device_select_layout))
                    .into(mBlurBgImg);
            // The blur runs asynchronously, so the placeholder image may show briefly before the
            // blurred capture replaces it.
            mBlurBgImg.setVisibility(View.VISIBLE);

            // Show dialog
            blurView.setVisibility(View.VISIBLE);
        } else {
            Intent intent = new Intent(DeviceSelectionActivity.this, DeviceRegistrationActivity.class);
            // DeviceRegistrationActivity.initialize reads this "deviceId" extra.
            intent.putExtra("deviceId", model.getId());
            startActivity(intent);
            overridePendingTransition(R.anim.right_slide, R.anim.left_slide);
        }
    }

    public void onAlternateClicked(View view) {
        Utility.openLink(this, Values.getDeviceRegistrationLink());
    }

    private BlurViewListener blurViewListener = new BlurViewListener() {
        @Override
        public void onCloseIconClick() {
            mBlurBgImg.setVisibility(View.GONE);
            blurView.setVisibility(View.GONE);
        }

        @Override
        public void onButtonClick() {
            mBlurBgImg.setVisibility(View.GONE);
            blurView.setVisibility(View.GONE);
            // The id-1 link is hard-coded because this overlay is only shown for the model with id
            // 1.
            Utility.openLink(DeviceSelectionActivity.this, Values.getDeviceRegistrationLink(1));
        }
    };
}
