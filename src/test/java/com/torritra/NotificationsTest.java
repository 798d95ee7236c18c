/*
 * Robolectric tests that drive the notification list section of MainActivityWithSidePanel and
 * check its rows, paging, refresh, empty views and row taps. The expected rows come from
 * stubs/event-data.json, filtered to one user and sorted newest first. They use the same
 * "icon-resource-id message" shape that rows() reads off the screen. open() must run first: it
 * picks drawer row 2 and stores the activity, fragment, root view and list that the other helpers
 * use. scroll() and refresh() call the list's scroll listeners and the swipe layout's refresh
 * listener directly by reflection, while online() and prefs() change the network and the stored
 * settings between requests.
 */
package com.torritra;

import static com.torritra.StartTest.idle;
import static com.torritra.StartTest.img;
import static com.torritra.StartTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torritra.activity.LoginActivity;
import com.torritra.activity.MainActivityWithSidePanel;
import com.torritra.activity.SettingsActivity;
import com.torritra.fragment.MyMeetingsFragment;
import com.torritra.fragment.NotficationFragment1;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** The notification screens in MainActivityWithSidePanel. A tall screen lays out every row. */
@Config(qualifiers = "h1200dp")
public class NotificationsTest extends AppTestBase {
    /**
     * Expected icon per notification type, as drawable resource ids; used to build expected rows
     * and to tell meeting rows apart. A type missing from the map gives null, so its expected row
     * would start with "null".
     */
    private static final Map<String, Integer> ICONS = Map.of("MEETING", R.drawable.notification_meeting,
            "COMMUNITY", R.drawable.notification_joined_community, "VIEW", R.drawable.notification_viewed_profile,
            "COMMENT", R.drawable.notification_commented, "LIKE", R.drawable.notification_like,
            "VOTE", R.drawable.notification_voted);
    private MainActivityWithSidePanel activity;
    private NotficationFragment1 fragment;
    private View root;
    private RecyclerView rv;
    /**
     * The active NetworkInfo seen on the first online() call, kept so online(true) can put it back
     * after online(false) has set none.
     */
    private NetworkInfo network;

    /** Alice's notifications in the server's data, newest first, as rows "icon message". */
    private static List<String> alicesRows() throws Exception {
        List<JsonObject> mine = new ArrayList<>();
        // The relative path resolves against the working directory.
        for (JsonElement e : JsonParser.parseString(Files.readString(Paths.get("stubs/event-data.json")))
                .getAsJsonObject().getAsJsonArray("notifications")) {
            // Keeps only the notifications of the one user id these tests compare against.
            if (e.getAsJsonObject().get("userId").getAsString().equals("u-alice")) mine.add(e.getAsJsonObject());
        }
        // Negating the timestamp turns ascending order into newest first: times 100, 300, 200 give
        // keys -100, -300, -200 and the order 300, 200, 100.
        mine.sort(Comparator.comparingLong(n -> -n.get("localCreatedAt").getAsLong()));
        List<String> rows = new ArrayList<>();
        // Each row is the expected icon id, a space and the message, the same shape rows() builds
        // from the screen.
        for (JsonObject n : mine) rows.add(ICONS.get(n.get("type").getAsString()) + " " + n.get("message").getAsString());
        return rows;
    }

    /** The rows shown: "icon message", or "loading" for the footer. */
    private List<String> rows() {
        // Runs pending work and layout first, so rows the adapter has just added have view
        // holders.
        idle();
        List<String> out = new ArrayList<>();
        // A hidden list, as in the empty-view cases, yields an empty result because the visibility
        // test stops the loop at once.
        for (int i = 0; rv.getVisibility() == View.VISIBLE && i < rv.getAdapter().getItemCount(); i++) {
            // A position that is not laid out has no view holder, which would throw here; the
            // tall-screen qualifier on the class keeps every row laid out.
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            TextView text = row.findViewById(R.id.tvNotificationText);
            // The loading footer has no tvNotificationText, which is how it is told apart and
            // reported as "loading".
            out.add(text == null ? "loading" : img(row, R.id.ivNotificationIcon) + " " + text.getText());
        }
        return out;
    }

    private void open() {
        open(launch());
    }

    /** Picks Notifications in the drawer; waits for the first answer. */
    private void open(MainActivityWithSidePanel activity) {
        this.activity = activity;
        StartTest.pick(activity, 2);
        // The cast fails if the picked section is not NotficationFragment1.
        fragment = (NotficationFragment1) shownFragment(activity);
        root = fragment.getView();
        rv = root.findViewById(R.id.recycleSpeakers);
        // The progress bar hides once the first load is handled, so callers start with its result
        // on screen.
        waitFor(() -> shown(R.id.progressBar) != View.VISIBLE);
    }

    private int shown(int id) {
        return root.findViewById(id).getVisibility();
    }

    private void scroll() {
        // Simulates a scroll that comes to rest: every listener in RecyclerView's private
        // mScrollListeners field gets SCROLL_STATE_IDLE, with no touch events involved.
        for (RecyclerView.OnScrollListener l : ReflectionHelpers.<List<RecyclerView.OnScrollListener>>getField(rv, "mScrollListeners")) {
            l.onScrollStateChanged(rv, RecyclerView.SCROLL_STATE_IDLE);
        }
    }

    private void refresh() {
        // Calls the listener kept in SwipeRefreshLayout's private mListener field, as a
        // pull-to-refresh would, with no gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(root.findViewById(R.id.swipeToRefresh), "mListener").onRefresh();
    }

    private void waitRows(int count) {
        // Waits for an exact count, so while a footer row is present the count is one higher and
        // the wait goes on; the null check covers the time before an adapter is set.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
    }

    /**
     * Returns only an editor; each caller commits its change before the next request.
     */
    private SharedPreferences.Editor prefs() {
        return context.getSharedPreferences(GeneralHelper.PREFERENCES, Context.MODE_PRIVATE).edit();
    }

    private void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the first call records the network; later calls reuse it.
        if (network == null) network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    @Test
    public void listLoadsPageByPageWithFooterWhileTheNextLoads() throws Exception {
        List<String> all = alicesRows();
        open();
        waitRows(5);
        assertEquals(all.subList(0, 5), rows());
        List<Integer> inserted = insertions(rv.getAdapter());
        synchronized (server) { // holds the server's answer back
            // The footer is checked while the next page is still pending; once the block ends, the
            // new rows take its place.
            scroll();
            assertEquals("loading", rows().get(5));
        }
        // One more page brings in all the rows, so these expectations need the user to have
        // between 6 and 10 notifications.
        waitRows(all.size());
        assertEquals(all, rows());
        assertEquals(List.of(5, 1, 5, all.size() - 5), inserted); // the footer, then the new rows
    }

    @Test
    public void lastPageStopsPagingAndRefreshStartsOver() throws Exception {
        List<String> all = alicesRows();
        open();
        // Fetches the second page, which is the last.
        scroll();
        waitRows(all.size());
        synchronized (server) {
            // A scroll on the last page must not ask for more: with answers held back, a request
            // would leave the footer showing and the rows would differ from all.
            scroll();
            assertEquals(all, rows());
        }
        // A refresh starts over from the first page, so the count drops back to five.
        refresh();
        waitRows(5);
        assertEquals(all.subList(0, 5), rows());
        // Paging works again after the refresh, so the last-page state was cleared.
        scroll();
        waitRows(all.size());
        assertEquals(all, rows());
    }

    @Test
    public void hamburgerTogglesDrawerAndSettingsItemOpensSettings() {
        open();
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        // Toolbar keeps its navigation (hamburger) button in the private mNavButtonView field; two
        // clicks open and then close the drawer.
        View hamburger = ReflectionHelpers.getField(toolbar, "mNavButtonView");
        hamburger.performClick();
        idle();
        assertTrue(StartTest.drawerOpen());
        hamburger.performClick();
        idle();
        assertFalse(StartTest.drawerOpen());

        assertTrue(toolbar.getMenu().findItem(R.id.notification_settings).isVisible());
        // The settings item must start SettingsActivity with the extra camefrom set to
        // NotificationSettings.
        shadowOf(activity).clickMenuItem(R.id.notification_settings);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("NotificationSettings", started.getStringExtra("camefrom"));
    }

    @Test
    public void refusedLoadShowsServerMessageAndEmptyView() {
        activity = launch();
        RecyclerView feeds = activity.findViewById(R.id.recycleFeeds);
        // Waits for the feed's adapter, so the launch screen is set up before the stored token is
        // swapped.
        waitFor(() -> feeds.getAdapter() != null);
        // A token that matches no user, so the notification request is refused.
        prefs().putString(Utility.ACCESS_TOKEN, "unknown-token").commit();
        // Clears earlier toasts, so the latest toast comes from this load.
        ShadowToast.reset();
        open(activity);
        // The refusal's message appears as a toast, and the list gives way to the empty view with
        // the notification image.
        assertEquals("Your session has expired, please sign in again", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, shown(R.id.lin_no_search_result_found));
        assertEquals(View.GONE, shown(R.id.recycleSpeakers));
        assertEquals(R.drawable.notification, img(root, R.id.imgEmpty));

    }

    @Test
    public void offlineShowsInternetImageUntilARefreshOnline() throws Exception {
        // Goes offline before open, so the first load sees no network.
        online(false);
        open();
        assertEquals(View.VISIBLE, shown(R.id.lin_no_search_result_found));
        assertEquals(View.GONE, shown(R.id.recycleSpeakers));
        assertEquals(R.drawable.internet, img(root, R.id.imgEmpty));
        online(true);
        refresh();
        waitRows(5);
        assertEquals(alicesRows().subList(0, 5), rows());
        assertEquals(View.GONE, shown(R.id.lin_no_search_result_found));
    }

    /** A next page that fails, is refused or is not asked for offline keeps the rows, and paging goes on. */
    @Test
    public void failedOrOfflineNextPageKeepsTheRows() throws Exception {
        List<String> all = alicesRows();
        open();
        waitRows(5);
        // Port 1 on the loopback address refuses connections, so the next page fails while the
        // five rows stay.
        prefs().putString(Utility.API_BASE_URL, "http://127.0.0.1:1/").commit();
        scroll();
        waitRows(5);
        assertEquals(all.subList(0, 5), rows());
        // With the server's base URL back, the next scroll loads the rest: a failed page does not
        // stop paging.
        prefs().putString(Utility.API_BASE_URL, server.baseUrl()).commit();
        scroll();
        waitRows(all.size());

        // Round 0 scrolls while offline, so no request is sent; round 1 sends the request with a
        // token that matches no user and waits for the refusal toast.
        for (int i = 0; i < 2; i++) {
            RecyclerView.Adapter before = rv.getAdapter();
            refresh();
            // Each refresh here counts as done once the list holds a different adapter object.
            waitFor(() -> rv.getAdapter() != before);
            if (i == 0) {
                online(false);
                scroll();
                online(true);
            } else {
                prefs().putString(Utility.ACCESS_TOKEN, "nobody-token").commit();
                scroll();
                waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
                // Restores the token that later requests need.
                prefs().putString(Utility.ACCESS_TOKEN, "alice-token").commit();
            }
            // The skipped or refused page left the first five rows in place and no empty view.
            assertEquals(all.subList(0, 5), rows());
            assertEquals(View.GONE, shown(R.id.lin_no_search_result_found));
            scroll();
            waitRows(all.size());
        }
    }

    @Test
    public void meetingRowOpensMeetingsInsideTheScreen() throws Exception {
        open();
        waitRows(5);
        // The tapped index is the first meeting row in the expected data.
        tap(rv, firstRow(true));
        Fragment child = fragment.getChildFragmentManager().findFragmentById(R.id.container_body);
        assertTrue(child instanceof MyMeetingsFragment);
        assertEquals("NotificationListAdapter", child.getArguments().getString("cameFrom"));
        // The meetings screen replaces the list and app bar inside this fragment's own container,
        // not in a new activity.
        assertEquals(View.GONE, shown(R.id.relNotificationList));
        assertEquals(View.GONE, shown(R.id.appBar));
        assertEquals(View.VISIBLE, shown(R.id.relNotificationFragment));
    }

    @Test
    public void otherRowsDoNothingAndSignedOutUsersGetTheSignIn() throws Exception {
        open();
        waitRows(5);
        tap(rv, firstRow(false));
        assertEquals(View.VISIBLE, shown(R.id.relNotificationList));
        // Marks the user as signed out before a meeting row is tapped.
        prefs().putBoolean(Utility.IS_USER_LOGGED_IN, false).commit();
        tap(rv, firstRow(true));
        assertEquals(View.VISIBLE, shown(R.id.relNotificationList)); // still there after the sign-in
        assertEquals(View.VISIBLE, shown(R.id.appBar));
        // Exactly one activity, LoginActivity, starts; the second getNextStartedActivity call
        // shows that nothing else started, and no meetings fragment is added.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(fragment.getChildFragmentManager().findFragmentById(R.id.container_body));
    }

    private int firstRow(boolean meeting) throws Exception {
        List<String> all = alicesRows();
        // Returns the first row whose icon is (meeting true) or is not (meeting false) the meeting
        // icon. The trailing space keeps an icon id such as 12 from matching a row with icon 123.
        // With icons LIKE, MEETING, … it gives 1 for true and 0 for false. The loop has no end
        // test, so a list with no such row throws IndexOutOfBoundsException.
        for (int i = 0; ; i++) if (all.get(i).startsWith(ICONS.get("MEETING") + " ") == meeting) return i;
    }

    @Test
    public void notificationKindsShowIconsDetailsAndOpenTheDrawer() {
        activity = launch();
        // Drawer row 3 opens a screen of six fixed sample rows, one per notification kind.
        StartTest.pick(activity, 3);
        View view = shownFragment(activity).getView();
        int[] rows = {R.id.notification_community, R.id.notification_view, R.id.notification_comment,
                R.id.notification_like, R.id.notification_vote, R.id.notification_meetings};
        // For each row: its type key and the resource names of the parts expected to be visible,
        // space-separated in parts order; an empty string means none.
        String[][] kinds = {{"COMMUNITY", ""}, {"VIEW", ""}, {"COMMENT", "rowDetails ivNotificationImage"},
                {"LIKE", "rowDetails tvNotificationDescription"}, {"VOTE", "rowDetails tvNotificationDescription"},
                {"MEETING", "rowDetails linearNotificatonMeeting"}};
        int[] parts = {R.id.rowDetails, R.id.ivNotificationImage, R.id.tvNotificationDescription, R.id.linearNotificatonMeeting};
        for (int i = 0; i < rows.length; i++) {
            View row = view.findViewById(rows[i]);
            assertEquals((int) ICONS.get(kinds[i][0]), img(row, R.id.ivNotificationIcon));
            String seen = "";
            for (int part : parts) {
                // Each visible part adds a leading space and its name in parts order, so the LIKE
                // row gives " rowDetails tvNotificationDescription" before trim.
                if (row.findViewById(part).getVisibility() == View.VISIBLE) seen += " " + context.getResources().getResourceEntryName(part);
            }
            assertEquals(kinds[i][1], seen.trim());
        }
        view.findViewById(R.id.ivSideBar).performClick();
        idle();
        assertTrue(StartTest.drawerOpen());
    }
}
