/*
 * Persists Strava sign-in data and tramline overlay settings in the private "callelia"
 * SharedPreferences file through typed getter/setter pairs. A lazily built shared instance holds
 * one SharedPreferences handle and one Editor that every setter reuses. Each setter stages its
 * value and calls commit(), so every write reaches disk synchronously before the method returns.
 * Getters supply a fixed default when a key is absent, so reads need no prior write. Tramline
 * dimensions are kept as independent metric and imperial entries with no conversion between them,
 * alongside a separate measurement string that defaults to "metric".
 */
package com.callelia.cycliqplus2.data.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.callelia.cycliqplus2.data.model.TokenModel;
import com.callelia.cycliqplus2.utils.StringUtils;

/**
 * Reads and writes the "callelia" preference file: Strava sign-in data, plus tramline overlay
 * settings kept as separate metric and imperial values.
 */
public class OverlaySharedPrefUtility {

    /**
     * Name of the app-private preference file; SharedPrefUtility opens a different file, so keys
     * here never collide with its keys.
     */
    private static final String PREF_NAME = "callelia";

    /**
     * Process-wide instance built by getInstance; it keeps the first Context it was given.
     */
    private static OverlaySharedPrefUtility instance;
    private SharedPreferences mSharedPreferences;
    /**
     * A single Editor shared by every setter: values staged on it by one setter are written by
     * whichever commit() runs next, including another setter's.
     */
    private SharedPreferences.Editor mEditor;

    /**
     * Public, so code can also build separate instances that each open their own handle and Editor
     * on the same file instead of using the shared one.
     */
    public OverlaySharedPrefUtility(Context context) {
        this.mSharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        this.mEditor = mSharedPreferences.edit();
    }

    /**
     * Creates the instance on the first call and ignores the context on later calls; no
     * synchronization guards the null check.
     */
    public static OverlaySharedPrefUtility getInstance(Context context) {
        if (instance == null) {
            instance = new OverlaySharedPrefUtility(context);
        }
        return instance;
    }

    /**
     * Values are saved under these exact strings; renaming one leaves anything already saved under
     * the old string unread.
     */
    private static final String STRAVA_TOKEN = "strava_token";
    private static final String STRAVA_REFRESH_TOKEN = "refresh_token";
    private static final String STRAVA_ATHLETE_FIRSTNAME = "strava_athlete_fname";
    private static final String STRAVA_ATHLETE_USERNAME = "strava_athlete_email";
    private static final String STRAVA_ATHLETE_LASTNAME = "strava_athlete_lname";
    private static final String STRAVA_MEASUREMENT = "strava_measurement";
    /**
     * Distinct from STRAVA_MEASUREMENT, so the tramline and Strava unit choices are stored
     * independently.
     */
    private static final String TRAMLINE_MEASUREMENT = "measurement";
    private static final String TRAMLINE_WIDTH_METRIC_VALUE = "metric_value";
    private static final String TRAMLINE_WIDTH_IMPERIAL_VALUE = "imperial_value";
    private static final String TRAMLINE_ADD_TEXT = "text";
    private static final String TRAMLINE_HANDLEBAR_WIDTH_METRIC_VALUE = "handlebar_metric_value";
    private static final String TRAMLINE_HANDLEBAR_WIDTH_IMPERIAL_VALUE = "handlebar_imperial_value";
    private static final String TRAMLINE_CENTER_METRIC_VALUE = "center_metric_value";
    private static final String TRAMLINE_CENTER_IMPERIAL_VALUE = "center_imperial_value";
    private static final String TRAMLINE_HEIGHT_METRIC_VALUE = "height_metric_value";
    private static final String TRAMLINE_HEIGHT_IMPERIAL_VALUE = "height_imperial_value";


    public String getStravaToken() {
        return mSharedPreferences.getString(STRAVA_TOKEN, "");
    }

    public String getStravaRefreshToken() {
        return mSharedPreferences.getString(STRAVA_REFRESH_TOKEN, "");
    }

    public String getStravaAthleteUsername() {
        return mSharedPreferences.getString(STRAVA_ATHLETE_USERNAME, "");
    }

    /**
     * Title-cases each stored name part: first character upper, the rest lower, e.g. "mARY"
     * becomes "Mary". Parts that fail the StringUtils check are used as stored, so with nothing
     * saved the result is a lone space, and with only a first name "ann" it is "Ann ".
     */
    public String getStravaAthleteName() {
        String firstname = mSharedPreferences.getString(STRAVA_ATHLETE_FIRSTNAME, "");
        if (StringUtils.isNotBlank(firstname)) {
            firstname = firstname.substring(0, 1).toUpperCase() + firstname.substring(1).toLowerCase();
        }

        String lastname = mSharedPreferences.getString(STRAVA_ATHLETE_LASTNAME, "");
        if (StringUtils.isNotBlank(lastname)) {
            lastname = lastname.substring(0, 1).toUpperCase() + lastname.substring(1).toLowerCase();
        }
        return firstname + " " + lastname;
    }

    /**
     * Writes the access and refresh tokens every time; the three athlete fields are written only
     * when an athlete is attached, otherwise earlier saved athlete values remain.
     */
    public void setStravaToken(TokenModel tokenModel) {
        mEditor.putString(STRAVA_TOKEN, tokenModel.getToken());
        mEditor.putString(STRAVA_REFRESH_TOKEN, tokenModel.getRefreshToken());
        if (tokenModel.getAthlete() != null) {
            mEditor.putString(STRAVA_ATHLETE_USERNAME, tokenModel.getAthlete().getUsername());
            mEditor.putString(STRAVA_ATHLETE_FIRSTNAME, tokenModel.getAthlete().getFirstname());
            mEditor.putString(STRAVA_ATHLETE_LASTNAME, tokenModel.getAthlete().getLastname());
        }
        // One commit covers all staged puts, so the tokens and athlete fields are written
        // together.
        mEditor.commit();
    }

    /**
     * Removes the access token and the three athlete fields in one commit; the refresh-token entry
     * is not touched here, so getStravaRefreshToken still returns it.
     */
    public void deleteStravaToken() {
        mEditor.remove(STRAVA_TOKEN);
        mEditor.remove(STRAVA_ATHLETE_USERNAME);
        mEditor.remove(STRAVA_ATHLETE_FIRSTNAME);
        mEditor.remove(STRAVA_ATHLETE_LASTNAME);
        mEditor.commit();
    }

    public void setStravaAthleteUsername(String value) {
        mEditor.putString(STRAVA_ATHLETE_USERNAME, value);
        mEditor.commit();
    }

    /**
     * Reads any caller-chosen boolean key, false when absent; the key shares this file with the
     * named keys above, so passing "text" would read the same entry as getTramlineAddText.
     */
    public boolean getStravaMetric(String key) {
        return mSharedPreferences.getBoolean(key, false);
    }

    public void setStravaMetric(String key, boolean value) {
        mEditor.putBoolean(key, value);
        mEditor.commit();
    }

    /**
     * Defaults to "metric" until setTramlineMeasurement stores another string; the stored value is
     * not checked against a fixed set.
     */
    public String getTramlineMeasurement() {
        return mSharedPreferences.getString(TRAMLINE_MEASUREMENT, "metric");
    }

    public void setStravaMeasurement(String value) {
        mEditor.putString(STRAVA_MEASUREMENT, value);
        mEditor.commit();
    }

    public String getStravaMeasurement() {
        return mSharedPreferences.getString(STRAVA_MEASUREMENT, "metric");
    }

    public void setTramlineMeasurement(String value) {
        mEditor.putString(TRAMLINE_MEASUREMENT, value);
        mEditor.commit();
    }

    /**
     * Width is a float in both systems; the defaults are 1 for metric and 3 for imperial.
     */
    public float getTramlineWidthMetricValue() {
        return mSharedPreferences.getFloat(TRAMLINE_WIDTH_METRIC_VALUE, 1f);
    }

    public void setTramlineWidthMetricValue(float value) {
        mEditor.putFloat(TRAMLINE_WIDTH_METRIC_VALUE, value);
        mEditor.commit();
    }

    public float getTramlineWidthImperial() {
        return mSharedPreferences.getFloat(TRAMLINE_WIDTH_IMPERIAL_VALUE, 3f);
    }

    public void setTramlineWidthImperial(float value) {
        mEditor.putFloat(TRAMLINE_WIDTH_IMPERIAL_VALUE, value);
        mEditor.commit();
    }

    public boolean getTramlineAddText() {
        return mSharedPreferences.getBoolean(TRAMLINE_ADD_TEXT, false);
    }

    public void setTramlineAddText(boolean value) {
        mEditor.putBoolean(TRAMLINE_ADD_TEXT, value);
        mEditor.commit();
    }

    /**
     * Handlebar, center and height metric values are stored as int while their imperial twins are
     * float; SharedPreferences throws ClassCastException when a key is read with a different type
     * than it was written with, so each key's type must stay fixed.
     */
    public int getTramlineHandlebarWidthMetricValue() {
        return mSharedPreferences.getInt(TRAMLINE_HANDLEBAR_WIDTH_METRIC_VALUE, 40);
    }

    public void setTramlineHandlebarWidthMetricValue(int value) {
        mEditor.putInt(TRAMLINE_HANDLEBAR_WIDTH_METRIC_VALUE, value);
        mEditor.commit();
    }

    /**
     * Defaults to 1.3 when unset, independent of the metric value, which defaults to 40.
     */
    public float getTramlineHandlebarWidthImperialValue() {
        return mSharedPreferences.getFloat(TRAMLINE_HANDLEBAR_WIDTH_IMPERIAL_VALUE, 1.3f);
    }

    public void setTramlineHandlebarWidthImperialValue(float value) {
        mEditor.putFloat(TRAMLINE_HANDLEBAR_WIDTH_IMPERIAL_VALUE, value);
        mEditor.commit();
    }

    /**
     * Both center entries default to zero.
     */
    public int getTramlineCenterMetricValue() {
        return mSharedPreferences.getInt(TRAMLINE_CENTER_METRIC_VALUE, 0);
    }

    public void setTramlineCenterMetricValue(int value) {
        mEditor.putInt(TRAMLINE_CENTER_METRIC_VALUE, value);
        mEditor.commit();
    }

    public float getTramlineCenterImperialValue() {
        return mSharedPreferences.getFloat(TRAMLINE_CENTER_IMPERIAL_VALUE, 0f);
    }

    public void setTramlineCenterImperialValue(float value) {
        mEditor.putFloat(TRAMLINE_CENTER_IMPERIAL_VALUE, value);
        mEditor.commit();
    }

    /**
     * Defaults to 100 here and to 3.3 for the imperial entry; neither setter updates the other.
     */
    public int getTramlineHeightMetricValue() {
        return mSharedPreferences.getInt(TRAMLINE_HEIGHT_METRIC_VALUE, 100);
    }

    public void setTramlineHeightMetricValue(int value) {
        mEditor.putInt(TRAMLINE_HEIGHT_METRIC_VALUE, value);
        mEditor.commit();
    }

    public float getTramlineHeightImperialValue() {
        return mSharedPreferences.getFloat(TRAMLINE_HEIGHT_IMPERIAL_VALUE, 3.3f);
    }

    public void setTramlineHeightImperialValue(float value) {
        mEditor.putFloat(TRAMLINE_HEIGHT_IMPERIAL_VALUE, value);
        mEditor.commit();
    }
}
