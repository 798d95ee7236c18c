/*
 * Binds the drawer's section list to rows of row_header_tab. A tap on a row's title calls back
 * into the hosting MainActivityWithSidePanel, which swaps in that section.
 */
package com.torritra.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torritra.R;
import com.torritra.activity.MainActivityWithSidePanel;
import com.torritra.info.NavDrawerItem;

import java.util.List;

/**
 * One row per section, showing its title; a tap opens that section in MainActivityWithSidePanel.
 */
public class HeaderTabListAdapter extends RecyclerView.Adapter<HeaderTabListAdapter.MyViewHolder> {
    private Activity activity;
    /**
     * Held by reference, so later changes to the list show only after a notify call.
     */
    private List<NavDrawerItem> navDrawerItems;

    public HeaderTabListAdapter(Activity activity, List<NavDrawerItem> navDrawerItems) {
        this.activity = activity;
        this.navDrawerItems = navDrawerItems;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_header_tab, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The item is final so the click listener below can capture it.
        final NavDrawerItem navDrawerItem = navDrawerItems.get(position);
        holder.tvTitle.setText(navDrawerItem.getTitle());
        // Only the title view takes the click, not the whole row.
        holder.tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivityWithSidePanel) activity).openSection(navDrawerItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts every entry, including the header item and its children, which are also top-level
        // entries.
        return navDrawerItems.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;

        public MyViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tvTitle);
        }
    }
}
