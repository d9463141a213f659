/*
 * Binds a list of FileModel entries to rows of the adapter_video layout, one row per entry in list
 * order, filling name, time, date, formatted duration and cover image. Each row view keeps a
 * holder in its tag, so findViewById runs only when a row is first inflated.
 */
package com.callelia.cycliqplus2.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.models.FileModel;
import com.callelia.cycliqplus2.utils.TimeUtils;

import java.util.List;

public class VideoListSavedAdapter extends BaseAdapter {

    private Context                         mContext;
    /**
     * Held by reference rather than copied, so changes the caller makes to this list show up in
     * getCount and getView on the next redraw.
     */
    private List<FileModel>                 mFileModels;

    VideoListSavedAdapter(Context context, List<FileModel> fileModels) {
        super();

        mContext = context;
        mFileModels = fileModels;
    }

    @Override
    public int getCount() {
        return mFileModels.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as a boxed Integer, not the FileModel; callers read the
        // entry from their own list by this index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // When v is recycled, this fresh holder is discarded and replaced by the one stored in the
        // tag at first inflation.
        ViewHolder holder = new ViewHolder();
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.adapter_video, null);
            holder.imageCover = (ImageView) v.findViewById(R.id.video_adapter_img);
            holder.txtName = (TextView) v.findViewById(R.id.video_adapter_name);
            holder.txtDate = (TextView) v.findViewById(R.id.video_adapter_date);
            holder.txtTime = (TextView) v.findViewById(R.id.video_adapter_time);
            holder.txtDuration = (TextView) v.findViewById(R.id.video_adapter_duration);
            holder.editContainer = (LinearLayout) v.findViewById(R.id.video_adapter_edit);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        FileModel fileModel = mFileModels.get(position);
        holder.txtName.setText(fileModel.mFileName);
        holder.txtTime.setText(fileModel.mTime);
        holder.txtDate.setText(fileModel.mDate);
        holder.txtDuration.setText(TimeUtils.timeToFormatString(fileModel.mDuration));
        // The cover is cleared when there is no bitmap, so a recycled row never keeps the previous
        // entry's image.
        if (fileModel.mBitmap != null)
            holder.imageCover.setImageBitmap(fileModel.mBitmap);
        else
            holder.imageCover.setImageDrawable(null);
        // The edit area of the layout is hidden on every saved-video row.
        holder.editContainer.setVisibility(View.GONE);

        return v;
    }

    private class ViewHolder {
        private ImageView imageCover;
        private TextView txtName;
        private TextView txtDate;
        private TextView txtTime;
        private TextView txtDuration;
        private LinearLayout editContainer;
    }
}
