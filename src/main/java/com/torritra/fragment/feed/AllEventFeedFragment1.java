/*
 * Shows the paginated event feed in a RecyclerView inside a NestedScrollView, and keeps one list,
 * feedList, in step with live events. allFeedApiCall fetches pages of the paginate_feed request:
 * on creation, on pull-to-refresh, and from two scroll listeners that share the loading and
 * last_page flags so a scroll does not start a second request while one is pending. A page-0
 * answer resets the list to a HEADER item followed by the fetched feeds. The fragment publishes
 * itself through five static interface fields so that other code can push poll creations, votes
 * and deletions, new and uploading posts, and like or comment changes. Each of these edits
 * feedList and then notifies AllEventFeedAdapter2 at the changed index. Posts that UploadPrefrence
 * still holds are shown again as uploading rows shortly after the first adapter is built.
 */
package com.torritra.fragment.feed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torritra.R;
import com.torritra.adapter.AllEventFeedAdapter2;
import com.torritra.api.AllApiCalls;
import com.torritra.api.ApiCallResponse;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.InternetReachability;
import com.torritra.helper.UploadPrefrence;
import com.torritra.helper.Utility;
import com.torritra.interfaces.FeedPostDataUpdateInterface;
import com.torritra.interfaces.NotifyFragmentWithPost;
import com.torritra.interfaces.PollVoteDataPassInterface;
import com.torritra.interfaces.SendPollDataOverSocketInterface;
import com.torritra.interfaces.UploadMediaMessage;
import com.torritra.models.BodyParameterClass;
import com.torritra.reponsemodels.Data;
import com.torritra.reponsemodels.Feed;
import com.torritra.reponsemodels.MainResponse;
import com.torritra.reponsemodels.Option;
import com.torritra.reponsemodels.PollResult;
import com.torritra.reponsemodels.ProfilePictures;
import com.torritra.reponsemodels.SelectedOption;
import com.torritra.reponsemodels.UserId;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements five callback interfaces. Each is reached through the matching static field below,
 * which onCreateView points at this instance.
 */
public class AllEventFeedFragment1 extends Fragment implements PollVoteDataPassInterface,
        SendPollDataOverSocketInterface, UploadMediaMessage, NotifyFragmentWithPost, FeedPostDataUpdateInterface {

    /**
     * Assigned to this in onCreateView. A fragment whose view is created later replaces the
     * reference, so callers reach the instance whose view was created last.
     */
    public static PollVoteDataPassInterface pollVoteDataPassInterface;
    public static SendPollDataOverSocketInterface sendPollDataOverSocketInterface;
    public static UploadMediaMessage uploadMediaMessage;
    public static NotifyFragmentWithPost notifyFragmentWithPost;
    public static FeedPostDataUpdateInterface feedPostDataUpdateInterface;
    /**
     * Event theme color parsed from preferences in onCreateView and used to tint the swipe-refresh
     * spinner.
     */
    private int event_color;
    private AllEventFeedAdapter2 allEventFeedAdapter;
    private RecyclerView recycleFeed;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RelativeLayout relFeedFragment;
    private ProgressBar progressBar;
    private AllApiCalls allApiCalls;
    private GeneralHelper generalHelper;
    private Context context;
    private Activity activity;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Layout-manager counts captured by the scroll listeners just before they decide whether to
     * ask for the next page. totalItemCount needs no start value because both listeners write it
     * before reading it.
     */
    private int pastVisiblesItems = 0, visibleItemCount = 0, totalItemCount;
    /**
     * How many rows before the end the RecyclerView listener starts the next page. With 20 items
     * and the last visible row at position 15, the check 20 <= 5 + 15 holds, so a load starts.
     */
    private int visibleThreshold = 5;
    /**
     * last_page turns true once the answer for the final page arrives, and blocks further
     * load-more calls until a refresh clears it. loading is true from the moment a page is
     * requested until success, error or the offline branch clears it.
     */
    private boolean last_page = false, loading = false;
    /**
     * Zero-based index of the next page to request. Only the success callback advances it, so a
     * page that failed is asked for again on the next trigger.
     */
    private int pagenumber = 0;
    private ImageView imgEmpty;
    private TextView txtEmpty;
    private LinearLayout lin_no_search_result_found;
    private NestedScrollView nested_scroll_view;
    /**
     * List passed to the adapter when it is built. After any page-0 success it holds a HEADER item
     * at index 0, and the index-based edits below (insert at 1, remove at i, notifyItemChanged)
     * depend on that layout.
     */
    private List<Feed> feedList = new ArrayList<>();
    private UploadPrefrence uploadPrefrence;
    /**
     * Posts the upload store still holds. It is read from UploadPrefrence on create and on every
     * refresh, and replayed by uploadFailedPostings.
     */
    private List<UploadPrefrence.Post> failedPostList = new ArrayList<>();
    private int tempfailedItemCount = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Order matters here: context and generalHelper must be set before initialization, which
        // uses both for colors, and the views must be bound before the listeners are attached and
        // the first request toggles their visibility.
        View view = inflater.inflate(R.layout.fragment_feed1, container, false);

        // The callback fields are published before the first request is sent, so they are already
        // set while the first page loads.
        uploadMediaMessage = this;
        pollVoteDataPassInterface = this;
        sendPollDataOverSocketInterface = this;
        feedPostDataUpdateInterface = this;
        notifyFragmentWithPost = this;
        context = getContext();
        activity = getActivity();
        allApiCalls = AllApiCalls.singleInstance(context);
        generalHelper = new GeneralHelper(context);
        // Color.parseColor throws IllegalArgumentException when the stored EVENT_COLOR string is
        // not a color it can parse, so that preference must hold one before this view is created.
        event_color = Color.parseColor(generalHelper.loadPreferences(Utility.EVENT_COLOR));
        initialization(view);

        // The RecyclerView's own nested scrolling is turned off, so the outer NestedScrollView
        // does the scrolling, and this listener watches it for the bottom of the feed.
        nested_scroll_view.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Guards against a scroll view with no children before its last child is measured.
                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    // True only on a downward scroll that reaches the bottom, because the last
                    // child's height minus the viewport height is the largest possible scrollY.
                    // With a 3000 px child in a 1000 px view, any scrollY of 2000 or more passes
                    // once it is larger than the previous value.
                    if ((scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight())) &&
                            scrollY > oldScrollY) {
                        //code to fetch more data for endless scrolling
                        visibleItemCount = linearLayoutManager.getChildCount();
                        totalItemCount = linearLayoutManager.getItemCount();
                        pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                        // The loading flag stops a second request for the same page. It is cleared
                        // when an answer arrives, or none is asked for offline.
                        if (!last_page && !loading && (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = true;

                            generalHelper.printLog("loadmore_cat", pagenumber + "");
                            // The footer is added at most once, keyed on the adapter's
                            // isLoadingAdded flag. Before the first page arrives there is no
                            // adapter, so no footer can be shown then.
                            if (allEventFeedAdapter != null) {
                                if (!allEventFeedAdapter.isLoadingAdded)
                                    allEventFeedAdapter.addLoadingFooter();
                            }
                            // Requests the page held in pagenumber. The success callback advances
                            // it afterwards.
                            allFeedApiCall(pagenumber, "load more");
                        }
                    }
                }
            }
        });

        // Second paging trigger, fired when the RecyclerView's scroll state changes. It shares the
        // loading and last_page guards with the listener above, and both run on the UI thread, so
        // they cannot both start a request for the same page.
        recycleFeed.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                // Unlike the NestedScrollView check, this one uses the last visible position
                // against visibleThreshold.
                if (!last_page && !loading && totalItemCount <= (visibleThreshold + lastVisibleItem)) {
                    loading = true;
                    if (allEventFeedAdapter != null) {
                        if (!allEventFeedAdapter.isLoadingAdded)
                            allEventFeedAdapter.addLoadingFooter();
                    }
                    allFeedApiCall(pagenumber, "load more");
                }
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets paging and cancels the pending paginate_feed call through AllApiCalls.
                // Dropping the adapter makes the next page-0 success build a new one, which
                // schedules the replay of the failed posts re-read here.
                pagenumber = 0;
                last_page = false;
                allApiCalls.cancelMainResponseCall();
                allEventFeedAdapter = null;
                failedPostList = uploadPrefrence.getMediaUploadPreference();
                allFeedApiCall(pagenumber, "swipe-refresh");
            }
        });


        // Initial load. allFeedApiCall chooses between showing the progress bar and showing the
        // offline empty state.
        pagenumber = 0;
        allEventFeedAdapter = null;
        allFeedApiCall(pagenumber, "on-create");

        //get all pending posts saved in preferences
        uploadPrefrence = new UploadPrefrence(context);
        // uploadPrefrence is first assigned just above, after the first request has been sent. The
        // refresh listener and uploadFailedPostings both use it.
        failedPostList = uploadPrefrence.getMediaUploadPreference();
        //log the failed posts
        if (failedPostList != null) {
            // Only logs each pending upload's id, status and path. The list is acted on later, by
            // uploadFailedPostings.
            for (int x = 0; x < failedPostList.size(); x++) {
                generalHelper.printLog("pending_post", "Upload image id = " + failedPostList.get(x).getUploadId() +
                        "\nStatus = " + failedPostList.get(x).getStatus() + "\npath = " + failedPostList.get(x).getMediaPath());
            }
        }

        return view;
    }

    /**
     * Binds the views and applies the event colors. It must run after context and generalHelper
     * are set, because it reads both.
     */
    public void initialization(View view) {
        lin_no_search_result_found = view.findViewById(R.id.lin_no_search_result_found);
        txtEmpty = view.findViewById(R.id.txtEmpty);
        imgEmpty = view.findViewById(R.id.imgEmpty);
        imgEmpty.setImageResource(R.drawable.event_feed_empty_icon);
        nested_scroll_view = view.findViewById(R.id.nested_scroll_view);
        relFeedFragment = view.findViewById(R.id.relFeedFragment);
        progressBar = view.findViewById(R.id.progressBar);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeToRefresh);
        mSwipeRefreshLayout.setColorSchemeColors(event_color);

        // Tints the progress spinner with the stored event color, parsed again from preferences
        // instead of being taken from event_color.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(generalHelper.loadPreferences(Utility.EVENT_COLOR)),
                PorterDuff.Mode.SRC_IN);
        // The empty-state view and the fragment root share the same feed background color.
        lin_no_search_result_found.setBackgroundColor(context.getResources().getColor(R.color.event_feed_background));
        relFeedFragment.setBackgroundColor(context.getResources().getColor(R.color.event_feed_background));

        //recyclerview
        recycleFeed = (RecyclerView) view.findViewById(R.id.recycleFeeds);
        linearLayoutManager = new LinearLayoutManager(context);
        recycleFeed.setLayoutManager(linearLayoutManager);
        // Lets the RecyclerView scroll as one block inside the NestedScrollView instead of
        // handling nested scrolls itself.
        recycleFeed.setNestedScrollingEnabled(false);
    }

    /**
     * Requests one page of the combined feed and merges it into feedList. A page-0 answer rebuilds
     * the list from a new HEADER item, and later pages are appended. All three outcomes (success,
     * error and offline) clear loading and the spinners, and decide between the list and the empty
     * view.
     */
    private void allFeedApiCall(int page, String from) {
        // Hides the empty view up front. Each outcome below shows it again if the list ends up
        // with nothing to display.
        lin_no_search_result_found.setVisibility(View.GONE);

        if (InternetReachability.hasConnection(context)) {
            // The full-screen progress bar appears only for a first page, and not while the swipe
            // spinner is already showing.
            if (page == 0) {
                if (!mSwipeRefreshLayout.isRefreshing()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
            BodyParameterClass bodyParameterClass = new BodyParameterClass(generalHelper);
            bodyParameterClass.current_page = page + "";
            // Asks for all six post types in one comma-separated value.
            bodyParameterClass.selected_feed = "PHOTO,DISCUSSION,INTRO,VIDEO,LINKS,POLLS";
            allApiCalls.MainResonseApiCall(activity, "paginate_feed", bodyParameterClass, new ApiCallResponse() {
                @Override
                public void onSuccess(MainResponse feedListResponse) {
                    progressBar.setVisibility(View.GONE);
                    recycleFeed.setVisibility(View.VISIBLE);
                    // The list is cleared when the page-0 answer arrives, not when it is
                    // requested, so the old rows stay visible until then.
                    if (page == 0) {
                        if (feedList != null) {
                            feedList.clear();

                            //adding a HEADER item first
                            //so that it shows its own layout / view separately
                            Feed feed = new Feed();
                            feed.setFeedType("HEADER");
                            feedList.add(feed);
                        }
                    }
                    // Drops the footer that a load-more trigger added before the new rows are
                    // merged.
                    if (allEventFeedAdapter != null) {
                        if (allEventFeedAdapter.isLoadingAdded) {
                            allEventFeedAdapter.removeLoadingFooter();
                        }
                    }
                    loading = false;
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (feedListResponse != null) {
                        // Only status 200 merges data. Any other status goes to
                        // statusCodeResponse, and the empty-state check below still runs.
                        if (feedListResponse.getStatus() == 200) {
                            if (feedListResponse.getData() != null) {
                                System.out.println("Something with forgot pwd response - " + feedListResponse.getStatus());
                                Data data = feedListResponse.getData();
                                if (data != null) {
                                    if (data.getFeeds() != null && data.getFeeds().size() > 0) {
                                        feedList.addAll(data.getFeeds());

                                        // The first non-empty page builds the adapter on feedList
                                        // and schedules the failed-post replay, and later pages
                                        // reuse the adapter. For the inserted range, the start is
                                        // the size before the append: 10 new feeds taking the list
                                        // from 21 to 31 rows are reported at 21 with a count of
                                        // 10.
                                        if (allEventFeedAdapter == null) {
                                            allEventFeedAdapter = new AllEventFeedAdapter2(feedList,
                                                    activity, context, "AllFeed");
                                            recycleFeed.setAdapter(allEventFeedAdapter);
                                            //uploading if any failed post saved to preference object
                                            //  -- will upload after all the feeds are added to be in top
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    //check if any failed post is present in prefrences
                                                    uploadFailedPostings();
                                                }
                                            }, 500);
                                            loading = false;
                                        } else {
                                            // The appended rows are reported as an inserted range.
                                            allEventFeedAdapter.notifyItemRangeInserted(feedList.size() - data.getFeeds().size(),
                                                    data.getFeeds().size());
                                            loading = false;
                                        }
                                    }
                                    // Compares against the pagenumber field, which normally equals
                                    // the page just loaded. With 3 total pages, the answers for
                                    // pages 0 and 1 advance pagenumber to 1 and then 2, and the
                                    // answer for page 2 finds 3 - 1 == 2 and sets last_page. A
                                    // null total keeps paging open, and this check also runs for
                                    // an answer with no feeds.
                                    if (data.getTotalPages() != null && data.getTotalPages() - 1 == pagenumber) {
                                        last_page = true;
                                    } else {
                                        pagenumber++;
                                        last_page = false;
                                    }
                                }
                            }
                        } else {
                            generalHelper.statusCodeResponse(activity, feedListResponse.getStatus() + "", feedListResponse.getMessage() + "");
                        }

                        // After a page-0 response the HEADER item is always there, so a list that
                        // holds nothing else is empty.
                        if (feedList == null || feedList.size() <= 1) {
                            recycleFeed.setVisibility(View.GONE);
                            lin_no_search_result_found.setVisibility(View.VISIBLE);
                        } else {
                            recycleFeed.setVisibility(View.VISIBLE);
                            lin_no_search_result_found.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onError(String err) {
                    // Rows already on screen stay visible after a failed request. The empty view
                    // appears only when the list has no items at all. pagenumber is unchanged, so
                    // the next trigger asks for the same page again.
                    loading = false;
                    progressBar.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (allEventFeedAdapter != null) {
                        if (allEventFeedAdapter.isLoadingAdded) {
                            allEventFeedAdapter.removeLoadingFooter();
                        }
                    }
                    if (feedList == null || feedList.size() == 0) {
                        recycleFeed.setVisibility(View.GONE);
                        lin_no_search_result_found.setVisibility(View.VISIBLE);
                    } else {
                        recycleFeed.setVisibility(View.VISIBLE);
                        lin_no_search_result_found.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            // With no connection nothing is requested. The spinners, the loading footer and
            // loading are cleared.
            loading = false;
            progressBar.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
            if (allEventFeedAdapter != null) {
                if (allEventFeedAdapter.isLoadingAdded) {
                    allEventFeedAdapter.removeLoadingFooter();
                }
            }
            // Same empty-state rule as onError: only a list with no items at all shows the empty
            // view.
            if (feedList == null || feedList.size() == 0) {
                recycleFeed.setVisibility(View.GONE);
                lin_no_search_result_found.setVisibility(View.VISIBLE);
            } else {
                recycleFeed.setVisibility(View.VISIBLE);
                lin_no_search_result_found.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces the item at position with the updated feed and redraws only that row. position must
     * be a valid index into feedList, or remove throws IndexOutOfBoundsException. A null feed
     * changes nothing.
     */
    @Override
    public void pollVoteData(int position, Feed feed) {
        if (feed != null) {
            feedList.remove(position);
            feedList.add(position, feed);
            if (allEventFeedAdapter != null) {
                allEventFeedAdapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * Handles three kinds of socket event, chosen by cameFrom and compared ignoring case. A new
     * poll is parsed into a Feed and inserted under the HEADER. A vote updates result values of
     * the poll found through the adapter's id-to-position map. A delete removes the first feed
     * with the poll id. JSON is parsed on the calling thread, while list insertions, removals and
     * adapter notifications are posted through activity.runOnUiThread.
     */
    @Override
    public void sendPollData(String cameFrom, JSONObject jsonObject) {
        if (cameFrom.equalsIgnoreCase(Utility.POLL_CAME_FROM_ADD_SOCKET)) {
            Feed feed = new Feed();

            if (jsonObject != null) {
                if (jsonObject.has("response")) {
                    try {
                        JSONObject jsonResponse = jsonObject.getJSONObject("response");
                        // Each missing top-level field is stored as an empty string instead of
                        // being left unset.
                        if (jsonResponse.has("_id"))
                            feed.setId(jsonResponse.getString("_id"));
                        else feed.setId("");
                        if (jsonResponse.has("pollQuestion"))
                            feed.setPollQuestion(jsonResponse.getString("pollQuestion"));
                        else feed.setPollQuestion("");
                        if (jsonResponse.has("pollStartMilli"))
                            feed.setPollStartMilli(jsonResponse.getString("pollStartMilli"));
                        else feed.setPollStartMilli("");
                        if (jsonResponse.has("pollEndMilli"))
                            feed.setPollEndMilli(jsonResponse.getString("pollEndMilli"));
                        else feed.setPollEndMilli("");
                        // The local creation time is set to now, not taken from the payload.
                        feed.setLocalCreatedAt(String.valueOf(System.currentTimeMillis()));
                        if (jsonResponse.has("feedType"))
                            feed.setFeedType(jsonResponse.getString("feedType"));
                        else feed.setFeedType("");
                        if (jsonResponse.has("pollType"))
                            feed.setPollType(jsonResponse.getString("pollType"));
                        else feed.setPollType("");
                        if (jsonResponse.has("likes"))
                            feed.setLikes(jsonResponse.getString("likes"));
                        else feed.setLikes("");
                        if (jsonResponse.has("commentCount"))
                            feed.setCommentCount(jsonResponse.getString("commentCount"));
                        else feed.setCommentCount("");

                        //user id
                        if (jsonResponse.has("userId")) {
                            // profilePictures falls back to an empty object when the key is
                            // absent, and its thumb and orignal values are read by those exact
                            // keys.
                            JSONObject jsonUserId = jsonResponse.getJSONObject("userId");
                            UserId userId = new UserId();
                            ProfilePictures profilePictures = new ProfilePictures();

                            if (jsonUserId.has("_id"))
                                userId.setId(jsonUserId.getString("_id"));
                            else userId.setId("");
                            if (jsonUserId.has("firstName"))
                                userId.setFirstName(jsonUserId.getString("firstName"));
                            else userId.setFirstName("");
                            if (jsonUserId.has("lastName"))
                                userId.setLastName(jsonUserId.getString("lastName"));
                            else userId.setLastName("");
                            if (jsonUserId.has("profilePictures")) {
                                JSONObject jsonProfile = jsonUserId.getJSONObject("profilePictures");
                                if (jsonProfile.has("thumb"))
                                    profilePictures.setThumb(jsonProfile.getString("thumb"));
                                else profilePictures.setThumb("");
                                if (jsonProfile.has("orignal"))
                                    profilePictures.setOrignal(jsonProfile.getString("orignal"));
                                else profilePictures.setOrignal("");
                            }
                            userId.setProfilePictures(profilePictures);
                            feed.setUserId(userId);
                        }
                        //votes or options
                        if (jsonResponse.has("option")) {
                            // Options and selections are built as two parallel lists with one
                            // entry per option. An option with no entry in selectedOptions still
                            // gets a SelectedOption with nothing set, so index i in one list
                            // matches index i in the other. For example, options A and B with
                            // selectedOptions {A: v} give [SelectedOption(A, v), blank
                            // SelectedOption].
                            JSONArray jsonArrayOption = jsonResponse.getJSONArray("option");
                            List<SelectedOption> selectedOptions = new ArrayList<>();
                            List<Option> optionsList = new ArrayList<>();
                            JSONObject jsonSelectedOptions;
                            if (jsonResponse.has("selectedOptions"))
                                jsonSelectedOptions = jsonResponse.getJSONObject("selectedOptions");
                            else jsonSelectedOptions = new JSONObject();
                            for (int i = 0; i < jsonArrayOption.length(); i++) {
                                JSONObject jsonOption = jsonArrayOption.getJSONObject(i);
                                Option option = new Option();
                                SelectedOption selectedOption = new SelectedOption();
                                if (jsonOption.has("_id")) {
                                    option.setId(jsonOption.getString("_id"));
                                    if (jsonSelectedOptions.has(jsonOption.getString("_id"))) {
                                        selectedOption.setId(jsonOption.getString("_id"));
                                        selectedOption.setValue(jsonSelectedOptions.getString(jsonOption.getString("_id")));
                                    }
                                } else option.setId("");
                                if (jsonOption.has("category"))
                                    option.setCategory(jsonOption.getString("category"));
                                else option.setCategory("");
                                if (jsonOption.has("hits"))
                                    option.setHits(jsonOption.getString("hits"));
                                else option.setHits("");
                                if (jsonOption.has("title"))
                                    option.setTitle(jsonOption.getString("title"));
                                else option.setTitle("");
                                if (jsonOption.has("feedId"))
                                    option.setFeedId(jsonOption.getString("feedId"));
                                else option.setFeedId("");
                                selectedOptions.add(selectedOption);
                                optionsList.add(option);
                            }
                            feed.setOption(optionsList);
                            feed.setSelectedOptions(selectedOptions);
                            //set empty object for poll result list
                            List<PollResult> pollResults = new ArrayList<>();
                            // Poll results start as an empty list. The vote branch below only
                            // overwrites values of entries already present in pollResult.
                            feed.setPollResult(pollResults);
                        }
                    } catch (JSONException e) {
                        // On a parse error the feed keeps the fields set before the failure and is
                        // still inserted below. A payload without a response key inserts a Feed
                        // with none of these fields set.
                        e.printStackTrace();
                    }
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //add the new poll right after the header item
                        feedList.add(1, feed);
                        // Inserting at index 1 needs at least the HEADER item in the list. With an
                        // adapter, every row from 1 to the end shifts and is rebound. Without one,
                        // a new adapter tagged POLL is built on feedList.
                        if (allEventFeedAdapter != null) {
                            allEventFeedAdapter.notifyItemInserted(1);
                            allEventFeedAdapter.notifyItemRangeChanged(1, feedList.size() - 1);
                        } else {
                            allEventFeedAdapter = new AllEventFeedAdapter2(feedList, activity, context, "POLL");
                            recycleFeed.setAdapter(allEventFeedAdapter);
                        }

                    }
                });
            }
        } else if (cameFrom.equalsIgnoreCase(Utility.POLL_CAME_FROM_VOTE_SOCKET)) {
            // position stays -1 unless the adapter's jsonObjectAll has an entry for the poll id.
            // With -1 the UI step below skips the redraw.
            int position = -1;
            if (jsonObject != null) {
                if (jsonObject.has("_id")) {
                    try {
                        String feedId = jsonObject.getString("_id");
                        if (allEventFeedAdapter != null && allEventFeedAdapter.jsonObjectAll.has(feedId)) {
                            // jsonObjectAll stores positions as strings, which are parsed back to
                            // an int here. Each pollResult entry whose id appears in result gets
                            // that value, overwritten in place. For example, result {r1: "7"} sets
                            // the r1 entry to "7" and leaves the others unchanged.
                            position = Integer.parseInt(allEventFeedAdapter.jsonObjectAll.getString(feedId));
                            if (feedList.get(position) != null) {
                                if (jsonObject.has("result")) {
                                    JSONObject jsonResult = jsonObject.getJSONObject("result");
                                    for (int i = 0; i < feedList.get(position).getPollResult().size(); i++) {
                                        if (jsonResult.has(feedList.get(position).getPollResult().get(i).getId())) {
                                            feedList.get(position).getPollResult().get(i).setValue(jsonResult.getString(feedList.get(position).getPollResult().get(i).getId()));
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            final int finalPosition = position;
            // Only the redraw is posted to the UI thread, because the values were already changed
            // above.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (allEventFeedAdapter != null) {
                        if (finalPosition != -1) {
                            allEventFeedAdapter.notifyItemChanged(finalPosition);
                        }
                    }
                }
            });
        } else if (cameFrom.equalsIgnoreCase(Utility.POLL_CAME_FROM_DELETE_SOCKET)) {
            // Deletes by the poll_id nested inside response. Ids are compared ignoring case, and
            // items with a null id are skipped.
            if (jsonObject != null) {
                if (jsonObject.has("response")) {
                    try {
                        JSONObject jsonResponse = jsonObject.getJSONObject("response");
                        if (jsonResponse.has("poll_id")) {
                            String poll_id = jsonResponse.getString("poll_id");
                            for (int i = 0; i < feedList.size(); i++) {
                                if (feedList.get(i).getId() != null) {
                                    if (feedList.get(i).getId().equalsIgnoreCase(poll_id)) {
                                        // Only the first feed with a matching id is removed, on the
                                        // UI thread that the list is shown from. The loop breaks
                                        // straight away because removal shifts every later index.
                                        final int finalI = i;
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                feedList.remove(finalI);
                                                if (allEventFeedAdapter != null) {
                                                    allEventFeedAdapter.notifyItemRemoved(finalI);
                                                    // Rebinds every row from the removed index to the
                                                    // end, since each moved up by one. Removing index 3
                                                    // from 10 rows leaves 9, so the range is 3 to 8, a
                                                    // count of 6.
                                                    allEventFeedAdapter.notifyItemRangeChanged(finalI, feedList.size() - finalI);
                                                }
                                            }
                                        });
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Builds a placeholder Feed for a post that is being uploaded and hands it to
     * addUploadingView. Nothing happens while no adapter exists. feedType decides which arguments
     * are used: PHOTO and VIDEO are matched exactly, POLLS and INTRO ignoring case, and any other
     * type takes mediaPath as its image URL. For INTRO posts, videoSubType supplies the intro
     * type.
     */
    @Override
    public void uploadMediaData(String uploadId, String info, String mediaPath, String url, String title, String desc,
                                String videoId, String videoSubType, String feedType, String uploadStatus,
                                String pollQuestion, String pollStartMilli, String pollEndMilli,
                                String options, String isOther, String pollType) {
        if (allEventFeedAdapter != null) {
            Feed feed = new Feed();

            feed.setUploadId(uploadId);
            if (feedType.equals("PHOTO")) {
                feed.setMediaPath(mediaPath);
            } else if (feedType.equals("VIDEO")) {
                feed.setVideoSubType(videoSubType);
                feed.setVideo(videoId);
                // A YouTube video also gets mediaPath as its image URL.
                if (videoSubType.equals("YOUTUBE")) {
                    feed.setImageUrl(mediaPath);
                }
            } else if (feedType.equalsIgnoreCase("POLLS")) {
                feed.setPollQuestion(pollQuestion);
                feed.setPollStartMilli(pollStartMilli);
                feed.setPollEndMilli(pollEndMilli);
                feed.setPollCommaSperatedOption(options);
                feed.setPollIsOther(isOther);
                feed.setPollType(pollType);
            } else if (feedType.equalsIgnoreCase("INTRO")) {
                feed.setIntroType(videoSubType);
            } else {
                feed.setImageUrl(mediaPath);
            }

            // These fields are set for every type, whichever branch ran above. uploadStatus is
            // passed through unchanged.
            feed.setFeedType(feedType);
            feed.setInfo(info);
            feed.setUrl(url);
            feed.setTitle(title);
            feed.setDescription(desc);
            feed.setUploading(true);
            feed.setUploadStatus(uploadStatus);
            allEventFeedAdapter.addUploadingView(feed);
        }
    }

    @Override
    public void notifyWithPost(Feed feed) {
        // Index 1 places the new post directly under the HEADER item. With no adapter yet, the
        // page-0 answer brings the post.
        if (allEventFeedAdapter != null) {
            feedList.add(1, feed);
            allEventFeedAdapter.notifyItemInserted(1);
            // Rebinds every row from index 1 to the end, because each one moved down by one
            // position.
            allEventFeedAdapter.notifyItemRangeChanged(1, feedList.size() - 1);
        }
    }

    /**
     * Applies one change to the first feed whose id equals feed.getId(), ignoring case, chosen by
     * cameFrom. delete removes it. comment_add and comment_delete change its comment count by one.
     * like_add and like_remove change its like count by one and set isLiked to YES or NO. delete
     * and the comment cases compare cameFrom ignoring case, while the like cases need an exact
     * match. Nothing changes while no adapter exists.
     */
    @Override
    public void feedDataUpdate(int position, String comment_id, String cameFrom, Feed feed) {
        if (cameFrom.equalsIgnoreCase("delete")) {
            if (allEventFeedAdapter != null) {
                for (int i = 0; i < feedList.size(); i++) {
                    if (feedList.get(i).getId() != null) {
                        if (feedList.get(i).getId().equalsIgnoreCase(feed.getId())) {
                            feedList.remove(i);
                            if (allEventFeedAdapter != null) {
                                allEventFeedAdapter.notifyItemRemoved(i);
                                // Rows after the removed one shift up, so they are rebound from i
                                // to the end of the list.
                                allEventFeedAdapter.notifyItemRangeChanged(i, feedList.size() - i);
                            }
                            break;
                        }
                    }
                }
            }
        }

        if (cameFrom.equalsIgnoreCase("comment_add")) {
            if (allEventFeedAdapter != null) {
                for (int i = 0; i < feedList.size(); i++) {
                    if (feedList.get(i).getId() != null) {
                        if (feedList.get(i).getId().equalsIgnoreCase(feed.getId())) {
                            // Counts are stored as strings, so each change parses, adjusts and
                            // writes back: "3" becomes "4". Integer.parseInt throws
                            // NumberFormatException for a count that is null or not a plain
                            // integer, and this method does not catch it.
                            feedList.get(i).setCommentCount((Integer.parseInt(feedList.get(i).getCommentCount()) + 1) + "");
                            if (allEventFeedAdapter != null) {
                                allEventFeedAdapter.notifyItemChanged(i);
                            }
                            break;
                        }
                    }
                }
            }
        }

        if (cameFrom.equalsIgnoreCase("comment_delete")) {
            if (allEventFeedAdapter != null) {
                for (int i = 0; i < feedList.size(); i++) {
                    if (feedList.get(i).getId() != null) {
                        if (feedList.get(i).getId().equalsIgnoreCase(feed.getId())) {
                            // Reverse of comment_add: "4" becomes "3" through the same string
                            // round trip.
                            feedList.get(i).setCommentCount((Integer.parseInt(feedList.get(i).getCommentCount()) - 1) + "");
                            if (allEventFeedAdapter != null) {
                                allEventFeedAdapter.notifyItemChanged(i);
                            }
                            break;
                        }
                    }
                }
            }
        }

        if (cameFrom.equals("like_add")) {
            if (allEventFeedAdapter != null) {
                for (int i = 0; i < feedList.size(); i++) {
                    if (feedList.get(i).getId() != null) {
                        if (feedList.get(i).getId().equalsIgnoreCase(feed.getId())) {
                            // Like counts use the same string round trip: "0" becomes "1", and
                            // isLiked is set to YES.
                            feedList.get(i).setLikes(Integer.parseInt(feedList.get(i).getLikes()) + 1 + "");
                            feedList.get(i).setIsLiked("YES");
                            if (allEventFeedAdapter != null) {
                                allEventFeedAdapter.notifyItemChanged(i);
                            }
                            break;
                        }
                    }
                }
            }
        }

        if (cameFrom.equals("like_remove")) {
            if (allEventFeedAdapter != null) {
                for (int i = 0; i < feedList.size(); i++) {
                    if (feedList.get(i).getId() != null) {
                        if (feedList.get(i).getId().equalsIgnoreCase(feed.getId())) {
                            // Reverse of like_add: the count drops by one and isLiked becomes NO.
                            feedList.get(i).setLikes(Integer.parseInt(feedList.get(i).getLikes()) - 1 + "");
                            feedList.get(i).setIsLiked("NO");
                            if (allEventFeedAdapter != null) {
                                allEventFeedAdapter.notifyItemChanged(i);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    // re-adds failed posts as uploading views at the top of the feed list
    public void uploadFailedPostings() {
        // Each non-null saved post becomes a Feed marked as uploading with status Posting. Its
        // stored status is switched to Posting in UploadPrefrence, and the Feed is added through
        // addUploadingView. allEventFeedAdapter must be set when this runs, and the delayed task
        // that calls it is scheduled right after the adapter is built.
        if (failedPostList != null) {
            if (failedPostList.size() > 0) {
                for (int i = 0; i < failedPostList.size(); i++) {
                    if (failedPostList.get(i) != null) {
                        Feed feed = new Feed();
                        feed.setUploadId(failedPostList.get(i).getUploadId());
                        feed.setFeedType(failedPostList.get(i).getFeedType());
                        feed.setInfo(failedPostList.get(i).getInfo());
                        // The type-specific fields mirror uploadMediaData, with exact-case type
                        // matching. Poll fields are not restored here, and a type outside the four
                        // listed gets only the common fields set below.
                        if (failedPostList.get(i).getFeedType() != null) {
                            if (failedPostList.get(i).getFeedType().equals("VIDEO")) {
                                feed.setVideoSubType(failedPostList.get(i).getVideoSubType());
                                feed.setVideo(failedPostList.get(i).getVideoId());
                                if (failedPostList.get(i).getVideoSubType().equals("YOUTUBE")) {
                                    feed.setImageUrl(failedPostList.get(i).getMediaPath());
                                }
                            }
                            if (failedPostList.get(i).getFeedType().equals("LINKS")) {
                                feed.setImageUrl(failedPostList.get(i).getMediaPath());
                            }
                            if (failedPostList.get(i).getFeedType().equals("PHOTO")) {
                                feed.setMediaPath(failedPostList.get(i).getMediaPath());
                            }
                            if (failedPostList.get(i).getFeedType().equals("INTRO")) {
                                feed.setIntroType(failedPostList.get(i).getVideoSubType());
                            }
                        }
                        feed.setUrl(failedPostList.get(i).getUrl());
                        feed.setTitle(failedPostList.get(i).getTitle());
                        feed.setDescription(failedPostList.get(i).getDesc());
                        feed.setUploading(true);
                        feed.setUploadStatus("Posting");
                        // Marks the stored entry, found by upload id and type, as Posting before
                        // the row is added to the adapter.
                        uploadPrefrence.changeMediaUploadPrefrence(failedPostList.get(i).getUploadId(),
                                failedPostList.get(i).getFeedType(), "Posting");
                        allEventFeedAdapter.addUploadingView(feed);
                    }
                }
            }
        }
    }
}
