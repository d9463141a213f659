/*
 * Shows the saved videos as a list. A file-loading task returns the models, then a first-frame
 * task runs for each file that still exists, and the list replaces the progress layout only once
 * every entry has reported back. A click opens VideoPlayActivity for that entry. The instance is
 * published in a static field so the player can set videoDeleted, which makes the next onResume
 * reload the list.
 */
package com.callelia.cycliqplus2.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.models.FileInfoModel;
import com.callelia.cycliqplus2.models.FileModel;
import com.callelia.cycliqplus2.tasks.GetVideoFilesTask;
import com.callelia.cycliqplus2.tasks.GetVideoFirstFrameTask;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.callelia.cycliqplus2.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class VideoListSavedFragment extends Fragment implements GetVideoFilesTask.GetVideoListListener {

    /**
     * Points to the most recently created instance and is reset to null when that instance is
     * destroyed.
     */
    public static VideoListSavedFragment                videoListSavedFragment;

    private ListView                                    listView;
    private LinearLayout                                progressLayout;
    private List<FileModel>                             mVideoList = new ArrayList<>();
    /**
     * Indexes of entries whose thumbnail step is done; only its size is compared with mVideoList.
     */
    private List<Integer>                               finishedList = new ArrayList<>();
    private VideoListSavedAdapter                       savedVideosAdapter;
    /**
     * Set by VideoPlayActivity after a successful delete; checked and reset in onResume.
     */
    public boolean                                      videoDeleted = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoListSavedFragment = VideoListSavedFragment.this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_list_saved, container,false);

        progressLayout = (LinearLayout)view.findViewById(R.id.videoList_progress);
        listView = (ListView) view.findViewById(R.id.listView);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only when it still refers to this instance, since a newer fragment may already
        // have replaced it in its onCreate.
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

    public void initListData() {
        // Returns without loading when called before onCreateView has bound the views.
        if (listView == null || progressLayout == null)
            return;

        try {
            listView.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            GetVideoFilesTask task = new GetVideoFilesTask(getActivity(), this);
            // The task reports back through onGetVideoListComplete, with this fragment as its
            // listener.
            task.execute();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void initListView(List<FileModel> videoList) {
        progressLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        try {
            savedVideosAdapter = new VideoListSavedAdapter(getActivity(), videoList);
        }catch (Exception e){
            e.printStackTrace();
        }
        listView.setAdapter(savedVideosAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Reads mVideoList, the same list the adapter was built from, so the clicked position
            // maps to the row shown.
            FileModel fileModel = mVideoList.get(position);
            FileInfoModel ficModel = new FileInfoModel(fileModel.mFilePath, fileModel.mFileName, fileModel.mDuration, fileModel.mSize, fileModel.mFps, fileModel.mSavedInSDCard);
            // Stored in a static field because the player reads Utility.documentFile when deleting
            // an SD-card video.
            Utility.documentFile = fileModel.mDocumentFile;

            // Started from the host activity with request code 8181; the player reads both extras
            // in its initData.
            getActivity().startActivityForResult(new Intent(getActivity(), VideoPlayActivity.class)
                                        .putExtra("file_model", ficModel)
                                        .putExtra("from_video_list", true), 8181);
        });
    }

    private void updateList(){
        // finishedList gains one entry per completed first-frame task or missing file, so the list appears only
        // when the counts match.
        if(finishedList.size() == mVideoList.size()){
            initListView(mVideoList);
        }
    }

    @Override
    public void onGetVideoListComplete(List<FileModel> videoList) {
        Log.e("Videos","Got saved videos = " + videoList.size());
        // Both lists are cleared first so a reload after a delete does not mix entries or counts
        // from the previous load.
        mVideoList.clear();
        finishedList.clear();
        mVideoList.addAll(videoList);
        // With an empty result no task would ever call updateList, so the else branch shows the
        // empty list directly.
        if(mVideoList.size() > 0) {
            for (int i = 0; i < mVideoList.size(); i++) {
                if(FileUtils.fileIsExists(mVideoList.get(i).mFilePath)) {
                    // A Java lambda may only capture effectively final locals, so i is copied for
                    // the callback to find its entry later.
                    int index = i;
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
                        updateList();
                    }).execute();
                } else {
                    // A missing file counts as finished at once with no thumbnail; with three
                    // entries whose files are all missing, the third updateList call sees 3 equal
                    // 3 and shows the list.
                    finishedList.add(i);
                    updateList();
                }
            }
        }else initListView(mVideoList);
    }
}
