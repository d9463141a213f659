/*
 * Provides a single shared instance with file actions for camera and phone files. downloadThumb
 * passes a thumbnail request to CameraCtrl, with a ".tmp" file beside the cached thumbnail as its
 * target. shareFiles turns the selected files' phone copies into file Uris and opens a system
 * share chooser, picking the action and MIME type from the file count and types.
 */
package com.callelia.cycliqplus2.file;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.fly12wifi.CameraCtrl;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import timber.log.Timber;

public class FileManager {
    private static FileManager fileManager = null;

    /**
     * Locking on the class keeps concurrent first calls from creating two instances.
     */
    public static FileManager getInstance() {
        synchronized (FileManager.class) {
            if (fileManager == null) {
                fileManager = new FileManager();
            }
        }
        return fileManager;
    }

    private FileManager() {
    }

    public void downloadThumb(FileInfo info) {
        Timber.d("FilePath %s", info.path);
        // The target is the thumbnail path plus ".tmp", not the thumbnail file itself.
        File tmp = new File(info.getThumb().getAbsolutePath() + ".tmp");
        // The first argument joins size and date with "|", for example "10|5".
        CameraCtrl.downloadThumb(info.size + "|" +info.date, tmp, info.path, false, 0);
    }


    public void downloadFile(FileInfo info) {
    }

    /**
     * Every Uri points at the phone copy from getLocalFile, not the camera path.
     */
    public void shareFiles(Activity context, ArrayList<FileInfo> selectedFiles) {
        ArrayList uris = new ArrayList();
        Iterator iterator = selectedFiles.iterator();
        while (iterator.hasNext()) {
            FileInfo fileInfo = (FileInfo) iterator.next();
            uris.add(Uri.fromFile(fileInfo.getLocalFile()));
        }
        Intent intent;
        // One file uses SEND with a type from that file; zero or several use SEND_MULTIPLE.
        if (uris.size() == 1) {
            intent = new Intent("android.intent.action.SEND");
            if (selectedFiles.get(0).type == FileInfo.TYPE_VIDEO) {
                intent.setType("video/mp4");
            } else if (selectedFiles.get(0).type == FileInfo.TYPE_PHOTO) {
                intent.setType("image/jpeg");
            } else {
                intent.setType("*/*");
            }
            intent.putExtra("android.intent.extra.STREAM", (Parcelable) uris.get(0));
        } else {
            intent = new Intent("android.intent.action.SEND_MULTIPLE");
            boolean hasVideo = false;
            boolean hasPhoto = false;
            Iterator iterator2 = selectedFiles.iterator();
            while (iterator2.hasNext()) {
                FileInfo fileInfo = (FileInfo) iterator2.next();
                if (fileInfo.type == FileInfo.TYPE_VIDEO) {
                    hasVideo = true;
                }
                if (fileInfo.type == FileInfo.TYPE_PHOTO) {
                    hasPhoto = true;
                }
            }
            if (hasVideo && !hasPhoto) {
                intent.setType("video/mp4");
            } else if (hasVideo || !hasPhoto) {
                intent.setType("*/*");
            } else {
                intent.setType("image/jpeg");
            }
            intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
        }
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.msg_share_to)));
    }


}
