/*
 * Builds Weibo SDK share payloads and holds the app key, redirect address and permission scope
 * used for authorisation. Each static getter creates a new text, image, webpage, music, video or
 * voice object filled with fixed text. The image and media objects use the launcher icon as their
 * image or thumbnail, and each media object gets a freshly generated GUID as identify. Nothing is
 * shared between calls beyond the constants.
 */
package com.lanvivio.yixueyingxiang.weibo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.VoiceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.utils.LogUtil;
import com.sina.weibo.sdk.utils.Utility;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.profile.ProfileVariablesImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ShareUtil {

    /**
     * Read once when the class is initialised.
     */
    public static final String APP_KEY = new ProfileVariablesImpl().getWeiboAppkey();

    // 授权回调页
    public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    /**
     * A comma-separated list of permission names, built by plain string concatenation, so every
     * segment except the last must end with its own comma.
     */
    public static final String SCOPE = //微博授权域
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";

    /**
     * @return 分享文字内容
     */
    public static TextObject getTextObj() {
        // Returns a new object on each call, holding fixed text.
        TextObject textObject = new TextObject();
        textObject.text = "文本消息对象";
        return textObject;
    }

    /**
     * @return 分享图片内容
     */
    public static ImageObject getImageObj(Context context) {
        ImageObject imageObject = new ImageObject();
        // A new bitmap is decoded from the launcher icon on every call, so callers don't share one
        // instance.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher);
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    /**
     * 分享网页
     */
    public static WebpageObject getWebpageObj(Context context) {
        WebpageObject mediaObject = new WebpageObject();
        // Each call gets a freshly generated GUID as identify.
        mediaObject
                .identify = Utility.generateGUID();
        mediaObject.title = "多媒体（网页）消息对象";
        mediaObject.description = "多媒体（网页）消息对象desc";
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher);
        // 设置缩略图
        mediaObject.setThumbImage(bitmap);
        // actionUrl and defaultText are fixed strings, not derived from the context.
        mediaObject.actionUrl = "url";
        mediaObject.defaultText = "Webpage 默认文案";
        return mediaObject;
    }

    /**
     * 分享音乐
     */
    public static MusicObject getMusicObj(Context context) {
        MusicObject musicObject = new MusicObject();
        musicObject
                .identify = Utility.generateGUID();
        musicObject.title = "多媒体（音乐）消息对象";
        musicObject.description = "多媒体（音乐）消息对象desc";
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher);
        // 设置缩略图
        musicObject.setThumbImage(bitmap);
        // Duration is 10, and dataUrl and dataHdUrl carry the same fixed address string.
        musicObject.actionUrl = "ShareUrl";
        musicObject.dataUrl = "www.weibo.com";
        musicObject.dataHdUrl = "www.weibo.com";
        musicObject.duration = 10;
        musicObject.defaultText = "Music 默认文案";
        return musicObject;
    }


    /**
     * 分享视频
     */
    public static VideoObject getVideoObj(Context context) {
        VideoObject videoObject = new VideoObject();
        videoObject.identify = Utility.generateGUID();
        videoObject.title = "多媒体（视频）消息对象";
        videoObject.description = "多媒体（视频）消息对象desc";

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher);

        // 压缩一次以输出缩略图大小
        ByteArrayOutputStream baos = null;
        // The bitmap is compressed to JPEG at quality 85 only to print the resulting byte count.
        // The compressed bytes are discarded, and setThumbImage below receives the uncompressed
        // bitmap.
        try {
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            System.out.println("kkkkkkk    size  " + baos.toByteArray().length);
        } catch (Exception e) {
            // Compression failures are logged and swallowed, so the method still returns a video
            // object with its thumbnail set.
            e.printStackTrace();
            LogUtil.e("Weibo.BaseMediaObject", "put thumb failed");
        } finally {
            // baos is null only if its constructor never ran. Closing a ByteArrayOutputStream has
            // no effect, but the IOException still has to be caught.
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        videoObject.setThumbImage(bitmap);

        videoObject.actionUrl = "ShareUrl";
        videoObject.dataUrl = "www.weibo.com";
        videoObject.dataHdUrl = "www.weibo.com";
        videoObject.duration = 10;
        videoObject.defaultText = "Vedio 默认文案";
        return videoObject;
    }

    /**
     * 分享语音
     */
    public static VoiceObject getVoiceObj(Context context) {
        // Follows the same field layout as getMusicObj: a fresh GUID, the launcher thumbnail,
        // duration 10, and fixed texts and addresses.
        VoiceObject voiceObject = new VoiceObject();
        voiceObject
                .identify = Utility.generateGUID();
        voiceObject.title = "多媒体（音乐）消息对象";
        voiceObject.description = "多媒体（音乐）消息对象Desc";
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher);
        // 设置缩略图
        voiceObject.setThumbImage(bitmap);
        voiceObject.actionUrl = "ShareUrl";
        voiceObject.dataUrl = "www.weibo.com";
        voiceObject.dataHdUrl = "www.weibo.com";
        voiceObject.duration = 10;
        voiceObject.defaultText = "Voice 默认文案";
        return voiceObject;
    }

    public static void loginWeibo(Context context) {
    }
}
