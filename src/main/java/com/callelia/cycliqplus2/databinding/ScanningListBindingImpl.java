/*
 * Fills the typed view fields of ScanningListBinding from an inflated scanning_list tree. The
 * public constructor has mapBindings collect the root and six id views into a seven-slot array.
 * The private constructor then casts each slot into the parameter order the parent expects. The
 * dirty flag only records whether a rebind is pending, and executeBindings clears it without
 * touching any view.
 */
package com.callelia.cycliqplus2.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callelia.cycliqplus2.R;

/**
 * Concrete binding for R.layout.scanning_list. The layout declares no variables, so there is
 * nothing to rebind.
 */
public class ScanningListBindingImpl extends ScanningListBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // 7 slots: 0 is the root (field layout), 1 to 6 are the id views below.
        sViewsWithIds = new SparseIntArray();
        // Each slot number must match the index cast in the private constructor; for example, slot
        // 1 is passed as the RecyclerView, so changing one side alone swaps views or throws
        // ClassCastException.
        sViewsWithIds.put(R.id.scanning_list_recyclerView, 1);
        sViewsWithIds.put(R.id.scanning_downloading_update, 2);
        sViewsWithIds.put(R.id.update_progress, 3);
        sViewsWithIds.put(R.id.update_progress_percentage, 4);
        sViewsWithIds.put(R.id.update_progress_total, 5);
        sViewsWithIds.put(R.id.search_scan_again, 6);
    }

    public ScanningListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 7 must stay one above the highest slot index, 6, or mapBindings indexes
        // past the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ScanningListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ProgressBar) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            );
        // The root's tag is cleared before setRootTag stores this binding on the root, so bind and
        // DataBindingUtil.getBinding can find it later; invalidateAll then replaces the all-ones
        // initial flag with bit 0.
        this.layout.setTag(null);
        setRootTag(root);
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
            // Stays true from construction until the scheduled executeBindings pass runs, because
            // the constructor's invalidateAll leaves bit 0 set.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked.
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
