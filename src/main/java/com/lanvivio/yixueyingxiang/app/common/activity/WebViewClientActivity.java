/*
 * Shows one web page in a WebView, with the URL and an optional title passed as intent extras by
 * startAction. dealLogicBeforeInitViews reads the extras. initBodyViews finds the views and calls
 * setWebView to configure settings and install the two client classes, and dealLogicAfterInitViews
 * loads mUrl. The chrome client drives the progress bar and swaps the page area for a full-screen
 * custom view such as video, keeping it in mVideoView. back() checks that field first, so the back
 * key and the header's left button close the custom view, then step back through web history, and
 * only then finish. Subclasses can hook onPageFinished and shouldOverrideUrlLoading.
 */
package com.lanvivio.yixueyingxiang.app.common.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.application.DeviceManager;
import com.lanvivio.yixueyingxiang.app.framework.utils.LogUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.NetUtil;

public class WebViewClientActivity extends CommonActivity {

    private View mHeaderBar;
    private WebView mWebView;
    private WebViewClient mWebViewClient;
    private View mVideoView;
    private FrameLayout mFrameLayout;
    private SwipeRefreshLayout mRefreshLayout;
    private WebChromeClient.CustomViewCallback myCallBack;
    private ProgressBar mProgressBar;
    private String mUrl;
    private String mTitle;
    private WebChromeClient mWebChromeClient;
    /**
     * Hides the progress bar. The only message sent is the delayed one from onProgressChanged at
     * 100, so the bar stays visible for 500 ms after loading completes.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The extra keys "loadUrl" and "titleName" must match the ones read in
     * dealLogicBeforeInitViews.
     */
    public static void startAction(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewClientActivity.class);
        intent.putExtra("loadUrl", url);
        intent.putExtra("titleName", title);
        context.startActivity(intent);
    }

    /**
     * An empty title makes initHeadViews skip setTitle, so the header shows whatever title the
     * page reports.
     */
    public static void startAction(Context context, String url) {
        startAction(context, url, "");
    }

    @Override
    protected String getActivityName() {
        // Before dealLogicBeforeInitViews runs, mTitle is null and the suffix reads "(null)".
        return super.getActivityName() + "(" + mTitle + ")";
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        mUrl = getIntent().getStringExtra("loadUrl");
        mTitle = getIntent().getStringExtra("titleName");
    }

    @Override
    protected void initHeadViews(View headerView) {
        super.initHeadViews(headerView);
        mHeaderBar = headerView;
        if (!TextUtils.isEmpty(mTitle)) {
            setTitle(mTitle);
        }
        // Routes the header's left button through back(), so it behaves exactly like the hardware
        // back key.
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back(KeyEvent.KEYCODE_BACK);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the WebView's history in the bundle so onRestoreInstanceState can rebuild it.
        mWebView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        }
    }

    @Override
    public void initBodyViews(View view) {
        mProgressBar = (ProgressBar) getView(R.id.progress);
        mRefreshLayout = (SwipeRefreshLayout) getView(R.id.m_refresh);
        mFrameLayout = (FrameLayout) getView(R.id.framelayout);
        mWebView = (WebView) getView(R.id.webview);
        mRefreshLayout.setColorSchemeResources(R.color.theme_color);
        // Must run after mWebView is assigned, because setWebView dereferences it throughout.
        setWebView();
    }

    protected void setWebView() {
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Appends a token carrying the trimmed app version to the default user agent. A version of
        // "2.1.0" adds " YouKang/2.1.0".
        String userAgent = mWebView.getSettings().getUserAgentString() + " YouKang/" + DeviceManager.getDeviceInfo().getApp_version().trim();
        mWebView.getSettings().setUserAgentString(userAgent);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setSavePassword(true);
        mWebView.getSettings().setSaveFormData(true);

        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // API 19 and above render the WebView on a hardware layer; older versions use no layer.
        if (Build.VERSION.SDK_INT >= 19) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            mWebView.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        // Both clients are kept in fields so back() can call mWebChromeClient.onHideCustomView
        // directly.
        mWebViewClient = new MyWebViewClient();
        mWebChromeClient = new MyChromeClient();
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
    }

    public class MyChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // Every update makes the bar visible again, so a new page load brings it back. A value
            // of 100 schedules the hide, and repeated 100s only queue extra hide messages.
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);

                mProgressBar.setProgress(newProgress);

                if (newProgress >= 100) {
                    mHandler.sendEmptyMessageDelayed(0, 500);
                }
            }

            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only the first custom view is attached. A second call while one is showing still
            // forces full screen and landscape, but its view and callback are not stored.
            if (mVideoView == null) {
                mFrameLayout.addView(view);
                mFrameLayout.setVisibility(View.VISIBLE);
                mRefreshLayout.setVisibility(View.INVISIBLE);
                mHeaderBar.setVisibility(View.GONE);
                mVideoView = view;
                myCallBack = callback;
            }
            setFullScreen(true);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override
        public void onHideCustomView() {
            // Restores the page area and header that onShowCustomView hid. Clearing mVideoView
            // lets back() fall through to history navigation again.
            if (mVideoView != null) {
                mFrameLayout.removeView(mVideoView);
                mFrameLayout.setVisibility(View.GONE);
                mHeaderBar.setVisibility(View.VISIBLE);
                mRefreshLayout.setVisibility(View.VISIBLE);
                mVideoView = null;
            }
            if (myCallBack != null) {
                myCallBack.onCustomViewHidden();
            }
            setFullScreen(false);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A title reported by the page replaces the one passed in the intent.
            setTitle(title);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   JsResult result) {
            // The dialog text is shown as a snack bar, and the default dialog handling still
            // decides the result.
            showSnackBar(message);
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            showSnackBar(message);
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            showSnackBar(message);
            return super.onJsAlert(view, url, message, result);
        }
    }

    public class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // A null title from the WebView becomes an empty string before it is set.
            String title = mWebView.getTitle() == null ? "" : mWebView.getTitle();
            setTitle(title);
            WebViewClientActivity.this.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Delegates to the outer method so subclasses can override it. The default false lets
            // the WebView load the URL itself.
            return WebViewClientActivity.this.shouldOverrideUrlLoading(view, url);
        }

    }

    @Override
    protected void dealLogicAfterInitViews() {
        super.dealLogicAfterInitViews();
        mWebView.loadUrl(mUrl);
    }

    @Override
    protected void setListeners() {

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Reloads the current history entry's URL. When offline it only shows a snack bar,
                // and the spinner is stopped in both cases.
                if (NetUtil.isNetworkConnected(mContext)) {
                    WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();
                    if ((mWebBackForwardList != null) && (mWebBackForwardList.getCurrentItem() != null)) {
                        String weburl = mWebBackForwardList.getCurrentItem().getUrl();
                        mWebView.loadUrl(weburl);
                    }
                } else {
                    showSnackBar("请检查网络");
                }
                mRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Hook for subclasses, called after the client has set the title; the default only logs.
     */
    protected void onPageFinished(WebView view, String url) {
        LogUtil.d(getTag() + " onPageFinished:" + url);
    }

    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtil.d(getTag() + " url:" + url);
        return false;
    }

    /**
     * Consumes every back key press, even when back() ends up doing nothing.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back(keyCode);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void back(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Priority order: close a full-screen custom view, then go back in web history, then
            // consider finishing.
            if (mVideoView != null) {
                mWebChromeClient.onHideCustomView();
            } else if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                // The activity only finishes at the first history entry or with no history yet. At
                // any other index with no way back, the key does nothing.
                if (mWebView.copyBackForwardList().getCurrentIndex() <= 0) {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the containers and detaches both clients before destroying the WebView, so no
        // client callback reaches this activity afterwards.
        super.onDestroy();
        if (mFrameLayout != null) {
            mFrameLayout.removeAllViews();
        }
        if (mRefreshLayout != null) {
            mRefreshLayout.removeAllViews();
        }
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.destroy();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the lifecycle so the WebView pauses and resumes its own processing along with
        // the activity.
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
    }


    @Override
    protected void setFullScreen(boolean enable) {
        // Enabling sets FLAG_FULLSCREEN through the window attributes and adds
        // FLAG_LAYOUT_NO_LIMITS. Disabling clears the same two flags, so the show and hide calls
        // undo each other.
        if (enable) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(params);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    protected void onClickEvent(int viewId, View v) {

    }

    @Override
    public int getContentViewId() {
        // The layout must contain the progress, m_refresh, framelayout and webview ids used in
        // initBodyViews.
        return R.layout.activity_discover;
    }
}
