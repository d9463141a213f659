/*
 * Binds each NotificationModel in the given list to a row: a type icon from Values, title,
 * description, an optional image loaded with Glide, and a highlighted background for new items.
 * Tapping a row opens the model's link through Utility.openLink, using the activity passed in. The
 * adapter keeps the list it was given and reads it by index, so that list's size sets the row
 * count.
 */
package com.callelia.cycliqplus2.ui.notification;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.model.NotificationModel;
import com.callelia.cycliqplus2.utils.Utility;
import com.callelia.cycliqplus2.utils.Values;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    private Activity mActivity;
    Context context;
    Bitmap mBitmap;
    int pos;
    /**
     * Must not be null: getItemCount and onBindViewHolder read it directly, and a position must
     * stay within its size while the list is bound.
     */
    private List<NotificationModel> mNotificationList;

    NotificationAdapter(Activity activity, List<NotificationModel> notificationList) {

        this.mActivity = activity;
        this.mNotificationList = notificationList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_adapter, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        NotificationModel notificationModel = mNotificationList.get(position);

        // New items get the translucent white background and others are reset to transparent; both
        // branches are needed because a recycled holder keeps the colour of the row it showed
        // before.
        if(notificationModel.isNew())
            holder.layout.setBackgroundColor(mActivity.getResources().getColor(R.color.whiteTrans20, null));
        else
            holder.layout.setBackgroundColor(Color.TRANSPARENT);

        holder.imageView.setImageResource(Values.getImageResource(notificationModel.getType()));
        holder.titleTextView.setText(notificationModel.getTitle());
        holder.descTextView.setText(notificationModel.getDescription());

        // The image is shown only for a non-null, non-empty value; otherwise it is hidden, so a
        // recycled row does not keep a previous row's image visible.
        if(notificationModel.getNotifImage()!=null && !notificationModel.getNotifImage().equals("")) {
            holder.imageNotifView.setVisibility(View.VISIBLE);
            Glide.with(holder.imageNotifView.getContext())
                    .load(notificationModel.getNotifImage())
                    .fitCenter()
                    .into(holder.imageNotifView);
        }else{
            holder.imageNotifView.setVisibility(View.GONE);
        }

        // Each bind sets a new listener that captures this position's model, replacing any
        // listener left from an earlier row.
        holder.itemView.setOnClickListener(v ->{
            Utility.openLink(mActivity, notificationModel.getLink());
        });
    }

    @Override
    public int getItemCount() {
        return mNotificationList.size();
    }

    /**
     * Looks up the row's views once for each inflated layout, so binding does not repeat the
     * findViewById calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout layout;
        private ImageView imageView, imageNotifView;
        private TextView titleTextView, descTextView;

        ViewHolder(View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.adapter_notification_layout);
            imageView = itemView.findViewById(R.id.adapter_notification_image);
            titleTextView = itemView.findViewById(R.id.adapter_notification_title);
            descTextView = itemView.findViewById(R.id.adapter_notification_description);
            imageNotifView = itemView.findViewById(R.id.adapter_notification_images);
        }
    }
}
