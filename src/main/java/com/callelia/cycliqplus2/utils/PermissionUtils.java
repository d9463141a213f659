package com.callelia.cycliqplus2.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

/**
 * Each *Granted method returns true when the permission is already held. Otherwise it asks for it
 * and returns false, and the caller goes on in onRequestPermissionsResult (or, for all-files
 * access, onActivityResult) with the request code.
 */
public class PermissionUtils {

    // The callers' onRequestPermissionsResult / onActivityResult check these codes.
    public static final int PERMISSION_CAMERA = 9996;
    public static final int PERMISSION_LOCATION = 9999;
    public static final int REQUEST_ALL_FILES_ACCESS = 2296;

    /**
     * From Android 11 on, storage access is all-files access, granted on its system settings page.
     * Earlier, read and write external storage are asked for with requestCode.
     */
    public static boolean storageGranted(Context context, int requestCode) {
        Activity activity = getActivity(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                return true;
            }
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            activity.startActivityForResult(intent, REQUEST_ALL_FILES_ACCESS);
            return false;
        }
        return granted(activity, requestCode, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean cameraGranted(Activity activity) {
        return granted(activity, PERMISSION_CAMERA, Manifest.permission.CAMERA);
    }

    public static boolean locationGranted(Activity activity) {
        return granted(activity, PERMISSION_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Only checks, never asks: location permission held and location turned on.
     */
    public static boolean isLocationGrantedIsEnabled(Context context) {
        boolean permitted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return permitted && lm != null && LocationManagerCompat.isLocationEnabled(lm);
    }

    private static boolean granted(Activity activity, int requestCode, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return false;
            }
        }
        return true;
    }

    // A view's context may wrap the activity.
    private static Activity getActivity(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
