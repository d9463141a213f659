/*
 * Resolves the sound settings layout into 9 slots: the root in 0, settingSoundLayout in 1 hosting
 * toolbar_loading, that layout's binding in 2, and six id-mapped views in 3 to 8. The constructor
 * casts the slots into the parent's fields and registers the toolbar binding. Rebinding follows
 * the same single-bit mDirtyFlags scheme as the light binding, always forwarding to the toolbar
 * binding.
 */
package com.callelia.cycliqplus2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.callelia.cycliqplus2.R;

public class ActivitySettingSoundBindingImpl extends ActivitySettingSoundBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(9);
        sIncludes.setIncludes(1, 
            new String[] {"toolbar_loading"},
            new int[] {2},
            new int[] {R.layout.toolbar_loading});
        // Slots 3 to 8 are taken in order; slots 0 to 2 are reserved for the root, the include
        // host and the toolbar binding.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.setting_sound_beep_info, 3);
        sViewsWithIds.put(R.id.setting_sound_beep_list_layout, 4);
        sViewsWithIds.put(R.id.setting_sound_volume_info, 5);
        sViewsWithIds.put(R.id.setting_sound_volume_list_layout, 6);
        sViewsWithIds.put(R.id.sound_blur_img, 7);
        sViewsWithIds.put(R.id.sound_tooltip_blurView, 8);
    }
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    private final ToolbarLoadingBinding mboundView1;

    public ActivitySettingSoundBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivitySettingSoundBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Worked trace: R.id.sound_tooltip_blurView was put at slot 8, so bindings[8] is cast to
        // TooltipView and becomes soundTooltipBlurView.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.ImageView) bindings[7]
            , (com.callelia.cycliqplus2.ui.blur.TooltipView) bindings[8]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // The toolbar binding comes from slot 2, as set by setIncludes above.
        this.mboundView1 = (ToolbarLoadingBinding) bindings[2];
        setContainedBinding(this.mboundView1);
        this.settingSoundLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty so the first scheduled pass runs executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // The nested toolbar binding is invalidated before the rebind request so the pass picks it
        // up.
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
        // Reached only when this binding's flags are 0; the toolbar's pending state then decides
        // the result.
        if (mboundView1.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for any variableId, because the layout declares no variables.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        mboundView1.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With 0 local fields, no observable is watched, so this never requests a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The flags are cleared before the nested pass so a concurrent invalidate is kept.
            mDirtyFlags = 0;
        }
        executeBindingsOn(mboundView1);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
