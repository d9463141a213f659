package com.callelia.cycliqplus2.ui.strava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.TestNetwork;
import com.callelia.cycliqplus2.data.model.TokenModel;
import com.callelia.cycliqplus2.data.preferences.OverlaySharedPrefUtility;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

/**
 * J15: linking a Strava account and choosing the overlay metrics. The Strava API's address is
 * fixed in HttpClient (no setting points it here), so the token exchange, the athlete and
 * activity reads are not run: the link is followed up to the redirect that carries the code, and
 * the token comes back to the settings screen as StravaOauthActivity hands it on.
 */
@RunWith(RobolectricTestRunner.class)
public class StravaJobsTest {

    private final OverlaySharedPrefUtility prefs = new OverlaySharedPrefUtility(RuntimeEnvironment.getApplication());

    /** The phone's Wi-Fi gateway is this machine, not a camera. */
    @Before
    public void setUp() {
        TestNetwork.notOnACamerasWifi();
    }

    @Test
    public void connectingStoresTheTokenAndShowsTheAthlete() {
        // The phone is online (the link is offered only then).
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        StravaSettingsActivity settings = Robolectric.buildActivity(StravaSettingsActivity.class).setup().get();
        settings.findViewById(R.id.txtConnect).performClick();
        ShadowActivity.IntentForResult oauthIntent = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(StravaOauthActivity.class.getName(), oauthIntent.intent.getComponent().getClassName());

        // The authorization page opens; Strava's redirect to 127.0.0.1 with the code is kept in the app.
        StravaOauthActivity oauth = Robolectric.buildActivity(StravaOauthActivity.class, oauthIntent.intent).setup().get();
        WebView web = oauth.findViewById(R.id.web_oauth);
        String authorize = shadowOf(web).getLastLoadedUrl();
        assertTrue(authorize, authorize.startsWith("https://www.strava.com/oauth/mobile/authorize?"));
        assertTrue(authorize, authorize.contains("redirect_uri=http://127.0.0.1&"));
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/?state=&code=4f2a&scope=read"));
        assertEquals("Please wait...", shadowOf(web).getLastLoadData().data);

        TokenModel token = new Gson().fromJson("{\"access_token\":\"a1\",\"refresh_token\":\"r1\","
                + "\"athlete\":{\"username\":\"jo_rides\",\"firstname\":\"Jo\",\"lastname\":\"Bloggs\"}}", TokenModel.class);
        shadowOf(settings).receiveResult(oauthIntent.intent, Activity.RESULT_OK, new Intent().putExtra("token", token));

        assertEquals("a1", prefs.getStravaToken());
        assertEquals("r1", prefs.getStravaRefreshToken());
        assertEquals("Connected", ((TextView) settings.findViewById(R.id.txtConnect)).getText().toString());
        assertEquals("Jo Bloggs", ((TextView) settings.findViewById(R.id.strava_athlete_details_name)).getText().toString());

        // Tapping the button again disconnects.
        settings.findViewById(R.id.txtConnect).performClick();
        assertEquals("", prefs.getStravaToken());
        assertEquals("", ((TextView) settings.findViewById(R.id.txtConnect)).getText().toString());
    }

    /** Speed is always on and counts: two more metrics can be added, a third is refused and undone. */
    @Test
    public void atMostThreeMetricsWithSpeedAlwaysOn() {
        StravaSettingsActivity settings = Robolectric.buildActivity(StravaSettingsActivity.class).setup().visible().get();
        ListView metrics = settings.findViewById(R.id.listMetrics);
        shadowOf(metrics).populateItems();

        metric(metrics, 0).performClick(); // Speed
        assertTrue(prefs.getStravaMetric("Speed"));
        metric(metrics, 1).performClick(); // HeartRate
        metric(metrics, 2).performClick(); // Power
        metric(metrics, 3).performClick(); // Elevation: one too many

        assertTrue(prefs.getStravaMetric("HeartRate"));
        assertTrue(prefs.getStravaMetric("Power"));
        assertFalse(prefs.getStravaMetric("Elevation"));
        assertFalse(metric(metrics, 3).isChecked());
        assertEquals(settings.getString(R.string.metrics_max_error), ShadowToast.getTextOfLatestToast());

        metric(metrics, 1).performClick(); // HeartRate off again frees a place
        metric(metrics, 3).performClick();
        assertFalse(prefs.getStravaMetric("HeartRate"));
        assertTrue(prefs.getStravaMetric("Elevation"));
    }

    private static CheckBox metric(ListView list, int position) {
        return list.getChildAt(position).findViewById(R.id.chkSwitch);
    }
}
