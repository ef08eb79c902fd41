/*
 * Shows a paged, pull-to-refresh list of slides loaded from a REST endpoint, and serves home,
 * search and collection lists as its arguments choose. newInstance stores the load URL, search
 * key, Type and refresh flag in the arguments, and dealLogicBeforeInitViews reads them back before
 * the views are built. The first lazy load and each pull-to-refresh call initCourseWareList, which
 * rebuilds the list from generateUrl. Reaching the end of the list calls loadMoreCourseWares,
 * which appends the page named by mNextPageUrl. A result from the filter screen and reloadByKey
 * change the query fields and start a fresh first-page load.
 */
package com.lanvivio.yixueyingxiang.app.courseware.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.rest.RestListBean;
import com.lanvivio.yixueyingxiang.app.bean.rest.SlideBean;
import com.lanvivio.yixueyingxiang.app.courseware.activity.CourseWareDetailActivity;
import com.lanvivio.yixueyingxiang.app.courseware.adapter.CourseWareAdapter;
import com.lanvivio.yixueyingxiang.app.framework.adapter.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RestUrlBuilder;
import com.lanvivio.yixueyingxiang.app.framework.fragment.BaseFragment;
import com.lanvivio.yixueyingxiang.app.framework.utils.BackgroundUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CourseWareFragment extends BaseFragment {

    private SwipeRefreshLayout mRefreshLayout;
    private RefreshListView mCourseWareListView;
    private CommonAdapter<SlideBean> mAdapter;
    /**
     * Backing list shared with the adapter: first-page loads replace its contents, later pages
     * append to it, and item clicks index into it.
     */
    private List<SlideBean> mCourseWareList = new ArrayList<>();

    /**
     * Value of the ordering query parameter; onActivityResult maps the chosen sequence label onto
     * it.
     */
    private String mOrder = "-created_at";
    /**
     * Sent as category_name; the placeholder 全部 means no category filter is added.
     */
    private String mCategoryName = "全部";
    private String mSequence = "";
    /**
     * Next page link from the last response; empty or null means there is no further page.
     */
    private String mNextPageUrl = "";
    /**
     * This default survives only when there is no arguments bundle; with arguments, a missing or
     * empty URL becomes an empty string.
     */
    private String mLoadUrl = Urls.SLIDES;
    /**
     * Current search keyword; empty means no search parameter is sent.
     */
    private String mKey = "";
    /**
     * Chooses the empty background: COLLECT shows the collection view, and any other value, null
     * included, shows the search view.
     */
    private Type mType;
    private boolean mCanRefresh = true;

    public enum Type {
        HOME, SEARCH, COLLECT
    }


    /**
     * The keys written here must match those read back in dealLogicBeforeInitViews.
     */
    public static CourseWareFragment newInstance(String url, String key, Type type, boolean canRefresh) {
        CourseWareFragment fragment = new CourseWareFragment();
        Bundle args = new Bundle();
        args.putString("loadUrl", url);
        args.putString("search_key", key);
        args.putSerializable("loadType", type);
        args.putBoolean("canRefresh", canRefresh);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        if (getArguments() != null) {
            String url = getArguments().getString("loadUrl");
            String key = getArguments().getString("search_key");
            mType = (Type) getArguments().getSerializable("loadType");
            mCanRefresh = getArguments().getBoolean("canRefresh");
            // Null or empty arguments become empty strings, so the later equals calls on mKey
            // cannot throw.
            mLoadUrl = TextUtils.isEmpty(url) ? "" : url;
            mKey = TextUtils.isEmpty(key) ? "" : key;
        }
    }

    @Override
    public int getContentID() {
        return R.layout.fragment_courseware;
    }

    @Override
    public void initContentViews(View view) {
        mRefreshLayout = (SwipeRefreshLayout) getView(view, R.id.courseware_refresh);
        mCourseWareListView = (RefreshListView) getView(view, R.id.courseware_list);
        mRefreshLayout.setColorSchemeResources(R.color.theme_color);
        // Only the pull gesture is turned off when canRefresh is false; load-more still works.
        mRefreshLayout.setEnabled(mCanRefresh);
        setAdapter();
    }

    @Override
    protected boolean getLoadingViewLazyShow() {
        return false;
    }

    private void setAdapter() {
        mAdapter = new CourseWareAdapter(mActivity, mCourseWareList, R.layout.listview_slide_item);
        mCourseWareListView.setAdapter(mAdapter);
    }

    @Override
    protected void dealLogicLazy() {
        super.dealLogicLazy();
        // Also the reload entry point for onActivityResult and reloadByKey, so every reload shows
        // the loading view first.
        showLoadingView();
        initCourseWareList();
    }

    @Override
    protected void setListeners() {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initCourseWareList();
            }
        });

        mCourseWareListView.setOnLoadingMoreListener(new RefreshListView.OnLoadingMoreListener() {
            @Override
            public void onLoadingMore() {
                loadMoreCourseWares();
            }
        });

        mCourseWareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores clicks whose position falls outside the loaded items.
                if (position >= 0 && position < mCourseWareList.size()) {
                    CourseWareDetailActivity.startAction(mActivity, mCourseWareList.get(position));
                }
            }
        });
    }

    private void initCourseWareList() {
        // Key captured when the request is sent. If mKey changes before the reply arrives,
        // onSuccess drops it: a search for a followed by ab ignores the late reply for a.
        final String searchKey = mKey;
        java.lang.reflect.Type type = new TypeToken<RestListBean<SlideBean>>() {
        }.getType();
        objectGetRequest(generateUrl(), type, new RequestCallback<RestListBean<SlideBean>>() {

            @Override
            public void onSuccess(RestListBean<SlideBean> bean) {
                if (!searchKey.equals(mKey)) {
                    // 这种情况不需要更新数据
                    return;
                }
                BackgroundUtil.showWhiteEmptyBackground(mCourseWareListView);
                // setNextPageUrl sets hasMore from the next link, but the branch below sets it
                // again from whether results came back, so that second call decides the final
                // state.
                setNextPageUrl(bean.getNext());
                // A first-page load replaces the items instead of appending, so a refresh discards
                // pages loaded earlier.
                mCourseWareList.clear();
                if (!CollectionsUtil.isEmpty(bean.getResults())) {
                    mCourseWareList.addAll(bean.getResults());
                    mCourseWareListView.setHasMore(true);
                } else {
                    mCourseWareListView.setHasMore(false);
                    if (mType == Type.COLLECT) {
                        BackgroundUtil.showCollectionEmptyBackground(mCourseWareListView);
                    } else {
                        BackgroundUtil.showSearchEmptyBackground(mCourseWareListView);
                    }
                }
                mAdapter.notifyDataSetChanged();
                // Scrolls back to the top because the content is a new first page.
                mCourseWareListView.setSelection(0);
            }

            @Override
            public void onFailure(String message) {
                // The error background appears only when nothing is on screen; otherwise the old
                // items stay and only the snackbar reports the failure.
                if (CollectionsUtil.isEmpty(mCourseWareList)) {
                    BackgroundUtil.showNetworkErrorBackground(mCourseWareListView);
                }
                showSnackBar(mCourseWareListView,"获取数据失败");
            }

            @Override
            public void onFinish() {
                // Runs after success or failure, ending both the initial loading view and the
                // swipe spinner.
                dismissLoadingView();
                mRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void loadMoreCourseWares(){
        if (TextUtils.isEmpty(mNextPageUrl)) {
            mCourseWareListView.setHasMore(false);
            return;
        }
        // Turns a relative next link into an absolute one and stores it back. Both /slides/?page=2
        // and slides/?page=2 become Urls.ROOT followed by /slides/?page=2, and a link starting
        // with http is used as it is.
        if (!mNextPageUrl.startsWith("http")) {
            if (mNextPageUrl.startsWith("/")) {
                mNextPageUrl = Urls.ROOT + mNextPageUrl;
            } else {
                mNextPageUrl = Urls.ROOT + "/" + mNextPageUrl;
            }
        }

        java.lang.reflect.Type type = new TypeToken<RestListBean<SlideBean>>() {
        }.getType();
        objectGetRequest(mNextPageUrl, type, new RequestCallback<RestListBean<SlideBean>>() {

            @Override
            public void onSuccess(RestListBean<SlideBean> bean) {
                mCourseWareListView.setBackgroundColor(Color.parseColor("white"));
                setNextPageUrl(bean.getNext());
                if (!CollectionsUtil.isEmpty(bean.getResults())) {
                    mCourseWareListView.setHasMore(true);
                    // Appends after the existing items.
                    mCourseWareList.addAll(bean.getResults());
                    mAdapter.notifyDataSetChanged();
                } else {
                    mCourseWareListView.setHasMore(false);
                }
            }

            @Override
            public void onFailure(String message) {
                mCourseWareListView.setLoadingFailure();
            }

            @Override
            public void onFinish() {
                // Runs after success or failure, so the list view always leaves its loading-more
                // state.
                mCourseWareListView.setLoadingComplete();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result carrying data changes the filters; any other result leaves the current
        // query alone.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // filter_sequence picks the order and filter_department becomes the category sent by
            // generateUrl; a null sequence falls back to newest first.
            mSequence = data.getStringExtra("filter_sequence");
            mCategoryName = data.getStringExtra("filter_department");
            // 设置筛选标准
            switch (mSequence == null ? "" : mSequence) {
                case "最近更新":
                    mOrder = "-created_at"; // 更新时间降序（默认）
                    break;
                case "怀旧经典":
                    mOrder = "created_at"; // 更新时间升序
                    break;
                case "热门程度":
                    mOrder = "-view_count"; // 浏览数量降序
                    break;
                default:
                    mOrder = "-created_at"; // 更新时间降序（默认）
                    break;
            }

            // 刷新列表
            dealLogicLazy();
        }
    }

    /**
     * Keeps mNextPageUrl and the list's has-more flag in step: an empty or null link ends paging.
     */
    private void setNextPageUrl(String nextPageUrl) {
        mNextPageUrl = nextPageUrl;
        if (TextUtils.isEmpty(mNextPageUrl)) {
            mCourseWareListView.setHasMore(false);
        } else {
            mCourseWareListView.setHasMore(true);
        }
    }

    /**
     * Builds the first-page URL from the current filters. With mOrder -view_count, mKey heart and
     * mCategoryName 全部, only ordering and search are added.
     */
    private String generateUrl() {
        RestUrlBuilder builder = new RestUrlBuilder();
        builder.base(mLoadUrl);
        builder.addParam("ordering", mOrder);
        if (!TextUtils.isEmpty(mKey)) {
            builder.addParam("search", mKey);
        }
        if (!"全部".equals(mCategoryName)) {
            builder.addParam("category_name", mCategoryName);
        }
        return builder.build();
    }

    @Override
    protected void onClickEvent(View view) {

    }

    /**
     * Ignores empty or unchanged keys. The fetch runs at once only if the lazy load has already
     * happened; otherwise the first lazy load picks up the new key.
     */
    public void reloadByKey(String newKey) {
        if (!TextUtils.isEmpty(newKey) && !mKey.equals(newKey)) {
            mKey = newKey;
            if (mIsLazyLoaded) {
                dealLogicLazy();
            }
        }
    }

    /**
     * Clears the key and the items without fetching; the adapter check covers a call made before
     * the views exist.
     */
    public void resetFragment() {
        mKey = "";
        mCourseWareList.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
