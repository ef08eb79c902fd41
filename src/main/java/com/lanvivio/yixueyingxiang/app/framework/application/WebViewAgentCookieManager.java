/*
 * Bridges java.net cookie handling to the WebView cookie store. get supplies the stored cookies
 * for a request URI as a single Cookie header. put copies the Set-Cookie values from responses
 * into the same store.
 */
package com.lanvivio.yixueyingxiang.app.framework.application;

import android.webkit.CookieManager;

import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * java.net的CookieHandler，把cookie存在WebView的CookieManager里：
 * HttpURLConnection（Volley）的请求与WebView页面共用同一份cookie
 */
public class WebViewAgentCookieManager extends CookieHandler {
    private CookieManager mWebViewCookieManager;

    public WebViewAgentCookieManager(SoftApplication application) {
        mWebViewCookieManager = CookieManager.getInstance();
        mWebViewCookieManager.setAcceptCookie(true);
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) {
        // getCookie returns all matching cookies already joined as semicolon-separated name=value
        // pairs, ready to send as is.
        String cookie = mWebViewCookieManager.getCookie(uri.toString());
        if (cookie == null || cookie.isEmpty()) {
            // An empty map adds no Cookie header to the request.
            return Collections.emptyMap();
        }
        return Collections.singletonMap("Cookie", Collections.singletonList(cookie));
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) {
        String url = uri.toString();
        for (Map.Entry<String, List<String>> entry : responseHeaders.entrySet()) {
            // The status line comes with a null key; header names are matched without case.
            String key = entry.getKey();
            if (key != null && (key.equalsIgnoreCase("Set-Cookie") || key.equalsIgnoreCase("Set-Cookie2"))) {
                for (String value : entry.getValue()) {
                    mWebViewCookieManager.setCookie(url, value);
                }
            }
        }
        // Writes the store to persistent storage, so the cookies survive a process kill.
        mWebViewCookieManager.flush();
    }

    /**
     * 清除所有cookie（退出登录时）
     */
    public void clearCookies() {
        // Runs without a completion callback; flush then persists the emptied store.
        mWebViewCookieManager.removeAllCookies(null);
        mWebViewCookieManager.flush();
    }
}
