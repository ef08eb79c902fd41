/*
 * Lists the diseases related to one post, using the same page flow as the related-challenge list.
 * The post id comes from the "posts_id" extra and goes into each request URL. mDiseaseList is
 * handed to an inline adapter that binds two text fields per row; fetchDiseases replaces the list
 * for the first page and pull-to-refresh, and loadDiseases appends pages as the list scrolls. A
 * tap opens the disease detail screen for that row.
 */
package com.lanvivio.yixueyingxiang.app.posts.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.baike.activity.DiseaseDetailActivity;
import com.lanvivio.yixueyingxiang.app.bean.rest.DiseaseBean;
import com.lanvivio.yixueyingxiang.app.bean.rest.RestListBean;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.adapter.recycler.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.decoration.HorizontalDividerItemDecoration;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;

import java.util.ArrayList;
import java.util.List;

public class PostDiseaseActivity extends CommonActivity {

    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private CommonAdapter mAdapter;
    /**
     * The adapter holds this very list, so it is only cleared and appended to, never replaced.
     */
    private List<DiseaseBean> mDiseaseList = new ArrayList<>();
    private String mPid;

    public static void startAction(Context context, String postsId) {
        Intent intent = new Intent(context, PostDiseaseActivity.class);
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
        // Each row puts the getCn text in disease_name and the getEn text in disease_mark.
        mAdapter = new CommonAdapter<DiseaseBean>(R.layout.layout_disease_item, mDiseaseList) {
            @Override
            protected void convert(BaseViewHolder helper, DiseaseBean item) {
                helper.setText(R.id.disease_name, item.getCn());
                helper.setText(R.id.disease_mark, item.getEn());
            }
        };
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void dealLogicAfterInitViews() {
        super.dealLogicAfterInitViews();
        fetchDiseases();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter exists only after initBodyViews, hence the null check before redrawing on
        // resume.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void setListeners() {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchDiseases();
            }
        });
        // Given mRecyclerView, the adapter fires loadDiseases when the list is scrolled to its
        // end.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadDiseases();
            }
        }, mRecyclerView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped row's id and its getCn text, the latter as the title, are passed to
                // DiseaseDetailActivity.
                int did = mDiseaseList.get(position).getId();
                String title = mDiseaseList.get(position).getCn();

                DiseaseDetailActivity.startAction(mContext, did, title);
            }
        });
    }

    @Override
    protected void onClickEvent(int id, View v) {
    }
    
    /**
     * 获取相关疾病
     */
    public void fetchDiseases() {
        // No offset, so this always asks for the first page.
        String url = Urls.POST + "/" + mPid + "/related-diseases";
        objectGetRequest(url, new TypeToken<RestListBean<DiseaseBean>>() {
        }.getType(), new RequestCallback<RestListBean<DiseaseBean>>() {
            @Override
            public void onSuccess(RestListBean<DiseaseBean> response) {
                ArrayList<DiseaseBean> data = response.getData();
                // If the first page comes back empty or missing, the rows already shown are kept
                // rather than cleared.
                if (!CollectionsUtil.isEmpty(data)) {
                    mDiseaseList.clear();
                    mDiseaseList.addAll(data);
                    mAdapter.loadMoreComplete();
                }
                mAdapter.notifyDataSetChanged();
                dismissBodyOverlay();
            }

            @Override
            public void onFailure(String error) {
                // Unlike the challenge list, a failed first load replaces the body with the
                // load-error view.
                showLoadErrorView();
            }

            @Override
            public void onFinish() {
                // Ends the pull-to-refresh spinner when the request is over.
                mRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void loadDiseases() {
        // The offset equals the rows already held; for example, 15 loaded rows request offset=15.
        String url = Urls.POST + "/" + mPid + "/related-diseases?offset=" + mDiseaseList.size();
        objectGetRequest(url, new TypeToken<RestListBean<DiseaseBean>>() {
        }.getType(), new RequestCallback<RestListBean<DiseaseBean>>() {
            @Override
            public void onSuccess(RestListBean<DiseaseBean> response) {
                // Later pages are read from getResults, while the first page comes from getData.
                List<DiseaseBean> diseaseBeans = response.getResults();
                if (!CollectionsUtil.isEmpty(diseaseBeans)) {
                    mDiseaseList.addAll(diseaseBeans);
                    mAdapter.loadMoreComplete();
                } else {
                    // No further rows: the adapter marks loading as finished and stops requesting
                    // pages.
                    mAdapter.loadMoreEnd();
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String error) {
                // Keeps the loaded rows and switches the footer to its failed state.
                mAdapter.loadMoreFail();
            }
        });
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_recycler;
    }
}
