/*
 * Posts announcement pushes straight into the messaging service and follows them through the
 * system notification, the launcher's hand-off to the inbox screen, the inbox list and the stored
 * counts. Each test starts from an empty store and a network setup that is not a camera's Wi-Fi,
 * because both are process-wide. The first test runs the whole read path in order: receive, tap
 * the notification, let the launcher forward, read the row, follow its link and go back. The other
 * tests check that messages are stored once per id, and that the connected-camera notification
 * opens and closes the inbox without marking anything read.
 */
package com.callelia.cycliqplus2.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.TestNetwork;
import com.callelia.cycliqplus2.data.local.DataHelper;
import com.callelia.cycliqplus2.firebase.MyFirebaseMessagingService;
import com.callelia.cycliqplus2.ui.scanning.ScanningActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.zenlavik.util.WifiUtil;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J23: an announcement pushed to the app is kept, notified, and read in the notification inbox. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementsJobTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own created
     * service; the stored announcements are shared, and the empty-inbox step below clears them.
     */
    private final MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

    /** The store is a process-wide singleton: start each test with an empty inbox. */
    @Before
    public void emptyInbox() {
        // Clearing here is what lets the size and count assertions expect exactly one row or one
        // unread item.
        DataHelper.getInstance().deleteNotificationModel();
    }

    /** Not on a camera's Wi-Fi: the phone's gateway is this machine (a fresh WifiUtil for this test's application). */
    @Before
    public void notOnACamerasWifi() {
        TestNetwork.notOnACamerasWifi();
    }

    /**
     * The end-to-end read path: the inbox is reached only through the notification's own content
     * intent, never by starting it directly.
     */
    @Test
    public void readAnAnnouncementFromItsNotification() {
        // The payload carries id, title, description and link as plain strings, the same shape a
        // data message delivers.
        service.onMessageReceived(new RemoteMessage("/topics/announcement_android", Map.of(
                "id", "7", "title", "New firmware", "description", "Update your camera", "link", "https://callelia.com/news")));

        List<Notification> posted = shadowOf(manager()).getAllNotifications();
        assertEquals(1, posted.size());
        // The pending intent's saved intent is what a real tap would send, and it targets the
        // launcher rather than the inbox.
        Intent opened = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        ScanningActivity scanning = Robolectric.buildActivity(ScanningActivity.class, opened).create().start().resume().get();
        // The launcher forwards to the inbox after its own start-up work, so the main looper is
        // run on for a second before the next started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent inbox = shadowOf(scanning).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), inbox.getComponent().getClassName());

        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, inbox).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.notification_recyclerView);
        assertEquals(1, list.getChildCount());
        assertEquals("New firmware", ((TextView) list.getChildAt(0).findViewById(R.id.adapter_notification_title)).getText().toString());
        // Opening the inbox cancels every posted notification, not just the announcement's own.
        assertTrue(shadowOf(manager()).getAllNotifications().isEmpty());
        // The unread count reaches zero only after a further half second of main-looper time, so
        // it is checked after that wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, DataHelper.getInstance().getNewNotificationCount());

        list.getChildAt(0).performClick();
        // Tapping a row starts an activity whose data is the announcement's link.
        assertEquals("https://callelia.com/news", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.onBackPressed();
        // Back from the inbox starts the launcher again instead of just finishing.
        assertEquals(ScanningActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A message without a numeric id is dropped; one with a known id is notified again but kept once. */
    @Test
    public void messagesAreKeptOnceByTheirId() {
        // Without an id the message is neither stored nor notified.
        service.onMessageReceived(new RemoteMessage("/topics/announcement_android", Map.of("title", "No id")));
        assertTrue(DataHelper.getInstance().getAllNotifications().isEmpty());
        assertTrue(shadowOf(manager()).getAllNotifications().isEmpty());

        // Sent on a different topic from the first test, the stored type depends on the topic; the
        // test expects 5 for this one.
        RemoteMessage message = new RemoteMessage("/topics/fly6gen3_android", Map.of("id", "3", "title", "Gen3 tips", "description", "d"));
        service.onMessageReceived(message);
        // The same message twice: storage is keyed by id, so the store keeps one entry while a
        // second notification is still posted.
        service.onMessageReceived(message);
        assertEquals(1, DataHelper.getInstance().getAllNotifications().size());
        assertEquals(5, DataHelper.getInstance().getAllNotifications().get(0).getType());
        assertEquals(2, shadowOf(manager()).getAllNotifications().size());
    }

    /** A tap on the connected-camera notification closes the inbox again; it leaves announcements unread and notifications posted. */
    @Test
    public void tappingTheConnectedCameraNotificationLeavesTheInboxUnread() {
        service.onMessageReceived(new RemoteMessage("/topics/announcement_android", Map.of("id", "8", "title", "Tips", "description", "d")));
        // Posts the connected-camera notification under id 5, the id that getNotification(5) later
        // reads back.
        PushNotification.persistentNotification(RuntimeEnvironment.getApplication(), 5, "Fly12CE");
        assertEquals(2, shadowOf(manager()).getAllNotifications().size());

        Intent tapped = shadowOf(shadowOf(manager()).getNotification(5).contentIntent).getSavedIntent();
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, tapped).setup().get();
        // A second of main-looper time gives the inbox time to finish on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
        assertEquals(2, shadowOf(manager()).getAllNotifications().size());
        // The announcement stays unread and both notifications stay posted, unlike the read path
        // above.
        assertEquals(1, DataHelper.getInstance().getNewNotificationCount());
    }

    /**
     * Looked up afresh on each call, so it always reflects the test's own application.
     */
    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
