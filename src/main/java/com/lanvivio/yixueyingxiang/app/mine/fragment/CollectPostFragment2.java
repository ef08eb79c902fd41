/*
 * Shows the posts a user has favourited as a four-column image grid with pull-to-refresh and
 * paging. The user id from newInstance is read before the views are built, and getUrl puts it into
 * every request. The first page is fetched right after the views are set up. fetchCollectPosts
 * replaces mCollectPosts, and loadCollectPosts appends to it using the current size as the offset;
 * the adapter renders that same list. POST events from the bus keep the grid in step with
 * favourite changes made elsewhere, and LOGIN events reload it.
 */
package com.lanvivio.yixueyingxiang.app.mine.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.MessageBean;
import com.lanvivio.yixueyingxiang.app.bean.MessageEvent;
import com.lanvivio.yixueyingxiang.app.bean.response.HomeResp;
import com.lanvivio.yixueyingxiang.app.framework.adapter.recycler.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.ImageLoader;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.fragment.CommonFragment;
import com.lanvivio.yixueyingxiang.app.framework.utils.BackgroundUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.LogUtil;
import com.lanvivio.yixueyingxiang.app.posts.activity.PostsDetailsActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用户收藏的帖子
 */
public class CollectPostFragment2 extends CommonFragment {

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefresh;

    /**
     * Shared by reference with mPostAdapter; each change to it is followed by an adapter notify so
     * the grid matches.
     */
    private List<MessageBean> mCollectPosts = new ArrayList<>();
    private CommonAdapter<MessageBean> mPostAdapter;

    /**
     * Author id from the arguments; getUrl sends it as the userid query parameter.
     */
    private int mUserId;

    @Override
    protected void onClickEvent(int i, View view) {

    }

    /**
     * For a POST event, looks for the first grid entry with the same pid. If one is found, a
     * fav_status of 0 removes that row; any other status copies the incoming fields into the held
     * bean and redraws it. If none is found and fav_status is above 0, the post is added at the
     * top of the grid. A LOGIN event reloads from the start. It always returns true.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.POSTING)
    public boolean onMsgReceived(MessageEvent msg) {
        if (msg != null && msg.getType() == MessageEvent.Type.POST) {
            // The payload is cast to MessageBean, so a POST message must carry one.
            MessageBean postBean = (MessageBean) msg.getMsg();
            LogUtil.e(getFlag() + " onMsgReceived" + postBean.getPid());
            MessageBean bean = null;
            // Stays 0 unless a match is found, and is read only when bean is non-null.
            int position = 0;
            for (int i = 0; i < mCollectPosts.size(); i++) {
                if (mCollectPosts.get(i).getPid().equals(postBean.getPid())) {
                    bean = mCollectPosts.get(i);
                    position = i;
                    break;
                }
            }
            if (bean != null) {
                LogUtil.e(getFlag() + " 找到了" + postBean.getPid());
                if (postBean.getFav_status() == 0) {
                    // A fav_status of 0 means the post is no longer favourited, so its tile leaves
                    // the grid.
                    mPostAdapter.remove(position);
                } else {
                    // Updates the held object in place, so the list keeps the same instance at
                    // this position.
                    bean.copy(postBean);
                    mPostAdapter.notifyItemChanged(position);
                }
            } else {
                if (postBean.getFav_status() > 0) {
                    LogUtil.e(getFlag() + " 没找到 insert" + postBean.getPid());
                    // Newly favourited posts go to index 0, and the insert notify animates just
                    // that tile.
                    mCollectPosts.add(0, postBean);
                    mPostAdapter.notifyItemInserted(0);
                }
            }

        }
        if (msg != null && msg.getType() == MessageEvent.Type.LOGIN) {
            fetchCollectPosts();
        }
        return true;
    }

    public static CollectPostFragment2 newInstance(int userId) {
        CollectPostFragment2 fragment = new CollectPostFragment2();
        Bundle args = new Bundle();
        args.putInt("author_id", userId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        Bundle args = getArguments();
        mUserId = args.getInt("author_id");
    }

    @Override
    public void initContentViews(View rootView) {
        mRecyclerView = (RecyclerView) getView(R.id.collect_posts_grid);
        mSwipeRefresh = (SwipeRefreshLayout) getView(R.id.collect_posts_refresh);
        mSwipeRefresh.setColorSchemeResources(R.color.theme_color);
        // Four columns. convert sets each image's height to a quarter of the screen width, so a
        // width of 1080 px gives 270 px.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, 4));
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        mPostAdapter = new CommonAdapter<MessageBean>(R.layout.collect_post_item, mCollectPosts) {
            @Override
            protected void convert(BaseViewHolder helper, MessageBean item) {
                System.out.println("convert" + helper.getAdapterPosition());
                ImageView imageView = helper.getView(R.id.collect_post_image);
                ImageLoader.showImage(item.getImg_small_url(), imageView,
                        R.drawable.actionsheet_middle_normal);
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.height = (int) (Screen.WIDTH / 4f);
                // Hides the type badge first, because a recycled holder may still show a badge
                // from an earlier item.
                helper.setGone(R.id.collect_post_type, false);
                // Display type 1 shows the image-series badge. Otherwise a non-empty img_url_set
                // shows the multi-image badge, and a single image keeps the badge hidden.
                if (item.getDisplay_type() == 1) {
                    helper.setGone(R.id.collect_post_type, true);
                    helper.setImageResource(R.id.collect_post_type, R.mipmap.icon_static_imgseries);
                } else {
                    if (!CollectionsUtil.isEmpty(item.getImg_url_set())) {
                        helper.setGone(R.id.collect_post_type, true);
                        helper.setImageResource(R.id.collect_post_type, R.mipmap.icon_static_multiimg);
                    }
                }
            }
        };
        mRecyclerView.setAdapter(mPostAdapter);
    }

    @Override
    protected void dealLogicAfterInitViews() {
        super.dealLogicAfterInitViews();
        // The first page is requested as soon as the views exist.
        fetchCollectPosts();
    }

    @Override
    public int getContentId() {
        return R.layout.fragment_collect_posts;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws every tile on return, so favourite changes applied while away are shown.
        if (mPostAdapter != null) {
            mPostAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void setListeners() {
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchCollectPosts();
            }
        });
        mPostAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadCollectPosts();
            }
        }, mRecyclerView);

        mPostAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the detail screen with the whole MessageBean at that position, not just
                // its id.
                PostsDetailsActivity.startAction(mActivity, mCollectPosts.get(position));
            }
        });
    }

    /**
     * Reloads from offset 0 by clearing and refilling the list; an empty result shows the empty
     * background. On failure, the network-error background appears only if the grid is empty, so
     * existing tiles stay. onFinish hides the overlay and stops the refresh spinner.
     */
    public void fetchCollectPosts() {
        System.out.println("fetchCollectPosts");
        objectGetRequest(getUrl(0), HomeResp.class, new RequestCallback<HomeResp>() {
            @Override
            public void onSuccess(HomeResp result) {
                // Clears any earlier empty or error background before the result is applied.
                BackgroundUtil.showWhiteEmptyBackground(mRecyclerView);
                List<MessageBean> list = result.getData();
                mCollectPosts.clear();
                if (!CollectionsUtil.isEmpty(list)) {
                    mCollectPosts.addAll(list);
                    mPostAdapter.loadMoreComplete();
                } else {
                    BackgroundUtil.showEmptyBackground(mRecyclerView);
                }
                mPostAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String error) {
                if (CollectionsUtil.isEmpty(mCollectPosts)) {
                    BackgroundUtil.showNetworkErrorBackground(mRecyclerView);
                }
                showSnackBar("获取数据失败");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissBodyOverlay();
                mSwipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Uses the item count as the offset. With 12 posts it requests offset=12 and calls
     * notifyItemRangeInserted(12, n), so only the new tiles are bound. An empty page ends paging,
     * and a failure marks load-more as failed.
     */
    public void loadCollectPosts() {
        System.out.println("loadCollectPosts" + mCollectPosts.size());
        objectGetRequest(getUrl(mCollectPosts.size()), HomeResp.class, new RequestCallback<HomeResp>() {

            @Override
            public void onSuccess(HomeResp result) {
                List<MessageBean> list = result.getData();
                if (!CollectionsUtil.isEmpty(list)) {
                    int start = mCollectPosts.size();
                    mCollectPosts.addAll(list);
                    mPostAdapter.notifyItemRangeInserted(start, list.size());
                    mPostAdapter.loadMoreComplete();
                } else {
                    mPostAdapter.loadMoreEnd();
                }
            }

            @Override
            public void onFailure(String error) {
                mPostAdapter.loadMoreFail();
            }
        });
    }

    /**
     * With mUserId 7 and offset 24 this gives COLLECT_POSTS + "?userid=7&offset=24".
     */
    private String getUrl(int offset) {
        return Urls.COLLECT_POSTS + "?userid=" + mUserId + "&offset=" + offset;
    }
}
