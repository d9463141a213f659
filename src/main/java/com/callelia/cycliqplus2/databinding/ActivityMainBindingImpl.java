/*
 * Connects the main screen's views to the typed fields of ActivityMainBinding and keeps its
 * included toolbar rebinding in step with it. mapBindings fills a 12-slot array using the static
 * include and id tables, and the private constructor casts each slot into the argument order the
 * abstract superclass expects. The dirty flag, rebind requests, pending checks and the lifecycle
 * owner are all passed through to the toolbar binding in slot 2.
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
 * toolbar.
 */
public class ActivityMainBindingImpl extends ActivityMainBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // 12 slots: 0 is the root DrawerLayout, 1 the content LinearLayout (tag binding_1), 2 the
        // toolbar include inside it, and 3 to 11 the id views below.
        sIncludes = new ViewDataBinding.IncludedLayouts(12);
        // The toolbar include lives inside the slot-1 LinearLayout, and its binding is stored in
        // slot 2; the name, slot and layout arrays must stay the same length.
        sIncludes.setIncludes(1, 
            new String[] {"toolbar"},
            new int[] {2},
            new int[] {R.layout.toolbar});
        // Each id's slot is the index the constructor reads back; for example, main_blur_container
        // goes to slot 7 and becomes the mainBlurContainer argument.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.main_deviceType, 3);
        sViewsWithIds.put(R.id.main_deviceName, 4);
        sViewsWithIds.put(R.id.main_deviceDisconnect, 5);
        sViewsWithIds.put(R.id.main_controls_layout, 6);
        sViewsWithIds.put(R.id.main_blur_container, 7);
        sViewsWithIds.put(R.id.main_blur_img, 8);
        sViewsWithIds.put(R.id.main_strava_view, 9);
        sViewsWithIds.put(R.id.main_tooltip_view, 10);
        sViewsWithIds.put(R.id.side_menu, 11);
    }
    // views
    @NonNull
    private final LinearLayout mboundView1;
    @NonNull
    private final com.callelia.cycliqplus2.databinding.ToolbarBinding mboundView11;

    public ActivityMainBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 must equal the IncludedLayouts size, or slots 0 to 11 would not all fit in the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ActivityMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The order follows ActivityMainBinding's parameters, not slot numbers: slot 0, the root,
        // becomes drawerLayout, while slots 7 and 8 come before slot 6.
        super(bindingComponent, root, 0
            , (androidx.drawerlayout.widget.DrawerLayout) bindings[0]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.FrameLayout) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (com.callelia.cycliqplus2.ui.blur.StravaView) bindings[9]
            , (com.callelia.cycliqplus2.ui.blur.TooltipView) bindings[10]
            , (com.callelia.cycliqplus2.ui.custom.SideMenuView) bindings[11]
            );
        // Clears the tags used to locate bound views during mapping.
        this.drawerLayout.setTag(null);
        // Slot 1 is the content layout that holds the include; it has no public field, so it is
        // kept privately.
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        // Slot 2 is the toolbar's binding object; registering it as contained attaches it to this
        // binding.
        this.mboundView11 = (com.callelia.cycliqplus2.databinding.ToolbarBinding) bindings[2];
        setContainedBinding(this.mboundView11);
        // Tags the root so a later bind() on it finds this binding.
        setRootTag(root);
        // Must follow the assignment of mboundView11, because invalidateAll dereferences it.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // The included toolbar is invalidated too, so it rebinds along with this binding.
        mboundView11.invalidateAll();
        requestRebind();
    }

    /**
     * Reports pending work when either this binding's bit is set or the toolbar has pending work
     * of its own.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView11.hasPendingBindings()) {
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
        // Gives the included binding the same lifecycle owner as this one.
        mboundView11.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Resetting to 0 marks this binding done; executeBindingsOn then lets the toolbar run
            // its own pending bindings.
            mDirtyFlags = 0;
        }
        executeBindingsOn(mboundView11);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
