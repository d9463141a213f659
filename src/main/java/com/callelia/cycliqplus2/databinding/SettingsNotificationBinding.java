package com.callelia.cycliqplus2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.callelia.cycliqplus2.R;

/**
 * Typed view references for R.layout.settings_notification: one switch per notification kind.
 */
public abstract class SettingsNotificationBinding extends ViewDataBinding {
  @NonNull
  public final SwitchCompat connectedDeviceSwitch;

  @NonNull
  public final SwitchCompat homeSafeSwitch;

  @NonNull
  public final SwitchCompat lockedFileSwitch;

  @NonNull
  public final SwitchCompat lowPowerSwitch;

  protected SettingsNotificationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SwitchCompat connectedDeviceSwitch,
      SwitchCompat homeSafeSwitch,
      SwitchCompat lockedFileSwitch,
      SwitchCompat lowPowerSwitch) {
    super(_bindingComponent, _root, _localFieldCount);
    this.connectedDeviceSwitch = connectedDeviceSwitch;
    this.homeSafeSwitch = homeSafeSwitch;
    this.lockedFileSwitch = lockedFileSwitch;
    this.lowPowerSwitch = lowPowerSwitch;
  }

  @NonNull
  public static SettingsNotificationBinding inflate(@NonNull LayoutInflater inflater,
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
  public static SettingsNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SettingsNotificationBinding>inflateInternal(inflater, R.layout.settings_notification, root, attachToRoot, component);
  }

  @NonNull
  public static SettingsNotificationBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static SettingsNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<SettingsNotificationBinding>inflateInternal(inflater, R.layout.settings_notification, null, false, component);
  }

  /**
   * The view must be the root of an inflated settings_notification layout.
   */
  @NonNull
  public static SettingsNotificationBinding bind(@NonNull View view) {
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
  public static SettingsNotificationBinding bind(@NonNull View view, @Nullable Object component) {
    return (SettingsNotificationBinding)bind(component, view, R.layout.settings_notification);
  }
}
