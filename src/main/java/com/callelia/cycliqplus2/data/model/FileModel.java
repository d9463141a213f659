/*
 * Mutable record for one file: path, name, the modification date both as a Date and as a string,
 * separate date and time strings, duration, size, fps, an SD-card flag and a DocumentFile handle.
 * mBitmap is not a constructor argument, so it stays null until a caller assigns it. Unlike
 * FileInfoModel, this class does not implement Serializable.
 */
package com.callelia.cycliqplus2.data.model;

import android.graphics.Bitmap;

import androidx.documentfile.provider.DocumentFile;

import java.util.Date;

public class FileModel {
    public String mFilePath;
    public String mFileName;
    public String mDateModified;
    public String mDate;
    public String mTime;
    public int mDuration;
    public Date mLastModDate;
    public long mSize;
    public String mFps;
    public boolean mSavedInSDCard;  // true: the file is saved in the SD card.
    public Bitmap mBitmap;
    public DocumentFile mDocumentFile;   //document file


    /**
     * lastModDate comes before modifiedDate here, the reverse of their field order. The three
     * String arguments for modification date, date and time share a type, so swapping them
     * compiles without error.
     */
    public FileModel(String filePath, String name,Date lastModDate, String modifiedDate, String date, String time, int duration, long size, String fps, boolean savedInSDCard,  DocumentFile documentFile ) {
        mFilePath = filePath;
        mFileName = name;
        mLastModDate = lastModDate;
        mDateModified = modifiedDate;
        mDate = date;
        mTime = time;
        mDuration = duration;
        mSize = size;
        mFps = fps;
        mSavedInSDCard = savedInSDCard;
        mDocumentFile = documentFile;

    }
}
