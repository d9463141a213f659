/*
 * Downloads offline map regions one at a time, one per ride that has no stored region yet, while
 * showing progress over a map. downloadMaps reads stored region names, initMapView keeps the rides
 * missing one and loads the style, and launch walks them by position, drawing each ride's cached
 * route and later asking MapUtils to download a region named by its video id. MapUtils reports
 * back through the MapDownloadListener methods, and endProgress either advances and calls launch
 * again or finishes through the StravaViewListener.
 */
package com.callelia.cycliqplus2.blur;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.database.DataHelper;
import com.callelia.cycliqplus2.listeners.MapDownloadListener;
import com.callelia.cycliqplus2.models.AvatarItem;
import com.callelia.cycliqplus2.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.callelia.cycliqplus2.utils.MapUtils;
import com.callelia.cycliqplus2.utils.StringUtils;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.offline.OfflineRegion;

import java.util.ArrayList;

import timber.log.Timber;

public class StravaView extends RelativeLayout implements View.OnClickListener, MapDownloadListener {
    public MapView mMapView;
    /**
     * Start values used until a ride is parsed; continueDownloaded replaces each only when its
     * entry splits into exactly two parts, so a malformed entry keeps the value from the previous
     * ride.
     */
    public Point origin = Point.fromLngLat(121.0141550, 14.4673160);
    public Point mid = Point.fromLngLat(121.0141550, 14.4673160);
    public Point destination = Point.fromLngLat(121.0311540, 14.4590050);
    private Context mContext;
    private ProgressBar mMapProgress;
    private CheckBox mCheckBox;
    private TextView mTitleTextView;
    private MapUtils mapUtils;
    private SharedPrefUtility sharedPrefUtility;
    /**
     * Rides that still need a region, filled by initMapView; position indexes into it and is reset
     * to 0 by downloadMaps.
     */
    private ArrayList<AvatarItem> newAvatarItems;
    /**
     * Region names already stored, compared against each ride's video id as a string; endProgress
     * appends each id it finishes.
     */
    private ArrayList<String> downloadedOfflineRegions;
    private int position = 0;
    /**
     * Video id of the most recently started download; stays empty until the first delayed start
     * runs, and cancelCurrentDownload asks MapUtils to cancel only when it is non-empty.
     */
    private String currentDownload = "";
    private boolean cancelDownload = false;
    private StravaViewListener mStravaViewListener;
    private final Handler mHandler = new Handler();


    public StravaView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public StravaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.blur_strava, this, true);

        ImageView mCloseIcon = findViewById(R.id.blurView_close);
        mMapView = findViewById(R.id.blurView_mapView);
        mMapProgress = findViewById(R.id.blurView_mapProgress);
        mTitleTextView = findViewById(R.id.blurView_title);
        mCheckBox = findViewById(R.id.blurView_mapCheckbox);
        TextView mButton = findViewById(R.id.blurView_button);
        mapUtils = new MapUtils(mContext);
        sharedPrefUtility = new SharedPrefUtility(mContext);

        mCloseIcon.setOnClickListener(this);
        mButton.setOnClickListener(this);
        newAvatarItems = new ArrayList<>();
        downloadedOfflineRegions = new ArrayList<>();
    }

    /**
     * Needs to run before any tap or download callback, since the cancel and finish paths report
     * to the listener stored here; resetting position and cancelDownload lets a second run start
     * from the first ride even after an earlier cancel.
     */
    public void downloadMaps(StravaViewListener listener) {
        mStravaViewListener = listener;
        setVisibility(VISIBLE);
        position = 0;
        cancelDownload = false;
        mapUtils.getDownloadedRegions(offlineRegions -> {
            newAvatarItems.clear();
            downloadedOfflineRegions.clear();
            for (OfflineRegion offlineRegion : offlineRegions) {
                downloadedOfflineRegions.add(mapUtils.getRegionName(offlineRegion));
            }
            initMapView();
        });
    }

    public interface StravaViewListener {
        void onCancelCurrentDownload();

        void onFinishDownload(String message);
    }

    /**
     * Collects the rides whose video id is not yet a region name. When none remain, the overlay
     * finishes once the style loads.
     */
    private void initMapView() {
        try {
            ArrayList<AvatarItem> avatarItemArrayList = DataHelper.getInstance().getAllAvatarItems();
            for (int i = 0; i < avatarItemArrayList.size(); i++) {
                // Example: stored regions "12" and "15" with rides whose video ids are 12, 13 and
                // 15 leave only ride 13 in newAvatarItems.
                if (!downloadedOfflineRegions.contains(String.valueOf(avatarItemArrayList.get(i).getVideoId()))) {
                    newAvatarItems.add(avatarItemArrayList.get(i));
                }
            }

            Timber.e("%s", newAvatarItems.size());
            mMapView.getMapAsync(map -> map.setStyle(new Style.Builder().fromUrl("mapbox://styles/callelia/ciyky30ku00162spothz36kl3"), style -> {

                // Decided inside the style callback, so even a run with nothing to download waits
                // for the style before reporting finish with an empty message.
                if (newAvatarItems.size() > 0) {
                    map.getUiSettings().setAttributionEnabled(false);
                    map.getUiSettings().setLogoEnabled(false);
                    map.getUiSettings().setAllGesturesEnabled(false);
                    launch(map);
                } else {
                    mStravaViewListener.onFinishDownload("");
                    setVisibility(GONE);
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the previous ride's markers and polyline first. If the cache file is missing or
     * blank, the ride is skipped.
     */
    private void launch(final MapboxMap mapboxMap) {
        mapboxMap.clear();
        boolean scheduled = false;
        if (position < newAvatarItems.size()) {
            // The file path is the cache directory plus the ride's latlng path; a missing file
            // skips the ride without touching the title or progress bar.
            if (FileUtils.fileIsExists(FileUtils.VIDEO_CACHE_PATH + newAvatarItems.get(position).getLatlngPath())) {
                mTitleTextView.setText(mContext.getString(R.string.map_downloading) + " (" + (position + 1) + "/" + newAvatarItems.size() + ") ...");
                mMapProgress.setIndeterminate(true);
                mMapProgress.setVisibility(VISIBLE);

                String latlngText = FileUtils.readFile(FileUtils.VIDEO_CACHE_PATH + newAvatarItems.get(position).getLatlngPath());
                if (StringUtils.isNotBlank(latlngText)) {
                    if (continueDownloaded(latlngText, mapboxMap)) {
                        // Copied at scheduling time so the delayed task targets this ride even if
                        // position changes during the wait.
                        final int currentPosition = position;
                        final boolean lastItem = position == newAvatarItems.size() - 1;
                        scheduled = true;
                        // The download starts 3000 ms later. cancelDownload is read at that
                        // moment, so a cancel during the wait skips it. mHandler is bound to the
                        // looper of the thread that built this view.
                        mHandler.postDelayed(() -> {
                            if (!cancelDownload) {
                                currentDownload = String.valueOf(newAvatarItems.get(currentPosition).getVideoId());
                                try {
                                    mapUtils.downloadRegion(String.valueOf(newAvatarItems.get(currentPosition).getVideoId()), mapboxMap, StravaView.this, lastItem);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 3000);
                    }
                }
            }
            // With nothing scheduled the next ride is tried at once by recursion. Example: three
            // rides with no cache files make launch recurse from position 0 to 2 and then finish
            // with an empty message.
            if (!scheduled) {
                if (position < newAvatarItems.size() - 1) {
                    position++;
                    launch(mapboxMap);
                } else {
                    mStravaViewListener.onFinishDownload("");
                    setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Parses the cached route, frames the camera and draws markers and the route; returns false
     * only when the stripped text splits into no entries. Entries are lat,lng pairs joined by "||"
     * with spaces and square brackets removed, and a non-numeric value throws
     * NumberFormatException out of this method.
     */
    private boolean continueDownloaded(String latlngText, MapboxMap mapboxMap) {
        if (latlngText != null && !latlngText.isEmpty()) {
            // Example: "[1.5, 2.5]||[1.6,2.6]||[1.7,2.7]" becomes the three entries "1.5,2.5",
            // "1.6,2.6" and "1.7,2.7".
            String[] latlngEach = latlngText.replace(" ", "").replace("[", "").replace("]", "").split("\\|\\|");

            if (latlngEach.length > 0) {
                final String[] first = latlngEach[0].split(",");
                if (first.length == 2) {
                    // The first number is latitude and the second longitude, hence the swapped
                    // order in fromLngLat.
                    origin = Point.fromLngLat(Double.parseDouble(first[1]), Double.parseDouble(first[0]));
                }

                final String[] last = latlngEach[latlngEach.length - 1].split(",");
                if (last.length == 2) {
                    destination = Point.fromLngLat(Double.parseDouble(last[1]), Double.parseDouble(last[0]));
                }

                // The middle entry is at index length/2: index 1 for three entries, index 2 for
                // four.
                final String[] path = latlngEach[latlngEach.length / 2].split(",");
                if (path.length == 2) {
                    mid = Point.fromLngLat(Double.parseDouble(path[1]), Double.parseDouble(path[0]));
                }

                // Only origin and mid are included, so the camera centres halfway between the
                // start and the middle fix at a fixed zoom of 13.
                LatLngBounds latLngBounds = new LatLngBounds.Builder()
                        .include(new LatLng(origin.latitude(), origin.longitude()))
                        .include(new LatLng(mid.latitude(), mid.longitude()))
                        .build();

                CameraPosition position = new CameraPosition.Builder()
                        .target(latLngBounds.getCenter())
                        .zoom(13.0)
                        .build();

                // The ease lasts 5000 ms while the download is posted 3000 ms later, so the
                // download starts before the animation ends.
                mapboxMap.easeCamera(CameraUpdateFactory.newCameraPosition((position)), 5000);
                mapboxMap.addMarker(new MarkerOptions().position(new LatLng(origin.latitude(), origin.longitude())).title("Origin"));
                mapboxMap.addMarker(new MarkerOptions().position(new LatLng(destination.latitude(), destination.longitude())).title("Destination"));
                ArrayList<Point> points = new ArrayList<>();
                for (String aLatlngEach : latlngEach) {
                    final String[] xy = aLatlngEach.split(",");

                    if (xy.length == 2) {
                        points.add(Point.fromLngLat(Double.parseDouble(xy[1]), Double.parseDouble(xy[0])));
                    }
                }
                drawRoute(mapboxMap, points);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private void drawRoute(MapboxMap mapboxMap, ArrayList<Point> points) {
        LatLng[] latLngPoints = new LatLng[points.size()];
        for (int n = 0; n < points.size(); n++) {
            latLngPoints[n] = new LatLng(points.get(n).latitude(), points.get(n).longitude());
        }

        mapboxMap.addPolyline(new PolylineOptions()
                .add(latLngPoints)
                .color(Color.parseColor("#66CD00"))
                .width(3));
    }

    private void displayConfirmationDialog() {
        // Shown only when the checkbox is checked; OK saves the download-maps preference as false
        // and then cancels, and touches outside the dialog do not close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.SelectionDialog);
        builder.setTitle(mContext.getString(R.string.download_map_cancel_title));
        builder.setMessage(mContext.getString(R.string.download_map_cancel_msg));
        builder.setPositiveButton(mContext.getString(R.string.ok), (dialog1, which) -> {
            dialog1.dismiss();
            sharedPrefUtility.saveDownloadMaps(false);
            cancelCurrentDownload();
        });

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void cancelCurrentDownload() {
        // MapUtils is asked to cancel only once some download has started in this view.
        if (currentDownload != null && !currentDownload.isEmpty()) {
            mapUtils.cancelDownload();
        }

        cancelDownload = true;
        // Passing null drops every pending post on mHandler, including the delayed start, on top
        // of the flag check.
        mHandler.removeCallbacksAndMessages(null);
        mStravaViewListener.onCancelCurrentDownload();
        setVisibility(GONE);
    }

    @Override
    public void onClick(View view) {
        // The close icon and button both land here; with the checkbox checked the cancel also
        // turns off the saved preference after confirmation, otherwise it happens at once without
        // touching the preference.
        if (mCheckBox.isChecked()) {
            displayConfirmationDialog();
        } else {
            cancelCurrentDownload();
        }
    }

    @Override
    public void startProgress() {
        mMapProgress.setIndeterminate(true);
        mMapProgress.setVisibility(VISIBLE);
    }

    @Override
    public void endProgress(String title, final MapboxMap mapboxMap, boolean lastItem) {
        try {
            mMapProgress.setIndeterminate(false);
            mMapProgress.setVisibility(GONE);
            // currentDownload still holds the id set by the delayed start, so it joins the list of
            // stored regions.
            if (currentDownload != null && !currentDownload.isEmpty()) {
                Timber.e("Downloaded");
                downloadedOfflineRegions.add(currentDownload);
            }

            if (lastItem) {
                mStravaViewListener.onFinishDownload(title);
                setVisibility(GONE);
            } else {
                // Advancing here keeps rides strictly one at a time: the next route is drawn only
                // after this download ends.
                position++;
                launch(mapboxMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgress(int progress) {
        // Switches the bar to determinate so the value from MapUtils replaces the spinner shown by
        // launch and startProgress.
        mMapProgress.setIndeterminate(false);
        mMapProgress.setProgress(progress);
    }
}
