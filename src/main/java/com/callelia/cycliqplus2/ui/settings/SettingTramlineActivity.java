/*
 * Android settings screen for the tramline overlay, where the user picks a measurement unit, a
 * tramline width, whether text is added, and three slider values: handlebar width, centre offset
 * and height. Every user change is written straight into OverlaySharedPrefUtility, and the views
 * are set up by reading those same preferences back. The init*View methods turn a stored value
 * into slider progress, and the update* methods turn progress back into a stored value, each with
 * its own scale and offset per unit. Changing the unit writes that unit's slider defaults and
 * swaps the width list.
 */
package com.callelia.cycliqplus2.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.SeekBar;

import androidx.databinding.DataBindingUtil;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.preferences.OverlaySharedPrefUtility;
import com.callelia.cycliqplus2.databinding.ActivitySettingTramlineBinding;
import com.callelia.cycliqplus2.ui.adapters.SpinnerAdapter;
import com.callelia.cycliqplus2.ui.bases.BaseActivity;
import com.callelia.cycliqplus2.utils.StringUtils;
import com.callelia.cycliqplus2.utils.Utility;

import timber.log.Timber;

/**
 * Acts as the SeekBar listener for all three sliders, so a single onProgressChanged serves them
 * and tells them apart by view id.
 */
public class SettingTramlineActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Set in onCreate, and every view in the layout is reached through it.
     */
    private ActivitySettingTramlineBinding mBinding;
    private OverlaySharedPrefUtility sharedPrefUtility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_setting_tramline);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Must exist before initialize(), because every setup step reads its state from these
        // preferences.
        sharedPrefUtility = new OverlaySharedPrefUtility(this);

        initialize();
    }

    private void initialize() {
        initToolbar(false, getString(R.string.settings_tramline), R.drawable.ico_back);

        // Seekbar
        mBinding.seekBarHandlebarWidth.setOnSeekBarChangeListener(this);
        // Listeners are attached before initializeSeekbars sets the progress, but those
        // programmatic calls arrive with fromUser false and are ignored in onProgressChanged.
        mBinding.seekBarCenter.setOnSeekBarChangeListener(this);
        mBinding.seekBarHeight.setOnSeekBarChangeListener(this);

        // Check box
        mBinding.chkText.setChecked(sharedPrefUtility.getTramlineAddText());
        // The listener is attached after setChecked, so the initial state does not fire it and
        // does not rewrite the preference.
        mBinding.chkText.setOnCheckedChangeListener((compoundButton, checked) -> {
            sharedPrefUtility.setTramlineAddText(checked);
            updateAddText(checked);
        });
        // Needed once by hand, because the listener above did not run for the initial checked
        // state.
        updateAddText(sharedPrefUtility.getTramlineAddText());

        initializeSpinners();
        initializeSeekbars();
    }

    private void initializeSpinners() {
        // Positions follow the array order: 0 is metric and 1 is imperial.
        String[] arrValue = getResources().getStringArray(R.array.measurement_type);

        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(this, arrValue);
        mBinding.spnMeasure.setAdapter(spinnerAdapter);

        mBinding.spnMeasure.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Reads the old unit before writing the new one, so a change can be detected. Any
                // position other than 0 or 1 leaves the preference untouched.
                String value = sharedPrefUtility.getTramlineMeasurement();
                if (position == 0) { // Metric
                    sharedPrefUtility.setTramlineMeasurement("metric");
                }
                else if (position == 1) { // Imperial
                    sharedPrefUtility.setTramlineMeasurement("imperial");
                }

                // Example: stored "metric" and the user picks position 1, so the preference
                // becomes "imperial", the strings differ, and the imperial defaults are written.
                // Reselecting the stored unit resets nothing.
                if (!StringUtils.isSame(value, sharedPrefUtility.getTramlineMeasurement())) {
                    resetMeasureValue();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // If the stored unit is neither string, no selection is set here.
        String value = sharedPrefUtility.getTramlineMeasurement();
        if (StringUtils.isSame(value, "metric")) {
            mBinding.spnMeasure.setSelection(0);
        }
        else if (StringUtils.isSame(value, "imperial")) {
            mBinding.spnMeasure.setSelection(1);
        }

        // Falls back to the metres list, so an unrecognised unit also gets metric widths.
        arrValue = getResources().getStringArray(R.array.tramline_width_metres);
        if (StringUtils.isSame(value, "metric")) {
            arrValue = getResources().getStringArray(R.array.tramline_width_metres);
        }
        else if (StringUtils.isSame(value, "imperial")) {
            arrValue = getResources().getStringArray(R.array.tramline_width_feet);
        }
        spinnerAdapter = new SpinnerAdapter(this, arrValue);
        mBinding.spnWidth.setAdapter(spinnerAdapter);

        mBinding.spnWidth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Imperial positions 0–2 map to 3, 4 and 5 feet, and metric positions 0–1 map to
                // 1.0 and 1.5 metres. Each unit has its own preference, so switching units keeps
                // the other unit's width.
                float val = 0.0f;
                // Branches on the stored unit, which resetMeasureValue keeps in step with the
                // adapter it installs. Any value other than "imperial" is treated as metric.
                if (StringUtils.isSame(sharedPrefUtility.getTramlineMeasurement(), "imperial")) {    // Imperial [feet]
                    if (position == 0) {        // 3
                        val = 3.0f;
                    }
                    else if (position == 1) {   // 4
                        val = 4.0f;
                    }
                    else if (position == 2) {   // 5
                        val = 5.0f;
                    }
                    Timber.d("feet: %s", val);
                    sharedPrefUtility.setTramlineWidthImperial(val);
                }
                else {  // Metric [metres]
                    if (position == 0) {        // 1.0
                        val = 1.0f;
                    }
                    else if (position == 1) {   // 1.5
                        val = 1.5f;
                    }
                    Timber.d("metric: %s", val);
                    sharedPrefUtility.setTramlineWidthMetricValue(val);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Reverse of the mapping above. Exact float comparison matches because the stored values
        // are the same literals the listener writes. Any unmatched value, or an unrecognised unit,
        // selects index 0.
        int i = 0;
        if (StringUtils.isSame(value, "metric")) {
            float metricValue = sharedPrefUtility.getTramlineWidthMetricValue();
            if (metricValue == 1.0f) {
                i = 0;
            }
            else if (metricValue == 1.5f) {
                i = 1;
            }
        }
        else if (StringUtils.isSame(value, "imperial")) {
            float feet = sharedPrefUtility.getTramlineWidthImperial();
            if (feet == 3.0f) {
                i = 0;
            }
            else if (feet == 4.0f) {
                i = 1;
            }
            else if (feet == 5.0f) {
                i = 2;
            }
        }
        mBinding.spnWidth.setSelection(i);
    }

    private void initializeSeekbars() {
        initHandlebarWidthView();
        initCenterView();
        initHeightView();
    }

    /**
     * Swaps the checkbox's button drawable so it looks like a radio button in the matching state.
     */
    private void updateAddText(boolean checked) {
        if (checked) {
            mBinding.chkText.setButtonDrawable(R.drawable.radio_on);
        }
        else {
            mBinding.chkText.setButtonDrawable(R.drawable.radio_off);
        }
    }

    /**
     * Called only when the unit changed. Only the new unit's three slider values are overwritten,
     * and the width preferences are left as they are.
     */
    private void resetMeasureValue() {
        Timber.d("resetMeasureValue");
        String[] arrValue;
        if (StringUtils.isSame(sharedPrefUtility.getTramlineMeasurement(), "imperial")) {
            arrValue = getResources().getStringArray(R.array.tramline_width_feet);
            // Imperial defaults of 1.3, 0.0 and 3.3 feet show as slider progress 13, 7 and 23.
            sharedPrefUtility.setTramlineHandlebarWidthImperialValue(1.3f);
            sharedPrefUtility.setTramlineCenterImperialValue(0.0f);
            sharedPrefUtility.setTramlineHeightImperialValue(3.3f);
            initHandlebarWidthView();
            initCenterView();
            initHeightView();
        }
        else {
            arrValue = getResources().getStringArray(R.array.tramline_width_metres);
            // Metric defaults of 40, 0 and 100 cm show as slider progress 40, 20 and 70.
            sharedPrefUtility.setTramlineHandlebarWidthMetricValue(40);
            sharedPrefUtility.setTramlineCenterMetricValue(0);
            sharedPrefUtility.setTramlineHeightMetricValue(100);
            initHandlebarWidthView();
            initCenterView();
            initHeightView();
        }
        // The new adapter makes the width list match the unit, but no width selection is restored
        // here.
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(this, arrValue);
        mBinding.spnWidth.setAdapter(spinnerAdapter);
    }

    /**
     * Any unit other than "metric" takes the imperial branch. In metric, progress equals
     * centimetres from 0 to 80. In imperial, progress counts tenths of a foot from 0 to 26, that
     * is 0.0 to 2.6 ft.
     */
    private void initHandlebarWidthView() {
        Timber.d("initHandlebarWithView");
        if (StringUtils.isSame(sharedPrefUtility.getTramlineMeasurement(), "metric")) {
            int value = sharedPrefUtility.getTramlineHandlebarWidthMetricValue();
            mBinding.seekBarHandlebarWidth.setMax(80);
            Timber.d("initHandlebarWithView metric : %s", value);
            mBinding.seekBarHandlebarWidth.setProgress(value);

            String text = getResources().getString(R.string.cm, value);
            mBinding.handlebarWith.setText(text);
        }
        else {
            float fVal = sharedPrefUtility.getTramlineHandlebarWidthImperialValue();
            mBinding.seekBarHandlebarWidth.setMax(26);
            Timber.d("initHandlebarWithView feet : %s", fVal);
            // Example: 1.3 ft becomes Math.round(13.0), giving progress 13.
            mBinding.seekBarHandlebarWidth.setProgress(Math.round(fVal * 10));

            String feetDisplay = Utility.imperialDisplay(fVal, true);
            mBinding.handlebarWith.setText(feetDisplay);
        }
    }

    private void initCenterView() {
        if (StringUtils.isSame(sharedPrefUtility.getTramlineMeasurement(), "metric")) {
            int value = sharedPrefUtility.getTramlineCenterMetricValue();
            mBinding.seekBarCenter.setMax(40);
            Timber.d("initCenterView metric : %s", value);
            // Shifted by 20 so a range of −20 to +20 cm fits the slider's 0 to 40. Example: 0 cm
            // gives progress 20.
            mBinding.seekBarCenter.setProgress(value + 20);

            String text = getResources().getString(R.string.cm, value);
            mBinding.center.setText(text);
        }
        else {
            float fVal = sharedPrefUtility.getTramlineCenterImperialValue();
            mBinding.seekBarCenter.setMax(14);
            Timber.d("initCenterView imperial : %s", fVal);
            // −0.7 to +0.7 ft in tenths maps to 0 to 14. Example: −0.3 gives round(4.0), which is
            // 4.
            mBinding.seekBarCenter.setProgress((int) Math.round((fVal + 0.7) * 10));

            String feetDisplay = Utility.imperialDisplay(fVal, true);
            mBinding.center.setText(feetDisplay);
        }
    }

    private void initHeightView() {
        if (StringUtils.isSame(sharedPrefUtility.getTramlineMeasurement(), "metric")) {
            int value = sharedPrefUtility.getTramlineHeightMetricValue();
            mBinding.seekBarHeight.setMax(180);
            Timber.d("initHeightView metric : %s", value);
            // Shifted by 30 so a range of 30 to 210 cm fits 0 to 180. Example: 100 cm gives
            // progress 70.
            mBinding.seekBarHeight.setProgress(value - 30);

            String text = getResources().getString(R.string.cm, value);
            mBinding.height.setText(text);
        }
        else {
            float fVal = sharedPrefUtility.getTramlineHeightImperialValue();
            mBinding.seekBarHeight.setMax(59);
            Timber.d("initCenterView imperial : %s", fVal);
            // 1.0 to 6.9 ft in tenths maps to 0 to 59. Example: 3.3 gives round(23.0), which is
            // 23.
            mBinding.seekBarHeight.setProgress(Math.round((fVal - 1) * 10));

            String feetDisplay = Utility.imperialDisplay(fVal, true);
            mBinding.height.setText(feetDisplay);
        }
    }

    /**
     * Inverse of initHandlebarWidthView. It stores the value and refreshes the label, and the unit
     * check again sends anything other than "metric" to imperial.
     */
    private void updateHandlebarWidth(int progress) {

        Timber.d("updateHandlebarWidth: %s", progress);

        String display;
        if (StringUtils.isSame(sharedPrefUtility.getTramlineMeasurement(), "metric")) {
            Timber.d("metric progress: %s", progress);
            display = getResources().getString(R.string.cm, progress);
            sharedPrefUtility.setTramlineHandlebarWidthMetricValue(progress);
        }
        else {
            Timber.d("feet progress: %s", progress);
            // The float cast keeps the tenths. Progress 13 becomes 1.3f, where integer division
            // would give 1.
            float value = (float) progress / 10;
            display = Utility.imperialDisplay(value, true);
            sharedPrefUtility.setTramlineHandlebarWidthImperialValue(value);
        }
        mBinding.handlebarWith.setText(display);
    }

    private void updateCenter(int progress) {

        Timber.d("updateCenter: %s", progress);

        String display;
        if (StringUtils.isSame(sharedPrefUtility.getTramlineMeasurement(), "metric")) {
            Timber.d("metric progress: %s", progress);
            // Undoes the +20 shift. Example: progress 25 gives 5 cm and progress 0 gives −20 cm.
            display = getResources().getString(R.string.cm, progress - 20);
            sharedPrefUtility.setTramlineCenterMetricValue(progress - 20);
        }
        else {
            Timber.d("feet progress: %s", progress);
            // Undoes the +0.7 ft shift. Example: progress 4 gives 0.4 − 0.7, about −0.3 ft.
            float value = ((float) progress / 10) - 0.7f;
            display = Utility.imperialDisplay(value, true);
            sharedPrefUtility.setTramlineCenterImperialValue(value);
        }
        mBinding.center.setText(display);
    }

    private void updateHeight(int progress) {

        Timber.d("updateHeight: %s", progress);

        String display;
        if (StringUtils.isSame(sharedPrefUtility.getTramlineMeasurement(), "metric")) {
            Timber.d("metric progress: %s", progress);
            // Undoes the −30 shift. Example: progress 70 gives 100 cm.
            display = getResources().getString(R.string.cm, progress + 30);
            sharedPrefUtility.setTramlineHeightMetricValue(progress + 30);
        }
        else {
            Timber.d("feet progress: %s", progress);
            // Undoes the −1 ft shift. Example: progress 23 gives 2.3 + 1.0, which is 3.3 ft.
            float value = ((float) progress / 10) + 1.0f;
            display = Utility.imperialDisplay(value, true);
            sharedPrefUtility.setTramlineHeightImperialValue(value);
        }
        mBinding.height.setText(display);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Timber.d("onProgressChange: " + progress + " fromUser: " + fromUser);

        // Progress set from code by the init methods arrives with fromUser false. Returning here
        // stops it from writing the already-stored value back through the float round trip.
        if (!fromUser) return;

        // Dispatches by view id, and progress changes from any other SeekBar are ignored.
        switch (seekBar.getId()) {
            case R.id.seekBarHandlebarWidth: {
                Timber.d("onProgressChange handlebar: %s", progress);
                updateHandlebarWidth(progress);
                break;
            }
            case R.id.seekBarCenter: {
                Timber.d("onProgressChange center: %s", progress);
                updateCenter(progress);
                break;
            }
            case R.id.seekBarHeight: {
                Timber.d("onProgressChange height: %s", progress);
                updateHeight(progress);
                break;
            }
        }
    }

    /**
     * Left empty because each value is saved on every progress change, not when tracking ends.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
