package com.lanvivio.yixueyingxiang.app.bean;

import java.io.Serializable;

/**
 * A user found by the user search, to mention or to invite to answer; invited is true once the
 * user has been invited to the post.
 */
public class InvitedBean implements Serializable {
    /**
     * userid is a String here, while UserInfoBean holds it as an int.
     */
    private String userid;
    private String name;
    private String avatar_url;
    private int cert_status;
    private boolean invited;

    public String getUserid() {
        return userid;
    }

    public String getName() {
        return name;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public int getCert_status() {
        return cert_status;
    }

    public boolean getInvited() {
        return invited;
    }

    /**
     * This is the only setter, so the invited flag can be flipped locally while the rest stays as
     * received.
     */
    public void setInvited(boolean invited) {
        this.invited = invited;
    }

    @Override
    public String toString() {
        return "InvitedBean{" +
                "userid='" + userid + '\'' +
                ", name='" + name + '\'' +
                ", avatar_url='" + avatar_url + '\'' +
                ", cert_status=" + cert_status +
                ", invited=" + invited +
                '}';
    }
}
