/*
 * Binds the fragment's shared VideoItem list to list rows showing name, date, time, duration and
 * thumbnail, and sends play and edit taps back to the fragment. Rows are recycled through a
 * ViewHolder kept in the view tag. The adapter keeps one CycVideoViewThumb: a new play tap stops
 * the previous one and adds a fresh player to the tapped row's container.
 */
package com.callelia.cycliqplus2.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.application.MainApplication;
import com.callelia.cycliqplus2.models.VideoItem;
import com.callelia.cycliqplus2.utils.Utility;
import com.callelia.cycliqplus2.widget.CycVideoViewThumb;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class VideoListNewAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The player started by the last play tap; replaced on each tap.
     */
    private CycVideoViewThumb videoViewThumb;
    private List<VideoItem> mVideoItems;
    private VideoListFragment mVideoListFragment;

    VideoListNewAdapter(Context context, VideoListFragment mVideoListFragment, List<VideoItem> mVideoItems) {
        this.mContext = context;
        this.mVideoListFragment = mVideoListFragment;
        this.mVideoItems = mVideoItems;
    }

    @Override
    public int getCount() {
        return mVideoItems.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.adapter_video_new, null);
            holder.mVideoViewContainer = (RelativeLayout) view.findViewById(R.id.video_adapter_player);
            holder.mThumbImage = (ImageView) view.findViewById(R.id.video_adapter_thumbnail);
            holder.mPlayBtn = (ImageView) view.findViewById(R.id.video_adapter_play);
            holder.mVideoLength = (TextView) view.findViewById(R.id.video_player_seekTimeLength);
            holder.txtName = (TextView) view.findViewById(R.id.video_adapter_name);
            holder.txtDate = (TextView) view.findViewById(R.id.video_adapter_date);
            holder.txtTime = (TextView) view.findViewById(R.id.video_adapter_time);
            holder.editContainer = (LinearLayout) view.findViewById(R.id.video_adapter_edit);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        try {
            final VideoItem mVideoItem = mVideoItems.get(position);

            holder.txtName.setText(mVideoItem.getName());
            holder.txtDate.setText(mVideoItem.getCreateDate());
            holder.txtTime.setText(mVideoItem.getCreateTime());

            // A recycled row may still have a pending load for an earlier position, so it is
            // cancelled and the placeholder reset before any new image is set.
            Picasso.with(mContext).cancelRequest(holder.mThumbImage);
            holder.mThumbImage.setImageResource(R.drawable.placeholder);
            // The thumbnail appears only after the file exists on disk; the fragment's refresh
            // after each download rebinds the row.
            if (mVideoItem.getFileInfo().getThumb().exists()) {
                mVideoItem.getFileInfo().loadInfo();

                Picasso.with(mContext).load(mVideoItem.getFileInfo().getThumb())
                        .noPlaceholder()
                        .into(holder.mThumbImage, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                            }
                        });

                int width = MainApplication.getInstance().getScreenWidth();
                // Height keeps a 440:240 ratio to the screen width; a width of 1080 gives 1080 /
                // 440 * 240 = 589.09, cast down to 589.
                int height = (int) ((float) width * (float) 1.0 / 440 * 240);
                mVideoItem.setWidth(width);
                mVideoItem.setHeight(height);
            }

            String duration = "";
            // A negative duration leaves the length label empty.
            if (mVideoItem.getFileInfo().duration >= 0) {
                duration = Utility.formatDuration(mVideoItem.getFileInfo().duration);
                mVideoItems.get(position).setDuration(mVideoItem.getFileInfo().duration);
            }
            holder.mVideoLength.setText(duration);
            // Listeners are set again on each bind, so they capture the current position and
            // holder rather than those of a recycled row.
            holder.mPlayBtn.setOnClickListener(view1 -> {
                if (videoViewThumb != null) {
                    videoViewThumb.stopVideo();
                    videoViewThumb = null;
                }

                videoViewThumb = new CycVideoViewThumb(mContext);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                // The fragment later empties this container in isScrollCompleted once the row
                // scrolls away.
                holder.mVideoViewContainer.addView(videoViewThumb, params);

                mVideoListFragment.onPlayClicked(position, videoViewThumb, holder.mVideoViewContainer);
            });
            holder.editContainer.setOnClickListener(view13 -> mVideoListFragment.onEditClicked(position));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        private RelativeLayout mVideoViewContainer;
        private ImageView mPlayBtn;
        private ImageView mThumbImage;
        private TextView mVideoLength;

        private TextView txtName;
        private TextView txtDate;
        private TextView txtTime;
        private LinearLayout editContainer;
    }
}
