/*
 * Wraps a GViewPager inside a RelativeLayout together with a page indicator made of left and right
 * arrow images and a current/total text pair, all taken from one inflated layout. Callers hand an
 * adapter to setAdapter, which installs it on the pager and then sizes the indicator from the
 * adapter's count. Page selection events keep the current number and the arrows in step. Layout
 * params and touch listeners given to the container are also passed on to the inner pager.
 */
package com.lanvivio.yixueyingxiang.app.framework.wigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanvivio.yixueyingxiang.R;

/**
 * 定义一个ViewPager容器，方便添加<br>
 * 和页卡标的ui效果
 */
public class ViewPagerContainer extends RelativeLayout {

    private GViewPager mViewPager;
    private LinearLayout mFlagLayout;
    private ImageView mViewLeft;
    private ImageView mViewRight;
    private TextView mCurrentIndex;
    private TextView mTotal;
    private PagerAdapter mPagerAdapter;
    /**
     * Page count cached from the adapter by setListener; the page-change callback compares against
     * it to detect the last page.
     */
    private int mCount;
    private View mContainer;

    public ViewPagerContainer(Context context) {
        super(context);
        init();
    }

    public ViewPagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewPagerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Inflating with this as root attaches the layout's views directly to the container, so
        // the lookups below search the container's own children. All of this runs in the
        // constructor, so every view field is set before any public method is called.
        mContainer = inflate(getContext(), R.layout.viewpager_with_tip, this);
        mViewPager = (GViewPager) mContainer.findViewById(R.id.trip_posts_viewpager);
        mFlagLayout = (LinearLayout) mContainer.findViewById(R.id.trip_posts_flag);
        mViewLeft = (ImageView) mContainer.findViewById(R.id.trip_posts_flag_left);
        mViewRight = (ImageView) mContainer.findViewById(R.id.trip_posts_flag_right);
        mCurrentIndex = (TextView) mContainer.findViewById(R.id.trip_posts_flag_course);
        mTotal = (TextView) mContainer.findViewById(R.id.trip_posts_flag_total);
    }

    private void setListener() {
        // Reads the count fresh on each call, so notifyDataSetChanged picks up a changed size.
        // With 0 or 1 page the indicator is hidden but keeps its space (INVISIBLE).
        mCount = mPagerAdapter.getCount();
        if (mCount > 1) {
            mFlagLayout.setVisibility(View.VISIBLE);
            // For 5 pages the total text reads "/5".
            mTotal.setText("/" + mCount);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Positions are zero-based, so selecting position 2 shows "3".
                    mCurrentIndex.setText((position + 1) + "");
                    // On the last page (position 4 of 5) the right arrow goes and the left arrow
                    // shows; any other page shows only the right arrow.
                    if (position == mCount - 1) {
                        mViewRight.setVisibility(GONE);
                        mViewLeft.setVisibility(VISIBLE);
                    } else {
                        mViewRight.setVisibility(VISIBLE);
                        mViewLeft.setVisibility(GONE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            mFlagLayout.setVisibility(View.INVISIBLE);
        }
    }


    public void setAdapter(PagerAdapter adapter) {
        // The adapter is installed before setListener runs, because setListener reads
        // mPagerAdapter and needs it set.
        this.mViewPager.setAdapter(adapter);
        this.mPagerAdapter = adapter;
        setListener();
    }

    public void notifyDataSetChanged() {
        // Requires setAdapter to have been called first, since mPagerAdapter is null until then.
        this.mPagerAdapter.notifyDataSetChanged();
        setListener();
    }

    public ViewPager getViewPager() {
        return this.mViewPager;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // LayoutParams here is RelativeLayout's nested type. Only the width and height are copied
        // to the pager, so it matches the container's requested size without the margins or rules
        // of the given params.
        LayoutParams lp = new LayoutParams(params.width, params.height);
        this.mViewPager.setLayoutParams(lp);
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        super.setOnTouchListener(l);
        // The same listener is registered on both the container and the pager, so touches that
        // land on the pager reach it too.
        this.mViewPager.setOnTouchListener(l);
    }
}
