/*
 * Shows a paged list of slides favorited by one user, loaded from the slides endpoint filtered by
 * that user's id, and keeps the list in step with favorite changes posted on the event bus.
 * newInstance stores the user id in the arguments, and dealLogicBeforeInitViews turns it into
 * mUrl, which both request paths read, so it must run before any request. fetchSlide replaces
 * mSlideList with the first page on first visibility, on resume and on pull-to-refresh, while
 * loadSlide appends the next page using the current list size as the offset. mSlideList is the
 * data behind the adapter, so each change to it is paired with a matching notify call.
 */
package com.lanvivio.yixueyingxiang.app.mine.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.MessageEvent;
import com.lanvivio.yixueyingxiang.app.bean.rest.RestListBean;
import com.lanvivio.yixueyingxiang.app.bean.rest.SlideBean;
import com.lanvivio.yixueyingxiang.app.courseware.activity.CourseWareDetailActivity;
import com.lanvivio.yixueyingxiang.app.courseware.adapter.CourseWareRecyclerAdapter;
import com.lanvivio.yixueyingxiang.app.framework.adapter.recycler.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.decoration.HorizontalDividerItemDecoration;
import com.lanvivio.yixueyingxiang.app.framework.fragment.CommonFragment;
import com.lanvivio.yixueyingxiang.app.framework.utils.BackgroundUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.LogUtil;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.VpSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CollectSlideFragment2 extends CommonFragment {

    private VpSwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerCourseware;

    private CommonAdapter<SlideBean> mCoursewareAdapter;
    /**
     * Rows shown by mCoursewareAdapter; row i is element i, which the event handler, the click
     * listener and the paging offset all rely on.
     */
    private List<SlideBean> mSlideList = new ArrayList<>();

    private String mUrl = "";
    private int mUserId = 0;

    /**
     * Applies a POST event carrying a SlideBean to the list. A slide already shown is dropped when
     * its favorited value is 0 and updated in place otherwise. An unknown slide is put at the top
     * only when favorited is above 0. With ThreadMode.POSTING the handler runs on whatever thread
     * posted the event.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.POSTING)
    public boolean onMsgReceived(MessageEvent msg) {
        if (msg != null && msg.getType() == MessageEvent.Type.POST) {
            SlideBean inputBean = (SlideBean) msg.getMsg();
            // -1 and null mean "not found"; position is only read once slideBean has been found.
            int position = -1;
            SlideBean slideBean = null;
            LogUtil.e(getFlag() + " onMsgReceived" + inputBean.getId());
            // Linear scan by id; the first match wins, so a later row with the same id is left
            // alone.
            for (int i = 0; i < mSlideList.size(); i++) {
                if (mSlideList.get(i).getId() == inputBean.getId()) {
                    slideBean = mSlideList.get(i);
                    position = i;
                    break;
                }
            }
            if (slideBean != null) {
                if (inputBean.getFavorited() == 0) {
                    mCoursewareAdapter.remove(position);
                } else {
                    // Copies the new state into the existing object, so the list keeps the same
                    // instance, then redraws just that row.
                    slideBean.copy(inputBean);
                    mCoursewareAdapter.notifyItemChanged(position);
                }
            } else {
                if (inputBean.getFavorited() > 0) {
                    // Example: with three rows, a newly favorited slide becomes row 0 and the old
                    // rows shift to 1 through 3.
                    mSlideList.add(0, inputBean);
                    mCoursewareAdapter.notifyItemInserted(0);
                }
            }
        }
        return true;
    }

    /**
     * Builds the fragment with the user id in its arguments; dealLogicBeforeInitViews reads it
     * back under the same key.
     */
    public static CollectSlideFragment2 newInstance(int userId) {
        CollectSlideFragment2 fragment = new CollectSlideFragment2();
        Bundle bundle = new Bundle();
        bundle.putInt("collect_user_id", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        // Precondition: the fragment must be created through newInstance, since only that sets the
        // arguments read here.
        mUserId = getArguments().getInt("collect_user_id");
        // Example: user id 7 gives Urls.SLIDES + "?favorites__user=7".
        mUrl = Urls.SLIDES + "?favorites__user=" + mUserId;
    }

    @Override
    public int getContentId() {
        return R.layout.fragment_courseware2;
    }

    @Override
    public void initContentViews(View view) {
        mRefreshLayout = (VpSwipeRefreshLayout) getView(R.id.fragment_courseware_refresh);
        // Keeps the layout's spinner hidden on this screen.
        getView(R.id.fragment_courseware_spinner).setVisibility(View.GONE);
        mRecyclerCourseware = (RecyclerView) getView(R.id.fragment_courseware);
        mRefreshLayout.setColorSchemeResources(R.color.theme_color);
        // initSlide creates mCoursewareAdapter, which setListeners and onResume both read.
        initSlide();
    }

    @Override
    protected void dealLogicOnFirstVisibleToUser() {
        super.dealLogicOnFirstVisibleToUser();
        fetchSlide();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check skips the reload before initSlide has built the adapter; after that, each
        // resume refetches the first page.
        if (mCoursewareAdapter != null) {
            fetchSlide();
        }
    }

    @Override
    protected void setListeners() {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchSlide();
            }
        });
        // Load-more is bound to mRecyclerCourseware, so reaching the end of the list calls
        // loadSlide.
        mCoursewareAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadSlide();
            }
        }, mRecyclerCourseware);
        mCoursewareAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Guards against a position outside mSlideList before indexing into it.
                if (position >= 0 && position < mSlideList.size()) {
                    SlideBean bean = mSlideList.get(position);
                    CourseWareDetailActivity.startAction(mActivity, bean);
                }
            }
        });
    }

    private void initSlide() {
        mRecyclerCourseware.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerCourseware.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mActivity)
                .colorResId(R.color.body_divider).size((int) (Screen.SCALE * 1)).build());
        ((SimpleItemAnimator) mRecyclerCourseware.getItemAnimator()).setSupportsChangeAnimations(false);
        mCoursewareAdapter = new CourseWareRecyclerAdapter(mSlideList);
        mRecyclerCourseware.setAdapter(mCoursewareAdapter);
    }

    /**
     * Replaces the list with the first page. On failure the rows already shown stay, and the error
     * background appears only when nothing is listed. onFinish hides the body overlay and stops
     * the refresh spinner.
     */
    private void fetchSlide() {
        objectGetRequest(mUrl, new TypeToken<RestListBean<SlideBean>>() {
                }.getType(),
                new RequestCallback<RestListBean<SlideBean>>() {
                    @Override
                    public void onSuccess(RestListBean<SlideBean> bean) {
                        List<SlideBean> slideData = bean.getResults();
                        mSlideList.clear();
                        if (!CollectionsUtil.isEmpty(slideData)) {
                            mSlideList.clear();
                            mSlideList.addAll(slideData);
                            // 有数据的时候不显示背景
                            mRecyclerCourseware.setBackgroundResource(0);
                        } else {
                            BackgroundUtil.showEmptyBackground(mRecyclerCourseware);
                        }
                        // The whole list was swapped, so every row is redrawn. loadMoreComplete
                        // then resets load-more, so the next scroll to the end can page again.
                        mCoursewareAdapter.notifyDataSetChanged();
                        mCoursewareAdapter.loadMoreComplete();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        if (CollectionsUtil.isEmpty(mSlideList)) {
                            BackgroundUtil.showNetworkErrorBackground(mRecyclerCourseware);
                        }
                        showSnackBar("获取数据失败");
                    }

                    @Override
                    public void onFinish() {
                        dismissBodyOverlay();
                        mRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Appends the next page. The offset is the number of rows already held, so with 20 rows the
     * request ends "&offset=20".
     */
    private void loadSlide() {
        // mUrl already carries a query string
        objectGetRequest(mUrl + "&offset=" + mSlideList.size(), new TypeToken<RestListBean<SlideBean>>() {
                }.getType(),
                new RequestCallback<RestListBean<SlideBean>>() {
                    @Override
                    public void onSuccess(RestListBean<SlideBean> bean) {
                        BackgroundUtil.showWhiteEmptyBackground(mRecyclerCourseware);
                        List<SlideBean> slideData = bean.getResults();
                        if (!CollectionsUtil.isEmpty(slideData)) {
                            // start is read before addAll, so the announced range begins right
                            // after the old last row, e.g. rows 20 to 29 for a page of 10.
                            int start = mSlideList.size();
                            mSlideList.addAll(slideData);
                            // Rows added here are announced to the adapter before load-more
                            // completes.
                            mCoursewareAdapter.notifyItemRangeInserted(start, slideData.size());
                            mCoursewareAdapter.loadMoreComplete();
                        } else {
                            // An empty page means there is nothing further, so load-more stops
                            // asking.
                            mCoursewareAdapter.loadMoreEnd();
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        // loadMoreFail lets the user retry this page; the existing rows stay as
                        // they were.
                        mCoursewareAdapter.loadMoreFail();
                    }
                });
    }
}
