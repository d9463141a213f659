package com.callelia.cycliqplus2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.callelia.cycliqplus2.R;

/**
 * Typed view references for R.layout.sidemenu_settings. The other rows are only reached through
 * android:onClick.
 */
public abstract class SidemenuSettingsBinding extends ViewDataBinding {
  @NonNull
  public final TextView deviceSettings;

  @NonNull
  public final TextView strava;

  /**
   * The Impl passes the views in this order (alphabetical), taken from its bindings array by
   * slot. _localFieldCount is 0 because the layout has no observable variables.
   */
  protected SidemenuSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView deviceSettings, TextView strava) {
    super(_bindingComponent, _root, _localFieldCount);
    this.deviceSettings = deviceSettings;
    this.strava = strava;
  }

  /**
   * Delegates with the default DataBindingComponent from DataBindingUtil.
   */
  @NonNull
  public static SidemenuSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instead of LayoutBindingComponent.
   *
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
   */
  @Deprecated
  @NonNull
  public static SidemenuSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<SidemenuSettingsBinding>inflateInternal(inflater, R.layout.sidemenu_settings, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static SidemenuSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instead of LayoutBindingComponent.
   *
   * @deprecated use {@link #inflate(LayoutInflater)}
   */
  @Deprecated
  @NonNull
  public static SidemenuSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<SidemenuSettingsBinding>inflateInternal(inflater, R.layout.sidemenu_settings, null, false, bindingComponent);
  }

  /**
   * The view must be the root of an inflated sidemenu_settings layout.
   */
  @NonNull
  public static SidemenuSettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instead of LayoutBindingComponent.
   *
   * @deprecated use {@link #bind(View)}
   */
  @Deprecated
  @NonNull
  public static SidemenuSettingsBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    return (SidemenuSettingsBinding)bind(bindingComponent, view, R.layout.sidemenu_settings);
  }
}
