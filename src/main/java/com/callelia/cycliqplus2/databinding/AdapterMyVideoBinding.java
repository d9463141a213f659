package com.callelia.cycliqplus2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.callelia.cycliqplus2.R;

/**
 * Typed view references for one row of R.layout.adapter_my_video: thumbnail, name, date, time,
 * duration and the edit mark.
 */
public abstract class AdapterMyVideoBinding extends ViewDataBinding {
  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final ImageView editImage;

  @NonNull
  public final TextView editText;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final ImageView playBtn;

  @NonNull
  public final TextView timeText;

  protected AdapterMyVideoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView dateText,
      TextView durationText,
      ImageView editImage,
      TextView editText,
      ImageView image,
      TextView nameText,
      ImageView playBtn,
      TextView timeText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dateText = dateText;
    this.durationText = durationText;
    this.editImage = editImage;
    this.editText = editText;
    this.image = image;
    this.nameText = nameText;
    this.playBtn = playBtn;
    this.timeText = timeText;
  }

  @NonNull
  public static AdapterMyVideoBinding inflate(@NonNull LayoutInflater inflater,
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
  public static AdapterMyVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AdapterMyVideoBinding>inflateInternal(inflater, R.layout.adapter_my_video, root, attachToRoot, component);
  }

  @NonNull
  public static AdapterMyVideoBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static AdapterMyVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<AdapterMyVideoBinding>inflateInternal(inflater, R.layout.adapter_my_video, null, false, component);
  }

  /**
   * The view must be the root of an inflated adapter_my_video layout.
   */
  @NonNull
  public static AdapterMyVideoBinding bind(@NonNull View view) {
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
  public static AdapterMyVideoBinding bind(@NonNull View view, @Nullable Object component) {
    return (AdapterMyVideoBinding)bind(component, view, R.layout.adapter_my_video);
  }
}
