package com.callelia.cycliqplus2.ui.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.callelia.cycliqplus2.R;

/**
 * A spinner over a string array, shown and dropped down in the app's spinner item.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(Context context, String[] items) {
        super(context, R.layout.item_spinner, items);
    }
}
