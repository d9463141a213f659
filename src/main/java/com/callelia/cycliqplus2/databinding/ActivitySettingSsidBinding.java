package com.callelia.cycliqplus2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.callelia.cycliqplus2.R;

/**
 * Typed view references for R.layout.activity_setting_ssid: the name section and the password
 * section.
 */
public abstract class ActivitySettingSsidBinding extends ViewDataBinding {
  @NonNull
  public final EditText newPassword;

  @NonNull
  public final EditText oldPassword;

  @NonNull
  public final LinearLayout oldPasswordLayout;

  @NonNull
  public final LinearLayout passwordLayout;

  @NonNull
  public final EditText ssid;

  @NonNull
  public final LinearLayout ssidLayout;

  @NonNull
  public final TextView ssidMsg;

  protected ActivitySettingSsidBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText newPassword,
      EditText oldPassword,
      LinearLayout oldPasswordLayout,
      LinearLayout passwordLayout,
      EditText ssid,
      LinearLayout ssidLayout,
      TextView ssidMsg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.newPassword = newPassword;
    this.oldPassword = oldPassword;
    this.oldPasswordLayout = oldPasswordLayout;
    this.passwordLayout = passwordLayout;
    this.ssid = ssid;
    this.ssidLayout = ssidLayout;
    this.ssidMsg = ssidMsg;
  }

  @NonNull
  public static ActivitySettingSsidBinding inflate(@NonNull LayoutInflater inflater,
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
  public static ActivitySettingSsidBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivitySettingSsidBinding>inflateInternal(inflater, R.layout.activity_setting_ssid, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySettingSsidBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static ActivitySettingSsidBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivitySettingSsidBinding>inflateInternal(inflater, R.layout.activity_setting_ssid, null, false, component);
  }

  /**
   * The view must be the root of an inflated activity_setting_ssid layout.
   */
  @NonNull
  public static ActivitySettingSsidBinding bind(@NonNull View view) {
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
  public static ActivitySettingSsidBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivitySettingSsidBinding)bind(component, view, R.layout.activity_setting_ssid);
  }
}
