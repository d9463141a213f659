/*
 * Gives typed, final access to every view in the settings_diagnostics layout, so callers can fill
 * the diagnostics screen without repeated view lookups. The static inflate overloads build a new
 * view tree from R.layout.settings_diagnostics. The bind overloads attach to a tree that already
 * exists. Both return a SettingsDiagnosticsBinding whose fields are set once by the protected
 * constructor. Overloads without a component argument pass DataBindingUtil's default component,
 * and the variants that take a component are marked deprecated.
 */
package com.callelia.cycliqplus2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.ui.blur.TooltipView;

/**
 * Abstract holder for the view fields and factory methods; the concrete subclass in this package,
 * SettingsDiagnosticsBindingImpl, decides which view fills each field and handles the rebinding
 * work.
 */
public abstract class SettingsDiagnosticsBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout aboutDevice;

  /**
   * The include table in SettingsDiagnosticsBindingImpl places the toolbar include inside this
   * LinearLayout; the toolbar's own binding is kept privately in the subclass, not in a field
   * here.
   */
  @NonNull
  public final LinearLayout activitySettings;

  @NonNull
  public final RelativeLayout bitrateContainer;

  @NonNull
  public final TextView diagnosticsAlarm;

  @NonNull
  public final TextView diagnosticsAlarmSensitivity;

  @NonNull
  public final TextView diagnosticsAnt;

  @NonNull
  public final TextView diagnosticsAppVersion;

  @NonNull
  public final TextView diagnosticsBattery;

  @NonNull
  public final TextView diagnosticsBeep;

  @NonNull
  public final TextView diagnosticsBikeAlarm;

  @NonNull
  public final TextView diagnosticsBitrate;

  @NonNull
  public final TextView diagnosticsBleOn;

  @NonNull
  public final TextView diagnosticsBleVersion;

  @NonNull
  public final TextView diagnosticsBluetooth;

  @NonNull
  public final TextView diagnosticsBrakeGforce;

  @NonNull
  public final TextView diagnosticsBrakeMode;

  @NonNull
  public final TextView diagnosticsBrakeSensitivity;

  @NonNull
  public final TextView diagnosticsCardValid;

  @NonNull
  public final TextView diagnosticsDateTime;

  @NonNull
  public final TextView diagnosticsDeviceName;

  @NonNull
  public final TextView diagnosticsDeviceType;

  @NonNull
  public final TextView diagnosticsDspVersion;

  @NonNull
  public final TextView diagnosticsEis;

  @NonNull
  public final TextView diagnosticsFreeSpace;

  @NonNull
  public final TextView diagnosticsGforceMode;

  @NonNull
  public final TextView diagnosticsGps;

  @NonNull
  public final TextView diagnosticsIdle;

  @NonNull
  public final TextView diagnosticsIncident;

  @NonNull
  public final TextView diagnosticsLight;

  @NonNull
  public final TextView diagnosticsLocation;

  @NonNull
  public final TextView diagnosticsLockedFilePercentage;

  @NonNull
  public final TextView diagnosticsOsVersion;

  @NonNull
  public final TextView diagnosticsPcConnect;

  @NonNull
  public final TextView diagnosticsPowerSource;

  @NonNull
  public final TextView diagnosticsRecording;

  @NonNull
  public final RelativeLayout diagnosticsRefresh;

  @NonNull
  public final TextView diagnosticsSdCard;

  @NonNull
  public final TextView diagnosticsSegmentLength;

  @NonNull
  public final RelativeLayout diagnosticsSendReport;

  @NonNull
  public final TextView diagnosticsSerialNumber;

  @NonNull
  public final TextView diagnosticsSoundLevel;

  @NonNull
  public final TextView diagnosticsUsb;

  @NonNull
  public final TextView diagnosticsVideoReso;

  @NonNull
  public final TextView diagnosticsWatemark;

  @NonNull
  public final TextView diagnosticsWifi;

  @NonNull
  public final LinearLayout diagnoticsBottomContainer;

  @NonNull
  public final RelativeLayout eisContainer;

  @NonNull
  public final RelativeLayout general;

  @NonNull
  public final RelativeLayout mainBlurContainer;

  @NonNull
  public final ImageView mainBlurImg;

  @NonNull
  public final TextView mainRefreshText;

  /**
   * Typed as the app's own TooltipView, so the subclass casts the view in its slot to that class;
   * any other view type in that slot would throw ClassCastException during construction.
   */
  @NonNull
  public final TooltipView mainTooltipView;

  @NonNull
  public final RelativeLayout mobile;

  @NonNull
  public final RelativeLayout sdCardContainer;

  @NonNull
  public final RelativeLayout settingAlarmSensitivity;

  @NonNull
  public final RelativeLayout settingAntLayout;

  @NonNull
  public final RelativeLayout settingBleLayout;

  @NonNull
  public final RelativeLayout settingBrakeGforce;

  @NonNull
  public final RelativeLayout settingBrakeMode;

  @NonNull
  public final RelativeLayout settingBrakeSensitivity;

  @NonNull
  public final RelativeLayout settingCardValidLayout;

  @NonNull
  public final RelativeLayout settingGforceMode;

  @NonNull
  public final RelativeLayout settingPcConnectLayout;

  @NonNull
  public final RelativeLayout settingPowerSourceLayout;

  @NonNull
  public final RelativeLayout settingTooltip;

  @NonNull
  public final RelativeLayout settingUsbLayout;

  @NonNull
  public final LinearLayout settingsCe603Layout;

  @NonNull
  public final LinearLayout settingsCeLayout;

  @NonNull
  public final RelativeLayout syncDateAndTime;

  @NonNull
  public final RelativeLayout videoLengthContainer;

  @NonNull
  public final RelativeLayout watermarkContainer;

  /**
   * Receives the binding component, the root view and a count of observed local fields, then one
   * view per field in exactly the order the fields are declared; arguments are positional and many
   * share the TextView type, so swapping two of them still compiles but puts the wrong view in a
   * field.
   */
  protected SettingsDiagnosticsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout aboutDevice, LinearLayout activitySettings, RelativeLayout bitrateContainer,
      TextView diagnosticsAlarm, TextView diagnosticsAlarmSensitivity, TextView diagnosticsAnt,
      TextView diagnosticsAppVersion, TextView diagnosticsBattery, TextView diagnosticsBeep,
      TextView diagnosticsBikeAlarm, TextView diagnosticsBitrate, TextView diagnosticsBleOn,
      TextView diagnosticsBleVersion, TextView diagnosticsBluetooth, TextView diagnosticsBrakeGforce,
      TextView diagnosticsBrakeMode, TextView diagnosticsBrakeSensitivity,
      TextView diagnosticsCardValid, TextView diagnosticsDateTime, TextView diagnosticsDeviceName,
      TextView diagnosticsDeviceType, TextView diagnosticsDspVersion, TextView diagnosticsEis,
      TextView diagnosticsFreeSpace, TextView diagnosticsGforceMode, TextView diagnosticsGps,
      TextView diagnosticsIdle, TextView diagnosticsIncident, TextView diagnosticsLight,
      TextView diagnosticsLocation, TextView diagnosticsLockedFilePercentage,
      TextView diagnosticsOsVersion, TextView diagnosticsPcConnect, TextView diagnosticsPowerSource,
      TextView diagnosticsRecording, RelativeLayout diagnosticsRefresh, TextView diagnosticsSdCard,
      TextView diagnosticsSegmentLength, RelativeLayout diagnosticsSendReport,
      TextView diagnosticsSerialNumber, TextView diagnosticsSoundLevel, TextView diagnosticsUsb,
      TextView diagnosticsVideoReso, TextView diagnosticsWatemark, TextView diagnosticsWifi,
      LinearLayout diagnoticsBottomContainer, RelativeLayout eisContainer,
      RelativeLayout general, RelativeLayout mainBlurContainer, ImageView mainBlurImg,
      TextView mainRefreshText, TooltipView mainTooltipView, RelativeLayout mobile,
      RelativeLayout sdCardContainer, RelativeLayout settingAlarmSensitivity,
      RelativeLayout settingAntLayout, RelativeLayout settingBleLayout,
      RelativeLayout settingBrakeGforce, RelativeLayout settingBrakeMode,
      RelativeLayout settingBrakeSensitivity, RelativeLayout settingCardValidLayout,
      RelativeLayout settingGforceMode, RelativeLayout settingPcConnectLayout,
      RelativeLayout settingPowerSourceLayout, RelativeLayout settingTooltip,
      RelativeLayout settingUsbLayout, LinearLayout settingsCe603Layout,
      LinearLayout settingsCeLayout, RelativeLayout syncDateAndTime,
      RelativeLayout videoLengthContainer, RelativeLayout watermarkContainer) {
    // The base class must be initialised first with the component, root and local field count; the
    // assignments that follow only copy references and perform no lookups of their own.
    super(_bindingComponent, _root, _localFieldCount);
    // Because the fields are final, this constructor is the only place they can be set; the
    // @NonNull annotation does not check the arguments, so each view passed in must already be
    // non-null.
    this.aboutDevice = aboutDevice;
    this.activitySettings = activitySettings;
    this.bitrateContainer = bitrateContainer;
    this.diagnosticsAlarm = diagnosticsAlarm;
    this.diagnosticsAlarmSensitivity = diagnosticsAlarmSensitivity;
    this.diagnosticsAnt = diagnosticsAnt;
    this.diagnosticsAppVersion = diagnosticsAppVersion;
    this.diagnosticsBattery = diagnosticsBattery;
    this.diagnosticsBeep = diagnosticsBeep;
    this.diagnosticsBikeAlarm = diagnosticsBikeAlarm;
    this.diagnosticsBitrate = diagnosticsBitrate;
    this.diagnosticsBleOn = diagnosticsBleOn;
    this.diagnosticsBleVersion = diagnosticsBleVersion;
    this.diagnosticsBluetooth = diagnosticsBluetooth;
    this.diagnosticsBrakeGforce = diagnosticsBrakeGforce;
    this.diagnosticsBrakeMode = diagnosticsBrakeMode;
    this.diagnosticsBrakeSensitivity = diagnosticsBrakeSensitivity;
    this.diagnosticsCardValid = diagnosticsCardValid;
    this.diagnosticsDateTime = diagnosticsDateTime;
    this.diagnosticsDeviceName = diagnosticsDeviceName;
    this.diagnosticsDeviceType = diagnosticsDeviceType;
    this.diagnosticsDspVersion = diagnosticsDspVersion;
    this.diagnosticsEis = diagnosticsEis;
    this.diagnosticsFreeSpace = diagnosticsFreeSpace;
    this.diagnosticsGforceMode = diagnosticsGforceMode;
    this.diagnosticsGps = diagnosticsGps;
    this.diagnosticsIdle = diagnosticsIdle;
    this.diagnosticsIncident = diagnosticsIncident;
    this.diagnosticsLight = diagnosticsLight;
    this.diagnosticsLocation = diagnosticsLocation;
    this.diagnosticsLockedFilePercentage = diagnosticsLockedFilePercentage;
    this.diagnosticsOsVersion = diagnosticsOsVersion;
    this.diagnosticsPcConnect = diagnosticsPcConnect;
    this.diagnosticsPowerSource = diagnosticsPowerSource;
    this.diagnosticsRecording = diagnosticsRecording;
    this.diagnosticsRefresh = diagnosticsRefresh;
    this.diagnosticsSdCard = diagnosticsSdCard;
    this.diagnosticsSegmentLength = diagnosticsSegmentLength;
    this.diagnosticsSendReport = diagnosticsSendReport;
    this.diagnosticsSerialNumber = diagnosticsSerialNumber;
    this.diagnosticsSoundLevel = diagnosticsSoundLevel;
    this.diagnosticsUsb = diagnosticsUsb;
    this.diagnosticsVideoReso = diagnosticsVideoReso;
    this.diagnosticsWatemark = diagnosticsWatemark;
    this.diagnosticsWifi = diagnosticsWifi;
    this.diagnoticsBottomContainer = diagnoticsBottomContainer;
    this.eisContainer = eisContainer;
    this.general = general;
    this.mainBlurContainer = mainBlurContainer;
    this.mainBlurImg = mainBlurImg;
    this.mainRefreshText = mainRefreshText;
    this.mainTooltipView = mainTooltipView;
    this.mobile = mobile;
    this.sdCardContainer = sdCardContainer;
    this.settingAlarmSensitivity = settingAlarmSensitivity;
    this.settingAntLayout = settingAntLayout;
    this.settingBleLayout = settingBleLayout;
    this.settingBrakeGforce = settingBrakeGforce;
    this.settingBrakeMode = settingBrakeMode;
    this.settingBrakeSensitivity = settingBrakeSensitivity;
    this.settingCardValidLayout = settingCardValidLayout;
    this.settingGforceMode = settingGforceMode;
    this.settingPcConnectLayout = settingPcConnectLayout;
    this.settingPowerSourceLayout = settingPowerSourceLayout;
    this.settingTooltip = settingTooltip;
    this.settingUsbLayout = settingUsbLayout;
    this.settingsCe603Layout = settingsCe603Layout;
    this.settingsCeLayout = settingsCeLayout;
    this.syncDateAndTime = syncDateAndTime;
    this.videoLengthContainer = videoLengthContainer;
    this.watermarkContainer = watermarkContainer;
  }

  /**
   * Usual entry point when a parent is known: root supplies layout params, and attachToRoot
   * decides whether the new tree is added to it, as with LayoutInflater.inflate.
   */
  @NonNull
  public static SettingsDiagnosticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload with whatever component DataBindingUtil holds as its
    // default, which is null unless the app has set one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Marked deprecated, yet every parent-aware inflate call ends here, because the three-argument
   * form forwards to it.
   */
  @Deprecated
  @NonNull
  public static SettingsDiagnosticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.settings_diagnostics through DataBindingUtil and returns
    // the binding created for it; the explicit type argument fixes the return type, so no cast is
    // written here.
    return ViewDataBinding.<SettingsDiagnosticsBinding>inflateInternal(inflater, R.layout.settings_diagnostics, root, attachToRoot, component);
  }

  /**
   * For a tree with no parent: nothing is attached, so the caller must add getRoot() to a
   * container or use it as a content view itself.
   */
  @NonNull
  public static SettingsDiagnosticsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SettingsDiagnosticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null root and false for attachToRoot, so the inflated layout gets no layout params
    // from a parent.
    return ViewDataBinding.<SettingsDiagnosticsBinding>inflateInternal(inflater, R.layout.settings_diagnostics, null, false, component);
  }

  /**
   * The view must be the root of a settings_diagnostics tree, since the layout id passed on is
   * fixed.
   */
  @NonNull
  public static SettingsDiagnosticsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SettingsDiagnosticsBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind resolves the binding for the given layout id and returns the general
    // ViewDataBinding type, hence the cast to this class.
    return (SettingsDiagnosticsBinding)bind(component, view, R.layout.settings_diagnostics);
  }
}
