/*
 * Produces scaled bitmaps from image files, drawable resources and video frames, and writes them
 * to files as thumbnails. Each loader fits the source into a width-by-height box while keeping its
 * aspect ratio, so one output side equals the box and the other is smaller or equal. The two save
 * methods call the image or video loader and compress the result into the destination file. They
 * return that file even when nothing was written.
 */
package com.zenlavik.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
    public static Bitmap getBitmapFromImage(String filePath, int frameWidth, int frameHeight) {
        Bitmap bitmap = null;
        Bitmap srcBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // When the file cannot be decoded, the bounds-only decode leaves -1 in outWidth or
        // outHeight, so null is returned before any pixel memory is allocated.
        if (options.outWidth == -1 || options.outHeight == -1) return null;
        float hratio = options.outWidth / (float) frameWidth;
        float vratio = options.outHeight / (float) frameHeight;
        // The side with the larger source-to-box ratio limits the fit. For example, a 4000x3000
        // file fitted into 800x800 gives hratio 5 and vratio 3.75, so the else branch keeps width
        // 800, sets height to 3000*800/4000 = 600 and samples by 5.
        if (hratio < vratio) {
            frameWidth = options.outWidth * frameHeight / options.outHeight;
            // A ratio below 1 means the source is already smaller than the box, so it is decoded
            // at full size and then upscaled by createScaledBitmap.
            options.inSampleSize = vratio < 1.0f ? 1 : (int) vratio;
        } else {
            frameHeight = options.outHeight * frameWidth / options.outWidth;
            options.inSampleSize = hratio < 1.0f ? 1 : (int) hratio;
        }
        options.inJustDecodeBounds = false;
        srcBitmap = BitmapFactory.decodeFile(filePath, options);
        bitmap = Bitmap.createScaledBitmap(srcBitmap, frameWidth, frameHeight, true);
        // createScaledBitmap may return its input when the sizes already match, so the source is
        // recycled only when a new bitmap was made.
        if (srcBitmap != bitmap) srcBitmap.recycle();
        return bitmap;
    }

    /**
     * Uses the same fitting and subsampling as getBitmapFromImage, but reads a resource id instead
     * of a path.
     */
    public static Bitmap getBitmapFromResource(Context context, int resId, int frameWidth, int frameHeight) {
        Bitmap bitmap = null;
        Bitmap srcBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        if (options.outWidth == -1 || options.outHeight == -1) return null;
        float hratio = options.outWidth / (float) frameWidth;
        float vratio = options.outHeight / (float) frameHeight;
        if (hratio < vratio) {
            frameWidth = options.outWidth * frameHeight / options.outHeight;
            options.inSampleSize = vratio < 1.0f ? 1 : (int) vratio;
        } else {
            frameHeight = options.outHeight * frameWidth / options.outWidth;
            options.inSampleSize = hratio < 1.0f ? 1 : (int) hratio;
        }
        options.inJustDecodeBounds = false;
        srcBitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        bitmap = Bitmap.createScaledBitmap(srcBitmap, frameWidth, frameHeight, true);
        if (srcBitmap != bitmap) srcBitmap.recycle();
        return bitmap;
    }

    public static Bitmap getBitmapFromVideo(String filePath, int frameWidth, int frameHeight) throws IOException {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            mmr.setDataSource(filePath);
            // No subsampling is applied here; the full frame is decoded and then scaled to fit the
            // box.
            Bitmap srcBitmap = mmr.getFrameAtTime();
            float hratio = srcBitmap.getWidth() / (float) frameWidth;
            float vratio = srcBitmap.getHeight() / (float) frameHeight;
            if (hratio < vratio) frameWidth = srcBitmap.getWidth() * frameHeight / srcBitmap.getHeight();
            else frameHeight = srcBitmap.getHeight() * frameWidth / srcBitmap.getWidth();
            bitmap = Bitmap.createScaledBitmap(srcBitmap, frameWidth, frameHeight, true);
            if (srcBitmap != bitmap) srcBitmap.recycle();
        } catch (Exception e) {
        } finally {
            try {
                mmr.release();
            } catch (RuntimeException e) {
            }
        }
        // Any failure while reading or scaling is swallowed, so a null bitmap is the only error
        // signal.
        return bitmap;
    }

    public static File saveImageThumbnail2File(File destFile, String filePath, int width, int height, Bitmap.CompressFormat format, int quality) {
        try {
            // The parent directory is everything before the last slash, and it is created if
            // missing.
            File dirFile = new File(destFile.getPath().substring(0, destFile.getPath().lastIndexOf("/")));
            if (!dirFile.exists()) dirFile.mkdirs();
            FileOutputStream fos = new FileOutputStream(destFile, false);
            try {
                Bitmap bitmap = BitmapUtil.getBitmapFromImage(filePath, width, height);
                // A null bitmap still leaves the destination truncated to an empty file.
                if (bitmap != null) bitmap.compress(format, quality, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return destFile;
    }

    public static File saveVideoThumbnail2File(File destFile, String filePath, int width, int height, Bitmap.CompressFormat format, int quality) {
        try {
            File dirFile = new File(destFile.getPath().substring(0, destFile.getPath().lastIndexOf("/")));
            if (!dirFile.exists()) dirFile.mkdirs();
            FileOutputStream fos = new FileOutputStream(destFile, false);
            try {
                Bitmap bitmap = BitmapUtil.getBitmapFromVideo(filePath, width, height);
                if (bitmap != null) bitmap.compress(format, quality, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return destFile;
    }
}
