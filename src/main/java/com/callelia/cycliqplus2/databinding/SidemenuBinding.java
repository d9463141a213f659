/*
 * Gives typed, final access to thirteen views of the sidemenu layout. Every static factory ends in
 * one of two ViewDataBinding calls with R.layout.sidemenu: inflateInternal to inflate a new tree,
 * or bind to wrap a tree already inflated. The non-deprecated overloads only add the default
 * component from DataBindingUtil. The class is abstract, so a subclass supplies the views through
 * the protected constructor.
 */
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
 * Typed view references for R.layout.sidemenu, the drawer content SideMenuView inflates into
 * itself.
 */
public abstract class SidemenuBinding extends ViewDataBinding {
  /**
   * Each view field is final and is set once, in the constructor, to whatever view the caller
   * passed for it.
   */
  @NonNull
  public final LinearLayout sideAboutCalleliaLayout;

  @NonNull
  public final LinearLayout sideContactSupportLayout;

  /**
   * The only RelativeLayout field; most others are LinearLayout rows.
   */
  @NonNull
  public final RelativeLayout sideDetailsLayout;

  @NonNull
  public final LinearLayout sideDevelopersLayout;

  /**
   * One of three TextView fields, with sideDeviceType and sideVersion.
   */
  @NonNull
  public final TextView sideDeviceDisconnect;

  @NonNull
  public final LinearLayout sideDeviceRegistrationLayout;

  @NonNull
  public final TextView sideDeviceType;

  @NonNull
  public final LinearLayout sideEditVideoLayout;

  @NonNull
  public final LinearLayout sideFaqLayout;

  @NonNull
  public final LinearLayout sideHighlightReelLayout;

  @NonNull
  public final LinearLayout sideMyVideosLayout;

  @NonNull
  public final LinearLayout sideSettings;

  @NonNull
  public final TextView sideVersion;

  /**
   * The Impl passes the views in this order (alphabetical), taken from its bindings array by
   * slot. _localFieldCount is 0 because the layout has no observable variables.
   */
  protected SidemenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout sideAboutCalleliaLayout, LinearLayout sideContactSupportLayout,
      RelativeLayout sideDetailsLayout, LinearLayout sideDevelopersLayout,
      TextView sideDeviceDisconnect, LinearLayout sideDeviceRegistrationLayout,
      TextView sideDeviceType, LinearLayout sideEditVideoLayout, LinearLayout sideFaqLayout,
      LinearLayout sideHighlightReelLayout, LinearLayout sideMyVideosLayout,
      LinearLayout sideSettings, TextView sideVersion) {
    // Java requires the super call first; it stores the component and root, and the local field
    // count sizes the observer slots, zero here.
    super(_bindingComponent, _root, _localFieldCount);
    // Assignment is by parameter name, so a caller that swaps two LinearLayout arguments still
    // compiles but binds the wrong rows.
    this.sideAboutCalleliaLayout = sideAboutCalleliaLayout;
    this.sideContactSupportLayout = sideContactSupportLayout;
    this.sideDetailsLayout = sideDetailsLayout;
    this.sideDevelopersLayout = sideDevelopersLayout;
    this.sideDeviceDisconnect = sideDeviceDisconnect;
    this.sideDeviceRegistrationLayout = sideDeviceRegistrationLayout;
    this.sideDeviceType = sideDeviceType;
    this.sideEditVideoLayout = sideEditVideoLayout;
    this.sideFaqLayout = sideFaqLayout;
    this.sideHighlightReelLayout = sideHighlightReelLayout;
    this.sideMyVideosLayout = sideMyVideosLayout;
    this.sideSettings = sideSettings;
    this.sideVersion = sideVersion;
  }

  /**
   * With attachToRoot true the new tree is added to root; root also supplies layout params when
   * given.
   */
  @NonNull
  public static SidemenuBinding inflate(@NonNull LayoutInflater inflater,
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
  public static SidemenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // inflateInternal inflates the layout and returns its binding typed as SidemenuBinding.
    return ViewDataBinding.<SidemenuBinding>inflateInternal(inflater, R.layout.sidemenu, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static SidemenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the root's layout params from the XML are not applied
    // until the tree is added to a parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instead of LayoutBindingComponent.
   *
   * @deprecated use {@link #inflate(LayoutInflater)}
   */
  @Deprecated
  @NonNull
  public static SidemenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<SidemenuBinding>inflateInternal(inflater, R.layout.sidemenu, null, false, bindingComponent);
  }

  /**
   * The view must be the root of an inflated sidemenu layout.
   */
  @NonNull
  public static SidemenuBinding bind(@NonNull View view) {
    // Adds only the default component; the view passed in is not inflated again.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instead of LayoutBindingComponent.
   *
   * @deprecated use {@link #bind(View)}
   */
  @Deprecated
  @NonNull
  public static SidemenuBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The cast narrows the base ViewDataBinding that the library returns for this layout id.
    return (SidemenuBinding)bind(bindingComponent, view, R.layout.sidemenu);
  }
}
