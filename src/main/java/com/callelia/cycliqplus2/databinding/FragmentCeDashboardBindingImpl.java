/*
 * Resolves the thirty views of fragment_ce_dashboard and passes them to
 * FragmentCeDashboardBinding. ViewDataBinding.mapBindings walks the tree from the root and fills a
 * 30-slot array, with one slot for each id in the static table and slot 0 for the root. The
 * private constructor then casts each slot to its type in the superclass's alphabetical parameter
 * order. The layout has no variables or observable fields, so binding state is one dirty flag. The
 * flag is set at construction and cleared by a pass that leaves the views as they are.
 */
package com.callelia.cycliqplus2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callelia.cycliqplus2.R;

public class FragmentCeDashboardBindingImpl extends FragmentCeDashboardBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The ids map to slots 1 to 29. The root has no entry because it always takes slot 0, so every
     * slot number must be distinct and below the 30 passed to mapBindings.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.main_record_img, 1);
        sViewsWithIds.put(R.id.main_device_inner_progress, 2);
        sViewsWithIds.put(R.id.main_record_pre_dot, 3);
        sViewsWithIds.put(R.id.main_record_text, 4);
        sViewsWithIds.put(R.id.main_first_row, 5);
        sViewsWithIds.put(R.id.main_battery_container, 6);
        sViewsWithIds.put(R.id.main_battery_info, 7);
        sViewsWithIds.put(R.id.main_battery_text, 8);
        sViewsWithIds.put(R.id.main_battery_img, 9);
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
        sViewsWithIds.put(R.id.main_fouth_row, 28);
        sViewsWithIds.put(R.id.main_disconnect_container, 29);
    }

    public FragmentCeDashboardBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 30, sIncludes, sViewsWithIds));
    }
    private FragmentCeDashboardBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast picks the slot whose id belongs to the field at that position. For example,
        // mainAlarmContainer is the second parameter and reads slot 24, and mainFouthRow reads
        // slot 28. The root LinearLayout comes first, from slot 0.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.RelativeLayout) bindings[24]
            , (android.widget.ImageView) bindings[26]
            , (android.widget.ImageView) bindings[25]
            , (android.widget.TextView) bindings[27]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ProgressBar) bindings[10]
            , (android.widget.ProgressBar) bindings[12]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[8]
            , (android.widget.ProgressBar) bindings[2]
            , (android.widget.RelativeLayout) bindings[29]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[28]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[4]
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
            );
        // The root already has the field linearLayout2, so its tag is cleared through that field
        // and no separate root field is kept.
        this.linearLayout2.setTag(null);
        setRootTag(root);
        // Replaces the all-ones starting value of mDirtyFlags with 1 and schedules the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // One bit covers the whole binding, because no variable has a bit of its own.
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
        // A pass only resets the flag to 0 and leaves all thirty views untouched.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
