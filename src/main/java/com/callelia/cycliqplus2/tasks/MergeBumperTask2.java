/*
 * Builds an edited video from a list of clips through a chain of FFmpeg commands, each started
 * from the success callback of the one before. The first clip gets a fading blur and a looped
 * overlay image over its first 3.5 seconds, is rewrapped as MPEG-TS, and is concatenated with the
 * remaining clips, trimmed to a length chosen from mSelectedDuration. The bumper clip is then
 * given the merged clip's metadata and appended in a re-encoding final pass written to
 * mOutputPath, whose path reaches the listener's onDone. Progress is reported in flowSize equal
 * stages, and each onFailure handler deletes cached clips before notifying the listener.
 */
package com.callelia.cycliqplus2.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.callelia.cycliqplus2.listeners.VideoEditListener;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.callelia.cycliqplus2.utils.TimeUtils;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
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
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import timber.log.Timber;

/**
 * The AsyncTask only starts the chain; the real work runs in FFmpeg callbacks, so the task's own
 * result is not the output path.
 */
public class MergeBumperTask2 extends AsyncTask<Void, Double, String> {
    private final String TAG = GetHighlightTask.class.getSimpleName();

    private Context mContext;
    private FFmpeg mFfmpeg;
    /**
     * Target length in seconds; only 30 and 60 change the trim points in mergeAllVideos, and any
     * other value uses the 10-second settings.
     */
    private int mSelectedDuration;
    private boolean isMono;
    /**
     * Inputs for the first concat: the processed first clip followed by clips 1 to n-1 of
     * mOutputFileNames, appended in a success callback and deleted after the final pass.
     */
    private List<String> mFinalList = new ArrayList<>();
    private List<String> mOutputFileNames = new ArrayList<>();
    private String mOverlayPath;
    private String mBumperPath;
    private String mOutputPath;
    private VideoEditListener mListener;
    /**
     * Number of progress stages; each stage maps its own 0..1 fraction into one third of the
     * 0..100 range.
     */
    private int flowSize = 3;
    /**
     * Seconds used as the denominator for concat progress; mergeAllVideos overwrites it only for
     * 30 and 60, otherwise it keeps its current value, which is 10 at the start.
     */
    private int durationForMerge = 10;
    /**
     * Set once the bumper step has finished, so the next concat is the final pass.
     */
    private boolean mIsFinalMerge = false;

    public MergeBumperTask2(Context context, FFmpeg ffmpeg, int selectedDuration, boolean isMono, List<String> outputFileNames, String overlayPath,
                           String bumperPath, String outputPath, VideoEditListener listener) {
        this.mContext = context;
        this.mFfmpeg = ffmpeg;
        this.mSelectedDuration = selectedDuration;
        this.isMono = isMono;
        // The caller's list is copied, so later changes to it don't affect the clips processed
        // here; index 0 is the clip that gets the blur.
        this.mOutputFileNames.addAll(outputFileNames);
        this.mOverlayPath = overlayPath;
        this.mBumperPath = bumperPath;
        this.mOutputPath = outputPath;
        this.mListener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            blurFirstFrame();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned once blurFirstFrame returns, whatever happens later in the FFmpeg chain; even
        // an exception here still yields this marker.
        return "success";
    }

    @Override
    protected void onProgressUpdate(Double... values) {
        super.onProgressUpdate(values);
        double progress = values[0];
        // The listener receives the percentage as text, for example 16.666666666666668.
        mListener.onProgress(progress + "");
    }

    @Override
    protected void onPostExecute(String outputpath) {
        super.onPostExecute(outputpath);
        // The marker is skipped; only a real path, passed in directly by the final concat, is
        // forwarded to onDone.
        if (!outputpath.equals("success")) {
            mListener.onDone(outputpath);
        }
    }

    private void blurFirstFrame() {
        // Each getOutputPath call makes a new cache file, so every stage writes to its own name;
        // the .mp4 extension makes FFmpeg pick the MP4 muxer.
        final String output = getOutputPath().replace(".MTS", ".mp4");

        // Watermark window in seconds, used both to trim the looped overlay and to enable it.
        String form = "0";
        String to = "3.5";

        // Overlay input [1:v] is cut to 0 to 3.5 s and fades to transparent from 2.5 s over 1 s.
        // The first clip is split into five copies blurred at radius 25, 18, 12, 6 and 2, each
        // overlaid on a later, overlapping window (0-2.5, 2.4-2.7, 2.6-3, 2.9-3.3, 3.2-3.5), so
        // the picture goes from heavy blur to sharp by 3.5 s, with the watermark on top in [out].
        String filterComplex = "[1:v]trim="+form+":"+to+",fade=out:st=2.5:d=1:alpha=1,setpts=PTS-STARTPTS [watermark];" +
                "[0:v]setpts=PTS-STARTPTS,split=5[v0a][v0b][v0c][v0d][v0e]; [0:a]asetpts=PTS-STARTPTS[a0]; "+
                "[v0a]boxblur=25,format=yuv420p [bg1]; " +
                "[v0b]boxblur=18,format=yuv420p [bg2]; " +
                "[v0c]boxblur=12,format=yuv420p [bg3]; " +
                "[v0d]boxblur=6,format=yuv420p [bg4]; " +
                "[v0e]boxblur=2,format=yuv420p [bg5]; " +
                "[0:v][bg1] overlay=0:0:enable='between(t,0,2.5)' [fg1];" +
                "[fg1][bg2] overlay=0:0:enable='between(t,2.4,2.7)' [fg2];" +
                "[fg2][bg3] overlay=0:0:enable='between(t,2.6,3)' [fg3];" +
                "[fg3][bg4] overlay=0:0:enable='between(t,2.9,3.3)' [fg4];" +
                "[fg4][bg5] overlay=0:0:enable='between(t,3.2,3.5)' [fg5];" +
                "[fg5][watermark] overlay=0:0:enable='between(t,"+form+","+to+")' [out]";

        boolean isMono = this.isMono;

        // -loop 1 repeats the still overlay image as a video stream so trim has frames to cut;
        // only [out] and the first clip's audio [a0] are mapped, and keyint 48 without scene cuts
        // gives evenly spaced keyframes.
        String[] complexCommand = {"-i", mOutputFileNames.get(0), "-loop","1","-i",mOverlayPath, "-filter_complex",filterComplex,
                "-pix_fmt", "yuv420p",
                "-x264opts", "keyint=48:min-keyint=48:no-scenecut",
                "-metadata:s:a:0", "language=eng",
                "-metadata:s:v:0", "language=eng",
                "-preset", "ultrafast", "-vcodec", "libx264", "-acodec", "aac", "-map", "[out]","-map", "[a0]", output};
        try {
            mFfmpeg.execute(complexCommand, new FFmpegExecuteResponseHandler() {

                @Override
                public void onFailure(String s) {
                    // Both the cached clips and generated watermark images are removed before the
                    // listener hears of the failure.
                    FileUtils.deleteCacheFilesByURL(mOutputFileNames);
                    FileUtils.deleteCachedWaterMarkImages();
                    mListener.onFailure();
                }

                @Override
                public void onSuccess(String s) {
                    convertMP4ToMTS(output);
                }

                @Override
                public void onProgress(String s) {
                    Timber.e(s);

                    double progress = 0;


                    // The blur stage counts as 6 seconds of work and is the first of flowSize
                    // stages, so it covers 0 to 33.3 percent.
                    long totalSeconds = 6;
                    float strStartTime = 0f;

                    if (s.contains("size") && s.contains("time") && s.contains("bitrate")) {
//                                frame=   24 fps=0.0 q=28.0 size=      31kB time=17:57:44.93 bitrate=  79.3kbits/s speed==9.881x
                        s = s.substring(s.indexOf("time") + 5, s.indexOf("bitrate"));

                        String[] ss = s.split(":");
                        strStartTime = 0f;
                        // Parsed as hours*3600 + minutes*60 + seconds; a value without two colons
                        // leaves 0.
                        if (ss.length > 2 && totalSeconds > 0) {
//                                    hh:mm:ss.sss
                            strStartTime = (Integer.parseInt(ss[0]) * 3600) + (Integer.parseInt(ss[1]) * 60) + Float.parseFloat(ss[2]);
                        }

                        // Example: time=00:00:03.00 gives 3/6 = 0.5, then 0.5 / 3 * 100 ≈ 16.7.
                        progress = (strStartTime / totalSeconds) * 1.0 / flowSize * 100;

                        publishProgress(progress);
                    }

                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {
                }
            });
        } catch (Exception e) {
            // Reached if execute throws, for example FFmpegCommandAlreadyRunningException, and
            // handled like a failed command.
            FileUtils.deleteCacheFilesByURL(mOutputFileNames);
            FileUtils.deleteCachedWaterMarkImages();
            mListener.onFailure();
        }
    }

    private void convertMP4ToMTS(String video) {
        final String output = getOutputPath();
        // Stream copy with h264_mp4toannexb rewrites the H.264 into Annex B start-code form, the
        // form used in MPEG-TS, matching the .MTS file it is written to.
        String[] cmd = {"-i", video,"-y", "-bsf:v", "h264_mp4toannexb", "-c", "copy", "-preset", "ultrafast", output};
        try {
            mFfmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    mFinalList.add(output);

                    // Index 0 is skipped because its processed version was added just above; list
                    // order is kept so the blurred clip plays first.
                    for (int i = 0; i < mOutputFileNames.size(); i++) {
                        if(i!=0) {
                            mFinalList.add(mOutputFileNames.get(i));
                        }
                    }

                    // mIsFinalMerge is still false here, so this is the first concat pass.
                    mergeAllVideos(mFinalList);
                }

                @Override
                public void onFailure(String message) {
                    FileUtils.deleteCacheFilesByURL(mOutputFileNames);
                    mListener.onFailure();
                }

                @Override
                public void onProgress(String message) {

                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }
            });
        }catch (Exception e){
            FileUtils.deleteCacheFilesByURL(mOutputFileNames);
            mListener.onFailure();
        }
    }

    /**
     * Joins clips with mp4parser instead of FFmpeg: all sound tracks are appended into one track
     * and all video tracks into another, in list order, then written to an .mp4 and cut by
     * cutVideoViaFFMPEG.
     */
    private void mergeTitleVideos(List<String> mineMergeList) {

        final String output = getOutputPath().replace(".MTS", ".mp4");

        try {
            List<Movie> movies = new ArrayList<>();
            for (int i = 0; i < mineMergeList.size(); i++) {
                movies.add(MovieCreator.build(new FileDataSourceImpl(mineMergeList.get(i))));
            }
            List<Track> videoTracks = new LinkedList<>();
            List<Track> audioTracks = new LinkedList<>();

            for (Movie m : movies) {
                for (Track t : m.getTracks()) {
                    // Handler types "soun" and "vide" select audio and video; tracks of any other
                    // type are dropped.
                    if (t.getHandler().equals("soun"))
                        audioTracks.add(t);
                    if (t.getHandler().equals("vide"))
                        videoTracks.add(t);
                }
            }

            Movie output_mov = new Movie();
            // A track is added only if at least one input had that kind, so a list with no audio
            // yields a video-only file.
            if (videoTracks.size() > 0)
                output_mov.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
            if (audioTracks.size() > 0)
                output_mov.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
            BasicContainer out = (BasicContainer) new DefaultMp4Builder().build(output_mov);


            // An IOException anywhere in this block is only printed, so cutVideoViaFFMPEG is not
            // reached.
            FileChannel fc = new RandomAccessFile(output, "rw").getChannel();
            out.writeContainer(fc);
            fc.close();

            cutVideoViaFFMPEG(output);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the first 6 seconds of the given video into a new .MTS file, then builds mFinalList
     * the same way convertMP4ToMTS does.
     */
    private void cutVideoViaFFMPEG(String video) {
        String startTime = TimeUtils.timeToFormatString(0);
        String videoDurationInSeconds = TimeUtils.timeToFormatString(6);

        final String output = getOutputPath();
        // -ss before -i seeks on the input, and -c copy keeps the streams without re-encoding.
        String cmd[] = {"-ss", startTime,"-i",video,"-y", "-t", videoDurationInSeconds, "-c", "copy", "-preset", "ultrafast", output};
        try {
            mFfmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    mFinalList.add(output);

                    for (int i = 0; i < mOutputFileNames.size(); i++) {
                        if(i!=0) {
                            mFinalList.add(mOutputFileNames.get(i));
                        }
                    }

                    mergeAllVideos(mFinalList);
                }

                @Override
                public void onFailure(String message) {
                    FileUtils.deleteCacheFilesByURL(mOutputFileNames);
                    mListener.onFailure();
                }

                @Override
                public void onProgress(String message) {

                    double progress = 0;
                    long totalSeconds = 6;
                    float strStartTime = 0f;

                    if (message.contains("size") && message.contains("time") && message.contains("bitrate")) {
//                                frame=   24 fps=0.0 q=28.0 size=      31kB time=17:57:44.93 bitrate=  79.3kbits/s speed==9.881x
                        message = message.substring(message.indexOf("time") + 5, message.indexOf("bitrate"));

                        String[] ss = message.split(":");
                        strStartTime = 0f;
                        if (ss.length > 2 && totalSeconds > 0) {
//                                    hh:mm:ss.sss
                            strStartTime = (Integer.parseInt(ss[0]) * 3600) + (Integer.parseInt(ss[1]) * 60) + Float.parseFloat(ss[2]);
                        }

                        // Adding 1 places this in the second third: time=00:00:03.00 gives 3/6 + 1
                        // = 1.5, then 1.5 / 3 * 100 = 50.
                        progress = (strStartTime / totalSeconds) + 1.0;

                        progress = progress * 1.0 / flowSize * 100;
                        publishProgress(progress);
                    }
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }
            });
        }catch (Exception e){
            FileUtils.deleteCacheFilesByURL(mOutputFileNames);
            mListener.onFailure();
        }
    }

    /**
     * The call made after the bumper step is taken as the final pass (merged clip plus bumper) and
     * written to mOutputPath. Any other call is the first concat, written to a temporary file.
     */
    private void mergeAllVideos(List<String> videos) {
        // If the list can't be written the path is "/", and that is what FFmpeg gets as its input.
        String path = generateList(videos.toArray());
        // Captured in a final local because the callbacks run later, after copyBumperMetadata may
        // have set mIsFinalMerge to true for the next call.
        final boolean isFinalPass = mIsFinalMerge;
        String outputPath;
        if(isFinalPass){
            outputPath = mOutputPath;
        }else {
            outputPath = getOutputPath();
        }

        // First-pass trim point: 10.5 s by default, 30.25 s or 57.25 s for 30 and 60, with 0.25 s
        // more when isMono is set.
        String toTime = "00:00:10.5";
        if(mSelectedDuration == 30){
            toTime = "00:00:30.25";

            if(isMono){
                toTime = "00:00:30.50";
            }

            durationForMerge = 30;
        }else if(mSelectedDuration == 60){
            toTime = "00:00:57.25";

            if(isMono){

                toTime = "00:00:57.50";
            }

            durationForMerge = 57;
        }

        // The final pass adds 4 seconds to each first-pass length (14.5, 34.25/34.50,
        // 60.25/60.50); for durations other than 30 and 60 durationForMerge is left unchanged.
        if(isFinalPass){
            toTime = "00:00:14.5";
            if(mSelectedDuration == 30){
                toTime = "00:00:34.25";

                if(isMono){
                    toTime = "00:00:34.50";
                }

                durationForMerge = 34;
            }else if(mSelectedDuration == 60){

                toTime = "00:01:00.25";

                if(isMono){
                    toTime = "00:01:00.50";
                }

                durationForMerge = 60;
            }
        }


        // The first pass copies video and re-encodes audio to AAC; -safe 0 lets the list hold
        // absolute paths, and -avoid_negative_ts 1 shifts timestamps so they don't start negative.
        String[] command = {"-f", "concat", "-safe", "0", "-i", path, "-to", toTime , "-pix_fmt", "yuv420p", "-c", "copy", "-c:a", "aac", "-strict", "experimental", "-avoid_negative_ts", "1","-y", outputPath};

        if(isFinalPass){
            // The final pass re-encodes with libx264, where -g 1 makes every frame a keyframe, and
            // aac_adtstoasc converts ADTS AAC from the MPEG-TS inputs for the output container.
            command = new String[]{"-f", "concat", "-safe", "0", "-i", path, "-to", toTime , "-pix_fmt", "yuv420p",
                    "-bsf:a", "aac_adtstoasc",
                    "-g", "1",
                    "-metadata:s:a:0", "language=eng",
                    "-metadata:s:v:0", "language=eng",
                    "-preset", "ultrafast", "-vcodec", "libx264", "-acodec", "aac", "-strict", "experimental","-y", outputPath};
        }
        try {
            final String finalOutputPath = outputPath;
            mFfmpeg.execute(command, new FFmpegExecuteResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    // Only the final pass deletes the source and intermediate clips and delivers
                    // the path; the first pass hands its output to the bumper step.
                    if(isFinalPass){
                        FileUtils.deleteCacheFilesByURL(mOutputFileNames);
                        FileUtils.deleteCacheFilesByURL(mFinalList);
                        onPostExecute(finalOutputPath);
                    }else {
                        copyBumperMetadata(finalOutputPath);
                    }
                }

                @Override
                public void onFailure(String message) {
                    FileUtils.deleteCacheFilesByURL(mOutputFileNames);
                    mListener.onFailure();
                }

                @Override
                public void onProgress(String message) {

                    Timber.e(message);

                    // Offset for finished stages: 1 for the first concat, 2 for the final one.
                    int plus = 1;

                    if(isFinalPass){
                        plus = 2;
                    }

                    double progress = 0;
                    long totalSeconds = durationForMerge;
                    float strStartTime = 0f;

                    if (message.contains("size") && message.contains("time") && message.contains("bitrate")) {
//                                frame=   24 fps=0.0 q=28.0 size=      31kB time=17:57:44.93 bitrate=  79.3kbits/s speed==9.881x
                        message = message.substring(message.indexOf("time") + 5, message.indexOf("bitrate"));

                        String[] ss = message.split(":");
                        strStartTime = 0f;
                        if (ss.length > 2 && totalSeconds > 0) {
//                                    hh:mm:ss.sss
                            strStartTime = (Integer.parseInt(ss[0]) * 3600) + (Integer.parseInt(ss[1]) * 60) + Float.parseFloat(ss[2]);
                        }

                        progress = (strStartTime / totalSeconds);
                        // Example: first pass with 30 selected and time=00:00:15.00 gives (15/30 +
                        // 1) / 3 * 100 = 50; the final pass at time=00:00:34.00 gives (34/34 + 2)
                        // / 3 * 100 = 100.
                        progress = (progress + plus) * 1.0 / flowSize * 100;

                        publishProgress(progress);
                    }

                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }
            });
        }catch (Exception e){
            FileUtils.deleteCacheFilesByURL(mOutputFileNames);
            mListener.onFailure();
        }
    }

    /**
     * Produces a copy of the bumper that carries the merged clip's metadata, so both parts share
     * it in the final concat.
     */
    private void copyBumperMetadata(final String outputPath) {

        final String output = getOutputPath();
        // Input 0 is the merged clip and input 1 the bumper; -map 1 keeps only the bumper's
        // streams, and the -map_metadata options copy global, video and audio metadata from input
        // 0. The string is split on spaces, so each path must be a single token.
        String cmd = "-i " + outputPath + " -i " + mBumperPath + " -map 1 -c copy -map_metadata 0 -map_metadata:s:v 0:s:v -map_metadata:s:a 0:s:a -y " + output;
        try {
            mFfmpeg.execute(cmd.split(" "), new FFmpegExecuteResponseHandler() {
                @Override
                public void onSuccess(String message) {

                    List<String> files = new ArrayList<>();
                    files.add(outputPath);
                    files.add(output);

                    // Set before the call so mergeAllVideos treats this list as the final pass;
                    // the merged clip comes before the bumper.
                    mIsFinalMerge = true;
                    mergeAllVideos(files);
                }

                // A failure here deletes cached files and notifies the listener.
                @Override
                public void onFailure(String message) {
                    FileUtils.deleteCacheFilesByURL(mOutputFileNames);
                    mListener.onFailure();
                }

                @Override
                public void onProgress(String message) {
                    Timber.e(message);
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Only the already-running exception is caught here; it is printed and the listener is
            // not notified.
            e.printStackTrace();
        }
    }

    /**
     * Writes an FFmpeg concat-demuxer list, one line per file such as file '/path/a.MTS', into a
     * new temp file and returns its absolute path; on IOException it returns "/".
     */
    private String generateList(Object[] filenames) {
        Writer out = null;
        final char SEPARATOR = '\'';

        try {
            File listFile = File.createTempFile("ffmpeg-list", ".txt");
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(listFile)));

            for (Object filename : filenames) {
                out.write("file " + SEPARATOR + filename.toString() + SEPARATOR + "\n");
            }
            // Closed before returning so the content is flushed; the finally block closes it
            // again.
            out.close();
            return listFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "/";
    }

    private String getOutputPath() {
        // Fallback path, kept only if the cache file can't be created.
        String path = FileUtils.FOLDER_PHONE_PATH + "--" + System.currentTimeMillis() + ".MTS";
        try {

            // createTempFile adds a unique part to the name and creates the empty file, so two
            // calls in the same millisecond still give different paths.
            File outFile = File.createTempFile("--" + System.currentTimeMillis(), ".MTS", mContext.getCacheDir());
            path = outFile.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return path;
    }
}
