/*
 * Plays a selected video and, once the user confirms, converts its audio through VideoUtils into a
 * new timestamped .mp4, then opens that file in the preview screen. onCreate reads the path,
 * duration and creation time from the launching intent and ends the screen if the path is missing.
 * onResume loads the path into the player. The conversion callbacks never touch the progress
 * dialog directly. Instead they post what-codes 1 (progress) and 0 (dismiss) to MyHandler, which
 * makes all dialog updates. Values.onEdit is set on entry and cleared by finishActivity.
 */
package com.callelia.cycliqplus2.ui.video;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.ui.bases.BaseActivity;
import com.callelia.cycliqplus2.ui.custom.VideoPlayerView;
import com.callelia.cycliqplus2.ui.listeners.DialogListener;
import com.callelia.cycliqplus2.ui.listeners.VideoEditListener;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.callelia.cycliqplus2.utils.StringUtils;
import com.callelia.cycliqplus2.utils.Values;
import com.callelia.cycliqplus2.utils.VideoUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * <h1>VideoConvertActivity</h1>
 * 
 * Video conversion activity
 *
 */
public class VideoConvertActivity extends BaseActivity {
	private VideoPlayerView mVideoView;
	
    private String mVideoPath;
	/**
	 * Used as the denominator of the progress percentage. It stays 0 when the extra is absent, and
	 * then every progress value sent is 0.
	 */
	private int mVideoDuration = 0;
	/**
	 * onConvertClicked refuses to start a conversion while this is null, and the value is passed
	 * through to convertVideoAudio.
	 */
	private String mCreationTime = null;
	// Progress dialog shown during conversion
	private ProgressDialog mProgressDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_convert);
        
        // Keeps the display on while this screen is visible, including while a conversion runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Global edit flag. finishActivity resets it to false.
        Values.onEdit = true;

        initialize();
        
        // Get selected video path
        if (getIntent() != null && getIntent().getExtras() != null) {
        	mVideoPath = getIntent().getExtras().getString("selected_video_path");
			mVideoDuration = getIntent().getExtras().getInt("selected_video_duration");
			mCreationTime = getIntent().getExtras().getString("selected_video_creation_time");

            // A missing path ends the screen at once. onResume would also finish it, because it
            // checks for a blank path.
            if (mVideoPath == null) {
            	finishActivity();
            }
        } else {
        	finishActivity();
        }
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	// Runs on every return to the foreground, so the player reloads the path after each pause.
    	// onCreate has already set the path before this first runs.
    	if (StringUtils.isNotBlank(mVideoPath))
    		mVideoView.setVideoPath(mVideoPath,true);
	   	else
        	finishActivity();
    }
    
    @Override
    protected void onPause() {
		super.onPause();
    	if (mVideoView != null)
    		mVideoView.stop();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	if (mVideoView != null)
    		mVideoView.stop();
    }

    /**
     * Shared exit for missing input and failed conversions. It clears the edit flag and dismisses
     * any dialog shown through DialogUtils; mProgressDialog is handled separately by MyHandler. It
     * then finishes and shows the unable-to-retrieve toast.
     */
    private void finishActivity() {
    	Values.onEdit = false;
    	DialogUtils.dismissProgressDialog();
		finish();
		Toast.makeText(this, getString(R.string.unable_retrieve), Toast.LENGTH_SHORT).show();
    }
    
	private void initialize() {
		initToolbar(false, getString(R.string.convert_audio), R.drawable.ico_back);
		
		mVideoView = (VideoPlayerView) findViewById(R.id.convert_videoView);

		// Setup dialog for conversion
		mProgressDialog = new ProgressDialog(this, R.style.SelectionDialog);
		mProgressDialog.setCanceledOnTouchOutside(false);
		// Cancelling the dialog stops the running FFmpeg job. Message 0 then goes through the same
		// dismissal path used on success and failure.
		mProgressDialog.setOnCancelListener(dialogInterface -> {
			FFmpeg.cancel();
			Message message = getHandler().obtainMessage();
			message.what = 0;
			getHandler().sendMessage(message);
		});
	}

    /**
     * Pauses playback, checks that a creation time was supplied, then asks for confirmation.
     * Conversion starts only from the positive button.
     */
    public void onConvertClicked(View view) {
    	// Pause video
    	if (mVideoView.isPlaying())
    		mVideoView.pause();
    	
		if (mCreationTime == null) {
			DialogUtils.showDialog(this, getString(R.string.unable_retrieve_vid_title), getString(R.string.unable_retrieve_vid_msg));
			return;
		}

    	// Get output directory and file name
	DialogUtils.showDialog(this, "", getString(R.string.video_location_msg),
			getString(R.string.convert), getString(R.string.cancel), null, new DialogListener() {

	    @Override
	    public void onPositiveButtonClicked() {
		// Fallback output path, used when the converted folder can't be created. No separator is
		// added between the folder path and the timestamp.
		String phoneDir = FileUtils.FOLDER_PHONE_PATH
		    + System.currentTimeMillis() + ".mp4";
		String folder = FileUtils.FOLDER_PHONE_PATH + "/"
		    + FileUtils.FOLDER_CONVERTED + "/";
		File dir = new File(folder);
		// If the converted folder exists or can be created, output goes there. If mkdirs fails,
		// the file is written directly in FOLDER_PHONE_PATH.
		if (!dir.isDirectory()) {
		    if (dir.mkdirs())
			phoneDir = folder + System.currentTimeMillis() + ".mp4";
		} else {
		    phoneDir = folder + System.currentTimeMillis() + ".mp4";
		}

		// Copied to a final variable so the anonymous listener below can use it when conversion
		// ends.
		final String finalOutputFilename = phoneDir;

		VideoUtils
		    .convertVideoAudio(mVideoPath, finalOutputFilename, mCreationTime,
			new VideoEditListener() {

			    @Override
			    public void onDone(String message) {
				// Dismisses the dialog, registers the new file with the media scanner, then opens
				// it in the preview screen. Finishing afterwards removes this screen, so going
				// back skips the converter.
				Message dismissMessage = getHandler()
				    .obtainMessage();
				dismissMessage.what = 0;
				getHandler().sendMessage(dismissMessage);
				VideoUtils.scanMediaFile(
				    VideoConvertActivity.this,
				    finalOutputFilename);
				Intent intent = new Intent(
				    VideoConvertActivity.this,
				    VideoPreviewCEActivity2.class);
				intent.putExtra(
				    "selected_video_path",
				    finalOutputFilename);
				startActivity(intent);
				finish();
			    }

			    @Override
			    public void onProgress(String timeStr) {
				if (StringUtils.isNotBlank(timeStr)) {
				    String[] timeArr = timeStr
					.split(":");
				    double progress = 0;

				    if (timeArr.length > 0
					&& mVideoDuration > 0) {
					// Parses an hh:mm:ss.ss time into seconds and divides by mVideoDuration. For
					// example, "00:01:30.50" with a duration of 181 gives (0*3600 + 1*60 + 30.5) /
					// 181 * 100 = 50.0. Values above 100 are clamped by the handler.
					progress = ((Integer.parseInt(
					    timeArr[0]) * 3600)
					    + (Integer.parseInt(
					    timeArr[1]) * 60)
					    + Float.parseFloat(
					    timeArr[2]))
					    * 1.0f
					    / mVideoDuration
					    * 100;
				    }

				    // Sent even when progress is 0, so the dialog appears as soon as the first
				    // non-blank time string arrives.
				    Message message = getHandler()
					.obtainMessage();
				    message.what = 1;
				    message.obj = progress;
				    getHandler().sendMessage(message);
				}
			    }

			    @Override
			    public void onFailure(String message) {
				// Message 0 dismisses the progress dialog before the screen finishes.
				Message dismissMessage = getHandler()
				    .obtainMessage();
				dismissMessage.what = 0;
				getHandler().sendMessage(dismissMessage);
				finishActivity();
			    }
			});
	    }

	    @Override
	    public void onNegativeButtonClicked() {

	    }
	});
	}

    /**
     * Get handler
     * @return Handler
     */
    public Handler getHandler() {
        // Builds a new handler on each call. Every instance targets the main looper and holds the
        // activity only through a weak reference, so queued messages don't keep a finished
        // activity reachable.
        return new VideoConvertActivity.MyHandler(this);
    }

    /**
     * Handler
     * 
     */
    private static class MyHandler extends Handler {

        private final WeakReference<VideoConvertActivity> myClassWeakReference;

        /**
         * Constructor. FFmpeg reports progress on its own thread, which has no looper: the
         * messages are handled on the main thread.
         * @param activity
         */
        MyHandler(VideoConvertActivity activity) {
            super(Looper.getMainLooper());
            myClassWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
        	try {
				// If the activity has been collected, get returns null and the next line throws.
				// The catch below absorbs that, and the message is dropped.
				VideoConvertActivity activity = myClassWeakReference.get();
				ProgressDialog progressDialog =  activity.mProgressDialog;
				switch (msg.what) {
					case 1: 
						// Progress updates are skipped once the activity is finishing, so the
						// dialog is not shown again after finish has been called.
						if (!activity.isFinishing()) {
							double progress = (double) msg.obj;
							// Clamps overshoot, for example when the reported time runs past
							// mVideoDuration.
							if (progress > 100f)
								progress = 100;
							
							progressDialog.setMessage(activity.getString(R.string.converting_audio)+" "+
									String.format(Locale.getDefault(), "%.1f", progress) + "% "+
									activity.getString(R.string.completed));
							
							// The first progress message is what makes the dialog appear. Later
							// messages only change its text.
							if (!progressDialog.isShowing()) {
								progressDialog.show();
							}
						}
						break;
					// Dismissal runs even while the activity is finishing, so the dialog closes
					// before the window goes away.
					case 0:
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();	
						}
						break;
				}
        	} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }
}
