package com.callelia.cycliqplus2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.callelia.cycliqplus2.R;

/**
 * Typed view references for R.layout.blur_scan: close icon, title, image and button.
 */
public abstract class BlurScanBinding extends ViewDataBinding {
  @NonNull
  public final TextView blurScanButton;

  @NonNull
  public final ImageView blurScanClose;

  @NonNull
  public final ImageView blurScanImage;

  @NonNull
  public final TextView blurScanTitle;

  protected BlurScanBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView blurScanButton,
      ImageView blurScanClose,
      ImageView blurScanImage,
      TextView blurScanTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.blurScanButton = blurScanButton;
    this.blurScanClose = blurScanClose;
    this.blurScanImage = blurScanImage;
    this.blurScanTitle = blurScanTitle;
  }

  @NonNull
  public static BlurScanBinding inflate(@NonNull LayoutInflater inflater,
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
  public static BlurScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BlurScanBinding>inflateInternal(inflater, R.layout.blur_scan, root, attachToRoot, component);
  }

  @NonNull
  public static BlurScanBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static BlurScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<BlurScanBinding>inflateInternal(inflater, R.layout.blur_scan, null, false, component);
  }

  /**
   * The view must be the root of an inflated blur_scan layout.
   */
  @NonNull
  public static BlurScanBinding bind(@NonNull View view) {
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
  public static BlurScanBinding bind(@NonNull View view, @Nullable Object component) {
    return (BlurScanBinding)bind(component, view, R.layout.blur_scan);
  }
}
