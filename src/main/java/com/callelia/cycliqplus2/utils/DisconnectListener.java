/*
 * Schedules a one-shot ten-second countdown. When it fires, a background AsyncTask checks whether
 * the app's process is in the foreground, and only then is the supplied listener's doDisconnect
 * called. A single static timer is shared under the class lock: starting again cancels the pending
 * countdown and replaces it, and stopDisconnectTimer cancels it outright. The listener runs on the
 * timer's own thread, not the main thread.
 */
package com.callelia.cycliqplus2.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import timber.log.Timber;

public class DisconnectListener {

    public interface AutoDisconnectListener {
        public void doDisconnect();
    }

    /**
     * Delay in milliseconds before the foreground check runs: 10 * 1000 = 10000, so ten seconds.
     */
    static final int DISCONNECT_TIME = 10 * 1000;

    /**
     * The one pending timer, or null; it is read and written only while holding the
     * DisconnectListener class lock.
     */
    static Timer mtimer;

    public synchronized static void startDisconnectTimer(final Context context, final AutoDisconnectListener autoDisconnectListener)
    {
        Timber.i("Running startDisconnectTimer()...");

        // Cancelling the old timer first means repeated calls only ever leave the latest countdown
        // alive, so each call restarts the full ten seconds.
        if (mtimer != null) {
            mtimer.cancel();
            mtimer = null;
        }

        final Timer timer = new Timer();
        mtimer = timer;
        mtimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Cancelling the Timer once its only task has fired ends the timer's background
                // thread.
                this.cancel();
                timer.cancel();
                synchronized (DisconnectListener.class) {
                    // Compare before clearing: if start was called again meanwhile, mtimer already
                    // holds the newer timer and must not be set to null.
                    if (mtimer == timer) {
                        mtimer = null;
                    }
                }

                try {
                    // get() blocks this timer thread until the background check returns; if it is
                    // interrupted or the check throws, the stack trace is printed and no
                    // disconnect happens.
                    boolean isForeground = new ForegroundCheckTask().execute(context).get();
                    if (isForeground) {
                        autoDisconnectListener.doDisconnect();
                    }
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }
            }

        }, DISCONNECT_TIME);
    }

    public synchronized static void stopDisconnectTimer() {
        Timber.i("Running stopDisconnectTimer()...");
        if (mtimer != null) {
            mtimer.cancel();
            mtimer = null;
        }
    }

    static class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Context... params) {
            final Context context = params[0].getApplicationContext();
            return isAppOnForeground(context);
        }

        private boolean isAppOnForeground(Context context) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            // A null process list counts as not in the foreground, so no disconnect follows.
            if (appProcesses == null) {
                return false;
            }

            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // The app is matched by a process name equal to the package name, so only the main
                // process counts and other processes of the app are ignored.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }

            return false;
        }
    }
}
