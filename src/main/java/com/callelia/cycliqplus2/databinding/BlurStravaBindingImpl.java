/*
 * Builds the view binding for a layout whose root is a RelativeLayout and passes seven of its
 * child views to BlurStravaBinding. A static table from view id to array slot tells
 * ViewDataBinding.mapBindings where to put each view it finds, and the constructor casts those
 * slots into the superclass's parameter order. No variables or observable fields are bound, so the
 * only state is one dirty flag: invalidateAll sets it, requestRebind schedules a pass, and
 * executeBindings clears it without changing any view.
 */
package com.callelia.cycliqplus2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callelia.cycliqplus2.R;

public class BlurStravaBindingImpl extends BlurStravaBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 1 to 7 are given out here and slot 0 is kept for the root, so any id added must get a
     * distinct slot below the count of 8 passed to mapBindings.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.blurView_close, 1);
        sViewsWithIds.put(R.id.blurView_grayText, 2);
        sViewsWithIds.put(R.id.blurView_mapView, 3);
        sViewsWithIds.put(R.id.blurView_mapProgress, 4);
        sViewsWithIds.put(R.id.blurView_title, 5);
        sViewsWithIds.put(R.id.blurView_mapCheckbox, 6);
        sViewsWithIds.put(R.id.blurView_button, 7);
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public BlurStravaBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private BlurStravaBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are read in the superclass's parameter order, not in id order: the first argument,
        // the button TextView, comes from slot 7, and the MapView from slot 3.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[7]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.CheckBox) bindings[6]
            , (android.widget.ProgressBar) bindings[4]
            , (com.mapbox.mapboxsdk.maps.MapView) bindings[3]
            , (android.widget.TextView) bindings[5]
            );
        // The root has no id entry and is found in slot 0; its tag is cleared once mapBindings has
        // used it.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Replaces the all-ones starting value of mDirtyFlags with a single bit and schedules the
        // first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
            return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
