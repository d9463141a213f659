package com.callelia.cycliqplus2.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.callelia.cycliqplus2.data.model.AvatarData;

import java.util.Collections;

public class MapImageUtils {

    /**
     * The largest centred circle of the map snapshot, on a transparent square.
     */
    public static Bitmap getCroppedBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * The frame with the map in its bottom-right corner, placed as with the ride overlay but
     * without any metrics. A null map leaves the frame as it is.
     */
    public static Bitmap mergeBitmap(Bitmap frame, Bitmap map) {
        return StravaImageUtils.mergeBitmap(frame, null, new AvatarData(), Collections.<String>emptyList(), map);
    }
}
