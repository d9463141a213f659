/*
 * Cuts a list of time segments out of one video with FFmpeg, joins them with mp4parser and trims
 * the joined clip to a chosen length, reporting progress and the final path to a
 * VideoHighlightListener. The work runs as a chain of asynchronous FFmpeg callbacks.
 * startMediaCodec cuts one segment, and its success handler records the output and calls
 * startMediaCodec for the next index. Once every segment is cut, mergeSegments appends the audio
 * and video tracks and hands the merged file to cropFinal. mOutputFileNames, mCurrentPos and
 * isMono are shared across these callbacks, and a failure at any step deletes the recorded segment
 * files and calls onFailure.
 */
package com.callelia.cycliqplus2.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.callelia.cycliqplus2.ui.listeners.VideoHighlightListener;
import com.callelia.cycliqplus2.models.HighlightVideoModel;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.callelia.cycliqplus2.utils.TimeUtils;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.googlecode.mp4parser.BasicContainer;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Progress is split into highlightVideoModels.size() + 1 equal shares: one per cut segment and one
 * for the final crop, so with 3 segments each share is 25%.
 */
public class GetHighlightTask2 extends AsyncTask<Void, Double, String> {

    private final String TAG = GetHighlightTask.class.getSimpleName();

    private Context mContext;
    List<HighlightVideoModel> highlightVideoModels;
    VideoHighlightListener mListener;
    int mSelectedDuration;

    /**
     * Paths of finished segment files in cut order; mergeSegments appends them in this order and
     * every failure path deletes them.
     */
    List<String> mOutputFileNames = new ArrayList<>();
    /**
     * Index of the next segment to cut; only the FFmpeg success handler in cutVideoViaFFMPEG
     * advances it.
     */
    private int mCurrentPos = 0;
    /**
     * When true, FFmpeg copies every stream unchanged and progress is published at fixed points;
     * when false, audio is re-encoded to AAC and progress is read from FFmpeg's time output.
     */
    boolean isVideoValid;

    private FFmpeg mFfmpeg;
    private String mInputPath;

    /**
     * Set once any FFmpeg output line contains "mono", and passed to onDone along with the final
     * path.
     */
    boolean isMono = false;
    /**
     * Kept in a field so the delayed success callback in cropFinal can read the trimmed file's
     * path.
     */
    String mMergedOuputPath;

    public GetHighlightTask2(Context context, FFmpeg ffmpeg, int videoLength, int selectedDuration, List<HighlightVideoModel> highlightVideoModels,
                             String inputPath, boolean isVideoValid, VideoHighlightListener listener) {
        this.mContext = context;
        this.mFfmpeg = ffmpeg;
        this.mSelectedDuration = selectedDuration;
        this.highlightVideoModels = new ArrayList<>();
        this.mInputPath = inputPath;
        this.mListener = listener;
        this.isVideoValid = isVideoValid;

        // Check if any segment with out of video length
        for(int i = 0; i < highlightVideoModels.size(); i ++) {

            // A segment whose end reaches or passes videoLength is moved back by its own length,
            // keeping that length. Example: videoLength 100, start 95, length 10 gives 105 >= 100,
            // so the copy starts at 85. Other segments are added unchanged.
            if(highlightVideoModels.get(i).start + highlightVideoModels.get(i).length >= videoLength) {
                HighlightVideoModel temp = new HighlightVideoModel(highlightVideoModels.get(i).start - highlightVideoModels.get(i).length, highlightVideoModels.get(i).length);
                this.highlightVideoModels.add(temp);
            } else {
                this.highlightVideoModels.add(highlightVideoModels.get(i));
            }
        }

    }

    @Override
    protected String doInBackground(Void... params) {

        // startMediaCodec only launches the first FFmpeg cut and the rest of the chain runs in
        // FFmpeg callbacks, so this returns "success" right away, before any output exists.
        try {
            startMediaCodec(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "success";

    }

    @Override
    protected void onProgressUpdate(Double... values) {
        super.onProgressUpdate(values);

        double progress = values[0];
        mListener.onProgress(progress + "");
    }

    @Override
    protected void onPostExecute(String outputFilePath) {
        super.onPostExecute(outputFilePath);

        // The "success" returned by doInBackground is ignored here; the real result arrives when
        // cropFinal's success handler calls this method directly with the trimmed file's path.
        if (!outputFilePath.equals("success")) {
            mListener.onDone(outputFilePath, isMono);
        }
    }

    /**
     * Cuts segment cursor, or merges once cursor equals the number of segments. Cancellation is
     * checked only here, between segments, so a cut already started still runs. Example: with 3
     * segments, cursor 1 publishes 1 / 4 * 100 = 25%.
     */
    private void startMediaCodec(int cursor) {

        if (isCancelled()) {
            return;
        }

        if (cursor == highlightVideoModels.size()) {
            mergeSegments();
        } else {

            Double progress = ((Float) ((cursor * 1.0f / (highlightVideoModels.size() + 1)) * 100)).doubleValue();
            publishProgress(progress);

            // Each segment gets its own new cache file, created before FFmpeg writes to it.
            String outputFilePath = getOutputPath(false);
            cutVideoViaFFMPEG(outputFilePath, highlightVideoModels.get(cursor).start, highlightVideoModels.get(cursor).length);
        }

    }

    /**
     * Builds a single FFmpeg call with one input and one -ss/-t output per segment, records every
     * output path before running it, and merges on success instead of cutting one segment per
     * call.
     */
    private void cutVideoMultiple() {
        StringBuilder cmd = new StringBuilder("");
        for (int i = 0; i < highlightVideoModels.size(); i++) {

            String outputPath = getOutputPath(false);

            String startTime = TimeUtils.timeToFormatString(highlightVideoModels.get(i).start);
            String duration = TimeUtils.timeToFormatString(highlightVideoModels.get(i).length);

            cmd.append("-ss ");
            cmd.append(startTime).append(" ");
            cmd.append("-t ");
            cmd.append(duration).append(" ");
            cmd.append("-c ");
            cmd.append("copy ");
            cmd.append("-acodec ");
            cmd.append("aac ");
            cmd.append("-y ");
            cmd.append(outputPath).append(" ");

            mOutputFileNames.add(outputPath);
        }


        // The option string is split on single spaces into arguments, and the -i input pair is
        // placed in front of all the per-output options.
        final String[] complexCommand = cmd.toString().trim().split(" ");
        List<String> commandList = new ArrayList<>();
        commandList.add("-i");
        commandList.add(mInputPath);
        commandList.addAll(Arrays.asList(complexCommand));


        String[] commands = commandList.toArray(new String[0]);

        try {
            mFfmpeg.execute(commands, new FFmpegExecuteResponseHandler() {

                @Override
                public void onSuccess(String message) {
                    mergeSegments();
                }

                @Override
                public void onProgress(String message) {
                    Log.e(TAG, "hey " + message);

                    if (message.contains("mono")) {
                        isMono = true;
                    }
                }

                @Override
                public void onFailure(String message) {
                    FileUtils.deleteCacheFilesByURL(mOutputFileNames);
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
            FileUtils.deleteCacheFilesByURL(mOutputFileNames);
            mListener.onFailure();
        }
    }

    // Cut video with defined duration
    private void cutVideoViaFFMPEG(final String outputFilePath, int startDuration, int duration) {

        String startTime = TimeUtils.timeToFormatString(startDuration);
        String durationTime = TimeUtils.timeToFormatString(duration);

        // Putting -ss before -i makes FFmpeg seek in the input, -t limits the output to the
        // segment length, and -c copy copies the streams while -acodec aac overrides that for
        // audio, re-encoding it.
        String[] command = new String[14];
        command[0] = "-ss";
        command[1] = startTime;
        command[2] = "-i";
        command[3] = mInputPath;
        command[4] = "-y";
        command[5] = "-t";
        command[6] = durationTime;
        command[7] = "-c";
        command[8] = "copy";
        command[9] = "-acodec";
        command[10] = "aac";
        command[11] = "-preset";
        command[12] = "ultrafast";
        command[13] = outputFilePath;


        // For a valid video the command has no audio override, so every stream, audio included, is
        // copied without re-encoding.
        if(isVideoValid) {
            command = new String[]{"-ss", startTime, "-i", mInputPath, "-y", "-t", durationTime, "-c", "copy", "-preset", "ultrafast", outputFilePath};
        }

        try {

            mFfmpeg.execute(command, new FFmpegExecuteResponseHandler() {

                @Override
                public void onSuccess(String message) {

                    // A path is recorded only after FFmpeg succeeds, so mergeSegments reads finished
                    // files in segment order.
                    mOutputFileNames.add(outputFilePath);

                    // Advancing before the recursive call makes startMediaCodec cut the next
                    // segment, or merge once the index reaches the segment count.
                    mCurrentPos++;
                    try {
                        startMediaCodec(mCurrentPos);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onProgress(String message) {

                    if (message.contains("mono")) {
                        isMono = true;
                    }

                    if (!isVideoValid) {

                        // FFmpeg status lines have the form "size=... time=HH:MM:SS.xx
                        // bitrate=..."; adding 5 skips "time=", and the text up to "bitrate" is
                        // the elapsed output time.
                        if (message.contains("size") && message.contains("time") && message.contains("bitrate")) {
                            int startIndex = message.indexOf("time") + 5;
                            int endIndex = message.indexOf("bitrate");

                            String time = message.substring(startIndex, endIndex);
                            String[] times = time.split(":");

                            // Example: time 00:00:04.50 gives 4.5; with a segment length of 10
                            // that is 0.45, and for the second of 3 segments (mCurrentPos 1)
                            // progress is (0.45 + 1) / 4 * 100 = 36.25%. A time with fewer than
                            // three parts counts as 0.
                            float floatDuration = 0;
                            if (times.length > 2) {
                                if (duration > 0) {
                                    floatDuration = Integer.parseInt(times[0]) * 60 * 60 + Integer.parseInt(times[1]) * 60 + Float.parseFloat(times[2]);
                                }
                            }

                            double currentProcessDuration = floatDuration / duration;

                            double progress = ((currentProcessDuration + mCurrentPos) * 1.0 / (highlightVideoModels.size() + 1)) * 100;

                            publishProgress(progress);
                        }
                    }
                }

                @Override
                public void onFailure(String message) {
                    // A failed cut ends the chain, because the success handler never runs, so no
                    // further segment or merge follows; only the segments already recorded are
                    // deleted.
                    FileUtils.deleteCacheFilesByURL(mOutputFileNames);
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
            FileUtils.deleteCacheFilesByURL(mOutputFileNames);
            mListener.onFailure();
        }
    }


    /**
     * Runs once every segment has been cut. With isVideoValid no FFmpeg progress is parsed, so it
     * publishes the fixed share size / (size + 1), e.g. 75% for 3 segments.
     */
    private void mergeSegments() {

        if (isVideoValid) {
            Float progress = (float) highlightVideoModels.size() * 1.0f / (highlightVideoModels.size() + 1) * 100;
            publishProgress(progress.doubleValue());
        }


        // The joined file goes to a fresh cache file, which then becomes cropFinal's input.
        String resultFile = getOutputPath(false);

        List<FileDataSourceImpl> dataSources = new ArrayList<>();
        try {
            List<Movie> movieList = new ArrayList<>();

            // Segments are opened in mOutputFileNames order, which is the order they were cut, so
            // the appended tracks play in that order.
            for (int i = 0; i < mOutputFileNames.size(); i++) {
                FileDataSourceImpl dataSource = new FileDataSourceImpl(mOutputFileNames.get(i));
                dataSources.add(dataSource);
                movieList.add(MovieCreator.build(dataSource));
            }

            List<Track> audioTrackList = new LinkedList<>();
            List<Track> videoTrackList = new LinkedList<>();

            // Tracks are grouped by handler type, "soun" for audio and "vide" for video; tracks of
            // any other handler type are left out of the result.
            for (Movie movie : movieList) {
                for (Track track : movie.getTracks()) {
                    if (track.getHandler().equals("soun")) {
                        audioTrackList.add(track);
                    }
                    if (track.getHandler().equals("vide")) {
                        videoTrackList.add(track);
                    }
                }
            }

            // AppendTrack joins all tracks of one kind end to end, so the result has at most one
            // audio and one video track, and a kind with no tracks is omitted.
            Movie result = new Movie();
            if (audioTrackList.size() > 0) {
                result.addTrack(new AppendTrack(audioTrackList.toArray(new Track[audioTrackList.size()])));
            }
            if (videoTrackList.size() > 0) {
                result.addTrack(new AppendTrack(videoTrackList.toArray(new Track[videoTrackList.size()])));
            }


            if (isVideoValid) {
                float progress = ((float) highlightVideoModels.size() * 1.0f / (highlightVideoModels.size() + 1)) * 100;
                publishProgress((double) progress);
            }

            BasicContainer out = (BasicContainer) new DefaultMp4Builder().build(result);

            // The built container is written through a RandomAccessFile channel into the cache
            // file created above.
            FileChannel fc = new RandomAccessFile(resultFile, "rw").getChannel();
            out.writeContainer(fc);
            fc.close();

            cropFinal(resultFile);

        } catch (IOException e) {
            // Only IOException is caught here; other exceptions propagate to startMediaCodec's
            // caller, which only logs them.
            e.printStackTrace();
            FileUtils.deleteCacheFilesByURL(mOutputFileNames);
            mListener.onFailure();
        } finally {
            // The segment data sources are closed in every case; cropFinal reads the merged file,
            // not these.
            for (FileDataSourceImpl dataSource : dataSources) {
                try {
                    dataSource.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Trims the merged file from its start with -c copy. The length comes from mSelectedDuration:
     * 30 gives 30.5 s, 60 gives 56.5 s, and any other value gives 10.5 s. The output is an .MTS
     * cache file.
     */
    private void cropFinal(final String inputVideoPath) {

        mMergedOuputPath = getOutputPath(true);

        String cutDuration = "00:00:10.5";;
        if(mSelectedDuration == 30) {
            cutDuration = "00:00:30.5";
        } else if(mSelectedDuration == 60) {
            cutDuration = "00:00:56.5";
        }

        String[] command = { "-ss", "00:00:00", "-i", inputVideoPath, "-y", "-to", cutDuration, "-c", "copy", "-preset", "ultrafast", mMergedOuputPath};

        try {
            mFfmpeg.execute(command, new FFmpegExecuteResponseHandler() {

                @Override
                public void onSuccess(String message) {
                    // On success progress jumps to 100%. After 500 ms the segment files are
                    // deleted and onPostExecute receives the trimmed path, which it forwards to
                    // onDone.
                    publishProgress(100.0);

                    // new Handler() binds to the Looper of the thread running this callback, so
                    // that thread must have one.
                    new Handler().postDelayed(() -> {
                        FileUtils.deleteCacheFilesByURL(mOutputFileNames);
                        onPostExecute(mMergedOuputPath);
                    }, 500);

                }

                @Override
                public void onProgress(String message) {

                    if (message.contains("mono")) {
                        isMono = true;
                    }


                    if (!isVideoValid) {

                        // Uses the same time parsing as cutVideoViaFFMPEG, but takes the fraction
                        // of mSelectedDuration and adds the segment count. Example: 3 segments,
                        // mSelectedDuration 30 and time 00:00:15.00 give (0.5 + 3) / 4 * 100 =
                        // 87.5%.
                        if (message.contains("size") && message.contains("time") && message.contains("bitrate")) {
                            int startIndex = message.indexOf("time") + 5;
                            int endIndex = message.indexOf("bitrate");

                            String time = message.substring(startIndex, endIndex);
                            String[] times = time.split(":");

                            float floatDuration = 0;
                            if (times.length > 2) {
                                if (mSelectedDuration > 0) {
                                    floatDuration = Integer.parseInt(times[0]) * 60 * 60 + Integer.parseInt(times[1]) * 60 + Float.parseFloat(times[2]);
                                }
                            }

                            double currentProcessDuration = floatDuration / mSelectedDuration;

                            double progress = ((currentProcessDuration + highlightVideoModels.size()) * 1.0 / (highlightVideoModels.size() + 1)) * 100;

                            publishProgress(progress);
                        }
                    }
                }

                @Override
                public void onFailure(String message) {
                    FileUtils.deleteCacheFilesByURL(mOutputFileNames);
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
            FileUtils.deleteCacheFilesByURL(mOutputFileNames);
            mListener.onFailure();
        }

    }

    /**
     * Returns a new empty file in the app cache dir, named from the prefix and the current time in
     * milliseconds; createTempFile also adds its own unique characters before ext. If creation
     * fails, a path under FileUtils.FOLDER_PHONE_PATH is returned without creating the file.
     * Passing true for mts selects the "HighlightTemp_" prefix and the .MTS extension used for the
     * final output.
     */
    private String getOutputPath(boolean mts) {

        String outputDir = FileUtils.FOLDER_PHONE_PATH;
        String fileName = "--";
        String ext = ".mp4";
        if (mts) {
            fileName = "HighlightTemp_";
            ext = ".MTS";
        }

        String outputFilePath = outputDir + fileName + System.currentTimeMillis() + ext;
        try {
            File outputFile = File.createTempFile(fileName + System.currentTimeMillis(), ext, mContext.getCacheDir());
            outputFilePath = outputFile.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return outputFilePath;
    }
}
