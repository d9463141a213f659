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
 * Typed view references for R.layout.blur_general_dialog: close icon, title, message and button.
 */
public abstract class BlurGeneralDialogBinding extends ViewDataBinding {
  @NonNull
  public final TextView generalButton;

  @NonNull
  public final ImageView generalClose;

  @NonNull
  public final TextView generalMessage;

  @NonNull
  public final TextView generalTitle;

  protected BlurGeneralDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView generalButton,
      ImageView generalClose,
      TextView generalMessage,
      TextView generalTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.generalButton = generalButton;
    this.generalClose = generalClose;
    this.generalMessage = generalMessage;
    this.generalTitle = generalTitle;
  }

  @NonNull
  public static BlurGeneralDialogBinding inflate(@NonNull LayoutInflater inflater,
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
  public static BlurGeneralDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BlurGeneralDialogBinding>inflateInternal(inflater, R.layout.blur_general_dialog, root, attachToRoot, component);
  }

  @NonNull
  public static BlurGeneralDialogBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static BlurGeneralDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<BlurGeneralDialogBinding>inflateInternal(inflater, R.layout.blur_general_dialog, null, false, component);
  }

  /**
   * The view must be the root of an inflated blur_general_dialog layout.
   */
  @NonNull
  public static BlurGeneralDialogBinding bind(@NonNull View view) {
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
  public static BlurGeneralDialogBinding bind(@NonNull View view, @Nullable Object component) {
    return (BlurGeneralDialogBinding)bind(component, view, R.layout.blur_general_dialog);
  }
}
