/*
 * Serializable record of one file's path, name, int time, long size, fps text and an SD-card flag,
 * held in public fields that the constructor fills.
 */
package com.callelia.cycliqplus2.models;

import java.io.Serializable;

public class FileInfoModel implements Serializable {
    public String mFilePath;
    public String mFileName;
    public int mTime;
    public long mSize;
    public String mFps;
    public boolean mSavedInSDCard;

    public FileInfoModel(String filePath, String fileName, int time, long size, String fps,
                         boolean savedInSDCard) {
        mFilePath = filePath;
        mFileName = fileName;
        mTime = time;
        mSize = size;
        mFps = fps;
        mSavedInSDCard = savedInSDCard;
    }
}
