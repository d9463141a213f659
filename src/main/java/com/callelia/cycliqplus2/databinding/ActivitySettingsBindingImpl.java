/*
 * Concrete binding for activity_settings that locates every view once through mapBindings and
 * hands them to the parent constructor. Two static tables drive that lookup: one names the
 * included toolbar layout and the slot for its nested binding, and the other maps view ids to
 * slots in a 35-element array. The layout declares no variables and no observed fields, so the
 * only binding work is keeping the nested toolbar binding in step. Invalidation, pending checks,
 * lifecycle owner and execution are each forwarded to it, while mDirtyFlags, guarded by
 * synchronized(this), records whether this binding's own pass is due.
 */
package com.callelia.cycliqplus2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ActivitySettingsBindingImpl extends ActivitySettingsBinding  {

    /**
     * Sized 35 to match the count given to mapBindings; slot 1 is the view hosting the include and
     * the toolbar's nested binding is placed in slot 2.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(35);
        sIncludes.setIncludes(1, 
            new String[] {"toolbar"},
            new int[] {2},
            new int[] {com.callelia.cycliqplus2.R.layout.toolbar});
        // Each id maps to a fixed slot that the constructor reads back, so the table and the casts
        // must change together; slots 0 to 2 have no id entry because they hold the root, the
        // include host and the toolbar binding.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_safety_setting_layout, 3);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_safety_setting_title, 4);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.rss_info, 5);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_safety_setting_switch, 6);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_video_layout, 7);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_video_title, 8);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_video, 9);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_light_layout, 10);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_light_title, 11);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_light, 12);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_sound_layout, 13);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_sound_title, 14);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_sound, 15);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_config_layout, 16);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_config_title, 17);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_config, 18);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_name_layout, 19);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_name_title, 20);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_name, 21);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_pw_layout, 22);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_password_title, 23);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_pw, 24);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.settings_blur_img, 25);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_tramline_layout, 26);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_tramline_title, 27);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_tramline, 28);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_about_layout, 29);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_about_title, 30);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_about, 31);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_reset_layout, 32);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.setting_reset_title, 33);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.settings_tooltip_blurView, 34);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Kept as a field so every invalidation, pending check and lifecycle change can be forwarded
     * to the toolbar binding.
     */
    @NonNull
    private final com.callelia.cycliqplus2.databinding.ToolbarBinding mboundView1;

    public ActivitySettingsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the tree under root once and returns the 35 slots in one array, which
        // the private constructor then reads by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 35, sIncludes, sViewsWithIds));
    }
    private ActivitySettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 as the local field count, then the views in the parent's alphabetical parameter
        // order, each taken from the slot assigned in the static tables.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[31]
            , (android.widget.RelativeLayout) bindings[29]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[18]
            , (android.widget.RelativeLayout) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[12]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[21]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[24]
            , (android.widget.LinearLayout) bindings[22]
            , (android.widget.LinearLayout) bindings[32]
            , (android.widget.TextView) bindings[33]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.Switch) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[15]
            , (android.widget.RelativeLayout) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[28]
            , (android.widget.LinearLayout) bindings[26]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[9]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.ImageView) bindings[25]
            , (com.callelia.cycliqplus2.ui.blur.TooltipView) bindings[34]
            );
        // Clears the tag that marked this view for mapBindings now that it has been found.
        this.activitySettings.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.callelia.cycliqplus2.databinding.ToolbarBinding) bindings[2];
        // Registers the toolbar binding as a child of this binding, so the child is tied to this
        // binding's rebinding.
        setContainedBinding(this.mboundView1);
        // Stores this binding on the root view so it can later be looked up from that view.
        setRootTag(root);
        // Marks the first pass as due and schedules it, so the toolbar binding is executed once
        // after construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only bit this binding uses; any nonzero value means a pass is
                // pending.
                mDirtyFlags = 0x1L;
        }
        mboundView1.invalidateAll();
        // Schedules a later pass instead of running executeBindings right away, so several
        // invalidations before it runs collapse into one.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The lock is released before the child is asked, so this binding's monitor is never held
        // while the child takes its own.
        if (mboundView1.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables exist in this layout; the id and value are ignored and every call returns
        // true.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the toolbar binding observes with the same lifecycle owner as this one.
        mboundView1.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With a local field count of 0, no observable reports here, so every call returns false
        // and asks for no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Flags are cleared before the child runs, so an invalidateAll arriving during that
            // call sets them again and leads to another pass.
            mDirtyFlags = 0;
        }
        executeBindingsOn(mboundView1);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
