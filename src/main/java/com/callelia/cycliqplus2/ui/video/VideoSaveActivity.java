/*
 * Lets the user export an edited ride video to phone memory or to a microSD tree, records the
 * saved file in the local database and then opens the player. The edited VideoItem comes from the
 * application's shared pool. onCreate starts the info and first-frame tasks, prebuilds an overlay
 * video when tramline, avatar or map is on, and sets up the views and storage spinner. After Save
 * is confirmed, convertVideo renders overlays with FFmpeg, renames or copies the file into the
 * phone folder, or copies it to the MyVideos folder of the persisted SD tree on a worker thread.
 * Progress and reset states reach the screen as Handler messages, and back navigation restores the
 * item and returns to the matching preview screen.
 */
package com.callelia.cycliqplus2.ui.video;

import android.app.Activity;
import android.content.Intent;
import android.content.UriPermission;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.asynctasks.GetVideoFirstFrameTask;
import com.callelia.cycliqplus2.asynctasks.GetVideoInfoTask;
import com.callelia.cycliqplus2.data.local.DataHelper;
import com.callelia.cycliqplus2.data.model.FileInfoModel;
import com.callelia.cycliqplus2.data.model.VideoItem;
import com.callelia.cycliqplus2.firebase.FirebaseUtility;
import com.callelia.cycliqplus2.ui.adapters.SpinnerAdapter;
import com.callelia.cycliqplus2.ui.application.MainApplication;
import com.callelia.cycliqplus2.ui.custom.TramlineOverlay;
import com.callelia.cycliqplus2.ui.listeners.DialogListener;
import com.callelia.cycliqplus2.ui.listeners.VideoEditListener;
import com.callelia.cycliqplus2.utils.ActivityUtils;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class VideoSaveActivity extends AppCompatActivity implements View.OnClickListener,
        GetVideoInfoTask.GetVideoInfoListener, GetVideoFirstFrameTask.GetFirstFrameListener {
    /**
     * Request code that links the document-tree picker started in checkPermission to its result in
     * onActivityResult.
     */
    private final int SDCARD_REQUEST_CODE = 123;

    /**
     * Output path of the FFmpeg render, set by saveVideo and deleted by cancelSave when the user
     * aborts.
     */
    public String savedVideoPath;
    private ImageView mBlurBgImg, mBlurCover;
    private RelativeLayout mBlurLayout;
    private TextView mBlurStatus, mBlurProgressPercentText;
    private ProgressBar mBlurProgressBar;

    private ImageView stravaCoverImage, mapCoverImage;
    private Spinner mSpnStorage;

    private TextView mTxtTime, mTxtRate, mTxtSize, mSaveText;
    private ImageView mImageView;
    private TramlineOverlay mTramlineCover;
    private EditText mEditName;

    /**
     * Item being exported. It is changed in place: probed metadata, then new name, URL and date on
     * save, or its entry duration and HD path when leaving through finishActivity.
     */
    private VideoItem mVideoItem;

    /**
     * URL the item had on entry. deleteVideo removes it after a successful save, and
     * finishActivity removes it when leaving.
     */
    public String partialFilePath;

    /**
     * usePhoneMemory is driven by the spinner and the SD permission flow. fromCEEdit and withCrop
     * come from intent extras; they decide which preview screen to return to and whether source
     * files are temporary and may be moved or deleted.
     */
    private boolean usePhoneMemory, fromCEEdit, withCrop;

    /**
     * Duration captured before the info task overwrites it, so finishActivity can put it back.
     */
    private int originalDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.i("Running onCreate()...");
        setContentView(R.layout.activity_video_save);
        // Keeps the screen on during long renders and copies.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Set while this screen is open; finishActivity clears it again.
        Values.onEdit = true;
        MainApplication.getInstance().keepCameraAlive();
        initData();
    }

    private void initData() {
        Timber.i("Running initData()...");
        Intent intent = getIntent();
        if (null != intent && null != intent.getExtras()) {
            // The item is passed through the shared pool under "video_item", not as an extra. A
            // missing entry ends the activity with an error toast.
            mVideoItem = (VideoItem) MainApplication.getInstance().getSharedPool().get("video_item");
            fromCEEdit = intent.getExtras().getBoolean("fromCEEdit");
            if (fromCEEdit) {
                withCrop = intent.getExtras().getBoolean("with_crop");
            }
            if (mVideoItem != null) {
                try {
                    partialFilePath = mVideoItem.getUrl();
                    originalDuration = mVideoItem.getDuration();
                    // Both tasks report back through onGetVideoInfoComplete and
                    // onGetFirstFrameComplete, which use the views looked up in initialize(), so
                    // those lookups must be in place before the results are applied.
                    new GetVideoInfoTask(mVideoItem.getUrl(), this).execute();
                    new GetVideoFirstFrameTask(mVideoItem.getUrl(), this).execute();

                    // With any overlay on, saveVideo will later read watermark.mp4, so the overlay
                    // images are turned into that video now while the user fills in the form. The
                    // blocking dialog closes on either done or failure.
                    if (mVideoItem.isTramlineOn() || mVideoItem.isAvatarOn() || mVideoItem.isMapOn()) {
                        if (!isFinishing()) {
                            DialogUtils.showProgressDialog(this, getString(R.string.preparing_save), false);
                        }
                        String partial = FileUtils.FOLDER_PHONE_PATH;
                        String watermarkFile = partial + "watermark.mp4";
                        VideoUtils.makeVideoOfOverlay(partial + FileUtils.FOLDER_IMAGES + "/", watermarkFile, new VideoEditListener() {
                            @Override
                            public void onProgress(String progress) {
                                // can be empty, just to create the video on the background
                            }

                            @Override
                            public void onDone(String fileUrl) {
                                DialogUtils.dismissProgressDialog();
                            }

                            @Override
                            public void onFailure(String message) {
                                DialogUtils.dismissProgressDialog();
                            }
                        });
                    }
                    // An exception anywhere in this block is only printed, which can leave the
                    // screen partly set up.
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
    }

    /**
     * Looks up and configures the views. A null item ends the activity with an error toast before
     * anything below runs.
     */
    private void initialize() {
        Timber.i("Running initialize()...");
        Toolbar toolbar = findViewById(R.id.toolbar);
        ImageView toolbarImage = findViewById(R.id.toolbar_center_image);
        TextView toolbarText = findViewById(R.id.toolbar_center_text);
        toolbarImage.setVisibility(View.GONE);
        toolbarText.setVisibility(View.VISIBLE);
        toolbarText.setText(getString(R.string.toolbar_export_video));
        toolbar.setNavigationIcon(R.drawable.ico_back);
        // Toolbar back goes through the same cleanup as the system back button.
        toolbar.setNavigationOnClickListener(v -> finishActivity());

        mImageView = findViewById(R.id.save_imageCover);
        mTxtTime = findViewById(R.id.save_textTime);
        mTxtRate = findViewById(R.id.save_textRez);
        mTxtSize = findViewById(R.id.save_textSize);
        mEditName = findViewById(R.id.save_editName);
        mSpnStorage = findViewById(R.id.save_spnStorage);
        mTramlineCover = findViewById(R.id.save_tramlineCover);
        stravaCoverImage = findViewById(R.id.save_stravaCover);
        mapCoverImage = findViewById(R.id.save_mapCover);

        if (mVideoItem == null) {
            finish();
            Toast.makeText(this, getString(R.string.save_error), Toast.LENGTH_LONG).show();
            return;
        }
        long cur = System.currentTimeMillis();
        // The default name is twelve digits: day, month, two-digit year, hour, minute and second
        // of the current moment.
        String defaultName = new SimpleDateFormat("ddMMyyHHmmss", Locale.getDefault()).format(new Date(cur));
        mEditName.setText(defaultName);

        mSaveText = findViewById(R.id.save_btn);
        mSaveText.setEnabled(true);
        mSaveText.setText(getString(R.string.save));
        mSaveText.setOnClickListener(this);

        mBlurCover = findViewById(R.id.save_blur_cover);
        // The blur cover, background and progress panel start hidden. MyHandler shows them with
        // message 1 and hides them with message 0 or 3.
        mBlurCover.setVisibility(View.GONE);

        mBlurBgImg = findViewById(R.id.save_blur_img);
        mBlurBgImg.setImageDrawable(getResources().getDrawable(R.drawable.blur_save));
        mBlurBgImg.setVisibility(View.GONE);

        mBlurLayout = findViewById(R.id.save_blur_download);
        mBlurLayout.setVisibility(View.GONE);
        ImageView mBlurClose = findViewById(R.id.blurView_close);
        mBlurStatus = findViewById(R.id.blurView_grayText);

        mBlurProgressBar = findViewById(R.id.blur_video_progress);
        mBlurProgressPercentText = findViewById(R.id.blur_video_progress_percentage);

        TextView mBlurText = findViewById(R.id.blurView_btnText);
        // Both the close icon and the panel's button cancel the running render through cancelSave.
        mBlurClose.setOnClickListener(this);
        mBlurText.setOnClickListener(this);

        RelativeLayout framLayout = findViewById(R.id.layoutVideo);
        // Fixes the preview area at 230dp high, with 16dp margins above and below.
        int extraHeight = PixelUtils.dpToPx(this, 230);
        LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, extraHeight);
        topLayoutParams.topMargin = PixelUtils.dpToPx(this, 16);
        topLayoutParams.bottomMargin = PixelUtils.dpToPx(this, 16);
        framLayout.setLayoutParams(topLayoutParams);
    }

    private void initSpinner() {
        Timber.i("Running initSpinner()...");
        SpinnerAdapter dataAdapter = new SpinnerAdapter(this, FileUtils.getStorageArray(this));
        mSpnStorage.setAdapter(dataAdapter);
        mSpnStorage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is phone memory. Any other entry goes through checkPermission, which
                // either switches to SD mode or asks the user for a tree.
                if (position == 0) {
                    usePhoneMemory = true;
                } else {
                    checkPermission();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                usePhoneMemory = true;
            }
        });
        // Selecting 0 here makes phone memory the default before the user picks anything.
        mSpnStorage.setSelection(0);
    }

    /**
     * Decides whether an already persisted SD tree can be used directly. With an empty permission
     * list the loop never runs, needPermissions stays true and the picker dialog is shown.
     */
    private void checkPermission() {
        Timber.i("Running checkPermission()...");
        boolean needPermissions = true;
        DocumentFile documentFile = null;
        List<UriPermission> permissions = getContentResolver().getPersistedUriPermissions();
        // i tracks the position so only the final element can clear needPermissions. With two
        // writable non-primary grants, the loop passes the first and clears the flag on the
        // second.
        int i = 0;

        // Permissions are only granted when every persisted one is writable and the last one is not primary storage
        for (UriPermission uriPermission : permissions) {
            if (!uriPermission.isWritePermission()) {
                break;
            }
            // documentFile ends up as the tree of the last writable permission reached; that is
            // the tree used below when needPermissions is false.
            documentFile = DocumentFile.fromTreeUri(this, uriPermission.getUri());
            if (i == permissions.size() - 1 && !uriPermission.getUri().toString().contains("primary")) {
                needPermissions = false;
                break;
            }
            i++;
        }

        Timber.i("needPermissions: %s", needPermissions);
        if (!needPermissions) {
            boolean exists = false;
            // Looks for an existing MyVideos entry by exact name before creating one, so choosing
            // the card again does not make a duplicate folder.
            for (DocumentFile file : documentFile.listFiles()) {
                if (file.getName() != null && file.getName().equals(FileUtils.MY_VIDEOS_FOLDER_NAME)) {
                    exists = true;
                    break;
                }
            }

            // Create a MyVideos directory on the external storage
            if (!exists) {
                documentFile.createDirectory(FileUtils.MY_VIDEOS_FOLDER_NAME);
            }
            // SD mode is set without any prompt when a usable tree is already persisted.
            usePhoneMemory = false;
        } else {
            // Explains the SD requirement. OK opens the system tree picker; Cancel puts the
            // spinner back on phone memory.
            DialogUtils.showDialog(this, getString(R.string.sdcard_permission), getString(R.string.set_sdcard), getString(R.string.ok), getString(R.string.cancel), null, new DialogListener() {
                @Override
                public void onPositiveButtonClicked() {
                    try {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        startActivityForResult(intent, SDCARD_REQUEST_CODE);
                    } catch (Exception e) {
                        Toast.makeText(VideoSaveActivity.this, "Unable to save to microSD Card", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onNegativeButtonClicked() {
                    mSpnStorage.setSelection(0);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Timber.i("Running VideoSaveActivity.onActivityResult()...");
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SDCARD_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Without a removable volume, the choice falls back to phone memory even if a tree was
            // picked.
            if (StorageUtils.getRemovableStorageDir(VideoSaveActivity.this) == null) {
                mSpnStorage.setSelection(0);
                return;
            }

            if (data.getData() != null) {
                // A tree URI containing "primary" is rejected and the spinner is reset, so only a
                // non-primary volume is accepted.
                if (data.getData().toString().contains("primary")) {
                    Toast.makeText(this, "Please make sure to select the external microSD Card.", Toast.LENGTH_LONG).show();
                    mSpnStorage.setSelection(0);
                    return;
                }

                DocumentFile documentFile = DocumentFile.fromTreeUri(this, data.getData());
                if (documentFile == null) {
                    return;
                }

                // Persisting read and write access makes this tree appear in
                // getPersistedUriPermissions later; checkPermission and saveVideoToSDCard both
                // depend on that.
                getContentResolver().takePersistableUriPermission(data.getData(), (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));

                boolean myVideosFolderExist = false;
                for (DocumentFile file : documentFile.listFiles()) {
                    if (file.getName() != null && file.getName().equals(FileUtils.MY_VIDEOS_FOLDER_NAME)) {
                        myVideosFolderExist = true;
                        break;
                    } else {
                        Timber.d("Found file " + file.getName() + " with size " + file.length());
                    }
                }
                // Create a directory on the external storage
                if (!myVideosFolderExist) {
                    documentFile.createDirectory(FileUtils.MY_VIDEOS_FOLDER_NAME);
                }
                usePhoneMemory = false;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            mSpnStorage.setSelection(0);
        }
    }

    /**
     * Leaves the screen, cleaning up and returning to the editor when the item still has a URL.
     * With no URL it only finishes.
     */
    public void finishActivity() {
        Values.onEdit = false;
        if (mVideoItem.getUrl() != null) {
            FileUtils.deleteCachedWaterMarkImages();
            // Restores the entry duration and points the item back at its HD source, so the
            // preview screen works on the original.
            mVideoItem.setDuration(originalDuration);
            mVideoItem.setUrl(mVideoItem.getHdVideoPath());
            Intent goToEdit;
            // Coming from the CE editor, the cached file is deleted only if it was cropped, and
            // the HD path is passed as an extra. Otherwise the cached file is always deleted and
            // VideoPreviewActivity opens.
            if (fromCEEdit) {
                if (withCrop) {
                    FileUtils.deleteCacheFile(partialFilePath);
                }
                goToEdit = new Intent(this, VideoPreviewCEActivity2.class);
                goToEdit.putExtra("selected_video_path", mVideoItem.getHdVideoPath());
            } else {
                FileUtils.deleteCacheFile(partialFilePath);
                goToEdit = new Intent(this, VideoPreviewActivity.class);
            }
            startActivity(goToEdit);
            overridePendingTransition(R.anim.back_left_slide, R.anim.back_right_slide);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.blurView_btnText:
            case R.id.blurView_close:
                cancelSave();
                break;
            case R.id.save_btn:
                if (mVideoItem == null) {
                    Toast.makeText(this, getString(R.string.video_done_error), Toast.LENGTH_SHORT).show();
                    return;
                }

                // A blank or whitespace-only name blocks saving with a toast.
                if (StringUtils.isBlank(mEditName.getText().toString())) {
                    Toast.makeText(this, getString(R.string.name_empty), Toast.LENGTH_SHORT).show();
                    return;
                }

                startConvert();
                break;
        }
    }

    private void startConvert() {
        Timber.e("SAVING: %s", "startConvert");
        DialogUtils.showDialog(this, getString(R.string.toolbar_export_video), getString(R.string.video_save), getString(R.string.ok), getString(R.string.cancel), null, new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                // On confirmation the item is marked with lock 0 and type 1 before conversion
                // starts; Cancel does nothing.
                mVideoItem.setLock(0);
                mVideoItem.setType(1);
                convertVideo();
            }

            @Override
            public void onNegativeButtonClicked() {

            }
        });
    }

    /**
     * Turns spaces into underscores and avoids clashes with files in the phone folder. "my ride"
     * gives "my_ride.mp4"; if that exists, "my_ride(1).mp4" through "my_ride(30).mp4" are tried in
     * turn. When all 30 exist, the loop ends on the "(30)" name, which is returned anyway. Only
     * the phone folder is checked.
     */
    private String getFileName() {
        String newName = mEditName.getText().toString().replace(" ", "_") + ".mp4";
        String currentVideoSavePath = FileUtils.FOLDER_PHONE_PATH + newName;
        File file = new File(currentVideoSavePath);
        if (file.exists()) {
            for (int i = 1; i <= 30; i++) {
                newName = mEditName.getText().toString().replace(" ", "_") + "(" + i + ").mp4";
                currentVideoSavePath = FileUtils.FOLDER_PHONE_PATH + newName;
                if (!new File(currentVideoSavePath).exists()) {
                    break;
                }
            }
        }

        return newName;
    }

    /**
     * Picks one of three save paths: overlay render, plain phone save, or plain SD copy. Each path
     * ends in saveVideoToPhoneMemory or saveVideoToSDCard.
     */
    private void convertVideo() {
        String videoPath = mVideoItem.getUrl();
        // Cleared first; the SD branches set it back to true before copying.
        mVideoItem.savedInSdcard(false);
        firebaseSaveVideo();

        if (mVideoItem.isTramlineOn() || mVideoItem.isAvatarOn() || mVideoItem.isMapOn()) {
            String newName = getFileName();
            // The overlay render always writes into the phone folder. saveVideo's onDone then
            // either records the file there or copies it to SD, according to usePhoneMemory.
            saveVideo(videoPath, FileUtils.FOLDER_PHONE_PATH + newName, mVideoItem, usePhoneMemory);
        } else {
            File fromFile = new File(videoPath);
            if (usePhoneMemory) {
                String newName = getFileName();
                String saveToPhone = FileUtils.FOLDER_PHONE_PATH + newName;
                File toFile = new File(saveToPhone);
                // A cropped source is a temporary file, so it is moved with renameTo instead of
                // copied. If the rename fails, nothing further happens and the panel is not shown.
                if (withCrop) {
                    boolean moved = fromFile.renameTo(toFile);
                    if (moved) {
                        saveVideoToPhoneMemory(newName, mVideoItem);
                    }
                } else {
                    try {
                        // The copy reports no real progress, so the panel is shown at fixed steps:
                        // 40% now, 75% after 300 ms, and the copy itself starts on a worker thread
                        // at 600 ms.
                        Message msg = getHandler().obtainMessage();
                        msg.what = 1;
                        msg.obj = 40.0;
                        getHandler().sendMessage(msg);
                        Handler handler = new Handler();
                        handler.postDelayed(() -> {
                            Message msg1 = getHandler().obtainMessage();
                            msg1.what = 1;
                            msg1.obj = 75.0;
                            getHandler().sendMessage(msg1);
                        }, 300);

                        handler.postDelayed(() -> new Thread(() -> {
                            try {
                                // With preserveFileDate set to false, the copy does not take the
                                // source's modified time. The source file stays in place.
                                org.apache.commons.io.FileUtils.copyFile(fromFile, toFile, false);
                                runOnUiThread(() -> {
                                    Message msg2 = getHandler().obtainMessage();
                                    msg2.what = 1;
                                    msg2.obj = 100.0;
                                    getHandler().sendMessage(msg2);
                                    // Back on the main thread, 100% is shown and the copy is
                                    // recorded. On an IOException, message 0 resets the panel
                                    // instead and an error toast appears.
                                    saveVideoToPhoneMemory(newName, mVideoItem);
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                                runOnUiThread(() -> {
                                    Message msg3 = getHandler().obtainMessage();
                                    msg3.what = 0;
                                    getHandler().sendMessage(msg3);
                                    Toast.makeText(this, R.string.video_done_error, Toast.LENGTH_LONG).show();
                                });
                            }
                        }).start(), 600);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // SD names are not checked for clashes here; saveVideoToSDCard resolves clashes
                // inside MyVideos.
                String newName = mEditName.getText().toString().replace(" ", "_") + ".mp4";
                runOnUiThread(() -> DialogUtils.showProgressDialog(this, getString(R.string.please_wait), false));
                final String finalNewName = newName;
                // The one-second delay lets the progress dialog appear before the copy starts on a
                // worker thread.
                new Handler().postDelayed(() -> {
                    mVideoItem.savedInSdcard(true);
                    new Thread(() -> saveVideoToSDCard(finalNewName, fromFile, mVideoItem)).start();
                }, 1000);
            }
        }
    }

    /**
     * Logs WithStrava when the avatar or map overlay is on and WithoutStrava otherwise, so a
     * tramline alone counts as without.
     */
    private void firebaseSaveVideo() {
        if (mVideoItem.isAvatarOn() || mVideoItem.isMapOn()) {
            FirebaseUtility.getInstance(this).logAndroidEvent("edit_video", FirebaseUtility.EditVideoValue.WithStrava.name());
        } else {
            FirebaseUtility.getInstance(this).logAndroidEvent("edit_video", FirebaseUtility.EditVideoValue.WithoutStrava.name());
        }
    }

    /**
     * Renders the overlays onto videoURL, using the prebuilt watermark video, into
     * savedVideoOutPath and reports progress as panel messages. On completion it hides the panel
     * and hands the file to the phone or SD save path chosen by isPhoneMemory.
     */
    protected void saveVideo(String videoURL, String savedVideoOutPath, VideoItem item, boolean isPhoneMemory) {
        savedVideoPath = savedVideoOutPath;
        String watermarkFile = FileUtils.FOLDER_PHONE_PATH + "watermark.mp4";
        VideoUtils.applyOverlay(item, videoURL, watermarkFile, savedVideoOutPath, new VideoEditListener() {
            @Override
            public void onProgress(String progress) {
                // Progress is parsed as "H:M:S" against the item's duration in seconds. For
                // example, "00:01:30.5" with a duration of 180 gives (0 + 60 + 30.5) / 180 * 100 ≈
                // 50.3%. Nothing is sent while the size is 0, and a zero duration sends 0.
                if (item.getSize() > 0) {
                    int videoDuration = item.getDuration();
                    double current = 0;
                    String[] raw = progress.split(":");
                    if (raw.length > 0 && videoDuration > 0) {
                        current = 1.0f * (Integer.parseInt(raw[0]) * 3600
                                + Integer.parseInt(raw[1]) * 60 + Float.parseFloat(raw[2]))
                                / videoDuration * 100;
                    }
                    final double finalCurrent = current;
                    runOnUiThread(() -> {
                        Message msg = getHandler().obtainMessage();
                        msg.what = 1;
                        msg.obj = finalCurrent;
                        getHandler().sendMessage(msg);
                    });
                }
            }

            @Override
            public void onDone(String fileUrl) {
                // The source is deleted only when it differs from the output and came from a crop,
                // which makes it a temporary file.
                if (!videoURL.equals(savedVideoOutPath)) {
                    if (withCrop) {
                        FileUtils.deleteCacheFile(videoURL);
                    }
                }
                FileUtils.deleteCachedWaterMarkImages();
                File file = new File(savedVideoOutPath);
                String fileName = "";
                if (file.exists()) {
                    fileName = file.getName();
                }
                // An output file that does not exist yields an empty name; saveVideoToPhoneMemory
                // rejects that with an error toast.
                String finalFileName = fileName;
                runOnUiThread(() -> {
                    Message msg = getHandler().obtainMessage();
                    msg.what = 0;
                    getHandler().sendMessage(msg);
                });
                if (isPhoneMemory) {
                    saveVideoToPhoneMemory(finalFileName, item);
                } else {
                    item.savedInSdcard(true);
                    saveVideoToSDCard(finalFileName, file, item);
                }
            }

            @Override
            public void onFailure(String message) {
                // A "255" message only resets the panel with message 3 and keeps the screen open.
                // Any other failure removes temporary files and leaves through finishActivity.
                if (message.equals("255")) {
                    runOnUiThread(() -> {
                        Message msg = getHandler().obtainMessage();
                        msg.what = 3;
                        getHandler().sendMessage(msg);
                    });
                } else {
                    if (!videoURL.equals(savedVideoOutPath)) {
                        if (withCrop) {
                            FileUtils.deleteCacheFile(videoURL);
                        }
                    }
                    FileUtils.deleteCachedWaterMarkImages();
                    finishActivity();
                }
            }
        });
    }

    /**
     * Points the item at fileName inside the phone folder, stamps the current date and inserts it
     * into the local database. A result above -1 counts as success; the file is then
     * media-scanned, temporary files are removed and the player opens with a FileInfoModel. Blank
     * names and failed inserts only show an error toast.
     */
    protected void saveVideoToPhoneMemory(String fileName, VideoItem item) {
        FirebaseUtility.getInstance(this).logAndroidEvent("edit_video", FirebaseUtility.EditVideoValue.SaveVideo.name());
        if (StringUtils.isNotBlank(fileName)) {
            item.setName(fileName);
            item.setFileName(fileName);
            String fullURL = FileUtils.FOLDER_PHONE_PATH + fileName;
            item.setUrl(fullURL);
            long dateTimeCreated = TimeUtils.getCurrentSystemDate();
            item.setDatetime(dateTimeCreated);
            if (DataHelper.getInstance().insertVideoInfo(item) > -1) {
                try {
                    VideoUtils.scanMediaFile(this, item.getUrl());

                    // Info line in the form "resolution/frameRate", handed to the player together
                    // with path, name, duration, size and SD flag.
                    String resolutionFPS = item.getResolution()
                            + "/" + item.getFrameRate();
                    FileInfoModel fileInfo = new FileInfoModel(item.getUrl(),
                            item.getName(), item.getDuration(),
                            item.getSize(), resolutionFPS, item.savedInSDCard());

                    FileUtils.deleteCachedWaterMarkImages();
                    // Removes the entry file only when it was a cropped temporary; see
                    // deleteVideo.
                    deleteVideo(partialFilePath);

                    ActivityUtils.goToPlayActivity(this, fileInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure after the insert closes the screen, although the database row
                    // stays.
                    finish();
                }
            } else {
                Toast.makeText(this, R.string.video_done_error, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.video_done_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies fromFile into MyVideos under the last persisted tree with write access, then records
     * the copy. Without such a tree or MyVideos folder, the dialog closes with an error.
     */
    protected void saveVideoToSDCard(String fileName, File fromFile, VideoItem item) {
        FirebaseUtility.getInstance(this).logAndroidEvent("edit_video", FirebaseUtility.EditVideoValue.SaveVideo.name());
        DocumentFile documentFile = null;
        DocumentFile myVideosFolder = null;
        List<UriPermission> permissions = getContentResolver().getPersistedUriPermissions();
        // The loop does not stop early, so the last writable persisted tree wins.
        for (UriPermission uriPermission : permissions) {
            if (uriPermission.isWritePermission()) {
                documentFile = DocumentFile.fromTreeUri(this, uriPermission.getUri());
            }
        }

        if (documentFile != null) {
            myVideosFolder = documentFile.findFile(FileUtils.MY_VIDEOS_FOLDER_NAME);
        }
        if (myVideosFolder != null) {
            try {
                // Uses the same numbering scheme as getFileName, but checks inside MyVideos. The
                // numbered names are rebuilt from the text field, so the passed name is kept only
                // when it is free.
                if (myVideosFolder.findFile(fileName) != null) {
                    for (int i = 1; i <= 30; i++) {
                        fileName = mEditName.getText().toString().replace(" ", "_") + "(" + i + ").mp4";
                        if (myVideosFolder.findFile(fileName) == null) {
                            break;
                        }
                    }
                }

                DocumentFile myVideo = myVideosFolder.createFile("video/mp4", fileName);
                // For a zero-size item the copy is skipped, and the empty document is still
                // created and recorded.
                if (item.getSize() > 0) {
                    try (InputStream inputStream = new FileInputStream(fromFile)) {
                        try (OutputStream out = getContentResolver().openOutputStream(myVideo.getUri())) {
                            // Copies in 1 KB chunks until read reports the end. A null output
                            // stream drains the source without writing.
                            byte[] buf = new byte[1024];
                            int len;
                            while ((len = inputStream.read(buf)) > 0) {
                                if (out != null) {
                                    out.write(buf, 0, len);
                                }
                            }
                        } catch (IOException e) {
                            // A full card is recognised by the IOException message text. In either
                            // case the dialog closes, a toast is shown and the half-written
                            // document is removed before returning.
                            if (e.getMessage().contains("No space left on device")) {
                                runOnUiThread(() -> {
                                    DialogUtils.dismissProgressDialog();
                                    Toast.makeText(this, "No space left on microSD Card", Toast.LENGTH_LONG).show();
                                });
                            } else {
                                runOnUiThread(() -> {
                                    DialogUtils.dismissProgressDialog();
                                    Toast.makeText(this, "Error saving video to microSD Card", Toast.LENGTH_LONG).show();
                                });
                            }
                            myVideo.delete();
                            return;
                        }
                    }
                    // The source is removed only when it was a cropped temporary; see deleteVideo.
                    deleteVideo(fromFile.getAbsolutePath());
                }

                runOnUiThread(() -> {
                    DialogUtils.dismissProgressDialog();
                    Message msg = getHandler().obtainMessage();
                    msg.what = 0;
                    getHandler().sendMessage(msg);
                });

                item.setName(fileName);
                item.setFileName(fileName);

                // The stored URL is the resolved tree path plus MyVideos and the file name.
                String fullURL = StorageUtils.getFullPathFromTreeUri(this, myVideo.getUri());
                item.setUrl(fullURL + "/" + FileUtils.MY_VIDEOS_FOLDER_NAME + "/" + fileName);
                item.setDatetime(TimeUtils.getCurrentSystemDate());

                if (DataHelper.getInstance().insertVideoInfo(item) > -1) {

                    String resolutionFPS = item.getResolution() + "/"
                            + item.getFrameRate();
                    FileInfoModel fileInfo = new FileInfoModel(item.getUrl(),
                            item.getName(), item.getDuration(),
                            item.getSize(), resolutionFPS, item.savedInSDCard());

                    // Keeps the created document in Utility.documentFile for later use outside
                    // this screen.
                    Utility.documentFile = myVideo;

                    FileUtils.deleteCachedWaterMarkImages();
                    deleteVideo(partialFilePath);
                    // Opening the player is posted to the main thread because this method can run
                    // on a worker thread.
                    runOnUiThread(() -> ActivityUtils.goToPlayActivity(this, fileInfo));
                } else {
                    runOnUiThread(() -> Toast.makeText(this, R.string.video_done_error, Toast.LENGTH_LONG).show());
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() -> {
                    DialogUtils.dismissProgressDialog();
                    Message msg = getHandler().obtainMessage();
                    msg.what = 0;
                    getHandler().sendMessage(msg);
                    Toast.makeText(this, "Error saving video to microSD Card", Toast.LENGTH_LONG).show();
                });
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                runOnUiThread(() -> {
                    DialogUtils.dismissProgressDialog();
                    Message msg = getHandler().obtainMessage();
                    msg.what = 0;
                    getHandler().sendMessage(msg);
                    Toast.makeText(this, "Unable to save your video to microSD Card", Toast.LENGTH_LONG).show();
                });
            }
        } else {
            // Reached when no writable tree is persisted or it has no MyVideos folder.
            runOnUiThread(() -> {
                DialogUtils.dismissProgressDialog();
                Toast.makeText(this, "Error saving video to microSD Card", Toast.LENGTH_LONG).show();
            });
        }
    }

    /**
     * Applies panel states for three message codes. 0 resets the Save button and hides and clears
     * the panel. 1 shows the panel with msg.obj as a Double percentage. 3 resets the button and
     * hides the panel but leaves the bar value. The activity is held weakly, so queued messages do
     * not keep it alive.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<VideoSaveActivity> myClassWeakReference;

        MyHandler(VideoSaveActivity myClassInstance) {
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                VideoSaveActivity activity = myClassWeakReference.get();
                switch (msg.what) {
                    case 0:
                        activity.mSaveText.setEnabled(true);
                        activity.mSaveText.setText(activity.getString(R.string.save));
                        activity.mBlurLayout.setVisibility(View.GONE);
                        activity.mBlurCover.setVisibility(View.GONE);
                        activity.mBlurBgImg.setVisibility(View.GONE);
                        activity.mBlurProgressBar.setProgress(0);
                        activity.mBlurProgressPercentText.setText("");
                        break;
                    case 1:
                        activity.mSaveText.setEnabled(false);
                        activity.mSaveText.setText(activity.getString(R.string.saving));
                        activity.mBlurLayout.setVisibility(View.VISIBLE);
                        activity.showBlurImg();
                        activity.mBlurStatus.setText(activity.getString(R.string.saving_video));
                        double current = (double) msg.obj;
                        // Values above 100 are clamped, so 104.2 shows a full bar and "100.0%".
                        // The text is only updated from 0.1% upward, so a value of 0.05 keeps the
                        // previous text.
                        if (current > 100) {
                            current = 100;
                        }
                        activity.mBlurProgressBar.setProgress((int) current);

                        String progressText = String.format(Locale.getDefault(), "%.1f", current) + "% " + activity.getString(R.string.completed);
                        if (current >= 0.1) {
                            activity.mBlurProgressPercentText.setText(progressText);
                        }
                        break;
                    case 3:
                        activity.mSaveText.setEnabled(true);
                        activity.mSaveText.setText(activity.getString(R.string.save));
                        activity.mBlurLayout.setVisibility(View.GONE);
                        activity.mBlurCover.setVisibility(View.GONE);
                        activity.mBlurBgImg.setVisibility(View.GONE);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes only when withCrop is set, meaning the path is a temporary cropped file. After a
     * successful delete the path is media-scanned so the media store reflects the removal.
     */
    private void deleteVideo(String videoPath) {
        if (withCrop) {
            if (FileUtils.deleteCacheFile(videoPath)) {
                VideoUtils.scanMediaFile(this, videoPath);
            }
        }
    }

    /**
     * Stops the running FFmpeg job and deletes its partial output at savedVideoPath. Exceptions
     * are only printed.
     */
    private void cancelSave() {
        try {
            FFmpeg.cancel();
            FileUtils.deleteCacheFile(savedVideoPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGetFirstFrameComplete(Bitmap bitmap) {
        try {
            if (mVideoItem.isTramlineOn() && mTramlineCover != null) {
                Bitmap tramlineBitmap = ImageUtils.convertViewToBitmap(mTramlineCover, mVideoItem.getRealWidth(), mVideoItem.getRealHeight());
                tramlineBitmap = ImageUtils.compressBitmap(tramlineBitmap, bitmap.getWidth());
                Bitmap croppedBmp = ImageUtils.mergeBitmap(bitmap, tramlineBitmap);
                mImageView.setImageBitmap(croppedBmp);
            } else {
                mImageView.setImageBitmap(bitmap);
            }
        } catch (Exception ignored) {

        }
        stravaCoverImage.setVisibility(View.GONE);
        mapCoverImage.setVisibility(View.GONE);
        if (mVideoItem.isMapOn()) {
            mapCoverImage.setVisibility(View.VISIBLE);
        }
        if (mVideoItem.isAvatarOn()) {
            stravaCoverImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onGetVideoInfoComplete(VideoItem item) {
        // Copies the probed metadata into mVideoItem. The duration overwritten here is the one
        // originalDuration restores on exit.
        mVideoItem.setWidth(item.getWidth());
        mVideoItem.setHeight(item.getHeight());
        mVideoItem.setResolution(item.getResolution());
        mVideoItem.setRealWidth(item.getRealWidth());
        mVideoItem.setRealHeight(item.getRealHeight());
        mVideoItem.setDuration(item.getDuration());
        mVideoItem.setFrameRate(item.getFrameRate());
        mVideoItem.setFileName(item.getFileName());
        mVideoItem.setSize(item.getSize());

        if (mVideoItem.isTramlineOn()) {
            // The tramline view is sized to the real video and centred before init().
            mTramlineCover.setVideoWidth(mVideoItem.getRealWidth());
            mTramlineCover.setVideoHeight(mVideoItem.getRealHeight());
            mTramlineCover.setCenterPoint(mVideoItem.getRealWidth() / 2, mVideoItem.getRealHeight() / 2);
            mTramlineCover.init();
        }

        mTxtTime.setText(getResources().getString(R.string.seconds, mVideoItem.getDuration()));

        Timber.d("Video resolutions: %s", mVideoItem.getResolution());
        String dimRate = getResources().getString(R.string.resolution_fps, mVideoItem.getResolution(), mVideoItem.getFrameRate());
        // Each "1280" in the label becomes "720" and each "1920" becomes "1080".
        dimRate = dimRate.replace("1280", "720").replace("1920", "1080");

        mTxtRate.setText(dimRate);

        // The byte size is turned into readable text by VideoUtils.
        String size = VideoUtils.convertVideoSize(this, mVideoItem.getSize());

        mTxtSize.setText(size);
    }

    /**
     * Returns a new MyHandler on every call, bound to the looper of the calling thread; each
     * message goes through its own handler.
     */
    public Handler getHandler() {
        return new MyHandler(this);
    }

    /**
     * Shows the cover and background only when they are hidden, so repeated progress messages do
     * not touch them again.
     */
    private void showBlurImg() {
        if (mBlurBgImg.getVisibility() == View.GONE) {
            mBlurCover.setVisibility(View.VISIBLE);
            mBlurBgImg.setVisibility(View.VISIBLE);
        }
    }
}
