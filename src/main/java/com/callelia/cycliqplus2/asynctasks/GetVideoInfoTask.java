/*
 * Looks up a VideoItem for one URL through VideoUtils.getVideoInfo on a worker thread and passes
 * it to the listener on the main thread.
 */
package com.callelia.cycliqplus2.asynctasks;

import android.os.AsyncTask;

import com.callelia.cycliqplus2.data.model.VideoItem;
import com.callelia.cycliqplus2.utils.VideoUtils;

import timber.log.Timber;

public class GetVideoInfoTask extends AsyncTask<Void, Void, VideoItem> {

    private String mVideoURL;
    private GetVideoInfoListener mCallback;

    public GetVideoInfoTask(String videoURL, GetVideoInfoListener callback) {
        Timber.i("Running GetVideoInfoTask()...");
        Timber.i("videoURL: %s", videoURL);

        mVideoURL = videoURL;
        mCallback = callback;
    }

    @Override
    protected VideoItem doInBackground(Void... voids) {
        Timber.i("Running GetVideoInfoTask.doInBackground()...");

        // Stays null when the lookup throws, so the listener has to handle a null item; the
        // exception is only printed.
        VideoItem videoItem = null;
        try {
            Timber.i("mVideoURL: %s", mVideoURL);
            videoItem = VideoUtils.getVideoInfo(mVideoURL);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return videoItem;
    }

    @Override
    protected void onPostExecute(VideoItem videoItem) {
        Timber.i("Running onPostExecute()...");

        mCallback.onGetVideoInfoComplete(videoItem);
    }

    /**
     * Implemented by the caller and invoked once from onPostExecute when the task finishes.
     */
    public interface GetVideoInfoListener {
        void onGetVideoInfoComplete(VideoItem videoItem);
    }

}
