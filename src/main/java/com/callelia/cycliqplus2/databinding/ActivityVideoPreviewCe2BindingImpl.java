/*
 * Concrete binding for activity_video_preview_ce2 that finds every view once through mapBindings
 * and passes them to the parent constructor. A static include table places the toolbar's nested
 * binding in slot 3 of a 20-slot array, and an id table assigns the remaining views to fixed
 * slots. With no variables or observed fields, all binding work is forwarded to the toolbar
 * binding, and mDirtyFlags, guarded by synchronized(this), marks whether a pass is due.
 */
package com.callelia.cycliqplus2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ActivityVideoPreviewCe2BindingImpl extends ActivityVideoPreviewCe2Binding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Sized 20 to match the count given to mapBindings; slot 1 is the ConstraintLayout hosting
        // the include and slot 3 receives the toolbar binding.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(20);
        sIncludes.setIncludes(1, 
            new String[] {"toolbar"},
            new int[] {3},
            new int[] {com.callelia.cycliqplus2.R.layout.toolbar});
        // Slot 2 is taken by preview_blur_download, so the toolbar binding sits in slot 3; the
        // constructor's casts read these same indices and must change with this table.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.preview_blur_download, 2);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.preview_ce_layout, 4);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.mapViewCover, 5);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.toggleLayout, 6);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.layoutVideo, 7);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.preview_videoView, 8);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.preview_tramlineCover, 9);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.preview_stravaCover, 10);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.preview_mapViewImage, 11);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.preview_msg, 12);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.preview_seekBar, 13);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.preview_next, 14);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.preview_blur_cover, 15);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.preview_blur_img, 16);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.preview_blur_select_device, 17);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.preview_recyclerView, 18);
        sViewsWithIds.put(com.callelia.cycliqplus2.R.id.preview_tooltip_view, 19);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * The ConstraintLayout hosting the include; it gets no public field in the parent.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;
    /**
     * Nested toolbar binding read from slot 3, kept so invalidation, pending checks and the
     * lifecycle owner can be forwarded to it.
     */
    @NonNull
    private final com.callelia.cycliqplus2.databinding.ToolbarBinding mboundView11;

    public ActivityVideoPreviewCe2BindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the tree once and returns the 20 slots that the private constructor
        // reads by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private ActivityVideoPreviewCe2BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[7]
            , (com.mapbox.mapboxsdk.maps.MapView) bindings[5]
            , (android.widget.ImageView) bindings[15]
            , (android.view.View) bindings[2]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.LinearLayout) bindings[17]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[14]
            , (androidx.recyclerview.widget.RecyclerView) bindings[18]
            , (com.callelia.cycliqplus2.ui.custom.VideoSeekBar) bindings[13]
            , (com.callelia.cycliqplus2.ui.custom.StravaOverlayNew) bindings[10]
            , (com.callelia.cycliqplus2.ui.blur.TooltipView) bindings[19]
            , (com.callelia.cycliqplus2.ui.custom.TramlineOverlay) bindings[9]
            , (com.callelia.cycliqplus2.ui.custom.VideoPlayerView) bindings[8]
            , (android.widget.RelativeLayout) bindings[6]
            );
        // Slots 0 and 1 carry marker tags that are cleared once the views are found.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView11 = (com.callelia.cycliqplus2.databinding.ToolbarBinding) bindings[3];
        // Registers the toolbar binding as a child so it follows this binding's rebinding.
        setContainedBinding(this.mboundView11);
        // Stores this binding on the root view so it can be found from that view later.
        setRootTag(root);
        // Sets the single dirty bit and schedules the first pass, which runs the toolbar binding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        mboundView11.invalidateAll();
        // Schedules a later pass rather than executing now, so repeated invalidations collapse
        // into one.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Checked outside the lock, so this binding's monitor is not held while the child locks
        // its own.
        if (mboundView11.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout has no variables, so nothing is stored and true is returned for any id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the toolbar binding observes with the same lifecycle owner.
        mboundView11.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No local fields are observed, so no change ever triggers a rebind from here.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Cleared before the child executes, so an invalidation during that call schedules
            // another pass.
            mDirtyFlags = 0;
        }
        executeBindingsOn(mboundView11);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
