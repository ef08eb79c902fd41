package com.lanvivio.yixueyingxiang.app.framework.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.lanvivio.yixueyingxiang.app.bean.MessageEvent;
import com.lanvivio.yixueyingxiang.app.framework.activity.NormalActivity;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestModel;

import org.greenrobot.eventbus.EventBus;

/**
 * fragment基类（懒加载）
 * <p>
 * The root holds the body and, above it, one overlay at a time. With isLazyLoad the body is only
 * built when the page first becomes visible, and the preview layout is shown as the overlay until
 * then; subclasses dismiss it once their data is there. Without it the body is built as soon as
 * the view is created. dealLogicOnFirstVisibleToUser runs once, the first time the page is visible.
 */
public abstract class BaseFragment2 extends Fragment implements View.OnClickListener {

    /**
     * Taken from the runtime class, so each subclass gets its own name; getFlag returns it.
     */
    protected String TAG = getClass().getSimpleName();
    protected NormalActivity mActivity;
    protected Context mContext;
    /**
     * The request that the reload button of the error overlay sends again.
     */
    protected RequestModel mRequest;
    /**
     * Subclasses set this to false in onCreate to build their views before they are visible.
     */
    protected boolean isLazyLoad = true;

    /**
     * Built once and kept when the view is destroyed and created again, so the init hooks run
     * once per fragment.
     */
    private FrameLayout mRootView;
    private FrameLayout mBodyContainer;
    private FrameLayout mBodyOverlayContainer;
    /**
     * Keyed by layout id; holds each overlay once inflated, shown or not.
     */
    private SparseArray<View> mBodyOverlayViews = new SparseArray<>();

    private boolean mIsViewsInited;
    private boolean mIsPrepared;
    private boolean mIsFirstVisibleDealt;

    /**
     * Layout of the body, inflated once by initViews.
     */
    public abstract int getContentId();

    public abstract void initContentViews(View view);

    protected abstract void setListeners();

    protected abstract void onClickEvent(int id, View view);

    protected abstract void onBodyOverlayShown(int layoutId, View view);

    /**
     * 懒加载时，正文创建前显示的布局；0表示不显示
     */
    protected abstract int getPreviewLayoutId();

    protected void dealLogicBeforeInitViews() {

    }

    protected void dealLogicAfterInitViews() {

    }

    /**
     * Runs once, right after initViews, the first time the page is visible.
     */
    protected void dealLogicOnFirstVisibleToUser() {

    }

    /**
     * Runs on each visibility change while resumed, and on resume of the visible page.
     */
    protected void onVisibleToUser() {

    }

    protected void onInVisibleToUser() {

    }

    // Called with null from onCreate and onDestroy as a registration test, so overrides must
    // handle a null message.
    public boolean onMsgReceived(MessageEvent msg) {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host activity must be a NormalActivity, or attaching throws ClassCastException.
        mActivity = (NormalActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The answer must stay the same until onDestroy so register and unregister pair. EventBus
        // throws on register when the subclass has no @Subscribe method.
        if (onMsgReceived(null)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before the fragment is torn down, so no event reaches it during destruction.
        if (onMsgReceived(null)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is built once per fragment; initViews is guarded, so the body and its hooks are
        // not built again on a new view.
        if (mRootView == null) {
            mRootView = new FrameLayout(mActivity);
            mBodyContainer = new FrameLayout(mActivity);
            mBodyOverlayContainer = new FrameLayout(mActivity);
            // Hidden until showBodyOverlay; a preview id of 0 keeps it hidden.
            mBodyOverlayContainer.setVisibility(View.GONE);
            mRootView.addView(mBodyContainer, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mRootView.addView(mBodyOverlayContainer, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (isLazyLoad) {
                showBodyOverlay(getPreviewLayoutId());
            }
        } else if (mRootView.getParent() != null) {
            // A kept root is still attached to the container of the view destroyed before.
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without lazy loading the body is built here; dealFirstVisible calls initViews again
        // later but the guard makes that a no-op.
        if (!isLazyLoad) {
            initViews();
        }
        // From now on setUserVisibleHint(true) runs dealFirstVisible itself.
        mIsPrepared = true;
        // Outside a pager the hint stays true, so the page counts as visible right away.
        if (getUserVisibleHint()) {
            dealFirstVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the views exist the hint is only stored; onActivityCreated reads it back.
        if (isVisibleToUser && mIsPrepared) {
            dealFirstVisible();
        }
        // Only while resumed; onResume and onPause report the visible page otherwise, so each
        // change is reported once.
        if (isResumed()) {
            if (isVisibleToUser) {
                onVisibleToUser();
            } else {
                onInVisibleToUser();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the visible page of a pager reports on resume; hidden pages stay silent.
        if (getUserVisibleHint()) {
            onVisibleToUser();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume: only the page that reported visible reports invisible.
        if (getUserVisibleHint()) {
            onInVisibleToUser();
        }
    }

    private void dealFirstVisible() {
        if (mIsFirstVisibleDealt) {
            return;
        }
        // Set before the hooks, so a call made again from inside them returns at once.
        mIsFirstVisibleDealt = true;
        initViews();
        dealLogicOnFirstVisibleToUser();
    }

    private void initViews() {
        if (mIsViewsInited) {
            return;
        }
        // Set first for the same reason; the body is inflated and hooked up once.
        mIsViewsInited = true;
        // Inflated against the container so the layout's root params apply, but attached by the
        // addView below.
        View contentView = LayoutInflater.from(mActivity).inflate(getContentId(), mBodyContainer, false);
        mBodyContainer.addView(contentView);
        // Order: before-hook, view setup, after-hook, then listeners, so listeners only see views
        // already set up.
        dealLogicBeforeInitViews();
        initContentViews(contentView);
        dealLogicAfterInitViews();
        setListeners();
    }

    @Override
    public void onClick(View v) {
        onClickEvent(v.getId(), v);
    }

    protected void showBodyOverlay(int layoutId) {
        if (layoutId != 0) {
            // Overlay views are inflated once per layout id and reused; only one shows at a time.
            View overlayView = mBodyOverlayViews.get(layoutId);
            if (overlayView == null) {
                overlayView = LayoutInflater.from(mActivity).inflate(layoutId, mBodyOverlayContainer, false);
                mBodyOverlayViews.put(layoutId, overlayView);
            }
            // Detaches the current overlay first: a kept view still inside a parent cannot be
            // added again, and only one overlay shows.
            mBodyOverlayContainer.removeAllViews();
            mBodyOverlayContainer.addView(overlayView);
            mBodyOverlayContainer.setVisibility(View.VISIBLE);
            // Runs on every show, including reuse of a kept view, so it is where the overlay's
            // state is reset.
            onBodyOverlayShown(layoutId, overlayView);
        }
    }

    protected void dismissBodyOverlay() {
        // The inflated overlays stay in mBodyOverlayViews for the next show.
        mBodyOverlayContainer.removeAllViews();
        mBodyOverlayContainer.setVisibility(View.GONE);
    }

    public final String getFlag() {
        return TAG;
    }

    public final <E extends View> E getView(View parentView, int id) {
        // The caller's type is not checked; a mismatch throws ClassCastException at the call site.
        return parentView.findViewById(id);
    }

    /**
     * Looks in the fragment's root, which exists from onCreateView on.
     */
    public final <E extends View> E getView(int id) {
        return mRootView.findViewById(id);
    }

    public final void showSnackBar(String msg) {
        // Does nothing before the fragment is first attached.
        if (mActivity != null) {
            mActivity.showSnackBar(msg);
        }
    }

    public final void showSnackBar(View view, String msg) {
        if (mActivity != null) {
            mActivity.showSnackBar(view, msg);
        }
    }
}
