// Stand-in for the Weibo SDK 4.x (no registry serves it): a piece of voice shared, with the URLs of its data.
package com.sina.weibo.sdk.api;

public class VoiceObject extends BaseMediaObject {
    public String dataUrl;
    public String dataHdUrl;
    public int duration;
}
