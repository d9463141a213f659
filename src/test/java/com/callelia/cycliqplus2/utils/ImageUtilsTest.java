/*
 * Checks ImageUtils' ride-overlay texts and metric bars, its bitmap helpers for the tramline
 * picture, and MapImageUtils' round map inset. Native graphics let the tests read real pixels
 * back. Metric text depends on the measurement stored in OverlaySharedPrefUtility's shared
 * instance and on the default locale, so tearDown restores both. The pixel checks use one-colour
 * bitmaps from solid, so each expected colour follows from the geometry alone.
 */
package com.callelia.cycliqplus2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.model.AvatarData;
import com.callelia.cycliqplus2.data.preferences.OverlaySharedPrefUtility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Taken when the test instance is built, before any test changes the default.
     */
    private final Locale defaultLocale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(defaultLocale);
        // The preferences object outlives the test.
        OverlaySharedPrefUtility.getInstance(context).setStravaMeasurement("metric");
    }

    // ---- ImageUtils: the ride overlay's readings

    @Test
    public void metricTextIsValueAndUnitInTheChosenMeasurement() {
        // The speed is parsed back by the dial, whatever the phone's language.
        Locale.setDefault(Locale.GERMANY);
        OverlaySharedPrefUtility.getInstance(context).setStravaMeasurement("metric");
        AvatarData data = new AvatarData();
        data.setVelocitySmooth("10");
        data.setAltitude("100");
        data.setHeartrate("145.4");
        // 10 × 3.6 gives 36.0 km/h; the dot under a German default locale shows the number is
        // formatted without the locale.
        assertEquals("36.0:km/h", ImageUtils.getMetricText(data, AvatarData.METRICS_SPEED));
        assertEquals("100:m", ImageUtils.getMetricText(data, AvatarData.METRICS_ELEVATION));
        // "145.4" shows as 145: heart rate is given as a whole number.
        assertEquals("145:bpm", ImageUtils.getMetricText(data, AvatarData.METRICS_HEARTRATE));
        // A missing reading keeps its unit, so "value:unit" always splits in two.
        assertEquals(":rpm", ImageUtils.getMetricText(data, AvatarData.METRICS_CADENCE));

        OverlaySharedPrefUtility.getInstance(context).setStravaMeasurement("imperial");
        // Imperial: 10 × 2.237 ≈ 22.37, shown as 22.4 mph; 100 × 3.281 ≈ 328.1, shown as 328 ft.
        assertEquals("22.4:mph", ImageUtils.getMetricText(data, AvatarData.METRICS_SPEED));
        assertEquals("328:ft", ImageUtils.getMetricText(data, AvatarData.METRICS_ELEVATION));
        // The dial is skipped only for "N/A".
        assertEquals("N/A:mph", ImageUtils.getMetricText(new AvatarData(), AvatarData.METRICS_SPEED));
    }

    @Test
    public void metricBarsFillWithTheValueBetweenTheClipsLowestAndHighest() {
        ArrayList<AvatarData> list = new ArrayList<>();
        // The null entry stands for a sample with no heart rate.
        for (String heartrate : new String[]{"100", "150", "200", null}) {
            AvatarData data = new AvatarData();
            data.setHeartrate(heartrate);
            list.add(data);
        }
        List<AvatarData> before = new ArrayList<>(list);
        // Bars scale between the list's lowest (100) and highest (200) reading: 100 gets bar0, 150
        // bar3, 200 bar5, and the missing reading bar0.
        ImageUtils.getNewListWithMetricResourceId(AvatarData.METRICS_HEARTRATE, list);
        // Set in place: the callers ignore the returned list.
        assertSame(before.get(1), list.get(1));
        assertEquals(R.drawable.metric_bar0, list.get(0).getHeartrateImage());
        assertEquals(R.drawable.metric_bar3, list.get(1).getHeartrateImage());
        assertEquals(R.drawable.metric_bar5, list.get(2).getHeartrateImage());
        assertEquals(R.drawable.metric_bar0, list.get(3).getHeartrateImage());
        // The renderer reads the bar of each side metric from the same field.
        assertEquals(R.drawable.metric_bar5, StravaImageUtils.getResourceId(AvatarData.METRICS_HEARTRATE, list.get(2)));
    }

    // ---- ImageUtils: the tramline picture on the save screen

    @Test
    public void tramlineIsDrawnAtTheVideoSizeScaledAndLaidOverTheFrame() {
        View tramline = new View(context);
        tramline.setBackgroundColor(Color.BLUE);
        // The view is laid out at the given size (width 400 afterwards) and drawn, so its
        // bottom-right pixel 399,199 is blue.
        Bitmap drawn = ImageUtils.convertViewToBitmap(tramline, 400, 200);
        assertEquals(400, tramline.getWidth());
        assertEquals(Color.BLUE, drawn.getPixel(399, 199));

        // Scaling to width 100 keeps the aspect ratio: 400x200 becomes 100x50.
        Bitmap scaled = ImageUtils.compressBitmap(drawn, 100);
        assertEquals(100, scaled.getWidth());
        assertEquals(50, scaled.getHeight());

        Bitmap frame = solid(200, 100, Color.RED);
        // The overlay sits at the top-left of a bitmap the frame's size: 0,0 is blue, while 150,75
        // lies outside the 100x50 overlay and stays red; the frame itself is left red.
        Bitmap merged = ImageUtils.mergeBitmap(frame, scaled);
        assertEquals(200, merged.getWidth());
        assertEquals(Color.BLUE, merged.getPixel(0, 0));
        assertEquals(Color.RED, merged.getPixel(150, 75));
        assertEquals(Color.RED, frame.getPixel(0, 0));
    }

    // ---- MapImageUtils

    @Test
    public void mapIsCutToACircleAndPutInTheFramesBottomRightCorner() {
        // A 200x100 input is cut to a 100x100 square, the shorter side; its centre keeps the
        // colour, and corner 2,2 falls outside the circle and is transparent.
        Bitmap round = MapImageUtils.getCroppedBitmap(solid(200, 100, Color.GREEN));
        assertEquals(100, round.getWidth());
        assertEquals(100, round.getHeight());
        assertEquals(Color.GREEN, round.getPixel(50, 50));
        assertEquals(Color.TRANSPARENT, round.getPixel(2, 2));

        // The map is 32% of 40% of the width, 14dp from the right and 12dp from the bottom
        // (mdpi: 14 and 12 px): for 1000x600 it spans x 858..985 and y 460..587.
        Bitmap frame = solid(1000, 600, Color.RED);
        Bitmap merged = MapImageUtils.mergeBitmap(frame, solid(50, 50, Color.GREEN));
        // 860,585 lies just inside the map's lower-left area, 990,590 in the right and bottom
        // margin, and 850,500 left of the map.
        assertEquals(Color.GREEN, merged.getPixel(860, 585));
        assertEquals(Color.RED, merged.getPixel(990, 590));
        assertEquals(Color.RED, merged.getPixel(850, 500));

        // No map yet: the frame alone.
        assertEquals(Color.RED, MapImageUtils.mergeBitmap(frame, null).getPixel(922, 524));
    }

    private static Bitmap solid(int width, int height, int color) {
        // ARGB_8888 keeps alpha and exact colours, so transparent and solid pixels compare
        // exactly.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
