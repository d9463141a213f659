/*
 * Binds each Bluetooth device model in a shared list to a row showing its icon, name and status,
 * and sends row actions back to the owning ScanningActivity. The activity owns the list and
 * changes it in place. After each change it calls updateViews, which rebinds every row and replays
 * the staggered entry animation. A tap on the connect text opens the device, and a long press on
 * an Online or Offline row asks to delete it.
 */
package com.callelia.cycliqplus2.scanning;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.utils.Values;
import com.callelia.cycliqsdk.models.BluetoothDeviceModel;

import java.util.List;

public class ScanDeviceAdapter extends RecyclerView.Adapter<ScanDeviceAdapter.ViewHolder> {

    private ScanningActivity mActivity;
    /**
     * Same list instance the activity fills and clears; it is kept by reference, so getItemCount
     * follows the activity's edits.
     */
    private List<BluetoothDeviceModel> mDeviceList;
    /**
     * Highest position animated so far; -1 means none, so the next bind of position 0 animates.
     */
    private int lastPosition = -1;

    ScanDeviceAdapter(ScanningActivity activity, List<BluetoothDeviceModel> deviceList) {
        mActivity = activity;
        mDeviceList = deviceList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_scanning, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BluetoothDeviceModel model = mDeviceList.get(position);
        holder.imageView.setImageResource(Values.getImageResource(model.getBluetoothDeviceType()));
        // Falls back to the device type's enum name when the Bluetooth device reports no name.
        holder.nameTextView.setText(model.getBluetoothDevice().getName() == null ? model.getBluetoothDeviceType().name() : model.getBluetoothDevice().getName());
        // Text, enabled state and background are reset on every bind because holders are reused;
        // without this a recycled row could keep an earlier row's Offline look or disabled connect
        // button.
        holder.statusTextView.setText(mActivity.getString(R.string.detected));
        holder.connectTextView.setEnabled(true);
        holder.layout.setBackground(new ColorDrawable(0xFF0B1026));
        // Only Online and Offline rows get the drawable background, and Offline also disables
        // connect; any other status keeps the defaults set above.
        if (model.getBluetoothStatus().equals(BluetoothDeviceModel.BluetoothStatus.Online)) {
            holder.layout.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.bg_color));
            holder.statusTextView.setText(mActivity.getString(R.string.online));
        } else if (model.getBluetoothStatus().equals(BluetoothDeviceModel.BluetoothStatus.Offline)) {
            holder.layout.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.bg_color));
            holder.statusTextView.setText(mActivity.getString(R.string.offline));
            holder.connectTextView.setEnabled(false);
        }

        holder.connectTextView.setOnClickListener(v -> mActivity.navigateToMainActivity(model));

        holder.layout.setOnLongClickListener(v -> {
            // Only rows not marked Detected offer removal; returning false leaves the long press
            // unconsumed.
            if (model.getBluetoothStatus() != BluetoothDeviceModel.BluetoothStatus.Detected) {
                mActivity.confirmDelete(model);
                return true;
            } else {
                return false;
            }
        });

        setAnimation(holder.layout, position);
    }

    public void updateViews() {
        // Resetting to -1 makes every row animate again on the rebind that follows.
        lastPosition = -1;
        notifyDataSetChanged();
    }

    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            // Stops any animation still running on a recycled view before its alpha is reset.
            viewToAnimate.animate().cancel();
            viewToAnimate.setTranslationY(0);
            viewToAnimate.setAlpha(0);
            // Staggers rows by position: position 3 waits 300 ms, then fades in over 200 ms.
            viewToAnimate.animate().alpha(1).translationX(0).setDuration(200).setStartDelay(position * 100);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return mDeviceList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout layout;
        private ImageView imageView;
        private TextView nameTextView;
        private TextView statusTextView;
        private TextView connectTextView;

        ViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.adapter_search_layout);
            imageView = view.findViewById(R.id.adapter_search_icon);
            nameTextView = view.findViewById(R.id.adapter_search_name);
            statusTextView = view.findViewById(R.id.adapter_search_status);
            connectTextView = view.findViewById(R.id.adapter_search_connect);
        }
    }
}
