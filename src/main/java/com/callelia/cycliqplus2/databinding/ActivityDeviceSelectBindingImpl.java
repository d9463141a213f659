/*
 * Concrete binding for activity_device_select. mapBindings fills a 7-slot array: slot 0 holds the
 * root RelativeLayout, slot 1 the LinearLayout holding the toolbar include, slot 2 its
 * ToolbarBinding, and slots 3 to 6 the views found by id. The constructor forwards the slots to
 * the parent fields, keeps the root and toolbar privately, and makes the toolbar a contained
 * binding. No variables are bound, so rebinding only clears the dirty flag and rebinds the
 * toolbar.
 */
package com.callelia.cycliqplus2.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.callelia.cycliqplus2.R;

public class ActivityDeviceSelectBindingImpl extends ActivityDeviceSelectBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // 7 is the highest slot, 6, plus one. It matches the count given to mapBindings at
        // construction.
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        // The include in slot 1 uses the tag "toolbar", and its binding lands in slot 2.
        sIncludes.setIncludes(1, 
            new String[] {"toolbar"},
            new int[] {2},
            new int[] {com.callelia.cycliqplus2.R.layout.toolbar});
        // Slot numbers here must agree with the casts in the private constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.device_select_recyclerView, 3);
        sViewsWithIds.put(R.id.device_select_text, 4);
        sViewsWithIds.put(R.id.device_select_blur_img, 5);
        sViewsWithIds.put(R.id.device_select_blurView, 6);
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    private final ToolbarBinding mboundView1;

    public ActivityDeviceSelectBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ActivityDeviceSelectBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the parent parameter order. For example, slot 5 becomes deviceSelectBlurImg
        // and slot 3 becomes deviceSelectRecyclerView.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[5]
            , (com.callelia.cycliqplus2.ui.blur.CommonBlurView) bindings[6]
            , (android.widget.LinearLayout) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        // The binding tags are cleared after mapBindings has located the views.
        this.deviceSelectLayout.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.callelia.cycliqplus2.databinding.ToolbarBinding) bindings[2];
        // Child registration makes executeBindings and lifecycle changes reach the toolbar.
        setContainedBinding(this.mboundView1);
        setRootTag(root);
        // Triggers the initial rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One bit marks the binding dirty, since no variables need their own bits.
                mDirtyFlags = 0x1L;
        }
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
        // Pending work in the toolbar also counts as pending here.
        if (mboundView1.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Ignores every variable id and value, and returns true.
        return true;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        mboundView1.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is never a change to handle.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The flag is reset under the lock before the toolbar's bindings run.
            mDirtyFlags = 0;
        }
        executeBindingsOn(mboundView1);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
