/*
 * Shows the posts of one category as a refreshable list that loads more pages as it scrolls. The
 * category comes from the intent extra set by startAction and serves as both the title and the
 * request parameter. fetchPosts replaces the list with the first page, while loadPosts appends the
 * next page using the current list size as the offset. Post changes published on the event bus are
 * copied into matching items.
 */
package com.lanvivio.yixueyingxiang.app.common.activity;

import android.content.Context;
import android.content.Intent;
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
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.decoration.HorizontalDividerItemDecoration;
import com.lanvivio.yixueyingxiang.app.framework.utils.BackgroundUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.posts.activity.PostsDetailsActivity;
import com.lanvivio.yixueyingxiang.app.posts.adapter.PostsRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 某一分类（标签）下的帖子
 */
public class CategoryPostsActivity2 extends CommonActivity {

    private String mCategory;
    private SwipeRefreshLayout mSwipeRefresh;
    private RecyclerView mRecyclerView;
    private PostsRecyclerAdapter mAdapter;
    /**
     * This list is shared with the adapter, which shows the same list, so every change here must
     * be followed by a notify call.
     */
    private List<MessageBean> mPostsList = new ArrayList<>();

    public static void startAction(Context context, String category) {
        Intent intent = new Intent(context, CategoryPostsActivity2.class);
        intent.putExtra("category", category);
        context.startActivity(intent);
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        // Null when the intent lacks the extra; the title and the category parameter are then null
        // too.
        mCategory = getIntent().getStringExtra("category");
    }

    @Override
    protected void initHeadViews(View rootView) {
        super.initHeadViews(rootView);
        setTitle(mCategory);
        // A long category name is cut with an ellipsis at the end instead of wrapping.
        mCenterTitle.setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_category_posts;
    }

    @Override
    public void initBodyViews(View rootView) {
        mSwipeRefresh = getView(R.id.category_posts_refresh);
        mRecyclerView = getView(R.id.category_posts_recycler);
        mSwipeRefresh.setColorSchemeResources(R.color.theme_color);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext).drawable(R.drawable.item_divider_posts).build());
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mAdapter = new PostsRecyclerAdapter(mPostsList);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void dealLogicAfterInitViews() {
        super.dealLogicAfterInitViews();
        // The loading overlay covers the body until the first page arrives, when
        // dismissBodyOverlay in onSuccess removes it.
        showLoadingView();
        fetchPosts();
    }

    @Override
    protected void setListeners() {
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchPosts();
            }
        });
        // The adapter calls this when the list reaches its end. loadPosts then reports back with
        // loadMoreComplete, loadMoreEnd or loadMoreFail.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadPosts();
            }
        }, mRecyclerView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MessageBean post = (MessageBean) adapter.getItem(position);
                PostsDetailsActivity.startAction(mContext, post);
            }
        });
    }

    @Override
    protected void onClickEvent(int id, View view) {

    }

    /**
     * Unlike the swipe listener, this refresh also shows the loading overlay before it refetches
     * the first page.
     */
    @Override
    protected void onRefresh() {
        showLoadingView();
        fetchPosts();
    }

    /**
     * Keeps a post changed on another screen (liked, collected...) in step with this list.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.POSTING)
    public boolean onMsgReceived(MessageEvent msg) {
        // Each matching post is updated in place with copy rather than replaced, so the adapter's
        // item stays the same object. The loop continues after a match, so every entry with that
        // pid is updated. The event is always reported as handled.
        if (msg != null && msg.getType() == MessageEvent.Type.POST) {
            MessageBean messageBean = (MessageBean) msg.getMsg();
            for (int i = 0; i < mPostsList.size(); i++) {
                MessageBean post = mPostsList.get(i);
                if (post.getPid().equals(messageBean.getPid())) {
                    post.copy(messageBean);
                    mAdapter.notifyItemChanged(i);
                }
            }
        }
        return true;
    }

    private Map<String, Object> getParams(int offset) {
        Map<String, Object> params = new HashMap<>();
        params.put("category", mCategory);
        // The offset is the number of posts already held, sent as a string, and 0 asks for the
        // first page. For example, with 20 posts loaded the next request sends offset "20".
        params.put("offset", String.valueOf(offset));
        return params;
    }

    /**
     * First page, on start and on pull-to-refresh.
     */
    private void fetchPosts() {
        objectGetRequest(Urls.CATEGORY_FEED, getParams(0), HomeResp.class, new RequestCallback<HomeResp>() {
            @Override
            public void onSuccess(HomeResp response) {
                List<MessageBean> posts = response.getData();
                // The list is cleared only on success, so a failed refresh keeps the old posts on
                // screen.
                mPostsList.clear();
                if (!CollectionsUtil.isEmpty(posts)) {
                    mPostsList.addAll(posts);
                    mRecyclerView.setBackgroundResource(0);
                } else {
                    // An empty first page shows the empty background; a non-empty one clears any
                    // background left from before.
                    BackgroundUtil.showEmptyBackground(mRecyclerView);
                }
                // Resets load-more so paging can start again from this fresh first page.
                mAdapter.loadMoreComplete();
                mAdapter.notifyDataSetChanged();
                dismissBodyOverlay();
            }

            @Override
            public void onFailure(String error) {
                // With nothing to show, the error view takes the whole body. When posts are
                // already listed they stay, and only a snack bar reports the failure.
                if (CollectionsUtil.isEmpty(mPostsList)) {
                    showLoadErrorView();
                } else {
                    showSnackBar("获取数据失败");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The swipe spinner is stopped here rather than in each outcome.
                mSwipeRefresh.setRefreshing(false);
            }
        });
    }

    private void loadPosts() {
        objectGetRequest(Urls.CATEGORY_FEED, getParams(mPostsList.size()), HomeResp.class, new RequestCallback<HomeResp>() {
            @Override
            public void onSuccess(HomeResp response) {
                List<MessageBean> data = response.getData();
                // An empty or missing page is taken as the end of the feed, so loadMoreEnd stops
                // further load-more requests.
                if (!CollectionsUtil.isEmpty(data)) {
                    mPostsList.addAll(data);
                    mAdapter.loadMoreComplete();
                } else {
                    mAdapter.loadMoreEnd();
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String error) {
                // A failed page leaves the list unchanged, so asking again sends the same offset.
                mAdapter.loadMoreFail();
            }
        });
    }
}
