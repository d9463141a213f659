package com.callelia.cycliqplus2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.callelia.cycliqplus2.R;

/**
 * Typed view references for R.layout.scanning_list: the list of found devices and the in-app
 * update progress block.
 */
public abstract class ScanningListBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout layout;

  @NonNull
  public final LinearLayout scanningDownloadingUpdate;

  @NonNull
  public final RecyclerView scanningListRecyclerView;

  @NonNull
  public final TextView searchScanAgain;

  @NonNull
  public final ProgressBar updateProgress;

  @NonNull
  public final TextView updateProgressPercentage;

  @NonNull
  public final TextView updateProgressTotal;

  /**
   * The Impl passes the views in this order (alphabetical), taken from its bindings array by
   * slot. _localFieldCount is 0 because the layout has no observable variables.
   */
  protected ScanningListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout layout, LinearLayout scanningDownloadingUpdate,
      RecyclerView scanningListRecyclerView, TextView searchScanAgain,
      ProgressBar updateProgress, TextView updateProgressPercentage,
      TextView updateProgressTotal) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layout = layout;
    this.scanningDownloadingUpdate = scanningDownloadingUpdate;
    this.scanningListRecyclerView = scanningListRecyclerView;
    this.searchScanAgain = searchScanAgain;
    this.updateProgress = updateProgress;
    this.updateProgressPercentage = updateProgressPercentage;
    this.updateProgressTotal = updateProgressTotal;
  }

  /**
   * Delegates with the default DataBindingComponent from DataBindingUtil.
   */
  @NonNull
  public static ScanningListBinding inflate(@NonNull LayoutInflater inflater,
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
  public static ScanningListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<ScanningListBinding>inflateInternal(inflater, R.layout.scanning_list, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ScanningListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instead of LayoutBindingComponent.
   *
   * @deprecated use {@link #inflate(LayoutInflater)}
   */
  @Deprecated
  @NonNull
  public static ScanningListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<ScanningListBinding>inflateInternal(inflater, R.layout.scanning_list, null, false, bindingComponent);
  }

  /**
   * The view must be the root of an inflated scanning_list layout.
   */
  @NonNull
  public static ScanningListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instead of LayoutBindingComponent.
   *
   * @deprecated use {@link #bind(View)}
   */
  @Deprecated
  @NonNull
  public static ScanningListBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    return (ScanningListBinding)bind(bindingComponent, view, R.layout.scanning_list);
  }
}
