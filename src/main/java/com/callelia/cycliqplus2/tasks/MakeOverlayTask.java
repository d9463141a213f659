/*
 * Renders overlay frames for a video into numbered PNG files on a background thread. The
 * constructor reads the video's frame size from its metadata and sizes the tramline view to match.
 * doInBackground then builds a base bitmap and, depending on the avatar and map flags, writes
 * either one merged image per whole second of video or a single image. Each write goes through
 * saveBitmapToSDCard, which sets a shared failure flag that onPostExecute checks before calling
 * the listener; progress reaches the listener as a percentage string.
 */
package com.callelia.cycliqplus2.tasks;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.application.MainApplication;
import com.callelia.cycliqplus2.listeners.VideoEditListener;
import com.callelia.cycliqplus2.models.AvatarData;
import com.callelia.cycliqplus2.models.VideoItem;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.callelia.cycliqplus2.utils.ImageUtils;
import com.callelia.cycliqplus2.utils.MapImageUtils;
import com.callelia.cycliqplus2.utils.StravaImageUtils;
import com.callelia.cycliqplus2.utils.StringUtils;
import com.callelia.cycliqplus2.utils.VideoUtils;
import com.callelia.cycliqplus2.widget.TramlineOverlay;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MakeOverlayTask extends AsyncTask<Void, Double, String> {
    private Activity mContext;

    /**
     * Frame dimensions stay 0 when the metadata lacks them, which makes doInBackground return null
     * without drawing anything.
     */
    private int frameHeight;
    private int frameWidth;
    /**
     * Running file index, incremented before each save so the first file is img1.png.
     */
    private int count;

    private ArrayList<Bitmap> mMapBitmaps;
    private VideoItem mVideoItem;
    private MediaMetadataRetriever retriever;
    private VideoEditListener videoEditListener;
    private TramlineOverlay mTramLine;
    /**
     * The last cropped map frame is kept across loop iterations, so seconds past the end of
     * mMapBitmaps reuse the most recent map, or pass null if there never was one.
     */
    private Bitmap mapImage;
    /**
     * Set only by saveBitmapToSDCard and read only in onPostExecute.
     */
    private boolean saveFailed;

    public MakeOverlayTask(Activity context, VideoItem videoItem, TramlineOverlay tramLine, ArrayList<Bitmap> mapBitmaps, VideoEditListener listener) {
        this.mContext = context;
        this.mTramLine = tramLine;
        this.mMapBitmaps = mapBitmaps;
        this.mVideoItem = videoItem;
        this.videoEditListener = listener;
        retriever = new MediaMetadataRetriever();
        retriever.setDataSource(mContext, Uri.parse(mVideoItem.getUrl()));
        if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) != null) {
            frameHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } else {
            videoEditListener.onFailure();
        }
        if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) != null) {
            frameWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        } else {
            videoEditListener.onFailure();
        }
        mTramLine.setVideoWidth(frameWidth);
        mTramLine.setVideoHeight(frameHeight);
        // The center is the middle of the frame in integer pixels, e.g. 1920x1080 gives (960,
        // 540).
        mTramLine.setCenterPoint(frameWidth / 2, frameHeight / 2);
        // init runs only after width, height and center are set, so the view is prepared at the
        // video's size.
        mTramLine.init();
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            // Returning inside the try still runs the finally block, so the retriever is released
            // on this path too.
            if (frameWidth <= 0 || frameHeight <= 0) {
                return null;
            }
            addAvatarOverlay();
        } finally {
            retriever.release();
        }
        // A non-blank result is what lets onPostExecute call onDone.
        return "success";
    }

    @Override
    protected void onProgressUpdate(Double... values) {
        super.onProgressUpdate(values);
        // Only the first published value is used, e.g. 37.5 is sent as "37.5".
        double progress = values[0];
        videoEditListener.onProgress("" + progress);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // A save failure takes precedence over the result; a null result with no failure calls
        // neither listener method.
        if (saveFailed) {
            videoEditListener.onFailure();
        } else if (!StringUtils.isBlank(s)) {
            videoEditListener.onDone(s);
        }
    }

    private void addAvatarOverlay() {
        Bitmap avatarBitmap;
        // With the tramline on, the tramline view is drawn at video size as the base; otherwise
        // the base is a blank ARGB_8888 bitmap.
        try {
            if (mVideoItem.isTramlineOn()) {
                avatarBitmap = ImageUtils.convertViewToBitmap(mTramLine, frameWidth, frameHeight);
            } else {
                Bitmap.Config conf = Bitmap.Config.ARGB_8888;
                avatarBitmap = Bitmap.createBitmap(frameWidth, frameHeight, conf);
            }
        } catch (OutOfMemoryError e) {
            Bitmap.Config conf = Bitmap.Config.ALPHA_8;
            avatarBitmap = Bitmap.createBitmap(frameWidth, frameHeight, conf);
        }
        // If the images folder already exists, cached watermark images are deleted before new
        // frames are written into it.
        File FolderPath = new File(FileUtils.FOLDER_PHONE_PATH + "images");
        if (!FolderPath.exists()) {
            FolderPath.mkdirs();
        } else {
            FileUtils.deleteCachedWaterMarkImages();
        }
        /*
        * if avatar panel is ON
        * */
        if (mVideoItem.isAvatarOn()) {
            // One frame is made per whole second of duration, e.g. 12,750 ms gives 12 frames, and
            // a clip shorter than a second gives none.
            long durationMsec = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            int subStartTime = mVideoItem.getSubvideoStratTime();

            List<String> ketList = new ArrayList<>();
            for (String key : mVideoItem.getAvatarMap().keySet()) {
                ketList.add(key);
            }
            // The dashboard background is scaled to half the frame width and a third of its
            // height, e.g. 960x360 for a 1920x1080 video.
            Bitmap backBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(MainApplication.getInstance().getResources(), R.drawable.dashboard_0), frameWidth / 2, frameHeight / 3, true);

            // The start second is shifted by the relative avatar time in milliseconds, e.g. start
            // 30 plus 4500 ms gives second 34.
            subStartTime += (int) (mVideoItem.getRelativeAvatarTime() / 1000);
            int avatarItemSize = (int) (durationMsec / 1000);

            ArrayList<AvatarData> afterCutList = new ArrayList<>(mVideoItem.getAvatarMap().values());
            List<AvatarData> avatarList = new ArrayList<>();
            avatarList.addAll(afterCutList);
            // Each metric other than "Speed" replaces avatarList with a list rebuilt from
            // afterCutList, so the last such metric decides its contents.
            for (int j = 0; j < mVideoItem.getAvatarItem().getMetricsList().size(); j++) {
                String metricUnit = mVideoItem.getAvatarItem().getMetricsList().get(j);
                if (!metricUnit.equals("Speed")) {
                    avatarList.clear();
                    ArrayList<AvatarData> afterMetricChangeList = ImageUtils.getNewListWithMetricResourceId(metricUnit, afterCutList);
                    avatarList.addAll(afterMetricChangeList);
                }
            }
            for (int i = 0; i < avatarItemSize; i++) {
                if (isCancelled()) {
                    break;
                }
                AvatarData avatarItem = VideoUtils.getAvatarItem(subStartTime + i, ketList, mVideoItem.getAvatarMap());
                // A second with no avatar data gets a placeholder whose values are null and whose
                // bar images are all metric_bar0.
                if (avatarItem == null) {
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
                // Map frame i is taken only while i is inside the map list; after that mapImage
                // keeps its previous value.
                if (mVideoItem.isMapOn() && mMapBitmaps.size() > 0) {
                    if (i < mMapBitmaps.size())
                        mapImage = MapImageUtils.getCroppedBitmap(mMapBitmaps.get(i));
                }
                Bitmap bitmap = StravaImageUtils.mergeBitmap(avatarBitmap, backBitmap, avatarItem, mVideoItem.getAvatarItem().getMetricsList(), mapImage);
                count++;
                saveBitmapToSDCard(FolderPath, bitmap, count);
                // Progress is i out of the frame count, e.g. frame 3 of 12 gives 25.0, so the
                // final report is (n-1)/n*100 and never reaches 100.
                double progress = (float) i * 1.0f / avatarItemSize * 100.0f;
                publishProgress(progress);
            }

            retriever.release();
        } else {
            if (mVideoItem.isMapOn()) {

                long durationMsec = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                int progressMsecVideo = (int) (durationMsec / 1000);
                // The map-only branch uses the same per-second loop and progress formula, merging
                // only the map onto the base bitmap.
                for (int i = 0; i < progressMsecVideo; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    if (mVideoItem.isMapOn() && i < mMapBitmaps.size())
                        mapImage = MapImageUtils.getCroppedBitmap(mMapBitmaps.get(i));

                    Bitmap bitmap = MapImageUtils.mergeBitmap(avatarBitmap, mapImage);
                    count++;
                    saveBitmapToSDCard(FolderPath, bitmap, count);
                    double progress = (float) i * 1.0f / progressMsecVideo * 100.0f;
                    publishProgress(progress);
                }
                retriever.release();
            } else {
                // With neither avatar nor map on, the base bitmap alone is saved once as img1.png.
                count++;
                saveBitmapToSDCard(FolderPath, avatarBitmap, count);
            }
        }
    }

    private void saveBitmapToSDCard(File path, Bitmap bitmap, int position) {
        // Files are named by position, and any existing file with that name is deleted before it
        // is rewritten.
        File imageFile = new File(path, "img" + position + ".png");
        if (imageFile.exists()) {
            imageFile.delete();
        }
        try {
            FileOutputStream fOut = new FileOutputStream(imageFile);
            // If PNG compression reports failure, the flag is set but the stream is still flushed
            // and closed.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut)) {
                saveFailed = true;
            }
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            // Any I/O error also sets the flag and is logged under the tag SAVE, so a failure is
            // reported once the task finishes.
            saveFailed = true;
            Log.d("SAVE", "There was a problem saving the bitmap. " + e.getMessage());
        }
    }
}
