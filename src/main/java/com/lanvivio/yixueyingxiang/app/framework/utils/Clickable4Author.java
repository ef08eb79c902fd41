package com.lanvivio.yixueyingxiang.app.framework.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable span for a name or link inside text: drawn in the link color without underline, a tap
 * goes to the given listener.
 */
public class Clickable4Author extends ClickableSpan {
    private final View.OnClickListener mListener;

    public Clickable4Author(View.OnClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View widget) {
        // With a null listener a tap does nothing.
        if (mListener != null) {
            mListener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // linkColor comes from the TextView the span is drawn in.
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
