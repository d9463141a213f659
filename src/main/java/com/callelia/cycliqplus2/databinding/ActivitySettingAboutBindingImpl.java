/*
 * Concrete binding for the activity_setting_about layout: one mapBindings pass over the inflated
 * tree finds the views, which go to the abstract parent, and the included toolbar's own binding is
 * wired in. The static tables give mapBindings a twelve-slot plan: slot 0 is the root, slot 1 the
 * toolbar binding, and slots 2 to 11 the views found by id. There are no layout variables or
 * observed fields, so a rebind only clears the dirty flag and forwards to the toolbar binding.
 * invalidateAll, hasPendingBindings and setLifecycleOwner pass through to it as well.
 */
package com.callelia.cycliqplus2.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ActivitySettingAboutBindingImpl extends ActivitySettingAboutBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0, the root LinearLayout, holds one include tagged toolbar; its binding is stored
        // in slot 1 and inflated from R.layout.toolbar.
        sIncludes = new ViewDataBinding.IncludedLayouts(12);
        sIncludes.setIncludes(0, 
            new String[] {"toolbar"},
            new int[] {1},
            new int[] {com.callelia.cycliqplus2.R.layout.toolbar});
        // Views found by id go to slots 2 to 11. The constructor reads these same indices, so
        // adding a view means changing the table, the cast list and the size 12 together.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.firmware_update_layout_about, 2);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.firmware_update_text_about, 3);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.btn_visit_website_about, 4);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.about_name, 5);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.warning_icon_dsp, 6);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.about_firmwareVersion, 7);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.warning_icon_ble, 8);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.about_bleVersion, 9);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.about_serialNo, 10);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.about_moreInfoLayout, 11);
    }
    @NonNull
    private final LinearLayout rootLayout;
    @Nullable
    private final com.callelia.cycliqplus2.databinding.ToolbarBinding mboundView01;
    /**
     * Starts with every bit set; 0 means nothing is left to bind. Every access after
     * initialization happens under this object's lock.
     */
    private long mDirtyFlags = -1L;

    public ActivitySettingAboutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ActivitySettingAboutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's parameter order, not slot order; for example
        // aboutBleVersion takes slot 9, the index its id got in sViewsWithIds. A count of 0 local
        // fields matches onFieldChange never handling a change.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[10]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageButton) bindings[8]
            , (android.widget.ImageButton) bindings[6]
            );
        this.mboundView01 = (com.callelia.cycliqplus2.databinding.ToolbarBinding) bindings[1];
        // Registering the toolbar binding as contained routes its rebind requests through this
        // binding.
        setContainedBinding(this.mboundView01);
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the tag that mapping used to find this view; setRootTag then stores this binding
        // on the root so it can be looked up from the view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks all state dirty and schedules the first executeBindings pass, which binds the
        // toolbar.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // The toolbar has its own dirty state, which this object's flag does not cover, so it is
        // invalidated separately.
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
        // Pending work in the toolbar counts as pending here. It is checked outside this object's
        // lock.
        if (mboundView01.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
            // Ignores the value and returns true for any id; nothing is stored.
            return true;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the included toolbar observes LiveData with the same owner as this binding.
        mboundView01.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No local fields are registered, so no change ever requests a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The flag is cleared before the toolbar is bound, so an invalidation that arrives
            // during that pass sets it again rather than being lost.
            mDirtyFlags = 0;
        }
        executeBindingsOn(mboundView01);
    }
}
