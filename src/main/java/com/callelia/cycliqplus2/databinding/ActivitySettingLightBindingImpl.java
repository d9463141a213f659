/*
 * Resolves every view of the light settings layout into a 46-slot array and hands the slots to the
 * parent constructor as typed fields. The static block builds two lookup tables: one for the
 * included toolbar_loading layout and one mapping view ids to slots. mapBindings walks the
 * inflated tree once, using those tables. The layout has no binding variables or observable
 * fields, so the only rebinding work is passing requests on to the nested toolbar binding.
 * mDirtyFlags records whether a rebind is pending: it is guarded by synchronized(this), set by
 * invalidateAll, cleared by executeBindings, and read by hasPendingBindings together with the
 * toolbar's own state.
 */
package com.callelia.cycliqplus2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.callelia.cycliqplus2.R;

public class ActivitySettingLightBindingImpl extends ActivitySettingLightBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(46);
        // The view in slot 1 includes toolbar_loading, and that layout's binding object is stored
        // in slot 2.
        sIncludes.setIncludes(1, 
            new String[] {"toolbar_loading"},
            new int[] {2},
            new int[] {R.layout.toolbar_loading});
        // Each id maps to its own slot from 3 to 45. Slots 0, 1 and 2 are the root, the include
        // host and the toolbar binding. Adding a view means adding a slot here and raising 46 in
        // both places.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.light_setting_layout, 3);
        sViewsWithIds.put(R.id.layout_organic_container, 4);
        sViewsWithIds.put(R.id.setting_light_organic_info, 5);
        sViewsWithIds.put(R.id.linear_organic, 6);
        sViewsWithIds.put(R.id.text_organic, 7);
        sViewsWithIds.put(R.id.switch_organic, 8);
        sViewsWithIds.put(R.id.setting_light_camera_info, 9);
        sViewsWithIds.put(R.id.setting_light_off_layout, 10);
        sViewsWithIds.put(R.id.constant_off, 11);
        sViewsWithIds.put(R.id.setting_light_constant_info, 12);
        sViewsWithIds.put(R.id.constant_high, 13);
        sViewsWithIds.put(R.id.constant_medium_linearlayout, 14);
        sViewsWithIds.put(R.id.constant_medium, 15);
        sViewsWithIds.put(R.id.constant_low, 16);
        sViewsWithIds.put(R.id.setting_light_flash_info, 17);
        sViewsWithIds.put(R.id.flash_high, 18);
        sViewsWithIds.put(R.id.flash_medium_linearlayout, 19);
        sViewsWithIds.put(R.id.flash_medium, 20);
        sViewsWithIds.put(R.id.flash_low, 21);
        sViewsWithIds.put(R.id.layout_pulse_container, 22);
        sViewsWithIds.put(R.id.setting_light_pulse_info, 23);
        sViewsWithIds.put(R.id.pulse_high, 24);
        sViewsWithIds.put(R.id.pulse_medium_linearlayout, 25);
        sViewsWithIds.put(R.id.pulse_medium, 26);
        sViewsWithIds.put(R.id.pulse_low, 27);
        sViewsWithIds.put(R.id.camera_line, 28);
        sViewsWithIds.put(R.id.brake_container, 29);
        sViewsWithIds.put(R.id.config_brake_info, 30);
        sViewsWithIds.put(R.id.config_brake_layout, 31);
        sViewsWithIds.put(R.id.brake_title, 32);
        sViewsWithIds.put(R.id.brake_switch, 33);
        sViewsWithIds.put(R.id.brake_sensitivity_layout, 34);
        sViewsWithIds.put(R.id.config_brake_sensitivity_info, 35);
        sViewsWithIds.put(R.id.brake_rb_group, 36);
        sViewsWithIds.put(R.id.brake_high_check, 37);
        sViewsWithIds.put(R.id.brake_medium_check, 38);
        sViewsWithIds.put(R.id.brake_low_check, 39);
        sViewsWithIds.put(R.id.light_overlay_image, 40);
        sViewsWithIds.put(R.id.light_setting_studio_container, 41);
        sViewsWithIds.put(R.id.setting_light_studio_info, 42);
        sViewsWithIds.put(R.id.studio_switch, 43);
        sViewsWithIds.put(R.id.light_blur_img, 44);
        sViewsWithIds.put(R.id.light_tooltip_blurView, 45);
    }
    /**
     * Top-level RelativeLayout from slot 0; it is kept private and not exposed through the parent.
     */
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    private final ToolbarLoadingBinding mboundView1;

    public ActivitySettingLightBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 46, sIncludes, sViewsWithIds));
    }
    private ActivitySettingLightBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Worked trace: R.id.constant_low was put at 16, so bindings[16] is cast to SwitchCompat
        // and lands in the constantLow parameter. The 0 local fields matches onFieldChange always
        // returning false.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[29]
            , (android.widget.RadioButton) bindings[37]
            , (android.widget.RadioButton) bindings[39]
            , (android.widget.RadioButton) bindings[38]
            , (android.widget.RadioGroup) bindings[36]
            , (android.widget.RelativeLayout) bindings[34]
            , (androidx.appcompat.widget.SwitchCompat) bindings[33]
            , (android.widget.TextView) bindings[32]
            , (android.view.View) bindings[28]
            , (android.widget.ImageView) bindings[30]
            , (android.widget.LinearLayout) bindings[31]
            , (android.widget.ImageView) bindings[35]
            , (androidx.appcompat.widget.SwitchCompat) bindings[13]
            , (androidx.appcompat.widget.SwitchCompat) bindings[16]
            , (androidx.appcompat.widget.SwitchCompat) bindings[15]
            , (android.widget.LinearLayout) bindings[14]
            , (androidx.appcompat.widget.SwitchCompat) bindings[11]
            , (androidx.appcompat.widget.SwitchCompat) bindings[18]
            , (androidx.appcompat.widget.SwitchCompat) bindings[21]
            , (androidx.appcompat.widget.SwitchCompat) bindings[20]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[22]
            , (android.widget.ImageView) bindings[44]
            , (android.widget.ImageView) bindings[40]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[41]
            , (com.callelia.cycliqplus2.ui.blur.TooltipView) bindings[45]
            , (android.widget.LinearLayout) bindings[6]
            , (androidx.appcompat.widget.SwitchCompat) bindings[24]
            , (androidx.appcompat.widget.SwitchCompat) bindings[27]
            , (androidx.appcompat.widget.SwitchCompat) bindings[26]
            , (android.widget.LinearLayout) bindings[25]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.ImageView) bindings[42]
            , (androidx.appcompat.widget.SwitchCompat) bindings[43]
            , (androidx.appcompat.widget.SwitchCompat) bindings[8]
            , (android.widget.TextView) bindings[7]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (ToolbarLoadingBinding) bindings[2];
        // Registers the toolbar binding as a child of this binding.
        setContainedBinding(this.mboundView1);
        this.settingLightLayout.setTag(null);
        // Stores this binding on the root view so it can later be retrieved from that view.
        setRootTag(root);
        // Marks everything dirty right away so that the first scheduled pass runs executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit is enough because there are no variables; only zero versus non-zero
                // is ever checked.
                mDirtyFlags = 0x1L;
        }
        // The nested binding is invalidated before the rebind is requested, so the coming pass
        // finds work in it too.
        mboundView1.invalidateAll();
        // Schedules a later executeBindings pass rather than running it inline.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Example: right after invalidateAll the flags are 1, so this returns true. After
            // executeBindings they are 0, and the answer then depends only on the toolbar binding.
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
        // Ignores both arguments and reports true for every variableId, because the layout
        // declares no variables.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the same owner on so the included toolbar observes with it.
        mboundView1.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are registered (the local field count is 0), so no field change triggers
        // a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The flags are cleared before the nested pass, so an invalidate arriving during that
            // pass sets them again and is not lost.
            mDirtyFlags = 0;
        }
        // The only binding work is running the toolbar binding's pending bindings.
        executeBindingsOn(mboundView1);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
