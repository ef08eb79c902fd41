/*
 * Builds on BaseFragment2 to give screens an immersive status bar, set up in initContentViews and
 * released in onDestroy, and to report Umeng page start when BaseFragment2 signals visibility.
 * Loading, error and empty states are shown through BaseFragment2's body overlay by layout id.
 * Three flags stop an overlay that is already displayed from being shown again, and
 * dismissBodyOverlay resets all of them. When the loading layout appears, its animation is
 * started; when the error layout appears, its reload button resends mRequest. The request helpers
 * forward straight to RequestSender.
 */
package com.lanvivio.yixueyingxiang.app.framework.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.umeng.analytics.MobclickAgent;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.framework.core.RequestSender;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 通用fragment
 *
 */
public abstract class CommonFragment extends BaseFragment2 {

    public ImmersionBar mImmersionBar;
    /**
     * Each flag keeps its show method from calling showBodyOverlay again while that overlay is
     * already displayed.
     */
    private boolean isLoadingViewShowing;
    private boolean isEmptyViewShowing;
    private boolean isLoadErrorViewShowing;

    @Override
    protected int getPreviewLayoutId() {
        return R.layout.common_layout_loading;
    }

    @Override
    public void initContentViews(View view) {
        // Status bar uses dark icons and the app's status bar colour, and the content is fitted
        // below the system windows.
        mImmersionBar = ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true, 0.2f).statusBarColor(R.color.statusBarColor);
        mImmersionBar.init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null check for the case where initContentViews never ran, for example when the view was
        // never created.
        if (mImmersionBar != null) {
            mImmersionBar.destroy();
        }
    }

    @Override
    protected void onVisibleToUser() {
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onInVisibleToUser() {

    }

    @Override
    protected void onClickEvent(int id, View view) {

    }

    @Override
    protected void onBodyOverlayShown(int layoutId, View view) {
        // Called with the layout id that showBodyOverlay just displayed, so setup depends on which
        // overlay it is.
        switch (layoutId) {
            case R.layout.common_layout_loading:
                ((AnimationDrawable) ((TextView) getView(view, R.id.loading_anim)).getCompoundDrawables
                        ()[1]).start();
                break;
            case R.layout.common_layout_load_error:
                // The button is looked up from the fragment's root view rather than the overlay
                // view; clicking it resends mRequest, the request held by the parent class.
                getView(R.id.body_reload_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RequestSender.sendRequest(mRequest);
                    }
                });
                break;
        }
    }

    @Override
    protected void setListeners() {

    }

    public void showLoadingView() {
        // Trace: showLoadingView twice calls showBodyOverlay only once; after showLoadErrorView, a
        // later showLoadingView still shows loading because its own flag was cleared.
        if (!isLoadingViewShowing) {
            showBodyOverlay(R.layout.common_layout_loading);
            isLoadingViewShowing = true;
        }
        isLoadErrorViewShowing = false;
    }

    public void showLoadErrorView() {
        if (!isLoadErrorViewShowing) {
            showBodyOverlay(R.layout.common_layout_load_error);
            isLoadErrorViewShowing = true;
        }
        isLoadingViewShowing = false;
    }

    public void showEmptyView() {
        if (!isEmptyViewShowing) {
            // The empty state reuses the load error layout, so it also shows the reload button;
            // its flag is cleared by dismissBodyOverlay.
            showBodyOverlay(R.layout.common_layout_load_error);
            isEmptyViewShowing = true;
        }
        isLoadingViewShowing = false;
    }

    @Override
    public void dismissBodyOverlay() {
        // Clearing all three flags lets the next show call display its overlay again.
        super.dismissBodyOverlay();
        isLoadingViewShowing = false;
        isLoadErrorViewShowing = false;
        isEmptyViewShowing = false;
    }

    public void objectGetRequest(String url, Class<?> clazz, RequestCallback<?>
            requestCallback) {
        // A null parameter map means a plain GET with no extra parameters.
        objectGetRequest(url, null, clazz, requestCallback);
    }

    public void objectGetRequest(String url, Map<String, Object> pParamsMap, Class<?>
            clazz, RequestCallback<?> requestCallback) {
        RequestSender.objectGetRequest(url, pParamsMap, clazz, requestCallback);
    }

    public void objectGetRequest(String url, Type type, RequestCallback<?> requestCallback) {
        objectGetRequest(url, null, type, requestCallback);
    }

    public void objectGetRequest(String url, Map<String, Object> pParamsMap, Type type,
                                 RequestCallback<?> requestCallback) {
        RequestSender.objectGetRequest(url, pParamsMap, type, requestCallback);
    }

    public void objectPostRequest(String url, Map<String, Object> pParamsMap, Class<?> pClass,
                                  RequestCallback<?> requestCallback) {
        RequestSender.objectPostRequest(url, pParamsMap, pClass, requestCallback);
    }

    public void objectDeleteRequest(String url, Class<?> pClass, RequestCallback<?>
            requestCallback) {
        // Delete and put take no parameter map, only the URL and result class.
        RequestSender.objectDeleteRequest(url, pClass, requestCallback);
    }

    public void objectPutRequest(String url, Class<?> pClass, RequestCallback<?>
            requestCallback) {
        RequestSender.objectPutRequest(url, pClass, requestCallback);
    }

}
