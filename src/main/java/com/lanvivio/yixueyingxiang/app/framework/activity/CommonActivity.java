/*
 * Activity base that fills NormalActivity's header slot with a shared bar (back button, logo,
 * centre title, right view), tints the status bar, runs the loading and load-error overlays,
 * manages a single loading dialog and forwards network calls to RequestSender.
 * NormalActivity.onCreate calls dealLogicBeforeInitViews first, which sets up the status bar, and
 * then calls initHeadViews with the inflated header, so the header setters only work after that
 * point. The error overlay's reload button and the header back button lead to the overridable
 * hooks onRefresh and onBack.
 */
package com.lanvivio.yixueyingxiang.app.framework.activity;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.framework.core.RequestSender;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestModel;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.LoadingDialog;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 带头部栏的activity基类
 */
public abstract class CommonActivity extends NormalActivity implements View.OnClickListener {
    private LoadingDialog mLoadingDialog;

    public ImmersionBar mImmersionBar;
    protected TextView mLeft;
    protected TextView mRight;
    protected TextView mCenterTitle;
    protected ImageView mCenterLogo;
    protected RequestModel mRequest;

    @Override
    public int getHeadViewId() {
        return R.layout.common_layout_header;
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        try {
            // Any failure in status-bar setup is printed and swallowed so the activity still
            // builds; onDestroy checks for null before destroying the bar.
            mImmersionBar = ImmersionBar.with(this).fitsSystemWindows(true).statusBarDarkFont(false, 0.2f).statusBarColor(R.color.statusBarColor);
            mImmersionBar.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initHeadViews(final View rootView) {
        mLeft = (TextView) getView(rootView, R.id.header_leftview);
        mCenterLogo = (ImageView) getView(rootView, R.id.header_center_logo);
        mCenterTitle = (TextView) getView(rootView, R.id.header_center_title);
        mRight = (TextView) getView(rootView, R.id.header_rightview);
        // rootView here is the head container returned by NormalActivity's inflate call, so the
        // white background covers the whole header area.
        rootView.setBackgroundResource(R.color.bg_color_white);
        // The back button is visible and wired to onBack by default; a subclass calls
        // setBackBtnEnable(false) to hide it.
        setBackBtnEnable(true);
    }

    /**
     * Called when the reload button on the error overlay is tapped; it does nothing unless a
     * subclass overrides it.
     */
    protected void onRefresh() {

    }

    @Override
    protected void onBodyOverlayShown(int layoutId, View view) {
        switch (layoutId) {
            case R.layout.common_layout_loading:
                TextView t = getView(view, R.id.loading_anim);
                // Index 1 of getCompoundDrawables is the top drawable (order left, top, right,
                // bottom), and it must be an AnimationDrawable or the cast throws. The animation
                // is started again each time the cached overlay is shown.
                AnimationDrawable aDrawable = (AnimationDrawable) t.getCompoundDrawables()[1];
                aDrawable.start();
                break;

            case R.layout.common_layout_load_error:
                // The button is looked up through the activity's view tree, which works because
                // the overlay has already been added to its container.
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
     * The GET forms without a map pass null parameters. The Type overloads accept parameterized
     * types such as a List of beans, which a Class cannot express.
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
        super.onDestroy();
        // super.onDestroy runs first, which unregisters from EventBus in NormalActivity.
        if (null != mImmersionBar) {
            mImmersionBar.destroy();
        }
        dismissLoadingDialog();
    }

    public void setTitle(final String title) {
        if (mCenterTitle != null) {
            mCenterTitle.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        // Unlike setTitle(String), this has no null check, so it must not be called before
        // initHeadViews.
        mCenterTitle.setText(titleId);
    }

    public void setLogoVisible(boolean visible) {
        // INVISIBLE keeps the logo's space in the header layout.
        mCenterLogo.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setLogoImageResource(int resId) {
        mCenterLogo.setImageResource(resId);
    }


    public void setBackBtnEnable(boolean enable) {
        if (enable) {
            mLeft.setVisibility(View.VISIBLE);
        } else {
            mLeft.setVisibility(View.INVISIBLE);
        }

        // The listener is attached whether or not the button is shown.
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    public void setBackBtnText(String text) {
        // instanceof is false only when mLeft is null, so this skips the call before the header
        // exists.
        if (mLeft instanceof TextView) {
            ((TextView) mLeft).setText(text);
        }
    }


    public void setRightViewEnable(final boolean enable) {
        if (mRight != null) {
            mRight.setEnabled(enable);
            mRight.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void showLoadingDialog(String showText) {
        // An earlier dialog is dismissed before being replaced; after destruction nothing is
        // shown.
        if (!mDestroyed) {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            }
        } else {
            return;
        }

        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.show();
        mLoadingDialog.setMsg(showText);
        mLoadingDialog.setCancelable(true);
        // The back key may cancel the dialog, but taps outside it do not.
        mLoadingDialog.setCanceledOnTouchOutside(false);
    }


    public void dismissLoadingDialog() {
        if (mLoadingDialog == null)
            return;

        // mLoadingDialog is not cleared here; the next showLoadingDialog finds it not showing and
        // builds a fresh one.
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.setCancelable(true);
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back handling is left to onBack, which finishes the activity by default.
        onBack();
    }

    /**
     * The header back button and the system back key both end here, so overriding this changes
     * both.
     */
    protected void onBack() {
        finish();
    }
}
