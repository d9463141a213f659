package com.callelia.cycliqplus2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.callelia.cycliqplus2.R;

/**
 * Typed view references for R.layout.activity_highlight_save. blurDownloadLayout is the include
 * of the plain layout blur_download_thumb, so it is a View.
 */
public abstract class ActivityHighlightSaveBinding extends ViewDataBinding {
  @NonNull
  public final ImageView blurCoverImageView;

  @NonNull
  public final View blurDownloadLayout;

  @NonNull
  public final ImageView blurImageView;

  @NonNull
  public final TextView durationTextView;

  @NonNull
  public final TextView fpsTextView;

  @NonNull
  public final LinearLayout highlightSaveLayout;

  @NonNull
  public final TextView saveButton;

  @NonNull
  public final TextView sizeTextView;

  @NonNull
  public final ImageView thumbnailImageView;

  @NonNull
  public final TextView thumbnailTitle;

  @NonNull
  public final EditText titleEditText;

  /**
   * The Impl passes the views in this order (alphabetical), taken from its bindings array by
   * slot. _localFieldCount is 0 because the layout has no observable variables.
   */
  protected ActivityHighlightSaveBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView blurCoverImageView, View blurDownloadLayout, ImageView blurImageView,
      TextView durationTextView, TextView fpsTextView, LinearLayout highlightSaveLayout,
      TextView saveButton, TextView sizeTextView, ImageView thumbnailImageView,
      TextView thumbnailTitle, EditText titleEditText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.blurCoverImageView = blurCoverImageView;
    this.blurDownloadLayout = blurDownloadLayout;
    this.blurImageView = blurImageView;
    this.durationTextView = durationTextView;
    this.fpsTextView = fpsTextView;
    this.highlightSaveLayout = highlightSaveLayout;
    this.saveButton = saveButton;
    this.sizeTextView = sizeTextView;
    this.thumbnailImageView = thumbnailImageView;
    this.thumbnailTitle = thumbnailTitle;
    this.titleEditText = titleEditText;
  }

  /**
   * Delegates with the default DataBindingComponent from DataBindingUtil.
   */
  @NonNull
  public static ActivityHighlightSaveBinding inflate(@NonNull LayoutInflater inflater,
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
  public static ActivityHighlightSaveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<ActivityHighlightSaveBinding>inflateInternal(inflater, R.layout.activity_highlight_save, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityHighlightSaveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instead of LayoutBindingComponent.
   *
   * @deprecated use {@link #inflate(LayoutInflater)}
   */
  @Deprecated
  @NonNull
  public static ActivityHighlightSaveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<ActivityHighlightSaveBinding>inflateInternal(inflater, R.layout.activity_highlight_save, null, false, bindingComponent);
  }

  /**
   * The view must be the root of an inflated activity_highlight_save layout.
   */
  @NonNull
  public static ActivityHighlightSaveBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instead of LayoutBindingComponent.
   *
   * @deprecated use {@link #bind(View)}
   */
  @Deprecated
  @NonNull
  public static ActivityHighlightSaveBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    return (ActivityHighlightSaveBinding)bind(bindingComponent, view, R.layout.activity_highlight_save);
  }
}
