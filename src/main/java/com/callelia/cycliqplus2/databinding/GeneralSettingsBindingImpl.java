/*
 * Supplies the concrete general_settings binding, which also owns a nested binding for an included
 * toolbar layout. mapBindings fills a 28-element array using the slot table and the include table.
 * The private constructor casts the slots, hands the views to GeneralSettingsBinding and registers
 * the toolbar binding as a child. Invalidating, checking pending work, setting the lifecycle owner
 * and executing bindings are each forwarded to that child, so the toolbar is refreshed together
 * with this screen.
 */
package com.callelia.cycliqplus2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callelia.cycliqplus2.R;

public class GeneralSettingsBindingImpl extends GeneralSettingsBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // 28 is the array length: slot 0 for the root, slot 1 for the view holding the include,
        // slot 2 for the toolbar binding, and slots 3 to 27 from sViewsWithIds.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(28);
        // Declares that the view at slot 1 contains an include tagged toolbar, whose
        // R.layout.toolbar binding is stored in slot 2.
        sIncludes.setIncludes(1, 
            new String[] {"toolbar"},
            new int[] {2},
            new int[] {R.layout.toolbar});
        // Maps resource id to slot, starting at 3 because slots 0 to 2 are taken. For example,
        // recording_control is slot 3 and is passed as recordingControl.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.recording_control, 3);
        sViewsWithIds.put(R.id.recording_control_switch, 4);
        sViewsWithIds.put(R.id.setting_auto_disconnect, 5);
        sViewsWithIds.put(R.id.auto_disconnect_switch, 6);
        sViewsWithIds.put(R.id.line_date_time, 7);
        sViewsWithIds.put(R.id.setting_tooltip, 8);
        sViewsWithIds.put(R.id.setting_tooltip_title, 9);
        sViewsWithIds.put(R.id.tooltip_switch, 10);
        sViewsWithIds.put(R.id.setting_sync_date_time_layout, 11);
        sViewsWithIds.put(R.id.sync_date_time_info, 12);
        sViewsWithIds.put(R.id.sync_date_and_time, 13);
        sViewsWithIds.put(R.id.sync_date_time_switch, 14);
        sViewsWithIds.put(R.id.force_sync_date_and_time, 15);
        sViewsWithIds.put(R.id.force_sync_date_time_switch, 16);
        sViewsWithIds.put(R.id.settings_refresh_layout, 17);
        sViewsWithIds.put(R.id.setting_auto_refresh_layout, 18);
        sViewsWithIds.put(R.id.setting_auto_refresh_container, 19);
        sViewsWithIds.put(R.id.auto_refresh_switch, 20);
        sViewsWithIds.put(R.id.settings_refresh_timer_layout, 21);
        sViewsWithIds.put(R.id.refresh_timer_group, 22);
        sViewsWithIds.put(R.id.timer_thirty_secs, 23);
        sViewsWithIds.put(R.id.timer_one_min, 24);
        sViewsWithIds.put(R.id.timer_three_mins, 25);
        sViewsWithIds.put(R.id.general_blur_img, 26);
        sViewsWithIds.put(R.id.general_tooltip_blurView, 27);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Child binding for the included toolbar, read from bindings[2].
     */
    @NonNull
    private final com.callelia.cycliqplus2.databinding.ToolbarBinding mboundView1;
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    public GeneralSettingsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 28 here and the size given to IncludedLayouts above describe the same slot range.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }
    private GeneralSettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Switch) bindings[6]
            , (androidx.appcompat.widget.SwitchCompat) bindings[20]
            , (android.widget.RelativeLayout) bindings[15]
            , (android.widget.Switch) bindings[16]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.ImageView) bindings[26]
            , (com.callelia.cycliqplus2.ui.blur.TooltipView) bindings[27]
            , (android.view.View) bindings[7]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.Switch) bindings[4]
            , (android.widget.RadioGroup) bindings[22]
            , (android.widget.TextView) bindings[5]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.RelativeLayout) bindings[18]
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.LinearLayout) bindings[21]
            , (android.widget.RelativeLayout) bindings[13]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.Switch) bindings[14]
            , (android.widget.RadioButton) bindings[24]
            , (android.widget.RadioButton) bindings[23]
            , (android.widget.RadioButton) bindings[25]
            , (android.widget.Switch) bindings[10]
            );
        // The include host and the root are the only views whose tags are cleared here; the
        // toolbar's own views are left to its binding.
        this.genaralActivitySettings.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.callelia.cycliqplus2.databinding.ToolbarBinding) bindings[2];
        // Registers this binding as the toolbar binding's container, so a rebind request from the
        // toolbar is routed through this binding.
        setContainedBinding(this.mboundView1);
        setRootTag(root);
        // Runs only after mboundView1 is assigned, because invalidateAll calls into the child.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Invalidates the toolbar as well, so a full refresh of this screen also refreshes its
        // toolbar.
        mboundView1.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the toolbar counts as pending here, even when this binding's own flags
        // are 0.
        if (mboundView1.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variable ids exist for this layout, so the value is ignored and true is returned for
        // every id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the toolbar binding observes with the same lifecycle owner as this screen.
        mboundView1.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, since the count passed up was 0, so nothing is
        // reported.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Clears this binding's own flags first, then executes the toolbar's pending bindings in
        // the same pass.
        executeBindingsOn(mboundView1);
    }
}
