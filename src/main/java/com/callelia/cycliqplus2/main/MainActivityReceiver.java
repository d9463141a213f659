/*
 * Turns the broadcasts that MainActivity registers for into changes on that activity. Connection
 * broadcasts record the pairing and call showFragment. Error and disconnect broadcasts return to
 * the scan screen unless a switch to Wi-Fi or an edit is in progress. Format broadcasts finish an
 * SD card format only after callCommand has set formatClicked. It reads and writes the activity's
 * package-private fields directly, so it must be built with a fully created MainActivity.
 */
package com.callelia.cycliqplus2.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;

import com.callelia.cycliqplus2.application.MainApplication;
import com.callelia.cycliqplus2.database.DataHelper;
import com.callelia.cycliqplus2.firebase.FirebaseUtility;
import com.callelia.cycliqplus2.utils.ActivityUtils;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.Utility;
import com.callelia.cycliqplus2.utils.Values;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;

class MainActivityReceiver extends BroadcastReceiver {

    final MainActivity activity;

    MainActivityReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Every broadcast dismisses the progress dialog first, including the ones that are later
        // ignored.
        DialogUtils.dismissProgressDialog();

        if (action != null) {
            if (action.equalsIgnoreCase("camera_connected_wifi")) {
                activity.logToFirebase(FirebaseUtility.FlyValue.WiFiConnected);
                ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mWifi = connManager != null ? connManager.getActiveNetworkInfo() : null;

                try {
                    // The SSID is stored as the paired name, without quotes, only when the active
                    // network matches this type and is connected.
                    if (mWifi != null && 1 == mWifi.getType() && mWifi.isConnected()) {
                        WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        if (wm != null) {
                            String ssid = wm.getConnectionInfo().getSSID();
                            activity.sharedPrefUtility.setPairedDeviceName(ssid.replace("\"", ""));
                        }
                    }
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }

                // The keep-alive starts before showFragment, whose settings refresh expects the
                // Wi-Fi link to be up.
                MainApplication.getInstance().keepCameraAlive();
                activity.showFragment();
            } else if (action.equalsIgnoreCase("camera_connected_bluetooth")) {

                FirebaseUtility.getInstance(activity).subscribeToTopic(activity.bluetoothDeviceType);

                // The pairing is saved to preferences and the database only when the model carries
                // a BluetoothDevice.
                if (activity.bluetoothDeviceModel.getBluetoothDevice() != null) {
                    activity.sharedPrefUtility.setPairedDeviceName(activity.bluetoothDeviceModel.getBluetoothDevice().getName());
                    activity.sharedPrefUtility.setPairedDeviceAddress(activity.bluetoothDeviceModel.getBluetoothDevice().getAddress());
                    DataHelper.getInstance().insertPairedDevice(activity.bluetoothDeviceModel);
                }

                // Cleared before showFragment, so the fragment's first calls start without the
                // defaults marked as loaded.
                activity.bluetoothMain.setIsDefaultDataLoaded(false);
                activity.showFragment();
            } else if (action.equalsIgnoreCase("camera_connection_error_wifi")) {
                // While the footage screen is switching the camera to Wi-Fi, a Wi-Fi error does
                // not leave this screen.
                if (!Values.connectingToWifi) {
                    DialogUtils.dismissProgressDialog();
                    ActivityUtils.backToScanActivity(activity);
                }
            } else if (action.equalsIgnoreCase("camera_connection_error_bluetooth") || action.equalsIgnoreCase("camera_not_found_connected") || action.equalsIgnoreCase("camera_disconnected")) {
                // Skipped while switching to Wi-Fi or while editing. Otherwise the return to scan
                // is posted to run 500 ms later.
                if (!Values.connectingToWifi && !Values.onEdit) {
                    new Handler().postDelayed(() -> {
                        DialogUtils.dismissProgressDialog();
                        ActivityUtils.backToScanActivity(activity);
                    }, 500);
                }
            } else if (action.equalsIgnoreCase("fly12_is_moving")) {
                Utility.displayAlarmNotification(activity);
                activity.turnOnAlarmUI();
            } else if (action.equalsIgnoreCase("format_sd_card")) {

                // Ignores format results that callCommand did not request.
                if (!activity.formatClicked)
                    return;

                Bundle extras = intent.getExtras();
                String data = "";

                if (extras != null) {
                    data = intent.getStringExtra("data");
                }

                // Fly12CE and older Fly6CE firmware report the format here, while a Fly6CE with
                // the latest BLE uses sd_format_status. Both branches cast to FlyCEFragment, which
                // is the fragment every non-Fly12 type receives.
                if ((activity.bluetoothDeviceType == BluetoothDeviceType.Fly6CE && !activity.isFly6CELatestBLE) || activity.bluetoothDeviceType == BluetoothDeviceType.Fly12CE) {
                    DialogUtils.dismissProgressDialog();
                    activity.formatClicked = false;
                    Utility.showCardStatus(activity, activity.bluetoothDeviceType, data);

                    if (activity.fragment != null) {
                        ((FlyCEFragment) activity.fragment).startCall();
                    }
                }
            } else if (action.equals("sd_format_status")) {
                if (!activity.formatClicked)
                    return;

                DialogUtils.dismissProgressDialog();

                Bundle extras = intent.getExtras();
                String data = "";

                if (extras != null) {
                    data = intent.getStringExtra("sd_format_data");
                }

                // Any other device leaves formatClicked set and waits for its own format
                // broadcast.
                if (activity.isFly6CELatestBLE) {
                    activity.formatClicked = false;
                    Utility.showCardStatus(activity, activity.bluetoothDeviceType, data);

                    if (activity.fragment != null) {
                        ((FlyCEFragment) activity.fragment).startCall();
                    }
                }
            }
        }

        // Runs after each broadcast except the format broadcasts that returned early. It keeps the
        // name label and side menu in step with the paired name, which the connection branches may
        // have just changed.
        try {
            if (activity.bluetoothDeviceType != BluetoothDeviceType.Fly6CE) {
                activity.mDeviceName.setText(activity.sharedPrefUtility.getPairedBTDeviceName());
                activity.mSideMenuView.updateViews(true, activity.bluetoothDeviceType, activity.sharedPrefUtility.getPairedBTDeviceName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
