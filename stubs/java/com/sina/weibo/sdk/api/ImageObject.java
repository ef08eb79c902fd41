// Stand-in for the Weibo SDK 4.x (no registry serves it): the picture of a share.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    private Bitmap image;

    /**
     * This stub keeps the bitmap as given, while the Weibo SDK compresses it into imageData bytes.
     */
    public void setImageObject(Bitmap bitmap) {
        image = bitmap;
    }
}
