/*
 * Builds a highlight from one source video by copying fixed-length snippets, starting at the
 * chosen seconds, with MediaExtractor and MediaMuxer without re-encoding, then joining them with
 * the FFmpeg concat demuxer. Snippets are 2 seconds long for a 10-second highlight and 5 seconds
 * otherwise. The chain is recursive: genVideoUsingMuxer's finally block records the snippet and
 * calls startMediaCodec for the next index, so every snippet is cut on the background thread
 * inside the first call before the merge starts. The merge's success callback calls onPostExecute
 * with the merged path, which reaches onDone.
 */
package com.callelia.cycliqplus2.tasks;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.AsyncTask;
import android.util.Log;

import com.callelia.cycliqplus2.ui.listeners.VideoHighlightListener;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetHighlightTask extends AsyncTask<Void, Double, String> {

    private final String TAG = GetHighlightTask.class.getSimpleName();
    private Context mContext;
    private FFmpeg mFfmpeg;
    private int mSelectedDuration;
    private List<String> mOutputFileNames = new ArrayList<>();
    private List<Integer> mSelectedSeconds;
    private String mInputPath;
    private VideoHighlightListener mListener;
    /**
     * Snippet length in seconds, set from mSelectedDuration in the constructor.
     */
    private int mSnipperDuration;
    private int mCurrentPos = 0;
    private String mMergedOuputPath;
    private boolean isMono = false;

    public GetHighlightTask(Context context, FFmpeg ffmpeg, int videoLength, int selectedDuration, List<Integer> selectedSeconds, String inputPath, VideoHighlightListener listener) {
        this.mContext = context;
        this.mFfmpeg = ffmpeg;
        this.mSelectedDuration = selectedDuration;
        this.mSelectedSeconds = new ArrayList<>();
        this.mInputPath = inputPath;
        this.mListener = listener;
        if (mSelectedDuration == 10) {
            this.mSnipperDuration = 2;
        } else {
            this.mSnipperDuration = 5;
        }

        for (int i = 0; i < selectedSeconds.size(); i++) {
            // A snippet that would reach or pass the end starts one snippet length earlier; e.g.
            // videoLength 60, second 58 and length 5 give 63 >= 60, so the start becomes 53.
            if (selectedSeconds.get(i) + mSnipperDuration >= videoLength) {
                this.mSelectedSeconds.add(selectedSeconds.get(i) - mSnipperDuration);
            } else {
                this.mSelectedSeconds.add(selectedSeconds.get(i));
            }
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            startMediaCodec(0);
        } catch (Exception e) {
            e.printStackTrace();
            // An error after the first snippet was recorded comes once the chain has moved on.
            return mOutputFileNames.isEmpty() ? null : "success";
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
        // null means the first snippet failed before it was recorded, a path means the merge
        // succeeded, and "success" triggers nothing.
        if (result == null) {
            mListener.onFailure();
        } else if (!result.equals("success")) {
            mListener.onDone(result, isMono);
        }
    }

    private void startMediaCodec(int index) throws Exception{
        if (!isCancelled()) {
            // Published before the index check, so the call that starts the merge reports 100;
            // e.g. index 2 of 4 reports 50.
            publishProgress((double) ((index * 1.0f / mSelectedSeconds.size()) * 100));
            // Cut the snippets one by one with MediaMuxer, then merge them once all are done.
            if (index == mSelectedSeconds.size()) {
                mergeAllVideos();
            } else {
                String outputPath = getOutputPath(false);
                // Converts seconds to milliseconds; e.g. second 12 with a 5-second snippet gives
                // 12000 to 17000.
                genVideoUsingMuxer(outputPath, mSelectedSeconds.get(index) * 1000, (mSelectedSeconds.get(index) + mSnipperDuration) * 1000);
            }
        }
    }

    /**
     * Exceptions thrown before the try below propagate to the caller. The
     * chain then stops there.
     */
    private void genVideoUsingMuxer(String dstPath, int startMs, int endMs) throws IOException {
        // Set up MediaExtractor to read from the source.
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(mInputPath);
        int trackCount = extractor.getTrackCount();
        // Set up MediaMuxer for the destination.
        MediaMuxer muxer;
        // MP4 output, which matches the .mp4 names that getOutputPath gives snippets.
        muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        // Set up the audio and video tracks and find the largest sample size among them.
        HashMap<Integer, Integer> indexMap = new HashMap<Integer, Integer>(trackCount);
        int bufferSize = -1;
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            boolean selectCurrentTrack = false;
            // Only audio and video tracks are selected, so the extractor returns samples only for
            // tracks that have a muxer index in indexMap.
            if (mime.startsWith("audio/")) {
                selectCurrentTrack = true;
            } else if (mime.startsWith("video/")) {
                selectCurrentTrack = true;
            }
            if (selectCurrentTrack) {
                extractor.selectTrack(i);
                int dstIndex = muxer.addTrack(format);
                indexMap.put(i, dstIndex);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    int size = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                    if (size > bufferSize) {
                        bufferSize = size;
                    }
                }
            }
        }

        // Copy the samples from MediaExtractor to MediaMuxer.
        boolean sawEOS = false;

        // When no track declared a maximum input size, a small fixed buffer is used and grown by
        // the doubling in the read loop.
        if (bufferSize < 0) {
            bufferSize = 1337;
        }
        ByteBuffer dstBuf = ByteBuffer.allocate(bufferSize);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        // Copies the source rotation so the snippet plays with the same orientation.
        MediaMetadataRetriever rotationRetriever = new MediaMetadataRetriever();
        rotationRetriever.setDataSource(mInputPath);
        String rotationString = rotationRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        rotationRetriever.release();
        if (rotationString != null) {
            int rotationDegrees = Integer.parseInt(rotationString);
            if (rotationDegrees >= 0) {
                muxer.setOrientationHint(rotationDegrees);
            }
        }

        if (startMs > 0) {
            // Milliseconds are converted to microseconds. The seek lands on the nearest sync
            // sample, so a snippet can start slightly off startMs.
            extractor.seekTo(startMs * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        }

        try {
            muxer.start();
            while (!sawEOS) {
                bufferInfo.offset = 0;
                try {
                    // readSampleData throws IllegalArgumentException when the sample is larger
                    // than the buffer.
                    bufferInfo.size = extractor.readSampleData(dstBuf, bufferInfo.offset);
                } catch (IllegalArgumentException e) {
                    // The sample does not fit; grow the buffer and read it again.
                    dstBuf = ByteBuffer.allocate(dstBuf.capacity() * 2);
                    continue;
                }

                // A negative size means the extractor has no more samples.
                if (bufferInfo.size < 0) {
                    Log.d(TAG, "Saw input EOS.");
                    sawEOS = true;
                    bufferInfo.size = 0;

                } else {
                    bufferInfo.presentationTimeUs = extractor.getSampleTime();
                    // Both values are in microseconds; the first sample past the end stops the
                    // copy for all tracks at once.
                    if (endMs > 0 && (bufferInfo.presentationTimeUs) > (endMs * 1000)) {
                        Log.d(TAG, "The current sample is over the trim end time.");
                        sawEOS = true;
                        bufferInfo.size = 0;
                    } else {
                        bufferInfo.flags = extractor.getSampleFlags();
                        int trackIndex = extractor.getSampleTrackIndex();
                        muxer.writeSampleData(indexMap.get(trackIndex), dstBuf, bufferInfo);
                        // Moves to the next sample in time order across the selected tracks.
                        extractor.advance();
                    }
                }
            }
            muxer.stop();
        } catch (IllegalStateException e) {
            Log.w(TAG, "The source video file is malformed");
        } finally {
            muxer.release();
            extractor.release();

            // This runs on every path through the try, so each snippet reached here is listed for
            // the merge whether or not muxing completed.
            mOutputFileNames.add(dstPath);
            mCurrentPos += 1;
            try {
                startMediaCodec(mCurrentPos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void mergeAllVideos() {
        String listVideos = generateList(mOutputFileNames.toArray());

        if (mSelectedDuration == 30) {
        }

        mMergedOuputPath = getOutputPath(true);
        // The command is split on single spaces, so the list path and output path must contain no
        // spaces.
        String cmd = "-f concat -safe 0 -i " + listVideos + " -c copy -avoid_negative_ts 1 -y " + mMergedOuputPath;

        try {
            mFfmpeg.execute(cmd.split(" "), new FFmpegExecuteResponseHandler() {
                @Override
                public void onFailure(String message) {
                    FileUtils.deleteCacheFilesByURL(mOutputFileNames);
                    mListener.onFailure();
                }

                @Override
                public void onSuccess(String message) {
                    // Unlike the failure path, the snippets are deleted only after the merged file
                    // exists.
                    FileUtils.deleteCacheFilesByURL(mOutputFileNames);
                    onPostExecute(mMergedOuputPath);
                }

                @Override
                public void onProgress(String message) {
                    if (message.contains("mono")) {
                        isMono = true;
                    }
                }

                @Override
                public void onStart() {}

                @Override
                public void onFinish() {}
            });

        } catch (Exception e) {
            FileUtils.deleteCacheFilesByURL(mOutputFileNames);
            mListener.onFailure();
        }
    }

    /**
     * Writes one "file '<path>'" line per snippet for the concat demuxer and returns the temp file
     * path, or "/" if writing fails.
     */
    private String generateList(Object[] names) {
        Writer outFile = null;
        final String LINE_BREAK = "\n";
        try {
            File file = File.createTempFile("ffmpeg-list", ".txt");
            final String filename = file.getAbsolutePath();
            outFile = new BufferedWriter(new OutputStreamWriter(
                                        new FileOutputStream(file)));
            for (Object name : names) {
                String line = "file '" + name.toString() + "'" + LINE_BREAK;
                outFile.write(line);
            }
            outFile.close();
            return filename;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outFile != null) {
                try {
                    outFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "/";
    }

    /**
     * Snippets get the "--" prefix and .mp4, and the merged file gets "HighlightTemp_" and .MTS,
     * both as unique temp files in the cache directory, with a FileUtils.FOLDER_PHONE_PATH path
     * used if that fails.
     */
    private String getOutputPath(boolean isMerge) {
        String prefix = "--";
        if (isMerge) {
            prefix = "HighlightTemp_";
        }
        String extension = ".mp4";
        if (isMerge) {
            extension = ".MTS";
        }
        String outputPath = FileUtils.FOLDER_PHONE_PATH + prefix + System.currentTimeMillis() + extension;
        try {
            outputPath = File.createTempFile(prefix + System.currentTimeMillis(), extension, mContext.getCacheDir()).getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outputPath;
    }
}
