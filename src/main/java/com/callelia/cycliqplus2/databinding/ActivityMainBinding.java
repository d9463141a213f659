package com.callelia.cycliqplus2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.ui.blur.StravaView;
import com.callelia.cycliqplus2.ui.blur.TooltipView;
import com.callelia.cycliqplus2.ui.custom.SideMenuView;

/**
 * Typed view references for R.layout.activity_main: the drawer, the dashboard container, the
 * device header and the blur overlays.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final RelativeLayout mainBlurContainer;

  @NonNull
  public final ImageView mainBlurImg;

  @NonNull
  public final FrameLayout mainControlsLayout;

  @NonNull
  public final TextView mainDeviceDisconnect;

  @NonNull
  public final TextView mainDeviceName;

  @NonNull
  public final TextView mainDeviceType;

  @NonNull
  public final StravaView mainStravaView;

  @NonNull
  public final TooltipView mainTooltipView;

  @NonNull
  public final SideMenuView sideMenu;

  /**
   * The Impl passes the views in this order (alphabetical), taken from its bindings array by
   * slot. _localFieldCount is 0 because the layout has no observable variables.
   */
  protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DrawerLayout drawerLayout, RelativeLayout mainBlurContainer, ImageView mainBlurImg,
      FrameLayout mainControlsLayout, TextView mainDeviceDisconnect, TextView mainDeviceName,
      TextView mainDeviceType, StravaView mainStravaView, TooltipView mainTooltipView,
      SideMenuView sideMenu) {
    super(_bindingComponent, _root, _localFieldCount);
    this.drawerLayout = drawerLayout;
    this.mainBlurContainer = mainBlurContainer;
    this.mainBlurImg = mainBlurImg;
    this.mainControlsLayout = mainControlsLayout;
    this.mainDeviceDisconnect = mainDeviceDisconnect;
    this.mainDeviceName = mainDeviceName;
    this.mainDeviceType = mainDeviceType;
    this.mainStravaView = mainStravaView;
    this.mainTooltipView = mainTooltipView;
    this.sideMenu = sideMenu;
  }

  /**
   * Delegates with the default DataBindingComponent from DataBindingUtil.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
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
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instead of LayoutBindingComponent.
   *
   * @deprecated use {@link #inflate(LayoutInflater)}
   */
  @Deprecated
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, null, false, bindingComponent);
  }

  /**
   * The view must be the root of an inflated activity_main layout.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instead of LayoutBindingComponent.
   *
   * @deprecated use {@link #bind(View)}
   */
  @Deprecated
  @NonNull
  public static ActivityMainBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    return (ActivityMainBinding)bind(bindingComponent, view, R.layout.activity_main);
  }
}
