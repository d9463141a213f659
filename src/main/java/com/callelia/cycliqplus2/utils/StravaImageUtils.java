/*
 * Builds a shareable image by copying a base bitmap and drawing onto it a logo in the bottom-right
 * corner and a dial at the bottom-left that shows up to three ride metrics from AvatarData.
 * mergeBitmap is the entry point. It passes the dial image and the chosen metric names to
 * addStravaOverlay, which assigns names to the centre, right and left slots and calls
 * doMakeDrawing to paint them. A single Paint is passed through every text and image helper, and
 * each helper sets only the typeface, size, colour or alignment it relies on, so call order
 * decides what a later helper inherits. Positions and sizes are fractions of the dial width and
 * the image height, with separate offsets for images 1280 pixels wide or less and for some screen
 * densities.
 */
package com.callelia.cycliqplus2.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.core.content.res.ResourcesCompat;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.model.AvatarData;
import com.callelia.cycliqplus2.data.preferences.OverlaySharedPrefUtility;
import com.callelia.cycliqplus2.ui.application.MainApplication;

import java.util.List;

import timber.log.Timber;

public class StravaImageUtils {

    /**
     * Returns a new ARGB_8888 bitmap the size of bitmap1 with bitmap1 drawn at the origin, or null
     * when bitmap1 is null. The logo and the dial are added only when avatarData is non-null. The
     * dial also needs at least one selected metric name, and bitmap2 is the dial image, which
     * doMakeDrawing may swap for a speed dial.
     */
    public static Bitmap mergeBitmap(Bitmap bitmap1, Bitmap bitmap2, AvatarData avatarData, List<String> selectedRoot, Bitmap logoBitmap) {

        if (bitmap1 == null) {
            return null;
        }
        int w, h;
        w = bitmap1.getWidth();
        h = bitmap1.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bitmap1, 0, 0, null);
        if (avatarData != null) {
            if (logoBitmap != null) {
                // The logo side is 32 percent of the 40 percent dial width. For a 1920-pixel-wide
                // image, 1920 * 0.4 = 768 and 768 * 0.32 = 245.76, so the logo is 245 by 245.
                int sz = (int) ((int) (w*0.4) * 0.32);
                logoBitmap = MapImageUtils.getResizedBitmap(logoBitmap, sz, sz);
                int rightMargin = PixelUtils.dpToPx(MainApplication.getInstance().getApplicationContext(), 14);
                int bottomMargin = PixelUtils.dpToPx(MainApplication.getInstance().getApplicationContext(),12);
                // Placed 14 dp from the right edge and 12 dp from the bottom. It is drawn before
                // the overlay, so anything the overlay paints later lies on top of it.
                canvas.drawBitmap(logoBitmap, canvas.getWidth() - logoBitmap.getWidth() - rightMargin, canvas.getHeight()  - logoBitmap.getHeight()- bottomMargin, null);
            }
            if (selectedRoot != null && selectedRoot.size() > 0) {
                addStravaOverlay(canvas, bitmap2, w, h, avatarData, selectedRoot);
            }
        }

        canvas.save();
        canvas.restore();
        return bitmap;
    }

    /**
     * Maps the metric list onto three slots by index: centre (foot), right and left, where a
     * negative index leaves that slot empty. One name fills only the centre. An empty list or one
     * longer than three draws nothing.
     */
    public static void addStravaOverlay(Canvas canvas, Bitmap overlayImage, int imageWidth, int imageHeight, AvatarData avatarData, List<String> selectedRoot) {
        if (selectedRoot.size() == 1) {
            doMakeDrawing(canvas, overlayImage, imageWidth, imageHeight, avatarData, selectedRoot, 0, -1, -2);
        } else if (selectedRoot.size() == 2) {
            // Stays 0 when "Speed" is absent, which makes leftIndex 1.
            int speedIndex = 0;
            if (selectedRoot.contains("Speed")) {
                speedIndex = selectedRoot.indexOf("Speed");
            }
            // With two metrics, "Speed" takes the centre wherever it sits and the other goes to
            // the left. If "Speed" is absent, the first goes to the centre.
            int footIndex = speedIndex;
            int rightIndex = -1;
            int leftIndex = 1 - speedIndex;
            doMakeDrawing(canvas, overlayImage, imageWidth, imageHeight, avatarData, selectedRoot, footIndex, rightIndex, leftIndex);
        } else if (selectedRoot.size() == 3) {
            int speedIndex = -1;
            if (selectedRoot.contains("Speed")) {
                speedIndex = selectedRoot.indexOf("Speed");
            }
            int footIndex, leftIndex, rightIndex;
            // Speed at index 1 gives centre 1, left 0, right 2. Speed at index 2 gives centre 2,
            // left 0, right 1. Speed at index 0, or no Speed, keeps list order: centre 0, left 1,
            // right 2.
            if (1 == speedIndex) {
                footIndex = 1;
                leftIndex = 0;
                rightIndex = 2;
            } else {
                footIndex = 0;
                leftIndex = 1;
                rightIndex = 2;
                if (2 == speedIndex) {
                    footIndex = 2;
                    leftIndex = 0;
                    rightIndex = 1;
                }
            }
            doMakeDrawing(canvas, overlayImage, imageWidth, imageHeight, avatarData, selectedRoot, footIndex, rightIndex, leftIndex);
        }
    }

    /**
     * Draws the dial at the bottom-left, then the centre value, then the optional right and left
     * values with their unit labels and bar images. Each metric's text from
     * ImageUtils.getMetricText is split on ':' into a value (before) and a unit label (after). For
     * the centre only the value is drawn.
     */
    private static void doMakeDrawing(Canvas canvas, Bitmap overlayImage, int imageWidth, int imageHeight, AvatarData avatarData, List<String> selectedRoot, int footIndex, int rightIndex, int leftIndex) {
        int bottomMargin = PixelUtils.dpToPx(MainApplication.getInstance().getApplicationContext(), 5);
        int rightMargin = PixelUtils.dpToPx(MainApplication.getInstance().getApplicationContext(), 8);
        Resources resources = MainApplication.getAppContext().getResources();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        String middleMetric = selectedRoot.get(footIndex);
        String middleText = ImageUtils.getMetricText(avatarData, middleMetric);
        String types[] = middleText.split(":");
        String middleValue = "", middleType = "";
        if (types.length > 0) {
            middleValue = types[0];
            middleType = types[1];
        }
        // A Speed centre value replaces the supplied dial with a drawable chosen by speed band;
        // "N/A" keeps the supplied dial.
        if (StringUtils.isSame(middleMetric, "Speed") && !middleValue.equalsIgnoreCase("N/A")) {
            // If parsing fails, the speed stays 0.0 and band 0 is used.
            Double doubleSpeed = 0.0;
            try {
                doubleSpeed = Double.parseDouble(middleValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // One band per 4 units, capped at 17. A speed of 37.5 gives floor(9.375) = 9, so
            // "dashboard_9", or "dashboard_9_mph" when the stored measurement is "imperial". A
            // speed of 70 gives band 17.
            int drawableIndex = (int) Math.floor(doubleSpeed / 4.0);
            if (drawableIndex >= 17)
                drawableIndex = 17;
            OverlaySharedPrefUtility appPreferences = OverlaySharedPrefUtility.getInstance(MainApplication.getInstance().getApplicationContext());
            boolean metric = StringUtils.isSame(appPreferences.getStravaMeasurement(), "imperial");
            String dialIcon = "dashboard_" + drawableIndex + (metric ? "_mph" : "");
            int resourceId = resources.getIdentifier(dialIcon, "drawable", MainApplication.getAppContext().getPackageName());
            // The dial is resized to 40 percent of the image width with a 0.39 height ratio, for
            // example 768 by 299 for a 1920-wide image, and keeps the density of the supplied
            // dial.
            int size = (int) (imageWidth * 0.4);
            overlayImage = getBitmapFromResource(resourceId, size, (int) (size * 0.39), overlayImage.getDensity());
        }
        int leftSpace = PixelUtils.dpToPx(MainApplication.getInstance().getApplicationContext(), 6);
        int centerX = (overlayImage.getWidth() / 2 + bottomMargin);
        int dialWidth = overlayImage.getWidth();
        int dialHeight = overlayImage.getHeight();
        // The dial's bottom sits 8 dp above the image bottom, and the dial is inset 6 dp from the
        // left edge.
        int startY = imageHeight - rightMargin - overlayImage.getHeight();
        canvas.drawBitmap(overlayImage, leftSpace, startY, paint);
        // Centre text is 8.5 percent of the dial width, or 8 percent on images 1280 wide or less.
        // The short addAvatarData overload draws it bold and white, centred half the dial height
        // above the bottom margin.
        int textSize = (int) (0.085 * dialWidth);
        int speedX = overlayImage.getWidth() / 2 + rightMargin - bottomMargin;
        int speedY = imageHeight - dialHeight / 2 - rightMargin;
        if (imageWidth <= 1280) {
            speedX = overlayImage.getWidth() / 2 + rightMargin - bottomMargin + 2;
            textSize = (int) (0.08 * dialWidth);
        }
        addAvatarData(canvas, speedX, speedY, paint, middleValue, textSize, middleMetric);
        // Side values and unit labels use 7.5 and 4.2 percent of the dial width, or 7 and 4.7
        // percent below 1280. An image exactly 1280 wide takes these larger sizes but the
        // narrow-image offsets elsewhere.
        textSize = (int) (0.075 * dialWidth);
        int avatarTextSize = (int) (0.042 * dialWidth);
        if (imageWidth < 1280) {
            textSize = (int) (0.07 * dialWidth);
            avatarTextSize = (int) (0.047 * dialWidth);
        }
        // Value and unit rows sit at fixed fractions of the dial height above the image bottom.
        // For a 300-pixel dial in a 1080-high wide image, values go at 1080 - 240 = 840 and units
        // at 1080 - 198 = 882.
        int speedValueY = (int) (imageHeight - overlayImage.getHeight() * 0.8);
        if (imageWidth <= 1280) {
            speedValueY = (int) (imageHeight - overlayImage.getHeight() * 0.85);
        }
        int speedTypeY = (int) (imageHeight - overlayImage.getHeight() * 0.66);
        if (imageWidth <= 1280) {
            speedTypeY = (int) (imageHeight - overlayImage.getHeight() * 0.72);
        }

        // At the listed densities from 360 to 480 dpi, the rows use slightly different fractions,
        // overriding the values just computed.
        DisplayMetrics metrics = MainApplication.getAppContext().getResources().getDisplayMetrics();
        int density = metrics.densityDpi;
        if (density == DisplayMetrics.DENSITY_360 || density == DisplayMetrics.DENSITY_400 || density == DisplayMetrics.DENSITY_420 || density == DisplayMetrics.DENSITY_XXHIGH) {
            speedValueY = (int) (imageHeight - overlayImage.getHeight() * 0.77);
            if (imageWidth <= 1280) {
                speedValueY = (int) (imageHeight - overlayImage.getHeight() * 0.78);
            }
            speedTypeY = (int) (imageHeight - overlayImage.getHeight() * 0.64);
            if (imageWidth <= 1280) {
                speedTypeY = (int) (imageHeight - overlayImage.getHeight() * 0.66);
            }
        }
        // Right slot: the value is centred 27 percent of the dial width right of centerX, the unit
        // label is right-aligned near the dial's right edge, and the bar image is centred 20
        // percent right of centerX on the unit row. The value uses whatever typeface the paint
        // still carries from the centre call, which set bold.
        if (rightIndex >= 0) {
            String metric = selectedRoot.get(rightIndex);
            String text = ImageUtils.getMetricText(avatarData, metric);
            types = text.split(":");
            if (types.length > 0) {
                middleValue = types[0];
                middleType = types[1];
            }
            int distanceValueX = (int) (centerX + overlayImage.getWidth() * 0.27);
            int wattsX = (int) (centerX + overlayImage.getWidth() * 0.2);
            // The unit label's right edge is dialWidth less 5 dp and 10 dp. It becomes 7 dp at 560
            // dpi, and on images 1280 wide or less it becomes 4 dp, or 2 dp at 560 dpi.
            int distanceTypeX = dialWidth - bottomMargin - PixelUtils.dpToPx(MainApplication.getInstance().getApplicationContext(), 10);
            if (density == DisplayMetrics.DENSITY_560) {
                distanceTypeX = dialWidth - bottomMargin - PixelUtils.dpToPx(MainApplication.getInstance().getApplicationContext(), 7);
            }
            addAvatarData(canvas, distanceValueX, speedValueY, paint, middleValue, metric, textSize, Color.BLACK);
            if (imageWidth <= 1280) {
                distanceTypeX = dialWidth - bottomMargin - PixelUtils.dpToPx(MainApplication.getInstance().getApplicationContext(), 4);
                if (density == DisplayMetrics.DENSITY_560) {
                    distanceTypeX = dialWidth - bottomMargin - PixelUtils.dpToPx(MainApplication.getInstance().getApplicationContext(), 2);
                }
            }
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            addRightMetric(canvas, distanceTypeX, speedTypeY, paint, middleType, metric, avatarTextSize, Color.BLACK);
            int resourceId = getResourceId(metric, avatarData);
            drawWattage(resourceId, imageWidth, wattsX, speedTypeY, canvas, paint, overlayImage.getDensity());
        }
        // Left slot mirrors the right: a bold value centred 20 percent of the dial width from the
        // left margin, a left-aligned unit label at 6 percent, and the bar image centred at 27
        // percent.
        if (leftIndex >= 0) {
            String metric = selectedRoot.get(leftIndex);
            String text = ImageUtils.getMetricText(avatarData, metric);
            types = text.split(":");
            if (types.length > 0) {
                middleValue = types[0];
                middleType = types[1];
            }
            int rateValueX = (int) (bottomMargin + overlayImage.getWidth() * 0.2);
            int rateTypeX = (int) (bottomMargin + overlayImage.getWidth() * 0.06);
            int wattsX = (int) (bottomMargin + overlayImage.getWidth() * 0.27);
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            addAvatarData(canvas, rateValueX, speedValueY, paint, middleValue, metric, textSize, Color.BLACK);
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            addLeftMetric(canvas, rateTypeX, speedTypeY, paint, middleType, metric, avatarTextSize, Color.BLACK);
            int resourceId = getResourceId(metric, avatarData);
            drawWattage(resourceId, imageWidth, wattsX, speedTypeY, canvas, paint, overlayImage.getDensity());
        }
    }

    /**
     * Returns the bar image id that AvatarData holds for a known metric key, or metric_bar0 for
     * any other key.
     */
    public static int getResourceId(String key, AvatarData model) {
        int resourceId = R.drawable.metric_bar0;
        if (StringUtils.isSame(key, "HeartRate")) {
            resourceId = model.getHeartrateImage();
        }
        if (StringUtils.isSame(key, "Power")) {
            resourceId = model.getWattsImage();
        }
        if (StringUtils.isSame(key, "Speed")) {
            resourceId = model.getVelocitySmoothImage();
        }
        if (StringUtils.isSame(key, "Elevation")) {
            resourceId = model.getAltitudeImage();
        }
        if (StringUtils.isSame(key, "Gradient")) {
            resourceId = model.getGradeSmoothImage();
        }
        if (StringUtils.isSame(key, "Cadence")) {
            resourceId = model.getCadenceImage();
        }
        return resourceId;
    }

    /**
     * Draws a centre value in bold white; the bold typeface stays on the paint after the call.
     */
    public static void addAvatarData(Canvas canvas, int centerX, int centerY, Paint paint, String value, int textSize, String metric) {
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        addAvatarData(canvas, centerX, centerY, paint, value, metric, textSize, Color.WHITE);
    }

    /**
     * A blank value becomes "--" for every metric except "ShowMap", so a blank ShowMap value draws
     * nothing. The text is centred on centerX in a box reaching centerY / 2 on each side of the
     * point. The baseline formula reduces to centerY minus the average of the font's top and
     * bottom metrics, which centres the glyphs vertically. The paint is left with CENTER
     * alignment.
     */
    public static void addAvatarData(Canvas canvas, int centerX, int centerY, Paint paint, String value, String metric, float textSize, int color) {
        if (!StringUtils.isSame(metric, "ShowMap")) {
            if (StringUtils.isBlank(value))
                value = "--";
        }
        int halfSize = centerY / 2;
        if (StringUtils.isNotBlank(value) && !value.equals(null)) {
            paint.setTextSize(textSize);
            int left = centerX - halfSize;
            int top = centerY - halfSize;
            int right = centerX + halfSize;
            int bottom = centerY + halfSize;
            Rect textBound = new Rect(left, top, right, bottom);
            paint.setColor(Color.TRANSPARENT);
            canvas.drawRect(textBound, paint);
            paint.setColor(color);
            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            int baseline = (textBound.bottom + textBound.top - fontMetrics.bottom - fontMetrics.top) / 2;
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(value, textBound.centerX(), baseline, paint);
        }
    }

    /**
     * Draws the unit label left-aligned from centerX with its baseline one text-height below
     * centerY, so the text hangs down from that line. It uses the same blank-value rule as
     * addAvatarData.
     */
    private static void addLeftMetric(Canvas canvas, int centerX, int centerY, Paint paint, String value, String metric, float textSize, int color) {
        if (!StringUtils.isSame(metric, "ShowMap")) {
            if (StringUtils.isBlank(value))
                value = "--";
        }
        if (StringUtils.isNotBlank(value)) {
            paint.setTextSize(textSize);
            Rect textBound = new Rect();
            paint.getTextBounds(value, 0, value.length(), textBound);
            paint.setColor(color);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(value, centerX, centerY + textBound.height(), paint);
        }
    }

    /**
     * Draws the label right-aligned at centerX. Offsetting by the text bounds places the glyph
     * tops on centerY, because bounds.top is negative above the baseline.
     */
    private static void addRightMetric(Canvas canvas, int centerX, int centerY, Paint paint, String value, String metric, float textSize, int color) {
        if (!StringUtils.isSame(metric, "ShowMap")) {
            if (StringUtils.isBlank(value))
                value = "--";
        }
        if (StringUtils.isNotBlank(value)) {
            paint.setTextSize(textSize);
            Rect textBound = new Rect();
            paint.getTextBounds(value, 0, value.length(), textBound);
            paint.setColor(color);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(value, centerX - textBound.left, centerY - textBound.top, paint);
        }
    }

    /**
     * Loads a drawable resource as a bitmap. It scales the bitmap to width by height and sets
     * density only when both sizes are positive; otherwise the drawable's bitmap is returned
     * unscaled. Returns null if the resource fails to load or is not a BitmapDrawable, after
     * printing or logging the exception.
     */
    private static Bitmap getBitmapFromResource(int resource, int width, int height, int density) {
        Bitmap bitmap = null;
        try {
            Resources resources = MainApplication.getAppContext().getResources();
            Drawable drawable = null;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    drawable = ResourcesCompat.getDrawable(resources, resource, null);
                else
                    drawable = MainApplication.getAppContext().getResources().getDrawable(resource);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (drawable != null) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null && width > 0 && height > 0) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    bitmap.setDensity(density);
                }
            }
        } catch (Exception e) {
            Timber.d(e);
        }
        return bitmap;
    }

    /**
     * Draws a metric's bar image centred horizontally on wattsX with its top at startY, and draws
     * nothing if the resource fails to load. On images 1280 wide or less, a 100 by 40 source
     * becomes 62 by 24. On wider images it becomes 105 by 38, because the width is divided by 0.95
     * and the height multiplied by it.
     */
    private static void drawWattage(int resourceId, int imageWidth, int wattsX, int startY, Canvas canvas, Paint paint, int density) {
        Bitmap bmp = null;
        if (imageWidth <= 1280) {
            Bitmap wattsImage = getBitmapFromResource(resourceId, 0, 0, density);
            if (wattsImage != null) {
                bmp = Bitmap.createScaledBitmap(wattsImage, (int) (wattsImage.getWidth() / 1.6), (int) (wattsImage.getHeight() * 0.6), true);
                bmp.setDensity(density);
            }
        } else {
            Bitmap wattsImage = getBitmapFromResource(resourceId, 0, 0, density);
            if (wattsImage != null) {
                bmp = Bitmap.createScaledBitmap(wattsImage, (int) (wattsImage.getWidth() / 0.95), (int) (wattsImage.getHeight() * 0.95), true);
                bmp.setDensity(density);
            }
        }
        if (bmp != null) {
            canvas.drawBitmap(bmp, wattsX - (bmp.getWidth() / 2), startY, paint);
        }
    }
}
