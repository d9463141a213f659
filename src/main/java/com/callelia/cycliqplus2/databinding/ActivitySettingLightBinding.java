/*
 * Holds typed references to the views of the light settings layout, so callers reach each switch,
 * radio button, info icon and container directly instead of looking it up by id. The static
 * inflate overloads create the view tree from R.layout.activity_setting_light, and the bind
 * overloads wrap a view tree that has already been inflated. Both routes go through
 * ViewDataBinding helpers that return a binding of this type, and those helpers end in the
 * protected constructor with the views already resolved. The constructor only copies its arguments
 * into final fields, so each reference stays fixed for the life of the binding.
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

public abstract class ActivitySettingLightBinding extends ViewDataBinding {
  /**
   * Parent of the brake controls; the subclass fills it from mapping slot 29.
   */
  @NonNull
  public final LinearLayout brakeContainer;

  /**
   * The three brake RadioButtons share one type and sit next to each other in the constructor, so
   * passing them in the wrong order would still compile but wire the wrong view.
   */
  @NonNull
  public final RadioButton brakeHighCheck;

  @NonNull
  public final RadioButton brakeLowCheck;

  @NonNull
  public final RadioButton brakeMediumCheck;

  /**
   * Group holding brakeHighCheck, brakeMediumCheck and brakeLowCheck, which the subclass takes
   * from slots 37, 38 and 39.
   */
  @NonNull
  public final RadioGroup brakeRbGroup;

  @NonNull
  public final RelativeLayout brakeSensitivityLayout;

  @NonNull
  public final SwitchCompat brakeSwitch;

  @NonNull
  public final TextView brakeTitle;

  @NonNull
  public final View cameraLine;

  @NonNull
  public final ImageView configBrakeInfo;

  @NonNull
  public final LinearLayout configBrakeLayout;

  @NonNull
  public final ImageView configBrakeSensitivityInfo;

  /**
   * The constant, flash and pulse switches each come in high, medium and low forms, and each
   * medium switch has its own LinearLayout wrapper field.
   */
  @NonNull
  public final SwitchCompat constantHigh;

  @NonNull
  public final SwitchCompat constantLow;

  @NonNull
  public final SwitchCompat constantMedium;

  @NonNull
  public final LinearLayout constantMediumLinearlayout;

  /**
   * Filled from slot 11, inside settingLightOffLayout (slot 10).
   */
  @NonNull
  public final SwitchCompat constantOff;

  @NonNull
  public final SwitchCompat flashHigh;

  @NonNull
  public final SwitchCompat flashLow;

  @NonNull
  public final SwitchCompat flashMedium;

  @NonNull
  public final LinearLayout flashMediumLinearlayout;

  @NonNull
  public final LinearLayout layoutOrganicContainer;

  @NonNull
  public final LinearLayout layoutPulseContainer;

  @NonNull
  public final ImageView lightBlurImg;

  @NonNull
  public final ImageView lightOverlayImage;

  @NonNull
  public final LinearLayout lightSettingLayout;

  @NonNull
  public final LinearLayout lightSettingStudioContainer;

  /**
   * Uses the app's TooltipView type instead of a platform widget, so its cast in the subclass
   * depends on the layout declaring that class.
   */
  @NonNull
  public final TooltipView lightTooltipBlurView;

  @NonNull
  public final LinearLayout linearOrganic;

  @NonNull
  public final SwitchCompat pulseHigh;

  @NonNull
  public final SwitchCompat pulseLow;

  @NonNull
  public final SwitchCompat pulseMedium;

  @NonNull
  public final LinearLayout pulseMediumLinearlayout;

  @NonNull
  public final ImageView settingLightCameraInfo;

  @NonNull
  public final ImageView settingLightConstantInfo;

  @NonNull
  public final ImageView settingLightFlashInfo;

  /**
   * In the subclass this is slot 1, the container that includes toolbar_loading, and its tag is
   * cleared after mapping.
   */
  @NonNull
  public final LinearLayout settingLightLayout;

  @NonNull
  public final LinearLayout settingLightOffLayout;

  @NonNull
  public final ImageView settingLightOrganicInfo;

  @NonNull
  public final ImageView settingLightPulseInfo;

  @NonNull
  public final ImageView settingLightStudioInfo;

  @NonNull
  public final SwitchCompat studioSwitch;

  @NonNull
  public final SwitchCompat switchOrganic;

  @NonNull
  public final TextView textOrganic;

  /**
   * Parameters follow alphabetical field order, not the order of the views in the layout. The
   * subclass must pass each view in exactly this position; for example, constantLow receives slot
   * 16 while constantMedium receives slot 15.
   */
  protected ActivitySettingLightBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout brakeContainer, RadioButton brakeHighCheck, RadioButton brakeLowCheck,
      RadioButton brakeMediumCheck, RadioGroup brakeRbGroup, RelativeLayout brakeSensitivityLayout,
      SwitchCompat brakeSwitch, TextView brakeTitle, View cameraLine, ImageView configBrakeInfo,
      LinearLayout configBrakeLayout, ImageView configBrakeSensitivityInfo,
      SwitchCompat constantHigh, SwitchCompat constantLow, SwitchCompat constantMedium,
      LinearLayout constantMediumLinearlayout, SwitchCompat constantOff, SwitchCompat flashHigh,
      SwitchCompat flashLow, SwitchCompat flashMedium, LinearLayout flashMediumLinearlayout,
      LinearLayout layoutOrganicContainer, LinearLayout layoutPulseContainer,
      ImageView lightBlurImg, ImageView lightOverlayImage, LinearLayout lightSettingLayout,
      LinearLayout lightSettingStudioContainer, TooltipView lightTooltipBlurView,
      LinearLayout linearOrganic, SwitchCompat pulseHigh, SwitchCompat pulseLow,
      SwitchCompat pulseMedium, LinearLayout pulseMediumLinearlayout,
      ImageView settingLightCameraInfo, ImageView settingLightConstantInfo,
      ImageView settingLightFlashInfo, LinearLayout settingLightLayout,
      LinearLayout settingLightOffLayout, ImageView settingLightOrganicInfo,
      ImageView settingLightPulseInfo, ImageView settingLightStudioInfo,
      SwitchCompat studioSwitch, SwitchCompat switchOrganic, TextView textOrganic) {
    // _localFieldCount is the number of observable fields to track; the light subclass passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.brakeContainer = brakeContainer;
    this.brakeHighCheck = brakeHighCheck;
    this.brakeLowCheck = brakeLowCheck;
    this.brakeMediumCheck = brakeMediumCheck;
    this.brakeRbGroup = brakeRbGroup;
    this.brakeSensitivityLayout = brakeSensitivityLayout;
    this.brakeSwitch = brakeSwitch;
    this.brakeTitle = brakeTitle;
    this.cameraLine = cameraLine;
    this.configBrakeInfo = configBrakeInfo;
    this.configBrakeLayout = configBrakeLayout;
    this.configBrakeSensitivityInfo = configBrakeSensitivityInfo;
    this.constantHigh = constantHigh;
    this.constantLow = constantLow;
    this.constantMedium = constantMedium;
    this.constantMediumLinearlayout = constantMediumLinearlayout;
    this.constantOff = constantOff;
    this.flashHigh = flashHigh;
    this.flashLow = flashLow;
    this.flashMedium = flashMedium;
    this.flashMediumLinearlayout = flashMediumLinearlayout;
    this.layoutOrganicContainer = layoutOrganicContainer;
    this.layoutPulseContainer = layoutPulseContainer;
    this.lightBlurImg = lightBlurImg;
    this.lightOverlayImage = lightOverlayImage;
    this.lightSettingLayout = lightSettingLayout;
    this.lightSettingStudioContainer = lightSettingStudioContainer;
    this.lightTooltipBlurView = lightTooltipBlurView;
    this.linearOrganic = linearOrganic;
    this.pulseHigh = pulseHigh;
    this.pulseLow = pulseLow;
    this.pulseMedium = pulseMedium;
    this.pulseMediumLinearlayout = pulseMediumLinearlayout;
    this.settingLightCameraInfo = settingLightCameraInfo;
    this.settingLightConstantInfo = settingLightConstantInfo;
    this.settingLightFlashInfo = settingLightFlashInfo;
    this.settingLightLayout = settingLightLayout;
    this.settingLightOffLayout = settingLightOffLayout;
    this.settingLightOrganicInfo = settingLightOrganicInfo;
    this.settingLightPulseInfo = settingLightPulseInfo;
    this.settingLightStudioInfo = settingLightStudioInfo;
    this.studioSwitch = studioSwitch;
    this.switchOrganic = switchOrganic;
    this.textOrganic = textOrganic;
  }

  /**
   * With attachToRoot true, the inflated tree is added to root. Either way, root is used to build
   * the layout params of the top view.
   */
  @NonNull
  public static ActivitySettingLightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettingLightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivitySettingLightBinding>inflateInternal(inflater, R.layout.activity_setting_light, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySettingLightBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the top view's XML layout params are not resolved against any container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettingLightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null root and false, which LayoutInflater requires when there is no parent to
    // attach to.
    return ViewDataBinding.<ActivitySettingLightBinding>inflateInternal(inflater, R.layout.activity_setting_light, null, false, component);
  }

  /**
   * Wraps an existing view tree rather than inflating a new one.
   */
  public static ActivitySettingLightBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySettingLightBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view is the root of an activity_setting_light layout.
    return (ActivitySettingLightBinding)bind(component, view, R.layout.activity_setting_light);
  }
}
