/*
 * Lets the user pick several local videos from one media folder at a time, checks each pick with
 * FFmpeg and hands the result to MultipleLengthActivity. retrieveVideos fills the folder and video
 * lists from MediaStore, setupSpinner lists the folders, and every folder change rebuilds the
 * per-folder list through getVideosPerFolder and clears the selection. Taps toggle entries in
 * selectedVideoIDs and selectedVideos, and updateMenu shows the count in the toolbar. Tapping Next
 * runs a fixed chain: duration check, FFmpeg binary load, then one frame grab per chosen video in
 * index order, each completion calling startFetchCreateDate until the sorted list is sent on as
 * JSON.
 */
package com.callelia.cycliqplus2.highlight;

import android.content.Intent;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.databinding.ActivityVideoSelectBinding;
import com.callelia.cycliqplus2.listeners.VideoCodecListener;
import com.callelia.cycliqplus2.models.LocalVideoModel;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.callelia.cycliqplus2.utils.StringUtils;
import com.callelia.cycliqplus2.utils.VideoUtils;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 多选Activity
 */

public class MultipleSelectActivity extends AppCompatActivity {

    private ActivityVideoSelectBinding videoSelectBinding;
    private MultipleSelectAdapter multipleSelectAdapter;

    /**
     * One model per media folder, taken from the first row of its grouped query; the spinner
     * position indexes this list to get the bucket id.
     */
    private List<LocalVideoModel> folders;
    /**
     * Every video row with a non-empty path; the per-folder lists are filtered from it.
     */
    private List<LocalVideoModel> allVideoFiles;
    /**
     * Videos of the folder currently shown. After updateList the adapter holds this same list
     * object, so adapter positions index it directly.
     */
    private List<LocalVideoModel> videoFilesPerFolder;
    /**
     * Kept in step with selectedVideoIDs by onItemClickListener; one entry per picked video, in
     * the order they were tapped.
     */
    private List<LocalVideoModel> selectedVideos;
    /**
     * Rebuilt on each Next tap; the frame-grab chain walks it by index and then sorts it by date.
     */
    private List<LocalVideoModel> finalVideoFiles;
    /**
     * Videos that FFmpeg reported as invalid; sent on separately, while they also stay in
     * finalVideoFiles flagged through setVideoValid.
     */
    private List<LocalVideoModel> finalVideoFilesInvalid;

    /**
     * Ids drive the Next count and re-mark isSelected whenever a folder list is rebuilt.
     */
    private List<Integer> selectedVideoIDs;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Index into folders of the folder now shown.
     */
    private int spinnerPosition = 0;
    private FFmpeg ffmpeg;

    /**
     * Sum of the chosen videos' durations in seconds.
     */
    private int totalDuration = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoSelectBinding = DataBindingUtil.setContentView(this, R.layout.activity_video_select);
        // The shared loader must be initialised before the adapter asks it for thumbnails.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getBaseContext()));

        videoSelectBinding.deviceSelectRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        videoSelectBinding.toolbar.setNavigationIcon(R.drawable.ico_back);
        videoSelectBinding.toolbar.setNavigationOnClickListener(v -> finish());
        videoSelectBinding.toolbar.inflateMenu(R.menu.select_menu);
        // Next stays hidden until at least one video is picked; updateMenu toggles it.
        videoSelectBinding.toolbar.getMenu().findItem(R.id.next).setVisible(false);
        videoSelectBinding.toolbar.getMenu().findItem(R.id.next).setOnMenuItemClickListener(item -> {
            onMenuClick();
            return false;
        });

        videoSelectBinding.deviceSelectRemoveAll.setVisibility(View.GONE);

        folders = new ArrayList<>();
        allVideoFiles = new ArrayList<>();
        videoFilesPerFolder = new ArrayList<>();

        selectedVideoIDs = new ArrayList<>();
        selectedVideos = new ArrayList<>();
        finalVideoFiles = new ArrayList<>();
        finalVideoFilesInvalid = new ArrayList<>();

        // The adapter starts with the same list object as videoFilesPerFolder.
        multipleSelectAdapter = new MultipleSelectAdapter(this, imageLoader, videoFilesPerFolder);
        videoSelectBinding.deviceSelectRecyclerView.setAdapter(multipleSelectAdapter);

        // onCreate runs on the main thread, so runOnUiThread runs this block at once, and the
        // lists are filled before the spinner is built from them.
        runOnUiThread(() -> {
            retrieveVideos();
            setupSpinner();
        });
    }

    /**
     * 初始化Spinner
     */
    private void setupSpinner() {
        List<String> singleSelectSpinnerItems = new ArrayList<>();
        // With nothing found, a placeholder entry is shown and no listener is set, so updateList
        // never calls folders.get on an empty list.
        if (allVideoFiles.size() == 0 || folders.size() == 0) {
            singleSelectSpinnerItems.add(getString(R.string.no_videos));
            ArrayAdapter dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                    singleSelectSpinnerItems);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            videoSelectBinding.toolbarSpinner.setAdapter(dataAdapter);
            return;
        }
        for (LocalVideoModel localVideoModel : folders) {
            String bucketName = localVideoModel.bucketName;
            singleSelectSpinnerItems.add(bucketName);
        }
        if (folders.size() > 0) {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.item_spinner,
                    singleSelectSpinnerItems);
            videoSelectBinding.toolbarSpinner.setAdapter(dataAdapter);
        }
        // Setting the adapter makes the spinner report its first item too, which fills the grid
        // with the first folder.
        videoSelectBinding.toolbarSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                spinnerPosition = i;
                // A selection may only span one folder, so switching folders drops it.
                clearSelected();
                updateList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * removeAll点击事件
     */
    public void onVideoSelectClick(View view) {
        // Handler for the remove-all button: drops every pick and redraws the grid unchecked.
        clearSelected();
    }

    /**
     * menu点击事件
     */
    public void onMenuClick() {
        DialogUtils.showProgressDialog(this, getString(R.string.checking_video), false);
        totalDuration = 0;
        finalVideoFiles.clear();
        // Only videos whose id is still selected are kept, in tap order, and their seconds are
        // summed.
        for (LocalVideoModel localVideoModel : selectedVideos) {
            if (selectedVideoIDs.contains(localVideoModel.videoID)) {
                finalVideoFiles.add(localVideoModel);
                totalDuration += localVideoModel.duration;
            }
        }
        // The total must exceed 30 seconds: clips of 10 s and 15 s sum to 25, so the limit dialog
        // appears and nothing is checked.
        if (totalDuration > 30) {
            loadFFMpegBinary();
        } else {
            DialogUtils.dismissProgressDialog();
            DialogUtils.showDialog(this, getString(R.string.video_limit_title), getString(R.string.video_limit_msg));
        }
    }

    /**
     * Item点击事件
     */
    public void onItemClickListener(int position) {
        // The position comes from the adapter, which shares this list, so it points at the tapped
        // model.
        LocalVideoModel videoModel = videoFilesPerFolder.get(position);
        if (videoModel.isSelected) {
            // The cast makes List.remove match by value; an id of 42 would otherwise remove
            // whatever sits at index 42.
            selectedVideoIDs.remove((Integer) videoModel.videoID);
            // Removes every entry with this id, not just the first.
            Iterator<LocalVideoModel> iterator = selectedVideos.iterator();
            while (iterator.hasNext()) {
                LocalVideoModel nextVideoModel = iterator.next();
                if (nextVideoModel.videoID == videoModel.videoID) {
                    iterator.remove();
                }
            }
            videoModel.isSelected = false;
        } else {
            selectedVideoIDs.add(videoModel.videoID);
            selectedVideos.add(videoModel);
            videoModel.isSelected = true;
        }
        // The menu shows the new count before the grid redraws the check marks.
        updateMenu();
        multipleSelectAdapter.notifyDataSetChanged();
    }

    /**
     * 清除选择内容
     */
    private void clearSelected() {
        // The isSelected flags are reset by updateList, because getVideosPerFolder re-marks them
        // against the now empty id list.
        selectedVideoIDs.clear();
        selectedVideos.clear();
        updateMenu();
        updateList();
    }

    /**
     * 更新列表
     */
    private void updateList() {
        // Rebuilds the folder list with fresh isSelected flags, then hands that new list object to
        // the adapter.
        videoFilesPerFolder = getVideosPerFolder(folders.get(spinnerPosition).bucketId);
        multipleSelectAdapter.updateList(videoFilesPerFolder);
    }

    /**
     * 更新Menu
     */
    private void updateMenu() {
        if (selectedVideoIDs.size() > 0) {
            videoSelectBinding.toolbar.getMenu().findItem(R.id.next).setVisible(true);
            // The title gets the count in parentheses, so three picks give the next string
            // followed by "(3)".
            videoSelectBinding.toolbar.getMenu().findItem(R.id.next).setTitle(getString(R.string.next) + "(" + selectedVideoIDs.size() + ")");
            videoSelectBinding.deviceSelectRemoveAll.setVisibility(View.VISIBLE);
        } else {
            videoSelectBinding.toolbar.getMenu().findItem(R.id.next).setVisible(false);
            videoSelectBinding.toolbar.getMenu().findItem(R.id.next).setTitle(getString(R.string.next));
            videoSelectBinding.deviceSelectRemoveAll.setVisibility(View.GONE);
        }
    }

    /**
     * 加载FFMpeg
     */
    private void loadFFMpegBinary() {
        try {
            // The FFmpeg instance is fetched once and reused on later Next taps.
            if (ffmpeg == null) {
                ffmpeg = FFmpeg.getInstance(this);
            }
            // On a successful load the chain starts at index 0, which exists because the duration
            // check needs at least one video; a failed load or an exception closes the screen with
            // a toast.
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    finishSelectActivity();
                }

                @Override
                public void onSuccess() {
                    fetchVideoCreateDate(0);
                }
            });

        } catch (Exception e) {
            finishSelectActivity();
        }
    }

    /**
     * 开始验证视频
     */
    private void startFetchCreateDate(int position) {
        // Called once per finished video. With three files, position 2 gives nextCount 3, which is
        // not below 3, so the results are sent on.
        int nextCount = position + 1;
        if (nextCount < finalVideoFiles.size()) {
            fetchVideoCreateDate(nextCount);
        } else {
            DialogUtils.dismissProgressDialog();

            // Sorts ascending by date in seconds: dates 100 and 40 give 60, which is positive, so
            // the video dated 40 comes first.
            Collections.sort(finalVideoFiles, (o1, o2) -> o1.getDate() - o2.getDate());

            // Both lists go as JSON strings, so the next screen rebuilds its own models from them.
            String videoFilesJson = new Gson().toJson(finalVideoFiles);
            String videoFilesJsonInvalid = new Gson().toJson(finalVideoFilesInvalid);
            Intent intent = new Intent(this, MultipleLengthActivity.class);
            intent.putExtra("multiple_videos_selected", videoFilesJson);
            intent.putExtra("multiple_videos_selected_invalid", videoFilesJsonInvalid);
            intent.putExtra("video_duration", totalDuration);
            startActivity(intent);
            // Closing this screen means going back from the next one does not return here.
            finish();
        }
    }

    /**
     * 验证视频
     */
    private void fetchVideoCreateDate(int position) {
        // This fallback path is used only if creating the cache temp file fails.
        String imgFile = FileUtils.FOLDER_PHONE_PATH + "test.png";
        try {
            File outputFile = File.createTempFile("test", ".png", getCacheDir());
            imgFile = outputFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        final File frameFile = new File(imgFile);
        // Grabs the frame at 00:00:00 (-ss), one frame only (-vframes 1), overwriting the output
        // (-y); validity, width and date come back through the listener.
        VideoUtils.executeFFMPEGCommand(new String[]{"-i", finalVideoFiles.get(position).videoPath,
                "-ss", "00:00:00", "-vframes", "1", "-y", imgFile}, ffmpeg, new VideoCodecListener() {
            @Override
            public void onProgress(String progress) {

            }

            @Override
            public void onDone(boolean isValidVideo, String width, String date) {
                // The frame serves only the check and is deleted at once.
                frameFile.delete();
                finalVideoFiles.get(position).setVideoValid(isValidVideo);
                if (!isValidVideo) {
                    finalVideoFilesInvalid.add(finalVideoFiles.get(position));
                }
                // The parsed time is turned from milliseconds into seconds, the same unit as the
                // MediaStore DATE_MODIFIED value it replaces.
                if (StringUtils.isNotBlank(date)) {
                    try {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale
                                .getDefault());
                        Date d = format.parse(date);
                        int videoCreateDate = (int) (d.getTime() / 1000);
                        finalVideoFiles.get(position).setDate(videoCreateDate);
                        startFetchCreateDate(position);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        startFetchCreateDate(position);
                    }
                } else {
                    startFetchCreateDate(position);
                }
            }

            @Override
            public void onFailure() {
                frameFile.delete();
                startFetchCreateDate(position);
            }
        });
    }

    /**
     * 关闭当前Activity
     */
    private void finishSelectActivity() {
        // Shared exit for FFmpeg load failures: hides the progress dialog, closes the screen and
        // shows a toast.
        DialogUtils.dismissProgressDialog();
        finish();
        Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
    }

    /**
     * 获取当前文件夹下的视频
     */
    private List<LocalVideoModel> getVideosPerFolder(int bucketIdFromSpinner) {
        // Called on the main thread, so the runnable runs before the return and the list is
        // already filled. Each folder video's isSelected is reset from selectedVideoIDs; count
        // always indexes the same element as localVideoModel.
        final List<LocalVideoModel> videosInFolder = new ArrayList<>();
        runOnUiThread(() -> {
            int count = 0;
            for (LocalVideoModel localVideoModel : allVideoFiles) {
                if (allVideoFiles.get(count).bucketId == bucketIdFromSpinner) {
                    if (selectedVideoIDs.contains(localVideoModel.videoID)) {
                        localVideoModel.isSelected = true;
                    } else {
                        localVideoModel.isSelected = false;
                    }
                    videosInFolder.add(localVideoModel);
                }
                count++;
            }
        });
        return videosInFolder;
    }

    /**
     * 读取视频列表
     */
    public void retrieveVideos() {
        // Fills folders first and then allVideoFiles, each from its own MediaStore query.
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String folderColumns[] = {MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media
                .BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media._ID, MediaStore.Video.Media.RESOLUTION, MediaStore.Video
                .Media.DATE_MODIFIED};

        // The selection closes the provider's WHERE parenthesis and adds GROUP BY on projection
        // columns 1 and 2 (bucket id and name), so each folder yields one row. Groups are ordered
        // by their latest date taken.
        Cursor folderCursor = getContentResolver().query(uri, folderColumns, "1) GROUP BY 1,(2",
                null, "MAX(datetaken)DESC");

        if (folderCursor != null) {
            if (folderCursor.moveToFirst()) {
                do {
                    int bucketId = folderCursor.getInt(0);
                    String bucketName = folderCursor.getString(1);
                    String videoPath = folderCursor.getString(2);
                    int duration = folderCursor.getInt(3);
                    int videoID = folderCursor.getInt(4);
                    String resolution = folderCursor.getString(5);
                    int videoCreateDate = folderCursor.getInt(6);
                    if (videoPath != null) {
                        if (!videoPath.isEmpty()) {
                            // MediaStore duration is in milliseconds and is stored as whole
                            // seconds: 45600 ms becomes 45.
                            folders.add(new LocalVideoModel(bucketId, bucketName, videoID, videoPath,
                                    duration / 1000, false, resolution, videoCreateDate));
                        }
                    }
                }
                while (folderCursor.moveToNext());
            }
            folderCursor.close();
        }

        String videoColumns[] = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media._ID, MediaStore.Video.Media.RESOLUTION, MediaStore.Video
                .Media.DATE_MODIFIED};

        // Here the first two columns are the path and the bucket id, so the same grouping yields
        // one row per file.
        Cursor videoCursor = getContentResolver().query(uri, videoColumns, "1) GROUP BY 1,(2", null, "MAX(datetaken)DESC");

        if (videoCursor != null) {
            if (videoCursor.moveToFirst()) {
                do {
                    int bucketId = videoCursor.getInt(1);
                    String bucketDisplayName = videoCursor.getString(2);
                    String videoPath = videoCursor.getString(0);
                    int duration = videoCursor.getInt(3);
                    int videoID = videoCursor.getInt(4);
                    String resolution = videoCursor.getString(5);
                    int videoCreateDate = videoCursor.getInt(6);

                    if (videoPath != null) {
                        if (!videoPath.isEmpty()) {
                            LocalVideoModel video = new LocalVideoModel(bucketId, bucketDisplayName,
                                    videoID, videoPath, duration / 1000, false, resolution,
                                    videoCreateDate);
                            allVideoFiles.add(video);
                        }
                    }
                }
                while (videoCursor.moveToNext());
            }
            videoCursor.close();
        }
    }
}
