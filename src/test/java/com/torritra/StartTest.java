/*
 * Robolectric tests of the launcher activity's drawer and of the HeaderTabFragment section, plus
 * static helpers that NotificationsTest imports. The helpers act as a user would: pick() opens the
 * drawer and taps a row through tap(). tap() runs idle() before and after each click so that
 * posted work, layout and the drawer's slide finish. The helpers use the static
 * MainActivityWithSidePanel.drawer, so they work only after an activity has been launched. img()
 * turns an ImageView's drawable back into the resource id it was loaded from, so tests compare
 * against R.drawable constants.
 */
package com.torritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DecorToolbar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.torritra.activity.MainActivityWithSidePanel;
import com.torritra.fragment.HeaderTabFragment;
import com.torritra.fragment.MyMeetingsFragment;
import com.torritra.fragment.NotficationFragment1;
import com.torritra.fragment.NotificationFragment;
import com.torritra.fragment.feed.AllEventFeedFragment1;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.info.NavDrawerItem;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The launcher with its drawer, and the HeaderTabFragment section. */
public class StartTest extends AppTestBase {

    /** Lets posted work, layout and the drawer's slide run (nothing draws here, so its scroll is stepped). */
    static void idle() {
        // Ten steps of 50 ms run 500 ms of main-looper time, with a drawer scroll step after each
        // one.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            MainActivityWithSidePanel.drawer.computeScroll();
        }
    }

    /** Taps row `row` of the list, as a user would. */
    static void tap(RecyclerView list, int row) {
        idle();
        // A row that is not laid out has no view holder, which would throw here.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
    }

    /** Opens the drawer and picks section `row`. */
    static void pick(MainActivityWithSidePanel activity, int row) {
        MainActivityWithSidePanel.drawer.openDrawer(Gravity.LEFT);
        idle();
        tap(activity.findViewById(R.id.rvDrawer), row);
    }

    static int img(View parent, int id) {
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The Toolbar the support action bar draws on. */
    static View actionBarToolbar(MainActivityWithSidePanel activity) {
        // The support action bar keeps its toolbar wrapper in the private mDecorToolbar field;
        // getViewGroup() returns the Toolbar itself, so callers can check by identity which
        // Toolbar is the action bar.
        return ((DecorToolbar) ReflectionHelpers.getField(activity.getSupportActionBar(), "mDecorToolbar"))
                .getViewGroup();
    }

    static boolean drawerOpen() {
        return MainActivityWithSidePanel.drawer.isDrawerOpen(Gravity.LEFT);
    }

    @Test
    public void launchShowsFeedThenEachSectionWithItsOwnToolbar() {
        MainActivityWithSidePanel activity = launch();
        Toolbar main = activity.findViewById(R.id.toolbar);
        RecyclerView feeds = activity.findViewById(R.id.recycleFeeds);
        // Waits until the feed list has items, so the launch's first load is done.
        waitFor(() -> feeds.getAdapter() != null && feeds.getAdapter().getItemCount() > 0);
        assertTrue(shownFragment(activity) instanceof AllEventFeedFragment1);
        // The main toolbar takes the event colour stored in preferences.
        assertEquals(Color.parseColor(new GeneralHelper(context).loadPreferences(Utility.EVENT_COLOR)),
                ((ColorDrawable) main.getBackground()).getColor());
        assertSame(main, actionBarToolbar(activity));

        List<Class<?>> kinds = Arrays.asList(MyMeetingsFragment.class, NotficationFragment1.class,
                NotificationFragment.class, HeaderTabFragment.class);
        // Drawer rows 1 to 4 open the four sections in kinds order; each section shows its own
        // toolbar as the action bar and hides the main one.
        for (int row = 1; row <= kinds.size(); row++) {
            pick(activity, row);
            Fragment shown = shownFragment(activity);
            assertEquals(kinds.get(row - 1), shown.getClass());
            assertFalse(drawerOpen());
            View own = shown.getView().findViewById(R.id.toolbar);
            assertSame(own, actionBarToolbar(activity));
            assertEquals(View.VISIBLE, own.getVisibility());
            assertEquals(View.GONE, main.getVisibility());
        }
        // Row 0 returns to the feed and hands the action bar back to the main toolbar.
        pick(activity, 0);
        assertTrue(shownFragment(activity) instanceof AllEventFeedFragment1);
        assertSame(main, actionBarToolbar(activity));
        assertEquals(View.VISIBLE, main.getVisibility());
        // The feed's hamburger opens the drawer.
        ((View) ReflectionHelpers.getField(main, "mNavButtonView")).performClick();
        idle();
        assertTrue(drawerOpen());
    }

    @Test
    public void headerTabListsChildrenOpensThemAndTheDrawer() {
        MainActivityWithSidePanel activity = launch();
        pick(activity, 4);
        View view = shownFragment(activity).getView();
        RecyclerView tabs = view.findViewById(R.id.rvHeaderTab);
        RecyclerView drawerRows = activity.findViewById(R.id.rvDrawer);
        // The tabs list the texts of drawer rows 1 and 2.
        assertEquals(Arrays.asList(texts(drawerRows).get(1), texts(drawerRows).get(2)), texts(tabs));
        assertEquals(View.GONE, view.findViewById(R.id.linearNoHeader).getVisibility());

        view.findViewById(R.id.ivSideBar).performClick();
        idle();
        assertTrue(drawerOpen());
        MainActivityWithSidePanel.drawer.closeDrawer(Gravity.LEFT);
        // Tab 1 is the second child, the same section as drawer row 2, so it opens
        // NotficationFragment1.
        tap(tabs, 1);
        assertTrue(shownFragment(activity) instanceof NotficationFragment1);
    }

    @Test
    public void headerTabShowsEmptyImageThenInternetImageOffline() {
        MainActivityWithSidePanel activity = launch();
        // A header section opened directly, not from the drawer, shows the empty view with the
        // no_search_result image.
        activity.openSection(new NavDrawerItem("Empty", "HEADER", 9, 9));
        idle();
        assertHeaderEmpty(activity, R.drawable.no_search_result);

        // With no active network, the header section from drawer row 4 shows the internet image
        // instead.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pick(activity, 4);
        assertHeaderEmpty(activity, R.drawable.internet);
    }

    private void assertHeaderEmpty(MainActivityWithSidePanel activity, int image) {
        View view = shownFragment(activity).getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.linearNoHeader).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.rvHeaderTab).getVisibility());
        assertEquals(image, img(view, R.id.imgEmpty));
    }
}
