/*
 * Shows a user's posts as a three-column image grid, paged from the server. The user id and name
 * come from intent extras. fetchUserPosts loads the first page on start and on pull-to-refresh.
 * loadUserPosts is triggered by the adapter's load-more callback and appends posts, using an
 * offset equal to the number already held. mUploadPosts is the list that both requests fill and
 * the adapter displays. Post updates arriving over EventBus are merged into matching cells, and
 * when the viewer is the author the whole grid is rebound on every resume.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.MessageBean;
import com.lanvivio.yixueyingxiang.app.bean.MessageEvent;
import com.lanvivio.yixueyingxiang.app.bean.response.HomeResp;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.adapter.recycler.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.application.LoginUserProvider;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.ImageLoader;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.utils.BackgroundUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.LogUtil;
import com.lanvivio.yixueyingxiang.app.posts.activity.PostsDetailsActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description： 他人或自己上传的帖子...
 * 以参数的形式区分开
 */
public class UserPostsActivity extends CommonActivity {

    private int mUserId;
    private String mUserName;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefresh;
    private List<MessageBean> mUploadPosts = new ArrayList<>();
    /**
     * Besides binding, this adapter tracks load-more state: loadMoreComplete, loadMoreEnd and
     * loadMoreFail report the outcome of each page to it.
     */
    private CommonAdapter<MessageBean> mPostAdapter;

    public static void startAction(Context context, int userId, String userName) {
        Intent intent = new Intent(context, UserPostsActivity.class);
        intent.putExtra("author_id", userId);
        intent.putExtra("author_name", userName);
        context.startActivity(intent);
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        // Missing extras give an id of 0 and a null name.
        mUserId = getIntent().getIntExtra("author_id", 0);
        mUserName = getIntent().getStringExtra("author_name");
    }

    @Override
    protected void initHeadViews(View headView) {
        super.initHeadViews(headView);
        // Same title pattern as the comment screen: the left-to-right mark, then the name, then
        // the suffix.
        setTitle("\u200e" + mUserName + "的帖子");
        mCenterTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
    }


    @Override
    public int getContentViewId() {
        // Reuses the collect screen's layout, so the grid and refresh ids below come from it.
        return R.layout.activity_collect;
    }

    @Override
    public void initBodyViews(View bodyView) {
        mRecyclerView = (RecyclerView) getView(R.id.collect_posts_grid);
        mSwipeRefresh = (SwipeRefreshLayout) getView(R.id.m_swipe_refresh);
        mSwipeRefresh.setColorSchemeResources(R.color.theme_color);
        // Three columns; the image height in convert is sized to match.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        mPostAdapter = new CommonAdapter<MessageBean>(R.layout.collect_post_item, mUploadPosts) {
            @Override
            protected void convert(BaseViewHolder helper, MessageBean item) {
                ImageView postImageView = helper.getView(R.id.collect_post_image);
                ImageLoader.showImage(item.getImg_small_url(), postImageView, R.drawable.actionsheet_middle_normal);
                // The height is a third of the screen width, for example 360 px on a 1080 px wide
                // screen, so cells are square when the grid spans the full width.
                postImageView.getLayoutParams().height = (int) (Screen.WIDTH / 3f);

                // Hides the type badge first so a recycled cell does not keep a badge from its
                // previous post; setGone with true shows it again below.
                helper.setGone(R.id.collect_post_type, false);
                // Display type 1 wins over an image set, so a post with both shows the series
                // badge.
                if (item.getDisplay_type() == 1) {
                    helper.setGone(R.id.collect_post_type, true);
                    helper.setImageResource(R.id.collect_post_type, R.mipmap.icon_static_imgseries);
                } else if (!CollectionsUtil.isEmpty(item.getImg_url_set())) {
                    helper.setGone(R.id.collect_post_type, true);
                    helper.setImageResource(R.id.collect_post_type, R.mipmap.icon_static_multiimg);
                }
            }
        };
        mRecyclerView.setAdapter(mPostAdapter);
    }

    @Override
    protected void dealLogicAfterInitViews() {
        super.dealLogicAfterInitViews();
        fetchUserPosts();
    }

    @Override
    protected void setListeners() {
        mPostAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes mUploadPosts, the list handed to the adapter, so both must
                // keep the same order.
                MessageBean bean = mUploadPosts.get(position);
                PostsDetailsActivity.startAction(mContext, bean);
            }
        });
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchUserPosts();
            }
        });
        // Registered with the RecyclerView so the adapter can detect scrolling to the end and call
        // loadUserPosts.
        mPostAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadUserPosts();
            }
        }, mRecyclerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only when users view their own posts are all cells rebound on return, so changes made to
        // the held beans while away get drawn.
        boolean isAuthor = LoginUserProvider.isAuthor(mUserId);
        if (isAuthor) {
            mPostAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onClickEvent(int viewId, View view) {

    }

    @Override
    @Subscribe(threadMode = ThreadMode.POSTING)
    public boolean onMsgReceived(MessageEvent event) {
        if (event != null) {
            // Only POST events are handled; other types and null events fall through to return
            // true.
            if (event.getType() == MessageEvent.Type.POST) {
                MessageBean postsBean = (MessageBean) event.getMsg();
                LogUtil.e(getTag() + " onMsgReceived" + postsBean.getPid());
                // There is no break, so every held post with the same pid is updated and its cell
                // rebound individually.
                for (int i = 0; i < mUploadPosts.size(); i++) {
                    MessageBean bean = mUploadPosts.get(i);
                    if (bean.getPid().equals(postsBean.getPid())) {
                        // Copies the new values into the held bean instead of replacing it, so the
                        // list keeps the same object.
                        bean.copy(postsBean);
                        mPostAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Full reload on start and on pull-to-refresh; the list is replaced by the response, and
     * emptied when the response is empty.
     */
    private void fetchUserPosts() {
        // Without an offset, the request asks for the first page.
        String url = Urls.USER_POSTS + "?userid=" + mUserId;
        objectGetRequest(url, HomeResp.class, new RequestCallback<HomeResp>() {
            @Override
            public void onSuccess(HomeResp resp) {
                // Sets a plain white background before filling; the empty background replaces it
                // if the page is empty.
                BackgroundUtil.showWhiteEmptyBackground(mRecyclerView);
                List<MessageBean> data = resp.getData();
                if (!CollectionsUtil.isEmpty(data)) {
                    boolean isAuthor = LoginUserProvider.isAuthor(mUserId);
                    if (isAuthor) {
                        mUploadPosts.clear();
                        mUploadPosts.addAll(data);
                    } else {
                        mUploadPosts.clear();
                        mUploadPosts.addAll(data);
                    }
                    mPostAdapter.notifyDataSetChanged();
                    // Resets the adapter's load-more state so that load-more can run again after
                    // an earlier loadMoreEnd.
                    mPostAdapter.loadMoreComplete();
                } else {
                    // On an empty response the earlier items are removed and the empty
                    // background is shown.
                    mUploadPosts.clear();
                    mPostAdapter.notifyDataSetChanged();
                    BackgroundUtil.showCommentEmptyBackground(mRecyclerView);
                }
            }

            @Override
            public void onFailure(String msg) {
                // Shows the network-error background only when no posts are on screen; otherwise
                // the posts stay and only the snackbar appears.
                if (CollectionsUtil.isEmpty(mUploadPosts)) {
                    BackgroundUtil.showNetworkErrorBackground(mRecyclerView);
                }
                showSnackBar("获取数据失败");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the pull spinner; the load-more request has no onFinish and leaves the
                // spinner alone.
                mSwipeRefresh.setRefreshing(false);
            }
        });
    }

    public void loadUserPosts() {
        // The offset is the number of posts held, so with 30 shown the next page is requested at
        // offset=30.
        String url = Urls.USER_POSTS +
                "?userid=" + mUserId + "&offset=" + mUploadPosts.size();
        objectGetRequest(url, HomeResp.class, new RequestCallback<HomeResp>() {
            @Override
            public void onSuccess(HomeResp resp) {
                List<MessageBean> data = resp.getData();
                if (!CollectionsUtil.isEmpty(data)) {
                    boolean isAuthor = LoginUserProvider.isAuthor(mUserId);
                    if (isAuthor) {
                        mUploadPosts.addAll(data);
                    } else {
                        mUploadPosts.addAll(data);
                    }
                    // Marks this page as done so the adapter can request the next one when the end
                    // is reached again.
                    mPostAdapter.loadMoreComplete();
                    mPostAdapter.notifyDataSetChanged();
                } else {
                    // An empty page puts the adapter into its no-more-data state.
                    mPostAdapter.loadMoreEnd();
                }
            }

            @Override
            public void onFailure(String msg) {
                // Lets the adapter show its load-failed state; unlike a first-page failure, no
                // snackbar is shown here.
                mPostAdapter.loadMoreFail();
            }
        });
    }
}
