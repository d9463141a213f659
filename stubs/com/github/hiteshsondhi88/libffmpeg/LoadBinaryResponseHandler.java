/* Stand-in for FFmpegAndroid 0.3.2 (hiteshsondhi88 libffmpeg): told, on the main thread, whether the ffmpeg executable is ready. */
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {

    public void onStart() {
    }

    public void onSuccess() {
    }

    public void onFailure() {
    }

    public void onFinish() {
    }
}
