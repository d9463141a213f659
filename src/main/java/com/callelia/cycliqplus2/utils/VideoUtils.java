/*
 * Wraps the app's video work: it grabs a preview frame, reads stream properties into a VideoItem
 * through the bytedeco FFmpeg bindings, builds mobile-ffmpeg command lines for cutting,
 * re-encoding and watermarking, runs them asynchronously and reports back through listener
 * interfaces. Each runner installs a log callback that scans FFmpeg's log text and writes what it
 * finds into static fields, and its completion callback later reads those same fields, so
 * concurrent runs share and overwrite one set of state. Smaller helpers look up avatar data by
 * playback position, format byte counts and ask the media scanner to index a file.
 */
package com.callelia.cycliqplus2.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.model.AvatarData;
import com.callelia.cycliqplus2.data.model.FfmpegModel;
import com.callelia.cycliqplus2.data.model.VideoItem;
import com.callelia.cycliqplus2.ui.application.MainApplication;
import com.callelia.cycliqplus2.ui.listeners.FfmpegListener;
import com.callelia.cycliqplus2.ui.listeners.ThumbnailListener;
import com.callelia.cycliqplus2.ui.listeners.VideoCodecListener;
import com.callelia.cycliqplus2.ui.listeners.VideoEditListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.bytedeco.ffmpeg.avcodec.AVCodec;
import org.bytedeco.ffmpeg.avcodec.AVCodecContext;
import org.bytedeco.ffmpeg.avformat.AVFormatContext;
import org.bytedeco.ffmpeg.avformat.AVStream;
import org.bytedeco.ffmpeg.avutil.AVDictionary;
import org.bytedeco.ffmpeg.avutil.AVRational;
import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avformat;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacpp.PointerPointer;

import timber.log.Timber;

import wseemann.media.FFmpegMediaMetadataRetriever;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL;
import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

/**
 * Holds only static members; the static fields below carry values from a run's log callback to its
 * completion callback.
 */
public class VideoUtils {
    private static final String TAG = "VideoUtils";
    /**
     * Last log line containing a capital "Z" seen by the VideoEditListener runner; it is never
     * reset, so onDone can receive a line from an earlier run.
     */
    private static String create_time = "";
    /**
     * Last log line containing a capital "Z" seen by the other log-parsing runners; it is never
     * reset and stays null until such a line appears.
     */
    private static String creationTimes;
    /**
     * Duration string from FFprobe; it is assigned only when the probe returns information,
     * otherwise it keeps the previous run's value.
     */
    private static String duration = "";
    /**
     * Turned false when a log line mentions pcm_s16le audio; the runners that read it reset it to
     * true first.
     */
    private static boolean isAudioValid = true;
    /**
     * Only the FfmpegListener runner uses this and the next three fields, and it resets all of
     * them at its start.
     */
    private static boolean isMono;
    private static String resolution = "";
    private static String fps = "";
    private static boolean withAudio;

    /**
     * Returns a bitmap of an early frame: remote URLs are decoded by FFmpegMediaMetadataRetriever
     * at 1000 microseconds, local paths go through ThumbnailUtils with an API-level split.
     */
    public static Bitmap getFirstFrameUsingThumbnailUtil(String videoPath) {

        Timber.i("Running getFirstFrameUsingThumbnailUtil()...");
        Timber.i("url: %s", videoPath);
        Timber.i("Build.VERSION.SDK_INT: %s", Build.VERSION.SDK_INT);
        Timber.i("Build.VERSION_CODES.Q: %s", Build.VERSION_CODES.Q);

        // Any path starting with "http", which includes "https", goes to the retriever; everything
        // else is treated as a local file path.
        if (videoPath.startsWith("http")) {
            FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
            try {
                mmr.setDataSource(videoPath);
                return mmr.getFrameAtTime(1000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
            } finally {
                // Releasing in finally frees the native retriever even when setDataSource throws;
                // the exception itself still reaches the caller.
                mmr.release();
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Timber.i("Running SDK 29+/Android 10+ code...");
                try {

                    // Width and height are both 480, so their order in the Size call has no
                    // effect; the thumbnail is scaled to fit inside that square.
                    int thumbnail_height = 480;
                    int thumbnail_width = 480;
                    Timber.i("thumbnail_height: %s", thumbnail_height);
                    Timber.i("thumbnail_width: %s", thumbnail_width);

                    return ThumbnailUtils.createVideoThumbnail(
                            new File(videoPath),
                            new Size(thumbnail_height, thumbnail_width),
                            null
                    );
                } catch (IOException e) {
                    e.printStackTrace();
                    Timber.e("Thumbnails e %s", e.getLocalizedMessage());
                    // On IOException it falls back to the path-based API, which may return null
                    // instead of throwing.
                    return ThumbnailUtils.createVideoThumbnail(
                            new File(videoPath).getAbsolutePath(),
                            MediaStore.Video.Thumbnails.FULL_SCREEN_KIND
                    );
                }
            } else {
                Timber.i("Running legacy (pre-SDK 29+) code...");
                return ThumbnailUtils.createVideoThumbnail(
                        new File(videoPath).getAbsolutePath(),
                        MediaStore.Video.Thumbnails.FULL_SCREEN_KIND
                );
            }
        }
    }

    /**
     * Opens the file with libavformat, takes the first video stream and fills a VideoItem; it
     * returns null only when the file cannot be opened, returns an item holding just the url when
     * there is no video stream, and returns a partly filled item if an exception interrupts it.
     */
    public static VideoItem getVideoInfo(String localVideoPath) {

        Timber.i("Running getVideoInfo()...");
        Timber.i("url: %s", localVideoPath);

        VideoItem videoItem = new VideoItem();
        videoItem.setUrl(localVideoPath);
        AVFormatContext pFormatCtx = new AVFormatContext(null);
        try {
            // Registers the container formats before the file is opened.
            avformat.av_register_all();
            if (avformat.avformat_open_input(pFormatCtx, localVideoPath, null, null) != 0) {
                Timber.e("Couldn't open file");
                return null;
            }

            // A failure here is only logged; the method carries on with whatever the header gave.
            if (avformat.avformat_find_stream_info(pFormatCtx, (PointerPointer) null) < 0) {
                Timber.e("Couldn't find stream information");
            }

            // Dump information about file onto standard error
            avformat.av_dump_format(pFormatCtx, 0, localVideoPath, 0);

            // Find the first video stream
            int videoStream = -1;
            // Streams are scanned in order and the first video stream wins, so audio or data
            // streams before it are skipped.
            for (int i = 0; i < pFormatCtx.nb_streams(); i++) {
                if (pFormatCtx.streams(i).codec().codec_type() == avutil.AVMEDIA_TYPE_VIDEO) {
                    videoStream = i;
                    break;
                }
            }
            if (videoStream == -1) {
                // Didn't find a video stream
                Timber.e("Didn't find a video stream");
                return videoItem;
            }
            AVStream stream = pFormatCtx.streams(videoStream);
            // Get a pointer to the codec context for the video stream
            AVCodecContext pCodecCtx = stream.codec();

            // Find the decoder for the video stream
            AVCodec pCodec = avcodec.avcodec_find_decoder(pCodecCtx.codec_id());
            // A missing decoder is only logged; the fields below are still read from the codec
            // context.
            if (pCodec == null) {
                Timber.e("Unsupported codec!");
                Timber.e("Codec not found");
            }
            // The resolution field receives the coded width in pixels, for example 1920 for a
            // 1920x1080 clip.
            videoItem.setResolution(pCodecCtx.width());

            // Open codec
            if (avcodec.avcodec_open2(pCodecCtx, pCodec, (AVDictionary) null) < 0) {
                Timber.e("Could not open codec");
            }

            // Calculate the duration
            int videoDuration = Math.round(pFormatCtx.duration() / 1000000);
            videoItem.setDuration(videoDuration);
            Timber.d("videoDuration: %s", videoDuration);

            // Calculate the frame rate
            AVRational frameRate = stream.avg_frame_rate();
            // A 0/0 average rate means the demuxer could not work it out, so the base rate is used
            // instead; for example 30000/1001 gives about 29.97.
            if (frameRate.num() == 0 && frameRate.den() == 0) {
                frameRate = stream.r_frame_rate();
            }
            // If the denominator is still 0, float division yields NaN or Infinity rather than
            // throwing.
            float videoRate = (float) frameRate.num() / (float) frameRate.den();
            Timber.d("videoRate: %s", videoRate);
            videoItem.setFrameRate(videoRate);

            // File name and size
            File file = new File(localVideoPath);
            videoItem.setFileName(file.getName());
            videoItem.setSize(file.length());
            int realWidth = pCodecCtx.width();
            int realHeight = pCodecCtx.height();

            // Display height keeps the video's aspect ratio at full screen width: a 1080-pixel
            // screen and a 1920x1080 video give 1080/1920*1080 = 607.5, truncated to 607.
            int width = MainApplication.getInstance().getScreenWidth();
            videoItem.setWidth(width);
            videoItem.setHeight((int) ((1.0f * width / realWidth) * realHeight));
            videoItem.setRealWidth(realWidth);
            videoItem.setRealHeight(realHeight);
            // The finally block below closes the input on every exit, including the early returns
            // above.
            avcodec.avcodec_close(pCodecCtx);
            return videoItem;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            avformat.avformat_close_input(pFormatCtx);
        }
        return videoItem;
    }

    /**
     * Cuts a clip: "-ss" before "-i" seeks the input, and "-t" is the integer difference endCut -
     * startCut, so 10 and 25 give a 15-unit clip; "-c copy" copies video while "-acodec aac"
     * re-encodes the audio.
     */
    public static void cutVideoViaFFMPEG(String videoPath, String outputPath, int startCut, int endCut, VideoEditListener videoEditListener) {

        Timber.i("Running cutVideoViaFFMPEG()...");

        String[] command = {
                "-ss", TimeUtils.timeToFormatString(startCut),
                "-y",
                "-i", videoPath,
                "-t", Integer.toString(endCut - startCut),
                "-c", "copy",
                "-acodec", "aac",
                "-preset", "ultrafast",
                outputPath
        };

        // Runs through the VideoEditListener runner, so the caller gets progress times and
        // create_time.
        executeFFMpegCommand(command, videoEditListener);
    }

    /**
     * Re-encodes video to libx264 and audio to AAC and stamps a creation_time metadata tag,
     * overwriting the output file if it exists.
     */
    public static void convertVideoAudio(String localVideoPath,
                                          String localVideoOutputPath,
                                          String creationTime,
                                          VideoEditListener videoEditListener) {

        Timber.i("Running convertVideoAudio()...");

        // Every space becomes "T" and "Z" is appended, so a value shaped "yyyy-MM-dd HH:mm:ss"
        // becomes "yyyy-MM-ddTHH:mm:ssZ"; a null creationTime throws here.
        String value = "creation_time=" + creationTime.replace(" ", "T") + "Z";
        String[] convertVideoCommand =
                {"-i",
                        localVideoPath,
                        "-metadata",
                        value,
                        "-acodec",
                        "aac",
                        "-vcodec",
                        "libx264",
                        "-preset", "ultrafast",
                        "-y",
                        localVideoOutputPath};

        executeFFMpegCommand(convertVideoCommand, videoEditListener);
    }

    /**
     * Returns the map entry whose time slot contains position; postion_time must hold numeric
     * strings in ascending order that are keys of map. With slots "1000", "2000", "3000": 1500
     * gives "1000", 2999 gives "2000", 3000 gives "3000", 3500 gives null.
     */
    public static AvatarData getAvatarItem(long position, List<String> postion_time, LinkedHashMap<String, AvatarData> map) {

        Timber.i("Running getAvatarItem()...");

        // Zero and negative positions never match, even if a slot starts at 0.
        if (position <= 0) {
            return null;
        }
        for (int i = 0, size = postion_time.size(); i < size; i++) {
            long time = Long.parseLong(postion_time.get(i));
            long nextTimeStamp = 0;
            // The last slot has no upper bound here, its next timestamp stays 0, so it matches
            // only an exactly equal position.
            if (i < size - 1) {
                nextTimeStamp = Long.parseLong(postion_time.get(i + 1));
            }
            if (position == time || (position >= time && position < nextTimeStamp)) {
                return map.get(postion_time.get(i));
            }

        }
        return null;
    }

    /**
     * Uses the same slot lookup as getAvatarItem but returns the slot's latlng text with square
     * brackets removed, so "[1.5, 2.5]" becomes "1.5, 2.5"; a slot key missing from map makes the
     * call throw NullPointerException.
     */
    public static String getMapPosition(long position, List<String> postion_time, LinkedHashMap<String, AvatarData> map) {

        Timber.i("Running getMapPosition()...");

        if (position <= 0) {
            return null;
        }
        for (int i = 0, size = postion_time.size(); i < size; i++) {
            long time = Long.parseLong(postion_time.get(i));
            long nextTimeStamp = 0;
            if (i < size - 1) {
                nextTimeStamp = Long.parseLong(postion_time.get(i + 1));
            }
            if (position == time || (position >= time && position < nextTimeStamp)) {
                return map.get(postion_time.get(i)).getLatlng().replace("[", "").replace("]", "");
            }

        }
        return null;
    }

    /**
     * Encodes the images img1.png, img2.png and so on from dir at one frame per second into a
     * PNG-coded video; dir must end with a path separator, and neither path may contain spaces,
     * because the string is split on single spaces into arguments.
     */
    public static void makeVideoOfOverlay(String dir, String output, VideoEditListener videoEditListener) {

        Timber.i("Running makeVideoOfOverlay()...");

        String command = "-framerate 1 -i " + dir + "img%d.png -vcodec png " + output;
        executeFFMpegCommand(command.split(" "), videoEditListener);
    }

    /**
     * Burns the watermark image into the bottom-left corner, 5 pixels above the lower edge,
     * re-encoding to libx264 and stereo 44.1 kHz AAC at a fixed bitrate chosen from the source's
     * height and frame rate.
     */
    public static void applyOverlay(VideoItem videoItem, String input, String watermark, String output, VideoEditListener videoEditListener) {

        Timber.i("Running applyOverlay()...");

        int realHeight = videoItem.getRealHeight();
        // Rounding means 29.97 fps counts as 30, so it does not take the above-30 branch.
        int frameRate = Math.round(videoItem.getFrameRate());
        String bitRate = "12000k";
        // Traces: 1080 lines gives 20000k, 720 at 60 fps gives 12000k, 720 at 30 fps gives 8010k,
        // and 480 lines keeps the 12000k default.
        if (realHeight > 720) {
            bitRate = "20000k";
        } else if (realHeight == 720 && frameRate > 30) {
            bitRate = "12000k";
        } else if (realHeight == 720) {
            bitRate = "8010k";
        }

        // The same value is used for target, minimum, maximum and buffer size, which pins the
        // output to that rate.
        String[] applyOverlayCommand = {
                "-i",
                input,
                "-vf",
                "movie=" + watermark + " [watermark]; [in][watermark] overlay=0:main_h-overlay_h-5 [out]",
                "-b:v", bitRate,
                "-minrate", bitRate,
                "-maxrate", bitRate,
                "-bufsize", bitRate,
                "-ab", "64k",
                "-crf", "18",
                "-preset",
                "ultrafast",
                "-vcodec",
                "libx264",
                "-acodec",
                "aac",
                "-strict", "-2",
                "-ac", "2",
                "-ar", "44100",
                "-y",
                output};

        executeFFMpegCommand(applyOverlayCommand, videoEditListener);
    }

    /**
     * Probes url synchronously, then starts the command asynchronously and reports whether
     * pcm_s16le audio was seen, the probed duration and the last "Z" log line.
     */
    public static void executeFFMPEGCommand(String[] ffmpegArray, String url, VideoCodecListener videoCodecListener) {

        Timber.i("Running executeFFMPEGCommand()...");

        isAudioValid = true;
        final MediaInformation mediaInformation = FFprobe.getMediaInformation(url);
        // The probe runs synchronously before the command starts, so duration, when the probe
        // succeeds, is set before the completion callback reads it.
        if (mediaInformation != null) {
            duration = mediaInformation.getDuration();
        }
        // The log callback is a single global slot in Config, so this replaces whatever an earlier
        // runner installed.
        Config.enableLogCallback(message ->
        {
            // Any log line containing a capital Z overwrites the value, not only timestamp lines;
            // the last such line wins.
            if (message.getText().contains("Z")) {
                creationTimes = message.getText();
            }

            if (message.getText().contains("pcm_s16le")) {
                // isAudioValid is reset to true at the start of each call.
                isAudioValid = false;
            }
        });

        // executeAsync returns the id at once; the listener is called later from the completion
        // callback.
        long executionId = FFmpeg.executeAsync(ffmpegArray, (execId, returnCode) ->
        {
            if (returnCode == RETURN_CODE_SUCCESS) {
                Timber.d("Finished command : ffmpeg %s", Arrays.toString(ffmpegArray));
                videoCodecListener.onDone(isAudioValid, duration, creationTimes);
            } else if (returnCode == RETURN_CODE_CANCEL) {
                Timber.d("Async command execution cancelled by user." + " " + String.valueOf(RETURN_CODE_CANCEL));
                // Cancel and other failures reach the listener the same way, with no return code.
                videoCodecListener.onFailure();
            } else {
                Timber.d("Async command execution failed with returnCode = %d.", returnCode);
                videoCodecListener.onFailure();
            }
        });

        Timber.tag(TAG).e("execFFmpegMergeVideo executionId-%s", executionId);
    }

    /**
     * Runs a command without probing and always reports audio as valid with an empty duration,
     * passing the last "Z" log line; a cancel counts as failure.
     */
    public static void executeFFMpegCommand(String[] ffmpegArray, VideoCodecListener videoCodecListener) {

        Timber.i("Running executeFFMpegCommand()...");

        Config.enableLogCallback(message ->
        {
            Timber.i("mobile-ffmpeg" + message.getText());
            if (message.getText().contains("creation_time")) {
                // The text after the first colon is only logged; the stored value is the whole "Z"
                // line below.
                String creationTime = message.getText().substring(message.getText().indexOf(':') + 1).trim();
                Timber.i("mobile-ffmpegcreation_time " + creationTime);
            }
            if (message.getText().contains("Z")) {
                Timber.i(TAG + "creation_time value: " + message.getText());
                creationTimes = message.getText();
            }
        });

        // The statistics callback is global as well and stays installed after this call, since no
        // other method here sets one.
        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics newStatistics) {
                Timber.d(" frame: %d, time: %d", newStatistics.getVideoFrameNumber(), newStatistics.getTime());
            }
        });

        FFmpeg.executeAsync(ffmpegArray, (execId, returnCode) -> {
            if (returnCode == RETURN_CODE_SUCCESS) {
                videoCodecListener.onDone(true, "", creationTimes);
            } else {
                Timber.d("Async command execution failed with returnCode = %d.", returnCode);
                videoCodecListener.onFailure();
            }
        });
    }

    /**
     * Runs a command for the edit screens, reporting progress times parsed from FFmpeg's status
     * lines and passing the last "Z" log line to onDone.
     */
    public static void executeFFMpegCommand(String[] ffmpegArray, VideoEditListener videoEditListener) {

        Timber.i("Running executeFFMpegCommand()...");

        Config.enableLogCallback(message -> {
            Timber.tag("mobile-ffmpeg").i(message.getText());

            if (message.getText().contains("Z")) {
                // Never reset, so a run without such a line reports the previous run's value.
                create_time = message.getText();
            }

            if (message.getText().contains("size") && message.getText().contains("time") && message.getText().contains("bitrate")) {
                String mainInfo = message.getText();
                // Skips "time=" and stops at "bitrate": for "size= 1024kB time=00:00:04.00
                // bitrate=2097.2kbits/s" it yields "00:00:04.00 " with the trailing space kept.
                String time = mainInfo.substring(mainInfo.indexOf("time") + 5, mainInfo.indexOf("bitrate"));
                Timber.tag(TAG).i("Time value: %s", time);
                videoEditListener.onProgress(time);
            }
        });

        long executionId = FFmpeg.executeAsync(ffmpegArray, (execId, returnCode) -> {
            if (returnCode == RETURN_CODE_SUCCESS) {
                Timber.d("Finished command : ffmpeg %s", Arrays.toString(ffmpegArray) + " " + create_time);
                videoEditListener.onDone(create_time);
            } else if (returnCode == RETURN_CODE_CANCEL) {
                Timber.d("Async command execution cancelled by user." + " " + String.valueOf(RETURN_CODE_CANCEL));
                // Cancel reports the cancel return code as text; other failures report their own
                // code.
                videoEditListener.onFailure(String.valueOf(RETURN_CODE_CANCEL));
            } else {
                Timber.d("Async command execution failed with returnCode = %d.", returnCode);
                videoEditListener.onFailure(String.valueOf(returnCode));
            }
        });
        Timber.tag(TAG).e("execFFmpegMergeVideo executionId-%s", (executionId + " " + ffmpegArray));
    }


    /**
     * Runs a thumbnail-extraction command, only logging FFmpeg output, and reports success or
     * failure without data.
     */
    public static void executeFFMPEGCommand(String[] ffmpegArray, ThumbnailListener thumbnailListener) {

        Timber.i("Running executeFFMPEGCommand()...");

        Config.enableLogCallback(message -> Timber.tag("mobile-ffmpeg").i(message.getText()));

        long executionId = FFmpeg.executeAsync(ffmpegArray, (execId, returnCode) ->
        {
            if (returnCode == RETURN_CODE_SUCCESS) {
                thumbnailListener.onDone();
            } else if (returnCode == RETURN_CODE_CANCEL) {
                Timber.d("Async command execution cancelled by user." + " " + String.valueOf(RETURN_CODE_CANCEL));
                thumbnailListener.onFailure();
            } else {
                Timber.d("Async command execution failed with returnCode = %d.", returnCode);
                thumbnailListener.onFailure();
            }
        });

        Timber.tag(TAG).e("execFFmpegMergeVideo executionId-%s", executionId);
    }

    /**
     * Probes url, runs the command and turns details scraped from the log (creation time,
     * resolution, fps, audio type, channels) plus the probed duration into a FfmpegModel.
     */
    public static void executeFFMPEGCommand(String[] ffmpegArray, String url, FfmpegListener ffmpegListener) {

        Timber.i("Running executeFFMPEGCommand()...");

        // These are cleared before the callback is installed so the results come only from this
        // run's log; creationTimes and duration are not cleared.
        isAudioValid = true;
        isMono = false;
        withAudio = false;
        resolution = "";
        fps = "";
        Config.enableLogCallback(message ->
        {
            Timber.e("Config log: " + message.getText());

            if (message.getText().contains("Z")) {
                creationTimes = message.getText();
            }

            if (message.getText().contains("pcm_s16le")) {
                isAudioValid = false;
            }
            // Any line containing "mono", in any stream, marks the result as mono.
            if (message.getText().contains("mono")) {
                isMono = true;
            }

            if (message.getText().contains("Stream #0:1(eng): Audio:")) {
                // Set only for a line naming the second stream as an English audio stream; it is
                // cleared at the start of each call of this method.
                withAudio = true;
            }

            if (message.getText().contains("Video: png")) {
                // Takes the "WIDTHxHEIGHT" token of the line (the pixel format before it may hold
                // blanks, e.g. "rgb24(pc, progressive)"); the success handler splits it on "x".
                resolution = message.getText().trim().replaceAll(".*?\\b(\\d+x\\d+)\\b.*", "$1");
            }
            // Only 30 or 60 fps lines are captured, so a 25 fps source leaves fps empty and the
            // result falls back to "60".
            if (message.getText().contains("60 fps") || message.getText().contains("30 fps")) {
                // The reluctant prefix finds the first number followed by " fps", so "...,
                // 1920x1080, 60 fps, ..." gives "60".
                fps = message.getText().trim().replaceAll(".*?\\b(\\d+) fps.*", "$1");
            }
        });

        final MediaInformation mediaInformation = FFprobe.getMediaInformation(url);
        if (mediaInformation != null) {
            duration = mediaInformation.getDuration();
        }

        long executionId = FFmpeg.executeAsync(ffmpegArray, (execId, returnCode) ->
        {
            if (returnCode == RETURN_CODE_SUCCESS) {
                Timber.tag(TAG).d("Finished command : ffmpeg %s", Arrays.toString(ffmpegArray));
                int resolutionWidth = 0;
                int resolutionHeight = 0;
                // "1920x1080" splits into 1920 and 1080; if the regex above found no size token
                // the whole line is kept and parseInt throws here, outside any try.
                if (resolution != null && resolution.length() > 0) {
                    resolutionWidth = Integer.parseInt(resolution.split("x")[0]);
                    resolutionHeight = Integer.parseInt(resolution.split("x")[1]);
                }

                int creationTime = 0;
                try {
                    // A null creationTimes or an unparsable line throws into the catch, leaving 0;
                    // otherwise the epoch milliseconds become seconds cast to int.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                    // parse reads only a leading "yyyy-MM-ddTHH:mm:ss.SSSZ" prefix of the captured log
                    // line; if the line does not start that way, creationTime stays 0.
                    Date date = formatter.parse(creationTimes);
                    creationTime = (int) (date.getTime() / 1000);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                int durationTime = 0;
                if (duration != null && duration.length() > 0) {
                    try {
                        // Only the whole-second part of the probe string is kept, so "12.345"
                        // gives 12.
                        durationTime = Integer.parseInt(duration.split("\\.")[0]);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                ffmpegListener.onDone(new FfmpegModel(
                        creationTimes,
                        creationTime,
                        duration,
                        durationTime,
                        resolutionWidth,
                        resolutionHeight,
                        resolution,
                        fps.length() > 0 ? fps : "60",
                        isAudioValid,
                        isMono,
                        ffmpegArray[1],
                        withAudio));

            } else if (returnCode == RETURN_CODE_CANCEL) {
                Timber.d("Async command execution cancelled by user." + " " + String.valueOf(RETURN_CODE_CANCEL));
                ffmpegListener.onFailure(String.format("Async command execution cancelled by user. %s", String.valueOf(RETURN_CODE_CANCEL)));
            } else {
                Timber.d("Async command execution failed with returnCode = %d.", returnCode);
                ffmpegListener.onFailure(String.format("Async command execution failed with returnCode = %d.", returnCode));
            }
        });

        Timber.tag(TAG).e("execFFmpegMergeVideo executionId-%s", executionId);
    }

    /**
     * Formats a byte count with the app's MB or KB string: 5,242,880 gives 5.0 for MB, 2048 gives
     * 2.0 for KB, and 512 gives 0.5 for KB.
     */
    public static String convertVideoSize(Context context, long size) {

        Timber.i("Running convertVideoSize()...");

        String videoSize = "";
        double amount = size;
        if (size > 1024 * 1024) {
            amount = amount / (1024 * 1024);
            videoSize = context.getResources().getString(R.string.MB, amount);
        } else if (size > 1024) {
            // Exactly 1,048,576 bytes is not above the MB limit, so it lands here as 1024.
            amount = size / 1024.0;
            videoSize = context.getResources().getString(R.string.KB, amount);
        } else {
            // Sizes of 1024 bytes or less are still shown in KB, as a fraction below 1.
            videoSize = context.getResources().getString(R.string.KB, amount / 1024);
        }

        return videoSize;
    }

    /**
     * Broadcasts a media-scanner request for the file's URI so the system media store can index a
     * newly written video.
     */
    public static void scanMediaFile(Context context, String filePath) {

        Timber.i("Running scanMediaFile()...");

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(filePath);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }
}
