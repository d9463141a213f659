/*
 * Shows the video recordings on a camera reached over WiFi, with a connection prompt or status
 * message in front of the list. The three package-private methods firstConnect, checkingConnection
 * and connected switch between a connect prompt, a status text and the list. connected leads to
 * refreshViews, which lists the camera's media folder on a Timer thread, splits the video files
 * into main files (fileList) and second-stream files (smallFileList), sorts the main files newest
 * first, and posts one VideoItem per file into mVideoList, the same list object the adapter
 * displays. Thumbnails then load one index at a time: loadVideo moves along fileList from
 * curPosition, and the receiver for the two flash-file broadcasts resumes that chain. Play and
 * edit taps come back from the adapter through onPlayClicked and onEditClicked, and an idle scroll
 * stops playback once the playing row leaves the visible window.
 */
package com.callelia.cycliqplus2.ui.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.model.VideoItem;
import com.callelia.cycliqplus2.data.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.file.FileInfo;
import com.callelia.cycliqplus2.file.FileManager;
import com.callelia.cycliqplus2.fly12wifi.CameraCtrl;
import com.callelia.cycliqplus2.fly12wifi.CameraInfo;
import com.callelia.cycliqplus2.ui.custom.CycVideoViewThumb;
import com.callelia.cycliqplus2.utils.DialogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class VideoListFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener{

    private TextView mStatusTextView;
    private TextView mConnectTextView;
    private ListView mListView;
    private ProgressBar mProgressBar;
    ScrollView mTutorialScrollView;

    private Handler uiHandler;
    private FileManager fileManager;
    /**
     * Main-stream video files in sorted order; mVideoList is built from it in the same order, so
     * its indices match row positions.
     */
    private List<FileInfo> fileList;
    /**
     * Second-stream files keyed by the lowercased name with SEC_POSTFIX removed before the dot.
     * For example, with SEC_POSTFIX set to "_s", "CLIP_S.MP4" is stored under "clip.mp4", the key
     * onPlayClicked builds from the main file "CLIP.MP4".
     */
    private HashMap<String, FileInfo> smallFileList;

    /**
     * Index in fileList of the file whose thumbnail is being loaded; loadVideo and the broadcast
     * receiver both advance it.
     */
    private int curPosition;

    private VideoListNewAdapter mVideoListNewAdapter;
    private VideoEditActivity mVideoEditActivity;

    /**
     * This is the list to hold the items
     */
    private List<VideoItem> mVideoList = new ArrayList<>();
    /**
     * Latest values from the scroll callbacks, read by isScrollCompleted.
     */
    private int currentFirstVisibleItem;
    private int currentScrollState;
    /**
     * Row position of the video last started by onPlayClicked.
     */
    private int current = 0;
    /**
     * Player and container of the playing row, kept so onDestroyView and scrolling can stop it.
     */
    private CycVideoViewThumb cycVideoViewThumb;
    private RelativeLayout playedLayout;
    private SharedPrefUtility sharedPrefUtility;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the host to be a VideoEditActivity; any other host throws
        // ClassCastException here.
        mVideoEditActivity = (VideoEditActivity) getActivity();
        sharedPrefUtility = new SharedPrefUtility(Objects.requireNonNull(getActivity()));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_list, container, false);

        //To show connection
        mTutorialScrollView =  view.findViewById(R.id.wifi_tutorial_scrollView);
        mProgressBar = view.findViewById(R.id.wifi_progress_connecting);
        mConnectTextView =  view.findViewById(R.id.wifi_connection_button);
        mConnectTextView.setOnClickListener(this);
        mStatusTextView = view.findViewById(R.id.wifi_connection_status);
        mListView = view.findViewById(R.id.wifi_listView);
        mListView.setOnScrollListener(this);

        // The adapter receives this same mVideoList instance, so clearing or adding here and then
        // calling notifyDataSetChanged is what updates the rows.
        mVideoListNewAdapter = new VideoListNewAdapter(getActivity(), this, mVideoList);
        mListView.setAdapter(mVideoListNewAdapter);

        uiHandler = new Handler();
        fileManager = FileManager.getInstance();
        fileList = new ArrayList<FileInfo>();
        smallFileList = new HashMap<String, FileInfo>();

        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_FLASH_FILE_INFO");
        filter.addAction("BROADCAST_FLASH_FILE_FAIL");
        // Registered with the view and unregistered in onDestroyView, so the pair follows the
        // view's lifetime.
        getActivity().registerReceiver(mBroadcastReceiver, filter);

        // The connection check is requested only after every view field is set, because the
        // resulting calls touch these views.
        mVideoEditActivity.checkConnection();

        return view;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        if (cycVideoViewThumb != null) {
            cycVideoViewThumb.stopVideo();
        }

        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.wifi_connection_button){

            mVideoEditActivity.goToPhoneSettings();
        }
    }

    /**
     * Shows the spinner and hides the other views, then after 10 s (1 s when fast) swaps the
     * spinner for the connect button. Each view is null-checked, so the call does nothing to views
     * that onCreateView has not set yet.
     */
    void firstConnect(boolean fast){

        if(mProgressBar!=null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        if(mConnectTextView!=null) {
            mConnectTextView.setVisibility(View.GONE);
        }

        if(mStatusTextView!=null)
        mStatusTextView.setVisibility(View.GONE);

        if(mListView!=null)
        mListView.setVisibility(View.GONE);

        int timerTime = 10000;
        if(fast){
            timerTime =1000;
        }

        // A no-argument Handler binds to the calling thread's Looper, so this must be called on a
        // thread that has one.
        new Handler().postDelayed(() -> {

            if(mProgressBar!=null)
                mProgressBar.setVisibility(View.GONE);

            if(mConnectTextView!=null)
                mConnectTextView.setVisibility(View.VISIBLE);

        }, timerTime);
    }

    /**
     * Empties the list and shows a checking message, then one second later inspects the active
     * network. Only a connected WiFi network whose SSID, stripped of quotes, equals the paired
     * Bluetooth device name leads back to checkConnection. A different SSID, a non-WiFi network or
     * no network calls firstConnect(true). A WiFi network that is not connected, or a null
     * manager, info or SSID, does nothing.
     */
    void checkingConnection(){

        DialogUtils.dismissProgressDialog();

        mTutorialScrollView.setVisibility(View.GONE);

        mStatusTextView.setVisibility(View.VISIBLE);

        mStatusTextView.setVisibility(View.VISIBLE);
        mStatusTextView.setText("Checking Connection... \n\n Please make sure you are connected to Fly12 WiFi.");

        mVideoList.clear();
        mVideoListNewAdapter.notifyDataSetChanged();
        mListView.setVisibility(View.GONE);

        new Handler().postDelayed(() -> {

            // The fragment may be detached during the delay, making getActivity null, so the
            // activity stored in onCreate is used instead.
            Context context;
            if (getActivity() != null) {
                context = getActivity();
            } else {
                context = mVideoEditActivity;
            }

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;
            if (connectivityManager != null) {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            }
            if (networkInfo != null) {
                if (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
                    if (networkInfo.isConnected()) {

                        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        if (wifiManager != null) {
                            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                            if (wifiInfo != null) {
                                String curSSID = wifiInfo.getSSID();
                                if(curSSID != null){
                                    //remove first quote and last quote
                                    String curSSIDStripped = curSSID.replace("\"", "");

                                    //Compare if BLE BT name is the same as WiFi SSID
                                    if(curSSIDStripped.equals(sharedPrefUtility.getPairedBTDeviceName())){
                                        mVideoEditActivity.checkConnection();
                                    }else{
                                        firstConnect(true);
                                    }
                                }
                            }
                        }
                    }
                }else{
                    firstConnect(true);
                }
            }else{
                firstConnect(true);
            }
        }, 1000L);
    }

    /**
     * Hides the tutorial, shows the status text and the list, then reloads the file listing from
     * the camera.
     */
    void connected(){

        DialogUtils.dismissProgressDialog();

        if(mTutorialScrollView!=null)
            mTutorialScrollView.setVisibility(View.GONE);

        if(mStatusTextView!=null)
            mStatusTextView.setVisibility(View.VISIBLE);

        if(mListView!=null)
            mListView.setVisibility(View.VISIBLE);

        refreshViews();
    }

    /**
     * Clears both file collections, shows a progress dialog, and 500 ms later runs the camera
     * listing on a Timer thread. The task cancels its own timer first, so the thread ends after
     * this single run.
     */
    private void refreshViews() {

        if (fileList != null) {
            fileList.clear();
        }

        if (smallFileList != null) {
            smallFileList.clear();
        }

        DialogUtils.showProgressDialog(getActivity(), getString(R.string.getting_thumbnails), true);

        Timber.d("Root path = %s", CameraInfo.MEDIA_PATH);

        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                timer.cancel();
                // Runs on the Timer's thread, not the main thread, so every view change in this
                // task goes through uiHandler.
                ArrayList<FileInfo> fileInfos = CameraCtrl.getFileList(CameraInfo.MEDIA_PATH);

                if (fileInfos != null) {

                    String files ="";

                    for (int i = 0; i < fileInfos.size(); i++) {

                        FileInfo fileInfo = fileInfos.get(i);
                        // Only one level of folders is searched; each folder's videos are taken,
                        // and entries inside it that are not videos, including deeper folders, are
                        // skipped.
                        if (fileInfo.isFolder) {
                            Timber.d("Inner path = %s", fileInfo.path);

                            ArrayList<FileInfo> innerFileInfos = CameraCtrl.getFileList(fileInfo.path);

                            if (innerFileInfos != null) {
                                for (int j = 0; j < innerFileInfos.size(); j++) {
                                    fileInfo = innerFileInfos.get(j);
                                    if (fileInfo.type == FileInfo.TYPE_VIDEO) {

                                        // A lowercased name containing SEC_POSTFIX followed by a
                                        // dot marks a second-stream file, which is kept off the
                                        // visible list. When SEC_POSTFIX is null, every video
                                        // counts as a main file.
                                        if(CameraInfo.SEC_POSTFIX != null && fileInfo.name.toLowerCase().contains(CameraInfo.SEC_POSTFIX+".")){
                                            smallFileList.put(fileInfo.name.toLowerCase().replace(CameraInfo.SEC_POSTFIX+".", "."), fileInfo);
                                        }else{
                                            fileList.add(fileInfo);
                                        }
                                    }
                                }
                            }
                        } else if (fileInfo.type == FileInfo.TYPE_VIDEO) {

                            if(CameraInfo.SEC_POSTFIX != null && fileInfo.name.toLowerCase().contains(CameraInfo.SEC_POSTFIX+".")){

                                //put the second stream into a hash map
                                smallFileList.put(fileInfo.name.toLowerCase().replace(CameraInfo.SEC_POSTFIX+".", "."), fileInfo);
                            }else{
                                fileList.add(fileInfo);
                            }
                        }

                        // Logs the top-level entry's name even when a folder was expanded, because
                        // fileInfo was reassigned inside the loop.
                        files += "\n"+fileInfos.get(i).name;
                    }

                    Timber.d("Files list = %s", files);

                    // Sorting comes before populating, so row order, fileList indices and
                    // curPosition all follow newest-first order.
                    sortFileList(fileList);

                    populateVideoList();

                } else {

                    DialogUtils.dismissProgressDialog();

                    // The listing failed, so the status message and the hidden list are posted to
                    // the main thread.
                    uiHandler.post(()-> {
                        mStatusTextView.setVisibility(View.VISIBLE);
                        mStatusTextView.setText("No recordings found!");
                        mListView.setVisibility(View.GONE);
                    });

                    Timber.e("No files are found... ");
                }
            }
        }, 500);
    }

    /**
     * Newest date first. Equal dates are ordered by name, descending and case-insensitive, so "b"
     * comes before "a". Names equal ignoring case compare as 0.
     */
    private void sortFileList(List<FileInfo> fileList) {
        Collections.sort(fileList, (o1, o2) -> {

            if (o1.date > o2.date) {
                return -1;
            } else if (o1.date < o2.date) {
                return 1;
            } else {
                if (o1.name.compareToIgnoreCase(o2.name) > 0) {
                    return -1;
                } else {
                    return o1.name.compareToIgnoreCase(o2.name) < 0 ? 1 : 0;
                }
            }
        });
    }

    /**
     * Called from the Timer thread. It builds a VideoItem per video and posts every change to
     * mVideoList through uiHandler, so the list is changed only on the main thread. Posts run in
     * order, so the clear runs before the adds. It then starts the thumbnail chain at index 0 on
     * the calling thread.
     */
    private void populateVideoList() {

        // The clear is posted rather than done directly so it stays in order ahead of the posted
        // adds.
        uiHandler.post(() -> mVideoList.clear());

        if (fileList != null && fileList.size() > 0) {
            for (int j = 0; j < fileList.size(); j++) {
                FileInfo fileInfo = fileList.get(j);
                //Video files only
                if (fileInfo.type == FileInfo.TYPE_VIDEO) {

                    final VideoItem videoFileInfo = new VideoItem();
                    videoFileInfo.setName(fileInfo.name);
                    videoFileInfo.setStringResolution(fileInfo.resolution);
                    videoFileInfo.setDatetime(fileInfo.date);
                    videoFileInfo.setDuration(fileInfo.duration);
                    videoFileInfo.setUrl(fileInfo.path);
                    videoFileInfo.setSize(fileInfo.size);
                    videoFileInfo.setFileInfo(fileInfo);

                    if(fileInfo.isLocked){

                        videoFileInfo.setLock(1);
                    }else{
                        videoFileInfo.setLock(0);
                    }

                    // The date and the 12-hour time with AM/PM marker use the device locale.
                    final SimpleDateFormat sdfDate = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                    videoFileInfo.setCreateDate(sdfDate.format(videoFileInfo.getDatetime()));

                    final SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                    videoFileInfo.setCreateTime(sdfTime.format(videoFileInfo.getDatetime()));

                    uiHandler.post(() -> mVideoList.add(videoFileInfo));
                    // The adapter is notified after each add, and the progress dialog closes as
                    // soon as the first row's post runs.
                    uiHandler.post(() -> {
                        mVideoListNewAdapter.notifyDataSetChanged();
                        DialogUtils.dismissProgressDialog();

                    });
                }

            }

            // Reset so the thumbnail chain starts from the newest file.
            curPosition = 0;
            loadVideo(curPosition);
        } else {
            DialogUtils.dismissProgressDialog();
            Timber.e("No files are found... ");
        }
    }

    /**
     * A cached thumbnail loads its info and recurses straight to the next index. A missing one
     * starts downloadThumb and returns, and the chain resumes when the receiver gets a broadcast.
     * Past the end of fileList it dismisses the dialog. Example: with three files whose first two
     * thumbnails are cached, calls go 0, 1, 2; index 2 downloads, and the next broadcast moves
     * curPosition to 3, which dismisses the dialog.
     */
    private void loadVideo(int position) {

        if (position < fileList.size() ){
            FileInfo fileInfo = fileList.get(position);
            //Video files only
            if (fileInfo.type == FileInfo.TYPE_VIDEO) {

                final VideoItem videoFileInfo = new VideoItem();
                videoFileInfo.setName(fileInfo.name);
                videoFileInfo.setStringResolution(fileInfo.resolution);
                videoFileInfo.setDatetime(fileInfo.date);
                videoFileInfo.setDuration(fileInfo.duration);
                videoFileInfo.setUrl(fileInfo.path);
                videoFileInfo.setSize(fileInfo.size);
                videoFileInfo.setFileInfo(fileInfo);

                if(fileInfo.isLocked){

                    videoFileInfo.setLock(1);
                }else{
                    videoFileInfo.setLock(0);
                }

                final SimpleDateFormat sdfDate = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                videoFileInfo.setCreateDate(sdfDate.format(videoFileInfo.getDatetime()));

                final SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                videoFileInfo.setCreateTime(sdfTime.format(videoFileInfo.getDatetime()));

                if (fileInfo.getThumb().exists()) {

                    fileInfo.loadInfo();
                    videoFileInfo.setThumbPath(fileInfo.getThumb().getAbsolutePath());
                    // Recursion depth grows with each run of consecutive cached thumbnails.
                    loadVideo(++curPosition);

                } else {

                    fileManager.downloadThumb(fileInfo);
                }
            }
        }else{

            DialogUtils.dismissProgressDialog();
        }
    }

    /**
     * Linear search comparing paths without regard to case; returns -1 when no row matches.
     */
    private int getFileIndexInList(String srcPath) {

        for (int i = 0; i < mVideoList.size(); i++) {
            VideoItem vi = mVideoList.get(i);
            if (vi.getFileInfo().path.equalsIgnoreCase(srcPath)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Both actions refresh the rows and move to the next index, so a failed thumbnail download
     * does not stop the remaining thumbnails from loading.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if(action.equals("BROADCAST_FLASH_FILE_INFO")) {

                    mVideoListNewAdapter.notifyDataSetChanged();
                    loadVideo(++curPosition);

                } else if (action.equals("BROADCAST_FLASH_FILE_FAIL")) {
                    // Any exception while handling a failure is printed instead of escaping
                    // onReceive.
                    try {
                        String srcPath = intent.getStringExtra("srcPath");

                        getFileIndexInList(srcPath);
                        mVideoListNewAdapter.notifyDataSetChanged();

                        loadVideo(++curPosition);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    void onPlayClicked(int position, CycVideoViewThumb cycVideoViewThumb, RelativeLayout videoViewContainer){

        current = position;
        this.cycVideoViewThumb = cycVideoViewThumb;
        playedLayout = videoViewContainer;

        FileInfo fileInfo = mVideoList.get(position).getFileInfo();

        // The lowercased main name matches the key form that refreshViews stores.
        FileInfo subFileInfo = smallFileList.get(fileInfo.name.toLowerCase());


        String videoUrl;

        VideoItem videoItem = mVideoList.get(position);

        if(subFileInfo!=null){
            Timber.d("Playing small file...");

            videoUrl = "rtsp://"+ CameraInfo.CONNECT_IP+ CameraCtrl.getRealPath(subFileInfo.path);
        }else{

            videoUrl = "rtsp://"+ CameraInfo.CONNECT_IP+ CameraCtrl.getRealPath(fileInfo.path);
        }

        if (cycVideoViewThumb != null) {
            cycVideoViewThumb.playVideo(videoUrl, playedLayout);
        }
    }

    /**
     * Stops any playback, then passes the main file, the second-stream file (null when there is
     * none) and the row's item to the activity.
     */
    void onEditClicked(int position){

        if (cycVideoViewThumb != null) {
            cycVideoViewThumb.stopVideo();
        }

        FileInfo fileInfo = mVideoList.get(position).getFileInfo();
        FileInfo subFileInfo = smallFileList.get(fileInfo.name.toLowerCase());

        VideoItem videoItem = mVideoList.get(position);

        this.mVideoEditActivity.downloadVideoForEdit(fileInfo,subFileInfo, videoItem);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        this.currentScrollState = scrollState;
        this.isScrollCompleted();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        this.currentFirstVisibleItem = firstVisibleItem;
    }

    /**
     * When scrolling goes idle, playback continues only if the played row is the first visible row
     * or one row above or below it; otherwise the player stops and its container is emptied.
     * Example: played row 5 with first visible 3 gives 2, 3, 4, none of which is 5, so it stops;
     * first visible 4 gives 5 as the next row, so it keeps playing.
     */
    private void isScrollCompleted() {

        try {

            // This local current shadows the field; this.current is the played row.
            int oldPlaying, newPlaying, current;

            if (this.currentFirstVisibleItem != 0) {
                oldPlaying = this.currentFirstVisibleItem - 1;

            } else {
                oldPlaying = 0;
            }

            newPlaying = this.currentFirstVisibleItem + 1;

            current = this.currentFirstVisibleItem;


            if (currentScrollState == SCROLL_STATE_IDLE) {

                if (current != this.current && oldPlaying != this.current && newPlaying != this.current) {

                    if (cycVideoViewThumb != null) {
                        cycVideoViewThumb.stopVideo();
                    }

                    if (playedLayout != null) {
                        playedLayout.removeAllViews();
                        playedLayout = null;
                    }
                }
            }

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }
}
