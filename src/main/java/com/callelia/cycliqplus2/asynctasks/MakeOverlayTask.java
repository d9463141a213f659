/*
 * Produces the overlay images for a video edit as numbered PNG files in the images folder under
 * FileUtils.FOLDER_PHONE_PATH. The constructor opens the video with MediaMetadataRetriever, reads
 * its frame size, and sizes and centres the TramlineOverlay to match; the same retriever later
 * supplies the duration. doInBackground builds one base bitmap, either from the tramline view or
 * blank. It then writes one frame per whole second merged with avatar metrics and map crops, one
 * frame per second with map crops only, or a single frame. Progress reaches the listener as text,
 * and any failed write turns the result into a failure callback.
 */
package com.callelia.cycliqplus2.asynctasks;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.model.AvatarData;
import com.callelia.cycliqplus2.data.model.VideoItem;
import com.callelia.cycliqplus2.ui.application.MainApplication;
import com.callelia.cycliqplus2.ui.custom.TramlineOverlay;
import com.callelia.cycliqplus2.ui.listeners.VideoEditListener;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.callelia.cycliqplus2.utils.ImageUtils;
import com.callelia.cycliqplus2.utils.MapImageUtils;
import com.callelia.cycliqplus2.utils.StravaImageUtils;
import com.callelia.cycliqplus2.utils.StringUtils;
import com.callelia.cycliqplus2.utils.VideoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MakeOverlayTask extends AsyncTask<Void, Double, String> {

    private Activity mContext;
    private TramlineOverlay mTramLine;
    private ArrayList<Bitmap> mMapBitmaps;
    private VideoItem mVideoItem;

    /**
     * Opened in the constructor and shared by the constructor, addAvatarOverlay and
     * doInBackground, which releases it in its finally block.
     */
    private MediaMetadataRetriever retriever;
    private int frameWidth, frameHeight;
    /**
     * Running frame number, pre-incremented before each save, so files are named img1.png,
     * img2.png and onward.
     */
    private int count;
    private VideoEditListener videoEditListener;
    private static final String TAG = "MakeOverlayTask";
    /**
     * Kept across loop iterations so that a second without its own map bitmap reuses the last
     * crop; stays null when no map bitmap was ever used.
     */
    private Bitmap mapImage;
    /**
     * Set by any failed PNG write and checked after all frames, turning the result into null and
     * the callback into onFailure.
     */
    private boolean mSaveFailed;

    public MakeOverlayTask(Activity context, VideoItem videoItem, TramlineOverlay tramLine, ArrayList<Bitmap> mapBitmaps, VideoEditListener listener) {
        this.mContext = context;
        this.mTramLine = tramLine;
        this.mMapBitmaps = mapBitmaps;
        this.mVideoItem = videoItem;
        this.videoEditListener = listener;
        retriever = new MediaMetadataRetriever();
        // setDataSource runs on the thread that builds the task, not on the worker, and every
        // metadata read below depends on it.
        retriever.setDataSource(mContext, Uri.parse(mVideoItem.getUrl()));

        if (retriever.extractMetadata(android.media.
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) != null) {
            frameHeight = Integer.parseInt(retriever.extractMetadata(android.media.
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } else {
            // onFailure is called from the constructor here and frameHeight stays 0.
            // doInBackground then returns null without writing, and since mSaveFailed is false,
            // onPostExecute sends no second callback.
            videoEditListener.onFailure("");
        }

        if (retriever.extractMetadata(android.media.
                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) != null) {
            frameWidth = Integer.parseInt(retriever.extractMetadata(android.media.
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        } else {
            videoEditListener.onFailure("");
        }

        // update tramline value
        mTramLine.setVideoWidth(frameWidth);
        mTramLine.setVideoHeight(frameHeight);
        // For a 1920x1080 video the centre is (960, 540); size and centre are set before init is
        // called.
        mTramLine.setCenterPoint(frameWidth / 2, frameHeight / 2);
        mTramLine.init();
    }

    @Override
    protected String doInBackground(Void... args) {
        try {
            // A zero size from missing metadata, or a negative one, ends the task with a null
            // result before any bitmap is made.
            if (frameWidth <= 0 || frameHeight <= 0) {
                return null;
            }
            addAvatarOverlay();
        } finally {
            try { retriever.release(); } catch (IOException ignored) { }
        }
        // A write failure in any frame turns the result into null, even when later frames were
        // saved.
        return mSaveFailed ? null : "success";
    }

    @Override
    protected void onProgressUpdate(Double... values) {
        super.onProgressUpdate(values);
        double percentage = values[0];
        // The percentage is sent as text, for instance 50.0.
        videoEditListener.onProgress(percentage + "");
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);

        if (!StringUtils.isBlank(response)) {
            videoEditListener.onDone(response);
        } else if (mSaveFailed) {
            videoEditListener.onFailure("");
        }
    }

    private void addAvatarOverlay() {
        Bitmap finalBitmap;
        try {
            if (mVideoItem.isTramlineOn() && frameWidth > 0) {
                Timber.e("Tramline overlaying..." + frameWidth + " " + frameHeight);
                // The tramline view is drawn into a bitmap at the video's own frame size, so the
                // base layer matches the video pixels.
                finalBitmap = ImageUtils.convertViewToBitmap(mTramLine, frameWidth, frameHeight);
            } else {
                // invalid frame width then set defaults
                if (frameWidth == 0) {
                    Timber.e("invalid frame width");
                    cancel(true);
                    finalBitmap = Bitmap.createBitmap(1080, 589, Bitmap.Config.ARGB_8888);
                } else {
                    finalBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
                }
            }
        } catch (OutOfMemoryError e) {
            // The fallback keeps the frame size but stores only alpha, at one byte per pixel.
            finalBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ALPHA_8);
        }

        // An existing folder triggers FileUtils.deleteCachedWaterMarkImages first; a newly created
        // folder starts empty.
        File folder = new File(FileUtils.FOLDER_PHONE_PATH + FileUtils.FOLDER_IMAGES);
        if (!folder.exists()) {
            folder.mkdirs();
        } else {
            FileUtils.deleteCachedWaterMarkImages();
        }

        if (mVideoItem.isAvatarOn()) { // when avatar line is on
            String time = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Duration is in milliseconds, and parseLong throws when the key is missing.
            long duration = Long.parseLong(time);

            int startTime = mVideoItem.getSubvideoStratTime();

            // collect the time keys of the avatar data
            List<String> timeStrGroup = new ArrayList<>();
            for (String timeStr : mVideoItem.getAvatarMap().keySet()) {
                timeStrGroup.add(timeStr);
            }

            Bitmap avatarBitmap = BitmapFactory.decodeResource(MainApplication.getInstance().getResources(),
                    R.drawable.dashboard_0);
            // The dashboard graphic is scaled to half the frame width and a third of its height,
            // so 960x360 for a 1920x1080 video.
            avatarBitmap = Bitmap.createScaledBitmap(avatarBitmap, frameWidth / 2, frameHeight / 3, true);

            // Avatar lookups start at the subvideo start plus the relative avatar offset in whole
            // seconds. A start of 30 plus 4500 ms gives 34, so second i of the clip reads the
            // entry for 34 + i.
            startTime += (int) (mVideoItem.getRelativeAvatarTime() / 1000);

            // Truncated to whole seconds, so a 12800 ms clip produces 12 frames.
            long total = duration / 1000;

            ArrayList<AvatarData> resultList = new ArrayList<>(mVideoItem.getAvatarMap().values());
            List<AvatarData> imageResIDs = new ArrayList<>();
            imageResIDs.addAll(resultList);

            for (int i = 0; i < mVideoItem.getAvatarItem().getMetricsList().size(); i++) {
                String item = mVideoItem.getAvatarItem().getMetricsList().get(i);
                if (!item.equals("Speed")) {
                    imageResIDs.clear();
                    imageResIDs.addAll(ImageUtils.getNewListWithMetricResourceId(item, resultList));
                }
            }

            // isCancelled is checked before each second, so a cancel stops any further frames from
            // being written.
            for (int i = 0; i < total && !isCancelled(); i++) {
                // The lookup uses the collected key list and the avatar map; a second with no data
                // comes back null and gets the placeholder below.
                AvatarData avatarItem = VideoUtils.getAvatarItem(startTime + i, timeStrGroup, mVideoItem.getAvatarMap());

                if (avatarItem == null) {
                    // Placeholder entry: every metric value is null and every metric image is
                    // metric_bar0, with the loop index as id and time 0.
                    avatarItem = new AvatarData();
                    avatarItem.setAvatarId(i);
                    avatarItem.setTime("0");
                    avatarItem.setVelocitySmooth(null);
                    avatarItem.setVelocitySmoothImage(R.drawable.metric_bar0);
                    avatarItem.setAltitude(null);
                    avatarItem.setAltitudeImage(R.drawable.metric_bar0);
                    avatarItem.setHeartrate(null);
                    avatarItem.setHeartrateImage(R.drawable.metric_bar0);
                    avatarItem.setCadence(null);
                    avatarItem.setCadenceImage(R.drawable.metric_bar0);
                    avatarItem.setGradeSmooth(null);
                    avatarItem.setGradeSmoothImage(R.drawable.metric_bar0);
                    avatarItem.setWatts(null);
                    avatarItem.setWattsImage(R.drawable.metric_bar0);
                }

                // Map bitmaps are indexed by second; past the end of the list, the previous crop
                // in mapImage is reused.
                if (mVideoItem.isMapOn() && mMapBitmaps.size() > 0) {
                    if (i < mMapBitmaps.size())
                        mapImage = MapImageUtils.getCroppedBitmap(mMapBitmaps.get(i));
                }

                // Each second merges the same base bitmap, dashboard graphic and metrics list with
                // that second's avatar entry and the current map crop.
                Bitmap resultBitmap = StravaImageUtils
                        .mergeBitmap(finalBitmap, avatarBitmap, avatarItem,
                                mVideoItem.getAvatarItem().getMetricsList(), mapImage);
                saveBitmapToSDCard(folder, resultBitmap, ++count);

                // Progress is i / total * 100, so with 10 frames the values are 0, 10 and on up to
                // 90, never 100.
                publishProgress((double) ((i * 1.0f / total) * 100.0f));
            }

            // The retriever is also released when the task finishes (release() declares
            // IOException since API 29).
            try { retriever.release(); } catch (IOException ignored) { }
        } else if (mVideoItem.isMapOn()) {
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long duration = Long.parseLong(time);

            long total = duration / 1000;
            for (int i = 0; i < total && !isCancelled(); i++) {
                if (mVideoItem.isMapOn() && i < mMapBitmaps.size()) {
                    // This branch indexes mMapBitmaps by second; past its end the previous
                    // mapImage is reused.
                    mapImage = MapImageUtils.getCroppedBitmap(mMapBitmaps.get(i));
                }
                Bitmap resultBitmap = MapImageUtils.mergeBitmap(finalBitmap, mapImage);
                saveBitmapToSDCard(folder, resultBitmap, ++count);

                publishProgress((double) ((i * 1.0f / total) * 100.0f));
            }

            try { retriever.release(); } catch (IOException ignored) { }
        } else {
            // With neither avatar nor map on, only img1.png is written, holding the base bitmap.
            saveBitmapToSDCard(folder, finalBitmap, ++count);
        }
    }

    // Stores the processed frame into an image file
    private void saveBitmapToSDCard(File file, Bitmap bmp, int count) {
        // The name follows the counter passed in, and an existing file with that name is deleted
        // first.
        File image = new File(file, "img" + count + ".png");
        // if file already exists , delete it
        if (image.exists()) {
            image.delete();
        }
        try {
            try (FileOutputStream fos = new FileOutputStream(image)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            }
        } catch (Exception e) {
            // The failure is recorded rather than thrown, so the loop keeps writing later frames.
            mSaveFailed = true;
            Timber.d("There was a problem saving the bitmap. %s", e.getMessage());
        }
    }
}
