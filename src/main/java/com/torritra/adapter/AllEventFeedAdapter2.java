/*
 * Renders an event's social feed in a RecyclerView. Index 0 is always a create-post header. Every
 * other list entry is routed by its feed type to a poll, photo/discussion, video, intro (offering
 * / looking for), link, loading-footer or fallback layout. Binding fills rows from each Feed and
 * from shared preferences (event colour, event id, logged-in user). It also wires taps that open
 * detail, profile, image, player or browser screens. Like toggles change the list and the icon at
 * once, then call the like API and revert on error. Poll votes are posted off the main thread, and
 * the row is rebound with the returned percentages.
 */
package com.torritra.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torritra.R;
import com.torritra.activity.AttendeeProfileActivity;
import com.torritra.activity.CreateFeedPostActivity;
import com.torritra.activity.FeedPostInfoActivity;
import com.torritra.activity.FullScreenImageActivity;
import com.torritra.activity.MediaPlayerActivity;
import com.torritra.api.AllApiCalls;
import com.torritra.api.ApiCallResponse;
import com.torritra.helper.CircularImageView;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.InternetReachability;
import com.torritra.helper.ProgressBarAnimation;
import com.torritra.helper.Utility;
import com.torritra.models.BodyParameterClass;
import com.torritra.reponsemodels.Feed;
import com.torritra.reponsemodels.LikedBy;
import com.torritra.reponsemodels.MainResponse;
import com.torritra.reponsemodels.Option;
import com.torritra.reponsemodels.PollResult;
import com.torritra.reponsemodels.SelectedOption;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single adapter serves every row kind. getItemViewType picks a layout constant,
 * onCreateViewHolder inflates it, and onBindViewHolder fills only the views that this layout has.
 * Several fields below (width, height, requestOptions) are scratch state that each bind
 * overwrites, so they hold no value between binds.
 */
public class AllEventFeedAdapter2 extends RecyclerView.Adapter<AllEventFeedAdapter2.MyViewHolder> {
    private Context context;
    private Activity activity;
    private List<Feed> feedList;
    /**
     * Helper built from the context in the constructor. The adapter reads preferences through it
     * (event colour, event id, logged-in user data), and it also formats times, shows toasts and
     * builds first-letter avatar URLs.
     */
    public GeneralHelper generalHelper;
    /**
     * Shared API client obtained from AllApiCalls.singleInstance. In this class it is used only
     * for the like request in makeLikeApiCall.
     */
    private AllApiCalls allApiCalls;
    private BodyParameterClass bodyParameterClass;
    /**
     * Glide options that are recreated at the start of each photo, link and video bind. A size
     * override from one row therefore never carries into the next.
     */
    private RequestOptions requestOptions;
    /**
     * Plain OkHttp client with a 30 second connect timeout. getPollVoteResponse is the only place
     * it is used, for the blocking vote request.
     */
    private OkHttpClient okHttpClient;

    /**
     * View-type codes. getItemViewType returns them, onCreateViewHolder switches on them, and the
     * MyViewHolder constructor uses them to choose which ids to look up. Keep the three places in
     * step, and keep every value distinct.
     */
    private static final int HEADER_ITEM = 0;
    private static final int POLL_ITEM = 1;
    private static final int TEXT_IMAGE_VIDEO_ITEM = 2;
    private static final int INTEREST_LOOKINGFOR_ITEM = 3;
    private static final int LINK_ITEM = 4;
    private static final int LOADING = 5;
    private static final int UNKNOWN_ITEM = 6;
    private static final int TEXT_VIDEO_ITEM = 7;

    private String from;

    /**
     * Video dialog, created the first time openDialog runs and reused on later calls. Its child
     * views are looked up again on every call.
     */
    private Dialog dialog;

    private ImageView imgClose;

    /**
     * The dialog's native player and its controller are reassigned on each openDialog call for a
     * non-YOUTUBE video.
     */
    private VideoView videoView;
    private MediaController mediacontroller;
    private WebView feedVideoWebView;

    private boolean dialogIsOpening;
    private Typeface typefaceRegular;
    /**
     * Spinner inside the video dialog. It is assigned only by openDialog, and loadYoutubeVideo
     * passes the current value to myWebViewClient, which does not keep it.
     */
    private ProgressBar image_progress;

    /**
     * Image size scratch values. The photo, link and video binds reset them to 0 and then copy
     * them into finals for their click handlers. The poll and intro click handlers read these
     * fields directly at tap time instead.
     */
    private int height = 0, width = 0;

    /**
     * When true, the last list index is treated as the loading footer. addLoadingFooter sets it
     * and removeLoadingFooter clears it.
     */
    public boolean isLoadingAdded = false;

    /**
     * Feed id to adapter position, written on every poll bind. A later bind of the same feed id
     * replaces the earlier position.
     */
    public JSONObject jsonObjectAll = new JSONObject();

    /**
     * Lets a WebView video go full screen. The page's custom view is laid over the whole activity
     * decor view, and the saved system UI flags and orientation are put back when the page leaves
     * full screen. Both callbacks use the adapter's activity, so that activity must be non-null
     * when a page calls them.
     */
    public class ChromeClient extends WebChromeClient {
        protected FrameLayout mFullscreenContainer;
        private View mCustomView;
        private int mOriginalSystemUiVisibility;
        private int mOriginalOrientation;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        private ImageView imageView;
        private ProgressBar progressBar;

        @Override
        public Bitmap getDefaultVideoPoster() {
            // Poster shown before playback starts, decoded from a bundled drawable. It is null
            // when no activity was given, and WebView then uses its own default.
            return activity == null ? null : BitmapFactory.decodeResource(activity.getApplicationContext().getResources(), R.drawable.abc_tab_indicator_mtrl_alpha);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }


        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // The current UI flags, orientation and callback are saved before anything changes,
            // because onHideCustomView restores exactly these values. Changing the flags first
            // would save the immersive state instead of the original one.
            this.mCustomView = view;
            this.mOriginalSystemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = activity.getRequestedOrientation();
            this.mCustomViewCallback = callback;
            ((FrameLayout) activity.getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Hides the status and navigation bars in sticky immersive mode, so a swipe shows them
            // only for a moment while the video stays full screen.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        /**
         * Undoes onShowCustomView: it removes the overlay, restores the saved flags and
         * orientation, then tells the WebView the custom view is gone. The callback field is
         * cleared last, because it is used just before.
         */
        @Override
        public void onHideCustomView() {
            ((FrameLayout) activity.getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            activity.getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            activity.setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }
    }


    /**
     * The list is kept by reference, not copied. The footer and uploading helpers therefore insert
     * into and remove from the caller's own list, and the caller's later changes are seen here
     * once a notify call runs.
     */
    public AllEventFeedAdapter2(List<Feed> feedList, Activity activity, Context context, String from) {
        this.feedList = feedList;
        this.activity = activity;
        this.context = context;
        this.from = from;
        this.generalHelper = new GeneralHelper(context);
        allApiCalls = AllApiCalls.singleInstance(context);
        // Only the connect timeout is set. Read and write timeouts keep OkHttp's defaults.
        okHttpClient = new OkHttpClient().newBuilder().connectTimeout(30, TimeUnit.SECONDS).build();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MyViewHolder viewHolder = null;
        View view = null;
        switch (viewType) {
            case HEADER_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_layout_event_feed_heading, parent, false);
                viewHolder = new MyViewHolder(view, HEADER_ITEM);
                break;
            case POLL_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_layout_event_feed_poll, parent, false);
                viewHolder = new MyViewHolder(view, POLL_ITEM);
                break;
            case TEXT_IMAGE_VIDEO_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_layout_even_feed_text_image_video, parent, false);
                viewHolder = new MyViewHolder(view, TEXT_IMAGE_VIDEO_ITEM);
                break;
            case INTEREST_LOOKINGFOR_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_layout_event_feed_interest_lookingfor, parent, false);
                viewHolder = new MyViewHolder(view, INTEREST_LOOKINGFOR_ITEM);
                break;
            case LINK_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_layout_event_feed_link, parent, false);
                viewHolder = new MyViewHolder(view, LINK_ITEM);
                break;
            case LOADING:
                // The loader and fallback layouts inflate through the adapter's context, while the
                // others use the parent's context. Both are attached to the parent only through
                // layout params, because attachToRoot is false.
                view  = LayoutInflater.from(context).inflate(R.layout.layout_bottom_loader, parent, false);
                viewHolder = new MyViewHolder(view, LOADING);
                break;
            case UNKNOWN_ITEM:
                view = LayoutInflater.from(context).inflate(R.layout.unknown_item, parent, false);
                viewHolder = new MyViewHolder(view, UNKNOWN_ITEM);
                break;
            case TEXT_VIDEO_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_layout_even_feed_text_video, parent, false);
                viewHolder = new MyViewHolder(view, TEXT_VIDEO_ITEM);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Feed feed = null;

        switch (getItemViewType(position)) {
            case HEADER_ITEM: {
                feed = getFeedData(position);
                // The holder constructor mutated this background drawable, so recolouring it here
                // changes only this header and not other views that share the drawable resource.
                GradientDrawable drawable = ( GradientDrawable ) holder.linearImageBG.getBackground();
                drawable.setColor(Color.parseColor(generalHelper.loadPreferences(Utility.EVENT_COLOR)));

                String ProfileImageURL = "";

                holder.cardCreatePost.setCardBackgroundColor(Color.parseColor(generalHelper.loadPreferences(Utility.EVENT_COLOR)));

                // Chooses the avatar fallback. A non-empty first name whose first character
                // checkForFirstLetter accepts gives a letter image, with the character uppercased
                // and the flag true. For example, the first name anna yields the letter A. Any
                // other case requests the generic image with an empty letter and the flag false.
                String firstLetterImgUrl = "";
                String firstName = "";
                if (!generalHelper.loadPreferences(Utility.LOGGED_IN_USER_FIRSTNAME).isEmpty()) {
                    firstName = generalHelper.loadPreferences(Utility.LOGGED_IN_USER_FIRSTNAME);
                }
                if (!firstName.equals("")) {
                    if (generalHelper.checkForFirstLetter("" + firstName.charAt(0))) {
                        firstLetterImgUrl = generalHelper.getFirstLetterImage("https://cdn.feedhost.example/",
                                ("" + firstName.charAt(0)).toUpperCase(), true);
                    } else {
                        firstLetterImgUrl = generalHelper.getFirstLetterImage("https://cdn.feedhost.example/", "", false);
                    }
                } else {
                    firstLetterImgUrl = generalHelper.getFirstLetterImage("https://cdn.feedhost.example/", "", false);
                }

                // The stored thumb file name is appended to the profile-thumb path on the fixed
                // CDN host. It stays empty when the preference is empty.
                if (!generalHelper.loadPreferences(Utility.LOGGED_IN_USER_PROFILE_THUMB).isEmpty()) {
                    ProfileImageURL = "https://cdn.feedhost.example/profile/thumb/" + generalHelper.loadPreferences(Utility.LOGGED_IN_USER_PROFILE_THUMB);
                }

                // With a profile thumb, the real photo loads and the letter image is its thumbnail
                // request, so the letter shows until the photo arrives. With no thumb, the letter
                // image loads alone. When both URLs are empty nothing is loaded, and the view
                // keeps whatever image it already had.
                if (!firstLetterImgUrl.isEmpty()) {
                    if (!ProfileImageURL.isEmpty()) {
                        Glide.with(activity).load(ProfileImageURL).thumbnail(Glide.with(activity).load(firstLetterImgUrl)).into(holder.profileImage);
                    } else {
                        Glide.with(activity).load(firstLetterImgUrl).thumbnail(Glide.with(activity).load(firstLetterImgUrl)).into(holder.profileImage);
                    }
                } else {
                    if (!ProfileImageURL.isEmpty()) {
                        Glide.with(activity).load(ProfileImageURL).into(holder.profileImage);
                    }
                }

                // The create-post screen starts with FLAG_ACTIVITY_NEW_TASK, as do the other
                // launches from this adapter that set flags.
                holder.linearCreatePost.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, CreateFeedPostActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                });
                break;
            }
            case POLL_ITEM: {
                feed = getFeedData(position);
                setUserData(feed, holder);

                try {
                    // Remembers which row this poll is on, keyed by feed id. A JSON error here is
                    // only logged, and binding continues.
                    jsonObjectAll.put(feed.getId(), position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The question is rendered as HTML. An empty question hides the view, so a
                // recycled row does not show old text.
                if (feed.getPollQuestion() != null && !feed.getPollQuestion().isEmpty()) {
                    holder.tvPollQuestion.setText(Html.fromHtml(feed.getPollQuestion()));
                    holder.tvPollQuestion.setVisibility(View.VISIBLE);
                } else {
                    holder.tvPollQuestion.setText("");
                    holder.tvPollQuestion.setVisibility(View.GONE);
                }
                // Total votes are the sum of every option's hits string. For example, hits 3, 5
                // and a null option give 8. Non-numeric hits would make Integer.valueOf throw.
                int pollCount = 0;
                if (feed.getOption() != null && feed.getOption().size() > 0) {
                    for (int i = 0; i < feed.getOption().size(); i++) {
                        if (feed.getOption().get(i) != null && feed.getOption().get(i).getHits() != null && !feed.getOption().get(i).getHits().isEmpty()) {
                            pollCount = pollCount + Integer.valueOf(feed.getOption().get(i).getHits());
                        }
                    }
                }

                String timeLeft = "";
                // The helper turns the end time in milliseconds into a label. A missing end time
                // is taken as closed.
                if (feed.getPollEndMilli() != null && !feed.getPollEndMilli().isEmpty()) {
                    timeLeft = generalHelper.getTimeLeftForPoll(Long.valueOf(feed.getPollEndMilli()));
                } else {
                    timeLeft = "closed";
                }

                // Gives text such as 8 Votes . closed, with the literal spaced dot between the
                // count and the time label.
                holder.txtVoteCountWithTime.setText(pollCount + " Votes . " + timeLeft);

                // The poll counts as closed only when the label equals closed, ignoring case. This
                // flag is what stops new voting and shows results in the option builders.
                boolean check = false;
                if (timeLeft.equalsIgnoreCase("closed")) {
                    check = true;
                } else {
                    check = false;
                }

                // RADIO (in any case) gets single-choice buttons. Any other poll type gets
                // checkboxes. Only the matching container is made visible, so a recycled poll row
                // shows a single option list.
                if (feed.getPollType().equalsIgnoreCase("RADIO")) {
                    holder.linearCheckBox.setVisibility(View.GONE);
                    holder.radioGroupPoll.setVisibility(View.VISIBLE);
                    addRadioButtonOptionsPoll(feed, holder.radioGroupPoll, check, position);
                } else {
                    holder.linearCheckBox.setVisibility(View.VISIBLE);
                    holder.radioGroupPoll.setVisibility(View.GONE);
                    addCheckBoxOptionsPoll(feed, holder.linearCheckBox, check, position);
                }

                // The like state is captured only for the detail screen. This layout's heart gets
                // its icon here, but no tap handler.
                String is_likePoll = "";
                if (feed.getIsLiked() != null && feed.getIsLiked().equalsIgnoreCase("YES")) {
                    is_likePoll = "YES";
                    holder.ivLike.setImageResource(R.drawable.heart_red);
                } else {
                    is_likePoll = "NO";
                    holder.ivLike.setImageResource(R.drawable.heart_grey);
                }

                Feed finalFeedPoll = feed;
                String finalIs_likePoll = is_likePoll;

                // The question, the vote line and the comment area all open the same detail screen
                // as POLLS, with no image or link fields. Name and counts are read from the views
                // at tap time, and width and height are the shared fields' current values.
                holder.tvPollQuestion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        redirectToDetail(finalFeedPoll, position, holder.txtName.getText().toString().trim(), "POLLS",
                                holder.tvPollQuestion.getText().toString(), finalIs_likePoll, holder.txtCommentCounts.getText().toString(),
                                holder.txtLikeCounts.getText().toString(), "", width, height, "", "", "", false, null, "", "", "");
                    }
                });

                holder.txtVoteCountWithTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        redirectToDetail(finalFeedPoll, position, holder.txtName.getText().toString().trim(), "POLLS",
                                holder.tvPollQuestion.getText().toString(), finalIs_likePoll, holder.txtCommentCounts.getText().toString(),
                                holder.txtLikeCounts.getText().toString(), "", width, height, "", "", "", false, null, "", "", "");
                    }
                });

                holder.linComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        redirectToDetail(finalFeedPoll, position, holder.txtName.getText().toString().trim(), "POLLS",
                                holder.tvPollQuestion.getText().toString(), finalIs_likePoll, holder.txtCommentCounts.getText().toString(),
                                holder.txtLikeCounts.getText().toString(), "", width, height, "", "", "", false, null, "", "", "");
                    }
                });
                break;
            }
            case TEXT_IMAGE_VIDEO_ITEM: {
                feed = getFeedData(position);
                setUserData(feed, holder);

                // Clears the shared size and Glide options so that a previous row's override
                // cannot resize this image.
                width = 0;
                height = 0;
                requestOptions = new RequestOptions();
                String image_url = "";
                String feedType = "";

                // getItemViewType sends only PHOTO and DISCUSSION here. Anything that is not PHOTO
                // is treated as DISCUSSION and has its image and play icon hidden.
                if (feed.getFeedType().equalsIgnoreCase("PHOTO")) {
                    feedType = "PHOTO";

                    holder.ivPlay.setVisibility(View.GONE);
                    holder.ivPhotoCard.setVisibility(View.VISIBLE);

                    if (feed.getImage() != null) {

                        // Width and height arrive as strings and are parsed only when present.
                        // Non-numeric text would make Integer.valueOf throw.
                        if (feed.getImage().getWidth() != null && !feed.getImage().getWidth().isEmpty()) {
                            width = Integer.valueOf(feed.getImage().getWidth());
                        }

                        if (feed.getImage().getHeight() != null && !feed.getImage().getHeight().isEmpty()) {
                            height = Integer.valueOf(feed.getImage().getHeight());
                        }

                        // The override is applied only when both sides are known, for example 1080
                        // by 720. The link and video rows apply it when either side is non-zero.
                        if (width != 0 && height != 0) {
                            requestOptions.override(width, height);
                        }

                        // The photo URL is the CDN feed path, then the stored event id, then the
                        // original file name: feed/eventId/name.
                        if (feed.getImage().getOrignal() != null && !feed.getImage().getOrignal().isEmpty()) {
                            image_url = "https://cdn.feedhost.example/feed/" + generalHelper.loadPreferences(Utility.EVENT_ID)
                                    + "/" + feed.getImage().getOrignal();
                            Glide.with(context).load(image_url).apply(requestOptions).into(holder.ivPhotoCard);
                        }
                    }

                    String finalImage_url = image_url;
                    // Tapping opens the full-screen viewer only when a URL was built. The caption
                    // is read from the view at tap time, and CLEAR_TOP is added to NEW_TASK.
                    holder.ivPhotoCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!finalImage_url.isEmpty()) {
                                Intent intent = new Intent(activity, FullScreenImageActivity.class);
                                intent.putExtra("image_url", finalImage_url);
                                intent.putExtra("caption", holder.txtCaption.getText().toString());
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                            }
                        }
                    });
                } else {
                    feedType = "DISCUSSION";
                    holder.ivPlay.setVisibility(View.GONE);
                    holder.ivPhotoCard.setVisibility(View.GONE);
                }

                // The caption is HTML, and LinkMovementMethod makes its links tappable. An empty
                // caption is cleared and hidden, so recycled rows do not keep stale text.
                if (feed.getInfo() != null && !feed.getInfo().isEmpty()) {
                    holder.txtCaption.setVisibility(View.VISIBLE);
                    holder.txtCaption.setText(Html.fromHtml(feed.getInfo()));
                    holder.txtCaption.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    holder.txtCaption.setText("");
                    holder.txtCaption.setVisibility(View.GONE);
                }

                String is_like = "";
                if (feed.getIsLiked() != null && feed.getIsLiked().equalsIgnoreCase("YES")) {
                    is_like = "YES";
                    holder.ivLike.setImageResource(R.drawable.heart_red);
                } else {
                    is_like = "NO";
                    holder.ivLike.setImageResource(R.drawable.heart_grey);
                }

                // Counts under ten get a leading zero: 7 shows as 07 and 12 stays 12. A missing
                // count shows 0 without padding.
                if (feed.getCommentCount() != null && !feed.getCommentCount().isEmpty()) {
                    String commentCount = (Integer.valueOf(feed.getCommentCount()) < 10 ? "0" : "") + feed.getCommentCount() + "";
                    holder.txtCommentCounts.setText(commentCount);
                } else {
                    holder.txtCommentCounts.setText("0");
                }

                if (feed.getLikes() != null && !feed.getLikes().isEmpty()) {
                    String likeCount = (Integer.valueOf(feed.getLikes()) < 10 ? "0" : "") + feed.getLikes() + "";
                    holder.txtLikeCounts.setText(likeCount);
                } else {
                    holder.txtLikeCounts.setText("0");
                }

                // Final copies of the locals, needed by the anonymous listeners below. finalWidth
                // and finalHeight freeze the size parsed for this row.
                String finalFeedtype = feedType;
                Feed finalFeed = feed;
                String finalImageUrl = image_url;
                String finalIs_like = is_like;
                int finalWidth = width, finalHeight = height;

                holder.txtCaption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        redirectToDetail(finalFeed, position, holder.txtName.getText().toString().trim(), finalFeedtype,
                                holder.txtCaption.getText().toString(), finalIs_like, holder.txtCommentCounts.getText().toString(),
                                holder.txtLikeCounts.getText().toString(), finalImageUrl, finalWidth, finalHeight, "", "", "", false,
                                null, "", "", "");
                    }
                });

                holder.linComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        redirectToDetail(finalFeed, position, holder.txtName.getText().toString().trim(), finalFeedtype,
                                holder.txtCaption.getText().toString(), finalIs_like, holder.txtCommentCounts.getText().toString(),
                                holder.txtLikeCounts.getText().toString(), finalImageUrl, finalWidth, finalHeight, "", "", "", false,
                                null, "", "", "");
                    }
                });

                // The like toggle flips the state stored in feedList at the bind-time position,
                // rather than the captured feed, and changes the icon at once. makeLikeApiCall
                // then sends the new value and restores the old one if the request fails.
                holder.linearLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String isLike = "";
                        if ("YES".equals(feedList.get(position).getIsLiked())) {
                            isLike = "NO";
                            feedList.get(position).setIsLiked("NO");
                            holder.ivLike.setImageResource(R.drawable.heart_grey);
                        } else {
                            isLike = "YES";
                            feedList.get(position).setIsLiked("YES");
                            holder.ivLike.setImageResource(R.drawable.heart_red);
                        }
                        // The heart variant passes the like icon and a null button.
                        // makeLikeApiCall's error path touches only the view that matches the from
                        // value.
                        makeLikeApiCall("heart", null, holder.ivLike, position, finalFeed.getId(), isLike);
                    }
                });
                break;
            }
            case INTEREST_LOOKINGFOR_ITEM: {
                feed = getFeedData(position);
                setUserData(feed, holder);

                // The outline takes the event colour, and its stroke width comes from the _1dp
                // dimension passed through dipToPixels. The background was mutated in the holder,
                // so only this row changes.
                GradientDrawable drawable1 = (GradientDrawable) holder.relOfferingLookingFor.getBackground();
                drawable1.setStroke((int) generalHelper.dipToPixels(context, context.getResources().getDimension(R.dimen._1dp)), Color.parseColor(generalHelper.loadPreferences(Utility.EVENT_COLOR)));
                holder.txtOfferingLookingFor.setTextColor(Color.parseColor(generalHelper.loadPreferences(Utility.EVENT_COLOR)));
                String is_likeInterest = "";
                ArrayList<LikedBy> likedByList = new ArrayList<>();
                String feedType = "INTRO";
                String introType = "";
                boolean isOwnPost = false;

                // A post is the viewer's own when its user's id equals the stored logged-in id,
                // ignoring case. Own posts hide the interest button and may show who is
                // interested. Everyone else's posts show the button and no liker summary.
                if (feed.getUserId() != null && feed.getUserId().getId() != null && feed.getUserId().getId().equalsIgnoreCase(generalHelper.loadPreferences(Utility.LOGGED_IN_USER_MONGO_ID))) {
                    isOwnPost = true;
                    holder.btnOfferingLookingFor.setVisibility(View.GONE);
                } else {
                    isOwnPost = false;
                    holder.btnOfferingLookingFor.setVisibility(View.VISIBLE);
                }

                // The liker summary appears only on the viewer's own posts that have at least one
                // liker. Every other case hides it.
                if (isOwnPost) {
                    if (feed.getLikedBy() != null && feed.getLikedBy().size() > 0) {
                        holder.txtPeopleLiked.setVisibility(View.VISIBLE);
                        String likedByName = "";
                        // Three or more likers give a styled summary. For likers Ana Lee, Bo, Cy
                        // and Di the result is Ana Lee, Bo and 2 others are interested. Only this
                        // branch fills likedByList, which later goes to the detail screen.
                        if (feed.getLikedBy().size() > 2) {
                            likedByList.addAll(feed.getLikedBy());

                            // First two names, then "and N others are interested"
                            SpannableStringBuilder spanTxt = new SpannableStringBuilder();
                            // Only the first two likers are named. For the first one, a comma and
                            // space are appended after the name. For the second, a present first
                            // name replaces the buffer, so the comma is not repeated in that span.
                            // A null entry is skipped.
                            for (int i = 0; i < 2; i++) {
                                if (feed.getLikedBy().get(i) != null) {
                                    if (feed.getLikedBy().get(i).getFirstName() != null && !feed.getLikedBy().get(i).getFirstName().isEmpty()) {
                                        likedByName = feed.getLikedBy().get(i).getFirstName();
                                    }
                                    if (feed.getLikedBy().get(i).getLastName() != null && !feed.getLikedBy().get(i).getLastName().isEmpty()) {
                                        if (i == 0 && likedByName.isEmpty()) {
                                            likedByName = feed.getLikedBy().get(i).getLastName();
                                        } else {
                                            likedByName = likedByName + " " + feed.getLikedBy().get(i).getLastName();
                                        }
                                    }

                                    if (i == 0) {
                                        likedByName = likedByName + ", ";
                                    }
                                    SpannableString personNameString = new SpannableString(likedByName);
                                    personNameString.setSpan(
                                            new ForegroundColorSpan(context.getResources().getColor(R.color.textPrimaryDark)),
                                            0,
                                            personNameString.length(),
                                            0);

                                    spanTxt.append(personNameString);
                                }
                            }

                            // The joining words use the lighter text colour and the names and
                            // count use the darker one. The spans are built piece by piece and
                            // appended in reading order.
                            SpannableString andString = new SpannableString(" and ");
                            andString.setSpan(
                                    new ForegroundColorSpan(context.getResources().getColor(R.color.textPrimary)),
                                    0,
                                    andString.length(),
                                    0);

                            spanTxt.append(andString);
                            // The count is the total minus the two named likers. For example, 4
                            // likers give 2 others.
                            likedByName = (feed.getLikedBy().size() - 2) + " others ";

                            SpannableString personNameString2 = new SpannableString(likedByName);
                            personNameString2.setSpan(
                                    new ForegroundColorSpan(context.getResources().getColor(R.color.textPrimaryDark)),
                                    0,
                                    personNameString2.length(),
                                    0);

                            spanTxt.append(personNameString2);

                            SpannableString areString = new SpannableString("are interested");
                            areString.setSpan(
                                    new ForegroundColorSpan(context.getResources().getColor(R.color.textPrimary)),
                                    0,
                                    areString.length(),
                                    0);

                            spanTxt.append(areString);

                            // BufferType.SPANNABLE keeps the colour spans when the text is set.
                            holder.txtPeopleLiked.setText(spanTxt, TextView.BufferType.SPANNABLE);

                            holder.txtPeopleLiked.setMovementMethod(LinkMovementMethod.getInstance());
                        } else {
                            // One or two likers are named in full without styling. Two give Ana
                            // Lee, Bo. One gives only that name, because the comma is added only
                            // when there is more than one liker.
                            for (int i = 0; i < feed.getLikedBy().size(); i++) {
                                if (feed.getLikedBy().get(i).getFirstName() != null && !feed.getLikedBy().get(i).getFirstName().isEmpty()) {
                                    likedByName = likedByName + feed.getLikedBy().get(i).getFirstName();
                                }

                                if (feed.getLikedBy().get(i).getLastName() != null && !feed.getLikedBy().get(i).getLastName().isEmpty()) {
                                    if (i == 0 && likedByName.isEmpty()) {
                                        likedByName = feed.getLikedBy().get(i).getLastName();
                                    } else {
                                        likedByName = likedByName + " " + feed.getLikedBy().get(i).getLastName();
                                    }
                                }

                                if (feed.getLikedBy().size() > 1 && i == 0) {
                                    likedByName = likedByName + ", ";
                                }
                            }

                            holder.txtPeopleLiked.setText(likedByName);
                        }
                    } else {
                        holder.txtPeopleLiked.setVisibility(View.GONE);
                    }
                } else {
                    holder.txtPeopleLiked.setVisibility(View.GONE);
                }

                // Tapping the summary shows a toast on the first child of the activity's content
                // view. No list screen is opened.
                holder.txtPeopleLiked.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ViewGroup viewGroup = ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
                        generalHelper.showToastMessage(viewGroup, "Show like list");
                    }
                });

                // If the viewer has already shown interest, the button takes the disabled colour.
                // Otherwise it takes the event colour. The drawable is the one mutated in the
                // holder.
                if (feed.getIsLiked() != null && feed.getIsLiked().equalsIgnoreCase("YES")) {
                    is_likeInterest = "YES";
                    GradientDrawable drawable2 = (GradientDrawable) holder.btnOfferingLookingFor.getBackground();
                    drawable2.setColor(context.getResources().getColor(R.color.disabled_button_color));
                } else {
                    is_likeInterest = "NO";
                    GradientDrawable drawable2 = (GradientDrawable) holder.btnOfferingLookingFor.getBackground();
                    drawable2.setColor(Color.parseColor(generalHelper.loadPreferences(Utility.EVENT_COLOR)));
                }

                holder.ivOfferingLookingFor.setColorFilter(Color.parseColor(generalHelper.loadPreferences(Utility.EVENT_COLOR)));

                // LOOK and OFFER (in any case) set the badge text and icon. Any other value leaves
                // introType empty and does not change the badge.
                if (feed.getIntroType() != null && feed.getIntroType().equalsIgnoreCase("LOOK")) {
                    introType = "LOOK";
                    holder.txtOfferingLookingFor.setText("LOOKING FOR");
                    holder.ivOfferingLookingFor.setImageResource(R.drawable.looking_for_icon);
                } else if (feed.getIntroType() != null && feed.getIntroType().equalsIgnoreCase("OFFER")) {
                    introType = "OFFER";
                    holder.txtOfferingLookingFor.setText("OFFERING");
                    holder.ivOfferingLookingFor.setImageResource(R.drawable.offering_icon);
                }

                // The time is set here even though setUserData also sets it, because setUserData
                // returns early when the post has no user object.
                if (feed.getLocalCreatedAt() != null && !feed.getLocalCreatedAt().isEmpty()) {
                    holder.txtTime.setVisibility(View.VISIBLE);
                    holder.txtTime.setText(generalHelper.getTimeAgoForFeed(Long.valueOf(feed.getLocalCreatedAt())));
                } else {
                    holder.txtTime.setVisibility(View.GONE);
                }

                if (feed.getInfo() != null && !feed.getInfo().isEmpty()) {
                    holder.txtCaption.setVisibility(View.VISIBLE);
                    holder.txtCaption.setText(Html.fromHtml(feed.getInfo()));
                    holder.txtCaption.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    holder.txtCaption.setText("");
                    holder.txtCaption.setVisibility(View.GONE);
                }

                if (feed.getCommentCount() != null && !feed.getCommentCount().isEmpty()) {
                    String commentCount = (Integer.valueOf(feed.getCommentCount()) < 10 ? "0" : "") + feed.getCommentCount() + "";
                    holder.txtCommentCounts.setText(commentCount);
                } else {
                    holder.txtCommentCounts.setText("0");
                }

                if (feed.getLikes() != null && !feed.getLikes().isEmpty()) {
                    String likeCount = (Integer.valueOf(feed.getLikes()) < 10 ? "0" : "") + feed.getLikes() + "";
                    holder.txtLikeCounts.setText(likeCount);
                } else {
                    holder.txtLikeCounts.setText("0");
                }

                String finalFeedtype = feedType;
                Feed finalFeed = feed;
                String finalIntroType = introType;
                String finalIs_likeInterest = is_likeInterest;
                boolean finalIsOwnPost = isOwnPost;
                ArrayList<LikedBy> finalLikedByList = likedByList;

                holder.txtCaption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        redirectToDetail(finalFeed, position, holder.txtName.getText().toString().trim(), finalFeedtype,
                                holder.txtCaption.getText().toString(), finalIs_likeInterest, holder.txtCommentCounts.getText().toString(),
                                holder.txtLikeCounts.getText().toString(), "", width, height, "", "", finalIntroType,
                                finalIsOwnPost, finalLikedByList, "", "", "");
                    }
                });

                holder.linComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        redirectToDetail(finalFeed, position, holder.txtName.getText().toString().trim(), finalFeedtype,
                                holder.txtCaption.getText().toString(), finalIs_likeInterest, holder.txtCommentCounts.getText().toString(),
                                holder.txtLikeCounts.getText().toString(), "", width, height, "", "", finalIntroType,
                                finalIsOwnPost, finalLikedByList, "", "", "");
                    }
                });

                // The interest button follows the same optimistic pattern as the heart. It reads
                // and flips the liked flag in feedList, recolours the button, then calls the API
                // with the interest origin so a failure recolours the button back.
                holder.btnOfferingLookingFor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String isLike;

                        if ("YES".equals(feedList.get(position).getIsLiked())) {
                            isLike = "NO";
                            feedList.get(position).setIsLiked("NO");
                            GradientDrawable drawable2 = (GradientDrawable) holder.btnOfferingLookingFor.getBackground();
                            drawable2.setColor(Color.parseColor(generalHelper.loadPreferences(Utility.EVENT_COLOR)));
                        } else {
                            isLike = "YES";
                            feedList.get(position).setIsLiked("YES");
                            GradientDrawable drawable2 = (GradientDrawable) holder.btnOfferingLookingFor.getBackground();
                            drawable2.setColor(context.getResources().getColor(R.color.disabled_button_color));
                        }
                        // The interest variant passes the button and a null icon. This layout has
                        // no linearLike, which is why the toggle lives on the button.
                        makeLikeApiCall("interest", holder.btnOfferingLookingFor, null, position, finalFeed.getId(), isLike);
                    }
                });
                break;
            }
            case LINK_ITEM: {
                feed = getFeedData(position);
                setUserData(feed, holder);
                String is_likeLink = "";

                if (feed.getInfo() != null && !feed.getInfo().isEmpty()) {
                    holder.txtCaption.setVisibility(View.VISIBLE);
                    holder.txtCaption.setText(Html.fromHtml(feed.getInfo()));
                    holder.txtCaption.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    holder.txtCaption.setText("");
                    holder.txtCaption.setVisibility(View.GONE);
                }

                // Title, description and URL are collected as plain strings for the detail screen,
                // while the views show them rendered as HTML.
                String redirection = "", title = "", desc = "";
                if (feed.getTitle() != null && !feed.getTitle().isEmpty()) {
                    title = title + feed.getTitle();
                    holder.txtTitle.setText(Html.fromHtml(feed.getTitle()));
                    holder.txtTitle.setVisibility(View.VISIBLE);
                } else {
                    holder.txtTitle.setText("");
                    holder.txtTitle.setVisibility(View.GONE);
                }

                if (feed.getDescription() != null && !feed.getDescription().isEmpty()) {
                    desc = desc + feed.getDescription();
                    holder.txtDesc.setText(Html.fromHtml(feed.getDescription()));
                    holder.txtDesc.setVisibility(View.VISIBLE);
                } else {
                    holder.txtDesc.setText("");
                    holder.txtDesc.setVisibility(View.GONE);
                }

                // The URL text is only displayed here. Opening it happens on the card tap below.
                if (feed.getUrl() != null && !feed.getUrl().isEmpty()) {
                    redirection = redirection + feed.getUrl();
                    holder.txtUrl.setText(Html.fromHtml(feed.getUrl()));
                    holder.txtUrl.setVisibility(View.VISIBLE);
                } else {
                    holder.txtUrl.setText("");
                    holder.txtUrl.setVisibility(View.GONE);
                }

                if (feed.getIsLiked() != null && feed.getIsLiked().equalsIgnoreCase("YES")) {
                    is_likeLink = "YES";
                    holder.ivLike.setImageResource(R.drawable.heart_red);
                } else {
                    is_likeLink = "NO";
                    holder.ivLike.setImageResource(R.drawable.heart_grey);
                }

                if (feed.getCommentCount() != null && !feed.getCommentCount().isEmpty()) {
                    String commentCount = (Integer.valueOf(feed.getCommentCount()) < 10 ? "0" : "") + feed.getCommentCount() + "";
                    holder.txtCommentCounts.setText(commentCount);
                } else {
                    holder.txtCommentCounts.setText("0");
                }

                // The shared size and options are reset before this link's image size is parsed.
                // The override is applied when either side is non-zero, not only when both are.
                width = 0;
                height = 0;
                requestOptions = new RequestOptions();

                if (feed.getImage() != null) {
                    if (feed.getImage().getWidth() != null && !feed.getImage().getWidth().isEmpty()) {
                        width = Integer.valueOf(feed.getImage().getWidth());
                    }

                    if (feed.getImage().getHeight() != null && !feed.getImage().getHeight().isEmpty()) {
                        height = Integer.valueOf(feed.getImage().getHeight());
                    }

                    if (width != 0 || height != 0) {
                        requestOptions.override(width, height);
                    }
                }

                String imageUrl = "";
                // Link previews use the image URL as given, unlike photo rows, which build their
                // URL from the CDN path.
                if (feed.getImageUrl() != null && !feed.getImageUrl().isEmpty()) {
                    imageUrl = feed.getImageUrl();
                    Glide.with(context).load(feed.getImageUrl()).apply(requestOptions).into(holder.ivLink);
                }

                if (feed.getLikes() != null && !feed.getLikes().isEmpty()) {
                    String likeCount = (Integer.valueOf(feed.getLikes()) < 10 ? "0" : "") + feed.getLikes() + "";
                    holder.txtLikeCounts.setText(likeCount);
                } else {
                    holder.txtLikeCounts.setText("0");
                }

                Feed finalLinkFeed = feed;
                holder.cardLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = finalLinkFeed.getUrl();

                        if (url != null && !url.isEmpty()) {
                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://" + url;

                            // If starting the activity throws, for example when no app handles the
                            // URI, the error is only logged.
                            try {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                context.startActivity(browserIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                String finalIs_likeLink = is_likeLink;
                String finalImageUrl = imageUrl;
                String finalUrl = redirection;
                String finalTitle = title;
                String finalDesc = desc;
                int finalWidth = width, finalHeight = height;

                // Caption and comment taps open the detail screen as LINKS. They pass the preview
                // image, its parsed size, and the URL, title and description collected above.
                holder.txtCaption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        redirectToDetail(finalLinkFeed, position, holder.txtName.getText().toString().trim(), "LINKS",
                                holder.txtCaption.getText().toString(), finalIs_likeLink, holder.txtCommentCounts.getText().toString(),
                                holder.txtLikeCounts.getText().toString(), finalImageUrl, finalWidth, finalHeight, "", "", "", false,
                                null, finalUrl, finalTitle, finalDesc);
                    }
                });

                holder.linComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        redirectToDetail(finalLinkFeed, position, holder.txtName.getText().toString().trim(),
                                "LINKS", holder.txtCaption.getText().toString(), finalIs_likeLink,
                                holder.txtCommentCounts.getText().toString(), holder.txtLikeCounts.getText().toString(), finalImageUrl,
                                finalWidth, finalHeight, "", "", "", false,
                                null, finalUrl, finalTitle, finalDesc);
                    }
                });

                // Same optimistic heart toggle as the photo rows: flip the flag in feedList at the
                // bind-time position, swap the icon, then call the API.
                holder.linearLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String isLike = "";

                        if ("YES".equals(feedList.get(position).getIsLiked())) {
                            isLike = "NO";
                            feedList.get(position).setIsLiked("NO");
                            holder.ivLike.setImageResource(R.drawable.heart_grey);
                        } else {
                            isLike = "YES";
                            feedList.get(position).setIsLiked("YES");
                            holder.ivLike.setImageResource(R.drawable.heart_red);
                        }
                        makeLikeApiCall("heart", null, holder.ivLike, position, finalLinkFeed.getId(), isLike);
                    }
                });
                break;
            }
            case LOADING:
                // The footer spinner is tinted with the event colour using SRC_IN, so only the
                // spinner's own pixels take the colour.
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(generalHelper.loadPreferences(Utility.EVENT_COLOR)), PorterDuff.Mode.SRC_IN);
                break;
            // Rows with an unrecognised feed type use a static layout and need no data.
            case UNKNOWN_ITEM:
                break;
            case TEXT_VIDEO_ITEM: {
                feed = getFeedData(position);
                setUserData(feed, holder);

                // Resets the shared size and Glide options, as the other media rows do. url
                // becomes the thumbnail address that is passed on as the detail image.
                width = 0;
                height = 0;
                String isLike = "";
                String url = "";
                String feedType = "";
                requestOptions = new RequestOptions();
                // getItemViewType sends only VIDEO here, but the check still guards the thumbnail
                // and play button. Any other type hides both.
                if (feed.getFeedType().equalsIgnoreCase("VIDEO")) {
                    feedType = feed.getFeedType();
                    holder.ivPlay.setVisibility(View.VISIBLE);
                    holder.ivPhotoCard.setVisibility(View.VISIBLE);

                    if (feed.getImage() != null) {
                        if (feed.getImage().getWidth() != null && !feed.getImage().getWidth().isEmpty()) {
                            width = Integer.valueOf(feed.getImage().getWidth());
                        }

                        if (feed.getImage().getHeight() != null && !feed.getImage().getHeight().isEmpty()) {
                            height = Integer.valueOf(feed.getImage().getHeight());
                        }

                        // The thumbnail override is applied when either side is non-zero, as in
                        // link rows.
                        if (width != 0 || height != 0) {
                            requestOptions.override(width, height);
                        }
                    }

                    if (feed.getImageUrl() != null && !feed.getImageUrl().isEmpty()) {
                        // For NATIVE videos, the thumbnail lives on the CDN under
                        // feed/eventId/videos/thumb/. For any other subtype, the image URL is used
                        // as it is.
                        if (feed.getVideoSubType() != null && feed.getVideoSubType().equalsIgnoreCase("NATIVE")) {
                            url = "https://cdn.feedhost.example/feed/" + generalHelper.loadPreferences(Utility.EVENT_ID)
                                    + "/videos/thumb/" + feed.getImageUrl();
                            Glide.with(context).load("https://cdn.feedhost.example/feed/" + generalHelper.loadPreferences(Utility.EVENT_ID)
                                    + "/videos/thumb/" + feed.getImageUrl()).apply(requestOptions).into(holder.ivPhotoCard);
                        } else {
                            url = feed.getImageUrl();
                            Glide.with(context).load(feed.getImageUrl()).apply(requestOptions).into(holder.ivPhotoCard);
                        }
                    }

                    Feed finalVideoFeed = feed;
                    // The inline WebView is hidden and the thumbnail shown on every bind, so a
                    // recycled row that was playing inline returns to its poster.
                    holder.ivPlay.setVisibility(View.VISIBLE);
                    holder.ivPhotoCard.setVisibility(View.VISIBLE);
                    holder.wvVideo.setVisibility(View.GONE);

                    // Play opens the video according to its subtype, compared ignoring case.
                    // FACEBOOK and VIMEO links go to an external viewer. YOUTUBE plays inline in
                    // this row. NATIVE files play in MediaPlayerActivity. A null or other subtype
                    // does nothing.
                    holder.ivPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (finalVideoFeed.getVideoSubType() != null) {
                                if (finalVideoFeed.getVideoSubType().equalsIgnoreCase("FACEBOOK") || finalVideoFeed.getVideoSubType().equalsIgnoreCase("VIMEO")) {
                                    String url = finalVideoFeed.getVideo();

                                    if (url != null && !url.isEmpty()) {
                                        if (!url.startsWith("http://") && !url.startsWith("https://"))
                                            url = "http://" + url;

                                        try {
                                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                            context.startActivity(browserIntent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else if (finalVideoFeed.getVideoSubType().equalsIgnoreCase("YOUTUBE")) {
                                    // Inline playback swaps the poster for the row's WebView and
                                    // loads an embed page built from the video id.
                                    if (finalVideoFeed.getVideo() != null && !finalVideoFeed.getVideo().isEmpty()) {
                                        holder.ivPlay.setVisibility(View.GONE);
                                        holder.ivPhotoCard.setVisibility(View.GONE);
                                        holder.wvVideo.setVisibility(View.VISIBLE);
                                        loadYoutubeVideo(holder.wvVideo, finalVideoFeed.getVideo());
                                    }
                                } else if (finalVideoFeed.getVideoSubType().equalsIgnoreCase("NATIVE")) {
                                    if (finalVideoFeed.getVideo() != null && !finalVideoFeed.getVideo().isEmpty()) {
                                        // Native files are played from the CDN path
                                        // feed/eventId/videos/name, and camefrom tells the player
                                        // the source is native.
                                        String VideoUrl = "https://cdn.feedhost.example/feed/" + generalHelper.loadPreferences(Utility.EVENT_ID)
                                                + "/videos/" + finalVideoFeed.getVideo();
                                        Intent intent = new Intent(context, MediaPlayerActivity.class);
                                        intent.putExtra("videoUrl", VideoUrl);
                                        intent.putExtra("camefrom", "native");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    }
                                }
                            }
                        }
                    });
                } else {
                    // A non-VIDEO entry shows no poster and no play button.
                    holder.ivPlay.setVisibility(View.GONE);
                    holder.ivPhotoCard.setVisibility(View.GONE);
                }

                if (feed.getInfo() != null && !feed.getInfo().isEmpty()) {
                    holder.txtCaption.setVisibility(View.VISIBLE);
                    holder.txtCaption.setText(Html.fromHtml(feed.getInfo()));
                    holder.txtCaption.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    holder.txtCaption.setText("");
                    holder.txtCaption.setVisibility(View.GONE);
                }

                if (feed.getIsLiked() != null && feed.getIsLiked().equalsIgnoreCase("YES")) {
                    isLike = "YES";
                    holder.ivLike.setImageResource(R.drawable.heart_red);
                } else {
                    isLike = "NO";
                    holder.ivLike.setImageResource(R.drawable.heart_grey);
                }

                if (feed.getCommentCount() != null && !feed.getCommentCount().isEmpty()) {
                    String commentCount = (Integer.valueOf(feed.getCommentCount()) < 10 ? "0" : "") + feed.getCommentCount() + "";
                    holder.txtCommentCounts.setText(commentCount);
                } else {
                    holder.txtCommentCounts.setText("0");
                }

                if (feed.getLikes() != null && !feed.getLikes().isEmpty()) {
                    String likeCount = (Integer.valueOf(feed.getLikes()) < 10 ? "0" : "") + feed.getLikes() + "";
                    holder.txtLikeCounts.setText(likeCount);
                } else {
                    holder.txtLikeCounts.setText("0");
                }

                // Empty strings stand in for a missing subtype or video, so the detail extras are
                // never null.
                String videoType = "";
                String videoURL = "";

                if (feed.getVideoSubType() != null) {
                    videoType = feed.getVideoSubType();
                }

                if (feed.getVideo() != null) {
                    videoURL = feed.getVideo();
                }

                String finalFeedtype = feedType;
                Feed finalFeed = feed;
                String finalVideoType = videoType;
                String finalVideoURL = videoURL;
                String finalUrl = url;
                int finalWidth = width, finalHeight = height;
                String finalIs_like = isLike;

                // Same optimistic heart toggle as the other rows. The stored flag and the icon
                // flip first, and the API result may revert them.
                holder.linearLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String isLiked = "";
                        if ("YES".equals(feedList.get(position).getIsLiked())) {
                            isLiked = "NO";
                            feedList.get(position).setIsLiked("NO");
                            holder.ivLike.setImageResource(R.drawable.heart_grey);
                        } else {
                            isLiked = "YES";
                            feedList.get(position).setIsLiked("YES");
                            holder.ivLike.setImageResource(R.drawable.heart_red);
                        }
                        makeLikeApiCall("heart", null, holder.ivLike, position, finalFeed.getId(), isLiked);
                    }
                });

                // Caption and comment taps send the type, thumbnail URL, size, subtype and video
                // value to the detail screen, with no intro or link fields.
                holder.txtCaption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        redirectToDetail(finalFeed, position, holder.txtName.getText().toString().trim(), finalFeedtype,
                                holder.txtCaption.getText().toString(), finalIs_like, holder.txtCommentCounts.getText().toString(),
                                holder.txtLikeCounts.getText().toString(), finalUrl, finalWidth, finalHeight, finalVideoType,
                                finalVideoURL, "", false, null, "", "", "");
                    }
                });

                holder.linComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        redirectToDetail(finalFeed, position, holder.txtName.getText().toString().trim(), finalFeedtype,
                                holder.txtCaption.getText().toString(), finalIs_like, holder.txtCommentCounts.getText().toString(),
                                holder.txtLikeCounts.getText().toString(), finalUrl, finalWidth, finalHeight, finalVideoType,
                                finalVideoURL, "", false, null, "", "", "");
                    }
                });
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return feedList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEADER_ITEM;
        } else {
            Feed feed = getFeedData(position);
            generalHelper.printLog("positions_feed", position + " - " + feed.getFeedType() + " ");
            // For example, with isLoadingAdded true and 10 entries, index 9 is LOADING whatever it
            // holds. A type of links or Links at any other index maps to LINK_ITEM, and PHOTO and
            // DISCUSSION share one layout.
            return (position == feedList.size() - 1 && isLoadingAdded) ? LOADING :
                    ((feed != null && feed.getFeedType() != null) && feed.getFeedType().equalsIgnoreCase("INTRO")) ? INTEREST_LOOKINGFOR_ITEM :
                    ((feed != null && feed.getFeedType() != null) && feed.getFeedType().equalsIgnoreCase("DISCUSSION")) ? TEXT_IMAGE_VIDEO_ITEM :
                    ((feed != null && feed.getFeedType() != null) && feed.getFeedType().equalsIgnoreCase("VIDEO")) ?  TEXT_VIDEO_ITEM :
                    ((feed != null && feed.getFeedType() != null) && feed.getFeedType().equalsIgnoreCase("PHOTO")) ? TEXT_IMAGE_VIDEO_ITEM :
                    ((feed != null && feed.getFeedType() != null) && feed.getFeedType().equalsIgnoreCase("LINKS")) ? LINK_ITEM :
                    ((feed != null && feed.getFeedType() != null) && feed.getFeedType().equalsIgnoreCase("POLLS")) ? POLL_ITEM : UNKNOWN_ITEM;
        }
    }

    /**
     * Direct index into the list. A position outside 0 to size minus 1 throws
     * IndexOutOfBoundsException.
     */
    public Feed getFeedData(int pos) {
        return feedList.get(pos);
    }

    /**
     * One holder class for every layout. The constructor looks up only the ids that exist in the
     * given type's layout, so every other field stays null. Bind code must touch only the views of
     * its own type.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private CardView cardCreatePost;
        private CircularImageView profileImage;
        private ImageView ivCreatePoll;
        private ImageView ivIntroduce;
        private ImageView ivVideoUpload;
        private ImageView ivImageUpload;
        private TextView txtTellUs;
        private LinearLayout linearImageBG;
        private LinearLayout linearCreatePost;

        private CircularImageView ivProfileImage;
        private TextView txtName;
        private TextView txtOrganization;
        private TextView txtTime;
        private TextView tvPollQuestion;
        private TextView txtVoteCountWithTime;
        private RadioGroup radioGroupPoll;
        private LinearLayout linearCheckBox;
        private ImageView ivLike;
        private LinearLayout linearLike;
        private TextView txtLikeCounts;
        private TextView txtCommentCounts;
        private LinearLayout linComment;

        private TextView txtCaption;
        private ImageView ivPhotoCard;
        private ImageView ivPlay;
        private WebView wvVideo;

        private TextView txtOfferingLookingFor;
        private ImageView ivOfferingLookingFor;
        private Button btnOfferingLookingFor;
        private RelativeLayout relOfferingLookingFor;
        private TextView txtPeopleLiked;

        private CardView cardLink;
        private ImageView ivLink;
        private TextView txtDesc;
        private TextView txtTitle;
        private TextView txtUrl;

        private ProgressBar progressBar;

        public MyViewHolder(View view, int viewType) {
            super(view);
            if (viewType == HEADER_ITEM) {
                cardCreatePost = (CardView) view.findViewById(R.id.cardCreatePost);
                profileImage = (CircularImageView) view.findViewById(R.id.profileImage);
                ivCreatePoll  = (ImageView) view.findViewById(R.id.ivCreatePoll);
                ivIntroduce  = (ImageView) view.findViewById(R.id.ivIntroduce);
                ivVideoUpload  = (ImageView)view.findViewById(R.id.ivVideoUpload);
                ivImageUpload  = (ImageView) view.findViewById(R.id.ivImageUpload);
                txtTellUs = (TextView) view.findViewById(R.id.txtTellUs);
                linearImageBG = (LinearLayout) view.findViewById(R.id.linearImageBG);
                // mutate gives this holder its own copy of the drawable's state, so the later
                // setColor on the header tints only this view and not other users of the same
                // drawable resource.
                linearImageBG.getBackground().mutate();
                linearCreatePost = (LinearLayout) view.findViewById(R.id.linearCreatePost);
            } else if (viewType == POLL_ITEM) {
                ivProfileImage = (CircularImageView) view.findViewById(R.id.ivProfileImage);
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtOrganization = (TextView) view.findViewById(R.id.txtOrganization);
                txtTime = (TextView) view.findViewById(R.id.txtTime);
                tvPollQuestion = (TextView) view.findViewById(R.id.tvPollQuestion);
                txtVoteCountWithTime = (TextView) view.findViewById(R.id.txtVoteCountWithTime);
                radioGroupPoll = (RadioGroup) view.findViewById(R.id.radioGroupPoll);
                linearCheckBox = (LinearLayout) view.findViewById(R.id.linearCheckBox);
                ivLike = (ImageView) view.findViewById(R.id.ivLike);
                linearLike = (LinearLayout) view.findViewById(R.id.linearLike);
                txtLikeCounts = (TextView) view.findViewById(R.id.txtLikeCounts);
                txtCommentCounts = (TextView) view.findViewById(R.id.txtCommentCounts);
                linComment = (LinearLayout) view.findViewById(R.id.linComment);
            } else if (viewType == TEXT_IMAGE_VIDEO_ITEM) {
                ivProfileImage = (CircularImageView) view.findViewById(R.id.ivProfileImage);
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtOrganization = (TextView) view.findViewById(R.id.txtOrganization);
                txtTime = (TextView) view.findViewById(R.id.txtTime);
                txtCaption = (TextView) view.findViewById(R.id.txtCaption);
                ivPhotoCard = (ImageView) view.findViewById(R.id.ivPhotoCard);
                ivPlay = (ImageView) view.findViewById(R.id.ivPlay);
                ivLike = (ImageView) view.findViewById(R.id.ivLike);
                linearLike = (LinearLayout) view.findViewById(R.id.linearLike);
                txtLikeCounts = (TextView) view.findViewById(R.id.txtLikeCounts);
                txtCommentCounts = (TextView) view.findViewById(R.id.txtCommentCounts);
                linComment = (LinearLayout) view.findViewById(R.id.linComment);
            } else if (viewType == TEXT_VIDEO_ITEM) {
                ivProfileImage = (CircularImageView) view.findViewById(R.id.ivProfileImage);
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtOrganization = (TextView) view.findViewById(R.id.txtOrganization);
                txtTime = (TextView) view.findViewById(R.id.txtTime);
                txtCaption = (TextView) view.findViewById(R.id.txtCaption);
                ivPhotoCard = (ImageView) view.findViewById(R.id.ivPhotoCard);
                ivPlay = (ImageView) view.findViewById(R.id.ivPlay);
                wvVideo = (WebView) view.findViewById(R.id.wvVideo);
                ivLike = (ImageView) view.findViewById(R.id.ivLike);
                linearLike = (LinearLayout) view.findViewById(R.id.linearLike);
                txtLikeCounts = (TextView) view.findViewById(R.id.txtLikeCounts);
                txtCommentCounts = (TextView) view.findViewById(R.id.txtCommentCounts);
                linComment = (LinearLayout) view.findViewById(R.id.linComment);
            } else if (viewType == INTEREST_LOOKINGFOR_ITEM) {
                ivProfileImage = (CircularImageView) view.findViewById(R.id.ivProfileImage);
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtOrganization = (TextView) view.findViewById(R.id.txtOrganization);
                txtTime = (TextView) view.findViewById(R.id.txtTime);
                txtCaption = (TextView) view.findViewById(R.id.txtCaption);
                txtOfferingLookingFor = (TextView) view.findViewById(R.id.txtOfferingLookingFor);
                ivOfferingLookingFor = (ImageView) view.findViewById(R.id.ivOfferingLookingFor);
                btnOfferingLookingFor = (Button) view.findViewById(R.id.btnOfferingLookingFor);
                relOfferingLookingFor = (RelativeLayout) view.findViewById(R.id.relOfferingLookingFor);
                // Both backgrounds are mutated for the same reason: the intro bind recolours the
                // button fill and the outline stroke for each row.
                btnOfferingLookingFor.getBackground().mutate();
                relOfferingLookingFor.getBackground().mutate();
                txtPeopleLiked = (TextView) view.findViewById(R.id.txtPeopleLiked);
                ivLike = (ImageView) view.findViewById(R.id.ivLike);
                txtLikeCounts = (TextView) view.findViewById(R.id.txtLikeCounts);
                txtCommentCounts = (TextView) view.findViewById(R.id.txtCommentCounts);
                linComment = (LinearLayout) view.findViewById(R.id.linComment);
            } else if (viewType == LINK_ITEM) {
                ivProfileImage = (CircularImageView) view.findViewById(R.id.ivProfileImage);
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtOrganization = (TextView) view.findViewById(R.id.txtOrganization);
                txtTime = (TextView) view.findViewById(R.id.txtTime);
                txtCaption = (TextView) view.findViewById(R.id.txtCaption);
                cardLink = (CardView) view.findViewById(R.id.cardLink);
                ivLink = (ImageView) view.findViewById(R.id.ivLink);
                txtDesc = (TextView) view.findViewById(R.id.txtDesc);
                txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                txtUrl = (TextView) view.findViewById(R.id.txtUrl);
                ivLike = (ImageView) view.findViewById(R.id.ivLike);
                linearLike = (LinearLayout) view.findViewById(R.id.linearLike);
                txtLikeCounts = (TextView) view.findViewById(R.id.txtLikeCounts);
                txtCommentCounts = (TextView) view.findViewById(R.id.txtCommentCounts);
                linComment = (LinearLayout) view.findViewById(R.id.linComment);
            } else if (viewType == LOADING) {
                progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            }
        }
    }

    /**
     * Converts dp to whole pixels by scaling with the screen density and rounding half up. For
     * example, 5 dp at density 2.75 gives 13.75 plus 0.5, which is 14.25, truncated to 14.
     */
    private int convertDipToPixels(Context context, float dipValue) {
        Resources r = context.getResources();
        return (int) (dipValue * r.getDisplayMetrics().density + 0.5f);
    }

    public void addLoadingFooter() {
        // The flag is set before the insert is announced, so when RecyclerView asks for the new
        // last index's type, it already gets LOADING.
        isLoadingAdded = true;
        // An empty Feed acts as the footer's placeholder entry. Its fields are never read, because
        // LOADING rows bind only the spinner.
        feedList.add(new Feed());
        notifyItemInserted(feedList.size() - 1);
    }

    /**
     * Shows a post that is still uploading right under the HEADER item.
     */
    public void addUploadingView(Feed feed) {
        // The new post goes to index 1, directly after the header slot at index 0.
        feedList.add(1, feed);
        notifyItemInserted(1);
        // Every row from 1 to the end is rebound, covering size minus 1 items. Those rows'
        // listeners captured positions that are now one too small, and rebinding refreshes them
        // and the poll position map.
        notifyItemRangeChanged(1, feedList.size() - 1);
    }

    public void removeLoadingFooter() {
        // The flag is cleared before removal, so the rows left behind are no longer typed as the
        // footer.
        isLoadingAdded = false;

        // The entry at the last index is removed, which is the placeholder if addLoadingFooter ran
        // last. On an empty list only the flag changes.
        if (feedList != null && feedList.size() > 0) {
            int position = feedList.size() - 1;
            Feed result = feedList.get(position);

            if (result != null) {
                feedList.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    /**
     * Shared author block for post rows: name, organisation, avatar, time and a profile-opening
     * tap. Nothing is touched when the post has no user object, so those views keep the values
     * they already held.
     */
    public void setUserData(final Feed feed, final MyViewHolder holder) {
        if (feed.getUserId() != null) {
            String name = "";

            if (feed.getUserId().getFirstName() != null && !feed.getUserId().getFirstName().isEmpty()) {
                name = feed.getUserId().getFirstName();
            }

            // The last name is appended after a space. If there is no first name, the result
            // starts with a space, and that space is what the avatar letter check below sees.
            if (feed.getUserId().getLastName() != null && !feed.getUserId().getLastName().isEmpty()) {
                name = name + " " + feed.getUserId().getLastName();
            }

            if (!name.isEmpty()) {
                holder.txtName.setVisibility(View.VISIBLE);
                holder.txtName.setText(Html.fromHtml(name));
            } else {
                // An empty name is made INVISIBLE rather than GONE, so the row's layout keeps its
                // spacing.
                holder.txtName.setVisibility(View.INVISIBLE);
            }

            if (feed.getUserId().getOrganisationName() != null && !feed.getUserId().getOrganisationName().isEmpty()) {
                holder.txtOrganization.setText(Html.fromHtml(feed.getUserId().getOrganisationName()));
                holder.txtOrganization.setVisibility(View.VISIBLE);
            } else {
                holder.txtOrganization.setText("");
                holder.txtOrganization.setVisibility(View.GONE);
            }

            // The avatar always gets a fixed border colour and a width taken from the _1dp
            // dimension.
            holder.ivProfileImage.setBorderColor(context.getResources().getColor(R.color.speaker_agenda_border_color));
            holder.ivProfileImage.setBorderWidth((int) context.getResources().getDimension(R.dimen._1dp));
            String firstLetterImgUrl = "";

            // If the author has a thumb, it loads with a first-letter image as its thumbnail
            // request. Otherwise the letter image is loaded directly. The letter rules are the
            // same as in the header: an accepted first character, uppercased, or else the generic
            // image.
            if (feed.getUserId().getProfilePictures() != null && feed.getUserId().getProfilePictures().getThumb() != null &&
                    !feed.getUserId().getProfilePictures().getThumb().isEmpty()) {
                if (!name.equals("")) {
                    if (generalHelper.checkForFirstLetter("" + name.charAt(0))) {
                        firstLetterImgUrl = generalHelper.getFirstLetterImage("https://cdn.feedhost.example/",
                                ("" + name.charAt(0)).toUpperCase(), true);
                    } else {
                        firstLetterImgUrl = generalHelper.getFirstLetterImage("https://cdn.feedhost.example/", "", false);
                    }
                } else {
                    firstLetterImgUrl = generalHelper.getFirstLetterImage("https://cdn.feedhost.example/", "", false);
                }
                Glide.with(context).load("https://cdn.feedhost.example/profile/thumb/" + feed.getUserId().getProfilePictures().getThumb()).thumbnail(Glide.with(context).load(firstLetterImgUrl))
                        .into(holder.ivProfileImage);
            } else {
                if (!name.equals("")) {
                    if (generalHelper.checkForFirstLetter("" + name.charAt(0))) {
                        firstLetterImgUrl = generalHelper.getFirstLetterImage("https://cdn.feedhost.example/",
                                ("" + name.charAt(0)).toUpperCase(), true);
                        Glide.with(context).load(firstLetterImgUrl).into(holder.ivProfileImage);
                    } else {
                        firstLetterImgUrl = generalHelper.getFirstLetterImage("https://cdn.feedhost.example/", "", false);
                        Glide.with(context).load(firstLetterImgUrl).into(holder.ivProfileImage);
                    }
                } else {
                    firstLetterImgUrl = generalHelper.getFirstLetterImage("https://cdn.feedhost.example/", "", false);
                    Glide.with(context).load(firstLetterImgUrl).into(holder.ivProfileImage);
                }
            }

            if (feed.getLocalCreatedAt() != null && !feed.getLocalCreatedAt().isEmpty()) {
                holder.txtTime.setVisibility(View.VISIBLE);
                holder.txtTime.setText(generalHelper.getTimeAgoForFeed(Long.valueOf(feed.getLocalCreatedAt())));
            } else {
                holder.txtTime.setVisibility(View.GONE);
            }

            String finalName = name;
            // Tapping the avatar opens the attendee profile with the name built above, the
            // organisation, the full original-picture URL (or empty when the author has no
            // pictures) and the author's user id as the target.
            holder.ivProfileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, AttendeeProfileActivity.class);
                    intent.putExtra("cameFrom", "FavouritesAdapter");
                    intent.putExtra("name", finalName);
                    intent.putExtra("organisation", feed.getUserId().getOrganisationName() + "");
                    // Here the picture is sent as a full CDN URL under profile/orignal, while
                    // redirectToDetail passes only the thumb file name.
                    intent.putExtra("profileImg", feed.getUserId().getProfilePictures() == null ? "" :
                            "https://cdn.feedhost.example/profile/orignal/" + feed.getUserId().getProfilePictures().getOrignal());
                    intent.putExtra("targetId", feed.getUserId().getUserId());
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Opens the post detail screen. It combines author fields taken from the feed with the values
     * the caller already shows (name, caption, counts, like state, media, intro and link fields).
     * Nothing happens when the post has no user object. Every caller passes position as it was
     * when the row was bound.
     */
    public void redirectToDetail(Feed feed, int position, String postedby, String posttype, String caption, String is_like,
                                 String commentCount, String likeCount, String image, int width, int height, String videotype,
                                 String videoURL, String introtype, boolean isownpost, ArrayList<LikedBy> likedBy, String url,
                                 String title, String desc) {
        if (feed.getUserId() != null) {
            String name = "";

            if (feed.getUserId().getFirstName() != null && !feed.getUserId().getFirstName().isEmpty()) {
                name = feed.getUserId().getFirstName();
            }

            if (feed.getUserId().getLastName() != null && !feed.getUserId().getLastName().isEmpty()) {
                name = name + " " + feed.getUserId().getLastName();
            }

            String organization = "";

            if (feed.getUserId().getOrganisationName() != null && !feed.getUserId().getOrganisationName().isEmpty()) {
                organization = feed.getUserId().getOrganisationName();
            }

            String profileImg = "";

            // Only the thumb file name is passed, not a full URL, so the detail screen must add
            // the path itself.
            if (feed.getUserId().getProfilePictures() != null && feed.getUserId().getProfilePictures().getThumb() != null
                    && !feed.getUserId().getProfilePictures().getThumb().isEmpty()) {
                profileImg = feed.getUserId().getProfilePictures().getThumb();
            }

            String time = "";

            if (feed.getLocalCreatedAt() != null && !feed.getLocalCreatedAt().isEmpty()) {
                time = generalHelper.getTimeAgoForFeed(Long.valueOf(feed.getLocalCreatedAt()));
            } else {
                // A post without a created time is shown as 0hr instead of a computed age.
                time = "0hr";
            }

            String feed_id = "";
            if (feed.getId() != null && !feed.getId().isEmpty()) {
                feed_id = feed.getId();
            }

            Intent intent = new Intent(context, FeedPostInfoActivity.class);
            intent.putExtra("postedby", postedby);
            intent.putExtra("feedId", feed_id);
            intent.putExtra("name", name);
            intent.putExtra("profileimg", profileImg);
            intent.putExtra("posttype", posttype);
            intent.putExtra("organization", organization);
            intent.putExtra("posttime", time);
            intent.putExtra("image", image);
            intent.putExtra("caption", caption);
            intent.putExtra("is_like", is_like);
            intent.putExtra("comment_count", commentCount);
            intent.putExtra("like_count", likeCount);
            intent.putExtra("width", width);
            intent.putExtra("height", height);
            intent.putExtra("position", position);
            intent.putExtra("videotype", videotype);
            intent.putExtra("videourl", videoURL);
            intent.putExtra("introtype", introtype);
            intent.putExtra("isownpost", isownpost);
            intent.putExtra("url", url);
            intent.putExtra("desc", desc);
            intent.putExtra("title", title);
            // The whole Feed goes along as an extra. putExtra accepts it only because Feed is
            // Parcelable or Serializable.
            intent.putExtra("feedData", feed);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Plays a feed video in a full-screen bottom-anchored dialog. When feed_url is YOUTUBE
     * (ignoring case), the video id goes into an embed page in the dialog's WebView. Otherwise the
     * CDN native file plays in its VideoView. The dialog is built once and reused, while its views
     * and listeners are set on every call.
     */
    public void openDialog(Feed feed, String feed_url) {
        if (dialog == null) {
            dialog = new Dialog(activity, R.style.DialogSlideAnim);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_feed_video);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawableResource(android.R.color.black);
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.CENTER;
            // Clears the blur-behind flag so the content under the dialog is not blurred. The
            // black background and full-window layout make the dialog look like a full screen.
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
            window.setAttributes(wlp);
            window.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // These lookups run on every call, so they also work for the reused dialog.
        feedVideoWebView = (WebView) dialog.findViewById(R.id.feedVideoWebView);
        imgClose = (ImageView) dialog.findViewById(R.id.imgClose);
        image_progress = (ProgressBar) dialog.findViewById(R.id.image_progress);
        image_progress.getIndeterminateDrawable().setColorFilter(android.graphics.Color.parseColor(generalHelper.loadPreferences(Utility.EVENT_COLOR)), PorterDuff.Mode.SRC_IN);

        if (feed_url.equalsIgnoreCase("YOUTUBE")) {
            if (feed.getVideo() != null && !feed.getVideo().isEmpty()) {
                String videoURL = "https://www.youtube.com/embed/" + feed.getVideo();
                System.out.println("Something in videoURL -- " + videoURL);
                // The page loads the iframe player API. When the player reports ready,
                // onPlayerReady calls playVideo, which gives autoplay without a tap. playsinline
                // keeps playback inside the WebView.
                String frameVideo = "<html><body style='margin:0px;padding:0px;'>" +
                        "<script type='text/javascript' src='http://www.youtube.com/iframe_api'></script>"
                        + "<script type='text/javascript'>" + "function onYouTubeIframeAPIReady()" + "{"
                        + "ytplayer=new YT.Player('playerId',{events:{onReady:onPlayerReady}})" + "}"
                        + "function onPlayerReady(a)" + "{" + "a.target.playVideo();" + "}"
                        + "</script>"
                        + "<iframe style=background: black; id='playerId' type='text/html' width='100%' height='100%' src='http://www.youtube.com/embed/"
                        + feed.getVideo()
                        + "?enablejsapi=1&rel=0&showinfo=0&playsinline=1&autoplay=1' frameborder='0' allowfullscreen></body></html>";

                myWebViewClient mWebViewClient = new myWebViewClient(image_progress, feedVideoWebView, feed_url);
                feedVideoWebView.getSettings().setLoadWithOverviewMode(true);
                feedVideoWebView.getSettings().setUseWideViewPort(true);
                feedVideoWebView.setWebViewClient(mWebViewClient);
                // On API 17 and later, playback is allowed to start without a user gesture.
                // Otherwise the autoplay script would be blocked.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    feedVideoWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                }
                feedVideoWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
                feedVideoWebView.setWebChromeClient(new ChromeClient());
                feedVideoWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                // Hardware layers are used on API 19 and later, and software layers on older
                // versions.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    feedVideoWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    feedVideoWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                // JavaScript must be on before loading, because both autoplay and the player API
                // need it.
                feedVideoWebView.getSettings().setJavaScriptEnabled(true);
                // A null base URL loads the HTML as inline data, with no page origin of its own.
                feedVideoWebView.loadDataWithBaseURL(null, frameVideo, "text/html", "utf-8", null);
            }
        } else {
            if (feed.getVideo() != null && !feed.getVideo().isEmpty()) {
                videoView = (VideoView) dialog.findViewById(R.id.videoView);
                mediacontroller = new MediaController(context);
                // Native videos stream from the CDN path feed/eventId/videos/name.
                String video_url = "https://cdn.feedhost.example/feed/" + generalHelper.loadPreferences(Utility.EVENT_ID)
                        + "/videos/" + feed.getVideo();
                System.out.print("Video_url = " + video_url);
                Uri uri = Uri.parse(video_url);

                mediacontroller.setAnchorView(videoView);
                mediacontroller.setMediaPlayer(videoView);
                videoView.setMediaController(mediacontroller);
                videoView.setVideoURI(uri);
                videoView.requestFocus();
                // Playback starts only once the media is prepared, and the spinner is hidden then.
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        image_progress.setVisibility(View.GONE);
                        videoView.start();
                    }
                });
            }
        }
        dialogIsOpening = false;
        try {
            // The dialog is shown only if it is not already showing. An exception from show, for
            // example when the activity window is no longer valid, is only logged.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        image_progress.setVisibility(View.GONE);
        // Closing dismisses the dialog but keeps the instance, so the next openDialog reuses it.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Plays a YOUTUBE video inside a feed row's own WebView, using the same autoplay embed page as
     * openDialog, with the embed URL built from the given id. Unlike openDialog, it does not
     * change the viewport settings.
     */
    public void loadYoutubeVideo(WebView webView, String video) {
        String videoURL = "https://www.youtube.com/embed/" + video;
        System.out.println("Something in videoURL -- " + videoURL);
        String frameVideo = "<html>" +
                "<body style='margin:0px;padding:0px;'>" +
                "<script type='text/javascript' src='http://www.youtube.com/iframe_api'></script>"
                + "<script type='text/javascript'>" + "function onYouTubeIframeAPIReady()" + "{"
                + "ytplayer=new YT.Player('playerId',{events:{onReady:onPlayerReady}})" + "}"
                + "function onPlayerReady(a)" + "{" + "a.target.playVideo();" + "}"
                + "</script>"
                + "<iframe style=background-color:black; id='playerId' type='text/html' width='100%' height='100%' src='"
                + videoURL
                + "?enablejsapi=1&rel=0&showinfo=0&playsinline=1&autoplay=1' frameborder='0' allowfullscreen></body></html>";

        myWebViewClient mWebViewClient = new myWebViewClient(image_progress, webView, "");
        webView.setWebViewClient(mWebViewClient);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // A check of greater than JELLY_BEAN is the same as API 17 and above, the same cut-off
        // that openDialog uses for autoplay without a gesture.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        webView.setWebChromeClient(new ChromeClient());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // The view is made visible here as well as by the caller, so it shows even if a caller
        // skips that step.
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL(null, frameVideo, "text/html", "utf-8", null);
    }

    /**
     * Sends one like or unlike for a feed. from selects which view the failure path recolours:
     * interest uses the button, anything else uses the heart icon. The caller must pass a non-null
     * view for its own case. Without a connection nothing is sent, and the caller's immediate
     * toggle stays as it is.
     */
    public void makeLikeApiCall(String from, final Button btnOfferingLookingFor,
                                final ImageView ivLike, final int position,
                                String feedId, String isLike) {
        if (InternetReachability.hasConnection(context)) {
            BodyParameterClass bodyParameterClass = new BodyParameterClass(generalHelper);
            bodyParameterClass.feedId = feedId;
            bodyParameterClass.isLike = isLike;
            // The request goes through the shared API client under the like_feed name. Only feedId
            // and isLike are set on the parameters, and the rest come from what BodyParameterClass
            // builds from the helper.
            allApiCalls.MainResonseApiCall(activity, "like_feed",
                    bodyParameterClass, new ApiCallResponse() {
                        @Override
                        public void onSuccess(MainResponse likeResponse) {
                            if (likeResponse != null) {
                                // Status 200 with a message shows that message as a toast. Any
                                // other status is handed to the helper's status-code handler. A
                                // null response does nothing.
                                if (likeResponse.getStatus() == 200) {
                                    if (likeResponse.getMessage() != null && !likeResponse.getMessage().isEmpty()) {
                                        ViewGroup viewGroup = ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content))
                                                .getChildAt(0));
                                        generalHelper.showToastMessage(viewGroup, "" + likeResponse.getMessage());
                                    }
                                } else {
                                    generalHelper.statusCodeResponse(activity, "" + likeResponse.getStatus(),
                                            "" + likeResponse.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onError(String err) {
                            // Revert the optimistic like state
                            if (from.equals("interest")) {
                                // isLike holds the value that was sent, so the stored flag goes
                                // back to its opposite. If YES failed, the flag becomes NO and the
                                // button returns to the event colour. If NO failed, the flag
                                // becomes YES and the button shows the disabled colour.
                                if (bodyParameterClass.isLike.equals("YES")) {
                                    feedList.get(position).setIsLiked("NO");
                                    GradientDrawable drawable2 = (GradientDrawable) btnOfferingLookingFor.getBackground();
                                    drawable2.setColor(Color.parseColor(generalHelper.loadPreferences(Utility.EVENT_COLOR)));
                                } else {
                                    feedList.get(position).setIsLiked("YES");
                                    GradientDrawable drawable2 = (GradientDrawable) btnOfferingLookingFor.getBackground();
                                    drawable2.setColor(context.getResources().getColor(R.color.disabled_button_color));
                                }
                            } else {
                                // The heart case undoes the toggle the same way, restoring the
                                // grey or red icon that matches the restored flag.
                                if (bodyParameterClass.isLike.equals("YES")) {
                                    feedList.get(position).setIsLiked("NO");
                                    ivLike.setImageResource(R.drawable.heart_grey);
                                } else {
                                    feedList.get(position).setIsLiked("YES");
                                    ivLike.setImageResource(R.drawable.heart_red);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Posts one poll vote off the main thread and stores the returned percentages on the feed. On
     * success it rebinds that row. The expected reply has a status field and a data object that
     * maps option ids to percentage strings.
     */
    class GetPollVoteResponseAsync extends AsyncTask<String, String, String> {
        private String pollType;
        private String feedId;
        private String optionId;
        private Feed feed;
        private int position;

        /**
         * position is the row to rebind. It is the one captured when the poll was last bound.
         */
        public GetPollVoteResponseAsync(String pollType, String feedId, String optionId, Feed feed, int position) {
            this.pollType = pollType;
            this.feedId = feedId;
            this.optionId = optionId;
            this.feed = feed;
            this.position = position;
        }

        @Override
        protected String doInBackground(String... strings) {
            // This is a blocking network call, which is why it runs in doInBackground. An empty
            // string means the request failed.
            String response = getPollVoteResponse(pollType, feedId, optionId);
            String responseStatus = "";
            if (!response.isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    
                    // The status is read as a string. JSONObject.getString also turns a numeric
                    // 200 into the text 200, so either form passes the check.
                    if (jsonObject.has("status")) {
                        responseStatus = jsonObject.getString("status");

                        if (jsonObject.getString("status").equalsIgnoreCase("200")) {
                            if (jsonObject.has("data")) {
                                JSONObject jsonData = jsonObject.getJSONObject("data");
                                
                                List<PollResult> pollResultList = new ArrayList<>();
                                // Results are built in option order, keeping only options present
                                // in data. For example, data a=66.66, b=33.33 with options a, b, c
                                // gives two PollResult entries, and c then shows 0.00% on rebind.
                                for (int i = 0; i < feed.getOption().size(); i++) {
                                    
                                    if (jsonData.has(feed.getOption().get(i).getId())) {
                                        
                                        PollResult pollResult = new PollResult();
                                        pollResult.setId(feed.getOption().get(i).getId());
                                        pollResult.setValue(jsonData.getString(feed.getOption().get(i).getId()));
                                        pollResultList.add(pollResult);
                                    }
                                }
                                // The feed's poll results are replaced from the worker thread. The
                                // rebind that reads them happens later, in onPostExecute on the
                                // main thread.
                                feed.setPollResult(pollResultList);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Returns the status text, or an empty string when the reply is empty, has no status
            // field or fails to parse.
            return responseStatus;
        }

        @Override
        protected void onPostExecute(String responseStatus) {
            super.onPostExecute(responseStatus);
            // Only status 200 triggers notifyItemChanged. The rebind calls the option builder
            // again, so the percentages shown come from the new results.
            if (responseStatus.equalsIgnoreCase("200")) {
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Builds the single-choice options for one poll from scratch. Each option is a vertical row
     * holding a RadioButton over a horizontal row with a progress bar and a percentage label. The
     * feed's option, selectedOptions and pollResult lists must all be non-null. Selection and
     * result values are looked up by option id through two JSON maps.
     */
    private void addRadioButtonOptionsPoll(Feed feed, RadioGroup radioGroupPoll, boolean isPollClosed, int position) {
        ArrayList<LinearLayout> linearLayouts = new ArrayList<>();
        boolean isPollVoted = false;

        // These layout param objects are shared by every option row, and each iteration sets the
        // same second-row margins again.
        LinearLayout.LayoutParams layoutParamsFirstRow = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams layoutParamsSecondRow = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RadioGroup.LayoutParams radioParams = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        radioParams.setMargins(0, convertDipToPixels(context, 3f), 0, convertDipToPixels(context, 3f));

        // A zero width with weight 1 makes the bar fill the space left beside the 35 dp percentage
        // label. The bar is 5 dp tall.
        LinearLayout.LayoutParams layoutParamsProgress = new LinearLayout.LayoutParams(
                0, convertDipToPixels(context, 5), 1);
        layoutParamsProgress.setMargins(0, 0, convertDipToPixels(context, 8), 0);

        // The arrays are indexed by option position, and each RadioButton's id is set to that same
        // index, so the listener can reach its bar and row.
        RadioButton[] radioButtons = new RadioButton[feed.getOption().size()];
        TextView[] textViews = new TextView[feed.getOption().size()];
        ProgressBar[] progressBars = new ProgressBar[feed.getOption().size()];

        // Maps option id to YES or NO from the stored selection. When an id appears twice, the
        // later entry wins.
        JSONObject jsonObjectSelectedOption = new JSONObject();
        for (int j = 0; j < feed.getSelectedOptions().size(); j++) {
            try {
                jsonObjectSelectedOption.put(feed.getSelectedOptions().get(j).getId(),
                        feed.getSelectedOptions().get(j).getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Maps option id to its percentage string from the last vote response. It is empty until a
        // vote has returned.
        JSONObject jsonObjectResult = new JSONObject();
        for (int j = 0; j < feed.getPollResult().size(); j++) {
            try {
                jsonObjectResult.put(feed.getPollResult().get(j).getId(),
                        feed.getPollResult().get(j).getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The group is emptied first, so rebinding a recycled or updated row does not stack a
        // second set of options.
        radioGroupPoll.removeAllViews();

        for (int i = 0; i < feed.getOption().size(); i++) {
            LinearLayout linearLayoutFirstRow = new LinearLayout(context);
            linearLayoutFirstRow.setOrientation(LinearLayout.VERTICAL);
            linearLayoutFirstRow.setPadding(convertDipToPixels(context, 11), 0, 0, 0);
            linearLayoutFirstRow.setLayoutParams(layoutParamsFirstRow);

            LinearLayout linearLayoutSecondRow = new LinearLayout(context);
            linearLayoutSecondRow.setGravity(Gravity.CENTER);
            layoutParamsSecondRow.setMargins(convertDipToPixels(context, 5), 0, convertDipToPixels(context, 16), convertDipToPixels(context, 8));
            linearLayoutSecondRow.setLayoutParams(layoutParamsSecondRow);
            linearLayoutSecondRow.setOrientation(LinearLayout.HORIZONTAL);

            textViews[i] = new TextView(context);
            textViews[i].setTextSize(12f);
            textViews[i].setGravity(Gravity.CENTER);
            textViews[i].setTextColor(context.getResources().getColor(R.color.colorPrimary));
            textViews[i].setSingleLine();
            textViews[i].setWidth(convertDipToPixels(context, 35));
            textViews[i].setText("0.00%");

            // A horizontal ProgressBar with the default 0 to 100 range shows the percentage. It
            // gets the deselected drawable on API 16 and later, and the event-colour tint on API
            // 21 and later.
            progressBars[i] = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progressBars[i].setLayoutParams(layoutParamsProgress);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                progressBars[i].setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_deselected));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressBars[i].setProgressTintList(ColorStateList.valueOf(Color.parseColor(generalHelper.loadPreferences(Utility.EVENT_COLOR))));
            }

            textViews[i].setTextColor(Color.parseColor(generalHelper.loadPreferences(Utility.EVENT_COLOR)));
            linearLayoutSecondRow.addView(progressBars[i]);
            linearLayoutSecondRow.addView(textViews[i]);

            radioButtons[i] = new RadioButton(context);

            // An option without a title is labelled Others.
            if (feed.getOption().get(i).getTitle() != null && !feed.getOption().get(i).getTitle().isEmpty()) {
                radioButtons[i].setText(feed.getOption().get(i).getTitle());
            } else {
                radioButtons[i].setText("Others");
            }

            radioButtons[i].setTextSize(16f);
            radioButtons[i].setLayoutParams(radioParams);
            ColorStateList colorStateList = new ColorStateList(new int[][]{{android.R.attr.state_enabled}}, new int[]{Color.parseColor(generalHelper.loadPreferences(Utility.EVENT_COLOR))});

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                radioButtons[i].setButtonTintList(colorStateList);
            }

            radioButtons[i].setTextColor(activity.getResources().getColor(R.color.textPrimary1));
            // The view id equals the option index. The listener uses getId to index radioButtons,
            // progressBars and linearLayouts, so ids and indexes must stay aligned.
            radioButtons[i].setId(i);

            // The tag holds the option id. The listener compares it with option ids and sends it
            // as the vote.
            radioButtons[i].setTag(feed.getOption().get(i).getId());

            // Each button sits inside its own LinearLayout instead of directly in the RadioGroup,
            // so the group does not enforce a single choice. This listener does it by hand.
            radioButtons[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only taps count. The setChecked calls during binding, and the ones inside
                    // this listener, also fire it, but isPressed is false for those, which
                    // prevents feedback loops and unwanted votes.
                    if (buttonView.isPressed()) {
                        List<SelectedOption> selectedOptionList = new ArrayList<>();
                        boolean isPollVoted = false;

                        for (int j = 0; j < feed.getSelectedOptions().size(); j++) {
                            if (feed.getSelectedOptions().get(j).getValue().equalsIgnoreCase("YES")) {
                                isPollVoted = true;
                                break;
                            }
                        }

                        // Every option is unchecked and whitened and its percentage row shown. A
                        // new selection list is built with YES only for the tapped id. For
                        // example, tapping b among a, b, c stores a NO, b YES, c NO.
                        for (int j = 0; j < feed.getOption().size(); j++) {
                            if (radioButtons[j] != null) {
                                radioButtons[j].setChecked(false);
                                // Child 1 is the percentage row, because the button is added first
                                // and the row second.
                                linearLayouts.get(j).getChildAt(1).setVisibility(View.VISIBLE);
                                linearLayouts.get(j).setBackgroundColor(Color.WHITE);
                            }

                            SelectedOption selectedOption = new SelectedOption();

                            if (feed.getOption().get(j).getId().equalsIgnoreCase(buttonView.getTag().toString())) {
                                selectedOption.setId(feed.getOption().get(j).getId());
                                selectedOption.setValue("YES");
                            } else {
                                selectedOption.setId(feed.getOption().get(j).getId());
                                selectedOption.setValue("NO");
                            }
                            selectedOptionList.add(selectedOption);
                        }
                        feed.setSelectedOptions(selectedOptionList);

                        // The tapped option is checked again, tinted with the event colour at the
                        // opacity code 27 from the helper, and given the selected bar drawable.
                        if (isChecked) {
                            radioButtons[buttonView.getId()].setChecked(true);
                            linearLayouts.get(buttonView.getId())
                                    .setBackgroundColor(Color.parseColor(generalHelper.getEventColorOpacity("27")));
                            progressBars[buttonView.getId()].setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_selected));
                        } else {
                            radioButtons[buttonView.getId()].setChecked(false);
                            progressBars[buttonView.getId()].setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_deselected));
                        }

                        String optionIds = "";
                        optionIds = radioButtons[buttonView.getId()].getTag().toString();

                        GetPollVoteResponseAsync voteResponseAsync = new GetPollVoteResponseAsync(
                                "RADIO", feed.getId(), optionIds, feed, position);
                        // The thread-pool executor lets votes from several rows, or repeated taps,
                        // run at the same time instead of queuing on AsyncTask's serial executor.
                        voteResponseAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
                    }
                }
            });

            linearLayoutFirstRow.addView(radioButtons[i]);
            linearLayoutFirstRow.addView(linearLayoutSecondRow);
            radioGroupPoll.addView(linearLayoutFirstRow);
            linearLayouts.add(linearLayoutFirstRow);

            // In an open poll, the percentage row appears only once any option is stored as YES,
            // so the results stay hidden until the viewer has voted.
            if (!isPollClosed) {
                radioButtons[i].setPadding(convertDipToPixels(context, 10), convertDipToPixels(context, 10),
                        convertDipToPixels(context, 16), convertDipToPixels(context, 9));
                isPollVoted = false;
                for (int j = 0; j < feed.getSelectedOptions().size(); j++) {
                    if (feed.getSelectedOptions().get(j).getValue().equalsIgnoreCase("YES")) {
                        isPollVoted = true;
                        break;
                    }
                }

                if (isPollVoted) {
                    linearLayoutSecondRow.setVisibility(View.VISIBLE);
                } else {
                    linearLayoutSecondRow.setVisibility(View.GONE);
                }
            } else {
                // In a closed poll, the percentages always show and the radio circle is replaced
                // by a transparent drawable, so the options read as a results list.
                linearLayoutSecondRow.setVisibility(View.VISIBLE);
                radioButtons[i].setPadding(convertDipToPixels(context, 8), convertDipToPixels(context, 0),
                        convertDipToPixels(context, 0), convertDipToPixels(context, 0));
                radioButtons[i].setButtonDrawable(android.R.color.transparent);
            }

            try {
                // The checked state and background come from the stored selection. An option
                // stored as YES is checked and tinted. A missing or NO option is unchecked and
                // white.
                if (jsonObjectSelectedOption.length() != 0) {
                    if (jsonObjectSelectedOption.has(feed.getOption().get(i).getId())) {
                        if (jsonObjectSelectedOption.getString(feed.getOption().get(i).getId()).equalsIgnoreCase("YES")) {
                            radioButtons[i].setChecked(true);
                            linearLayouts.get(radioButtons[i].getId())
                                    .setBackgroundColor(Color.parseColor(generalHelper.getEventColorOpacity("27")));
                        } else {
                            linearLayouts.get(radioButtons[i].getId())
                                    .setBackgroundColor(context.getResources().getColor(R.color.white));
                            radioButtons[i].setChecked(false);
                        }
                    } else {
                        linearLayouts.get(radioButtons[i].getId())
                                .setBackgroundColor(context.getResources().getColor(R.color.white));
                        radioButtons[i].setChecked(false);
                    }
                } else {
                    linearLayouts.get(radioButtons[i].getId())
                            .setBackgroundColor(context.getResources().getColor(R.color.white));
                    radioButtons[i].setChecked(false);
                }

                ProgressBarAnimation progressBarAnimation = null;
                // Labels longer than four characters are cut to four before the percent sign, so
                // 66.6667 shows 66.6%, while 5.5 shows 5.5%. The bar animates from 0 to the
                // rounded value, 67 in that example. A missing result shows 0.00% with a bar at 0.
                if (jsonObjectResult.length() != 0) {
                    if (jsonObjectResult.has(feed.getOption().get(i).getId())) {
                        if (jsonObjectResult.getString(feed.getOption().get(i).getId()).length() > 4) {
                            textViews[i].setText(jsonObjectResult.getString(feed.getOption().get(i).getId()).substring(0, 4) + "%");

                            if (Math.round(Float.parseFloat(jsonObjectResult.getString(feed.getOption().get(i).getId()))) != 0) {
                                progressBarAnimation = new ProgressBarAnimation(
                                        progressBars[i], 0,
                                        Math.round(Float.parseFloat(jsonObjectResult.getString(feed.getOption().get(i).getId()))));

                            } else {
                                progressBarAnimation = new ProgressBarAnimation(progressBars[i], 0, 0);
                                progressBars[i].startAnimation(progressBarAnimation);
                            }
                        } else {
                            textViews[i].setText(jsonObjectResult.getString(feed.getOption().get(i).getId()) + "%");

                            if (Math.round(Float.parseFloat(jsonObjectResult.getString(feed.getOption().get(i).getId()))) != 0) {
                                progressBarAnimation = new ProgressBarAnimation(
                                        progressBars[i], 0,
                                        Math.round(Float.parseFloat(jsonObjectResult.getString(feed.getOption().get(i).getId()))));
                            } else {
                                progressBarAnimation = new ProgressBarAnimation(progressBars[i], 0, 0);
                            }
                        }
                    } else {
                        progressBarAnimation = new ProgressBarAnimation(progressBars[i], 0, 0);
                        textViews[i].setText("0.00" + "%");
                    }
                } else {
                    progressBarAnimation = new ProgressBarAnimation(progressBars[i], 0, 0);
                    textViews[i].setText("0.00" + "%");
                }

                // Each bar's fill animates over one second.
                progressBarAnimation.setDuration(1000);
                progressBars[i].startAnimation(progressBarAnimation);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the multi-choice options the same way as the radio version, with one checkbox, bar
     * and label per option. Here each tap toggles one option independently and sends a CHECKBOX
     * vote for it.
     */
    private void addCheckBoxOptionsPoll(Feed feed, LinearLayout linearCheckBox, boolean isPollClosed, int position) {
        ArrayList<LinearLayout> linearLayouts = new ArrayList<>();
        boolean isPollVoted = false;

        LinearLayout.LayoutParams layoutParamsFirstRow = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams layoutParamsSecondRow = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RadioGroup.LayoutParams radioParams = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        radioParams.setMargins(0, convertDipToPixels(context, 3f), 0, convertDipToPixels(context, 3f));

        LinearLayout.LayoutParams layoutParamsProgress = new LinearLayout.LayoutParams(
                0, convertDipToPixels(context, 5), 1);
        layoutParamsProgress.setMargins(0, 0, convertDipToPixels(context, 8), 0);

        // Arrays indexed by option position. Each checkbox's id is that index, so the listener can
        // reach its bar and row.
        CheckBox[] checkBoxes = new CheckBox[feed.getOption().size()];
        TextView[] textViews = new TextView[feed.getOption().size()];
        ProgressBar[] progressBars = new ProgressBar[feed.getOption().size()];

        // The stored selection and the last results become id-keyed maps, which the checked state
        // and the percentages below are read from.
        JSONObject jsonObjectSelectedOption = new JSONObject();
        for (int j = 0; j < feed.getSelectedOptions().size(); j++) {
            try {
                jsonObjectSelectedOption.put(feed.getSelectedOptions().get(j).getId(),
                        feed.getSelectedOptions().get(j).getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject jsonObjectResult = new JSONObject();
        for (int j = 0; j < feed.getPollResult().size(); j++) {
            try {
                jsonObjectResult.put(feed.getPollResult().get(j).getId(),
                        feed.getPollResult().get(j).getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Clears earlier options so a rebind does not add a second set.
        linearCheckBox.removeAllViews();
        for (int i = 0; i < feed.getOption().size(); i++) {
            LinearLayout linearLayoutFirstRow = new LinearLayout(context);
            linearLayoutFirstRow.setOrientation(LinearLayout.VERTICAL);
            linearLayoutFirstRow.setPadding(convertDipToPixels(context, 11), 0, 0, 0);
            linearLayoutFirstRow.setLayoutParams(layoutParamsFirstRow);

            LinearLayout linearLayoutSecondRow = new LinearLayout(context);
            linearLayoutSecondRow.setGravity(Gravity.CENTER);
            layoutParamsSecondRow.setMargins(convertDipToPixels(context, 5), 0, convertDipToPixels(context, 16), convertDipToPixels(context, 8));
            linearLayoutSecondRow.setLayoutParams(layoutParamsSecondRow);
            linearLayoutSecondRow.setOrientation(LinearLayout.HORIZONTAL);

            textViews[i] = new TextView(context);
            textViews[i].setTextSize(12f);
            textViews[i].setGravity(Gravity.CENTER);
            textViews[i].setTextColor(context.getResources().getColor(R.color.colorPrimary));
            textViews[i].setSingleLine();
            textViews[i].setWidth(convertDipToPixels(context, 35));
            textViews[i].setText("0.00%");

            progressBars[i] = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progressBars[i].setLayoutParams(layoutParamsProgress);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                progressBars[i].setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_deselected));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressBars[i].setProgressTintList(ColorStateList.valueOf(Color.parseColor(generalHelper.loadPreferences(Utility.EVENT_COLOR))));
            }

            textViews[i].setTextColor(Color.parseColor(generalHelper.loadPreferences(Utility.EVENT_COLOR)));
            linearLayoutSecondRow.addView(progressBars[i]);
            linearLayoutSecondRow.addView(textViews[i]);

            checkBoxes[i] = new CheckBox(context);
            if (feed.getOption().get(i).getTitle() != null && !feed.getOption().get(i).getTitle().isEmpty()) {
                checkBoxes[i].setText(feed.getOption().get(i).getTitle());
            } else {
                checkBoxes[i].setText("Others");
            }
            checkBoxes[i].setTextSize(16f);
            checkBoxes[i].setLayoutParams(radioParams);
            ColorStateList colorStateList = new ColorStateList(new int[][]{{android.R.attr.state_enabled}}, new int[]{Color.parseColor(generalHelper.loadPreferences(Utility.EVENT_COLOR))});
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                checkBoxes[i].setButtonTintList(colorStateList);
            }
            checkBoxes[i].setTextColor(activity.getResources().getColor(R.color.textPrimary1));
            checkBoxes[i].setId(i);

            checkBoxes[i].setTag(feed.getOption().get(i).getId());

            // Tapping a checkbox updates only that option's stored value and tint, then posts a
            // vote for its id.
            checkBoxes[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // isPressed filters out the setChecked calls made while binding and inside
                    // this handler, so only real taps build a selection and post a vote.
                    if (buttonView.isPressed()) {
                        List<SelectedOption> selectedOptionList = new ArrayList<>();
                        // The tapped option becomes YES or NO according to isChecked. Every other
                        // option copies the stored value at the same index j. selectedOptions must
                        // therefore be in the same order as the options and at least as long.
                        for (int j = 0; j < feed.getOption().size(); j++) {
                            SelectedOption selectedOption = new SelectedOption();

                            if (feed.getOption().get(j).getId().equalsIgnoreCase(buttonView.getTag().toString())) {
                                if (isChecked) {
                                    selectedOption.setId(feed.getOption().get(j).getId());
                                    selectedOption.setValue("YES");
                                } else {
                                    selectedOption.setId(feed.getOption().get(j).getId());
                                    selectedOption.setValue("NO");
                                }
                            } else {
                                selectedOption.setId(feed.getOption().get(j).getId());
                                selectedOption.setValue(feed.getSelectedOptions().get(j).getValue());
                            }
                            selectedOptionList.add(selectedOption);
                        }
                        feed.setSelectedOptions(selectedOptionList);

                        // Checking tints the row and gives its bar the selected drawable.
                        // Unchecking restores the deselected drawable and a white background. The
                        // percentage row's visibility is not changed here.
                        if (isChecked) {
                            checkBoxes[buttonView.getId()].setChecked(true);
                            linearLayouts.get(buttonView.getId())
                                    .setBackgroundColor(Color.parseColor(generalHelper.getEventColorOpacity("27")));
                            progressBars[buttonView.getId()].setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_selected));
                        } else {
                            checkBoxes[buttonView.getId()].setChecked(false);
                            progressBars[buttonView.getId()].setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_deselected));
                            linearLayouts.get(buttonView.getId()).setBackgroundColor(Color.WHITE);
                        }

                        String optionIds = "";
                        optionIds = checkBoxes[buttonView.getId()].getTag().toString();
                        // The vote carries only the tapped option's id with type CHECKBOX, whether
                        // it was checked or unchecked. The server reply then rebinds the row with
                        // fresh percentages.
                        GetPollVoteResponseAsync voteResponseAsync = new GetPollVoteResponseAsync(
                                "CHECKBOX", feed.getId(), optionIds, feed, position);
                        voteResponseAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
                    }
                }
            });

            linearLayoutFirstRow.addView(checkBoxes[i]);
            linearLayoutFirstRow.addView(linearLayoutSecondRow);
            linearCheckBox.addView(linearLayoutFirstRow);
            linearLayouts.add(linearLayoutFirstRow);

            // Recomputed for each option: in an open poll the percentages show only once any
            // stored option is YES.
            isPollVoted = false;
            if (!isPollClosed) {
                checkBoxes[i].setPadding(convertDipToPixels(context, 10), convertDipToPixels(context, 10),
                        convertDipToPixels(context, 16), convertDipToPixels(context, 9));

                for (int j = 0; j < feed.getSelectedOptions().size(); j++) {
                    if (feed.getSelectedOptions().get(j).getValue().equalsIgnoreCase("YES")) {
                        isPollVoted = true;
                        break;
                    }
                }

                if (isPollVoted) {
                    linearLayoutSecondRow.setVisibility(View.VISIBLE);
                } else {
                    linearLayoutSecondRow.setVisibility(View.GONE);
                }
            } else {
                // Closed polls always show results and hide the checkbox square with a transparent
                // drawable.
                linearLayoutSecondRow.setVisibility(View.VISIBLE);
                checkBoxes[i].setPadding(convertDipToPixels(context, 8), convertDipToPixels(context, 0),
                        convertDipToPixels(context, 0), convertDipToPixels(context, 0));
                checkBoxes[i].setButtonDrawable(android.R.color.transparent);
            }

            // The initial checked state and tint come from the stored selection, with missing ids
            // treated as unchecked.
            try {
                if (jsonObjectSelectedOption.length() != 0) {
                    if (jsonObjectSelectedOption.has(feed.getOption().get(i).getId())) {
                        if (jsonObjectSelectedOption.getString(feed.getOption().get(i).getId()).equalsIgnoreCase("YES")) {
                            checkBoxes[i].setChecked(true);
                            linearLayouts.get(checkBoxes[i].getId())
                                    .setBackgroundColor(Color.parseColor(generalHelper.getEventColorOpacity("27")));
                        } else {
                            linearLayouts.get(checkBoxes[i].getId())
                                    .setBackgroundColor(context.getResources().getColor(R.color.white));
                            checkBoxes[i].setChecked(false);
                        }
                    } else {
                        linearLayouts.get(checkBoxes[i].getId())
                                .setBackgroundColor(context.getResources().getColor(R.color.white));
                        checkBoxes[i].setChecked(false);
                    }
                } else {
                    linearLayouts.get(checkBoxes[i].getId())
                            .setBackgroundColor(context.getResources().getColor(R.color.white));
                    checkBoxes[i].setChecked(false);
                }

                // The same percentage rules as the radio version: labels cut to four characters
                // plus %, and bars animating to the rounded value over one second.
                ProgressBarAnimation progressBarAnimation = null;
                if (jsonObjectResult.length() != 0) {
                    if (jsonObjectResult.has(feed.getOption().get(i).getId())) {
                        if (jsonObjectResult.getString(feed.getOption().get(i).getId()).length() > 4) {
                            textViews[i].setText(jsonObjectResult.getString(feed.getOption().get(i).getId()).substring(0, 4) + "%");

                            if (Math.round(Float.parseFloat(jsonObjectResult.getString(feed.getOption().get(i).getId()))) != 0) {
                                progressBarAnimation = new ProgressBarAnimation(
                                        progressBars[i], 0,
                                        Math.round(Float.parseFloat(jsonObjectResult.getString(feed.getOption().get(i).getId()))));
                            } else {

                                progressBarAnimation = new ProgressBarAnimation(progressBars[i], 0, 0);
                                progressBars[i].startAnimation(progressBarAnimation);
                            }
                        } else {
                            textViews[i].setText(jsonObjectResult.getString(feed.getOption().get(i).getId()) + "%");

                            if (Math.round(Float.parseFloat(jsonObjectResult.getString(feed.getOption().get(i).getId()))) != 0) {
                                progressBarAnimation = new ProgressBarAnimation(
                                        progressBars[i], 0,
                                        Math.round(Float.parseFloat(jsonObjectResult.getString(feed.getOption().get(i).getId()))));
                            } else {
                                progressBarAnimation = new ProgressBarAnimation(progressBars[i], 0, 0);
                            }
                        }
                    } else {
                        progressBarAnimation = new ProgressBarAnimation(progressBars[i], 0, 0);
                        textViews[i].setText("0.00" + "%");
                    }
                } else {
                    progressBarAnimation = new ProgressBarAnimation(progressBars[i], 0, 0);
                    textViews[i].setText("0.00" + "%");
                }

                progressBarAnimation.setDuration(1000);
                progressBars[i].startAnimation(progressBarAnimation);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Blocking vote POST with an OkHttp form body. Callers must be off the main thread, as
     * GetPollVoteResponseAsync is. The form carries pollType, feedId and optionId, the headers
     * come from a freshly built BodyParameterClass, and the endpoint is the API base URL plus
     * vote_poll. It returns the response body text, or an empty string on failure.
     */
    private String getPollVoteResponse(String pollType, String feedId, String optionIds) {
        String responseString = "";
        // A new parameter object is built for each request, so the headers reflect the current
        // token, time stamp and location values that the helper supplies.
        BodyParameterClass bodyParameterClass = new BodyParameterClass(generalHelper);
        try {
            RequestBody requestBody = new FormBody.Builder()
                    .add("pollType", pollType)
                    .add("feedId", feedId)
                    .add("optionId", optionIds)
                    .build();

            Request request = new Request.Builder()
                    .addHeader("event_id", bodyParameterClass.event_id)
                    .addHeader("organiser_id", bodyParameterClass.organiser_id)
                    .addHeader("api_key", bodyParameterClass.api_key)
                    .addHeader("access_token", bodyParameterClass.access_token)
                    .addHeader("device_token", bodyParameterClass.device_token)
                    .addHeader("device_type", bodyParameterClass.device_type)
                    .addHeader("device_name", bodyParameterClass.device_name)
                    .addHeader("app_version", bodyParameterClass.app_version)
                    .addHeader("ip", bodyParameterClass.ip)
                    .addHeader("lat", bodyParameterClass.lat)
                    .addHeader("lng", bodyParameterClass.lng)
                    .addHeader("current_time_stamp", bodyParameterClass.current_time_stamp)
                    .url(AllApiCalls.baseUrl(context) + "vote_poll")
                    .post(requestBody)
                    .build();

            try {
                // execute blocks until the reply arrives. string reads the whole body at once. On
                // an IOException the error is only logged and the empty string is returned.
                Response responses = okHttpClient.newCall(request).execute();
                responseString = responses.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Covers failures while building the request, for example a null form value or header
            // value that the OkHttp builders reject.
            e.printStackTrace();
            responseString = "";
        }

        return responseString;
    }

    /**
     * WebView client for the video pages. It keeps the WebView and subtype it was given, ignores
     * the progress bar argument, and leaves link handling and page-finished handling to the
     * default WebViewClient.
     */
    class myWebViewClient extends WebViewClient {
        WebView webViewFeed;
        String subType;

        myWebViewClient(ProgressBar progressBarVideo, WebView webViewFeed, String subType) {
            this.webViewFeed = webViewFeed;
            this.subType = subType;
        }

        /**
         * Defers to the default, which returns false, so any navigation loads inside the same
         * WebView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }
}
