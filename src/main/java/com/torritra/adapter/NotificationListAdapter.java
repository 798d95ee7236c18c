/*
 * Shows notifications as rows of icon, message and elapsed time, plus an optional loading row at
 * the end for paging. addLoadingFooter and removeLoadingFooter append and drop a blank entry.
 * isLoadingAdded makes getItemViewType treat the last position as the loader. A tap on a MEETING
 * notification is routed through the OpenMetting listener held in NotficationFragment1's static
 * field.
 */
package com.torritra.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torritra.R;
import com.torritra.fragment.NotficationFragment1;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.reponsemodels.Notification;

import java.util.List;

/**
 * One row per notification with its kind's icon, its text and its time. A meeting notification
 * opens the meetings screen through NotficationFragment1.openMetting.
 */
public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.MyViewHolder> {

    /**
     * Receives the request to open the meetings screen. The row click reaches it through the
     * static NotficationFragment1.openMetting.
     */
    public interface OpenMetting {
        void openMettingScreen();
    }

    /**
     * View types returned by getItemViewType. LOADING inflates the bottom loader layout instead of
     * a notification row.
     */
    private static final int ITEM = 1;
    private static final int LOADING = 2;

    /**
     * Public, so callers can check whether a footer is present before adding or removing one.
     */
    public boolean isLoadingAdded = false;
    private Context context;
    private GeneralHelper generalHelper;
    private List<Notification> notificationList;

    public NotificationListAdapter(Activity activity, String cameFrom, Context context, List<Notification> notificationList) {
        this.context = context;
        this.notificationList = notificationList;
        this.generalHelper = new GeneralHelper(context);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == LOADING ? R.layout.layout_bottom_loader : R.layout.row_notification;
        return new MyViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The loader row has no notification data. It only gets its spinner tinted with the event
        // colour.
        if (getItemViewType(position) == LOADING) {
            holder.progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(generalHelper.loadPreferences(Utility.EVENT_COLOR)), PorterDuff.Mode.SRC_IN);
            return;
        }
        final Notification notification = notificationList.get(position);
        holder.ivNotificationIcon.setImageResource(iconOf(notification.getType()));
        holder.tvNotificationText.setText(notification.getMessage());
        // localCreatedAt holds epoch milliseconds as text. For example, a value from 90 minutes
        // ago gives 90 / 60 = "1hr". A null or empty value leaves the time blank, which also
        // clears text left by a reused row.
        if (notification.getLocalCreatedAt() != null && !notification.getLocalCreatedAt().isEmpty()) {
            holder.tvNotificationTime.setText(generalHelper.getTimeAgoForFeed(Long.valueOf(notification.getLocalCreatedAt())));
        } else {
            holder.tvNotificationTime.setText("");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type is compared ignoring case. Other types do nothing on tap.
                if ("MEETING".equalsIgnoreCase(notification.getType())) {
                    // The static field is read at tap time, so whatever listener it holds then
                    // gets the call.
                    NotficationFragment1.openMetting.openMettingScreen();
                }
            }
        });
    }

    private int iconOf(String type) {
        // Matching ignores case: "like" and "LIKE" both give the like icon. A null type is turned
        // into "" so it reaches the default icon instead of throwing in the switch.
        switch (type == null ? "" : type.toUpperCase()) {
            case "MEETING":
                return R.drawable.notification_meeting;
            case "COMMUNITY":
                return R.drawable.notification_joined_community;
            case "VIEW":
                return R.drawable.notification_viewed_profile;
            case "COMMENT":
                return R.drawable.notification_commented;
            case "LIKE":
                return R.drawable.notification_like;
            case "VOTE":
                return R.drawable.notification_voted;
            default:
                return R.drawable.notification;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the loader, and only while isLoadingAdded is set. A list
        // of 10 with the footer added makes position 9 LOADING.
        return (position == notificationList.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }

    public void addLoadingFooter() {
        isLoadingAdded = true;
        // A blank Notification fills the footer's slot so the list size includes the loader row.
        notificationList.add(new Notification());
        notifyItemInserted(notificationList.size() - 1);
    }

    /**
     * Removes the last entry whichever it is, so call it only after addLoadingFooter. An empty
     * list is left unchanged.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;
        if (notificationList.size() > 0) {
            int position = notificationList.size() - 1;
            notificationList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivNotificationIcon;
        private TextView tvNotificationText;
        private TextView tvNotificationTime;
        private ProgressBar progressBar;

        /**
         * Looks up the views of both layouts. Any the inflated layout lacks stay null, and
         * onBindViewHolder uses only the views of the kind it binds.
         */
        public MyViewHolder(View view) {
            super(view);
            ivNotificationIcon = view.findViewById(R.id.ivNotificationIcon);
            tvNotificationText = view.findViewById(R.id.tvNotificationText);
            tvNotificationTime = view.findViewById(R.id.tvNotificationTime);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }
}
