/*
 * Holds final references to the ten views of the blur_tooltip layout and offers static factories
 * that either inflate that layout or attach to a view already inflated from it. Each inflate
 * overload ends in ViewDataBinding.inflateInternal with R.layout.blur_tooltip. Each bind overload
 * ends in ViewDataBinding.bind with the same layout. A subclass finds the views and fills the
 * fields through the protected constructor, while callers work only with this abstract type.
 */
package com.callelia.cycliqplus2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.callelia.cycliqplus2.R;

public abstract class BlurTooltipBinding extends ViewDataBinding {
  @NonNull
  public final TextView blurViewButton;

  @NonNull
  public final ImageView blurViewClose;

  @NonNull
  public final TextView blurViewGrayText;

  @NonNull
  public final ImageView blurViewImage;

  @NonNull
  public final TextView blurViewMessage;

  @NonNull
  public final TextView blurViewTitle;

  @NonNull
  public final TextView blurViewWebsite;

  @NonNull
  public final LinearLayout buttons;

  @NonNull
  public final LinearLayout diagnosticLinearLayout;

  @NonNull
  public final TextView reportId;

  /**
   * Subclasses call this only after every view has been found. Each view is stored unchanged in
   * its final field, and _localFieldCount tells ViewDataBinding how many observable fields to
   * track.
   */
  protected BlurTooltipBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView blurViewButton, ImageView blurViewClose, TextView blurViewGrayText,
      ImageView blurViewImage, TextView blurViewMessage, TextView blurViewTitle,
      TextView blurViewWebsite, LinearLayout buttons, LinearLayout diagnosticLinearLayout,
      TextView reportId) {
    super(_bindingComponent, _root, _localFieldCount);
    this.blurViewButton = blurViewButton;
    this.blurViewClose = blurViewClose;
    this.blurViewGrayText = blurViewGrayText;
    this.blurViewImage = blurViewImage;
    this.blurViewMessage = blurViewMessage;
    this.blurViewTitle = blurViewTitle;
    this.blurViewWebsite = blurViewWebsite;
    this.buttons = buttons;
    this.diagnosticLinearLayout = diagnosticLinearLayout;
    this.reportId = reportId;
  }

  @NonNull
  public static BlurTooltipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses DataBindingUtil's default component. When attachToParent is false, the parent supplies
    // only layout parameters and the caller must add the returned root itself.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static BlurTooltipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<BlurTooltipBinding>inflateInternal(inflater, R.layout.blur_tooltip, parent, attachToParent, component);
  }

  @NonNull
  public static BlurTooltipBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is neither attached nor given layout parameters from a parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static BlurTooltipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Has the same effect as the four-argument overload with a null parent and attachToParent set
    // to false.
    return ViewDataBinding.<BlurTooltipBinding>inflateInternal(inflater, R.layout.blur_tooltip, null, false, component);
  }

  @NonNull
  public static BlurTooltipBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static BlurTooltipBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast expects the view to be the root of a blur_tooltip layout.
    return (BlurTooltipBinding)bind(component, view, R.layout.blur_tooltip);
  }
}
