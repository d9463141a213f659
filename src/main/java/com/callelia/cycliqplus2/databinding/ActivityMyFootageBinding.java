package com.callelia.cycliqplus2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.callelia.cycliqplus2.R;

/**
 * Typed view references for R.layout.activity_my_footage: the footage list, and the empty state
 * with its label and the USB permission button.
 */
public abstract class ActivityMyFootageBinding extends ViewDataBinding {
  @NonNull
  public final TextView emptyLabel;

  @NonNull
  public final LinearLayout emptyLayout;

  @NonNull
  public final Button permissionButton;

  @NonNull
  public final RecyclerView recyclerView;

  protected ActivityMyFootageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView emptyLabel,
      LinearLayout emptyLayout,
      Button permissionButton,
      RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyLabel = emptyLabel;
    this.emptyLayout = emptyLayout;
    this.permissionButton = permissionButton;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public static ActivityMyFootageBinding inflate(@NonNull LayoutInflater inflater,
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
  public static ActivityMyFootageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityMyFootageBinding>inflateInternal(inflater, R.layout.activity_my_footage, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityMyFootageBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static ActivityMyFootageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityMyFootageBinding>inflateInternal(inflater, R.layout.activity_my_footage, null, false, component);
  }

  /**
   * The view must be the root of an inflated activity_my_footage layout.
   */
  @NonNull
  public static ActivityMyFootageBinding bind(@NonNull View view) {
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
  public static ActivityMyFootageBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityMyFootageBinding)bind(component, view, R.layout.activity_my_footage);
  }
}
