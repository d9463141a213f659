/*
 * Lets the user tune a tramline overlay (unit system, tramline width, handlebar width, centre
 * offset, height and a text toggle), storing every change at once through
 * OverlaySharedPrefUtility. On startup each control is filled from the stored values. Spinner and
 * checkbox listeners write straight back to the preferences. All three seek bars share one
 * listener, which converts the integer progress into a value in the current unit. Changing the
 * unit system resets the three seek-bar values to unit defaults, redraws the seek bars and swaps
 * the width spinner's labels.
 */
package com.callelia.cycliqplus2.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.adapters.SpinnerAdapter;
import com.callelia.cycliqplus2.bases.BaseActivity;
import com.callelia.cycliqplus2.preferences.OverlaySharedPrefUtility;
import com.callelia.cycliqplus2.utils.StringUtils;
import com.callelia.cycliqplus2.utils.Utility;

public class SettingTramlineActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
    private final String TAG = SettingTramlineActivity.class.getSimpleName();

    private Spinner mMeasureSpinner;
    private Spinner mWidthSpinner;

    private CheckBox mTextCheckBox;

    private SeekBar mHandlerSeekbar;
    private SeekBar mCenterSeekbar;
    private SeekBar mHeightSeekbar;

    private TextView mHandlerTextView;
    private TextView mCenterTextView;
    private TextView mHeightTextView;

    /**
     * Single source of truth for every setting on this screen; each init and update method
     * re-reads the measurement type from it rather than caching it in a field.
     */
    private OverlaySharedPrefUtility sharedPrefUtility;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_tramline);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Created before initialize(), since every step of initialize() reads or writes
        // preferences through it.
        sharedPrefUtility = new OverlaySharedPrefUtility(this);

        initialize();
    }

    private void initialize() {
        initToolbar(false, getString(R.string.settings_tramline), R.drawable.ico_back);

        mMeasureSpinner = findViewById(R.id.spnMeasure);
        mWidthSpinner = findViewById(R.id.spnWidth);

        mTextCheckBox = findViewById(R.id.chkText);

        mHandlerTextView = findViewById(R.id.handlebarWith);
        mCenterTextView = findViewById(R.id.center);
        mHeightTextView = findViewById(R.id.height);

        mHandlerSeekbar = findViewById(R.id.seekBarHandlebarWidth);
        mHandlerSeekbar.setOnSeekBarChangeListener(this);
        mCenterSeekbar = findViewById(R.id.seekBarCenter);
        mCenterSeekbar.setOnSeekBarChangeListener(this);
        mHeightSeekbar = findViewById(R.id.seekBarHeight);
        mHeightSeekbar.setOnSeekBarChangeListener(this);

        mTextCheckBox.setChecked(sharedPrefUtility.getTramlineAddText());
        mTextCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            sharedPrefUtility.setTramlineAddText(isChecked);
            updateAddText(isChecked);
        });
        updateAddText(sharedPrefUtility.getTramlineAddText());

        initializeSpinners();
        initializeSeekbars();
    }

    private void initializeSpinners() {
//      measurement type
        final String[] measurements = getResources().getStringArray(R.array.measurement_type);
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(this, measurements);
        mMeasureSpinner.setAdapter(spinnerAdapter);
        mMeasureSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Comparing the stored unit before and after the write means resetMeasureValue()
                // runs only on a real unit change, not when the spinner reports the restored
                // selection again.
                String beforeMeasure = sharedPrefUtility.getTramlineMeasurement();
                if (position == 0) sharedPrefUtility.setTramlineMeasurement("metric");
                else if (position == 1) sharedPrefUtility.setTramlineMeasurement("imperial");
                String afterMeasure = sharedPrefUtility.getTramlineMeasurement();
                if (!StringUtils.isSame(beforeMeasure, afterMeasure)) {
                    resetMeasureValue();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // A stored unit other than "metric" or "imperial" leaves the spinner's selection
        // untouched.
        String savedMeasure = sharedPrefUtility.getTramlineMeasurement();
        if (StringUtils.isSame(savedMeasure, "metric")) mMeasureSpinner.setSelection(0);
        else if (StringUtils.isSame(savedMeasure, "imperial")) mMeasureSpinner.setSelection(1);

//        override tramline width measurement
        String[] widths = getResources().getStringArray(R.array.tramline_width_metres);
        if (StringUtils.isSame(savedMeasure, "metric")) {
            widths = getResources().getStringArray(R.array.tramline_width_metres);
        } else if (StringUtils.isSame(savedMeasure, "imperial")) {
           widths = getResources().getStringArray(R.array.tramline_width_feet);
        }
        spinnerAdapter = new SpinnerAdapter(this,widths);
        mWidthSpinner.setAdapter(spinnerAdapter);
        mWidthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions map to fixed widths: imperial 0→3.0, 1→4.0, 2→5.0 feet; metric 0→1.0,
                // 1→1.5 metres. Any other position stores 0.
                String saveMeasure = sharedPrefUtility.getTramlineMeasurement();
                float value = 0;
                if (StringUtils.isSame(saveMeasure, "imperial")) {
                    if (position == 0) {
                        value = 3.0f;
                    } else if (position == 1) {
                        value = 4.0f;
                    } else if (position == 2) {
                        value = 5.0f;
                    }
                    Log.d(TAG, "feet: " + value);
                    sharedPrefUtility.setTramlineWidthImperial(value);
                } else {
                    if (position == 0) {
                        value = 1.0f;
                    } else if (position == 1) {
                        value = 1.5f;
                    }
                    Log.d(TAG, "metric: " + value);
                    sharedPrefUtility.setTramlineWidthMetricValue(value);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Reverse of the listener's mapping, done by exact float comparison against the same
        // literals the listener writes, so a stored 4.0 ft selects index 1. An unmatched value
        // falls back to index 0.
        int selected = 0;
        if (StringUtils.isSame(savedMeasure, "metric")) {
            float value = sharedPrefUtility.getTramlineWidthMetricValue();
            if (1.0f == value) {
                selected = 0;
            } else if (1.5f == value) {
                selected = 1;
            }
        } else if (StringUtils.isSame(savedMeasure, "imperial")) {
            float value = sharedPrefUtility.getTramlineWidthImperial();
            if (3.0f == value) {
                selected = 0;
            } else if (4.0f == value) {
                selected = 1;
            } else if (5.0f == value) {
                selected = 2;
            }
        }
        mWidthSpinner.setSelection(selected);
    }

    private void initializeSeekbars() {
        initHandlebarWidthView();
        initCenterView();
        initHeightView();
    }

    /**
     * Swaps the checkbox's button image between the radio_on and radio_off drawables rather than
     * relying on its default check mark.
     */
    private void updateAddText(boolean show) {
        if (show) {
            mTextCheckBox.setButtonDrawable(R.drawable.radio_on);
        } else {
            mTextCheckBox.setButtonDrawable(R.drawable.radio_off);
        }
    }

    /**
     * Called only when the unit system actually changes. It overwrites the stored handlebar,
     * centre and height values with defaults for the new unit (metric 40, 0, 100; imperial 1.3,
     * 0.0, 3.3), then redraws the seek bars so their ranges and offsets match that unit.
     */
    private void resetMeasureValue() {
        Log.d(TAG, "resetMeasureValue");
        String[] widths;
//       update tramline measurement value
        if (StringUtils.isSame(sharedPrefUtility.getTramlineMeasurement(), "imperial")) {
            widths = getResources().getStringArray(R.array.tramline_width_feet);
            sharedPrefUtility.setTramlineHandlebarWidthImperialValue(1.3f);
            sharedPrefUtility.setTramlineCenterImperialValue(0.0f);
            sharedPrefUtility.setTramlineHeightImperialValue(3.3f);
            initHandlebarWidthView();
            initCenterView();
            initHeightView();
        } else {
            widths = getResources().getStringArray(R.array.tramline_width_metres);
            sharedPrefUtility.setTramlineHandlebarWidthMetricValue(40);
            sharedPrefUtility.setTramlineCenterMetricValue(0);
            sharedPrefUtility.setTramlineHeightMetricValue(100);
            initHandlebarWidthView();
            initCenterView();
            initHeightView();
        }
        // A fresh adapter is needed because the width labels come from a different string array
        // for each unit.
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(this,widths);
        mWidthSpinner.setAdapter(spinnerAdapter);
    }

    /**
     * Metric progress equals centimetres directly, giving 0–80 cm. Imperial progress is the value
     * in tenths, giving 0.0–2.6; for example, the default 1.3 becomes progress 13.
     */
    private void initHandlebarWidthView() {
        Log.d(TAG, "initHandlebarWithView");
        String savedMeasure = sharedPrefUtility.getTramlineMeasurement();
        if (StringUtils.isSame(savedMeasure, "metric")) {
            int value = sharedPrefUtility.getTramlineHandlebarWidthMetricValue();
            // The max is set before the progress so the new progress is clamped against this
            // unit's range, not the other unit's.
            mHandlerSeekbar.setMax(80);
            Log.d(TAG, "initHandlebarWithView metric : " + value);
            mHandlerSeekbar.setProgress(value);
            mHandlerTextView.setText(getResources().getString(R.string.cm, value));
        } else {
            float value = sharedPrefUtility.getTramlineHandlebarWidthImperialValue();
            mHandlerSeekbar.setMax(26);
            Log.d(TAG, "initHandlebarWithView feet : "  + value);
            mHandlerSeekbar.setProgress(Math.round(value * 10));
            mHandlerTextView.setText(Utility.imperialDisplay(value, true));
        }
    }

    /**
     * The bar holds only non-negative progress, so the offset is shifted. Metric uses progress =
     * value + 20 over 0–40, giving -20..20 cm, so 0 cm sits at 20. Imperial uses progress = (value
     * + 0.7) × 10 over 0–14, giving -0.7..0.7, so 0.0 sits at 7.
     */
    private void initCenterView() {
        if (StringUtils.isSame(sharedPrefUtility.getTramlineMeasurement(), "metric")) {
            int value = sharedPrefUtility.getTramlineCenterMetricValue();
            mCenterSeekbar.setMax(40);
            Log.d(TAG, "initCenterView metric : "  + value);
            mCenterSeekbar.setProgress(value + 20);
            mCenterTextView.setText(getResources().getString(R.string.cm, value));
        } else {
            float value = sharedPrefUtility.getTramlineCenterImperialValue();
            mCenterSeekbar.setMax(14);
            Log.d(TAG, "initCenterView imperial : "  + value);
            mCenterSeekbar.setProgress((int) Math.round((value + 0.7) * 10));
            mCenterTextView.setText(Utility.imperialDisplay(value, true));
        }
    }

    /**
     * Metric uses progress = value − 30 over 0–180, giving 30–210 cm; the default 100 becomes 70.
     * Imperial uses progress = (value − 1) × 10 over 0–59, giving 1.0–6.9; the default 3.3 becomes
     * 23.
     */
    private void initHeightView() {
        String savedMeasure = sharedPrefUtility.getTramlineMeasurement();
        if (StringUtils.isSame(savedMeasure, "metric")) {
            int value = sharedPrefUtility.getTramlineHeightMetricValue();
            mHeightSeekbar.setMax(180);
            Log.d(TAG, "initHeightView metric : "  + value);
            mHeightSeekbar.setProgress(value - 30);
            mHeightTextView.setText(getResources().getString(R.string.cm, value));
        } else {
            float value = sharedPrefUtility.getTramlineHeightImperialValue();
            mHeightSeekbar.setMax(59);
            Log.d(TAG, "initCenterView imperial : "  + value);
            mHeightSeekbar.setProgress(Math.round((value - 1) * 10));
            mHeightTextView.setText(Utility.imperialDisplay(value, true));
        }
    }

    /**
     * Inverse of initHandlebarWidthView(): progress 13 in imperial becomes 1.3, which is both
     * displayed and stored.
     */
    private void updateHandlebarWidth(int progress) {
        Log.d(TAG, "updateHandlebarWidth: " + progress);
        String value = "";
        if (StringUtils.isSame(sharedPrefUtility.getTramlineMeasurement(), "metric")) {
            Log.d(TAG, "metric progress: " + progress);
            value = getResources().getString(R.string.cm, progress);
            sharedPrefUtility.setTramlineHandlebarWidthMetricValue(progress);
        } else {
            Log.d(TAG, "feet progress: " + progress);
            float calValue = (float) (progress) / 10;
            value = Utility.imperialDisplay(calValue, true);
            sharedPrefUtility.setTramlineHandlebarWidthImperialValue(calValue);
        }
        mHandlerTextView.setText(value);
    }

    private void updateCenter(int progress) {
        String value = "";
        Log.d(TAG, "updateCenter: " + progress);
        if (StringUtils.isSame(sharedPrefUtility.getTramlineMeasurement(), "metric")) {
            Log.d(TAG, "metric progress: " + progress);
            // Undoes the +20 shift, so progress 25 stores and shows 5 cm.
            value = getResources().getString(R.string.cm, progress -20);
            sharedPrefUtility.setTramlineCenterMetricValue(progress - 20);
        } else {
            Log.d(TAG, "feet progress: " + progress);
            // Undoes the imperial shift, so progress 10 gives 1.0 − 0.7 = 0.3. Float arithmetic
            // may leave a small rounding error in the stored value.
            float calValue = (float) progress / 10f - 0.7f;
            value = Utility.imperialDisplay(calValue, true);
            sharedPrefUtility.setTramlineCenterImperialValue(calValue);
        }
        mCenterTextView.setText(value);
    }

    private void updateHeight(int progress) {
        Log.d(TAG, "updateHeight: " + progress);
        String value = "";
        if (StringUtils.isSame(sharedPrefUtility.getTramlineMeasurement(), "metric")) {
            Log.d(TAG, "metric progress: " + progress);
            // Adds back the 30 cm floor, so progress 70 stores 100 cm.
            value = getResources().getString(R.string.cm, progress + 30);
            sharedPrefUtility.setTramlineHeightMetricValue(progress + 30);
        } else {
            Log.d(TAG, "feet progress: " + progress);
            // Adds back the 1.0 floor, so progress 23 gives 3.3.
            float calValue = (float) progress / 10f + 1;
            value = Utility.imperialDisplay(calValue, true);
            sharedPrefUtility.setTramlineHeightImperialValue(calValue);
        }
        mHeightTextView.setText(value);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Log.d(TAG, "onProgressChange: " + progress + " fromUser: " + fromUser);

        // The setProgress calls in the init methods also trigger this callback, with fromUser
        // false. Returning here stops those programmatic moves from recomputing and overwriting
        // the stored values.
        if (!fromUser) return;

        // The activity listens to all three seek bars, so the view id decides which conversion
        // applies; any other id is ignored.
        switch (seekBar.getId()) {
            case R.id.seekBarCenter:
                Log.d(TAG, "onProgressChange center: " + progress);
                updateCenter(progress);
                break;
            case R.id.seekBarHandlebarWidth:
                Log.d(TAG, "onProgressChange handlebar: " + progress);
                updateHandlebarWidth(progress);
                break;
            case R.id.seekBarHeight:
                Log.d(TAG, "onProgressChange height: " + progress);
                updateHeight(progress);
                break;
        }
    }

    /**
     * Tracking start and stop need no action, because each progress step is already saved in
     * onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
