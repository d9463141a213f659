/*
 * Holds typed references to the views of the activity_setting_config layout: switches with their
 * titles, radio groups and radio buttons, info icons, section containers, a divider view and a
 * tooltip view. The protected constructor stores each reference once in a final field, and a
 * concrete subclass must locate the views and pass them in exactly this parameter order. Static
 * inflate overloads build the layout through ViewDataBinding.inflateInternal, and the bind
 * overloads attach to a tree that is already inflated; both use the activity_setting_config layout
 * id. The overloads without a component argument use DataBindingUtil's default component and
 * forward to the deprecated ones.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.ui.blur.TooltipView;

public abstract class ActivitySettingConfigBinding extends ViewDataBinding {
  /**
   * Like every field here, it is assigned only in the constructor and never reassigned, so a
   * reference read once stays valid for the binding's lifetime.
   */
  @NonNull
  public final SwitchCompat antSwitch;

  @NonNull
  public final TextView antText;

  @NonNull
  public final RelativeLayout bikeAlarmLayout;

  @NonNull
  public final RadioButton bikeHighCheck;

  @NonNull
  public final RadioButton bikeLowCheck;

  @NonNull
  public final RadioGroup bikeRbGroup;

  @NonNull
  public final RadioButton bleOnCheck;

  @NonNull
  public final LinearLayout bleRbContainer;

  @NonNull
  public final RadioGroup bleRbGroup;

  @NonNull
  public final RadioButton bleUnitCheck;

  @NonNull
  public final LinearLayout brakeContainer;

  /**
   * Typed as the androidx appcompat SwitchCompat, like the other switches here, so the subclass
   * must cast the located view to that class.
   */
  @NonNull
  public final SwitchCompat brakeGforceSwitch;

  @NonNull
  public final TextView brakeGforceTitle;

  @NonNull
  public final ImageView configAntInfo;

  @NonNull
  public final ImageView configBikeAlarmSensitivityInfo;

  @NonNull
  public final ImageView configBleInfo;

  @NonNull
  public final ImageView configBlurImg;

  @NonNull
  public final ImageView configBrakeGforceInfo;

  @NonNull
  public final LinearLayout configBrakeGforceLayout;

  @NonNull
  public final ImageView configDeepSleepInfo;

  @NonNull
  public final TextView configFormatSd;

  @NonNull
  public final ImageView configIdleInfo;

  @NonNull
  public final LinearLayout configIdleLayout;

  @NonNull
  public final ImageView configIncidentInfo;

  @NonNull
  public final LinearLayout configIncidentLayout;

  @NonNull
  public final ImageView configSdcardInfo;

  @NonNull
  public final ImageView configSyncDateTime;

  @NonNull
  public final LinearLayout configSyncLayout;

  /**
   * Declared as the app's own TooltipView type, so the subclass's cast fails with a
   * ClassCastException if the layout holds another view class at that position.
   */
  @NonNull
  public final TooltipView configTooltipBlurView;

  /**
   * Typed as plain View, so only base View operations are available on it without a further cast.
   */
  @NonNull
  public final View formatSdLine;

  @NonNull
  public final SwitchCompat idleSwitch;

  @NonNull
  public final TextView idleTitle;

  @NonNull
  public final SwitchCompat incidentSwitch;

  @NonNull
  public final TextView incidentTitle;

  @NonNull
  public final LinearLayout settingAntContainer;

  @NonNull
  public final RelativeLayout settingAntLayout;

  /**
   * Unlike the other fields, this one is filled from the view that hosts the included loading
   * toolbar, not from an id lookup.
   */
  @NonNull
  public final LinearLayout settingConfigLayout;

  @NonNull
  public final LinearLayout settingDeepSleepLayout;

  @NonNull
  public final TextView settingDeepSleepTitle;

  @NonNull
  public final LinearLayout settingNewFeatures;

  @NonNull
  public final SwitchCompat syncSwitch;

  @NonNull
  public final TextView syncTitle;

  /**
   * Calls ViewDataBinding first so the base class holds the root and component before any field is
   * set; 42 view references follow. Many neighbouring parameters share a type, such as the
   * ImageView info icons, so a swapped argument compiles and silently points a field at the wrong
   * view.
   */
  protected ActivitySettingConfigBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SwitchCompat antSwitch, TextView antText, RelativeLayout bikeAlarmLayout,
      RadioButton bikeHighCheck, RadioButton bikeLowCheck, RadioGroup bikeRbGroup,
      RadioButton bleOnCheck, LinearLayout bleRbContainer, RadioGroup bleRbGroup,
      RadioButton bleUnitCheck, LinearLayout brakeContainer, SwitchCompat brakeGforceSwitch,
      TextView brakeGforceTitle, ImageView configAntInfo, ImageView configBikeAlarmSensitivityInfo,
      ImageView configBleInfo, ImageView configBlurImg, ImageView configBrakeGforceInfo,
      LinearLayout configBrakeGforceLayout, ImageView configDeepSleepInfo,
      TextView configFormatSd, ImageView configIdleInfo, LinearLayout configIdleLayout,
      ImageView configIncidentInfo, LinearLayout configIncidentLayout, ImageView configSdcardInfo,
      ImageView configSyncDateTime, LinearLayout configSyncLayout,
      TooltipView configTooltipBlurView, View formatSdLine, SwitchCompat idleSwitch,
      TextView idleTitle, SwitchCompat incidentSwitch, TextView incidentTitle,
      LinearLayout settingAntContainer, RelativeLayout settingAntLayout,
      LinearLayout settingConfigLayout, LinearLayout settingDeepSleepLayout,
      TextView settingDeepSleepTitle, LinearLayout settingNewFeatures, SwitchCompat syncSwitch,
      TextView syncTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.antSwitch = antSwitch;
    this.antText = antText;
    this.bikeAlarmLayout = bikeAlarmLayout;
    this.bikeHighCheck = bikeHighCheck;
    this.bikeLowCheck = bikeLowCheck;
    this.bikeRbGroup = bikeRbGroup;
    this.bleOnCheck = bleOnCheck;
    this.bleRbContainer = bleRbContainer;
    this.bleRbGroup = bleRbGroup;
    this.bleUnitCheck = bleUnitCheck;
    this.brakeContainer = brakeContainer;
    this.brakeGforceSwitch = brakeGforceSwitch;
    this.brakeGforceTitle = brakeGforceTitle;
    this.configAntInfo = configAntInfo;
    this.configBikeAlarmSensitivityInfo = configBikeAlarmSensitivityInfo;
    this.configBleInfo = configBleInfo;
    this.configBlurImg = configBlurImg;
    this.configBrakeGforceInfo = configBrakeGforceInfo;
    this.configBrakeGforceLayout = configBrakeGforceLayout;
    this.configDeepSleepInfo = configDeepSleepInfo;
    this.configFormatSd = configFormatSd;
    this.configIdleInfo = configIdleInfo;
    this.configIdleLayout = configIdleLayout;
    this.configIncidentInfo = configIncidentInfo;
    this.configIncidentLayout = configIncidentLayout;
    this.configSdcardInfo = configSdcardInfo;
    this.configSyncDateTime = configSyncDateTime;
    this.configSyncLayout = configSyncLayout;
    this.configTooltipBlurView = configTooltipBlurView;
    this.formatSdLine = formatSdLine;
    this.idleSwitch = idleSwitch;
    this.idleTitle = idleTitle;
    this.incidentSwitch = incidentSwitch;
    this.incidentTitle = incidentTitle;
    this.settingAntContainer = settingAntContainer;
    this.settingAntLayout = settingAntLayout;
    this.settingConfigLayout = settingConfigLayout;
    this.settingDeepSleepLayout = settingDeepSleepLayout;
    this.settingDeepSleepTitle = settingDeepSleepTitle;
    this.settingNewFeatures = settingNewFeatures;
    this.syncSwitch = syncSwitch;
    this.syncTitle = syncTitle;
  }

  @NonNull
  public static ActivitySettingConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component and forwards to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettingConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With a non-null root and attachToRoot false, the root only lends layout parameters; with
    // true, the new tree is added under root.
    return ViewDataBinding.<ActivitySettingConfigBinding>inflateInternal(inflater, R.layout.activity_setting_config, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySettingConfigBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component and forwards to the two-argument overload.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettingConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false mean the root view comes back detached, and any parent layout
    // attributes declared on the layout's root are not applied.
    return ViewDataBinding.<ActivitySettingConfigBinding>inflateInternal(inflater, R.layout.activity_setting_config, null, false, component);
  }

  public static ActivitySettingConfigBinding bind(@NonNull View view) {
    // Attaches to an existing view using the default component; that view must be the root of an
    // activity_setting_config tree.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySettingConfigBinding bind(@NonNull View view, @Nullable Object component) {
    // The result of the base-class bind is narrowed here from ViewDataBinding to this type.
    return (ActivitySettingConfigBinding)bind(component, view, R.layout.activity_setting_config);
  }
}
