/*
 * Inflates every layout listed in LAYOUTS through DataBindingUtil, in the app theme, and checks
 * the binding's class against its row. It then walks the binding's public final view and binding
 * fields recursively, failing on the first null. The test method drives the loop over rows, while
 * assertFields does the field walk and calls itself for each included binding.
 */
package com.callelia.cycliqplus2.databinding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.callelia.cycliqplus2.R;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every data-binding layout inflated through DataBindingUtil, as the screens do: the mapper picks
 * the binding class the code casts to, the root tag matches, and every view and included binding
 * of that class is found (a missing id, a wrong view class or a missing binding_N tag fails here).
 * MainApplication, the manifest's application, has set up Mapbox for the MapViews.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {

    /**
     * Each row is {layout id, expected binding class}. The test casts row[0] to Integer and row[1]
     * to Class, so both positions and types must hold. Adding a row is all it takes to cover
     * another layout.
     */
    private static final Object[][] LAYOUTS = {
            {R.layout.activity_device_register, ActivityDeviceRegisterBinding.class},
            {R.layout.activity_device_select, ActivityDeviceSelectBinding.class},
            {R.layout.activity_faq, ActivityFaqBinding.class},
            {R.layout.activity_faq_details, ActivityFaqDetailsBinding.class},
            {R.layout.activity_highlight_save, ActivityHighlightSaveBinding.class},
            {R.layout.activity_main, ActivityMainBinding.class},
            {R.layout.activity_my_footage, ActivityMyFootageBinding.class},
            {R.layout.activity_my_videos, ActivityMyVideosBinding.class},
            {R.layout.activity_scanning, ActivityScanningBinding.class},
            {R.layout.activity_setting_about, ActivitySettingAboutBinding.class},
            {R.layout.activity_setting_config, ActivitySettingConfigBinding.class},
            {R.layout.activity_setting_light, ActivitySettingLightBinding.class},
            {R.layout.activity_setting_sound, ActivitySettingSoundBinding.class},
            {R.layout.activity_setting_ssid, ActivitySettingSsidBinding.class},
            {R.layout.activity_setting_tramline, ActivitySettingTramlineBinding.class},
            {R.layout.activity_setting_video, ActivitySettingVideoBinding.class},
            {R.layout.activity_settings, ActivitySettingsBinding.class},
            {R.layout.activity_video_preview_ce2, ActivityVideoPreviewCe2Binding.class},
            {R.layout.activity_video_select, ActivityVideoSelectBinding.class},
            {R.layout.adapter_my_video, AdapterMyVideoBinding.class},
            {R.layout.adapter_video_select, AdapterVideoSelectBinding.class},
            {R.layout.blur_general_dialog, BlurGeneralDialogBinding.class},
            {R.layout.blur_scan, BlurScanBinding.class},
            {R.layout.blur_strava, BlurStravaBinding.class},
            {R.layout.blur_tooltip, BlurTooltipBinding.class},
            {R.layout.fragment_ce_dashboard, FragmentCeDashboardBinding.class},
            {R.layout.fragment_main, FragmentMainBinding.class},
            {R.layout.general_settings, GeneralSettingsBinding.class},
            {R.layout.scanning_list, ScanningListBinding.class},
            {R.layout.scanning_no_device, ScanningNoDeviceBinding.class},
            {R.layout.scanning_search, ScanningSearchBinding.class},
            {R.layout.settings_diagnostics, SettingsDiagnosticsBinding.class},
            {R.layout.settings_notification, SettingsNotificationBinding.class},
            {R.layout.sidemenu, SidemenuBinding.class},
            {R.layout.sidemenu_settings, SidemenuSettingsBinding.class},
            {R.layout.toolbar, ToolbarBinding.class},
            {R.layout.toolbar_loading, ToolbarLoadingBinding.class},
            {R.layout.view_toggle_all, ViewToggleAllBinding.class},
            {R.layout.view_toggle_two, ViewToggleTwoBinding.class},
    };

    @Test
    public void eachLayoutInflatesToItsBindingWithEveryField() throws Exception {
        // Layouts can reference theme attributes, which resolve only against the theme wrapped in
        // here.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (Object[] row : LAYOUTS) {
            // The entry name, such as "activity_main" for R.layout.activity_main, labels each
            // failure message.
            String name = context.getResources().getResourceEntryName((Integer) row[0]);
            // A null parent with attach false inflates the root on its own, without layout params
            // from any parent.
            ViewDataBinding binding = DataBindingUtil.inflate(inflater, (Integer) row[0], null, false);
            // isInstance is false for a null binding. A layout the mapper returns no binding for
            // therefore fails here, as does one mapped to another class.
            assertTrue(name + " -> " + binding, ((Class<?>) row[1]).isInstance(binding));
            assertFields(name, binding);
        }
    }

    /** Every public final view or included binding of the binding is set, down the includes. */
    private static void assertFields(String name, ViewDataBinding binding) throws Exception {
        assertNotNull(name, binding.getRoot());
        // getFields lists public fields only, inherited ones included.
        for (Field field : binding.getClass().getFields()) {
            Class<?> type = field.getType();
            // Only final fields typed as a View or a ViewDataBinding subtype are checked; every
            // other field is skipped.
            if (!Modifier.isFinal(field.getModifiers())
                    || !(View.class.isAssignableFrom(type) || ViewDataBinding.class.isAssignableFrom(type))) {
                continue;
            }
            // The fields are public, so get needs no setAccessible.
            Object value = field.get(binding);
            assertNotNull(name + "." + field.getName(), value);
            // An included binding is walked with the dotted path as its name, so a failure reads
            // like layout.include.view.
            if (value instanceof ViewDataBinding) {
                assertFields(name + "." + field.getName(), (ViewDataBinding) value);
            }
        }
    }
}
