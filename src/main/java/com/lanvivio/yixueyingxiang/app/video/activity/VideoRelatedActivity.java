/*
 * Lists the cases related to one video whose id comes in the intent. fetchPosts loads the first
 * page into mPostsList on first show, on a pull and on the base-class refresh; loadPosts appends
 * later pages, asking for an offset equal to the list's current size. Both change the list the
 * adapter shares and then tell the adapter to redraw. Posts changed on other screens arrive as
 * POST events on the event bus and are copied into the rows with the same pid.
 */
package com.lanvivio.yixueyingxiang.app.video.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.MessageBean;
import com.lanvivio.yixueyingxiang.app.bean.MessageEvent;
import com.lanvivio.yixueyingxiang.app.bean.rest.RestListBean;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.decoration.HorizontalDividerItemDecoration;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.posts.activity.PostsDetailsActivity;
import com.lanvivio.yixueyingxiang.app.posts.adapter.PostsRecyclerAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 说明： 视频相关病例
 */
public class VideoRelatedActivity extends CommonActivity {

    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private PostsRecyclerAdapter mAdapter;
    /**
     * Shared by reference with the adapter, so it is only cleared and refilled in place.
     */
    private List<MessageBean> mPostsList = new ArrayList<>();
    /**
     * 0 when the intent carries no video_id.
     */
    private int mVideoId;

    public static void startAction(Context context, int videoId) {
        Intent intent = new Intent(context, VideoRelatedActivity.class);
        // The key must match the one read in dealLogicBeforeInitViews.
        intent.putExtra("video_id", videoId);
        context.startActivity(intent);
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        mVideoId = getIntent().getIntExtra("video_id", 0);
    }

    @Override
    protected void initHeadViews(View rootView) {
        super.initHeadViews(rootView);
        setTitle("相关病例");
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_video_related;
    }

    @Override
    public void initBodyViews(View parentView) {
        mRefreshLayout = getView(R.id.video_related_refresh);
        mRecyclerView = getView(R.id.video_related_recycler);
        // Only the refresh spinner takes the theme color.
        mRefreshLayout.setColorSchemeResources(R.color.theme_color);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .drawable(R.drawable.item_divider_posts).build());
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The adapter keeps this list, so each later change to mPostsList shows once a notify call
        // follows.
        mAdapter = new PostsRecyclerAdapter(mPostsList);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void dealLogicAfterInitViews() {
        super.dealLogicAfterInitViews();
        // The loading view covers the list until the first answer; onSuccess dismisses it.
        showLoadingView();
        fetchPosts();
    }

    @Override
    protected void setListeners() {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads the first page; onFinish in fetchPosts stops the spinner.
                fetchPosts();
            }
        });

        // The adapter calls this when the list is scrolled to its end, and the recycler view
        // passed here is the one it watches.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadPosts();
            }
        }, mRecyclerView);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // getItem reads mPostsList at the tapped position.
                MessageBean post = (MessageBean) adapter.getItem(position);
                PostsDetailsActivity.startAction(mContext, post);
            }
        });
    }

    @Override
    protected void onClickEvent(int viewId, View view) {

    }

    @Override
    protected void onRefresh() {
        // Unlike a pull, this refresh covers the list with the loading view first.
        showLoadingView();
        fetchPosts();
    }

    /**
     * Keeps a post changed on another screen (liked, collected...) in step with this list.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.POSTING)
    public boolean onMsgReceived(MessageEvent msg) {
        // Every row with the same pid is updated, so repeated copies of a post all change; only
        // POST events are handled, and their payload is read as a MessageBean.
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
        // true is returned for every event, handled or not.
        return true;
    }

    /**
     * 获取视频相关病例
     */
    private void fetchPosts() {
        // TypeToken keeps the generic element type, so the answer is parsed into MessageBean
        // items.
        Type listType = new TypeToken<RestListBean<MessageBean>>(){}.getType();
        objectGetRequest(Urls.VIDEOS + "/" + mVideoId + Urls.VIDEOS_IMAGES, listType,
                new RequestCallback<RestListBean<MessageBean>>() {
                    @Override
                    public void onSuccess(RestListBean<MessageBean> response) {
                        // The first page comes under data, as in the other related lists.
                        List<MessageBean> posts = response.getData();
                        // Only a non-empty first page replaces the rows; an empty one leaves the
                        // old rows and just redraws.
                        if (!CollectionsUtil.isEmpty(posts)) {
                            mPostsList.clear();
                            mPostsList.addAll(posts);
                            // Resets the load-more footer after a replace, so a list whose earlier
                            // pages had ended can load more again.
                            mAdapter.loadMoreComplete();
                        }
                        mAdapter.notifyDataSetChanged();
                        // Runs on success whether or not rows came back, so the loading view
                        // always goes.
                        dismissBodyOverlay();
                    }

                    @Override
                    public void onFailure(String error) {
                        // With no rows to show, the error view replaces the list; with rows
                        // already shown, they stay and a short message appears.
                        if (CollectionsUtil.isEmpty(mPostsList)) {
                            showLoadErrorView();
                        } else {
                            showSnackBar("获取数据失败");
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Stops the pull spinner started by setOnRefreshListener's pull.
                        mRefreshLayout.setRefreshing(false);
                    }
                });
    }

    private void loadPosts() {
        Type listType = new TypeToken<RestListBean<MessageBean>>(){}.getType();
        // The offset is the number of rows held, for example 20 rows loaded asks for ?offset=20,
        // so the next page starts after them.
        objectGetRequest(Urls.VIDEOS + "/" + mVideoId + Urls.VIDEOS_IMAGES + "?offset=" + mPostsList.size(), listType,
                new RequestCallback<RestListBean<MessageBean>>() {
                    @Override
                    public void onSuccess(RestListBean<MessageBean> response) {
                        // Later pages come under results; an empty page ends load-more.
                        List<MessageBean> posts = response.getResults();
                        if (CollectionsUtil.isEmpty(posts)) {
                            // loadMoreEnd stops further load-more requests for this list.
                            mAdapter.loadMoreEnd();
                        } else {
                            mPostsList.addAll(posts);
                            mAdapter.loadMoreComplete();
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String error) {
                        // loadMoreFail marks the footer as failed, so this page can be asked for
                        // again.
                        mAdapter.loadMoreFail();
                    }
                });
    }
}
