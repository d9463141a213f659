/*
 * Shows the locally stored notifications in a list, or an empty-state message when there are none,
 * and cancels the app's posted system notifications when the screen builds its list. When launched
 * with the from_device_connected extra, it navigates back at once and builds nothing. When the
 * fromNotification extra is true, back navigation goes to the scan screen instead of the previous
 * activity. Half a second after the list is bound, DataHelper.setAllNotificationStatus is called.
 */
package com.callelia.cycliqplus2.ui.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.local.DataHelper;
import com.callelia.cycliqplus2.data.model.NotificationModel;
import com.callelia.cycliqplus2.ui.bases.BaseActivity;
import com.callelia.cycliqplus2.utils.ActivityUtils;

import java.util.List;

import timber.log.Timber;

public class NotificationActivity extends BaseActivity {

    /**
     * Read from the intent extras in onCreate and checked in onBackPressed; it stays false when
     * the intent has no extras or lacks the key.
     */
    private boolean fromNotification = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if(getIntent().getExtras()!=null) {
            fromNotification = getIntent().getExtras().getBoolean("fromNotification");
        }

        // Opened from a device connect/disconnect notification
        if (getIntent().getStringExtra("from_device_connected") != null) {
            Timber.tag("Device Connected Notification ").i(getIntent().getStringExtra("from_device_connected"));
            // onCreate returns here, so initialize() below does not run after this back
            // navigation.
            onBackPressed();
            return;
        }

        initialize();
    }

    private void initialize() {

        initToolbar(false, getString(R.string.notifications), R.drawable.ico_back);

        RecyclerView recyclerView = findViewById(R.id.notification_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        TextView notificationTextView = findViewById(R.id.notification_msg);

        // Cancels every notification this app has posted; getSystemService can return null, so the
        // manager is checked first.
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }

        // With at least one stored notification the list is shown and the message hidden; with
        // none, the message is shown and the list hidden.
        if(DataHelper.getInstance().getAllNotifications().size()>0) {
            notificationTextView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            List<NotificationModel> notificationList = DataHelper.getInstance().getAllNotifications();

            NotificationAdapter adapter = new NotificationAdapter(this, notificationList);
            recyclerView.setAdapter(adapter);

            // The Handler is bound to the main thread's looper, because onCreate runs there, so
            // the status update runs on that thread 500 ms after the adapter is set.
            new Handler().postDelayed(() -> {
                DataHelper.getInstance().setAllNotificationStatus();
            }, 500);
        }else {
            notificationTextView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {

        // With fromNotification set, ActivityUtils sends the user to the scan screen; otherwise
        // the default back behaviour finishes this activity.
        if(fromNotification)
            ActivityUtils.backToScanActivity(this);
        else
            super.onBackPressed();

    }
}
