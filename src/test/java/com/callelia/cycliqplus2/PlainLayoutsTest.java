/*
 * Inflates the app's plain layouts with a themed context and checks that each view id the code
 * looks up exists as the expected class. check walks alternating id and class arguments and fails
 * with the id's resource name; inflate feeds it a freshly inflated layout. The first test covers
 * list rows and dialog views, the second covers screens, fragments and included parts, some
 * layouts being checked in both a shared and a specific pass.
 */
package com.callelia.cycliqplus2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.callelia.cycliqplus2.ui.custom.CirclePageIndicator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The plain (non-data-binding) layouts inflate and hold each view the code looks up, as the class
 * the code casts it to. Layouts naming custom views that are not built yet are left out.
 */
@RunWith(RobolectricTestRunner.class)
public class PlainLayoutsTest {

    /**
     * Layouts are inflated against AppTheme, so views that read theme attributes resolve them as
     * they would on screen.
     */
    private final Context context = new ContextThemeWrapper(
            RuntimeEnvironment.getApplication(), R.style.AppTheme);

    /**
     * idsAndClasses alternates id and class, for example (R.id.answer, TextView.class) gives one
     * pass with i = 0; an odd count or a swapped pair throws instead of asserting.
     */
    private View check(View root, Object... idsAndClasses) {
        for (int i = 0; i < idsAndClasses.length; i += 2) {
            int id = (Integer) idsAndClasses[i];
            Class<?> type = (Class<?>) idsAndClasses[i + 1];
            View view = root.findViewById(id);
            // The entry name, such as "answer", makes a failure say which id went wrong rather
            // than print a number.
            String name = context.getResources().getResourceEntryName(id);
            // Must run before the type check, which calls view.getClass and would throw on null.
            assertNotNull(name + " missing", view);
            // isInstance accepts subclasses, so a more specific view still satisfies the class the
            // code casts to.
            assertTrue(name + " is " + view.getClass().getName(), type.isInstance(view));
        }
        return root;
    }

    private View inflate(int layout, Object... idsAndClasses) {
        // With a null parent the root is returned unattached and its own layout params are
        // dropped; only the ids inside matter here.
        return check(LayoutInflater.from(context).inflate(layout, null), idsAndClasses);
    }

    @Test
    public void listRowsAndDialogViewsHoldTheLookedUpViews() {
        inflate(R.layout.checkbox_dialog_box, R.id.dont_show_again, CheckBox.class);
        // The swipe row adds view_background and view_foreground to the same ids the plain
        // scanning row has below.
        inflate(R.layout.item_scanning_swipe,
                R.id.adapter_search_layout, LinearLayout.class, R.id.adapter_search_icon, ImageView.class,
                R.id.adapter_search_name, TextView.class, R.id.adapter_search_status, TextView.class,
                R.id.adapter_search_connect, TextView.class,
                R.id.view_background, RelativeLayout.class, R.id.view_foreground, RelativeLayout.class);
        inflate(R.layout.item_scanning,
                R.id.adapter_search_layout, LinearLayout.class, R.id.adapter_search_icon, ImageView.class,
                R.id.adapter_search_name, TextView.class, R.id.adapter_search_status, TextView.class,
                R.id.adapter_search_connect, TextView.class);
        inflate(R.layout.item_device_select,
                R.id.device_select_layout, LinearLayout.class, R.id.device_select_item_icon, ImageView.class,
                R.id.device_select_item_name, TextView.class, R.id.device_select_item_register, TextView.class);
        // These are the two ids SlideExpandableListAdapter looks up; the expandable part is only
        // used as a View, so that is all it must be.
        inflate(R.layout.item_faq_list,
                R.id.expandable_toggle_button, TextView.class, R.id.expandable, View.class,
                R.id.answer, TextView.class, R.id.faq_tutorial, TextView.class);
        inflate(R.layout.fragment_tutorial,
                R.id.tutorial_list_item_device, TextView.class, R.id.tutorial_list_item_image, ImageView.class,
                R.id.tutorial_list_item_title, TextView.class, R.id.tutorial_list_item_msg, TextView.class);
        inflate(R.layout.item_shared_device,
                R.id.adapter_tutorial_device_layout, LinearLayout.class,
                R.id.adapter_tutorial_device_image, ImageView.class,
                R.id.adapter_tutorial_device_text, TextView.class);
        inflate(R.layout.notification_adapter,
                R.id.adapter_notification_layout, RelativeLayout.class,
                R.id.adapter_notification_image, ImageView.class,
                R.id.adapter_notification_title, TextView.class,
                R.id.adapter_notification_description, TextView.class,
                R.id.adapter_notification_images, ImageView.class);
        // The option's check mark must be a RadioButton, not just any compound button.
        inflate(R.layout.adapter_setting_option,
                R.id.setting_option_layout, LinearLayout.class, R.id.setting_option_name, TextView.class,
                R.id.setting_option_info, ImageView.class, R.id.setting_option_check, RadioButton.class,
                R.id.settings_line, View.class);
        inflate(R.layout.adapter_strava_metric, R.id.txtName, TextView.class, R.id.chkSwitch, CheckBox.class);
        inflate(R.layout.adapter_highlight_length, R.id.item_length_text, TextView.class);
        // adapter_video_new and adapter_video share the name, date, time and edit ids but differ
        // in their image and extra views.
        inflate(R.layout.adapter_video_new,
                R.id.video_adapter_player, RelativeLayout.class, R.id.video_adapter_thumbnail, ImageView.class,
                R.id.video_adapter_play, ImageView.class, R.id.video_player_seekTimeLength, TextView.class,
                R.id.video_adapter_name, TextView.class, R.id.video_adapter_date, TextView.class,
                R.id.video_adapter_time, TextView.class, R.id.video_adapter_edit, LinearLayout.class);
        inflate(R.layout.adapter_video,
                R.id.video_adapter_img, ImageView.class, R.id.video_adapter_name, TextView.class,
                R.id.video_adapter_date, TextView.class, R.id.video_adapter_time, TextView.class,
                R.id.video_adapter_duration, TextView.class, R.id.video_adapter_edit, LinearLayout.class);
        // An ArrayAdapter row without a text view id: the whole layout must be the TextView.
        assertEquals(TextView.class, LayoutInflater.from(context).inflate(R.layout.item_spinner, null).getClass());
    }

    @Test
    public void screensFragmentsAndPartsHoldTheLookedUpViews() {
        // BaseActivity.initToolbar looks these up in every screen that includes the toolbar.
        for (int layout : new int[] {R.layout.activity_device_barcode, R.layout.activity_notification,
                R.layout.activity_strava_settings, R.layout.activity_strava_oauth, R.layout.activity_highlight,
                R.layout.activity_highlight_length, R.layout.activity_tutorial}) {
            inflate(layout, R.id.toolbar, Toolbar.class, R.id.toolbar_center_image, ImageView.class,
                    R.id.toolbar_center_text, TextView.class);
        }
        // content_frame only needs to be a ViewGroup, since views are added into it.
        inflate(R.layout.activity_device_barcode,
                R.id.content_frame, ViewGroup.class, R.id.barcode_code, TextView.class,
                R.id.barcode_continue, TextView.class, R.id.barcode_rescan, TextView.class);
        inflate(R.layout.activity_notification,
                R.id.notification_recyclerView, RecyclerView.class, R.id.notification_msg, TextView.class);
        // connect_view is only used as a View; the remaining ids are cast to the classes listed.
        inflate(R.layout.activity_strava_settings,
                R.id.connect_view, View.class, R.id.strava_athlete_details, LinearLayout.class,
                R.id.strava_show_notif_layout, LinearLayout.class,
                R.id.strava_athlete_details_username_container, LinearLayout.class,
                R.id.strava_athlete_details_name_container, LinearLayout.class,
                R.id.strava_athlete_details_name, TextView.class, R.id.strava_athlete_details_username, TextView.class,
                R.id.strava_clear_layout, LinearLayout.class, R.id.txtConnect, TextView.class,
                R.id.strava_label, TextView.class, R.id.strava_download_maps_layout, LinearLayout.class,
                R.id.stravaDownloadCheckbox, CheckBox.class, R.id.stravaShowCheckbox, CheckBox.class,
                R.id.spnMeasure, Spinner.class, R.id.listMetrics, ListView.class, R.id.txtClear, TextView.class);
        inflate(R.layout.activity_strava_oauth, R.id.progress, ProgressBar.class, R.id.web_oauth, WebView.class);
        inflate(R.layout.activity_highlight_length, R.id.length_recyclerView, RecyclerView.class);
        // The page indicator must be the app's own CirclePageIndicator class.
        inflate(R.layout.activity_tutorial,
                R.id.tutorial_viewpager, ViewPager.class, R.id.tutorial_indicator, CirclePageIndicator.class,
                R.id.tutorial_btn, TextView.class, R.id.tutorial_blur_container, RelativeLayout.class,
                R.id.tutorial_blur_img, ImageView.class, R.id.tutorial_recyclerView, RecyclerView.class);
        inflate(R.layout.fragment_video_list,
                R.id.wifi_tutorial_scrollView, ScrollView.class, R.id.wifi_progress_connecting, ProgressBar.class,
                R.id.wifi_connection_button, TextView.class, R.id.wifi_connection_status, TextView.class,
                R.id.wifi_listView, ListView.class);
        inflate(R.layout.fragment_video_list_saved,
                R.id.videoList_progress, LinearLayout.class, R.id.listView, ListView.class);
        inflate(R.layout.blur_download_thumb,
                R.id.blurView_close, ImageView.class, R.id.blurView_grayText, TextView.class,
                R.id.blur_video_progress_container, LinearLayout.class, R.id.blur_video_progress, ProgressBar.class,
                R.id.blur_video_progress_percentage, TextView.class, R.id.blurView_nameText, TextView.class,
                R.id.blurView_btnText, TextView.class, R.id.blur_video_msg, TextView.class);
        inflate(R.layout.layout_video_player,
                R.id.btnPlay, ImageButton.class, R.id.btnPause, ImageButton.class,
                R.id.txtCurrentTime, TextView.class, R.id.txtTotalTime, TextView.class,
                R.id.seekBarController, SeekBar.class, R.id.videoSurface, SurfaceView.class,
                R.id.layoutController, RelativeLayout.class);
        // Inflated into the CycVideoViewThumb RelativeLayout itself.
        RelativeLayout thumb = new RelativeLayout(context);
        // With attachToRoot true the layout's views become children of thumb, so check searches
        // thumb itself.
        LayoutInflater.from(context).inflate(R.layout.cyc_videoview_thumb, thumb, true);
        check(thumb,
                R.id.video_player_seekContainer, RelativeLayout.class, R.id.video_player_seekTime, TextView.class,
                R.id.video_player_seekTimeLength, TextView.class, R.id.video_player_seekBar, SeekBar.class,
                R.id.video_player_play, ImageView.class,
                R.id.video_player_processingContainer, LinearLayout.class,
                R.id.video_player_container, RelativeLayout.class);
        // Each of the overlay's text slots and headings must be a TextView.
        inflate(R.layout.strava_overlay_layout,
                R.id.stravaLayout, RelativeLayout.class, R.id.left, TextView.class, R.id.center, TextView.class,
                R.id.right, TextView.class, R.id.rightHeading, TextView.class, R.id.leftHeading, TextView.class);
    }
}
