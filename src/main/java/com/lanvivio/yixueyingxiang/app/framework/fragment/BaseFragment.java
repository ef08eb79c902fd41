/*
 * Wraps each subclass layout in a shared root that also holds a loading overlay and a load-error
 * overlay, both inflated from ViewStubs the first time they are needed. After the activity exists,
 * setup runs in a fixed order. A one-time lazy load then fires once the view is prepared and the
 * fragment has been marked visible, whichever happens last. Page start and end are reported to
 * Umeng through a guard flag so each start is paired with one end. Network helpers tag each
 * callback with the class name, so onDestroyView can cancel that fragment's pending Volley
 * requests.
 */
package com.lanvivio.yixueyingxiang.app.framework.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.umeng.analytics.MobclickAgent;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.MessageEvent;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.core.RequestSender;
import com.lanvivio.yixueyingxiang.app.framework.core.net.NetworkVolley;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;

import java.lang.reflect.Type;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * fragment基类
 *
 */
@SuppressWarnings({"unchecked", "unused"})
public abstract class BaseFragment extends Fragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    // Runtime subclass simple name; used both as the Umeng page name and as the Volley request tag
    // that onDestroyView cancels.
    protected String TAG = getClass().getSimpleName();
    // Assigned in onAttach by casting the context, so attaching to an activity that is not a
    // CommonActivity throws ClassCastException.
    protected CommonActivity mActivity;
    // Built once and returned again on every later onCreateView, which is why onDestroyView must
    // detach it from its old parent.
    private ViewGroup mContentView;

    private ViewStub mLoadingViewStub;
    private View mLoadingView;
    private AnimationDrawable mAnimationDrawable;
    private ImageView mLoadingImage;

    private ViewStub mLoadErrorViewStub;
    private View mLoadErrorView;
    private Button mReloadBtn;
    private int mRequestIntent;

    // Each show method reads the other overlay's flag and hides that overlay first, so only one of
    // the two is visible at a time.
    private boolean isLoadingViewShowing;
    protected boolean isLoadErrorViewShowing;

    // Lazy-load gate: dealLogicLazy needs mIsPrepared (set at the end of onActivityCreated) and
    // mIsVisibleToUser both true, and mIsLazyLoaded makes it run at most once per instance.
    protected boolean mIsLazyLoaded;
    private boolean mIsPrepared;
    private boolean mIsVisibleToUser;
    // True between an Umeng onPageStart and its onPageEnd, so onResume and setUserVisibleHint
    // cannot start the same page twice.
    private boolean mPageStarted;

    // True by default, which defers inflating the loading stub until showLoadingView; false makes
    // onCreateView inflate it and start the animation immediately.
    private boolean isLoadingViewLazyShow = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (CommonActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before onCreateView, so a subclass override decides eager inflation; any
        // value passed to setLoadingViewLazyShow before onCreate is replaced at this point.
        isLoadingViewLazyShow = getLoadingViewLazyShow();
        // Calling onMsgReceived(null) serves as a probe: a subclass that returns true is
        // registered with EventBus, and onDestroy repeats the probe to unregister, so the override
        // must answer the same way both times.
        if (onMsgReceived(null))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        if (onMsgReceived(null))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContentView == null) {
            mContentView = (RelativeLayout) View.inflate(mActivity, R.layout.fragment_base_layout, null);
            LinearLayout body_container = getView(mContentView, R.id.body_container);
            // The subclass layout is inflated with body_container as parent, so it is attached
            // directly inside the shared root.
            inflater.inflate(getContentID(), body_container);
            if (!isLoadingViewLazyShow) {
                mLoadingViewStub = getView(mContentView, R.id.body_loading_layout_stub);
                // Inflating a ViewStub replaces it in the hierarchy and works only once; a
                // non-null mLoadingView later tells showLoadingView to toggle visibility instead.
                mLoadingView = mLoadingViewStub.inflate();
                mLoadingImage = (ImageView) mLoadingView.findViewById(R.id.body_loading_image);
                mAnimationDrawable = (AnimationDrawable) mLoadingImage.getDrawable();
                mAnimationDrawable.start();
            }
        }
        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: views are bound, the before-hook runs, initContentViews and the
        // after-hook follow, then listeners are set, and only then is the fragment marked
        // prepared.
        ButterKnife.bind(this, getView());
        dealLogicBeforeInitViews();
        initContentViews(getView());
        dealLogicAfterInitViews();
        setListeners();
        mIsPrepared = true;
        // Handles a visible hint that arrived before the view existed: setUserVisibleHint only
        // recorded it, and the lazy load runs here once the views are ready.
        if (mIsVisibleToUser && !mIsLazyLoaded) {
            mIsLazyLoaded = true;
            dealLogicLazy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a fragment currently marked visible reports page start on resume; the flag stops
        // setUserVisibleHint from reporting it a second time.
        if (getUserVisibleHint() && !mPageStarted) {
            MobclickAgent.onPageStart(TAG);
            mPageStarted = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            MobclickAgent.onPageEnd(TAG);
            mPageStarted = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Trace: hint true before onActivityCreated sets only mIsVisibleToUser, and
        // onActivityCreated later runs dealLogicLazy; hint true after onActivityCreated runs it
        // right here.
        if (isVisibleToUser) {
            // mIsVisibleToUser is never set back to false, so only the first visible hint reaches
            // the lazy-load check.
            if (!mIsVisibleToUser) {
                mIsVisibleToUser = true;
                if (mIsPrepared && !mIsLazyLoaded) {
                    mIsLazyLoaded = true;
                    dealLogicLazy();
                }
            }
            if (!mPageStarted) {
                MobclickAgent.onPageStart(TAG);
                mPageStarted = true;
            }
        } else {
            if (mPageStarted) {
                MobclickAgent.onPageEnd(TAG);
                mPageStarted = false;
            }
        }
    }

    public void setLoadingViewLazyShow(boolean loadingViewLazyShow) {
        this.isLoadingViewLazyShow = loadingViewLazyShow;
    }

    // Subclasses return false to have the loading overlay inflated and animating as soon as the
    // view is created.
    protected boolean getLoadingViewLazyShow() {
        return true;
    }

    /**
     * 显示加载中布局
     */
    public void showLoadingView() {
        if (isLoadErrorViewShowing) {
            dismissLoadErrorView();
        }
        // The first call inflates the stub, which also shows it. If the root does not exist yet,
        // nothing is inflated, but the flag below still becomes true.
        if (mLoadingView == null) {
            if (mContentView != null) {
                mLoadingViewStub = getView(mContentView, R.id.body_loading_layout_stub);
                mLoadingView = mLoadingViewStub.inflate();
                mLoadingImage = (ImageView) mLoadingView.findViewById(R.id.body_loading_image);
                mAnimationDrawable = (AnimationDrawable) mLoadingImage.getDrawable();
            }
        } else {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        // Covers both a freshly inflated drawable and one stopped by dismissLoadingView.
        if (mAnimationDrawable != null && !mAnimationDrawable.isRunning()) {
            mAnimationDrawable.start();
        }
        isLoadingViewShowing = true;
    }

    /**
     * 隐藏加载中布局
     */
    public void dismissLoadingView() {
        // The animation is stopped only when the view was actually visible; the flag is cleared
        // either way.
        if (mLoadingView != null && mLoadingView.getVisibility() != View.GONE) {
            mLoadingView.setVisibility(View.GONE);
            if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
                mAnimationDrawable.stop();
            }
        }
        isLoadingViewShowing = false;
    }

    public void showLoadErrorView() {
        if (isLoadingViewShowing) {
            dismissLoadingView();
        }
        // The first display inflates the stub and wires its reload button to onLoadErrorViewClick;
        // later calls only make the view visible again.
        if (mLoadErrorView == null && mContentView != null) {
            mLoadErrorViewStub = getView(mContentView, R.id.body_load_error_layout_stub);
            mLoadErrorView = mLoadErrorViewStub.inflate();
            mReloadBtn = (Button) mLoadErrorView.findViewById(R.id.body_reload_btn);
            mReloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLoadErrorViewClick();
                }
            });
        } else {
            mLoadErrorView.setVisibility(View.VISIBLE);
        }
        isLoadErrorViewShowing = true;
    }

    public void dismissLoadErrorView() {
        if (mLoadErrorView != null) {
            mLoadErrorView.setVisibility(View.GONE);
        }
        isLoadErrorViewShowing = false;
    }

    // The default only hides the error overlay; subclasses override it to retry.
    protected void onLoadErrorViewClick() {
        if (isLoadErrorViewShowing) {
            dismissLoadErrorView();
        }
    }

    @Override
    public void onClick(View v) {
        onClickEvent(v);
    }

    // Default false means no EventBus registration; the null-argument call in onCreate and
    // onDestroy relies on this return value.
    public boolean onMsgReceived(MessageEvent msg) {
        return false;
    }

    protected abstract void onClickEvent(View v);

    @Override
    public void onRefresh() {

    }

    // Records the request type and clears any error overlay; subclasses override this to send the
    // actual request.
    public void connect2Net(int type) {
        this.mRequestIntent = type;
        if (isLoadErrorViewShowing) {
            dismissLoadErrorView();
        }
    }

    public final String getFlag() {
        return TAG;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        // Cancels every queued Volley request tagged with TAG, which covers all requests sent
        // through the helpers below.
        NetworkVolley.getInstance().getRequestQueue().cancelAll(getFlag());
    }

    // Layout resource inflated into body_container by onCreateView.
    public abstract int getContentID();

    protected abstract void setListeners();

    public abstract void initContentViews(View view);

    protected void dealLogicBeforeInitViews() {

    }

    protected void dealLogicAfterInitViews() {

    }

    // Runs at most once, after the views are set up and the fragment has been visible.
    protected void dealLogicLazy() {

    }


    protected void openActivity(Class<?> pClass) {
        openActivity(pClass, null);
    }

    protected void openActivity(Class<?> pClass, Bundle pBundle) {
        Intent intent = new Intent(mActivity, pClass);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        startActivity(intent);
    }

    protected void openActivity(String action) {
        openActivity(action, null);
    }

    // Implicit intent resolved by action; startActivity throws ActivityNotFoundException if no
    // activity handles it.
    protected void openActivity(String action, Bundle pBundle) {
        Intent intent = new Intent(action);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        startActivity(intent);
    }

    // The generic return lets callers assign the result to any View subtype without an explicit
    // cast; the result is null when no view has that id.
    public final <E extends View> E getView(View parentView, int id) {
        try {
            return parentView.findViewById(id);
        } catch (ClassCastException e) {
            throw (e);
        }
    }

    // Searches the fragment's root view, so it works only between onCreateView and onDestroyView.
    public final <E extends View> E getView(int id) {
        try {
            return getView().findViewById(id);
        } catch (ClassCastException e) {
            throw (e);
        }
    }

    public void stringGetRequest(String url, RequestCallback<String> requestCallback) {
        // The tag is set before sending so the request can be cancelled in onDestroyView.
        requestCallback.setTag(TAG);
        RequestSender.stringGetRequest(url, requestCallback);
    }

    public void stringPostRequest(String url, Map<String, Object> pParamsMap, RequestCallback<String> requestCallback, String postData) {
        requestCallback.setTag(TAG);
        RequestSender.stringPostRequest(url, pParamsMap, requestCallback);
    }

    public void objectGetRequest(String url, Class<?> clazz, RequestCallback<?> requestCallback) {
        requestCallback.setTag(TAG);
        RequestSender.objectGetRequest(url, clazz, requestCallback);
    }

    public void objectGetRequest(String url, Map<String, Object> pParamsMap, Class<?> clazz, RequestCallback<?> requestCallback) {
        requestCallback.setTag(TAG);
        RequestSender.objectGetRequest(url, pParamsMap, clazz, requestCallback);
    }

    public void objectPostRequest(String url, Map<String, Object> pParamsMap, Class<?> clazz, RequestCallback<?> requestCallback) {
        requestCallback.setTag(TAG);
        RequestSender.objectPostRequest(url, pParamsMap, clazz, requestCallback);
    }

    public void objectGetRequest(String url, Type pType, RequestCallback<?> requestCallback) {
        requestCallback.setTag(TAG);
        RequestSender.objectGetRequest(url, pType, requestCallback);
    }

    public void objectGetRequest(String url, Map<String, Object> pParamsMap, Type pType, RequestCallback<?> requestCallback) {
        requestCallback.setTag(TAG);
        RequestSender.objectGetRequest(url, pParamsMap, pType, requestCallback);
    }

    public final void showSnackBar(String msg) {
        if (mActivity != null)
            mActivity.showSnackBar(msg);
    }

    public final void showSnackBar(View view, String msg) {
        if (mActivity != null)
            mActivity.showSnackBar(view, msg);
    }

    // Inner class bound to this fragment that ties a request to the overlays: start shows loading,
    // finish hides it, and an error shows the error view.
    public abstract class YKRequestCallback<T> extends RequestCallback<T> {
        @Override
        public void onStart() {
            showLoadingView();
        }

        @Override
        public void onFinish() {
            dismissLoadingView();
        }

        @Override
        public void onErrorResponse(String errorMsg) {
            // The base error handling runs before the error overlay is shown.
            super.onErrorResponse(errorMsg);
            showLoadErrorView();
        }
    }
}
