/*
 * Turns a ListView into a pull-to-refresh list with a load-more footer. Touch events drive a state
 * machine (DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING) that moves the header by
 * changing its top padding by 1/RATIO of the finger's travel. Releasing past the threshold enters
 * REFRESHING and calls OnRefreshListener; the header stays open until the owner calls
 * onRefreshComplete, which returns to DONE and slides it out. Padding animations are Runnables
 * posted on this view. The scroll listener records the first visible item, which gates pulling,
 * and fires OnLoadListener when scrolling stops on the footer, then blocks further loads until
 * onLoadComplete.
 */
package com.lanvivio.yixueyingxiang.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvivio.yixueyingxiang.R;

public class RefreshListView extends ListView {

    private static final String TAG = "下拉刷新，上拉自动加载";
    private static final int DONE = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int PULL_TO_REFRESH = 3;
    private static final int REFRESHING = 4;
    /**
     * Example: with a 60 px header, a 90 px drag gives padding 30 - 60 = -30 (half shown), and a
     * 180 px drag gives padding 0 (fully shown).
     */
    private static final int RATIO = 3;// 界面上偏移距离与实际padding距离的比例
    private View mHeadView;
    private View mFootView;
    private ImageView mHeadProgress;
    private ImageView mFootProgress;
    private TextView mHeadTip;
    private MorePaddingSetRunnable morePaddingSetRunnable;
    private LessPaddingSetRunnable lessPaddingSetRunnable;
    private int refreshState;// 刷新状态
    private Animation animRotate;// 图标动画
    private int startY;// 第一次触摸到时的位置
    /**
     * Set only in RELEASE_TO_REFRESH and REFRESHING, clamped to at least 0, and handed to
     * MorePaddingSetRunnable on release.
     */
    private int moreDisPadding;// 多出的padding,需要通过runnable不断缩小
    /**
     * Clamped to no less than -mHeadViewHeight and handed to LessPaddingSetRunnable when the state
     * returns to DONE.
     */
    private int lessDisPadding;// 不足的padding,需要通过runnable不断增大
    private boolean isBack;
    /**
     * Updated from onScroll; 0 means the header row is the first visible row, the only case in
     * which a pull can start.
     */
    private int firstItemIndex;
    /**
     * True while a gesture is being tracked from startY; cleared on release or when a pull falls
     * back to DONE.
     */
    private boolean isRecored;
    private int mHeadViewWidth;
    private int mHeadViewHeight;
    private OnRefreshListener refreshListener;
    private scroll scroll;
    private OnLoadListener onLoadListener;
    private boolean isLoadFull;
    private boolean isLoading;
    private boolean loadEnable = true; // 是否开启加载功能
    /**
     * Compared against the result count in setResultSize to decide whether the footer is shown.
     */
    private int pageSize = 10;

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void hideHeadView() {
        mHeadView.setVisibility(View.GONE);
    }

    public void showHeadView() {
        if (mHeadView.getVisibility() == View.GONE) {
            mHeadView.setVisibility(View.VISIBLE);
        }
    }

    public RefreshListView(Context context) {
        super(context);
        init(context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The header is measured before any layout pass so its height is known here, then hidden by a
     * negative top padding equal to that height. Header and footer are added as non-selectable
     * rows, and the footer spinner starts rotating at once.
     */
    private void init(Context mContext) {
        mHeadView = android.view.View.inflate(mContext, R.layout.refresh_listview_header1, null);
        mFootView = android.view.View.inflate(mContext, R.layout.refresh_listview_footer, null);
        mHeadTip = (TextView) mHeadView.findViewById(R.id.tv_head_tip);
        mHeadProgress = (ImageView) mHeadView.findViewById(R.id.iv_head_rotation);
        mFootProgress = (ImageView) mFootView.findViewById(R.id.pro_foot_tip);
        measureView(mHeadView);// 测量
        mHeadViewHeight = mHeadView.getMeasuredHeight();
        mHeadViewWidth = mHeadView.getMeasuredWidth();
        // 隐藏header,通过setPadding
        mHeadView.setPadding(0, -1 * mHeadViewHeight, 0, 0);
        mHeadView.invalidate();
        addHeaderView(mHeadView, null, false);
        addFooterView(mFootView, null, false);
        setOnScrollListener(onScrollListener);
        animRotate = AnimationUtils.loadAnimation(mContext, R.anim.rotate_progress);
        LinearInterpolator lir = new LinearInterpolator();// 匀速旋转
        animRotate.setInterpolator(lir);
        mFootProgress.startAnimation(animRotate);
        refreshState = DONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:// 按下时候的操作
            if (firstItemIndex == 0) {// 判断listview是否是在顶部
                // 执行按下操作，并且记录下的Y坐标
                isRecored = true;
                startY = (int) ev.getY();
                Print(TAG, startY + "");
            } else {
                Print(TAG, "首次触摸时firstItemIndex不为0,不执行下拉刷新");
            }
            break;

        case MotionEvent.ACTION_UP:// 松手时候的操作
            isRecored = false;
            // Released before the threshold: DONE makes changeHeadView post a
            // LessPaddingSetRunnable that slides the header back to hidden.
            if (refreshState == PULL_TO_REFRESH) {
                Print(TAG, "PULL_TO_REFRESH状态松手,回到原始状态");
                refreshState = DONE;
                changeHeadView();
            } else if (refreshState == RELEASE_TO_REFRESH) {
                Print(TAG, "RELEASE_TO_REFRESH状态松手,回到原始状态");
                // Released past the threshold: the overshoot in moreDisPadding is animated down to
                // 0 so the header rests fully visible while the listener refreshes.
                refreshState = REFRESHING;
                changeHeadView();
                if (morePaddingSetRunnable != null) {
                    morePaddingSetRunnable.stop();
                }
                morePaddingSetRunnable = new MorePaddingSetRunnable(moreDisPadding);
                post(morePaddingSetRunnable);
                onRefreshing();
            } else if (refreshState == REFRESHING) {
                // Released after dragging further during a refresh: any running animation is
                // stopped and the extra padding shrinks back to 0.
                if (firstItemIndex == 0) {
                    if (morePaddingSetRunnable != null) {
                        morePaddingSetRunnable.stop();
                    }
                    if (lessPaddingSetRunnable != null) {
                        lessPaddingSetRunnable.stop();
                    }
                    morePaddingSetRunnable = new MorePaddingSetRunnable(moreDisPadding);
                    post(morePaddingSetRunnable);
                } else {
                    Print(TAG, "REFRESHING状态松手,保持该状态,headView被推出顶部");
                }
            }
            break;
        case MotionEvent.ACTION_MOVE:// 拖动时候的操作
        // CANCEL takes the same path as MOVE and uses its last Y position.
        case MotionEvent.ACTION_CANCEL:
            int currentY = (int) ev.getY();
            // A drag that began below the top starts recording only once the list reaches the top,
            // so the pull distance is measured from that point.
            if (!isRecored && firstItemIndex == 0) {
                // 开始记录操作
                isRecored = true;
                Print(TAG, "从移动状态执行下拉刷新,开始记录...,isRecored:" + isRecored);
                startY = currentY;
            }
            if (isRecored) {
                // Only a downward movement leaves DONE.
                if (refreshState == DONE && (currentY - startY) > 0) {
                    // 如果在原始状态的时候
                    refreshState = PULL_TO_REFRESH;
                    changeHeadView();
                }
                if (refreshState == PULL_TO_REFRESH) {
                    // Keeps the list pinned to its first row while the header grows.
                    setSelection(0); // 把listview的选中项设置为第一个
                    mHeadView.setPadding(0, (currentY - startY) / RATIO - mHeadViewHeight, 0, 0);// 以偏移量的1/RATIO显示
                    rotateCycle(currentY - startY);
                    lessDisPadding = (currentY - startY) / RATIO - mHeadViewHeight;
                    if (lessDisPadding <= -mHeadViewHeight) {
                        lessDisPadding = -mHeadViewHeight;
                    }
                    // Threshold is padding reaching 0: for a 60 px header the finger must travel
                    // 180 px.
                    if ((currentY - startY) / RATIO >= mHeadViewHeight) {
                        // 准备松开
                        refreshState = RELEASE_TO_REFRESH;
                        isBack = true;
                        changeHeadView();
                    } else if (currentY - startY <= 0) {
                        // 如果移动到界面的原始状态
                        refreshState = DONE;
                        changeHeadView();
                    }
                }
                // These blocks are separate ifs, not else-ifs, so a state entered in one block is
                // handled by the next block in the same event.
                if (refreshState == RELEASE_TO_REFRESH) {
                    setSelection(0); // 把listview的选中项设置为第一个
                    mHeadView.setPadding(0, (currentY - startY) / RATIO - mHeadViewHeight, 0, 0);
                    rotateCycle(currentY - startY);
                    lessDisPadding = (currentY - startY) / RATIO - mHeadViewHeight;
                    if (lessDisPadding <= -mHeadViewHeight) {
                        lessDisPadding = -mHeadViewHeight;
                    }
                    // Overshoot beyond full visibility: a 60 px header and a 240 px drag give 80 -
                    // 60 = 20.
                    moreDisPadding = (currentY - startY) / RATIO - mHeadViewHeight;
                    if (moreDisPadding <= 0) {
                        moreDisPadding = 0;
                    }
                    if ((currentY - startY) / RATIO < mHeadViewHeight) {
                        // 往回拉的过程中小于offset/RATIO
                        refreshState = PULL_TO_REFRESH;
                        changeHeadView();
                    }
                }
                // During a refresh the header already sits at padding 0, so the drag is added
                // directly without subtracting the header height.
                if (refreshState == REFRESHING && (currentY - startY) > 0) {
                    // 继续下拉的过程中
                    mHeadView.setPadding(0, (currentY - startY) / RATIO, 0, 0);
                    lessDisPadding = (currentY - startY) / RATIO;
                    if (lessDisPadding <= -mHeadViewHeight) {
                        lessDisPadding = -mHeadViewHeight;
                    }
                    moreDisPadding = (currentY - startY) / RATIO;
                    if (moreDisPadding <= 0) {
                        moreDisPadding = 0;
                    }
                }
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Animates the top padding from disP down to 0 over 200 ms with a decelerating curve,
     * reposting itself every 16 ms until it reaches 0 or stop() is called. The first run only
     * records the start time.
     */
    private class MorePaddingSetRunnable implements Runnable {
        private long startTime = -1;
        private int disP;
        /**
         * Starts above 0 so the first run, which sets no padding, reposts; a later run that
         * reaches 0 stops the loop.
         */
        private int currentPadding = 1;
        private boolean canRunning = true;
        private Interpolator interpolator = new DecelerateInterpolator();

        public MorePaddingSetRunnable(int disPadding) {
            disP = disPadding;
        }

        @Override
        public void run() {
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            } else {
                // Maps elapsed time onto 0..1000 across 200 ms; for example 100 ms gives 500, and
                // anything past 200 ms is capped at 1000.
                long normalizedTime = 1000 * (System.currentTimeMillis() - startTime) / 200;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);
                int deltaP = Math.round(disP
                        * interpolator.getInterpolation(normalizedTime / 1000f));
                // Example: with disP 20, at 1000 the curve returns 1, deltaP is 20 and padding
                // becomes 0, which ends the loop.
                currentPadding = disP - deltaP;
                mHeadView.setPadding(0, currentPadding, 0, 0);
            }
            if (canRunning && currentPadding > 0) {
                postDelayed(this, 16);
            } else {
                stop();
            }
        }

        public void stop() {
            RefreshListView.this.removeCallbacks(this);
            canRunning = false;

        }

    }

    /**
     * Animates the top padding from disP down to -mHeadViewHeight (fully hidden) over 200 ms,
     * reposting every 16 ms until hidden or stopped.
     */
    private class LessPaddingSetRunnable implements Runnable {
        private long startTime = -1;
        /**
         * -1 lies above -mHeadViewHeight for any header taller than 1 px, so the first run
         * reposts.
         */
        private int currentPadding = -1;
        private int disP;
        private boolean canRunning = true;
        private Interpolator interpolator = new DecelerateInterpolator();

        public LessPaddingSetRunnable(int disPadding) {
            disP = disPadding;
        }

        @Override
        public void run() {
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            } else {
                long normalizedTime = 1000 * (System.currentTimeMillis() - startTime) / 200;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);
                // The distance covered is disP + mHeadViewHeight: from -30 with a 60 px header it
                // travels 30 px and ends at -60.
                int deltaP = Math.round((disP + mHeadViewHeight)
                        * interpolator.getInterpolation(normalizedTime / 1000f));
                currentPadding = disP - deltaP;
                mHeadView.setPadding(0, currentPadding, 0, 0);
            }
            if (canRunning && currentPadding > -mHeadViewHeight) {
                postDelayed(this, 16);
            } else {
                stop();
            }
        }

        public void stop() {
            RefreshListView.this.removeCallbacks(this);
            canRunning = false;
        }

    }

    /**
     * Turns the header icon by one degree per pixel of drag (90 px gives 90 degrees), pivoting on
     * the centre taken from its layout params.
     */
    private void rotateCycle(int del) {
        float angle = del;
        ViewGroup.LayoutParams lp = mHeadProgress.getLayoutParams();
        mHeadProgress.setScaleType(ImageView.ScaleType.MATRIX);
        Matrix matrix = new Matrix();
        matrix.postRotate(angle, lp.width / 2f, lp.height / 2f);
        mHeadProgress.setImageMatrix(matrix);

    }

    /**
     * Sets the tip text and icon animation for the current state; DONE also stops both padding
     * animations so they don't compete, then slides the header out from lessDisPadding.
     */
    private void changeHeadView() {
        switch (refreshState) {
        case PULL_TO_REFRESH:
            mHeadTip.setText("下拉刷新...");
            break;

        case RELEASE_TO_REFRESH:
            mHeadTip.setText("松开刷新...");
            break;

        case REFRESHING:
            mHeadProgress.startAnimation(animRotate);
            mHeadTip.setText("正在刷新...");
            break;
        case DONE:
            // DONE reached mid-drag only ends the recording. Otherwise, as after
            // onRefreshComplete, a positive value is clamped to 0 so hiding starts from the fully
            // shown position.
            if (isRecored) {
                isRecored = false;
            } else {
                if (lessDisPadding >= 0) {
                    lessDisPadding = 0;
                }
            }
            isBack = false;
            mHeadProgress.clearAnimation();
            mHeadTip.setText("下拉刷新...");
            if (lessPaddingSetRunnable != null) {
                lessPaddingSetRunnable.stop();
            }
            if (morePaddingSetRunnable != null) {
                morePaddingSetRunnable.stop();
            }
            lessPaddingSetRunnable = new LessPaddingSetRunnable(lessDisPadding);
            post(lessPaddingSetRunnable);
            break;
        default:
            break;
        }
    }

    private void onRefreshing() {
        if (refreshListener != null) {
            refreshListener.toRefresh();
        }
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public interface OnRefreshListener {
        public void toRefresh();
    }

    public void setScroll(RefreshListView.scroll scroll) {
        this.scroll = scroll;
    }

    public interface scroll {
        public void onScrollState(int scrollState);
    }

    /**
     * Must be called by the owner when a refresh finishes; until then the header stays in
     * REFRESHING.
     */
    public void onRefreshComplete() {
        refreshState = DONE;
        changeHeadView();
    }

    /**
     * Installed in init as the list's scroll listener; scroll-state changes reach outside code
     * through the scroll callback set with setScroll.
     */
    private OnScrollListener onScrollListener = new OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            isNeedLoad(view, scrollState);
            if (scroll != null) {
                scroll.onScrollState(scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            firstItemIndex = firstVisibleItem;
        }
    };

    public void hideFootView() {
        this.mFootView.setVisibility(View.GONE);
    }

    /**
     * Example: with pageSize 10, a result of 7 hides the footer and a result of 10 shows it.
     */
    public void setResultSize(int resultSize) {
        if (resultSize < pageSize) {
            this.mFootView.setVisibility(View.GONE);
        } else {
            this.mFootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads only when scrolling comes to rest, no load is pending and the last visible row is the
     * footer; isLoading then stays true until onLoadComplete.
     */
    private void isNeedLoad(AbsListView view, int scrollState) {
        if (!loadEnable) {
            return;
        }
        try {
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && !isLoading) {
                if (view.getLastVisiblePosition() == view.getPositionForView(mFootView)) {
                    if (!isLoadFull) {
                        onLoad();
                        isLoading = true;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Must be called after each load so the next stop on the footer can load again.
     */
    public void onLoadComplete() {
        isLoading = false;
    }

    public void onLoad() {
        if (onLoadListener != null) {
            onLoadListener.onLoad();
        }
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public interface OnLoadListener {
        public void onLoad();
    }

    /**
     * Height is unspecified unless the layout params give a fixed positive height; width comes
     * from the params against a zero parent spec. The measured size is what init reads.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * false, so Print writes nothing in the shown code.
     */
    private Boolean isShowLog = false;

    public void Print(String tag, String log) {
        if (isShowLog) {
            Log.e(tag, log);
        }
    }
}
