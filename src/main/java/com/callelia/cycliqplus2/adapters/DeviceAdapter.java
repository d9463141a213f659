/*
 * Fills a RecyclerView with one row per device model, showing its image and name and fading rows
 * in as they first appear. The ScreenType given at construction decides what a tap does: it casts
 * the hosting activity to the matching screen class and passes it the device or its id. Animation
 * state in lastPosition is kept across binds, so each position animates only the first time it is
 * bound.
 */
package com.callelia.cycliqplus2.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.faq.FaqActivity;
import com.callelia.cycliqplus2.models.CalleliaDeviceModel;
import com.callelia.cycliqplus2.tutorial.TutorialActivity;
import com.callelia.cycliqplus2.video.VideoPreviewCEActivity;

import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {

    /**
     * Must be a TutorialActivity, FaqActivity or VideoPreviewCEActivity matching screenType, or
     * the cast in the click listener throws ClassCastException.
     */
    private Activity mActivity;
    private List<CalleliaDeviceModel> mDeviceList;
    private ScreenType screenType;

    /**
     * Caches the row's views from item_shared_device so binding skips repeated findViewById
     * lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layout;
        private ImageView imageView;
        private TextView nameTextView;

        ViewHolder(View view) {
            super(view);
            this.layout = view.findViewById(R.id.adapter_tutorial_device_layout);
            this.imageView = view.findViewById(R.id.adapter_tutorial_device_image);
            this.nameTextView = view.findViewById(R.id.adapter_tutorial_device_text);
        }
    }

    public enum ScreenType {
        Tutorial,
        Faq,
        Preview
    }

    public DeviceAdapter(Activity activity, List<CalleliaDeviceModel> deviceList, ScreenType screenType) {
        this.mActivity = activity;
        mDeviceList = deviceList;
        this.screenType = screenType;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_shared_device, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        // Reads from the caller's list as given, so getItemCount and this lookup stay consistent
        // only while that list isn't changed without notifying the adapter.
        final CalleliaDeviceModel device = mDeviceList.get(position);
        viewHolder.imageView.setImageResource(device.getImage());
        viewHolder.nameTextView.setText(device.getName());

        final DeviceAdapter adapter = this;
        viewHolder.itemView.setOnClickListener((View view) ->
        {
            // Tutorial and Preview pass only the device id, while Faq passes the whole model.
            switch (adapter.screenType) {
                case Tutorial:
                    ((TutorialActivity)adapter.mActivity).showTutorial(device.getId());
                    break;
                case Faq:
                    ((FaqActivity)adapter.mActivity).navigateToFaqDetails(device);
                    break;
                case Preview:
                    ((VideoPreviewCEActivity)adapter.mActivity).onItemClicked(device.getId());
                    break;
            }
        });
        setAnimation(viewHolder.layout, position);
    }

    /**
     * Starts at -1 so that position 0 counts as new and animates.
     */
    private int lastPosition = -1;
    private void setAnimation(final View viewToAnimate, int position) {
        // Only positions beyond the highest one animated so far run the fade; scrolling back to
        // rows already seen rebinds them without animating.
        if (position > lastPosition) {
            // Cancelling first stops a leftover animation on a recycled view from fighting the new
            // one.
            viewToAnimate.animate().cancel();
            viewToAnimate.setTranslationY(0);
            viewToAnimate.setAlpha(0);
            // Fades from 0 to 1 over 200 ms after a delay of position × 100 ms, so position 3
            // waits 300 ms and rows appear one after another.
            viewToAnimate.animate()
                    .alpha(1F)
                    .translationX(0)
                    .setDuration(200)
                    .setStartDelay(position * 100);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return mDeviceList.size();
    }
}
