/*
 * Lists the devices in a vertical RecyclerView through a DeviceAdapter in its Faq mode, and
 * handles a device being chosen in navigateToFaqDetails. Devices with id 1 or 2 get no details
 * screen: they show a blurred image and a blur view with a "not available" message instead. Any
 * other device opens FaqDetailsActivity with its id, name and image passed as extras. The overlay
 * is closed through the BlurViewListener callbacks, which hide the image and the view together, so
 * both always change visibility as a pair.
 */
package com.callelia.cycliqplus2.ui.faq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.model.CalleliaDeviceModel;
import com.callelia.cycliqplus2.databinding.ActivityFaqBinding;
import com.callelia.cycliqplus2.ui.adapters.DeviceAdapter;
import com.callelia.cycliqplus2.ui.bases.BaseActivity;
import com.callelia.cycliqplus2.ui.blur.BlurViewListener;
import com.callelia.cycliqplus2.utils.Utility;

import java.util.List;

public class FaqActivity extends BaseActivity implements BlurViewListener {

    private ActivityFaqBinding mBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_faq);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initialize();
    }

    private void initialize() {
        initToolbar(false, getString(R.string.faq), R.drawable.ico_back);

        // Both overlay parts start hidden and only appear on selection; the listener is registered
        // here so its close and button callbacks can hide them again.
        mBinding.faqBlurImg.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.blur_tutorial_temp, null));
        mBinding.faqBlurImg.setVisibility(View.GONE);
        mBinding.faqBlurView.setListener(this);
        mBinding.faqBlurView.setVisibility(View.GONE);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mBinding.faqRecyclerView.setLayoutManager(manager);
        // Row changes never resize the RecyclerView itself, so it can skip relayout of its own
        // bounds when the adapter changes.
        mBinding.faqRecyclerView.setHasFixedSize(true);

        List<CalleliaDeviceModel> deviceList = Utility.getDeviceList(this, false);
        DeviceAdapter faqDeviceAdapter = new DeviceAdapter(this, deviceList, DeviceAdapter.ScreenType.Faq);
        mBinding.faqRecyclerView.setAdapter(faqDeviceAdapter);
    }

    /**
     * A null model is ignored, and nothing on screen changes.
     */
    public void navigateToFaqDetails(CalleliaDeviceModel calleliaDeviceModel) {
        if (calleliaDeviceModel != null) {
            Handler handler = new Handler();
            switch (calleliaDeviceModel.getId()) {
                case 1:
                    // Only the message text differs between ids 1 and 2; both then reveal the
                    // image and the blur view.
                    mBinding.faqBlurView.setDisplay(getString(R.string.not_available), getString(R.string.faq_na_fly6));
                    mBinding.faqBlurImg.setVisibility(View.VISIBLE);
                    mBinding.faqBlurView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    mBinding.faqBlurView.setDisplay(getString(R.string.not_available), getString(R.string.faq_na_fly6v));
                    mBinding.faqBlurImg.setVisibility(View.VISIBLE);
                    mBinding.faqBlurView.setVisibility(View.VISIBLE);
                    break;
                default:
                    Intent intent = new Intent(this, FaqDetailsActivity.class);
                    // These extra keys must match the ones FaqDetailsActivity reads with getInt
                    // and getString; the image travels as an int resource id.
                    intent.putExtra("deviceId", calleliaDeviceModel.getId());
                    intent.putExtra("deviceName", calleliaDeviceModel.getName());
                    intent.putExtra("deviceImage", calleliaDeviceModel.getImage());
                    startActivity(intent);
                    // Called right after startActivity so the slide animation applies to this
                    // transition.
                    overridePendingTransition(R.anim.right_slide, R.anim.left_slide);
                    break;
            }
        }
    }

    @Override
    public void onCloseIconClick() {
        // Restores the state set in initialize, with both overlay parts hidden.
        mBinding.faqBlurImg.setVisibility(View.GONE);
        mBinding.faqBlurView.setVisibility(View.GONE);
    }

    @Override
    public void onButtonClick() {
        mBinding.faqBlurImg.setVisibility(View.GONE);
        mBinding.faqBlurView.setVisibility(View.GONE);
    }
}
