/*
 * Concrete binding for the settings_diagnostics layout: it walks the inflated tree once, stores
 * each view in the field inherited from SettingsDiagnosticsBinding, and owns the binding of an
 * included toolbar layout. Static tables built at class load give the slot, in a 73-slot array,
 * for each view and for the include. mapBindings fills that array, and the private constructor
 * casts each slot into place. The class has no variables or observable fields, so the rebind cycle
 * tracks a single dirty flag and forwards invalidation, pending checks, lifecycle owner and
 * execution to the toolbar binding.
 */
package com.callelia.cycliqplus2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

public class SettingsDiagnosticsBindingImpl extends SettingsDiagnosticsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps resource ids to array slots for views found by id rather than by binding tag; keys are
     * R.id values and values run from slot 3 to 72.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Sized to 73, the same count passed to mapBindings; slots 0 to 72 hold the root,
        // activitySettings, the toolbar binding and the seventy id-mapped views.
        sIncludes = new ViewDataBinding.IncludedLayouts(73);
        // The view in slot 1 (activitySettings) contains an include named toolbar, whose binding
        // goes to slot 2 and whose layout is R.layout.toolbar. Slot 2 therefore holds a
        // ToolbarBinding, not a View, which is why the constructor keeps it as mboundView1 instead
        // of passing it to the superclass.
        sIncludes.setIncludes(1, 
            new String[] {"toolbar"},
            new int[] {2},
            new int[] {com.callelia.cycliqplus2.R.layout.toolbar});
        sViewsWithIds = new android.util.SparseIntArray();
        // Example: R.id.about_device maps to slot 3, so mapBindings stores that view in
        // bindings[3], which the constructor casts to RelativeLayout and passes as aboutDevice.
        // Each slot appears once, so a new view needs a new slot here, a larger array size and a
        // matching constructor argument.
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.about_device, 3);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_device_type, 4);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_device_name, 5);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_serial_number, 6);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_dsp_version, 7);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_ble_version, 8);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.general, 9);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.sync_date_and_time, 10);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_date_time, 11);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_battery, 12);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_tooltip, 13);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_recording, 14);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.sd_card_container, 15);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_sd_card, 16);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_locked_file_percentage, 17);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_bike_alarm, 18);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_alarm, 19);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_free_space, 20);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.watermark_container, 21);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_watemark, 22);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.eis_container, 23);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_eis, 24);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_video_reso, 25);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.bitrate_container, 26);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_bitrate, 27);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.video_length_container, 28);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_segment_length, 29);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_light, 30);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_beep, 31);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_sound_level, 32);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_incident, 33);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_idle, 34);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.settings_ce_layout, 35);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_usb_layout, 36);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_usb, 37);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.settings_ce603_layout, 38);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_ant_layout, 39);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_ant, 40);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_ble_layout, 41);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_ble_on, 42);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_card_valid_layout, 43);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_card_valid, 44);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_pc_connect_layout, 45);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_pc_connect, 46);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_power_source_layout, 47);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_power_source, 48);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_alarm_sensitivity, 49);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_alarm_sensitivity, 50);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_brake_mode, 51);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_brake_mode, 52);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_brake_sensitivity, 53);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_brake_sensitivity, 54);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_gforce_mode, 55);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_gforce_mode, 56);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_brake_gforce, 57);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_brake_gforce, 58);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.mobile, 59);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_app_version, 60);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_os_version, 61);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_bluetooth, 62);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_wifi, 63);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_gps, 64);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_location, 65);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnotics_bottom_container, 66);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_send_report, 67);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.diagnostics_refresh, 68);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.main_refresh_text, 69);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.main_blur_container, 70);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.main_blur_img, 71);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.main_tooltip_view, 72);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Binding of the included toolbar, held privately rather than in a public field; every rebind
     * step of this class is forwarded to it.
     */
    @NonNull
    private final com.callelia.cycliqplus2.databinding.ToolbarBinding mboundView1;

    /**
     * mapBindings walks root once using the include and id tables and returns the 73-slot array
     * that the private constructor unpacks.
     */
    public SettingsDiagnosticsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 73, sIncludes, sViewsWithIds));
    }
    /**
     * Arguments follow the superclass field order, not slot order: aboutDevice takes bindings[3],
     * activitySettings bindings[1], bitrateContainer bindings[26]. A local field count of 0 tells
     * the base class there are no observable fields to register.
     */
    private SettingsDiagnosticsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[26]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[50]
            , (android.widget.TextView) bindings[40]
            , (android.widget.TextView) bindings[60]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[42]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[62]
            , (android.widget.TextView) bindings[58]
            , (android.widget.TextView) bindings[52]
            , (android.widget.TextView) bindings[54]
            , (android.widget.TextView) bindings[44]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[56]
            , (android.widget.TextView) bindings[64]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[33]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[65]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[61]
            , (android.widget.TextView) bindings[46]
            , (android.widget.TextView) bindings[48]
            , (android.widget.TextView) bindings[14]
            , (android.widget.RelativeLayout) bindings[68]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[29]
            , (android.widget.RelativeLayout) bindings[67]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[37]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[63]
            , (android.widget.LinearLayout) bindings[66]
            , (android.widget.RelativeLayout) bindings[23]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.RelativeLayout) bindings[70]
            , (android.widget.ImageView) bindings[71]
            , (android.widget.TextView) bindings[69]
            , (com.callelia.cycliqplus2.ui.blur.TooltipView) bindings[72]
            , (android.widget.RelativeLayout) bindings[59]
            , (android.widget.RelativeLayout) bindings[15]
            , (android.widget.RelativeLayout) bindings[49]
            , (android.widget.RelativeLayout) bindings[39]
            , (android.widget.RelativeLayout) bindings[41]
            , (android.widget.RelativeLayout) bindings[57]
            , (android.widget.RelativeLayout) bindings[51]
            , (android.widget.RelativeLayout) bindings[53]
            , (android.widget.RelativeLayout) bindings[43]
            , (android.widget.RelativeLayout) bindings[55]
            , (android.widget.RelativeLayout) bindings[45]
            , (android.widget.RelativeLayout) bindings[47]
            , (android.widget.RelativeLayout) bindings[13]
            , (android.widget.RelativeLayout) bindings[36]
            , (android.widget.LinearLayout) bindings[38]
            , (android.widget.LinearLayout) bindings[35]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.RelativeLayout) bindings[28]
            , (android.widget.RelativeLayout) bindings[21]
            );
        // Slots 0 and 1 have no entry in the id table, so mapBindings found them through the
        // binding tags set in the layout; those tags are cleared once the views are held.
        this.activitySettings.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Registering the toolbar's binding as contained routes its rebind requests through this
        // binding.
        this.mboundView1 = (com.callelia.cycliqplus2.databinding.ToolbarBinding) bindings[2];
        setContainedBinding(this.mboundView1);
        // Stores this binding as a tag on the root, which is how DataBindingUtil.getBinding finds
        // it from the view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Value 1 is the single dirty bit; the field starts at all ones before this call,
                // and any nonzero value counts as pending.
                mDirtyFlags = 0x1L;
        }
        // The toolbar is invalidated too, so a full refresh covers the included layout;
        // requestRebind then asks the base class to schedule a pass.
        mboundView1.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Pending if this binding's own flag is nonzero or the toolbar reports pending work; the
        // flag is read under the same lock that invalidateAll and executeBindings take.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView1.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // This binding holds no variable fields, so the id and value are ignored and true is
        // returned for every call.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // The owner goes to both the base class and the toolbar binding, so both observe with the
        // same lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        mboundView1.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero observed local fields, no field change can need a rebind, so every
        // notification is declined.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Flags are cleared before any work, so an invalidation that arrives during execution
            // sets them again rather than being lost.
            mDirtyFlags = 0;
        }
        // This binding has no expressions of its own to evaluate, so the only work is running the
        // toolbar's pending bindings.
        executeBindingsOn(mboundView1);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
