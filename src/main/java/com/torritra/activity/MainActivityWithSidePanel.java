/*
 * Hosts the app's main navigation: a drawer list of sections and a container that holds the
 * selected section's fragment. sections() builds the fixed list. HeaderTabListAdapter shows it and
 * calls openSection on a tap. openSection picks the fragment for the item's type, restores this
 * activity's toolbar as the action bar, and replaces the container's contents. The static drawer
 * is shared with code outside this class.
 */
package com.torritra.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

import com.torritra.R;
import com.torritra.adapter.HeaderTabListAdapter;
import com.torritra.fragment.HeaderTabFragment;
import com.torritra.fragment.MyMeetingsFragment;
import com.torritra.fragment.NotficationFragment1;
import com.torritra.fragment.NotificationFragment;
import com.torritra.fragment.feed.AllEventFeedFragment1;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.info.NavDrawerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: a side drawer listing the event's sections, and the open section beside it.
 * The feed uses this activity's toolbar; the other sections hide it and install their own.
 */
public class MainActivityWithSidePanel extends AppCompatActivity {
    /**
     * Static and set in onCreate. openSection's navigation listener reads it to open the drawer.
     */
    public static DrawerLayout drawer;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_with_side_panel);
        drawer = findViewById(R.id.drawer_layout);
        toolbar = findViewById(R.id.toolbar);
        // EVENT_COLOR must hold a colour string that Color.parseColor accepts, such as "#1E88E5".
        // An empty preference makes parseColor throw.
        toolbar.setBackgroundColor(Color.parseColor(new GeneralHelper(this).loadPreferences(Utility.EVENT_COLOR)));
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_hamburger);

        List<NavDrawerItem> sections = sections();
        RecyclerView rvDrawer = findViewById(R.id.rvDrawer);
        rvDrawer.setLayoutManager(new LinearLayoutManager(this));
        rvDrawer.setAdapter(new HeaderTabListAdapter(this, sections));
        // A first launch opens the first section, Event Feed. On recreation the FragmentManager
        // restores the fragment that was showing, so it is not replaced again here.
        if (savedInstanceState == null) {
            openSection(sections.get(0));
        }
    }

    /**
     * Returns five items. The last, "HEADER", also lists Meetings and Notifications as its
     * children. Those two objects also remain top-level entries.
     */
    private List<NavDrawerItem> sections() {
        List<NavDrawerItem> sections = new ArrayList<>();
        sections.add(new NavDrawerItem("Event Feed", "FEED", 1, 1));
        sections.add(new NavDrawerItem("Meetings", "MEETINGS", 2, 2));
        sections.add(new NavDrawerItem("Notifications", "NOTIFICATIONS", 3, 3));
        sections.add(new NavDrawerItem("Notification Kinds", "NOTIFICATION_KINDS", 4, 4));
        NavDrawerItem header = new NavDrawerItem("My Event", "HEADER", 5, 5);
        // Indexes 1 and 2 must be Meetings and Notifications. Reordering the adds above changes
        // which sections the header groups.
        header.getChildren().add(sections.get(1));
        header.getChildren().add(sections.get(2));
        sections.add(header);
        return sections;
    }

    /**
     * Shows the section's screen in place of the open one and closes the drawer.
     */
    public void openSection(NavDrawerItem item) {
        Fragment fragment;
        // Matching is exact and case-sensitive. "FEED" and any unknown type both fall to the
        // default and show the feed.
        switch (item.getType()) {
            case "MEETINGS":
                fragment = MyMeetingsFragment.newInstance(item.getTitle(), "MainActivityWithSlidePanel");
                break;
            case "NOTIFICATIONS":
                fragment = NotficationFragment1.newInstance(item.getTitle(), item.getSectionTypeId(), item.getSectionId());
                break;
            case "NOTIFICATION_KINDS":
                fragment = NotificationFragment.newInstance(item.getTitle(), item.getSectionTypeId(), item.getSectionId());
                break;
            case "HEADER":
                // The header fragment receives a new ArrayList copied from the children list.
                fragment = HeaderTabFragment.newInstance(item.getTitle(), new ArrayList<>(item.getChildren()));
                break;
            default:
                fragment = new AllEventFeedFragment1();
                break;
        }
        // A section before may have put its own toolbar in place of this one.
        setSupportActionBar(toolbar);
        // Set after setSupportActionBar, which installs its own navigation handler on the toolbar.
        // In the other order, the hamburger icon would not open the drawer.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.openDrawer(Gravity.LEFT);
            }
        });
        // A section opened earlier may have hidden this bar, so it is shown again before the title
        // is set.
        getSupportActionBar().show();
        getSupportActionBar().setTitle(item.getTitle());
        // replace removes whatever fragment the container held, so only one section is shown at a
        // time.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_main, fragment).commit();
        drawer.closeDrawer(Gravity.LEFT);
    }
}
