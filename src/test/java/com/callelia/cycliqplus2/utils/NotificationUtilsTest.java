/*
 * Checks NotificationUtils' pushed-message and alarm notifications through the shadow
 * NotificationManager. The pushed-message test serves a PNG from a local HttpServer on a free port
 * so the picture download can succeed. A second message then points at a port with no server, to
 * check the text-only fallback. Each notification's content intent is read back as the saved
 * Intent to check that it opens ScanningActivity.
 */
package com.callelia.cycliqplus2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.callelia.cycliqplus2.ui.scanning.ScanningActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void pushedMessageShowsItsPictureAndOpensTheNotificationList() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 20x10 PNG is encoded once; the handler sends these same bytes on every request.
        Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port; getAddress().getPort() gives the real one for
        // the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/news.png", exchange -> {
            // The declared length equals the byte count, so the client reads the whole body.
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
        try {
            NotificationUtils.firebaseMessageNotification(context, "New firmware", "Update your camera.",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/news.png");
        } finally {
            // The server stops as soon as the call returns, yet the picture is found below, so the
            // download completes within the call.
            server.stop(0);
        }
        Notification message = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New firmware", message.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(message.extras.get(Notification.EXTRA_PICTURE));
        Intent open = shadowOf(message.contentIntent).getSavedIntent();
        assertEquals(ScanningActivity.class.getName(), open.getComponent().getClassName());
        // The notification's intent carries "fromNotification" as true, as ActivityUtils' own
        // notification navigation does.
        assertTrue(open.getBooleanExtra("fromNotification", false));

        // A picture that can't be fetched leaves the text in full; each message keeps its own
        // notification.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Nothing listens on loopback port 1, so the picture download fails.
        NotificationUtils.firebaseMessageNotification(context, "Tip", "Charge before you ride.", "http://127.0.0.1:1/none.png");
        List<Notification> all = shadowOf(manager).getAllNotifications();
        assertEquals(2, all.size());
        // The test picks the tip by its title rather than relying on the order getAllNotifications
        // returns.
        Notification tip = "Tip".equals(all.get(0).extras.getString(Notification.EXTRA_TITLE)) ? all.get(0) : all.get(1);
        assertNull(tip.extras.get(Notification.EXTRA_PICTURE));
        // Without a picture, the body is kept whole as big text.
        assertEquals("Charge before you ride.", tip.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void bikeAlarmIsAnUrgentNotificationThatOpensTheApp() {
        NotificationUtils.alarmNotification(context);
        Notification alarm = shadowOf(manager).getAllNotifications().get(0);
        // The importance and vibration are read from the channel the notification names, where
        // Android keeps them since channels were introduced.
        NotificationChannel channel = manager.getNotificationChannel(alarm.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertTrue(channel.shouldVibrate());
        // The alarm category applies to the notification itself, not the channel.
        assertEquals(Notification.CATEGORY_ALARM, alarm.category);
        assertEquals(ScanningActivity.class.getName(), shadowOf(alarm.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
