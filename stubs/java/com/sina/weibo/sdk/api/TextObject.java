// Stand-in for the Weibo SDK 4.x (no registry serves it): the text of a share.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
