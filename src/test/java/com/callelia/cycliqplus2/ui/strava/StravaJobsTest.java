package com.callelia.cycliqplus2.ui.strava;

import static com.callelia.cycliqplus2.TestClips.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.TestNetwork;
import com.callelia.cycliqplus2.data.preferences.OverlaySharedPrefUtility;
import com.callelia.cycliqplus2.data.remote.HttpClient;
import com.callelia.cycliqplus2.utils.StringUtils;
import com.callelia.stubs.StravaApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;

/**
 * J15: linking a Strava account and choosing the overlay metrics. Strava's API is the stand-in in
 * stubs/ on this machine (the address in the system property strava.url); the sign-in page is not
 * rebuilt, so the test hands the WebView the redirect with a code, as the user's sign-in would.
 */
@RunWith(RobolectricTestRunner.class)
public class StravaJobsTest {

    private final OverlaySharedPrefUtility prefs = new OverlaySharedPrefUtility(RuntimeEnvironment.getApplication());

    @Rule
    public TemporaryFolder rides = new TemporaryFolder();

    private final StravaApi strava = new StravaApi();

    /** The phone's Wi-Fi gateway is this machine, not a camera; Strava's API is the stand-in, with the athlete Jo Bloggs. */
    @Before
    public void setUp() throws IOException {
        TestNetwork.notOnACamerasWifi();
        Files.writeString(rides.getRoot().toPath().resolve("athlete.json"), "{\"username\":\"jo_rides\",\"firstname\":\"Jo\",\"lastname\":\"Bloggs\"}");
        strava.start(URI.create(System.getProperty("strava.url")).getPort(), rides.getRoot());
    }

    @After
    public void tearDown() {
        strava.stop();
    }

    @Test
    public void connectingStoresTheTokenAndShowsTheAthlete() throws Exception {
        // The phone is online (the link is offered only then).
        TestNetwork.online();
        StravaSettingsActivity settings = Robolectric.buildActivity(StravaSettingsActivity.class).setup().get();
        settings.findViewById(R.id.txtConnect).performClick();
        ShadowActivity.IntentForResult oauthIntent = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(StravaOauthActivity.class.getName(), oauthIntent.intent.getComponent().getClassName());

        // The authorization page opens; Strava's redirect to 127.0.0.1 with the code is kept in the app,
        // which exchanges the code for a token.
        StravaOauthActivity oauth = Robolectric.buildActivity(StravaOauthActivity.class, oauthIntent.intent).setup().get();
        WebView web = oauth.findViewById(R.id.web_oauth);
        String authorize = shadowOf(web).getLastLoadedUrl();
        assertTrue(authorize, authorize.startsWith("https://www.strava.com/oauth/mobile/authorize?"));
        assertTrue(authorize, authorize.contains("redirect_uri=http://127.0.0.1&"));
        String redirect = "http://127.0.0.1/?state=&code=4f2a&scope=read,activity:read_all";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
        assertEquals("Please wait...", shadowOf(web).getLastLoadData().data);
        shadowOf(web).getWebViewClient().onPageFinished(web, redirect);
        await(oauth::isFinishing, 30);
        shadowOf(settings).receiveResult(oauthIntent.intent, shadowOf(oauth).getResultCode(), shadowOf(oauth).getResultIntent());

        // The token is the stand-in's: it reads the athlete with it.
        assertEquals(200, HttpClient.getAthleteDetails(prefs.getStravaToken()).execute().code());
        assertTrue(StringUtils.isNotBlank(prefs.getStravaRefreshToken()));
        assertEquals("Connected", ((TextView) settings.findViewById(R.id.txtConnect)).getText().toString());
        assertEquals("Jo Bloggs", ((TextView) settings.findViewById(R.id.strava_athlete_details_name)).getText().toString());
        assertEquals("jo_rides", ((TextView) settings.findViewById(R.id.strava_athlete_details_username)).getText().toString());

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
