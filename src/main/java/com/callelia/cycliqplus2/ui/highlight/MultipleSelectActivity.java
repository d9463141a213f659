/*
 * Lets the user pick several videos from the device's media store, one folder at a time, and
 * passes them on to MultipleLengthActivity. retrieveVideos fills one record per folder and one per
 * video, and the spinner chooses which folder's videos are filtered into videoFilesPerFolder, a
 * list the adapter shares. Taps keep selectedVideoIDs, selectedVideos and each model's isSelected
 * flag in step. On Next, a selection longer than 30 seconds is checked clip by clip through an
 * FFmpeg frame grab that also reports a creation date, and after the last clip the list is sorted
 * by date and sent on as JSON.
 */
package com.callelia.cycliqplus2.ui.highlight;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.model.LocalVideoModel;
import com.callelia.cycliqplus2.databinding.ActivityVideoSelectBinding;
import com.callelia.cycliqplus2.ui.listeners.VideoCodecListener;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.callelia.cycliqplus2.utils.StringUtils;
import com.callelia.cycliqplus2.utils.VideoUtils;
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

import timber.log.Timber;

public class MultipleSelectActivity extends AppCompatActivity {

    private static final String TAG = MultipleSelectActivity.class.getSimpleName();
    private ActivityVideoSelectBinding binding;
    private MultipleSelectAdapter multipleSelectAdapter;
    /**
     * Shared ImageLoader singleton; the adapter gets this same instance for thumbnails.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * folders holds one record per media bucket, used only for its bucketId and bucketName.
     * videoFilesPerFolder is the same list object the adapter displays once updateList has run.
     * finalVideoFilesInvalid collects clips FFmpeg reported as invalid.
     */
    private List<LocalVideoModel> folders, allVideoFiles, selectedVideos, videoFilesPerFolder, finalVideoFiles, finalVideoFilesInvalid;
    /**
     * Kept in step with selectedVideos by onItemClickListener and clearSelected, and read to set
     * isSelected when a folder's list is rebuilt.
     */
    private List<Integer> selectedVideoIDs;

    /**
     * Index into folders of the folder chosen in the spinner; updateList relies on it being in
     * range.
     */
    private int spinnerPosition = 0;
    /**
     * Sum of the selected clips' durations in whole seconds, set in onMenuClick and sent as the
     * video_duration extra.
     */
    private int totalDuration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.i("Running onCreate()...");
        binding = DataBindingUtil.setContentView(this, R.layout.activity_video_select);

        // The loader must be initialised before the adapter asks it for any thumbnail.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getBaseContext()));

        binding.deviceSelectRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        binding.toolbar.setNavigationIcon(R.drawable.ico_back);
        binding.toolbar.setNavigationOnClickListener(view -> finish());
        binding.toolbar.inflateMenu(R.menu.select_menu);
        // Next stays hidden until something is selected; updateMenu shows it and adds the count.
        binding.toolbar.getMenu().findItem(R.id.next).setVisible(false);
        binding.toolbar.getMenu().findItem(R.id.next).setOnMenuItemClickListener(menuItem -> {
            onMenuClick();
            return false;
        });

        binding.deviceSelectRemoveAll.setVisibility(View.GONE);

        folders = new ArrayList<>();
        allVideoFiles = new ArrayList<>();
        videoFilesPerFolder = new ArrayList<>();
        selectedVideoIDs = new ArrayList<>();
        selectedVideos = new ArrayList<>();
        finalVideoFiles = new ArrayList<>();
        finalVideoFilesInvalid = new ArrayList<>();

        // The adapter starts out holding videoFilesPerFolder itself, so both sides read the same
        // list.
        multipleSelectAdapter = new MultipleSelectAdapter(this, imageLoader, videoFilesPerFolder);
        binding.deviceSelectRecyclerView.setAdapter(multipleSelectAdapter);

        // onCreate already runs on the UI thread, so this runs at once: the media store is read
        // before setupSpinner checks whether anything was found.
        runOnUiThread(() -> {
            retrieveVideos();
            setupSpinner();
        });
    }

    private void setupSpinner() {
        Timber.i("Running setupSpinner()...");
        List<String> folderNames = new ArrayList<>();
        // With nothing found, a single placeholder entry is shown and no listener is attached, so
        // the grid is never filled.
        if (allVideoFiles.size() == 0 || folders.size() == 0) {
            folderNames.add(getString(R.string.no_videos));
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, folderNames);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            binding.toolbarSpinner.setAdapter(arrayAdapter);
        } else {
            for (LocalVideoModel folder : folders) {
                folderNames.add(folder.bucketName);
            }

            if (folders.size() > 0) {
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.item_spinner, folderNames);
                // Setting the adapter makes the spinner select position 0 once it is laid out,
                // which fires onItemSelected and fills the grid with the first folder's videos.
                binding.toolbarSpinner.setAdapter(arrayAdapter);
            }

            binding.toolbarSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    spinnerPosition = position;
                    // Switching folders drops the whole selection, so Next only ever sends videos
                    // from one folder.
                    clearSelected();
                    updateList();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    public void onVideoSelectClick(View view) {
        Timber.i("Running onVideoSelectClick()...");
        clearSelected();
    }

    /**
     * Only clips with a duration above 30 seconds in total go on. For example, three 10-second
     * clips sum to 30, which fails the test and shows the limit dialog.
     */
    public void onMenuClick() {
        Timber.i("Running onMenuClick()...");
        DialogUtils.showProgressDialog(this, getString(R.string.checking_video), false);
        totalDuration = 0;
        finalVideoFiles.clear();
        for (LocalVideoModel localVideoModel : selectedVideos) {
            // selectedVideos and selectedVideoIDs are kept in step, so this check passes for each
            // selected model.
            if (selectedVideoIDs.contains(localVideoModel.videoID)) {
                finalVideoFiles.add(localVideoModel);
                totalDuration += localVideoModel.duration;
            }
        }
        if (totalDuration > 30) {
            // Starts the one-clip-at-a-time check at index 0; the progress dialog stays up until
            // startFetchCreateDate runs out of clips.
            fetchVideoCreateDate(0);
        } else {
            DialogUtils.dismissProgressDialog();
            DialogUtils.showDialog(this, getString(R.string.video_limit_title), getString(R.string.video_limit_msg));
        }
    }

    public void onItemClickListener(int position) {
        Timber.i("Running onItemClickListener()...");
        LocalVideoModel model = videoFilesPerFolder.get(position);
        if (model.isSelected) {
            // The cast makes List.remove match by value instead of treating the ID as an index.
            selectedVideoIDs.remove((Integer) model.videoID);
            // Removes every entry with this ID, not just the first.
            Iterator iterator = selectedVideos.iterator();
            while (iterator.hasNext()) {
                if (((LocalVideoModel) iterator.next()).videoID == model.videoID) {
                    iterator.remove();
                }
            }
            // The flag lives on the shared model, so the adapter's checkbox icon follows it after
            // notifyDataSetChanged.
            model.isSelected = false;
        } else {
            selectedVideoIDs.add(model.videoID);
            selectedVideos.add(model);
            model.isSelected = true;
        }
        updateMenu();
        multipleSelectAdapter.notifyDataSetChanged();
    }

    private void clearSelected() {
        Timber.i("Running clearSelected()...");
        selectedVideoIDs.clear();
        selectedVideos.clear();
        updateMenu();
        // Rebuilding the list resets every model's isSelected from the now-empty ID list, which
        // clears the checkboxes.
        updateList();
    }

    private void updateList() {
        Timber.i("Running updateList()...");
        // Builds a new list; the adapter then clears the old one and adopts this one, so this
        // field and the adapter point to the same list again.
        videoFilesPerFolder = getVideosPerFolder(folders.get(spinnerPosition).bucketId);
        multipleSelectAdapter.updateList(videoFilesPerFolder);
    }

    private void updateMenu() {
        Timber.i("Running updateMenu()...");
        if (selectedVideoIDs.size() > 0) {
            binding.toolbar.getMenu().findItem(R.id.next).setVisible(true);
            // The title shows the count, for example "Next(3)" for three selected clips.
            binding.toolbar.getMenu().findItem(R.id.next).setTitle(getString(R.string.next) + "(" + selectedVideoIDs.size() + ")");
            binding.deviceSelectRemoveAll.setVisibility(View.VISIBLE);
        } else {
            binding.toolbar.getMenu().findItem(R.id.next).setVisible(false);
            binding.toolbar.getMenu().findItem(R.id.next).setTitle(getString(R.string.next));
            binding.deviceSelectRemoveAll.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after clip position has been handled. It moves on to the next index, or, after the last
     * one, sorts, serialises and opens the next screen.
     */
    private void startFetchCreateDate(int position) {
        Timber.i("Running startFetchCreateDate()...");
        if (position + 1 < finalVideoFiles.size()) {
            // fetching date
            fetchVideoCreateDate(position + 1);
        } else {
            // done fetching date
            DialogUtils.dismissProgressDialog();
            // Orders clips by ascending date, so a clip dated 100 goes before one dated 250 (100 -
            // 250 = -150).
            Collections.sort(finalVideoFiles, (model1, model2) -> model1.getDate() - model2.getDate());
            String selectedVideos = new Gson().toJson(finalVideoFiles);
            String invalidVideos = new Gson().toJson(finalVideoFilesInvalid);
            Intent intent = new Intent(this, MultipleLengthActivity.class);
            intent.putExtra("multiple_videos_selected", selectedVideos);
            intent.putExtra("multiple_videos_selected_invalid", invalidVideos);
            intent.putExtra("video_duration", totalDuration);
            startActivity(intent);
            // Closing this screen means Back from the next one does not return here.
            finish();
        }
    }

    private void fetchVideoCreateDate(final int position) {
        Timber.i("Running fetchVideoCreateDate()...");
        // Fallback path, used only when a temp file cannot be created in the cache directory.
        String imagePath = FileUtils.FOLDER_PHONE_PATH + "test.png";
        try {
            File file = File.createTempFile("test", ".png", getCacheDir());
            imagePath = file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        final File frameFile = new File(imagePath);

        // FFmpeg arguments: read the clip, seek to the start, write one frame, and overwrite the
        // image file.
        String[] command = new String[]{
                "-i",
                finalVideoFiles.get(position).videoPath,
                "-ss", "00:00:00",
                "-vframes", "1",
                "-y", imagePath
        };

        VideoUtils.executeFFMPEGCommand(command, finalVideoFiles.get(position).videoPath, new VideoCodecListener() {
            @Override
            public void onProgress(String message) {
            }

            @Override
            public void onDone(boolean isValid, String message, String createdDate) {
                // The grabbed frame is not needed, so it is removed on both success and failure.
                frameFile.delete();
                finalVideoFiles.get(position).setVideoValid(isValid);
                if (!isValid) {
                    finalVideoFilesInvalid.add(finalVideoFiles.get(position));
                }
                if (StringUtils.isNotBlank(createdDate)) {
                    try {
                        // parse and check if date
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Date date = simpleDateFormat.parse(createdDate);
                        // Converts milliseconds since the epoch to whole seconds, truncated to
                        // int, to match the model's date field.
                        int timestamp = (int) (date.getTime() / 1000);
                        finalVideoFiles.get(position).setDate(timestamp);
                        // Every branch here calls startFetchCreateDate once, so the chain always
                        // moves on even when the date is missing or cannot be parsed.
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
                // On failure, neither the validity flag nor the date of this clip is set.
                startFetchCreateDate(position);
            }
        });
    }

    private void finishSelectActivity() {
        Timber.i("Running finishSelectActivity()...");
        finish();
        // Toasts are not tied to the activity's window, so this one still shows after finish().
        Toast.makeText(MultipleSelectActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
    }

    private List<LocalVideoModel> getVideosPerFolder(int id) {
        Timber.i("Running getVideosPerFolder()...");
        final List<LocalVideoModel> localVideoModels = new ArrayList<>();
        // Callers are on the UI thread, so this runs right away and the list is full when it is
        // returned.
        runOnUiThread(() -> {
            int i = 0;
            for (LocalVideoModel video : allVideoFiles) {
                // i counts in step with the loop, so this is the same element as video.
                if (allVideoFiles.get(i).bucketId == id) {
                    boolean isSelectedItem = false;
                    if (selectedVideoIDs.contains(video.videoID)) {
                        isSelectedItem = true;
                    }
                    // Resets the flag from the current selection, so the checkboxes match
                    // selectedVideoIDs.
                    video.isSelected = isSelectedItem;
                    localVideoModels.add(video);
                }
                i++;
            }
        });
        return localVideoModels;
    }

    public void retrieveVideos() {
        Timber.i("Running retrieveVideos()...");
        String folder, video;

        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String[] projection_folder = {
                android.provider.MediaStore.Video.Media.BUCKET_ID,
                android.provider.MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                android.provider.MediaStore.Video.Media.DATA,
                android.provider.MediaStore.Video.Media.DURATION, // in milliseconds
                android.provider.MediaStore.Video.Media._ID,
                android.provider.MediaStore.Video.Media.RESOLUTION,
                android.provider.MediaStore.Video.Media.DATE_MODIFIED
        };
        // The selection is placed inside the provider's WHERE parentheses, giving "(1) GROUP BY
        // 1,(2)", which groups by the first projected column (BUCKET_ID here), so each bucket
        // gives one row. The sort order puts the folders with the latest datetaken first.
        Cursor cursor_folder = getContentResolver().query(uri, projection_folder,
                "1) GROUP BY 1,(2",
                null,
                "MAX(datetaken)DESC");
        if (cursor_folder != null) {
            if (cursor_folder.moveToFirst()) {
                do {
                    int bucketId = cursor_folder.getInt(0);
                    folder = cursor_folder.getString(1);
                    // Milliseconds to whole seconds by integer division: 4500 becomes 4.
                    int duration = cursor_folder.getInt(3) / 1000;
                    String videoPath = cursor_folder.getString(2);
                    int videoID = cursor_folder.getInt(4);
                    String videoRes = cursor_folder.getString(5);
                    int dateModified = cursor_folder.getInt(6);
                    // Rows without a file path are skipped, so they never show up as folders.
                    if (videoPath != null && !videoPath.isEmpty()) {
                        folders.add(new LocalVideoModel(bucketId, folder, videoID, videoPath, duration, false, videoRes, dateModified));
                    }
                    Timber.d("FOLDERS: " + bucketId + "--" + folder);
                } while (cursor_folder.moveToNext());
            }
            cursor_folder.close();
        }
        Timber.d("FOLDERS, Total count of folders: %s", folders.size());

        String[] projection_video = {
                android.provider.MediaStore.Video.Media.DATA,
                android.provider.MediaStore.Video.Media.BUCKET_ID,
                android.provider.MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                android.provider.MediaStore.Video.Media.DURATION, // in milliseconds
                android.provider.MediaStore.Video.Media._ID,
                android.provider.MediaStore.Video.Media.RESOLUTION,
                android.provider.MediaStore.Video.Media.DATE_MODIFIED
        };

        // Same grouping clause, but the first projected column here is DATA, so rows are grouped
        // per file path rather than per folder.
        Cursor cursor_video = getContentResolver().query(uri, projection_video,
                "1) GROUP BY 1,(2",
                null,
                "MAX(datetaken)DESC");
        if (cursor_video != null) {
            if (cursor_video.moveToFirst()) {
                do {
                    // Column indexes follow projection_video, whose order is not the same as
                    // projection_folder's.
                    int bucketId = cursor_video.getInt(1);
                    folder = cursor_video.getString(2);
                    video = cursor_video.getString(0);
                    int duration = cursor_video.getInt(3) / 1000;
                    int videoID = cursor_video.getInt(4);
                    String videoRes = cursor_video.getString(5);
                    int dateModified = cursor_video.getInt(6);
                    if (video != null && !video.isEmpty()) {
                        allVideoFiles.add(new LocalVideoModel(bucketId, folder, videoID, video, duration, false, videoRes, dateModified));
                    }
                    Timber.d("VIDEO: " + bucketId + "--" + folder + "--" + video + "--" + duration + "--" + videoRes + "--" + dateModified);
                } while (cursor_video.moveToNext());
            }
            cursor_video.close();
        }
        Timber.d("VIDEO, Total count of videos: %s", allVideoFiles.size());
    }
}
