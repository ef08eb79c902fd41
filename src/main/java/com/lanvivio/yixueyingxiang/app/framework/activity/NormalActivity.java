/*
 * Activity base that builds every screen from one base layout holding a header container, a body
 * container and an overlay container above the body. onCreate fixes the order:
 * dealLogicBeforeInitViews, header inflation (or hiding the header when getHeadViewId is 0), body
 * inflation, ButterKnife binding, initBodyViews, dealLogicAfterInitViews, setListeners, then
 * optional EventBus registration. Overlay views such as loading or error screens are inflated once
 * per layout id, cached, and swapped into the overlay container one at a time. It also filters
 * repeated clicks and repeated snackbar messages.
 */
package com.lanvivio.yixueyingxiang.app.framework.activity;

import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public abstract class NormalActivity extends BaseActivity implements View.OnClickListener {
    private FrameLayout mHeadContainer;
    private FrameLayout mBodyContainer;

    protected View mHeadView;
    protected View mBodyView;

    private LayoutInflater mLayoutInflater;

    private View mBaseLayout;
    private int mCurrentClickId;

    private View mTopView;

    private SparseArray<View> mBodyOverlayViews = new SparseArray<>();
    private FrameLayout mBodyOverlayContainer;
    private String mLastShowContent = "";
    private long mLastShowTime;

    protected abstract void onBodyOverlayShown(int layoutId, View view);

    protected abstract void setListeners();

    public abstract int getHeadViewId();

    public abstract int getContentViewId();

    public abstract void initBodyViews(View rootView);

    protected abstract void initHeadViews(View rootView);

    protected abstract void onClickEvent(int id, View v);

    protected void dealLogicAfterInitViews() {

    }

    protected void dealLogicBeforeInitViews() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mLayoutInflater = LayoutInflater.from(this);
        mBaseLayout = View.inflate(this, R.layout.activity_layout_base, null);
        setContentView(mBaseLayout);
        // This runs after setContentView, so findViewById works, but the container fields are
        // still null and no header or body exists yet.
        dealLogicBeforeInitViews();

        mHeadContainer = getView(R.id.head_container);
        mBodyContainer = getView(R.id.body_container);
        mBodyOverlayContainer = getView(R.id.body_overlay_container);

        if (getHeadViewId() != 0) {
            // With a root and attachToRoot true, inflate returns the container itself, so
            // mHeadView and mBodyView are the FrameLayouts that hold the inflated layouts.
            mHeadView = this.mLayoutInflater.inflate(getHeadViewId(), mHeadContainer, true);
            initHeadViews(mHeadView);
        } else {
            mHeadContainer.setVisibility(View.GONE);
        }
        mBodyView = this.mLayoutInflater.inflate(getContentViewId(), mBodyContainer, true);
        ButterKnife.bind(this);
        initBodyViews(mBodyView);
        dealLogicAfterInitViews();
        setListeners();
        // Calling onMsgReceived with null is a probe: a subclass that returns true opts into
        // EventBus and must handle the null argument. onDestroy repeats the probe, so the answer
        // must stay the same or unregistration will not match registration.
        if (onMsgReceived(null)) {
            EventBus.getDefault().register(this);
        }
    }

    public boolean onMsgReceived(MessageEvent messageEvent) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // A click is dropped only when isDoubleClick() reports true and the id matches the
        // previous click; a click on a different view always gets through.
        if (!isDoubleClick() || this.mCurrentClickId != v.getId()) {
            this.mCurrentClickId = v.getId();
            onClickEvent(v.getId(), v);
        }
    }

    /**
     * The cast to T is unchecked, so asking for the wrong view type fails with ClassCastException
     * at the caller.
     */
    protected final <T extends View> T getView(int id) {
        return findViewById(id);
    }

    protected final <T extends View> T getView(View v, int id) {
        return v.findViewById(id);
    }

    @Override
    protected void onDestroy() {
        if (onMsgReceived(null)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    protected void showBodyOverlay(int layoutId) {
        if (layoutId != 0) {
            View overlayView = this.mBodyOverlayViews.get(layoutId);
            if (overlayView == null) {
                overlayView = View.inflate(this, layoutId, null);
                this.mBodyOverlayViews.put(layoutId, overlayView);
            }
            // Clearing first keeps one overlay on screen and detaches a cached view so it can be
            // added again.
            this.mBodyOverlayContainer.removeAllViews();
            this.mBodyOverlayContainer.addView(overlayView);
            this.mBodyOverlayContainer.setVisibility(View.VISIBLE);
            // The hook runs after attachment, so it can find overlay views through the activity.
            onBodyOverlayShown(layoutId, overlayView);
        }
    }

    protected void dismissBodyOverlay() {
        // The cache is kept, so the next showBodyOverlay reuses the same view along with its
        // state.
        this.mBodyOverlayContainer.removeAllViews();
        this.mBodyOverlayContainer.setVisibility(View.GONE);
    }

    public final void showSnackBar(String content) {
        showSnackBar(this.mBaseLayout, content);
    }

    public final void showSnackBar(View view, String content) {
        try {
            // A message is shown when its text differs from the last one or more than 2000 ms have
            // passed. For the same text shown at 0 ms, 1500 ms and 2100 ms, the first and third
            // appear and the second is skipped.
            if (view != null && (!this.mLastShowContent.equals(content)
                    || System.currentTimeMillis() - this.mLastShowTime > 2000)) {
                Snackbar bar = Snackbar.make(view, content, Snackbar.LENGTH_SHORT);
                initSnackBar(bar);
                bar.show();
                this.mLastShowContent = content;
                this.mLastShowTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showSnackBar(String confirmText, String mContent) {
        try {
            // The bar stays until dismissed and bypasses the repeat filter; tapping the action
            // still dismisses it, although the listener itself does nothing.
            Snackbar bar = Snackbar.make(mBaseLayout, mContent, Snackbar.LENGTH_INDEFINITE)
                    .setAction(confirmText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
            initSnackBar(bar);
            bar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initSnackBar(Snackbar bar) {
        try {
            // The casts rely on Snackbar's internal view structure; any mismatch is caught, and
            // the bar then shows unstyled.
            Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) bar.getView();
            SnackbarContentLayout snackbarTextLayout = (SnackbarContentLayout) layout.getChildAt(0);
            TextView textView = snackbarTextLayout.getMessageView();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
            textView.setLayoutParams(params);
            textView.setMaxLines(3);
            // setTextAlignment exists only from API 17.
            if (Build.VERSION.SDK_INT >= 17) {
                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
