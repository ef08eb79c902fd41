/*
 * Headerless counterpart of CommonActivity. Because getHeadViewId returns 0,
 * NormalActivity.onCreate hides the head container and skips initHeadViews entirely, so the empty
 * initHeadViews here is never reached from onCreate. It keeps the loading and load-error overlays
 * with their onRefresh hook and the same request helpers that forward to RequestSender. It has no
 * status-bar tinting, title setters or loading dialog.
 */
package com.lanvivio.yixueyingxiang.app.framework.activity;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.TextView;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.framework.core.RequestSender;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;

import java.lang.reflect.Type;
import java.util.Map;

public abstract class CommonActivity2 extends NormalActivity implements View.OnClickListener {
    @Override
    public int getHeadViewId() {
        return 0;
    }

    @Override
    protected void initHeadViews(final View rootView) {

    }

    /**
     * Runs when the error overlay's reload button is tapped; subclasses override it to reload
     * their data.
     */
    protected void onRefresh() {

    }

    @Override
    protected void onBodyOverlayShown(int layoutId, View view) {
        switch (layoutId) {
            case R.layout.common_layout_loading:
                TextView t = getView(view, R.id.loading_anim);
                // The top compound drawable (index 1) must be an AnimationDrawable; it is started
                // each time the cached loading overlay is shown.
                AnimationDrawable aDrawable = (AnimationDrawable) t.getCompoundDrawables()[1];
                aDrawable.start();
                break;

            case R.layout.common_layout_load_error:
                // The reload button is found through the activity after the overlay is attached,
                // and its listener is set again on every showing.
                getView(R.id.body_reload_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRefresh();
                    }
                });
                break;
            default:
                break;
        }
    }

    public void showLoadingView() {
        showBodyOverlay(R.layout.common_layout_loading);
    }

    public void showLoadErrorView() {
        showBodyOverlay(R.layout.common_layout_load_error);
    }

    /**
     * The overloads without a map pass null parameters; the Type variants allow generic result
     * types that a Class cannot express.
     */
    public void objectGetRequest(String url, Class<?> clazz, RequestCallback<?> requestCallback) {
        objectGetRequest(url, null, clazz, requestCallback);
    }

    public void objectGetRequest(String url, Map<String, Object> paramsMap, Class<?> clazz, RequestCallback<?> requestCallback) {
        RequestSender.objectGetRequest(url, paramsMap, clazz, requestCallback);
    }

    public void objectGetRequest(String url, Type type, RequestCallback<?> requestCallback) {
        objectGetRequest(url, null, type, requestCallback);
    }

    public void objectGetRequest(String url, Map<String, Object> paramsMap, Type type, RequestCallback<?> requestCallback) {
        RequestSender.objectGetRequest(url, paramsMap, type, requestCallback);
    }

    public void objectPostRequest(String url, Map<String, ?> paramsMap, Class<?> clazz,
                                  RequestCallback<?> requestCallback) {
        RequestSender.objectPostRequest(url, paramsMap, clazz, requestCallback);
    }

    public void objectDeleteRequest(String url, Class<?> clazz, RequestCallback<?> requestCallback) {
        RequestSender.objectDeleteRequest(url, clazz, requestCallback);
    }

    public void objectPutRequest(String url, Class<?> clazz, RequestCallback<?> requestCallback) {
        RequestSender.objectPutRequest(url, clazz, requestCallback);
    }

    @Override
    protected void onDestroy() {
        // Only delegates, so the EventBus unregistration in NormalActivity still runs.
        super.onDestroy();
    }

}
