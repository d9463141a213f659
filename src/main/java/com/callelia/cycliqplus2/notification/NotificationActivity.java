/*
 * Shows the stored notifications as a list, or a message when there are none. On creation it reads
 * whether it was opened from a notification and clears the app's status-bar notifications. It then
 * loads every stored notification from DataHelper into a NotificationAdapter and marks them all
 * read half a second later. The launch flag later decides whether Back returns to the scan screen
 * or behaves normally.
 */
package com.callelia.cycliqplus2.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.bases.BaseActivity;
import com.callelia.cycliqplus2.database.DataHelper;
import com.callelia.cycliqplus2.models.NotificationModel;
import com.callelia.cycliqplus2.utils.ActivityUtils;

import java.util.List;

public class NotificationActivity extends BaseActivity {
    private boolean fromNotification = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (getIntent().getExtras() != null) {
            // getBoolean yields false when this extra is absent, so launches without it keep the
            // normal Back behaviour.
            fromNotification = getIntent().getExtras().getBoolean("fromNotification");
        }

        initialize();
    }

    private void initialize() {
        initToolbar(false, getString(R.string.notifications), R.drawable.ico_back);
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.notification_recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(true);

        TextView messageTV = (TextView) findViewById(R.id.notification_msg);

        // dismiss all notifications from status bar
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only those matching the
        // rows shown.
        if (notificationManager != null) notificationManager.cancelAll();

        // get all notifications from database
        if (DataHelper.getInstance().getAllNotifications().size() > 0) {
            messageTV.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            List<NotificationModel> notificationList = DataHelper.getInstance().getAllNotifications();
            NotificationAdapter mAdapter = new NotificationAdapter(this, notificationList);
            mRecyclerView.setAdapter(mAdapter);

            // Rows are bound from models read before this runs, and NotificationModel has no
            // setter. So on this visit, rows keep their unread highlight even after the stored
            // status changes. The no-argument Handler posts to the thread that creates it, here
            // the main thread.
            new Handler().postDelayed(() -> {
                // set all current notifications status as read
                DataHelper.getInstance().setAllNotificationStatus();
            }, 500);
        } else {
            messageTV.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        if (fromNotification) {
            ActivityUtils.backToScanActivity(this);
        } else {
            super.onBackPressed();
        }
    }
}
