/*
 * Checks PermissionUtils' camera, location and storage checks. Each returns whether the access is
 * held, and asks for it when it is not. Requests are read back from the activity's shadow, either
 * as runtime permission requests with their codes or as the all-files settings screen started for
 * result. isLocationGrantedIsEnabled is checked as a plain query that needs both the fine location
 * grant and location switched on.
 */
package com.callelia.cycliqplus2.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.location.LocationManager;
import android.os.Process;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void cameraAndLocationAreRequestedWithTheCodesTheCallersHandle() {
        // Returns false while not granted and, as a side effect, requests CAMERA under code 9996.
        assertFalse(PermissionUtils.cameraGranted(activity));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(9996, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PermissionUtils.cameraGranted(activity));

        assertFalse(PermissionUtils.locationGranted(activity));
        // Location is requested under its own code, 9999, so the caller's result handler can tell
        // it from the camera request.
        assertEquals(9999, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void storageAsksForAllFilesAccessThroughAViewContext() {
        ShadowEnvironment.addExternalDir("sdcard");
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        // MODE_ERRORED for this uid and package means all-files access is denied.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        // A view's context may be a wrapper around the activity.
        Context viewContext = new ContextWrapper(activity);
        // The settings screen starts on the activity's shadow, so the helper reaches the activity
        // behind the wrapper; it uses code 2296 rather than the 9998 passed in.
        assertFalse(PermissionUtils.storageGranted(viewContext, 9998));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, started.intent.getAction());
        assertEquals(2296, started.requestCode);

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertTrue(PermissionUtils.storageGranted(viewContext, 9998));
        // With access allowed, the check returns true and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void locationCountsOnlyWhenGrantedAndSwitchedOn() {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        // Location is switched on but not granted, so the result is false.
        assertFalse(PermissionUtils.isLocationGrantedIsEnabled(activity));
        // Checking never asks.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(PermissionUtils.isLocationGrantedIsEnabled(activity));

        shadowOf(lm).setLocationEnabled(false);
        // With the grant in place, switching location off makes the result false again.
        assertFalse(PermissionUtils.isLocationGrantedIsEnabled(activity));
    }
}
