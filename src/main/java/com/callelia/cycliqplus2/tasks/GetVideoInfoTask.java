/*
 * Loads a VideoItem for one URL through VideoUtils.getVideoInfo on a background thread and
 * delivers it to the listener on the main thread.
 */
package com.callelia.cycliqplus2.tasks;

import android.os.AsyncTask;

import com.callelia.cycliqplus2.models.VideoItem;
import com.callelia.cycliqplus2.utils.VideoUtils;

public class GetVideoInfoTask extends AsyncTask<Void, Void, VideoItem> {

    public interface GetVideoInfoListener {
        void onGetVideoInfoComplete(VideoItem videoItem);
    }

    private String mVideoURL;
    private GetVideoInfoListener mCallback;

    public GetVideoInfoTask(String videoURL, GetVideoInfoListener callback) {
        this.mVideoURL = videoURL;
        this.mCallback = callback;
    }

    @Override
    protected VideoItem doInBackground(Void... params) {

        // Any exception leaves the result null, so the listener must handle a null VideoItem.
        VideoItem videoItem = null;
        try {

            videoItem = VideoUtils.getVideoInfo(mVideoURL);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return videoItem;
    }

    @Override
    protected void onPostExecute(VideoItem videoItem) {
        mCallback.onGetVideoInfoComplete(videoItem);
    }
}
