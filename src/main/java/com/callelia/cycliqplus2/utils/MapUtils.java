/*
 * Lists, downloads and deletes offline map regions through the SDK's OfflineManager, tagging each
 * region with a name stored as JSON metadata that getRegionName reads back. downloadRegion takes
 * the visible bounds and zoom, creates a region, then watches its status and reports progress and
 * a final message to a MapDownloadListener. The region being downloaded sits in downloadingRegion
 * from creation until it finishes, fails or is cancelled, so cancelDownload can stop it only once
 * the region has been created. All results come back through callbacks rather than return values.
 */
package com.callelia.cycliqplus2.utils;

import android.content.Context;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.ui.listeners.MapDownloadListener;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionError;
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus;
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

/**
 * Offline map regions, one per ride, named after the ride's video id.
 */
public class MapUtils {

    /**
     * downloadRegion writes the name under this key and getRegionName reads it back, so a region
     * stored under any other key reads as "".
     */
    private static final String JSON_FIELD_REGION_NAME = "FIELD_REGION_NAME";

    private final Context mContext;
    private final OfflineManager offlineManager;
    /**
     * Set in onCreate and cleared by finish or cancelDownload; null while no created region is
     * downloading.
     */
    private OfflineRegion downloadingRegion;

    public interface DownloadedRegionsListener {
        void onDownloadedRegions(List<OfflineRegion> regions);
    }

    public MapUtils(Context context) {
        mContext = context;
        offlineManager = OfflineManager.getInstance(context);
    }

    /**
     * Hands over the stored regions; an empty list when they can't be read.
     */
    public void getDownloadedRegions(DownloadedRegionsListener listener) {
        offlineManager.listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
            @Override
            public void onList(OfflineRegion[] offlineRegions) {
                // A null array counts as no regions, so the listener always gets a non-null list
                // it can modify.
                listener.onDownloadedRegions(offlineRegions == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(offlineRegions)));
            }

            @Override
            public void onError(String error) {
                Timber.e("listOfflineRegions: %s", error);
                // The error is only logged, so callers cannot tell a failed listing from an empty
                // store.
                listener.onDownloadedRegions(new ArrayList<>());
            }
        });
    }

    /**
     * The name given in downloadRegion, or "" when the region has none.
     */
    public String getRegionName(OfflineRegion region) {
        try {
            // Any failure, such as bytes that are not JSON or a missing key, is caught and gives
            // "".
            return new JSONObject(new String(region.getMetadata(), StandardCharsets.UTF_8)).getString(JSON_FIELD_REGION_NAME);
        } catch (Exception e) {
            Timber.e(e);
            return "";
        }
    }

    /**
     * Downloads the part of the map now shown, at the current zoom, as a region named regionName.
     * isLast is handed back unchanged in endProgress.
     */
    public void downloadRegion(String regionName, MapboxMap map, MapDownloadListener listener, boolean isLast) {
        listener.startProgress();
        // Bounds and zoom are read once here, so camera moves after this call do not change the
        // region.
        LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
        double zoom = map.getCameraPosition().zoom;
        // Covers the current zoom up to one level more, e.g. zoom 14.3 gives 14.3 to 15.3, at the
        // screen density so tiles fit the display.
        OfflineTilePyramidRegionDefinition definition = new OfflineTilePyramidRegionDefinition(
                map.getStyle().getUri(), bounds, zoom, zoom + 1, mContext.getResources().getDisplayMetrics().density);
        byte[] metadata;
        try {
            // JSONObject.put throws a checked JSONException; on this path the listener still gets
            // endProgress to close the startProgress above.
            metadata = new JSONObject().put(JSON_FIELD_REGION_NAME, regionName).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            listener.endProgress(mContext.getString(R.string.map_download_failed), map, isLast);
            return;
        }
        offlineManager.createOfflineRegion(definition, metadata, new OfflineManager.CreateOfflineRegionCallback() {
            @Override
            public void onCreate(OfflineRegion offlineRegion) {
                // Kept before the download starts so cancelDownload can reach it.
                downloadingRegion = offlineRegion;
                offlineRegion.setObserver(new OfflineRegion.OfflineRegionObserver() {
                    @Override
                    public void onStatusChanged(OfflineRegionStatus status) {
                        // Completion is checked first so a finished download reports the done
                        // message instead of one more progress tick.
                        if (status.isComplete()) {
                            finish(offlineRegion, mContext.getString(R.string.map_download_done));
                        } else if (status.getRequiredResourceCount() > 0) {
                            // Computed in long arithmetic before the cast, e.g. 37 of 120
                            // resources gives 3700 / 120 = 30; the zero check avoids dividing by
                            // zero before the total is known.
                            listener.onProgress((int) (100 * status.getCompletedResourceCount() / status.getRequiredResourceCount()));
                        }
                    }

                    @Override
                    public void onError(OfflineRegionError error) {
                        Timber.e("onError: %s", error.getMessage());
                        finish(offlineRegion, mContext.getString(R.string.map_download_failed));
                    }

                    @Override
                    public void mapboxTileCountLimitExceeded(long limit) {
                        Timber.e("mapboxTileCountLimitExceeded: %s", limit);
                        finish(offlineRegion, mContext.getString(R.string.map_download_failed));
                    }

                    // Shared end for done, error and tile limit: detaches the observer so no later
                    // status reaches the listener, stops the download, clears the field and
                    // reports with isLast unchanged; the region itself is kept.
                    private void finish(OfflineRegion region, String message) {
                        region.setObserver(null);
                        region.setDownloadState(OfflineRegion.STATE_INACTIVE);
                        downloadingRegion = null;
                        listener.endProgress(message, map, isLast);
                    }
                });
                // The observer is set before activating so the first status changes reach it.
                offlineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE);
            }

            @Override
            public void onError(String error) {
                Timber.e("createOfflineRegion: %s", error);
                listener.endProgress(mContext.getString(R.string.map_download_failed), map, isLast);
            }
        });
    }

    /**
     * Stops the region being downloaded and deletes what it has so far.
     */
    public void cancelDownload() {
        // Nothing to stop when no region has been created or the last one already finished.
        if (downloadingRegion == null) {
            return;
        }
        // The observer goes first so stopping and deleting never call finish, and the listener
        // gets no endProgress for a cancelled download.
        downloadingRegion.setObserver(null);
        downloadingRegion.setDownloadState(OfflineRegion.STATE_INACTIVE);
        downloadingRegion.delete(new LoggingDeleteCallback());
        downloadingRegion = null;
    }

    /**
     * Lists first and deletes each region when the list arrives; a failed listing yields an empty
     * list, so nothing is deleted.
     */
    public void deleteAllMaps() {
        getDownloadedRegions(regions -> {
            for (OfflineRegion region : regions) {
                region.delete(new LoggingDeleteCallback());
            }
        });
    }

    /**
     * Deletion results are only logged; callers get no notice of success or failure.
     */
    private static class LoggingDeleteCallback implements OfflineRegion.OfflineRegionDeleteCallback {
        @Override
        public void onDelete() {
            Timber.i("Offline region deleted");
        }

        @Override
        public void onError(String error) {
            Timber.e("Offline region not deleted: %s", error);
        }
    }
}
