package com.callelia.cycliqplus2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.callelia.cycliqplus2.R;

/**
 * Typed view references for one grid cell of R.layout.adapter_video_select. The root itself is the
 * selectAdapterLayout field.
 */
public abstract class AdapterVideoSelectBinding extends ViewDataBinding {
  @NonNull
  public final ImageView selectAdapterCheckbox;

  @NonNull
  public final TextView selectAdapterDuration;

  @NonNull
  public final RelativeLayout selectAdapterLayout;

  @NonNull
  public final ImageView selectAdapterThumbnail;

  protected AdapterVideoSelectBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView selectAdapterCheckbox,
      TextView selectAdapterDuration,
      RelativeLayout selectAdapterLayout,
      ImageView selectAdapterThumbnail) {
    super(_bindingComponent, _root, _localFieldCount);
    this.selectAdapterCheckbox = selectAdapterCheckbox;
    this.selectAdapterDuration = selectAdapterDuration;
    this.selectAdapterLayout = selectAdapterLayout;
    this.selectAdapterThumbnail = selectAdapterThumbnail;
  }

  @NonNull
  public static AdapterVideoSelectBinding inflate(@NonNull LayoutInflater inflater,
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
  public static AdapterVideoSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AdapterVideoSelectBinding>inflateInternal(inflater, R.layout.adapter_video_select, root, attachToRoot, component);
  }

  @NonNull
  public static AdapterVideoSelectBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static AdapterVideoSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<AdapterVideoSelectBinding>inflateInternal(inflater, R.layout.adapter_video_select, null, false, component);
  }

  /**
   * The view must be the root of an inflated adapter_video_select layout.
   */
  @NonNull
  public static AdapterVideoSelectBinding bind(@NonNull View view) {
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
  public static AdapterVideoSelectBinding bind(@NonNull View view, @Nullable Object component) {
    return (AdapterVideoSelectBinding)bind(component, view, R.layout.adapter_video_select);
  }
}
