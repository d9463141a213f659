/*
 * Sets up a phone where a Bluetooth LE scan can run, starts the launcher, feeds one camera
 * advertisement to every registered scan callback and then checks that the list works despite the
 * failed update check. The preconditions come first: LE feature, enabled adapter, GPS provider and
 * the scan and location permissions. The newly-installed flag is set before start, so its survival
 * shows the failed check left it alone. Last, the test asks a fresh update manager for update info
 * to confirm the failure was the missing Play Store.
 */
package com.callelia.cycliqplus2.ui.scanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.TestNetwork;
import com.callelia.cycliqplus2.data.preferences.SharedPrefUtility;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallException;
import com.google.android.play.core.install.model.InstallErrorCode;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * J26: each time the camera list is shown the app asks Google Play for a flexible update. There is
 * no Play Store here, so the check fails and the list stays usable.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateJobTest {

    @Test
    public void theUpdateCheckFailsWithoutPlayAndTheListStaysUsable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestNetwork.notOnACamerasWifi();
        // The feature, the adapter, the GPS provider and the permissions are all set before the
        // activity starts, so the scan is registered when the callbacks are read below.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        // Set after an update was installed: the next successful check would say so.
        new SharedPrefUtility(app).setNewlyInstalled(true);

        ScanningActivity activity = Robolectric.buildActivity(ScanningActivity.class).setup().get();
        // Gives the activity a second to start scanning and run the update check before the
        // advertisement arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A Fly12 CE advertises its service (16-bit UUID 0xDD02) while the scan runs.
        BluetoothDevice camera = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(camera).setName("FLY12CE-4455");
        // The parser is called through reflection because the public SDK does not expose it; the
        // bytes are one advertising structure of length 3, type 3 (a complete list of 16-bit
        // service UUIDs), with the UUID stored low byte first.
        ScanRecord record = (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class)
                .invoke(null, new byte[]{3, 3, 0x02, (byte) 0xDD});
        // Every callback the shadow scanner holds gets the result, so the test does not depend on
        // which one the activity registered.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            // Signal strength is -50 and the timestamp is 0.
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(camera, record, -50, 0));
        }
        // Four seconds of main-looper time let the result reach the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        RecyclerView list = activity.findViewById(R.id.scanning_list_recyclerView);
        assertEquals(1, list.getChildCount());
        assertEquals("FLY12CE-4455", ((TextView) list.getChildAt(0).findViewById(R.id.adapter_search_name)).getText().toString());
        // The update-download view stays gone, and no update flow was started for a result.
        assertEquals(View.GONE, activity.findViewById(R.id.scanning_downloading_update).getVisibility());
        assertTrue(activity.findViewById(R.id.search_scan_again).isClickable());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Still set, because the failed check never reached the point of reporting an installed
        // update.
        assertTrue(new SharedPrefUtility(app).isNewlyInstalled());
        // What the check met: there is no Play Store on this phone.
        Exception noPlay = AppUpdateManagerFactory.create(activity).getAppUpdateInfo().getException();
        assertEquals(InstallErrorCode.ERROR_PLAY_STORE_NOT_FOUND, ((InstallException) noPlay).getErrorCode());
    }
}
