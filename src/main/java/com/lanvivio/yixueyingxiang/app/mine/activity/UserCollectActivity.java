/*
 * Shows one user's favourites as four swipeable tabs: posts, videos, challenges and courseware.
 * Each tab is a fragment built for the user id passed in the intent. The user id and name are read
 * from the intent before any views exist. The name goes into the header title, and the id goes to
 * every fragment. An indicator view and a view pager are linked through an adapter that pairs the
 * tab titles with the fragments by position. Any share result returned with request code 1 is
 * shown in a snackbar.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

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
import com.lanvivio.yixueyingxiang.app.mine.fragment.CollectChallengeFragment;
import com.lanvivio.yixueyingxiang.app.mine.fragment.CollectPostFragment2;
import com.lanvivio.yixueyingxiang.app.mine.fragment.CollectSlideFragment2;
import com.lanvivio.yixueyingxiang.app.mine.fragment.CollectVideoFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人主页-收藏
 */
public class UserCollectActivity extends CommonActivity {

    private FixedIndicatorView mIndicator;
    private SViewPager mViewPager;
    /**
     * The order of these titles has to match the order in which fragments are added to
     * mFragmentList, because the adapter pairs them by index.
     */
    private String[] mTitle = {"帖子", "视频", "挑战", "课件"};
    private List<Fragment> mFragmentList;
    /**
     * This defaults to 0 when the intent has no author_id extra.
     */
    private int mUserId;
    private String mUserName;

    private IndicatorViewPager mIndicatorViewPager;


    public static void startAction(Context context, int userId, String name) {
        Intent intent = new Intent(context, UserCollectActivity.class);
        intent.putExtra("author_id", userId);
        intent.putExtra("author_name", name);
        context.startActivity(intent);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_user_collect;
    }

    @Override
    protected void initHeadViews(View headView) {
        super.initHeadViews(headView);
        // The title is built from mUserName, which dealLogicBeforeInitViews reads from the intent.
        // A missing extra gives "null的收藏".
        setTitle(mUserName + "的收藏");
        // Long user names are shortened in the middle, so the "的收藏" ending stays visible.
        mCenterTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        mUserId = getIntent().getIntExtra("author_id", 0);
        mUserName = getIntent().getStringExtra("author_name");
    }

    @Override
    public void initBodyViews(View view) {
        mIndicator = (FixedIndicatorView) getView(R.id.user_collect_indicator);
        mViewPager = (SViewPager) getView(R.id.user_collect_viewpager);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void onClickEvent(int id, View view) {

    }

    @Override
    protected void dealLogicAfterInitViews() {
        super.dealLogicAfterInitViews();
        mFragmentList = new ArrayList<>();
        mFragmentList.add(CollectPostFragment2.newInstance(mUserId));
        mFragmentList.add(CollectVideoFragment.newInstance(mUserId));
        mFragmentList.add(CollectChallengeFragment.newInstance(mUserId));
        mFragmentList.add(CollectSlideFragment2.newInstance(mUserId));

        // The selected tab label uses the theme colour and the others use the default text colour.
        mIndicator.setOnTransitionListener(new OnTransitionTextListener().setColor(ContextCompat.getColor(this, R.color.theme_color),
                ContextCompat.getColor(this, R.color.text_color_default)));
        mIndicatorViewPager = new IndicatorViewPager(mIndicator, mViewPager);
        mIndicatorViewPager.setAdapter(new IndicatorFragmentAdapter(this, mTitle, mFragmentList));

        // The bar sizes scale with the screen: 2 units tall and 28 units wide. With a Screen.SCALE
        // of 3, for example, that is 6 by 84 pixels.
        ColorBar colorBar = new ColorBar(mContext, ContextCompat.getColor(this, R.color.bg_other_indicator),
                (int)(2* Screen.SCALE));
        colorBar.setWidth((int) (28*Screen.SCALE));
        mIndicatorViewPager.setIndicatorScrollBar(colorBar);
        mViewPager.setCanScroll(true);
        // Keeps up to two pages on each side of the current one alive. From the second or third
        // tab, all four fragments stay created.
        mViewPager.setOffscreenPageLimit(2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from request code 1 are shown whenever data is present, whatever the result
        // code. A missing weiboShareResult extra passes null to showSnackBar.
        if (requestCode== 1 && data!=null) {
            showSnackBar(data.getStringExtra("weiboShareResult"));
        }
    }
}
