/*
 * Builds the settings_notification binding, which nests a toolbar binding inside its root.
 * mapBindings fills six slots and puts the included toolbar's binding in slot 1; the constructor
 * casts the four switches into the superclass fields and keeps the root and the toolbar binding
 * privately. invalidateAll, hasPendingBindings, setLifecycleOwner and executeBindings each forward
 * to the toolbar binding, so the two behave as one unit.
 */
package com.callelia.cycliqplus2.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.callelia.cycliqplus2.R;

public class SettingsNotificationBindingImpl extends SettingsNotificationBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // 6 slots: 0 is the root, 1 holds the toolbar binding and the rest are the views with ids.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        // Index 0 is the root's slot: the include named toolbar sits directly in the root, takes
        // slot 1 and is inflated from R.layout.toolbar.
        sIncludes.setIncludes(0, 
            new String[] {"toolbar"},
            new int[] {1},
            new int[] {R.layout.toolbar});
        // The slot numbers here are the indices the private constructor reads back.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.connected_device_switch, 2);
        sViewsWithIds.put(R.id.home_safe_switch, 3);
        sViewsWithIds.put(R.id.locked_file_switch, 4);
        sViewsWithIds.put(R.id.low_power_switch, 5);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final com.callelia.cycliqplus2.databinding.ToolbarBinding mboundView1;

    public SettingsNotificationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six matches the slot count sIncludes was created with, and both must grow together if
        // another view with an id is added.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private SettingsNotificationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.SwitchCompat) bindings[2]
            , (androidx.appcompat.widget.SwitchCompat) bindings[3]
            , (androidx.appcompat.widget.SwitchCompat) bindings[4]
            , (androidx.appcompat.widget.SwitchCompat) bindings[5]
            );
        // Only slots 0 and 1 are kept here; slots 2 to 5 went to the superclass constructor.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.callelia.cycliqplus2.databinding.ToolbarBinding) bindings[1];
        // Registers the toolbar binding as a child, so rebinding and lifecycle reach it.
        setContainedBinding(this.mboundView1);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 is used, since the layout declares no variables.
                mDirtyFlags = 0x1L;
        }
        // Marks the toolbar dirty as well, so one full invalidation rebinds both.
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
        // Pending work in the toolbar alone is enough to report true.
        if (mboundView1.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        return true;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the same owner down, since the toolbar binding holds its own lifecycle owner.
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
            mDirtyFlags = 0;
        }
        // Runs the toolbar's pending bindings after this binding's own flag is cleared.
        executeBindingsOn(mboundView1);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
