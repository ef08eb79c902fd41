package com.lanvivio.yixueyingxiang.app.framework.wigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvivio.yixueyingxiang.R;

/**
 * The screens' header (common_layout_header: left button, centered title, right button) as a view
 * of its own, for layouts that place the header themselves.
 */
public class HeaderBar extends FrameLayout {
    private TextView mLeft;
    private TextView mTitle;
    private TextView mRight;

    public HeaderBar(Context context) {
        this(context, null);
    }

    public HeaderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated into this frame. The casts below need those three ids to be
        // TextViews in it.
        inflate(context, R.layout.common_layout_header, this);
        mLeft = (TextView) findViewById(R.id.header_leftview);
        mTitle = (TextView) findViewById(R.id.header_center_title);
        mRight = (TextView) findViewById(R.id.header_rightview);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public View getLeftView() {
        return mLeft;
    }

    public View getRightView() {
        return mRight;
    }
}
