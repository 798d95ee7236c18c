/*
 * Receives the outcome of an AllApiCalls request on the UI thread: onSuccess with the parsed
 * answer, or onError with a message.
 */
package com.torritra.api;

import com.torritra.reponsemodels.MainResponse;

public interface ApiCallResponse {
    void onSuccess(MainResponse mainResponse);

    void onError(String error);
}
