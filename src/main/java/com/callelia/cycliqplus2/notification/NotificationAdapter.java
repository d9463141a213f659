/*
 * Binds a list of NotificationModel objects to rows of the notification_adapter layout. Each row
 * shows a type icon, a title and a description, highlights unread items, and opens the item's link
 * when tapped. The list is held by reference, and its size gives the row count.
 */
package com.callelia.cycliqplus2.notification;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.models.NotificationModel;
import com.callelia.cycliqplus2.utils.Utility;
import com.callelia.cycliqplus2.utils.Values;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {
    private Activity mActivity;
    private List<NotificationModel> mNotificationList;

    NotificationAdapter(Activity activity, List<NotificationModel> notificationList) {
        this.mActivity = activity;
        this.mNotificationList = notificationList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // gives the row its layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        NotificationModel model = mNotificationList.get(position);

        // Both branches set a colour because rows are recycled. Without the explicit 0, which is
        // fully transparent, a read item could keep the highlight left by an earlier unread one.
        int backgroundColor = model.isNew() ? mActivity.getResources().getColor(R.color.whiteTrans20) : 0;
        holder.layout.setBackgroundColor(backgroundColor);

        holder.imageView.setImageResource(Values.getImageResource(model.getType()));
        holder.titleTextView.setText(model.getTitle());
        holder.descTextView.setText(model.getDescription());

        // The listener is replaced on each bind, so a recycled row opens the link of the item it
        // now shows.
        holder.itemView.setOnClickListener(v -> Utility.openLink(mActivity, model.getLink()));
    }

    @Override
    public int getItemCount() {
        return mNotificationList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout layout;
        private ImageView imageView;
        private TextView titleTextView;
        private TextView descTextView;

        ViewHolder(View itemView) {
            super(itemView);
            // These casts need the ids in notification_adapter to be exactly these view types;
            // otherwise a ClassCastException is thrown when the row is created.
            layout = (RelativeLayout) itemView.findViewById(R.id.adapter_notification_layout);
            imageView = (ImageView) itemView.findViewById(R.id.adapter_notification_image);
            titleTextView = (TextView) itemView.findViewById(R.id.adapter_notification_title);
            descTextView = (TextView) itemView.findViewById(R.id.adapter_notification_description);
        }
    }
}
