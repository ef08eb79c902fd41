/*
 * Lets the user pick category names from two tabbed grids, filled from one server request, and
 * hands the chosen names back to the caller. A launcher may pass names to preselect under
 * "choose_category". initBodyViews builds two pull-to-refresh pages, each holding a GridView, and
 * wires them into the indicator pager. The list is fetched on open and again on either pull;
 * matching names are marked, and taps toggle a bean's selected flag. The finish button returns
 * every selected name from both tabs, while back and cancel close with no data. After the first
 * successful load, a one-time guide may walk through the grid and the finish button.
 */
package com.lanvivio.yixueyingxiang.app.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.umeng.analytics.MobclickAgent;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.CategoryBean;
import com.lanvivio.yixueyingxiang.app.bean.response.CategoryResp;
import com.lanvivio.yixueyingxiang.app.common.adapter.IndicatorViewAdapter;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.adapter.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.adapter.ViewHolder;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.utils.BackgroundUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.PreUtil;

import java.util.ArrayList;
import java.util.List;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.interfaces.HighLightInterface;
import zhy.com.highlight.position.OnBottomPosCallback;
import zhy.com.highlight.position.OnTopPosCallback;
import zhy.com.highlight.shape.RectLightShape;
import zhy.com.highlight.view.HightLightView;

public class CategoryActivity extends CommonActivity {

    private TextView mBack;
    private ViewPager mViewPager;
    private FixedIndicatorView mIndicator;
    /**
     * Tab titles, listed in the same order as the pages added to mViews: specialty first, anatomy
     * second.
     */
    private String[] mTitle = new String[]{"按科室", "按解剖"};
    private List<View> mViews = new ArrayList<>();

    private SwipeRefreshLayout mSpecialtyRefresh;
    private SwipeRefreshLayout mAnatomyRefresh;
    private GridView mSpecialty;
    private GridView mAnatomy;
    private CommonAdapter mSpecialtyAdapter;
    private CommonAdapter mAnatomyAdapter;
    /**
     * The adapters are given these lists, and the lists are only changed in place, so
     * notifyDataSetChanged is enough to redraw. Selection is stored on each bean, not in the
     * adapter.
     */
    private ArrayList<CategoryBean> mSpecialtyData = new ArrayList<>();
    private ArrayList<CategoryBean> mAnatomyData = new ArrayList<>();

    /**
     * Names to preselect, taken from the launching intent. This is null when the screen is opened
     * through startAction, and the loops in onSuccess check for that.
     */
    private ArrayList<String> mCategory;

    private IndicatorViewPager mIndicatorViewPager;
    private LinearLayout mBottomMenu;
    private TextView mCancel;
    private TextView mFinish;

    private HighLight mHighLight;

    public static void startAction(Context context) {
        context.startActivity(new Intent(context, CategoryActivity.class));
    }

    /**
     * The reply uses the same "choose_category" key, so the caller can pass back a previous result
     * to restore its selection.
     */
    public static void startForResult(Activity activity, ArrayList<String> category, int requestCode) {
        Intent intent = new Intent(activity, CategoryActivity.class);
        intent.putStringArrayListExtra("choose_category", category);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        // This is read before the views are built, so it is already set when the first response
        // arrives.
        mCategory = getIntent().getStringArrayListExtra("choose_category");
    }

    @Override
    public void initBodyViews(View v) {

        MobclickAgent.onEvent(mContext, "caseCategory");

        mImmersionBar.reset().init();

        mBack = (TextView) getView(R.id.category_back);
        mIndicator = (FixedIndicatorView) getView(R.id.category_indicator);
        mViewPager = (ViewPager) getView(R.id.category_view_pager);
        mBottomMenu = (LinearLayout) getView(R.id.category_bottom_menu);
        mCancel = (TextView) getView(R.id.category_cancel);
        mFinish = (TextView) getView(R.id.category_finish);

        // Both pages come from the same layout with no parent. Each page therefore has its own
        // R.id.category_grid, which is why the grids below are looked up inside their page root.
        mSpecialtyRefresh = (SwipeRefreshLayout) getLayoutInflater().inflate(R.layout.viewpager_category, null);
        mAnatomyRefresh = (SwipeRefreshLayout) getLayoutInflater().inflate(R.layout.viewpager_category, null);

        mSpecialty = (GridView) getView(mSpecialtyRefresh, R.id.category_grid);
        mAnatomy = (GridView) getView(mAnatomyRefresh, R.id.category_grid);

        mSpecialtyRefresh.setColorSchemeResources(R.color.theme_color);
        mAnatomyRefresh.setColorSchemeResources(R.color.theme_color);

        mViews.add(mSpecialtyRefresh);
        mViews.add(mAnatomyRefresh);

        mIndicator.setOnTransitionListener(new OnTransitionTextListener().setColor(Color.WHITE, Color.WHITE));
        mIndicatorViewPager = new IndicatorViewPager(mIndicator, mViewPager);
        mIndicatorViewPager.setAdapter(new IndicatorViewAdapter(CategoryActivity.this, mTitle, mViews).setTabTextSize(16));

        // The indicator bar is 2 units thick and 66 units wide, each scaled by Screen.SCALE for
        // the display.
        ColorBar colorBar = new ColorBar(mContext, ContextCompat.getColor(CategoryActivity.this, R.color.bg_other_indicator), (int) (2 * Screen.SCALE));
        colorBar.setWidth((int) (66 * Screen.SCALE));
        mIndicatorViewPager.setIndicatorScrollBar(colorBar);

        // The selected look is driven only by bean.isSelected(), so any state set directly on a
        // cell view lasts only until the next rebind.
        mSpecialtyAdapter = new CommonAdapter<CategoryBean>(this, mSpecialtyData, R.layout.gridview_category_item) {
            @Override
            public void convert(ViewHolder viewHolder, CategoryBean bean) {
                viewHolder.setText(R.id.item, bean.getName());
                viewHolder.setSelected(R.id.item, bean.isSelected());
            }
        };
        mSpecialty.setAdapter(mSpecialtyAdapter);

        mAnatomyAdapter = new CommonAdapter<CategoryBean>(this, mAnatomyData, R.layout.gridview_category_item) {
            @Override
            public void convert(ViewHolder viewHolder, CategoryBean bean) {
                viewHolder.setText(R.id.item, bean.getName());
                viewHolder.setSelected(R.id.item, bean.isSelected());
            }
        };
        mAnatomy.setAdapter(mAnatomyAdapter);

    }

    @Override
    protected void setListeners() {

        mBack.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mFinish.setOnClickListener(this);

        // One listener serves both pages. A pull on either tab reloads both lists, and onFinish
        // stops both spinners.
        SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initCategoryList();
            }
        };
        mSpecialtyRefresh.setOnRefreshListener(listener);
        mAnatomyRefresh.setOnRefreshListener(listener);
        mSpecialty.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping flips the bean's flag and redraws the grid. For example, a tap on a
                // selected cell deselects it, and a second tap reselects it.
                boolean selected = mSpecialtyData.get(position).isSelected();
                mSpecialtyData.get(position).setSelected(!selected);
                mSpecialtyAdapter.notifyDataSetChanged();
            }
        });
        mAnatomy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean selected = mAnatomyData.get(position).isSelected();
                mAnatomyData.get(position).setSelected(!selected);
                mAnatomyAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    protected void dealLogicAfterInitViews() {
        // The first load runs once the views and listeners are in place, because onSuccess writes
        // to the adapters and grids.
        initCategoryList();
    }

    /**
     * Clears the selected flag on every bean in the given list. The list's contents and order are
     * left as they are.
     */
    private void resetCategoryStatus(List<CategoryBean> data) {
        for (CategoryBean item : data) {
            item.setSelected(false);
        }
    }

    @Override
    protected void onClickEvent(int id, View v) {
        switch (id) {
            case R.id.category_back:
                finish();
                break;
            case R.id.category_finish:
                // Specialty names come first, then anatomy names, each in grid order. For example,
                // selecting A in the specialty tab and B in the anatomy tab returns [A, B]. A name
                // selected in both tabs appears twice.
                ArrayList<String> result = new ArrayList<>();
                result.addAll(getSelectedLabel(mSpecialtyData));
                result.addAll(getSelectedLabel(mAnatomyData));
                Intent data = new Intent();
                data.putStringArrayListExtra("choose_category", result);
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
            case R.id.category_cancel:
                // Back and cancel never call setResult, so a caller that used startForResult gets
                // Android's default RESULT_CANCELED with no data.
                finish();
                break;
            default:
        }
    }

    /**
     * Keeps the list's order and returns an empty list when nothing is selected, so the finish
     * button can return an empty selection.
     */
    private ArrayList<String> getSelectedLabel(ArrayList<CategoryBean> list) {
        ArrayList<String> result = new ArrayList<>();
        for (CategoryBean item : list) {
            if (item.isSelected()) {
                result.add(item.getName());
            }
        }
        return result;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_category;
    }

    @Override
    public int getHeadViewId() {
        return 0;
    }

    private void initCategoryList() {
        objectGetRequest(Urls.CATEGORY, CategoryResp.class, new RequestCallback<CategoryResp>() {
            @Override
            public void onSuccess(CategoryResp resp) {

                // Clearing first makes each refresh replace both lists instead of adding to them.
                mSpecialtyData.clear();
                mAnatomyData.clear();
                mSpecialtyData.addAll(resp.getSpecialty());
                mAnatomyData.addAll(resp.getAnatomy());

                // Marks are only added here, never removed, using an exact name match against
                // mCategory. For example, with mCategory = ["X"], a bean named "X" becomes
                // selected and one named "XY" does not.
                for (CategoryBean item : mSpecialtyData) {
                    if (mCategory != null && mCategory.contains(item.getName())) {
                        item.setSelected(true);
                    }
                }
                for (CategoryBean item : mAnatomyData) {
                    if (mCategory != null && mCategory.contains(item.getName())) {
                        item.setSelected(true);
                    }
                }

                mSpecialtyAdapter.notifyDataSetChanged();
                mAnatomyAdapter.notifyDataSetChanged();

                // The background is updated after both success and failure. On failure the lists
                // keep their last contents, so each grid's background reflects the last successful
                // load.
                updateBackground();
                // The guide is offered only after a success, because it points at grid cells that
                // exist only once data is shown.
                showGuideTip();

            }

            @Override
            public void onFailure(String errorMsg) {
                updateBackground();
            }

            @Override
            public void onFinish() {
                // Both spinners are stopped here, whichever page started the refresh.
                dismissLoadingDialog();
                mSpecialtyRefresh.setRefreshing(false);
                mAnatomyRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Each grid is checked on its own: an empty list gets the empty background and a non-empty one
     * gets the white background.
     */
    private void updateBackground() {
        if (CollectionsUtil.isEmpty(mSpecialtyData)) {
            BackgroundUtil.showEmptyBackground(mSpecialty);
        } else {
            BackgroundUtil.showWhiteEmptyBackground(mSpecialty);
        }
        if (CollectionsUtil.isEmpty(mAnatomyData)) {
            BackgroundUtil.showEmptyBackground(mAnatomy);
        } else {
            BackgroundUtil.showWhiteEmptyBackground(mAnatomy);
        }
    }

    private void showGuideTip() {
        // The flag is saved right after the guide is first tried, so it appears at most once per
        // install, even if it is left early or skipped.
        if (!PreUtil.loadBoolean("guide_upload_category", false)) {
            showGuide();
            PreUtil.saveBoolean("guide_upload_category", true);
        }
    }

    /**
     * The HighLight is built only while mHighLight is null, so later calls do nothing. show() runs
     * inside onLayouted, so the guide appears once layout is done. The guide has three steps: the
     * first cell, the tenth cell, then the finish button. With autoRemove(false) and
     * intercept(true), taps on the overlay neither dismiss it nor reach the screen below, so each
     * step moves on only through its tip's button, which is wired up in onNext.
     */
    private void showGuide() {
        if (mHighLight == null) {
            mHighLight = new HighLight(this)
                    .setOnLayoutCallback(new HighLightInterface.OnLayoutCallback() {
                        @Override
                        public void onLayouted() {
                            // The guide points at the tenth cell, and getChildAt returns only
                            // visible children, so it is skipped when fewer than 10 cells show.
                            if (mSpecialty.getChildCount() < 10) {
                                return;
                            }
                            // Each grid cell is a LinearLayout, and the highlight targets its
                            // first child, the item view.
                            LinearLayout llone = (LinearLayout) mSpecialty.getChildAt(0);
                            final View one = llone.getChildAt(0);
                            LinearLayout lltwo = (LinearLayout) mSpecialty.getChildAt(9);
                            final View two = lltwo.getChildAt(0);
                            mHighLight.addHighLight(one, R.layout.layout_tip_upload_category_unselected, new OnBottomPosCallback() {
                                @Override
                                public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                                    // Halving the right margin moves the tip under the cell toward
                                    // the middle.
                                    super.getPosition(rightMargin / 2, bottomMargin, rectF, marginInfo);
                                }
                            }, new RectLightShape(0, 0, 0))
                                    .addHighLight(two, R.layout.layout_tip_upload_category_selected, new OnBottomPosCallback() {
                                        @Override
                                        public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                                            super.getPosition(rightMargin / 2, bottomMargin, rectF, marginInfo);
                                        }
                                    }, new RectLightShape(0, 0, 0))
                                    .addHighLight(mFinish, R.layout.layout_tip_upload_category_finish, new OnTopPosCallback() {
                                        @Override
                                        public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                                            // Puts the finish tip 32 scaled units left of the
                                            // button's left edge, and lifts it by the button's
                                            // height so it sits above the button.
                                            marginInfo.leftMargin = rectF.left - Screen.SCALE * 32;
                                            marginInfo.bottomMargin = bottomMargin + rectF.height();
                                        }
                                    }, new RectLightShape(0, 0, 0))
                                    .show();
                        }
                    })
                    .autoRemove(false)
                    .intercept(true)
                    .enableNext()
                    .setOnNextCallback(new HighLightInterface.OnNextCallback() {
                        @Override
                        public void onNext(HightLightView hightLightView, final View targetView, View tipView) {
                            // onNext runs as each step is shown. It attaches a handler to that
                            // tip's tip_upload_known button.
                            final View v = getView(tipView, R.id.tip_upload_known);
                            // The switch below compares this view id with layout resource ids, so
                            // it relies on each tip view's id being its layout id.
                            final int id = tipView.getId();
                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    switch (id) {
                                        case R.layout.layout_tip_upload_category_unselected:
                                            // Before the second step, the tenth cell's view is
                                            // selected so that it shows the selected look the tip
                                            // describes. Only the view is changed; the bean stays
                                            // unselected.
                                            LinearLayout lltwo = (LinearLayout) mSpecialty.getChildAt(9);
                                            View two = lltwo.getChildAt(0);
                                            two.setSelected(true);
                                            mHighLight.next();
                                            break;
                                        case R.layout.layout_tip_upload_category_selected:
                                            // This clears the demo selection before the finish
                                            // step, so the grid matches the bean data again.
                                            LinearLayout llselected2 = (LinearLayout) mSpecialty.getChildAt(9);
                                            View selected2 = llselected2.getChildAt(0);
                                            selected2.setSelected(false);
                                            mHighLight.next();
                                            break;
                                        default:
                                            // The finish tip only advances, which ends the guide.
                                            mHighLight.next();
                                            break;
                                    }
                                }
                            });
                        }
                    });
        }
    }
}
