/*
 * Lists the challenges related to one post. The post id arrives as the "posts_id" extra and is
 * kept in mPid to build each request URL. mChallengeList is the same list object handed to the
 * adapter: fetchChallenge replaces its contents for the first page and for pull-to-refresh, and
 * loadChallenge appends further pages when the adapter asks for more. Tapping a row opens the
 * review screen for challenges the user has already joined and the detail screen otherwise.
 */
package com.lanvivio.yixueyingxiang.app.posts.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.ChallengeBean;
import com.lanvivio.yixueyingxiang.app.bean.rest.RestListBean;
import com.lanvivio.yixueyingxiang.app.challenge.activity.ChallengeDetailActivity;
import com.lanvivio.yixueyingxiang.app.challenge.activity.ChallengeReviewActivity;
import com.lanvivio.yixueyingxiang.app.challenge.adapter.ChallengeRecyclerAdapter;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.adapter.recycler.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.decoration.HorizontalDividerItemDecoration;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;

import java.util.ArrayList;
import java.util.List;

public class PostChallengeActivity extends CommonActivity {
    
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private CommonAdapter mAdapter;
    /**
     * Shared with the adapter by reference, so it must be changed in place and never reassigned,
     * or the adapter would keep showing the old list.
     */
    private List<ChallengeBean> mChallengeList = new ArrayList<>();
    private String mPid;
    
    public static void startAction(Context context, String postsId) {
        Intent intent = new Intent(context, PostChallengeActivity.class);
        intent.putExtra("posts_id", postsId);
        context.startActivity(intent);
    }
    
    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        mPid = getIntent().getStringExtra("posts_id");
    }
    
    @Override
    public void initBodyViews(View view) {
        mRefreshLayout = (SwipeRefreshLayout) getView(R.id.recycler_refresh);
        mRecyclerView = (RecyclerView) getView(R.id.recycler);
        mRefreshLayout.setColorSchemeResources(R.color.theme_color);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).colorResId(R.color.body_divider).build());
        mAdapter = new ChallengeRecyclerAdapter(mChallengeList);
        mRecyclerView.setAdapter(mAdapter);
    }
    
    @Override
    protected void dealLogicAfterInitViews() {
        super.dealLogicAfterInitViews();
        fetchChallenge();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The adapter is built in initBodyViews, so the null check guards a resume before it
        // exists; otherwise the rows are redrawn each time the screen comes back to the front.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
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
        // Passing mRecyclerView lets the adapter call loadChallenge when the list is scrolled to
        // its end.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadChallenge();
            }
        }, mRecyclerView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ChallengeBean bean = mChallengeList.get(position);
                // The server flag picks the target screen; both screens receive only the challenge
                // id.
                if (bean.isHas_participated()) {
                    ChallengeReviewActivity.startAction(PostChallengeActivity.this, bean.getId());
                } else {
                    ChallengeDetailActivity.startAction(PostChallengeActivity.this, bean.getId());
                }
            }
        });
    }
    
    @Override
    protected void onClickEvent(int id, View v) {
    
    }
    
    /**
     * 获取相关挑战赛
     */
    public void fetchChallenge() {
        // First page: no offset, so the server starts from the beginning of the related
        // challenges.
        String url = Urls.POST + "/" + mPid + "/related-challenges";
        objectGetRequest(url, new TypeToken<RestListBean<ChallengeBean>>() {
        }.getType(), new RequestCallback<RestListBean<ChallengeBean>>() {
            @Override
            public void onSuccess(RestListBean<ChallengeBean> response) {
                // The first page is read from getData, while loadChallenge reads getResults from
                // the same response type.
                ArrayList<ChallengeBean> data = response.getData();
                // An empty or missing first page leaves the old rows in place rather than clearing
                // them; the overlay is still dismissed below.
                if (!CollectionsUtil.isEmpty(data)) {
                    mChallengeList.clear();
                    mChallengeList.addAll(data);
                    mAdapter.loadMoreComplete();
                }
                mAdapter.notifyDataSetChanged();
                dismissBodyOverlay();
            }
            
            @Override
            public void onFailure(String error) {
                // Failure only shows a snack bar; the body overlay is not dismissed on this path.
                showSnackBar("获取数据失败");
            }
            
            @Override
            public void onFinish() {
                // Stops the pull-to-refresh spinner once the request has ended.
                mRefreshLayout.setRefreshing(false);
            }
        });
    }
    
    private void loadChallenge() {
        // The offset is the number of rows already held, so with 20 rows loaded the request asks
        // for offset=20 and the next page continues where the list ends.
        String url = Urls.POST + "/" + mPid + "/related-challenges?offset=" + mChallengeList.size();
        objectGetRequest(url, new TypeToken<RestListBean<ChallengeBean>>() {
        }.getType(), new RequestCallback<RestListBean<ChallengeBean>>() {
            @Override
            public void onSuccess(RestListBean<ChallengeBean> response) {
                List<ChallengeBean> challengeBeans = response.getResults();
                if (!CollectionsUtil.isEmpty(challengeBeans)) {
                    mChallengeList.addAll(challengeBeans);
                    mAdapter.loadMoreComplete();
                } else {
                    // An empty page marks the list as fully loaded, so the adapter stops asking
                    // for more.
                    mAdapter.loadMoreEnd();
                }
                mAdapter.notifyDataSetChanged();
            }
            
            @Override
            public void onFailure(String error) {
                // The rows already loaded stay; the adapter shows its load-failed footer instead.
                mAdapter.loadMoreFail();
            }
        });
    }
    
    @Override
    public int getContentViewId() {
        return R.layout.activity_recycler;
    }
}
