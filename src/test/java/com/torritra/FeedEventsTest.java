/*
 * Drives the event feed screen under Robolectric: every test launches MainActivityWithSidePanel
 * through feedShown, then taps rows or calls the fragment's static callback fields (socket polls,
 * post updates, uploads, new posts) and checks rows, adapter data, dialogs or started intents.
 * Expected values are read from stubs/event-data.json on each lookup, so assertions follow that
 * file rather than literals. The helpers share the activity and rv fields that feedShown sets.
 * Rows are found by feed id, and when an id is not listed yet, firing the list's scroll listeners
 * loads more pages. Posted UI work runs only when frame idles the main looper.
 */
package com.torritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torritra.activity.AttendeeProfileActivity;
import com.torritra.activity.CreateFeedPostActivity;
import com.torritra.activity.FeedPostInfoActivity;
import com.torritra.activity.FullScreenImageActivity;
import com.torritra.activity.MainActivityWithSidePanel;
import com.torritra.activity.MediaPlayerActivity;
import com.torritra.adapter.AllEventFeedAdapter2;
import com.torritra.fragment.feed.AllEventFeedFragment1;
import com.torritra.helper.UploadPrefrence;
import com.torritra.helper.Utility;
import com.torritra.reponsemodels.Feed;
import com.torritra.reponsemodels.PollResult;
import com.torritra.reponsemodels.SelectedOption;
import com.torritra.reponsemodels.UserId;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The event feed's taps, the fragment's public calls (socket polls, post updates, uploads) and the
 * adapter's video dialog, in MainActivityWithSidePanel against the stand-in server.
 */
public class FeedEventsTest extends AppTestBase {
    /**
     * Set by feedShown for each test; started intents for taps are read from this activity.
     */
    private MainActivityWithSidePanel activity;
    /**
     * The recycleFeeds list; adapter() re-reads its adapter on every call, so helpers follow a new
     * adapter installed by a refresh.
     */
    private RecyclerView rv;

    // ---------------------------------------------------------------- taps

    @Test
    public void captionTapOpensThePostScreenShowingThatPost() throws Exception {
        feedShown();
        // f is the data record for f-02 and u the user record named by its userId string; the
        // expected screen text is built from these two.
        JsonObject f = feed("f-02"), u = user(s(f, "userId"));
        View r = row("f-02");
        click(r, R.id.txtCaption);
        Activity post = opened(FeedPostInfoActivity.class);
        // The post screen shows first and last name joined by one space.
        assertEquals(s(u, "firstName") + " " + s(u, "lastName"), text(post, R.id.tvName));
        // The time must equal whatever the tapped row shows, so the test does not depend on the
        // time format.
        assertEquals(text(r, R.id.txtTime), text(post, R.id.tvPostTime));
        assertEquals(s(f, "info"), text(post, R.id.tvCaption));
        // Like count comes from the size of likedBy, not a likes field; both numbers are
        // zero-padded, e.g. 3 likers and commentCount "7" give "03 likes · 07 comments".
        assertEquals(String.format("%02d likes · %02d comments", f.getAsJsonArray("likedBy").size(),
                Integer.parseInt(s(f, "commentCount"))), text(post, R.id.tvCounts));
        // The image path ends in the event folder plus the image's "orignal" key, spelled as in
        // the data.
        assertTrue(glideModel(post, R.id.ivPostImage).endsWith("/evt-100/" + s(f.getAsJsonObject("image"), "orignal")));
    }

    /**
     * Binds other rows before the tap so that a size taken from the last bound row, rather than
     * the tapped one, would fail.
     */
    @Test
    public void aPhotoTapHandsOnThatPhotosSizeAfterOthersAreShown() throws Exception {
        feedShown();
        // Binding f-02 and then f-11, which may need further pages, puts a different row's image
        // through the adapter after f-02.
        row("f-02");
        row("f-11");
        View r = row("f-02");
        JsonObject image = feed("f-02").getAsJsonObject("image");
        click(r, R.id.txtCaption);
        // getNextStartedActivity consumes the intent; the -1 defaults make a missing extra fail
        // instead of matching a real size.
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(Integer.parseInt(s(image, "width")), post.getIntExtra("width", -1));
        assertEquals(Integer.parseInt(s(image, "height")), post.getIntExtra("height", -1));
    }

    @Test
    public void commentsPhotoAvatarAndHeaderTapsOpenTheirScreens() throws Exception {
        feedShown();
        JsonObject poll = feed("f-01"), photo = feed("f-02"), u = user(s(photo, "userId"));
        // f-01 is a poll, so the post screen uses its question as caption and hides the image
        // view.
        click(row("f-01"), R.id.linComment);
        Activity post = opened(FeedPostInfoActivity.class);
        assertEquals(s(poll, "pollQuestion"), text(post, R.id.tvCaption));
        assertEquals(View.GONE, post.findViewById(R.id.ivPostImage).getVisibility());

        // A photo card tap opens the full-screen viewer with the caption and original image.
        click(row("f-02"), R.id.ivPhotoCard);
        Activity full = opened(FullScreenImageActivity.class);
        assertEquals(s(photo, "info"), text(full, R.id.tvCaption));
        assertTrue(glideModel(full, R.id.ivFullImage).endsWith("/evt-100/" + s(photo.getAsJsonObject("image"), "orignal")));

        click(row("f-02"), R.id.ivProfileImage);
        Activity profile = opened(AttendeeProfileActivity.class);
        assertEquals(s(u, "firstName") + " " + s(u, "lastName"), text(profile, R.id.tvName));
        assertEquals(s(u, "organisationName"), text(profile, R.id.tvOrganisation));
        assertTrue(glideModel(profile, R.id.ivProfile).endsWith("/" + s(u.getAsJsonObject("profilePictures"), "orignal")));
        // Clears profilePictures on the adapter's own Feed by reflection, to check that the avatar
        // tap still opens the profile when no picture is set; only the name is asserted then.
        ReflectionHelpers.setField(adapter().getFeedData(pos("f-02")).getUserId(), "profilePictures", null);
        click(row("f-02"), R.id.ivProfileImage);
        assertEquals(s(u, "firstName") + " " + s(u, "lastName"), text(opened(AttendeeProfileActivity.class), R.id.tvName));

        // Row 0 is the header, which holds the create-post entry.
        click(row(0), R.id.linearCreatePost);
        assertEquals("Create post", opened(CreateFeedPostActivity.class).getTitle().toString());
    }

    @Test
    public void videoAndLinkTapsPlayInPlaceOrOpenThePlayerOrBrowser() throws Exception {
        feedShown();
        // f-06 is a native video: the tap starts MediaPlayerActivity; peekNextStartedActivity
        // leaves the intent queued for opened() to consume.
        click(row("f-06"), R.id.ivPlay);
        Intent started = shadowOf(activity).peekNextStartedActivity();
        Activity player = opened(MediaPlayerActivity.class);
        // The player's first content child is taken as its VideoView.
        VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        // The player plays exactly the URL passed in the videoUrl extra.
        assertEquals(started.getStringExtra("videoUrl"), shadowOf(video).getVideoURIString());
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/evt-100/videos/" + s(feed("f-06"), "video")));

        // f-08 plays in place: the row's web view is shown, the play icon hidden, embed HTML
        // loaded, and no activity is started.
        View yt = row("f-08");
        click(yt, R.id.ivPlay);
        WebView web = yt.findViewById(R.id.wvVideo);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, yt.findViewById(R.id.ivPlay).getVisibility());
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("embed/" + s(feed("f-08"), "video")));
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(row("f-09"), R.id.ivPlay);
        assertEquals("http://" + s(feed("f-09"), "video"), browsed());
        click(row("f-10"), R.id.cardLink);
        assertEquals("http://" + s(feed("f-10"), "url"), browsed());

        // A link that already has an https scheme is expected to open unchanged, without the
        // prefix.
        Feed link = new Feed();
        link.setId("f-new");
        link.setFeedType("LINKS");
        link.setUrl("https://example.org/secure");
        // notifyWithPost inserts under the header, so the new link is row 1.
        AllEventFeedFragment1.notifyFragmentWithPost.notifyWithPost(link);
        click(row(1), R.id.cardLink);
        assertEquals(link.getUrl(), browsed());
    }

    // ---------------------------------------------------------------- public calls

    @Test
    public void socketPollAddShowsThePollUnderTheHeaderAboveTheRest() throws Exception {
        feedShown();
        // Records the text of every row below the header (p starts at 1) before the poll arrives.
        List<List<String>> before = new ArrayList<>();
        for (int p = 1; p < adapter().getItemCount(); p++) before.add(texts(row(p)));
        // addPoll wraps this in {response: ...}; org.json parsing accepts the single quotes and
        // unquoted keys.
        addPoll("{_id:'f-20',feedType:'POLLS',pollType:'RADIO',pollQuestion:'Lunch at noon?',pollEndMilli:'4102444800000',"
                + "likes:'0',commentCount:'0',userId:{_id:'u-bob',firstName:'Bob',lastName:'Okafor'},"
                + "option:[{_id:'o-91',title:'Yes'},{_id:'o-92',title:'No'}],selectedOptions:{'o-91':'NO','o-92':'NO'}}");
        // The new poll is expected right under the header, showing the poster's name and both
        // option titles.
        List<String> shown = texts(row(1));
        assertEquals("Lunch at noon?", question(row(1)));
        assertTrue(shown.toString(), shown.contains("Bob Okafor") && shown.contains("Yes") && shown.contains("No"));
        // Each earlier row p+1 now sits at p+2 with identical text, so a reused holder showing
        // stale content fails here.
        for (int p = 0; p < before.size(); p++) assertEquals("row " + (p + 2), before.get(p), texts(row(p + 2)));
    }

    @Test
    public void socketVoteChangesResultsWhereTheAdapterHoldsThePollAndDeleteRemovesIt() throws Exception {
        feedShown();
        // Scrolls on until f-12 is loaded, since it may not be on the first page.
        row("f-12");
        // jsonObjectAll maps a feed id to its adapter position; the vote handler relies on it
        // matching the real position.
        int at = adapter().jsonObjectAll.getInt("f-12");
        assertEquals(pos("f-12"), at);
        // Four result ids are sent, yet the poll is expected to keep three results, one per shown
        // option.
        vote("{_id:'f-12',result:{'o-31':'25','o-32':'75','o-33':'0','o-99':'5'}}");
        List<String> shown = texts(row(at));
        assertTrue(shown.toString(), shown.contains("25%") && shown.contains("75%") && shown.contains("0%"));
        assertEquals(3, adapter().getFeedData(at).getPollResult().size());

        // Deleting an id that is not listed leaves the count alone.
        int count = adapter().getItemCount();
        deletePoll("f-99");
        assertEquals(count, adapter().getItemCount());
        JSONObject delete = new JSONObject("{response:{poll_id:'f-01'}}");
        // Sends the delete from a background thread, as a socket would.
        Thread socket = new Thread(() -> AllEventFeedFragment1.sendPollDataOverSocketInterface
                .sendPollData(Utility.POLL_CAME_FROM_DELETE_SOCKET, delete));
        socket.start();
        socket.join();
        assertEquals(count, adapter().getItemCount()); // the list changes on the UI thread only
        // Running the posted work removes f-01, so its follower f-02 moves up to row 1.
        frame();
        assertEquals(count - 1, adapter().getItemCount());
        assertEquals(-1, pos("f-01"));
        assertEquals(s(feed("f-02"), "info"), text(row(1), R.id.txtCaption));
    }

    @Test
    public void feedDataUpdatesChangeTheMatchingRow() throws Exception {
        feedShown();
        JsonObject f = feed("f-03");
        // Counts come from the data file: commentCount as a number and likes as the size of
        // likedBy.
        int comments = Integer.parseInt(s(f, "commentCount")), likes = f.getAsJsonArray("likedBy").size();
        Feed target = new Feed();
        target.setId("f-03");
        // update passes position 0 and an empty string, so the row is matched by the target's id
        // only; target carries nothing but the id.
        update("comment_add", target);
        // Counts are zero-padded to two digits, e.g. 4 comments become "05" after comment_add.
        assertEquals(String.format("%02d", comments + 1), text(row("f-03"), R.id.txtCommentCounts));
        update("comment_delete", target);
        assertEquals(String.format("%02d", comments), text(row("f-03"), R.id.txtCommentCounts));
        update("like_add", target);
        assertEquals(String.format("%02d", likes + 1), text(row("f-03"), R.id.txtLikeCounts));
        // like_add also marks the post liked, turning the heart red; like_remove turns it grey
        // again.
        assertEquals(R.drawable.heart_red, heart(row("f-03")));
        update("like_remove", target);
        assertEquals(String.format("%02d", likes), text(row("f-03"), R.id.txtLikeCounts));
        assertEquals(R.drawable.heart_grey, heart(row("f-03")));

        int at = pos("f-03"), count = adapter().getItemCount();
        // delete removes f-03 and the row at its old position now shows f-04, the next post.
        update("delete", target);
        assertEquals(count - 1, adapter().getItemCount());
        assertEquals(-1, pos("f-03"));
        assertEquals(s(feed("f-04"), "info"), text(row(at), R.id.txtCaption));
    }

    @Test
    public void pollVoteDataReplacesThePollAndNotifyWithPostInsertsUnderTheHeader() throws Exception {
        feedShown();
        // A Gson round trip gives a deep copy, so the edits below do not touch the adapter's
        // object before pollVoteData.
        Feed voted = new Gson().fromJson(new Gson().toJson(adapter().getFeedData(1)), Feed.class);
        List<SelectedOption> selected = new ArrayList<>();
        List<PollResult> results = new ArrayList<>();
        // Marks option 1 as chosen with 90 and every other option NO with 5.
        for (int i = 0; i < voted.getOption().size(); i++) {
            String id = voted.getOption().get(i).getId();
            SelectedOption so = new SelectedOption();
            so.setId(id);
            so.setValue(i == 1 ? "YES" : "NO");
            selected.add(so);
            PollResult pr = new PollResult();
            pr.setId(id);
            pr.setValue(i == 1 ? "90" : "5");
            results.add(pr);
        }
        voted.setSelectedOptions(selected);
        voted.setPollResult(results);
        // Replaces the feed at position 1, the first post, with the voted copy.
        AllEventFeedFragment1.pollVoteDataPassInterface.pollVoteData(1, voted);
        View r = row(1);
        // Option radio buttons are tagged with their option id.
        assertTrue(((RadioButton) r.findViewWithTag(voted.getOption().get(1).getId())).isChecked());
        assertTrue(texts(r).contains("90%"));
        // A null feed leaves position 1 holding the voted feed.
        AllEventFeedFragment1.pollVoteDataPassInterface.pollVoteData(1, null);
        assertEquals(voted, adapter().getFeedData(1));

        Feed post = new Feed();
        post.setId("f-30");
        post.setFeedType("DISCUSSION");
        post.setInfo("Fresh from Alice");
        UserId alice = new UserId();
        alice.setFirstName("Alice");
        post.setUserId(alice);
        // The new post goes to row 1 and the voted poll moves to row 2.
        AllEventFeedFragment1.notifyFragmentWithPost.notifyWithPost(post);
        assertEquals(post.getInfo(), text(row(1), R.id.txtCaption));
        assertEquals(voted.getPollQuestion(), question(row(2)));
    }

    @Test
    public void aVoteOrAPostDuringARefreshWaitsForItsAnswer() throws Exception {
        feedShown();
        // Kept to detect when the refresh's answer installs a new adapter.
        RecyclerView.Adapter<?> old = rv.getAdapter();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeToRefresh);
        Feed post = new Feed();
        post.setId("f-30");
        post.setFeedType("DISCUSSION");
        synchronized (server) { // holds the page-0 answer back
            // Calls the swipe layout's refresh listener directly, starting a page-0 reload whose
            // answer is held until the block ends.
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
            // A vote and a new post both arrive while the reload is pending; frame runs their UI
            // work inside the block.
            vote("{_id:'f-01',result:{'o-11':'20','o-12':'30','o-13':'50'}}");
            AllEventFeedFragment1.notifyFragmentWithPost.notifyWithPost(post);
            frame();
        }
        // Once the reload's adapter replaces the old one, row 1 is f-01 from the server again and
        // f-30 is absent, so neither change made during the refresh stays in the new list.
        waitFor(() -> rv.getAdapter() != old);
        assertEquals(s(feed("f-01"), "pollQuestion"), question(row(1)));
        assertEquals(-1, pos("f-30"));
    }

    @Test
    public void pendingAndNewUploadsShowUnderTheHeader() throws Exception {
        // Saves two uploads marked Failed before launch; the arguments are positional.
        UploadPrefrence prefs = new UploadPrefrence(context);
        prefs.saveMediaUploadPrefrence("up-1", "Keynote notes", "", "", "", "", "", "", "DISCUSSION", "Failed",
                "", "", "", "", "", "");
        prefs.saveMediaUploadPrefrence("up-2", "Stage photo", "/sdcard/stage.jpg", "", "", "", "", "", "PHOTO",
                "Failed", "", "", "", "", "", "");
        feedShown();
        // A full second on the main looper lets the saved uploads be shown after the feed loads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Uploads come in reverse save order under the header, and the first post moves down to
        // row 3.
        assertEquals("Stage photo", text(row(1), R.id.txtCaption));
        assertEquals("Keynote notes", text(row(2), R.id.txtCaption));
        assertEquals(s(feed("f-01"), "pollQuestion"), question(row(3)));
        // mediaPath has no public getter here, so reflection reads it.
        assertEquals("/sdcard/stage.jpg", ReflectionHelpers.getField(adapter().getFeedData(1), "mediaPath"));
        // Both restored uploads are marked uploading with status Posting, and each saved entry now
        // reads Posting as well.
        for (int i = 1; i <= 2; i++) {
            assertTrue(ReflectionHelpers.<Boolean>getField(adapter().getFeedData(i), "uploading"));
            assertEquals("Posting", ReflectionHelpers.getField(adapter().getFeedData(i), "uploadStatus"));
            assertEquals("Posting", prefs.getMediaUploadPreference().get(i - 1).getStatus());
        }

        // A new upload from uploadMediaData lands at row 1 with a play icon and keeps its video
        // id, image URL and status; older uploads move down.
        AllEventFeedFragment1.uploadMediaMessage.uploadMediaData("up-3", "Panel clip", "https://img.example.org/p.jpg",
                "", "", "", "vid-9", "YOUTUBE", "VIDEO", "Uploading", "", "", "", "", "", "");
        assertEquals("Panel clip", text(row(1), R.id.txtCaption));
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.ivPlay).getVisibility());
        Feed up = adapter().getFeedData(1);
        assertEquals("vid-9", up.getVideo());
        assertEquals("https://img.example.org/p.jpg", up.getImageUrl());
        assertEquals("Uploading", ReflectionHelpers.getField(up, "uploadStatus"));
        assertEquals("Stage photo", text(row(2), R.id.txtCaption));
    }

    @Test
    public void rowsBelowAnInsertedRowActOnTheirOwnPost() throws Exception {
        // One restored upload shifts every post down a row, which is what the taps below check
        // against.
        new UploadPrefrence(context).saveMediaUploadPrefrence("up-1", "Keynote notes", "", "", "", "", "", "",
                "DISCUSSION", "Failed", "", "", "", "", "", "");
        feedShown();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Recorded so a tap that hit the wrong row's data would change the poll instead.
        String pollLiked = adapter().getFeedData(pos("f-01")).getIsLiked();
        // The like tap on f-02 is expected to flip its isLiked to NO and grey its heart without
        // touching f-01.
        click(row("f-02"), R.id.linearLike);
        assertEquals("NO", adapter().getFeedData(pos("f-02")).getIsLiked());
        assertEquals(R.drawable.heart_grey, heart(row("f-02")));
        assertEquals(pollLiked, adapter().getFeedData(pos("f-01")).getIsLiked());

        Feed post = new Feed();
        post.setId("f-30");
        post.setFeedType("DISCUSSION");
        // A new post inserted under the header shifts the rows again before the vote arrives.
        AllEventFeedFragment1.notifyFragmentWithPost.notifyWithPost(post);
        frame();
        vote("{_id:'f-01',result:{'o-11':'20','o-12':'30','o-13':'50'}}");
        // The vote's percentages must show on f-01's row at its current position.
        List<String> shown = texts(row("f-01"));
        assertTrue(shown.toString(), shown.contains("20%") && shown.contains("30%") && shown.contains("50%"));
    }

    // ---------------------------------------------------------------- video dialog

    @Test
    public void openDialogShowsTheVideoDialogForYoutubeAndNative() throws Exception {
        feedShown();
        // Makes sure f-08 is loaded before its adapter data is read.
        row("f-08");
        // openDialog with YOUTUBE shows a dialog whose web view loads the embed HTML for the video
        // id.
        adapter().openDialog(adapter().getFeedData(pos("f-08")), "YOUTUBE");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView web = dialog.findViewById(R.id.feedVideoWebView);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("embed/" + s(feed("f-08"), "video")));

        // NATIVE shows a dialog with a VideoView on the event's videos path; its close button
        // dismisses it.
        adapter().openDialog(adapter().getFeedData(pos("f-06")), "NATIVE");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        VideoView video = ShadowDialog.getLatestDialog().findViewById(R.id.videoView);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/evt-100/videos/" + s(feed("f-06"), "video")));
        ShadowDialog.getLatestDialog().findViewById(R.id.imgClose).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        WebChromeClient chrome = shadowOf(web).getWebChromeClient(); // the player's full-screen button
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View full = new View(activity);
        boolean[] hidden = {false};
        // onShowCustomView is expected to add the full-screen view to the window's decor view;
        // onHideCustomView calls the passed callback and detaches the view.
        chrome.onShowCustomView(full, () -> hidden[0] = true);
        assertEquals(decor, full.getParent());
        chrome.onHideCustomView();
        assertTrue(hidden[0]);
        assertNull(full.getParent());
    }

    // ---------------------------------------------------------------- helpers

    private void feedShown() {
        // launch comes from the base class; the adapter is set once the first page has been
        // answered.
        activity = launch();
        rv = activity.findViewById(R.id.recycleFeeds);
        waitFor(() -> rv.getAdapter() != null);
        // Lays out the first rows so view holders exist.
        frame();
    }

    private AllEventFeedAdapter2 adapter() {
        return (AllEventFeedAdapter2) rv.getAdapter();
    }

    /** The row of a feed, scrolling on (the feed's load-more listener) until the feed is listed. */
    private View row(String id) {
        // Each pass fires every scroll listener with an idle state, which asks for the next page,
        // then waits until the loading footer is gone and the count has grown.
        while (pos(id) < 0) {
            int n = adapter().getItemCount();
            // RecyclerView keeps its listeners in a private field, read here by reflection.
            List<RecyclerView.OnScrollListener> ls = ReflectionHelpers.getField(rv, "mScrollListeners");
            for (RecyclerView.OnScrollListener l : ls) l.onScrollStateChanged(rv, RecyclerView.SCROLL_STATE_IDLE);
            waitFor(() -> !adapter().isLoadingAdded && adapter().getItemCount() > n);
        }
        return row(pos(id));
    }

    private View row(int p) {
        // findViewHolderForAdapterPosition returns null for rows not yet laid out, so pending
        // layout runs first; the message names the position.
        frame();
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(p);
        assertNotNull("row " + p, h);
        return h.itemView;
    }

    /**
     * Scans from 0, header included, and returns -1 when the id is absent.
     */
    private int pos(String id) {
        for (int i = 0; i < adapter().getItemCount(); i++) {
            if (id.equals(adapter().getFeedData(i).getId())) return i;
        }
        return -1;
    }

    private void frame() {
        // Runs main-looper tasks due within the next 50 ms of the looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private void addPoll(String response) throws Exception {
        // Add payloads are wrapped under response before they reach the fragment.
        AllEventFeedFragment1.sendPollDataOverSocketInterface.sendPollData(Utility.POLL_CAME_FROM_ADD_SOCKET,
                new JSONObject("{response:" + response + "}"));
    }

    private void vote(String json) throws Exception {
        // Vote payloads go through as given, without the response wrapper.
        AllEventFeedFragment1.sendPollDataOverSocketInterface.sendPollData(Utility.POLL_CAME_FROM_VOTE_SOCKET, new JSONObject(json));
    }

    private void deletePoll(String id) throws Exception {
        // Delete payloads carry the id as response.poll_id; frame then runs the removal so callers
        // see the new count.
        AllEventFeedFragment1.sendPollDataOverSocketInterface.sendPollData(Utility.POLL_CAME_FROM_DELETE_SOCKET,
                new JSONObject("{response:{poll_id:'" + id + "'}}"));
        frame();
    }

    private void update(String what, Feed feed) {
        // Position 0 and an empty string are passed; only the action and the feed's id drive the
        // update.
        AllEventFeedFragment1.feedPostDataUpdateInterface.feedDataUpdate(0, "", what, feed);
    }

    private void click(View row, int id) {
        row.findViewById(id).performClick();
        frame();
    }

    /** The screen the last tap started, built from the started intent. */
    private <T extends Activity> T opened(Class<T> type) {
        // Consumes the next started intent, checks its target class and builds that activity from
        // it through setup.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private String browsed() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Browser taps must use ACTION_VIEW; the data URI string is returned for comparison.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private static String text(Object in, int id) {
        // Accepts either an Activity or a View as the place to find the text view.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static String question(View row) {
        return text(row, R.id.tvPollQuestion);
    }

    private static int heart(View row) {
        // The resource id the like icon's drawable was created from, e.g. heart_red or heart_grey.
        return shadowOf(((android.widget.ImageView) row.findViewById(R.id.ivLike)).getDrawable()).getCreatedFromResId();
    }

    /** What Glide was asked to load into the view. */
    private static String glideModel(Activity a, int id) {
        // The view's tag holds the load request, whose model field is read by reflection; the
        // Object cast selects String.valueOf(Object).
        return String.valueOf((Object) ReflectionHelpers.getField(a.findViewById(id).getTag(), "model"));
    }

    private static JsonObject data() throws Exception {
        // Re-reads the data file, relative to the working directory, on every lookup.
        return JsonParser.parseString(Files.readString(Paths.get("stubs/event-data.json"))).getAsJsonObject();
    }

    private static JsonObject find(String collection, String id) throws Exception {
        // Linear scan by _id; an absent id fails the test with that id as message.
        for (JsonElement e : data().getAsJsonArray(collection)) {
            if (id.equals(s(e.getAsJsonObject(), "_id"))) return e.getAsJsonObject();
        }
        throw new AssertionError(id);
    }

    private static JsonObject feed(String id) throws Exception {
        return find("feeds", id);
    }

    private static JsonObject user(String id) throws Exception {
        return find("users", id);
    }

    private static String s(JsonObject o, String key) {
        // Throws a NullPointerException when the key is missing, since get returns null.
        return o.get(key).getAsString();
    }
}
