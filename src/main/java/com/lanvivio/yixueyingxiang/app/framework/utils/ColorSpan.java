package com.lanvivio.yixueyingxiang.app.framework.utils;

import android.text.style.ForegroundColorSpan;

/**
 * Colours a label inside text (e.g. the "回复：" before a reply); the caller sets it over the
 * label's range.
 */
public class ColorSpan extends ForegroundColorSpan {

    public ColorSpan(String label, int color) {
        // The colour is an ARGB int, not a resource id.
        super(color);
    }
}
