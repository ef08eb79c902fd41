package com.lanvivio.yixueyingxiang.app.mine.activity.duiba;

import android.graphics.Color;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;

/**
 * 积分商城：loads the mall page given as the "url" extra in a WebView; the header takes the
 * "navColor" background and the "titleColor" text colour. The page calls back through the
 * JavaScript object "duiba_app", and each call goes to creditsListener.
 */
public class CreditActivity extends CommonActivity {

    public interface CreditsListener {
        /**
         * 分享
         */
        void onShareClick(WebView webView, String shareUrl, String shareThumbnail, String shareTitle, String shareSubtitle);

        /**
         * 复制兑换码
         */
        void onCopyCode(WebView webView, String code);

        /**
         * 登录
         */
        void onLoginClick(WebView webView, String currentUrl);

        /**
         * 积分变动后刷新
         */
        void onLocalRefresh(WebView webView, String credits);
    }

    /**
     * Set by the subclass; one listener serves every open mall screen.
     */
    public static CreditsListener creditsListener;
    /**
     * Set when the page is reloaded after a login; the pages seen before the login are then
     * dropped from the history once the reload finishes.
     */
    public static boolean IS_WAKEUP_LOGIN = false;

    protected String mUrl;
    protected String mNavColor;
    protected String mTitleColor;
    protected WebView mWebView;

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        // Read here, before the views exist, because initHeadViews already needs the two colours.
        mUrl = getIntent().getStringExtra("url");
        mNavColor = getIntent().getStringExtra("navColor");
        mTitleColor = getIntent().getStringExtra("titleColor");
    }

    @Override
    protected void initHeadViews(View rootView) {
        super.initHeadViews(rootView);
        rootView.setBackgroundColor(parseColor(mNavColor));
        mCenterTitle.setTextColor(parseColor(mTitleColor));
        mLeft.setTextColor(parseColor(mTitleColor));
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_credit;
    }

    @Override
    public void initBodyViews(View rootView) {
        mWebView = getView(R.id.credit_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // A method of CreditsJsInterface is reachable from the page only while it carries
        // @JavascriptInterface.
        mWebView.addJavascriptInterface(new CreditsJsInterface(), "duiba_app");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The header title follows the title of each page as it loads.
                setTitle(title);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The flag is static, so it is cleared by the first page that finishes after it is
                // set, in whichever mall screen that is.
                if (IS_WAKEUP_LOGIN) {
                    view.clearHistory();
                    IS_WAKEUP_LOGIN = false;
                }
            }
        });
    }

    @Override
    protected void dealLogicAfterInitViews() {
        super.dealLogicAfterInitViews();
        mWebView.loadUrl(mUrl);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void onClickEvent(int id, View view) {

    }

    /**
     * Back steps through the page history first and closes the screen at its start.
     */
    @Override
    public void onBackPressed() {
        // Routed through onBack so that the system back key and the header back button act alike.
        onBack();
    }

    @Override
    protected void onBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy. Nothing uses the WebView after this point.
        mWebView.destroy();
    }

    /**
     * Accepts "#rgb" as well as "#rrggbb" and "#aarrggbb"; the callers pass both "#fff" and
     * "#ffffff".
     */
    private static int parseColor(String color) {
        // Only a length of 4 is expanded, and this assumes a leading "#". Example: "#f0a" becomes
        // "#ff00aa". Longer forms go to Color.parseColor unchanged, and it throws on any text it
        // cannot read.
        if (color.length() == 4) {
            color = "#" + color.charAt(1) + color.charAt(1) + color.charAt(2) + color.charAt(2)
                    + color.charAt(3) + color.charAt(3);
        }
        return Color.parseColor(color);
    }

    /**
     * Called by the page on a background thread, so each call moves to the UI thread.
     */
    private class CreditsJsInterface {

        @JavascriptInterface
        public void login() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With no listener set, the call from the page is dropped.
                    if (creditsListener != null) {
                        creditsListener.onLoginClick(mWebView, mWebView.getUrl());
                    }
                }
            });
        }

        @JavascriptInterface
        public void share(final String url, final String image, final String title, final String subtitle) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (creditsListener != null) {
                        creditsListener.onShareClick(mWebView, url, image, title, subtitle);
                    }
                }
            });
        }

        @JavascriptInterface
        public void copyCode(final String code) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (creditsListener != null) {
                        creditsListener.onCopyCode(mWebView, code);
                    }
                }
            });
        }

        @JavascriptInterface
        public void localRefresh(final String credits) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (creditsListener != null) {
                        creditsListener.onLocalRefresh(mWebView, credits);
                    }
                }
            });
        }
    }
}
