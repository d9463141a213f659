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
 * Typed view references for R.layout.activity_faq_details. The question list is looked up by id
 * (R.id.list) by the activity.
 */
public abstract class ActivityFaqDetailsBinding extends ViewDataBinding {
  @NonNull
  public final ImageView faqDeviceImage;

  @NonNull
  public final TextView faqDeviceName;

  /**
   * The Impl passes the views in this order (alphabetical), taken from its bindings array by
   * slot. _localFieldCount is 0 because the layout has no observable variables.
   */
  protected ActivityFaqDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView faqDeviceImage, TextView faqDeviceName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.faqDeviceImage = faqDeviceImage;
    this.faqDeviceName = faqDeviceName;
  }

  /**
   * Delegates with the default DataBindingComponent from DataBindingUtil.
   */
  @NonNull
  public static ActivityFaqDetailsBinding inflate(@NonNull LayoutInflater inflater,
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
  public static ActivityFaqDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<ActivityFaqDetailsBinding>inflateInternal(inflater, R.layout.activity_faq_details, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityFaqDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instead of LayoutBindingComponent.
   *
   * @deprecated use {@link #inflate(LayoutInflater)}
   */
  @Deprecated
  @NonNull
  public static ActivityFaqDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<ActivityFaqDetailsBinding>inflateInternal(inflater, R.layout.activity_faq_details, null, false, bindingComponent);
  }

  /**
   * The view must be the root of an inflated activity_faq_details layout.
   */
  @NonNull
  public static ActivityFaqDetailsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instead of LayoutBindingComponent.
   *
   * @deprecated use {@link #bind(View)}
   */
  @Deprecated
  @NonNull
  public static ActivityFaqDetailsBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    return (ActivityFaqDetailsBinding)bind(bindingComponent, view, R.layout.activity_faq_details);
  }
}
