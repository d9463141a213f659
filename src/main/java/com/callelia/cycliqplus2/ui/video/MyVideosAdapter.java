/*
 * Binds each FileModel in the list it shares with MyVideosActivity to a row showing name, time,
 * date, formatted duration and thumbnail, and hands row taps back to the activity by position.
 */
package com.callelia.cycliqplus2.ui.video;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.model.FileModel;
import com.callelia.cycliqplus2.databinding.AdapterMyVideoBinding;
import com.callelia.cycliqplus2.utils.TimeUtils;

import java.util.List;

public class MyVideosAdapter extends RecyclerView.Adapter<MyVideosAdapter.ViewHolder> {
    /**
     * Same instance the activity refills, so the activity's notifyDataSetChanged calls reflect the
     * new contents here.
     */
    private List<FileModel> mList;
    private MyVideosActivity mActvity;

    MyVideosAdapter(MyVideosActivity context, List<FileModel> list) {
        this.mList = list;
        this.mActvity = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AdapterMyVideoBinding binding = AdapterMyVideoBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        FileModel model = mList.get(position);
        holder.binding.nameText.setText(model.mFileName);
        holder.binding.timeText.setText(model.mTime);
        holder.binding.dateText.setText(model.mDate);
        holder.binding.durationText.setText(TimeUtils.timeToFormatString(model.mDuration));

        // Thumbnails load asynchronously. Until a row's bitmap is stored, this method shows the
        // placeholder in that row.
        if (model.mBitmap != null)
            holder.binding.image.setImageBitmap(model.mBitmap);
        else
            holder.binding.image.setImageResource(R.drawable.placeholder);

        // The row layout's edit image and edit text are hidden for every row in this list.
        holder.binding.editImage.setVisibility(View.GONE);
        holder.binding.editText.setVisibility(View.GONE);
        // The position bound here is passed to onItemClicked, which indexes the activity's
        // mVideoList with it.
        holder.itemView.setOnClickListener(view -> mActvity.onItemClicked(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Keeps the row's binding so onBindViewHolder reaches its views without lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        AdapterMyVideoBinding binding;

        ViewHolder(AdapterMyVideoBinding view) {
            super(view.getRoot());
            binding = view;
        }
    }
}
