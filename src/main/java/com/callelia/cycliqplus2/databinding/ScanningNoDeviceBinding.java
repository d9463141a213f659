package com.callelia.cycliqplus2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.callelia.cycliqplus2.R;

/**
 * Binding for R.layout.scanning_no_device. Its only control is reached through android:onClick,
 * so it holds no views.
 */
public abstract class ScanningNoDeviceBinding extends ViewDataBinding {
  /**
   * The layout has no views with ids and no variables, so there is nothing to hold.
   */
  protected ScanningNoDeviceBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * Delegates with the default DataBindingComponent from DataBindingUtil.
   */
  @NonNull
  public static ScanningNoDeviceBinding inflate(@NonNull LayoutInflater inflater,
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
  public static ScanningNoDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<ScanningNoDeviceBinding>inflateInternal(inflater, R.layout.scanning_no_device, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ScanningNoDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instead of LayoutBindingComponent.
   *
   * @deprecated use {@link #inflate(LayoutInflater)}
   */
  @Deprecated
  @NonNull
  public static ScanningNoDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<ScanningNoDeviceBinding>inflateInternal(inflater, R.layout.scanning_no_device, null, false, bindingComponent);
  }

  /**
   * The view must be the root of an inflated scanning_no_device layout.
   */
  @NonNull
  public static ScanningNoDeviceBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instead of LayoutBindingComponent.
   *
   * @deprecated use {@link #bind(View)}
   */
  @Deprecated
  @NonNull
  public static ScanningNoDeviceBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    return (ScanningNoDeviceBinding)bind(bindingComponent, view, R.layout.scanning_no_device);
  }
}
