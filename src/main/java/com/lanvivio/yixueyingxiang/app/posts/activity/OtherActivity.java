/*
 * Hosts four swipeable tab fragments, for posts, video, challenge and courseware, under a header
 * tab indicator, and opens on the tab given at launch. The int constants are tab indexes, so they
 * must match the order of mTitle and mFragments. The header views have to be set up first, because
 * initBodyViews attaches the pager to mIndicator. The back button finishes, and a result for
 * request code 1 shows its share message.
 */
package com.lanvivio.yixueyingxiang.app.posts.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.shizhefei.view.viewpager.SViewPager;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.challenge.fragment.ChallengeFragment2;
import com.lanvivio.yixueyingxiang.app.common.adapter.IndicatorFragmentAdapter;
import com.lanvivio.yixueyingxiang.app.courseware.fragment.CourseWareFragment2;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.app.posts.fragment.PostsFragment;
import com.lanvivio.yixueyingxiang.app.video.fragment.VideoFragment2;

import java.util.ArrayList;
import java.util.List;

public class OtherActivity extends CommonActivity{
    public static final int POSTS = 0;
    public static final int VIDEO = 1;
    public static final int CHALLENGE = 2;
    public static final int COURSEWARE = 3;

    private List<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * Index of the starting tab, read from the other_type extra; it falls back to VIDEO (1) when
     * the extra is missing.
     */
    private int mItem = 1;
    private String[] mTitle;
    private TextView mLeft;
    private FixedIndicatorView mIndicator;
    private IndicatorViewPager mIndicatorViewPager;
    private SViewPager mViewPager;


    public static void startAction(Context context, int item) {
        Intent starter = new Intent(context, OtherActivity.class);
        starter.putExtra("other_type", item);
        context.startActivity(starter);
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        Intent intent = getIntent();
        mItem = intent.getIntExtra("other_type", VIDEO);
        // Titles in tab order, indexed the same way as the POSTS to COURSEWARE constants.
        mTitle = new String[] {mContext.getString(R.string.discuss_post),
                mContext.getString(R.string.expert_video),
                mContext.getString(R.string.challenge_post),
                mContext.getString(R.string.courseware)};
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_other;
    }

    @Override
    public int getHeadViewId() {
        return R.layout.activity_other_header;
    }

    @Override
    protected void initHeadViews(View headView) {
        mLeft = (TextView) getView(headView, R.id.other_header_back);
        mIndicator = (FixedIndicatorView) getView(headView, R.id.other_header_indicator);
        mIndicator.setSplitMethod(1);
    }

    @Override
    public void initBodyViews(View rootView) {
        mViewPager = (SViewPager) getView(R.id.other_viewpager);
        // Both colours are white, so selected and unselected tab text look the same, and the slide
        // bar alone marks the current tab.
        mIndicator.setOnTransitionListener(new OnTransitionTextListener().setColor(Color.WHITE, Color.WHITE));
        mIndicatorViewPager = new IndicatorViewPager(mIndicator, mViewPager);

        // The order here must follow the index constants: 0 posts, 1 video, 2 challenge, 3
        // courseware.
        mFragments.add(new PostsFragment());
        mFragments.add(new VideoFragment2());
        mFragments.add(new ChallengeFragment2());
        mFragments.add(new CourseWareFragment2());

        mIndicatorViewPager.setAdapter(new IndicatorFragmentAdapter(this, mTitle, mFragments).setTabTextSize(16));

        // Bar height and width scale by Screen.SCALE; with a scale of 2 the bar is 12 by 132
        // pixels.
        ColorBar mColorBar = new ColorBar(mContext, ContextCompat.getColor(this,R.color.white), (int) (6 * Screen.SCALE));
        mColorBar.setWidth((int) (66 * Screen.SCALE));
        mColorBar.getSlideView().setBackgroundResource(R.drawable.bg_other_indicator);
        mIndicatorViewPager.setIndicatorScrollBar(mColorBar);

        // Set after the adapter so the page exists; with mItem 3 the pager opens on courseware.
        mViewPager.setCurrentItem(mItem);
        mViewPager.setCanScroll(true);
        // Keeps up to two pages on each side alive: from tab 1 all four stay loaded, while from
        // tab 0, tab 3 may be dropped.
        mViewPager.setOffscreenPageLimit(2);
    }

    @Override
    protected void setListeners() {
        mLeft.setOnClickListener(this);
    }

    @Override
    protected void onClickEvent(int viewId, View view) {
        switch (viewId) {
            case R.id.other_header_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with a returned intent is handled, and the message under that extra
        // is shown as it is.
        if (requestCode == 1 && data != null) {
            String shareResult = data.getStringExtra("weiboShareResult");
            showSnackBar(shareResult);
        }
    }
}
