/*
 * Registers the app and then the last known camera with a cloud service, on whatever thread runs
 * it. The first POST sends app and device identity with a client_credentials grant, and its
 * outcome is saved as an integer under setting_type in the default shared preferences. Only a
 * token whose sdk scope includes access_camera lets the second POST run, authorized with that
 * token and carrying camera details saved earlier in the same preferences. Failures are logged or
 * printed, never thrown.
 */
package com.zenlavik.camera;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.zenlavik.util.FNLog;
import com.zenlavik.util.NetworkUtil;

import java.util.HashMap;

import org.json.JSONObject;

class CameraRegistrar implements Runnable {
    final RemoteCamera camera;

    CameraRegistrar(RemoteCamera camera) {
        this.camera = camera;
    }

    @Override
    public void run() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(camera.context);
        HashMap<String, String> request_headers = new HashMap<String, String>();
        HashMap<String, Object> params = new HashMap<String, Object>();
        // check app identity
        params.put("grant_type", "client_credentials");
        params.put("client_identifier", camera.clientId);
        params.put("client_package_name", camera.context.getPackageName());
        params.put("device_identifier", camera.getOrCreateIdentity(null));
        params.put("device_name", Build.DEVICE);
        params.put("manufacturer", Build.MANUFACTURER);
        params.put("model", Build.MODEL);
        params.put("platform", "android");
        params.put("platform_ver", Build.VERSION.RELEASE);
        try {
            String result = NetworkUtil.postToServer("https://api.camera-cloud.example/v1/auth/client", request_headers, params);
            if (result == null) {
                FNLog.i("RemoteCamera", "app null");
                // A null reply stores its own code and ends the run; commit() writes before
                // returning, so the code is saved when the thread finishes.
                settings.edit().putInt("setting_type", 501395).commit();
                return;
            }
            JSONObject response = new JSONObject(result);
            String token = null;
            String sdk_scope = null;
            // The token is taken only when error is null and both access_token and scope are
            // present; scope is itself a JSON string, parsed again to read its sdk entry.
            if (response.isNull("error") && !response.isNull("access_token") && !response.isNull("scope")) {
                token = response.optString("access_token", null);
                response = new JSONObject(response.optString("scope"));
                response.optString("api", null);
                sdk_scope = response.optString("sdk", null);
            }
            // contains is a substring test, so an sdk value such as "read_media access_camera"
            // passes; a missing token or scope lands in the fail branch.
            if (token != null && sdk_scope != null && sdk_scope.contains("access_camera")) {
                FNLog.i("RemoteCamera", "app ok");
                settings.edit().putInt("setting_type", 398475).commit();
            } else {
                FNLog.i("RemoteCamera", "app fail");
                settings.edit().putInt("setting_type", 723483).commit();
                return;
            }
            // check camera identity
            request_headers.clear();
            // Both maps are cleared so no app fields, such as grant_type or device_identifier, go
            // into the camera request.
            params.clear();
            request_headers.put("Authorization", "JWT " + token);
            String lastMac = settings.getString("cameraMac", null);
            String lastDeviceBrand = settings.getString("deviceBrand", null);
            String lastDeviceModel = settings.getString("deviceModel", null);
            String lastDeviceChip = settings.getString("deviceChip", null);
            String lastDeviceFwVer = settings.getString("deviceFwVer", null);
            String lastDeviceInfo = settings.getString("deviceInfo", null);
            // Each saved camera field is sent only if present; with no saved MAC neither
            // camera_identifier nor mac is sent, and the MAC goes out in upper case.
            if (lastMac != null) {
                params.put("camera_identifier", camera.getOrCreateIdentity(lastMac));
                params.put("mac", lastMac.toUpperCase());
            }
            if (lastDeviceBrand != null)
                params.put("manufacturer", lastDeviceBrand);
            if (lastDeviceModel != null)
                params.put("model", lastDeviceModel);
            if (lastDeviceChip != null)
                params.put("platform", lastDeviceChip);
            if (lastDeviceFwVer != null)
                params.put("platform_ver", lastDeviceFwVer);
            if (lastDeviceInfo != null)
                params.put("info", lastDeviceInfo);
            result = NetworkUtil.postToServer("https://api.camera-cloud.example/v1/cameras", request_headers, params);
            response = new JSONObject(result);
            // The camera result is only logged, never stored.
            FNLog.i("RemoteCamera", response.isNull("error") ? "camera ok" : "camera fail");
        } catch (Exception e) {
            // Any network or JSON error ends the run here, leaving setting_type as last written.
            e.printStackTrace();
        }
    }
}
