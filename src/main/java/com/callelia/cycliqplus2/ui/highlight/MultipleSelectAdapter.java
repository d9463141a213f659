/*
 * RecyclerView adapter for the selection grid, showing each video's thumbnail, duration and
 * checkbox state. It displays a list it shares with MultipleSelectActivity, and sends taps back to
 * the activity by position. The activity then changes selection flags and calls
 * notifyDataSetChanged or updateList.
 */
package com.callelia.cycliqplus2.ui.highlight;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.model.LocalVideoModel;
import com.callelia.cycliqplus2.databinding.AdapterVideoSelectBinding;
import com.callelia.cycliqplus2.utils.TimeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class MultipleSelectAdapter extends RecyclerView.Adapter<MultipleSelectAdapter.MyViewHolder> {

    private MultipleSelectActivity mActivity;

    private DisplayImageOptions options;
    private List<LocalVideoModel> localVideoModels;
    private ImageLoader imageLoader;

    MultipleSelectAdapter(MultipleSelectActivity activity, ImageLoader imageLoader, List<LocalVideoModel> videos) {
        this.mActivity = activity;
        this.localVideoModels = videos;
        this.imageLoader = imageLoader;
        // Thumbnails show a colour while loading and are cached in memory and on disk. RGB_565
        // uses 2 bytes per pixel against 4 for ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.colorPrimary65)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        // Stable IDs come from videoID through getItemId, so each ID should be unique within a
        // list.
        setHasStableIds(true);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AdapterVideoSelectBinding binding = AdapterVideoSelectBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new MyViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final LocalVideoModel model = localVideoModels.get(position);

        // The tag holds the path already shown in this holder, so a rebind caused by a selection
        // toggle does not reload the same thumbnail.
        if (holder.binding.selectAdapterThumbnail.getTag() == null || !(holder.binding.selectAdapterThumbnail.getTag().equals(model.videoPath))) {
            imageLoader.displayImage("file:///" + model.videoPath, holder.binding.selectAdapterThumbnail, options,
                    new SimpleImageLoadingListener());
            holder.binding.selectAdapterThumbnail.setTag(model.videoPath);
        }

        holder.binding.selectAdapterDuration.setText(TimeUtils.timeToFormatString(model.duration));
        holder.binding.selectAdapterCheckbox.setImageResource(model.isSelected ? R.drawable.ico_multiple_selected : R.drawable.ico_multiple_unselected);

        // The position is fixed at bind time; every change is followed by a full rebind, so it
        // matches the current list.
        holder.binding.selectAdapterLayout.setOnClickListener(view -> mActivity.onItemClickListener(position));
    }

    @Override
    public int getItemCount() {
        return localVideoModels.size();
    }

    @Override
    public long getItemId(int position) {
        return localVideoModels.get(position).videoID;
    }

    void updateList(List<LocalVideoModel> list) {
        // Clears the list object currently held, which is the activity's previous
        // videoFilesPerFolder, before adopting the new one by reference.
        localVideoModels.clear();
        localVideoModels = list;
        notifyDataSetChanged();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private final AdapterVideoSelectBinding binding;

        MyViewHolder(AdapterVideoSelectBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
