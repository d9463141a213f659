package com.callelia.cycliqplus2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.callelia.cycliqplus2.R;

/**
 * Typed view references for R.layout.toolbar_loading: the toolbar views plus the progress
 * spinner the settings screens show while a device answers.
 */
public abstract class ToolbarLoadingBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar myProgressBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView toolbarCenterImage;

  @NonNull
  public final TextView toolbarCenterText;

  @NonNull
  public final LinearLayout toolbarIconTitleContainer;

  /**
   * The Impl passes the views in this order (alphabetical), taken from its bindings array by
   * slot. _localFieldCount is 0 because the layout has no observable variables.
   */
  protected ToolbarLoadingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar myProgressBar, Toolbar toolbar, ImageView toolbarCenterImage,
      TextView toolbarCenterText, LinearLayout toolbarIconTitleContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.myProgressBar = myProgressBar;
    this.toolbar = toolbar;
    this.toolbarCenterImage = toolbarCenterImage;
    this.toolbarCenterText = toolbarCenterText;
    this.toolbarIconTitleContainer = toolbarIconTitleContainer;
  }

  /**
   * Delegates with the default DataBindingComponent from DataBindingUtil.
   */
  @NonNull
  public static ToolbarLoadingBinding inflate(@NonNull LayoutInflater inflater,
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
  public static ToolbarLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<ToolbarLoadingBinding>inflateInternal(inflater, R.layout.toolbar_loading, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ToolbarLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instead of LayoutBindingComponent.
   *
   * @deprecated use {@link #inflate(LayoutInflater)}
   */
  @Deprecated
  @NonNull
  public static ToolbarLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<ToolbarLoadingBinding>inflateInternal(inflater, R.layout.toolbar_loading, null, false, bindingComponent);
  }

  /**
   * The view must be the root of an inflated toolbar_loading layout.
   */
  @NonNull
  public static ToolbarLoadingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instead of LayoutBindingComponent.
   *
   * @deprecated use {@link #bind(View)}
   */
  @Deprecated
  @NonNull
  public static ToolbarLoadingBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    return (ToolbarLoadingBinding)bind(bindingComponent, view, R.layout.toolbar_loading);
  }
}
