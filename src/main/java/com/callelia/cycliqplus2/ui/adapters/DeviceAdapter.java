/*
 * Shows a list of device models in a RecyclerView, each row with an image and a name, and hands a
 * tapped row back to the hosting activity. The ScreenType given at construction picks which
 * activity method receives the click, so the activity passed in must be of the class that matches
 * that type. Rows fade in once, the first time each higher position is bound, with a start delay
 * that grows with the position.
 */
package com.callelia.cycliqplus2.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.model.CalleliaDeviceModel;
import com.callelia.cycliqplus2.ui.faq.FaqActivity;
import com.callelia.cycliqplus2.ui.tutorial.TutorialActivity;
import com.callelia.cycliqplus2.ui.video.VideoPreviewCEActivity2;

import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {

    public enum ScreenType {
        Tutorial,
        Faq,
        Preview
    }

    ;

    /**
     * Held by reference, not copied; whoever changes this list must notify the adapter for the
     * rows to update.
     */
    private List<CalleliaDeviceModel> mDeviceList;
    private Activity mActivity;

    /**
     * Highest position animated so far. Starting at -1 lets position 0 animate on its first bind,
     * and scrolling back to lower positions does not animate them again.
     */
    private int lastPosition = -1;
    private ScreenType screenType;

    public DeviceAdapter(Activity activity, List<CalleliaDeviceModel> list, ScreenType screenType) {
        mActivity = activity;
        mDeviceList = list;
        this.screenType = screenType;
    }

    @Override
    public DeviceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shared_device, parent, false);
        return new DeviceAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DeviceAdapter.ViewHolder holder, int position) {
        final CalleliaDeviceModel item = mDeviceList.get(position);
        holder.imageView.setImageResource(item.getImage());
        holder.nameTextView.setText(item.getName());
        // The listener captures this bind's item, so a recycled holder gets a fresh listener with
        // the current item each time it is bound.
        holder.itemView.setOnClickListener(v -> {
            // Tutorial and Preview receive only the item id, while Faq receives the whole model.
            switch (screenType) {
                case Tutorial:
                    ((TutorialActivity) mActivity).showTutorial(item.getId());
                    break;
                case Faq:
                    ((FaqActivity) mActivity).navigateToFaqDetails(item);
                    break;
                case Preview:
                    ((VideoPreviewCEActivity2) mActivity).onItemClicked(item.getId());
                    break;
            }
        });
        setAnimation(holder.layout, position);
    }


    /**
     * Inner class that looks up the row's layout, image and text views once, so each bind reuses
     * them instead of searching the view tree again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layout;
        private ImageView imageView;
        private TextView nameTextView;

        ViewHolder(View v) {
            super(v);
            layout = v.findViewById(R.id.adapter_tutorial_device_layout);
            imageView = v.findViewById(R.id.adapter_tutorial_device_image);
            nameTextView = v.findViewById(R.id.adapter_tutorial_device_text);
        }
    }

    private void setAnimation(View viewToAnimate, int position) {
        // Example: positions 0, 1 and 2 bound in turn start fading after 0, 100 and 200 ms, each
        // over 200 ms; binding position 1 again after 2 has been seen leaves it as it is.
        if (position > lastPosition) {
            // Any animation still running on a recycled view is cancelled before alpha is reset to
            // 0, so an old fade cannot finish on top of the new one.
            viewToAnimate.animate().cancel();
            viewToAnimate.setTranslationY(0);
            viewToAnimate.setAlpha(0.f);
            // The delay grows linearly with position, so a row first bound at position 30 waits
            // 3000 ms before it appears.
            viewToAnimate.animate().alpha(1.f).translationX(0).setDuration(200).setStartDelay(position * 100);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return mDeviceList.size();
    }

}
