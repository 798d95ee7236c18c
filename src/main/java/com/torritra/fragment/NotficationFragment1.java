/*
 * Shows a paged list of notifications fetched from the server. onCreateView reads the arguments,
 * installs a themed toolbar as the host activity's action bar and calls initializeView.
 * initializeView wires the RecyclerView and swipe-refresh, then requests page 0.
 * notificationListAPICall fetches one page, appends it to notificationList and advances pagenumber
 * until the server's page count marks the last page. The scroll listener, the refresh listener and
 * initializeView are its only callers, and they share the loading, last_page and pagenumber flags.
 * Calls through the static openMetting hook reach openMettingScreen, and changeFragment then opens
 * either the login screen or a meetings fragment in a child container.
 */
package com.torritra.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torritra.R;
import com.torritra.activity.LoginActivity;
import com.torritra.activity.MainActivityWithSidePanel;
import com.torritra.activity.SettingsActivity;
import com.torritra.adapter.NotificationListAdapter;
import com.torritra.api.AllApiCalls;
import com.torritra.api.ApiCallResponse;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.InternetReachability;
import com.torritra.helper.Utility;
import com.torritra.models.BodyParameterClass;
import com.torritra.reponsemodels.Data;
import com.torritra.reponsemodels.MainResponse;
import com.torritra.reponsemodels.Notification;

import java.util.ArrayList;
import java.util.List;

public class NotficationFragment1 extends Fragment implements NotificationListAdapter.OpenMetting {
    /**
     * Static handle to the live instance, set in onCreateView and cleared in onDestroyView only if
     * it still points here, so a newer instance's registration is never wiped by an older one
     * being destroyed.
     */
    public static NotificationListAdapter.OpenMetting openMetting;
    private Fragment fragment = null;
    /**
     * -1 is the value kept when the arguments bundle lacks these keys; onCreateView applies the
     * same defaults.
     */
    private int section_type_id = -1, section_id = -1;
    private String title = "";
    private GeneralHelper generalHelper;
    private View rootView;
    private Activity activity;
    private Context context;
    private Toolbar toolbar;
    private TextView toolbar_title;
    private Typeface typefaceRegular;
    private RelativeLayout relSpeakerFragment, relNotificationFragment, relNotificationList;
    private LinearLayout lin_no_search_result_found;
    private ProgressBar progressBar;
    private RecyclerView recycleSpeakers;
    private LinearLayoutManager linearLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private NotificationListAdapter notificationListAdapter;
    private AllApiCalls allApiCalls;
    private int totalItemCount;
    /**
     * True while a page request started by scrolling is in flight, so repeated scroll events don't
     * fire duplicate requests; every success, error and offline path resets it to false.
     */
    private boolean loading = false;
    /**
     * One list instance for the fragment's life: it is cleared and appended in place, never
     * replaced, and the same instance is handed to each new adapter.
     */
    private List<Notification> notificationList = new ArrayList<>();
    private AppBarLayout appBar;
    /**
     * Set once the page just loaded equals totalPage - 1; scrolling stops requesting more pages
     * until a refresh clears it.
     */
    private boolean last_page = false;
    /**
     * Index of the next page to request, starting at 0; it is only incremented after a successful
     * response that was not the last page.
     */
    private int pagenumber = 0;
    private ImageView imgEmpty;
    private int event_color = 0;
    /**
     * How many rows before the end the list may be when the next page is requested.
     */
    private int visibleThreshold = 2;
    /**
     * Last page count reported by the server; it stays at its previous value (initially 0) when a
     * response carries no count.
     */
    private int totalPage = 0;

    /**
     * Arguments go into a Bundle so they survive the framework recreating the fragment;
     * onCreateView reads them back with defaults.
     */
    public static NotficationFragment1 newInstance(String title, int section_type_id, int section_id) {
        NotficationFragment1 fragment = new NotficationFragment1();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("section_type_id", section_type_id);
        args.putInt("section_id", section_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Order matters below: activity, context and generalHelper must be set before
        // initializeView, which uses them and immediately starts the first page request.
        rootView = inflater.inflate(R.layout.fragment_notification1, container, false);
        activity = getActivity();
        context = getContext();
        openMetting = this;
        generalHelper = new GeneralHelper(activity);
        Bundle bundle = this.getArguments();
        title = bundle.getString("title", "");
        section_type_id = bundle.getInt("section_type_id", -1);
        section_id = bundle.getInt("section_id", -1);
        initializeView(rootView);
        setHasOptionsMenu(true);
        typefaceRegular = generalHelper.fontTypeFace(Utility.REGULAR_FONT);

        // Color.parseColor throws IllegalArgumentException if the stored event colour preference
        // is not a parsable colour string; the same value is parsed for the action bar, status
        // bar, progress bar and refresh spinner.
        toolbar.setBackgroundColor(Color.parseColor(generalHelper.loadPreferences(Utility.EVENT_COLOR)));

        ((MainActivityWithSidePanel) activity).getSupportActionBar().hide();
        ((MainActivityWithSidePanel) activity).setSupportActionBar(toolbar);
        ((MainActivityWithSidePanel) activity).getSupportActionBar().setBackgroundDrawable(new
                ColorDrawable(Color.parseColor(generalHelper.loadPreferences(Utility.EVENT_COLOR))));
        ((MainActivityWithSidePanel) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((MainActivityWithSidePanel) activity).getSupportActionBar().setTitle(title);
        // The host is cast to MainActivityWithSidePanel, so hosting this fragment in any other
        // activity throws ClassCastException; this fragment's toolbar replaces the activity's own
        // action bar.
        toolbar_title.setText(title);
        toolbar_title.setTypeface(typefaceRegular);
        toolbar.setNavigationIcon(R.drawable.ic_hamburger);
        // The hamburger icon toggles the host's left drawer: it closes the drawer if open,
        // otherwise opens it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((MainActivityWithSidePanel) activity).drawer.isDrawerOpen(Gravity.LEFT)) {
                    ((MainActivityWithSidePanel) activity).drawer.closeDrawer(Gravity.LEFT);
                } else {
                    ((MainActivityWithSidePanel) activity).drawer.openDrawer(Gravity.LEFT);
                }
            }
        });

        // - Code to change status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be added and FLAG_TRANSLUCENT_STATUS cleared
            // for setStatusBarColor to take effect; the layout flags let content extend under the
            // status bar.
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(generalHelper.loadPreferences(Utility.EVENT_COLOR)));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The identity check stops a newer instance's registration from being cleared when an
        // older view is destroyed afterwards.
        if (openMetting == this) {
            openMetting = null;
        }
    }

    //On Create option menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items contributed by the activity or other fragments, so only this
        // fragment's menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_notification, menu);
        menu.findItem(R.id.notification_settings);
    }

    //set click listener of option menu item
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for any item, so every menu selection reaches this method's caller as
        // handled, even ones other than settings.
        if (item.getItemId() == R.id.notification_settings) {
            Intent notificationSetting = new Intent(context, SettingsActivity.class);
            notificationSetting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // SettingsActivity receives the string "NotificationSettings" under the "camefrom"
            // extra.
            notificationSetting.putExtra("camefrom", "NotificationSettings");
            startActivity(notificationSetting);
        }
        return true;
    }

    /**
     * Uses generalHelper and context, so it must run after onCreateView has set them; it ends by
     * requesting page 0.
     */
    public void initializeView(View v) {
        allApiCalls = AllApiCalls.singleInstance(context);
        appBar = (AppBarLayout) v.findViewById(R.id.appBar);
        toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar_title = (TextView) v.findViewById(R.id.toolbar_title);
        relNotificationFragment = (RelativeLayout) v.findViewById(R.id.relNotificationFragment);
        relNotificationList = (RelativeLayout) v.findViewById(R.id.relNotificationList);
        lin_no_search_result_found = (LinearLayout) v.findViewById(R.id.lin_no_search_result_found);
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeToRefresh);
        relSpeakerFragment = (RelativeLayout) v.findViewById(R.id.relSpeakerFragment);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(generalHelper.loadPreferences(Utility.EVENT_COLOR)),
                PorterDuff.Mode.SRC_IN);
        imgEmpty = (ImageView) v.findViewById(R.id.imgEmpty);
        recycleSpeakers = (RecyclerView) v.findViewById(R.id.recycleSpeakers);
        linearLayoutManager = new LinearLayoutManager(context);
        recycleSpeakers.setLayoutManager(linearLayoutManager);
        event_color = Color.parseColor(generalHelper.loadPreferences(Utility.EVENT_COLOR));
        mSwipeRefreshLayout.setColorSchemeColors(event_color);
        // Load the next page when the list is scrolled near its end
        recycleSpeakers.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: with 20 items and position 18 as the last visible one, 20 <= 2 + 18
                // holds and the next page loads; the check only runs when the scroll state
                // changes, not on every scrolled pixel.
                totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                if (!last_page && !loading && totalItemCount <= (visibleThreshold + lastVisibleItem)) {
                    loading = true;
                    generalHelper.printLog("loadmore_cat", "" + pagenumber);
                    // The footer row is added only once; onSuccess, onError and the offline branch
                    // all remove it again.
                    if (notificationListAdapter != null && !notificationListAdapter.isLoadingAdded) {
                        notificationListAdapter.addLoadingFooter();
                    }
                    notificationListAPICall(pagenumber);
                }
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh resets paging and drops the adapter so the next success builds a fresh
                // one over the same list; the pending call is cancelled so a late older page can't
                // append. Old rows stay in the list until page 0 actually succeeds and clears it.
                pagenumber = 0;
                last_page = false;
                allApiCalls.cancelMainResponseCall();
                notificationListAdapter = null;
                notificationListAPICall(pagenumber);
            }
        });
        // - Code to load List and set in adapter
        imgEmpty.setImageResource(R.drawable.notification);
        // First load; the page-0 branch below shows the centred progress bar.
        notificationListAPICall(pagenumber);
    }

    private void notificationListAPICall(final int page) {
        lin_no_search_result_found.setVisibility(View.GONE);
        if (InternetReachability.hasConnection(context)) {
            // Only the first page shows the full-screen progress bar, and not during a swipe
            // refresh, so the two spinners never show together.
            if (page == 0) {
                imgEmpty.setImageResource(R.drawable.notification);
                if (!mSwipeRefreshLayout.isRefreshing()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
            final BodyParameterClass bodyParam = new BodyParameterClass(generalHelper);
            // The page index and the paginate flag are sent as strings in the request body.
            bodyParam.current_page = "" + page;
            bodyParam.isPaginate = "1";
            allApiCalls.MainResonseApiCall(activity, "notification_list", bodyParam, new ApiCallResponse() {
                @Override
                public void onSuccess(MainResponse notificationListResponse) {
                    progressBar.setVisibility(View.GONE);
                    recycleSpeakers.setVisibility(View.VISIBLE);
                    // A successful page 0 replaces the list contents, whether from first load or
                    // refresh.
                    if (page == 0 && notificationList != null) {
                        notificationList.clear();
                    }

                    // The loading footer is removed before new rows are appended, so the inserted
                    // range computed below starts right after the real items.
                    if (notificationListAdapter != null && notificationListAdapter.isLoadingAdded) {
                        notificationListAdapter.removeLoadingFooter();
                    }
                    loading = false;
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (notificationListResponse != null) {
                        if (notificationListResponse.getStatus() == 200) {
                            if (notificationListResponse.getData() != null) {
                                System.out.println("Something with forgot pwd response - " + notificationListResponse.getStatus());
                                Data data = notificationListResponse.getData();
                                if (data != null) {
                                    // - Code to add records in List
                                    if (data.getNotifications() != null && data.getNotifications().size() > 0) {

                                        // A response with no notifications adds nothing, but the
                                        // page bookkeeping below still runs.
                                        notificationList.addAll(data.getNotifications());
                                        if (notificationListAdapter == null) {
                                            notificationListAdapter = new NotificationListAdapter(
                                                    activity, "", context, notificationList);
                                            recycleSpeakers.setAdapter(notificationListAdapter);
                                            loading = false;
                                        } else {

                                            // Example: 10 items before, 10 received, size becomes
                                            // 20, so rows 10 to 19 are reported as inserted.
                                            notificationListAdapter.notifyItemRangeInserted(notificationList.size()
                                                    - data.getNotifications().size(), data.getNotifications().size());
                                            loading = false;
                                        }
                                    }
                                    if (data.getTotalPages() != null) {
                                        totalPage = data.getTotalPages();
                                    }
                                    // Example with totalPage 3: loading page 0 sets pagenumber 1,
                                    // page 1 sets 2, page 2 matches 3 - 1 and sets last_page. With
                                    // totalPage still 0, -1 never matches and pagenumber keeps
                                    // advancing.
                                    if ((totalPage - 1) == pagenumber) {
                                        last_page = true;
                                    } else {
                                        pagenumber = pagenumber + 1;
                                        last_page = false;
                                    }
                                }
                            }
                        } else {
                            // Non-200 statuses go to generalHelper.statusCodeResponse together
                            // with the server message, and no rows are added.
                            generalHelper.statusCodeResponse(activity, "" + notificationListResponse.getStatus(),
                                    "" + notificationListResponse.getMessage());
                        }
                    }

                    // Empty state is decided from the accumulated list, not the latest page, so a
                    // later empty page still leaves earlier rows visible.
                    if (notificationList == null || notificationList.size() == 0) {
                        recycleSpeakers.setVisibility(View.GONE);
                        lin_no_search_result_found.setVisibility(View.VISIBLE);
                    } else {
                        recycleSpeakers.setVisibility(View.VISIBLE);
                        lin_no_search_result_found.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(String error) {
                    // Errors leave pagenumber and last_page unchanged, so the next scroll near the
                    // end retries the same page.
                    generalHelper.printLog("Err_notification", error);
                    loading = false;
                    progressBar.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (notificationListAdapter != null && notificationListAdapter.isLoadingAdded) {
                        notificationListAdapter.removeLoadingFooter();
                    }
                    if (notificationList == null || notificationList.size() == 0) {
                        recycleSpeakers.setVisibility(View.GONE);
                        lin_no_search_result_found.setVisibility(View.VISIBLE);
                    } else {
                        recycleSpeakers.setVisibility(View.VISIBLE);
                        lin_no_search_result_found.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            // Offline: flags are reset so a later scroll can retry; only a page-0 request replaces
            // the list with the no-connection image, while later pages keep the rows already
            // shown.
            loading = false;
            progressBar.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
            if (notificationListAdapter != null && notificationListAdapter.isLoadingAdded) {
                notificationListAdapter.removeLoadingFooter();
            }
            if (page == 0) {
                recycleSpeakers.setVisibility(View.GONE);
                lin_no_search_result_found.setVisibility(View.VISIBLE);
                imgEmpty.setImageResource(R.drawable.internet);
            }
        }
    }

    /**
     * Logged-in users get MyMeetingsFragment; otherwise LoginActivity starts. The `fragment` field
     * keeps a value from an earlier call, which is still committed in that case. Only a committed
     * fragment hides the list and app bar and shows the child container.
     */
    public void changeFragment() {
        if (generalHelper.loadBoolPreferences(Utility.IS_USER_LOGGED_IN)) {
            fragment = MyMeetingsFragment.newInstance("Meetings", "NotificationListAdapter");
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
        }
        // fragment is never reset to null, so a second call while logged out still commits the
        // meetings fragment from an earlier call.
        if (fragment != null) {
            relNotificationList.setVisibility(View.GONE);
            relNotificationFragment.setVisibility(View.VISIBLE);
            appBar.setVisibility(View.GONE);
            try {
                // The child fragment manager places the meetings fragment in container_body inside
                // this fragment's own layout, which is why the list and app bar are hidden first.
                final FragmentManager fragmentManager = getChildFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container_body, fragment, "Fragment Opened");
                fragmentTransaction.commit();
                ((MainActivityWithSidePanel) activity).getSupportActionBar().hide();
                ((MainActivityWithSidePanel) activity).getSupportActionBar().setTitle("Meetings");
            } catch (Exception e) {

            }

        }
    }

    /**
     * Interface callback from NotificationListAdapter.OpenMetting; it only forwards to
     * changeFragment.
     */
    @Override
    public void openMettingScreen() {
        changeFragment();

    }
}
