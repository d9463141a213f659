/*
 * Manages the app's file locations and simple whole-file I/O. createFilesDir fills the static
 * VIDEO_CACHE_PATH and FOLDER_PHONE_PATH, creating the video cache folder with a .nomedia marker
 * and a Callelia folder under the public Documents directory. The cache-clearing and
 * watermark-cleanup methods build their paths from these fields, so createFilesDir must run before
 * them. Other helpers read and write files as strings, either by name in the app's internal files
 * directory or by absolute path, and also delete single files, format byte counts for display and
 * list the storage choices.
 */
package com.callelia.cycliqplus2.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class FileUtils {

    /**
     * Absolute path of the video cache folder, ending in '/'; it stays null until createFilesDir
     * succeeds.
     */
    public static String VIDEO_CACHE_PATH;

    public static String MY_VIDEOS_FOLDER_NAME = "Callelia";
    public static String FOLDER_CONVERTED = "Callelia-Converted";
    /**
     * Absolute path of Documents/Callelia/ with a trailing '/', set by createFilesDir.
     */
    public static String FOLDER_PHONE_PATH;

    public static String FOLDER_IMAGES = "images";

    public static void createFilesDir(Context context) {
        Timber.i("Running createFilesDir()...");
        // Any exception while resolving or creating the cache folder, for example when no external
        // cache directory is available, is only logged, so the public folder below is still set
        // up.
        try {
            VIDEO_CACHE_PATH = context.getExternalCacheDir().getAbsolutePath() + "/video/";
            Timber.i("VIDEO_CACHE_PATH: %s", VIDEO_CACHE_PATH);

            File cachefile = new File(VIDEO_CACHE_PATH);
            if (!cachefile.isDirectory())
                cachefile.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }

        FOLDER_PHONE_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() +
                "/" + MY_VIDEOS_FOLDER_NAME + "/";

        File savefile = new File(FOLDER_PHONE_PATH);
        if (!savefile.isDirectory())
            savefile.mkdirs();

        File documentFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/" + MY_VIDEOS_FOLDER_NAME);
        if (!documentFolder.exists()) {
            documentFolder.mkdirs();
        }

        // An empty .nomedia file tells Android's media scanner not to index the cached videos into
        // the gallery.
        File file = new File(VIDEO_CACHE_PATH + File.separator + ".nomedia");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void deleteCacheFiles(File[] files) {
        Timber.i("Running deleteCacheFiles()...");

        // listFiles returns null for a missing folder or a read error, so both null and empty
        // arrays are skipped.
        if (files != null && files.length > 0) {
            for (File file : files) {
                deleteCacheFile(file);
            }
        }
    }

    private static void deleteCacheFile(File file) {
        Timber.i("Running deleteCacheFile()...");
        Timber.i("file: %s", file);

        // Only regular files are deleted and subfolders are left in place, so clearing is not
        // recursive.
        if (file != null) {
            if (file.exists() && file.isFile())
                file.delete();
        }
    }

    public static void deleteCacheFilesByURL(List<String> fileList) {
        Timber.i("Running deleteCacheFilesByURL()...");

        if (fileList != null && !fileList.isEmpty()) {
            for (String s : fileList) {
                // Calls the String overload and ignores each boolean result, so one failed delete
                // does not stop the rest.
                deleteCacheFile(s);
            }
        }
    }

    public static boolean deleteCacheFile(String url) {
        Timber.i("Running deleteCacheFile()...");
        Timber.i("url: %s", url);

        // Returns true only when the path names an existing regular file and the deletion
        // succeeds; empty, null or folder paths give false.
        if (TextUtils.isEmpty(url))
            return false;
        else {
            File file = new File(url);
            if (file.exists() && file.isFile()) {
                return file.delete();
            } else
                return false;
        }
    }

    public static void deleteStravaVideoFiles()
    {
        Timber.i("Running deleteStravaVideoFiles()...");

        File file = new File(VIDEO_CACHE_PATH);
        // Removes only the files directly inside the video cache folder.
        if (file.isDirectory()) {
            deleteCacheFiles(file.listFiles());
        }

        // mkdir recreates the cache folder if it is missing, but only its last level, not any
        // missing parents.
        file.mkdir();
    }

    public static String getFileName(String url) {
        Timber.i("Running getFileName()...");

        if (TextUtils.isEmpty(url))
            return "";
        else {
            // Returns the text after the last slash: "a/b/clip.mp4" gives "clip.mp4", while
            // "clip.mp4" with no slash gives "" and "a/b/" also gives "".
            if (url.contains("/"))
                return url.substring(url.lastIndexOf("/") + 1);
            else
                return "";
        }
    }

    public static boolean fileIsExists(String path){
        Timber.i("Running fileIsExists()...");

        boolean result = false;
        if (path != null) {
            File f = new File(path);
            // A directory at the path yields false, since only regular files pass isFile.
            if (f.isFile()) {
                result = f.exists();
            }
        }
        return result;
    }

    public static boolean deleteFile(Context context, String name)
    {
        Timber.i("Running deleteFile()...");

        // Both this method and exists take a bare name inside the app's private files directory,
        // not a full path.
        return context.deleteFile(name);
    }

    public static boolean exists(Context context, String name)
    {
        Timber.i("Running exists()...");

        return new File(context.getFilesDir(), name).exists();
    }

    public static boolean writeFile(Context context, String filename, String content)
    {
        Timber.i("Running writeFile()...");

        FileOutputStream outStream = null;
        boolean result = false;
        try {
            // MODE_PRIVATE replaces any earlier content. Text is encoded with the platform default
            // charset, and readFile decodes with the same default.
            outStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
            outStream.write(content.getBytes());
            // result becomes true only after the full write; a later failure to close is logged
            // but does not change it.
            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static boolean writeFile(String path, String content)
    {
        Timber.i("Running writeFile()...");

        boolean result = false;
        FileOutputStream outStream = null;
        try {
            // Creates or truncates the file at path; if the parent folder does not exist, the
            // IOException is logged and false is returned.
            outStream = new FileOutputStream(path);
            outStream.write(content.getBytes());
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static String readFile(Context context, String name)
    {
        Timber.i("Running readFile()...");

        // Stays null when the file is absent or reading fails, so callers must check for null.
        String message = null;
        FileInputStream inputStream = null;
        if (exists(context, name)) {
            try {
                inputStream = context.openFileInput(name);
                if (inputStream != null) {
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // Copies in 1024-byte chunks until read returns -1, so the whole file is
                    // gathered before decoding.
                    while ((len = inputStream.read(buffer)) != -1) {
                        byteArrayOutputStream.write(buffer, 0, len);
                    }
                    inputStream.close();
                    byteArrayOutputStream.close();
                    message = new String(byteArrayOutputStream.toByteArray());
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return message;
    }

    public static String readFile(String path)
    {
        Timber.i("Running readFile()...");

        String message = null;
        FileInputStream inputStream = null;
        if (path != null && new File(path).exists()) {
            try {
                inputStream = new FileInputStream(path);
                byte[] buffer = new byte[1024];
                int len = 0;
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                while ((len = inputStream.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, len);
                }
                inputStream.close();
                byteArrayOutputStream.close();
                message = new String(byteArrayOutputStream.toByteArray());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return message;
    }

    public static String formatSize(long size)
    {
        Timber.i("Running formatSize()...");

        // Worked examples: 1572864 bytes gives "1.5 MB"; 2048 gives "2 KB" by integer division;
        // exactly 1024 is not above 1024, so it falls through to "1.000 KB" with the default
        // locale's decimal separator; 0 gives "0 KB"; negative values give "unknown".
        if (size > 1024 * 1024) {
            // Dividing by a tenth of a megabyte (104857.6), truncating to long and then dividing
            // by 10.0 keeps one decimal place, always rounded down: 1600000 bytes gives 15.26,
            // then 15, then "1.5 MB".
            return String.valueOf((long)(size / (1024 * 1024 / 10.0)) / 10.0) + " MB";
        } else if (size > 1024) {
            return String.valueOf((int)(size / 1024)) + " KB";
        } else if (size > 0) {
            return String.format(Locale.getDefault(), "%.3f KB", size / 1024f);
        } else if (size == 0) {
            return "0 KB";
        } else {
            return "unknown";
        }
    }

    public static void deleteCachedWaterMarkImages()
    {
        Timber.i("Running deleteCachedWaterMarkImages()...");

        // Removes the watermark.mp4 output, then the files in the images subfolder of the public
        // Callelia folder; a missing images folder gives a null listing, which deleteCacheFiles
        // skips.
        deleteCacheFile(FOLDER_PHONE_PATH + "watermark.mp4");

        String imagesPath = FOLDER_PHONE_PATH + FOLDER_IMAGES + "/";
        File file = new File(imagesPath);
        deleteCacheFiles(file.listFiles());
    }

    public static String[] getStorageArray(Context context)
    {
        Timber.i("Running getStorageArray()...");

        // Phone memory is always offered first; the microSD entry is added only when the removable
        // directory is non-null, exists and is readable.
        String[] storage = {"Phone Memory"};

        File file = StorageUtils.getRemovableStorageDir(context);
        if (file != null ) {
            boolean exists = file.exists();
            boolean canRead = file.canRead();
            if (exists && canRead) {
                storage = new String[]{"Phone Memory", "microSD Card"};
            }
        }

        return storage;
    }
}
