/*
 * A ListView with a load-more footer. When the list is longer than one screen and scrolled to its
 * footer with auto-load on, it shows a loading state and asks the listener for more data; in
 * manual mode the footer is tapped instead. currentState picks the footer's text and spinner, and
 * updateFooterView also sets mIsLoadingMore, which guards against repeat requests. After each load
 * the caller reports back through setLoadingComplete or setHasMore, and setLoadingFailure stops
 * scroll-triggered loading.
 */
package com.lanvivio.yixueyingxiang.app.framework.wigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvivio.yixueyingxiang.R;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener{

    private View mFooterView;
    private View mFooterInnerView;
    private TextView mLoadMoreView;
    private ProgressBar mProgressBar;

    private OnLoadingMoreListener mOnLoadMoreListener;

    /**
     * Footer states; updateFooterView maps each one to a text and a spinner visibility.
     */
    private static final int NONE =0;
    private static final int LOADING=1;
    private static final int NO_MORE=2;
    private static final int LOAD_FAILURE=3;

    //列表当前的加载状态
    private int currentState=NONE;
    //是否正在加载
    private boolean mIsLoadingMore=false;


    //是否滚动到底部
    private boolean mIsScrollToBottom;
    //是否自动加载，默认可以自动加载,当设置自动加载失败后不在自动加载
    private boolean mIsAutoLoad=true;
    //最终是否自动加载
    private boolean mFinallyIsAutoLoad=true;
    //数据长度是否大于一页
    private boolean mIsMoreThanOnePage=false;
    //是否还有更多数据
    private boolean mHasMore=true;
    private String mLoadingText="正在加载...";
    private String mOnClickText="点击加载更多";
    private String mNoMoreText="已经到底了";
    private String mLoadFailureText="加载失败，点击重新加载";

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The footer is added in the constructor, before any adapter is set, so it is part of the
        // list from the start.
        initFooterView();
        setOnScrollListener(this);
    }
    /**
     * 初始化脚部布局
     */
    private void initFooterView() {
        mFooterView=View.inflate(getContext(), R.layout.listview_foot_loadmore,null);
        mFooterInnerView=mFooterView.findViewById(R.id.foot_loadmore_layout);
        mLoadMoreView=(TextView)mFooterView.findViewById(R.id.foot_loadmore_text);
        mProgressBar=(ProgressBar)mFooterView.findViewById(R.id.foot_loadmore_progressbar);
        addFooterView(mFooterView);
        setOverscrollFooter(getResources().getDrawable(R.color.transparent));
        updateFooterView();
        initDefaultListener();
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //当listview的item数量大于一页的数量的时候再显示加载视图
        if (totalItemCount>visibleItemCount&&visibleItemCount>0){
            mIsMoreThanOnePage=true;
            mFooterInnerView.setVisibility(VISIBLE);
            if (getLastVisiblePosition()!=0&&getLastVisiblePosition()==totalItemCount-1){
                mIsScrollToBottom=true;
                if (mHasMore){
                    //当有更多数据的时候才执行加载
                    if (!mIsLoadingMore&&mOnLoadMoreListener!=null&&mIsAutoLoad){
                        currentState=LOADING;
                        updateFooterView();
                        mOnLoadMoreListener.onLoadingMore();
                    }
                }

            }else {
                mIsScrollToBottom=false;
            }
        }else{
            mIsMoreThanOnePage=false;
            mFooterInnerView.setVisibility(GONE);
        }
    }
    /**
     * Keeps mIsLoadingMore in step with currentState: it is true only for LOADING.
     */
    private void updateFooterView(){
        switch (currentState){
            case NONE:
                mIsLoadingMore=false;
                mProgressBar.setVisibility(INVISIBLE);
                mLoadMoreView.setText(mOnClickText);
                break;
            case LOADING:
                mIsLoadingMore=true;
                mProgressBar.setVisibility(VISIBLE);
                mLoadMoreView.setText(mLoadingText);
                break;
            case NO_MORE:
                mIsLoadingMore=false;
                mProgressBar.setVisibility(INVISIBLE);
                mLoadMoreView.setText(mNoMoreText);
                break;
            case LOAD_FAILURE:
                mIsLoadingMore=false;
                mProgressBar.setVisibility(INVISIBLE);
                mLoadMoreView.setText(mLoadFailureText);
                break;
            default:
                mIsLoadingMore=false;
                mProgressBar.setVisibility(INVISIBLE);
                mLoadMoreView.setText(mOnClickText);
        }
    }

    /**
     * Applies the default auto-load mode, which disables the footer; its click handler responds
     * only once the footer is enabled, i.e. in manual mode.
     */
    private void initDefaultListener(){
        setAutoLoad(mFinallyIsAutoLoad);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnLoadMoreListener!=null){
                    // Restores the configured mode, undoing the switch made by setLoadingFailure.
                    setAutoLoad(mFinallyIsAutoLoad);
                    currentState=LOADING;
                    updateFooterView();
                    mOnLoadMoreListener.onLoadingMore();
                }
            }
        });
    }
    /**
     * 本次加载已完成
     */
    public void setLoadingComplete() {
        mIsLoadingMore=false;
        currentState=mHasMore?NONE:NO_MORE;
        updateFooterView();
        if (!mHasMore){
            mFooterView.setEnabled(false);
        }else {
            if (mIsAutoLoad){
                mFooterView.setEnabled(false);
            }else {
                mFooterView.setEnabled(true);
            }
        }
    }

    /**
     * Updates the footer text at once but leaves the footer's enabled state unchanged.
     */
    public void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
        currentState=mHasMore?NONE:NO_MORE;
        updateFooterView();
    }
    /**
     * mFinallyIsAutoLoad keeps the configured mode, so a footer tap can restore it after a
     * failure.
     */
    public void setAutoLoad(boolean autoLoad) {
        this.mIsAutoLoad = autoLoad;
        mFinallyIsAutoLoad = autoLoad;
        if (mIsAutoLoad){
            mFooterView.setEnabled(false);
        }else {
            mFooterView.setEnabled(true);
        }
    }

    /**
     * Clears only the live flag, so scrolling no longer triggers loads while the configured mode
     * is kept.
     */
    public void setLoadingFailure(){
        mIsAutoLoad=false;
    }

    public interface OnLoadingMoreListener{
        void onLoadingMore();
    }

    public void setOnLoadingMoreListener(OnLoadingMoreListener listener){
        this.mOnLoadMoreListener=listener;
    }
}
