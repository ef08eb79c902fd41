/*
 * Turns Volley request errors into user-facing text. getMessage sorts the error into timeout,
 * server or network cases, and handleServerError prefers an "error" message from a JSON response
 * body before falling back to string resources.
 */
package com.lanvivio.yixueyingxiang.utils;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvivio.yixueyingxiang.R;

import java.util.HashMap;

public class VolleyErrorHelper {

    /**
     * Checks run in order and the first match wins; any other object, including non-Volley errors,
     * gets generic_error.
     */
    public static String getMessage(Object error, Context context) {
        if (error instanceof TimeoutError) {
            return context.getResources().getString(R.string.generic_server_down);
        } else if (isServerProblem(error)) {
            return handleServerError(error, context);
        } else if (isNetworkProblem(error)) {
            return context.getResources().getString(R.string.no_internet);
        }
        return context.getResources().getString(R.string.generic_error);
    }

    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    private static String handleServerError(Object err, Context context) {
        VolleyError error = (VolleyError) err;
        NetworkResponse response = error.networkResponse;
        if (response != null) {
            // Status codes 401, 404 and 422 fall through into the body parsing below; every other
            // status maps to generic_server_down.
            switch (response.statusCode) {
                case 401:
                case 404:
                case 422:

                try {
                    // Expects a flat JSON object of string values; a 422 body of {"error":"bad
                    // input"} returns "bad input".
                    HashMap<String, String> result = new Gson().fromJson(new String(response.data),
                            new TypeToken<HashMap<String, String>>() {
                            }.getType());
                    if (result != null && result.containsKey("error")) {
                        return result.get("error");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached when the body does not parse or has no "error" key; the result may be
                // null if Volley set no message.
                return error.getMessage();
                default:
                    return context.getResources().getString(R.string.generic_server_down);
            }
        }
        // Server errors that carry no response fall back to the generic message.
        return context.getResources().getString(R.string.generic_error);
    }
}
