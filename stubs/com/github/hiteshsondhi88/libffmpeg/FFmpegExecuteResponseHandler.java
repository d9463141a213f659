/* Stand-in for FFmpegAndroid 0.3.2 (hiteshsondhi88 libffmpeg): told, on the main thread, how an ffmpeg command runs and ends. */
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegExecuteResponseHandler {

    void onSuccess(String message);

    void onProgress(String message);

    void onFailure(String message);

    void onStart();

    void onFinish();
}
