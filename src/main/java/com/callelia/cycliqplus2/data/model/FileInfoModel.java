/*
 * Serializable file record with only public fields: path, name, an int time, a long size, an fps
 * string and an SD-card flag. The constructor always sets isUSB to false, and only a later write
 * to that public field changes it.
 */
package com.callelia.cycliqplus2.data.model;

import java.io.Serializable;

public class FileInfoModel implements Serializable {
    public boolean isUSB;
    public String mFilePath;
    public String mFileName;
    public int mTime;
    public long mSize;
    public String mFps;
    public boolean mSavedInSDCard;      // true: the file is saved in the SD card.


    public FileInfoModel(String filePath, String name, int time, long size, String fps, boolean savedInSDCard) {
        isUSB = false;
        mFilePath = filePath;
        mFileName = name;
        mTime = time;
        mSize = size;
        mFps = fps;
        mSavedInSDCard = savedInSDCard;
    }
}
