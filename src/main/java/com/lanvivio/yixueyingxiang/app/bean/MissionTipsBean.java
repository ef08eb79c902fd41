package com.lanvivio.yixueyingxiang.app.bean;

import java.io.Serializable;

/**
 * One step of a mission: its text, a picture (a server URL, or for the tips built in the app a
 * drawable id) and a remark shown under it.
 */
public class MissionTipsBean implements Serializable {
    private String text;
    private String image;
    private int resourceId;
    private String remark;

    /**
     * This constructor leaves image null, so an app-built tip has a null image and a non-zero
     * resourceId.
     */
    public MissionTipsBean(String text, int resourceId, String remark) {
        this.text = text;
        this.resourceId = resourceId;
        this.remark = remark;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    /**
     * 0 when the tip came from the server, since 0 is never a valid Android resource id.
     */
    public int getResourceId() {
        return resourceId;
    }

    public String getRemark() {
        return remark;
    }

    @Override
    public String toString() {
        return "MissionTipsBean{" +
                "text='" + text + '\'' +
                ", image='" + image + '\'' +
                ", resourceId=" + resourceId +
                ", remark='" + remark + '\'' +
                '}';
    }
}
