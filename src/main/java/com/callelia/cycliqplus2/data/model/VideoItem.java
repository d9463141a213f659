/*
 * Holds one video's metadata, display geometry, avatar overlay data and clip-edit state as a
 * mutable bean whose accessors store and return values without checks or conversions. Callers
 * therefore keep related fields consistent themselves, such as clip start before end or width
 * beside realWidth. Being Serializable, the whole object graph is written by Java serialization,
 * so any non-null FileInfo, AvatarItem or AvatarData it holds must itself be Serializable or
 * writing fails.
 */
package com.callelia.cycliqplus2.data.model;

import com.callelia.cycliqplus2.file.FileInfo;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * One video: a row of the video table, a file listed on the camera, or the clip being edited.
 * Times are seconds except datetime (epoch ms) and relativeAvatarTime (ms); resolution is the
 * coded width in pixels.
 */
public class VideoItem implements Serializable {

    private int id;
    private String fileName;
    private String name;
    private int duration;
    /**
     * Held as a long, so values above Integer.MAX_VALUE, 2,147,483,647, still fit.
     */
    private long size;
    /**
     * A float, so fractional rates such as 29.97 are kept as given.
     */
    private float frameRate;
    private int resolution;
    private String stringResolution;
    /**
     * Held as a long because epoch milliseconds exceed Integer.MAX_VALUE of about 2.1e9.
     */
    private long datetime;
    private String createDate;
    private String createTime;
    /**
     * An int, not a boolean: isLock returns the raw stored number, so callers compare values
     * rather than test truth.
     */
    private int lock;
    private int type;
    private String url;
    /**
     * Its accessors are named savedInSDCard() for reading and savedInSdcard(boolean) for writing,
     * differing only in letter case.
     */
    private boolean savedInSdcard;
    private String hdVideoPath;
    private int width;
    private int height;
    /**
     * realWidth and realHeight are stored apart from width and height; nothing here derives one
     * pair from the other.
     */
    private int realWidth;
    private int realHeight;
    /**
     * Set independently of the other size fields; no scaling between them happens here.
     */
    private int videoViewlWidth;
    private int videoViewHeight;
    private FileInfo fileInfo;
    private String thumbPath;
    private AvatarItem avatarItem;
    /**
     * Starts as an empty LinkedHashMap, so getAvatarMap returns a map rather than null until
     * setAvatarMap(null) is called; iteration follows insertion order.
     */
    private LinkedHashMap<String, AvatarData> avatarMap = new LinkedHashMap<>();
    private long relativeAvatarTime;
    /**
     * Start and end are set independently, so a start after the end is not rejected here.
     */
    private int subvideoStratTime;
    private int subvideoEndTime;
    private int seekBarStartTime;
    /**
     * The three overlay flags default to false until set.
     */
    private boolean tramlineOn;
    private boolean avatarOn;
    private boolean mapOn;

    /**
     * id can be written here but has no getter in this class.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public float getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(float frameRate) {
        this.frameRate = frameRate;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public void setStringResolution(String stringResolution) {
        this.stringResolution = stringResolution;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int isLock() {
        return lock;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean savedInSDCard() {
        return savedInSdcard;
    }

    public void savedInSdcard(boolean savedInSdcard) {
        this.savedInSdcard = savedInSdcard;
    }

    public String getHdVideoPath() {
        return hdVideoPath;
    }

    public void setHdVideoPath(String hdVideoPath) {
        this.hdVideoPath = hdVideoPath;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getRealWidth() {
        return realWidth;
    }

    public void setRealWidth(int realWidth) {
        this.realWidth = realWidth;
    }

    public int getRealHeight() {
        return realHeight;
    }

    public void setRealHeight(int realHeight) {
        this.realHeight = realHeight;
    }

    public int getVideoViewlWidth() {
        return videoViewlWidth;
    }

    public void setVideoViewlWidth(int videoViewlWidth) {
        this.videoViewlWidth = videoViewlWidth;
    }

    public int getVideoViewHeight() {
        return videoViewHeight;
    }

    public void setVideoViewHeight(int videoViewHeight) {
        this.videoViewHeight = videoViewHeight;
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    public void setFileInfo(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public AvatarItem getAvatarItem() {
        return avatarItem;
    }

    public void setAvatarItem(AvatarItem avatarItem) {
        this.avatarItem = avatarItem;
    }

    /**
     * Returns the live map, not a copy, so entries put through it change this item directly.
     */
    public LinkedHashMap<String, AvatarData> getAvatarMap() {
        return avatarMap;
    }

    /**
     * Stores the given reference as is; later changes by the caller show through this item.
     */
    public void setAvatarMap(LinkedHashMap<String, AvatarData> avatarMap) {
        this.avatarMap = avatarMap;
    }

    public long getRelativeAvatarTime() {
        return relativeAvatarTime;
    }

    public void setRelativeAvatarTime(long relativeAvatarTime) {
        this.relativeAvatarTime = relativeAvatarTime;
    }

    public int getSubvideoStratTime() {
        return subvideoStratTime;
    }

    public void setSubvideoStratTime(int subvideoStratTime) {
        this.subvideoStratTime = subvideoStratTime;
    }

    public int getSubvideoEndTime() {
        return subvideoEndTime;
    }

    public void setSubvideoEndTime(int subvideoEndTime) {
        this.subvideoEndTime = subvideoEndTime;
    }

    public int getSeekBarStartTime() {
        return seekBarStartTime;
    }

    /**
     * seekBarStartTime is a separate int from subvideoStratTime; setting one leaves the other
     * unchanged.
     */
    public void setSeekBarStartTime(int seekBarStartTime) {
        this.seekBarStartTime = seekBarStartTime;
    }

    public boolean isTramlineOn() {
        return tramlineOn;
    }

    public void setTramlineOn(boolean tramlineOn) {
        this.tramlineOn = tramlineOn;
    }

    public boolean isAvatarOn() {
        return avatarOn;
    }

    public void setAvatarOn(boolean avatarOn) {
        this.avatarOn = avatarOn;
    }

    public boolean isMapOn() {
        return mapOn;
    }

    public void setMapOn(boolean mapOn) {
        this.mapOn = mapOn;
    }
}
