/*
 * Exports an edited video after the user picks a name and a storage target. The shared `VideoItem`
 * is read from the application pool and two tasks fill in its metadata and a preview frame. If
 * tramline, avatar or map overlays are on, FFmpeg first renders them into `watermark.mp4`. Saving
 * then takes one of three paths: FFmpeg burns that overlay video onto the clip, the file is moved
 * or copied inside the phone folder, or it is copied into a granted SD card tree. Each path ends
 * by inserting a database record and opening the player. Progress reaches the UI as Handler
 * messages, where `what` 1 carries a percentage and `what` 0 resets the screen.
 */
package com.callelia.cycliqplus2.video;

import android.app.Activity;
import android.content.Intent;
import android.content.UriPermission;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.adapters.SpinnerAdapter;
import com.callelia.cycliqplus2.application.MainApplication;
import com.callelia.cycliqplus2.database.DataHelper;
import com.callelia.cycliqplus2.firebase.FirebaseUtility;
import com.callelia.cycliqplus2.listeners.DialogListener;
import com.callelia.cycliqplus2.listeners.VideoEditListener;
import com.callelia.cycliqplus2.models.FileInfoModel;
import com.callelia.cycliqplus2.models.VideoItem;
import com.callelia.cycliqplus2.tasks.GetVideoFirstFrameTask;
import com.callelia.cycliqplus2.tasks.GetVideoInfoTask;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.callelia.cycliqplus2.utils.ImageUtils;
import com.callelia.cycliqplus2.utils.PixelUtils;
import com.callelia.cycliqplus2.utils.StorageUtils;
import com.callelia.cycliqplus2.utils.StringUtils;
import com.callelia.cycliqplus2.utils.TimeUtils;
import com.callelia.cycliqplus2.utils.Utility;
import com.callelia.cycliqplus2.utils.Values;
import com.callelia.cycliqplus2.utils.VideoUtils;
import com.callelia.cycliqplus2.widget.TramlineOverlay;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.blurry.Blurry;

import timber.log.Timber;

/**
 * Acts as its own click listener and as the callback target of both tasks. Those callbacks write
 * into `mVideoItem` and into views that `initialize` looks up, so they depend on `initialize`
 * having already run.
 */
public class VideoSaveActivity extends AppCompatActivity implements View.OnClickListener, GetVideoInfoTask.GetVideoInfoListener, GetVideoFirstFrameTask.GetFirstFrameListener {

    private TramlineOverlay mTramlineCover;
    private ImageView mapCoverImage;
    private ImageView stravaCoverImage;
    private ImageView mImageView;
    private RelativeLayout mBlurLayout;
    private TextView mSaveText;
    private TextView mTxtTime;
    private TextView mTxtRate;
    private TextView mTxtSize;
    private EditText mEditName;
    private Spinner mSpnStorage;
    /**
     * Shared with the screen that started this one through the application pool. The info callback
     * and the save paths overwrite its size, duration, name, URL and storage flag.
     * `finishActivity` puts the duration and URL back before returning to a preview screen.
     */
    private VideoItem mVideoItem;
    /**
     * Is true when the spinner is at position 0 or nothing is selected. It becomes false only
     * after `checkPermission` or `onActivityResult` has confirmed a non-primary writable tree that
     * holds the videos folder.
     */
    private boolean usePhoneMemory;
    /**
     * Output path of the FFmpeg overlay render, set in `saveVideo`. `cancelSave` deletes this file
     * when it kills a running command.
     */
    public String savedVideoPath;

    private TextView mBlurProgressPercentText;
    private TextView mBlurStatus;
    private ProgressBar mBlurProgressBar;
    private ImageView mBlurBgImg;
    private ImageView mBlurCover;
    /**
     * The clip's URL when this screen opened. `finishActivity` deletes it as a cache file when the
     * user backs out.
     */
    public String partialFilePath;
    /**
     * Kept because `onGetVideoInfoComplete` replaces the item's duration with the measured one.
     */
    private int originalDuration;
    private boolean fromCEEdit;
    /**
     * Read from the intent only in the CE flow, so it stays false otherwise. When true, the input
     * is moved instead of copied, and the source is deleted after overlay or SD card saves.
     */
    private boolean withCrop;
    /**
     * Request code for the document tree picker. `onActivityResult` matches on it.
     */
    private final int SDCARD_REQUEST_CODE = 123;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_save);
        // Exports can run for a long time, so the screen is kept on so the device does not sleep
        // mid-save.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Set while this screen is open and cleared in `finishActivity`.
        Values.onEdit = true;
        MainApplication.getInstance().keepCameraAlive();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        // Returning here leaves `mVideoItem` null and the views unbound; the screen stays open but
        // empty.
        if (intent == null || intent.getExtras() == null)
            return;

        // The key must match the one the previous screen used to put the item into the shared
        // pool.
        mVideoItem = (VideoItem) MainApplication.getInstance().getSharedPool().get("video_item");
        fromCEEdit = intent.getExtras().getBoolean("fromCEEdit");
        if (fromCEEdit) {
            withCrop = intent.getExtras().getBoolean("with_crop");
        }
        if (mVideoItem != null) {
            // Any exception during setup is only printed, which can leave the screen partly
            // initialised.
            try {
                partialFilePath = mVideoItem.getUrl();
                originalDuration = mVideoItem.getDuration();
                // Both tasks get the current URL. Their results arrive through
                // `onGetVideoInfoComplete` and `onGetFirstFrameComplete`.
                GetVideoInfoTask getVideoInfoTask = new GetVideoInfoTask(mVideoItem.getUrl(), this);
                getVideoInfoTask.execute();
                GetVideoFirstFrameTask getVideoFirstFrameTask = new GetVideoFirstFrameTask(mVideoItem.getUrl(), this);
                getVideoFirstFrameTask.execute();
                // Do background job for Tramline, Avatar Map
                if (mVideoItem.isTramlineOn() || mVideoItem.isAvatarOn() || mVideoItem.isMapOn()) {
                    if (!isFinishing())
                        DialogUtils.showProgressDialog(this, getString(R.string.preparing_save), false);
                    // This path must match the overlay input that `saveVideo` passes to
                    // `applyOverlay`, so the overlay video is prepared here before any save can
                    // use it.
                    String bgVideo = FileUtils.FOLDER_PHONE_PATH + "watermark.mp4";
                    // The dialog is closed on both success and failure. A failure does nothing
                    // else here, so a missing `watermark.mp4` only shows up later in `saveVideo`'s
                    // failure path.
                    VideoUtils.makeVideoOfOverlay(FileUtils.FOLDER_PHONE_PATH + "images/", bgVideo, FFmpeg.getInstance(this), new VideoEditListener() {
                        @Override
                        public void onProgress(String message) {
                        }

                        @Override
                        public void onDone(String msg) {
                            DialogUtils.dismissProgressDialog();
                        }

                        @Override
                        public void onFailure() {
                            DialogUtils.dismissProgressDialog();
                        }
                    });
                }
                // The spinner needs `mSpnStorage`, which `initialize` looks up, so the order of
                // these two calls matters.
                initialize();
                initSpinner();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            finish();
            Toast.makeText(this, getString(R.string.save_error), Toast.LENGTH_LONG).show();
        }
    }

    private void initialize() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        ImageView mCenterImage = (ImageView) findViewById(R.id.toolbar_center_image);
        TextView mCenterText = (TextView) findViewById(R.id.toolbar_center_text);
        mCenterImage.setVisibility(View.GONE);
        mCenterText.setVisibility(View.VISIBLE);
        mCenterText.setText(getString(R.string.toolbar_export_video));

        mToolbar.setNavigationIcon(R.drawable.ico_back);
        // Back navigation in the toolbar uses the same cleanup as the hardware back button.
        mToolbar.setNavigationOnClickListener(v -> VideoSaveActivity.this.finishActivity());

        mImageView = (ImageView) findViewById(R.id.save_imageCover);
        mTxtTime = (TextView) findViewById(R.id.save_textTime);
        mTxtRate = (TextView) findViewById(R.id.save_textRez);
        mTxtSize = (TextView) findViewById(R.id.save_textSize);
        mEditName = (EditText) findViewById(R.id.save_editName);
        mSpnStorage = (Spinner) findViewById(R.id.save_spnStorage);
        mTramlineCover = (TramlineOverlay) findViewById(R.id.save_tramlineCover);
        stravaCoverImage = (ImageView) findViewById(R.id.save_stravaCover);
        mapCoverImage = (ImageView) findViewById(R.id.save_mapCover);

        if (mVideoItem == null) {
            finish();
            Toast.makeText(this, getString(R.string.save_error), Toast.LENGTH_LONG).show();
            return;
        }

        long currentTime = System.currentTimeMillis();
        // The default name is twelve digits: day, month, two-digit year, hour, minute and second
        // at the moment the screen opens.
        SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyHHmmss", Locale.getDefault());
        String saveFileName = dateFormat.format(new Date(currentTime));
        mEditName.setText(saveFileName);

        // The save button's enabled state and label are later switched by the Handler messages,
        // with `saving` for `what` 1 and `save` for `what` 0.
        mSaveText = (TextView) findViewById(R.id.save_btn);
        mSaveText.setEnabled(true);
        mSaveText.setText(getString(R.string.save));
        mSaveText.setOnClickListener(this);

        // The blur cover, blur background and progress layout all start hidden. They appear only
        // when a `what` 1 progress message arrives.
        mBlurCover = (ImageView) findViewById(R.id.save_blur_cover);
        mBlurCover.setVisibility(View.GONE);
        mBlurBgImg = (ImageView) findViewById(R.id.save_blur_img);
        mBlurBgImg.setImageDrawable(getResources().getDrawable(R.drawable.blur_save));
        mBlurBgImg.setVisibility(View.GONE);
        mBlurLayout = (RelativeLayout) findViewById(R.id.save_blur_download);
        mBlurLayout.setVisibility(View.GONE);
        ImageView mCloseBtn = (ImageView) findViewById(R.id.blurView_close);
        mBlurStatus = (TextView) findViewById(R.id.blurView_grayText);
        mBlurProgressBar = (ProgressBar) findViewById(R.id.blur_video_progress);
        mBlurProgressPercentText = (TextView) findViewById(R.id.blur_video_progress_percentage);
        TextView mCancelSave = (TextView) findViewById(R.id.blurView_btnText);
        mCloseBtn.setOnClickListener(VideoSaveActivity.this);
        mCancelSave.setOnClickListener(VideoSaveActivity.this);

        RelativeLayout layoutVideo = (RelativeLayout) findViewById(R.id.layoutVideo);
        // The preview area gets a fixed 230dp height with 16dp margins, whatever the video's
        // aspect ratio.
        int videoDefaultHeight = PixelUtils.dpToPx(this, 230);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoDefaultHeight);
        linearParams.topMargin = PixelUtils.dpToPx(this, 16);
        linearParams.bottomMargin = PixelUtils.dpToPx(this, 16);
        layoutVideo.setLayoutParams(linearParams);
    }

    // Init Storage Spinner
    private void initSpinner() {
        // Position 0 of the storage array is treated as phone memory; every other position means
        // the SD card.
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(VideoSaveActivity.this, FileUtils.getStorageArray(this));
        mSpnStorage.setAdapter(spinnerAdapter);
        mSpnStorage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    usePhoneMemory = true;
                } else {
                    // Choosing the SD card only sets `usePhoneMemory` to false once a valid grant
                    // is found or obtained. Otherwise the selection goes back to 0.
                    checkPermission();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                usePhoneMemory = true;
            }
        });

        // Starts with phone memory selected.
        mSpnStorage.setSelection(0);
    }

    // Method for Checking Permission for SDCard
    private void checkPermission() {

        // Scans the persisted grants for a usable SD card tree. A grant without write access stops
        // the scan as "no permission". Only the last grant in the list can succeed, and its URI
        // must not contain "primary". For example, with grants [primary tree, SD tree], both
        // writable, the second pass has counter 1 = size − 1 and no "primary", so it passes. An
        // empty list leaves `hasPermission` false.
        boolean hasPermission = false;
        DocumentFile rootFile = null;
        String path;
        List<UriPermission> permissionsList = getContentResolver().getPersistedUriPermissions();
        Iterator iterator = permissionsList.iterator();
        int counter = 0;
        while (iterator.hasNext()) {
            UriPermission permission = (UriPermission) iterator.next();
            if (permission.isWritePermission()) {
                path = permission.getUri().toString();
                // `rootFile` ends up as the tree of the last writable grant visited, which is the
                // accepted one when `hasPermission` is true.
                rootFile = DocumentFile.fromTreeUri(this, permission.getUri());
                // Only the last granted tree counts, and it must not be the primary storage
                if (counter == permissionsList.size() - 1) {
                    if (path != null && !path.contains("primary")) {
                        hasPermission = true;
                        break;
                    }
                }
                counter++;
            } else {
                hasPermission = false;
                break;
            }
        }
        if (!hasPermission) {
            // OK opens the system folder picker and the result comes back in `onActivityResult`.
            // Cancel puts the spinner back on phone memory.
            DialogUtils.showDialog(this, getString(R.string.sdcard_permission), getString(R.string.set_sdcard), getString(R.string.ok), getString(R.string.cancel), new DialogListener() {
                @Override
                public void onPositiveButtonClicked() {
                    try {
                        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                        startActivityForResult(intent, SDCARD_REQUEST_CODE);
                    } catch (Exception e) {
                        Toast.makeText(VideoSaveActivity.this, "Unable to save to SD Card", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onNegativeButtonClicked() {
                    mSpnStorage.setSelection(0);
                }
            });
        } else {
            // Makes sure the videos folder exists in the granted tree, because `saveVideoToSDCard`
            // looks it up with `findFile` and stops if it is missing.
            DocumentFile videoFolder = null;
            for (DocumentFile subFiles : rootFile.listFiles()) {
                if ((subFiles.getName() != null) && subFiles.getName().equals(FileUtils.MY_VIDEOS_FOLDER_NAME)) {
                    videoFolder = subFiles;
                    break;
                }
            }
            if (videoFolder == null) {
                videoFolder = rootFile.createDirectory(FileUtils.MY_VIDEOS_FOLDER_NAME);
            }
            usePhoneMemory = false;
        }
    }

    //start activity for result of selecting SD card
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if ((requestCode == SDCARD_REQUEST_CODE) && (resultCode == Activity.RESULT_OK)) {
            // Without a removable storage directory there is no SD card to save to, so phone
            // memory is restored.
            File removableFile = StorageUtils.getRemovableStorageDir(VideoSaveActivity.this);
            if (removableFile == null) {
                mSpnStorage.setSelection(0);
                return;
            }

            if (intent.getData() == null) {
                return;
            }

            // A tree URI containing "primary" means internal storage was picked, so it is rejected
            // and phone memory is restored.
            boolean isPrimaryStorage = intent.getData().toString().contains("primary");
            if (!isPrimaryStorage) {
                DocumentFile mInternalDocContent;
                mInternalDocContent = DocumentFile.fromTreeUri(this, intent.getData());
                if (mInternalDocContent == null) {
                    return;
                }
                // Persisting the grant makes it appear in `getPersistedUriPermissions`, which
                // `checkPermission` and `saveVideoToSDCard` rely on in later calls and launches.
                getContentResolver().takePersistableUriPermission(intent.getData(), (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));

                DocumentFile videoDocument = null;
                for (DocumentFile subFiles : mInternalDocContent.listFiles()) {
                    if (subFiles.getName() != null) {
                        if (subFiles.getName().equals(FileUtils.MY_VIDEOS_FOLDER_NAME)) {
                            videoDocument = subFiles;
                            break;
                        }
                    }
                    // Logs only the entries examined before the videos folder is found.
                    Timber.d("Found file " + subFiles.getName() + " with size " + subFiles.length());
                }
                if (videoDocument == null) {
                    videoDocument = mInternalDocContent.createDirectory(FileUtils.MY_VIDEOS_FOLDER_NAME);
                }
                usePhoneMemory = false;
            } else {
                Toast.makeText(this, "Please make sure to select the external SD Card.", Toast.LENGTH_LONG).show();
                mSpnStorage.setSelection(0);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            mSpnStorage.setSelection(0);
        }

    }

    // Method for finishing activity
    public void finishActivity() {
        Values.onEdit = false;
        // While an FFmpeg command is running, cleanup and navigation are skipped and the screen
        // just finishes. The cached inputs and overlay images are then left in place.
        if (mVideoItem.getUrl() != null && !FFmpeg.getInstance(this).isFFmpegCommandRunning()) {
            FileUtils.deleteCachedWaterMarkImages();
            // Restores the item so the preview screen sees the original full-length HD clip, not
            // the edited partial file.
            mVideoItem.setDuration(originalDuration);
            mVideoItem.setUrl(mVideoItem.getHdVideoPath());
            Intent saveToPreview;
            if (fromCEEdit) {
                // In the CE flow the partial file is deleted only when it came from a crop. In the
                // other flow it is always deleted.
                if (withCrop)
                    FileUtils.deleteCacheFile(partialFilePath);

                saveToPreview = new Intent(this, VideoPreviewCEActivity.class);
                saveToPreview.putExtra("selected_video_path", mVideoItem.getHdVideoPath());
            } else {
                FileUtils.deleteCacheFile(partialFilePath);
                saveToPreview = new Intent(this, VideoPreviewActivity.class);
            }
            startActivity(saveToPreview);
            overridePendingTransition(R.anim.back_left_slide, R.anim.back_right_slide);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_btn:
                if (mVideoItem == null) {
                    Toast.makeText(this, getString(R.string.video_done_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Check file name
                if (StringUtils.isBlank(mEditName.getText().toString())) {
                    Toast.makeText(this, getString(R.string.name_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only one FFmpeg command runs at a time, so a second save while one is running
                // just shows a toast.
                if (!FFmpeg.getInstance(this).isFFmpegCommandRunning()) {
                    startConvert();
                } else {
                    Toast.makeText(this, getString(R.string.video_saving), Toast.LENGTH_LONG).show();
                }
                break;
            // The close icon and the cancel text in the progress overlay both cancel the save.
            case R.id.blurView_btnText:
            case R.id.blurView_close:
                cancelSave();
                break;
            default:
        }
    }

    // Method for start Converting
    private void startConvert() {
        DialogUtils.showDialog(this, getString(R.string.toolbar_export_video), getString(R.string.video_save), getString(R.string.ok), getString(R.string.cancel), new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                // Lock and type are set on the shared item before conversion, so the record that
                // is inserted later stores these values.
                mVideoItem.setLock(0);
                mVideoItem.setType(1);
                convertVideo();
            }

            @Override
            public void onNegativeButtonClicked() {
            }
        });
    }

    // getting the file name to pass when saving the video
    private String getFileName() {
        // Spaces become underscores, and the name is checked only against the phone folder. For
        // example, "ride one" gives "ride_one.mp4". If that exists and "ride_one(1).mp4" also
        // exists, the result is "ride_one(2).mp4". When suffixes 1 to 30 are all taken, the last
        // name tried, "(30)", is returned.
        String fileName = mEditName.getText().toString().replace(" ", "_") + ".mp4";
        File outPutFile = new File(FileUtils.FOLDER_PHONE_PATH + fileName);

        if (outPutFile.exists()) {
            for (int i = 1; i <= 30; i++) {
                fileName = mEditName.getText().toString().replace(" ", "_") + "(" + i + ")" + ".mp4";
                outPutFile = new File(FileUtils.FOLDER_PHONE_PATH + fileName);
                if (!outPutFile.exists()) {
                    return fileName;
                }
            }
        } else {
            return fileName;
        }
        return fileName;
    }

    // Method for phase 1
    private void convertVideo() {
        // Overlay videos always go through FFmpeg into the phone folder first; `saveVideo` then
        // decides where the result goes. Clips without overlays are moved, copied or sent straight
        // to the SD card.
        final String fromPath = mVideoItem.getUrl();
        mVideoItem.savedInSdcard(false);
        if (mVideoItem.isTramlineOn() || mVideoItem.isAvatarOn() || mVideoItem.isMapOn()) {
            String fileName = getFileName();
            String outPut = FileUtils.FOLDER_PHONE_PATH + fileName;
            saveVideo(fromPath, outPut, mVideoItem, usePhoneMemory);
        } else {
            File inputFile = new File(fromPath);
            if (usePhoneMemory) {
                String fileName = getFileName();
                File outPutFile = new File(FileUtils.FOLDER_PHONE_PATH + fileName);
                if (withCrop) {
                    // A crop result is a temporary file, so it is moved instead of copied. If the
                    // rename fails, nothing further happens and no message is shown.
                    if (inputFile.renameTo(outPutFile)) {
                        saveVideoToPhoneMemory(fileName, mVideoItem);
                    }
                } else {
                    try {
                        // Progress shows 40 % at once, 75 % after 300 ms, and 100 % once the copy
                        // started at 600 ms finishes. The copy runs on a worker thread.
                        Message msg = getHandler().obtainMessage();
                        msg.what = 1;
                        msg.obj = 40.0;
                        getHandler().sendMessage(msg);
                        final VideoSaveActivity activity = VideoSaveActivity.this;
                        // Both delayed runnables go through a Handler made on the UI thread, so
                        // they run on the UI thread.
                        new Handler().postDelayed(() -> {
                            Message msg1 = activity.getHandler().obtainMessage();
                            msg1.what = 1;
                            msg1.obj = 75.0;
                            activity.getHandler().sendMessage(msg1);
                        }, 300);
                        // The copy runs on a new thread so a large file does not block the UI.
                        // Results are posted back with `runOnUiThread` because `getHandler` builds
                        // a Handler on the calling thread's Looper, and `saveVideoToPhoneMemory`
                        // starts an activity.
                        new Handler().postDelayed(() -> new Thread(() -> {
                            try {
                                org.apache.commons.io.FileUtils.copyFile(inputFile, outPutFile);
                                activity.runOnUiThread(() -> {
                                    Message msg1 = activity.getHandler().obtainMessage();
                                    msg1.what = 1;
                                    msg1.obj = 100.0;
                                    activity.getHandler().sendMessage(msg1);
                                    activity.saveVideoToPhoneMemory(fileName, mVideoItem);
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                                activity.runOnUiThread(() -> {
                                    Message msg1 = activity.getHandler().obtainMessage();
                                    // `what` 0 hides the progress overlay and re-enables the save
                                    // button after a failed copy.
                                    msg1.what = 0;
                                    activity.getHandler().sendMessage(msg1);
                                    Toast.makeText(activity, R.string.video_done_error, Toast.LENGTH_LONG).show();
                                });
                            }
                        }).start(), 600);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // No duplicate check is done here; `saveVideoToSDCard` picks a free name inside
                // the SD folder itself.
                String fileName = mEditName.getText().toString().replace(" ", "_") + ".mp4";
                final VideoSaveActivity activity = VideoSaveActivity.this;
                runOnUiThread(() -> DialogUtils.showProgressDialog(activity, getString(R.string.please_wait), false));
                // The source file is copied to the SD card as it is. It is removed afterwards only
                // when `withCrop` is set, through `deleteVideo`.
                new Handler().postDelayed(() -> {
                    mVideoItem.savedInSdcard(true);
                    saveVideoToSDCard(fileName, inputFile, mVideoItem);
                }, 1000);
            }
        }
    }

    // Method for phase 2
    protected void saveVideo(final String videoURL, final String savedVideoOutPath, final VideoItem mVideoItem, final boolean usePhoneMemory) {
        // Remembered so `cancelSave` can delete a half-written output if the user stops the
        // render.
        savedVideoPath = savedVideoOutPath;
        VideoUtils.applyOverlay(mVideoItem, videoURL, FileUtils.FOLDER_PHONE_PATH + "watermark.mp4", savedVideoOutPath, FFmpeg.getInstance(this), new VideoEditListener() {
            @Override
            public void onProgress(String message) {
                // FFmpeg reports the processed time as hours:minutes:seconds. For example,
                // "00:01:30.50" parses to 90.5, and with a duration of 180 the progress is 90.5 /
                // 180 × 100 ≈ 50.28. Progress is sent only when the item's size is known, meaning
                // greater than 0.
                if (mVideoItem.getSize() > 0) {
                    int mDuration = mVideoItem.getDuration();
                    String[] progressArr = message.split(":");
                    float timeParsed = 0;
                    double currentProgress = 0;
                    if (progressArr.length > 0 && mDuration > 0) {
                        timeParsed = Integer.parseInt(progressArr[0]) * 3600 + Integer.parseInt(progressArr[1]) * 60 + Float.parseFloat(progressArr[2]);
                        currentProgress = (timeParsed * 1F / mDuration) * 100F;
                    }
                    Message msg = getHandler().obtainMessage();
                    msg.what = 1;
                    msg.obj = currentProgress;
                    getHandler().sendMessage(msg);
                }
            }

            @Override
            public void onDone(String msg) {
                // The input is deleted only when it is a crop file and is not the output itself.
                if (!videoURL.equals(savedVideoOutPath)){
                    if (withCrop)
                        FileUtils.deleteCacheFile(videoURL);
                }

                FileUtils.deleteCachedWaterMarkImages();
                // If the output file is missing, the name stays empty, and
                // `saveVideoToPhoneMemory` then shows the error toast.
                String fileName = "";
                File outputFile = new File(savedVideoOutPath);
                if (outputFile.exists()) {
                    fileName = outputFile.getName();
                }
                Message message = getHandler().obtainMessage();
                message.what = 0;
                getHandler().sendMessage(message);

                // `usePhoneMemory` is the value captured when the save started. For an SD card
                // save, the rendered phone file is then copied into the granted tree.
                if (usePhoneMemory) {
                    saveVideoToPhoneMemory(fileName, mVideoItem);
                } else {
                    mVideoItem.savedInSdcard(true);
                    saveVideoToSDCard(fileName, outputFile, mVideoItem);
                }
            }

            @Override
            public void onFailure() {
                if (!videoURL.equals(savedVideoOutPath)){
                    if (withCrop)
                        FileUtils.deleteCacheFile(videoURL);
                }
                FileUtils.deleteCachedWaterMarkImages();
                // After a failed render the screen leaves through the normal back path. If FFmpeg
                // is no longer running, that returns to the preview screen.
                finishActivity();
            }
        });
    }

    // Method for saving video to phone memory
    protected void saveVideoToPhoneMemory(String fileName, VideoItem mVideoItem) {
        FirebaseUtility.getInstance(this).logAndroidEvent("edit_video", FirebaseUtility.EditVideoValue.SaveVideo.name());
        // Callers pass only the bare file name. The file is assumed to be in `FOLDER_PHONE_PATH`,
        // which is where `getFileName` and the overlay output place it.
        if (StringUtils.isNotBlank(fileName)) {

            mVideoItem.setName(fileName);
            mVideoItem.setFileName(fileName);
            mVideoItem.setUrl(FileUtils.FOLDER_PHONE_PATH + fileName);
            mVideoItem.setDatetime(TimeUtils.getCurrentSystemDate());
            long result = DataHelper.getInstance().insertVideoInfo(mVideoItem);

            // `insertVideoInfo` signals failure with a negative value. On failure the screen stays
            // open with a toast.
            if (result > -1) {
                try {
                    // Registers the new file with the media scanner so other apps can see it.
                    VideoUtils.scanMediaFile(this, mVideoItem.getUrl());
                    // The preview info is the resolution and frame rate joined by a slash, taken
                    // from the metadata `onGetVideoInfoComplete` filled in.
                    String previewFileInfo = mVideoItem.getResolution() + "/" + mVideoItem.getFrameRate();
                    FileInfoModel selectedFile = new FileInfoModel(mVideoItem.getUrl(), mVideoItem.getName(), mVideoItem.getDuration(), mVideoItem.getSize(), previewFileInfo, mVideoItem.savedInSDCard());
                    Intent i = new Intent(VideoSaveActivity.this, VideoPlayActivity.class);
                    i.putExtra("file_model", selectedFile);
                    startActivity(i);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            } else {
                Toast.makeText(VideoSaveActivity.this, R.string.video_done_error, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(VideoSaveActivity.this, R.string.video_done_error, Toast.LENGTH_LONG).show();
        }
    }

    // saving video to SD card
    protected void saveVideoToSDCard(String fileName, File outputFile, VideoItem mVideoItem) {
        FirebaseUtility.getInstance(this).logAndroidEvent("edit_video", FirebaseUtility.EditVideoValue.SaveVideo.name());

        // The loop keeps overwriting, so the last persisted write grant is the one used. That
        // grant must already contain the videos folder.
        List<UriPermission> permissionsList = getContentResolver().getPersistedUriPermissions();
        DocumentFile videoRoot = null;
        // The loop keeps overwriting, so the last persisted write grant is used. It must already
        // contain the videos folder, or the method shows an error and returns without saving.
        for (UriPermission perms : permissionsList) {
            if (perms.isWritePermission()) {
                videoRoot = DocumentFile.fromTreeUri(this, perms.getUri());
            }
        }

        DocumentFile rootFolder = null;
        if (videoRoot != null) {
            rootFolder = videoRoot.findFile(FileUtils.MY_VIDEOS_FOLDER_NAME);
        }
        if (rootFolder == null) {
            DialogUtils.dismissProgressDialog();
            Toast.makeText(VideoSaveActivity.this, "Error saving video to SD Card", Toast.LENGTH_LONG).show();
            return;
        }

        try {
            DocumentFile file;
            String tempName = fileName;
            // Duplicates are checked inside the SD folder. The suffix is built from the typed
            // name, not from `fileName`. For example, "ride_one.mp4" taken leads to
            // "ride_one(1).mp4" and so on, up to "(30)".
            if (rootFolder.findFile(fileName) != null) {
                for (int i = 1; i <= 30; i++) {
                    tempName = mEditName.getText().toString().replace(" ", "_") + "(" + i + ")" + ".mp4";
                    if (rootFolder.findFile(tempName) == null) {
                        break;
                    }
                }
            }
            file = rootFolder.createFile("video/mp4", tempName);

            // Bytes are copied only when the item's size is known. With size 0, an empty document
            // is created and still recorded.
            if (mVideoItem.getSize() > 0) {
                InputStream in = new FileInputStream(outputFile);
                // Streams the file through the content resolver in 1 KiB chunks, because the SD
                // card tree is reachable only through its document URI.
                try (OutputStream out = getContentResolver().openOutputStream(file.getUri())) {
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        if (out != null) {
                            out.write(buffer, 0, read);
                        }
                    }
                } catch (IOException e) {
                    DialogUtils.dismissProgressDialog();
                    // A full card gets its own message. Any copy error deletes the partly written
                    // document and returns without inserting a record.
                    if (e.getMessage().contains("No space left on device")) {
                        Toast.makeText(VideoSaveActivity.this, "No space left on SD Card", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(VideoSaveActivity.this, "Error saving video to SD Card", Toast.LENGTH_LONG).show();
                    }
                    file.delete();
                    return;
                } finally {
                    in.close();
                }
                // The phone-side source is removed only for crop files, and only after the copy
                // has succeeded.
                deleteVideo(outputFile.getAbsolutePath());
            }
            DialogUtils.dismissProgressDialog();
            Message message = getHandler().obtainMessage();
            message.what = 0;
            getHandler().sendMessage(message);
            mVideoItem.setName(tempName);
            mVideoItem.setFileName(tempName);
            // The stored URL is built from the tree's real path, the videos folder and the final
            // name, so the player and database see the SD location.
            mVideoItem.setUrl(StorageUtils.getFullPathFromTreeUri(VideoSaveActivity.this, file.getUri()) + "/" + FileUtils.MY_VIDEOS_FOLDER_NAME + "/" + tempName);
            mVideoItem.setDatetime(TimeUtils.getCurrentSystemDate());
            long videoId = DataHelper.getInstance().insertVideoInfo(mVideoItem);
            if (videoId > -1) {
                String previewFileInfo = mVideoItem.getResolution() + "/" + mVideoItem.getFrameRate();
                FileInfoModel selectedFile = new FileInfoModel(mVideoItem.getUrl(), mVideoItem.getName(), mVideoItem.getDuration(), mVideoItem.getSize(), previewFileInfo, mVideoItem.savedInSDCard());
                // The document handle is kept in a static holder so the next screen can reach the
                // file through its URI.
                Utility.documentFile = file;
                Intent i = new Intent(VideoSaveActivity.this, VideoPlayActivity.class);
                i.putExtra("file_model", selectedFile);
                startActivity(i);
                Toast.makeText(VideoSaveActivity.this, "You have successfully saved video to SD Card", Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(this, R.string.video_done_error, Toast.LENGTH_LONG).show();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Message message = getHandler().obtainMessage();
            message.what = 0;
            getHandler().sendMessage(message);
            Toast.makeText(VideoSaveActivity.this, "Unable to save your video to SD Card", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            Message message = getHandler().obtainMessage();
            message.what = 0;
            getHandler().sendMessage(message);
            Toast.makeText(VideoSaveActivity.this, "Error saving video to SD Card", Toast.LENGTH_LONG).show();
        }

    }

    // delete the video from the app after the video is saved
    private void deleteVideo(String videoPath) {
        // Only crop files are removed. A successful delete is followed by a media scan so the
        // scanner's entry for the path is updated.
        if (withCrop) {
            if (FileUtils.deleteCacheFile(videoPath)) {
                VideoUtils.scanMediaFile(this, videoPath);
            }
        }
    }

    // cancel phase 1 && save video
    private void cancelSave() {
        try {
            // Only a running FFmpeg render is stopped and its partial output deleted. The UI reset
            // below is sent in every case, even if nothing was running.
            if (FFmpeg.getInstance(this).isFFmpegCommandRunning()) {
                FFmpeg.getInstance(this).killRunningProcesses();
                FileUtils.deleteCacheFile(savedVideoPath);
            }

            Message message = getHandler().obtainMessage();
            message.what = 0;
            getHandler().sendMessage(message);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // get first frame from the video
    @Override
    public void onGetFirstFrameComplete(Bitmap bitmap) {
        // The tramline overlay is drawn at the video's real size, scaled to the frame's width and
        // merged onto the frame. If the overlay view is missing, the plain frame is shown.
        if (mVideoItem.isTramlineOn()) {
            if (mTramlineCover != null) {
                Bitmap bitmap1 = ImageUtils.convertViewToBitmap(mTramlineCover, mVideoItem.getRealWidth(), mVideoItem.getRealHeight());
                bitmap1 = ImageUtils.compressBitmap(bitmap1, bitmap.getWidth());
                mImageView.setImageBitmap(ImageUtils.mergeBitmap(bitmap, bitmap1));
            } else {
                mImageView.setImageBitmap(bitmap);
            }
        } else {
            mImageView.setImageBitmap(bitmap);
        }
        // Both cover images are hidden first, then shown again only for the overlays that are
        // switched on.
        stravaCoverImage.setVisibility(View.GONE);
        mapCoverImage.setVisibility(View.GONE);
        if (mVideoItem.isMapOn()) {
            mapCoverImage.setVisibility(View.VISIBLE);
        }
        if (mVideoItem.isAvatarOn()) {
            stravaCoverImage.setVisibility(View.VISIBLE);
        }
    }

    // get Video information
    @Override
    public void onGetVideoInfoComplete(VideoItem videoItem) {
        // Copies the measured metadata onto the shared item. The size set here decides whether
        // progress is reported and whether bytes are copied to the SD card.
        mVideoItem.setWidth(videoItem.getWidth());
        mVideoItem.setHeight(videoItem.getHeight());
        mVideoItem.setResolution(videoItem.getResolution());
        mVideoItem.setRealWidth(videoItem.getRealWidth());
        mVideoItem.setRealHeight(videoItem.getRealHeight());
        mVideoItem.setDuration(videoItem.getDuration());
        mVideoItem.setFrameRate(videoItem.getFrameRate());
        mVideoItem.setFileName(videoItem.getFileName());
        mVideoItem.setSize(videoItem.getSize());

        if (mVideoItem.isTramlineOn()) {
            mTramlineCover.setVideoWidth(mVideoItem.getRealWidth());
            mTramlineCover.setVideoHeight(mVideoItem.getRealHeight());
            // The tramline starts centred on the real frame. For example, a 1920×1080 video gives
            // the centre (960, 540).
            mTramlineCover.setCenterPoint(mVideoItem.getRealWidth() / 2, mVideoItem.getRealHeight() / 2);
            mTramlineCover.init();
        }

        mTxtTime.setText(getResources().getString(R.string.seconds, mVideoItem.getDuration()));
        Timber.e("Video resolutions: %s", mVideoItem.getResolution());
        String frameInfo = (getResources().getString(R.string.resolution_fps, mVideoItem.getResolution(), mVideoItem.getFrameRate()));
        // These are plain substring replacements on the label text: every "1280" becomes "720" and
        // every "1920" becomes "1080".
        frameInfo = frameInfo.replace("1280", "720");
        frameInfo = frameInfo.replace("1920", "1080");
        mTxtRate.setText(frameInfo);
        String videoSize = VideoUtils.convertVideoSize(VideoSaveActivity.this, videoItem.getSize());
        mTxtSize.setText(videoSize);
    }

    /**
     * Each call makes a new Handler bound to the calling thread's Looper, so callers must be on
     * the UI thread. A `what` 1 message must carry a `Double`; for example, `40.0` boxes to
     * `Double`, while an `Integer` would fail the cast in `handleMessage`.
     */
    public Handler getHandler() {
        return new MyHandler(VideoSaveActivity.this);
    }

    private static class MyHandler extends Handler {
        /**
         * The weak reference lets the activity be collected. If it has been collected, `get()`
         * returns null and the resulting exception is caught and printed.
         */
        private final WeakReference<VideoSaveActivity> myClassWeakReference;

        MyHandler(VideoSaveActivity myClassInstance) {
            myClassWeakReference = new WeakReference<VideoSaveActivity>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                VideoSaveActivity mInstance = myClassWeakReference.get();
                switch (msg.what) {
                    case 0:
                        // Message 0 restores the idle state: the save button is enabled and all
                        // progress and blur views are hidden and cleared.
                        mInstance.mSaveText.setEnabled(true);
                        mInstance.mSaveText.setText(mInstance.getString(R.string.save));
                        mInstance.mBlurLayout.setVisibility(View.GONE);
                        mInstance.mBlurCover.setVisibility(View.GONE);
                        mInstance.mBlurBgImg.setVisibility(View.GONE);
                        mInstance.mBlurProgressBar.setProgress(0);
                        mInstance.mBlurProgressPercentText.setText("");
                        break;
                    case 1:
                        mInstance.mSaveText.setEnabled(false);
                        mInstance.mSaveText.setText(mInstance.getString(R.string.saving));
                        mInstance.mBlurLayout.setVisibility(View.VISIBLE);
                        mInstance.showBlurImg();
                        mInstance.mBlurStatus.setText(mInstance.getString(R.string.saving_video));
                        // Values above 100 are clamped. For example, 50.28 shows a bar at 50 and
                        // the text "50.3%" followed by the completed string.
                        double percent = (Double) msg.obj;
                        if (percent > 100)
                            percent = 100;
                        mInstance.mBlurProgressBar.setProgress((int) percent);
                        String completeStr = String.format(Locale.getDefault(), "%.1f", percent) + "% " + mInstance.getString(R.string.completed);
                        mInstance.mBlurProgressPercentText.setText("" + completeStr);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showBlurImg() {
        // The blur is captured only on the first progress message. Later updates find the image
        // visible and skip it, until a `what` 0 message hides it again.
        if (mBlurBgImg.getVisibility() == View.GONE) {
            mBlurCover.setVisibility(View.VISIBLE);
            View viewToCapture = findViewById(R.id.save_layout);
            // Captures the whole save layout off the UI thread with radius 25 and sampling 5, then
            // shows it behind the progress panel.
            Blurry.with(this).radius(25).sampling(5).async().capture(viewToCapture).into(mBlurBgImg);
            mBlurBgImg.setVisibility(View.VISIBLE);
        }
    }
}
