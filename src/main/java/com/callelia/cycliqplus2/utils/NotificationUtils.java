/*
 * Posts two kinds of notification, pushed messages and the bike alarm alert, each on its own
 * channel created from Android 8 on before posting. Both open ScanningActivity when tapped. Each
 * message gets its own id, so messages stack, while the alarm always reuses one fixed id, so a new
 * alarm replaces the one before.
 */
package com.callelia.cycliqplus2.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.ui.scanning.ScanningActivity;

import java.io.InputStream;
import java.net.URL;

import timber.log.Timber;

public class NotificationUtils {

    /**
     * Changing a channel id creates a new channel, and the user's settings for the old one no
     * longer apply.
     */
    private static final String MESSAGE_CHANNEL_ID = "messages";
    private static final String ALARM_CHANNEL_ID = "bike_alarm";
    /**
     * Used as both the notification id and the PendingIntent request code, so each alarm replaces
     * the previous one.
     */
    private static final int ALARM_NOTIFICATION_ID = 5;

    /**
     * Shows a pushed message. Tapping it opens the app's notification list. The picture, when
     * given, is downloaded here, so call this off the main thread.
     */
    public static void firebaseMessageNotification(Context context, String title, String description, String imageUrl) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8; creating an existing channel again changes nothing,
        // so it runs on each call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(MESSAGE_CHANNEL_ID,
                    context.getString(R.string.messages_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, ScanningActivity.class);
        // ScanningActivity goes on to NotificationActivity for this extra.
        intent.putExtra("fromNotification", true);
        // NEW_TASK is needed when the context is not an activity; CLEAR_TOP with SINGLE_TOP hands
        // the intent to a running ScanningActivity instead of starting another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The time cut to an int serves as notification id and request code, so each message keeps
        // its own notification and its own intent extras.
        int id = (int) System.currentTimeMillis();
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later;
        // FLAG_UPDATE_CURRENT puts this intent's extras into a matching PendingIntent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, MESSAGE_CHANNEL_ID)
                .setSmallIcon(R.drawable.ico_notif)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon))
                .setContentTitle(title)
                .setContentText(description)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // The download blocks; a blank URL or a failed download leaves picture null and falls back
        // to the text style.
        Bitmap picture = StringUtils.isNotBlank(imageUrl) ? download(imageUrl) : null;
        if (picture != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(description));
        } else {
            // Big text lets a long description show in full when expanded instead of being cut to
            // one line.
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(description));
        }
        manager.notify(id, builder.build());
    }

    /**
     * Tells the user, while the app is in the background, that the camera's bike alarm went off.
     */
    public static void alarmNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(ALARM_CHANNEL_ID,
                    context.getString(R.string.bike_alarm), NotificationManager.IMPORTANCE_HIGH);
            // From Android 8 the channel, not the builder, decides vibration and importance, and
            // its settings are fixed once it is first created.
            channel.enableVibration(true);
            manager.createNotificationChannel(channel);
        }
        Intent intent = new Intent(context, ScanningActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // PRIORITY_HIGH and DEFAULT_ALL decide sound, vibration and priority only below Android 8,
        // where there are no channels.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ALARM_CHANNEL_ID)
                .setSmallIcon(R.drawable.ico_notif)
                .setContentTitle(context.getString(R.string.bike_alarm))
                .setContentText(context.getString(R.string.alarm_triggered_msg))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, ALARM_NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(ALARM_NOTIFICATION_ID, builder.build());
    }

    private static Bitmap download(String imageUrl) {
        // The stream is closed by try-with-resources; data that cannot be decoded gives null, just
        // like a failed download.
        try (InputStream in = new URL(imageUrl).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
    }
}
