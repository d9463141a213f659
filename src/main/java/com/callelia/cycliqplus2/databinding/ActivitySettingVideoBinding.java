/*
 * Declares typed, final view fields for R.layout.activity_setting_video, plus the static factories
 * that produce them. The inflate overloads without a component forward to the deprecated ones with
 * DataBindingUtil's default component. Those call inflateInternal with this layout id, and bind
 * passes the same id to the base class lookup. A subclass supplies every view through the
 * protected constructor, which stores each one exactly once.
 */
package com.callelia.cycliqplus2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.ui.blur.TooltipView;

/**
 * Typed view references for R.layout.activity_setting_video: the resolution, scene and segment
 * lists, the watermark and EIS switches, and the tooltip overlay.
 */
public abstract class ActivitySettingVideoBinding extends ViewDataBinding {
  /**
   * Public fields are read directly by callers; each is assigned once, in the constructor, and
   * never changes.
   */
  @NonNull
  public final RelativeLayout eisContainerRelativeLayout;

  /**
   * An AppCompat SwitchCompat, so whatever fills this field must be that class rather than the
   * platform Switch.
   */
  @NonNull
  public final SwitchCompat eisSwitch;

  /**
   * Label beside the EIS switch, typed as a plain TextView.
   */
  @NonNull
  public final TextView eisText;

  @NonNull
  public final LinearLayout settingVideoEisContainer;

  /**
   * One of six ImageView fields; their matching types mean only the argument position tells them
   * apart.
   */
  @NonNull
  public final ImageView settingVideoEisInfo;

  /**
   * One of nine LinearLayout fields, all interchangeable by type.
   */
  @NonNull
  public final LinearLayout settingVideoListLayout;

  @NonNull
  public final ImageView settingVideoResolutionInfo;

  @NonNull
  public final LinearLayout settingVideoSceneContainer;

  @NonNull
  public final ImageView settingVideoSceneInfo;

  @NonNull
  public final LinearLayout settingVideoSceneListLayout;

  @NonNull
  public final ImageView settingVideoSegmentInfo;

  @NonNull
  public final LinearLayout settingVideoSegmentLengthContainer;

  @NonNull
  public final LinearLayout settingVideoSegmentListLayout;

  @NonNull
  public final LinearLayout settingVideoWatermarkContainer;

  @NonNull
  public final LinearLayout settingVideoWatermarkEisContainer;

  @NonNull
  public final ImageView settingVideoWatermarkInfo;

  @NonNull
  public final LinearLayout settingsLogoTimestampContainer;

  /**
   * An ImageView like the info icons, so the type alone does not distinguish it from them.
   */
  @NonNull
  public final ImageView videoBlurImg;

  /**
   * A project view class from the ui.blur package; the view at this position in the layout must be
   * of that class.
   */
  @NonNull
  public final TooltipView videoTooltipBlurView;

  /**
   * Also a SwitchCompat, the same type as eisSwitch, so the two can be swapped without a compile
   * error.
   */
  @NonNull
  public final SwitchCompat watermarkSwitch;

  /**
   * Same type as eisText, so its position in the argument list is what separates the two labels.
   */
  @NonNull
  public final TextView watermarkText;

  /**
   * Parameters are in ASCII order of field name. With nine LinearLayouts and six ImageViews among
   * them, a subclass that passes two same-typed views in swapped positions still compiles but
   * points the fields at the wrong views.
   */
  protected ActivitySettingVideoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout eisContainerRelativeLayout,
      SwitchCompat eisSwitch,
      TextView eisText,
      LinearLayout settingVideoEisContainer,
      ImageView settingVideoEisInfo,
      LinearLayout settingVideoListLayout,
      ImageView settingVideoResolutionInfo,
      LinearLayout settingVideoSceneContainer,
      ImageView settingVideoSceneInfo,
      LinearLayout settingVideoSceneListLayout,
      ImageView settingVideoSegmentInfo,
      LinearLayout settingVideoSegmentLengthContainer,
      LinearLayout settingVideoSegmentListLayout,
      LinearLayout settingVideoWatermarkContainer,
      LinearLayout settingVideoWatermarkEisContainer,
      ImageView settingVideoWatermarkInfo,
      LinearLayout settingsLogoTimestampContainer,
      ImageView videoBlurImg,
      TooltipView videoTooltipBlurView,
      SwitchCompat watermarkSwitch,
      TextView watermarkText) {
    // The local field count goes to the base class for observable tracking; the shown subclass
    // passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.eisContainerRelativeLayout = eisContainerRelativeLayout;
    this.eisSwitch = eisSwitch;
    this.eisText = eisText;
    this.settingVideoEisContainer = settingVideoEisContainer;
    this.settingVideoEisInfo = settingVideoEisInfo;
    this.settingVideoListLayout = settingVideoListLayout;
    this.settingVideoResolutionInfo = settingVideoResolutionInfo;
    this.settingVideoSceneContainer = settingVideoSceneContainer;
    this.settingVideoSceneInfo = settingVideoSceneInfo;
    this.settingVideoSceneListLayout = settingVideoSceneListLayout;
    this.settingVideoSegmentInfo = settingVideoSegmentInfo;
    this.settingVideoSegmentLengthContainer = settingVideoSegmentLengthContainer;
    this.settingVideoSegmentListLayout = settingVideoSegmentListLayout;
    this.settingVideoWatermarkContainer = settingVideoWatermarkContainer;
    this.settingVideoWatermarkEisContainer = settingVideoWatermarkEisContainer;
    this.settingVideoWatermarkInfo = settingVideoWatermarkInfo;
    this.settingsLogoTimestampContainer = settingsLogoTimestampContainer;
    this.videoBlurImg = videoBlurImg;
    this.videoTooltipBlurView = videoTooltipBlurView;
    this.watermarkSwitch = watermarkSwitch;
    this.watermarkText = watermarkText;
  }

  /**
   * Convenience form that uses the default binding component.
   */
  @NonNull
  public static ActivitySettingVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the deprecated overload, which does the actual inflation.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   *
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
   */
  @Deprecated
  @NonNull
  public static ActivitySettingVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates this layout id and returns its binding, attached to root only when
    // attachToRoot is true.
    return ViewDataBinding.<ActivitySettingVideoBinding>inflateInternal(inflater, R.layout.activity_setting_video, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent.
   */
  @NonNull
  public static ActivitySettingVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component and then the overload below.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   *
   * @deprecated use {@link #inflate(LayoutInflater)}
   */
  @Deprecated
  @NonNull
  public static ActivitySettingVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false attach mean the returned root is not attached anywhere.
    return ViewDataBinding.<ActivitySettingVideoBinding>inflateInternal(inflater, R.layout.activity_setting_video, null, false, component);
  }

  /**
   * The view must be the root of an inflated activity_setting_video layout.
   */
  @NonNull
  public static ActivitySettingVideoBinding bind(@NonNull View view) {
    // The view passed in must be this layout's root, since the lookup is keyed by the layout id.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   *
   * @deprecated use {@link #bind(View)}
   */
  @Deprecated
  @NonNull
  public static ActivitySettingVideoBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the binding for the view by layout id and casts the result to this type.
    return (ActivitySettingVideoBinding)bind(component, view, R.layout.activity_setting_video);
  }
}
