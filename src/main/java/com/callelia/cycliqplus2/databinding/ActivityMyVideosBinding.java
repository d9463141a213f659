package com.callelia.cycliqplus2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.callelia.cycliqplus2.R;

/**
 * Typed view references for R.layout.activity_my_videos: the video list and the text shown when it
 * is empty.
 */
public abstract class ActivityMyVideosBinding extends ViewDataBinding {
  @NonNull
  public final TextView noVideosText;

  @NonNull
  public final RecyclerView videosRecyclerView;

  protected ActivityMyVideosBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView noVideosText,
      RecyclerView videosRecyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.noVideosText = noVideosText;
    this.videosRecyclerView = videosRecyclerView;
  }

  @NonNull
  public static ActivityMyVideosBinding inflate(@NonNull LayoutInflater inflater,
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
  public static ActivityMyVideosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityMyVideosBinding>inflateInternal(inflater, R.layout.activity_my_videos, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityMyVideosBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static ActivityMyVideosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityMyVideosBinding>inflateInternal(inflater, R.layout.activity_my_videos, null, false, component);
  }

  /**
   * The view must be the root of an inflated activity_my_videos layout.
   */
  @NonNull
  public static ActivityMyVideosBinding bind(@NonNull View view) {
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
  public static ActivityMyVideosBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityMyVideosBinding)bind(component, view, R.layout.activity_my_videos);
  }
}
