/*
 * Finds the ten child views of blur_tooltip under a RelativeLayout root and passes them to
 * BlurTooltipBinding. ViewDataBinding.mapBindings fills an 11-slot array guided by the static id
 * table, and the private constructor casts each slot to its view type. Binding state is a single
 * dirty flag guarded by the instance lock. The constructor sets it, and executeBindings clears it
 * without changing any view.
 */
package com.callelia.cycliqplus2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callelia.cycliqplus2.R;

public class BlurTooltipBindingImpl extends BlurTooltipBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Ids map to slots 1 to 10, with slot 0 kept for the root. Any new slot must stay below the 11
     * given to mapBindings.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.blurView_close, 1);
        sViewsWithIds.put(R.id.blurView_grayText, 2);
        sViewsWithIds.put(R.id.blurView_image, 3);
        sViewsWithIds.put(R.id.blurView_title, 4);
        sViewsWithIds.put(R.id.blurView_message, 5);
        sViewsWithIds.put(R.id.diagnostic_linearLayout, 6);
        sViewsWithIds.put(R.id.reportId, 7);
        sViewsWithIds.put(R.id.buttons, 8);
        sViewsWithIds.put(R.id.blurView_website, 9);
        sViewsWithIds.put(R.id.blurView_button, 10);
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public BlurTooltipBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private BlurTooltipBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order, not the id order. For example,
        // blurViewMessage is read from slot 5 and blurViewTitle from slot 4, so swapping two slot
        // numbers would put a view in the wrong field.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[10]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[9]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[7]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // The root is found in slot 0 and has no field in the base class; its tag is cleared after
        // mapBindings has located it.
        this.mboundView0.setTag(null);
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
        // Clearing the flag is all a pass does, and afterwards hasPendingBindings returns false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
