/*
 * Supplies the concrete fragment_main binding. A static table gives each identified view a slot,
 * and mapBindings fills a 41-element array from the inflated tree. The private constructor then
 * casts each slot and passes it to FragmentMainBinding in that class's parameter order. Slot 0
 * holds the root ScrollView and slots 1 to 40 hold the identified views. The layout declares no
 * variables or expressions, so the dirty flags carry a single bit that invalidateAll sets and
 * executeBindings clears without touching any view.
 */
package com.callelia.cycliqplus2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callelia.cycliqplus2.R;

public class FragmentMainBindingImpl extends FragmentMainBinding {

    /**
     * Null, so mapBindings has no included layouts to collect for this tree.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps a view's resource id to its slot in the bindings array. For example,
        // main_record_container goes to slot 1, which the constructor reads as bindings[1] and
        // passes as mainRecordContainer.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.main_record_container, 1);
        sViewsWithIds.put(R.id.main_record_img, 2);
        sViewsWithIds.put(R.id.main_device_inner_progress, 3);
        sViewsWithIds.put(R.id.main_record_pre_dot, 4);
        sViewsWithIds.put(R.id.main_record_text, 5);
        sViewsWithIds.put(R.id.main_first_row, 6);
        sViewsWithIds.put(R.id.main_battery_container, 7);
        sViewsWithIds.put(R.id.main_battery_info, 8);
        sViewsWithIds.put(R.id.main_battery_text, 9);
        sViewsWithIds.put(R.id.main_battery_inner_progress, 10);
        sViewsWithIds.put(R.id.main_battery_percentage_text, 11);
        sViewsWithIds.put(R.id.main_battery_outer_progress, 12);
        sViewsWithIds.put(R.id.main_sd_container, 13);
        sViewsWithIds.put(R.id.main_sd_info, 14);
        sViewsWithIds.put(R.id.main_sd_text, 15);
        sViewsWithIds.put(R.id.main_sd_img, 16);
        sViewsWithIds.put(R.id.main_sd_inner_progress, 17);
        sViewsWithIds.put(R.id.main_sd_percentage_text, 18);
        sViewsWithIds.put(R.id.main_sd_outer_progress, 19);
        sViewsWithIds.put(R.id.main_second_row, 20);
        sViewsWithIds.put(R.id.main_settings_container, 21);
        sViewsWithIds.put(R.id.main_settings_info, 22);
        sViewsWithIds.put(R.id.main_settings_text, 23);
        sViewsWithIds.put(R.id.main_alarm_container, 24);
        sViewsWithIds.put(R.id.main_alarm_info, 25);
        sViewsWithIds.put(R.id.main_alarm_img, 26);
        sViewsWithIds.put(R.id.main_alarm_text, 27);
        sViewsWithIds.put(R.id.main_third_row, 28);
        sViewsWithIds.put(R.id.playback_container, 29);
        sViewsWithIds.put(R.id.main_playback_container, 30);
        sViewsWithIds.put(R.id.main_playback_info, 31);
        sViewsWithIds.put(R.id.main_playback_text, 32);
        // The slot numbers here and the indices read in the private constructor must change
        // together, or a field gets the wrong view or its cast fails. Slot 33 is the first
        // constructor argument because the parent's parameters are in name order, not slot order.
        sViewsWithIds.put(R.id.constraint_layout, 33);
        sViewsWithIds.put(R.id.strava_container, 34);
        sViewsWithIds.put(R.id.main_strava_container, 35);
        sViewsWithIds.put(R.id.main_strava_info, 36);
        sViewsWithIds.put(R.id.main_strava_text, 37);
        sViewsWithIds.put(R.id.main_fouth_row, 38);
        sViewsWithIds.put(R.id.main_disconnect_container, 39);
        sViewsWithIds.put(R.id.main_disconnect_text, 40);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentMainBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 41 is the array length: the root at slot 0 plus the slots listed above, whose highest
        // index is 40.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 41, sIncludes, sViewsWithIds));
    }
    private FragmentMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 local fields because nothing is observed, then each cast slot in the parent's
        // parameter order.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[33]
            , (android.widget.RelativeLayout) bindings[24]
            , (android.widget.ImageView) bindings[26]
            , (android.widget.ImageView) bindings[25]
            , (android.widget.TextView) bindings[27]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ProgressBar) bindings[10]
            , (android.widget.ProgressBar) bindings[12]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[9]
            , (android.widget.ProgressBar) bindings[3]
            , (android.widget.RelativeLayout) bindings[39]
            , (android.widget.TextView) bindings[40]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[38]
            , (android.widget.RelativeLayout) bindings[30]
            , (android.widget.ImageView) bindings[31]
            , (android.widget.TextView) bindings[32]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.RelativeLayout) bindings[13]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ProgressBar) bindings[17]
            , (android.widget.ProgressBar) bindings[19]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[15]
            , (android.widget.LinearLayout) bindings[20]
            , (android.widget.RelativeLayout) bindings[21]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.TextView) bindings[23]
            , (android.widget.RelativeLayout) bindings[35]
            , (android.widget.ImageView) bindings[36]
            , (android.widget.TextView) bindings[37]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[28]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[29]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[34]
            );
        // The root has no entry in sViewsWithIds; mapBindings places it at slot 0, and it is kept
        // in a private field.
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        // Clears the root's tag. setRootTag then attaches this binding to root, so
        // DataBindingUtil.getBinding can find it from the view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules the first pass, so hasPendingBindings stays true
        // until that pass runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Every read and write of mDirtyFlags takes this object's lock, so the reset in
        // executeBindings cannot interleave with a set here.
        synchronized(this) {
                // 0x1 is the only flag bit in use. It replaces the field's all-ones starting value
                // during construction.
                mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings for a later frame rather than running it now.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending. Once executeBindings resets the flags to 0, this
            // returns false until the next invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variable ids exist for this layout, so the value is not stored and true is returned
        // for every id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, since the count passed up was 0, so there is never
        // a change to report.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags is the whole pass, because no expressions in the layout write
            // values to views.
            mDirtyFlags = 0;
        }
    }
}
