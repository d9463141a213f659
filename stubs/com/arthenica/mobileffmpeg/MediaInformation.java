/*
 * Stand-in for mobile-ffmpeg 4.4 (com.arthenica.mobileffmpeg.MediaInformation): the JSON that the
 * bytedeco ffprobe executable prints for a file (-show_format -show_streams).
 */
package com.arthenica.mobileffmpeg;

import org.json.JSONObject;

public class MediaInformation {

    private final JSONObject json;

    MediaInformation(JSONObject json) {
        this.json = json;
    }

    /** format.duration in seconds as ffprobe prints it, e.g. "3.000000"; null if unknown. */
    public String getDuration() {
        JSONObject format = json.optJSONObject("format");
        return format == null ? null : format.optString("duration", null);
    }
}
