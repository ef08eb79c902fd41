/*
 * Shows a paged list of slides under a two-part spinner header: the left side chooses the sort
 * order and the right side the department category. Opening the spinner creates a
 * SpinnerPopupWindow on first use. Whenever the popup closes, its chosen labels are copied back to
 * the spinner and fetchSlide reloads the first page. generateUrl reads the spinner labels at
 * request time, so the labels on screen hold the filter state. fetchFilterList fills the right
 * menu with categories, and the adapter's load-more listener appends further pages through
 * loadSlide, using the next link from the last response.
 */
package com.lanvivio.yixueyingxiang.app.courseware.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.CategoryBean;
import com.lanvivio.yixueyingxiang.app.bean.response.CategoryResp;
import com.lanvivio.yixueyingxiang.app.bean.rest.RestListBean;
import com.lanvivio.yixueyingxiang.app.bean.rest.SlideBean;
import com.lanvivio.yixueyingxiang.app.courseware.activity.CourseWareDetailActivity;
import com.lanvivio.yixueyingxiang.app.courseware.adapter.CourseWareRecyclerAdapter;
import com.lanvivio.yixueyingxiang.app.framework.adapter.recycler.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RestUrlBuilder;
import com.lanvivio.yixueyingxiang.app.framework.decoration.HorizontalDividerItemDecoration;
import com.lanvivio.yixueyingxiang.app.framework.fragment.CommonFragment;
import com.lanvivio.yixueyingxiang.app.framework.utils.BackgroundUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.DensityUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.LogUtil;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.SpinnerPopupWindow;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.SpinnerView;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.VpSwipeRefreshLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CourseWareFragment2 extends CommonFragment {

    private VpSwipeRefreshLayout mRefreshLayout;
    private SpinnerView mSpinnerView;
    private SpinnerPopupWindow mSpinnerPopup;
    private RecyclerView mRecyclerCourseware;

    private CommonAdapter<SlideBean> mCoursewareAdapter;
    /**
     * Category names for the right menu with 全部 first; fetchFilterList rebuilds it and it is
     * handed to the popup.
     */
    private ArrayList<String> filterList = new ArrayList<>();

    /**
     * Items shown by the adapter: first-page loads replace them and loadSlide appends to them.
     */
    private List<SlideBean> mSlides = new ArrayList<>();

    /**
     * Next page link from the latest response; empty or null means no more pages.
     */
    private String mNextPageUrl = "";
    /**
     * Recomputed from the left label on each generateUrl call.
     */
    private String mOrder = "-created_at";
    /**
     * Set from the right label in generateUrl and used as the tag of each first-page request.
     */
    private String mCategoryName = "全部";

    @Override
    public int getContentId() {
        return R.layout.fragment_courseware2;
    }

    @Override
    public void initContentViews(View view) {
        mRefreshLayout = (VpSwipeRefreshLayout) getView(R.id.fragment_courseware_refresh);
        mSpinnerView = (SpinnerView) getView(R.id.fragment_courseware_spinner);
        mRecyclerCourseware = (RecyclerView) getView(R.id.fragment_courseware);
        mRefreshLayout.setColorSchemeResources(R.color.theme_color);
        // initSlide creates mCoursewareAdapter, which setListeners needs to be non-null.
        initSpinner();
        initSlide();
    }

    @Override
    protected void dealLogicOnFirstVisibleToUser() {
        super.dealLogicOnFirstVisibleToUser();

        // The first time the fragment is visible, both requests start here; each pull-to-refresh
        // starts them again.
        fetchSlide();
        fetchFilterList();
    }

    @Override
    protected void setListeners() {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchSlide();
                fetchFilterList();
            }
        });

        // Passing the RecyclerView lets the adapter call loadSlide when the list reaches its end.
        mCoursewareAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadSlide();
            }
        }, mRecyclerCourseware);

        mCoursewareAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Ignores positions outside the loaded items.
                if (position >= 0 && position < mSlides.size()) {
                    CourseWareDetailActivity.startAction(mActivity, mSlides.get(position));
                }
            }
        });
    }

    private void initSlide() {
        // The divider is one pixel scaled by Screen.SCALE, and change animations are turned off so
        // updated rows redraw in place.
        mRecyclerCourseware.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerCourseware.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mActivity)
                .colorResId(R.color.body_divider)
                .size((int) (1 * Screen.SCALE))
                .build());
        ((SimpleItemAnimator)mRecyclerCourseware.getItemAnimator()).setSupportsChangeAnimations(false);
        // The adapter is held as the framework CommonAdapter type and cast back for setAdapter; it
        // displays mSlides directly.
        mCoursewareAdapter = new CourseWareRecyclerAdapter(mSlides);
        mRecyclerCourseware.setAdapter((CourseWareRecyclerAdapter)mCoursewareAdapter);
    }

    private void initSpinner() {
        // Placeholder labels: while they stay unchanged, generateUrl adds no ordering or category
        // parameter.
        mSpinnerView.setMenuLeft("综合排序");
        mSpinnerView.setMenuRight("按科室浏览");
        mSpinnerView.setListener(new SpinnerView.OnClickListener() {
            @Override
            public void onClickLeft() {
                showPopupWindow();
                mSpinnerPopup.showLeft();
            }

            @Override
            public void onClickRight() {
                showPopupWindow();
                mSpinnerPopup.showRight();
            }

            @Override
            public void onClickAgain() {
                if (mSpinnerPopup != null) {
                    mSpinnerPopup.dismiss();
                }
            }
        });
    }

    private void initPopupWindow() {
        // The right menu gets whatever filterList holds at this moment; later category loads push
        // the list again through setRightData.
        mSpinnerPopup = new SpinnerPopupWindow(mActivity);
        ArrayList<String> menus = new ArrayList<>();
        menus.add("最近更新");
        menus.add("怀旧经典");
        menus.add("热门程度");
        mSpinnerPopup.setLeftData(menus);
        mSpinnerPopup.setRightData(filterList);
        mSpinnerPopup.setMenuLeft(mSpinnerView.getMenuLeft());
        mSpinnerPopup.setMenuRight(mSpinnerView.getMenuRight());
        // Each dismissal, with or without a new choice, copies the popup's labels to the spinner
        // and reloads the first page.
        mSpinnerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mSpinnerView.setCurrentClick(0);
                mSpinnerView.setMenuLeft(mSpinnerPopup.getMenuLeft());
                mSpinnerView.setMenuRight(mSpinnerPopup.getMenuRight());
                fetchSlide();
            }
        });
    }

    private void showPopupWindow() {
        if (mSpinnerPopup == null) {
            initPopupWindow();
        }
        // Anchored to the spinner and shifted up by 48dp from its bottom edge.
        mSpinnerPopup.showAsDropDown(mSpinnerView, 0, -DensityUtil.dp2px(48.0F));
    }

    private void fetchSlide() {
        Type type = new TypeToken<RestListBean<SlideBean>>() {
        }.getType();
        objectGetRequest(generateUrl(), type, new RequestCallback<RestListBean<SlideBean>>() {
            @Override
            public void onSuccess(RestListBean<SlideBean> bean) {
                // generateUrl runs before setTag, so the tag is this request's category. If the
                // category has changed since, the reply is dropped so an older filter cannot
                // overwrite the list.
                if (!mCategoryName.equals(getTag())) {
                    return;
                }
                // Stored even when null; loadSlide treats null or empty as the end of paging.
                mNextPageUrl = bean.getNext();
                List<SlideBean> results = bean.getResults();
                // An empty result clears the old items and shows the empty background.
                mSlides.clear();
                if (!CollectionsUtil.isEmpty(results)) {
                    mSlides.addAll(results);
                    // Clears an empty or error background left by an earlier load.
                    mRecyclerCourseware.setBackgroundResource(0);
                } else {
                    BackgroundUtil.showEmptyBackground(mRecyclerCourseware);
                }
                mCoursewareAdapter.notifyDataSetChanged();
                // Resets the adapter's load-more state so paging can continue after a reload.
                mCoursewareAdapter.loadMoreComplete();
            }

            @Override
            public void onFailure(String message) {
                // The error background appears only when no items are shown; otherwise the old
                // items stay and a snackbar reports the failure.
                if (CollectionsUtil.isEmpty(mSlides)) {
                    BackgroundUtil.showNetworkErrorBackground(mRecyclerCourseware);
                }
                showSnackBar("获取数据失败");
            }

            @Override
            public void onFinish() {
                // Runs on success and failure alike, closing the body overlay and stopping the
                // refresh spinner.
                dismissBodyOverlay();
                mRefreshLayout.setRefreshing(false);
            }
        }.setTag(mCategoryName));
    }

    private void loadSlide() {
        // With no next link, the adapter is told paging is over and no request is sent.
        if (TextUtils.isEmpty(mNextPageUrl)) {
            mCoursewareAdapter.loadMoreEnd();
            return;
        }
        Type type = new TypeToken<RestListBean<SlideBean>>() {
        }.getType();
        objectGetRequest(Urls.format(mNextPageUrl), type, new RequestCallback<RestListBean<SlideBean>>() {
            @Override
            public void onSuccess(RestListBean<SlideBean> bean) {
                BackgroundUtil.showWhiteEmptyBackground(mRecyclerCourseware);
                // An empty results page ends paging even if a next link came back.
                mNextPageUrl = bean.getNext();
                List<SlideBean> results = bean.getResults();
                if (!CollectionsUtil.isEmpty(results)) {
                    mSlides.addAll(results);
                    mCoursewareAdapter.notifyDataSetChanged();
                    mCoursewareAdapter.loadMoreComplete();
                } else {
                    mCoursewareAdapter.loadMoreEnd();
                }
            }

            @Override
            public void onFailure(String message) {
                // mNextPageUrl is unchanged, so the next load-more request asks for the same page
                // again.
                mCoursewareAdapter.loadMoreFail();
            }
        });
    }

    public void fetchFilterList() {
        objectGetRequest(Urls.CATEGORY, CategoryResp.class, new RequestCallback<CategoryResp>() {
            @Override
            public void onSuccess(CategoryResp resp) {
                // An empty or missing specialty list leaves the previous filterList untouched.
                ArrayList<CategoryBean> filters = resp.getSpecialty();
                if (!CollectionsUtil.isEmpty(filters)) {
                    filterList.clear();
                    // 全部 is inserted at the front of the response list, so it is always the first
                    // right-menu entry: specialties A and B give 全部, A, B.
                    filters.add(0, new CategoryBean("全部"));
                    for (CategoryBean bean : filters) {
                        filterList.add(bean.getName());
                    }
                    // Before the spinner is first opened the popup does not exist yet, and
                    // initPopupWindow reads filterList when it creates it.
                    if (mSpinnerPopup != null) {
                        mSpinnerPopup.setRightData(filterList);
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                LogUtil.e(message);
            }
        });

    }

    private String generateUrl() {
        RestUrlBuilder builder = new RestUrlBuilder();
        builder.base(Urls.SLIDES);

        // Left label 热门程度 gives ordering=-view_count. The placeholder 综合排序 resets mOrder to the
        // default but adds no ordering parameter.
        final String leftMenu =  mSpinnerView.getMenuLeft();
        switch (leftMenu) {
            case "最近更新":
                mOrder = "-created_at"; // 更新时间降序（默认）
                break;
            case "怀旧经典":
                mOrder = "created_at"; // 更新时间升序
                break;
            case "热门程度":
                mOrder = "-view_count"; // 浏览数量降序
                break;
            default:
                mOrder = "-created_at"; // 更新时间降序（默认）
                break;
        }
        if (!"综合排序".equals(leftMenu)) {
            builder.addParam("ordering", mOrder);
        }

        // The right label is stored in mCategoryName, which fetchSlide then uses as the request
        // tag. The placeholder 按科室浏览 adds no category filter, while 全部 is sent as a category_name
        // value.
        mCategoryName = mSpinnerView.getMenuRight();
        if (!"按科室浏览".equals(mCategoryName)) {
            builder.addParam("category_name", mCategoryName);
        }

        return builder.build();
    }
}
