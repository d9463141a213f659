/*
 * Public-field record describing one listed file, with its path, dates, size, fps, DocumentFile
 * and Bitmap.
 */
package com.callelia.cycliqplus2.models;

import android.graphics.Bitmap;
import android.support.v4.provider.DocumentFile;

import java.util.Date;

public class FileModel {

    public String mFilePath;
    public String mFileName;
    public String mDate;
    public String mTime;
    public int mDuration;
    public long mSize;
    public Date mLastModDate;
    public String mDateModified;
    public String mFps;
    public boolean mSavedInSDCard;
    public DocumentFile mDocumentFile;
    /**
     * This is not a constructor parameter, so it stays null until a caller assigns it.
     */
    public Bitmap mBitmap;

    /**
     * Parameter order differs from field order, with lastModDate and dataModified coming before
     * date and time. Most parameters are Strings, so swapped arguments still compile.
     */
    public FileModel(String filePath, String fileName, Date lastModDate, String dataModified,
                     String date, String time, int duration, long size, String fps,
                     boolean savedInSDCard, DocumentFile documentFile) {
        mFilePath = filePath;
        mFileName = fileName;
        mLastModDate = lastModDate;
        mDateModified = dataModified;
        mDate = date;
        mTime = time;
        mDuration = duration;
        mSize = size;
        mFps = fps;
        mSavedInSDCard = savedInSDCard;
        mDocumentFile = documentFile;
    }
}
