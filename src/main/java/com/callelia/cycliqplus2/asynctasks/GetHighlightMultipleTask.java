/*
 * Cuts clips out of their source videos with FFmpeg one after another, then concatenates the
 * pieces into one highlight file trimmed to an end picked from the selected duration.
 * doInBackground only starts the first cut. Each asynchronous FFmpeg completion callback advances
 * mCurrentPos and starts the next cut, and once the index reaches the clip count mergeAllVideos
 * runs. Progress is built from finalSize, mCurrentPos and FFmpeg log lines and reaches the
 * listener as a percentage string. Merge success calls onPostExecute directly with the output
 * path, which reaches onDone; a failure or cancel deletes the pieces and calls onFailure.
 */
package com.callelia.cycliqplus2.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.callelia.cycliqplus2.data.model.HighlightMultipleVideoModel2;
import com.callelia.cycliqplus2.ui.listeners.VideoHighlightTitleListener;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.callelia.cycliqplus2.utils.TimeUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class GetHighlightMultipleTask extends AsyncTask<Void, Double, String> {

    private static final String TAG = "GetHighlightMultipleTask";
    private Context mContext;
    private int mSelectedDuration;
    /**
     * Index of the clip being cut, which is also the count of finished clips, so it is the base
     * for progress.
     */
    private int mCurrentPos = 0;
    private List<HighlightMultipleVideoModel2> highlightVideoModels = new ArrayList<>();
    private VideoHighlightTitleListener mListener;
    /**
     * Set when any FFmpeg log line contains "mono" and never reset, so it stays true for the rest
     * of the task.
     */
    private boolean isMono = false;
    /**
     * Paths of finished pieces in cut order, which is also the order written to the concat list.
     */
    private List<String> mOutputFileNames = new ArrayList<>();
    private String mMergedOuputPath;
    private int finalSize;

    public GetHighlightMultipleTask(Context context, int selectedDate, int selectedDuration, List<HighlightMultipleVideoModel2> currentVideoModels, VideoHighlightTitleListener listener) {
        mContext = context;
        mSelectedDuration = selectedDuration;
        highlightVideoModels = new ArrayList<>();
        mListener = listener;
        // Clips reaching past selectedDate get their start shifted back by their own length
        for (int i = 0; i < currentVideoModels.size(); i++) {
            // Example: start 100, length 10 and selectedDate 105 give 110 >= 105, so start becomes
            // 90. The caller's model object itself is changed.
            if (currentVideoModels.get(i).start + currentVideoModels.get(i).length >= selectedDate) {
                HighlightMultipleVideoModel2 model = currentVideoModels.get(i);
                model.start -= model.length;
                highlightVideoModels.add(model);
            } else {
                highlightVideoModels.add(currentVideoModels.get(i));
            }
        }

        // One extra step for the final merge, used for progress
        finalSize = highlightVideoModels.size() + 1;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            // Only launches the first FFmpeg run, which returns at once; the chain continues in
            // FFmpeg callbacks after this method has returned.
            startMediaCodec(mCurrentPos);
        } catch (Exception ex) {
          ex.printStackTrace();
        }

        // onPostExecute ignores this fixed value; the result reaches the listener through the
        // direct call in mergeAllVideos.
        return "success";
    }

    @Override
    protected void onProgressUpdate(Double... values) {
        // call UI main thread.
        super.onProgressUpdate(values);
        double percentage = values[0];
        // Runs on the main thread; the listener gets the number as text, such as "37.5".
        mListener.onProgress("" + percentage);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (!s.equals("success")){
            mListener.onDone(s, isMono, mOutputFileNames);
        }
    }

    private void startMediaCodec(int trackIndex) {
        // A cancelled task stops the chain here without deleting pieces or calling the listener.
        if (!isCancelled()) {
            if (trackIndex == highlightVideoModels.size()) {
                mergeAllVideos();
            } else {
                // Percent at the start of a clip: with 3 clips, clip 1 reports 1/4 of 100, which
                // is 25.
                float percent = (trackIndex * 1.0f / finalSize) * 100f;
                publishProgress((double) percent);
                String outputPath = getOutputPath(false);
                cutVideoViaFFMPEG(outputPath, highlightVideoModels.get(trackIndex));
            }
        }
    }

    private void cutVideoViaFFMPEG(String outputPath, HighlightMultipleVideoModel2 model) {
        String fromTime = TimeUtils.timeToFormatString(model.start);
        String totalTime = TimeUtils.timeToFormatString(model.length);
        // Used for clips without audio. A silent stereo 44.1 kHz track from lavfi is encoded as
        // AAC, video is copied, and -shortest ends the output with the video.
        String[] cmds = new String[]{"-f", "lavfi", "-i", "anullsrc=channel_layout=stereo:sample_rate=44100", "-ss", fromTime, "-i", model.ffmpegModel.getVideoPath(), "-y", "-t", totalTime, "-c:v", "copy", "-c:a", "aac", "-shortest", "-preset", "ultrafast", outputPath};
        // Audio that is present but not valid is re-encoded to AAC, because -acodec overrides -c
        // copy for audio; valid audio is copied as it is.
        if (model.ffmpegModel.isWithAudio()) {
            cmds = new String[]{"-ss", fromTime, "-i", model.ffmpegModel.getVideoPath(), "-y", "-t", totalTime, "-c", "copy", "-acodec", "aac", "-preset", "ultrafast", outputPath};
            if (model.ffmpegModel.isAudioValid()) {
                cmds = new String[]{"-ss", fromTime, "-i", model.ffmpegModel.getVideoPath(), "-y", "-t", totalTime, "-c", "copy", "-preset", "ultrafast", outputPath};
            }
        }
        // Registered again before each run so that the callback reads this clip's model.
        Config.enableLogCallback(message -> {
            // Show the progress from beginning to end.
            Timber.tag("mobile-ffmpeg").i(message.getText());
            if (message.getText().contains("mono")) {
                isMono = true;
            }
            // Only clips without valid audio report progress during the cut; the others report
            // only their start percent.
            if(!model.ffmpegModel.isAudioValid() && message.getText().contains("size") && message.getText().contains("time") && message.getText().contains("bitrate")) {
                // The +5 skips "time=", and the text up to "bitrate" is read as hh:mm:ss.ff.
                int start_index = message.getText().indexOf("time") + 5;
                int end_index = message.getText().indexOf("bitrate");
                String FFMPEGTime = message.getText().substring(start_index, end_index);
                String[] parts = FFMPEGTime.split(":");
                float totalFFMPEGTime = 0;
                // A line that doesn't split into three parts leaves the time at 0, so progress
                // stays at the clip's start.
                if (parts.length == 3 && model.length > 0) {
                    totalFFMPEGTime = Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Float.parseFloat(parts[2]);
                }
                double ffmpegUsedTime = totalFFMPEGTime / model.length;
                // Example: time=00:00:05.00 with model.length 10 gives 0.5; at mCurrentPos 1 with
                // finalSize 4 that is 1.5/4*100 = 37.5.
                double percentage = ((mCurrentPos + ffmpegUsedTime) * 1.0 / finalSize) * 100;

                publishProgress(percentage);
            }
        });

        long executionId = FFmpeg.executeAsync(cmds, (executionId1, returnCode) -> {
            // Any failure deletes the pieces already cut.
            if (returnCode == Config.RETURN_CODE_SUCCESS) {
                // Adding the path before advancing keeps the concat list in cut order.
                mOutputFileNames.add(outputPath);
                mCurrentPos++;
                try {
                    startMediaCodec(mCurrentPos);
                } catch (Exception e) { e.printStackTrace(); }
            } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                Timber.tag(TAG).d("Async command execution cancelled by user. %s", String.valueOf(Config.RETURN_CODE_CANCEL));
                // Removes the pieces already cut and this partial output before reporting failure.
                FileUtils.deleteCacheFilesByURL(mOutputFileNames);
                new File(outputPath).delete();
                mListener.onFailure();
            } else {
                Timber.tag(TAG).d(String.format("Async command execution failed with returnCode = %d.", returnCode));
                FileUtils.deleteCacheFilesByURL(mOutputFileNames);
                new File(outputPath).delete();
                mListener.onFailure();
            }
        });

        Timber.tag(TAG).e("execFFmpegMergeVideo executionId-%s", executionId);
    }

    private void mergeAllVideos() {
        String outputList = generateList(mOutputFileNames.toArray());
        String videoDuration;
        // Durations 30 and 60 each get their own trim end; any other value uses 00:00:10.5.
        if (mSelectedDuration == 30) {
            videoDuration = "00:00:30.75";
        } else if (mSelectedDuration == 60) {
            videoDuration = "00:00:57.25";
        } else {
            videoDuration = "00:00:10.5";
        }
        String outputPath = getOutputPath(true);
        // The concat demuxer reads the list, -safe 0 accepts the absolute paths from generateList,
        // -to cuts at videoDuration, and streams are copied.
        String[] cmds = new String[]{"-f", "concat", "-safe", "0", "-ss", "00:00:00", "-i", outputList, "-to", videoDuration, "-c", "copy", "-avoid_negative_ts", "1", "-y", outputPath};
        Config.enableLogCallback(message -> {
            // Show the progress from beginning to end.
            Timber.tag("mobile-ffmpeg").i(message.getText());
            Timber.d("message: " + message);
            if (message.getText().contains("mono")) {
                isMono = true;
            }
            if (message.getText().contains("size") && message.getText().contains("time") && message.getText().contains("bitrate")) {
                int start_index = message.getText().indexOf("time") + 5;
                int end_index = message.getText().indexOf("bitrate");
                String FFMPEGTime = message.getText().substring(start_index, end_index);
                String[] parts = FFMPEGTime.split(":");
                float totalFFMPEGTime = 0;
                if (parts.length == 3 && mSelectedDuration > 0) {
                    totalFFMPEGTime = Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Float.parseFloat(parts[2]);
                }
                // Same parse as for a cut, scaled by mSelectedDuration on a base of all finished
                // clips. Example: 3 clips and 15 of 30 give (3+0.5)/4*100 = 87.5.
                double ffmpegUsedTime = totalFFMPEGTime / mSelectedDuration;
                double percentage = ((highlightVideoModels.size() + ffmpegUsedTime) * 1.0 / finalSize) * 100;

                publishProgress(percentage);
            }
        });

        long executionId = FFmpeg.executeAsync(cmds, (executionId1, returnCode) -> {
            // The list file is deleted whatever the return code is.
            new File(outputList).delete();
            if (returnCode == Config.RETURN_CODE_SUCCESS) {
                mMergedOuputPath = outputPath;
                // Called with the path instead of "success", so onDone receives it together with
                // isMono and the piece paths; on success the pieces are kept.
                onPostExecute(mMergedOuputPath);
            } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                Timber.tag(TAG).d("Async command execution cancelled by user. %s", String.valueOf(Config.RETURN_CODE_CANCEL));
                FileUtils.deleteCacheFilesByURL(mOutputFileNames);
                new File(outputPath).delete();
                mListener.onFailure();
            } else {
                Timber.tag(TAG).d(String.format("Async command execution failed with returnCode = %d.", returnCode));
                FileUtils.deleteCacheFilesByURL(mOutputFileNames);
                new File(outputPath).delete();
                mListener.onFailure();
            }
        });

        Timber.tag(TAG).e("execFFmpegMergeVideo executionId-%s", executionId);
    }

    private String generateList(Object[] fileUris) {
        File mFilelist = null;
        BufferedWriter bw = null;
        try {
            mFilelist = File.createTempFile("ffmpeg-list", ".txt");
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(mFilelist)));
            for (Object fileURI : fileUris) {
                // One concat-demuxer line per piece, in the form file 'path'.
                bw.write("file '" + fileURI.toString() + "'\n");
            }
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
            // If the temp file can't be created or written, the merge receives "/" as its list
            // input.
            return "/";
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return mFilelist.getAbsolutePath();
    }

    private String getOutputPath(boolean isMultiVideos) {
        String outputPath;
        String fileName = "--";
        if (isMultiVideos) {
            fileName = "HighlightTemp_";
        }
        // Fallback under FOLDER_PHONE_PATH, kept only when the cache temp file can't be created.
        outputPath = FileUtils.FOLDER_PHONE_PATH + fileName + System.currentTimeMillis() + ".MTS";
        try {
            // createTempFile makes an empty, uniquely named file in the cache dir, and FFmpeg's -y
            // overwrites it. Pieces get the "--" prefix and the merged file gets "HighlightTemp_".
            File highlightOutputFile = File.createTempFile(fileName + System.currentTimeMillis(), ".MTS", mContext.getCacheDir());
            outputPath = highlightOutputFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return outputPath;
    }
}
