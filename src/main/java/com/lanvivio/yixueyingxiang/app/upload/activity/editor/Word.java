package com.lanvivio.yixueyingxiang.app.upload.activity.editor;

import android.graphics.Paint;

/**
 * 文字: a text drawn with its baseline starting at (left, top)
 *
 */
public class Word {
    private String wordString;
    private float left;
    private float top;
    private Paint paint;

    public String getWordString() {
        return wordString;
    }

    public float getLeft() {
        return left;
    }

    /**
     * This is the baseline y, so most of each glyph sits above it.
     */
    public float getTop() {
        return top;
    }

    public Paint getPaint() {
        return paint;
    }
}
