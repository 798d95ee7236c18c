/*
 * Sends the app's API requests as form POSTs with OkHttp and returns the result on the UI thread.
 * MainResonseApiCall builds headers and form fields from a BodyParameterClass, resolves the URL
 * through baseUrl, and enqueues the call. Both OkHttp callbacks funnel into answer, which switches
 * to the UI thread, drops the result if the call was cancelled, and calls onSuccess or onError.
 * One shared instance keeps the most recent call so it can be cancelled.
 */
package com.torritra.api;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.models.BodyParameterClass;
import com.torritra.reponsemodels.MainResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts the app's calls to the API server and hands the parsed answer back on the UI thread.
 */
public class AllApiCalls {
    public static final String DEFAULT_BASE_URL = "https://api.feedhost.example/api/v1/app/";

    /**
     * Lazily created by the synchronized singleInstance. All callers then share one OkHttpClient,
     * one Gson and one remembered call.
     */
    private static AllApiCalls allApiCalls;
    private OkHttpClient okHttpClient = new OkHttpClient();
    private Gson gson = new Gson();
    /**
     * Only the most recently started call is remembered. Starting a new call replaces it, so
     * cancelMainResponseCall reaches only the latest.
     */
    private Call mainResponseCall;

    public static synchronized AllApiCalls singleInstance(Context context) {
        if (allApiCalls == null) {
            allApiCalls = new AllApiCalls();
        }
        return allApiCalls;
    }

    /**
     * The stored API base URL setting, or DEFAULT_BASE_URL.
     */
    public static String baseUrl(Context context) {
        String url = new GeneralHelper(context).loadPreferences(Utility.API_BASE_URL);
        // An empty stored value selects the default. The endpoint is appended with no separator,
        // so a stored URL needs the trailing slash the default has.
        return url.isEmpty() ? DEFAULT_BASE_URL : url;
    }

    /**
     * Adds the headers that every call carries.
     */
    private static Request.Builder headers(BodyParameterClass body) {
        // Every header value in body must be non-null, because OkHttp's addHeader rejects null
        // values.
        return new Request.Builder()
                .addHeader("event_id", body.event_id)
                .addHeader("organiser_id", body.organiser_id)
                .addHeader("api_key", body.api_key)
                .addHeader("access_token", body.access_token)
                .addHeader("device_token", body.device_token)
                .addHeader("device_type", body.device_type)
                .addHeader("device_name", body.device_name)
                .addHeader("app_version", body.app_version)
                .addHeader("ip", body.ip)
                .addHeader("lat", body.lat)
                .addHeader("lng", body.lng)
                .addHeader("current_time_stamp", body.current_time_stamp);
    }

    /**
     * Posts the set request fields of body as a form to the base URL + endpoint. The answer comes
     * back through apiCallResponse on the UI thread: onSuccess with the parsed answer, onError when
     * the call fails or the answer can't be read. A cancelled call calls back nothing.
     */
    public void MainResonseApiCall(final Activity activity, String endpoint, BodyParameterClass body,
                                   final ApiCallResponse apiCallResponse) {
        FormBody.Builder form = new FormBody.Builder();
        // Each pair is a form name and its value. Null values are skipped: with only current_page
        // set to "2", the body is just current_page=2.
        String[][] fields = {{"current_page", body.current_page}, {"isPaginate", body.isPaginate},
                {"meeting_type", body.meeting_type}, {"filter", body.filter}, {"selected_feed", body.selected_feed},
                {"feedId", body.feedId}, {"isLike", body.isLike}};
        for (String[] field : fields) {
            if (field[1] != null) {
                form.add(field[0], field[1]);
            }
        }
        Request request = headers(body).url(baseUrl(activity) + endpoint).post(form.build()).build();
        final Call call = okHttpClient.newCall(request);
        // Stored before enqueue so a cancel issued right after this method returns already reaches
        // this call.
        mainResponseCall = call;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(activity, call, apiCallResponse, null, "" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                MainResponse mainResponse = null;
                String error = null;
                try {
                    // The body is read in full here, off the UI thread. The HTTP status code is
                    // not examined, so any body that parses goes to onSuccess. Gson returns null
                    // for an empty body, which is reported as an error below.
                    mainResponse = gson.fromJson(response.body().string(), MainResponse.class);
                    if (mainResponse == null) {
                        error = "Empty answer from the server";
                    }
                } catch (Exception e) {
                    // Catches both read failures and JSON that does not match MainResponse, so
                    // every response path reaches answer exactly once.
                    error = "Unreadable answer from the server: " + e.getMessage();
                }
                answer(activity, call, apiCallResponse, mainResponse, error);
            }
        });
    }

    private void answer(Activity activity, final Call call, final ApiCallResponse apiCallResponse,
                        final MainResponse mainResponse, final String error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked on the UI thread, so a cancel made there before this runnable runs
                // suppresses the callback even if the answer had already arrived.
                if (call.isCanceled()) {
                    return;
                }
                // A null error means mainResponse parsed to a non-null value.
                if (error == null) {
                    apiCallResponse.onSuccess(mainResponse);
                } else {
                    apiCallResponse.onError(error);
                }
            }
        });
    }

    /**
     * Cancels the call in flight; its callback then never runs.
     */
    public void cancelMainResponseCall() {
        // Does nothing if no call has been started yet.
        if (mainResponseCall != null) {
            mainResponseCall.cancel();
        }
    }
}
