/*
 * Stand-in for the LinkedIn SDK's API helper: a profile request answers the signed-in member.
 */
package com.linkedin.platform;

import android.content.Context;

import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;

public class APIHelper {

    private static APIHelper instance;

    public static APIHelper getInstance(Context context) {
        if (instance == null) {
            instance = new APIHelper();
        }
        return instance;
    }

    /**
     * Ignores url and answers synchronously, unlike the LinkedIn SDK, which sends a GET request.
     */
    public void getRequest(Context context, String url, ApiListener listener) {
        if (LISessionManager.getInstance(context).getMember() == null) {
            listener.onApiError(new LIApiError("No member is signed in"));
        } else {
            listener.onApiSuccess(new ApiResponse(LISessionManager.getInstance(context).getMember()));
        }
    }
}
