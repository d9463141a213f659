/*
 * Exposes each identified view of the fragment_main layout as a public final field, so fragment
 * code can reach the views without findViewById lookups. The inflate overloads build a new tree
 * from R.layout.fragment_main, and the bind overloads wrap a tree that is already inflated. Both
 * paths end in ViewDataBinding, which returns the concrete subclass for that layout. The subclass
 * finds and casts each view and passes it to the protected constructor, which stores it once, so
 * the fields never change for the life of the binding.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.callelia.cycliqplus2.R;

/**
 * Abstract because it does not know where each view sits in the mapped views array.
 * FragmentMainBindingImpl supplies those indices and does the casts, while this class fixes the
 * field set and the entry points.
 */
public abstract class FragmentMainBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final RelativeLayout mainAlarmContainer;

  @NonNull
  public final ImageView mainAlarmImg;

  @NonNull
  public final ImageView mainAlarmInfo;

  @NonNull
  public final TextView mainAlarmText;

  @NonNull
  public final RelativeLayout mainBatteryContainer;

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

  @NonNull
  public final ProgressBar mainDeviceInnerProgress;

  @NonNull
  public final RelativeLayout mainDisconnectContainer;

  @NonNull
  public final TextView mainDisconnectText;

  @NonNull
  public final LinearLayout mainFirstRow;

  @NonNull
  public final LinearLayout mainFouthRow;

  @NonNull
  public final RelativeLayout mainPlaybackContainer;

  @NonNull
  public final ImageView mainPlaybackInfo;

  @NonNull
  public final TextView mainPlaybackText;

  @NonNull
  public final LinearLayout mainRecordContainer;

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

  @NonNull
  public final RelativeLayout mainStravaContainer;

  @NonNull
  public final ImageView mainStravaInfo;

  @NonNull
  public final TextView mainStravaText;

  /**
   * Typed ConstraintLayout, unlike the other three row fields, which are LinearLayout. The
   * subclass's cast for this slot must use the same type or construction throws
   * ClassCastException.
   */
  @NonNull
  public final ConstraintLayout mainThirdRow;

  @NonNull
  public final ConstraintLayout playbackContainer;

  @NonNull
  public final ConstraintLayout stravaContainer;

  /**
   * Parameters arrive in the same order as the fields, already cast by the subclass. Many
   * neighbours share a type, such as the runs of TextView and ImageView, so swapping two arguments
   * still compiles and silently binds the wrong view to a field. FragmentMainBindingImpl passes 0
   * for _localFieldCount.
   */
  protected FragmentMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout constraintLayout, RelativeLayout mainAlarmContainer, ImageView mainAlarmImg,
      ImageView mainAlarmInfo, TextView mainAlarmText, RelativeLayout mainBatteryContainer,
      ImageView mainBatteryInfo, ProgressBar mainBatteryInnerProgress,
      ProgressBar mainBatteryOuterProgress, TextView mainBatteryPercentageText,
      TextView mainBatteryText, ProgressBar mainDeviceInnerProgress,
      RelativeLayout mainDisconnectContainer, TextView mainDisconnectText,
      LinearLayout mainFirstRow, LinearLayout mainFouthRow, RelativeLayout mainPlaybackContainer,
      ImageView mainPlaybackInfo, TextView mainPlaybackText, LinearLayout mainRecordContainer,
      ImageView mainRecordImg, ImageView mainRecordPreDot, TextView mainRecordText,
      RelativeLayout mainSdContainer, ImageView mainSdImg, ImageView mainSdInfo,
      ProgressBar mainSdInnerProgress, ProgressBar mainSdOuterProgress,
      TextView mainSdPercentageText, TextView mainSdText, LinearLayout mainSecondRow,
      RelativeLayout mainSettingsContainer, ImageView mainSettingsInfo, TextView mainSettingsText,
      RelativeLayout mainStravaContainer, ImageView mainStravaInfo, TextView mainStravaText,
      ConstraintLayout mainThirdRow, ConstraintLayout playbackContainer,
      ConstraintLayout stravaContainer) {
    // The base class keeps the component and root, and uses _localFieldCount to size its table of
    // observed objects before any field here is assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.constraintLayout = constraintLayout;
    this.mainAlarmContainer = mainAlarmContainer;
    this.mainAlarmImg = mainAlarmImg;
    this.mainAlarmInfo = mainAlarmInfo;
    this.mainAlarmText = mainAlarmText;
    this.mainBatteryContainer = mainBatteryContainer;
    this.mainBatteryInfo = mainBatteryInfo;
    this.mainBatteryInnerProgress = mainBatteryInnerProgress;
    this.mainBatteryOuterProgress = mainBatteryOuterProgress;
    this.mainBatteryPercentageText = mainBatteryPercentageText;
    this.mainBatteryText = mainBatteryText;
    this.mainDeviceInnerProgress = mainDeviceInnerProgress;
    this.mainDisconnectContainer = mainDisconnectContainer;
    this.mainDisconnectText = mainDisconnectText;
    this.mainFirstRow = mainFirstRow;
    this.mainFouthRow = mainFouthRow;
    this.mainPlaybackContainer = mainPlaybackContainer;
    this.mainPlaybackInfo = mainPlaybackInfo;
    this.mainPlaybackText = mainPlaybackText;
    this.mainRecordContainer = mainRecordContainer;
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
    this.mainStravaContainer = mainStravaContainer;
    this.mainStravaInfo = mainStravaInfo;
    this.mainStravaText = mainStravaText;
    this.mainThirdRow = mainThirdRow;
    this.playbackContainer = playbackContainer;
    this.stravaContainer = stravaContainer;
  }

  /**
   * Delegates with DataBindingUtil's default component, which is whatever the app set through
   * setDefaultComponent, or null if nothing was set.
   */
  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates fragment_main. With attachToRoot false, root only lends layout parameters and the
    // returned binding's root view is not added to it, which is the usual choice inside
    // onCreateView.
    return ViewDataBinding.<FragmentMainBinding>inflateInternal(inflater, R.layout.fragment_main, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the caller must add getRoot() to a view hierarchy itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root means the width and height attributes of the layout's outermost element are not
    // resolved against any parent.
    return ViewDataBinding.<FragmentMainBinding>inflateInternal(inflater, R.layout.fragment_main, null, false, component);
  }

  public static FragmentMainBinding bind(@NonNull View view) {
    // The view passed must be the root of a fragment_main tree, since the views are located by the
    // ids of that layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentMainBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding's static bind returns the base type, so the cast narrows it to this layout's
    // binding class.
    return (FragmentMainBinding)bind(component, view, R.layout.fragment_main);
  }
}
