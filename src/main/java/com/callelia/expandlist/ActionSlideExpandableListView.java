package com.callelia.expandlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * This view extends basic SlideExpandableListView class with supporting action buttons.
 *
 * <p>
 * Don't forget to specify some action button id for concrete view and set listener for it in
 * {@link #setItemActionListener(com.callelia.expandlist.ActionSlideExpandableListView.OnActionClickListener, int...)} method.
 * Supporting {@link com.callelia.expandlist.ActionSlideExpandableListView.OnActionClickListener} listener allow you to set results of action buttons.
 * </p>
 *
 * <p>
 * Do it in the same way as in {@link com.callelia.expandlist.SlideExpandableListView}
 * </p>
 *
 *
 * @see com.callelia.expandlist.SlideExpandableListView
 * @see com.callelia.expandlist.ActionSlideExpandableListView.OnActionClickListener
 */
public class ActionSlideExpandableListView extends SlideExpandableListView {

    /**
     * Интерфейс обратного вызова, который будет вызван при нажатии на action button.
     * Добавьте обработку {@link com.callelia.expandlist.ActionSlideExpandableListView.OnActionClickListener} для {@link ActionSlideExpandableListView}.
     */
    public interface OnActionClickListener {
        void onClick(View listView, View buttonview, int position);
    }

    public ActionSlideExpandableListView(Context context) {
        super(context);
    }

    public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionSlideExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private OnActionClickListener listener;
    private int[] buttonIds = null;

    /**
     * Replaces any earlier listener and ids. Calling with no ids stores an empty array, so no
     * buttons get bound. Ids are applied only when rows are next built.
     */
    public void setItemActionListener(OnActionClickListener listener, int... buttonId) {
        this.listener = listener;
        buttonIds = buttonId;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every row the wrapped adapter returns, recycled or new, gets fresh click listeners. A
        // recycled convertView may still carry the listener and position of another row.
        super.setAdapter(new WrapperListAdapterImpl(adapter) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                final View listView = wrapped.getView(position, convertView, parent);
                // Without ids, or when the wrapped adapter returns null, the row is passed through
                // untouched.
                if (buttonIds != null && listView != null) {
                    for (final int buttonId : buttonIds) {
                        View buttonview = listView.findViewById(buttonId);
                        // Rows that lack a given button id are skipped rather than failing.
                        if (buttonview != null) {
                            buttonview.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The listener is read at click time, so a later
                                    // setItemActionListener, including null, affects buttons
                                    // already bound.
                                    if (listener != null)
                                        listener.onClick(listView, v, position);
                                }
                            });
                        }
                    }
                }
                return listView;
            }
        });
    }
}
