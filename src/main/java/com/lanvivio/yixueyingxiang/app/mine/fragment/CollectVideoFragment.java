/*
 * Shows a paged list of videos favorited by one user and keeps it in step with favorite changes
 * and login events posted on the event bus. The user id from newInstance becomes mUrl in
 * dealLogicBeforeInitViews. fetchVideo then loads the first page after the views are built, on
 * pull-to-refresh and on a LOGIN event, and loadVideo appends later pages using the list size as
 * the offset. mVideoList backs mVideoAdapter, so each change to it is paired with a notify call.
 */
package com.lanvivio.yixueyingxiang.app.mine.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.MessageEvent;
import com.lanvivio.yixueyingxiang.app.bean.VideoBean;
import com.lanvivio.yixueyingxiang.app.bean.response.VideosResp;
import com.lanvivio.yixueyingxiang.app.framework.adapter.recycler.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.decoration.HorizontalDividerItemDecoration;
import com.lanvivio.yixueyingxiang.app.framework.fragment.CommonFragment;
import com.lanvivio.yixueyingxiang.app.framework.utils.BackgroundUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.LogUtil;
import com.lanvivio.yixueyingxiang.app.video.adapter.VideoRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CollectVideoFragment extends CommonFragment {

    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;

    private CommonAdapter<VideoBean> mVideoAdapter;
    /**
     * Rows shown by mVideoAdapter; row i is element i, which the event handler and the paging
     * offset depend on.
     */
    private List<VideoBean> mVideoList = new ArrayList<>();

    private String mUrl;

    /**
     * Handles two event types. VIDEO events update, remove or add a single row, judged by
     * isFavorited. LOGIN events reload the first page. With ThreadMode.POSTING the handler runs on
     * the posting thread.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.POSTING)
    public boolean onMsgReceived(MessageEvent msg) {
        if (msg != null && msg.getType() == MessageEvent.Type.VIDEO) {
            VideoBean inputVideo = (VideoBean) msg.getMsg();
            VideoBean video = null;
            int position = -1;
            LogUtil.e(getFlag() + " onMsgReceived" + inputVideo.getId());
            // Linear scan by id; the first match wins and its index is kept for the adapter calls
            // below.
            for (int i = 0; i < mVideoList.size(); i++) {
                if (mVideoList.get(i).getId() == inputVideo.getId()) {
                    video = mVideoList.get(i);
                    position = i;
                    break;
                }
            }
            if (null != video) {
                // A video no longer favorited loses its row. A still-favorited one has its fields
                // copied into the existing object, and only that row redraws.
                if (!inputVideo.isFavorited()) {
                    mVideoAdapter.remove(position);
                } else {
                    video.copy(inputVideo);
                    mVideoAdapter.notifyItemChanged(position);
                }
            } else {
                // An unlisted video is added at the top only if it is favorited; unfavoriting a
                // video that is not listed does nothing.
                if (inputVideo.isFavorited()) {
                    mVideoList.add(0, inputVideo);
                    mVideoAdapter.notifyItemInserted(0);
                }
            }
        }
        // Checked separately from VIDEO, so a LOGIN event refetches the whole first page.
        if (msg != null && msg.getType() == MessageEvent.Type.LOGIN) {
            fetchVideo();
        }
        return true;
    }

    public static CollectVideoFragment newInstance(int userId) {
        CollectVideoFragment fragment = new CollectVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("collect_user_id", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        int userId = getArguments().getInt("collect_user_id");
        // Example: user id 7 gives Urls.USER_FAVORITES + "7/favorites/videos?charge=yes". The
        // query already holds "?", so loadVideo can append its offset with "&".
        mUrl = Urls.USER_FAVORITES + userId + "/favorites/videos?charge=yes";
    }

    @Override
    public int getContentId() {
        return R.layout.fragment_collect_video;
    }

    @Override
    public void initContentViews(View view) {
        mRefreshLayout = (SwipeRefreshLayout) getView(R.id.collect_video_refresh);
        mRecyclerView = (RecyclerView) getView(R.id.collect_video);
        mRefreshLayout.setColorSchemeResources(R.color.theme_color);
        initVideo();
    }

    @Override
    protected void dealLogicAfterInitViews() {
        super.dealLogicAfterInitViews();
        fetchVideo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows from the current list without a new request; the null check skips this
        // before initVideo has created the adapter.
        if (mVideoAdapter != null) {
            mVideoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void setListeners() {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchVideo();
            }
        });
    }

    @Override
    protected void onClickEvent(int resId, View view) {

    }

    private void initVideo() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mActivity)
                .drawable(R.drawable.item_divider_posts).build());
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mVideoAdapter = new VideoRecyclerAdapter(mVideoList);
        mRecyclerView.setAdapter(mVideoAdapter);
        // Reaching the end of the list calls loadVideo for the next page.
        mVideoAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadVideo();
            }
        });
    }

    /**
     * Replaces the list with the first page. An empty result swaps the white background set first
     * for the empty background, and the adapter is still notified so old rows disappear.
     */
    private void fetchVideo() {
        objectGetRequest(mUrl, VideosResp.class, new RequestCallback<VideosResp>() {
            @Override
            public void onSuccess(VideosResp resp) {
                BackgroundUtil.showWhiteEmptyBackground(mRecyclerView);
                List<VideoBean> videos = resp.getVideos();
                mVideoList.clear();
                if (!CollectionsUtil.isEmpty(videos)) {
                    mVideoList.addAll(videos);
                } else {
                    BackgroundUtil.showEmptyBackground(mRecyclerView);
                }
                mVideoAdapter.notifyDataSetChanged();
                mVideoAdapter.loadMoreComplete();
            }

            @Override
            public void onFailure(String errorMsg) {
                // Existing rows stay on failure; the network-error background is shown only when
                // nothing is listed.
                if (CollectionsUtil.isEmpty(mVideoList)) {
                    BackgroundUtil.showNetworkErrorBackground(mRecyclerView);
                }
                showSnackBar("获取数据失败");
            }

            @Override
            public void onFinish() {
                // Hides the body overlay and stops the pull-to-refresh spinner.
                dismissBodyOverlay();
                mRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void loadVideo() {
        // The offset equals the rows held, e.g. 15 rows request "&offset=15", so each page
        // continues where the last one ended.
        objectGetRequest(mUrl + "&offset=" + mVideoList.size(), VideosResp.class, new RequestCallback<VideosResp>() {
            @Override
            public void onSuccess(VideosResp resp) {
                List<VideoBean> videos = resp.getVideos();
                if (!CollectionsUtil.isEmpty(videos)) {
                    int start = mVideoList.size();
                    mVideoList.addAll(videos);
                    // start is read before addAll, so only the new rows are announced to the
                    // adapter.
                    mVideoAdapter.notifyItemRangeInserted(start, videos.size());
                    mVideoAdapter.loadMoreComplete();
                } else {
                    // An empty page ends paging; loadMoreEnd stops further load-more calls.
                    mVideoAdapter.loadMoreEnd();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // Marks this page as failed so it can be retried; the list is unchanged.
                mVideoAdapter.loadMoreFail();
            }
        });
    }

}
