package com.lanvivio.yixueyingxiang.app.bean;

import android.graphics.Typeface;

/**
 * The text size (sp) and typeface that FontManager gives a UI element.
 */
public class FontBean {
    /**
     * This bean is not Serializable, unlike the other beans, and android.graphics.Typeface is not
     * serializable either.
     */
    private int fontSize;
    private Typeface typeface;

    public FontBean(int fontSize, Typeface typeface) {
        this.fontSize = fontSize;
        this.typeface = typeface;
    }

    public int getFontSize() {
        return fontSize;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
