/*
 * Shows the recordings stored on a camera reached over Wi-Fi and switches the screen between
 * connecting, status and list states. The host activity drives the connection steps:
 * checkingConnection compares the active Wi-Fi SSID with the paired device name kept in
 * preferences, and connected starts a listing through CameraCtrl on a Timer thread. The listing
 * splits files into full recordings, sorted newest first into fileList, and files whose name
 * carries SEC_POSTFIX, kept in smallFileList. Those results are copied on the UI thread and turned
 * into VideoItem rows in mVideoList, which the adapter shares. Thumbnails are then fetched one at
 * a time: loadVideo walks fileList from curPosition, and each thumbnail broadcast moves it on.
 * Play and edit taps from the adapter prefer the SEC_POSTFIX file that matches the row name.
 */
package com.callelia.cycliqplus2.video;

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
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.file.FileInfo;
import com.callelia.cycliqplus2.file.FileManager;
import com.callelia.cycliqplus2.fly12wifi.CameraCtrl;
import com.callelia.cycliqplus2.fly12wifi.CameraInfo;
import com.callelia.cycliqplus2.models.VideoItem;
import com.callelia.cycliqplus2.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.widget.CycVideoViewThumb;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class VideoListFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener {
    final String TAG = VideoListFragment.class.getSimpleName();
    private VideoEditActivity mVideoEditActivity;
    public ScrollView mTutorialScrollView;
    private TextView mConnectTextView;
    TextView mStatusTextView;
    private ProgressBar mProgressBar;
    private SharedPrefUtility sharedPrefUtility;
    ListView mListView;
    private VideoListNewAdapter mVideoListNewAdapter;
    Handler uiHandler;

    /**
     * Same list instance is handed to the adapter, so changes made here show once
     * notifyDataSetChanged runs.
     */
    private List<VideoItem> mVideoList = new ArrayList<>();
    /**
     * Full recordings only, newest first; curPosition and loadVideo index into this list, not into
     * mVideoList.
     */
    List<FileInfo> fileList;
    /**
     * Keyed by the lowercased name with SEC_POSTFIX removed before the dot, so a file named a plus
     * SEC_POSTFIX plus ".mp4" is stored under "a.mp4" and can be found from the full file's
     * lowercased name.
     */
    HashMap<String, FileInfo> smallFileList;
    private FileManager fileManager;
    /**
     * Row index last passed to onPlayClicked; isScrollCompleted compares it with the first visible
     * row.
     */
    private int current = 0;

    private int currentFirstVisibleItem;
    private int currentScrollState;
    private RelativeLayout playedLayout;
    private CycVideoViewThumb cycVideoViewThumb;
    /**
     * Index in fileList of the next thumbnail to check or download.
     */
    private int curPosition;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a VideoEditActivity, or this cast throws ClassCastException.
        mVideoEditActivity = (VideoEditActivity) getActivity();
        sharedPrefUtility = new SharedPrefUtility(getActivity());
    }

    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_video_list, container, false);

        mTutorialScrollView = (ScrollView) view.findViewById(R.id.wifi_tutorial_scrollView);
        mProgressBar = (ProgressBar) view.findViewById(R.id.wifi_progress_connecting);
        mConnectTextView = (TextView) view.findViewById(R.id.wifi_connection_button);
        mConnectTextView.setOnClickListener(this);
        mStatusTextView = (TextView) view.findViewById(R.id.wifi_connection_status);
        mListView = (ListView) view.findViewById(R.id.wifi_listView);
        mListView.setOnScrollListener(this);
        mVideoListNewAdapter = new VideoListNewAdapter(getActivity(), this, mVideoList);
        mListView.setAdapter(mVideoListNewAdapter);
        uiHandler = new Handler();

        fileManager = FileManager.getInstance();

        fileList = new ArrayList<>();
        smallFileList = new HashMap<>();

        // The receiver continues the thumbnail chain started in loadVideo; it is unregistered in
        // onDestroyView, so each registration is tied to one view lifetime.
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_FLASH_FILE_INFO");
        filter.addAction("BROADCAST_FLASH_FILE_FAIL");

        getActivity().registerReceiver(mBroadcastReceiver, filter);
        // All views are bound before this point, so the connection callbacks into this fragment
        // can use them.
        mVideoEditActivity.checkConnection();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wifi_connection_button: {
                mVideoEditActivity.goToPhoneSettings();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Shows the spinner and hides every other state, then after 1 s (quick) or 10 s swaps the
     * spinner for the connect button. Each call schedules its own delayed swap, and none is
     * cancelled.
     */
    public void firstConnect(boolean isQuick) {
        if(mProgressBar!=null) mProgressBar.setVisibility(View.VISIBLE);
        if(mConnectTextView!=null)mConnectTextView.setVisibility(View.GONE);
        if(mStatusTextView!=null)mStatusTextView.setVisibility(View.GONE);
        if(mListView!=null)mListView.setVisibility(View.GONE);
        int timer = isQuick ? 1000 : 10000;
        new Handler().postDelayed(() -> {
            if (mProgressBar != null) mProgressBar.setVisibility(View.GONE);
            if (mConnectTextView != null) mConnectTextView.setVisibility(View.VISIBLE);
        }, timer);
    }

    /**
     * Clears the rows and shows a status message, then after 1 s checks the active network. A
     * matching SSID leads back to the activity's checkConnection, while a different SSID, a
     * non-Wi-Fi network or no network leads to firstConnect(true). When Wi-Fi is active but not
     * connected, or a manager, connection info or SSID is null, nothing further happens.
     */
    public void checkingConnection() {
        DialogUtils.dismissProgressDialog();
        mTutorialScrollView.setVisibility(View.GONE);
        mStatusTextView.setVisibility(View.VISIBLE);
        mStatusTextView.setVisibility(View.VISIBLE);
        mStatusTextView.setText("Checking Connection... \n\n Please make sure you are connected to Fly12 WiFi.");
        mVideoList.clear();
        mVideoListNewAdapter.notifyDataSetChanged();
        mListView.setVisibility(View.GONE);
        new Handler().postDelayed(() -> {
            // getActivity returns null once the fragment is detached, so the activity stored in
            // onCreate is used then.
            FragmentActivity activity = getActivity() != null ? getActivity() : mVideoEditActivity;
            ConnectivityManager connManager = (ConnectivityManager)
                    activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager != null ? connManager.getActiveNetworkInfo() : null;
            if (mWifi != null) {
                if (ConnectivityManager.TYPE_WIFI == mWifi.getType()) {
                    if (mWifi.isConnected()) {
                        WifiManager wifiManager =
                                (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        if (wifiManager != null) {
                            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                            if (wifiInfo != null) {
                                String networkSSID = wifiInfo.getSSID();
                                if (networkSSID != null) {
                                    String paired_deviceName = sharedPrefUtility.getPairedBTDeviceName();
                                    // getSSID wraps a UTF-8 SSID in double quotes, so they are
                                    // stripped before comparing; "\"ABC\"" becomes "ABC".
                                    networkSSID = networkSSID.replace("\"", "");
                                    if (networkSSID.equals(paired_deviceName)) {
                                        mVideoEditActivity.checkConnection();
                                    } else {
                                        firstConnect(true);
                                    }
                                }

                            }
                        }

                    }
                } else firstConnect(true);
            } else firstConnect(true);
        }, 1000);
    }

    /**
     * Moves to the list state and starts a fresh listing from the camera.
     */
    public void connected() {
        DialogUtils.dismissProgressDialog();
        if(mTutorialScrollView!=null) mTutorialScrollView.setVisibility(View.GONE);
        if(mStatusTextView!=null) mStatusTextView.setVisibility(View.VISIBLE);
        if(mListView!=null) mListView.setVisibility(View.VISIBLE);
        refreshViews();
    }

    private void refreshViews() {
        fileList.clear();
        smallFileList.clear();
        // The dialog stays up until the listing fails, populateVideoList finds no files, or
        // loadVideo passes the end of fileList.
        DialogUtils.showProgressDialog(getActivity(), getString(R.string.getting_thumbnails), true);
        Log.e("Files", "Root path = " + CameraInfo.MEDIA_PATH);
        // The camera is listed on a Timer thread after 500 ms. Only one level of folders under
        // MEDIA_PATH is scanned, and fileList and smallFileList are filled on the UI thread from the results.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside run ends the Timer thread after this single run.
                timer.cancel();
                List<FileInfo> newFileList = new ArrayList<>();
                HashMap<String, FileInfo> newSmallFileList = new HashMap<>();
                // Runs on the Timer thread; a null result goes to the failure branch, while an
                // empty list still reaches populateVideoList, which then just dismisses the
                // dialog.
                ArrayList<FileInfo> files = CameraCtrl.getFileList(CameraInfo.MEDIA_PATH);
                if (files != null) {
                    String log = "";
                    for (int i = 0; i < files.size(); i++) {
                        FileInfo info = files.get(i);
                        if (info.isFolder == true) {
                            Log.e(TAG, "Inner path = " + info.path);
                            ArrayList<FileInfo> recordFiles = CameraCtrl.getFileList(info.path);
                            if (recordFiles != null) {
                                for (int j = 0; j < recordFiles.size(); j++) {
                                    FileInfo recordInfo = recordFiles.get(j);
                                    // Only entries of type 0 are kept; other types are skipped
                                    // both here and at the top level.
                                    if (recordInfo.type ==0) {
                                        // A name containing SEC_POSTFIX followed by a dot goes to
                                        // the secondary map; if two names give the same key, the
                                        // later one replaces the earlier.
                                        if (CameraInfo.SEC_POSTFIX != null && recordInfo.name.toLowerCase().contains(CameraInfo.SEC_POSTFIX + ".")) {
                                            newSmallFileList.put(recordInfo.name.toLowerCase().replace(CameraInfo.SEC_POSTFIX + ".", "."), recordInfo);
                                        } else {
                                            newFileList.add(recordInfo);
                                        }
                                    }
                                }
                            }
                        } else {
                            if (info.type == 0) {
                                if (CameraInfo.SEC_POSTFIX != null && info.name.toLowerCase().contains(CameraInfo.SEC_POSTFIX + ".")) {
                                    newSmallFileList.put(info.name.toLowerCase().replace(CameraInfo.SEC_POSTFIX + ".", "."), info);
                                } else {
                                    newFileList.add(info);
                                }
                            }
                        }
                        // The log line includes every top-level entry, folders included.
                        log = log + "\n" + files.get(i).name;
                    }
                    Log.e("Files", "Files list = " + log);
                    // Sorted on the Timer thread before posting, so the UI never sees the unsorted
                    // order.
                    sortFileList(newFileList);
                    // The shared collections are replaced only on the UI thread, where the adapter
                    // and the click handlers read them.
                    uiHandler.post(() -> {
                        fileList.clear();
                        fileList.addAll(newFileList);
                        smallFileList.clear();
                        smallFileList.putAll(newSmallFileList);
                        populateVideoList();
                    });
                } else {
                    DialogUtils.dismissProgressDialog();
                    uiHandler.post(() -> {
                        mStatusTextView.setVisibility(View.VISIBLE);
                        mStatusTextView.setText("No recordings found!");
                        mListView.setVisibility(View.GONE);
                    });
                    Log.e("Files", "No files are found... ");
                }
            }
        }, 500);
    }

    /**
     * Orders by date descending, then by name descending ignoring case. Dates 5 and 9 give the 9
     * entry first; with equal dates, "b.mp4" comes before "A.mp4".
     */
    final void sortFileList(List<FileInfo> fileList) {
        Collections.sort(fileList, (rs1, rs2) -> {
            if (rs1.date > rs2.date) {
                return -1;
            } else if (rs1.date < rs2.date) {
                return 1;
            }
            // Same datetime
            if (rs1.name.compareToIgnoreCase(rs2.name) > 0) {
                return -1;
            } else if (rs1.name.compareToIgnoreCase(rs2.name) < 0) {
                return 1;
            }
            return 0;
        });
    }

    /**
     * Posted to the UI thread from refreshViews. The add to mVideoList and the refresh are
     * posted to uiHandler in pairs. When rows are built, thumbnail loading starts at
     * index 0.
     */
    public void populateVideoList() {
        mVideoList.clear();
        mVideoListNewAdapter.notifyDataSetChanged();

        if (fileList != null && fileList.size() > 0) {
            for (int i = 0; i < fileList.size(); i++) {
                FileInfo info = fileList.get(i);

                if (info.type == 0) {
                    VideoItem mVideoItem = new VideoItem();
                    mVideoItem.setName(info.name);
                    mVideoItem.setStringResolution(info.resolution);
                    mVideoItem.setDatetime(info.date);
                    mVideoItem.setDuration(info.duration);
                    mVideoItem.setUrl(info.path);
                    mVideoItem.setSize(info.size);
                    mVideoItem.setFileInfo(info);
                    if (info.isLocked) {
                        mVideoItem.setLock(1);
                    } else {
                        mVideoItem.setLock(0);
                    }

                    // SimpleDateFormat.format takes a Long as epoch milliseconds, so the stored
                    // date is read as milliseconds.
                    SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                    String dateString = formatter.format(Long.valueOf(mVideoItem.getDatetime()));
                    mVideoItem.setCreateDate(dateString);

                    SimpleDateFormat formatterTime = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                    String timeString = formatterTime.format(Long.valueOf(mVideoItem.getDatetime()));
                    mVideoItem.setCreateTime(timeString);

                    // Since this method already runs on the UI thread, these posts run after it
                    // returns, so mVideoList is still empty when loadVideo(0) is called below.
                    uiHandler.post(() -> mVideoList.add(mVideoItem));
                    uiHandler.post(() -> {
                        mVideoListNewAdapter.notifyDataSetChanged();
                        DialogUtils.dismissProgressDialog();
                    });
                }
            }
            // Restarts the thumbnail chain at the newest recording for each new listing.
            curPosition = 0;
            loadVideo(curPosition);
        } else {
            DialogUtils.dismissProgressDialog();
            Log.e("Files", "No files are found... ");
        }
    }

    /**
     * If the thumbnail file already exists, it recurses straight to the next index; otherwise it
     * starts a download and stops, and the chain continues only when one of the two registered
     * broadcasts arrives. Once past the end of fileList it dismisses the progress dialog.
     * Recursion depth grows with the number of consecutive thumbnails already on disk.
     */
    public void loadVideo(int position) {
        if (position < fileList.size()) {
            FileInfo info = fileList.get(position);
            if (info.type == 0) {
                VideoItem mVideoItem = new VideoItem();
                mVideoItem.setName(info.name);
                mVideoItem.setStringResolution(info.resolution);
                mVideoItem.setDatetime(info.date);
                mVideoItem.setDuration(info.duration);
                mVideoItem.setUrl(info.path);
                mVideoItem.setSize(info.size);
                mVideoItem.setFileInfo(info);
                if (info.isLocked) {
                    mVideoItem.setLock(1);
                } else {
                    mVideoItem.setLock(0);
                }

                SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                String dateString = formatter.format(Long.valueOf(mVideoItem.getDatetime()));
                mVideoItem.setCreateDate(dateString);

                SimpleDateFormat formatterTime = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                String timeString = formatterTime.format(Long.valueOf(mVideoItem.getDatetime()));
                mVideoItem.setCreateTime(timeString);

                if (info.getThumb().exists()) {
                    info.loadInfo();
                    mVideoItem.setThumbPath(info.getThumb().getAbsolutePath());
                    curPosition++;
                    loadVideo(curPosition);
                } else {
                    fileManager.downloadThumb(info);
                }
            }
        } else {
            DialogUtils.dismissProgressDialog();
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action != null) {
                if (action.equals("BROADCAST_FLASH_FILE_INFO")) {
                    mVideoListNewAdapter.notifyDataSetChanged();
                    // The adapter is refreshed first so the row rebinds and picks up the thumbnail
                    // that now exists on disk.
                    curPosition++;
                    loadVideo(curPosition);
                } else if (action.equals("BROADCAST_FLASH_FILE_FAIL")) {
                    try {
                        String srcPath = intent.getStringExtra("srcPath");
                        // getFileIndexInList returns -1 when srcPath matches no row; then no row
                        // is removed and loading still moves on to the next thumbnail.
                        int index = getFileIndexInList(srcPath);
                        // Only the row is removed; fileList keeps the entry, so curPosition still
                        // lines up with fileList.
                        if (index >= 0) mVideoList.remove(index);
                        mVideoListNewAdapter.notifyDataSetChanged();
                        curPosition++;
                        loadVideo(curPosition);
                    } catch (Exception e) {

                    }
                }
            }
        }
    };

    /**
     * Returns the first row whose file path equals srcPath ignoring case, or -1.
     */
    private int getFileIndexInList(String srcPath) {
        int index = -1;

        for (int i = 0; i < mVideoList.size(); i++) {
            VideoItem item = mVideoList.get(i);
            if (item.getFileInfo().path.equalsIgnoreCase(srcPath)) {
                return i;
            }
        }
        return index;
    }

    /**
     * Builds an RTSP URL from CONNECT_IP and the real path of the SEC_POSTFIX file if one matches
     * the row, else of the full file. The row and player are kept so isScrollCompleted can remove
     * the player later.
     */
    public void onPlayClicked(int position, CycVideoViewThumb mVideoViewThumb, RelativeLayout mVideoViewContainer) {
        current = position;
        cycVideoViewThumb = mVideoViewThumb;
        playedLayout = mVideoViewContainer;

        FileInfo info = mVideoList.get(position).getFileInfo();

        // The lowercased full name matches the keys built in refreshViews.
        FileInfo secInfo = smallFileList.get(info.name.toLowerCase());

        VideoItem mVideoItem = mVideoList.get(position);

        String playUrl;
        if (secInfo != null) {
            Log.e(TAG, "Playing small file...");
            String secUrl = secInfo.path;
            playUrl = "rtsp://" + CameraInfo.CONNECT_IP + CameraCtrl.getRealPath(secUrl);
        } else {
            playUrl = "rtsp://" + CameraInfo.CONNECT_IP + CameraCtrl.getRealPath(info.path);
        }

        if (cycVideoViewThumb != null)
            cycVideoViewThumb.playVideo(playUrl, playedLayout);
    }

    /**
     * Stops any playing preview before handing the full file, its possibly null SEC_POSTFIX match
     * and the row to the activity.
     */
    public void onEditClicked(int position) {
        if (cycVideoViewThumb != null)
            cycVideoViewThumb.stopVideo();
        FileInfo info = mVideoList.get(position).getFileInfo();
        FileInfo secInfo = smallFileList.get(info.name.toLowerCase());
        VideoItem mVideoItem = mVideoList.get(position);
        mVideoEditActivity.downloadVideoForEdit(info, secInfo, mVideoItem);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        currentScrollState = scrollState;
        this.isScrollCompleted();
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        currentFirstVisibleItem = firstVisibleItem;
    }

    /**
     * When scrolling stops and the played row is more than one row away from the first visible
     * row, the player container is emptied. With current 5 and first visible 3, minus is 2 and
     * plus is 4, so it is removed; with first visible 4, plus is 5 and it stays.
     */
    private void isScrollCompleted() {
        try {
            int minus = currentFirstVisibleItem;
            if (currentFirstVisibleItem != 0)
                minus = currentFirstVisibleItem - 1;

            int plus = currentFirstVisibleItem + 1;
            if (currentScrollState == SCROLL_STATE_IDLE
                    && currentFirstVisibleItem != current && minus != current && plus != current) {
                if (playedLayout != null) {
                    playedLayout.removeAllViews();
                    playedLayout = null;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
