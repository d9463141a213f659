package com.callelia.cycliqplus2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.callelia.cycliqplus2.R;

/**
 * Typed view references for R.layout.activity_setting_tramline: the unit and width spinners, the
 * three distance bars with their values, and the text check box.
 */
public abstract class ActivitySettingTramlineBinding extends ViewDataBinding {
  @NonNull
  public final TextView center;

  @NonNull
  public final CheckBox chkText;

  @NonNull
  public final TextView handlebarWith;

  @NonNull
  public final TextView height;

  @NonNull
  public final SeekBar seekBarCenter;

  @NonNull
  public final SeekBar seekBarHandlebarWidth;

  @NonNull
  public final SeekBar seekBarHeight;

  @NonNull
  public final Spinner spnMeasure;

  @NonNull
  public final Spinner spnWidth;

  protected ActivitySettingTramlineBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView center,
      CheckBox chkText,
      TextView handlebarWith,
      TextView height,
      SeekBar seekBarCenter,
      SeekBar seekBarHandlebarWidth,
      SeekBar seekBarHeight,
      Spinner spnMeasure,
      Spinner spnWidth) {
    super(_bindingComponent, _root, _localFieldCount);
    this.center = center;
    this.chkText = chkText;
    this.handlebarWith = handlebarWith;
    this.height = height;
    this.seekBarCenter = seekBarCenter;
    this.seekBarHandlebarWidth = seekBarHandlebarWidth;
    this.seekBarHeight = seekBarHeight;
    this.spnMeasure = spnMeasure;
    this.spnWidth = spnWidth;
  }

  @NonNull
  public static ActivitySettingTramlineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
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
  public static ActivitySettingTramlineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivitySettingTramlineBinding>inflateInternal(inflater, R.layout.activity_setting_tramline, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySettingTramlineBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static ActivitySettingTramlineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivitySettingTramlineBinding>inflateInternal(inflater, R.layout.activity_setting_tramline, null, false, component);
  }

  /**
   * The view must be the root of an inflated activity_setting_tramline layout.
   */
  @NonNull
  public static ActivitySettingTramlineBinding bind(@NonNull View view) {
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
  public static ActivitySettingTramlineBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivitySettingTramlineBinding)bind(component, view, R.layout.activity_setting_tramline);
  }
}
