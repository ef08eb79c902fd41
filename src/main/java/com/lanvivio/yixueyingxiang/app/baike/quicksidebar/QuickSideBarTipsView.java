/*
 * Wraps a single tip item view in a RelativeLayout and slides it vertically so it lines up with a
 * row of an indexed side bar. All three constructors chain into the three-argument one, which
 * builds the child once, passing the same XML attributes along. After that, setText updates the
 * child's label and top margin on each call.
 */
package com.lanvivio.yixueyingxiang.app.baike.quicksidebar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lanvivio.yixueyingxiang.app.baike.quicksidebar.tipsview.QuickSideBarTipsItemView;

public class QuickSideBarTipsView extends RelativeLayout {

    private QuickSideBarTipsItemView mTipsView;

    /**
     * Chains to the two-argument constructor with no XML attributes.
     */
    public QuickSideBarTipsView(Context context)
    {
        this(context, null);
    }

    /**
     * Chains to the full constructor with a default style attribute of 0.
     */
    public QuickSideBarTipsView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public QuickSideBarTipsView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Must run before setText, which reads the child's layout params. The child spans the full
     * width and wraps its height.
     */
    private void init(Context context, AttributeSet attrs)
    {
        mTipsView = new QuickSideBarTipsItemView(context, attrs);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        addView(mTipsView, params);
    }

    /**
     * Positions the tip at row index of a list whose rows are itemHeight tall. For example, index
     * 3 with itemHeight 40 gives topMargin 120.
     */
    public void setText(String text, int index, int itemHeight)
    {
        mTipsView.setText(text);
        // The cast holds because init added the child with RelativeLayout.LayoutParams.
        LayoutParams layoutParams = (LayoutParams) mTipsView.getLayoutParams();
        layoutParams.topMargin = index * itemHeight;
        // Writing the params back is what makes the view lay out again at the new margin.
        mTipsView.setLayoutParams(layoutParams);
    }

}
