/*
 * Extends BaseResp and groups one ShareBean per share target: defaults, wechat, moments, weibo and
 * sms, each null until set. Serializing it also writes every non-null nested ShareBean, which is
 * itself Serializable.
 */
package com.lanvivio.yixueyingxiang.app.bean;

import com.lanvivio.yixueyingxiang.app.bean.response.BaseResp;

import java.io.Serializable;

public class ShareMessage extends BaseResp implements Serializable {

    private ShareBean defaults;
    private ShareBean wechat;
    private ShareBean moments;
    private ShareBean weibo;
    private ShareBean sms;

    @Override
    public String toString() {
        // Prints only the five share targets; fields inherited from BaseResp are not included
        // because super.toString is not called.
        return "ShareMessage{" +
                "defaults=" + defaults +
                ", wechat=" + wechat +
                ", moments=" + moments +
                ", weibo=" + weibo +
                ", sms=" + sms +
                '}';
    }

    public ShareBean getDefaults() {
        return defaults;
    }

    public void setDefaults(ShareBean defaults) {
        this.defaults = defaults;
    }

    public ShareBean getWechat() {
        return wechat;
    }

    public void setWechat(ShareBean wechat) {
        this.wechat = wechat;
    }

    public ShareBean getMoments() {
        return moments;
    }

    public void setMoments(ShareBean moments) {
        this.moments = moments;
    }

    public ShareBean getWeibo() {
        return weibo;
    }

    public void setWeibo(ShareBean weibo) {
        this.weibo = weibo;
    }

    public ShareBean getSms() {
        return sms;
    }

    public void setSms(ShareBean sms) {
        this.sms = sms;
    }
}
