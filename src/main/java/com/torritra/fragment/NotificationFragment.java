/*
 * Shows a notifications screen made of six fixed row layouts, with nothing loaded from a server.
 * onCreateView hides the host activity's action bar and installs its own toolbar, coloured from
 * the saved event colour and titled "Notifications". It then gives each row its own icon and
 * reveals extra parts on some rows: the details row on comment, like, vote and meetings, plus an
 * image, a description or a meeting block. The side-bar button routes to onClick, which opens the
 * host's left drawer.
 */
package com.torritra.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.torritra.R;
import com.torritra.activity.MainActivityWithSidePanel;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;

public class NotificationFragment extends Fragment implements View.OnClickListener {

    private Activity activity;
    /**
     * Raw colour string from preferences, read once per view creation and parsed only for the
     * toolbar background.
     */
    private String EVENT_COLOR;
    private GeneralHelper generalHelper;
    private View rootView;
    private Typeface typefaceRegular;
    private Toolbar toolbar;
    private TextView toolbar_title;
    /**
     * Each field is one row container; the rows share child IDs, so children are looked up within
     * a specific row.
     */
    private LinearLayout notification_meetings, notification_community, notification_like, notification_vote,
            notification_view, notification_comment, linearNotificatonMeeting;
    /**
     * These view fields are reassigned row by row, so after onCreateView they hold the last row
     * that set them: the meetings row for the icon and details row, the vote row for the
     * description.
     */
    private ImageView ivNotificationIcon, ivNotificationImage;
    private TableRow rowDetails;
    private TextView tvNotificationDescription;

    public static NotificationFragment newInstance(String title, int section_type_id, int section_id) {
        NotificationFragment fragment = new NotificationFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("section_type_id", section_type_id);
        args.putInt("section_id", section_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // activity and generalHelper are set before inflation because the colour and font come
        // from preferences through the helper.
        activity = getActivity();
        generalHelper = new GeneralHelper(activity);
        EVENT_COLOR = generalHelper.loadPreferences(Utility.EVENT_COLOR);
        typefaceRegular = generalHelper.fontTypeFace(Utility.REGULAR_FONT);

        rootView = inflater.inflate(R.layout.fragment_notifications, container, false);

        ((MainActivityWithSidePanel) activity).getSupportActionBar().hide();

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // Color.parseColor throws IllegalArgumentException if the saved event colour string is not
        // parsable.
        toolbar.setBackgroundColor(Color.parseColor(EVENT_COLOR));
        toolbar_title.setTypeface(typefaceRegular);
        toolbar_title.setText("Notifications");
        ((MainActivityWithSidePanel) activity).setSupportActionBar(toolbar);
        // The side-bar view's clicks go to this fragment's onClick.
        rootView.findViewById(R.id.ivSideBar).setOnClickListener(this);

        notification_community = (LinearLayout) rootView.findViewById(R.id.notification_community);
        // Searching inside the row rather than rootView matters, since findViewById returns the
        // first match in the tree and every row has an ivNotificationIcon.
        ivNotificationIcon = (ImageView) notification_community.findViewById(R.id.ivNotificationIcon);
        ivNotificationIcon.setImageDrawable(getResources().getDrawable(R.drawable.notification_joined_community));

        notification_view = (LinearLayout) rootView.findViewById(R.id.notification_view);
        ivNotificationIcon = (ImageView) notification_view.findViewById(R.id.ivNotificationIcon);
        ivNotificationIcon.setImageDrawable(getResources().getDrawable(R.drawable.notification_viewed_profile));


        notification_comment = (LinearLayout) rootView.findViewById(R.id.notification_comment);
        ivNotificationIcon = (ImageView) notification_comment.findViewById(R.id.ivNotificationIcon);
        ivNotificationImage = (ImageView) notification_comment.findViewById(R.id.ivNotificationImage);
        rowDetails = (TableRow) notification_comment.findViewById(R.id.rowDetails);
        // On the comment row, both the details row and the image are switched to visible.
        rowDetails.setVisibility(View.VISIBLE);
        ivNotificationImage.setVisibility(View.VISIBLE);
        ivNotificationIcon.setImageDrawable(getResources().getDrawable(R.drawable.notification_commented));


        notification_like = (LinearLayout) rootView.findViewById(R.id.notification_like);
        ivNotificationIcon = (ImageView) notification_like.findViewById(R.id.ivNotificationIcon);
        rowDetails = (TableRow) notification_like.findViewById(R.id.rowDetails);
        tvNotificationDescription = (TextView) notification_like.findViewById(R.id.tvNotificationDescription);
        // The like and vote rows show the details row with the description text instead of an
        // image.
        rowDetails.setVisibility(View.VISIBLE);
        tvNotificationDescription.setVisibility(View.VISIBLE);
        ivNotificationIcon.setImageDrawable(getResources().getDrawable(R.drawable.notification_like));


        notification_vote = (LinearLayout) rootView.findViewById(R.id.notification_vote);
        ivNotificationIcon = (ImageView) notification_vote.findViewById(R.id.ivNotificationIcon);
        rowDetails = (TableRow) notification_vote.findViewById(R.id.rowDetails);
        tvNotificationDescription = (TextView) notification_vote.findViewById(R.id.tvNotificationDescription);
        rowDetails.setVisibility(View.VISIBLE);
        tvNotificationDescription.setVisibility(View.VISIBLE);
        ivNotificationIcon.setImageDrawable(getResources().getDrawable(R.drawable.notification_voted));


        notification_meetings = (LinearLayout) rootView.findViewById(R.id.notification_meetings);
        ivNotificationIcon = (ImageView) notification_meetings.findViewById(R.id.ivNotificationIcon);
        rowDetails = (TableRow) notification_meetings.findViewById(R.id.rowDetails);
        linearNotificatonMeeting = (LinearLayout) notification_meetings.findViewById(R.id.linearNotificatonMeeting);
        // The meetings row shows the details row with the linearNotificatonMeeting block.
        rowDetails.setVisibility(View.VISIBLE);
        linearNotificatonMeeting.setVisibility(View.VISIBLE);
        ivNotificationIcon.setImageDrawable(getResources().getDrawable(R.drawable.notification_meeting));

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Only the side-bar ID is handled; clicks from any other view fall through and do nothing.
        switch (view.getId()) {
            case R.id.ivSideBar:
                // drawer is reached as a static field of MainActivityWithSidePanel, not through
                // the activity instance.
                MainActivityWithSidePanel.drawer.openDrawer(Gravity.LEFT);
                break;
            default:
                break;
        }
    }
}
