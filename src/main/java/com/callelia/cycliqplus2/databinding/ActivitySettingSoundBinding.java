/*
 * Holds typed references to seven views of the sound settings layout: two info icons, the beep and
 * volume list containers, the settings container, and a blur image paired with a TooltipView. It
 * follows the same route as the light binding: inflate or bind goes through ViewDataBinding with
 * R.layout.activity_setting_sound, ending in the protected constructor, which only copies views
 * into final fields.
 */
package com.callelia.cycliqplus2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.ui.blur.TooltipView;

public abstract class ActivitySettingSoundBinding extends ViewDataBinding {
  @NonNull
  public final ImageView settingSoundBeepInfo;

  /**
   * Container for the beep list; the subclass takes it from slot 4, next to its info icon in slot
   * 3.
   */
  @NonNull
  public final LinearLayout settingSoundBeepListLayout;

  /**
   * In the subclass this is slot 1, the container that includes toolbar_loading.
   */
  @NonNull
  public final LinearLayout settingSoundLayout;

  @NonNull
  public final ImageView settingSoundVolumeInfo;

  @NonNull
  public final LinearLayout settingSoundVolumeListLayout;

  @NonNull
  public final ImageView soundBlurImg;

  @NonNull
  public final TooltipView soundTooltipBlurView;

  /**
   * Parameters follow alphabetical field order; the subclass must pass slots in exactly this
   * order, since several neighbours share ImageView or LinearLayout types.
   */
  protected ActivitySettingSoundBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView settingSoundBeepInfo, LinearLayout settingSoundBeepListLayout,
      LinearLayout settingSoundLayout, ImageView settingSoundVolumeInfo,
      LinearLayout settingSoundVolumeListLayout, ImageView soundBlurImg,
      TooltipView soundTooltipBlurView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.settingSoundBeepInfo = settingSoundBeepInfo;
    this.settingSoundBeepListLayout = settingSoundBeepListLayout;
    this.settingSoundLayout = settingSoundLayout;
    this.settingSoundVolumeInfo = settingSoundVolumeInfo;
    this.settingSoundVolumeListLayout = settingSoundVolumeListLayout;
    this.soundBlurImg = soundBlurImg;
    this.soundTooltipBlurView = soundTooltipBlurView;
  }

  @NonNull
  public static ActivitySettingSoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component and forwards to the deprecated four-argument form.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettingSoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivitySettingSoundBinding>inflateInternal(inflater, R.layout.activity_setting_sound, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySettingSoundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettingSoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with false means the top view's XML layout params are not resolved against a
    // parent.
    return ViewDataBinding.<ActivitySettingSoundBinding>inflateInternal(inflater, R.layout.activity_setting_sound, null, false, component);
  }

  public static ActivitySettingSoundBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySettingSoundBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view is the root of an activity_setting_sound layout.
    return (ActivitySettingSoundBinding)bind(component, view, R.layout.activity_setting_sound);
  }
}
