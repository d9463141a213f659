/*
 * Shows the devices that can be registered, built from Utility.getDeviceList, in a list whose
 * adapter calls navigateToRegister when a row's register text is tapped. A model with id 1 shows a
 * blurred overlay instead of starting registration. The overlay's listener hides it again and,
 * from its button, opens a registration link. Any other id starts DeviceRegistrationActivity with
 * the id passed as the "deviceId" extra. The screen stays on while this activity is in front.
 */
package com.callelia.cycliqplus2.ui.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.model.CalleliaDeviceModel;
import com.callelia.cycliqplus2.databinding.ActivityDeviceSelectBinding;
import com.callelia.cycliqplus2.ui.bases.BaseActivity;
import com.callelia.cycliqplus2.ui.blur.BlurViewListener;
import com.callelia.cycliqplus2.utils.Utility;
import com.callelia.cycliqplus2.utils.Values;

import java.util.List;

public class DeviceSelectionActivity extends BaseActivity {

    private ActivityDeviceSelectBinding mBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // The binding must exist before initialize runs, because every view below is reached through
      // mBinding.
      mBinding = DataBindingUtil.setContentView(this, R.layout.activity_device_select);

      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

      initialize();
    }

    private void initialize() {
      initToolbar(false, getString(R.string.register_device), R.drawable.ico_back);

      // The overlay is prepared here but hidden, and its listener is attached now. Later,
      // navigateToRegister and the listener only need to switch the visibility of the image and
      // the view together.
      mBinding.deviceSelectBlurImg.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.blur_tutorial_temp, null));
      mBinding.deviceSelectBlurImg.setVisibility(View.GONE);
      mBinding.deviceSelectBlurView.setVisibility(View.GONE);
      mBinding.deviceSelectBlurView.setListener(blurViewListener);
      mBinding.deviceSelectBlurView.setDisplay(getString(R.string.fly6_popup_msg));

      LinearLayoutManager layoutManager = new LinearLayoutManager(this);
      mBinding.deviceSelectRecyclerView.setLayoutManager(layoutManager);
      // The device list is set once below and never changed in this class, so the RecyclerView can
      // skip re-measuring itself when items are bound.
      mBinding.deviceSelectRecyclerView.setHasFixedSize(true);

      List<CalleliaDeviceModel> deviceList = Utility.getDeviceList(this,true);

      DeviceSelectionAdapter mAdapter = new DeviceSelectionAdapter(this, deviceList);
      mBinding.deviceSelectRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Called from DeviceSelectionAdapter with the model of the tapped row, so the model must be
     * non-null.
     */
    public void navigateToRegister(CalleliaDeviceModel calleliaDeviceModel) {
      if (calleliaDeviceModel.getId() == 1) {
        mBinding.deviceSelectBlurImg.setVisibility(View.VISIBLE);
        mBinding.deviceSelectBlurView.setVisibility(View.VISIBLE);
      } else {
        Intent deviceRegistration = new Intent(this, DeviceRegistrationActivity.class);
        deviceRegistration.putExtra("deviceId", calleliaDeviceModel.getId());
        startActivity(deviceRegistration);
        // The slide animation applies to the transition just started, so this call has to follow
        // startActivity.
        overridePendingTransition(R.anim.right_slide, R.anim.left_slide);
      }
    }

    public void onAlternateClicked(View view) {
      // Opens the link without an argument. The overlay button instead passes 1 to
      // getDeviceRegistrationLink.
      Utility.openLink(this, Values.getDeviceRegistrationLink());
    }

    /**
     * Both callbacks hide the image and the blur view as a pair, mirroring how navigateToRegister
     * shows them.
     */
    private BlurViewListener blurViewListener = new BlurViewListener() {
      @Override
      public void onCloseIconClick() {
        mBinding.deviceSelectBlurImg.setVisibility(View.GONE);
        mBinding.deviceSelectBlurView.setVisibility(View.GONE);
      }

      @Override
      public void onButtonClick() {
        mBinding.deviceSelectBlurImg.setVisibility(View.GONE);
        mBinding.deviceSelectBlurView.setVisibility(View.GONE);
        Utility.openLink(DeviceSelectionActivity.this, Values.getDeviceRegistrationLink(1));
      }
    };

}
