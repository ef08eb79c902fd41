/*
 * Paged list of challenges fetched from a configurable URL, filtered by a search key, a sort order
 * and a category tag. Arguments set the URL, key and whether pull-to-refresh is enabled; after the
 * views are built, dealLogicAfterInitViews shows the loading overlay and requests the first page
 * at offset 0, and the adapter's load-more asks for the next page at an offset equal to the items
 * held. EventBus messages patch single items in place or reload after login. reloadByKey,
 * onActivityResult and resetFragment change the key or filters and then reload or clear the list.
 */
package com.lanvivio.yixueyingxiang.app.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.lanvivio.yixueyingxiang.app.framework.application.LoginUserProvider;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.decoration.HorizontalDividerItemDecoration;
import com.lanvivio.yixueyingxiang.app.framework.fragment.CommonFragment;
import com.lanvivio.yixueyingxiang.app.framework.utils.BackgroundUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchChallengeFragment2 extends CommonFragment {
    private RecyclerView mRecyclerChallenge;
    private ArrayList<ChallengeBean> mSearchChallenges = new ArrayList<>();
    private CommonAdapter<ChallengeBean> mAdapter;
    //筛选排序
    private int mOrder = 0;
    /**
     * Sort label returned by the filter screen; onActivityResult maps it to mOrder.
     */
    private String mSequence = "";
    /**
     * The value "全部" means no category filter, so getParams sends no tag.
     */
    private String mCategoryName = "全部";
    public static final int HOME_CHALLENGE = 1;
    /**
     * Replaced by the loadUrl argument when arguments exist; an empty argument leaves an empty
     * URL.
     */
    private String mLoadUrl = Urls.CHALLENGE_LIST;
    /**
     * The current search text; initChallengeList also compares it against the key captured when a
     * request was sent, to drop stale replies.
     */
    private String mKey = "";
    private boolean mCanRefresh = true;
    private SwipeRefreshLayout mRefreshLayout;

    @Override
    @Subscribe(threadMode = ThreadMode.POSTING)
    public boolean onMsgReceived(MessageEvent event) {
        if (event != null && event.getType() == MessageEvent.Type.CHALLENGE) {
            // For CHALLENGE events the payload is cast to the challenge id.
            int challengeId = (int) event.getMsg();
            LogUtil.e(getFlag() + " onMsgReceived" + challengeId);
            for (int index = 0; index < mSearchChallenges.size(); index++) {
                ChallengeBean challengeBean = mSearchChallenges.get(index);
                if (challengeBean.getId() == challengeId) {
                    if (event.getAction() == MessageEvent.Action.PARTICIPATED) {
                        challengeBean.setHas_participated(true);
                        mAdapter.notifyItemChanged(index);
                    }
                    if (event.getAction() == MessageEvent.Action.SHARE) {
                        challengeBean.setShare_count(challengeBean.getShare_count() + 1);
                        mAdapter.notifyItemChanged(index);
                    }
                }
            }
        }
        if (event != null && event.getType() == MessageEvent.Type.LOGIN) {
            // A login reloads the list only once the views and adapter exist.
            if (mAdapter!=null){
                initChallengeList();
            }
        }
        return true;
    }

    /**
     * Stores the load URL, search key and refresh flag in the arguments, where
     * dealLogicBeforeInitViews reads them.
     */
    public static SearchChallengeFragment2 newInstance(String loadUrl, String searchKey,boolean canRefresh) {
        SearchChallengeFragment2 fragment = new SearchChallengeFragment2();
        Bundle args = new Bundle();
        args.putString("loadUrl", loadUrl);
        args.putString("search_key", searchKey);
        args.putBoolean("canRefresh", canRefresh);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public int getContentId() {
        return R.layout.fragment_search_post2;
    }

    @Override
    protected void onClickEvent(int id, View ev) {
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        if (getArguments() != null) {
            String loadUrl = getArguments().getString("loadUrl");
            String searchKey = getArguments().getString("search_key");
            mCanRefresh = getArguments().getBoolean("canRefresh");
            // Null or empty arguments become empty strings, so later equals calls on mKey cannot
            // throw.
            mKey = TextUtils.isEmpty(searchKey) ? "" : searchKey;
            mLoadUrl = TextUtils.isEmpty(loadUrl) ? "" : loadUrl;
        }
    }

    @Override
    public void initContentViews(View mainView) {
        mRefreshLayout = getView(R.id.search_post_swipe_refresh);
        mRecyclerChallenge = getView(R.id.search_post_listview);
        mRefreshLayout.setColorSchemeResources(R.color.theme_color);
        // When canRefresh is false, pull-to-refresh is switched off.
        mRefreshLayout.setEnabled(mCanRefresh);
        mRecyclerChallenge.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerChallenge.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mActivity).colorResId(R.color.body_divider).size((int) (1 * Screen.SCALE)).build());
        //关闭item刷新时的变化动画
        ((SimpleItemAnimator) mRecyclerChallenge.getItemAnimator()).setSupportsChangeAnimations(false);
        // The adapter shares mSearchChallenges, so the callbacks change that list directly and
        // then notify the adapter.
        mAdapter = new ChallengeRecyclerAdapter(mSearchChallenges);
        mRecyclerChallenge.setAdapter(mAdapter);
    }

    @Override
    protected void dealLogicAfterInitViews() {
        // The overlay shown here is dismissed in initChallengeList's onFinish.
        showLoadingView(); //显示加载中布局
        initChallengeList();
    }

    @Override
    protected void setListeners() {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initChallengeList();
            }
        });

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreChallenges();
            }
        }, mRecyclerChallenge);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The click position indexes the shared list directly.
                ChallengeBean challengeBean = mSearchChallenges.get(position);
                startAction(challengeBean);

            }
        });
    }

    private void startAction(ChallengeBean challengeBean) {
        // Logged-in users who already took part go to the review screen; everyone else goes to the
        // detail screen.
        if (LoginUserProvider.isLogin()&&challengeBean.isHas_participated()){
            ChallengeReviewActivity.startAction(mActivity, challengeBean.getId());
        }else {
            ChallengeDetailActivity.startAction(mActivity, challengeBean.getId());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            // Rebinds every row on return, so bean fields changed while the fragment was paused
            // are shown.
            mAdapter.notifyDataSetChanged();
        }
    }

    public void initChallengeList() {
        // The key is captured now so that a reply for an older key can be ignored. For example, if
        // the request went out for "abc" and reloadByKey or resetFragment has since changed mKey,
        // onSuccess returns without touching the list.
        final String searchKey = mKey;
        objectGetRequest(mLoadUrl, getParams(0), ChallengeListResp.class, new RequestCallback<ChallengeListResp>() {
            @Override
            public void onSuccess(ChallengeListResp resp) {
                if (!searchKey.equals(mKey)){
                    return;
                }
                List<ChallengeBean> challengeBeans = resp.getData();
                // An empty result clears the old items and shows the empty background.
                mSearchChallenges.clear();
                if (!CollectionsUtil.isEmpty(challengeBeans)) {
                    mSearchChallenges.addAll(challengeBeans);
                    mAdapter.loadMoreComplete();
                    // Resource 0 clears any empty or error background left from an earlier load.
                    mRecyclerChallenge.setBackgroundResource(0);
                } else {
                    BackgroundUtil.showEmptyBackground(mRecyclerChallenge);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errMsg) {
                // The error background is shown only when there is nothing to display; otherwise
                // the old items stay and only the snackbar appears.
                if (CollectionsUtil.isEmpty(mSearchChallenges)) {
                    BackgroundUtil.showNetworkErrorBackground(mRecyclerChallenge);
                }
                showSnackBar(mRecyclerChallenge, "获取数据失败");
            }

            @Override
            public void onFinish() {
                // Hides the loading overlay and stops the refresh spinner.
                dismissBodyOverlay();
                mRefreshLayout.setRefreshing(false);
            }
        });

    }

    private void loadMoreChallenges() {
        // The offset is the number of items already held: with 20 loaded, the request sends offset
        // "20".
        objectGetRequest(mLoadUrl, getParams(mSearchChallenges.size()), ChallengeListResp.class, new RequestCallback<ChallengeListResp>() {
            @Override
            public void onSuccess(ChallengeListResp resp) {
                List<ChallengeBean> challengeBeans = resp.getData();
                if (!CollectionsUtil.isEmpty(challengeBeans)) {
                    mSearchChallenges.addAll(challengeBeans);
                    mAdapter.loadMoreComplete();

                } else {
                    // An empty page tells the adapter there is nothing more to load.
                    mAdapter.loadMoreEnd();
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errMsg) {
                // Lets the adapter show its failed load-more state.
                mAdapter.loadMoreFail();
            }
        });
    }

    /**
     * order_by goes as an int and offset as a string; search and tag are added only when they are
     * set.
     */
    private Map<String, Object> getParams(int offset) {
        Map<String, Object> params = new HashMap<>();
        params.put("order_by", mOrder);
        params.put("offset", String.valueOf(offset));
        if (!TextUtils.isEmpty(mKey)) {
            params.put("search", mKey);
        }
        if (!TextUtils.isEmpty(mCategoryName) && !"全部".equals(mCategoryName)) {
            params.put("tag", mCategoryName);
        }
        return params;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((resultCode == Activity.RESULT_OK) && data != null) {
            mSequence = data.getStringExtra("filter_sequence");
            mCategoryName = data.getStringExtra("filter_department");
            // A missing sort label becomes empty and falls to the default order 0; a missing
            // category is null, which getParams treats as no tag.
            mSequence = mSequence == null ? "" : mSequence;
            switch (mSequence) {
                case "热门程度":
                    mOrder = 2;
                    break;
                case "最近更新":
                    mOrder = 1;
                    break;
                case "怀旧经典":
                    mOrder = 0;
                    break;
                default:
                    mOrder = 0;
            }
            // Reloads from offset 0 with the new order and tag, showing the loading overlay again.
            dealLogicAfterInitViews();
        }
    }

    public void reloadByKey(String key) {
        // Empty keys and the key already in use are ignored. If the adapter does not exist yet,
        // the key is only stored and no request is sent.
        if (!TextUtils.isEmpty(key) && !mKey.equals(key)) {
            mKey = key;
            if (mAdapter != null) {
                dealLogicAfterInitViews();
            }
        }
    }

    public void resetFragment() {
        // Clearing the key also makes any reply to an in-flight initChallengeList request for the
        // old key get dropped by its key check.
        mKey = "";
        if (mSearchChallenges != null) {
            mSearchChallenges.clear();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
