/*
 * Concrete binding for activity_device_register. The static tables tell mapBindings where each
 * view goes in a 12-slot array: slot 0 holds the root RelativeLayout, slot 1 the LinearLayout
 * holding the toolbar include, slot 2 its ToolbarBinding, and slots 3 to 11 the views found by id.
 * The constructor passes those slots to the parent fields and keeps the root and toolbar binding
 * privately. It registers the toolbar as a contained binding, so that invalidation, pending checks
 * and the lifecycle owner reach it. No variables or observable fields are bound, so
 * executeBindings only clears the dirty flag and rebinds the toolbar.
 */
package com.callelia.cycliqplus2.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.callelia.cycliqplus2.R;

public class ActivityDeviceRegisterBindingImpl extends ActivityDeviceRegisterBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // 12 is the highest slot, 11, plus one. It must equal the count passed to mapBindings in
        // the public constructor.
        sIncludes = new ViewDataBinding.IncludedLayouts(12);
        // The view in slot 1 includes the toolbar layout under the tag "toolbar", and that
        // include's binding goes into slot 2.
        sIncludes.setIncludes(1, 
            new String[] {"toolbar"},
            new int[] {2},
            new int[] {com.callelia.cycliqplus2.R.layout.toolbar});
        // Each id is mapped to its array slot. Moving a slot requires changing the matching cast
        // in the private constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.register_image, 3);
        sViewsWithIds.put(R.id.register_btn_containers, 4);
        sViewsWithIds.put(R.id.register_device, 5);
        sViewsWithIds.put(R.id.register_scan, 6);
        sViewsWithIds.put(R.id.register_manual, 7);
        sViewsWithIds.put(R.id.register_cant_find, 8);
        sViewsWithIds.put(R.id.device_register_blur_img, 9);
        sViewsWithIds.put(R.id.cantFind_blurView, 10);
        sViewsWithIds.put(R.id.scan_blurView, 11);
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    private final ToolbarBinding mboundView1;

    public ActivityDeviceRegisterBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ActivityDeviceRegisterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The cast order must follow the parent constructor's parameters. For example, slot 10
        // becomes cantFindBlurView, slot 1 becomes deviceRegisterLayout, and slot 11 becomes
        // scanBlurView.
        super(bindingComponent, root, 0
            , (com.callelia.cycliqplus2.ui.blur.CommonBlurView) bindings[10]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.TextView) bindings[5]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (com.callelia.cycliqplus2.ui.blur.ScanView) bindings[11]
            );
        // The binding tags that mapBindings reads are cleared once the views have been captured.
        this.deviceRegisterLayout.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.callelia.cycliqplus2.databinding.ToolbarBinding) bindings[2];
        // Links the toolbar binding to this one, so it is rebound as part of this binding's
        // execution.
        setContainedBinding(this.mboundView1);
        // Stores this binding on the root view, so later bind calls on that view find it.
        setRootTag(root);
        // Marks everything dirty and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single dirty bit is enough, because the only work on rebind is the toolbar.
                mDirtyFlags = 0x1L;
        }
        mboundView1.invalidateAll();
        requestRebind();
    }

    /**
     * Bindings are pending if this binding's flag is set or if the toolbar has pending bindings.
     */
    @Override
    public boolean hasPendingBindings() {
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

    /**
     * Accepts any variable id, ignores the value, and always reports success.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        return true;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        mboundView1.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Always false, since the binding holds no observable fields to watch.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The flag is cleared under the lock before the toolbar rebinds, so an invalidation
            // that arrives during the rebind sets it again.
            mDirtyFlags = 0;
        }
        executeBindingsOn(mboundView1);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
