/*
 * Walks the camera registration screens: side menu, model list, registration page, barcode scanner
 * and, at the end, the browser intent that opens the maker's registration page. Each step reads
 * the next started activity's intent from the current screen and builds the next activity from it,
 * so the screens are joined only by their intents and extras. The chosen model travels as the
 * "deviceId" int extra, and the final URL carries the model name and, after a scan, the serial.
 * Two helpers skip the early screens by building the registration or scanner screen for a given
 * id, and a row finder picks a model by its shown name.
 */
package com.callelia.cycliqplus2.ui.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.TestNetwork;
import com.callelia.cycliqplus2.ui.scanning.ScanningActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zenlavik.util.WifiUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J21: register a camera from the side menu, by its serial's barcode or by entering it on the maker's page. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobTest {

    /** Not on a camera's Wi-Fi: the phone's gateway is this machine (a fresh WifiUtil for this test's application). */
    @Before
    public void notOnACamerasWifi() {
        TestNetwork.notOnACamerasWifi();
    }

    @Test
    public void registerAFly12CeByScanningItsSerial() {
        ScanningActivity scanning = Robolectric.buildActivity(ScanningActivity.class).create().get();
        // The side menu's registration entry opens the model list.
        scanning.findViewById(R.id.side_deviceRegistrationLayout).performClick();
        Intent selection = shadowOf(scanning).getNextStartedActivity();
        assertEquals(DeviceSelectionActivity.class.getName(), selection.getComponent().getClassName());

        DeviceSelectionActivity select = Robolectric.buildActivity(DeviceSelectionActivity.class, selection).setup().get();
        // Lets the list adapter bind its rows before they are searched by name.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = select.findViewById(R.id.device_select_recyclerView);
        rowNamed(list, "Fly12 CE").findViewById(R.id.device_select_item_register).performClick();
        Intent registration = shadowOf(select).getNextStartedActivity();
        // Choosing the Fly12 CE row passes 5 as the model id; the default of 0 would show that no
        // extra was set.
        assertEquals(5, registration.getIntExtra("deviceId", 0));

        DeviceRegistrationActivity register = Robolectric.buildActivity(DeviceRegistrationActivity.class, registration).setup().get();
        register.findViewById(R.id.register_scan).performClick();
        // Choosing to scan first shows a blurred overlay, and the scan itself starts from its
        // button.
        assertEquals(View.VISIBLE, register.findViewById(R.id.scan_blurView).getVisibility());
        register.findViewById(R.id.blurScan_button).performClick();
        Intent barcode = shadowOf(register).getNextStartedActivity();
        assertEquals(BarcodeActivity.class.getName(), barcode.getComponent().getClassName());

        // Camera access is granted before the scanner is built, as the scanned helper also does.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        BarcodeActivity scan = Robolectric.buildActivity(BarcodeActivity.class, barcode).setup().get();
        // Passes a decoded result straight to the scanner's handler, with no raw bytes or points,
        // in place of a real camera read.
        scan.handleResult(new Result("CE1220001234", null, null, BarcodeFormat.CODE_128));
        scan.findViewById(R.id.barcode_continue).performClick();
        assertEquals("https://vendor.example/register/?source=Android-Barcode&productModel=Fly12CE&serialNumber=CE1220001234",
                shadowOf(scan).getNextStartedActivity().getDataString());
    }

    @Test
    public void enteringTheSerialWithoutACameraOpensTheModelsPage() {
        // Model id 4 is the Fly6 CE, as the URL's productModel shows.
        Activity register = registration(4);
        register.findViewById(R.id.register_manual).performClick();
        // The manual path has no serial: the source omits the Barcode suffix and no serialNumber
        // parameter is added.
        assertEquals("https://vendor.example/register/?source=Android&productModel=Fly6CE",
                shadowOf(register).getNextStartedActivity().getDataString());
    }

    /** Fly6 [v] serials start with F6V; a Fly6 GEN3 barcode (its own popup picture) is taken as it is. */
    @Test
    public void theScannedCodeIsCheckedAgainstTheModel() {
        // Model id 2 with a code that does not start with F6V is rejected: no activity starts and
        // the invalid-serial toast is shown.
        BarcodeActivity fly6v = scanned(2, "X61234");
        fly6v.findViewById(R.id.barcode_continue).performClick();
        assertNull(shadowOf(fly6v).getNextStartedActivity());
        assertEquals(fly6v.getString(R.string.invalid_sn), ShadowToast.getTextOfLatestToast());

        // Model id 6 is the Fly6 GEN3, whose code is passed on unchanged in the URL.
        BarcodeActivity gen3 = scanned(6, "CE6030001");
        gen3.findViewById(R.id.barcode_continue).performClick();
        assertEquals("https://vendor.example/register/?source=Android-Barcode&productModel=Fly6GEN3&serialNumber=CE6030001",
                shadowOf(gen3).getNextStartedActivity().getDataString());
    }

    private static Activity registration(int deviceId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceRegistrationActivity.class).putExtra("deviceId", deviceId);
        return Robolectric.buildActivity(DeviceRegistrationActivity.class, intent).setup().get();
    }

    /**
     * Returns the scanner after it has been given the code; continue still has to be clicked to
     * run the check.
     */
    private static BarcodeActivity scanned(int deviceId, String code) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarcodeActivity.class).putExtra("deviceId", deviceId);
        BarcodeActivity activity = Robolectric.buildActivity(BarcodeActivity.class, intent).setup().get();
        activity.handleResult(new Result(code, null, null, BarcodeFormat.CODE_128));
        return activity;
    }

    /**
     * Only rows the RecyclerView has laid out count as children, so the wanted row must already be
     * on screen.
     */
    private static View rowNamed(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // contentEquals compares the CharSequence from getText without first turning it into a
            // String.
            if (name.contentEquals(((TextView) row.findViewById(R.id.device_select_item_name)).getText())) return row;
        }
        // Fails the test with the missing name when no laid-out row matches.
        throw new AssertionError("no row " + name);
    }
}
