// Stand-in for the Weibo SDK 4.x (no registry serves it): the reason a sign-in attempt failed (the app reads none of it).
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {
}
