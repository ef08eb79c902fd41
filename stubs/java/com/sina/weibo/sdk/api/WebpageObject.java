// Stand-in for the Weibo SDK 4.x (no registry serves it): a web page shared.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
}
