/*
 * Exposes the thirty views of the fragment_ce_dashboard layout as final fields and provides static
 * factories that inflate that layout or attach to an existing view of it. The views form groups,
 * each with a RelativeLayout container: alarm, battery, SD, settings and disconnect. Further views
 * sit in the rows and record area, with the LinearLayout root stored as linearLayout2. A subclass
 * resolves the views and hands them over through the protected constructor in one fixed order. The
 * inflate and bind overloads then end in ViewDataBinding.inflateInternal or ViewDataBinding.bind
 * with R.layout.fragment_ce_dashboard.
 */
package com.callelia.cycliqplus2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.callelia.cycliqplus2.R;

public abstract class FragmentCeDashboardBinding extends ViewDataBinding {
  /**
   * This field holds the layout's root view, which the subclass reads from slot 0.
   */
  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final RelativeLayout mainAlarmContainer;

  @NonNull
  public final ImageView mainAlarmImg;

  @NonNull
  public final ImageView mainAlarmInfo;

  @NonNull
  public final TextView mainAlarmText;

  /**
   * The battery group holds a container, an image, an info icon, inner and outer ProgressBars, a
   * percentage text and a label text. The SD group starting at mainSdContainer has the same set of
   * views.
   */
  @NonNull
  public final RelativeLayout mainBatteryContainer;

  @NonNull
  public final ImageView mainBatteryImg;

  @NonNull
  public final ImageView mainBatteryInfo;

  @NonNull
  public final ProgressBar mainBatteryInnerProgress;

  @NonNull
  public final ProgressBar mainBatteryOuterProgress;

  @NonNull
  public final TextView mainBatteryPercentageText;

  @NonNull
  public final TextView mainBatteryText;

  /**
   * This ProgressBar belongs to none of the groups. The subclass maps it next to the record views.
   */
  @NonNull
  public final ProgressBar mainDeviceInnerProgress;

  @NonNull
  public final RelativeLayout mainDisconnectContainer;

  @NonNull
  public final LinearLayout mainFirstRow;

  @NonNull
  public final LinearLayout mainFouthRow;

  @NonNull
  public final ImageView mainRecordImg;

  @NonNull
  public final ImageView mainRecordPreDot;

  @NonNull
  public final TextView mainRecordText;

  @NonNull
  public final RelativeLayout mainSdContainer;

  @NonNull
  public final ImageView mainSdImg;

  @NonNull
  public final ImageView mainSdInfo;

  @NonNull
  public final ProgressBar mainSdInnerProgress;

  @NonNull
  public final ProgressBar mainSdOuterProgress;

  @NonNull
  public final TextView mainSdPercentageText;

  @NonNull
  public final TextView mainSdText;

  @NonNull
  public final LinearLayout mainSecondRow;

  @NonNull
  public final RelativeLayout mainSettingsContainer;

  @NonNull
  public final ImageView mainSettingsInfo;

  @NonNull
  public final TextView mainSettingsText;

  /**
   * The parameters follow the alphabetical order of the field names, and the subclass must pass
   * its views in exactly that order, because neighbouring parameters of the same type, such as the
   * inner and outer ProgressBars, would swap silently. All thirty views are stored unchanged, and
   * _localFieldCount goes to ViewDataBinding as the number of observable fields to track.
   */
  protected FragmentCeDashboardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout linearLayout2, RelativeLayout mainAlarmContainer, ImageView mainAlarmImg,
      ImageView mainAlarmInfo, TextView mainAlarmText, RelativeLayout mainBatteryContainer,
      ImageView mainBatteryImg, ImageView mainBatteryInfo, ProgressBar mainBatteryInnerProgress,
      ProgressBar mainBatteryOuterProgress, TextView mainBatteryPercentageText,
      TextView mainBatteryText, ProgressBar mainDeviceInnerProgress,
      RelativeLayout mainDisconnectContainer, LinearLayout mainFirstRow,
      LinearLayout mainFouthRow, ImageView mainRecordImg, ImageView mainRecordPreDot,
      TextView mainRecordText, RelativeLayout mainSdContainer, ImageView mainSdImg,
      ImageView mainSdInfo, ProgressBar mainSdInnerProgress, ProgressBar mainSdOuterProgress,
      TextView mainSdPercentageText, TextView mainSdText, LinearLayout mainSecondRow,
      RelativeLayout mainSettingsContainer, ImageView mainSettingsInfo,
      TextView mainSettingsText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.linearLayout2 = linearLayout2;
    this.mainAlarmContainer = mainAlarmContainer;
    this.mainAlarmImg = mainAlarmImg;
    this.mainAlarmInfo = mainAlarmInfo;
    this.mainAlarmText = mainAlarmText;
    this.mainBatteryContainer = mainBatteryContainer;
    this.mainBatteryImg = mainBatteryImg;
    this.mainBatteryInfo = mainBatteryInfo;
    this.mainBatteryInnerProgress = mainBatteryInnerProgress;
    this.mainBatteryOuterProgress = mainBatteryOuterProgress;
    this.mainBatteryPercentageText = mainBatteryPercentageText;
    this.mainBatteryText = mainBatteryText;
    this.mainDeviceInnerProgress = mainDeviceInnerProgress;
    this.mainDisconnectContainer = mainDisconnectContainer;
    this.mainFirstRow = mainFirstRow;
    this.mainFouthRow = mainFouthRow;
    this.mainRecordImg = mainRecordImg;
    this.mainRecordPreDot = mainRecordPreDot;
    this.mainRecordText = mainRecordText;
    this.mainSdContainer = mainSdContainer;
    this.mainSdImg = mainSdImg;
    this.mainSdInfo = mainSdInfo;
    this.mainSdInnerProgress = mainSdInnerProgress;
    this.mainSdOuterProgress = mainSdOuterProgress;
    this.mainSdPercentageText = mainSdPercentageText;
    this.mainSdText = mainSdText;
    this.mainSecondRow = mainSecondRow;
    this.mainSettingsContainer = mainSettingsContainer;
    this.mainSettingsInfo = mainSettingsInfo;
    this.mainSettingsText = mainSettingsText;
  }

  @NonNull
  public static FragmentCeDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses DataBindingUtil's default component. When attachToParent is false, the parent supplies
    // only layout parameters and the caller adds the root.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentCeDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<FragmentCeDashboardBinding>inflateInternal(inflater, R.layout.fragment_ce_dashboard, parent, attachToParent, component);
  }

  @NonNull
  public static FragmentCeDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the returned root is not attached and gets no layout parameters from a
    // parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentCeDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Has the same effect as the four-argument overload with a null parent and attachToParent set
    // to false.
    return ViewDataBinding.<FragmentCeDashboardBinding>inflateInternal(inflater, R.layout.fragment_ce_dashboard, null, false, component);
  }

  @NonNull
  public static FragmentCeDashboardBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentCeDashboardBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast expects the view to be the root of a fragment_ce_dashboard layout.
    return (FragmentCeDashboardBinding)bind(component, view, R.layout.fragment_ce_dashboard);
  }
}
