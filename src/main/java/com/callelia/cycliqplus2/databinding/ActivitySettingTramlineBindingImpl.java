/*
 * Builds the binding for the tramline settings screen. The public constructor maps the tree into
 * eleven slots: the root, the toolbar include, and nine views found by id. The private constructor
 * passes the nine views to the base class, keeps the root and the toolbar binding, and registers
 * the toolbar as a child. Only one dirty flag exists. invalidateAll sets it and invalidates the
 * toolbar, executeBindings clears it and runs the toolbar, and hasPendingBindings checks both in
 * that order.
 */
package com.callelia.cycliqplus2.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.callelia.cycliqplus2.R;

/**
 * Concrete binding. The layout declares no variables, so rebinding only reaches the included
 * toolbar.
 */
public class ActivitySettingTramlineBindingImpl extends ActivitySettingTramlineBinding {

    /**
     * Built once in the static block and shared by every instance.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // 11 slots: 0 is the root, 1 holds the toolbar binding and the rest are the views with ids.
        sIncludes = new ViewDataBinding.IncludedLayouts(11);
        // The toolbar include hangs off the root in slot 0, and its binding is placed in slot 1.
        sIncludes.setIncludes(0, 
            new String[] {"toolbar"},
            new int[] {1},
            new int[] {R.layout.toolbar});
        // The slot numbers here are the indices the private constructor reads back.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.spnMeasure, 2);
        sViewsWithIds.put(R.id.spnWidth, 3);
        sViewsWithIds.put(R.id.handlebarWith, 4);
        sViewsWithIds.put(R.id.seekBarHandlebarWidth, 5);
        sViewsWithIds.put(R.id.center, 6);
        sViewsWithIds.put(R.id.seekBarCenter, 7);
        sViewsWithIds.put(R.id.height, 8);
        sViewsWithIds.put(R.id.seekBarHeight, 9);
        sViewsWithIds.put(R.id.chkText, 10);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * The toolbar include binding taken from slot 1.
     */
    @NonNull
    private final com.callelia.cycliqplus2.databinding.ToolbarBinding mboundView1;

    public ActivitySettingTramlineBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The slot count passed here, 11, has to match the table size, because the constructor
        // reads slots up to index 10.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ActivitySettingTramlineBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the base constructor's parameter order. center comes first from slot 6 and
        // chkText second from slot 10, while the spinners from slots 2 and 3 come last. Several
        // TextViews and SeekBars share a type, so swapping two of them still compiles but binds
        // the wrong view.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[6]
            , (android.widget.CheckBox) bindings[10]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[8]
            , (android.widget.SeekBar) bindings[7]
            , (android.widget.SeekBar) bindings[5]
            , (android.widget.SeekBar) bindings[9]
            , (android.widget.Spinner) bindings[2]
            , (android.widget.Spinner) bindings[3]
            );
        // The root LinearLayout is kept privately, and its tag is cleared after mapping.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.callelia.cycliqplus2.databinding.ToolbarBinding) bindings[1];
        // Registers the toolbar binding as a child, so rebinding and lifecycle reach it.
        setContainedBinding(this.mboundView1);
        // Tags the root so a later bind() on the same view finds this instance.
        setRootTag(root);
        // Starts dirty and schedules the first bind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 is used, since the layout declares no variables.
                mDirtyFlags = 0x1L;
        }
        // The toolbar is invalidated with this binding so both rebind together.
        mboundView1.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                // A pending flag here answers true without asking the toolbar.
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
        // Reports true for any id and discards the value.
        return true;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the same owner down to the toolbar after the base class.
        mboundView1.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag before the child runs lets a concurrent invalidateAll mark it
            // again.
            mDirtyFlags = 0;
        }
        // Runs the toolbar's pending bindings at once, not on a later frame.
        executeBindingsOn(mboundView1);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
