/*
 * Runs as a background job that checks Strava for a newer activity whenever a Strava token is
 * stored. StravaAPIUtils.checkUpdates reports the latest activity as an id and a timestamp. The
 * callback compares these with the id and date that an earlier reply saved in shared preferences.
 * A different id with a strictly later date raises a notification that opens ScanningActivity, but
 * only if the notification preference is on. Every well-formed reply then overwrites the saved
 * pair, so the next run compares against it.
 */
package com.callelia.cycliqplus2.worker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.preferences.OverlaySharedPrefUtility;
import com.callelia.cycliqplus2.data.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.ui.listeners.StravaListener;
import com.callelia.cycliqplus2.ui.scanning.ScanningActivity;
import com.callelia.cycliqplus2.utils.StravaAPIUtils;
import com.callelia.cycliqplus2.utils.StringUtils;
import com.callelia.cycliqplus2.utils.TimeUtils;

import timber.log.Timber;

public class StravaCheckWorker extends Worker {
    private final String TAG = "StravaCheckWorker";

    public StravaCheckWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    //call to check for Strava update
    @NonNull
    @Override
    public Result doWork() {

        try {
            Timber.d("Strava worker: doWork() starting...");

            final Context context = getApplicationContext();

            String token = OverlaySharedPrefUtility.getInstance(context).getStravaToken();
            // With a blank token nothing is checked, and the job still reports success.
            if (StringUtils.isNotBlank(token)) {
                StravaAPIUtils.checkUpdates(token, new StravaListener() {
                    @Override
                    public void onSuccess(String response) {
                        // The reply must be exactly "<id> <timestamp>". Any other number of
                        // space-separated parts, such as one or three, drops the reply and saves
                        // nothing.
                        String[] stravaAct = response.split(" ");
                        if (stravaAct.length != 2)
                            return;

                        String activityId = stravaAct[0];

                        // The trailing 'Z' is matched as a literal in the pattern, and the result
                        // is held as whole seconds in an int.
                        int stravaDateSeconds = TimeUtils.getTimeSeconds(stravaAct[1], "yyyy-MM-dd'T'HH:mm:ss'Z'");

                        String savedActID = SharedPrefUtility.getInstance(context).getStringValue(SharedPrefUtility.LATEST_ACTIVITY_ID);
                        String savedActDate = SharedPrefUtility.getInstance(context).getStringValue("latest_activity_date");

                        // On the first reply no date is saved yet, so nothing is shown and the
                        // reply only becomes the baseline.
                        if (StringUtils.isNotBlank(savedActDate)) {
                            // The saved date is the String.valueOf of an int written at the end of
                            // this callback, so it parses back to that int.
                            int savedActDateSeconds = Integer.parseInt(savedActDate);
                            // Both conditions must hold. For example, saved 1000 with new date
                            // 1200 and a new id notifies, but the same id or a date of 1000 or
                            // less does not.
                            if (!activityId.equals(savedActID) && stravaDateSeconds > savedActDateSeconds) {
                                if (SharedPrefUtility.getInstance(context).getBooleanValue(SharedPrefUtility.SHOW_NOTIFICATION)) {
                                    showNotification(context);
                                }
                            }
                        }

                        SharedPrefUtility.getInstance(context).setStringValue(SharedPrefUtility.LATEST_ACTIVITY_ID, activityId);
                        SharedPrefUtility.getInstance(context).setStringValue("latest_activity_date", String.valueOf(stravaDateSeconds));
                    }

                    @Override
                    public void onFail() {
                    }
                });
            }

            Timber.d("Strava worker: doWork() finished");

            return Result.success();
        } catch (Exception e) {
            e.printStackTrace();
            // Only an exception thrown inside doWork reaches this branch and marks the work as
            // failed.
            return Result.failure();
        }
    }

    /**
     * Ensures that channel "1" exists on API 26 and later, then posts notification 9191, whose tap
     * opens ScanningActivity.
     */
    private void showNotification(Context context) {
        String notifMsg = context.getString(R.string.notification_msg);

        Intent intent = new Intent(context, ScanningActivity.class);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Timber.i("Running SDK 26+/Android 8+ code...");
            String CHANNEL_ID = "1";
            // The channel is only created when it is absent, so an existing channel keeps whatever
            // settings it already has.
            NotificationChannel mChannel = mNotificationManager != null ? mNotificationManager.getNotificationChannel(CHANNEL_ID) : null;
            if (mChannel == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                mChannel = new NotificationChannel(CHANNEL_ID, notifMsg, importance);
                mChannel.enableLights(false);
                mChannel.setDescription(notifMsg);
                mChannel.setVibrationPattern(new long[]{0});
                mChannel.enableVibration(true);
                if (mNotificationManager != null) {
                    mNotificationManager.createNotificationChannel(mChannel);
                }
            }
        }

        // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TOP with
        // SINGLE_TOP reuses an existing ScanningActivity instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_ONE_SHOT lets the pending intent fire once, and an explicit mutability flag is
        // required when targeting Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 9191, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // The channel id must match the "1" used when creating the channel above, or the
        // notification has no channel on API 26 and later.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "1")
                        .setSmallIcon(R.drawable.ico_notif)
                        .setContentTitle(context.getString(R.string.notification_title))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(notifMsg))
                        .setContentText(notifMsg)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);

        Notification notification = mBuilder.build();

        if (mNotificationManager != null) {
            // Reusing id 9191 replaces a notification from an earlier run that is still showing,
            // instead of adding another.
            mNotificationManager.notify(9191, notification);
        }
    }
}
