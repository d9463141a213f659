/*
 * Lists the video files found by GetVideoFilesTask, then loads each file's first frame as its
 * thumbnail. Loading starts half a second after onCreate behind a progress dialog;
 * onGetVideoListComplete refills the list shared with MyVideosAdapter and starts one first-frame
 * task per file, and each finished task stores its bitmap and refreshes the list. Tapping a row
 * opens VideoPlayActivity, and an OK result from it reloads the whole list.
 */
package com.callelia.cycliqplus2.ui.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.asynctasks.GetVideoFilesTask;
import com.callelia.cycliqplus2.asynctasks.GetVideoFirstFrameTask;
import com.callelia.cycliqplus2.data.model.FileInfoModel;
import com.callelia.cycliqplus2.data.model.FileModel;
import com.callelia.cycliqplus2.databinding.ActivityMyVideosBinding;
import com.callelia.cycliqplus2.ui.bases.BaseActivity;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MyVideosActivity extends BaseActivity implements GetVideoFilesTask.GetVideoListListener {

    private ActivityMyVideosBinding binding;
    /**
     * The same list instance is handed to MyVideosAdapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    private List<FileModel> mVideoList = new ArrayList<>();
    private MyVideosAdapter adapter;

    private List<Integer> mFinishedList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_my_videos);
        initToolbar(false, getString(R.string.my_videos), R.drawable.ico_back);

        adapter = new MyVideosAdapter(this, mVideoList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        binding.videosRecyclerView.setLayoutManager(layoutManager);
        binding.videosRecyclerView.setHasFixedSize(true);
        binding.videosRecyclerView.setAdapter(adapter);

        // The dialog is shown and the file task started 500 ms after onCreate, posted to the main
        // thread's handler.
        new Handler().postDelayed(() -> {
            DialogUtils.showProgressDialog(MyVideosActivity.this, getString(R.string.please_wait), false);
            new GetVideoFilesTask(this, this).execute();
        }, 500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.i("Running MyVideosActivity.onActivityResult()...");
        super.onActivityResult(requestCode, resultCode, data);
        // 1009 is the request code used in onItemClicked; only an OK result from that launch
        // triggers a reload.
        if (requestCode == 1009 && resultCode == Activity.RESULT_OK) {
            DialogUtils.showProgressDialog(MyVideosActivity.this, getString(R.string.please_wait), false);
            new GetVideoFilesTask(this, this).execute();
        }
    }

    public void onItemClicked(int position) {
        FileModel model = mVideoList.get(position);
        FileInfoModel fileInfoModel = new FileInfoModel(model.mFilePath, model.mFileName, model.mDuration, model.mSize, model.mFps, model.mSavedInSDCard);
        // The document file travels through the static Utility.documentFile field rather than the
        // intent, so it must be set before VideoPlayActivity starts.
        Utility.documentFile = model.mDocumentFile;
        Intent intent = new Intent(MyVideosActivity.this, VideoPlayActivity.class);
        intent.putExtra("file_model", fileInfoModel);
        startActivityForResult(intent, 1009);
    }

    /**
     * Runs after each thumbnail arrives, so the dialog is dismissed once the first one is stored
     * and the list redraws once per file.
     */
    private void updateList() {
        binding.noVideosText.setVisibility(View.GONE);
        binding.videosRecyclerView.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
        DialogUtils.dismissProgressDialog();
    }

    @Override
    public void onGetVideoListComplete(List<FileModel> fileList) {
        mVideoList.clear();
        mFinishedList.clear();
        mVideoList.addAll(fileList);
        // Redraws at once with placeholders, since no thumbnail is stored yet.
        adapter.notifyDataSetChanged();
        if (mVideoList.size() > 0) {
            for (final FileModel model : mVideoList) {
                GetVideoFirstFrameTask task = new GetVideoFirstFrameTask(model.mFilePath, bitmap -> {
                    try {
                        model.mBitmap = bitmap;
                        updateList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                task.execute();
            }
        } else {
            binding.noVideosText.setVisibility(View.VISIBLE);
            binding.videosRecyclerView.setVisibility(View.GONE);
            DialogUtils.dismissProgressDialog();
        }
    }
}
