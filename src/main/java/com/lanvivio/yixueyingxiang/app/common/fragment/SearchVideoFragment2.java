/*
 * Shows video search results in a paged list, with pull-to-refresh only when it is allowed. The
 * load URL, the key and the refresh flag come from the arguments. The first page is requested as
 * soon as the views are built. Later pages use the same URL with an offset equal to the number of
 * videos already held. Order and category filters arrive through onActivityResult and take effect
 * on the next request. EventBus messages either update a changed video in place or refetch the
 * list after login.
 */
package com.lanvivio.yixueyingxiang.app.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.lanvivio.yixueyingxiang.app.video.activity.BrowserActivity;
import com.lanvivio.yixueyingxiang.app.video.activity.VideoDetailActivity;
import com.lanvivio.yixueyingxiang.app.video.adapter.VideoRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchVideoFragment2 extends CommonFragment {
    /**
     * Values sent as the "order" parameter. onActivityResult chooses between them.
     */
    private static final String TAB_NEW = "new";
    private static final String TAB_HOT = "hot";
    private static final String TAB_CLASSIC = "classic";
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerVideo;
    private CommonAdapter<VideoBean> mAdapter;
    private ArrayList<VideoBean> mSearchVideos = new ArrayList<>();
    /**
     * Newest order is the default until a filter result changes it.
     */
    private String mOrder = TAB_NEW;
    /**
     * Label of the last chosen sort filter. It is used only to pick mOrder.
     */
    private String mSequence = "";
    /**
     * The value "全部" is left out of the request, so it means no category filter.
     */
    private String mCategoryName = "全部";
    /**
     * This default is used only when the fragment has no arguments. With arguments, a missing url
     * becomes an empty string instead.
     */
    private String mLoadUrl = Urls.VIDEOS + "?charge=yes";
    private String mKey = "";
    /**
     * Controls whether pull-to-refresh is enabled on the layout.
     */
    private boolean mCanRefresh = true;


    @Subscribe(threadMode = ThreadMode.POSTING)
    @Override
    public boolean onMsgReceived(MessageEvent event) {
        // Every held video with the event's id takes the new data, and its row is redrawn. The
        // loop does not stop at the first match, so duplicate entries are all updated.
        if (event != null && event.getType() == MessageEvent.Type.VIDEO) {
            // A VIDEO event must carry a VideoBean, or this cast fails.
            VideoBean video = (VideoBean) event.getMsg();
            LogUtil.e(getFlag() + " onMsgReceived" + video.getId());
            for (int i = 0; i < mSearchVideos.size(); i++) {
                VideoBean v = mSearchVideos.get(i);
                if (v.getId() == video.getId()) {
                    v.copy(video);
                    mAdapter.notifyItemChanged(i);
                }
            }
        }

        // A LOGIN event refetches the first page using the current key and filters.
        if (event != null && event.getType() == MessageEvent.Type.LOGIN) {
            fetchVideoList();
        }
        // Returns true for every event, including types it does not handle.
        return true;
    }

    public static SearchVideoFragment2 newInstance(String url, String key, boolean canRefresh) {
        SearchVideoFragment2 fragment = new SearchVideoFragment2();
        Bundle args = new Bundle();
        args.putString("loadUrl", url);
        args.putString("search_key", key);
        args.putBoolean("canRefresh", canRefresh);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        // Without arguments, the field defaults above stay in place.
        if (getArguments() != null) {
            String url = getArguments().getString("loadUrl");
            String key = getArguments().getString("search_key");
            // getBoolean returns false when the flag is absent, so refresh stays off unless the
            // flag was passed.
            mCanRefresh = getArguments().getBoolean("canRefresh");
            // A null or empty url becomes an empty string here, not the default videos URL.
            mLoadUrl = TextUtils.isEmpty(url) ? "" : url;
            mKey = TextUtils.isEmpty(key) ? "" : key;
        }
    }

    @Override
    public int getContentId() {
        return R.layout.fragment_search_post2;
    }

    @Override
    public void initContentViews(View view) {
        mRefreshLayout = (SwipeRefreshLayout) getView(R.id.search_post_swipe_refresh);
        mRecyclerVideo = (RecyclerView) getView(R.id.search_post_listview);
        mRefreshLayout.setColorSchemeResources(R.color.theme_color);
        mRefreshLayout.setEnabled(mCanRefresh);

        mRecyclerVideo.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerVideo.addItemDecoration(
            new HorizontalDividerItemDecoration.Builder(mActivity)
                .drawable(R.drawable.item_divider_posts)
                .build());
        ((SimpleItemAnimator) mRecyclerVideo.getItemAnimator()).setSupportsChangeAnimations(false);
        mAdapter = new VideoRecyclerAdapter(mSearchVideos);
        mRecyclerVideo.setAdapter(mAdapter);
    }

    @Override
    protected void dealLogicAfterInitViews() {
        // This also runs from reloadByKey, so each new key shows the loading view before it
        // fetches.
        showLoadingView();
        fetchVideoList();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            // Redraws every row on each resume, using whatever the list holds at that point.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onClickEvent(int id, View v) {

    }

    @Override
    protected void setListeners() {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchVideoList();
            }
        });
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (position >= 0 && position < mSearchVideos.size()) {
                    VideoBean video = mSearchVideos.get(position);
                    // Videos that use an iframe player open in a browser page instead. For id 42,
                    // that page is Urls.ROOT + "/video/42".
                    if (video.isIframe_player()) {
                        BrowserActivity.startAction(mActivity, Urls.ROOT + "/video/" + video.getId());
                    } else {
                        VideoDetailActivity.startAction(mActivity, video);
                    }
                }
            }
        });
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreVideos();
            }
        }, mRecyclerVideo);

    }

    private void fetchVideoList() {
        // The key is captured when the request is sent. onSuccess drops the reply if mKey has
        // changed since then, so a slow response for an old key cannot replace newer results.
        final String searchKey = mKey;
        objectGetRequest(mLoadUrl, getParams(0), VideosResp.class,
            new RequestCallback<VideosResp>() {
                @Override
                public void onSuccess(VideosResp response) {
                    if (!searchKey.equals(mKey)) {
                        return;
                    }
                    List<VideoBean> videos = response.getVideos();
                    // An empty result clears the old list and swaps in the empty background.
                    mSearchVideos.clear();
                    if (!CollectionsUtil.isEmpty(videos)) {
                        mSearchVideos.addAll(videos);
                        // loadMoreComplete is called only when videos arrived. After an empty
                        // result, the footer keeps its previous state.
                        mAdapter.loadMoreComplete();
                        mRecyclerVideo.setBackgroundResource(0);
                    } else {
                        BackgroundUtil.showEmptyBackground(mRecyclerVideo);
                    }
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String msg) {
                    // The error background appears only when the list is empty. Otherwise only the
                    // snackbar reports the failure.
                    if (CollectionsUtil.isEmpty(mSearchVideos)) {
                        BackgroundUtil.showNetworkErrorBackground(mRecyclerVideo);
                    }
                    showSnackBar(mRecyclerVideo, "获取数据失败");
                }

                @Override
                public void onFinish() {
                    dismissBodyOverlay();
                    // Guards against the refresh layout being null when the request finishes.
                    if (mRefreshLayout != null) {
                        mRefreshLayout.setRefreshing(false);
                    }
                }
            });
    }

    private void loadMoreVideos() {
        // The offset is the number of videos already held. With 20 loaded, the request sends
        // offset "20" with the same URL and filters as the first page.
        objectGetRequest(mLoadUrl, getParams(mSearchVideos.size()), VideosResp.class,
            new RequestCallback<VideosResp>() {
                @Override
                public void onSuccess(VideosResp response) {
                    // Any status other than "success" leaves both the list and the footer
                    // unchanged.
                    if ("success".equals(response.getStatus())) {
                        // Replaces any empty or error background with plain white once a page has
                        // loaded.
                        mRecyclerVideo.setBackgroundColor(Color.parseColor("white"));
                        List<VideoBean> videos = response.getVideos();
                        if (!CollectionsUtil.isEmpty(videos)) {
                            mSearchVideos.addAll(videos);
                            mAdapter.loadMoreComplete();
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // An empty page ends paging, and the footer shows its end state.
                            mAdapter.loadMoreEnd();
                        }
                    }
                }

                @Override
                public void onFailure(String msg) {
                    // Marks the footer as failed. The list is unchanged, so the next load-more
                    // asks for the same offset again.
                    mAdapter.loadMoreFail();
                }
            });
    }

    private Map<String, Object> getParams(int offset) {
        Map<String, Object> map = new HashMap<>();
        map.put("order", mOrder);
        // With mOrder "hot", offset 0, key "x" and category "全部", the map becomes {order=hot,
        // offset="0", search=x}.
        map.put("offset", String.valueOf(offset));
        if (!TextUtils.isEmpty(mKey)) {
            map.put("search", mKey);
        }
        // A null or empty category is skipped as well, which covers a missing filter_department
        // extra.
        if (!TextUtils.isEmpty(mCategoryName) && !"全部".equals(mCategoryName)) {
            map.put("category_name", mCategoryName);
        }
        return map;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Either extra may be missing. A missing sequence falls back to newest order below,
            // and a null category is left out by getParams.
            mSequence = data.getStringExtra("filter_sequence");
            mCategoryName = data.getStringExtra("filter_department");
            if (mSequence == null) {
                mSequence = "";
            }
            // Each known label maps to one order value, and any other label falls back to TAB_NEW.
            // The new filters are stored only and take effect on the next request.
            switch (mSequence) {
                case "怀旧经典":
                    mOrder = TAB_CLASSIC;
                    break;
                case "最近更新":
                    mOrder = TAB_NEW;
                    break;
                case "热门程度":
                    mOrder = TAB_HOT;
                    break;
                default:
                    mOrder = TAB_NEW;
                    break;
            }
        }
    }

    public void reloadByKey(String key) {
        // Empty keys and the key already shown are ignored, so repeating the same key does not
        // refetch.
        if (TextUtils.isEmpty(key) || mKey.equals(key)) {
            return;
        }
        mKey = key;
        // Reuses the initial-load step, so the loading view is shown before the first page for the
        // new key is fetched.
        dealLogicAfterInitViews();
    }

    public void resetFragment() {
        // With the key emptied, a later reloadByKey with the previous key is treated as new and
        // fetches again.
        mKey = "";
        mSearchVideos.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
