/*
 * Public mutable share content; title and text start empty, image and url start null.
 */
package com.lanvivio.yixueyingxiang.app.bean;

import java.io.Serializable;

public class ShareBean implements Serializable {
    public String title = "";
    public String text = "";
    public String image;
    public String url;


}
