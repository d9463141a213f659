/*
 * Holds typed references to the views of the activity_settings layout and creates instances either
 * by inflating that layout or by attaching to a view tree already inflated from it. Every inflate
 * and bind overload ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind with
 * R.layout.activity_settings. The overloads without a component argument first fetch
 * DataBindingUtil.getDefaultComponent() and pass it on. The view fields are final and set once by
 * the protected constructor, which a concrete subclass calls after locating each view in the
 * inflated tree, so all of them can be read as soon as inflate or bind returns.
 */
package com.callelia.cycliqplus2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.ui.blur.TooltipView;

public abstract class ActivitySettingsBinding extends ViewDataBinding {
  /**
   * In the subclass shown below, this LinearLayout is the view that hosts the included toolbar
   * layout; it is not the root of the layout, which is a separate RelativeLayout.
   */
  @NonNull
  public final LinearLayout activitySettings;

  @NonNull
  public final ImageView rssInfo;

  @NonNull
  public final TextView settingAbout;

  @NonNull
  public final RelativeLayout settingAboutLayout;

  @NonNull
  public final TextView settingAboutTitle;

  @NonNull
  public final TextView settingConfig;

  @NonNull
  public final RelativeLayout settingConfigLayout;

  @NonNull
  public final TextView settingConfigTitle;

  @NonNull
  public final TextView settingLight;

  @NonNull
  public final RelativeLayout settingLightLayout;

  @NonNull
  public final TextView settingLightTitle;

  @NonNull
  public final TextView settingName;

  @NonNull
  public final LinearLayout settingNameLayout;

  @NonNull
  public final TextView settingNameTitle;

  @NonNull
  public final TextView settingPasswordTitle;

  @NonNull
  public final TextView settingPw;

  @NonNull
  public final LinearLayout settingPwLayout;

  @NonNull
  public final LinearLayout settingResetLayout;

  @NonNull
  public final TextView settingResetTitle;

  @NonNull
  public final RelativeLayout settingSafetySettingLayout;

  /**
   * The one Switch in the layout; no binding expression drives its checked state, so code using
   * this binding reads and sets it directly.
   */
  @NonNull
  public final Switch settingSafetySettingSwitch;

  @NonNull
  public final TextView settingSafetySettingTitle;

  @NonNull
  public final TextView settingSound;

  @NonNull
  public final RelativeLayout settingSoundLayout;

  @NonNull
  public final TextView settingSoundTitle;

  @NonNull
  public final TextView settingTramline;

  @NonNull
  public final LinearLayout settingTramlineLayout;

  @NonNull
  public final TextView settingTramlineTitle;

  @NonNull
  public final TextView settingVideo;

  @NonNull
  public final RelativeLayout settingVideoLayout;

  @NonNull
  public final TextView settingVideoTitle;

  @NonNull
  public final ImageView settingsBlurImg;

  @NonNull
  public final TooltipView settingsTooltipBlurView;

  /**
   * Parameters follow the alphabetical order of the fields, and the subclass passes the views in
   * exactly this order; since most are TextView, reordering here without changing that call would
   * still compile but hand the wrong view to a field.
   */
  protected ActivitySettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout activitySettings, ImageView rssInfo, TextView settingAbout,
      RelativeLayout settingAboutLayout, TextView settingAboutTitle, TextView settingConfig,
      RelativeLayout settingConfigLayout, TextView settingConfigTitle, TextView settingLight,
      RelativeLayout settingLightLayout, TextView settingLightTitle, TextView settingName,
      LinearLayout settingNameLayout, TextView settingNameTitle, TextView settingPasswordTitle,
      TextView settingPw, LinearLayout settingPwLayout, LinearLayout settingResetLayout,
      TextView settingResetTitle, RelativeLayout settingSafetySettingLayout,
      Switch settingSafetySettingSwitch, TextView settingSafetySettingTitle, TextView settingSound,
      RelativeLayout settingSoundLayout, TextView settingSoundTitle, TextView settingTramline,
      LinearLayout settingTramlineLayout, TextView settingTramlineTitle, TextView settingVideo,
      RelativeLayout settingVideoLayout, TextView settingVideoTitle, ImageView settingsBlurImg,
      TooltipView settingsTooltipBlurView) {
    // _localFieldCount tells the base class how many observable objects to track; the subclass
    // passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.activitySettings = activitySettings;
    this.rssInfo = rssInfo;
    this.settingAbout = settingAbout;
    this.settingAboutLayout = settingAboutLayout;
    this.settingAboutTitle = settingAboutTitle;
    this.settingConfig = settingConfig;
    this.settingConfigLayout = settingConfigLayout;
    this.settingConfigTitle = settingConfigTitle;
    this.settingLight = settingLight;
    this.settingLightLayout = settingLightLayout;
    this.settingLightTitle = settingLightTitle;
    this.settingName = settingName;
    this.settingNameLayout = settingNameLayout;
    this.settingNameTitle = settingNameTitle;
    this.settingPasswordTitle = settingPasswordTitle;
    this.settingPw = settingPw;
    this.settingPwLayout = settingPwLayout;
    this.settingResetLayout = settingResetLayout;
    this.settingResetTitle = settingResetTitle;
    this.settingSafetySettingLayout = settingSafetySettingLayout;
    this.settingSafetySettingSwitch = settingSafetySettingSwitch;
    this.settingSafetySettingTitle = settingSafetySettingTitle;
    this.settingSound = settingSound;
    this.settingSoundLayout = settingSoundLayout;
    this.settingSoundTitle = settingSoundTitle;
    this.settingTramline = settingTramline;
    this.settingTramlineLayout = settingTramlineLayout;
    this.settingTramlineTitle = settingTramlineTitle;
    this.settingVideo = settingVideo;
    this.settingVideoLayout = settingVideoLayout;
    this.settingVideoTitle = settingVideoTitle;
    this.settingsBlurImg = settingsBlurImg;
    this.settingsTooltipBlurView = settingsTooltipBlurView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot only takes effect when root is non-null, and a non-null root also supplies
    // layout params for the inflated root view even when it is not attached.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.activity_settings and returns the binding built for it;
    // the cast holds because that layout id maps to this binding type.
    return (ActivitySettingsBinding)ViewDataBinding.<ActivitySettingsBinding>inflateInternal(inflater, R.layout.activity_settings, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Goes through the overload that inflates with no parent, so the caller must place getRoot()
    // itself, for example with setContentView.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false gives a detached tree whose root keeps no
    // parent-derived layout params.
    return (ActivitySettingsBinding)ViewDataBinding.<ActivitySettingsBinding>inflateInternal(inflater, R.layout.activity_settings, null, false, component);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View view) {
    // For a view already inflated from activity_settings; the default component is supplied here.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static ActivitySettingsBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the base class which binding type to build for the view, and the cast
    // relies on that id matching this class.
    return (ActivitySettingsBinding)bind(component, view, R.layout.activity_settings);
  }
}
