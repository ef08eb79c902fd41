/*
 * Shows posts matching a search key, fetched over the network from mLoadUrl with query parameters
 * q and offset, in a RecyclerView driven by PostsRecyclerAdapter over mSearchPosts.
 * fetchSearchPost replaces the whole list starting at offset 0. It runs after the views are built,
 * on pull-to-refresh, on a LOGIN event and when reloadByKey gets a new key. loadSearchPosts
 * appends the next page, using the current list size as the offset, when the adapter asks for
 * more. POST events received through EventBus copy updated post data into the matching rows in
 * place. resetFragment clears the key and the rows so the next reloadByKey key counts as new.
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
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.MessageBean;
import com.lanvivio.yixueyingxiang.app.bean.MessageEvent;
import com.lanvivio.yixueyingxiang.app.bean.response.HomeResp;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.decoration.HorizontalDividerItemDecoration;
import com.lanvivio.yixueyingxiang.app.framework.fragment.CommonFragment;
import com.lanvivio.yixueyingxiang.app.framework.utils.BackgroundUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.LogUtil;
import com.lanvivio.yixueyingxiang.app.posts.activity.PostsDetailsActivity;
import com.lanvivio.yixueyingxiang.app.posts.adapter.PostsRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchPostFragment2 extends CommonFragment {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerPosts;

    public PostsRecyclerAdapter mAdapter;
    private ArrayList<MessageBean> mSearchPosts = new ArrayList<>();
    /**
     * Used only when there are no arguments; with arguments, a missing or empty loadUrl becomes
     * "".
     */
    private String mLoadUrl = Urls.SEARCH_FEED;
    private String mKey = "";
    private boolean mCanRefresh = true;
    /**
     * Set once the first fetch has started; reloadByKey only fetches again after that.
     */
    private boolean isFetch;

    public static SearchPostFragment2 newInstance(String loadUrl, String key, boolean canRefresh) {
        Bundle args = new Bundle();
        args.putString("loadUrl", loadUrl);
        args.putString("search_key", key);
        args.putBoolean("canRefresh", canRefresh);
        SearchPostFragment2 fragment = new SearchPostFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        if (getArguments() != null) {
            String loadUrl = getArguments().getString("loadUrl");
            String key = getArguments().getString("search_key");
            mCanRefresh = getArguments().getBoolean("canRefresh");
            // Empty values are replaced by "" so that mKey.equals in reloadByKey and the key check
            // in fetchSearchPost never see null.
            if (TextUtils.isEmpty(loadUrl)) {
                loadUrl = "";
            }
            mLoadUrl = loadUrl;
            if (TextUtils.isEmpty(key)) {
                key = "";
            }
            mKey = key;
        }
    }

    @Override
    public int getContentId() {
        return R.layout.fragment_search_post2;
    }

    @Override
    public void initContentViews(View parent) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) getView(R.id.search_post_swipe_refresh);
        mRecyclerPosts = (RecyclerView) getView(R.id.search_post_listview);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.theme_color);
        mRecyclerPosts.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerPosts.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(mActivity)
                        .drawable(R.drawable.item_divider_posts)
                        .build());
        // With change animations off, notifyItemChanged from onMsgReceived rebinds the row in
        // place without a crossfade. The cast relies on the RecyclerView's default item animator
        // being a SimpleItemAnimator.
        SimpleItemAnimator animator = (SimpleItemAnimator) mRecyclerPosts.getItemAnimator();
        animator.setSupportsChangeAnimations(false);

        mAdapter = new PostsRecyclerAdapter(mSearchPosts);
        mRecyclerPosts.setAdapter(mAdapter);
        mSwipeRefreshLayout.setEnabled(mCanRefresh);
    }

    @Override
    protected void dealLogicAfterInitViews() {
        super.dealLogicAfterInitViews();
        showLoadingView();
        fetchSearchPost();
        // Set after the request is sent, so any reloadByKey from now on starts a fresh fetch.
        isFetch = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row on each resume. The null check covers a resume before initContentViews
        // has created the adapter.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void setListeners() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchSearchPost();
            }
        });

        // BaseQuickAdapter calls this when the RecyclerView reaches the end of the rows.
        // loadSearchPosts then reports back with loadMoreComplete, loadMoreEnd or loadMoreFail.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadSearchPosts();
            }
        }, mRecyclerPosts);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                PostsDetailsActivity.startAction(mActivity, mSearchPosts.get(i));
            }
        });
    }

    @Override
    protected void onClickEvent(int id, View v) {

    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    @Override
    public boolean onMsgReceived(MessageEvent event) {
        // Every row whose pid matches is updated in place by copy and then refreshed alone. Other
        // rows are untouched.
        if (event != null && event.getType() == MessageEvent.Type.POST) {
            MessageBean bean = (MessageBean)event.getMsg();
            LogUtil.e(getTag() + " onMsgReceived" + bean.getPid());
            for (int i = 0; i < mSearchPosts.size(); i++) {
                MessageBean masterBean = mSearchPosts.get(i);
                if (masterBean.getPid().equals(bean.getPid())) {
                    masterBean.copy(bean);
                    mAdapter.notifyItemChanged(i);
                }
            }
        }
        // A login may change what the search returns, so the first page is fetched again.
        if (event != null && event.getType() == MessageEvent.Type.LOGIN) {
            fetchSearchPost();
        }
        // Always returns true, whatever the event type.
        return true;
    }

    private void fetchSearchPost() {
        // Captures the key at request time so the check in onSuccess can compare it with the
        // current mKey.
        final String key = mKey;
        objectGetRequest(mLoadUrl, getParams(0), HomeResp.class, new RequestCallback<HomeResp>() {
            @Override
            public void onSuccess(HomeResp resp) {
                // ignore responses for a key that has since been replaced
                if (!key.equals(mKey)) {
                    return;
                }
                List<MessageBean> posts = resp.getData();
                mSearchPosts.clear();
                if (!CollectionsUtil.isEmpty(posts)) {
                    // The list is replaced by the result; an empty result leaves it empty and
                    // sets the empty background.
                    mSearchPosts.addAll(posts);
                    mAdapter.loadMoreComplete();
                    mRecyclerPosts.setBackgroundResource(0);
                } else {
                    BackgroundUtil.showEmptyBackground(mRecyclerPosts);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                // The network-error background is only shown when there is nothing on screen; rows
                // already shown stay. The snackbar appears on every failure.
                if (CollectionsUtil.isEmpty(mSearchPosts)) {
                    BackgroundUtil.showNetworkErrorBackground(mRecyclerPosts);
                }
                showSnackBar(mRecyclerPosts, "获取数据失败");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure alike, stopping the refresh spinner and removing
                // the body overlay.
                mSwipeRefreshLayout.setRefreshing(false);
                dismissBodyOverlay();
            }
        });
    }

    private void loadSearchPosts() {
        // The offset is the number of posts already held. With 20 rows shown, the request sends
        // offset "20" with the current key.
        objectGetRequest(mLoadUrl, getParams(mSearchPosts.size()), HomeResp.class, new RequestCallback<HomeResp>() {
            @Override
            public void onSuccess(HomeResp resp) {
                List<MessageBean> posts = resp.getData();
                if (!CollectionsUtil.isEmpty(posts)) {
                    mSearchPosts.addAll(posts);
                    mAdapter.notifyDataSetChanged();
                    mAdapter.loadMoreComplete();
                } else {
                    // An empty page tells the adapter there is nothing more, which stops further
                    // load-more requests.
                    mAdapter.loadMoreEnd();
                }
            }

            @Override
            public void onFailure(String msg) {
                mAdapter.loadMoreFail();
            }
        });
    }

    /**
     * 重置Fragment
     */
    public void resetFragment() {
        // Clears without a network call. The adapter is only redrawn if initContentViews has
        // already run.
        mKey = "";
        mSearchPosts.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void reloadByKey(String key) {
        // Ignores empty keys and the key already shown. Before the first fetch it only stores the
        // key, and dealLogicAfterInitViews then sends it.
        if (!TextUtils.isEmpty(key) && !mKey.equals(key)) {
            mKey = key;
            if (isFetch) {
                dealLogicAfterInitViews();
            }
        }
    }

    /**
     * Both values are sent as strings: offset is the decimal text of the int, and q is the current
     * mKey. For example, offset 0 and key "abc" give offset "0" and q "abc".
     */
    private Map<String, Object> getParams(int offset) {
        Map<String, Object> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("q", mKey);
        return params;
    }

}
