package com.callelia.cycliqplus2.databinding;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callelia.cycliqplus2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each binding of part 2 built on its inflated layout: every field holds the view of that id, of
 * the class the binding casts it to.
 * The Impl constructors are the ones DataBinderMapperImpl calls.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsPart2Test {

    private final Context context =
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    private View inflate(int layout) {
        return LayoutInflater.from(context).inflate(layout, null, false);
    }

    private static void assertView(View root, int id, View field, Class<?> type) {
        assertSame(root.findViewById(id), field);
        assertTrue(type.getSimpleName() + " expected", type.isInstance(field));
    }

    @Test
    public void blurBindingsHoldTheirViews() {
        View root = inflate(R.layout.blur_general_dialog);
        BlurGeneralDialogBinding general = new BlurGeneralDialogBindingImpl(null, root);
        assertView(root, R.id.general_close, general.generalClose, ImageView.class);
        assertView(root, R.id.general_title, general.generalTitle, TextView.class);
        assertView(root, R.id.general_message, general.generalMessage, TextView.class);
        assertView(root, R.id.general_button, general.generalButton, TextView.class);

        root = inflate(R.layout.blur_scan);
        BlurScanBinding scan = new BlurScanBindingImpl(null, root);
        assertView(root, R.id.blurScan_close, scan.blurScanClose, ImageView.class);
        assertView(root, R.id.blurScan_title, scan.blurScanTitle, TextView.class);
        assertView(root, R.id.blurScan_image, scan.blurScanImage, ImageView.class);
        assertView(root, R.id.blurScan_button, scan.blurScanButton, TextView.class);
    }

    @Test
    public void adapterRowBindingsHoldTheirViews() {
        View root = inflate(R.layout.adapter_my_video);
        AdapterMyVideoBinding row = new AdapterMyVideoBindingImpl(null, root);
        assertView(root, R.id.image, row.image, ImageView.class);
        assertView(root, R.id.play_btn, row.playBtn, ImageView.class);
        assertView(root, R.id.name_text, row.nameText, TextView.class);
        assertView(root, R.id.date_text, row.dateText, TextView.class);
        assertView(root, R.id.time_text, row.timeText, TextView.class);
        assertView(root, R.id.duration_text, row.durationText, TextView.class);
        assertView(root, R.id.edit_image, row.editImage, ImageView.class);
        assertView(root, R.id.edit_text, row.editText, TextView.class);

        root = inflate(R.layout.adapter_video_select);
        AdapterVideoSelectBinding cell = new AdapterVideoSelectBindingImpl(null, root);
        assertSame(root, cell.selectAdapterLayout);
        assertSame(root, cell.getRoot());
        assertTrue(root instanceof RelativeLayout);
        assertView(root, R.id.select_adapter_thumbnail, cell.selectAdapterThumbnail, ImageView.class);
        assertView(root, R.id.select_adapter_duration, cell.selectAdapterDuration, TextView.class);
        assertView(root, R.id.select_adapter_checkbox, cell.selectAdapterCheckbox, ImageView.class);
    }

    @Test
    public void toggleBindingsHaveNoFieldsButBindTheirRoot() {
        View root = inflate(R.layout.view_toggle_all);
        ViewToggleAllBinding all = new ViewToggleAllBindingImpl(null, root);
        assertSame(root, all.getRoot());
        assertTrue(root instanceof LinearLayout);
        assertTrue(root.findViewById(R.id.strava_toggle_layout)
                instanceof androidx.constraintlayout.widget.ConstraintLayout);

        root = inflate(R.layout.view_toggle_two);
        assertSame(root, new ViewToggleTwoBindingImpl(null, root).getRoot());
    }
}
