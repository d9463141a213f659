/*
 * Overlay that finds avatar items whose video id has no offline map region yet, draws each item's
 * stored route on a Mapbox map and asks MapUtils to download that region. downloadMaps reads the
 * existing regions, initMapView collects the new items and loads a style, then launch works
 * through them by position. For each item launch draws the route, waits three seconds and starts a
 * download; endProgress, called back through MapDownloadListener, advances position and calls
 * launch again. Finishing or cancelling informs the StravaViewListener and hides the view, while
 * the cancelDownload flag and the handler stop any pending start.
 */
package com.callelia.cycliqplus2.ui.blur;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.local.DataHelper;
import com.callelia.cycliqplus2.data.model.AvatarItem;
import com.callelia.cycliqplus2.data.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.databinding.BlurStravaBinding;
import com.callelia.cycliqplus2.ui.listeners.MapDownloadListener;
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
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.offline.OfflineRegion;

import java.util.ArrayList;

import timber.log.Timber;

public class StravaView extends RelativeLayout implements View.OnClickListener, MapDownloadListener {
    private Context mContext;
    /**
     * Index into newAvatarItems of the item being handled; downloadMaps resets it to 0, and
     * skipCurrent and endProgress advance it.
     */
    private int position = 0;
    /**
     * Video id given to the last started download. endProgress records it as downloaded, and
     * cancelCurrentDownload cancels through MapUtils only when it is non-empty. It is only
     * assigned, never cleared.
     */
    private String currentDownload = "";
    /**
     * Items still lacking a region, rebuilt on each downloadMaps run.
     */
    private ArrayList<AvatarItem> newAvatarItems;
    public BlurStravaBinding mBinding;
    private MapUtils mapUtils;
    private StravaViewListener mStravaViewListener;
    /**
     * Names of regions already on the device, compared with video ids as strings.
     */
    private ArrayList<String> downloadedOfflineRegions;
    private SharedPrefUtility sharedPrefUtility;
    /**
     * Set on cancel so that a delayed start already posted does nothing; downloadMaps resets it.
     */
    private boolean cancelDownload = false;
    /**
     * Holds the delayed download starts so that cancelCurrentDownload can drop them all.
     */
    private final Handler handler = new Handler();

    //default point
    public Point origin = Point.fromLngLat(121.014155, 14.467316);
    /**
     * Like origin, mid and destination keep their last parsed values from one item to the next.
     * continueDownloaded overwrites a point only when its entry splits into exactly two parts.
     */
    public Point mid = Point.fromLngLat(121.014155, 14.467316);
    public Point destination = Point.fromLngLat(121.031154, 14.459005);

    public StravaView(@NonNull Context context) {
        super(context);
        mContext = context;
        init();
    }

    public StravaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * Both buttons go to this view's onClick, so close and main button cancel in the same way.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mBinding = BlurStravaBinding.inflate(inflater, this, true);
        mapUtils = new MapUtils(mContext);
        sharedPrefUtility = new SharedPrefUtility(mContext);

        mBinding.blurViewClose.setOnClickListener(this);
        mBinding.blurViewButton.setOnClickListener(this);

        newAvatarItems = new ArrayList<>();
        downloadedOfflineRegions = new ArrayList<>();
    }

    /**
     * Entry point. It shows the overlay and resets position and the cancel flag before the
     * asynchronous region lookup, and it stores the listener that every later finish or cancel
     * callback uses.
     */
    public void downloadMaps(StravaViewListener listener) {
        mStravaViewListener = listener;
        this.setVisibility(VISIBLE);
        position = 0;
        cancelDownload = false;

        mapUtils.getDownloadedRegions(offlineRegions -> {
            // Both lists are cleared inside the callback, so a repeated downloadMaps does not
            // collect duplicates.
            newAvatarItems.clear();
            downloadedOfflineRegions.clear();

            for (OfflineRegion offlineRegion : offlineRegions) {
                downloadedOfflineRegions.add(mapUtils.getRegionName(offlineRegion));
            }

            // Any exception from initMapView is printed and not rethrown.
            try {
                initMapView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Keeps only items whose video id, as a string, is not among the region names. For example,
     * with regions "12" and "15" and items 12, 15 and 20, only item 20 is kept. Map setup and
     * launch wait until the style has loaded.
     */
    private void initMapView() {
        ArrayList<AvatarItem> avatarItems = DataHelper.getInstance().getAllAvatarItems();

        for (int i = 0; i < avatarItems.size(); i++) {
            if (!downloadedOfflineRegions.contains(String.valueOf(avatarItems.get(i).getVideoId()))) {
                newAvatarItems.add(avatarItems.get(i));
            }
        }
        Timber.d("%s", newAvatarItems.size());

        // If there are no new items, launch is never called and onFinishDownload is sent from
        // here.
        mBinding.blurViewMapView.getMapAsync(mapboxMap -> mapboxMap.setStyle(new Style.Builder().fromUrl("mapbox://styles/example/map-style-placeholder"), style -> {
            // The UI settings are changed only when there is at least one item to download.
            if (newAvatarItems.size() > 0) {
                mapboxMap.getUiSettings().setAttributionEnabled(false);
                mapboxMap.getUiSettings().setLogoEnabled(false);
                mapboxMap.getUiSettings().setAllGesturesEnabled(false);

                launch(mapboxMap);
            } else {
                mStravaViewListener.onFinishDownload("");
                this.setVisibility(GONE);
            }
        }));
    }

    /**
     * Handles the item at position. A missing route file or a blank or unparsable route skips this
     * item. Past the last item the overlay finishes and hides itself.
     */
    private void launch(MapboxMap mapboxMap) {
        // Clearing first removes the previous item's markers and polyline before the next route is
        // drawn.
        mapboxMap.clear();

        if (position < newAvatarItems.size()) {
            if (FileUtils.fileIsExists(FileUtils.VIDEO_CACHE_PATH + newAvatarItems.get(position).getLatlngPath())) {
                // With 4 new items at position 1, the title reads the map_downloading text
                // followed by " (2/4) ...".
                String msg = mContext.getString(R.string.map_downloading) + " (" + (position+1) + "/" + newAvatarItems.size() + ") ...";
                mBinding.blurViewTitle.setText(msg);
                mBinding.blurViewMapProgress.setIndeterminate(true);
                mBinding.blurViewMapProgress.setVisibility(View.VISIBLE);

                //continue with download
                String readLatLng = FileUtils.readFile(FileUtils.VIDEO_CACHE_PATH + newAvatarItems.get(position).getLatlngPath());

                // The download is scheduled only when the route file has non-blank text and
                // continueDownloaded drew it; otherwise skipCurrent moves on to the next item.
                if (StringUtils.isNotBlank(readLatLng) && continueDownloaded(readLatLng, mapboxMap)) {
                    // The lambda needs final copies. index keeps the item fixed for the delayed
                    // task, and isLast tells MapUtils, and later endProgress, whether this is the
                    // final item.
                    final boolean isLast = position == newAvatarItems.size()-1;
                    final int index = position;
                    // handler posts to the Looper of the thread that built this view.
                    handler.postDelayed(() -> {
                        // Checked after the 3000 ms delay, so a cancel that set the flag in the
                        // meantime blocks this start.
                        if (!cancelDownload) {
                            // Recorded before downloadRegion so that endProgress and cancel know
                            // which region is in progress.
                            currentDownload = String.valueOf(newAvatarItems.get(index).getVideoId());
                            try {
                                // This view is passed as the MapDownloadListener, so progress and
                                // completion come back through startProgress, onProgress and
                                // endProgress.
                                mapUtils.downloadRegion(String.valueOf(newAvatarItems.get(index).getVideoId()), mapboxMap, this, isLast);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 3000);
                } else {
                    skipCurrent(mapboxMap);
                }
            } else {
                skipCurrent(mapboxMap);
            }
        } else {
            mStravaViewListener.onFinishDownload("");
            this.setVisibility(GONE);
        }
    }

    /**
     * Each skip recurses into launch, so a run of skipped items nests calls instead of looping.
     */
    private void skipCurrent(MapboxMap mapboxMap) {
        position++;
        launch(mapboxMap);
    }

    //draws the stored route on the map and centers the camera on it
    private boolean continueDownloaded(String readLatLng, MapboxMap mapboxMap) {
        // Spaces and brackets are stripped, points are separated by "||", and each point is
        // "lat,lng". For example, "[14.46, 121.01]||[14.45, 121.03]" becomes
        // "14.46,121.01||14.45,121.03", which gives origin Point(121.01, 14.46).
        if (readLatLng != null && !readLatLng.isEmpty()) {
            readLatLng = readLatLng.replace(" ", "").replace("[", "").replace("]","");
            String[] latLngArr = readLatLng.split("\\|\\|");

            // A string made only of separators, such as "||", splits to an empty array, and the
            // method then returns false.
            if (latLngArr.length > 0) {
                String[] array = latLngArr[0].split(",");
                if (array.length == 2) {
                    origin = Point.fromLngLat(Double.parseDouble(array[1]), Double.parseDouble(array[0])); //stored as (lat, lng), Point takes (lng, lat)
                }

                array = latLngArr[latLngArr.length-1].split(",");
                if (array.length == 2) {
                    destination = Point.fromLngLat(Double.parseDouble(array[1]), Double.parseDouble(array[0]));
                }

                // Mid is the entry at index length/2. With 5 entries that is index 2, and with 4
                // entries it is also index 2.
                array = latLngArr[latLngArr.length/2].split(",");
                if (array.length == 2) {
                    mid = Point.fromLngLat(Double.parseDouble(array[1]), Double.parseDouble(array[0]));
                }
                // The bounds cover only origin and mid, so the camera centres between the start
                // and the middle of the route. For example, origin (14.46, 121.01) and mid (14.44,
                // 121.03) give a centre of about (14.45, 121.02).
                LatLngBounds bounds = new LatLngBounds.Builder()
                        .include(new LatLng(origin.latitude(), origin.longitude()))
                        .include(new LatLng(mid.latitude(), mid.longitude()))
                        .build();

                CameraPosition position = new CameraPosition.Builder()
                        .target(bounds.getCenter())
                        .zoom(13)
                        .build();

                // The camera eases over 5000 ms to the fixed zoom of 13.
                mapboxMap.easeCamera(CameraUpdateFactory.newCameraPosition(position), 5000);

                mapboxMap.addMarker(
                        new MarkerOptions()
                                .position(new LatLng(origin.latitude(), origin.longitude()))
                                .title("Origin")
                );

                mapboxMap.addMarker(
                        new MarkerOptions()
                                .position(new LatLng(destination.latitude(), destination.longitude()))
                                .title("Destination")
                );

                // Entries that don't split into exactly two parts are left out of the polyline
                // without stopping it.
                ArrayList<Point> arrayList = new ArrayList<>();
                for (String s : latLngArr) {
                    array = s.split(",");
                    if (array.length == 2) {
                        arrayList.add(Point.fromLngLat(Double.parseDouble(array[1]), Double.parseDouble(array[0])));
                    }
                }
                drawRoute(mapboxMap, arrayList);

                return true;
            }
        }

        return false;
    }

    /**
     * Converts each Point back to LatLng in (lat, lng) order and adds one green polyline 3 wide.
     * An empty list gives a polyline with no points.
     */
    private void drawRoute(MapboxMap mapboxMap, @NonNull ArrayList<Point> arrayList) {

        LatLng[] points = new LatLng[arrayList.size()];

        for (int i = 0; i < arrayList.size(); i++) {
            points[i] = new LatLng(arrayList.get(i).latitude(), arrayList.get(i).longitude());
        }

        mapboxMap.addPolyline(new PolylineOptions()
                .add(points)
                .color(Color.parseColor("#66CD00"))
                .width(3));
    }

    /**
     * Only OK is wired: it turns off the DOWNLOAD_MAPS preference and then cancels. Touching
     * outside the dialog doesn't dismiss it.
     */
    private void displayConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.SelectionDialog);
        builder.setTitle(mContext.getString(R.string.download_map_cancel_title));
        builder.setMessage(mContext.getString(R.string.download_map_cancel_msg));
        builder.setPositiveButton(mContext.getString(R.string.ok), (dialog, which) -> {
            dialog.dismiss();
            sharedPrefUtility.setBooleanValue(SharedPrefUtility.DOWNLOAD_MAPS, false);
            cancelCurrentDownload();
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Cancels the MapUtils download only when one was started. It then sets the flag and removes
     * all pending handler tasks so that no further item starts, tells the listener and hides the
     * view.
     */
    private void cancelCurrentDownload() {
        if (currentDownload != null && !currentDownload.isEmpty()) {
            mapUtils.cancelDownload();
        }
        cancelDownload = true;
        handler.removeCallbacksAndMessages(null);
        mStravaViewListener.onCancelCurrentDownload();
        this.setVisibility(GONE);
    }

    /**
     * Close and main button share this handler. With the checkbox ticked the user must confirm,
     * and confirming also clears the DOWNLOAD_MAPS preference; unticked, the run is cancelled at
     * once and the preference is left unchanged.
     */
    @Override
    public void onClick(View v) {
        if (mBinding.blurViewMapCheckbox.isChecked()) {
            displayConfirmationDialog();
        } else {
            cancelCurrentDownload();
        }
    }

    @Override
    public void startProgress() {
        mBinding.blurViewMapProgress.setIndeterminate(true);
        mBinding.blurViewMapProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void endProgress(String message, MapboxMap mapboxMap, boolean isLast) {
        // Exceptions, including any from the next launch, are printed and not rethrown.
        try {
            mBinding.blurViewMapProgress.setIndeterminate(false);
            mBinding.blurViewMapProgress.setVisibility(View.GONE);

            if (currentDownload != null && !currentDownload.isEmpty()) {
                Timber.i("Downloaded");
                downloadedOfflineRegions.add(currentDownload);
            }

            if (isLast) {
                mStravaViewListener.onFinishDownload(message);
                this.setVisibility(GONE);
            } else {
                position ++;
                launch(mapboxMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to determinate mode so the value is shown; the scale of progress comes from
     * MapUtils.
     */
    @Override
    public void onProgress(int progress) {
        mBinding.blurViewMapProgress.setIndeterminate(false);
        mBinding.blurViewMapProgress.setProgress(progress);
    }

    /**
     * Implemented by the host. onFinishDownload gets MapUtils' message after the last download, or
     * an empty string when nothing was downloaded; onCancelCurrentDownload follows a user cancel.
     */
    public interface StravaViewListener {
        void onFinishDownload(String message);
        void onCancelCurrentDownload();
    }

}
