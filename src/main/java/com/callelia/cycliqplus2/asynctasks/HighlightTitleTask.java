/*
 * Renders a title card the size of a video frame and writes it as a PNG into an images folder
 * under FileUtils.FOLDER_PHONE_PATH. doInBackground draws a scaled highlight_reel_front graphic
 * near the bottom centre of a blank bitmap. When a title is set, it adds white centred text in the
 * Gotham-Book asset font. saveBitmapToSDCard chooses highlight_title.png or
 * temp_highlight_title.png depending on whether the title is blank, and onPostExecute forwards the
 * result string to the listener.
 */
package com.callelia.cycliqplus2.asynctasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.ui.application.MainApplication;
import com.callelia.cycliqplus2.ui.listeners.VideoEditListener;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.callelia.cycliqplus2.utils.PixelUtils;
import com.callelia.cycliqplus2.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;

import timber.log.Timber;

public class HighlightTitleTask extends AsyncTask<Void, Double, String> {

    private VideoEditListener mListener;
    /**
     * Blank or null means no text is drawn and the image goes to the temp file name.
     */
    private String mTitleText;

    private Context mContext;
    private int mVideoWidth;
    private int mVideoHeight;


    public HighlightTitleTask(Context activity, int frameWidth, int frameHeight, String title, VideoEditListener listener) {
        mContext = activity;
        mVideoWidth = frameWidth;
        mVideoHeight = frameHeight;
        mTitleText = title;

        mListener = listener;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);

        // doInBackground returns the literal success once the image step ends, so onDone receives
        // that string rather than a path.
        if (!StringUtils.isBlank(response)) {
            mListener.onDone(response);
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        Bitmap finalBitmap;
        try {
            // ARGB_8888 takes four bytes per pixel, about 8.3 MB at 1920x1080. On
            // OutOfMemoryError, ALPHA_8 uses one byte per pixel but stores only alpha.
            finalBitmap = Bitmap.createBitmap(mVideoWidth, mVideoHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            finalBitmap = Bitmap.createBitmap(mVideoWidth, mVideoHeight, Bitmap.Config.ALPHA_8);
        }

        File folder = new File(FileUtils.FOLDER_PHONE_PATH + "images");
        // A newly created folder is empty; an existing one triggers
        // FileUtils.deleteCachedWaterMarkImages before the new image is written.
        if (!folder.exists()) {
            folder.mkdirs();
        } else {
            FileUtils.deleteCachedWaterMarkImages();
        }

        // Load and scale the title bitmap
        final int w = 492;
        final int h = 153;
        Bitmap titleBitmap = BitmapFactory.decodeResource(MainApplication.getInstance().getResources(), R.drawable.highlight_reel_front);

        // The graphic is forced to 492x153 whatever the frame size, so it does not scale with the
        // video.
        titleBitmap = Bitmap.createScaledBitmap(titleBitmap, w, h, true);
        Canvas canvas = new Canvas(finalBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // Centres the graphic horizontally, so at 1920 wide its left edge is (1920 - 492) / 2 =
        // 714. Vertically it sits a quarter of its height above the bottom, so at 1080 high its
        // top is 1080 - 153 - 38 = 889.
        int left = (canvas.getWidth() - titleBitmap.getWidth()) / 2;
        int top = (canvas.getHeight() - titleBitmap.getHeight()) / 2;

        // Draw Title bitmap on top of original bitmap
        canvas.drawBitmap(titleBitmap, left, canvas.getHeight() - titleBitmap.getHeight() - titleBitmap.getHeight()/4, paint);

        if (StringUtils.isNotBlank(mTitleText)) {
            Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "Gotham-Book.ttf");
            paint.setTypeface(tf);
            // Text size is 36 dp converted to pixels, so it follows screen density, not the video
            // frame size.
            paint.setTextSize(PixelUtils.dpToPx(mContext, 36));

            Rect textRect = new Rect();
            paint.getTextBounds(mTitleText, 0, mTitleText.length(), textRect);

            // Draw title text on top of original bitmap
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            int xPos = (canvas.getWidth() / 2);
            // Because ascent is negative, subtracting the mean of descent and ascent puts the
            // text's vertical middle on the canvas centre; the text is then drawn 20 px higher.
            int yPos = (int) ((canvas.getHeight() / 2 - ((paint.descent() + paint.ascent()) / 2)));

            canvas.drawText(mTitleText, xPos, yPos - 20, paint);
        }

        canvas.save();
        canvas.restore();

        saveBitmapToSDCard(folder, finalBitmap);

        return "success";
    }

    // Stores the processed frame into an image file
    private void saveBitmapToSDCard(File file, Bitmap bmp) {
        // Writes at quality 100 over any earlier file of the same name; a failed write is only
        // logged, so the task still reports success.
        File image;
        if (StringUtils.isNotBlank(mTitleText)) {
            image = new File(file, "highlight_title" + ".png");
        } else {
            image = new File(file, "temp_highlight_title" + ".png");
        }
        // if file already exists , delete it
        if (image.exists()) {
            image.delete();
        }
        try (FileOutputStream fos = new FileOutputStream(image)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Timber.e("There was a problem saving the bitmap. %s", e.getMessage());
        }
    }


}
