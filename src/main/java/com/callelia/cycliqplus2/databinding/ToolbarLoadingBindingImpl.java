/*
 * Concrete binding for the toolbar_loading layout: the public constructor collects the layout's
 * views into a slot array, and the private one casts each slot into the matching superclass field.
 * Construction ends by marking the binding dirty and requesting a rebind. The only state is
 * mDirtyFlags, guarded by synchronized(this) and set by invalidateAll and cleared by
 * executeBindings.
 */
package com.callelia.cycliqplus2.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callelia.cycliqplus2.R;

/**
 * Concrete binding for R.layout.toolbar_loading. The layout declares no variables, so there is
 * nothing to rebind.
 */
public class ToolbarLoadingBindingImpl extends ToolbarLoadingBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // 5 slots: 0 is the root Toolbar, 1 to 4 are the id views below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar_icon_title_container, 1);
        sViewsWithIds.put(R.id.toolbar_center_image, 2);
        sViewsWithIds.put(R.id.toolbar_center_text, 3);
        sViewsWithIds.put(R.id.my_progressBar, 4);
    }

    public ToolbarLoadingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the tree under root and fills a 5-element array by the slot numbers in
        // sViewsWithIds; sIncludes being null means no included layouts are expanded.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ToolbarLoadingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The superclass takes the views in alphabetical order, so slot 4 (the progress bar) goes
        // first; each cast must match the view type at its slot.
        super(bindingComponent, root, 0
            , (android.widget.ProgressBar) bindings[4]
            , (androidx.appcompat.widget.Toolbar) bindings[0]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.LinearLayout) bindings[1]
            );
        this.toolbar.setTag(null);
        // Tags the root view with this binding once its own tag is cleared.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value makes hasPendingBindings report true until executeBindings
                // runs.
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

    @Override
    protected void executeBindings() {
        // There are no expressions to write into views, so a rebind only resets the flag.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
