// Stand-in for the Weibo SDK 4.x (no registry serves it): the answer of a sign-in attempt.
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
