/*
 * Checks DiagnosticsUtils' text labels for camera settings: the video format per camera type, the
 * Fly6 segment length and scene mode, and the light mode list read from a SettingsData. Each
 * assertion compares the exact returned string, so spaces, case and the trailing comma are all
 * part of what is tested.
 */
package com.callelia.cycliqplus2.utils;

import static org.junit.Assert.assertEquals;

import com.callelia.cycliqsdk.models.Light;
import com.callelia.cycliqsdk.models.SettingsData;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsUtilsTest {

    @Test
    public void videoFormatIsLabelledFromTheCamerasOwnList() {
        // The same value labels differently per camera type: 4 is "1080p 45fps" here but falls
        // back on the Fly6 CE below.
        assertEquals("1080p 45fps", DiagnosticsUtils.videoFormat(4, BluetoothDeviceType.Fly12));
        assertEquals("1080p 60fps", DiagnosticsUtils.videoFormat(1, BluetoothDeviceType.Fly6GEN3));
        // The Fly6 CE has three formats; a higher value shows the first, as on the settings screen.
        assertEquals("1080p 30fps", DiagnosticsUtils.videoFormat(4, BluetoothDeviceType.Fly6CE));
        // The Fly12 CE's fourth format is HDR (never active together with EIS).
        assertEquals("1080p 30fps HDR", DiagnosticsUtils.videoFormat(3, BluetoothDeviceType.Fly12CE));
        // A value past the camera's list gives an empty string rather than an exception.
        assertEquals("", DiagnosticsUtils.videoFormat(9, BluetoothDeviceType.Fly12));
    }

    @Test
    public void fly6SegmentIndexesBecomeMinutesAndSceneModesTheirNames() {
        assertEquals(5, DiagnosticsUtils.segmentLength(0));
        assertEquals(15, DiagnosticsUtils.segmentLength(2));
        // 0 maps to 5 and 2 maps to 15, but 30 comes back unchanged.
        assertEquals(30, DiagnosticsUtils.segmentLength(30));
        assertEquals("High bitrate", DiagnosticsUtils.sceneMode(1));
    }

    @Test
    public void lightModesAreCommaTerminatedAndNeverEmpty() {
        SettingsData data = new SettingsData();
        data.setLight(new Light("01000000001"));
        // Every mode name is followed by a comma, the last one too.
        assertEquals("Constant high,Organic,", DiagnosticsUtils.getLightModes(data, BluetoothDeviceType.Fly6CE));

        // The GEN3 has no flash modes: its flash bits are left out.
        data.setLight(new Light("01011000"));
        assertEquals("Constant high,", DiagnosticsUtils.getLightModes(data, BluetoothDeviceType.Fly6GEN3));

        data.setLight(new Light("10000000000"));
        assertEquals("Off,", DiagnosticsUtils.getLightModes(data, BluetoothDeviceType.Fly6CE));

        // With studio mode set, the result is only "Studio mode,", although the light set above is
        // still in the data.
        data.setStudio_mode(true);
        assertEquals("Studio mode,", DiagnosticsUtils.getLightModes(data, BluetoothDeviceType.Fly12));
    }
}
