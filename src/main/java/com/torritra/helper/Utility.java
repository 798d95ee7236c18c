package com.torritra.helper;

/**
 * Keys of the stored preferences, font files and tags shared across the app.
 */
public class Utility {
    // stored by the sign-in
    public static final String EVENT_COLOR = "event_color";
    public static final String EVENT_ID = "event_id";
    public static final String ORGANIZER_ID = "organizer_id";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String API_KEY = "api_key";
    public static final String DEVICE_TOKEN = "device_token";
    public static final String IP = "ip";
    public static final String LAT = "lat";
    public static final String LNG = "lng";
    public static final String LOGGED_IN_USER_FIRSTNAME = "logged_in_user_firstname";
    public static final String LOGGED_IN_USER_PROFILE_THUMB = "logged_in_user_profile_thumb";
    public static final String LOGGED_IN_USER_MONGO_ID = "logged_in_user_mongo_id";
    public static final String IS_USER_LOGGED_IN = "is_user_logged_in";
    // the API server all calls go to; AllApiCalls.DEFAULT_BASE_URL when not set
    public static final String API_BASE_URL = "api_base_url";

    public static final String REGULAR_FONT = "fonts/regular.ttf";
    public static final String MEDIUM_FONT = "fonts/medium.ttf";

    // what a poll event from the socket is about
    public static final String POLL_CAME_FROM_ADD_SOCKET = "poll_add";
    public static final String POLL_CAME_FROM_VOTE_SOCKET = "poll_vote";
    public static final String POLL_CAME_FROM_DELETE_SOCKET = "poll_delete";
}
