/*
 * Wraps Android's WifiManager and ConnectivityManager in one process-wide instance for managing
 * saved Wi-Fi networks, reading the current link and driving the portable hotspot. Saved-network
 * operations match SSIDs with double quotes stripped, call WifiManager and then persist the change
 * with saveConfiguration. Hotspot operations reach WifiManager methods that are not public API
 * through reflection, and turn any failure into false, null or WIFI_AP_STATE_FAILED. Connected
 * hotspot clients are found by parsing the kernel ARP table instead of asking WifiManager.
 * getInstance must be called first, and every other method works on the managers captured at that
 * point.
 */
package com.zenlavik.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

public class WifiUtil {

    /**
     * Hotspot states as returned by getWifiApState; WIFI_AP_STATE_FAILED is also returned when the
     * reflective call itself fails.
     */
    public static final int WIFI_AP_STATE_DISABLED = 11;
    public static final int WIFI_AP_STATE_DISABLING = 10;
    public static final int WIFI_AP_STATE_ENABLED = 13;
    public static final int WIFI_AP_STATE_ENABLING = 12;
    public static final int WIFI_AP_STATE_FAILED = 14;

    /**
     * Security modes accepted by the four-argument setWifiApEnabled; any other value is accepted
     * only for turning the hotspot off.
     */
    public static final int WIFI_SECURITY_NONE = 0;
    public static final int WIFI_SECURITY_WPA = 1;
    public static final int WIFI_SECURITY_WPA2 = 2;

    /**
     * Created once under the class lock in getInstance and never replaced afterwards.
     */
    private static WifiUtil instance;

    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;

    /**
     * Both system services are taken from the application context passed in by getInstance, so the
     * instance holds no reference to an Activity.
     */
    private WifiUtil(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Builds a client-side network entry: a null preSharedKey gives an open network with KeyMgmt
     * NONE, and any other key gives WPA_PSK. Both SSID and key are wrapped in double quotes, the
     * form WifiConfiguration uses for plain-text values, so "Home" becomes "\"Home\"".
     */
    private WifiConfiguration createConfiguration(String ssid, String preSharedKey) {
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = "\"" + ssid + "\"";
        configuration.preSharedKey = preSharedKey != null ? "\"" + preSharedKey + "\"" : null;
        configuration.wepKeys = new String[4];
        configuration.hiddenSSID = false;
        configuration.allowedKeyManagement.clear();
        configuration.allowedProtocols.clear();
        configuration.allowedAuthAlgorithms.clear();
        configuration.allowedPairwiseCiphers.clear();
        configuration.allowedGroupCiphers.clear();
        if (preSharedKey == null) {
            configuration.allowedKeyManagement.set(
                    WifiConfiguration.KeyMgmt.NONE, true);
        } else {
            configuration.allowedKeyManagement.set(
                    WifiConfiguration.KeyMgmt.NONE, false);
            configuration.allowedKeyManagement.set(
                    WifiConfiguration.KeyMgmt.WPA_PSK, true);
        }

        configuration.allowedProtocols.set(WifiConfiguration.Protocol.WPA, true);
        configuration.allowedProtocols.set(WifiConfiguration.Protocol.RSN, true);
        // Index 2 is enabled only when the platform's Protocol name table has more than two
        // entries, which keeps set() within the protocols this platform defines.
        if (WifiConfiguration.Protocol.strings.length > 2)
            configuration.allowedProtocols.set(2, true);

        configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.NONE, false);
        configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP, true);
        configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP, true);
        // As above, index 3 is enabled only when the platform's PairwiseCipher name table lists
        // more than three ciphers.
        if (WifiConfiguration.PairwiseCipher.strings.length > 3)
            configuration.allowedPairwiseCiphers.set(3, true);

        configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40, true);
        configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104, true);
        configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP, true);
        configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP, true);
        if (WifiConfiguration.PairwiseCipher.strings.length > 3)
            configuration.allowedGroupCiphers.set(3, true);
        return configuration;
    }

    private String formatIpAddress(int address) {
        return String.format("%d.%d.%d.%d",
                (address & 0xff), (address >> 8 & 0xff), (address >> 16 & 0xff),
                (address >> 24 & 0xff));
    }

    /**
     * Only the first caller's context is used; later calls get the existing instance and their
     * context is ignored.
     */
    public static WifiUtil getInstance(Context context) {
        synchronized (WifiUtil.class) {
            if (instance == null)
                instance = new WifiUtil(context.getApplicationContext());
        }
        return instance;
    }

    /**
     *
     * @return      int, if >= 0, has been added to the list of configured networks.
     *              Else means an internal error occurred.
     */
    public int addNetwork(String ssid, String preSharedKey) {
        WifiConfiguration configuration = createConfiguration(ssid, preSharedKey);
        int networkId = wifiManager.addNetwork(configuration);
        // Persists the new entry; the returned id comes from addNetwork whether or not saving
        // succeeds.
        wifiManager.saveConfiguration();
        return networkId;
    }

    /**
     * Makes the named saved network the most preferred one and forces a reconnect to it. Returns
     * false when Wi-Fi is off or no saved SSID matches. If several saved entries match, each is
     * enabled, but only the last one gets the raised priority.
     */
    public boolean connectNetwork(String ssid) {
        if (ssid == null || !isEnabled())
            return false;
        String targetSSID = ssid.replace("\"", "");
        WifiConfiguration targetNetwork = null;
        int max = -1;
        List<WifiConfiguration> configuredNetworks = getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration network : configuredNetworks) {
                // Matching entries are enabled without an immediate connect (false). Non-matching
                // entries feed max, the highest priority among the other networks.
                if (network.SSID != null && network.SSID.replace("\"", "").equals(targetSSID)) {
                    wifiManager.enableNetwork(network.networkId, false);
                    targetNetwork = network;
                } else if (network.priority > max) {
                    max = network.priority;
                }
            }
            // Reset all priorities when none is set or they have grown too large
            if (max == -1 || max > 1000000) {
                for (WifiConfiguration _network : configuredNetworks) {
                    if (_network.networkId != -1) {
                        _network.priority = 0;
                        wifiManager.updateNetwork(_network);
                    }
                }
                // After the reset every entry, the target included, holds priority 0, so the
                // target ends up at 1.
                max = 0;
            }
        }
        if (targetNetwork != null) {
            wifiManager.disconnect();
            // Example: other networks at priorities 3 and 7 give the target 8, ranking it above
            // every other saved network. The disconnect before and the reassociate after make the
            // supplicant choose again using the new priorities.
            targetNetwork.priority = max + 1;
            wifiManager.updateNetwork(targetNetwork);
            wifiManager.saveConfiguration();
            wifiManager.reassociate();
            return true;
        }
        return false;
    }

    /**
     * Disables only the first saved entry whose unquoted SSID matches and saves the result.
     * Returns false when Wi-Fi is off, the list is null or nothing matches.
     */
    public boolean disableNetwork(String ssid) {
        if (ssid == null || !isEnabled())
            return false;
        String targetSSID = ssid.replace("\"", "");
        List<WifiConfiguration> configuredNetworks = getConfiguredNetworks();
        if (configuredNetworks != null)
            for (WifiConfiguration network : configuredNetworks) {
                if (network.SSID != null && network.SSID.replace("\"", "").equals(targetSSID)) {
                    wifiManager.disableNetwork(network.networkId);
                    wifiManager.saveConfiguration();
                    return true;
                }
            }
        return false;
    }

    /**
     * Same first-match lookup as disableNetwork; attemptConnect is passed straight to
     * WifiManager.enableNetwork.
     */
    public boolean enableNetwork(String ssid, boolean attemptConnect) {
        if (ssid == null || !isEnabled())
            return false;
        String targetSSID = ssid.replace("\"", "");
        List<WifiConfiguration> configuredNetworks = getConfiguredNetworks();
        if (configuredNetworks != null)
            for (WifiConfiguration network : configuredNetworks) {
                if (network.SSID != null && network.SSID.replace("\"", "").equals(targetSSID)) {
                    wifiManager.enableNetwork(network.networkId, attemptConnect);
                    wifiManager.saveConfiguration();
                    return true;
                }
            }
        return false;
    }

    public List<WifiConfiguration> getConfiguredNetworks() {
        return wifiManager.getConfiguredNetworks();
    }

    public String getConnectionIP() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return formatIpAddress(wifiInfo.getIpAddress());
    }

    public String getConnectionMacAddress() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getMacAddress();
    }

    public int getConnectionRssi() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getRssi();
    }

    public String getConnectionSSID() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        // "0x" is returned when WifiInfo has no SSID, and isConnected tests for exactly this
        // value, so both must change together.
        return ssid != null ? ssid.replace("\"", "") : "0x";
    }

    public String getGatewayIP() {
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        return formatIpAddress(dhcpInfo.gateway);
    }

    public List<ScanResult> getScanResults() {
        return wifiManager.getScanResults();
    }

    /**
     * The method is looked up on the manager's runtime class because it is not public API. A
     * missing method or a failing call both end up here and return null.
     */
    public WifiConfiguration getWifiApConfiguration() {
        try {
            Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
            return (WifiConfiguration) method.invoke(wifiManager);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getWifiApGatewayIP() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface intf = interfaces.nextElement();
                String displayName = intf.getDisplayName();
                // Returns the first non-loopback address on an interface whose name contains
                // wlan0, eth0 or ap0. Addresses containing ':' are dropped, which excludes IPv6
                // literals.
                if (displayName.contains("wlan0") || displayName.contains(
                        "eth0") || displayName.contains("ap0")) {
                    Enumeration<InetAddress> ips = intf.getInetAddresses();
                    while (ips.hasMoreElements()) {
                        InetAddress ip = ips.nextElement();
                        if (!ip.isLoopbackAddress()) {
                            if (!ip.getHostAddress().contains(":")) {
                                return ip.getHostAddress();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure while enumerating interfaces gives null, the same result as finding no
            // matching address.
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * The reflective result is unboxed straight to int. If the lookup or call fails,
     * WIFI_AP_STATE_FAILED is reported instead.
     */
    public int getWifiApState() {
        try {
            Method method = wifiManager.getClass().getMethod("getWifiApState");
            return (Integer) method.invoke(wifiManager);
        } catch (Exception e) {
            e.printStackTrace();
            return WIFI_AP_STATE_FAILED;
        }
    }

    /**
     * Builds an IP-to-MAC map from /proc/net/arp, splitting each row on runs of spaces. A row is
     * kept only when its third column is "0x2" and its fourth looks like a colon-separated MAC.
     * The header row fails these tests. On a read error, the entries collected so far are still
     * returned.
     */
    public HashMap getWifiListFromArp() {
        HashMap<String, String> stationList = new HashMap<String, String>( );
        String line    = null;
        String[] split = null;
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"));
            while ((line = reader.readLine()) != null) {
                split = line.split(" +");
                if (split.length > 3 && split[2].equals("0x2") && split[3]
                        .matches("..:..:..:..:..:..")) {
                    stationList.put(split[0], split[3]);
                }
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stationList;
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    public boolean isConnected() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Requires both an active network in CONNECTED state and a Wi-Fi SSID other than the "0x"
        // placeholder, so a link on another transport with no Wi-Fi SSID reads as not connected.
        return networkInfo != null && (networkInfo.getState() == NetworkInfo.State.CONNECTED) &&
                !getConnectionSSID().equals("0x");
    }

    public boolean isEnabled() {
        return wifiManager.isWifiEnabled();
    }

    /**
     * Always false while the hotspot is off. Otherwise it checks whether the given IP appears in
     * the ARP table.
     */
    public boolean isWifiApConnected(String ipAddress) {
        if (isWifiApEnabled()) {
            HashMap<String, String> stationList = getWifiListFromArp ();
            if (ipAddress == null) {
                // A null ipAddress asks whether any ARP entry exists at all.
                return stationList.size() > 0 ? true : false;
            }
            return stationList.containsKey (ipAddress);
        }
        return false;
    }

    public boolean isWifiApEnabled() {
        try {
            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            return (Boolean) method.invoke(wifiManager);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Turning Wi-Fi on first shuts the hotspot off, while turning it off leaves the hotspot as it
     * is.
     */
    public boolean setEnabled(boolean enabled) {
        if (enabled && isWifiApEnabled())
            setWifiApEnabled(null, false);
        return wifiManager.setWifiEnabled(enabled);
    }

    /**
     * Reflective setter. Unlike the other reflective calls, a failure here returns false without
     * printing a stack trace.
     */
    public boolean setWifiApConfiguration(WifiConfiguration config) {
        try {
            Method method = wifiManager.getClass().getMethod(
                    "setWifiApConfiguration", WifiConfiguration.class);
            return (Boolean) method.invoke(wifiManager, config);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The method is looked up before Wi-Fi is touched, so a device without it returns false with
     * station Wi-Fi left on. Enabling switches station Wi-Fi off first, and disabling always
     * passes a null configuration.
     */
    public boolean setWifiApEnabled(WifiConfiguration configuration, boolean enabled) {
        try {
            Method method = wifiManager.getClass().getMethod("setWifiApEnabled",
                    WifiConfiguration.class, boolean.class);
            if (enabled && wifiManager.isWifiEnabled())
                wifiManager.setWifiEnabled(false);
            return (Boolean) method.invoke(wifiManager, enabled ? configuration : null, enabled);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Edits the current hotspot configuration in place for the chosen security mode, then turns
     * the hotspot on or off with it. For modes 0 to 2, a missing configuration or a null ssid, or
     * a null pass for the WPA modes, returns false before any change is made.
     */
    public boolean setWifiApEnabled(String ssid, String pass, int security, boolean enabled) {
        WifiConfiguration configuration = getWifiApConfiguration();
        boolean success = false;
        // The range test lets an unknown security value reach the default branch even without a
        // configuration; that branch only ever passes null, so it never dereferences the
        // configuration.
        if (configuration == null && security >= WIFI_SECURITY_NONE
                && security <= WIFI_SECURITY_WPA2)
            return false;
        switch (security) {
            case WIFI_SECURITY_NONE: {
                if (ssid == null)
                    return false;
                // The SSID and key are stored unquoted here, unlike createConfiguration, which
                // wraps them in quotes for client entries.
                configuration.SSID = ssid;
                configuration.preSharedKey = null;
                configuration.wepKeys = new String[4];
                configuration.hiddenSSID = false;
                configuration.allowedKeyManagement.clear();
                configuration.allowedKeyManagement.set(
                        WifiConfiguration.KeyMgmt.NONE, true);
                configuration.allowedProtocols.clear();
                configuration.allowedAuthAlgorithms.clear();
                break;
            }

            case WIFI_SECURITY_WPA: {
                if (ssid == null || pass == null)
                    return false;
                configuration.SSID = ssid;
                configuration.preSharedKey = pass;
                configuration.wepKeys = new String[4];
                configuration.hiddenSSID = false;
                configuration.allowedKeyManagement.clear();
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE, false);
                configuration.allowedKeyManagement
                        .set(WifiConfiguration.KeyMgmt.WPA_PSK, true);
                configuration.allowedProtocols.clear();
                configuration.allowedAuthAlgorithms.clear();
                configuration.allowedAuthAlgorithms
                        .set(WifiConfiguration.AuthAlgorithm.OPEN, true);
                break;
            }

            case WIFI_SECURITY_WPA2: {
                if (ssid == null || pass == null)
                    return false;
                configuration.SSID = ssid;
                configuration.preSharedKey = pass;
                configuration.wepKeys = new String[4];
                configuration.hiddenSSID = false;
                configuration.allowedKeyManagement.clear();
                // All standard key-management bits are cleared explicitly, so that only the
                // index-4 bit set below stays on.
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE, false);
                configuration.allowedKeyManagement.set(
                        WifiConfiguration.KeyMgmt.WPA_PSK, false);
                configuration.allowedKeyManagement.set(
                        WifiConfiguration.KeyMgmt.WPA_EAP, false);
                configuration.allowedKeyManagement.set(
                        WifiConfiguration.KeyMgmt.IEEE8021X, false);
                // Index 4 is the hidden WPA2_PSK key management
                configuration.allowedKeyManagement.set(4, true);
                configuration.allowedProtocols.clear();
                configuration.allowedAuthAlgorithms.clear();
                configuration.allowedAuthAlgorithms
                        .set(WifiConfiguration.AuthAlgorithm.OPEN, true);
                break;
            }

            default: {
                // An unknown security mode cannot turn the hotspot on, but it can still turn it
                // off.
                if (enabled)
                    return false;
                return setWifiApEnabled(enabled ? configuration : null, enabled);
            }
        }
        // Cipher sets are emptied for every mode, so ciphers that were enabled on the old
        // configuration do not carry over.
        configuration.allowedPairwiseCiphers.clear();
        configuration.allowedGroupCiphers.clear();

        success = setWifiApEnabled(enabled ? configuration : null, enabled);
        return success;
    }

    /**
     * Only requests a scan; results are read later through getScanResults.
     */
    public boolean startScan() {
        return wifiManager.startScan();
    }
}
