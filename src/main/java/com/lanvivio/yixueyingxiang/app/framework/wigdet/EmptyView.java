package com.lanvivio.yixueyingxiang.app.framework.wigdet;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Cover for a screen whose content failed to load: a message, and pulling it down refreshes
 * (SwipeRefreshLayout's listener). Children given in XML replace the default message.
 */
public class EmptyView extends SwipeRefreshLayout {
    private static final String DEFAULT_MESSAGE = "网络不给力，下拉刷新试试";

    public EmptyView(Context context) {
        super(context);
        // A view made in code gets no inflated children, so the message goes in at once; the XML
        // constructor waits for onFinishInflate.
        init();
        addDefaultContent();
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Opaque by default, so that it hides what lies under it.
     */
    private void init() {
        // A background given in XML is kept.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // SwipeRefreshLayout's own progress circle is always child 0
        if (getChildCount() <= 1) {
            addDefaultContent();
        }
    }

    /**
     * The message sits in a ScrollView, since a pull is only taken from a scrollable child.
     */
    private void addDefaultContent() {
        ScrollView scrollView = new ScrollView(getContext());
        // Stretches the message to the full height, so it is centered and the whole area can be
        // pulled.
        scrollView.setFillViewport(true);
        TextView message = new TextView(getContext());
        message.setText(DEFAULT_MESSAGE);
        message.setTextColor(0xff999999);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        message.setGravity(Gravity.CENTER);
        scrollView.addView(message, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // This must stay the only content child, so that it is the one SwipeRefreshLayout watches
        // for the pull.
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
