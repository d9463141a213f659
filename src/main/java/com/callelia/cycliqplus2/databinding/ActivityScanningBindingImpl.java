/*
 * Builds the scanning screen's binding from an inflated view tree. The public constructor maps the
 * tree into a nine-slot array using the static include and id tables. The private constructor then
 * hands typed views to the base class, keeps the inner LinearLayout and the no-device include for
 * itself, clears the mapping tags and registers the four child bindings. A single dirty-flag word
 * tracks pending work: invalidateAll sets it and invalidates every child, executeBindings clears
 * it and runs each child, and hasPendingBindings reports true if this binding or any child still
 * has work.
 */
package com.callelia.cycliqplus2.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.callelia.cycliqplus2.R;

/**
 * Concrete binding. The layout declares no variables, so rebinding only reaches the included
 * layouts.
 */
public class ActivityScanningBindingImpl extends ActivityScanningBinding  {

    /**
     * Static include table, built once and shared by every instance; mapBindings reads it to know
     * which tagged parent holds which include and in which slot its binding goes.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Views found by id rather than by tag, mapped to their slot in the bindings array.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // 9 slots: 0 is the root DrawerLayout, 1 scanning_layout (tag binding_1), 2
        // scanningNoDeviceLayout (tag binding_2), 3 to 5 the includes inside slot 1, 6 the include
        // inside slot 2, and 7 and 8 the id views below.
        sIncludes = new ViewDataBinding.IncludedLayouts(9);
        // The three arrays are parallel. The include tagged "scanning_list" inside slot 1 lands in
        // slot 4 with layout R.layout.scanning_list, so reordering one array without the others
        // mixes up the includes.
        sIncludes.setIncludes(1, 
            new String[] {"toolbar", "scanning_list", "scanning_search"},
            new int[] {3, 4, 5},
            new int[] {R.layout.toolbar, R.layout.scanning_list, R.layout.scanning_search});
        sIncludes.setIncludes(2, 
            new String[] {"scanning_no_device"},
            new int[] {6},
            new int[] {R.layout.scanning_no_device});
        // Slots 7 and 8 pick up the blur image and the side menu by id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scan_blur_img, 7);
        sViewsWithIds.put(R.id.side_menu, 8);
    }
    // views
    @NonNull
    private final LinearLayout mboundView1;
    /**
     * Holds the include binding from slot 6; slot 2 is the RelativeLayout passed to the base class
     * as scanningNoDeviceLayout.
     */
    @NonNull
    private final com.callelia.cycliqplus2.databinding.ScanningNoDeviceBinding mboundView2;

    public ActivityScanningBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the tree once and returns the 9-slot array the private constructor
        // reads back.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivityScanningBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields, since nothing observable is tracked. Each cast reads the slot the
        // static tables assigned, so changing an index there without changing it here throws
        // ClassCastException or binds the wrong view.
        super(bindingComponent, root, 0
            , (androidx.drawerlayout.widget.DrawerLayout) bindings[0]
            , (android.widget.ImageView) bindings[7]
            , (com.callelia.cycliqplus2.databinding.ScanningListBinding) bindings[4]
            , (com.callelia.cycliqplus2.databinding.ScanningSearchBinding) bindings[5]
            , (android.widget.RelativeLayout) bindings[2]
            , (com.callelia.cycliqplus2.ui.custom.SideMenuView) bindings[8]
            , (com.callelia.cycliqplus2.databinding.ToolbarBinding) bindings[3]
            );
        // Clears the tags used to locate bound views during mapping.
        this.drawerLayout.setTag(null);
        this.scanningNoDeviceLayout.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (com.callelia.cycliqplus2.databinding.ScanningNoDeviceBinding) bindings[6];
        // Each include is marked as contained by this binding.
        setContainedBinding(this.mboundView2);
        setContainedBinding(this.toolbar);
        setContainedBinding(this.scanListLayout);
        setContainedBinding(this.scanSearchLayout);
        // Tags the root so a later bind() on it finds this binding.
        setRootTag(root);
        // Marks everything dirty and schedules the first bind for the views just mapped.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the all-ones start value. Any nonzero value only means a rebind is
                // pending.
                mDirtyFlags = 0x1L;
        }
        // The included layouts are invalidated too, so they rebind along with this binding.
        toolbar.invalidateAll();
        scanListLayout.invalidateAll();
        scanSearchLayout.invalidateAll();
        mboundView2.invalidateAll();
        // Schedules executeBindings instead of running it here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The first child with pending work short-circuits the check.
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        if (scanListLayout.hasPendingBindings()) {
            return true;
        }
        if (scanSearchLayout.hasPendingBindings()) {
            return true;
        }
        if (mboundView2.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables.
        return true;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // The base class gets the owner first, then each include in the same order as elsewhere.
        super.setLifecycleOwner(lifecycleOwner);
        toolbar.setLifecycleOwner(lifecycleOwner);
        scanListLayout.setLifecycleOwner(lifecycleOwner);
        scanSearchLayout.setLifecycleOwner(lifecycleOwner);
        mboundView2.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The flag is cleared inside the lock before the children run, so an invalidateAll
            // arriving meanwhile sets it again and is not lost.
            mDirtyFlags = 0;
        }
        // Runs each include's pending bindings now, in the same order they are invalidated.
        executeBindingsOn(toolbar);
        executeBindingsOn(scanListLayout);
        executeBindingsOn(scanSearchLayout);
        executeBindingsOn(mboundView2);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
