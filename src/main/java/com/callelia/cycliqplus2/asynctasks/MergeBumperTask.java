/*
 * Builds a highlight video from a list of clips by running a chain of asynchronous FFmpeg
 * commands, each started from the success callback of the previous one. The first clip gets a
 * fading blur and overlay image, is repackaged as MPEG-TS, and is concatenated with the other
 * clips; a bumper clip is then given the merged file's metadata and appended in a final
 * re-encoding pass into the requested output path. Progress is derived from FFmpeg's log lines and
 * reported over three stages, and every intermediate path is recorded in mTempFiles so the final
 * pass can delete it. Any failed or cancelled step deletes the input clips and calls onFailure.
 */
package com.callelia.cycliqplus2.asynctasks;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL;
import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

import android.content.Context;
import android.os.AsyncTask;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.callelia.cycliqplus2.ui.listeners.VideoEditListener;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.callelia.cycliqplus2.utils.TimeUtils;
import com.googlecode.mp4parser.BasicContainer;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import timber.log.Timber;

public class MergeBumperTask extends AsyncTask<Void, Double, String> {

    /**
     * Log tag for this task's own messages; FFmpeg output is logged under Config.TAG instead.
     */
    private static final String TAG = "MergeBumperTask";

    private Context mContext;
    /**
     * Compared against 30 and 60 in mergeAllVideos; any other value uses the shortest durations.
     */
    private int mSelectedDuration;
    /**
     * Picks the .50 rather than .25 fractional end time in mergeAllVideos.
     */
    private boolean isMono;
    /**
     * Concatenation order for the first merge pass: the processed first clip, followed by clips
     * 1..n of mOutputFileNames.
     */
    private List<String> mFinalList = new ArrayList<>();
    /**
     * Copied from the constructor argument; index 0 is the clip that gets blurred, and the whole
     * list is deleted on failure or completion.
     */
    private List<String> mOutputFileNames = new ArrayList<>();
    private String mOverlayPath;
    private String mBumperPath;
    private String mOutputPath;
    /**
     * Number of progress stages; each stage adds up to 100/3 percent to the published value.
     */
    private int flowSize = 3;
    private VideoEditListener mListener;

    /**
     * Written by mergeAllVideos before each FFmpeg run and read by its log callback to scale
     * progress, so it must be set before the command starts.
     */
    private int durationForMerge = 10;

    /**
     * Set to true by copyBumperMetadata just before the second mergeAllVideos call; it selects the
     * output path, durations and encoder for that pass.
     */
    private boolean mFinalPass;
    /**
     * Every intermediate path: generated outputs, the .mp4 variants and the concat list files, all
     * deleted after the final pass succeeds.
     */
    private List<String> mTempFiles = new ArrayList<>();

    public MergeBumperTask(Context context, int selectedDuration, boolean isMono, List<String> outputFileNames,
                           String overlayPath, String bumperPath, String outputPath, VideoEditListener listener) {
        mContext = context;
        mSelectedDuration = selectedDuration;
        this.isMono = isMono;
        mOutputFileNames.addAll(outputFileNames);
        mOverlayPath = overlayPath;
        mBumperPath = bumperPath;
        mOutputPath = outputPath;
        mListener = listener;
    }

    /**
     * blurFirstFrame only queues the first asynchronous FFmpeg run, so this returns "success"
     * right away while the chain continues in FFmpeg callbacks; only exceptions thrown while
     * setting up that first run are caught here.
     */
    @Override
    protected String doInBackground(Void... voids) {
        try {
            blurFirstFrame();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "success";
    }

    @Override
    protected void onProgressUpdate(Double... values) {
        super.onProgressUpdate(values);
        // Only the first value is used; for example 16.666666666666668 reaches the listener as the
        // string "16.666666666666668".
        double value = values[0];
        mListener.onProgress(value + "");
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        // The normal AsyncTask completion passes "success" and is ignored; the real result comes
        // from the final pass calling this method with the output path, which then reaches onDone.
        if(!s.equals("success"))
            mListener.onDone(s);
    }

    private void blurFirstFrame() {
        // Takes a fresh cache path and swaps its .MTS suffix for .mp4, because this step writes an
        // H.264/AAC MP4; both the .MTS path and the .mp4 path end up in mTempFiles.
        String outputFile = getOutputPath().replace(".MTS", ".mp4");
        mTempFiles.add(outputFile);

        // Input 0 is the first clip and input 1 the overlay image looped into a stream. The
        // overlay is cut to 3.5 s and fades its alpha out from 2.5 s over 1 s. The clip is split
        // into five copies blurred at 25, 18, 12, 6 and 2, layered in slightly overlapping windows
        // (0–2.5, 2.4–2.7, 2.6–3, 2.9–3.3, 3.2–3.5 s), so the blur eases off until the clip is
        // unblurred after 3.5 s. A fixed 48-frame keyframe interval without scene-cut keyframes is
        // forced.
        String[] cmd = new String[]{
                "-i", mOutputFileNames.get(0),
                "-loop", "1",
                "-i", mOverlayPath,
                "-filter_complex", "[1:v]trim=0:3.5,fade=out:st=2.5:d=1:alpha=1,setpts=PTS-STARTPTS [watermark];[0:v]setpts=PTS-STARTPTS,split=5[v0][v1][v2][v3][v4]; [0:a]asetpts=PTS-STARTPTS[a0]; [v0]boxblur=25,format=yuv420p [bg1]; [v1]boxblur=18,format=yuv420p [bg2]; [v2]boxblur=12,format=yuv420p [bg3]; [v3]boxblur=6,format=yuv420p [bg4]; [v4]boxblur=2,format=yuv420p [bg5]; [0:v][bg1] overlay=0:0:enable='between(t,0,2.5)' [fg1]"
                            + ";[fg1][bg2] overlay=0:0:enable='between(t,2.4,2.7)' [fg2]"
                            + ";[fg2][bg3] overlay=0:0:enable='between(t,2.6,3)' [fg3]"
                            + ";[fg3][bg4] overlay=0:0:enable='between(t,2.9,3.3)' [fg4]"
                            + ";[fg4][bg5] overlay=0:0:enable='between(t,3.2,3.5)' [fg5]"
                            + ";[fg5][watermark] overlay=0:0:enable='between(t," + 0 + "," + 3.5 + ")' [out]",
                "-pix_fmt", "yuv420p",
                "-x264opts", "keyint=48:min-keyint=48:no-scenecut",
                "-metadata:s:a:0", "language=eng",
                "-metadata:s:v:0", "language=eng",
                "-preset", "ultrafast", "-vcodec", "libx264", "-acodec", "aac",
                "-map", "[out]",
                "-map", "[a0]",
                outputFile
        };

        // The log callback is global to FFmpeg, so each step replaces the previous step's callback
        // with its own.
        Config.enableLogCallback(message -> {
            Timber.tag(Config.TAG).i(message.getText());

            if (message.getText().contains("size") && message.getText().contains("time") && message.getText().contains("bitrate")) {
                String SPEED = message.getText();
                // Adding 5 skips "time=" so the substring runs from the timestamp up to "bitrate",
                // e.g. "00:00:03.00 ".
                int starting_point = SPEED.indexOf("time") + 5;
                int end_point = SPEED.indexOf("bitrate");

                SPEED = SPEED.substring(starting_point, end_point);

                String[] split = SPEED.split(":");

                float speedInFloat = 0;

                // Only an hh:mm:ss timestamp is converted; anything with fewer fields leaves the
                // elapsed time at 0.
                if (split.length > 2) {
                    int hours = Integer.parseInt(split[0]);
                    int minutes = Integer.parseInt(split[1]);
                    float seconds = Float.parseFloat(split[2]);

                    speedInFloat = (hours * 3600) + (minutes * 60) + seconds;
                }

                // This step is measured against 6 seconds of output.
                int duration = 6;

                speedInFloat = (speedInFloat / duration);
                // Stage 1 of 3: at time 00:00:03.00, 3 / 6 = 0.5, then 0.5 / 3 × 100 gives about
                // 16.7 percent.
                double progress = 1.0 * speedInFloat / flowSize;
                progress *= 100;

                Timber.i("HighlightReel Save " + speedInFloat + " " + progress + " " + SPEED);
                publishProgress(progress);

            }
        });

        long executionId = FFmpeg.executeAsync(cmd, (executionId1, returnCode) -> {
            if (returnCode == RETURN_CODE_SUCCESS) {

                // Only success continues the chain; both error branches end it after cleanup.
                convertMP4ToMTS(outputFile);

            } else if (returnCode == RETURN_CODE_CANCEL) {
                Timber.tag(TAG).d("Async command execution cancelled by user. %s", String.valueOf(RETURN_CODE_CANCEL));

                // Removes the input clips and cached watermark images before notifying the
                // listener.
                FileUtils.deleteCacheFilesByURL(mOutputFileNames);
                FileUtils.deleteCachedWaterMarkImages();
                mListener.onFailure(String.format("Async command execution cancelled by user. blurFirstFrame %s", String.valueOf(RETURN_CODE_CANCEL)));

            } else {
                Timber.tag(TAG).d(String.format("Async command execution failed with returnCode = %d.", returnCode));

                FileUtils.deleteCacheFilesByURL(mOutputFileNames);
                FileUtils.deleteCachedWaterMarkImages();
                mListener.onFailure(String.format("Async command execution failed with returnCode blurFirstFrame = %d.", returnCode));

            }
        });

        Timber.tag(TAG).e("execFFmpegMergeVideo executionId-%s blurFirstFrame", executionId);
    }

    /**
     * Rewraps the blurred MP4 as an .MTS file without re-encoding, then builds mFinalList and
     * starts the first merge pass.
     */
    private void convertMP4ToMTS(String input) {
        String outputFile = getOutputPath();

        // h264_mp4toannexb rewrites the H.264 stream from MP4's length-prefixed form to Annex B
        // start codes, the form an MPEG-TS file carries, while -c copy keeps the encoded frames as
        // they are.
        String[] cmd = {"-i", input, "-y",
                "-bsf:v", "h264_mp4toannexb",
                "-c", "copy",
                "-preset", "ultrafast", outputFile};


        Config.enableLogCallback(message -> Timber.tag(Config.TAG).i(message.getText()));

        long executionId = FFmpeg.executeAsync(cmd, (executionId1, returnCode) -> {
            if (returnCode == RETURN_CODE_SUCCESS) {

                // The converted clip takes the place of clip 0, so index 0 of mOutputFileNames is
                // skipped below.
                mFinalList.add(outputFile);

                for (int i = 0; i < mOutputFileNames.size(); i++) {
                    if (i != 0) {
                        mFinalList.add(mOutputFileNames.get(i));
                    }
                }

                mergeAllVideos(mFinalList);


            } else if (returnCode == RETURN_CODE_CANCEL) {
                Timber.tag(TAG).d("Async command execution cancelled by user. convertMP4ToMTS %s", String.valueOf(RETURN_CODE_CANCEL));

                FileUtils.deleteCacheFilesByURL(mOutputFileNames);
                mListener.onFailure(String.format("Async command execution cancelled by user. convertMP4ToMTS %s", String.valueOf(RETURN_CODE_CANCEL)));

            } else {
                Timber.tag(TAG).d(String.format("Async command execution failed with returnCode convertMP4ToMTS = %d.", returnCode));

                FileUtils.deleteCacheFilesByURL(mOutputFileNames);
                mListener.onFailure(String.format("Async command execution failed with returnCode convertMP4ToMTS = %d.", returnCode));

            }
        });

        Timber.tag(TAG).e("execFFmpegMergeVideo executionId-%s", executionId);
    }

    /**
     * Joins the inputs with mp4parser instead of FFmpeg, writes one MP4 and passes it to
     * cutVideoViaFFMPEG to keep its first 6 seconds.
     */
    private void mergeTitleVideos(List<String> inputList) {
        String outputFile = getOutputPath().replace(".MTS", ".mp4");

        try {
            List<Movie> MovieList = new ArrayList<Movie>();

            for (int i = 0; i < inputList.size(); i++) {
                Movie movie = MovieCreator.build(new FileDataSourceImpl(inputList.get(i)));
                MovieList.add(movie);
            }

            List<Track> videoTracks = new LinkedList<Track>();
            List<Track> audioTracks = new LinkedList<Track>();

            for (Movie m : MovieList) {
                for (Track t : m.getTracks()) {
                    // Tracks are sorted by handler type; tracks that are neither sound nor video
                    // are dropped.
                    if (t.getHandler().equals("soun")) {
                        audioTracks.add(t);
                    }
                    if (t.getHandler().equals("vide")) {
                        videoTracks.add(t);
                    }
                }
            }

            Movie result = new Movie();

            // AppendTrack plays the gathered tracks back to back in input order, so each input
            // should carry one video and one audio track for the two results to stay aligned.
            if (videoTracks.size() > 0) {
                result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
            }
            if (audioTracks.size() > 0) {
                result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
            }

            BasicContainer out = (BasicContainer) new DefaultMp4Builder().build(result);

            // The MP4 goes to the .mp4 variant of a new cache path; that variant is not added to
            // mTempFiles.
            FileChannel fc = new RandomAccessFile(outputFile, "rw").getChannel();
            out.writeContainer(fc);
            fc.close();

            cutVideoViaFFMPEG(outputFile);

        } catch (IOException e) {
            // On an IOException the chain stops here and the listener is not called.
            e.printStackTrace();
        }


    }

    private void cutVideoViaFFMPEG(String input) {

        // The cut keeps seconds 0 to 6 of the input.
        final int mStartTime = 0;
        final int mEndTime = 6;

        String start = TimeUtils.timeToFormatString(mStartTime);
        String end = TimeUtils.timeToFormatString(mEndTime);

        String outputFile = getOutputPath();

        // -ss comes before -i so the seek applies to the input, and -t takes the 6-second end as a
        // duration from that point.
        String[] cmd = {"-ss", start, "-i", input, "-y", "-t", end, "-c", "copy", "-preset", "ultrafast",
                outputFile};

        Config.enableLogCallback(message -> {
            Timber.tag(Config.TAG).i(message.getText());

            if (message.getText().contains("size") && message.getText().contains("time") && message.getText().contains("bitrate")) {
                String time = message.getText().substring(message.getText().indexOf("time") + 5,
                        message.getText().indexOf("bitrate"));
                String[] split = time.split(":");

                float speedInFloat = 0;

                if (split.length > 2) {
                    speedInFloat = Integer.parseInt(split[0]) * 3600 + Integer.parseInt(split[1]) * 60
                            + Float.parseFloat(split[2]);
                }

                speedInFloat = (speedInFloat / mEndTime);
                // Counted as stage 2 of 3: at 3 s of output, (1 + 3 / 6) / 3 × 100 = 50 percent.
                double progress = (1.0 + speedInFloat) * 1.0 / flowSize;
                progress *= 100;
                publishProgress(progress);
            }
        });

        long executionId = FFmpeg.executeAsync(cmd, (executionId1, returnCode) -> {
            if (returnCode == RETURN_CODE_SUCCESS) {

                // Adds to the same mFinalList as convertMP4ToMTS, with this output first and then
                // clips 1..n.
                mFinalList.add(outputFile);

                for (int i = 0; i < mOutputFileNames.size(); i++) {
                    if (i != 0) {
                        mFinalList.add(mOutputFileNames.get(i));
                    }
                }

                mergeAllVideos(mFinalList);

            } else if (returnCode == RETURN_CODE_CANCEL) {
                Timber.tag(TAG).d("Async command execution cancelled by user. cutVideoViaFFMPEG %s", String.valueOf(RETURN_CODE_CANCEL));

                FileUtils.deleteCacheFilesByURL(mOutputFileNames);
                mListener.onFailure(String.format("Async command execution cancelled by user. cutVideoViaFFMPEG %s", String.valueOf(RETURN_CODE_CANCEL)));

            } else {
                Timber.tag(TAG).d(String.format("Async command execution failed with returnCode cutVideoViaFFMPEG = %d.", returnCode));

                FileUtils.deleteCacheFilesByURL(mOutputFileNames);
                mListener.onFailure(String.format("Async command execution failed with returnCode cutVideoViaFFMPEG = %d.", returnCode));

            }
        });

        Timber.tag(TAG).e("execFFmpegMergeVideo executionId-%s", executionId);
    }

    /**
     * This runs twice. The first pass is stream-copied into a temp file and then goes on to
     * copyBumperMetadata. The pass started from copyBumperMetadata is the final pass: it is
     * re-encoded into mOutputPath and ends the task.
     */
    private void mergeAllVideos(List<String> fileList) {
        // The list file is written before the pass is known, and both passes use the concat
        // demuxer on it.
        String listPath = generateList(fileList.toArray());
        // Copied into a local so this pass's log and completion callbacks keep the value that was
        // current when the pass started.
        boolean finalPass = mFinalPass;


        String outputFile;

        // The first pass writes to a fresh cache file; only the final pass writes to the caller's
        // output path.
        if (finalPass) {
            outputFile = mOutputPath;
        } else {
            outputFile = getOutputPath();
        }

        // First-pass end time: 10.5 s by default, about 30 s for a 30 selection and about 57 s for
        // 60, with mono getting a quarter-second longer cut than stereo; durationForMerge holds
        // the whole seconds used for progress.
        String toDuration = "00:00:10.5";
        if (mSelectedDuration == 30) {
            toDuration = isMono ? "00:00:30.50" : "00:00:30.25";
            durationForMerge = 30;
        } else if (mSelectedDuration == 60) {
            toDuration = isMono ? "00:00:57.50" : "00:00:57.25";
            durationForMerge = 57;
        }

        if (finalPass) {


            // The final pass includes the bumper, so each end time grows: 14.5 s, about 34 s, or
            // about 60 s.
            toDuration = "00:00:14.5";
            durationForMerge = 14;
            if (mSelectedDuration == 30) {
                toDuration = isMono ? "00:00:34.50" : "00:00:34.25";
                durationForMerge = 34;
            } else if (mSelectedDuration == 60) {
                toDuration = isMono ? "00:01:00.50" : "00:01:00.25";
                durationForMerge = 60;
            }
        }

        // First pass: concatenates by stream copy, re-encodes only the audio to AAC, and uses -to
        // to cut at toDuration.
        String[] cmd = new String[]{"-f", "concat", "-safe", "0", "-i", listPath, "-to", toDuration, "-pix_fmt", "yuv420p",
                "-c", "copy", "-c:a", "aac", "-strict", "experimental", "-avoid_negative_ts", "1", "-y", outputFile};

        // Final pass: re-encodes video with libx264 at a keyframe interval of 1, so every frame is
        // a keyframe, and converts ADTS AAC for the MP4-style output.
        String[] cmdForBlurTitle = new String[]{"-f", "concat", "-safe", "0", "-i", listPath, "-to", toDuration, "-pix_fmt", "yuv420p",
                "-bsf:a", "aac_adtstoasc", "-g", "1", "-metadata:s:a:0", "language=eng", "-metadata:s:v:0",
                "language=eng", "-preset", "ultrafast", "-vcodec", "libx264", "-acodec", "aac", "-strict", "experimental", "-y", outputFile};

        String[] finalCmd = finalPass ? cmdForBlurTitle : cmd;

        Config.enableLogCallback(message -> {
            Timber.tag(Config.TAG).i(message.getText());

            // Progress stage offset: 1 for the first merge and 2 for the final pass, so the two
            // passes fill the middle and last thirds.
            int firstCount = finalPass ? 2 : 1;

            if (message.getText().contains("size") && message.getText().contains("time") && message.getText().contains("bitrate")) {
                String time = message.getText().substring(message.getText().indexOf("time") + 5,
                        message.getText().indexOf("bitrate"));
                String[] split = time.split(":");

                float speedInFloat = 0;

                // Also skips parsing while durationForMerge is 0; its starting value is 10,
                // though.
                if (split.length > 2 && durationForMerge > 0) {
                    speedInFloat = Integer.parseInt(split[0]) * 3600 + Integer.parseInt(split[1]) * 60
                            + Float.parseFloat(split[2]);
                }

                speedInFloat = (speedInFloat / durationForMerge);

                //if final pass { number 2 } else 1
                double progress = ((double) firstCount + speedInFloat) * 1.0 / flowSize;
                // Example: a final pass at 7 s of a 14-second target gives (2 + 0.5) / 3 × 100 ≈
                // 83.3 percent.
                progress *= 100;
                publishProgress(progress);
            }
        });

        long executionId = FFmpeg.executeAsync(finalCmd, (executionId1, returnCode) -> {
            if (returnCode == RETURN_CODE_SUCCESS) {

                if (finalPass) {

                    // Deletes the input clips, the merged list and every recorded temporary path,
                    // so the result must be at mOutputPath and not in either list.
                    FileUtils.deleteCacheFilesByURL(mOutputFileNames);
                    FileUtils.deleteCacheFilesByURL(mFinalList);
                    for (String tempPath : mTempFiles) {
                        new File(tempPath).delete();
                    }
                    // Hands the output path to the AsyncTask completion method, which reports it
                    // through onDone.
                    onPostExecute(outputFile);

                } else {
                    // After the first pass, the merged cache file becomes the metadata source for
                    // the bumper.
                    copyBumperMetadata(outputFile);
                }

            } else if (returnCode == RETURN_CODE_CANCEL) {
                Timber.tag(TAG).d("Async command execution cancelled by user. mergeAllVideos %s", String.valueOf(RETURN_CODE_CANCEL));

                // Unlike blurFirstFrame, the merge and bumper steps remove only the input clips,
                // not the watermark images.
                FileUtils.deleteCacheFilesByURL(mOutputFileNames);
                mListener.onFailure(String.format("Async command execution cancelled by user. mergeAllVideos %s", String.valueOf(RETURN_CODE_CANCEL)));

            } else {
                Timber.tag(TAG).d(String.format("Async command execution failed with returnCode = mergeAllVideos %d.", returnCode));

                FileUtils.deleteCacheFilesByURL(mOutputFileNames);
                mListener.onFailure(String.format("Async command execution failed with returnCode = mergeAllVideos %d.", returnCode));
            }
        });

        Timber.tag(TAG).e("execFFmpegMergeVideo executionId-%s", executionId);
    }

    /**
     * Remuxes the bumper with the merged file's metadata, then starts the final pass on [merged
     * file, bumper copy].
     */
    private void copyBumperMetadata(String inputFile) {
        String outputFile = getOutputPath();

        // Passed as one string, so FFmpeg splits it into arguments. Input 0 is the merged file and
        // input 1 the bumper; -map 1 keeps only the bumper's streams, copied without re-encoding,
        // while the -map_metadata options take global, video and audio stream metadata from input
        // 0.
        String cmd = "-i " + inputFile +
                " -i " + mBumperPath +
                " -map 1 -c copy -map_metadata 0 -map_metadata:s:v 0:s:v -map_metadata:s:a 0:s:a -y " + outputFile;

        Config.enableLogCallback(message -> Timber.tag(Config.TAG).i(message.getText()));

        long executionId = FFmpeg.executeAsync(cmd, (executionId1, returnCode) -> {
            if (returnCode == RETURN_CODE_SUCCESS) {

                List<String> tempList = new ArrayList<>();
                tempList.add(inputFile);
                tempList.add(outputFile);

                // Must be set before the call, because mergeAllVideos reads mFinalPass at entry to
                // select the final-pass settings.
                mFinalPass = true;
                mergeAllVideos(tempList);

            } else if (returnCode == RETURN_CODE_CANCEL) {
                Timber.tag(TAG).d("Async command execution cancelled by user. copyBumperMetadata %s", String.valueOf(RETURN_CODE_CANCEL));

                FileUtils.deleteCacheFilesByURL(mOutputFileNames);
                mListener.onFailure(String.format("Async command execution cancelled by user. copyBumperMetadata %s", String.valueOf(RETURN_CODE_CANCEL)));

            } else {
                Timber.tag(TAG).d(String.format("Async command execution failed with returnCode = copyBumperMetadata %d.", returnCode));

                FileUtils.deleteCacheFilesByURL(mOutputFileNames);
                mListener.onFailure(String.format("Async command execution failed with returnCode = copyBumperMetadata %d.", returnCode));
            }
        });

        Timber.tag(TAG).e("execFFmpegMergeVideo executionId-%s", executionId);
    }

    /**
     * Writes a concat demuxer list, one "file '<path>'" line per input in order; paths are
     * absolute, which is why the merge commands pass -safe 0.
     */
    private String generateList(Object[] inputList) {
        File listFile = null;
        BufferedWriter bufferedWriter = null;

        try {
            listFile = File.createTempFile("ffmpeg-list", ".txt");
            // The list file is registered for deletion after the final pass.
            mTempFiles.add(listFile.getAbsolutePath());
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(listFile)));

            for (Object videoPath : inputList) {
                bufferedWriter.write("file '" + videoPath.toString() + "'\n");
            }
            bufferedWriter.close();
            return listFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure "/" is returned in place of a list path.
            return "/";
        } finally {
            try {
                if (bufferedWriter != null) bufferedWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reserves a unique empty .MTS file in the app cache directory and returns its absolute path;
     * if the file cannot be created, a name under FileUtils.FOLDER_PHONE_PATH with the first
     * timestamp is used instead.
     */
    private String getOutputPath() {
        long currentTime = System.currentTimeMillis();
        String outputFileName = FileUtils.FOLDER_PHONE_PATH + "--" + currentTime + ".MTS";
        currentTime = System.currentTimeMillis();
        File outputFile;

        try {
            // createTempFile adds its own random part between prefix and suffix, so two calls in
            // the same millisecond still get different files.
            outputFile = File.createTempFile("--" + currentTime, ".MTS", mContext.getCacheDir());
            outputFileName = outputFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Both the cache path and the fallback path are recorded for deletion after the final
        // pass.
        mTempFiles.add(outputFileName);
        return outputFileName;
    }

}
