/*
 * Shows two tabbed pages in a pager under a fixed indicator: member privileges and member tasks.
 * The pages are built only after the pager's first layout, because each fragment is created with
 * the pager's height. initPages pairs titles with fragments by position. It colours the selected
 * tab text and adds a short underline bar whose size is scaled by Screen.SCALE.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.shizhefei.view.viewpager.SViewPager;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.common.adapter.IndicatorFragmentAdapter;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.app.mine.fragment.MissionFragment;
import com.lanvivio.yixueyingxiang.app.mine.fragment.PrivilegeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员中心：会员特权与会员任务两页
 */
public class MemberActivity extends CommonActivity {

    private FixedIndicatorView mIndicator;
    private SViewPager mViewPager;
    /**
     * Same order as the fragments added in initPages.
     */
    private String[] mTitle = {"会员特权", "会员任务"};

    public static void startAction(Context context) {
        Intent intent = new Intent(context, MemberActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initHeadViews(View rootView) {
        super.initHeadViews(rootView);
        setTitle("会员中心");
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_member;
    }

    @Override
    public void initBodyViews(View rootView) {
        mIndicator = getView(R.id.member_indicator);
        mViewPager = getView(R.id.member_viewpager);
    }

    @Override
    protected void dealLogicAfterInitViews() {
        super.dealLogicAfterInitViews();
        // Both fragments size their lists to the height they are given, so the pages are made
        // once the pager has been laid out and its height is known.
        mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Global layout fires on every layout pass; removing the listener first makes the
                // fragments and adapter get built once rather than on each pass.
                mViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                initPages(mViewPager.getHeight());
            }
        });
    }

    private void initPages(int height) {
        List<Fragment> fragments = new ArrayList<>();
        // The height is in pixels, as measured on the laid-out pager.
        fragments.add(PrivilegeFragment.newInstance(height));
        fragments.add(MissionFragment.newInstance(height));

        // The selected tab's text takes theme_color, and the others take text_color_default.
        mIndicator.setOnTransitionListener(new OnTransitionTextListener().setColor(ContextCompat.getColor(this, R.color.theme_color),
                ContextCompat.getColor(this, R.color.text_color_default)));
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(mIndicator, mViewPager);
        indicatorViewPager.setAdapter(new IndicatorFragmentAdapter(this, mTitle, fragments));

        // The bar is 2 units high and 28 wide, times Screen.SCALE, truncated to int: with a SCALE
        // of 1.5 it is 3 px by 42 px.
        ColorBar colorBar = new ColorBar(mContext, ContextCompat.getColor(this, R.color.bg_other_indicator),
                (int) (2 * Screen.SCALE));
        colorBar.setWidth((int) (28 * Screen.SCALE));
        indicatorViewPager.setIndicatorScrollBar(colorBar);
        // Swiping between pages is enabled in addition to tapping the tabs.
        mViewPager.setCanScroll(true);
    }

    /**
     * Tab taps are handled by IndicatorViewPager, so no listeners are set here.
     */
    @Override
    protected void setListeners() {

    }

    @Override
    protected void onClickEvent(int id, View view) {

    }
}
