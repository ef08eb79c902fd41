package com.lanvivio.yixueyingxiang.app.bean;

import java.io.Serializable;

/**
 * One member right: its icon and name, an optional tip (the award), the action label and the page
 * that explains it.
 */
public class RightsBean implements Serializable {
    private String icon;
    private String text;
    /**
     * tip is optional and may be null; check it before showing it.
     */
    private String tip;
    private String action;
    private String url;

    public String getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }

    public String getTip() {
        return tip;
    }

    public String getAction() {
        return action;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "RightsBean{" +
                "icon='" + icon + '\'' +
                ", text='" + text + '\'' +
                ", tip='" + tip + '\'' +
                ", action='" + action + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
