/*
 * Hosts a three-tab pager (timeline, requests, sent meetings), each tab a TimelineFragment built
 * with its own category key, plus a floating menu that opens slot settings or starts a new
 * meeting. onCreateView reads the title and cameFrom arguments and calls initView to build the
 * pager, tabs and menu. It then configures the toolbar from cameFrom: a hamburger icon that
 * toggles the side-panel drawer, or a back arrow that finishes the activity. The floating menu is
 * shown only on the first tab and only when a connection exists at the time of the check.
 * Expanding it dims the menu background and status bar; collapsing it, touching the pager or
 * choosing an option restores the event colour.
 */
package com.torritra.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torritra.R;
import com.torritra.activity.MainActivityWithSidePanel;
import com.torritra.activity.SelectAttendeeGenericActivity;
import com.torritra.activity.SlotSettingsActivity;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.InternetReachability;
import com.torritra.helper.Utility;
import com.torritra.helper.floating_button.FloatingActionButton;
import com.torritra.helper.floating_button.FloatingActionMenu;

import java.util.ArrayList;
import java.util.List;

public class MyMeetingsFragment extends Fragment implements View.OnClickListener {

    private ViewPager mViewPager;
    public AppBarLayout appbar;
    private TabLayout tabLayout;
    private SearchView searchView;
    private Menu searchMenu;
    private MenuItem searchItem;
    private Toolbar toolbar;
    private Context context;
    private Activity activity;
    private String title = "";
    private GeneralHelper generalHelper;
    private View rootView;
    private RelativeLayout relativeMain;
    private String limit = "10";
    private String searchtext = "";
    private FloatingActionMenu float_menu;
    private FloatingActionButton floatNewMeeting;
    private FloatingActionButton floatSlotSettings;
    private ImageView ivSideBar;
    private LinearLayoutManager layoutManager;
    private TextView toolbar_title;
    private Typeface typefaceMedium;
    private Typeface typefaceRegular;

    private ViewPagerAdapter adapter;

    /**
     * Color string from preferences, used for the toolbar, tabs, menu buttons, the request counter
     * and restoring the status bar. It must parse with Color.parseColor, or initView throws.
     */
    private String EVENT_COLOR;
    private String STATUS_BAR_COLOR;
    /**
     * Selects the toolbar mode in onCreateView; the default "" falls to the back-arrow branch.
     */
    private String cameFrom = "";

    public static MyMeetingsFragment newInstance(String title, String cameFrom) {

        MyMeetingsFragment fragment = new MyMeetingsFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("cameFrom", cameFrom);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getContext();
        activity = getActivity();
        generalHelper = new GeneralHelper(context);

        // Loaded before initView because initView parses it straight away.
        EVENT_COLOR = generalHelper.loadPreferences(Utility.EVENT_COLOR);

        Bundle b = getArguments();

        title = b.getString("title", "");
        cameFrom = b.getString("cameFrom", "");

        setHasOptionsMenu(true);

        rootView = inflater.inflate(R.layout.fragment_my_meetings, container, false);

        // Must run before the cameFrom branch below, which uses toolbar and toolbar_title assigned
        // here.
        initView(rootView);

        // Case-insensitive match on two exact strings. For example, "notificationlistadapter"
        // takes this branch, while any other value, including "", takes the else branch.
        if (cameFrom.equalsIgnoreCase("MainActivityWithSlidePanel") || cameFrom.equalsIgnoreCase("NotificationListAdapter")) {

            generalHelper.printLog("came_from_screen", cameFrom);
            // The casts below assume the host is MainActivityWithSidePanel. The colour is re-read
            // from preferences under the same key as EVENT_COLOR, so it gives the same value.
            toolbar.setNavigationIcon(R.drawable.ic_hamburger);

            ((MainActivityWithSidePanel) activity).getSupportActionBar().hide();
            ((MainActivityWithSidePanel) activity).setSupportActionBar(toolbar);

            ((MainActivityWithSidePanel) activity).getSupportActionBar()
                    .setBackgroundDrawable(new ColorDrawable(Color.parseColor(generalHelper.loadPreferences(Utility.EVENT_COLOR))));

            ((MainActivityWithSidePanel) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            ((MainActivityWithSidePanel) activity).getSupportActionBar().setDisplayShowHomeEnabled(true);

            ((MainActivityWithSidePanel) activity).getSupportActionBar().setTitle(title);

            // Toggles the drawer: if it is open, a tap closes it; otherwise a tap opens it.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (((MainActivityWithSidePanel) activity).drawer.isDrawerOpen(Gravity.LEFT)) {
                        ((MainActivityWithSidePanel) activity).drawer.closeDrawer(Gravity.LEFT);
                    } else {
                        ((MainActivityWithSidePanel) activity).drawer.openDrawer(Gravity.LEFT);
                    }
                }
            });


        } else {

            generalHelper.printLog("came_from_screen", cameFrom);
            // Works with any AppCompatActivity host. The title is fixed to "Meetings" in both the
            // action bar and toolbar_title, overwriting the title argument that initView set.
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            ((AppCompatActivity) activity).getSupportActionBar().hide();
            ((AppCompatActivity) activity).setSupportActionBar(toolbar);
            ((AppCompatActivity) activity).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(generalHelper.loadPreferences(Utility.EVENT_COLOR))));
            ((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) activity).getSupportActionBar().setDisplayShowHomeEnabled(true);
            ((AppCompatActivity) activity).getSupportActionBar().setTitle("Meetings");
            toolbar_title.setText("Meetings");

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Back navigation finishes the whole host activity rather than popping this
                    // fragment.
                    activity.finish();

                }
            });
        }

        return rootView;
    }

    private void initView(View view) {

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(EVENT_COLOR));
        mViewPager = (ViewPager) view.findViewById(R.id.container);
        relativeMain = (RelativeLayout) view.findViewById(R.id.relativeMain);
        floatNewMeeting = (FloatingActionButton) view.findViewById(R.id.floatNewMeeting);
        floatSlotSettings = (FloatingActionButton) view.findViewById(R.id.floatSlotSettings);

        float_menu = (FloatingActionMenu) view.findViewById(R.id.float_menu);

        // Initial visibility matches the page 0 rule in the page-change listener below, since the
        // pager opens on the first tab.
        if (InternetReachability.hasConnection(context)) {
            float_menu.setVisibility(View.VISIBLE);
        } else {
            float_menu.setVisibility(View.GONE);
        }

        // The adapter must be attached before setupWithViewPager, which creates the tabs from the
        // adapter's page titles. setupTabIcons then relies on tabs 0 to 2 existing; getTabAt
        // returns null for missing tabs.
        setupViewPager(mViewPager);
        appbar = (AppBarLayout) view.findViewById(R.id.appBar);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.setBackgroundColor(Color.parseColor(EVENT_COLOR));
        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(title);
        setupTabIcons();

        // The click listener is registered but the icon is hidden, so the ivSideBar case in
        // onClick only runs if it is made visible.
        ivSideBar = (ImageView) toolbar.findViewById(R.id.ivSideBar);
        ivSideBar.setOnClickListener(this);
        ivSideBar.setVisibility(View.GONE);

        float_menu.setMenuButtonColorNormal(Color.parseColor(EVENT_COLOR));
        float_menu.setMenuButtonColorPressed(Color.parseColor(EVENT_COLOR));

        floatNewMeeting.setColorNormal(Color.WHITE);
        floatSlotSettings.setColorNormal(Color.WHITE);

        floatNewMeeting.setColorPressed(activity.getResources().getColor(R.color.ripple_color));
        floatSlotSettings.setColorPressed(activity.getResources().getColor(R.color.ripple_color));

        // The newline splits each label onto two lines.
        floatNewMeeting.setLabelText("NEW \nMEETING");
        floatSlotSettings.setLabelText("SLOT \nSETTINGS");

        floatNewMeeting.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.new_meeting_fab));
        floatSlotSettings.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.settings_grey));

        floatNewMeeting.setOnClickListener(this);
        floatSlotSettings.setOnClickListener(this);

        // Expanding dims the menu background and status bar; collapsing restores the transparent
        // background and the event colour.
        float_menu.setOnFloatingActionsMenuUpdateListener(new FloatingActionMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {

                float_menu.setBackgroundColor(ContextCompat.getColor(activity, R.color.black_transparent));
                // Window.setStatusBarColor exists only from Lollipop on, hence the guard here and
                // at every later status-bar call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.black_transparent));

            }

            @Override
            public void onMenuCollapsed() {

                float_menu.setBackgroundColor(Color.TRANSPARENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    activity.getWindow().setStatusBarColor(Color.parseColor(EVENT_COLOR));

                float_menu.close(true);

            }
        });

        // Any touch on the pager collapses an open menu and restores the colours. Returning false
        // lets the pager still handle the touch, so swiping keeps working.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (float_menu.isOpened()) {

                    float_menu.setBackgroundColor(Color.TRANSPARENT);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        activity.getWindow().setStatusBarColor(Color.parseColor(EVENT_COLOR));

                    float_menu.close(true);

                }
                return false;
            }
        });

        // Position 0 shows the menu only if a connection exists at selection time; positions 1 and
        // 2 hide it. Case 2 falls through into default, which also hides it.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                switch (position) {

                    case 0:
                        if (InternetReachability.hasConnection(context)) {
                            float_menu.setVisibility(View.VISIBLE);
                        } else {
                            float_menu.setVisibility(View.GONE);
                        }
                        break;

                    case 1:
                        float_menu.setVisibility(View.GONE);
                        break;

                    case 2:
                        float_menu.setVisibility(View.GONE);

                    default:
                        float_menu.setVisibility(View.GONE);
                        break;

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {

            // Reached only if ivSideBar is made visible, because initView hides it. drawer is read
            // as a static field here.
            case R.id.ivSideBar:
                MainActivityWithSidePanel.drawer.openDrawer(Gravity.LEFT);
                break;

            // Both menu options close the menu and restore the background and status bar before
            // launching, so the dimmed state does not remain on return.
            case R.id.floatSlotSettings:
                float_menu.close(true);
                float_menu.setBackgroundColor(Color.TRANSPARENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    activity.getWindow().setStatusBarColor(Color.parseColor(EVENT_COLOR));

                Intent slot_intent = new Intent(activity, SlotSettingsActivity.class);
                startActivity(slot_intent);
                break;

            case R.id.floatNewMeeting:
                float_menu.close(true);
                float_menu.setBackgroundColor(Color.TRANSPARENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    activity.getWindow().setStatusBarColor(Color.parseColor(EVENT_COLOR));

                Intent attendee_intent = new Intent(activity, SelectAttendeeGenericActivity.class);
                // The new-meeting flow receives the extra "cameFrom" with the value "meeting".
                attendee_intent.putExtra("cameFrom", "meeting");
                startActivity(attendee_intent);
                break;
        }
    }

    /**
     * Replaces each tab's view with custom_tab. The texts repeat the titles from setupViewPager,
     * so indices 0 to 2 must stay in the same order. The REQUESTS tab's number view is hidden but
     * already coloured with the event colour.
     */
    private void setupTabIcons() {

        View view0 = LayoutInflater.from(activity).inflate(R.layout.custom_tab, null);
        TextView timeline = (TextView) view0.findViewById(R.id.tabText);
        timeline.setText("TIMELINE");
        tabLayout.getTabAt(0).setCustomView(view0);

        View view1 = LayoutInflater.from(activity).inflate(R.layout.custom_tab, null);
        TextView requests = (TextView) view1.findViewById(R.id.tabText);
        requests.setText("REQUESTS");

        TextView requestsNumber = (TextView) view1.findViewById(R.id.tabNumber);
        requestsNumber.setVisibility(View.GONE);
        requestsNumber.setTextColor(Color.parseColor(EVENT_COLOR));

        tabLayout.getTabAt(1).setCustomView(view1);

        View view2 = LayoutInflater.from(activity).inflate(R.layout.custom_tab, null);
        TextView sentMeetings = (TextView) view2.findViewById(R.id.tabText);
        sentMeetings.setText("SENT MEETINGS");
        tabLayout.getTabAt(2).setCustomView(view2);

    }

    /**
     * tab_title and tab_category are parallel lists: index i pairs a title with a category key.
     * For example, i = 2 adds TimelineFragment.newInstance("sent_meetings") under "SENT MEETINGS".
     */
    private void setupViewPager(final ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getChildFragmentManager());

        List<String> tab_title = new ArrayList<>();
        tab_title.add("TIMELINE");
        tab_title.add("REQUESTS");
        tab_title.add("SENT MEETINGS");

        List<String> tab_category = new ArrayList<>();
        tab_category.add("timeline");
        tab_category.add("requests");
        tab_category.add("sent_meetings");

        for (int i = 0; i < tab_title.size(); i++) {

            adapter.addFrag(TimelineFragment.newInstance(tab_category.get(i)), tab_title.get(i));

        }

        viewPager.setAdapter(adapter);
    }

    /**
     * Pager adapter backed by two parallel lists; addFrag appends to both, so position i gives
     * both the fragment and its title.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        /**
         * Returning POSITION_NONE makes the pager treat every page as removed on
         * notifyDataSetChanged and instantiate them again.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        /**
         * Builds a tab view from layout_tabview_custom showing the page title, in white when
         * selected and translucent white otherwise.
         */
        public View getTabView(int position, boolean selected) {
            View v = LayoutInflater.from(context).inflate(R.layout.layout_tabview_custom, null);
            TextView tv = (TextView) v.findViewById(R.id.tvTabTitle);
            if (selected) {
                tv.setTextColor(getResources().getColor(R.color.white));
            } else {
                tv.setTextColor(getResources().getColor(R.color.white_translucent));
            }
            tv.setText(mFragmentTitleList.get(position));
            return v;
        }
    }
}
