/*
 * Builds a list of video entries from two places on a worker thread and hands it to a listener on
 * the main thread. First it scans the app's phone folder for .mp4 files, then the folder named by
 * FileUtils.MY_VIDEOS_FOLDER_NAME inside a persisted document tree that grants write access. For
 * each file it gathers timestamps in three text formats, plus a duration and an fps string read
 * with MediaMetadataRetriever. The combined list is sorted newest first and cut to 25 entries
 * before onPostExecute passes it to the callback.
 */
package com.callelia.cycliqplus2.asynctasks;

import android.content.Context;
import android.content.UriPermission;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.documentfile.provider.DocumentFile;

import com.callelia.cycliqplus2.data.model.FileModel;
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

import timber.log.Timber;

public class GetVideoFilesTask extends AsyncTask<Void, Void, List<FileModel>> {

  /**
   * Serves both the metadata reads and the content resolver that lists the persisted tree
   * permissions.
   */
  private Context mContext;
  private GetVideoListListener mCallback;

  public interface GetVideoListListener {
    void onGetVideoListComplete(List<FileModel> results);
  }

  public GetVideoFilesTask(Context context, GetVideoListListener callback) {
    Timber.i("Running GetVideoFilesTask()...");

    mContext = context;
    mCallback = callback;
  }

  @Override
  protected List<FileModel> doInBackground(Void... voids) {
    Timber.i("Running doInBackground()...");

    List<FileModel> videoFiles = new ArrayList<>();

    // get info of downloaded videos
    File filesDir = new File(FileUtils.FOLDER_PHONE_PATH);
    // listFiles returns null when the folder is missing or unreadable, so the null check skips the
    // local scan and only tree files remain.
    File galleryFiles[] = filesDir.listFiles();

    if (galleryFiles != null && galleryFiles.length > 0) {
      for (File file : galleryFiles) {
        // The name test is a substring match, so a name holding .mp4 anywhere passes, not only
        // names ending in it.
        if (file.getName().contains(".mp4") && FileUtils.fileIsExists(file.getAbsolutePath())) {
          // if file is downloaded inside the app then add info from here
          String filePath = file.getAbsolutePath();
          String title = file.getName();
          Date date = new Date(file.lastModified());
          String dateModified = getDateModified(file.lastModified());
          String formattedDate = formatDate(file.lastModified());
          String formattedTime = formatTime(file.lastModified());
          // Each file is opened twice by MediaMetadataRetriever, once for the duration and once
          // for the fps string.
          int videoDuration = getDuration(Uri.fromFile(file));
          long videoSize = file.length();
          String videoFps = getFps(Uri.fromFile(file));

          // Local entries pass false and no DocumentFile, while tree entries below pass true and
          // their own DocumentFile, so the two sources differ in these last two arguments.
          videoFiles.add(new FileModel(filePath, title, date, dateModified, formattedDate,
              formattedTime, videoDuration, videoSize, videoFps, false, null));
        }
      }
    }

    try {
      List<UriPermission> perms = mContext.getContentResolver().getPersistedUriPermissions();
      DocumentFile rootFolder = null;
      // Use the last persisted Uri permission that grants write access
      for (UriPermission perm : perms) {
        if (perm.isWritePermission()) {
          rootFolder = DocumentFile.fromTreeUri(mContext, perm.getUri());
        }
      }

      if (rootFolder != null) {
        // A failure while listing the tree drops every tree entry but keeps the local ones already
        // collected.
        try {
          // lookup the file using DocumentFile tools
          DocumentFile myVideosFolder = rootFolder.findFile(FileUtils.MY_VIDEOS_FOLDER_NAME);
          if (myVideosFolder != null) {
            DocumentFile[] myVideoFiles = myVideosFolder.listFiles();
            if (myVideoFiles.length > 0) {
              for (DocumentFile videoFile : myVideoFiles) {
                String title = videoFile.getName();
                // The path is assembled from the path StorageUtils derives from the file's Uri,
                // plus the folder and file name, because a DocumentFile exposes a content Uri
                // rather than a file path.
                String fullPath = StorageUtils.getFullPathFromTreeUri(mContext, videoFile.getUri())
                    + "/" + FileUtils.MY_VIDEOS_FOLDER_NAME + "/" + title;
                Date date = new Date(videoFile.lastModified());
                String dateModified = getDateModified(videoFile.lastModified());
                String formattedDate = formatDate(videoFile.lastModified());
                String formattedTime = formatTime(videoFile.lastModified());
                int videoDuration = getDuration(videoFile.getUri());
                long videoSize = videoFile.length();
                String videoFps = getFps(videoFile.getUri());
                videoFiles.add(new FileModel(fullPath, title, date, dateModified, formattedDate,
                    formattedTime, videoDuration, videoSize, videoFps, true, videoFile));
              }
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Reversing the ascending date comparison puts the newest file first, so the cut below keeps
    // the most recent ones.
    Collections.sort(videoFiles, Collections
        .reverseOrder((file1, file2) -> file1.mLastModDate.compareTo(file2.mLastModDate)));

    // With 30 entries only the 25 newest are returned, as a subList view backed by the sorted
    // list; 25 or fewer are returned whole.
    return videoFiles.size() > 25 ? videoFiles.subList(0, 25) : videoFiles;
  }

  @Override
  protected void onPostExecute(List<FileModel> results) {
    Timber.i("Running onPostExecute()...");

    // Runs on the main thread; the callback gets an empty list when neither source yielded a
    // video.
    mCallback.onGetVideoListComplete(results);
  }

  /**
   * Full stamp with a 12-hour clock, seconds and an AM/PM marker in the device locale; a new
   * formatter is built on each call.
   */
  private String getDateModified(long time) {
    Timber.i("Running getDateModified()...");

    SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aaa", Locale.getDefault());
    Date resultDate = new Date(time);
    return sdf.format(resultDate);
  }

  private String formatDate(long time) {
    Timber.i("Running formatDate()...");

    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
    Date resultDate = new Date(time);
    return sdf.format(resultDate);
  }

  private String formatTime(long time) {
    Timber.i("Running formatTime()...");

    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aaa", Locale.getDefault());
    Date resultDate = new Date(time);
    return sdf.format(resultDate);
  }

  /**
   * Reads the duration key in milliseconds and truncates to whole seconds, so 90500 ms gives 90.
   * Any failure, including a missing key that makes parseLong throw, leaves 0.
   */
  private int getDuration(Uri uri) {
    Timber.i("Running getDuration()...");

    int timeInSeconds = 0;
    android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
    try {
      retriever.setDataSource(mContext, uri);
      long timeInMillis = Long.parseLong(
          retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION));
      timeInSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(timeInMillis);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        // release has its own try so that a failure there cannot replace the result already
        // computed.
        retriever.release();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return timeInSeconds;
  }

  /**
   * Joins the width and capture frame rate values with a slash and an fps suffix; a missing key is
   * concatenated as the text null, and any thrown error leaves an empty string.
   */
  private String getFps(Uri uri) {
    Timber.i("Running getFps()...");

    String fps = "";
    android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
    try {
      retriever.setDataSource(mContext, uri);
      String videoWidth = retriever
          .extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
      String captureFrameRate = retriever
          .extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
      fps = videoWidth + "/" + captureFrameRate + " fps";
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        retriever.release();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return fps;
  }
}
