// Stand-in for the JMessage IM SDK (no registry serves it): an image to send, made from a file or a bitmap; it answers 0 at once.
package cn.jpush.im.android.api.content;

import android.graphics.Bitmap;

import java.io.File;

public class ImageContent {
    private final File file;
    private final Bitmap bitmap;

    private ImageContent(File file, Bitmap bitmap) {
        this.file = file;
        this.bitmap = bitmap;
    }

    public static void createImageContentAsync(File file, CreateImageContentCallback callback) {
        // This answers before returning, not later as the SDK does.
        callback.gotResult(0, "", new ImageContent(file, null));
    }

    public static void createImageContentAsync(Bitmap bitmap, CreateImageContentCallback callback) {
        callback.gotResult(0, "", new ImageContent(null, bitmap));
    }

    public abstract static class CreateImageContentCallback {
        public abstract void gotResult(int responseCode, String responseMessage, ImageContent imageContent);
    }
}
