/*
 * Turns each VideoItem in the fragment's shared list into a row of adapter_video_new. getView
 * reuses recycled rows through a ViewHolder stored as the view tag, fills in the name, date and
 * time, shows a placeholder, and uses Glide to load the thumbnail when its file exists. It also
 * shows the formatted duration and sends play and edit taps back to the fragment. A play tap stops
 * the last player this adapter created, adds a new CycVideoViewThumb to the row's container, and
 * passes it to onPlayClicked.
 */
package com.callelia.cycliqplus2.ui.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.model.VideoItem;
import com.callelia.cycliqplus2.ui.application.MainApplication;
import com.callelia.cycliqplus2.ui.custom.CycVideoViewThumb;
import com.callelia.cycliqplus2.utils.Utility;

import java.util.List;

public class VideoListNewAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The player from the latest play tap; each tap stops and replaces it, so the adapter keeps
     * only one.
     */
    private CycVideoViewThumb videoViewThumb;
    /**
     * Same list instance as the fragment's mVideoList, so its size is the row count.
     */
    private List<VideoItem> mVideoItems;
    private VideoListFragment mVideoListFragment;


    VideoListNewAdapter(Context context, VideoListFragment videoListFragment, List<VideoItem> videos) {
        this.mContext = context;
        this.mVideoListFragment = videoListFragment;
        this.mVideoItems = videos;

    }


    @Override
    public int getCount() {
        return mVideoItems.size();
    }

    /**
     * Returns the position itself, the same value as getItemId, rather than the VideoItem.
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
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // A fresh holder is built every call, but for a recycled view it is replaced by the one
        // stored in the tag.
        ViewHolder holder = new ViewHolder();

        if (view == null) {

            final LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
            view = mLayoutInflater.inflate(R.layout.adapter_video_new, null);

            holder.mVideoViewContainer = (RelativeLayout) view.findViewById(R.id.video_adapter_player);
            holder.mThumbImage = (ImageView) view.findViewById(R.id.video_adapter_thumbnail);
            holder.mPlayBtn = (ImageView) view.findViewById(R.id.video_adapter_play);
            holder.mVideoLength = (TextView) view.findViewById(R.id.video_player_seekTimeLength);
            holder.txtName = (TextView) view.findViewById(R.id.video_adapter_name);
            holder.txtDate = (TextView) view.findViewById(R.id.video_adapter_date);
            holder.txtTime = (TextView) view.findViewById(R.id.video_adapter_time);
            holder.editContainer =  view.findViewById(R.id.video_adapter_edit);


            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        try {

            VideoItem videoItem = mVideoItems.get(position);

            final String name = videoItem.getName();
            holder.txtName.setText(name);
            holder.txtDate.setText(videoItem.getCreateDate());
            holder.txtTime.setText(videoItem.getCreateTime());

            // The placeholder is reset first so a recycled row does not keep the previous row's
            // thumbnail while Glide loads or when no thumbnail exists.
            holder.mThumbImage.setImageResource(R.drawable.placeholder);

            if (videoItem.getFileInfo().getThumb().exists()) {
                videoItem.getFileInfo().loadInfo();

                Glide.with(mContext).load(videoItem.getFileInfo().getThumb())

                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })


                        .fitCenter()
                        .into(holder.mThumbImage);

                int screenWidth = MainApplication.getInstance().getScreenWidth();
                videoItem.setWidth(screenWidth);

                // Height for a 440:240 frame; a 1080 px width gives 1080 / 440 * 240 = 589.09,
                // truncated to 589.
                videoItem.setHeight((int)(screenWidth * 1.0f / 440 * 240));
            }

            String duration = "";

            // A negative duration leaves the length label empty.
            if (videoItem.getFileInfo().duration >= 0) {
                duration = Utility.formatDuration(videoItem.getFileInfo().duration);
                mVideoItems.get(position).setDuration(videoItem.getFileInfo().duration);
            }

            holder.mVideoLength.setText(duration);

            // An effectively final copy so the click lambda can use the holder.
            ViewHolder finalHolder = holder;
            holder.mPlayBtn.setOnClickListener(v -> {

                if (videoViewThumb != null) {
                    videoViewThumb.stopVideo();
                    videoViewThumb = null;
                }

                videoViewThumb = new CycVideoViewThumb(mContext);


                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);


                // The new player fills the row's container before the fragment starts playback in
                // it.
                finalHolder.mVideoViewContainer.addView(videoViewThumb, params);
                mVideoListFragment.onPlayClicked(position, videoViewThumb, finalHolder.mVideoViewContainer);
            });

            holder.editContainer.setOnClickListener(v -> mVideoListFragment.onEditClicked(position));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    private class ViewHolder {
        private RelativeLayout mVideoViewContainer;
        private ImageView mThumbImage;
        private ImageView mPlayBtn;
        private TextView mVideoLength;
        private TextView txtName;
        private TextView txtDate;
        private TextView txtTime;
        private LinearLayout editContainer;
    }
}
