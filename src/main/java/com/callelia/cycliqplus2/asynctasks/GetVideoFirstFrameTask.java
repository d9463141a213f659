/*
 * Loads a video's first frame as a Bitmap. The constructor stores the path and the listener.
 * doInBackground calls VideoUtils.getFirstFrameUsingThumbnailUtil on AsyncTask's worker thread,
 * and onPostExecute passes the result to the listener on the main thread. Like any AsyncTask, an
 * instance can be executed only once.
 */
package com.callelia.cycliqplus2.asynctasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.callelia.cycliqplus2.utils.VideoUtils;

import timber.log.Timber;

/**
 * Reads a video's first frame off the main thread. Any exception is swallowed, so the listener
 * receives null and must handle it.
 */
public class GetVideoFirstFrameTask extends AsyncTask<Void, Void, Bitmap> {

    private String mVideoPath;
    private GetFirstFrameListener mCallback;

    public GetVideoFirstFrameTask(String videoPath, GetFirstFrameListener callback) {
        Timber.i("Running GetVideoFirstFrameTask()...");
        Timber.i("videoPath: %s", videoPath);

        mVideoPath = videoPath;
        mCallback = callback;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        Timber.i("Running GetVideoFirstFrameTask.doInBackground()...");

        Bitmap bitmap = null;
        try {
            bitmap = VideoUtils.getFirstFrameUsingThumbnailUtil(mVideoPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        Timber.i("Running onPostExecute()...");

        // Called with no null check, so the listener given to the constructor must be non-null.
        mCallback.onGetFirstFrameComplete(bitmap);
    }

    public interface GetFirstFrameListener {
        void onGetFirstFrameComplete(Bitmap bitmap);
    }

}
