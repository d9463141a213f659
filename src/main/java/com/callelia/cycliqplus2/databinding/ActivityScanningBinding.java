package com.callelia.cycliqplus2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.ui.custom.SideMenuView;

/**
 * Typed view references for R.layout.activity_scanning. The toolbar, the device list and the
 * search view are included layouts, so their fields are bindings.
 */
public abstract class ActivityScanningBinding extends ViewDataBinding {
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ImageView scanBlurImg;

  @NonNull
  public final ScanningListBinding scanListLayout;

  @NonNull
  public final ScanningSearchBinding scanSearchLayout;

  @NonNull
  public final RelativeLayout scanningNoDeviceLayout;

  @NonNull
  public final SideMenuView sideMenu;

  @NonNull
  public final ToolbarBinding toolbar;

  /**
   * The Impl passes the views in this order (alphabetical), taken from its bindings array by
   * slot. _localFieldCount is 0 because the layout has no observable variables.
   */
  protected ActivityScanningBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DrawerLayout drawerLayout, ImageView scanBlurImg, ScanningListBinding scanListLayout,
      ScanningSearchBinding scanSearchLayout, RelativeLayout scanningNoDeviceLayout,
      SideMenuView sideMenu, ToolbarBinding toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.drawerLayout = drawerLayout;
    this.scanBlurImg = scanBlurImg;
    this.scanListLayout = scanListLayout;
    this.scanSearchLayout = scanSearchLayout;
    this.scanningNoDeviceLayout = scanningNoDeviceLayout;
    this.sideMenu = sideMenu;
    this.toolbar = toolbar;
  }

  /**
   * Delegates with the default DataBindingComponent from DataBindingUtil.
   */
  @NonNull
  public static ActivityScanningBinding inflate(@NonNull LayoutInflater inflater,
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
  public static ActivityScanningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<ActivityScanningBinding>inflateInternal(inflater, R.layout.activity_scanning, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityScanningBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instead of LayoutBindingComponent.
   *
   * @deprecated use {@link #inflate(LayoutInflater)}
   */
  @Deprecated
  @NonNull
  public static ActivityScanningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<ActivityScanningBinding>inflateInternal(inflater, R.layout.activity_scanning, null, false, bindingComponent);
  }

  /**
   * The view must be the root of an inflated activity_scanning layout.
   */
  @NonNull
  public static ActivityScanningBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instead of LayoutBindingComponent.
   *
   * @deprecated use {@link #bind(View)}
   */
  @Deprecated
  @NonNull
  public static ActivityScanningBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    return (ActivityScanningBinding)bind(bindingComponent, view, R.layout.activity_scanning);
  }
}
