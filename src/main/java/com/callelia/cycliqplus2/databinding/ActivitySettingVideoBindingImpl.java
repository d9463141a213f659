/*
 * Builds the video settings binding from an inflated tree using twenty-four slots. Slot 0 is the
 * root RelativeLayout, slot 1 a tagged LinearLayout, slot 2 the toolbar include, and slots 3 to 23
 * the views found by id. The private constructor passes those twenty-one views to the base class,
 * keeps the root, the container and the toolbar binding, and registers the toolbar as a child.
 * Dirty state is one flag: invalidateAll sets it and invalidates the toolbar, executeBindings
 * clears it and runs the toolbar, and hasPendingBindings checks both.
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
public class ActivitySettingVideoBindingImpl extends ActivitySettingVideoBinding {

    /**
     * Static include table, shared by all instances.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Id-to-slot table, built alongside the include table.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // 24 slots: 0 is the root, 1 the container tagged binding_1 that holds the toolbar include,
        // 2 the toolbar binding, and the rest are the views with ids.
        sIncludes = new ViewDataBinding.IncludedLayouts(24);
        // The include is found inside slot 1, not the root, and its binding goes to slot 2.
        sIncludes.setIncludes(1, 
            new String[] {"toolbar"},
            new int[] {2},
            new int[] {R.layout.toolbar});
        // The slot numbers here are the indices the private constructor reads back.
        sViewsWithIds = new SparseIntArray();
        // Ids map to consecutive slots from 3 up, and each number must match an index cast in the
        // constructor.
        sViewsWithIds.put(R.id.setting_video_resolution_info, 3);
        sViewsWithIds.put(R.id.setting_video_list_layout, 4);
        sViewsWithIds.put(R.id.setting_video_scene_container, 5);
        sViewsWithIds.put(R.id.setting_video_scene_info, 6);
        sViewsWithIds.put(R.id.setting_video_scene_list_layout, 7);
        sViewsWithIds.put(R.id.setting_video_segment_length_container, 8);
        sViewsWithIds.put(R.id.setting_video_segment_info, 9);
        sViewsWithIds.put(R.id.setting_video_segment_list_layout, 10);
        sViewsWithIds.put(R.id.setting_video_watermark_eis_container, 11);
        sViewsWithIds.put(R.id.settings_logo_timestamp_container, 12);
        sViewsWithIds.put(R.id.setting_video_watermark_container, 13);
        sViewsWithIds.put(R.id.watermark_text, 14);
        sViewsWithIds.put(R.id.setting_video_watermark_info, 15);
        sViewsWithIds.put(R.id.watermark_switch, 16);
        sViewsWithIds.put(R.id.eis_container_relative_layout, 17);
        sViewsWithIds.put(R.id.setting_video_eis_container, 18);
        sViewsWithIds.put(R.id.eis_text, 19);
        sViewsWithIds.put(R.id.setting_video_eis_info, 20);
        sViewsWithIds.put(R.id.eis_switch, 21);
        sViewsWithIds.put(R.id.video_blur_img, 22);
        // The last slot, 23, is why the table and mapBindings use a size of 24.
        sViewsWithIds.put(R.id.video_tooltip_blurView, 23);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * The container holding the toolbar include, kept so its mapping tag can be cleared.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView1;
    /**
     * The toolbar binding, registered as a child below.
     */
    @NonNull
    private final com.callelia.cycliqplus2.databinding.ToolbarBinding mboundView2;

    public ActivitySettingVideoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills the 24-slot array read by the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }
    private ActivitySettingVideoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order. eisContainerRelativeLayout
        // comes first from slot 17, which the id table fills from
        // R.id.eis_container_relative_layout, and watermarkText comes last from slot 14. Moving an
        // id to a new slot without changing it here causes a ClassCastException or binds the wrong
        // view.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[17]
            , (androidx.appcompat.widget.SwitchCompat) bindings[21]
            , (android.widget.TextView) bindings[19]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.ImageView) bindings[20]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.ImageView) bindings[22]
            , (com.callelia.cycliqplus2.ui.blur.TooltipView) bindings[23]
            , (androidx.appcompat.widget.SwitchCompat) bindings[16]
            , (android.widget.TextView) bindings[14]
            );
        // The root RelativeLayout; its tag is cleared because the root tag is set again below.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // The container's tag is only needed while mapping, so it is cleared here.
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (com.callelia.cycliqplus2.databinding.ToolbarBinding) bindings[2];
        // Registers the toolbar binding as a child, so rebinding and lifecycle reach it.
        setContainedBinding(this.mboundView2);
        // Tags the root so a later bind() on this view returns this instance.
        setRootTag(root);
        // Marks everything dirty and schedules the first bind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 is used, since the layout declares no variables.
                mDirtyFlags = 0x1L;
        }
        // The toolbar is invalidated together with this binding.
        mboundView2.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Without a pending flag of its own, the result depends on the toolbar alone.
        if (mboundView2.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts any id, ignores the value and returns true.
        return true;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // The owner is set on the base class first, then on the toolbar.
        super.setLifecycleOwner(lifecycleOwner);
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
            // Cleared under the lock before the child runs, so a concurrent invalidation is kept.
            mDirtyFlags = 0;
        }
        // Runs the toolbar's pending bindings synchronously.
        executeBindingsOn(mboundView2);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
