/*
 * Feeds a list of FileModel entries to a ListView, one adapter_video row per entry, showing name,
 * time, date, formatted duration and a thumbnail bitmap. Rows are recycled through a ViewHolder
 * kept in the view tag, so findViewById runs only when a row is first inflated.
 */
package com.callelia.cycliqplus2.ui.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.model.FileModel;
import com.callelia.cycliqplus2.utils.TimeUtils;

import java.util.List;

public class VideoListSavedAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference, and getCount reads its size on every call, so the list and the adapter
     * must stay in step.
     */
    private List<FileModel> mFileModels;

    VideoListSavedAdapter(Context context, List<FileModel> data) {
        this.mContext = context;
        this.mFileModels = data;
    }

    @Override
    public int getCount() {
        return mFileModels.size();
    }

    /**
     * Returns the position as an Integer, not the FileModel, so callers look the entry up in their
     * own list.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A new holder is built on every call, but it is replaced by the tagged holder whenever a
        // recycled view is passed in.
        ViewHolder mViewHolder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_video, null);
            mViewHolder.imageCover = (ImageView) convertView.findViewById(R.id.video_adapter_img);
            mViewHolder.txtName = (TextView) convertView.findViewById(R.id.video_adapter_name);
            mViewHolder.txtDate = (TextView) convertView.findViewById(R.id.video_adapter_date);
            mViewHolder.txtTime = (TextView) convertView.findViewById(R.id.video_adapter_time);
            mViewHolder.txtDuration = (TextView) convertView.findViewById(R.id.video_adapter_duration);
            mViewHolder.editContainer = (LinearLayout) convertView.findViewById(R.id.video_adapter_edit);
            convertView.setTag(mViewHolder);
        } else {
            // The cast assumes every recycled view was inflated here and tagged with this
            // ViewHolder.
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        FileModel model = mFileModels.get(i);
        mViewHolder.txtName.setText(model.mFileName);
        mViewHolder.txtTime.setText(model.mTime);
        mViewHolder.txtDate.setText(model.mDate);
        mViewHolder.txtDuration.setText(TimeUtils.timeToFormatString(model.mDuration));

        // The image must be cleared when there is no bitmap, or a recycled row would keep the
        // previous entry's thumbnail.
        if (model.mBitmap != null) {
            mViewHolder.imageCover.setImageBitmap(model.mBitmap);
        } else {
            mViewHolder.imageCover.setImageDrawable(null);
        }
        // The edit controls in the row are always hidden in this list.
        mViewHolder.editContainer.setVisibility(View.GONE);
        return convertView;
    }

    private class ViewHolder {
        private ImageView imageCover;
        private TextView txtName;
        private TextView txtTime;
        private LinearLayout editContainer;
        private TextView txtDate;
        private TextView txtDuration;
    }
}
