package com.callelia.cycliqplus2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.callelia.cycliqplus2.R;

/**
 * Typed view references for R.layout.scanning_search, shown while devices are searched for.
 */
public abstract class ScanningSearchBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout layout;

  @NonNull
  public final TextView searchingDotText;

  @NonNull
  public final LinearLayout searchingTextLayout;

  /**
   * The Impl passes the views in this order (alphabetical), taken from its bindings array by
   * slot. _localFieldCount is 0 because the layout has no observable variables.
   */
  protected ScanningSearchBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout layout, TextView searchingDotText, LinearLayout searchingTextLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layout = layout;
    this.searchingDotText = searchingDotText;
    this.searchingTextLayout = searchingTextLayout;
  }

  /**
   * Delegates with the default DataBindingComponent from DataBindingUtil.
   */
  @NonNull
  public static ScanningSearchBinding inflate(@NonNull LayoutInflater inflater,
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
  public static ScanningSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<ScanningSearchBinding>inflateInternal(inflater, R.layout.scanning_search, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ScanningSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instead of LayoutBindingComponent.
   *
   * @deprecated use {@link #inflate(LayoutInflater)}
   */
  @Deprecated
  @NonNull
  public static ScanningSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<ScanningSearchBinding>inflateInternal(inflater, R.layout.scanning_search, null, false, bindingComponent);
  }

  /**
   * The view must be the root of an inflated scanning_search layout.
   */
  @NonNull
  public static ScanningSearchBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instead of LayoutBindingComponent.
   *
   * @deprecated use {@link #bind(View)}
   */
  @Deprecated
  @NonNull
  public static ScanningSearchBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    return (ScanningSearchBinding)bind(bindingComponent, view, R.layout.scanning_search);
  }
}
