/*
 * Draws a title overlay the size of the video. A scaled reel graphic sits near the bottom centre
 * and, if a title is given, the title is drawn in white text near the middle. The bitmap is saved
 * as a PNG in the images folder under FileUtils.FOLDER_PHONE_PATH. The save result decides whether
 * onPostExecute calls onDone with "success" or onFailure.
 */
package com.callelia.cycliqplus2.tasks;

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
import com.callelia.cycliqplus2.application.MainApplication;
import com.callelia.cycliqplus2.listeners.VideoEditListener;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.callelia.cycliqplus2.utils.PixelUtils;
import com.callelia.cycliqplus2.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;

import timber.log.Timber;

public class HighlightTitleTask extends AsyncTask<Void, Double, String> {

    private Context mContext;
    private VideoEditListener mListener;
    private int mVideoWidth;
    private int mVideoHeight;
    private String mTitleText;
    /**
     * Set by saveBitmapToSDCard when writing the PNG throws; read after the save to pick the
     * result.
     */
    private boolean mSaveFailed;

    public HighlightTitleTask(Context context, int videoWidth, int videoHeight, String title, VideoEditListener listener) {
        this.mContext = context;
        this.mVideoWidth = videoWidth;
        this.mVideoHeight = videoHeight;
        this.mTitleText = title;
        this.mListener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {

        // Create the overlay bitmap, falling back to a smaller config when memory is short
        Bitmap overlayBitmap;
        try {
            overlayBitmap = Bitmap.createBitmap(mVideoWidth, mVideoHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            overlayBitmap = Bitmap.createBitmap(mVideoWidth, mVideoHeight, Bitmap.Config.ALPHA_8);
        }

        // A missing folder is created, while an existing one has its cached watermark images
        // removed through FileUtils before the new image is written.
        File fileWaterMarkFolder = new File(FileUtils.FOLDER_PHONE_PATH + "images");
        if (!fileWaterMarkFolder.exists()) {
            fileWaterMarkFolder.mkdirs();
        } else {
            FileUtils.deleteCachedWaterMarkImages();
        }

        Bitmap highlightReelBackBitmap = BitmapFactory.decodeResource(MainApplication.getInstance().getResources(),
                R.drawable.highlight_reel_front);

        // The reel graphic is scaled to 492 x 153 px regardless of its source size or the video
        // size.
        int reqWidth = 123 * 4;
        int reqHeight = 153;

        Bitmap highlightReelBackBitmap2 = Bitmap.createScaledBitmap(highlightReelBackBitmap, reqWidth, reqHeight, true);

        Canvas overlayCanvas = new Canvas(overlayBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        int center_x = (overlayCanvas.getWidth() - highlightReelBackBitmap2.getWidth()) / 2;
        int center_y = (overlayCanvas.getHeight() - highlightReelBackBitmap2.getHeight()) / 2;

        // The graphic is centred horizontally, with its bottom edge lifted a quarter of its height
        // above the canvas bottom. Example: canvas height 1080 and graphic height 153 give y =
        // 1080 - 153 - 38 = 889.
        overlayCanvas.drawBitmap(highlightReelBackBitmap2, center_x, overlayCanvas.getHeight() - highlightReelBackBitmap2.getHeight() - (highlightReelBackBitmap2.getHeight() / 4), paint);

        if (StringUtils.isNotBlank(mTitleText)) {

            paint.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "Gotham-Book.ttf"));
            float fontSize = PixelUtils.dpToPx(mContext, 36);
            paint.setTextSize(fontSize);

            Rect bounds = new Rect();
            paint.getTextBounds(mTitleText, 0, mTitleText.length(), bounds);

            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);

            int x22 = (overlayCanvas.getWidth() / 2);
            // With centre alignment, x is the text's middle. Subtracting half of descent + ascent
            // (ascent is negative) puts the text's vertical middle at the canvas centre, and the
            // text is then drawn 20 px higher.
            int y22 = (int) ((overlayCanvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));


            overlayCanvas.drawText(mTitleText, x22, y22 - 20, paint);
        }

        overlayCanvas.save(Canvas.ALL_SAVE_FLAG);
        overlayCanvas.restore();


        saveBitmapToSDCard(fileWaterMarkFolder, overlayBitmap);

        // The result is "success" when the image was saved, and that string is what onDone
        // receives. A failed save returns null, so onFailure is called instead.
        return mSaveFailed ? null : "success";
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        if (!StringUtils.isBlank(s)) {
            mListener.onDone(s);
        } else {
            mListener.onFailure();
        }
    }

    /**
     * Writes highlight_title.png, or temp_highlight_title.png when the title is blank, replacing
     * any existing file. PNG is lossless, so the quality value 100 has no effect.
     */
    private void saveBitmapToSDCard(File directory, Bitmap bitmap) {

        String fileName = "highlight_title.png";
        if(StringUtils.isBlank(mTitleText)) {
            fileName = "temp_" + fileName;
        }

        File imageFile = new File(directory, fileName);
        if (imageFile.exists()) {
            imageFile.delete();
        }
        try {

            FileOutputStream out = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

            out.flush();
            out.close();

        } catch (Exception e) {
            // A failed save is logged and the task then reports failure.
            Timber.e("There was a problem saving the bitmap. %s", e.getMessage());
            mSaveFailed = true;
        }
    }
}
