/*
 * Typed view holder for the activity_device_register layout. Each public final field points at one
 * view of the inflated layout and is assigned once, in the constructor. Every static factory ends
 * in ViewDataBinding.inflateInternal or bind with R.layout.activity_device_register. The overloads
 * without a component pass DataBindingUtil.getDefaultComponent().
 * ActivityDeviceRegisterBindingImpl supplies the constructor arguments, taken from the views it
 * maps.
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

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.ui.blur.CommonBlurView;
import com.callelia.cycliqplus2.ui.blur.ScanView;

public abstract class ActivityDeviceRegisterBinding extends ViewDataBinding {
  /**
   * The fields are final and marked NonNull. They are set once from the mapped views and cannot be
   * reassigned.
   */
  @NonNull
  public final CommonBlurView cantFindBlurView;

  @NonNull
  public final ImageView deviceRegisterBlurImg;

  /**
   * This is the LinearLayout that contains the included toolbar. Its slot is also the include
   * index in ActivityDeviceRegisterBindingImpl.
   */
  @NonNull
  public final LinearLayout deviceRegisterLayout;

  @NonNull
  public final LinearLayout registerBtnContainers;

  @NonNull
  public final LinearLayout registerCantFind;

  @NonNull
  public final TextView registerDevice;

  @NonNull
  public final ImageView registerImage;

  @NonNull
  public final TextView registerManual;

  @NonNull
  public final TextView registerScan;

  /**
   * Typed as the app's ScanView rather than a platform widget, so the layout view must be that
   * class or the cast in the subclass fails.
   */
  @NonNull
  public final ScanView scanBlurView;

  /**
   * _localFieldCount is the number of observable fields the binding tracks.
   * ActivityDeviceRegisterBindingImpl passes 0.
   */
  protected ActivityDeviceRegisterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CommonBlurView cantFindBlurView, ImageView deviceRegisterBlurImg,
      LinearLayout deviceRegisterLayout, LinearLayout registerBtnContainers,
      LinearLayout registerCantFind, TextView registerDevice, ImageView registerImage,
      TextView registerManual, TextView registerScan, ScanView scanBlurView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cantFindBlurView = cantFindBlurView;
    this.deviceRegisterBlurImg = deviceRegisterBlurImg;
    this.deviceRegisterLayout = deviceRegisterLayout;
    this.registerBtnContainers = registerBtnContainers;
    this.registerCantFind = registerCantFind;
    this.registerDevice = registerDevice;
    this.registerImage = registerImage;
    this.registerManual = registerManual;
    this.registerScan = registerScan;
    this.scanBlurView = scanBlurView;
  }

  /**
   * With attachToRoot true, the inflated view is added to root. With false, root only supplies
   * layout parameters.
   */
  @NonNull
  public static ActivityDeviceRegisterBinding inflate(@NonNull LayoutInflater inflater,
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
  public static ActivityDeviceRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // The layout id fixes which layout is inflated. The cast relies on that layout producing this
    // binding type.
    return ViewDataBinding.<ActivityDeviceRegisterBinding>inflateInternal(inflater, R.layout.activity_device_register, root, attachToRoot, bindingComponent);
  }

  /**
   * Inflates with no parent, so the root view gets no parent layout parameters and is not attached
   * anywhere.
   */
  @NonNull
  public static ActivityDeviceRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the deprecated overload below, which inflates with a null root and attachToRoot
    // false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instead of LayoutBindingComponent.
   *
   * @deprecated use {@link #inflate(LayoutInflater)}
   */
  @Deprecated
  @NonNull
  public static ActivityDeviceRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<ActivityDeviceRegisterBinding>inflateInternal(inflater, R.layout.activity_device_register, null, false, bindingComponent);
  }

  /**
   * For a view already inflated from activity_device_register. The view must be that layout's
   * root.
   */
  @NonNull
  public static ActivityDeviceRegisterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instead of LayoutBindingComponent.
   *
   * @deprecated use {@link #bind(View)}
   */
  @Deprecated
  @NonNull
  public static ActivityDeviceRegisterBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The static ViewDataBinding.bind looks up the binding for the given layout id. The result is
    // cast to this type.
    return (ActivityDeviceRegisterBinding)bind(bindingComponent, view, R.layout.activity_device_register);
  }
}
