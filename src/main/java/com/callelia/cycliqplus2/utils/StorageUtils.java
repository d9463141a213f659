/*
 * Maps storage volumes to filesystem roots for the rest of the app. getRemovableStorageDir and
 * getFullPathFromTreeUri both use getVolumeDirectory to find a volume's root;
 * getFullPathFromTreeUri first turns the volume id at the front of a tree id into a path through
 * getVolumePath. On Android 11 and later the platform supplies the root; before that it is derived
 * from this app's own files directory on that volume. The class keeps no state.
 */
package com.callelia.cycliqplus2.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;

import java.io.File;

import timber.log.Timber;

public class StorageUtils {

    private static final String PRIMARY_VOLUME_NAME = "primary";

    /**
     * The root of the removable (microSD) volume, or null when none is mounted.
     */
    public static File getRemovableStorageDir(Context context) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        // Only the first removable, mounted volume in the manager's order is tried; if its root
        // can't be found, null comes back even when another card is mounted.
        for (StorageVolume volume : storageManager.getStorageVolumes()) {
            if (volume.isRemovable() && Environment.MEDIA_MOUNTED.equals(volume.getState())) {
                return getVolumeDirectory(context, volume);
            }
        }
        return null;
    }

    /**
     * Filesystem path of the tree a tree-based document URI belongs to, e.g. a tree
     * "1234-ABCD:DCIM" on the card mounted at /storage/1234-ABCD gives "/storage/1234-ABCD/DCIM".
     * Null when the volume is not found.
     */
    public static String getFullPathFromTreeUri(Context context, Uri treeUri) {
        if (treeUri == null) {
            return null;
        }
        String treeId;
        try {
            treeId = DocumentsContract.getTreeDocumentId(treeUri);
        } catch (IllegalArgumentException e) {
            Timber.e(e);
            return null;
        }
        // The limit of 2 keeps later colons in the path, so "1234-ABCD:DCIM/a:b" gives "1234-ABCD"
        // and "DCIM/a:b". An id without a colon gives the volume root.
        String[] split = treeId.split(":", 2);
        String volumePath = getVolumePath(context, split[0]);
        if (volumePath == null) {
            return null;
        }
        String documentPath = split.length > 1 ? split[1] : "";
        String fullPath = documentPath.isEmpty() ? volumePath : volumePath + File.separator + documentPath;
        // Trailing separators are cut, so "primary:DCIM/" ends in ".../DCIM" and not ".../DCIM/".
        while (fullPath.endsWith(File.separator)) {
            fullPath = fullPath.substring(0, fullPath.length() - 1);
        }
        return fullPath;
    }

    private static String getVolumePath(Context context, String volumeId) {
        // The internal volume is named "primary" rather than by UUID. Other ids must match a
        // volume's UUID, or the result is null.
        if (PRIMARY_VOLUME_NAME.equals(volumeId)) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        for (StorageVolume volume : storageManager.getStorageVolumes()) {
            if (volumeId.equals(volume.getUuid())) {
                File directory = getVolumeDirectory(context, volume);
                return directory != null ? directory.getAbsolutePath() : null;
            }
        }
        return null;
    }

    private static File getVolumeDirectory(Context context, StorageVolume volume) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return volume.getDirectory();
        }
        // Before Android 11 the volume root is found from this app's own directory on it:
        // /storage/1234-ABCD/Android/data/<package>/files is cut back to /storage/1234-ABCD.
        for (File dir : context.getExternalFilesDirs(null)) {
            // Entries for volumes that are not available are null, so they are skipped.
            if (dir != null && volume.equals(((StorageManager) context.getSystemService(Context.STORAGE_SERVICE)).getStorageVolume(dir))) {
                String path = dir.getAbsolutePath();
                int index = path.indexOf("/Android/data/");
                // When "/Android/data/" is missing or starts the path, the app's directory itself
                // is returned.
                return index > 0 ? new File(path.substring(0, index)) : dir;
            }
        }
        return null;
    }
}
