/*
 * Shows a toolbar with a title above a list of NavDrawerItem entries, or a placeholder image when
 * the list is empty or the device is offline. newInstance packs the title and list into the
 * argument Bundle, and onCreateView reads them back after loading the event colour from
 * preferences. onCreateView then hands off to initView, which builds the toolbar, list and
 * placeholder. The fragment's toolbar replaces the host activity's action bar, and its side-bar
 * icon opens the activity's drawer.
 */
package com.torritra.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torritra.R;
import com.torritra.activity.MainActivityWithSidePanel;
import com.torritra.adapter.HeaderTabListAdapter;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.InternetReachability;
import com.torritra.helper.Utility;
import com.torritra.info.NavDrawerItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HeaderTabFragment extends Fragment implements View.OnClickListener {

    /**
     * Color string read from preferences in onCreateView; it must be loaded before initView runs,
     * because initView parses it for the toolbar background.
     */
    private String EVENT_COLOR;
    private View view;
    private Context context;
    private Toolbar toolbar;
    private TextView toolbar_title;
    private String title;
    private Activity activity;
    private ImageView ivSideBar;
    private GeneralHelper generalHelper;
    private LinearLayout linearNoHeader;
    private ImageView imgEmpty;
    /**
     * This initial empty list is replaced in onCreateView by the "headerList" argument, which can
     * be null; initView treats null the same as empty.
     */
    private List<NavDrawerItem> navDrawerItems = new ArrayList<>();
    private HeaderTabListAdapter adapter;
    private RecyclerView rvHeaderTab;

    public HeaderTabFragment() {
    }

    /**
     * The list is cast to Serializable, so the List implementation passed in must implement it
     * (ArrayList does), otherwise the cast throws ClassCastException.
     */
    public static HeaderTabFragment newInstance(String title, List<NavDrawerItem> tabList) {
        HeaderTabFragment fragment = new HeaderTabFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putSerializable("headerList", (Serializable) tabList);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getContext();
        activity = getActivity();
        generalHelper = new GeneralHelper(activity);
        EVENT_COLOR = generalHelper.loadPreferences(Utility.EVENT_COLOR);

        // Enables onCreateOptionsMenu, which clears the menu. The cast below assumes the host is
        // MainActivityWithSidePanel; its own action bar is hidden so that the toolbar installed in
        // initView takes over.
        setHasOptionsMenu(true);
        ((MainActivityWithSidePanel) activity).getSupportActionBar().hide();

        // Precondition: the fragment was created through newInstance, because the argument Bundle
        // is read without a null check.
        Bundle b = getArguments();
        this.title = b.getString("title", "");
        this.navDrawerItems = (List<NavDrawerItem>) b.getSerializable("headerList");

        view = inflater.inflate(R.layout.fragment_header_tab, container, false);

        // Must run after title, navDrawerItems and EVENT_COLOR are set, since initView reads all
        // three.
        initView(view);

        if (navDrawerItems != null) {
            System.out.println("Something with nav drawer list size -- " + navDrawerItems.size());
        }

        return view;
    }

    private void initView(View view) {

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar_title = (TextView) view.findViewById(R.id.toolbar_title);
        toolbar_title.setText(title);
        ivSideBar = (ImageView) view.findViewById(R.id.ivSideBar);
        linearNoHeader = (LinearLayout) view.findViewById(R.id.linearNoHeader);
        imgEmpty = (ImageView) view.findViewById(R.id.imgEmpty);

        toolbar.setBackgroundColor(Color.parseColor(EVENT_COLOR));
        ((MainActivityWithSidePanel) activity).setSupportActionBar(toolbar);

        rvHeaderTab = (RecyclerView) view.findViewById(R.id.rvHeaderTab);
        rvHeaderTab.setLayoutManager(new LinearLayoutManager(activity));

        // Connectivity is checked once, when the view is built. Offline always shows the internet
        // image; online with a null or empty list shows the no-results image. Only a non-empty
        // list gets an adapter.
        if (InternetReachability.hasConnection(context)) {

            if (navDrawerItems == null || navDrawerItems.isEmpty()) {
                imgEmpty.setImageResource(R.drawable.no_search_result);
                linearNoHeader.setVisibility(View.VISIBLE);
                rvHeaderTab.setVisibility(View.GONE);
            } else {

                linearNoHeader.setVisibility(View.GONE);
                rvHeaderTab.setVisibility(View.VISIBLE);

                adapter = new HeaderTabListAdapter(activity, navDrawerItems);
                rvHeaderTab.setAdapter(adapter);
            }

        } else {

            imgEmpty.setImageResource(R.drawable.internet);
            linearNoHeader.setVisibility(View.VISIBLE);
            rvHeaderTab.setVisibility(View.GONE);
        }

        ivSideBar.setOnClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing removes items added by the activity or other fragments, so this toolbar shows
        // no menu items.
        menu.clear();
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        switch (id) {
            case R.id.ivSideBar:
                // drawer is read as a static field of the activity, not through the hosting
                // instance.
                MainActivityWithSidePanel.drawer.openDrawer(Gravity.LEFT);
                break;
        }
    }
}
