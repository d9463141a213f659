/*
 * Exposes each identified view of the general_settings layout as a public final field, including
 * switches, a radio group with three timer buttons, and a view of the app's TooltipView type. The
 * inflate overloads create a new tree from R.layout.general_settings, and the bind overloads wrap
 * an existing one. ViewDataBinding returns the concrete subclass, which finds and casts the views
 * and hands them to the protected constructor. The constructor assigns each field once, and no
 * field is reassigned afterwards.
 */
package com.callelia.cycliqplus2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.ui.blur.TooltipView;

/**
 * Abstract because GeneralSettingsBindingImpl knows each view's array slot and performs the casts;
 * this class fixes the public field set and entry points.
 */
public abstract class GeneralSettingsBinding extends ViewDataBinding {
  @NonNull
  public final Switch autoDisconnectSwitch;

  /**
   * Typed SwitchCompat, while the other switch fields are framework Switch. Neither class extends
   * the other, so the layout element and this type must agree or the cast fails.
   */
  @NonNull
  public final SwitchCompat autoRefreshSwitch;

  @NonNull
  public final RelativeLayout forceSyncDateAndTime;

  @NonNull
  public final Switch forceSyncDateTimeSwitch;

  /**
   * This view also hosts the included toolbar layout. Its toolbar binding is kept privately by the
   * subclass and is not exposed here.
   */
  @NonNull
  public final LinearLayout genaralActivitySettings;

  @NonNull
  public final ImageView generalBlurImg;

  @NonNull
  public final TooltipView generalTooltipBlurView;

  /**
   * Typed as plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View lineDateTime;

  @NonNull
  public final RelativeLayout recordingControl;

  @NonNull
  public final Switch recordingControlSwitch;

  @NonNull
  public final RadioGroup refreshTimerGroup;

  @NonNull
  public final TextView settingAutoDisconnect;

  @NonNull
  public final LinearLayout settingAutoRefreshContainer;

  @NonNull
  public final RelativeLayout settingAutoRefreshLayout;

  @NonNull
  public final RelativeLayout settingSyncDateTimeLayout;

  @NonNull
  public final RelativeLayout settingTooltip;

  @NonNull
  public final TextView settingTooltipTitle;

  @NonNull
  public final LinearLayout settingsRefreshLayout;

  @NonNull
  public final LinearLayout settingsRefreshTimerLayout;

  @NonNull
  public final RelativeLayout syncDateAndTime;

  @NonNull
  public final ImageView syncDateTimeInfo;

  @NonNull
  public final Switch syncDateTimeSwitch;

  @NonNull
  public final RadioButton timerOneMin;

  @NonNull
  public final RadioButton timerThirtySecs;

  @NonNull
  public final RadioButton timerThreeMins;

  @NonNull
  public final Switch tooltipSwitch;

  /**
   * Parameters follow the fields' name order and arrive already cast by the subclass. Neighbours
   * often share a type, such as the runs of RelativeLayout and Switch, so a swapped pair compiles
   * and binds the wrong view. GeneralSettingsBindingImpl passes 0 for _localFieldCount.
   */
  protected GeneralSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Switch autoDisconnectSwitch, SwitchCompat autoRefreshSwitch,
      RelativeLayout forceSyncDateAndTime, Switch forceSyncDateTimeSwitch,
      LinearLayout genaralActivitySettings, ImageView generalBlurImg,
      TooltipView generalTooltipBlurView, View lineDateTime, RelativeLayout recordingControl,
      Switch recordingControlSwitch, RadioGroup refreshTimerGroup, TextView settingAutoDisconnect,
      LinearLayout settingAutoRefreshContainer, RelativeLayout settingAutoRefreshLayout,
      RelativeLayout settingSyncDateTimeLayout, RelativeLayout settingTooltip,
      TextView settingTooltipTitle, LinearLayout settingsRefreshLayout,
      LinearLayout settingsRefreshTimerLayout, RelativeLayout syncDateAndTime,
      ImageView syncDateTimeInfo, Switch syncDateTimeSwitch, RadioButton timerOneMin,
      RadioButton timerThirtySecs, RadioButton timerThreeMins, Switch tooltipSwitch) {
    super(_bindingComponent, _root, _localFieldCount);
    this.autoDisconnectSwitch = autoDisconnectSwitch;
    this.autoRefreshSwitch = autoRefreshSwitch;
    this.forceSyncDateAndTime = forceSyncDateAndTime;
    this.forceSyncDateTimeSwitch = forceSyncDateTimeSwitch;
    this.genaralActivitySettings = genaralActivitySettings;
    this.generalBlurImg = generalBlurImg;
    this.generalTooltipBlurView = generalTooltipBlurView;
    this.lineDateTime = lineDateTime;
    this.recordingControl = recordingControl;
    this.recordingControlSwitch = recordingControlSwitch;
    this.refreshTimerGroup = refreshTimerGroup;
    this.settingAutoDisconnect = settingAutoDisconnect;
    this.settingAutoRefreshContainer = settingAutoRefreshContainer;
    this.settingAutoRefreshLayout = settingAutoRefreshLayout;
    this.settingSyncDateTimeLayout = settingSyncDateTimeLayout;
    this.settingTooltip = settingTooltip;
    this.settingTooltipTitle = settingTooltipTitle;
    this.settingsRefreshLayout = settingsRefreshLayout;
    this.settingsRefreshTimerLayout = settingsRefreshTimerLayout;
    this.syncDateAndTime = syncDateAndTime;
    this.syncDateTimeInfo = syncDateTimeInfo;
    this.syncDateTimeSwitch = syncDateTimeSwitch;
    this.timerOneMin = timerOneMin;
    this.timerThirtySecs = timerThirtySecs;
    this.timerThreeMins = timerThreeMins;
    this.tooltipSwitch = tooltipSwitch;
  }

  @NonNull
  public static GeneralSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with DataBindingUtil's default component, which is null unless the app set one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GeneralSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters and the returned root view is
    // not added to it.
    return ViewDataBinding.<GeneralSettingsBinding>inflateInternal(inflater, R.layout.general_settings, root, attachToRoot, component);
  }

  @NonNull
  public static GeneralSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the caller must add getRoot() to a hierarchy.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GeneralSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<GeneralSettingsBinding>inflateInternal(inflater, R.layout.general_settings, null, false, component);
  }

  public static GeneralSettingsBinding bind(@NonNull View view) {
    // The view must be the root of a general_settings tree, since the views are located by that
    // layout's ids.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static GeneralSettingsBinding bind(@NonNull View view, @Nullable Object component) {
    // Narrows the base ViewDataBinding result to this layout's binding type.
    return (GeneralSettingsBinding)bind(component, view, R.layout.general_settings);
  }
}
