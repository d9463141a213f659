/*
 * Runs the launcher against fake Bluetooth cameras and checks what the scan shows and what a tap
 * starts. The shared setup grants scan and location permissions, enables GPS, the LE feature and
 * the fake adapter, and makes the network not a camera's Wi-Fi. Cameras must advertise before the
 * scanned helper starts the activity and runs five seconds of main-looper time. One test taps the
 * listed camera and checks the dashboard intent; the other shows that a remembered address which
 * is not found is cleared and the empty state is shown.
 */
package com.callelia.cycliqplus2.ui.scanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.TestNetwork;
import com.callelia.cycliqplus2.data.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.ui.main.MainActivity;
import com.callelia.cycliqsdk.bluetooth.FakeCamera;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: the launcher scans for cameras, lists them and opens the chosen one. */
@RunWith(RobolectricTestRunner.class)
public class ScanningActivityTest {

    /**
     * Set before each test, from the application Robolectric builds for that test.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestNetwork.notOnACamerasWifi();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Enables the adapter the fake cameras advertise through.
        shadowOf(FakeCamera.adapter()).setEnabled(true);
    }

    private ScanningActivity scanned() {
        ScanningActivity activity = Robolectric.buildActivity(ScanningActivity.class).create().start().resume().visible().get();
        // Five seconds cover the scan and the list update; advertisements must already be in place
        // before this call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return activity;
    }

    @Test
    public void advertisedCameraIsListedAndTappingItOpensTheDashboard() {
        FakeCamera camera = new FakeCamera("AA:BB:CC:DD:EE:01", "Fly12CE-0001", BluetoothDeviceType.Fly12CE);
        // Advertises at -50 signal strength before the launcher starts, so the first scan sees it.
        camera.advertise(-50);
        ScanningActivity activity = scanned();

        RecyclerView list = activity.findViewById(R.id.scanning_list_recyclerView);
        // Measuring and laying out the list makes it create row views, which getChildAt needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Fly12CE-0001", ((TextView) row.findViewById(R.id.adapter_search_name)).getText().toString());
        row.findViewById(R.id.adapter_search_layout).performClick();

        // The tap starts the dashboard with the camera passed as a JSON string extra holding its
        // address and type.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        String json = started.getStringExtra("bluetooth_device_model");
        assertTrue(json, json.contains("AA:BB:CC:DD:EE:01") && json.contains("Fly12CE"));
        // The launcher finishes itself after handing over to the dashboard.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rememberedCameraThatIsNotFoundIsForgottenAndNoDeviceIsShown() {
        // The remembered address differs from the one advertised, so the remembered camera is
        // never found.
        new SharedPrefUtility(app).setPairedDeviceAddress("AA:BB:CC:DD:EE:09");
        new FakeCamera("AA:BB:CC:DD:EE:01", "Fly12CE-0001", BluetoothDeviceType.Fly12CE).advertise(-50);
        ScanningActivity activity = scanned();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.scanning_no_device_layout).getVisibility());
        // The stored address is cleared, so it comes back empty on the next read.
        assertEquals("", new SharedPrefUtility(app).getPairedBTDeviceAddress());
    }
}
