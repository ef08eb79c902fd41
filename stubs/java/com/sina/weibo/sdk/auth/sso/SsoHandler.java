// Stand-in for the Weibo SDK 4.x (no registry serves it): a sign-in answers at once, as cancelled unless a test set another outcome.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    private static Oauth2AccessToken sNextToken;
    private static WbConnectErrorMessage sNextError;

    private final Activity activity;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Test hook (nothing in the app calls it): the next authorize() succeeds with this token, or
     * else fails with this error; with neither it is cancelled. The outcome serves one attempt.
     */
    public static void setNextOutcome(Oauth2AccessToken token, WbConnectErrorMessage error) {
        sNextToken = token;
        sNextError = error;
    }

    public void authorize(WbAuthListener listener) {
        Oauth2AccessToken token = sNextToken;
        WbConnectErrorMessage error = sNextError;
        sNextToken = null;
        sNextError = null;
        if (token != null) {
            listener.onSuccess(token);
        } else if (error != null) {
            listener.onFailure(error);
        } else {
            listener.cancel();
        }
    }

    /**
     * authorize() has already answered, so the result of the sign-in screen carries nothing.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
