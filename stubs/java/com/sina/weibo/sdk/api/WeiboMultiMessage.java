// Stand-in for the Weibo SDK 4.x (no registry serves it): what one share carries, its text and its picture.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
