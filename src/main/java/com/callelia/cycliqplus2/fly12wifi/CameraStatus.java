/*
 * Decides whether the camera can take another action, using the shared CameraInfo fields and one
 * busy flag. init must run first: it stores the context and the Handler that the toast paths use.
 * Each check can show a short toast saying why the camera is busy, posting it through the Handler
 * when called off the main thread. canSwitch combines the busy flag with the video recording,
 * video timelapse and photo capture checks, so it is false when any of them holds.
 */
package com.callelia.cycliqplus2.fly12wifi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.callelia.cycliqplus2.R;
import com.zenlavik.util.WifiUtil;
import com.zenlavik.widget.FNToast;

public class CameraStatus {

    /**
     * True means ready. setSettingReady(false) marks the camera busy until set back, and init
     * resets it to true.
     */
    private static boolean isSettingReady = true;

    private static Handler mHandler;

    private static Context mContext;

    private static WifiUtil mWifi;

    public static void init(Context context) {

        mContext = context;

        mWifi = WifiUtil.getInstance(mContext);

        isSettingReady = true;

        // new Handler() binds to the looper of the thread calling init, so posted toasts reach the
        // main thread only when init runs there.
        mHandler = new Handler();
    }

    public static void setSettingReady(boolean status) {
        isSettingReady = status;
    }

    static boolean isSettingReady(boolean showMessage) {
        return isSettingReady(showMessage, false);
    }

    /**
     * checkDetect true forces false even when ready; the only caller here passes false.
     */
    private static boolean isSettingReady(boolean showMessage, boolean checkDetect) {
        if (isSettingReady == true && checkDetect != true) {
            //This round has been checked, return true
            return true;
        }
        //show toast for busy
        if (showMessage) {
            runOnUiThread(() -> FNToast.makeText(mContext, mContext.getString(R.string.msg_camera_busy), Toast.LENGTH_SHORT).show());
        }
        return false;
    }

    private static boolean isVideoTimelapseMode() {
        // Null means not in timelapse mode, and any other value except "off" means it is.
        return (CameraInfo.VIDEO_TIMELAPSE != null && !CameraInfo.VIDEO_TIMELAPSE.equals("off"));
    }

    private static boolean isVideoRecording(boolean showMessage) {
        // "record" counts as video recording only outside timelapse mode; in timelapse mode the
        // same status is reported by isVideoTimelapsing instead.
        if (CameraInfo.STATUS != null && CameraInfo.STATUS.equals("record") && !isVideoTimelapseMode()) {
            //show toast for video recording
            if (showMessage) {
                runOnUiThread(() -> FNToast.makeText(mContext, mContext.getString(R.string.msg_stop_recording), Toast.LENGTH_SHORT).show());
            }
            return true;
        }
        return false;
    }

    public static boolean isHighResolutionRecording() {
        try {
            // Starts empty so a null resolution skips parsing and the method returns false.
            String[] resolution = new String[0];

            if (CameraInfo.VIDEO_RESOLUTION != null) {
                resolution = CameraInfo.VIDEO_RESOLUTION.split(" ");
            }

            if (isVideoRecording(false) && resolution.length > 1) {
                // For example, "4K 120P" splits into two parts, the second becomes 120 and the
                // method returns true; "1080 60P" gives 60 and returns false.
                float fps = Float.parseFloat(resolution[1].replace("P", ""));

                return fps >= 120;
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after an exception, such as an unparsable frame rate, and then falls back
        // to whether video is recording at all.
        return isVideoRecording(false);
    }

    private static boolean isVideoTimelapsing(boolean showMessage) {
        if (CameraInfo.STATUS != null && CameraInfo.STATUS.equals("record") && isVideoTimelapseMode()) {
            //show toast for video timelapsing
            if (showMessage) {
                runOnUiThread(() -> FNToast.makeText(mContext, mContext.getString(R.string.msg_stop_video_timelapsing), Toast.LENGTH_SHORT).show());
            }
            return true;
        }
        return false;
    }

    static boolean isPhotoTimelapseMode() {
        return (CameraInfo.PHOTO_TIMELAPSE != null && !CameraInfo.PHOTO_TIMELAPSE.equals("off"));
    }

    private static boolean isPhotoTimelapsing(boolean showMessage) {
        // Any "capture" status counts, whether or not photo timelapse mode is set.
        if (CameraInfo.STATUS != null && CameraInfo.STATUS.equals("capture")) {
            //show toast for capture
            if (showMessage) {
                runOnUiThread(() -> FNToast.makeText(mContext, mContext.getString(R.string.msg_stop_photo_timelapsing), Toast.LENGTH_SHORT).show());
            }
            return true;
        }
        return false;
    }

    public static boolean isPhotoBurstMode() {
        // Burst needs photo timelapse off and capture mode "continue" or "burst1".
        return (!isPhotoTimelapseMode() && CameraInfo.CAPTURE_MODE != null && (CameraInfo.CAPTURE_MODE.equals("continue") || CameraInfo.CAPTURE_MODE.equals("burst1")));
    }

    public static boolean canSwitch(boolean showMessage) {
        // && stops at the first failed check, so later checks neither run nor show a toast, and at
        // most one message appears.
        return (isSettingReady(showMessage) && !isVideoRecording(showMessage) && !isVideoTimelapsing(showMessage) && !isPhotoTimelapsing(showMessage));
    }

    static boolean isDownloadReady(boolean showMessage) {
        return false;
    }

    static boolean isAMBA() {
        return (CameraInfo.BRAND != null && CameraInfo.BRAND.toLowerCase().equals("ambarella"));
    }

    static boolean isNovatek() {
        return (CameraInfo.BRAND != null && CameraInfo.BRAND.toLowerCase().equals("novatek"));
    }

    private static void runOnUiThread(java.lang.Runnable runnable) {
        // Runs the task right away on the main thread, and otherwise posts it through the Handler
        // created in init.
        if (Looper.getMainLooper() != Looper.myLooper())
            mHandler.post(runnable);
        else
            runnable.run();
    }
}
