/*
 * Collects recent videos for a list. Its sources are the .mp4 files in FileUtils.FOLDER_PHONE_PATH
 * and every file in the MY_VIDEOS_FOLDER_NAME folder of an external tree for which the app holds a
 * persisted write grant. Each file becomes a FileModel with formatted dates, duration, size and
 * MediaMetadataRetriever metadata, and external entries are flagged true and carry their
 * DocumentFile. The combined list is sorted newest first, cut to 25 entries and handed to the
 * listener in onPostExecute.
 */
package com.callelia.cycliqplus2.tasks;

import android.content.Context;
import android.content.UriPermission;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.provider.DocumentFile;

import com.callelia.cycliqplus2.models.FileModel;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.callelia.cycliqplus2.utils.StorageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class GetVideoFilesTask extends AsyncTask<Void, Void, List<FileModel>> {

    /**
     * Receives the sorted, capped list on the main thread.
     */
    public interface GetVideoListListener {
        void onGetVideoListComplete(List<FileModel> fileModelList);
    }

    private GetVideoListListener mCallback;
    private Context mContext;

    public GetVideoFilesTask(Context context, GetVideoListListener callback) {
        this.mContext = context;
        this.mCallback = callback;
    }


    @Override
    protected List<FileModel> doInBackground(Void... params) {

        List<File> mFiles = new ArrayList<>();
        List<FileModel> mediaStoreFileModelList = new ArrayList<>();

        // File from internal storage
        File internalStorageFiles = new File(FileUtils.FOLDER_PHONE_PATH);
        File[] files = internalStorageFiles.listFiles();

        if (files != null && files.length > 0) {

            for (File file : files) {

                // The name test is a case-sensitive substring match, so "clip.mp4" matches but
                // "clip.MP4" does not, and a name containing ".mp4" anywhere also matches.
                if (file.getName().contains(".mp4")) {
                    mFiles.add(file);

                    String absolutePath = file.getAbsolutePath();
                    String name = file.getName();
                    Date lastModified = new Date(file.lastModified());
                    String dateModified = getDateModified(file.lastModified());
                    String formattedDate = formatDate(file.lastModified());
                    String formattedTime = formatTime(file.lastModified());
                    // Duration and fps each open the file with their own MediaMetadataRetriever,
                    // so each file is read twice; failures fall back to 0 and an empty string.
                    int duration = getDuration(Uri.fromFile(file));
                    long size = file.length();
                    String fps = getFps(Uri.fromFile(file));

                    FileModel fileModel = new FileModel(absolutePath, name, lastModified, dateModified,
                            formattedDate, formattedTime, duration, size, fps,
                            false, null);

                    mediaStoreFileModelList.add(fileModel);
                }
            }

        }


        // File from extend storage
        try {

            DocumentFile sdcard = null;

            // If several write grants exist, the last one listed becomes the external root.
            for (UriPermission permission : mContext.getContentResolver().getPersistedUriPermissions()) {
                if (permission.isWritePermission()) {
                    sdcard = DocumentFile.fromTreeUri(mContext, permission.getUri());
                }
            }

            if (sdcard != null) {
                DocumentFile myFileFolder = null;
                try {
                    myFileFolder = sdcard.findFile(FileUtils.MY_VIDEOS_FOLDER_NAME);

                    if (myFileFolder != null) {

                        // External entries are not filtered by extension; every entry in the
                        // folder is included.
                        DocumentFile[] docs = myFileFolder.listFiles();


                        if (docs != null && docs.length > 0) {
                            for (DocumentFile doc : docs) {
                                String title = doc.getName();
                                // The display path joins the tree's resolved path with the folder
                                // and file name, while the DocumentFile itself is also stored for
                                // access.
                                String fullPath = StorageUtils.getFullPathFromTreeUri(mContext, doc.getUri()) + "/" + FileUtils.MY_VIDEOS_FOLDER_NAME + "/" + title;
                                Date lastModified = new Date(doc.lastModified());
                                String dateModified = getDateModified(doc.lastModified());
                                String formattedDate = formatDate(doc.lastModified());
                                String formattedTime = formatTime(doc.lastModified());
                                int duration = getDuration(doc.getUri());
                                long size = doc.length();
                                String fps = getFps(doc.getUri());
                                FileModel fileModel = new FileModel(fullPath, title, lastModified, dateModified,
                                        formattedDate, formattedTime, duration, size, fps,
                                        true, doc);

                                mediaStoreFileModelList.add(fileModel);
                            }
                        }
                    }

                } catch (Exception e) {
                    // A failure while listing the external folder drops the remaining external
                    // entries but keeps everything already collected.
                    e.printStackTrace();
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        // reverseOrder flips the last-modified comparison, so the newest file comes first.
        Collections.sort(mediaStoreFileModelList, Collections.reverseOrder((item1, item2) -> item1.mLastModDate.compareTo(item2.mLastModDate)));

        // Only the 25 newest are returned; subList gives a view backed by the sorted list.
        if (mediaStoreFileModelList.size() > 25) {
            return mediaStoreFileModelList.subList(0, 25);
        } else {
            return mediaStoreFileModelList;
        }
    }

    @Override
    protected void onPostExecute(List<FileModel> fileModelList) {
        mCallback.onGetVideoListComplete(fileModelList);
    }

    /**
     * Full timestamp: month abbreviation, two-digit day, year and 12-hour time with seconds and an
     * AM/PM marker, in the device locale.
     */
    private String getDateModified(long dateModified) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aaa", Locale.getDefault());
        return simpleDateFormat.format(new Date(dateModified));
    }

    private String formatDate(long mLastDateModified) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        return sdf.format(new Date(mLastDateModified));
    }

    private String formatTime(long lastDateModified) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aaa", Locale.getDefault());
        return sdf.format(new Date(lastDateModified));
    }

    /**
     * Reads the duration metadata in milliseconds and truncates it to whole seconds, e.g. 12,999
     * ms gives 12. Missing metadata makes parseLong throw, so the result stays 0. The retriever is
     * released in every case.
     */
    private int getDuration(Uri uri) {
        int timeInSeconds = 0;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

        try {

            mediaMetadataRetriever.setDataSource(mContext, uri);
            String sumDuration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long videoLength = Long.parseLong(sumDuration);
            timeInSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(videoLength);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return timeInSeconds;
    }

    /**
     * Returns the video width and capture frame rate metadata joined as "<width>/<rate> fps", or
     * an empty string if the source cannot be read.
     */
    private String getFps(Uri fromFile) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        String fps = "";

        try {

            mediaMetadataRetriever.setDataSource(mContext, fromFile);
            fps = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) + "/" +
                    mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE) + " " + "fps";

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return fps;
    }

}
