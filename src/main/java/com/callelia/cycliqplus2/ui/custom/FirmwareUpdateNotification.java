/*
 * Fetches the latest firmware versions from a remote API, compares them with the versions the
 * connected camera reported in SettingsData, and reports the result to either FlyCEFragment or
 * SettingAboutActivity. Both entry points enqueue an asynchronous Retrofit call. The callback
 * parses the version strings into this class's static fields, and on the About path it then calls
 * firmwareUpdateDevice, which reads those same fields. Because the fields are static, every call
 * and both paths share them, and a reader sees whatever the most recent callback stored. A network
 * failure shows a no-internet toast instead.
 */
package com.callelia.cycliqplus2.ui.custom;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.model.DeviceFirmwareVersion;
import com.callelia.cycliqplus2.data.remote.HttpClientCallelia;
import com.callelia.cycliqplus2.ui.main.FlyCEFragment;
import com.callelia.cycliqplus2.ui.main.MainActivity;
import com.callelia.cycliqplus2.ui.settings.SettingAboutActivity;
import com.callelia.cycliqplus2.utils.Utility;
import com.callelia.cycliqsdk.models.SettingsData;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class FirmwareUpdateNotification extends View {
    private static final String TAG = FirmwareUpdateNotification.class.getSimpleName();

    Context mContext;

    /**
     * Numeric forms of the versions. The main-screen path compares them directly, while the About
     * path reads them only for Fly6GEN3.
     */
    private static double dspCurrentVersion, bleCurrentVersion;
    private static double dspLatestVersion, bleLatestVersion;
    /**
     * String forms kept for the About path, where Fly12CE and Fly6CE are compared through Utility
     * instead of as numbers.
     */
    private static String dspCurVersion, bleCurVersion;
    private static String dspLatVersion, bleLatVersion;
    /**
     * Display label chosen by getLatestFirmwareVersionAbout and read later by firmwareUpdateDevice
     * when its callback runs.
     */
    private static String deviceTypeName;

    public FirmwareUpdateNotification(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Always requests the Fly6GEN3 endpoint, whatever device settingsData came from, and shows the
     * fragment's update notice only when a newer version exists.
     */
    public static void getLatestFirmwareVersion(MainActivity mainActivity, FlyCEFragment flyCEFragment, SettingsData settingsData) {
        Call<DeviceFirmwareVersion> latestFirmwareCall = HttpClientCallelia.getInstance().getMyApi().getFly6GEN3LatestFW();
        latestFirmwareCall.enqueue(new Callback<DeviceFirmwareVersion>() {
            @Override
            public void onResponse(Call<DeviceFirmwareVersion> call, Response<DeviceFirmwareVersion> response) {
                DeviceFirmwareVersion deviceFirmwareVersion = response.body();
                if (deviceFirmwareVersion == null) {
                    Timber.tag(TAG).v("Empty response body, code %d", response.code());
                    return;
                }
                try {
                    // Only the last four characters of each version are parsed, so any prefix is
                    // dropped; for example, a string "V01.5" yields "01.5" and then 1.5. A string
                    // shorter than four characters throws StringIndexOutOfBoundsException, which
                    // is caught below and ends the callback without a notice.
                    dspCurrentVersion = Double.parseDouble(settingsData.getDsp_version().substring(settingsData.getDsp_version().length() - 4));
                    dspLatestVersion = Double.parseDouble(deviceFirmwareVersion.getDspFWVersion().substring(deviceFirmwareVersion.getDspFWVersion().length() - 4));
                    bleCurrentVersion = Double.parseDouble(settingsData.getBle_version().substring(settingsData.getBle_version().length() - 4));
                    bleLatestVersion = Double.parseDouble(deviceFirmwareVersion.getBleFWVersion().substring(deviceFirmwareVersion.getBleFWVersion().length() - 4));
                } catch (NumberFormatException e) {
                    Timber.tag(TAG).v("NumberFormatException %s", e.getMessage());
                    return;
                } catch (StringIndexOutOfBoundsException e) {
                    Timber.tag(TAG).v("StringIndexOutOfBoundsException %s", e.getMessage());
                    return;
                }
                // Runs only when all four values were parsed from this response.
                if (dspCurrentVersion < dspLatestVersion || bleCurrentVersion < bleLatestVersion) {
                    // One component being behind is enough; for example, DSP 1.5 against 1.6 shows
                    // the notice even when BLE is current.
                    flyCEFragment.fwUpdateNotificationDisplay();
                }
            }

            @Override
            public void onFailure(Call<DeviceFirmwareVersion> call, Throwable t) {
                Timber.d("Throwable %s", t.getMessage());
                // The toast uses the activity as its context and shows the shared no-internet
                // message.
                Toast.makeText(mainActivity, mainActivity.getString(R.string.diagnostics_send_report_no_internet), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Picks the endpoint and label for the three handled device types. On a response it fills both
     * the string and the numeric fields, then calls firmwareUpdateDevice.
     */
    public static void getLatestFirmwareVersionAbout(SettingAboutActivity settingAboutActivity, SettingsData settingsData, BluetoothDeviceType deviceType) {
        Call<DeviceFirmwareVersion> latestFirmwareCall = null;
        switch (deviceType) {
            case Fly6GEN3:
                deviceTypeName = settingAboutActivity.getString(R.string.fly6ce3);
                latestFirmwareCall = HttpClientCallelia.getInstance().getMyApi().getFly6GEN3LatestFW();
                break;
            case Fly12CE:
                deviceTypeName = settingAboutActivity.getString(R.string.fly12ce);
                latestFirmwareCall = HttpClientCallelia.getInstance().getMyApi().getFly12CELatestFW();
                break;
            case Fly6CE:
                deviceTypeName = settingAboutActivity.getString(R.string.fly6ce);
                latestFirmwareCall = HttpClientCallelia.getInstance().getMyApi().getFly6CELatestFW();
                break;
        }
        // A device type outside the three cases leaves latestFirmwareCall null, so requireNonNull
        // throws here before any request is made.
        Objects.requireNonNull(latestFirmwareCall).enqueue(new Callback<DeviceFirmwareVersion>() {
            @Override
            public void onResponse(Call<DeviceFirmwareVersion> call, Response<DeviceFirmwareVersion> response) {
                DeviceFirmwareVersion deviceFirmwareVersion = response.body();
                if (deviceFirmwareVersion == null) {
                    Timber.tag(TAG).v("Empty response body, code %d", response.code());
                    return;
                }
                try {
                    // replace removes every "V", not just a leading one, so "V1.2" becomes "1.2";
                    // the latest versions from the server are kept unchanged.
                    dspCurVersion = settingsData.getDsp_version().replace("V", "");
                    dspLatVersion = deviceFirmwareVersion.getDspFWVersion();

                    bleCurVersion = settingsData.getBle_version().replace("V", "");
                    bleLatVersion = deviceFirmwareVersion.getBleFWVersion();

                    // These doubles are parsed from the stripped strings and are read only for
                    // Fly6GEN3. A throw here leaves the remaining doubles at their earlier values.
                    dspCurrentVersion = Double.parseDouble(dspCurVersion);
                    dspLatestVersion = Double.parseDouble(deviceFirmwareVersion.getDspFWVersion());
                    bleCurrentVersion = Double.parseDouble(bleCurVersion);
                    bleLatestVersion = Double.parseDouble(deviceFirmwareVersion.getBleFWVersion());
                } catch (NumberFormatException e) {
                    Timber.tag(TAG).v("NumberFormatExeption %s", e.getMessage());
                }
                // Reached after a parse failure too, because the catch only logs. The string
                // fields were assigned before the parses, so the Fly12CE and Fly6CE comparison
                // still sees this response's strings.
                firmwareUpdateDevice(deviceType, settingAboutActivity);
            }

            @Override
            public void onFailure(Call<DeviceFirmwareVersion> call, Throwable t) {
                Toast.makeText(settingAboutActivity, settingAboutActivity.getString(R.string.diagnostics_send_report_no_internet), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Each flag is true when that component is already current, meaning the installed version is
     * at least the latest; for example, 1.6 against 1.6 gives true. The flags and the stored label
     * go to the activity for display.
     */
    private static void firmwareUpdateDevice(BluetoothDeviceType deviceType, SettingAboutActivity settingAboutActivity) {
        boolean dspUpdate = false, bleUpdate = false;
        switch (deviceType) {
            case Fly6GEN3:
                dspUpdate = dspCurrentVersion >= dspLatestVersion;
                bleUpdate = bleCurrentVersion >= bleLatestVersion;
                break;
            case Fly12CE:
            case Fly6CE:
                dspUpdate = Utility.isDSPFirmwareUpdated(dspCurVersion, dspLatVersion);
                bleUpdate = Utility.isBLEFirmwareUpdated(bleCurVersion, bleLatVersion);
                break;
        }
        settingAboutActivity.fwUpdateNotificationDisplay(dspUpdate, bleUpdate, deviceTypeName);
    }
}
