/*
 * Shows a paged list of posts with no header view. fetchPosts loads the first page and replaces
 * the list, and loadPosts appends the next page using the current list size as its offset.
 * Event-bus messages copy an updated post into its row and reload the list after a login. When
 * there are no posts, the list's background shows an empty or network-error image instead.
 */
package com.lanvivio.yixueyingxiang.app.posts.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.umeng.analytics.MobclickAgent;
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
import com.lanvivio.yixueyingxiang.app.upload.activity.UploadPictureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * desp: 病例列表
 */
public class PostsFragment extends CommonFragment {

    private PostsRecyclerAdapter mAdapter;
    /**
     * Post list given to mAdapter. Its size is the offset that loadPosts sends.
     */
    private ArrayList<MessageBean> mPostsList = new ArrayList<>();
    public SwipeRefreshLayout mSwipeRefresh;
    private RecyclerView mRecyclerView;

    @Subscribe(threadMode = ThreadMode.POSTING)
    @Override
    public boolean onMsgReceived(MessageEvent msg) {
        if (msg != null && msg.getType() == MessageEvent.Type.POST) {
            MessageBean messageBean = (MessageBean) msg.getMsg();
            LogUtil.e(getFlag() + " onMsgReceived" + messageBean.getPid());
            for (int i = 0; i < mPostsList.size(); i++) {
                MessageBean post = mPostsList.get(i);
                if (post.getPid().equals(messageBean.getPid())) {
                    post.copy((MessageBean) msg.getMsg());
                    // There is no header here, so list index i is the adapter row itself, unlike
                    // the +1 shift on the home feed.
                    mAdapter.notifyItemChanged(i);
                }
            }
        }

        if (msg != null && msg.getType() == MessageEvent.Type.LOGIN) {//登录 获取病例列表
            // A login event can arrive before initContentViews has created the adapter. The null
            // check keeps fetchPosts from running until then.
            if (mAdapter != null) fetchPosts();
        }
        return true;
    }

    @Override
    public void initContentViews(View bodyView) {
        // The analytics event is logged each time the content views are built.
        MobclickAgent.onEvent(mActivity, "caseDiscuss");
        mSwipeRefresh = getView(R.id.fragment_posts_refresh);
        mRecyclerView = getView(R.id.fragment_posts_posts);
        mSwipeRefresh.setColorSchemeResources(R.color.theme_color);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mActivity).drawable(R.drawable.item_divider_posts).build());
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        //病例item去闪烁
        mAdapter = new PostsRecyclerAdapter(mPostsList);//"病例列表"
        mAdapter.setPostEditListener(new PostsRecyclerAdapter.OnPostEditListener() {
            @Override
            public void onEditClick(String pid) {
                UploadPictureActivity.startAction(PostsFragment.this, pid);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void dealLogicOnFirstVisibleToUser() {//病例列表加载的时候 获取病例列表
        super.dealLogicOnFirstVisibleToUser();
        fetchPosts();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws every row on return, so rows show the current fields of the post objects.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void setListeners() {
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchPosts();
            }
        });

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The next page is requested 500 ms later on the list's handler, not inside the
                // adapter callback.
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {//再次加载
                        loadPosts();
                    }
                }, 500);
            }
        }, mRecyclerView);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MessageBean post = (MessageBean) adapter.getItem(position);
                PostsDetailsActivity.startAction(mActivity, post);//开启病例详情
            }
        });
    }

    @Override
    protected void onClickEvent(int id, View view) {
    }

    @Override
    public int getContentId() {
        return R.layout.fragment_posts;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An edit that finished reloads the whole list.
        if (requestCode == UploadPictureActivity.REQUEST_EDIT_POSTS && resultCode == Activity.RESULT_OK) {
            fetchPosts();
            showSnackBar("编辑完成");
        }
    }

    /**
     * 全部病例
     */
    public void fetchPosts() {
        // Requests the first page without an offset. onFinish hides both the body overlay and the
        // refresh spinner.
        objectGetRequest(Urls.BANNERS_FEED, HomeResp.class, new RequestCallback<HomeResp>() {
            @Override
            public void onSuccess(HomeResp response) {
                List<MessageBean> posts = response.getData();
                if (!CollectionsUtil.isEmpty(posts)) {
                    mPostsList.clear();
                    mPostsList.addAll(posts);
                    // A refresh also resets the load-more state, so an earlier end does not block paging.
                    mAdapter.loadMoreComplete();
                    // Removes any empty or error background set by an earlier load.
                    mRecyclerView.setBackgroundResource(0);
                } else {
                    // An empty result shows the empty background but does not clear posts already
                    // in the list.
                    BackgroundUtil.showEmptyBackground(mRecyclerView);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String error) {
                // The error background is shown only when no posts are held. The failure snackbar
                // is shown in either case.
                if (CollectionsUtil.isEmpty(mPostsList)) {
                    BackgroundUtil.showNetworkErrorBackground(mRecyclerView);
                }
                showSnackBar("获取数据失败");
            }

            @Override
            public void onFinish() {
                dismissBodyOverlay();
                mSwipeRefresh.setRefreshing(false);
            }
        });
    }

    private void loadPosts() {
        Map<String, Object> params = new HashMap<>();
        // The offset is the number of posts already held. For example, 15 posts send offset "15".
        params.put("offset", String.valueOf(mPostsList.size()));
        objectGetRequest(Urls.BANNERS_FEED, params, HomeResp.class, new RequestCallback<HomeResp>() {
            @Override
            public void onSuccess(HomeResp response) {
                List<MessageBean> data = response.getData();
                if (!CollectionsUtil.isEmpty(data)) {
                    mPostsList.addAll(data);
                    mAdapter.loadMoreComplete();
                } else {
                    // An empty page ends paging, so no further load-more requests are made.
                    mAdapter.loadMoreEnd();
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String error) {
                // A failure puts the load-more footer into its failed state and leaves the list
                // unchanged.
                mAdapter.loadMoreFail();
            }
        });
    }
}
