package com.callelia.cycliqplus2.ui.settings;

import static com.callelia.cycliqplus2.ui.settings.ConnectedCamera.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqsdk.bluetooth.FakeCamera;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J11, J12: the About screen (names, versions, the maker's firmware check) and diagnostics with its
 * report. The phone's network is a proxy on this machine that records where each request goes and
 * then drops it, so the server's part stops there.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private ServerSocket proxy;
    private ProxySelector previous;

    @Before
    public void setUp() throws IOException {
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (!proxy.isClosed()) {
                try (Socket socket = proxy.accept()) {
                    requests.add(new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII)).readLine());
                } catch (IOException e) {
                    // closed
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        previous = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), proxy.getLocalPort())));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    @After
    public void tearDown() throws IOException {
        ProxySelector.setDefault(previous);
        proxy.close();
        ConnectedCamera.forget();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsTheVersionsAndDiagnosticsSendTheReport() {
        FakeCamera camera = ConnectedCamera.connect(BluetoothDeviceType.Fly12CE, "FLY12CE-1234");
        camera.answer("get ver", "VER V1.02");
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        await(() -> camera.commands().contains("SYNC"));
        hub.findViewById(R.id.setting_about_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingAboutActivity.class.getName(), intent.getComponent().getClassName());
        SettingAboutActivity about = Robolectric.buildActivity(SettingAboutActivity.class, intent).setup().get();
        await(() -> !text(about, R.id.about_serialNo).isEmpty());
        assertEquals("1.05", text(about, R.id.about_firmwareVersion));
        assertEquals("1.02", text(about, R.id.about_bleVersion));
        assertEquals("ABC123", text(about, R.id.about_serialNo));
        assertEquals("FLY12CE-1234", text(about, R.id.about_name));
        // The firmware check went to the maker's server.
        await(() -> requests.stream().anyMatch(r -> r.startsWith("CONNECT callelia.com:443")));

        about.findViewById(R.id.about_moreInfoLayout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsDiagnostics.class.getName(), intent.getComponent().getClassName());
        SettingsDiagnostics diagnostics = Robolectric.buildActivity(SettingsDiagnostics.class, intent).setup().get();
        await(() -> !text(diagnostics, R.id.diagnostics_serial_number).isEmpty());
        assertEquals("ABC123", text(diagnostics, R.id.diagnostics_serial_number));
        assertEquals("1080p 30fps", text(diagnostics, R.id.diagnostics_video_reso));
        requests.clear();
        diagnostics.findViewById(R.id.diagnostics_send_report).performClick();
        await(() -> requests.stream().anyMatch(r -> r.startsWith("CONNECT callelia.com:443")));
        assertTrue(requests.toString(), requests.size() > 0);
    }
}
