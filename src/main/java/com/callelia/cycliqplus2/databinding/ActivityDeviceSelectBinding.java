/*
 * Typed view holder for the activity_device_select layout. It exposes its blur image and view, its
 * container, its RecyclerView and its text as final fields, assigned once in the constructor. All
 * static factories resolve to ViewDataBinding.inflateInternal or bind with
 * R.layout.activity_device_select, and the overloads without a component use
 * DataBindingUtil.getDefaultComponent(). ActivityDeviceSelectBindingImpl provides the constructor
 * arguments.
 */
package com.callelia.cycliqplus2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.ui.blur.CommonBlurView;

public abstract class ActivityDeviceSelectBinding extends ViewDataBinding {
  @NonNull
  public final ImageView deviceSelectBlurImg;

  @NonNull
  public final CommonBlurView deviceSelectBlurView;

  /**
   * This is the LinearLayout that holds the included toolbar, slot 1 in
   * ActivityDeviceSelectBindingImpl.
   */
  @NonNull
  public final LinearLayout deviceSelectLayout;

  /**
   * The list view. This binding does not attach an adapter or layout manager to it.
   */
  @NonNull
  public final RecyclerView deviceSelectRecyclerView;

  @NonNull
  public final TextView deviceSelectText;

  /**
   * _localFieldCount counts observable fields. ActivityDeviceSelectBindingImpl passes 0.
   */
  protected ActivityDeviceSelectBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView deviceSelectBlurImg, CommonBlurView deviceSelectBlurView,
      LinearLayout deviceSelectLayout, RecyclerView deviceSelectRecyclerView,
      TextView deviceSelectText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.deviceSelectBlurImg = deviceSelectBlurImg;
    this.deviceSelectBlurView = deviceSelectBlurView;
    this.deviceSelectLayout = deviceSelectLayout;
    this.deviceSelectRecyclerView = deviceSelectRecyclerView;
    this.deviceSelectText = deviceSelectText;
  }

  /**
   * attachToRoot decides whether the inflated view is added to root or only takes layout
   * parameters from it.
   */
  @NonNull
  public static ActivityDeviceSelectBinding inflate(@NonNull LayoutInflater inflater,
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
  public static ActivityDeviceSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<ActivityDeviceSelectBinding>inflateInternal(inflater, R.layout.activity_device_select, root, attachToRoot, bindingComponent);
  }

  /**
   * No parent is given, so the inflated root has no parent layout parameters.
   */
  @NonNull
  public static ActivityDeviceSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instead of LayoutBindingComponent.
   *
   * @deprecated use {@link #inflate(LayoutInflater)}
   */
  @Deprecated
  @NonNull
  public static ActivityDeviceSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<ActivityDeviceSelectBinding>inflateInternal(inflater, R.layout.activity_device_select, null, false, bindingComponent);
  }

  /**
   * Expects the root view of an inflated activity_device_select layout.
   */
  @NonNull
  public static ActivityDeviceSelectBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instead of LayoutBindingComponent.
   *
   * @deprecated use {@link #bind(View)}
   */
  @Deprecated
  @NonNull
  public static ActivityDeviceSelectBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The cast relies on the layout id resolving to this binding class.
    return (ActivityDeviceSelectBinding)bind(bindingComponent, view, R.layout.activity_device_select);
  }
}
