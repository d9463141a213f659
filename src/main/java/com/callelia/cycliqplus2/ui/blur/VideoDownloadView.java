/*
 * Shows an overlay for a camera video that either opens the preview at once, when the small file
 * is already on the device, or starts downloading that file and shows its progress. The file
 * entries, the video item and the active view are static, so the static updateViews callback can
 * find them. On a "downloaded" status for the matching path, that callback fills in the video item
 * and calls goToPreviewScreen. downloadVideoForEdit must run first to set that state; close stops
 * the small file's download and clears it.
 */
package com.callelia.cycliqplus2.ui.blur;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.model.VideoItem;
import com.callelia.cycliqplus2.file.FileInfo;
import com.callelia.cycliqplus2.fly12wifi.CameraCtrl;
import com.callelia.cycliqplus2.ui.application.MainApplication;
import com.callelia.cycliqplus2.ui.video.VideoPreviewActivity;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.Utility;

import java.io.File;
import java.util.HashMap;

import timber.log.Timber;

/**
 *  View that shows the download progress of a video before opening its preview
 */
public class VideoDownloadView extends RelativeLayout {

    public Context mContext;
    /**
     * Set by the instance created most recently or the one that starts a download, and cleared when
     * it leaves the window. The static methods updateViews and goToPreviewScreen act on it.
     */
    private static VideoDownloadView videoDownloadView;
    /**
     * Full-size file entry; it supplies the duration and is attached to the video item.
     */
    private static FileInfo mCurrentFileInfo;
    /**
     * Small file entry; its path is what gets downloaded and is compared with the srcPath of every
     * progress update.
     */
    private static FileInfo mCurrentSmallFileInfo;
    /**
     * Video item handed to the preview screen through the application's shared pool.
     */
    private static VideoItem mCurrentVideo;
    private TextView mNameTextView;
    private ImageView mBlurBgImg;

    public TextView mTitleTextView;
    private LinearLayout mProgressLayout;
    public ProgressBar mProgressBar;
    public TextView mProgressPercentText;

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
     * Initialize the view
     */
    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.blur_download_thumb, this, true);
        // Makes each new instance the target of the static methods, replacing any earlier one.
        videoDownloadView = this;

        ImageView close = findViewById(R.id.blurView_close);
        TextView btnText = findViewById(R.id.blurView_btnText);
        mTitleTextView = findViewById(R.id.blurView_grayText);
        mProgressLayout = findViewById(R.id.blur_video_progress_container);
        mProgressBar = findViewById(R.id.blur_video_progress);
        mProgressPercentText = findViewById(R.id.blur_video_progress_percentage);
        mNameTextView = findViewById(R.id.blurView_nameText);

        // Title and progress stay hidden until a download starts: downloadVideoForEdit shows the
        // progress row and updateViews shows the title.
        mTitleTextView.setVisibility(GONE);
        mProgressLayout.setVisibility(GONE);

        close.setOnClickListener(view -> close());

        btnText.setOnClickListener(view -> close());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Claims the static slot only when it is empty, so attaching a second view does not take
        // over from the one in use.
        if (videoDownloadView == null) {
            videoDownloadView = this;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the slot only if this instance still holds it, so detaching an older view leaves
        // a newer one reachable.
        if (videoDownloadView == this) {
            videoDownloadView = null;
        }
    }

    /**
     * Method called on close button click
     */
    public void close() {
        if (mBlurBgImg != null) {
            mBlurBgImg.setVisibility(GONE);
        }
        setVisibility(GONE);
        // Stops the small file's download before the entries are cleared; once they are null,
        // updateViews returns early for any later callback.
        if (mCurrentSmallFileInfo != null) {
            CameraCtrl.stopDownloadFile(mCurrentSmallFileInfo.path, true);
        }
        mCurrentVideo = null;
        mCurrentSmallFileInfo = null;
        mCurrentFileInfo = null;
    }

    /**
     * Shows the overlay with the progress reset to zero, stores the two entries and the video item
     * in the static fields, then hands over to onEdit.
     */
    public void downloadVideoForEdit(FileInfo fullFileInfo, FileInfo smallFileInfo, VideoItem videoItem, ImageView blurBgImg) {
        videoDownloadView = this;
        mBlurBgImg = blurBgImg;
        if (mBlurBgImg != null) {
            mBlurBgImg.setVisibility(VISIBLE);
        }

        setVisibility(VISIBLE);

        mProgressLayout.setVisibility(VISIBLE);
        mProgressBar.setProgress(0);

        mCurrentFileInfo = null;
        mCurrentSmallFileInfo = null;

        mCurrentFileInfo = fullFileInfo;
        mCurrentSmallFileInfo = smallFileInfo;
        mCurrentVideo = videoItem;

        onEdit();
    }

    /**
     * Opens the preview if the video is available locally, otherwise starts its download
     */
    public void onEdit() {
        if (mBlurBgImg != null) {
            mBlurBgImg.setVisibility(GONE);
        }

        setVisibility(GONE);

        // Shown on every call, including when there is no small file entry.
        Toast.makeText(mContext, mContext.getString(R.string.video_on_progress), Toast.LENGTH_SHORT).show();

        // Without a small file entry there is nothing to open or download, so the overlay just
        // stays hidden.
        if (mCurrentSmallFileInfo == null) {
            if (mBlurBgImg != null) {
                mBlurBgImg.setVisibility(GONE);
            }
            setVisibility(GONE);
            return;
        }

        File localFile = null;
        // When the entry reports it exists, its own local file is used; otherwise its path is
        // tried as a file on this device.
        if (mCurrentSmallFileInfo.exists()) {
            localFile = mCurrentSmallFileInfo.getLocalFile();
        }

        else {
            File file = new File(mCurrentSmallFileInfo.path);
            if (file.exists()) {
                localFile = file;
            }
            else {
                Timber.e(" No file exists");
            }
        }

        mNameTextView.setText(mCurrentSmallFileInfo.name);

        if (localFile != null) {
            Utility.freeMemory();
            Timber.d("Local file path = %s", localFile.getAbsolutePath());
            // The URL comes from the local copy, both entries reload their info, the duration
            // comes from the full file and the size from the small one.
            mCurrentVideo.setUrl(localFile.getAbsolutePath());
            mCurrentFileInfo.loadInfo();
            mCurrentSmallFileInfo.loadInfo();
            mCurrentVideo.setDuration(mCurrentFileInfo.duration);
            mCurrentVideo.setSize(mCurrentSmallFileInfo.size);

            mCurrentVideo.setFileInfo(mCurrentFileInfo);

            // The view size is copied from the video item's own width and height.
            mCurrentVideo.setVideoViewlWidth(mCurrentVideo.getWidth());
            mCurrentVideo.setVideoViewHeight(mCurrentVideo.getHeight());

            goToPreviewScreen();
        }
        else if (mCurrentSmallFileInfo != null) {
            // Downloads into the entry's cache file with ".tmp" appended, passing size and date
            // joined by "|" as the first argument; progress then arrives through updateViews.
            Toast.makeText(mContext, mContext.getString(R.string.wait_while_download), Toast.LENGTH_LONG).show();
            // Downloading now
            CameraCtrl.downloadFile(mCurrentSmallFileInfo.size +
                            "|" + mCurrentSmallFileInfo.date, new File(mCurrentSmallFileInfo
                            .getCacheFile().getAbsolutePath() + ".tmp"),
                    mCurrentSmallFileInfo.path, false, 0, true);
        }
        else {
            Toast.makeText(mContext, mContext.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     *  Method to update video download progress
     * @param data download state with srcPath, status, sizeAll and sizeNow
     */
    public static void updateViews(HashMap data) {
        String path = (String) data.get("srcPath");
        String status = (String) data.get("status");
        // sizeAll and sizeNow must be present as Long values; a missing key throws
        // NullPointerException on unboxing.
        long sizeAll = (long) data.get("sizeAll");
        long sizeNow = (long) data.get("sizeNow");

        // Ignores updates when no download is active or no view is attached to show them.
        if (mCurrentSmallFileInfo == null || mCurrentSmallFileInfo.path == null || videoDownloadView == null) {
            return;
        }
        // Updates for any other file are dropped, so only the small file being fetched drives this
        // view.
        if (!mCurrentSmallFileInfo.path.equals(path)) {
            return;
        }

        int percentage;
        String progress;
        if (sizeAll > 0) {
            // Multiplying in long avoids overflow; for 3145728 of 10485760 bytes this gives 30 and
            // the text "3.0 MB/10.0 MB (30%)".
            percentage = (int) (sizeNow * 100 / sizeAll);
            progress = formatSize(sizeNow) + "/" + formatSize(sizeAll) + " (" + percentage + "%)";
            videoDownloadView.mProgressPercentText.setText(progress);
            videoDownloadView.mProgressBar.setProgress(percentage);
        }
        else {
            // With an unknown total the bar is shown full and only the received size is reported.
            progress = formatSize(sizeNow) + "/ ???";
            videoDownloadView.mProgressPercentText.setText(progress);
            videoDownloadView.mProgressBar.setProgress(100);
        }

        videoDownloadView.mTitleTextView.setVisibility(VISIBLE);

        switch (status) {
            case "downloading":
                videoDownloadView.mTitleTextView.setText(videoDownloadView.mContext.getString(R.string.item_file_downloading));
                break;
            case "stop":
                videoDownloadView.mTitleTextView.setText(videoDownloadView.mContext.getString(R.string.item_file_download_stop));
                break;
            case "downloaded":
                videoDownloadView.mTitleTextView.setText(videoDownloadView.mContext.getString(R.string.item_file_downloaded));
                // Fills the video item the same way as the local-file case in onEdit, using the
                // downloaded local file.
                Utility.freeMemory();
                if (mCurrentSmallFileInfo != null) {
                    Timber.i(" File download complete. %s", mCurrentSmallFileInfo.path);

                    if (mCurrentSmallFileInfo.path.equalsIgnoreCase(path)) {
                        mCurrentVideo.setUrl(mCurrentSmallFileInfo.getLocalFile().getAbsolutePath());
                        mCurrentFileInfo.loadInfo();
                        mCurrentSmallFileInfo.loadInfo();
                        Timber.d("Sending size = %s", Utility.formatSize(mCurrentSmallFileInfo.size));
                        mCurrentVideo.setDuration(mCurrentFileInfo.duration);
                        mCurrentVideo.setSize(mCurrentSmallFileInfo.size);

                        mCurrentVideo.setFileInfo(mCurrentFileInfo);

                        mCurrentVideo.setVideoViewlWidth(mCurrentVideo.getWidth());
                        mCurrentVideo.setVideoViewHeight(mCurrentVideo.getHeight());

                        goToPreviewScreen();
                    }
                }
                break;
            case "not_exists":
                videoDownloadView.mTitleTextView.setText(videoDownloadView.mContext.getString(R.string.item_file_not_exist));
                break;
            default:
                videoDownloadView.mTitleTextView.setText(videoDownloadView.mContext.getString(R.string.item_file_unknown));
                break;
        }
    }

    /**
     * Format video file size
     */
    private static String formatSize(long bytes) {
        String progressSize = "unknown";
        if (bytes > 1024 * 1024) {
            // Dividing by 104857.6, truncating and dividing by 10.0 keeps one decimal: 1572864
            // bytes becomes 15 and then "1.5 MB".
            progressSize = String.valueOf((long) (bytes / 104857.6) / 10.0 + " MB");
        } else if (bytes > 1024) {
            // Integer division drops the remainder, so 2047 bytes gives "1 KB".
            progressSize = String.valueOf((int) (bytes / 1024) + " KB");
        } else if (bytes > 0) {
            // Up to 1024 bytes are shown as a fraction, so 512 bytes gives "0.500 KB";
            // String.format uses the default locale, which may change the decimal separator.
            progressSize = String.format("%.3f KB", (double) bytes / 1024);
        } else if (bytes == 0) {
            progressSize = "0 KB";
        }
        // Negative sizes fall through every branch and return "unknown".
        return progressSize;
    }

    /**
     * Opens the video preview screen
     */
    private static void goToPreviewScreen() {

        // Pass videoItem as shared object
        MainApplication.getInstance().getSharedPool().put("video_item", mCurrentVideo);

        // Hides the overlay and its background before the progress dialog appears.
        if (videoDownloadView.mBlurBgImg != null) {
            videoDownloadView.mBlurBgImg.setVisibility(GONE);
        }

        videoDownloadView.setVisibility(GONE);

        DialogUtils.showProgressDialog(videoDownloadView.mContext, videoDownloadView.mContext.getString(R.string.please_wait), true);
        // The context is captured now, because the static view may be cleared by detaching during
        // the one-second delay.
        Context context = videoDownloadView.mContext;

        // Go to preview screen after 1s
        new Handler().postDelayed(() -> {
            // The handler is created on the calling thread, so this runs on that thread's looper
            // after 1000 ms.
            DialogUtils.dismissProgressDialog();
            // The intent carries no extras; the video item travels only through the "video_item"
            // entry in the shared pool.
            Intent videoPreviewIntent = new Intent(context, VideoPreviewActivity.class);
            context.startActivity(videoPreviewIntent);
        }, 1000);
    }
}
