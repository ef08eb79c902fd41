/*
 * Builds a row of title tabs from a ViewPager's adapter, with a row of equal-width line slots
 * beneath, and keeps the checked tab and a sliding underline in step with the pager. setViewPager
 * generates the tabs and checks the pager's current item. It then registers an inner page listener
 * that calls setTabChecked on each page selection and forwards every callback to the listener
 * given through addOnPageChangeListener. Tapping a title notifies the checked-change listener and
 * moves the pager, which comes back through onPageSelected. The underline is the first line slot,
 * shifted by animation, and its offset needs mTabWidth, which is measured after a layout pass.
 */
package com.lanvivio.yixueyingxiang.app.framework.wigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.framework.utils.DensityUtil;

public class PagerIndicator extends LinearLayout implements View.OnClickListener {
    private ViewPager mViewPager;
    private LinearLayout mTabContainer;
    private LinearLayout mLineContainer;
    /**
     * Width of one tab slot in pixels, 0 until the tab row has been laid out; every indicator
     * offset is a multiple of it.
     */
    private int mTabWidth;
    private int mTabContainerWidth;

    private int mTabTextSize=16;
    private int mTabTextCheckedColor=getResources().getColor(R.color.theme_color);
    private int mTabTextNormalColor=0xff666666;
    private int mIndicatorColor=getResources().getColor(R.color.theme_color);
    private int mIndicatorWidth;
    private int mIndicatorHeight=2;
    /**
     * Container of the slot-0 line, the only slot given height and colour; it is translated to
     * show the checked tab instead of being moved between slots.
     */
    private RelativeLayout mIndicator;
    /**
     * Tab the indicator is currently translated to; generateTabs resets it to 0 because the
     * indicator always starts in slot 0.
     */
    private int mCurrentPosition;

    private ViewPager.OnPageChangeListener mOnPageChangeListener;

    private ViewPager.OnPageChangeListener mInnerPageChangeListener;

    private OnTabCheckedChangeListener mOnTabCheckedChangeListener;

    public PagerIndicator(Context context) {
        super(context);
        init();
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates the layout holding the tab row and the line row into this view; every other method
     * relies on both containers being found here.
     */
    private void init() {
        View.inflate(getContext(), R.layout.viewpager_indicator, this);
        mTabContainer= (LinearLayout) findViewById(R.id.indicator_tabs);
        mLineContainer= (LinearLayout) findViewById(R.id.indicator_lines);
    }

    public void addOnCheckedChangeListener(OnTabCheckedChangeListener listener) {
        this.mOnTabCheckedChangeListener = listener;
    }

    /**
     * Checks the tab at position by starting the underline move and recolouring each title. Throws
     * for a position outside the current tab count.
     */
    public void setTabChecked(final int position) {
        final int childCount=mTabContainer.getChildCount();
        if (position>=childCount||position<0){
            throw new IllegalArgumentException("tab index is out of bounds");
        }
        if (mTabWidth==0){
            // With no tab width known and the row not yet laid out, the move waits for the next
            // layout pass, which measures first and then animates; e.g. a 1080 px row with 3 pages
            // gives 360 px per tab.
            if (mTabContainer.getWidth()==0){
                mTabContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mTabContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        mTabContainerWidth =mTabContainer.getWidth();
                        mTabWidth = mTabContainerWidth/mViewPager.getAdapter().getCount();
                        translateIndicator(position);
                    }
                });
            }

        }else {
            translateIndicator(position);
        }


        // Text colours change at once, even when the underline move has been deferred.
        for (int i = 0; i < childCount; i++) {
            View child=mTabContainer.getChildAt(i);
            if (child instanceof TextView){
                if (i==position){
                    ((TextView) child).setTextColor(mTabTextCheckedColor);
                }else {
                    ((TextView) child).setTextColor(mTabTextNormalColor);
                }
            }
        }

    }

    /**
     * Animates the indicator from the current tab to position. The x offset is position*mTabWidth
     * + position, so with 360 px tabs, going from tab 0 to tab 2 slides from 0 to 722 px.
     */
    private void translateIndicator(int position) {
        // Does nothing for the tab already under the indicator, so no zero-length animation runs.
        if (position==mCurrentPosition){
            return;
        }
        int fromXDelta = mCurrentPosition *mTabWidth+ mCurrentPosition;
        int toXDelta =position*mTabWidth+position;

        TranslateAnimation animation = new TranslateAnimation(fromXDelta,toXDelta,0,0);
        // Updated before the animation starts, so the next call begins from the new tab even while
        // this one is still running.
        mCurrentPosition =position;
        // A TranslateAnimation does not move the view's layout, so fill-after is what keeps the
        // line drawn under the new tab once the 200 ms run ends.
        animation.setFillAfter(true);
        animation.setDuration(200);
        mIndicator.startAnimation(animation);
    }

    /**
     * 设置ViewPager的OnPageChangeListener<br>
     * 这里和ViewPager.addOnPageChangeListener一样，不过指示器是自动跟随ViewPager滑动的
     * @param listener OnPageChangeListener
     */
    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener){
        this.mOnPageChangeListener = listener;
    }
    /**
     * 设置ViewPager
     */
    public void setViewPager(ViewPager viewPager){
        // Detaches the inner listener from the previous pager so that pager stops driving this
        // indicator.
        if (mViewPager!=null&&mInnerPageChangeListener!=null){
            mViewPager.removeOnPageChangeListener(mInnerPageChangeListener);
        }
        mViewPager=viewPager;
        if (mViewPager!=null){
            if (mViewPager.getAdapter()==null){
                throw new IllegalArgumentException("ViewPager is not set Adapter");
            }
            generateTabs();
            // Runs before the inner listener is attached, so the first check shows the pager's
            // current item without forwarding a selection callback.
            setTabChecked(mViewPager.getCurrentItem());

            mInnerPageChangeListener=new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    if (mOnPageChangeListener!=null){
                        mOnPageChangeListener.onPageScrolled(position,positionOffset,positionOffsetPixels);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    setTabChecked(position);
                    if (mOnPageChangeListener!=null){
                        mOnPageChangeListener.onPageSelected(position);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    if (mOnPageChangeListener!=null){
                        mOnPageChangeListener.onPageScrollStateChanged(state);
                    }
                }
            };
            mViewPager.addOnPageChangeListener(mInnerPageChangeListener);
        }
    }

    /**
     * Rebuilds both rows from scratch, one title and one line slot per adapter page, each with
     * weight 1 so they share the width equally.
     */
    private void generateTabs() {
        final int tabCount=mViewPager.getAdapter().getCount();
        mCurrentPosition=0;
        mLineContainer.removeAllViews();
        mTabContainer.removeAllViews();
        for (int i = 0; i < tabCount; i++) {
            final TextView title=new TextView(getContext());
            LinearLayout.LayoutParams titleLp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,1);
            // A negative bottom margin of half the indicator height pulls the title row down over
            // the line row.
            titleLp.bottomMargin=-mIndicatorHeight/2;
            title.setText(mViewPager.getAdapter().getPageTitle(i));
            title.setTextSize(mTabTextSize);
            title.setGravity(Gravity.CENTER);
            // The page index is stored as the tag; onClick reads it back to select the page.
            title.setTag(i);
            title.setOnClickListener(this);

            RelativeLayout lineContainer=new RelativeLayout(getContext());
            View line=new View(getContext());
            RelativeLayout.LayoutParams lineLp=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            lineLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            lineContainer.addView(line,lineLp);
            LayoutParams routerLp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,1);
            // Only slot 0 gets the indicator height, the line colour and the checked text colour;
            // the other slots hold an uncoloured line.
            if (i==mCurrentPosition){
                mIndicator=lineContainer;
                routerLp.height= DensityUtil.dp2px(mIndicatorHeight);
                line.setBackgroundColor(mIndicatorColor);
                title.setTextColor(mTabTextCheckedColor);
            }


            mLineContainer.addView(lineContainer,routerLp);
            mTabContainer.addView(title,titleLp);
        }
        // mTabWidth is set only after this layout pass; until then translateIndicator computes
        // zero offsets.
        mTabContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mTabContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mTabContainerWidth =mTabContainer.getWidth();
                mTabWidth = mTabContainerWidth/tabCount;
            }
        });
    }

    /**
     * Only titles register this listener, so v is a TextView with an Integer tag. setCurrentItem
     * then triggers onPageSelected, which checks the tab.
     */
    @Override
    public void onClick(View v) {
        if (mOnTabCheckedChangeListener !=null){
            mOnTabCheckedChangeListener.onCheckedChange(mTabContainer, (TextView) v);
        }

        if (mViewPager!=null){
            int index= (int) v.getTag();
            mViewPager.setCurrentItem(index);
        }
    }

    /**
     * Applies the size to existing titles and to tabs built later by generateTabs.
     */
    public void setTabTextSize(int tabTextSize){
        if (tabTextSize!=mTabTextSize){
            mTabTextSize =tabTextSize;
            for (int i= 0; i< mTabContainer.getChildCount(); i++) {
                View view=mTabContainer.getChildAt(i);
                if (view instanceof TextView){
                    ((TextView) view).setTextSize(tabTextSize);
                }
            }
        }

    }



    /**
     * Recolours the current line at once if tabs exist, and is used by later generateTabs calls.
     */
    public void setIndicatorColor(int indicatorColor){
        if (indicatorColor!=mIndicatorColor){
            mIndicatorColor =indicatorColor;
            if (mIndicator!=null){
                // the visible line is the container's child, which paints over the container
                View indicator=mIndicator.getChildAt(0);
                if (indicator!=null){
                    indicator.setBackgroundColor(indicatorColor);
                }
            }
        }
    }

    public void setIndicatorHeight(int indicatorHeight){
        if (indicatorHeight!=mIndicatorHeight){
            mIndicatorHeight=indicatorHeight;
            if (mIndicator!=null){
                // The indicator lives in the LinearLayout line row, so its params are
                // LinearLayout.LayoutParams; the new height goes through DensityUtil.dp2px like
                // the one set in generateTabs.
                LayoutParams layoutParams= (LayoutParams) mIndicator.getLayoutParams();
                layoutParams.height=DensityUtil.dp2px(mIndicatorHeight);
                mIndicator.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Changes the width of the line inside its slot; the CENTER_IN_PARENT rule from generateTabs
     * keeps it centred under the title.
     */
    public void setIndicatorWidth(int indicatorWidth){
        if (indicatorWidth!=mIndicatorWidth){
            mIndicatorWidth=indicatorWidth;
            if (mIndicator!=null){
                View indicator=mIndicator.getChildAt(0);
                if (indicator!=null){
                    RelativeLayout.LayoutParams indicatorLp= (RelativeLayout.LayoutParams) indicator.getLayoutParams();
                    indicatorLp.width=DensityUtil.dp2px(mIndicatorWidth);
                    indicator.setLayoutParams(indicatorLp);

                }
            }
        }

    }

    /**
     * Callback for a title tap, given the title row and the tapped title; it fires before the
     * pager changes page.
     */
    public interface OnTabCheckedChangeListener {
        void onCheckedChange(LinearLayout group, TextView child);
    }


}
