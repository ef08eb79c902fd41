/*
 * Sets a view's background either to plain white or to a drawable that paints white with one
 * centred grey message. The show* methods other than showWhiteEmptyBackground each pass a fixed
 * message to showMessage. showMessage scales the 15sp text size by the view's scaledDensity and
 * installs a new MessageDrawable. showWhiteEmptyBackground instead sets a white ColorDrawable, for
 * when the list has rows drawn over it.
 */
package com.lanvivio.yixueyingxiang.app.framework.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Backgrounds of list views: a message in the middle while the list has nothing to show, plain
 * white once it has (the rows are drawn over the background).
 */
public class BackgroundUtil {
    private static final int TEXT_COLOR = 0xff999999;
    /**
     * The size is in sp, so it follows the user's font size setting, and showMessage converts it
     * to pixels.
     */
    private static final float TEXT_SIZE_SP = 15;

    public static void showWhiteEmptyBackground(View view) {
        view.setBackground(new ColorDrawable(Color.WHITE));
    }

    public static void showEmptyBackground(View view) {
        showMessage(view, "暂无内容");
    }

    public static void showNetworkErrorBackground(View view) {
        showMessage(view, "网络不给力，请稍后重试");
    }

    public static void showCommentEmptyBackground(View view) {
        showMessage(view, "暂无评论");
    }

    public static void showSystemNoticeEmptyBackground(View view) {
        showMessage(view, "暂无系统通知");
    }

    public static void showAtMeEmptyBackground(View view) {
        showMessage(view, "暂无@我的消息");
    }

    public static void showInvitationEmptyBackground(View view) {
        showMessage(view, "暂无邀请");
    }

    public static void showReplyEmptyBackground(View view) {
        showMessage(view, "暂无回复");
    }

    public static void showUpVoteEmptyBackground(View view) {
        showMessage(view, "暂无点赞");
    }

    public static void showCollectionEmptyBackground(View view) {
        showMessage(view, "暂无收藏");
    }

    public static void showSearchEmptyBackground(View view) {
        showMessage(view, "没有找到相关内容");
    }

    private static void showMessage(View view, String message) {
        // For example, at scaledDensity 3.0 the text is 15 * 3 = 45 pixels high.
        float textSize = TEXT_SIZE_SP * view.getResources().getDisplayMetrics().scaledDensity;
        view.setBackground(new MessageDrawable(message, textSize));
    }

    /**
     * White, with one line of grey text centered.
     */
    private static class MessageDrawable extends Drawable {
        private final String mMessage;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mBackgroundPaint = new Paint();

        MessageDrawable(String message, float textSize) {
            this.mMessage = message;
            mPaint.setColor(TEXT_COLOR);
            mPaint.setTextSize(textSize);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mBackgroundPaint.setColor(Color.WHITE);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // The whole bounds are filled first, so the view shows white behind the text, as
            // getOpacity reports OPAQUE.
            canvas.drawRect(bounds, mBackgroundPaint);
            Paint.FontMetrics metrics = mPaint.getFontMetrics();
            // Ascent is negative and descent positive, so their half-sum is how far the glyphs'
            // middle sits from the baseline, and subtracting it centres the text vertically.
            // Example: center 100, ascent -40, descent 10 gives baseline 100 - (-15) = 115.
            float baseline = bounds.exactCenterY() - (metrics.ascent + metrics.descent) / 2;
            canvas.drawText(mMessage, bounds.exactCenterX(), baseline, mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and colour filter change only the text paint, and the white background stays
            // opaque.
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }
    }
}
