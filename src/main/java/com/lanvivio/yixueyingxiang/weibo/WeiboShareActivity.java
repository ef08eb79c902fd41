package com.lanvivio.yixueyingxiang.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.lanvivio.yixueyingxiang.app.framework.core.ImageLoader;

/**
 * 微博分享：shares the text and picture through the Weibo client and returns the outcome to the
 * calling screen under "weiboShareResult" (request code 1, RESULT_OK only on success).
 */
public class WeiboShareActivity extends Activity implements WbShareCallback {
    /**
     * Made in onCreate; onNewIntent relies on it, so the answer must come to this same instance.
     */
    private WbShareHandler mShareHandler;

    /**
     * type, key and value name the shared item for the share sheet; a Weibo share only needs the
     * text and the picture address. The context must be an Activity, since it is cast for
     * startActivityForResult.
     */
    public static void startAction(Context context, String type, String key, String value, String text, String image) {
        Intent intent = new Intent(context, WeiboShareActivity.class);
        intent.putExtra("weibo_share_text", text);
        intent.putExtra("weibo_share_image", image);
        ((Activity) context).startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app is registered with the Weibo SDK before any share is sent.
        mShareHandler = new WbShareHandler(this);
        mShareHandler.registerApp();

        // final so the image callbacks can read it.
        final String text = getIntent().getStringExtra("weibo_share_text");
        String image = getIntent().getStringExtra("weibo_share_image");
        // Without a picture, or when it cannot be loaded, the text is shared alone.
        if (TextUtils.isEmpty(image)) {
            share(text, null);
            // Return so no image load is started.
            return;
        }
        // The picture loads asynchronously; each of the three outcomes shares once, with or
        // without the bitmap.
        ImageLoader.loadImage(image, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                share(text, loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                share(text, null);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                share(text, null);
            }
        });
    }

    /**
     * A null bitmap sends the text alone.
     */
    private void share(String text, Bitmap bitmap) {
        WeiboMultiMessage message = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = text;
        message.textObject = textObject;
        if (bitmap != null) {
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(bitmap);
            message.imageObject = imageObject;
        }
        mShareHandler.shareMessage(message, false);
    }

    /**
     * The Weibo client answers by starting this screen again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // doResultIntent reads the client's answer and calls one of the three callbacks below,
        // each of which finishes this screen.
        mShareHandler.doResultIntent(intent, this);
    }

    @Override
    public void onWbShareSuccess() {
        // The only RESULT_OK; cancel and failure both give RESULT_CANCELED and differ only in the
        // text.
        finishWithResult(RESULT_OK, "分享成功");
    }

    @Override
    public void onWbShareCancel() {
        finishWithResult(RESULT_CANCELED, "分享取消");
    }

    @Override
    public void onWbShareFail() {
        finishWithResult(RESULT_CANCELED, "分享失败");
    }

    /**
     * The caller reads the text under "weiboShareResult" in onActivityResult for request code 1.
     */
    private void finishWithResult(int resultCode, String result) {
        Intent data = new Intent();
        data.putExtra("weiboShareResult", result);
        setResult(resultCode, data);
        finish();
    }
}
