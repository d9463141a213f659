/*
 * Checks under Robolectric how ActionSlideExpandableListView handles a list of three plain rows.
 * Each row's hidden part starts gone and opens when its toggle view is clicked. Opening a second
 * row closes the first. Views are always taken from the list's own adapter, because the rows built
 * here never hide anything themselves.
 */
package com.callelia.expandlist;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.callelia.cycliqplus2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tapping a row's toggle opens its hidden part; one row is open at a time. */
@RunWith(RobolectricTestRunner.class)
public class SlideExpandableListViewTest {

    /**
     * Builds a row holding the two ids the list looks up: the toggle to click and the part to show
     * or hide. The answer starts visible, so any GONE seen later was set by the list's adapter.
     */
    private static View row(Context context) {
        LinearLayout row = new LinearLayout(context);
        TextView question = new TextView(context);
        question.setId(R.id.expandable_toggle_button);
        TextView answer = new TextView(context);
        answer.setId(R.id.expandable);
        answer.setText("answer");
        row.addView(question);
        row.addView(answer);
        return row;
    }

    @Test
    public void openingARowClosesTheRowOpenBefore() {
        Context context = RuntimeEnvironment.getApplication();
        ActionSlideExpandableListView list = new ActionSlideExpandableListView(context);
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return 3; }
            public Object getItem(int position) { return position; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) {
                // A row passed back in is reused as is, which lets the test rebuild position 0
                // from the first row and read the state the list applies to it.
                return convertView != null ? convertView : row(context);
            }
        });
        ListAdapter adapter = list.getAdapter();

        View first = adapter.getView(0, null, list);
        assertEquals(View.GONE, first.findViewById(R.id.expandable).getVisibility());
        first.findViewById(R.id.expandable_toggle_button).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.expandable).getVisibility());

        // Opens a fresh row for position 1 while position 0 is still open.
        adapter.getView(1, null, list).findViewById(R.id.expandable_toggle_button).performClick();
        // A row rebuilt for position 0 now shows it closed; position 1 shows open.
        assertEquals(View.GONE, adapter.getView(0, first, list).findViewById(R.id.expandable).getVisibility());
        // A new view for position 1 also shows it open, so the open state follows the position,
        // not the clicked view.
        assertEquals(View.VISIBLE, adapter.getView(1, null, list).findViewById(R.id.expandable).getVisibility());
    }
}
