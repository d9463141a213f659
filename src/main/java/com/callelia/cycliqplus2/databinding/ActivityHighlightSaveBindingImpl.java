/*
 * Wires the main screen's views to typed fields and drives rebinding of its one included toolbar.
 * The static tables map the include and each view id to a slot. mapBindings fills a 13-slot array
 * from the view tree, and the private constructor casts those slots into the superclass fields.
 * invalidateAll sets bit 0 of mDirtyFlags and requests a rebind; executeBindings clears that bit
 * and forwards to the toolbar binding. hasPendingBindings and setLifecycleOwner also consult or
 * forward to that same child.
 */
package com.callelia.cycliqplus2.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.callelia.cycliqplus2.R;

/**
 * Concrete binding. The layout declares no variables, so rebinding only reaches the included
 * toolbar.
 */
public class ActivityHighlightSaveBindingImpl extends ActivityHighlightSaveBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // 13 slots: 0 is the root, 1 is highlightSaveLayout (tag binding_1), 2 the toolbar
        // include inside it, and 3 to 12 the id views below.
        sIncludes = new ViewDataBinding.IncludedLayouts(13);
        // The include named toolbar sits under the slot-1 view, its binding is stored in slot 2,
        // and it is inflated from R.layout.toolbar; the three arrays are parallel, with one entry
        // per include.
        sIncludes.setIncludes(1, 
            new String[] {"toolbar"},
            new int[] {2},
            new int[] {R.layout.toolbar});
        // Maps each view id to its slot; for example, saveButton lands in slot 9, which the
        // constructor casts to TextView, so any slot change here must be mirrored in the
        // constructor's casts.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.thumbnailImageView, 3);
        sViewsWithIds.put(R.id.thumbnailTitle, 4);
        sViewsWithIds.put(R.id.durationTextView, 5);
        sViewsWithIds.put(R.id.fpsTextView, 6);
        sViewsWithIds.put(R.id.sizeTextView, 7);
        sViewsWithIds.put(R.id.titleEditText, 8);
        sViewsWithIds.put(R.id.saveButton, 9);
        sViewsWithIds.put(R.id.blurImageView, 10);
        sViewsWithIds.put(R.id.blurCoverImageView, 11);
        sViewsWithIds.put(R.id.blurDownloadLayout, 12);
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    private final com.callelia.cycliqplus2.databinding.ToolbarBinding mboundView1;

    public ActivityHighlightSaveBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the tree under root and fills an array whose length, 13, must match
        // the size given to IncludedLayouts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ActivityHighlightSaveBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments are positional and cast from slots, so a reordered or wrong slot hands a view
        // to the wrong field or throws ClassCastException; the 0 means there are no observable
        // fields.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[11]
            , (android.view.View) bindings[12]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[7]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.EditText) bindings[8]
            );
        // Clears the tags used to locate bound views during mapping.
        this.highlightSaveLayout.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Slot 2 holds the toolbar's binding object rather than a view; registering it as
        // contained attaches it to this binding.
        this.mboundView1 = (com.callelia.cycliqplus2.databinding.ToolbarBinding) bindings[2];
        setContainedBinding(this.mboundView1);
        // Tags the root so a later bind() on it finds this binding.
        setRootTag(root);
        // Runs last because invalidateAll dereferences mboundView1, which must already be assigned
        // by this point.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // The included toolbar is invalidated too, so it rebinds along with this binding.
        mboundView1.invalidateAll();
        requestRebind();
    }

    /**
     * Returns true while bit 0 is set or while the toolbar reports pending work of its own, and
     * false only once both are clear.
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables.
        return true;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwards the owner so the included binding uses the same lifecycle as this one.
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
            // The flag is cleared and nothing is bound locally, so the toolbar is the only work
            // done.
            mDirtyFlags = 0;
        }
        executeBindingsOn(mboundView1);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
