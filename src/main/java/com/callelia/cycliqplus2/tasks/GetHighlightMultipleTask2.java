/*
 * Cuts several clips, each from its own source video, with FFmpeg and joins them into one
 * highlight file, reporting progress and the result to a listener. The cuts run one after another:
 * each cut's success callback records its output path, advances mCurrentPos and calls
 * startMediaCodec for the next clip, and after the last clip it runs the concat merge. Progress is
 * split into finalSize equal shares, one per clip and one for the merge. The result is delivered
 * by the merge's success callback, which calls onPostExecute directly with the merged path, while
 * the "success" returned by doInBackground is ignored there.
 */
package com.callelia.cycliqplus2.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.callelia.cycliqplus2.listeners.VideoHighlightTitleListener;
import com.callelia.cycliqplus2.models.HighlightMultipleVideoModel2;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.callelia.cycliqplus2.utils.TimeUtils;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class GetHighlightMultipleTask2 extends AsyncTask<Void, Double, String> {

    private final String TAG = GetHighlightTask.class.getSimpleName();
    private Context mContext;
    private FFmpeg mFfmpeg;
    private int mSelectedDuration;
    /**
     * Paths of the finished cuts in clip order; the merge joins them in this order, failures
     * delete them, and a successful merge hands them to onDone.
     */
    private List<String> mOutputFileNames = new ArrayList<>();
    private List<HighlightMultipleVideoModel2> highlightVideoModels;
    private VideoHighlightTitleListener mListener;
    /**
     * Index of the next clip to cut, which also equals the number of finished cuts used in the
     * progress formula.
     */
    private int mCurrentPos = 0;
    private String mMergedOuputPath;
    /**
     * Set once any FFmpeg output line contains "mono" and never reset, so one mono clip marks the
     * whole result.
     */
    private boolean isMono = false;
    /**
     * One progress share per clip plus one for the merge; with 3 clips this is 4, so each share is
     * 25%.
     */
    private int finalSize;

    public GetHighlightMultipleTask2(Context context, FFmpeg ffmpeg, int videoLength, int selectedDuration, List<HighlightMultipleVideoModel2> selectedSeconds, VideoHighlightTitleListener listener) {
        this.mContext = context;
        this.mFfmpeg = ffmpeg;
        this.mSelectedDuration = selectedDuration;
        this.highlightVideoModels = new ArrayList<>();
        this.mListener = listener;

        // A clip that would reach or pass videoLength is moved back by its own length; e.g.
        // videoLength 60, start 55, length 5 gives 60 >= 60, so start becomes 50. The model object
        // from the caller's list is changed in place.
        for (int i = 0; i < selectedSeconds.size(); i++) {
            if ((selectedSeconds.get(i).start + selectedSeconds.get(i).length) >= videoLength) {
                HighlightMultipleVideoModel2 videoModel2 = selectedSeconds.get(i);
                videoModel2.start -= videoModel2.length;

                this.highlightVideoModels.add(videoModel2);
            } else {
                this.highlightVideoModels.add(selectedSeconds.get(i));
            }
        }
        finalSize = highlightVideoModels.size() + 1;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // Starts the chain at the first clip; any further cuts and the merge are started from
            // FFmpeg callbacks.
            startMediaCodec(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "success";
    }

    @Override
    protected void onProgressUpdate(Double... progress) {
        super.onProgressUpdate(progress);
        double val = progress[0];
        mListener.onProgress("" + val);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Only a real path passes this check, so onDone fires for the merged path and not for the
        // "success" returned by doInBackground.
        if (!result.equals("success")) {
            mListener.onDone(result, isMono, mOutputFileNames);
        }
    }

    private void startMediaCodec(int index) {
        // Once cancelled, the chain stops here without any listener call.
        if (!isCancelled()) {
            // Cut the clips one by one, then merge them once all are done.
            if (index == highlightVideoModels.size()) {
                mergeAllVideos();
            } else {
                // Reports the shares of the cuts already done, e.g. index 1 with finalSize 4 gives
                // 25.0.
                publishProgress((double) ((index * 1.0f / finalSize) * 100));
                String outputPath = getOutputPath(false);
                cutVideoViaFFMPEG(outputPath, highlightVideoModels.get(index));
            }
        }
    }

    private void cutVideoViaFFMPEG(final String outputFilePath, final HighlightMultipleVideoModel2 videoModel) {
        String time = TimeUtils.timeToFormatString(videoModel.start);
        String length = TimeUtils.timeToFormatString(videoModel.length);
        // Default for clips without audio: a silent stereo 44.1 kHz track is generated as the
        // first input and encoded to AAC, the video is copied, and -shortest ends the output when
        // the video ends. Putting -ss before the source -i seeks the input.
        String[] cmd = new String[]{"-f", "lavfi", "-i", "anullsrc=channel_layout=stereo:sample_rate=44100", "-ss", time, "-i", videoModel.ffmpegModel.getVideoPath(), "-y", "-t", length, "-c:v", "copy", "-c:a", "aac", "-shortest", "-preset", "ultrafast", outputFilePath};

        if (videoModel.ffmpegModel.isWithAudio()) {
            // With audio, all streams are copied except the audio, which is re-encoded to AAC.
            cmd = new String[]{"-ss", time, "-i", videoModel.ffmpegModel.getVideoPath(), "-y", "-t", length, "-c", "copy", "-acodec", "aac", "-preset", "ultrafast", outputFilePath};

            if (videoModel.ffmpegModel.isAudioValid()) {
                // With audio that is already valid, every stream is copied without re-encoding.
                cmd = new String[]{"-ss", time, "-i", videoModel.ffmpegModel.getVideoPath(), "-y", "-t", length, "-c", "copy", "-preset", "ultrafast", outputFilePath};
            }
        }

        try {
            mFfmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    // Records the finished cut before moving on, so the next call sees the updated
                    // index and list.
                    mOutputFileNames.add(outputFilePath);
                    mCurrentPos += 1;
                    try {
                        startMediaCodec(mCurrentPos);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onProgress(String s) {
                    if (s.contains("mono")) {
                        isMono = true;
                    }

                    // The time is parsed only for the commands that encode audio.
                    if (!videoModel.ffmpegModel.isAudioValid()) {
                        if (s.contains("size") && s.contains("time") && s.contains("bitrate")) {
                            // The "+ 5" skips "time="; e.g. "time=00:00:02.50 bitrate" yields
                            // "00:00:02.50 ", which splits into 0 h, 0 min and 2.5 s, because
                            // parseFloat ignores the trailing space.
                            int startIndex = s.indexOf("time") + 5;
                            int endIndex = s.indexOf("bitrate");
                            double percent = 0.0;
                            String outputString = s.substring(startIndex, endIndex);

                            String[] time = outputString.split(":");
                            // Skips parsing for a zero-length clip (no division by zero) and for a
                            // value without three fields.
                            if (time.length > 2 && videoModel.length > 0) {
                                try {
                                    float outputInt = (Integer.parseInt(time[0]) * 3600) + (Integer.parseInt(time[1]) * 60) + Float.parseFloat(time[2]);
                                    percent = outputInt / (float) videoModel.length;
                                } catch (NumberFormatException e) {
                                    percent = 0.0;
                                }
                            }
                            // Adds the part of the current clip to the finished ones, e.g. 2.5 s
                            // of a 5 s clip with mCurrentPos 1 and finalSize 4 gives (1.5 / 4) *
                            // 100 = 37.5.
                            double value = ((mCurrentPos + percent) * 1.0 / finalSize) * 100;

                            publishProgress(value);
                        }
                    }

                }

                @Override
                public void onFailure(String s) {
                    // The finished clips are deleted, and the failing clip's file is deleted
                    // separately because its path was never added.
                    FileUtils.deleteCacheFilesByURL(mOutputFileNames);
                    new File(outputFilePath).delete();
                    // The chain ends here, because no further startMediaCodec call is made.
                    mListener.onFailure();
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }
            });

        } catch (Exception e) {
            // Reached when execute itself throws; the listener gets the same failure call as a
            // failed run.
            FileUtils.deleteCacheFilesByURL(mOutputFileNames);
            mListener.onFailure();
        }
    }

    private void mergeAllVideos() {
        final String listVideos = generateList(mOutputFileNames.toArray());

        // The merged output is cut off at a fixed time picked by mSelectedDuration: 30.75 s for
        // 30, 57.25 s for 60 and 10.5 s for any other value.
        String lastStopAt = "00:00:10.5";
        if (mSelectedDuration == 30) {
            lastStopAt = "00:00:30.75";
        } else if (mSelectedDuration == 60) {
            lastStopAt = "00:00:57.25";
        }

        final String mergedOuputPath = getOutputPath(true);
        // Uses the concat demuxer on the list file; "-safe 0" lets the list hold absolute paths,
        // and "-c copy" joins without re-encoding.
        String[] cmd = new String[]{"-f", "concat", "-safe", "0", "-ss", "00:00:00", "-i", listVideos, "-to", lastStopAt, "-c", "copy", "-avoid_negative_ts", "1", "-y", mergedOuputPath};

        try {
            mFfmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    mMergedOuputPath = mergedOuputPath;
                    // The merged path is not "success", so onPostExecute passes it to onDone
                    // together with the cut files.
                    onPostExecute(mMergedOuputPath);
                }

                @Override
                public void onProgress(String s) {
                    Log.e("FFMPEG", s);

                    if (s.contains("mono")) {
                        isMono = true;
                    }

                    if (s.contains("size") && s.contains("time") && s.contains("bitrate")) {
                        int startIndex = s.indexOf("time") + 5;
                        int endIndex = s.indexOf("bitrate");
                        double percent = 0.0;
                        String outputString = s.substring(startIndex, endIndex);

                        String[] time = outputString.split(":");
                        if (time.length > 2 && mSelectedDuration > 0) {
                            try {
                                float outputInt = (Integer.parseInt(time[0]) * 3600) + (Integer.parseInt(time[1]) * 60) + Float.parseFloat(time[2]);
                                // The merge progress is measured against the whole highlight
                                // length rather than one clip.
                                percent = outputInt / (float) mSelectedDuration;
                            } catch (NumberFormatException e) {
                                percent = 0.0;
                            }
                        }
                        // All cut shares count as done; e.g. 3 clips with 15 s of 30 merged gives
                        // (3.5 / 4) * 100 = 87.5.
                        double value = ((highlightVideoModels.size() + percent) * 1.0 / finalSize) * 100;

                        publishProgress(value);
                    }
                }

                @Override
                public void onFailure(String s) {
                    // The cut files are deleted only on failure; after a successful merge they
                    // stay and are passed to the listener.
                    FileUtils.deleteCacheFilesByURL(mOutputFileNames);
                    new File(mergedOuputPath).delete();
                    mListener.onFailure();
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                    // Removes the list file whether the merge succeeded or failed.
                    new File(listVideos).delete();
                }
            });

        } catch (Exception e) {
            FileUtils.deleteCacheFilesByURL(mOutputFileNames);
            mListener.onFailure();
        }
    }

    /**
     * Writes one "file '<path>'" line per entry, which is the format the concat demuxer reads, to
     * a temp file in the default temp directory, and returns its absolute path.
     */
    private String generateList(Object[] names) {
        Writer outFile1 = null;
        final String LINE_BREAK = "\n";
        try {
            File file = File.createTempFile("ffmpeg-list", ".txt");
            final String filename = file.getAbsolutePath();
            outFile1 = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(file)));
            for (Object name : names) {
                String line = "file '" + name.toString() + "'" + LINE_BREAK;
                outFile1.write(line);
            }
            outFile1.close();

            return filename;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outFile1 != null) {
                try {
                    outFile1.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returned only when writing the list failed.
        return "/";
    }

    /**
     * Makes a unique .MTS file in the app cache directory: "--" prefix for cuts and
     * "HighlightTemp_" for the merge. createTempFile adds its own suffix after the timestamp. If
     * it throws, a path under FileUtils.FOLDER_PHONE_PATH is used instead.
     */
    private String getOutputPath(boolean isMerge) {
        String prefix = "--";
        if (isMerge) {
            prefix = "HighlightTemp_";
        }
        String outputPath = FileUtils.FOLDER_PHONE_PATH + prefix + System.currentTimeMillis() + ".MTS";
        try {
            outputPath = File.createTempFile(prefix + System.currentTimeMillis(), ".MTS", mContext.getCacheDir()).getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outputPath;
    }
}
