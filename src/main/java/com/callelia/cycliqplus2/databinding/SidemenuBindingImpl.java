/*
 * Holds typed references to the side menu's views and runs the data binding rebind cycle for a
 * layout with nothing to bind. The public constructor has mapBindings walk the inflated tree into
 * a 14-element array indexed by the slots in sViewsWithIds, then hands those views to the base
 * class. One long of dirty flags, read and written under the binding's lock, ties the other
 * methods together: invalidateAll sets it, hasPendingBindings tests it and executeBindings clears
 * it.
 */
package com.callelia.cycliqplus2.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callelia.cycliqplus2.R;

/**
 * Concrete binding for R.layout.sidemenu. The layout declares no variables, so there is nothing
 * to rebind.
 */
public class SidemenuBindingImpl extends SidemenuBinding  {

    /**
     * Null because the layout includes no other layouts, so mapBindings creates no child bindings.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // 14 slots: 0 is the root, 1 to 13 are the id views below.
        sViewsWithIds = new SparseIntArray();
        // Each id maps to its slot in the bindings array, so a new id view needs a free slot below
        // the array size of 14 passed to mapBindings.
        sViewsWithIds.put(R.id.side_details_layout, 1);
        sViewsWithIds.put(R.id.side_deviceType, 2);
        sViewsWithIds.put(R.id.side_deviceDisconnect, 3);
        sViewsWithIds.put(R.id.side_settings, 4);
        sViewsWithIds.put(R.id.side_editVideoLayout, 5);
        sViewsWithIds.put(R.id.side_highlightReelLayout, 6);
        sViewsWithIds.put(R.id.side_myVideosLayout, 7);
        sViewsWithIds.put(R.id.side_faqLayout, 8);
        sViewsWithIds.put(R.id.side_contactSupportLayout, 9);
        sViewsWithIds.put(R.id.side_aboutCalleliaLayout, 10);
        sViewsWithIds.put(R.id.side_deviceRegistrationLayout, 11);
        sViewsWithIds.put(R.id.side_developersLayout, 12);
        sViewsWithIds.put(R.id.side_version, 13);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;

    public SidemenuBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private SidemenuBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base constructor takes views in field order, not slot order: the first argument is
        // slot 10 (side_aboutCalleliaLayout) and slot 1 goes third, so a new view must be placed
        // by both its slot and its field position.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.TextView) bindings[3]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.TextView) bindings[2]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.TextView) bindings[13]
            );
        // Clears the tags used to locate bound views during mapping.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Tags the root so a later bind() on it finds this binding.
        setRootTag(root);
        // Marks the binding dirty and schedules the first executeBindings pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 is the only flag, and this narrows the all-ones starting value to it.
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
        // The layout declares no variables.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked.
        return false;
    }

    /**
     * Runs when the scheduled rebind fires; with no expressions to evaluate it only clears the
     * flags, so hasPendingBindings turns false.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
