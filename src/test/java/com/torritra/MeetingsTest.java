/*
 * Robolectric tests for the meetings screen. Each test launches the side-panel activity, opens
 * meetings through drawer row 1, then selects tabs and checks the toolbar, floating menu, empty
 * views and paging. Rows are read by binding every adapter position into a new holder. They are
 * compared with what the stub server returns when asked directly over HTTP with the same form the
 * tab uses. openMeetings sets the activity and fragment fields, and view() and tab() read them, so
 * openMeetings must run first in each test.
 */
package com.torritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torritra.activity.MainActivityWithSidePanel;
import com.torritra.activity.SelectAttendeeGenericActivity;
import com.torritra.activity.SlotSettingsActivity;
import com.torritra.adapter.TimeLineListAdapter;
import com.torritra.fragment.MyMeetingsFragment;
import com.torritra.fragment.TimelineFragment;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.helper.floating_button.FloatingActionMenu;
import com.torritra.stubs.EventServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MeetingsTest extends AppTestBase {
    /**
     * Indexed by tab position: mode[0] is posted as meeting_type and mode[1] as filter. For
     * example, tab 1 (REQUESTS) is served with meeting_type 2 and filter 1.
     */
    private static final String[][] MODES = {{"3", "3"}, {"2", "1"}, {"1", "1"}}; // meeting_type, filter per tab
    /**
     * Both fields are replaced on each openMeetings call, so a later call drops the earlier
     * screen.
     */
    private MainActivityWithSidePanel activity;
    private MyMeetingsFragment meetings;

    @Test
    public void fromTheDrawerTheHamburgerTogglesTheDrawerAboveThreeTabs() {
        openMeetings();
        Toolbar bar = view(R.id.toolbar);
        // The toolbar colour must equal the stored event colour preference once it is parsed by
        // Color.parseColor.
        assertEquals(Color.parseColor(new GeneralHelper(context).loadPreferences(Utility.EVENT_COLOR)), ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(R.drawable.ic_hamburger, shadowOf(bar.getNavigationIcon()).getCreatedFromResId());
        // Clicking the toolbar's internal navigation button view stands in for a tap on the
        // hamburger.
        View hamburger = ReflectionHelpers.getField(bar, "mNavButtonView");
        hamburger.performClick();
        // The drawer's open state is checked only after slide has advanced its animation frames.
        slide();
        assertTrue(MainActivityWithSidePanel.drawer.isDrawerOpen(Gravity.LEFT));
        hamburger.performClick();
        slide();
        assertFalse(MainActivityWithSidePanel.drawer.isDrawerOpen(Gravity.LEFT));
        TabLayout tabs = view(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(texts(tabs.getTabAt(i).getCustomView()).get(0)); // its tabText
        }
        assertEquals(Arrays.asList("TIMELINE", "REQUESTS", "SENT MEETINGS"), titles);
    }

    @Test
    public void eachTabListsTheMeetingsOfItsMode() throws Exception {
        openMeetings();
        for (int i = 0; i < 3; i++) {
            // For every tab, the rows shown must equal page 0 as served for that tab's mode.
            assertEquals(served(MODES[i], 0), rows(tab(i)));
        }
    }

    @Test
    public void theFloatingMenuDimsStaysOpenAndOpensNewMeetingOrSlotSettings() {
        openMeetings();
        FloatingActionMenu menu = view(R.id.float_menu);
        View menuButton = ReflectionHelpers.getField(menu, "mMenuButton");
        menuButton.performClick();
        // Lets the menu's open animation run before its state and colours are checked.
        animate();
        assertTrue(menu.isOpened());
        int dim = ContextCompat.getColor(activity, R.color.black_transparent);
        assertEquals(dim, ((ColorDrawable) menu.getBackground()).getColor());
        // While open, the status bar takes the same dim colour as the menu background.
        assertEquals(dim, activity.getWindow().getStatusBarColor());
        swipeLeft(view(R.id.container)); // a tap lands on the list, which takes it
        animate();
        // Closing the menu returns its background to transparent.
        assertFalse(menu.isOpened());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) menu.getBackground()).getColor());
        // The swipe may have moved the pager off the first tab, and the menu shows only there, so
        // tab 0 is selected again before the menu is used.
        tab(0);

        int[] items = {R.id.floatNewMeeting, R.id.floatSlotSettings};
        Class<?>[] screens = {SelectAttendeeGenericActivity.class, SlotSettingsActivity.class};
        for (int i = 0; i < 2; i++) {
            menuButton.performClick();
            animate();
            view(items[i]).performClick();
            animate();
            assertFalse(menu.isOpened());
            // Taking the next started intent removes it from the shadow's queue, so each loop pass
            // sees only the screen its own click started.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Only New meeting passes cameFrom "meeting"; Slot settings passes no such extra.
            assertEquals(i == 0 ? "meeting" : null, next.getStringExtra("cameFrom"));
        }
    }

    @Test
    public void inAnyOtherActivityABackArrowTitledMeetingsFinishesIt() {
        // a host that puts its own toolbar up as its action bar, which the fragment hides and replaces
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The host's action bar must be set before the fragment is added, because the fragment
        // hides it.
        host.setSupportActionBar(new Toolbar(host));
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, MyMeetingsFragment.newInstance("x", "other")).commitNow();
        Toolbar bar = host.findViewById(R.id.toolbar);
        assertEquals(R.drawable.ic_arrow_back, shadowOf(bar.getNavigationIcon()).getCreatedFromResId());
        assertEquals("Meetings", ((TextView) bar.findViewById(R.id.toolbar_title)).getText().toString());
        ((View) ReflectionHelpers.getField(bar, "mNavButtonView")).performClick();
        // The back arrow finishes the host activity instead of opening a drawer.
        assertTrue(host.isFinishing());
    }

    @Test
    public void pagesComeBehindAFooterUntilTheLastAndRefreshStartsAgain() throws Exception {
        // Two of every meeting, so that a mode fills more than one page.
        restartServer(data -> {
            JsonArray all = data.getAsJsonArray("meetings");
            // The loop runs over a deep copy, so appending to all does not change the array being
            // walked. Each copy's _id gets "b" appended, so "m1" gains a twin "m1b" and the ids
            // stay distinct.
            for (JsonElement m : all.deepCopy()) {
                m.getAsJsonObject().addProperty("_id", m.getAsJsonObject().get("_id").getAsString() + "b");
                all.add(m);
            }
        });
        openMeetings();
        TimelineFragment page = tab(0);
        RecyclerView rv = page.getView().findViewById(R.id.rvMeetingTime);
        TimeLineListAdapter adapter = (TimeLineListAdapter) rv.getAdapter();
        // Before any scroll, only page 0 is shown.
        assertEquals(served(MODES[0], 0), rows(page));
        // Fires the list's scroll listeners as if scrolling had stopped, which starts loading page
        // 1 and appends an empty footer row.
        scrollEnd(rv);
        List<List<String>> shown = rows(page);
        assertEquals(new ArrayList<>(), shown.get(shown.size() - 1)); // the loading footer
        List<List<String>> two = served(MODES[0], 0, 1);
        // Page 1 has arrived when the footer has gone and the item count equals pages 0 and 1
        // together.
        waitFor(() -> !adapter.isLoadingAdded && adapter.getItemCount() == two.size());
        assertEquals(two, rows(page));
        scrollEnd(rv); // the page after the last: nothing more
        waitFor(() -> !adapter.isLoadingAdded);
        assertEquals(two, rows(page));
        scrollEnd(rv);
        // Once a page comes back with nothing, further scrolls add no footer.
        assertFalse(adapter.isLoadingAdded);

        SwipeRefreshLayout swipe = page.getView().findViewById(R.id.swipeMeetingTimeLine);
        // setRefreshing(true) alone does not call the listener, so onRefresh is called by hand
        // below.
        swipe.setRefreshing(true);
        synchronized (server) { // the list is scrolled before the refresh's answer comes
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
            rv.scrollBy(0, rv.getHeight());
            animate();
        }
        waitFor(() -> !swipe.isRefreshing());
        // After the refresh only page 0 is listed, so paging has started over.
        assertEquals(served(MODES[0], 0), rows(page));
        // commit writes the preference at once, so the next request already uses the unreachable
        // address.
        prefs().putString(Utility.API_BASE_URL, "http://127.0.0.1:1/api/v1/app/").commit();
        scrollEnd(rv); // a next page that fails leaves paging open
        // The footer appears as soon as the scroll asks for a page, before the failure comes back.
        assertTrue(((TimeLineListAdapter) rv.getAdapter()).isLoadingAdded);
        waitFor(() -> !((TimeLineListAdapter) rv.getAdapter()).isLoadingAdded);
        // The real address is restored, so the next scroll can load the page that failed.
        prefs().putString(Utility.API_BASE_URL, server.baseUrl()).commit();
        scrollEnd(rv);
        // The adapter is read again rather than reused, because after the refresh the list may
        // hold a different adapter object.
        TimeLineListAdapter fresh = (TimeLineListAdapter) rv.getAdapter();
        waitFor(() -> !fresh.isLoadingAdded && fresh.getItemCount() == two.size());
        assertEquals(two, rows(page));
    }

    @Test
    public void aTabWithNothingOrAFailedAnswerShowsTheEmptyView() throws Exception {
        // Every mode answers with an empty meetings array.
        restartServer(data -> data.add("meetings", new JsonArray()));
        openMeetings();
        for (int i = 0; i < 3; i++) {
            assertEmpty(tab(i), R.drawable.empty_request);
        }
        // A token other than the signed-in one makes the answer fail, and a failed answer shows
        // the same empty image as an empty list.
        prefs().putString(Utility.ACCESS_TOKEN, "nobody-token").commit();
        openMeetings();
        assertEmpty(tab(0), R.drawable.empty_request);
        // A base URL that cannot be reached makes the request itself fail.
        prefs().putString(Utility.API_BASE_URL, "http://127.0.0.1:1/api/v1/app/").commit();
        openMeetings();
        assertEmpty(tab(0), R.drawable.empty_request);
    }

    @Test
    public void offlineEveryTabShowsTheInternetImageAndNoMenu() {
        offline();
        openMeetings();
        // The menu is checked before any tab is selected, so it is hidden from the start when
        // offline.
        assertEquals(View.GONE, view(R.id.float_menu).getVisibility());
        for (int i = 0; i < 3; i++) {
            assertEmpty(tab(i), R.drawable.internet);
        }
    }

    @Test
    public void theMenuShowsOnTheFirstTabOnlyAndOnlyWithAConnection() {
        openMeetings();
        View menu = view(R.id.float_menu);
        // Ending on tab 0 checks that the menu comes back after leaving the first tab.
        for (int i : new int[] {1, 2, 0}) {
            tab(i);
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, menu.getVisibility());
        }
        offline();
        // Switching away and back makes tab 0 re-check the connection, which now hides the menu.
        tab(1);
        tab(0);
        assertEquals(View.GONE, menu.getVisibility());
    }

    private void offline() {
        // A null active network is how the Robolectric shadow reports no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Opens Meetings as a tap on drawer row 1 does. */
    private void openMeetings() {
        activity = launch();
        RecyclerView drawerRows = activity.findViewById(R.id.rvDrawer);
        // Drawer rows are laid out asynchronously, so the test waits until row 1 has a view holder
        // before clicking it.
        waitFor(() -> drawerRows.findViewHolderForAdapterPosition(1) != null);
        drawerRows.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> shownFragment(activity) instanceof MyMeetingsFragment);
        meetings = (MyMeetingsFragment) shownFragment(activity);
    }

    /**
     * The generic return lets callers assign the result to any View type without a cast; a wrong
     * type fails at the assignment.
     */
    private <T extends View> T view(int id) {
        return meetings.getView().findViewById(id);
    }

    /** Selects tab i and waits until its page has shown rows or its empty view. */
    private TimelineFragment tab(int i) {
        ((TabLayout) view(R.id.tabs)).getTabAt(i).select();
        ViewPager pager = view(R.id.container);
        TimelineFragment page = (TimelineFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
        // Waits until either the empty view is visible or the list has an adapter.
        waitFor(() -> page.getView() != null && (page.getView().findViewById(R.id.linearEmpty).getVisibility() == View.VISIBLE
                || ((RecyclerView) page.getView().findViewById(R.id.rvMeetingTime)).getAdapter() != null));
        return page;
    }

    /** The texts of each row of the page's list ([] for the loading footer). */
    private static List<List<String>> rows(TimelineFragment page) {
        RecyclerView rv = page.getView().findViewById(R.id.rvMeetingTime);
        RecyclerView.Adapter adapter = rv.getAdapter();
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A new holder is made for each position instead of reading views on screen, so rows
            // scrolled out of view are read too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(texts(holder.itemView));
        }
        return rows;
    }

    private static void assertEmpty(TimelineFragment page, int image) {
        View v = page.getView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.linearEmpty).getVisibility());
        // The list's swipe layout is hidden while the empty view shows.
        assertEquals(View.GONE, v.findViewById(R.id.swipeMeetingTimeLine).getVisibility());
        assertEquals(image, shadowOf(((ImageView) v.findViewById(R.id.imgEmpty)).getDrawable()).getCreatedFromResId());
    }

    private static void scrollEnd(RecyclerView rv) {
        // Reads the list's private listener list through reflection and tells each listener that
        // scrolling went idle, without actually moving the list.
        List<RecyclerView.OnScrollListener> listeners = ReflectionHelpers.getField(rv, "mScrollListeners");
        for (RecyclerView.OnScrollListener l : listeners) {
            l.onScrollStateChanged(rv, RecyclerView.SCROLL_STATE_IDLE);
        }
    }

    /** Runs the drawer's slide, which moves on frames. */
    private static void slide() {
        // Fifty 20 ms steps make one second of frames; computeScroll after each step moves the
        // drawer one frame further.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            MainActivityWithSidePanel.drawer.computeScroll();
        }
    }

    private static void swipeLeft(View v) {
        // For example, with a width of 1000 the swipe starts at x = 800, steps 100 per move and
        // ends at x = 300, at mid height.
        float x = v.getWidth() * 0.8f, y = v.getHeight() / 2f, step = v.getWidth() * 0.1f;
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Move events are stamped 10 to 50 ms, and the up event comes at 60 ms.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, x - i * step, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, x - 5 * step, y, 0));
    }

    private static void animate() {
        // Runs the main-looper tasks and animations due within the next two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** What the server answers for a mode (meeting_type, filter), as the rows should show it. */
    private List<List<String>> served(String[] mode, int... pages) throws Exception {
        List<List<String>> rows = new ArrayList<>();
        for (int p : pages) {
            // Each entry of data.list becomes one expected row, kept in page order.
            for (JsonElement e : ask(mode, p).getAsJsonObject("data").getAsJsonArray("list")) {
                JsonObject m = e.getAsJsonObject();
                // Fields are name, organisation, agenda, then start time and location joined by a
                // dot. The status is ACCEPTED only for status "3" and PENDING otherwise.
                // startMilli is formatted in the JVM's default time zone, the same way the screen
                // formats it.
                rows.add(Arrays.asList(s(m, "firstName") + " " + s(m, "lastName"), s(m, "organisationName"), s(m, "agenda"),
                        DateFormat.format("dd MMM yyyy, HH:mm", Long.parseLong(s(m, "startMilli"))) + " · " + s(m, "location"),
                        "3".equals(s(m, "status")) ? "ACCEPTED" : "PENDING"));
            }
        }
        return rows;
    }

    private JsonObject ask(String[] mode, int page) throws Exception {
        // Builds the same paginated form the tab posts: the page number plus meeting_type and
        // filter from the mode.
        FormBody form = new FormBody.Builder().add("current_page", "" + page).add("isPaginate", "1")
                .add("meeting_type", mode[0]).add("filter", mode[1]).build();
        Request request = new Request.Builder().url(server.baseUrl() + "my_meetings")
                .header("access_token", "alice-token").post(form).build();
        // try-with-resources closes the response once its body has been read.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    private static String s(JsonObject o, String key) {
        // A missing key makes o.get return null, so this throws rather than returning a default.
        return o.get(key).getAsString();
    }

    /** Replaces the server by one whose data is the sample data changed by edit. */
    private void restartServer(Consumer<JsonObject> edit) throws Exception {
        // The sample file is read by a relative path, so the tests must run from the directory
        // that holds stubs.
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get("stubs/event-data.json"))).getAsJsonObject();
        edit.accept(data);
        Path file = Files.writeString(Files.createTempFile("meetings", ".json"), data.toString());
        // The old server is stopped before its replacement starts.
        server.stop();
        server = EventServer.start(file);
        // Signs in again with the new server's base URL so the app targets the replacement server.
        signIn(context, server.baseUrl());
    }

    private SharedPreferences.Editor prefs() {
        // Returns a new editor each time; callers chain a put and commit it themselves.
        return context.getSharedPreferences(GeneralHelper.PREFERENCES, Context.MODE_PRIVATE).edit();
    }
}
