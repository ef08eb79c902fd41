/*
 * Shows the image challenges a user has favourited in a pull-to-refresh list with paging. The
 * author id given to newInstance is read before the views are built and turned into mUrl. The
 * first request waits until the fragment first becomes visible. fetchChallenge rebuilds
 * mChallengeList from the first page, and loadChallenge appends the next page using the current
 * list size as the offset; both feed one adapter that wraps that same list. Event-bus messages
 * patch matching items in place, or reload everything after login.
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
import com.lanvivio.yixueyingxiang.app.bean.ChallengeBean;
import com.lanvivio.yixueyingxiang.app.bean.MessageEvent;
import com.lanvivio.yixueyingxiang.app.bean.response.ChallengeListResp;
import com.lanvivio.yixueyingxiang.app.challenge.activity.ChallengeDetailActivity;
import com.lanvivio.yixueyingxiang.app.challenge.activity.ChallengeReviewActivity;
import com.lanvivio.yixueyingxiang.app.challenge.adapter.ChallengeRecyclerAdapter;
import com.lanvivio.yixueyingxiang.app.framework.adapter.recycler.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.decoration.HorizontalDividerItemDecoration;
import com.lanvivio.yixueyingxiang.app.framework.fragment.CommonFragment;
import com.lanvivio.yixueyingxiang.app.framework.utils.BackgroundUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用户收藏的图像挑战
 */

public class CollectChallengeFragment extends CommonFragment {

    /**
     * The swipe gesture calls fetchChallenge, and that request's onFinish stops the spinner.
     */
    private SwipeRefreshLayout mRefreshLayout;

    private RecyclerView mRecyclerView;

    /**
     * Passed by reference to the adapter and only changed in place, never reassigned, so clear and
     * addAll here change what the adapter shows.
     */
    private List<ChallengeBean> mChallengeList = new ArrayList<>();
    /**
     * Created in initChallenge and null until then, which is why the event and resume handlers
     * check it before use.
     */
    private CommonAdapter<ChallengeBean> mChallengeAdapter;

    /**
     * Favourites endpoint for this author, built in dealLogicBeforeInitViews; paging adds an
     * offset query to it.
     */
    private String mUrl;

    @Override
    protected void onClickEvent(int i, View view) {

    }

    /**
     * Runs on the thread that posts the event. A CHALLENGE message carries a challenge id: each
     * list entry with that id is marked as participated or has its share count raised, and its row
     * is redrawn. A LOGIN message reloads the list, but only once the adapter exists. It returns
     * true in every case.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.POSTING)
    public boolean onMsgReceived(MessageEvent msg) {
        if (msg != null && msg.getType() == MessageEvent.Type.CHALLENGE) {
            // The payload is cast to int, so a CHALLENGE message must carry an integer id.
            int cid = (int) msg.getMsg();
            LogUtil.e(getFlag() + " onMsgReceived" + cid);
            for (int i = 0; i < mChallengeList.size(); i++) {
                ChallengeBean postsChallengeBean = mChallengeList.get(i);
                if (postsChallengeBean.getId() == cid) {
                    if (msg.getAction() == MessageEvent.Action.PARTICIPATED) {
                        postsChallengeBean.setHas_participated(true);
                        mChallengeAdapter.notifyItemChanged(i);
                    }
                    if (msg.getAction() == MessageEvent.Action.SHARE) {
                        // The share count is raised locally by one, for example from 4 to 5,
                        // without asking the server again.
                        postsChallengeBean.setShare_count(mChallengeList.get(i).getShare_count() + 1);
                        mChallengeAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
        if (msg != null && msg.getType() == MessageEvent.Type.LOGIN) {
            if (mChallengeAdapter != null) {
                fetchChallenge();
            }
        }
        return true;
    }

    /**
     * Stores the user id under "author_id", the same key dealLogicBeforeInitViews reads back to
     * build the URL.
     */
    public static CollectChallengeFragment newInstance(int userId) {
        CollectChallengeFragment fragment = new CollectChallengeFragment();
        Bundle args = new Bundle();
        args.putInt("author_id", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        Bundle args = getArguments();
        int authorId = args.getInt("author_id");
        // With authorId 42 this becomes USER_FAVORITES + "42/favorites/imagechallenges".
        mUrl = Urls.USER_FAVORITES + authorId + "/favorites/imagechallenges";
    }

    @Override
    public void initContentViews(View rootView) {
        mRefreshLayout = (SwipeRefreshLayout) getView(R.id.collect_challenge_refresh);
        mRecyclerView = (RecyclerView) getView(R.id.collect_challenge);
        mRefreshLayout.setColorSchemeResources(R.color.theme_color);
        // mChallengeAdapter exists only after this call has built the layout manager and the
        // adapter.
        initChallenge();
    }

    @Override
    protected void dealLogicOnFirstVisibleToUser() {
        super.dealLogicOnFirstVisibleToUser();
        // The first load waits until the user actually sees this fragment.
        fetchChallenge();
    }

    @Override
    public int getContentId() {
        return R.layout.fragment_collect_challenge;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mChallengeAdapter != null) {
            // Redraws every row on return, so item state changed by event handlers while away is
            // shown.
            mChallengeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void setListeners() {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchChallenge();
            }
        });
        // The adapter calls this when scrolling nears the end of mRecyclerView.
        mChallengeAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadChallenge();
            }
        }, mRecyclerView);

        mChallengeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A challenge already taken part in opens the review screen; any other opens the
                // detail screen. Both are keyed by the challenge id.
                ChallengeBean challengeBean = mChallengeList.get(position);
                if (challengeBean.isHas_participated()) {
                    ChallengeReviewActivity.startAction(mActivity, challengeBean.getId());
                } else {
                    ChallengeDetailActivity.startAction(mActivity, challengeBean.getId());
                }
            }
        });
    }

    private void initChallenge() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mActivity)
                .drawable(R.drawable.item_divider_challenge)
                .build());
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        // Turning off change animations lets the notifyItemChanged calls from events refresh a row
        // without the default cross-fade.
        itemAnimator.setSupportsChangeAnimations(false);

        // The adapter receives mChallengeList itself, so the later list changes in the request
        // callbacks show up after a notify.
        mChallengeAdapter = new ChallengeRecyclerAdapter(mChallengeList);
        mRecyclerView.setAdapter(mChallengeAdapter);
    }

    /**
     * Reloads from the first page. onSuccess clears the list and refills it, showing the empty
     * background when the server returns nothing. onFailure shows the network-error background
     * only if the list is already empty, so rows already on screen stay visible. onFinish hides
     * the overlay and stops the refresh spinner.
     */
    private void fetchChallenge() {
        objectGetRequest(mUrl, ChallengeListResp.class, new RequestCallback<ChallengeListResp>() {
            @Override
            public void onFinish() {
                dismissBodyOverlay();
                mRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(ChallengeListResp result) {
                // Resets any earlier empty or error background before this result decides what to
                // show.
                BackgroundUtil.showWhiteEmptyBackground(mRecyclerView);
                List<ChallengeBean> list = result.getData();
                mChallengeList.clear();
                if (!CollectionsUtil.isEmpty(list)) {
                    mChallengeList.addAll(list);
                } else {
                    BackgroundUtil.showEmptyBackground(mRecyclerView);
                }
                mChallengeAdapter.notifyDataSetChanged();
                // Sets the load-more footer back to idle so that later pages can be requested.
                mChallengeAdapter.loadMoreComplete();
            }

            @Override
            public void onFailure(String error) {
                if (CollectionsUtil.isEmpty(mChallengeList)) {
                    BackgroundUtil.showNetworkErrorBackground(mRecyclerView);
                }
                showSnackBar("获取数据失败");
            }
        });
    }

    /**
     * Asks for the next page with the offset set to the number of items held, so 20 items give
     * "?offset=20". An empty page calls loadMoreEnd to stop further paging. A failure calls
     * loadMoreFail on the footer.
     */
    private void loadChallenge() {
        objectGetRequest(mUrl + "?offset=" + mChallengeList.size(),
                ChallengeListResp.class, new RequestCallback<ChallengeListResp>() {
                    @Override
                    public void onSuccess(ChallengeListResp result) {
                        List<ChallengeBean> list = result.getData();
                        if (!CollectionsUtil.isEmpty(list)) {
                            // New items are added to the backing list, and the adapter is told
                            // of the inserted range so it shows them.
                            int start = mChallengeList.size();
                            mChallengeList.addAll(list);
                            mChallengeAdapter.notifyItemRangeInserted(start, list.size());
                            mChallengeAdapter.loadMoreComplete();
                        } else {
                            mChallengeAdapter.loadMoreEnd();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        mChallengeAdapter.loadMoreFail();
                    }
                });
    }

}
