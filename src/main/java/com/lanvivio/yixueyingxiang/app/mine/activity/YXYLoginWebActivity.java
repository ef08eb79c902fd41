/*
 * Runs an authorization login page in a WebView and reports the outcome to the activity that
 * started it for a result. shouldOverrideUrlLoading watches for the redirect to the OAuth login
 * URL, takes the code and state from it, and finishes. The back key finishes with a cancel status
 * instead. Each of these outcomes returns RESULT_OK, with the actual status carried in the
 * YXY_LOGIN_STATUS extra.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.lanvivio.yixueyingxiang.app.common.activity.WebViewClientActivity;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.utils.UrlUtil;

import java.util.Map;

/**
 * Description：授权登录
 */

public class YXYLoginWebActivity extends WebViewClientActivity {

    /**
     * Values of the YXY_LOGIN_STATUS extra; only success also carries YXY_LOGIN_CODE and
     * YXY_LOGIN_STATE.
     */
    public static final int LOGIN_STATUS_SUCCESS = 1;
    public static final int LOGIN_STATUS_FAIL = 2;
    public static final int LOGIN_STATUS_CANCEL = 3;

    public static void startAction(Activity activity, int requestCode, String loadUrl, String titleName) {
        Intent intent = new Intent(activity, YXYLoginWebActivity.class);
        intent.putExtra("loadUrl", loadUrl);
        intent.putExtra("titleName", titleName);
        // Started for a result, so the caller receives the status in onActivityResult under this
        // request code.
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startAction(Context context, String loadUrl) {
        // Passes an empty title to a three-argument startAction.
        startAction(context, loadUrl, "");
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        LogD("onPageFinished url:" + url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        LogD("url:" + url);
        // Only a URL that starts with the OAuth login URL and contains "code=" ends the page. For
        // example, "?code=abc&state=xyz" gives success with both values, while "code=" with no
        // value gives FAIL.
        if (url.startsWith(Urls.OAUTH_LOGIN) && url.contains("code=")) {
            Map<String, String> requestParams = UrlUtil.getRequestParams(url);
            String loginCode = requestParams.get("code");
            String loginState = requestParams.get("state");
            Intent intent = new Intent();
            if (!TextUtils.isEmpty(loginCode)) {
                intent.putExtra("YXY_LOGIN_STATUS", LOGIN_STATUS_SUCCESS);
                intent.putExtra("YXY_LOGIN_CODE", loginCode);
                intent.putExtra("YXY_LOGIN_STATE", loginState);
            } else {
                intent.putExtra("YXY_LOGIN_STATUS", LOGIN_STATUS_FAIL);
            }
            setResult(RESULT_OK, intent);
            finish();
            // Returning true keeps the WebView from loading the redirect; any other URL returns
            // false and loads normally.
            return true;
        }
        return false;
    }

    @Override
    public void back(int keyCode) {
        // Other key codes are ignored here and do not close the page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("YXY_LOGIN_STATUS", LOGIN_STATUS_CANCEL);
            setResult(RESULT_OK, intent);
            this.finish();
        }
    }
}
