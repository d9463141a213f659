/*
 * Concrete binding for the activity_setting_config layout: one mapBindings pass over an inflated
 * tree finds all views, which go to the abstract parent, and the binding of an included loading
 * toolbar is held here. The static tables give mapBindings a 44-slot plan: slot 0 is the root
 * RelativeLayout, slot 1 the layout holding the include, slot 2 the toolbar binding, and slots 3
 * to 43 the views found by id. There are no variables or observed fields, so the dirty flag only
 * tracks whether a rebind is due. Rebinds, invalidations, pending checks and lifecycle-owner
 * changes are all forwarded to the toolbar binding.
 */
package com.callelia.cycliqplus2.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ActivitySettingConfigBindingImpl extends ActivitySettingConfigBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Sized 44 to match the count passed to mapBindings. Slot 1, the view that becomes
        // settingConfigLayout, contains one include tagged toolbar_loading; its binding lands in
        // slot 2 and is inflated from R.layout.toolbar_loading.
        sIncludes = new ViewDataBinding.IncludedLayouts(44);
        sIncludes.setIncludes(1, 
            new String[] {"toolbar_loading"},
            new int[] {2},
            new int[] {com.callelia.cycliqplus2.R.layout.toolbar_loading});
        // Each id maps to a fixed slot, e.g. config_incident_info to 3 and config_tooltip_blurView
        // to 43. The constructor reads the same indices, so this table, the array size and the
        // cast list must change together.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.config_incident_info, 3);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.config_incident_layout, 4);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.incident_title, 5);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.incident_switch, 6);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.config_idle_info, 7);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.config_idle_layout, 8);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.idle_title, 9);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.idle_switch, 10);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.bike_alarm_layout, 11);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.config_bike_alarm_sensitivity_info, 12);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.bike_rb_group, 13);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.bike_high_check, 14);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.bike_low_check, 15);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.config_sync_date_time, 16);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.config_sync_layout, 17);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.sync_title, 18);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.sync_switch, 19);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_new_features, 20);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_ant_layout, 21);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.config_ant_info, 22);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_ant_container, 23);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.ant_text, 24);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.ant_switch, 25);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.ble_rb_container, 26);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.config_ble_info, 27);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.ble_rb_group, 28);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.ble_on_check, 29);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.ble_unit_check, 30);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.brake_container, 31);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.config_brake_gforce_info, 32);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.config_brake_gforce_layout, 33);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.brake_gforce_title, 34);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.brake_gforce_switch, 35);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.config_sdcard_info, 36);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.config_format_sd, 37);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.format_sd_line, 38);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_deep_sleep_layout, 39);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.config_deep_sleep_info, 40);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_deep_sleep_title, 41);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.config_blur_img, 42);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.config_tooltip_blurView, 43);
    }
    @NonNull
    private final android.widget.RelativeLayout rootLayout;
    @Nullable
    private final com.callelia.cycliqplus2.databinding.ToolbarLoadingBinding mboundView01;
    /**
     * All bits are set at construction and cleared to 0 by each bind pass; every later access
     * happens under this object's lock.
     */
    private long mDirtyFlags = -1L;

    public ActivitySettingConfigBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 44-slot array from the tree, which the private constructor then
        // unpacks by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 44, sIncludes, sViewsWithIds));
    }
    private ActivitySettingConfigBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's parameter order, not slot order: antSwitch reads slot 25,
        // antText 24 and bikeAlarmLayout 11. Slot 1 becomes settingConfigLayout, the only field
        // with no entry in sViewsWithIds, and the count 0 means no local fields are observed.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.SwitchCompat) bindings[25]
            , (android.widget.TextView) bindings[24]
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.RadioButton) bindings[14]
            , (android.widget.RadioButton) bindings[15]
            , (android.widget.RadioGroup) bindings[13]
            , (android.widget.RadioButton) bindings[29]
            , (android.widget.LinearLayout) bindings[26]
            , (android.widget.RadioGroup) bindings[28]
            , (android.widget.RadioButton) bindings[30]
            , (android.widget.LinearLayout) bindings[31]
            , (androidx.appcompat.widget.SwitchCompat) bindings[35]
            , (android.widget.TextView) bindings[34]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[27]
            , (android.widget.ImageView) bindings[42]
            , (android.widget.ImageView) bindings[32]
            , (android.widget.LinearLayout) bindings[33]
            , (android.widget.ImageView) bindings[40]
            , (android.widget.TextView) bindings[37]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.ImageView) bindings[36]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.LinearLayout) bindings[17]
            , (com.callelia.cycliqplus2.ui.blur.TooltipView) bindings[43]
            , (android.view.View) bindings[38]
            , (androidx.appcompat.widget.SwitchCompat) bindings[10]
            , (android.widget.TextView) bindings[9]
            , (androidx.appcompat.widget.SwitchCompat) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (android.widget.LinearLayout) bindings[23]
            , (android.widget.RelativeLayout) bindings[21]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[39]
            , (android.widget.TextView) bindings[41]
            , (android.widget.LinearLayout) bindings[20]
            , (androidx.appcompat.widget.SwitchCompat) bindings[19]
            , (android.widget.TextView) bindings[18]
            );
        this.mboundView01 = (com.callelia.cycliqplus2.databinding.ToolbarLoadingBinding) bindings[2];
        // Registers the toolbar binding as contained, so its rebind requests go through this
        // binding.
        setContainedBinding(this.mboundView01);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // The view holding the include carries a tag from mapping too, so its tag is cleared as
        // well as the root's; setRootTag then stores this binding on the root view.
        this.settingConfigLayout.setTag(null);
        setRootTag(root);
        // Marks all state dirty and schedules the first bind pass, which binds the toolbar.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // The toolbar keeps its own dirty state, so it is invalidated separately before the rebind
        // request.
        mboundView01.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the toolbar counts as pending here, so a caller that waits on this
        // binding also waits on the toolbar.
        if (mboundView01.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
            // Ignores the value and reports true for any id; nothing is stored.
            return true;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Keeps the toolbar's LiveData observation tied to the same owner as this binding.
        mboundView01.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The parent was given a local field count of 0, so nothing is observed and a change never
        // triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Cleared before the toolbar is bound, so an invalidation during that pass marks the
            // flag dirty again instead of being wiped.
            mDirtyFlags = 0;
        }
        executeBindingsOn(mboundView01);
    }
}
