package com.callelia.cycliqplus2.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.model.AvatarData;
import com.callelia.cycliqplus2.data.preferences.OverlaySharedPrefUtility;
import com.callelia.cycliqplus2.ui.application.MainApplication;

import java.util.ArrayList;
import java.util.Locale;

public class ImageUtils {

    /**
     * Bar images from empty to full. A metric's bar shows where its value lies between the lowest
     * and highest value of the clip.
     */
    private static final int[] METRIC_BARS = {R.drawable.metric_bar0, R.drawable.metric_bar1,
            R.drawable.metric_bar2, R.drawable.metric_bar3, R.drawable.metric_bar4, R.drawable.metric_bar5};

    /**
     * Draws the view off-screen at exactly width x height, whatever its size on screen.
     */
    public static Bitmap convertViewToBitmap(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Scales the bitmap to the given width, keeping its aspect ratio.
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int width) {
        int height = Math.round((float) bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * A new bitmap the size of base, with overlay drawn over it from the top-left corner.
     */
    public static Bitmap mergeBitmap(Bitmap base, Bitmap overlay) {
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(base, 0, 0, null);
        canvas.drawBitmap(overlay, 0, 0, null);
        return bitmap;
    }

    /**
     * "value:unit" for one metric, e.g. "36.0:km/h" or "145:bpm", in the units of the Strava
     * measurement setting. A missing speed gives "N/A", other missing values an empty value part.
     */
    public static String getMetricText(AvatarData data, String metric) {
        boolean imperial = StringUtils.isSame(OverlaySharedPrefUtility.getInstance(MainApplication.getAppContext()).getStravaMeasurement(), "imperial");
        switch (metric) {
            case AvatarData.METRICS_SPEED:
                // Strava gives metres per second.
                Double speed = parse(data.getVelocitySmooth());
                String speedText = speed == null ? "N/A" : String.format(Locale.US, "%.1f", speed * (imperial ? 2.23694 : 3.6));
                return speedText + ":" + (imperial ? "mph" : "km/h");
            case AvatarData.METRICS_ELEVATION:
                Double altitude = parse(data.getAltitude());
                String altitudeText = altitude == null ? "" : String.format(Locale.US, "%.0f", altitude * (imperial ? 3.28084 : 1));
                return altitudeText + ":" + (imperial ? "ft" : "m");
            case AvatarData.METRICS_HEARTRATE:
                return valueText(data.getHeartrate(), "%.0f") + ":bpm";
            case AvatarData.METRICS_POWER:
                return valueText(data.getWatts(), "%.0f") + ":W";
            case AvatarData.METRICS_GRADIENT:
                return valueText(data.getGradeSmooth(), "%.1f") + ":%";
            case AvatarData.METRICS_CADENCE:
                return valueText(data.getCadence(), "%.0f") + ":rpm";
            default:
                // "ShowMap" has no reading.
                return ":";
        }
    }

    /**
     * Sets, in place on each item, the bar image of the metric to the step matching the item's
     * value within the lowest..highest value of the list. Items without a value get the empty bar.
     */
    public static ArrayList<AvatarData> getNewListWithMetricResourceId(String metric, ArrayList<AvatarData> list) {
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (AvatarData data : list) {
            Double value = parse(getMetricValue(data, metric));
            if (value != null) {
                min = Math.min(min, value);
                max = Math.max(max, value);
            }
        }
        for (AvatarData data : list) {
            Double value = parse(getMetricValue(data, metric));
            int step = 0;
            if (value != null && max > min) {
                step = (int) Math.round((value - min) / (max - min) * (METRIC_BARS.length - 1));
            }
            setMetricImage(data, metric, METRIC_BARS[step]);
        }
        return list;
    }

    private static String getMetricValue(AvatarData data, String metric) {
        switch (metric) {
            case AvatarData.METRICS_SPEED:
                return data.getVelocitySmooth();
            case AvatarData.METRICS_ELEVATION:
                return data.getAltitude();
            case AvatarData.METRICS_HEARTRATE:
                return data.getHeartrate();
            case AvatarData.METRICS_POWER:
                return data.getWatts();
            case AvatarData.METRICS_GRADIENT:
                return data.getGradeSmooth();
            case AvatarData.METRICS_CADENCE:
                return data.getCadence();
            default:
                return null;
        }
    }

    private static void setMetricImage(AvatarData data, String metric, int resourceId) {
        switch (metric) {
            case AvatarData.METRICS_SPEED:
                data.setVelocitySmoothImage(resourceId);
                break;
            case AvatarData.METRICS_ELEVATION:
                data.setAltitudeImage(resourceId);
                break;
            case AvatarData.METRICS_HEARTRATE:
                data.setHeartrateImage(resourceId);
                break;
            case AvatarData.METRICS_POWER:
                data.setWattsImage(resourceId);
                break;
            case AvatarData.METRICS_GRADIENT:
                data.setGradeSmoothImage(resourceId);
                break;
            case AvatarData.METRICS_CADENCE:
                data.setCadenceImage(resourceId);
                break;
        }
    }

    private static String valueText(String value, String format) {
        Double number = parse(value);
        return number == null ? "" : String.format(Locale.US, format, number);
    }

    private static Double parse(String value) {
        if (StringUtils.isBlank(value)) {
            return null;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
