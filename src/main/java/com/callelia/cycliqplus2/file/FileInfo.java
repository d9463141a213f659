/*
 * Models one file or folder from the camera or the phone: its name, a type derived from the name,
 * status codes, and three derived File locations (thumbnail, phone copy, cache) built from the
 * path and date. Metadata (date, resolution, duration) is kept in shared preferences under the
 * thumbnail's absolute path. saveInfo writes that record, loadInfo reads it back and deleteInfo
 * removes it, while a "thumbInfo" entry indexes every saved key. readLocalInfo reads metadata from
 * the media file itself and then calls saveInfo. toString and toFileInfo convert to and from the
 * double-space text used for each record.
 */
package com.callelia.cycliqplus2.file;

import android.content.SharedPreferences;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;

import com.callelia.cycliqplus2.ui.application.MainApplication;
import com.callelia.cycliqsdk.utilities.SDKSharedPreferenceUtility;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FileInfo implements Serializable {
    /**
     * Status codes 0 to 6; the constructors set only STATUS_IDLE, and the other values are
     * assigned by code outside this class.
     */
    private static final int STATUS_IDLE = 0;
    public static final int STATUS_WAIT_DOWNLOAD = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_DOWNLOADED = 3;
    public static final int STATUS_DOWNLOAD_STOP = 4;
    public static final int STATUS_FAIL = 5;
    public static final int STATUS_NOT_EXISTS = 6;
    /**
     * Type codes are assigned once by each constructor, testing in order: hidden, video, photo,
     * then other.
     */
    public static final int TYPE_VIDEO = 0;
    static final int TYPE_PHOTO = 1;
    private static final int TYPE_OTHER = 2;
    private static final int TYPE_HIDE = 3;
    public String name;
    public String path;
    public String resolution;
    public long size;
    public long date;
    public int duration;
    public boolean isSelected;
    public long downloadSize;
    public boolean isLocked;
    public boolean isFolder;
    public int status;
    public int type;
    private File thumbFile;
    private File localFile;
    private File cacheFile;
    /**
     * All three filters are matched against the lower-cased name, so ".MP4" and ".JPG" also match.
     */
    private static final String[] FILTER_VIDEO = {".mp4", ".mov"};
    private static final String[] FILTER_PHOTO = {".jpg"};
    /**
     * Hide entries are matched as prefixes of the name, with "/" appended for folders, so "."
     * hides any dot-name and "misc/" hides a folder named misc but not a file named misc.
     */
    private static final String[] FILTER_HIDE = {".", "misc/", "system volume information/"};


    /**
     * A trailing "/" marks a folder; for "DCIM/100/" the slash is trimmed before taking the last
     * segment, giving name "100".
     */
    public FileInfo(String path, long size, long date) {
        this.path = path;
        this.size = size;
        this.date = date;
        this.isFolder = path.endsWith("/");
        String trimmedPath = isFolder ? path.substring(0, path.length() - 1) : path;
        this.name = trimmedPath.substring(trimmedPath.lastIndexOf("/") + 1);
        this.resolution = null;
        this.duration = -1;
        this.status = STATUS_IDLE;
        this.downloadSize = 0;
        this.isSelected = false;
        isLocked = false;
        // The key strips "/", "." and "_" from the path and appends "_" plus the date, so
        // "/DCIM/a_1.mp4" with date 5 becomes "DCIMa1mp4_5"; the same file with a new date gets a
        // new thumbnail and cache entry.
        this.thumbFile = new File(MainApplication.FOLDER_THUMB_CACHE_PATH + "/" + path.replace("/", "").replace(".", "").replace("_", "") + "_" + this.date);
        // The phone copy is located by name alone, so equal names in different camera folders map
        // to the same local file.
        this.localFile = new File(MainApplication.FOLDER_PHONE_PATH + "/" + this.name);
        this.cacheFile = new File(MainApplication.FOLDER_FILE_CACHE_PATH + "/" + path.replace("/", "").replace(".", "").replace("_", "") + "_" + this.date);
        // The hide test runs first and returns, so a hidden name ending in ".mp4" stays TYPE_HIDE.
        for (String hidePrefix : FILTER_HIDE) {
            if ((this.name + (this.isFolder ? "/" : "")).toLowerCase().startsWith(hidePrefix)) {
                type = TYPE_HIDE;
                return;
            }
        }
        for (String videoExtension : FILTER_VIDEO) {
            if (this.name.toLowerCase().endsWith(videoExtension)) {
                this.type = TYPE_VIDEO;
                return;
            }
        }
        for (String photoExtension : FILTER_PHOTO) {
            if (this.name.toLowerCase().endsWith(photoExtension)) {
                this.type = TYPE_PHOTO;
                return;
            }
        }
        this.type = TYPE_OTHER;
    }

    /**
     * Keys here come from the absolute local path and the last-modified time, so they differ from
     * the keys the path constructor builds for the same camera file; isFolder comes from the
     * filesystem, not from a trailing slash.
     */
    public FileInfo(File localFile) {
        this.path = localFile.getAbsolutePath();
        this.size = localFile.length();
        this.date = localFile.lastModified();
        this.name = this.path.substring(this.path.lastIndexOf("/") + 1);
        this.resolution = null;
        this.duration = -1;
        this.status = STATUS_IDLE;
        this.downloadSize = 0;
        this.isSelected = false;
        this.isFolder = localFile.isDirectory();

        this.thumbFile = new File(MainApplication.FOLDER_THUMB_CACHE_PATH + "/" + this.path.replace("/", "").replace(".", "").replace("_", "") + "_" + this.date);
        this.localFile = localFile;
        this.cacheFile = new File(MainApplication.FOLDER_FILE_CACHE_PATH + "/" + this.path.replace("/", "").replace(".", "").replace("_", "") + "_" + this.date);

        for (String hidePrefix : FILTER_HIDE) {
            if ((this.name + (this.isFolder ? "/" : "")).toLowerCase().startsWith(hidePrefix)) {
                type = TYPE_HIDE;
                return;
            }
        }
        for (String videoExtension : FILTER_VIDEO) {
            if (this.name.toLowerCase().endsWith(videoExtension)) {
                this.type = TYPE_VIDEO;
                return;
            }
        }
        for (String photoExtension : FILTER_PHOTO) {
            if (this.name.toLowerCase().endsWith(photoExtension)) {
                this.type = TYPE_PHOTO;
                return;
            }
        }
        this.type = TYPE_OTHER;
    }

    /**
     * This overloads rather than overrides equals(Object), so it applies only where the argument's
     * static type is FileInfo, as in remove below; two entries match when path and date are both
     * equal.
     */
    public boolean equals(FileInfo obj) {
        if (!this.path.equals(obj.path)) {
            return false;
        }
        return this.date == obj.date;
    }

    public File getThumb() {
        return this.thumbFile;
    }

    public File getLocalFile() {
        return this.localFile;
    }

    public File getCacheFile() {
        return this.cacheFile;
    }

    /**
     * True only when the phone copy exists and has a saved record whose stored date equals this
     * file's date; loadInfo replaces the copy's last-modified date with the stored one before the
     * comparison.
     */
    public boolean exists() {
        if (localFile.exists()) {
            FileInfo localFileInfo = new FileInfo(localFile);
            if (localFileInfo.loadInfo() && localFileInfo.date == this.date) {
                return true;
            }
        }
        return false;
    }

    /**
     * The index check keeps each key in "thumbInfo" only once; apply writes asynchronously.
     */
    public FileInfo saveInfo() {
        SDKSharedPreferenceUtility preferenceUtility = new SDKSharedPreferenceUtility(MainApplication.getAppContext());
        SharedPreferences sharedPreferences = preferenceUtility.getSharedPreferences();
        SharedPreferences.Editor edit = sharedPreferences.edit();
        String path = thumbFile.getAbsolutePath();
        String fileInfoStr = toString(this);
        String thumbInfoIndex = sharedPreferences.getString("thumbInfo", "");
        // Matching includes the two-space separator, so a key that is a prefix of another key does
        // not count as already present.
        if (!thumbInfoIndex.contains(path + "  ")) {
            edit.putString("thumbInfo", thumbInfoIndex + path + "  ");
        }
        edit.putString(path, fileInfoStr);
        edit.apply();
        return this;
    }

    /**
     * Only date, resolution and duration are copied back; returns false and leaves fields
     * untouched when no record exists.
     */
    public boolean loadInfo() {
        SDKSharedPreferenceUtility preferenceUtility = new SDKSharedPreferenceUtility(MainApplication.getAppContext());
        FileInfo info;
        String fileInfoStr = preferenceUtility.getSharedPreferences().getString(thumbFile.getAbsolutePath(), null);
        if (fileInfoStr != null) {
            info = toFileInfo(fileInfoStr);
            this.date = info.date;
            this.resolution = info.resolution;
            this.duration = info.duration;
            return true;
        }
        return false;
    }

    /**
     * Removes the key from the index and drops its record; commit writes synchronously, unlike
     * saveInfo.
     */
    public FileInfo deleteInfo() {
        SDKSharedPreferenceUtility preferenceUtility = new SDKSharedPreferenceUtility(MainApplication.getAppContext());
        SharedPreferences sharedPreferences = preferenceUtility.getSharedPreferences();
        SharedPreferences.Editor edit = sharedPreferences.edit();
        String path = thumbFile.getAbsolutePath();
        edit.putString("thumbInfo", sharedPreferences.getString("thumbInfo", "").replace(path + "  ", ""));
        edit.remove(path);
        edit.commit();
        return this;
    }

    /**
     * Reads resolution, duration and date from the local media file and saves them.
     *
     * @param needResetSize when true, the date is replaced by the one stored in the file's metadata
     */
    public boolean readLocalInfo(boolean needResetSize) {
        // this.path is used as a file-system path here, so this works for instances built from a
        // local File.
        if (this.type == TYPE_VIDEO) {
            MediaMetadataRetriever mediaRetriever = null;
            try {
                mediaRetriever = new MediaMetadataRetriever();
                mediaRetriever.setDataSource(this.path);
                String time = mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
                String width = mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String duration = mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (needResetSize && time != null) {
                    // "T" becomes a space and "Z" is dropped to fit the pattern; with no zone
                    // left, the time is read in the default time zone, and a parse failure jumps
                    // to the catch block without saving.
                    this.date = new SimpleDateFormat("yyyyMMdd HHmmss.SSS").parse(time.replace("T", " ").replace("Z", "")).getTime();
                }
                if (width != null && height != null) {
                    this.resolution = width + "x" + height;
                }
                if (duration != null) {
                    // Milliseconds become whole seconds, truncated: 12999 gives 12.
                    this.duration = Integer.parseInt(duration) / 1000;
                }
                saveInfo();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure returns false without saving; finally still releases the retriever.
                return false;
            } finally {
                // release() declares IOException since API 29.
                if (mediaRetriever != null)
                    try { mediaRetriever.release(); } catch (java.io.IOException ignored) { }
            }
        } else if (this.type == TYPE_PHOTO) {
            try {
                ExifInterface exifInterface = new ExifInterface(this.path);
                String time = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                String width = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
                // TAG_IMAGE_LENGTH holds the image height.
                String height = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
                if (needResetSize && time != null) {
                    this.date = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault()).parse(time).getTime();
                }
                if (width != null && height != null) {
                    this.resolution = width + "x" + height;
                }
                saveInfo();
                return true;
            } catch (Exception e) {
                // A photo failure falls through to the final return false.
                e.printStackTrace();
            }
        }
        // Folders, hidden files and other types return false and save nothing.
        return false;
    }

    /**
     * Fields are name, path, resolution, size, date and duration at indexes 0 to 5; the stored
     * name is ignored because the constructor rebuilds it from the path. No field may contain two
     * consecutive spaces, or the indexes shift.
     */
    private static FileInfo toFileInfo(String fileInfoStr) {
        FileInfo localFileInfo;
        String path;
        String resolution;
        long size;
        long date;
        int duration;
        String[] params = fileInfoStr.split("  ");
        // The literal "null" written by toString is turned back into a null reference.
        if (params[1].equals("null")) {
            path = null;
        } else {
            path = params[1];
        }
        if (params[2].equals("null")) {
            resolution = null;
        } else {
            resolution = params[2];
        }
        size = Long.parseLong(params[3]);
        date = Long.parseLong(params[4]);
        duration = Integer.parseInt(params[5]);
        localFileInfo = new FileInfo(path, size, date);
        localFileInfo.resolution = resolution;
        localFileInfo.duration = duration;
        return localFileInfo;
    }

    /**
     * Example: name "a.mp4", path "/DCIM/a.mp4", no resolution, size 10, date 5, duration -1 gives
     * "a.mp4  /DCIM/a.mp4  null  10  5  -1  "; String.split drops the trailing empty field.
     */
    public static String toString(FileInfo localFileInfo) {
        return (localFileInfo.name == null ? "null" : localFileInfo.name) + "  " + (localFileInfo.path == null ? "null" : localFileInfo.path) + "  " + (localFileInfo.resolution == null ? "null" : localFileInfo.resolution) + "  " + localFileInfo.size + "  " + localFileInfo.date + "  " + localFileInfo.duration + "  ";
    }

    /**
     * Removes every entry matching on path and date, not just the first.
     */
    public static void remove(ArrayList<FileInfo> infoDownload, FileInfo info) {
        for (int i = 0; i < infoDownload.size(); i++) {
            if (infoDownload.get(i).equals(info)) {
                infoDownload.remove(i);
                // Stepping back re-checks the index that the next element shifted into, so
                // adjacent matches are not skipped.
                i--;
            }
        }
    }
}
