/*
 * Resolves data binding requests for this package's layouts: a layout resource id and an inflated
 * root view go in, and a matching binding object comes out. The static table
 * INTERNAL_LAYOUT_ID_LOOKUP turns a resource id into a dense local number from 1 to 39. A switch
 * on that number picks the binding class, after the root view's tag is compared with the expected
 * tag string. getLayoutId runs the other way, from a tag string to a resource id, through
 * InnerLayoutIdLookup, so a tag read from a view becomes an id that getDataBinder accepts. All
 * lookup tables are filled once in static initializers and are only read by the methods in this
 * file.
 */
package com.callelia.cycliqplus2;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.callelia.cycliqplus2.databinding.ActivityDeviceRegisterBindingImpl;
import com.callelia.cycliqplus2.databinding.ActivityDeviceSelectBindingImpl;
import com.callelia.cycliqplus2.databinding.ActivityFaqBindingImpl;
import com.callelia.cycliqplus2.databinding.ActivityFaqDetailsBindingImpl;
import com.callelia.cycliqplus2.databinding.ActivityHighlightSaveBindingImpl;
import com.callelia.cycliqplus2.databinding.ActivityMainBindingImpl;
import com.callelia.cycliqplus2.databinding.ActivityMyFootageBindingImpl;
import com.callelia.cycliqplus2.databinding.ActivityMyVideosBindingImpl;
import com.callelia.cycliqplus2.databinding.ActivityScanningBindingImpl;
import com.callelia.cycliqplus2.databinding.ActivitySettingAboutBindingImpl;
import com.callelia.cycliqplus2.databinding.ActivitySettingConfigBindingImpl;
import com.callelia.cycliqplus2.databinding.ActivitySettingLightBindingImpl;
import com.callelia.cycliqplus2.databinding.ActivitySettingSoundBindingImpl;
import com.callelia.cycliqplus2.databinding.ActivitySettingSsidBindingImpl;
import com.callelia.cycliqplus2.databinding.ActivitySettingTramlineBindingImpl;
import com.callelia.cycliqplus2.databinding.ActivitySettingVideoBindingImpl;
import com.callelia.cycliqplus2.databinding.ActivitySettingsBindingImpl;
import com.callelia.cycliqplus2.databinding.ActivityVideoPreviewCe2BindingImpl;
import com.callelia.cycliqplus2.databinding.ActivityVideoSelectBindingImpl;
import com.callelia.cycliqplus2.databinding.AdapterMyVideoBindingImpl;
import com.callelia.cycliqplus2.databinding.AdapterVideoSelectBindingImpl;
import com.callelia.cycliqplus2.databinding.BlurGeneralDialogBindingImpl;
import com.callelia.cycliqplus2.databinding.BlurScanBindingImpl;
import com.callelia.cycliqplus2.databinding.BlurStravaBindingImpl;
import com.callelia.cycliqplus2.databinding.BlurTooltipBindingImpl;
import com.callelia.cycliqplus2.databinding.FragmentCeDashboardBindingImpl;
import com.callelia.cycliqplus2.databinding.FragmentMainBindingImpl;
import com.callelia.cycliqplus2.databinding.GeneralSettingsBindingImpl;
import com.callelia.cycliqplus2.databinding.ScanningListBindingImpl;
import com.callelia.cycliqplus2.databinding.ScanningNoDeviceBindingImpl;
import com.callelia.cycliqplus2.databinding.ScanningSearchBindingImpl;
import com.callelia.cycliqplus2.databinding.SettingsDiagnosticsBindingImpl;
import com.callelia.cycliqplus2.databinding.SettingsNotificationBindingImpl;
import com.callelia.cycliqplus2.databinding.SidemenuBindingImpl;
import com.callelia.cycliqplus2.databinding.SidemenuSettingsBindingImpl;
import com.callelia.cycliqplus2.databinding.ToolbarBindingImpl;
import com.callelia.cycliqplus2.databinding.ToolbarLoadingBindingImpl;
import com.callelia.cycliqplus2.databinding.ViewToggleAllBindingImpl;
import com.callelia.cycliqplus2.databinding.ViewToggleTwoBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A layout is handled only when four entries agree: its LAYOUT_ constant, its row in
 * INTERNAL_LAYOUT_ID_LOOKUP, a case in the single-view getDataBinder with the tag it expects, and
 * the same tag string in InnerLayoutIdLookup. A layout added to only some of these either gets
 * null from getDataBinder or has a tag that getLayoutId cannot resolve.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1, not 0, because SparseIntArray.get returns 0 for a key it does not
   * hold, and getDataBinder treats only values above 0 as known layouts. A constant of 0 would
   * make its layout look exactly like an unknown id.
   */
  private static final int LAYOUT_ACTIVITYDEVICEREGISTER = 1;

  /**
   * Each value must differ from the others, because they serve as case labels in getDataBinder and
   * Java rejects a switch with two equal labels; a new layout takes the next free number.
   */
  private static final int LAYOUT_ACTIVITYDEVICESELECT = 2;

  private static final int LAYOUT_ACTIVITYFAQ = 3;

  private static final int LAYOUT_ACTIVITYFAQDETAILS = 4;

  private static final int LAYOUT_ACTIVITYHIGHLIGHTSAVE = 5;

  private static final int LAYOUT_ACTIVITYMAIN = 6;

  private static final int LAYOUT_ACTIVITYMYFOOTAGE = 7;

  private static final int LAYOUT_ACTIVITYMYVIDEOS = 8;

  private static final int LAYOUT_ACTIVITYSCANNING = 9;

  private static final int LAYOUT_ACTIVITYSETTINGABOUT = 10;

  private static final int LAYOUT_ACTIVITYSETTINGCONFIG = 11;

  private static final int LAYOUT_ACTIVITYSETTINGLIGHT = 12;

  private static final int LAYOUT_ACTIVITYSETTINGSOUND = 13;

  private static final int LAYOUT_ACTIVITYSETTINGSSID = 14;

  private static final int LAYOUT_ACTIVITYSETTINGTRAMLINE = 15;

  private static final int LAYOUT_ACTIVITYSETTINGVIDEO = 16;

  private static final int LAYOUT_ACTIVITYSETTINGS = 17;

  private static final int LAYOUT_ACTIVITYVIDEOPREVIEWCE2 = 18;

  private static final int LAYOUT_ACTIVITYVIDEOSELECT = 19;

  private static final int LAYOUT_ADAPTERMYVIDEO = 20;

  private static final int LAYOUT_ADAPTERVIDEOSELECT = 21;

  private static final int LAYOUT_BLURGENERALDIALOG = 22;

  private static final int LAYOUT_BLURSCAN = 23;

  private static final int LAYOUT_BLURSTRAVA = 24;

  private static final int LAYOUT_BLURTOOLTIP = 25;

  private static final int LAYOUT_FRAGMENTCEDASHBOARD = 26;

  private static final int LAYOUT_FRAGMENTMAIN = 27;

  private static final int LAYOUT_GENERALSETTINGS = 28;

  private static final int LAYOUT_SCANNINGLIST = 29;

  private static final int LAYOUT_SCANNINGNODEVICE = 30;

  private static final int LAYOUT_SCANNINGSEARCH = 31;

  private static final int LAYOUT_SETTINGSDIAGNOSTICS = 32;

  private static final int LAYOUT_SETTINGSNOTIFICATION = 33;

  private static final int LAYOUT_SIDEMENU = 34;

  private static final int LAYOUT_SIDEMENUSETTINGS = 35;

  private static final int LAYOUT_TOOLBAR = 36;

  private static final int LAYOUT_TOOLBARLOADING = 37;

  private static final int LAYOUT_VIEWTOGGLEALL = 38;

  /**
   * 39 is both the highest local number and the number of layouts. The initial capacities of
   * INTERNAL_LAYOUT_ID_LOOKUP and InnerLayoutIdLookup.sKeys are set to that count. They are only
   * starting sizes, so a longer table still works but may have to grow.
   */
  private static final int LAYOUT_VIEWTOGGLETWO = 39;

  /**
   * Keyed by R.layout resource ids, which are not small or contiguous, so a sparse array is used
   * rather than a plain array indexed by id. Each value is one of the local numbers above.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(39);

  static {
    // Runs once when the class is initialized, before any method here can use the table. The JVM
    // runs static blocks under its class-initialization lock, so callers on other threads see the
    // full table. Putting a key twice would keep only the last value.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_device_register, LAYOUT_ACTIVITYDEVICEREGISTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_device_select, LAYOUT_ACTIVITYDEVICESELECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_faq, LAYOUT_ACTIVITYFAQ);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_faq_details, LAYOUT_ACTIVITYFAQDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_highlight_save, LAYOUT_ACTIVITYHIGHLIGHTSAVE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_my_footage, LAYOUT_ACTIVITYMYFOOTAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_my_videos, LAYOUT_ACTIVITYMYVIDEOS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_scanning, LAYOUT_ACTIVITYSCANNING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_setting_about, LAYOUT_ACTIVITYSETTINGABOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_setting_config, LAYOUT_ACTIVITYSETTINGCONFIG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_setting_light, LAYOUT_ACTIVITYSETTINGLIGHT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_setting_sound, LAYOUT_ACTIVITYSETTINGSOUND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_setting_ssid, LAYOUT_ACTIVITYSETTINGSSID);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_setting_tramline, LAYOUT_ACTIVITYSETTINGTRAMLINE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_setting_video, LAYOUT_ACTIVITYSETTINGVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_settings, LAYOUT_ACTIVITYSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_video_preview_ce2, LAYOUT_ACTIVITYVIDEOPREVIEWCE2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_video_select, LAYOUT_ACTIVITYVIDEOSELECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_my_video, LAYOUT_ADAPTERMYVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_video_select, LAYOUT_ADAPTERVIDEOSELECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.blur_general_dialog, LAYOUT_BLURGENERALDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.blur_scan, LAYOUT_BLURSCAN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.blur_strava, LAYOUT_BLURSTRAVA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.blur_tooltip, LAYOUT_BLURTOOLTIP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_ce_dashboard, LAYOUT_FRAGMENTCEDASHBOARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_main, LAYOUT_FRAGMENTMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.general_settings, LAYOUT_GENERALSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.scanning_list, LAYOUT_SCANNINGLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.scanning_no_device, LAYOUT_SCANNINGNODEVICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.scanning_search, LAYOUT_SCANNINGSEARCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.settings_diagnostics, LAYOUT_SETTINGSDIAGNOSTICS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.settings_notification, LAYOUT_SETTINGSNOTIFICATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sidemenu, LAYOUT_SIDEMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sidemenu_settings, LAYOUT_SIDEMENUSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.toolbar, LAYOUT_TOOLBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.toolbar_loading, LAYOUT_TOOLBARLOADING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_toggle_all, LAYOUT_VIEWTOGGLEALL);
    // Last row, pairing view_toggle_two with 39, the highest number. Every number put here needs a
    // case in getDataBinder, or that layout falls through to return null.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_toggle_two, LAYOUT_VIEWTOGGLETWO);
  }

  /**
   * Builds the binding for one root view. Example: layoutId R.layout.toolbar maps to 36, the
   * view's tag must equal "layout/toolbar_0", and a new ToolbarBindingImpl is returned. A layout
   * id that is not in the table returns null without touching the view. A known id whose view
   * carries another tag throws IllegalArgumentException.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layoutId gives 0 here, SparseIntArray's default, which skips the whole block and
    // reaches the final return null. Callers must therefore handle null for layouts outside this
    // table.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known to be in this table, so views of other
      // layouts are never asked for one.
      final Object tag = view.getTag();
      if(tag == null) {
        // A known layout with an untagged root view is a hard failure: the exception propagates to
        // the caller instead of a null result.
        throw new RuntimeException("view must have a tag");
      }
      // Every case either returns a new binding or throws. Numbers 1 to 39 each have a case, so no
      // id from the lookup table can fall out of the switch.
      switch(localizedLayoutId) {
        // equals is called on the string literal, so the comparison is by content and accepts a
        // tag of any type without failing on the call itself. A tag that is not a String, or a
        // String with other text, fails the test and leads to the throw below. The text must match
        // this layout's key in InnerLayoutIdLookup.
        case  LAYOUT_ACTIVITYDEVICEREGISTER: {
          if ("layout/activity_device_register_0".equals(tag)) {
            // The binding constructor receives the same component and root view that were passed
            // to this method, unchanged.
            return new ActivityDeviceRegisterBindingImpl(component, view);
          }
          // String concatenation calls the tag's toString, so the message reports the received
          // value even when the tag is not a String.
          throw new IllegalArgumentException("The tag for activity_device_register is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDEVICESELECT: {
          if ("layout/activity_device_select_0".equals(tag)) {
            return new ActivityDeviceSelectBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_device_select is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFAQ: {
          if ("layout/activity_faq_0".equals(tag)) {
            return new ActivityFaqBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_faq is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFAQDETAILS: {
          if ("layout/activity_faq_details_0".equals(tag)) {
            return new ActivityFaqDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_faq_details is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHIGHLIGHTSAVE: {
          if ("layout/activity_highlight_save_0".equals(tag)) {
            return new ActivityHighlightSaveBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_highlight_save is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMYFOOTAGE: {
          if ("layout/activity_my_footage_0".equals(tag)) {
            return new ActivityMyFootageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_my_footage is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMYVIDEOS: {
          if ("layout/activity_my_videos_0".equals(tag)) {
            return new ActivityMyVideosBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_my_videos is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSCANNING: {
          if ("layout/activity_scanning_0".equals(tag)) {
            return new ActivityScanningBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_scanning is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTINGABOUT: {
          if ("layout/activity_setting_about_0".equals(tag)) {
            return new ActivitySettingAboutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting_about is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTINGCONFIG: {
          if ("layout/activity_setting_config_0".equals(tag)) {
            return new ActivitySettingConfigBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting_config is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTINGLIGHT: {
          if ("layout/activity_setting_light_0".equals(tag)) {
            return new ActivitySettingLightBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting_light is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTINGSOUND: {
          if ("layout/activity_setting_sound_0".equals(tag)) {
            return new ActivitySettingSoundBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting_sound is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTINGSSID: {
          if ("layout/activity_setting_ssid_0".equals(tag)) {
            return new ActivitySettingSsidBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting_ssid is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTINGTRAMLINE: {
          if ("layout/activity_setting_tramline_0".equals(tag)) {
            return new ActivitySettingTramlineBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting_tramline is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTINGVIDEO: {
          if ("layout/activity_setting_video_0".equals(tag)) {
            return new ActivitySettingVideoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting_video is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTINGS: {
          if ("layout/activity_settings_0".equals(tag)) {
            return new ActivitySettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_settings is invalid. Received: " + tag);
        }
        // Here, as in every case, the tag is "layout/", then the layout file name, then "_0". For
        // activity_video_preview_ce2 that gives "layout/activity_video_preview_ce2_0", the same
        // string used as its key in InnerLayoutIdLookup.
        case  LAYOUT_ACTIVITYVIDEOPREVIEWCE2: {
          if ("layout/activity_video_preview_ce2_0".equals(tag)) {
            return new ActivityVideoPreviewCe2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_video_preview_ce2 is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVIDEOSELECT: {
          if ("layout/activity_video_select_0".equals(tag)) {
            return new ActivityVideoSelectBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_video_select is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERMYVIDEO: {
          if ("layout/adapter_my_video_0".equals(tag)) {
            return new AdapterMyVideoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_my_video is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERVIDEOSELECT: {
          if ("layout/adapter_video_select_0".equals(tag)) {
            return new AdapterVideoSelectBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_video_select is invalid. Received: " + tag);
        }
        case  LAYOUT_BLURGENERALDIALOG: {
          if ("layout/blur_general_dialog_0".equals(tag)) {
            return new BlurGeneralDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for blur_general_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_BLURSCAN: {
          if ("layout/blur_scan_0".equals(tag)) {
            return new BlurScanBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for blur_scan is invalid. Received: " + tag);
        }
        case  LAYOUT_BLURSTRAVA: {
          if ("layout/blur_strava_0".equals(tag)) {
            return new BlurStravaBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for blur_strava is invalid. Received: " + tag);
        }
        case  LAYOUT_BLURTOOLTIP: {
          if ("layout/blur_tooltip_0".equals(tag)) {
            return new BlurTooltipBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for blur_tooltip is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCEDASHBOARD: {
          if ("layout/fragment_ce_dashboard_0".equals(tag)) {
            return new FragmentCeDashboardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_ce_dashboard is invalid. Received: " + tag);
        }
        // The error names the layout implied by layoutId, not the layout the tag belongs to. For
        // example, R.layout.fragment_main with the tag "layout/fragment_ce_dashboard_0" reports
        // fragment_main as invalid.
        case  LAYOUT_FRAGMENTMAIN: {
          if ("layout/fragment_main_0".equals(tag)) {
            return new FragmentMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_main is invalid. Received: " + tag);
        }
        case  LAYOUT_GENERALSETTINGS: {
          if ("layout/general_settings_0".equals(tag)) {
            return new GeneralSettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for general_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_SCANNINGLIST: {
          if ("layout/scanning_list_0".equals(tag)) {
            return new ScanningListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for scanning_list is invalid. Received: " + tag);
        }
        case  LAYOUT_SCANNINGNODEVICE: {
          if ("layout/scanning_no_device_0".equals(tag)) {
            return new ScanningNoDeviceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for scanning_no_device is invalid. Received: " + tag);
        }
        case  LAYOUT_SCANNINGSEARCH: {
          if ("layout/scanning_search_0".equals(tag)) {
            return new ScanningSearchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for scanning_search is invalid. Received: " + tag);
        }
        case  LAYOUT_SETTINGSDIAGNOSTICS: {
          if ("layout/settings_diagnostics_0".equals(tag)) {
            return new SettingsDiagnosticsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for settings_diagnostics is invalid. Received: " + tag);
        }
        case  LAYOUT_SETTINGSNOTIFICATION: {
          if ("layout/settings_notification_0".equals(tag)) {
            return new SettingsNotificationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for settings_notification is invalid. Received: " + tag);
        }
        case  LAYOUT_SIDEMENU: {
          if ("layout/sidemenu_0".equals(tag)) {
            return new SidemenuBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sidemenu is invalid. Received: " + tag);
        }
        case  LAYOUT_SIDEMENUSETTINGS: {
          if ("layout/sidemenu_settings_0".equals(tag)) {
            return new SidemenuSettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sidemenu_settings is invalid. Received: " + tag);
        }
        // Equality is exact, so "layout/toolbar_0" does not match "layout/toolbar_loading_0", even
        // though one name begins with the other.
        case  LAYOUT_TOOLBAR: {
          if ("layout/toolbar_0".equals(tag)) {
            return new ToolbarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for toolbar is invalid. Received: " + tag);
        }
        case  LAYOUT_TOOLBARLOADING: {
          if ("layout/toolbar_loading_0".equals(tag)) {
            return new ToolbarLoadingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for toolbar_loading is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWTOGGLEALL: {
          if ("layout/view_toggle_all_0".equals(tag)) {
            return new ViewToggleAllBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_toggle_all is invalid. Received: " + tag);
        }
        // Final case, for number 39. A new layout needs a case like this one with its own number
        // and tag. The order of cases does not matter, because each one ends in a return or a
        // throw.
        case  LAYOUT_VIEWTOGGLETWO: {
          if ("layout/view_toggle_two_0".equals(tag)) {
            return new ViewToggleTwoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_toggle_two is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when layoutId is absent from INTERNAL_LAYOUT_ID_LOOKUP.
    return null;
  }

  /**
   * Variant that takes several root views for one layout. A null or empty array gives null. For a
   * known layout, the first view must carry a tag or a RuntimeException is thrown. In every other
   * case the method returns null, so none of this table's bindings are built through this path.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Checked before the lookup so that views[0] below cannot index an empty array or dereference
    // a null one.
    if(views == null || views.length == 0) {
      return null;
    }
    // Same lookup as the single-view method, with the same rule that 0 means the id is unknown.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is read; the other views in the array are not examined.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Turns a tag string into the R.layout id it names, the reverse of the tag check in
   * getDataBinder. For "layout/sidemenu_0" it returns R.layout.sidemenu. For null, or any string
   * not in the table, it returns 0, the usual Android value for no resource.
   */
  @Override
  public int getLayoutId(String tag) {
    // Null gives 0 directly, the same result an unmatched tag gets below.
    if (tag == null) {
      return 0;
    }
    // The first access to InnerLayoutIdLookup triggers its static initializer, so the map is built
    // on the first call to getLayoutId rather than when this class loads.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null test must come before unboxing, since converting a null Integer to int would throw
    // NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns the name for a variable id: 0 gives "_all" and 1 gives "local_video_model". Any other
   * id gives null, because SparseArray.get returns null for an absent key and that result is
   * returned as is.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // As with InnerLayoutIdLookup, InnerBrLookup is only initialized when this line first runs.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns a new one-element list holding a fresh mapper from the androidx base adapters package,
   * so its bindings are available alongside this mapper's. A new list and a new mapper instance
   * are created on every call.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 matches the single element added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Variable-id names are kept in a nested class so the table is built only when
   * convertBrIdToString first needs it. The keys are small integers, and capacity 2 fits the two
   * entries.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "local_video_model");
    }
  }

  /**
   * Tag-to-resource-id table, read only by getLayoutId in this file. Its keys must be exactly the
   * tag strings that getDataBinder compares against. A tag read from a view, passed through
   * getLayoutId and then given to getDataBinder, then resolves to the same layout and passes its
   * tag check.
   */
  private static class InnerLayoutIdLookup {
    /**
     * HashMap rounds the initial capacity 39 up to a table of 64 buckets. At the default load
     * factor of 0.75 the resize threshold is 48, so the 39 entries below fit without a resize.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(39);

    static {
      // Each value is the fully qualified R.layout field, the same id used as a key in
      // INTERNAL_LAYOUT_ID_LOOKUP. A repeated tag key would keep only the last value put.
      sKeys.put("layout/activity_device_register_0", com.callelia.cycliqplus2.R.layout.activity_device_register);
      sKeys.put("layout/activity_device_select_0", com.callelia.cycliqplus2.R.layout.activity_device_select);
      sKeys.put("layout/activity_faq_0", com.callelia.cycliqplus2.R.layout.activity_faq);
      sKeys.put("layout/activity_faq_details_0", com.callelia.cycliqplus2.R.layout.activity_faq_details);
      sKeys.put("layout/activity_highlight_save_0", com.callelia.cycliqplus2.R.layout.activity_highlight_save);
      sKeys.put("layout/activity_main_0", com.callelia.cycliqplus2.R.layout.activity_main);
      sKeys.put("layout/activity_my_footage_0", com.callelia.cycliqplus2.R.layout.activity_my_footage);
      sKeys.put("layout/activity_my_videos_0", com.callelia.cycliqplus2.R.layout.activity_my_videos);
      sKeys.put("layout/activity_scanning_0", com.callelia.cycliqplus2.R.layout.activity_scanning);
      sKeys.put("layout/activity_setting_about_0", com.callelia.cycliqplus2.R.layout.activity_setting_about);
      sKeys.put("layout/activity_setting_config_0", com.callelia.cycliqplus2.R.layout.activity_setting_config);
      sKeys.put("layout/activity_setting_light_0", com.callelia.cycliqplus2.R.layout.activity_setting_light);
      sKeys.put("layout/activity_setting_sound_0", com.callelia.cycliqplus2.R.layout.activity_setting_sound);
      sKeys.put("layout/activity_setting_ssid_0", com.callelia.cycliqplus2.R.layout.activity_setting_ssid);
      sKeys.put("layout/activity_setting_tramline_0", com.callelia.cycliqplus2.R.layout.activity_setting_tramline);
      sKeys.put("layout/activity_setting_video_0", com.callelia.cycliqplus2.R.layout.activity_setting_video);
      sKeys.put("layout/activity_settings_0", com.callelia.cycliqplus2.R.layout.activity_settings);
      sKeys.put("layout/activity_video_preview_ce2_0", com.callelia.cycliqplus2.R.layout.activity_video_preview_ce2);
      sKeys.put("layout/activity_video_select_0", com.callelia.cycliqplus2.R.layout.activity_video_select);
      sKeys.put("layout/adapter_my_video_0", com.callelia.cycliqplus2.R.layout.adapter_my_video);
      sKeys.put("layout/adapter_video_select_0", com.callelia.cycliqplus2.R.layout.adapter_video_select);
      sKeys.put("layout/blur_general_dialog_0", com.callelia.cycliqplus2.R.layout.blur_general_dialog);
      sKeys.put("layout/blur_scan_0", com.callelia.cycliqplus2.R.layout.blur_scan);
      sKeys.put("layout/blur_strava_0", com.callelia.cycliqplus2.R.layout.blur_strava);
      sKeys.put("layout/blur_tooltip_0", com.callelia.cycliqplus2.R.layout.blur_tooltip);
      sKeys.put("layout/fragment_ce_dashboard_0", com.callelia.cycliqplus2.R.layout.fragment_ce_dashboard);
      sKeys.put("layout/fragment_main_0", com.callelia.cycliqplus2.R.layout.fragment_main);
      sKeys.put("layout/general_settings_0", com.callelia.cycliqplus2.R.layout.general_settings);
      sKeys.put("layout/scanning_list_0", com.callelia.cycliqplus2.R.layout.scanning_list);
      sKeys.put("layout/scanning_no_device_0", com.callelia.cycliqplus2.R.layout.scanning_no_device);
      sKeys.put("layout/scanning_search_0", com.callelia.cycliqplus2.R.layout.scanning_search);
      sKeys.put("layout/settings_diagnostics_0", com.callelia.cycliqplus2.R.layout.settings_diagnostics);
      sKeys.put("layout/settings_notification_0", com.callelia.cycliqplus2.R.layout.settings_notification);
      sKeys.put("layout/sidemenu_0", com.callelia.cycliqplus2.R.layout.sidemenu);
      sKeys.put("layout/sidemenu_settings_0", com.callelia.cycliqplus2.R.layout.sidemenu_settings);
      sKeys.put("layout/toolbar_0", com.callelia.cycliqplus2.R.layout.toolbar);
      sKeys.put("layout/toolbar_loading_0", com.callelia.cycliqplus2.R.layout.toolbar_loading);
      sKeys.put("layout/view_toggle_all_0", com.callelia.cycliqplus2.R.layout.view_toggle_all);
      sKeys.put("layout/view_toggle_two_0", com.callelia.cycliqplus2.R.layout.view_toggle_two);
    }
  }
}
