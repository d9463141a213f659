/*
 * Settings screen for the Strava link: connecting or disconnecting an account, choosing up to
 * three metrics, the measurement unit, map downloads and notifications, and clearing downloaded
 * Strava data. Most settings are written to OverlaySharedPrefUtility or SharedPrefUtility as soon
 * as a control changes, and mMetricsCheckedMap mirrors the stored metric choices for the selection
 * limit. Connecting starts StravaOauthActivity for a result; onActivityResult stores the returned
 * token, and updateViews redraws the account area, fetching athlete details when no username is
 * stored and internet is available. onResume recomputes which sections show for the connected
 * Bluetooth device.
 */
package com.callelia.cycliqplus2.ui.strava;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.local.DataHelper;
import com.callelia.cycliqplus2.data.model.AthleteModel;
import com.callelia.cycliqplus2.data.model.TokenModel;
import com.callelia.cycliqplus2.data.preferences.OverlaySharedPrefUtility;
import com.callelia.cycliqplus2.data.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.firebase.FirebaseUtility;
import com.callelia.cycliqplus2.ui.adapters.SpinnerAdapter;
import com.callelia.cycliqplus2.ui.application.MainApplication;
import com.callelia.cycliqplus2.ui.bases.BaseActivity;
import com.callelia.cycliqplus2.ui.listeners.DialogListener;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.callelia.cycliqplus2.utils.MapUtils;
import com.callelia.cycliqplus2.utils.StravaAPIUtils;
import com.callelia.cycliqplus2.utils.StringUtils;
import com.callelia.cycliqplus2.utils.Utility;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;
import com.zenlavik.util.WifiUtil;

import java.util.HashMap;
import java.util.Map;

public class StravaSettingsActivity extends BaseActivity {

    private TextView mStravaLabel;
    private LinearLayout mStravaUserNameLayout;
    private LinearLayout mStravaNameLayout;
    private LinearLayout notificationLayout;
    private LinearLayout mDownloadMapsLayout;
    private LinearLayout mClearLayout;
    private LinearLayout mAthleteDetailsLayout;
    private TextView mAthleteUsernameTv;
    private TextView mAthleteNameTv;
    private TextView mTxtConnect;
    /**
     * Keys used for storage and for the Speed rule; mMetricsArrayValue holds the shown labels,
     * matched by index.
     */
    private String[] mMetricsArray;
    private String[] mMetricsArrayValue;
    /**
     * Selected metrics keyed by their list position. Its size is what the three-metric limit
     * counts.
     */
    private Map<Integer, String> mMetricsCheckedMap;
    private OverlaySharedPrefUtility overlaySharedPrefUtility;
    /**
     * Set true in onCreate and cleared on the first window focus gain.
     */
    private boolean onEnterActivity = false;

    /**
     * Request code for StravaOauthActivity, checked in onActivityResult.
     */
    private final int REQUEST_GET_TOKEN = 0;
    private SharedPrefUtility sharedPrefUtility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strava_settings);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        sharedPrefUtility = new SharedPrefUtility(this);
        overlaySharedPrefUtility = new OverlaySharedPrefUtility(this);
        onEnterActivity = true;
        mMetricsArrayValue = getResources().getStringArray(R.array.strava_metrics_value);
        mMetricsArray = getResources().getStringArray(R.array.strava_metrics_key);
        initialize();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setting_save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.setting_save) {
            // Save finishes the screen through finishActivity, which passes the stored token back
            // when one exists.
            finishActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the device-dependent rows reflect the device connected at that
        // moment.
        setLayoutItemsVisibility();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && onEnterActivity) {
            onEnterActivity = false;
        }
    }

    private void initialize() {
        initToolbar(false, getString(R.string.strava_settings), R.drawable.ico_back);

        WifiUtil wifiUtil = WifiUtil.getInstance(this);
        // Wi-Fi counts as connected only when it is up and its gateway equals one fixed address.
        // The connect_view hint is shown in every other case.
        final boolean isConnected = wifiUtil.isConnected() && wifiUtil.getGatewayIP().equals("192.168.42.1");

        if (isConnected) {
            findViewById(R.id.connect_view).setVisibility(View.GONE);
        } else {
            findViewById(R.id.connect_view).setVisibility(View.VISIBLE);
        }

        mAthleteDetailsLayout = findViewById(R.id.strava_athlete_details);
        notificationLayout = findViewById(R.id.strava_show_notif_layout);
        mStravaUserNameLayout = findViewById(R.id.strava_athlete_details_username_container);
        mStravaNameLayout = findViewById(R.id.strava_athlete_details_name_container);
        mAthleteNameTv = findViewById(R.id.strava_athlete_details_name);
        mAthleteUsernameTv = findViewById(R.id.strava_athlete_details_username);
        mClearLayout = findViewById(R.id.strava_clear_layout);
        mTxtConnect = findViewById(R.id.txtConnect);
        mStravaLabel = findViewById(R.id.strava_label);

        mDownloadMapsLayout = findViewById(R.id.strava_download_maps_layout);
        CheckBox checkBox = findViewById(R.id.stravaDownloadCheckbox);
        // Both checkboxes share checkedChangeListener, which tells them apart by view id.
        checkBox.setChecked(sharedPrefUtility.getBooleanValue(SharedPrefUtility.DOWNLOAD_MAPS));
        checkBox.setOnCheckedChangeListener(checkedChangeListener);

        CheckBox showNotificationCheckBox = findViewById(R.id.stravaShowCheckbox);
        showNotificationCheckBox.setChecked(sharedPrefUtility.getBooleanValue(SharedPrefUtility.SHOW_NOTIFICATION));
        showNotificationCheckBox.setOnCheckedChangeListener(checkedChangeListener);

        // This must run after the layouts above are looked up, since it changes their visibility.
        isDeveloperModeOn();

        final Spinner measureSpn = findViewById(R.id.spnMeasure);
        String[] measurements = getResources().getStringArray(R.array.measurement_type);
        measureSpn.setAdapter(new SpinnerAdapter(this, measurements));
        measureSpn.setOnItemSelectedListener(itemSelectedListener);

        ListView metricsList = findViewById(R.id.listMetrics);

        // Runs before the metrics map is filled; it reads only the token and the stored athlete
        // names.
        updateViews(overlaySharedPrefUtility.getStravaToken());

        mMetricsCheckedMap = new HashMap<Integer, String>();
        // Rebuilds the selection map from the stored flags, so the adapter and the limit check
        // start from persisted state. Example: with keys [Speed, Power, Cadence] and only Speed
        // and Cadence stored as on, the map is {0: Speed, 2: Cadence}.
        for (int i = 0; i < mMetricsArray.length; i++) {
            if (overlaySharedPrefUtility.getStravaMetric(mMetricsArray[i])) {
                mMetricsCheckedMap.put(i, mMetricsArray[i]);
            }
        }

        StravaMetricsAdapter stravaMetricsAdapter = new StravaMetricsAdapter(this);
        metricsList.setAdapter(stravaMetricsAdapter);

        // A stored value other than "metric" or "imperial" leaves the spinner on its default item.
        String measurement = overlaySharedPrefUtility.getStravaMeasurement();
        if (StringUtils.isSame(measurement, "metric")) {
            measureSpn.setSelection(0);
        }
        else if (StringUtils.isSame(measurement, "imperial")) {
            measureSpn.setSelection(1);
        }
    }

    /**
     * Shows the notification toggle and the athlete username and name rows only in developer mode,
     * and hides them otherwise.
     */
    private void isDeveloperModeOn() {
        if (sharedPrefUtility.isDevelopersModeOn()) {
            notificationLayout.setVisibility(View.VISIBLE);
            mStravaUserNameLayout.setVisibility(View.VISIBLE);
            mStravaNameLayout.setVisibility(View.VISIBLE);
        }
        else {
            notificationLayout.setVisibility(View.GONE);
            mStravaUserNameLayout.setVisibility(View.GONE);
            mStravaNameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Lists every metric with a radio-style check box. It keeps mMetricsCheckedMap and the stored
     * flags in step as the user toggles rows.
     */
    private class StravaMetricsAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;
        /**
         * Upper limit on selected metrics, with Speed counted.
         */
        private final int MAX_METRICS_SELECTED = 3;

        private StravaMetricsAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mMetricsArray.length;
        }

        @Override
        public String getItem(int position) {
            return mMetricsArray[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses the ViewHolder stored in its tag, so its views are not looked
            // up again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.adapter_strava_metric, null);
                holder.textName = convertView.findViewById(R.id.txtName);
                holder.chkSwitch = convertView.findViewById(R.id.chkSwitch);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //handle auto selection of speed
            final String metric = mMetricsArray[position];
            final String metricValue = mMetricsArrayValue[position];
            holder.textName.setText(metricValue);
            // Speed is forced on when its row is drawn. If Speed is not yet in the map, it is
            // stored as selected and added under this position.
            if (metric.equals("Speed") && !mMetricsCheckedMap.containsValue(metric)) {
                overlaySharedPrefUtility.setStravaMetric(metric, true);
                mMetricsCheckedMap.put(position, metric);
                holder.chkSwitch.setButtonDrawable(R.drawable.radio_on);
                holder.chkSwitch.setChecked(true);
            }

            // The stored flag sets the row's final state, so a recycled view never keeps the check
            // of the row it showed before.
            if (overlaySharedPrefUtility.getStravaMetric(mMetricsArray[position])) {
                holder.chkSwitch.setButtonDrawable(R.drawable.radio_on);
                holder.chkSwitch.setChecked(true);
            } else {
                holder.chkSwitch.setButtonDrawable(R.drawable.radio_off);
                holder.chkSwitch.setChecked(false);
            }

            final ViewHolder finalHolder = holder;
            // Position is captured as final, so the listener acts on the metric of the row it was
            // bound for.
            holder.chkSwitch.setOnClickListener(view -> {
                String clickedMetric = mMetricsArray[position];
                // Speed cannot be switched off; the click only shows a toast, and the stored state
                // and the map stay as they are.
                if (clickedMetric.equals("Speed")) {
                    Toast.makeText(StravaSettingsActivity.this, getString(R.string.strava_speed_required), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (((CompoundButton) view).isChecked()) {
                    // Example: with Speed, Power and Cadence selected the size is 3, so checking a
                    // fourth metric shows the limit message and unchecks the box without storing
                    // anything.
                    if (mMetricsCheckedMap.size() >= MAX_METRICS_SELECTED) {
                        Toast.makeText(StravaSettingsActivity.this,
                                getResources().getString(R.string.metrics_max_error), Toast.LENGTH_SHORT).show();
                        finalHolder.chkSwitch.setChecked(false);
                    } else {
                        // The flag is stored, the position recorded and the "on" icon drawn only
                        // for a metric not already in the map.
                        if (!clickedMetric.equals("Speed") && !mMetricsCheckedMap.containsValue(clickedMetric)) {
                            overlaySharedPrefUtility.setStravaMetric(mMetricsArray[position], true);
                            mMetricsCheckedMap.put(position, mMetricsArray[position]);
                            finalHolder.chkSwitch.setButtonDrawable(R.drawable.radio_on);
                            finalHolder.chkSwitch.setChecked(true);
                        }
                    }
                } else {
                    // Removal is by position, the same key the metric was added under in
                    // initialize or on check.
                    if (!clickedMetric.equals("Speed") && mMetricsCheckedMap.containsValue(clickedMetric)) {
                        overlaySharedPrefUtility.setStravaMetric(mMetricsArray[position], false);
                        mMetricsCheckedMap.remove(position);
                        finalHolder.chkSwitch.setButtonDrawable(R.drawable.radio_off);
                        finalHolder.chkSwitch.setChecked(false);
                    }
                }
            });
            return convertView;

        }

        private class ViewHolder {
            TextView textName;
            CheckBox chkSwitch;
        }
    }

    /**
     * Click handler for the clear and connect views, matched by view id.
     */
    public void onStravaSettingsClicked(View view) {
        switch (view.getId()) {
            case R.id.txtClear:
                DialogUtils.showDialog(this,
                        getString(R.string.clear_data),
                        getString(R.string.clear_msg),
                        getString(R.string.ok),
                        getString(R.string.cancel),
                        null,
                        new DialogListener() {
                            @Override
                            public void onPositiveButtonClicked() {

                                // Deletion runs straight away on the UI thread. The progress
                                // dialog then stays for a fixed 3000 ms, after which the clear
                                // row's visibility is recomputed and the dialog closed.
                                DialogUtils.showProgressDialog(StravaSettingsActivity.this, getString(R.string.please_wait), false);
                                deleteStravaItems();
                                new Handler().postDelayed(() -> {
                                    setClearLayoutVisibility();
                                    DialogUtils.dismissProgressDialog();
                                }, 3000);
                            }

                            @Override
                            public void onNegativeButtonClicked() {

                            }
                        });
                break;
            case R.id.txtConnect:
                // With a token stored, this view disconnects: the token and all downloaded Strava
                // items are deleted and the screen is drawn as signed out. Without a token,
                // sign-in starts only if the device has internet; otherwise a no-internet dialog
                // is shown.
                if (StringUtils.isNotBlank(overlaySharedPrefUtility.getStravaToken())) {
                    overlaySharedPrefUtility.deleteStravaToken();
                    deleteStravaItems();
                    updateViews("");
                    mClearLayout.setVisibility(View.GONE);
                } else {
                    if (Utility.isInternetConnected(this)) {
                        Intent intent = new Intent(this, StravaOauthActivity.class);
                        startActivityForResult(intent, REQUEST_GET_TOKEN);
                    } else {
                        DialogUtils.showDialog(StravaSettingsActivity.this,
                                getString(R.string.no_internet_title),
                                getString(R.string.no_internet_msg));
                    }
                }
                break;
        }
    }

    /**
     * The clear row shows only when a token is stored and the local store holds at least one
     * avatar item.
     */
    private void setClearLayoutVisibility() {
        boolean isClearLayoutVisible = StringUtils.isNotBlank(overlaySharedPrefUtility.getStravaToken())
                && DataHelper.getInstance().getAllAvatarItems().size() > 0;
        mClearLayout.setVisibility(isClearLayoutVisible ? View.VISIBLE : View.GONE);
    }

    private void setLayoutItemsVisibility() {
        // The map download and clear rows apply only to a connected Fly12. With no device, or with
        // any other device type, both rows are hidden.
        if (MainApplication.bluetoothDeviceModel == null) {
            mDownloadMapsLayout.setVisibility(View.GONE);
            mClearLayout.setVisibility(View.GONE);
        } else if (MainApplication.bluetoothDeviceModel.getBluetoothDeviceType() == BluetoothDeviceType.Fly12) {
            mDownloadMapsLayout.setVisibility(View.VISIBLE);
            setClearLayoutVisibility();
        } else {
            mDownloadMapsLayout.setVisibility(View.GONE);
            mClearLayout.setVisibility(View.GONE);
        }
    }

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            switch (buttonView.getId()) {
                case R.id.stravaDownloadCheckbox:
                    sharedPrefUtility.setBooleanValue(SharedPrefUtility.DOWNLOAD_MAPS, isChecked);
                    break;
                case R.id.stravaShowCheckbox:
                    // Turning notifications off is also logged as a Firebase settings event before
                    // the preference is saved.
                    if (!isChecked){
                        FirebaseUtility.getInstance(StravaSettingsActivity.this).
                                logAndroidEvent("settings", FirebaseUtility.
                                        SettingsValue.NotificationOFF.name());
                    }
                    sharedPrefUtility.setBooleanValue(SharedPrefUtility.SHOW_NOTIFICATION, isChecked);
                    break;
            }
        }
    };

    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            // Position 0 maps to "metric" and every other position to "imperial", matching the
            // order used when initialize sets the selection.
            overlaySharedPrefUtility.setStravaMeasurement(position == 0 ? "metric" : "imperial");
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private void deleteStravaItems() {
        // Video files, stored Strava data and maps are removed in that order. An exception skips
        // the remaining steps and is only printed, so the user is not told of a failure.
        try {
            FileUtils.deleteStravaVideoFiles();
            DataHelper.getInstance().deleteDataFromStrava();
            new MapUtils(this).deleteAllMaps();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a RESULT_OK from StravaOauthActivity with a non-blank token is stored; a cancelled
        // sign-in leaves the current state unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_GET_TOKEN) {

                TokenModel tokenModel = (TokenModel) data.getSerializableExtra("token");
                if (StringUtils.isNotBlank(tokenModel.getToken())) {
                    overlaySharedPrefUtility.setStravaToken(tokenModel);
                    updateViews(tokenModel.getToken());
                }
            }
        }
    }

    /**
     * Receives the athlete details requested by updateViews and closes the progress dialog shown
     * there. The username is stored and shown only when it is non-empty; otherwise its row is
     * hidden.
     */
    private StravaAPIUtils.GetAthleteDetailsComplete detailsListener = new StravaAPIUtils.GetAthleteDetailsComplete() {
        @Override
        public void onComplete(AthleteModel athleteModel) {
            DialogUtils.dismissProgressDialog();

            if (athleteModel != null) {
                String username = athleteModel.getUsername();

                if (username != null && username.length() > 0) {
                    mAthleteDetailsLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.strava_athlete_details_username_container).setVisibility(View.VISIBLE);
                    overlaySharedPrefUtility.setStravaAthleteUsername(username);
                    mAthleteUsernameTv.setText(username);
                } else {
                    findViewById(R.id.strava_athlete_details_username_container).setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Draws the account area for the given token. A blank token shows the orange connect button
     * and hides athlete details; otherwise it shows the connected button and the stored names.
     * When no username is stored and internet is available, it shows a progress dialog and
     * requests athlete details, which detailsListener handles.
     */
    private void updateViews(String token) {
        if (StringUtils.isBlank(token)) {
            mStravaLabel.setVisibility(View.GONE);
            mTxtConnect.setText("");
            mTxtConnect.setBackground(getDrawable(R.drawable.btn_strava_connectwith_orange));
            mAthleteDetailsLayout.setVisibility(View.GONE);
        } else {
            mStravaLabel.setVisibility(View.VISIBLE);
            mTxtConnect.setText(getString(R.string.connected));
            mTxtConnect.setTextColor(Color.WHITE);
            mTxtConnect.setBackground(getDrawable(R.drawable.common_button_selector));
            mTxtConnect.setPadding(20, 18, 20, 18);
            mTxtConnect.setAllCaps(true);

            String username = overlaySharedPrefUtility.getStravaAthleteUsername();
            String name = overlaySharedPrefUtility.getStravaAthleteName();
            mAthleteUsernameTv.setText(username);
            mAthleteNameTv.setText(name);

            // The details block shows if either stored field has text. The username row is hidden
            // separately below, so a stored name alone still shows.
            if (StringUtils.isNotBlank(username) || StringUtils.isNotBlank(name)) {
                mAthleteDetailsLayout.setVisibility(View.VISIBLE);
            } else {
                mAthleteDetailsLayout.setVisibility(View.GONE);
            }

            if (StringUtils.isBlank(username)) {
                findViewById(R.id.strava_athlete_details_username_container).setVisibility(View.GONE);
                if (Utility.isInternetConnected(this)) {
                    DialogUtils.showProgressDialog(this, getString(R.string.please_wait), false);
                    StravaAPIUtils.getAthleteDetails(token, detailsListener);
                }
            }
        }
    }

    /**
     * The token is put into the intent that started this screen and returned with RESULT_OK. With
     * no token, no result is set before finishing.
     */
    private void finishActivity() {
        String token = overlaySharedPrefUtility.getStravaToken();
        if (StringUtils.isNotBlank(token)) {
            Intent intent = getIntent();
            intent.putExtra("token", token);
            setResult(RESULT_OK, intent);
        }
        finish();
    }
}
