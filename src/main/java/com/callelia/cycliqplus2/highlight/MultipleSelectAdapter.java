/*
 * Shows one folder's videos as a grid of cells, each with a thumbnail, duration and check mark,
 * and reports taps to MultipleSelectActivity.onItemClickListener with the tapped position. The
 * activity owns the selection: the adapter only reads isSelected, and updateList swaps in the list
 * the activity has just built, so both index the same objects.
 */
package com.callelia.cycliqplus2.highlight;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.databinding.AdapterVideoSelectBinding;
import com.callelia.cycliqplus2.models.LocalVideoModel;
import com.callelia.cycliqplus2.utils.TimeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * 多选列表适配器
 */

public class MultipleSelectAdapter extends RecyclerView.Adapter<MultipleSelectAdapter.MyViewHolder> {

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private List<LocalVideoModel> localVideoModels;
    private MultipleSelectActivity mActivity;

    /**
     * 构造函数
     */
    MultipleSelectAdapter(MultipleSelectActivity activity, ImageLoader imageLoader, List<LocalVideoModel> localVideoModels) {
        mActivity = activity;
        this.localVideoModels = localVideoModels;
        this.imageLoader = imageLoader;
        // While a thumbnail loads, a colour placeholder shows. Images are cached in memory and on
        // disk, and RGB_565 uses two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.colorPrimary65)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        // Item ids are the MediaStore video ids returned by getItemId.
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AdapterVideoSelectBinding binding = AdapterVideoSelectBinding.inflate(LayoutInflater.from
                (parent.getContext()), parent, false);
        return new MyViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        LocalVideoModel localVideoModel = localVideoModels.get(position);
        // The tag holds the path last loaded into this view, so rebinding the same video skips
        // another thumbnail load.
        if (holder.binding.selectAdapterThumbnail.getTag() == null || !holder.binding
                .selectAdapterThumbnail.getTag().equals(localVideoModel.videoPath)) {
            imageLoader.displayImage("file:///" + localVideoModel.videoPath,
                    holder.binding.selectAdapterThumbnail, options, new SimpleImageLoadingListener());
            holder.binding.selectAdapterThumbnail.setTag(localVideoModel.videoPath);
        }
        holder.binding.selectAdapterDuration.setText(TimeUtils.timeToFormatString(localVideoModel
                .duration));
        if (localVideoModel.isSelected) {
            holder.binding.selectAdapterCheckbox.setImageResource(R.drawable.ico_multiple_selected);
        } else {
            holder.binding.selectAdapterCheckbox.setImageResource(R.drawable
                    .ico_multiple_unselected);
        }
        // The position is captured at bind time; every list change goes through
        // notifyDataSetChanged, which rebinds and refreshes it.
        holder.binding.selectAdapterLayout.setOnClickListener(view -> mActivity
                .onItemClickListener(position));
    }

    @Override
    public int getItemCount() {
        return localVideoModels.size();
    }

    @Override
    public long getItemId(int position) {
        return localVideoModels.get(position).videoID;
    }

    void updateList(List<LocalVideoModel> models) {
        // Empties the list held until now before switching; callers pass a freshly built list, not
        // the one being cleared.
        this.localVideoModels.clear();
        localVideoModels = models;
        notifyDataSetChanged();
    }

    /**
     * ViewHolder
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private final AdapterVideoSelectBinding binding;

        MyViewHolder(AdapterVideoSelectBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

    }
}
