/*
 * Shows slide search results for one key in a paged list with pull-to-refresh and load-more. The
 * key comes from the fragment arguments. The first time the fragment becomes visible, fetchSlide
 * requests the first page from generateUrl and replaces mSearchSlides. loadSlide then appends
 * further pages by following the next URL that each response returns, kept in mNextPageUrl. The
 * host can switch to a new key with reloadByKey or clear the results with resetFragment.
 */
package com.lanvivio.yixueyingxiang.app.common.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.rest.RestListBean;
import com.lanvivio.yixueyingxiang.app.bean.rest.SlideBean;
import com.lanvivio.yixueyingxiang.app.courseware.activity.CourseWareDetailActivity;
import com.lanvivio.yixueyingxiang.app.courseware.adapter.CourseWareRecyclerAdapter;
import com.lanvivio.yixueyingxiang.app.framework.adapter.recycler.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RestUrlBuilder;
import com.lanvivio.yixueyingxiang.app.framework.decoration.HorizontalDividerItemDecoration;
import com.lanvivio.yixueyingxiang.app.framework.fragment.CommonFragment;
import com.lanvivio.yixueyingxiang.app.framework.utils.BackgroundUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.VpSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchSlideFragment2 extends CommonFragment {
    private VpSwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerCourseware;
    private CommonAdapter<SlideBean> mCoursewareAdapter;
    /**
     * List handed to the adapter when it is built. It is emptied on each first-page fetch and
     * grown by loadSlide.
     */
    private List<SlideBean> mSearchSlides = new ArrayList<>();
    /**
     * Next-page URL from the last response. Null or empty means there are no more pages, and
     * loadSlide then ends paging.
     */
    private String mNextPageUrl = "";
    /**
     * Current search key. It is compared with the tag of the fetch callback and with the argument
     * of reloadByKey.
     */
    private String mKey = "";

    public static SearchSlideFragment2 newInstance(String key) {
        SearchSlideFragment2 fragment = new SearchSlideFragment2();
        Bundle args = new Bundle();
        args.putString("search_key", key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        // getArguments() is used without a null check, so the fragment must be built through
        // newInstance. The key must also be non-null, because later code calls mKey.equals.
        mKey = getArguments().getString("search_key");
    }

    @Override
    public int getContentId() {
        return R.layout.fragment_courseware2;
    }

    @Override
    public void initContentViews(View view) {
        mRefreshLayout = (VpSwipeRefreshLayout) getView(R.id.fragment_courseware_refresh);
        // The shared layout contains a spinner that this search view hides.
        getView(R.id.fragment_courseware_spinner).setVisibility(View.GONE);
        mRecyclerCourseware = (RecyclerView) getView(R.id.fragment_courseware);
        mRefreshLayout.setColorSchemeResources(R.color.theme_color);
        initSlide();
    }

    @Override
    protected void dealLogicOnFirstVisibleToUser() {
        super.dealLogicOnFirstVisibleToUser();
        // The first page is fetched lazily, when the fragment is first visible, not when its views
        // are built.
        fetchSlide();
    }

    @Override
    protected void setListeners() {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchSlide();
            }
        });
        // These listeners need the adapter that initSlide creates in initContentViews.
        mCoursewareAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadSlide();
            }
        }, mRecyclerCourseware);
        mCoursewareAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The bounds check skips clicks on positions outside the list, for example after
                // the list has been cleared.
                if (position >= 0 && position < mSearchSlides.size()) {
                    CourseWareDetailActivity.startAction(mActivity, mSearchSlides.get(position));
                }
            }
        });
    }

    private void initSlide() {
        mRecyclerCourseware.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerCourseware.addItemDecoration(
            new HorizontalDividerItemDecoration.Builder(mActivity)
                .colorResId(R.color.body_divider)
                .size((int)(1f * Screen.SCALE))
                .build());
        ((SimpleItemAnimator) mRecyclerCourseware.getItemAnimator()).setSupportsChangeAnimations(false);
        mCoursewareAdapter = new CourseWareRecyclerAdapter(mSearchSlides);
        mRecyclerCourseware.setAdapter(mCoursewareAdapter);
    }

    private void fetchSlide() {
        objectGetRequest(generateUrl(),
            new TypeToken<RestListBean<SlideBean>>() {}.getType(),
            new RequestCallback<RestListBean<SlideBean>>() {
                @Override
                public void onSuccess(RestListBean<SlideBean> slides) {
                    // The callback is tagged with mKey when the request is sent. A reply whose
                    // getTag() no longer equals the current key is dropped, so it cannot overwrite
                    // results for a newer key.
                    if (!mKey.equals(getTag())) {
                        return;
                    }
                    // The next link is stored before the list changes, so the next load-more
                    // continues from this page.
                    mNextPageUrl = slides.getNext();
                    List<SlideBean> tmps = slides.getResults();
                    // The list is cleared even when the new result is empty. An empty search then
                    // shows the empty background instead of the previous key's rows.
                    mSearchSlides.clear();
                    if (!CollectionsUtil.isEmpty(tmps)) {
                        mSearchSlides.clear();
                        mSearchSlides.addAll(tmps);
                        mRecyclerCourseware.setBackgroundResource(0);
                    } else {
                        BackgroundUtil.showEmptyBackground(mRecyclerCourseware);
                    }
                    mCoursewareAdapter.notifyDataSetChanged();
                    // Resets the load-more footer so paging can start again from the new first
                    // page.
                    mCoursewareAdapter.loadMoreComplete();
                }

                @Override
                public void onFailure(String msg) {
                    // The error background appears only when nothing is listed. If rows are
                    // already shown, only the snackbar reports the failure.
                    if (CollectionsUtil.isEmpty(mSearchSlides)) {
                        BackgroundUtil.showNetworkErrorBackground(mRecyclerCourseware);
                    }
                    showSnackBar("获取数据失败");
                }

                @Override
                public void onFinish() {
                    // Hides the body overlay and stops the pull-to-refresh spinner once the
                    // request finishes.
                    dismissBodyOverlay();
                    mRefreshLayout.setRefreshing(false);
                }
            }.setTag(mKey));
    }

    private void loadSlide() {
        // No next URL means the last page was reached. The footer is set to its end state without
        // sending a request.
        if (TextUtils.isEmpty(mNextPageUrl)) {
            mCoursewareAdapter.loadMoreEnd();
            return;
        }
        // The next link from the server is passed through Urls.format before it is requested.
        objectGetRequest(Urls.format(mNextPageUrl),
            new TypeToken<RestListBean<SlideBean>>() {}.getType(),
            new RequestCallback<RestListBean<SlideBean>>() {
                @Override
                public void onSuccess(RestListBean<SlideBean> slides) {
                    BackgroundUtil.showWhiteEmptyBackground(mRecyclerCourseware);
                    mNextPageUrl = slides.getNext();
                    List<SlideBean> tmps = slides.getResults();
                    // An empty page also ends paging, even if a next link was returned with it.
                    if (!CollectionsUtil.isEmpty(tmps)) {
                        mSearchSlides.addAll(tmps);
                        mCoursewareAdapter.notifyDataSetChanged();
                        mCoursewareAdapter.loadMoreComplete();
                    } else {
                        mCoursewareAdapter.loadMoreEnd();
                    }
                }

                @Override
                public void onFailure(String msg) {
                    // The footer is marked as failed, and mNextPageUrl stays the same, so the next
                    // load-more asks for the same page again.
                    mCoursewareAdapter.loadMoreFail();
                }
            });
    }

    public void resetFragment() {
        // Clearing the key means a later reloadByKey with the old key is no longer seen as a
        // repeat, so it fetches again.
        mKey = "";
        mSearchSlides.clear();
        // The adapter is still null until initSlide has run.
        if (null != mCoursewareAdapter) {
            mCoursewareAdapter.notifyDataSetChanged();
        }
    }

    public void reloadByKey(String key) {
        // Empty keys and the key already shown are ignored. For example, two calls with "heart"
        // trigger only one fetch.
        if (TextUtils.isEmpty(key) || mKey.equals(key)) {
            return;
        }
        mKey = key;
        fetchSlide();
    }

    private String generateUrl() {
        RestUrlBuilder builder = new RestUrlBuilder();
        builder.base(Urls.SLIDES);
        // With mKey "heart", the URL is Urls.SLIDES with search=heart added. With an empty key, it
        // is Urls.SLIDES alone.
        if (!TextUtils.isEmpty(mKey)) {
            builder.addParam("search", mKey);
        }
        return builder.build();
    }
}
