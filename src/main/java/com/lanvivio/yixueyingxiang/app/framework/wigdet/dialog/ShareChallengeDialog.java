/*
 * Fills a ShareDialog with the texts for sharing a case challenge, identified by id. The default
 * entry holds only the image and the challenge link, which is Urls.SHARE_CHALLENGE followed by id.
 * Each channel entry sets only the title or text that differs, and ShareDialog falls back to the
 * defaults field by field. The Weibo and SMS texts include the link inline, because those share
 * paths send text without a separate URL.
 */
package com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog;

import android.content.Context;

import com.lanvivio.yixueyingxiang.app.bean.ShareBean;
import com.lanvivio.yixueyingxiang.app.bean.ShareMessage;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;

public class ShareChallengeDialog extends ShareDialog {

    public ShareChallengeDialog(Context context, ShareType shareType, String shareKey, String shareValue) {
        super(context, shareType, shareKey, shareValue);
    }

    public ShareChallengeDialog setShareMsg(String title, String image, String id) {
        ShareMessage shareMsg = new ShareMessage();
        ShareBean shareBean = new ShareBean();
        shareBean.image = image;
        shareBean.url = Urls.SHARE_CHALLENGE + id;
        // The defaults supply the URL and image for every channel, since the channel beans below
        // leave both empty.
        shareMsg.setDefaults(shareBean);

        shareBean = new ShareBean();
        shareBean.title = "我已先挑战成功，你还不快马加鞭；";
        shareBean.text = "［病例挑战］" + title + "，等你来战。";
        shareMsg.setWechat(shareBean);

        shareBean = new ShareBean();
        // The Moments entry sets only a title, so its description falls back to the defaults,
        // which carry no text here.
        shareBean.title = "[病例挑战]" + title + "；看看你的脑力值有多高？";
        shareMsg.setMoments(shareBean);

        shareBean = new ShareBean();
        shareBean.text = "我分享了一个优质的病例挑战，" + title + ": " + Urls.SHARE_CHALLENGE + id + " 读片能力已不断升级，一起来医学影像学习吧。";
        shareMsg.setWeibo(shareBean);

        shareBean = new ShareBean();
        shareBean.text = "让影像学习变的轻松有趣，我们为您准备了全新的病例挑战：" + title + ": " + Urls.SHARE_CHALLENGE + id + " 快来体验吧——医学影像APP。";
        shareMsg.setSms(shareBean);
        setShareMsg(shareMsg);

        return this;
    }


}
