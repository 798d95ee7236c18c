/*
 * Exercises the event feed end to end against the HTTP server the base class runs: tests launch
 * MainActivityWithSidePanel, wait for the feed adapter, then scroll, pull to refresh, go offline,
 * or tap likes, interest buttons and poll options. Expected rows, counts and percentages are
 * derived by querying that server directly through api() with the signed-in user's token, so
 * assertions follow server data rather than literals. The act and rv fields are set by open() or
 * launch, row waits for a holder, and eventually retries a value for up to five seconds while
 * idling the main looper. Server-side changes from the app's calls are read back only after they
 * are sent, so call order matters.
 */
package com.torritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torritra.activity.MainActivityWithSidePanel;
import com.torritra.adapter.AllEventFeedAdapter2;
import com.torritra.fragment.feed.AllEventFeedFragment1;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** The event feed (AllEventFeedFragment1 + AllEventFeedAdapter2) in MainActivityWithSidePanel. */
public class FeedTest extends AppTestBase {
    /**
     * The launched screen for the current test, set by open() or launch.
     */
    private MainActivityWithSidePanel act;
    /**
     * The recycleFeeds list; its adapter is replaced on each page-0 reload.
     */
    private RecyclerView rv;

    // 1. First page: header, then each post in its own layout; scrolling to the end adds page 1.
    @Test
    public void firstPageShowsHeaderAndEachPostInItsLayout() throws Exception {
        open();
        // The server's first page for the same feed types the app asks for.
        List<JSONObject> all = page(0);
        // Header plus one row per post, with no loading footer once the page is in.
        assertEquals(1 + all.size(), rv.getAdapter().getItemCount());
        View header = row(0);
        // The create-post card takes the event colour stored in preferences.
        assertEquals(Color.parseColor(pref(Utility.EVENT_COLOR)),
                ((CardView) header.findViewById(R.id.cardCreatePost)).getCardBackgroundColor().getDefaultColor());
        // With no profile thumb set, the header avatar loads a letter image named by the first
        // name's initial.
        assertTrue(glideModel(header.findViewById(R.id.profileImage), "full")
                .endsWith("letters/" + pref(Utility.LOGGED_IN_USER_FIRSTNAME).charAt(0) + ".png"));
        // all is extended with page 1 first, so it lists both pages in server order.
        all.addAll(page(1));
        scrollToEnd();
        eventually(1 + all.size(), () -> rv.getAdapter().getItemCount());
        // Row i shows all.get(i - 1), since row 0 is the header.
        for (int i = 1; i <= all.size(); i++) {
            JSONObject f = all.get(i - 1);
            View r = row(i);
            String type = f.getString("feedType");
            if (type.equals("POLLS")) {
                assertEquals(f.getString("pollQuestion"), text(r, R.id.tvPollQuestion));
                assertEquals(View.VISIBLE, r.findViewById(f.getString("pollType").equals("RADIO")
                        ? R.id.radioGroupPoll : R.id.linearCheckBox).getVisibility());
            } else if (type.equals("INTRO")) {
                // introType LOOK shows LOOKING FOR; any other value shows OFFERING.
                assertEquals(f.getString("introType").equals("LOOK") ? "LOOKING FOR" : "OFFERING", text(r, R.id.txtOfferingLookingFor));
            } else if (type.equals("LINKS")) {
                assertEquals(f.getString("title"), text(r, R.id.txtTitle));
                assertEquals(f.getString("url"), text(r, R.id.txtUrl));
            } else {
                // Any other type is a media post: DISCUSSION hides the photo card, and only VIDEO
                // shows the play icon.
                assertEquals(type.equals("DISCUSSION") ? View.GONE : View.VISIBLE, r.findViewById(R.id.ivPhotoCard).getVisibility());
                assertEquals(type.equals("VIDEO") ? View.VISIBLE : View.GONE, r.findViewById(R.id.ivPlay).getVisibility());
            }
            // Polls show their question instead, so only other types are checked for the caption.
            if (!type.equals("POLLS")) {
                assertEquals(f.getString("info"), text(r, R.id.txtCaption));
            }
        }
    }

    // 2. Like: the heart toggles, the server's message shows, the next page-0 load shows its count.
    @Test
    public void likeTogglesHeartAndReloadShowsServerCount() throws Exception {
        open();
        // The first unliked photo or discussion post among all server pages; pos fails if it is
        // not in the loaded rows.
        int p = pos(first(f -> f.optString("feedType").matches("PHOTO|DISCUSSION") && f.optString("isLiked").equals("NO")));
        // Counts are zero-padded, e.g. "05", and parse to 5.
        int likes = Integer.parseInt(text(row(p), R.id.txtLikeCounts));
        row(p).findViewById(R.id.linearLike).performClick();
        // The heart turns red at once, before the server has answered.
        assertEquals(R.drawable.heart_red, heart(row(p)));
        eventually("Post liked", ShadowToast::getTextOfLatestToast);
        // After a page-0 reload the count comes from the server, now one higher.
        refresh();
        assertEquals(likes + 1, Integer.parseInt(text(row(p), R.id.txtLikeCounts)));
        assertEquals(R.drawable.heart_red, heart(row(p)));
        // A second tap unlikes, and the next reload shows the original count.
        row(p).findViewById(R.id.linearLike).performClick();
        assertEquals(R.drawable.heart_grey, heart(row(p)));
        eventually("Post unliked", ShadowToast::getTextOfLatestToast);
        refresh();
        assertEquals(likes, Integer.parseInt(text(row(p), R.id.txtLikeCounts)));
    }

    // 3. Interest on another user's INTRO post: like_feed, disabled colour, and back.
    @Test
    public void interestOnOthersIntroTurnsDisabledAndBack() throws Exception {
        open();
        // An INTRO post by another user that the signed-in user has not liked yet.
        int p = pos(first(f -> f.optString("feedType").equals("INTRO") && !isAlices(f) && f.optString("isLiked").equals("NO")));
        int likes = Integer.parseInt(text(row(p), R.id.txtLikeCounts));
        int disabled = context.getResources().getColor(R.color.disabled_button_color);
        int event = Color.parseColor(pref(Utility.EVENT_COLOR));
        // The interest button is drawn in the event colour while not liked.
        assertEquals(event, bg(row(p).findViewById(R.id.btnOfferingLookingFor)));
        // The tap sends a like and greys the button; after a reload it stays grey and the like
        // count is one higher.
        row(p).findViewById(R.id.btnOfferingLookingFor).performClick();
        assertEquals(disabled, bg(row(p).findViewById(R.id.btnOfferingLookingFor)));
        eventually("Post liked", ShadowToast::getTextOfLatestToast);
        refresh();
        assertEquals(disabled, bg(row(p).findViewById(R.id.btnOfferingLookingFor)));
        assertEquals(likes + 1, Integer.parseInt(text(row(p), R.id.txtLikeCounts)));
        // Tapping again unlikes and restores the event colour, which survives a reload.
        row(p).findViewById(R.id.btnOfferingLookingFor).performClick();
        assertEquals(event, bg(row(p).findViewById(R.id.btnOfferingLookingFor)));
        eventually("Post unliked", ShadowToast::getTextOfLatestToast);
        refresh();
        assertEquals(event, bg(row(p).findViewById(R.id.btnOfferingLookingFor)));
    }

    // 4. Poll vote: a RADIO choice is sent as vote_poll; the row shows the server's percentages.
    @Test
    public void radioVoteShowsServerPercentages() throws Exception {
        open();
        // A RADIO poll whose end time is after now and that has no YES yet.
        JSONObject poll = first(f -> f.optString("pollType").equals("RADIO") && isOpen(f) && !voted(f));
        int p = pos(poll);
        String optionId = poll.getJSONArray("option").getJSONObject(0).getString("_id");
        // Before voting the row shows no percentages, its result lines being hidden.
        assertTrue(results(row(p)).isEmpty());
        vote(option(row(p), 0));
        // Waits until the server records YES for option 0; serverFeed re-queries every page each
        // time.
        eventually("YES", () -> selected(serverFeed(poll.optString("_id")), optionId));
        // Expected percentages come from the server's pollResult after the vote.
        List<String> expected = percents(serverFeed(poll.getString("_id")));
        eventually(expected, () -> results(row(p)));
        assertTrue(option(row(p), 0).isChecked());
    }

    // Paging rests on: the loading footer, pages in the server's order, the last page, pull-to-refresh.
    @Test
    public void pagingRunsToLastPageAndRefreshStartsOver() throws Exception {
        open();
        // Every post on the server, page by page, in server order.
        List<JSONObject> all = serverFeeds();
        // one is the page-0 size and two the total after page 1; e.g. 10 and 10 give two = 20.
        int one = page(0).size(), two = one + page(1).size();
        List<Integer> inserted = insertions(rv.getAdapter());
        scrollToEnd();
        assertEquals(1 + one + 1, rv.getAdapter().getItemCount()); // loading footer while page 1 loads
        eventually(1 + two, () -> rv.getAdapter().getItemCount());
        // With one = 10 and two = 20 this is [11, 1, 11, 10]: one footer row at 11, then ten posts
        // at 11 after the footer is gone.
        assertEquals(List.of(1 + one, 1, 1 + one, two - one), inserted); // the footer, then the new rows
        // Firing the listeners with an idle state asks for the next page beyond page 1.
        for (RecyclerView.OnScrollListener l : scrollListeners()) {
            l.onScrollStateChanged(rv, RecyclerView.SCROLL_STATE_IDLE);
        }
        eventually(1 + all.size(), () -> rv.getAdapter().getItemCount());
        assertEquals(ids(all), shownIds());
        scrollToEnd(); // past the last page: no footer, no request
        for (RecyclerView.OnScrollListener l : scrollListeners()) {
            l.onScrollStateChanged(rv, RecyclerView.SCROLL_STATE_IDLE);
        }
        assertEquals(1 + all.size(), rv.getAdapter().getItemCount());
        // After settling, no late page has arrived and the rows are still the server's full list.
        settle();
        assertEquals(ids(all), shownIds());
        // A refresh starts over with page 0 only, and the next scroll loads page 1 again.
        refresh();
        assertEquals(ids(all.subList(0, one)), shownIds());
        scrollToEnd();
        eventually(ids(all.subList(0, two)), this::shownIds);
    }

    @Test
    public void aFailedOrOfflineNextPageLeavesPagingOpen() throws Exception {
        open();
        int one = page(0).size(), two = one + page(1).size();
        // With no active network, scrolling to the end sends nothing and adds no footer.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        scrollToEnd();
        assertEquals(1 + one, rv.getAdapter().getItemCount());
        shadowOf(cm).setActiveNetworkInfo(online);
        // Nothing listens on port 1, so the next-page request fails to connect.
        setPref(Utility.API_BASE_URL, "http://127.0.0.1:1/");
        scrollToEnd();
        // The footer must be removed after the failure.
        waitFor(() -> !((AllEventFeedAdapter2) rv.getAdapter()).isLoadingAdded);
        // With the real address back, a third scroll still loads page 1, so neither failure closed
        // paging.
        setPref(Utility.API_BASE_URL, server.baseUrl());
        scrollToEnd();
        eventually(1 + two, () -> rv.getAdapter().getItemCount());
    }

    @Test
    public void offlineSendsNothingAndUnknownTokenShowsEmptyView() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // Offline at launch: no adapter is set, the empty view shows and the progress bar is
        // hidden.
        shadowOf(cm).setActiveNetworkInfo(null);
        act = launch();
        settle();
        assertNull(((RecyclerView) act.findViewById(R.id.recycleFeeds)).getAdapter());
        assertEquals(View.VISIBLE, act.findViewById(R.id.lin_no_search_result_found).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.progressBar).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        // A token the server does not know; the expected message is fetched with that same token,
        // since api reads it from preferences.
        setPref(Utility.ACCESS_TOKEN, "nobody-token");
        String message = api("paginate_feed", "current_page=0").getString("message");
        act = launch();
        // The app shows the server's message as a toast and keeps the empty view.
        eventually(message, ShadowToast::getTextOfLatestToast);
        assertEquals(View.VISIBLE, act.findViewById(R.id.lin_no_search_result_found).getVisibility());
    }

    @Test
    public void failedLikeOrInterestCallRevertsHeartAndIsLiked() throws Exception {
        open();
        int unliked = pos(first(f -> f.optString("feedType").matches("PHOTO|DISCUSSION") && f.optString("isLiked").equals("NO")));
        int liked = pos(first(f -> f.optString("feedType").matches("PHOTO|DISCUSSION") && f.optString("isLiked").equals("YES")));
        int intro = pos(first(f -> f.optString("feedType").equals("INTRO") && !isAlices(f)));
        // Views are held before the server stops so the taps and checks hit these same rows.
        View u = row(unliked), l = row(liked), button = row(intro).findViewById(R.id.btnOfferingLookingFor);
        // With the server stopped, the like and interest calls fail.
        server.stop();
        // Each tap first changes the view: unliked turns red, liked turns grey, the interest
        // button greys.
        u.findViewById(R.id.linearLike).performClick();
        assertEquals(R.drawable.heart_red, heart(u));
        l.findViewById(R.id.linearLike).performClick();
        assertEquals(R.drawable.heart_grey, heart(l));
        button.performClick();
        assertEquals(context.getResources().getColor(R.color.disabled_button_color), bg(button));
        // After the failures the views return to their previous state, and the adapter data keeps
        // its old isLiked values.
        eventually(R.drawable.heart_grey, () -> heart(u));
        eventually(R.drawable.heart_red, () -> heart(l));
        eventually(Color.parseColor(pref(Utility.EVENT_COLOR)), () -> bg(button));
        AllEventFeedAdapter2 a = (AllEventFeedAdapter2) rv.getAdapter();
        assertEquals("NO", a.getFeedData(unliked).getIsLiked());
        assertEquals("YES", a.getFeedData(liked).getIsLiked());
        assertEquals("NO", a.getFeedData(intro).getIsLiked());
    }

    @Test
    public void ownIntroPostHidesButtonAndNamesItsLikers() throws Exception {
        open();
        // An INTRO post written by the signed-in user.
        JSONObject own = first(f -> f.optString("feedType").equals("INTRO") && isAlices(f));
        View r = row(pos(own));
        // Own intro posts hide the interest button.
        assertEquals(View.GONE, r.findViewById(R.id.btnOfferingLookingFor).getVisibility());
        JSONArray likers = own.getJSONArray("likedBy");
        assertTrue(likers.length() == 2); // the two-name branch
        List<String> names = new ArrayList<>();
        for (int i = 0; i < likers.length(); i++) {
            // Each liker shown as first and last name, joined with a comma and space.
            names.add(likers.getJSONObject(i).getString("firstName") + " " + likers.getJSONObject(i).getString("lastName"));
        }
        assertEquals(String.join(", ", names), text(r, R.id.txtPeopleLiked));
    }

    @Test
    public void checkboxTickAndClosedPollShowServerPercentages() throws Exception {
        open();
        // An open CHECKBOX poll, and below it a poll whose end time has passed.
        JSONObject box = first(f -> f.optString("pollType").equals("CHECKBOX") && isOpen(f));
        JSONObject closed = first(f -> f.optString("feedType").equals("POLLS") && !isOpen(f));
        // Loads page 1 so both polls can be reached.
        scrollToEnd();
        eventually(1 + page(0).size() + page(1).size(), () -> rv.getAdapter().getItemCount());
        int p = pos(box);
        int last = box.getJSONArray("option").length() - 1;
        String optionId = box.getJSONArray("option").getJSONObject(last).getString("_id");
        // Read from the server's answer fetched before voting, so the last option starts unticked.
        assertEquals("NO", selected(box, optionId));
        // Ticking the last option votes for it; the server then records YES and the row shows its
        // percentages.
        vote(option(row(p), last));
        eventually("YES", () -> selected(serverFeed(box.optString("_id")), optionId));
        List<String> expected = percents(serverFeed(box.getString("_id")));
        eventually(expected, () -> results(row(p)));

        // Loads the remaining pages so the closed poll is listed.
        scrollToEnd();
        eventually(1 + serverFeeds().size(), () -> rv.getAdapter().getItemCount());
        View r = row(pos(closed));
        // A closed poll shows the server's percentages without any vote.
        assertEquals(percents(closed), results(r));
        JSONArray options = closed.getJSONArray("option");
        for (int i = 0; i < options.length(); i++) {
            CompoundButton b = option(r, i);
            // Closed polls swap each button drawable for the transparent colour, hiding the check
            // marks.
            assertEquals(android.R.color.transparent, shadowOf(b.getButtonDrawable()).getCreatedFromResId());
            // Each option's checked state mirrors YES in the server's selectedOptions.
            assertEquals(selected(closed, options.getJSONObject(i).getString("_id")).equals("YES"), b.isChecked());
        }
    }

    @Test
    public void headerShowsPhotoAvatarAndUnknownTypeGetsUnknownRow() throws Exception {
        // Set before launch so the header reads it when first bound.
        setPref(Utility.LOGGED_IN_USER_PROFILE_THUMB, "alice_thumb.jpg");
        open();
        ImageView avatar = row(0).findViewById(R.id.profileImage);
        // The main request loads the profile thumb path and the thumb request the letter image.
        assertTrue(glideModel(avatar, "full").endsWith("/profile/thumb/alice_thumb.jpg"));
        assertTrue(glideModel(avatar, "thumb").endsWith("letters/" + pref(Utility.LOGGED_IN_USER_FIRSTNAME).charAt(0) + ".png"));
        // An AUDIO upload, a type the adapter has no layout for.
        AllEventFeedFragment1.uploadMediaMessage.uploadMediaData("up-1", "a voice note", "note.m4a", "", "", "", "", "",
                "AUDIO", "Posting", "", "", "", "", "", "");
        settle();
        View r = row(1);
        // Its row is an empty ViewGroup, and it still counts as one row under the header.
        assertTrue(r instanceof ViewGroup && ((ViewGroup) r).getChildCount() == 0);
        assertEquals(1 + 1 + page(0).size(), rv.getAdapter().getItemCount());
    }

    // ---------------------------------------------------------------- helpers

    private void open() {
        // Waits only for the adapter; row() waits for each holder.
        act = launch();
        rv = act.findViewById(R.id.recycleFeeds);
        waitFor(() -> rv.getAdapter() != null);
    }

    private View row(int p) {
        // findViewHolderForAdapterPosition returns null until the row is laid out.
        waitFor(() -> rv.findViewHolderForAdapterPosition(p) != null);
        return rv.findViewHolderForAdapterPosition(p).itemView;
    }

    private void scrollToEnd() {
        NestedScrollView ns = act.findViewById(R.id.nested_scroll_view);
        // View.scrollTo reports a change only when the position differs, so going to the top first
        // makes the second call register even when already at the end.
        ns.scrollTo(0, 0);
        ns.scrollTo(0, Integer.MAX_VALUE / 2);
    }

    private List<RecyclerView.OnScrollListener> scrollListeners() {
        // A copy, so a listener that adds or removes listeners while firing does not break the
        // caller's loop.
        return new ArrayList<>(ReflectionHelpers.<List<RecyclerView.OnScrollListener>>getField(rv, "mScrollListeners"));
    }

    /** Pull-to-refresh, then waits for the page-0 answer's new adapter. */
    private void refresh() {
        // The old adapter is kept so the wait ends only when the reload installs a new one.
        RecyclerView.Adapter<?> old = rv.getAdapter();
        SwipeRefreshLayout swipe = act.findViewById(R.id.swipeToRefresh);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitFor(() -> rv.getAdapter() != old);
    }

    private int pos(JSONObject feed) {
        AllEventFeedAdapter2 a = (AllEventFeedAdapter2) rv.getAdapter();
        // Starts at 1 to skip the header, and fails instead of returning -1 when the post is
        // absent.
        for (int i = 1; i < a.getItemCount(); i++) {
            if (feed.optString("_id").equals(a.getFeedData(i).getId())) {
                return i;
            }
        }
        throw new AssertionError("not in the feed: " + feed.optString("_id"));
    }

    private List<String> shownIds() {
        List<String> ids = new ArrayList<>();
        // Feed ids in row order, header excluded.
        for (int i = 1; i < rv.getAdapter().getItemCount(); i++) {
            ids.add(((AllEventFeedAdapter2) rv.getAdapter()).getFeedData(i).getId());
        }
        return ids;
    }

    private static List<String> ids(List<JSONObject> feeds) {
        List<String> ids = new ArrayList<>();
        feeds.forEach(f -> ids.add(f.optString("_id")));
        return ids;
    }

    private static int heart(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.ivLike)).getDrawable()).getCreatedFromResId();
    }

    private static int bg(View v) {
        // Expects a GradientDrawable background and returns its default colour.
        return ((GradientDrawable) v.getBackground()).getColor().getDefaultColor();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }


    /** A poll row's option i: its radio button or check box. */
    private static CompoundButton option(View row, int i) {
        ViewGroup list = row.findViewById(R.id.radioGroupPoll);
        // Radio polls show radioGroupPoll; otherwise the check boxes live in linearCheckBox.
        if (list.getVisibility() != View.VISIBLE) {
            list = row.findViewById(R.id.linearCheckBox);
        }
        // Each option is a group whose first child is the button.
        return (CompoundButton) ((ViewGroup) list.getChildAt(i)).getChildAt(0);
    }

    /** The percentages the poll row shows (none while its result lines are hidden). */
    private static List<String> results(View row) {
        // The option's group sits inside the list; in each group, child 1 is the result line and
        // its child 1 the percent text.
        ViewGroup list = (ViewGroup) option(row, 0).getParent().getParent();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View line = ((ViewGroup) list.getChildAt(i)).getChildAt(1);
            if (line.getVisibility() == View.VISIBLE) {
                out.add(((TextView) ((ViewGroup) line).getChildAt(1)).getText().toString());
            }
        }
        return out;
    }

    private static void vote(CompoundButton b) {
        // Marks the button pressed, as a real touch would, before clicking it.
        b.setPressed(true);
        b.performClick();
    }

    /** What a poll's row should show: the server's share per option, cut to four characters. */
    private static List<String> percents(JSONObject poll) throws Exception {
        List<String> out = new ArrayList<>();
        JSONArray result = poll.getJSONArray("pollResult");
        for (int i = 0; i < result.length(); i++) {
            String v = result.getJSONObject(i).getString("value");
            // Values longer than four characters are cut, e.g. "33.333" gives "33.3%" and "5"
            // gives "5%".
            out.add((v.length() > 4 ? v.substring(0, 4) : v) + "%");
        }
        return out;
    }

    private static String selected(JSONObject poll, String optionId) {
        // Returns null when no entry matches the option id.
        JSONArray s = poll.optJSONArray("selectedOptions");
        for (int i = 0; i < s.length(); i++) {
            if (s.optJSONObject(i).optString("_id").equals(optionId)) {
                return s.optJSONObject(i).optString("value");
            }
        }
        return null;
    }

    private boolean isAlices(JSONObject feed) {
        // True when the post's author id equals the signed-in user's id stored in preferences.
        return feed.optJSONObject("userId").optString("_id").equals(pref(Utility.LOGGED_IN_USER_MONGO_ID));
    }

    private static boolean isOpen(JSONObject poll) {
        // Only polls qualify; pollEndMilli is compared with the current wall clock.
        return poll.optString("feedType").equals("POLLS") && Long.parseLong(poll.optString("pollEndMilli")) > System.currentTimeMillis();
    }

    private static boolean voted(JSONObject poll) {
        // True when any entry in selectedOptions reads YES.
        return poll.optJSONArray("selectedOptions").toString().contains("YES");
    }

    private static String glideModel(View v, String which) {
        // which is the field on the view's tag, "full" or "thumb", holding a request whose model
        // is read.
        Object request = ReflectionHelpers.getField(v.getTag(), which);
        return String.valueOf(ReflectionHelpers.<Object>getField(request, "model"));
    }

    private String pref(String key) {
        // Reads the app's preferences through its own helper.
        return new GeneralHelper(context).loadPreferences(key);
    }

    private void setPref(String key, String value) {
        // commit writes synchronously, so the app sees the value on its next read.
        context.getSharedPreferences(GeneralHelper.PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * Lets lambdas that throw checked exceptions be passed to eventually.
     */
    interface Get<T> {
        T get() throws Exception;
    }

    /**
     * Retries for up to five seconds, idling the main looper and sleeping 20 ms between checks so
     * network threads can answer; the final assertEquals reports the last value; expected must not
     * be null.
     */
    private <T> void eventually(T expected, Get<T> actual) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!expected.equals(actual.get()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertEquals(expected, actual.get());
    }

    // ---- the server as the signed-in user sees it (to derive expectations)

    private JSONObject api(String endpoint, String form) throws Exception {
        // Posts the form with the signed-in user's access_token header and parses the answer as
        // JSON.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + endpoint).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("access_token", pref(Utility.ACCESS_TOKEN));
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    private List<JSONObject> page(int page) throws Exception {
        // Asks for the same six feed types as the app's page requests.
        JSONArray feeds = api("paginate_feed", "current_page=" + page
                + "&selected_feed=PHOTO,DISCUSSION,INTRO,VIDEO,LINKS,POLLS").getJSONObject("data").getJSONArray("feeds");
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < feeds.length(); i++) {
            out.add(feeds.getJSONObject(i));
        }
        return out;
    }

    private List<JSONObject> serverFeeds() throws Exception {
        List<JSONObject> all = new ArrayList<>();
        // Stops at the first page that adds nothing, since addAll returns false for an empty list;
        // each call re-queries every page.
        for (int p = 0; all.addAll(page(p)); p++) {
            // every page until one past the end
        }
        return all;
    }

    private JSONObject serverFeed(String id) throws Exception {
        return first(f -> f.optString("_id").equals(id));
    }

    private JSONObject first(Predicate<JSONObject> which) throws Exception {
        // Throws NoSuchElementException when no post matches.
        return serverFeeds().stream().filter(which).findFirst().orElseThrow();
    }
}
