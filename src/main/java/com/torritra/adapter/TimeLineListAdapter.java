/*
 * Shows meetings as rows of name, organisation, agenda, time with location, and an accepted or
 * pending status. A blank entry serves as the loading footer while paging. The footer protocol
 * matches the notification list: addLoadingFooter appends, isLoadingAdded makes the last position
 * the loader, and removeLoadingFooter drops the last entry. Colours come from the stored event
 * colour.
 */
package com.torritra.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torritra.R;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.reponsemodels.List;

/**
 * One row per meeting: the other party, the agenda, when and where, and whether it is accepted.
 */
public class TimeLineListAdapter extends RecyclerView.Adapter<TimeLineListAdapter.MyViewHolder> {
    private static final int ITEM = 1;
    private static final int LOADING = 2;

    public boolean isLoadingAdded = false;
    private Context context;
    private GeneralHelper generalHelper;
    /**
     * Elements are com.torritra.reponsemodels.List, which shadows the name, so the collection is
     * spelled java.util.List.
     */
    private java.util.List<List> meetingList;

    public TimeLineListAdapter(Activity activity, Context context, java.util.List<List> meetingList, String cameFrom) {
        this.context = context;
        this.meetingList = meetingList;
        this.generalHelper = new GeneralHelper(context);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == LOADING ? R.layout.layout_bottom_loader : R.layout.row_timeline_meeting;
        return new MyViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The loader row carries no meeting, so binding stops after tinting the spinner.
        if (getItemViewType(position) == LOADING) {
            holder.progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(generalHelper.loadPreferences(Utility.EVENT_COLOR)), PorterDuff.Mode.SRC_IN);
            return;
        }
        List meeting = meetingList.get(position);
        holder.tvMeetingName.setText(meeting.getFirstName() + " " + meeting.getLastName());
        holder.tvMeetingOrganisation.setText(meeting.getOrganisationName());
        holder.tvMeetingAgenda.setText(meeting.getAgenda());
        String time = "";
        // startMilli is epoch milliseconds as text. The formatted time ends in " · " so the
        // location follows it. A null or empty value leaves only the location.
        if (meeting.getStartMilli() != null && !meeting.getStartMilli().isEmpty()) {
            time = DateFormat.format("dd MMM yyyy, HH:mm", Long.parseLong(meeting.getStartMilli())) + " · ";
        }
        holder.tvMeetingTime.setText(time + meeting.getLocation());
        // Only the exact string "3" reads ACCEPTED. Any other value, including null, shows
        // PENDING.
        holder.tvMeetingStatus.setText("3".equals(meeting.getStatus()) ? "ACCEPTED" : "PENDING");
        holder.tvMeetingStatus.setTextColor(Color.parseColor(generalHelper.loadPreferences(Utility.EVENT_COLOR)));
    }

    @Override
    public int getItemViewType(int position) {
        // While the footer is added, the last position is the loader. For example, with 5 entries,
        // position 4 is LOADING.
        return (position == meetingList.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    @Override
    public int getItemCount() {
        return meetingList.size();
    }

    public void addLoadingFooter() {
        isLoadingAdded = true;
        // A blank List entry holds the footer's place so getItemCount includes it.
        meetingList.add(new List());
        notifyItemInserted(meetingList.size() - 1);
    }

    /**
     * Removes the last entry regardless of what it is, so it pairs with a previous
     * addLoadingFooter. An empty list is left alone.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;
        if (meetingList.size() > 0) {
            int position = meetingList.size() - 1;
            meetingList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvMeetingName, tvMeetingOrganisation, tvMeetingAgenda, tvMeetingTime, tvMeetingStatus;
        private ProgressBar progressBar;

        /**
         * Both layouts go through this holder. Views missing from the inflated layout are null,
         * and onBindViewHolder reads only those of its kind.
         */
        public MyViewHolder(View view) {
            super(view);
            tvMeetingName = view.findViewById(R.id.tvMeetingName);
            tvMeetingOrganisation = view.findViewById(R.id.tvMeetingOrganisation);
            tvMeetingAgenda = view.findViewById(R.id.tvMeetingAgenda);
            tvMeetingTime = view.findViewById(R.id.tvMeetingTime);
            tvMeetingStatus = view.findViewById(R.id.tvMeetingStatus);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }
}
