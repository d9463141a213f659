/*
 * Binds each CalleliaDeviceModel to a row showing its image and name. A tap on the row's register
 * text goes to DeviceSelectionActivity.navigateToRegister with that row's model. Rows fade in
 * once, in order, the first time each position is bound. lastPosition records the highest position
 * already animated, so rows scrolled back into view appear without replaying the fade.
 */
package com.callelia.cycliqplus2.ui.registration;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.model.CalleliaDeviceModel;

import java.util.List;

public class DeviceSelectionAdapter extends RecyclerView.Adapter<DeviceSelectionAdapter.ViewHolder> {

  /**
   * Starts at -1 so that position 0 counts as new on the first bind.
   */
  private int lastPosition = -1;
  private DeviceSelectionActivity mActivity;
  private List<CalleliaDeviceModel> mDeviceList;

  DeviceSelectionAdapter(DeviceSelectionActivity activity, List<CalleliaDeviceModel> deviceList) {
    mActivity = activity;
    mDeviceList = deviceList;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_select, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    CalleliaDeviceModel calleliaDeviceModel = mDeviceList.get(position);

    /* Set Values */
    holder.imageView.setImageResource(calleliaDeviceModel.getImage());
    holder.nameTextView.setText(calleliaDeviceModel.getName());

    /* Listeners */
    holder.registerTextView.setOnClickListener(v -> {
      mActivity.navigateToRegister(calleliaDeviceModel);
    });

    System.out.println("KAT Device List " + calleliaDeviceModel.getName());

    setAnimation(holder.layout, position);
  }

  /**
   * Example: the first bind of position 2 sets alpha to 0, waits 200 ms, then fades to 1 over 200
   * ms, and lastPosition becomes 2. Binding positions 0 to 2 again later skips the animation. The
   * delay grows with position, so position 20 waits 2000 ms.
   */
  private void setAnimation(View viewToAnimate, int position) {
    if (position > lastPosition) {
      // A recycled view may still be running an earlier animation, so it is cancelled before alpha
      // is reset.
      viewToAnimate.animate().cancel();
      viewToAnimate.setTranslationY(0);
      viewToAnimate.setAlpha(0);
      viewToAnimate.animate().alpha(1.0f).translationX(0).setDuration(200).setStartDelay(100 * position);
      lastPosition = position;
    }
  }

  @Override
  public int getItemCount() {
    return mDeviceList.size();
  }

  /**
   * Looks up the row's views once per inflated layout, so binding does no view lookups.
   */
  class ViewHolder extends RecyclerView.ViewHolder {

    private LinearLayout layout;
    private ImageView imageView;
    private TextView nameTextView;
    private TextView registerTextView;

    ViewHolder(View view) {
      super(view);
      this.layout = view.findViewById(R.id.device_select_layout);
      this.imageView = view.findViewById(R.id.device_select_item_icon);
      this.nameTextView = view.findViewById(R.id.device_select_item_name);
      this.registerTextView = view.findViewById(R.id.device_select_item_register);
    }
  }

}
