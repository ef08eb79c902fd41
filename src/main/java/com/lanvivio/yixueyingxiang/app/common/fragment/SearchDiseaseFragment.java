/*
 * Shows disease search results read from the local database through DataBaseHelper.loadPart, in
 * pages of PAGE_SIZE rows, in a RefreshListView wrapped in a SwipeRefreshLayout. The search key
 * and whether pull-to-refresh is enabled come from the arguments built by newInstance. The first
 * page loads about 500 ms after dealLogicLazy runs, through mHandler. Pull-to-refresh reloads the
 * first page, and scrolling to the end appends the next page. mDiseaseList is the list the adapter
 * shows, so every load edits it in place and then calls notifyDataSetChanged.
 */
package com.lanvivio.yixueyingxiang.app.common.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.baike.activity.DiseaseDetailActivity;
import com.lanvivio.yixueyingxiang.app.bean.rest.DiseaseBean;
import com.lanvivio.yixueyingxiang.app.framework.adapter.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.adapter.ViewHolder;
import com.lanvivio.yixueyingxiang.app.framework.core.DataBaseHelper;
import com.lanvivio.yixueyingxiang.app.framework.fragment.BaseFragment;
import com.lanvivio.yixueyingxiang.app.framework.utils.BackgroundUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SearchDiseaseFragment extends BaseFragment {

    /**
     * Message code that mHandler turns into a first-page load; onDestroyView removes any pending
     * one.
     */
    private static final int WHAT_INIT = 1;
    /**
     * Row count asked of loadPart for the first page and for each later page.
     */
    private static final int PAGE_SIZE = 200;
    private RefreshListView mDiseaseListView;
    private CommonAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefresh;
    private List<DiseaseBean> mDiseaseList = new ArrayList<>();
    private String mKey = "";
    private boolean mCanRefresh = true;
    /**
     * Runs the delayed first-page load; the isDetached check stops it from touching the list once
     * the fragment has been detached.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (WHAT_INIT == msg.what) {
                if (!isDetached()) {
                    initDiseaseList();
                }
            }
        }
    };

    /**
     * Argument keys must match the ones read in dealLogicBeforeInitViews.
     */
    public static SearchDiseaseFragment newInstance(String key, boolean canRefresh) {
        Bundle args = new Bundle();
        args.putString("search_key", key);
        args.putBoolean("canRefresh", canRefresh);
        SearchDiseaseFragment fragment = new SearchDiseaseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        // A missing or empty key becomes "", so mKey is never null and reloadByKey can call equals
        // on it. Without arguments, mCanRefresh keeps its default of true.
        if (getArguments() != null) {
            String key = getArguments().getString("search_key");
            mCanRefresh = getArguments().getBoolean("canRefresh");
            if (TextUtils.isEmpty(key)) {
                key = "";
            }
            mKey = key;
        }
    }

    @Override
    protected boolean getLoadingViewLazyShow() {
        return false;
    }

    @Override
    public int getContentID() {
        return R.layout.fragment_search_disease;
    }

    @Override
    public void initContentViews(View parent) {
        mDiseaseListView = (RefreshListView) getView(parent, R.id.search_disease_listview);
        mSwipeRefresh = (SwipeRefreshLayout) getView(parent, R.id.m_swipe_refresh);
        mSwipeRefresh.setColorSchemeResources(R.color.theme_color);

        // Each row shows the Chinese name in R.id.name and the English name in R.id.mark.
        mAdapter = new CommonAdapter<DiseaseBean>(mActivity, mDiseaseList, R.layout.view_item) {
            @Override
            public void convert(ViewHolder holder, DiseaseBean diseaseBean) {
                holder.setText(R.id.name, diseaseBean.getCn());
                holder.setText(R.id.mark, diseaseBean.getEn());
            }
        };

        mDiseaseListView.setAdapter(mAdapter);
        // When false, the pull gesture is off, but initDiseaseList still calls
        // setRefreshing(false).
        mSwipeRefresh.setEnabled(mCanRefresh);
    }

    @Override
    protected void dealLogicLazy() {
        super.dealLogicLazy();
        showLoadingView();
        // The first page is read 500 ms later through mHandler, while the loading view shown just
        // before stays visible.
        mHandler.sendEmptyMessageDelayed(WHAT_INIT, 500);
    }

    @Override
    protected void setListeners() {
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initDiseaseList();
            }
        });

        mDiseaseListView.setOnLoadingMoreListener(new RefreshListView.OnLoadingMoreListener() {
            @Override
            public void onLoadingMore() {
                // The next page is appended 500 ms after the list asks for more.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreDisease();
                    }
                }, 500);
            }
        });
        mDiseaseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position indexes mDiseaseList directly to get the id and Chinese title
                // passed to the detail screen.
                int pid = mDiseaseList.get(i).getId();
                String title = mDiseaseList.get(i).getCn();
                DiseaseDetailActivity.startAction(mActivity, pid, title);
            }
        });

    }

    @Override
    protected void onClickEvent(View v) {

    }

    private void initDiseaseList() {
        // Sets a white empty background first; when the query returns nothing, it is switched to
        // the search-empty background below.
        BackgroundUtil.showWhiteEmptyBackground(mDiseaseListView);
        List<DiseaseBean> beans = DataBaseHelper.loadPart(mKey, 0, PAGE_SIZE);
        mDiseaseList.clear();
        if (!CollectionsUtil.isEmpty(beans)) {
            mDiseaseList.addAll(beans);
        } else {
            BackgroundUtil.showSearchEmptyBackground(mDiseaseListView);
        }
        // mAdapter is only created in initContentViews, so before that the list data is replaced
        // but nothing is redrawn. The list then jumps back to the top, and the refresh spinner is
        // stopped.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            mDiseaseListView.setSelection(0);
            mSwipeRefresh.setRefreshing(false);
        }
        dismissLoadingView();
    }

    private void loadMoreDisease() {
        // The offset is the adapter's current row count. After one full first page it is 200, so
        // the next query starts at 200. An empty result sets hasMore to false.
        int position = mAdapter.getCount();
        List<DiseaseBean> beans = DataBaseHelper.loadPart(mKey, position, PAGE_SIZE);
        if (!CollectionsUtil.isEmpty(beans)) {
            mDiseaseList.addAll(beans);
            mAdapter.notifyDataSetChanged();
            mDiseaseListView.setHasMore(true);
        } else {
            mDiseaseListView.setHasMore(false);
        }
    }

    /**
     * 重置Fragment
     */
    public void resetFragment() {
        // Clears the key and the rows without querying again, so a later reloadByKey with any
        // non-empty key loads anew.
        mKey = "";
        mDiseaseList.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void reloadByKey(String key) {
        // Empty keys and the key already shown are ignored. Before the lazy load has run, only the
        // key is stored and the first lazy load uses it.
        if (!TextUtils.isEmpty(key) && !mKey.equals(key)) {
            mKey = key;
            if (mIsLazyLoaded) {
                dealLogicLazy();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Drops a first-page load still waiting on mHandler, so it cannot run after the views are
        // gone.
        mHandler.removeMessages(WHAT_INIT);
        super.onDestroyView();
    }
}
