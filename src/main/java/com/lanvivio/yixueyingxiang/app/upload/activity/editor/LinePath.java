package com.lanvivio.yixueyingxiang.app.upload.activity.editor;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * 手绘线条: a free-hand path and the paint it is drawn with
 *
 */
public class LinePath {
    /**
     * Holds the very Path and Paint it was given, so later changes to those objects show here.
     */
    private Path path;
    private Paint paint;

    public LinePath(Path path, Paint paint) {
        this.path = path;
        this.paint = paint;
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public Paint getPaint() {
        return paint;
    }
}
