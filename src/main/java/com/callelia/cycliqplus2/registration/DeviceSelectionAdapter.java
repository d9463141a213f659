/*
 * Binds each CalleliaDeviceModel in the given list to a row showing its image and name, with a
 * register view. Clicking the register view calls back into the owning DeviceSelectionActivity's
 * navigateToRegister with that row's model. lastPosition records how far rows have been animated,
 * so each position fades in only on its first bind.
 */
package com.callelia.cycliqplus2.registration;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.models.CalleliaDeviceModel;

import java.util.List;

public class DeviceSelectionAdapter extends RecyclerView.Adapter<DeviceSelectionAdapter.ViewHolder> {
    private DeviceSelectionActivity mActivity;
    private List<CalleliaDeviceModel> mDeviceList;
    /**
     * The highest position animated so far; starting at -1 lets position 0 animate on its first
     * bind.
     */
    private int lastPosition = -1;

    DeviceSelectionAdapter(DeviceSelectionActivity activity, List<CalleliaDeviceModel> list) {
        mActivity = activity;
        mDeviceList = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_select, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceSelectionAdapter.ViewHolder holder, int position) {
        // Get current item
        CalleliaDeviceModel model = mDeviceList.get(position);

        // Set icon and name
        holder.imageView.setImageResource(model.getImage());
        holder.nameTextView.setText(model.getName());

        // Navigate to device registration page on click
        holder.registerTextView.setOnClickListener((View v) -> mActivity.navigateToRegister(model));

        // Add animation
        setAnimation(holder.layout, position);
    }

    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            // Cancels any animation left on a recycled view before resetting alpha to 0, so an old
            // animation cannot overwrite the reset.
            viewToAnimate.animate().cancel();
            viewToAnimate.setTranslationY(0);
            viewToAnimate.setAlpha(0);
            viewToAnimate.animate()
                    .alpha(1)
                    .translationX(0)
                    .setDuration(200)
                    .setStartDelay(position * 100);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must not be null.
        return mDeviceList.size();
    }

    /**
     * Holds the row's views, looked up once when the row is inflated and reused on every bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layout;
        private ImageView imageView;
        private TextView nameTextView, registerTextView;

        ViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.device_select_layout);
            imageView = view.findViewById(R.id.device_select_item_icon);
            nameTextView = view.findViewById(R.id.device_select_item_name);
            registerTextView = view.findViewById(R.id.device_select_item_register);
        }
    }


}
