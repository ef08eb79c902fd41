/*
 * Shows four full-screen guide images in a pager, with an enter button only on the last page.
 * Tapping it stores the app version code under "version_code", opens WelcomeActivity and closes
 * the guide. initBodyViews builds every page view up front, and the adapter set in setListeners
 * serves those same views, so it must run after them.
 */
package com.lanvivio.yixueyingxiang.app.common.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.utils.PreUtil;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends CommonActivity {
    private ViewPager mViewPager;
    private List<View> mViewList;

    /**
     * Page order in the pager; the last entry is the page that gets the enter button.
     */
    private int[] mGuideImageIds = new int[]{R.mipmap.guide_pic01,
            R.mipmap.guide_pic02,
            R.mipmap.guide_pic03,
            R.mipmap.guide_pic04};

    /**
     * 返回当前页面布局文件ID
     *
     * @return 布局文件ID
     */
    @Override
    public int getContentViewId() {
        return R.layout.activity_guide;
    }

    @Override
    public int getHeadViewId() {
        return 0;
    }

    /**
     * 请务必将具体的View设置操作放到此方法中实现，比如findViewById()、显示数据等操作
     *
     * @param bodyView 当前页面布局View  如果当前页面为头布局则为null
     */
    @Override
    public void initBodyViews(View bodyView) {

        mImmersionBar.reset().init();

        mViewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        mViewList = new ArrayList<>();
        for (int i = 0; i < mGuideImageIds.length; i++) {
            View pageView = View.inflate(mContext, R.layout.viewpager_guide_page, null);
            ImageView guideImage = pageView.findViewById(R.id.guide_imageView);
            guideImage.setBackgroundResource(mGuideImageIds[i]);
            // Only the final page shows the enter button, so the guide can be left only after the
            // user reaches it.
            if (i == mGuideImageIds.length - 1) {
                Button enterBtn = pageView.findViewById(R.id.guide_btn_enter);
                enterBtn.setVisibility(View.VISIBLE);
                enterBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PreUtil.saveInt("version_code", mSoftApplication.getAppVersionCode());
                        openActivity(WelcomeActivity.class);
                        finish();
                    }
                });
            }

            mViewList.add(pageView);
        }
    }

    /**
     * 请务必在该方法中给相应的View设置监听器
     */
    @Override
    protected void setListeners() {
        // Serves the prebuilt views directly: instantiateItem adds a view and returns the view
        // itself as the page key, isViewFromObject compares identity, and destroyItem removes that
        // same view. Pages are therefore reused and never re-inflated.
        PagerAdapter mPagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return mViewList.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(mViewList.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(mViewList.get(position));
                return mViewList.get(position);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return (view == object);
            }
        };
        mViewPager.setAdapter(mPagerAdapter);
    }

    /**
     * 当Activity涉及多个View且都设置了监听器，作用是将监听方法分发，使之更清晰；
     * 如果Activity不涉及多个View或没有设置监听器不需要重写此方法
     *
     * @param viewId 当前被点击的View ID
     * @param v      当前被点击的View
     */
    @Override
    protected void onClickEvent(int viewId, View v) {

    }
}
