/*
 * Shows a paged list of meetings in a RecyclerView, loading one page at a time from the
 * my_meetings call and choosing the meeting type and filter from the cameFrom argument.
 * onCreateView reads that argument and hands off to initView, which wires pull-to-refresh and a
 * scroll listener. initView and both listeners all call getMeetingListAPI. The fields pagenumber,
 * last_page, loading, meetingList and timeLineListAdapter are shared by these paths and are reset
 * together on a fresh start or a refresh. Each response either appends rows, builds a new adapter
 * after a reset, or switches to the empty view when the first page has nothing.
 */
package com.torritra.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.torritra.R;
import com.torritra.adapter.TimeLineListAdapter;
import com.torritra.api.AllApiCalls;
import com.torritra.api.ApiCallResponse;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.InternetReachability;
import com.torritra.helper.LoaderDialog;
import com.torritra.helper.Utility;
import com.torritra.models.BodyParameterClass;
import com.torritra.reponsemodels.Data;
import com.torritra.reponsemodels.MainResponse;

import java.util.ArrayList;
import java.util.List;

public class TimelineFragment extends Fragment {
    private View rootView;
    private Activity activity;
    private GeneralHelper generalHelper;
    private AllApiCalls allApiCalls;
    private RecyclerView rvMeetingTime;
    private TimeLineListAdapter timeLineListAdapter;
    /**
     * True while a scroll-triggered page request is outstanding. Every callback and the
     * no-connection path clear it, so a failed load does not block the next scroll.
     */
    private boolean loading;
    private int totalItemCount;
    private LinearLayoutManager linearLayoutManager;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeMeetingTimeLine;
    /**
     * Index of the next page to request, starting at 0. Only onSuccess raises it, and only when
     * the response's total page count differs from it.
     */
    private int pagenumber = 0;
    private int visibleThreshold = 5;
    /**
     * Set once the server's total page count equals pagenumber. It stops the scroll listener from
     * requesting more until a refresh clears it.
     */
    private boolean last_page = false;
    private String EVENT_COLOR;
    private LinearLayout linearEmpty;
    /**
     * Rows shown so far across all pages. It is handed to the adapter when the adapter is created,
     * and each later page is appended to it.
     */
    private List<com.torritra.reponsemodels.List> meetingList = new ArrayList<>();
    private String cameFrom;
    private ImageView imgEmpty;

    /**
     * Kept empty and public because the framework recreates fragments through this constructor;
     * the argument travels in the arguments Bundle instead.
     */
    public TimelineFragment() {
    }

    /**
     * Stores cameFrom in the arguments so it is still there when the framework rebuilds the
     * fragment; onCreateView reads it back.
     */
    public static TimelineFragment newInstance(String cameFrom) {
        TimelineFragment fragment = new TimelineFragment();
        Bundle args = new Bundle();
        args.putString("cameFrom", cameFrom);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_timeline, container, false);
        activity = getActivity();
        allApiCalls = AllApiCalls.singleInstance(getContext());
        generalHelper = new GeneralHelper(getContext());
        // Needs arguments set by newInstance, or getArguments() returns null. A missing key falls
        // back to an empty string, which matches none of the three cameFrom branches in
        // getMeetingListAPI.
        cameFrom = getArguments().getString("cameFrom", "");
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        swipeMeetingTimeLine = rootView.findViewById(R.id.swipeMeetingTimeLine);
        rvMeetingTime = rootView.findViewById(R.id.rvMeetingTime);
        linearEmpty = rootView.findViewById(R.id.linearEmpty);
        imgEmpty = rootView.findViewById(R.id.imgEmpty);
        imgEmpty.setImageResource(R.drawable.empty_request);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        EVENT_COLOR = generalHelper.loadPreferences(Utility.EVENT_COLOR);
        rvMeetingTime.setLayoutManager(linearLayoutManager);
        progressBar = rootView.findViewById(R.id.progressBar);
        // Color.parseColor throws IllegalArgumentException if the stored EVENT_COLOR is not a
        // color string such as #RRGGBB, so that preference must be set before this view is built.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(generalHelper.loadPreferences(Utility.EVENT_COLOR)), PorterDuff.Mode.SRC_IN);
        // Resets paging state because the fragment's fields outlive its view. Returning to the
        // fragment therefore rebuilds the list from page 0 instead of appending to old rows.
        pagenumber = 0;
        last_page = false;
        timeLineListAdapter = null;
        meetingList = new ArrayList<>();
        getMeetingListAPI(pagenumber);
        int event_color = Color.parseColor(generalHelper.loadPreferences(Utility.EVENT_COLOR));
        swipeMeetingTimeLine.setColorSchemeColors(event_color);
        swipeMeetingTimeLine.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh drops the adapter so the next response builds a new one over a new
                // list. The old rows stay in the view, over their own list, until setAdapter
                // replaces it.
                pagenumber = 0;
                last_page = false;
                meetingList = new ArrayList<>();
                timeLineListAdapter = null;
                linearEmpty.setVisibility(View.GONE);
                getMeetingListAPI(pagenumber);
            }
        });
        rvMeetingTime.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs on scroll state changes (drag, settle, idle) rather than on each scrolled
                // offset, so the threshold test happens only at those moments.
                totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Loads when the end is within visibleThreshold rows. For example, 20 items with
                // last visible index 15 gives 20 <= 15 + 5, so it loads. The loading flag blocks a
                // second request until an answer arrives.
                if (!last_page && !loading && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                    loading = true;
                    generalHelper.printLog("loadmore_cat", pagenumber + "");
                    // The footer is added only over existing rows; each callback removes it again,
                    // using isLoadingAdded to check first.
                    if (timeLineListAdapter != null && timeLineListAdapter.getItemCount() > 0) {
                        timeLineListAdapter.addLoadingFooter();
                    }
                    getMeetingListAPI(pagenumber);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void getMeetingListAPI(final int page) {
        if (InternetReachability.hasConnection(getContext())) {
            imgEmpty.setImageResource(R.drawable.empty_request);
            final LoaderDialog loaderDialog = new LoaderDialog(getContext(), false);
            loaderDialog.setCancelable(false);
            BodyParameterClass bodyParameterClass = new BodyParameterClass(generalHelper);
            bodyParameterClass.current_page = String.valueOf(page);
            bodyParameterClass.isPaginate = "1";
            // cameFrom picks the request: timeline sends meeting_type 3 and filter 3, requests
            // sends 2 and 1, and sent_meetings sends 1 and 1; any other value sends neither field.
            // The progress bar shows only on page 0 outside a swipe refresh, so it never overlaps
            // the refresh spinner, and the requests list never shows it.
            if (cameFrom.equalsIgnoreCase("timeline")) {
                bodyParameterClass.meeting_type = "3";
                bodyParameterClass.filter = "3";
                if (page == 0 && !swipeMeetingTimeLine.isRefreshing()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            } else if (cameFrom.equalsIgnoreCase("requests")) {
                bodyParameterClass.meeting_type = "2";
                bodyParameterClass.filter = "1";
                progressBar.setVisibility(View.GONE);
            } else if (cameFrom.equalsIgnoreCase("sent_meetings")) {
                bodyParameterClass.meeting_type = "1";
                bodyParameterClass.filter = "1";
                if (page == 0 && !swipeMeetingTimeLine.isRefreshing()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
            allApiCalls.MainResonseApiCall(getActivity(), "my_meetings", bodyParameterClass, new ApiCallResponse() {
                @Override
                public void onSuccess(MainResponse meetingListResponse) {
                    linearEmpty.setVisibility(View.GONE);
                    rvMeetingTime.setVisibility(View.VISIBLE);
                    swipeMeetingTimeLine.setVisibility(View.VISIBLE);
                    // Page 0 replaces rather than appends, so a repeated first-page load does not
                    // duplicate rows.
                    if (page == 0 && meetingList != null) {
                        meetingList.clear();
                    }
                    if (timeLineListAdapter != null && timeLineListAdapter.isLoadingAdded) {
                        timeLineListAdapter.removeLoadingFooter();
                    }
                    // Cleared whatever the status, so even a non-200 answer lets the next scroll
                    // try again.
                    loading = false;
                    swipeMeetingTimeLine.setRefreshing(false);
                    if (meetingListResponse != null) {
                        if (meetingListResponse.getStatus() == 200) {
                            if (meetingListResponse.getData() != null) {
                                Data data = meetingListResponse.getData();
                                if (data != null) {
                                    if (data.getList() != null && data.getList().size() > 0) {
                                        meetingList.addAll(data.getList());
                                        System.out.println("Something with body parameter - " + cameFrom + " " + bodyParameterClass.meeting_type + " " + meetingList.size());
                                        // A null adapter means a first load or a refresh, so a new
                                        // adapter is built over meetingList and attached.
                                        // Otherwise the rows were appended to the existing list
                                        // and a redraw is enough.
                                        if (timeLineListAdapter == null) {
                                            timeLineListAdapter = new TimeLineListAdapter(getActivity(), getContext(), meetingList, cameFrom);
                                            rvMeetingTime.setAdapter(timeLineListAdapter);
                                            loading = false;
                                        } else {
                                            timeLineListAdapter.notifyDataSetChanged();
                                            loading = false;
                                        }
                                    }
                                    // Compares against the field pagenumber, not page. With
                                    // totalPages 2, the page 0 answer raises pagenumber to 1 and
                                    // the page 1 answer raises it to 2; the page 2 answer then
                                    // finds 2 == 2 and sets last_page. A null total always
                                    // advances.
                                    if (data.getTotalPages() != null && data.getTotalPages() == pagenumber) {
                                        last_page = true;
                                    } else {
                                        pagenumber++;
                                        last_page = false;
                                    }
                                }
                            }
                        } else {
                            // Non-200 statuses go to the shared status handler; the empty-view
                            // check below still runs for them.
                            generalHelper.statusCodeResponse(activity, "" + meetingListResponse.getStatus(), "" + meetingListResponse.getMessage());
                        }
                        // Only a first page with no rows shows the empty view; an empty later page
                        // keeps the rows already shown.
                        if (page == 0 && (meetingList == null || meetingList.size() == 0)) {
                            rvMeetingTime.setVisibility(View.GONE);
                            swipeMeetingTimeLine.setVisibility(View.GONE);
                            linearEmpty.setVisibility(View.VISIBLE);
                        } else {
                            rvMeetingTime.setVisibility(View.VISIBLE);
                            swipeMeetingTimeLine.setVisibility(View.VISIBLE);
                            linearEmpty.setVisibility(View.GONE);
                        }
                    }
                    // Sits outside the null-response check, so the bar is hidden after any
                    // successful callback.
                    progressBar.setVisibility(View.GONE);
                    if (loaderDialog.isShowing()) {
                        loaderDialog.dismiss();
                    }
                }

                @Override
                public void onError(String err) {
                    // Failure repeats the success cleanup without touching pagenumber, so the next
                    // scroll asks for the same page again.
                    loading = false;
                    progressBar.setVisibility(View.GONE);
                    if (loaderDialog.isShowing()) {
                        loaderDialog.dismiss();
                    }
                    swipeMeetingTimeLine.setRefreshing(false);
                    if (timeLineListAdapter != null && timeLineListAdapter.isLoadingAdded) {
                        timeLineListAdapter.removeLoadingFooter();
                    }
                    if (page == 0 && (meetingList == null || meetingList.size() == 0)) {
                        rvMeetingTime.setVisibility(View.GONE);
                        swipeMeetingTimeLine.setVisibility(View.GONE);
                        linearEmpty.setVisibility(View.VISIBLE);
                    } else {
                        rvMeetingTime.setVisibility(View.VISIBLE);
                        swipeMeetingTimeLine.setVisibility(View.VISIBLE);
                        linearEmpty.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            // No request is sent without a connection. loading is cleared so a later scroll can
            // try again, and only a first page shows the empty view with the internet image; the
            // next connected call puts the usual image back.
            loading = false;
            swipeMeetingTimeLine.setRefreshing(false);
            if (timeLineListAdapter != null && timeLineListAdapter.isLoadingAdded) {
                timeLineListAdapter.removeLoadingFooter();
            }
            if (page == 0) {
                rvMeetingTime.setVisibility(View.GONE);
                swipeMeetingTimeLine.setVisibility(View.GONE);
                linearEmpty.setVisibility(View.VISIBLE);
                imgEmpty.setImageResource(R.drawable.internet);
            }
        }
    }
}
