package com.callelia.cycliqplus2;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;

import com.zenlavik.util.WifiUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

/** The phone's network in tests: its Wi-Fi gateway is this machine, so nothing goes to a camera's address. */
public final class TestNetwork {

    private TestNetwork() {
    }

    /** Not on a camera's Wi-Fi: the gateway is 127.0.0.1, and WifiUtil is made afresh for this test's application. */
    public static void notOnACamerasWifi() {
        ReflectionHelpers.setStaticField(WifiUtil.class, "instance", null);
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.gateway = 0x0100007f; // 127.0.0.1, in the little-endian order DhcpInfo uses
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setDhcpInfo(dhcpInfo);
    }

    /** The phone's network reaches the internet (the servers' stand-ins on this machine). */
    public static void online() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
    }
}
