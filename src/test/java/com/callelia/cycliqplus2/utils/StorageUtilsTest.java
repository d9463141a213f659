/*
 * Checks, on Robolectric's StorageManager shadow, how StorageUtils finds a mounted removable card
 * and turns storage-provider tree URIs into file paths. Volumes are added to the shadow during a
 * test, so each expected result depends on which volumes were registered before that call.
 */
package com.callelia.cycliqplus2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void removableDirIsTheMountedCardOrNull() {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storageManager).addStorageVolume(new StorageVolumeBuilder("primary",
                Environment.getExternalStorageDirectory(), "Phone", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).build());
        // With only the primary phone volume registered there is no removable card, so the lookup
        // gives null rather than the phone's own storage.
        assertNull(StorageUtils.getRemovableStorageDir(context));

        File card = new File("/storage/1234-ABCD");
        shadowOf(storageManager).addStorageVolume(new StorageVolumeBuilder("public:179,1",
                card, "SD card", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED)
                .setIsRemovable(true).setFsUuid("1234-ABCD").build());
        // Once a volume marked removable is added, its directory is returned exactly as
        // registered.
        assertEquals(card, StorageUtils.getRemovableStorageDir(context));
        // The tree names the card by its filesystem UUID, 1234-ABCD, and only the tree part sets
        // the path: 1234-ABCD:DCIM gives the card directory plus /DCIM, and the document part
        // naming clip.mp4 changes nothing.
        assertEquals("/storage/1234-ABCD/DCIM", StorageUtils.getFullPathFromTreeUri(context,
                Uri.parse("content://com.android.externalstorage.documents/tree/1234-ABCD%3ADCIM/document/1234-ABCD%3ADCIM%2FCallelia%2Fclip.mp4")));
    }

    @Test
    public void treeUriOfThePhoneMapsToExternalStorage() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The volume id primary maps to external storage, and an empty path after the colon gives
        // the root itself with no trailing slash.
        assertEquals(root, StorageUtils.getFullPathFromTreeUri(context,
                Uri.parse("content://com.android.externalstorage.documents/tree/primary%3A/document/primary%3ACallelia%2Fclip.mp4")));
        // A trailing slash in the tree path is dropped: primary:Movies/ gives root + /Movies.
        assertEquals(root + "/Movies", StorageUtils.getFullPathFromTreeUri(context,
                Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AMovies%2F")));
    }

    @Test
    public void unknownVolumeGivesNull() {
        // A volume id that matches no registered volume gives null instead of a guessed path.
        assertNull(StorageUtils.getFullPathFromTreeUri(context,
                Uri.parse("content://com.android.externalstorage.documents/tree/9999-0000%3ADCIM")));
    }
}
