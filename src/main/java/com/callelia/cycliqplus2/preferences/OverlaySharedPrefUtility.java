/*
 * Reads and writes Strava sign-in data, Strava display options and tramline overlay measurements,
 * all in one preference file. Every getter falls back to a fixed default when its key is absent.
 * Every setter puts its value into the shared editor and commits at once. getInstance caches a
 * single object, but the public constructor lets other code create separate instances over the
 * same file.
 */
package com.callelia.cycliqplus2.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.callelia.cycliqplus2.models.TokenModel;
import com.callelia.cycliqplus2.utils.StringUtils;

/**
 * Wraps the "callelia" preference file for Strava and tramline overlay settings. One editor, made in
 * the constructor, is reused for every write.
 */
public class OverlaySharedPrefUtility {
    /**
     * All the keys below live in this one file, and so do the caller-chosen keys of
     * setStravaMetric, so a caller key equal to one of these would overwrite its value.
     */
    private static final String PREF_NAME = "callelia";

    private static final String STRAVA_TOKEN = "strava_token";
    private static final String STRAVA_MEASUREMENT = "strava_measurement";
    private static final String STRAVA_ATHLETE_USERNAME = "strava_athlete_email";
    private static final String STRAVA_ATHLETE_FIRSTNAME = "strava_athlete_fname";
    private static final String STRAVA_ATHLETE_LASTNAME = "strava_athlete_lname";
    private static final String TRAMLINE_HANDLEBAR_WIDTH_METRIC_VALUE = "handlebar_metric_value";
    private static final String TRAMLINE_HANDLEBAR_WIDTH_IMPERIAL_VALUE = "handlebar_imperial_value";
    private static final String TRAMLINE_CENTER_METRIC_VALUE = "center_metric_value";
    private static final String TRAMLINE_CENTER_IMPERIAL_VALUE = "center_imperial_value";
    private static final String TRAMLINE_HEIGHT_METRIC_VALUE = "height_metric_value";
    private static final String TRAMLINE_HEIGHT_IMPERIAL_VALUE = "height_imperial_value";
    private static final String TRAMLINE_WIDTH_METRIC_VALUE = "metric_value";
    private static final String TRAMLINE_WIDTH_IMPERIAL_VALUE = "imperial_value";
    private static final String TRAMLINE_MEASUREMENT = "measurement";
    private static final String TRAMLINE_ADD_TEXT = "text";

    /**
     * Set on the first getInstance call and never cleared.
     */
    private static OverlaySharedPrefUtility instance = null;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    public OverlaySharedPrefUtility(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    /**
     * The Context passed on the first call builds the instance; contexts passed on later calls are
     * ignored.
     */
    public static OverlaySharedPrefUtility getInstance(Context context) {
        if (instance == null) {
            instance = new OverlaySharedPrefUtility(context);
        }

        return instance;
    }

    public String getStravaToken() {
        // Returns an empty string, not null, when no token is stored; the username getter below
        // does the same.
        return mSharedPreferences.getString(STRAVA_TOKEN, "");
    }

    public String getStravaAthleteUsername() {
        return mSharedPreferences.getString(STRAVA_ATHLETE_USERNAME, "");
    }

    /**
     * Capitalises each stored part: the first letter goes upper case and the rest lower, so "aBCD"
     * becomes "Abcd". A part that StringUtils.isNotBlank rejects is used unchanged. The two parts
     * are joined with one space, so with nothing stored the result is " ", a single space.
     */
    public String getStravaAthleteName() {
        String firstName = mSharedPreferences.getString(STRAVA_ATHLETE_FIRSTNAME, "");
        if (StringUtils.isNotBlank(firstName)) firstName = firstName.substring(0, 1).toUpperCase() + firstName.substring(1).toLowerCase();
        String lastName = mSharedPreferences.getString(STRAVA_ATHLETE_LASTNAME, "");
        if (StringUtils.isNotBlank(lastName)) lastName = lastName.substring(0, 1).toUpperCase() + lastName.substring(1).toLowerCase();
        return firstName + " " + lastName;
    }

    /**
     * The token and the three athlete fields go out in one commit, so they are stored together.
     * deleteStravaToken removes the same four keys and leaves the Strava measurement as it is.
     */
    public void setStravaToken(TokenModel token) {
        mEditor.putString(STRAVA_TOKEN, token.getToken());
        mEditor.putString(STRAVA_ATHLETE_USERNAME, token.getAthlete().getUsername());
        mEditor.putString(STRAVA_ATHLETE_FIRSTNAME, token.getAthlete().getFirstname());
        mEditor.putString(STRAVA_ATHLETE_LASTNAME, token.getAthlete().getLastname());
        mEditor.commit();
    }

    public void deleteStravaToken() {
        mEditor.remove(STRAVA_TOKEN);
        mEditor.remove(STRAVA_ATHLETE_USERNAME);
        mEditor.remove(STRAVA_ATHLETE_FIRSTNAME);
        mEditor.remove(STRAVA_ATHLETE_LASTNAME);
        mEditor.commit();
    }

    /**
     * Saves the new username in its own commit.
     */
    public void setStravaAthleteUsername(String username) {
        mEditor.putString(STRAVA_ATHLETE_USERNAME, username);
        mEditor.commit();
    }

    /**
     * The key comes from the caller, and a key that was never set reads as false.
     */
    public boolean getStravaMetric(String key) {
        return mSharedPreferences.getBoolean(key, false);
    }

    public void setStravaMetric(String key, boolean value) {
        mEditor.putBoolean(key, value);
        mEditor.commit();
    }

    public String getTramlineMeasurement() {
        // Returns "metric" until a measurement is saved. The Strava measurement has the same
        // default but its own key.
        return mSharedPreferences.getString(TRAMLINE_MEASUREMENT, "metric");
    }

    public void setStravaMeasurement(String measurement) {
        mEditor.putString(STRAVA_MEASUREMENT, measurement);
        mEditor.commit();
    }

    public String getStravaMeasurement() {
        return mSharedPreferences.getString(STRAVA_MEASUREMENT, "metric");
    }

    public void setTramlineMeasurement(String measurement) {
        mEditor.putString(TRAMLINE_MEASUREMENT, measurement);
        mEditor.commit();
    }

    /**
     * Defaults when a value is unset are: width 1.0 metric and 3.0 imperial, handlebar 40 and 1.3,
     * centre 0 and 0.0, height 100 and 3.3.
     */
    public float getTramlineWidthMetricValue() {
        return mSharedPreferences.getFloat(TRAMLINE_WIDTH_METRIC_VALUE, 1.0f);
    }

    public void setTramlineWidthMetricValue(float metricValue) {
        mEditor.putFloat(TRAMLINE_WIDTH_METRIC_VALUE, metricValue);
        mEditor.commit();
    }

    public float getTramlineWidthImperial() {
        return mSharedPreferences.getFloat(TRAMLINE_WIDTH_IMPERIAL_VALUE, 3.0f);
    }

    public void setTramlineWidthImperial(float imperialValue) {
        mEditor.putFloat(TRAMLINE_WIDTH_IMPERIAL_VALUE, imperialValue);
        mEditor.commit();
    }

    /**
     * Adding text is off until setTramlineAddText(true) is saved.
     */
    public boolean getTramlineAddText() {
        return mSharedPreferences.getBoolean(TRAMLINE_ADD_TEXT, false);
    }

    public void setTramlineAddText(boolean isAddText) {
        mEditor.putBoolean(TRAMLINE_ADD_TEXT, isAddText);
        mEditor.commit();
    }

    /**
     * Metric handlebar, centre and height values are stored as ints, while the metric width and
     * every imperial value are floats. SharedPreferences throws ClassCastException when a key is
     * read as a type other than the one written, so each setter's type must match its getter's.
     */
    public int getTramlineHandlebarWidthMetricValue() {
        return mSharedPreferences.getInt(TRAMLINE_HANDLEBAR_WIDTH_METRIC_VALUE, 40);
    }

    public void setTramlineHandlebarWidthMetricValue(int metricValue) {
        mEditor.putInt(TRAMLINE_HANDLEBAR_WIDTH_METRIC_VALUE, metricValue);
        mEditor.commit();
    }

    public float getTramlineHandlebarWidthImperialValue() {
        return mSharedPreferences.getFloat(TRAMLINE_HANDLEBAR_WIDTH_IMPERIAL_VALUE, 1.3f);
    }

    public void setTramlineHandlebarWidthImperialValue(float imperialValue) {
        mEditor.putFloat(TRAMLINE_HANDLEBAR_WIDTH_IMPERIAL_VALUE, imperialValue);
        mEditor.commit();
    }

    public int getTramlineCenterMetricValue() {
        return mSharedPreferences.getInt(TRAMLINE_CENTER_METRIC_VALUE, 0);
    }

    public void setTramlineCenterMetricValue(int metricValue) {
        mEditor.putInt(TRAMLINE_CENTER_METRIC_VALUE, metricValue);
        mEditor.commit();
    }

    public float getTramlineCenterImperialValue() {
        return mSharedPreferences.getFloat(TRAMLINE_CENTER_IMPERIAL_VALUE, 0.0f);
    }

    public void setTramlineCenterImperialValue(float imperialValue) {
        mEditor.putFloat(TRAMLINE_CENTER_IMPERIAL_VALUE, imperialValue);
        mEditor.commit();
    }

    public int getTramlineHeightMetricValue() {
        return mSharedPreferences.getInt(TRAMLINE_HEIGHT_METRIC_VALUE, 100);
    }

    public void setTramlineHeightMetricValue(int metricValue) {
        mEditor.putInt(TRAMLINE_HEIGHT_METRIC_VALUE, metricValue);
        mEditor.commit();
    }

    public float getTramlineHeightImperialValue() {
        return mSharedPreferences.getFloat(TRAMLINE_HEIGHT_IMPERIAL_VALUE, 3.3f);
    }

    public void setTramlineHeightImperialValue(float imperialValue) {
        mEditor.putFloat(TRAMLINE_HEIGHT_IMPERIAL_VALUE, imperialValue);
        mEditor.commit();
    }
}
