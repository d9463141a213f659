/*
 * Holds typed references to the views of the activity_setting_about layout. It also gives static
 * entry points that either inflate that layout or attach to a view tree that is already inflated.
 * Every field is final and is filled once by the protected constructor, which a concrete subclass
 * calls after it has located each view. The overloads without a component argument fetch
 * DataBindingUtil's default component and forward, so every path ends in ViewDataBinding's
 * inflateInternal or bind with the activity_setting_about layout id.
 */
package com.callelia.cycliqplus2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.callelia.cycliqplus2.R;

public abstract class ActivitySettingAboutBinding extends ViewDataBinding {
  @NonNull
  public final TextView aboutBleVersion;

  @NonNull
  public final TextView aboutFirmwareVersion;

  @NonNull
  public final TextView aboutMoreInfoLayout;

  @NonNull
  public final TextView aboutName;

  @NonNull
  public final TextView aboutSerialNo;

  @NonNull
  public final RelativeLayout btnVisitWebsiteAbout;

  @NonNull
  public final LinearLayout firmwareUpdateLayoutAbout;

  @NonNull
  public final TextView firmwareUpdateTextAbout;

  @NonNull
  public final ImageButton warningIconBle;

  @NonNull
  public final ImageButton warningIconDsp;

  /**
   * Hands the component, root view and observed-field count to ViewDataBinding first, then stores
   * each view. Callers must pass arguments in exactly this order, since many adjacent parameters
   * share a type and a swapped pair would still compile.
   */
  protected ActivitySettingAboutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView aboutBleVersion, TextView aboutFirmwareVersion, TextView aboutMoreInfoLayout,
      TextView aboutName, TextView aboutSerialNo, RelativeLayout btnVisitWebsiteAbout,
      LinearLayout firmwareUpdateLayoutAbout, TextView firmwareUpdateTextAbout,
      ImageButton warningIconBle, ImageButton warningIconDsp) {
    super(_bindingComponent, _root, _localFieldCount);
    this.aboutBleVersion = aboutBleVersion;
    this.aboutFirmwareVersion = aboutFirmwareVersion;
    this.aboutMoreInfoLayout = aboutMoreInfoLayout;
    this.aboutName = aboutName;
    this.aboutSerialNo = aboutSerialNo;
    this.btnVisitWebsiteAbout = btnVisitWebsiteAbout;
    this.firmwareUpdateLayoutAbout = firmwareUpdateLayoutAbout;
    this.firmwareUpdateTextAbout = firmwareUpdateTextAbout;
    this.warningIconBle = warningIconBle;
    this.warningIconDsp = warningIconDsp;
  }

  @NonNull
  public static ActivitySettingAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's global default component and forwards to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettingAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With a non-null root and attachToRoot false, the root only supplies layout parameters; with
    // true, the inflated tree is added under it.
    return ViewDataBinding.<ActivitySettingAboutBinding>inflateInternal(inflater, R.layout.activity_setting_about, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySettingAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component and forwards to the two-argument overload.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettingAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the returned binding's root view is detached and its
    // parent layout attributes are not applied.
    return ViewDataBinding.<ActivitySettingAboutBinding>inflateInternal(inflater, R.layout.activity_setting_about, null, false, component);
  }

  public static ActivitySettingAboutBinding bind(@NonNull View view) {
    // Attaches to an existing view using the default component; that view must be the root of an
    // activity_setting_about tree.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySettingAboutBinding bind(@NonNull View view, @Nullable Object component) {
    // The base-class bind returns ViewDataBinding, so its result is narrowed to this type here.
    return (ActivitySettingAboutBinding)bind(component, view, R.layout.activity_setting_about);
  }
}
