/*
 * Supplies fixed highlight settings keyed by a length in seconds: the selectable lengths, a cut
 * count and a list of variation values. It also has a helper that writes paths into a temporary
 * list file in the FFmpeg concat format. The lookups recognise only the listed lengths, and any
 * other value gives 0 or an empty list.
 */
package com.callelia.cycliqplus2.utils;

import android.content.Context;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.model.HighlightLengthModel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class HighlightUtils {

    public static List<HighlightLengthModel> getLengthList(Context context, int length) {
        List<HighlightLengthModel> lengthList = new ArrayList<>();

        // The boolean is length > option, so a length of 45 gives true for the 30-second entry and
        // false for the 60-second one, while a length of exactly 30 gives false for both.
        HighlightLengthModel highlightLengthModel30 = new HighlightLengthModel(30, context.getString(R.string.seconds_30), length > 30);
        lengthList.add(highlightLengthModel30);
        HighlightLengthModel highlightLengthModel60 = new HighlightLengthModel(60, context.getString(R.string.seconds_60), length > 60);
        lengthList.add(highlightLengthModel60);

        return lengthList;
    }

    public static int getCuts(int length) {
        switch (length) {
            case 10:
                return 5;
            case 30:
                return 6;
            case 60:
                return 12;
        }
        // Lengths other than 10, 30 and 60 fall through to 0.
        return 0;
    }

    public static List<Integer> getVariationList(int length) {
        List<Integer> variations = new ArrayList<>();

        switch (length) {
            case 10:
                variations.addAll(Arrays.asList(3, 1, 1));
                break;
            case 30:
                variations.addAll(Arrays.asList(5, 5, 3, 3, 3, 3, 1, 1, 1));
                break;
            case 60:
                variations.addAll(Arrays.asList(5, 5, 5, 5, 5, 3, 3, 3, 3, 3, 3, 1, 1, 1, 1, 1, 1, 1, 1));
                break;
        }

        // For an unrecognised length the list comes back empty, not null.
        return variations;
    }

    // Returns a path to the generated list on success, and / on failure
    private static String generateList(Object[] list) {
        Writer writer = null;
        File file = null;
        try {
            // The temp file is created in the default temporary directory and is not deleted here,
            // so the caller must remove it.
            file = File.createTempFile("ffmpeg-list", ".txt");
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
            for (Object o : list) {
                // Each item's toString is written as one file '...' line, the entry form that
                // FFmpeg's concat demuxer reads.
                writer.write("file '" + o.toString() + "'\n");
                Timber.d("Writing to list file: file '" + o.toString() + "'");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "/";
        } finally {
            try {
                if (writer != null) writer.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A failed close sets file to null, so the method returns "/" even though every
                // write succeeded.
                file = null;
            }
        }
        return file != null ? file.getAbsolutePath() : "/";
    }
}
