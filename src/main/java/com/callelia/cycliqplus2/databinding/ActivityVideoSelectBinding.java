/*
 * Holds typed references to the four views of the activity_video_select layout: a RecyclerView, a
 * TextView, an androidx Toolbar and a custom SpinnerFitSelected. Instances come from inflating
 * that layout or from attaching to a tree already inflated from it. Every overload ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with R.layout.activity_video_select, and
 * the ones without a component argument fetch DataBindingUtil.getDefaultComponent() first.
 */
package com.callelia.cycliqplus2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.ui.custom.SpinnerFitSelected;

public abstract class ActivityVideoSelectBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView deviceSelectRecyclerView;

  @NonNull
  public final TextView deviceSelectRemoveAll;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final SpinnerFitSelected toolbarSpinner;

  /**
   * Fields are assigned once from views a subclass has already located, passed in the alphabetical
   * order of the field names.
   */
  protected ActivityVideoSelectBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView deviceSelectRecyclerView, TextView deviceSelectRemoveAll, Toolbar toolbar,
      SpinnerFitSelected toolbarSpinner) {
    // _localFieldCount sets how many observable objects the base class tracks for this binding.
    super(_bindingComponent, _root, _localFieldCount);
    this.deviceSelectRecyclerView = deviceSelectRecyclerView;
    this.deviceSelectRemoveAll = deviceSelectRemoveAll;
    this.toolbar = toolbar;
    this.toolbarSpinner = toolbarSpinner;
  }

  @NonNull
  public static ActivityVideoSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot only takes effect when root is non-null, and a non-null root also supplies the
    // root view's layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ActivityVideoSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast holds because R.layout.activity_video_select maps to this binding type.
    return (ActivityVideoSelectBinding)ViewDataBinding.<ActivityVideoSelectBinding>inflateInternal(inflater, R.layout.activity_video_select, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityVideoSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller places getRoot() itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ActivityVideoSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ActivityVideoSelectBinding)ViewDataBinding.<ActivityVideoSelectBinding>inflateInternal(inflater, R.layout.activity_video_select, null, false, component);
  }

  @NonNull
  public static ActivityVideoSelectBinding bind(@NonNull View view) {
    // For a view already inflated from activity_video_select, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static ActivityVideoSelectBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id decides which binding type is built for the view, and the cast depends on it
    // matching this class.
    return (ActivityVideoSelectBinding)bind(component, view, R.layout.activity_video_select);
  }
}
