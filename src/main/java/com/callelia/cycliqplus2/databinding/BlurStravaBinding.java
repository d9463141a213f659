package com.callelia.cycliqplus2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.callelia.cycliqplus2.R;
import com.mapbox.mapboxsdk.maps.MapView;

/**
 * Typed view references for R.layout.blur_strava: the map download box with its map, progress,
 * title, check box and buttons.
 */
public abstract class BlurStravaBinding extends ViewDataBinding {
  @NonNull
  public final TextView blurViewButton;

  @NonNull
  public final ImageView blurViewClose;

  @NonNull
  public final TextView blurViewGrayText;

  @NonNull
  public final CheckBox blurViewMapCheckbox;

  @NonNull
  public final ProgressBar blurViewMapProgress;

  @NonNull
  public final MapView blurViewMapView;

  @NonNull
  public final TextView blurViewTitle;

  protected BlurStravaBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView blurViewButton,
      ImageView blurViewClose,
      TextView blurViewGrayText,
      CheckBox blurViewMapCheckbox,
      ProgressBar blurViewMapProgress,
      MapView blurViewMapView,
      TextView blurViewTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.blurViewButton = blurViewButton;
    this.blurViewClose = blurViewClose;
    this.blurViewGrayText = blurViewGrayText;
    this.blurViewMapCheckbox = blurViewMapCheckbox;
    this.blurViewMapProgress = blurViewMapProgress;
    this.blurViewMapView = blurViewMapView;
    this.blurViewTitle = blurViewTitle;
  }

  @NonNull
  public static BlurStravaBinding inflate(@NonNull LayoutInflater inflater,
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
  public static BlurStravaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BlurStravaBinding>inflateInternal(inflater, R.layout.blur_strava, root, attachToRoot, component);
  }

  @NonNull
  public static BlurStravaBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static BlurStravaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<BlurStravaBinding>inflateInternal(inflater, R.layout.blur_strava, null, false, component);
  }

  /**
   * The view must be the root of an inflated blur_strava layout.
   */
  @NonNull
  public static BlurStravaBinding bind(@NonNull View view) {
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
  public static BlurStravaBinding bind(@NonNull View view, @Nullable Object component) {
    return (BlurStravaBinding)bind(component, view, R.layout.blur_strava);
  }
}
