package com.torritra.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Reads the stored preferences and holds the small helpers the screens share.
 */
public class GeneralHelper {
    public static final String PREFERENCES = "TorritraPreferences";

    private Context context;
    private SharedPreferences sharedPreferences;

    public GeneralHelper(Context context) {
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The stored string, or "" when nothing is stored under key.
     */
    public String loadPreferences(String key) {
        return sharedPreferences.getString(key, "");
    }

    public boolean loadBoolPreferences(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public void printLog(String tag, String msg) {
        Log.d(tag, msg);
    }

    public Typeface fontTypeFace(String fontName) {
        return Typeface.createFromAsset(context.getAssets(), fontName);
    }

    /**
     * Shows the server's message for an answer whose status is not 200.
     */
    public void statusCodeResponse(Activity activity, String status, String message) {
        if (!status.equals("200")) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    public boolean checkForFirstLetter(String letter) {
        return !letter.isEmpty() && Character.isLetter(letter.charAt(0));
    }

    /**
     * The avatar that shows a name's first letter, or the default avatar.
     */
    public String getFirstLetterImage(String baseUrl, String letter, boolean isLetter) {
        return baseUrl + "letters/" + (isLetter ? letter : "default") + ".png";
    }

    /**
     * The time a poll still runs, such as "2d left", or "closed" once its end has passed.
     */
    public String getTimeLeftForPoll(long endMillis) {
        long left = endMillis - System.currentTimeMillis();
        if (left <= 0) {
            return "closed";
        }
        long minutes = left / 60000;
        if (minutes < 60) {
            return Math.max(minutes, 1) + "m left";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "h left";
        }
        return minutes / (24 * 60) + "d left";
    }

    /**
     * How long ago a post was made: "just now", "5m", "3hr" or "2d".
     */
    public String getTimeAgoForFeed(long millis) {
        long minutes = (System.currentTimeMillis() - millis) / 60000;
        if (minutes < 1) {
            return "just now";
        } else if (minutes < 60) {
            return minutes + "m";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "hr";
        }
        return minutes / (24 * 60) + "d";
    }

    public float dipToPixels(Context context, float dipValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
    }

    public void showToastMessage(ViewGroup viewGroup, String message) {
        Toast.makeText(viewGroup.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The event colour with the given alpha, as "#AARRGGBB".
     */
    public String getEventColorOpacity(String alphaHex) {
        return "#" + alphaHex + loadPreferences(Utility.EVENT_COLOR).replace("#", "");
    }
}
