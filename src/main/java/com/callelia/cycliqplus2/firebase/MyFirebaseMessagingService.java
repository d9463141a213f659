/*
 * Receives Firebase Cloud Messaging data messages, stores each new one as a NotificationModel and
 * shows a system notification for it. The device type comes from the topic the message was sent
 * from. The id, title, description, link and image come from the data map. The database is checked
 * by id so a repeated id is not stored twice. After an insert, the menus of the two static
 * activity references are invalidated. Every data message that gets past parsing is still shown as
 * a notification, duplicates included.
 */
package com.callelia.cycliqplus2.firebase;

import com.callelia.cycliqplus2.data.local.DataHelper;
import com.callelia.cycliqplus2.data.model.NotificationModel;
import com.callelia.cycliqplus2.ui.main.MainActivity;
import com.callelia.cycliqplus2.ui.scanning.ScanningActivity;
import com.callelia.cycliqplus2.utils.NotificationUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import timber.log.Timber;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Timber.d("From: %s", remoteMessage.getFrom());

            // Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0 && remoteMessage.getFrom() != null) {
                String data = remoteMessage.getData().toString();
                Timber.d("Message data payload: %s", data);
                Timber.d("Firebase Notification " + data + " " + remoteMessage.getFrom());

                int device_type;
                // Device type from the topic the message was sent to
                if (remoteMessage.getFrom().toUpperCase().equals("/topics/fly12_android".toUpperCase()))
                    device_type = 2;
                else if (remoteMessage.getFrom().toUpperCase().equals("/topics/fly12ce_android".toUpperCase()))
                    device_type = 3;
                else if (remoteMessage.getFrom().toUpperCase().contains("/topics/fly6ce_android".toUpperCase()))
                    device_type = 4;
                else if (remoteMessage.getFrom().toUpperCase().contains("/topics/fly6gen3_android".toUpperCase()))
                    device_type = 5;
                else
                    device_type = 1;

                // A missing or non-numeric id makes parseInt throw, and the outer catch then
                // prints it, so the message is neither stored nor shown.
                int id = Integer.parseInt(remoteMessage.getData().get("id"));
                String title = remoteMessage.getData().get("title");
                String description = remoteMessage.getData().get("description");
                String link = remoteMessage.getData().get("link");
                String webURL = remoteMessage.getData().get("image");

                // Stays 1 unless a notification with this id is already stored.
                int isInsert = 1;

                if (DataHelper.getInstance().notificationExists(id)) {
                    isInsert = 0;
                }
                if (isInsert == 1) {
                    long insertStatus = DataHelper.getInstance().insertNotificationModel(new NotificationModel(
                            id, device_type, title, description, link, 1, webURL
                    ));
                    Timber.d("Database response: %s", insertStatus);

                    try {
                        // Each activity reference is invalidated in its own try, so a null
                        // reference only prints a trace and does not stop the other refresh or the
                        // notification below.
                        ScanningActivity.scanningActivity.invalidateOptionsMenu();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        MainActivity.mainActivity.invalidateOptionsMenu();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Show the notification
                NotificationUtils.firebaseMessageNotification(this, title, description, webURL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
