/*
 * Lists saved videos in two async stages. initListData hides the list, shows a progress layout and
 * starts GetVideoFilesTask, whose onGetVideoListComplete callback fills mVideoList and starts a
 * GetVideoFirstFrameTask for each file that exists. Each finished thumbnail, and each missing
 * file, adds its index to finishedList, and updateList builds the adapter only once that count
 * equals the list size. A tap opens VideoPlayActivity, and a static reference to the live fragment
 * lets that screen set videoDeleted, which onResume uses to reload the list.
 */
package com.callelia.cycliqplus2.ui.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.asynctasks.GetVideoFilesTask;
import com.callelia.cycliqplus2.asynctasks.GetVideoFirstFrameTask;
import com.callelia.cycliqplus2.data.model.FileInfoModel;
import com.callelia.cycliqplus2.data.model.FileModel;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.callelia.cycliqplus2.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class VideoListSavedFragment extends Fragment implements GetVideoFilesTask.GetVideoListListener {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this instance, so
     * destroying an older fragment never clears a newer one.
     */
    public static VideoListSavedFragment videoListSavedFragment;

    private List<FileModel> mVideoList = new ArrayList<>();
    /**
     * Indices whose thumbnail step is done; only its size is compared, so an index added twice
     * would count twice.
     */
    private List<Integer> finishedList = new ArrayList<>();

    private VideoListSavedAdapter savedVideosAdapter;
    private ListView listView;
    private LinearLayout progressLayout;

    /**
     * Package-private so VideoPlayActivity can set it after a delete; it is read and reset in
     * onResume.
     */
    boolean videoDeleted = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_video_list_saved, container, false);
        progressLayout = (LinearLayout) v.findViewById(R.id.videoList_progress);
        listView = (ListView) v.findViewById(R.id.listView);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoListSavedFragment = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoListSavedFragment == this)
            videoListSavedFragment = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoDeleted) {
            videoDeleted = false;
            initListData();
        }
    }

    void initListData() {
        // Returns before onCreateView has bound the views, because both are used right away.
        if (listView == null || progressLayout == null) {
            return;
        }
        try {
            listView.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            // This fragment is passed as the listener, so the results arrive in
            // onGetVideoListComplete.
            new GetVideoFilesTask(getActivity(), this).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initListView(List<FileModel> allVideos) {
        progressLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        try {
            // If construction throws, savedVideosAdapter keeps its previous value, which may be
            // null, and that is what the list receives.
            savedVideosAdapter = new VideoListSavedAdapter(getActivity(), allVideos);
        } catch (Exception e) {
            e.printStackTrace();
        }

        listView.setAdapter(savedVideosAdapter);
        listView.setOnItemClickListener((adapterView, view, position, id) -> {

            // The click position indexes mVideoList, which is the list the adapter was built on in
            // every call to initListView here.
            FileModel model = mVideoList.get(position);
            FileInfoModel fileInfoModel = new FileInfoModel(model.mFilePath,
                    model.mFileName, model.mDuration, model.mSize,
                    model.mFps, model.mSavedInSDCard);

            // The document file is handed over through the static Utility.documentFile rather than
            // the intent, and the player's SD card delete uses it.
            Utility.documentFile = model.mDocumentFile;
            Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
            intent.putExtra("file_model", fileInfoModel);
            intent.putExtra("from_video_list", true);
            // Started from the activity with request code 8181, so the result goes to the
            // activity, not to this fragment.
            getActivity().startActivityForResult(intent, 8181);
        });

    }

    private void updateList() {
        // For example, with 3 videos the list appears on the third completion, whatever order the
        // thumbnail tasks finish in.
        if (finishedList.size() == mVideoList.size()) {
            initListView(mVideoList);
        }
    }

    @Override
    public void onGetVideoListComplete(List<FileModel> data) {
        Timber.d("Got saved videos = %s", data.size());
        // Both lists are cleared so that a reload starts its count from zero.
        mVideoList.clear();
        finishedList.clear();
        mVideoList.addAll(data);
        if (mVideoList.size() > 0) {
            // Load a thumbnail per video; the list is shown once every thumbnail task has finished
            for (int i = 0; i < mVideoList.size(); i++) {
                if (FileUtils.fileIsExists(mVideoList.get(i).mFilePath)) {
                    final int index = i;
                    // Each callback captures its own index, so a bitmap is stored on the entry it
                    // was read from.
                    new GetVideoFirstFrameTask(mVideoList.get(i).mFilePath, bitmap -> {
                        try {
                            if (bitmap != null) {
                                mVideoList.get(index).mBitmap = bitmap;
                            } else {
                                mVideoList.get(index).mBitmap = null;
                            }
                            finishedList.add(index);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Called even if the try block threw, but the index is counted only when
                        // the add ran.
                        updateList();

                    }).execute();
                } else {
                    // No file to read a frame from, so it counts as finished at once.
                    finishedList.add(i);
                    updateList();
                }

            }
        } else {
            // With no videos there are no thumbnail tasks, so the empty list is shown at once.
            initListView(mVideoList);
        }

    }

}
