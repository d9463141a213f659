package com.callelia.cycliqplus2.utils;

import android.content.res.Resources;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.ui.application.MainApplication;
import com.callelia.cycliqsdk.models.Light;
import com.callelia.cycliqsdk.models.SettingsData;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;

/**
 * Labels for the diagnostics report, in the words of the settings screens.
 */
public class DiagnosticsUtils {

    /**
     * The Fly12 scene mode as its label on the video settings screen.
     */
    public static String sceneMode(int sceneMode) {
        return label(R.array.scene_options, sceneMode);
    }

    /**
     * Fly6 cameras report the segment length as an index: 0, 1 and 2 are 5, 10 and 15 minutes.
     * Other values are minutes already.
     */
    public static int segmentLength(int loopLength) {
        switch (loopLength) {
            case 0:
                return 5;
            case 1:
                return 10;
            case 2:
                return 15;
            default:
                return loopLength;
        }
    }

    /**
     * The video format label of the device type. The Fly6 CE and GEN3 have three formats; a
     * higher value shows the first. The Fly12 CE's fourth is HDR, never on together with EIS.
     */
    public static String videoFormat(int videoFormat, BluetoothDeviceType type) {
        int clamped = videoFormat > 2 ? 0 : videoFormat;
        if (type == BluetoothDeviceType.Fly6CE) {
            return label(R.array.video_options_fly6ce, clamped);
        } else if (type == BluetoothDeviceType.Fly6GEN3) {
            return label(R.array.video_options_fly6ce3, clamped);
        } else if (type == BluetoothDeviceType.Fly12CE) {
            return label(R.array.video_options_fly12ce, videoFormat);
        }
        return label(R.array.video_options_fly12, videoFormat);
    }

    /**
     * The light modes switched on, each followed by a comma, e.g. "Constant high,Organic,". Never
     * empty: no mode gives "Off,".
     */
    public static String getLightModes(SettingsData data, BluetoothDeviceType type) {
        Resources res = MainApplication.getAppContext().getResources();
        if (type == BluetoothDeviceType.Fly12 && data.getStudio_mode()) {
            return res.getString(R.string.studio_mode) + ",";
        }
        Light light = data.getLight();
        StringBuilder modes = new StringBuilder();
        if (light != null && !light.isOff()) {
            // GEN3 has no medium or flash modes.
            boolean gen3 = type == BluetoothDeviceType.Fly6GEN3;
            append(modes, res, light.isConstantHigh(), R.string.light_constant_high);
            append(modes, res, !gen3 && light.isConstantMedium(), R.string.light_constant_medium);
            append(modes, res, light.isConstantLow(), R.string.light_constant_low);
            append(modes, res, !gen3 && light.isFlashHigh(), R.string.light_flash_high);
            append(modes, res, !gen3 && light.isFlashMedium(), R.string.light_flash_medium);
            append(modes, res, !gen3 && light.isFlashLow(), R.string.light_flash_low);
            append(modes, res, light.isPulseHigh(), R.string.light_pulse_high);
            append(modes, res, !gen3 && light.isPulseMedium(), R.string.light_pulse_medium);
            append(modes, res, light.isPulseLow(), R.string.light_pulse_low);
            append(modes, res, light.isOrganic(), R.string.light_organic);
        }
        if (modes.length() == 0) {
            modes.append(res.getString(R.string.off)).append(",");
        }
        return modes.toString();
    }

    private static void append(StringBuilder modes, Resources res, boolean on, int label) {
        if (on) {
            modes.append(res.getString(label)).append(",");
        }
    }

    // An index outside the list gives an empty label.
    private static String label(int arrayId, int index) {
        String[] labels = MainApplication.getAppContext().getResources().getStringArray(arrayId);
        return index >= 0 && index < labels.length ? labels[index] : "";
    }
}
