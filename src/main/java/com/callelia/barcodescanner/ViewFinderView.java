/*
 * Dims the screen outside a centred square and outlines that square. The square is recomputed
 * whenever the view's size changes, and getFramingRect hands it to the scanner, which crops frames
 * to it.
 */
package com.callelia.barcodescanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Darkens the screen outside a centred square, the part of the frame that is decoded, and
 * outlines that square.
 */
public class ViewFinderView extends View implements IViewFinder {
    private Rect mFramingRect;
    private final Paint mMaskPaint = new Paint();
    private final Paint mBorderPaint = new Paint();

    public ViewFinderView(Context context) {
        super(context);
        // Translucent black: alpha 0x60 out of 0xFF.
        mMaskPaint.setColor(0x60000000);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // Converts 4 dp to pixels for the current screen density.
        mBorderPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void setupViewFinder() {
        updateFramingRect();
        invalidate();
    }

    @Override
    public Rect getFramingRect() {
        return mFramingRect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateFramingRect();
    }

    private void updateFramingRect() {
        // The side is three quarters of the shorter edge. For a 1080x1920 view: side 810, left
        // 135, top 555. Before layout the size is 0, so the rectangle stays null.
        int side = Math.min(getWidth(), getHeight()) * 3 / 4;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        mFramingRect = side > 0 ? new Rect(left, top, left + side, top + side) : null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mFramingRect == null) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // Four bands (top, left, right, bottom) cover everything outside the square without
        // overlapping.
        canvas.drawRect(0, 0, width, mFramingRect.top, mMaskPaint);
        canvas.drawRect(0, mFramingRect.top, mFramingRect.left, mFramingRect.bottom, mMaskPaint);
        canvas.drawRect(mFramingRect.right, mFramingRect.top, width, mFramingRect.bottom, mMaskPaint);
        canvas.drawRect(0, mFramingRect.bottom, width, height, mMaskPaint);
        canvas.drawRect(mFramingRect, mBorderPaint);
    }
}
