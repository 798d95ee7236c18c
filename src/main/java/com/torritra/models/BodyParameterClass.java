package com.torritra.models;

import android.os.Build;

import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;

/**
 * What one API call sends: the request fields a screen sets, and the headers that every call
 * carries, filled here from the stored session and the device.
 */
public class BodyParameterClass {
    public static final String APP_VERSION = "1.0";

    // request fields, sent when set
    public String current_page, isPaginate, meeting_type, filter, selected_feed, feedId, isLike;

    // headers
    public String event_id, organiser_id, api_key, access_token, device_token, device_type, device_name,
            app_version, ip, lat, lng, current_time_stamp;

    public BodyParameterClass(GeneralHelper generalHelper) {
        event_id = generalHelper.loadPreferences(Utility.EVENT_ID);
        organiser_id = generalHelper.loadPreferences(Utility.ORGANIZER_ID);
        access_token = generalHelper.loadPreferences(Utility.ACCESS_TOKEN);
        api_key = generalHelper.loadPreferences(Utility.API_KEY);
        device_token = generalHelper.loadPreferences(Utility.DEVICE_TOKEN);
        lat = generalHelper.loadPreferences(Utility.LAT);
        lng = generalHelper.loadPreferences(Utility.LNG);
        ip = generalHelper.loadPreferences(Utility.IP);
        device_type = "android";
        device_name = Build.MANUFACTURER + " " + Build.MODEL;
        app_version = APP_VERSION;
        current_time_stamp = String.valueOf(System.currentTimeMillis());
    }
}
