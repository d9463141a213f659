/*
 * Shows an overlay that fetches a small copy of a camera video and then opens that video in the
 * preview screen. downloadVideoForEdit stores the full-size and small FileInfo and the VideoItem
 * in static fields, then calls onEdit. onEdit either uses a file already on the device or starts
 * CameraCtrl.downloadFile. Progress comes back through the static updateViews, which draws into
 * the registered instance only when the event's srcPath matches the small file's path. A finished
 * or already-local file reaches goToPreviewScreen, which puts the item into the application's
 * shared pool under "video_item" and starts VideoPreviewActivity; close stops the download and
 * clears the static state.
 */
package com.callelia.cycliqplus2.blur;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.application.MainApplication;
import com.callelia.cycliqplus2.file.FileInfo;
import com.callelia.cycliqplus2.fly12wifi.CameraCtrl;
import com.callelia.cycliqplus2.models.VideoItem;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.Utility;
import com.callelia.cycliqplus2.video.VideoPreviewActivity;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import java.io.File;
import java.util.HashMap;

import timber.log.Timber;

public class VideoDownloadView extends RelativeLayout {

    public TextView mTitleTextView;
    private TextView mNameTextView;
    private LinearLayout mProgressLayout;
    public ProgressBar mProgressBar;
    public TextView mProgressPercentText;
    public Context mContext;
    private ImageView mBlurBgImg;
    /**
     * Static so that the static updateViews can reach the current job; one job is shared by all
     * instances.
     */
    private static FileInfo mCurrentFileInfo;
    private static FileInfo mCurrentSmallFileInfo;
    private static VideoItem mCurrentVideo;

    /**
     * Set by the most recently created instance or the one that starts a download, and cleared
     * when it leaves the window. The static methods draw into this one.
     */
    private static VideoDownloadView videoDownloadView;


    public VideoDownloadView(Context context) {
        super(context);
        mContext = context;
        init();
    }


    public VideoDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * Inflates the layout into this view and registers it as the static target. The title and
     * progress row stay hidden until a download begins.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(R.layout.blur_download_thumb, this, true);
        videoDownloadView = this;

        ImageView closeButton = findViewById(R.id.blurView_close);
        mTitleTextView = findViewById(R.id.blurView_grayText);
        mProgressLayout = findViewById(R.id.blur_video_progress_container);
        mProgressBar = findViewById(R.id.blur_video_progress);
        mProgressPercentText = findViewById(R.id.blur_video_progress_percentage);
        mNameTextView = findViewById(R.id.blurView_nameText);
        TextView btnTextView = findViewById(R.id.blurView_btnText);

        mTitleTextView.setVisibility(GONE);
        mProgressLayout.setVisibility(GONE);

        closeButton.setOnClickListener(view -> close());
        btnTextView.setOnClickListener(view -> close());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Takes the static slot only when it is empty, so attaching does not replace an instance
        // that is already registered.
        if (videoDownloadView == null) {
            videoDownloadView = this;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the slot only if this instance holds it, leaving any instance registered later in
        // place.
        if (videoDownloadView == this) {
            videoDownloadView = null;
        }
    }

    public void close() {
        if (mBlurBgImg != null) {
            mBlurBgImg.setVisibility(GONE);
        }
        setVisibility(View.GONE);
        // Stops the small file's camera download before clearing the state. With the state
        // cleared, later updateViews calls return at the null check.
        if (mCurrentSmallFileInfo != null) {
            CameraCtrl.stopDownloadFile(mCurrentSmallFileInfo.path, true);
        }
        mCurrentVideo = null;
        mCurrentSmallFileInfo = null;
        mCurrentFileInfo = null;
    }

    /**
     * When the small file is found locally or finishes downloading, both item and fileInfo are
     * dereferenced, so they must be non-null in that case.
     */
    public void downloadVideoForEdit(FileInfo fileInfo, FileInfo smallFileInfo, VideoItem item, ImageView blurBgImg) {
        videoDownloadView = this;
        mBlurBgImg = blurBgImg;
        if (mBlurBgImg != null) {
            mBlurBgImg.setVisibility(VISIBLE);
        }
        setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(0);
        mCurrentFileInfo = null;
        mCurrentSmallFileInfo = null;
        mCurrentFileInfo = fileInfo;
        mCurrentSmallFileInfo = smallFileInfo;
        mCurrentVideo = item;
        onEdit();
    }

    public void onEdit() {

        // Refuses to start while an FFmpeg command is running, hiding the overlay and showing a
        // toast instead.
        if (FFmpeg.getInstance(mContext).isFFmpegCommandRunning()) {
            if (mBlurBgImg != null) {
                mBlurBgImg.setVisibility(GONE);
            }
            setVisibility(View.GONE);
            Toast.makeText(mContext, mContext.getString(R.string.video_on_progress), Toast.LENGTH_SHORT).show();
            return;
        }

        if (mCurrentSmallFileInfo == null) {
            if (mBlurBgImg != null) {
                mBlurBgImg.setVisibility(GONE);
            }
            setVisibility(View.GONE);
            return;
        }

        File video = null;
        // Looks for a local copy first through FileInfo, then by treating the camera path as a
        // plain filesystem path.
        if (mCurrentSmallFileInfo.exists()) {
            video = mCurrentSmallFileInfo.getLocalFile();
        } else {
            File file = new File(mCurrentSmallFileInfo.path);
            if (file.exists()) {
                video = file;
            } else {
                Timber.e(" No file exists");
            }
        }

        mNameTextView.setText(mCurrentSmallFileInfo.name);

        if (video != null) {
            Utility.freeMemory();
            Timber.e("Local file path = %s", video.getAbsolutePath());
            // The item's URL points at the local small file. Its duration comes from the full-size
            // file, its size from the small file, and its view dimensions from its own width and
            // height.
            mCurrentVideo.setUrl(video.getAbsolutePath());
            mCurrentFileInfo.loadInfo();
            mCurrentSmallFileInfo.loadInfo();
            mCurrentVideo.setDuration(mCurrentFileInfo.duration);
            mCurrentVideo.setSize(mCurrentSmallFileInfo.size);
            mCurrentVideo.setFileInfo(mCurrentFileInfo);
            mCurrentVideo.setVideoViewlWidth(mCurrentVideo.getWidth());
            mCurrentVideo.setVideoViewHeight(mCurrentVideo.getHeight());
            goToPreviewScreen();
        } else {
            if (mCurrentSmallFileInfo != null) {
                Toast.makeText(mContext, mContext.getString(R.string.wait_while_download), Toast.LENGTH_LONG).show();
                // The download is keyed by "size|date" and written to the cache file name plus
                // ".tmp". The result arrives later through updateViews with status "downloaded".
                CameraCtrl.downloadFile(mCurrentSmallFileInfo.size + "|" + mCurrentSmallFileInfo.date, new File(mCurrentSmallFileInfo.getCacheFile().getAbsolutePath() + ".tmp"), mCurrentSmallFileInfo.path, false, 0, true);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            }
        }

    }

    public static void updateViews(HashMap map) {
        String status = (String) map.get("srcPath");
        String status1 = (String) map.get("status");
        // sizeAll and sizeNow must be present as Long values. These unboxing casts run before any
        // early return, so a missing key throws.
        long sizeAll = (long) map.get("sizeAll");
        long sizeNow = (long) map.get("sizeNow");
        if (mCurrentSmallFileInfo == null || videoDownloadView == null) {
            return;
        }
        if (mCurrentSmallFileInfo.path == null) {
            return;
        }
        // Events for any other file are ignored; the comparison is case-sensitive.
        if (!mCurrentSmallFileInfo.path.equals(status)) {
            return;
        }
        if (sizeAll > 0) {
            // The product is computed in long before narrowing. For example, sizeNow 512000 and
            // sizeAll 2048000 give 51200000 / 2048000 = 25.
            int percent = (int) (100 * sizeNow / sizeAll);
            String progress = formatSize(sizeNow) + "/" + formatSize(sizeAll) + " (" + percent + "%)";
            videoDownloadView.mProgressPercentText.setText(progress);
            videoDownloadView.mProgressBar.setProgress(percent);
        } else {
            // With no known total, the bar is shown full and the total is printed as "???".
            String progress = formatSize(sizeNow) + "/ ???";
            videoDownloadView.mProgressPercentText.setText(progress);
            videoDownloadView.mProgressBar.setProgress(100);
        }
        videoDownloadView.mTitleTextView.setVisibility(VISIBLE);
        // status must be non-null, because a switch on a null String throws.
        switch (status1) {
            case "downloading":
                videoDownloadView.mTitleTextView.setText(videoDownloadView.mContext.getString(R.string.item_file_downloading));
                break;
            case "not_exists":
                videoDownloadView.mTitleTextView.setText(videoDownloadView.mContext.getString(R.string.item_file_not_exist));
                break;
            case "stop":
                videoDownloadView.mTitleTextView.setText(videoDownloadView.mContext.getString(R.string.item_file_download_stop));
                break;
            case "downloaded":
                videoDownloadView.mTitleTextView.setText(videoDownloadView.mContext.getString(R.string.item_file_downloaded));
                Utility.freeMemory();
                if (mCurrentSmallFileInfo != null) {
                    Timber.e(" File download complete. %s",mCurrentSmallFileInfo.path );
                    // Repeats the item setup that onEdit does, now that the downloaded small file
                    // has a local copy.
                    if (mCurrentSmallFileInfo.path.equalsIgnoreCase(status)) {
                        mCurrentVideo.setUrl(mCurrentSmallFileInfo.getLocalFile().getAbsolutePath());
                        mCurrentFileInfo.loadInfo();
                        mCurrentSmallFileInfo.loadInfo();
                        Timber.e("Sending size = %s",Utility.formatSize(mCurrentSmallFileInfo.size));
                        mCurrentVideo.setDuration(mCurrentFileInfo.duration);
                        mCurrentVideo.setSize(mCurrentSmallFileInfo.size);
                        mCurrentVideo.setFileInfo(mCurrentFileInfo);
                        mCurrentVideo.setVideoViewlWidth(mCurrentVideo.getWidth());
                        mCurrentVideo.setVideoViewHeight(mCurrentVideo.getHeight());
                        goToPreviewScreen();
                    }
                }
                break;
            default:
                videoDownloadView.mTitleTextView.setText(videoDownloadView.mContext.getString(R.string.item_file_unknown));
                break;
        }
    }

    @SuppressLint("DefaultLocale")
    private static String formatSize(long originSize) {
        String s;

        // Above 1 MiB the value is floored to one decimal: 1572864 / 104857.6 = 15, which gives
        // 1.5 MB. Above 1 KiB it is truncated to whole KB, so 3000 gives 2 KB. From 1 to 1024
        // bytes it shows three decimals, so 500 gives 0.488 KB and exactly 1024 gives 1.000 KB.
        // Negative sizes give "unknown".
        if (originSize > 1024 * 1024) {
            s = (Math.floor(originSize / (1024 * 1024 * 0.1)) / 10) + " MB";
        } else if (originSize > 1024) {
            s = ((int) (originSize / 1024)) + " KB";
        } else if (originSize > 0) {
            s = String.format("%.3f KB", originSize / 1024f);
        } else if (originSize == 0) {
            s = "0 KB";
        } else {
            s = "unknown";
        }

        return s;
    }

    /**
     * Requires videoDownloadView to be non-null. updateViews checks it first, and
     * downloadVideoForEdit sets it before calling onEdit.
     */
    private static void goToPreviewScreen() {
        MainApplication.getInstance().getSharedPool().put("video_item", mCurrentVideo);
        if (videoDownloadView.mBlurBgImg != null) {
            videoDownloadView.mBlurBgImg.setVisibility(GONE);
        }
        videoDownloadView.setVisibility(View.GONE);
        DialogUtils.showProgressDialog(videoDownloadView.mContext, videoDownloadView.mContext.getString(R.string.please_wait), true);
        // Captures the context now, because the static field may be cleared if the view detaches
        // during the delay.
        Context context = videoDownloadView.mContext;

        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one. The one-second delay keeps the progress dialog up before the
        // activity starts.
        new Handler().postDelayed(() -> {
            DialogUtils.dismissProgressDialog();
            Intent intent = new Intent(context, VideoPreviewActivity.class);
            context.startActivity(intent);
        }, 1000);
    }

}
