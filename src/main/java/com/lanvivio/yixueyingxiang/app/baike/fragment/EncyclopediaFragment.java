/*
 * Shows the full disease list grouped alphabetically under sticky headers, with a letter side bar
 * for jumping to a section. On lazy load it first shows rows cached in the local database, then
 * requests diseases from the server. When rows are already in memory, it passes the last saved
 * server Date as 'since'. Results are saved to the database on a background thread, and the list
 * is then reloaded from the database on the UI thread. That reload also rebuilds the map from
 * letter to first position that the side bar scrolls with. Pull-to-refresh repeats the request,
 * and only then are failures reported.
 */
package com.lanvivio.yixueyingxiang.app.baike.fragment;

import android.database.sqlite.SQLiteFullException;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.baike.activity.DiseaseDetailActivity;
import com.lanvivio.yixueyingxiang.app.baike.adapter.CityListWithHeadersAdapter;
import com.lanvivio.yixueyingxiang.app.baike.adapter.DividerDecoration;
import com.lanvivio.yixueyingxiang.app.baike.quicksidebar.QuickSideBarTipsView;
import com.lanvivio.yixueyingxiang.app.baike.quicksidebar.QuickSideBarView;
import com.lanvivio.yixueyingxiang.app.baike.quicksidebar.listener.OnQuickSideBarTouchListener;
import com.lanvivio.yixueyingxiang.app.bean.rest.DiseaseBean;
import com.lanvivio.yixueyingxiang.app.bean.rest.RestListBean;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.DataBaseHelper;
import com.lanvivio.yixueyingxiang.app.framework.core.net.NetworkHeader;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.fragment.BaseFragment;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.PreUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class EncyclopediaFragment extends BaseFragment implements OnQuickSideBarTouchListener {

    private SwipeRefreshLayout mSwipeRefresh;
    private RecyclerView recyclerView;
    private QuickSideBarTipsView quickSideBarTipsView;
    private QuickSideBarView quickSideBarView;

    /**
     * Maps a one-character key to the first position whose pinyin starts with it; it is rebuilt in
     * initDiseaseFromDb.
     */
    private HashMap<String, Integer> letters = new HashMap<>();
    private CityListWithHeadersAdapter adapter;

    /**
     * Side-bar height in pixels, set once after the first layout.
     */
    private int height;
    private List<String> customLetters = new ArrayList<>();

    /**
     * The adapter receives a copy of these items in the same order through resetAll, so an adapter
     * position indexes this list directly.
     */
    private ArrayList<DiseaseBean> mData = new ArrayList<>();

    @Override
    protected boolean getLoadingViewLazyShow() {
        return false;
    }

    @Override
    public int getContentID() {
        return R.layout.fragment_encyclopedia;
    }

    @Override
    protected void dealLogicLazy() {
        // Cached rows appear before the network reply. Passing false keeps a failure of this first
        // request silent.
        showLoadingView();
        initDiseaseFromDb();
        getDiseaseList(false);
    }

    @Override
    protected void dealLogicAfterInitViews() {
    }

    @Override
    public void initContentViews(View contentView) {
        recyclerView = (RecyclerView) getView(R.id.recyclerView);
        quickSideBarTipsView = (QuickSideBarTipsView) getView(R.id.quickSideBarTipsView);
        quickSideBarView = (QuickSideBarView) getView(R.id.quickSideBarView);
        mSwipeRefresh = (SwipeRefreshLayout) getView(R.id.m_swipe_refresh);
        mSwipeRefresh.setColorSchemeResources(R.color.theme_color);

        quickSideBarView.setOnQuickSideBarTouchListener(this);

        // 设置需要显示的字母
        customLetters = Arrays.asList(mActivity.getResources().getStringArray(R.array.quickSideBarLetters));
        quickSideBarView.setLetters(customLetters);

        // 线性显示 RecyclerView
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mActivity,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // 设置适配器
        adapter = new CityListWithHeadersAdapter(mActivity);
        // Later rows reach the adapter through resetAll in initDiseaseFromDb.
        adapter.addAll(mData);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new CityListWithHeadersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Works because the adapter holds the same items as mData in the same order.
                int id = mData.get(position).getId();
                String title = mData.get(position).getCn();

                DiseaseDetailActivity.startAction(mActivity, id, title);
            }
        });

        // 设置头部
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headersDecor);

        // 设置分割线
        recyclerView.addItemDecoration(new DividerDecoration(mActivity));

        // 获取屏幕相关参数
        quickSideBarView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                quickSideBarView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                resetQuickBarParams();
            }
        });
    }

    @Override
    protected void setListeners() {
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDiseaseList(true);
            }
        });
    }

    @Override
    protected void onClickEvent(View v) {

    }

    private void resetQuickBarParams() {

        // 根据窗口可见区域高度设置侧边栏高度
        Rect rectangle = new Rect();
        Window window = mActivity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // Visible height minus 164 times Screen.getScale. For example, 1920 px visible at a scale
        // of 3.0 gives 1920 - 492 = 1428.
        height = (int) (rectangle.height() - 164 * Screen.getScale(mActivity));

        RelativeLayout.LayoutParams tipsParams = (RelativeLayout.LayoutParams) quickSideBarTipsView.getLayoutParams();
        tipsParams.height = height;
        quickSideBarTipsView.setLayoutParams(tipsParams);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) quickSideBarView.getLayoutParams();
        params.height = height;
        quickSideBarView.setLayoutParams(params);
    }

    @Override
    public void onLetterChanged(String letter, int position, int y) {
        quickSideBarTipsView.setText(letter, position, y);

        // 有此key则获取位置并滚动到该位置
        if (letters.containsKey(letter)) {
            LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Offset 0 puts the section's first row at the top of the list.
            mLayoutManager.scrollToPositionWithOffset(letters.get(letter), 0);
        }
    }

    @Override
    public void onLetterTouching(boolean touching) {
        quickSideBarTipsView.setVisibility(touching ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 获取全部疾病
     */
    private void getDiseaseList(final boolean isShowErrorMsg) {
        HashMap<String, Object> params = new HashMap<>();
        String since = PreUtil.loadString("DB_DATE", "");
        // 'since' is sent only when a date was saved and rows are in memory. With an empty list, a
        // full download is requested instead.
        if (!TextUtils.isEmpty(since) && !CollectionsUtil.isEmpty(mData)) {
            params.put("since", since);
        }

        objectGetRequest(Urls.DISEASES, params, new TypeToken<RestListBean<DiseaseBean>>() {
            }.getType()
                , new RequestCallback<RestListBean<DiseaseBean>>() {
            @Override
            public void onSuccess(RestListBean<DiseaseBean> data) {
                final List<DiseaseBean> list = data.getResults();
                if (!CollectionsUtil.isEmpty(list)) {
                    // Saving runs off the UI thread. The reload is posted back to the UI thread
                    // because it updates the adapter.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                DataBaseHelper.save(list);
                            } catch (SQLiteFullException e) {
                                e.printStackTrace();
                                mActivity.showSnackBar("存储空间不足，无法显示百科信息");
                            }
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initDiseaseFromDb();
                                }
                            });
                        }
                    }).start();
                }
            }

            @Override
            public void parseHeaders(NetworkHeader headers) {
                super.parseHeaders(headers);
                // The server's Date header becomes the 'since' value for the next request.
                PreUtil.saveString("DB_DATE", headers.get("Date"));
            }

            @Override
            public void onFailure(String errorMsg) {
                if (isShowErrorMsg) {
                    mActivity.showSnackBar(recyclerView, "获取数据失败");
                }
            }

            @Override
            public void onFinish() {
                // Hides both the initial loading view and the pull-to-refresh spinner, whichever
                // one started the request.
                super.onFinish();
                dismissLoadingView();
                mSwipeRefresh.setRefreshing(false);
            }
        });

    }

    /**
     * 从数据库中获取全部疾病数据
     */
    private void initDiseaseFromDb() {
        List<DiseaseBean> list = DataBaseHelper.loadAll();
        // An empty database leaves the current list and adapter unchanged.
        if (!CollectionsUtil.isEmpty(list)) {
            mData.clear();
            mData.addAll(list);

            // 首次出现位置记录
            letters.clear();
            int position = 0;
            for (DiseaseBean data : mData) {
                if (TextUtils.isEmpty(data.getPinyin()) || TextUtils.isEmpty(data.getPinyin().trim())) {
                    // Every item then has a first character, and blank ones group under '#',
                    // matching the adapter's header fallback.
                    data.setPinyin("#");
                }
                String letter = data.getPinyin().trim().charAt(0) + "";
                // 首次出现位置
                if (!letters.containsKey(letter)) {
                    letters.put(letter, position);
                }
                position++;
            }
            adapter.resetAll(mData);
        }
    }
}
